/*
 * Shows one modify-picture subwindow in a scroll pane and feeds it the picture to edit.
 * appendPictureList starts the table for the first selected picture, and update pushes that
 * picture's current cut rectangle into the table's modification lines and refreshes the selected
 * version's thumbnail.
 */
package pm.other.modify;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_sub.SubWindowBaseUI;

public class PM_WindowModify extends PM_WindowBase implements PM_Interface {
	
	private static final String TAG = PM_WindowModify.class.getSimpleName();
	
	private PM_WindowModifyPictureUI subwindowModifyPicture = null;
	private PM_Picture picture = null;
	
	public PM_WindowModify(PM_WindowMain parent, ComponentAdapter adapter) {
		super(adapter);
		this.init();
	}

	private void init()  {
		
	subwindowModifyPicture = new PM_WindowModifyPictureUI(this);

		JPanel centerPanel = (JPanel) subwindowModifyPicture.getWindow();
		
		this.setLayout(new BorderLayout());
		add(PM_Utils.getScrollPane(centerPanel, true), BorderLayout.NORTH );
		
	}
	/**
	 * Only the first picture of the list is used; the result is true in every case.
	 */
	public boolean appendPictureList(List<PM_Picture> selectedPictures) {
		
		start(selectedPictures.get(0));
		return true;
	}

	private void start(PM_Picture pm) {
		// While an external program is running the request is ignored, so the current table is
		// kept.
		if(subwindowModifyPicture.isExternalProgramRunning()) {
			return;
		}
		picture = pm;
		
		try {
			subwindowModifyPicture.initTable(pm);
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#start. " + e.getMessage(), null);
			PM_Log.inst().error(e);
		}
		return;
	}
	public boolean displayedPicture(PM_Picture pm) {
		
		return false;
	}

	public boolean requestToChangeWindow(PM_WindowBase newWindow,
			PM_WindowBase oldWindow) {
		return true;
	}

	protected void processEnde() {
		
	}



	@Override
	public List<SubWindowBaseUI> getFocusTraversalList() {
		List<SubWindowBaseUI> resultList = new ArrayList<SubWindowBaseUI>();
		resultList.add(subwindowModifyPicture);
		return resultList;
	}

	public void update(PM_Picture picture) { 
		
		PM_ModifyPictureTableModel tableModel = subwindowModifyPicture.getTableModel();
		// Identity check: updates for any picture other than the table's are dropped.
		if (picture != tableModel.getPicture()) {
			return;
		}
		
		try {
			int activeModNumber = picture.meta.getModifyNumber();
			
			PM_ModifyTxt modifyTxt = tableModel.getModifyTxt(); 
			// This changes the in-memory line only; no file is written here.
			modifyTxt.setCutRectangle(activeModNumber, picture.meta.getCutRectangle());
			
			if (activeModNumber == picture.meta.getModifyNumber()) {
				PM_PictureModified pictureModified = tableModel.getPictureSelected();
				subwindowModifyPicture.displayThumnail(pictureModified);
			}

		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#update(picture) . " + e.getMessage(), null);
		}
	}
}
