/*
 * Shows the index directories of PM_TreeModelTLPD in a tree and lets the user view or reuse their
 * pictures per directory. Pictures are split by whether their metadata holds an album sequence:
 * the renderer counts them for each row label, canDrag refuses directories whose pictures all have
 * one, and TlpdTreeLine sorts them into three lists for the popup submenus. Those submenus and the
 * display actions pass their list either to displayPictures, which fills the main window's
 * thumbnail index, or to PM_ModifyAlbum to be appended to the selected sequence. Selecting a row
 * refills picListSelected and tells the parent SubWindowTlpdUI. Drops onto this tree are always
 * rejected.
 */
package pm.other.sequence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pm.other.dragndrop.PM_TreeWindowDragAndDrop;
import pm.other.index.PM_IndexFile;
import pm.other.keybindings.PM_KeyBindings;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_TreeModelTLPD.NodeTLPD;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_sub.SubWindowTlpdUI;

/**
 * JTree der Index-Verzeichnisse.
 * <p>
 * <code>treeModel</code> is the {@link PM_TreeModelTLPD}
 */
@SuppressWarnings("serial")
public class PM_TreeWindowTLPD extends PM_TreeWindowDragAndDrop {

    /**
     * Log tag for the error written when building a popup row fails.
     */
    private static final String     TAG                    = PM_TreeWindowTLPD.class.getSimpleName();

    @SuppressWarnings("unused")
    private PM_IndexFile            indexFile;

    @SuppressWarnings("unused")
    private JMenu                   subMenuDisplay;

    private JMenuItem     menuItemDisplayAll;
    private JMenuItem     menuItemDisplayInSequence;
    private JMenuItem     menuItemDisplayNotInSequence;

    /** Parent */
    private SubWindowTlpdUI         subWindowTlpdUI;

    /**
     * Set after construction through setTreeWindowAlbum and null until then.
     */
    PM_TreeWindowAlbum        treeWindowAlbum;


    /**
     * Every instance shares the single PM_TreeModelTLPD, so trees built from it show the same
     * nodes and see the same rebuilds. The key bindings are registered on this tree, and the
     * custom renderer replaces the default so rows show counts and colours.
     */
    public PM_TreeWindowTLPD(SubWindowTlpdUI subWindowTlpdUI) {
        super(PM_TreeModelTLPD.getInstance());
        this.subWindowTlpdUI = subWindowTlpdUI;
        PM_KeyBindings.getInstance().bindingsTlpdTree(this);
        setCellRenderer(new TreeCellRenderer());
    }


    public void setTreeWindowAlbum(PM_TreeWindowAlbum treeWindowAlbum) {
        this.treeWindowAlbum = treeWindowAlbum;
    }


    /**
     * Gezogen werden kann nur ein Index-Knoten, dessen Bilder noch nicht
     * alle einer Serie zugeordnet sind.
     */
    @Override
    protected boolean canDrag(TreeNode node) {

        // Only index rows can be dragged, and only when fewer of their pictures have an album
        // sequence than size() reports. For example, 12 pictures with all 12 in a sequence give
        // false, while 11 of 12 give true. When size() is 0 and the list is empty, the counts
        // match and the drag is refused.
        if (node instanceof NodeTLPD) {
            PM_IndexFile iDir = ((NodeTLPD) node).getIndexFile();
            if (getAlbumSize(iDir) == iDir.size()) {
                return false;
            }
            return true;
        }

        return false;
    }


    /**
     * Ablegen ist in diesem Baum nicht möglich.
     * @param e
     */
    @Override
    public void dragOver(DropTargetDragEvent e) {
        // Rejecting every drag-over makes this tree a pure drag source.
        e.rejectDrag();
    }


    /**
     * Popup-menu für eine markierte Index-Zeile
     * @param popupMenu
     * @param node
     */
    @Override
    protected void editPopupMenu(JPopupMenu popupMenu, DefaultMutableTreeNode node) {
        // Directory rows and the root get no entries from this method.
        if (!(node instanceof PM_TreeModelTLPD.NodeTLPD)) {
            return;
        }

        // The picture lists are collected once here, so the menu labels and actions use the state
        // at the moment the menu opens.
        PM_TreeWindowTLPD.TlpdTreeLine line = new TlpdTreeLine(node);
        try {
            // If collecting fails, the error is logged and the popup gets no entries from this
            // method.
            line.init();
        } catch (Exception e) {
            String msg = "#Constructor TlpdTreeLine. " + e.getMessage();
            PM_Log.inst().error(TAG, msg, null);
            return;
        }

        // The display submenu is added before the submenu that appends pictures to a sequence.
        popupMenu.add(getSubMenuDisplay(line));
        popupMenu.add(getSubMenuAddSequences(line));
    }


    /**
     * subMenuDisplay ... "Anzeigen"
     *   +--- Alle Bilder ...
     *   +--- Bilder in der Serie ...
     *   +--- Bilder NICHT in der Serie ...
     */
    private JMenu getSubMenuDisplay(TlpdTreeLine line) {

        // Each item is disabled when its list is empty, and its listener reads the same
        // TlpdTreeLine list that the enable check used.
        JMenu subMenuDisplay = new JMenu("Anzeigen ...");

        JMenuItem menuItemDisplayAll = new JMenuItem("Alle Bilder");
        if (!line.hasAllPictures()) {
            menuItemDisplayAll.setEnabled(false);
        }
        menuItemDisplayAll.addActionListener(e -> {
            List<PM_Picture> picList = line.getPicListAll();
            displayPictures(picList);
        });
        subMenuDisplay.add(menuItemDisplayAll);

        JMenuItem menuItemDisplayInSequence = new JMenuItem("Alle Bilder in der Serie");
        if (!line.hasAllPicturesInSequences()) {
            menuItemDisplayInSequence.setEnabled(false);
        }
        menuItemDisplayInSequence.addActionListener(e -> {
            List<PM_Picture> picList = line.getPicListInSequence();
            displayPictures(picList);
        });
        subMenuDisplay.add(menuItemDisplayInSequence);

        JMenuItem menuItemDisplayNotInSequence = new JMenuItem("Alle Bilder NICHT in der Serie");
        if (!line.hasAllPicturesNotInSequences()) {
            menuItemDisplayNotInSequence.setEnabled(false);
        }
        menuItemDisplayNotInSequence.addActionListener(e -> {
            List<PM_Picture> picList = line.getPicListNotInSequences();
            displayPictures(picList);
        });
        subMenuDisplay.add(menuItemDisplayNotInSequence);

        return subMenuDisplay;
    }


    /**
     * subMenuAddSequences ... "In Sequenz aufnehmen": the pictures are collected for the album
     * selected in the album tree, as a thumbnail dropped on it is
     *   +--- Alle Bilder ...
     *   +--- Alle Bilder in der Serie ...
     *   +--- Alle Bilder NICHT in der Serie ...
     */
    private JMenu getSubMenuAddSequences(TlpdTreeLine line) {

        // The counts are read once and placed in the labels, so a label such as "Alle 40 Bilder"
        // matches the list its action will append.
        int sizeAllPictures = line.sizeAllPictures();
        int sizeAllPicturesInSequences = line.sizeAllPicturesInSequences();
        int sizeAllPicturesNotInSequences = line.sizeAllPicturesNotInSequences();

        JMenu subMenuAddSequences = new JMenu("In Sequenz aufnehmen ...");

        JMenuItem menuItem;

        menuItem = new JMenuItem("Alle " + sizeAllPictures + " Bilder");
        if (!line.hasAllPictures()) {
            menuItem.setEnabled(false);
        }
        menuItem.addActionListener(e -> {
            List<PM_Picture> picList = line.getPicListAll();
            // The list is handed to PM_ModifyAlbum, which adds the pictures to the sequence
            // selected in the album tree.
            PM_ModifyAlbum.getInstance().appendPictureToSelectedSequence(picList);
        });
        subMenuAddSequences.add(menuItem);

        menuItem = new JMenuItem("Alle " + sizeAllPicturesInSequences + " Bilder in der Serie");
        if (!line.hasAllPicturesInSequences()) {
            menuItem.setEnabled(false);
        }
        menuItem.addActionListener(e -> {
            List<PM_Picture> picList = line.getPicListInSequence();
            PM_ModifyAlbum.getInstance().appendPictureToSelectedSequence(picList);
        });
        subMenuAddSequences.add(menuItem);

        menuItem = new JMenuItem("Alle " + sizeAllPicturesNotInSequences + " Bilder NICHT in der Serie");
        if (!line.hasAllPicturesNotInSequences()) {
            menuItem.setEnabled(false);
        }
        menuItem.addActionListener(e -> {
            List<PM_Picture> picList = line.getPicListNotInSequences();
            PM_ModifyAlbum.getInstance().appendPictureToSelectedSequence(picList);
        });
        subMenuAddSequences.add(menuItem);

        return subMenuAddSequences;
    }


    private void askUserForSequenceManipulation(DefaultMutableTreeNode treeLine, List<PM_Picture> picList) {
    }


    /**
     * @return Action, die das Kontextmenü des selektierten Knotens zeigt
     */
    public Action getActionContext() {
        // A new Action is created on each call and opens the context menu of the current selection
        // when triggered, for example through a key binding.
        return new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent a) {
                showContextMenu();
            }
        };
    }


    private void showContextMenu() {
        DefaultMutableTreeNode node;

        // Nur wenn ein Knoten selektiert ist
        Object obj = getLastSelectedPathComponent();
        // Nothing happens when no row is selected or the selection is not a
        // DefaultMutableTreeNode.
        if (obj instanceof DefaultMutableTreeNode) {
            node = (DefaultMutableTreeNode) obj;
            showContextMenu(null, node);
        }
    }


    /**
     * Wenn der Benutzer einen neuen Knoten selektiert hat, wird die Liste der
     * selektierten Bilder aktualisiert und der Parent informiert.
     * 
     * @param newSelectedTreePath neuer Pfad
     * @param selectedMutableTreeNode selektierter Knoten
     */
    @Override
    protected void selectionValueChanged(TreePath newSelectedTreePath, DefaultMutableTreeNode selectedMutableTreeNode) {

        NodeTLPD selectedNodeNew = null;

        // Null, wenn der selektierte Knoten kein IndexFile enthält
        picListSelected.clear();
        // picListSelected has just been cleared, so a directory row or the root leaves it empty
        // and the parent receives null as the index node.
        if (selectedMutableTreeNode instanceof NodeTLPD) {
            selectedNodeNew = (NodeTLPD) selectedMutableTreeNode;
            picListSelected.addAll(selectedNodeNew.getPictureList());
        }

        // The parent gets the new path, the raw node and the index node, which may be null.
        subWindowTlpdUI.selectionHasChanged(newSelectedTreePath, selectedMutableTreeNode, selectedNodeNew);
    }


    /**
     * @return Action, die die Bilder des selektierten Verzeichnisses ohne Serie anzeigt
     */
    public Action getActionDisplayNotInAlbum() {
        return new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent a) {
                DefaultMutableTreeNode node = getSelectedNode();
                if (node instanceof NodeTLPD) {
                    PM_IndexFile iDir = ((NodeTLPD) node).getIndexFile();
                    // Only pictures without an album sequence are kept. Unlike
                    // getActionDisplayAll, an empty result is still passed to displayPictures.
                    List<PM_Picture> picList = new ArrayList<>();
                    for (PM_Picture pic : iDir.getPictureList()) {
                        if (!pic.meta.hasAlbumSequence()) {
                            picList.add(pic);
                        }
                    }
                    displayPictures(picList);
                }
            }
        };
    }


    /**
     * @return Action, die alle Bilder des selektierten Verzeichnisses anzeigt
     */
    public Action getActionDisplayAll() {
        return new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent a) {
                DefaultMutableTreeNode node = getSelectedNode();
                if (node instanceof NodeTLPD) {
                    List<PM_Picture> picList = ((NodeTLPD) node).getIndexFile().getPictureList();
                    // An empty directory leaves the thumbnail view as it is.
                    if (picList.isEmpty()) {
                        return;
                    }
                    displayPictures(picList);
                }
            }
        };
    }


    private void displayPictures(List<PM_Picture> picList) {
        // While PM_ModifyAlbum reports that it cannot overwrite, the user gets a notice and the
        // thumbnail view is not replaced.
        if (PM_ModifyAlbum.getInstance().cannotOverwrite()) {
            PM_ShowDialog.information(null, "Bilder können nicht dargestellt werden, da eine Album Serie noch \nim Änderungsmodus ist oder nicht zurückgeschrieben wurde");
            return;
        }
        // Collections.sort reorders the given list itself, so the caller's list is left in time
        // order.
        Collections.sort(picList, PM_Utils.SORT_TIME_ORDER);
        PM_WindowMain.getInstance().getIndexThumbnails().indexData.clearAndAdd(picList);
        if (!picList.isEmpty()) {
        }
    }



    // ----------------------------------------------------------------------------- //
    // Utilities                                                                     //
    // ----------------------------------------------------------------------------- //


    /**
     * @return Anzahl der Bilder, die bereits einer Serie zugeordnet sind.
     */
    private int getAlbumSize(PM_IndexFile iDir) {

        // Counts the pictures whose metadata has an album sequence. Both canDrag and the renderer
        // compare this count with iDir.size().
        int i = 0;
        for (PM_Picture pic : iDir.getPictureList()) {
            if (pic.meta.hasAlbumSequence()) {
                ++i;
            }
        }

        return i;
    }




    // ---------------------------------------------------------------------------------------- //
    // ----------------------------------- innerClass ----------------------------------------- //
    // ---------------------------------------------------------------------------------------- //


    /**
     * Optical orientation into the tree
     */
    class TreeCellRenderer extends DefaultTreeCellRenderer {

        /**
         * These hold the look-and-feel defaults captured on the first render, so the bold and
         * coloured settings of one row can be undone for the next.
         */
        private Font font = null;
        private Color fgColor = null;
        private Color bgColor = null;

        private boolean isTargetNode = false;
        private boolean isTargetNodeLeaf = false;
        private boolean isLastItem;

        private Insets normalInsets;
        private Insets lastItemInsets;

        /**
         * BOTTOM_PAD enlarges the bottom inset of lastItemInsets. PAD is added to the preferred
         * height and indents the target outline in paintComponent.
         */
        private int BOTTOM_PAD = 30;
        private int PAD = 0;


        /**
         * normalInsets is read from the renderer as it is after construction, and lastItemInsets
         * copies it with 30 more pixels at the bottom.
         */
        public TreeCellRenderer() {
            normalInsets = super.getInsets();
            lastItemInsets = new Insets(normalInsets.top, normalInsets.left, normalInsets.bottom + BOTTOM_PAD,
                                        normalInsets.right);
        }


        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                      boolean leaf, int row, boolean focused) {

            // Configure default look and feel
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focused);

            // Store fonts and colors If not yet loaded:
            // default from the UI-component
            if (font == null) {
                // Each value is captured only while still null, so later calls never overwrite the
                // defaults with the colours of a highlighted row.
                font = getFont();
            }
            if (fgColor == null) {
                fgColor = getForeground();
            }
            if (bgColor == null) {
                bgColor = getBackground();
            }

            // Reset to the default normal fonts and colors
            setFont(font);
            // One renderer component paints every row, so these resets stop a red or green row
            // from colouring the rows painted after it.
            setForeground(fgColor);
            setBackground(bgColor);

            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

                if (node.isLeaf()) {

                    // Only leaf index rows get the count label. Directory rows and the root keep
                    // the text from their user object.
                    if (value instanceof NodeTLPD) {
                        NodeTLPD ni = (NodeTLPD) value;
                        PM_IndexFile iDir = ni.getIndexFile();
                        String name = iDir.getName();
                        int intMax = iDir.size();
                        int intCur = getAlbumSize(iDir);
                        // The label shows assigned pictures over the total, e.g. "name: 25/40
                        // Bilder". At 0/40 it turns bold red, at 25/40 bold green, and at 40/40 it
                        // keeps the default font and colour.
                        String str = name + ": " + intCur + "/" + intMax + " Bilder";

                        // Set colors ...
                        if (intCur == 0) {
                            Font f = getFont();
                            setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
                            setForeground(Color.RED);
                        } else if (intMax != intCur) {
                            Font f = getFont();
                            setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
                            setForeground(Color.GREEN);
                        }

                        // The label is also stored as the node's user object, replacing the blank
                        // text set when the model built the node.
                        ni.setUserObject(str);
                        setText(str);
                        renderCell(tree, node, this);
                    }
                }

                renderCell(tree, node, this);
            }

            return this;
        }


        /**
         * @see java.awt.Component#getPreferredSize()
         */
        @Override
        public Dimension getPreferredSize() {
            // The preferred height grows by PAD.
            Dimension size = super.getPreferredSize();
            size.height += PAD;
            return size;
        }


        /**
         * @see javax.swing.tree.DefaultTreeCellRenderer#paintComponent(java.awt.Graphics)
         */
        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            // For a target row, a leaf gets a line along its top edge and any other node gets a
            // rectangle inset by PAD.
            if (isTargetNode) {
                g.setColor(Color.black);
                if (isTargetNodeLeaf) {
                    g.drawLine(0, 0, getSize().width, 0);
                } else {
                    g.drawRect(0, PAD, getSize().width - 1, getSize().height - 1 - PAD - PAD);
                }
            }
        }
    } // innerClass TreeCellRenderer




    // ---------------------------------------------------------------------------------------- //
    // ------------------------------------ TreeLine ------------------------------------------ //
    // ---------------------------------------------------------------------------------------- //


    class TlpdTreeLine {

        /**
         * The row whose pictures are collected, and init only reads pictures when it is a
         * NodeTLPD.
         */
        private DefaultMutableTreeNode node;

        /**
         * All three lists stay empty until init runs, so every menu item built before that would
         * be disabled.
         */
        private List<PM_Picture> picListAll = new ArrayList<>();
        private List<PM_Picture> picListInSequence = new ArrayList<>();
        private List<PM_Picture> picListNotInSequence = new ArrayList<>();


        public TlpdTreeLine(DefaultMutableTreeNode node) {
            this.node = node;
        }


        public List<PM_Picture> getPicListAll() {
            return picListAll;
        }


        public boolean hasAllPictures() {
            return !picListAll.isEmpty();
        }


        public int sizeAllPictures() {
            return picListAll.size();
        }


        public List<PM_Picture> getPicListInSequence() {
            return picListInSequence;
        }


        public boolean hasAllPicturesInSequences() {
            return !picListInSequence.isEmpty();
        }


        public int sizeAllPicturesInSequences() {
            return picListInSequence.size();
        }


        public List<PM_Picture> getPicListNotInSequences() {
            return picListNotInSequence;
        }


        public boolean hasAllPicturesNotInSequences() {
            return !picListNotInSequence.isEmpty();
        }


        public int sizeAllPicturesNotInSequences() {
            return picListNotInSequence.size();
        }


        /**
         * Übernimmt alle Bilder von der ausgewählten Zeile
         */
        public void init() throws Exception {

            // Fresh lists replace the old ones, so a repeated call does not add pictures twice.
            // Lists already handed out through the getters keep their old contents.
            picListAll = new ArrayList<>();
            picListInSequence = new ArrayList<>();
            picListNotInSequence = new ArrayList<>();

            if (node instanceof NodeTLPD) {
                PM_IndexFile iDir = ((NodeTLPD) node).getIndexFile();
                for (PM_Picture pic : iDir.getPictureList()) {
                    picListAll.add(pic);
                    // Each picture goes into exactly one of the two sublists, so their sizes
                    // always add up to the size of picListAll.
                    if (pic.meta.hasAlbumSequence()) {
                        picListInSequence.add(pic);
                    } else {
                        picListNotInSequence.add(pic);
                    }
                }
            }
        }
    } // innerClass TlpdTreeLine
}
