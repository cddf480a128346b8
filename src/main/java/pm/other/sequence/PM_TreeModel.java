/*
 * Holds a Swing tree whose nodes carry either sequences or folder-name strings, and notifies one
 * static listener list after each edit made through insertNode or removeNode. Loading goes through
 * initAddSequence instead, which fires no event. getSequencesOfTree collects sequences in
 * preorder, and in termination mode also asks subclasses for a sequence standing for each folder.
 * getPathFromNode rebuilds the dotted folder path above a node.
 */
package pm.other.sequence;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;

/**
 * Tree model of the sequence trees. Structural edits (insertNode, removeNode) fire the
 * change listeners shared by all models.
 */
@SuppressWarnings("serial")
public abstract class PM_TreeModel extends DefaultTreeModel implements PM_Interface {

	/** modes of getSequencesOfTree(node, mode) */
	protected static final int getSequences = 0;
	/**
	 * Only this mode changes the walk, by adding folder sequences from
	 * getDirectorySequenceForTermination.
	 */
	protected static final int getSequencesForTermination = 1;

	/**
	 * Static, so every model of every subclass notifies the same listeners; duplicates are dropped
	 * by addChangeListener.
	 */
	private static Vector<PM_Listener> changeListener = new Vector<PM_Listener>();

	protected DefaultMutableTreeNode rootNode;

	public PM_TreeModel() {
		super(new DefaultMutableTreeNode());
		// DefaultTreeModel keeps the root in its protected field root; the cast holds because the
		// constructor passed a DefaultMutableTreeNode.
		rootNode = (DefaultMutableTreeNode) root;
	}

	public static void addChangeListener(PM_Listener listener) {
		if (!changeListener.contains(listener)) changeListener.add(listener);
	}

	private void fireChangeListener() {
		for (int i = 0; i < changeListener.size(); i++) {
			changeListener.elementAt(i).actionPerformed(new PM_Action(this));
		}
	}

	public DefaultMutableTreeNode getRootNode() {
		return rootNode;
	}

	public String getType() {
		return "";
	}

	public void insertNode(DefaultMutableTreeNode child, DefaultMutableTreeNode parent, int index) {
		insertNodeInto(child, parent, index);
		fireChangeListener();
	}

	public void removeNode(DefaultMutableTreeNode node) {
		removeNodeFromParent(node);
		fireChangeListener();
	}

	public ArrayList<PM_Sequence> getSequencesOfTree() {
		return getSequencesOfTree(null, getSequences);
	}

	public ArrayList<PM_Sequence> getSequencesForTermination(DefaultMutableTreeNode node) {
		return getSequencesOfTree(node, getSequencesForTermination);
	}

	/** sequences below start (null = root) in preorder; for termination also the folders */
	protected ArrayList<PM_Sequence> getSequencesOfTree(DefaultMutableTreeNode start, int mode) {
		ArrayList<PM_Sequence> list = new ArrayList<PM_Sequence>();
		// The enumeration includes the start node itself, so a sequence stored on start comes
		// first.
		Enumeration<TreeNode> nodes = (start == null ? rootNode : start).preorderEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (node.getUserObject() instanceof PM_Sequence) {
				list.add((PM_Sequence) node.getUserObject());
			} else if (mode == getSequencesForTermination && !node.isRoot()) {
				PM_Sequence dir = getDirectorySequenceForTermination(node);
				if (dir != null) list.add(dir);
			}
		}
		return list;
	}

	protected PM_Sequence getDirectorySequenceForTermination(DefaultMutableTreeNode node) {
		return null;
	}

	/** dotted path of the nodes below the root up to node ("" for the root) */
	public static String getPathFromNode(DefaultMutableTreeNode node) {
		StringBuilder sb = new StringBuilder();
		// getPath begins at the root, and index 0 is skipped so the root's name never appears;
		// e.g. root, folder "Reisen", album "Rom" gives "Reisen.Rom".
		TreeNode[] path = node.getPath();
		for (int i = 1; i < path.length; i++) {
			Object obj = ((DefaultMutableTreeNode) path[i]).getUserObject();
			if (sb.length() > 0) sb.append('.');
			sb.append(obj instanceof PM_Sequence ? ((PM_Sequence) obj).getLongName() : String.valueOf(obj));
		}
		return sb.toString();
	}

	/**
	 * Adds a sequence while loading (no change event): the folders of its dotted path are
	 * found or created below parent; a string leaf stands for a folder only.
	 */
	protected void initAddSequence(PM_Sequence sequence, DefaultMutableTreeNode parent) {
		// An empty initPath gives zero parts instead of one empty string. E.g. "Reisen.2020.Rom"
		// makes two folders plus the sequence node; with stringLeaf set, all three become folders
		// and no sequence node is added.
		String[] parts = sequence.initPath.isEmpty() ? new String[0] : sequence.initPath.split("\\.");
		int folders = sequence.stringLeaf ? parts.length : parts.length - 1;
		for (int i = 0; i < folders; i++) {
			parent = getFolderNode(parent, parts[i]);
		}
		if (!sequence.stringLeaf) parent.add(new DefaultMutableTreeNode(sequence));
	}

	private DefaultMutableTreeNode getFolderNode(DefaultMutableTreeNode parent, String name) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
			// A String never equals a sequence object, so only folder nodes match and a folder may
			// share its name with an album.
			if (name.equals(child.getUserObject())) return child;
		}
		// A missing folder is appended with add, which fires no tree event.
		DefaultMutableTreeNode folder = new DefaultMutableTreeNode(name);
		parent.add(folder);
		return folder;
	}
}
