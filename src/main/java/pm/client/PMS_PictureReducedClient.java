/*
 * Rebuilds reduced copies of all pictures under a given root at client start. When
 * hasImageSizeChanged reports a change, all reduced files are first deleted by index-file path,
 * then each picture is handed to makeReducePicture.
 */
package pm.client;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import pm.other.index.PM_IndexFile;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.server.utilities.PMS_PictureReduced;

public class PMS_PictureReducedClient extends PMS_PictureReduced {
	
	private static final String TAG = PMS_PictureReducedClient.class.getSimpleName();
	
	public PMS_PictureReducedClient() {
		// empty
	}
	
	public void createReducedPictureOnStart(File reducedRootPath) throws Exception {
		List<Path> allIndexFiles = new ArrayList<Path>();
		for(PM_IndexFile indexFile : PM_Pictures.getAllIndexFiles()) {
			allIndexFiles.add(indexFile.getIndexFilePath());
		}
		if (hasImageSizeChanged(reducedRootPath)) {
			deleteAllReducedPictureFiles(allIndexFiles);
		}
		for(PM_Picture picture : PM_Pictures.getAllPictures()) {
			makeReducePicture(reducedRootPath, picture);
		}
	}
	
	
	public void makeReducePicture(final File reducedRootPath, final PM_Picture picture) throws Exception {
		// Resolves the first relative original path under the root, e.g. root /r and a/b.jpg give
		// /r/a/b.jpg; the MIME type passed on is empty.
		Path picturePath = new File(reducedRootPath, picture.getRelPathOrig(0).toString()).toPath();
		String mimeType = "";
		super.makeOneReducedPicture(picturePath, mimeType);
	}
	
}
