/*
 * Records the relative paths of newly created files, one per line, in 'temp-files-new.txt' through
 * the access layer. Later it deletes each listed file under a base directory and then the list
 * itself.
 */
package pm.other.inout;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.server.access.PM_Access;
import pm.utilities.PM_Interface;

public class PM_TempFilesNew implements PM_Interface {

	private static final String TAG =  PM_TempFilesNew.class.getSimpleName();
	//
	private final Path relPathTempFile = Paths.get("pm_metadaten_root","temp-files-new.txt");

	public void addPath(Path relPath) throws Exception {
			String addPathToFileNew = relPath.toString(); 
			// Each call appends a single line, so repeated paths appear repeatedly; deleting them
			// twice is harmless.
			PM_Access.getInstance().appendLinesToFile(Arrays.asList(addPathToFileNew),relPathTempFile);	
	}

	/**
	 * Deletes all files listed in 'temp-files-new.txt' and then the temp file itself.
	 */
	public void deleteAllFiles(File baseRoot) throws Exception {
		File tempFile = FileUtils.getFile(baseRoot,"pm_metadaten_root","temp-files-new.txt");
		// No list file means nothing was recorded, so there is nothing to do.
		if (!tempFile.exists()) return;
		List<String> lines = FileUtils.readLines(tempFile);
		for (String line : lines) {
			// Each line is taken as a path relative to baseRoot. The delete result is ignored, so
			// missing or undeletable files are passed over.
			File file = FileUtils.getFile(baseRoot,line);
			file.delete();
		}
		deleteTempFile(baseRoot);
	}

	/**
	 * Does nothing if the file is absent; a failed delete is logged, not thrown.
	 */
	public void deleteTempFile(File baseRoot) {
		File tempFile = FileUtils.getFile(baseRoot,"pm_metadaten_root","temp-files-new.txt");
		if (!tempFile.exists()) return;
		boolean delete = tempFile.delete();
		if (delete) return;
		PM_Log.inst().error(TAG, "#deleteTempFileNew. " + "cannot delete 'temp-files-new.txt'",null);
	}
	
}
