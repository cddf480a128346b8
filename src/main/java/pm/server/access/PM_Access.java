/*
 * Defines one access layer for a picture directory tree rooted at tlpd, covering reading, writing,
 * copying and deleting files, images, thumbnails and metadata, session zips, logs and client
 * messages. Callers reach it through getInstance, which returns the one static instance and sets
 * its config from PM_Configuration on every call. Any subclass constructor registers itself as
 * that instance, so a subclass must be created before getInstance is used. Paths passed in may be
 * relative to tlpd or absolute, depending on the operation.
 */
package pm.server.access;

import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import pm.other.modify.PM_PictureModified;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Configuration;
import pm.utilities.PM_ImageMetadaten;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

abstract public class PM_Access implements PM_Interface {
    private static final String TAG = PM_Access.class.getSimpleName();
    /**
     * Shared access object. Each subclass construction overwrites it, so the most recently
     * constructed subclass is the one getInstance returns.
     */
    protected static PM_Access instance;
    /**
     * Set again on every getInstance call, so it always refers to the current PM_Configuration
     * instance.
     */
    protected PM_Configuration config;
    /**
     * Root directory against which relative paths are resolved. It stays null here; PM_AccessLocal
     * sets it in open, so open must run before path-based calls.
     */
    protected Path tlpd;

    protected PM_Access() {
        // Registering in the constructor makes any subclass available through getInstance once it
        // has been created.
        instance = this;
    }

    public static PM_Access getInstance() {
        // A null instance means no subclass has been constructed yet, and this is reported through
        // an error dialog.
        if (instance == null) PM_Utils.writeErrorExitDialog("Programm error: PM_AccessTLPD#getInstance");
        instance.config = PM_Configuration.getInstance();
        return instance;
    }

    /**
     * Prepares tlpd for use; the local implementation fails if tlpd holds no session zip.
     */
    abstract public void open(StartType startType) throws Exception;

    /**
     * liest eine Datei mit relativen Pfad
     *
     * @param relPfat
     * @return File
     * @throws Exception
     */
    abstract public File readFile(Path relPfat, File pathFileTarget) throws Exception; //TODO rel oder abs?

    abstract public void readSessionZip(File pathFileTarget) throws Exception;

    abstract public boolean canReadFile(Path relPfat) throws Exception;

    /**
     * PM_AccessLocal always answers false.
     */
    abstract public boolean hasFileThumbnail(PM_Picture pict) throws Exception;

    abstract public List<PM_PictureModified> getPictureModifiedList(PM_Picture pic) throws Exception;

    /**
     * PM_AccessLocal ignores this call.
     */
    abstract public void sendMessageToClient(String message, String clientHandle) throws Exception;

    abstract public Dimension getImgaSize(Path relPfat) throws Exception;

    abstract public long getFileDate(Path relPfat) throws Exception;

    abstract public Image getImageThumbnail(PM_Picture picture) throws Exception;

    abstract public Image getImageOrig(Path imgName, PM_Picture picture, String classifier) throws Exception;

    /**
     * copy file to read or read.session.zip to target
     *
     * @param from - "read-session-zip or read"
     * @param relPfat      - rel path quelle in TLPD
     * @param pathFileTarget  - file im target dir
     * @return - date time
     * @throws Exception
     */
    abstract public long readFile(String from, String relPfat, File pathFileTarget) throws Exception;

    abstract public void writeFile(File absPfad, String dirRelTarget) throws Exception;

    abstract public String writeFileUnique(File absPfad, String dirRelTarget) throws Exception;

    abstract public Path getTLPD();

    abstract public Path getRelPath(Path absPfad) throws Exception;

    abstract public void appendLinesToFile(List<String> lines, Path absPfad) throws Exception;

    abstract public void makeAndCopySessionZip(String prog) throws Exception;

    abstract public void makeAllReducedFiles(Path relPath, String mimeType) throws Exception;

    /**
     * PM_AccessLocal returns null, so callers must handle a null result.
     */
    abstract public String getLoginsAndLogs(int lastLinesCount) throws Exception;

    abstract public void setLgAndMD5(PM_Picture pictureMeta, Path relPath) throws Exception;

    abstract public void writeThumbnail(Image thumbnailIn, Path thumbRelPathTmp, String ext) throws Exception;

    abstract public void writeToSessionNewDelete(String what, String md5, Path path) throws Exception; //todo hierher?

    abstract public void deleteFile(Path readRelPathTmp) throws Exception;

    /**
     * PM_AccessLocal returns the fixed value 999.
     */
    abstract public int getHowManyClientsInReadMode() throws Exception;

    abstract public void copyFile(Path from, Path to) throws Exception;

    abstract public String windowTitleTLPD();

    abstract public PM_ImageMetadaten getImageMetadaten(PM_Picture pictureMeta) throws Exception;

    //todo: folgende Methode nur für Development-dummy-Aufrufe
    abstract public void callTestRemote(String param) throws Exception;
}
