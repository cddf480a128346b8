/*
 * Builds a modal progress dialog over the main window, with a progress bar at the top and a text
 * label below it, and hands out Consumer callbacks that update those two widgets. Each consumer
 * wraps its widget call in EventQueue.invokeLater, so worker threads can report progress without
 * touching Swing directly. The consumers exist only once the constructor has run init, so the
 * getters return null for nothing created later.
 */
package pm.window.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import pm.window.windows_main.PM_WindowMain;

/**
 * Modal progress dialog with a progress bar and a text label.
 */
public class PM_Dialog extends JDialog {
    private final JProgressBar progressionBar;
    private final JLabel progressionText;
    private Consumer<Boolean> setIndeterminate;
    private Consumer<Integer> setProgressValue;
    private Consumer<Integer> setProgressMax;
    private Consumer<String> setProgressText;

    public PM_Dialog() {
        // Passing true makes the dialog modal over the main window, so setVisible(true) blocks the
        // calling thread until the dialog is hidden.
        super(PM_WindowMain.getInstance(), true);
        setUndecorated(false);
        progressionBar = new JProgressBar();
        progressionText = new JLabel();;

        JPanel jPanel = new JPanel();
        jPanel.setPreferredSize(new Dimension(500, 200));
        jPanel.setLayout(new BorderLayout());
        // The label goes to BorderLayout's default CENTER slot, so it fills whatever the 500x200
        // panel leaves below the bar in NORTH.
        jPanel.add(progressionText);
        // The bar starts indeterminate because no maximum is known yet; callers can switch that
        // off through the setIndeterminate consumer after setting a maximum.
        progressionBar.setIndeterminate(true);

        jPanel.add(progressionBar, BorderLayout.NORTH);
        setContentPane(jPanel);
        pack();
        // Creates the consumers that update the progress widgets on the event dispatch thread.
        init ( this );
    }

    private void init(PM_Dialog dialog) {
        // The update is queued, not run at once, so these consumers may be called from any thread;
        // queued updates run later on the event thread in the order they were posted.
        setIndeterminate = (Boolean bool) -> EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressionBar.setIndeterminate(bool);
            }

        });
        setProgressValue = (Integer value ) -> EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressionBar.setValue(value);
            }

        });
        setProgressMax = (Integer maximum) -> EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressionBar.setMaximum(maximum);
            }

        });
        setProgressText = (String text) -> EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressionText.setText(text);
            }

        });



    }
    public Consumer<Boolean> getSetIndeterminate() {
        return setIndeterminate;
    }

    public Consumer<Integer> getSetProgressMax() {
        return setProgressMax;
    }

    public Consumer<Integer> getSetProgressValue() {
        return setProgressValue;
    }

    public Consumer<String> getSetProgressText() {
        return setProgressText;
    }

    public JProgressBar getPorgressionBar() {
        return progressionBar;
    }

    public JLabel getProgressionText() {
        return progressionText;
    }
}
