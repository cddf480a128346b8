/*
 * Prepares a managed folder, starts the program on it with -b and a help set packed into a jar,
 * and then changes and saves its session through the GUI. The ordered tests share one running
 * program and the static paths. modify marks the session as changed by pressing a key on a
 * thumbnail, and sessionOfZip reads the saved session id back from session.zip. That lets test 2
 * and test 4 compare the id the program announced with what landed on disk. Test 3 works in the
 * album tree through the context-menu helpers newNode and menuItem. Test 4 quits and must remove
 * the lock.
 */
package pm.window.windows_main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.spi.ToolProvider;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pm.Gui;
import pm.TestLibrary;
import pm.other.inout.PM_Session;
import pm.other.picture.PM_PictureView;
import pm.other.sequence.PM_Sequence;
import pm.other.sequence.PM_TreeWindowAlbum;
import pm.utilities.PM_HelpSet;

/**
 * Start with -b on a managed folder whose last run ended with all pictures in the left index; then
 * save through the status panel's session button and quit with a modified session.
 */
@TestMethodOrder(OrderAnnotation.class)
class LocalGuiTest {

	static File home, lib, zip, lock;

	@BeforeAll
	static void setUp() throws Exception {
		home = Files.createTempDirectory("pm5-home").toFile();
		lib = new File(home, "lib");
		zip = new File(lib, "pm_metadaten_root/session.zip");
		lock = new File(lib, "pm_metadaten_root/single-launch-server-lock");
		// Runs before Gui.init; the "3" matches the three pictures that the first test expects in
		// the count and in the left index.
		Gui.run(home, lib.getPath(), "3");
		Gui.init(home);
	}

	@AfterAll
	static void end() {
		Gui.release();
	}

	static PM_WindowMain main() {
		return PM_WindowMain.getInstance();
	}

	static String sessionOfZip(File zip) throws Exception {
		try (ZipFile z = new ZipFile(zip)) {
			// Takes the first session-id attribute in the zip's pm_session.xml entry; group 1 is
			// the quoted value.
			Matcher m = Pattern.compile("session-id=\"([^\"]+)\"")
					.matcher(new String(z.getInputStream(z.getEntry("pm_session.xml")).readAllBytes()));
			m.find();
			return m.group(1);
		}
	}

	/** a category key on the first thumbnail of the left index modifies the session */
	static void modify(String key) throws Exception {
		Gui.key(Gui.edt(() -> Gui.find(main().getWindowLeft(), PM_PictureView.class)), key);
		// The session button turning PINK is the sign that a change is pending.
		Gui.until("session modified", () -> Gui.button(main(), "Session:").getBackground().equals(java.awt.Color.PINK));
	}

	/** the program's help set in a jar made by the jar tool (it holds directory entries), its title changed */
	static File helpJar() throws Exception {
		Path dir = Files.createTempDirectory(home.toPath(), "help");
		Path classes = Path.of(LocalGuiTest.class.getResource("/main.hs").toURI()).getParent();
		// The changed title lets the first test tell the jar's help set from the one on the class
		// path.
		Files.writeString(dir.resolve("main.hs"), Files.readString(classes.resolve("main.hs")).replace("Online Hilfe", "Hilfe aus dem Jar"));
		FileUtils.copyDirectory(classes.resolve("helpset").toFile(), dir.resolve("helpset").toFile());
		File jar = new File(home, "help.jar");
		// "-C dir ." packs the folder's contents at the jar root, so main.hs sits at the top of
		// the jar; exit code 0 means the jar was written.
		assertEquals(0, ToolProvider.findFirst("jar").get().run(System.out, System.err, "--create", "--file", jar.getPath(), "-C",
				dir.toString(), "."));
		return jar;
	}

	@Test
	@Order(1)
	void startWithFolderShowsCountSessionAndTheLastLeftIndex() throws Exception {
		Gui.start("-b", lib.getPath(), "--helpset", helpJar().getPath());
		Gui.until("main window", () -> main() != null && main().isShowing() && lock.isFile());
		Gui.until("status", () -> Gui.button(main(), "Bilder:").getText().equals(" Bilder: 3 ")
				&& Gui.button(main(), "Session:").getText().equals(" Session: " + "2.0"));
		assertEquals(List.of(TestLibrary.name(0), TestLibrary.name(1), TestLibrary.name(2)), Gui.edt(() -> main().getWindowLeft()
				.getPictureList().stream().map(p -> p.getName()).collect(Collectors.toList())));
		assertTrue(main().getTitle().contains(lib.getName()), main().getTitle());
		assertEquals("Hilfe aus dem Jar", PM_HelpSet.getHelpSet().getTitle());
	}

	@Test
	@Order(2)
	void sessionButtonSavesANewSessionZip() throws Exception {
		modify("2");
		// The id is read before saving and must differ from 2.0; after Ja the button and the zip
		// must both show it.
		String next = PM_Session.getInstance().getNextSessionID();
		assertFalse(next.equals("2.0"));
		Gui.click(Gui.edt(() -> Gui.button(main(), "Session:")));
		Gui.answer("Änderungen sichern? (Laufende Session ID: 2.0)", "Ja");
		Gui.until("saved", () -> Gui.button(main(), "Session:").getText().equals(" Session: " + next));
		assertEquals(next, sessionOfZip(zip));
	}

	@Test
	@Order(3)
	void leavingAnAlbumWindowWithAlbumChangesAsksToWriteThemBack() throws Exception {
		Gui.key(main().getWindowMainPanel(), "alt A");
		PM_TreeWindowAlbum tree = Gui.edt(() -> Gui.find(main().getWindowRightSelected(), PM_TreeWindowAlbum.class));
		// Row 0 is selected so that the new folder is created under it; the new series is then
		// created under the selected node.
		Gui.edt(() -> { tree.setSelectionRow(0); return null; });
		newNode(tree, "Neuer Ordner", "Name des neuen Ordners", "Reisen");
		newNode(tree, "Neue Serie", "Name der neuen Serie", "Urlaub");
		// Row 2 is expected to be the new series Urlaub, which the assertion on the next line
		// confirms before any picture is added.
		Gui.edt(() -> { tree.setSelectionRow(2); return null; });
		assertEquals("Urlaub", Gui.edt(() -> ((PM_Sequence) tree.getSelectedNode().getUserObject()).getLongName()));
		// ctrl alt ENTER on the first thumbnail puts it into the selected series; the last
		// assertion expects exactly 1 picture there.
		Gui.key(Gui.edt(() -> Gui.find(main().getWindowLeft(), PM_PictureView.class)), "ctrl alt ENTER");
		Gui.key(main().getWindowMainPanel(), "alt I");
		Gui.answer("wurde geändert, aber noch nicht zurückgeschreiben", "Zurückschreiben");
		assertEquals("windowImport", Gui.edt(() -> main().getSelectedTabName()));
		assertEquals(1, Gui.edt(() -> ((PM_Sequence) tree.getSelectedNode().getUserObject()).getAllPictures().size()));
	}

	/** the selected node's context menu item, its name dialog answered */
	static void newNode(PM_TreeWindowAlbum tree, String item, String dialog, String name) throws Exception {
		// ctrl SPACE opens the tree's context menu; the item is clicked only once a showing window
		// has it.
		Gui.key(tree, "ctrl SPACE");
		Gui.until("context menu", () -> menuItem(item) != null);
		Gui.click(Gui.edt(() -> menuItem(item)));
		JDialog d = Gui.dialog(dialog);
		Gui.edt(() -> { Gui.find(d, JTextField.class).setText(name); return null; });
		Gui.answer(dialog, "OK");
	}

	/**
	 * Returns the button with the text from the first showing window where that button is itself
	 * showing, or null.
	 */
	static javax.swing.AbstractButton menuItem(String text) {
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w.isShowing() && Gui.button(w, text) != null && Gui.button(w, text).isShowing())
				return Gui.button(w, text);
		return null;
	}

	@Test
	@Order(4)
	void quitOffersAModifiedSessionForSavingAndRemovesTheLock() throws Exception {
		modify("3");
		String next = PM_Session.getInstance().getNextSessionID();
		Gui.key(main().getWindowMainPanel(), "ctrl Q");
		// Abbrechen must cancel the quit: no exit status, the window still showing and the lock
		// still in place.
		Gui.answer("Änderungen sichern?", "Abbrechen");
		assertNull(Gui.exitStatus);
		assertTrue(Gui.edt(() -> main().isShowing()) && lock.isFile());
		Gui.key(main().getWindowMainPanel(), "ctrl Q");
		// The second quit, answered Ja, must save the pending id into session.zip, exit with 0 and
		// delete the lock.
		Gui.answer("Änderungen sichern?", "Ja");
		Gui.until("exit", () -> Gui.exitStatus != null);
		assertEquals(0, Gui.exitStatus);
		assertEquals(next, sessionOfZip(zip));
		assertFalse(lock.exists());
	}
}
