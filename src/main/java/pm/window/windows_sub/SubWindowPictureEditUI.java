/*
 * Shows one picture's metadata in a form above the picture window and writes the user's edits back
 * to it. editPicture loads the values, keeps them in loaded as a baseline and turns editing on or
 * off. The rotate and flip buttons only change the pending rotation and flipped fields and repaint
 * the image sub-window. applyChanges writes to the metadata only the fields that differ from the
 * baseline, plus any pending turn, and then reloads the form through editPicture. requestToChange
 * lets a caller ask the user before switching away, and learn whether the user cancelled.
 */
package pm.window.windows_sub;

import java.awt.FlowLayout;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import pm.other.lucene.PM_IndicesComboBox;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowBase;

/**
 * Edit form above the picture window: index 1, index 2, category, date, and rotation/flip. Rotation
 * and flip stay pending (the picture below shows them) until "Übernehmen"; leaving a changed form
 * asks to take the changes over.
 */
public class SubWindowPictureEditUI extends SubWindowBaseUI {
	private static final String TAG = SubWindowPictureEditUI.class.getSimpleName();
	/**
	 * Used both to show and to parse the date, e.g. 05.03.2020 14:07:09, so a date shown by
	 * editPicture can be read back by applyChanges.
	 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

	private PM_Picture picture = null;
	private SubWindowPictureImageUI windowPictureImage = null;
	private PM_IndicesComboBox index1, index2;
	/**
	 * Index i holds category i + 1. All six share groupCategory, so at most one is selected, and
	 * getCategory reads 0 when none is.
	 */
	private final JRadioButton[] category = new JRadioButton[6];
	private final ButtonGroup groupCategory = new ButtonGroup();
	private JTextField date;
	private JButton rotateLeft, rotateRight, flip, apply, reset;
	/**
	 * Pending rotation in degrees, kept in 0..359 because turn only adds 0, 90 or 270 before the
	 * modulo. Left then right gives (270 + 90) % 360 = 0, which hasChanged counts as no change.
	 */
	private int rotation = 0;
	/**
	 * Pending mirror. Each flip toggles it, so two flips cancel out.
	 */
	private boolean flipped = false;
	/** the form as loaded (index 1, index 2, category, date): only what differs was typed */
	private String[] loaded = new String[4];

	public SubWindowPictureEditUI(PM_WindowBase window) {
		init();
	}

	@Override
	protected WindowHeader createSubwindowHeader() {
		return new WindowHeader("Bild bearbeiten", "gui-picture");
	}

	@Override
	protected JPanel createWindowComplete() {
		String forbidden = "+-&&||!(){}[]^\"~*?:";
		index1 = new PM_IndicesComboBox(PM_Interface.IndexType.INDEX_1, forbidden);
		index2 = new PM_IndicesComboBox(PM_Interface.IndexType.INDEX_2, forbidden);
		index1.setColumns(30);
		index2.setColumns(30);
		JPanel rowCat = row(new JLabel("Kategorie 1..6"));
		for (int i = 0; i < 6; i++) {
			category[i] = new JRadioButton(Integer.toString(i + 1));
			groupCategory.add(category[i]);
			rowCat.add(category[i]);
		}
		date = new JTextField(16);
		date.setToolTipText("tt.mm.jjjj hh:mm:ss");
		rotateLeft = new JButton("Links drehen");
		rotateRight = new JButton("Rechts drehen");
		flip = new JButton("Spiegeln");
		apply = new JButton("Übernehmen");
		reset = PM_Utils.getJButon("undo.png");
		reset.setToolTipText("Zurücksetzen");
		// Each turn button only changes pending state. Nothing reaches the metadata before apply.
		rotateLeft.addActionListener(e -> turn(270, false));
		rotateRight.addActionListener(e -> turn(90, false));
		flip.addActionListener(e -> turn(0, true));
		apply.addActionListener(e -> applyChanges());
		// Reset reloads the stored values, which drops typed text and pending turns alike.
		reset.addActionListener(e -> editPicture(picture));

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		JScrollPane header = new JScrollPane(subWindowHeader.getPanel());
		header.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		header.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		p.add(header);
		p.add(row(new JLabel("Index 1"), index1));
		p.add(row(new JLabel("Index 2"), index2));
		p.add(rowCat);
		p.add(row(new JLabel("Datum"), date));
		p.add(row(rotateLeft, rotateRight, flip, apply, reset));
		return p;
	}

	private static JPanel row(JComponent... components) {
		JPanel r = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (JComponent c : components)
			r.add(c);
		return r;
	}

	@Override
	protected void addComponentsToSubWindow() {
		// Registered in the same row order that createWindowComplete builds: newLine for the first
		// component of a row, addComponent for the others.
		newLine(index1.getTextField());
		newLine(index2.getTextField());
		newLine(category[0]);
		for (int i = 1; i < 6; i++)
			addComponent(category[i]);
		newLine(date);
		newLine(rotateLeft);
		addComponent(rotateRight);
		addComponent(flip);
		addComponent(apply);
		addComponent(reset);
		setDefaultFocus(index1.getTextField());
	}

	public void setWindowPictureImage(SubWindowPictureImageUI windowPictureImage) {
		this.windowPictureImage = windowPictureImage;
	}

	/** loads the picture's values into the form (null: empty and disabled) */
	public void editPicture(PM_Picture p) {
		// Pending turns are cleared with each load, so they never carry over to another picture.
		picture = p;
		rotation = 0;
		flipped = false;
		index1.setText(p == null ? "" : p.meta.getIndex1());
		index2.setText(p == null ? "" : p.meta.getIndex2());
		// The selection is cleared first. A category outside 1..6, or no picture, leaves no button
		// selected, and it reads back as 0.
		groupCategory.clearSelection();
		int cat = p == null ? 0 : p.meta.getCategoryInt();
		if (cat >= 1 && cat <= 6)
			category[cat - 1].setSelected(true);
		date.setText(p == null ? "" : DATE.format(p.meta.getDateCurrent()));
		// Editing is off when there is no picture or when PM_Utils reports read-only.
		setEditable(p != null && !PM_Utils.isReadOnly());
		// Taken after all fields are set, so the baseline holds the same trimmed strings that
		// form() will later produce, and an untouched form compares equal.
		loaded = form();
		repaintPicture();
	}

	/** at the start nothing is shown, so nothing can be edited */
	public void readOnlySetDisable() {
		setEditable(false);
	}

	private void setEditable(boolean enable) {
		for (JComponent c : new JComponent[] { index1, index2, date, rotateLeft, rotateRight, flip, apply, reset })
			c.setEnabled(enable);
		for (JRadioButton r : category)
			r.setEnabled(enable);
	}

	private void turn(int degree, boolean mirror) {
		rotation = (rotation + degree) % 360;
		// XOR with mirror: false leaves flipped as it is, true toggles it.
		flipped ^= mirror;
		repaintPicture();
	}

	private void repaintPicture() {
		// Without an image window set, turns still change state but nothing is repainted.
		if (windowPictureImage != null)
			windowPictureImage.paintWindow(picture);
	}

	/** rotation to show: stored plus pending, in degrees */
	public int getRotationChanged() {
		// Stored plus pending, wrapped: a stored 270 with a pending 180 gives 450 % 360 = 90. With
		// no picture, only the pending value is returned.
		return picture == null ? rotation : (picture.meta.getRotation() + rotation) % 360;
	}

	/** mirror to show: stored, changed by a pending flip */
	public boolean flippingChanged() {
		// ^ binds tighter than &&, so this is false when there is no picture. Otherwise it is the
		// stored flip toggled by the pending one.
		return picture != null && picture.meta.getFlip() ^ flipped;
	}

	private int getCategory() {
		for (int i = 0; i < 6; i++)
			if (category[i].isSelected())
				return i + 1;
		return 0;
	}

	private String[] form() {
		// With no picture this is an array of four nulls, matching what editPicture(null) stores
		// in loaded.
		return picture == null ? new String[4] : new String[] { index1.getText().trim(), index2.getText().trim(),
				Integer.toString(getCategory()), date.getText().trim() };
	}

	private boolean hasChanged() {
		// Index, category and date are compared as trimmed strings, so adding or removing blanks
		// at either end counts as no change.
		return picture != null && (rotation != 0 || flipped || !Arrays.equals(form(), loaded));
	}

	/** writes the form into the picture's metadata; false if the date cannot be read */
	private boolean applyChanges() {
		if (!hasChanged())
			return true;
		String[] typed = form();
		// The date is handled before any other field is written. A date that cannot be parsed
		// returns false with the metadata untouched and the edits still pending.
		if (!typed[3].equals(loaded[3])) {
			try {
				picture.meta.setDateCurrent(LocalDateTime.parse(date.getText().trim(), DATE));
			} catch (Exception e) {
				PM_ShowDialog.error(null, "Das Datum ist ungültig (tt.mm.jjjj hh:mm:ss).");
				return false;
			}
		}
		if (!typed[0].equals(loaded[0]))
			picture.meta.setIndex1(typed[0]);
		if (!typed[1].equals(loaded[1]))
			picture.meta.setIndex2(typed[1]);
		// Category is compared as its decimal string, then set from the selected button (0 when
		// none is selected).
		if (!typed[2].equals(loaded[2]))
			picture.meta.setCategory(getCategory());
		if (rotation != 0)
			picture.meta.setRotation(picture.meta.getRotation() + rotation);
		if (flipped)
			picture.meta.setFlip(!picture.meta.getFlip());
		// Reloading makes loaded match the new values and clears pending turns, so hasChanged is
		// false afterwards.
		editPicture(picture);
		return true;
	}

	/**
	 * Before another picture or window: changed values are taken over or dropped as the user says.
	 * False when the user cancels.
	 */
	public boolean requestToChange() {
		if (!hasChanged())
			return true;
		Object[] options = { "Übernehmen", "Verwerfen", "Abbrechen" };
		int answer = PM_ShowDialog.selection(null, "Die Änderungen am Bild " + picture.getName()
				+ " wurden noch nicht übernommen.", "Bild bearbeiten", options, 0);
		// Answer 2 is Abbrechen, and the caller must stay.
		if (answer == 2)
			return false;
		// Übernehmen: this also returns false when the date cannot be parsed, which keeps the
		// caller where it is.
		if (answer == 0)
			return applyChanges();
		// Any other answer discards the edits by reloading the stored values.
		editPicture(picture);
		return true;
	}
}
