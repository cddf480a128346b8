/*
 * Maps the root element attributes of the session XML file to protected fields and back. open must
 * run before write, since it sets xmlFile and rootTagName and derives nextSessionID. Session ids
 * are "major.minor" strings: open sets the next id to (major+1).0, and each write stores that id,
 * makes it current and advances its minor part.
 */
package pm.other.inout;

import java.io.File;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import pm.other.android_app.PM_S_Utils;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_Pictures;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public class PM_SessionInoutXML extends PM_XML implements PM_Interface {

	private final static String TAG = PM_SessionInoutXML.class.getSimpleName();
	/**
	 * Written on every save, whatever version the file held.
	 */
	protected final String LUCENE_CURRENT_VERSION = "8"; 

	// save in session
	protected String currentSessionID = "1.0";
	protected String nextSessionID = "";
	protected String repareID = "";
	protected int maxIndexFileID = 0;
	protected int pictureSize = 0;
	protected String luceneCurrentVersion = "";
	protected int versionWrite = 0;

	// attribute file tag
	private final String TAG_SESSION          = "pm-session";
	private final String ATR_MAX_INDEX_FILES_ID = "max-index-file-id";
	private final String ATR_NUMBER_PICTURES    = "number-of-pictures";
	private final String ATR_SESSION_ID        = "session-id";
	private final String ATR_REPARE_ID          = "repare-id";
	private final String ATR_LUCENE_VERSION     = "lucene-version";
	private final String ATR_VERSION            = "version";
	
	
	// ------------------------------------------------------------
	
	protected void open(File sessionFile) {
		xmlFile = sessionFile;
		rootTagName = TAG_SESSION;
		openDocument(4);
		
		// read
		Element session = document.getRootElement();
		maxIndexFileID = getAttributeInt(session, ATR_MAX_INDEX_FILES_ID);
		currentSessionID = getAttribute(session, ATR_SESSION_ID);
		repareID = getAttribute(session,ATR_REPARE_ID);
		luceneCurrentVersion = getAttribute(session, ATR_LUCENE_VERSION);
		versionWrite = getAttributeInt(session, ATR_VERSION);

		// An empty repare id becomes "0", so getRepareID has a number to convert.
		if (repareID.isEmpty()) {
			repareID = "0";
		}

		// Example: file id "3.5" gives major 3 and nextSessionID "4.0"; if conversion fails,
		// nextSessionID stays "" and only an error is logged.
		int major = 0;
		try {
			// throws a exception
			major = PM_S_Utils.getMajorSessionID(currentSessionID);
			nextSessionID = getSessionID(major + 1, 0); // next at major level
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#open(). cannot convert file sessioID: " + currentSessionID, null);
		}
			
		// number of pictures
		pictureSize = getAttributeInt(session, ATR_NUMBER_PICTURES);
	}

	/**
	 * write document
	 */
	protected void write() {
		// In read-only mode nothing is written and the session ids do not advance.
		if (PM_Utils.isReadOnly()) {
			return;
		}

		// The document is rebuilt from scratch, so only the attributes set below end up in the
		// file.
		document = DocumentHelper.createDocument();
		document.addElement(rootTagName);
		Element session = document.getRootElement();

		updateAttribute(session, ATR_MAX_INDEX_FILES_ID, String.valueOf(maxIndexFileID));
		updateAttribute(session, ATR_NUMBER_PICTURES, String.valueOf(PM_Pictures.size()));
		// The id saved is the next id, which becomes the current one after writing.
		updateAttribute(session, ATR_SESSION_ID, nextSessionID);
		updateAttribute(session, ATR_REPARE_ID, repareID);
		updateAttribute(session, ATR_LUCENE_VERSION, LUCENE_CURRENT_VERSION);
		updateAttribute(session, ATR_VERSION, String.valueOf(PM_Session.SESSION_AFTER_B_AND_MODIFY));
		
		writeDocument();
		currentSessionID = nextSessionID;

		// Example: after open with "3.5", the first write saves "4.0" and moves next to "4.1", and
		// the second write saves "4.1".
		int major = 0;
		int minor = 0;
		{
			try {
				major = PM_S_Utils.getMajorSessionID(nextSessionID);
				minor = PM_S_Utils.getMinorSessionID(nextSessionID);
				nextSessionID = getSessionID(major, minor + 1); // next at minor level

			} catch (Exception e) {
				PM_Log.inst().error(TAG, "#write(). cannot convert nextSessionID: "  + nextSessionID, null);
			}
		}
	}

	private String getSessionID(int major, int minor) throws Exception {
		return  String.valueOf(major) + "." + String.valueOf(minor) ;
	}	
}
