/*
 * Holds every right-hand sub-window as a card in a CardLayout and switches between them by tab
 * name, which is each window's component name. changeToWindow is the single switch path: it
 * commits pending album-sequence edits, asks every sub-window for consent, then updates the
 * current and previous selection and shows the card. The subWindows array fixes the order used for
 * name lookup, next/previous traversal and the broadcast calls such as thumbnail rereads, close
 * requests and session shutdown. The print window is registered only in test mode.
 */
package pm.window.windows_main;

import java.awt.CardLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import pm.other.import_export.PM_WindowImport;
import pm.other.logging.PM_Log;
import pm.other.modify.PM_WindowModify;
import pm.other.modify.PM_WindowModifyProgram;
import pm.other.picture.PM_Picture;
import pm.other.print.PM_WindowPrint;
import pm.other.sequence.PM_ModifyAlbum;
import pm.utilities.PM_Action;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.utilities.PM_Utils;

public class PM_WindowRight extends JPanel implements PM_Interface {
	private static final String TAG = PM_WindowRight.class.getSimpleName();
	private CardLayout cardLayout;
	/**
	 * Order here drives traversal and the order in which windows are asked to consent or close;
	 * lookups by name search only this array.
	 */
	private PM_WindowBase[] subWindows;
	/**
	 * Tab names treated as one album group: switching among them does not force modified sequences
	 * to be committed.
	 */
	private List<String> subTabNamesWindowsAlbum;
	private PM_WindowPicture windowEinzelbild;
	private PM_WindowInfo windowInfoBild;
	private PM_WindowGroup windowGruppieren;
	private PM_WindowPrint windowDrucken;
	private PM_WindowExport windowExport;
	private PM_WindowImport windowImport;
	private PM_WindowTLPD windowTLPD;
	private PM_WindowDelete windowDelete;
	private PM_WindowModify windowModify;
	private PM_WindowModifyProgram windowModifyProgram;
	private PM_WindowAdministrator windowAdministrator;
	private PM_WindowEditSequDescription windowEditSequence;
	private PM_WindowAlbum windowAlbum;
	private PM_WindowSearch windowSuchen;
	private PM_WindowSearch windowAlbumSuchen;

	private final PM_WindowMain windowMain;
	/**
	 * Name of the card currently shown; kept in step with windowSelected by changeToWindow.
	 */
	private String tabNameSelected;
	/**
	 * Stays null until the first successful switch, so toggling before then falls back to
	 * "windowAlbum" in changeToWindow.
	 */
	private String tabNameLastSelected = null;
	private PM_WindowBase windowSelected;
	private PM_WindowBase lastSelected;

	/** Konstruktor */
	public PM_WindowRight(PM_WindowMain windowMain) {
		this.windowMain = windowMain;
		init();
	}

	/** Anfangen */
	private void init() {
		ComponentAdapter resizeListener = new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
			}
		};

		// Each component name set below equals the card key used in add(), which lets
		// tabNameToWindow and changeToWindow map names to cards via getName().
		this.windowAlbum = new PM_WindowAlbum(windowMain, resizeListener);
		this.windowAlbum.setName("windowAlbum");

		this.windowSuchen = PM_WindowSearch.createSearch(windowMain, resizeListener);
		this.windowSuchen.setName("windowSuchen");

		this.windowAlbumSuchen = PM_WindowSearch.createSearchAlbum(windowMain, resizeListener);
		this.windowAlbumSuchen.setName("windowAlbumSearch");

		this.windowEditSequence = new PM_WindowEditSequDescription(resizeListener);
		this.windowEditSequence.setName("windowEditSequence");

		this.windowTLPD = new PM_WindowTLPD(resizeListener);
		this.windowTLPD.setName("windowTLPD");

		windowAdministrator = new PM_WindowAdministrator(resizeListener);
		windowAdministrator.setName("windowRemote");

		windowEinzelbild = new PM_WindowPicture(resizeListener);
		windowEinzelbild.setName("windowPicture");

		windowGruppieren = new PM_WindowGroup(resizeListener);
		windowGruppieren.setName("windowGroup");

		windowDrucken = new PM_WindowPrint(resizeListener);
		// Outside test mode the print window gets no name, no card and no place in subWindows, so
		// it can never be selected or broadcast to.
		if (PM_Utils.isTest()) {
			windowDrucken.setName("windowPrint");
		}

		windowExport = new PM_WindowExport(resizeListener);
		windowExport.setName("windowExport");

		windowImport = new PM_WindowImport(resizeListener);
		windowImport.setName("windowImport");

		windowDelete = new PM_WindowDelete(resizeListener);
		windowDelete.setName("windowDelete");

		windowInfoBild = new PM_WindowInfo(resizeListener);
		windowInfoBild.setName("windowInfo");

		windowModify = new PM_WindowModify(windowMain, resizeListener);
		windowModify.setName("windowModify");

		windowModifyProgram = new PM_WindowModifyProgram(windowMain, resizeListener);
		windowModifyProgram.setName("windowModifyProgram");

		/** Show the correct Panel */
		this.cardLayout = new CardLayout();
		setLayout(this.cardLayout);
		add(this.windowAlbum, "windowAlbum");
		add(this.windowSuchen, "windowSuchen");
		add(this.windowTLPD, "windowTLPD");
		add(this.windowEinzelbild, "windowPicture");
		add(this.windowInfoBild, "windowInfo");
		add(this.windowGruppieren, "windowGroup");
		add(this.windowExport, "windowExport");
		add(this.windowImport, "windowImport");
		add(this.windowAdministrator, "windowRemote");
		add(this.windowEditSequence, "windowEditSequence");
		add(windowDelete, "windowDelete");
		if (PM_Utils.isTest()) {
			add(windowDrucken, "windowPrint");
		}
		add(windowModify, "windowModify");
		add(windowModifyProgram, "windowModifyProgram");

		add(this.windowAlbumSuchen, "windowAlbumSearch");

		// The test-mode array has one more entry (the print window), so next/previous traversal
		// cycles over 15 windows instead of 14.
		if (PM_Utils.isTest()) {
			this.subWindows = new PM_WindowBase[] { windowAlbum, windowAlbumSuchen, windowEditSequence, windowEinzelbild, windowTLPD,
					windowInfoBild, windowGruppieren, windowDrucken, windowExport, windowImport, windowSuchen, windowDelete,
					windowModify, windowModifyProgram, windowAdministrator };
		} else {
			this.subWindows = new PM_WindowBase[] { windowAlbum, windowAlbumSuchen, windowEditSequence, windowEinzelbild, windowTLPD,
					windowInfoBild, windowGruppieren, windowExport, windowImport, windowSuchen, windowDelete,
					windowModify, windowModifyProgram, windowAdministrator };
		}

		subTabNamesWindowsAlbum = new ArrayList<String>();
		subTabNamesWindowsAlbum.add(windowTLPD.getName());
		subTabNamesWindowsAlbum.add(windowAlbum.getName());
		subTabNamesWindowsAlbum.add(windowAlbumSuchen.getName());
		subTabNamesWindowsAlbum.add(windowEditSequence.getName());

		// Admins start on the administrator card ("windowRemote"), all others on the album search
		// card.
		String showTabName = "windowAlbumSearch";
		if (PM_Utils.isAdmin())
			showTabName = "windowRemote";
		this.tabNameSelected = showTabName;
		this.windowSelected = this.tabNameToWindow(showTabName);
		this.cardLayout.show(this, showTabName);
		// lastSelected is still null here, so the first window is told there was no previous
		// window.
		this.windowSelected.changeWindow(lastSelected);

		PM_I18n.addChangeListener(new PM_Listener() {
			@Override
			public boolean actionPerformed(PM_Action action_) {
				return true;
			}
		});

	}

	/** Zum zuletzt gewählten Fenster wechseln */
	public void toggleLastWindowWithselected() {
		// Swaps back to the previously shown tab; since changeToWindow records the current tab as
		// last, calling this twice alternates between two windows.
		this.changeToWindow(tabNameLastSelected);
	}

	/**
	 * Returns false when the switch is refused (non-admin asking for "windowRemote", or a
	 * sub-window vetoing); returns true when the tab is already selected, when switched, or when
	 * committing album edits fails and the tab stays unchanged.
	 */
	public boolean changeToWindow(String tabName_) {
		if (tabName_ == null)
			tabName_ = "windowAlbum";

		if (!PM_Utils.isAdmin() && "windowRemote".equals(tabName_))
			return false;

		// Leaving the album group with unsaved sequence changes first tries to make them
		// permanent; a failed commit aborts the switch but still reports true.
		if (!subTabNamesWindowsAlbum.contains(tabName_) && PM_ModifyAlbum.getInstance().hasSequenceModified()) {
			if (!PM_ModifyAlbum.getInstance().makeChangesPermanent())
				return true; // tabName has not changed !
		}

		if (tabName_.equals(this.tabNameSelected)) {
			return true;
		}

		PM_WindowBase newWindow = tabNameToWindow(tabName_);

		/** Bevor umschalten, Fenster vorher Bescheid geben */
		for (PM_WindowBase window : subWindows) {
			if (!window.requestToChangeWindow(newWindow, windowSelected)) {
				return false;
			}
		}

		/** Dann umschalten */
		lastSelected = windowSelected;
		tabNameLastSelected = tabNameSelected;
		tabNameSelected = tabName_;
		windowSelected = newWindow;
		cardLayout.show(this, tabName_);
		windowSelected.changeWindow(lastSelected);
		return true;
	}

	/**
	 * Any mode other than "next" moves backwards. Both directions wrap, e.g. with 14 windows
	 * "next" from index 13 goes to 0 and the other mode from 0 goes to 13. If the selected window
	 * is not in subWindows nothing happens.
	 */
	public void traverseNextPreviousWindow(String mode_) {
		for (int i = 0; i < subWindows.length; i++) {
			if (subWindows[i] == windowSelected) {
				if (mode_.equals("next")) {
					int newIndex = i + 1;
					if (newIndex >= subWindows.length)
						newIndex = 0;
					changeToWindow(subWindows[newIndex].getName());
				} else {
					int newIndex = i - 1;
					if (newIndex < 0)
						newIndex = subWindows.length - 1;
					changeToWindow(subWindows[newIndex].getName());
				}
				return;
			}
		}
	}

	/**
	 * Cycles through the album-bearing windows supplied by PM_ModifyAlbum, wrapping from the last
	 * to the first; relies on that list holding at least one window.
	 */
	public void traverseNextAlbumWindow() {
		PM_WindowBase next = null;
		List<PM_WindowBase> windowsWithAlbum = PM_ModifyAlbum.getInstance().getAllWindowBase();
		for (int i = 0; i < windowsWithAlbum.size(); i++) {
			PM_WindowBase actual = windowsWithAlbum.get(i);
			if (actual == windowSelected) {
				if (i >= windowsWithAlbum.size() - 1) {
					next = windowsWithAlbum.get(0);
				} else {
					next = windowsWithAlbum.get(i + 1);
				}
				changeToWindow(next.getName());
				return;
			}
		}
		
		// if we are on a window without album, we call the first window with album.
		changeToWindow(windowsWithAlbum.get(0).getName());
	}
	
	public boolean isWindowWithAlbumSelected() {
		if (PM_ModifyAlbum.getInstance().getAllWindowBase().contains(windowSelected)) {
			return true;
		} 
		return false;
	}

	/** Neues Thumbnail lesen */
	public void flushPictureViewThumbnail(PM_Picture picture_) {
		// Each window decides itself whether the changed picture concerns it.
		for (PM_WindowBase window : subWindows) {
			window.rereadPictureViewThumbnail(picture_);
		}
	}

	/** Alle Fenster fragen, ob geschlossen werden darf */
	public boolean requestToClose() {
		// Stops at the first window that refuses, so later windows are not asked.
		for (PM_WindowBase window : subWindows) {
			if (!window.requestToClose())
				return false;
		}
		return true;
	}

	/** Session schliessen */
	public void closeSession() {
		for (PM_WindowBase window : subWindows) {
			window.closeSession();
		}
	}

	/** Alle Thumbnails neu lesen */
	public void rereadAllThumbs() {
		for (PM_WindowBase window : subWindows) {
			window.rereadAllThumbs();
		}
	}

	public void close() {
		for (PM_WindowBase window : subWindows) {
			window.close();
		}
	}

	/**
	 * Unknown or null names are logged and resolve to the search window rather than null, so
	 * callers always get a window back.
	 */
	public PM_WindowBase tabNameToWindow(String windowName) {
		for (PM_WindowBase window : subWindows) {
			if (window.getName().equals(windowName)) {
				return window;
			}
		}
		PM_Log.inst().prog(TAG, "#getWindow. tabName not found = " + windowName);
		return windowSuchen;
	}

	public PM_WindowBase getLastSelectedWindow() {
		// Before any switch tabNameLastSelected is null, which matches no window and so yields the
		// search window.
		return tabNameToWindow(tabNameLastSelected);
	}

	public String getSelectedTabName() {
		return windowSelected.getName();
	}

	public boolean isWindowSelected(String windowName) {
		// Because unknown names resolve to the search window, an unknown name reports true
		// whenever the search window is selected.
		return windowSelected == tabNameToWindow(windowName);
	}
	
	public PM_WindowBase getWindowSelected() {
		return windowSelected;
	}
	
	public PM_WindowAlbum getWindowAlbum() {
		return windowAlbum;
	}

	public PM_WindowEditSequDescription getWindowEditSequence() {
		return windowEditSequence;
	}
	
	public PM_WindowModify getwindowModify() {
		return windowModify;
	}
}
