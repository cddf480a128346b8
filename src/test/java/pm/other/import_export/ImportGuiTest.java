/*
 * Drives the import window of a running program on a managed folder of 2 pictures and checks the
 * files, index, search, history and folder tree it changes. setUp fills src with a/ (orange, and
 * magenta in a subfolder) and b/ (a copy of orange and one of the library's picture 0), starts the
 * program and opens the import window. choose() does the user's part of each import: it presses
 * Import, selects every entry of src in the list chooser, moves them over with →, accepts, and
 * returns the check dialog whose text the tests read. The tests run in order on one program and
 * build on each other's imports, deletions and history.
 */
package pm.other.import_export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pm.Gui;
import pm.TestLibrary;
import pm.other.lucene.PM_SearchLucene;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureView;
import pm.other.sequence.PM_TreeModelTLPD;
import pm.utilities.PM_ListChooser;
import pm.utilities.PM_ToolTip;
import pm.utilities.PM_Utils;
import pm.utilities.PM_Interface.SearchSortType;
import pm.window.windows_main.PM_WindowSlideshow;

/**
 * Import into a managed folder with 2 pictures, as a user does it in the import window: the
 * choice holds a/ (two new pictures) and b/ (a duplicate of one of them and a picture already in
 * the folder).
 */
@TestMethodOrder(OrderAnnotation.class)
class ImportGuiTest {

	/**
	 * src is the import source; orange and magenta are the two pictures new to the library.
	 */
	static File home, lib, src, orange, magenta;

	@BeforeAll
	static void setUp() throws Exception {
		home = Files.createTempDirectory("pm-home").toFile();
		lib = new File(home, "lib");
		src = new File(home, "src");
		// The names carry the dates, so the import sorts these pictures into the 2020_03 and
		// 2020_04 folders checked later.
		orange = Lib.picture(new File(src, "a/20200301_101010.jpg"), Color.ORANGE, 200, 150);
		magenta = Lib.picture(new File(src, "a/sub/20200415_080000.jpg"), Color.MAGENTA, 150, 200);
		// Same bytes as orange, so the check counts it together with orange and imports it only
		// once.
		FileUtils.copyFile(orange, new File(src, "b/20200301_101010.jpg"));
		Lib.start(home, lib, 2);
		// Copied after Lib.start, since this file exists only once the library has been made; it
		// is the picture already in the library.
		FileUtils.copyFile(new File(lib, "2020/" + TestLibrary.name(0)), new File(src, "b/" + TestLibrary.name(0)));
		Lib.menu("Import", "windowImport");
	}

	@AfterAll
	static void end() {
		Gui.release();
	}

	static PM_WindowImport win() {
		return (PM_WindowImport) Lib.window("windowImport");
	}

	/**
	 * The pictures the import window shows, filled by the last import or history entry.
	 */
	static List<PM_Picture> importIndex() {
		return PM_WindowImport.getImportIndex().indexData.getPictureList();
	}

	/** the entries of the import history */
	static List<DefaultMutableTreeNode> history() {
		List<DefaultMutableTreeNode> l = new ArrayList<>();
		// Each child of the history tree's root is one import run.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) win().getTreeWindowNew().getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++)
			l.add((DefaultMutableTreeNode) root.getChildAt(i));
		return l;
	}

	/** Import button; the chooser takes a/ and b/ (→, Übernehmen); returns the check's question */
	static JDialog choose() throws Exception {
		Gui.click(Gui.edt(() -> Gui.button(win(), "Import")));
		JDialog d = Gui.dialog("Übernehmen");
		Gui.edt(() -> {
			PM_ListChooser lc = Gui.find(d, PM_ListChooser.class);
			// Lists src's entries: a and b, and from the fifth test also c.
			lc.setParentFile(src);
			List<Integer> idx = new ArrayList<>();
			// Every non-null entry of the list is selected.
			for (int i = 0; i < lc.getModel().getSize(); i++)
				if (lc.getElementAt(i) != null)
					idx.add(i);
			lc.setSelectedIndices(idx.stream().mapToInt(i -> i).toArray());
			Gui.find(d, PM_ToolTip.PM_Button.class).doClick(); // →
			return null;
		});
		Gui.click(Gui.edt(() -> Gui.button(d, "Übernehmen")));
		// The check dialog with its counts, left open for the caller to read and answer.
		return Gui.dialog("Bilder gefunden");
	}

	/**
	 * Selects the node's row and sends press, release and click events 2 pixels inside its bounds;
	 * clicks 2 makes a double click, and only a BUTTON3 press is flagged as a popup trigger.
	 */
	static void mouse(JTree tree, DefaultMutableTreeNode node, int button, int clicks) throws Exception {
		Gui.edt(() -> {
			Rectangle r = tree.getPathBounds(new javax.swing.tree.TreePath(node.getPath()));
			tree.setSelectionRow(tree.getRowForLocation(r.x + 2, r.y + 2));
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, clicks,
						button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, button));
			return null;
		});
	}

	@Test
	@Order(1)
	void importCopiesNewPicturesIntoDateFoldersSearchableAndAsOneHistoryEntry() throws Exception {
		// Of the 4 files in a/ and b/, 3 are new and 1 is the library picture; the two oranges are
		// one picture, so 2 get imported.
		String check = Gui.text(choose());
		assertTrue(check.contains("Es wurden 3 neue Bilder gefunden.") && check.contains("1 Bild früher bereits importiert wurde.")
				&& check.contains("2 Bilder werden jetzt importiert."), check);
		Gui.answer("Bilder gefunden", "Importieren");
		// 2 library pictures plus 2 imported make 4; the import index holds just this run's 2.
		Gui.until("imported", () -> Lib.status().equals(" Bilder: 4 ") && importIndex().size() == 2);
		for (File f : new File[] { orange, magenta }) {
			// charAt(5) is the month digit of the name: 20200301_101010.jpg gives 2020/2020_03.
			String name = f.getName(), month = "2020/2020_0" + name.charAt(5);
			// Each imported picture has its file, a thumbnail ending in _th and a reduced copy.
			for (String p : new String[] { name, "pm.metadaten/pm.thumbnails/" + name + "_th", "pm.metadaten/pm.reduced/" + name })
				assertTrue(new File(lib, month + "/" + p).isFile(), month + "/" + p);
			PM_Picture pic = importIndex().stream().filter(x -> x.getName().equals(name)).findFirst().get();
			// The md5 stored for the picture equals the source file's md5.
			assertEquals(PM_Utils.getMD5(f), pic.meta.getMd5());
		}
		// The search hits must be exactly the imported pictures, compared as sorted strings.
		List<PM_Picture> hits = Gui.edt(() -> new PM_SearchLucene().getPictureList("q:3", SearchSortType.TIME));
		assertEquals(importIndex().stream().map(Object::toString).sorted().collect(Collectors.toList()),
				hits.stream().map(Object::toString).sorted().collect(Collectors.toList()));
		// One history entry for the whole run, holding both pictures, while the folder tree's root
		// counts 4.
		assertEquals(1, history().size());
		assertEquals(2, Gui.edt(() -> PM_WindowImport.gui.getPictureList(history().get(0)).size()));
		assertTrue(Gui.edt(() -> PM_TreeModelTLPD.getInstance().getRoot().toString()).contains("insgesamt 4 Bilder"));
	}

	@Test
	@Order(2)
	void cancelImportsNothingAndImportingAgainAddsNothing() throws Exception {
		Gui.click(Gui.edt(() -> Gui.button(win(), "Import")));
		// Abbrechen closes the chooser, and the sleep gives any further dialog time to appear
		// before the check that none is showing.
		Gui.answer("Übernehmen", "Abbrechen");
		Thread.sleep(1500);
		assertFalse(Gui.edt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					return true;
			return false;
		}), "a dialog after cancel");
		// Now every found picture counts as imported before, and nothing is imported.
		String check = Gui.text(choose());
		assertTrue(check.contains("3 Bilder früher bereits importiert wurden.") && check.contains("Daher werden keine Bilder importiert."), check);
		Gui.answer("Bilder gefunden", "OK");
		// Neither the picture count nor the history changed.
		assertEquals(" Bilder: 4 ", Lib.status());
		assertEquals(1, history().size());
	}

	@Test
	@Order(3)
	void historyShowsPlaysAndRemovesItsEntry() throws Exception {
		JTree tree = win().getTreeWindowNew();
		// The first PM_Button of the import index toolbar empties the index, as the wait shows.
		Gui.click(Gui.edt(() -> Gui.find(PM_WindowImport.getImportIndex().getIndexView().getToolbar(), PM_ToolTip.PM_Button.class)));
		Gui.until("import index cleared", () -> importIndex().isEmpty());
		// A single click selects the entry, and ENTER loads its 2 pictures into the import index.
		mouse(tree, history().get(0), MouseEvent.BUTTON1, 1);
		Gui.key(tree, "ENTER");
		Gui.until("ENTER shows the entry", () -> importIndex().size() == 2);
		// A double click on the entry opens a slideshow.
		mouse(tree, history().get(0), MouseEvent.BUTTON1, 2);
		PM_WindowSlideshow show = Gui.edt(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof PM_WindowSlideshow && f.isShowing())
					return (PM_WindowSlideshow) f;
			return null;
		});
		assertTrue(show != null, "slideshow");
		Gui.edt(() -> {
			show.dispose();
			return null;
		});
		// A right click opens the entry's popup; Löschen and Ja remove the entry from the history.
		mouse(tree, history().get(0), MouseEvent.BUTTON3, 1);
		Lib.popup("Löschen");
		Gui.answer("Eintrag entfernen?", "Ja");
		Gui.until("entry removed", () -> history().isEmpty());
	}

	@Test
	@Order(4)
	void picturesDeletedBeforeAreRefusedUnlessTheyAreWanted() throws Exception {
		// magenta's thumbnail, still in the import window after the ENTER of the third test.
		PM_PictureView view = Gui.edt(() -> Gui.all(win(), PM_PictureView.class).stream()
				.filter(v -> v.getPicture().getName().equals(magenta.getName())).findFirst().get());
		// After key 6 on this thumbnail, the delete window's button deletes magenta, as the file
		// check below shows.
		Gui.key(view, "6");
		Lib.menu("Löschen", "windowDelete");
		Gui.click(Gui.edt(() -> Gui.button(Lib.window("windowDelete"), "Bilder Löschen")));
		Gui.answer("gelöscht werden?", "Ja");
		Gui.answer("wurden UNWIDERRUFLICH gelöscht", "OK");
		// The Session: button saves; only after Ja is the file gone and the count down to 3.
		Gui.click(Gui.edt(() -> Gui.button(Lib.main(), "Session:")));
		Gui.answer("Änderungen sichern?", "Ja");
		Gui.until("saved", () -> Lib.status().equals(" Bilder: 3 ") && !new File(lib, "2020/2020_04/" + magenta.getName()).exists());
		Lib.menu("Import", "windowImport");
		// magenta, imported and then deleted, is refused; the double space in the text is matched
		// as the program shows it.
		String check = Gui.text(choose());
		assertTrue(check.contains("1 Bild  früher bereits importiert und wieder gelöscht wurde.")
				&& check.contains("Daher werden keine Bilder importiert."), check);
		Gui.answer("Bilder gefunden", "OK");
		// This button lets deleted pictures be imported again, which the next check reports before
		// importing one.
		Gui.click(Gui.edt(() -> Gui.button(win(), "gelöschte Bilder erneut importieren")));
		check = Gui.text(choose());
		assertTrue(check.contains("(gelöschte Bilder werden erneut importiert)") && check.contains("Jetzt wird ein Bild importiert."), check);
		Gui.answer("Bilder gefunden", "Importieren");
		Gui.until("imported again", () -> Lib.status().equals(" Bilder: 4 ") && new File(lib, "2020/2020_04/" + magenta.getName()).isFile());
	}

	@Test
	@Order(5)
	void aDateFolderHangsBelowItsYearAndAPngKeepsItsFormatInItsCopy() throws Exception {
		DefaultMutableTreeNode root = Gui.edt(() -> (DefaultMutableTreeNode) PM_TreeModelTLPD.getInstance().getRoot());
		// One top folder, whose two children are the date folders made by the first import.
		assertEquals(List.of(1, 2), Gui.edt(() -> List.of(root.getChildCount(), root.getChildAt(0).getChildCount())));
		File png = new File(src, "c/20200520_090000.png");
		png.getParentFile().mkdirs();
		// A black 120x90 PNG in c/, the only file new to the library this time.
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", png);
		choose();
		Gui.answer("Bilder gefunden", "Importieren");
		File reduced = new File(lib, "2020/2020_05/pm.metadaten/pm.reduced/" + png.getName());
		Gui.until("imported", reduced::isFile);
		// Bytes 1 to 3 of a PNG file spell PNG, so the reduced file kept the format.
		assertEquals("PNG", new String(Files.readAllBytes(reduced.toPath()), 1, 3));
		PM_PictureView view = Gui.edt(() -> Gui.all(win(), PM_PictureView.class).stream()
				.filter(v -> v.getPicture().getName().equals(png.getName())).findFirst().get());
		// ctrl SPACE opens the thumbnail's popup, whose entry Kopie des Originals copies the
		// picture.
		Gui.key(view, "ctrl SPACE");
		Lib.popup("Kopie des Originals");
		// The copy is expected next to the reduced file and must be a PNG as well.
		File copy = new File(reduced.getParentFile(), "20200520_090000_0$$copy$$.png");
		Gui.until("copied", copy::isFile);
		assertEquals("PNG", new String(Files.readAllBytes(copy.toPath()), 1, 3));
	}
}
