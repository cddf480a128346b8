/*
 * Administrator sub window that shows a table of logged-in clients above a scrolling log list and
 * a button that sends a fixed message to all clients. The constructor creates the table and list
 * before calling the inherited init, whose call to createWindowComplete builds the split pane
 * through getPanel. Callers then feed in data: updateLoginsTable replaces the table rows from
 * comma-separated login records, initLogArea and appendsLogs fill the list, and writeLineToLpgArea
 * adds single lines. The column vector and table model are only created while the panel is built,
 * so the update methods work only after construction.
 */
package pm.window.windows_sub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import pm.other.inout.PM_All_InitValues;
import pm.server.access.PM_Access;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;

public class SubWindowAdministratorUI extends SubWindowBaseUI {

	private static final String TAG = SubWindowAdministratorUI.class.getSimpleName();
	private final JTable        table;
	private JButton             sendMessageButton;
	private final JList         list;
	DefaultListModel            listModel;
	private DefaultTableModel   tableModel;
	private Vector<String>      tableColumns;
	private int                 lastLoggingDisplayed = 0;
	private JSplitPane          splitPane;

	//! constructor
	public SubWindowAdministratorUI(final PM_WindowBase pm_WindowBase) {
		// The table, list model and list must exist before init runs, because init builds the
		// panels that wrap them in scroll panes.
		table = new JTable();
		listModel = new DefaultListModel();
		list = new JList(listModel);
		init();
	}

	protected WindowHeader createSubwindowHeader() {
		return (new WindowHeader("Administrator", "gui-remote-info"));
	}

	protected void addComponentsToSubWindow() {

	}

	protected JPanel createWindowComplete() {
		final JPanel pWindowComplete = new JPanel(new BorderLayout());
		// getHeader already works here because init creates the header before it calls
		// createWindowComplete.
		pWindowComplete.add(getHeader().getPanel(), BorderLayout.NORTH);
		pWindowComplete.add(getPanel(), BorderLayout.CENTER);
		return pWindowComplete;

	}

	public JSplitPane getSplitPane() {
		return (splitPane);
	}

	/**
	 * Each record needs at least seven comma-separated fields, and field 0 is skipped; a shorter
	 * record throws ArrayIndexOutOfBoundsException. For example "x,u1,rw,c,h,p,3600" becomes the
	 * row u1, rw, h and formatDuration's text for 3600.
	 */
	public void updateLoginsTable(final List<String> logins) {
		final Vector dataVector = new Vector<>();
		for (final String login : logins) {
			String[] tokens = login.split(",");
			String username = tokens[1];
			String readwrite = tokens[2];
			String clientType = tokens[3];
			String ip = tokens[4];
			String port = tokens[5];
			String uptime = PM_Utils.formatDuration(tokens[6]);

			// creating data row for table. column names from the tableColumns
			final Vector rowVector = new Vector();
			rowVector.add(username);
			rowVector.add(readwrite);
			rowVector.add(ip);
			rowVector.add(uptime);
			dataVector.add(rowVector);
		}
		// setDataVector replaces every row, so the table shows only the latest list, and an empty
		// list clears it.
		tableModel.setDataVector(dataVector, tableColumns);
	}

	/**
	 * Reverses the caller's list in place, so that list must be modifiable and is left reversed.
	 * Inserting each reversed line at index 0 puts the batch on top in its original order:
	 * existing [X] plus [A, B, C] gives [A, B, C, X].
	 */
	public void appendsLogs(final List<String> appendedLogs) {
		Collections.reverse(appendedLogs);
		for (final String line : appendedLogs) {
			listModel.add(0, line);
		}
	}

	//! get the panel
	private JPanel getPanel() {
		final JComponent loggedInPanel = getLoginsPanel();
		final JComponent errorLogArea = getErrorAndLogoutPanel();
		final JComponent buttonPanel = getButtonPanel();
		final JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(errorLogArea, BorderLayout.CENTER);
		rightPanel.add(buttonPanel, BorderLayout.SOUTH);
		splitPane = new JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT,
			loggedInPanel, rightPanel);
		// A stored value of 0 counts as no saved position, and the split pane keeps its default
		// divider.
		final int devider = PM_All_InitValues.getInstance().getValueInt(
			this, "devider");
		if (devider != 0) {
			splitPane.setDividerLocation(devider);
		}
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(splitPane);
		return (panel);
	}

	@Deprecated
	private JComponent getButtonPanel() {
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		sendMessageButton = new JButton("Send Message");
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(COLOR_WINDOW_BACKGROUND);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(new JLabel("Send Message to all clients: "));
		buttonPanel.add(sendMessageButton);
		// A failure to send is only printed to standard error, and the button stays usable.
		final ActionListener sendallAction = e -> {
			try {
				PM_Access.getInstance().sendMessageToClient("hallo server wird in 3 Min heruntergefahren", "all");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		};
		sendMessageButton.addActionListener(sendallAction);

		return buttonPanel;
	}

	//! get the panel to show the clients which are logged in
	private JComponent getLoginsPanel() {
		// The column names are kept in a field because updateLoginsTable passes them again on
		// every refresh, and its row order must match them.
		tableColumns = new Vector<String>();
		tableColumns.add("User");
		tableColumns.add("Write/Read");
		tableColumns.add("ip");
		tableColumns.add("Start up time");
		table.setRowSelectionAllowed(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setSelectionBackground(Color.GREEN);
		table.setRowSelectionAllowed(true);

		final JScrollPane tableScroll = new JScrollPane(table);
		tableScroll.setPreferredSize(new Dimension(0, 200));
		tableModel = new DefaultTableModel(tableColumns, 0);
		table.setModel(tableModel);
		// selection events in the user table are currently ignored
		table.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {

				public void valueChanged(final ListSelectionEvent e) {
				}
			});
		return (tableScroll);
	}

	/**
	 * Reverses the caller's list in place and appends the result, so [A, B, C] shows as C, B, A
	 * after any existing lines; then scrolls to the first row.
	 */
	public void initLogArea(final List<String> lines) {
		listModel.ensureCapacity(lines.size());
		Collections.reverse(lines);
		for (final String line : lines) {
			listModel.addElement(line);
		}

		list.ensureIndexIsVisible(0);
	}

	//! write new line to the logarea
	public void writeLineToLpgArea(final String line) {
		// Appends at the bottom, unlike appendsLogs, which inserts at the top.
		listModel.addElement(line);
	}

	//! get the lower right panel, with the logarea
	private JPanel getErrorAndLogoutPanel() {
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		JScrollPane listScrollPane = new JScrollPane(list);
		rightPanel.add(listScrollPane);
		return rightPanel;
	}

}
