/*
 * Tells the server this client is alive: a single instance, created the first time a handle is
 * set, runs a background thread that every ten seconds sends a RUNNING status tagged with that
 * handle, and a close listener on the main window sends DOWN. Each status message goes over its
 * own socket with the same length-prefixed framing and one-line reply as PM_AccessRemoteUtilities,
 * using private copies of the socket and I/O helpers. An OK reply may carry a text shown to the
 * user; a non-OK reply is logged and thrown, which the heartbeat loop logs before continuing.
 * Connection failures end the process.
 */
package pm.server.access;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import pm.other.android_app.PM_S_Utils;
import pm.other.logging.PM_Log;
import pm.server.utilities.PM_CS_MessagePack;
import pm.server.utilities.PM_CS_MessageUnPack;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowMain;

public class PM_SendStatusToServer implements PM_Interface {
	private static final String TAG = PM_SendStatusToServer.class.getSimpleName();

	/**
	 * Also used as the socket read timeout of every status exchange, so a server that takes longer
	 * than ten seconds to reply leads readLine into closeBrokenConnection.
	 */
	private static int STATUS_TIMER_PERIOD = 10000;
	private static PM_SendStatusToServer instance = null;
	private String              handle = null;
	private long                timeOut = System.currentTimeMillis()+120000; // 2 minutes in the future
	
	/**
	 * Shared by all code in the process; addActonListener skips a listener that is already
	 * registered.
	 */
	private static Vector<PM_Listener>  actionListener = new Vector<PM_Listener>();

	// static methods
	public static void createAndStartStatusTimer(PM_AccessRemoteUtilities s_access, String handle) {
		// Later calls are ignored, so the first handle stays in use for the life of the process.
		if (instance != null) {
			PM_Log.inst().prog(TAG, "#createAndStartStatusTimer. create instance only once");
     		return;
		}
		instance = new PM_SendStatusToServer(handle);
		instance.init();
	}

	/**
	 * Has no effect before the instance exists; values under ten seconds are raised to ten, so
	 * 3000 gives now plus 10000 and 60000 gives now plus 60000.
	 */
	public static void setTimeOut(int milliseconds) {
		if (instance != null) {
			if (milliseconds < 10000) instance.timeOut = System.currentTimeMillis()+ 10000;
			else                      instance.timeOut = System.currentTimeMillis()+ milliseconds;
		}
	}
	
	@Deprecated
	public static void addActonListener(PM_Listener actionListener) {
		if (!PM_SendStatusToServer.actionListener.contains(actionListener)) {
			PM_SendStatusToServer.actionListener.add(actionListener);
		}		
	}
	
	// constructor
	private PM_SendStatusToServer(String handle) {
		this.handle = handle;

        // Errors while sending DOWN are only logged, so the window close carries on even if the
        // server is unreachable.
        PM_WindowMain.addCloseListener(action -> {
        try {
            sendStatus(PM_Interface.ClientStatus.DOWN, STATUS_TIMER_PERIOD);
        } catch (Exception e) {
            PM_Log.inst().error(TAG, "#closeListener. " + e.getMessage(), null);
        }

		return true;});
	}
	
	private void fireActionListener(int actionId) {
		for (PM_Listener listener:actionListener) {
			// Each listener gets its own PM_Action carrying this instance and the given id.
			listener.actionPerformed(new PM_Action(this, actionId));
		}
	}
	
	// private
	// this spawns a new thread sending the status periodically
	private void init() {
		// Sleeps before sending, so the first RUNNING status goes out one period after start; an
		// interrupted sleep is logged and the send still happens, and the loop never ends on its
		// own.
		Thread heartBeatThread = 
				new Thread() {
			public void run() {	
				while (true) {
					try {
						Thread.sleep(PM_SendStatusToServer.STATUS_TIMER_PERIOD);
					} catch (InterruptedException e) {
						PM_Log.inst().error(TAG, "#run(). " + e.getMessage(), null);
						e.printStackTrace();
					}
					try {
						sendStatus(PM_Interface.ClientStatus.RUNNING, STATUS_TIMER_PERIOD);
					} catch (Exception e) {
						PM_Log.inst().error(TAG, "#run(). " + e.getMessage(), null);
					}
				}
			}
		};
		heartBeatThread.start();
		heartBeatThread.setPriority(Thread.MAX_PRIORITY);
	}

	/**
	 * synchronized so the heartbeat thread and the close listener never interleave their exchanges
	 * on this instance.
	 */
	private synchronized void sendStatus(PM_Interface.ClientStatus statusOfClient, int timeOutInMS) throws Exception {
		PM_CS_MessagePack messagePack = PM_CS_MessagePack.createToRemote("status","sub-status", timeOutInMS);
        messagePack.add("status",statusOfClient.toString());
		PM_CS_MessageUnPack mup = null;
		String answer = null;
		try (Socket socket = writeLine(messagePack, timeOutInMS)) {
			answer = readLine(socket);
		} catch (Exception e) {
			throw e;
		}
		// answer is non-null here because a null reply line ends the process inside readLine.
		mup = PM_CS_MessageUnPack.createFromRemote(answer);
		String msg_error = mup.get("msg-error");
		if (mup.isOK()) {
			String message = mup.get("message");
			// An empty message means there is nothing to show the user.
			if (!message.isEmpty()) {
				// shown on the event thread: a modal dialog here would stop the heartbeat
				SwingUtilities.invokeLater(() -> PM_ShowDialog.information(null, message));
	        	System.err.println("got messaged");
	        	System.err.println(message);
	        }
		} else {
			Exception e = new Exception(msg_error);
			PM_Log.inst().error(e);
			throw e;
		}
	}

	////// utilities
	private void addLogging(PM_CS_MessagePack messagePack) {
	}
	
    private Socket writeLine(PM_CS_MessagePack messagePack, int soTimeout) throws Exception {
		// The handle is fixed at construction and is added to each status pack.
		messagePack.add("handle", handle);

		Socket socket = getSocket();
		socket.setSoTimeout(soTimeout);
		return writeLine(messagePack.toString(), socket);
	}

	/**
	 * Unlike PM_AccessRemoteUtilities.getSocket, there is no sentinel-address handling and no
	 * default read timeout; writeLine sets the timeout right after.
	 */
	private Socket getSocket() throws Exception {
		Socket socket = null;
		String serverIP =  PM_StartParameter.getInstance().getServerIP();
		String msg = "Kann Server nicht erreichen:  "
				+ serverIP
				+ ":"
				+ PM_StartParameter.getInstance().getPort();
		try {
			socket = new Socket(serverIP, PM_StartParameter.getInstance().getPort()); // client socket created
		} catch (UnknownHostException e) {
			PM_Log.inst().error(TAG, "#getSocket: " + e.getMessage(), null);
			closeBrokenConnection(msg);
		} catch (IOException e) {
			PM_Log.inst().error(TAG, "#getSocket: " + e.getMessage(), null);
			closeBrokenConnection(msg);
		}
		return socket;
	}

	// the first eight byte is only enabled to hold a string with the length of the message
	// followed by the message itself
	private Socket writeLine(String msg, Socket socket) throws Exception {
		try {
			OutputStream os = socket.getOutputStream();
			// The prefix counts the characters of the message text; a 42-character message gives
			// the input 00000000000042.
			msg = PM_S_Utils.stringToString("000000000000" + Integer.toString(msg.length()),8) + msg;
			os.write(msg.getBytes());		
			os.flush();
		} catch (IOException e) {
			String errMsg = "IOException. Cannot write. msg = " + msg;
			PM_Log.inst().error(TAG, "#writeLine. " + e.getMessage(), null);
			closeBrokenConnection(errMsg);
		}
		return socket;
	}

	/**
	 * Builds its own always-on-top error dialog so it shows above other windows even when called
	 * from the heartbeat thread; the dialog from createDialog is modal, so setVisible blocks until
	 * it is dismissed and only then does the process exit.
	 */
	private void closeBrokenConnection(String errMsg) {
		PM_WindowMain frame =  PM_WindowMain.getInstance();
		if (frame != null) {
			frame.closeBrokenConnection(errMsg);
		}
		JOptionPane p= new JOptionPane(errMsg);
		p.setMessageType(JOptionPane.ERROR_MESSAGE);
		JDialog d = p.createDialog(null, "Fehler");
		d.setAlwaysOnTop(true);
		d.setVisible(true);	
		PM_Log.inst().info("PhotoManager terminated");
		System.exit(0);
	}	

	/**
	 * Unlike the PM_AccessRemoteUtilities version, the socket is not closed here; sendStatus's
	 * try-with-resources closes it, unless a null line or IOException ends the process first.
	 */
	private String readLine(Socket socket) throws Exception {
		BufferedReader br = getBufferedReader(socket);
		String line = null;
		try {
			line = br.readLine();
			if (line == null) {
				String errMsg = "ERROR: acceptClient. line = null";
				PM_Log.inst().error(TAG, "#readLine. acceptClient. line = null", null);
				closeBrokenConnection(errMsg);
			}
		} catch(IOException e) {
			String errMsg = "IOException: Cannot read. " + e.getMessage();
			PM_Log.inst().error(TAG, "#readLine. " + e.getMessage(), null);
			closeBrokenConnection(errMsg);
		}

		return line;
	}

	private BufferedReader getBufferedReader(Socket socket) throws Exception {
		BufferedReader br = null;
		PM_WindowMain frame =  PM_WindowMain.getInstance();
		try {
			// read returns the Unicode from the character queue of the Channel
			br = new BufferedReader(
					//InputStreamReader(getInputStream()) reads bytes from socket get translates these bytes into Unicode chars and puts those into queue
					new InputStreamReader(socket.getInputStream()));

		} catch(IOException e) {
			String errMsg = "IOException (PM_Remote: cannot open  BufferedReader). "
					+ e.getMessage();
			PM_Log.inst().error(TAG, "#getBufferedReader. " + errMsg, null);
			closeBrokenConnection(errMsg);
		}
		return br;
	}

}
