/*
 * Reads the command line once into a lazily created singleton that the rest of the program queries
 * for the start configuration. checkStartParameter registers the options with Apache Commons CLI,
 * parses them, handles help, logs the arguments with password values masked and rejects a stray
 * '-' or '--'. It then copies each option into fields, checking files, directories and ports as it
 * goes, and finally cross-checks server mode, the TLPD and the server IP. Invalid input is
 * reported through PM_Utils.writeErrorExitDialog; until checkStartParameter has run, the getters
 * return the fields' initial values.
 */
package pm.start;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import pm.other.logging.PM_Log;
import pm.utilities.PM_Interface;
import pm.utilities.PM_SessionZip;
import pm.utilities.PM_Utils;

public class PM_StartParameter implements PM_Interface {
	private static final String TAG = PM_StartParameter.class.getSimpleName();
	/**
	 * Accepted port range, inclusive at both ends; checkPort also demands an even number, and the
	 * default 37450 meets both rules.
	 */
	private static final int PORT_NUMBER_MIN = 10000;
	private static final int PORT_NUMBER_MAX = 65000;
	public static final int PORT_NUMBER_DEFAULT = 37450;
	/**
	 * Short and long option names; options that have only a long name are registered and looked up
	 * with a null short name.
	 */
	private static final String CONFIG = "e";
	private static final String CONFIG_LONG = "config";
	private static final String TLPD = "b";
	private static final String TLPD_LONG = "tlpd";

	private static final String SERVER_IP = "s";
	private static final String SERVER_IP_LONG = "server-ip";
	private static final String PASSWORD_WRITE_LONG = "password-w";
	private static final String PASSWORD_READ_LONG = "password-r";
	private static final String PASSWORD_ADMIN_LONG = "password-a";
	private static final String DUMMY = "x";
	private static final String DUMMY_LONG = "dummy";
	private static final String HELP = "h";
	private static final String HELP_LONG = "help";
	private static final String HELP_SET_JAR_LONG = "helpset";
	private static final String COMMAND = "c";
	private static final String COMMAND_LONG = "command";
	private static final String LOG = "l";
	private static final String LOG_LONG = "log";
	private static final String PORT = "p";
	private static final String PORT_LONG = "port";
	private static final String SERVER = "d";
	private static final String SERVER_LONG = "server";
	private static final String READ_ONLY = "r";
	private static final String READ_ONLY_LONG = "read-only";
	private static final String TEST = "t";
	private static final String TEST_LONG = "test";
	private static final String ANDROID_OUTPUT_DIR_LONG = "android-out-dir";
	private static final String VERSION = "v";
	private static final String VERSION_LONG = "version";
	private static final String CAMERA_LONG = "camera";
	private static final String REPAIR_LONG = "repair";
	private static final String OPENCV_CLASSIFIER_LONG = "opencv-xml";
	private static final String OPENCV_JAR_LONG = "opencv-jar";
	private File configFile = null;
	private File tlpdFile = null;
	private File opencvClassifier = null;
	private String opencvJarFile = null;
	private String serverIP = "";
	private int port = PORT_NUMBER_DEFAULT;
	private String command = "";
	private boolean server = false;
	private boolean readOnly = false;
	private boolean hardDisk = false;
	private File jhelpset = null;
	private List<File> importFiles = null;
	private String passwordWrite = "";
	/**
	 * Each MD5 field holds "no" until its password option is given, then PM_Utils.getMD5 of the
	 * plain password, which is kept alongside it.
	 */
	private String passwordWriteMD5 = "no";
	private String passwordRead = "";
	private String passwordReadMD5 = "no";
	private String passwordAdmin = "";
	private String passwordAdminMD5 = "no";
	private boolean advancedLevel = false;
	private boolean version = false;
	private boolean batch = false;
	private File androidOutputDir = null;
	private boolean admin = false;
	private boolean test = false;
	private boolean camera = false;
	private boolean repair = false;
	private boolean modusSelection = false; // nicht in verwendung

	/**
	 * Creates the instance on the first call; later calls return the same object, so values parsed
	 * by checkStartParameter are seen by all callers.
	 */
	public static PM_StartParameter getInstance() {
		if (instance == null) instance = new PM_StartParameter();
		return instance;
	}
	private PM_StartParameter() {}
	/**
	 * Must be called with the program arguments before the getters are used; options are processed
	 * in a fixed order, so later ones can override earlier ones, as -p does with the port taken
	 * from --server-ip.
	 */
	public void checkStartParameter(String[] args) throws Exception {
		// create Options object
		Options options = new Options();

		options.addOption(null, ANDROID_OUTPUT_DIR_LONG, true, "create android picture files and terminate");
		options.addOption(null, CAMERA_LONG, false, "display all camera models");
		options.addOption(null, REPAIR_LONG, false, "check snd repair");
		options.addOption(null, OPENCV_CLASSIFIER_LONG, true, "xml file for opencv face detection (for CascadeClassifier)");
		options.addOption(null, OPENCV_JAR_LONG, true, "jar for opencv face detection");
		options.addOption(COMMAND, COMMAND_LONG, true, "command");
		options.addOption(CONFIG, CONFIG_LONG, true, "Konfigurationsdatei");
		options.addOption(DUMMY, DUMMY_LONG, true, "dummy option");
		options.addOption(HELP, HELP_LONG, false, "help (print usage) and terminate");
		options.addOption(null, HELP_SET_JAR_LONG, true, "helpset.jar for online help");
		options.addOption(LOG, LOG_LONG, true, "log level");
		options.addOption(null, PASSWORD_WRITE_LONG, true, "passwort für Client/Server read mode");
		options.addOption(null, PASSWORD_READ_LONG, true, "passwort für Client/Server write mode");
		options.addOption(null, PASSWORD_ADMIN_LONG, true, "passwort für Client/Server admin mode");
		options.addOption(PORT, PORT_LONG, true, "server-port");
		options.addOption(READ_ONLY, READ_ONLY_LONG, false, "read only");
		options.addOption(SERVER, SERVER_LONG, false, "server mode");
		options.addOption(SERVER_IP, SERVER_IP_LONG, true, "server-ip[:port]");
		options.addOption(TEST, TEST_LONG, false, "admin");
		options.addOption(TLPD, TLPD_LONG, true, "Top Level Picture Directory");
		options.addOption(VERSION, VERSION_LONG, false, "print version and terminate");

		CommandLineParser parser = new DefaultParser();
		CommandLine line = null;

		try {
			line = parser.parse(options, args);
		} catch (ParseException ppe) {
			System.out.println("ERROR: ParseException: " + ppe.getMessage());

			// A parse error prints the message and ends the JVM with exit status 0.
			System.exit(0);
		}

		// Help is printed and the program ends before any argument is logged or checked.
		if (line.hasOption(HELP)) {
			printUsage();
			System.exit(0);
		}

		// line1 and line2 collect the same arguments, line1 joined by line breaks and line2 by
		// blanks. line1 is used for the separator test, and line2 is shown in the error message.
		String line1 = "Parameter: java -jar <jar-file>  ";
		String line2 = "";
		// same as line2 after the prefix of line1, but with password values masked for the log
		String logLine = "Parameter: java -jar <jar-file>  ";
		boolean hidePassword = false;

		// Masking trace: for "--password-w" "geheim" the first argument is logged unchanged and
		// sets hidePassword, so "geheim" is logged as "***"; "--password-r=geheim" becomes
		// "--password-r=***". Only line1 and line2 still carry the values.
		for (String s : args) {
			line1 += "\n" + s;
			line2 += " " + s;
			String logged = s;
			if (hidePassword) logged = "***";
			else if (s.startsWith("--password-") && s.contains("=")) logged = s.substring(0, s.indexOf('=') + 1) + "***";
			logLine += " " + logged;
			hidePassword = s.startsWith("--password-") && !s.contains("=");
		}
		String zeitStempel = "================= PM Start: "
				+ new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(System.currentTimeMillis())) + " ==============";
		PM_Log.inst().info(zeitStempel);
		PM_Log.inst().info(logLine);
		String zwischenRaumFehler = "";
		// Matches a lone "-" or "--" followed by further arguments, e.g. "- b dir" caused by a
		// stray space. Because the arguments are joined with line breaks, a "- " inside an
		// argument, e.g. a directory "Bilder - 2020", does not match.
		if (line1.contains("\n--\n") || line1.contains("\n-\n")) zwischenRaumFehler = line2;
		if (!zwischenRaumFehler.isEmpty()) PM_Utils.writeErrorExitDialog("Fehlerhafte Option: Zwischenraum nach '--' oder '-': \n" + zwischenRaumFehler);

		// The config file must be readable; otherwise the error is logged and shown.
		if (line.hasOption(CONFIG)) {
			String configDir = getOptionValue(line, CONFIG, CONFIG_LONG);
			Path outPath = new File(configDir).toPath();
			outPath.normalize();
			this.configFile = outPath.toFile();
			if (!configFile.canRead()) {
				String msg = "Parameter Konfigurationsdatei: " + "\"-e " + configDir + "\"  (Datei kann nicht geöffnet werden)";
				PM_Log.inst().error(TAG, msg, null);
				PM_Utils.writeErrorExitDialog(msg);
			}
		}

		// -b Start-Param
		if (line.hasOption(TLPD)) {
			// The TLPD must be an existing readable directory; each failed check has its own
			// message.
			String workDir = getOptionValue(line, TLPD, TLPD_LONG);
			Path outPath = new File(workDir).toPath();
			outPath.normalize();
			this.tlpdFile = outPath.toFile();
			if (!tlpdFile.isDirectory()) {
				String msg = "Parameter TLPD: " + "\"-b " + workDir + "\"  (Kein Directory)";
				PM_Log.inst().error(TAG, msg, null);
				PM_Utils.writeErrorExitDialog(msg);
			}
			if (!tlpdFile.canRead()) {
				String msg = "Parameter TLPD: " + "\"-b " + workDir + "\"  (Datei kann nicht geöffnet werden)";
				PM_Log.inst().error(TAG, msg, null);
				PM_Utils.writeErrorExitDialog(msg);
			}
		}

		// -version Start-Param
		if (line.hasOption(VERSION)) {
			version = true;
		}

		if (line.hasOption(SERVER)) {
			this.server = true;
		}
		if (line.hasOption(SERVER_IP)) {
			String serverIPPort = getOptionValue(line, SERVER_IP, SERVER_IP_LONG);
			this.serverIP = new String(serverIPPort);
			String[] ipspl = this.serverIP.split(":");
			if (ipspl.length == 2) {
				this.serverIP = ipspl[0];
				this.port = checkPort(ipspl[1]);
			}
		}

		// Handled after --server-ip, so "-s host:37452 -p 37460" ends with port 37460.
		if (line.hasOption(PORT)) {
			String port = getOptionValue(line, PORT, PORT_LONG);
			this.port = checkPort(new String(port));
		}

		// The dummy option takes a value, which is accepted and ignored.
		if (line.hasOption(DUMMY)) {
		}
		if (line.hasOption(COMMAND)) {
			String cmd = getOptionValue(line, COMMAND, COMMAND_LONG);
			this.command = new String(cmd);
		}

		if (line.hasOption(READ_ONLY)) {
			this.readOnly = true;
		}

		// The level text is turned into a number by PM_Log and becomes the maximum level for
		// standard output.
		if (line.hasOption(LOG)) {
			String logLevel = getOptionValue(line, LOG, LOG_LONG);
			String logVal = new String(logLevel);
			int level = PM_Log.inst().getIntLevel(logVal);
			PM_Log.inst().setMaxLevelStdout(level);
		}

		// Long-only option, so the value is fetched with a null short name; the help set file must
		// be readable.
		if (line.hasOption(HELP_SET_JAR_LONG)) {
			String helpsetFile = getOptionValue(line, null, HELP_SET_JAR_LONG);
			jhelpset = new File(helpsetFile);
			if (!jhelpset.canRead()) {
				String msg = "Parameter  \"--helpset " + helpsetFile + "\"  (Datei nicht lesbar)";
				PM_Log.inst().error(TAG, msg, null);
				PM_Utils.writeErrorExitDialog(msg);
			}
		}

		// Each password keeps its plain text and MD5 form; the has* methods below treat an empty
		// string as absent.
		if (line.hasOption(PASSWORD_WRITE_LONG)) {
			String pass = getOptionValue(line, null, PASSWORD_WRITE_LONG);
			this.passwordWrite = new String(pass);
			this.passwordWriteMD5 = PM_Utils.getMD5(this.passwordWrite);
		}
		if (line.hasOption(PASSWORD_READ_LONG)) {
			String pass = getOptionValue(line, null, PASSWORD_READ_LONG);
			this.passwordRead = new String(pass);
			this.passwordReadMD5 = PM_Utils.getMD5(this.passwordRead);
		}
		if (line.hasOption(PASSWORD_ADMIN_LONG)) {
			String pass = getOptionValue(line, null, PASSWORD_ADMIN_LONG);
			this.passwordAdmin = new String(pass);
			this.passwordAdminMD5 = PM_Utils.getMD5(this.passwordAdmin);
		}
		// Test mode is also passed on to the log.
		if (line.hasOption(TEST)) {
			PM_Log.inst().setTest();
			this.test = true;
		}
		
		if (line.hasOption(CAMERA_LONG)) {
			camera = true;
		}
		
		// The Android output directory must be a directory; giving it switches on batch mode, as
		// --repair does below.
		if (line.hasOption(ANDROID_OUTPUT_DIR_LONG)) {
			String androidOutputDirStr = getOptionValue(line, null, ANDROID_OUTPUT_DIR_LONG);
			this.androidOutputDir = new File(androidOutputDirStr);
			if (!androidOutputDir.isDirectory()) {
				String msg = "Parameter \"--android-out-dir " + androidOutputDirStr + "\"  (Kein Directory)";
				PM_Log.inst().error(TAG, msg, null);
				PM_Utils.writeErrorExitDialog(msg);
			}
			this.batch = true;
		}
		
		if (line.hasOption(REPAIR_LONG)) {
			this.repair = true;
			this.batch = true;
		}
		if (line.hasOption(OPENCV_CLASSIFIER_LONG)) {
			String d = getOptionValue(line, null, OPENCV_CLASSIFIER_LONG);
			Path outPath = new File(d).toPath();
			outPath.normalize();
			this.opencvClassifier = outPath.toFile();
			if (!opencvClassifier.canRead()) {
				String msg = "Parameter \"--opencv-xml  " + d + "\"  (XML Datei kann nicht geöffnet werden)";
				PM_Log.inst().error(TAG, msg, null);
				PM_Utils.writeErrorExitDialog(msg);
			}
		}
		// Unlike the classifier, only the path string of the jar is stored, after the readability
		// check.
		if (line.hasOption(OPENCV_JAR_LONG)) {
			String d = getOptionValue(line, null, OPENCV_JAR_LONG);
			Path outPath = new File(d).toPath();
			outPath.normalize();
			if (!outPath.toFile().canRead()) {
				String msg = "Parameter \"--opencv-jar  " + d + "\"  (jar File kann nicht geöffnet werden)";
				PM_Log.inst().error(TAG, msg, null);
				PM_Utils.writeErrorExitDialog(msg);
			}
			this.opencvJarFile = outPath.toString();
		}

		// Server mode needs a TLPD and three non-empty passwords that differ pairwise; e.g. the
		// same text for read and write is rejected.
		if (server && !hasTLPD()) {
			PM_Utils.writeErrorExitDialog("Startparameter server: TLPD fehlt");
		}
		if (server && (!hasPasswordRead() || !hasPasswordWrite() || !hasPasswordAdmin())) {
			PM_Utils.writeErrorExitDialog("Startparameter server: alle Passwörter (lesen, schreiben, admin)  obligatorisch");
		}
		if (server) {
			if (passwordAdmin.equals(passwordWrite) || passwordAdmin.equals(passwordRead)
				|| passwordWrite.equals(passwordRead)) {
				PM_Utils.writeErrorExitDialog("Startparameter server: alle Passwörter müssen unterschiedlich sein");
			}
		}
		// A local TLPD and a remote server IP exclude each other.
		if (hasTLPD() && hasServerIP()) {
			PM_Utils.writeErrorExitDialog("Parameter --tlpd und --server-ip unzulässig");
		}
		// Outside server mode a TLPD is only accepted if PM_SessionZip finds a session zip in it;
		// the masked argument line is logged for context.
		if (!server && tlpdFile != null) {
			if (!(new PM_SessionZip().hasSessionZip(tlpdFile.toPath()))) {
				PM_Log.inst().error(TAG, logLine, null);
				PM_Utils.writeErrorExitDialog("Parameter TLPD: " + "\"-b " + tlpdFile.getPath() + "\"  (kein gültiges TLPD)");
			}
		}
	}
	/**
	 * Holds the singleton created by getInstance.
	 */
	public static PM_StartParameter instance = null;

	/**
	 * Looks the value up by short name when one is given, else by long name; a missing value
	 * produces an error naming both forms, e.g. "-b --tlpd ".
	 */
	private String getOptionValue(CommandLine line, String shortName, String longName) {
		String optionName = longName;
		if (shortName != null) // if option exists check shortName else longName
			optionName = shortName;
		String paramString = "";
		String paramValue = line.getOptionValue(optionName);
		if (paramValue == null) {
			if (shortName != null) paramString += "-" + shortName + " ";
			if (longName != null) paramString += "--" + longName + " ";
			PM_Utils.writeErrorExitDialog("Option " + "\"" + paramString + "\" invalid");
		}
		return paramValue;
	}

	private void printUsage() {
		for (String s : PM_Utils.getHelpText("usage")) {
			System.out.println(s);
		}
	}
	/**
	 * Rejects non-numeric text, values outside 10000 to 65000 and odd values; e.g. "37451" passes
	 * the range check but fails as odd, while "37452" is returned as 37452.
	 */
	private int checkPort(String str) {
		String stringError = "Portnumber = " + str + ".";
		if (!PM_Utils.isNumeric(str)) {
			stringError += " Nor numeric";
			PM_Utils.writeErrorExitDialog(stringError);
		}
		int p = PM_Utils.stringToInt(new String(str));
		if (p < PORT_NUMBER_MIN || p > PORT_NUMBER_MAX) {
			stringError += ". (muss großer 10000 und nicht kleiner 65000 sein";
			PM_Utils.writeErrorExitDialog(stringError);
		}
		if (p % 2 != 0) {
			stringError += ". Muss durch 2 teilbar sein (even).";
			PM_Utils.writeErrorExitDialog(stringError);
		}
		return p;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public boolean isAdmin() {
		return admin;
	}
	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
	/**
	 * Always the default port plus one, 37451, whatever port was parsed.
	 */
	public int getPortSingleLaunchClient() {
		return PORT_NUMBER_DEFAULT + 1;
	}
	public boolean advancedLevel() {
		return advancedLevel;
	}
	public boolean isCamera() {
		return camera;
	}
	/**
	 * True after -r; setReadOnly lets other code change it later.
	 */
	public boolean getReadOnly() {
		return readOnly;
	}
	public boolean isBatchMode() {
		return batch;
	}
	public boolean isRepair() {
		return repair;
	}
	public boolean getModusSelection() {
		return this.modusSelection;
	}
	public boolean isPrintVersion() {
		return version;
	}
	public boolean getHardDisk() {
		return hardDisk;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	// Server stuff
	public boolean isServer() {
		return server;
	}
	/**
	 * A password counts as given only when it is non-empty.
	 */
	public boolean hasPasswordWrite() {
		return !passwordWrite.isEmpty();
	}
	public String getPasswordWrite() {
		return passwordWrite;
	}
	public boolean hasPasswordRead() {
		return !passwordRead.isEmpty();
	}
	public String getPasswordRead() {
		return passwordRead;
	}
	public boolean hasPasswordAdmin() {
		return !passwordAdmin.isEmpty();
	}
	public String getPasswordAdmin() {
		return passwordAdmin;
	}
	public String getPasswordReadMD5() {
		return passwordReadMD5;
	}
	public String getPasswordWriteMD5() {
		return passwordWriteMD5;
	}
	public String getPasswordAdminMD5() {
		return passwordAdminMD5;
	}

	// client stuff
	public String getCommand() {
		return command;
	}
	public String getServerIP() {
		return serverIP;
	}
	public boolean hasServerIP() {
		return !serverIP.isEmpty();
	}
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
	/**
	 * Any non-server start counts as a client, with or without a server IP.
	 */
	public boolean isClient() {
		return !isServer();
	}
	// end client stuff

	public boolean isTest() {
		return test;
	}
	public File getJhelpset() {
		return jhelpset;
	}
	public boolean hasOpencvClassifier() {
		return (opencvClassifier != null);
	}
	public File getOpencvClassifier() {
		return opencvClassifier;
	}
	public boolean hasOpencvJarFile() {
		return (opencvJarFile != null);
	}
	public String getOpencvJarFile() {
		return opencvJarFile;
	}
	public boolean hasTLPD() {
		return (tlpdFile != null);
	}
	public File getTlpd() {
		return this.tlpdFile;
	}
	public boolean hasConfigFile() {
		return (configFile != null);
	}
	public File getConfigFile() {
		return this.configFile;
	}

	public List<File> getImportFiles() {
		return importFiles;
	}
	/**
	 * Android creation is requested when --android-out-dir was given.
	 */
	public boolean isAndroidCreate() {
		return androidOutputDir != null;
	}
	public File getAndroidOutputDir() {
		return androidOutputDir;
	}
}
