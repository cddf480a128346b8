/*
 * Shows the pictures of one index as a scrolling grid of thumbnail views, with a slider below that
 * sets the size of each square cell. PM_Index calls indexDataChanged after its data change; the
 * view then matches its picture-to-view map and the grid children to the new list, reusing
 * existing views. A drop on the grid is checked with the subclass's canDrop and then applied by
 * dropPictures to index.indexData only; the grid itself is not touched there. Subclasses set
 * index, the toolbar and its default focus in their constructors, which is why key bindings wait
 * for the first getIndexPanel call.
 */
package pm.other.index;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTree;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import pm.other.dragndrop.PM_DataFlavor;
import pm.other.dragndrop.PM_TransferablePictureView;
import pm.other.keybindings.PM_KeyBindings;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureView;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Quality;
import pm.utilities.PM_ToolTip;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_sub.SubWindowBaseUI;

/**
 * The thumbnails of an index: a scrolling grid of PM_PictureView with a size slider below. The
 * subclasses build the toolbar. getIndexPanel() is this panel.
 */
public abstract class PM_IndexView extends JPanel implements PM_Interface {
	private static final String TAG = PM_IndexView.class.getSimpleName();

	/**
	 * This constructor leaves it null; the subclass constructor sets it, and every method that
	 * reads index data needs it set first.
	 */
	public PM_Index index;
	protected PM_WindowMain windowMain;
	protected PM_WindowBase windowBase;
	protected JPanel toolBar;
	protected JButton clearButton, buttonOverwrite, buttonAppend, buttonReset, buttonSort;
	protected PM_ToolTip.PM_Button buttonReRead;
	protected Component defaultFocusToolBar;
	PM_Quality quality;
	/**
	 * Stays null on every view for which isLeft() is false.
	 */
	PM_IndexViewQuality indexViewQuality;

	/**
	 * One view per picture currently in the index; kept across changes so a view keeps its focus
	 * and state.
	 */
	private final Map<PM_Picture, PM_PictureView> views = new HashMap<>();
	/**
	 * Cell edge in pixels, from 60 to 400 and starting at 150; Grid uses it as both width and
	 * height of each thumbnail.
	 */
	private final JSlider slider = new JSlider(60, 400, 150);
	private final Grid grid = new Grid();
	private final JScrollPane scrollPane = new JScrollPane(grid);
	private final JTree pictureTree = new JTree(new DefaultMutableTreeNode("Alle Bilder"));
	private boolean keysBound = false;

	public PM_IndexView() {
		windowMain = PM_WindowMain.getInstance();
		// the quality filter keeps one static snapshot: only the left index has it
		if (isLeft())
			indexViewQuality = new PM_IndexViewQuality(this);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		add(slider, BorderLayout.SOUTH);
		slider.setToolTipText("Größe der Bilder");
		// revalidate makes Grid recompute columns, preferred size and positions with the new cell
		// size.
		slider.addChangeListener(e -> grid.revalidate());
		scrollPane.getVerticalScrollBar().setUnitIncrement(30);
		new DropTarget(grid, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
			@Override
			public void drop(DropTargetDropEvent e) {
				Object o = PM_DataFlavor.getTransferData(e.getTransferable());
				// Rejects anything that is not a picture transfer, and anything the subclass
				// refuses (the import view refuses all drops).
				if (!(o instanceof PM_TransferablePictureView) || !canDrop((PM_TransferablePictureView) o)) {
					e.rejectDrop();
					return;
				}
				e.acceptDrop(e.getDropAction());
				// The component under the drop point decides the position: a thumbnail, or the
				// grid itself when dropped on empty space.
				dropPictures((PM_TransferablePictureView) o, grid.getComponentAt(e.getLocation()));
				e.dropComplete(true);
			}
		});
	}

	public abstract boolean isLeft();

	public abstract boolean canDrop(PM_TransferablePictureView transferable);

	public abstract void addComponentsToSubWindow(SubWindowBaseUI subWindow);

	/**
	 * Hooks with empty defaults; the hit counts are only shown where a subclass overrides them.
	 */
	protected void setHits(int hits) {
	}

	protected void setSelectedHits(int selectedHits) {
	}

	/** dropped in front of the thumbnail under the cursor: moved within, copied from elsewhere */
	private void dropPictures(PM_TransferablePictureView t, Component under) {
		// Copied so the checks below do not read the transfer's list while indexData changes.
		List<PM_Picture> list = new ArrayList<>(t.getPictureList());
		PM_Picture after = under instanceof PM_PictureView ? ((PM_PictureView) under).getPicture() : null;
		// Target position: the index of the thumbnail under the cursor, or the list size to
		// append. With five pictures and a drop on the third, pos is 2.
		int pos = after == null ? index.indexData.getPictureSize() : index.indexData.indexOf(after);
		if (t.getIndexView() == this) {
			// Dropping onto one of the dragged pictures changes nothing.
			if (list.contains(after))
				return;
			// Searches left from pos for the nearest picture that is not being moved. In
			// [A,B,C,D,E], moving B and C onto E gives pos 4 and before D; at pos 0 it stays null.
			PM_Picture before = null;
			for (int i = pos - 1; i >= 0 && before == null; i--)
				if (!list.contains(index.indexData.getPicture(i)))
					before = index.indexData.getPicture(i);
			index.indexData.movePictureList(before, list, after);
		} else if (list.size() == 1)
			index.indexData.insertPicture(list.get(0), pos == 0 ? null : index.indexData.getPicture(pos - 1));
		else
			index.indexData.insertPictureList(list, pos);
	}

	/** called by PM_Index on every change of the index data; kept views keep their focus */
	void indexDataChanged() {
		List<PM_Picture> pictures = index.indexData.getPictureList();
		// Removing through keySet drops the map entries, and thus the views, of pictures no longer
		// in the list.
		views.keySet().retainAll(new HashSet<>(pictures));
		Set<Component> keep = new HashSet<>(views.values());
		// Leaves only the kept views in the grid, in their old relative order.
		for (Component c : grid.getComponents())
			if (!keep.contains(c))
				grid.remove(c);
		// After step i, grid child i is the view of picture i: new pictures get a view inserted at
		// i, kept views out of place are moved there.
		for (int i = 0; i < pictures.size(); i++) {
			PM_PictureView v = views.get(pictures.get(i));
			if (v == null) {
				v = new PM_PictureView(index, pictures.get(i));
				views.put(pictures.get(i), v);
				grid.add(v, i);
			} else if (grid.getComponent(i) != v)
				grid.setComponentZOrder(v, i);
		}
		index.getIndexController().retainDisplayed();
		// The hit count is the total number of pictures; the selection count is refreshed right
		// after.
		setHits(pictures.size());
		selectionChanged();
		grid.revalidate();
	}

	void selectionChanged() {
		setSelectedHits(index.getIndexController().sizeSelected());
		grid.repaint();
	}

	void repaintPictureView(PM_Picture picture) {
		PM_PictureView v = views.get(picture);
		if (v != null)
			v.repaint();
	}

	int getColumns() {
		return grid.columns();
	}

	public JPanel getToolbar() {
		return toolBar;
	}

	public JPanel getIndexPanel() {
		// Bound only once, and not in the constructor, because toolBar is still null until the
		// subclass constructor has run.
		if (!keysBound) {
			keysBound = true;
			PM_KeyBindings.getInstance().bindingsIndexView(this, scrollPane.getViewport(), toolBar, slider);
		}
		return this;
	}

	public JButton getClearButton() {
		return clearButton;
	}

	public Component getDefaultFocusToolBar() {
		return defaultFocusToolBar;
	}

	public JTree getPictureTree() {
		return pictureTree;
	}

	public void refreshViewport() {
		grid.revalidate();
		grid.repaint();
	}

	public void repaintViewport() {
		grid.repaint();
	}

	/** the focused thumbnail when it is visible, else the first visible one */
	public PM_PictureView getFirstVisiblePictureView() {
		Rectangle r = grid.getVisibleRect();
		// Prefers the focused picture's view when its bounds intersect the visible area; otherwise
		// the first child in list order that does, and null for an empty grid.
		PM_PictureView f = views.get(index.getIndexFocusManager().getFocus());
		if (f != null && r.intersects(f.getBounds()))
			return f;
		for (Component c : grid.getComponents())
			if (r.intersects(c.getBounds()))
				return (PM_PictureView) c;
		return null;
	}

	/** scrolls to the picture and focuses it */
	public void requestFocus(PM_Picture picture, int mode) {
		// The focus is set even when the picture has no view; then there is nothing to scroll to.
		index.getIndexFocusManager().setFocus(picture);
		PM_PictureView v = views.get(picture);
		if (v == null)
			return;
		// Runs on the event queue after the layout queued by revalidate, so a freshly added view
		// already has its bounds.
		SwingUtilities.invokeLater(() -> {
			// A rectangle at the view's own origin covering its whole size, so the entire
			// thumbnail is scrolled into sight.
			v.scrollRectToVisible(new Rectangle(v.getSize()));
			v.requestFocusInWindow();
		});
	}

	/**
	 * Each getter below returns a new Action wrapping the given code.
	 */
	private Action action(Runnable r) {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				r.run();
			}
		};
	}

	public Action getActionSort() {
		return action(() -> index.indexData.sortAllPictures(PM_Utils.SORT_TIME_ORDER));
	}

	public Action getActionDeleteAllMarked() {
		return action(() -> index.getIndexController().removeMarked());
	}

	public Action getActionToSlider() {
		return action(() -> slider.requestFocusInWindow());
	}

	public Action getActionToIndex() {
		return action(() -> index.getIndexFocusManager().requestFocus());
	}

	public Action getActionToToolbar() {
		// Needs defaultFocusToolBar set by the subclass (the import view uses its clear button).
		return action(() -> defaultFocusToolBar.requestFocusInWindow());
	}

	/** thumbnails in rows as wide as the viewport; the cell size comes from the slider */
	private class Grid extends JPanel implements Scrollable {
		Grid() {
			super(null);
			setBackground(COLOR_WINDOW_BACKGROUND);
		}

		int columns() {
			// Columns that fit the viewport width, at least one. Width 620 and cell 150 give 4; no
			// parent or a zero width gives 1.
			return Math.max(1, (getParent() == null ? 0 : getParent().getWidth()) / slider.getValue());
		}

		@Override
		public Dimension getPreferredSize() {
			int c = columns(), s = slider.getValue();
			// Rows are rounded up: 9 thumbnails in 4 columns give 3 rows, so 3 × 150 = 450 pixels
			// high.
			return new Dimension(c * s, (getComponentCount() + c - 1) / c * s);
		}

		@Override
		public void doLayout() {
			int c = columns(), s = slider.getValue();
			for (int i = 0; i < getComponentCount(); i++)
				getComponent(i).setBounds(i % c * s, i / c * s, s, s);
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			// Used only until the scroll pane has a real size.
			return new Dimension(400, 300);
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle r, int orientation, int direction) {
			return 30;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle r, int orientation, int direction) {
			// A block scroll moves by one visible page.
			return r.height;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			// The grid is always as wide as the viewport, so columns() fits rows to it and no
			// horizontal scrolling appears.
			return true;
		}

		/** fills the viewport when there are few thumbnails, so drops land anywhere in it */
		@Override
		public boolean getScrollableTracksViewportHeight() {
			// True only while the viewport is taller than all rows together.
			return getParent() != null && getParent().getHeight() > getPreferredSize().height;
		}
	}
}
