/*
 * Keeps one shared list of picture formats. The constructor adds one PM_PictureFormatMaxPaper
 * named "maximal" for each registered paper format, in registration order, and addBildFormat
 * appends more. getAllFormats returns the list itself, so callers see later additions and can
 * change it.
 */
package pm.other.print;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Alle Bildformate: je Papierformat eins, das die Felder ganz füllt, und die aus den Einstellungen
 * (bild-format).
 */
public class PM_PictureFormatCollection {

	private static final String TAG = PM_PictureFormatCollection.class.getSimpleName();
	private static PM_PictureFormatCollection instance = null;
	private final List<PM_PictureFormat> allFormats = new ArrayList<>();

	private PM_PictureFormatCollection() {
		for (PM_PaperFormat pf : PM_PaperFormat.getAllPaperFormats()) {
			allFormats.add(new PM_PictureFormatMaxPaper(pf, new Rectangle(), "maximal"));
		}
	}

	public static PM_PictureFormatCollection getInstance() {
		if (instance == null) {
			instance = new PM_PictureFormatCollection();
		}
		return instance;
	}

	public void addBildFormat(PM_PictureFormat format) {
		allFormats.add(format);
	}

	public List<PM_PictureFormat> getAllFormats() {
		return allFormats;
	}
}
