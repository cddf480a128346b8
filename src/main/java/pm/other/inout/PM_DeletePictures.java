package pm.other.inout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import pm.other.index.PM_Index;
import pm.other.logging.PM_Log;
import pm.other.lucene.PM_DatabaseLucene;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.other.sequence.PM_SequenceTemp;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;

/**
 * Removes pictures from the library: pictures pool and index files, search database (and with
 * it the albums), temporary sequences and thumbnail indexes. The files are queued in
 * PM_TempFilesDelete and deleted with the next session save.
 */
public class PM_DeletePictures implements PM_Interface {

	private static final String TAG = PM_DeletePictures.class.getSimpleName();

	private static Vector<PM_Listener> deleteListener = new Vector<PM_Listener>();

	private final Set<PM_Picture> deleted = new HashSet<PM_Picture>();

	public static void addDeleteListener(PM_Listener listener) {
		if (!deleteListener.contains(listener)) deleteListener.add(listener);
	}

	public void deletePictures(List<PM_Picture> pictures) {
		// a copy: the list given may be the live list of an index
		List<PM_Picture> list = new ArrayList<PM_Picture>(pictures);
		PM_TempFilesDelete tempFiles = new PM_TempFilesDelete();
		for (PM_Picture picture : list) {
			try {
				tempFiles.addAllToTemp(picture);
				PM_Pictures.deletePicture(picture);
				PM_DatabaseLucene.getInstance().deletePicture(picture);
				deleted.add(picture);
			} catch (Exception e) {
				PM_Log.inst().error(TAG, "#deletePictures. " + picture + ": " + e.getMessage(), e);
			}
		}
		PM_DatabaseLucene.getInstance().flush();
		for (int type = 2; type <= 5; type++) {
			PM_SequenceTemp.getInstance().getPictureList(type).removeAll(deleted);
		}
		for (PM_Index index : PM_Index.getAllIndex()) {
			index.indexData.removePictureList(new ArrayList<PM_Picture>(deleted));
		}
		for (int i = 0; i < deleteListener.size(); i++) {
			deleteListener.elementAt(i).actionPerformed(new PM_Action(this));
		}
	}

	public boolean hasPicture(PM_Picture picture) {
		return deleted.contains(picture);
	}
}
