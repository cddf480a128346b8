package pm.utilities;

import java.awt.Color;
import java.time.LocalDateTime;

/**
 * Constants and enums shared by the whole program.
 */
public interface PM_Interface {

	public static final Color COLOR_WINDOW_BACKGROUND = Color.WHITE;
	public static final Color COLOR_COMPONENT_FOCUS = new Color(255, 255, 180);
	public static final Color COLOR_COMPONENT_FOCUS_LOST = new Color(230, 230, 230);
	public static final Color COLOR_HEADER_FOCUS = new Color(150, 190, 255);
	public static final Color COLOR_HEADER_FOCUS_LOST = new Color(215, 225, 240);
	public static final Color COLOR_LABEL_CHANGED = new Color(255, 120, 120);
	public static final Color COLOR_WARNING = new Color(230, 40, 40);
	public static final Color COLOR_STATUS_PANEL_READ_ONLY = new Color(255, 200, 120);

	/** Capture date of a picture that neither EXIF nor its file name dates. */
	public static final LocalDateTime IMPORT_DATE_DEFAULT = LocalDateTime.of(1900, 1, 1, 0, 0);

	public enum StartType {
		NORMAL_START, FIRST_START_LOCAL, FIRST_START_REMOTE, SECOND_START_LOCAL, SECOND_START_REMOTE,
		THIRD_START_LOCAL, THIRD_START_REMOTE
	}

	public enum StartMode {
		QUIT, READ_MODE, WRITE_MODE
	}

	public enum SearchSortType {
		TIME, SEQ, NONE
	}

	public enum SearchType {
		SEQ, EXPR
	}

	public enum DragAndDropType {
		NEW_SEQUENCE_ALBUM, PICTURE_VIEW, TREE_NODE
	}

	/** The names are sent over the wire: do not override toString(). */
	public enum ClientStatus {
		RUNNING, DOWN, INVALID_STATUS
	}

	public enum IndexType {
		INDEX_1, INDEX_2, ALBUM
	}

	public enum SequenceType {
		BASE, ALBUM, EXTENDED, NEW
	}

	public enum Rotate {
		LEFT, RIGHT
	}
}
