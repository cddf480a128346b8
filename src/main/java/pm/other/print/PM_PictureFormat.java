package pm.other.print;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import pm.utilities.PM_UtilsGrafik;

/**
 * Wie ein Bild in seinem Feld liegt. Papierkoordinaten in 1/72 Zoll, Bildkoordinaten in Pixeln.
 * Jedes Feld bekommt eine eigene Kopie (copy), init legt sie auf Feld und Bild fest.
 */
public abstract class PM_PictureFormat implements Cloneable {

	private static final String TAG = PM_PictureFormat.class.getSimpleName();

	protected final PM_PaperFormat paperFormat;
	// Feste Größe in mm (PM_PictureFormatFix)
	protected final Rectangle size;
	protected final String name;
	protected Rectangle2D papierBereich, druckBereich, imageCutRectangle, imagePapierBereich;
	// Papier -> Bild
	protected AffineTransform scaling;
	// Bild -> Papier
	protected AffineTransform toPaper;

	public PM_PictureFormat(PM_PaperFormat paperFormat, Rectangle size, String name) {
		this.paperFormat = paperFormat;
		this.size = size;
		this.name = name;
	}

	/** los: der zu druckende Teil des Bildes (Bildkoordinaten) */
	public void init(PM_PicturePrint pp, Rectangle2D papierBereich, Rectangle2D los) {
		this.papierBereich = papierBereich;
		setScaling(los, papierBereich);
	}

	/**
	 * Das Bild los füllt den Bereich mittig; es wird um 90 Grad gedreht (wie in PM_PrintJPEG), wenn
	 * Hoch- und Querformat von Bild und Bereich verschieden sind.
	 */
	protected void setScaling(Rectangle2D los, Rectangle2D bereich) {
		boolean turn = !PM_UtilsGrafik.istSelbeDarstellung(bereich.getWidth() / bereich.getHeight(),
				los.getWidth() / los.getHeight());
		double w = turn ? los.getHeight() : los.getWidth();
		double h = turn ? los.getWidth() : los.getHeight();
		double s = Math.min(w / bereich.getWidth(), h / bereich.getHeight());
		scaling = new AffineTransform();
		scaling.translate(los.getCenterX(), los.getCenterY());
		scaling.quadrantRotate(turn ? -1 : 0);
		scaling.scale(s, s);
		scaling.translate(-bereich.getCenterX(), -bereich.getCenterY());
		toPaper = new AffineTransform();
		toPaper.translate(bereich.getCenterX(), bereich.getCenterY());
		toPaper.scale(1 / s, 1 / s);
		toPaper.quadrantRotate(turn ? 1 : 0);
		toPaper.translate(-los.getCenterX(), -los.getCenterY());
	}

	/** der Teil des Bereichs, den das Bild los bedeckt (Papierkoordinaten) */
	protected Rectangle2D getRectangle(Rectangle2D los, Rectangle2D bereich) {
		return toPaper.createTransformedShape(los).getBounds2D().createIntersection(bereich);
	}

	PM_PictureFormat copy() {
		try {
			return (PM_PictureFormat) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return name + " (" + paperFormat + ")";
	}
}
