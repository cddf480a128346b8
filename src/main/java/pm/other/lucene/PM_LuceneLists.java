/*
 * Keeps one shared pair of word sets, for index 1 and index 2, that the index fields offer as
 * suggestions. Loading fills them through the initAdd methods. initComplete then registers a
 * metadata listener, once, that adds the words of each changed picture. Words are only ever added.
 * The getters hand out copies in case-insensitive order.
 */
package pm.other.lucene;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureMetadaten;
import pm.utilities.PM_Interface;

/**
 * Die bekannten Wörter von Index 1 und Index 2 (Vorschläge der Index-Felder).
 * Nach initComplete() kommen die Wörter geänderter Bilder dazu.
 */
public class PM_LuceneLists implements PM_Interface {

	@SuppressWarnings("unused")
	private static final String TAG = PM_LuceneLists.class.getSimpleName();

	private static PM_LuceneLists instance = null;

	/**
	 * With CASE_INSENSITIVE_ORDER, "Rom" and "rom" count as one word, and the spelling added first
	 * is the one kept.
	 */
	private final Set<String> index1 = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
	private final Set<String> index2 = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
	private boolean complete = false;

	public static PM_LuceneLists getInstance() {
		if (instance == null) {
			instance = new PM_LuceneLists();
		}
		return instance;
	}

	public void initAddIndex1(String text) {
		addWords(index1, text);
	}

	public void initAddIndex2(String text) {
		addWords(index2, text);
	}

	public void initComplete() {
		// A second call returns here, so the metadata listener is registered only once.
		if (complete) {
			return;
		}
		complete = true;
		PM_PictureMetadaten.addChangeListener(a -> {
			if (a.getObject() instanceof PM_Picture) {
				PM_Picture picture = (PM_Picture) a.getObject();
				addWords(index1, picture.meta.getIndex1());
				addWords(index2, picture.meta.getIndex2());
			}
			return true;
		});
	}

	public List<String> getIndex1() {
		// Returns a copy, so callers can change their list without touching the set.
		return new ArrayList<>(index1);
	}

	public List<String> getIndex2() {
		return new ArrayList<>(index2);
	}

	/**
	 * Static synchronized code locks on the class, so additions from loading and from the listener
	 * do not interleave.
	 */
	private static synchronized void addWords(Set<String> set, String text) {
		// The text is trimmed and split on runs of whitespace: " Rom  Paris " gives "Rom" and
		// "Paris". Empty text gives one empty word, which the check below skips.
		for (String word : text.trim().split("\\s+")) {
			if (!word.isEmpty()) {
				set.add(word);
			}
		}
	}
}
