package pm.other.sequence;

import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import pm.other.index.PM_IndexFile;
import pm.other.index.PM_IndexViewImport;
import pm.other.inout.PM_DeletePictures;
import pm.other.inout.PM_LoadBase;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;

/**
 * Baummodell der Index-Verzeichnisse.
 *
 * <p>
 * Für die Verwendung im JTree der {@link pm.window.windows_sub.SubWindowTlpdUI}
 */
public class PM_TreeModelTLPD extends PM_TreeModel implements PM_Interface {

    /**
     * Log tag for errors in the listeners registered by the constructor.
     */
    private static final String     TAG     = PM_TreeModelTLPD.class.getSimpleName();

    /**
     * Created lazily by the first getInstance call. The constructor therefore registers the
     * listeners below only once per run.
     */
    private static PM_TreeModelTLPD instance = null;


    /**
     * @return Die instance dieser Klasse
     */
    // @formatter:off
    public static PM_TreeModelTLPD getInstance() { return instance == null ? instance = new PM_TreeModelTLPD()
                                                                           : instance; }
    // @formatter:on


    private PM_TreeModelTLPD() {
        // Loading base data rebuilds the whole tree. A failed rebuild is only logged, and this
        // listener reports false either way.
        PM_LoadBase.addLoadDataListener(new PM_Listener() {
            @Override
            public boolean actionPerformed(PM_Action a) {
                try {
                    newTree();
                } catch (Exception e) {
                    PM_Log.inst().error(TAG, "#PM_TreeModelTLPD. " + e.getMessage(), null);
                }
                return false;
            }
        });
        // A delete only repaints the index nodes so their picture counts update. The tree
        // structure is not rebuilt here.
        PM_DeletePictures.addDeleteListener(new PM_Listener() {
            @Override
            public boolean actionPerformed(PM_Action a) {
                refreshTree();
                return true;
            }
        });
        // An import rebuilds the tree like a load. It reports true only when the rebuild
        // succeeded.
        PM_IndexViewImport.addImportListener(new PM_Listener() {
            @Override
            public boolean actionPerformed(PM_Action a) {
                try {
                    newTree();
                } catch (Exception e) {
                    PM_Log.inst().error(TAG, "#PM_TreeModelTLPD. " + e.getMessage(), null);
                    return false;
                }
                return true;
            }
        });
    }


    /**
     * Meldet alle Index-Knoten im Baum als geändert, damit ihre Anzeige
     * aktualisiert wird.
     */
    public void refreshTree() {
        // The preorder walk includes the root and every descendant. Directory nodes have fixed
        // text, so only NodeTLPD nodes and the root with its total are reported as changed.
        rootNode.setUserObject("Bilder-Verzeichnis (insgesamt " + PM_Pictures.size() + " Bilder)");
        nodeChanged(rootNode);
        Enumeration<?> nodeEnum = rootNode.preorderEnumeration();
        DefaultMutableTreeNode node;

        while (nodeEnum.hasMoreElements()) {
            node = (DefaultMutableTreeNode) nodeEnum.nextElement();
            if (node instanceof NodeTLPD) {
                nodeChanged(node);
            }
        }
    }


    /**
     * Neuen Tree aufbauen.
     */
    private void newTree() throws Exception {
        // Directory nodes are built from the parent of each relative path. For "2020/urlaub/tag1",
        // nodes "2020" and "urlaub" are found or created, and the index node goes under "urlaub".
        // With a one-element path the parent is null and the index node goes directly under the
        // root.
        Path path;
        DefaultMutableTreeNode parent;

        // Alte Knoten entfernen:
        rootNode.removeAllChildren();

        // Alle Index-Dateien
        List<PM_IndexFile> indexFiles = PM_Pictures.getAllIndexFiles();
        for (PM_IndexFile indexFile : indexFiles) {

            // Beginne an der root
            parent = rootNode;

            // Knoten für alle übergeordneten Verzeichnisse einfügen
            path = indexFile.getRelPathPictureDir().getParent();
            if (path != null) {
                for (Path p : path) {
                    parent = insert(parent, p.toString());
                }
            }

            String name = indexFile.getName();
            // Platzhalter; der Text wird beim Rendern gesetzt
            String userObject = "                                                                                      ";
            DefaultMutableTreeNode node = new NodeTLPD(indexFile);
            node.setUserObject(userObject);
            if (node != null) {
                // The position comes from comparing the name with each sibling's current
                // user-object text. For index siblings that text is the placeholder or the string
                // the renderer wrote.
                insertPosition(parent, node, name);
            }
        }

        int size = PM_Pictures.size();
        rootNode.setUserObject("Bilder-Verzeichnis (insgesamt " + size + " Bilder)");
        // Children were added with DefaultMutableTreeNode.insert, which fires no model events.
        // This single structure change makes the JTree reload everything.
        nodeStructureChanged(rootNode);
    }


    /**
     * Nach Knoten mit identischem Namen im aktuellen Pfad suchen. Wenn nicht gefunden wird
     * an korrekter Position (alphabetisch) ein neuer Knoten eingefügt. 
     * @param parent von dort wird ein neuer Knoten angelegt
     * @param userObject Name des Knotens (Eintrag im JTree)
     * @return gefundenen Knoten oder neuen Knoten
     */
    private DefaultMutableTreeNode insert(DefaultMutableTreeNode parent, String userObject) {
        String childName;
        DefaultMutableTreeNode child;

        // Linear search through the direct children only. The match is exact and case-sensitive,
        // so "Urlaub" and "urlaub" become two nodes.
        Enumeration<?> nodeEnum = parent.children();
        while (nodeEnum.hasMoreElements()) {
            child = (DefaultMutableTreeNode) nodeEnum.nextElement();
            childName = child.getUserObject().toString();

            // Ist der Knoten ein Index-Knoten (NodeTLPD), zählt der Verzeichnisname
            if (child instanceof NodeTLPD) {
                childName = ((NodeTLPD) child).getIndexFile().getRelPathPictureDir()
                                                                  .toFile()
                                                                  .getName();
            }
            if (childName.compareTo(userObject) == 0) {
                return child;
            }
        }

        // otherwise insert a new Knoten
        child = new DefaultMutableTreeNode(userObject);
        // The new directory node is returned, so the caller's next path element is placed beneath
        // it.
        insertPosition(parent, child, userObject);
        return child;
    }


    /**
     * Neuen Eintrag alphabetisch einordnen.
     * @param parent
     * @param child Neuen Eintrag in den JTree einfügen
     * @param userObject alphabetische Position erkennen
     */
    private void insertPosition(DefaultMutableTreeNode parent, DefaultMutableTreeNode child, String userObject) {
        // Counts the leading children whose text sorts at or before userObject. The new node
        // therefore lands after equal names. With children "a", "c", inserting "b" gives pos 1.
        // This assumes the children are already in order. String.compareTo is case-sensitive, so
        // "Z" sorts before "a".
        int pos = 0;
        Enumeration<?> children = parent.children();

        while (children.hasMoreElements()) {
            if (userObject.compareTo((((DefaultMutableTreeNode) children.nextElement()).getUserObject()).toString()) >= 0) {
                ++pos;
            } else {
                break;
            }
        }
        parent.insert(child, pos);
    }


    @Override
    public String getType() {
        return "o";
    }


    /**
     * Non-static inner class, so each node holds a reference to the model. The index file is fixed
     * at construction. The user object carries only display text, not the index file.
     */
    public class NodeTLPD extends DefaultMutableTreeNode {

        private PM_IndexFile indexFile;


        /**
         * ctor.
         * @param indexFile
         */
        public NodeTLPD(PM_IndexFile indexFile) {
            this.indexFile = indexFile;
        }


        /**
         * @return indexFile
         */
        public PM_IndexFile getIndexFile() {
            return indexFile;
        }


        public List<PM_Picture> getPictureList() {
            return indexFile.getPictureList();
        }
    }

}
