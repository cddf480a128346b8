package pm.utilities;

import java.util.EventListener;

/**
 * Generic listener for simple messages.
 * Also for extended messages.
 */
public interface PM_ListenerX extends EventListener {

	public boolean actionPerformed(PM_Action e);

	/**
	 * Overload for extended messages; an implementation must provide both methods.
	 */
	public boolean actionPerformed(PM_ActionX e);

}
