/*
 * Adds nothing to PM_Action; each constructor hands its arguments straight to the matching
 * superclass one.
 */
package pm.utilities;

/**
 * Extended message for PM_ListenerX.
 */
public class PM_ActionX extends PM_Action {

	public PM_ActionX(Object object) {
		super(object);
	}

	public PM_ActionX(Object object, int type) {
		super(object, type);
	}

	public PM_ActionX(Object object, int type, String string) {
		super(object, type, string);
	}
}
