/*
 * Builds the import window as a horizontal split, with the history tree of past imports on the
 * left and the import thumbnail index on the right; the Import button and a re-import checkbox sit
 * in the index toolbar. The Import button chooses, checks and imports files into the import index
 * while both controls are disabled. A static import listener turns each finished import, reported
 * with type -1 and the imported list, into a new history sequence. The display action loads the
 * pictures of the chosen history entry and of everything below it back into the index. The divider
 * position is read in the constructor and stored by close.
 */
package pm.other.import_export;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import pm.other.index.PM_Index;
import pm.other.index.PM_IndexViewImport;
import pm.other.inout.PM_All_InitValues;
import pm.other.keybindings.PM_KeyBindings;
import pm.other.lucene.PM_DatabaseLucene;
import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_Sequence;
import pm.other.sequence.PM_SequenceNew;
import pm.other.sequence.PM_TreeModelNew;
import pm.other.sequence.PM_TreeWindow;
import pm.other.sequence.PM_TreeWindowNew;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.WindowHeader;

/**
 * Content of the import window: the import history (a "new" sequence per import) on the left,
 * the import index with the Import button on the right.
 */
public class PM_WindowImportGUI implements PM_Interface {
	private static final String TAG = PM_WindowImportGUI.class.getSimpleName();

	public PM_TreeWindow treeWindowNew;
	private final PM_WindowImport windowImport;
	private final PM_Index index;
	private final JButton buttonImport = new JButton("Import");
	private final JCheckBox checkBoxDeleted = new JCheckBox("gelöschte Bilder erneut importieren");
	private final SubWindow indexUI;
	private final SubWindow treeUI;
	private final JSplitPane splitPane;

	@SuppressWarnings("unchecked")
	public PM_WindowImportGUI(PM_WindowImport windowImport, PM_WindowMain windowMain) {
		this.windowImport = windowImport;
		index = PM_Index.createIndexImport();
		// Ties the import index view to this import window.
		index.init(windowImport);
		buttonImport.addActionListener(e -> doImport());
		JPanel toolBar = index.getIndexView().getToolbar();
		// Button and checkbox go first in the index's own toolbar, at positions 0 and 1.
		toolBar.add(buttonImport, 0);
		toolBar.add(checkBoxDeleted, 1);
		// The Import button is this sub window's default focus and is also added as one of its
		// components.
		indexUI = new SubWindow("Bilder importieren", index, toolBar, index.getIndexView().getIndexPanel(), buttonImport);

		treeWindowNew = new PM_TreeWindowNew();
		PM_KeyBindings.getInstance().bindingsImport(treeWindowNew, this);
		// The history sub window has no index and an empty tool panel, and the tree takes the
		// focus.
		treeUI = new SubWindow("Importierte Bilder", null, new JPanel(), new JScrollPane(treeWindowNew), treeWindowNew);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeUI.getWindow(), indexUI.getWindow());
		splitPane.setOneTouchExpandable(true);
		// Extra width goes one quarter to the history and three quarters to the index.
		splitPane.setResizeWeight(0.25);
		int divider = PM_All_InitValues.getInstance().getValueInt(this, "devider");
		// A stored value of 0 or less leaves the split pane's default divider.
		if (divider > 0) {
			splitPane.setDividerLocation(divider);
		}

		// every finished import becomes one entry of the import history
		PM_IndexViewImport.addImportListener(action -> {
			// Only a finished import (type -1, as PM_IndexData.addImport sends it) with at least
			// one picture creates an entry. The list is copied, so later changes to the sender's
			// list do not reach it.
			if (action.getType() == -1 && action.getObject() instanceof List<?> list && !list.isEmpty()) {
				addNewSequence(new ArrayList<>((List<PM_Picture>) list));
			}
			// Returns true for every action, whether or not an entry was made.
			return true;
		});
	}

	private void addNewSequence(List<PM_Picture> pictures) {
		PM_SequenceNew sequence = new PM_SequenceNew("", pictures);
		// Empty short name; the long name is Import followed by the day, month, year and time of
		// this call.
		sequence.setLongName("Import " + PM_Utils.getDateString(new Date(), "dd.MM.yyyy HH:mm:ss"));
		// Nothing enters the history when makeSequence fails.
		if (sequence.makeSequence()) {
			sequence.setSize(pictures.size());
			PM_DatabaseLucene.getInstance().flush(); // the entry's pictures are found by a search
			PM_TreeModelNew.getInstance().insert(sequence);
		}
	}

	/**
	 * Import button: choose files, check them, ask and import them into the import index.
	 */
	private void doImport() {
		List<File> files = PM_Import.getFilesToImport();
		// With no files chosen, nothing is disabled or checked.
		if (files.isEmpty()) {
			return;
		}
		// Controls are disabled around the import, and the finally block enables them again even
		// when the check or the import throws.
		windowImport.importTakePlace(true);
		try {
			PM_Import pmImport = new PM_Import(index);
			// The checkbox decides whether pictures deleted before are imported again.
			PM_ImportCheck check = pmImport.checkFilesToImport(files, checkBoxDeleted.isSelected());
			pmImport.importPictures(check.getChecktFilesToImport(), check);
		} finally {
			windowImport.importTakePlace(false);
		}
	}

	public Component getImportPanel() {
		return splitPane;
	}

	public void close() {
		// The key devider must match the one read in the constructor.
		PM_All_InitValues.getInstance().putValueInt(this, "devider", splitPane.getDividerLocation());
	}

	public void importTakePlace(boolean b) {
		// Both controls stay disabled while b is true.
		buttonImport.setEnabled(!b);
		checkBoxDeleted.setEnabled(!b);
	}

	public PM_Index getIndex() {
		return index;
	}

	/** pictures of the sequences in node and below */
	public List<PM_Picture> getPictureList(DefaultMutableTreeNode node) {
		List<PM_Picture> list = new ArrayList<>();
		// With no selection the list is empty, so the display action does nothing.
		if (node == null) {
			return list;
		}
		// Preorder walk: the node itself comes first, then all its descendants, and the pictures
		// of nested sequences are joined in that order. Repeats stay in this list, and clearAndAdd
		// drops them later.
		Enumeration<TreeNode> nodes = node.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			Object obj = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
			if (obj instanceof PM_Sequence) {
				list.addAll(((PM_Sequence) obj).getPictureList());
			}
		}
		return list;
	}

	public List<SubWindowBaseUI> getFocusTraversalList() {
		List<SubWindowBaseUI> list = new ArrayList<>();
		// Traversal order: the history tree first, then the index.
		list.add(treeUI);
		list.add(indexUI);
		return list;
	}

	/** ENTER on the history tree: the pictures of the selected entry go into the import index */
	public Action getActionDisplaySequence() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				List<PM_Picture> list = getPictureList(treeWindowNew.getSelectedNode());
				// An empty entry leaves the index as it is instead of clearing it.
				if (!list.isEmpty()) {
					index.indexData.clearAndAdd(list);
				}
			}
		};
	}

	/** sub window: header, a tool bar and the content below */
	private static class SubWindow extends SubWindowBaseUI {
		private final String title;
		/**
		 * top sits under the header, center fills the rest, and focus is the default focus
		 * component.
		 */
		private final JComponent top, center, focus;

		SubWindow(String title, PM_Index index, JComponent top, JComponent center, JComponent focus) {
			this.title = title;
			this.top = top;
			this.center = center;
			this.focus = focus;
			this.index = index;
			init();
			if (index != null) {
				// Only the index sub window lets the index view add its components.
				index.getIndexView().addComponentsToSubWindow(this);
			}
		}

		@Override
		protected WindowHeader createSubwindowHeader() {
			return new WindowHeader(title, "gui-import");
		}

		@Override
		protected void addComponentsToSubWindow() {
			setDefaultFocus(focus);
			// Only a button focus is also registered as a component, so the tree is not.
			if (focus instanceof JButton) {
				addComponent(focus);
			}
		}

		@Override
		protected JPanel createWindowComplete() {
			JPanel head = new JPanel(new BorderLayout());
			head.add(getHeader().getPanel(), BorderLayout.NORTH);
			head.add(top, BorderLayout.CENTER);
			JPanel panel = new JPanel(new BorderLayout());
			// Header and tool bar are stacked at the top inside a scroll pane, and the content
			// fills the rest.
			panel.add(PM_Utils.getScrollPane(head, false), BorderLayout.NORTH);
			panel.add(center, BorderLayout.CENTER);
			return panel;
		}
	}
}
