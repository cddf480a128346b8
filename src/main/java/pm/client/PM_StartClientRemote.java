/*
 * Remote-access variant of PM_StartClient. createAccessInstance records "remote" as the last start
 * mode and creates the remote access and image reader singletons; handleDeleteCandidates does
 * nothing. finallyStart tells the user when the password dialog reports read-only mode. For admins
 * it also copies the server log through PM_Access into a temporary file and passes its lines to
 * the administrator window's log area.
 */
package pm.client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_ReadImageOriginalRemote;
import pm.server.access.PM_Access;
import pm.server.access.PM_AccessRemote;
import pm.start.PM_StartClient;
import pm.utilities.PM_Configuration;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_DialogPassword;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowAdministrator;

/**
 * Start Client / Server
 **/

public class PM_StartClientRemote extends PM_StartClient implements PM_Interface {
	
	private static final String TAG = PM_StartClientRemote.class.getSimpleName();
	
    /**
     * Start Client with Remote Access.
     * @param startType start type
     */
    public PM_StartClientRemote(final StartType startType) {
        super(startType);
    }

    
    @Override
    protected void createAccessInstance() throws Exception {
		PM_Configuration.getInstance().writeLastStarted("remote");
		
        PM_AccessRemote.createInstance();
        PM_ReadImageOriginalRemote.createInstance();
    }
    
    
    @Override
    protected void handleDeleteCandidates() throws Exception {
    	// empty
    }
    
    
    @Override
    protected void finallyStart() {
    	PM_DialogPassword dp = new PM_DialogPassword(null);
		// The read-only notice only informs; the start continues either way.
		if (dp.isOpenInReadMode() ) {
			PM_ShowDialog.information(null, "Kann nicht im Schreibmodus öffnen,"
														+"\nda bereits einer im Schreibmodus ist."
														+"\n\nSie sind daher im nur Lesemodus.");
		}
    	
    	if (PM_Utils.isAdmin()) {
    		try {
    			Path path = PM_Utils.getServerLogPath(null);
    			File tmpFile = PM_Access.getInstance().readFile(path, null);
    			List<String> lines = Files.readAllLines(tmpFile.toPath());
    			// The temporary copy is deleted right after reading; the lines stay in memory.
    			tmpFile.delete();
    			if (lines.isEmpty()) {
    				PM_WindowAdministrator.writeLineIntoLogArea("Read Error Server Connection. Cannot read logs from server");
    			} else { // id of the last line
    				// Each line starts with an id before the first comma; the last line's id is
    				// passed on, e.g. "42,text" gives 42. A non-numeric id throws, and the catch
    				// below only logs it.
    				int id = Integer.parseInt( lines.get(lines.size()-1).split(",", 2)[0] );
    				PM_WindowAdministrator.initLogArea(lines, id);
    			}
    		} catch (Exception e) {
    			String msg = "#finallyStart. Cannot read server-log-file.txt from server: "
    																		+e.getMessage();
    			PM_Log.inst().error(TAG, msg, null);
    		}
    	}
    }
    
}
