/*
 * Keeps per-user string values in a sorted map and the picture keys of the left index, both stored
 * in pm_init-values.xml in the config directory. init reads the file (a missing file gives empty
 * values) and must run before values are read; close rebuilds the whole document from memory and
 * writes it. A value key is the owner's class name plus the given key, so all instances of one
 * class share their values. The left-index keys are kept as strings and only turned into pictures
 * when getindexLeftPictures is called.
 */
package pm.other.inout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowMain;

/**
 * Per-user window values (keyed by the owner's class and a key) and the pictures of the left
 * index at the last end, in <configDir>/pm_init-values.xml.
 */
public class PM_All_InitValues extends PM_XML implements PM_Interface {

	@SuppressWarnings("unused")
	private static final String TAG = PM_All_InitValues.class.getSimpleName();

	private static PM_All_InitValues instance = null;

	/**
	 * Sorted map, so the values are written in key order.
	 */
	private final Map<String, String> values = new TreeMap<String, String>();
	/** picture keys of the left index; resolved when asked for, after the pictures are loaded */
	private List<String> indexLeftKeys = new ArrayList<String>();

	public static PM_All_InitValues getInstance() {
		if (instance == null) {
			instance = new PM_All_InitValues();
		}
		return instance;
	}

	private PM_All_InitValues() {
	}

	public void init() {
		xmlFile = new File(PM_Utils.getConfigDir(), "pm_init-values.xml");
		rootTagName = "pm-init-values";
		openDocument(4);
		Element root = document.getRootElement();
		values.clear();
		indexLeftKeys.clear();
		for (Element e : root.elements("value")) {
			values.put(getAttribute(e, "key"), getAttribute(e, "value"));
		}
		// the left index list belongs to the library it was written for
		Element left = root.element("index-left");
		// A list stored for another library (differing uuid) is ignored, leaving the key list
		// empty.
		if (left != null && getAttribute(left, "uuid").equals(getLibraryId())) {
			for (Element e : left.elements("pic")) indexLeftKeys.add(getAttribute(e, "key"));
		}
	}

	public void close() {
		// With a main window the keys are taken anew from the left window; without one the keys
		// read in init are written back unchanged.
		if (PM_WindowMain.getInstance() != null) {
			indexLeftKeys = new ArrayList<String>();
			for (PM_Picture picture : PM_WindowMain.getInstance().getWindowLeft().getPictureList()) {
				// The string form of a picture is the key that getindexLeftPictures later hands to
				// PM_Pictures.getPicture.
				indexLeftKeys.add(picture.toString());
			}
		}
		// The document is built from scratch, so only values and the left-index list survive in
		// the file.
		document = DocumentHelper.createDocument();
		Element root = document.addElement(rootTagName);
		for (Map.Entry<String, String> entry : values.entrySet()) {
			root.addElement("value").addAttribute("key", entry.getKey()).addAttribute("value", entry.getValue());
		}
		Element left = root.addElement("index-left").addAttribute("uuid", getLibraryId());
		for (String key : indexLeftKeys) left.addElement("pic").addAttribute("key", key);
		writeDocument();
	}

	private String getLibraryId() {
		return PM_MetadataRootRuntime.getInstance().getSessionZeroUUID();
	}

	/** never null; keys of deleted pictures are skipped */
	public List<PM_Picture> getindexLeftPictures() {
		List<PM_Picture> list = new ArrayList<PM_Picture>();
		for (String key : indexLeftKeys) {
			PM_Picture picture = PM_Pictures.getPicture(key);
			if (picture != null) list.add(picture);
		}
		return list;
	}

	private String getKey(Object owner, String key) {
		// An owner of class pm.window.X with key "width" gives "pm.window.X#width"; equal keys of
		// different classes never collide.
		return owner.getClass().getName() + "#" + key;
	}

	public int getValueInt(Object owner, String key) {
		return PM_Utils.stringToInt(getValueString(owner, key));
	}

	public boolean getValueBoolean(Object owner, String key) {
		// A missing key gives "", which parses to false.
		return Boolean.parseBoolean(getValueString(owner, key));
	}

	public String getValueString(Object owner, String key) {
		return values.getOrDefault(getKey(owner, key), "");
	}

	public boolean hasValueBoolean(Object owner, String key) {
		// Tests only that the key exists, whatever type was stored under it.
		return values.containsKey(getKey(owner, key));
	}

	public void putValueInt(Object owner, String key, int value) {
		values.put(getKey(owner, key), String.valueOf(value));
	}

	public void putValueBoolean(Object owner, String key, boolean value) {
		values.put(getKey(owner, key), String.valueOf(value));
	}

	public void putValueString(Object owner, String key, String value) {
		values.put(getKey(owner, key), value);
	}
}
