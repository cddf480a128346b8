/*
 * Shows the filtered photos of the group window in a right-hand index and adds a "Gruppieren"
 * button to the index toolbar that hands the grouping off to the owning group window. The
 * constructor builds and initialises the index, lays out the subwindow and keeps the window as a
 * PM_WindowGroup. It also listens for index changes, so that removing all pictures disables the
 * upper panel of the form subwindow given through setSubWindowForm. valuesChanged switches the
 * button between a warning-coloured enabled state and a disabled one, and isButtonGroupEnabled
 * reads that state back from the button colour.
 */
package pm.window.windows_sub;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import pm.other.index.PM_Index;
import pm.other.logging.PM_Log;
import pm.utilities.PM_Action;
import pm.utilities.PM_Listener;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowGroup;

/**
 * Index mit gefilterten Fotos und dem Button zum Gruppieren.
 */
public class SubWindowGroupIndexUI extends SubWindowBaseUI {
    private static final String TAG = SubWindowGroupIndexUI.class.getSimpleName();
    /**
     * Created in createIndexToolbar, so it is null until the window layout has been built.
     */
    private JButton buttonGroup = null;

    /**
     * Kopie von WindowBase
     */
    private PM_WindowGroup windowGroup;
    private SubWindowGroupFormUI subWindowTop;

    public SubWindowGroupIndexUI(PM_WindowBase windowBase) {
        this.index = PM_Index.createIndexRight();
        index.init(windowBase);

        init();
        index.getIndexView().addComponentsToSubWindow(this);

        // If the window is not a PM_WindowGroup, windowGroup stays null and only a program log
        // entry is written.
        if (windowBase instanceof PM_WindowGroup)
            windowGroup = (PM_WindowGroup) windowBase;
        else
            PM_Log.inst().prog(TAG, "#windowBase not instance of PM_WindowGroup");

        index.indexData.addChangeListener(new PM_Listener() {
            @Override
            public boolean actionPerformed(PM_Action action) {
                String actionString = action.getString();
                // Matches any action string that contains "removeAll". subWindowTop is used
                // directly, so setSubWindowForm must have been called before such a change
                // arrives.
                if (actionString.contains("removeAll"))
                    subWindowTop.enableUpperPanel(false);
                return true;
            }
        });
    }

    public boolean isButtonGroupEnabled() {
        // Compares the background with COLOR_WARNING by reference, so this returns true only after
        // valuesChanged(true) has set that exact colour object.
        return buttonGroup.getBackground() == COLOR_WARNING;
    }

    public void setSubWindowForm(SubWindowGroupFormUI subWindowTop) {
        this.subWindowTop = subWindowTop;
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#getIndex()
     */
    @Override
    public PM_Index getIndex() {
        return index;
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#createSubwindowHeader()
     */
    @Override
    protected WindowHeader createSubwindowHeader() {
        return new WindowHeader("Bilderauswahl", "gui-group");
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
        // The header and toolbar sit in a scroll pane at the top, and the index panel fills the
        // rest.
        panelRetScroll.add(PM_Utils.getScrollPane(panel, false), BorderLayout.NORTH);
        panelRetScroll.add(indexPanel, BorderLayout.CENTER);
        return panelRetScroll;
    }

    private JPanel createIndexToolbar() {
        JPanel indexToolbar = index.getIndexView().getToolbar();

        buttonGroup = new JButton("Gruppieren");
        buttonGroup.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The group window does the grouping; this button only triggers it.
                windowGroup.doGruppieren();
            }
        });
        indexToolbar.add(buttonGroup);

        return indexToolbar;
    }

    public void valuesChanged(boolean changed) {
        // In read-only mode the button keeps whatever state it had.
        if (PM_Utils.isReadOnly())
            return;

        // With no pictures displayed the call is ignored, so valuesChanged(true) on an empty index
        // leaves a disabled button disabled.
        if (index.getIndexController().sizeDisplayed() == 0)
            return;

        if (changed) {
            buttonGroup.setBackground(COLOR_WARNING);
            buttonGroup.setEnabled(true);
        }
        else {
            buttonGroup.setBackground(COLOR_WINDOW_BACKGROUND);
            buttonGroup.setEnabled(false);
        }
    }
}
