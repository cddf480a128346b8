/*
 * Event object that only carries its source, handed to EventObject.
 */
package pm.other.sequence;

import java.util.EventObject;

public class PM_TreeModelEvent extends EventObject {

	public PM_TreeModelEvent(Object source) {
		super(source);
	}

}
