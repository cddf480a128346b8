/*
 * Older main-window bindings, installed once per panel by the constructor. Some keys go through
 * PM_KeyBindings.makeKeyBinding; others are put straight into the panel's ancestor input map with
 * string action keys such as "copy" and "help". Copying and slide shows are handed to the
 * callCopyAppend and callSlideShow hooks, which do nothing here and are overridden by
 * PM_KeyBindingsMainWindow_Deprecated. The traversal, toggle and help actions look up
 * PM_WindowMain and the current sub-window when they run, not when they are bound.
 */
package pm.other.keybindings;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import pm.utilities.PM_Help;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_sub.SubWindowBaseUI;

public class PM_KeyBindings_Deprecated implements PM_Interface {
    private static final String TAG = PM_KeyBindings_Deprecated.class.getSimpleName();

    // *************************************************************************
    // fields
    // *************************************************************************
    private InputMap inputMap;
    /**
     * inputMap is the panel's ancestor-condition map, so the entries added to it fire while focus
     * is anywhere within the panel.
     */
    private ActionMap actionMap;
    private JPanel panel;

    /**
     * Codes passed to callCopyAppend to tell the hook which variant was pressed.
     */
    protected static int COPY = 0;
    protected static int APPEND = 1;
    protected static int COPY_ALL = 2;
    protected static int APPEND_ALL = 3;
    protected static int COPY_LEFT = 4;
    protected static int APPEND_LEFT = 5;

    // *************************************************************************
    // constructor
    // *************************************************************************
    public PM_KeyBindings_Deprecated(JPanel myPanel) {
        this.panel = myPanel;
        // The maps must be set before keyBindings and initCopyAppendPictures run, because both
        // write to them.
        inputMap = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        actionMap = panel.getActionMap();
        keyBindings();
        initCopyAppendPictures();
    }

    // *************************************************************************
    // methods
    // *************************************************************************
    protected void callSlideShow(int type) {
    }

    /**
     * Receives one of the COPY or APPEND codes.
     */
    protected void callCopyAppend(int type) {
    }

    private void initCopyAppendPictures() {
        AbstractAction copyPictures = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // This is an equality test, not a bit test. Shift ENTER gives SHIFT_MASK and so
                // APPEND, plain ENTER gives COPY, and any other modifier mix also gives COPY.
                boolean append = e.getModifiers() == ActionEvent.SHIFT_MASK;
                if (append) {
                    callCopyAppend(APPEND);
                } else {
                    callCopyAppend(COPY);
                }
            }
        };
        // ENTER and shift ENTER share one action key; the action tells them apart by the event's
        // modifiers.
        inputMap.put(KeyStroke.getKeyStroke(pm.other.keybindings.PM_KeyBindings.THUMB_SELECT_NEXT), "copy");
        inputMap.put(KeyStroke.getKeyStroke(pm.other.keybindings.PM_KeyBindings.THUMB_COPY_TO_RIGHT), "copy");
        actionMap.put("copy", copyPictures);

        AbstractAction copyLeftPictures = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Same equality test as the copy action.
                boolean append = e.getModifiers() == ActionEvent.SHIFT_MASK;
                if (append) {
                    callCopyAppend(APPEND_LEFT);
                } else {
                    callCopyAppend(COPY_LEFT);
                }
            }
        };
        inputMap.put(KeyStroke.getKeyStroke("ctrl ENTER"), "copy-left");
        inputMap.put(KeyStroke.getKeyStroke("ctrl shift ENTER"), "copy-left");
        actionMap.put("copy-left", copyLeftPictures);
    }

    private void keyBindings() {
        AbstractAction traverseWindows = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                PM_WindowMain.getInstance().getWindowRight().traverseNextAlbumWindow();
            }
        };
        // WHEN_IN_FOCUSED_WINDOW: fires whenever the panel's window has focus, wherever focus sits
        // inside it.
        PM_KeyBindings.getInstance().makeKeyBinding(panel, JComponent.WHEN_IN_FOCUSED_WINDOW, PM_KeyBindings.ALBUM_SEARCH, traverseWindows);

        AbstractAction toggleWindows = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                PM_WindowMain.getInstance().getWindowRight().toggleLastWindowWithselected();
            }
        };
        PM_KeyBindings.getInstance().makeKeyBinding(panel, JComponent.WHEN_IN_FOCUSED_WINDOW, PM_KeyBindings.TOGGLE_WINDOW, toggleWindows);

        AbstractAction traversePreviousWindow = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Moves only in test mode; outside it the enabled action still runs and does
                // nothing, so the key has no effect.
                if (PM_Utils.isTest()) {
                    PM_WindowMain.getInstance().getWindowRight().traverseNextPreviousWindow("previous");
                }
            }
        };
        PM_KeyBindings.getInstance().makeKeyBinding(panel, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, PM_KeyBindings.TRAVERSE_MAIN_WINDOW_LEFT, traversePreviousWindow);

        AbstractAction traverseNextWindow = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (PM_Utils.isTest()) {
                    PM_WindowMain.getInstance().getWindowRight().traverseNextPreviousWindow("next");
                }
            }
        };
        PM_KeyBindings.getInstance().makeKeyBinding(panel, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, PM_KeyBindings.TRAVERSE_MAIN_WINDOW_RIGHT, traverseNextWindow);

        AbstractAction help = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Shift alone opens the "home" help topic; any other modifier state opens the help
                // ID of the current sub-window's header.
                boolean shift = e.getModifiers() == ActionEvent.SHIFT_MASK;
                if (shift) {
                    PM_Help.help("home", null);
                } else {
                    PM_Help.help(SubWindowBaseUI.getCurrentSubWindow().getHeader().getHelpID(), null);
                }
            }
        };
        // Registered directly with KeyEvent codes instead of parsed strings; both strokes share
        // the "help" action.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.SHIFT_MASK), "help");
        actionMap.put("help", help);

        AbstractAction sortSubWindows = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (PM_WindowMain.getInstance().getFocusOwner() instanceof JTabbedPane) {
                }
                PM_WindowMain.getInstance().getWindowRight().requestFocusInWindow();
            }
        };

    }

}
