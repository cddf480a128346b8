/*
 * Checks a TLPD against the metadata in its session.zip and repairs it. The constructor unpacks
 * session.zip, and the lucene.zip inside it, into one temporary directory and loads all pictures
 * and index files. checkAndRepair then works in order: collect problems, print a summary, delete
 * unneeded files and directories, and write a new session.zip under the next session ID. Pictures
 * whose original is missing are removed from their index file, while missing thumbnails and
 * reduced pictures are only counted.
 */
package pm.start;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pm.other.index.PM_IndexFile;
import pm.other.inout.PM_LoadStartup;
import pm.other.inout.PM_Session;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.utilities.PM_Interface;
import pm.utilities.PM_SessionZip;
import pm.utilities.PM_Utils;
import pm.utilities.PM_ZIP_Utils;

/**
 * Prüft Datenstruktur der TLPD und repariert sie ggf.
 */
public class PM_CheckAndRepair implements PM_Interface {
	private static final String TAG = PM_CheckAndRepair.class.getSimpleName();

	private File tlpd;
	private Path pathTLPD;
	private File sessionZIP;
	private File tempSessionZipUnZipped;

	private int sessionID;
	private List<PM_Picture> allPictures;
	private List<PM_IndexFile> allIndexFiles;
	/**
	 * Maps each index file's picture directory, relative to the TLPD, to that index file. check
	 * uses it to tell known picture directories from unknown ones.
	 */
	private HashMap<Path, PM_IndexFile> indexFileMap = new HashMap<>();

	private List<PM_Picture> listNoOrigs = new ArrayList<>();
	private List<PM_Picture> listNoThumbs = new ArrayList<>();
	private List<PM_Picture> listNoReduced = new ArrayList<>();
	/**
	 * Holds plain files and whole directories collected during check; they are removed later in
	 * deleteAllFilesToDelete.
	 */
	private List<File> listFilesToDelete = new ArrayList<>();

	private static final String ERROR = "[ERROR] ";

	public PM_CheckAndRepair(File tlpd) throws Exception {

		// A TLPD without session.zip is rejected before anything is unpacked.
		if (!new PM_SessionZip().hasSessionZip(tlpd.toPath())) {
			throw new Exception("TLPD not valid: " + tlpd.getAbsolutePath());
		}
		this.tlpd = tlpd;
		pathTLPD = tlpd.toPath();

		sessionZIP = FileUtils.getFile(tlpd, "pm_metadaten_root", "session.zip");
		tempSessionZipUnZipped = Files.createTempDirectory("root").toFile();
		tempSessionZipUnZipped.deleteOnExit();
		PM_ZIP_Utils.unzip(sessionZIP.getAbsolutePath(), tempSessionZipUnZipped.getAbsolutePath());

		final File lucene = new File(tempSessionZipUnZipped, "lucene.zip");
		if (!lucene.canRead()) {
			throw new Exception("lucene not in sessionZip file");
		}

		// lucene.zip is unpacked into the same temporary directory as the session contents and
		// then deleted there.
		PM_ZIP_Utils.unzip(lucene.getAbsolutePath(), tempSessionZipUnZipped.getAbsolutePath());
		lucene.delete();

		sessionID = PM_ZIP_Utils.getSessionIdFromSessionZip(sessionZIP);
		// PM_Pictures is queried only after setUpIndexMap has been given the unpacked directory.
		PM_LoadStartup.setUpIndexMap(tempSessionZipUnZipped);

		allPictures = PM_Pictures.getAllPictures();
		allIndexFiles = PM_Pictures.getAllIndexFiles();
		for (PM_IndexFile indexFile : allIndexFiles) {
			Path relPathPictureDir = indexFile.getRelPathPictureDir();
			indexFileMap.put(relPathPictureDir, indexFile);
		}

		System.out.println("\n==================================");
		System.out.println(allPictures.size() + " Pictures imported.");
		System.out.println(allIndexFiles.size() + " Index Files.");
	}

	public void checkAndRepair() throws Exception {
		check();
		displayCheckResults();
		deleteAllFilesToDelete();
		writeSessionZIP();
	}

	private void check() throws Exception {
		Files.walkFileTree(tlpd.toPath(), new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attrs) throws IOException {
				// The metadata root holds session data, not pictures, so it is never walked or
				// scheduled for deletion.
				if (path.getFileName().toString().equals("pm_metadaten_root")) {
					return FileVisitResult.SKIP_SUBTREE;
				}
				Path pmMetaData = path.resolve("pm.metadaten");

				if (Files.exists(pmMetaData)) {
					Path indexFile = pmMetaData.resolve("pm_index.xml");
					Path relPathIndexFile = pathTLPD.relativize(indexFile);
					// Two parents up from the index file is the picture directory. For
					// TLPD/2020/summer, the relative path 2020/summer/pm.metadaten/pm_index.xml
					// yields 2020/summer, which must be a key of indexFileMap or the whole
					// directory is deleted. A directory with metadata is not walked further; its
					// files are checked in checkMedataten.
					Path relPathToPicture = relPathIndexFile.getParent().getParent();
					if (!indexFileMap.containsKey(relPathToPicture)) {
						listFilesToDelete.add(path.toFile());
					}
					return FileVisitResult.SKIP_SUBTREE;
				} else {
					// A directory without pm.metadaten, the TLPD itself included, may hold only
					// subdirectories. Each plain file in it is scheduled for deletion, and the
					// walk continues below it.
					File dir = path.toFile();
					File[] listFiles = dir.listFiles();
					for (File file : listFiles) {
						if (!file.isDirectory()) {
							listFilesToDelete.add(file);
						}
					}
				}
				return FileVisitResult.CONTINUE;
			}
		});

		// Pictures are removed only after checkMedataten has finished looping over the picture
		// list, so the list is not changed during iteration.
		for (PM_IndexFile indexFile : allIndexFiles) {
			List<PM_Picture> listToDelete = checkMedataten(indexFile);
			for (PM_Picture picture : listToDelete) {
				indexFile.getPictureList().remove(picture);
				indexFile.setModifiedForRepair();
			}
		}
	}

	// check if every picture has original, reduced, thumbnail
	// check if every unreco file is wanted
	private List<PM_Picture> checkMedataten(PM_IndexFile indexFile) throws Exception {
		List<PM_Picture> listRemoveCausePictureMissing = new ArrayList<>();

		List<PM_Picture> pictureList = indexFile.getPictureList();

		for (PM_Picture picture : pictureList) {
			// A picture without its original is queued for removal and skips the thumbnail and
			// reduced checks.
			if (!Files.exists(pathTLPD.resolve(picture.getRelPathOrig()))) {
				listNoOrigs.add(picture);
				listRemoveCausePictureMissing.add(picture);
				continue;
			}
			if (!Files.exists(pathTLPD.resolve(picture.getRelPathThumb()))) {
				listNoThumbs.add(picture);
			}
			// Only reduced level 0 is checked.
			if (!Files.exists(pathTLPD.resolve(picture.getRelPathReduced(0)))) {
				listNoReduced.add(picture);
			}
		}

		// check unreco files
		Path pathPictureDir = pathTLPD.resolve(indexFile.getRelPathPictureDir());
		int indexFileID = indexFile.getIndexFileID();
		File picturesDir = pathPictureDir.toFile();
		File[] listPictureDir = picturesDir.listFiles();
		// A picture directory that is gone has no files to check; its pictures lack originals above.
		for (File file : listPictureDir == null ? new File[0] : listPictureDir) {
			if (!file.isDirectory()) {
				// Each plain file in the picture directory must be registered by name as a picture
				// of this index file. pm.metadaten is a directory and is skipped.
				if (PM_Pictures.getPicture(indexFileID, file.getName()) == null) {
					listFilesToDelete.add(file);
				}
			}
		}

		return listRemoveCausePictureMissing;
	}

	private void displayCheckResults() {
		System.out.println("==================================\n" + "Check is terminated:");
		String errorNoOriginal = "";
		String errorNoThumbnails = "";
		String errorNoReduced = "";
		String errorUnusedFiles = "";
		if (listNoOrigs.size() != 0) {
			errorNoOriginal = "\n" + listNoOrigs.size() +
					" Original pictures are missings. Repair: Delete metadata for this picture.";
		}
		if (listNoThumbs.size() != 0) {
			errorNoThumbnails = "\n" + listNoThumbs.size() + " Thumbnails not created. Repair: Create all missings thumbnails.";
		}
		if (listNoReduced.size() != 0) {
			errorNoReduced = "\n" + listNoReduced.size() + " no reduced pictures. Repair: Create all missings reduced pictures.";
		}
		if (listFilesToDelete.size() != 0) {
			errorUnusedFiles = "\n" + listFilesToDelete.size() + " files to delete. Repair: Delete all the unnecessary files.";
		}
		// "Nothing to repair" is printed only when all four lists are empty; the joined result,
		// then empty, is printed after it.
		if (listNoOrigs.size() == 0 && listNoThumbs.size() == 0 && listNoReduced.size() == 0 && listFilesToDelete.size() == 0) {
			System.out.println("Nothing to repair.");
		}
		String result = errorNoOriginal + errorNoThumbnails + errorNoReduced + errorUnusedFiles;
		System.out.println(result);
		System.out.println();
	}

	private void writeSessionZIP() throws Exception {
		File pm_session_xml = new File(tempSessionZipUnZipped, "pm_session.xml");
		PM_Session.openSession(pm_session_xml);
		// The session data is written back, packed under the next session ID and copied into the
		// TLPD.
		String nextSessionID = PM_Session.getInstance().getNextSessionID();
		System.out.println("Write session.zip: sessionID = " + sessionID + ", next sessionID = " + nextSessionID);
		PM_Session.getInstance().write();
		File runtimeSessionZIP = PM_ZIP_Utils.makeRuntimeSessionZIP(tempSessionZipUnZipped, nextSessionID);
		new PM_SessionZip().copySessionZipToTLPD(pathTLPD, runtimeSessionZIP.toPath());
	}

	private void deleteAllFilesToDelete() {
		// Directories are removed together with their contents. A failure is printed, and the loop
		// goes on with the next entry.
		for (File file : listFilesToDelete) {
			if (file.isDirectory()) {
				if (!PM_Utils.deleteDirectory(file)) {
					System.err.println(ERROR + "Directory cannot delete: " + file.getAbsolutePath());
				}
			} else {
				if (!file.delete()) {
					System.err.println(ERROR + "File cannot delete: " + file.getAbsolutePath());
				}
			}
		}
	}
}
