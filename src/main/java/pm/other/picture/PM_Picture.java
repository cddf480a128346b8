package pm.other.picture;

import java.awt.Dimension;
import java.awt.Image;
import java.lang.ref.SoftReference;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.server.access.PM_Access;
import pm.utilities.PM_ImageMetadaten;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

/**
 * 
 * Ein Bild.
 *
 */


public class PM_Picture implements PM_Interface {

	private final static String TAG = PM_Picture.class.getSimpleName();

	public final PM_PictureMetadaten meta;

	private String name; // vie22.jpg; auch bei modifizierte Bilder immer derselbe name

	private int indexKey; // der Key unter dem die Bilderliste für das Verzeichnis gespeichert ist.

	private boolean imageReduced = false; // Bild ist skaliert. Wichtig:
											// nur für die imageOriginal im Ram gedacht!!!!!
	
	private Image imageOriginal = null; // originales Bild im Speicher

	private Path pathImportFile;

	/**
	 * Kleines Bild als SoftReference. Die Garbage Collection darf es bei Speicherbedarf
	 * freigeben; es wird dann bei Bedarf neu geladen.
	 */
	private SoftReference<Image> srImageThumbnail = null;

	// Konstruktor
	public PM_Picture(final int indexKey, final String name) {
		this.name = name;
		this.indexKey = indexKey;
		// name and indexKey are assigned first because meta receives this while the constructor is
		// still running.
		meta = new PM_PictureMetadaten(this);
	}

	public Path getPathImportFile() {
		return pathImportFile;
	}

	public boolean importMode() {
		return pathImportFile != null;
	}

	public void setPathImportFile(Path path) {
		pathImportFile = path;
	}

	public void setImageReduced(boolean reduced) {
		imageReduced = reduced;
	}

	public boolean getImageReduced() {
		return imageReduced;
	}

	public int getIndexKey() {
		return indexKey;
	}

	public void setIndexKey(int indexKey) {
		this.indexKey = indexKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPictureKey() {
		// Für Picture-Map
		return PM_Utils.getPictureKey(indexKey, name);
	}

	@SuppressWarnings("null")
	public Path getRelPathMetadata() throws Exception {

		// Für das aktuelle Bild, relativ zum parentDir
		// Kann null sein, wenn das picture auf <pictures> zeigt.
		final Path relPictDir = PM_Pictures.getIndexFile(indexKey).getRelPathPictureDir();

		final Path relFileMeta;
		// A null directory means the picture lies directly in the pictures root, so the metadata
		// path is just "pm.metadaten".
		if (relPictDir == null)
			relFileMeta = Paths.get("pm.metadaten"); // Root-pictures,
																				// Parent-Path ist
																					// null
		else
			relFileMeta = Paths.get(relPictDir.toString(),
					"pm.metadaten");

		return relFileMeta;

	}

	/**
	 * Besser gesagt, liefert das modified-Verzeichnis der metatxt.
	 */

	public Path getAbsPathModifiedTXT() throws Exception {

		final Path absRoot = FileUtils.getFile(
				PM_Utils.getHomeDir(),
				".photo-manager",
				"metaroot-runtime",
				"mod-txt-files" ).toPath();

		final Path rel = getRelPathMetadata();
		// For vie22.jpg in ordner1 this gives
		// mod-txt-files/ordner1/pm.metadaten/pm.modified/vie22.jpg_mod-txt below the home
		// directory.
		return Paths.get(absRoot.toString(), rel.toString(), "pm.modified",
				name + "_mod-txt");
	}

	/**
	 * Liefert relatives Verzeichnis, in dem die skalierten Bilder gespeichert werden.
	 * 
	 * Z.B. Meta-Verzeichnis: ~\pictures\ordner1\meta1
	 * Das skalierte Bild: ~\pictures\ordner1\meta1/pm.reduced\vie22.jpg
	 */

	public Path getRelPathReduced(final int modNumber) throws Exception {

		// Liefert relativen Pfad, im darüber liegenden Verzeichnis.
		// Z.B., Meta-Verzeichnis: ~\pictures\ordner1\meta1
		// Das skalierte Bild: ~\pictures\ordner1\meta1/pm.reduced\vie22.jpg

		final Path mdPath = getRelPathMetadata();

		// A modNumber of zero or less selects the unmodified picture, stored under its own name in
		// pm.reduced. History versions go to pm.modified with the mod number and "_reduced"
		// appended to the name.
		if (modNumber <= 0)
			return Paths.get(mdPath.toString(), "pm.reduced", name);
		else
			return Paths.get(mdPath.toString(), "pm.modified",
					name + PM_Utils.getModNumber(modNumber) + "_reduced");
	}

	/**
	 * Relativen Pfad des Originalbildes ab pictures-Root.
	 */

	public Path getRelPathOrig() throws Exception {
		// This uses the picture's current modify number from its metadata.
		return getRelPathOrig(meta.getModifyNumber());
	}

	public Path getRelPathOrig(final int modifyNumberRef) throws Exception {

		// Liefert relativen Pfad zum Originalbild, das zu modifyNumberRef gehört.

		// Original-Picture

		if (modifyNumberRef <= 0) {

			// Für das Verzeichnis zu dem das Bild gehört. Wenn null, dann gehört das Bild zum
			// <pictures>-Verzeichnis!
			// Ist der relative Pfad

			final Path relPathParentDir = PM_Pictures.getIndexFile(indexKey).getRelPathPictureDir();

			if (relPathParentDir == null)
				return Paths.get(name); // Root-pictures, Parent-Path ist null

			return Paths.get(relPathParentDir.toString(), name);
		}

		// Bild der History

		final String modPictName = name + PM_Utils.getModNumber(modifyNumberRef);
		final Path mdPath = getRelPathMetadata();
		return Paths.get(mdPath.toString(), "pm.modified",
				modPictName);
	}

	/**
	 * Liefert zum aktuellen Bild das Thumbnail (kleinere Variante).
	 * 
	 * Z.B. in ~\pictures\ordner1\meta1\pm.thumbnails\vie22.jpg_th
	 */

	public Path getRelPathThumb(final int modifyNumberRef) throws Exception {

		// Liefert relativen Pfad zum Thumbnail, das zu modifyNumberRef gehört.

		if (modifyNumberRef <= 0)
			return getRelPathThumb();
	
		final String modPictName = name + PM_Utils.getModNumber(modifyNumberRef) + "_th";
		final Path mdPath = getRelPathMetadata();
		return Paths.get(mdPath.toString(), "pm.modified", modPictName);
	}

	public Path getRelPathThumb() throws Exception {

		// Für das Verzeichnis zu dem das Bild gehört. Wenn null, dann gehört das Bild zum
		// <pictures>-Verzeichnis!
		// Ist der relative Pfad

		final Path mdPath = getRelPathMetadata();

		return Paths.get(mdPath.toString(), "pm.thumbnails", name + "_th");
	}

	/**
	 * LargeVal und MD5 lesen, wenn sie noch nicht gesetzt wurden.
	 */

	public void setLgAndMD5() throws Exception {

		// This returns early once an MD5 is present, so the file is not read again.
		if (meta.hasMd5())
			return;

		final Path relPathPictureDir = PM_Pictures.getIndexFile(indexKey).getRelPathPictureDir();

		// Root-pictures, Parent-Path ist null
		final Path relPathImageOriginal = (relPathPictureDir == null)
				? Paths.get(name)
				: Paths.get(relPathPictureDir.toString(), name);
		
		PM_Access.getInstance().setLgAndMD5(this, relPathImageOriginal);
	}

	/*
	 * Image-Access für originales Bild
	 */

	public void setImageOriginal(final Image image) {
		imageOriginal = image;
	}

	public boolean hasImageOriginal() {
		// In import mode the in-memory original is reported as absent even when one has been set.
		if (importMode())
			return false;
		return
			imageOriginal != null;
	}

	public Image getImageOriginal() {
		if (importMode())
			return null;
		return
			imageOriginal;
	}

	/*
	 * Image-Access für Thumbnail
	 */

	public void removeImageThumbnail() {
		srImageThumbnail = null;
	}

	public void removeImageOriginal() {
		imageOriginal = null;
	}
	
	public Image getImageThumbnail() {

		// In import mode no thumbnail is returned or loaded.
		if (importMode())
			return null;
	
		// The thumbnail is only softly held, so the garbage collector may clear it under memory
		// pressure; a null here means it must be loaded again.
		Image i = (srImageThumbnail == null) ? null : srImageThumbnail.get();

		if (i == null) {

			Path relpathThumb = null;
			try {
				// The path is resolved only for the log message; if this call throws, the message
				// shows "null".
				relpathThumb = getRelPathThumb();
				i = PM_Access.getInstance().getImageThumbnail(this);

			} catch (final Exception e) {
				PM_Log.inst().error(TAG, "#getImageThumbnail. Image not found: "
						+ String.valueOf(relpathThumb),
						null);
				return null;

			}

			// If loading returned null, the null is wrapped too, so the next call tries loading
			// again instead of caching a miss.
			setSoftReferenceImageThumbnail(i);
		}

		return i;
	}

	public void setSoftReferenceImageThumbnail(final Image image) {
		srImageThumbnail = new SoftReference<>(image);
	}

	public boolean hasImageThumbnail() {
		if (importMode())
			return false;
	
		return (srImageThumbnail == null ? null : srImageThumbnail.get()) != null;
	}

	/**
	 * Liest die Originalbilder über PM_ReadImageOriginal ein.
	 */

	public static void readImageOriginal(PM_Picture picture, List<PM_Picture> listPictures, String nameVerz) {
		PM_ReadImageOriginal.getInstance().readImages(picture, listPictures, nameVerz);
	}
	
	public static void flushAllImagesOriginal() {
		PM_ReadImageOriginal.getInstance().readImages(null, new ArrayList<>(), null);
	}

	/**
	 * Alle Metadaten des Bildes.
	 * Kann null sein.
	 */

	public PM_ImageMetadaten getImageMetadaten() {

		try {
			return PM_Access.getInstance().getImageMetadaten(this);
		}
		catch (Exception e) {
			// Any failure becomes null, so callers must handle a missing result.
			return null;
		}
	}

	/**
	 * Liefert Seitenverhältnis, Breite / Höhe.
	 */

	public double getImageOriginalRatio() {

		final Dimension imageSize = meta.getImageSize();
		// With a height of 0 the double division gives Infinity, or NaN if width is also 0, rather
		// than throwing. For example, 4000 x 3000 gives about 1.333.
		return (double) imageSize.width / (double) imageSize.height;
	}

	@Override
	public String toString() {
	   
	   // The result has the form indexKey_name, for example 3_vie22.jpg.
	   return Integer.toString(indexKey) + "_" + name;
	}
}
