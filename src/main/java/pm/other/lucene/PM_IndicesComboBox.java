/*
 * Serves as an editable combo box for index 1, index 2 or album keys, where the trimmed editor
 * text is the value. Each time the popup opens, the list is rebuilt from the word source that
 * indexType selects, and the typed text is kept. Typed characters found in forbiddenChars are
 * dropped. Action events from the combo box reach the change listeners only when the text differs
 * from lastText. setText also updates lastText, so text put in by code is never reported as a
 * change.
 */
package pm.other.lucene;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import pm.other.sequence.PM_TreeModelAlbum;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;

/**
 * Editable field for index 1, index 2 or an album key; its list offers the known words
 * (PM_LuceneLists) or album keys. The change listeners hear ENTER and a word chosen from the list,
 * not setText.
 */
@SuppressWarnings("serial")
public class PM_IndicesComboBox extends JComboBox<String> implements PM_Interface {

	private static final String TAG = PM_IndicesComboBox.class.getSimpleName();

	private final IndexType indexType;
	private final List<PM_Listener> changeListener = new ArrayList<>();
	/**
	 * Trimmed text that was last reported or set; fireIfChanged compares against it, so an action
	 * event that leaves the text unchanged notifies nobody.
	 */
	private String lastText = "";

	public PM_IndicesComboBox(IndexType indexType, String forbiddenChars) {
		this.indexType = indexType;
		setEditable(true);
		// Puts an empty item into the editor and sets lastText to "", before any listener is
		// attached.
		setText("");
		getTextField().addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				// Consuming the typed event keeps the character out of the text field.
				if (forbiddenChars.indexOf(e.getKeyChar()) >= 0) e.consume();
			}
		});
		// Action events come from ENTER in the editor and from choosing an item, so every one goes
		// through the change filter.
		addActionListener(e -> fireIfChanged());
		addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// setModel can put the new model's selection into the editor, so the typed text is
				// saved first and restored after the swap.
				String text = getText();
				// The model is rebuilt on every opening so that words added since the last opening
				// appear.
				DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(getWords().toArray(new String[0]));
				// DefaultComboBoxModel selects its first item when built from an array; clearing
				// that keeps the first word from replacing the typed text.
				model.setSelectedItem(null);
				setModel(model);
				setText(text);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
	}

	/**
	 * Returns a fresh set sorted in case-sensitive natural order, so "Zoo" comes before "apfel".
	 * INDEX_1 and INDEX_2 copy the lists of PM_LuceneLists, and every other type uses the keys of
	 * the album sequence map.
	 */
	private TreeSet<String> getWords() {
		switch (indexType) {
			case INDEX_1:
				return new TreeSet<>(PM_LuceneLists.getInstance().getIndex1());
			case INDEX_2:
				return new TreeSet<>(PM_LuceneLists.getInstance().getIndex2());
			default:
				return new TreeSet<>(PM_TreeModelAlbum.getInstance().getSequenceMap().keySet());
		}
	}

	private void fireIfChanged() {
		String text = getText();
		if (text.equals(lastText)) return;
		lastText = text;
		// Each listener gets its own PM_Action whose object is this combo box.
		for (PM_Listener l : changeListener) l.actionPerformed(new PM_Action(this));
	}

	public void addChangeListener(PM_Listener listener) {
		changeListener.add(listener);
	}

	public JTextField getTextField() {
		return (JTextField) getEditor().getEditorComponent();
	}

	public String getText() {
		// Trimming makes " Rom " and "Rom" equal for the change check.
		return getTextField().getText().trim();
	}

	/** sets the text without telling the change listeners */
	public void setText(String text) {
		getEditor().setItem(text);
		// Read back through getText so that lastText holds the trimmed form.
		lastText = getText();
	}

	public void setColumns(int columns) {
		getTextField().setColumns(columns);
		// A prototype of n letters sizes the combo to the text field: 10 columns gives
		// "nnnnnnnnnn".
		setPrototypeDisplayValue("n".repeat(columns));
	}
}
