/*
 * Drives the export window of a running program through the Gui helpers and checks the files it
 * writes. setUp has Lib.start build a managed folder of 3 pictures and start the program on it,
 * then opens the export window and switches its export folder to out. The tests run in the given
 * order on that one program and share its state: options ticked stay ticked, out keeps what the
 * last export left in it, and the last test quits the program and reads the saved options back.
 * Moving or skipping a test changes what the later ones see.
 */
package pm.other.import_export;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pm.Gui;
import pm.TestLibrary;
import pm.other.inout.PM_All_InitValues;
import pm.other.picture.PM_PictureView;
import pm.window.dialog.PM_Dialog;
import pm.window.windows_main.PM_WindowExport;
import pm.window.windows_sub.SubWindowExportOutputUI;

/**
 * Export of the left index (3 pictures, 320x240) into a chosen folder, as a user does it in the
 * export window.
 */
@TestMethodOrder(OrderAnnotation.class)
class ExportGuiTest {

	/**
	 * home is the program's temporary user.home, lib the managed folder inside it and out the
	 * export folder all tests write into.
	 */
	static File home, lib, out;

	@BeforeAll
	static void setUp() throws Exception {
		home = Files.createTempDirectory("pm-home").toFile();
		lib = new File(home, "lib");
		out = new File(home, "out");
		out.mkdirs();
		Lib.start(home, lib, 3);
		Lib.menu("Export", "windowExport");
		// the first export goes into a folder of its own (an export empties its folder), not the home folder
		Gui.click(Gui.edt(() -> Gui.button(win(), new File(home, "pm-export").getPath())));
		// The button showing the current folder's path opens the chooser, and Gui.choose picks out
		// in it.
		Gui.choose(out);
		// The folder button's text turns into out's path once the choice is taken, so the tests
		// never start exporting into the old folder.
		Gui.until("export folder", () -> Gui.button(win(), out.getPath()) != null);
	}

	@AfterAll
	static void end() {
		Gui.release();
	}

	static PM_WindowExport win() {
		return (PM_WindowExport) Lib.window("windowExport");
	}

	static File source(int i) {
		return new File(lib, "2020/" + TestLibrary.name(i));
	}

	/**
	 * The picture date the program takes from the name, in local time: day i+1 of the month at
	 * 12:00, matching the name made by TestLibrary.name(i).
	 */
	static long date(int i) {
		return LocalDateTime.of(2020, 1, i + 1, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * Looks the button up on the event thread and clicks it with doClick; each call flips the
	 * option, so a second tick turns it off again.
	 */
	static void tick(String text) throws Exception {
		Gui.edt(() -> Gui.button(win(), text)).doClick();
	}

	/** the button opens an input dialog that takes the value */
	static void input(String button, String dialog, String value) throws Exception {
		Gui.click(Gui.edt(() -> Gui.button(win(), button)));
		JDialog d = Gui.dialog(dialog);
		Gui.edt(() -> {
			Gui.find(d, JTextField.class).setText(value);
			return null;
		});
		Gui.click(Gui.edt(() -> Gui.button(d, "OK")));
		// Done once the window's button shows the new value, which means the dialog has closed and
		// the window has taken the value.
		Gui.until("input", () -> Gui.button(win(), value) != null);
	}

	static void export() throws Exception {
		Gui.click(Gui.edt(() -> Gui.button(win(), "Export")));
	}

	static File[] exported(File dir, int n) throws Exception {
		// Waits for exactly n entries and for no PM_Dialog still showing, so the export and its
		// messages are over before the files are read.
		Gui.until(n + " exported", () -> dir.list() != null && dir.list().length == n
				&& Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof PM_Dialog && w.isShowing()));
		Thread.sleep(500); // the last file's date
		File[] f = dir.listFiles();
		// listFiles has no fixed order; sorted by path, f[i] lines up with name(i), and bild-8.jpg
		// comes before bild-9.jpg.
		Arrays.sort(f);
		return f;
	}

	@Test
	@Order(0)
	void arrowsStopAtTheSizeLimitsAndAFileIsRefusedAsFolder() throws Exception {
		// The first spinner is the maximum width, which the fourth test sets to 400.
		JSpinner width = Gui.edt(() -> Gui.all(win(), JSpinner.class).get(0));
		// Each pair sets a limit and presses the key that would go past it: UP from 4000000 and
		// DOWN from 400 must both leave the value unchanged.
		for (String[] k : new String[][] { { "UP", "4000000" }, { "DOWN", "400" } })
			assertEquals(Integer.valueOf(k[1]), Gui.edt(() -> {
				width.setValue(Integer.valueOf(k[1]));
				// Runs the action the key is bound to in the spinner's input map, as a key press
				// would.
				width.getActionMap().get(width.getInputMap().get(KeyStroke.getKeyStroke(k[0])))
						.actionPerformed(new ActionEvent(width, ActionEvent.ACTION_PERFORMED, k[0]));
				return width.getValue();
			}));
		// a picture's path typed as folder name: the chooser closes and the folder stays
		Gui.click(Gui.edt(() -> Gui.button(win(), out.getPath())));
		// Clicking the folder button opens a chooser dialog whose approve button reads Übernehmen.
		JFileChooser fc = Gui.find(Gui.dialog("Übernehmen"), JFileChooser.class);
		// Queued rather than run through Gui.edt: the approve click leads to a modal message, and
		// the test thread must stay free to answer it below.
		SwingUtilities.invokeLater(() -> {
			Gui.find(fc, JTextField.class).setText(source(0).getPath());
			Gui.button(fc, "Übernehmen").doClick();
		});
		Gui.answer("ist kein Verzeichnis", "OK");
		// The folder is still out and the chooser has closed.
		assertTrue(Gui.edt(() -> Gui.button(win(), out.getPath()) != null && !fc.isShowing()));
	}

	@Test
	@Order(1)
	void unchangedExportKeepsNamesAndDates() throws Exception {
		// Default options: all 3 pictures are copied as they are.
		export();
		Gui.answer("3 Bilder exportieren?", "Ja");
		File[] f = exported(out, 3);
		for (int i = 0; i < 3; i++) {
			assertEquals(TestLibrary.name(i), f[i].getName());
			assertArrayEquals(Files.readAllBytes(source(i).toPath()), Files.readAllBytes(f[i].toPath()));
			// Same bytes and same modification time as the source file.
			assertEquals(source(i).lastModified(), f[i].lastModified());
		}
	}

	@Test
	@Order(2)
	void newFileDateInADateFolder() throws Exception {
		tick("Gleiche Namen, neues Datum");
		tick("Zusätzliches Verzeichnis mit Datum");
		export();
		Gui.answer("3 Bilder exportieren?", "Ja");
		// With the extra folder option the files land in one new subfolder of out, not in out
		// itself.
		Gui.until("date folder", () -> out.listFiles(File::isDirectory).length == 1);
		File dir = out.listFiles(File::isDirectory)[0];
		assertTrue(dir.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d"), dir.getName());
		File[] f = exported(dir, 3);
		// With a new date, each file's time becomes its picture's date from the name, not the
		// source file's time.
		for (int i = 0; i < 3; i++)
			assertEquals(TestLibrary.name(i) + " " + date(i), f[i].getName() + " " + f[i].lastModified());
	}

	@Test
	@Order(3)
	void newNamesNumberTheSelectedPicturesFromTheStartNumber() throws Exception {
		List<PM_PictureView> views = Gui.edt(Lib::views);
		// SPACE selects pictures 0 and 2, the two the export is then limited to.
		Gui.key(views.get(0), "SPACE");
		Gui.key(views.get(2), "SPACE");
		// Ticked a second time, the date folder option is off again, which the last test expects.
		tick("Zusätzliches Verzeichnis mit Datum");
		tick("Neue Namen, neues Datum");
		// The button shows the current base name; after the input it reads bild-.
		input("name-", "Basisnamen", "bild-");
		input("0001", "laufenden Nummer", "9");
		export();
		// out still holds the earlier files and the date folder, so the program asks before
		// emptying it.
		Gui.answer("nicht leer", "Ja");
		Gui.answer("Alle oder nur die selektierten", "2 selektierte");
		// Start number 9 is refused for the two pictures, while 8 below is taken; the folder is
		// already empty after the refusal, as the next line checks.
		Gui.answer("Anfangsnummer (9) unzureichend", "OK");
		assertEquals(0, out.list().length);
		// out is empty now, so no question about emptying it comes.
		input("9", "laufenden Nummer", "8");
		export();
		Gui.answer("Alle oder nur die selektierten", "2 selektierte");
		File[] f = exported(out, 2);
		// Numbers follow index order: picture 0 gets 8 and picture 2 gets 9, each keeping its own
		// date, and picture 2's bytes are unchanged.
		assertEquals("bild-8.jpg " + date(0), f[0].getName() + " " + f[0].lastModified());
		assertEquals("bild-9.jpg " + date(2), f[1].getName() + " " + f[1].lastModified());
		assertArrayEquals(Files.readAllBytes(source(2).toPath()), Files.readAllBytes(f[1].toPath()));
	}

	@Test
	@Order(4)
	void changedExportCutsRotatesAndFitsIntoTheMaximumSize() throws Exception {
		List<PM_PictureView> views = Gui.edt(Lib::views);
		// R rotates the first picture; the wait sees the rotation in its metadata.
		Gui.key(views.get(0), "R");
		Gui.until("rotated", () -> views.get(0).getPicture().meta.getRotation() != 0);
		Gui.edt(() -> {
			// Picture 1 gets a 160x120 cut at (40,30).
			views.get(1).getPicture().meta.setCutRectangle(new Rectangle(40, 30, 160, 120));
			return null;
		});
		tick("Gleiche Namen, gleiches Datum");
		tick("Bild wird verändert");
		tick("Ausschneiden");
		tick("Drehen/Spiegeln");
		tick("Auflösung ändern");
		tick("Ausgabe als JPEG Format");
		// Maximum size 400x300 for the changed output.
		Gui.edt(() -> {
			List<JSpinner> s = Gui.all(win(), JSpinner.class);
			s.get(0).setValue(400);
			s.get(1).setValue(300);
			return null;
		});
		export();
		Gui.answer("nicht leer", "Ja");
		Gui.answer("Alle oder nur die selektierten", "Alle 3");
		File[] f = exported(out, 3);
		// Picture 0 turned is 240x320 and is scaled by 300/320 to fit the height, giving 225x300;
		// picture 1's cut fits as it is at 160x120; picture 2 at 320x240 already fits.
		Dimension[] size = { new Dimension(225, 300), new Dimension(160, 120), new Dimension(320, 240) };
		for (int i = 0; i < 3; i++) {
			BufferedImage img = ImageIO.read(f[i]);
			assertEquals(TestLibrary.name(i) + " " + size[i], f[i].getName() + " " + new Dimension(img.getWidth(), img.getHeight()));
		}
	}

	@Test
	@Order(5)
	void theOptionsAreKeptForTheNextStart() throws Exception {
		// ctrl Q quits, and Nein skips saving the session; the test then waits for the exit status
		// the Gui helper records.
		Gui.key(Lib.main().getWindowMainPanel(), "ctrl Q");
		Gui.answer("Änderungen sichern?", "Nein");
		Gui.until("exit", () -> Gui.exitStatus != null);
		// Rereads the saved initial values; a new SubWindowExportOutputUI then takes its fields
		// from them.
		PM_All_InitValues.getInstance().init();
		SubWindowExportOutputUI ui = Gui.edt(() -> new SubWindowExportOutputUI(null));
		assertEquals(out, ui.getExportDir());
		// The state the earlier tests left: the date folder option, ticked twice, is off, and the
		// options of the fourth test are on.
		assertTrue(!ui.isDirDateTimeSelected() && !ui.isOutputChangedSelected() && ui.isPropertiesChanged() && ui.isCut()
				&& ui.isRotateFlip() && ui.isResolution() && ui.isOutputJPG());
		// Base name and start number come from the third test, the maximum size from the fourth.
		assertEquals("bild- 8 400 300", ui.getBaseName() + " " + ui.getStartNumber() + " " + ui.getResolutionMaxWidth() + " "
				+ ui.getResolutionMaxHeight());
	}
}
