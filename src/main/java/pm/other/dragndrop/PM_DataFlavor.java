/*
 * Holds a JVM-local-object data flavor and unwraps a Transferable's payload with it, returning
 * null when the flavor is not offered or the transfer fails.
 */
package pm.other.dragndrop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class PM_DataFlavor {
    private static final String TAG   = PM_DataFlavor.class.getSimpleName();

    static DataFlavor localObjectFlavor;
    static DataFlavor[] supportedFlavors;


    static {
        try {
            // This MIME type hands objects over by reference within the same JVM, without
            // serialization; if construction fails, the field stays null and so does the array
            // entry.
            localObjectFlavor = new DataFlavor
                    (DataFlavor.javaJVMLocalObjectMimeType);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        supportedFlavors =new DataFlavor[] { localObjectFlavor };
    }

    public static Object getTransferData(Transferable t) {
        // Checking first means an unsupported transfer returns null without raising an exception.
        if (!t.isDataFlavorSupported(localObjectFlavor))
            return null;

        try {
            return t.getTransferData(localObjectFlavor);
        } catch (UnsupportedFlavorException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }


}
