/*
 * Provides the dialog for picking pictures to import, built on PM_FileChooser. The dialog has a
 * listing on the left, and on the right a column of add and remove arrow buttons, the list of
 * picked files and an image preview. The add and remove buttons move entries into or out of the
 * Selected list and enable approval only while that list holds at least one file. Selecting a
 * single left entry previews it, and selecting several clears the preview. init sizes and shows
 * the dialog. getSelectedFiles hands back the inherited filesSelected list.
 */
package pm.other.import_export;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import pm.utilities.PM_FileChooser;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public class PM_FileChooserImport extends PM_FileChooser implements PM_Interface {
    private static final String TAG = PM_FileChooserImport.class.getSimpleName();

    public PM_FileChooserImport(File lastDirFile, List<File> selectedFiles) {
        super(lastDirFile, selectedFiles);
    }

    /**
     * Sizes the dialog to half the screen width and two thirds of its height. The height is
     * divided before it is multiplied, so a 1920x1080 screen gives 960x720 and a height of 1000
     * gives 333*2 = 666. The divider starts at half the preferred width, 480 in the first example.
     */
    public void init() {
        dialog.setAlwaysOnTop(true);
        String title = "Zu importierende Bilder auswählen.";
        dialog.setTitle(title);
        // move the dialog to the top of the screen
        Point loc = dialog.getLocation();
        // Only y is reset, so the dialog keeps its horizontal position but sits against the top
        // edge.
        loc.y = 0;
        dialog.setLocation(loc);
        dialog.setContentPane(dialog.getContentPane() );

        Dimension screen = PM_Utils.getScreenSize();
        Dimension newDim = new Dimension(screen.width / 2, screen.height / 3 * 2);
        dialog.setPreferredSize(newDim);
        // The divider is set from the preferred size before pack, because the actual size is not
        // known yet.
        getSplitScreen().setDividerLocation(dialog.getPreferredSize().width / 2);
        dialog.pack();
        dialog.setVisible(true);
    }

    @Override
    protected boolean displayFile(File f) {
        // Hidden files and directories are never offered in the listing.
        if (f.isHidden())
            return false;
        return true;
    }

    @Override
    protected void selectLeftFile(File selectedFile) {
        // With more than one element selected, a null image clears the preview. With one selected,
        // that file is previewed.
        if (listChooser.getSizeOfSelectedElements() > 1) {
            preview.updateImage(null);
        }
        else {
            preview.updateImage(selectedFile);
        }
    }

    @Override
    public List<File> getSelectedFiles() {
        return filesSelected;
    }

    @Override
    protected JPanel getEntirePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(getTop(), BorderLayout.NORTH);
        // Assigns the inherited splitPane field. The left side is built with argument 2 and the
        // right side is getRight.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getLeft(2), getRight());
        panel.add(splitPane, BorderLayout.CENTER);
        panel.add(getBottom(), BorderLayout.SOUTH);
        return panel;
    }

    @Override
    protected JPanel getRight() {
        // Creates listSelected and preview. The button listeners below refer to listSelected,
        // which is assigned further down, but that happens before any click can reach them.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setAlignmentY(Component.TOP_ALIGNMENT);

        JButton buttonAdd = PM_Utils.getJButon("1rightarrow.png");

        buttonAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listSelected.addFile();
                // Approval follows the list's count after each add: enabled for 1 or more,
                // disabled for 0.
                setApprovalEnable(listSelected.getCount() > 0);
            }
        });

        buttonPanel.add(buttonAdd);
        buttonPanel.add(Box.createVerticalStrut(20));

        JButton buttonRemove = PM_Utils.getJButon("1leftarrow.png");

        buttonRemove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listSelected.removeSelectedFile();
                setApprovalEnable(listSelected.getCount() > 0);
            }
        });

        buttonPanel.add(buttonRemove);

        JPanel center = new JPanel();
        center.setLayout(new BorderLayout());
        center.add(buttonPanel, BorderLayout.WEST);

        listSelected = new Selected();

        // Pre-fills the picked list with the files handed to the constructor.
        listSelected.addFiles(selectedFiles);
        center.add(listSelected, BorderLayout.CENTER);
        preview = new Preview();

        JPanel previewPanel = new JPanel();
        previewPanel.setLayout(new BorderLayout());
        // The preview sits at the top in its own scroll pane, and the buttons and picked list fill
        // the rest.
        previewPanel.add(new JScrollPane(preview), BorderLayout.NORTH);
        previewPanel.add(new JScrollPane(center), BorderLayout.CENTER);
        return previewPanel;
    }


}
