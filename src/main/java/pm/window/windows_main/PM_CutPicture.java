/*
 * Lets the user drag a rectangle over pictures of a list, one at a time, and stores it, converted
 * to the original's pixel size, as that picture's cut. The constructor copies the list, adds mouse
 * handlers to the painted panel and shows the chosen picture. paintPicture draws the image and
 * keeps the image-to-screen transform that setCut later inverts, so a cut can only be set after a
 * first paint. The start and end points are shared by the mouse handlers and the painting, and
 * every action repaints after it runs.
 */
package pm.window.windows_main;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import pm.other.keybindings.PM_KeyBindings;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureView;
import pm.utilities.PM_Interface;

/**
 * Full-window frame to set the cut rectangle of a picture: drag a rectangle with the mouse; it is
 * kept in the picture's metadata (in the size of the original). R rotates, RIGHT/LEFT go to the
 * next/previous picture, ESCAPE ends, ctrl SPACE opens the menu.
 */
@SuppressWarnings("serial")
public class PM_CutPicture extends PM_Frame implements PM_Interface {
	private static final String TAG = PM_CutPicture.class.getSimpleName();

	/**
	 * Own copy of the pictures; pos always indexes into it.
	 */
	private final List<PM_Picture> list;
	private int pos;
	private Image image;
	/**
	 * Mapping from image to panel pixels from the last paint; while it is still null, setCut does
	 * nothing.
	 */
	private AffineTransform transform;
	/**
	 * Set on press and drag and cleared on release; a click without a drag leaves end null, so no
	 * cut is set.
	 */
	private Point start, end;
	private final JPanel panel = new JPanel() {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			paintPicture((Graphics2D) g);
		}
	};

	public PM_CutPicture(PM_Picture picture, List<PM_Picture> pictures) {
		list = new ArrayList<>(pictures);
		// A picture missing from the list goes to the front, so [a, b] opened on c becomes [c, a,
		// b] with pos 0.
		if (!list.contains(picture))
			list.add(0, picture);
		pos = list.indexOf(picture);
		panel.setBackground(Color.DARK_GRAY);
		panel.setFocusable(true);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Swing may report the popup trigger on press or on release depending on the
				// platform, so both handlers check it.
				if (e.isPopupTrigger()) {
					showMenu(e.getPoint());
					return;
				}
				start = e.getPoint();
				end = null;
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				end = e.getPoint();
				panel.repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showMenu(e.getPoint());
				else if (start != null && end != null)
					setCut(start, end);
				start = end = null;
				panel.repaint();
			}
		};
		panel.addMouseListener(mouse);
		panel.addMouseMotionListener(mouse);
		setContentPane(panel);
		PM_KeyBindings.getInstance().bindingsCutPicture(this);
		showPicture();
		setVisible(true);
		panel.requestFocusInWindow();
	}

	private PM_Picture current() {
		return list.get(pos);
	}

	private void showPicture() {
		PM_Picture p = current();
		PM_Picture.readImageOriginal(p, new ArrayList<>(), null);
		// Falls back to the thumbnail; setCut scales by the width of whichever image is shown, so
		// the stored cut still fits the original.
		image = p.getImageOriginal() != null ? p.getImageOriginal() : p.getImageThumbnail();
		setTitle(p.getName());
		panel.repaint();
	}

	private void paintPicture(Graphics2D g) {
		if (image == null)
			return;
		// The picture is fitted into the panel with a 10 pixel margin on each side.
		transform = PM_PictureView.drawImage(g, image, current(), new Rectangle(10, 10, panel.getWidth() - 20,
				panel.getHeight() - 20), panel);
		PM_PictureView.drawCut(g, transform, current(), image);
		if (start != null && end != null) {
			g.setColor(Color.RED);
			g.setStroke(new BasicStroke(2));
			g.draw(rect(start, end));
		}
		g.setColor(Color.WHITE);
		g.drawString(current().getName() + "  (" + (pos + 1) + "/" + list.size() + ")", 12, panel.getHeight() - 4);
	}

	private static Rectangle rect(Point2D a, Point2D b) {
		Rectangle r = new Rectangle(new Point((int) a.getX(), (int) a.getY()));
		r.add(b);
		return r;
	}

	/** the dragged screen rectangle back in original image coordinates */
	private void setCut(Point a, Point b) {
		// Drags shorter than 5 pixels in either direction are ignored; for example, 100,100 to
		// 103,200 sets nothing.
		if (transform == null || Math.abs(a.x - b.x) < 5 || Math.abs(a.y - b.y) < 5)
			return;
		try {
			AffineTransform inv = transform.createInverse();
			// Both corners are mapped back to image pixels and clipped to the image, so a drag
			// past its edge stops at the border.
			Rectangle r = rect(inv.transform(a, null), inv.transform(b, null))
					.intersection(new Rectangle(image.getWidth(null), image.getHeight(null)));
			int w = current().meta.getImageSize().width;
			// With an original 4000 wide and a shown image 200 wide, f is 20, so an x of 10
			// becomes 200; a width of 0 in the metadata leaves f at 1.
			double f = w > 0 ? w / (double) image.getWidth(null) : 1.0;
			setCutRectangle(new Rectangle((int) (r.x * f), (int) (r.y * f), (int) (r.width * f), (int) (r.height * f)));
		} catch (Exception e) {
			// createInverse throws when the transform cannot be inverted; then no cut is set.
			return;
		}
	}

	/** the cut goes to the picture and to the mod-txt line of its active version (windowModify) */
	private void setCutRectangle(Rectangle cut) {
		current().meta.setCutRectangle(cut);
		PM_WindowMain.getInstance().getWindowRight().getwindowModify().update(current());
	}

	private void move(int step) {
		int n = pos + step;
		if (n < 0 || n >= list.size())
			return;
		// Releases the original of the picture being left before the next one is read.
		current().removeImageOriginal();
		pos = n;
		showPicture();
	}

	private void showMenu(Point p) {
		JPopupMenu menu = new JPopupMenu();
		menu.add(getActionRotate()).setText("Drehen");
		// An empty rectangle clears the cut.
		menu.add(action(() -> setCutRectangle(new Rectangle()))).setText("Ausschnitt löschen");
		menu.add(getActionNext()).setText("Nächstes Bild");
		menu.add(getActionPrevious()).setText("Voriges Bild");
		menu.add(getActionTerminate()).setText("Beenden");
		menu.show(panel, p.x, p.y);
	}

	private Action action(Runnable r) {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				r.run();
				panel.repaint();
			}
		};
	}

	public Action getActionContextMenu() {
		// Opened by key, there is no mouse point, so the menu appears in the middle of the panel.
		return action(() -> showMenu(new Point(panel.getWidth() / 2, panel.getHeight() / 2)));
	}

	public Action getActionRotate() {
		// Adds 90 degrees per call; the value is not wrapped here.
		return action(() -> current().meta.setRotation(current().meta.getRotation() + 90));
	}

	public Action getActionNext() {
		return action(() -> move(1));
	}

	public Action getActionPrevious() {
		return action(() -> move(-1));
	}

	public Action getActionTerminate() {
		return action(() -> {
			current().removeImageOriginal();
			close();
		});
	}
}
