/*
 * Singleton tree model for extended sequences under a localized root label. loadExtended rebuilds
 * the whole tree from a given list. The full-tree listing always returns a new empty list.
 * Termination queries and directory-to-leaf conversion follow the base model but produce extended
 * sequence objects.
 */
package pm.other.sequence;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import pm.other.inout.PM_LoadBase;
import pm.utilities.PM_Action;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;

public class PM_TreeModelExtended extends PM_TreeModel implements PM_Interface {

	private static final String TAG = PM_TreeModelExtended.class.getSimpleName();
	
	private static PM_TreeModelExtended instance = null;
	
	public static PM_TreeModelExtended getInstance() {
		if (instance == null) {
			instance = new PM_TreeModelExtended();
		}
		return instance;
	}
	
	private PM_TreeModelExtended() {
		rootNode.setUserObject(PM_I18n.getMsg("winSeqExtendedSequence"));
		PM_LoadBase.addLoadDataListener(new PM_Listener() {
			@Override
			public boolean actionPerformed(PM_Action action) {
				return false;
			}
		});
	}

	/**
	 * Clears the root first, so repeated loads replace rather than append. Each sequence gets its
	 * size recomputed before insertion, and reload notifies views once at the end. An empty list
	 * leaves only the root.
	 */
	public void loadExtended(List<PM_SequenceExtended> extended) {
		rootNode.removeAllChildren();
		for (PM_SequenceExtended single : extended) {
			single.setSize(single.searchSize());
			initAddSequence(single, rootNode);
		}
		reload();
	}
	
	@Override
	public ArrayList<PM_Sequence> getSequencesOfTree() {
		return new ArrayList<PM_Sequence>();
	}

	@Override
	public ArrayList<PM_Sequence> getSequencesForTermination(DefaultMutableTreeNode node) {
		return getSequencesOfTree(node, getSequencesForTermination);
	}
	
	@Override
	protected PM_Sequence getDirectorySequenceForTermination(DefaultMutableTreeNode node) {
		String s = getPathFromNode(node);
		PM_Sequence sequence = new PM_SequenceExtended(s, "");
		sequence.setStringLeaf(true);
		return sequence;
	}
	
	@Override
	public String getType() {
		return "x";
	}
}
