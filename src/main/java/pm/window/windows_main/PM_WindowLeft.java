/*
 * Builds the left main window around a SubWindowLeftUI and takes its index, so the picture list,
 * toolbar title and change listeners all go through that index's data and view. The constructor
 * creates the sub window, reads its index, lays it out and only then registers listeners, because
 * the listener bodies use the index. The listeners on the status panel, on metadata readiness and
 * on base loading keep the shown picture list and viewport in step with other parts of the
 * program.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pm.other.index.PM_IndexViewLeft;
import pm.other.inout.PM_LoadBase;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_ModifyAlbum;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.SubWindowLeftUI;

public class PM_WindowLeft extends PM_WindowBase implements PM_Interface {

    private static final String TAG = PM_WindowLeft.class.getSimpleName();

    /**
     * The only sub window of this window; getFocusTraversalList returns it as a one-element list.
     */
    private SubWindowLeftUI subWindow = null;

    public PM_WindowLeft(final ComponentAdapter ca) {
        super(ca);

        subWindow = new SubWindowLeftUI(this);
        subWindow.initCurrentSubWindow();

        // Must be assigned before addListener runs, since every registered listener reads index
        // when it fires.
        index = subWindow.getIndex();

        setLayout(new BorderLayout());
        add((JPanel) subWindow.getWindow());

        addListener();
    }

    public void addChangeListener(final PM_Listener listener) {
        index.indexData.addChangeListener(listener);
    }

    public void removeChangeListener(final PM_Listener listener) {
        index.indexData.removeChangeListener(listener);
    }

    public void deleteTitleInToolbar() {
        getIndexViewLeft().deleteTitleInToolbar();
    }

    public void setTitleInToolbar(final String title, final Color color) {
        getIndexViewLeft().setTitleInToolbar(title, color);
    }

    /**
     * Keeps the current title by reading it back and setting it again with the new color.
     */
    public void setColorInToolbar(final Color color) {
        final String title = getIndexViewLeft().getTitleInToolbar();
        getIndexViewLeft().setTitleInToolbar(title, color);
    }

    /**
     * The cast expects the left index to carry a PM_IndexViewLeft view; any other view type throws
     * ClassCastException.
     */
    private PM_IndexViewLeft getIndexViewLeft() {
        return (PM_IndexViewLeft) getIndex().getIndexView();
    }

    public void setButtonResetEnable(final boolean enabled) {
        getIndexViewLeft().setButtonResetEnable(enabled);
    }

    private void addListener() {
        PM_WindowStatusPanel.addActonListener(new PM_Listener() {

            @Override
            public boolean actionPerformed(final PM_Action action) {
                // Only events from the temporary-right button are handled; those whose string is
                // not "action" are ignored but still reported as handled.
                if (action.getType() == PM_WindowStatusPanel.BUTTON_TEMP_RIGHT) {
                    if (!action.getString().equals("action")) {
                        return true;
                    }
                    // ask before the modified album sequence gets replaced
                    if (PM_ModifyAlbum.getInstance().hasSequenceModified()) {
                        final int answere = PM_ShowDialog.selectionYesNo(null,
                                "Wollen Sie die Albumserie mit der tempor\u00e4ren Serien \u00fcberschreiben?", null, JOptionPane.NO_OPTION);
                        // No or closing the dialog keeps the current list, and the event is still
                        // reported as handled.
                        if (answere == JOptionPane.NO_OPTION || answere == JOptionPane.CLOSED_OPTION) {
                            return true;
                        }
                    }
                    // The event object is taken as an untyped list and replaces the whole index
                    // list through clearAndAdd.
                    final List pictures = (List) action.getObject();
                    index.indexData.clearAndAdd(pictures);
                }
                return true;
            }
        });

        // The album tree listener is registered only once metadata is ready, and each ready event
        // adds one more listener; each added listener refreshes this index's viewport whenever the
        // album tree changes.
        PM_MetadataRootRuntime.addReadyForUseListener(new PM_Listener() {

            @Override
            public boolean actionPerformed(final PM_Action action) {
                windowMain.getWindowRight().getWindowAlbum().getTreeWindowAlbum().addChangeListener(new PM_Listener() {

                    @Override
                    public boolean actionPerformed(final PM_Action action) {
                        index.getIndexView().refreshViewport();
                        return true;
                    }
                });
                return true;
            }
        });

        PM_LoadBase.addLoadDataListener(new PM_Listener() {

            @Override
            public boolean actionPerformed(final PM_Action action) {
                // Only load events of type 2 rebuild the picture list, and unlike the other
                // listeners this one returns false.
                if (action.getType() == 2) {
                    getIndex().indexData.makeNewPictureList();
                }
                return false;
            }
        });
    }

    @Override
    public String getF1HelpID() {
        return "gui-left";
    }

    @Override
    public boolean displayedPicture(final PM_Picture picture) {
        // A picture counts as displayed when the index data holds it, whether or not it is
        // currently scrolled into view.
        return index.indexData.hasPicture(picture);
    }

    @Override
    public void closeSession() {
    }

    @Override
    public boolean requestToChangeWindow(final PM_WindowBase to, final PM_WindowBase from) {
        // The left window never blocks a change from or to another window.
        return true;
    }

    public List<PM_Picture> getPictureList() {
        return getIndex().indexData.getPictureList();
    }

    public void clearAndAddPictureList(final List<PM_Picture> pictureList) {
        getIndex().indexData.clearAndAdd(pictureList);
    }

    @Override
    public boolean appendPictureList(final List<PM_Picture> pictureList) {
        // Passes on whatever result the index data reports for the append.
        return getIndex().indexData.appendPictureList(pictureList);
    }

    @Override
    public List<SubWindowBaseUI> getFocusTraversalList() {
        final List<SubWindowBaseUI> list = new ArrayList<SubWindowBaseUI>();
        list.add(subWindow);
        return list;
    }
}
