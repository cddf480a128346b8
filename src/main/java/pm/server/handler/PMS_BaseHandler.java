/*
 * Holds the per-request state that every handler type shares, and the call order the receiving
 * thread uses: setClientIP, setCurrentJavaJarFile and init, then, only when init returns true, the
 * subclass's start() and finally setTimeout. init decides by message type whether a known login
 * handle is required and records that login. Subclasses read the message, socket and TLPD fields
 * filled here and answer through reply().
 */
package pm.server.handler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Path;
import java.util.HashMap;

import pm.other.logging.PM_Log;
import pm.other.logging.PM_ServerLoginItem;
import pm.other.logging.PM_ServerLoginMap;
import pm.server.utilities.PMS_Pictures;
import pm.server.utilities.PMS_Utils;
import pm.server.utilities.PM_CS_MessagePack;
import pm.server.utilities.PM_CS_MessageUnPack;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Interface;

public abstract class PMS_BaseHandler implements PM_Interface
{
	final private static String TAG = PMS_BaseHandler.class.getSimpleName();

	protected PM_CS_MessageUnPack msg;
	protected String type, subType;
	protected File currentJavaJarFile;
	protected PM_ServerLoginItem login;
	protected String clientIP;
	protected InputStream inputStream;
	protected String handle = "0";

	protected Socket socket;
	private int timeOut = 0;
	protected File tlpd;
	protected HashMap<String, PMS_Pictures.Picture> picKeyList;

	/**
	 * Types other than open, android and kodi need a handle already in PM_ServerLoginMap;
	 * returning false makes the caller close the connection. An empty "timeout" field gives 50000.
	 */
	public boolean init(PM_CS_MessageUnPack inputMessage, InputStream inputStream, String type, Socket socket
			, HashMap<String, PMS_Pictures.Picture> picKeyList)
	{
		this.socket = socket;
		this.msg = inputMessage;
		this.type = type;
		this.picKeyList = picKeyList;
		this.inputStream = inputStream;
		tlpd = PM_StartParameter.getInstance().getTlpd();

		subType = inputMessage.get("subtype");
		handle = inputMessage.get( "handle");

		String number = inputMessage.get("timeout");
		if ( number.isEmpty()) timeOut = 50000;
		else timeOut = Integer.valueOf(number);

		if ( !type.equals("open") && !type.equals("android") && !type.equals("kodi")) {
			if ( PM_ServerLoginMap.getInstance().containsHandle(handle))
			{
				login = PM_ServerLoginMap.getInstance().getUserLogin(handle);
				return true;
			}
			else return false;
		}

		// For the three login-free types an existing handle is only logged and the request goes
		// on.
		if ( PM_ServerLoginMap.getInstance().containsHandle( handle)) {
			String errorText = TAG + "#init(). Client has handle. Type = " + type; 
			PM_Log.inst().error(new Exception(errorText));
		}
		return true;
	}

	public void setTimeout()
	{
		// login is set only for handle-checked types, so the others store no timeout.
		if (login == null) return;
		login.setTimeout(timeOut);
	}

	public void setCurrentJavaJarFile( File currentJavaJarFile)
	{
		this.currentJavaJarFile = currentJavaJarFile;
	}

	public abstract void start();

	public void setClientIP( String clientIP) {
		this.clientIP = clientIP;
	}

	/** True if the file, its path normalized, lies inside the TLPD. */
	protected boolean isInsideTlpd( File file)
	{
		// Normalizing removes ".." first, e.g. with TLPD /data/pics the file
		// /data/pics/a/../../etc becomes /data/etc and fails; Path.startsWith compares whole name
		// elements, so /data/pics2 fails too.
		Path base = tlpd.toPath().toAbsolutePath().normalize();
		return file.toPath().toAbsolutePath().normalize().startsWith( base);
	}

	protected void replyTypeError()
	{
		String errorText = "unknown. Type: " + type + ", subtype: " + subType; 
		PM_Log.inst().error(new Exception(errorText));
		PM_CS_MessagePack answer = PM_CS_MessagePack.createSevereError( errorText);
		reply( answer);
		return;
	}

	protected void reply( PM_CS_MessagePack msg)
	{
		// Each reply is terminated by "\n"
		String string = msg.toString() + "\n";

		// A failed write is only logged; the caller is not told.
		try {
			BufferedWriter out = PMS_Utils.getBufferedWriter( socket);
			out.write(string);
			out.flush();
		} catch (Exception e) {
			PM_Log.inst().error( e);
		}
	}
}
