/*
 * Tracks which picture of an index has the focus and keeps that choice valid. A change listener on
 * the index data re-runs indexDataChanged, which clears the focus for an empty index, or moves it
 * to the first picture when it is unset or no longer present. requestFocus gives the keyboard
 * focus to the first visible picture view, or to the sub window's default or stored focus.
 * setSubWindow must therefore be called before requestFocus.
 */
package pm.other.focus;

import java.awt.Component;

import pm.other.index.PM_Index;
import pm.other.index.PM_IndexData;
import pm.other.index.PM_IndexView;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureView;
import pm.utilities.PM_Action;
import pm.utilities.PM_Listener;
import pm.window.windows_sub.SubWindowBaseUI;

public class PM_IndexFocusManager {

    ////////////////////////////////////////////////////////////////////
    // Variables
    ////////////////////////////////////////////////////////////////////

    private final static String    TAG = PM_IndexFocusManager.class.getSimpleName();

    private PM_Index 				index;
    private PM_IndexData 			indexData;
    private SubWindowBaseUI         subWindow;


    // is null when idex is empty
    private PM_Picture              focus;

    private Component               focusToolBar;


    ////////////////////////////////////////////////////////////////////
    // constructor
    ////////////////////////////////////////////////////////////////////

    public PM_IndexFocusManager( PM_Index index, PM_IndexView indexView, PM_IndexData indexData) {

        this.index          = index;
        this.indexData      = indexData;
        this.focusToolBar   = indexView.getDefaultFocusToolBar();

        // The listener sits on the index's own data object; any change action runs the resync and
        // reports true.
        index.indexData.addChangeListener(new PM_Listener() {
            @Override
            public boolean actionPerformed(PM_Action action) {

                indexDataChanged();

                return true;
            }
        });
    }

    /**
     * Example: with three pictures, deleting the focused one moves the focus to picture 0;
     * removing all pictures sets it to null.
     */
    private void indexDataChanged() {

        if (indexData.getPictureSize() == 0) {
            focus = null;
        } else if (focus == null){
            focus = indexData.getPicture(0);
        } else if ( ! indexData.hasPicture(focus)) {
            focus = indexData.getPicture(0);
        }
    }


    ////////////////////////////////////////////////////////////////////
    // PM_Interface
    ////////////////////////////////////////////////////////////////////

    public void requestFocus(){
        // With an empty index there is no picture view to take the focus, so the sub window's
        // default focus is used.
        if (index.getIndexData().getPictureSize() == 0) {
            subWindow.getDefaultFocus().requestFocusInWindow();
        } else {
            PM_PictureView firstPictureView
                    = index.getIndexView().getFirstVisiblePictureView();
            if (firstPictureView != null) {
                firstPictureView.requestFocusInWindow();
            } else {
                // no visible picture view yet:
                // just request whats in SubWindow
                subWindow.getCurentFocus().requestFocusInWindow();
            }
        }
    }

    /**
     * Does nothing, so the arrow-down hand-over from the sub-window traversal leaves the keyboard
     * focus where it was.
     */
    public void toolbarWantThumbnailFocus() {
        // nothing to do.
    }

    /**
     * Slider tells this that it lost the focus and
     * thumbnail panel must take it over. */
    public void sliderWantThumbnailFocus() {
        requestFocus();
    }

    public boolean hasPictureViewFocus() {
        // True only for a non-null focus, since instanceof is false for null.
        return focus instanceof PM_Picture;
    }

    //////////////////////////////////////
    // Getter/Setter
    //////////////////////////////////////

    public Object getFocus() {
        return focus;
    }

    /**
     * Set focus manually. Ignored if the picture is not in the index. */
    public void setFocus ( Object focus ) {

        // Objects that are not pictures are ignored, in addition to pictures missing from the
        // index data.
        if ( focus instanceof PM_Picture) {
            PM_Picture newFocus = (PM_Picture) focus;
            if (indexData.hasPicture(newFocus)) {
                this.focus = newFocus;
            }
        }
    }

    public void setSubWindow(SubWindowBaseUI subWindow) {
        this.subWindow = subWindow;
    }

}
