package pm.other.sequence;

import java.util.ArrayList;
import java.util.List;

import pm.other.inout.PM_SequencesInout;
import pm.other.logging.PM_Log;
import pm.other.lucene.PM_SearchLucene;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

/**
 * Base of every sequence. A picture belongs to a sequence when its sequence string
 * (meta.getSequence(), blank separated) holds an entry "<shortName>_<pos>". Changing it updates
 * the index file and the search database through the metadata's change listeners.
 */
public abstract class PM_Sequence implements PM_Interface {

	private static final String TAG = PM_Sequence.class.getSimpleName();

	protected String initPath = "";
	protected String shortName = "";
	protected String longName = "";
	protected int numberOfShortName = 0;
	/** pictures of a sequence not yet made (makeSequence) */
	protected List<PM_Picture> pendingList = null;
	boolean stringLeaf = false;
	private int size = 0;

	public abstract PM_Interface.SequenceType getSequenceType();

	public abstract String getSequenceCharacter();

	protected void setNames(String initPath, String shortName) {
		this.initPath = initPath;
		setShortName(shortName);
		this.longName = getLongNameFromInitPath(initPath);
	}

	/** a pending picture list becomes a chain under the next free short name */
	public boolean makeSequence() {
		if (pendingList == null) return false;
		numberOfShortName = getNextFreeSequenceNumber();
		shortName = getSequenceCharacter() + numberOfShortName;
		newPictureChain(pendingList);
		pendingList = null;
		return true;
	}

	/** pictures of the sequence in chain order; a new, mutable list */
	public List<PM_Picture> getAllPictures() {
		return getPictureListFromLucene();
	}

	public List<PM_Picture> getPictureList() {
		return pendingList != null ? pendingList : getAllPictures();
	}

	/** position 1..n of the list goes into each picture's sequence string */
	protected void newPictureChain(List<PM_Picture> list) {
		for (int i = 0; i < list.size(); i++) {
			setSequenzNumber_(list.get(i), i + 1);
		}
	}

	/** removes the entries of this sequence from all pictures */
	public void deletePictureChain() {
		if (shortName.isEmpty()) return;
		for (PM_Picture p : PM_Pictures.getAllPictures()) {
			String seq = removeEntries(p.meta.getSequence(), shortName + "_");
			if (!seq.equals(p.meta.getSequence())) p.meta.setSequence(seq);
		}
	}

	public void modifySequence(List<PM_Picture> list) {
		deletePictureChain();
		newPictureChain(list);
	}

	protected void setSequenzNumber_(PM_Picture picture, int pos) {
		String seq = removeEntries(picture.meta.getSequence(), shortName + "_");
		picture.meta.setSequence((seq + " " + shortName + "_" + pos).trim());
	}

	private static String removeEntries(String sequence, String prefix) {
		StringBuilder sb = new StringBuilder();
		for (String e : sequence.trim().split("\\s+")) {
			if (!e.isEmpty() && !e.startsWith(prefix)) sb.append(' ').append(e);
		}
		return sb.toString().trim();
	}

	public String forMD5() {
		return getShortName() + "/" + getLongName() + ":" + initPath;
	}

	public int getSequenceNumberFromName(String name) {
		return (name == null || name.isEmpty()) ? 0 : PM_Utils.stringToInt(name.substring(1));
	}

	/** "Reisen.Rom" gives "Rom" */
	public String getLongNameFromInitPath(String path) {
		return path.substring(path.lastIndexOf('.') + 1);
	}

	/** one more than the highest number of this type in the pictures and the stored sequences */
	public int getNextFreeSequenceNumber() {
		String c = getSequenceCharacter();
		int max = 0;
		for (PM_Picture p : PM_Pictures.getAllPictures()) {
			for (String e : p.meta.getSequence().trim().split("\\s+")) {
				if (e.startsWith(c)) max = Math.max(max, getSequenceNumberFromName(e.split("_")[0]));
			}
		}
		List<PM_Sequence> known = new ArrayList<>(PM_SequencesInout.getInstance().getNewList());
		for (PM_SequenceAlbum a : PM_TreeModelAlbum.getInstance().getAlbums()) {
			if (a.hasClosedSequence()) known.add(a.getClosedSequence());
		}
		for (PM_Sequence s : known) {
			if (s.getShortName().startsWith(c)) max = Math.max(max, s.numberOfShortName);
		}
		return max + 1;
	}

	public static String getNextFreeAlbumSequenceNumber() {
		int max = 0;
		for (PM_SequenceAlbum a : PM_TreeModelAlbum.getInstance().getAlbums()) {
			max = Math.max(max, a.numberOfShortName);
		}
		return String.valueOf(max + 1);
	}

	public List<PM_Picture> getPictureListFromLucene() {
		try {
			return new PM_SearchLucene().getPictureList(this);
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#getPictureListFromLucene. " + e.getMessage(), null);
			return new ArrayList<PM_Picture>();
		}
	}

	public int searchSize() {
		try {
			return new PM_SearchLucene().getHits(this);
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#searchSize. " + e.getMessage(), null);
			return 0;
		}
	}

	public String getShortNamePrint() {
		return shortName;
	}

	public String toStringBilder(int n) {
		return n == 1 ? "1 Bild" : n + " Bilder";
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSequenceNumber() {
		return numberOfShortName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
		this.numberOfShortName = getSequenceNumberFromName(shortName);
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public void setPath(String path) {
		this.initPath = path;
	}

	public void setStringLeaf(boolean stringLeaf) {
		this.stringLeaf = stringLeaf;
	}

	@Override
	public String toString() {
		return longName + "   (" + getShortNamePrint() + ": " + toStringBilder(getSize()) + ")";
	}
}
