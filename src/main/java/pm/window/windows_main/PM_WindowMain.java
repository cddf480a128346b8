/*
 * Builds the single application frame: a horizontal split of the left index window and the right
 * card window, with the status panel below, a "Fenster" menu that switches cards, key bindings and
 * focus traversal. The constructor publishes the instance so child windows can reach it while they
 * are built; getInstance returns null before createWindowMain. Quitting goes through close(): the
 * right windows may veto, the album change is made permanent, the user may be asked to save, close
 * listeners are notified, and the JVM exits.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import pm.other.focus.PM_KeyboardFocusManager;
import pm.other.focus.PM_MainWindowTraversal;
import pm.other.index.PM_Index;
import pm.other.index.PM_IndexController;
import pm.other.inout.PM_LoadTermination;
import pm.other.inout.PM_Session;
import pm.other.keybindings.PM_KeyBindings;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_ModifyAlbum;
import pm.server.access.PM_Access;
import pm.server.utilities.PMS_Utils;
import pm.utilities.PM_Action;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_sub.SubWindowBaseUI;

/**
 * The main window: left index, the right-hand windows (cards of PM_WindowRight) and the status
 * panel. Created once by PM_MetadataRootRuntime.open through createWindowMain().
 */
public class PM_WindowMain extends JFrame implements PM_Interface {

	private static final String TAG = PM_WindowMain.class.getSimpleName();

	private static PM_WindowMain instance = null;

	/** static: registered before the window exists (PM_SendStatusToServer) */
	private static Vector<PM_Listener> closeListener = new Vector<PM_Listener>();

	/** card name, menu text, accelerator (PM_KeyBindings) */
	private static final Object[][] MENU = { { "windowAlbum", "Album", PM_KeyBindings.MENU_ALBUM },
			{ "windowTLPD", "TLPD Bilderverzeichnis", PM_KeyBindings.MENU_ALBUM_TLPD },
			{ "windowAlbumSearch", "Album und Suchen", null }, { "windowSuchen", "Suchen", PM_KeyBindings.SEARCH },
			{ "windowEditSequence", "Serienbeschreibung", null }, { "windowPicture", "Bild", null },
			{ "windowInfo", "Info", null }, { "windowGroup", "Gruppieren", null },
			{ "windowImport", "Import", PM_KeyBindings.MENU_IMPORT }, { "windowExport", "Export", PM_KeyBindings.MENU_EXPORT },
			{ "windowDelete", "Löschen", PM_KeyBindings.MENU_DELETE }, { "windowModify", "Extern bearbeiten", null },
			{ "windowModifyProgram", "Externe Programme", null }, { "windowPrint", "Drucken", null },
			{ "windowRemote", "Administrator", null } };

	private JPanel windowMainPanel;
	private PM_WindowLeft windowLeft;
	private PM_WindowRight windowRight;

	/**
	 * The private constructor stores itself in instance; a second call would build another frame
	 * and replace instance.
	 */
	public static PM_WindowMain createWindowMain() {
		new PM_WindowMain();
		return instance;
	}

	/** null until createWindowMain() */
	public static PM_WindowMain getInstance() {
		return instance;
	}

	public static void addCloseListener(PM_Listener listener) {
		// Duplicates are ignored, so each listener gets one PM_Action on close.
		if (!closeListener.contains(listener))
			closeListener.add(listener);
	}

	private PM_WindowMain() {
		super("Photo Manager");
		// children read getInstance(), getWindowLeft() and getWindowMainPanel() while built
		instance = this;
		windowMainPanel = new JPanel(new BorderLayout());
		// Empty adapter: the left window registers it as a component listener, but it handles no
		// events.
		ComponentAdapter adapter = new ComponentAdapter() {
		};
		windowLeft = new PM_WindowLeft(adapter);
		windowRight = new PM_WindowRight(this);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, windowLeft, windowRight);
		split.setOneTouchExpandable(true);
		// 0.4 gives the left window 40% of any width gained or lost when the frame is resized.
		split.setResizeWeight(0.4);
		windowMainPanel.add(split, BorderLayout.CENTER);
		windowMainPanel.add(getStatusPanel().getPanel(), BorderLayout.SOUTH);
		setContentPane(windowMainPanel);
		setJMenuBar(createMenu());

		PM_KeyBindings.getInstance().bindingsMainWindow(windowMainPanel);
		setFocusTraversalPolicy(new PM_MainWindowTraversal());
		PM_KeyboardFocusManager.init();

		// With DO_NOTHING_ON_CLOSE, close() decides, so a veto or Cancel keeps the frame open
		// instead of it being hidden at once.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		setSize(PM_Utils.getScreenSize());
	}

	private JMenuBar createMenu() {
		final JMenu menu = new JMenu("Fenster");
		for (Object[] m : MENU) {
			final String name = (String) m[0];
			// The print card is offered only in test mode and the administrator card only to an
			// admin; && binds tighter than ||, so each name pairs with its own condition.
			if (name.equals("windowPrint") && !PM_Utils.isTest() || name.equals("windowRemote") && !PM_Utils.isAdmin())
				continue;
			JMenuItem item = new JMenuItem((String) m[1]);
			// A null accelerator in MENU leaves the item without a shortcut.
			item.setAccelerator((KeyStroke) m[2]);
			item.addActionListener(e -> {
				// Focus moves to the first sub-window of the new card only if the switch was
				// accepted; if the card's focus list is empty, focus stays where it is.
				if (windowRight.changeToWindow(name)) {
					List<SubWindowBaseUI> l = windowRight.getWindowSelected().getFocusTraversalList();
					if (!l.isEmpty())
						l.get(0).requestFocus();
				}
			});
			menu.add(item);
		}
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		// F9 opens the menu
		PM_KeyBindings.getInstance().makeKeyBinding(windowMainPanel, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
				PM_KeyBindings.MAIN_MENU, new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						menu.doClick();
					}
				});
		return bar;
	}

	public JPanel getWindowMainPanel() {
		return windowMainPanel;
	}

	public PM_WindowLeft getWindowLeft() {
		return windowLeft;
	}

	public PM_WindowRight getWindowRight() {
		return windowRight;
	}

	public PM_WindowBase getWindowRightSelected() {
		return windowRight.getWindowSelected();
	}

	public String getSelectedTabName() {
		return windowRight.getSelectedTabName();
	}

	/** the left index */
	public PM_Index getIndexThumbnails() {
		return windowLeft.getIndex();
	}

	/** index of the selected right window, may be null */
	public PM_Index getIndexWindowRight() {
		return getWindowRightSelected().getIndex();
	}

	public PM_WindowStatusPanel getStatusPanel() {
		return PM_WindowStatusPanel.getInstance();
	}

	/** controller may be null */
	public void callSlideShow(PM_Picture first, List<PM_Picture> list, int type, PM_IndexController controller) {
		// A null or empty list shows nothing; a null first picture starts the show at the list's
		// first entry.
		if (list == null || list.isEmpty())
			return;
		new PM_WindowSlideshow(first == null ? list.get(0) : first, list, type, controller).setVisible(true);
	}

	/** ENTER in a text field moves on to the next field */
	public void keyTextFieldPressed(KeyEvent e) {
		// transferFocus moves to the next component as the traversal policy orders them; other
		// keys and non-component sources are ignored.
		if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() instanceof Component)
			((Component) e.getSource()).transferFocus();
	}

	/** closes the right windows and every frame over the main window */
	public void closeAllWindows() {
		windowRight.close();
		// getFrames lists every frame of the application; only PM_Frame instances, such as the
		// slideshow, are disposed, and the main JFrame is not one of them.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof PM_Frame)
				f.dispose();
		}
	}

	/** the connection to the server broke; the caller shows the message and exits */
	public void closeBrokenConnection(String errMsg) {
		PM_Log.inst().error(TAG, "#closeBrokenConnection. " + errMsg, null);
		dispose();
	}

	/**
	 * Quit (ctrl Q, close button): every window may veto, a modified session is offered for
	 * saving, PM_LoadTermination saves and its result becomes the new session.zip.
	 */
	public void close() {
		// Either veto returns before anything is saved, and the frame stays open.
		if (!windowRight.requestToClose() || !PM_ModifyAlbum.getInstance().makeLastPermanent())
			return;
		boolean save = false;
		if (!PM_Utils.isReadOnly() && PM_MetadataRootRuntime.getInstance().modifiedCurrentSession()) {
			Object[] options = { PM_I18n.getMsg("yesButtonText"), PM_I18n.getMsg("noButtonText"),
					PM_I18n.getMsg("cancelButtonText") };
			int r = PM_ShowDialog.selection(this, "Änderungen sichern? (Laufende Session ID: "
					+ PM_Session.getInstance().getCurrentSessionID() + ").", "Programm beenden", options, 0);
			// Any answer other than yes (0) or no (1), such as Cancel or closing the dialog,
			// aborts quitting.
			if (r != 0 && r != 1)
				return;
			save = r == 0;
		}
		try {
			// saveAndClose runs even when the user answered no, but the new session zip is made
			// only if it succeeds and saving was chosen; exceptions are logged and quitting goes
			// on.
			if (new PM_LoadTermination().saveAndClose() && save) {
				String id = PM_Session.getInstance().getNextSessionID();
				PM_Session.getInstance().write();
				PM_Access.getInstance().makeAndCopySessionZip(id);
			}
		} catch (Exception e) {
			PM_Log.inst().error(e);
		}
		for (PM_Listener listener : closeListener) {
			listener.actionPerformed(new PM_Action(this));
		}
		// Only local clients delete the single-launch lock file under the TLPD directory.
		if (!PM_Utils.isClientRemote())
			PMS_Utils.deleteSingleLaunchLockFile(PM_Access.getInstance().getTLPD().toFile());
		dispose();
		PM_Log.inst().info("PhotoManager terminated");
		System.exit(0);
	}
}
