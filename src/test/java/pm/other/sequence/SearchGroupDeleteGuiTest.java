/*
 * Runs three ordered tests on one started program and its library folder: grouping writes index
 * texts, a category and a date into pictures; the search window then finds them by those values;
 * deletion removes the category-6 pictures everywhere, and their files once the session is saved.
 * The order matters: the search test relies on what grouping wrote ("Sommer Reise" and "Rom" on
 * pictures 0..2, "Winter" on 3..5), and the delete test on the left index the search test left
 * behind. The helpers do their Swing reads and writes through Gui.edt.
 */
package pm.other.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pm.other.sequence.AlbumGui.*;

import java.io.File;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pm.Gui;
import pm.TestLibrary;
import pm.other.lucene.PM_IndicesComboBox;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;

/**
 * Group, search and delete, in test mode (the search form has its album field), on a folder whose
 * previous run made the album "Urlaub/Strand" with pictures 0..2 (AlbumGui.main).
 */
@TestMethodOrder(OrderAnnotation.class)
class SearchGroupDeleteGuiTest {

	/**
	 * The library folder from setUp, which the delete test uses to check the picture files and the
	 * saved session zip.
	 */
	static File lib;

	@BeforeAll
	static void setUp() throws Exception {
		// "-t" puts the program in test mode, whose search form has the album field used as the
		// third index combo.
		lib = AlbumGui.runAndStart("-t");
	}

	@AfterAll
	static void end() {
		Gui.release();
	}

	static PM_Picture pic(int i) {
		// Looks the picture up in the whole library by its test file name, so it gives null once
		// that picture has been deleted.
		return PM_Pictures.getAllPictures().stream().filter(p -> p.getName().equals(TestLibrary.name(i))).findFirst().orElse(null);
	}

	/**
	 * A TreeSet compares hit lists without regard to their order.
	 */
	static Set<String> set(List<String> l) {
		return new TreeSet<>(l);
	}

	/** text typed into the index field, ENTER */
	static void type(PM_IndicesComboBox f, String text) throws Exception {
		Gui.edt(() -> {
			f.getTextField().setText(text);
			// Fires the field's action listeners as ENTER would, so the combo takes the typed
			// text.
			f.getTextField().postActionEvent();
			return null;
		});
	}

	/** the date combos of the window, without the index fields */
	static List<JComboBox<?>> dates() throws Exception {
		// PM_IndicesComboBox is also a JComboBox, so it is filtered out, leaving the date combos
		// in window order: in the group window year, month, day, hour, minute and second, as the
		// date check after grouping shows.
		return Gui.edt(() -> Gui.all(window(), JComboBox.class).stream().filter(c -> !(c instanceof PM_IndicesComboBox))
				.<JComboBox<?>>map(c -> c).toList());
	}

	/** the item chosen from the combo's popup */
	static void choose(JComboBox<?> c, String item) throws Exception {
		Gui.edt(() -> {
			// The popup is opened and closed around the selection so the choice is made as if from
			// the popup.
			c.setPopupVisible(true);
			c.setSelectedItem(item);
			c.setPopupVisible(false);
			return null;
		});
	}

	/** the hits of the search window's index, once the count shows n */
	static Set<String> hits(int n) throws Exception {
		// The size is waited for first because the search runs after the event, and reading the
		// list earlier could give an old result; hits(0) is used just to wait for an empty result.
		Gui.until(n + " hits", () -> window().getIndex().indexData.getPictureList().size() == n);
		return set(names(Gui.edt(() -> window().getIndex().indexData.getPictureList())));
	}

	@Test
	@Order(1)
	void groupWritesTextsCategoryAndDateIntoThePictures() throws Exception {
		press(show("Album", PM_TreeWindowAlbum.class), "Strand", "ENTER");
		Gui.until("album shown", () -> names(left()).equals(pics(0, 1, 2)));
		show("Gruppieren", JRadioButton.class);
		// The arrow icon in the left window hands the left pictures to the group window; the wait
		// also needs the first index field to be enabled.
		Gui.click(Gui.edt(() -> icon(main().getWindowLeft(), "1rightarrow.png")));
		List<PM_IndicesComboBox> f = Gui.edt(() -> Gui.all(window(), PM_IndicesComboBox.class));
		Gui.until("group", () -> window().getIndex().indexData.getPictureList().size() == 3 && f.get(0).isEnabled());
		type(f.get(0), "Sommer Reise");
		type(f.get(1), "Rom");
		// The second radio button; after grouping, the category read back from the pictures is 2.
		Gui.click(Gui.edt(() -> Gui.all(window(), JRadioButton.class).get(1)));
		List<JComboBox<?>> d = dates();
		String[] date = { "2019", "05", "06", "10", "11", "12" };
		for (int i = 0; i < 6; i++)
			choose(d.get(i), date[i]);
		Gui.click(Gui.edt(() -> Gui.button(window(), "Gruppieren")));
		// Picture 2 is the last of the three, so its category marks the group as done.
		Gui.until("grouped", () -> pic(2).meta.getCategoryInt() == 2);
		for (int i = 0; i < 3; i++) {
			// Compared as a set, so the word order in index 1 does not matter.
			assertEquals(Set.of("Sommer", "Reise"), set(List.of(pic(i).meta.getIndex1().split(" "))));
			assertEquals("Rom", pic(i).meta.getIndex2());
			assertEquals(LocalDateTime.of(2019, 5, 6, 10, 11, 12), pic(i).meta.getDateCurrent());
		}
		// a later group with only index 1 typed keeps the categories it shows (none)
		PM_TreeWindowTLPD t = show("TLPD Bilderverzeichnis", PM_TreeWindowTLPD.class);
		Gui.until("folder node", () -> node(t, "2020") != null);
		press(t, "2020", "shift ENTER");
		Gui.until("pictures in no album", () -> names(left()).equals(pics(3, 4, 5)));
		show("Gruppieren", JRadioButton.class);
		Gui.click(Gui.edt(() -> icon(main().getWindowLeft(), "1rightarrow.png")));
		Gui.until("group", () -> window().getIndex().indexData.getPictureList().size() == 3);
		// Only index 1 is typed and no radio button is clicked, so picture 5 keeps category 0.
		type(f.get(0), "Winter");
		Gui.click(Gui.edt(() -> Gui.button(window(), "Gruppieren")));
		Gui.until("grouped", () -> "Winter".equals(pic(5).meta.getIndex1()));
		assertEquals(0, pic(5).meta.getCategoryInt());
	}

	@Test
	@Order(2)
	void searchFieldsNarrowTheHitsAndTheArrowsFillTheLeftIndex() throws Exception {
		show("Suchen", PM_IndicesComboBox.class);
		List<PM_IndicesComboBox> f = Gui.edt(() -> Gui.all(window(), PM_IndicesComboBox.class));
		List<JCheckBox> cat = Gui.edt(() -> Gui.all(window(), JCheckBox.class));
		List<JComboBox<?>> d = dates();
		type(f.get(0), "Sommer");
		// "Sommer" finds pictures 0..2; typing "Winter" into the same field replaces it and finds
		// 3..5.
		assertEquals(set(pics(0, 1, 2)), hits(3));
		type(f.get(0), "Winter");
		assertEquals(set(pics(3, 4, 5)), hits(3));
		choose(d.get(0), "2020");
		choose(d.get(1), "01");
		choose(d.get(2), "05");
		// With the first three date combos at 2020-01-05, pictures 4 and 5 remain; the next three
		// set to the same day leave only 4.
		assertEquals(set(pics(4, 5)), hits(2));
		choose(d.get(3), "2020");
		choose(d.get(4), "01");
		choose(d.get(5), "05");
		assertEquals(set(pics(4)), hits(1));
		Gui.click(Gui.edt(() -> tip(window(), "Gesamte Auswahl zurücksetzen")));
		type(f.get(1), "Rom");
		assertEquals(set(pics(0, 1, 2)), hits(3));
		// The first category box empties the hits; adding the second brings back 0..2, the
		// pictures grouping gave category 2.
		Gui.click(cat.get(0));
		hits(0);
		Gui.click(cat.get(1));
		assertEquals(set(pics(0, 1, 2)), hits(3));
		Gui.click(Gui.edt(() -> tip(window(), "Gesamte Auswahl zurücksetzen")));
		type(f.get(2), "Strand;");
		assertEquals(set(pics(0, 1, 2)), hits(3));
		// Album "Strand;" and "Winter" together match no picture; clearing the album field gives
		// back the three winter pictures.
		type(f.get(0), "Winter");
		hits(0);
		type(f.get(2), "");
		hits(3);
		Gui.click(Gui.edt(() -> tip(window(), "Gefundene Bilder links darstellen")));
		Gui.until("hits on the left", () -> set(names(left())).equals(set(pics(3, 4, 5))));
		type(f.get(0), "");
		type(f.get(1), "Rom");
		hits(3);
		Gui.click(Gui.edt(() -> tip(window(), "Gefundene Bilder links an")));
		// "links an" appends: the left index now holds 3..5 first and the three "Rom" hits after
		// them, six in all.
		Gui.until("hits appended", () -> left().size() == 6 && set(names(left().subList(3, 6))).equals(set(pics(0, 1, 2))));
	}

	@Test
	@Order(3)
	void deleteRemovesCategory6PicturesFromLibraryAlbumsSearchAndTreesAndTheFilesWithTheSave() throws Exception {
		// Key "6" gives pictures 1 and 4 category 6; "T" puts picture 1 into the temporary
		// sequence, shown as T(1).
		Gui.key(thumb(TestLibrary.name(1)), "6");
		Gui.key(thumb(TestLibrary.name(1)), "T");
		Gui.key(thumb(TestLibrary.name(4)), "6");
		Gui.until("temporary sequence", () -> Gui.button(main(), "T(1)") != null || Gui.button(main(), "*T(1)") != null);
		show("Löschen", JButton.class);
		assertEquals(set(pics(1, 4)), hits(2));
		Gui.click(Gui.edt(() -> Gui.button(window(), "Bilder Löschen")));
		// Two dialogs follow the delete: the confirmation, then the notice.
		Gui.answer("UNWIDERRUFLICH", "Ja");
		Gui.answer("wurden UNWIDERRUFLICH", "OK");
		Gui.until("status count", () -> Gui.button(main(), "Bilder: 4") != null);
		assertEquals(set(pics(0, 2, 3, 5)), set(names(PM_Pictures.getAllPictures())));
		assertEquals(set(pics(0, 2, 3, 5)), set(names(left())));
		// After the delete the temporary sequence is down to T(0).
		assertTrue(Gui.edt(() -> Gui.button(main(), "T(0)") != null || Gui.button(main(), "*T(0)") != null));
		PM_TreeWindowTLPD t = show("TLPD Bilderverzeichnis", PM_TreeWindowTLPD.class);
		PM_TreeWindowAlbum a = Gui.edt(() -> Gui.find(window(), PM_TreeWindowAlbum.class));
		Gui.until("album size", () -> node(a, "Strand (2 Bilder)") != null);
		assertEquals(pics(0, 2), names(((PM_SequenceAlbum) node(a, "Strand").getUserObject()).getPictureList()));
		// "2: 2/4" is two of the folder's four remaining pictures in an album.
		Gui.until("folder tree", () -> node(t, "Bilder-Verzeichnis (insgesamt 4 Bilder)") != null && node(t, "2020: 2/4") != null);
		show("Suchen", PM_IndicesComboBox.class);
		Gui.click(Gui.edt(() -> tip(window(), "Gesamte Auswahl zurücksetzen")));
		type(Gui.edt(() -> Gui.all(window(), PM_IndicesComboBox.class)).get(1), "Rom");
		assertEquals(set(pics(0, 2)), hits(2));
		File dir = new File(lib, "2020");
		// The file is still there before saving; the files go only with the save.
		assertTrue(new File(dir, TestLibrary.name(1)).isFile());
		save();
		for (int i : new int[] { 1, 4 }) {
			assertFalse(new File(dir, TestLibrary.name(i)).exists());
			assertFalse(new File(dir, "pm.metadaten/pm.thumbnails/" + TestLibrary.name(i) + "_th").exists());
			assertFalse(new File(dir, "pm.metadaten/pm.reduced/" + TestLibrary.name(i)).exists());
		}
		try (ZipFile z = new ZipFile(new File(lib, "pm_metadaten_root/session.zip"))) {
			// The saved index of folder 2020 lists picture 0 but neither deleted picture.
			String index = new String(z.getInputStream(z.getEntry("index-files/2020/pm.metadaten/pm_index.xml")).readAllBytes());
			assertTrue(index.contains(TestLibrary.name(0)) && !index.contains(TestLibrary.name(1)) && !index.contains(TestLibrary.name(4)));
			// One line per deleted picture in the session's deleted list.
			assertEquals(2, new String(z.getInputStream(z.getEntry("pictures-deleted.txt")).readAllBytes()).trim().split("\n").length);
		}
	}
}
