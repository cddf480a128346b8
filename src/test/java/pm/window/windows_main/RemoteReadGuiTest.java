/*
 * Logs a writer in over the raw protocol first and then logs the GUI client in with the same write
 * password. The client must then report the refusal and run read-only, with the session button
 * disabled.
 */
package pm.window.windows_main;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import pm.Gui;
import pm.utilities.PM_Utils;

/** The write password while another writer is in opens read-only, with a notice. */
class RemoteReadGuiTest {

	@AfterAll
	static void end() {
		RemoteGuiTest.end();
	}

	@Test
	void secondWriterOpensReadOnlyWithANotice() throws Exception {
		File home = Files.createTempDirectory("pm5-home").toFile();
		File tlpd = new File(home, "server");
		Gui.run(home, tlpd.getPath(), "1");
		int port = RemoteGuiTest.startServer(home, tlpd);
		// This writer holds write mode, so the client's write login is turned down to read-only.
		RemoteAdminGuiTest.request(port, "type=open;user=writer;subtype=write;password=" + PM_Utils.getMD5("www") + ";handle=0;");
		Gui.init(home);
		RemoteGuiTest.login(port, "www");
		Gui.answer("da bereits einer im Schreibmodus ist", "OK");
		PM_WindowMain main = PM_WindowMain.getInstance();
		Gui.until("read only", () -> Gui.text(main.getStatusPanel().getPanel()).contains("Modus: Nur Lesen"));
		assertFalse(Gui.edt(() -> Gui.button(main, "Session:").isEnabled()));
	}
}
