/*
 * Static helpers that build JOptionPane dialogs and block until the user closes them. selection is
 * the core: it shows a plain option pane, gives its buttons arrow-key focus movement and a focus
 * highlight, waits for the user, and maps the pane's value back to an option index or -1. input,
 * selectionYesNo and inputServerIPandPort build their own content and delegate to it.
 * showOptionDialogWithOnlineHelp repeats that pattern with an added help button, while
 * information, error and startDialog only display a message.
 */
package pm.window.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pm.other.keybindings.PM_KeyBindings;
import pm.other.logging.PM_Log;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_SwingUtils;
import pm.utilities.PM_Utils;

/**
 * Static helper methods for showing dialogs.
 */
public class PM_ShowDialog implements PM_Interface {
    private static final String TAG = PM_ShowDialog.class.getSimpleName();


    /**
     * createDialog returns a modal dialog, so setVisible(true) returns only after the user
     * dismisses the message; the same holds for error.
     */
    public static void information(Component component, Object msg) {
        JOptionPane jop = new JOptionPane(msg, JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.DEFAULT_OPTION);
        JDialog dialog = jop.createDialog(component, "Info Meldung");
        dialog.pack();
        dialog.setVisible(true);
        dialog.setAlwaysOnTop(true);


    }

    /**
     * Shows an error message.
     */
    public static void error(Component component, Object msg) {
        JOptionPane jop = new JOptionPane(msg, JOptionPane.ERROR_MESSAGE,
                JOptionPane.DEFAULT_OPTION);
        JDialog dialog = jop.createDialog(component, "Fehler Meldung");
        dialog.pack();
        dialog.setVisible(true);
        dialog.setAlwaysOnTop(true);
    }

    /**
     * For keyboard input.
     *
     * @return the entered text, or null if the dialog was cancelled or closed
     */
    public static String input(String text,
                               String suggestedValue, String title) {
        // Builds a label over a text field and shows it through selection with OK and Cancel and
        // no initially focused button; the suggested value starts fully selected.
        Box dialogBox = Box.createVerticalBox();
        dialogBox.add(new JLabel (text + ": "));
        dialogBox.add( Box.createVerticalStrut(3));
        final JTextField edit = new JTextField(15);
        edit.setText(suggestedValue);
        edit.setBackground(Color.lightGray);
        dialogBox.add(edit);
        edit.selectAll();
        // Each typed key first deletes the current selection, so typing over the preselected
        // suggestion replaces it rather than adding to it.
        edit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                edit.replaceSelection("");
            }
        });
        String[] options = {PM_I18n.getMsg("okButtonText"),
                PM_I18n.getMsg("cancelButtonText")};
        // Cancel sits at index 1 of options and -1 means the dialog was closed. For example, OK
        // gives 0 and returns the field text, while Cancel gives 1 and returns null.
        int cancelValue = 1;
        int result = selection(null,
                dialogBox, title, options, -1);
        String value = null;
        if ((result != -1) && (result != cancelValue )) {
            value = edit.getText();
        }
        return value;
    }



    /* ===========================================
    * Selection
    * ======================================== */
    /**
     * Wrapper method for selection with yes/no buttons.
     *
     * @param passedinit initially focused button: 0 == yes, 1 == no.
     * @return int. -1 if the dialog was closed or passedinit is invalid. 0 == yes. 1 == no.
     */
    public static int selectionYesNo(Component parent, Object message,
                                     String title, int passedinit) {
        // The yes and no indices match the order of options. For example, passedinit 1 focuses the
        // no button, and passedinit 2 is logged and returns -1 without showing anything.
        int init = JOptionPane.OK_OPTION;
        int yes = 0;
        int no = 1;
        Object[] options = {PM_I18n.getMsg("yesButtonText"), PM_I18n.getMsg("noButtonText")};

        if (passedinit == 0) {
            init = yes;
        } else if (passedinit == 1) {
            init = no;
        } else {
            PM_Log.inst().prog(TAG, "selectionYesNo. param initValue must yes or no");
            return -1;
        }
        // A null title falls back to a fixed default title.
        if (title == null) {
            title = "Sicherheitsabfrage";
        }

        int value = -1;
        int result = selection(parent, message,
                title, options, init);
        // Any other result, such as -1 after closing the window, leaves value at -1.
        if (result == no) {
            value = 1;
        } else if (result == yes) {
            value = 0;
        }

        return value;
    }

    private static Action getActionEnter(final List<JButton> l) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object source = e.getSource();
                if (source instanceof JButton) {
                    JButton button = (JButton) source;
                }
            }
        };
    }

    /**
     * Moves focus to the next or previous button in l and wraps around: with three buttons, RIGHT
     * from index 2 goes to 0 and LEFT from 0 goes to 2. A source that is not in l is ignored.
     */
    private static Action getAction(final List<JButton> l, final boolean right) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object source = e.getSource();
                if (source instanceof JButton) {
                    JButton button = (JButton) source;
                    if (l.contains(button)) {
                        int idx = l.indexOf(button);
                        if (right) {
                            if (idx + 1 < l.size()) {
                                l.get(idx + 1).requestFocusInWindow();
                            } else {
                                l.get(0).requestFocusInWindow();
                            }
                        } else {
                            if (idx <= 0) {
                                l.get(l.size() - 1).requestFocusInWindow();
                            } else {
                                l.get(idx - 1).requestFocusInWindow();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Swaps the help button's icon between helpFocus.png and help.png as focus comes and goes;
     * this stands in for the background highlight the other buttons get.
     */
    private static FocusListener getHelpFocusListener() {
        return new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                Component c = e.getComponent();
                if (c instanceof JButton) {
                    JButton button = (JButton) c;
                    PM_Utils.setIcon(button, "helpFocus.png");
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                Component c = e.getComponent();
                if (c instanceof JButton) {
                    JButton button = (JButton) c;
                    PM_Utils.setIcon(button, "help.png");
                }
            }
        };
    }

    /**
     * Highlights the focused component.
     */
    private static FocusListener getHighLighter() {
        // Sets the background to lightGray on focus and white on loss; used for the buttons and
        // for the first text field in selection.
        return new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                Component c = e.getComponent();
                c.setBackground(Color.lightGray);
            }

            @Override
            public void focusLost(FocusEvent e) {
                Component c = e.getComponent();
                c.setBackground(Color.white);
            }
        };
    }

    /* ===========================================
     * Selection
     * ======================================== */
    /**
     * Basic Method for JOptionPane.
     *
     * @param option    String[]. yes/noButtontext. ok/cancelButtonText
     * @param passedInit index of the initially focused button, or -1
     * @return index of the selected option, or -1
     */
    public static int selection(Component parent, final Object message,
                                String title, Object[] option, int passedInit) {
        // DEFAULT_OPTION with an explicit options array makes the pane show exactly these buttons,
        // and its value becomes the option object that was clicked.
        final JOptionPane optionPane = new JOptionPane(message,
                JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                null,
                option,
                Integer.valueOf(passedInit));

        final JDialog dialog = optionPane.createDialog(parent, title);
        // The buttons found under the pane are shared as list l by every binding, so list order
        // defines the RIGHT and LEFT cycle and what passedInit indexes.
        List<JButton> l = PM_SwingUtils.getDescendantsOfType(JButton.class, optionPane);
        for (JButton button : l) {
            button.addFocusListener(getHighLighter());
            PM_KeyBindings.getInstance().makeKeyBinding(button, KeyEvent.VK_UNDEFINED,
                    "RIGHT", getAction(l,true));
            PM_KeyBindings.getInstance().makeKeyBinding(button, KeyEvent.VK_UNDEFINED,
                    "LEFT", getAction(l,false));
            PM_KeyBindings.getInstance().makeKeyBinding(button, KeyEvent.VK_UNDEFINED,
                    "ENTER", getActionEnter(l));
        }
        // passedInit indexes l directly and must be below the number of buttons; a negative value
        // skips the initial focus.
        if (passedInit >= 0) {
            JButton button = l.get(passedInit);
            button.requestFocusInWindow();
        }
        List<JTextField> textFields = PM_SwingUtils.getDescendantsOfType(JTextField.class, optionPane);
        // Only the first text field found gets the highlight. Pressing Enter in it resets its
        // background and moves focus to the first button.
        if (textFields.size() > 0) {
            final JTextField textField = textFields.get(0);
            textField.addFocusListener(getHighLighter());
            textField.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    JButton b =  l.get(0);
                    textField.setBackground(Color.WHITE);
                    b.requestFocusInWindow();
                }

            });
        }

        dialog.pack();

        dialog.setVisible(true);
        dialog.setAlwaysOnTop(true);
        // setVisible blocks until the dialog is closed, then the selected value can be read.
        Object selectedValue = optionPane.getValue();
        // The clicked option is looked up by equals, and its index in option is returned. For
        // example, clicking the second of {OK, Cancel} gives 1. An Integer value is returned
        // unchanged, and anything else, such as null after closing the window, gives -1.
        if (selectedValue instanceof Integer) {
            return (Integer) selectedValue;
        } else if (selectedValue instanceof String) {
            String s = (String) selectedValue;
            int i = -1;
            for (Object o : option) {
                i++;
                if (o instanceof String) {
                    String s1 = (String) o;
                    if (s.equals(s1)) {
                        return i;
                    } else {
                        continue;
                    }
                }
            }
            // A string that matches no option is logged and handled like a closed dialog.
            PM_Log.inst().error(TAG, "#showConfirmDialog dialog return value invalid. ", null);
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Like showOptionDialog with an additional help button.
     */
    public static int showOptionDialogWithOnlineHelp(Component parentComponent,
                                                     Object message,
                                                     String title,
                                                     int optionType,
                                                     int messageType,
                                                     Icon icon,
                                                     Object[] options,
                                                     Object initialValue,
                                                     String helpTopic
    ) {
        // The pane is built from message, options and initialValue, and always uses the
        // information message type.
        JOptionPane pane = new JOptionPane(message);
        pane.setOptions(options);
        pane.setInitialValue(initialValue);
        pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);

        JDialog dialog = pane.createDialog(parentComponent, title);
        JPanel help = new JPanel();
        help.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The help button is created after the dialog so that it can receive the dialog. It is
        // added to the pane before the buttons are collected, so it joins the arrow-key cycle.
        JButton button = PM_Utils.getHelpButton(helpTopic, dialog);
        help.add(button);
        pane.add(help);
        List<JButton> l = PM_SwingUtils.getDescendantsOfType(JButton.class, pane);

        for (JButton b : l) {
            PM_KeyBindings.getInstance().makeKeyBinding(b, KeyEvent.VK_UNDEFINED,
                    "RIGHT", getAction(l,true));
            PM_KeyBindings.getInstance().makeKeyBinding(b, KeyEvent.VK_UNDEFINED,
                    "LEFT", getAction(l,false));
            // The help button gets the icon swap; all other buttons get the background highlight.
            if (b == button) {
                b.addFocusListener(getHelpFocusListener());
            } else {
                b.addFocusListener(getHighLighter());
            }
        }
        dialog.setAlwaysOnTop(true);
        // This fixed text replaces the title given to createDialog.
        dialog.setTitle("Bilderverzeichnis (TLPD) auswählen.");

        dialog.setContentPane(dialog.getContentPane());
        dialog.pack();
        dialog.setVisible(true);
        dialog.setAlwaysOnTop(true);
        // The value is mapped to an index the same way selection does it; null after closing the
        // window gives -1.
        Object o = pane.getValue();
        if (o == null) {
            return -1;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof String) {
            String s = (String) o;
            int i = -1;
            for (Object o1 : options) {
                i++;
                if (o1 instanceof String) {
                    String s1 = (String) o1;
                    if (s.equals(s1)) {
                        return i;
                    } else {
                        continue;
                    }
                }
            }
            PM_Log.inst().error(TAG, "#showConfirmDialog dialog return value invalid. ", null);
            return -1;
        } else {
            return -1;
        }
    }


    /**
     * Dialog for server IP and Port.
     */
    public static List<String> inputServerIPandPort(String mesage,
                                                    String ip,
                                                    String port,
                                                    boolean isReadOnly) {
        // Stacks a message, an IP row, a port row and a read-only checkbox, and shows them through
        // selection with OK and Cancel and no initially focused button.
        JPanel row1 = new JPanel();
        row1.setLayout(new FlowLayout(FlowLayout.LEFT));

        row1.add(new JLabel("ServerIP:"));
        final JTextField editIP = new JTextField(15);
        editIP.setText(ip);
        row1.add(editIP);
        editIP.selectAll();
        editIP.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                editIP.replaceSelection("");
            }
        });

        JPanel row2 = new JPanel();
        row2.setLayout(new FlowLayout(FlowLayout.LEFT));

        row2.add(new JLabel("Port:        "));
        final JTextField editPort = new JTextField(15);
        editPort.setText(port);
        row2.add(editPort);
        editPort.selectAll();
        editPort.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                editPort.replaceSelection("");
            }
        });
        JPanel row3 = new JPanel();
        row3.setLayout(new FlowLayout(FlowLayout.LEFT));

        JCheckBox  cb = new JCheckBox("Read Only");
        row3.add(cb);
        cb.setSelected(isReadOnly);

        JPanel masterPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(masterPanel, BoxLayout.Y_AXIS);
        masterPanel.setLayout(boxLayout);
        masterPanel.add(new JLabel (mesage));
        masterPanel.add(row1);
        masterPanel.add(row2);
        masterPanel.add(row3);

        String[] options = {PM_I18n.getMsg ("okButtonText"),
                PM_I18n.getMsg ("cancelButtonText")};
        int cancelValue = 1;
        int result = PM_ShowDialog.selection (null,
                masterPanel, "Verbindung zum Server", options, -1);
        // Cancel or closing the window returns null; otherwise the result is [ip text, port text,
        // "yes" or "no"]. For example, a checked box with port 8080 gives [ip, "8080", "yes"]. The
        // texts are passed back as typed.
        if ((result == -1) || result == cancelValue)
            return null;
        java.util.List<String> value = new ArrayList<>();
        value.add (editIP.getText ());
        value.add (editPort.getText ());
        value.add(cb.isSelected()? "yes":"no");
        return value;
    }

    /**
     * Shows the start message with an optional help button.
     */
    public static void startDialog(String title,String topic) {
        // title is used as the message and the initial dialog title, and the title is later set to
        // the fixed text Start PM. The help row is added only for a non-null topic, and the modal
        // dialog blocks until it is dismissed.
        JOptionPane pane = new JOptionPane(title);
        pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
        JDialog dialog = pane.createDialog(null, title);
        if (topic != null) {
            JPanel help = new JPanel();
            help.setLayout(new FlowLayout(FlowLayout.LEFT));
            JButton button = PM_Utils.getHelpButton(topic, dialog);
            help.add(button);
            pane.add(help);
        }
        dialog.setAlwaysOnTop(true);
        dialog.setTitle("Start PM");
        dialog.setContentPane(dialog.getContentPane());
        dialog.pack();
        dialog.setVisible(true);
    }

}
