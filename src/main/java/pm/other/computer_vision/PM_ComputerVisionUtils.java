/*
 * Finds computer-vision resources under the user's home directory and supplies the fixed port of
 * the Python server. Both file lookups prefer ~/.photo-manager over its metaroot-runtime subfolder
 * and return null when neither copy is readable.
 */
package pm.other.computer_vision;

import java.io.File;

import org.apache.commons.io.FileUtils;

import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public class PM_ComputerVisionUtils implements PM_Interface {
	private static final String TAG = PM_ComputerVisionUtils.class.getSimpleName();



	public static int getServerPort() {

		// The port callScript connects to, always 5000.
		return 5000;
	}


	/** Get classifier file which is required for face detection.
	 */
	public static File getFaceCascadeFile() {

		File file;

		File homeDir = PM_Utils.getHomeDir();
		File file1 = FileUtils.getFile(homeDir, ".photo-manager", "faceCascadeFile");
		File file2 = FileUtils.getFile(homeDir, ".photo-manager", "metaroot-runtime", "faceCascadeFile");
		if (file1.canRead())
			file = file1;
		else if (file2.canRead())
			file = file2;
		else
			return null;

		return file;
	}


	public static File getFaceDetectionPythonScript() {

		File file;

		File homeDir = PM_Utils.getHomeDir();
		File file1 = FileUtils.getFile(homeDir, ".photo-manager", "faceDetectionPython.py");
		File file2 = FileUtils.getFile(homeDir, ".photo-manager", "metaroot-runtime", "faceDetectionPython.py");
		if (file1.canRead())
			file = file1;
		else if (file2.canRead())
			file = file2;
		else
			return null;

		return file;
	}




}
