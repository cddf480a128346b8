/*
 * Runs the program's startup load, one step after another in a fixed order. It collects index
 * files from the runtime directory, makes missing MD5s behind a blocking progress dialog and fills
 * the Lucene lists. Then it opens the session and sequences, repairs modifications for older local
 * sessions, opens Lucene and rebuilds its entries if needed. Last, it fills the left index, loads
 * temporary sequences and fires LOAD to the shared listeners.
 */
package pm.other.inout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import pm.client.PMS_PictureReducedClient;
import pm.other.index.PM_Index;
import pm.other.index.PM_IndexFile;
import pm.other.logging.PM_Log;
import pm.other.lucene.PM_DatabaseLucene;
import pm.other.lucene.PM_LuceneLists;
import pm.other.modify.PM_CheckAndRepairModify;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.other.sequence.PM_SequenceTemp;
import pm.server.access.PM_AccessLocal;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Action;
import pm.utilities.PM_ListenerX;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowDialog;
import pm.window.windows_main.PM_WindowMain;

public class PM_LoadStartup extends PM_LoadBase {

    private static final String TAG = PM_LoadStartup.class.getSimpleName();

    public PM_LoadStartup() {
        super();
    }

    public void load() throws Exception {
        // Index files are collected first; the MD5 pass and the Lucene lists then go over all
        // pictures.
        setUpIndexMap(runtimeDir);

        makeMD5AndLuceneLists();
        // The listener of the dialog started here is handed to the Lucene rebuild below.
        final PM_ListenerX listener = PM_WindowDialog.getInstance().startProgram().getListener();

        PM_WindowDialog.setIndeterminate(true);
        // Session
        PM_Session.openSession(PM_MetadataRootRuntime.getInstance().getSessionXML());
        // Sequences
        PM_SequencesInout.getInstance().open(PM_MetadataRootRuntime.getInstance().getSequenceXML());

        final int versionWrite = PM_Session.getInstance().getVersionWrite();
        // Only a local client whose session was written by a version older than
        // SESSION_AFTER_B_AND_MODIFY does this; each picture with a modify number of zero or more
        // gets its original file checked and repaired.
        if (PM_Utils.isClientLocal()) {
            if (versionWrite < PM_Session.SESSION_AFTER_B_AND_MODIFY) {
                final File tlpd = PM_AccessLocal.getInstance().getTLPD().toFile();
                for (final PM_Picture p : PM_Pictures.getAllPictures()) {
                    final int nachModifizieren = p.meta.getModifyNumber();
                    if (nachModifizieren < 0) {
                        continue;
                    }
                    PM_CheckAndRepairModify.setRepairModify();
                    // The file lies under the TLPD root: root /pics and relative original path
                    // trip/a.jpg give /pics/trip/a.jpg.
                    final File toBeModifiedFile = Paths.get(tlpd.toString(), p.getRelPathOrig(0).toString()).toFile();
                    new PM_CheckAndRepairModify(toBeModifiedFile, nachModifizieren, "").checkAndRepair();
                }
            }
        }

        PM_WindowDialog.setIndeterminate(true);
        // Lucene
        PM_DatabaseLucene.getInstance().open(PM_MetadataRootRuntime.getInstance().getLuceneDB());
        PM_DatabaseLucene.getInstance().flush();
        // Entries are rebuilt only when writing is allowed and Lucene reports that they must be
        // made anew.
        if (PM_Utils.isReadOnly() == false) {
            if (PM_DatabaseLucene.getInstance().getNeuErzeugen()) {
                PM_DatabaseLucene.getInstance().alleLuceneEintraegeNeuErstellen(listener);
            }
        }

        if (PM_Utils.isClientLocal()) {
            if (PM_StartParameter.getInstance().isCamera()) {
                PM_Utils.displayCameraModel();
            }

            final PMS_PictureReducedClient pictureReduced = new PMS_PictureReducedClient();
            // A failure here is logged and startup goes on.
            try {
                pictureReduced.createReducedPictureOnStart(PM_AccessLocal.getInstance().getTLPD().toFile());
            } catch (final Exception ex) {
                PM_Log.inst().error(TAG, "#startClient. make reduced picture. " + ex.getMessage(), null);
            }
        }

        final PM_Index indexLeft = PM_WindowMain.getInstance().getWindowLeft().getIndex();
        final List<PM_Picture> pictureList = PM_All_InitValues.getInstance().getindexLeftPictures();
        // With an empty list the left index keeps its contents; otherwise the pictures are
        // appended and focus goes to the first one.
        if (pictureList.isEmpty() == false) {
            indexLeft.indexData.appendPictureList(pictureList);
            PM_WindowMain.getInstance().getIndexThumbnails().getIndexView().requestFocus(pictureList.get(0), 1);
        }

        PM_SequenceTemp.getInstance().loadSequences();

        // Listeners hear LOAD before the progress dialog is stopped.
        fireListener(new PM_Action(this, LOAD));
        PM_WindowDialog.stop();
    }

    /**
     * Rebuilds the map from scratch. The walk starts at the parent of index-files, which is
     * indexDirPath itself. Every file named pm_index.xml is put in under its ID, and a later file
     * with the same ID replaces an earlier one. The stored path is the path relative to
     * index-files, minus the file name and one more directory: index-files/a/b/pm_index.xml gives
     * a, and index-files/x/pm_index.xml gives an empty path.
     */
    public static void setUpIndexMap(final File indexDirPath) throws Exception {
        PM_Pictures.getIndexFileMap().clear();
        final Path base = Paths.get(indexDirPath.getPath(), "index-files");
        Files.walkFileTree(base.getParent(), new SimpleFileVisitor<Path>() {

            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
                final String s = file.getFileName().toString();
                if (s.equals("pm_index.xml") == true) {
                    Path xmlFileRelPath = base.relativize(file);
                    xmlFileRelPath = xmlFileRelPath.getParent().getParent();
                    if (xmlFileRelPath == null) {
                        xmlFileRelPath = Paths.get("");
                    }
                    final PM_IndexFile indexFile = new PM_IndexFile(file.toFile(), xmlFileRelPath);
                    final int indexFileID = indexFile.getIndexFileID();

                    PM_Pictures.getIndexFileMap().put(indexFileID, indexFile);
                }
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Counts pictures lacking an MD5 and has them made, blocking until done. It then feeds index1
     * and index2 of every picture into the Lucene lists and calls initComplete once, after all are
     * added.
     */
    private void makeMD5AndLuceneLists() {
        int countNoMD5 = 0;
        final List<PM_Picture> pictures = PM_Pictures.getAllPictures();
        for (final PM_Picture picture : pictures) {
            if (picture.meta.hasMd5() == false) {
                ++countNoMD5;
            }
        }

        makeMd5Lg(countNoMD5);
        if (countNoMD5 > 0) {
            PM_Log.inst().info(countNoMD5 + " pictures without md5/lg.");
        }

        final PM_LuceneLists luceneLists = PM_LuceneLists.getInstance();
        for (final PM_Picture pictureData : PM_Pictures.getAllPictures()) {
            luceneLists.initAddIndex1(pictureData.meta.getIndex1());
            luceneLists.initAddIndex2(pictureData.meta.getIndex2());
        }
        luceneLists.initComplete();
    }

    /**
     * Does nothing for zero. The dialog is modal, so this method blocks in setVisible until the
     * worker has made the MD5s and closed the dialog.
     */
    public void makeMd5Lg(final int countNoMD5) {
        if (countNoMD5 == 0) {
            return;
        }
        final int dlgWidth = 300;
        final int dlgHeight = 50;

        final JDialog dialog = new JDialog();
        dialog.setModal(true);
        // Only the worker closes it: closed early, startup would go on beside the MD5 thread.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        final JPanel panel = new JPanel();
        final Dimension d = new Dimension(dlgWidth, dlgHeight);
        panel.setPreferredSize(d);
        panel.setLayout(new BorderLayout());

        // The bar runs from 1 to the number of pictures without an MD5.
        final JProgressBar progressionBar = new JProgressBar(1, countNoMD5);
        final JLabel label =
            new JLabel("MD5 für " + countNoMD5 + " Bilder erzeugen");
        panel.add(label);
        panel.add(progressionBar, BorderLayout.SOUTH);
        dialog.getContentPane().add(panel);
        dialog.pack();

        // The worker calls setLgAndMD5 on every picture; a failing picture is logged and the loop
        // goes on with the next.
        new Thread() {

            int count = 0;

            @Override
            public void run() {
                for (final PM_Picture picture : PM_Pictures.getAllPictures()) {
                    ++count;
                    progressionBar.setValue(count);

                    try {
                        picture.setLgAndMD5();
                    } catch (final Exception ex) {
                        PM_Log.inst().error(ex);
                    }
                }
                // close the dialog once it is shown, which ends the wait in setVisible below
                while (!dialog.isVisible()) {
                    try { Thread.sleep(10); } catch (final InterruptedException e) { }
                }
                SwingUtilities.invokeLater(dialog::dispose);
            }
        }.start();

        // Dialog positionieren
        final Dimension screenSize = PM_Utils.getScreenSize();
        // Centers the dialog: on a 1920×1080 screen the 300×50 dialog lands at (810, 515).
        final int x = screenSize.width / 2 - (dlgWidth / 2);
        final int y = screenSize.height / 2 - (dlgHeight / 2);
        dialog.setLocation(x, y);
        dialog.setVisible(true);
    }
}
