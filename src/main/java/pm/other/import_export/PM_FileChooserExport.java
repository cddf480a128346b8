/*
 * Shows a modal directory chooser for choosing an export target and returns the chosen directory,
 * or null if the dialog is not approved. init builds a single-root file system view with "/" as
 * its root and the user's home as its default, and starts the chooser in the given directory. It
 * relabels the approve button and then finds that button by searching the chooser's component tree
 * for the same label. The inner property listener reaches the button through the shared
 * buttonApprove field, so init must assign that field before the dialog opens.
 */
package pm.other.import_export;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import pm.utilities.PM_Utils;

public class PM_FileChooserExport {
    private JFileChooser fc = null;
    /**
     * Assigned in init before showOpenDialog and read later by PM_PropertyChangeListener on each
     * selection change.
     */
    private JButton buttonApprove = null;

    public File init(File exportFile) {
        File rootFile = new File("/");
        PM_Utils.getHomeDir();
        SingleRootFileSystemView fsv =
                new SingleRootFileSystemView(rootFile, PM_Utils.getHomeDir());
        fc = new JFileChooser(fsv);
        // The directory passed in becomes the chooser's starting location.
        fc.setCurrentDirectory(exportFile);

        fc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                System.out.println("Action " + evt.getActionCommand());
            }
        });

        PropertyChangeListener listener = new PM_PropertyChangeListener();
        fc.addPropertyChangeListener(listener);

        fc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                System.out.println("       " + evt);
            }
        });

        fc.setApproveButtonText("Übernehmen");
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // The label is read back from the chooser so the search key is exactly the text the button
        // shows.
        String approvalText = fc.getApproveButtonText();
        buttonApprove = getApproveButton(fc, approvalText);

        buttonApprove.setEnabled(true);

        // With a null parent the dialog has no owner window; the call blocks until the user
        // approves, cancels or closes it.
        int returnValue = fc.showOpenDialog(null);

        // Cancel, close or error all fall through to null, so callers must treat null as "nothing
        // chosen".
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            fc.getSelectedFile();
            return fc.getSelectedFile();
        }
        return null;
    }

    /**
     * Depth-first search: each child that is a JButton with a matching text is returned at once.
     * Any other Container is searched recursively and its first hit is returned. A JButton is
     * never descended into because the first branch catches it. Null comes back when no button in
     * the tree carries approveText.
     */
    private static JButton getApproveButton(Container parent, String approveText) {
        JButton button = null;
        int n = parent.getComponentCount();

        for (int i = 0; i < n; i++) {
            Component c = parent.getComponent(i);

            if (c instanceof JButton) {
                JButton candidate = (JButton)c;
                String label = candidate.getText();

                if ((label != null) && label.equals(approveText)) {
                    return candidate;
                }
            } else if (c instanceof Container) {
                button = getApproveButton((Container)c, approveText);
                if (button != null) {
                    return button;
                }
            }
        }

        return button;
    }

    class PM_PropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The string is the value of JFileChooser.SELECTED_FILE_CHANGED_PROPERTY. Null new
            // values, for example when the selection is cleared, are ignored.
            if (evt.getPropertyName().equals("SelectedFileChangedProperty") && evt.getNewValue() != null) {
                File selectedFile = new File(evt.getNewValue().toString());
                // Unwritable selections return early and leave the button in whatever state it
                // already has.
                if (!selectedFile.canWrite())
                    return;
                // listFiles returns null for a non-directory or an unreadable one, so the null
                // check guards the length read.
                if ((selectedFile.listFiles() != null) && selectedFile.listFiles().length == 0) {
                    buttonApprove.setEnabled(true);
                } else
                    buttonApprove.setEnabled(true);
            }
        }
    }

    /**
     * Has exactly one root, and getHomeDirectory returns that root rather than the default
     * directory. The chooser's home action therefore goes to "/", while getDefaultDirectory still
     * reports the home directory passed in.
     */
    public class SingleRootFileSystemView extends FileSystemView {

        File root;

        File[] roots = new File[1];

        private File defaultDirectory;

        public SingleRootFileSystemView(File root, File defaultDirectory) {
            this.defaultDirectory = defaultDirectory;
            this.root = root;
            roots[0] = root;
        }

        @Override
        public File createNewFolder(File parent) {
            // Returns the File for parent/"New Folder" whether or not mkdir created it, for
            // example when a folder of that name already exists.
            File f = new File(parent, "New Folder");
            f.mkdir();
            return f;
        }

        @Override
        public File getDefaultDirectory() {
            return defaultDirectory;
        }

        @Override
        public File getHomeDirectory() {
            return root;
        }

        @Override
        public File[] getRoots() {
            return roots;
        }

    }
}
