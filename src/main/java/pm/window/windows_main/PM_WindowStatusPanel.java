/*
 * Builds and keeps the single status bar of the main window. It has a left box with help,
 * picture-count and session buttons, and a right box with four temporary-sequence buttons, a
 * server button and a mode label. The private constructor registers a load listener and runs
 * init(), which lays out both boxes, wraps them in a SubWindowBaseUI, subscribes to delete,
 * root-ready, import, metadata-change and language events, and then binds keys through
 * PM_WindowMain. Events from these sources end in update(), which rewrites button texts and
 * colours from PM_Pictures, PM_SequenceTemp, PM_Session and the start parameters. Temp-button
 * clicks and key presses are forwarded as PM_Action objects to the static listener list.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import pm.other.index.PM_IndexViewImport;
import pm.other.inout.PM_DeletePictures;
import pm.other.inout.PM_LoadBase;
import pm.other.inout.PM_Session;
import pm.other.keybindings.PM_KeyBindings;
import pm.other.logging.PM_Log;
import pm.other.lucene.PM_SearchLucene;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.other.sequence.PM_ModifyAlbum;
import pm.other.sequence.PM_SequenceTemp;
import pm.server.access.PM_Access;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Action;
import pm.utilities.PM_Configuration;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.utilities.PM_ToolTip;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.WindowHeader;

/**
 * The panel shows the window header and status fields.
 */

public class PM_WindowStatusPanel implements PM_Interface {

    private static final String TAG = PM_WindowStatusPanel.class.getSimpleName();

    /**
     * PM_Action types sent to registered listeners: BUTTON_TEMP_SEQU when a temporary sequence is
     * shown by a click or SPACE, BUTTON_TEMP_RIGHT when SHIFT-SPACE is pressed on a temp button.
     */
    public final static int BUTTON_TEMP_SEQU = 4;
    public final static int BUTTON_TEMP_RIGHT = 5;

    /**
     * Listeners added through addActonListener; static, so one list serves every caller, and
     * fireActionListener notifies them in insertion order.
     */
    private static Vector<PM_Listener> actionListener = new Vector<>();

    /**
     * Default background for the panels and buttons; update() puts it back on the session and
     * server buttons when their highlight does not apply.
     */
    private Color bgColor = PM_WindowBase.COLOR_WINDOW_BACKGROUND;

    private JPanel panel = null;

    private WindowHeader subWindowHeader = new WindowHeader();
    /**
     * subWindow wraps the status layout; previousSubWindow remembers which sub window had focus
     * before requestInFocus() moved focus here, so the next toggle can return to it.
     */
    private SubWindowBaseUI subWindow = null;
    private SubWindowBaseUI previousSubWindow = null;

    private JDialog dialog;

    private JButton test = null;

    /**
     * Buttons for the temporary sequences of types 2, 3, 4 and 5 in PM_SequenceTemp, in that
     * order; getTypeTempSequence and getTempType map a button back to its type by identity.
     */
    private JButton tempT = null;
    private JButton tempU = null;
    private JButton tempV = null;
    private JButton tempW = null;

    private PM_ToolTip.PM_Button sizeButton = null;
    private PM_ToolTip.PM_Button sessionButton = null;
    private PM_ToolTip.PM_Button serverIPButton = null;

    /**
     * Set on the first metadata change and cleared after a session zip is written, so the change
     * listener calls update() only once per unsaved session rather than on every change.
     */
    private boolean modified = false;
    private boolean initDone = true;

    private JLabel readOnly;


    /**
     * This class is Singleton
     */
    private static PM_WindowStatusPanel instance = null;

    /**
     * Lazy creation: the first call builds the whole panel, including key bindings that read
     * PM_WindowMain.getInstance(), so the main window has to exist by then.
     */
    public static PM_WindowStatusPanel getInstance() {
        if (instance == null)
            instance = new PM_WindowStatusPanel();
        return instance;
    }

    /**
     * Add listener that is called when a temporary sequence is to be shown.
     *
     * @param listener
     */
    public static void addActonListener(PM_Listener listener) {
        // A listener already in the list (by equals) is not added again, so it is notified only
        // once per event.
        if (!actionListener.contains(listener))
            actionListener.add(listener);
    }

    /**
     * After constructor.
     */
    public void init() {
        // Both side panels must be built before SubWindowBaseUI is created and before the
        // addComponent calls, because they assign sizeButton, sessionButton, the temp buttons and
        // serverIPButton, which would otherwise still be null here.
        JPanel panelLeft = getPanelLeft();
        JPanel panelRight = getPanelRight();
        JPanel panel = new JPanel(new BorderLayout());

        panel.add(panelLeft, BorderLayout.WEST);
        panel.add(panelRight, BorderLayout.EAST);
        subWindow = new SubWindowBaseUI(this.subWindowHeader, panel, sizeButton);
        subWindow.addComponent(sizeButton);
        subWindow.addComponent(sessionButton);
        subWindow.addComponent(tempT);
        subWindow.addComponent(tempU);
        subWindow.addComponent(tempV);
        subWindow.addComponent(tempW);
        subWindow.addComponent(serverIPButton);

        // The outer panel returned by getPanel() only wraps the inner layout; keyBindings()
        // installs the alt UP binding on this outer panel.
        this.panel = new JPanel(new BorderLayout());
        this.panel.add(panel, BorderLayout.CENTER);

        initDone = true;

        // listener for deletion (filesystem)
        PM_DeletePictures.addDeleteListener(new PM_Listener() {
            @Override
            public boolean actionPerformed(PM_Action action) {
                PM_WindowStatusPanel.this.update();
                return true;
            }
        });

        // add change root directory listener
        PM_MetadataRootRuntime.addReadyForUseListener(new PM_Listener() {
                                                          @Override
                                                          public boolean actionPerformed(PM_Action action) {
                                                              // Runs when a metadata root becomes usable; the
                                                              // admin flag is checked first, so an administrator
                                                              // sees the administrator mode even when read-only
                                                              // also holds.
                                                              if (PM_StartParameter.getInstance().isAdmin())
                                                                  readOnly.setText(" Modus: Administrator");
                                                              else if (PM_Utils.isReadOnly())
                                                                  readOnly.setText(" Modus: Nur Lesen ");
                                                              else
                                                                  readOnly.setText(" Modus: Lesen / Schreiben ");
                                                              PM_WindowStatusPanel.this.update();
                                                              return true;
                                                          }
                                                      }
        );

        // add import ready listener
        PM_IndexViewImport.addImportListener(new PM_Listener() {
                                                 @Override
                                                 public boolean actionPerformed(PM_Action action) {
                                                     // Only an import action of type -1 refreshes the
                                                     // panel; every other import event is acknowledged
                                                     // and ignored.
                                                     if (action.getType() != -1) return true;
                                                     PM_WindowStatusPanel.this.update();
                                                     return true;
                                                 }
                                             }
        );

        // add change listener
        PM_MetadataRootRuntime.addChangeListener(action -> {
            // Only the first change refreshes, which turns the session button pink in update();
            // later changes are skipped until the session button resets modified after saving.
            if (!modified) {
                modified = true;
                update();
            }
            return true;
        });

        // add language change listener
        PM_I18n.addChangeListener(action -> {
            // setMsg() just calls update(), so a language switch redraws every text the panel
            // builds.
            setMsg();
            return true;
        });

        // Fills the buttons once now that every component exists, before the key bindings are
        // attached.
        setMsg();
        keyBindings();
    }

    public SubWindowBaseUI getSubwindow() {
        return subWindow;
    }

    /**
     * Toggles focus: from another sub window it saves that one and focuses the status panel; if
     * the status panel is already current, focus goes back to the saved sub window, or nothing
     * happens when none was saved.
     */
    public void requestInFocus() {
        if (subWindow != SubWindowBaseUI.getCurrentSubWindow()) {
            previousSubWindow = SubWindowBaseUI.getCurrentSubWindow();
            subWindow.requestFocus();
        } else if (previousSubWindow != null)
            previousSubWindow.requestFocus();
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Set all buttons disabled. Buttons are updated.
     *
     * @param disable If true, the buttons are disabled.
     */
    public void setButtonsDisable(boolean disable) {
        // The flag is set before update() so that disabling makes update() return without touching
        // texts, while enabling lets it refresh them; the session button, server button and mode
        // label keep their enabled state.
        buttonsDisable = disable;
        sizeButton.setEnabled (!disable);
        tempT.setEnabled (!disable);
        tempU.setEnabled (!disable);
        tempV.setEnabled (!disable);
        tempW.setEnabled (!disable);
        update();
    }

    /**
     * Update panel data.
     */
    public void update() {
        // Returns early while buttons are disabled, and when sizeButton has not been created yet,
        // since the other buttons are built alongside it.
        if (buttonsDisable) return;
        if (sizeButton == null) return;
        int size = PM_Pictures.size();
        // The Lucene search hit limit follows the current picture count.
        PM_SearchLucene.setMaxHits(size);
        sizeButton.setText(String.format(" Bilder: %s ", size));

        PM_SequenceTemp sequenceTemp = PM_SequenceTemp.getInstance();

        String sT = "";
        // A leading '*' marks a temporary sequence with unsaved changes; for example, a modified
        // type 2 holding 3 pictures shows '*' followed by its type name and '(3)'.
        if (sequenceTemp.hasModified(2))
            sT = "*";
        String sU = "";
        if (sequenceTemp.hasModified(3))
            sU = "*";
        String sV = "";
        if (sequenceTemp.hasModified(4))
            sV = "*";
        String sW = "";
        if (sequenceTemp.hasModified(5))
            sW = "*";

        tempT.setText(sT + getTempSize(2));
        tempU.setText(sU + getTempSize(3));
        tempV.setText(sV + getTempSize(4));
        tempW.setText(sW + getTempSize(5));

        String sessionText;
        // With no open session the button keeps its previous text, which starts as the two spaces
        // set in getPanelLeft().
        if (PM_Session.isOpen()) {
            String sessionIdText = "" + PM_Session.getInstance().getCurrentSessionID();
            sessionText = " Session: " + sessionIdText;
            sessionButton.setText(sessionText);
        }

        PM_Configuration.getInstance();
        String encryptString = "-";

        String serverIPText;
        // A local client keeps the plain background and the button's existing text; a remote
        // client shows ' Server: ' followed by server IP, ':' and port on a cyan background.
        if (!PM_Utils.isClientRemote())
            serverIPButton.setBackground(bgColor);
        else {
            serverIPText = "" + PM_StartParameter.getInstance().getServerIP();
            serverIPText += ":" + PM_StartParameter.getInstance().getPort();
            serverIPButton.setText(" Server: " + serverIPText);
            serverIPButton.setBackground(new Color(0, 231, 245));
        }

        // COLOR_STATUS_PANEL_READ_ONLY comes from PM_Interface; the label is recoloured here only
        // in read-only mode, otherwise its colour is left as it is.
        if (PM_Utils.isReadOnly())
            readOnly.setBackground(COLOR_STATUS_PANEL_READ_ONLY);

        // Pink means the current session has changes not yet saved through the session button;
        // when started read-only the button stays plain, matching its disabled state from
        // getPanelLeft().
        if (PM_StartParameter.getInstance().getReadOnly())
            sessionButton.setBackground(bgColor);
        else {
            if (PM_MetadataRootRuntime.getInstance().modifiedCurrentSession())
                sessionButton.setBackground(Color.PINK);
            else
                sessionButton.setBackground(bgColor);
        }
        // The title combines the program version and the access text, and is skipped while
        // PM_WindowMain.getInstance() returns null.
        String infoText = "Photo Manager. Version: " + PM_Utils.getPmVersion()
            + "  " + PM_Access.getInstance().windowTitleTLPD();
        if (PM_WindowMain.getInstance() == null)
            return;
        PM_WindowMain.getInstance().setTitle(infoText);
    }

    //------------------------------ PRIVATE METHODS -----------------------------------------

    /**
     * Private to ensure Singleton class
     */
    private PM_WindowStatusPanel() {
        // Registered before init() so that a data load refreshes the panel; this listener returns
        // false, while those in init() return true.
        PM_LoadBase.addLoadDataListener(new PM_Listener() {
                                            @Override
                                            public boolean actionPerformed(PM_Action action) {
                                                PM_WindowStatusPanel.this.update();
                                                return false;
                                            }
                                        }
        );
        init();
    }

    /**
     * Add all the key bindings to this window.
     */
    private void keyBindings() {
        // Reads the main window panel, so PM_WindowMain must already be constructed; a null
        // instance here throws a NullPointerException.
        JPanel panel = PM_WindowMain.getInstance().getWindowMainPanel();

        // shortcut access to status panel
        // ALT-DOWN: set focus to status panel (here)
        AbstractAction actionStatus = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                PM_WindowStatusPanel.getInstance().requestInFocus();
            }
        };
        // ALT-DOWN anywhere inside the main panel and ALT-UP inside this status panel both call
        // requestInFocus(), so the same keys switch to the status panel and back.
        PM_KeyBindings.getInstance().makeKeyBinding(panel, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
            "alt DOWN", actionStatus);
        AbstractAction actionStatusAlt = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                PM_WindowStatusPanel.getInstance().requestInFocus();
            }
        };
        PM_KeyBindings.getInstance().makeKeyBinding(this.panel, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
            "alt UP", actionStatusAlt);
        //Remove current key binding
        panel.getInputMap().put(KeyStroke.getKeyStroke("alt DOWN"), "none");


        // SPACE on a temp button fires BUTTON_TEMP_SEQU with that button's picture list, the same
        // event a mouse click produces; SHIFT-SPACE fires BUTTON_TEMP_RIGHT instead.
        AbstractAction actionPlay = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                int type = getTempType(e.getSource());
                PM_SequenceTemp sequenceTemp = PM_SequenceTemp.getInstance();
                List<PM_Picture> listToPlay = sequenceTemp.getPictureList(type);
                fireActionListener(listToPlay, BUTTON_TEMP_SEQU, "action");
            }
        };

        AbstractAction actionPlayShift = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                int type = getTempType(e.getSource());
                PM_SequenceTemp sequenceTemp = PM_SequenceTemp.getInstance();
                List<PM_Picture> listToPlay = sequenceTemp.getPictureList(type);
                fireActionListener(listToPlay, PM_WindowStatusPanel.BUTTON_TEMP_RIGHT, "action");
            }
        };

        // Each of the four temp buttons gets both bindings; the ActionEvent source tells the
        // shared actions which sequence to read.
        PM_KeyBindings.getInstance().makeKeyBinding(tempT, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
            "SPACE", actionPlay);
        PM_KeyBindings.getInstance().makeKeyBinding(tempT, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
            "shift SPACE", actionPlayShift);
        PM_KeyBindings.getInstance().makeKeyBinding(tempU, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
            "SPACE", actionPlay);
        PM_KeyBindings.getInstance().makeKeyBinding(tempU, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
            "shift SPACE", actionPlayShift);
        PM_KeyBindings.getInstance().makeKeyBinding(tempV, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
            "SPACE", actionPlay);
        PM_KeyBindings.getInstance().makeKeyBinding(tempV, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
            "shift SPACE", actionPlayShift);
        PM_KeyBindings.getInstance().makeKeyBinding(tempW, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
            "SPACE", actionPlay);
        PM_KeyBindings.getInstance().makeKeyBinding(tempW, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
            "shift SPACE", actionPlayShift);
    }

    /**
     * Unlike getTypeTempSequence(), any source other than T, U or V maps to 5. This method is
     * reached only from the key actions bound to the four buttons.
     */
    private int getTempType(Object source) {
        if (source == tempT)
            return 2;
        else if (source == tempU)
            return 3;
        else if (source == tempV)
            return 4;
        else
            return 5;
    }

    /**
     * Label text is the sequence's type name followed by its size in parentheses, e.g. the type
     * name plus '(7)' for 7 pictures; update() may add a leading '*'.
     */
    private String getTempSize(int type) {
        PM_SequenceTemp sequenceTemp = PM_SequenceTemp.getInstance();
        int size = sequenceTemp.getSize(type);
        return sequenceTemp.getType(type) + "(" + size + ")";
    }

    /**
     * Changed only through setButtonsDisable; while true, update() does nothing.
     */
    private boolean buttonsDisable = false;
    /**
     * Empty space around text.
     */
    private int padding = 5;

    /**
     * The border around a component.
     */
    private Border paddingBorder = BorderFactory.createEmptyBorder(padding,
        padding, padding, padding);

    /**
     * The border around a component.
     */
    private Border border = BorderFactory.createLineBorder(Color.LIGHT_GRAY, 2);

    /**
     * Add left panel components.
     */
    private JPanel getPanelLeft() {
        JPanel panelLeft = new JPanel();
        panelLeft.setBackground(bgColor);

        panelLeft.setLayout(new BoxLayout(panelLeft, BoxLayout.X_AXIS));

        // add help button
        panelLeft.add(PM_Utils.getHelpButton("gui-status", null));

        // add size button
        sizeButton = new PM_ToolTip.PM_Button();
        sizeButton.setToolTipText("Alle Bilder darstellen");
        // Each button gets a 2-pixel light grey line outside 5 pixels of empty padding around its
        // text.
        sizeButton.setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
        panelLeft.add(sizeButton);
        sizeButton.setBackground(bgColor);
        sizeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Nothing happens for an empty picture list, and an album sequence still being
                // changed blocks the view with a message; otherwise the list is sorted by time,
                // replaces the thumbnail index content, and the first, earliest picture gets
                // focus.
                List<PM_Picture> list = PM_Pictures.getAllPictures();
                if (list.isEmpty()) return;
                if (PM_ModifyAlbum.getInstance().cannotOverwrite()) {
                    PM_ShowDialog.information(null,
                        "Bilder können nicht dargestellt werden, da eine Album Serie noch \n" +
                            "im Änderungsmodus ist oder nicht zurückgeschrieben wurde");
                    return;
                }
                Collections.sort(list, PM_Utils.SORT_TIME_ORDER);
                PM_WindowMain.getInstance().getIndexThumbnails().indexData.clearAndAdd(list);
                PM_WindowMain.getInstance().getIndexThumbnails().getIndexView().requestFocus(list.get(0), 1);
            }
        });

        // add session button
        sessionButton = new PM_ToolTip.PM_Button();
        sessionButton.setToolTipText("Änderungen sichern");
        sessionButton.setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
        sessionButton.setText("  ");
        // When started read-only the session button is disabled for the whole run.
        if (PM_StartParameter.getInstance().getReadOnly())
            sessionButton.setEnabled(false);
        panelLeft.add(sessionButton);
        sessionButton.setBackground(bgColor);
        sessionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Saving runs in order: refuse in read-only mode, report when nothing changed, let
                // PM_ModifyAlbum make the last album change permanent and stop if it refuses, ask
                // for confirmation with No as default, then write the session zip.
                if (PM_Utils.isReadOnly()) return;
                // check for modified session first
                if (!PM_MetadataRootRuntime.getInstance().modifiedCurrentSession()) {
                    PM_ShowDialog.information(null, "Keine Änderungen zu sichern.");
                    return;
                }
                if (!PM_ModifyAlbum.getInstance().makeLastPermanent()) return;
                int result = PM_ShowDialog.selectionYesNo(null, "Änderungen sichern? " +
                    "(Laufende Session ID: " +
                    PM_Session.getInstance().getCurrentSessionID() +
                    ").", "Window title", JOptionPane.NO_OPTION);
                // Closing the dialog counts as No.
                if (result == JOptionPane.NO_OPTION || result == JOptionPane.CLOSED_OPTION) return;
                try {
                    PM_MetadataRootRuntime.getInstance().makeSessionZip();
                } catch (Exception ex) {
                    // On failure the error is logged and modified stays true, so the button stays
                    // pink and further changes do not call update() again.
                    PM_Log.inst().error(ex);
                    return;
                }
                // Reset so the next metadata change calls update() again; update() then recolours
                // the session button from the session's modified state.
                modified = false;
                PM_WindowStatusPanel.this.update();
            }
        });
        return panelLeft;
    }

    /**
     * Add right panel components.
     */
    private JPanel getPanelRight() {
        JPanel panelRight = new JPanel();
        panelRight.setBackground(bgColor);

        panelRight.setLayout(new BoxLayout(panelRight, BoxLayout.X_AXIS));

        // Red, disabled marker that is added to the panel only when PM_Utils.isTest() is true.
        test = new JButton("TEST");
        test.setBackground(Color.RED);
        test.setEnabled(false);
        if (PM_Utils.isTest())
            panelRight.add(test);

        // add temporary T sequence button
        tempT = new PM_ToolTip.PM_Button();
        tempT.setText("t(0)");
        tempT.setToolTipText("Temporäre T-Serie: Alle Bilder darstellen.");
        tempT.setBackground(bgColor);
        tempT.setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
        panelRight.add(tempT);

        // show the pictures of the pressed temporary sequence
        ActionListener bActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The source button selects the sequence type and its picture list goes to the
                // listeners as BUTTON_TEMP_SEQU; a source that is not a temp button gives -1 and
                // is ignored.
                int type = getTypeTempSequence(e.getSource());
                if (type < 0) return;
                PM_SequenceTemp sequenceTemp = PM_SequenceTemp.getInstance();
                List<PM_Picture> listToPlay = sequenceTemp.getPictureList(type);
                fireActionListener(listToPlay, BUTTON_TEMP_SEQU, "action");
            }
        };

        // DELETE clears the temporary sequence
        KeyListener keyListener = new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // DELETE on a focused temp button clears the list PM_SequenceTemp returns for that
                // type, empties the thumbnail index and refreshes the status panel through the
                // main window.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    int type = getTypeTempSequence(e.getSource());
                    if (type < 0) return;
                    PM_SequenceTemp sequenceTemp = PM_SequenceTemp.getInstance();
                    List<PM_Picture> listToPlay = sequenceTemp.getPictureList(type);
                    listToPlay.clear();
                    PM_WindowMain.getInstance().getIndexThumbnails().indexData.
                        removeAllPictures();
                    PM_WindowMain.getInstance().getStatusPanel().update();
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        };
        tempT.addActionListener(bActionListener);
        tempT.addKeyListener(keyListener);

        // add temporary U sequence button
        tempU = new PM_ToolTip.PM_Button();
        tempU.setText("u(0)");
        tempU.setToolTipText("Temporäre U-Serie: Alle Bilder darstellen.");
        tempU.setBackground(bgColor);
        tempU.setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
        panelRight.add(tempU);
        tempU.addActionListener(bActionListener);
        tempU.addKeyListener(keyListener);

        // add temporary V sequence button
        tempV = new PM_ToolTip.PM_Button();
        tempV.setText("v(0)");
        tempV.setToolTipText("Temporäre V-Serie: Alle Bilder darstellen.");
        tempV.setBackground(bgColor);
        tempV.setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
        panelRight.add(tempV);
        tempV.addActionListener(bActionListener);
        tempV.addKeyListener(keyListener);

        // add temporary W sequence button
        tempW = new PM_ToolTip.PM_Button();
        tempW.setText("w(0)");
        tempW.setToolTipText("Temporäre W-Serie: Alle Bilder darstellen.");
        tempW.setBackground(bgColor);
        tempW.setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
        panelRight.add(tempW);
        tempW.addActionListener(bActionListener);
        tempW.addKeyListener(keyListener);

        // add server ip button
        serverIPButton = new PM_ToolTip.PM_Button();
        serverIPButton.setToolTipText("Server verwalten");
        serverIPButton.setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
        panelRight.add(serverIPButton);
        serverIPButton.setBackground(bgColor);
        serverIPButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // only for admin
                if (!PM_Utils.isAdmin()) return;
                // Only administrators can switch the right-hand window to the remote-server view;
                // for everyone else the click does nothing.
                PM_WindowMain.getInstance().getWindowRight().changeToWindow ("windowRemote");
            }
        });

        // add read only label
        readOnly = new JLabel("             ");
        // Opaque so the background colour set in update() is painted; the blank text stays until
        // the root-ready listener writes the mode.
        readOnly.setOpaque(true);
        readOnly.setHorizontalAlignment(SwingConstants.LEFT);
        readOnly.setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
        panelRight.add(readOnly);

        return panelRight;
    }

    /**
     * Get the temporary sequence type of the source button, -1 if none.
     */
    private int getTypeTempSequence(Object source) {
        if (source == tempT)
            return 2;
        if (source == tempU)
            return 3;
        if (source == tempV)
            return 4;
        if (source == tempW)
            return 5;
        return -1;
    }

    /**
     * Refreshes all texts; called at the end of init() and on every language change.
     */
    private void setMsg() {
        update();
    }


    /**
     * Call all listeners added with addActonListener.
     *
     * @param data Picture list to handle.
     * @param type BUTTON_TEMP_SEQU or BUTTON_TEMP_RIGHT.
     * @param command Action command.
     */
    private void fireActionListener(Object data, int type, String command) {
        // Each listener gets its own new PM_Action carrying the same data, type and command;
        // listeners run one after another in the calling thread and their return values are
        // ignored.
        for (PM_Listener listener: PM_WindowStatusPanel.actionListener) {
            PM_Action action = new PM_Action(data, type, command);
            listener.actionPerformed(action);
        }
    }

}
