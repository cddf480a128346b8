package pm.window.windows_main;

import java.awt.event.ComponentAdapter;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import pm.other.index.PM_Index;
import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_TreeWindow;
import pm.utilities.PM_Interface;
import pm.window.windows_sub.SubWindowBaseUI;

/**
 * Base of the left window and of every right-hand window (a card of PM_WindowRight).
 */
public abstract class PM_WindowBase extends JPanel implements PM_Interface {

	@SuppressWarnings("unused")
	private static final String TAG = PM_WindowBase.class.getSimpleName();

	/** own thumbnail index, null for windows without one */
	protected PM_Index index = null;
	protected PM_WindowMain windowMain;

	public PM_WindowBase(ComponentAdapter componentAdapter) {
		windowMain = PM_WindowMain.getInstance();
		setBackground(COLOR_WINDOW_BACKGROUND);
		addComponentListener(componentAdapter);
	}

	public PM_Index getIndex() {
		return index;
	}

	public abstract boolean displayedPicture(PM_Picture picture);

	public abstract boolean appendPictureList(List<PM_Picture> pictureList);

	/** PM_WindowRight asks every window with (new window, window selected now) */
	public abstract boolean requestToChangeWindow(PM_WindowBase newWindow, PM_WindowBase oldWindow);

	public abstract List<SubWindowBaseUI> getFocusTraversalList();

	/** called after this window was shown */
	public void changeWindow(PM_WindowBase oldWindow) {
	}

	public boolean requestToClose() {
		return true;
	}

	public void close() {
	}

	public void closeSession() {
	}

	public void rereadAllThumbs() {
		if (index != null)
			index.getIndexController().rereadAllThumbs();
	}

	public void rereadPictureViewThumbnail(PM_Picture picture) {
		if (index != null && index.indexData.hasPicture(picture))
			index.getIndexController().repaintViewport();
	}

	public void removeAllPictures() {
		if (index != null)
			index.indexData.removeAllPictures();
	}

	/** replaces the own pictures by those the other index displays */
	public boolean getAllThumbs(PM_Index from) {
		List<PM_Picture> list = from.getIndexController().getPictureListDisplayed();
		if (index == null)
			return !list.isEmpty() && appendPictureList(list);
		index.indexData.clearAndAdd(list);
		return true;
	}

	/** appends the pictures the other index displays */
	public boolean appendAllThumbs(PM_Index from) {
		List<PM_Picture> list = from.getIndexController().getPictureListDisplayed();
		if (list.isEmpty())
			return false;
		return index == null ? appendPictureList(list) : index.indexData.appendPictureList(list);
	}

	public PM_Picture getPictureSelected() {
		return null;
	}

	public String getF1HelpID() {
		return "home";
	}

	public String getHelpID() {
		return getF1HelpID();
	}

	public void doubleClickOnTree(DefaultMutableTreeNode node, PM_TreeWindow tree) {
	}
}
