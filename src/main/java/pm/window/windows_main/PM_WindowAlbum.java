/*
 * Wraps the album sub-window in a main-window panel and routes window switches and picture queries
 * to it. Construction builds SubWindowAlbumUI, takes its album tree, and registers both with the
 * PM_TreeAlbumUpdate and PM_ModifyAlbum singletons, which then decide switch vetoes and refresh
 * the tree on show. The sequence picture list is supplied from outside and backs displayedPicture.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_ModifyAlbum;
import pm.other.sequence.PM_TreeAlbumUpdate;
import pm.other.sequence.PM_TreeWindowAlbum;
import pm.utilities.PM_Interface;
import pm.window.windows_sub.SubWindowAlbumUI;
import pm.window.windows_sub.SubWindowBaseUI;

public class PM_WindowAlbum extends PM_WindowBase implements PM_Interface {

	private static final String TAG = PM_WindowAlbum.class.getSimpleName();

	private SubWindowAlbumUI subwindowAlbum;

	private PM_TreeWindowAlbum treeWindowAlbum;

	private List<PM_Picture> sequencePictureList = null;

	public PM_WindowAlbum(PM_WindowMain parent, ComponentAdapter componentAdapter) {
		super(componentAdapter);
		initWindow();
	}

	/**
	 * getPanelAlbum must run before the two registrations, because it is what assigns
	 * subwindowAlbum and treeWindowAlbum; registering first would hand both singletons null
	 * references.
	 */
	private void initWindow() {
		setLayout(new BorderLayout());
		add(getPanelAlbum());
		PM_TreeAlbumUpdate.getInstance().add(this, subwindowAlbum);
		PM_ModifyAlbum.getInstance().add(this, treeWindowAlbum, subwindowAlbum);
	}

	@Override
	public boolean requestToChangeWindow(PM_WindowBase newWindow, PM_WindowBase oldWindow) {
		// Only a switch away from this window can be vetoed; every other transition is allowed.
		if (oldWindow != this)
			return true;
		// Arguments go to PM_ModifyAlbum as (old, new), the reverse of this method's parameter
		// order.
		return PM_ModifyAlbum.getInstance().requestToChangeWindow(oldWindow, newWindow);
	}

	@Override
	public void changeWindow(PM_WindowBase oldWindow) {
		// The previous window is passed to the modify singleton first, and only then is the album
		// tree shown for this window.
		PM_ModifyAlbum.getInstance().changeWindow(oldWindow, this);
		PM_TreeAlbumUpdate.getInstance().show(this);
	}

	private JPanel getPanelAlbum() {
		subwindowAlbum = new SubWindowAlbumUI(this);
		treeWindowAlbum = subwindowAlbum.getTreeWindowAlbum();
		add(subwindowAlbum.getWindow());
		return (JPanel) subwindowAlbum.getWindow();
	}

	public void setSequencePictureList(List<PM_Picture> sequencePictureList) {
		this.sequencePictureList = sequencePictureList;
	}

	@Override
	public boolean displayedPicture(PM_Picture picture) {
		// Until setSequencePictureList is called, or if it is given null, no picture counts as
		// displayed.
		if (sequencePictureList != null) {
			return sequencePictureList.contains(picture);
		}
		return false;
	}

	public PM_TreeWindowAlbum getTreeWindowAlbum() {
		return treeWindowAlbum;
	}

	/**
	 * Checks the tree's current selection rather than sequencePictureList, so the result can
	 * differ from displayedPicture for the same picture.
	 */
	public boolean isPictureInSelectedSequnce(PM_Picture picture) {
		List<PM_Picture> pictureList = treeWindowAlbum.getPictureListSelected();
		if (pictureList.contains(picture))
			return true;
		else
			return false;
	}

	@Override
	public boolean appendPictureList(List<PM_Picture> pictureList) {
		treeWindowAlbum.appendPictureList(pictureList);
		// Reports success whatever the tree does with the list.
		return true;
	}

	public boolean isSequenceSelected() {
		return subwindowAlbum.isSequenceSelected();
	}

	@Override
	public List<SubWindowBaseUI> getFocusTraversalList() {
		// The album sub-window is the only focus-traversal stop.
		List<SubWindowBaseUI> list = new ArrayList<>();
		list.add(subwindowAlbum);
		return list;
	}

}
