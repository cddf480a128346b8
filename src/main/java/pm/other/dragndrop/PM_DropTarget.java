/*
 * Registers a Swing component as a copy-only drop target and declares the flavors it recognizes: a
 * local object, a URI list as a String, and a file list. The listener callbacks have empty bodies,
 * so dragging and dropping do nothing through them. getTransferPictureList pulls a PM_Transferable
 * out of a transfer using the local-object flavor.
 */
package pm.other.dragndrop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JComponent;

public class PM_DropTarget implements DropTargetListener {
    private static final String TAG   = PM_DropTarget.class.getSimpleName();

    private static DataFlavor localObjectFlavor;
    private static DataFlavor uriListFlavor;
    static DataFlavor[] FLAVORS;
    private JComponent component;

    static {
        try {
            // If either flavor fails to build, the later ones are skipped and FLAVORS gets null
            // entries.
            localObjectFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType);
            uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Order is significant to consumers scanning for a match: the in-JVM object comes first,
        // then URI list, then file list.
        FLAVORS = new DataFlavor[] { localObjectFlavor, uriListFlavor, DataFlavor.javaFileListFlavor };
    }



    public PM_DropTarget(JComponent component) {
        this.component = component;

        // The DropTarget constructor attaches itself to the component, so the registration holds
        // even though the local reference is not kept.
        DropTarget dropTarget = new DropTarget(component, DnDConstants.ACTION_COPY, this);
    }


    @Override
    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {

    }

    @Override
    public void dragOver(DropTargetDragEvent dropTargetDragEvent) {

    }

    @Override
    public void dragExit(DropTargetEvent dropTargetEvent) {

    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {

    }

    /**
     * The drop is neither accepted nor rejected here.
     */
    @Override
    public void drop(DropTargetDropEvent dropTargetDropEvent) {

    }



    /** Returns the PM_Transferable carried as local object, or null.
     */
    public PM_Transferable getTransferPictureList(Transferable transferable) {

        Object object=null;
        try {
            // Any exception, including an unsupported flavor, gives null, and so does a payload of
            // any other type.
            object = transferable.getTransferData(localObjectFlavor);

            if (object instanceof PM_Transferable)
                return  (PM_Transferable)object;
        } catch (Exception e){
            return null;
        }
        return null;
    }

}
