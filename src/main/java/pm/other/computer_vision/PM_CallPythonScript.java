/*
 * Starts a Python face-detection helper through a shell script and talks to it over TCP.
 * loadScript looks for the script in ~/.photo-manager, runs startPython.sh from there and waits
 * for it to exit. callScript opens a new socket to the host from PM_Utils.getHostName on the port
 * from PM_ComputerVisionUtils, sends "cmd,file" and returns the text of one read.
 */
package pm.other.computer_vision;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public class PM_CallPythonScript implements PM_Interface {
	private static final String TAG   = PM_CallPythonScript.class.getSimpleName();

	public static final String CLASSIFIER = "classifier";
	public static final String IMAGE_FILE = "img-file";
	public static final String ERROR = "error";
	public static final String CLOSE = "close";
	public static final String classifier = "/home/pmuser/Entwicklung/neuronale-netze/openCV/haarcascade_frontalface_default.xml";

	public PM_CallPythonScript() {

	}

	/** Load the Python Script - only on shell */
	public void loadScript() {
		File file;
		String classifier = "";

		File homeDir = PM_Utils.getHomeDir();
		File file1 = FileUtils.getFile(homeDir, ".photo-manager", "faceDetectionPython.py");
		File file2 = FileUtils.getFile(homeDir, ".photo-manager", "metaroot-runtime", "faceDetectionPython.py");
		// Only a readable file1 lets the method go on; if file1 is missing it returns, even when
		// file2 was found.
		if (file2.canRead()) {
			file = file2;
			classifier = file2.toString();
		}
		if (file1.canRead()) {
			file = file1;
			classifier = file1.toString();
			classifier = "5000";
		}
		else
			return;

		Runtime r = Runtime.getRuntime();
		String cmd = FileUtils.getFile(homeDir, ".photo-manager", "startPython.sh").getPath();

		long pid=0;
		Process p=null;

		try {
			p = r.exec(new String[] { cmd });
			pid = p.pid();
			// Blocks the calling thread until startPython.sh exits.
			p.waitFor();

		} catch (Exception e) {
			PM_Log.inst().error(TAG, "#loadScript. cannot load python script: " + e.getMessage(), null);
			return;
		}

		pid = p.pid();
		PM_Log.inst().trace(TAG, "#loadScript.process id: " + pid);

	}



	public void sendClassifier()  { }


	/**
	 * Sends "cmd,file" and returns the reply of a single read of up to 1024000 bytes; failures
	 * come back as "ERROR," plus the message instead of being thrown.
	 */
	public String callScript(String cmd, String file)  {

		String host = PM_Utils.getHostName();
		int serverPort = PM_ComputerVisionUtils.getServerPort();

		// For example, cmd "detect" and file "/a.jpg" are sent as "detect,/a.jpg", encoded in the
		// platform default charset.
		cmd = cmd + "," + file;

		Socket socket;
		try {
			socket = new Socket(host, serverPort);
		} catch (Exception e) {
			PM_Log.inst().error(TAG, e.getMessage(), null);
			return "ERROR," + e.getMessage();
		}
		OutputStream out;

		try {
			out = socket.getOutputStream(); //OutputStream auf den Socket schreiben
			out.write(cmd.getBytes());
			out.flush();

			InputStream in = socket.getInputStream();
			int	bufferLength  = 1024000;
			byte[] buffer = new byte[bufferLength];
			int bufferOffset = 0;
			// One read returns only the bytes that have arrived so far, up to 1024000. If the
			// server closes without sending, read returns -1, the String constructor throws, and
			// the catch below turns that into "ERROR," plus the message.
			int inputBufferLength = in.read(buffer);

			String reply = new String(buffer, bufferOffset, inputBufferLength);
			PM_Log.inst().error(TAG, reply, null);
			PM_Log.inst().error(TAG, "length: " + reply.length() , null);

			out.close();
			in.close();

			return reply;

		} catch (Exception e) {
			PM_Log.inst().error(TAG, e.getMessage(), null);
			return "ERROR," + e.getMessage();
		}
	}

}
