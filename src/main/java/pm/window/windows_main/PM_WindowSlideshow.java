/*
 * Shows pictures from a copy of the given list full-frame, one at a time, with pos holding the
 * index of the shown picture. move shifts pos by a step, wrapping for type 3 and stopping the
 * timer at either end otherwise. showPicture then loads the current original with its neighbours
 * and drops the rest, and paintSlide draws the image, the four corner texts and a
 * position-and-delay line. Unless type is 2, the timer calls move(1) after each delay; the Action
 * factories let key bindings change the delay or edit the shown picture, each followed by a
 * repaint.
 */
package pm.window.windows_main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

import pm.other.index.PM_Index;
import pm.other.index.PM_IndexController;
import pm.other.keybindings.PM_KeyBindings;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureView;
import pm.other.sequence.PM_SequenceTemp;
import pm.utilities.PM_Configuration;
import pm.utilities.PM_ImageMetadaten;
import pm.utilities.PM_Interface;

/**
 * Slideshow over the main window. Type 1 runs once, type 2 is stepped by hand (RIGHT/LEFT, SPACE,
 * mouse), type 3 runs in a loop. The four corners show the texts PM_Configuration names
 * ("kategorie", "datum", "bemerkungen", "camera"); originals are read ahead as far as its prefetch
 * values say. PLUS/MINUS change the time, ESCAPE ends; the picture keys act on the shown picture.
 */
@SuppressWarnings("serial")
public class PM_WindowSlideshow extends PM_Frame implements PM_Interface {
	private static final String TAG = PM_WindowSlideshow.class.getSimpleName();

	private final List<PM_Picture> list;
	private final int type;
	private final PM_IndexController controller;
	private int pos;
	private int seconds = 5;
	private Image image;
	private String camera = "";
	/**
	 * The timer takes its delay from the initial 5 seconds; setSeconds keeps it in step
	 * afterwards.
	 */
	private final Timer timer = new Timer(seconds * 1000, e -> move(1));
	private final JPanel panel = new JPanel() {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			paintSlide((Graphics2D) g);
		}
	};

	public PM_WindowSlideshow(PM_Picture first, List<PM_Picture> pictures, int type, PM_IndexController controller) {
		// Copying the list keeps the caller's later changes from shifting pos.
		this.list = new ArrayList<>(pictures);
		this.type = type;
		this.controller = controller;
		// indexOf returns -1 when first is not in the list, so the show then starts at 0.
		pos = Math.max(0, list.indexOf(first));
		panel.setBackground(Color.BLACK);
		panel.setFocusable(true);
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The left button steps forward; any other button steps back.
				move(e.getButton() == MouseEvent.BUTTON1 ? 1 : -1);
			}
		});
		setContentPane(panel);
		PM_KeyBindings keys = PM_KeyBindings.getInstance();
		keys.bindingsSlideShow(this);
		int c = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
		keys.makeKeyBinding(getRootPane(), c, "ESCAPE", action(this::close));
		keys.makeKeyBinding(getRootPane(), c, "RIGHT", action(() -> move(1)));
		keys.makeKeyBinding(getRootPane(), c, "SPACE", action(() -> move(1)));
		keys.makeKeyBinding(getRootPane(), c, "LEFT", action(() -> move(-1)));
		showPicture();
		setVisible(true);
		panel.requestFocusInWindow();
		if (type != 2)
			timer.start();
	}

	private PM_Picture current() {
		return list.get(pos);
	}

	@Override
	protected void close() {
		timer.stop();
		// Closing releases every loaded original and gives the calling index focus on the last
		// shown picture.
		for (PM_Picture p : list)
			p.removeImageOriginal();
		if (controller != null && !list.isEmpty())
			controller.requestFocus(current());
		super.close();
	}

	private void move(int step) {
		if (list.isEmpty())
			return;
		int n = pos + step;
		// Type 3 wraps: with 5 pictures, +1 from 4 gives (5+5)%5 = 0 and -1 from 0 gives (-1+5)%5
		// = 4.
		if (type == 3)
			n = (n + list.size()) % list.size();
		// At either end of a non-looping show the timer stops and the picture stays; for type 1
		// this ends the automatic run.
		if (n < 0 || n >= list.size()) {
			timer.stop();
			return;
		}
		pos = n;
		showPicture();
	}

	/** reads the shown original (and the ones ahead and behind), drops the others */
	private void showPicture() {
		if (list.isEmpty())
			return;
		PM_Configuration conf = PM_Configuration.getInstance();
		List<PM_Picture> prefetch = new ArrayList<>();
		// Neighbours alternate ahead and behind up to the larger prefetch count; forward 2 and
		// backward 1 at pos 5 give [6, 4, 7], leaving out indices outside the list.
		for (int i = 1; i <= Math.max(conf.getPrefetchForward(), conf.getPrefetchBackward()); i++) {
			if (i <= conf.getPrefetchForward() && pos + i < list.size())
				prefetch.add(list.get(pos + i));
			if (i <= conf.getPrefetchBackward() && pos - i >= 0)
				prefetch.add(list.get(pos - i));
		}
		// Only the current picture and its prefetch neighbours keep their originals.
		for (PM_Picture p : list)
			if (p != current() && !prefetch.contains(p))
				p.removeImageOriginal();
		PM_Picture p = current();
		PM_Picture.readImageOriginal(p, prefetch, null);
		// The thumbnail is used whenever getImageOriginal returns null.
		image = p.getImageOriginal() != null ? p.getImageOriginal() : p.getImageThumbnail();
		PM_ImageMetadaten meta = p.getImageMetadaten();
		camera = meta == null ? "" : meta.getCamera(p);
		panel.repaint();
	}

	private String text(String slot) {
		PM_Picture p = current();
		switch (slot) {
		case "kategorie":
			return "Kategorie " + p.meta.getCategoryString() + " " + PM_SequenceTemp.getInstance().getTextAllTypes(p);
		case "datum":
			return DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").format(p.meta.getDateCurrent());
		case "bemerkungen":
			return (p.meta.getIndex1() + " " + p.meta.getIndex2()).trim();
		case "camera":
			return camera;
		default:
			return "";
		}
	}

	private void paintSlide(Graphics2D g) {
		if (image == null)
			return;
		int w = panel.getWidth(), h = panel.getHeight();
		PM_PictureView.drawImage(g, image, current(), new Rectangle(0, 0, w, h), panel);
		PM_Configuration conf = PM_Configuration.getInstance();
		String[] slots = { conf.getSlideshowText1(), conf.getSlideshowText2(), conf.getSlideshowText3(),
				conf.getSlideshowText4() };
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
		for (int i = 0; i < slots.length; i++) {
			String s = slots[i] == null ? "" : text(slots[i]);
			// Slots 0 and 2 sit left and slots 1 and 3 right-aligned, each 10 pixels from the
			// edge; slots 0 and 1 go at the top, 2 and 3 at the bottom. The black copy, offset one
			// pixel, outlines the white text.
			int x = i % 2 == 0 ? 10 : w - 10 - g.getFontMetrics().stringWidth(s), y = i < 2 ? 25 : h - 12;
			g.setColor(Color.BLACK);
			g.drawString(s, x + 1, y + 1);
			g.setColor(Color.WHITE);
			g.drawString(s, x, y);
		}
		g.setFont(g.getFont().deriveFont(Font.PLAIN, 12f));
		// For example "3/20   5 s", drawn near the centre in white, the last colour set.
		g.drawString((pos + 1) + "/" + list.size() + "   " + seconds + " s", w / 2 - 30, h - 12);
	}

	private Action action(Runnable r) {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Every action does nothing on an empty list, where current() would fail.
				if (list.isEmpty())
					return;
				r.run();
				panel.repaint();
			}
		};
	}

	private void setSeconds(int s) {
		// The delay never drops below one second, so MINUS stops at 1.
		seconds = Math.max(1, s);
		timer.setDelay(seconds * 1000);
	}

	public Action getActionPlus() {
		return action(() -> setSeconds(seconds + 1));
	}

	public Action getActionMinus() {
		return action(() -> setSeconds(seconds - 1));
	}

	public Action getActionTemp(int tempType) {
		return action(() -> {
			PM_SequenceTemp.getInstance().setPicture(tempType, current());
			PM_WindowStatusPanel.getInstance().update();
			PM_Index.repaintAllPictureViews(current());
		});
	}

	public Action getActionCategory(int category) {
		return action(() -> current().meta.setCategory(category));
	}

	public Action getActionRotateLeft() {
		// Adding 270 degrees is a quarter turn to the left.
		return action(() -> current().meta.setRotation(current().meta.getRotation() + 270));
	}

	public Action getActionRotateRight() {
		return action(() -> current().meta.setRotation(current().meta.getRotation() + 90));
	}

	public Action getActionFlip() {
		return action(() -> current().meta.setFlip(!current().meta.getFlip()));
	}

	public Action getActionDisplayViewer() {
		return action(() -> PM_PictureView.openViewer(current()));
	}
}
