/*
 * Shows a modal, undecorated information dialog with a message, a help button bound to an id, a
 * "Weiter" button and, if requested, an "Abbrechen" button. The caller builds it with message and
 * id, may call setButtonCancel(), then calls start(), which blocks until a button closes the
 * dialog. After start() returns, getCancel() tells whether "Abbrechen" was pressed; "Weiter"
 * leaves it false.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.JHelp;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public class PM_WindowDialogHelp implements PM_Interface {
	private JDialog dialog = new JDialog();
	private JPanel dialogPanel;
	private JHelp helpView = null;
	private String msg;
	/**
	 * Set to true only by an "Abbrechen" listener; it is never reset, so each instance reports one
	 * answer.
	 */
	private boolean cancel = false;
	private JLabel headerLabel;
	private JTextArea infoText;
	private JEditorPane whatText;
	private JButton buttonContinue;
	private JButton buttonCancel;
	private JPanel upperPanel;
	private String id;
	/**
	 * Read only while start() builds the button row, so setButtonCancel() must be called before
	 * start() to have any effect.
	 */
	private boolean hasButtonCancel = false;

	public PM_WindowDialogHelp() {
	}

	/**
	 * pmsg must not be null, because start() calls replaceAll on it; pid is passed to
	 * PM_Utils.getHelpButton.
	 */
	public PM_WindowDialogHelp(String pmsg, String pid) {
		msg = pmsg;
		id = pid;
	}

	public void setButtonCancel() {
		hasButtonCancel = true;
	}

	public boolean getCancel() {
		return cancel;
	}

	/**
	 * The dialog field is created at declaration, so the null check only matters if the field is
	 * cleared; a trace line is written to standard output before closing.
	 */
	public void dispose() {
		if (dialog == null)
			return;
		System.out.println("DISPOSE aufgerufen");
		dialog.dispose();
	}

	public void start() {
		// The "<html>" prefix makes the JLabel render HTML, where plain newlines are ignored, so
		// each "\n" becomes "<br>"; for example "A\nB" becomes "<html>A<br>B".
		String text = "<html>";
		text += msg.replaceAll("\n", "<br>");
		JLabel info = new JLabel(text);
		info.setBorder(new EmptyBorder(10, 20, 10, 20));

		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// The help button gets this dialog as its owner, which keeps the help reachable while the
		// modal dialog is open.
		JButton buttonHelp = PM_Utils.getHelpButton(id, dialog);
		p.add(buttonHelp);

		buttonContinue = new JButton("Weiter");
		p.add(buttonContinue);
		buttonContinue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		// The cancel button is always created and wired, but it is added to the button row only
		// when hasButtonCancel is set.
		buttonCancel = new JButton("Abbrechen");
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel = true;
				dialog.dispose();
			}
		});
		if (hasButtonCancel)
			p.add(buttonCancel);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(info, BorderLayout.NORTH);
		mainPanel.add(p, BorderLayout.CENTER);

		dialog.getContentPane().add(mainPanel);
		dialog.setTitle("Online Hilfe aufrufen");
		// The native frame is removed, and the root pane then draws a look-and-feel frame in the
		// information-dialog style instead.
		dialog.setUndecorated(true);
		dialog.getRootPane().setWindowDecorationStyle(JRootPane.INFORMATION_DIALOG);
		// The position comes from PM_Utils.getLocation for a nominal 10x10 size, before pack() has
		// given the dialog its real size.
		Dimension dim = new Dimension(10, 10);
		dialog.setLocation(PM_Utils.getLocation(dim));

		dialog.setAlwaysOnTop(true);
		// Modal, so start() returns only after "Weiter" or "Abbrechen" and getCancel() holds the
		// answer. The help dialog is owned by this one and stays usable.
		dialog.setModal(true);
		// pack() has to come before setVisible(true), because a modal setVisible does not return
		// until the dialog is closed.
		dialog.pack();
		dialog.setVisible(true);
	}

	private JPanel getUpperPanel() {
		int preferredWith = 800;

		JPanel header = new JPanel();
		header.setPreferredSize(new Dimension(preferredWith, 40));
		String hs = "  PhotoManager";
		headerLabel = new JLabel(hs);
		Font fontOfHeading = headerLabel.getFont();
		Font newFont = new Font(fontOfHeading.getName(), Font.BOLD, 20);
		headerLabel.setFont(newFont);
		headerLabel.setPreferredSize(new Dimension(preferredWith, 40));
		header.add(headerLabel, BorderLayout.CENTER);

		JPanel panelWhatText = new JPanel();
		panelWhatText.setLayout(new FlowLayout(FlowLayout.LEFT));
		whatText = new JEditorPane();
		whatText.setText(msg);
		whatText.setEditable(false);
		whatText.setPreferredSize(new Dimension(preferredWith, 500));
		Font f = whatText.getFont();
		Font f2 = new Font(f.getName(), Font.BOLD, f.getSize());
		whatText.setFont(f2);
		whatText.setBackground(header.getBackground());
		JScrollPane scrPanel = new JScrollPane(whatText);
		scrPanel.setPreferredSize(new Dimension(preferredWith, 245));
		scrPanel.setMinimumSize(new Dimension(10, 10));
		panelWhatText.add(scrPanel);
		ButtonGroup bgroup = new ButtonGroup();

		JPanel stopPanel = new JPanel();
		stopPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		// --- Abbrechen Button (wird nicht ins Panel eingefuegt) ---
		buttonCancel = new JButton("Abbrechen");
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				cancel = true;
				dialog.dispose();
			}
		});

		// --- OK Button ---------------
		buttonContinue = new JButton("Weiter");
		stopPanel.add(buttonContinue);
		buttonContinue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				dialog.dispose();
			}
		});

		// --- Button zur OnlineHilfe -------------------
		JButton buttonHelp = PM_Utils.getHelpButton(id, dialog);
		stopPanel.add(buttonHelp);

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(header);
		p.add(panelWhatText);
		p.add(stopPanel);
		return p;
	}
}
