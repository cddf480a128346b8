/*
 * Collects the files of a picture and of its modified versions as delete candidates in a static
 * list. It then writes them as semicolon-separated lines to a session file, and appends each
 * original's length and md5 to the pictures-deleted file. The candidate list and the set of
 * modified keys are static, so they are shared by all instances and grow until cleared. Lookups
 * read 'temp-files-delete.txt' through the access layer to see whether a modified version was
 * marked or which originals were removed. $deleteAllTempFiles removes every listed 'orig' and
 * 'other' file below a base path, then the list itself.
 */
package pm.other.inout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.other.modify.PM_PictureModified;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.server.access.PM_Access;
import pm.server.access.PM_AccessLocal;
import pm.utilities.PM_Interface;
import pm.utilities.PM_SessionZip;

/**
 * Collects the files of a picture that have to be deleted (see 'deleteCandidates')
 * and keeps track of them in 'temp-files-delete.txt', so that already removed
 * files can be checked and all listed files can be deleted later.
 */
public class PM_TempFilesDelete implements PM_Interface {
 
	private static final String TAG =  PM_TempFilesDelete.class.getSimpleName();
	/**
	 * Relative path: it is passed as is to PM_Access for reading and is resolved against a
	 * caller-given base for deletion.
	 */
	private final Path relPathTempFile = Paths.get("pm_metadaten_root","temp-files-delete.txt");
	//
	private final String ORIG = "orig";  
	private final String MODIFIED = "modified";
	private final String OTHER = "other";	
	/**
	 * Shared across instances; it keeps growing until clearDeleteCandidates is called, so call
	 * that between batches to avoid writing entries twice.
	 */
	private static final List<DeleteCandidate> deleteCandidates = new ArrayList<>();
	/**
	 * Keys are "path;modNumber", e.g. "a/x.jpg;2". clearDeleteCandidates leaves this set
	 * untouched, so marks survive a batch.
	 */
	private static final Set<String> modifiedDeleted = new HashSet<>();

	
	/**
	 * Queues the modified versions first, then the original (index 0), the reduced picture and the
	 * thumbnail. The modified-text file is queued only when the modify number is 0 or more.
	 * Nothing reaches disk until writeDeleteCandidatesToTemp runs.
	 */
	public void addAllToTemp(PM_Picture picture) throws Exception {
		// append picture files to delete				
		for (PM_PictureModified pm : PM_AccessLocal.getInstance().getPictureModifiedList(picture)) addModifiedToTemp(pm);
		Path relPathOrig = picture.getRelPathOrig(0);
		String length = picture.meta.getLg();
		String md5 = picture.meta.getMd5();
		addPathOrig(relPathOrig,length,md5);
		//
		addPathOther(picture.getRelPathReduced(0));
		addPathOther(picture.getRelPathThumb());
		// This path is absolute; when deleting, Path.resolve with an absolute argument returns it
		// unchanged, so the base path is ignored for it.
		if (picture.meta.getModifyNumber() >= 0) addPathOther(picture.getAbsPathModifiedTXT());
	}
	
	/**
	 * Adds one 'modified' entry for the original path plus mod number, and three 'other' entries.
	 * It also marks the key in memory, so isModifiedDeleted sees it before anything is written.
	 */
	public void addModifiedToTemp(PM_PictureModified pm) throws Exception {
		addModNumber(pm.getRelPathOrig(), String.valueOf(pm.getModNumber()));
		addPathOther(pm.getRelPathPicture());
		addPathOther(pm.getRelPathThumbnail());
		addPathOther(pm.getRelPathReduced());		
	}

	/**
	 * The in-memory check compares the path's string form. The file check compares the second
	 * field as a Path and requires a 'modified' line with the same mod number.
	 */
	public boolean isModifiedDeleted(Path path, String modNumber) throws Exception {
		// check the in-memory set first, then the temp file
		if (modifiedDeleted.contains(getModifiedDeletedValue(path.toString(), modNumber))) return true;

		// An unreadable or missing temp file means nothing has been recorded there.
		if (!PM_Access.getInstance().canReadFile(relPathTempFile)) return false;
		List<String> lines = FileUtils.readLines(PM_Access.getInstance().readFile(relPathTempFile,null));
		for (String line : lines) {
			if (isDeleted(line,path,modNumber)) return true;			
		}
		return false;
	}
	
	/**
	 * Each entry is {length, md5} taken from an 'orig' line. Arrays use identity equality, so
	 * repeated lines give separate set entries.
	 */
	public Set<String[]> getAllOrigTempDeletedFiles() throws Exception {
		Set<String[]> result = new HashSet<>();
		
		if (!PM_Access.getInstance().canReadFile(relPathTempFile)) return result;
		List<String> lines = FileUtils.readLines(PM_Access.getInstance().readFile(relPathTempFile,null));
		for (String line : lines) {			
			if (!line.startsWith("orig;")) continue;
			String[] split = line.split(";");					
			String length = split[2];
			String md5 = split[3];
			result.add(new String[] {length,md5});
		}
		return result;
	}
	
	/**
	 * Write the collected DeleteCandidates to disk
	 */
	public void writeDeleteCandidatesToTemp() {
		// add new candicates to temp file
		List<String> lines = new ArrayList<>();
		// The padding fields keep every line at 4 or more fields after split. "other;p; ; ; ;"
		// splits into 5 parts, since " " is not an empty trailing string, so the split.length<4
		// guards accept it.
		for (DeleteCandidate c : deleteCandidates) {
			String type = c.getType();
			String relPath = c.getRelPath();
			if (c.getType().equals(OTHER)) lines.add(type+";"+relPath+"; ; ; ;");
			else if (c.getType().equals(ORIG)) lines.add(type+";"+relPath+";"+c.getLength()+";"+c.getMD5()+"; ; ;");
			else if (c.getType().equals(MODIFIED)) lines.add(type+";"+relPath+";"+c.getModNumer()+"; ; ;");
			else PM_Log.inst().prog(TAG, "#appendCandidatesToTempFile unknown type = "+type);
		}
		// Failures are only logged; the candidates stay in the list either way.
		try {
			Path relPathTempDeleteCandidates = PM_SessionZip.getRelPathTempDeleteCandidates();
			PM_Access.getInstance().appendLinesToFile(lines, relPathTempDeleteCandidates);
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#writeDeleteCandidatesToTemp " +e.getMessage(),null);
		}		
	}
	
	/**
	 * Only 'orig' candidates contribute, each as "length;md5".
	 */
	public void addDeleteCandidatesToPicturesDeleted() {
		// add orig files to the pictures-deleted file
		List<String> lines = new ArrayList<>();
		for (DeleteCandidate c : deleteCandidates) {
			if (c.getType().equals(ORIG)) lines.add(c.getLength()+";"+c.getMD5());
		}
		try {
			Path path = PM_MetadataRootRuntime.getPictureDeleted(PM_MetadataRootRuntime.getInstance().getRuntimeDir()).toPath();
			PM_Access.getInstance().appendLinesToFile(lines, path);
		} catch (Exception e) {			
			PM_Log.inst().error(TAG, "#addDeleteCandidatesToPicturesDeleted "+e.getMessage(),null);
		}
	}
	
	/**
	 * Logs the count only when at least one file was removed.
	 */
	public void deleteAllTempFiles(Path basePathFromFile) throws Exception {
		int delete = $deleteAllTempFiles(basePathFromFile);
		if (delete>0) PM_Log.inst().info("'temp-files-delete.txt': " + delete + " files deleted");
	}
	
	public void clearDeleteCandidates() {
		deleteCandidates.clear();
	}
	
	public boolean hasTempFile(Path basePath) {
		Path pathTempFile = basePath.resolve(relPathTempFile);
		return Files.isReadable(pathTempFile);
	}
	
	// #############################################################	
	// private methods
	// #############################################################	
	
	private String getModifiedDeletedValue(String path, String modNumber) {
		return path+";"+modNumber;
	}

	private void addPathOrig(Path relPath, String length, String md5) {
		DeleteCandidate dc = new DeleteCandidate(ORIG,relPath,length,md5);
		deleteCandidates.add(dc);
	}

	private void addPathOther(Path relPath) {
		DeleteCandidate dc = new DeleteCandidate(OTHER,relPath);
		deleteCandidates.add(dc);
	}

	private void addModNumber(Path relPath, String modNumer) {
		DeleteCandidate dc = new DeleteCandidate(MODIFIED,relPath,modNumer);
		deleteCandidates.add(dc);
		addToModifiedDeleted(relPath.toString(), modNumer);
	}

	private void addToModifiedDeleted(String path, String modNumber) {
		String value = getModifiedDeletedValue(path, modNumber);
		modifiedDeleted.add(value);		
	}
	 		
	/**
	 * Returns the number of files actually deleted.
	 */
	private int $deleteAllTempFiles(Path basePathFromFile) throws Exception {
		int delete = 0;
		Path pathTempFile = basePathFromFile.resolve(relPathTempFile);
		// An unreadable temp file is logged and left in place, and 0 is returned.
		if (!Files.isReadable(pathTempFile)) {
			String errorMessage = TAG+"#$deleteAllTempFiles. cannot read tempfile: " + pathTempFile.toString();
			PM_Log.inst().error(TAG, errorMessage,null);
			return delete;
		}
		
		// one line may be: orig;<relPath>;<length>;<md5>; ; ;
		List<String> lines = Files.readAllLines(pathTempFile);
		for (String line : lines) {			
			if (line.trim().isEmpty()) continue;
			String[] split = line.split(";");
			// Blank lines and lines with fewer than 4 fields are skipped.
			if (split.length<4) {
				PM_Log.inst().prog(TAG,"#$deleteAllTempFiles length = " + split.length+",line = " + line + ", file = " + pathTempFile);
				continue;
			}
			Path pathToDelete = Paths.get(split[1]);
			// only 'orig' and 'other' entries are files to delete
			if (!line.startsWith("orig;") && !line.startsWith("other;")) continue;
			Path path = basePathFromFile.resolve(pathToDelete);
			// A listed file that is already gone is logged and skipped, so a rerun after partial
			// deletion still proceeds.
			if (!Files.isReadable(path)) {
				String skipMessage = "#$deleteAllTempFiles. cannot read file to delete: "+path.toString();
				PM_Log.inst().error(TAG,skipMessage,null);
			} else {
				// Files.delete throws on failure, which ends the loop and leaves the temp file for
				// a later run.
				Files.delete(path);
				delete++;
			}
		}
		// delete temp-file
		Files.delete(pathTempFile);
		return delete;
	}

	/**
	 * Example: line "modified;a/x.jpg;2; ; ;" with path a/x.jpg and modNumber "2" gives true;
	 * 'orig' and 'other' lines always give false.
	 */
	private boolean isDeleted(String line, Path path, String modNumber) {
		String[] split = line.split(";");
		if (split.length<4) {
			PM_Log.inst().prog(TAG,"#addLine length = " + split.length+",line = " + line);
			return false;
		}
		if (!Paths.get(split[1]).equals(path)) return false;
		if (split[0].equals(MODIFIED) && split[2].equals(modNumber)) return true;
		return false;
	}
	
	/**
	 * A file to be deleted: its type, relative path and the type-specific data
	 * (length and md5 for 'orig', mod number for 'modified').
	 */
	class DeleteCandidate {
		private String type, relPath;
		/**
		 * Fields not set by the chosen constructor stay "", so the written line still has its
		 * field count.
		 */
		private String length = "", md5= "", modNumber= "";
		public DeleteCandidate(String type, Path relPath, String length, String md5) {
			super();
			this.type = type;
			this.relPath = relPath.toString();
			this.length = length;
			this.md5 = md5;
		}
		public DeleteCandidate(String type, Path relPath) {
			super();
			this.type = type;
			this.relPath = relPath.toString();
		}
		public DeleteCandidate(String type, Path relPath, String modNumber) {
			super();
			this.type = type;
			this.relPath = relPath.toString();
			this.modNumber = modNumber;
		}
		public String getType() {
			return type;
		}
		public String getRelPath() {
			return relPath;
		}
		public String getMD5() {
			return md5;
		}
		public String getLength() {
			return length;
		}
		public String getModNumer() {
			return modNumber;
		}
		@Override
		public String toString() {
			if (type.equals(OTHER)) {
			return type+": "+relPath;
			} else if (type.equals(ORIG)) {
			return type+": "+relPath+", length = " +length+",md5 = " +md5;	}
			else if (type.equals(MODIFIED)) {
			return type+": "+relPath+",modNmber =  " +modNumber;				} 
			else {
			return "ERROR: (" + PM_TempFilesDelete.class.getSimpleName()+"#toString(): type unknown)";
			}
		}
	}
}
