/*
 * Supplies PM_CopyPicture.copy with the original and thumbnail source paths at the picture's
 * modify number, so that version, not index 0, gets copied.
 */
package pm.other.picture;

import java.nio.file.Path;

public class PM_CopyPictureModified extends PM_CopyPicture {

	public PM_CopyPictureModified (PM_Picture picture) {
		super (picture);
	}
	
	
	@Override
	protected Path getOrigFrom() throws Exception {

		return picture.getRelPathOrig (picture.meta.getModifyNumber());
	}


	@Override
	protected Path getThumbFrom() throws Exception {

		return picture.getRelPathThumb (picture.meta.getModifyNumber());
	}


}
