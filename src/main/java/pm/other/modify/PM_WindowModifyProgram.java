/*
 * Shows the external-program setup screen inside a main-window frame. init builds the subwindow
 * and centers its panel in a scroll pane. Of each picture list passed in, only the first picture
 * is used, and switching to another window is always allowed.
 */
package pm.other.modify;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import pm.other.picture.PM_Picture;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_sub.SubWindowBaseUI;

public class PM_WindowModifyProgram extends PM_WindowBase implements PM_Interface {
	private final static String TAG = PM_WindowModifyProgram.class.getSimpleName();
	private PM_WindowModifyProgramUI subWindowModifyProgramUI = null;

	public PM_WindowModifyProgram(PM_WindowMain parent, ComponentAdapter adapter) {
		super(adapter);
		init();
	}

	private void init() {
		// The UI object must exist before getWindow is read. Because only CENTER is filled in the
		// BorderLayout, the scroll pane takes the whole frame.
		subWindowModifyProgramUI = new PM_WindowModifyProgramUI(this);
		JPanel centralPanel = (JPanel) subWindowModifyProgramUI.getWindow();
		this.setLayout(new BorderLayout());
		this.add(PM_Utils.getScrollPane(centralPanel, true), BorderLayout.CENTER);
	}

	protected void processEnde() {

	}

	/**
	 * start bei quellinterface
	 */
	@Override
	public boolean appendPictureList(List<PM_Picture> listParam) {
		// The list must hold at least one picture, otherwise get(0) throws
		// IndexOutOfBoundsException.
		start(listParam.get(0));
		return true;
	}

	private void start(final PM_Picture picture) {

	}

	@Override
	public boolean displayedPicture(PM_Picture picture) {
		return false;
	}

	@Override
	public List<SubWindowBaseUI> getFocusTraversalList() {
		// A new list is built on each call and holds only the single subwindow.
		List<SubWindowBaseUI> result = new ArrayList<>();
		result.add(subWindowModifyProgramUI);
		return result;
	}

	@Override
	public boolean requestToChangeWindow(PM_WindowBase newWindow, PM_WindowBase oldWindow) {
		// Always returns true, so this window never blocks a change to another window.
		return true;
	}
}
