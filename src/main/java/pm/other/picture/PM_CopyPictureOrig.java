/*
 * Supplies PM_CopyPicture.copy with the original and thumbnail source paths at index 0, the same
 * index copy uses to place the new files.
 */
package pm.other.picture;

import java.nio.file.Path;

public class PM_CopyPictureOrig extends PM_CopyPicture {

	public PM_CopyPictureOrig(PM_Picture picture) {
		super (picture);
	}
	
	
	@Override
	protected Path getOrigFrom() throws Exception {
		return picture.getRelPathOrig (0);
	}


	@Override
	protected Path getThumbFrom() throws Exception {
		return picture.getRelPathThumb (0);
	}
	
}
