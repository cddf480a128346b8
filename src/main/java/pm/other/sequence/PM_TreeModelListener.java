/*
 * Marker listener interface for tree model events; it declares no methods.
 */
package pm.other.sequence;

import java.util.EventListener;

public interface PM_TreeModelListener extends EventListener {

}
