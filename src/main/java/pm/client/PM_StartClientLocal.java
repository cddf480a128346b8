/*
 * Local-access variant of PM_StartClient. createAccessInstance records "local" as the last start
 * mode and creates the local access and image reader singletons. handleDeleteCandidates deletes
 * temp files under the TLPD only when any exist, and finallyStart does nothing. After the
 * superclass constructor, the constructor reads the TLPD from PM_AccessLocal.getInstance() and
 * deletes the files tracked by PM_TempFilesNew there.
 */
package pm.client;

import java.nio.file.Path;

import pm.other.inout.PM_TempFilesDelete;
import pm.other.inout.PM_TempFilesNew;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_ReadImageOriginalLocal;
import pm.server.access.PM_AccessLocal;
import pm.start.PM_StartClient;
import pm.utilities.PM_Configuration;
import pm.utilities.PM_Interface;

/**
 * Start Client with Local Access
 **/

public class PM_StartClientLocal extends PM_StartClient implements PM_Interface {

	private static final String TAG = PM_StartClientLocal.class.getSimpleName();
	
	/**
	 * @param startType start type
	 **/
	public PM_StartClientLocal(final StartType startType) {
		super(startType);
		
		// Delete Old 
		PM_TempFilesNew tempFilesNew = new PM_TempFilesNew(); 
		try {
			tempFilesNew.deleteAllFiles(PM_AccessLocal.getInstance().getTLPD().toFile()); 
		} catch (Exception e) {
			PM_Log.inst().error(TAG, "Start Client Local: Delete files new. "+e.getMessage(), null);
		}
	}
	

	@Override
	protected void finallyStart() {
		// empty
	}
	
	@Override
	protected void createAccessInstance() throws Exception {
		PM_Configuration.getInstance().writeLastStarted("local");
		
		PM_AccessLocal.createInstance();
		PM_ReadImageOriginalLocal.createInstance();
	}
	
	
	@Override
	protected void handleDeleteCandidates() throws Exception {
		Path tlpd = PM_AccessLocal.getInstance().getTLPD();
		PM_TempFilesDelete tempFilesDelete = new PM_TempFilesDelete();
		if ( tempFilesDelete.hasTempFile(tlpd) ) {
			tempFilesDelete.deleteAllTempFiles(tlpd);
		}
	}
	
}
