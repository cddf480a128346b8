/*
 * Starts two real servers as separate processes before all tests: s1 on an empty folder and s2 on
 * a two-picture library built by TestLibrary, each on a free even port, and waits until both
 * answer get-password. Most tests then send PmClient requests, parse the replies with kv and check
 * the files the server writes under its folder; tests that open logins end them with a DOWN
 * status. The servers, clients and temp home are static and shared by all tests. Some tests start
 * their own server or run client-side classes in this JVM, changing user.home or java.class.path
 * and setting them back afterwards.
 */
package pm.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static pm.server.PmClient.kv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pm.Gui;
import pm.PmRun;
import pm.TestLibrary;
import pm.other.computer_vision.PM_CallPythonScript;
import pm.other.computer_vision.PM_ComputerVisionUtils;
import pm.other.logging.PM_LogLoading;
import pm.other.logging.PM_ServerLoginItem;
import pm.other.picture.PM_Picture;
import pm.server.access.PM_AccessRemoteConnection;
import pm.server.access.PM_AccessRemoteUtilities;
import pm.server.utilities.PMS_CheckAndRepairServer;
import pm.server.utilities.PMS_Pictures;
import pm.server.utilities.PMS_Utils;
import pm.server.utilities.PM_CS_MessagePack;
import pm.start.PMS_StartServer;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Configuration;

/**
 * The server jobs: the real server (pm.PM_Start -d in its own JVM, no display) on an empty folder
 * (s1) and on a managed picture folder (s2), talked to with PmClient.
 */
class ServerTest {

	/**
	 * The plain success reply of a line request; it keeps the trailing newline because
	 * PmClient.line stops reading at the newline and includes it.
	 */
	static final String OK = "return=o.k.;\n";

	/**
	 * The field is static, so JUnit makes this folder once for the whole class; every server
	 * folder and every substitute user home used below is created inside it.
	 */
	@TempDir
	static Path home;
	/**
	 * t1 is s1's folder, t2 is s2's library and pics is the library's 2020 folder, which holds the
	 * pictures and their pm.metadaten.
	 */
	static Path t1, t2, pics;
	static PmRun s1, s2;
	static PmClient c1, c2;
	/**
	 * The file names TestLibrary gives to its first and second picture, used to build paths below
	 * the 2020 folder.
	 */
	static String n0 = TestLibrary.name(0), n1 = TestLibrary.name(1);

	@BeforeAll
	static void start() throws Exception {
		// s1 is started before the library is built, so it can boot while TestLibrary.make runs.
		t1 = Files.createDirectory(home.resolve("leer"));
		c1 = new PmClient(PmClient.freePort());
		s1 = server(t1, c1.port);
		t2 = home.resolve("bilder");
		String userHome = System.getProperty("user.home");
		// TestLibrary.make runs with user.home pointed at a fresh folder, so whatever it uses from
		// the home stays inside the temp folder; the old value is put back at once.
		System.setProperty("user.home", Files.createDirectory(home.resolve("lib-home")).toString());
		TestLibrary.make(t2.toFile(), 2);
		System.setProperty("user.home", userHome);
		pics = t2.resolve("2020");
		// Before s2 starts, n0's reduced picture is removed and a modified copy "_b1" without a
		// "_reduced" file is added, so the server has both to make at start;
		// startOnPictureFolderMakesMissingReduced checks the result.
		Files.delete(pics.resolve("pm.metadaten/pm.reduced/" + n0));
		Files.createDirectories(pics.resolve("pm.metadaten/pm.modified"));
		Files.copy(pics.resolve(n0), pics.resolve("pm.metadaten/pm.modified/" + n0 + "_b1"));
		c2 = new PmClient(PmClient.freePort());
		s2 = server(t2, c2.port);
		// Waiting only after both processes have been launched lets the two servers start at the
		// same time.
		listening(s1, c1);
		listening(s2, c2);
	}

	@AfterAll
	static void end() {
		// A server that failed to start leaves its field null, which is skipped here.
		for (PmRun s : new PmRun[] { s1, s2 })
			if (s != null) s.process.destroy();
	}

	/**
	 * The three passwords are the ones PmClient.open hashes: "ww" for write, "aa" for false=true
	 * (admin) and "rr" otherwise. Extra options go last, e.g. args(t3, 10000, "-c", "stop") ends
	 * in "-p 10000 -c stop".
	 */
	static String[] args(Path tlpd, int port, String... more) {
		List<String> a = new ArrayList<>(List.of("-d", "-b", tlpd.toString(), "--password-r", "rr", "--password-w", "ww",
				"--password-a", "aa", "-p", String.valueOf(port)));
		a.addAll(List.of(more));
		return a.toArray(new String[0]);
	}

	static PmRun server(Path tlpd, int port) throws Exception {
		return new PmRun(home, args(tlpd, port));
	}

	/** Waits until the server answers get-password. */
	static Map<String, String> listening(PmRun s, PmClient c) throws Exception {
		// Up to 600 tries 100 ms apart, about a minute. Each try first checks that the process is
		// still alive, so a server that died fails at once with its output instead of waiting out
		// the loop.
		for (int i = 0; i < 600; i++) {
			assertTrue(s.process.isAlive(), s.output());
			try {
				// Before the server listens, the connection is refused and the exception leads to
				// another try. The parsed reply is returned, so tests can check its keys.
				return kv(c.line("type=open;subtype=get-password;handle=0;"));
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("not listening: " + s.output());
	}

	static String md5(byte[] b) throws Exception {
		// signum 1 keeps the digest positive, and "%032x" restores leading zeros that BigInteger
		// drops, so the hex always has 32 digits, as the server compares it.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	/**
	 * The same heartbeat PmClient.open sends. With status DOWN the server ends the login and
	 * answers "return=o.k.;int=0;".
	 */
	static String status(String handle, String status) {
		return "type=status;subtype=sub-status;timeout=10000;status=" + status + ";handle=" + handle + ";";
	}

	/**
	 * Names are kept in the order of the zip stream; the android test compares them as ordered
	 * lists.
	 */
	static List<String> entries(byte[] zip) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				names.add(e.getName());
		}
		return names;
	}

	static String zeroUuid(Path tlpd) throws Exception {
		// readAllBytes reads only the current entry's data. null means session.zip has no
		// session-zero-uuid entry.
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(tlpd.resolve("pm_metadaten_root/session.zip")))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				if (e.getName().equals("session-zero-uuid")) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return null;
	}

	@Test
	void startOnEmptyFolder() throws Exception {
		// The server made pm_metadaten_root in the empty folder with its lock file, a session.zip
		// and a log that records the start.
		Path root = t1.resolve("pm_metadaten_root");
		assertTrue(Files.exists(root.resolve("single-launch-server-lock")));
		assertTrue(entries(Files.readAllBytes(root.resolve("session.zip"))).contains("session-zero-uuid"));
		assertTrue(Files.readString(root.resolve("server-log-file.txt")).contains("Start Server"));
		// A get-password reply carries none of the three password keys.
		Map<String, String> pw = listening(s1, c1);
		for (String k : new String[] { "password-read", "password-write", "password-admin" })
			assertNull(pw.get(k), k);
	}

	@Test
	void startOnPictureFolderMakesMissingReduced() throws Exception {
		// Both files were removed or missing before s2 started, so their presence shows the server
		// created them at start.
		assertTrue(Files.exists(pics.resolve("pm.metadaten/pm.reduced/" + n0)));
		assertTrue(Files.exists(pics.resolve("pm.metadaten/pm.modified/" + n0 + "_b1_reduced")));
		assertTrue(s2.output().contains("There are 2 Pictures"), s2.output());
		assertEquals("o.k.", listening(s2, c2).get("return"));
	}

	@Test
	void stopRemovesLockAndServerEnds() throws Exception {
		// The test needs its own server, since stopping s1 or s2 would break the other tests.
		Path t3 = Files.createDirectory(home.resolve("stop"));
		PmClient c3 = new PmClient(PmClient.freePort());
		PmRun s3 = server(t3, c3.port);
		try {
			listening(s3, c3);
			String[] stop = args(t3, c3.port, "-c", "stop");
			// A second run of the program with "-c stop" and the same folder and port asks the
			// running instance to end and returns its output.
			assertTrue(PmRun.run(home, stop).contains("Die Server Instanz wird beendet"));
			// The lock is already gone when the stop command returns, before the server process
			// itself has ended.
			assertFalse(Files.exists(t3.resolve("pm_metadaten_root/single-launch-server-lock")));
			assertTrue(s3.process.waitFor(20, TimeUnit.SECONDS));
			assertTrue(s3.output().contains("Lock File Deleted"), s3.output());
			// With no server left, the same stop command reports that nothing runs.
			assertTrue(PmRun.run(home, stop).contains("no instance running"));
		} finally {
			s3.process.destroy();
		}
	}

	@Test
	void loginsHeartbeatMessagesAndLogout() throws Exception {
		// The later user=anna replaces open's user=tester. "false=true" with the "aa" password
		// logs in as admin.
		String r = c1.open("read;user=anna;"), w = c1.open("write;"), a = c1.open("read;false=true;");
		Map<String, String> second = kv(c1.line("type=open;subtype=write;user=bert;password=" + md5("ww".getBytes()) + ";handle=0;"));
		// While write login w is open, bert's write request is answered with mode read.
		assertEquals("read", second.get("mode"));
		String b = second.get("handle");
		assertEquals(OK, c1.line(status(b, "RUNNING")));
		// Admin a queues a message for r; it comes once, in r's next status reply, and is absent
		// from the one after.
		assertEquals(OK, c1.line("type=other;subtype=message-to-client;string=hallo;client-handle=" + r + ";handle=" + a + ";"));
		assertEquals("hallo", kv(c1.line(status(r, "RUNNING"))).get("message"));
		assertNull(kv(c1.line(status(r, "RUNNING"))).get("message"));
		String logs = kv(c1.line("type=other;subtype=get-logins-logs;from=0;handle=" + a + ";")).get("string");
		for (String login : new String[] { "anna,read," + r, "tester,write," + w, "tester,admin," + a, "bert,read," + b })
			assertTrue(logs.contains("login," + login + ",127.0.0.1,"), login + " in " + logs);
		// Ending r writes a logout line to the server log, and the logins log then holds r's mode
		// and user.
		assertEquals("return=o.k.;int=0;\n", c1.line(status(r, "DOWN")));
		assertTrue(Files.readString(t1.resolve("pm_metadaten_root/server-log-file.txt")).contains(",logout,"), "logout line");
		assertTrue(kv(c1.line("type=other;subtype=get-logins-logs;from=0;handle=" + a + ";")).get("string").contains("mode=read,user=anna"));
		// After DOWN, r's handle is unknown, so the server closes the connection without a reply
		// and line returns "". An unknown request type is treated the same way.
		assertEquals("", c1.line(status(r, "RUNNING"))); // a handle unknown to the server: closed with no reply
		assertEquals("", c1.line("type=kein-typ;subtype=x;handle=" + a + ";"));
		for (String h : new String[] { w, a, b })
			assertEquals("return=o.k.;int=0;\n", c1.line(status(h, "DOWN")));
	}

	@Test
	void files() throws Exception {
		// Each request carries the same handle suffix; write-file takes "size" bytes sent right
		// after the message.
		String handle = c1.open("write;"), h = ";handle=" + handle + ";";
		assertEquals(OK, new String(c1.send("type=file;subtype=write-file;size=5;path=t/x.txt" + h, "hello".getBytes(), true)));
		// x.txt already exists, so the unique write picks x_0.txt and returns that name.
		assertEquals("x_0.txt", kv(new String(c1.send("type=file;subtype=write-file-unique;size=3;path=t/x.txt" + h, "abc".getBytes(), true))).get("name"));
		assertEquals("abc", new String(c1.stream("type=file;subtype=read-file;path=t/x_0.txt" + h)));
		// For a missing file the reply is only the 27-byte "027" header with no content following.
		assertEquals("0270000000000|0000000000000000", new String(c1.send("type=file;subtype=read-file;path=t/nix.txt" + h, new byte[0], false)));
		assertEquals("true", kv(c1.line("type=file;subtype=can-read-file;path=t/x.txt" + h)).get("boolean"));
		assertEquals("false", kv(c1.line("type=file;subtype=can-read-file;path=t/nix.txt" + h)).get("boolean"));
		// The date is the file's modification time in milliseconds, as File.lastModified returns
		// it.
		assertEquals(String.valueOf(t1.resolve("t/x.txt").toFile().lastModified()), kv(c1.line("type=file;subtype=get-file-date;path=t/x.txt" + h)).get("time"));
		Map<String, String> lgMd5 = kv(c1.line("type=file;subtype=get-file-lg-md5;path=t/x.txt" + h));
		assertEquals(md5("hello".getBytes()), lgMd5.get("md5"));
		assertEquals("5", lgMd5.get("size"));
		assertEquals(OK, c1.line("type=file;subtype=copy-file;path-from=t/x.txt;path-to=u/y.txt" + h));
		assertEquals("hello", Files.readString(t1.resolve("u/y.txt")));
		assertEquals(OK, c1.line("type=file;subtype=delete;path=u/y.txt" + h));
		assertFalse(Files.exists(t1.resolve("u/y.txt")));
		// The Java literal is a"b%%%c. The server writes the quote as a line break and "%%%" as a
		// semicolon, giving the lines "a" and "b;c"; a raw semicolon would split the message
		// fields.
		assertEquals(OK, c1.line("type=file;subtype=append-line;path=t/l.txt;string=a\"b%%%c" + h));
		assertEquals(List.of("a", "b;c"), Files.readAllLines(t1.resolve("t/l.txt")));
		// read-session-zip streams the session.zip from pm_metadaten_root with the 27-byte file
		// header.
		assertTrue(entries(c1.stream("type=file;subtype=read-session-zip" + h)).contains("session-zero-uuid"));
		assertEquals("return=o.k.;int=0;\n", c1.line(status(handle, "DOWN")));
	}

	/** A committed file stays; one still listed in temp-files-new.txt goes when the last login ends. */
	@Test
	void sessionCommitAndRollback() throws Exception {
		String handle = kv(c1.line("type=open;subtype=write;user=rb;password=" + md5("ww".getBytes()) + ";handle=0;")).get("handle"), h = ";handle=" + handle + ";";
		Thread.sleep(10500); // a server tick: the open alone keeps the login alive
		// This first status comes after the tick and still gets o.k., so the handle survived on
		// the open alone.
		assertEquals(OK, c1.line(status(handle, "RUNNING")));
		// Appending a path to temp-files-new.txt lists that file as not yet committed.
		String list = "type=file;subtype=append-line;path=pm_metadaten_root/temp-files-new.txt;string=";
		c1.send("type=file;subtype=write-file;size=1;path=t/keep.txt" + h, "1".getBytes(), true);
		assertEquals(OK, c1.line(list + "t/keep.txt" + h));
		// The uploaded session is the server's zip copied entry by entry plus an empty
		// committed.txt entry, so it differs from the stored one and the byte comparison shows the
		// upload was stored.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(c1.stream("type=file;subtype=read-session-zip" + h)));
				ZipOutputStream out = new ZipOutputStream(zip)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				out.putNextEntry(new ZipEntry(e.getName()));
				in.transferTo(out);
			}
			out.putNextEntry(new ZipEntry("committed.txt"));
		}
		byte[] session = zip.toByteArray();
		// The path is a single blank. Storing the session deletes temp-files-new.txt, so keep.txt
		// is no longer listed and counts as committed.
		assertEquals(OK, new String(c1.send("type=file;subtype=session-zip;size=" + session.length + ";path= " + h, session, true)));
		assertArrayEquals(session, Files.readAllBytes(t1.resolve("pm_metadaten_root/session.zip")));
		assertFalse(Files.exists(t1.resolve("pm_metadaten_root/temp-files-new.txt")));
		// new.txt is listed again after the commit, so the server removes it once this login ends.
		c1.send("type=file;subtype=write-file;size=1;path=t/new.txt" + h, "2".getBytes(), true);
		assertEquals(OK, c1.line(list + "t/new.txt" + h));
		assertEquals("return=o.k.;int=0;\n", c1.line(status(handle, "DOWN")));
		// The file is polled for up to 13 s (130 tries 100 ms apart), since the removal does not
		// happen within the DOWN reply.
		for (int i = 0; i < 130 && Files.exists(t1.resolve("t/new.txt")); i++)
			Thread.sleep(100);
		assertFalse(Files.exists(t1.resolve("t/new.txt")));
		assertTrue(Files.exists(t1.resolve("t/keep.txt")));
	}

	/** The server checks a password (its MD5) and sets the mode from it; it hands out none. */
	@Test
	void passwordsCheckedByTheServer() throws Exception {
		String check = "type=open;subtype=check-password;handle=0;password=", open = "type=open;user=pw;handle=0;subtype=";
		// check-password maps the hash to a mode: "ww" gives write, an unknown hash gives an empty
		// mode.
		assertEquals("write", kv(c1.line(check + md5("ww".getBytes()) + ";")).get("mode"));
		assertEquals("", kv(c1.line(check + md5("xx".getBytes()) + ";")).get("mode"));
		// An open without a password, or a write open with the read password, is refused with
		// return=error.
		assertEquals("error", kv(c1.line(open + "read;")).get("return"));
		assertEquals("error", kv(c1.line(open + "write;password=" + md5("rr".getBytes()) + ";")).get("return"));
		// The admin password gives an admin login even when the subtype asks for read, as the
		// logins log shows.
		String a = kv(c1.line(open + "read;password=" + md5("aa".getBytes()) + ";")).get("handle");
		assertTrue(kv(c1.line("type=other;subtype=get-logins-logs;from=0;handle=" + a + ";")).get("string").contains("login,pw,admin," + a));
		assertEquals("return=o.k.;int=0;\n", c1.line(status(a, "DOWN")));
	}

	/** A file no image reader knows gets an error for its size; the count of clients in read mode. */
	@Test
	void imageSizeOfAFileWithoutReaderAndClientsInRead() throws Exception {
		String handle = c1.open("write;"), h = ";handle=" + handle + ";", count = "type=other;subtype=clients-read" + h;
		assertEquals(OK, new String(c1.send("type=file;subtype=write-file;size=4;path=t/notiz.txt" + h, "text".getBytes(), true)));
		// A text file has no image reader, so get-image-size answers return=error.
		assertEquals("error", kv(c1.line("type=read-image;subtype=get-image-size;path=t/notiz.txt" + h)).get("return"));
		// The count is compared with the value before the read login, not with a fixed number, as
		// other logins may still be open.
		int n = Integer.parseInt(kv(c1.line(count)).get("clients"));
		String r = c1.open("read;");
		assertEquals(n + 1, Integer.parseInt(kv(c1.line(count)).get("clients")));
		for (String x : new String[] { handle, r })
			assertEquals("return=o.k.;int=0;\n", c1.line(status(x, "DOWN")));
	}

	@Test
	void pictures() throws Exception {
		String handle = c2.open("read;"), h = ";handle=" + handle + ";";
		// image-reduced=false on the reduced file's path; stream strips the 8-digit header, and
		// the JPEG decodes to 320 pixels wide.
		byte[] jpeg = c2.stream("type=read-image;subtype=read-image;path=2020/pm.metadaten/pm.reduced/" + n0 + ";image-reduced=false" + h);
		assertEquals(320, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
		assertEquals("320,240", kv(c2.line("type=read-image;subtype=get-image-size;path=2020/" + n0 + h)).get("dimension"));
		assertTrue(c2.line("type=other;subtype=read-metadata;path=2020/" + n0 + h).contains("Image Width,320 pixels"));
		// n0 has the "_b1" modified copy added at start and lists "1,"; n1 has none and lists
		// nothing.
		assertEquals("1,", kv(c2.line("type=other;subtype=mod-get-list;name=x;path=2020/" + n0 + h)).get("string"));
		assertEquals("", kv(c2.line("type=other;subtype=mod-get-list;name=x;path=2020/" + n1 + h)).get("string"));
		// After its reduced picture is deleted, make-all-reduced for n1 creates it again.
		Files.delete(pics.resolve("pm.metadaten/pm.reduced/" + n1));
		assertEquals(OK, c2.line("type=file;subtype=make-all-reduced;mime-type=image/jpeg;path=2020/" + n1 + h));
		assertTrue(Files.exists(pics.resolve("pm.metadaten/pm.reduced/" + n1)));
		c2.line(status(handle, "DOWN"));
	}

	@Test
	void android() throws Exception {
		// The android requests need no login or handle; info reveals no password but gives the
		// zero uuid from session.zip and the session id.
		Map<String, String> info = kv(c2.line("type=android;subtype=info;"));
		String uuid = zeroUuid(t2), pw = md5("rr".getBytes()), check = "type=android;subtype=check-password;password=";
		assertNull(info.get("password"));
		assertEquals(uuid, info.get("zero-uuid"));
		assertEquals("2000", info.get("session-id"));
		// check-password is true only with the read password together with the matching zero uuid:
		// the write password or another uuid gives false.
		assertEquals("true", kv(c2.line(check + pw + ";zero-uuid=" + uuid + ";")).get("true-false"));
		assertEquals("false", kv(c2.line(check + md5("ww".getBytes()) + ";zero-uuid=" + uuid + ";")).get("true-false"));
		assertEquals("false", kv(c2.line(check + pw + ";zero-uuid=x;")).get("true-false"));
		String get = "type=android;subtype=get-file;file-type=";
		// get-file answers with the file bytes after an 8-digit header: session.zip, the "_th"
		// thumbnail, and for "orig" the reduced picture.
		assertArrayEquals(Files.readAllBytes(t2.resolve("pm_metadaten_root/session.zip")), c2.stream(get + "session-zip;path=x;mod-number=-1;"));
		Path meta = pics.resolve("pm.metadaten");
		assertArrayEquals(Files.readAllBytes(meta.resolve("pm.thumbnails/" + n0 + "_th")), c2.stream(get + "thumb;path=2020/" + n0 + ";mod-number=-1;"));
		assertArrayEquals(Files.readAllBytes(meta.resolve("pm.reduced/" + n0)), c2.stream(get + "orig;path=2020/" + n0 + ";mod-number=-1;"));
		// A path that climbs out with "../" gets a file-not-found line instead of a stream.
		assertTrue(c2.line(get + "orig;path=../" + n0 + ";mod-number=-1;").contains("return-code=file-not-found"));
		// Pictures are named in the table of contents by "1_" plus the file name.
		String k0 = "1_" + n0, k1 = "1_" + n1;
		assertTrue(c2.line("type=android;subtype=get-toc-pic;").contains(k0 + ","));
		// Each list entry is key/mod-number/folder, comma separated; the zip holds one entry per
		// key, named by the key, in the order asked.
		assertEquals(List.of(k0, k1), entries(c2.stream(get + "reduced-list;path=" + k0 + "/1/2020," + k1 + "/-1/2020;")));
		assertEquals(List.of(k0, k1), entries(c2.stream(get + "thumb-list;path=" + k0 + "/-1/2020," + k1 + "/-1/2020;")));
		assertEquals(List.of(k1), entries(c2.stream(get + "orig-list;path=" + k1 + "/-1/2020;")));
	}

	@Test
	void kodi() throws Exception {
		String open = "type=kodi;subtype=open;session-zero-uuid=";
		// A session id of 1 differs from the server's 2000 and gets "update", the server's own id
		// gets "no-update", and an unknown uuid is rejected whatever the id.
		assertEquals("update", kv(c2.line(open + zeroUuid(t2) + ";session-id=1;")).get("return-code"));
		assertEquals("no-update", kv(c2.line(open + zeroUuid(t2) + ";session-id=2000;")).get("return-code"));
		assertEquals("invalid-zero-uuid", kv(c2.line(open + "x;session-id=1;")).get("return-code"));
		String toc = kv(c2.line("type=kodi;subtype=get-toc-pic;")).get("string");
		// Each toc entry holds the key and the reduced file's modification time in milliseconds.
		assertTrue(toc.contains("1_" + n0 + "," + pics.resolve("pm.metadaten/pm.reduced/" + n0).toFile().lastModified() + ","), toc);
	}

	@Test
	void faceDetectionThroughThePythonServer() throws Exception {
		// The test is skipped, not failed, when the face server's port is taken or python3 cannot
		// be started.
		int port = PM_ComputerVisionUtils.getServerPort();
		try (ServerSocket probe = new ServerSocket(port)) {
		} catch (Exception e) {
			assumeTrue(false, "port " + port + " in use");
		}
		Process py = null;
		try {
			py = new ProcessBuilder("python3", "stubs/face_server.py", String.valueOf(port))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			assumeTrue(false, "no python3");
		}
		try {
			// Waits up to 10 s (100 tries 100 ms apart) for the stub to accept connections.
			for (int i = 0; i < 100; i++)
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			PM_LogLoading.createInstance();
			Path f = pics.resolve(n0);
			// The stub answers with the command, the path and the file's size, joined by commas.
			assertEquals("img-file," + f + "," + Files.size(f), new PM_CallPythonScript().callScript("img-file", f.toString()));
		} finally {
			// py is set here, because a failed start already ended the test through the
			// assumption.
			py.destroy();
		}
	}

	/** whether the process holds the file open */
	static boolean holds(long pid, Path file) throws IOException {
		// On Linux each entry in /proc/<pid>/fd is a symlink to an open file; an entry closed
		// during the listing throws and counts as not held.
		try (Stream<Path> fds = Files.list(Path.of("/proc/" + pid + "/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(file);
				} catch (IOException gone) {
					return false;
				}
			});
		}
	}

	/** repair of a copy of the library (two jpegs, each with a modified version); session version, id and the zip let go */
	@Test
	void repairSessionVersionAndLoginUpTime() throws Exception {
		Path t4 = home.resolve("repair"), meta = t4.resolve("2020/pm.metadaten");
		// Works on a copy, so s2's library is left as it is; n1 also gets a modified copy, giving
		// two modified pictures.
		FileUtils.copyDirectory(t2.toFile(), t4.toFile());
		Files.copy(pics.resolve(n1), meta.resolve("pm.modified/" + n1 + "_b1"));
		new PMS_CheckAndRepairServer(t4.toFile()).repair(true);
		// The repair made the missing reduced picture and thumbnail of n1 and the thumbnail and
		// reduced file of the modified copies.
		for (String f : new String[] { "pm.reduced/" + n1, "pm.thumbnails/" + n1 + "_th", "pm.modified/" + n0 + "_b1_th", "pm.modified/" + n1 + "_b1_reduced" })
			assertTrue(Files.exists(meta.resolve(f)), f);
		assertEquals(2, PMS_Pictures.getSessionVersion());
		assertFalse(new PMS_Pictures.Picture(n0, -1, pics, 0, 1, "image/jpeg").hasModifications());
		Path zip = t4.resolve("pm_metadaten_root/session.zip");
		PMS_Utils.getSessionIdFromSessionZip(zip.toFile());
		// After reading the session id, this JVM must not keep session.zip open.
		assertFalse(holds(ProcessHandle.current().pid(), zip));
		assertEquals("2000", kv(c2.line("type=android;subtype=info;")).get("session-id"));
		// The running s2 must not keep its session.zip open after answering info.
		assertFalse(holds(s2.process.pid(), t2.resolve("pm_metadaten_root/session.zip")));
		PM_ServerLoginItem login = new PM_ServerLoginItem("1", "127.0.0.1");
		login.setUserMode("anna", "read");
		// A short wait so the measured login duration has time to grow; it must not come out
		// negative.
		Thread.sleep(5);
		assertFalse(login.getDurationUntilNow().isNegative());
	}

	@Test
	void serverInAFolderWithABlankNamesItsClasses() throws Exception {
		// The folder or jar that PMS_StartServer was loaded from.
		Path classes = Path.of(PMS_StartServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path copy = home.resolve("mit Leerzeichen/classes");
		FileUtils.copyDirectory(classes.toFile(), copy.toFile());
		String cp = System.getProperty("java.class.path");
		// java.class.path points at the copy in a folder with a blank only while server() starts
		// the process, and is set back right after.
		System.setProperty("java.class.path", cp.replace(classes.toString(), copy.toString()));
		PmClient c = new PmClient(PmClient.freePort());
		PmRun s = server(Files.createDirectory(home.resolve("leer2")), c.port);
		System.setProperty("java.class.path", cp);
		try {
			listening(s, c);
			// The server names the copied path, blank included, as its jar file path.
			assertTrue(s.output().contains("Current jar file path: " + copy + "\n"), s.output());
		} finally {
			s.process.destroy();
		}
	}

	/** the server dialog filled in and confirmed */
	static void serverAndPort(String text, String port) throws Exception {
		JDialog d = Gui.dialog(text);
		// Swing components are changed on the event thread; the first text field takes the IP and
		// the second the port.
		Gui.edt(() -> {
			List<JTextField> f = Gui.all(d, JTextField.class);
			f.get(0).setText("127.0.0.1");
			f.get(1).setText(port);
			return null;
		});
		Gui.answer(text, "OK");
	}

	/**
	 * The client's side against a server that answers each request (an image with an error) and
	 * notes the request and whether the client closed its socket.
	 */
	@Test
	void remoteClientClosesItsSocketsAndStopsOnErrors() throws Exception {
		ServerSocket fake = new ServerSocket(0);
		BlockingQueue<String> got = new LinkedBlockingQueue<>();
		Thread serve = new Thread(() -> {
			while (true) {
				try {
					Socket s = fake.accept();
					new Thread(() -> {
						try (s) {
							DataInputStream in = new DataInputStream(s.getInputStream());
							byte[] m = new byte[Integer.parseInt(new String(in.readNBytes(8)))];
							in.readFully(m);
							String msg = new String(m, StandardCharsets.UTF_8), error = "return=error;msg-error=weg;";
							s.getOutputStream().write((msg.contains("read-image") ? String.format("%08d", error.length()) + error : "return=o.k.;\n").getBytes());
							// After the reply it waits up to 3 s for more bytes: -1 means the
							// client closed its socket, a timeout means it left it open.
							s.setSoTimeout(3000);
							int end;
							try {
								end = in.read();
							} catch (SocketTimeoutException open) {
								end = 0;
							}
							// Only non-image requests are recorded, each as the message plus "
							// closed" or " open".
							if (!msg.contains("read-image"))
								got.add(msg + (end == -1 ? " closed" : " open"));
						} catch (Exception notAMessage) {
						}
					}).start();
				} catch (IOException e) {
					// accept fails only when the socket is closed, which ends the loop; the thread
					// is a daemon so it cannot keep the JVM alive.
					return;
				}
			}
		});
		serve.setDaemon(true);
		serve.start();
		PM_StartParameter.getInstance().setServerIP("127.0.0.1");
		PM_StartParameter.getInstance().setPort(fake.getLocalPort());
		PM_AccessRemoteUtilities remote = new PM_AccessRemoteUtilities();
		PM_CS_MessagePack pack = PM_CS_MessagePack.createToRemote("file", "can-read-file", 5000);
		pack.add("path", "Bäume/Öl.jpg");
		// writeReadLine returns the reply line without its newline, even for a path with umlauts.
		assertEquals("return=o.k.;", remote.writeReadLine(pack, 5000));
		// The recorded message equals the pack's text, so the client sent it as is and then closed
		// its socket.
		assertEquals(pack + " closed", got.poll(10, TimeUnit.SECONDS));
		assertThrows(Exception.class, () -> new PM_AccessRemoteConnection().getImageOrig(null, new PM_Picture(1, n0), null, null));
		// A header shorter than 8 bytes and one with a non-digit both throw.
		for (String header : new String[] { "0000", "0000001x" })
			assertThrows(Exception.class, () -> remote.readMessageHeader(new ByteArrayInputStream(header.getBytes())));
		// a port that is no number: the server dialog comes again
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createDirectory(home.resolve("client-home")).toString());
		try {
			PM_Configuration.getInstance().openConfigFile();
			// This IP value makes getSocket ask for server and port through the dialog.
			PM_StartParameter.getInstance().setServerIP("$$unknown-server-ip-first$$");
			Socket[] socket = new Socket[1];
			// getSocket blocks while the dialogs are open, so it runs on its own thread and the
			// dialogs are answered from here.
			Thread connect = new Thread(() -> {
				try {
					socket[0] = remote.getSocket();
				} catch (Exception e) {
				}
			});
			connect.start();
			serverAndPort("Geben Sie jetzt die ServerIP und Port ein:", "x");
			serverAndPort("Gib neu ein:", String.valueOf(fake.getLocalPort()));
			connect.join(10000);
			assertTrue(socket[0].isConnected());
			socket[0].close();
		} finally {
			System.setProperty("user.home", userHome);
		}
		// Once a handle is set, the client sends a RUNNING status every 10 s; polling up to 20 s
		// is sure to catch one, sent on a socket the client then closes.
		remote.setHandle("1"); // the heartbeat, every 10 s
		String beat = got.poll(20, TimeUnit.SECONDS);
		assertTrue(beat.contains("status=RUNNING;handle=1;") && beat.endsWith(" closed"), beat);
	}

	@Test
	void theStartScriptOfTheFaceServerIsTakenFromTheUsersHome() throws Exception {
		// A substitute home with an empty face detection script and a start script that only
		// creates the "started" file.
		Path dir = Files.createDirectories(home.resolve("face-home/.photo-manager")), started = dir.resolve("started");
		Files.writeString(dir.resolve("faceDetectionPython.py"), "");
		Files.writeString(dir.resolve("startPython.sh"), "#!/bin/sh\ntouch '" + started + "'\n");
		dir.resolve("startPython.sh").toFile().setExecutable(true);
		String userHome = System.getProperty("user.home");
		// user.home points at the substitute only while the logging instance is created and the
		// script is loaded; the finally puts it back before the check.
		System.setProperty("user.home", dir.getParent().toString());
		try {
			PM_LogLoading.createInstance();
			new PM_CallPythonScript().loadScript();
		} finally {
			System.setProperty("user.home", userHome);
		}
		assertTrue(Files.exists(started));
	}
}
