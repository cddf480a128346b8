/*
 * Loads the server's picture catalog from tlpd/pm_metadaten_root/session.zip, and the constructor
 * parses it straight away. Each zip entry under "index-files/" is SAX-parsed into Picture objects:
 * each is appended to pictureList, stored in picKeyList under its picture key, and its pm index
 * dir is recorded in allIndexFiles. An entry starting with "pm_session.xml" sets the static
 * sessionVersion and may end the process if the version is too old. The getters return the live
 * collections.
 */
package pm.server.utilities;

import java.awt.Rectangle;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FileUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

/**
 * SERVER
 * 
 *
 */
public class PMS_Pictures implements PM_Interface {
	private static final String TAG = PMS_Pictures.class.getSimpleName();
	/**
	 * Static, so it is shared by all instances; the last pm_session.xml parsed overwrites it, and
	 * it stays 0 until one is parsed.
	 */
	private static int sessionVersion = 0;
	
	public static int getSessionVersion() {
		return sessionVersion;
	}
	
	private List<Picture> pictureList = new ArrayList<Picture>();
	/**
	 * Gets one entry for each index-files entry, so a directory holding several such entries
	 * appears more than once.
	 */
	private List<Path> allIndexFiles = new ArrayList<Path>(); // alle PMIndex Verzeichnisse
	/**
	 * A later picture with the same key replaces the earlier one here, while pictureList keeps
	 * both, so the two sizes can differ.
	 */
	private HashMap<String, Picture> picKeyList = new HashMap<String, Picture>(); // alle Pictures, nach Picture-Key
	/**
	 * When true, the minimum session version check is skipped.
	 */
	private boolean veryFirstSessionZIP = false;
	
	
	public PMS_Pictures(File tlpd, boolean veryFirstSessionZIP) throws Exception {
		this.veryFirstSessionZIP = veryFirstSessionZIP; 
		parseIndexFiles(tlpd);
	}

	public List<Picture> getPictureList() {
		return pictureList;
	}

	/**
	 * alle Index Files die es im tlpd gibt.
	 *  
	 * @return Index Files
	 */
	public List<Path> getAllIndexFiles() {
		return allIndexFiles;
	}

	/**
	 * 
	 * @return Key: Picture-Key (PM_Utils.getPictureKey)
	 */
	public HashMap<String, Picture> getPicKeyList() {
		return picKeyList;
	}

	/**
	 * Read all picture files from session.zip.
	 * 
	 * @param tlpd
	 * @throws Exception
	 */
	private void parseIndexFiles(File tlpd) throws Exception {
		File f = FileUtils.getFile(tlpd, "pm_metadaten_root", "session.zip");
		// Fails before opening the zip, and the message carries the absolute path.
		if (!f.canRead()) {
			throw new Exception("#getAllOrigPictures. Cannot read SessionZIP: " + f.getAbsolutePath());
		}
		ZipFile zipFile = new ZipFile(f, ZipFile.OPEN_READ);
		final String searchPath = "index-files/";
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {

			ZipEntry entry = entries.nextElement();
			String s = entry.getName();
			// Only entries below "index-files/" are index XML; every other entry except
			// pm_session.xml is ignored.
			if (entry.getName().startsWith(searchPath)) {
				InputStream stream = zipFile.getInputStream(entry);
				// aus dem "index-files/" das "index-files" wegkürzen
				String t = entry.getName().replaceFirst(searchPath, "");
				// hole die Datei relativ zum tlpd
				File x = FileUtils.getFile(tlpd, t);
				// hole das Parent dir
				x = x.getParentFile();
				// und das neste. "\pm.metadaten"
				x = x.getParentFile();
				// For an entry "index-files/album/pm.metadaten/index.xml", t is
				// "album/pm.metadaten/index.xml"; two parent steps from
				// tlpd/album/pm.metadaten/index.xml give tlpd/album as pmIndexDir.
				Path pmIndexDir = x.toPath();

				allIndexFiles.add(pmIndexDir);

				// A holder is used because the anonymous handler can only capture effectively
				// final locals; the "bilder" element sets it, and later "bild" elements read it.
				PM_Utils.ValueHolder<Integer> fileId = new PM_Utils.ValueHolder<Integer>();

				SAXParserFactory factory = SAXParserFactory.newInstance();
				// External general and parameter entities are turned off, so the parser does not
				// resolve entity references to outside resources.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();

				parser.parse(stream, new DefaultHandler() {
					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes)
							throws SAXException {
						// The file-id of the enclosing "bilder" element becomes the indexFileId of
						// each following picture.
						if (qName.equals("bilder")) {
							String s = attributes.getValue("file-id");
							int fid = PM_Utils.stringToInt(s);
							fileId.setVal(fid);
						}
						// Each "bild" element yields exactly one Picture, keyed by its "id"
						// attribute and indexFileId.
						if (qName.equals("bild")) {
							String md = null;
							String mod = attributes.getValue("mod-number");
							if (mod != null) {
								md = mod;
							} else {
								md = "-1"; // Bilder ohne Modifikationen
							}
							String mime = attributes.getValue("mime");
							int mNo = PM_Utils.stringToInt(md);
							String picFileName = attributes.getValue("id");
							// "lm-t" is the original's last-modified time, parsed as a long.
							long lmt = PM_Utils.stringToLong(attributes.getValue("lm-t"));
							Picture p = new Picture(picFileName, mNo, pmIndexDir, lmt, fileId.getVal(), mime);
							pictureList.add(p);
							// Speichern mit Unikalem Schlüssel
							picKeyList.put(p.getPictureKey(), p);
						}
					}
				});
			} // endif index/files.xml

			// get the latest sessionVersion from the pm_session.xml
			if (entry.getName().startsWith("pm_session.xml")) {
				InputStream stream = zipFile.getInputStream(entry);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				parser.parse(stream, new DefaultHandler() {
					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes)
							throws SAXException {
						// Only the "version" attribute of the root "pm-session" element matters;
						// it is stored before the check runs.
						if (qName.equals("pm-session")) {
							String s = attributes.getValue("version");
							int version = PM_Utils.stringToInt(s);
							sessionVersion = version;
							checkSessionVersion(version, PMS_Pictures.this.veryFirstSessionZIP);
						}
					}
				});
			}
			
			
		}
		zipFile.close();
	}
	
	/**
	 * Unless this is the very first session zip, a version below 2 prints instructions and stops
	 * the JVM with exit code 0. For example, version 1 exits, while versions 2 and up continue.
	 */
	private void checkSessionVersion(int version, boolean veryFirstSessionZIP) {
		if (veryFirstSessionZIP) {
			return;
		}
		
		if (version < 2) { // Wenigstens version 2
			String s = "You must run PM in 'Client Standalone Mode'. \n" 
					+"  Due to repair external picture modification\n"  
					+"  and migration of B-Sequences.\n"  
					+ "  (After that you can try start again the server)";
			System.out.println("==================================================");
			System.out.println(s);
			System.out.println("==================================================");
			System.exit(0);
		}	
	}

	/**
	 * Infos über das Bild.
	 */
	public static class Picture {
		private String name; // im IndexFile
		private int modNumber; // im IndexFiel; -1 keine Modifizierung
		private Path pmIndexDir; // WICHTIG: Zum Finden das Bildes.
		private long lastModifiedOrig; // im IndexFiel; Letzte änderung des Orignal Bildes.
		private int indexFileId; // im IndexFiel; die file-id des Indexfiles
		private String sequence;
		private int rotation;
		private boolean flip;
		private Rectangle cut; // Darf NULL sein.
		/**
		 * Stays null until the setter is called; nothing in this class derives it.
		 */
		private Path androidRelPathOrig;
		private Path androidRelPathThumb;
		private String mimeType;

		/**
		 * 
		 * @param name - name of the picture
		 * @param modNumber - modification number, -1 = no modification
		 * @param pmIndexDir - the pm.index Dir where the Pictures are store (without picture name)
		 * @param lastModifiedOrig - last modification of the original picture
		 * @param indexFileId - File ID (Picture Bundle)
		 * @param mimeType - which mime type
		 */
		public Picture(String name, int modNumber, Path pmIndexDir, long lastModifiedOrig, int indexFileId, String mimeType) {
			this.name = name;
			this.modNumber = modNumber;
			this.pmIndexDir = pmIndexDir;
			this.lastModifiedOrig = lastModifiedOrig;
			this.indexFileId = indexFileId;
			this.mimeType = mimeType;
		}

		/**
		 * Leaves every field at its default: null paths, names and cut, 0 numbers and flip false.
		 */
		public Picture() {

		}

		public long getLastModifiedOrig() {
			return lastModifiedOrig;
		}

		public String getPictureKey() {
			// The key depends only on indexFileId and name, so mod number, directory and mime type
			// do not affect map identity.
			return PM_Utils.getPictureKey(indexFileId, name);

		}

		public String getSequence() {
			return sequence;
		}

		public String getName() {
			return name;
		}

		public String getMimeType() {
			return mimeType;
		}
		
		public int getModNumber() {
			return modNumber;
		}
		public void setModNumber(int mod) {
			this.modNumber = mod;
			
		}

		public int getIndexFileId() {
			return indexFileId;
		}

		public Path getPmIndexDir() {
			return pmIndexDir;
		}

		public void setAndroidRelPathOrig(Path androidRelPathOrig) {
			this.androidRelPathOrig = androidRelPathOrig;
		}

		public Path getAndroidRelPathOrig() {
			return androidRelPathOrig;
		}

		public void setAndroidRelPathThumb(Path androidRelPathThumb) {
			this.androidRelPathThumb = androidRelPathThumb;
		}

		public Path getAndroidRelPathThumb() {
			return androidRelPathThumb;
		}

		public void setCutRectangle(int x, int y, int width, int height) {
			// Each call replaces the cut with a new Rectangle; a cut of all zeros still counts as
			// no modification.
			this.cut = new Rectangle(x, y, width, height);
		}

		public Rectangle getCutRectangle() {
			return cut;
		}

		public void setRotation(int rotation) {
			this.rotation = rotation;
		}
		
		public int getRotation() {
			return rotation;
		}		
		
		public void setFlip(boolean flip) {
			this.flip = flip;
		}
		
		public boolean getFlip() {
			return flip;
		}		
		

		public boolean hasModifications() {
			// For example, rotation 0, flip false and a cut that is null or (0,0,0,0) give false;
			// a rotation of 90, flip true, or any nonzero cut field gives true. modNumber is not
			// consulted.
			if (rotation == 0 && !flip && (cut == null || cut.x==0 && cut.y==0 && cut.width==0 && cut.height==0))
				return false;
			else 
				return true;		
		}
		
		
		public String toString() {
			// Only the name and index dir are printed.
			return "Name: " + name + ", indexDir: " + pmIndexDir.toString();
		}
	}

}
