/*
 * Shows the album tree: a drag-and-drop tree over the album tree model singleton, in which folder
 * nodes hold String user objects and album nodes hold PM_SequenceAlbum objects. The actions built
 * here are handed to the key bindings in the constructor. Navigation actions first ask the album
 * modifier to make the last change permanent, then run the tree's own Swing actions. Copy and move
 * take two steps: pickupCopy or pickupMove stores one node, and pickupInsert places it at the
 * current selection through copyInsideTree or moveInsideTree, which use the same placement rule.
 * Popup handlers display, edit, slide-show or delete albums, and copy and delete keep each album's
 * set of double sequences up to date.
 */
package pm.other.sequence;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pm.other.dragndrop.PM_TreeWindowDragAndDrop;
import pm.other.keybindings.PM_KeyBindings;
import pm.other.logging.PM_Log;
import pm.other.lucene.PM_SearchLucene;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowEditSequDescription;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_main.PM_WindowRight;
import pm.window.windows_sub.SubWindowAlbumUI;
import pm.window.windows_sub.SubWindowBaseUI;

@SuppressWarnings("serial")
public class PM_TreeWindowAlbum extends PM_TreeWindowDragAndDrop implements PM_Interface {
    
    /**
     * Log tag passed to every PM_Log call in this class.
     */
    private static final String TAG = PM_TreeWindowAlbum.class.getSimpleName();
 
    
    /**
     * Set at the end of the constructor; invokeAction uses it as the tree whose action map is read
     * and as the event source.
     */
    private PM_TreeWindowAlbum twa;
    /**
     * At most one pickup field is set at a time. pickupCopy clears the move field, pickupMove
     * clears the copy field, and pickupInsert clears whichever one it used.
     */
    private DefaultMutableTreeNode pickupNodeCopy = null; 
    private DefaultMutableTreeNode pickupNodeMove = null;  

    /**
     * The same object as windowBaseUI, cast once for its toolbar, its expand button and its
     * selection callback.
     */
    private SubWindowAlbumUI subWindowAlbum;
    
    /**
     * windowBaseUI must be a SubWindowAlbumUI, or the cast below throws a ClassCastException.
     */
    public PM_TreeWindowAlbum(SubWindowBaseUI windowBaseUI) {
        super(PM_TreeModelAlbum.getInstance());
        this.windowBaseUI = windowBaseUI;
        this.subWindowAlbum = (SubWindowAlbumUI) windowBaseUI;
        PM_KeyBindings.getInstance().bindingsAlbum(this, subWindowAlbum.getToolbar());
        twa = this;
    }

    /**
     * Left empty: this tree's bindings are installed in the constructor through the key bindings
     * singleton.
     */
    @Override
    protected void makeKeyBinding() {
    }


    /**
     * Each arrow action is a new AbstractAction that goes through invokeAction with the name of a
     * standard JTree action-map entry: selectNext, selectPrevious, selectParent or selectChild.
     */
    public Action getActionDown() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {  
                                invokeAction("selectNext");
            }
        };
    }
    
    public Action getActionUp() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {                     
                                invokeAction("selectPrevious");
            }
        };
    }

    public Action getActionLeft() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {                     
                                invokeAction("selectParent");
            }
        };
    }

    public Action getActionRight() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {   
                                invokeAction("selectChild");
            }
        };
    }
    
    /**
     * The selection only moves when makeLastPermanent returns true; otherwise the key press does
     * nothing. The named action is looked up in the tree's action map, so a name missing from the
     * map would give null and throw on the call.
     */
    private void invokeAction(String action) {
        if(!PM_ModifyAlbum.getInstance().makeLastPermanent()) return;
        twa.getActionMap().get(action).actionPerformed(new ActionEvent(twa, ActionEvent.ACTION_PERFORMED, null));
    }

    
    /**
     * A node holding a sequence goes to the sequence delete, which asks before deleting an album
     * that has pictures. Any other node goes to the folder delete, which refuses while sequences
     * remain below it.
     */
    public Action getActionDelete() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                DefaultMutableTreeNode node = getSelectedNode();
                if(node == null) return;
                if(node.getUserObject() instanceof PM_Sequence) {
                    doMenuItemDeleteSequence(node);
                } else {
                    doMenuItemDeleteNode(node);
                }
            }
        };
    }
    /**
     * The copy, move and insert actions only forward to the pickup methods, which keep their state
     * in the pickup fields.
     */
    public Action getActionCopy() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                pickupCopy();
            }
        };
    }
    
    public Action getActionMove() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                pickupMove();
            }
        };
    }
    
    public Action getActionInsert() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                pickupInsert();
            }
        };
    }
    
    /**
     * Opens the popup menu for the last selected node; nothing happens when no tree node is
     * selected.
     */
    public Action getActionContext() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                showContextMenu();
            }
        };
    }
    
    /**
     * Does nothing when no album with a closed sequence is selected, or when the program runs
     * read-only.
     */
    public Action getActionEditSequence() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                PM_Sequence sequ = getSelectedSequence();
                if(sequ == null) return;
                if(PM_Utils.isReadOnly() == false)  PM_ModifyAlbum.getInstance().displaySequenceForEdit(getSelectedNode(), sequ);               
            }
        };
    }
    
    /**
     * An album node shows its own sequence, and a folder node (String user object) shows the
     * pictures of every album below it. Other user objects are ignored.
     */
    public Action getActionDisplaySequence() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                DefaultMutableTreeNode node = getSelectedNode();
                if(node.getUserObject() instanceof PM_SequenceAlbum) {
                    displayOneSeqence();
                }

                if(node.getUserObject() instanceof String) {
                    displayAllPictures(node);                  
                }
            }
        };
    } 
        
    /**
     * Moves keyboard focus from the tree to the toolbar's expand button; the next action moves it
     * back.
     */
    public Action getActionTreeToToolbar() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                subWindowAlbum.getButtonExpand().requestFocusInWindow();
            }
        };
    }
    
    public Action getActionToolbarToTree() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                subWindowAlbum.getTreeWindowAlbum().requestFocusInWindow();
            }
        };
    }
    
    /**
     * slideShowtype is passed through unchanged. The show starts at the first picture of the
     * category-filtered list, and an empty list starts nothing.
     */
    public Action getActionSlideShow(final int slideShowtype) {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if(isSequenceSelected() == false) return;
                List<PM_Picture> pl = getCatSelectedSequencePictures();
                if(pl.size() == 0) return;
                PM_WindowMain.getInstance().callSlideShow(pl.get(0), pl, slideShowtype, null);   
            }
        };
    }
    /**
     * display all pictures in this sequence
     */
    private void displayOneSeqence() {
        // getSelectedSequence gives the album's closed sequence, or null for a folder or an album
        // without one.
        PM_Sequence sequ = getSelectedSequence();
        if(sequ == null) return;
        PM_ModifyAlbum.getInstance().displaySequence(getSelectedNode(), sequ, null);    
    }
    
    /**
     * display all pictures below this sequence 
     */
    private void displayAllPictures(DefaultMutableTreeNode rootNode) {
        // The preorder walk collects pictures from every album at or below rootNode, in tree
        // order, and keeps duplicates. For example, a folder holding album A with 3 pictures and
        // then album B with 2 gives a list of 5, with A's pictures first.
        List<PM_Picture> pl = new ArrayList<PM_Picture>();
        Enumeration<?> nodes = rootNode.preorderEnumeration();
        
        while(nodes.hasMoreElements()) { /* summarize all leafs in this tree */
            DefaultMutableTreeNode node= (DefaultMutableTreeNode) nodes.nextElement();
            Object obj = node.getUserObject();            
            if(obj instanceof PM_SequenceAlbum) {
                pl.addAll(((PM_SequenceAlbum) obj).getPictureList());
            }
        }
        
        // The thumbnail index is replaced even when the list is empty, so showing an empty folder
        // clears it. Focus goes to the first picture only when there is one.
        PM_WindowMain.getInstance().getIndexThumbnails().indexData.clearAndAdd(pl);
        
        if(pl.isEmpty() == false) {
            PM_WindowMain.getInstance().getIndexThumbnails().getIndexView().requestFocus(pl.get(0), 1);
        }
        
        // The folder's text becomes the left window's toolbar title, tagged with the album display
        // mode.
        String text = rootNode.getUserObject().toString();
        PM_WindowMain.getInstance().getWindowLeft().setTitleInToolbar(text, PM_ModifyAlbum.ALBUM_DISPLAY);    
    }
    
    
    /**
     * Only an album with a closed sequence can be picked up for copying. A folder or the root gets
     * an error dialog, and an album without a closed sequence only gets a log entry. A successful
     * pickup cancels any pending move.
     */
    private void pickupCopy() {
        PM_SequenceAlbum seqAlbum = getSequenceAlbum();
        if(seqAlbum == null) {
            PM_ShowDialog.error(null, "Nur ein Album kann kopiert werden.");
            return;
        } 
        
        if(seqAlbum.getClosedSequence() == null) {
            PM_Log.inst().error(TAG,"#pickupCopy. album invalid: no closed sequnce", null);
            return;
        }
        
        pickupNodeCopy = getSelectedNode(); 
        pickupNodeMove = null;     
    }
    
    /**
     * Any node except the root can be picked up for moving, folders included. The root gets an
     * error dialog. A successful pickup cancels any pending copy.
     */
    private void pickupMove() {
        DefaultMutableTreeNode node = getSelectedNode();
        if(node == null) {
            PM_Log.inst().error(TAG,"#pickupMove. nodeselction valid", null);
            return;
        }
        
        if(node.isRoot()) {
            PM_ShowDialog.error(null, node.getUserObject().toString() + " kann nicht verschoben werden.");
            return;
        }
        
        pickupNodeCopy = null;
        pickupNodeMove = getSelectedNode(); 
    }
    
    
    /**
     * The selected node is the drop target. The picked node is cleared after one insert even when
     * copyInsideTree or moveInsideTree returns false, so each pickup is used at most once.
     */
    private void pickupInsert() {    
        if(pickupNodeCopy == null && pickupNodeMove == null) {
            PM_ShowDialog.error(null, "Es wurde kein Eintrag zum Verschieben oder Kopieren ausgewählt");
            return;
        }
        
        DefaultMutableTreeNode node = getSelectedNode();
        if(node == null) {
            PM_Log.inst().error(TAG,"#pickupInsert. nodeselction valid", null);
            return;
        }
        
        if(pickupNodeCopy != null) { // Eintrag soll kopiert werden
            copyInsideTree(pickupNodeCopy, node);
            pickupNodeCopy = null; 
            return;
        }
        
        if(pickupNodeMove != null) { // Eintrag soll verschoben werden
            moveInsideTree(pickupNodeMove, node);
            pickupNodeMove = null; 
            return;
        }

        pickupNodeMove = null;
        pickupNodeCopy = null;
        PM_Log.inst().prog(TAG, "#pickupInsert. pickup error");
    }

    /**
     * The sub window gets the new node's album, or null when the node is a folder or the root.
     */
    @Override
    protected void selectionValueChanged(TreePath path, DefaultMutableTreeNode node) {
        PM_SequenceAlbum sequenceAlbumOld = null; 
        if(node.getUserObject() instanceof PM_SequenceAlbum) {
            sequenceAlbumOld = (PM_SequenceAlbum) node.getUserObject();
        }
        subWindowAlbum.selectionHasChanged(path, node, sequenceAlbumOld);
    }
    
    /**
     * Returns the list from getPictureList of the selected album. An empty new list is returned
     * when nothing is selected (this case is logged) or when the node is not an album.
     */
    public List<PM_Picture> getSelectedSequencePictures() {
        List<PM_Picture> result = new ArrayList<PM_Picture>();
        TreePath path = getSelectionPath();
        if(path == null) {
            PM_Log.inst().error(TAG, "#getSelectedSequencePictures(). selected Path is null", null);  
            return result;
        }
        
        Object lastPathComponent = path.getLastPathComponent();
        if(lastPathComponent instanceof DefaultMutableTreeNode) {
            Object obj = ((DefaultMutableTreeNode)lastPathComponent).getUserObject();
            if(obj instanceof PM_SequenceAlbum) {
                result = ((PM_SequenceAlbum)obj).getPictureList();
            }
        }
        return result;
    }
    
    /**
     * Filters the selected album's pictures by its category string. A picture is kept when its own
     * category string occurs inside the album's string. For example, album "AC" keeps pictures
     * "A", "C" and "AC" and drops "B". A picture whose category string is empty is always
     * contained, so it is always kept.
     */
    public List<PM_Picture> getCatSelectedSequencePictures() {
        List<PM_Picture> noUseList = new ArrayList<PM_Picture>();
        List<PM_Picture> picList = new ArrayList<PM_Picture>();
        TreePath path = getSelectionPath();
        if(path == null) {
            PM_Log.inst().error(TAG, "#getSelectedSequencePictures(). selected Path is null", null);  
            return noUseList;
        }
        
        Object lastPathComponent = path.getLastPathComponent();
        if(lastPathComponent instanceof DefaultMutableTreeNode) {
            Object obj = ((DefaultMutableTreeNode)lastPathComponent).getUserObject();
            if(obj instanceof PM_SequenceAlbum) {
                PM_SequenceAlbum albumSequ = (PM_SequenceAlbum) obj;
                List<PM_Picture> all = albumSequ.getPictureList();
                String catContained = albumSequ.getCategogy();
                // An album with no category string returns its full picture list, unfiltered.
                if(catContained.isEmpty() == true) return all;
                
                for(PM_Picture pic : all) {      
                    if(catContained.contains(pic.meta.getCategoryString())) picList.add(pic);
                }
            }
        }       
        return picList;
    }
    
    /**
     * Needed because getLastSelectedPathComponent may be null, or an object that is not a
     * DefaultMutableTreeNode.
     */
    private void showContextMenu() {
        Object obj = getLastSelectedPathComponent();
        if(!(obj instanceof DefaultMutableTreeNode)) return;
        showContextMenu(null, (DefaultMutableTreeNode) obj);
    }
    
    
    
    
    /**
     * move in same tree
     * @param dragNode
     * @param dropNode
     * @return true if ok
     */
    private boolean moveInsideTree(DefaultMutableTreeNode dragNode, DefaultMutableTreeNode dropNode) {
        // A node cannot go into itself or below itself (the node itself counts as descendant).
        if(dragNode.isNodeDescendant(dropNode)) return false;
        // adjust root path in dragNode
        if(dragNode.getUserObject() instanceof PM_Sequence) {
            // Only sequence nodes get a new path. A folder node is moved without touching the
            // paths of the sequences below it.
            PM_Sequence pmSequ = (PM_Sequence) dragNode.getUserObject();
            DefaultMutableTreeNode dropNodeParent = (DefaultMutableTreeNode) dropNode.getParent();
            // The sequence path is built from the drop node's parent (from the root itself when it
            // is the drop node). An empty path means the root, so the path is only the long name.
            // Otherwise the path is joined with a dot, e.g. "Travel" + "." + "Rome" gives
            // "Travel.Rome".
            String dropPath = PM_TreeModel.getPathFromNode(dropNode.isRoot() ? dropNode : dropNodeParent);
            if(dropPath.length() == 0) { // drop at root node
                pmSequ.setPath(pmSequ.getLongName());
            } else {
                pmSequ.setPath(dropPath + "." + pmSequ.getLongName());
            }
        } 
        
        // move dragNode in new place
        DefaultMutableTreeNode dragNodeParent = (DefaultMutableTreeNode) dragNode.getParent();
        // The drag node is removed before the drop index is read, so the index already reflects
        // the removal. For example, with siblings [A, B, C], dropping A on C removes A to give [B,
        // C], reads C's index as 1, and gives [B, A, C].
        treeModel.removeNode(dragNode);                                                      
        
        DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode) dropNode.getParent();
        // The node is inserted at dropNode's position, before it among its siblings.
        int index = dropNode.isRoot() ? 0 : dropNode.getParent().getIndex(dropNode);
        // The root and an empty folder (a leaf whose user object is a String) take the node as
        // their last child instead of as a sibling.
        if(dropNode.isRoot() || (dropNode.isLeaf() && (dropNode.getUserObject() instanceof String))) {
            nodeParent = dropNode;
            index = dropNode.getChildCount();
        }  
        // The node is inserted through the tree model rather than the node itself, so the model
        // can notify the tree of the change.
        treeModel.insertNode(dragNode, nodeParent, index);
        
        if(dragNodeParent.getChildCount() == 0) {
        }
        
        // The tree path changed with the move, so the selection is set again from the node's new
        // position.
        setSelectionPath(getTreePath(dragNode));     // refresh selection path
        return true;
    }
    
    /**
     * Only album nodes are copied; a false result means nothing was inserted. The copy gets the
     * original's long name, a new short name "a" plus the next free album number, and the
     * original's closed sequence.
     */
    private boolean copyInsideTree(DefaultMutableTreeNode orgNode, DefaultMutableTreeNode dropNode) {
        if((orgNode.getUserObject() instanceof PM_SequenceAlbum) == false) return false;
       
        PM_SequenceAlbum seqOrg = (PM_SequenceAlbum) orgNode.getUserObject();
        PM_Sequence closedSeq   = seqOrg.getClosedSequence();
        // make album copy 
        String name = "a"+PM_Sequence.getNextFreeAlbumSequenceNumber();
        PM_SequenceAlbum seqCopy = new PM_SequenceAlbum(closedSeq.getLongName(), name);     
        seqCopy.setSeqClosed(closedSeq);    
        
        // The copy's size comes from searchSize on the copy, not from the original's stored size.
        seqCopy.setSize(seqCopy.searchSize());
        DefaultMutableTreeNode nodeCopy = new DefaultMutableTreeNode(seqCopy);
        // adjust root path
        DefaultMutableTreeNode nodeParentORG = (DefaultMutableTreeNode) dropNode.getParent();
        // The path is built with the same rule as in moveInsideTree: the root alone gives only the
        // long name, otherwise the drop parent's path, a dot and the long name.
        String dropPath = PM_TreeModel.getPathFromNode(dropNode.isRoot() ? dropNode : nodeParentORG);
        if(dropPath.length() == 0) { // drop at root node
            seqCopy.setPath(seqCopy.getLongName());
        } else {
            seqCopy.setPath(dropPath + "." + seqCopy.getLongName());
        }
        
        // insert in new tree
        DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode) dropNode.getParent();
        int index = dropNode.isRoot() ? 0 : dropNode.getParent().getIndex(dropNode);
        // This uses the same placement rule as moveInsideTree: before dropNode among its siblings,
        // or as the last child of the root or an empty folder.
        if(dropNode.isRoot() || (dropNode.isLeaf() && (dropNode.getUserObject() instanceof String))) {
            nodeParent = dropNode;
            index = dropNode.getChildCount();
        }       
        treeModel.insertNode(nodeCopy, nodeParent, index);
               
        // adjust doubleSequ
        Set<PM_SequenceAlbum> doubleOrg = seqOrg.getDoubleSequ();
        doubleOrg.add(seqOrg);
        doubleOrg.add(seqCopy);
        for(PM_SequenceAlbum album : doubleOrg) {
            album.setDoubleSequ(doubleOrg);
        }
        
        // The copy, the original and the root are all marked changed, so the tree redraws each of
        // them.
        treeModel.nodeChanged(nodeCopy);
        treeModel.nodeChanged(orgNode);
        treeModel.nodeChanged(treeModel.getRootNode());
        setSelectionPath(getTreePath(nodeCopy));
        return true;
    }
    
    /**
     * set selected sequence for display in indexThumbnails
     */
    public void setSequenceList() {
        // picListSelected is cleared and refilled in place rather than replaced, so any holder of
        // that list sees the new content.
        picListSelected.clear();
        picListSelected.addAll(getSelectedSequenceList());
    }
    
    /**
     * the selected album's pictures as they are now: the selection may have been set from another
     * album window, or the album written back, since the list was last filled
     */
    @Override
    public List<PM_Picture> getPictureListSelected() {
        setSequenceList();
        return picListSelected;
    }

    /**
     * Returns the picture list of any sequence node. Nothing selected, a selection that is not a
     * tree node, or a folder gives an empty new list.
     */
    private List<PM_Picture> getSelectedSequenceList() {
        ArrayList<PM_Picture> emptyPlist = new ArrayList<PM_Picture>();
        if(isSelectionEmpty()) return emptyPlist;
        DefaultMutableTreeNode dmNode = getSelectedNode();
        if(dmNode == null) return emptyPlist;
        Object obj = getLastSelectedPathComponent();
        if((obj instanceof DefaultMutableTreeNode) == false) return emptyPlist;
        obj = ((DefaultMutableTreeNode) obj).getUserObject();
        if(obj instanceof PM_Sequence) {       
            List<PM_Picture> plist = ((PM_Sequence)obj).getPictureList();    
            // check if categorie is selected
            if((obj instanceof PM_SequenceAlbum)) {
                String catContained = ((PM_SequenceAlbum)obj).getCategogy();
                if(catContained.isEmpty() == false) {
                    for(PM_Picture pm : plist) {
                        if(catContained.contains(pm.meta.getCategoryString())) {
                        }
                    }
                }
            }
            
            return plist;
        } 
        
        return emptyPlist;
    }
    
    /**
     * Returns the selected node's album, or null for a folder, the root or no selection. Unlike
     * getSelectedSequence, it does not require a closed sequence.
     */
    private PM_SequenceAlbum getSequenceAlbum() {
        DefaultMutableTreeNode dmNode = getSelectedNode();
        if(dmNode == null) return null;

        if(dmNode.getUserObject() instanceof PM_SequenceAlbum) {
            return (PM_SequenceAlbum) dmNode.getUserObject();
        } 
        return null;
    }
    
    /**
     * Returns the album's closed sequence, not the album itself. The result is null for no
     * selection, a folder, or an album without a closed sequence.
     */
    @Override
    public PM_Sequence getSelectedSequence() {
        DefaultMutableTreeNode dmNode = getSelectedNode();
        if(dmNode == null) return null;

        if(dmNode.getUserObject() instanceof PM_SequenceAlbum) {
            PM_SequenceAlbum sequA = (PM_SequenceAlbum) dmNode.getUserObject();
            if(sequA.hasClosedSequence() == true) {
                return sequA.getClosedSequence();
            }
        } 
        return null;
    }

    
    /*************************************************************************
     **
     **    Popup Menu
     **
     ************************************************************************/
      

    @Override
    protected boolean canDrag(TreeNode node) {
        return true;
    }

    @Override
    protected boolean doMenuItemDeleteSequence(DefaultMutableTreeNode node) {
        // Only albums are deleted here; any other user object returns false and leaves the tree
        // unchanged.
        Object obj = node.getUserObject();
        if(!(obj instanceof PM_SequenceAlbum)) return false;
        PM_SequenceAlbum pmSequAlbum = (PM_SequenceAlbum) obj;
        
        int size = pmSequAlbum.getSize();    
        if(size != 0) {
            // A sequence with no pictures is deleted without asking. Any answer other than No or
            // closing the dialog goes on to delete.
            int decision = PM_ShowDialog.selectionYesNo(null, "Serien mit " + size + " Bildern löschen?", null, JOptionPane.NO_OPTION);
            if(decision == JOptionPane.NO_OPTION || decision == JOptionPane.CLOSED_OPTION) {
                return false;
            }
        }
        
        // The picture chain is deleted only when the album has no copies. Otherwise this album
        // leaves the copy set, and a set with only one album left is cleared. For example,
        // deleting A' from {A, A'} leaves {A}, which is then emptied, and A's picture chain is
        // kept.
        Set<PM_SequenceAlbum> doubleSequ = pmSequAlbum.getDoubleSequ();
        if(doubleSequ.size() == 0) {
            pmSequAlbum.deletePictureChain();
        } else {
            doubleSequ.remove(pmSequAlbum);
            if(doubleSequ.size() == 1) doubleSequ.clear();
            for(PM_SequenceAlbum s : pmSequAlbum.getDoubleSequ()) {
                s.setDoubleSequ(doubleSequ);
            }
        }

        // The node is removed even when the album had copies. The root is then marked changed so
        // the tree redraws it.
        treeModel.removeNode(node); 
        treeModel.nodeChanged(treeModel.getRootNode());
        return true;   
    }

    @Override
    protected boolean doMenuItemEditSequenceDescription(DefaultMutableTreeNode node) {
        Object obj = node.getUserObject();
        if(!(obj instanceof PM_SequenceAlbum)) return false;
        PM_SequenceAlbum pmSequAlbum = (PM_SequenceAlbum) obj;
        // An album without a closed sequence has no description to edit, so false is returned.
        if(pmSequAlbum.hasClosedSequence() == false) return false;
        PM_WindowRight wr = PM_WindowMain.getInstance().getWindowRight();
        wr.changeToWindow("windowEditSequence");
        PM_WindowEditSequDescription we = (PM_WindowEditSequDescription) wr.getWindowSelected();
        PM_Sequence seqS = pmSequAlbum.getClosedSequence();  
        // Any exception from the Lucene search is logged, and the method still returns true.
        try {
            PM_SearchLucene searchLucene = new PM_SearchLucene();
            searchLucene.getHits(seqS);
            PM_WindowMain.getInstance().getWindowRight().changeToWindow("windowEditSequence");
        } catch (Exception e) {
            PM_Log.inst().error(TAG,"#searchSize. " + e.getMessage(), null);
        }
        return true;
    }
    
    @Override
    protected boolean doMenuItemDisplayEditSequence(DefaultMutableTreeNode node) {
        // Works on the current selection rather than on the node passed in.
        PM_Sequence sequ = getSelectedSequence();
        if(sequ == null) return false;
        PM_ModifyAlbum.getInstance().displaySequenceForEdit(getSelectedNode(), sequ);  
        return false;
    }
    
    @Override
    protected boolean doMenuItemCallSlideShow(DefaultMutableTreeNode node) {
        PM_Sequence sequ = getSelectedSequence();
        if(sequ == null) return false;
        
        // This popup entry always starts slide-show type 1, using the same category-filtered list
        // as the slide-show action.
        List<PM_Picture> pl = getCatSelectedSequencePictures();
        if(pl.size() == 0) return false; 
        PM_WindowMain.getInstance().callSlideShow(pl.get(0), pl, 1, null);
        return false; 
    }

    @Override
    protected boolean doMenuItemDisplaySequence(DefaultMutableTreeNode node) {
        PM_Sequence sequ = getSelectedSequence();
        if(sequ == null) return false;
        PM_ModifyAlbum.getInstance().displaySequence(getSelectedNode(), sequ, "");
        return false; 
    }

    /**
     * A null result from the name dialog means it was cancelled, and nothing is created.
     */
    @Override
    protected boolean doMenuItemNewSequence(DefaultMutableTreeNode node) {
        String nameNode = node.getUserObject().toString();
        String result = getNewNameDialog(nameNode, PM_I18n.getMsg("winTreeNewSequenceName")); 
        if(result == null) return false;

        List<PM_Picture> picList = new ArrayList<PM_Picture>();
        // The new sequence starts with an empty picture list and takes the entered name as its
        // long name. The album wrapping it is then inserted as the first child of node.
        PM_Sequence newSequ = new PM_SequenceExtended("????????", picList);
        newSequ.makeSequence();
        newSequ.setLongName(result);    
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newSequ);
        newSequ.setPath(PM_TreeModel.getPathFromNode(newNode));
        makeNewAlbumSequence(node, newSequ, result);
        
        // The folder is expanded only when it is collapsed, so the new album is shown.
        TreePath path = getTreePath(node);
        if(isCollapsed(path)) {
            expandPath(path);
        }
        
        return true; 
    }

    /**
     * create an album for the sequence and insert it as first child of node
     */
    private void makeNewAlbumSequence(DefaultMutableTreeNode node, PM_Sequence pmSequ, String result) {
        // The short name uses the same "a" plus next-free-number scheme as copyInsideTree, so
        // copied and new albums draw from one numbering.
        PM_SequenceAlbum pmSequAlbum = new PM_SequenceAlbum();
        String number = PM_Sequence.getNextFreeAlbumSequenceNumber();
        pmSequAlbum.setShortName("a"+number);    
        pmSequAlbum.setSeqClosed(pmSequ);     
        pmSequAlbum.setLongName(result);

        DefaultMutableTreeNode newNode1 = new DefaultMutableTreeNode(pmSequAlbum);   
        treeModel.insertNode(newNode1, node, 0);
    }

    @Override
    protected boolean canDrop(DefaultMutableTreeNode node, Object obj) {
        // A drop is refused only on a sequence node that is not a PM_SequenceExtended; folders and
        // the root always accept one.
        Object userObj = node.getUserObject();
        if(userObj instanceof PM_Sequence) {
            PM_Sequence pmSequ = (PM_Sequence) userObj;
            if(pmSequ instanceof PM_SequenceExtended) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void renderCell(JTree tree, DefaultMutableTreeNode node, DefaultTreeCellRenderer renderer) {
        // Non-album nodes other than the root are drawn in a bold version of the current font; the
        // root keeps the renderer's font.
        Object obj = node.getUserObject();
        if((obj instanceof PM_SequenceAlbum) == false) {
            if(node.isRoot()) return;
            Font currentFont = renderer.getFont();          // set font bold
            renderer.setFont(new Font(currentFont.getName(), Font.BOLD, currentFont.getSize()));
            return;
        }
            
        // An album gets the changed-album background only when it is the node the modifier has
        // selected and that node has unsaved modifications. In every other case opacity is
        // switched off, because Swing reuses one renderer for all cells and a background left on
        // would carry over to the next cell.
        if((obj instanceof PM_SequenceAlbum) == true &&
                (PM_ModifyAlbum.getInstance().getSelectedNode() == node) &&
                (PM_ModifyAlbum.getInstance().hasSequenceModified() == true)) { // change background of selected node
            renderer.setBackground(PM_ModifyAlbum.ALBUM_CHANGED_TREE);
            renderer.setOpaque(true);
        } else {
            renderer.setOpaque(false);
        }       
    }

    @Override
    protected void editPopupMenu(JPopupMenu popup, DefaultMutableTreeNode node) {
        // The root only offers a new folder. Sequence nodes get the display, edit, delete and
        // category entries. Folders get delete, rename, new folder and new sequence.
        if(node.getParent() == null) {
            popup.add(menuItemNewNode);
        } else if(node.getUserObject() instanceof PM_Sequence) {           
            popup.add(menuItemCallSlideShow);
            popup.add(menuItemDisplaySequence);
            popup.add(menuItemDisplayForEditSequence);
            popup.add(doMenuItemDeleteSequence);    
            popup.add(menuItemSequenceDescription);
            popup.add(menuItemChangeName);
            popup.addSeparator();
            popup.add(menuItemChangeCat);
            popup.add(menuItemDisplayChandedCat);
        } else {
            popup.add(menuItemDeleteNode);
            popup.add(menuItemChangeName);
            popup.add(menuItemNewNode);
            popup.add(menuItemNewSequence);
        }
    }
    
    @Override
    protected void doMenuItemDeleteNode(DefaultMutableTreeNode node) {
        // The preorder walk counts sequences at or below the node, the node itself included. The
        // folder is deleted only when the count is zero; otherwise an information dialog reports
        // the count, and the user must first move or delete those sequences.
        Set<PM_Sequence> sequs = new HashSet<PM_Sequence>();
        Enumeration<?> children = node.preorderEnumeration();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
            Object obj = child.getUserObject();
            if(obj instanceof PM_Sequence) sequs.add((PM_Sequence) obj);
        }
        if(sequs.isEmpty()) {
            PM_TreeModelAlbum.getInstance().deleteNode(node);
        } else {
            String text = sequs.size() + " Serien unterhalb des zu löschenden Ordners.\nVerschieben oder löschen Sie zunächst diese Serien.";
            PM_ShowDialog.information(null, "Es gibt " + text);
        }
    }   

}
