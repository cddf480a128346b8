/*
 * Starts the client side of the program: the constructor stores the start type and immediately
 * runs startClient, which sets up client logging, guards against a second running instance, logs
 * the jar path and supported MIME types, and selects German texts. It then calls the subclass hook
 * createAccessInstance and opens the metadata runtime with the start type; only after that can
 * PM_Access supply the TLPD in which the single-launch lock file is created. Deleting candidates,
 * creating the txt files and the finallyStart hook follow, with failures there only logged, before
 * environment details and the local or server mode are logged.
 */
package pm.start;

import java.awt.Toolkit;
import java.io.File;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import pm.PM_Start;
import pm.other.logging.PM_Log;
import pm.other.logging.PM_LogClient;
import pm.other.modify.PM_ModifyTxt;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.server.access.PM_Access;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_MediaMimeTypes;
import pm.utilities.PM_Utils;

/**
 * Because startClient runs inside this constructor, the subclass hooks run before the subclass
 * constructor body and its field initializers, so they cannot rely on subclass instance fields.
 */
public abstract class PM_StartClient implements PM_Interface {
    private final static String TAG = PM_StartClient.class.getSimpleName();

    /**
     * Passed to the metadata runtime when it is opened during startup.
     */
    protected StartType startType;

    public PM_StartClient(StartType startType) {
		super();
        this.startType = startType;
        startClient();
	}

	private void startClient() {
		// Created before any PM_Log call in this method.
		PM_LogClient.createInstance();
		if (PM_LocalLaunchDaemon.isRunningAnotherInstance()) {
			PM_Utils.writeErrorExitDialog("Das Programm kann nicht ein zweites Mal gestartet werden.");
		}
        String jarFilePathWithName = new File(PM_Start.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
        PM_Log.inst().info("Current jar file path: " + jarFilePathWithName);
        String mimeTypes = "Supported mime types: ";
        for (String m : PM_MediaMimeTypes.getInstance().getSupportedMIMETypes()) mimeTypes += " " + m;
        PM_Log.inst().info(mimeTypes);
		PM_I18n.setResourceBundle(new Locale("de"));
		// Any exception from creating the access instance or opening the metadata runtime is
		// logged one stack frame per line before the error dialog is shown.
		try {
            createAccessInstance();
			PM_MetadataRootRuntime.createInstance();
            PM_MetadataRootRuntime.getInstance().open(this.startType);
		} catch (Exception e) {
			for (StackTraceElement s : e.getStackTrace()) {
				PM_Log.inst().error(null, s.toString(), null);
			}
			PM_Utils.writeErrorExitDialog("[error] PM_Start#main. " + e.getStackTrace());
		}

        // Reads the TLPD from PM_Access, so this must stay after createAccessInstance and the
        // metadata open above.
        File f = PM_Access.getInstance().getTLPD().toFile();
        try {
            PM_Utils.createSingleLaunchLockFile(f);
        } catch (Exception e) {
            PM_Log.inst().error(TAG, "startClient. Cannot create lock-file: " + e.getMessage(), null);
        }

        // Each remaining step has its own try block, so a failure is logged and the next step
        // still runs.
        try {
            handleDeleteCandidates();
        } catch (Exception e) {
            PM_Log.inst().error(TAG, "#startClient " + e.getMessage(), null);
        }

        try {
            PM_ModifyTxt.createAllFiles();
        } catch (Exception e) {
            PM_Log.inst().error(TAG, "#startClient " + e.getMessage(), null);
        }
        finallyStart();
        displaySomeInfo();
        
        String info = "(Lokaler Modus)"; 
        if (PM_Utils.isClientRemote()) info = "(Server Modus)"; 
        if (PM_Utils.isReadOnly()) PM_Log.inst().info("Beginn Verarbeitung: Nur Lesen " + info);
        else PM_Log.inst().info("Beginn Verarbeitung  " + info);
	}

	private void displaySomeInfo() {
        String info = "Host Name: " + PM_Utils.getHostName();
        PM_Log.inst().info(info);
        Properties props = System.getProperties();
        Enumeration<?> e = props.keys();
        String key = null, value;
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            value = (String) props.get(key);
            // Only these seven JVM and user properties are logged, in whatever order the
            // Properties enumeration yields them.
            if (key.equals("java.runtime.name") || key.equals("java.vm.name") || key.equals("user.home") || key.equals("user.name")
            || key.equals("java.version") || key.equals("java.specification.version") || key.equals("java.runtime.version")) PM_Log.inst().info("JVM: " + key + ": " + value);
        }

        String doubleClickTime = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval") + " ms";
        info = "The 'Double Click Time' is " + doubleClickTime;
        PM_Log.inst().info(info);

        info = "PM-Version / Date compiled = " + PM_Utils.getPmVersion() + "/" + PM_Utils.getDateCompiled();
        info = "PM-CS-Version  = " + PM_Utils.getPmCsVersion();
        PM_Log.inst().info(info);
        info = "Java Compiler Version / Runtime Version: " + PM_Utils.getCompilerVersion() + "/" + PM_Utils.getJavaVersion();
        PM_Log.inst().info(info);
        info = "Operating System = " + PM_Utils.getPropertyString(System.getProperties(), "os.name");
        PM_Log.inst().info(info);
    }

    /**
     * Empty by default; subclasses can override it to act after all setup steps and before the
     * environment info is logged.
     */
    protected void finallyStart(){};
    protected abstract void createAccessInstance() throws Exception;
    protected abstract void handleDeleteCandidates() throws Exception;
}
