package pm.utilities;

import java.net.URL;

import pm.other.logging.PM_Log;

/**
 * Collect all path resources for global usage:
 * - icon path   (image path)
 * - data path
 * - help text path
 */
public class PM_Resources implements PM_Interface {
	
	private static final String TAG = PM_Resources.class.getSimpleName();
	private static PM_Resources instance = null;
	private static URL urlPictureUnknown = null;
	private static final String ICON_PATH = "images/";
	private static final String DATA_PATH = "data/";
	private static final String HELP_PATH = "helptext/";
	private static final String PICTURE_UNKNOWN = "unknown.jpg";
	private static final String HELP_UNKNOWN = "unknown.txt";
	private static final String PM_PROPERTIES_FILE = "pm-properties.txt";

	/**
	 * Created on first call and then reused.
	 */
	public static PM_Resources getInstance() {
		if (instance == null) 
			instance = new PM_Resources();
		return instance;
	}
	
	private PM_Resources() {
	}
		
	/**
	 * Return URL of a data file.
	 * @return URL of the data file, null if not found.
	 */
	public URL getDataURL(final String fileName) {
		final URL url = getURL(DATA_PATH, fileName); 
		if (url == null) {
			System.out.println("[ERROR] PM_Resources. DataURL for " + fileName + 
					" not found." );
			PM_Log.inst().error(TAG, "Kann data path nicht finden", null);
			return null;
		}
		return url;
	}
	
	/**
	 * Return path of image files. 
	 * @param iconName the name of the image file.
	 * @return URL of the image file, null if not found.
	 */
	public URL getImageURL(final String iconName) {
		final URL url = getURL(ICON_PATH, iconName);
		if (url == null) {
			System.out.println("[ERROR] PM_Resources. ImageURL for " + iconName + 
					" not found." );
			PM_Log.inst().error(TAG, "Kann unknown.jpg nicht finden", null);
			return null;
		}
		return url;
	}
	
	/**
	 * Return path of helptext.
	 * @param fileHelptext name of the helptext. 
	 * @return URL of the helptext, null if not found.
	 */
  public URL getHelpURL(final String fileHelptext) {
    final URL url = getURL(HELP_PATH, fileHelptext);
		if (url == null) {
			final String s = "[ERROR] PM_Resources. HelpPath for " + fileHelptext + " not found.";
      System.out.println(s);
			PM_Log.inst().error(TAG, s, null);
			return null;
		}
		return url;
	}

  /**
   * Return URL of the properties file - PM_PROPERTIES_FILE.
   * @return the url of the main properties file.
   */
  public URL getPmPropertiesURL() {
    // Looked up at the class-path root only, with no directory fallback; null when absent.
    return getClassLoader().getResource(PM_PROPERTIES_FILE);
  }

	/********************************** Internal ****************************************/

	private URL getURL(final String iconName) {
        URL url = getClassLoader().getResource(iconName);
        if (url == null) {
            url = getClassLoader().getResource(iconName);
        }
		return url;
	}
	
	/**
	 * Get the URL from a given directory, else from the root.
	 */
	private URL getURL(final String directory, final String iconName) {
        // Names are relative to the class loader root, so there is no leading slash. Example:
        // "images/" plus "unknown.jpg" is tried first, then plain "unknown.jpg" at the root.
        URL url = getClassLoader().getResource(directory + iconName);
        if (url == null) {
          url = getClassLoader().getResource(iconName);
        }
        return url;
	}
	
	private ClassLoader getClassLoader() {
		// Resources must be reachable by the loader that loaded PM_Resources.
		return getClass().getClassLoader();
	}

}
