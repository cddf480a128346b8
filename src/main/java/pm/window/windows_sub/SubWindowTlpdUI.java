/*
 * Shows a picture-directory tree in a sub-window with a toolbar that hands the tree's selected
 * pictures to the main window's thumbnail index. The window is stacked from top to bottom as the
 * header, the toolbar and the scrollable tree. The two arrow buttons either replace or extend the
 * thumbnail list, and Shift filters out pictures that already belong to an album. A text field
 * shows how many pictures the selected tree node holds; selectionHasChanged sets it. The toolbar
 * listeners read treeWindowTLPD only when clicked, so the tree panel only has to exist before the
 * first click.
 */
package pm.window.windows_sub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import pm.other.index.PM_Index;
import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_TreeModelTLPD;
import pm.other.sequence.PM_TreeWindowAlbum;
import pm.other.sequence.PM_TreeWindowTLPD;
import pm.utilities.PM_I18n;
import pm.utilities.PM_ToolTip;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowMain;

public class SubWindowTlpdUI extends SubWindowBaseUI {
	private static final String TAG = SubWindowTlpdUI.class.getSimpleName();

	private PM_TreeWindowTLPD treeWindowTLPD;
	private JScrollPane treeWindowTlpdScrollPane;
	private PM_TreeWindowAlbum treeWindowAlbum;

	private JPanel toolbar;
	private JButton expandAlbum;
	private JTextField hitsAlbumTree;
	private PM_ToolTip.PM_Button iconRefresh;

	private PM_Index indexViewThumbnails;

	// -----------------------------------------------------------------------------
	public SubWindowTlpdUI(final PM_WindowBase windowBase) {
		// The thumbnail index is fetched after init(), so it is only set once the constructor
		// finishes; the toolbar listeners that use it run only on clicks.
		init();
		this.indexViewThumbnails = PM_WindowMain.getInstance().getIndexThumbnails();
	}

	public void setTreeWindowAlbum(PM_TreeWindowAlbum treeWindowAlbum) {
		this.treeWindowAlbum = treeWindowAlbum;
	}

	public PM_TreeWindowAlbum getTreeWindowAlbum() {
		return treeWindowAlbum;
	}

	/* Anzahl der Bilder im gewählten Knoten anzeigen */
	public void selectionHasChanged(TreePath oldPath, DefaultMutableTreeNode dmTreeNode,
			PM_TreeModelTLPD.NodeTLPD iNodeTLPD) { // OLDPATH wird nicht verwendet
		// A null node shows 0 rather than leaving the old count, e.g. a node with 12 pictures
		// shows "12", then deselecting shows "0".
		int countImages = 0;
		if (iNodeTLPD != null) {
			countImages = iNodeTLPD.getPictureList().size();
		}
		hitsAlbumTree.setText(String.valueOf(countImages));
	}

	// -----------------------------------------------------------------------------
	@Override
	protected WindowHeader createSubwindowHeader() {
		return new WindowHeader("TLPD Bilderverzeichnis", "tlpd-tree");
	}

	// -----------------------------------------------------------------------------
	@Override
	protected void addComponentsToSubWindow() {

		newLine(null);
		addComponent(null);

		addComponent(null);
		addComponent(null);

		newLine(null);
		addComponent(null);
		addComponent(null);
	}

	// -----------------------------------------------------------------------------
	@Override
	protected JPanel createWindowComplete() {
		// The toolbar is stored in its field before the tree panel is built; this is safe because
		// its listeners only read treeWindowTLPD when clicked.
		toolbar = getPanelToolbar();
		final JPanel panelTree = getPanelTree();

		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(subWindowHeader.getPanel(), BorderLayout.NORTH);
		panel.add(toolbar, BorderLayout.CENTER);

		// Header and toolbar go NORTH so they keep their preferred height, while the tree in
		// CENTER takes all remaining space.
		final JPanel outerPanel = new JPanel(new BorderLayout());
		outerPanel.add(PM_Utils.getScrollPane(panel, false), BorderLayout.NORTH);
		outerPanel.add(PM_Utils.getScrollPane(panelTree, false), BorderLayout.CENTER);
		return outerPanel;
	}

	// -----------------------------------------------------------------------------
	private JPanel getPanelToolbar() {
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		JButton jButon = PM_Utils.getJButon("1leftarrow.png");
		panel.add(jButon);
		ActionListener leftArrowListener = new ActionListener() {
			/* update an ImageViewer weiterleiten */
			@Override
			public void actionPerformed(ActionEvent e) {
				List<PM_Picture> pictureList = treeWindowTLPD.getPictureListSelected();
				// An empty selection returns early, so the current thumbnail list is not cleared
				// by mistake.
				if (pictureList.size() == 0) {
					return;
				}
				if ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0) { /* Shift+ Click ? */
					// With Shift only pictures without an album sequence remain; the filtered list
					// may be empty and still replaces the index contents.
					pictureList = getNotInAlbum(pictureList);
				}
				// clearAndAdd replaces the index contents, whereas the double-arrow button below
				// appends with appendPictureList.
				indexViewThumbnails.indexData.clearAndAdd(pictureList);
			}
		};
		jButon.addActionListener(leftArrowListener);

		jButon = PM_Utils.getJButon("2leftarrow.png");
		panel.add(jButon);
		leftArrowListener = new ActionListener() {
			/* An Image-Viewer ANFÜGEN (ohne vorige Liste zu löschen) */
			@Override
			public void actionPerformed(ActionEvent e) {

				List<PM_Picture> pictureList = treeWindowTLPD.getPictureListSelected();
				if (pictureList.size() == 0) {
					return;
				}
				if ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0) { /* Shift+ Click ? */
					// For example, a selection of 5 pictures, 2 of them in an album, appends only
					// the other 3 when Shift is held.
					pictureList = getNotInAlbum(pictureList);
				}
				indexViewThumbnails.indexData.appendPictureList(pictureList);
			}

		};
		jButon.addActionListener(leftArrowListener);

		expandAlbum = new PM_ToolTip.PM_Button(PM_I18n.getMsg("expand"));
		expandAlbum.setToolTipText(PM_I18n.getMsg("tip.expand"));
		panel.add(expandAlbum);
		ActionListener expandListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				treeWindowTLPD.toggleExpandCollapse(expandAlbum, 1);
			}
		};
		expandAlbum.addActionListener(expandListener);

		iconRefresh = new PM_ToolTip.PM_Button();
		iconRefresh.setToolTipText("Refresh TLPD Tree");
		iconRefresh.setIcon("rebuild.png");
		panel.add(iconRefresh);

		ActionListener refreshAction = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PM_TreeModelTLPD.getInstance().refreshTree();
			}
		};
		iconRefresh.addActionListener(refreshAction);

		// The field is read-only and cannot take focus, so it serves purely as a counter display;
		// selectionHasChanged is its only writer.
		hitsAlbumTree = new JTextField("");
		hitsAlbumTree.setForeground(Color.BLACK);
		hitsAlbumTree.setEditable(false);
		hitsAlbumTree.setFocusable(false);
		hitsAlbumTree.setColumns(4);
		panel.add(hitsAlbumTree);

		final Font fontCurrent = hitsAlbumTree.getFont();
		// The bold font is derived from the field's current font so that its name and size stay as
		// the look and feel set them.
		final Font fontFinal = new Font(fontCurrent.getName(), Font.BOLD, fontCurrent.getSize());
		hitsAlbumTree.setFont(fontFinal);

		return panel;
	}

	// -----------------------------------------------------------------------------
	private List<PM_Picture> getNotInAlbum(List<PM_Picture> source) {

		// A new list is built, so the caller's selection list is left unchanged and the order of
		// the source pictures is kept.
		final List<PM_Picture> notInAlbumList = new ArrayList<>();
		for (final PM_Picture pic : source) {
			if (!pic.meta.hasAlbumSequence()) {
				notInAlbumList.add(pic);
			}
		}
		return notInAlbumList;
	}

	// -----------------------------------------------------------------------------
	private JPanel getPanelTree() {
		final JPanel panel = new JPanel(new BorderLayout());

		treeWindowTLPD = new PM_TreeWindowTLPD(this);
		// An empty Dimension gives the tree a minimum size of zero, so the surrounding layout may
		// shrink it below its content size and leave scrolling to the scroll pane.
		treeWindowTLPD.setMinimumSize(new Dimension());
		treeWindowTlpdScrollPane = new JScrollPane(treeWindowTLPD);
		panel.add(treeWindowTlpdScrollPane, BorderLayout.CENTER);
		return panel;
	}

	// -----------------------------------------------------------------------------

}
