/*
 * Builds the left index subwindow of the main window. It creates the left-hand index, initialises
 * it with the owning window, then lays out a header with the localized title, the index toolbar
 * and the index panel. It adds no components or toolbar buttons beyond those the index view
 * supplies.
 */
package pm.window.windows_sub;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import pm.other.index.PM_Index;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;

/**
 * Index des Hauptfensters links.
 */
public class SubWindowLeftUI extends SubWindowBaseUI {
    private static final String TAG = SubWindowLeftUI.class.getSimpleName();

    public SubWindowLeftUI(PM_WindowBase windowBase) {
        this.index = PM_Index.createIndexLeft();
        index.init(windowBase);

        init();
        // Runs after init(), so the index view adds its controls to an already initialised
        // subwindow.
        index.getIndexView().addComponentsToSubWindow(this);
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#createSubwindowHeader()
     */
    @Override
    protected WindowHeader createSubwindowHeader() {
        return new WindowHeader(PM_I18n.getMsg("headerSubwinLeft"), "gui-preview");
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#addComponentsToSubWindow()
     */
    @Override
    protected void addComponentsToSubWindow() {}

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#createWindowComplete()
     */
    @Override
    protected JPanel createWindowComplete() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(getHeader().getPanel(), BorderLayout.NORTH);
        panel.add(createIndexToolbar(), BorderLayout.CENTER);

        JPanel indexPanel = index.getIndexView().getIndexPanel();

        JPanel panelRetScroll = new JPanel(new BorderLayout());
        // Only the header and toolbar are wrapped in a scroll pane; the index panel takes the
        // centre.
        panelRetScroll.add(PM_Utils.getScrollPane(panel, false), BorderLayout.NORTH);
        panelRetScroll.add(indexPanel, BorderLayout.CENTER);
        return panelRetScroll;
    }

    /**
     * The toolbar comes from the index view without changes.
     */
    private JPanel createIndexToolbar() {
        return index.getIndexView().getToolbar();
    }
}
