package pm.utilities;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * Texts of the user interface from the bundle i18n/pm_messages. A missing bundle or key gives the
 * key itself.
 */
public class PM_I18n {

	private static final String TAG = PM_I18n.class.getSimpleName();
	private static final String BUNDLE = "i18n.pm_messages";
	private static final Vector<PM_Listener> changeListener = new Vector<>();
	private static ResourceBundle bundle = null;
	private static Locale locale = null;

	/** Loads the bundle; the language change listeners run when the locale changes. */
	public static void setResourceBundle(Locale newLocale) {
		boolean changed = locale != null && !locale.equals(newLocale);
		locale = newLocale;
		try {
			bundle = ResourceBundle.getBundle(BUNDLE, newLocale);
		} catch (MissingResourceException e) {
			bundle = null;
		}
		if (changed) {
			for (PM_Listener l : changeListener) l.actionPerformed(new PM_Action(null));
		}
	}

	public static String getMsg(String key) {
		if (bundle == null || !bundle.containsKey(key)) return key;
		return bundle.getString(key);
	}

	public static void addChangeListener(PM_Listener listener) {
		if (!changeListener.contains(listener)) changeListener.add(listener);
	}

	/** Puts the texts of the option pane buttons into the UIManager. */
	public static void setAndFileUIManager() {
		for (String key : new String[] { "okButtonText", "cancelButtonText", "yesButtonText", "noButtonText" }) {
			UIManager.put("OptionPane." + key, getMsg(key));
		}
	}
}
