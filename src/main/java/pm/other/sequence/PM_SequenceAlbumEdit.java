/*
 * Takes a sequence in its constructor and keeps nothing from it.
 */
package pm.other.sequence;

public class PM_SequenceAlbumEdit {

	public PM_SequenceAlbumEdit(PM_Sequence s) {
	
	}
}
