/*
 * Lazily created single tree model for base sequences, with a localized root label. Both sequence
 * queries delegate to the inherited getSequencesOfTree with a selector constant: the whole tree
 * for the listing, a given node for termination. Directory nodes become leaf sequences built from
 * the node path with an empty second argument.
 */
package pm.other.sequence;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import pm.other.inout.PM_LoadBase;
import pm.utilities.PM_Action;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Listener;

public class PM_TreeModelBase extends PM_TreeModel {

	private static final String TAG = PM_TreeModelBase.class.getSimpleName();
	
	private static PM_TreeModelBase instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PM_TreeModelBase getInstance() {
		if (instance == null) {
			instance = new PM_TreeModelBase();
		}
		return instance;
	}
	
	private PM_TreeModelBase() {
		rootNode.setUserObject(PM_I18n.getMsg("winSeqBaseSequence"));
		PM_LoadBase.addLoadDataListener(new PM_Listener() {
			@Override
			public boolean actionPerformed(PM_Action action) {
				return false;
			}
		});
	}

	@Override
	public ArrayList<PM_Sequence> getSequencesOfTree() {
		return getSequencesOfTree(null, getSequences);
	}

	@Override
	public ArrayList<PM_Sequence> getSequencesForTermination(DefaultMutableTreeNode node) {
		return getSequencesOfTree(node, getSequencesForTermination);
	}
	
	@Override
	protected PM_Sequence getDirectorySequenceForTermination(DefaultMutableTreeNode node) {
		String s = getPathFromNode(node);
		PM_Sequence sequence = new PM_SequenceBase(s, "");
		sequence.setStringLeaf(true);
		return sequence;
	}

	@Override
	public String getType() {
		return "b";
	}
}
