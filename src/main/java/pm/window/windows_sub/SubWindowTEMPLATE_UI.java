/*
 * Template for new subwindows. The constructor only calls init(), the header takes a name and a
 * help id, and addComponentsToSubWindow shows how rows are started with newLine and filled with
 * addComponent.
 */
package pm.window.windows_sub;

import javax.swing.JPanel;

import pm.window.windows_main.PM_WindowBase;

/**
 * Vorlage für neue Unterfenster
 */
public class SubWindowTEMPLATE_UI extends SubWindowBaseUI {
    private static final String TAG = SubWindowTEMPLATE_UI.class.getSimpleName();

    public SubWindowTEMPLATE_UI(PM_WindowBase windowBase) {
        this.init();
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#createSubwindowHeader()
     */
    @Override
    protected WindowHeader createSubwindowHeader() {
        return new WindowHeader("<name>", "<help-id>");
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#addComponentsToSubWindow()
     */
    @Override
    protected void addComponentsToSubWindow() {
        // Each newLine begins a row, and the addComponent calls after it fill that row.
        newLine(null);
        addComponent(null);
        addComponent(null);
        addComponent(null);

        newLine(null);
        addComponent(null);
        addComponent(null);
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#createWindowComplete()
     */
    @Override
    protected JPanel createWindowComplete() {
        // Returns no panel; a real subwindow builds its complete panel here.
        return null;
    }
}
