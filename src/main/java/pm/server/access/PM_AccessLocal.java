/*
 * Implements PM_Access against the local file system, with tlpd as the root for every relative
 * path. open obtains tlpd from PM_Configuration.openLocal, requires a session zip there and
 * unpacks it into the runtime directory. makeAndCopySessionZip does the reverse: it builds a zip
 * from the runtime directory and copies it back into tlpd. Nearly every other method resolves a
 * relative path against tlpd, so open has to come first. Several operations that only make sense
 * for clients return fixed values or do nothing here.
 */
package pm.server.access;

import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pm.other.inout.PM_TempFilesDelete;
import pm.other.logging.PM_Log;
import pm.other.modify.PM_PictureModified;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.server.utilities.PMS_PictureReduced;
import pm.server.utilities.PMS_Utils;
import pm.server.utilities.PM_CS_Utils;
import pm.utilities.PM_Configuration;
import pm.utilities.PM_ImageMetadaten;
import pm.utilities.PM_Interface;
import pm.utilities.PM_SessionZip;
import pm.utilities.PM_Utils;
import pm.utilities.PM_UtilsGrafik;
import pm.utilities.PM_ZIP_Utils;

public class PM_AccessLocal extends PM_Access implements PM_Interface {
    private static final String TAG = PM_AccessLocal.class.getSimpleName();

    /**
     * public static create
     *
     * @throws Exception
     */
    public static void createInstance() throws Exception {
        // The superclass constructor already stores the new object in instance. Call this before
        // PM_Access.getInstance.
        instance = new PM_AccessLocal();
    }

    /**
     * private constructor to singelton.
     */
    private PM_AccessLocal() {
    }

    /**
     * open Local-TLPD and unzip session-zip to runtime.
     * @throws Exception
     */
    @Override
    public void open(StartType startType) throws Exception {
        // Every later method resolves paths against this value.
        tlpd = PM_Configuration.getInstance().openLocal(startType);
        PM_SessionZip sessionZip = new PM_SessionZip();
        // A tlpd without a session zip cannot be opened. The failure is logged and then thrown, so
        // open stops before anything is unpacked.
        if (!sessionZip.hasSessionZip(tlpd)) {
            String text = "Cannot found session ZIP ";
            PM_Log.inst().error(TAG, "#open. " + text, null);
            throw new Exception(text);
        }
        PM_ZIP_Utils.unzipToRuntime(sessionZip.getSessionZip(tlpd).toFile());
    }

    @Override
    public Image getImageThumbnail(PM_Picture picture) throws Exception {
        // The thumbnail path depends on the picture's current modify number, so each modification
        // has its own thumbnail under tlpd.
        return PM_UtilsGrafik.getImage(FileUtils.getFile(getTLPD().toFile(),
                picture.getRelPathThumb(picture.meta.getModifyNumber()).toString()).toPath(), null);
    }

    /**
     * Größe eines Bildes empfangen
     * @param imgName - rel oder abs path dazu
     * @return - dimension
     * @throws Exception
     */
    @Override
    public Dimension getImgaSize(Path imgName) throws Exception {
        // A relative path is joined under tlpd; an absolute path is used unchanged.
        if (!imgName.isAbsolute()) imgName = Paths.get(tlpd.toString(), imgName.toString());
        Image image = PM_UtilsGrafik.getImage(imgName, null);
        Dimension dim = new Dimension(image.getWidth(null), image.getHeight(null));
        // Only the dimensions are kept, so the image's cached pixel data is released before
        // returning.
        image.flush();
        return dim;
    }

    /**
     * @param imgName - absolute or relativ Path
     * @return Image
     * @throws Exception
     */
    @Override
    public Image getImageOrig(Path imgName, PM_Picture picture, String classifier) throws Exception {
        if(!imgName.isAbsolute()) imgName = Paths.get(tlpd.toString(), imgName.toString());
        return PM_UtilsGrafik.getImage(imgName, null);
    }

    @Override
    public boolean hasFileThumbnail(PM_Picture pict) throws Exception {
        // Always false in local mode.
        return false;
    }

    @Override
    public File readFile(Path relPfat, File pathFileTarget) throws Exception {
        File file =  FileUtils.getFile(tlpd.toFile(), relPfat.toString());
        // A missing or unreadable file is logged, not thrown, and the File is returned anyway, so
        // callers must check it themselves.
        if (!file.canRead()) PM_Log.inst().error(new Exception("cannot read or not found. file = " + file.getPath()));
        return file;
    }

    @Override
    /**
     * from only read or read-session-zip
     */
    public long readFile(String from, String relPfat, File target) throws Exception {
        File from2 = null;
        // The value "read-session-zip" copies the session zip from tlpd and ignores relPfat. Any
        // other value copies relPfat, which is resolved under tlpd when relative. For example,
        // "read" with "a/b.jpg" copies tlpd/a/b.jpg.
        if (from.equals("read-session-zip")) from2 = (new PM_SessionZip()).getSessionZip(tlpd).toFile();
        else { // only relPfat
            from2 = new File(relPfat);
            if (!from2.isAbsolute()) from2 = FileUtils.getFile(tlpd.toFile(), relPfat);
        }
        // A relative target is placed under tlpd too. The return value is the target's
        // modification time after the copy.
        if (!target.isAbsolute()) target = FileUtils.getFile(tlpd.toFile(), target.getPath());
        PM_Utils.copyFile(from2, target);
        return target.lastModified();
    }

    /**
     * Does nothing locally; open already unpacks the session zip directly from tlpd.
     */
    @Override
    public void readSessionZip(File pathFileTarget) throws Exception {
    }

    @Override
    public List<PM_PictureModified> getPictureModifiedList(PM_Picture pic) throws Exception {
        List<PM_PictureModified> list = new ArrayList<>();
        // Modification numbers are found from the original's path at number 0, and one
        // PM_PictureModified is built for each number found.
        java.util.Set<Integer> modeList = PMS_Utils.getAllModnumbers(tlpd, pic.getRelPathOrig(0));
        for (Integer i : modeList) list.add(new PM_PictureModified(pic, i));
        return list;
    }

    @Override
    public void writeFile(File file, String relPath) throws Exception {
        // Both the source and the destination may be relative to tlpd. relPath names the
        // destination file, and its parent directories are created before copying.
        if (!file.isAbsolute()) file = FileUtils.getFile(tlpd.toFile(), file.getPath());
        File file2 = new File(relPath);
        if (!file2.isAbsolute()) file2 = FileUtils.getFile(tlpd.toFile(), relPath);
        file2.getParentFile().mkdirs();
        PM_Utils.copyFile(file, file2);
    }

    @Override
    public String writeFileUnique(File absPfad, String dirRelTarget) throws Exception {
        // The last element of dirRelTarget is dropped and its parent becomes the target directory;
        // for example, "a/b/c" copies into tlpd/a/b.
        File zielFileDir = Paths.get(tlpd.toString(), dirRelTarget).toFile().getParentFile();
        zielFileDir.mkdirs();
        // Returns the name of the file that was written, as chosen by copyFileUnique.
        return PM_Utils.copyFileUnique(absPfad, zielFileDir).getName();
    }

    @Override
    public String windowTitleTLPD() {
        return "TLPD: " + tlpd.toString();
    }

    @Override
    public void writeThumbnail(Image thumbnailIn, Path thumbAbsPath, String ext) throws Exception {
        // Despite the parameter name, a relative path is accepted and resolved under tlpd.
        if (!thumbAbsPath.isAbsolute()) thumbAbsPath = Paths.get(tlpd.toString(), thumbAbsPath.toString());
        PM_UtilsGrafik.writeImageToFile(thumbnailIn, thumbAbsPath.toFile(), ext);
    }

    @Override
    public void deleteFile(Path path) throws Exception {
        if (!path.isAbsolute()) path = Paths.get(tlpd.toString(), path.toString());
        // File.delete reports failure only through its return value, which is ignored here, so a
        // missing file causes no error.
        path.toFile().delete();
    }

    @Override
    public void makeAllReducedFiles(Path relPath, String mimeType) throws Exception {
        if (!relPath.isAbsolute()) relPath = Paths.get(tlpd.toString(), relPath.toString());
        // A relative path is resolved under tlpd; each call makes the reduced picture for this one
        // path.
        new PMS_PictureReduced().makeOneReducedPicture(relPath, mimeType);
    }

    @Override
    public String getLoginsAndLogs(int lastLinesCount) throws Exception {
        // Logins and logs are not available locally, so this returns null.
        return null;
    }

    @Override
    public PM_ImageMetadaten getImageMetadaten(PM_Picture picture) throws Exception {
        // Uses the original image's relative path under tlpd.
        File imgAbsPfad = new File(tlpd.toFile(), picture.getRelPathOrig().toString());
        PM_ImageMetadaten metaData = new PM_ImageMetadaten(imgAbsPfad);
        // Metadata that is not valid yields null rather than an object.
        return metaData != null && metaData.isValid() ? metaData : null;
    }

    @Override
    /**
     * empfängt Date relpath
     */
    public long getFileDate(Path relpath) throws Exception {
        File file = FileUtils.getFile(tlpd.toFile(), relpath.toString());
        if (!file.canRead()) {
            String text = "PM_AccessTLPDlocal#getFileDate. cannot read or not found. relPath = " + relpath.toString();
            PM_Log.inst().error(null, text, null);
            // 0 means the file is missing or unreadable; the error is logged instead of thrown.
            return 0;
        }
        return file.lastModified();
    }

    @Override
    /**
     * verändert pictureMeta!
     */
    public void setLgAndMD5(PM_Picture picture, Path absImgPfat) throws Exception {
        // The path string is always appended under tlpd, so it is treated as relative to tlpd.
        File file = Paths.get(tlpd.toString(), absImgPfat.toString()).toFile();
        String md5 = PM_Utils.getMD5(file);
        // A null MD5 means the file could not be read, and the picture's metadata is left
        // unchanged.
        if (md5 == null) throw new Exception("make md5: cannot read file: " + absImgPfat.toString());
        picture.meta.setMd5(md5);
        String lengh = String.valueOf(file.length());
        // The length is stored as the file's size in bytes, written as a decimal string, and the
        // metadata is marked as updated.
        picture.meta.setLg(lengh);
        picture.meta.setUpdate(true);
    }

    @Override
    public Path getRelPath(Path absPfad) throws Exception {
        // Both paths must be absolute. For example, with tlpd /pics and /pics/x/a.jpg the result
        // is x/a.jpg.
        return tlpd.relativize(absPfad);
    }

    @Override
    public Path getTLPD() {
        return tlpd;
    }

    @Override
    public void writeToSessionNewDelete(String what, String md5, Path path) throws Exception {
        // The target file depends on what, and the formatted line is handed to
        // PM_Utils.writeLines.
        File file = PM_CS_Utils.getFileSessionNewDelete(what, this.getTLPD().toFile());
        String line = PM_CS_Utils.getStringSessionNewDelete(what, md5, path);
        PM_Utils.writeLines(file, Arrays.asList(line), true);
    }

    @Override
    public boolean canReadFile(Path relPfat) throws Exception {
        // The path is always taken as relative to tlpd.
        File file = FileUtils.getFile(tlpd.toFile(), relPfat.toString());
        if (!file.canRead()) return false;
        return true;
    }

    /**
     * always not zip usage!
     * auto wandelt in absolute
     *
     * @param from - rel oder abs path
     * @param to   - rel oder abs path
     * @throws Exception
     */
    @Override
    public void copyFile(Path from, Path to) throws Exception {
        File fromFile = from.toFile();
        File toFile = to.toFile();
        // Each side is resolved under tlpd only when relative, and the destination's parent
        // directories are created first.
        if (!fromFile.isAbsolute()) fromFile = FileUtils.getFile(tlpd.toFile(), from.toString());
        if (!toFile.isAbsolute()) toFile = FileUtils.getFile(tlpd.toFile(), to.toString());
        toFile.getParentFile().mkdirs();
        // A failed copy is logged but not thrown, so callers do not see it.
        if (!PM_Utils.copyFile(fromFile, toFile)) {
            PM_Log.inst().error(TAG, "#copyFile: cannot copy from: " + fromFile.getAbsolutePath()
                    + ", to: " + toFile.getAbsolutePath(), null);
        }
    }

    @Override
    public void appendLinesToFile(List<String> lines, Path altLoginLogfile) throws Exception {
        // A relative path is resolved under tlpd.
        if (!altLoginLogfile.isAbsolute()) altLoginLogfile = tlpd.resolve(altLoginLogfile);
        Files.createDirectories(altLoginLogfile.getParent());
        // Files.write with APPEND alone fails when the file does not exist, so the directories and
        // an empty file are created first.
        if(!Files.exists(altLoginLogfile)) Files.createFile(altLoginLogfile);
        Files.write(altLoginLogfile, lines, StandardOpenOption.APPEND);
    }

    @Override
    public int getHowManyClientsInReadMode() throws Exception {
        PM_Log.inst().prog(TAG,"#getHowManyClientsInReadMode. Only remote");
        // Client counts are only known remotely; 999 is returned as a fixed value and the call is
        // logged.
        return 999;
    }

    @Override
    public void callTestRemote(String param) throws Exception {
        //for testing only
    }

    @Override
    public void makeAndCopySessionZip(String prog) throws Exception {
        // make temp-delete-File
        PM_TempFilesDelete tempFilesDelete = new PM_TempFilesDelete();
        // The delete candidates are handled before the runtime directory is zipped.
        tempFilesDelete.writeDeleteCandidatesToTemp();
        tempFilesDelete.addDeleteCandidatesToPicturesDeleted();

        File sessionZip = PM_ZIP_Utils.makeRuntimeSessionZIP(PM_MetadataRootRuntime.getInstance().getRuntimeDir(), prog);
        // This local variable hides the field of the same name. getInstance also refreshes config
        // before the zip is copied into tlpd.
        Path tlpd = PM_AccessLocal.getInstance().getTLPD();
        (new PM_SessionZip()).copySessionZipToTLPD(tlpd, sessionZip.toPath());
    }

    @Override
    public void sendMessageToClient(String message, String clientHandle) throws Exception {
        // no action on local Runtime
    }
}
