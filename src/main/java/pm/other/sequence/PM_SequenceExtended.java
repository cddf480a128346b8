package pm.other.sequence;

import java.util.List;

import pm.other.picture.PM_Picture;
import pm.utilities.PM_Interface;

/**
 * Sequence of type "x": the closed sequence of an album.
 */
public class PM_SequenceExtended extends PM_Sequence {

	public PM_SequenceExtended(String initPath, String shortName) {
		setNames(initPath, shortName);
	}

	/** the chain is made by makeSequence() */
	public PM_SequenceExtended(String shortName, List<PM_Picture> pictures) {
		this.shortName = shortName;
		this.pendingList = pictures;
	}

	@Override
	public PM_Interface.SequenceType getSequenceType() {
		return PM_Interface.SequenceType.EXTENDED;
	}

	@Override
	public String getSequenceCharacter() {
		return "x";
	}
}
