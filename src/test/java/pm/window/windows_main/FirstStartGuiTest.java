/*
 * Starts the program once in this JVM with an empty home and then tests that same running program,
 * so the @Order values carry state from test to test. Order 1 answers the first-start dialogs and
 * leaves the main window on the import window. The order 2 tests use that window, and order 3
 * walks the menu. Order 4 needs the lock that the running program holds, and order 5 ends the
 * program with ctrl Q. The static home, lib, lock and startComplete fields and the PM_WindowMain
 * singleton are shared by all of them.
 */
package pm.window.windows_main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.help.JHelp;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pm.Gui;
import pm.PM_Start;
import pm.PmRun;
import pm.utilities.PM_FileChooserTLPD;

/**
 * First start with no settings (Einzelplatz, folder chooser, empty folder), then on that running
 * program: help buttons, every right-hand window from the menu, a second client refused, ctrl Q.
 */
@TestMethodOrder(OrderAnnotation.class)
class FirstStartGuiTest {

	/**
	 * lock only names the file: the first test waits for it to appear and the last checks that it
	 * is gone.
	 */
	static File home, lib, lock;

	/** runs of the start-complete listeners, counted from before the start */
	static final AtomicInteger startComplete = new AtomicInteger();
	static {
		// Registered when the class loads, before any test calls Gui.start, so every run during
		// the start is counted.
		PM_Start.addStartCompleteListener(a -> startComplete.incrementAndGet() > 0);
	}

	@BeforeAll
	static void setUp() throws Exception {
		home = Files.createTempDirectory("pm5-home").toFile();
		Gui.init(home);
		lib = new File(home, "Bilder");
		lib.mkdir();
		// The empty managed folder that the first-start dialogs choose; test 1 expects the status
		// count " Bilder: 0 " for it.
		lock = new File(lib, "pm_metadaten_root/single-launch-server-lock");
	}

	@AfterAll
	static void end() {
		Gui.release();
	}

	static PM_WindowMain main() {
		return PM_WindowMain.getInstance();
	}

	/** the help button of the container opens the online help at the page */
	static void helpOpensAt(Container c, String id) throws Exception {
		// Gui.help is read on the event thread, and the button it returns is then clicked and
		// checked by helpOpens.
		helpOpens(Gui.edt(() -> Gui.help(c)), id);
	}

	/** the help button opens the online help at the page (null: at a page of the help set) */
	static void helpOpens(AbstractButton b, String id) throws Exception {
		Gui.click(b);
		JDialog[] d = new JDialog[1];
		// Polls all showing windows for a JHelp whose current ID matches; a null id accepts any
		// page.
		Gui.until("help at " + id, () -> {
			for (Window w : Window.getWindows()) {
				JHelp h = w.isShowing() ? Gui.find((Container) w, JHelp.class) : null;
				if (h != null && h.getModel().getCurrentID() != null && (id == null || id.equals(h.getModel().getCurrentID().id)))
					d[0] = (JDialog) w;
			}
			return d[0] != null;
		});
		// Disposing on the event thread closes the dialog, so the next help check cannot match
		// this one again.
		Gui.edt(() -> { d[0].dispose(); return null; });
	}

	@Test
	@Order(1)
	void firstStartMakesTheEmptyFolderManagedAndOpensTheImportWindow() throws Exception {
		Gui.start();
		helpOpensAt(Gui.dialog("Erster Programmstart"), "newbie");
		Gui.answer("Erster Programmstart", "Einzelplatz");
		helpOpensAt(Gui.dialog("das erste Mal im Einzelplatzmodus"), "newbie");
		Gui.answer("das erste Mal im Einzelplatzmodus", "Weiter");
		Gui.choose(lib);
		Gui.answer("leere Verzeichnis", "Starten");
		JDialog hint = Gui.dialog("das erste Mal gestartet");
		// The first start must leave the import window selected and visible.
		assertEquals("windowImport", Gui.edt(() -> main().getSelectedTabName()));
		assertTrue(Gui.edt(() -> main().getWindowRightSelected().isShowing()));
		assertTrue(new File(lib, "pm_metadaten_root/session.zip").isFile());
		// The chosen folder must be saved in the settings file under home, so that a second start
		// can offer it.
		assertTrue(Files.readString(new File(home, ".photo-manager/pm_einstellungen.xml").toPath()).contains(lib.getPath()));
		helpOpensAt(hint, "gui-import");
		Gui.answer("das erste Mal gestartet", "OK");
		Gui.until("lock file", lock::isFile);
		assertEquals(" Bilder: 0 ", Gui.edt(() -> Gui.button(main(), "Bilder:").getText()));
	}

	@Test
	@Order(2)
	void helpButtonsOpenTheirPages() throws Exception {
		helpOpensAt(PM_WindowStatusPanel.getInstance().getPanel(), "gui-status");
		helpOpensAt(main().getWindowLeft(), "gui-preview");
		helpOpensAt(main().getWindowRightSelected(), "gui-import");
		// Item 6 of the first menu is the info window (the seventh name in the list checked in
		// test 3).
		Gui.click(Gui.edt(() -> main().getJMenuBar().getMenu(0).getItem(6)));
		Gui.until("info window", () -> "windowInfo".equals(main().getSelectedTabName()));
		helpOpensAt(main().getWindowRightSelected(), "gui-info");
	}

	@Test
	@Order(2)
	void theStartCompleteListenersRanOnce() throws Exception {
		// Waits up to 60 s for each thread named PM_Start, so that the count is read only after
		// the start work has finished.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("PM_Start"))
				t.join(60000);
		assertEquals(1, startComplete.get());
	}

	@Test
	@Order(2)
	void theHelpDialogIsBuiltOnTheEventThread() throws Exception {
		List<String> offEdt = new CopyOnWriteArrayList<>();
		AWTEventListener l = e -> {
			// The event mask delivers only hierarchy events, so the cast holds; any JHelp added to
			// the hierarchy off the event thread is recorded by thread name.
			if (((HierarchyEvent) e).getChanged() instanceof JHelp && !EventQueue.isDispatchThread())
				offEdt.add(Thread.currentThread().getName());
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(l, AWTEvent.HIERARCHY_EVENT_MASK);
		helpOpensAt(PM_WindowStatusPanel.getInstance().getPanel(), "gui-status");
		Toolkit.getDefaultToolkit().removeAWTEventListener(l);
		assertEquals(List.of(), offEdt);
	}

	@Test
	@Order(2)
	void theFolderChooserTakesAFolderAfterItsSelectionWasCleared() throws Exception {
		File[] chosen = new File[1];
		// init runs on its own thread because the test must reach its dialog while init waits for
		// an answer.
		Thread t = new Thread(() -> chosen[0] = new PM_FileChooserTLPD().init());
		t.start();
		JFileChooser fc = Gui.find(Gui.dialog("Übernehmen"), JFileChooser.class);
		Gui.edt(() -> {
			// The selection is set, cleared to null and set again before approving, and the
			// chooser must still hand back lib.
			fc.setSelectedFile(home);
			fc.setSelectedFile(null);
			fc.setSelectedFile(lib);
			fc.approveSelection();
			return null;
		});
		t.join(60000);
		assertEquals(lib, chosen[0]);
	}

	@Test
	@Order(3)
	void everyRightWindowOpensFromTheMenuAndItsAccelerator() throws Exception {
		JComponent panel = main().getWindowMainPanel();
		JMenu menu = Gui.edt(() -> main().getJMenuBar().getMenu(0));
		// F9 must open the menu; it is closed again so that the items can be clicked one by one.
		Gui.key(panel, "F9");
		Gui.until("menu open", menu::isPopupMenuVisible);
		Gui.edt(() -> { menu.setPopupMenuVisible(false); return null; });
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < menu.getItemCount(); i++) {
			Gui.click(menu.getItem(i));
			// Records the tab name only if its window is showing, else null, so a window that
			// failed to show breaks the list comparison.
			seen.add(Gui.edt(() -> main().getWindowRightSelected().isShowing() ? main().getSelectedTabName() : null));
			for (AbstractButton b : Gui.edt(() -> Gui.all(main().getWindowRightSelected(), AbstractButton.class)))
				if ("Hilfe".equals(b.getToolTipText()) && b.isShowing())
					helpOpens(b, null);
		}
		assertEquals(List.of("windowAlbum", "windowTLPD", "windowAlbumSearch", "windowSuchen", "windowEditSequence", "windowPicture",
				"windowInfo", "windowGroup", "windowImport", "windowExport", "windowDelete", "windowModify", "windowModifyProgram"), seen);
		for (int i = 0; i < menu.getItemCount(); i++) {
			KeyStroke k = menu.getItem(i).getAccelerator();
			if (k == null)
				continue;
			// First switches to a different window (item 1 when testing item 0, else item 0), so
			// the accelerator must change the selection itself.
			Gui.click(menu.getItem(i == 0 ? 1 : 0));
			Gui.key(panel, k.toString());
			assertEquals(seen.get(i), Gui.edt(() -> main().getWindowRightSelected().isShowing() ? main().getSelectedTabName() : null));
		}
	}

	@Test
	@Order(4)
	void aSecondClientIsRefused() throws Exception {
		File home2 = Files.createTempDirectory("pm5-home2").toFile();
		// A separate home but the same folder: the lock held by the running program makes this
		// second run print the refusal.
		assertTrue(PmRun.run(home2.toPath(), "-b", lib.getPath()).contains("Das Programm kann nicht ein zweites Mal gestartet werden."));
	}

	@Test
	@Order(4)
	void theHelpDialogWaitsForTheAnswer() throws Exception {
		PM_WindowDialogHelp d = new PM_WindowDialogHelp("Weiter oder abbrechen?", "newbie");
		Boolean[] cancelOnReturn = new Boolean[1];
		// start() is called on the event thread through invokeLater; cancelOnReturn is set only
		// after start() returns, which happens after the Abbrechen answer.
		SwingUtilities.invokeLater(() -> {
			d.setButtonCancel();
			d.start();
			cancelOnReturn[0] = d.getCancel();
		});
		Gui.answer("Weiter oder abbrechen?", "Abbrechen");
		Gui.until("start() returned", () -> cancelOnReturn[0] != null);
		assertTrue(cancelOnReturn[0]);
	}

	@Test
	@Order(5)
	void ctrlQEndsTheProgramAndRemovesTheLock() throws Exception {
		// Nothing was modified, so quitting must leave session.zip with the same modification time
		// (checked at the end).
		long zip = new File(lib, "pm_metadaten_root/session.zip").lastModified();
		Gui.key(main().getWindowMainPanel(), "ctrl Q");
		Gui.until("exit", () -> Gui.exitStatus != null);
		assertEquals(0, Gui.exitStatus);
		assertFalse(lock.exists());
		assertFalse(main().isDisplayable());
		assertEquals(zip, new File(lib, "pm_metadaten_root/session.zip").lastModified());
	}
}
