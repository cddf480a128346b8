package pm.other.picture;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.apache.commons.io.FilenameUtils;

import pm.other.index.PM_Index;
import pm.other.logging.PM_Log;
import pm.server.access.PM_Access;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowStatusPanel;

/**
 * Kopiere ein Bild.
 */
public class PM_CopyPicture implements PM_Interface {

	/**
	 * Used as the log tag, so messages name this class.
	 */
	private static final String TAG = PM_CopyPicture.class.getSimpleName();
	

	protected PM_Picture picture;
	protected String fileName;
	protected String extension;
	protected String baseName;

	
	
	/**
	 * Name parts come from the picture at construction. Example: "img_0$$copy$$.jpg" gives
	 * baseName "img_0$$copy$$" and extension "jpg".
	 */
	public PM_CopyPicture(PM_Picture picture) {
		this.picture = picture;
		this.fileName = picture.getName();
		this.extension = FilenameUtils.getExtension(picture.getName());
		this.baseName = FilenameUtils.getBaseName(picture.getName());
	}
	
	
	/**
	 * Copies original and thumbnail, creates the reduced files and inserts
	 * the new picture into PM_Pictures and the index of the source picture.
	 * 
	 * @param picture the picture to copy
	 */
	public void copy (PM_Picture picture) throws Exception {
		
		// Quelldateien (original - / thumbnail)
		final Path origFrom = getOrigFrom();
		
		// Bestimme den neuen (copy) Namen der Datei
		final String newFileName = getNewFileName (picture.getRelPathOrig (0));
		
		// File Verzeichnis
		final Path path = PM_Utils.changeFileName (picture.getRelPathOrig (0), newFileName);
		
		// Test: in PM_Pictures darf der Index nicht vorhanden sein, in PM_Index schon
		PM_Picture    picTmp             = PM_Pictures.getPicture (picture.getIndexKey(), newFileName);
		// Checked before any file is copied, so a name clash leaves the disk unchanged.
		if (picTmp != null) {
			String msg = 
					"ERROR: new name already in PM_IndexFile: " + newFileName;

			PM_Log.inst().prog (TAG, "#getNewFileName. " + msg);
			throw new Exception (msg);
		}
		
			
		
		
		// (1) Orig
		PM_Access.getInstance().copyFile (origFrom, path);
		
		
		// (2) Thumb
		final Path thumbFrom = getThumbFrom();
		// The thumbnail takes the new name plus "_th".
		final Path thumbPath  = PM_Utils.changeFileName (picture.getRelPathThumb (0), newFileName + "_th");
		
		PM_Access.getInstance().copyFile (thumbFrom, thumbPath);
		
		
		// Make reduced Files from orig
		final String mimeType = picture.meta.getMimeType();

		// Reduced files are built from the copied original, not from the source, in its format.
		PM_Access.getInstance().makeAllReducedFiles (path, mimeType);
		
		
		
		// --------------------------------
		//   neues Bild erzeugen
		// --------------------------------

		final PM_Picture newPicture = new PM_Picture (picture.getIndexKey(), newFileName);
		
		newPicture.meta.setInit (false);
		
		// merge Metadaten and tags
		picture.meta.copyPicture (newPicture);
		
		
		// neuen Eintrag in die interne Struktur
		PM_Pictures.addNewPictureForCopy (newPicture);
		
		
		// neuen Eintrag in in die IndexDatei der originalen Datei, danach ist Index + Pictures synchron
		PM_Index idx;
		
		// Only the first index holding the source picture gets the copy, inserted relative to the
		// source. This keeps the index and PM_Pictures in step.
		for (Iterator <PM_Index>  hsi = PM_Index.getAllIndex().iterator(); hsi.hasNext(); ) { 
			   
			idx = hsi.next(); 
 
			if (idx.getIndexData().hasPicture (picture) == true) {
				idx.getIndexData().insertPicture (newPicture, picture);	
				break;
			}
		}
		
		
		
		// Anzeige aktualisieren
		PM_WindowStatusPanel.getInstance().update();

		
		
	}
	
	
	/**
	 * bestimme den Namen der neuen Datei
	 * name_n$$copy$$.ext mit n = 0, 1, 2, ... (erster nicht lesbarer Name)
	 * 
	 * @param path path of the original, its directory (the copy's) is used for the existence test
	 * @return the new file name
	 */
	private String getNewFileName (Path path) throws Exception {
		
		String baseNameTmp = baseName;
		
		boolean existFile      = true;
		
		int     cnt            = 0;
		
		// Position of the last '_'. It is used only when the name already carries the copy suffix.
		int pos = baseNameTmp.lastIndexOf ('_');

		
		// Copying a copy reuses the root name instead of stacking suffixes. "img_0$$copy$$"
		// becomes "img", and "img" then becomes "img_0$$copy$$".
		if (baseNameTmp.endsWith ("$$copy$$") == true) {

			// Suffix abschneiden
			if (pos >= 0)
				baseNameTmp = baseNameTmp.substring (0, pos);
		}

		String fileName = null;
		
		// The loop has no upper bound and stops at the first name that cannot be read.
		while (existFile) {
			
			fileName = baseNameTmp + "_" + String.valueOf (cnt) + "$$copy$$" + "." + extension;
			
			Path checkPath;
			// With no source path, names are checked relative to the working directory.
			if (path == null) 
				checkPath = Paths.get (fileName);
			else
				checkPath = PM_Utils.changeFileName (path, fileName);
			
			if (PM_Access.getInstance().canReadFile (checkPath) == false) 
				existFile = false;
			else
				cnt++;
		}
		
		return fileName;
	}

	
	/**
	 * The base class has no source; subclasses choose which version is copied.
	 */
	protected Path getOrigFrom () throws Exception {
		return null;
	}
	
	
	protected Path getThumbFrom () throws Exception {
		return null;
	}
	
	
};  // eof PM_CopyPicture
