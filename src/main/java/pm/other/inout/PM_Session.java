/*
 * Keeps one shared session object whose fields are read from the session file by the inherited
 * open and saved by the inherited write. openSession must be called before getInstance, or
 * getInstance logs a program error and calls writeErrorExit. The accessors turn the stored string
 * ids into ints, and getNextIndexFileID raises a counter that is persisted on the next write.
 */
package pm.other.inout;

import java.io.File;

import pm.other.logging.PM_Log;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

/**
 * session data (session id, repare id, max index file id) read from and written to the session file
 */
public class PM_Session extends PM_SessionInoutXML implements PM_Interface {
	
	private final static String TAG = PM_SessionInoutXML.class.getSimpleName();

	public static final int SESSION_AFTER_B_AND_MODIFY = 2;

	/** singleton */
	private static PM_Session instance;
	
	private boolean isOpen = false;
	
	public static PM_Session getInstance() {
		if (instance == null) {
			String txt = TAG + "#testOpen. [PROGRAMM ERROR] get some variabel but not open ";
			PM_Log.inst().error(new Exception(txt));
			PM_Utils.writeErrorExit(txt);
		}
		return instance;
	}

	/**
	 * True only once openSession has created the instance.
	 */
	public static boolean isOpen() {
		return (instance != null);
	}

	/**
	 * Replaces any earlier instance, so state not yet written is lost.
	 */
	public static void openSession(File sessionFile) {
		instance = new PM_Session();
		instance.open(sessionFile);
	}

 	private PM_Session() {
	}

 	public String getCurrentSessionID() {
 		return currentSessionID;
 	}
 	
 	public String getNextSessionID() {
 		return nextSessionID;
 	}
	
 	public int getNextSessionIDNew() {
 		return PM_Utils.sessionIdToInt(nextSessionID);
 	}
	
 	public int getVersionWrite() {
 		return versionWrite;
 	}

 	public int getRepareID() {
 		return PM_Utils.sessionIdToInt(repareID);
 	}
	
 	/**
 	 * Returns false on the first call if the file held another Lucene version, then stores "8", so
 	 * later calls return true.
 	 */
 	public boolean hasAndDoneLuceneCurrentVersion() {
 		boolean retVal = luceneCurrentVersion.equals(LUCENE_CURRENT_VERSION);
 		luceneCurrentVersion = LUCENE_CURRENT_VERSION; // save
 		return retVal;
 	}
	
 	public void setRepareID(int val) {
 		repareID = Integer.toString(val);
 	}
	
	/**
	 * write session file
	 */
	@Override
	public void write() {
		super.write();
	}

	// ---------------------------------------------------------------------

	/**
	 * 
	 * @return increase index file id
	 */
	public int getNextIndexFileID() {
		// Pre-increment: if the file held 0, the first call returns 1; the new maximum reaches the
		// file only when write runs.
		maxIndexFileID++;
		return maxIndexFileID;
	}
	
}
