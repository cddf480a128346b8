/*
 * Displays one picture's metadata as a read-only two-column table inside a sub-window with a
 * header. appendPictureList takes only the first picture of the list, clears the table, adds one
 * row per map entry, and puts the picture's name into the header, with a note when there are no
 * rows. displayedPicture is true only for that remembered picture, compared by identity.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import pm.other.picture.PM_Picture;
import pm.utilities.PM_ImageMetadaten;
import pm.utilities.PM_Interface;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.WindowHeader;

/**
 * Shows the metadata (EXIF ...) of one picture as PM_ImageMetadaten reads them: name and value
 * per line.
 */
@SuppressWarnings("serial")
public class PM_WindowInfo extends PM_WindowBase implements PM_Interface {
	private static final String TAG = PM_WindowInfo.class.getSimpleName();
	private static final String HEADER = "Bildinformationen";

	/**
	 * With no editable cells, the table can be viewed and selected but not typed into.
	 */
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Wert" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JTable table = new JTable(model);
	private final SubWindowBaseUI subWindow;
	private PM_Picture picture = null;

	public PM_WindowInfo(ComponentAdapter componentAdapter) {
		super(componentAdapter);
		// The initializer block runs after the outer fields are set, so init() and setDefaultFocus
		// can already use the table.
		subWindow = new SubWindowBaseUI() {
			{
				init();
				setDefaultFocus(table);
			}

			@Override
			protected WindowHeader createSubwindowHeader() {
				return new WindowHeader(HEADER, "gui-info");
			}

			@Override
			protected JPanel createWindowComplete() {
				JPanel p = new JPanel(new BorderLayout());
				p.add(getHeader().getPanel(), BorderLayout.NORTH);
				p.add(new JScrollPane(table), BorderLayout.CENTER);
				return p;
			}

			@Override
			protected void addComponentsToSubWindow() {
			}
		};
		setLayout(new BorderLayout());
		add(subWindow.getWindow());
	}

	/** shows the metadata of the first picture */
	@Override
	public boolean appendPictureList(List<PM_Picture> list) {
		if (list.isEmpty())
			return false;
		picture = list.get(0);
		// Clearing the rows first keeps the previous picture's entries out; null metadata leaves
		// the table empty, which adds the no-metadata note to the header.
		model.setRowCount(0);
		PM_ImageMetadaten meta = picture.getImageMetadaten();
		if (meta != null)
			for (Map.Entry<String, String> e : meta.getMap().entrySet())
				model.addRow(new Object[] { e.getKey(), e.getValue() });
		subWindow.getHeader().setHeaderText(HEADER + ": " + picture.getName()
				+ (model.getRowCount() == 0 ? " (keine Metadaten gefunden)" : ""));
		return true;
	}

	@Override
	public boolean displayedPicture(PM_Picture p) {
		return picture != null && picture == p;
	}

	@Override
	public boolean requestToChangeWindow(PM_WindowBase newWindow, PM_WindowBase oldWindow) {
		return true;
	}

	@Override
	public List<SubWindowBaseUI> getFocusTraversalList() {
		List<SubWindowBaseUI> l = new ArrayList<>();
		l.add(subWindow);
		return l;
	}

	@Override
	public String getF1HelpID() {
		return "gui-info";
	}
}
