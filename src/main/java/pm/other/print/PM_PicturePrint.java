/*
 * One slot on a page. It holds the area the slot covers, the picture placed in it with its loaded
 * image, and a private copy of the picture format that maps image pixels onto paper.
 * getDruckBereich and getCutRectangle read that copy, so they need an earlier setPicture that
 * loaded an image. A slot without an image is skipped when drawn.
 */
package pm.other.print;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.server.access.PM_Access;

/**
 * Ein Feld einer Seite mit dem Bild, das darin gedruckt wird (leer ohne Bild).
 */
public class PM_PicturePrint {

	private static final String TAG = PM_PicturePrint.class.getSimpleName();
	private Rectangle2D papierBereich;
	private PM_Picture picture = null;
	private Image image = null;
	private PM_PictureFormat format = null;

	public void setPapierBereich(Rectangle2D papierBereich) {
		this.papierBereich = papierBereich;
	}

	public Rectangle2D getPapierBereich() {
		return papierBereich;
	}

	/** legt das Bild (null: leeres Feld) im Bildformat in dieses Feld */
	public void setPicture(PM_Picture picture, PM_PictureFormat pictureFormat) {
		// Reference comparison: the image is read again only when a different picture object
		// arrives, so refilling a slot with the same picture reuses the loaded image.
		if (picture != this.picture) {
			this.picture = picture;
			image = (picture == null) ? null : readImage(picture);
		}
		if (image == null) {
			// With no image the format keeps its earlier value; isEmpty and draw look only at the
			// image.
			return;
		}
		// Ausschnitt des Bildes oder das ganze Bild
		Rectangle2D los = picture.meta.hasCutRectangle() ? picture.meta.getCutRectangle()
				: new Rectangle2D.Double(0, 0, image.getWidth(null), image.getHeight(null));
		// Each slot gets its own copy because init stores per-slot areas and transforms in the
		// format. With one shared instance, the last slot's layout would overwrite the others.
		format = pictureFormat.copy();
		format.init(this, papierBereich, los);
	}

	private static Image readImage(PM_Picture picture) {
		try {
			return PM_Access.getInstance().getImageOrig(picture.getRelPathOrig(), picture, null);
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#readImage. " + picture, e);
			// A failed load is logged and leaves the slot empty instead of aborting the page.
			return null;
		}
	}

	public boolean isEmpty() {
		return image == null;
	}

	public Image getImage() {
		return image;
	}

	public Rectangle2D getDruckBereich() {
		return format.druckBereich;
	}

	public Rectangle2D getCutRectangle() {
		return format.imageCutRectangle;
	}

	public String getBeschriftung() {
		return picture.getName();
	}

	/** zeichnet das Bild, beschnitten auf seinen Druckbereich */
	void draw(Graphics2D g) {
		if (isEmpty()) {
			return;
		}
		Shape clip = g.getClip();
		g.clip(format.druckBereich);
		g.drawImage(image, format.toPaper, null);
		// Restoring the old clip keeps later slots and helper lines from being cut to this slot's
		// area.
		g.setClip(clip);
	}
}
