/*
 * Shows and edits a text description belonging to a sequence album: the first stored line goes
 * into a one-line subject field and every later line into a text area. displaySequenceDescription
 * is the entry point for a clicked tree node; it first writes back any pending edit of the
 * previously shown album, then loads the lines through a new PM_SequenceDescriptionIO and shows
 * them read-only until Edit is pressed. One shared DocumentListener sets the documentChanged flag
 * on user edits and recolours the name label; programmatic text changes detach it first so they do
 * not count as edits. Delete removes the file and Undo restores the lines loaded last. The album
 * name is read from the tree window set by setTreeWindow.
 */
package pm.window.windows_sub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

import pm.other.inout.PM_SequenceDescriptionIO;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.sequence.PM_Sequence;
import pm.other.sequence.PM_SequenceAlbum;
import pm.other.sequence.PM_TreeWindowAlbum;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowMain;

/**
 * An der Serie lassen sich Texttitel und Beschreibungen anlegen.
 */
public class SubWindowEditSequDescriptionUI extends SubWindowBaseUI {
    private static final String TAG = SubWindowEditSequDescriptionUI.class.getSimpleName();

    private PM_TreeWindowAlbum treeWindowAlbum;

    /**
     * True after a user edit since the last load, undo, delete or write-back; clearDescription_
     * writes back only when it is set.
     */
    private boolean documentChanged = false;
    private PM_SequenceAlbum sequenceAlbum = null;
    private PM_Sequence sequence = null;
    private String sequenceName = null;
    /**
     * Replaced for each album that is displayed; it stays null until the first album is shown,
     * which is why the Delete action checks it.
     */
    private PM_SequenceDescriptionIO sequenceDescriptionIO = null;
    /**
     * Lines as read from the description file; the Undo button redisplays exactly these, and
     * clearing resets them to an empty list.
     */
    private List<String> linesOrig = new ArrayList<>();

    private JPanel lineNameSize = null;
    private JLabel shortName = null;

    private JPanel lineButtonEdit = null;
    private JButton buttonEdit = null;
    private JPanel lineButtonDelete = null;
    private JButton buttonDelete = null;
    private JPanel lineButtonUndo = null;
    private JButton buttonUndo = null;

    // At least 2 lines: the subject Line 1 Text - Line 2+ the Description Text
    private JPanel lineSubject = null;
    private JTextField subject = null;

    private final JTextArea textArea = new JTextArea();
    /**
     * One listener instance is shared by both documents, so removeDocumentListeners detaches
     * exactly the object that addDocumentListeners attached.
     */
    private final DocumentListener documentListener;

    public SubWindowEditSequDescriptionUI(PM_WindowBase windowBase) {
        super();
        documentListener = getDocumentListener();
        init();
    }

    public void setTreeWindow(PM_TreeWindowAlbum treeWindowAlbum) {
        this.treeWindowAlbum = treeWindowAlbum;
    }

    public void displaySequenceDescription(DefaultMutableTreeNode treeClickedAlbumNode) {

        // For a node that is not a sequence album, pending edits of the previous album are still
        // written back by clearDescription before all controls are disabled.
        if (!(treeClickedAlbumNode.getUserObject() instanceof PM_SequenceAlbum)) {
            clearDescription();

            setButtonsEnabled(false);
            subject.setEnabled(false);
            textArea.setEnabled(false);
            return;
        }

        setButtonsEnabled(true);
        // clearDescription runs while sequenceDescriptionIO still belongs to the previously shown
        // album, so its pending edits are written to that album and not to the new one.
        clearDescription();

        sequenceAlbum = (PM_SequenceAlbum) treeClickedAlbumNode.getUserObject();
        sequence = sequenceAlbum.getClosedSequence();
        // The name is taken from treeWindowAlbum, so setTreeWindow must have been called before an
        // album node is displayed.
        sequenceName = getSequenceName();
        setDocumentChanged(false);

        try {
            sequenceDescriptionIO = new PM_SequenceDescriptionIO(sequenceAlbum, sequence);

            this.linesOrig = sequenceDescriptionIO.getDescriptionFileLines();
        } catch (Exception e) {
            PM_Log.inst()
                  .error(TAG, "#displaySequenceDescription. " + e.getMessage(), null);
            // On a read failure the fields stay cleared, nothing is displayed, and all controls
            // are disabled as for a node that is no album.
            setButtonsEnabled(false);
            subject.setEnabled(false);
            textArea.setEnabled(false);
            return;
        }

        // The fields start read-only; they become editable only through the Edit button.
        displayWindow(linesOrig);

        // In read-only mode the fields are enabled but not editable, so the text stays readable
        // and selectable while the buttons are off.
        if (PM_Utils.isReadOnly()) {
            setButtonsEnabled(false);
            subject.setEnabled(true);
            subject.setEditable(false);
            textArea.setEnabled(true);
            textArea.setEditable(false);
        }
    }

    public void clearDescription() {
        // Avoid to see the write-back as a document change
        removeDocumentListeners();
        clearDescription_();
        addDocumentListeners();
    }

    /**
     * Write-back happens before the fields are emptied because it reads the edited text from them.
     * If the write fails, the error is only logged and the fields are cleared anyway.
     */
    private void clearDescription_() {
        if (isDocumentChanged()) {
            try {
                writeBackDocument();
            } catch (Exception e) {
                PM_Log.inst()
                      .error(TAG, "#clearDescription. Cannot write back Document", null);
            }
        }
        displaySequenceName("", Color.WHITE);
        subject.setText("");
        textArea.setText("");
        this.linesOrig = new ArrayList<>();
        setDocumentChanged(false);
    }

    /**
     * A null name keeps the current label text and changes only its colour, which is how
     * setDocumentChanged recolours the label.
     */
    private void displaySequenceName(String name, Color color) {
        if (name != null) {
            shortName.setText("Serie: " + name);
        }
        shortName.setForeground(color);
    }

    private void displayWindow(List<String> lines) {
        // Avoid to see the displaying as a document change
        removeDocumentListeners();
        displayWindow_(lines);
        addDocumentListeners();
    }

    /**
     * The subject is preset with the sequence name and replaced by the first line when there is
     * one. For example, lines "Holiday", "Day 1", "Day 2" give the subject "Holiday" and the text
     * "Day 1\nDay 2\n". An empty list leaves the sequence name as the subject and an empty text
     * area.
     */
    private void displayWindow_(List<String> lines) {
        displaySequenceName(this.sequenceName, Color.LIGHT_GRAY);
        subject.setText(sequenceName);
        textArea.setText("");

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (i == 0) {
                subject.setText(line);
            } else {
                textArea.append(line + "\n");
            }
        }
        subject.setEditable(false);
        textArea.setEditable(false);
    }

    /**
     * Returns an empty string while no album is selected.
     */
    private String getSequenceName() {
        if (sequenceAlbum == null) {
            return "";
        }
        return treeWindowAlbum.getAlbumName();
    }

    private void setButtonsEnabled(boolean enable) {
        buttonEdit.setEnabled(enable);
        buttonDelete.setEnabled(enable);
        buttonUndo.setEnabled(enable);
    }

    private void writeBackDocument() throws Exception {

        List<String> linesModified = new ArrayList<>();
        linesModified.add(subject.getText());    // 1.line
        Scanner scanner = new Scanner(textArea.getText());
        while (scanner.hasNext()) {                 // 2..n line
            linesModified.add(scanner.nextLine());
        }
        scanner.close();

        String sequNameSubject = sequenceName;
        String subjectText = linesModified.get(0);
        if (linesModified.size() == 1 && subjectText.equals(sequNameSubject)) {
        }

        // The write is done by the IO object of the album that was displayed when the edit
        // happened.
        sequenceDescriptionIO.writeBackDocument(linesModified);

        // mark the current session as modified
        PM_MetadataRootRuntime.getInstance()
                              .setModifiedCurrentSession(true);
    }

    private JPanel getPanel() {

        //------------- line of subject
        lineSubject = new JPanel();
        lineSubject.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel subjectLabel = new JLabel("Kurzbeschreibung: ");
        lineSubject.add(subjectLabel);
        subject = new JTextField("");
        subject.setFont(getFont(subject, 15));
        subject.setColumns(40);
        lineSubject.add(subject);
        // Each released key in the subject field is passed on to the main window.
        KeyListener keyListener = new KeyListener() {

            public void keyTyped(KeyEvent event) {
            }

            public void keyPressed(KeyEvent event) {
            }

            public void keyReleased(KeyEvent event) {
                PM_WindowMain.getInstance()
                             .keyTextFieldPressed(event);
            }
        };
        subject.addKeyListener(keyListener);
        JScrollPane scrollPaneHorizontal = new JScrollPane(lineSubject);
        scrollPaneHorizontal.setHorizontalScrollBarPolicy(
              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPaneHorizontal.setVerticalScrollBarPolicy(
              JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        //-------------- Text area
        JPanel lineTextArea = new JPanel();
        lineTextArea.setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(textArea);
        lineTextArea.add(scrollPane);

        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFont(getFont(textArea, 15));
        // Add ability to use tab and shift-tab for focus traversal
        textArea.addKeyListener(new KeyAdapter() {

            // Tab moves the focus instead of inserting a tab character. Any modifier held, for
            // example Shift, moves it backward.
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_TAB) {
                    if (evt.getModifiers() > 0) {
                        textArea.transferFocusBackward();
                    } else {
                        textArea.transferFocus();
                    }
                }
            }
        });
        // Both text fields turn light gray while they have the focus and white when they lose it.
        textArea.addFocusListener(getFocusListener());
        subject.addFocusListener(getFocusListener());
        // -------------------------------------------------------------------------------
        // Separating line, gray, thick
        JSeparator line = new JSeparator(SwingConstants.HORIZONTAL);
        line.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 20, new Color(224, 224, 224)));

        //********************************************************************************
        // here the assembly of the text panel
        //********************************************************************************
        JPanel windowPanel = new JPanel();

        // The rows are stacked top to bottom: header, sequence name, the three button rows, a
        // separator, the subject and then the text area.
        windowPanel.setLayout(new BoxLayout(windowPanel, BoxLayout.Y_AXIS));
        windowPanel.add(new JScrollPane(subWindowHeader.getPanel()));
        windowPanel.add(getLineLongName());
        windowPanel.add(getLineButtonEdit());
        windowPanel.add(getLineButtonDelete());
        windowPanel.add(getLineButtonUndo());
        windowPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        windowPanel.add(scrollPaneHorizontal);
        windowPanel.add(lineTextArea);

        //--------------------- final preparation
        if (PM_Utils.isReadOnly()) {
            // The buttons are disabled at build time in read-only mode, and
            // displaySequenceDescription disables them again after each display.
            setButtonsEnabled(false);
        }

        return windowPanel;
    }

    // the line showing the sequence name
    private JScrollPane getLineLongName() {
        lineNameSize = new JPanel();
        lineNameSize.setLayout(new FlowLayout(FlowLayout.LEFT));
        FocusListener focusListener = new FocusListener() {

            public void focusLost(FocusEvent e) {
                Component comp = e.getComponent();
                comp.setBackground(Color.white);
            }

            public void focusGained(FocusEvent e) {
                Component comp = e.getComponent();
                comp.setBackground(Color.lightGray);
            }
        };
        // The label starts with a single blank and receives "Serie: " plus the name on each
        // display.
        shortName = PM_Utils.getJLabel(" ");

        lineNameSize.add(shortName);

        JScrollPane scrollPaneHorizontal = new JScrollPane(lineNameSize);
        scrollPaneHorizontal.setHorizontalScrollBarPolicy(
              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPaneHorizontal.setVerticalScrollBarPolicy(
              JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        return scrollPaneHorizontal;
    }

    // -------------------------------------------------------------------------------
    private JPanel getLineButtonEdit() {
        lineButtonEdit = new JPanel();
        lineButtonEdit.setLayout(new FlowLayout(FlowLayout.LEFT));

        buttonEdit = new JButton("Editieren");
        buttonEdit.setBackground(Color.LIGHT_GRAY);

        ActionListener actionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Pressing Edit does not mark the document as changed; only typing, which fires
                // the document listener, does. The green name marks edit mode until the next flag
                // change recolours it.
                shortName.setForeground(Color.GREEN);
                subject.setEnabled(true);
                subject.setEditable(true);
                textArea.setEnabled(true);
                textArea.setEditable(true);
            }
        };
        buttonEdit.addActionListener(actionListener);

        lineButtonEdit.add(buttonEdit);

        JLabel label = new JLabel("Ändern bzw. neu anlegen");
        lineButtonEdit.add(label);

        return lineButtonEdit;
    }

    // -------------------------------------------------------------------------------
    private JPanel getLineButtonDelete() {
        lineButtonDelete = new JPanel();
        lineButtonDelete.setLayout(new FlowLayout(FlowLayout.LEFT));

        buttonDelete = new JButton("Löschen");
        buttonDelete.setBackground(Color.LIGHT_GRAY);

        ActionListener actionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // The listener is detached so that resetting the fields does not set the changed
                // flag.
                removeDocumentListeners();
                subject.setText(sequenceName);
                textArea.setText("");
                // Avoid to see the displaying as a document change
                addDocumentListeners();

                // Clearing the flag keeps a later clearDescription from writing the reset text
                // back as a new description.
                setDocumentChanged(false);
                if (sequenceDescriptionIO != null) {
                    // The file is deleted only when an album has been loaded; the session is then
                    // marked as modified.
                    sequenceDescriptionIO.deleteFile();
                    PM_MetadataRootRuntime.getInstance().setModifiedCurrentSession(true);
                }
            }
        };
        buttonDelete.addActionListener(actionListener);

        lineButtonDelete.add(buttonDelete);

        JLabel label = new JLabel("Serienbeschreibung löschen.");
        lineButtonDelete.add(label);

        return lineButtonDelete;
    }

    // -------------------------------------------------------------------------------
    private JPanel getLineButtonUndo() {
        lineButtonUndo = new JPanel();
        lineButtonUndo.setLayout(new FlowLayout(FlowLayout.LEFT));

        buttonUndo = new JButton("Undo");
        buttonUndo.setBackground(Color.LIGHT_GRAY);

        ActionListener actionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Undo redisplays the lines from the last load without reading the file again, and
                // it leaves the fields read-only until Edit is pressed again. Clearing the flag
                // prevents a write-back of the discarded text.
                displayWindow(linesOrig);
                setDocumentChanged(false);
            }
        };
        buttonUndo.addActionListener(actionListener);

        lineButtonUndo.add(buttonUndo);

        JLabel label = new JLabel("Änderungen rückgängig machen.");
        lineButtonUndo.add(label);

        return lineButtonUndo;
    }

    @Deprecated
    private FocusListener getHighLighter() {
        return new FocusListener() {

            public void focusLost(FocusEvent e) {
                Component comp = e.getComponent();
                comp.setBackground(Color.GRAY);
            }

            public void focusGained(FocusEvent e) {
                Component comp = e.getComponent();
                comp.setBackground(Color.GRAY);
            }
        };
    }

    private Font getFont(Component comp, int fontSize) {

        Font fontOld = comp.getFont();
        // Keeps the component's font family and makes it bold at the given size.
        return new Font(fontOld.getName(), Font.BOLD, fontSize);
    }

    private FocusListener getFocusListener() {
        return new FocusListener() {

            public void focusLost(FocusEvent e) {

                Component comp = e.getComponent();
                comp.setBackground(Color.white);
            }

            public void focusGained(FocusEvent e) {

                Component comp = e.getComponent();
                comp.setBackground(Color.lightGray);
            }
        };
    }

    // --------------------- Document change Management ------------------------------
    private void removeDocumentListeners() {
        subject.getDocument()
               .removeDocumentListener(documentListener);
        textArea.getDocument()
                .removeDocumentListener(documentListener);
    }

    private void addDocumentListeners() {
        subject.getDocument()
               .addDocumentListener(documentListener);
        textArea.getDocument()
                .addDocumentListener(documentListener);
    }

    private DocumentListener getDocumentListener() {
        return new DocumentListener() {

            public void insertUpdate(DocumentEvent event) {
                setDocumentChanged(true);
            }

            public void removeUpdate(DocumentEvent event) {
                setDocumentChanged(true);
            }

            public void changedUpdate(DocumentEvent event) {
                setDocumentChanged(true);
            }
        };
    }

    /**
     * Besides storing the flag, recolours the name label: COLOR_LABEL_CHANGED while edits are
     * pending and light gray otherwise.
     */
    private void setDocumentChanged(boolean documentChanged) {
        this.documentChanged = documentChanged;

        if (documentChanged) {
            displaySequenceName(null, COLOR_LABEL_CHANGED);
        } else {
            displaySequenceName(null, Color.LIGHT_GRAY);
        }
    }

    private boolean isDocumentChanged() {
        return documentChanged;
    }

    /**
     * Unlike the Undo button, this re-reads the lines from the file, and only when edits are
     * pending. A read failure is logged and leaves the fields unchanged. The changed flag is not
     * reset here.
     */
    private void undo() {

        if (!isDocumentChanged()) {
            return;
        }

        //------------------------
        List<String> lines = new ArrayList<>();

        try {
            lines = sequenceDescriptionIO.getDescriptionFileLines();
        } catch (Exception e) {
            PM_Log.inst()
                  .error(TAG, "#displaySequenceDescription. " + e.getMessage(), null);
            return;
        }

        displayWindow(lines);
    }

    // --------------------------- Abstract Methods SubWindowBaseUI -----------------
    protected WindowHeader createSubwindowHeader() {
        return new WindowHeader("Serienbeschreibung editieren", "gui-text");
    }

    protected void addComponentsToSubWindow() {
        // This uses the buttons and fields created in getPanel, so createWindowComplete must have
        // run before this method. The Edit button is set as the default focus.
        setDefaultFocus(buttonEdit);
        newLine(this.buttonEdit);
        newLine(this.buttonDelete);
        newLine(this.buttonUndo);
        newLine(this.subject);
        newLine(this.textArea);
    }

    protected JPanel createWindowComplete() {
        return getPanel();
    }
}
