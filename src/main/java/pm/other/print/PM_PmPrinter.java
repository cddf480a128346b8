/*
 * A configured printer on top of a system printer, with its own margins in millimetres and the
 * paper format laid out on it. Sizes come from the system printer's default page, in points.
 * getDruckBereichGesamt subtracts the margins from that page, and both the paper format (through
 * init) and print use the resulting area. getPapierFormat returns null until setPapierFormat has
 * run.
 */
package pm.other.print;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Ein Drucker aus den Einstellungen (pm-drucker): ein Systemdrucker mit eigenen Rändern (mm) und
 * dem gewählten Papierformat.
 */
public class PM_PmPrinter {

	private static final String TAG = PM_PmPrinter.class.getSimpleName();
	/**
	 * 72 points per inch divided by 25.4 mm per inch; 10 mm gives about 28.35 points.
	 */
	private static final double POINTS_PER_MM = 72 / 25.4;
	private final PM_SystemPrinter systemPrinter;
	private final String name;
	private double oben, rechts, unten, links;
	private PM_PaperFormat papierFormat = null;

	public PM_PmPrinter(PM_SystemPrinter systemPrinter, String name) {
		this.systemPrinter = systemPrinter;
		this.name = name;
	}

	public void setDruckBereichGesamtRaender(double oben, double rechts, double unten, double links) {
		this.oben = oben;
		this.rechts = rechts;
		this.unten = unten;
		this.links = links;
	}

	/** das ganze Blatt (1/72 Zoll) */
	public Rectangle2D getPapierBereichGesamt() {
		Paper paper = systemPrinter.getPageFormat().getPaper();
		return new Rectangle2D.Double(0, 0, paper.getWidth(), paper.getHeight());
	}

	/** das Blatt ohne die Ränder */
	public Rectangle2D getDruckBereichGesamt() {
		Rectangle2D p = getPapierBereichGesamt();
		// Example: an A4 sheet of 595 x 842 points with 10 mm on every side gives x = y = 28.35,
		// width 595 - 56.69 = 538.31 and height 842 - 56.69 = 785.31.
		return new Rectangle2D.Double(links * POINTS_PER_MM, oben * POINTS_PER_MM,
				p.getWidth() - (links + rechts) * POINTS_PER_MM, p.getHeight() - (oben + unten) * POINTS_PER_MM);
	}

	public PM_PaperFormat getPapierFormat() {
		return papierFormat;
	}

	public void setPapierFormat(PM_PaperFormat papierFormat) {
		this.papierFormat = papierFormat;
		// init copies the printable area as it is now, so margins changed later reach the paper
		// format only after another setPapierFormat.
		papierFormat.init(this);
	}

	/** druckt die Seiten des Printable auf dem Systemdrucker */
	public void print(Printable printable) throws PrinterException {
		// Cloning the cached default page means the imageable area set below does not alter the
		// PageFormat that the system printer shares.
		PageFormat pageFormat = (PageFormat) systemPrinter.getPageFormat().clone();
		Paper paper = pageFormat.getPaper();
		Rectangle2D d = getDruckBereichGesamt();
		paper.setImageableArea(d.getX(), d.getY(), d.getWidth(), d.getHeight());
		// getPaper hands out a copy, so the changed paper has to be set back to take effect.
		pageFormat.setPaper(paper);
		PrinterJob job = systemPrinter.getPrinterJob();
		job.setPrintable(printable, pageFormat);
		job.print();
	}

	@Override
	public String toString() {
		return name + " (" + systemPrinter.getName() + ")";
	}
}
