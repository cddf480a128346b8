/*
 * Provides the main window for editing sequence descriptions, with the album and sequence tree on
 * the left and an editing panel on the right of a split pane. During construction it registers
 * itself and its album sub-window with the PM_TreeAlbumUpdate and PM_ModifyAlbum singletons. It
 * also gives the album tree to the editing panel, so both sides work on the same tree. Window
 * changes are passed on to PM_ModifyAlbum, and closing always succeeds after the description panel
 * is cleared.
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
import pm.utilities.PM_Interface;
import pm.window.windows_sub.SubWindowAlbumUI;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.SubWindowEditSequDescriptionUI;

public class PM_WindowEditSequDescription extends PM_WindowBase implements PM_Interface {

    private SubWindowEditSequDescriptionUI subWindowSequenceEditUI;
    private SubWindowAlbumUI subwindowAlbumUI;
    private final static String TAG = PM_WindowEditSequDescription.class.getSimpleName();

    public PM_WindowEditSequDescription(ComponentAdapter compAdapter) {
        super(compAdapter);
        initWindow();
    }

    /**
     * Both sub-windows must exist before the registration calls below, which read subwindowAlbumUI
     * and subWindowSequenceEditUI.
     */
    private void initWindow() {
        setLayout(new BorderLayout());
        // SubWindowEditSequDescriptionUI rechts
        JPanel panelRight = getPanelRight();
        // Bildreihen/Alben links
        JPanel panelAlbum = getPanelAlbum();
        JSplitPane splitLR_Sequenz = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelAlbum, panelRight);
        splitLR_Sequenz.setOneTouchExpandable(true);
        // A resize weight of 0.25 gives the left album pane a quarter of any extra width and the
        // editing pane the rest.
        splitLR_Sequenz.setResizeWeight(0.25);

        add(splitLR_Sequenz);
        // ----- Album ----------------------------
        PM_TreeAlbumUpdate.getInstance().add(this, subwindowAlbumUI);
        PM_ModifyAlbum.getInstance().add(this, subwindowAlbumUI.getTreeWindowAlbum(), subwindowAlbumUI);
        // The editing panel works on the same tree object that PM_ModifyAlbum was registered with.
        subWindowSequenceEditUI.setTreeWindow(subwindowAlbumUI.getTreeWindowAlbum());
    }

    @Override
    public void changeWindow(PM_WindowBase other) {
        // PM_ModifyAlbum handles leaving the other window first, then the album tree is refreshed
        // for this window.
        PM_ModifyAlbum.getInstance().changeWindow(other, this);
        PM_TreeAlbumUpdate.getInstance().show(this);
    }

    public void clearDescription() {
        subWindowSequenceEditUI.clearDescription();
    }

    // Bereich im Tree Sequenz+Alben
    private JPanel getPanelAlbum() {
        subwindowAlbumUI = new SubWindowAlbumUI(this);
        add(subwindowAlbumUI.getWindow());
        return (JPanel) subwindowAlbumUI.getWindow();
    }

    private JPanel getPanelRight() {
        subWindowSequenceEditUI = new SubWindowEditSequDescriptionUI(this);
        return (JPanel) subWindowSequenceEditUI.getWindow();
    }

    @Override
    public boolean appendPictureList(List<PM_Picture> pictures) {
        // nicht zu gebrauchen
        return false;
    }

    @Override
    public boolean displayedPicture(PM_Picture picture) {
        // nicht zu gebrauchen
        return false;
    }

    @Override
    public boolean requestToChangeWindow(PM_WindowBase windowTo, PM_WindowBase windowFrom) {
        // betrifft der Antrag nicht dieses Fenster -> true
        if (windowFrom != this)
            return true;
        return PM_ModifyAlbum.getInstance().requestToChangeWindow(windowFrom, windowTo);
    }

    @Override
    public boolean requestToClose() {
        // DescriptionPanel leeren
        clearDescription();
        return true;
    }

    public SubWindowEditSequDescriptionUI getSubWindowSequenceEditUI() {
        return subWindowSequenceEditUI;
    }

    @Override
    public List<SubWindowBaseUI> getFocusTraversalList() {
        // Focus moves from the album tree to the editing panel, matching their left-to-right
        // layout.
        List<SubWindowBaseUI> traversalList = new ArrayList<>();
        traversalList.add(subwindowAlbumUI);
        traversalList.add(subWindowSequenceEditUI);
        return traversalList;
    }
}
