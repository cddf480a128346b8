/*
 * Tests two second-start paths. The first drives PM_Configuration.openLocal directly on a thread
 * of its own while the test chooses folders and answers the prompts. The second writes a settings
 * file that points at a folder and starts the whole program, which must then offer that folder.
 */
package pm.window.windows_main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import org.apache.commons.io.FileUtils;

import pm.Gui;
import pm.other.logging.PM_LogLoading;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Configuration;
import pm.utilities.PM_Interface.StartType;
import pm.utilities.PM_ZIP_Utils;

/** Second start: the folder of the settings is offered, Ja opens it. */
class SecondStartGuiTest {

	/** settings as the program writes them after a local start on the folder */
	static void settings(File home, String inner) throws Exception {
		File f = new File(home, ".photo-manager/pm_einstellungen.xml");
		f.getParentFile().mkdirs();
		// Writes a minimal German-locale settings file; inner is placed unchanged inside the
		// einstellungen element.
		Files.writeString(f.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<einstellungen><locale language=\"de\"/>" + inner
				+ "</einstellungen>\n");
	}

	@AfterAll
	static void end() {
		Gui.release();
	}

	/** the folder prompt of a second start in Einzelplatz mode, answered with Starten */
	@Test
	void thePromptStartsAFolderWithPicturesAndAManagedFolder() throws Exception {
		File home = Files.createTempDirectory("pm5-home").toFile();
		Gui.init(home);
		File pictures = new File(home, "pictures"), managed = new File(home, "managed");
		pictures.mkdir();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "a.jpg"));
		// A first session zip under pm_metadaten_root makes this folder count as already managed.
		FileUtils.copyFile(PM_ZIP_Utils.makeVeryFirstSessionZip("u"), FileUtils.getFile(managed, "pm_metadaten_root", "session.zip"));
		PM_LogLoading.createInstance();
		// Clears the singleton so that checkStartParameter parses the empty argument list fresh.
		PM_StartParameter.instance = null;
		PM_StartParameter.getInstance().checkStartParameter(new String[0]);
		PM_Configuration.getInstance().openConfigFile();
		for (File folder : new File[] { pictures, managed }) {
			Path[] chosen = new Path[1];
			// openLocal waits for the chooser and the prompt, so it runs here while the test
			// answers; a failure is rethrown unchecked and leaves chosen[0] null.
			Thread t = new Thread(() -> {
				try {
					chosen[0] = PM_Configuration.getInstance().openLocal(StartType.SECOND_START_LOCAL);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			t.start();
			Gui.choose(folder);
			// The prompt differs per folder: the pictures folder holds one jpg, and the other
			// folder already has a session zip.
			Gui.answer(folder == pictures ? "Es enthält 1 Bilder" : "bereits mit dem Photo Manager verwaltet", "Starten");
			t.join(60000);
			assertEquals(folder.toPath(), chosen[0]);
		}
	}

	@Test
	void yesOpensTheFolderOfTheSettings() throws Exception {
		File home = Files.createTempDirectory("pm5-home").toFile();
		File lib = new File(home, "lib");
		Gui.run(home, lib.getPath(), "2");
		settings(home, "<start last=\"local\"/><home><bilder>" + lib + "</bilder></home>");
		Gui.init(home);
		Gui.start();
		// The dialog must name the folder taken from the settings written just above.
		Gui.answer("Starten im Einzelplatz Modus mit:\nTLPD = " + lib.getAbsolutePath(), "Ja");
		Gui.until("main window", () -> PM_WindowMain.getInstance() != null && PM_WindowMain.getInstance().isShowing()
				&& Gui.button(PM_WindowMain.getInstance(), "Bilder:").getText().equals(" Bilder: 2 "));
		assertEquals(2, Gui.edt(() -> PM_WindowMain.getInstance().getWindowLeft().getPictureList().size()));
	}
}
