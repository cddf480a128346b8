package pm.other.modify;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.server.access.PM_Access;
import pm.utilities.PM_Action;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Listener;
import pm.utilities.PM_Utils;
import pm.utilities.PM_UtilsGrafik;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.WindowHeader;

/**
 * Show and modify list with a picture as the root. 
 *  This root picture and all of his modified files are displayed in the table.
 * Below the table is the Thumbnail (small picture) of the selected row.
 * <br/>
 * Buttons start the external program, load a saved version or delete it.
 * 
 */
public class PM_WindowModifyPictureUI extends SubWindowBaseUI {
	private final static String TAG = PM_WindowModifyPictureUI.class.getSimpleName();

	private PM_Picture picture = null;

	private PM_ExternalProgramRunning externalProgram;

	private JComponent tablePanel = null;
	private JComponent buttonPanel = null;
	private JComponent imagePanel = null;

	private JComboBox cbProgrammName = null;

	private JTable table = new JTable();

	private PM_ModifyPictureTableModel tableModel;

	private JTextField progPfadName = null;

	/**
	 * Display this image in the image panel.
	 */
	private Image imageToDisplay = null;

	private JLabel labelProgramName, labelProgramInstall, labelProgramStart, labelProgramPath, labelLoadPicture,
			labelDeletePicture;

	private JButton buttonExternalProgram, buttonStart, buttonDelete, buttonLoad;

	private PM_ExternalProgram prog = null;

	/**
	 * @param parent
	 */
	public PM_WindowModifyPictureUI(final PM_WindowBase parent) {
		// Builds the window through init() before myInit(), because setAllExternalProgrammNames
		// fills cbProgrammName, and getButtonPanel creates that box.
		super();
		init();
		myInit();
	}

	private void myInit() {
		// find all external programms
		setAllExternalProgrammNames();

		// The combo box is rebuilt whenever a PM_ExternalProgram object is reported; other objects
		// are ignored, and the listener always returns true.
		PM_WindowModifyProgramUI.addChangeListener(new PM_Listener() {
			@Override
			public boolean actionPerformed(PM_Action action) {
				Object object = action.getObject();
				if (object instanceof PM_ExternalProgram) {
					// empfange neue Info über ein geändertes Programm

					PM_ExternalProgram prog = (PM_ExternalProgram) object;
					setAllExternalProgrammNames();
				}
				return true;
			}
		});
	}

	/**
	 * generate the header panel for the window.
	 */
	@Override
	protected WindowHeader createSubwindowHeader() {
		return new WindowHeader("Bilder extern bearbeiten", "gui-extern");
	}

	/**
	 * add the subwindow element to the scroller panel.
	 */
	@Override
	protected void addComponentsToSubWindow() {
	}

	/**
	 * generate the whole window
	 */
	@Override
	protected JPanel createWindowComplete() {

		// generate the different parts of the window
		tablePanel = getTablePanel();
		buttonPanel = getButtonPanel();
		imagePanel = getImagePanel();

		// add the paneel indie the order. 
		JPanel window = new JPanel();
		window.setLayout(new BoxLayout(window, BoxLayout.Y_AXIS));
		window.add(new JScrollPane(subWindowHeader.getPanel()));
		window.add(tablePanel);
		window.add(imagePanel);
		window.add(buttonPanel);
		return window;
	}

	/**
	 * generate the panel of the table with all the modified files for one picture.
	 */
	private JComponent getTablePanel() {
		table.setRowSelectionAllowed(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// kennzeichne welche Zeile ausgewählt worden ist.
		table.setSelectionBackground(Color.GREEN);
		table.setRowSelectionAllowed(true);

		JScrollPane scrollPaneFileList = new JScrollPane(table);
		scrollPaneFileList.setPreferredSize(new Dimension(0, 100));

		tableModel = PM_ModifyPictureTableModel.getInstance(table, PM_WindowModifyPictureUI.this);

		table.setModel(tableModel);

		TableColumn column = null;

		// Column widths are capped at 200 so the remaining columns keep the rest of the table
		// width.
		column = table.getColumnModel().getColumn(0);
		column.setMaxWidth(200);
		column.setPreferredWidth(80);

		// 2. row
		column = table.getColumnModel().getColumn(1);
		column.setMaxWidth(200);
		column.setPreferredWidth(160);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent event) {

				ListSelectionModel listSelectionModel = table.getSelectionModel();

				// release the previously displayed thumbnail
				if (imageToDisplay != null) {
					imageToDisplay.flush();
				}

				// test if picture file is correct
				if (picture == null) {
					PM_Log.inst().prog(TAG, "Table changeListener. no picture ");
					return;
				}

				// Reacts only once the selection has settled, so dragging across rows loads one
				// thumbnail, not one per row; an empty selection loads nothing.
				if (event.getValueIsAdjusting() == false) {
					if (listSelectionModel.isSelectionEmpty()) {

					} else {
						try {

							displayThumnail(tableModel.getPictureSelected());
						} catch (Exception e) {
							// A failed load is only logged; the selection stays where it is.
							PM_Log.inst().error(null, e.getMessage(), null);
						}
					}
				}

			}
		});

		return scrollPaneFileList;
	}

	/**
	 * Generate the button panel for starting, deleting operation.
	 */
	private JComponent getButtonPanel() {
		JPanel totalButtonGrid = new JPanel();
		totalButtonGrid.setLayout(new BoxLayout(totalButtonGrid, BoxLayout.Y_AXIS));

		JPanel panelProgrammName = new JPanel();
		panelProgrammName.setLayout(new FlowLayout(FlowLayout.LEFT));

		labelProgramName = new JLabel("Programmname: ");
		panelProgrammName.add(labelProgramName);

		cbProgrammName = new JComboBox();
		panelProgrammName.add(cbProgrammName);

		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object prog = cbProgrammName.getSelectedItem();
				// removeAllItems leaves the box without a selection, so a null item also ends
				// here.
				if (prog instanceof PM_ExternalProgram == false) {
					return;
				}
				PM_ExternalProgram externProg = (PM_ExternalProgram) prog;

				// inform about the new relation.
				PM_ExternalProgramsAll.setCurrentProgramm(externProg);
				progPfadName.setText(externProg.getPath());
			}
		};
		cbProgrammName.addActionListener(al);

		labelProgramInstall = new JLabel("Programm installieren: ");
		panelProgrammName.add(labelProgramInstall);

		buttonExternalProgram = new JButton("Installiere");
		panelProgrammName.add(buttonExternalProgram);

		al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// If the external program is still running and the user keeps it, the button does
				// nothing.
				if (isExternalProgramRunning()) {
					return;
				}

				PM_WindowMain.getInstance().getWindowRight().changeToWindow("windowModifyProgram");
			}
		};
		buttonExternalProgram.addActionListener(al);

		JPanel panelProgramStart = new JPanel();
		panelProgramStart.setLayout(new FlowLayout(FlowLayout.LEFT));

		labelProgramStart = new JLabel("Programm starten: ");
		panelProgramStart.add(labelProgramStart);

		buttonStart = new JButton("Start Programm");
		// Start, load and delete stay disabled until initTable has filled the table for a picture.
		buttonStart.setEnabled(false);
		panelProgramStart.add(buttonStart);

		al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isExternalProgramRunning()) {
					return;
				}

				try {
					doModify();
				} catch (Exception ex) {
					PM_Log.inst().error(TAG, "#buttonLoad. " + ex.getMessage(), null);
				}
			}
		};
		buttonStart.addActionListener(al);

		JPanel panelLoadPicture = new JPanel();
		panelLoadPicture.setLayout(new FlowLayout(FlowLayout.LEFT));

		labelLoadPicture = new JLabel("Sicherung laden:    ");
		panelLoadPicture.add(labelLoadPicture);

		buttonLoad = new JButton("Sicherung laden");
		buttonLoad.setEnabled(false);
		panelLoadPicture.add(buttonLoad);

		al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isExternalProgramRunning()) {
					return;
				}

				try {
					// changeLoaded muss true liefern, wenn die Bilderverwaltung informiert werden muss. 
					if (tableModel.changeLoaded(picture) == false) {
						return;
					}
				} catch (Exception ex) {
					PM_Log.inst().error(TAG, "Cannot Load Picture", null);
					return;
				}

				// informiere Bildverwaltung das sich was geändert hat. (speichern notwendig)
				PM_MetadataRootRuntime.getInstance().setModifiedCurrentSession(true);
			}
		};
		buttonLoad.addActionListener(al);

		JPanel panelDeletePicture = new JPanel();
		panelDeletePicture.setLayout(new FlowLayout(FlowLayout.LEFT));

		labelDeletePicture = new JLabel("Sicherung löschen: ");
		panelDeletePicture.add(labelDeletePicture);

		buttonDelete = new JButton("Sicherung löschen");
		buttonDelete.setEnabled(false);
		panelDeletePicture.add(buttonDelete);

		al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isExternalProgramRunning()) {
					return;
				}

				try {
					tableModel.doDelete(picture);
				} catch (Exception ex) {
					PM_Log.inst().error(ex);
					return;
				}

				// informiere Bildverwaltung das sich was geändert hat. (speichern notwendig)
				PM_MetadataRootRuntime.getInstance().setModifiedCurrentSession(true);
			}
		};
		buttonDelete.addActionListener(al);

		//------------------------
		JPanel panelExternPfadName = new JPanel();
		panelExternPfadName.setLayout(new FlowLayout(FlowLayout.LEFT));

		labelProgramPath = new JLabel("Programmpfad: ");
		panelExternPfadName.add(labelProgramPath);

		progPfadName = new JTextField("    ");
		progPfadName.setColumns(30);
		panelExternPfadName.add(progPfadName);
		progPfadName.setEditable(false);

		Font fold = progPfadName.getFont();
		Font f = new Font(fold.getName(), Font.BOLD, fold.getSize() + 2);
		progPfadName.setFont(f);

		// Panel Freespace
		JPanel panelFreespace2 = new JPanel();
		panelFreespace2.setLayout(new FlowLayout(FlowLayout.LEFT));

		JPanel panelFreespace = new JPanel();
		panelFreespace.setLayout(new FlowLayout(FlowLayout.LEFT));

		totalButtonGrid.add(panelProgrammName);
		totalButtonGrid.add(panelProgramStart);
		totalButtonGrid.add(panelLoadPicture);
		totalButtonGrid.add(panelDeletePicture);

		return totalButtonGrid;
	}

	/**
	 * Panel for the selected Thumbnail. 
	 */
	private JComponent getImagePanel() {

		JPanel panelImage = new JPanel() {
			@Override
			public void paintComponent(Graphics g) {
				super.paintComponent(g);

				if (imageToDisplay != null) {
					// The drawn height always equals the panel height, and the width follows the
					// ratio: a height of 250 and a ratio of 1.5 give a width of 375.
					double ratio = PM_UtilsGrafik.getRatio(imageToDisplay);
					int h = imagePanel.getHeight();
					int w = (int) (h * ratio);

					g.drawImage(imageToDisplay, 0, 0, w, h, this);
				}
			}
		};

		JScrollPane scrollPaneImages = new JScrollPane(panelImage);
		scrollPaneImages.setPreferredSize(new Dimension(250, 250));

		return scrollPaneImages;
	}

	/**
	 * fill the combo box with all external programs and select the current one.
	 */
	private void setAllExternalProgrammNames() {
		Vector allExternalProgramsLocal = PM_ExternalProgramsAll.getInstance().getAlleExternenProgramme();
		// read before the rebuild: the first addItem selects its item and the listener makes it current
		PM_ExternalProgram currentProgramm = PM_ExternalProgramsAll.getCurrentProgramm();

		cbProgrammName.removeAllItems();
		for (int i = 0; i < allExternalProgramsLocal.size(); i++) {
			cbProgrammName.addItem(allExternalProgramsLocal.elementAt(i));
		}

		// display the current programm
		// The current program is preferred; otherwise the first entry is selected; an empty list
		// leaves nothing selected.
		if (currentProgramm != null) {
			cbProgrammName.setSelectedItem(currentProgramm);
		} else if (allExternalProgramsLocal.size() > 0) {
			cbProgrammName.setSelectedIndex(0);
		}
	}

	/**
	 * show the thumbnail of the currently loaded picture.
	 * @throws Exception
	 */
	public void displayThumbnailLoaded() throws Exception {
		displayThumnail(tableModel.getPictureLoaded());
	}

	/**
	 * with the information of the selected row in the table, display the thumbnail in the image panel.
	 * @param picModSelect
	 * @throws Exception
	 */
	public void displayThumnail(PM_PictureModified picModSelect) throws Exception {
		PM_ModifyTxt modifyTxt = tableModel.getModifyTxt();
		// Without modify text nothing is displayed and the previous image stays.
		if (modifyTxt == null) {
			return;
		}

		PM_Picture pict = picModSelect.getPicture();
		int modNumber = picModSelect.getModNumber();

		// no modification
		Path thumbName = null;
		// Number 0 is the original and uses the picture's own thumbnail; others use "<name><mod
		// number>_th" under "pm.modified" in the metadata path.
		if (modNumber == 0) {
			thumbName = Paths.get(pict.getRelPathThumb().toString());
		} else {
			thumbName = Paths.get(
					pict.getRelPathMetadata().toString(),
					"pm.modified",
					pict.getName() + PM_Utils.getModNumber(modNumber) + "_th");
		}

		// An unreadable modification thumbnail falls back to the original thumbnail, but the cut
		// data of the requested line is still applied.
		if (PM_Access.getInstance().canReadFile(thumbName) == false) {
			PM_Log.inst().error(TAG, "#displayThumnail. cannot read thumbnail = " + thumbName, null);
			thumbName = Paths.get(pict.getRelPathThumb().toString());
		}

		// get the image to scale.
		imageToDisplay = PM_UtilsGrafik.getImage(
				(PM_Access.getInstance().readFile(thumbName, null)).toPath(),
				null);

		PM_ModifyTxt.Line line = modifyTxt.getLine(modNumber);

		//  get information about the cutting rectangle
		Rectangle rectCut = line.getCutRectangle();
		Dimension dimOrig = new Dimension(imageToDisplay.getWidth(null), imageToDisplay.getHeight(null));
		Dimension dimCut = line.getImageSize();

		// return the modified BufferedImage to display in my gui.
		// if modlineNumber==0 then the original file will be presented.
		try {
			// If cropping fails, imageToDisplay still holds the uncropped thumbnail, and no
			// repaint is requested here.
			imageToDisplay = PM_UtilsGrafik.getBufferedImage(imageToDisplay, rectCut, dimCut, 1.0);
		} catch (Exception e) {
			// error. "Rasterimage preset (Width or Height < 0)"
			return;
		}

		// bild im panel zeichnen.
		imagePanel.repaint();
	}

	/**
	 * The user choose a picture. Displays its rows in the 
	 * table. The first row=0 displays the original picture file. 
	 * The other rows with row=1.. represent the modifications.
	 * 
	 * The thumbnails of the modifications are read from the "pm.modified" metadata directory.
	 * 
	 */
	public void initTable(PM_Picture picture) throws Exception {
		// Set first: the selection listener ignores all events while picture is null.
		this.picture = picture;

		// alle existing modified pictures in table anzeigen.
		tableModel.loadAllModifiedPictures(picture);

		// display thumbnail of the current loaded picture.
		displayThumbnailLoaded();

		// after new list, start komand is important
		buttonStart.setEnabled(true);
		buttonStart.setBackground(Color.GREEN);

		buttonLoad.setEnabled(true);
		buttonDelete.setEnabled(true);
	}

	/**
	 * - a thumb is selected to modify. 
	 * - if mod line is different to loaded line, the msg should be displayed
	 * - create a temp file like original name inside directory temp/temp-modify
	 * - copy original picture to temp file.
	 * - start it
	 * @throws Exception 
	 * 
	 */
	public void doModify() throws Exception {
		// error. another modification in progress.
		if (isExternalProgramRunning()) {
			// Returns when an external program is still running and the user chose to keep it.
			return;
		}

		// not the loaded picture
		PM_PictureModified selectedModified = tableModel.getPictureSelected();
		PM_PictureModified loadedModified = tableModel.getPictureLoaded();
		// Reference comparison: only the currently loaded version may be edited.
		if (selectedModified != loadedModified) {

			String msg = PM_I18n.getMsg("modExtMsgNotLoaded");
			PM_ShowDialog.error(null, msg);
			return;
		}

		File tempModifyDir = FileUtils.getFile(
				PM_Utils.getHomeDir(),
				".photo-manager",
				"temp",
				"temp-modify");

		// mkdirs creates the parent directories; the directory is then deleted with its content
		// and recreated with mkdir, so it holds only the new copy.
		tempModifyDir.mkdirs();

		// leere das verzeichnis. (es können funktionen parallel laufen => dann ist das ein problem)
		PM_Utils.deleteDirectory(tempModifyDir);
		tempModifyDir.mkdir();

		// copy file we wont to modify in temp-modify directory
		File picTempOriginal = PM_Access.getInstance().readFile(loadedModified.getRelPathPicture(), null);

		// The copy keeps the picture's name, so the external program sees the original file name.
		File picTemp = new File(tempModifyDir, picture.getName());
		FileUtils.copyFile(picTempOriginal, picTemp);

		// string zur externen bearbeitung
		String bildNameToProcess = picTemp.getPath();

		// add "" around string
		if (PM_Utils.isLinux() == false) {
			bildNameToProcess = "\"" + bildNameToProcess + "\"";
		}

		// information aus programmliste holen für dieses Programm 
		prog = PM_ExternalProgramsAll.getCurrentProgramm();
		if (prog == null) {
			String txt = "Externes Programm nicht eingestellt";
			PM_ShowDialog.error(null, txt);
			return;
		}

		// starte programm modification + pictureToImport
		externalProgram = new PM_ExternalProgramRunning(this);
		externalProgram.setFileTempModified(picTemp);
		externalProgram.setFileLoaded(picTempOriginal);
		externalProgram.startenProgramm(prog);
	}

	/**
	 * Is the external program still running.
	 * If yes, ask the user to stop the process.
	 */
	public boolean isExternalProgramRunning() {
		// No program has been started in this window yet.
		if (externalProgram == null) {
			return false;
		}

		// A false result from waitForProcessTermination counts as not running, and no question is
		// asked.
		if (externalProgram.waitForProcessTermination() == false) {
			return false;
		}

		String txt = "Das Bildbearbeitungsprogramm '" + prog.getName()
				+ "' läuft noch."
				+ "\n\nSoll das Programm abgebrohen werden?"
				+ "\n(alle Programmänderungen werden dann verworfen)";

		int auswahl = PM_ShowDialog.selectionYesNo(null,
				txt,
				null,
				JOptionPane.NO_OPTION);

		// any answer except NO or closing the dialog stops the external program
		if (auswahl != JOptionPane.NO_OPTION && auswahl != JOptionPane.CLOSED_OPTION) {
			// The process is killed, and false lets the caller go on.
			externalProgram.killProcess();
			return false;
		} else {
			// The user keeps the program, so the caller must stop.
			return true;
		}

	}

	public PM_ModifyPictureTableModel getTableModel() {
		return tableModel;
	}

}
