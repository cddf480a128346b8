/*
 * Singleton tree model holding new sequences directly under the root. A listener registered with
 * PM_LoadBase rebuilds the tree from PM_SequencesInout's new list each time it fires. insert puts
 * a single sequence at the top and then expands the import window's tree view.
 */
package pm.other.sequence;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import pm.other.import_export.PM_WindowImport;
import pm.other.inout.PM_LoadBase;
import pm.other.inout.PM_SequencesInout;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.window.windows_main.PM_WindowMain;

public class PM_TreeModelNew extends PM_TreeModel implements PM_Interface {

	private static PM_TreeModelNew instance = null;
	
	public static PM_TreeModelNew getInstance() {
		if (instance == null) {
			instance = new PM_TreeModelNew();
		}
		return instance;
	}
	
	private PM_TreeModelNew() {
		PM_LoadBase.addLoadDataListener(new PM_Listener() {
			@Override
			public boolean actionPerformed(PM_Action action) {
				List<PM_SequenceNew> newSeqs = PM_SequencesInout.getInstance().getNewList();
				loadNew(newSeqs);
				return false;
			}
		});
	}
	
	/**
	 * Clears the root before adding, so a load replaces the previous content. Sizes are recomputed
	 * per sequence, and reload refreshes views once after all are added.
	 */
	public void loadNew(List<PM_SequenceNew> newSeqs) {
		rootNode.removeAllChildren();
		for (PM_SequenceNew single : newSeqs) {
			single.setSize(single.searchSize());
			initAddSequence(single, rootNode);
		}
		reload();
	}

	public void insert(PM_Sequence sequence) {
		DefaultMutableTreeNode child = new DefaultMutableTreeNode(sequence);
		// Index 0 places the new sequence before all existing children.
		insertNode(child, rootNode, 0);
		// After the root change is signalled, the import window is looked up by tab name; the cast
		// throws ClassCastException if that tab holds another window type.
		nodeChanged(getRootNode());
		
		// damit neue sichtbar wird
		PM_WindowImport wi = (PM_WindowImport) PM_WindowMain.getInstance().getWindowRight().tabNameToWindow("windowImport");
		wi.getTreeWindowNew().expandTree(-1);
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
	public String getType() {
		return "n";
	}
}
