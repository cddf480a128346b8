/*
 * Main-window version of PM_KeyBindings_Deprecated that fills in the copy and slide-show hooks the
 * base class leaves empty. The base constructor installs the key actions. When one fires, these
 * overrides read the current sub-window, its focused picture view or index, and pass the work to
 * the PM_WindowMain given here.
 */
package pm.other.keybindings;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import pm.other.index.PM_Index;
import pm.other.index.PM_IndexView;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureView;
import pm.utilities.PM_Interface;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_main.PM_WindowSearch;
import pm.window.windows_sub.SubWindowBaseUI;

@Deprecated
public class PM_KeyBindingsMainWindow_Deprecated extends PM_KeyBindings_Deprecated implements PM_Interface {
    @SuppressWarnings("unused")
    private static final String TAG = PM_KeyBindingsMainWindow_Deprecated.class.getSimpleName();

    private PM_WindowMain windowMain;

    public PM_KeyBindingsMainWindow_Deprecated(JPanel panel, PM_WindowMain windowMain) {
        super(panel);
        // This is assigned after super(panel) has already registered the actions. That is fine,
        // because the hooks read windowMain only when a key is pressed.
        this.windowMain = windowMain;
    }

    // *************************************************************************
    // *************************************************************************
    @Override
    protected void callCopyAppend(int type) {

        SubWindowBaseUI baseUI = SubWindowBaseUI.getCurrentSubWindow();

        // Only COPY from a focused picture view does anything; APPEND and the left variants arrive
        // here and are ignored.
        if (baseUI.getCurentFocus() instanceof PM_PictureView && type == COPY) {
            // No copy is made while the right side shows the search window.
            if (windowMain.getWindowRight().getWindowSelected() instanceof PM_WindowSearch) {
                return;
            }
            copyOnePicture(baseUI, (PM_PictureView) baseUI.getCurentFocus());
        }
    }

    // *************************************************************************
    // *************************************************************************
    private void copyOnePicture(SubWindowBaseUI baseUI, PM_PictureView pictureView) {
        PM_IndexView indexView = pictureView.getIndex().getIndexView();
        // Wraps the one picture in a single-element list, which is what appendPictureList takes.
        List<PM_Picture> l = Arrays.asList(pictureView.getPicture());
        // Copies to the opposite side: a picture from the left index goes to the selected right
        // window, any other to the left window.
        if (indexView.isLeft()) {
            windowMain.getWindowRightSelected().appendPictureList(l);

        } else {
            windowMain.getWindowLeft().appendPictureList(l);
        }
        // Then moves selection on as if RIGHT were pressed, so pressing ENTER repeatedly copies
        // consecutive pictures.
        pictureView.getIndex().getIndexController().selectNextPictureView(pictureView.getPicture(), KeyEvent.VK_RIGHT);
    }

    // *************************************************************************
    // *************************************************************************
    @Override
    protected void callSlideShow(int type) {
        PM_Index index = SubWindowBaseUI.getCurrentSubWindow().getIndex();
        if (index != null) {
            // An empty index has nothing to show.
            if (index.getIndexData().getPictureSize() == 0) {
                return;
            }
            // Starts only when focus is on a picture view, passing that picture as the start, plus
            // the displayed list, the requested type and the controller.
            if (index.getIndexFocusManager().hasPictureViewFocus()) {
                windowMain.callSlideShow((PM_Picture) index.getIndexFocusManager().getFocus(), index.getIndexController()
                        .getPictureListDisplayed(), type, index.getIndexController());
            }
        }
    }
}
