package pm.other.print;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import pm.utilities.PM_UtilsGrafik;

/**
 * Diese Klasse enthält Informationen über die Drucken-Art groß.
 */

public class PM_PictureFormatMaxPaper extends PM_PictureFormat {

	public PM_PictureFormatMaxPaper(PM_PaperFormat pf, Rectangle size, String name) {
		super(pf, size, name);
	}

	// Laden der Hauptdaten ---------------------------------------------------
	public void init(PM_PicturePrint pp, Rectangle2D papierBereich, Rectangle2D los) {
		super.init(pp, papierBereich, los);

		//******************************************************************************
		// besonderes
		// ******************************************************************************

		druckBereich = new Rectangle2D.Double();
		// setRect copies the coordinates, so druckBereich does not share one object with the
		// picture's paper area.
		druckBereich.setRect(pp.getPapierBereich());

		// ImagePapierBereich; muss vor Scaling beachtet werden
		imageCutRectangle = getRectangle(los, this.papierBereich);

//		imagePapierBereich ist ein wenig extra papier bereich
		int ex=4;
		Rectangle2D los2 = new Rectangle2D.Double();
		los2.setRect(imageCutRectangle);
		// Growing by (ex, ex / d) keeps the aspect ratio: a 400 by 300 rectangle grows by (4, 3).
		// A zero height makes d infinite and adds no vertical margin.
		double d = los2.getWidth()/los2.getHeight();
		imagePapierBereich = PM_UtilsGrafik.grow(los2, new
				Point2D.Double(ex, ex/d));

//		ImageCutRectangle; mus als letztes gemacht werden wenn andere von ImageRectangle ausgehen
		imageCutRectangle = scaling.createTransformedShape(imageCutRectangle).getBounds2D();
		// The margin is added before scaling, so its 4 units are unscaled, and both rectangles
		// pass through the same transform.
		imagePapierBereich = scaling.createTransformedShape(imagePapierBereich).getBounds2D();

	} // end init -------------------------------------------------------------

	/**
	 * Only moving and free diagonal resizing are allowed for this format.
	 */
	protected boolean move() {
		return true;
	}

	protected boolean resizeDiagonal() {
		return true;
	}

	protected boolean resizeDiagonalSymmetrich() {
		return false;
	}

	protected boolean resizeVertiHorizontal() {
		return false;
	}

	protected boolean resizeVertiHoriSymmetrich() {
		return false;
	}

} // end class
