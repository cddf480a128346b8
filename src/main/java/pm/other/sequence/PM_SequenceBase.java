/*
 * Models a base sequence, marked by the "b" prefix, that is either loaded from an init path and
 * short name or built from a list of pictures. For a built one, makeSequence assigns the next free
 * number, renames the sequence, replaces its picture chain and drops the pending list. Each
 * picture gets a sequence entry written into its metadata, and a static set collects base
 * sequences added to an album.
 */
package pm.other.sequence;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pm.other.picture.PM_Picture;
import pm.utilities.PM_Interface;

public class PM_SequenceBase extends PM_Sequence {

	private List<PM_Picture> pictureList;

	/**
	 * Static, so every instance shares it; only addSequenceInAlbum adds to it.
	 */
	private static Set<PM_SequenceBase> sequenceInAlbum = new HashSet<PM_SequenceBase>();
	
	public PM_SequenceBase(String initPath, String shortName) {
		this.initPath = initPath;
		this.shortName = shortName;
		this.numberOfShortName = getSequenceNumberFromName(shortName);
		this.longName = getLongNameFromInitPath(initPath);
	}

	/** the chain is made by makeSequence() */
	public PM_SequenceBase(String shortName, List<PM_Picture> pictures) {
		this.shortName = shortName;
		this.pictureList = pictures;
	}

	@Override
	public boolean makeSequence() {
		// The list is non-null only after the list constructor and before the first successful
		// call, so a second call returns false.
		if (pictureList!=null) {	
			this.numberOfShortName = getNextFreeSequenceNumber();
			// For example, number 7 gives the short name "b7".
			this.shortName = getSequenceCharacter() + this.numberOfShortName;
			newPictureChain(pictureList);
				
			pictureList = null;
			return true;
		}
		return false;
	}

	@Override
	public List<PM_Picture> getAllPictures() {
		return getPictureListFromLucene();
	}

	@Override
	public List<PM_Picture> getPictureList() {
		return pictureList;
	}

	@Override
	protected void newPictureChain(List<PM_Picture> list) {
		// Deletes the current chain before the superclass builds the new one from the list.
		deletePictureChain();
		super.newPictureChain(list);
	}

	@Override
	public void deletePictureChain(){
		super.deletePictureChain();
	}

	@Override
	public PM_Interface.SequenceType getSequenceType() {
		return PM_Interface.SequenceType.BASE;
	}

	@Override
	public String getSequenceCharacter() {
		return "b";
	}

	@Override
	public String toString() {
		return longName + "   (" + this.getShortNamePrint() + ": " + toStringBilder(getSize()) + ")";
	}
	
	// Keeps the existing entries except base-sequence entries without a position, then appends this sequence's entry.
	@Override
	protected void setSequenzNumber_(PM_Picture picture, int pos) {
		String numberName = this.shortName +"_"+pos;
		String sequence = "";
		String[] entries = picture.meta.getSequence().split(" ");
		for(int x=0;x<entries.length;x++){
			// For the entries "b3_2 b4 a1", "b4" is dropped and "b3_2" and "a1" are kept. With
			// short name b5 and pos 1 the result is " b3_2 a1 b5_1", with a leading space.
			if(!entries[x].startsWith("b") || entries[x].split("_").length == 2) {
				sequence += " " + entries[x];
			}
		}
		sequence += " " + numberName;
		picture.meta.setSequence(sequence);
	}
	
	public static Set<PM_SequenceBase> getSequenceInAlbum() {
		return sequenceInAlbum;
	}
	
	/**
	 * Returns false for a sequence that is not a base sequence, or for one already in the set.
	 */
	public static boolean addSequenceInAlbum(PM_Sequence s) {
		if(s instanceof PM_SequenceBase) {
			PM_SequenceBase sb = (PM_SequenceBase) s;
			return sequenceInAlbum.add(sb);
		}
		return false;
	}
	
	@Override
	public String forMD5() {
		// The init path is null for a sequence built from a list, so the string then ends in
		// "null".
		return getSequenceNumber() + "/" + getShortNamePrint()  + "/" + getShortName() + "/" + getLongName() + ":" + this.initPath;
	}	
}
