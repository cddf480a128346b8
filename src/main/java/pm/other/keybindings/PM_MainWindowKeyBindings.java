/*
 * Lazily created singleton that hands out main-window actions. Each getter returns a new
 * AbstractAction, and that action looks up PM_WindowMain.getInstance() only when it runs.
 * PM_KeyBindings binds getActionClose to ctrl Q.
 */
package pm.other.keybindings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import pm.utilities.PM_Interface;
import pm.window.windows_main.PM_WindowMain;

public class PM_MainWindowKeyBindings implements PM_Interface {
    @SuppressWarnings("unused")
    private static final String TAG = PM_MainWindowKeyBindings.class.getSimpleName();

    private static PM_MainWindowKeyBindings instance = null;

    public static PM_MainWindowKeyBindings getInstance() {

        if (instance == null) {
            instance = new PM_MainWindowKeyBindings();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private PM_MainWindowKeyBindings() {
    }

    // *************************************************************************
    // *************************************************************************
    public Action getActionClose() {
        return new AbstractAction() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                PM_WindowMain.getInstance().close();
            }
        };
    }
    
    
    public Action getActionDisplayDescription() {
        return new AbstractAction() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes the name "windowEditSequence" to the right window's changeToWindow.
                PM_WindowMain.getInstance().getWindowRight().changeToWindow("windowEditSequence");
            }
        };
    }
    
}
