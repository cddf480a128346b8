/*
 * Builds a tab window with the album tree on the left and the TLPD sub window on the right in a
 * horizontal split pane. Once built, it registers with PM_TreeAlbumUpdate and PM_ModifyAlbum and
 * hands the album tree to the TLPD sub window. Tab changes are delegated to those two album
 * managers. Picture display and append requests are declined, closing is always allowed, and
 * PM_ModifyAlbum decides whether this tab may be left.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_ModifyAlbum;
import pm.other.sequence.PM_TreeAlbumUpdate;
import pm.other.sequence.PM_TreeWindowAlbum;
import pm.utilities.PM_Interface;
import pm.window.windows_sub.SubWindowAlbumUI;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.SubWindowTlpdUI;

/**
 * Show the TLPD window.
 */

public class PM_WindowTLPD extends PM_WindowBase implements PM_Interface {

    private static final String TAG = PM_WindowTLPD.class.getSimpleName();

    private SubWindowAlbumUI subwindowAlbumUI;
    private SubWindowTlpdUI subWindowTlpdUI;

    private PM_TreeWindowAlbum treeWindowAlbum;

    /**
     * Construct window data and necessary listeners.
     *
     * @param adapter Component adapter passed to the base window.
     */
    public PM_WindowTLPD(ComponentAdapter adapter) {
        super(adapter);
        initWindow();
    }

    /**
     * Create the split pane with the album and the TLPD sub windows.
     */
    private void initWindow() {
        setLayout(new BorderLayout());
        JPanel panelRight = getPanelRight();
        JPanel panelAlbum = getPanelAlbum();
        // Resize weight 0.25 gives the album side a quarter of any extra width when the window
        // grows.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelAlbum, panelRight);
        splitPane.setOneTouchExpandable(true);
		splitPane.setResizeWeight(0.25);
        add(splitPane);
        // These calls need subwindowAlbumUI, so they must follow getPanelAlbum(); afterwards the
        // TLPD sub window shares the same album tree.
        PM_TreeAlbumUpdate.getInstance().add(this, subwindowAlbumUI);
        PM_ModifyAlbum.getInstance().add(this, subwindowAlbumUI.getTreeWindowAlbum(), subwindowAlbumUI);
        subWindowTlpdUI.setTreeWindowAlbum(subwindowAlbumUI.getTreeWindowAlbum());
    }

    /**
     * Called when the selected window tab is changed.
     */
    @Override
    public void changeWindow(PM_WindowBase windowOld) {
        // On becoming the selected tab, PM_ModifyAlbum is told about the switch from the old
        // window, and the album tree is shown for this one.
        PM_ModifyAlbum.getInstance().changeWindow(windowOld, this);
        PM_TreeAlbumUpdate.getInstance().show(this);
    }

    private JPanel getPanelAlbum() {
        subwindowAlbumUI = new SubWindowAlbumUI(this);
        treeWindowAlbum = subwindowAlbumUI.getTreeWindowAlbum();
        add(subwindowAlbumUI.getWindow());
        return (JPanel) subwindowAlbumUI.getWindow();
    }

    private JPanel getPanelRight() {
        subWindowTlpdUI = new SubWindowTlpdUI(this);
        return (JPanel) subWindowTlpdUI.getWindow();
    }

    @Override
    public boolean displayedPicture(PM_Picture picture) {
        return false;
    }

    @Override
    public boolean appendPictureList(java.util.List<PM_Picture> list) {
        return false;
    }

    @Override
    public boolean requestToChangeWindow(PM_WindowBase windowNew, PM_WindowBase windowOld) {
        // Only leaving this window is checked; PM_ModifyAlbum decides whether the switch may go
        // ahead.
        if (windowOld != this) return true;
        return PM_ModifyAlbum.getInstance().requestToChangeWindow(windowOld, windowNew);
    }

    @Override
    public boolean requestToClose() {
        return true;
    }

    /**
     * The focus traversal lists are loaded here.
     *
     * @return Focus traversal.
     */
    @Override
    public List<SubWindowBaseUI> getFocusTraversalList() {
        // Focus moves from the album tree to the TLPD sub window, in that order.
        List<SubWindowBaseUI> list = new ArrayList<>();
        list.add(subwindowAlbumUI);
        list.add(subWindowTlpdUI);
        return list;
    }

}
