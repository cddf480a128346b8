package pm.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static pm.server.PmClient.kv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pm.PmRun;
import pm.TestLibrary;
import pm.other.computer_vision.PM_CallPythonScript;
import pm.other.computer_vision.PM_ComputerVisionUtils;
import pm.other.logging.PM_LogLoading;

/**
 * The server jobs: the real server (pm.PM_Start -d in its own JVM, no display) on an empty folder
 * (s1) and on a managed picture folder (s2), talked to with PmClient.
 */
class ServerTest {

	static final String OK = "return=o.k.;\n";

	@TempDir
	static Path home;
	static Path t1, t2, pics;
	static PmRun s1, s2;
	static PmClient c1, c2;
	static String n0 = TestLibrary.name(0), n1 = TestLibrary.name(1);

	@BeforeAll
	static void start() throws Exception {
		t1 = Files.createDirectory(home.resolve("leer"));
		c1 = new PmClient(PmClient.freePort());
		s1 = server(t1, c1.port);
		t2 = home.resolve("bilder");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createDirectory(home.resolve("lib-home")).toString());
		TestLibrary.make(t2.toFile(), 2);
		System.setProperty("user.home", userHome);
		pics = t2.resolve("2020");
		Files.delete(pics.resolve("pm.metadaten/pm.reduced/" + n0));
		Files.createDirectories(pics.resolve("pm.metadaten/pm.modified"));
		Files.copy(pics.resolve(n0), pics.resolve("pm.metadaten/pm.modified/" + n0 + "_b1"));
		c2 = new PmClient(PmClient.freePort());
		s2 = server(t2, c2.port);
		listening(s1, c1);
		listening(s2, c2);
	}

	@AfterAll
	static void end() {
		for (PmRun s : new PmRun[] { s1, s2 })
			if (s != null) s.process.destroy();
	}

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
		for (int i = 0; i < 600; i++) {
			assertTrue(s.process.isAlive(), s.output());
			try {
				return kv(c.line("type=open;subtype=get-password;handle=0;"));
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("not listening: " + s.output());
	}

	static String md5(byte[] b) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	static String status(String handle, String status) {
		return "type=status;subtype=sub-status;timeout=10000;status=" + status + ";handle=" + handle + ";";
	}

	static List<String> entries(byte[] zip) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				names.add(e.getName());
		}
		return names;
	}

	static String zeroUuid(Path tlpd) throws Exception {
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(tlpd.resolve("pm_metadaten_root/session.zip")))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				if (e.getName().equals("session-zero-uuid")) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return null;
	}

	@Test
	void startOnEmptyFolder() throws Exception {
		Path root = t1.resolve("pm_metadaten_root");
		assertTrue(Files.exists(root.resolve("single-launch-server-lock")));
		assertTrue(entries(Files.readAllBytes(root.resolve("session.zip"))).contains("session-zero-uuid"));
		assertTrue(Files.readString(root.resolve("server-log-file.txt")).contains("Start Server"));
		Map<String, String> pw = listening(s1, c1);
		assertEquals(md5("rr".getBytes()), pw.get("password-read"));
		assertEquals(md5("ww".getBytes()), pw.get("password-write"));
		assertEquals(md5("aa".getBytes()), pw.get("password-admin"));
	}

	@Test
	void startOnPictureFolderMakesMissingReduced() throws Exception {
		assertTrue(Files.exists(pics.resolve("pm.metadaten/pm.reduced/" + n0)));
		assertTrue(Files.exists(pics.resolve("pm.metadaten/pm.modified/" + n0 + "_b1_reduced")));
		assertTrue(s2.output().contains("There are 2 Pictures"), s2.output());
		assertEquals("o.k.", listening(s2, c2).get("return"));
	}

	@Test
	void stopRemovesLockAndServerEnds() throws Exception {
		Path t3 = Files.createDirectory(home.resolve("stop"));
		PmClient c3 = new PmClient(PmClient.freePort());
		PmRun s3 = server(t3, c3.port);
		try {
			listening(s3, c3);
			String[] stop = args(t3, c3.port, "-c", "stop");
			assertTrue(PmRun.run(home, stop).contains("Die Server Instanz wird beendet"));
			assertFalse(Files.exists(t3.resolve("pm_metadaten_root/single-launch-server-lock")));
			assertTrue(s3.process.waitFor(20, TimeUnit.SECONDS));
			assertTrue(s3.output().contains("Lock File Deleted"), s3.output());
			assertTrue(PmRun.run(home, stop).contains("no instance running"));
		} finally {
			s3.process.destroy();
		}
	}

	@Test
	void loginsHeartbeatMessagesAndLogout() throws Exception {
		String r = c1.open("read;user=anna;"), w = c1.open("write;"), a = c1.open("read;false=true;");
		Map<String, String> second = kv(c1.line("type=open;subtype=write;user=bert;handle=0;"));
		assertEquals("read", second.get("mode"));
		String b = second.get("handle");
		assertEquals(OK, c1.line(status(b, "RUNNING")));
		assertEquals(OK, c1.line("type=other;subtype=message-to-client;string=hallo;client-handle=" + r + ";handle=" + a + ";"));
		assertEquals("hallo", kv(c1.line(status(r, "RUNNING"))).get("message"));
		assertNull(kv(c1.line(status(r, "RUNNING"))).get("message"));
		String logs = kv(c1.line("type=other;subtype=get-logins-logs;from=0;handle=" + a + ";")).get("string");
		for (String login : new String[] { "anna,read," + r, "tester,write," + w, "tester,admin," + a, "bert,read," + b })
			assertTrue(logs.contains("login," + login + ",127.0.0.1,"), login + " in " + logs);
		assertEquals("return=o.k.;int=0;\n", c1.line(status(r, "DOWN")));
		assertTrue(Files.readString(t1.resolve("pm_metadaten_root/server-log-file.txt")).contains(",logout,"), "logout line");
		assertTrue(kv(c1.line("type=other;subtype=get-logins-logs;from=0;handle=" + a + ";")).get("string").contains("mode=read,user=anna"));
		assertEquals("", c1.line(status(r, "RUNNING"))); // a handle unknown to the server: closed with no reply
		assertEquals("", c1.line("type=kein-typ;subtype=x;handle=" + a + ";"));
		for (String h : new String[] { w, a, b })
			assertEquals("return=o.k.;int=0;\n", c1.line(status(h, "DOWN")));
	}

	@Test
	void files() throws Exception {
		String handle = c1.open("write;"), h = ";handle=" + handle + ";";
		assertEquals(OK, new String(c1.send("type=file;subtype=write-file;size=5;path=t/x.txt" + h, "hello".getBytes(), true)));
		assertEquals("x_0.txt", kv(new String(c1.send("type=file;subtype=write-file-unique;size=3;path=t/x.txt" + h, "abc".getBytes(), true))).get("name"));
		assertEquals("abc", new String(c1.stream("type=file;subtype=read-file;path=t/x_0.txt" + h)));
		assertEquals("0270000000000|0000000000000000", new String(c1.send("type=file;subtype=read-file;path=t/nix.txt" + h, new byte[0], false)));
		assertEquals("true", kv(c1.line("type=file;subtype=can-read-file;path=t/x.txt" + h)).get("boolean"));
		assertEquals("false", kv(c1.line("type=file;subtype=can-read-file;path=t/nix.txt" + h)).get("boolean"));
		assertEquals(String.valueOf(t1.resolve("t/x.txt").toFile().lastModified()), kv(c1.line("type=file;subtype=get-file-date;path=t/x.txt" + h)).get("time"));
		Map<String, String> lgMd5 = kv(c1.line("type=file;subtype=get-file-lg-md5;path=t/x.txt" + h));
		assertEquals(md5("hello".getBytes()), lgMd5.get("md5"));
		assertEquals("5", lgMd5.get("size"));
		assertEquals(OK, c1.line("type=file;subtype=copy-file;path-from=t/x.txt;path-to=u/y.txt" + h));
		assertEquals("hello", Files.readString(t1.resolve("u/y.txt")));
		assertEquals(OK, c1.line("type=file;subtype=delete;path=u/y.txt" + h));
		assertFalse(Files.exists(t1.resolve("u/y.txt")));
		assertEquals(OK, c1.line("type=file;subtype=append-line;path=t/l.txt;string=a\"b%%%c" + h));
		assertEquals(List.of("a", "b;c"), Files.readAllLines(t1.resolve("t/l.txt")));
		assertTrue(entries(c1.stream("type=file;subtype=read-session-zip" + h)).contains("session-zero-uuid"));
		assertEquals("return=o.k.;int=0;\n", c1.line(status(handle, "DOWN")));
	}

	/** A committed file stays; one still listed in temp-files-new.txt goes when the last login ends. */
	@Test
	void sessionCommitAndRollback() throws Exception {
		String handle = kv(c1.line("type=open;subtype=write;user=rb;handle=0;")).get("handle"), h = ";handle=" + handle + ";";
		Thread.sleep(10500); // a server tick: the open alone keeps the login alive
		assertEquals(OK, c1.line(status(handle, "RUNNING")));
		String list = "type=file;subtype=append-line;path=pm_metadaten_root/temp-files-new.txt;string=";
		c1.send("type=file;subtype=write-file;size=1;path=t/keep.txt" + h, "1".getBytes(), true);
		assertEquals(OK, c1.line(list + "t/keep.txt" + h));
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
		assertEquals(OK, new String(c1.send("type=file;subtype=session-zip;size=" + session.length + ";path= " + h, session, true)));
		assertArrayEquals(session, Files.readAllBytes(t1.resolve("pm_metadaten_root/session.zip")));
		assertFalse(Files.exists(t1.resolve("pm_metadaten_root/temp-files-new.txt")));
		c1.send("type=file;subtype=write-file;size=1;path=t/new.txt" + h, "2".getBytes(), true);
		assertEquals(OK, c1.line(list + "t/new.txt" + h));
		assertEquals("return=o.k.;int=0;\n", c1.line(status(handle, "DOWN")));
		for (int i = 0; i < 130 && Files.exists(t1.resolve("t/new.txt")); i++)
			Thread.sleep(100);
		assertFalse(Files.exists(t1.resolve("t/new.txt")));
		assertTrue(Files.exists(t1.resolve("t/keep.txt")));
	}

	@Test
	void pictures() throws Exception {
		String handle = c2.open("read;"), h = ";handle=" + handle + ";";
		byte[] jpeg = c2.stream("type=read-image;subtype=read-image;path=2020/pm.metadaten/pm.reduced/" + n0 + ";image-reduced=false" + h);
		assertEquals(320, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
		assertEquals("320,240", kv(c2.line("type=read-image;subtype=get-image-size;path=2020/" + n0 + h)).get("dimension"));
		assertTrue(c2.line("type=other;subtype=read-metadata;path=2020/" + n0 + h).contains("Image Width,320 pixels"));
		assertEquals("1,", kv(c2.line("type=other;subtype=mod-get-list;name=x;path=2020/" + n0 + h)).get("string"));
		assertEquals("", kv(c2.line("type=other;subtype=mod-get-list;name=x;path=2020/" + n1 + h)).get("string"));
		Files.delete(pics.resolve("pm.metadaten/pm.reduced/" + n1));
		assertEquals(OK, c2.line("type=file;subtype=make-all-reduced;mime-type=image/jpeg;path=2020/" + n1 + h));
		assertTrue(Files.exists(pics.resolve("pm.metadaten/pm.reduced/" + n1)));
		c2.line(status(handle, "DOWN"));
	}

	@Test
	void android() throws Exception {
		Map<String, String> info = kv(c2.line("type=android;subtype=info;"));
		String uuid = zeroUuid(t2), pw = md5("rr".getBytes()), check = "type=android;subtype=check-password;password=";
		assertEquals(pw, info.get("password"));
		assertEquals(uuid, info.get("zero-uuid"));
		assertEquals("2000", info.get("session-id"));
		assertEquals("true", kv(c2.line(check + pw + ";zero-uuid=" + uuid + ";")).get("true-false"));
		assertEquals("false", kv(c2.line(check + md5("ww".getBytes()) + ";zero-uuid=" + uuid + ";")).get("true-false"));
		assertEquals("false", kv(c2.line(check + pw + ";zero-uuid=x;")).get("true-false"));
		String get = "type=android;subtype=get-file;file-type=";
		assertArrayEquals(Files.readAllBytes(t2.resolve("pm_metadaten_root/session.zip")), c2.stream(get + "session-zip;path=x;mod-number=-1;"));
		Path meta = pics.resolve("pm.metadaten");
		assertArrayEquals(Files.readAllBytes(meta.resolve("pm.thumbnails/" + n0 + "_th")), c2.stream(get + "thumb;path=2020/" + n0 + ";mod-number=-1;"));
		assertArrayEquals(Files.readAllBytes(meta.resolve("pm.reduced/" + n0)), c2.stream(get + "orig;path=2020/" + n0 + ";mod-number=-1;"));
		assertTrue(c2.line(get + "orig;path=../" + n0 + ";mod-number=-1;").contains("return-code=file-not-found"));
		String k0 = "1_" + n0, k1 = "1_" + n1;
		assertTrue(c2.line("type=android;subtype=get-toc-pic;").contains(k0 + ","));
		assertEquals(List.of(k0, k1), entries(c2.stream(get + "reduced-list;path=" + k0 + "/1/2020," + k1 + "/-1/2020;")));
		assertEquals(List.of(k0, k1), entries(c2.stream(get + "thumb-list;path=" + k0 + "/-1/2020," + k1 + "/-1/2020;")));
		assertEquals(List.of(k1), entries(c2.stream(get + "orig-list;path=" + k1 + "/-1/2020;")));
	}

	@Test
	void kodi() throws Exception {
		String open = "type=kodi;subtype=open;session-zero-uuid=";
		assertEquals("update", kv(c2.line(open + zeroUuid(t2) + ";session-id=1;")).get("return-code"));
		assertEquals("no-update", kv(c2.line(open + zeroUuid(t2) + ";session-id=2000;")).get("return-code"));
		assertEquals("invalid-zero-uuid", kv(c2.line(open + "x;session-id=1;")).get("return-code"));
		String toc = kv(c2.line("type=kodi;subtype=get-toc-pic;")).get("string");
		assertTrue(toc.contains("1_" + n0 + "," + pics.resolve("pm.metadaten/pm.reduced/" + n0).toFile().lastModified() + ","), toc);
	}

	@Test
	void faceDetectionThroughThePythonServer() throws Exception {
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
			for (int i = 0; i < 100; i++)
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			PM_LogLoading.createInstance();
			Path f = pics.resolve(n0);
			assertEquals("img-file," + f + "," + Files.size(f), new PM_CallPythonScript().callScript("img-file", f.toString()));
		} finally {
			py.destroy();
		}
	}

	@Test
	void theStartScriptOfTheFaceServerIsTakenFromTheUsersHome() throws Exception {
		Path dir = Files.createDirectories(home.resolve("face-home/.photo-manager")), started = dir.resolve("started");
		Files.writeString(dir.resolve("faceDetectionPython.py"), "");
		Files.writeString(dir.resolve("startPython.sh"), "#!/bin/sh\ntouch '" + started + "'\n");
		dir.resolve("startPython.sh").toFile().setExecutable(true);
		String userHome = System.getProperty("user.home");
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
