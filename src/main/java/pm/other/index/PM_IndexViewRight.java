/*
 * Right-hand index view whose toolbar moves pictures from the right window into the left thumbnail
 * index and clears or rereads the right window's content. Overwrite replaces the left index with
 * the pictures currently shown in the right window's index, and append adds them to it. Both
 * buttons do nothing when nothing is shown. Clearing depends on the selected window: a search
 * window showing a temporary sequence deletes that sequence after confirmation, other search
 * windows are left alone, and any other window is emptied. Rereading refreshes the thumbnails and,
 * for a temporary sequence, writes the result back to it.
 */
package pm.other.index;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import pm.other.dragndrop.PM_TransferablePictureView;
import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_SequenceTemp;
import pm.utilities.PM_I18n;
import pm.utilities.PM_ToolTip;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_main.PM_WindowRight;
import pm.window.windows_main.PM_WindowSearch;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.SubWindowSearchIndexUI;

public class PM_IndexViewRight extends PM_IndexView {

	public PM_IndexViewRight(PM_Index index) {
		this.index = index;		
		// The buttons are created here, so addComponentsToSubWindow relies on this constructor
		// having run.
		toolBar = getToolBar();
	}
	@Override
	public boolean isLeft() {
		return false;
	}

	@Override
	public boolean canDrop(PM_TransferablePictureView v) {
		// link with the same window allowed!
		if(v.getIndexView() == this) {
			return true;
		}
		// all other sources allowed!
		return true;
	}

	
	public JPanel  getToolBar() {
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonOverwrite = PM_Utils.getJButon("1leftarrow.png");
		topPanel.add(buttonOverwrite);
		ActionListener overwriteListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PM_Index selectedIndex = PM_WindowMain.getInstance().getIndexWindowRight(); 
				PM_Index indexLeftthumbnails = PM_WindowMain.getInstance().getIndexThumbnails();
				if(selectedIndex != null) {
					// Returning early on an empty display keeps the left index from being replaced
					// by an empty list.
					if(selectedIndex.getIndexController().sizeDisplayed() == 0 ) return;
					List<PM_Picture> pl = selectedIndex.getIndexController().getPictureListDisplayed();
					// Replaces the left thumbnails with the displayed list; the append button
					// below adds to them instead.
					indexLeftthumbnails.indexData.clearAndAdd(pl);
					
				}
			}};
		buttonOverwrite.addActionListener(overwriteListener);

		
		buttonAppend = PM_Utils.getJButon("2leftarrow.png");
		topPanel.add(buttonAppend);
		ActionListener appendListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PM_Index selectedIndex = PM_WindowMain.getInstance().getIndexWindowRight(); 
				PM_Index indexLeftthumbnails = PM_WindowMain.getInstance().getIndexThumbnails();
				if(selectedIndex != null) {
					if(selectedIndex.getIndexController().sizeDisplayed() == 0 ) return;
					List<PM_Picture> pl = selectedIndex.getIndexController().getPictureListDisplayed();
					indexLeftthumbnails.indexData.appendPictureList(pl);
				}
			}};
		buttonAppend.addActionListener(appendListener);

		
		

		clearButton = PM_Utils.getJButon("button_cancel.png");
		topPanel.add(clearButton);
		ActionListener clearListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				PM_WindowRight w = PM_WindowMain.getInstance().getWindowRight();
				PM_WindowBase wb = w.getWindowSelected();
				if(wb instanceof PM_WindowSearch) {
					PM_WindowSearch search = (PM_WindowSearch) wb;
					SubWindowSearchIndexUI s = search.getSubwindowSearchIndex();
					if(s.getIndexType() == SubWindowSearchIndexUI.IndexType.TEMP_SEQUENCE) {
						// The dialog defaults to No, and closing it counts as No, so the sequence
						// is deleted only on an explicit Yes.
						int b = PM_ShowDialog.selectionYesNo(PM_IndexViewRight.this.windowMain,"Temporäre Serie löschen?", "", JOptionPane.NO_OPTION);
						if(b == JOptionPane.NO_OPTION || b == JOptionPane.CLOSED_OPTION) return;
						int type = s.getTempSequenceType();
						// The stored sequence is deleted first, then the index is emptied and the
						// hit count reset, so the view and the hits both show zero afterwards.
						PM_SequenceTemp.getInstance().deleteSequence(type);
						s.getIndex().indexData.removeAllPictures();
						s.setHits(0);
					}
					// Search windows without a temporary sequence return here, so the generic
					// clear below never runs for them.
					return;
				}
				w.getWindowSelected().removeAllPictures();
			}
		};
		clearButton.addActionListener(clearListener);
		defaultFocusToolBar = clearButton;

		
		buttonReRead = new PM_ToolTip.PM_Button();
		buttonReRead.setToolTipText(PM_I18n.getMsg("tip.index.delete"));
		buttonReRead.setIcon("rebuild.png");
		topPanel.add(buttonReRead);
		ActionListener reReadListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The thumbnails are reread first so the list written back below is the refreshed
				// one.
				index.getIndexController().rereadAllThumbs();
				PM_WindowRight w = PM_WindowMain.getInstance().getWindowRight();
				PM_WindowBase wb = w.getWindowSelected();
				// In a search window showing a temporary sequence the reread list is written back
				// to it. The hit count and status panel follow it.
				if(wb instanceof PM_WindowSearch && ((PM_WindowSearch) wb).getSubwindowSearchIndex().getIndexType() == SubWindowSearchIndexUI.IndexType.TEMP_SEQUENCE) {
					PM_WindowSearch search = (PM_WindowSearch) wb;
					SubWindowSearchIndexUI s = search.getSubwindowSearchIndex();					
					int type = s.getTempSequenceType();
					PM_SequenceTemp.getInstance().updatePictureList(type, index.indexData.getPictureList());
					s.setHits( index.indexData.getPictureSize());
					PM_WindowMain.getInstance().getStatusPanel().update();
					
				}
			}
		};
		buttonReRead.addActionListener(reReadListener);

		
		return topPanel;
	}
	

	@Override
	public void addComponentsToSubWindow(SubWindowBaseUI subWindowBaseUI) {
		subWindowBaseUI.addComponent(buttonOverwrite);
		subWindowBaseUI.addComponent(buttonAppend);
		subWindowBaseUI.addComponent(clearButton);
		subWindowBaseUI.addComponent(buttonReRead);
	}
	
	private void setButtonAlleBorder(JButton b) {
		// A 3-pixel empty border that sets the component's background to red each time the border
		// is painted.
		Border border = new EmptyBorder(3,3,3,3) {
			@Override
			public void paintBorder(Component c, Graphics g, int x, int y, 
                    int width, int height) 
            {
				 c.setBackground(Color.RED);
                 super.paintBorder(c, g, x, y, width, height);
            }
		};
		b.setBorder(border);		
	}

}
