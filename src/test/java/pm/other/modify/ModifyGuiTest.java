/*
 * Drives the modify window of a library of two pictures to check picture versions made by external
 * programs. It covers installing programs, starting one to make a new version, loading and
 * deleting versions, renaming a program, copying the picture and keeping a cut with its version.
 * The six tests run in order and share the static fields set up once, so each starts from the
 * versions the one before left. Each step is checked twice: rows() reads the version table in the
 * window and txt() reads the mod-txt file on disk.
 */
package pm.other.modify;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pm.Gui;
import pm.other.import_export.Lib;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureView;
import pm.other.picture.PictureGuiTest;
import pm.window.windows_main.PM_CutPicture;

/**
 * External programs (stubs/editor.sh changes the picture it is given) and copies of a picture,
 * on a managed folder with 2 pictures, as a user does it in the windows "Extern bearbeiten" and
 * "Externe Programme" and in the thumbnail's context menu.
 */
@TestMethodOrder(OrderAnnotation.class)
class ModifyGuiTest {

	/**
	 * modified is the folder that holds the version files; modTxt has one line per version of pic,
	 * and its path under the home mirrors the picture's path below lib.
	 */
	static File home, lib, dir, modified, modTxt;
	static PM_Picture pic;

	@BeforeAll
	static void setUp() throws Exception {
		home = Files.createTempDirectory("pm-home").toFile();
		lib = new File(home, "lib");
		// Starts the application on a library of 2 pictures; pic is the picture of the first
		// thumbnail, read on the event thread.
		Lib.start(home, lib, 2);
		pic = Gui.edt(() -> view().getPicture());
		dir = new File(lib, "2020");
		modified = new File(dir, "pm.metadaten/pm.modified");
		modTxt = new File(home, ".photo-manager/metaroot-runtime/mod-txt-files/2020/pm.metadaten/pm.modified/" + pic.getName() + "_mod-txt");
	}

	@AfterAll
	static void end() {
		Gui.release();
	}

	static PM_PictureView view() {
		return Lib.views().get(0);
	}

	/**
	 * The button is looked up on the event thread, and the click is then issued from the test
	 * thread.
	 */
	static void press(String window, String button) throws Exception {
		Gui.click(Gui.edt(() -> Gui.button(Lib.window(window), button)));
	}

	/** the version table: mod numbers, the loaded one marked with * */
	static List<String> rows() {
		// Column 2 holds the mod number and column 0 marks the loaded row with "geladen"; for
		// example, version 1 loaded gives "1*".
		JTable t = Gui.find(Lib.window("windowModify"), JTable.class);
		List<String> l = new ArrayList<>();
		for (int r = 0; r < t.getRowCount(); r++)
			l.add(t.getValueAt(r, 2) + ("geladen".equals(t.getValueAt(r, 0)) ? "*" : ""));
		return l;
	}

	static void select(int row) throws Exception {
		Gui.edt(() -> {
			Gui.find(Lib.window("windowModify"), JTable.class).setRowSelectionInterval(row, row);
			return null;
		});
	}

	/** mod numbers of the mod-txt lines */
	static List<String> txt() throws Exception {
		// Keeps the field before the first comma, so a line "2,320,240,..." gives "2".
		return Files.readAllLines(modTxt.toPath()).stream().map(l -> l.split(",")[0]).collect(Collectors.toList());
	}

	static File version(int n, String suffix) {
		// For example, version(1, "_th") is the picture's name followed by "_b1_th" in
		// pm.modified.
		return new File(modified, pic.getName() + "_b" + n + suffix);
	}

	static void modify() throws Exception {
		// E on the focused thumbnail opens the modify window; the wait ends when its tab is the
		// selected one.
		Gui.key(view(), "E");
		Gui.until("windowModify", () -> "windowModify".equals(Lib.main().getSelectedTabName()));
	}

	static JComboBox<?> combo() {
		// The first combo box of the window, holding the installed programs in the order they were
		// added.
		return Gui.find(Lib.window("windowModify"), JComboBox.class);
	}

	static void startProgram(String answer) throws Exception {
		// Starting a program ends in a message dialog, which is answered with OK only once its
		// text equals answer.
		press("windowModify", "Start Programm");
		Gui.answer(answer, "OK");
	}

	@Test
	@Order(1)
	void aConfiguredProgramMakesANewActiveVersion() throws Exception {
		modify();
		press("windowModify", "Installiere");
		Gui.until("windowModifyProgram", () -> "windowModifyProgram".equals(Lib.main().getSelectedTabName()));
		// Two programs are added: the editor script, which changes the picture, and /bin/true,
		// which leaves it as it is. The wait for a list size of 1, then 2, makes sure each entry
		// is added before the fields are refilled.
		for (String[] p : new String[][] { { "Editor", new File("stubs/editor.sh").getAbsolutePath() }, { "Nichts", "/bin/true" } }) {
			Gui.edt(() -> {
				List<JTextField> f = Gui.all(Lib.window("windowModifyProgram"), JTextField.class);
				f.get(0).setText(p[0]);
				f.get(1).setText(p[1]);
				return null;
			});
			press("windowModifyProgram", "Neu");
			Gui.until("program " + p[0], () -> Gui.find(Lib.window("windowModifyProgram"), JList.class).getModel().getSize() == (p[0]
					.equals("Editor") ? 1 : 2));
		}
		modify();
		Gui.edt(() -> {
			// Index 0 is "Editor", the first one added.
			combo().setSelectedIndex(0);
			return null;
		});
		startProgram("Das Bild wurde verändert und geladen.");
		// A version consists of the picture and its _th and _reduced files.
		for (String s : new String[] { "", "_th", "_reduced" })
			assertTrue(version(1, s).isFile(), version(1, s).getName());
		// The picture file in the folder keeps its bytes while version 1 holds the edited ones.
		assertFalse(java.util.Arrays.equals(Files.readAllBytes(new File(dir, pic.getName()).toPath()), Files.readAllBytes(version(1, "").toPath())));
		assertEquals(1, pic.meta.getModifyNumber());
		// Row 0 is the unmodified picture, and the new version is loaded at once.
		assertEquals(List.of("0", "1*"), rows());
		assertEquals(List.of("0", "1"), txt());
	}

	@Test
	@Order(2)
	void loadAndDeleteVersionsKeepTheOthersAndNumbersGoOn() throws Exception {
		startProgram("Das Bild wurde verändert und geladen.");
		assertEquals(List.of("0", "1", "2*"), rows());
		select(0);
		press("windowModify", "Sicherung laden");
		Gui.until("original loaded", () -> pic.meta.getModifyNumber() == 0);
		assertEquals(List.of("0*", "1", "2"), rows());
		press("windowModify", "Sicherung löschen");
		// Version 0 cannot be deleted, nor can the version that is loaded.
		Gui.answer("Das Original kann nicht gelöscht werden.", "OK");
		select(2);
		press("windowModify", "Sicherung laden");
		Gui.until("version 2 loaded", () -> pic.meta.getModifyNumber() == 2);
		press("windowModify", "Sicherung löschen");
		Gui.answer("Geladenes Bild kann nicht gelöscht werden", "OK");
		select(1);
		// With version 2 loaded, row 1 is version 1.
		press("windowModify", "Sicherung löschen");
		Gui.answer("Soll diese Sicherung wirklich gelöscht werden?", "Ja");
		// The table and mod-txt drop version 1 at once, but its files stay until the session is
		// saved.
		Gui.until("deleted", () -> rows().equals(List.of("0", "2*")));
		assertEquals(List.of("0", "2"), txt());
		startProgram("Das Bild wurde verändert und geladen.");
		// Numbering goes on from 3 and does not reuse the deleted 1.
		assertEquals(List.of("0", "2", "3*"), rows());
		// Saving the session through "Session:" is what removes version 1's three files from disk.
		Gui.click(Gui.edt(() -> Gui.button(Lib.main(), "Session:")));
		Gui.answer("Änderungen sichern?", "Ja");
		Gui.until("version 1 deleted", () -> !version(1, "").exists() && !version(1, "_th").exists() && !version(1, "_reduced").exists());
		assertTrue(version(2, "").isFile() && version(3, "").isFile());
		assertEquals(List.of("0", "2", "3"), txt());
	}

	@Test
	@Order(3)
	void changingTheProgramListKeepsTheChosenProgram() throws Exception {
		Gui.edt(() -> {
			// Index 1 is "Nichts"; renaming "Editor" must leave this choice in place.
			combo().setSelectedIndex(1);
			return null;
		});
		press("windowModify", "Installiere");
		Gui.until("windowModifyProgram", () -> "windowModifyProgram".equals(Lib.main().getSelectedTabName()));
		Gui.edt(() -> {
			// Entry 0 is "Editor", and the first text field takes the new name.
			Gui.find(Lib.window("windowModifyProgram"), JList.class).setSelectedIndex(0);
			Gui.find(Lib.window("windowModifyProgram"), JTextField.class).setText("Editor 2");
			return null;
		});
		press("windowModifyProgram", "Ändern");
		Gui.until("changed", () -> Gui.find(Lib.window("windowModifyProgram"), JList.class).getModel().getElementAt(0).toString()
				.equals("Editor 2"));
		modify();
		assertEquals("Nichts", Gui.edt(() -> combo().getSelectedItem().toString()));
		// /bin/true leaves the picture alone, so no version is added.
		startProgram("Das Bild wurde nicht verändert.");
		assertEquals(List.of("0", "2", "3*"), rows());
	}

	@Test
	@Order(4)
	void copiesOfTheActiveVersionAndOfTheOriginalFollowTheSource() throws Exception {
		// Copies are named base + "_n$$copy$$.jpg", with n counting 0, 1, 2 in the order they are
		// made.
		String base = pic.getName().replace(".jpg", "");
		String[][] copies = { { "Kopie der aktuellen Version", "_0" }, { "Kopie der aktuellen Version", "_1" }, { "Kopie des Originals", "_2" } };
		for (String[] c : copies) {
			Gui.key(view(), "ctrl SPACE");
			Lib.popup(c[0]);
			Gui.until(c[1], () -> new File(dir, base + c[1] + "$$copy$$.jpg").isFile());
		}
		// Copies of the current version equal version 3, which is loaded; a copy of the original
		// equals the file in the folder.
		byte[] active = Files.readAllBytes(version(3, "").toPath());
		assertArrayEquals(active, Files.readAllBytes(new File(dir, base + "_0$$copy$$.jpg").toPath()));
		assertArrayEquals(active, Files.readAllBytes(new File(dir, base + "_1$$copy$$.jpg").toPath()));
		assertArrayEquals(Files.readAllBytes(new File(dir, pic.getName()).toPath()), Files.readAllBytes(new File(dir, base + "_2$$copy$$.jpg").toPath()));
		// 2 pictures plus 3 copies gives 5; the first four views are the picture followed by its
		// copies, newest first.
		Gui.until("shown", () -> Lib.status().equals(" Bilder: 5 ") && Lib.views().size() == 5);
		assertEquals(List.of(pic.getName(), base + "_2$$copy$$.jpg", base + "_1$$copy$$.jpg", base + "_0$$copy$$.jpg"),
				Gui.edt(() -> Lib.views().stream().map(v -> v.getPicture().getName()).limit(4).collect(Collectors.toList())));
	}

	@Test
	@Order(5)
	void aRowClickedWhileTheProgramRunsKeepsTheLoadedVersionsFlag() throws Exception {
		modify();
		Gui.edt(() -> {
			combo().setSelectedIndex(0);
			return null;
		});
		// Row 0 is selected while the program is still running, before its dialog is answered; the
		// loaded mark must still go to the new version 4.
		press("windowModify", "Start Programm");
		select(0);
		Gui.answer("Das Bild wurde verändert und geladen.", "OK");
		assertEquals(List.of("0", "2", "3", "4*"), rows());
		assertEquals(4, pic.meta.getModifyNumber());
	}

	@Test
	@Order(6)
	void aCutStaysWithItsVersion() throws Exception {
		// Rows are now 0, 2, 3, 4, so row 1 is version 2.
		select(1);
		press("windowModify", "Sicherung laden");
		Gui.until("version 2 loaded", () -> pic.meta.getModifyNumber() == 2);
		PM_CutPicture f = PictureGuiTest.cut(view());
		Gui.until("cut", () -> pic.meta.hasCutRectangle());
		Gui.key((JComponent) f.getContentPane(), "ESCAPE");
		PictureGuiTest.closed(f);
		Rectangle cut = pic.meta.getCutRectangle();
		select(2);
		press("windowModify", "Sicherung laden");
		// Version 3 was never cut, so loading it clears the rectangle.
		Gui.until("version 3 loaded, no cut", () -> pic.meta.getModifyNumber() == 3 && !pic.meta.hasCutRectangle());
		// The mod-txt line of version 2 keeps the cut's x, y, width and height after its number
		// and two further fields.
		assertTrue(Files.readAllLines(modTxt.toPath()).contains("2,320,240," + cut.x + "," + cut.y + "," + cut.width + "," + cut.height + ",,,"));
		select(1);
		press("windowModify", "Sicherung laden");
		Gui.until("version 2 loaded", () -> pic.meta.getModifyNumber() == 2);
		// Reloading version 2 brings back the same rectangle.
		assertEquals(cut, pic.meta.getCutRectangle());
	}
}
