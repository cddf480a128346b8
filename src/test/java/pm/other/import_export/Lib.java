package pm.other.import_export;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import pm.Gui;
import pm.TestLibrary;
import pm.other.picture.PM_PictureView;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowMain;

/**
 * The program on a managed folder as the GUI tests of import, export and external programs use
 * it: the folder is made by TestLibrary in a child JVM, the program runs in the test's JVM.
 */
public class Lib {

	/** child JVM (args: home, folder, n): the managed folder with n pictures */
	public static void main(String[] a) throws Exception {
		System.setProperty("user.home", a[0]);
		TestLibrary.make(new File(a[1]), Integer.parseInt(a[2]));
		System.exit(0);
	}

	/** makes the folder, starts the program on it (-b) and puts all pictures into the left index */
	public static void start(File home, File lib, int n) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
				System.getProperty("java.class.path"), Lib.class.getName(), home.getPath(), lib.getPath(), "" + n).inheritIO().start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS) && p.exitValue() == 0, "managed folder");
		Gui.init(home);
		Gui.start("-b", lib.getPath());
		Gui.until("main window", () -> main() != null && main().isShowing() && status().equals(" Bilder: " + n + " "));
		Gui.click(Gui.edt(() -> Gui.button(main(), "Bilder:")));
		Gui.until("left index", () -> views().size() == n);
	}

	public static PM_WindowMain main() {
		return PM_WindowMain.getInstance();
	}

	public static String status() {
		AbstractButton b = Gui.button(main(), "Bilder:");
		return b == null ? "" : b.getText();
	}

	/** the thumbnails of the left index */
	public static List<PM_PictureView> views() {
		return Gui.all(main().getWindowLeft(), PM_PictureView.class);
	}

	public static PM_WindowBase window(String name) {
		return main().getWindowRight().tabNameToWindow(name);
	}

	/** the entry of the window menu; waits for the window */
	public static void menu(String text, String window) throws Exception {
		JMenu m = Gui.edt(() -> main().getJMenuBar().getMenu(0));
		for (int i = 0; i < m.getItemCount(); i++)
			if (m.getItem(i) != null && text.equals(m.getItem(i).getText()))
				Gui.click(m.getItem(i));
		Gui.until(window, () -> window.equals(main().getSelectedTabName()));
	}

	/** the entry of the popup menu just shown */
	public static void popup(String text) throws Exception {
		JMenuItem[] item = new JMenuItem[1];
		Gui.until("popup " + text, () -> {
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			if (path.length > 0 && path[0] instanceof JPopupMenu)
				for (MenuElement e : ((JPopupMenu) path[0]).getSubElements())
					if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
						item[0] = (JMenuItem) e;
			return item[0] != null;
		});
		Gui.edt(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
		Gui.click(item[0]);
	}

	/** a JPEG picture of one colour */
	public static File picture(File f, Color c, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
		return f;
	}
}
