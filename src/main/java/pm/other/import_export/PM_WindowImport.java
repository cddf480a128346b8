/*
 * Provides the main-window panel for the import view. It wraps a PM_WindowImportGUI and forwards
 * closing, focus traversal, tree access and picture lookups to it. While importTakePlace(true) is
 * in effect, requestToChangeWindow refuses every switch to another window. The GUI is held
 * statically, so getImportIndex works without an instance, and each new window replaces it.
 */
package pm.other.import_export;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import pm.other.index.PM_Index;
import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_TreeWindow;
import pm.utilities.PM_Interface;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_sub.SubWindowBaseUI;

public class PM_WindowImport extends PM_WindowBase implements PM_Interface {
    private static final String TAG = PM_WindowImport.class.getSimpleName();

    /**
     * Overwritten by every constructor call, so the static accessors always use the GUI of the
     * most recently built window.
     */
    public static PM_WindowImportGUI gui;
    private boolean importOccurs = false;

    public PM_WindowImport(ComponentAdapter adapter) {
        super(adapter);

        gui = new PM_WindowImportGUI(this, windowMain);

        setLayout(new BorderLayout());
        add(gui.getImportPanel());
    }

    @Override
    public String getF1HelpID() {
        return "gui-import";
    }

    @Override
    public void close() {
        gui.close();
    }

    @Override
    public boolean displayedPicture(PM_Picture picture) {
        return false;
    }

    /**
     * Sets the flag that requestToChangeWindow checks, and lets the GUI reflect the import state.
     */
    public void importTakePlace(boolean b) {
        importOccurs = b;
        gui.importTakePlace(b);
    }

    public static PM_Index getImportIndex() {
        return gui.getIndex();
    }

    @Override
    public boolean requestToChangeWindow(PM_WindowBase newWindow, PM_WindowBase oldWindow) {
        // leaving the window is not allowed while an import is running
        return !importOccurs;
    }

    public PM_TreeWindow getTreeWindowNew() {
        return gui.treeWindowNew;
    }

    @Override
    public void doubleClickOnTree(DefaultMutableTreeNode node, PM_TreeWindow tree) {
        List<PM_Picture> picturesResult = gui.getPictureList(node);

        // An empty node result does nothing. Otherwise the slide show starts at the first picture
        // of the list.
        if (picturesResult.size() == 0)
            return;
        windowMain.callSlideShow(picturesResult.get(0), picturesResult, 1, null);
    }

    @Override
    public boolean appendPictureList(List<PM_Picture> list) {
        // Appends to this window's own index from the base class, not to the GUI's import index.
        return getIndex().indexData.appendPictureList(list);
    }

    @Override
    public List<SubWindowBaseUI> getFocusTraversalList() {
        return gui.getFocusTraversalList();
    }
}
