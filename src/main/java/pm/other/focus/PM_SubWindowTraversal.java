/*
 * Handles arrow-key focus navigation inside one sub window. Callers register components in order
 * with addComponent and mark line starts with addNewLine, then call keyBindings on each component
 * so that plain and Ctrl arrows run the four shared actions built in the constructor. Left and
 * right step one component through the list, and up and down jump to the start of the previous or
 * next line, all wrapping around. Text fields, combo boxes, spinners and picture views take some
 * arrows for themselves. Each step starts from the sub window's stored current focus and passes
 * over components that are disabled or refuse the focus.
 */
package pm.other.focus;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import pm.other.index.PM_IndexView;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_PictureView;
import pm.utilities.PM_Interface;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.WindowHeader;

public class PM_SubWindowTraversal implements PM_Interface {


    //////////////////////////////////////////////////////////////////////////////////////////
    // Variables
    //////////////////////////////////////////////////////////////////////////////////////////

    private static final String TAG  = PM_SubWindowTraversal.class.getSimpleName();

    /**
     * Source of the current focus that each arrow step starts from.
     */
    private SubWindowBaseUI      subWindow;

    private WindowHeader subWindowHeader;

    /**
     * Default focus of the sub window. If null, the header panel is used. */
    private Component focusDefault;

    /**
     * Components traversed with the arrow keys, in traversal order. */
    private List<Component> traversingList  = new ArrayList<Component>();

    /**
     * All components with this flag will be a traverse end for arrow up/down */
    private List< Component > newLines       = new ArrayList< Component >();

    /**
     * One action per direction, shared by every component bound through keyBindings.
     */
    private Action  aVK_LEFT = null;
    private Action  aVK_RIGHT = null;
    private Action  aVK_UP = null;
    private Action  aVK_DOWN = null;

    //////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////////////////////////////
    static boolean done = false;

    /**
     * A focus  traversal Policy goes for 1 subWindow*/

	public PM_SubWindowTraversal( SubWindowBaseUI subWindow, Container wnd, WindowHeader header) {

        this.subWindowHeader = header;
        this.subWindow      = subWindow;

        // The header starts in the focus-lost color.
        subWindowHeader.getPanel().setBackground(PM_WindowBase.COLOR_HEADER_FOCUS_LOST);

        aVK_LEFT  = new AbstractAction() { public void actionPerformed(ActionEvent e) { keyPressedArrow(e, KeyEvent.VK_LEFT); }};
        aVK_RIGHT = new AbstractAction() { public void actionPerformed(ActionEvent e) { keyPressedArrow(e, KeyEvent.VK_RIGHT); }};

        // On a combo box with its popup open, up moves the selection one place up and stops at
        // index 0. On a spinner with a number model it sets the next value. Otherwise it
        // traverses.
        aVK_UP    = new AbstractAction() {
                        public void actionPerformed ( ActionEvent e ) {

                            // If src is JComboBox
                            if (e.getSource() instanceof JComboBox) {
                                JComboBox selectBox = (JComboBox) e.getSource();

                                // if Popup not open, use for going to prev component
                                if ( ! selectBox.isPopupVisible()) {
                                    keyPressedArrow(e, KeyEvent.VK_UP);
                                    return;
                                }

                                // If popup open, go 1 up
                                int index = selectBox.getSelectedIndex();
                                if (index > 0) {
                                    selectBox.setSelectedIndex(index - 1);
                                }

                            // It it is Spinner go up
                            } else if (e.getSource() instanceof JSpinner) {
                                JSpinner spinner = (JSpinner) e.getSource();
                                SpinnerModel model = spinner.getModel();
                                if (model instanceof SpinnerNumberModel) {
                                    SpinnerNumberModel modelNumber = (SpinnerNumberModel) model;

                                    // Increase the model
                                    Object nextValue = modelNumber.getNextValue();
                                    // getNextValue is null at the model's maximum, so the value
                                    // then stays.
                                    if (nextValue != null) modelNumber.setValue(nextValue);
                                }

                            // If nothing special it is used to traverse
                            } else {
                                keyPressedArrow(e, KeyEvent.VK_UP);
                            }
                        }
                    };


         // Mirrors the up action: with an open popup, a combo box moves one down while index + 1
         // is below the item count, and a number spinner steps to its previous value, which is
         // null at the minimum.
         aVK_DOWN    = new AbstractAction() {
                            public void actionPerformed ( ActionEvent e ) {

                            // If arrow used for navigation and in case of combo box and spinner,
                            // following happens
                            if (e.getSource() instanceof JComboBox) {
                                JComboBox selectBox = (JComboBox) e.getSource();

                                if ( ! selectBox.isPopupVisible()) {
                                    keyPressedArrow(e, KeyEvent.VK_DOWN);
                                    return;
                                }

                                int index = selectBox.getSelectedIndex();
                                if ((index + 1) < selectBox.getItemCount()) {
                                    selectBox.setSelectedIndex( index + 1);
                                }

                            } else if (e.getSource() instanceof JSpinner) {
                                JSpinner spinner = (JSpinner) e.getSource();
                                SpinnerModel model = spinner.getModel();
                                if (model instanceof SpinnerNumberModel) {
                                    SpinnerNumberModel modelNumber = (SpinnerNumberModel) model;

                                    // Decrease the model
                                    Object previousValue = modelNumber.getPreviousValue();
                                    if (previousValue != null) modelNumber.setValue(previousValue);
                                }

                            } else {
                                    keyPressedArrow(e, KeyEvent.VK_DOWN);
                            }
                        }
                    };



    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Getter/Setter
    //////////////////////////////////////////////////////////////////////////////////////////

    public Component getFocusDefault() {

        // Without a default focus, the header panel receives the focus.
        if (focusDefault == null) {
            return subWindowHeader.getPanel();
        }

        return focusDefault;
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////////////////


    private void keyPressedArrow(ActionEvent aArrow, int dir) {

        // In a text field, left and right move the caret one place; up and down fall through to
        // traversal.
        if (aArrow.getSource() instanceof JTextField) {
            // If it is inside JTextField, move characters to right/left
            JTextField textComp = (JTextField) aArrow.getSource();
            int pos = textComp.getCaretPosition();
            int size = textComp.getText().length();

            // if left/right is pressed in first/last position ->
            // do nothing.
            if (dir == KeyEvent.VK_LEFT) {
                if (pos == 0) return;
                textComp.setCaretPosition(pos - 1);
                return;
            }  else if (dir == KeyEvent.VK_RIGHT) {
                if (pos == size) return;
                textComp.setCaretPosition(pos + 1);
                return;
            }
        }
        // Picture views handle all four arrows themselves.
        if (aArrow.getSource() instanceof PM_PictureView) {

            PM_PictureView picView = (PM_PictureView) aArrow.getSource();

            // pictureView handles images
            picView.keyPressedArrow(dir);

            return;
        }

        Component   focus = subWindow.getCurentFocus();

        // Traversal needs a starting point in the list, so a focus outside it makes the arrow do
        // nothing.
        if ( (focus == null) || ! traversingList.contains(focus)) {
            return;
        }

        // The loop makes at most one pass over the list, so when every candidate is disabled or
        // refuses the focus it ends instead of cycling. Example: list [A, B, C] with focus on A
        // and B disabled; right skips B and gives C the focus.
        for(int i = 0; i < traversingList.size(); i++){

            switch (dir) {
                case KeyEvent.VK_LEFT:
                        focus = getPrevious(focus);
                        break;
                case KeyEvent.VK_RIGHT:
                        focus = getNext(focus);
                        break;
                case KeyEvent.VK_UP:
                        focus = getPreviousLine(focus);
                        break;
                case KeyEvent.VK_DOWN:
                        focus = getNextLine(focus);
                        break;
                default:
                        return;
            }

            if (focus == null) {
                PM_Log.inst().prog(TAG, "#keyPressedArrow. next is null");
                return;
            }

            // Arrow down onto an index view hands over to its focus manager instead of focusing
            // the view.
            if (focus instanceof PM_IndexView) {
                if  (dir == KeyEvent.VK_DOWN) {
                    // Index View is used, therefore IndexFocusManager is informed
                    ((PM_IndexView) focus).index.getIndexFocusManager().toolbarWantThumbnailFocus();
                    return;
                }
            }

            if ( focus.isEnabled() ) {

                // If requestFocusInWindow returns false, the loop tries the next candidate in the
                // same direction.
                if ( focus.requestFocusInWindow() ) {

                    return;
                }
            }
        }
    }


    /**
     * Wraps from the last entry to the first; a current component not in the list gives index -1
     * and so also the first. Example: with size 3, index 2 gives get(0). An empty list throws.
     */
    protected Component getNext( Component current ) {
        int index = traversingList.indexOf(current);
        Component comp = traversingList.get(0);
        if((index+1) < traversingList.size()){
            comp = traversingList.get(index+1);
        }

        return comp;
    }

    /**
     * Index 0 or -1 wraps to the last entry.
     */
    protected Component getPrevious( Component current ) {
        int index = traversingList.indexOf(current);
        if((index-1) < 0){
            return traversingList.get(traversingList.size()-1);
        }

        return traversingList.get(index-1);
    }

    /**
     * Walks forward to the next line start, wrapping around. Example: list [A, B, C, D] with line
     * starts A and C; from A it goes B, then C and returns C; from C it goes D, then A and returns
     * A. If no line start turns up within one pass, current is returned.
     */
    protected Component getNextLine( Component current ) {

        Component next = current;

        // a line start itself is skipped
        if (newLines.contains(current)) {
            next = getNext(next);
        }

        for (int i = 0; i < traversingList.size(); i++) {

            // return the next new line
            if (newLines.contains(next)) {
                return next;
            }

            next = getNext(next);
        }

        // No other next line, dont jump anywhere
        return current;
    }

    /**
     * Walks backward; the first line start met is the start of the current line, possibly current
     * itself, and is passed; the second is returned. Example: list [A, B, C, D] with starts A and
     * C; from D it goes C (skipped), B, then A and returns A. From A it goes A (skipped), D, then
     * C and returns C.
     */
    protected Component getPreviousLine( Component current ) {

        Component previous = current;
        boolean skippedFirst = false;

        for (int i = 0; i < traversingList.size(); i++) {

            // skip the start of the current line,
            // return the start of the line before
            if (newLines.contains(previous)) {
                if (skippedFirst) {
                    return previous;
                }
                skippedFirst = true;
            }

            previous = getPrevious(previous);
        }

        // No other next line, dont jump anywhere
        return current;
    }


    /**
     * Binds the keys in the component's when-focused input map. Trees keep their own arrow
     * handling, text areas get only the Ctrl variants so plain arrows still move the caret, and
     * all other components get both sets.
     */
    public void keyBindings ( Component aComponent ) {

        // A null or non-Swing component gets no bindings.
        if ( ! (aComponent instanceof JComponent) || aComponent == null) { return; }

        // Set move inside of component
        JComponent comp = (JComponent) aComponent;
        InputMap   map  = comp.getInputMap();
        ActionMap  am   = comp.getActionMap();

        if (comp instanceof JTree) return;

        if (comp instanceof JTextArea) {
            setModArrow(map, am);
            return;
        }

        // Set jumping from on to another / breaking out from jumping
        setArrow(map, am);
        setModArrow(map, am);
    }


    private void setArrow(     InputMap map, ActionMap am) {

        // set arrows
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,  0), "VK_LEFT");
        am.put ("VK_LEFT", aVK_LEFT);

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "VK_RIGHT");
        am.put ("VK_RIGHT", aVK_RIGHT);

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,    0), "VK_UP");
        am.put ("VK_UP", aVK_UP);

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,  0), "VK_DOWN");
        am.put ("VK_DOWN", aVK_DOWN);
    }

    /**
     * Ctrl-arrows run the same actions as plain arrows, which gives a way to traverse out of
     * components that keep the plain arrows for themselves.
     */
    private void setModArrow(     InputMap map, ActionMap am) {

        // set arrows
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,  KeyEvent.CTRL_DOWN_MASK), "VK_CTRL_LEFT");
        am.put ("VK_CTRL_LEFT", aVK_LEFT);

        map.put(KeyStroke.getKeyStroke (KeyEvent.VK_RIGHT, KeyEvent.CTRL_DOWN_MASK), "VK_CTRL_RIGHT");
        am.put ("VK_CTRL_RIGHT", aVK_RIGHT);

        map.put(KeyStroke.getKeyStroke (KeyEvent.VK_UP,    KeyEvent.CTRL_DOWN_MASK), "VK_CTRL_UP");
        am.put ("VK_CTRL_UP", aVK_UP);

        map.put(KeyStroke.getKeyStroke (KeyEvent.VK_DOWN,  KeyEvent.CTRL_DOWN_MASK), "VK_CTRL_DOWN");
        am.put ("VK_CTRL_DOWN", aVK_DOWN);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Getter
    //////////////////////////////////////////////////////////////////////////////////////////

    public WindowHeader getSubWindowHeader() {
        return subWindowHeader;
    }



    //////////////////////////////////////////////////////////////////////////////////////////
    // Setter
    //////////////////////////////////////////////////////////////////////////////////////////

    public void addNewLine(Component aComp) {
        // A line start is only reached when it is also in the traversing list, since every step
        // walks that list.
        newLines.add(aComp);
    }

    public void addComponent(Component aComp) {
        // The order of these calls sets the traversal order.
        traversingList.add(aComp);
    }


}
