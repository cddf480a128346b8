/*
 * Builds a Swing form that narrows a picture search by from and to date parts, six category
 * checkboxes and two index fields, plus an album field that is only shown in test mode. Changes to
 * the date lists, checkboxes and text fields run search(). search() turns the form into a
 * PM_SequenceAlbum through getSequenceForSearch and hands it to PM_SearchLucene. It stores the
 * resulting list, shows its size in the hits button and passes it, with code 0, to every listener
 * registered through the static addChangeListener. The two arrow buttons send that stored list
 * again with BUTTON_LEFT or BUTTON_LEFT_APPEND, and each clear button turns red while its group
 * holds a value.
 */
package pm.window.windows_sub;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import pm.other.logging.PM_Log;
import pm.other.lucene.PM_IndicesComboBox;
import pm.other.lucene.PM_SearchLucene;
import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_Sequence;
import pm.other.sequence.PM_SequenceAlbum;
import pm.other.sequence.PM_TreeModelAlbum;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.utilities.PM_ToolTip;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowSearch;

@SuppressWarnings("serial")
public class SubWindowSearchFormUI extends SubWindowBaseUI {

	/**
	 * Log tag used when a search fails.
	 */
	private static final String TAG = SubWindowSearchFormUI.class.getSimpleName();

	//[ ----- ---- globale variables ------------------------------
	
	public static final int BUTTON_LEFT = 1; //neue Bilder, mit clear starten
	public static final int BUTTON_LEFT_APPEND = 2; //die neuen Bilder werden ans Ende angefügt
	/**
	 * Action codes sent with the result list to the listeners; this class itself sends
	 * BUTTON_LEFT, BUTTON_LEFT_APPEND, or 0 after a search or a full reset.
	 */
	public static final int BUTTON_SEARCH = 3;
	public static final int BUTTON_CLEAR = 5;
	public static final int CLEAR_WITHOUT_SEARCH = 6;

	//[ ----- ---- instance globale variables ------------------------------

	private  PM_ToolTip.PM_Button clearButtonIndex1 = null;
	/**
	 * Each clear button sits beside its field group and is painted red while that group holds a
	 * value, and in the window background colour otherwise.
	 */
	private  PM_ToolTip.PM_Button clearButtonIndex2 = null;
	private  PM_ToolTip.PM_Button clearButtonAlbum = null;
	private  PM_ToolTip.PM_Button clearButtonQS = null;
	private  PM_ToolTip.PM_Button clearButtonDatum = null;
	private  PM_ToolTip.PM_Button clearButtonHits = null;
	
	/**
	 * Row holding the two arrow buttons, the hit count and the button that clears the whole form.
	 */
	private JPanel panelResult = null;
	
	private JPanel panelIndex1 = null;
	private JPanel panelIndex2 = null;
	/**
	 * panelAlbum only receives its label, field and clear button in test mode.
	 */
	private JPanel panelAlbum = null;
	
	/**
	 * Category checkboxes; q1 to q6 map to the digits 1 to 6 in the category string built by
	 * getSequenceForSearch.
	 */
	private JCheckBox q1 = null;
	private JCheckBox q2 = null;
	private JCheckBox q3 = null;
	private JCheckBox q4 = null;
	private JCheckBox q5 = null;
	private JCheckBox q6 = null;
	
	/**
	 * Date parts of the range; an empty entry means the part is not set, and getDatum only uses a
	 * 4-character year and 2-character month and day.
	 */
	private JComboBox vonJahr = null;
	private JComboBox vonMonat = null;
	private JComboBox vonTag = null;
	private JComboBox bisJahr = null;
	private JComboBox bisMonat = null;
	private JComboBox bisTag = null;
	
	private PM_ToolTip.PM_Button buttonDarstellen = null;
	private PM_ToolTip.PM_Button buttonAppend = null;
	/**
	 * Disabled button that only displays the number of hits in bold.
	 */
	private PM_ToolTip.PM_Button buttonHits = null;
	
	/**
	 * Text fields whose contents go into the search sequence: index1 as index, index2 as place
	 * (setOrt), album as the album keys.
	 */
	private PM_IndicesComboBox index1 = null;
	private PM_IndicesComboBox index2 = null;
	private PM_IndicesComboBox album = null;

	/**
	 * The constructor casts the window passed in to this type, so any other PM_WindowBase fails
	 * there with a ClassCastException.
	 */
	private PM_WindowSearch windowSearch = null;
		
	private JLabel datLabelVon = null;
	private JLabel datLabelTo = null;
	private JLabel qLabel = null;

	/**
	 * Last hit count shown; set by setHits and reset to 0 on a failed search or in doClearHits.
	 */
	private int hitsAll = 0;
	/**
	 * Result of the last search. It is replaced rather than changed in place, and it is the list
	 * handed to listeners in each PM_Action.
	 */
	private List<PM_Picture> searchResultList = new ArrayList<PM_Picture>();
	
	/**
	 * Static, so listeners registered once are shared by all instances of the form, and a fire
	 * from any instance reaches all of them.
	 */
	private static Vector<PM_Listener> changeListener = new Vector<PM_Listener>();
	
	/**
	 * windowSearch is assigned before init() and initKeyBindigs() run.
	 */
	public SubWindowSearchFormUI(PM_WindowBase windowBase) {
		super();
		this.windowSearch = (PM_WindowSearch)windowBase;
		init();
		initKeyBindigs();
	}

	/**
	 * uebernimmt den Schluessel eines Albums in das Album-Feld
	 */
	public void setSequence(PM_Sequence seq) {
		// Other sequence types are ignored; for an album the whole field text is replaced by its
		// key.
		if (seq instanceof PM_SequenceAlbum) {
			PM_SequenceAlbum album = (PM_SequenceAlbum)seq;
			this.album.setText(album.getKey());
		}
	}

	/**
	 * die Anzahl der Bilder zur aktuellen Auswahl setzen
	 * @param hitsAll Anzahl der gefundenen Bilder
	 */
	public void setHits(int hitsAll) {
		// Keeps the field and the displayed text in step; search calls this with the size of the
		// new result list.
		this.hitsAll = hitsAll;
		buttonHits.setText(Integer.toString(hitsAll));
	}

	@Override
	protected WindowHeader createSubwindowHeader() {
		return new WindowHeader("Formular zur Bildersuche","gui-search-input");
	}

	@Override
	protected JPanel createWindowComplete() {
		// getSearchPanel creates every field that addComponentsToSubWindow later registers, so
		// those fields stay null until it has run.
		return getSearchPanel();
	}

	@Override
	protected void addComponentsToSubWindow() {
		// Registers the fields row by row in the same order as the visible rows: from date, to
		// date, categories, index 1, index 2, album, result buttons. The album field is registered
		// even when it is not added to the panel outside test mode.
		setDefaultFocus(vonJahr);
		newLine(vonJahr);
		addComponent(vonMonat);
		addComponent(vonTag);
		addComponent(clearButtonDatum);
		
		newLine(bisJahr);
		addComponent(bisMonat);
		addComponent(bisTag);

		newLine(q1);
		addComponent(q2);
		addComponent(q3);
		addComponent(q4);
		addComponent(q5);
		addComponent(q6);
		addComponent(clearButtonQS);
		
		newLine(index1.getTextField());
		addComponent(clearButtonIndex1);
		
		newLine(index2.getTextField());
		addComponent(clearButtonIndex2);
		
		newLine(album.getTextField());
		addComponent(clearButtonAlbum);
				
		newLine(buttonDarstellen);
		addComponent(buttonAppend);
		addComponent(clearButtonHits);
	}
	
	//[ ----- ---- spezial ------------------------------

	private JPanel getSearchPanel() {

		// Width of the index fields; the album field gets one column more.
		int columns = 15;
		JPanel panelDatum = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel panelBis = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		panelIndex1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelIndex2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelAlbum = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		String labelVonText = "Datum von";
		String labelBisText = "bis";
		
		// Shared by all six date lists, so a search runs each time a list's popup closes rather
		// than while items are merely highlighted, and both clear buttons are recoloured.
		PopupMenuListener pml = new PopupMenuListener() {
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				searchNow();
				setEnableClearButtons();
			}
			public void popupMenuCanceled(PopupMenuEvent e) {}
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
		};

		//[ ----- ---------------------------------------------
		
		clearButtonIndex1 = new PM_ToolTip.PM_Button();
		clearButtonIndex1.setToolTipText("Index-1 Auswahl zurücksetzen");
		clearButtonIndex1.setIcon("button_cancel.png");
		ActionListener list = new ActionListener(){
			public void actionPerformed (ActionEvent ae) {
				doClearIndex1();
				searchNow();
			} 
		};
		clearButtonIndex1.addActionListener(list);
		
		JLabel windowsTitleIndex1 = new JLabel("Index 1:");
		panelIndex1.add(windowsTitleIndex1);

		index1 = new PM_IndicesComboBox(PM_Interface.IndexType.INDEX_1, "");
		index1.setColumns(columns);
		// Recolours the clear button first and then searches; returning true is the value
		// PM_Listener expects from a handled change.
		index1.addChangeListener(value -> {
			setEnableIndex1();
			searchNow();
			return true;
		});
		panelIndex1.add(index1);
		panelIndex1.add(clearButtonIndex1);
		
		//[ ----- ---------------------------------------------
		
		clearButtonIndex2  = new PM_ToolTip.PM_Button();
		clearButtonIndex2.setIcon("button_cancel.png");
		clearButtonIndex2.setToolTipText("Index-2 Auswahl zurücksetzen");
		list = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doClearIndex2();
				searchNow();
			}
		};
		
		clearButtonIndex2.addActionListener(list);
		JLabel windowsTitleIndex2 = new JLabel("Index 2:");
		panelIndex2.add(windowsTitleIndex2);
		
		index2 = new PM_IndicesComboBox(PM_Interface.IndexType.INDEX_2, "");
		index2.setColumns(columns);
		index2.addChangeListener(new PM_Listener(){
			public boolean actionPerformed(PM_Action e) {
				setEnableIndex2();
				searchNow();
				return true;
			}
		});
		panelIndex2.add(index2);
		panelIndex2.add(clearButtonIndex2);

		//[ ----- ---------------------------------------------

		JLabel windowsTitleAlbum = new JLabel("Album:");
		// Outside test mode the album label, field and clear button are built but not added. The
		// field is still read by search, so it only holds text if setSequence or code outside the
		// form sets it.
		if(PM_Utils.isTest()) {
			panelAlbum.add(windowsTitleAlbum);
		}
		
		album = new PM_IndicesComboBox(PM_Interface.IndexType.ALBUM, "");
		album.setColumns(columns+1);
		album.addChangeListener(new PM_Listener(){
			public boolean actionPerformed(PM_Action e) {
				setEnableAlbum();
				searchNow();
				return true;
			}
		});
		
		clearButtonAlbum  = new PM_ToolTip.PM_Button();
		clearButtonAlbum.setIcon("button_cancel.png");
		clearButtonAlbum.setToolTipText("Index-2 Auswahl zurücksetzen");
		list = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doClearAlbum();
				searchNow();
			}
		};
		
		clearButtonAlbum.addActionListener(list);

		if(PM_Utils.isTest()) {
			panelAlbum.add(album);
			panelAlbum.add(clearButtonAlbum);
		}
		
		//[ ----- ---------------------------------------------

		datLabelVon = new JLabel(labelVonText);
		panelDatum.add(datLabelVon);
		
		// All six lists are filled from PM_Utils, and the year, month and day lists of both rows
		// use the same source calls.
		vonJahr = new JComboBox<String>(PM_Utils.getJahre(true));
		vonJahr.addPopupMenuListener(pml);
		panelDatum.add(vonJahr);

		vonMonat = new JComboBox<String>(PM_Utils.getMonate(true));
		vonMonat.addPopupMenuListener(pml);
		panelDatum.add(vonMonat);

		vonTag = new JComboBox<String>(PM_Utils.getTage(true));
		vonTag.addPopupMenuListener(pml);
		panelDatum.add(vonTag);
		
		clearButtonDatum  = new PM_ToolTip.PM_Button();
		clearButtonDatum.setIcon("button_cancel.png");
		clearButtonDatum.setToolTipText("Datumsauswahl zurücksetzen");
		// Clears the dates, recolours the date and category buttons, then searches with the
		// emptied range.
		list = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doClearDatum();
				setEnableClearButtons();
				searchNow();
			}
		};
		
		clearButtonDatum.addActionListener(list);
		panelDatum.add(clearButtonDatum);

		//[ ----- ---------------------------------------------

		panelBis.add(Box.createHorizontalStrut(50));
		
		datLabelTo = new JLabel(labelBisText);
		panelBis.add(datLabelTo);
		
		bisJahr = new JComboBox<String>(PM_Utils.getJahre(true));
		bisJahr.addPopupMenuListener(pml);
		panelBis.add(bisJahr);

		bisMonat = new JComboBox<String>(PM_Utils.getMonate(true));
		bisMonat.addPopupMenuListener(pml);
		panelBis.add(bisMonat);

		bisTag = new JComboBox<String>(PM_Utils.getTage(true));
		bisTag.addPopupMenuListener(pml);
		panelBis.add(bisTag);


		//[ ----- ---------------------------------------------
		
		panelResult =  new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelResult.setBorder(LineBorder.createGrayLineBorder());
		
		buttonDarstellen = new PM_ToolTip.PM_Button();
		buttonDarstellen.setIcon("1leftarrow.png");
		buttonDarstellen.setToolTipText("Gefundene Bilder links darstellen (überschreiben)");
		panelResult.add(buttonDarstellen);
		// Sends the stored result list without searching again; receivers use BUTTON_LEFT to
		// replace what they show.
		ActionListener darstellenListener = new ActionListener() {  
			public void actionPerformed(ActionEvent ae) {
				fireChangeListener(BUTTON_LEFT);
			} 
		}; 
		buttonDarstellen.addActionListener(darstellenListener);

		buttonAppend = new PM_ToolTip.PM_Button();
		buttonAppend.setIcon("2leftarrow.png");
		buttonAppend.setToolTipText("Gefundene Bilder links an die dargestellten Bilder ans Ende anfügen");
		panelResult.add(buttonAppend);
		// Same stored list, but with BUTTON_LEFT_APPEND so receivers add the pictures after those
		// already shown.
		ActionListener appendListener = new ActionListener() {  
			public void actionPerformed(ActionEvent ae) {
				fireChangeListener(BUTTON_LEFT_APPEND);
			} 
		}; 
		buttonAppend.addActionListener(appendListener);
		
		JLabel labelHits = new JLabel("Bilder gefunden:");
		panelResult.add(labelHits);
		
		buttonHits = new PM_ToolTip.PM_Button(6);
		buttonHits.setText( "0");
		buttonHits.setToolTipText("Anzahl der gefundenen Bilder");
		buttonHits.setForeground(Color.BLACK);
		buttonHits.setBackground(Color.WHITE);
		// Disabled so it cannot be clicked; the explicit colours keep the count readable.
		buttonHits.setEnabled(false);
		panelResult.add(buttonHits);

		// Derives a bold font with the same name and size as the button's current one.
		Font font = buttonHits.getFont();
		Font newFont = new Font(font.getName(), Font.BOLD, font.getSize());
		buttonHits.setFont(newFont);
		
		clearButtonHits  = new PM_ToolTip.PM_Button();
		clearButtonHits.setIcon("button_cancel.png");
		clearButtonHits.setToolTipText("Gesamte Auswahl zurücksetzen");
		// Resets the whole form without a new search; listeners still get the empty list with code
		// 0 from doClearAlle.
		list = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doClearHits();
			}
		};
		
		clearButtonHits.addActionListener(list);

		panelResult.add(clearButtonHits);

		//[ ----- ---------------------------------------------
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// The header panel from the base class is wrapped in a scroll pane with both scroll bars
		// turned off.
		JScrollPane paneIndex = new JScrollPane(super.subWindowHeader.getPanel());
		paneIndex.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		paneIndex.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		panel.add(paneIndex);
		
		panel.add(panelDatum);
		panel.add(panelBis);
		panel.add(getPaneQS());
		panel.add(panelIndex1);
		panel.add(panelIndex2);
		// Same test-mode rule as for the album field contents.
		if(PM_Utils.isTest()) {
			panel.add(panelAlbum);
		}
		panel.add(panelResult);
		
		return panel;
	}

	/**
	 * create panel for the category checkboxes
	 * @return content
	 */
	private JPanel getPaneQS() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		// Recolours the category clear button on mouse release; the action listener below also
		// recolours after searching, so toggles that do not come from the mouse are covered too.
		MouseListener mouseListener = new MouseListener() {
			public void mouseClicked(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {
				setEnableClearButtons();
			}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
		};

		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				searchNow();
				setEnableClearButtons();
			}
		}; 
		
		clearButtonQS = new PM_ToolTip.PM_Button();
		clearButtonQS.setIcon("button_cancel.png");
		clearButtonQS.setToolTipText("Kategorieauswahl zurücksetzen");
		
		// Gives the category clear button a 4-pixel white border.
		Border lineBorder = BorderFactory.createLineBorder(Color.WHITE, 4);
		clearButtonQS.setBorder(lineBorder);
		
		// doClearQS does not search by itself, so the search is started here after the boxes are
		// unchecked.
		ActionListener list = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				doClearQS();
				searchNow();
			}
		};
		clearButtonQS.addActionListener(list);

		JPanel panelCheckBox = new JPanel();
		
		qLabel = new JLabel("Kategorie 1..6:");
		panelCheckBox.add(qLabel);
		
		q1 = new JCheckBox();
		q2 = new JCheckBox();
		q3 = new JCheckBox();
		q4 = new JCheckBox();
		q5 = new JCheckBox();
		q6 = new JCheckBox();

		panelCheckBox.add(q1);
		panelCheckBox.add(q2);
		panelCheckBox.add(q3);
		panelCheckBox.add(q4);
		panelCheckBox.add(q5);
		panelCheckBox.add(q6);
		
		panel.add(panelCheckBox);
		
		panel.add(clearButtonQS);
		
		q1.addMouseListener(mouseListener);
		q2.addMouseListener(mouseListener);
		q3.addMouseListener(mouseListener);
		q4.addMouseListener(mouseListener);
		q5.addMouseListener(mouseListener);
		q6.addMouseListener(mouseListener);

		q1.addActionListener(actionListener);
		q2.addActionListener(actionListener);
		q3.addActionListener(actionListener);
		q4.addActionListener(actionListener);
		q5.addActionListener(actionListener);
		q6.addActionListener(actionListener);

		return panel;
	}

	/**
	 * setzt alle ComboBoxen der Datumseinträge zurück
	 */
	public void doClearDatum() {
		// Sets each model's selection to the empty string, which getDatum and setDatumEnable read
		// as no value; it neither searches nor recolours, so callers do that.
		vonJahr.getModel().setSelectedItem("");
		vonMonat.getModel().setSelectedItem("");
		vonTag.getModel().setSelectedItem("");
		bisJahr.getModel().setSelectedItem("");
		bisMonat.getModel().setSelectedItem("");
		bisTag.getModel().setSelectedItem("");
	}
	
	/**
	 * Bildersuche starten
	 */
	private void searchNow() {
		search();
	}
	
	/**
	 * Bilder zur aktuellen Auswahl suchen und die Anzahl der Treffer anzeigen
	 */
	public void search() {
		// Only the first album found contributes its closed sequence; when there is none, null is
		// passed on.
		List<PM_Sequence> albums = getTempListForSearch();
		PM_SequenceAlbum seq = getSequenceForSearch(albums.isEmpty() ? null : albums.get(0));
		try {
			PM_SearchLucene searchLucene = new PM_SearchLucene();
			searchResultList = searchLucene.getPictureList(seq);
		} catch (Exception ex) {
			PM_Log.inst().error(TAG, "#searchSize. " + ex.getMessage(), null);
			hitsAll = 0;
			searchResultList = new ArrayList<PM_Picture>();
		}
		/*
		 * Zeigt die Anzahl der gefundenen Bilder an 
		 */
		setHits(searchResultList.size());
		// Code 0 tells listeners that the list changed without an arrow button being pressed.
		fireChangeListener(0);
	}
	
	public static void addChangeListener(PM_Listener listener) {
		// contains uses equals, so registering the same listener twice has no effect.
		if (!changeListener.contains(listener)) {
			changeListener.add(listener);
		}
	}

	private void fireChangeListener(int nr) {
		// Each listener gets its own PM_Action wrapping the same result list; the boolean each
		// returns is ignored.
		for (PM_Listener listener : changeListener) {
			listener.actionPerformed(new PM_Action(searchResultList, nr));
		}
	}

	//[ ----- ---------------------------------------------
	
	private void setEnableIndex1() {
		// A null or empty text counts as no value and gives the window background; any other text
		// turns the button red.
		String text = index1.getText();
		if(text == null || text.length() == 0) {
			clearButtonIndex1.setBackground(COLOR_WINDOW_BACKGROUND);
		}else {
			clearButtonIndex1.setBackground(Color.RED);
		}
	}

	private void setEnableIndex2() {
		String text = index2.getText();
		if(text == null || text.length() == 0) {
			clearButtonIndex2.setBackground(COLOR_WINDOW_BACKGROUND);
		}else {
			clearButtonIndex2.setBackground(Color.RED);
		}
	}

	private void setEnableAlbum() {
		String text = album.getText();
		if(text == null || text.length() == 0) {
			clearButtonAlbum.setBackground(COLOR_WINDOW_BACKGROUND);
		}else {
			clearButtonAlbum.setBackground(Color.RED);
		}
	}
	
	/**
	 * Only the date and category buttons are recoloured here; the index and album buttons are
	 * recoloured by their own setEnable methods.
	 */
	private void setEnableClearButtons() {
		setDatumEnable();
		setQsEnable();
	}
	
	private void doClearQS() {
		// setSelected does not fire ActionEvents in Swing, so unchecking here starts no search.
		q1.setSelected(false);
		q2.setSelected(false);
		q3.setSelected(false);
		q4.setSelected(false);
		q5.setSelected(false);
		q6.setSelected(false);
		setQsEnable();
	}

	private void setQsEnable() {
		// True as soon as any one of the six boxes is checked.
		boolean hasData = false;
		if(q1.isSelected()) {
			hasData = true;
		}
		if(q2.isSelected()) {
			hasData = true;
		}
		if(q3.isSelected()) {
			hasData = true;
		}
		if(q4.isSelected()) {
			hasData = true;
		}
		if(q5.isSelected()) {
			hasData = true;
		}
		if(q6.isSelected()) {
			hasData = true;
		}
		if(hasData) {
			clearButtonQS.setBackground(Color.RED);
		}else {
			clearButtonQS.setBackground(COLOR_WINDOW_BACKGROUND);
		}
	}

	private void doClearIndex1() {
		index1.setText("");
		setEnableIndex1();
	}

	private void doClearIndex2() {
		index2.setText("");
		setEnableIndex2();
	}

	private void doClearAlbum() {
		album.setText("");
		setEnableAlbum();
	}
	
	/**
	 * alle Auswahlen loeschen und die Trefferzahl zuruecksetzen
	 */
	public void doClearHits() {
		// The form is cleared first, which also resets the text of the hit button; hitsAll is then
		// brought to the same 0.
		doClearAlle();
		hitsAll = 0;
	}

	/**
	 * alle Auswahlen loeschen
	 */
	public void doClearAlle() {
		// Empties the result before the fields are cleared, so the fire at the end hands listeners
		// an empty list with code 0.
		searchResultList = new ArrayList<PM_Picture>();
		doClearIndex1();
		doClearIndex2();
		doClearDatum();
		doClearQS();
		doClearAlbum();
		
		// doClearDatum does not recolour, so the date button is reset here directly; the other
		// buttons are recoloured by their own clear methods.
		clearButtonDatum.setBackground(COLOR_WINDOW_BACKGROUND);
		buttonHits.setText("0");
		fireChangeListener(0);
	}

	private void setDatumEnable() {
		boolean hasData = false;
		// Expects each date list to have a non-null String selected, since the value is cast and
		// trimmed without a check.
		String jahr = ((String)vonJahr.getSelectedItem()).trim();
		String monat = ((String)vonMonat.getSelectedItem()).trim();
		String tag = ((String)vonTag.getSelectedItem()).trim();
		String bisJahr1  = ((String)bisJahr.getSelectedItem()).trim();
		String bisMonat1 = ((String)bisMonat.getSelectedItem()).trim();
		String bisTag1 = ((String)bisTag.getSelectedItem()).trim();
		// Red as soon as any one of the six date parts is non-empty after trimming.
		if(!(jahr.length()==0
				&& monat.length()==0
				&& tag.length()==0
				&& bisJahr1.length()==0 
				&& bisMonat1.length()==0 
				&& bisTag1.length()==0)) {
			hasData = true;
		}
		if(hasData) {
			clearButtonDatum.setBackground(Color.RED);
		}else {
			clearButtonDatum.setBackground(COLOR_WINDOW_BACKGROUND);
		}
	}

	//[ ----- -----Bildersuche konfigurieren(Sequenz) -----

	/**
	 * Suchsequenz aus den Eingaben des Formulars erzeugen
	 */
	public PM_SequenceAlbum getSequenceForSearch(PM_Sequence closedSequence) {
		// Builds a new sequence on every call. For example, from year "2010", month "05" and an
		// empty day, von becomes "2010.05", and with q2 and q5 checked the category string becomes
		// "25".
		PM_SequenceAlbum seq = new PM_SequenceAlbum();
		seq.setSequenceForSearch(closedSequence);
		seq.setIndex(index1.getText());
		seq.setOrt(index2.getText());
		seq.setVon(getDatum(((String)vonJahr.getSelectedItem()).trim(),
				((String)vonMonat.getSelectedItem()).trim(),
				((String)vonTag.getSelectedItem()).trim()));
		seq.setBis(getDatum(((String)bisJahr.getSelectedItem()).trim(),
				((String)bisMonat.getSelectedItem()).trim(),
				((String)bisTag.getSelectedItem()).trim()));
		
		// Digits are added in ascending order and only for checked boxes; no box checked gives an
		// empty string.
		String categories = "";
		if(q1.isSelected()) {
			categories += "1";
		}
		if(q2.isSelected()) {
			categories += "2";
		}
		if(q3.isSelected()) {
			categories += "3";
		}
		if(q4.isSelected()) {
			categories += "4";
		}
		if(q5.isSelected()) {
			categories += "5";
		}
		if(q6.isSelected()) {
			categories += "6";
		}
		seq.setCategogy(categories);
		
		return seq;
	}
	
	/**
	 * die geschlossenen Sequenzen der im Album-Feld genannten Alben
	 */
	public List<PM_Sequence> getTempListForSearch() {
		// Collects, for each key found in the album field, the closed sequence of that album, and
		// skips albums without one and non-album sequences.
		List<PM_Sequence> tempList = new ArrayList<PM_Sequence>();
		List<PM_Sequence> list = getSequenceList(album.getText());
		if(!list.isEmpty()) {
			for (PM_Sequence seq : list) {
				if(seq instanceof PM_SequenceAlbum) {
					PM_SequenceAlbum seqAlb = (PM_SequenceAlbum)seq;
					if(seqAlb.hasClosedSequence()) {
						tempList.add(seqAlb.getClosedSequence());
					}
				}
			}
		}
		return tempList;
	}

	/**
	 * alle Sequenzten fuer Auswahl gefunden
	 * @param s Text mit den Album-Schluesseln
	 * @return Liste mit gefundenen Sequenzen
	 */
	public List<PM_Sequence> getSequenceList(String s) {
		// Splits the text at the delimiter, trims each part and appends the delimiter again to
		// form the map key. With delimiter d and text "A d B", the keys "Ad" and "Bd" are looked
		// up. Unknown keys are skipped, order and duplicates are kept, and the split escapes only
		// one character, so a single-character delimiter is assumed.
		List<PM_Sequence> list = new ArrayList<PM_Sequence>();
		Hashtable<String, PM_Sequence> sequenceMap = PM_TreeModelAlbum.getInstance().getSequenceMap(); 
		String delim = PM_SequenceAlbum.getKeyDelimiter();
		String[] splits = s.split("\\" + delim);
		for (String string : splits) {
			String key = string.trim() + delim;
			if(sequenceMap.containsKey(key)) {
				PM_Sequence sequence = sequenceMap.get(key);
				list.add(sequence);
			}
		}
		return list;
	}

	/**
	 * Datum als JJJJ, JJJJ.MM oder JJJJ.MM.TT zusammensetzen
	 * @param j Jahr
	 * @param m Monat
	 * @param t Tag
	 * @return JJJJ.MM.TT
	 */
	private String getDatum(String j, String m, String t) {
		// Builds the most precise date the parts allow. ("2010","05","12") gives "2010.05.12",
		// ("2010","05","") gives "2010.05", ("2010","","12") gives "2010" because a day needs a
		// month, and ("","05","12") gives "".
		if(j.length() != 4) {
			return "";
		}
		if(m.length() != 2) {
			return j;
		}
		if(t.length() != 2) {
			return j + "." + m;
		}
		return j + "." + m + "." + t;
	}

	/**
	 * Toggles the matching checkbox. Any other number changes no box but still recolours and
	 * searches.
	 */
	private void keyPressedKategorie(int zahl) {
		if(zahl == 1) {
			q1.setSelected(!q1.isSelected());
		}
		if(zahl == 2) {
			q2.setSelected(!q2.isSelected());
		}
		if(zahl == 3) {
			q3.setSelected(!q3.isSelected());
		}
		if(zahl == 4) {
			q4.setSelected(!q4.isSelected());
		}
		if(zahl == 5) {
			q5.setSelected(!q5.isSelected());
		}
		if(zahl == 6) {
			q6.setSelected(!q6.isSelected());
		}
		setQsEnable();
		searchNow();
	}
	
	/**
	 * Creates actions that toggle categories 1 to 4 through keyPressedKategorie.
	 */
	private void initKeyBindigs() {
		AbstractAction action1 = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyPressedKategorie(1);
			}
		};
		
		AbstractAction action2 = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyPressedKategorie(2);
			}
		};

		AbstractAction action3 = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyPressedKategorie(3);
			}
		};
		
		AbstractAction action4 = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				keyPressedKategorie(4);
			}
		};

	}

	@Deprecated
	private void darstellungAlbum(PM_Sequence seq) {
		if( !(seq instanceof PM_SequenceAlbum) ) {
			System.out.println("[ error ] no album instance: " + seq );
			return;
		}
		PM_SequenceAlbum album = (PM_SequenceAlbum)seq;
		if(album.getClosedSequence() == null) {
		}
		String von = album.getVon();
		String bis = album.getBis();
		// von and bis are split at the dots, so "2010.05" selects year "2010", month "05" and an
		// empty day.
		vonJahr.getModel().setSelectedItem(getJJ(von));
		vonMonat.getModel().setSelectedItem(getMM(von));
		vonTag.getModel().setSelectedItem(getTT(von));
		bisJahr.getModel().setSelectedItem(getJJ(bis));
		bisMonat.getModel().setSelectedItem(getMM(bis));
		bisTag.getModel().setSelectedItem(getTT(bis));

		index1.setText(album.getIndex());
		setEnableIndex1();
		
		index2.setText(album.getOrt());
		setEnableIndex2();
		
		setQS(album.getCategogy());
	}

	/**
	 * "2010.05" gives "2010". An empty string splits into one empty part, so the result is "" as
	 * well.
	 */
	private String getJJ(String s) {
		String[] splits = s.split("\\.");
		if(splits.length >= 1) {
			return splits[0];
		}
		return "";
	}
	
	/**
	 * The month is the second part, so "2010" alone gives "".
	 */
	private String getMM(String s) {
		String[] splits = s.split("\\.");
		if(splits.length >= 2) {
			return splits[1];
		}
		return "";
	}
	
	/**
	 * The day needs all three parts, as in "2010.05.12".
	 */
	private String getTT(String s) {
		String[] splits = s.split("\\.");
		if(splits.length >= 3) {
			return splits[2];
		}
		return "";
	}
	
	private void setQS(String s) {
		// Only checks boxes, never unchecks them, so "135" checks q1, q3 and q5 and leaves the
		// other boxes as they were.
		if(s.indexOf("1") >= 0) {
			q1.setSelected(true);
		}
		if(s.indexOf("2") >= 0) {
			q2.setSelected(true);
		}
		if(s.indexOf("3") >= 0) {
			q3.setSelected(true);
		}
		if(s.indexOf("4") >= 0) {
			q4.setSelected(true);
		}
		if(s.indexOf("5") >= 0) {
			q5.setSelected(true);
		}
		if(s.indexOf("6") >= 0) {
			q6.setSelected(true);
		}
		setQsEnable();
	}
	
}
