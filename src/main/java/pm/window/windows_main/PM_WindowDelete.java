/*
 * Shows the pictures matched by a fixed search query in a right-hand index so the user can delete
 * them irreversibly. Each switch to this window, and each updatePictures call, reruns the Lucene
 * search and replaces the index contents. deletePicturesIrreversible then takes whatever the index
 * controller currently displays, asks for confirmation, flushes the Lucene database and the
 * sequence store, and deletes the pictures.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pm.other.index.PM_Index;
import pm.other.inout.PM_DeletePictures;
import pm.other.inout.PM_SequencesInout;
import pm.other.logging.PM_Log;
import pm.other.lucene.PM_DatabaseLucene;
import pm.other.lucene.PM_SearchLucene;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Interface;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.SubWindowDeleteUI;

public class PM_WindowDelete extends PM_WindowBase implements PM_Interface {

	private final static String TAG = PM_WindowDelete.class.getSimpleName();

	private SubWindowDeleteUI windowDeleteUI = null;

	private JPanel panel = null;

	public PM_WindowDelete(ComponentAdapter componentAdapter) {
		super(componentAdapter);
		init();
	}

	private void init() {
		setLayout(new BorderLayout());
		// index is inherited from PM_WindowBase; it has to be created and initialised before
		// SubWindowDeleteUI is built, since the sub-window receives it.
		index = PM_Index.createIndexRight();
		index.init(this);
		windowDeleteUI = new SubWindowDeleteUI(this, index);
		panel = (JPanel) windowDeleteUI.getWindow();
		add(panel);
	}

	@Override
	public boolean displayedPicture(PM_Picture picture) {
		return index.indexData.hasPicture(picture);
	}

	@Override
	public void changeWindow(PM_WindowBase oldWindow) {
		displayPicturesToDelete();
	}

	private void displayPicturesToDelete() {
		// A fixed query string passed to PM_SearchLucene; results come back sorted by time.
		String query = "q:6";
		List<PM_Picture> listToDelete = new ArrayList<>();
		try {
			listToDelete = new PM_SearchLucene().getPictureList(query, SearchSortType.TIME);
		} catch (Exception e) {
			String message = "#showWindow. " + e.getMessage();
			PM_Log.inst().error(TAG, message, null);
		}
		index.indexData.clearAndAdd(listToDelete);
	}

	@Override
	public boolean requestToChangeWindow(PM_WindowBase newWindow, PM_WindowBase oldWindow) {
		// This window never vetoes a switch in either direction.
		return true;
	}

	@Override
	public boolean appendPictureList(List<PM_Picture> list) {
		return getIndex().indexData.appendPictureList(list);
	}

	@Override
	public String getF1HelpID() {
		return "gui-delete";
	}

	public void deletePicturesIrreversible() {
		// Works on what the index controller currently displays, which is not necessarily every
		// search result.
		List<PM_Picture> pList = getIndex().getIndexController().getPictureListDisplayed();
		if (pList.isEmpty()) {
			return;
		}
		String addedPictures = "";
		int numOfSequenceElems = 0;
		for (final PM_Picture picture : pList) {
			boolean bExt = picture.meta.hasExtendedSequence();
			if (bExt) {
				numOfSequenceElems++;
			}
		}

		String m = "Sollen die dargestellten " + pList.size();
		m += " Bilder \n    UNWIDERRUFLICH\ngelöscht werden?";
		// The question names pList.size(), e.g. 12 displayed pictures gives a prompt about 12
		// pictures.
		int answer = PM_ShowDialog.selectionYesNo(null, m, null, JOptionPane.NO_OPTION);
		// falls keine Entscheidung getroffen wurde, wird davon ausgegangen, dass
		// nicht gelöscht werden soll!
		if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION) {
			return;
		}

		// Pending Lucene and sequence data are written out before any picture is removed.
		PM_DatabaseLucene.getInstance().flush();
		PM_SequencesInout.getInstance().flush();

		new PM_DeletePictures().deletePictures(pList);

		// The reported count is pList.size(), not a count returned by the deletion itself.
		PM_ShowDialog.information(null, pList.size() + " Bilder wurden UNWIDERRUFLICH gelöscht.");
	}

	/**
	 * Reruns the same search, so the index reflects the current state after changes such as a
	 * deletion.
	 */
	public void updatePictures() {
		displayPicturesToDelete();
	}

	@Override
	public List<SubWindowBaseUI> getFocusTraversalList() {
		List<SubWindowBaseUI> list = new ArrayList<>();
		list.add(windowDeleteUI);
		return list;
	}

}
