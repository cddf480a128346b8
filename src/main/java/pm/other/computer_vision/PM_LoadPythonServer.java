/*
 * Launches a Python script as a child process and echoes its standard output to the console.
 * loadPython first requires faceDetectionPython.py to be readable in ~/.photo-manager, then runs a
 * separate fixed script path with "python". main runs another script on its own.
 */
package pm.other.computer_vision;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.FileUtils;

import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public class PM_LoadPythonServer implements PM_Interface {


	private static final String scriptPath = "/home/pmuser/PycharmProjects/first-nn/main_new.py";
	boolean stop =false;

	/**
	 * Declared void, so Java treats this as an ordinary method and not a constructor; instances
	 * come from the implicit default constructor.
	 */
	public void PM_LoadPythonServer() {

	}

	/** Load the Python Script - only on shell */
	public void loadPython() {
		File file;
		String classifier = "";
		Process p = null;
		File file1;

		File homeDir = PM_Utils.getHomeDir();
		file1 = FileUtils.getFile(homeDir, ".photo-manager", "faceDetectionPython.py");
		if (file1.canRead()) {
			file = file1;
			classifier = file1.toString();
		}
		else
			return;

		// This local variable shadows the static scriptPath field, so main.py is what gets started
		// here.
		String scriptPath = "/home/pmuser/PycharmProjects/first-nn/main.py";

			try {
				p = new ProcessBuilder("python",scriptPath).start();
			} catch (IOException e) {
				System.out.println(e);
				return;
			}


		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			// readLine blocks until the child writes a line or closes its output, so the call
			// lasts as long as the child keeps stdout open; stderr is not read.
			while ((line=r.readLine())!=null) {
				System.out.println(line);
			}
		} catch(IOException e) {
			System.out.println(e);
		}

	}



	public static void main(String[] args) throws IOException, InterruptedException {
		// With inheritIO the child writes straight to this console, and getInputStream returns an
		// empty stream, so the loop below ends at once.
		Process process = new ProcessBuilder("python", "C:\\Users\\scriptuser\\script.py" , " ").inheritIO().start();
		process.waitFor();
		BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String s = "";
		while ((s = stdInput.readLine()) != null) {
			System.out.println(s);
		}
	}

}
