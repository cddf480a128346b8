/*
 * Shuts the program down. It saves external programs and temporary sequences when they changed,
 * then closes all windows and the init values. Only when the session was modified does it also
 * write index files and close Lucene and the sequences file.
 */
package pm.other.inout;

import pm.other.lucene.PM_DatabaseLucene;
import pm.other.modify.PM_ExternalProgramsAll;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.sequence.PM_SequenceTemp;
import pm.window.windows_main.PM_WindowMain;

public class PM_LoadTermination extends PM_LoadBase {

    @SuppressWarnings("unused")
    private static final String TAG = PM_LoadTermination.class.getSimpleName();

    /**
     * Returns true only when the session was modified and the full save ran.
     */
    public boolean saveAndClose() throws Exception { // return hasModified

        if (PM_ExternalProgramsAll.getInstance().hasModified()) {
            PM_ExternalProgramsAll.getInstance().close();
        }
        if (PM_SequenceTemp.getInstance().hasModified()) {
            PM_SequenceTemp.getInstance().saveSequences();
        }

        if (PM_MetadataRootRuntime.getInstance().modifiedCurrentSession() == false) {
            PM_WindowMain.getInstance().closeAllWindows();
            PM_All_InitValues.getInstance().close();
            return false;
        }
        writeIndexFiles();

        PM_WindowMain.getInstance().closeAllWindows();

        // Lucene
        PM_DatabaseLucene.getInstance().close();

        // Sequences-File
        PM_SequencesInout.getInstance().close();

        PM_All_InitValues.getInstance().close();
        return true;
    }
}
