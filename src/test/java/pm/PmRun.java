package pm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The program (pm.PM_Start) started as a user would, in its own JVM with no display and user.home
 * in a temp folder.
 */
public class PmRun {

	public final Process process;
	private final File log;

	public PmRun(Path home, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, "-Djava.awt.headless=true", "pm.PM_Start"));
		cmd.addAll(Arrays.asList(args));
		log = Files.createTempFile(home, "out", ".txt").toFile();
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log);
		pb.environment().remove("DISPLAY");
		process = pb.start();
	}

	/** Runs the program to its end and returns what it printed. */
	public static String run(Path home, String... args) throws Exception {
		PmRun run = new PmRun(home, args);
		if (!run.process.waitFor(120, TimeUnit.SECONDS)) {
			run.process.destroyForcibly();
			throw new IllegalStateException("no end: " + Arrays.toString(args));
		}
		return run.output();
	}

	public String output() throws Exception {
		return Files.readString(log.toPath(), StandardCharsets.UTF_8);
	}
}
