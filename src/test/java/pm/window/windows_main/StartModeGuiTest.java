package pm.window.windows_main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import pm.Gui;
import pm.start.PM_StartParameter;

/**
 * Which start dialog the settings and options lead to. Each start is left with Beenden before a
 * client starts, so the starts share one JVM; the last one, with -b, starts the client at once.
 */
class StartModeGuiTest {

	static File home, lib;

	@AfterAll
	static void end() {
		Gui.release();
	}

	/** a start with the settings, its dialogs answered in turn; ends with Beenden */
	static void start(String settings, String[] args, String... dialogAndButton) throws Exception {
		if (settings == null)
			new File(home, ".photo-manager/pm_einstellungen.xml").delete();
		else
			SecondStartGuiTest.settings(home, settings);
		PM_StartParameter.instance = null;
		Gui.exitStatus = null;
		Gui.start(args);
		for (int i = 0; i < dialogAndButton.length; i += 2)
			Gui.answer(dialogAndButton[i], dialogAndButton[i + 1]);
		Gui.answer("Auswahl abgebrochen", "OK");
		Gui.until("exit", () -> Gui.exitStatus != null);
	}

	@Test
	void settingsAndOptionsChooseTheStartDialog() throws Exception {
		home = Files.createTempDirectory("pm5-home").toFile();
		lib = new File(home, "lib");
		Gui.run(home, lib.getPath(), "1");
		Gui.init(home);
		String[] none = {};
		String tlpd = "<home><bilder>" + lib + "</bilder></home>", server = "<server ip=\"127.0.0.1\" port=\"20000\"/>";
		start(null, none, "Erster Programmstart", "Beenden");
		start("<start last=\"local\"/>" + tlpd, none, "Einzelplatz Modus mit", "Nein", "Wählen Sie aus:", "Beenden");
		start("<start last=\"remote\"/>" + server, none, "Client/Server Modus mit:\nServerIP  = 127.0.0.1", "Nein",
				"Wählen Sie aus:", "Beenden");
		start("<start last=\"remote\"/>" + server + tlpd, none, "Client/Server Modus mit", "Nein", "Einzelplatz Modus mit", "Nein",
				"Wählen Sie aus:", "Beenden");
		start(server, none, "Wählen Sie aus:", "Beenden");
		// an option names the folder: no start dialog
		PM_StartParameter.instance = null;
		Gui.exitStatus = null;
		Gui.start("-b", lib.getPath()).join(60000);
		assertFalse(Gui.edt(() -> Gui.text(PM_WindowMain.getInstance()).isEmpty()));
		assertEquals(1, Gui.edt(() -> PM_WindowMain.getInstance().getWindowLeft().getPictureList().size()));
		assertEquals(null, Gui.exitStatus);
	}
}
