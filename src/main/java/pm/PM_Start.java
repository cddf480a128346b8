/*
 * Entry point that sets Swing colours and a German resource bundle, parses the start parameters,
 * then picks one start path: print the version, batch mode, an interactive first or second start,
 * a server, or a local or remote client. The paths are checked in a fixed order in main. The
 * first-start and second-start paths ask the user through option dialogs and create the client
 * themselves. Every path that builds a client or server then calls fireStartCompleteListener,
 * which notifies the listeners held in the shared static startCompleteListener vector; a listener
 * added after that call is not notified.
 */
package pm;

import java.awt.Color;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import pm.client.PM_StartClientLocal;
import pm.client.PM_StartClientRemote;
import pm.other.logging.PM_Log;
import pm.other.logging.PM_LogLoading;
import pm.start.PMS_StartServer;
import pm.start.PM_StartBatchMode;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Action;
import pm.utilities.PM_Configuration;
import pm.utilities.PM_Help;
import pm.utilities.PM_HelpSet;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;

public class PM_Start implements PM_Interface {
	
	private static final String TAG = PM_Start.class.getSimpleName();
	
	/**
	 * Shared static list; addStartCompleteListener skips a listener already present (by equals),
	 * so each listener is called at most once per notification, in the order added.
	 */
	private static final Vector<PM_Listener> startCompleteListener = new Vector<>();
	
	public static void addStartCompleteListener(final PM_Listener listener) {
		if (!startCompleteListener.contains(listener) ) {
			startCompleteListener.add(listener);
		}
	}
	/**
	 * Each listener gets its own new PM_Action built with a null argument.
	 */
	private static void fireStartCompleteListener() {
		for (PM_Listener listener : startCompleteListener) {
			PM_Action action = new PM_Action(null);
			listener.actionPerformed(action);
		}
	}
	
	public static void main(String[] args) {
		
		// Runs before the UI defaults and the parameter parsing below.
		PM_LogLoading.createInstance();
		
		// UI defaults take effect only for components created after they are set, which is why
		// they come before any dialog opened further down.
		UIManager.put("TabbedPane.selected", PM_Interface.COLOR_COMPONENT_FOCUS_LOST);
		UIManager.put("TabbedPane.background", Color.WHITE);
		UIManager.put("Panel.background", Color.WHITE);
		
		UIManager.put("Tree.selectionBorderColor", PM_Interface.COLOR_COMPONENT_FOCUS);
		UIManager.put("Tree.selectionBackground", Color.decode("#e8f2fe"));
		
		PM_Log.inst().warning(TAG, "sg dih");
		
		// Fixes the resource bundle to German; the dialog texts in this class are also written in
		// German.
		PM_I18n.setResourceBundle(new Locale("de"));
		
		PM_StartParameter startParameter = PM_StartParameter.getInstance();
		// If parsing throws, its message goes to writeErrorExitDialog; the flags read below come
		// from the same singleton.
		try { 
			startParameter.checkStartParameter(args); 
		} catch (Exception e) {
			PM_Utils.writeErrorExitDialog(e.getMessage());
		}
		// Checked before any configuration file is opened, so printing the version needs no
		// configuration; it ends with exit code 0.
		if (startParameter.isPrintVersion()) {
			System.out.println("Programm Version: "+PM_Utils.getPmVersion());
			System.exit(0);
		}
		if (startParameter.isClient()) {
			// with tlpd etc. requires start parameter before
			PM_Configuration.getInstance().openConfigFile();
			
			// Online help is prepared only for clients; if it is missing, the user can continue or
			// quit.
			startOnlineHelp();
		}
		// Batch mode ends here with exit code 0 (a failed batch run exits with 1 in start()), so none
		// of the start variants below run.
		if (PM_Utils.isBatchMode()) { // no configuration check, no start server or client 
			new PM_StartBatchMode().start();
			System.out.println("end batch mode");
			System.exit(0);
		}
		
		// must first ask before start client or server
		// client with nor local nor remote
		// firstStart and secondStart fire the start-complete listeners themselves.
		if (isFirstStart()) {
			firstStart();
			return;
		} else
		
		if (isSecondStart()) {
			secondStart();
			return;
		}
		
		// Reached only when neither first nor second start applies: a non-client start, or a
		// client given a server IP, TLPD or config file as a parameter.
		if (PM_Utils.isServer()) {
			PM_Log.inst().info("Start Server");
			new PMS_StartServer();
		} else
		
		// client with no server-ip
		if 	(startParameter.getServerIP().isEmpty()) {
			PM_Log.inst().info("Start Standalone Client");
			new PM_StartClientLocal(StartType.NORMAL_START);
		} else {
			PM_Log.inst().info("Start Client in Client/Server Mode");
			new PM_StartClientRemote(StartType.NORMAL_START);
		}
		
		fireStartCompleteListener();
	}
	
	
	/*
	 * neither local nor remote configured - user selects local or remote
	 */ 
	private static void firstStart() {
		String txt = PM_I18n.getMsg("first.singelMulti");
		Object[] selection = { "Einzelplatz", "Client/Server", "Beenden" };
		int value = PM_ShowDialog.showOptionDialogWithOnlineHelp(null, txt, "PhotoManager (erster Programmstart)", 
													JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, selection, selection[0], "newbie");
		// The result is the chosen index; -1 (dialog closed) and 2 (Beenden) both lead to the
		// error dialog, 0 starts local and 1 starts remote.
		switch (value) {
			// Abbruch
			case -1: 
			case 2:
				PM_Log.inst().error(TAG, "PM_Configuration#firstStartDialog. Einzelplatz-/Server-Versions Auswahl abgebrochen", null);
				PM_Utils.writeErrorExitDialog("Einzelplatz-/Server-Versions Auswahl abgebrochen");
				break;
			case 0: // first start local 
				PM_Log.inst().info("Start Standalone Client Very First Start");
				new PM_StartClientLocal(StartType.FIRST_START_LOCAL);
				fireStartCompleteListener();
				return;
				
			case 1: // first start remote
				PM_Log.inst().info("Start Client in Client/Server Mode Very First Start");
				// Puts a fixed marker string into the start parameters as server IP before the
				// remote client is built.
				PM_StartParameter.getInstance().setServerIP("$$unknown-server-ip-first$$");
				new PM_StartClientRemote(StartType.FIRST_START_REMOTE);				
				fireStartCompleteListener();
				return;
		}
	}
	
	
	private static void secondStart() {
		
		PM_Configuration config = PM_Configuration.getInstance();
		// Defaults to local when no last mode is recorded; the client start classes record "local"
		// or "remote" through writeLastStarted.
		String last = "local";
		if (config.hasLast() ) {
			last = config.getLast();
		}
		// Offers the last used mode if it is configured; otherwise it falls back to the local
		// dialog, or to the mode choice when no TLPD is configured.
		if (config.hasTLPD() && last.equals("local")) {
			secondStartClient(config);
		} else 
		if (config.hasServerIP() && last.equals("remote")) {
			secondStartServer(config);
		} else if (config.hasTLPD()) {
			// Reached, for example, when last is remote and no server IP is configured but a TLPD
			// is.
			secondStartClient(config);
		} else {
			prompSecondStart();
		}
		
	}
	
	private static void prompSecondStart() {
		String txt = "Wählen Sie aus:";
		Object[] selection = { "Einzelplatz", "Client/Server", "Beenden" };
		int value = PM_ShowDialog.showOptionDialogWithOnlineHelp(null, txt, "PhotoManager Programmstart", 
												 JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, selection, selection[0], "newbie");
		// Same index mapping as firstStart, but with the SECOND_START types and a different marker
		// server IP.
		switch (value) {
			// Abbruch
			case -1:
			case 2:
				PM_Log.inst().error(TAG, "#prompSecondStart. Einzelplatz-/Server-Versions Auswahl abgebrochen", null);
				PM_Utils.writeErrorExitDialog("Einzelplatz-/Server-Versions Auswahl abgebrochen");
				break;
			
			case 0: // second start local
				PM_Log.inst().info("Start Standalone   Second Start");
				new PM_StartClientLocal(StartType.SECOND_START_LOCAL);
				fireStartCompleteListener();
				return;
			
			case 1: // second start remote
				PM_Log.inst().info("Start Client in Client/Server Mode Second Start");
				PM_StartParameter.getInstance().setServerIP("$$unknown-server-ip-second$$");
				new PM_StartClientRemote(StartType.SECOND_START_REMOTE);
				fireStartCompleteListener();
				return;
		}
	}
	
	private static void secondStartClient(final PM_Configuration config) {
		String txt = "Starten im Einzelplatz Modus mit:"
					+"\nTLPD = "+config.getTLPD().getAbsolutePath();
		// Closing aborts; 'No' opens the mode selection; any other value starts local with the
		// configured TLPD.
		int ret = PM_ShowDialog.selectionYesNo(null, txt, null, JOptionPane.YES_OPTION);
		if (ret == JOptionPane.CLOSED_OPTION) {
			PM_Utils.writeErrorExitDialog("Programmabbruch");
		}
		if(ret == JOptionPane.NO_OPTION) {
			prompSecondStart();
		} else {
			new PM_StartClientLocal(StartType.THIRD_START_LOCAL);
			fireStartCompleteListener();
		}
	}
	
	private static void secondStartServer(final PM_Configuration config) {
		
		PM_StartParameter start = PM_StartParameter.getInstance();
		String txt = "Starten im Client/Server Modus mit:"
					+"\nServerIP  = "+config.getServerIP()
					+"\nPort      = "+config.getPort()
					+"\nRead Only = Nein";
		// Shows the configured server IP and port; any answer other than closed or No starts
		// remote access.
		int ret = PM_ShowDialog.selectionYesNo(null, txt, null, JOptionPane.YES_OPTION);
		if(ret == JOptionPane.CLOSED_OPTION) {				// Abbrechen
			PM_Utils.writeErrorExitDialog("Programmabbruch");
		}
		if(ret == JOptionPane.NO_OPTION) {				// Nein
			// No falls back to the local confirmation when a TLPD is configured, otherwise to the
			// mode choice.
			if (config.hasTLPD()) {
				secondStartClient(config);
			} else {
				prompSecondStart();
			}
			
		} else {					// Ja, remote access as configured
			PM_Log.inst().info("Second Start Client/Server");
			// The port is stored as a string in the configuration and converted here; without a
			// configured server IP the start parameters keep their current values.
			if (config.hasServerIP() ) {
				start.setServerIP(config.getServerIP());
				start.setPort(PM_Utils.stringToInt(config.getPort()));
			}
			
			new PM_StartClientRemote(StartType.THIRD_START_REMOTE);
			
			fireStartCompleteListener();
		}
	}
	
	
	/**
	 * True only for a client start with no server IP, TLPD or config file as parameters and
	 * neither a server IP nor a TLPD in the configuration.
	 */
	private static boolean isFirstStart() {
		PM_StartParameter start = PM_StartParameter.getInstance();
		if (!start.isClient()) {
			return false;
		}
		if (start.hasServerIP()) {
			return false;
		}
		if (start.hasTLPD()) {
			return false;
		}
		if (start.hasConfigFile()) {
			return false;
		}
		PM_Configuration config = PM_Configuration.getInstance();
		if (config.hasServerIP()) {
			return false;
		}
		if (config.hasTLPD()) {
			return false;
		}
		return true;
	}
	
	//nur PM_Configuration -tlpd/-server-ip
	private static boolean isSecondStart() {
		// Same parameter checks as isFirstStart, but true when the configuration holds a server IP
		// or a TLPD, so the two never hold at once.
		PM_StartParameter start = PM_StartParameter.getInstance();
		if (!start.isClient()) {
			return false;
		}
		if (start.hasServerIP()) {
			return false;
		}
		if (start.hasTLPD()) {
			return false;
		}
		if (start.hasConfigFile()) {
			return false;
		}
		PM_Configuration config = PM_Configuration.getInstance();
		if (config.hasServerIP()) {
			return true;
		}
		if (config.hasTLPD()) {
			return true;
		}
		return false;
	}
	
	
	
	private static void startOnlineHelp() {
		PM_Help.getInstance().initialize();
		// A null help set means no help was found. The modal dialog offers Weiter (the default) to
		// continue or Beenden to quit.
		if (PM_HelpSet.getHelpSet() == null) {
			String txt = "Sie können die Online Hilfe nicht aufrufen, da sie nicht installiert ist."
						+ "\n"
						+ "\nButton 'Weiter':   Sie starten das Programm ohne Ohnline Hilfe."
						+ "\n"
						+ "\nButton 'Beenden':  Das Programm wird beendet."
						+ "\n    Installieren Sie das jar-File der Online Hilfe in:"
						+ "\n    ~/.photo-manager/help/pm-help.jar"
						+ "\n    und starten das Programm erneut.";
			JOptionPane pane = new JOptionPane(txt);
			String[] labels = {"Weiter", "Beenden"};
			pane.setOptions(labels);
			pane.setInitialValue(labels[0]); // Weiter ist default
			// An invisible new frame serves only as the dialog owner.
			JFrame fr = new JFrame();
			JDialog flash = pane.createDialog(fr, "Online Hilfe"); 
			flash.setVisible(true);
			
			// getValue returns the chosen label. Any other value, as after closing the dialog,
			// counts as Weiter, since only Beenden is checked.
			Object value = pane.getValue();
			if(labels[1].equals(value)) {
				PM_Utils.writeErrorExitDialog("Online Hilfe nicht installiert");
			}
		}
	}

}
