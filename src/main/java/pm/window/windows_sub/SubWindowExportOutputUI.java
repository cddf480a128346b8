/*
 * Builds a Swing sub-window for export settings: the output directory, an extra date folder, JPEG
 * output, how files are named, and which image transformations are applied. The constructor lets
 * the base class build the window and then loads stored values from PM_All_InitValues into the
 * widgets. Radio-button and checkbox listeners call setOutput, setProperties and setResolution,
 * which enable or disable dependent controls from the current selections. close writes the
 * settings back to the same keys, and export code reads the choices through the public getters.
 */
package pm.window.windows_sub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import pm.other.import_export.PM_FileChooserExport;
import pm.other.inout.PM_All_InitValues;
import pm.utilities.PM_Action;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Listener;
import pm.utilities.PM_ToolTip;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowBase;

/**
* Klasse dient zur Anzeige und dem Bearbeiten der export Optionen<p>
*/
public class SubWindowExportOutputUI extends SubWindowBaseUI {
	private final static String TAG = SubWindowExportOutputUI.class.getSimpleName();

	
	// Elemente für Auswahl des Output Verzeichnisses
	private JLabel labelExportDirectory;
	private File   exportDir = null;
	private JButton buttonExportDirName = null;    // output directory   
	
	// Elemente für zusätzlichen Ordner im Output mit datum
	private JCheckBox  dirDateTime   = null;
	
	// Auswahl Output unchanged, Dateidatum, alles neu
	private JRadioButton outputNotChanged = null; // gleiche Namen und gleiches Datum 
	private JRadioButton outputDateTime   = null; // gleiche Namen und neues Datum
	private JRadioButton outputChanged    = null; // Neue Namen und neues Datum
	
	
	// Optionen zur Namensgebung
	private JLabel  labelNewBaseName;
	private JLabel  labelStartNumber;
	private JButton buttonBaseName    = null; // Basis Name der Dateien
	private JButton buttonStartNumber = null; // Start Nummer bei laufender Nummer 
	
	@Deprecated
	private JCheckBox mitMetadaten  = null; // bei Dateidatum wird Metadaten verwendet
	
	// Checlboxen für Veränderung des Bildes (ausschneiden, drehen, Auflösung, ...)
	private JRadioButton propertiesNotChanged = null; // Bild wird nicht verändert
	private JRadioButton propertiesChanged    = null; // Bild wird durch TRansformationen verändert
	
	private JCheckBox checkBoxCut = null;
	private JCheckBox checkBoxJPG = null;
	
	private JCheckBox checkBoxRotateMirror = null;
	private JCheckBox checkBoxRes          = null;
	
	private int        ident  = 30;
	private int indent2       = ident + 30;
	private JLabel    labelMaxResWidth = null;
	private JLabel    labelMaxResHeight = null;
	private JSpinner  resMaxWidth      = null;
	private JSpinner  resMaxHeight     = null;
	
	/**
	 * setInitValues dereferences widgets that only getSubWindowOutput creates, so it must come
	 * after init() and cannot be moved ahead of it.
	 */
	public SubWindowExportOutputUI(final PM_WindowBase main) {
		init();
		setInitValues();
	}
	

	@Override
	protected WindowHeader createSubwindowHeader() {
		return new WindowHeader("Export konfigurieren", "gui-export");
	}

	
	@Override
	protected void addComponentsToSubWindow() {
		// Order here sets the visual order used by the base class; buttonStartNumber and
		// resMaxHeight go through addComponent instead of newLine, so each is placed together with
		// the component added just before it.
		setDefaultFocus(buttonExportDirName);
	
		// hier werden die einzelnen Komponenten hintereinander gelegt
		newLine(buttonExportDirName);
		
		newLine(dirDateTime);
		newLine(outputNotChanged);
		newLine(outputDateTime);
		newLine(outputChanged);
		newLine(buttonBaseName);
		addComponent(buttonStartNumber);
		
		newLine(propertiesNotChanged);
		newLine(propertiesChanged);
		newLine(checkBoxCut);
		newLine(checkBoxRotateMirror);
		newLine(checkBoxRes);
		newLine(resMaxWidth);
		addComponent(resMaxHeight);
	}
	
	@Override
	protected JPanel createWindowComplete() {
		// The header goes north and the whole option panel from getSubWindowOutput goes in the
		// centre; getSubWindowOutput also creates every widget field, so it runs before any method
		// that reads those fields.
		JPanel main = new JPanel();
		
		main.setLayout(new BorderLayout());
		
		main.add(getHeader().getPanel(), BorderLayout.NORTH); 
		main.add(getSubWindowOutput(), BorderLayout.CENTER);
		
		return main;
	}
	
	/**
	 * Optionen werden aus dem Inifile ausgelesen
	 */
	private void setInitValues() {
		boolean value = false;
		
		// Datume Dir Zeit
		value = PM_All_InitValues.getInstance().getValueBoolean(this, "export-file-with-date");
		dirDateTime.setSelected(value);
		
		// Metadaten
		value = PM_All_InitValues.getInstance().getValueBoolean(this, "metadaten");
		mitMetadaten.setSelected(value);
		
		// Output
		boolean nameChanged = PM_All_InitValues.getInstance().getValueBoolean(this, "output-changed");
		boolean dateTimeChanged = PM_All_InitValues.getInstance().getValueBoolean(this, "output-date-time-changed");
		
		// The two stored flags are resolved by precedence: output-changed wins over
		// output-date-time-changed, and if neither is set the unchanged option is chosen. For
		// example, both true selects outputChanged only.
		if (nameChanged) {
			outputChanged.setSelected(true);
			outputNotChanged.setSelected(false);
			outputDateTime.setSelected(false);
		}
		else if (dateTimeChanged) {
			outputChanged.setSelected(false);
			outputNotChanged.setSelected(false);
			outputDateTime.setSelected(true);
		}
		else {
			outputChanged.setSelected(false);
			outputNotChanged.setSelected(true);
			outputDateTime.setSelected(false);
		}
		// Selecting the radios in code fires no ActionListener, so setOutput is called explicitly
		// to enable the base-name and start-number buttons to match the restored choice.
		setOutput();
		
		// Re-reads all localized texts whenever the language changes.
		PM_I18n.addChangeListener(new PM_Listener() {			
			@Override
			public boolean actionPerformed(PM_Action action) {
				setMsg();
				return true;
			}
		});
		
		// Transfomationen
		int width = PM_All_InitValues.getInstance().getValueInt(this, "resolutionW");
		int height = PM_All_InitValues.getInstance().getValueInt(this, "resolutionH");
		// A stored value of 0 or below, as when the key has never been written, falls back to 800
		// x 600, which is also the spinners' own model default.
		if (width > 0)
			resMaxWidth.setValue(width);
		else 
			resMaxWidth.setValue(800);
		
		if (height > 0)
			resMaxHeight.setValue(height);
		else
			resMaxHeight.setValue(600);
		
		value = PM_All_InitValues.getInstance().getValueBoolean(this, "cut");
		checkBoxCut.setSelected(value);
		
		value = PM_All_InitValues.getInstance().getValueBoolean(this, "rotate");
		checkBoxRotateMirror.setSelected(value);
		
		value = PM_All_InitValues.getInstance().getValueBoolean(this, "resolution");
		checkBoxRes.setSelected(value);
		checkBoxJPG.setSelected(PM_All_InitValues.getInstance().getValueBoolean(this, "jpg"));
		
		// prop-changed is only read when it actually exists; without it the dialog starts with
		// images exported unchanged.
		if (PM_All_InitValues.getInstance().hasValueBoolean(this, "prop-changed")) {
			value = PM_All_InitValues.getInstance().getValueBoolean(this, "prop-changed");
			propertiesChanged.setSelected(value);
			propertiesNotChanged.setSelected(!value);
		} 
		else {
			propertiesChanged.setSelected(false);			
			propertiesNotChanged.setSelected(true);			
		}
		// Applies the enable rules to the cut, rotate and resolution controls for the restored
		// selection, since no listener fires here.
		setProperties();
		
		PM_I18n.addChangeListener(new PM_Listener() {			
			@Override
			public boolean actionPerformed(PM_Action action) {
				setMsg();
				return true;
			}
		});
		// Final pass that replaces the construction-time labels with the current language's texts.
		setMsg();
	}
	
	/** 
	 * Wird bei Schließen des Fensters aufegurufen, damit list letzte Einstllung gespeichert wird
	 */
	public void close() {
		// Each key written here must match the key read in setInitValues, getSubWindowOutput or
		// getExportDirFromInitValueFile, or the value will not come back on the next open.
		boolean value;
		// Output
		value = outputChanged.isSelected();
		PM_All_InitValues.getInstance().putValueBoolean(this, "output-changed", value);
		
		value = outputDateTime.isSelected();
		PM_All_InitValues.getInstance().putValueBoolean(this, "output-date-time-changed", value);
		
		value = mitMetadaten.isSelected();
		PM_All_InitValues.getInstance().putValueBoolean(this, "metadaten", value);
		
		// Verzeichnis
		PM_All_InitValues.getInstance().putValueString(this, "export-file-path", exportDir.getAbsolutePath());
		
		// Datum Verzeichnis
		value = dirDateTime.isSelected();
		PM_All_InitValues.getInstance().putValueBoolean(this, "export-file-with-date", value);
		
		// Basis Name und Start Nummer
		PM_All_InitValues.getInstance().putValueString(this, "export-base-name", buttonBaseName.getText());
		// The start number is saved as the button text, so leading zeros such as 0001 survive the
		// round trip.
		PM_All_InitValues.getInstance().putValueString(this, "export-sequential-numer", buttonStartNumber.getText());
		
		// Auswahl Transformationen
		value = propertiesChanged.isSelected();
		PM_All_InitValues.getInstance().putValueBoolean(this, "prop-changed", value);
		
		value = checkBoxCut.isSelected();
		PM_All_InitValues.getInstance().putValueBoolean(this, "cut", value);
		
		value = checkBoxRotateMirror.isSelected();
		PM_All_InitValues.getInstance().putValueBoolean(this, "rotate", value);
		
		value = checkBoxRes.isSelected();
		PM_All_InitValues.getInstance().putValueBoolean(this, "resolution", value);
		PM_All_InitValues.getInstance().putValueBoolean(this, "jpg", checkBoxJPG.isSelected());

		// Passing true stores the spinner values even when resolution change is off, so the sizes
		// the user entered are kept for next time.
		Point p = getResolution(true);
		PM_All_InitValues.getInstance().putValueInt(this, "resolutionW", p.x);
		PM_All_InitValues.getInstance().putValueInt(this, "resolutionH", p.y);
	}	
	
	/**
	 * SpinnerNumberModel built with int arguments yields Integer values; any other value type
	 * makes this return 0.
	 */
	public int getResolutionMaxHeight() {
		Object value = resMaxHeight.getValue();
		if (value instanceof Integer) {
			return ((Integer)value).intValue();
		}
		else
			return 0;
	}

	public boolean isCut() 		{return checkBoxCut.isSelected();}
	
	public boolean isRotateFlip() 	{return checkBoxRotateMirror.isSelected();}
	
	public boolean isResolution() 	{return checkBoxRes.isSelected();}
	
	public boolean isPropertiesChanged() {return propertiesChanged.isSelected();} 
	
	public int getResolutionMaxWidth() {
		Object value = resMaxWidth.getValue();
		if (value instanceof Integer) {
			return ((Integer)value).intValue();
		}
		else
			return 0;
	}

	/**
	 * Liefert die maximale Auflösung des Bildes, falls Änderung der Auflösung aktiv ist
	 * @param always   - immer, also auch wenn Auflösung nicht geändert werden soll
	 * @return  Auflösung
	 */
	public Point getResolution(boolean always) {
		// With always false and the resolution checkbox cleared, the result is (0,0). For example,
		// spinners at 1024 and 768 give (1024,768) when always is true or the box is ticked,
		// otherwise (0,0).
		if (always || checkBoxRes.isSelected()) {
			int width = 0;
			Object value = resMaxWidth.getValue();
			if (value instanceof Integer) {
				width = ((Integer)value).intValue();
			}
			// Each dimension falls back to 0 independently if its spinner value is not an Integer.
			int height = 0;
			value = resMaxHeight.getValue();
			if (value instanceof Integer) {
				height = ((Integer)value).intValue();
			}
			return new Point(width, height);
		}
		else
			return new Point(); // Pseudo Auflösung
	}
	
	private void setResolution() {
		// Resolution options are two levels deep: checkBoxRes is usable only when
		// propertiesChanged is selected, and the spinners only when checkBoxRes is also ticked.
		// For example, changed selected with checkBoxRes cleared enables the checkbox but disables
		// both spinners.
		boolean enabled  = propertiesChanged.isSelected();
		
		checkBoxRes.setEnabled(enabled);
		
		enabled = enabled && checkBoxRes.isSelected();
		
		resMaxWidth.setEnabled(enabled);
		resMaxHeight.setEnabled(enabled);
	}
	
	private void setProperties() {
		// Cut and rotate checkboxes follow the propertiesChanged radio; setResolution is then
		// called so the nested resolution controls are updated in the same pass. checkBoxJPG is
		// not affected.
		boolean enabled = propertiesChanged.isSelected();
		
		checkBoxCut.setEnabled(enabled);
		checkBoxRotateMirror.setEnabled(enabled);
		
		setResolution();
	}
	
	/**
	 * Textfelder mit Location einstellen 
	 */
	private void setMsg() {
		// Only the widgets listed here are relabelled on a language change; checkBoxRes,
		// checkBoxJPG and the spinner labels keep the fixed text set when they were created.
		labelExportDirectory.setText(PM_I18n.getMsg("winExpOutDir"));
		dirDateTime.setText(PM_I18n.getMsg("winExpDateTime"));
		mitMetadaten.setText(PM_I18n.getMsg("winExpOutMeta"));
		outputNotChanged.setText(PM_I18n.getMsg("winExpOutUnchng"));
		outputChanged.setText(PM_I18n.getMsg("winExpOutChng"));
		outputDateTime.setText(PM_I18n.getMsg("winExpOutNameChng"));
		labelNewBaseName.setText(PM_I18n.getMsg("winExpOutBaseName"));
		labelStartNumber.setText(PM_I18n.getMsg("winExpOutStartNr"));
		propertiesChanged.setText(PM_I18n.getMsg("winExpCBchanged"));
		propertiesNotChanged.setText(PM_I18n.getMsg("winExpCBnotChanged"));
		checkBoxCut.setText(PM_I18n.getMsg("winExpCBcut"));
		checkBoxRotateMirror.setText(PM_I18n.getMsg("winExpCBrotate"));
	}
	
	/**
	 * Panel zur Anzeige/Bearbeitung der Output Directory Eintstellungen  
	 */
	private JPanel getSubWindowOutput() {
		WindowHeader h = new WindowHeader("Ausgabe konfigurieren", "gui-export-output");
		
		JPanel pAll;
		int indent = 100;
		
		// Output Directory auswählen
		// =====================================
		JPanel exportDirHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			labelExportDirectory = new JLabel(PM_I18n.getMsg("winExpOutDir"));
			exportDirHor.add(labelExportDirectory);
			
			// The directory comes from the stored path, or from the default export directory when
			// none is stored or the stored one is not writable.
			exportDir = getExportDirFromInitValueFile();
			buttonExportDirName = new PM_ToolTip.PM_Button(30);
			buttonExportDirName.setToolTipText("Ausgabeverzeichnis eingeben");
			buttonExportDirName.setHorizontalAlignment(SwingConstants.LEFT);
			buttonExportDirName.setText(exportDir.getAbsolutePath());
			buttonExportDirName.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					// Only a writable directory replaces exportDir and the button text; in every
					// other case the previous directory stays in effect.
					File dir = getExportDirFromFileChooser(exportDir);
					if (dir != null && dir.isDirectory() && dir.canWrite()) {
						exportDir = dir;
						buttonExportDirName.setText(dir.getAbsolutePath());
					}
					else
						PM_ShowDialog.error(null, "Gewählte Datei hat keine Schreibrechte oder ist kein Verzeichnis");
				}
			});
			exportDirHor.add(buttonExportDirName);
		
		// Optionen zum Verzeichnis
		// ===================
		JPanel dirOptionenHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			dirOptionenHor.add(Box.createHorizontalStrut(indent));
			dirDateTime = new JCheckBox();
			dirOptionenHor.add(dirDateTime);
			
		// Optionen für Ausgabe zum Namen
		// ===================
		JPanel outputNotChangedHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			outputNotChanged = new JRadioButton();
			// Starts with unchanged output selected; setInitValues may later move the selection
			// according to the stored flags.
			outputNotChanged.setSelected(true);
			
			ActionListener listenerOutNotChanged = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					setOutput();
				}
			};
			outputNotChanged.addActionListener(listenerOutNotChanged);
			outputNotChangedHor.add(outputNotChanged);
		
		JPanel outputMetaDatenHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			mitMetadaten =  new JCheckBox("mit Metadaten");
			mitMetadaten.setEnabled(false);
			mitMetadaten.setSelected(false);
			
			ActionListener listenerMetadaten = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					if (mitMetadaten.isSelected()) {
						
					}
				}
			};
			mitMetadaten.addActionListener(listenerMetadaten);
			outputMetaDatenHor.add(mitMetadaten);
		
		JPanel outputChangedHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			outputChanged = new JRadioButton();
			ActionListener listenerOutChanged = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					setOutput();
				}
			};
			outputChanged.addActionListener(listenerOutChanged);
			outputChangedHor.add(outputChanged);
		
		JPanel outOutDateTimeHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			outputDateTime = new JRadioButton();
			ActionListener listenerDateTimeChanged = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
				}
			};
			outputDateTime.addActionListener(listenerDateTimeChanged);
			outOutDateTimeHor.add(outputDateTime);
		
		// The ButtonGroup makes the three naming options mutually exclusive, so exactly one of
		// them is selected at a time.
		ButtonGroup group = new ButtonGroup();
		group.add(outputNotChanged);
		group.add(outputChanged);
		group.add(outputDateTime);
		
		// Basis Name
		JPanel baseNameHor = new JPanel();
		baseNameHor.setLayout(new FlowLayout(FlowLayout.LEFT));
			baseNameHor.add(Box.createHorizontalStrut(30));
			labelNewBaseName = new JLabel("neuer (Basis-)Name: ");
			baseNameHor.add(labelNewBaseName);
		baseNameHor.add(Box.createHorizontalStrut(5));
			// An empty stored base name falls back to the prefix "name-"; the button stays
			// disabled until setOutput sees outputChanged selected.
			String base = PM_All_InitValues.getInstance().getValueString(this, "export-base-name");
			if (base.isEmpty()) 
				base = "name-";
			buttonBaseName = new PM_ToolTip.PM_Button(10);
			buttonBaseName.setHorizontalAlignment(SwingConstants.LEFT);
			buttonBaseName.setToolTipText("Anfordern Basisnamen mit dem der Dateiname beginnt");
			buttonBaseName.setEnabled(false);
			buttonBaseName.setText(base);
			buttonBaseName.setBackground(Color.LIGHT_GRAY);
			baseNameHor.add(Box.createHorizontalStrut(2));
			buttonBaseName.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					String name = PM_ShowDialog.input("Gib den Basisnamen ein mit dem der Dateiname beginnt:", 
							buttonBaseName.getText(),"");
					// Cancel or an empty answer keeps the current name; other input is trimmed
					// before use, so input made only of spaces becomes an empty base name.
					if (name == null || name.isEmpty()) return;
					name = name.trim();
					buttonBaseName.setText(name);
				}
			});
			baseNameHor.add(buttonBaseName);

			labelStartNumber = new JLabel("lfd.");
			baseNameHor.add(labelStartNumber);
			baseNameHor.add(Box.createHorizontalStrut(2));
			// The start number is held as text and defaults to 0001 when nothing is stored.
			base = PM_All_InitValues.getInstance().getValueString(this, "export-sequential-numer");
			if (base.isEmpty()) 
				base = "0001";
			
			buttonStartNumber = new PM_ToolTip.PM_Button(10);
			buttonStartNumber.setText(base);
			buttonStartNumber.setHorizontalAlignment(SwingConstants.LEFT);
			buttonStartNumber.setToolTipText(PM_I18n.getMsg("tip.export.seqnumber"));
			buttonStartNumber.setEnabled(false);
			buttonStartNumber.setBackground(Color.LIGHT_GRAY);
			baseNameHor.add(buttonStartNumber);
			
			buttonStartNumber.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					String name = PM_ShowDialog.input("Gib Anfangswert der laufenden Nummer ein (max 6 numerische Stellen):", 
							buttonStartNumber.getText(),"");
					
					if (name == null || name.isEmpty()) 
						return;
					name = name.trim();
					// Non-numeric input is ignored and leaves the previous start number in place.
					if (PM_Utils.isNumeric(name)) 
						buttonStartNumber.setText(name);
				}
			});
		
		// Optionen für JPEG Format
		JPanel jpgHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			checkBoxJPG = new JCheckBox("Ausgabe als JPEG Format");
			jpgHor.add(checkBoxJPG);
			ActionListener listenerJPG = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
				}
			};
			checkBoxJPG.addActionListener(listenerJPG);
		
		// Optionen zu Transformationen
		// ===================
		JPanel notChangedHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// The two transformation radios share their own ButtonGroup further down, separate
			// from the naming group.
			propertiesNotChanged = new JRadioButton("Bilder unverändert exportieren");
			ActionListener listenerNotChanged = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					setProperties();
				}
			};
			propertiesNotChanged.addActionListener(listenerNotChanged);
			notChangedHor.add(propertiesNotChanged);

		JPanel changedHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			propertiesChanged = new JRadioButton("Bilder in dieser Reihenfolge verändern:");
			// Both transformation radios route to setProperties, which recomputes every dependent
			// enable state from the current selection.
			ActionListener listenerChanged = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					setProperties();
					if (propertiesNotChanged.isSelected()) {
						
					}
				}
			};
			propertiesChanged.addActionListener(listenerChanged);
			changedHor.add(propertiesChanged);

		ButtonGroup groupProperties = new ButtonGroup();
		groupProperties.add(propertiesNotChanged);
		groupProperties.add(propertiesChanged);
		
		JPanel emptyHor = new JPanel();	
		emptyHor.setLayout(new BoxLayout(emptyHor, BoxLayout.X_AXIS));
		emptyHor.add(Box.createHorizontalStrut(indent));
		emptyHor.add(new JPanel(new FlowLayout(FlowLayout.LEFT)));
		
		JPanel cutHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			cutHor.add(Box.createHorizontalStrut(indent));
			checkBoxCut = new JCheckBox("Ausschneiden");
			ActionListener listenerCut = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					// setProperties is only re-run while the unchanged option is selected.
					if (propertiesNotChanged.isSelected()) {
						setProperties();
					}
				}
			};
			checkBoxCut.addActionListener(listenerCut);
			cutHor.add(checkBoxCut);
			
		JPanel rotFlipHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			rotFlipHor.add(Box.createHorizontalStrut(indent));
			checkBoxRotateMirror = new JCheckBox("drehen/spiegeln");
			ActionListener listenerRotateMirror = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					if (propertiesNotChanged.isSelected()) {
						setProperties();
					}
				}
			};
			checkBoxRotateMirror.addActionListener(listenerRotateMirror);
			rotFlipHor.add(checkBoxRotateMirror);
			
		JPanel writeResHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			writeResHor.add(Box.createHorizontalStrut(indent));			
			checkBoxRes = new JCheckBox("Auflösung ändern:");
			ActionListener listenerRes = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					// Ticking or clearing the resolution box enables or disables the two spinners
					// via setResolution.
					setResolution();
				}
			};
			checkBoxRes.addActionListener(listenerRes);
			writeResHor.add(checkBoxRes);
			
		JPanel resHor = new JPanel(new FlowLayout(FlowLayout.LEFT));
			resHor.add(Box.createHorizontalStrut(indent2));
			
			labelMaxResWidth = new JLabel("max Breite:");
			// Width spinner: default 800, range 400 to 4000000 in steps of 10; the height spinner
			// below uses 600, 300 to 3000000, step 10.
			resMaxWidth = PM_Utils.getJSpinner(new SpinnerNumberModel(800, 400, 4000000, 10));
			resHor.add(labelMaxResWidth);
			resHor.add(resMaxWidth);  

			labelMaxResHeight = new JLabel("max Höhe:");
			resHor.add(labelMaxResHeight);
			resMaxHeight = PM_Utils.getJSpinner(new SpinnerNumberModel(600, 300, 3000000, 10));
			resHor.add(resMaxHeight);
			
		pAll = new JPanel();
		// Rows are stacked vertically in display order: directory, date-folder option, JPEG, the
		// naming radios, the base name row, then the transformation block. Separators split these
		// groups.
		pAll.setLayout(new BoxLayout(pAll,  BoxLayout.Y_AXIS));
		pAll.setAlignmentY(JPanel.TOP_ALIGNMENT);
			pAll.add(exportDirHor);
			pAll.add(dirOptionenHor);
			
			pAll.add(new JSeparator(JSeparator.HORIZONTAL));
			pAll.add(jpgHor);
			
			pAll.add(new JSeparator(JSeparator.HORIZONTAL));
			pAll.add(outputNotChangedHor);
			pAll.add(outOutDateTimeHor);
			pAll.add(outputChangedHor);
			pAll.add(baseNameHor);

			pAll.add(new JSeparator(JSeparator.HORIZONTAL));
			pAll.add(notChangedHor);
			pAll.add(changedHor);
			pAll.add(cutHor);
			pAll.add(rotFlipHor);
			pAll.add(writeResHor);
			pAll.add(resHor);
		return pAll;
	}
	
	/**
	 * Falls back to PM_Utils.getDefaultExportDir in two cases: the stored path is empty, or it
	 * names something that cannot be written. For example, a stored path on a read-only drive
	 * yields the default directory.
	 */
	private File getExportDirFromInitValueFile() { 
		File exportDir = null;
		
		String path = PM_All_InitValues.getInstance().getValueString(this, "export-file-path");
		if (path.isEmpty()) 
			exportDir = PM_Utils.getDefaultExportDir();
		else {
			exportDir = new File(path);
			if (!exportDir.canWrite())
				exportDir = PM_Utils.getDefaultExportDir();
		}
		return exportDir;
	}
	
	/**
	 * Ermittelt mittels Dateiauswahl ein Ausgabeverzeichnis
	 * @param startDir   - Anfangs Verzeichnis
	 * @return Verzeichnis oder null
	 */
	private File getExportDirFromFileChooser(final File startDir) {
		// Returns null both when the chooser returns no selection and when the selection is not a
		// writable directory; only the second case shows an error dialog, which includes the
		// chosen path.
		File exportDir;
		PM_FileChooserExport fc = new PM_FileChooserExport();
		exportDir  = fc.init(startDir);
		
		if (exportDir == null) 
			return null;
		
		if (!exportDir.isDirectory() || !exportDir.canWrite()) {
			PM_ShowDialog.error(null, "Gewählte Datei kein Verzeichnis oder hat keine Schreibrechte: \n  "+exportDir.getPath());
			return null;
		}
		return exportDir;
	}
	
	/**
	 * The base-name and start-number buttons are editable only while new names are chosen; both
	 * other naming options disable them.
	 */
	private void setOutput() {
		boolean selected = outputChanged.isSelected();
		
		buttonBaseName.setEnabled(selected);
		buttonStartNumber.setEnabled(selected);
	}
	
	
	/**
	 * Holds the last directory that passed the checks, initially the one from the stored settings
	 * or the default.
	 */
	public File getExportDir() {
		return exportDir;
	}
	
	public boolean isDirDateTimeSelected() {
		return dirDateTime.isSelected();
	}
	
	public boolean isOutputDateTimeSelected() {
		return outputDateTime.isSelected();
	}
	
	public boolean isOutputJPG() {
		return checkBoxJPG.isSelected();
	}
	
	public boolean isOutputChangedSelected() {
		return outputChanged.isSelected();
	}
	
	/**
	 * Trimmed so that surrounding blanks never become part of generated file names.
	 */
	public String getBaseName() {
		return buttonBaseName.getText().trim();
	}
	
	/**
	 * Returned as text, so a value such as 0001 keeps its leading zeros; callers decide how to
	 * parse it.
	 */
	public String getStartNumber() {
		return buttonStartNumber.getText().trim();
	}
}
