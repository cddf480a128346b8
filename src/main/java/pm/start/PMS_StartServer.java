/*
 * Starts the picture server. The constructor prepares the top-level picture directory (TLPD),
 * starts server logging, then hands the TLPD, the picture key map and the running jar file to a
 * client-message receiver thread. init runs in a fixed order: validate or create the metadata
 * root, handle a stop command, claim the single-launch lock file, clear temporary files, start the
 * check timer, ensure session.zip exists, repair an existing TLPD, and finally load the picture
 * map. The lock file in pm_metadaten_root links processes: a stop run deletes it, and the running
 * server's timer exits once the file is gone.
 */
package pm.start;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import javax.swing.Timer;

import org.apache.commons.io.FileUtils;

import pm.other.inout.PM_TempFilesDelete;
import pm.other.inout.PM_TempFilesNew;
import pm.other.logging.PM_Log;
import pm.other.logging.PM_LogServer;
import pm.other.logging.PM_ServerLogFile;
import pm.other.logging.PM_ServerLoginMap;
import pm.server.connection.PM_ReceiveClientMessages;
import pm.server.utilities.PMS_CheckAndRepairServer;
import pm.server.utilities.PMS_Pictures;
import pm.server.utilities.PMS_Resources;
import pm.server.utilities.PMS_Utils;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.utilities.PM_ZIP_Utils;

public class PMS_StartServer implements PM_Interface {

	private static final String TAG = PMS_StartServer.class.getSimpleName();

	public static final int PERIOD_CHECK_CLIENT = 10000; // miliSeconds
	public static final int PERIOD_CHECK_SERVER = 5000;

	private final static int THREAD_POOL = 5;
	private ServerSocket serverSocket;
	private ExecutorService pool;
	private File currentJavaJarFile;
	private HashMap<String, PMS_Pictures.Picture> picKeyList;
	private File tlpd;

	public PMS_StartServer() {
		try {
			// Any exception from init ends the process through terminate with exit status 0,
			// before logging starts or the receiver is created.
			init();
		} catch (Exception e) {
			terminate(e.getMessage());
		}

		startServerLogging();

		// This is reached only after init succeeded, so picKeyList and currentJavaJarFile are set,
		// because a failed init never returns here.
		PM_ReceiveClientMessages r = new PM_ReceiveClientMessages(tlpd, picKeyList, currentJavaJarFile);
		r.start();
	}

	private void init() throws Exception {

		final PM_StartParameter parameter = PM_StartParameter.getInstance();
		tlpd = parameter.getTlpd();
		if (tlpd == null) {
			throw new Exception(TAG + "#init(). No TLPD (Top Level Picture Directory)");
		}
		// An empty TLPD counts as new: its metadata root is created, and freshTLPD later skips the
		// repair step. A non-empty TLPD must already contain pm_metadaten_root. If tlpd is not a
		// readable directory, listFiles returns null, and the resulting exception ends the process
		// through the constructor's catch.
		boolean freshTLPD = false;
		final File metaDatenRoot = FileUtils.getFile(tlpd, "pm_metadaten_root");
		if (tlpd.listFiles().length == 0) {
			metaDatenRoot.mkdirs();
			freshTLPD = true;
		} else {
			if (!metaDatenRoot.exists()) {
				throw new Exception("TLPD " + tlpd.getPath() + " no pm_metadaten_root");
			}
		}
		// A stop run never goes past this block. Both branches call terminate, and with a lock
		// present the lock is deleted first, which makes the running server's timer end that
		// server.
		if (parameter.getCommand().equals("stop")) {
			if (PM_Utils.hasSingleLaunchLockFile(tlpd)) {
				PM_Log.inst().info("normal end (single launch: type STOP)");
				stopServer(tlpd);
			} else {
				terminate("TLPD " + tlpd.getPath() + ": \nno instance running");
			}
		}
		getSessionZeroUUID();

		try {
			// The check also claims the lock: when no lock file exists, isRunningAnotherInstance
			// creates it, so a later stop run and this server's own timer can find it.
			if (isRunningAnotherInstance(tlpd)) {
				anotherInstanceRunning();
			}
		} catch (Exception e) {
			terminate(TAG + "#init() another instance is running. " + e.getMessage());
		}
		// pre process some parameter
		final Class<PMS_StartServer> clazz = PMS_StartServer.class;
		final ProtectionDomain domain = clazz.getProtectionDomain();
		final CodeSource source = domain.getCodeSource();
		final URL url = source.getLocation();
		// The code source location is the jar when the program runs from a jar, otherwise the
		// classes directory. It is passed on to the message receiver.
		currentJavaJarFile = new File(url.toURI());
		PM_Log.inst().info("Current jar file path: " + currentJavaJarFile.getAbsolutePath());

		final PMS_Resources res = PMS_Resources.getInstance();
		PM_Log.inst().info("Program: Version: " + res.getProgramVersion());
		PM_Log.inst().info("Program: Date Compiled: " + res.getDateCompiled());
		PM_Log.inst().info("Program: Compiler Version: " + res.getCompilerVersion());

		final PM_TempFilesNew pmtfn = new PM_TempFilesNew();
		// Leftover temporary files are removed at start. Errors are only logged, so startup
		// continues.
		try {
			pmtfn.deleteAllFiles(tlpd);
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "Start Server: Delete files new. " + e.getMessage(), null);
		}

		final PM_TempFilesDelete pmtfd = new PM_TempFilesDelete();
		try {
			if (pmtfd.hasTempFile(tlpd.toPath())) {
				pmtfd.deleteAllTempFiles(tlpd.toPath());
			}
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "Start Server: Delete files. " + e.getMessage(), null);
		}

		// über diesen Mechanismus wird gecheckt, ob der User noch da ist
		// es gibt zwischen der Timer-Funktion und den Methoden aus dem User-Interface
		// keinen genauen Austausch!!
		this.createTimerForConnectionCheck(tlpd);
		/*
		 * Ist keine session.zip vorhanden, wird mit einer neuen session zero uuid
		 * eine erzeugt und abgespeichert.
		 */
		final File sessionZip = FileUtils.getFile(tlpd, "pm_metadaten_root", "session.zip");
		// A TLPD without session.zip gets its first one here, built for a new random UUID. Any
		// failure exits through PMS_Utils.exit.
		if (!sessionZip.exists()) {
			final String uuid = UUID.randomUUID().toString();
			try {
				final File makeVeryFirstSessionZip = PM_ZIP_Utils.makeVeryFirstSessionZip(uuid);
				FileUtils.copyFile(makeVeryFirstSessionZip, sessionZip);
			} catch (Exception e) {
				PMS_Utils.exit("makeVeryFirstSessionZip error: " + e);
			}
		}

		/* Check und repair root directory */
		if (freshTLPD == false && sessionZip.exists()) {
			// Repair runs only for a TLPD that existed before this start, so a just-created TLPD
			// is not scanned.
			final PMS_CheckAndRepairServer cr = new PMS_CheckAndRepairServer(tlpd);
			try {
				cr.createReducedPicture();
			} catch (Exception e) {
				PMS_Utils.exit("Repair error: " + e);
			}
		}
		try {
			// The picture map is loaded last, after any repair. A failure is rethrown so the
			// constructor terminates.
			PMS_Pictures picPool = new PMS_Pictures(tlpd, true);
			picKeyList = picPool.getPicKeyList();
		} catch (Exception e) {
			throw new Exception(TAG + "#init(). cannot get pictureList. " + e.getMessage());
		}
	}

	/**
	 * Called after init. A failure to start the server log file exits through PMS_Utils.exit. In
	 * test mode one entry of each level is written.
	 */
	private void startServerLogging() {
		PM_LogServer.createInstance();
		final PM_ServerLogFile pmslf = new PM_ServerLogFile();
		try {
			pmslf.startServer();
		} catch (Exception e) {
			PMS_Utils.exit(TAG + "#PMS_StartServer (error server logging: " + e);
		}
		if (PM_Utils.isTest()) {
			PM_Log.inst().error(TAG, "#TEST: what = error", new Exception("error"));
			PM_Log.inst().prog(TAG, "#TEST: what = prog-error");
			PM_Log.inst().warning(TAG, "#TEST: what = prog-error");
		}
	}

	/**
	 * Unpacks session.zip into a new temporary directory and reads its session-zero-uuid entry. It
	 * returns null when session.zip is unreadable and an empty string when the entry is missing.
	 * An unzip exception propagates out of init and ends the process.
	 */
	private String getSessionZeroUUID() throws Exception {
		final File sessionZIP = FileUtils.getFile(tlpd, "pm_metadaten_root", "session.zip");
		String sessionUUID = null;
		if (sessionZIP.canRead()) {
			final File tempDir = Files.createTempDirectory("root").toFile();
			PM_ZIP_Utils.unzip(sessionZIP.getAbsolutePath(), tempDir.getAbsolutePath());

			final File sessionZeroUUIDFile = FileUtils.getFile(tempDir.getAbsoluteFile(), "session-zero-uuid");
			sessionUUID = "";
			if (sessionZeroUUIDFile.canRead()) {
				sessionUUID = FileUtils.readFileToString(sessionZeroUUIDFile);
			}
			tempDir.delete();
		}
		return sessionUUID;
	}

	/**
	 * Returns true when the lock file already exists. Otherwise it creates the lock through
	 * PM_Utils and returns false; a creation failure is logged and passed to
	 * PM_Utils.writeErrorExit.
	 */
	public static boolean isRunningAnotherInstance(File tlpd) throws Exception {
		final File sfl = FileUtils.getFile(tlpd, "pm_metadaten_root", "single-launch-server-lock");
		if (sfl.exists()) {
			return true;
		} else {
			try {
				PM_Utils.createSingleLaunchLockFile(tlpd);
			} catch (Exception e) {
				PM_Log.inst().error(TAG, "#isRunningAnotherInstance(). " + e.getMessage(), null);
				PM_Utils.writeErrorExit(e.getMessage());
			}
			return false;
		}
	}

	/**
	 * Deleting the lock is what stops the other process, whose timer terminates it on its next
	 * tick.
	 */
	private void stopServer(File topLevelPictureDirectory) {
		PMS_Utils.deleteSingleLaunchLockFile(topLevelPictureDirectory);
		terminate("Die Server Instanz wird beendet.\n(kann max " + 5
				+ " Sekunden dauern) ");
	}

	private void anotherInstanceRunning() {
		terminate("Server kann nicht starten, da bereits eine Instanz läuft.\n" //
				+ "(start mit '-c stop' um die Instanz zu beenden) ");
	}

	/**
	 * Logs the message, prints it between asterisk borders on standard error and exits with status
	 * 0, for errors as well as normal stops.
	 */
	private void terminate(String message) {
		PM_Log.inst().info(message);
		System.err.println();
		String border = "*****************************************************";
		System.err.println(border);
		System.err.println(message);
		System.err.println(border);
		System.exit(0);
	}

	/**
	 * The timer fires every PERIOD_CHECK_CLIENT ms (10 s) on the Swing event thread.
	 */
	private void createTimerForConnectionCheck(File tlpd) {
		// On each tick the test-mode entries are logged, a missing lock file ends the server, and
		// the login map drops users through checkAndRemoveUser. When no user remains logged in,
		// the temporary files are cleared again.
		Timer t = new Timer(PERIOD_CHECK_CLIENT, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (PM_Utils.isTest()) {
					PM_Log.inst().error(TAG, "#TEST: what = error (server connenction check)",
							new Exception("error"));
					PM_Log.inst().prog(TAG, "#TEST: what = prog-error");
					PM_Log.inst().prog(TAG, "#TEST: what = prog-error");
					PM_Log.inst().warning(TAG, "#TEST: what = prog-error");
				}

				if (!PM_Utils.hasSingleLaunchLockFile(tlpd)) {
					terminate("Terminate Server Application (Lock File Deleted)");
				}
				PM_ServerLoginMap.getInstance().checkAndRemoveUser();
				if (PM_ServerLoginMap.getInstance().getLoginUserSize() == 0) {
					final PM_TempFilesNew pmtfn = new PM_TempFilesNew();
					try {
						pmtfn.deleteAllFiles(tlpd);
					} catch (Exception e1) {
						PM_Log.inst().error(TAG, "#Delete files new. " + e1.getMessage(), null);
					}
					final PM_TempFilesDelete pmtfd = new PM_TempFilesDelete();
					try {
						if (pmtfd.hasTempFile(tlpd.toPath())) {
							pmtfd.deleteAllTempFiles(tlpd.toPath());
						}
					} catch (Exception e1) {
						PM_Log.inst().error(TAG, "#Delete files. " + e1.getMessage(), null);
					}
				}
			}
		});
		// A Swing Timer repeats by default, and each tick runs on the event dispatch thread.
		t.start();
	}
}
