/*
 * Album sub window: a toolbar above a scrollable album tree, where the tree's selected pictures
 * can replace or extend the thumbnail index, and the toolbar shows a hit count and the selected
 * sequence name. The constructor stores the window base and runs the inherited init. init builds
 * the toolbar and tree through createWindowComplete and then makes the tree the default focus.
 * Only after that does the constructor look up the thumbnail index that the two arrow buttons use
 * when clicked. selectionHasChanged reacts to a tree selection: it acts only for the currently
 * selected right window, makes the pending album change permanent, and then refreshes the sequence
 * list, hits, title color and description.
 */
package pm.window.windows_sub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import pm.other.index.PM_Index;
import pm.other.sequence.PM_ModifyAlbum;
import pm.other.sequence.PM_Sequence;
import pm.other.sequence.PM_SequenceAlbum;
import pm.other.sequence.PM_TreeWindow;
import pm.other.sequence.PM_TreeWindowAlbum;
import pm.utilities.PM_I18n;
import pm.utilities.PM_ToolTip;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowMain;

/**
 * Album sub window with a toolbar of different buttons:
 * 1->
 * 2->
 * Expand
 * Hits
 * New Directory
 * Selected Sequence Name
 */
public class SubWindowAlbumUI extends SubWindowBaseUI {

	private static final String TAG = SubWindowAlbumUI.class.getSimpleName();
	private PM_TreeWindowAlbum treeWindowAlbum;
	private JScrollPane treeWindowAlbumScrollPane;
	private JTextField hitsAlbumTree;
	private JLabel selectedSequenceName;
	private PM_Index indexViewThumbnails;
	private JButton buttonNewDirectory  = null;
	private PM_WindowBase windowBase;
	private JPanel toolbar;
	private JButton expandAlbum;
	public static PM_TreeWindow lastTreeWindow = null;

	public SubWindowAlbumUI(final PM_WindowBase windowBase) {
		// Stored before init, so the base is already set while init builds the toolbar and tree.
		this.windowBase = windowBase;
		init();
		// Fetched after init; the arrow button listeners read it only when clicked, so it is set
		// by then.
		indexViewThumbnails = PM_WindowMain.getInstance().getIndexThumbnails();
	}

	public PM_WindowBase getWindowBase() {
		return windowBase;
	}

	public void selectionHasChanged(TreePath treePath, DefaultMutableTreeNode selectedNode, PM_SequenceAlbum selectedSequence) {
		// A null album sequence passes null on as the sequence; otherwise its closed sequence is
		// used.
		final PM_Sequence sequence = ((selectedSequence == null) ? null
			: selectedSequence.getClosedSequence());
		// Selection events are ignored when this window base is not the selected right window.
		if (PM_WindowMain.getInstance().getWindowRightSelected() != windowBase) {
			return;
		}
		// If the last change cannot be made permanent, none of the updates below run.
		if (PM_ModifyAlbum.getInstance().makeLastPermanent() == false) {
			return;
		}
		PM_ModifyAlbum.getInstance().selectInvisibleWindows(windowBase, treePath);
		PM_ModifyAlbum.getInstance().setNodeAndSequenceSelected(selectedNode, sequence);
		treeWindowAlbum.setSequenceList();
		setHits(treeWindowAlbum.getHits());
		String name = treeWindowAlbum.getSequenceName();
		Color color = PM_ModifyAlbum.ALBUM_DISPLAY;
		PM_ModifyAlbum.getInstance().albumSetTitleColorInToolbar(name, color);
		PM_ModifyAlbum.getInstance().getSubWindowSequenceEditUI().displaySequenceDescription(selectedNode);
	}

	public JScrollPane getTreeWindowAlbumScrollPane() {
		return (treeWindowAlbumScrollPane);
	}

	public boolean isSequenceSelected() {
		return treeWindowAlbum.isSequenceSelected();
	}

	public JButton getButtonExpand() {
		return expandAlbum;
	}

	@Override
	protected WindowHeader createSubwindowHeader() {
		final String header = PM_I18n.getMsg("album.subwinHeader");

		return (new WindowHeader(header, "gui-search-album"));
	}

	@Override
	protected void addComponentsToSubWindow() {
		// init calls this after createWindowComplete, so the tree already exists here.
		setDefaultFocus(treeWindowAlbum);
	}

	public void setHits(final int hits) {
		hitsAlbumTree.setText(String.valueOf(hits));
	}

	/**
	 * Keeps the text before the first '+' and appends the new count: "12+3" with 5 becomes "12+5",
	 * and "12" with 5 also becomes "12+5".
	 */
	public void setHitsAppend(final int hits) {
		String currentText = hitsAlbumTree.getText();
		if(currentText.contains("+")){
			int idx = currentText.indexOf("+");
			currentText = currentText.substring(0, idx);
		}
		hitsAlbumTree.setText(currentText + "+" + String.valueOf(hits));
	}

	public String getHits() {
		return (hitsAlbumTree.getText());
	}

	public void setHits(final String hits) {
		hitsAlbumTree.setText(hits);
	}

	public void setSequenceName(final String name) {
		selectedSequenceName.setText(name);
	}

	public String getSequenceName() {
		return (selectedSequenceName.getText());
	}
	public void setSelectedSequenceColor(final Color color){
		selectedSequenceName.setForeground(color);
	}

	public PM_TreeWindowAlbum getTreeWindowAlbum() {
		return treeWindowAlbum;
	}

	@Override
	protected JPanel createWindowComplete() {
		// The toolbar is built before the tree; this works because its listeners read
		// treeWindowAlbum only when a button is clicked. subWindowHeader is already set because
		// init creates the header before calling this method.
		toolbar = getPanelToolbar();
		final JPanel panelAlbumTree = getPanelAlbumTree();
		final JPanel headerAndToolbar = new JPanel(new BorderLayout());
		headerAndToolbar.add(subWindowHeader.getPanel(), BorderLayout.NORTH);
		headerAndToolbar.add(toolbar, BorderLayout.CENTER);
		final JPanel panelAlbum = new JPanel(new BorderLayout());
		panelAlbum.add(PM_Utils.getScrollPane(headerAndToolbar, false), BorderLayout.NORTH);
		panelAlbum.add(PM_Utils.getScrollPane(panelAlbumTree, false), BorderLayout.CENTER);
		return panelAlbum;
	}

	public JPanel getToolbar() {
		return toolbar;
	}

	private JPanel getPanelToolbar() {
		final JPanel panelToolbar = new JPanel();
		panelToolbar.setLayout(new FlowLayout(FlowLayout.LEFT));

		final JButton buttonReplace = PM_Utils.getJButon("1leftarrow.png");
		panelToolbar.add(buttonReplace);
		buttonReplace.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				List pictureListSelected = treeWindowAlbum.getPictureListSelected();
				// An empty selection returns early, so clicking with nothing selected does not
				// clear the thumbnail index.
				if(pictureListSelected.size()==0){
					return;
				}
				indexViewThumbnails.indexData.clearAndAdd(pictureListSelected);
			}
		});

		// Unlike the first button, this one adds the selected pictures to those already in the
		// index.
		final JButton buttonAppend = PM_Utils.getJButon("2leftarrow.png");
		panelToolbar.add(buttonAppend);
		buttonAppend.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				List pictureListSelected = treeWindowAlbum.getPictureListSelected();
				if(pictureListSelected.size()==0){
					return;
				}
				indexViewThumbnails.indexData.appendPictureList(pictureListSelected);
			}
		});

		expandAlbum = new PM_ToolTip.PM_Button(PM_I18n.getMsg("expand"));
		expandAlbum.setToolTipText(PM_I18n.getMsg("tip.expand"));
		panelToolbar.add(expandAlbum);
		expandAlbum.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				treeWindowAlbum.toggleExpandCollapse(expandAlbum,1);
			}
		});

		hitsAlbumTree = new JTextField("");
		hitsAlbumTree.setForeground(Color.BLACK);
		// Read-only and not focusable, so it only displays the count from setHits or
		// setHitsAppend, and keyboard focus skips it.
		hitsAlbumTree.setEditable(false);
		hitsAlbumTree.setFocusable(false);
		hitsAlbumTree.setColumns(4);
		panelToolbar.add(hitsAlbumTree);
		// The bold font reuses the field's own font name and size.
		final Font textFont = hitsAlbumTree.getFont();
		final Font boldFont = new Font(textFont.getName(), Font.BOLD, textFont
			.getSize());
		hitsAlbumTree.setFont(boldFont);

		buttonNewDirectory = new PM_ToolTip.PM_Button("Neuer Ordner");
		buttonNewDirectory.setToolTipText(PM_I18n.getMsg("tip.newNode"));
		panelToolbar.add(buttonNewDirectory);
		buttonNewDirectory.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// A new node is only requested when no sequence is selected, and the tree's
				// selected node is passed to it.
				boolean isSequenceSelected = treeWindowAlbum.isSequenceSelected();
				if (isSequenceSelected == false) {
					treeWindowAlbum.doMenuItemNewNode(treeWindowAlbum
						.getSelectedNode());
				}
			}
		});

		selectedSequenceName = PM_Utils.getJLabel(" ");
		panelToolbar.add(selectedSequenceName);

		return (panelToolbar);
	}

	private JPanel getPanelAlbumTree() {
		final JPanel panel = new JPanel(new BorderLayout());
		treeWindowAlbum = new PM_TreeWindowAlbum(this);
		// An empty Dimension sets the minimum size to 0 by 0, so the surrounding layout may shrink
		// the tree below its preferred size, and the scroll pane lets it scroll.
		treeWindowAlbum.setMinimumSize(new Dimension());
		treeWindowAlbumScrollPane = new JScrollPane(treeWindowAlbum);
		panel.add(treeWindowAlbumScrollPane, BorderLayout.CENTER);

		return (panel);
	}

}
