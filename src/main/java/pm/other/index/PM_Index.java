/*
 * Ties one picture list to its view, focus manager and controller, and keeps a static registry of
 * every index created. Each data change refreshes this view and repaints the viewport of every
 * registered index. A metadata change of a picture repaints that picture in all views. Indexes are
 * made only through the three factory methods, and each one chooses the view class.
 */
package pm.other.index;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import pm.other.focus.PM_IndexFocusManager;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureMetadaten;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_sub.SubWindowBaseUI;

/**
 * A thumbnail index: its data, its view, its focus manager and its controller.
 */
public class PM_Index {
	private static final String TAG = PM_Index.class.getSimpleName();

	/**
	 * Filled by the constructor and never emptied here, so every index created stays in this list.
	 */
	private static final List<PM_Index> allIndex = new ArrayList<>();

	public final PM_IndexData indexData = new PM_IndexData();
	private final PM_IndexController indexController = new PM_IndexController(this);
	private final PM_IndexView indexView;
	private final PM_IndexFocusManager indexFocusManager;

	static {
		// metadata changed (category, rotation, ...): show it at once
		PM_PictureMetadaten.addChangeListener(a -> {
			if (a.getObject() instanceof PM_Picture)
				repaintAllPictureViews((PM_Picture) a.getObject());
			return true;
		});
	}

	private PM_Index(Function<PM_Index, PM_IndexView> view) {
		// The view is built with this index before the focus manager, which is handed both the
		// view and the data.
		indexView = view.apply(this);
		indexFocusManager = new PM_IndexFocusManager(this, indexView, indexData);
		indexData.addChangeListener(a -> {
			indexView.indexDataChanged();
			// the other views show what this index holds (green corner, temporary sequences)
			for (PM_Index i : allIndex)
				i.indexView.repaintViewport();
			return true;
		});
		allIndex.add(this);
	}

	public static PM_Index createIndexLeft() {
		return new PM_Index(PM_IndexViewLeft::new);
	}

	public static PM_Index createIndexRight() {
		return new PM_Index(PM_IndexViewRight::new);
	}

	public static PM_Index createIndexImport() {
		return new PM_Index(PM_IndexViewImport::new);
	}

	public static List<PM_Index> getAllIndex() {
		// Returns a copy, so callers cannot change the registry.
		return new ArrayList<>(allIndex);
	}

	public static void repaintAllPictureViews(PM_Picture picture) {
		for (PM_Index index : allIndex)
			index.indexView.repaintPictureView(picture);
	}

	/** the window this index belongs to */
	public void init(PM_WindowBase windowBase) {
		// Stores the owning window on the view.
		indexView.windowBase = windowBase;
	}

	public void setSubWindow(SubWindowBaseUI subWindow) {
		indexFocusManager.setSubWindow(subWindow);
	}

	public PM_IndexData getIndexData() {
		return indexData;
	}

	public PM_IndexView getIndexView() {
		return indexView;
	}

	public PM_IndexController getIndexController() {
		return indexController;
	}

	public PM_IndexFocusManager getIndexFocusManager() {
		return indexFocusManager;
	}
}
