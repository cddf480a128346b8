/*
 * Keeps the album trees of several windows in step, pairing each registered window base by list
 * position with its album tree window. show attaches the shared expansion and selection listeners
 * to the tree of the shown window only and removes them from all others. When the shown tree
 * expands or collapses a path, the expansion listener repeats that path on every other registered
 * tree, skipping the shown one.
 */
package pm.other.sequence;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import pm.other.logging.PM_Log;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_sub.SubWindowAlbumUI;

public class PM_TreeAlbumUpdate {

    private static final String TAG  = PM_TreeAlbumUpdate.class.getSimpleName();

    /**
     * These three lists are filled together in add, so index i in each refers to the same window.
     */
    private List<PM_TreeWindow> listTreeWindow = new ArrayList<>();
    private List<PM_WindowBase> listWindowBase = new ArrayList<>();
    private List<TreeSelectionListener> listTreeSelectionListener = new ArrayList<>();
    private TreeSelectionListener myTreeSelectionListener;
    private TreeExpansionListener myTreeExpansionListener;
    private PM_WindowBase windowSchown = null;

    public static PM_TreeAlbumUpdate instance;

    /**
     * Created on the first call; the constructor builds the listener objects once, so show adds
     * and removes the very same instances.
     */
    public static PM_TreeAlbumUpdate getInstance() { 
        if (instance == null) {
            instance = new PM_TreeAlbumUpdate();                                
        }
        return instance;        
    }
    
    private PM_TreeAlbumUpdate() {
        myTreeSelectionListener = getMyTreeSelectionListener();
        myTreeExpansionListener = getMyTreeExpansionListener();
    }
    
    /**
     * Appends the window and its album tree in one step; calling it twice for the same window
     * gives two entries, and indexOf then finds only the first.
     */
    public void add(PM_WindowBase windowBase, SubWindowAlbumUI subWindow) {
        listWindowBase.add(windowBase);
        listTreeWindow.add(subWindow.getTreeWindowAlbum());
        listTreeSelectionListener.add(subWindow.getTreeWindowAlbum().getTreeSelectionListener());        
    }
    
    /**
     * windowSchown is updated before the check, so it holds the window even when that window was
     * never registered.
     */
    public void show(PM_WindowBase windowShown) {
        windowSchown = windowShown;
        
        if (!listWindowBase.contains(windowShown)) {
            PM_Log.inst().prog(TAG, "#show windowBase not in listWindowBase");
            return;
        }
        int idxWindow = listWindowBase.indexOf(windowShown);
        // The listeners sit only on the shown window's tree, so mirroring a path into the other
        // trees does not trigger this listener again.
        for (int ictr = 0; ictr < listTreeWindow.size(); ictr++) {
            PM_TreeWindow treeWindow = listTreeWindow.get(ictr);
            if (ictr == idxWindow) {
                treeWindow.addTreeExpansionListener(myTreeExpansionListener);
                treeWindow.addTreeSelectionListener(myTreeSelectionListener);
            } else {
                treeWindow.removeTreeExpansionListener(myTreeExpansionListener);
                treeWindow.removeTreeSelectionListener(myTreeSelectionListener);                
            }
        }
    }
    
    private TreeSelectionListener getMyTreeSelectionListener() {
        return new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
            }
        };
    }

    private TreeExpansionListener getMyTreeExpansionListener() {
        return new TreeExpansionListener() {
            @Override
            public void treeCollapsed(TreeExpansionEvent eventCollapsed) {
                // The shown tree has already collapsed the path itself; every other tree gets the
                // same TreePath.
                int idxWSchown = getListIndex(windowSchown);
                for (int ictr = 0; ictr < listTreeWindow.size(); ictr++) {
                    if (ictr == idxWSchown) continue; //  Diese reagiert sonst doppelt
                    PM_TreeWindow treeWindow = listTreeWindow.get(ictr);
                    treeWindow.collapsePath(eventCollapsed.getPath());
                }
            }

            @Override
            public void treeExpanded(final TreeExpansionEvent eventExpanded) {
                int idxWSchown = getListIndex(windowSchown);
                for (int ictr = 0; ictr < listTreeWindow.size(); ictr++) {
                    if (ictr == idxWSchown) continue; //  Diese reagiert sonst doppelt
                    PM_TreeWindow treeWindow = listTreeWindow.get(ictr);
                    treeWindow.expandPath(eventExpanded.getPath());
                }
            }
        };
    }
    
    /**
     * Returns 0 when no window has been shown yet and -1 for an unregistered one, in which case
     * the loops skip no tree.
     */
    private int getListIndex(PM_WindowBase windowBase) {
        if (windowBase == null) {
            PM_Log.inst().prog(TAG, "#getListIndex. window shown == null");
            return 0;
        }
        return listWindowBase.indexOf(windowBase);
    }
    
    private void repaintTreeWindow(PM_TreeWindow treeWindow) {
        DefaultMutableTreeNode nodeSibling = PM_ModifyAlbum.getInstance().getSelectedNode();
        if (nodeSibling != null) {
            treeWindow.getTreeModel().reload(nodeSibling);
        }        
    }
      
}
