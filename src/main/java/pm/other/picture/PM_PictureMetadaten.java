/*
 * Holds the metadata of one picture. Setters for values the user sees call changed(), which sets
 * the update flag and passes the picture to every static listener. The md5 and lg setters,
 * setUpdate and fromXML set fields without notifying. toXML writes only non-empty attributes, and
 * fromXML falls back to defaults for missing ones, so an absent attribute means the default. The
 * actions built here change a value and then repaint every view of the picture.
 */
package pm.other.picture;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.net.URLConnection;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.dom4j.Element;

import pm.other.index.PM_Index;
import pm.other.sequence.PM_SequenceBase;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.utilities.PM_Utils;

/**
 * Metadaten eines Bildes (Kategorie, Index 1/2, Datum, Drehen/Spiegeln, Ausschnitt, Größe, md5/lg,
 * Modifikation, Sequenzen). Jede Änderung durch einen Setter ruft die Change-Listener mit dem Bild.
 */
public class PM_PictureMetadaten implements PM_Interface {

	@SuppressWarnings("unused")
	private static final String TAG = PM_PictureMetadaten.class.getSimpleName();

	/**
	 * Static: each listener hears the changes of every picture.
	 */
	private static final Vector<PM_Listener> changeListener = new Vector<>();

	private final PM_Picture picture;

	private int category = 0;
	private String index1 = "";
	private String index2 = "";
	private LocalDateTime date = IMPORT_DATE_DEFAULT;
	private int rotation = 0; // Grad: 0, 90, 180, 270
	private boolean flip = false;
	private Rectangle cut = new Rectangle();
	private Dimension imageSize = new Dimension();
	private String md5 = "";
	private String lg = "";
	private int modifyNumber = -1;
	private String sequence = ""; // "<shortName>_<pos> ..."
	private String mimeType = "";
	private long lastModified = 0; // lm-t der Indexdatei
	/**
	 * Dirty flag: set by changed() and by setInit(false), cleared only through setUpdate.
	 */
	private boolean update = false;

	public PM_PictureMetadaten(PM_Picture picture) {
		this.picture = picture;
	}

	public static void addChangeListener(PM_Listener listener) {
		if (!changeListener.contains(listener)) {
			changeListener.add(listener);
		}
	}

	private void changed() {
		update = true;
		// The size is read on each pass, so listeners added during notification are called as
		// well.
		for (int i = 0; i < changeListener.size(); i++) {
			changeListener.elementAt(i).actionPerformed(new PM_Action(picture));
		}
	}

	// ---------------- actions (key bindings) ----------------

	public Action getActioCategory(final int cat) {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setCategory(cat);
				PM_Index.repaintAllPictureViews(picture);
			}
		};
	}

	public Action getActionRotate(final Rotate rotate) {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Right adds 90 and left adds 270, which is -90 modulo 360. setRotation
				// normalises: 0 turned left gives 270, and 270 turned right gives 360, which
				// becomes 0.
				setRotation(rotation + (rotate == Rotate.RIGHT ? 90 : 270));
				PM_Index.repaintAllPictureViews(picture);
			}
		};
	}

	public Action getActionFlip() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setFlip(!flip);
				PM_Index.repaintAllPictureViews(picture);
			}
		};
	}

	// ---------------- category, index 1/2, date ----------------

	public int getCategoryInt() {
		return category;
	}

	public String getCategoryString() {
		// Category 0 means none and is shown as empty; toXML then leaves out "cat".
		return category == 0 ? "" : String.valueOf(category);
	}

	public void setCategory(int category) {
		this.category = category;
		changed();
	}

	public String getIndex1() {
		return index1;
	}

	public void setIndex1(String index1) {
		this.index1 = index1;
		changed();
	}

	public String getIndex2() {
		return index2;
	}

	public void setIndex2(String index2) {
		this.index2 = index2;
		changed();
	}

	public LocalDateTime getDateCurrent() {
		return date;
	}

	public Date getDateCurrent_deprecated() {
		// Converts using the system default time zone.
		return Date.from(date.atZone(ZoneId.systemDefault()).toInstant());
	}

	public void setDateCurrent(LocalDateTime date) {
		this.date = date;
		changed();
	}

	// ---------------- rotation, flip, cut, size ----------------

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int degree) {
		// The double modulo maps any int into 0..359: -90 % 360 is -90, plus 360 gives 270; 450
		// gives 90.
		rotation = ((degree % 360) + 360) % 360;
		changed();
	}

	public boolean getFlip() {
		return flip;
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
		changed();
	}

	public Rectangle getCutRectangle() {
		// A copy, so callers cannot change the stored rectangle; the setter also stores a copy.
		return new Rectangle(cut);
	}

	public boolean hasCutRectangle() {
		// The default empty rectangle counts as no cut.
		return cut.width > 0 && cut.height > 0;
	}

	public void setCutRectangle(Rectangle cut) {
		this.cut = new Rectangle(cut);
		changed();
	}

	public Dimension getImageSize() {
		return imageSize;
	}

	public void setImageSize(Dimension imageSize) {
		this.imageSize = new Dimension(imageSize);
		changed();
	}

	public String getResolutionString() {
		// For example "4000 x 3000".
		return imageSize.width + " x " + imageSize.height;
	}

	public String getMimeType() {
		if (mimeType.isEmpty()) {
			// Guessed from the lower-cased file name and cached. When nothing is guessed, the
			// value stays empty and is guessed again on the next call.
			String mt = URLConnection.guessContentTypeFromName(picture.getName().toLowerCase());
			mimeType = mt == null ? "" : mt;
		}
		return mimeType;
	}

	// ---------------- file identity ----------------

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		// Neither md5 nor lg calls changed(), so setting them neither marks the picture nor
		// notifies anyone.
		this.md5 = md5;
	}

	public boolean hasMd5() {
		return !md5.isEmpty();
	}

	public String getLg() {
		return lg;
	}

	public long getLgLong() {
		return PM_Utils.stringToLong(lg);
	}

	public void setLg(String lg) {
		this.lg = lg;
	}

	// ---------------- modification ----------------

	/** -1 = keine Modifikation, 0 = Original, n = Version n */
	public int getModifyNumber() {
		return modifyNumber;
	}

	public void setModifyNumber(int modifyNumber) {
		this.modifyNumber = modifyNumber;
		changed();
	}

	public boolean isModified() {
		// Only versions from 1 up count: 0, the original, and -1 are both false.
		return modifyNumber > 0;
	}

	// ---------------- sequences ----------------

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		// Trimming keeps split(" ") from producing a leading empty entry; an empty entry fails
		// both checks below.
		this.sequence = sequence.trim();
		changed();
	}

	public boolean hasExtendedSequence() {
		for (String s : sequence.split(" ")) {
			if (s.startsWith("x")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True, wenn ein Eintrag zu einer Sequenz gehört, die ein Album hält: "x" Sequenzen und die
	 * "b" Sequenzen in PM_SequenceBase.getSequenceInAlbum().
	 */
	public boolean hasAlbumSequence() {
		for (String s : sequence.split(" ")) {
			if (s.startsWith("x")) {
				return true;
			}
			// i > 0 requires a non-empty prefix before '_': "b3_12" compares "b3" with the short
			// name of each album sequence.
			int i = s.indexOf('_');
			for (PM_SequenceBase b : PM_SequenceBase.getSequenceInAlbum()) {
				if (i > 0 && s.substring(0, i).equals(b.getShortName())) {
					return true;
				}
			}
		}
		return false;
	}

	// ---------------- dirty flags, copy ----------------

	public boolean getUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	/** false: neues Bild ohne Daten aus einer Indexdatei, es muss geschrieben werden */
	public void setInit(boolean init) {
		// Passing true changes nothing; only false marks the picture for writing.
		if (!init) {
			update = true;
		}
	}

	/** Übernimmt die Werte in ein neues Bild (ohne Datei-Identität, Versionen und Sequenzen). */
	public void copyPicture(PM_Picture target) {
		PM_PictureMetadaten m = target.meta;
		// Fields are written directly so that the target notifies once, through the single
		// changed() at the end, which also marks the target as updated.
		m.category = category;
		m.index1 = index1;
		m.index2 = index2;
		m.date = date;
		m.rotation = rotation;
		m.flip = flip;
		// Cut and size are copied as new objects, so the two pictures share no mutable state.
		m.cut = new Rectangle(cut);
		m.imageSize = new Dimension(imageSize);
		m.mimeType = mimeType;
		m.changed();
	}

	// ---------------- index file (element "bild") ----------------

	public void fromXML(Element e) {
		// Fields are set directly without changed(), so loading neither marks the picture nor
		// notifies listeners.
		mimeType = e.attributeValue("mime", "");
		lastModified = PM_Utils.stringToLong(e.attributeValue("lm-t"));
		String mod = e.attributeValue("mod-number");
		// A missing "mod-number" means -1, matching toXML, which leaves out negative values.
		modifyNumber = mod == null ? -1 : PM_Utils.stringToInt(mod);
		category = PM_Utils.stringToInt(e.attributeValue("cat"));
		index1 = e.attributeValue("index1", "");
		index2 = e.attributeValue("index2", "");
		String d = e.attributeValue("date");
		if (d != null) {
			// The date is read in LocalDateTime.toString form, as toXML writes it; when it is
			// missing, the current date stays.
			date = LocalDateTime.parse(d);
		}
		sequence = e.attributeValue("seq", "");
		md5 = e.attributeValue("md5", "");
		lg = e.attributeValue("lg", "");
		imageSize = new Dimension(PM_Utils.stringToInt(e.attributeValue("width")),
				PM_Utils.stringToInt(e.attributeValue("height")));
		// "x,y,w,h". A missing attribute splits into one element, so the cut is left unchanged.
		String[] c = e.attributeValue("cut", "").split(",");
		if (c.length == 4) {
			cut = new Rectangle(PM_Utils.stringToInt(c[0]), PM_Utils.stringToInt(c[1]),
					PM_Utils.stringToInt(c[2]), PM_Utils.stringToInt(c[3]));
		}
		rotation = PM_Utils.stringToInt(e.attributeValue("rotation"));
		// parseBoolean returns false for a missing attribute; toXML writes only "true".
		flip = Boolean.parseBoolean(e.attributeValue("flip"));
	}

	public void toXML(Element e) {
		// The id is written without the empty check that put applies.
		e.addAttribute("id", picture.getName());
		put(e, "mime", getMimeType());
		put(e, "lm-t", String.valueOf(lastModified));
		// -1 is left out, while 0 (the original) is written.
		put(e, "mod-number", modifyNumber < 0 ? "" : String.valueOf(modifyNumber));
		put(e, "cat", getCategoryString());
		put(e, "index1", index1);
		put(e, "index2", index2);
		put(e, "date", date.toString());
		put(e, "seq", sequence);
		put(e, "md5", md5);
		put(e, "lg", lg);
		put(e, "width", String.valueOf(imageSize.width));
		put(e, "height", String.valueOf(imageSize.height));
		put(e, "cut", hasCutRectangle() ? cut.x + "," + cut.y + "," + cut.width + "," + cut.height : "");
		// Rotation 0 and an unset flip are left out, as the defaults.
		put(e, "rotation", rotation == 0 ? "" : String.valueOf(rotation));
		put(e, "flip", flip ? "true" : "");
	}

	private static void put(Element e, String name, String value) {
		// Null or empty values are never written.
		if (value != null && !value.isEmpty()) {
			e.addAttribute(name, value);
		}
	}
}
