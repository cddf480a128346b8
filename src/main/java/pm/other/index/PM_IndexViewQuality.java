/*
 * Filters the index's displayed pictures by a quality bitmask, and keeps the full list in a static
 * snapshot so the filter can be widened or lifted. When metadata is ready, a change listener on
 * the index data matches each edit action by substring of its string. It routes the action to a
 * handler that repeats the same edit on the snapshot, so the snapshot stays in step with edits
 * made while filtered. qualityChanged takes the snapshot on the first nonzero quality and shows
 * the subset; at quality zero it restores the snapshot. Clearing the index empties the snapshot
 * and deselects every quality choice.
 */
package pm.other.index;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Action;
import pm.utilities.PM_Listener;

public class PM_IndexViewQuality {
	private final static String TAG = PM_IndexViewQuality.class.getSimpleName();
	private PM_IndexView indexView;
	private PM_IndexData indexData;
	/**
	 * Static, so this snapshot and the subset below are shared by every instance; an empty
	 * snapshot means no filter is active.
	 */
	private  static	final List<PM_Picture> listOrig = new ArrayList<PM_Picture>();
	private  static	final List<PM_Picture> listReduced = new ArrayList<PM_Picture>();
	/**
	 * Appended to this class's own clearAndAdd calls so the listener can recognize them and not
	 * treat them as an outside reset.
	 */
	public static final String HANDLE_QS_GUI = "handleQsGui";

	
	public PM_IndexViewQuality(PM_IndexView indexView) {
		this.indexView = indexView;
		
		// indexData is assigned only when this fires, so qualityChanged and the handlers need the
		// metadata to be ready first.
		PM_MetadataRootRuntime.addReadyForUseListener(new PM_Listener() {
			@Override
			public boolean actionPerformed(PM_Action action) {
				indexData = indexView.index.indexData;
				indexData.addChangeListener(new PM_Listener() {
					@Override
					public boolean actionPerformed(PM_Action action) {
						action.getType();
						String s = action.getString();
						// Matching is by substring, so "insertPictureList" also contains
						// "insertPicture" and "removePictureList" contains "movePictureList"; those
						// handlers exclude them.
						if (s.contains("cleadAndAdd")) clearAndAdd(action);
						if (s.contains("appendPictureList")) appendPictureList(action);
						if (s.contains("movePictureList") && !s.contains("removePictureList")) movePictureList(action);
						if (s.contains("insertPictureList")) insertPictureList(action);
						if (s.contains("removeAll")) removeAllPictures(action);
						if (s.contains("removePictureList")) removePictureList(action);
						if (s.contains("addImport")) addImport(action);
						if (s.contains("sort")) sortAllPictures(action);
						if (s.contains("addPicture")) addPicture(action);
						if (s.contains("insertPicture") && !s.contains("insertPictureList")) insertPicture(action);
						return true;
					}
				});
				return true;
			}
		});
	}
	
	// the criteria has changed, need change the list displayed
	public void qualityChanged(int quality) {
		// With an empty snapshot, quality zero does nothing. A nonzero quality captures the
		// current full list before filtering, so the snapshot is taken only once per filtering
		// session.
		if(listOrig.isEmpty()) {
			if(quality>0) {
				listOrig.addAll(indexData.getOrigPictureList())	;
				setReducedPictureList(quality);
				indexData.clearAndAdd(listReduced, true, HANDLE_QS_GUI);	
			}
		}
		else {
			if(quality>0) {
				setReducedPictureList(quality);
				indexData.clearAndAdd(listReduced, true, HANDLE_QS_GUI);	
			}
			else {
				// Quality zero with a snapshot puts the full list back on display; the snapshot
				// itself is kept.
				indexData.clearAndAdd(listOrig);
			}
		}
	}

	private void setReducedPictureList(int quality) {
		listReduced.clear();
		for(PM_Picture p : listOrig) {
			int cat = p.meta.getCategoryInt();
			// Bit cat-1 selects category cat; for quality 5 (binary 101), categories 1 and 3 pass
			// and category 2 is dropped.
			if((quality & (1 << (cat-1))) != 0) {
				listReduced.add(p);
			}
		}
	}

	
	public void clearAndAdd(PM_Action action) {
		// Skips resets caused by qualityChanged itself; any other replacement of the list discards
		// the snapshot.
		if(action.getString().contains(HANDLE_QS_GUI)) 
			return;
		this.removeAllPictures(action);
	}
	@SuppressWarnings("unchecked")
	public void insertPictureList(PM_Action action) {
		Object o = action.getObject();
		if (!(o instanceof List<?>)) {
			PM_Log.inst().error(TAG, "#movePictureList. Object not List: " + o.toString(), null);
			return;
		}
		List<PM_Picture> l = (List<PM_Picture>) o;
		// Without a snapshot (no filter) there is nothing to mirror; insert and add below likewise.
		if(listOrig.isEmpty()) return;
		// Passing listOrig as the target repeats the insert on the snapshot rather than on the
		// displayed list.
		indexData.insertPictureList(l, action.getType(), false, "", listOrig);
	}

	public void insertPicture(PM_Action action) {
		Object o = action.getObject();
		if (!(o instanceof List<?>)) {
			PM_Log.inst().error(TAG, "#movePictureList. Object not List: " + o.toString(), null);
			return;
		}
		@SuppressWarnings("unchecked")
		List<PM_Picture> l = (List<PM_Picture>) o;
		if(listOrig.isEmpty()) return;
		// The action's list carries the picture to insert first and the picture it goes before
		// second.
		PM_Picture pInsert = l.get(0);
		PM_Picture pBefore = l.get(1);
		indexData.insertPicture(pInsert,pBefore, false, "",listOrig);
	}
	public void addPicture(PM_Action action) {
		Object o = action.getObject();
		if (!(o instanceof List<?>)) {
			PM_Log.inst().error(TAG, "#movePictureList. Object not List: " + o.toString(), null);
			return;
		}
		@SuppressWarnings("unchecked")
		List<PM_Picture> l = (List<PM_Picture>) o;
		if(listOrig.isEmpty()) return;
		PM_Picture p = l.get(0);
		indexData.addPicture(p, false, "",listOrig);
	}
	@SuppressWarnings("unchecked")
	public void sortAllPictures(PM_Action action) {
		Object o = action.getObject();
		if (!(o instanceof Comparator<?>)) {
			PM_Log.inst().error(TAG, "#movePictureList. Object not List: " + o.toString(), null);
			return;
		}
		Comparator<PM_Picture> comparator = (Comparator<PM_Picture>)o;
		indexData.sortAllPictures(comparator, false , "", listOrig);
	}

	
	public void addImport(PM_Action action) {
		
	}

	/**
	 * Besides dropping the snapshot, deselects every quality choice in the view so the selector no
	 * longer shows a filter.
	 */
	public void removeAllPictures(PM_Action action) {
		listOrig.clear();
		indexView.quality.setSelectedAll(false);
	}

	@SuppressWarnings("unchecked")
	public void removePictureList(PM_Action action) {
		Object o = action.getObject();
		if (!(o instanceof List<?>)) {
			PM_Log.inst().error(TAG, "#movePictureList. Object not List: " + o.toString(), null);
			return;
		}
		List<PM_Picture> l = (List<PM_Picture>) o;
		// The index has already lost them; the snapshot loses them too.
		listOrig.removeAll(l);
	}

	private void movePictureList(PM_Action action) {
		Object o = action.getObject();
		if (!(o instanceof List<?>)) {
			PM_Log.inst().error(TAG, "#movePictureList. Object not List: " + o.toString(), null);
			return; 
		}
		@SuppressWarnings("unchecked")
		List<PM_Picture> l = (List<PM_Picture>) o;
		if(listOrig.isEmpty()) return;
		// The list arrives as [before, moved..., after] and is shortened in place; for [A, X, Y,
		// B], X and Y are moved between A and B.
		PM_Picture pBefore = l.remove(0);
		PM_Picture pAfter  = l.remove(l.size()-1);
		indexData.movePictureList(pBefore, l, pAfter, false, "", listOrig);
	}
	
	private void appendPictureList(PM_Action action) {
		Object o = action.getObject();
		if (!(o instanceof List<?>)) {
			PM_Log.inst().error(TAG, "#movePictureList. Object not List: " + o.toString(), null);
			return;
		}
	}
}
