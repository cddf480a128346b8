package pm.other.sequence;

import java.util.List;

import pm.other.inout.PM_SequencesInout;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Interface;

/**
 * Sequence of type "n": the pictures of one import run (import history).
 */
public class PM_SequenceNew extends PM_Sequence {

	public PM_SequenceNew(String initPath, String shortName) {
		setNames(initPath, shortName);
	}

	/** the chain is made by makeSequence(), which also adds it to the stored "new" sequences */
	public PM_SequenceNew(String shortName, List<PM_Picture> pictures) {
		this.shortName = shortName;
		this.pendingList = pictures;
	}

	@Override
	public boolean makeSequence() {
		if (!super.makeSequence()) return false;
		PM_SequencesInout.getInstance().getNewList().add(0, this);
		return true;
	}

	/** removes the chain and the sequence from the stored "new" sequences */
	public void deleteSequence() {
		deletePictureChain();
		PM_SequencesInout.getInstance().getNewList().remove(this);
	}

	@Override
	public PM_Interface.SequenceType getSequenceType() {
		return PM_Interface.SequenceType.NEW;
	}

	@Override
	public String getSequenceCharacter() {
		return "n";
	}
}
