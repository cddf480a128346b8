package pm.server.utilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import pm.other.logging.PM_Log;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public class PMS_Utils implements PM_Interface {

    private static final String TAG = PMS_Utils.class.getSimpleName();

    /**
     * Logs the comment and an abnormal-end marker, then ends the JVM with status 0.
     */
    public static void exit(String comment) {
        PM_Log.inst().error(new Exception(comment));
        PM_Log.inst().error(new Exception("pm-server abnormal end"));
        System.exit(0);
    }


    /**
     * The result of File.delete is ignored, so a lock file that is already gone is not treated as
     * an error.
     */
    public static void deleteSingleLaunchLockFile(File repository) {
        FileUtils.getFile(repository, "pm_metadaten_root", "single-launch-server-lock").delete();
    }


    /**
     * get relPathModified, e.g.
     * 2000\2000_08_01\2000_08_01.12.02.30_b001.jpg -> 2000\2000_08_01\pm.metadaten\pm.modified
     *
     * @param p_relPicturePathName
     * @return
     */
    public static Path getRelPathModified(Path p_relPicturePathName) {
        Path relDirPath = p_relPicturePathName.getParent();
        // A bare file name has no parent. The result is then relative to the index root, e.g.
        // "a.jpg" -> pm.metadaten/pm.modified.
        if (relDirPath == null) {
            return Paths.get("pm.metadaten", "pm.modified");
        } else {
            return Paths.get(relDirPath.toString(), "pm.metadaten", "pm.modified");
        }
    }


    /**
     * get relPathThumb: parent of the given path + pm.metadaten\pm.thumbnails
     *
     * @param relPicDirPath
     * @return
     */
    public static Path getRelPathThumb(Path relPicDirPath) {
        // Takes the parent of the argument, e.g. "2000/2000_08_01" ->
        // "2000/pm.metadaten/pm.thumbnails". The argument must be null or have a parent; a
        // single-name path throws NullPointerException.
        if (relPicDirPath == null) return Paths.get("pm.metadaten", "pm.thumbnails");
        return Paths.get(relPicDirPath.getParent().toString(), "pm.metadaten", "pm.thumbnails");
    }



    /**
     * get relPathReduced: parent of the given path + pm.metadaten\pm.reduced
     *
     * @param relPicDirPath
     * @return
     */
    public static Path getRelPathReduced(Path relPicDirPath) {
        if (relPicDirPath == null) return Paths.get("pm.metadaten", "pm.reduced");
        return Paths.get(relPicDirPath.getParent().toString(), "pm.metadaten", "pm.reduced");
    }



    /**
     * get PathReducedOrig.
     * @param picDirP
     * @param picNameC
     * @param modN
     * @return Path
     */
    public static Path getPathReducedOrig(File picDirP, String picNameC, int modN) {
        Path modDirP;
        // modN <= 0 means the unmodified picture, whose reduced file keeps the plain name.
        // Otherwise the reduced file is name + getModNumber(modN) + "_reduced" in pm.modified.
        if (modN <= 0) {
            modDirP = Paths.get(picDirP.toPath().toString(), "pm.metadaten", "pm.reduced", picNameC);
        } else {
            modDirP = Paths.get(
                    picDirP.toPath().toString(),
                    "pm.metadaten",
                    "pm.modified",
                    picNameC + PM_Utils.getModNumber(modN) + "_reduced");
        }
        return modDirP;
    }



    /**
     *  get thumbnail path
     * @param picDir
     * @param picNameC
     * @param actModNumber
     * @return Path
     */
    public static Path getPathThumbnail(File picDir, String picNameC, int actModNumber) {
        Path modDir;
        // Thumbnails of unmodified pictures get the suffix "_th". Modified ones live in
        // pm.modified as name + mod number + "_th".
        if (actModNumber <= 0) {
            modDir = Paths.get(picDir.toPath().toString(), "pm.metadaten", "pm.thumbnails", picNameC + "_th");
        } else {
            modDir = Paths.get(
                    picDir.toPath().toString(),
                    "pm.metadaten",
                    "pm.modified", picNameC + PM_Utils.getModNumber(actModNumber) + "_th");
        }
        return modDir;
    }



    /**
     * Null, empty and non-numeric input all give 0, the same as "0" itself.
     */
    public static int stringToInt(String s) {
        int res;
        try {
            res = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            res = 0;
        }
        return res;
    }


    /**
     * get all modnumbers of a pic form pm.modified directory
     *
     * @param p_pmIndxRootPN .
     * @param p_picturePathName .
     * @return set with modNumbers
     * @throws Exception .
     */
    public static Set<Integer> getAllModnumbers(Path p_pmIndxRootPN, Path p_picturePathName) throws Exception {
        Set<Integer> modNumberlSet = new HashSet<>();
        Path modPathRelPN = getRelPathModified(p_picturePathName);
        Path pathModified = Paths.get(p_pmIndxRootPN.toString(), modPathRelPN.toString());
        File modFiles = pathModified.toFile();
        // Returns an empty set when the pm.modified directory does not exist.
        if (!modFiles.isDirectory()) {
            return modNumberlSet;
        }
        String picPrefixStr = p_picturePathName.getFileName().toString() + "_b";
        for (File f : modFiles.listFiles()) {
            String modNameStr = f.getName();
            // Only files named "<picture name>_b..." count. The derived "_th" and "_reduced" files
            // are skipped, and the set collapses duplicates.
            if ((!modNameStr.startsWith(picPrefixStr))
                    || modNameStr.endsWith("_th")
                    || modNameStr.endsWith("_reduced")) {
                continue;
            }
            modNumberlSet.add(PM_Utils.getModNumber(modNameStr));
        }
        return modNumberlSet;
    } // getAllModnumbers




    public static void appendLineToFile(File p_file, String p_line) {

        try {
            // Opens in append mode and creates the file if it is absent. Write errors are only
            // printed, never thrown.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(p_file, true)));
            pw.println(p_line);
            pw.flush();
            pw.close();
        } catch (IOException e) {
            System.out.println("[error] cannot write to: " + p_file.getPath());
        }
    } // appendLineToFile







    /****
     * check if picOrNewFile is modified or new. check only file name
     *
     * @param picOrNewFile  edited or new
     * @param newFilePrefix prefix of the file name
     * @return true if the file name starts with newFilePrefix
     */
    public static boolean isFileModified(File picOrNewFile, String newFilePrefix) {
        String fileName = picOrNewFile.getName();
        // True only when the prefix is at position 0, i.e. the same as startsWith.
        if (fileName.indexOf(newFilePrefix) == 0) return true;
        return false;
    }


    /**
     * Get session id from the comment of pm_session.xml in the session zip
     *
     * @param session
     * @return -1 if errors
     */
    public static int getSessionIdFromSessionZip(File session) {
        // Returns -1 if the zip cannot be opened, has no pm_session.xml, or that entry has no
        // comment. A non-numeric comment gives 0.
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(session, ZipFile.OPEN_READ);
        } catch (IOException e) {
            PM_Log.inst().error(e);
            return -1;
        }
        ZipEntry pm_session_xml = zipFile.getEntry("pm_session.xml");
        IOUtils.closeQuietly(zipFile); // the entry keeps its comment
        if (pm_session_xml == null) {
            return -1;
        }
        String comment = pm_session_xml.getComment();
        if (comment == null) {
            return -1;
        }

        return stringToInt(comment);

    } // getSessionIdFromSessionZip





    /**
     * reply to PM-Client
     *
     * @param socket
     * @param p_msg   message, a newline is appended
     */
    public static void reply(Socket socket, String p_msg) {
            // The client reads line by line, so the newline ends the message.
            String msg = p_msg + "\n";
        try {
            // Each call wraps the socket stream in a new writer. The flush is needed because
            // nothing is sent until the buffer is written. Errors are only logged, so the caller
            // cannot see a failed reply.
            BufferedWriter wr = getBufferedWriter(socket);
            wr.write(msg);
            wr.flush();
        } catch (Exception e) {
            PM_Log.inst().error(e);
        }
    } // reply



    /**
     * get BufferedWriter
     *
     * @return BufferedWriter
     */
    public static BufferedWriter getBufferedWriter(Socket socket) throws Exception {
        BufferedWriter writer;
        try {
            // Uses the platform default charset. An IOException is rethrown as a plain Exception
            // that carries its text.
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        } catch (IOException e) {
            PM_Log.inst().error(e);
            String msg = "IOException (PM_Remote: cannot open  BufferedWriter)\n"
                    + e;
            throw new Exception(msg);
        }
        return writer;
    } // getBufferedWriter




} // class PMS_Utils
