package pm.other.inout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.sequence.PM_Sequence;
import pm.other.sequence.PM_SequenceAlbum;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

/**
 * read and write sequence description file
 * 
 */

public class PM_SequenceDescriptionIO implements PM_Interface {
	/**
	 * Shared by all instances. It is resolved and created on the first construction only, and
	 * later constructions reuse it.
	 */
	private final static String TAG = PM_SequenceDescriptionIO.class.getSimpleName();
	private static File desriptionDir;
	private File descriptionFile;
	private PM_Sequence sequence;
	private PM_SequenceAlbum album;

	public PM_SequenceDescriptionIO(PM_SequenceAlbum album, PM_Sequence sequence) throws Exception {
		// intitialize
		if (desriptionDir == null) {
			desriptionDir = FileUtils.getFile(PM_MetadataRootRuntime.getInstance().getRuntimeDir(), "sequences-description");
			desriptionDir.mkdirs();
		}
		this.sequence = sequence;
		this.album = album;
		// One file per sequence, named by the sequence's short name inside the shared directory.
		descriptionFile = FileUtils.getFile(desriptionDir, sequence.getShortName());
	}

	/**
	 * delete description file
	 */
	public void deleteFile() {
		descriptionFile.delete();
	}

	/**
	 * get description file
	 * 
	 * @return list of line of description file or default string
	 * @throws Exception
	 */
	public List<String> getDescriptionFileLines() throws Exception {
		List<String> lines = new ArrayList<String>();
		// A missing file also fails canRead, so a sequence without a description gets the single
		// default line album.toString(); a write-protected one is still read.
		if (!descriptionFile.canRead()) {
			lines.add(album.toString());
		} else {
			try {
				lines = FileUtils.readLines(descriptionFile);
			} catch (IOException e) {
				String txt = TAG + "#displaySequenceDescription.";
				throw new Exception(txt);
			}
			// An existing but empty file is an error, not a reason to fall back to the default
			// line.
			if (lines.isEmpty()) {
				String txt = TAG + "#displaySequenceDescription. no lines in file: " + descriptionFile.getAbsolutePath();
				throw new Exception(txt);
			}
		}
		return lines;
	}

	/**
	 * write description(lines) to description file
	 * 
	 * @param lines
	 * @throws Exception
	 */
	public void writeBackDocument(List<String> lines) throws Exception {
		PM_Utils.writeLines(descriptionFile, lines);
		// Flags the session as modified so the change is recorded with the session.
		PM_MetadataRootRuntime.getInstance().setModifiedCurrentSession(true);
	}
}
