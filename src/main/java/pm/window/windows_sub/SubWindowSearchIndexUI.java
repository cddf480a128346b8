/*
 * Shows either a search result or a temporary sequence in a right-hand index, with a hit counter
 * and a display-only title in the toolbar. indexType decides which role is active. Two listeners
 * feed the index. The one for temporary sequences acts only in TEMP_SEQUENCE mode and only for the
 * sequence type set through setTempSequenceType. The one for the search form either fills this
 * index or, for the left-arrow buttons, fills the main window's left index. Each update to this
 * index also refreshes the hit count.
 */
package pm.window.windows_sub;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pm.other.index.PM_Index;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_SequenceTemp;
import pm.utilities.PM_Action;
import pm.utilities.PM_Listener;
import pm.utilities.PM_ToolTip;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowMain;

/**
 * Index mit gesuchten Fotos
 */
public class SubWindowSearchIndexUI extends SubWindowBaseUI {
    private static final String TAG = SubWindowSearchIndexUI.class.getSimpleName();

    private final String headerForSearchResult = "Alle gefundenen Bilder";
    private PM_ToolTip.PM_TextField textFieldHits;
    private JLabel titleInToolbar;

    /**
     * Identifies which temporary sequence this window mirrors; it is 0 until setTempSequenceType
     * is called.
     */
    private int tempSequenceType = 0;

    public static enum IndexType {
        SEARCH_RESULT, TEMP_SEQUENCE, NON
    }

    /**
     * Stays NON until a search result is shown or the type is set from outside, and in NON mode
     * sequence changes are ignored.
     */
    public IndexType indexType = IndexType.NON;

    public SubWindowSearchIndexUI(PM_WindowBase windowBase) {
        // Uses a right-hand index, like the group index window.
        this.index = PM_Index.createIndexRight();
        index.init(windowBase);

        init();
        index.getIndexView().addComponentsToSubWindow(this);

        // Listener:
        PM_SequenceTemp.addChangeListener(new PM_Listener() {
            @Override
            public boolean actionPerformed(PM_Action action) {
                // Changes are ignored unless this window shows a temporary sequence of the same
                // type. For example, type 2 events reach only a window whose tempSequenceType is
                // 2.
                if (!isTempSequence())
                    return true;

                if (action.getType() != tempSequenceType)
                    return true;

                PM_Picture picture = (PM_Picture) action.getObject();
                String actionString = action.getString();

                // Actions other than "remove" and "add" change nothing, but they still refresh the
                // hit count.
                if (actionString.equals("remove")) {
                    index.indexData.removePicture(picture);
                }
                else if (actionString.equals("add"))
                    index.indexData.addPicture(picture);

                setHits(index.indexData.getPictureSize());
                return true;
            }
        });

        // Only List objects from the search form are shown, and anything else is ignored. The ← and
        // ⇐ buttons of the form (shown in the selected window) replace or append the left index.
        SubWindowSearchFormUI.addChangeListener(new PM_Listener() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean actionPerformed(PM_Action action) {
                // Actions whose object is not a List are ignored.
                if (action.getObject() instanceof java.util.List) {
                    List<PM_Picture> list = (List<PM_Picture>) action.getObject();
                    int code = action.getType();
                    if (code == SubWindowSearchFormUI.BUTTON_LEFT || code == SubWindowSearchFormUI.BUTTON_LEFT_APPEND) {
                        // Every search index window registers this listener, so only the currently
                        // selected right window applies the left-index buttons; the others return
                        // without acting.
                        if (PM_WindowMain.getInstance().getWindowRightSelected() != windowBase) return true;
                        PM_Index left = PM_WindowMain.getInstance().getIndexThumbnails();
                        if (code == SubWindowSearchFormUI.BUTTON_LEFT) left.indexData.clearAndAdd(list);
                        else left.indexData.appendPictureList(list);
                        return true;
                    }
                    // A list with any other type code replaces this index and switches it to
                    // search-result mode.
                    displayAllFoundPictures(list);
                }
                return true;
            }
        });
    }

    /**
     * Im Suchindex werden die Suchergebnisse gezeigt
     * 
     * @param list
     */
    public void displayAllFoundPictures(List<PM_Picture> list) {
        // Because the mode is set first, later temporary-sequence events are ignored by this
        // window.
        setIndexType(IndexType.SEARCH_RESULT);
        getIndex().indexData.clearAndAdd(list);
        getHeader().setHeaderText(headerForSearchResult);
        setHits(list.size());
    }

    /**
     * Darf bei einer temporären Sequenz nicht aufgerufen werden.
     * 
     * @param picture
     */
    @SuppressWarnings("unused")
    public boolean appendPicture(PM_Picture picture) {
        // Adds nothing. It logs and returns true in temporary-sequence mode, and returns false
        // otherwise.
        if (isTempSequence()) {
            PM_Log.inst().prog(TAG, "#appendPicture. darf nicht aufgerufen werden.");
            return true;
        }
        return false;
    }

    public boolean hasPictureInTempSequence(PM_Picture picture) {
        // Asks the shared temporary sequences whether the picture belongs to this window's
        // sequence type.
        return PM_SequenceTemp.getInstance().hasPicture(tempSequenceType, picture);
    }

    public boolean isSearchResult() {
        return indexType == IndexType.SEARCH_RESULT;
    }

    public boolean isTempSequence() {
        return indexType == IndexType.TEMP_SEQUENCE;
    }

    public void setIndexType(IndexType type) {
        indexType = type;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    public void setTempSequenceType(int type) {
        tempSequenceType = type;
    }

    public int getTempSequenceType() {
        return tempSequenceType;
    }

    public void setHits(int hits) {
        textFieldHits.setText(String.valueOf(hits));
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#createSubwindowHeader()
     */
    @Override
    protected WindowHeader createSubwindowHeader() {
        // The header text stays empty until displayAllFoundPictures sets it.
        return new WindowHeader("", "gui-search-index");
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#addComponentsToSubWindow()
     */
    @Override
    protected void addComponentsToSubWindow() {
        addComponent(textFieldHits);
        addComponent(titleInToolbar);
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#createWindowComplete()
     */
    @Override
    protected JPanel createWindowComplete() {
        JPanel panel = new JPanel(new BorderLayout());

        JPanel panelTop = new JPanel(new BorderLayout());
        panelTop.add(getHeader().getPanel(), BorderLayout.NORTH);
        panelTop.add(createIndexToolbar(), BorderLayout.CENTER);

        JPanel panelCenter = index.getIndexView().getIndexPanel();

        panel.add(PM_Utils.getScrollPane(panelTop, false), BorderLayout.NORTH);
        panel.add(panelCenter, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createIndexToolbar() {
        JPanel indexToolbar = index.getIndexView().getToolbar();

        // Created here together with the toolbar; setHits relies on it, so the layout must be
        // built before hits are set.
        textFieldHits = PM_Utils.getTextFieldsHits();
        textFieldHits.setText("0");
        textFieldHits.setToolTipText("Anzahl der dargestellten Bilder");
        indexToolbar.add(textFieldHits);

        titleInToolbar = PM_Utils.getJLabel(" ");
        titleInToolbar.setEnabled(false); // nur Anzeige
        indexToolbar.add(titleInToolbar);

        return indexToolbar;
    }
}
