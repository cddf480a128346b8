/*
 * Holds the single list of external programs and a static current program. init reads the config
 * file, with one tab-separated line for each program. add, remove, setModified and
 * setCurrentProgramm raise the modified flag. close writes every program back, marking the current
 * one with "1", and clears the flag only when the write succeeds.
 */
package pm.other.modify;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.utilities.PM_Utils;

/**
 * All configured external programs and the current one. They are kept in the file
 * "external-programs.txt" of the config directory, one program a line:
 * "current(0|1) TAB name TAB path TAB special extension".
 */
public class PM_ExternalProgramsAll {
	private static final String TAG = PM_ExternalProgramsAll.class.getSimpleName();
	private static PM_ExternalProgramsAll instance = null;
	/**
	 * Static and compared by identity: close writes "1" only for the list entry that is this very
	 * object.
	 */
	private static PM_ExternalProgram currentProgramm = null;

	private final Vector<PM_ExternalProgram> programs = new Vector<>();
	private boolean modified = false;

	public static PM_ExternalProgramsAll getInstance() {
		if (instance == null) {
			instance = new PM_ExternalProgramsAll();
		}
		return instance;
	}

	private File getFile() {
		return new File(PM_Utils.getConfigDir(), "external-programs.txt");
	}

	/**
	 * Reads the known programs from the file (none when it is missing).
	 */
	public void init() {
		// The state is reset first, so calling init again replaces the list instead of appending
		// to it.
		programs.clear();
		currentProgramm = null;
		modified = false;
		File file = getFile();
		if (!file.isFile()) {
			return;
		}
		try {
			for (String line : FileUtils.readLines(file, "UTF-8")) {
				// Limit -1 keeps trailing empty fields: "0\tEdit\t/bin/edit\t" gives 4 parts with
				// an empty extension; without it the split yields 3 and the line would be skipped.
				String[] t = line.split("\t", -1);
				// Lines with fewer than four fields are ignored without a message.
				if (t.length < 4) {
					continue;
				}
				PM_ExternalProgram p = new PM_ExternalProgram(t[1], t[2], t[3]);
				programs.add(p);
				// If several lines are marked "1", the last one becomes current.
				if (t[0].equals("1")) {
					currentProgramm = p;
				}
			}
		} catch (Exception e) {
			// On a read error the failure is logged, and the programs read up to that point stay
			// in the list.
			PM_Log.inst().error(TAG, "#init. " + e.getMessage(), e);
		}
	}

	public Vector<PM_ExternalProgram> getAlleExternenProgramme() {
		// Returns the live vector; changing it directly does not set modified.
		return programs;
	}

	public void add(PM_ExternalProgram program) {
		programs.add(program);
		modified = true;
	}

	public void remove(PM_ExternalProgram program) {
		programs.remove(program);
		// Removing the current program leaves no current program.
		if (currentProgramm == program) {
			currentProgramm = null;
		}
		modified = true;
	}

	public void setModified() {
		modified = true;
	}

	public static PM_ExternalProgram getCurrentProgramm() {
		return currentProgramm;
	}

	public static void setCurrentProgramm(PM_ExternalProgram program) {
		// Setting the same object again does not mark the list as modified.
		if (currentProgramm != program) {
			currentProgramm = program;
			getInstance().modified = true;
		}
	}

	public boolean hasModified() {
		return modified;
	}

	/**
	 * Writes all programs into the file.
	 */
	public void close() {
		List<String> lines = new ArrayList<>();
		for (PM_ExternalProgram p : programs) {
			// A null extension is written as empty, so each line keeps four fields.
			String ext = p.getSpecialFileExtension() == null ? "" : p.getSpecialFileExtension();
			lines.add((p == currentProgramm ? "1" : "0") + "\t" + p.getName() + "\t" + p.getPath() + "\t" + ext);
		}
		try {
			FileUtils.writeLines(getFile(), "UTF-8", lines);
			// The flag is cleared only after the write succeeded, so a failed save still reports
			// changes.
			modified = false;
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#close. " + e.getMessage(), e);
		}
	}
}
