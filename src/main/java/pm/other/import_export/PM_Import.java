/*
 * Runs a picture import in three steps. getFilesToImport lets the user pick files in
 * PM_FileChooserImport. checkFilesToImport filters those files on a worker thread through
 * PM_ImportCheck while a progress dialog shows. importPictures reports the counts, asks for
 * confirmation, turns the files into PM_Picture objects and hands them to the index.
 * checkFilesToImport sets reimportDeleted and importPictures reads it, so the check has to run
 * first for the message to reflect the repair mode. The static start directory carries over from
 * one import to the next.
 */
package pm.other.import_export;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import pm.other.index.PM_Index;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.utilities.PM_ListenerX;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_Dialog;
import pm.window.windows_main.PM_WindowMain;

public class PM_Import implements PM_Interface {
    private static final String TAG = PM_Import.class.getSimpleName();

    /** File Chooser */
    public static File fileChooserStartDir = null;

    protected Lock lock;
    protected PM_ListenerX listener;
    protected PM_Index index;
    /**
     * Written by checkFilesToImport and read only by importPictures to prefix its message.
     */
    private boolean reimportDeleted = false;

    public PM_Import(PM_Index index) {
        this.index = index;
    }

    /**
     * Always returns a new empty list, and the listener argument is not consulted.
     */
    protected List<File> getImportFiles(PM_ListenerX listener) {
        return new ArrayList<>();
    }

    public static List<File> getFilesToImport() {
        List<File> filesSelected = new ArrayList<>();
        filesSelected.clear();

        if (fileChooserStartDir == null) {
            fileChooserStartDir = PM_Utils.getHomeDir();
        }

        // Covers a directory remembered from an earlier import that has since been deleted or
        // unmounted.
        if (!fileChooserStartDir.exists()) {
            fileChooserStartDir = PM_Utils.getHomeDir();
        }

        // Starts the chooser with an empty selection, because filesSelected was just created.
        PM_FileChooserImport fileChooser = new PM_FileChooserImport(fileChooserStartDir, filesSelected);

        // remember the last directory as start directory for the next import
        fileChooser.getListChooser().addChangeListener(new PM_Listener() {
            @Override
            public boolean actionPerformed(PM_Action action) {
                int type = action.getType();
                File file = null;
                if (action.getObject() instanceof File) {
                    file = (File) action.getObject();
                }

                if (file != null) {
                    // Only actions of type 1 that carry a File update the start directory. Every
                    // other action is ignored, and the listener returns true in all cases.
                    if (type == 1) {
                        fileChooserStartDir = file;
                    }
                }
                return true;
            }
        });

        fileChooser.init();

        // Read once init returns, and copied into filesSelected, which is what the caller
        // receives.
        List<File> chosenFiles = fileChooser.getSelectedFiles();

        filesSelected.clear();
        filesSelected.addAll(chosenFiles);

        return filesSelected;
    }

    /**
     * The check runs on a worker thread while the dialog shows its progress, and the worker
     * disposes the dialog when done or failed. The counts in the returned object are filled in by that
     * worker. With repair set, previously deleted pictures are not filtered out.
     */
    public PM_ImportCheck checkFilesToImport(List<File> files, boolean repair) {
        // Remembered so importPictures can tell the user that deleted pictures are being
        // re-imported.
        reimportDeleted = repair;
        PM_Dialog dialog = new PM_Dialog();
        PM_ImportCheck importCheck = new PM_ImportCheck(dialog);

        // The finally block disposes the dialog even if checkImport throws, so the dialog never
        // stays open after the worker ends.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    importCheck.checkImport(files, dialog, repair);
                } finally {
                    dialog.dispose();
                }
            }
        });
        thread.start();
        // Called after the thread starts so the check runs while the progress dialog is displayed.
        dialog.setVisible(true);
        return importCheck;
    }

    /**
     * Creates one picture per file, in input order. Each gets id -1 and the file name, has its
     * metadata marked as not initialised, its import path set and category 3. Nothing is read from
     * the files here.
     */
    public List<PM_Picture> makePicturesFromFiles(List<File> filesToImport) {
        List<PM_Picture> picturesToImport = new ArrayList<>();
        // Bilder aus den Dateien machen
        for (File file: filesToImport) {
            PM_Picture pPicture = new PM_Picture(-1, file.getName());

            // neues Bild muss noch mit Metadata initialisiert werden
            pPicture.meta.setInit(false);

            pPicture.setPathImportFile(file.toPath());

            pPicture.meta.setCategory(3);

            picturesToImport.add(pPicture);
        }

        return picturesToImport;
    }

    public boolean importPictures(List<File> filesToImport, PM_ImportCheck importCheck) {
        /** perform import with importwindow */
        List<PM_Picture> picturesToImport = null;

        String message = "";

        if (reimportDeleted)
            message = "(gelöschte Bilder werden erneut importiert)\n\n";

        int sizeRawImport = importCheck.getSizeRawImport();
        int sizeDoubleInPool = importCheck.getSizeDoubleInPool();
        int sizeFilesDeletedInPast = importCheck.getSizeFilesDeletedInPast();
        int sizeFilesToImport = filesToImport.size();


        // No new pictures at all produces an information box and returns false without asking
        // anything.
        if (sizeRawImport == 0) {
            JOptionPane.showConfirmDialog(null, message + "Keine zu importierenden Bilder gefunden.",
                    "", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
            return false;
        }


        if (sizeRawImport == 1)
            message += "Es wurde 1 neues Bild gefunden.";
        else
            message += "Es wurden " + sizeRawImport + " neue Bilder gefunden.";

        // Any difference means some files were filtered out, and the reasons are listed. For
        // example, sizeRawImport 10, sizeDoubleInPool 3, sizeFilesDeletedInPast 2 and 5 files
        // passed in gives "10 neue Bilder", then the lines for 3 and 2, then "5 Bilder werden
        // jetzt importiert". Counts of 0 add no line.
        if (sizeRawImport != sizeFilesToImport) {
            message += "\n" + "Davon werden nicht importiert, da";

            if (sizeDoubleInPool == 1)
                message += "\n" + "   1 Bild früher bereits importiert wurde.";
            else if (sizeDoubleInPool > 0)
                message += "\n" + "   " + sizeDoubleInPool + " Bilder früher bereits importiert wurden.";

            if (sizeFilesDeletedInPast == 1)
                message += "\n" + "   1 Bild  früher bereits importiert und wieder gelöscht wurde.";
            else if (sizeFilesDeletedInPast > 0)
                message += "\n" + "   " + sizeFilesDeletedInPast + " Bilder früher bereits importiert und wieder gelöscht wurden.";

            if (sizeFilesToImport == 1)
                message += "\n\nJetzt wird ein Bild importiert.";
            else if (sizeFilesToImport > 0)
                message += "\n\n" + sizeFilesToImport + " Bilder werden jetzt importiert.";
            else {
                message += "\n\n" + "Daher werden keine Bilder importiert.";
                JOptionPane.showConfirmDialog(null, message,
                        "", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }

        // Pictures are built before the user confirms. On cancel they are simply dropped.
        picturesToImport = makePicturesFromFiles(filesToImport);

        JOptionPane pane = new JOptionPane(message);
        pane.setOptions(new Object[] { "Importieren", "Abbrechen" });
        pane.setInitialValue(pane.getOptions()[0]);
        pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
        pane.setOptionType(JOptionPane.YES_NO_OPTION);
        JDialog dialog = pane.createDialog(null, "Import");
        dialog.setAlwaysOnTop(true);
        dialog.setTitle("Bilder importieren");
        dialog.setContentPane(dialog.getContentPane());
        dialog.pack();
        dialog.setVisible(true);

        // Closing the dialog leaves a value that does not equal the first option, so only clicking
        // "Importieren" imports. Abbrechen and closing both return false.
        if (pane.getOptions()[0].equals(pane.getValue())) {
            // Switches to the import window before the pictures are added to the index.
            PM_WindowMain.getInstance().getWindowRight().changeToWindow("windowImport");
            index.indexData.addImport(this, picturesToImport);
            return true;
        }

        return false;
    }
}
