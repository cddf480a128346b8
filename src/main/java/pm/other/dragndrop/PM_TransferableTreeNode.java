/*
 * Wraps a dragged tree node as a transferable that stays inside the JVM. The constructor records
 * the tree window, source node, sequence, drag type, picture size and move flag. getTransferData
 * hands back this object itself under the single local-object flavor, so a drop target reads those
 * values through the getters. The static getSequence works on any Transferable and pulls a
 * sequence out of local data shaped as a list.
 */
package pm.other.dragndrop;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import pm.other.sequence.PM_Sequence;
import pm.other.sequence.PM_TreeWindow;
import pm.utilities.PM_Interface;

public class PM_TransferableTreeNode extends PM_Transferable implements Transferable, PM_Interface {

    private final static String         TAG                     = PM_TransferableTreeNode.class.getSimpleName();
    public static DataFlavor            localObjectFlavor;
    static DataFlavor[]                 supportedFlavors;

    /**
     * Transfer payload; it points to this instance, so the data a drop receives is this
     * transferable together with its getters.
     */
    private Object                      object                  = this ;
    private PM_TreeWindow               treeWindow;
    private DefaultMutableTreeNode  sourceNode;


    private DragAndDropType dndType;

    private PM_Sequence sequence;

    private int pictureSize;

    private Cursor dropCursor;

    private Cursor noDropCursor;
    static {
        try {
            // The JVM-local object flavor passes the payload as a live reference within the same
            // JVM, with no serialization.
            localObjectFlavor = new DataFlavor ( DataFlavor.javaJVMLocalObjectMimeType );
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Array returned by getTransferDataFlavors; it holds only the local flavor, matching what
        // isDataFlavorSupported accepts.
        supportedFlavors = new DataFlavor[] { localObjectFlavor };
    }

    public PM_TransferableTreeNode ( PM_TreeWindow treeWindow, DefaultMutableTreeNode sourceNode, PM_Sequence sequence, DragAndDropType dndType, int pictureSize, boolean move ) {

        this.treeWindow = treeWindow;
        this.sourceNode = sourceNode;

        this.sequence     = sequence;
        this.dndType      = dndType;
        this.pictureSize  = pictureSize;

        this.move = move;

    }

    /**
     * Stores the drop and no-drop cursors so drag code can read them back from the transferable;
     * both stay null until this is called.
     */
    public void setCursor(Cursor dropCursor, Cursor noDropCursor) {
        this.dropCursor     = dropCursor;
        this.noDropCursor   = noDropCursor;
    }

    public Cursor getDropCursor() {
        return dropCursor;
    }

    public Cursor getNoDropCursor() {
        return noDropCursor;
    }

    /**
     * Returns the same field as getDndType.
     */
    public DragAndDropType   getDragAndDropType      ()  { return dndType;      }
    public void              setPictureSize          ( int pictureSize )     { this.pictureSize = pictureSize;}
    public DragAndDropType   getDndType              ()  { return dndType;      }
    public int               getPictureSize          ()  { return pictureSize;  }
    public PM_Sequence          getSequence             ()  { return sequence;  }
    public DefaultMutableTreeNode getSourceNode      ()  { return sourceNode;   }
    public PM_TreeWindow        getTreeWindow           ()  { return treeWindow;   }

    public Object getObject () { return object; }


    public Object getTransferData ( DataFlavor flavor )  throws UnsupportedFlavorException {
        // Any flavor other than the local one is rejected with UnsupportedFlavorException.
        if ( isDataFlavorSupported (flavor) ) { return object; }
        else                                  { throw new UnsupportedFlavorException(flavor); }
    }

    public DataFlavor[] getTransferDataFlavors () { return supportedFlavors; }
    public boolean isDataFlavorSupported ( DataFlavor flavor ) { return localObjectFlavor.equals(flavor); }


    /**
     * Returns element 1 of the transferable's local data when that data is a list of two or more
     * items and element 1 is a sequence. In every other case, including a flavor or IO failure, it
     * returns null. Example: a list [node, sequence] yields the sequence, and a one-item list
     * yields null.
     */
    public static PM_Sequence getSequence( Transferable transferable ) {

        PM_Sequence sequenceReturn = null;

        Object object;
        try {
            object = transferable.getTransferData ( localObjectFlavor );
        } catch (UnsupportedFlavorException e1) {
            return sequenceReturn;
        } catch (IOException e1) {
            return sequenceReturn;
        }

        // check if it is a List type
        if (object instanceof List) {

            List list = (List) object;

            // Element 1 is read below, so shorter lists return null instead of throwing.
            if (list.size() < 2) return sequenceReturn;

            // check if list contains a sequence element
            Object element = list.get(1);
            if (element instanceof PM_Sequence) {
                sequenceReturn = (PM_Sequence) element;
            }
        }

        return sequenceReturn;
    }

}
