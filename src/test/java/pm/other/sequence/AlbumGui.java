package pm.other.sequence;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pm.Gui;
import pm.TestLibrary;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureView;
import pm.other.picture.PM_Pictures;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowMain;

/**
 * The user's steps on trees, menus and dialogs for the album tests. Its main is the run before a
 * test's own (args: home, folder): a managed folder with 6 pictures; in the album window a folder
 * "Urlaub" with the album "Strand" holding the first three pictures, the album's description
 * "Sonne" / "Ein Tag am Meer"; saved with the session button, quit with ctrl Q.
 */
public class AlbumGui {

	public static void main(String[] a) throws Exception {
		Gui.init(new File(a[0]));
		Gui.release();
		TestLibrary.make(new File(a[1]), 6);
		start("-b", a[1]);
		PM_TreeWindowAlbum t = show("Album", PM_TreeWindowAlbum.class);
		newNode(t, "Alben", "Neuer Ordner", "Urlaub");
		newNode(t, "Urlaub", "Neue Serie", "Strand");
		select(t, "Strand");
		for (int i = 0; i < 3; i++)
			Gui.key(thumb(i), "ctrl alt ENTER");
		select(t, "Urlaub");
		Gui.answer("\"Strand\" wurde geändert", "Zurückschreiben");
		describe("Strand", "Sonne", "Ein Tag am Meer");
		save();
		Gui.key(main().getWindowMainPanel(), "ctrl Q");
	}

	/**
	 * The pre-run in a JVM of its own on this display, then the program started here on its folder
	 * with the options given before -b; returns the folder.
	 */
	public static File runAndStart(String... options) throws Exception {
		File home = Files.createTempDirectory("pm-home").toFile();
		File lib = new File(home, "lib");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), AlbumGui.class.getName(), home.getPath(), lib.getPath()).inheritIO().start();
		assertTrue(p.waitFor(180, TimeUnit.SECONDS) && p.exitValue() == 0, "previous run");
		Gui.init(home);
		List<String> args = new ArrayList<>(List.of(options));
		args.addAll(List.of("-b", lib.getPath()));
		start(args.toArray(new String[0]));
		return lib;
	}

	public static PM_WindowMain main() {
		return PM_WindowMain.getInstance();
	}

	/**
	 * the program (args as on the command line); all pictures in the left index. The start is
	 * waited for: its load puts the last session's left pictures in after the window shows.
	 */
	public static void start(String... args) throws Exception {
		Gui.start(args).join();
		Gui.until("main window", () -> main() != null && main().isShowing() && Gui.button(main(), "Bilder:") != null);
		Gui.click(Gui.edt(() -> Gui.button(main(), "Bilder:")));
		Gui.until("left index", () -> left().size() == PM_Pictures.size());
	}

	public static List<PM_Picture> left() {
		return main().getWindowLeft().getPictureList();
	}

	public static List<String> names(List<PM_Picture> l) {
		return l.stream().map(PM_Picture::getName).collect(Collectors.toList());
	}

	/** file names of the test pictures with these numbers */
	public static List<String> pics(int... i) {
		List<String> l = new ArrayList<>();
		for (int n : i)
			l.add(TestLibrary.name(n));
		return l;
	}

	/** the item of the menu "Fenster" is clicked */
	public static void menu(String text) throws Exception {
		Gui.click(Gui.edt(() -> {
			JMenu m = main().getJMenuBar().getMenu(0);
			for (int i = 0; i < m.getItemCount(); i++)
				if (m.getItem(i) != null && text.equals(m.getItem(i).getText()))
					return m.getItem(i);
			return null;
		}));
	}

	/** the window chosen in the menu; a component of the type in it */
	public static <T extends Component> T show(String menuItem, Class<T> type) throws Exception {
		menu(menuItem);
		Gui.until("window " + menuItem, () -> window().isShowing() && Gui.find(window(), type) != null);
		return Gui.edt(() -> Gui.find(window(), type));
	}

	public static PM_WindowBase window() {
		return main().getWindowRightSelected();
	}

	public static DefaultMutableTreeNode node(JTree t, String prefix) {
		Enumeration<TreeNode> e = ((DefaultMutableTreeNode) t.getModel().getRoot()).preorderEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			if (n.toString().startsWith(prefix))
				return n;
		}
		return null;
	}

	/** a click on the node (later: a dialog may follow) */
	public static void select(JTree t, String prefix) throws Exception {
		DefaultMutableTreeNode n = Gui.edt(() -> node(t, prefix));
		assertTrue(n != null, prefix);
		SwingUtilities.invokeLater(() -> t.setSelectionPath(new TreePath(n.getPath())));
	}

	/** a key on the node */
	public static void press(JTree t, String prefix, String stroke) throws Exception {
		select(t, prefix);
		Gui.until("selected " + prefix, () -> t.getSelectionPath() != null && t.getSelectionPath().getLastPathComponent() == node(t, prefix));
		Gui.key(t, stroke);
	}

	/** the node's popup menu (ctrl SPACE) and its item */
	public static void popup(JTree t, String prefix, String item) throws Exception {
		select(t, prefix);
		Gui.until("selected " + prefix, () -> t.getSelectionPath() != null && t.getSelectionPath().getLastPathComponent().toString().startsWith(prefix));
		Gui.key(t, "ctrl SPACE");
		JMenuItem[] m = new JMenuItem[1];
		Gui.until("popup item " + item, () -> {
			for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath())
				if (e instanceof JPopupMenu)
					for (java.awt.Component c : ((JPopupMenu) e).getComponents())
						if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
							m[0] = (JMenuItem) c;
			return m[0] != null;
		});
		SwingUtilities.invokeLater(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			m[0].doClick();
		});
	}

	/** the input dialog takes the text */
	public static void input(String prompt, String text) throws Exception {
		JDialog d = Gui.dialog(prompt);
		Gui.edt(() -> {
			Gui.find(d, JTextField.class).setText(text);
			return null;
		});
		Gui.click(Gui.edt(() -> Gui.button(d, "OK")));
		Gui.until("dialog closed", () -> !d.isShowing());
	}

	/** new folder or album below the node, by its popup menu */
	public static void newNode(JTree t, String parent, String item, String name) throws Exception {
		popup(t, parent, item);
		input("Name de", name);
		Gui.until("node " + name, () -> node(t, name) != null);
	}

	public static PM_PictureView thumb(int i) throws Exception {
		return Gui.edt(() -> Gui.all(main().getWindowLeft(), PM_PictureView.class).get(i));
	}

	/** the thumbnail of the picture in the left index */
	public static PM_PictureView thumb(String name) throws Exception {
		return Gui.edt(() -> Gui.all(main().getWindowLeft(), PM_PictureView.class).stream()
				.filter(v -> v.getPicture().getName().equals(name)).findFirst().get());
	}

	/** the button showing the icon */
	public static AbstractButton icon(Container root, String name) {
		for (AbstractButton b : Gui.all(root, AbstractButton.class))
			if (b.getIcon() instanceof ImageIcon && String.valueOf(((ImageIcon) b.getIcon()).getDescription()).endsWith("/" + name))
				return b;
		return null;
	}

	/** the field right of the label */
	public static JTextField field(Container root, String label) {
		for (JLabel l : Gui.all(root, JLabel.class))
			if (l.getText() != null && l.getText().startsWith(label))
				return Gui.find(l.getParent(), JTextField.class);
		return null;
	}

	/** the button with the tool tip */
	public static AbstractButton tip(Container root, String tip) {
		for (AbstractButton b : Gui.all(root, AbstractButton.class))
			if (b.getToolTipText() != null && b.getToolTipText().startsWith(tip))
				return b;
		return null;
	}

	/** title and text of the album's description, edited in windowEditSequence and written back */
	public static void describe(String album, String title, String text) throws Exception {
		PM_TreeWindowAlbum t = show("Serienbeschreibung", PM_TreeWindowAlbum.class);
		select(t, album);
		Gui.until("description", () -> Gui.text(window()).contains("Serie: " + album));
		Gui.click(Gui.edt(() -> Gui.button(window(), "Editieren")));
		Gui.edt(() -> {
			field(window(), "Kurzbeschreibung").setText(title);
			Gui.find(window(), javax.swing.JTextArea.class).setText(text);
			return null;
		});
		select(t, "Alben");
		Gui.until("written back", () -> field(window(), "Kurzbeschreibung").getText().isEmpty()
				|| !field(window(), "Kurzbeschreibung").getText().equals(title));
	}

	/** a drag with the mouse from a point of one component to a point of another */
	public static void drag(Component from, Point a, Component to, Point b) throws Exception {
		Point s = Gui.edt(() -> at(from, a)), e = Gui.edt(() -> at(to, b));
		Robot r = new Robot();
		r.setAutoDelay(40);
		r.mouseMove(s.x, s.y);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++)
			r.mouseMove(s.x + (e.x - s.x) * i / 10, s.y + (e.y - s.y) * i / 10);
		r.delay(300);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	private static Point at(Component c, Point p) {
		Point s = c.getLocationOnScreen();
		s.translate(p.x, p.y);
		return s;
	}

	/** the middle of the node's row */
	public static Point row(JTree t, String prefix) throws Exception {
		return Gui.edt(() -> {
			Rectangle r = t.getPathBounds(new TreePath(node(t, prefix).getPath()));
			return new Point(r.x + r.width / 2, r.y + r.height / 2);
		});
	}

	/** the status panel's session button, answered with Ja */
	public static void save() throws Exception {
		String before = Gui.edt(() -> Gui.button(main(), "Session:").getText());
		Gui.click(Gui.edt(() -> Gui.button(main(), "Session:")));
		Gui.answer("Änderungen sichern?", "Ja");
		Gui.until("saved", () -> !Gui.button(main(), "Session:").getText().equals(before));
	}
}
