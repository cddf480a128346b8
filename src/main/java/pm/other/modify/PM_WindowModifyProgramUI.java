/*
 * Provides a sub window for adding, changing and deleting external programs. The JList mirrors the
 * program list of PM_ExternalProgramsAll; it is filled at construction and again after each
 * change. Selecting an entry copies its values into the three text fields. The New, Change and
 * Delete buttons update the shared store, then call fireChangeListener, which refills the list and
 * notifies the static listeners with the affected program. createWindowComplete creates the
 * components that addComponentsToSubWindow registers.
 */
package pm.other.modify;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import pm.utilities.PM_Action;
import pm.utilities.PM_Listener;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.WindowHeader;

/**
 * Add, change and delete the external programs (name, path, special extension). Every change is
 * reported to the change listeners with the program as the action's object.
 */
public class PM_WindowModifyProgramUI extends SubWindowBaseUI {
	private static final String TAG = PM_WindowModifyProgramUI.class.getSimpleName();
	/**
	 * Shared by every window of this type; addChangeListener adds each listener only once.
	 */
	private static final Vector<PM_Listener> changeListener = new Vector<>();

	private final DefaultListModel<PM_ExternalProgram> listModel = new DefaultListModel<>();
	private JList<PM_ExternalProgram> list;
	private JTextField textName, textPath, textExt;
	private JButton buttonPath, buttonNew, buttonChange, buttonDelete;

	public PM_WindowModifyProgramUI(PM_WindowBase parent) {
		super();
		init();
		// Shows the stored programs as soon as the window is built.
		fillList();
	}

	public static void addChangeListener(PM_Listener listener) {
		if (!changeListener.contains(listener)) {
			changeListener.add(listener);
		}
	}

	private void fireChangeListener(PM_ExternalProgram program) {
		// The list is refilled before the listeners run, so it already shows the new state.
		fillList();
		// Iterating a copy lets a listener register further listeners without a
		// ConcurrentModificationException from the Vector's iterator.
		for (PM_Listener l : new Vector<>(changeListener)) {
			// For a deletion, the object passed on is the program just removed.
			l.actionPerformed(new PM_Action(program));
		}
	}

	@Override
	protected WindowHeader createSubwindowHeader() {
		return new WindowHeader("Externe Programme einstellen", "gui-extern");
	}

	@Override
	protected void addComponentsToSubWindow() {
		// Uses the components created in createWindowComplete, so it must run after that method.
		setDefaultFocus(list);
		newLine(list);
		newLine(textName);
		newLine(textPath);
		addComponent(buttonPath);
		newLine(textExt);
		newLine(buttonNew);
		addComponent(buttonChange);
		addComponent(buttonDelete);
	}

	@Override
	protected JPanel createWindowComplete() {
		list = new JList<>(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(6);
		// When the selection is cleared, p is null and the fields keep their last values.
		list.addListSelectionListener(e -> {
			PM_ExternalProgram p = list.getSelectedValue();
			if (p != null) {
				textName.setText(p.getName());
				textPath.setText(p.getPath());
				// A null extension leaves the field empty, because setText with null only removes
				// the text.
				textExt.setText(p.getSpecialFileExtension());
			}
		});
		textName = new JTextField(30);
		textPath = new JTextField(30);
		textExt = new JTextField(8);
		buttonPath = new JButton("...");
		buttonPath.addActionListener(e -> {
			// The chooser opens at the path currently typed in the field.
			JFileChooser fc = new JFileChooser(textPath.getText());
			if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				File f = fc.getSelectedFile();
				textPath.setText(f.getAbsolutePath());
			}
		});
		buttonNew = new JButton("Neu");
		buttonNew.addActionListener(e -> {
			if (!checkFields()) {
				return;
			}
			// A new program is stored with trimmed values and does not become the current program.
			PM_ExternalProgram p = new PM_ExternalProgram(textName.getText().trim(), textPath.getText().trim(), textExt.getText().trim());
			PM_ExternalProgramsAll.getInstance().add(p);
			fireChangeListener(p);
		});
		buttonChange = new JButton("Ändern");
		buttonChange.addActionListener(e -> {
			PM_ExternalProgram p = list.getSelectedValue();
			if (p == null || !checkFields()) {
				return;
			}
			// The program is changed in place, so it stays the current program if it was one. set
			// does not mark the store, which is why setModified follows.
			p.set(textName.getText().trim(), textPath.getText().trim(), textExt.getText().trim());
			PM_ExternalProgramsAll.getInstance().setModified();
			fireChangeListener(p);
		});
		buttonDelete = new JButton("Löschen");
		buttonDelete.addActionListener(e -> {
			PM_ExternalProgram p = list.getSelectedValue();
			// The confirmation runs only when a program is selected, and any answer other than YES
			// cancels.
			if (p == null || PM_ShowDialog.selectionYesNo(null, "Programm '" + p.getName() + "' löschen?", null, JOptionPane.NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
			// Removing the program also clears it as the current program.
			PM_ExternalProgramsAll.getInstance().remove(p);
			fireChangeListener(p);
		});

		JPanel form = new JPanel();
		form.setLayout(new BoxLayout(form, BoxLayout.Y_AXIS));
		form.add(new JScrollPane(list));
		form.add(row(new JLabel("Programmname: "), textName));
		form.add(row(new JLabel("Programmpfad: "), textPath, buttonPath));
		form.add(row(new JLabel("spezielle Dateiendung: "), textExt));
		form.add(row(buttonNew, buttonChange, buttonDelete));

		JPanel window = new JPanel(new BorderLayout());
		window.add(subWindowHeader.getPanel(), BorderLayout.NORTH);
		window.add(form, BorderLayout.CENTER);
		return window;
	}

	private JPanel row(java.awt.Component... components) {
		// Each row lays out its components left to right, aligned to the left.
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (java.awt.Component c : components) {
			p.add(c);
		}
		return p;
	}

	private boolean checkFields() {
		// Name and path are required; the extension may stay empty.
		if (textName.getText().trim().isEmpty() || textPath.getText().trim().isEmpty()) {
			PM_ShowDialog.error(null, "Programmname und Programmpfad eingeben.");
			return false;
		}
		return true;
	}

	private void fillList() {
		listModel.clear();
		// Rebuilds the list from the store's vector, in the store's order.
		for (PM_ExternalProgram p : PM_ExternalProgramsAll.getInstance().getAlleExternenProgramme()) {
			listModel.addElement(p);
		}
	}
}
