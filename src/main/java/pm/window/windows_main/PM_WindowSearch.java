/*
 * Builds one tab of the main window: a search form above an index of pictures, with an album tree
 * beside them in a split pane when the window is made in album mode. The two factory methods fix
 * that mode for the window's lifetime, and it decides the layout, the focus order, where appended
 * pictures go and whether leaving the window can be vetoed. Pictures reach the index either as a
 * search result through displayAllFoundPictures or as a temporary sequence sent by the status
 * panel listener registered in the constructor. In album mode, window changes are passed on to the
 * shared PM_ModifyAlbum and PM_TreeAlbumUpdate singletons, which this window registers with while
 * it builds its panels.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;

import pm.other.dragndrop.PM_DataFlavor;
import pm.other.dragndrop.PM_DropTarget;
import pm.other.dragndrop.PM_TransferableTreeNode;
import pm.other.index.PM_Index;
import pm.other.inout.PM_All_InitValues;
import pm.other.inout.PM_LoadBase;
import pm.other.logging.PM_Log;
import pm.other.lucene.PM_SearchLucene;
import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_ModifyAlbum;
import pm.other.sequence.PM_Sequence;
import pm.other.sequence.PM_SequenceAlbum;
import pm.other.sequence.PM_SequenceBase;
import pm.other.sequence.PM_SequenceExtended;
import pm.other.sequence.PM_SequenceTemp;
import pm.other.sequence.PM_TreeAlbumUpdate;
import pm.other.sequence.PM_TreeWindow;
import pm.other.sequence.PM_TreeWindowAlbum;
import pm.utilities.PM_Action;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.utilities.PM_ToolTip;
import pm.utilities.PM_Utils;
import pm.window.windows_sub.SubWindowAlbumUI;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.SubWindowSearchFormUI;
import pm.window.windows_sub.SubWindowSearchIndexUI;

/**
 * The index field used throughout is inherited and is set in getPanelTempSequences during
 * construction, so every index accessor here relies on initWindow having run first.
 */
public class PM_WindowSearch extends PM_WindowBase implements PM_Interface {
    private final static String TAG = PM_WindowSearch.class.getSimpleName();
    /**
     * Header placed above the index each time displayAllFoundPictures fills it.
     */
    private final String headerForSearchResult = "Alle gefundenen Bilder";
    private SubWindowAlbumUI subwindowAlbumUI;
    public SubWindowSearchFormUI subWindowSearchFormUI;
    private SubWindowSearchIndexUI subwinSearchIndexUI;
    private PM_TreeWindowAlbum treeWindowAlbum;
    /**
     * Static, so one value is shared by every instance of this window.
     */
    public static PM_Sequence selectedSequence = null;
    private PM_ToolTip.PM_Button buttonHits = null;
    /**
     * Used by aendernAlbum as the size of the album it builds; it starts at 0.
     */
    private int hitsAll = 0;
    /**
     * Listeners are kept unique by addChangeAnzahlListener.
     */
    private Vector<PM_Listener> changeAnzahlListener = new Vector<>();
    private JSplitPane splitPane = null;
    /**
     * Set once in the constructor before initWindow runs, because initWindow already branches on
     * it.
     */
    private boolean searchAndAlbum;

    /**
     * Search-only variant: no split pane and no album tree in the layout.
     */
    public static PM_WindowSearch createSearch(PM_WindowMain windowMain, ComponentAdapter componentAdapter) {
        return new PM_WindowSearch(windowMain, componentAdapter, false);
    }

    /**
     * Album variant: album tree on the left of a split pane, search form and index on the right.
     */
    public static PM_WindowSearch createSearchAlbum(PM_WindowMain windowMain, ComponentAdapter componentAdapter) {
        return new PM_WindowSearch(windowMain, componentAdapter, true);
    }

    @Override
    public void changeWindow(PM_WindowBase pwindow) {
        // Search-only windows have no album state to update, so they ignore window changes.
        if (!isSearchAndAlbum()) return;
        // The album edit state is updated first, then PM_TreeAlbumUpdate shows the tree for this
        // window.
        PM_ModifyAlbum.getInstance().changeWindow(pwindow, this);
        PM_TreeAlbumUpdate.getInstance().show(this);
    }

    private PM_WindowSearch(PM_WindowMain windowMain, ComponentAdapter componentAdapter, boolean searchAndAlbum) {
        super(componentAdapter);
        this.searchAndAlbum = searchAndAlbum;
        // Builds every sub window; the listeners registered below use subwinSearchIndexUI and
        // index, which exist only after this call.
        initWindow();
        int vertdiv = 0;
        if (PM_All_InitValues.getInstance().getValueInt(this, "vertical-devider") == 0)
            vertdiv = 250;
        PM_I18n.addChangeListener(new PM_Listener() {
            @Override
            public boolean actionPerformed(PM_Action pa) {
                setMsg();
                return true;
            }
        });
        setMsg();
        PM_LoadBase.addLoadDataListener(new PM_Listener() {
            @Override
            public boolean actionPerformed(PM_Action pa) {
                return false;
            }
        });
        // Each constructed instance registers its own listener, so a search window and an album
        // search window each fill their own index when the status panel fires.
        PM_WindowStatusPanel.addActonListener(new PM_Listener() {
            @Override
            public boolean actionPerformed(PM_Action action) {
                // Any other status panel action is passed over by returning true.
                if (action.getType() != PM_WindowStatusPanel.BUTTON_TEMP_SEQU) return true;
                if (!action.getString().equals("action")) return true;
                // The action's payload is taken to be the list of pictures of the temporary
                // sequence.
                List<PM_Picture> pictureList = (List<PM_Picture>) action.getObject();
                int sequenceType = PM_SequenceTemp.getInstance().getType(pictureList);
                String windowName = PM_WindowMain.getInstance().getSelectedTabName();
                // If the selected tab is already "windowAlbumSearch" or "windowSuchen" it stays;
                // from any other tab, for example an album tab, the right side switches to
                // "windowAlbumSearch" so the sequence is visible.
                switch (windowName) {
                    case "windowAlbumSearch":
                    case "windowSuchen":
                        break;
                    default:
                        PM_WindowMain.getInstance().getWindowRight().changeToWindow("windowAlbumSearch");
                        break;
                }

                // The index is marked as showing a temporary sequence, with its type, before its
                // contents are replaced.
                subwinSearchIndexUI.setIndexType(SubWindowSearchIndexUI.IndexType.TEMP_SEQUENCE);
                subwinSearchIndexUI.setTempSequenceType(sequenceType);
                String headerText = "Temporäre " + PM_SequenceTemp.getType(sequenceType) + " Serie";
                // clearAndAdd replaces the whole index content, so any earlier search result is
                // dropped.
                PM_WindowSearch.this.index.indexData.clearAndAdd(pictureList);
                PM_WindowSearch.this.setIndexHeaderText(headerText);
                subwinSearchIndexUI.setHits(pictureList.size());
                // With no pictures, focus goes to the clear button because there is no thumbnail
                // to focus; otherwise it goes to the first picture.
                if (pictureList.isEmpty())
                    index.getIndexView().getClearButton().requestFocus();
                else
                    index.getIndexView().requestFocus(pictureList.get(0), 1);
                return true;
            }
        });
    }

    public boolean isSearchAndAlbum() {
        return searchAndAlbum;
    }

    @Override
    public boolean appendPictureList(List<PM_Picture> pictureList) {
        // In album mode the whole list goes to the album tree; otherwise only the first picture
        // goes to the index, so the list must hold at least one picture or get(0) throws.
        if (isSearchAndAlbum())
            return treeWindowAlbum.appendPictureList(pictureList);
        else
            return subwinSearchIndexUI.appendPicture(pictureList.get(0));
    }

    @Override
    public boolean appendAllThumbs(PM_Index index) {
        // Copies the pictures that another index currently displays into this window's index,
        // appending to what is already shown.
        List<PM_Picture> list = index.getIndexController().getPictureListDisplayed();
        return getIndex().indexData.appendPictureList(list);
    }

    @Override
    public void rereadAllThumbs() {
        // Returns quietly when no index exists yet.
        if (getIndex() == null) return;
        getIndex().getIndexController().rereadAllThumbs();
    }

    @Override
    public void removeAllPictures() {
        if (getIndex() == null) return;
        getIndex().indexData.removeAllPictures();
    }

    @Override
    public String getF1HelpID() {
        return "gui-search";
    }

    @Override
    public boolean displayedPicture(PM_Picture picture) {
        // Asks this window's index directly, with no null check, so it must only be called after
        // construction.
        return index.indexData.hasPicture(picture);
    }

    private void setMsg() {
    }

    @Override
    public void close() {
    }

    @Override
    public void closeSession() {
    }

    private void initWindow() {

        // Order matters: the right panel creates the form and index sub windows and sets index,
        // then the album panel creates subwindowAlbumUI, which the PM_TreeAlbumUpdate registration
        // below needs in both modes.
        this.setLayout(new BorderLayout());
        JPanel panelRight = getPanelRight();
        JPanel panelAlbum = getPanelAlbum();
        PM_TreeAlbumUpdate.getInstance().add(this, subwindowAlbumUI);
        if (isSearchAndAlbum()) {
            // Only album mode registers with PM_ModifyAlbum, matching the album-only guards in
            // changeWindow and requestToChangeWindow.
            PM_ModifyAlbum.getInstance().add(this, subwindowAlbumUI.getTreeWindowAlbum(), subwindowAlbumUI);
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelAlbum, panelRight);
            splitPane.setOneTouchExpandable(true);
            // The album side gets a quarter of any extra width on resize; widening the window by
            // 400 pixels gives it 100 and the right side 300.
            splitPane.setResizeWeight(0.25);
            this.add(splitPane);
        } else
            this.add(panelRight);
    }


    private JPanel getPanelAlbum() {
        subwindowAlbumUI = new SubWindowAlbumUI(this);
        // Kept so that appendPictureList can send pictures to the tree in album mode.
        treeWindowAlbum = subwindowAlbumUI.getTreeWindowAlbum();
        this.add(subwindowAlbumUI.getWindow());
        return (JPanel) subwindowAlbumUI.getWindow();
    }

    private JPanel getPanelRight() {
        JPanel jPanelSearchForm = getPanelSearchForm();
        JPanel jPanelTempSequences = getPanelTempSequences();

        JPanel pnl = new JPanel(new BorderLayout());
        // The form sits at the top inside a scroll pane; the index panel added without a
        // constraint fills the remaining center space.
        pnl.add(PM_Utils.getScrollPane(jPanelSearchForm, false), BorderLayout.NORTH);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(pnl, BorderLayout.NORTH);
        panel.add(jPanelTempSequences);
        return panel;
    }

    private JPanel getPanelTempSequences() {
        subwinSearchIndexUI = new SubWindowSearchIndexUI(this);
        // Assigns the inherited index field; this index and subwinSearchIndexUI.getIndex() are the
        // same object from here on.
        index = subwinSearchIndexUI.getIndex();
        return (JPanel) subwinSearchIndexUI.getWindow();
    }

    public SubWindowSearchIndexUI getSubwindowSearchIndex() {
        return subwinSearchIndexUI;
    }

    @Override
    public String getHelpID() {
        return "???";
    }

    public void addChangeAnzahlListener(PM_Listener pmCompoundAction) {
        // contains relies on equals, so adding the same listener twice leaves one entry.
        if (changeAnzahlListener.contains(pmCompoundAction)) return;
        changeAnzahlListener.add(pmCompoundAction);
    }

    private void fireAnzahlListener() {
        for (int i = 0; i < changeAnzahlListener.size(); i++) {
            changeAnzahlListener.elementAt(i).actionPerformed(new PM_Action(this));
        }
    }


    /**
     * Vetoes only when this window is the one being left and album mode is on. The album state
     * decides then, and every other change is allowed.
     */
    @Override
    public boolean requestToChangeWindow(PM_WindowBase requestedWindow, PM_WindowBase currentWindow) {
        if (currentWindow != this) return true;
        if (!isSearchAndAlbum()) return true;
        // Note the argument order is swapped when forwarding: PM_ModifyAlbum receives the window
        // being left first and the requested one second.
        return PM_ModifyAlbum.getInstance().requestToChangeWindow(currentWindow, requestedWindow);
    }

    public int getListBreite() {
        // Without the album tree (search only) there is no split pane and no list width.
        return splitPane == null ? 0 : splitPane.getDividerLocation();
    }

    private List<PM_Picture> getPictureList(PM_Sequence searchAlbum) {
        PM_SequenceAlbum sequenceAlbum = subWindowSearchFormUI.getSequenceForSearch(searchAlbum);
        try {
            return new PM_SearchLucene().getPictureList(sequenceAlbum);
        } catch (Exception e) {
            PM_Log.inst().error(TAG, "#getPictureList. " + e.getMessage(), null);
        }
        return new ArrayList<PM_Picture>();
    }

    public void aendernAlbum(PM_SequenceAlbum newAlbum, DefaultMutableTreeNode newNode, PM_TreeWindow treeAlbum) {
        // A new album object is built instead of the given one; only its long and short names are
        // copied, and its size comes from hitsAll.
        PM_SequenceAlbum album = new PM_SequenceAlbum();
        album.setLongName(newAlbum.getLongName());
        album.setShortName(newAlbum.getShortName());
        album.setSize(hitsAll);
        newNode.setUserObject(album);
        // Without nodeChanged the tree model would not tell its view, so the node would keep
        // showing the old user object's text.
        treeAlbum.getTreeModel().nodeChanged(newNode);
    }

    private void createDrop(final JPanel jPanel) {
        new PM_DropTarget(jPanel) {
            @Override
            public void dragOver(DropTargetDragEvent dtde) {
                Transferable trans = dtde.getTransferable();
                Object object = PM_DataFlavor.getTransferData(trans);
                if (object instanceof PM_TransferableTreeNode) {
                    DefaultMutableTreeNode dropNode = ((PM_TransferableTreeNode) object).getSourceNode();
                    if (dropNode == null) {
                        dtde.rejectDrag();
                        return;
                    }
                    Object ob = dropNode.getUserObject();
                    if (ob instanceof PM_Sequence) {
                        dtde.acceptDrag(DnDConstants.ACTION_COPY);
                    }
                    else
                        dtde.rejectDrag();
                } else {
                    dtde.rejectDrag();
                }
            }

            public void drop(DropTargetDropEvent dtde) {
                Transferable trans = dtde.getTransferable();
                Object object = PM_DataFlavor.getTransferData(trans);
                if (!(object instanceof PM_TransferableTreeNode)) {
                    dtde.dropComplete(false);
                    return;
                }
                PM_TransferableTreeNode treeNode = (PM_TransferableTreeNode) object;
                DefaultMutableTreeNode dropNode = treeNode.getSourceNode();
                Object ob = dropNode.getUserObject();
                if (ob instanceof PM_SequenceBase || ob instanceof PM_SequenceExtended) {
                    dtde.dropComplete(true);
                } else if (ob instanceof PM_SequenceAlbum) {
                    buttonHits.setBackground(Color.RED);
                    dtde.dropComplete(true);
                } else {
                    dtde.dropComplete(false);
                }
            }
        };
    }

    class DragSourceNew implements DragSourceListener, DragGestureListener {
        private DragSource dragSource;
        private Component source;

        public DragSourceNew(Component source) {
            this.source = source;
            dragSource = new DragSource();
            dragSource.createDefaultDragGestureRecognizer(source, DnDConstants.ACTION_COPY_OR_MOVE, this);
        }

        @Override
        public void dragDropEnd(DragSourceDropEvent dsde) {
        }

        @Override
        public void dragEnter(DragSourceDragEvent dsde) {
            DragSourceContext ctx = dsde.getDragSourceContext();
            ctx.setCursor(DragSource.DefaultMoveDrop);
        }

        @Override
        public void dragExit(DragSourceEvent dsde) {
            DragSourceContext ctx = dsde.getDragSourceContext();
            ctx.setCursor(DragSource.DefaultMoveNoDrop);
        }

        @Override
        public void dragOver(DragSourceDragEvent dsde) {
        }

        @Override
        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        @Override
        public void dragGestureRecognized(DragGestureEvent dge) {
            Component eventComponent = dge.getComponent();
            if (!(eventComponent instanceof JButton)) return;
            // a button showing "0" has no hits to drag
            if (source instanceof JButton && ((JButton) source).getText().equals("0")) return;
            Transferable transferable = null;
            PM_Sequence sequence = getSequenceNew();
            if (sequence == null) return;
            transferable = new PM_TransferableTreeNode(null, null, sequence, PM_Interface.DragAndDropType.NEW_SEQUENCE_ALBUM, sequence.getSize(), true);
            dragSource.startDrag(dge, DragSource.DefaultMoveNoDrop, transferable, this);
        }
    }

    private PM_Sequence getSequenceNew() {
        return new PM_SequenceAlbum();
    }


    public void setIndexHeaderText(String text) {
        subwinSearchIndexUI.getHeader().setHeaderText(text);
    }

    public void setHitsInToolbar(int hits) {
        subwinSearchIndexUI.setHits(hits);
    }

    public boolean isSearchResult() {
        return subwinSearchIndexUI.isSearchResult();
    }

    /**
     * Order: the index type is set first, then its content is replaced, then the header and hit
     * count are updated; for 12 pictures the toolbar shows 12 hits.
     */
    public void displayAllFoundPictures(List<PM_Picture> pictures) {
        subwinSearchIndexUI.setIndexType(SubWindowSearchIndexUI.IndexType.SEARCH_RESULT);
        subwinSearchIndexUI.getIndex().indexData.clearAndAdd(pictures);
        setIndexHeaderText(headerForSearchResult);
        setHitsInToolbar(pictures.size());
    }

    private JPanel getPanelSearchForm() {
        subWindowSearchFormUI = new SubWindowSearchFormUI(this);
        return (JPanel) subWindowSearchFormUI.getWindow();
    }

    private void removeThumbnails() {
        if (subwinSearchIndexUI.getIndexType() != SubWindowSearchIndexUI.IndexType.TEMP_SEQUENCE) {
            subwinSearchIndexUI.getIndex().indexData.removeAllPictures();
            subwinSearchIndexUI.setIndexType(SubWindowSearchIndexUI.IndexType.NON);
            setIndexHeaderText("");
            subwinSearchIndexUI.setHits(0);
        }
    }

    @Override
    public List<SubWindowBaseUI>  getFocusTraversalList() {
        // Focus order is album tree (album mode only), then search form, then index.
        List<SubWindowBaseUI>  list = new ArrayList<>();
        if (isSearchAndAlbum())
            list.add(subwindowAlbumUI);
        list.add(subWindowSearchFormUI);
        list.add(subwinSearchIndexUI);
        return list;
    }


}
