/*
 * Builds reduced copies of the session's pictures at server start. If the image size for tlpd has
 * changed, all reduced files under the index dirs are deleted first. Then each picture path is
 * built from its index dir and name. The counts returned for each picture are summed and logged.
 */
package pm.server.utilities;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import pm.other.logging.PM_Log;
import pm.utilities.PM_Interface;

/**
 * SERVER
 * 
 *
 */
public class PMS_PictureReducedServer extends PMS_PictureReduced implements PM_Interface {
	private static final String TAG = PMS_PictureReducedServer.class.getSimpleName();

	

	/**
	 * Reduziere die Bilder im tlpd Verzeichnis.
	 * 
	 * @param pictures
	 * @param allIndexFiles
	 * @param tlpd
	 */
	public void createReducedPictureOnStart(File tlpd, List<PMS_Pictures.Picture> pictures, List<Path> allIndexFiles) throws Exception {
		int cnt = 0;

		PM_Log.inst().info("There are " + pictures.size() + " Pictures in TLPD");

		if (hasImageSizeChanged(tlpd)) {
			deleteAllReducedPictureFiles(allIndexFiles);
		}

		for (PMS_Pictures.Picture p : pictures) {
			// One dot per picture shows progress on the console, and the line is ended after the
			// loop.
			System.out.print(".");
			
			String mimeType = p.getMimeType();
			Path picName = Paths.get(p.getPmIndexDir().toString(), p.getName());
			// The inherited method's return value is added to cnt, which the final log reports as
			// files created.
			cnt += makeOneReducedPicture(picName, mimeType);
		}
		System.out.println("");
		
		String s = String.valueOf(cnt) + " Reduced Files created";
		PM_Log.inst().info(s);
	}
}
