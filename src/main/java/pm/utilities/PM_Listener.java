package pm.utilities;

import java.util.EventListener;

/**
 * Generic listener for simple messages.
 * @see also PM_ListenerX for extended messages.
 */
public interface PM_Listener extends EventListener {

	/**
	 * The result is used by PM_ListChooser to keep or drop a file for DISPLAY_FILE.
	 */
	public boolean actionPerformed (PM_Action e);

}
