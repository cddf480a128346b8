/*
 * Runs the password login against the remote server before the program starts, and keeps the
 * outcome in static fields that the caller reads afterwards. The caller builds it with a
 * connection and calls checkPassword, which creates a Password: that fetches the password from the
 * server, then shows a modal dialog, so checkPassword returns only once the dialog is disposed.
 * Each attempt sends the MD5 of the trimmed input, the server answers with a mode, the matching
 * open call is made and the session zip is loaded into the runtime by readSessionZIP.
 * getReturnMode and isOpenInReadMode then report the result.
 */
package pm.window.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.UUID;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.server.access.PM_Access;
import pm.server.access.PM_AccessRemoteConnection;
import pm.server.utilities.PM_CS_MessageUnPack;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.utilities.PM_ZIP_Utils;

/**
 * Es wird erstmal das Passwort Dialog aufgemacht.
 */
public class PM_DialogPassword implements PM_Interface{
    private static final String TAG = PM_DialogPassword.class.getSimpleName();
    private Password password;
    /**
     * Static because the nested static Password class reaches the connection through the outer
     * class; each new PM_DialogPassword replaces it.
     */
    private static PM_AccessRemoteConnection accessRemoteConnection;
    /**
     * Starts at QUIT, so closing the window without a successful login leaves QUIT as the result
     * the caller reads.
     */
    private static StartMode retMode = StartMode.QUIT;
    /**
     * Set only when a write login is answered by the server with the mode read.
     */
    private static boolean openInReadMode = false;

    public PM_DialogPassword(PM_AccessRemoteConnection accessRemoteConnection) {
        PM_DialogPassword.accessRemoteConnection = accessRemoteConnection;
    }

    public void checkPassword() {
        password = new Password(accessRemoteConnection);
    }

    public StartMode getReturnMode() {
        return retMode;
    }

    public boolean isOpenInReadMode() {
        return openInReadMode;
    }

    /**
     * Liest aus dem Server die Session ZIP Datei. Falls diese Datei noch nicht existiert, wird sie neu angelegt
     * und auf den Server geschrieben, zusammen mit einer Datei mit einer zufälligen UUID.
     * Die Session ZIP Datei wird intern als temporäre Datei gespeichert und in die Laufzeitumgebung entpackt.
     */
    private static void readSessionZIP(boolean hasSessionZip) throws Exception {
        File file;
        // With no session zip on the server, a new random UUID becomes the session id; the first
        // zip built from it and a temp file holding the id are both uploaded under
        // pm_metadaten_root, and then the zip is unpacked locally.
        if (!hasSessionZip) {
            String sessionId = UUID.randomUUID().toString();
            File sessionZip = PM_ZIP_Utils.makeVeryFirstSessionZip(sessionId);
            File sessionIdFile = File.createTempFile("temp", null);
            sessionIdFile.deleteOnExit();
            FileUtils.writeStringToFile(sessionIdFile, sessionId);
            PM_Access.getInstance().writeFile (sessionZip,"pm_metadaten_root" + File.separator + "session.zip"  );
            PM_Access.getInstance().writeFile (sessionIdFile,"pm_metadaten_root" + File.separator + "session-zero-uuid"  );
            PM_ZIP_Utils.unzipToRuntime(sessionZip);
            // empty session.zip should be written.
            PM_MetadataRootRuntime.getInstance().setModifiedCurrentSession(true);
            // A failure while building the session zip is only logged, so the login still goes on
            // with the first zip already unpacked.
            try {
                PM_MetadataRootRuntime.getInstance().makeSessionZip();
            } catch (Exception ex) {
                PM_Log.inst().error(ex);
            }
        } else {
            // The server's zip is downloaded into a temp file that is deleted on JVM exit, then
            // unpacked into the runtime.
            file = File.createTempFile("session-", ".zip");
            file.deleteOnExit();
            PM_Access.getInstance().readSessionZip(file);
            PM_ZIP_Utils.unzipToRuntime(file);
        }
    }

    /**
     * Separate Dialog Klasse für die Passworteingabe.
     * Der Server prüft das Passwort und nennt den Modus:
     *  Read-Modus,
     *  Write-Modus,
     *  Server-Admin-Modus.
     */
    public static class Password {
        /**
         * A red status line under the field; the key listener clears it on any key other than
         * Enter.
         */
        private final JTextArea message = new JTextArea(1, 1);
        private boolean tryOnlyWrite = true;
        private PM_CS_MessageUnPack returnMessage;
        /**
         * Filled by openRead in read and admin mode and passed on to readSessionZIP to choose
         * between downloading and creating the zip.
         */
        boolean hasSessionZip;

        public Password(PM_AccessRemoteConnection accessRemoteConnection) {

            try {
                // If the server cannot be reached, the error-exit dialog is shown; start() runs
                // afterwards only if that call returns.
                accessRemoteConnection.getPasswordFromServer();
            } catch (Exception ex) {
                PM_Utils.writeErrorExitDialog("Kann Server nicht erreichen. PasswordDialog: " + ex.getMessage());
            }
            start();
        }

        /**
         * Zeigt den modalen Dialog für die Passworteingabe.
         */
        private void start() {
            // The dialog is modal, so setVisible(true) below blocks until checkInput or Abbrechen
            // disposes it; constructing a Password therefore blocks its caller.
            JDialog dialog = new JDialog();
            dialog.setAlwaysOnTop(true);
            dialog.setModal(true);
            dialog.setTitle("Passwort Eingabe");
            dialog.getContentPane().add(getDialogPanel(dialog));
            dialog.setLocation(PM_Utils.getLocation(new Dimension(10, 10)));
            dialog.setAlwaysOnTop(true);
            dialog.pack();
            dialog.setVisible(true);
        }

        /**
         * Lässt den Server den MD5-Wert der Eingabe prüfen und öffnet die Verbindung
         * im Modus, den der Server nennt.
         * Eine leere Eingabe und "no" gelten als falsches Passwort.
         */
        private void checkInput(String input, JDialog dialog) throws Exception {
            // The server chooses the mode from the MD5 hash of the input. The mode is fetched
            // before the local check, and that check then rejects an empty input or "no" whatever
            // the server answered.
            String md5Str = PM_Utils.getMD5(input);
            String mode = PM_DialogPassword.accessRemoteConnection.getPasswordMode(md5Str);
            if (input.isEmpty() || input.equals("no")) {
                message.setText("falsches Passwort");
            } else if (mode.equals("read")) {
                // In read mode, the open call returns whether the server already holds a session
                // zip.
                hasSessionZip = PM_DialogPassword.accessRemoteConnection.openRead(md5Str);
                readSessionZIP(hasSessionZip);
                PM_StartParameter.getInstance().setReadOnly(true);
                retMode = StartMode.READ_MODE;
                dialog.dispose();
            } else if (mode.equals("write")) {
                // The server's reply to a write open carries both has-session-zip and the mode
                // actually granted; if that mode is read, the login continues read-only and
                // openInReadMode is set.
                PM_CS_MessageUnPack openMessage = PM_DialogPassword.accessRemoteConnection.openWrite(md5Str);
                PM_DialogPassword.readSessionZIP(openMessage.get("has-session-zip").equals("true"));
                if(openMessage.get("mode").equals("read")) {
                    openInReadMode = true;
                    PM_StartParameter.getInstance().setReadOnly(true);
                    retMode = StartMode.READ_MODE;
                }
                else {
                    retMode = StartMode.WRITE_MODE;

                }
                dialog.dispose();
            } else if (mode.equals("admin")) {
                PM_StartParameter.getInstance().setAdmin(true);
                PM_StartParameter.getInstance().setReadOnly(true);
                hasSessionZip = PM_DialogPassword.accessRemoteConnection.openRead(md5Str);
                retMode = StartMode.WRITE_MODE;
                readSessionZIP(hasSessionZip);
                dialog.dispose();
            } else {
                message.setText("falsches Passwort");
            }
        }

        private JPanel getDialogPanel(JDialog dialog) {
            JPanel dialogPanel = new JPanel();
            BoxLayout boxLayout = new BoxLayout(dialogPanel, BoxLayout.Y_AXIS);
            dialogPanel.setLayout(boxLayout);
            dialogPanel.setAlignmentY(JComponent.TOP_ALIGNMENT);
            JPanel row0 = new JPanel();
            row0.setLayout(new FlowLayout(FlowLayout.LEFT));
            final JLabel label = new JLabel("Password:", JLabel.RIGHT);
            final JPasswordField passwordField = new JPasswordField(15);
            // Enter submits exactly like the Anmelden button; an exception from checking or
            // opening is shown in the message line and the dialog stays open.
            passwordField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        String input = new String(passwordField.getPassword()).trim();
                        try {
                            checkInput(input, dialog);
                        } catch (Exception ex) {
                            message.setText("Open Error: " + ex.getMessage());
                        }
                    } else {
                        message.setText("");
                    }
                }
            });

            row0.add(label);
            row0.add(passwordField);
            JPanel row1 = new JPanel();
            row1.setLayout(new FlowLayout(FlowLayout.CENTER));
            final JCheckBox checkBox = new JCheckBox("Password speichern bis Neustart Server");
            checkBox.setSelected(true);
            row1.add(checkBox);
            JPanel row2 = new JPanel();
            row2.setLayout(new FlowLayout(FlowLayout.CENTER));
            row2.add(message);
            message.setForeground(Color.RED);
            message.setColumns(20);
            JPanel row3 = new JPanel();
            row3.setLayout(new FlowLayout(FlowLayout.LEFT));
            JButton button = new JButton("Anmelden");
            row3.add(button);

            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String input = new String(passwordField.getPassword()).trim();
                    try {
                        checkInput(input, dialog);
                    } catch (Exception ex) {
                        message.setText("Open Error: " + ex.getMessage());
                    }
                }
            });
            button = new JButton("Abbrechen");
            row3.add(button);
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Cancel reports QUIT and disposes the dialog, which lets the blocked Password
                    // constructor return.
                    retMode = StartMode.QUIT;
                    dialog.dispose();
                }
            });
            // The vertical BoxLayout stacks the field row, the message line and the button row
            // from top to bottom.
            dialogPanel.add(row0);
            dialogPanel.add(row2);
            dialogPanel.add(row3);
            return dialogPanel;
        }
    }
}
