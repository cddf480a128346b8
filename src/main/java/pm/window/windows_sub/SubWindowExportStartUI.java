/*
 * Builds the export sub-window: a header above one left-aligned button whose click asks the owning
 * export window to run its export. The owning window is checked and stored before init(), so the
 * button's listener can reach it when clicked.
 */
package pm.window.windows_sub;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import pm.other.logging.PM_Log;
import pm.utilities.PM_I18n;
import pm.utilities.PM_ToolTip;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowExport;

public class SubWindowExportStartUI extends SubWindowBaseUI {

    // =======================================================================
    private static final String TAG = SubWindowExportStartUI.class
            .getSimpleName();

    // =======================================================================
    private PM_WindowExport windowExport;

    private JButton buttonExport;

    // =======================================================================
    public SubWindowExportStartUI(PM_WindowBase window) {
        // Only a PM_WindowExport is kept; any other window type leaves windowExport null and
        // writes a program log entry under TAG.
        if (window instanceof PM_WindowExport) {
            windowExport = (PM_WindowExport) window;

        } else {
            windowExport = null;
            PM_Log.inst().prog(TAG, "#constructor.");
        }

        // Runs after windowExport is assigned, so the field already holds its final value when the
        // UI is built.
        init();
    }

    // =======================================================================
    @Override
    protected WindowHeader createSubwindowHeader() {
        return new WindowHeader("Export starten", "gui-export-start");
    }

    @Override
    protected void addComponentsToSubWindow() {
        // buttonExport is only assigned in getWindowStart, so this relies on createWindowComplete
        // having run first; otherwise a null focus target is passed.
        setDefaultFocus(buttonExport);
    }

    @Override
    protected JPanel createWindowComplete() {
        JPanel pMain = new JPanel(new BorderLayout());
        pMain.add(getHeader().getPanel(), BorderLayout.NORTH);
        pMain.add(getWindowStart(), BorderLayout.CENTER);
        return pMain;
    }

    private JPanel getWindowStart() {
        new JPanel().setLayout(new BorderLayout());
        JPanel panelButtons = new JPanel();
        panelButtons.setBackground(COLOR_WINDOW_BACKGROUND);
        panelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));

        // Button Export
        // -------------
        buttonExport = new PM_ToolTip.PM_Button(PM_I18n.getMsg("winExpButtonExport"));
        // The tooltip uses the same message key as the button caption, so both always show the
        // same localized text.
        buttonExport.setToolTipText(PM_I18n.getMsg("winExpButtonExport"));
        panelButtons.add(buttonExport);
        ActionListener exportListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                    // The field is read at click time, not when the listener is created.
                    windowExport.doExport();
            }
        };
        buttonExport.addActionListener(exportListener);

        return panelButtons;
    }

}
