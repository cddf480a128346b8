/*
 * Hosts the administrator sub-window and polls the server every five seconds for logins and new
 * log lines while this window is active. The timer and the sub-window are static and shared by all
 * instances. The timer is created once, started by changeWindow, and stopped by
 * requestToChangeWindow when leaving this window. lastLineCount is set by initLogArea, advanced by
 * each poll, and passed with every poll request.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.Timer;

import pm.other.inout.PM_All_InitValues;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.server.access.PM_Access;
import pm.utilities.PM_Interface;
import pm.window.windows_sub.SubWindowAdministratorUI;
import pm.window.windows_sub.SubWindowBaseUI;

/**
 * class for one window
 */
public class PM_WindowAdministrator extends PM_WindowBase implements PM_Interface{

  private final static String TAG = PM_WindowAdministrator.class.getSimpleName();

	private static SubWindowAdministratorUI subWindowAdministrator = null;

	private JSplitPane splitPane;

	/**
	 * Poll period in milliseconds, also used as the first delay after each start.
	 */
	private static final int PERIOD_CHECK_LOGGING = 5000;
	private static Timer timer;
	private static int lastLineCount;
	
	/**
	 * constructor
	 */
	public PM_WindowAdministrator(ComponentAdapter caller){
	  super(caller);		
		init();
	}

	@Override
	public void changeWindow(PM_WindowBase windowOld) {
		timer.start(); // restart;
	}
	
	@Override
	public void close() {
		// Saves the split pane divider position for this sub-window under the key "devider".
		PM_All_InitValues.getInstance().putValueInt(subWindowAdministrator, "devider", splitPane.getDividerLocation());
	}

	@Override
	public boolean displayedPicture(PM_Picture picture) {
		return false;
	}

	@Override
	public boolean appendPictureList(List<PM_Picture> pictures) {
		return false;
	}

	@Override
	public boolean requestToChangeWindow(PM_WindowBase windowNew, PM_WindowBase windowOld) {
		// Only a change away from this window stops polling; in every other case the timer keeps
		// running.
		if (windowOld instanceof PM_WindowAdministrator) {
			timer.stop();
		}
		return true;
	}
	
	@Override
	public List<SubWindowBaseUI> getFocusTraversalList() {
		List<SubWindowBaseUI> focusTraversalList = new ArrayList<SubWindowBaseUI>();
		focusTraversalList.add(subWindowAdministrator);
		return focusTraversalList;
	}

	/**
	 * Replaces the log area content and sets the line count the next poll starts from. It uses the
	 * static sub-window, so a window must have been constructed first.
	 */
	public static void initLogArea(List<String> logs, int lastLineCount) {
		subWindowAdministrator.initLogArea(logs);
		PM_WindowAdministrator.lastLineCount = lastLineCount;
		
	}

	public static void writeLineIntoLogArea(String line) {
		subWindowAdministrator.writeLineToLpgArea(line);
	}

  /**
   * init WindowAdministrator
   */
  private void init() {
		setLayout(new BorderLayout());
		subWindowAdministrator = new SubWindowAdministratorUI(this);
		splitPane = subWindowAdministrator.getSplitPane();
		add(subWindowAdministrator.getWindow());
		// A later instance reuses the existing timer, whose callback reaches the newest sub-window
		// through the static field.
		if(timer == null){
			timer = setTimer();
		}
  }
  
  private Timer setTimer(){
  	Timer timer = new Timer(PERIOD_CHECK_LOGGING, e -> {
  	  try {
  	    // The response is a ';'-separated list. Entries starting with "login" are logins; the rest
  	    // are log lines whose text before the first comma is a line number.
  	    String loginsAndLogs = PM_Access.getInstance().getLoginsAndLogs(lastLineCount);
  	    List<String> logins = getLogins(loginsAndLogs);
  	    subWindowAdministrator.updateLoginsTable(logins);
  	    List<String> logs = getLogs(loginsAndLogs);
  	    if(!logs.isEmpty()){
  		    String lastLog = logs.get(logs.size()-1);
  		    String[] fields = lastLog.split(",", 2);
  		    // Example: for "login,a;41,x;42,y" the logins table gets "login,a", two log lines are
  		    // appended, and lastLineCount becomes 42. A non-numeric first field throws, is logged
  		    // below, and leaves the count unchanged.
  		    lastLineCount = Integer.parseInt(fields[0]);
    	    subWindowAdministrator.appendsLogs(logs);
  	    }
  	  } catch (Exception e1) {
  	    // Failures are only logged, and the timer keeps firing.
  	    PM_Log.inst().error(TAG, "#timer . getPermissionTable " + e1.getMessage(), null);
  	  }
  	});
  	timer.setInitialDelay(PERIOD_CHECK_LOGGING);
  	return timer;
  }
  
	private List<String> getLogins(String loginsAndLogs) {
		List<String> logins = new ArrayList<>();
		String[] entries = loginsAndLogs.split(";");
		for (String entity: entries){
			if(entity.startsWith("login") )
				logins.add(entity);
		}
		return logins;
	}
	
	private List<String> getLogs(String loginsAndLogs) {
		List<String> logs = new ArrayList<>();
		String[] entries = loginsAndLogs.split(";");
		for (String entity: entries){
			if(!entity.startsWith("login") )
				logs.add(entity);
		}
		return logs;
	}
}
