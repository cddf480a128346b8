package pm.utilities;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * dom4j helpers. A missing attribute reads as "" or 0.
 */
public class PM_XML_Utils {

	private static final String TAG = PM_XML_Utils.class.getSimpleName();

	/** All elements the XPath selects below start (e.g. "//home/bilder" or "pm-drucker"); never null. */
	public static List<Element> getElementListe(Node start, String xpath) {
		List<Element> list = new ArrayList<>();
		for (Node n : start.selectNodes(xpath)) {
			if (n instanceof Element) list.add((Element) n);
		}
		return list;
	}

	public static String getAttribute(Element e, String name) {
		return e.attributeValue(name, "");
	}

	public static int getAttributeInt(Element e, String name) {
		return PM_Utils.stringToInt(getAttribute(e, name));
	}

	public static double getAttributeDouble(Element e, String name) {
		try {
			return Double.parseDouble(getAttribute(e, name));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
