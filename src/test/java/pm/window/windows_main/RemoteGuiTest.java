package pm.window.windows_main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import pm.Gui;
import pm.PmRun;
import pm.other.inout.PM_Session;
import pm.other.picture.PM_PictureView;
import pm.server.access.PM_Access;

/**
 * Client of a server (-s 127.0.0.1:PORT): the write password opens for writing, a save goes to the
 * server, the heartbeat keeps the login and closing logs out.
 */
class RemoteGuiTest {

	static PmRun server;

	/** a free even port from 10000 to 65000, as the program takes it (bind(0) hands out odd ones) */
	static int freePort() throws Exception {
		while (true) {
			int p;
			try (ServerSocket s = new ServerSocket(0)) {
				p = s.getLocalPort() & ~1;
			}
			try (ServerSocket s = new ServerSocket(p)) {
				if (p >= 10000 && p <= 65000)
					return p;
			} catch (Exception busy) {
			}
		}
	}

	/** the server (-d) on the folder in a JVM of its own; returns its port once it listens */
	static int startServer(File home, File tlpd) throws Exception {
		int port = freePort();
		server = new PmRun(home.toPath(), "-d", "-b", tlpd.getPath(), "--password-r", "rrr", "--password-w", "www",
				"--password-a", "aaa", "-p", "" + port);
		for (int i = 0; i < 600; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return port;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError(server.output());
	}

	/** the client of the server, logged in with the password */
	static void login(int port, String password) throws Exception {
		Gui.start("-s", "127.0.0.1:" + port);
		JDialog d = Gui.dialog("Anmelden");
		Gui.edt(() -> { Gui.find(d, JPasswordField.class).setText(password); return null; });
		Gui.answer("Anmelden", "Anmelden");
	}

	static PM_WindowMain main() {
		return PM_WindowMain.getInstance();
	}

	@AfterAll
	static void end() {
		Gui.release();
		if (server != null)
			server.process.destroy();
	}

	@Test
	void writePasswordOpensForWritingSavesToTheServerAndLogsOut() throws Exception {
		File home = Files.createTempDirectory("pm5-home").toFile();
		File tlpd = new File(home, "server");
		Gui.run(home, tlpd.getPath(), "2");
		int port = startServer(home, tlpd);
		Gui.init(home);
		login(port, "www");
		Gui.until("main window", () -> main() != null && main().isShowing() && Gui.button(main(), "Bilder:").getText().equals(" Bilder: 2 "));
		assertTrue(Gui.edt(() -> Gui.text(main().getStatusPanel().getPanel())).contains("Modus: Lesen / Schreiben"));
		assertEquals(" Server: 127.0.0.1:" + port, Gui.edt(() -> Gui.button(main(), "Server:").getText()));

		Gui.click(Gui.edt(() -> Gui.button(main(), "Bilder:")));
		Gui.key(Gui.edt(() -> Gui.find(main().getWindowLeft(), PM_PictureView.class)), "4");
		String next = PM_Session.getInstance().getNextSessionID();
		Gui.until("modified", () -> Gui.button(main(), "Session:").getBackground().equals(java.awt.Color.PINK));
		Gui.click(Gui.edt(() -> Gui.button(main(), "Session:")));
		Gui.answer("Änderungen sichern?", "Ja");
		Gui.until("saved", () -> Gui.button(main(), "Session:").getText().equals(" Session: " + next));
		assertEquals(next, LocalGuiTest.sessionOfZip(new File(tlpd, "pm_metadaten_root/session.zip")));

		File log = new File(tlpd, "pm_metadaten_root/server-log-file.txt");
		// a message comes with a heartbeat; while it is shown the heartbeats go on and bring the next
		PM_Access.getInstance().sendMessageToClient("Wartung um 12 Uhr", "all");
		JDialog first = Gui.dialog("Wartung um 12 Uhr");
		PM_Access.getInstance().sendMessageToClient("Wartung um 13 Uhr", "all");
		Gui.answer("Wartung um 13 Uhr", "OK");
		assertTrue(first.isShowing());
		Gui.answer("Wartung um 12 Uhr", "OK");
		Thread.sleep(15000); // the server drops a login without heartbeat after 10 s
		assertFalse(Files.readString(log.toPath()).contains("logout"));
		Gui.key(main().getWindowMainPanel(), "ctrl Q");
		Gui.until("exit", () -> Gui.exitStatus != null);
		assertTrue(new File(tlpd, "pm_metadaten_root/single-launch-server-lock").isFile(), "the server's lock stays");
		Gui.until("logout", () -> {
			try {
				return Files.readString(log.toPath()).matches("(?s).*logout,.*mode=write.*upTime=00:00:[2-5]\\d.*");
			} catch (Exception e) {
				return false;
			}
		});
	}
}
