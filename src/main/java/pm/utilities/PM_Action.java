package pm.utilities;

/**
 * Message given to PM_Listener and PM_ListenerX: an object, a type and a string.
 * The object may be null.
 */
public class PM_Action {

	private final Object object;
	private final int type;
	private final String string;

	public PM_Action(Object object) {
		this(object, 0, null);
	}

	public PM_Action(Object object, int type) {
		this(object, type, null);
	}

	public PM_Action(Object object, int type, String string) {
		this.object = object;
		this.type = type;
		this.string = string;
	}

	public Object getObject() {
		return object;
	}

	public int getType() {
		return type;
	}

	public String getString() {
		return string;
	}
}
