/*
 * Deprecated client-side helpers for a TLPD. clearTLPD deletes every pm_index.xml below a
 * directory. migratePicturesDeleteFiles reduces matching lines of a semicolon-separated file to
 * two fields. repairUniqueFileName renames pictures stored with a _0jpg or _0JPG suffix. The
 * static newLucene flag is shared across calls and limits the Lucene reminder dialog to one
 * showing per process.
 */
package pm.start;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.function.Consumer;
import java.util.stream.Stream;

import pm.other.logging.PM_Log;
import pm.server.access.PM_Access;
import pm.utilities.PM_Interface;
import pm.utilities.PM_MediaMimeTypes;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;

/**
 * Prüft Datenstruktur der TLPD und repariert sie ggf: Client Version
 */

@Deprecated
public class PM_CheckAndRepairClient implements PM_Interface {
	private static final String TAG = PM_CheckAndRepairClient.class.getSimpleName();
	private static boolean newLucene = false;

	@Deprecated
	public void clearTLPD(Path tlpd) throws Exception {

		Paths.get(tlpd.toString(), "pm_metadaten_root");

		// alle pm_index.xml Dateien unterhalb der TLPD löschen
		java.nio.file.FileVisitor<? super Path> fileVisitor = new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) {
				// Files named pm_index.xml are deleted at any depth. A failed delete is logged,
				// and the walk continues.
				if (path.getFileName().toString().equals("pm_index.xml")) {
					try {
						Files.delete(path);
					} catch (IOException e) {
						PM_Log.inst().error(TAG, "#clea\u0155TLPD. " + e.getMessage(), null);
					}
				}
				return FileVisitResult.CONTINUE;
			};
		};
		Files.walkFileTree(tlpd, fileVisitor);
	}

	public void migratePicturesDeleteFiles(Path from, Path to) throws Exception {
		// The target is recreated empty, so a new run never appends to old output.
		java.nio.file.Files.deleteIfExists(to);
		java.nio.file.Files.createFile(to);
		java.util.function.Consumer<String> consumer = (String line) -> {
			if (!line.contains(";p;d;")) {
				return;
			}
			String newLine = null;
			String[] entries = line.split(";");
			// Only lines containing ;p;d; with at least eight fields are used, keeping fields 4
			// and 5, so x;p;d;y;A;B;c;e becomes A;B. String.split drops trailing empty fields, so
			// such a line can fall under eight.
			if (entries.length < 8) {
				PM_Log.inst().error(TAG, "#migratePicturesDeleteFiles. line invalid: " + line, null);
				return;
			} else {
				newLine = entries[4] + ";" + entries[5];
			}
			try {
				PM_Utils.appendToFile(newLine, to);
			} catch (Exception e) {
				PM_Log.inst().error(TAG, "#migratePicturesDeleteFiles. newLine:  " + newLine + ". " + e.getMessage(),
						null);
			}
		};
		try (Stream<String> lines = java.nio.file.Files.lines(from)) {
			lines.forEach(consumer);
		}
	}

	/**
	 * Benennt Dateien mit Endung _0jpg bzw. _0JPG (und ihr Thumbnail) in .jpg bzw.
	 * .JPG um, wenn sie nicht als Bilddatei erkannt werden.
	 * 
	 * @result uniqueFileName
	 */
	public String repairUniqueFileName(String uniqueFileName, Path relPathDir) {
		if (PM_Utils.isClientRemote() || PM_Utils.isReadOnly()) {
			return uniqueFileName;
		}
		File tlpd = PM_Access.getInstance().getTLPD().toFile();
		File pictureDir = new File(tlpd, relPathDir.toString());
		File picture = new File(pictureDir, uniqueFileName);
		// Nothing is renamed when the client is remote or read-only, when the file can't be read,
		// or when it is already recognised as a picture.
		if (!picture.canRead() || PM_MediaMimeTypes.getInstance().isPictureFile(picture)) {
			return uniqueFileName;
		} else {
			PM_Log.inst().error(null, "PM_CheckAndRepair#repairUniqueFileName. " + picture.getAbsolutePath(), null);
		}
		String newFileName = "";
		// Prüfe: vorkommen von _0jpg, _0JPG
		if (uniqueFileName.endsWith("_0jpg")) {
			newFileName = uniqueFileName.replace("_0jpg", ".jpg");
		}
		if (uniqueFileName.endsWith("_0JPG")) {
			newFileName = uniqueFileName.replace("_0JPG", ".JPG");
		}
		File thumb = PM_Utils.getFileThumbnail(picture);
		// A rename also needs a readable thumbnail and one of the two suffixes. For example,
		// a_0jpg becomes a.jpg, and its thumbnail is renamed to a.jpg_th.
		if (!thumb.canRead() || newFileName.isEmpty()) {
			// anscheinend kein zu prüfendes original
			return uniqueFileName;
		}
		if (!newLucene) {
			PM_ShowDialog.information(null, "Es wurde Bilder-Namen geändert.\nLucene update nicht vergessen!!!");
		}
		newLucene = true;
		picture.renameTo(new File(picture.getParentFile(), newFileName));
		thumb.renameTo(new File(thumb.getParentFile(), newFileName + "_th"));

		return newFileName;
	}

}
