/*
 * Checks printing at two levels. One test runs the application in test mode on 8 pictures with a
 * "file-printer" system printer written into the settings. It fills the F6 slots from the left
 * index, prints with the 6x4 format and reads the resulting pages back as PNG files. The other
 * tests call the print classes directly, without the GUI: the F6 slot grid and guide lines,
 * scaling and turning a picture into its slot, and the JPEG page written to the user's home.
 */
package pm.other.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenu;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import pm.Gui;
import pm.TestLibrary;
import pm.window.windows_main.PM_WindowMain;

/**
 * Printing in test mode (-t) with the printer stand-in stubs/printer ("file-printer", a PNG per page),
 * then the slot geometry of F6 and a picture scaled and turned to fit its slot.
 */
class PrintTest {

	/**
	 * Points per millimetre, 72 per inch over 25.4 mm per inch; for example, 5 mm is about 14.17
	 * points.
	 */
	static final double MM = 72 / 25.4;

	@AfterAll
	static void end() {
		Gui.release();
	}

	static PM_WindowMain main() {
		return PM_WindowMain.getInstance();
	}

	static boolean near(int rgb, Color c) {
		Color p = new Color(rgb);
		// A summed channel difference under 40 counts as the same colour.
		return Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen()) + Math.abs(p.getBlue() - c.getBlue()) < 40;
	}

	/** TestLibrary's colour of picture i of n */
	static Color color(int i, int n) {
		return Color.getHSBColor(i / (float) n, 0.8f, 0.9f);
	}

	@Test
	void picturesOfTheLeftIndexFillTheSlotsAndPrintToThePrinter() throws Exception {
		File home = Files.createTempDirectory("pm-home").toFile(), lib = new File(home, "Bilder"), pages = new File(home, "pages");
		Gui.run(home, lib.getPath(), "8");
		File settings = new File(home, ".photo-manager/pm_einstellungen.xml");
		// Before the closing tag, adds a "Foto A4" printer with 5 mm margins on "file-printer" and
		// a 60 by 40 mm picture format for F6.
		Files.writeString(settings.toPath(), Files.readString(settings.toPath()).replace("</einstellungen>",
				"<system-drucker system-name=\"file-printer\"><pm-drucker pm-name=\"Foto A4\">"
						+ "<druck-bereich oben=\"5\" rechts=\"5\" unten=\"5\" links=\"5\"/></pm-drucker></system-drucker>"
						+ "<bild-format name=\"6x4\" papier-format=\"F6\" breite-mm=\"60\" hoehe-mm=\"40\"/></einstellungen>"),
				StandardCharsets.UTF_8);
		// The printer writes its page files into pages, a folder it gets through this property.
		System.setProperty("stub.printer.dir", pages.getPath());
		Gui.init(home);
		Gui.start("-t", "-b", lib.getPath());
		Gui.until("main window", () -> main() != null && main().isShowing() && main().getWindowLeft().getPictureList().size() == 8);

		JMenu menu = main().getJMenuBar().getMenu(0);
		Gui.click(Gui.edt(() -> Arrays.stream(menu.getMenuComponents()).map(c -> (AbstractButton) c)
				.filter(b -> b.getText().equals("Drucken")).findFirst().orElse(null)));
		PM_WindowPrint print = Gui.edt(() -> Gui.find(main(), PM_WindowPrint.class));
		Gui.until("print window", () -> print.isShowing());
		List<JComboBox<?>> combos = new ArrayList<>();
		for (JComboBox<?> c : Gui.edt(() -> Gui.all(print, JComboBox.class)))
			combos.add(c);
		// Combo 0 lists printers and combo 1 lists picture formats.
		assertEquals("[Foto A4 (file-printer)]", items(combos.get(0)));
		assertEquals("[maximal (F6), 6x4 (F6)]", items(combos.get(1)));

		// → of the left index gives its pictures to the print window
		Gui.click(Gui.edt(() -> Gui.all(main().getWindowLeft(), AbstractButton.class).stream()
				.filter(b -> b.getIcon() instanceof ImageIcon && ((ImageIcon) b.getIcon()).getDescription().endsWith("/1rightarrow.png"))
				.findFirst().orElse(null)));
		PM_PmPrinter printer = (PM_PmPrinter) combos.get(0).getSelectedItem();
		// F6 has six slots, so the first six pictures fill page 1 and pictures 6 and 7 go to page
		// 2.
		Gui.until("slots filled", () -> Arrays.stream(printer.getPapierFormat().getAllePictureDrucken())
				.map(s -> s.isEmpty() ? "" : s.getBeschriftung()).collect(Collectors.toList())
				.equals(List.of(TestLibrary.name(0), TestLibrary.name(1), TestLibrary.name(2), TestLibrary.name(3), TestLibrary.name(4), TestLibrary.name(5))));

		Gui.edt(() -> {
			combos.get(1).setSelectedIndex(1);
			return null;
		});
		Gui.click(Gui.edt(() -> Gui.button(print, "Drucken")));
		Gui.until("two pages printed", () -> pages.list() != null && pages.list().length == 2);
		BufferedImage p1 = ImageIO.read(page(pages, 1)), p2 = ImageIO.read(page(pages, 2));
		// An A4 page in points.
		assertEquals(596, p1.getWidth());
		assertEquals(842, p1.getHeight());
		// slot 0 of an A4 page: 5 mm margin, half the width, a third of the height; the 6x4 cm picture in its middle
		Rectangle2D slot = new Rectangle2D.Double(5 * MM, 5 * MM, (595.28 - 10 * MM) / 2, (841.89 - 10 * MM) / 3);
		int cx = (int) slot.getCenterX(), cy = (int) slot.getCenterY();
		// Slots run row by row, two per row, so picture 2 sits one slot height below picture 0.
		assertTrue(near(p1.getRGB(cx, cy), color(0, 8)) && near(p1.getRGB(cx, cy + (int) slot.getHeight()), color(2, 8)));
		int w = 0;
		// Counting picture-coloured pixels across the slot's middle row gives the printed width,
		// which must be 60 mm, about 170 points, within 3.
		for (int x = (int) slot.getX() + 2; x < slot.getMaxX() - 2; x++)
			w += near(p1.getRGB(x, cy), color(0, 8)) ? 1 : 0;
		assertEquals(60 * MM, w, 3);
		// The 40 mm high picture is centred in a taller slot, so 10 points below the slot's top
		// stays white.
		assertTrue(near(p1.getRGB(cx, (int) slot.getY() + 10), Color.WHITE));
		// page 2: the last two pictures, the other slots empty
		assertTrue(near(p2.getRGB(cx, cy), color(6, 8)) && near(p2.getRGB(cx + (int) slot.getWidth(), cy), color(7, 8)));
		assertTrue(near(p2.getRGB(cx, cy + (int) slot.getHeight()), Color.WHITE));
	}

	static String items(JComboBox<?> c) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < c.getItemCount(); i++)
			l.add(String.valueOf(c.getItemAt(i)));
		return l.toString();
	}

	static File page(File dir, int n) {
		// The first file named "page" + n + "-..."; indexing throws if there is none.
		return dir.listFiles((d, name) -> name.startsWith("page" + n + "-"))[0];
	}

	static PM_PmPrinter printer() {
		PrintService service = Arrays.stream(PrintServiceLookup.lookupPrintServices(null, null))
				.filter(s -> s.getName().equals("file-printer")).findFirst().get();
		PM_PmPrinter printer = new PM_PmPrinter(new PM_SystemPrinter(service), "A4");
		// The F6 test's expected offsets (5 mm across, 10 mm down, 10 mm off the width, 20 mm off
		// the height) fit these four values as top, right, bottom and left in millimetres.
		printer.setDruckBereichGesamtRaender(10, 5, 10, 5);
		return printer;
	}

	@Test
	void f6SplitsThePrintAreaIntoTwoColumnsAndThreeRows() {
		PM_PmPrinter printer = printer();
		printer.setPapierFormat(new PM_PaperFormatF6());
		Rectangle2D paper = printer.getPapierBereichGesamt();
		// Slot i is in column i % 2 and row i / 2, so slot 3 starts at (x + b, y + h).
		double x = 5 * MM, y = 10 * MM, b = (paper.getWidth() - 10 * MM) / 2, h = (paper.getHeight() - 20 * MM) / 3;
		PM_PicturePrint[] slots = printer.getPapierFormat().getAllePictureDrucken();
		assertEquals(6, slots.length);
		for (int i = 0; i < 6; i++)
			assertRect(new Rectangle2D.Double(x + i % 2 * b, y + i / 2 * h, b, h), slots[i].getPapierBereich());
		// Two horizontal lines between rows span the paper's width, and one vertical line between
		// the columns spans its height.
		List<Object> lines = printer.getPapierFormat().getHilfsLinien();
		assertEquals(3, lines.size());
		assertLine(new Line2D.Double(0, y + h, paper.getWidth(), y + h), lines.get(0));
		assertLine(new Line2D.Double(0, y + 2 * h, paper.getWidth(), y + 2 * h), lines.get(1));
		assertLine(new Line2D.Double(x + b, 0, x + b, paper.getHeight()), lines.get(2));
	}

	@Test
	void aPictureIsScaledAndTurnedToFitItsSlot() {
		Rectangle2D landscape = new Rectangle2D.Double(10, 20, 300, 200), portrait = new Rectangle2D.Double(10, 20, 200, 300);
		// maximal: a portrait picture fills a landscape slot, turned clockwise (its top at the right), the overflow cut
		PM_PictureFormat f = fit(new PM_PictureFormatMaxPaper(null, null, "max"), landscape, 240, 320);
		assertRect(landscape, f.druckBereich);
		assertEquals(0, new Point2D.Double(310, 7.5).distance(f.toPaper.transform(new Point2D.Double(0, 0), null)), 1e-6);
		assertEquals(0, new Point2D.Double(10, 232.5).distance(f.toPaper.transform(new Point2D.Double(240, 320), null)), 1e-6);
		assertRect(new Rectangle2D.Double(40 / 3.0, 0, 640 / 3.0, 320), f.imageCutRectangle);
		// a landscape picture in a landscape slot is not turned
		f = fit(new PM_PictureFormatMaxPaper(null, null, "max"), landscape, 320, 240);
		// 320x240 in 300x200 also scales by 0.9375 to 225 high, so the top sits 12.5 above the
		// slot, at y = 7.5.
		assertEquals(0, new Point2D.Double(10, 7.5).distance(f.toPaper.transform(new Point2D.Double(0, 0), null)), 1e-6);
		// 6x4 cm stands upright in a portrait slot, centred; the landscape picture turned to fill it
		f = fit(new PM_PictureFormatFix(null, new java.awt.Rectangle(60, 40), "6x4"), portrait, 320, 240);
		assertRect(new Rectangle2D.Double(110 - 20 * MM, 170 - 30 * MM, 40 * MM, 60 * MM), f.druckBereich);
		assertRect(new Rectangle2D.Double(0, 40 / 3.0, 320, 640 / 3.0), f.imageCutRectangle);
	}

	@Test
	void aPageAsJpegIsWrittenIntoTheUsersHome() throws Exception {
		File home = Files.createTempDirectory("pm-home").toFile();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		try {
			// An empty page array still yields a blank page; user.home is restored in finally so
			// later code sees the real home.
			new PM_PrintJPEG(new PM_PicturePrint[0], false, null, new PageFormat());
		} finally {
			System.setProperty("user.home", userHome);
		}
		BufferedImage page = ImageIO.read(new File(home, "temp/gimp/bild.jpg"));
		// 612 points is the width of the default PageFormat.
		assertEquals(612, page.getWidth());
		assertTrue(near(page.getRGB(300, 400), Color.WHITE));
	}

	static PM_PictureFormat fit(PM_PictureFormat f, Rectangle2D slot, int w, int h) {
		PM_PicturePrint pp = new PM_PicturePrint();
		pp.setPapierBereich(slot);
		// init gets the print slot, its area and the image bounds, and fills druckBereich, toPaper
		// and imageCutRectangle.
		f.init(pp, slot, new Rectangle2D.Double(0, 0, w, h));
		return f;
	}

	static void assertRect(Rectangle2D e, Rectangle2D a) {
		// The sum of the four absolute differences must stay under 1e-6.
		assertTrue(Math.abs(e.getX() - a.getX()) + Math.abs(e.getY() - a.getY()) + Math.abs(e.getWidth() - a.getWidth())
				+ Math.abs(e.getHeight() - a.getHeight()) < 1e-6, e + " != " + a);
	}

	static void assertLine(Line2D e, Object a) {
		Line2D l = (Line2D) a;
		// Endpoints are compared in order, so a reversed line fails.
		assertTrue(e.getP1().distance(l.getP1()) + e.getP2().distance(l.getP2()) < 1e-6, l.getP1() + "-" + l.getP2());
	}
}
