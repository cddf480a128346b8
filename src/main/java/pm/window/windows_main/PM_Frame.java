/*
 * Provides an undecorated window sized and placed over the main window, with a close flag and
 * listeners. When close() runs, each listener gets a PM_Action carrying this frame, and then the
 * frame is disposed.
 */
package pm.window.windows_main;

import java.util.Vector;

import javax.swing.JFrame;

import pm.utilities.PM_Action;
import pm.utilities.PM_Listener;

/**
 * undecorated frame covering the main window
 */
public class PM_Frame extends JFrame {

   protected PM_WindowMain windowMain = null;

	private Vector<PM_Listener> closeListener = new Vector<PM_Listener>();
	private boolean close = true;

	protected PM_Frame(){
		windowMain = PM_WindowMain.getInstance();
		setSize(windowMain.getSize());
		setLocation(windowMain.getLocation());
		setUndecorated(true);
	}
	
	protected void close(){
		close = true;
		fireCloseListener();
		dispose();
	}

	protected void setClose(boolean close){
		this.close = close;
	}
	
	public boolean isClose(){
		return close;
	}
	
	public void addCloseListener(PM_Listener listener){
		// Duplicate registrations are skipped, so each listener is notified at most once per
		// close.
		if(!closeListener.contains(listener))
			closeListener.add(listener);
	}
	
	protected void fireCloseListener(){
		for(PM_Listener listener : closeListener){
			listener.actionPerformed(new PM_Action(this));
		}
	}
	
}
