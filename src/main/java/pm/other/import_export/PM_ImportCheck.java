/*
 * Narrows a user's selection to the picture files that should actually be imported, reporting
 * progress through four callbacks taken from a PM_Dialog. checkImport first expands the selection
 * into readable picture files. It then drops the files removeDouble returns for the selection
 * itself, then those matching the pool, and, unless repair is set, those matching previously
 * deleted pictures, recording a count after each step. The getters are meant to be read after
 * checkImport has finished, which PM_Import runs on a worker thread.
 */
package pm.other.import_export;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import pm.other.picture.PM_Pictures;
import pm.utilities.PM_FileMap;
import pm.utilities.PM_Interface;
import pm.utilities.PM_MediaMimeTypes;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_Dialog;

public class PM_ImportCheck implements PM_Interface {
    private static final String TAG = PM_ImportCheck.class.getSimpleName();

    private boolean reimportDeleted = false;
    private int sizeRawImport = 0;
    private int sizeAlreadyInPool = 0;
    private int sizeDeletedInPast = 0;

    private List<File> filesToImport = new ArrayList<>();

    /**
     * Bound once in the constructor, so the progress always goes to the dialog passed in there.
     */
    private Consumer<Integer> setProgressValue;
    private Consumer<Integer> setProgressMax;
    private Consumer<String> setProgressText;
    private Consumer<Boolean> setIndeterminate;

    public PM_ImportCheck(PM_Dialog dialog) {
        // Consumer<T> anwenden auf Injection
        this.setIndeterminate = dialog.getSetIndeterminate();
        this.setProgressValue = dialog.getSetProgressValue();
        this.setProgressText = dialog.getSetProgressText();
        this.setProgressMax = dialog.getSetProgressMax();
    }

    public void checkImport(List<File> files, PM_Dialog dialog, boolean repair) {
        reimportDeleted = repair;
        // push text to dialog data

        setIndeterminate.accept(true);

        /**
         * Liste filesToImport erzeugen
         * auch indeterminate
         */

        filesToImport = makePictureFiles(files, setProgressValue);

        setIndeterminate.accept(false);
        setProgressText.accept("Vorbereitung der ausgewählten Bilder");
        setProgressMax.accept(filesToImport.size());

        /**
         * Hilfsliste listMapFilesOld mit Daten für Vergleich mit filesToImport
         */

        PM_FileMap listMapFilesToImport = new PM_FileMap(filesToImport);
        // The files removeDouble returns are removed from the list before it is counted.
        // sizeRawImport is therefore the size after this step, and it is what PM_Import reports as
        // new pictures.
        filesToImport.removeAll(listMapFilesToImport.removeDouble(setProgressValue));
        sizeRawImport = filesToImport.size();

        /**
         * bereits im Pool vorhandene Dateien entfernen
         */

        setProgressText.accept("create pool");
        // The maximum is set to the pool size before the pool map is built, so the bar tracks that
        // pass.
        setProgressMax.accept(PM_Pictures.size());
        PM_FileMap listMapPool = PM_FileMap.createPool(setProgressValue);

        setProgressText.accept("Löschen bereits importierte");
        setProgressMax.accept(PM_Pictures.size());

        // The same selection map built above is compared with the pool. The matches are counted
        // first and then removed from filesToImport.
        List<File> filesInPool = listMapFilesToImport.removeDouble(listMapPool, setProgressValue);
        sizeAlreadyInPool = filesInPool.size();
        filesToImport.removeAll(filesInPool);

        // With repair set, this step is skipped and sizeDeletedInPast keeps its previous value, 0
        // on a fresh instance.
        if (!reimportDeleted) {
            /**
             * gelöschte Dateien entfernen
             * (können früher mal im Pool und dann wieder gelöscht worden sein
             */

            setProgressMax.accept(filesToImport.size());

            setProgressText.accept("Löschen Bilder importiert, jedoch gelöscht");
            // The selection map is reused a third time, here against a map of deleted pictures.
            // Matches are counted and then dropped.
            List<File> tmpFileDeletedInPast = listMapFilesToImport.removeDouble(PM_FileMap.createDeletedPicture(), setProgressValue);
            sizeDeletedInPast = tmpFileDeletedInPast.size();
            filesToImport.removeAll(tmpFileDeletedInPast);
        }
    }

    public List<File> getChecktFilesToImport() {
        return filesToImport;
    }

    public int getSizeRawImport() {
        return sizeRawImport;
    }

    public int getSizeDoubleInPool() {
        return sizeAlreadyInPool;
    }

    public int getSizeFilesDeletedInPast() {
        return sizeDeletedInPast;
    }

    /**
     * Top-level metadata directories are skipped without a progress tick. Every other entry ticks
     * and is expanded. The two indented lines run for each non-skipped entry. For example, [dirA,
     * metaDir, img.jpg] reports progress values 0 and 1.
     */
    private List<File> makePictureFiles(List<File> files, Consumer<Integer> progress) {
        int i = 0;
        List<File> filteredFiles = new ArrayList<>();
        for (File f: files) {
            if (f.isDirectory() && PM_Utils.isMetadataDirectory(f))
                continue;
                progress.accept(i++);
                getNewPictures(f, filteredFiles);
        }
        return filteredFiles;
    }

    /**
     * A readable picture file is added as is. Anything else is listed, and a null listing, which
     * covers plain non-picture files and unreadable directories, ends the call. Children are
     * scanned one level at a time, with non-metadata directories recursed into.
     */
    private void getNewPictures(File file, List<File> pictures) {
        if (file == null)
            return;
        if (PM_MediaMimeTypes.getInstance().isPictureFile(file) && file.canRead()) {
            pictures.add(file);
            return;
        }
        else {
            File[] fileList = file.listFiles();
            if (fileList == null) {
                // directory was not readable
                return;
            }
            for (final File f: fileList) {
                if (f.isDirectory()) {
                    if (PM_Utils.isMetadataDirectory(f)) {
                        continue;
                    }
                    else
                        getNewPictures(f, pictures);
                }

                {
                    // Runs for every child not skipped by continue, so a directory child is also
                    // tested as a picture after its recursion returns.
                    if (PM_MediaMimeTypes.getInstance().isPictureFile(f) && f.canRead())
                        pictures.add(f);
                }
            }
        }
    }
}
