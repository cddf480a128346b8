/*
 * Runs eight ordered tests on one program started on the library that AlbumGui.main built,
 * covering the folder tree, the album tree and the album description. The tests build on each
 * other: test 4 takes picture 0 out of "Strand", test 5 renames it "Meer", adds "Archiv" and the
 * album "Rest", and tests 6 to 8 select "Rest" and "Urlaub". The helpers read nodes' user objects
 * and rendered labels on the event thread, and the saved session zip on disk.
 */
package pm.other.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pm.other.sequence.AlbumGui.*;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pm.Gui;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Pictures;

/**
 * Folder tree, album tree and album description, on a folder whose previous run made the album
 * "Urlaub/Strand" (pictures 0..2) with a description and saved it (AlbumGui.main).
 */
@TestMethodOrder(OrderAnnotation.class)
class TreesGuiTest {

	static File lib;

	@BeforeAll
	static void setUp() throws Exception {
		// No options, so the program runs as the user would start it, unlike the search test.
		lib = AlbumGui.runAndStart();
	}

	@AfterAll
	static void end() {
		Gui.release();
	}

	static String rendered(JTree t, String prefix) throws Exception {
		// The renderer's label can differ from the node's text: the node found by "2020" shows
		// "2020: 3/6 Bilder". The cast assumes the renderer gives a JLabel.
		return Gui.edt(() -> {
			DefaultMutableTreeNode n = node(t, prefix);
			int row = t.getRowForPath(new TreePath(n.getPath()));
			return ((JLabel) t.getCellRenderer().getTreeCellRendererComponent(t, n, false, false, n.isLeaf(), row, false)).getText();
		});
	}

	static PM_SequenceAlbum album(JTree t, String prefix) throws Exception {
		return Gui.edt(() -> (PM_SequenceAlbum) node(t, prefix).getUserObject());
	}

	/** the title field of the description (on the event thread) */
	static String subject() {
		// Found through its label "Kurzbeschreibung" in the selected window.
		return field(window(), "Kurzbeschreibung").getText();
	}

	static String description() throws Exception {
		// Gives the first entry below sequences-description/ in the saved zip, or null when there
		// is none, which the description test checks after deleting. Checked exceptions are
		// wrapped because the stream lambda cannot throw them.
		try (ZipFile z = new ZipFile(new File(lib, "pm_metadaten_root/session.zip"))) {
			return z.stream().filter(e -> e.getName().startsWith("sequences-description/")).map(e -> {
				try {
					return new String(z.getInputStream(e).readAllBytes());
				} catch (Exception x) {
					throw new IllegalStateException(x);
				}
			}).findFirst().orElse(null);
		}
	}

	@Test
	@Order(1)
	void albumTreeAndDescriptionOfTheLastRunAreBack() throws Exception {
		PM_TreeWindowAlbum t = show("Album", PM_TreeWindowAlbum.class);
		// The node label carries the album's picture count, three after the pre-run.
		Gui.until("album with its size", () -> node(t, "Strand (3 Bilder)") != null);
		assertEquals("Urlaub", Gui.edt(() -> node(t, "Strand").getParent().toString()));
		press(t, "Strand", "ENTER");
		Gui.until("album in the left index", () -> names(left()).equals(pics(0, 1, 2)));
		assertTrue(Gui.edt(() -> Gui.text(main().getWindowLeft())).contains("Serie: Strand"));
		show("Serienbeschreibung", PM_TreeWindowAlbum.class);
		Gui.until("description", () -> subject().equals("Sonne")
				&& Gui.find(window(), JTextArea.class).getText().trim().equals("Ein Tag am Meer"));
	}

	@Test
	@Order(2)
	void folderTreeCountsAlbumPicturesAndShowsAllOrThoseInNoAlbum() throws Exception {
		PM_TreeWindowTLPD t = show("TLPD Bilderverzeichnis", PM_TreeWindowTLPD.class);
		Gui.until("folder node", () -> node(t, "2020") != null);
		// Three of the folder's six pictures are in an album.
		assertEquals("2020: 3/6 Bilder", rendered(t, "2020"));
		assertEquals("Bilder-Verzeichnis (insgesamt 6 Bilder)", rendered(t, "Bilder-Verzeichnis"));
		press(t, "2020", "ENTER");
		Gui.until("all pictures", () -> names(left()).equals(pics(0, 1, 2, 3, 4, 5)));
		// ENTER shows all the folder's pictures, shift ENTER only those in no album.
		press(t, "2020", "shift ENTER");
		Gui.until("pictures in no album", () -> names(left()).equals(pics(3, 4, 5)));
	}

	@Test
	@Order(3)
	void descriptionIsEditedUndoneDeletedAndKeptBySave() throws Exception {
		PM_TreeWindowAlbum t = show("Serienbeschreibung", PM_TreeWindowAlbum.class);
		select(t, "Strand");
		Gui.until("description", () -> subject().equals("Sonne"));
		Gui.click(Gui.edt(() -> Gui.button(window(), "Editieren")));
		Gui.edt(() -> {
			field(window(), "Kurzbeschreibung").setText("Wolken");
			return null;
		});
		// Undo gives back the title from before the edit.
		Gui.click(Gui.edt(() -> Gui.button(window(), "Undo")));
		Gui.until("undone", () -> subject().equals("Sonne"));
		// describe writes "Regen"/"Nass" back by selecting "Alben".
		describe("Strand", "Regen", "Nass");
		select(t, "Strand");
		Gui.until("written back", () -> subject().equals("Regen"));
		save();
		// The saved entry holds the title and the text on separate lines.
		assertEquals("Regen\nNass", description().trim());
		Gui.click(Gui.edt(() -> Gui.button(window(), "Löschen")));
		// Deleting the description clears the title; after the next save the zip has no
		// description entry.
		Gui.until("deleted", () -> !subject().equals("Regen"));
		save();
		assertNull(description());
	}

	@Test
	@Order(4)
	void albumEditedInTheLeftIndexIsDiscardedOrWrittenBackWhenAsked() throws Exception {
		PM_TreeWindowAlbum t = show("Album", PM_TreeWindowAlbum.class);
		// Shift ENTER opens the album for editing in the left index.
		press(t, "Strand", "shift ENTER");
		Gui.until("album to edit", () -> names(left()).equals(pics(0, 1, 2)));
		// DELETE and then F5 take picture 0 out of the left list.
		Gui.key(thumb(0), "DELETE");
		Gui.key(thumb(0), "F5");
		Gui.until("picture taken out", () -> names(left()).equals(pics(1, 2)));
		// Leaving the edited album asks; "Verwerfen" keeps the album's pictures 0, 1 and 2.
		select(t, "Urlaub");
		Gui.answer("\"Strand\" wurde geändert", "Verwerfen");
		assertEquals(pics(0, 1, 2), names(album(t, "Strand").getPictureList()));
		press(t, "Strand", "shift ENTER");
		Gui.until("album to edit", () -> names(left()).equals(pics(0, 1, 2)));
		Gui.key(thumb(0), "DELETE");
		Gui.key(thumb(0), "F5");
		Gui.until("picture taken out", () -> names(left()).equals(pics(1, 2)));
		// Changing the window by the menu asks as well; "Zurückschreiben" writes 1 and 2 back and
		// the label shows 2.
		menu("Suchen");
		Gui.answer("\"Strand\" wurde geändert", "Zurückschreiben");
		assertEquals(pics(1, 2), names(album(t, "Strand").getPictureList()));
		assertEquals("Strand (2 Bilder)", Gui.edt(() -> node(t, "Strand").toString()));
		// every album window takes the selected album's pictures as they are now
		show("Album", PM_TreeWindowAlbum.class);
		press(t, "Strand", "ENTER");
		Gui.until("the album as written back", () -> names(left()).equals(pics(1, 2)));
		Gui.click(Gui.edt(() -> Gui.button(main(), "Bilder:")));
		Gui.until("all pictures", () -> left().size() == 6);
		// The folder window holds an album tree too, found here by its type.
		PM_TreeWindowAlbum other = show("TLPD Bilderverzeichnis", PM_TreeWindowAlbum.class);
		press(other, "Strand", "ENTER");
		Gui.until("the album selected in the other window", () -> names(left()).equals(pics(1, 2)));
	}

	@Test
	@Order(5)
	void nodesAreRenamedCopiedMovedDraggedAndDeleted() throws Exception {
		PM_TreeWindowAlbum t = show("TLPD Bilderverzeichnis", PM_TreeWindowAlbum.class);
		PM_TreeWindowTLPD folders = Gui.edt(() -> Gui.find(window(), PM_TreeWindowTLPD.class));
		popup(t, "Strand", "Umbenennen");
		input("Neuer Name", "Meer");
		Gui.until("renamed", () -> node(t, "Meer (2 Bilder)") != null);
		newNode(t, "Alben", "Neuer Ordner", "Archiv");
		// copy: a second album on the same closed sequence
		press(t, "Meer", "ctrl C");
		press(t, "Archiv", "ctrl V");
		Gui.until("copy", () -> node(t, "Archiv").getChildCount() == 1);
		PM_SequenceAlbum meer = album(t, "Meer"), copy = Gui.edt(() -> (PM_SequenceAlbum) ((DefaultMutableTreeNode) node(t, "Archiv").getChildAt(0)).getUserObject());
		assertSame(meer.getClosedSequence(), copy.getClosedSequence());
		assertNotEquals(meer.getShortName(), copy.getShortName());
		assertTrue(meer.getDoubleSequ().contains(copy) && copy.getDoubleSequ() == meer.getDoubleSequ());
		assertEquals(pics(1, 2), names(copy.getPictureList()));
		// move: cut the copy, paste it onto Meer (it goes before Meer in Urlaub)
		String copyName = "Strand";
		press(t, copyName, "ctrl X");
		// Pasting onto an album puts the node into that album's parent folder.
		press(t, "Meer", "ctrl V");
		Gui.until("moved", () -> node(t, copyName).getParent() == node(t, "Urlaub") && node(t, "Archiv").getChildCount() == 0);
		// drag the copy back into Archiv
		drag(t, row(t, copyName), t, row(t, "Archiv"));
		Gui.until("dragged", () -> node(t, copyName).getParent() == node(t, "Archiv"));
		// a folder of the folder tree dropped on Urlaub: new album of its pictures in no album
		drag(folders, Gui.edt(() -> {
			java.awt.Rectangle r = folders.getPathBounds(new TreePath(node(folders, "2020").getPath()));
			return new Point(r.x + 10, r.y + r.height / 2);
		}), t, row(t, "Urlaub"));
		// The new album takes the folder's pictures in no album: 0, taken out in test 4, and 3..5.
		input("Name der neuen Serie", "Rest");
		Gui.until("new album", () -> node(t, "Rest") != null);
		assertEquals(pics(0, 3, 4, 5), names(album(t, "Rest").getPictureList()));
		// a thumbnail dropped on the selected album is collected for it
		press(t, "Rest", "ENTER");
		Gui.until("Rest shown", () -> left().size() == 4);
		select(t, "Meer");
		Gui.until("Meer selected", () -> PM_ModifyAlbum.getInstance().getSelectedNode() == node(t, "Meer"));
		// The first thumbnail of "Rest" is picture 0; dropped on "Meer" it is collected, and the
		// window shows 2 pictures plus 1.
		drag(thumb(0), new Point(20, 20), t, row(t, "Meer"));
		Gui.until("collected", () -> Gui.text(window()).contains("2+1"));
		select(t, "Urlaub");
		Gui.answer("\"Meer\" wurde geändert", "Zurückschreiben");
		Gui.until("appended", () -> names(meer.getPictureList()).equals(pics(1, 2, 0)));
		// delete: a shared album leaves the pictures to the other, the last one takes them along
		press(t, copyName, "DELETE");
		Gui.answer("Serien mit", "Ja");
		Gui.until("copy deleted", () -> node(t, "Archiv").getChildCount() == 0);
		assertEquals(pics(1, 2, 0), names(meer.getPictureList()));
		press(t, "Urlaub", "DELETE");
		// A folder with albums below only gets a notice, so "Urlaub" stays for the later tests.
		Gui.answer("Serien unterhalb", "OK");
		press(t, "Archiv", "DELETE");
		Gui.until("empty folder deleted", () -> node(t, "Archiv") == null);
		// Deleting the last album of the sequence frees its pictures: 1 and 2 are then in no
		// album.
		press(t, "Meer", "DELETE");
		Gui.answer("Serien mit", "Ja");
		Gui.until("album deleted", () -> node(t, "Meer") == null);
		List<String> inNoAlbum = names(PM_Pictures.getAllPictures().stream().filter(p -> !p.meta.hasAlbumSequence()).toList());
		assertTrue(inNoAlbum.containsAll(pics(1, 2)), inNoAlbum.toString());
	}

	@Test
	@Order(6)
	void picturesOfAFolderAreCollectedOnceEachForTheSelectedAlbum() throws Exception {
		PM_TreeWindowAlbum t = show("TLPD Bilderverzeichnis", PM_TreeWindowAlbum.class);
		PM_TreeWindowTLPD folders = Gui.edt(() -> Gui.find(window(), PM_TreeWindowTLPD.class));
		select(t, "Rest");
		Gui.until("Rest selected", () -> PM_ModifyAlbum.getInstance().getSelectedNode() == node(t, "Rest"));
		// "Rest" is the album to collect for; the popup of folder "2020" then has the submenu
		// starting with "In Sequenz".
		select(folders, "2020");
		Gui.until("2020 selected", () -> folders.getSelectionPath() != null && folders.getSelectionPath().getLastPathComponent() == node(folders, "2020"));
		Gui.key(folders, "ctrl SPACE");
		JMenuItem[] all = new JMenuItem[1];
		Gui.until("In Sequenz aufnehmen", () -> {
			for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath())
				if (e instanceof JPopupMenu)
					for (MenuElement m : e.getSubElements())
						if (m instanceof JMenu && ((JMenu) m).getText().startsWith("In Sequenz"))
							all[0] = ((JMenu) m).getItem(0);
			return all[0] != null;
		});
		assertEquals("Alle 6 Bilder", all[0].getText());
		// The menu path is cleared before the item is clicked directly, so the open popup cannot
		// take the click.
		Gui.edt(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
		Gui.click(all[0]);
		Gui.answer("Wollen Sie alle selektierten", "Ja");
		// Of the folder's six pictures, "Rest" already holds four, so only 1 and 2 are added,
		// giving "4+2".
		Gui.until("the two not in it collected", () -> Gui.text(window()).contains("4+2"));
		select(t, "Urlaub");
		Gui.answer("\"Rest\" wurde geändert", "Zurückschreiben");
		Gui.until("appended once each", () -> names(((PM_SequenceAlbum) node(t, "Rest").getUserObject()).getPictureList()).equals(pics(0, 3, 4, 5, 1, 2)));
	}

	@Test
	@Order(7)
	void nodesInsertedOnThemselvesStayAndTheRootTakesWhatIsInsertedOnIt() throws Exception {
		PM_TreeWindowAlbum t = show("Album", PM_TreeWindowAlbum.class);
		DefaultMutableTreeNode root = Gui.edt(() -> node(t, "Alben"));
		press(t, "Urlaub", "ctrl X");
		press(t, "Rest", "ctrl V");
		press(t, "Rest", "ctrl X");
		press(t, "Rest", "ctrl V");
		// Cutting "Urlaub" and pasting it onto its own child "Rest", or "Rest" onto itself,
		// changes nothing.
		Gui.until("both where they were", () -> node(t, "Rest").getParent() == node(t, "Urlaub") && node(t, "Urlaub").getParent() == root);
		press(t, "Rest", "ctrl C");
		press(t, "Alben", "ctrl V");
		// A paste on the root appends the copy as the root's last child.
		Gui.until("copy at the end of the root", () -> root.getChildCount() == 2 && root.getLastChild().toString().startsWith("Rest"));
		press(t, "Urlaub", "ctrl X");
		press(t, "Alben", "ctrl V");
		Gui.until("moved to the end of the root", () -> root.getChildCount() == 2 && root.getLastChild() == node(t, "Urlaub"));
	}

	@Test
	@Order(8)
	void anAlbumWhoseDescriptionCannotBeReadLeavesNothingToEdit() throws Exception {
		PM_TreeWindowAlbum a = show("Album", PM_TreeWindowAlbum.class);
		newNode(a, "Urlaub", "Neue Serie", "Voll");
		newNode(a, "Urlaub", "Neue Serie", "Leer");
		// an empty description file (e.g. cut short) cannot be read
		Files.write(new File(PM_MetadataRootRuntime.getInstance().getRuntimeDir(), "sequences-description/"
				+ album(a, "Leer").getClosedSequence().getShortName()).toPath(), new byte[0]);
		PM_TreeWindowAlbum t = show("Serienbeschreibung", PM_TreeWindowAlbum.class);
		select(t, "Voll");
		Gui.until("Voll", () -> Gui.text(window()).contains("Serie: Voll") && Gui.button(window(), "Editieren").isEnabled());
		select(t, "Leer");
		// The header is left with an empty album name, and both the edit button and the title
		// field are disabled.
		Gui.until("cleared", () -> Gui.text(window()).contains("Serie: \n"));
		assertTrue(Gui.edt(() -> !Gui.button(window(), "Editieren").isEnabled() && !field(window(), "Kurzbeschreibung").isEnabled()));
	}
}
