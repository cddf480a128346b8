package pm.other.focus;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.SwingUtilities;

import pm.utilities.PM_Interface;
import pm.window.windows_main.PM_WindowStatusPanel;
import pm.window.windows_sub.SubWindowBaseUI;

/**
 * Listens to focus owner changes of the keyboard focus manager and
 * stores the new focus as current focus of the sub window containing it.
 */
public class PM_KeyboardFocusManager implements PM_Interface {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // VARS
    //////////////////////////////////////////////////////////////////////////////////////////////////

    private    final static String    TAG = PM_KeyboardFocusManager.class.getSimpleName();

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////////////////////////

    private static boolean done = false;
    /**
     * Registration happens only once; without the flag, each further call would add another
     * listener and run focusOwnerChanged repeatedly per change.
     */
    public static void init() {
        if (done) return ;
        done = true;


        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange ( PropertyChangeEvent evt ) {
                String    prop = evt.getPropertyName();
                Component old    = (Component) evt.getOldValue();
                Component now    = (Component) evt.getNewValue();


                if ( "focusOwner".equals(prop)  &&  old != null ) {
                }

                // Only the component gaining focus is handled; a null new owner, as when focus
                // leaves the application, is ignored.
                if ( "focusOwner".equals(prop)  &&  now != null ) {

                    PM_KeyboardFocusManager.focusOwnerChanged(now);
                }
            }
        });
    }


    private static void focusOwnerChanged(Component now) {

        // The list is rebuilt on every call from the left window and the selected right window.
        // The status panel's sub window is appended last, so it is checked after them.
        List< SubWindowBaseUI > subWindowsTraversal = PM_MainWindowTraversal.getTransversalList();
        subWindowsTraversal.add(PM_WindowStatusPanel.getInstance().getSubwindow());

        // The first sub window containing the component wins, so list order decides ownership when
        // windows nest.
        for (SubWindowBaseUI subWindow : subWindowsTraversal) {

            // If currently focus component
            // is contained in this sub window, it gets focused
            if(SwingUtilities.isDescendingFrom(now, subWindow.getWindow())){
                SubWindowBaseUI.setCurrentFocus(subWindow, now);
                return;
            }

            // If currently focus component
            // is contained in the header of this sub window, the header panel gets focused
            if(SwingUtilities.isDescendingFrom(now, subWindow.getHeader().getPanel())){
                SubWindowBaseUI.setCurrentFocus(subWindow, subWindow.getHeader().getPanel());
                return;
            }
        }
    }


}
