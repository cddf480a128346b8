package pm.other.modify;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pm.other.inout.PM_TempFilesDelete;
import pm.other.picture.PM_Picture;
import pm.server.access.PM_Access;
import pm.server.access.PM_AccessLocal;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

/**
 * Klasse speichert die Pfade und Daten einer Version (Basis oder Modifikation) eines Bildes.
 */
public class PM_PictureModified implements PM_Interface {
	
	private static final String TAG = PM_PictureModified.class.getSimpleName();
	
	private Path relPathOrig;
	private Path relPathPicture;
	private Path relPathThumbnail;
	private Path relPathReduced;
	private Path absPathModifiedTXT;

	/**
	 * Picturefile in diesem Speicherverzeichnis
	 */
	private File specialFile= null;

	private boolean loaded = false;
	private long time= 0;
	private String ext = "";
	private PM_Picture picture;
	private int modNumber;
	private static int maxModNumber = 0;
	public static void setMaxModNumber(int maxModNumber) {
		PM_PictureModified.maxModNumber = maxModNumber;
	}
	public static int getMaxModNumber() {
		return maxModNumber;
	}

	/**
	 * Comparator um die Basisversion in der PictureListModified nach oben zu stellen.
	 */
	public final static Comparator<PM_PictureModified> EXT_ORDER = new  Comparator<PM_PictureModified>(){
					// Ascending by modNumber, so the base (0) comes first. Equal numbers compare
					// as 1, never 0.
					public int compare(PM_PictureModified pm1, PM_PictureModified pm2) {
						if(pm1.getModNumber() < pm2.getModNumber()) {
							return -1;
						}
			return 1;
		}
	};
	/**
	 * The base takes its time from the metadata date. A modification takes it from its thumbnail
	 * file date.
	 */
	public PM_PictureModified(PM_Picture picture, int modNumber) throws Exception {
		this.picture = picture;
		this.modNumber = modNumber;
		relPathOrig = picture.getRelPathOrig(0);
		relPathPicture = picture.getRelPathOrig(modNumber);
		relPathThumbnail = picture.getRelPathThumb(modNumber);
		relPathReduced = picture.getRelPathReduced(modNumber);
		absPathModifiedTXT = picture.getAbsPathModifiedTXT();
		
		if (modNumber == 0) {
			time = picture.meta.getDateCurrent_deprecated().getTime();
		} else {
			PM_Access access = PM_Access.getInstance();
			time = access.getFileDate(relPathThumbnail); 
		}
	}

	
	/**
	 * @return the ext
	 */
	public String getStringExt() {
		return ext;
	}
	/**
	 * Picturfile in diesem Speicherverzeichnis
	 * @return the specialFile
	 */
	public File getSpecialFile() {
		return specialFile;
	}
	/**
	 * @return the picture
	 */
	public PM_Picture getPicture() {
		return picture;
	}
	/**
	 * Picturfile in diesem Speicherverzeichnis
	 * @return boolean
	 */
	public boolean hasSpecialFile() {
		if(specialFile == null) return false;
		return true;
	}
	/**
	 * Picturfile in diesem Speicherverzeichnis
	 * @param specialFile the specialFile to set
	 */
	public void setSpecialFile(File specialFile) {
		this.specialFile = specialFile;
	}
	
	/**
	 * @return the datum als String
	 */
	public String getDatumString() {
		// Example output: "05.03.2021   14:07:09".
		Date date = new Date(time);
	return PM_Utils.getDateString(date, "dd.MM.yyyy   HH:mm:ss");
	}
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	/**
	 * @return boolean
	 */
	public boolean loaded () {
		return loaded;
	}
	/**
	 * Wenn true, dann Basis == Orginal == modNUmber = 0
	 * @return boolean
	 */
	public boolean isOriginal () {
		return modNumber == 0;
	}

	public Path getRelPathPicture() {
		return relPathPicture;
	}
	public Path getRelPathThumbnail() {
		return relPathThumbnail;
	}
	public Path getRelPathReduced() {
		return relPathReduced;
	}
	public Path getRelPathOrig() {
		return relPathOrig;
	}
	/**
	 * Returns the absolute path of the txt file.
	 */
	public Path getAbsPathModifiedTXT() {
		return absPathModifiedTXT;
	}
	public int getModNumber() {
		return modNumber;
	}
	
	/**
	 * Liefert die Basis und alle nicht gelöschten Modifikationen des Bildes, nach modNumber sortiert.<br>
	 * Außerdem wird maxModNumber gesetzt.
	 * 
	 * @param picture
	 * @return List<PM_PictureModified>
	 * @throws Exception
	 */
	public static List<PM_PictureModified> getPictureListModified(PM_Picture picture) throws Exception {
		// maxModNumber is static and is reset on every call, so it reflects only the last picture
		// listed.
		List<PM_PictureModified> resultList = new ArrayList<>();
		maxModNumber = 0;
		PM_PictureModified pictureModified = new PM_PictureModified(picture, 0); //Basis
		resultList.add(pictureModified);
		
		int modifyNumber = picture.meta.getModifyNumber();
		// No modifications: only the base, marked as loaded.
		if(modifyNumber < 0) {
			pictureModified.setLoaded(true);
			return resultList;
		}
		if(modifyNumber == 0) {
			pictureModified.setLoaded(true);
		}
		List<PM_PictureModified> pmlist = PM_AccessLocal.getInstance().getPictureModifiedList(picture);
		
		PM_TempFilesDelete delete = new PM_TempFilesDelete();
		for (PM_PictureModified pm : pmlist) {
			int number = pm.getModNumber();
			// The version matching the active modify number is marked as loaded.
			if( number == picture.meta.getModifyNumber()) pm.setLoaded(true);
			
			// Taken before the deletion check, so deleted versions still count toward
			// maxModNumber.
			maxModNumber = Math.max(maxModNumber, number); //hole maxModNumber
			String modSt = String.valueOf(number);
			if ( delete.isModifiedDeleted( pm.getRelPathOrig(), modSt ) ) {
				continue;
			}
			resultList.add(pm);
		}
		Collections.sort(resultList, EXT_ORDER);
		return resultList;
	}
	
}
