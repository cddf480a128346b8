package pm.other.sequence;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import pm.other.dragndrop.PM_TreeWindowDragAndDrop;
import pm.utilities.PM_Interface;
import pm.window.dialog.PM_ShowDialog;

/**
 * <code>treeModel</code> ist das {@link PM_TreeModelNew}
 */
public class PM_TreeWindowNew extends PM_TreeWindowDragAndDrop implements PM_Interface {

    public PM_TreeWindowNew() {
        super(PM_TreeModelNew.getInstance());
        // With the root hidden, the top-level entries appear as the roots of the tree.
        this.setRootVisible(false);
    }


    /**
     * Falls der ausgewählte Knoten eine Serie repräsentiert,
     * kann die Menüzeile um den Eintrag 'löschen' erweitert werden.
     * 
     * @param popupMenu
     * @param node
     */
    @Override
    protected void editPopupMenu(JPopupMenu popupMenu, DefaultMutableTreeNode node) {
        // Only sequence nodes get the delete entry. doMenuItemDeleteNode repeats this check
        // because it can be reached without the menu.
        if (node.getUserObject() instanceof PM_SequenceNew) {
            popupMenu.add(menuItemDeleteNode);
        }
    }


    /**
     * Der Eintrag wird nach Rückfrage gelöscht, falls er eine Serie repräsentiert.
     */
    @Override
    protected void doMenuItemDeleteNode(DefaultMutableTreeNode node) {
        if (!(node.getUserObject() instanceof PM_SequenceNew)) {
            return;
        }

        int ret = PM_ShowDialog.selectionYesNo(this, "Eintrag entfernen?", null, JOptionPane.NO_OPTION);
        // The sequence is deleted first and then its node is removed from the model. The root is
        // reported as changed so its display can update.
        if (ret != JOptionPane.NO_OPTION && ret != JOptionPane.CLOSED_OPTION) {
            ((PM_SequenceNew) node.getUserObject()).deleteSequence();
            treeModel.removeNode(node);

            treeModel.nodeChanged(treeModel.getRootNode());
        }
    }
}
