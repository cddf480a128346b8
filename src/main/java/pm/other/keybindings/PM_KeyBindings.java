/*
 * Central table of keyboard shortcuts, and the routines that attach them to the application's
 * Swing windows. The key strings use the format read by KeyStroke.getKeyStroke(String). Each
 * binding method pairs these strings with Action objects taken from the window or view passed in,
 * and sends every pair through makeKeyBinding. makeKeyBinding blanks the key in the component's
 * focused input map, registers it in the map for the chosen condition under a fresh Integer from a
 * static counter, and stores the action under that Integer. One key string is often reused in
 * several windows (ENTER, shift ENTER, R, the digits); this works because each binding lives in
 * the maps of a different component.
 */
package pm.other.keybindings;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSlider;
import javax.swing.JViewport;
import javax.swing.KeyStroke;

import pm.other.import_export.PM_WindowImportGUI;
import pm.other.index.PM_IndexView;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureView;
import pm.other.sequence.PM_TreeWindow;
import pm.other.sequence.PM_TreeWindowAlbum;
import pm.other.sequence.PM_TreeWindowTLPD;
import pm.utilities.PM_Interface;
import pm.window.windows_main.PM_CutPicture;
import pm.window.windows_main.PM_WindowSlideshow;

public class PM_KeyBindings implements PM_Interface {
    @SuppressWarnings("unused")
    private static final String TAG = PM_KeyBindings.class.getSimpleName();

    /**
     * Shared by the album tree, the TLPD tree, the picture view and the cut window. Each of those
     * components gets its own binding, so the same stroke opens a different menu in each window.
     */
    public static final String CONTEXT_MENU = "ctrl SPACE";

    /**
     * Must stay above the KeyStroke fields that read it, because static fields initialise in
     * source order. If it were moved below them it would still read 0 when they are built, giving
     * plain A, T, I, E, S and D with no alt.
     */
    private static int MENU_INPUT_EVENT = InputEvent.ALT_DOWN_MASK;
    public static KeyStroke MENU_ALBUM = KeyStroke.getKeyStroke(KeyEvent.VK_A, MENU_INPUT_EVENT);
    public static KeyStroke MENU_ALBUM_TLPD = KeyStroke.getKeyStroke(KeyEvent.VK_T, MENU_INPUT_EVENT);
    public static KeyStroke MENU_IMPORT = KeyStroke.getKeyStroke(KeyEvent.VK_I, MENU_INPUT_EVENT);
    public static KeyStroke MENU_EXPORT = KeyStroke.getKeyStroke(KeyEvent.VK_E, MENU_INPUT_EVENT);

    public static KeyStroke SEARCH = KeyStroke.getKeyStroke(KeyEvent.VK_S, MENU_INPUT_EVENT);
    public static KeyStroke MENU_DELETE = KeyStroke.getKeyStroke(KeyEvent.VK_D, MENU_INPUT_EVENT);

    // -------------------------------------------------------------------------
    private static final String ALBUM_EDIT_SEQUENCE = "shift ENTER";
    /**
     * Plain ENTER and shift ENTER (the edit key above) are different strokes, because KeyStroke
     * equality includes modifiers. So both can sit in the tree's map side by side.
     */
    public static final String ALBUM_DISPLAY_SEQUENCE = "ENTER";
    public static final String ALBUM_COPY = "ctrl C";
    public static final String ALBUM_MOVE = "ctrl X";
    public static final String ALBUM_INSERT = "ctrl V";
    public static final String ALBUM_DELETE = "DELETE";

    /**
     * Same strings as INDEX_UP and INDEX_DOWN. Which move a stroke makes depends on the component
     * it is bound to, not on the string.
     */
    public static final String ALBUM_TOOLBAR_UP = "ctrl shift UP";
    public static final String ALBUM_TOOLBAR_DOWN = "ctrl shift DOWN";

    /**
     * makeKeyBinding maps each of these to "none" in the tree's focused map. That stops the tree's
     * own default arrow handling from answering, so the actions bound in bindingsAlbum take over.
     */
    public static final String ALBUM_DOWN = "DOWN";
    public static final String ALBUM_UP = "UP";
    public static final String ALBUM_LEFT = "LEFT";
    public static final String ALBUM_RIGHT = "RIGHT";

    /**
     * F2, F3 and F4 start slide shows of type 1, 2 and 3 in both the album tree and the picture
     * view.
     */
    public static final String ALBUM_SLIDE_SHOW_F2 = "F2";
    public static final String ALBUM_SLIDE_SHOW_F3 = "F3";
    public static final String ALBUM_SLIDE_SHOW_F4 = "F4";

    // -------------------------------------------------------------------------
    private static final String TLPD_TREE_DISPLAY_NOT_IN_ALBUM = "shift ENTER";
    public static final String TLPD_TREE_DISPLAY_ALL = "ENTER";

    // -------------------------------------------------------------------------
    public static final String THUMB_SELECT_NEXT = "ENTER";
    /**
     * ENTER and shift ENTER are also mapped to "copy" in PM_KeyBindings_Deprecated. While a
     * picture view owns focus, its WHEN_FOCUSED entries are searched before any enclosing
     * component's ancestor map, so the view's actions win.
     */
    public static final String THUMB_COPY_TO_RIGHT = "shift ENTER";
    public static final String THUMB_COPY_TO_ALBUM = "ctrl alt ENTER";
    /**
     * A bare letter parses as that key pressed with no modifier. Holding shift or ctrl therefore
     * gives a different stroke that these bindings do not match.
     */
    public static final String THUMB_DISPLAY_PICTURE = "B";
    public static final String THUMB_DISPLAY_EXINFO = "I";
    public static final String THUMB_DISPLAY_VIEWER = "P";
    public static final String THUMB_DISPLAY_MOD_EXTERNAL = "E";
    public static final String THUMB_DISPLAY_MOD_INTERNAL = "C";

    public static final String THUMB_SELECT_ALL = "ctrl A";
    public static final String THUMB_DELETE = "DELETE";

    public static final String THUMB_CONTEXT_MENU = CONTEXT_MENU;
    /**
     * SPACE alone selects one picture and shift SPACE selects a block; STATUS_TEMP_RIGHT and
     * STATUS_TEMP_LEFT reuse the same pair.
     */
    public static final String THUMB_SELEC = "SPACE";
    public static final String THUMB_SELEC_BLOCK = "shift SPACE";

    // -------------------------------------------------------------------------
    public static final String CUT_CONTEXT_MENU = CONTEXT_MENU;
    /**
     * Same letter as ROTATE_RIGHT. The two do not clash because each is bound in a different
     * window's component maps.
     */
    public static final String CUT_ROTATE = "R";
    public static final String CUT_NEXT = "RIGHT";
    public static final String CUT_PREVIOUS = "LEFT";
    public static final String CUT_TERMINATE = "ESCAPE";

    // -------------------------------------------------------------------------
    public static final String SLIDESHOW_DISPLAY_VIEWER = "P";
    /**
     * These parse to VK_PLUS and VK_MINUS. A key that reports another code for the same character,
     * such as the numeric-pad plus (VK_ADD), does not match.
     */
    public static final String SLIDESHOW_TIMEUP = "PLUS";
    public static final String SLIDESHOW_TIMEDOWN = "MINUS";

    // -------------------------------------------------------------------------
    public static final String ALBUM_SEARCH = "WINDOWS";
    public static final String TOGGLE_WINDOW = "shift WINDOWS";

    // -------------------------------------------------------------------------
    public static final String QUALITY_1 = "1";
    public static final String QUALITY_2 = "2";
    public static final String QUALITY_3 = "3";
    public static final String QUALITY_4 = "4";
    public static final String QUALITY_5 = "5";
    public static final String QUALITY_6 = "6";

    /**
     * Bound in both the picture view and the slide show; in the cut window, R is CUT_ROTATE
     * instead.
     */
    public static final String ROTATE_LEFT = "L";
    public static final String ROTATE_RIGHT = "R";
    public static final String FLIP = "S";

    /**
     * T, U, V and W pass 2, 3, 4 and 5 to getActionTemp, so T maps to 2, not 1.
     */
    public static final String TEMP_T = "T";
    public static final String TEMP_U = "U";
    public static final String TEMP_V = "V";
    public static final String TEMP_W = "W";

    // -------------------------------------------------------------------------
    public static final String PM_CLOSE = "ctrl Q";
    public static final String MAIN_MENU = "F9";

    /**
     * Used by PM_KeyBindings_Deprecated, whose actions for these keys do something only while
     * PM_Utils.isTest() is true.
     */
    public static final String TRAVERSE_MAIN_WINDOW_LEFT = "alt LEFT";
    public static final String TRAVERSE_MAIN_WINDOW_RIGHT = "alt RIGHT";

    // -------------------------------------------------------------------------
    public static final String SORT_PICTURES = "ctrl S";
    /**
     * Bound on the viewport, the panel and the slider in bindingsIndexView, with a different
     * target on each.
     */
    public static final String INDEX_UP = "ctrl shift UP";
    public static final String INDEX_DOWN = "ctrl shift DOWN";
    public static final String INDEX_DELETE_ALL = "F5";

    public static final String STATUS_UP = "alt UP";
    public static final String STATUS_DOWN = "alt DOWN";

    public static final String STATUS_TEMP_RIGHT = "SPACE";
    public static final String STATUS_TEMP_LEFT = "shift SPACE";

    // -------------------------------------------------------------------------
    public static final String IMPORT_HISTORIE = "ENTER";

    // *************************************************************************
    // *************************************************************************
    // *************************************************************************
    // *************************************************************************
    private static PM_KeyBindings instance = null;

    /**
     * makeKeyBinding increments this before each use to make ActionMap keys, so the first binding
     * gets 124. Because it is static and only grows, no two bindings share a key, even on one
     * component, and a later binding never replaces an earlier action.
     */
    private static int name = 123;

    // *************************************************************************
    // *************************************************************************
    public void bindingsAlbum(PM_TreeWindowAlbum tree, JPanel panel) {
        // Ancestor condition: these fire while the tree itself or any component inside it has
        // focus.
        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        getInstance().makeKeyBinding(tree, condition, ALBUM_EDIT_SEQUENCE, tree.getActionEditSequence());
        getInstance().makeKeyBinding(tree, condition, ALBUM_DISPLAY_SEQUENCE, tree.getActionDisplaySequence());
        getInstance().makeKeyBinding(tree, condition, ALBUM_COPY, tree.getActionCopy());
        getInstance().makeKeyBinding(tree, condition, ALBUM_MOVE, tree.getActionMove());
        getInstance().makeKeyBinding(tree, condition, ALBUM_INSERT, tree.getActionInsert());
        getInstance().makeKeyBinding(tree, condition, ALBUM_DELETE, tree.getActionDelete());
        getInstance().makeKeyBinding(tree, condition, CONTEXT_MENU, tree.getActionContext());

        // ------------------------------------------------------------------------
        getInstance().makeKeyBinding(tree, condition, ALBUM_TOOLBAR_UP, tree.getActionTreeToToolbar());
        // The reverse move is bound on the panel, not the tree. So ctrl shift DOWN acts only while
        // focus is within the panel, and ctrl shift UP only while it is within the tree.
        getInstance().makeKeyBinding(panel, condition, ALBUM_TOOLBAR_DOWN, tree.getActionToolbarToTree());

        // Without the "none" entry that makeKeyBinding puts in the tree's focused map, the tree's
        // default arrow bindings would be found first and these actions would never run.
        getInstance().makeKeyBinding(tree, condition, ALBUM_DOWN, tree.getActionDown());
        getInstance().makeKeyBinding(tree, condition, ALBUM_UP, tree.getActionUp());
        getInstance().makeKeyBinding(tree, condition, ALBUM_LEFT, tree.getActionLeft());
        getInstance().makeKeyBinding(tree, condition, ALBUM_RIGHT, tree.getActionRight());

        getInstance().makeKeyBinding(tree, condition, ALBUM_SLIDE_SHOW_F2, tree.getActionSlideShow(1));
        getInstance().makeKeyBinding(tree, condition, ALBUM_SLIDE_SHOW_F3, tree.getActionSlideShow(2));
        getInstance().makeKeyBinding(tree, condition, ALBUM_SLIDE_SHOW_F4, tree.getActionSlideShow(3));
        // ------------------------------------------------------------------------

    }

    // *************************************************************************
    // *************************************************************************
    public void bindingsTlpdTree(PM_TreeWindowTLPD tree) {
        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        getInstance().makeKeyBinding(tree, condition, TLPD_TREE_DISPLAY_NOT_IN_ALBUM, tree.getActionDisplayNotInAlbum());
        getInstance().makeKeyBinding(tree, condition, TLPD_TREE_DISPLAY_ALL, tree.getActionDisplayAll());
        getInstance().makeKeyBinding(tree, condition, CONTEXT_MENU, tree.getActionContext());
    }

    // *************************************************************************
    // *************************************************************************
    public void bindingsPictureView(PM_PictureView view) {
        // The category, rotate and flip actions come from the metadata of the picture the view
        // holds at this call; the other actions are fetched from the view itself.
        PM_Picture p = view.getPicture();

        // WHEN_FOCUSED: the letter, digit, ENTER, SPACE and DELETE keys act only while the view
        // itself owns focus, not while a child of it does.
        int condition = JComponent.WHEN_FOCUSED;

        getInstance().makeKeyBinding(view, condition, TEMP_T, view.getActionTemp(2));
        getInstance().makeKeyBinding(view, condition, TEMP_U, view.getActionTemp(3));
        getInstance().makeKeyBinding(view, condition, TEMP_V, view.getActionTemp(4));
        getInstance().makeKeyBinding(view, condition, TEMP_W, view.getActionTemp(5));

        getInstance().makeKeyBinding(view, condition, QUALITY_1, p.meta.getActioCategory(1));
        getInstance().makeKeyBinding(view, condition, QUALITY_2, p.meta.getActioCategory(2));
        getInstance().makeKeyBinding(view, condition, QUALITY_3, p.meta.getActioCategory(3));
        getInstance().makeKeyBinding(view, condition, QUALITY_4, p.meta.getActioCategory(4));
        getInstance().makeKeyBinding(view, condition, QUALITY_5, p.meta.getActioCategory(5));
        getInstance().makeKeyBinding(view, condition, QUALITY_6, p.meta.getActioCategory(6));

        getInstance().makeKeyBinding(view, condition, ROTATE_LEFT, p.meta.getActionRotate(Rotate.LEFT));
        getInstance().makeKeyBinding(view, condition, ROTATE_RIGHT, p.meta.getActionRotate(Rotate.RIGHT));
        getInstance().makeKeyBinding(view, condition, FLIP, p.meta.getActionFlip());

        getInstance().makeKeyBinding(view, condition, THUMB_SELECT_NEXT, view.getActionSelectNext());
        getInstance().makeKeyBinding(view, condition, THUMB_COPY_TO_RIGHT, view.getActionCopyRight());
        getInstance().makeKeyBinding(view, condition, THUMB_COPY_TO_ALBUM, view.getActionCopyToSquenceAlbum());

        getInstance().makeKeyBinding(view, condition, THUMB_DISPLAY_EXINFO, view.getExifinfo());
        getInstance().makeKeyBinding(view, condition, THUMB_DISPLAY_VIEWER, view.externalViewer());
        getInstance().makeKeyBinding(view, condition, THUMB_DISPLAY_PICTURE, view.getActionPicture());
        getInstance().makeKeyBinding(view, condition, THUMB_DISPLAY_MOD_EXTERNAL, view.getActionModifyExternal());
        getInstance().makeKeyBinding(view, condition, THUMB_DISPLAY_MOD_INTERNAL, view.getActionModifyInternal());

        getInstance().makeKeyBinding(view, condition, THUMB_SELECT_ALL, view.getActionSelectAll());
        getInstance().makeKeyBinding(view, condition, THUMB_DELETE, view.getActionDelete());

        getInstance().makeKeyBinding(view, condition, THUMB_SELEC, view.selecOnePicture());
        getInstance().makeKeyBinding(view, condition, THUMB_SELEC_BLOCK, view.selecPictureBlock());

        // Switch to the ancestor condition for the function keys and the context menu, so they
        // also work while a component inside the view has focus.
        condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        getInstance().makeKeyBinding(view, condition, ALBUM_SLIDE_SHOW_F2, view.getActionSlideShow(1));
        getInstance().makeKeyBinding(view, condition, ALBUM_SLIDE_SHOW_F3, view.getActionSlideShow(2));
        getInstance().makeKeyBinding(view, condition, ALBUM_SLIDE_SHOW_F4, view.getActionSlideShow(3));

        getInstance().makeKeyBinding(view, condition, CONTEXT_MENU, view.getActionContextMenu());

    }

    // *************************************************************************
    // *************************************************************************
    public void bindingsSlideShow(PM_WindowSlideshow window) {
        // The root pane encloses all of the window's content, so ancestor bindings on it work
        // wherever focus sits in the slideshow window.
        JRootPane rootPane = window.getRootPane();
        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        getInstance().makeKeyBinding(rootPane, condition, SLIDESHOW_TIMEUP, window.getActionPlus());
        getInstance().makeKeyBinding(rootPane, condition, SLIDESHOW_TIMEDOWN, window.getActionMinus());

        // Same letters, digits and rotate keys as the picture view, mapped to the window's own
        // actions instead of the picture metadata.
        getInstance().makeKeyBinding(rootPane, condition, TEMP_T, window.getActionTemp(2));
        getInstance().makeKeyBinding(rootPane, condition, TEMP_U, window.getActionTemp(3));
        getInstance().makeKeyBinding(rootPane, condition, TEMP_V, window.getActionTemp(4));
        getInstance().makeKeyBinding(rootPane, condition, TEMP_W, window.getActionTemp(5));

        getInstance().makeKeyBinding(rootPane, condition, QUALITY_1, window.getActionCategory(1));
        getInstance().makeKeyBinding(rootPane, condition, QUALITY_2, window.getActionCategory(2));
        getInstance().makeKeyBinding(rootPane, condition, QUALITY_3, window.getActionCategory(3));
        getInstance().makeKeyBinding(rootPane, condition, QUALITY_4, window.getActionCategory(4));
        getInstance().makeKeyBinding(rootPane, condition, QUALITY_5, window.getActionCategory(5));
        getInstance().makeKeyBinding(rootPane, condition, QUALITY_6, window.getActionCategory(6));

        getInstance().makeKeyBinding(rootPane, condition, ROTATE_LEFT, window.getActionRotateLeft());
        getInstance().makeKeyBinding(rootPane, condition, ROTATE_RIGHT, window.getActionRotateRight());
        getInstance().makeKeyBinding(rootPane, condition, FLIP, window.getActionFlip());

        getInstance().makeKeyBinding(rootPane, condition, SLIDESHOW_DISPLAY_VIEWER, window.getActionDisplayViewer());
    }

    // *************************************************************************
    // *************************************************************************
    public void bindingsIndexView(PM_IndexView view, JViewport viewport, JPanel panel, JSlider slider) {
        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        // Sorting and deleting the marked pictures are bound on the viewport, so they act only
        // while focus is within it.
        getInstance().makeKeyBinding(viewport, condition, SORT_PICTURES, view.getActionSort());
        getInstance().makeKeyBinding(viewport, condition, INDEX_DELETE_ALL, view.getActionDeleteAllMarked());

        // Each component gets a different target for ctrl shift UP and DOWN. DOWN goes from
        // viewport to slider, slider to toolbar and panel to index; UP reverses each step. If one
        // of these components contains another, the innermost binding wins, because Swing searches
        // ancestor maps from the focused component outward.
        getInstance().makeKeyBinding(panel, condition, INDEX_UP, view.getActionToSlider());

        getInstance().makeKeyBinding(viewport, condition, INDEX_DOWN, view.getActionToSlider());
        getInstance().makeKeyBinding(panel, condition, INDEX_DOWN, view.getActionToIndex());

        getInstance().makeKeyBinding(viewport, condition, INDEX_UP, view.getActionToToolbar());

        getInstance().makeKeyBinding(slider, condition, INDEX_UP, view.getActionToIndex());
        getInstance().makeKeyBinding(slider, condition, INDEX_DOWN, view.getActionToToolbar());
    }

    // *************************************************************************
    // *************************************************************************
    public void bindingsCutPicture(PM_CutPicture window) {
        // The root pane with the ancestor condition lets ESCAPE, the arrows, R and ctrl SPACE act
        // from anywhere in the cut window.
        JRootPane rootPane = window.getRootPane();
        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        getInstance().makeKeyBinding(rootPane, condition, CUT_CONTEXT_MENU, window.getActionContextMenu());

        getInstance().makeKeyBinding(rootPane, condition, CUT_ROTATE, window.getActionRotate());
        getInstance().makeKeyBinding(rootPane, condition, CUT_NEXT, window.getActionNext());
        getInstance().makeKeyBinding(rootPane, condition, CUT_PREVIOUS, window.getActionPrevious());

        getInstance().makeKeyBinding(rootPane, condition, CUT_TERMINATE, window.getActionTerminate());
    }

    // *************************************************************************
    // *************************************************************************
    public void bindingsMainWindow(JPanel panel) {
        // The close action comes from the main-window singleton and looks up PM_WindowMain only
        // when ctrl Q is pressed.
        PM_MainWindowKeyBindings keyBindings = PM_MainWindowKeyBindings.getInstance();
        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        getInstance().makeKeyBinding(panel, condition, PM_CLOSE, keyBindings.getActionClose());
    }

    // *************************************************************************
    // *************************************************************************
    public void bindingsImport(PM_TreeWindow tree, PM_WindowImportGUI panel) {
        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        // ENTER pressed inside the tree runs an action taken from the import panel, not from the
        // tree.
        getInstance().makeKeyBinding(tree, condition, IMPORT_HISTORIE, panel.getActionDisplaySequence());
    }

    // *************************************************************************
    // *************************************************************************
    public static PM_KeyBindings getInstance() {
        // Lazy creation with no synchronisation. The class has no private constructor, but every
        // binding method goes through this shared instance.
        if (instance == null) {
            instance = new PM_KeyBindings();
        }
        return instance;
    }

    // *************************************************************************
    // *************************************************************************
    /**
     * Disables the default binding of the key and binds the action to it
     * under the given condition.
     */
    public void makeKeyBinding(JComponent c, int condition, String key, Action action) {
        // Maps the stroke to "none" in the focused map (getInputMap() with no argument), so a
        // default focused binding on c no longer fires and the ancestor maps, starting with c's
        // own, are searched next. When condition is WHEN_FOCUSED, the put below writes the same
        // map and replaces this "none" entry.
        c.getInputMap().put(KeyStroke.getKeyStroke(key), "none");

        KeyStroke k = KeyStroke.getKeyStroke(key);
        // Each call gets a fresh key; for example, the fifth binding made uses 128. The key is
        // autoboxed to an Integer, so it cannot equal string keys such as "copy" or "help" put
        // into the same ActionMap elsewhere.
        name++;
        c.getInputMap(condition).put(k, name);
        c.getActionMap().put(name, action);
    }
    // *************************************************************************
    // *************************************************************************
}
