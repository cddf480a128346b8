/*
 * Client-side data access for when the pictures live on a server: most PM_Access operations are
 * forwarded to the one PM_AccessRemoteConnection each instance holds, and strings such as
 * "write-file", "write-file-unique" and "session-zip" name the server action. createInstance
 * stores the instance in the inherited static field, and open then shows the password dialog bound
 * to that same connection. Files fetched from the server land in local temp files marked for
 * deletion at JVM exit. Thumbnails pass through PM_Cache, and the remote top-level path is fetched
 * once and kept in the inherited tlpd field.
 */
package pm.server.access;

import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

import pm.other.inout.PM_TempFilesDelete;
import pm.other.logging.PM_Log;
import pm.other.modify.PM_PictureModified;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.server.utilities.PM_CS_Utils;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Cache;
import pm.utilities.PM_ImageMetadaten;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.utilities.PM_UtilsGrafik;
import pm.utilities.PM_ZIP_Utils;
import pm.window.dialog.PM_DialogPassword;

/***
 * 		Diese Klasse dient, wenn die Daten auf dem Server liegen,
 * 	dazu die Beziehung zwischen Client und Server zu verwalten.
 * 
 */
public class PM_AccessRemote extends PM_Access implements PM_Interface {
	private static final 	String 							TAG = PM_AccessRemote.class.getSimpleName();
	/**
	 * The single connection used by every remote call below, and the one handed to the password
	 * dialog in open.
	 */
	private 				PM_AccessRemoteConnection 		accessRemoteConnection = new PM_AccessRemoteConnection();

	/******************************************************************************
	 * Erzeugung der zugehörigen Instanz.
	 * 
	 ******************************************************************************/
	public static void createInstance() throws Exception {
		// Each call replaces whatever instance the inherited static field held before.
		instance = new PM_AccessRemote();
	}

	private PM_AccessRemote() {}

	@Override
	public void open(StartType startType) throws Exception {
		
		PM_DialogPassword  dialog = new PM_DialogPassword(accessRemoteConnection); 
		dialog.checkPassword();
		// Only a QUIT answer from the dialog leads to the error-exit dialog; any other return mode
		// lets the caller continue.
		if ( dialog.getReturnMode() == StartMode.QUIT ) {
			PM_Utils.writeErrorExitDialog("Programm abgebrochen");
		}
	}
	
	@Override
	public long     readFile(String command, String fileName, File file) throws Exception {		
		// The command argument is not passed on; only the remote name and the local target reach
		// the connection.
		return accessRemoteConnection.readFile(fileName, file);
	}
	
	@Override
	public void readSessionZip(File sessionZIP) throws Exception {
		accessRemoteConnection.readSessionZIP(sessionZIP);
		return;
	}
	
	@Override
	public synchronized Image getImageThumbnail(PM_Picture picture) throws Exception {
		PM_Cache cache = PM_Cache.getInstance();
		Image image = null;
        File    file = null;
		// Cache hit: the image is read straight from the cached file, so nothing is downloaded and
		// nothing is deleted afterwards.
		if ( cache.hasThumbnail(picture) ) {
			return PM_UtilsGrafik.getImage(cache.getThumbnail(picture).toPath(), null);
		} else {
			// The path depends on the picture's current modify number, so each modified version is
			// looked up under its own thumbnail path.
			Path    relPathThumb  = picture.getRelPathThumb(picture.meta.getModifyNumber());
			// This goes through the global instance's readFile(Path, File), which with a null
			// target creates a temp file and gives null when the server reports time zero.
			file  = PM_Access.getInstance().readFile(relPathThumb, null);
			if ( file == null ) {
				return null;
			}
			cache.putThumbnail(picture, file);
		}
		
		image = PM_UtilsGrafik.getImage(file.toPath(), null);
		// The downloaded temp file is removed once the image is loaded; if that fails, it is only
		// logged and the image is still returned.
		boolean success = file.delete();
		if ( ! success ) {
			PM_Log.inst().error(TAG, "#getImage. cannot delete file: " + file.getPath(), null);
		}
		return image;
	}
	
	@Override
	public Dimension getImgaSize(Path relPathImg) throws Exception {
		return accessRemoteConnection.getImageSize(relPathImg);
	}
		
	@Override
	public synchronized Image getImageOrig(Path relPathOrig, PM_Picture picture, String classifier) throws Exception {
		// The top-level path comes from getTLPD, so the first call may trigger one extra server
		// request.
		return accessRemoteConnection.getImageOrig(relPathOrig, picture, classifier, getTLPD());
	}
	
	@Override
	public void writeFile(File localSourceFile, String remoteDestFilePath) throws Exception {
		accessRemoteConnection.fileToServer("write-file", localSourceFile, remoteDestFilePath);
	}
	
	@Override
	public String writeFileUnique(File localSourceFile, String remoteDestDir) throws Exception {
		return accessRemoteConnection.fileToServer("write-file-unique", localSourceFile, remoteDestDir);
	}
	
	@Override
	public boolean hasFileThumbnail(PM_Picture picture ) throws Exception {
		// Always false, so this check never reports a thumbnail as present.
		return false;
	}
	
	@Override
	public String windowTitleTLPD() {
		return "TLPD auf Server (" 
				+ PM_StartParameter.getInstance().getServerIP() 
				+ ":" 
				+ PM_StartParameter.getInstance().getPort() 
				+ ") " 
				+ accessRemoteConnection.getPathRemoteTLPD();
	}
	
	@Override
	public void writeThumbnail(Image image, Path relPathThumb, String ext) throws Exception {
		// The image is written locally in the format named by ext and then uploaded with
		// "write-file" to the thumbnail's relative path.
		File tempFile = File.createTempFile("thumb",null);
		PM_UtilsGrafik.writeImageToFile(image, tempFile, ext);
		accessRemoteConnection.fileToServer("write-file", tempFile, relPathThumb.toString());
	}
	
	@Override
	public void deleteFile(Path fileName) throws Exception {
		accessRemoteConnection.deleteFile(fileName);
	}
	
	@Override
	public String getLoginsAndLogs(int howMany) throws Exception {
		return  accessRemoteConnection.getLoginsAndLogs(howMany);
	}
	
	@Override
	public List<PM_PictureModified> getPictureModifiedList(PM_Picture picture) throws Exception {
		Path relPathpicture = picture.getRelPathOrig(0);
		String namePicture = picture.getName();
		// The server answers with comma-separated numbers; for example "0,2" yields two entries,
		// for modify numbers 0 and 2.
		String pictureNumbers = accessRemoteConnection.getModifiedFileList(relPathpicture, namePicture);
		List<PM_PictureModified> listPictureModified = new ArrayList<>(); 
		// An empty answer must return here, because splitting "" gives one empty element, which
		// would add a bogus entry.
		if ( pictureNumbers.isEmpty() ) {
			return listPictureModified;
		}
		String[] liste = pictureNumbers.split(",");
		for (String pictureNumber : liste) {
			int number = PM_Utils.stringToInt(pictureNumber);
			PM_PictureModified  pictureModified = new PM_PictureModified(picture, number);
			listPictureModified.add(pictureModified);
		}
		
		return listPictureModified;
	}

	@Override
	public PM_ImageMetadaten getImageMetadaten(PM_Picture picture) throws Exception {
		Path relPathPicture = picture.getRelPathOrig();
		String data = accessRemoteConnection.readMetadataAsString(relPathPicture);
		return new PM_ImageMetadaten(data, picture);
	}

	@Override
	public File readFile(Path fileName, File file) throws Exception {
		// A caller-supplied target is used as is; otherwise a new temp file receives the download.
		if ( file == null ) {
			file = File.createTempFile("temp",null);
		}
		// Even a caller-supplied file is marked for deletion at JVM exit.
		file.deleteOnExit();
		long time = readFile("read-file", fileName.toString(), file);
		// The server's timestamp is copied onto the local file before the zero check, so it is
		// also set when null is returned.
		file.setLastModified(time);
		// A zero result is treated like a missing file and gives null. The local file is
		// not removed here; it stays until the JVM exits.
		if ( time == 0 ) {
			return null;
		}
		return file;
	}
	
	@Override
	public long getFileDate(Path fileName) throws Exception {
		return accessRemoteConnection.getFileDate(fileName);
	}
	
	@Override
	public void setLgAndMD5(PM_Picture picture, Path fileNameOrig) throws Exception {
		accessRemoteConnection.setLgAndMD5(picture, fileNameOrig);
	}

	@Override
	public void makeAllReducedFiles(Path fileName, String mimeType) throws Exception {
		accessRemoteConnection.makeAllReducedFiles(fileName, mimeType);
	}
	
	@Override
	public Path getRelPath(Path fileName) throws Exception {
		return fileName;
	}
	
	@Override
    public Path	getTLPD() {
        // Once the inherited field holds a path, no further server request is made.
        if ( tlpd != null ) {
            return tlpd;
        }
        String pathTLPD = accessRemoteConnection.getPathRemoteTLPD();
        tlpd = Paths.get(pathTLPD);
        return tlpd;
    }
    
	@Override
	public void writeToSessionNewDelete(String new_delete, String md5, Path fileName) {
		String str = PM_CS_Utils.getStringSessionNewDelete(new_delete, md5, fileName);
		PM_Log.inst().error(new Exception("TEST (to do):  # . >" + str + "<"));
	}
	
	@Override
	public void copyFile(Path src, Path dest) throws Exception {
		accessRemoteConnection.copyFile(src, dest);
	}
	
	@Override
	public boolean canReadFile(Path fileName) throws Exception {
		return accessRemoteConnection.canReadFile(fileName);
	}

	/**
	 * With false, a brand-new session is created and uploaded; with true, the existing session zip
	 * is downloaded and unpacked into the runtime area.
	 */
	private void readSessionZIP(boolean ersteMal) throws Exception {
		if ( ! ersteMal ) {
			File tempFile;

			// The same random UUID goes into the new session zip and into the separate uuid file,
			// so both uploads carry the matching value.
			String uuid = UUID.randomUUID().toString();
			File   tempSessionZipper = PM_ZIP_Utils.makeVeryFirstSessionZip(uuid);
			tempFile = File.createTempFile("temp", null);
			tempFile.deleteOnExit();
			FileUtils.writeStringToFile(tempFile, uuid);

			writeFile(tempSessionZipper, "pm_metadaten_root" + File.separator + "session.zip");					
			writeFile(tempFile, "pm_metadaten_root" + File.separator + "session-zero-uuid");					
 
			PM_ZIP_Utils.unzipToRuntime(tempSessionZipper);
			
			PM_MetadataRootRuntime.getInstance().setModifiedCurrentSession(true);	
			// Failures while rebuilding the session zip are logged, not thrown, so this branch
			// still returns normally.
			try {
				PM_MetadataRootRuntime.getInstance().makeSessionZip();
			} catch (Exception e) {
				PM_Log.inst().error(e);
			}			
			return;
		}
		// The session zip is fetched into a temp file and unpacked into the runtime area.
		File tempSessionZipper = File.createTempFile("session-",".zip");
		tempSessionZipper.deleteOnExit();
		
		readSessionZip(tempSessionZipper);
		PM_ZIP_Utils.unzipToRuntime(tempSessionZipper);
	}
	
	@Override
	public void appendLinesToFile(List<String> listLines, Path fileName) throws Exception {
		accessRemoteConnection.appendLineToFile(listLines, fileName);
	}

	@Override
	public int getHowManyClientsInReadMode() throws Exception {
		return accessRemoteConnection.getHowManyClientsInReadMode();
	}
	
	@Override
    public void callTestRemote(String command) throws Exception {
    	accessRemoteConnection.callTestRemote(command);
    }
    
	@Override
	public void makeAndCopySessionZip(String comment) throws Exception {
		PM_TempFilesDelete tempFilesDelete = new PM_TempFilesDelete();
		// Delete candidates are written out and added to the deleted-pictures list before the
		// runtime directory is zipped.
		tempFilesDelete.writeDeleteCandidatesToTemp();
		tempFilesDelete.addDeleteCandidatesToPicturesDeleted();
		
    	File file = PM_ZIP_Utils.makeRuntimeSessionZIP(PM_MetadataRootRuntime.getInstance().getRuntimeDir(), comment);
    	// With "session-zip", the destination argument is a single space.
    	accessRemoteConnection.fileToServer("session-zip", file, " ");
    }

	@Override
    public void sendMessageToClient(String message, String clientHandle) throws Exception {
		accessRemoteConnection.sendMessageToClient(message, clientHandle);
    }

}
