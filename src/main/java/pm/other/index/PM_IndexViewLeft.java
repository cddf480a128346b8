/*
 * Builds the toolbar of the left index view and keeps its hit counters and title label in step
 * with the index. The constructor builds the toolbar through getToolBar, which creates the labels
 * that setHits, setSelectedHits and the title methods write to, so those setters depend on that
 * build having run first. The toolbar buttons pass their actions to the main window, the selected
 * right window, the index controller and the album-modification singleton. Quality changes reach
 * the inherited quality view through a static listener. addComponentsToSubWindow places four of
 * the same buttons in a sub window.
 */
package pm.other.index;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pm.other.dragndrop.PM_TransferablePictureView;
import pm.other.logging.PM_Log;
import pm.other.sequence.PM_ModifyAlbum;
import pm.utilities.PM_Action;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.utilities.PM_Quality;
import pm.utilities.PM_ToolTip;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_sub.SubWindowBaseUI;

public class PM_IndexViewLeft extends PM_IndexView implements PM_Interface
{
	private static final String TAG = PM_IndexViewLeft.class.getSimpleName();
    private JLabel tfHits;
	private JLabel selectedHits;
    private int hits = 0;
    private JLabel titleInToolbar;
    public static Color ALBUM_CHANGED = COLOR_LABEL_CHANGED;
    public static Color ALBUM_NOT_CHANGED = Color.GREEN;
    public static Color ALBUM_DISPLAY = Color.LIGHT_GRAY;

    /**
     * The toolbar must be built here because tfHits, selectedHits and titleInToolbar only exist
     * after getToolBar has run. The language-change listener calls setMsg and always reports the
     * event as handled by returning true.
     */
    public PM_IndexViewLeft(PM_Index index)
    {
        this.index = index;
        toolBar = getToolBar();
        PM_I18n.addChangeListener(new PM_Listener()
        {
            @Override
            public boolean actionPerformed(PM_Action eventObject)
            {
                setMsg();
                return true;
            }
        });
    }

    /**
     * Decides by tab name: false for the search, info, import and picture tabs, and true for any
     * other tab name.
     */
    private boolean hasRightThumbnails()
    {
        switch(windowMain.getSelectedTabName())
        {
        case "windowSuchen":
        case "windowInfo":
        case "windowImport":
        case "windowPicture":
            return false;
        default:
            return true;
        }
    }

    private void setMsg()
    {
    }

    @Override
    public boolean isLeft() { return true; }

    /**
     * Accepts every transferable, whether it came from this view or from another one.
     */
    @Override
    public boolean canDrop(PM_TransferablePictureView transferable)
    {
        if(transferable.getIndexView() == this) return true;
        return true;
    }

    @Override
    protected void setHits(int hits)
    {
	    this.hits = hits;
        tfHits.setText(Integer.toString(hits));
    }

    /**
     * Wraps the count in parentheses, so 3 becomes "(3)" and reads apart from the plain total
     * shown in tfHits.
     */
    @Override
    protected void setSelectedHits(int selectedHits)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(selectedHits);
        sb.append(")");
        this.selectedHits.setText(sb.toString());
    }

    public JPanel getToolBar()
    {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.setAlignmentY(JPanel.TOP_ALIGNMENT);

        // Button: Loeschen
        clearButton = PM_Utils.getJButon("button_cancel.png");

        p.add(clearButton);
        ActionListener clearButtonListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                windowMain.getWindowLeft();
				// Confirmation is asked only while the album sequence has modifications; a No
				// answer or a closed dialog returns early and keeps the pictures, and any other
				// answer falls through to removeAllPictures.
				if(PM_ModifyAlbum.getInstance().hasSequenceModified())
				{
					int result = PM_ShowDialog.selectionYesNo(null, "Wollen Sie die Albumserie Löschen?", null, JOptionPane.NO_OPTION);
					if(result == JOptionPane.NO_OPTION || result == JOptionPane.CLOSED_OPTION) return;
				}
                windowBase.removeAllPictures();
            }
        };
        clearButton.addActionListener(clearButtonListener);
        // The clear button becomes the toolbar's default focus component.
        defaultFocusToolBar = clearButton;

        // Button: ReRead
		buttonReRead = new PM_ToolTip.PM_Button();
		buttonReRead.setToolTipText(PM_I18n.getMsg("tip.index.delete"));
	    buttonReRead.setIcon("rebuild.png");

        p.add(buttonReRead);
        // The controller rereads every thumbnail of this index.
        buttonReRead.addActionListener(e -> index.getIndexController().rereadAllThumbs());

        // Button: Ueberschreiben
        buttonOverwrite = PM_Utils.getJButon("1rightarrow.png");
        p.add(buttonOverwrite);
        buttonOverwrite.addActionListener(e -> {
            // Both arrow buttons hand this index to whichever right window is selected at click
            // time: this one through getAllThumbs, the append button through appendAllThumbs.
            windowMain.getWindowRightSelected().getAllThumbs(index);
        });

        // Button: Anhaengen
        buttonAppend = PM_Utils.getJButon("2rightarrow.png");
        p.add(buttonAppend);
        buttonAppend.addActionListener(e -> {
            windowMain.getWindowRightSelected().appendAllThumbs(index);
        });

        // Anzahl der dargestellten Bilder
        tfHits = new JLabel();
        tfHits.setText("0");
        tfHits.setToolTipText("Anzahl der dargestellten Bilder");
        p.add(tfHits);

        // Anzahl der ausgewaehlten Bilder
	    selectedHits = new JLabel();
	    selectedHits.setText("(0)");
	    selectedHits.setToolTipText("Anzahl der dargestellten Bilder");
	    p.add(selectedHits);

        // Button: Rueckgaengig
        buttonReset = PM_Utils.getJButon("undo.png");
        // Undo starts disabled; only setButtonResetEnable turns it on or off afterwards.
        buttonReset.setEnabled(false);
        p.add(buttonReset);
        ActionListener resetListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            	PM_ModifyAlbum.getInstance().undoAlbumChanges();
            }
        };
        buttonReset.addActionListener(resetListener);

        buttonSort = PM_Utils.getJButon();
        buttonSort.setText("S");
        // Sorts all pictures of the index data by time order.
        buttonSort.addActionListener(e -> index.indexData.sortAllPictures(PM_Utils.SORT_TIME_ORDER));

        // Qualitaet
        quality = new PM_Quality();
        PM_Quality.addChangeListener(new PM_Listener()
        {
            @Override
            public boolean actionPerformed(PM_Action eventObject)
            {
                // Only Integer payloads are forwarded to the quality view; any other payload is
                // ignored, yet the listener still returns true.
                Object o = eventObject.getObject();
                if(o instanceof Integer)
                {
                    indexViewQuality.qualityChanged((Integer)o);
                }
                return true;
            }
        });
        quality.getPaneQS();
        titleInToolbar = PM_Utils.getJLabel(" ");
        p.add(titleInToolbar);
        return p;
    }

    public Color getFgColorInTitleToolbar()
    {
        return titleInToolbar.getForeground();
    }

    /**
     * Sets empty text directly; setTitleInToolbar cannot do this because it refuses null or empty
     * titles.
     */
    public void deleteTitleInToolbar()
    {
        titleInToolbar.setText("");
    }
    public String getTitleInToolbar()
    {
        return titleInToolbar.getText();
    }

    /**
     * The colour is applied even when the title is null or empty; in that case the previous text
     * stays and only a log entry is written.
     */
    public void setTitleInToolbar(String title, Color color)
    {
        titleInToolbar.setForeground(color);
        if( title != null && ! title.isEmpty())
            titleInToolbar.setText(title);
        else
            PM_Log.inst().prog(TAG, "#setTitleInToolbar. Title is null or empty");
    }

    public void setButtonResetEnable(boolean ena)
    {
        buttonReset.setEnabled(ena);
    }

    /**
	 * Fuege die Buttons ins Sub Window ein
	 */
	@Override
	public void addComponentsToSubWindow(SubWindowBaseUI subWin)
	{
		// Only these four buttons go into the sub window, followed by a line break that is passed
		// this view; the undo button, the sort button and the count labels are not added.
		subWin.addComponent(clearButton);
		subWin.addComponent(buttonReRead);
		subWin.addComponent(buttonOverwrite);
		subWin.addComponent(buttonAppend);
		subWin.newLine(this);
    }
}
