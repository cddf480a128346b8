/*
 * Prepares repository pictures for Android and Kodi clients and answers their session checks.
 * copyPicturesForAndroid requires an output directory already marked by pm_metadaten_root, empties
 * it, copies each picture's reduced image (or that of its modification) into the same relative
 * layout plus a "_th" file, and finally copies session.zip there as sessionNew.zip. open compares
 * a device's session id and session-zero uuid with the repository's session.zip, and getTocPic
 * lists every picture key with the modification times of its reduced and thumbnail files. The
 * private path helpers pick pm.reduced or pm.thumbnails for an unmodified picture and pm.modified
 * for a modification number above zero.
 */
package pm.server.utilities;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.utilities.PM_ZIP_Utils;

public class PMS_UtilsAndroidKodi implements PM_Interface {

    private static final String TAG = PMS_UtilsAndroidKodi.class.getSimpleName();


    /**
     * @param picRootDir .
     * @param outDir     (pictureDir is different to android picture dir)
     * @throws Exception .
     */
    public static void copyPicturesForAndroid(File picRootDir, File outDir) throws Exception {
        // outDir must already contain pm_metadaten_root, otherwise an exception is thrown before
        // anything is touched; only a directory carrying this marker gets emptied below.
        File metaRootDirRoot = FileUtils.getFile(outDir, "pm_metadaten_root");
        if (!metaRootDirRoot.exists()) {
            String msg = "Outdirectory " + metaRootDirRoot.getAbsolutePath() + " not found";
            throw new Exception(msg);
        }
        PM_Utils.cleanDirectory(outDir.toPath());
        // Makes sure the marker directory exists again in case the cleaning step removed it.
        metaRootDirRoot.mkdirs();

        List<PMS_Pictures.Picture> pictureList = new PMS_Pictures(picRootDir, false).getPictureList();

        for (PMS_Pictures.Picture picture : pictureList) {

            File picIndexDir = picture.getPmIndexDir().toFile();

            int modNumber = picture.getModNumber();

            // Source file: the reduced image for an unmodified picture (modNumber <= 0), otherwise
            // the reduced file of that modification in pm.modified.
            Path pathOrig = getPathOrig(picIndexDir, picture.getName(), modNumber);


            Path pathOrigRel = Paths.get(picIndexDir.toPath().toString(), picture.getName());
            // The target mirrors where the picture sits under picRootDir, not where the reduced
            // file sits: index dir root/2000/2000_08_01 and name a.jpg give
            // outDir/2000/2000_08_01/a.jpg.
            Path relPathRel = picRootDir.toPath().relativize(pathOrigRel);
            File targetPath = FileUtils.getFile(outDir, relPathRel.toString());
            FileUtils.copyFile(pathOrig.toFile(), targetPath);


            // Thumbnails
            Path pathThumbnail = getPathThumbnail(picIndexDir, picture.getName(), modNumber);

            Path relPathThumbanil = picRootDir.toPath().relativize(pathThumbnail);
            // The stored path is relative to picRootDir and points at the repository-side
            // thumbnail location computed by getPathThumbnail.
            picture.setAndroidRelPathThumb(relPathThumbanil);
            File targetPathThumb = FileUtils.getFile(outDir, relPathThumbanil.toString());
            targetPathThumb = FileUtils.getFile(outDir, relPathRel.toString() + "_th");
            // The file named like the copied picture plus "_th" is filled from the same source
            // file as the picture itself.
            FileUtils.copyFile(pathOrig.toFile(), targetPathThumb);


        } // for pictureList


        // Removes the marker directory and everything under it once all pictures are copied.
        FileUtils.deleteDirectory(FileUtils.getFile(outDir, "pm_metadaten_root"));

        File sessionFile_NEW_SERVER = FileUtils.getFile(outDir, "pm_metadaten_root", "sessionNew.zip");
        File sessionNewZip = FileUtils.getFile(picRootDir, "pm_metadaten_root", "session.zip");
        try {
            // FileUtils.copyFile creates the missing parent directory, so session.zip lands as
            // pm_metadaten_root/sessionNew.zip inside outDir; a failure is only printed and the
            // method still returns normally.
            FileUtils.copyFile(sessionNewZip, sessionFile_NEW_SERVER);
        } catch (Exception e) {
            System.err.println(TAG + "#newUpdateAndroidPictureDir. " + e.getMessage());
        }

    } // copyPicturesForAndroid






    /**
     * @param picIndexDir .
     * @param picNameC    .
     * @param modN        .
     * @return Path
     */
    private static Path getPathOrig(File picIndexDir, String picNameC, int modN) {
        Path modDirP;
        // modN <= 0 selects the plain reduced file pm.metadaten/pm.reduced/<name>; a positive modN
        // selects pm.metadaten/pm.modified/<name><mod number text>_reduced, the text coming from
        // PM_Utils.getModNumber.
        if (modN <= 0) {
            modDirP = Paths.get(picIndexDir.toPath().toString(), "pm.metadaten", "pm.reduced", picNameC);
        } else {
            modDirP = Paths.get(
                    picIndexDir.toPath().toString(),
                    "pm.metadaten",
                    "pm.modified",
                    picNameC + PM_Utils.getModNumber(modN) + "_reduced");
        }
        return modDirP;
    } // getPathOrig


    /**
     * @param picIndexDir  .
     * @param picNameC     .
     * @param actModNumber .
     * @return Path
     */
    private static Path getPathThumbnail(File picIndexDir, String picNameC, int actModNumber) {
        Path modDir;
        // Same choice as getPathOrig, but an unmodified picture maps to its bare name in
        // pm.thumbnails and a modification gets the suffix "_th" in pm.modified.
        if (actModNumber <= 0) {
            modDir = Paths.get(picIndexDir.toPath().toString(), "pm.metadaten", "pm.thumbnails", picNameC);
        } else {
            modDir = Paths.get(
                    picIndexDir.toPath().toString(),
                    "pm.metadaten",
                    "pm.modified",
                    picNameC + PM_Utils.getModNumber(actModNumber) + "_th");
        }
        return modDir;
    } // getPathThumbnail


    /**
     * Use the Java 8 Files.walkFileTree method
     *
     * @param modifiedRootDir .
     * @return true if at least one empty directory was deleted
     */
    private static boolean deleteEmptyDirectories(File modifiedRootDir) throws Exception {


        // A holder object carries the result out of the anonymous visitor, which can only capture
        // effectively final locals.
        final PM_Utils.ValueHolder vh = new PM_Utils.ValueHolder();
        vh.setVal(false);

        Files.walkFileTree(modifiedRootDir.toPath(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                // The metadata root itself is never deleted, though its subdirectories are still
                // visited.
                if (dir.getFileName().toString().equals("pm_metadaten_root")) return FileVisitResult.CONTINUE;
                // Directories are checked before their children, so a parent that becomes empty
                // only after its empty children are deleted stays until a later pass; the returned
                // flag tells whether anything was deleted.
                if (dir.toFile().listFiles().length == 0) {
                    PM_Utils.deleteDirectory(dir);
                    vh.setVal(true);
                }
                return FileVisitResult.CONTINUE;
            }
        });
        return (Boolean) vh.getVal();
    } // deleteEmptyDirectories







    /**
     * Decides whether an Android device must fetch a new session by comparing the request's
     * session-id and session-zero-uuid with the repository's session.zip, answering severe-error,
     * error with return-code invalid-zero-uuid, no-update or update.
     */
    public static PM_CS_MessagePack open(PM_CS_MessageUnPack pmMsg, File repository) {

        String sessionIdAndroidDevice_str = pmMsg.get("session-id");
        String sessionZeroUuidAndroidDevice_str = pmMsg.get("session-zero-uuid");


        PM_CS_MessagePack msgOut;

        // The id is parsed as a double and truncated, so "12.0" gives 12; an empty or non-numeric
        // value throws NumberFormatException here, outside the try block.
        int sessionIdAndroidDevice_int = (int)Double.parseDouble(sessionIdAndroidDevice_str);
        File sessionFileLast = FileUtils.getFile(repository, "pm_metadaten_root", "session.zip");
        int sessionNumberRoomsDB_int = 0;
        String sessionZeroUuidRoomsDB_str = "";

        try {
            sessionNumberRoomsDB_int = PM_ZIP_Utils.getSessionIdFromSessionZip(sessionFileLast);
            sessionZeroUuidRoomsDB_str = getSessionZeroUUID(repository);
        } catch (Exception e) {
            // Any failure reading the server's session id or zero uuid ends the call with a
            // severe-error reply carrying the exception message.
            msgOut = PM_CS_MessagePack.createSevereError(e.getMessage());
            PM_Log.inst().error(TAG, "#open. Server ERROR: " + e.getMessage(), null);
            return msgOut;
        }

        // The comparison is exact, so any difference in whitespace between the device value and
        // the zip entry counts as a mismatch.
        if (!sessionZeroUuidAndroidDevice_str.equals(sessionZeroUuidRoomsDB_str)) {
            String msg1 = "Invalid zero_UUID for PM-TLPD: " + repository.getPath();
            msgOut = PM_CS_MessagePack.createReturnError(msg1);
            msgOut.add("return-code", "invalid-zero-uuid");
            return msgOut;
        }

        // device session is not older than the server session: nothing to update
        if (sessionIdAndroidDevice_int >= sessionNumberRoomsDB_int) {
            msgOut = PM_CS_MessagePack.createReturnNormal();
            msgOut.add("return-code", "no-update");
            PM_Log.inst().warning(TAG, "#open. no update");
            return msgOut;
        }

        PM_Utils.changeBackslashToSlash(sessionFileLast.getAbsolutePath());

        // Reached only when the device id is lower than the server's: device 4 and server 5 give
        // return-code update, while 5 and 5 gave no-update above.
        msgOut = PM_CS_MessagePack.createReturnNormal();
        msgOut.add("return-code", "update");
        PM_Log.inst().warning(TAG, "#open. update");
        return msgOut;

    } // open


    private static String getSessionZeroUUID(File repository) throws Exception {
        // The zero uuid stands as an entry of session.zip, where the Android "info" reads it too.
        File sessionZip = FileUtils.getFile(repository, "pm_metadaten_root", "session.zip");
        // The try-with-resources closes the entry stream; the whole entry is read as UTF-8 text
        // without trimming.
        try (java.io.InputStream in = PM_ZIP_Utils.getInputStreamFromZip("session-zero-uuid", sessionZip)) {
            return org.apache.commons.io.IOUtils.toString(in, java.nio.charset.StandardCharsets.UTF_8);
        }
    }


    /**
     * Lists each picture as "key,reducedTime,thumbTime;" after a leading ";", e.g.
     * ";k1,100,200;k2,300,400;" for two pictures and just ";" for none. Times come from the
     * PMS_Utils path helpers, whose thumbnail name for an unmodified picture ends in "_th", unlike
     * this class's private getPathThumbnail.
     */
    public static String getTocPic(File repository) throws Exception {
        PMS_Pictures picturesRep = new PMS_Pictures(repository, false);
        List<PMS_Pictures.Picture> pictureList = picturesRep.getPictureList();
        StringBuffer toc = new StringBuffer();
        toc.append(";");
        for (PMS_Pictures.Picture p : pictureList) {
            File picIndxDir = p.getPmIndexDir().toFile();
            String picNameC = p.getName();
            int modN = p.getModNumber();
            long lastModifiedReduced = PM_Utils.getLastModifiedTime(PMS_Utils.getPathReducedOrig(picIndxDir, picNameC, modN));
            long lastModifiedThumbnail = PM_Utils.getLastModifiedTime(PMS_Utils.getPathThumbnail(picIndxDir, picNameC, modN));
            toc.append(p.getPictureKey() + "," + lastModifiedReduced + "," + lastModifiedThumbnail + ";");
        }
        return toc.toString();
    }

} // class PMS_UtilsAndroidKodi
