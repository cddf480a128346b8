/*
 * Print window with two combo boxes for a configured printer and a picture format, a check box for
 * helper lines and a print button. showPage binds the chosen format's paper format to the chosen
 * printer and fills the slots with the first page, which the preview panel then paints. The
 * preview and printing share fillPage and the same slot objects. appendPictureList extends the
 * picture list and getAllThumbs replaces it; both refresh the preview.
 */
package pm.other.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.geom.Rectangle2D;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import pm.other.index.PM_Index;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Configuration;
import pm.utilities.PM_Interface;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.WindowHeader;

/**
 * Drucken (nur im Testmodus): Drucker und Bildformat wählen; die übergebenen Bilder füllen der Reihe
 * nach die Felder der Seiten, die erste Seite wird als Vorschau gezeigt.
 */
public class PM_WindowPrint extends PM_WindowBase implements PM_Interface {

	private static final String TAG = PM_WindowPrint.class.getSimpleName();
	/**
	 * Pictures in print order, read by fillPage and displayedPicture.
	 */
	private final List<PM_Picture> pictures = new ArrayList<>();
	private final JComboBox<PM_PmPrinter> comboPrinter = new JComboBox<>();
	private final JComboBox<PM_PictureFormat> comboFormat = new JComboBox<>();
	private final JCheckBox checkHilfslinien = new JCheckBox("Hilfslinien drucken");
	private final JButton buttonPrint = new JButton("Drucken");
	private final JPanel preview = new JPanel() {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			PM_PmPrinter printer = (PM_PmPrinter) comboPrinter.getSelectedItem();
			if (printer == null || printer.getPapierFormat() == null) {
				return;
			}
			Rectangle2D paper = printer.getPapierBereichGesamt();
			// Painting goes to a copy, so the scale and colours don't leak into the panel's
			// Graphics; the copy is disposed at the end.
			Graphics2D g2 = (Graphics2D) g.create();
			// One factor for both axes keeps the sheet's proportions: a 595 x 842 point sheet in a
			// 400 x 400 panel gives min(0.672, 0.475) = 0.475.
			double f = Math.min(getWidth() / paper.getWidth(), getHeight() / paper.getHeight());
			g2.scale(f, f);
			g2.setColor(Color.WHITE);
			g2.fill(paper);
			g2.setColor(Color.GRAY);
			printer.getPapierFormat().draw(g2, true);
			g2.dispose();
		}
	};
	private SubWindowBaseUI printUI;

	public PM_WindowPrint(ComponentAdapter componentAdapter) {
		super(componentAdapter);
		init();
	}

	private void init() {
		for (PM_PmPrinter printer : PM_Configuration.getInstance().getAllSystemPrinter().getAllPmDrucker()) {
			comboPrinter.addItem(printer);
		}
		for (PM_PictureFormat format : PM_PictureFormatCollection.getInstance().getAllFormats()) {
			comboFormat.addItem(format);
		}
		comboPrinter.addActionListener(e -> showPage());
		comboFormat.addActionListener(e -> showPage());
		buttonPrint.addActionListener(e -> print());
		printUI = new SubWindowBaseUI() {
			{
				init();
			}

			@Override
			protected WindowHeader createSubwindowHeader() {
				return new WindowHeader("Drucken", "home");
			}

			@Override
			protected JPanel createWindowComplete() {
				JPanel line = new JPanel(new FlowLayout(FlowLayout.LEFT));
				line.add(comboPrinter);
				line.add(comboFormat);
				line.add(checkHilfslinien);
				line.add(buttonPrint);
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(getHeader().getPanel(), BorderLayout.NORTH);
				panel.add(line, BorderLayout.CENTER);
				return panel;
			}

			@Override
			protected void addComponentsToSubWindow() {
				newLine(comboPrinter);
				addComponent(comboFormat);
				addComponent(checkHilfslinien);
				addComponent(buttonPrint);
				setDefaultFocus(comboPrinter);
			}
		};
		setLayout(new BorderLayout());
		add(printUI.getWindow(), BorderLayout.NORTH);
		add(preview, BorderLayout.CENTER);
		// Draws the first preview once the combos are filled; adding the first item to an empty
		// JComboBox selects it.
		showPage();
	}

	/** setzt das Papierformat des gewählten Bildformats beim gewählten Drucker und zeigt Seite 1 */
	private void showPage() {
		PM_PmPrinter printer = (PM_PmPrinter) comboPrinter.getSelectedItem();
		PM_PictureFormat format = (PM_PictureFormat) comboFormat.getSelectedItem();
		if (printer != null && format != null) {
			// Paper formats are registered as one instance per name, so this binding changes the
			// layout that the preview and later printing draw.
			printer.setPapierFormat(format.paperFormat);
			fillPage(0);
		}
		preview.repaint();
	}

	/** füllt die Felder mit den Bildern der Seite; false, wenn es die Seite nicht gibt */
	private boolean fillPage(int page) {
		PM_PictureFormat format = (PM_PictureFormat) comboFormat.getSelectedItem();
		PM_PicturePrint[] slots = format.paperFormat.getAllePictureDrucken();
		// Example: with 6 slots, page 2 starts at picture 12; with 14 pictures, slots 0 and 1 get
		// pictures 12 and 13, and slots 2 to 5 are emptied.
		int first = page * slots.length;
		// Page 0 always counts as existing, so the preview shows an empty layout when there are no
		// pictures. Later pages end the job once the pictures run out.
		if (page > 0 && first >= pictures.size()) {
			return false;
		}
		for (int i = 0; i < slots.length; i++) {
			slots[i].setPicture(first + i < pictures.size() ? pictures.get(first + i) : null, format);
		}
		return true;
	}

	/** druckt alle Seiten auf dem gewählten Drucker */
	void print() {
		PM_PmPrinter printer = (PM_PmPrinter) comboPrinter.getSelectedItem();
		if (printer == null || comboFormat.getSelectedItem() == null || pictures.isEmpty()) {
			PM_ShowDialog.error(this, "Es fehlt ein Drucker, ein Bildformat oder ein Bild.");
			return;
		}
		// Read before the job starts; the Printable uses this value for every page.
		boolean hilfslinien = checkHilfslinien.isSelected();
		try {
			// The printing system calls this with page numbers from 0 up until NO_SUCH_PAGE and
			// may call the same page more than once; fillPage refills the shared slots on each
			// call.
			printer.print((g, pageFormat, page) -> {
				if (!fillPage(page)) {
					return Printable.NO_SUCH_PAGE;
				}
				printer.getPapierFormat().draw((Graphics2D) g, hilfslinien);
				return Printable.PAGE_EXISTS;
			});
		} catch (PrinterException e) {
			PM_Log.inst().error(TAG, "#print. " + printer, e);
			PM_ShowDialog.error(this, "Drucken fehlgeschlagen: " + e.getMessage());
		}
		// Printing leaves the slots holding the last page, so the preview is reset to page 1.
		showPage();
	}

	@Override
	public boolean displayedPicture(PM_Picture picture) {
		return pictures.contains(picture);
	}

	@Override
	public boolean appendPictureList(List<PM_Picture> pictureList) {
		pictures.addAll(pictureList);
		showPage();
		return true;
	}

	/** ersetzt die Bilder */
	@Override
	public boolean getAllThumbs(PM_Index from) {
		pictures.clear();
		// The list is cleared before the base class runs, so only pictures added from then on
		// remain.
		boolean result = super.getAllThumbs(from);
		showPage();
		return result;
	}

	@Override
	public boolean requestToChangeWindow(PM_WindowBase newWindow, PM_WindowBase oldWindow) {
		return true;
	}

	@Override
	public List<SubWindowBaseUI> getFocusTraversalList() {
		List<SubWindowBaseUI> list = new ArrayList<>();
		list.add(printUI);
		return list;
	}
}
