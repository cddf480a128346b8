/*
 * Draws one picture of an index as a focusable thumbnail panel and turns user input into actions.
 * The constructor binds the key actions, the arrow keys, focus handling, mouse selection,
 * double-click and drag. paintComponent draws in layers: selection background, image, cut
 * rectangle, text line, green corner, red cross and focus frame, each over the one before.
 * Selection, marking and navigation go to the index's controller. The static drawImage and drawCut
 * can be used by other views with any box.
 */
package pm.other.picture;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import pm.other.dragndrop.PM_TransferablePictureView;
import pm.other.index.PM_Index;
import pm.other.index.PM_IndexController;
import pm.other.keybindings.PM_KeyBindings;
import pm.other.logging.PM_Log;
import pm.other.sequence.PM_ModifyAlbum;
import pm.other.sequence.PM_SequenceTemp;
import pm.server.access.PM_Access;
import pm.utilities.PM_Interface;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_CutPicture;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_main.PM_WindowRight;
import pm.window.windows_main.PM_WindowStatusPanel;

/**
 * One thumbnail of an index: the picture (rotated and flipped as stored), its cut rectangle, and
 * below it category, temporary sequences (T..W) and "A" for album pictures. Selected thumbnails
 * are blue, focused ones framed, ones marked with DELETE crossed out; in the left index, pictures
 * the selected right window shows get a green corner. The actions are those of bindingsPictureView.
 */
public class PM_PictureView extends JPanel implements PM_Interface {
	private static final String TAG = PM_PictureView.class.getSimpleName();
	private static final Color SELECTED = new Color(150, 180, 240);

	private final PM_Index index;
	private final PM_Picture picture;

	public PM_PictureView(PM_Index index, PM_Picture picture) {
		this.index = index;
		this.picture = picture;
		setFocusable(true);
		setBackground(COLOR_WINDOW_BACKGROUND);
		PM_KeyBindings.getInstance().bindingsPictureView(this);
		String[] keys = { "LEFT", "RIGHT", "UP", "DOWN" };
		// Each key name pairs with the key code at the same position.
		int[] codes = { KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN };
		for (int i = 0; i < keys.length; i++) {
			// The code is copied into a local, so each lambda keeps its own key.
			int code = codes[i];
			// Active only while this thumbnail has the focus.
			PM_KeyBindings.getInstance().makeKeyBinding(this, WHEN_FOCUSED, keys[i], action(() -> keyPressedArrow(code)));
		}
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// The index's focus manager learns which picture is focused. Scrolling to the
				// panel's own bounds, in local coordinates, brings the whole thumbnail into view
				// in an enclosing viewport.
				index.getIndexFocusManager().setFocus(picture);
				scrollRectToVisible(new Rectangle(getSize()));
				repaint();
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Repaints to remove the orange frame.
				repaint();
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The click takes the focus before any selection change. A plain click does
				// nothing more.
				requestFocusInWindow();
				// Checked on press and on release, because platforms differ in which event is the
				// popup trigger.
				if (e.isPopupTrigger())
					showContextMenu(e.getPoint());
				else if (e.isControlDown())
					controller().toggleSelection(picture);
				else if (e.isShiftDown())
					controller().selectBlock(picture);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showContextMenu(e.getPoint());
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A left double-click shows the picture in the picture window.
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
					showInWindow("windowPicture");
			}
		});
		// The drag carries the list from controller().getSelectedOr(picture) and this picture, and
		// is flagged as a move when the drag action is MOVE.
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE,
				e -> e.startDrag(null, new PM_TransferablePictureView(index, controller().getSelectedOr(picture), picture,
						e.getDragAction() == DnDConstants.ACTION_MOVE)));
	}

	public PM_Picture getPicture() {
		return picture;
	}

	public PM_Index getIndex() {
		return index;
	}

	private PM_IndexController controller() {
		return index.getIndexController();
	}

	public void keyPressedArrow(int keyCode) {
		controller().selectNextPictureView(picture, keyCode);
	}

	// ------------------------------ painting ------------------------------
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		// th is the 16-pixel strip kept for the text line; the image box is inset 5 pixels on each
		// side.
		int w = getWidth(), h = getHeight(), th = 16;
		if (controller().isSelected(picture)) {
			g2.setColor(SELECTED);
			g2.fillRect(0, 0, w, h);
		}
		Image img = picture.getImageThumbnail();
		if (img != null) {
			// t is null when the image has no size yet, and drawCut then draws nothing.
			AffineTransform t = drawImage(g2, img, picture, new Rectangle(5, 5, w - 10, h - 10 - th), this);
			drawCut(g2, t, picture, img);
		}
		g2.setColor(Color.BLACK);
		// The text shows the category, the temporary sequence letters, and " A" for album
		// pictures.
		g2.drawString(picture.meta.getCategoryString() + " " + PM_SequenceTemp.getInstance().getTextAllTypes(picture)
				+ (picture.meta.hasAlbumSequence() ? " A" : ""), 6, h - 5);
		PM_WindowMain wm = PM_WindowMain.getInstance();
		// The checks short-circuit, so getWindowRightSelected runs only when a right window
		// exists.
		if (index.getIndexView().isLeft() && wm.getWindowRight() != null && wm.getWindowRightSelected().displayedPicture(picture)) {
			g2.setColor(Color.GREEN);
			g2.fillRect(w - 12, h - 12, 10, 10);
		}
		if (controller().isMarked(picture)) {
			g2.setColor(Color.RED);
			g2.setStroke(new BasicStroke(3));
			g2.drawLine(5, 5, w - 5, h - 5);
			g2.drawLine(w - 5, 5, 5, h - 5);
		}
		// The frame is drawn last, on top of everything else.
		if (isFocusOwner()) {
			g2.setColor(Color.ORANGE);
			g2.setStroke(new BasicStroke(3));
			g2.drawRect(1, 1, w - 3, h - 3);
		}
	}

	/**
	 * Draws img centred into box, scaled to fit, rotated and flipped as the picture's metadata say.
	 * Returns the transform from image to screen coordinates (null when the image has no size).
	 */
	public static AffineTransform drawImage(Graphics2D g, Image img, PM_Picture p, Rectangle box, ImageObserver obs) {
		// getWidth(null) returns -1 while the size is unknown, which leads to the null return
		// below.
		int iw = img.getWidth(null), ih = img.getHeight(null), deg = p.meta.getRotation();
		if (iw <= 0 || ih <= 0 || box.width <= 0 || box.height <= 0)
			return null;
		// At 90 or 270 degrees, width and height swap for fitting. A 400x300 image turned 90
		// degrees in a 100x100 box gets sc = min(100/300, 100/400) = 0.25 and appears 75x100.
		boolean turned = deg % 180 != 0;
		double sc = Math.min(box.width / (double) (turned ? ih : iw), box.height / (double) (turned ? iw : ih));
		AffineTransform t = new AffineTransform();
		// Steps are applied to image points in reverse order: centre the image on the origin,
		// scale (a negative x flips it before rotating), rotate, then move it to the box centre.
		t.translate(box.getCenterX(), box.getCenterY());
		t.rotate(Math.toRadians(deg));
		t.scale(p.meta.getFlip() ? -sc : sc, sc);
		t.translate(-iw / 2.0, -ih / 2.0);
		g.drawImage(img, t, obs);
		return t;
	}

	/** draws the picture's cut rectangle (kept in original size) over img drawn with t */
	public static void drawCut(Graphics2D g, AffineTransform t, PM_Picture p, Image img) {
		if (t == null || !p.meta.hasCutRectangle())
			return;
		// f converts the cut from original size to thumbnail pixels: 4000 wide becomes 200 with f
		// = 0.05, so x = 1000 becomes 50. Math.max keeps a size of 0 from dividing by zero.
		double f = img.getWidth(null) / (double) Math.max(1, p.meta.getImageSize().width);
		Rectangle c = p.meta.getCutRectangle();
		g.setColor(Color.YELLOW);
		g.setStroke(new BasicStroke(2));
		// Drawn through t, so the cut rotates and flips with the image.
		g.draw(t.createTransformedShape(new Rectangle.Double(c.x * f, c.y * f, c.width * f, c.height * f)));
	}

	// ------------------------------ actions ------------------------------
	private static Action action(Runnable r) {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				r.run();
			}
		};
	}

	/** switches the right side to the window and gives it this picture */
	private void showInWindow(String windowName) {
		PM_WindowRight right = PM_WindowMain.getInstance().getWindowRight();
		right.changeToWindow(windowName);
		// The list is appended only if the switch actually selected that window.
		if (right.isWindowSelected(windowName))
			right.tabNameToWindow(windowName).appendPictureList(new ArrayList<>(Arrays.asList(picture)));
		// Repaints the main thumbnail index so its green corners follow the right window.
		PM_WindowMain.getInstance().getIndexThumbnails().getIndexController().repaintViewport();
	}

	/** opens the picture (its current version) with the program the desktop has for it */
	public static void openViewer(PM_Picture p) {
		// File reading and the desktop launch run off the event thread; the error dialog goes back
		// to it through invokeLater.
		new Thread(() -> {
			try {
				File f = PM_Access.getInstance().readFile(p.getRelPathOrig(), null);
				Desktop.getDesktop().open(f);
			} catch (Exception e) {
				PM_Log.inst().error(TAG, "#openViewer. " + e.getMessage(), null);
				SwingUtilities.invokeLater(() -> PM_ShowDialog.error(null, "Das Bild kann nicht angezeigt werden."));
			}
		}).start();
	}

	public Action getActionTemp(int type) {
		return action(() -> {
			PM_SequenceTemp.getInstance().setPicture(type, picture);
			// Updates the status panel and every view of the picture, because the T..W letters
			// change.
			PM_WindowStatusPanel.getInstance().update();
			PM_Index.repaintAllPictureViews(picture);
		});
	}

	public Action getActionSelectNext() {
		return action(() -> keyPressedArrow(KeyEvent.VK_RIGHT));
	}

	/** to the selected right window (from the left index) or to the left index */
	public Action getActionCopyRight() {
		return action(() -> {
			List<PM_Picture> l = controller().getSelectedOr(picture);
			PM_WindowMain wm = PM_WindowMain.getInstance();
			(index.getIndexView().isLeft() ? wm.getWindowRightSelected() : wm.getWindowLeft()).appendPictureList(l);
			keyPressedArrow(KeyEvent.VK_RIGHT);
		});
	}

	public Action getActionCopyToSquenceAlbum() {
		return action(() -> PM_ModifyAlbum.getInstance().appendPictureToSelectedSequence(controller().getSelectedOr(picture)));
	}

	public Action getExifinfo() {
		return action(() -> showInWindow("windowInfo"));
	}

	public Action externalViewer() {
		return action(() -> openViewer(picture));
	}

	public Action getActionPicture() {
		return action(() -> showInWindow("windowPicture"));
	}

	public Action getActionModifyExternal() {
		return action(() -> showInWindow("windowModify"));
	}

	public Action getActionModifyInternal() {
		return action(() -> new PM_CutPicture(picture, controller().getPictureListDisplayed()));
	}

	public Action getActionSelectAll() {
		return action(() -> controller().selectAll());
	}

	public Action getActionDelete() {
		// Toggles only the mark drawn as the red cross.
		return action(() -> controller().toggleMark(picture));
	}

	public Action selecOnePicture() {
		return action(() -> controller().toggleSelection(picture));
	}

	public Action selecPictureBlock() {
		return action(() -> controller().selectBlock(picture));
	}

	public Action getActionSlideShow(int type) {
		return action(() -> PM_WindowMain.getInstance().callSlideShow(picture, controller().getPictureListDisplayed(),
				type, controller()));
	}

	public Action getActionContextMenu() {
		// A menu opened from the keyboard appears at the centre of the thumbnail.
		return action(() -> showContextMenu(new Point(getWidth() / 2, getHeight() / 2)));
	}

	private void showContextMenu(Point p) {
		JPopupMenu menu = new JPopupMenu();
		addItem(menu, "Bild anzeigen", getActionPicture());
		addItem(menu, "Bildinformationen", getExifinfo());
		addItem(menu, "Ausschnitt festlegen", getActionModifyInternal());
		addItem(menu, "Externer Betrachter", externalViewer());
		addItem(menu, "Extern bearbeiten", getActionModifyExternal());
		addItem(menu, "Diashow", getActionSlideShow(1));
		addItem(menu, "Kopie des Originals", action(() -> copy(new PM_CopyPictureOrig(picture))));
		// Enabled only when a version from 1 up exists.
		addItem(menu, "Kopie der aktuellen Version", action(() -> copy(new PM_CopyPictureModified(picture))))
				.setEnabled(picture.meta.getModifyNumber() > 0);
		menu.show(this, p.x, p.y);
	}

	private static JMenuItem addItem(JPopupMenu menu, String text, Action a) {
		JMenuItem item = menu.add(a);
		// The text is set here because the actions made by action() have no name.
		item.setText(text);
		return item;
	}

	private void copy(PM_CopyPicture copy) {
		try {
			// A failure is logged and reported in a general error dialog; the exception message is
			// not shown to the user.
			copy.copy(picture);
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#copy. " + e.getMessage(), null);
			PM_ShowDialog.error(null, "Das Bild konnte nicht kopiert werden.");
		}
	}
}
