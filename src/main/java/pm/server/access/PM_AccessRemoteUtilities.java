/*
 * Client-side transport for talking to the server over short-lived TCP sockets: each request opens
 * a new socket through getSocket, writes a fixed-width length field followed by the message text,
 * and request/response calls then read a single newline-terminated reply line. The handle kept
 * here is added to every message pack sent through writeLine, and setting it also starts the
 * shared status heartbeat in PM_SendStatusToServer. Connection, read and write failures go through
 * closeBrokenConnection, which shows an error and ends the process instead of returning to the
 * caller. The two header methods use the same length-prefixed framing on caller-supplied streams
 * but throw on failure instead.
 */
package pm.server.access;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.io.IOUtils;

import pm.other.android_app.PM_S_Utils;
import pm.other.logging.PM_Log;
import pm.server.utilities.PM_CS_MessagePack;
import pm.server.utilities.PM_CS_MessageUnPack;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Configuration;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowMain;

public class PM_AccessRemoteUtilities implements PM_Interface {
	private static final String TAG = PM_AccessRemoteUtilities.class.getSimpleName();

	/**
	 * Sent as the handle with every message until setHandle is called.
	 */
	private String     handle = "0";

	/**
	 * The heartbeat is created only on the first call and keeps the handle it received then, so a
	 * later setHandle changes only the handle used by this object.
	 */
	public void setHandle(String handle) {
		PM_SendStatusToServer.createAndStartStatusTimer(this, handle);
		this.handle = handle;
	}

	public String getHandle() {
		return handle;
	}

	/**
	 * A null line means the peer closed the stream before sending a reply; that case, like an
	 * IOException, ends the process, so a caller only ever receives a non-null line.
	 */
	public String readLine(Socket socket) throws Exception {
		// A fresh reader is built per call, and any bytes it buffers past the first line are
		// dropped with it, so one reply line per socket is expected.
		BufferedReader br = getBufferedReader(socket);
		String line = null;
		try {
			line = br.readLine();
			if (line == null) {
				String msg = "ERROR: acceptClient. line = null";
				PM_Log.inst().error(TAG, "#readLine. acceptClient. line = null", null);
				if (socket != null) socket.close();
				closeBrokenConnection(msg, new Exception (msg));
			}
		} catch(IOException e) {
			String msg = "IOException: Cannot read. " + e.getMessage();
			PM_Log.inst().error(TAG,"#readLine. " + e.getMessage(), null);
			closeBrokenConnection(msg, null);
		}

		return line;
	}

	// the first eight byte is only enabled to hold a string with the length of the message
	// followed by the message itself
	public void writeLine(String msg, OutputStream os) throws Exception {
		try {
			// The prefix counts the bytes of the message in the platform default charset, the same
			// encoding that is written next; "abc" gives a length of 3.
			msg = PM_S_Utils.intToString(msg.getBytes().length,8) + msg;
			os.write(msg.getBytes());
			os.flush();
		} catch (IOException e) {
			String errMsg = "IOException. Cannot write. msg = " + msg;
			PM_Log.inst().error(TAG, "#writeLine. " + e.getMessage(), null);
			closeBrokenConnection(errMsg, e);
		}
	}

	// the first eight byte is only enabled to hold a string with the length of the message
	// followed by the message itself
	public Socket writeLine(PM_CS_MessagePack messagePack, int soTimeout) throws Exception {
		// Mutates the caller's pack, so the handle travels with every request made through this
		// method.
		messagePack.add("handle", getHandle());

		Socket socket = getSocket();
		// Replaces the 30-second default that getSocket sets with the caller's timeout.
		socket.setSoTimeout(soTimeout);
		return writeLine(messagePack.toString(), socket);
	}

	public String writeReadLine(PM_CS_MessagePack messagePack, int timeOut) throws Exception {
		// Moves the heartbeat's deadline to now plus the timeout, but never less than ten seconds
		// ahead, before the request goes out.
		PM_SendStatusToServer.setTimeOut(timeOut);
		// try-with-resources closes the socket once the reply line is read, so each request uses
		// its own connection.
		try (Socket socket = writeLine(messagePack, timeOut)) {
			return readLine(socket);
		} catch (Exception e) {
			throw e;
		}
	}

	// the first eight byte is only enabled to hold a string with the length of the message
	// followed by the message itself
	public Socket writeLine(String msg, Socket socket) throws Exception {
		try {
			OutputStream os = socket.getOutputStream();
			// The decimal byte count is preceded by twelve zeros before stringToString forms the
			// eight-character field from it; a 42-byte message gives the input 00000000000042.
			msg = PM_S_Utils.stringToString("000000000000" + Integer.toString(msg.getBytes().length),8) + msg;
			os.write(msg.getBytes());		
			os.flush();
		} catch (IOException e) {
			String errMsg = "IOException. Cannot write. msg = " + msg;
			PM_Log.inst().error(TAG,"#writeLine. " + e.getMessage(), null);
			if (socket != null) socket.close();
			closeBrokenConnection(errMsg, e);
		}
		return socket;
	}

	// is called by writeLine()
	public Socket getSocket() throws Exception {
		Socket socket = null;
		String serverIP =  PM_StartParameter.getInstance().getServerIP();
		String msg = "Kann Server nicht erreichen:  "
				+ serverIP
				+ ":"
				+ PM_StartParameter.getInstance().getPort();
		// These two sentinel addresses mean no server address is known yet, so the user is asked
		// interactively; any other address gets one direct attempt that ends the process on
		// failure.
		if (serverIP.equals("$$unknown-server-ip-first$$")
				|| serverIP.equals("$$unknown-server-ip-second$$")) {    // asking for a serverIP and PortNumber
			socket = tryConnectServer(serverIP);			
		} else {
			socket = connectServer(serverIP, msg); 
		}
		try {
			// Default read timeout of 30 seconds, which writeLine(messagePack, soTimeout) later
			// overrides.
			socket.setSoTimeout(30000);
		} catch (SocketException e) {
			PM_Log.inst().error(TAG,"#getSocket. "
					+ e, null);
			if (socket != null) socket.close();
			closeBrokenConnection(msg, e);
		}
		return socket;
	}

	public synchronized void addToMessagePack (PM_CS_MessagePack messagePack, Date startTime, int timeOut, String info) {
		Date endTime = new Date();
		// Elapsed time is end minus start in milliseconds; a start at 1000 and an end at 1250
		// passes 250.
		logTime(messagePack, 
				endTime.getTime() - startTime.getTime(),
				timeOut, 
				" : " + info);	
	}

	public synchronized void addToMessagePack (PM_CS_MessagePack messagePack, Date startTime, int timeOut) {
		Date endTime = new Date();
		logTime(messagePack, 
				endTime.getTime() - startTime.getTime(),
				timeOut, 
				"");
	}

	/**
	 * Unlike writeLine, the prefix here counts characters of the text, and an IOException is
	 * rethrown as a plain Exception so the caller decides what to do rather than the process
	 * ending.
	 */
	public void writeMessageHeader(PM_CS_MessagePack messagePack, OutputStream os) throws Exception {
		String msg = messagePack.toString();
		try {
			msg = PM_S_Utils.intToString(msg.length(),8) + msg;
			os.write(msg.getBytes());
			os.flush();
		} catch (IOException e) {
			String errMsg = "IOException. Cannot write. msg = " + msg;
			PM_Log.inst().error(TAG, "#writeLine. " + e.getMessage(), null);
			throw new Exception (errMsg);
		}
	}

	/**
	 * Reads exactly eight bytes, parses them as a decimal number and then reads exactly that many
	 * body bytes; a field of 00000012 reads a 12-byte body, and 00000000 yields an empty body.
	 */
	public PM_CS_MessageUnPack readMessageHeader(InputStream is) throws Exception {
		String src = "#getInitialText. ";
		byte [] length = new byte [8];
		String theRest = "";
		try {
			try {
				// readFully throws when the stream ends before eight bytes arrive; that is
				// reported as a length-field error.
				IOUtils.readFully(is, length);
			} catch (Exception e) {
				PM_Log.inst().error(TAG, src +
						"Error length field: " 
						+ e.getMessage(), null);
				throw new Exception (TAG + src + "Error length field");
			}
			try {
				// parseInt accepts only digits with an optional leading sign, so a space-padded
				// field such as "      12" fails here and is rethrown.
				int restLength = Integer.parseInt(new String(length)); // new String with default charset
				// A negative count would otherwise fail at the array allocation with an exception
				// that none of these handlers catch.
				if (restLength < 0) {
					throw new NumberFormatException("Invalid length field: " + restLength);
				}
				byte [] rest = new byte [restLength];
				IOUtils.readFully(is, rest);
				theRest = new String(rest);
			} catch (NumberFormatException e) {
				PM_Log.inst().error(TAG, src 
						+ e.getMessage() , null);
				throw new Exception (TAG + src
						+ e.getMessage());
			}
		} catch (IOException e) {
			PM_Log.inst().error(TAG, src 
					+ e.getMessage() , null);
			throw new Exception (TAG + src
					+ e.getMessage());
		}

		return PM_CS_MessageUnPack.createFromRemote(theRest);
	}
	//---------------------------------------------------------------------------------------------------------
	// private
	private void closeBrokenConnection(String errMsg, Exception e) {
		if (e != null) {
			e.printStackTrace();
		}
		PM_WindowMain window =  PM_WindowMain.getInstance();
		if (window != null) {
			window.closeBrokenConnection(errMsg);
		}
		PM_ShowDialog.error(null, errMsg);	
		PM_Log.inst().info("PhotoManager terminated");
		System.exit(0);
	}

	private void logTime(PM_CS_MessagePack messagePack, long time, int timeOut, String line) {
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);
		formatter.format("%,6d", time);
	}

	// is called by getSocket() if serverIP is unknown
	private Socket tryConnectServer(String socketIP) {

		PM_Configuration configuration = PM_Configuration.getInstance();
		String server_ip =  "<server ip>";
		String server_port =  String.valueOf(PM_StartParameter.PORT_NUMBER_DEFAULT);
		boolean readOnly = false;
		String msg = "Geben Sie jetzt die ServerIP und Port ein:";
		if (configuration.hasServerIP()) {
			server_ip =  configuration.getServerIP();
			server_port = configuration.getPort();
		}
		List<String> userInput = null;


		while (true) {
			userInput = PM_ShowDialog.inputServerIPandPort(msg, server_ip,server_port, readOnly);
			if (userInput == null) {
				PM_Utils.writeErrorExitDialog("Programm abgebrochen");
			} 
			// A blank address is replaced by two spaces, so the stored server address is never the
			// empty string.
			if ((server_ip = userInput.get(0).trim()).isEmpty())  server_ip = "  "; 
			server_port =  userInput.get(1).trim();

			// needed by  connectServer
			PM_StartParameter.getInstance().setServerIP(server_ip);
			PM_StartParameter.getInstance().setPort(PM_Utils.stringToInt(server_port));

			// The third input field sets read-only mode only when it is exactly "yes"; each
			// attempt sets the mode again.
			String readOnlyString = userInput.get(2).trim();
			if (readOnlyString.equals("yes")) readOnly = true;
			else  readOnly = false;
			PM_StartParameter.getInstance().setReadOnly(readOnly);

			Socket socket = null;
			try {
				socket = new Socket(server_ip, Integer.valueOf(server_port)); // client socket created
			} catch (Exception e) {
				// An exception whose message is just the host name, as an unresolved host usually
				// reports, asks for the address again; any other failure, such as a refused
				// connection, points at the port.
				if (e.getMessage().equals(server_ip)) {
					msg = "Kann Server nicht erreichen. Gib neu ein:";
					continue;
				}
				PM_Log.inst().error(TAG, "#connectServer: "
						+ e.getMessage() , null);
				msg = "Port auf dem Server unbekannt. Gib neu ein:";
				continue;
			}
			// Address and port are stored only after a connection succeeds, so the next start
			// prefills values that worked.
			configuration.writePortAndServerIP(server_ip, server_port);
			return socket;
		}
	}

	private Socket connectServer(String serverIP, String msg) throws Exception{
		Socket socket = null; 
		try {
			// On an IOException the process ends, so in practice the returned socket is non-null.
			socket = new Socket(serverIP, PM_StartParameter.getInstance().getPort()); // client socket created
		} catch(java.io.IOException e) {
			PM_Log.inst().error(TAG,"#connectServer: " + e.getMessage(), null);
			closeBrokenConnection(msg, e);
		}
		return socket;
	}

	private BufferedReader getBufferedReader(Socket socket) throws Exception {
		BufferedReader br = null;
		try {
			// read returns the Unicode from the character queue of the Channel
			br = new BufferedReader(
					//InputStreamReader(getInputStream()) reads bytes from socket get translates these bytes into Unicode chars and puts those into queue
					new InputStreamReader(socket.getInputStream()));

		} catch(IOException e) {
			String errMsg = "IOException (PM_Remote: cannot open  BufferedReader). "
					+ e.getMessage();
			PM_Log.inst().error(TAG, "#getBufferedReader. " + errMsg, null);
			if (socket != null) socket.close();
			closeBrokenConnection(errMsg, e);
		}
		return br;
	}

}
