package pm.start;

import java.io.File;
import java.nio.file.Path;

import pm.server.utilities.PMS_Utils;
import pm.server.utilities.PMS_UtilsAndroidKodi;
import pm.utilities.PM_Utils;

/**
 * Batch-Modus mit dem Parameter --tlpd.
 * 
 * Ist repair gesetzt, wird die Klasse "PM_CheckAndRepair" mit dem TLPD
 * Parameter aufgerufen.
 */
public class PM_StartBatchMode {
	private static final String TAG = PM_StartBatchMode.class.getSimpleName();

	private PM_StartParameter startParam = PM_StartParameter.getInstance();
	private File tlpd;
	private Path pathTlpd;

	/**
	 * Without --tlpd, the constructor returns without taking the lock and tlpd stays null. If a
	 * lock file already exists, or cannot be created, the process exits with status 0.
	 */
	public PM_StartBatchMode() {
		if (startParam.hasTLPD() == false) {
			System.err.println("no start parameter --tlpd");
			return;
		}
		tlpd = startParam.getTlpd();
		pathTlpd = tlpd.toPath();

		if (PM_Utils.hasSingleLaunchLockFile(tlpd)) {
			System.err.println("another PM instance is running");
			System.err.println("abnormal end");
			System.exit(1);
		}
		try {
			PM_Utils.createSingleLaunchLockFile(tlpd);
		} catch (Exception e) {
			System.err.println("ERROR: cannot create lock file. " + e.getMessage());
			System.err.println("abnormal end");
			System.exit(1);
		}
	}

	public void start() {

		// Repair runs only when the repair flag is set. Any failure is printed and the process
		// exits with status 1.
		if (startParam.isRepair() == true) {
			try {
				(new PM_CheckAndRepair(tlpd)).checkAndRepair();
			} catch (Exception e) {
				String message = TAG + "#start. " + e.getMessage();
				System.err.println(message);
				System.err.println("abnormal end");
				System.exit(1);
			}
		}
		if (startParam.isAndroidCreate()) {
			try {
				PMS_UtilsAndroidKodi.copyPicturesForAndroid(tlpd, startParam.getAndroidOutputDir());
			} catch (Exception e) {
				System.err.println(TAG + "#start. " + e.getMessage());
				System.err.println("abnormal end");
				PMS_Utils.deleteSingleLaunchLockFile(tlpd);
				System.exit(1);
			}
		}
		PMS_Utils.deleteSingleLaunchLockFile(tlpd);
	}
}
