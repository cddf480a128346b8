package pm.other.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import pm.utilities.PM_Utils;
import pm.utilities.PM_UtilsGrafik;

/**
 * Bereitet die zu druckenden Bilder auf einer Seite auf und schreibt das Ergebnis als JPEG-Datei.<br>
 */
public class PM_PrintJPEG
{
	private static final String TAG = PM_PrintJPEG.class.getSimpleName();
	
	private PM_PicturePrint[] picturesToPrint = null;
	private boolean hilfslinienDrucken = false;
	private PM_PmPrinter pmPrinter = null;
	private PageFormat pageFormat = null;
	
	public PM_PrintJPEG(PM_PicturePrint[] picturesToPrint, boolean hilfslinienDrucken, PM_PmPrinter pmPrinter, PageFormat pageFormat) throws Exception
	{
		this.picturesToPrint = picturesToPrint;
		this.hilfslinienDrucken = hilfslinienDrucken;
		this.pmPrinter = pmPrinter;
		this.pageFormat = pageFormat;
		
		// Rendering and the file write happen inside the constructor, so any I/O or imaging error
		// is thrown from new.
		printJpeg();
	}
	
	
	private void printJpeg() throws Exception
	{
		// PageFormat measures in 1/72 inch; the casts truncate, so one image pixel stands for one
		// point.
		int width = (int ) pageFormat.getWidth();
		int heigth = (int ) pageFormat.getHeight();
		
		BufferedImage image = PM_UtilsGrafik.getBufferedImage(width, heigth);
		Graphics2D graphics = PM_UtilsGrafik.getGraphics(image);
		
		aufbereitenDruckausgabe(graphics);
		
		File f = new File(PM_Utils.getHomeDir(), "temp/gimp/bild.jpg");
		f.getParentFile().mkdirs();
		f.delete();
		ImageIO.write(image, "jpg", new FileOutputStream(f));
	}
	
	private void aufbereitenDruckausgabe(Graphics2D graphics)
	{
		AffineTransform transform = new AffineTransform();
		// Identity scale, so drawing coordinates equal page points; every shape below passes
		// through unchanged.
		transform.setToScale(1, 1);

		// Hilfslinien
		if (hilfslinienDrucken)
			hilfslinienAufbereiten(graphics, transform);

		// zu druckende Bilder darstellen im gegebenen geometrischen Rahmen
		for (int i = 0; i < picturesToPrint.length; i++)
		{
			PM_PicturePrint oPrint = picturesToPrint[i];
			// Empty slots are skipped, so their print areas stay blank.
			if (!oPrint.isEmpty())
			{
				einBildAufbereiten(graphics, oPrint, transform);
			}
		}
	}
	
	
	//
	// Methoden fuer die Aufbereitung der Druckausgabe
	//

	/**
	 * Zeichnet ein Bild in seinen Druckbereich, ggf. um 90 Grad gedreht, und beschriftet es.
	 */
	public void einBildAufbereiten(Graphics2D graphics, PM_PicturePrint oPrint, AffineTransform transform)
	{
		Image imageB = oPrint.getImage();
		int imgWidth = imageB.getWidth(null);
		int imgHeight = imageB.getHeight(null);
		
		Rectangle2D bilder_druckRect = oPrint.getDruckBereich(); 
		Rectangle2D bilder_cutRect = oPrint.getCutRectangle();
		
		// A print or cut area of zero height gives an infinite or NaN ratio here.
		double daDruckBereich = bilder_druckRect.getWidth() / bilder_druckRect.getHeight();
		double daCutBereich = bilder_cutRect.getWidth() / bilder_cutRect.getHeight();

		boolean boBildGedreht = !PM_UtilsGrafik.istSelbeDarstellung(daDruckBereich, daCutBereich);
		if (boBildGedreht)
		{
			// The cut rectangle must be moved into the rotated frame, because the image is drawn
			// rotated below.
			bilder_cutRect = getCutRectangleGedreht(imageB, bilder_cutRect);
		} 

		// Druckbereich entscheidend fuer Skalierung der Cutrangle:
		
		Shape s = transform.createTransformedShape(bilder_druckRect);
		
		// getBounds rounds outward to whole pixels, which also sets the clip.
		Rectangle2D bilder_druckRect_transformiert = s.getBounds();

		s = transform.createTransformedShape(bilder_cutRect);
		Rectangle2D bilder_cutRect_transformiert = s.getBounds();

		AffineTransform imageTransform = new AffineTransform();
		// folgende Operation ist fuer die eigentliche Position des Bildes auf den Printer verantwortlich:
		imageTransform.translate(bilder_druckRect_transformiert.getX(), bilder_druckRect_transformiert.getY());
		// Skalierung des Bildes entsprechend des Druckbereiches:
		double DOUBLE_SCALE_FACTOR = bilder_druckRect_transformiert.getWidth() / bilder_cutRect_transformiert.getWidth();
		// Only widths set the factor, e.g. print width 600 over cut width 300 gives 2. Heights are
		// assumed to share the ratio, and any overflow is clipped.
		imageTransform.scale(DOUBLE_SCALE_FACTOR, DOUBLE_SCALE_FACTOR);
		
		// Offset aufjedenfall anbringen, egal ob gedrehtem Bild oder nicht 
		imageTransform.translate(-bilder_cutRect_transformiert.getX(), -bilder_cutRect_transformiert.getY());
		imageTransform.concatenate(transform);

		// Drehung um 90 Grad anbringen, wenn das Bild gedreht wurde:
		if (boBildGedreht)
		{
			Rectangle bild_neueGroesse = new Rectangle(PM_UtilsGrafik.getImageSize(imageB));
			// Applied to points, rotation comes first and maps (x,y) to (-y,x); shifting by the
			// image height moves it back to x >= 0. For 400x300 the corner (400,300) lands at
			// (0,400).
			imageTransform.translate(bild_neueGroesse.getHeight(), 0);
			imageTransform.rotate(Math.PI / 2);
		}
		
		// This may be null if no clip was set; setClip(null) then removes the clip again.
		Rectangle old_clip = graphics.getClipBounds();
		graphics.setClip(bilder_druckRect_transformiert);
		graphics.drawImage(imageB, imageTransform, null);
		
		String sBuyerListe = oPrint.getBeschriftung();
		if (sBuyerListe != null && sBuyerListe.length() != 0)
		{
			graphics.setFont(new Font("Arial", Font.PLAIN, 11));
			graphics.setColor(Color.YELLOW);
			// Image Buyerliste Beschriftung
			graphics.drawString(sBuyerListe, (int) (bilder_druckRect_transformiert.getX() + 20), (int) (bilder_druckRect_transformiert.getY() + bilder_druckRect_transformiert.getHeight() - 20));
			
		}

		graphics.setClip(old_clip);
	}	
	
	
	
	
	
	public void hilfslinienAufbereiten(Graphics2D graphics, AffineTransform transform)
	{
		Shape s = transform.createTransformedShape(pmPrinter.getPapierBereichGesamt());
		// Rahmen für das gesamte Papier
		graphics.draw(s);
		s = transform.createTransformedShape(pmPrinter.getDruckBereichGesamt());
		// Rahmen für den Druckbereich
		graphics.draw(s);
		// zusätzlich die speziellen Hilfslinien für das Format
		for (Object oLine : pmPrinter.getPapierFormat().getHilfsLinien())
		{
			// Entries that are not Line2D are ignored.
			if (oLine instanceof Line2D)
				graphics.draw(transform.createTransformedShape((Line2D) oLine));
		}
	}
	
	/**
   * Gedrehten Cutrange fuer richtigen Shift ermitteln.
   */
  public Rectangle2D getCutRectangleGedreht(Image _oImage, Rectangle2D _daCutrange)
  {
  	AffineTransform oAffineTransform = new AffineTransform();
  	Rectangle oRectangle = new Rectangle(PM_UtilsGrafik.getImageSize(_oImage));
  	// This must match the rotation in einBildAufbereiten, or the cut offset is wrong.
  	oAffineTransform.translate(oRectangle.getHeight(), 0);
  	oAffineTransform.rotate(Math.PI / 2);
  	Shape oShape = oAffineTransform.createTransformedShape(_daCutrange);
  	return oShape.getBounds2D();
  }	
}
