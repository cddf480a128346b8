/*
 * Drives the left index and the right window's index on a library of 6 pictures whose album Strand
 * holds the first three, as AlbumGui.runAndStart leaves it. Helpers read both indexes as name
 * lists, click toolbar buttons by icon file, switch the right window through the menu and take
 * pictures out with DELETE and F5. The tests run in order on one program: marks, the temporary T
 * sequence and the index contents carry over, so each test first puts the indexes into the state
 * it needs.
 */
package pm.other.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pm.Gui;
import pm.TestLibrary;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureView;
import pm.other.sequence.AlbumGui;
import pm.other.sequence.PM_SequenceTemp;
import pm.other.sequence.PM_TreeWindowAlbum;
import pm.utilities.PM_UtilsGrafik;
import pm.window.windows_main.PM_WindowSlideshow;

/**
 * The left index and the right one (group and search windows) on 6 pictures, the album "Strand"
 * holding the first three (made and saved by AlbumGui's run before).
 */
@TestMethodOrder(OrderAnnotation.class)
class IndexGuiTest {

	/**
	 * The library folder, used to overwrite a thumbnail file.
	 */
	static File lib;

	@BeforeAll
	static void setUp() throws Exception {
		lib = AlbumGui.runAndStart();
	}

	@AfterAll
	static void end() {
		Gui.release();
	}

	static JComponent leftWindow() {
		return AlbumGui.main().getWindowLeft();
	}

	/**
	 * Names of the pictures the selected right window's index displays, in display order.
	 */
	static List<String> right() {
		return AlbumGui.names(AlbumGui.main().getIndexWindowRight().getIndexController().getPictureListDisplayed());
	}

	static List<String> left() {
		return AlbumGui.names(AlbumGui.left());
	}

	/** the toolbar of the selected right window's index */
	static JComponent rightToolbar() throws Exception {
		return Gui.edt(() -> AlbumGui.main().getIndexWindowRight().getIndexView().getToolbar());
	}

	/**
	 * Clicks the button found below root by its icon file name.
	 */
	static void click(JComponent root, String icon) throws Exception {
		Gui.click(Gui.edt(() -> AlbumGui.icon(root, icon)));
	}

	/**
	 * Selects the right window through the menu and waits until its tab is the selected one.
	 */
	static void show(String menu, String window) throws Exception {
		AlbumGui.menu(menu);
		Gui.until(window, () -> window.equals(AlbumGui.main().getSelectedTabName()));
	}

	/** the status panel's picture count: all pictures into the left index */
	static void allPictures() throws Exception {
		Gui.click(Gui.edt(() -> Gui.button(AlbumGui.main(), "Bilder:")));
	}

	/** DELETE on the thumbnails, then F5 takes them out of their index */
	static void remove(PM_PictureView... views) {
		for (PM_PictureView v : views)
			Gui.key(v, "DELETE");
		// One F5 after all the DELETE keys takes the whole batch out.
		Gui.key(views[0], "F5");
	}

	/**
	 * The thumbnail of picture i in the selected right window.
	 */
	static PM_PictureView rightThumb(int i) throws Exception {
		return Gui.edt(() -> Gui.all(AlbumGui.window(), PM_PictureView.class).stream()
				.filter(v -> v.getPicture().getName().equals(TestLibrary.name(i))).findFirst().get());
	}

	@Test
	@Order(1)
	void leftIndexFromTheStatusPanelToTheRightWindowSortedAndReread() throws Exception {
		// The cancel icon empties the left index.
		click(leftWindow(), "button_cancel.png");
		Gui.until("left cleared", () -> AlbumGui.left().isEmpty());
		allPictures();
		// All pictures come sorted by time, which for these names means 0 to 5.
		Gui.until("all by time", () -> left().equals(AlbumGui.pics(0, 1, 2, 3, 4, 5)));
		show("Gruppieren", "windowGroup");
		// → copies the left index into the right one.
		click(leftWindow(), "1rightarrow.png");
		Gui.until("→ all", () -> right().equals(AlbumGui.pics(0, 1, 2, 3, 4, 5)));
		PM_PictureView v = AlbumGui.thumb(TestLibrary.name(0));
		// Reads the screen, not the model, 7 pixels in from the thumbnail's lower right corner, so
		// the green mark must really have been painted.
		Robot r = new Robot();
		Gui.until("the left thumbnail marked green at once on the screen", () -> {
			Point o = v.getLocationOnScreen();
			return r.getPixelColor(o.x + v.getWidth() - 7, o.y + v.getHeight() - 7).equals(Color.GREEN);
		});
		// With 0 and 1 out, → replaces the right content with 2 to 5.
		remove(AlbumGui.thumb(TestLibrary.name(0)), AlbumGui.thumb(TestLibrary.name(1)));
		Gui.until("two out", () -> left().equals(AlbumGui.pics(2, 3, 4, 5)));
		click(leftWindow(), "1rightarrow.png");
		Gui.until("→ overwrites", () -> right().equals(AlbumGui.pics(2, 3, 4, 5)));
		allPictures();
		Gui.until("all again", () -> left().size() == 6);
		// ⇒ adds only the pictures missing on the right, at the end: 0 and 1 after 2 to 5.
		click(leftWindow(), "2rightarrow.png");
		Gui.until("⇒ appends the new ones", () -> right().equals(AlbumGui.pics(2, 3, 4, 5, 0, 1)));
		// ← replaces the left index with the right one, in its order.
		click(rightToolbar(), "1leftarrow.png");
		Gui.until("← the right order", () -> left().equals(AlbumGui.pics(2, 3, 4, 5, 0, 1)));
		// ctrl S on any thumbnail sorts the left index by time.
		Gui.key(AlbumGui.thumb(TestLibrary.name(3)), "ctrl S");
		Gui.until("ctrl S sorts by time", () -> left().equals(AlbumGui.pics(0, 1, 2, 3, 4, 5)));

		// The first picture's thumbnail file is overwritten with a black 120x90 JPEG; after the
		// rebuild icon, the reread thumbnail must be dark at its centre (60,45), and an exception
		// while the file is read counts as not yet.
		PM_Picture p = AlbumGui.left().get(0);
		BufferedImage black = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(black, "jpg", new File(lib, p.getRelPathThumb().toString()));
		click(leftWindow(), "rebuild.png");
		Gui.until("reread thumbnail", () -> {
			try {
				return new Color(PM_UtilsGrafik.getBufferedImage(p.getImageThumbnail(), null, null, 1.0).getRGB(60, 45)).getRed() < 40;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	@Order(2)
	void albumEditsInTheLeftIndexAreUndone() throws Exception {
		PM_TreeWindowAlbum t = AlbumGui.show("Album", PM_TreeWindowAlbum.class);
		// shift ENTER on Strand opens the album for editing in the left index, while ENTER further
		// down only shows it.
		AlbumGui.press(t, "Strand", "shift ENTER");
		Gui.until("album for editing", () -> left().equals(AlbumGui.pics(0, 1, 2)) && Gui.text(leftWindow()).contains("Serie: Strand"));
		AbstractButton undo = Gui.edt(() -> AlbumGui.icon(leftWindow(), "undo.png"));
		// Undo starts disabled and becomes enabled with the first edit.
		assertFalse(undo.isEnabled());
		remove(AlbumGui.thumb(TestLibrary.name(1)));
		Gui.until("edited, undo enabled", () -> left().equals(AlbumGui.pics(0, 2)) && undo.isEnabled());
		// While the album is being edited, taking all pictures is refused with a message, and the
		// left index keeps 0 and 2.
		allPictures();
		Gui.answer("im Änderungsmodus", "OK");
		assertEquals(AlbumGui.pics(0, 2), left());
		// Undo brings back 0, 1 and 2 and disables itself.
		Gui.click(undo);
		Gui.until("undone", () -> left().equals(AlbumGui.pics(0, 1, 2)) && !undo.isEnabled());
		AlbumGui.press(t, "Strand", "ENTER");
		Gui.until("album shown, not edited", () -> Gui.text(leftWindow()).contains("Serie: Strand") && !undo.isEnabled());

		// Diashow in the album's popup opens a slideshow, and ESCAPE closes it.
		AlbumGui.popup(t, "Strand", "Diashow");
		Frame show = Gui.edt(() -> List.of(Frame.getFrames()).stream().filter(f -> f instanceof PM_WindowSlideshow && f.isShowing())
				.findFirst().orElse(null));
		assertTrue(show != null, "slideshow of the album");
		Gui.key(((PM_WindowSlideshow) show).getRootPane(), "ESCAPE");
		Gui.until("slideshow closed", () -> !show.isShowing());
	}

	@Test
	@Order(3)
	void rightIndexToTheLeftClearedAndRereadIntoItsTemporarySequence() throws Exception {
		show("Suchen", "windowSuchen");
		allPictures();
		Gui.until("all", () -> left().size() == 6);
		// T puts pictures 0 and 1 into the temporary T sequence; the status panel button *T(2)
		// shows the count and opens the sequence in the search window.
		Gui.key(AlbumGui.thumb(TestLibrary.name(0)), "T");
		Gui.key(AlbumGui.thumb(TestLibrary.name(1)), "T");
		// Picture 3 gets key 2, and it alone is the search result further down.
		Gui.key(AlbumGui.thumb(TestLibrary.name(3)), "2");
		Gui.until("T(2)", () -> Gui.button(AlbumGui.main(), "*T(2)") != null);
		Gui.click(Gui.edt(() -> Gui.button(AlbumGui.main(), "*T(2)")));
		Gui.until("temporary T in the search window", () -> right().equals(AlbumGui.pics(0, 1))
				&& Gui.text(AlbumGui.window()).contains("Temporäre T Serie"));
		// ← replaces the left index with T's two pictures.
		click(rightToolbar(), "1leftarrow.png");
		Gui.until("← replaces", () -> left().equals(AlbumGui.pics(0, 1)));
		click(leftWindow(), "button_cancel.png");
		Gui.until("left cleared", () -> AlbumGui.left().isEmpty());
		// ⇐ pressed twice appends them only once, since pictures already in the left index are not
		// added again.
		click(rightToolbar(), "2leftarrow.png");
		click(rightToolbar(), "2leftarrow.png");
		Gui.until("⇐ appends once", () -> left().equals(AlbumGui.pics(0, 1)));

		// Taking picture 1 out of the right index and rebuilding writes T back with one picture,
		// which *T(1) shows.
		remove(rightThumb(1));
		Gui.until("out of the right index", () -> right().equals(AlbumGui.pics(0)));
		click(rightToolbar(), "rebuild.png");
		Gui.until("reread writes T back", () -> PM_SequenceTemp.getInstance().getSize(2) == 1 && Gui.button(AlbumGui.main(), "*T(1)") != null);
		// The second check box starts a search whose only hit is picture 3.
		Gui.click(Gui.edt(() -> Gui.all(AlbumGui.window(), JCheckBox.class).get(1)));
		Gui.until("search result", () -> right().equals(AlbumGui.pics(3)));
		// Rebuilding a search result leaves T as it is.
		click(rightToolbar(), "rebuild.png");
		assertEquals(AlbumGui.pics(0), AlbumGui.names(Gui.edt(() -> PM_SequenceTemp.getInstance().getPictureList(2))), "a search result is no T");

		Gui.click(Gui.edt(() -> Gui.button(AlbumGui.main(), "*T(1)")));
		Gui.until("T again", () -> right().equals(AlbumGui.pics(0)));
		// Cancel on T asks whether to delete the temporary sequence; Ja empties both the index and
		// the sequence.
		click(rightToolbar(), "button_cancel.png");
		Gui.answer("Temporäre Serie löschen?", "Ja");
		Gui.until("T deleted", () -> right().isEmpty() && PM_SequenceTemp.getInstance().getSize(2) == 0);
	}

	@Test
	@Order(4)
	void aTemporaryMarkShowsAtOnceInTheOtherIndex() throws Exception {
		show("Gruppieren", "windowGroup");
		// → fills the right index with the left one's content.
		click(leftWindow(), "1rightarrow.png");
		Gui.until("→ all", () -> right().equals(left()) && !right().isEmpty());
		PM_PictureView v = rightThumb(0);
		Robot r = new Robot();
		// The screen rectangle of picture 0's right thumbnail, captured before and after the mark.
		Rectangle onScreen = Gui.edt(() -> new Rectangle(v.getLocationOnScreen(), v.getSize()));
		Thread.sleep(1000); // painted
		int[] before = Gui.edt(() -> pixels(r.createScreenCapture(onScreen)));
		// U on picture 0's left thumbnail must change the right thumbnail's pixels on the screen.
		Gui.key(AlbumGui.thumb(TestLibrary.name(0)), "U");
		Gui.until("U on the right thumbnail on the screen", () -> !Arrays.equals(before, pixels(r.createScreenCapture(onScreen))));
	}

	@Test
	@Order(5)
	void theQualityFilterOfTheLeftIndexKeepsAllItsPictures() throws Exception {
		allPictures();
		Gui.until("all", () -> left().size() == 6);
		// All 6 pictures, kept for the drops below.
		List<PM_Picture> all = AlbumGui.left();
		// Key 1 gives pictures 0 and 1 the category the filter keeps.
		Gui.key(AlbumGui.thumb(TestLibrary.name(0)), "1");
		Gui.key(AlbumGui.thumb(TestLibrary.name(1)), "1");
		remove(AlbumGui.thumb(TestLibrary.name(4)), AlbumGui.thumb(TestLibrary.name(5)));
		Gui.until("two out", () -> left().equals(AlbumGui.pics(0, 1, 2, 3)));
		PM_Index index = AlbumGui.main().getWindowLeft().getIndex();
		// two thumbnails dropped at the end, one of them there already
		Gui.edt(() -> {
			// Inserted at position 4: picture 2 is already in the index and is skipped, while
			// picture 5 comes back.
			index.indexData.insertPictureList(List.of(all.get(2), all.get(5)), 4);
			return null;
		});
		// the filter (its check boxes are not shown): category 1; a picture removed and two
		// dropped while it is on; lifted
		PM_IndexViewQuality quality = index.getIndexView().indexViewQuality;
		Gui.edt(() -> {
			// With category 1 on, only 0 and 1 stay visible.
			quality.qualityChanged(1);
			return null;
		});
		assertEquals(AlbumGui.pics(0, 1), left());
		remove(AlbumGui.thumb(TestLibrary.name(0)));
		Gui.until("removed while filtered", () -> left().equals(AlbumGui.pics(1)));
		Gui.edt(() -> {
			// Dropped while the filter is on, 4 is shown although it is not in category 1, and 1
			// is not added a second time.
			index.indexData.insertPictureList(List.of(all.get(1), all.get(4)), 1);
			return null;
		});
		assertEquals(AlbumGui.pics(1, 4), left());
		// With the filter off, 0, taken out while filtered, stays out, and 5 from the first drop
		// and 4 from the second are in, giving 1 to 5; the list is sorted because the order is not
		// checked.
		Gui.edt(() -> {
			quality.qualityChanged(0);
			return null;
		});
		assertEquals(AlbumGui.pics(1, 2, 3, 4, 5), left().stream().sorted().toList());
	}

	/**
	 * All pixels row by row, for comparing two captures of the same size.
	 */
	static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}
}
