package pm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import pm.window.windows_main.PM_WindowMain;

/**
 * Answers the program's dialogs from a test, as a user would: finds the visible dialog that shows a
 * text, presses its buttons and types keys on the event thread. The program runs in the test's JVM
 * (pm.PM_Start.main in a thread of its own); System.exit is trapped and its status kept.
 */
public class Gui {

	public static volatile Integer exitStatus = null;
	private static volatile boolean trap = true;

	/** user.home into the folder, System.exit trapped until release() */
	@SuppressWarnings("removal")
	public static void init(File home) {
		System.setProperty("user.home", home.getPath());
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				if (trap) {
					exitStatus = status;
					throw new SecurityException("exit " + status);
				}
			}
		});
	}

	/** lets the test JVM end */
	public static void release() {
		trap = false;
	}

	/** the program as started from the command line, in a thread of its own */
	public static Thread start(String... args) {
		Thread t = new Thread(() -> PM_Start.main(args), "PM_Start");
		t.start();
		return t;
	}

	/**
	 * A run before the test's own, in a JVM of its own (args: home, folder, n): makes a managed
	 * folder with n pictures, starts the program on it, shows all pictures in the left index and
	 * quits with ctrl Q.
	 */
	public static void main(String[] a) throws Exception {
		init(new File(a[0]));
		release();
		TestLibrary.make(new File(a[1]), Integer.parseInt(a[2]));
		start("-b", a[1]).join();
		until("pictures", () -> button(PM_WindowMain.getInstance(), "Bilder: " + a[2]) != null);
		click(edt(() -> button(PM_WindowMain.getInstance(), "Bilder:")));
		key(PM_WindowMain.getInstance().getWindowMainPanel(), "ctrl Q");
	}

	/** main in a child JVM on this display */
	public static void run(File home, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "pm.Gui", home.getPath()));
		cmd.addAll(List.of(args));
		File log = new File(home, "previous-run.txt");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		boolean ended = p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended && p.exitValue() == 0, Files.readString(log.toPath()));
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				ex[0] = e;
			}
		});
		if (ex[0] != null)
			throw ex[0];
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	public static void until(String what, BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 1200; i++) {
			if (edt(() -> cond.getAsBoolean()))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("waited in vain for " + what);
	}

	/** text of a window: labels, text components and option pane messages */
	public static String text(Component c) {
		StringBuilder s = new StringBuilder();
		if (c instanceof JOptionPane)
			s.append(((JOptionPane) c).getMessage()).append('\n');
		if (c instanceof JLabel)
			s.append(((JLabel) c).getText()).append('\n');
		if (c instanceof JTextComponent)
			s.append(((JTextComponent) c).getText()).append('\n');
		if (c instanceof AbstractButton)
			s.append(((AbstractButton) c).getText()).append('\n');
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				s.append(text(k));
		return s.toString();
	}

	/** the visible dialog showing the text */
	public static JDialog dialog(String part) throws Exception {
		JDialog[] d = new JDialog[1];
		until("dialog \"" + part + "\"", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && text(w).contains(part))
					d[0] = (JDialog) w;
			return d[0] != null;
		});
		return d[0];
	}

	/** the first button whose text starts with the given one (blanks trimmed) */
	public static AbstractButton button(Container root, String label) {
		for (Component c : root.getComponents()) {
			if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null
					&& ((AbstractButton) c).getText().trim().startsWith(label))
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton b = button((Container) c, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** the first help button ("?") in the container */
	public static AbstractButton help(Container root) {
		for (AbstractButton b : all(root, AbstractButton.class))
			if ("Hilfe".equals(b.getToolTipText()))
				return b;
		return null;
	}

	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> l = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				l.add(type.cast(c));
			if (c instanceof Container)
				l.addAll(all((Container) c, type));
		}
		return l;
	}

	public static <T extends Component> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** clicks the button later, so a modal dialog it opens does not hold the test */
	public static void click(AbstractButton b) {
		assertTrue(b != null, "button");
		SwingUtilities.invokeLater(b::doClick);
	}

	/** the dialog showing the text is answered with the button */
	public static void answer(String part, String label) throws Exception {
		JDialog d = dialog(part);
		click(edt(() -> button(d, label)));
		until("dialog \"" + part + "\" closed", () -> !d.isShowing());
	}

	/** the directory chooser takes the folder */
	public static void choose(File dir) throws Exception {
		JFileChooser fc = find(dialog("Übernehmen"), JFileChooser.class);
		SwingUtilities.invokeLater(() -> {
			fc.setSelectedFile(dir);
			fc.approveSelection();
		});
	}

	/** a key typed on the component, e.g. "ctrl Q", through the component's key bindings */
	public static void key(JComponent c, String stroke) {
		KeyStroke k = KeyStroke.getKeyStroke(stroke);
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				k.getModifiers(), k.getKeyCode(), KeyEvent.CHAR_UNDEFINED)));
	}
}
