/*
 * A JTree base for the album, folder and import trees that routes mouse and menu actions to
 * overridable hooks. A popup trigger selects the clicked row, lets editPopupMenu fill a fresh menu
 * and remembers the node in popupNode, which each menu item passes to its hook; some items then
 * fire this window's change listeners. Selection changes clear the selected-picture list, a left
 * double click goes to the enclosing PM_WindowBase, and the renderer resets font and opacity
 * before renderCell adjusts each cell. Renaming rewrites the dotted paths of every sequence below
 * the renamed node.
 */
package pm.other.sequence;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Action;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_sub.SubWindowBaseUI;

/**
 * Base of the album, folder and import trees: popup menu with its doMenuItem... hooks, selection,
 * expand/collapse, cell rendering hook and the change listeners.
 */
@SuppressWarnings("serial")
public abstract class PM_TreeWindow extends JTree implements PM_Interface {

	private static final String TAG = PM_TreeWindow.class.getSimpleName();
	/**
	 * Button text once expanded; toggleExpandCollapse only tests for the translated "expand" text,
	 * so anything else means collapse next.
	 */
	private static final String COLLAPSE = "Zuklappen";

	protected PM_TreeModel treeModel;
	protected SubWindowBaseUI windowBaseUI;
	/**
	 * Cleared on every selection change; getHits reports its size and getPictureListSelected
	 * returns the list itself.
	 */
	protected final List<PM_Picture> picListSelected = new ArrayList<>();

	/**
	 * The listeners wired in the constructor stay on these items, so editPopupMenu need only add
	 * them to a menu.
	 */
	protected JMenuItem menuItemNewNode = new JMenuItem("Neuer Ordner");
	protected JMenuItem menuItemDeleteNode = new JMenuItem("Löschen");
	protected JMenuItem menuItemChangeName = new JMenuItem("Umbenennen");
	protected JMenuItem menuItemNewSequence = new JMenuItem("Neue Serie");
	protected JMenuItem menuItemCallSlideShow = new JMenuItem("Diashow");
	protected JMenuItem menuItemDisplaySequence = new JMenuItem("Anzeigen");
	protected JMenuItem menuItemDisplayForEditSequence = new JMenuItem("Anzeigen zum Bearbeiten");
	protected JMenuItem doMenuItemDeleteSequence = new JMenuItem("Serie löschen");
	protected JMenuItem menuItemSequenceDescription = new JMenuItem("Serienbeschreibung");
	protected JMenuItem menuItemChangeCat = new JMenuItem("Kategorie ändern");
	protected JMenuItem menuItemDisplayChandedCat = new JMenuItem("Anzeigen mit Kategorie");

	/**
	 * Per window, unlike the static list of PM_TreeModel; addChangeListener drops duplicates.
	 */
	private final List<PM_Listener> changeListener = new ArrayList<>();
	private final TreeSelectionListener treeSelectionListener;
	/** node the last popup menu was shown for; the menu items act on it */
	private DefaultMutableTreeNode popupNode;

	public PM_TreeWindow(PM_TreeModel model) {
		super(model);
		treeModel = model;
		// Each listener reads popupNode when clicked, so it acts on the node the menu was opened
		// for.
		menuItemNewNode.addActionListener(e -> doMenuItemNewNode(popupNode));
		// Deleting always fires, even if nothing was removed; the new-sequence and delete-sequence
		// items fire only when their hook returns true.
		menuItemDeleteNode.addActionListener(e -> { doMenuItemDeleteNode(popupNode); fireChangeListener(); });
		menuItemChangeName.addActionListener(e -> changeName(popupNode));
		menuItemNewSequence.addActionListener(e -> { if (doMenuItemNewSequence(popupNode)) fireChangeListener(); });
		menuItemCallSlideShow.addActionListener(e -> doMenuItemCallSlideShow(popupNode));
		menuItemDisplaySequence.addActionListener(e -> doMenuItemDisplaySequence(popupNode));
		menuItemDisplayForEditSequence.addActionListener(e -> doMenuItemDisplayEditSequence(popupNode));
		doMenuItemDeleteSequence.addActionListener(e -> { if (doMenuItemDeleteSequence(popupNode)) fireChangeListener(); });
		menuItemSequenceDescription.addActionListener(e -> doMenuItemEditSequenceDescription(popupNode));
		menuItemChangeCat.addActionListener(e -> changeCategory(popupNode));
		menuItemDisplayChandedCat.addActionListener(e -> displayChangedCategory(popupNode));

		// Kept in a field for getTreeSelectionListener; a cleared selection (null path) is
		// ignored.
		treeSelectionListener = e -> {
			TreePath path = getSelectionPath();
			if (path != null && path.getLastPathComponent() instanceof DefaultMutableTreeNode node) {
				selectionValueChanged(path, node);
			}
		};
		addTreeSelectionListener(treeSelectionListener);

		// Popup triggers are checked on both press and release, as platforms differ on which event
		// reports isPopupTrigger.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				DefaultMutableTreeNode node = getSelectedNode();
				// Only a left double click with a selected node goes on; the first click has made
				// the selection.
				if (e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e) || node == null) return;
				// Outside a PM_WindowBase the double click is ignored.
				Object win = SwingUtilities.getAncestorOfClass(PM_WindowBase.class, PM_TreeWindow.this);
				if (win != null) ((PM_WindowBase) win).doubleClickOnTree(node, PM_TreeWindow.this);
			}
		});

		setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				// the renderer is shared by all cells: undo what renderCell set for the last one
				setFont(null);
				setOpaque(false);
				// renderCell runs last so its settings win; the null font above makes the label
				// fall back to the tree's font.
				if (value instanceof DefaultMutableTreeNode node) renderCell(tree, node, this);
				return this;
			}
		});
		// Called from the constructor, so a subclass override runs before that subclass's own
		// fields are initialised.
		makeKeyBinding();
	}

	private void popup(MouseEvent e) {
		// Called on press and release; clicks outside any row show nothing.
		if (!e.isPopupTrigger()) return;
		TreePath path = getPathForLocation(e.getX(), e.getY());
		if (path == null) return;
		// Selecting first lets selectionValueChanged run for the node before its menu appears.
		setSelectionPath(path);
		showContextMenu(e, (DefaultMutableTreeNode) path.getLastPathComponent());
	}

	// ------------------------------ public API ------------------------------

	public PM_TreeModel getTreeModel() {
		return treeModel;
	}

	public TreeSelectionListener getTreeSelectionListener() {
		return treeSelectionListener;
	}

	public DefaultMutableTreeNode getSelectedNode() {
		Object obj = getLastSelectedPathComponent();
		return (obj instanceof DefaultMutableTreeNode) ? (DefaultMutableTreeNode) obj : null;
	}

	public PM_Sequence getSelectedSequence() {
		DefaultMutableTreeNode node = getSelectedNode();
		return (node != null && node.getUserObject() instanceof PM_Sequence s) ? s : null;
	}

	public List<PM_Picture> getPictureListSelected() {
		return picListSelected;
	}

	/**
	 * Pictures given to an album tree are collected for the selected album (PM_ModifyAlbum).
	 */
	public boolean appendPictureList(List<PM_Picture> pictureList) {
		// An empty list is refused without calling PM_ModifyAlbum; otherwise the result is true
		// whatever the album did with the pictures.
		if (pictureList.isEmpty()) return false;
		PM_ModifyAlbum.getInstance().appendPictureToSelectedSequence(pictureList);
		return true;
	}

	public void addChangeListener(PM_Listener listener) {
		if (!changeListener.contains(listener)) changeListener.add(listener);
	}

	protected void fireChangeListener() {
		// A copy is iterated so a listener may add listeners while being notified.
		for (PM_Listener l : new ArrayList<>(changeListener)) l.actionPerformed(new PM_Action(this));
	}

	public boolean isSequenceSelected() {
		DefaultMutableTreeNode node = getSelectedNode();
		return node != null && node.getUserObject() instanceof PM_Sequence;
	}

	/** long name of the selected album, "" if no album is selected */
	public String getAlbumName() {
		DefaultMutableTreeNode node = getSelectedNode();
		return (node != null && node.getUserObject() instanceof PM_SequenceAlbum a) ? a.getLongName() : "";
	}

	/** name of the selected node (album long name or folder name) */
	public String getSequenceName() {
		DefaultMutableTreeNode node = getSelectedNode();
		if (node == null) return "";
		return (node.getUserObject() instanceof PM_Sequence s) ? s.getLongName() : String.valueOf(node.getUserObject());
	}

	public int getHits() {
		return picListSelected.size();
	}

	/**
	 * The button shows "expand" while the tree is collapsed: expand to level, else collapse.
	 */
	public void toggleExpandCollapse(JButton button, int level) {
		// The button's current text decides the direction, so text and tree state must stay
		// paired: the translated "expand" text expands to level and then shows COLLAPSE.
		boolean expand = button.getText().equals(PM_I18n.getMsg("expand"));
		if (expand) {
			expandTree(level);
		} else {
			// Collapsing from the last row upward keeps smaller row numbers valid, as a collapse
			// removes only rows after it; a visible root row stays expanded.
			for (int row = getRowCount() - 1; row >= (isRootVisible() ? 1 : 0); row--) collapseRow(row);
		}
		button.setText(expand ? COLLAPSE : PM_I18n.getMsg("expand"));
	}

	/**
	 * Expands every node up to the given depth (root = 0); -1 expands all.
	 */
	public void expandTree(int level) {
		// Parents come before children; e.g. level 1 expands the root and each top-level node,
		// showing their children.
		Enumeration<TreeNode> nodes = treeModel.getRootNode().breadthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (level < 0 || node.getLevel() <= level) expandPath(getTreePath(node));
		}
	}

	public TreePath getTreePath(DefaultMutableTreeNode node) {
		return new TreePath(node.getPath());
	}

	/**
	 * New folder below node (the root if node is null or not a folder).
	 */
	public void doMenuItemNewNode(DefaultMutableTreeNode node) {
		// A sequence node takes no folder here, so the new folder goes to the root.
		if (node == null || node.getUserObject() instanceof PM_Sequence) node = treeModel.getRootNode();
		String name = getNewNameDialog("", "Name des neuen Ordners");
		if (name == null) return;
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(name);
		// Index 0 puts the folder first among its siblings; insertNode notifies the models'
		// listeners, the window's own fire below.
		treeModel.insertNode(newNode, node, 0);
		// Expanding the parent makes the new row visible before it is selected.
		expandPath(getTreePath(node));
		setSelectionPath(getTreePath(newNode));
		fireChangeListener();
	}

	// ------------------------------ hooks ------------------------------

	protected void makeKeyBinding() {
	}

	/** @return the trimmed name typed, null if cancelled or empty */
	protected String getNewNameDialog(String current, String prompt) {
		String name = PM_ShowDialog.input(prompt, current, "Name");
		// Whitespace-only input counts as cancel.
		return (name == null || name.trim().isEmpty()) ? null : name.trim();
	}

	/**
	 * Shows the popup menu of node at the mouse position, or (e == null) below the node's row.
	 */
	protected void showContextMenu(MouseEvent e, DefaultMutableTreeNode node) {
		if (node == null) return;
		JPopupMenu popup = new JPopupMenu();
		editPopupMenu(popup, node);
		// With no items no menu appears and popupNode keeps the earlier node.
		if (popup.getComponentCount() == 0) return;
		popupNode = node;
		Point pt = (e != null) ? e.getPoint() : null;
		if (pt == null) {
			Rectangle r = getPathBounds(getTreePath(node));
			// Without a mouse event the menu sits under the row; a row without bounds puts it at
			// the tree's top left corner.
			pt = (r == null) ? new Point() : new Point(r.x, r.y + r.height);
		}
		popup.show(this, pt.x, pt.y);
	}

	protected void selectionValueChanged(TreePath path, DefaultMutableTreeNode node) {
		// The list is cleared for folders as well as sequences.
		picListSelected.clear();
	}

	protected void renderCell(JTree tree, DefaultMutableTreeNode node, DefaultTreeCellRenderer renderer) {
	}

	protected void editPopupMenu(JPopupMenu popup, DefaultMutableTreeNode node) {
	}

	/** removes an empty node */
	protected void doMenuItemDeleteNode(DefaultMutableTreeNode node) {
		// The root has no parent and is never removed; a node with children is kept, so a folder
		// must be emptied first.
		if (node.getParent() != null && node.getChildCount() == 0) treeModel.removeNode(node);
	}

	/**
	 * These hooks return false by default; for deleting and creating sequences, true makes the
	 * window fire its change listeners.
	 */
	protected boolean doMenuItemDeleteSequence(DefaultMutableTreeNode node) {
		return false;
	}

	protected boolean doMenuItemEditSequenceDescription(DefaultMutableTreeNode node) {
		return false;
	}

	protected boolean doMenuItemDisplayEditSequence(DefaultMutableTreeNode node) {
		return false;
	}

	protected boolean doMenuItemCallSlideShow(DefaultMutableTreeNode node) {
		return false;
	}

	protected boolean doMenuItemDisplaySequence(DefaultMutableTreeNode node) {
		return false;
	}

	protected boolean doMenuItemNewSequence(DefaultMutableTreeNode node) {
		return false;
	}

	// ------------------------------ rename / category ------------------------------

	private void changeName(DefaultMutableTreeNode node) {
		// The root has no parent and cannot be renamed.
		if (node == null || node.getParent() == null) return;
		Object obj = node.getUserObject();
		// The dialog starts with the current name: the long name of a sequence, otherwise the
		// folder string.
		String name = getNewNameDialog((obj instanceof PM_Sequence s) ? s.getLongName() : String.valueOf(obj), "Neuer Name");
		if (name == null) return;
		if (obj instanceof PM_Sequence s) {
			s.setLongName(name);
		} else {
			// A folder's name is its user object, which getFolderNode matches when sequences are
			// added while loading.
			node.setUserObject(name);
		}
		// Paths are rebuilt before nodeChanged so every sequence below carries the new name, e.g.
		// "Reisen.Rom" after folder "Urlaub" is renamed "Reisen".
		updatePaths(node);
		treeModel.nodeChanged(node);
		PM_MetadataRootRuntime.getInstance().setModifiedCurrentSession(true);
		fireChangeListener();
	}

	/**
	 * Sets the dotted path ("folder.sub.longName") of every sequence in node's subtree.
	 */
	protected void updatePaths(DefaultMutableTreeNode node) {
		Enumeration<TreeNode> nodes = node.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodes.nextElement();
			if (n.getParent() != null && n.getUserObject() instanceof PM_Sequence s) {
				// The parent's path is used, so album "Rom" under folder "Reisen" gets
				// "Reisen.Rom" and an album directly under the root gets just "Rom".
				String path = PM_TreeModel.getPathFromNode((DefaultMutableTreeNode) n.getParent());
				s.setPath(path.isEmpty() ? s.getLongName() : path + "." + s.getLongName());
			}
		}
	}

	/** the album's category filter: digits 1..6, e.g. "45" */
	private void changeCategory(DefaultMutableTreeNode node) {
		if (node == null || !(node.getUserObject() instanceof PM_SequenceAlbum album)) return;
		String cat = PM_ShowDialog.input("Kategorien 1..6 (z.B. 45, leer = alle)", album.getCategogy(), "Kategorie");
		if (cat == null) return;
		// Every character other than 1 to 6 is dropped, e.g. "4, 5 und 9" becomes "45"; duplicates
		// stay, and an empty result means all categories.
		album.setCategogy(cat.replaceAll("[^1-6]", ""));
		// Only the node is repainted; nothing about the album's pictures is recomputed here.
		treeModel.nodeChanged(node);
		PM_MetadataRootRuntime.getInstance().setModifiedCurrentSession(true);
	}

	/** shows the album's pictures of its categories in the left index */
	private void displayChangedCategory(DefaultMutableTreeNode node) {
		if (node == null || !(node.getUserObject() instanceof PM_SequenceAlbum album) || !album.hasClosedSequence()) return;
		// Albums without a closed sequence are ignored.
		PM_ModifyAlbum.getInstance().displaySequence(node, album.getClosedSequence(), album.getCategogy());
	}
}
