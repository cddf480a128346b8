/*
 * Coordinates viewing and editing of album picture sequences between the left picture window and
 * several registered album tree windows on the right, through one shared instance and the
 * modifyStatus state machine. Displaying a sequence loads its pictures into the left window and
 * attaches a listener that moves the status to LEFT_HAS_MODIFIED when that list departs from the
 * loaded baseline. Appending pictures from the right collects them in a pending list under
 * TREE_HAS_MODIFIED. Before another sequence is shown or appended to, makeChangesPermanent lets
 * the user write back, discard or cancel, then resets the toolbars and reloads every registered
 * tree.
 */
package pm.other.sequence;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowLeft;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_sub.SubWindowAlbumUI;
import pm.window.windows_sub.SubWindowEditSequDescriptionUI;

public class PM_ModifyAlbum implements PM_Interface {
    private static final String TAG = PM_ModifyAlbum.class.getSimpleName();

    private ModifyStatus modifyStatus = ModifyStatus.NOTHING;
    /**
     * Only LEFT_HAS_MODIFIED and TREE_HAS_MODIFIED count as unsaved changes; SELECTED is the
     * resting state after changes are written, discarded or the left title is cleared.
     */
    private enum ModifyStatus
    {
        NOTHING, SELECTED,
        LEFT_DISPLAYED,     // sequence shown in LEFT, not editable
        LEFT_CAN_MODIFY,    // sequence shown in LEFT for editing
        LEFT_HAS_MODIFIED,  // LEFT changed, not yet permanent
        TREE_HAS_MODIFIED   // pictures appended in album tree, not yet permanent
    }

    /**
     * Toolbar colors: changed for unsaved edits, not changed for an editable but untouched
     * sequence, display for a read-only view or a finished write.
     */
    public static Color ALBUM_CHANGED = COLOR_LABEL_CHANGED;
    public static Color ALBUM_CHANGED_TREE = Color.ORANGE;
    public static Color ALBUM_NOT_CHANGED = Color.GREEN;
    public static Color ALBUM_DISPLAY = Color.LIGHT_GRAY;

    /**
     * These three lists are parallel: add appends one entry to each, so the same index names a
     * base window, its album tree and its album sub-window.
     */
    private List<PM_WindowBase> allWindowBase = new ArrayList<>();
    private List<PM_TreeWindowAlbum> allTreeWindowAlbum = new ArrayList<>();
    private List<SubWindowAlbumUI> allSubWindowAlbum = new ArrayList<>();

    private PM_WindowBase lastSelectedWindowAlbum= null;
    private PM_WindowLeft windowLeft;
    private PM_Listener windowLeftChangeListener;

    private PM_Sequence selectedSequence = null;    // selected Sequence

    private DefaultMutableTreeNode selectedNode = null; // if node no longer selected, Album must be made permanent
    private final List<PM_Picture> pictureListAppend = new ArrayList<>();        // pictures to append, not yet permanent
    /**
     * Baseline pictures last loaded into the left window; the change listener compares the left
     * list against it to decide whether anything was edited.
     */
    private List<PM_Picture> sequencePictureList = new ArrayList<>();

    public static PM_ModifyAlbum instance;
    /**
     * Created lazily on first call; the constructor reads the left window from PM_WindowMain, so
     * the main window must exist before this is first called.
     */
    public static PM_ModifyAlbum getInstance() {
        if (instance == null) {
            instance = new PM_ModifyAlbum();
        }
        return instance;
    }

    public void displaySequence(DefaultMutableTreeNode selNode, PM_Sequence selectedSequence, String description) {
        // Pending changes must first be written or discarded; if the user cancels, the current
        // display stays untouched.
        if (hasSequenceModified() && !makeChangesPermanent())
            return;     // only if saved or discarded

        this.selectedNode = selNode;

        if (!displaySequenceLeftWindow(description))
            return;
        modifyStatus = ModifyStatus.LEFT_DISPLAYED;
        // The title comes from getAlbumName, which prefers the newly stored selectedNode; with
        // description "x" it reads "Serie: <name>(K x)".
        String title = getLeftWindowTitle(selectedSequence);
        if ((description != null) && (!description.isEmpty()))
            title += "(K " + description + ")";
        windowLeftSetTitleColorInToolbar(title, ALBUM_DISPLAY);
    }

    public void displaySequenceForEdit(DefaultMutableTreeNode selNode, PM_Sequence sequence) {
        // Same guard as displaySequence, but here the sequence is stored as the target for later
        // writes and the status becomes LEFT_CAN_MODIFY, which arms the change listener.
        if (hasSequenceModified() && !makeChangesPermanent())
            return;     // only if saved or discarded

        this.selectedNode = selNode;
        this.selectedSequence = sequence;

        if (!displaySequenceLeftWindow(null))
            return;
        modifyStatus = ModifyStatus.LEFT_CAN_MODIFY;
        windowLeftSetTitleColorInToolbar(getLeftWindowTitle(sequence), ALBUM_NOT_CHANGED);
    }

    @Deprecated
    public void displaySequenceDescription(DefaultMutableTreeNode selNode, PM_Sequence sequence) {
    }

    /**
     * Gate used before switching sequences: true only when edits in the left window or appended
     * pictures are not yet written back.
     */
    public boolean hasSequenceModified() {
        return (modifyStatus == ModifyStatus.LEFT_HAS_MODIFIED) || (modifyStatus == ModifyStatus.TREE_HAS_MODIFIED);
    }

    /**
     * A null sequence keeps the previously selected sequence while the node is still replaced.
     */
    public void setNodeAndSequenceSelected(DefaultMutableTreeNode selNode, PM_Sequence sequence) {
        this.selectedNode = selNode;
        if (sequence != null)
            selectedSequence = sequence;
    }

    public boolean makeLastPermanent() {
        // Returns false only when unsaved changes exist and the user cancels; otherwise the left
        // title is cleared, which also sets the status to SELECTED.
        if (hasSequenceModified() && !makeChangesPermanent())
            return false;

        windowLeftDeleteTitleInToolbar();    // show nothing
        return true;
    }

    public DefaultMutableTreeNode getSelectedNode() {
        return selectedNode;
    }

    /**
     * True while the left window holds an editable sequence, whether or not it has been changed
     * yet.
     */
    public boolean cannotOverwrite() {
        return ((modifyStatus == ModifyStatus.LEFT_CAN_MODIFY) || (modifyStatus == ModifyStatus.LEFT_HAS_MODIFIED));
    }

    public boolean requestToChangeWindow(PM_WindowBase last, PM_WindowBase newbase) {
        // Returns false only when both arguments are the same object; every other combination
        // yields true.
        if (last == newbase) {
            PM_Log.inst().prog(TAG, "#requestToChangeBaseWindow. last == new: " + last.getName());
            return false;
        } else if ((!allWindowBase.contains(last)) && (!allWindowBase.contains(newbase)))
            return true;

        return true;
    }

    public void changeWindow(PM_WindowBase last, PM_WindowBase newbase) {     // change albumWindow changed without leaving windowAlbum
        // The first call only records the current album window; later calls copy scroll position,
        // hit count, sequence name and expand button text from the previous one.
        if (lastSelectedWindowAlbum == null)
            lastSelectedWindowAlbum = newbase;
        else {
            makeAlbumTreeEqual(newbase);
        }
    }

    public void selectionChanged(PM_WindowBase window) {
    }

    public void changedWindow(PM_WindowBase window) {
    }

    public void newAlbum() {
    }

    public void add(PM_WindowBase baseWindow, PM_TreeWindowAlbum treeWindowAlbum, SubWindowAlbumUI subWindowAlbumUI) {
        allWindowBase.add(baseWindow);
        allTreeWindowAlbum.add(treeWindowAlbum);
        allSubWindowAlbum.add(subWindowAlbumUI);
    }

    /** left undo button: the album edited in LEFT gets back its pictures as last written */
    public void undoAlbumChanges() {
        if (modifyStatus != ModifyStatus.LEFT_HAS_MODIFIED)
            return;
        displaySequenceLeftWindow(null);
        modifyStatus = ModifyStatus.LEFT_CAN_MODIFY;
        windowLeftSetColorInToolbar(ALBUM_NOT_CHANGED);
        windowLeftEnableUndoButton(false);
    }

    public void appendPictureToSelectedSequence(List<PM_Picture> pictureToAppend) {
        // Only acts when the window selected on the right is one of the registered album windows.
        PM_WindowBase basewindow = PM_WindowMain.getInstance().getWindowRight().getWindowSelected();
        if (!allWindowBase.contains(basewindow))
            return;
        int size = pictureToAppend.size();

        // Edits pending in the left window must be settled first, since appending replaces them as
        // the one kind of pending change.
        if (modifyStatus == ModifyStatus.LEFT_HAS_MODIFIED)
        if (!makeChangesPermanent())
            return;
        SubWindowAlbumUI subWindowAlbumUI =  getSubWindowAlbumUI();
        if (subWindowAlbumUI == null) {
            PM_ShowDialog.error(null, "Sie wollen ein Bild einer Albumserie hizufügen,\nhaben aber kein Album Arbeitsfenster angezeigt.\nWählen Sie ein ALbum Arbeitsfenster aus und selektieren einen Albumeintrag");
            return;
        }
        PM_TreeWindow treeWindowAlbum = subWindowAlbumUI.getTreeWindowAlbum();
        // The append target is whatever node the album tree currently has selected.
        selectedNode = treeWindowAlbum.getSelectedNode();
        if (selectedSequence == null) {
            PM_ShowDialog.error(null, "Sie haben keine Album Sequenz selektiert");
            return;
        }
        // Confirmation is asked only for more than one picture; answering no or closing the dialog
        // aborts.
        if (size > 1) {
            int selection = PM_ShowDialog.selectionYesNo(null, "Sie haben " + size + " Bilder selektiert.\nWollen Sie alle selektierten der Album Serie hinzufügen?", "Window title", JOptionPane.INFORMATION_MESSAGE);
            if ((selection == JOptionPane.NO_OPTION) || (selection == JOptionPane.CLOSED_OPTION))
                return;
        }

        treeWindowAlbum.scrollPathToVisible(treeWindowAlbum.getSelectionPath());

        List<PM_Picture> pictureListSelected = getPictureListSelected();
        // Entering the append state: nothing happens if every picture already belongs to the
        // sequence, and the old pending list is dropped.
        if (modifyStatus != ModifyStatus.TREE_HAS_MODIFIED) {
            if (allNewInPictureList(pictureListSelected, pictureToAppend))
                return ;
            // This call sets the status to SELECTED, so TREE_HAS_MODIFIED must be assigned after
            // it or it would be overwritten.
            windowLeftDeleteTitleInToolbar();
            modifyStatus = ModifyStatus.TREE_HAS_MODIFIED;
            pictureListAppend.clear();              //  first
            albumSetTitleColorInToolbar(getSubWindowAlbumUI().getSequenceName(), ALBUM_CHANGED);
            treeWindowAlbum.getTreeModel().reload(selectedNode);
        }
        // nothing to do if all pictures are already in the sequence or already appended
        if (allNewInPictureList(pictureListSelected, pictureToAppend))
            return ;
        // Returns when every given picture was already collected earlier, so the hit count is not
        // changed.
        if (allNewInPictureList(pictureListAppend, pictureToAppend))
            return ;

        // Only pictures neither in the sequence nor already collected are added, e.g. 2 already
        // collected plus 3 given, one of them collected before, shows 4 hits.
        List<PM_Picture> newPictures = new ArrayList<>(pictureToAppend);
        newPictures.removeAll(pictureListSelected);
        newPictures.removeAll(pictureListAppend);
        // The shown hit count is the collected pictures plus the genuinely new ones, computed
        // before they are added.
        subWindowAlbumUI.setHitsAppend(pictureListAppend.size() + newPictures.size());
        pictureListAppend.addAll(newPictures);
    }

    // true if every picture of newList is already contained in listRef
    private boolean allNewInPictureList (List<PM_Picture> listRef, List<PM_Picture> newList) {
        // Returns true for an empty newList; contains uses PM_Picture equality, not identity.
        for (PM_Picture picture : newList) {
            if (!listRef.contains(picture))
                return false;   // first one of newList not present in listRef
        }
        return true;
    }

    /**
     * Adds each picture of toAppend missing from aList and returns how many were added; toAppend
     * [a,b] with aList [b] adds a and returns 1.
     */
    private int appendAllToList(List<PM_Picture> toAppend, List<PM_Picture> aList) {
        int appended = 0;
        for (PM_Picture ap : toAppend) {
            if (aList.contains(ap))
                continue;
            aList.add(ap);
            appended++;
        }
        return appended;
    }

    public boolean canDrop(DefaultMutableTreeNode target) {
        // With no selected node the user is told and the drop refused; otherwise only a drop on
        // the very same node object is accepted.
        if (selectedNode == null) {
            PM_ShowDialog.error(null, "Sie haben keine Album Sequenz selektiert");
            return false;
        }
        if (target != selectedNode)
            return false;
        else
            return true;
    }

    public List<PM_WindowBase> getAllWindowBase() {
        return allWindowBase;
    }

    public SubWindowEditSequDescriptionUI getSubWindowSequenceEditUI() {
        return PM_WindowMain.getInstance().getWindowRight().getWindowEditSequence().getSubWindowSequenceEditUI();
    }

    /**
     * Private so that getInstance owns the only instance; the listener is kept in a field so the
     * same object can be removed and re-added around reloads.
     */
    private PM_ModifyAlbum() {
        windowLeft = PM_WindowMain.getInstance().getWindowLeft();
        windowLeftChangeListener = new PM_Listener() {

            @Override
            public boolean actionPerformed(PM_Action action) {
                // In a read-only view any change in the left window clears its title; this path
                // calls the left window directly, so modifyStatus is not reset.
                if ((!hasSequenceModified() && (modifyStatus != ModifyStatus.LEFT_CAN_MODIFY)))
                    windowLeft.deleteTitleInToolbar();
                if (modifyStatus == ModifyStatus.LEFT_CAN_MODIFY) {
                    // Changes that leave the list equal to the baseline, such as moving a picture
                    // away and back, keep the unchanged state.
                    if (windowLeft.getPictureList().equals(sequencePictureList))
                        return true;
                    // Only the first real change in LEFT_CAN_MODIFY lands here; once
                    // LEFT_HAS_MODIFIED, later changes leave the status and colors as they are.
                    modifyStatus = ModifyStatus.LEFT_HAS_MODIFIED;
                    windowLeftSetColorInToolbar(ALBUM_CHANGED);
                    windowLeftEnableUndoButton(true);
                }
                return true;
            }
        };
    }

    private boolean displaySequenceLeftWindow(String description) {

        // The baseline is taken from the album tree's current selection rather than from a stored
        // sequence.
        sequencePictureList = getPictureListSelected();
        // With a description, keeps only pictures whose category string occurs inside it;
        // description "a,b" keeps pictures with category "b".
        if ((description != null) && (!description.isEmpty())) {
            List<PM_Picture> inSequ = new ArrayList<>();
            for (PM_Picture px : sequencePictureList) {
                String catstr = px.meta.getCategoryString();
                if (description.contains(catstr))
                    inSequ.add(px);
            }
            sequencePictureList = inSequ;
        }
        // The listener is detached while thumbnails are replaced, so loading the sequence is not
        // itself taken as a user edit.
        windowLeft.removeChangeListener(windowLeftChangeListener);
        PM_WindowMain.getInstance().getIndexThumbnails().indexData.clearAndAdd(sequencePictureList);
        // Focus goes to the first picture only when there is one, since get(0) would fail on an
        // empty list.
        if (!sequencePictureList.isEmpty())
            PM_WindowMain.getInstance().getIndexThumbnails().getIndexView().requestFocus(sequencePictureList.get(0), 1);
        windowLeft.addChangeListener(windowLeftChangeListener);
        // Always reports success; the callers' false branches never run.
        return true;
    }

    private List<PM_Picture> getPictureListSelected() {
        return getTreeWindow().getPictureListSelected();
    }

// ----------------------------- AlbumToolbar: left or right -------------------------
    public boolean makeChangesPermanent() {
        Object[] options = {"Zurückschreiben", "Verwerfen", "Abbrechen"};
        // Option index 2 cancels, 0 writes back, and any other result, such as 1 for discard,
        // skips writing but still resets the toolbars and status.
        int selection = PM_ShowDialog.selection(null, "Die Serie \"" + getAlbumName() + "\" wurde geändert, aber noch nicht zurückgeschreiben.\nÄnderungen zurückschreiben oder verwerfen?", null ,options, 0);

        if (selection == 2)
            return false;
        if (selection == 0) {
            List<PM_Picture> pictureListSelected = new ArrayList<>();
            // Left-window edits replace the sequence with the left list; tree appends are written
            // as the sequence's pictures followed by the collected ones.
            if (modifyStatus == ModifyStatus.LEFT_HAS_MODIFIED) {
                pictureListSelected = windowLeft.getPictureList();
            } else if (modifyStatus == ModifyStatus.TREE_HAS_MODIFIED) {
                pictureListSelected = selectedSequence.getAllPictures();
                pictureListSelected.addAll(pictureListAppend);
            } else {
                PM_Log.inst().prog(TAG, "#makeSequenceChangesPermanent. invalid modifyStatus: " + modifyStatus);
                return false;
            }

            // Only reached with a valid pending status, since any other status returns false above
            // without touching the sequence.
            selectedSequence.modifySequence(pictureListSelected);
        }
        getSubWindowAlbumUI().setHits(selectedSequence.getAllPictures().size());  // selected
        windowLeftDeleteTitleInToolbar();
        albumSetColorInToolbar(ALBUM_DISPLAY);

        // After write or discard the sizes are recomputed and the node is reloaded in every
        // registered tree, so all album windows show the new count.
        modifyStatus = ModifyStatus.SELECTED;
        PM_TreeModelAlbum.getInstance().updateSizes();
        for (PM_TreeWindowAlbum twa : allTreeWindowAlbum) {
            twa.getTreeModel().reload(selectedNode);
        }

        return true;
    }

    private String getLeftWindowTitle(PM_Sequence sequenceSelected) {
        return "Serie: " + getAlbumName();
    }

    private String getAlbumName() {
        // the album in hand: the tree's selection may already be on the next node
        return (selectedNode != null && selectedNode.getUserObject() instanceof PM_SequenceAlbum a) ? a.getLongName() : getTreeWindow().getAlbumName();
    }

    public SubWindowAlbumUI getSubWindowAlbumUI() {
        // Returns null when the window selected on the right is not a registered album window;
        // otherwise the parallel list index maps it to its sub-window.
        PM_WindowBase wBase = PM_WindowMain.getInstance().getWindowRight().getWindowSelected();

        if (!allWindowBase.contains(wBase))
            return null;
        int index = allWindowBase.indexOf(wBase);

        return allSubWindowAlbum.get(index);
    }

    /**
     * Precondition: an album window is selected on the right, since getSubWindowAlbumUI returns
     * null otherwise.
     */
    private PM_TreeWindow getTreeWindow() {
        SubWindowAlbumUI subWindow = getSubWindowAlbumUI();
        return subWindow.getTreeWindowAlbum();
    }

    /**
     * Applies the same tree path to every registered album tree except the given window, keeping
     * hidden album windows on the same selection.
     */
    public void selectInvisibleWindows(PM_WindowBase baseWindowNotToChange, TreePath path) {
        for (PM_WindowBase bwin : allWindowBase) {
            if (bwin == baseWindowNotToChange)
                continue;
            PM_TreeWindowAlbum twin = getTreeWindowAlbum(bwin);
            if (twin == null)
                continue;
            twin.setSelectionPath(path);
        }
    }

    private PM_TreeWindowAlbum getTreeWindowAlbum(PM_WindowBase window) {
        int pos = allWindowBase.indexOf(window);
        if (pos < 0)
            return null;
        return allTreeWindowAlbum.get(pos);
    }

    public void makeAlbumTreeEqual(PM_WindowBase aktWindow) {
        // Both windows must be registered: indexOf returns -1 for an unknown window and get would
        // then throw.
        if (lastSelectedWindowAlbum == aktWindow)
            return;

        int index = allWindowBase.indexOf(lastSelectedWindowAlbum);

        int aktIndex = allWindowBase.indexOf(aktWindow);
        SubWindowAlbumUI lastSubWindowAlbum = allSubWindowAlbum.get(index);
        SubWindowAlbumUI aktSubWindowAlbum = allSubWindowAlbum.get(aktIndex);

        JScrollPane lastTreeWindowAlbumScrollPane = allSubWindowAlbum.get(index).getTreeWindowAlbumScrollPane();
        JScrollPane aktTreeWindowAlbumScrollPane = allSubWindowAlbum.get(aktIndex).getTreeWindowAlbumScrollPane();

        aktTreeWindowAlbumScrollPane.getViewport().setViewPosition(lastTreeWindowAlbumScrollPane.getViewport().getViewPosition());
        aktSubWindowAlbum.setHits(lastSubWindowAlbum.getHits());
        aktSubWindowAlbum.setSequenceName(lastSubWindowAlbum.getSequenceName());
        aktSubWindowAlbum.getButtonExpand().setText(lastSubWindowAlbum.getButtonExpand().getText());

        PM_TreeWindowAlbum lastTreeWindowAlbum = allTreeWindowAlbum.get(index);
        PM_TreeWindowAlbum aktTreeWindowAlbum = allTreeWindowAlbum.get(aktIndex);

        // Recording the new window last makes it the source for the next switch.
        lastSelectedWindowAlbum = aktWindow;
    }

// ----------------------------- Toolbar ------------------
    private void windowLeftEnableUndoButton(boolean enable) {
        windowLeft.setButtonResetEnable(enable);
    }

    /**
     * Clearing the left title also resets the status to SELECTED and disables undo; callers that
     * set a new status must do so afterwards.
     */
    private void windowLeftDeleteTitleInToolbar() {
        modifyStatus =  ModifyStatus.SELECTED;
        windowLeft.deleteTitleInToolbar();
        windowLeftEnableUndoButton(false);
    }

    private void windowLeftSetColorInToolbar(Color albumChanged) {
        windowLeft.setColorInToolbar(albumChanged);
    }

    private void windowLeftSetTitleColorInToolbar(String title, Color color) {
        windowLeft.setTitleInToolbar(title, color);
    }

    public void albumSetTitleColorInToolbar(String title, Color color) {
        SubWindowAlbumUI subWindowAlbumUI = getSubWindowAlbumUI();
        subWindowAlbumUI.setSequenceName(title);
        subWindowAlbumUI.setSelectedSequenceColor(color);
    }

    /**
     * Keeps the currently shown sequence name and only changes its color.
     */
    public void albumSetColorInToolbar(Color color) {
        String title = getSubWindowAlbumUI().getSequenceName();
        getInstance().albumSetTitleColorInToolbar(title, color );
    }
}
