/*
 * Serves requests of type "android": start() dispatches on the subtype that PMS_BaseHandler.init
 * stored, to info, password-check, file and table-of-contents-picture answers. File requests turn
 * client paths relative to the TLPD into originals, reduced copies, thumbnails or modified copies
 * under the pm.metadaten subfolders, or bundle several of them into a zip built in a temporary
 * directory. A file answer is a message header carrying the byte size followed by the raw bytes,
 * after which the socket is closed. All other answers are single text messages sent through
 * reply(), and session details are read from session.zip in pm_metadaten_root.
 */
package pm.server.handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.server.access.PM_AccessRemoteUtilities;
import pm.server.utilities.PMS_UtilsAndroidKodi;
import pm.server.utilities.PM_CS_MessagePack;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Utils;
import pm.utilities.PM_ZIP_Utils;

public class PMS_AndroidHandler extends PMS_BaseHandler
{
	private final static String TAG = PMS_AndroidHandler.class.getSimpleName();
	private final String FILE_TYPE_THUMB_LIST = "thumb-list";
	private final String FILE_TYPE_REDUCED_LIST = "reduced-list";
	private final String FILE_TYPE_ORIG_LIST = "orig-list";
	/**
	 * Prefix of each temporary directory made by getPictureListZip; getFile deletes a sent file
	 * and its folder only when the folder name contains this, so files served directly from the
	 * TLPD are left in place.
	 */
	private static final String TEMP_MAGIC = "$$temp-file$$";
	
	public PMS_AndroidHandler() {}


	@Override
	public void start()
	{
		// subType was filled by init from the message field "subtype"; an unknown value gets a
		// severe-error reply through replyTypeError.
		switch ( subType) {
		case "info":
			getInfo();
			break;

		case "check-password":
			checkPassword();
			break;

		case "get-file":
			getFile();
			break;

		case "get-toc-pic":
			getTocPicture();
			break;

		default:
			replyTypeError();
			break;
		}
	}


	/**
	 * Get a single file or a list of files. 
	 * Return a file or a zip file.
	 * 
	 */
	private void getFile()
	{
		File answerFile = null; 
		// For the list types "path" holds several comma-separated entries, for the single types
		// one relative path; backslashes become slashes before any lookup.
		String path = msg.get( "path");
		String fileType = msg.get( "file-type"); 
		String modNumber = msg.get( "mod-number"); 
		String unixPath = PM_Utils.changeBackslashToSlash( path);

		switch ( fileType) {
		case "session-zip":
			answerFile = getSessionZip();
			break;
		case FILE_TYPE_THUMB_LIST: 
			answerFile = getPictureListZip(unixPath, fileType);
			break;
		case FILE_TYPE_REDUCED_LIST: 
			Date startTime = new Date();

			answerFile = getPictureListZip(unixPath, fileType);
			long diff = new Date().getTime() - startTime.getTime();
			break;
		case FILE_TYPE_ORIG_LIST: 
			answerFile = getPictureListZip(unixPath, fileType);
			break;
		// "orig" is answered with the reduced copy from getFileReduced, not with the original
		// picture file.
		case "orig": 
			answerFile = getFileReduced( unixPath, modNumber); 
			break;
		case "thumb": 
			answerFile = getFileThumbnail( unixPath, modNumber); 
			break;

		// An unknown file type is only logged; no reply is written for it.
		default:
			PM_Log.inst().prog(TAG, "#getFile (android). type unbekannt: " + fileType); 
			return;
		}

		// null comes from a zip build that threw, or from a single path that isInsideTlpd
		// rejected.
		if (answerFile == null) {
			PM_CS_MessagePack answer = PM_CS_MessagePack.createReturnError("cannot read reduced file");
			answer.add("return-code", "file-not-found");
			reply(answer);
			return;
		}
		
		if ( !answerFile.canRead()) {
			PM_CS_MessagePack answer = PM_CS_MessagePack.createReturnError("cannot read: " + answerFile.getAbsolutePath());
			answer.add("return-code", "file-not-found");
			reply(answer);
			return;
		}

		// The header with "size" set to the file length goes first so the client knows how many
		// raw bytes follow; closing the socket ends the transfer.
		try {
			OutputStream outputStream = socket.getOutputStream();
			PM_CS_MessagePack pack = PM_CS_MessagePack.createReturnNormal();
			pack.add("size", Long.toString(answerFile.length()));
			new PM_AccessRemoteUtilities().writeMessageHeader(pack, outputStream);
			FileUtils.copyFile( answerFile, socket.getOutputStream());	
			socket.close();
		} catch (Exception e) {
			String errorText = "ERROR server: " + e.getMessage(); 
			PM_CS_MessagePack answer = PM_CS_MessagePack.createReturnError(errorText);
			answer.add("return-code", "file-not-found");
			PM_Log.inst().prog(TAG, "#getFile (android). " + errorText);
			reply(answer);

			return;
		} finally {
			// Runs after success and after an error reply alike, so a temporary zip is removed in
			// both cases.
			if ( answerFile != null) {
				File tempDir = answerFile.getParentFile();
				
				// Only files created in a temporary directory are removed
				if (tempDir.getName().contains(TEMP_MAGIC )) {
					answerFile.delete();
					tempDir.delete();
				}
			}
		}
	}


	private File getPictureListZip(String pathString, String fileType) 
	{
		// The limit of 3 keeps further slashes inside the relative path, e.g.
		// "IMG_1.jpg/2/holiday/rome" gives entry name "IMG_1.jpg", mod number "2" and relPath
		// "holiday/rome"; entries with fewer than three parts are skipped.
		final int PART_MAX = 3; // max number of parts in one path
		int partsCount = 0;
		FileOutputStream fileOutputStream = null;
		File zipFile = null;
		ZipOutputStream zipOutputStream = null;
		
		try {
			File tempDir = Files.createTempDirectory(TEMP_MAGIC).toFile();
			zipFile = new File(tempDir, TEMP_MAGIC + ".zip");
			zipOutputStream = new ZipOutputStream( new FileOutputStream(zipFile));
			String[] pathList = pathString.split(",");
			
			for (String entry: pathList) {
				
				// Each entry: <entry name>/<mod number>/<relative path>
				String[] pathParts = entry.split("/", PART_MAX);
				
				if (pathParts.length != PART_MAX) continue; 

				String entryName = pathParts[0];
				String modNumber = pathParts[1];
				String relPath = pathParts[2];
				// A non-numeric mod number throws here; the catch below then drops the whole zip
				// and the method returns null.
				int iMod = Integer.valueOf(modNumber);
				String dateilName = PM_Utils.getName(entryName);
				File file = null;
				Path srcFilePath = null;
				String tlpdTupPath = tlpd.getAbsolutePath() + "/" + relPath;
				
				switch ( fileType) {
				case FILE_TYPE_THUMB_LIST:
					// A negative mod number picks the plain thumbnail; zero or above picks the
					// modified copy, e.g. mod 2 gives "<name>_b2_th" in pm.modified, whereas
					// getFileThumbnail treats zero as plain.
					if (iMod < 0) 
						srcFilePath = Paths.get(tlpdTupPath, "pm.metadaten", "pm.thumbnails", dateilName + "_th");
					else {
						String picName = dateilName + "_b" + modNumber + "_th"; 
						srcFilePath = Paths.get(tlpdTupPath, "pm.metadaten", "pm.modified", picName);
					}

					break;

				case FILE_TYPE_REDUCED_LIST: 
					if (iMod < 0) 
						srcFilePath = Paths.get(tlpdTupPath, "pm.metadaten", "pm.reduced", dateilName);
					else {
						String picName = dateilName + "_b" + modNumber + "_reduced";
						srcFilePath =  Paths.get(tlpdTupPath, "pm.metadaten", "pm.modified", picName );
					}
					break;

				case FILE_TYPE_ORIG_LIST: 
					srcFilePath = Paths.get(tlpdTupPath, dateilName);
					break;
					
				default:
					PM_Log.inst().prog(TAG, "#getFile (android). type unbekannt: " + fileType); 
					return null;
				}
				
				file = new File(srcFilePath.toString());
				String fileName = file.getAbsolutePath();
				
				// An entry that resolves outside the TLPD, or that cannot be read, is logged and
				// skipped while the other entries are still zipped.
				if ( !isInsideTlpd(file)) {
					PM_Log.inst().error(TAG, "#getPictureFiles path outside TLPD: " + fileName, null);
					continue;
				}
								
				if ( !file.canRead()) {
					PM_Log.inst().error(TAG, "#getPictureFiles CANNOT read: " + fileName, null);
					continue;
				}
				
				FileInputStream in = new FileInputStream(file);
				// Each zip entry carries the entry name the client sent, so the client can match
				// every part to its request.
				zipOutputStream.putNextEntry(new ZipEntry(entryName));
				byte[] b = new byte[1024];
				int count;

				while ((count = in.read(b)) >= 0) {
				      zipOutputStream.write(b, 0, count);
				}
				in.close();				
				++partsCount;
			}
			
			if ( zipOutputStream != null) zipOutputStream.close();
			return zipFile;
			
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#getPictureFiles" + e.getMessage(), null);
		}
		
		return null;

	}

	@Deprecated
	private void getPictureFiles()
	{
		String sPictureList = msg.get( "path"); 
		String sRotationList = msg.get( "mod-number");
		try {
			File tempDir = Files.createTempDirectory("root").toFile();
			File zip = new File(tempDir, "files.zip");
			ZipOutputStream out;
			String zipFileName = zip.getPath();
			out = new ZipOutputStream( new FileOutputStream( zipFileName));
			String[] fileList = sPictureList.split(",");
			for (String fileName: fileList) {
				File file = FileUtils.getFile( tlpd, fileName);

				if ( !file.canRead()) {
					continue;
				}
				PM_ZIP_Utils.writeZipEntry( out, file, fileName, null);
			}
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#getPictureFiles" + e.getMessage(), null);
		}
	}

	/**
	 * Tries session.zip first; otherwise pm-session.zip is returned whether readable or not, and
	 * getFile's canRead check then answers file-not-found.
	 */
	private File getSessionZip()
	{
		File sessionZipFile = FileUtils.getFile( tlpd, "pm_metadaten_root", "session.zip");
		if (sessionZipFile.canRead()) return sessionZipFile;
		sessionZipFile = FileUtils.getFile( tlpd, "pm_metadaten_root", "pm-session.zip");
		return sessionZipFile;
	}

	
	/**
	 * A missing, non-numeric or non-positive mod number selects pm.reduced/<name>; a positive one
	 * selects pm.modified/<name>_b<mod>_reduced, both beside the picture, e.g. "holiday/IMG_1.jpg"
	 * with mod "3" gives <tlpd>/holiday/pm.metadaten/pm.modified/IMG_1.jpg_b3_reduced.
	 */
	private File getFileReduced( String filePath, String modNumber)
	{
		File filePathAbsolute = FileUtils.getFile( tlpd, filePath);
		String fileName = filePathAbsolute.getName();
		int iMod = 0;
		if (PM_Utils.isNumeric( modNumber)) iMod = Integer.valueOf( modNumber);

		File result;
		if ( iMod <= 0) {
			result = FileUtils.getFile( filePathAbsolute.getParentFile(),
					"pm.metadaten", 
					"pm.reduced", 
					fileName);
		}
		else {
			result = FileUtils.getFile( filePathAbsolute.getParentFile(), 
					"pm.metadaten", 
					"pm.modified", 
					fileName + "_b" + modNumber + "_reduced");
		}
		return isInsideTlpd( result) ? result : null;
	}

	/**
	 * Same rule as getFileReduced with pm.thumbnails and the suffix "_th", e.g.
	 * "holiday/IMG_1.jpg" with mod "0" gives
	 * <tlpd>/holiday/pm.metadaten/pm.thumbnails/IMG_1.jpg_th.
	 */
	private File getFileThumbnail( String filePath, String modNumber)
	{
		File filePathAbsolute = FileUtils.getFile( tlpd, filePath);
		String fileName = filePathAbsolute.getName();
		int iMod = 0;
		if (PM_Utils.isNumeric( modNumber)) iMod = Integer.valueOf( modNumber);
		File result;
		if ( iMod <= 0) {
			result = FileUtils.getFile( filePathAbsolute.getParentFile(),
					"pm.metadaten", 
					"pm.thumbnails", 
					fileName + "_th");
		}
		else {
			result = FileUtils.getFile( filePathAbsolute.getParentFile(), 
					"pm.metadaten", 
					"pm.modified", 
					fileName + "_b" + modNumber + "_th");
		}
		return isInsideTlpd( result) ? result : null;
	}

	/**
	 * Copies the "session-zero-uuid" entry of the given zip into a temporary file and returns that
	 * file's text; any failure propagates to the caller.
	 */
	private String getSessionZeroUUID(File sessionZip) throws Exception
	{
		ZipFile zipFile = new ZipFile( sessionZip, ZipFile.OPEN_READ);
		ZipEntry sessionZeroUuidTxt = zipFile.getEntry( "session-zero-uuid");
		InputStream inputStream = zipFile.getInputStream( sessionZeroUuidTxt);
		File temp = File.createTempFile( "temp", null);

		FileUtils.copyInputStreamToFile(inputStream, temp);
		zipFile.close();
		return FileUtils.readFileToString( temp);
	}
	/**
	 * Reads the same value from a loose file in pm_metadaten_root instead of from the zip.
	 */
	private String getSessionZeroUUID() throws Exception
	{
		return FileUtils.readFileToString( FileUtils.getFile( tlpd, 
				"pm_metadaten_root",
				"session-zero-uuid"));   
	}

	@Deprecated
	private void getTocPicture()
	{
		String picName = msg.get( "string");
		String picOut = null;
		try {
			picOut = PMS_UtilsAndroidKodi.getTocPic( tlpd);
		} catch (Exception e) {
			PM_CS_MessagePack answer = PM_CS_MessagePack.createReturnError("ERROR: getTocPicture. " + e.getMessage());
			reply(answer);
		}
		PM_CS_MessagePack answer = PM_CS_MessagePack.createReturnNormal();
		answer.add("string", picOut);
		reply(answer);
	}

	/**
	 * Answers with the session id and zero UUID from session.zip plus the program version; before
	 * the read they start as 0 and an empty string.
	 */
	private void getInfo()
	{
		String sessionNumber, zeroUuid;
		
		int iSessionNumber = 0;
		zeroUuid = sessionNumber = "";

		try {
			File sessionZipFile = FileUtils.getFile( tlpd, "pm_metadaten_root", "session.zip");
			zeroUuid = getSessionZeroUUID( sessionZipFile);
			iSessionNumber = PM_ZIP_Utils.getSessionIdFromSessionZip( sessionZipFile);
		} catch (Exception e) {
			PM_CS_MessagePack pack =  PM_CS_MessagePack.createSevereError( e.getMessage());
			PM_Log.inst().error( TAG, "#getInfo. Server ERROR: " + e.getMessage(), null);
			reply( pack);
		}
		
		sessionNumber = Integer.toString( iSessionNumber);
		PM_CS_MessagePack answer = PM_CS_MessagePack.createReturnNormal();
		answer.add("session-id", sessionNumber);
		answer.add("zero-uuid", zeroUuid);
		answer.add("pm-version", PM_Utils.getPmVersion());
		reply(answer);
	}

	/**
	 * The client's zero UUID must equal the one in the server's session.zip; on a mismatch the
	 * reply is a normal "false" and the password is not looked at.
	 */
	private void checkPassword()
	{
		String password = msg.get( "password");
		String zeroUuid = msg.get( "zero-uuid");
		String zeroUuidServer;
		
		try {
			File sessionZipFile = FileUtils.getFile( tlpd, "pm_metadaten_root", "session.zip");
			zeroUuidServer = getSessionZeroUUID( sessionZipFile);
		} catch (Exception e) {
			PM_CS_MessagePack pack =  PM_CS_MessagePack.createSevereError( e.getMessage());
			PM_Log.inst().error( TAG, "#checkPassword. Server ERROR: " + e.getMessage(), null);
			reply( pack);
			return;
 		}

		if ( !zeroUuidServer.equals( zeroUuid)) {
			PM_CS_MessagePack pack =  PM_CS_MessagePack.createReturnNormal();
			pack.add("true-false", "false");
			reply( pack);
			return;
		}

		PM_StartParameter instance = PM_StartParameter.getInstance();
		String tempPassword = "false";
		// The client sends a hash: its value is compared with the MD5 of the configured read
		// password.
		if (password.equals( PM_Utils.getMD5( instance.getPasswordRead()))) tempPassword = "true";
		PM_CS_MessagePack pack =  PM_CS_MessagePack.createReturnNormal();
		pack.add("true-false", tempPassword);
		reply( pack);
	}
}
