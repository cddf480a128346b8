package pm.utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.server.utilities.PMS_Resources;
import pm.server.utilities.PMS_Utils;
import pm.start.PM_StartParameter;
import pm.window.dialog.PM_ShowDialog;

/**
 * Static helpers used all over the program.
 */
public final class PM_Utils implements PM_Interface {

	private static final String TAG = PM_Utils.class.getSimpleName();
	private static final String PM_CS_VERSION = "1";
	private static final String SERVER_LOG_FILE = "server-log-file.txt";
	private static String pmServerVersion = "unknown";

	private PM_Utils() {
	}

	/** Mutable box, so anonymous classes can hand a value out. */
	public static class ValueHolder<T> {
		private T val;

		public void setVal(T val) {
			this.val = val;
		}

		public T getVal() {
			return val;
		}
	}

	public static final Comparator<PM_Picture> SORT_TIME_ORDER = Comparator.comparing(p -> p.meta.getDateCurrent_deprecated());
	public static final Comparator<File> SORT_FILE_NAMES = Comparator.comparing(File::getName);

	// ----------------------------- mode ---------------------------------

	public static boolean isReadOnly() {
		return PM_StartParameter.getInstance().getReadOnly();
	}

	public static boolean isTest() {
		return PM_StartParameter.getInstance().isTest();
	}

	public static boolean isAdmin() {
		return PM_StartParameter.getInstance().isAdmin();
	}

	public static boolean isServer() {
		return PM_StartParameter.getInstance().isServer();
	}

	public static boolean isBatchMode() {
		return PM_StartParameter.getInstance().isBatchMode();
	}

	public static boolean isClientLocal() {
		return PM_StartParameter.getInstance().isClient() && !PM_StartParameter.getInstance().hasServerIP();
	}

	public static boolean isClientRemote() {
		return PM_StartParameter.getInstance().isClient() && PM_StartParameter.getInstance().hasServerIP();
	}

	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().contains("linux");
	}

	// ----------------------------- exit ---------------------------------

	/**
	 * Never returns. The message goes to stderr, and to a dialog when there is a display. It does
	 * not use PM_Log, because PM_Log.inst() calls it when no logger exists.
	 */
	public static void writeErrorExitDialog(String msg) {
		System.err.println("[--error-] " + msg);
		if (!GraphicsEnvironment.isHeadless()) {
			try {
				PM_ShowDialog.error(null, msg);
			} catch (Throwable t) {
				System.err.println("[--error-] " + t);
			}
		}
		System.exit(0);
	}

	/** Logs and ends the program without a dialog. */
	public static void writeErrorExit(String msg) {
		PMS_Utils.exit(msg);
	}

	// ----------------------------- strings ------------------------------

	public static int stringToInt(String s) {
		return PMS_Utils.stringToInt(s);
	}

	public static long stringToLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean isNumeric(String s) {
		return s != null && s.matches("[0-9]+");
	}

	public static String changeBackslashToSlash(String s) {
		return FilenameUtils.separatorsToUnix(s);
	}

	public static String removeLastSeparatorChar(String s) {
		if (s.endsWith("/") || s.endsWith("\\")) return s.substring(0, s.length() - 1);
		return s;
	}

	/** Extension without the dot, "" if none. */
	public static String getExtension(String fileName) {
		return FilenameUtils.getExtension(fileName);
	}

	public static String sortedSetToString(Collection<String> set) {
		return String.join(" ", set);
	}

	/** Major part of a session id: "4.1" gives 4, "5" gives 5, invalid gives 0. */
	public static int sessionIdToInt(String sessionId) {
		if (sessionId == null) return 0;
		int i = sessionId.indexOf('.');
		return stringToInt(i < 0 ? sessionId : sessionId.substring(0, i));
	}

	// ----------------------------- dates --------------------------------

	/** Parses "dd.MM.yyyy HH:mm:ss"; null if that fails. */
	public static Date datumToDate(String s) {
		try {
			return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getDateString(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}

	/** Duration in milliseconds as text. */
	public static String formatDuration(String millis) {
		return formatDuration(Duration.ofMillis(stringToLong(millis)));
	}

	/** For example "2d 03:04:05" or "03:04:05"; the sign is dropped. */
	public static String formatDuration(Duration d) {
		d = d.abs();
		String hms = String.format("%02d:%02d:%02d", d.toHoursPart(), d.toMinutesPart(), d.toSecondsPart());
		return d.toDays() > 0 ? d.toDays() + "d " + hms : hms;
	}

	public static String[] getJahre(boolean withEmpty) {
		PM_Configuration c = PM_Configuration.getInstance();
		return range(c.getDatumJahrVon(), c.getDatumJahrBis(), withEmpty);
	}

	public static String[] getMonate(boolean withEmpty) {
		return range(1, 12, withEmpty);
	}

	public static String[] getTage(boolean withEmpty) {
		return range(1, 31, withEmpty);
	}

	public static String[] getStunden(boolean withEmpty) {
		return range(0, 23, withEmpty);
	}

	public static String[] getMinuten(boolean withEmpty) {
		return range(0, 59, withEmpty);
	}

	public static String[] getSekunden(boolean withEmpty) {
		return range(0, 59, withEmpty);
	}

	/** Two-digit items from..to, with a leading "" when withEmpty. */
	private static String[] range(int from, int to, boolean withEmpty) {
		List<String> l = new ArrayList<>();
		if (withEmpty) l.add("");
		for (int i = from; i <= to; i++) l.add(String.format("%02d", i));
		return l.toArray(new String[0]);
	}

	// ----------------------------- versions / host ----------------------

	public static String getPmVersion() {
		return PMS_Resources.getInstance().getProgramVersion();
	}

	public static String getDateCompiled() {
		return PMS_Resources.getInstance().getDateCompiled();
	}

	public static String getCompilerVersion() {
		return PMS_Resources.getInstance().getCompilerVersion();
	}

	public static String getJavaVersion() {
		return System.getProperty("java.version");
	}

	/** Version of the client/server protocol; client and server must agree. */
	public static String getPmCsVersion() {
		return PM_CS_VERSION;
	}

	public static void setPMserverVersion(String v) {
		pmServerVersion = v;
	}

	public static String getRemoteUser() {
		return System.getProperty("user.name");
	}

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	public static String getHostUUID() {
		return UUID.nameUUIDFromBytes((getHostName() + "/" + getRemoteUser()).getBytes(StandardCharsets.UTF_8)).toString();
	}

	public static String getPropertyString(Properties p, String key) {
		return p.getProperty(key, "");
	}

	// ----------------------------- directories / files ------------------

	public static File getHomeDir() {
		return FileUtils.getUserDirectory();
	}

	/** ~/.photo-manager, created when missing. */
	public static File getConfigDir() {
		File dir = new File(getHomeDir(), ".photo-manager");
		dir.mkdirs();
		return dir;
	}

	/** ~/pm-export, created when missing: an export empties its folder, so never the home folder itself. */
	public static File getDefaultExportDir() {
		File dir = new File(getHomeDir(), "pm-export");
		dir.mkdirs();
		return dir;
	}

	public static File getServerLogFile(File tlpd) {
		return getServerLogPath(tlpd).toFile();
	}

	/** With null the path is relative to the TLPD. */
	public static Path getServerLogPath(File tlpd) {
		Path rel = Paths.get("pm_metadaten_root", SERVER_LOG_FILE);
		return tlpd == null ? rel : tlpd.toPath().resolve(rel);
	}

	public static boolean deleteDirectory(File dir) {
		try {
			FileUtils.deleteDirectory(dir);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			PM_Log.inst().error(TAG, "#deleteDirectory. " + dir + ": " + e.getMessage(), null);
			return false;
		}
	}

	public static boolean deleteDirectory(Path dir) {
		return deleteDirectory(dir.toFile());
	}

	/** Deletes the content, keeps the directory. */
	public static void cleanDirectory(Path dir) throws IOException {
		FileUtils.cleanDirectory(dir.toFile());
	}

	/** Regular files directly in dir; empty when dir is missing. */
	public static List<Path> getFileList(Path dir) {
		if (!Files.isDirectory(dir)) return new ArrayList<>();
		try (Stream<Path> s = Files.list(dir)) {
			return s.filter(Files::isRegularFile).collect(Collectors.toList());
		} catch (IOException e) {
			PM_Log.inst().error(TAG, "#getFileList. " + dir + ": " + e.getMessage(), null);
			return new ArrayList<>();
		}
	}

	public static void writeLines(File f, Collection<?> lines) throws IOException {
		writeLines(f, lines, false);
	}

	public static void writeLines(File f, Collection<?> lines, boolean append) throws IOException {
		FileUtils.writeLines(f, lines, append);
	}

	public static void appendToFile(String line, Path file) {
		PMS_Utils.appendLineToFile(file.toFile(), line);
	}

	/** Copies and overwrites; false if the copy failed. */
	public static boolean copyFile(File from, File to) {
		try {
			FileUtils.copyFile(from, to);
			return true;
		} catch (IOException e) {
			PM_Log.inst().error(TAG, "#copyFile. " + from + " -> " + to + ": " + e.getMessage(), null);
			return false;
		}
	}

	/** Copies src into targetDir under a free name: name, else base_1.ext, base_2.ext ... */
	public static File copyFileUnique(File src, File targetDir) throws IOException {
		String base = FilenameUtils.getBaseName(src.getName());
		String ext = FilenameUtils.getExtension(src.getName());
		File target = new File(targetDir, src.getName());
		for (int n = 1; target.exists(); n++) {
			target = new File(targetDir, base + "_" + n + (ext.isEmpty() ? "" : "." + ext));
		}
		FileUtils.copyFile(src, target);
		return target;
	}

	public static Path changeFileName(Path p, String newName) {
		return p.resolveSibling(newName);
	}

	/** Path of file below root with "/" separators, e.g. "pm-lucene.db/_0.cfs". */
	public static String getRelativePath(File root, File file) {
		return FilenameUtils.separatorsToUnix(root.toPath().relativize(file.toPath()).toString());
	}

	public static long getLastModifiedTime(Path p) throws IOException {
		return Files.getLastModifiedTime(p).toMillis();
	}

	public static boolean isSymlink(File f) {
		return Files.isSymbolicLink(f.toPath());
	}

	public static boolean isMetadataDirectory(File f) {
		return f.getName().equals("pm.metadaten") || f.getName().equals("pm_metadaten_root");
	}

	/** 0: p is tlpd, 1: p lies below tlpd, -1: otherwise. */
	public static int startsWithOtherPath(Path tlpd, Path p) {
		Path t = tlpd.toAbsolutePath().normalize();
		Path q = p.toAbsolutePath().normalize();
		if (q.equals(t)) return 0;
		return q.startsWith(t) ? 1 : -1;
	}

	private static File getSingleLaunchLockFile(File tlpd) {
		return FileUtils.getFile(tlpd, "pm_metadaten_root", "single-launch-server-lock");
	}

	public static void createSingleLaunchLockFile(File tlpd) throws Exception {
		File f = getSingleLaunchLockFile(tlpd);
		f.getParentFile().mkdirs();
		if (!f.createNewFile() && !f.exists()) throw new IOException("cannot create " + f.getPath());
	}

	public static boolean hasSingleLaunchLockFile(File tlpd) {
		return getSingleLaunchLockFile(tlpd).exists();
	}

	/** Nothing happens when an argument is null. */
	public static void createSymbolicLink(Path link, Path target) {
		if (link == null || target == null) return;
		try {
			Files.createSymbolicLink(link, target);
		} catch (IOException e) {
			PM_Log.inst().error(TAG, "#createSymbolicLink. " + link + ": " + e.getMessage(), null);
		}
	}

	public static File getFileThumbnail(File picture) {
		return PMS_Utils.getPathThumbnail(picture.getParentFile(), picture.getName(), 0).toFile();
	}

	// ----------------------------- picture names ------------------------

	/** 3 gives "_b3". */
	public static String getModNumber(int modNumber) {
		return "_b" + modNumber;
	}

	/** Number after the last "_b" of a modified file name: "a.jpg_b3" gives 3; 0 if none. */
	public static int getModNumber(String fileName) {
		int i = fileName.lastIndexOf("_b");
		return i < 0 ? 0 : stringToInt(fileName.substring(i + 2));
	}

	/** indexFileId_name, the same text as PM_Picture.toString(). */
	public static String getPictureKey(int indexFileId, String name) {
		return indexFileId + "_" + name;
	}

	/** The number before the first "_" of a picture key; -1 if there is none. */
	public static int getIndexFileID(String key) {
		int i = key.indexOf('_');
		String s = i < 0 ? "" : key.substring(0, i);
		return isNumeric(s) ? stringToInt(s) : -1;
	}

	/** The text after the first "_" of a picture key. */
	public static String getName(String key) {
		return key.substring(key.indexOf('_') + 1);
	}

	// ----------------------------- md5 ----------------------------------

	/** Lower-case hex MD5 of the file content; null if it cannot be read. */
	public static String getMD5(File f) {
		try (InputStream in = Files.newInputStream(f.toPath())) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[65536];
			for (int n; (n = in.read(buf)) > 0;) md.update(buf, 0, n);
			return HexFormat.of().formatHex(md.digest());
		} catch (Exception e) {
			return null;
		}
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String getMD5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	// ----------------------------- swing --------------------------------

	private static int getIconSize() {
		return new JButton(" ").getPreferredSize().height;
	}

	private static ImageIcon getIcon(String iconName, int size) {
		URL url = PM_Resources.getInstance().getImageURL(iconName);
		if (url == null) return null;
		return new ImageIcon(new ImageIcon(url).getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	/** Button with the icon images/iconName, one text line high. */
	public static PM_ToolTip.PM_Button getJButon(String iconName) {
		PM_ToolTip.PM_Button b = new PM_ToolTip.PM_Button();
		b.setIcon(iconName);
		return b;
	}

	public static PM_ToolTip.PM_Button getJButon() {
		return new PM_ToolTip.PM_Button();
	}

	/** Like getJButon, two thirds of the size. */
	public static PM_ToolTip.PM_Button getJButonKlein(String iconName) {
		int size = getIconSize() * 2 / 3;
		PM_ToolTip.PM_Button b = new PM_ToolTip.PM_Button();
		b.setIcon(getIcon(iconName, size));
		b.setPreferredSize(new Dimension(size, size));
		return b;
	}

	public static void setIcon(AbstractButton b, String iconName) {
		if (b instanceof PM_ToolTip.PM_Button) ((PM_ToolTip.PM_Button) b).setIcon(iconName);
		else b.setIcon(getIcon(iconName, getIconSize()));
	}

	/** "?" button that opens the online help at helpId. */
	public static JButton getHelpButton(String helpId, Component dialog) {
		PM_ToolTip.PM_Button b = getJButon("help.png");
		b.setToolTipText("Hilfe");
		b.addActionListener(PM_HelpSet.getActionListener(helpId, dialog));
		return b;
	}

	public static JLabel getJLabel(String text) {
		return new JLabel(text);
	}

	public static JTextField getJTextField(String text) {
		return new JTextField(text);
	}

	public static JSpinner getJSpinner(SpinnerNumberModel m) {
		return new JSpinner(m);
	}

	/** Small read-only field for a number of hits. */
	public static PM_ToolTip.PM_TextField getTextFieldsHits() {
		PM_ToolTip.PM_TextField t = new PM_ToolTip.PM_TextField();
		t.setColumns(5);
		t.setEditable(false);
		return t;
	}

	/** Scroll pane around c; with border false it has no border. */
	public static JScrollPane getScrollPane(JComponent c, boolean border) {
		JScrollPane sp = new JScrollPane(c);
		if (!border) sp.setBorder(BorderFactory.createEmptyBorder());
		sp.getVerticalScrollBar().setUnitIncrement(16);
		return sp;
	}

	public static Dimension getScreenSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	/** Top left point of a window of this size in the middle of the screen. */
	public static Point getLocation(Dimension size) {
		Dimension s = getScreenSize();
		return new Point(Math.max(0, (s.width - size.width) / 2), Math.max(0, (s.height - size.height) / 2));
	}

	// ----------------------------- misc ---------------------------------

	/** Lines of helptext/name.txt; empty if it is missing. */
	public static List<String> getHelpText(String name) {
		URL url = PM_Resources.getInstance().getHelpURL(name + ".txt");
		if (url == null) return new ArrayList<>();
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().collect(Collectors.toList());
		} catch (IOException e) {
			PM_Log.inst().error(TAG, "#getHelpText. " + name + ": " + e.getMessage(), null);
			return new ArrayList<>();
		}
	}

	/** --camera: prints each camera model with its number of pictures. */
	public static void displayCameraModel() {
		Map<String, Integer> count = new TreeMap<>();
		for (PM_Picture p : PM_Pictures.getAllPictures()) {
			PM_ImageMetadaten m = p.getImageMetadaten();
			count.merge(m == null ? "???" : m.getCamera(p), 1, Integer::sum);
		}
		System.out.println("Kamera-Modelle (" + PM_Pictures.size() + " Bilder):");
		count.forEach((camera, n) -> System.out.println(String.format("%6d  %s", n, camera)));
	}
}
