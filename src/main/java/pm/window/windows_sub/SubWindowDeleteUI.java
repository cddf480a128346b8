/*
 * Builds the sub-window for irreversibly deleting pictures: a header line, a toolbar and, below
 * them, the index panel of the given PM_Index. The toolbar is the index view's own toolbar with
 * two buttons appended, one forwarding to PM_WindowDelete.deletePicturesIrreversible and one to
 * PM_WindowDelete.updatePictures. In read-only mode both buttons are disabled.
 */
package pm.window.windows_sub;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import pm.other.index.PM_Index;
import pm.other.logging.PM_Log;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowDelete;

public class SubWindowDeleteUI extends SubWindowBaseUI {
    private static final String TAG = SubWindowDeleteUI.class.getSimpleName();
    private final PM_WindowDelete windowDelete;

    private JButton buttonDelete;
    private JButton buttonUpdate;

    public SubWindowDeleteUI(PM_WindowBase windowDelete, PM_Index index) {
        super();
        this.index = index;
        // Only a PM_WindowDelete is kept as the target of the button actions; any other window
        // type leaves windowDelete null and writes a program log entry.
        if (windowDelete instanceof PM_WindowDelete) {
            this.windowDelete = (PM_WindowDelete) windowDelete;
        } else {
            this.windowDelete = null;
            PM_Log.inst().prog(TAG, "#constructor.");
        }
        init();
    }

    protected WindowHeader createSubwindowHeader() {
        return new WindowHeader("Bilder unwiderruflich löschen", "gui-delete");
    }

    /**
     * No components are registered here.
     */
    protected void addComponentsToSubWindow() {
    }

    protected JPanel createWindowComplete() {
        // Titelzeile + Aktionszeile
        JPanel windowPanel = new JPanel(new BorderLayout());
        windowPanel.add(this.getHeader().getPanel(), BorderLayout.NORTH);
        windowPanel.add(getToolbar(), BorderLayout.CENTER);

        JPanel indexPanel = index.getIndexView().getIndexPanel();
        JPanel finalAssemblyPanel = new JPanel(new BorderLayout());
        // Header and toolbar sit in a scroll pane at the top, and the index panel in the center
        // takes the remaining space.
        finalAssemblyPanel.add(PM_Utils.getScrollPane(windowPanel, false), BorderLayout.NORTH);
        finalAssemblyPanel.add(indexPanel, BorderLayout.CENTER);
        return finalAssemblyPanel;
    }

    private JPanel getToolbar() {
        // The buttons are appended to the toolbar panel owned by the index view rather than to a
        // new panel, so they appear next to its existing controls.
        JPanel toolBar = index.getIndexView().getToolbar();

        buttonDelete = new JButton("Bilder Löschen");
        toolBar.add(buttonDelete);
        if (PM_Utils.isReadOnly()) {
            buttonDelete.setEnabled(false);
        }

        ActionListener action = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // The deletion itself is done by the delete window.
                windowDelete.deletePicturesIrreversible();
            }
        };
        buttonDelete.addActionListener(action);

        buttonUpdate = new JButton("Update");
        toolBar.add(buttonUpdate);
        if (PM_Utils.isReadOnly()) {
            buttonUpdate.setEnabled(false);
        }

        action = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                windowDelete.updatePictures();
            }
        };
        buttonUpdate.addActionListener(action);

        return toolBar;
    }
}
