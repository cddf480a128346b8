package pm.other.sequence;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pm.other.picture.PM_Picture;
import pm.utilities.PM_Interface;

/**
 * An album of the album tree: it shows its closed sequence. Used as well as the search
 * descriptor of the search form (category, dates, index 1/2, closed sequence).
 */
public class PM_SequenceAlbum extends PM_Sequence {

	private static final String KEY_DELIMITER = ";";

	private PM_Sequence closedSequence = null;
	/** all albums sharing one closed sequence share this set; empty = sole user */
	private Set<PM_SequenceAlbum> doubleSequ = new HashSet<PM_SequenceAlbum>();
	private String categogy = "";
	private String von = "";
	private String bis = "";
	private String index = "";
	private String ort = "";

	public PM_SequenceAlbum() {
	}

	public PM_SequenceAlbum(String longName, String shortName) {
		this.longName = longName;
		this.initPath = longName;
		setShortName(shortName);
	}

	public static String getKeyDelimiter() {
		return KEY_DELIMITER;
	}

	/** the album's text in the search form's album field */
	public String getKey() {
		return longName + KEY_DELIMITER;
	}

	public PM_Sequence getClosedSequence() {
		return closedSequence;
	}

	public boolean hasClosedSequence() {
		return closedSequence != null;
	}

	public void setSeqClosed(PM_Sequence closed) {
		this.closedSequence = closed;
	}

	/** restricts a search to the sequence (null = no restriction) */
	public void setSequenceForSearch(PM_Sequence closed) {
		this.closedSequence = closed;
	}

	@Override
	public List<PM_Picture> getAllPictures() {
		return hasClosedSequence() ? closedSequence.getAllPictures() : super.getAllPictures();
	}

	@Override
	public List<PM_Picture> getPictureList() {
		return getAllPictures();
	}

	@Override
	public int searchSize() {
		return hasClosedSequence() ? closedSequence.searchSize() : super.searchSize();
	}

	@Override
	public void deletePictureChain() {
		if (hasClosedSequence()) closedSequence.deletePictureChain();
	}

	public Set<PM_SequenceAlbum> getDoubleSequ() {
		return doubleSequ;
	}

	public void setDoubleSequ(Set<PM_SequenceAlbum> doubleSequ) {
		this.doubleSequ = doubleSequ;
	}

	public String getCategogy() {
		return categogy;
	}

	public void setCategogy(String categogy) {
		this.categogy = categogy;
	}

	public String getVon() {
		return von;
	}

	public void setVon(String von) {
		this.von = von;
	}

	public String getBis() {
		return bis;
	}

	public void setBis(String bis) {
		this.bis = bis;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getOrt() {
		return ort;
	}

	public void setOrt(String ort) {
		this.ort = ort;
	}

	@Override
	public PM_Interface.SequenceType getSequenceType() {
		return PM_Interface.SequenceType.ALBUM;
	}

	@Override
	public String getSequenceCharacter() {
		return "a";
	}

	@Override
	public String toString() {
		return longName + " (" + toStringBilder(getSize()) + ")";
	}
}
