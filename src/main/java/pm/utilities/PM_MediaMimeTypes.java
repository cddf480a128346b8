/*
 * Reports which picture formats the program accepts by keeping only PNG, JPEG and TIFF from the
 * MIME types ImageIO can write. It judges files by the content type that Files.probeContentType
 * returns. A single lazily created instance holds the filtered list, built once by init.
 * isPictureFile, getMimeType and getSupportedImportNames read that list, while the static
 * isPictureFileMimeType checks for JPEG alone.
 */
package pm.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import pm.other.logging.PM_Log;

/**
 * Get named mime type for importable picture files.
 */
public class PM_MediaMimeTypes implements PM_Interface {
	private static final String TAG = PM_MediaMimeTypes.class.getSimpleName();
  private static PM_MediaMimeTypes instance = null;
	private List<String> types = null;
	
	/**
	 * Creates the instance on the first call and fills its type list before returning it, so
	 * callers never see a null list.
	 */
	public static PM_MediaMimeTypes getInstance() {
		if (instance == null) {
      instance = new PM_MediaMimeTypes();
      instance.init();
		}
		return instance;
	}

	private PM_MediaMimeTypes() {
	}

	/**
	 * Keeps only the three formats below, in the order ImageIO reports them; a format ImageIO
	 * cannot write stays out, and one reported twice is added twice.
	 */
	private void init() {
		types = new ArrayList<String>();
		final String[] ss = ImageIO.getWriterMIMETypes();
		for (final String s : ss) {
			if (s.equals("image/png"))
					types.add(s);
			if (s.equals("image/jpeg"))
					types.add(s);
			if (s.equals("image/tiff"))
					types.add(s);
		}
	}

	/**
	 * Returns the internal list itself, so changes a caller makes to it affect every later check.
	 */
	public List<String> getWriterMimeTypes() {
		return types;
	}
	
	public List<String> getSupportedMIMETypes() {
		final String[] ss = ImageIO.getWriterMIMETypes();
		 return Arrays.asList(ss);
	 }
	
	public String getSupportedImportNames() {
    String _types = "";
    // Each name gets two leading spaces: with PNG and JPEG kept the result is "  PNG  JPEG", and
    // an empty list gives "".
    for (final String type : getWriterMimeTypes()) {
      _types += "  "  + mimeTypeToName (type);
    }
    return _types;
	}
	
  private String mimeTypeToName(final String mimeType) {
    switch (mimeType) {
      case "image/png":
        return "PNG";
      case "image/tiff":
        return "TIFF";
      case "image/jpeg":
        return "JPEG";
      default:
        return "";
    }
  }

  /**
	 * Return true, if this file is a JPEG picture.
	 * @param f to check. Symlinks return false.
	 * @return true if this file is a JPEG picture file. 
	 */
	public static boolean isPictureFileMimeType (final File f) {
		if (f == null)
			return false;
		if (! f.isFile())
			return false;
		if (PM_Utils.isSymlink(f))
			return false;
    String mt = "";
		Path path = null;
		try {
			path = Paths.get(f.getAbsolutePath());
			// probeContentType may return null when it cannot determine a type, and the null check
			// below turns that into false.
			mt = Files.probeContentType(path);
		} catch (final IOException e) {
			return false;
		}
    if (mt == null)
      return false;
    if (mt.equals("image/jpeg"))
		    return true;
		return false;
	}
	
	/**
	 * Return true, if this file has one of the writer mime types.
	 * @param f to check. Symlinks return false.
	 * @return true if this file is a picture file. 
	 */
	public boolean isPictureFile (final File f) {
		if (f == null)
			return false;
		if (! f.isFile())
			return false;
		if (PM_Utils.isSymlink(f))
			return false;
    String mt = "";
		try {
			mt = Files.probeContentType(f.toPath());
		} catch (final IOException e) {
			return false;
		}
		if (mt == null)
      return false;
		if (getWriterMimeTypes().contains(mt))
      return true;
		return false;
	}
		/**
		 * On an IOException the result stays an empty string; a type outside the kept list is
		 * logged but still returned, so callers must check it themselves.
		 */
		public String getMimeType (final Path p) { 
		String mt = "";
		try {
			mt = Files.probeContentType(p);
		} catch (final IOException e) {
      PM_Log.inst().prog(TAG, "#getMimeType. cannot get mime type. file = " + p.toString());
		}
		if (getWriterMimeTypes().contains(mt))
			return mt;
    PM_Log.inst().prog(TAG, "#getMimeType. invalid mime type = " + mt + ", file = " + p.toString());
		return mt;
	}
	public String getMimeType (final File f) throws Exception {
		return null;
	}

}
