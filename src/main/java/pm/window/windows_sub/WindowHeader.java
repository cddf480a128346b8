/*
 * Builds the title strip of a sub-window: a left-aligned panel with a help button and a large
 * title label. A mouse press on the label or on the panel asks the attached sub-window for focus.
 * The two-argument constructor builds the whole strip. The no-argument one only creates a bare
 * label, leaving the panel empty, the help button null and no mouse listeners. setSubWindow must
 * be called before the header can be clicked, since subWindow starts as null.
 */
package pm.window.windows_sub;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pm.other.index.PM_Index;
import pm.other.logging.PM_Log;
import pm.utilities.PM_Utils;
import pm.utilities.PM_UtilsGrafik;

/**
 * Klasse für Kopf der SubWindows
 */
public class WindowHeader {

	private String headerText = "";
	private String helpID = "";

	private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JLabel bigLabel = null;

	private SubWindowBaseUI subWindow = null;
	private JButton buttonHelp = null;
	private PM_Index index = null;

	// --------------------------------------------------------------------
	public WindowHeader(final String header, final String helpKey) {
		// A missing help key is only logged; construction carries on and passes that value to the
		// help button.
		if (helpKey == null || helpKey.isEmpty()) {
			PM_Log.inst().error(null, "Programmfehler: PM_SubWindowHeader#Constructor: helpID = null, header: " + header, null);
		}
		this.helpID = helpKey;
		this.headerText = header;
		init();
	}
	
	public WindowHeader() {
		this.bigLabel = new JLabel();
	}

	private void init() {
		this.panel.setAlignmentY(0.0f);
		// A 5-pixel rigid area acts as left margin, and the 10-pixel area below separates the help
		// button from the title.
		this.panel.add(Box.createRigidArea(new Dimension(5, 0)));
		// The help button gets the help ID as it is now; a later setHelpID changes only the field,
		// not this button.
		this.buttonHelp = PM_Utils.getHelpButton(this.helpID, null);
		this.panel.add(this.buttonHelp);
		this.panel.add(Box.createRigidArea(new Dimension(10, 0)));
		this.bigLabel = PM_UtilsGrafik.getBigLabel(this.headerText);
		this.panel.add(this.bigLabel);

		// Both the label and the panel get a listener, so a press anywhere on the header reaches
		// the focus request.
		this.mouseBindings(this.bigLabel);
		this.mouseBindings(this.panel);
	}

	// --------------------------------------------------------------------
	public JPanel getPanel() {
		return this.panel;
	}

	public PM_Index getIndex() {
		return this.index;
	}

	public JButton getHelpButton() {
		return this.buttonHelp;
	}

	public void setHelpID(final String helpKey) {
		this.helpID = helpKey;
	}

	public String getHelpID() {
		return this.helpID;
	}

	public JLabel getBigLabel() {
		return this.bigLabel;
	}

	public void setHeaderText(final String headertext) {
		this.headerText = headertext;
		// bigLabel exists under both constructors, so the visible title can be updated even on a
		// header built without arguments.
		this.bigLabel.setText(this.headerText);
	}

	public String getHeaderText() {
		return this.headerText;
	}

	public SubWindowBaseUI getSubWindow() {
		return this.subWindow;
	}

	public void setSubWindow(final SubWindowBaseUI subWindow) {
		this.subWindow = subWindow;
	}

	protected void mouseBindings(final Component component) {
		component.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				/* Bei Klick auf den Kopf: Fokus auf das Fenster setzen */
				WindowHeader.this.subWindow.requestFocus();
			}
		});
	}

	@Override
	public String toString() {
		return this.headerText;
	}
}
