/*
 * Appends numbered, time-stamped CSV-style lines to the server log file and keeps the lines
 * written by this process in memory. The file path, the line counter and the line list are static,
 * so every instance writes into the same sequence. Call startServer once first: it creates the
 * file or counts its existing lines, so numbering continues after a restart.
 */
package pm.other.logging;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pm.start.PM_StartParameter;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public class PM_ServerLogFile implements PM_Interface {

	private static final String TAG = PM_ServerLogFile.class.getSimpleName();
	private static File serverLogFile;
	private static int lineCount = 0;
	/**
	 * Holds only lines appended while the process runs; startServer does not load earlier file
	 * lines into it.
	 */
	private static final List<String> listLogFile = Collections.synchronizedList(new ArrayList<>());

	public PM_ServerLogFile() {
		File tlpd = PM_StartParameter.getInstance().getTlpd();
		// Reassigned by every constructor call, so the most recently built instance decides the
		// path for all of them.
		serverLogFile = PM_Utils.getServerLogFile(tlpd);
		new File(serverLogFile.getParent()).mkdirs();
	}

	public void startServer() throws Exception {
		if (!Files.exists(serverLogFile.toPath())) {
			Files.createFile(serverLogFile.toPath());
			lineCount = 0;
		} else {
			final List<String> lines = FileUtils.readLines(serverLogFile);
			// With 40 existing lines the next header starts at 40, continuing the file's
			// numbering.
			lineCount = lines.size();
		}
		String key = "start";

		String headMessage = "========= " + getTimeStamp() + " ==== " + "Start Server" + " ================";
		String logString = getLineHeader(key) + "," + headMessage;
		appendLine(logString);

	}

	public void error(String header, String body) {
		String logString = getLineHeader(header) + "," + body;
		appendLine(logString);
	}

	public void logOut(PM_ServerLoginItem loginItem) {
		String user_login = loginItem.getUser();
		String key = "logout";
		String headMessage = "login=" + getTime(loginItem.getLoginTimeInt());
		String mode=loginItem.getMode();
		boolean isAdmin=loginItem.isAdmin();
		String bodyMessage = headMessage + ",mode=" + (isAdmin?"admin":mode) + ",user=" + user_login + ",userIP=" + loginItem.getClientIP() + ",upTime=" + loginItem.getDurationUntilNowFormatted();
		String logString = getLineHeader(key) + "," + bodyMessage;
		appendLine(logString);
	}

	public List<String> getListLogFile() {
		return listLogFile;
	}


	private String getLineHeader(String key) {
		// Post-increments the shared counter, e.g. counter 5 gives "5,dd.MM.yy HH:mm:ss,key" and
		// leaves 6.
		return (lineCount++) + "," + getTimeStamp() + "," + key;
	}

	private String getTimeStamp() {

		// A new formatter per call keeps SimpleDateFormat objects from being shared between
		// threads.
		SimpleDateFormat simple = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
		return simple.format(Calendar.getInstance().getTimeInMillis());

	}
	private String getTime(long time) {

		SimpleDateFormat simple = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
		return simple.format(time);

	}

	private void appendLine(String s) {
		try {
			// CREATE together with APPEND adds one line and also works if the file was deleted
			// since startServer.
			Files.write(serverLogFile.toPath(), Collections.singletonList(s), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			// Added only after the file write succeeds, so the list mirrors what reached the file.
			listLogFile.add(s);
		} catch (Exception ex) {
			String key = "error";
			String headMessage = "Cannot write lines: " + ex.getMessage();
			// The error report also consumes a line number, leaving a gap in the file's numbering.
			String logString = getLineHeader(key) + "," + headMessage;
			System.err.println(logString);
		}
	}

}
