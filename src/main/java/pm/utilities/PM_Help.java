/*
 * Shows JavaHelp pages in one non-modal dialog that is replaced on each request. getInstance
 * creates the singleton and starts a background thread, and initialize must run before help to
 * load the HelpSet through PM_HelpSet. help records the requested id and parent component under a
 * shared lock and notifies the waiting thread. The thread then schedules displayDialog on the
 * event dispatch thread, which disposes the previous dialog and reopens at its slightly enlarged
 * bounds.
 */
package pm.utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.help.BadIDException;
import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import pm.other.logging.PM_Log;
import pm.window.windows_sub.WindowHeader;

/**
 * Singleton. Help requests from any thread are handed over to one background thread, which
 * has the event dispatch thread replace the previous help dialog.
 */
public class PM_Help implements PM_Interface {

	private HelpSet helpSet = null;
	/**
	 * Set only by initialize; help refuses requests while it is false.
	 */
	private boolean openDone = false;

	/** **************************** Singleton ********************** */
	private static PM_Help instance = null;

	/**
	 * Lazy and unsynchronized; the background thread is started exactly once, together with the
	 * first instance.
	 */
	public static PM_Help getInstance() {
		if (instance == null) {
			instance = new PM_Help();
			instance.startThread();
		}
		return instance;
	}

	private PM_Help() {
		// do nothig
	}

	public void initialize() {
		this.openDone = true;

		new PM_HelpSet(); // instanciate Singleton
		helpSet = PM_HelpSet.getHelpSet();
	}

	public static void help(Object key, Component dialog) {

		// Reads the static instance directly, so getInstance must have been called before this.
		if (instance.openDone == false) {
			String msg = "Programming error in PM_Help#help: call help before open";
			PM_Log.inst().error(null, msg, null);
			return;
		}

		// Null when PM_HelpSet found no help set; requests are then dropped silently.
		if (instance.helpSet == null) {
			return;
		}

		instance.helpX(key, dialog);
	}

	private void helpX(Object key, Component dialog) {

		// Keys that are neither a String nor a WindowHeader leave this empty.
		String helpID = "";

		if (key instanceof String) {
			helpID = (String) key;
		} else if (key instanceof WindowHeader) {
			helpID = ((WindowHeader) key).getHelpID();
		}

		synchronized (lock) {
			this.component = dialog;
			id = helpID;
			lock.notifyAll();
		}
	}

	private HelpSet getHelpSet() {
		return this.helpSet;
	}

	/**************************************************************
	 *    *** Thread to catch threads from different threads ***
	 **************************************************************/
	private static Object lock = new Object();
	private Component component = null;
	private String id = null;
	private JDialog dialog = null;
	private Rectangle rec = null;
	private JHelp helpView = null;

	private void startThread() {

		Thread thread = new Thread() {

			public void run() {
				// Each wake-up triggers one invokeLater; displayDialog later reads id and
				// component as they stand when it runs.
				while (true) {
					
					try {
						synchronized (lock) {
							//wait for action 
							lock.wait();										
							// The dialog is built on the event dispatch thread, like every Swing component.
							SwingUtilities.invokeLater(() -> displayDialog());
						}
						
					} catch (InterruptedException e) {
				// do nothing
					}
				}
			};
		};
		thread.start();	
	}


	private void displayDialog() {

				if (id == null) {
					String msg = "help id = null";
					PM_Log.inst().error(null, msg, null);
				}

				if (dialog != null) {
					// Reuses the old bounds grown by 8 in width and 4 in height, for example
					// 1000x600 becomes 1008x604.
					rec = dialog.getBounds();
					rec.height = rec.height + 4;
					rec.width = rec.width + 8;
					dialog.dispose();
				}

				HelpSet helpSet2 = PM_Help.getInstance().getHelpSet();

				helpView = new JHelp(helpSet2);
								
				try {
					helpView.setCurrentID(id);			
				} catch (BadIDException e1) {
					PM_Log.inst().error(e1);
				} catch (Exception e) {
					PM_Log.inst().error(e);
				}

				// A JDialog parent becomes the owner; false makes the help dialog non-modal.
				if (component != null && component instanceof JDialog) {
					dialog = new JDialog((JDialog) component, false);
				} else {
					dialog = new JDialog();
				}
				if (rec != null) {
					dialog.setLocation(rec.x, rec.y);
					dialog.setPreferredSize(new Dimension(rec.width,
							rec.height));
					// The help view is kept 30 pixels shorter than the dialog; the default
					// 1000x600 gives a 1000x570 view.
					helpView.setPreferredSize(new Dimension(rec.width,
							rec.height - 30));
				} else {
					dialog.setPreferredSize(new Dimension(1000, 600));
					helpView
							.setPreferredSize(new Dimension(1000, 600 - 30));
				}

				dialog.add(helpView, BorderLayout.NORTH);
				dialog.setTitle("---- PhotoManagerPM: Online Hilfe ----");
				dialog.pack();
				dialog.setVisible(true);
			}

}
