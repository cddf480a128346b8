package pm.other.index;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import pm.other.inout.PM_Session;
import pm.other.inout.PM_XML;
import pm.other.picture.PM_Picture;
import pm.server.access.PM_AccessLocal;
import pm.utilities.PM_Interface;

/**
 * Liest und schreibt pm_index.xml eines Bilder-Verzeichnisses:
 * &lt;bilder file-id=".."&gt;&lt;bild id="name" mime=".." lm-t=".." [mod-number=".."] .../&gt;&lt;/bilder&gt;
 */
public class PM_IndexFileXML extends PM_XML implements PM_Interface {

	@SuppressWarnings("unused")
	private static final String TAG = PM_IndexFileXML.class.getSimpleName();

	private static final String TAG_BILDER = "bilder";
	private static final String TAG_BILD = "bild";
	private static final String ATR_FILE_ID = "file-id";

	protected List<PM_Picture> pictureList = new ArrayList<>();
	protected boolean modified = false;
	protected Path relPathOrig; // relativ zum TLPD, "" für das TLPD selbst

	private int indexFileID;

	/**
	 * Liest die Indexdatei. Fehlt sie, bekommt sie eine neue file-id und wird sofort geschrieben.
	 */
	public PM_IndexFileXML(File xmlFile, Path relPathDir) {
		this.xmlFile = xmlFile;
		rootTagName = TAG_BILDER;
		relPathOrig = relPathDir;
		if (!xmlFile.canRead()) {
			indexFileID = PM_Session.getInstance().getNextIndexFileID();
			writeIndexFile();
			return;
		}
		openDocument(4);
		Element root = document.getRootElement();
		indexFileID = getAttributeInt(root, ATR_FILE_ID);
		for (Element e : root.elements(TAG_BILD)) {
			PM_Picture picture = new PM_Picture(indexFileID, e.attributeValue("id"));
			picture.meta.fromXML(e);
			pictureList.add(picture);
		}
	}

	public void writeIndexFile() {
		document = DocumentHelper.createDocument();
		Element root = document.addElement(TAG_BILDER);
		root.addAttribute(ATR_FILE_ID, String.valueOf(indexFileID));
		for (PM_Picture picture : pictureList) {
			picture.meta.toXML(root.addElement(TAG_BILD));
			picture.meta.setUpdate(false);
		}
		writeDocument();
		modified = false;
	}

	public void setModified() {
		modified = true;
	}

	/** Batch-Reparatur: es gibt kein späteres writeIndexFiles, daher sofort schreiben. */
	public void setModifiedForRepair() {
		modified = true;
		writeIndexFile();
	}

	public int getIndexFileID() {
		return indexFileID;
	}

	/** absolutes Bilder-Verzeichnis (lokal) */
	public Path getIndexFilePath() {
		return PM_AccessLocal.getInstance().getTLPD().resolve(relPathOrig);
	}
}
