/*
 * View of the import index: its toolbar holds a clear button and a label with the number of
 * pictures, it refuses every drop and, not being the left view, gets no quality filter. The list
 * of import listeners is static, so it is shared by all instances and fireImportListener reaches
 * every registered listener.
 */
package pm.other.index;

import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pm.other.dragndrop.PM_TransferablePictureView;
import pm.utilities.PM_Action;
import pm.utilities.PM_Listener;
import pm.utilities.PM_Utils;
import pm.window.windows_sub.SubWindowBaseUI;

/**
 * View of the import index (pictures of the last import). Its import listeners hear of every
 * finished import (type -1, object = the imported pictures).
 */
public class PM_IndexViewImport extends PM_IndexView {
	private static final String TAG = PM_IndexViewImport.class.getSimpleName();

	/**
	 * Shared by all instances; addImportListener ignores a listener that is already registered.
	 */
	private static final Vector<PM_Listener> importListener = new Vector<>();
	private final JLabel hits = new JLabel("0");

	public PM_IndexViewImport(PM_Index index) {
		this.index = index;
		toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		clearButton = PM_Utils.getJButon("button_cancel.png");
		// Clearing empties the index data; the hit label follows through setHits when the view is
		// told of the change.
		clearButton.addActionListener(e -> index.indexData.removeAllPictures());
		defaultFocusToolBar = clearButton;
		hits.setToolTipText("Anzahl der importierten Bilder");
		toolBar.add(clearButton);
		toolBar.add(hits);
	}

	public static void addImportListener(PM_Listener listener) {
		if (!importListener.contains(listener))
			importListener.add(listener);
	}

	static void fireImportListener(PM_Action action) {
		// Iterates over a copy, so a listener may register another while being notified.
		for (PM_Listener l : new Vector<>(importListener))
			l.actionPerformed(action);
	}

	@Override
	public boolean isLeft() {
		return false;
	}

	@Override
	public boolean canDrop(PM_TransferablePictureView transferable) {
		return false;
	}

	@Override
	protected void setHits(int n) {
		hits.setText(Integer.toString(n));
	}

	@Override
	public void addComponentsToSubWindow(SubWindowBaseUI subWindow) {
		subWindow.addComponent(clearButton);
	}
}
