package pm.window.windows_main;

import javax.swing.SwingUtilities;

import pm.utilities.PM_Action;
import pm.utilities.PM_ActionX;
import pm.utilities.PM_Interface;
import pm.utilities.PM_ListenerX;
import pm.window.dialog.PM_Dialog;

/**
 * Start-up progress dialog. PM_LoadStartup shows it, feeds it through getListener() and stops it.
 * Listener protocol: an action whose object is "max" sets the maximum from its type (-1 resets),
 * every other action is one step; a string is shown as text.
 */
public class PM_WindowDialog implements PM_Interface {

	@SuppressWarnings("unused")
	private static final String TAG = PM_WindowDialog.class.getSimpleName();

	private static PM_WindowDialog instance = null;

	private PM_Dialog dialog = null;
	private int count = 0;

	private final PM_ListenerX listener = new PM_ListenerX() {
		@Override
		public boolean actionPerformed(PM_Action a) {
			PM_Dialog d = dialog;
			if (a == null || d == null)
				return true;
			if ("max".equals(a.getObject())) {
				count = 0;
				d.getSetIndeterminate().accept(false);
				d.getSetProgressMax().accept(a.getType() == -1 ? 0 : a.getType());
			} else {
				count++;
			}
			d.getSetProgressValue().accept(count);
			if (a.getString() != null)
				d.getSetProgressText().accept(a.getString());
			return true;
		}

		@Override
		public boolean actionPerformed(PM_ActionX a) {
			return true;
		}
	};

	public static PM_WindowDialog getInstance() {
		if (instance == null)
			instance = new PM_WindowDialog();
		return instance;
	}

	/** shows the (modal) dialog on the event thread, so the caller goes on loading */
	public PM_WindowDialog startProgram() {
		if (dialog != null)
			return this;
		final PM_Dialog d = new PM_Dialog();
		dialog = d;
		count = 0;
		d.setTitle("Programmstart");
		d.getSetProgressText().accept(" Daten werden geladen ...");
		d.setLocationRelativeTo(null); // centred on the screen: the main window may still be mapping, off the event thread
		SwingUtilities.invokeLater(() -> d.setVisible(true));
		return this;
	}

	public PM_ListenerX getListener() {
		return listener;
	}

	public static void setIndeterminate(boolean indeterminate) {
		if (instance != null && instance.dialog != null)
			instance.dialog.getSetIndeterminate().accept(indeterminate);
	}

	public static void stop() {
		if (instance == null || instance.dialog == null)
			return;
		final PM_Dialog d = instance.dialog;
		instance.dialog = null;
		SwingUtilities.invokeLater(d::dispose);
	}
}
