/*
 * Runs the repair and android export batch jobs in a separate JVM through PmRun, against a fresh
 * managed folder of three pictures made under a temporary user home. The tests check the saved
 * session zip and its index entries, the files on disk, the single-launch lock and the exit
 * status.
 */
package pm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.apache.commons.io.FileUtils;

import pm.utilities.PM_Utils;
import pm.utilities.PM_ZIP_Utils;

/** The batch runs --repair and --android-out-dir on a managed folder, as a user starts them. */
class BatchJobsTest {

	@TempDir
	Path home;
	File lib;

	@BeforeEach
	void library() throws Exception {
		// Points user.home in this JVM at the temp folder, matching the -Duser.home that PmRun
		// gives the child JVM.
		System.setProperty("user.home", home.toString());
		lib = TestLibrary.make(home.resolve("lib").toFile(), 3);
	}

	/**
	 * Reads one zip entry as UTF-8 text. A missing entry ends in an exception, not an empty
	 * string. DataModelTest uses it too.
	 */
	static String entry(File zip, String name) throws Exception {
		try (ZipFile z = new ZipFile(zip)) {
			return new String(z.getInputStream(z.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void repairDropsTheMissingPictureAndStrayFileAndSavesTheNextSession() throws Exception {
		// Removes picture 1 from disk and adds a file the library does not hold, so repair has
		// both to deal with.
		Files.delete(new File(lib, "2020/" + TestLibrary.name(1)).toPath());
		File stray = new File(lib, "2020/stray.txt");
		Files.writeString(stray.toPath(), "x");
		String out = PmRun.run(home, "--repair", "-b", lib.getPath());
		assertTrue(out.contains("end batch mode"), out);
		File zip = new File(lib, "pm_metadaten_root/session.zip");
		// The test expects session id 3000 after the first repair and 4000 after the second run at
		// 293.
		assertEquals(3000, PM_ZIP_Utils.getSessionIdFromSessionZip(zip));
		String index = entry(zip, "index-files/2020/pm.metadaten/pm_index.xml");
		assertFalse(index.contains(TestLibrary.name(1)), index);
		assertTrue(index.contains(TestLibrary.name(0)) && index.contains(TestLibrary.name(2)), index);
		assertFalse(stray.exists());
		// The lock must be gone after the run, or the second run would report another instance.
		assertFalse(PM_Utils.hasSingleLaunchLockFile(lib));
		out = PmRun.run(home, "--repair", "-b", lib.getPath());
		assertFalse(out.contains("another PM instance"), out);
		assertEquals(4000, PM_ZIP_Utils.getSessionIdFromSessionZip(zip));
	}

	/** exit status of the program run to its end */
	int status(String... args) throws Exception {
		PmRun run = new PmRun(home, args);
		// Fails the test if the program has not ended within 120 seconds.
		assertTrue(run.process.waitFor(120, TimeUnit.SECONDS));
		return run.process.exitValue();
	}

	@Test
	void repairOfAFolderWhosePictureDirectoryIsGoneDropsItsPictures() throws Exception {
		FileUtils.deleteDirectory(new File(lib, "2020"));
		assertEquals(0, status("--repair", "-b", lib.getPath()));
		File zip = new File(lib, "pm_metadaten_root/session.zip");
		assertEquals(3000, PM_ZIP_Utils.getSessionIdFromSessionZip(zip));
		try (ZipFile z = new ZipFile(zip)) {
			// With the folder gone, its index entry must be absent from the zip altogether.
			assertEquals(null, z.getEntry("index-files/2020/pm.metadaten/pm_index.xml"));
		}
	}

	@Test
	void failedBatchRunsEndWithAnErrorStatus() throws Exception {
		// A lock file made beforehand makes the repair end with status 1.
		PM_Utils.createSingleLaunchLockFile(lib);
		assertEquals(1, status("--repair", "-b", lib.getPath()));
		new File(lib, "pm_metadaten_root/single-launch-server-lock").delete();
		File outDir = home.resolve("android").toFile();
		outDir.mkdirs();
		// Unlike the successful export below, this output folder has no pm_metadaten_root
		// subfolder, and the run must end with status 1.
		assertEquals(1, status("--android-out-dir", outDir.getPath(), "-b", lib.getPath()));
		assertFalse(PM_Utils.hasSingleLaunchLockFile(lib));
	}

	@Test
	void androidOutDirGetsReducedPicturesThumbnailsAndTheSession() throws Exception {
		File outDir = home.resolve("android").toFile();
		new File(outDir, "pm_metadaten_root").mkdirs();
		String out = PmRun.run(home, "--android-out-dir", outDir.getPath(), "-b", lib.getPath());
		assertFalse(out.contains("abnormal end"), out);
		for (int i = 0; i < 3; i++) {
			File reduced = new File(lib, "2020/pm.metadaten/pm.reduced/" + TestLibrary.name(i));
			File copy = new File(outDir, "2020/" + TestLibrary.name(i));
			// Files.mismatch returns -1 when the files are equal, so < 0 means the export is a
			// byte-for-byte copy of the reduced picture.
			assertTrue(Files.mismatch(reduced.toPath(), copy.toPath()) < 0, copy.getPath());
			assertTrue(new File(copy.getPath() + "_th").isFile());
		}
		assertTrue(new File(outDir, "pm_metadaten_root/sessionNew.zip").isFile());
		assertFalse(PM_Utils.hasSingleLaunchLockFile(lib));
	}
}
