/*
 * Works out, from the pictures the group index currently displays, the index-1 and index-2 words
 * every picture has, whether any picture has further words, and the category if all pictures share
 * one. The getters reflect the pictures only as of the last setValues call.
 */
package pm.window.windows_main;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import pm.other.index.PM_Index;
import pm.other.picture.PM_Picture;

/**
 * What the pictures of the group index have in common: index-1 and index-2 words and category.
 */
public class PM_WindowGroupData {

	private static final String TAG = PM_WindowGroupData.class.getSimpleName();

	private final PM_Index groupIndex;
	private SortedSet<String> gleicheIndizes1 = new TreeSet<>();
	private SortedSet<String> gleicheIndizes2 = new TreeSet<>();
	private boolean ungleicheIndizes1 = false;
	private boolean ungleicheIndizes2 = false;
	private int qs = 0;

	public PM_WindowGroupData(PM_Index groupIndex) {
		this.groupIndex = groupIndex;
	}

	/** the words of an index text (blank separated) */
	public static SortedSet<String> words(String text) {
		SortedSet<String> set = new TreeSet<>();
		if (text == null) return set;
		// Trimming and splitting on whitespace runs drops the one empty token a blank text yields;
		// for example " a  b a" gives {a, b}.
		for (String w : text.trim().split("\\s+")) {
			if (!w.isEmpty()) set.add(w);
		}
		return set;
	}

	public List<PM_Picture> getPictureList() {
		return groupIndex.getIndexController().getPictureListDisplayed();
	}

	public boolean hasThumbs() {
		return !getPictureList().isEmpty();
	}

	public void setValues() {
		SortedSet<String> all1 = new TreeSet<>(), all2 = new TreeSet<>();
		// Null marks that no picture has been seen yet, so the first picture's word sets seed the
		// intersection.
		gleicheIndizes1 = null;
		gleicheIndizes2 = null;
		qs = 0;
		for (PM_Picture pic : getPictureList()) {
			SortedSet<String> w1 = words(pic.meta.getIndex1()), w2 = words(pic.meta.getIndex2());
			all1.addAll(w1);
			all2.addAll(w2);
			if (gleicheIndizes1 == null) {
				gleicheIndizes1 = w1;
				gleicheIndizes2 = w2;
				qs = pic.meta.getCategoryInt();
			} else {
				gleicheIndizes1.retainAll(w1);
				gleicheIndizes2.retainAll(w2);
				if (qs != pic.meta.getCategoryInt()) qs = 0;
			}
		}
		// With no pictures, both common sets end up empty and qs stays 0.
		if (gleicheIndizes1 == null) {
			gleicheIndizes1 = new TreeSet<>();
			gleicheIndizes2 = new TreeSet<>();
		}
		// True when some word appears in some pictures but not all; pictures "a b" and "a" give
		// the union {a, b} against the common set {a}.
		ungleicheIndizes1 = !all1.equals(gleicheIndizes1);
		ungleicheIndizes2 = !all2.equals(gleicheIndizes2);
	}

	public SortedSet<String> getGleicheIndizes1() {
		return gleicheIndizes1;
	}

	public SortedSet<String> getGleicheIndizes2() {
		return gleicheIndizes2;
	}

	public boolean hasUngleicheIndizes1() {
		return ungleicheIndizes1;
	}

	public boolean hasUngleicheIndizes2() {
		return ungleicheIndizes2;
	}

	/** the category all pictures have (1..6), else 0 */
	public int getQs() {
		return qs;
	}
}
