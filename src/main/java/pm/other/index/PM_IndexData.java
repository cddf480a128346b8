package pm.other.index;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import pm.other.import_export.PM_Import;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.utilities.PM_Action;
import pm.utilities.PM_Listener;

/**
 * The pictures of one index. Lists handed in are copied. Every change is told to the change
 * listeners with a string naming it ("cleadAndAdd", "appendPictureList", ...) followed by a tag.
 * The variants with (fire, tag, target) work on the given target list (PM_IndexViewQuality mirrors
 * changes into its snapshot that way).
 */
public class PM_IndexData {
	private static final String TAG = PM_IndexData.class.getSimpleName();

	private final List<PM_Picture> pictureList = new ArrayList<>();
	private final Vector<PM_Listener> changeListener = new Vector<>();

	public void addChangeListener(PM_Listener listener) {
		if (!changeListener.contains(listener))
			changeListener.add(listener);
	}

	public void removeChangeListener(PM_Listener listener) {
		changeListener.remove(listener);
	}

	private void fire(boolean fire, String what, Object object, int type) {
		if (!fire)
			return;
		for (PM_Listener l : new ArrayList<>(changeListener))
			l.actionPerformed(new PM_Action(object, type, what));
	}

	private static List<PM_Picture> copy(List<PM_Picture> list) {
		return new ArrayList<>(new LinkedHashSet<>(list));
	}

	// ------------------------------ changes ------------------------------
	public void clearAndAdd(List<PM_Picture> list) {
		clearAndAdd(list, true, "");
	}

	public void clearAndAdd(List<PM_Picture> list, boolean fire, String tag) {
		List<PM_Picture> l = copy(list);
		pictureList.clear();
		pictureList.addAll(l);
		fire(fire, "cleadAndAdd" + tag, l, 0);
	}

	public boolean appendPictureList(List<PM_Picture> list) {
		List<PM_Picture> added = new ArrayList<>();
		for (PM_Picture p : copy(list)) {
			if (!pictureList.contains(p))
				added.add(p);
		}
		pictureList.addAll(added);
		fire(!added.isEmpty(), "appendPictureList", added, 0);
		return !added.isEmpty();
	}

	public void addPicture(PM_Picture picture) {
		addPicture(picture, true, "", pictureList);
	}

	public void addPicture(PM_Picture picture, boolean fire, String tag, List<PM_Picture> target) {
		if (target.contains(picture))
			return;
		target.add(picture);
		fire(fire, "addPicture" + tag, new ArrayList<>(Arrays.asList(picture)), 0);
	}

	/** inserts pInsert behind pBefore (first when pBefore is null, last when it is not found) */
	public void insertPicture(PM_Picture pInsert, PM_Picture pBefore) {
		insertPicture(pInsert, pBefore, true, "", pictureList);
	}

	public void insertPicture(PM_Picture pInsert, PM_Picture pBefore, boolean fire, String tag, List<PM_Picture> target) {
		if (target.contains(pInsert))
			return;
		int pos = target.indexOf(pBefore) + 1;
		target.add(pBefore != null && pos == 0 ? target.size() : pos, pInsert);
		fire(fire, "insertPicture" + tag, new ArrayList<>(Arrays.asList(pInsert, pBefore)), 0);
	}

	public void insertPictureList(List<PM_Picture> list, int pos) {
		insertPictureList(list, pos, true, "", pictureList);
	}

	public void insertPictureList(List<PM_Picture> list, int pos, boolean fire, String tag, List<PM_Picture> target) {
		List<PM_Picture> l = copy(list);
		l.removeAll(target);
		pos = Math.max(0, Math.min(pos, target.size()));
		target.addAll(pos, l);
		fire(fire && !l.isEmpty(), "insertPictureList" + tag, l, pos);
	}

	public void movePictureList(PM_Picture before, List<PM_Picture> moved, PM_Picture after) {
		movePictureList(before, moved, after, true, "", pictureList);
	}

	/** puts the moved pictures in front of after, else behind before, else at the end */
	public void movePictureList(PM_Picture before, List<PM_Picture> moved, PM_Picture after, boolean fire, String tag,
			List<PM_Picture> target) {
		List<PM_Picture> l = copy(moved);
		l.retainAll(target);
		target.removeAll(l);
		int pos = target.indexOf(after);
		if (pos < 0)
			pos = target.indexOf(before) < 0 ? target.size() : target.indexOf(before) + 1;
		target.addAll(pos, l);
		List<PM_Picture> a = new ArrayList<>();
		a.add(before);
		a.addAll(l);
		a.add(after);
		fire(fire, "movePictureList" + tag, a, 0);
	}

	public void removePicture(PM_Picture picture) {
		removePictureList(new ArrayList<>(Arrays.asList(picture)));
	}

	public void removePictureList(List<PM_Picture> list) {
		List<PM_Picture> l = copy(list);
		l.retainAll(pictureList);
		pictureList.removeAll(l);
		fire(!l.isEmpty(), "removePictureList", l, 0);
	}

	public void removeAllPictures() {
		pictureList.clear();
		fire(true, "removeAll", new ArrayList<PM_Picture>(), 0);
	}

	public void sortAllPictures(Comparator<PM_Picture> comparator) {
		sortAllPictures(comparator, true, "", pictureList);
	}

	public void sortAllPictures(Comparator<PM_Picture> comparator, boolean fire, String tag, List<PM_Picture> target) {
		target.sort(comparator);
		fire(fire, "sort" + tag, comparator, 0);
	}

	/** after a reload: the same pictures taken from the new picture pool */
	public void makeNewPictureList() {
		List<PM_Picture> l = new ArrayList<>();
		for (PM_Picture p : pictureList) {
			PM_Picture n = PM_Pictures.getPicture(p.toString());
			if (n != null)
				l.add(n);
		}
		clearAndAdd(l);
	}

	/**
	 * Imports the pictures into the library (PM_Pictures.addNewPicture) and shows them in this
	 * index. The import listeners get the imported list with type -1 when all are done.
	 */
	public void addImport(PM_Import importer, List<PM_Picture> list) {
		List<PM_Picture> imported = new ArrayList<>();
		for (PM_Picture p : list) {
			try {
				PM_Pictures.addNewPicture(p);
				imported.add(p);
			} catch (Exception e) {
				PM_Log.inst().error(TAG, "#addImport. " + p.getName() + ": " + e.getMessage(), null);
			}
		}
		imported.removeAll(pictureList);
		pictureList.addAll(imported);
		fire(true, "addImport", imported, 0);
		PM_IndexViewImport.fireImportListener(new PM_Action(imported, -1, "import"));
	}

	// ------------------------------ queries ------------------------------
	public List<PM_Picture> getPictureList() {
		return new ArrayList<>(pictureList);
	}

	/** the list without the quality filter (the filter itself lives in PM_IndexViewQuality) */
	public List<PM_Picture> getOrigPictureList() {
		return new ArrayList<>(pictureList);
	}

	public PM_Picture getPicture(int i) {
		return pictureList.get(i);
	}

	public int getPictureSize() {
		return pictureList.size();
	}

	public int indexOf(PM_Picture picture) {
		return pictureList.indexOf(picture);
	}

	public boolean hasPicture(PM_Picture picture) {
		return pictureList.contains(picture);
	}
}
