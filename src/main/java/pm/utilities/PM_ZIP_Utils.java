/*
 * Packs and unpacks the application's session zip files. Writers build a session zip in two ways:
 * from scratch, with an empty Lucene database, sequences, session XML, a deleted-pictures list and
 * two UUID files, or from a runtime root directory, adding index and mod-txt files found by
 * walking the tree. Every entry goes through writeZipEntry, and the pm_session.xml entry carries
 * the session version in its entry comment. Readers extract single entries to temp files or
 * streams, turn that comment into an integer id, or list index entries. unzipToRuntime unpacks a
 * session zip and its nested lucene.zip, checking that each entry stays inside the target
 * directory.
 */
package pm.utilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import pm.other.inout.PM_SequencesInout;
import pm.other.inout.PM_Session;
import pm.other.logging.PM_Log;
import pm.other.lucene.PM_DatabaseLucene;
import pm.other.lucene.PM_LuceneZIP;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Pictures;
import pm.start.PM_CheckAndRepairClient;

/**
 * Holds only static helpers and shared static buffers, so it needs no instance.
 */
public class PM_ZIP_Utils implements PM_Interface {

    /**
     * Copy buffer shared by every call of getFileFromZip and getFileFromZipEntry; 0xFFFF is 65535
     * bytes.
     */
    private static final byte[] buffer = new byte[0xFFFF];
    /**
     * Used as the tag argument in PM_Log error calls.
     */
    private static final String TAG = PM_ZIP_Utils.class.getSimpleName();
    /**
     * Chunk size used only by extractFile when copying entry bytes out of a ZipInputStream.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Adds one entry named zipPath holding all bytes of file, copied in 1024-byte chunks. The
     * caller owns zipStream, must keep it open between calls and closes it after the last entry. A
     * null comment leaves the entry without a comment.
     */
    public static void writeZipEntry(ZipOutputStream zipStream, File file, String zipPath, String comment)
            throws Exception {

        String adaptedPath = zipPath;
        // Callers build names with File.separator, so where PM_Utils.isLinux() is false a name
        // such as "index-files\a\pm_index.xml" is stored as "index-files/a/pm_index.xml".
        if (!PM_Utils.isLinux()) {
            adaptedPath = FilenameUtils.separatorsToUnix(zipPath);
        }

        byte[] buf = new byte[1024];
        FileInputStream in = new FileInputStream(file.getPath());

        /* Entry anlegen */
        ZipEntry e = new ZipEntry(adaptedPath);
        // The entry comment is what getSessionIdFromSessionZip and getAllIndexEntryNames read back
        // later.
        if (comment != null) {
            e.setComment(comment);
        }
        // The entry must be opened before any write; closeEntry below finishes it so the next call
        // can open another.
        zipStream.putNextEntry(e);
        int len;

        /* in Entry schreiben */
        while ((len = in.read(buf)) > 0) {
            // The loop ends when read returns -1 at end of file; only the len bytes just read are
            // written.
            zipStream.write(buf, 0, len);
        }

        /* alles schließen usw */
        zipStream.closeEntry();
        in.close();
    }

    /**
     * Copies entry entryName out of the zip into extractedFile, or into a new temp file when
     * extractedFile is null. Returns the written file, or null when the zip cannot be opened, the
     * entry is missing or copying fails.
     */
    public static File getFileFromZip(File extractedFile, String entryName, File pathToZipFile) {
        File extracted = extractedFile;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(pathToZipFile, ZipFile.OPEN_READ);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("IOException: Cannot read '" + entryName + "' from: " + pathToZipFile.getPath());
            return null;
        }
        ZipEntry foundEntry = zipFile.getEntry(entryName);
        if (foundEntry == null) {
            return null;
        }
        if (extracted == null) {
            // The temp file keeps the entry's extension: "a/b.xml" gives suffix ".xml". An entry
            // without an extension passes a null suffix, for which createTempFile uses ".tmp".
            String extension = PM_Utils.getExtension(entryName);
            if (extension.isEmpty()) {
                extension = null;
            }
            else {
                extension = "." + extension;
            }
            try {
                extracted = File.createTempFile("file", extension);
                // The temp file is removed when the JVM exits, so callers must use it within this
                // run.
                extracted.deleteOnExit();
            } catch (IOException ignored) {
            }
        }

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = zipFile.getInputStream(foundEntry);
            fos = new FileOutputStream(extracted);
            int len = 0;
            // Uses the shared static buffer rather than a local one.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
            return extracted;
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("IOException: Cannot read '" + entryName + "' from: " + pathToZipFile.getPath());
            return null;
        }
    }



    /**
     * Returns an open stream over entry entryName, or null when the zip cannot be opened, the
     * entry is missing or the stream cannot be created. The stream reads from the ZipFile opened
     * here, and the caller reads and closes it.
     */
    public static InputStream getInputStreamFromZip(String entryName, File pathToZipFile) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(pathToZipFile, ZipFile.OPEN_READ);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("IOException: Cannot read '" + entryName + "' from: " + pathToZipFile.getPath());
            return null;
        }
        ZipEntry foundEntry = zipFile.getEntry(entryName);
        if (foundEntry == null) {
            return null;
        }        
        InputStream is = null;
        try {
            is = zipFile.getInputStream(foundEntry);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("IOException: Cannot read '" + entryName + "' from: " + pathToZipFile.getPath());
            return null;
        }
        return is;
    }
    

    /**
     * Reads the session version from the comment of the pm_session.xml entry and returns it times
     * 1000. Returns -1 when the zip cannot be opened, the entry is missing or it has no comment. A
     * comment that is not a number makes parseDouble throw NumberFormatException to the caller.
     */
    public static int getSessionIdFromSessionZip(File sessionZipFile) throws Exception {

        ZipFile zFile = null;
        try {
            zFile = new ZipFile(sessionZipFile, ZipFile.OPEN_READ);
        }
        catch(IOException e) {
            PM_Log.inst().error(TAG, "#getSessionIdFromSessionZip. cannot read: " + sessionZipFile.getAbsolutePath(), null);
            return -1;
        }


        ZipEntry e = zFile.getEntry("pm_session.xml");
        zFile.close(); // the entry keeps its comment
        if (e == null) {
            String err = "Cannot read session-zip-file: " + sessionZipFile.getPath();
            PM_Log.inst().error(new Exception(err));
            return -1;
        }

        String sessionId = e.getComment();
        if (sessionId == null) {
            PM_Log.inst().error(TAG, "#getSessionIdFromSessionZip. cannot read comment: " + sessionZipFile.getAbsolutePath(), null);
            return -1;
        }

        /* The entry comment holds the session version as a decimal number: scaled by 1000 */
        return (int) (1000 * Double.parseDouble(sessionId));
    }

    public static String getSessionZeroUUID_XXXXX(File sessionZipFile) throws Exception {

        new ZipInputStream(new FileInputStream(sessionZipFile));
        return null;
    }


    /**
     * Extracts every entry whose name ends in "pm_index.xml" to its own temp file, removed at JVM
     * exit. The key drops "index-files/" (zip entry names use '/' on every platform), so
     * "index-files/a/b/pm_index.xml" maps to "a/b/pm_index.xml".
     */
    public static Hashtable<Path, File> getAllIndexFilesMap(File zipfile) throws IOException {

        Hashtable<Path, File> map = new Hashtable<>();
        // Stays null, so getFileFromZipEntry creates a separate temp file for each matching entry.
        File extractedFile = null;
        ZipFile zipFile = new ZipFile(zipfile, ZipFile.OPEN_READ);
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
            ZipEntry entry = e.nextElement();
            String entryName = entry.getName();
            // The suffix test also matches names such as "old-pm_index.xml", not only the exact
            // file name.
            if (entryName.endsWith("pm_index.xml")) {
                // replace removes every occurrence of "index-files/", wherever it appears in the
                // name.
                map.put(Paths.get(entryName.replace("index-files/", "")),
                        getFileFromZipEntry(extractedFile, entryName, zipFile, entry));
            }
        }
        return map;
    }

    /**
     * Derives the same relative keys as getAllIndexFilesMap but extracts nothing.
     */
    public static List<Path> getAllIndexRelPath(File zipfile) throws IOException {

        List<Path> list = new ArrayList<>();
        ZipFile zipFile = new ZipFile(zipfile, ZipFile.OPEN_READ);
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
            ZipEntry entry = e.nextElement();
            String entryName = entry.getName();
            if (entryName.endsWith("pm_index.xml")) {
                list.add(Paths.get(entryName.replace("index-files/", "")));
            }
        }
        return list;
    }

    /**
     * Returns the full entry names, with the "index-files/" prefix, of the index entries whose
     * comment, read by PM_Utils.stringToInt, is at least sessionId. Example: with sessionId 1500
     * an entry commented "2000" is listed and one commented "1000" is skipped. An unreadable zip
     * gives an empty list.
     */
    public static List<String> getAllIndexEntryNames(File sessionZipFile, int sessionId) {

        List<String> list = new ArrayList<>();
        ZipFile zFile = null;
        try {
            zFile = new ZipFile(sessionZipFile, ZipFile.OPEN_READ);
        }
        catch(IOException e) {
            System.out.println("Cannot read session-zip-file: " + sessionZipFile.getPath());
            return list;
        }

        Enumeration<? extends ZipEntry> e = zFile.entries();
        System.out.println("getAllIndexEntryNames. sessionID: " + sessionId);
        while (e.hasMoreElements()) {
            ZipEntry entry = e.nextElement();
            String entryName = entry.getName();
            if (entryName.endsWith("pm_index.xml")) {
                String zipComment = entry.getComment();
                int zipSessionVersion = PM_Utils.stringToInt(zipComment);
                if (zipSessionVersion >= sessionId) {
                    System.out.println(" UPDATE: Read pm_index.xml. SessionID: " + zipSessionVersion + ", file: " + entryName);
                    list.add(entryName);
                }
            }
        }

        return list;
    }

    /**
     * Works like getFileFromZip but on a ZipFile the caller already opened and an entry it already
     * found. Failures, including temp file creation, propagate as IOException instead of returning
     * null.
     */
    private static File getFileFromZipEntry(File extractedFile, String entryName, ZipFile zipFile, ZipEntry zipEntry) throws IOException {

        File extracted = extractedFile;
        if (extracted == null) {
            String extension = PM_Utils.getExtension(entryName);
            if (extension.isEmpty()) {
                extension = null;
            }
            else {
                extension = "." + extension;
            }
            extracted = File.createTempFile("file", extension);
            extracted.deleteOnExit();
        }

        InputStream is = null;
        FileOutputStream fos = null;
            is = zipFile.getInputStream(zipEntry);
            fos = new FileOutputStream(extracted);
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
            return extracted;
    }

    /**
     * Streams the zip's entries in order and writes each below destDirectory. mkdir creates only
     * the last directory level, so the parent of destDirectory must exist.
     */
    public static void unzip(String zipFilePath, String destDirectory) throws IOException {
        File destDir = new File(destDirectory);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry entry = zipIn.getNextEntry();
        // iterates over entries in the zip file
        while (entry != null) {
            // The separator is always "/", which java.io.File also accepts on Windows.
            String filePath = destDirectory + "/" + entry.getName();
            // Runs before anything is written. Example: with destination "/tmp/r", the entry
            // "../x" resolves to "/tmp/x", is rejected with IOException and ends the extraction.
            checkInsideDir(destDir, filePath);
            if (!entry.isDirectory()) {
                // if the entry is a file, extracts it
                extractFile(zipIn, filePath);
            } else {
                // if the entry is a directory, make the directory
                File dir = new File(filePath);
                // Creates one level only. File entries do not depend on this, because extractFile
                // creates all missing parents.
                dir.mkdir();
            }
            // Skips any unread rest of the current entry before moving on to the next header.
            zipIn.closeEntry();
            entry = zipIn.getNextEntry();
        }
        zipIn.close();
    }

    /**
     * Throws IOException unless filePath resolves canonically to destDir itself or to a path below
     * it. Canonical form resolves ".." and symbolic links before comparing.
     */
    private static void checkInsideDir(File destDir, String filePath) throws IOException {
        String base = destDir.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/tmp/r2/x" from passing as below
        // "/tmp/r". A root such as "/" already ends with one.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String target = new File(filePath).getCanonicalPath();
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Zip entry outside of target directory: " + filePath);
        }
    }

    private static void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.isDirectory()) {
            // filePath always contains "/" from unzip, so getParentFile is not null here. mkdirs
            // creates every missing level.
            file.getParentFile().mkdirs();
        }

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        byte[] bytesIn = new byte[BUFFER_SIZE];
        int read = 0;
        // read returns -1 at the end of the current entry, not the whole stream, so exactly one
        // entry is copied.
        while ((read = zipIn.read(bytesIn)) != -1) {
            bos.write(bytesIn, 0, read);
        }
        bos.close();
    }




    /**
     * Make a first session zip file with an empty lucene-db, sequences, session and uuid entries.
     *
     * @throws Exception
     */
    public static File makeVeryFirstSessionZip(String sessionZeroUUID) throws Exception {


        /* Create a temp directory and place all stuff for the zip-file there. */
        File rootDir = Files.createTempDirectory("root").toFile();
        // Everything in the zip is first written as a real file under this directory.
        rootDir.deleteOnExit();

        /* Create the zip session-file*/
        File sessionZipFile = File.createTempFile("session", "zip");
        // The returned zip is removed at JVM exit, so callers must copy or use it within this run.
        sessionZipFile.deleteOnExit();
        ZipOutputStream sessionZipStream = new ZipOutputStream(new FileOutputStream(sessionZipFile.getPath()));

        /* 1. Create lucene-db within root-dir */
        File luceneDB = new File(rootDir, "pm-lucene.db");
        PM_DatabaseLucene.getInstance().makeEmptyDB(luceneDB.toPath());

        /* Create a zip of the lucene-db */
        File myLuceneZipFile = File.createTempFile("lucene", ".zip");
        // The database is zipped on its own and then nested as entry "lucene.zip". unzipToRuntime
        // later unpacks that inner zip as a second step.
        new PM_LuceneZIP(luceneDB, myLuceneZipFile).makeZIP();
        writeZipEntry(sessionZipStream, myLuceneZipFile, "lucene.zip", null);
        myLuceneZipFile.delete();

        /* Create at once a pm_sequenzen.xml */
        PM_SequencesInout.getInstance().open(new File(rootDir, "pm_sequenzen.xml"));
        PM_SequencesInout.getInstance().close();
        // Zips the file that the open and close calls leave at rootDir/pm_sequenzen.xml. If no
        // file is there, writeZipEntry throws and no session zip is returned.
        writeZipEntry(sessionZipStream, new File(rootDir, "pm_sequenzen.xml"), "pm_sequenzen.xml", null);

        /* Create pm_session.xml for the very first session zip file */
        File sessionXml = new File(rootDir, "pm_session.xml");
        PM_Session.openSession(sessionXml);
        // The comment "1" makes getSessionIdFromSessionZip return 1000 for this zip.
        String sessionComment = "1";
        PM_Session.getInstance().write();
        writeZipEntry(sessionZipStream, sessionXml, "pm_session.xml", sessionComment);

        /* Create pictures-deleted.txt for the very first session zip file */
        File picturesDeletedFile = new File(rootDir, "pictures-deleted.txt");
        try {
            Files.createFile(picturesDeletedFile.toPath());
            writeZipEntry(sessionZipStream, picturesDeletedFile, "pictures-deleted.txt", null);
        } catch (IOException e) {
            // Only an IOException is caught here: it is logged and the zip is completed without a
            // pictures-deleted.txt entry.
            PM_Log.inst().error(TAG, "#makeVeryFirstSessionZip" + e.getMessage(), null);
        }

        /* Write the session_zero_uuid for later check */
        File sessionZeroFile = new File(rootDir, "session-zero-uuid");
        // Written with the platform default encoding, since no charset is passed.
        FileUtils.writeStringToFile(sessionZeroFile, sessionZeroUUID);
        writeZipEntry(sessionZipStream, sessionZeroFile, "session-zero-uuid", null);

        /* Write a new unique identifier for this session. */
        File sessionRuntimeUuid = new File(rootDir, "session-uuid");
        FileUtils.writeStringToFile(sessionRuntimeUuid, "" + UUID.randomUUID());
        writeZipEntry(sessionZipStream, sessionRuntimeUuid, "session-uuid", null);


        /* Finally, close the session-file. */
        sessionZipStream.close();

        return sessionZipFile;

    }

    public static File makeRuntimeSessionZIP(File rootDir, String comment) throws Exception {

        // Creates rootDir/session.zip from the runtime directory and returns it.
        return createRuntimeSessionZip(rootDir, comment);
    }

    /**
     * Writes rootDir/session.zip and replaces any earlier one. Fixed entries come first:
     * lucene.zip, sequences, session, deleted pictures, optional face files, session-uuid and
     * optional session-zero-uuid. Then come the sequence descriptions, non-empty index files and
     * mod-txt files found under rootDir.
     */
    private static File createRuntimeSessionZip(File rootDir, String comment) throws Exception {

        /* Create the zip session-file*/
        File sessionZipFile = new File(rootDir, "session.zip");
        ZipOutputStream sessionZipStream = new ZipOutputStream(new FileOutputStream(sessionZipFile.getPath()));

        /* 1. Create a zip of the lucene-db */
        File myLuceneZipFile = File.createTempFile("lucene", ".zip");

        /* Close lucene streams to be sure all writers write */
        PM_DatabaseLucene.getInstance().close();

        /* Create zip-entry */
        File luceneDB = new File(rootDir, "pm-lucene.db");
        new PM_LuceneZIP(luceneDB, myLuceneZipFile).makeZIP();

        /* Insert lucene.db as zip-entry into metaroot-runtime/session.zip */
        writeZipEntry(sessionZipStream, myLuceneZipFile, "lucene.zip", null);

        myLuceneZipFile.delete();

        /* 2. Create zip entry sequence. */
        File seqFile = new File(rootDir, "pm_sequenzen.xml");
        // A missing sequences file makes FileInputStream throw, and the whole call ends with that
        // exception.
        writeZipEntry(sessionZipStream, seqFile, "pm_sequenzen.xml", null);

        /* 3. Create zip entry session, with the session version as comment. */
        File sessionFile = new File(rootDir, "pm_session.xml");
        // comment becomes the session version that getSessionIdFromSessionZip later reads back.
        writeZipEntry(sessionZipStream, sessionFile, "pm_session.xml", comment);

        /* 4. Create zip entry pictures-deleted.txt. */
        writeZipEntry(sessionZipStream, PM_MetadataRootRuntime.getPictureDeleted(rootDir), "pictures-deleted.txt", null);

        /* 5. Copy the face-detection cascade file from metaroot-runtime if present, then add it */
        File homeDir = PM_Utils.getHomeDir();
        // Both face files come from the home directory's .photo-manager folder, not from rootDir.
        File myFaceCascade = FileUtils.getFile(homeDir, ".photo-manager", "faceCascadeFile");
        File runtimeFaceCascade = FileUtils.getFile(homeDir, ".photo-manager", "metaroot-runtime", "faceCascadeFile");
        if (runtimeFaceCascade.canRead()) {
            // The runtime copy overwrites the home copy first, so when both exist the runtime
            // version is the one zipped.
            Files.copy(runtimeFaceCascade.toPath(), myFaceCascade.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (myFaceCascade.canRead()) {
            writeZipEntry(sessionZipStream, myFaceCascade, "faceCascadeFile", null);
        }

        /* 6. Copy the face-detection Python script from metaroot-runtime if present, then add it */
        File myFaceDetectionScript = FileUtils.getFile(homeDir, ".photo-manager", "faceDetectionPython.py");
        File runtimeFaceDetectionScript = FileUtils.getFile(homeDir, ".photo-manager", "metaroot-runtime", "faceDetectionPython.py");
        if (runtimeFaceDetectionScript.canRead()) {
            Files.copy(runtimeFaceDetectionScript.toPath(), myFaceDetectionScript.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (myFaceDetectionScript.canRead()) {
            writeZipEntry(sessionZipStream, myFaceDetectionScript, "faceDetectionPython.py", null);
        }

        /* Write a new unique identifier for this session. */
        File sessionRuntimeUuid = new File(rootDir, "session-uuid");
        // Each run writes a new random UUID into rootDir/session-uuid, replacing the previous
        // value.
        FileUtils.writeStringToFile(sessionRuntimeUuid, "" + UUID.randomUUID());
        writeZipEntry(sessionZipStream, sessionRuntimeUuid, "session-uuid", null);

        /* Add the session-zero uuid if present. */
        File sessionZeroUUID = new File(rootDir, "session-zero-uuid");
        if (sessionZeroUUID.canRead()) {
            writeZipEntry(sessionZipStream, sessionZeroUUID, "session-zero-uuid", null);
        }

        /* Add all sequence description files. */
        File sequencesDescriptionDir = new File(rootDir, "sequences-description");
        if (sequencesDescriptionDir.exists() && sequencesDescriptionDir.isDirectory()) {
            for (File f : sequencesDescriptionDir.listFiles()) {
                // Adds each direct child of the directory; nested files are not walked.
                writeZipEntry(sessionZipStream, f, "sequences-description" + File.separator + f.getName(), null);
            }
        }

        /* Add all non-empty pm_index.xml files. */
        Files.walkFileTree(rootDir.toPath(), new SimpleFileVisitor<Path>(){
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {

                // Requires the exact name, while the readers above accept any name ending in
                // "pm_index.xml".
                if (file.getFileName().toString().equals("pm_index.xml")) {

                    Path relPath = rootDir.toPath().relativize(file);

                    Path subPathAll = relPath.subpath(1, relPath.getNameCount());

                    // Continuing the example: "a/b/pm_index.xml" gives "a/b", then "a". For
                    // "b/pm_index.xml" the second parent is null.
                    Path subPathLucene = subPathAll.getParent().getParent(); // remove two times ../pm_index.xml
                    if (subPathLucene == null) {
                        /* Removal of 2 parts leads to empty path */
                        subPathLucene = Paths.get("");
                    }
                    try {
                        // Index files whose key has zero pictures are left out. If the lookup
                        // throws, the error is logged and the file is still zipped.
                        int size = PM_Pictures.getIndexFile(PM_Pictures.getIndexKey(subPathLucene)).getPictureList().size();
                        if (size == 0) {
                            /* Do not send empty dirs */
                            return FileVisitResult.CONTINUE;
                        }
                    } catch (Exception e) {
                       PM_Log.inst().error(e);
                    }

                    try {
                        PM_ZIP_Utils.writeZipEntry(sessionZipStream, file.toFile(), "index-files" + File.separator + subPathAll.toString(), null);
                    } catch (Exception e) {
                        // A file that fails to write is skipped, and the walk goes on with the
                        // next file.
                        return FileVisitResult.CONTINUE;
                    }
                }
                return FileVisitResult.CONTINUE;
            }

        });

        /* 7. mod-txt */
        makeModTxtFiles(rootDir, sessionZipStream);

        /* Finally, close the session-file. */
        sessionZipStream.close();

        return sessionZipFile;

    }

    /**
     * Adds every file under rootDir whose name ends in "_mod-txt", using the path with its first
     * directory removed. Example: rootDir/X/c/img_mod-txt becomes entry
     * "mod-txt-files/c/img_mod-txt". A file that fails to write is skipped.
     */
    private static void makeModTxtFiles(File rootDir, ZipOutputStream sessionZipStream) throws Exception {

        /* Add all _mod-txt files. */
        Files.walkFileTree(rootDir.toPath(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {

                if (file.getFileName().toString().endsWith("_mod-txt")) {

                    Path relPath = rootDir.toPath().relativize(file);

                    Path subPathAll = relPath.subpath(1, relPath.getNameCount());

                    try {
                        PM_ZIP_Utils.writeZipEntry(sessionZipStream, file.toFile(), "mod-txt-files" + File.separator + subPathAll.toString(), null);
                    } catch (Exception e) {
                        return FileVisitResult.CONTINUE;
                    }
                }
                return FileVisitResult.CONTINUE;
            }

        });
    }


    /**
     * Installs a session zip into the runtime directory. It keeps a copy named session.zip,
     * unpacks all entries and then the nested lucene.zip into that directory, and removes the
     * inner zip. It then migrates pm-update.txt if one is there and finally reads the session id.
     */
    public static void unzipToRuntime(File sessionZipFile) throws Exception {

        File runtimeDir = PM_MetadataRootRuntime.getInstance().getRuntimeDir();

        /* copy in metaroot session.zip */
        FileUtils.copyFile(sessionZipFile, new File(runtimeDir, "session.zip"));

        /* Unpack the session zip into the runtime directory */
        unzip(sessionZipFile.getAbsolutePath(), runtimeDir.getAbsolutePath());

        /* Unpack lucene.zip into this directory */
        File luceneZipFile = new File(runtimeDir, "lucene.zip");
        if (!luceneZipFile.canRead()) {
            // Runs only after the outer unzip, because lucene.zip exists in the runtime directory
            // only once it has been unpacked.
            throw new Exception("lucene not in sessionZip file");
        }
        unzip(luceneZipFile.getAbsolutePath(), runtimeDir.getAbsolutePath());
        luceneZipFile.delete();

        File pUpdateFile = new File(runtimeDir, "pm-update.txt");

        if  (pUpdateFile.exists()) {
            File picturesDeletedFile = new File(runtimeDir, "pictures-deleted.txt");
            PM_CheckAndRepairClient checkAndRepair = new PM_CheckAndRepairClient();
            checkAndRepair.migratePicturesDeleteFiles(pUpdateFile.toPath(), picturesDeletedFile.toPath());
            // Deleted once migrated, so a later call migrates it again only if a new pm-update.txt
            // appears in the runtime directory.
            pUpdateFile.delete();
        }

        /* Read the session id from the session zip; errors are logged there. */
        getSessionIdFromSessionZip(sessionZipFile);


    }


}
