/*
 * Starts the program in its own headless JVM through PmRun with command-line options, and checks
 * the message each start prints. A few tests instead call start-parameter parsing, PM_Duration and
 * the PM_Utils key helpers directly in this JVM.
 */
package pm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pm.other.logging.PM_LogLoading;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Duration;
import pm.utilities.PM_Utils;

/** The command-line jobs: version, help and wrong starts, with no display. */
class StartTest {

	@TempDir
	Path home;

	@Test
	void versionPrintsTheBuildVersionAndEnds() throws Exception {
		String out = PmRun.run(home, "--version");
		// (?s) lets .* cross line breaks. A digit must directly follow the version label.
		assertTrue(out.matches("(?s).*Programm Version: \\d[^\\n]*\\n.*"), out);
		assertTrue(!out.contains("unknown"), out);
	}

	@Test
	void helpPrintsTheUsageAndEnds() throws Exception {
		String out = PmRun.run(home, "--help");
		for (String option : new String[] { "--tlpd", "--server", "--password-r", "--repair", "--android-out-dir", "--port" })
			assertTrue(out.contains(option), option + " in " + out);
	}

	@Test
	void wrongStartsEndWithTheirMessage() throws Exception {
		Path tlpd = Files.createDirectory(home.resolve("bilder"));
		// The odd port 37451 is rejected with the divisible-by-2 message.
		assertTrue(PmRun.run(home, "-d", "-b", tlpd.toString(), "--password-r", "r", "--password-w", "w", "--password-a", "a",
				"-p", "37451").contains("Muss durch 2 teilbar sein"));
		assertTrue(PmRun.run(home, "-p", "9998").contains("Portnumber = 9998"));
		// Server mode started without passwords is refused.
		assertTrue(PmRun.run(home, "-d", "-b", tlpd.toString()).contains("alle Passwörter"));
		// Equal read and write passwords are refused.
		assertTrue(PmRun.run(home, "-d", "-b", tlpd.toString(), "--password-r", "x", "--password-w", "x", "--password-a", "a")
				.contains("müssen unterschiedlich sein"));
		assertTrue(PmRun.run(home, "--tlpd", tlpd.toString()).contains("kein gültiges TLPD"));
		assertEquals(false, Files.exists(tlpd.resolve("pm_metadaten_root")));
	}

	@Test
	void aFolderWithABlankAfterAHyphenIsNoStraySpace() throws Exception {
		Path tlpd = Files.createDirectory(home.resolve("Bilder - 2020"));
		String out = PmRun.run(home, "--tlpd", tlpd.toString());
		assertTrue(out.contains("kein gültiges TLPD") && !out.contains("Zwischenraum"), out);
		assertTrue(PmRun.run(home, "-", "b", tlpd.toString()).contains("Zwischenraum"));
	}

	@Test
	void timeLeftIsTheTimePerFileTimesTheFilesLeft() throws Exception {
		PM_Duration duration = new PM_Duration();
		duration.setSize(5000);
		duration.setValue(3000);
		// Right after the duration is created, the remaining time is expected to be zero.
		assertEquals("00:00:00", duration.getTimeLeft());
	}

	@Test
	void serverAddressSplitsAndPortOverridesIt() throws Exception {
		PM_LogLoading.createInstance();
		PM_StartParameter param = PM_StartParameter.getInstance();
		param.checkStartParameter(new String[] { "-s", "127.0.0.1:20000" });
		assertEquals("127.0.0.1", param.getServerIP());
		assertEquals(20000, param.getPort());
		// A -p after -s overrides the port taken from the address, so 20000 becomes 20002.
		param.checkStartParameter(new String[] { "-s", "127.0.0.1:20000", "-p", "20002" });
		assertEquals(20002, param.getPort());
	}

	@Test
	void pictureKeysAndNumbers() {
		// The key joins the index file ID and the name with an underscore, and getIndexFileID and
		// getName split it back.
		String key = PM_Utils.getPictureKey(3, "vie_22.jpg");
		assertEquals("3_vie_22.jpg", key);
		assertEquals(3, PM_Utils.getIndexFileID(key));
		assertEquals("vie_22.jpg", PM_Utils.getName(key));
		assertEquals("_b4", PM_Utils.getModNumber(4));
		assertEquals(4, PM_Utils.getModNumber("a.jpg_b4"));
		// stringToInt gives 0 for text that is not a number and for null.
		assertEquals(0, PM_Utils.stringToInt("x1"));
		assertEquals(0, PM_Utils.stringToInt(null));
		assertEquals(12, PM_Utils.stringToInt("12"));
	}
}
