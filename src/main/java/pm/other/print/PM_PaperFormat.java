/*
 * Base of the page layouts that split a printer's printable area into slots, one picture per slot,
 * measured in points (1/72 inch). Each layout is registered by name in a static map when the class
 * loads, so all callers share one instance per name. init binds the layout to a pm printer and
 * copies that printer's printable area. The slot array starts empty and is replaced only through
 * createAllePictureDrucken. draw paints the optional frames and helper lines, then each slot's
 * picture.
 */
package pm.other.print;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Aufteilung des Papiers in Felder (PM_PicturePrint) für je ein Bild. Koordinaten in 1/72 Zoll.
 */
public abstract class PM_PaperFormat {

	private static final String TAG = PM_PaperFormat.class.getSimpleName();
	/**
	 * LinkedHashMap keeps registration order, which getAllPaperFormats returns and
	 * PM_PictureFormatCollection follows when it builds its formats.
	 */
	private static final Map<String, PM_PaperFormat> allPaperFormats = new LinkedHashMap<>();
	static {
		add("F6", new PM_PaperFormatF6());
	}

	private String name;
	protected PM_PmPrinter drucker;
	// Bereich, den sich die Felder teilen: der Druckbereich des Druckers
	protected double papierGesX, papierGesY, papierGesB, papierGesH;
	protected final List<Object> hilfsLinien = new ArrayList<>();
	protected PM_PicturePrint[] allePictureDrucken = new PM_PicturePrint[0];

	private static void add(String name, PM_PaperFormat pf) {
		pf.name = name;
		allPaperFormats.put(name, pf);
	}

	/** null, wenn es das Papierformat nicht gibt */
	public static PM_PaperFormat getPaperFormat(String name) {
		return allPaperFormats.get(name);
	}

	public static Collection<PM_PaperFormat> getAllPaperFormats() {
		return allPaperFormats.values();
	}

	public void init(PM_PmPrinter pmP) {
		drucker = pmP;
		Rectangle2D r = pmP.getDruckBereichGesamt();
		papierGesX = r.getX();
		papierGesY = r.getY();
		papierGesB = r.getWidth();
		papierGesH = r.getHeight();
		// Helper lines from an earlier binding are dropped, so repeated init calls don't pile them
		// up.
		hilfsLinien.clear();
	}

	protected void createAllePictureDrucken(int anzahl) {
		allePictureDrucken = new PM_PicturePrint[anzahl];
		for (int i = 0; i < anzahl; i++) {
			allePictureDrucken[i] = new PM_PicturePrint();
		}
	}

	public List<Object> getHilfsLinien() {
		return hilfsLinien;
	}

	public PM_PicturePrint[] getAllePictureDrucken() {
		return allePictureDrucken;
	}

	/** zeichnet die Seite: ggf. Rahmen und Hilfslinien, dann die Bilder der Felder */
	public void draw(Graphics2D g, boolean hilfslinien) {
		if (hilfslinien) {
			g.draw(drucker.getPapierBereichGesamt());
			g.draw(drucker.getDruckBereichGesamt());
			for (Object line : hilfsLinien) {
				// The list holds plain Objects, so each entry must be a Shape or this cast throws
				// ClassCastException.
				g.draw((Shape) line);
			}
		}
		for (PM_PicturePrint pp : allePictureDrucken) {
			pp.draw(g);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
