/*
 * Starts a server in its own JVM, logs a writer in over a raw socket, and then logs the GUI client
 * in with the admin password. The client must show the remote window in administrator mode, with
 * both logins in its table and the server log in its list. end reuses RemoteGuiTest.end, which
 * releases the GUI and destroys the server process.
 */
package pm.window.windows_main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import pm.Gui;
import pm.utilities.PM_Utils;

/**
 * Another writer is logged in (a client speaking the protocol); the admin password opens the
 * administrator window with the logins and the server log.
 */
class RemoteAdminGuiTest {

	@AfterAll
	static void end() {
		RemoteGuiTest.end();
	}

	/** one request of the protocol (8-digit length, message), read to its end */
	static void request(int port, String msg) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			// The length is padded to 8 digits, so a 5-character message is sent as "00000005"
			// followed by the message.
			s.getOutputStream().write((String.format("%08d", msg.length()) + msg).getBytes(StandardCharsets.US_ASCII));
			// Reads one byte so that the server has answered before the socket is closed.
			s.getInputStream().read();
		}
	}

	@Test
	void adminPasswordOpensTheAdministratorWindowWithLoginsAndLog() throws Exception {
		File home = Files.createTempDirectory("pm5-home").toFile();
		File tlpd = new File(home, "server");
		Gui.run(home, tlpd.getPath(), "1");
		int port = RemoteGuiTest.startServer(home, tlpd);
		// The writer is logged in before the client starts, so the admin sees two logins.
		request(port, "type=open;user=writer;subtype=write;password=" + PM_Utils.getMD5("www") + ";handle=0;");
		Gui.init(home);
		RemoteGuiTest.login(port, "aaa");
		Gui.until("main window", () -> PM_WindowMain.getInstance() != null && PM_WindowMain.getInstance().isShowing());
		PM_WindowMain main = PM_WindowMain.getInstance();
		assertEquals("windowRemote", Gui.edt(main::getSelectedTabName));
		Gui.until("admin mode", () -> Gui.text(main.getStatusPanel().getPanel()).contains("Modus: Administrator"));
		JTable logins = Gui.find(main.getWindowRightSelected(), JTable.class);
		Gui.until("logins", () -> logins.getRowCount() == 2);
		String rows = Gui.edt(() -> "" + logins.getValueAt(0, 0) + logins.getValueAt(0, 1) + logins.getValueAt(1, 0) + logins.getValueAt(1, 1));
		// The two table rows may come in either order, so both concatenations are accepted.
		assertTrue(rows.equals("rootadminwriterwrite") || rows.equals("writerwriterootadmin"), rows);
		JList<?> log = Gui.find(main.getWindowRightSelected(), JList.class);
		Gui.until("server log", () -> Gui.text(main.getWindowRightSelected()).length() > 0 && log.getModel().getSize() > 0
				&& log.getModel().getElementAt(log.getModel().getSize() - 1).toString().contains("Start Server"));
	}
}
