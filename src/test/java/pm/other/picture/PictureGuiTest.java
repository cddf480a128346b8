/*
 * Drives the album's GUI with keys and mouse events on four pictures of one colour each. It checks
 * thumbnail keys, the picture, info and cut windows, the slideshow and the histogram window. setUp
 * first runs main in a separate JVM, which changes picture 0, saves and quits, so the first test
 * sees what survives a restart. The tests then run in order in one session and build on each
 * other, for example test 3 rotates picture 2 and test 6 expects that rotation. Helpers find
 * thumbnails and pictures by TestLibrary's names, wait for frames to show and compare painted
 * pixels with the hues TestLibrary gave.
 */
package pm.other.picture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pm.Gui;
import pm.TestLibrary;
import pm.other.sequence.AlbumGui;
import pm.other.sequence.PM_SequenceTemp;
import pm.window.windows_main.PM_CutPicture;
import pm.window.windows_main.PM_Histogram;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowPicture;
import pm.window.windows_main.PM_WindowSlideshow;
import pm.window.windows_sub.SubWindowPictureImageUI;

/**
 * A thumbnail's keys, the picture, info and cut windows and the slideshow, on 4 pictures of one
 * colour each. The run before (main, own JVM) gave the first picture category 3, rotated and
 * flipped it, put it into T and cut it, saved and quit; the tests' own run starts on that folder.
 */
@TestMethodOrder(OrderAnnotation.class)
public class PictureGuiTest {

	/**
	 * The number of pictures; shows() also uses it as the divisor of the hue.
	 */
	static final int N = 4;

	public static void main(String[] a) throws Exception {
		Gui.init(new File(a[0]));
		Gui.release();
		// Makes the library of N pictures in a[1] and opens the album on it.
		TestLibrary.make(new File(a[1]), N);
		AlbumGui.start("-b", a[1]);
		// Category 3, rotate right, flip, and into T; test 1 checks each of these.
		for (String k : new String[] { "3", "R", "S", "T" })
			Gui.key(view(0), k);
		PM_CutPicture f = cut(0);
		// The cut window must show picture 0 and the cut must be stored before Escape closes it.
		Gui.until("cut", () -> f.getTitle().equals(TestLibrary.name(0)) && pic(0).meta.hasCutRectangle());
		Gui.key((JComponent) f.getContentPane(), "ESCAPE");
		closed(f);
		// Saves, then quits with ctrl Q; setUp requires this JVM to end with exit value 0.
		AlbumGui.save();
		Gui.key(AlbumGui.main().getWindowMainPanel(), "ctrl Q");
	}

	@BeforeAll
	static void setUp() throws Exception {
		File home = Files.createTempDirectory("pm-home").toFile(), lib = new File(home, "lib");
		// Runs this class's main with the same java and class path; inheritIO passes its output
		// through.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				PictureGuiTest.class.getName(), home.getPath(), lib.getPath()).inheritIO().start();
		// A run that exceeds 180 s or exits with a nonzero value fails setUp, and with it every
		// test.
		assertTrue(p.waitFor(180, TimeUnit.SECONDS) && p.exitValue() == 0, "previous run");
		Gui.init(home);
		// This JVM then opens the folder that the first run saved.
		AlbumGui.start("-b", lib.getPath());
	}

	@AfterAll
	static void end() {
		Gui.release();
	}

	static PM_PictureView view(int i) throws Exception {
		return AlbumGui.thumb(TestLibrary.name(i));
	}

	/** picture i (the left index holds them by time, in the order of their names) */
	static PM_Picture pic(int i) {
		// get() throws if the picture is not in the left index, as happens while it is marked and
		// left out after F5.
		return AlbumGui.left().stream().filter(p -> p.getName().equals(TestLibrary.name(i))).findFirst().get();
	}

	static <T extends Frame> T frame(Class<T> type) throws Exception {
		// A one-element array lets the lambda pass the frame out; if several match, the last
		// showing one wins.
		Frame[] f = new Frame[1];
		Gui.until(type.getSimpleName(), () -> {
			for (Frame x : Frame.getFrames())
				if (type.isInstance(x) && x.isShowing())
					f[0] = x;
			return f[0] != null;
		});
		return type.cast(f[0]);
	}

	public static void closed(Frame f) throws Exception {
		Gui.until("closed", () -> !f.isShowing());
	}

	static PM_CutPicture cut(int i) throws Exception {
		return cut(view(i));
	}

	/** C on the thumbnail, a rectangle dragged over the middle of the picture */
	public static PM_CutPicture cut(PM_PictureView v) throws Exception {
		Gui.key(v, "C");
		PM_CutPicture f = frame(PM_CutPicture.class);
		JComponent c = (JComponent) f.getContentPane();
		Gui.edt(() -> {
			c.paintImmediately(c.getVisibleRect());
			int w = c.getWidth(), h = c.getHeight();
			// Press at 2/5 of the width and height, then drag and release at the centre; on a 400
			// by 300 pane that is from (160,120) to (200,150).
			int[][] m = { { MouseEvent.MOUSE_PRESSED, w * 2 / 5, h * 2 / 5 }, { MouseEvent.MOUSE_DRAGGED, w / 2, h / 2 },
					{ MouseEvent.MOUSE_RELEASED, w / 2, h / 2 } };
			for (int[] e : m)
				c.dispatchEvent(new MouseEvent(c, e[0], System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, e[1], e[2], 1,
						false, MouseEvent.BUTTON1));
			return null;
		});
		return f;
	}

	/** the colour in the middle of what the component shows */
	static Color shown(JComponent c) {
		// Paints the component into an offscreen RGB image of its size and reads the centre pixel.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		c.paint(img.getGraphics());
		return new Color(img.getRGB(c.getWidth() / 2, c.getHeight() / 2));
	}

	/** the picture the slideshow shows is picture i (its colour as TestLibrary made it) */
	static boolean shows(PM_WindowSlideshow s, int i) {
		// Picture i has hue i/N, so picture 1 of 4 has hue 0.25; a summed channel difference under
		// 60 counts as that picture.
		Color a = shown((JComponent) s.getContentPane()), b = Color.getHSBColor(i / (float) N, 0.8f, 0.9f);
		return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen()) + Math.abs(a.getBlue() - b.getBlue()) < 60;
	}

	static PM_WindowBase right() {
		return AlbumGui.window();
	}

	@Test
	@Order(1)
	void categoryRotationFlipTemporarySequenceAndCutAreKeptAfterSaveAndReopen() throws Exception {
		PM_Picture p = pic(0);
		// Rotate right once gives 90; T is temporary sequence 2.
		assertEquals(3, p.meta.getCategoryInt());
		assertEquals(90, p.meta.getRotation());
		assertTrue(p.meta.getFlip());
		// T is read at the end of the start, so the test waits for it.
		Gui.until("in T (read at the end of the start)", () -> PM_SequenceTemp.getInstance().hasPicture(2, p));
		assertFalse(PM_SequenceTemp.getInstance().hasPicture(3, p));
		Rectangle r = p.meta.getCutRectangle();
		// The cut lies inside the 320 by 240 frame and is narrower than the full width; picture 1
		// stays untouched.
		assertTrue(p.meta.hasCutRectangle() && new Rectangle(320, 240).contains(r) && r.width < 320, r.toString());
		assertFalse(pic(1).meta.hasCutRectangle() || pic(1).meta.getFlip() || pic(1).meta.getRotation() != 0);
	}

	@Test
	@Order(2)
	void keysOnAFocusedThumbnailChangeItAtOnce() throws Exception {
		PM_PictureView v = view(1);
		PM_Picture p = v.getPicture();
		Gui.key(v, "4");
		// The "Session:" button turns pink once the session has unsaved changes.
		Gui.until("category 4 and session modified", () -> p.meta.getCategoryInt() == 4
				&& Gui.button(AlbumGui.main(), "Session:").getBackground().equals(Color.PINK));
		Gui.key(v, "L");
		// L from 0 gives 270, and three R steps from 270 give 540 mod 360 = 180.
		Gui.until("rotated left", () -> p.meta.getRotation() == 270);
		for (int i = 0; i < 3; i++)
			Gui.key(v, "R");
		Gui.key(v, "S");
		Gui.until("right 3 times, flipped", () -> p.meta.getRotation() == 180 && p.meta.getFlip());
		// The second S undoes the flip. T twice leaves T, while U and W are added; a size of 1 for
		// T means only picture 0 remains in it.
		Gui.key(v, "S");
		for (String k : new String[] { "T", "U", "T", "W" })
			Gui.key(v, k);
		Gui.until("in U and W, not T", () -> !p.meta.getFlip() && Gui.button(AlbumGui.main(), "*U(1)") != null
				&& Gui.button(AlbumGui.main(), "*W(1)") != null && PM_SequenceTemp.getInstance().getSize(2) == 1);
		assertFalse(PM_SequenceTemp.getInstance().hasPicture(2, p));
		assertTrue(PM_SequenceTemp.getInstance().hasPicture(2, pic(0)) && !PM_SequenceTemp.getInstance().hasPicture(5, pic(0)));

		var ctrl = v.getIndex().getIndexController();
		// SPACE selects picture 1, and shift SPACE on picture 3 extends the selection to the block
		// 1 to 3.
		Gui.key(v, "SPACE");
		Gui.key(view(3), "shift SPACE");
		Gui.until("block 1..3", () -> ctrl.getSelectedPictures().equals(List.of(p, pic(2), pic(3))));
		// ctrl A toggles between all selected and none.
		Gui.key(v, "ctrl A");
		Gui.until("all", () -> ctrl.sizeSelected() == N);
		Gui.key(v, "ctrl A");
		Gui.until("none", () -> ctrl.sizeSelected() == 0);
		Gui.key(v, "ENTER");
		Gui.until("focus on the next", () -> v.getIndex().getIndexFocusManager().getFocus() == pic(2));
		AlbumGui.menu("Gruppieren");
		Gui.until("group window", () -> "windowGroup".equals(AlbumGui.main().getSelectedTabName()));
		// With the group window open, shift ENTER copies the picture into the right window.
		Gui.key(v, "shift ENTER");
		Gui.until("copied to the right window", () -> right().displayedPicture(p));
		Gui.key(v, "ctrl SPACE");
		Gui.until("context menu", () -> {
			var path = MenuSelectionManager.defaultManager().getSelectedPath();
			return path.length > 0 && path[0] instanceof JPopupMenu && Gui.text((JPopupMenu) path[0]).contains("Bild anzeigen");
		});
		Gui.edt(() -> {
			// Closes the popup so the next keys reach the thumbnail.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
		Gui.key(v, "E");
		Gui.until("modify window", () -> "windowModify".equals(AlbumGui.main().getSelectedTabName()));
		// DELETE marks picture 3 and F5 removes marked pictures from the left index; the "Bilder:"
		// button brings all back.
		Gui.key(view(3), "DELETE");
		Gui.key(v, "F5");
		Gui.until("marked picture out of the left index", () -> AlbumGui.left().size() == N - 1);
		Gui.click(Gui.edt(() -> Gui.button(AlbumGui.main(), "Bilder:")));
		Gui.until("all back", () -> AlbumGui.left().size() == N);
	}

	@Test
	@Order(3)
	void pictureWindowShowsThePictureWithHistogramAndTakesTheEditForm() throws Exception {
		PM_Picture p = pic(2);
		Gui.key(view(2), "B");
		Gui.until("picture window", () -> right() instanceof PM_WindowPicture && right().displayedPicture(p));
		// Picks the scroll pane view whose class is nested in SubWindowPictureImageUI.
		JComponent image = Gui.edt(() -> (JComponent) Gui.all(right(), JScrollPane.class).stream().map(s -> s.getViewport().getView())
				.filter(c -> c.getClass().getEnclosingClass() == SubWindowPictureImageUI.class).findFirst().get());
		Gui.until("picture and histogram painted", () -> image.getPreferredSize().width > 300);
		BufferedImage img = Gui.edt(() -> {
			BufferedImage b = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			image.paint(b.getGraphics());
			return b;
		});
		int w = image.getPreferredSize().width, h = image.getPreferredSize().height, bg = image.getBackground().getRGB();
		// One point left of the last 300 pixels and one 150 pixels from the right edge must both
		// differ from the background.
		assertTrue(img.getRGB((w - 300) / 2, h / 2) != bg && img.getRGB(w - 150, 100) != bg, "picture and histogram beside it");
		// Rotation and category 6 only stay pending in the form; the meta data changes when
		// another picture is shown and "Übernehmen" is chosen.
		Gui.click(Gui.edt(() -> Gui.button(right(), "Rechts drehen")));
		Gui.click(Gui.edt(() -> Gui.button(right(), "6")));
		Gui.until("pending", () -> Gui.button(right(), "6").isSelected());
		assertEquals(0, p.meta.getRotation());
		Gui.key(view(3), "B");
		Gui.answer("noch nicht übernommen", "Übernehmen");
		Gui.until("taken over on leaving", () -> p.meta.getRotation() == 90 && p.meta.getCategoryInt() == 6
				&& right().displayedPicture(pic(3)));
	}

	@Test
	@Order(4)
	void aChangeMadeOutsideTheEditFormIsNotTakenForAnEditOfIt() throws Exception {
		// Picture 1 got category 4 in test 2; key 2 changes it outside the form.
		PM_Picture p = pic(1);
		Gui.key(view(1), "B");
		Gui.until("shown with its category 4", () -> right().displayedPicture(p) && Gui.button(right(), "4").isSelected());
		Gui.key(view(1), "2");
		Gui.until("category 2", () -> p.meta.getCategoryInt() == 2);
		Gui.key(view(2), "B");
		// Waits for either the next picture or any showing dialog, then requires the picture, so a
		// question asked here fails the test.
		Gui.until("next picture or a question", () -> right().displayedPicture(pic(2))
				|| Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
		assertTrue(right().displayedPicture(pic(2)), "nothing to take over");
		assertEquals(2, p.meta.getCategoryInt());
	}

	@Test
	@Order(5)
	void infoWindowShowsTheMetadata() throws Exception {
		Gui.key(view(2), "I");
		Gui.until("info window", () -> "windowInfo".equals(AlbumGui.main().getSelectedTabName())
				&& Gui.text(right()).contains(TestLibrary.name(2)));
		String rows = Gui.edt(() -> {
			JTable t = Gui.find(right(), JTable.class);
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < t.getRowCount(); i++)
				s.append(t.getValueAt(i, 0)).append('=').append(t.getValueAt(i, 1)).append('\n');
			return s.toString();
		});
		// Each row is read as column 0, then "=", then column 1.
		assertTrue(rows.contains("Image Width=320 pixels") && rows.contains("File Name=" + TestLibrary.name(2)), rows);
	}

	@Test
	@Order(6)
	void cutWindowSetsTheRectangleMovesOnAndEscapeEnds() throws Exception {
		// RIGHT moves to picture 2, whose rotation of 90 from test 3 becomes 180 with R; Escape
		// closes without cutting picture 2.
		PM_CutPicture f = cut(1);
		Gui.until("cut set", () -> pic(1).meta.hasCutRectangle() && f.getTitle().equals(TestLibrary.name(1)));
		JComponent c = (JComponent) f.getContentPane();
		Gui.key(c, "RIGHT");
		Gui.until("next picture", () -> f.getTitle().equals(TestLibrary.name(2)));
		Gui.key(c, "R");
		Gui.until("rotated", () -> pic(2).meta.getRotation() == 180);
		Gui.key(c, "ESCAPE");
		closed(f);
		assertFalse(pic(2).meta.hasCutRectangle());
	}

	@Test
	@Order(7)
	void slideshowFromAThumbnailWithTimeAndPictureKeys() throws Exception {
		long t0 = System.currentTimeMillis();
		Gui.key(view(0), "F2");
		PM_WindowSlideshow s = frame(PM_WindowSlideshow.class);
		JComponent c = (JComponent) s.getContentPane();
		// Four MINUS steps shorten the interval enough that the last picture shows within 12 s.
		for (int i = 0; i < 4; i++)
			Gui.key(c, "MINUS");
		Gui.until("last", () -> shows(s, N - 1));
		assertTrue(System.currentTimeMillis() - t0 < 12000, "1 s after MINUS (5 s would take 15 s)");
		PM_Picture last = pic(N - 1);
		// The keys act on the picture shown: category 6, rotation 0 to 270, and into sequence 4.
		for (String k : new String[] { "6", "L", "V" })
			Gui.key(c, k);
		Gui.until("keys on the shown picture", () -> last.meta.getCategoryInt() == 6 && last.meta.getRotation() == 270
				&& PM_SequenceTemp.getInstance().hasPicture(4, last));
		Gui.key(c, "ESCAPE");
		closed(s);
		var focus = view(0).getIndex().getIndexFocusManager();
		// After Escape the focus moves to the last picture shown.
		Gui.until("focus on the last shown", () -> focus.getFocus() == last);

		Gui.key(view(0), "F4");
		PM_WindowSlideshow l = frame(PM_WindowSlideshow.class);
		long t1 = System.currentTimeMillis();
		// Ten PLUS steps lengthen the interval, so the second picture must still show 11 s after
		// F4.
		for (int i = 0; i < 10; i++)
			Gui.key((JComponent) l.getContentPane(), "PLUS");
		Gui.until("second", () -> shows(l, 1));
		// Sleeps the rest of the 11 s counted from t1, or not at all if that time has passed.
		Thread.sleep(Math.max(0, 11000 - (System.currentTimeMillis() - t1)));
		assertTrue(Gui.edt(() -> shows(l, 1)), "15 s after PLUS (5 s would show the third at 10 s)");
		Gui.key((JComponent) l.getContentPane(), "ESCAPE");
		closed(l);
	}

	@Test
	@Order(8)
	void closingTheHistogramClosesOnlyIt() throws Exception {
		Frame f = Gui.edt(() -> {
			// Opens the histogram of picture 1 and finds its showing frame by the title
			// "Histogram".
			new PM_Histogram().display(pic(1), null);
			return Arrays.stream(Frame.getFrames()).filter(x -> "Histogram".equals(x.getTitle()) && x.isShowing()).findFirst().get();
		});
		Gui.edt(() -> {
			f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		// Closing it must neither end the application (exitStatus stays null) nor hide the main
		// window, and its own frame is disposed.
		assertTrue(Gui.exitStatus == null && !f.isDisplayable() && AlbumGui.main().isShowing());
	}
}
