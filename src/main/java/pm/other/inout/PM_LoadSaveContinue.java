/*
 * Saves the session while the program keeps running: when something changed and writing is
 * allowed, it writes index files, closes Lucene and the sequences file, writes the session and
 * archives it under the next session ID. It then reopens Lucene and refreshes the status panel.
 */
package pm.other.inout;

import pm.other.lucene.PM_DatabaseLucene;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.server.access.PM_Access;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_main.PM_WindowStatusPanel;

public class PM_LoadSaveContinue extends PM_LoadBase {

    @SuppressWarnings("unused")
    private static final String TAG = PM_LoadSaveContinue.class.getSimpleName();

    public void saveAndContinue() throws Exception {
        if (PM_MetadataRootRuntime.getInstance().modifiedCurrentSession() == false) {
            return;
        }
        if (PM_Utils.isReadOnly()) {
            return;
        }
        // Index-File
        writeIndexFiles();
        // Lucene
        PM_DatabaseLucene.getInstance().close();
        // Sequences-File
        PM_SequencesInout.getInstance().close();

        // The ID is fetched before the session is written and names the zip; the modified flag is
        // cleared only after the zip has been made.
        final String archiveName = PM_Session.getInstance().getNextSessionID();
        PM_Session.getInstance().write();
        PM_Access.getInstance().makeAndCopySessionZip(archiveName);
        PM_MetadataRootRuntime.getInstance().setModifiedCurrentSession(false);

        // Lucene
        PM_DatabaseLucene.getInstance().open(PM_MetadataRootRuntime.getInstance().getLuceneDB());

        // Anzeige
        if (PM_WindowMain.getInstance() == null) {
            return;
        }
        PM_WindowStatusPanel.getInstance().update();
    }
}
