package pm.server.connection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

import pm.other.logging.PM_Log;
import pm.server.handler.PMS_AndroidHandler;
import pm.server.handler.PMS_BaseHandler;
import pm.server.handler.PMS_FileHandler;
import pm.server.handler.PMS_ImageHandler;
import pm.server.handler.PMS_KodiHandler;
import pm.server.handler.PMS_OpenHandler;
import pm.server.handler.PMS_OtherHandler;
import pm.server.handler.PMS_StatusHandler;
import pm.server.utilities.PMS_Pictures;
import pm.server.utilities.PMS_Utils;
import pm.server.utilities.PM_CS_MessageUnPack;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Interface;

/**
 * Receive messages from the client.
 * The messages can retrieve from different threads at the same time.
 * 
 * The start() function opens a ServerSocket and start a thread for that
 * ServerSocket. That thread creates a new, independent thread after a
 * connection to a client was opened. 
 * 
 * The execution of the thread for that client is done in the inner class Handler.
 * 
 * 
 */
public class PM_ReceiveClientMessages implements Runnable, PM_Interface
{
	final static private String TAG = PM_ReceiveClientMessages.class.getSimpleName();

	private ServerSocket serverSocket;
	private ExecutorService pool;
	private final static int THREAD_POOL = 5;
	private File tlpd;
	private File currentJavaJarFile;
	HashMap<String, PMS_Pictures.Picture> picKeyList;

	/*
	 * *************************************************************************
	 * 
	 * routines
	 *
	 * *************************************************************************
	 */

	public PM_ReceiveClientMessages(File tlpd, HashMap<String, PMS_Pictures.Picture> picKeyList, File currentJavaJarFile)
	{
		this.tlpd = tlpd;
		this.picKeyList = picKeyList;
		this.currentJavaJarFile = currentJavaJarFile;
		
	}


	/**
	 *	Open server ServerSocket and a waiting thread
	 *  for a incoming client message.
	 *  
	 */
	public void start()
	{
		String message = "Open server. TLPD = " + tlpd.getAbsolutePath();
		PM_Log.inst().info(message);
		PM_Log.inst().info( "Listen on port: " + PM_StartParameter.getInstance().getPort());

		try {
			serverSocket = new ServerSocket( PM_StartParameter.getInstance().getPort());
		} catch (IOException e) {
			PMS_Utils.exit("new ServerSocket: " + e);
		}
		pool = Executors.newFixedThreadPool(THREAD_POOL);
		pool.execute( this);  // Wait for incoming client connection
	}

	/**
	 * Wait in a loop on serverSocket.accept() if there is a request from a client;
	 * Start a handler for a specific request.
	 * 
	 */
	@Override
	public void run()
	{
		PM_Log.inst().info("Start never ending server.");

		try {
			while(true) { pool.execute(new Handler(serverSocket.accept()));	}
		} catch (IOException ex) {
			pool.shutdown();
		}
	}


	/**
	 *	Inner class "Handler" handles a request of a client.
	 *
	 */
	public class Handler implements Runnable
	{
		private final Socket socket;
		private final String clientIP;
		private InputStream inputStream;


		public Handler(Socket socket)
		{
			this.socket = socket;
			this.clientIP = socket.getInetAddress().getHostAddress(); // ip address
		}

		/**
		 * Read a request from a connected client and start
		 * a response.
		 * 
		 * To do this, the first 8 characters are read. 
		 * They contain the length of the following string.
		 * It follows the read of that string.
		 * 
		 * This string is converted to an instance of the 
		 * message-class.
		 * 
		 */
		@Override public void run()
		{
			PM_CS_MessageUnPack msg;
			String messageString = readMessage( socket);
			if (messageString.isEmpty()) { closeClient(); return; }

			try {
				inputStream = socket.getInputStream();
				msg = PM_CS_MessageUnPack.createFromRemote( messageString);
	
			} catch (Exception e) {
				closeClient();
				return;
			}
			String type = msg.get("type");
			PMS_BaseHandler handler = null;

			switch ( type) {
			case "open":
				handler = new PMS_OpenHandler();
				break;
			case "file":
				handler = new PMS_FileHandler();
				break;
			case "read-image":
				handler = new PMS_ImageHandler();
				break;
			case "status":
				handler = new PMS_StatusHandler();
				break;
			case "android":
				handler = new PMS_AndroidHandler();
				break;
			case "kodi":
				handler = new PMS_KodiHandler();
				break;
			case "other":
				handler = new PMS_OtherHandler();
				break;
			default:
				PM_Log.inst().error(new Exception("type not valid: " + type));
				closeClient();
				return;
			}

			handler.setClientIP( clientIP);
			handler.setCurrentJavaJarFile( currentJavaJarFile);
			if ( !handler.init(msg, inputStream, type, socket, picKeyList)) {
				String errorText = TAG + ". Handler#run(). Client handle not found. Type = " + type; 
				PM_Log.inst().error(new Exception(errorText));
				closeClient();
				return;
			}
			
			handler.start();
			handler.setTimeout();
		}


		private void open(String field1, String field2) {
		}


		private void closeClient()
		{
			if (socket == null) return;
			try {
				socket.close();
			} 
			catch (IOException e) {	}
		}
		
		/**
		 * Read a string/message from the client.
		 * First the length 8 is read, followed
		 * by the message of length 'length'.
		 * 
		 */
		private String readMessage( Socket socket)
		{
			byte[] answer = new byte[8];
			InputStream inputStream;

			try {
				inputStream = socket.getInputStream();
				int length = inputStream.read( answer, 0, 8);
				if (length != 8) {
					PM_Log.inst().error( TAG, "$Handler#run(). server length field not 8. length is " + length, null);
					return "";
				}
				
				String string = new String( answer);
				try {
					length = Integer.parseInt (string);
				} catch (NumberFormatException e) {
					PM_Log.inst().error( TAG, "#run(). NumberFormatException: " + e.getMessage(), null);
					return "";
				}

				answer = new byte[length];
				IOUtils.readFully( inputStream, answer);
				return new String( answer);

			} catch (IOException e) {
				PM_Log.inst().error( TAG, "#run(). " + e.getMessage(), null);
				return "";
			}

		}
	}
}
