package pm.window.windows_main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import pm.Gui;

/** Second start: the folder of the settings is offered, Ja opens it. */
class SecondStartGuiTest {

	/** settings as the program writes them after a local start on the folder */
	static void settings(File home, String inner) throws Exception {
		File f = new File(home, ".photo-manager/pm_einstellungen.xml");
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<einstellungen><locale language=\"de\"/>" + inner
				+ "</einstellungen>\n");
	}

	@AfterAll
	static void end() {
		Gui.release();
	}

	@Test
	void yesOpensTheFolderOfTheSettings() throws Exception {
		File home = Files.createTempDirectory("pm5-home").toFile();
		File lib = new File(home, "lib");
		Gui.run(home, lib.getPath(), "2");
		settings(home, "<start last=\"local\"/><home><bilder>" + lib + "</bilder></home>");
		Gui.init(home);
		Gui.start();
		Gui.answer("Starten im Einzelplatz Modus mit:\nTLPD = " + lib.getAbsolutePath(), "Ja");
		Gui.until("main window", () -> PM_WindowMain.getInstance() != null && PM_WindowMain.getInstance().isShowing()
				&& Gui.button(PM_WindowMain.getInstance(), "Bilder:").getText().equals(" Bilder: 2 "));
		assertEquals(2, Gui.edt(() -> PM_WindowMain.getInstance().getWindowLeft().getPictureList().size()));
	}
}
