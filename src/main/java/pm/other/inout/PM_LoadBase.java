/*
 * Shared base for the startup, save-and-continue, termination and update loaders: it writes back
 * index files that need saving and keeps one static listener list that subclasses notify with a
 * PM_Action. The list is static, so every loader instance notifies the same listeners.
 */
package pm.other.inout;

import java.io.File;
import java.util.Vector;

import pm.other.index.PM_IndexFile;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;

public class PM_LoadBase implements PM_Interface {
    /**
     * Action codes carried by PM_Action; PM_LoadStartup fires LOAD when startup ends.
     */
    public static final int LOAD = 1;

    public static final int RELOAD = 2;

    protected final File runtimeDir = PM_MetadataRootRuntime.getInstance().getRuntimeDir();

    private static Vector<PM_Listener> changeListener;
    static {
        changeListener = new Vector<>();
    }

    /**
     * An index file is written when its own modified flag is set or, failing that, when any of its
     * pictures has its update flag set; the break keeps it to one write per file.
     */
    protected void writeIndexFiles() {
        for (final PM_IndexFile indexFile : PM_Pictures.getIndexFileMap().values()) {
            if (indexFile.getModified()) {
                indexFile.writeIndexFile();
            } else {
                for (final PM_Picture picture : indexFile.getPictureList()) {
                    if (picture.meta.getUpdate()) {
                        indexFile.writeIndexFile();
                        break;
                    }
                }
            }
        }
    }

    public static void addLoadDataListener(final PM_Listener listener) {
        // A listener that is already registered is not added again, so each one is called once per
        // action, in registration order.
        if (!changeListener.contains(listener)) {
            changeListener.add(listener);
        }
    }

    protected void fireListener(final PM_Action action) {
        for (int i = 0; i < changeListener.size(); ++i) {
            changeListener.elementAt(i).actionPerformed(action);
        }
    }
}
