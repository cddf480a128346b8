package pm.other.print;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import pm.utilities.PM_UtilsGrafik;

/**
 * Bild in fester Größe (Breite x Höhe in mm, z.B. 90 x 130), mittig im Feld und wie das Feld
 * gedreht; was über das Feld hinausgeht, entfällt.
 */
public class PM_PictureFormatFix extends PM_PictureFormat {

	private static final double POINTS_PER_MM = 72 / 25.4;

	public PM_PictureFormatFix(PM_PaperFormat pf, Rectangle sizeMm, String name) {
		super(pf, sizeMm, name);
	}

	@Override
	public void init(PM_PicturePrint pp, Rectangle2D papierBereich, Rectangle2D los) {
		super.init(pp, papierBereich, los);
		double w = size.width * POINTS_PER_MM;
		double h = size.height * POINTS_PER_MM;
		if (!PM_UtilsGrafik.istSelbeDarstellung(papierBereich.getWidth() / papierBereich.getHeight(), w / h)) {
			double t = w;
			w = h;
			h = t;
		}
		druckBereich = new Rectangle2D.Double(papierBereich.getCenterX() - w / 2, papierBereich.getCenterY() - h / 2, w, h)
				.createIntersection(papierBereich);
		setScaling(los, druckBereich);
		imageCutRectangle = scaling.createTransformedShape(druckBereich).getBounds2D();
	}
}
