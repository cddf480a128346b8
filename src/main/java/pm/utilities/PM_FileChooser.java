package pm.utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import pm.other.logging.PM_Log;
import pm.server.access.PM_Access;
import pm.server.access.PM_AccessLocal;
import pm.window.windows_main.PM_WindowMain;

/**
 * Import von Bildern mit dem Filechooser
 */
public class PM_FileChooser extends JPanel implements PM_Interface {
  /**
   * Base of the modal file chooser dialogs. Subclasses build the panels in getEntirePanel. They
   * must create listChooser through getLeft and, for the no-argument constructor, also set
   * splitPane.
   */
  private static final String TAG = PM_FileChooser.class.getSimpleName();

  protected JDialog dialog;
  // rechts Arbeitsbereich
  protected PM_ListChooser listChooser;
  public JSplitPane splitPane; // im rechten Arbeitsbereich
  protected final DefaultListModel listModel = new DefaultListModel();
  public Preview preview;
  private JTextField textFieldParent;
  private final JComboBox<File> driveLetter = new JComboBox<File>();
  // links ausgewählte Daten
  protected Selected listSelected;
  // mit dem FileChooser ausgewählte Files
  protected List<File> selectedFiles = new ArrayList<File>();
  // mit dem Filechooser zum einzippen ausgewählte Objekte
  protected File fileSelected = null;
  // Buttons im unteren Bereich
  protected JButton quit;
  protected JButton approval; // Übernehmen
  // rückgabe an aufrufende Methode
  protected static List<File> filesSelected = new ArrayList<File>();

  /**
   * Konstruktor für DirChooser
   */
  public PM_FileChooser () {
    JPanel panel = getEntirePanel();
    dialog = new JDialog(PM_WindowMain.getInstance(), true);
    dialog.getContentPane().add(panel);
    dialog.setAlwaysOnTop(true);
    Dimension d = new Dimension(800, 400);
    dialog.setLocation(PM_Utils.getLocation(d));
    dialog.pack();
    // This runs after pack, because the split pane has no width before layout. It needs
    // getEntirePanel to have set splitPane.
    splitPane.setDividerLocation(splitPane.getSize().width / 2);
  }

  public JDialog getDialog () {
    return dialog;
  }

  public PM_ListChooser getListChooser () {
    return listChooser;
  }

  /**
   * Konstruktor für File-Chooser
   * 
   * @param parent
   *          startet den Dialog mit diesem Parentfile
   * @param files
   *          die Liste gibt die Daten zurück
   */
  public PM_FileChooser (File parent, List<File> files) {
    // The caller's list object itself is stored, not a copy.
    selectedFiles = files;
    filesSelected.clear(); // cancel or close leaves no files
    dialog = new JDialog(PM_WindowMain.getInstance(), true);
    dialog.getContentPane().add(getEntirePanel());
    dialog.setAlwaysOnTop(true);
    // Parentfile für ListChooser -Bezeichner kommt von Subklasse
    listChooser.setParentFile(parent);
  }

  /**
   * holt sich aus den Subklassen die jeweils erzeugten speziellen JPanel.
   * Erzeugt den Rest
   * 
   * @return das Gesamtpanel
   */
  protected JPanel getEntirePanel () {
    return null;
  }

  /***
   * liefert das zuletzt eingestellte/angeclickte (!) Selectionfile zurück, um
   * die Auswahl bei einem erneuten Aufruf direkt zu setzen
   * 
   * @return File (Verzeichnis)
   */
  public File getSelectionDir () {
    return new File(textFieldParent.getText());
  }

  /**
   * liefert das Splitpane für Änderungen an Subklassen zurück
   * 
   * @return Splitpane
   */
  public JSplitPane getSplitScreen () {
    return splitPane;
  }

  /**
   * Oberer Bereich mit dem Link auf das Elternverzeichnis
   */
  protected JPanel getTop () {
    // addDriveLetter runs before textFieldParent exists, which is why
    // addComboBoxListForDriveLetter checks it for null.
    JPanel filePanel = new JPanel();
    filePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    addDriveLetter(filePanel);
    textFieldParent = PM_Utils.getJTextField("");
    textFieldParent.setColumns(30);
    textFieldParent.setEditable(false);
    filePanel.add(textFieldParent, BorderLayout.CENTER);
    return filePanel;
  }

  /**
   * Erzeuge Pulldown mit Laufwerksbuchstaben
   * 
   * @param pnlFile
   *          im oberen Bereich
   */
  private void addDriveLetter (JPanel pnlFile) {
    // There are no drive letters on Linux, so the combo box is neither filled nor added.
    if (PM_Utils.isLinux()) {
      return;
    }
    addComboBoxListForDriveLetter();
    ItemListener itemListener = new ItemListener() {
      @Override
      public void itemStateChanged (ItemEvent e) {
        // Index 0 is the empty placeholder, and selecting it keeps the current directory. A drive
        // that no longer exists is ignored too.
        if (driveLetter.getSelectedIndex() == 0) {
          return;
        }
        Object obj = driveLetter.getSelectedItem();
        if (obj instanceof File) {
          File f = (File) obj;
          if (f.exists()) {
            listChooser.setParentFile(f);
          }
        }
      }
    };
    driveLetter.addItemListener(itemListener);
    PopupMenuListener popMenuListener = new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible (PopupMenuEvent e) {
        // The list is rebuilt each time it opens, so drives attached in the meantime appear.
        addComboBoxListForDriveLetter();
      }
      @Override
      public void popupMenuWillBecomeInvisible (PopupMenuEvent e) {
      }
      public void popupMenuCanceled (PopupMenuEvent e) {
      }
    };
    driveLetter.addPopupMenuListener(popMenuListener);
    pnlFile.add(driveLetter);
  }

  /**
   * drive letter selection
   */
  private void addComboBoxListForDriveLetter () {
    driveLetter.removeAllItems();
    File empty = new File("");
    File file = null;
    if (textFieldParent != null) {
      file = new File(textFieldParent.getText());
      // follow till the root of the file system
      while (file != null) {
        file = file.getParentFile();
      }
    }
    // The empty File always sits at index 0, and the item listener relies on that.
    driveLetter.addItem(empty);
    for (File cur : File.listRoots()) {
      // I have the feeling, that if this drive is a physical device
      // and nothing is plugged in, we will not get the correct result for
      // listFiles
      // test if parent is correct too
      if (cur.exists() && cur.listFiles() != null && cur.listFiles().length != 0) {
        driveLetter.addItem(cur);
      }
    }
  }

  /**
   * Unterer Bereich mit "Übernehmen" und "Abbrechen"
   * 
   * @return Gesamtpanel "System"
   */
  protected JPanel getBottom () {
    JPanel pnlSouth = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    pnlSouth.setAlignmentY(Component.TOP_ALIGNMENT);
    pnlSouth.add(PM_Utils.getHelpButton("dialog-import", dialog));
    approval = new JButton("Übernehmen");
    approval.setEnabled(false);
    approval.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed (ActionEvent e) {
        // Cleared first, so the result holds exactly the entries shown in the selected list.
        filesSelected.clear();
        Object obj;
        Enumeration en = listModel.elements();
        while (en.hasMoreElements()) {
          obj = en.nextElement();
          if (obj instanceof File) {
            filesSelected.add((File) obj);
          }
        }
        dialog.dispose();
      }
    });
    pnlSouth.add(approval);
    quit = new JButton("Abbrechen");
    quit.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed (ActionEvent e) {
        // Cancel empties the shown selection.
        listSelected.clear();
        fileSelected = null;
        dialog.dispose();
      }
    });
    pnlSouth.add(quit);
    return pnlSouth;
  }

  /**
   * setzt die Verfügbarkeit des Buttons "Übernehmen"
   * 
   * @param b
   *          Enable ja/nein
   */
  protected void setApprovalEnable (boolean b) {
    // The button stays disabled until addFile has run, and removeSelectedFile disables it again
    // once the list is empty.
    approval.setEnabled(b);
  }

  protected JPanel getRight () {
    return null;
  }

  protected JPanel getLeft (int meldung) {
    // Model für den ListChooser setzen
    listChooser = new PM_ListChooser(meldung);
    listChooser.addChangeListener(new PM_Listener() {
      @Override
      public boolean actionPerformed (PM_Action evt) {
        // Events carrying no File return true without any action.
        int type = evt.getType();
        File f = null;
        if (evt.getObject() instanceof File) {
          f = (File) evt.getObject();
        }
        if (f == null) {
          return true;
        }
        switch (type) {
          case 1 : // einfach linksklick zum Auswaehlen
            Path tlpd = PM_AccessLocal.getInstance().getTLPD();
            // The path field turns red when startsWithOtherPath gives a non-negative result for
            // the TLPD and the clicked file, and black otherwise.
            int result = PM_Utils.startsWithOtherPath(tlpd, f.toPath());
            if (result >= 0) {
              textFieldParent.setForeground(Color.RED);
            } else {
              textFieldParent.setForeground(Color.BLACK);
            }
            textFieldParent.setText(f.getPath());
            break;
          case 2 : // einfach doppelclick zum Uebermitteln
            if (PM_Utils.isClientRemote()) {
              // nothing todo
            }
            selectLeftFile(f);
            break;
          case 3 : // zum Anzeigen des Bildes
            // The subclass decides the listener's return value here; the base version returns
            // false.
            return displayFile(f);
        }
        return true;
      }
    });
    JPanel pnlGesamt = new JPanel();
    pnlGesamt.setLayout(new BorderLayout()); // Layout setzen
    pnlGesamt.add(new JScrollPane(listChooser), BorderLayout.CENTER);
    pnlGesamt.setBorder(new EmptyBorder(5, 5, 5, 5));
    return pnlGesamt;
  }

  /**
   * provide the displaying of an picture. override this in subclasses, if
   * necessary
   * 
   * @param f
   *          file to display
   * @return false/true (in general only true, if we want to continue)
   */
  protected boolean displayFile (File f) {
    return false; // wird in Subklassen ueberschrieben
  }

  protected void selectLeftFile (File file) {
    // wird in Subklassen ueberschrieben
  }

  /**
   * Hole das Resultat aus dem Filechooser
   * 
   * @return alle ausgewählten Dateien
   */
  public List<File> getSelectedFiles () {
    return null;
  }

  /**
   * Compares absolute forms, so a relative name and its absolute path from the working directory
   * count as the same file.
   */
  private boolean listModelHasFile (File paramFile) {
    Object object;
    File fileExists;
    Enumeration enumeration = listModel.elements();
    // suche alle bereits ausgewählten
    while (enumeration.hasMoreElements()) {
      object = enumeration.nextElement();
      // vergleiche File-Paar
      if (object instanceof File) {
        fileExists = (File) object;
        if (paramFile.getAbsoluteFile().equals(fileExists.getAbsoluteFile())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * PreviewPanel (Anzeige der Bilder links) Wird gebraucht, um Bilder
   * maßstäblich anzuzeigen, alle anderen Files werden ignoriert
   */
  public class Preview extends JPanel {
    private Image img;
    public Preview () {
      Dimension size = new Dimension(200, 200);
      setPreferredSize(size);
      setMaximumSize(size);
    }

    public void updateImage (File f) {
      img = null;
      if (f == null) {
        repaint();
        return;
      }
      // Non-picture files and unreadable pictures leave img null, which paints "Not an image".
      // ImageIO.read also returns null when no reader fits.
      if (PM_MediaMimeTypes.getInstance().isPictureFile(f)) {
        try {
          img = ImageIO.read(f);
        } catch (IOException ex) {
          img = null; // Bild konnte nicht angezeigt werden
        }
      }
      // else: es liegt kein Bild vor
      repaint();
    }

    /*
     * paintComponent muss überschrieben werden, um selbst malen zu können.
     */
    @Override
    public void paintComponent (Graphics g) {
      g.setColor(Color.gray);
      g.fillRect(0, 0, getWidth(), getHeight());
      if (img != null) {
        int wi = img.getWidth(null);
        int hi = img.getHeight(null);
        // The longest side is scaled to 200 px, e.g. 4000 x 3000 becomes 200 x 150. The label
        // shows these scaled sizes, not the original ones.
        double bi = Math.max(wi, hi);
        double previewSize = 200.;
        double scale = previewSize / bi;
        wi *= scale;
        hi *= scale;
        g.drawImage(img, 0, 0, wi, hi, null);
        String size = wi + " x " + hi;
        // schatteniger Effekt
        g.setColor(Color.black);
        // Black text one pixel lower and to the right, under the white text, gives the shadow.
        g.drawString(size, 31, 196);
        g.setColor(Color.white);
        g.drawString(size, 30, 195);
      } else {
        g.setColor(Color.black);
        g.drawString("Not an image", 30, 100);
      }
    }
  }

  /**
   * ListSelected (Anzeige ausgewählter Files)
   */
  public class Selected extends JList {
    public Selected () {
      // Model für die "Selected-Daten" fuellen
      setModel(listModel);
      Dimension size = new Dimension(200, 200);
      setPreferredSize(size);
    }

    /**
     * Anzeige loeschen
     */
    public void clear () {
      listModel.clear();
    }

    /**
     * wieviel Eintraege in der Anzeige
     * 
     * @return die Anzahl
     */
    public int getCount () {
      return listModel.size();
    }

    /**
     * loesche die selektierten Daten
     */
    public void removeSelectedFile () {
      // löscht in Abhängigkeit vom Selektierten in der Klasse Selected
      List selectedListe = Selected.this.getSelectedValuesList();
      for (Object l : selectedListe) {
        listModel.removeElement(l);
      }
      // wenn null Einträge, kein Button verfügbar
      if (listModel.isEmpty()) {
        approval.setEnabled(false);
      }
    }

    /**
     * Dateien auf dem Bildschirm anzeigen
     * 
     * @param liste
     */
    public void addFiles (List<File> liste) {
      for (File f : liste) {
        // Duplicates by absolute path are skipped, and this method does not enable the approval
        // button.
        if (!listModelHasFile(f)) {
          listModel.addElement(f);
        }
      }
    }

    /**
     * Taste "Auswaehlen"
     */
    public void addFile () {
      for (int i : listChooser.getSelectedIndices()) {
        if (i >= 0) {
          Object obj = listChooser.getElementAt(i);
          if (obj instanceof File) {
            File f = (File) obj;
            // das f nicht noch einmal einfuegen
            if (!listModelHasFile(f)) {
              Path sourcePath = PM_Access.getInstance().getTLPD();
              if (Files.exists(sourcePath)) {
                // Only a remote client leaves out the TLPD itself. If the comparison fails, the
                // error is logged and the file is left out.
                if (PM_Utils.isClientRemote()) {
                  try {
                    if (Files.isSameFile(sourcePath, f.toPath())) {
                      // Archiv selbst darf hier nicht angerechnet werden
                      continue;
                    }
                  } catch (IOException ex) {
                    PM_Log.inst().error(TAG, "#addFile. cannot compare two path. " + ex.getMessage(), null);
                    continue; // wenn nicht geklappt, nicht beachten
                  }
                }
              }
              listModel.addElement(f);
            }
          }
        }
      }
      approval.setEnabled(true); // auf Aktiv stellen
    }
  }
}
