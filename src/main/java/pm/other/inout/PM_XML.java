package pm.other.inout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import pm.other.logging.PM_Log;
import pm.utilities.PM_XML_Utils;

/**
 * Base of the XML files: reads xmlFile into document and writes it back.
 */
public class PM_XML extends PM_XML_Utils {

	private static final String TAG = PM_XML.class.getSimpleName();

	protected File xmlFile = null;
	protected String rootTagName = null;
	protected Document document = null;

	/**
	 * Mode 1 reads the existing file. Mode 4 reads it when it can be read, otherwise it starts an
	 * empty document with the root rootTagName. A file that cannot be parsed is logged and also
	 * gives an empty document.
	 */
	protected void openDocument(int mode) {
		if (mode != 4 || xmlFile.canRead()) {
			try {
				document = new SAXReader().read(xmlFile);
				return;
			} catch (Exception e) {
				PM_Log.inst().error(TAG, "#openDocument. " + xmlFile + ": " + e.getMessage(), null);
			}
		}
		document = DocumentHelper.createDocument();
		if (rootTagName != null) document.addElement(rootTagName);
	}

	/** Writes document to xmlFile; true when that worked. */
	protected boolean writeDocument() {
		File parent = xmlFile.getAbsoluteFile().getParentFile();
		if (parent != null) parent.mkdirs();
		try (OutputStream out = new FileOutputStream(xmlFile)) {
			XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
			writer.write(document);
			writer.flush();
			return true;
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#writeDocument. " + xmlFile + ": " + e.getMessage(), null);
			return false;
		}
	}

	/** Sets the attribute; null removes it. */
	protected void updateAttribute(Element e, String name, String value) {
		e.addAttribute(name, value);
	}

	/** Sets the text of the child tag, which is added when missing. */
	protected void addTag(Element parent, String tag, String text) {
		Element child = parent.element(tag);
		if (child == null) child = parent.addElement(tag);
		child.setText(text);
	}
}
