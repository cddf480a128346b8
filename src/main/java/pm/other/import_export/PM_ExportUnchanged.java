/*
 * Copies the current-version file byte for byte into the export directory under the target name,
 * taking the extension from the picture's name rather than from the source file.
 */
package pm.other.import_export;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import pm.other.picture.PM_Picture;
import pm.window.windows_main.PM_WindowExport;
import pm.window.windows_main.PM_WindowMain;

/**
 * Export of the picture files as they are (byte copy with their extension).
 */
public class PM_ExportUnchanged extends PM_Export {

	public PM_ExportUnchanged(PM_WindowMain windowMain, PM_WindowExport windowExport) {
		super(windowMain, windowExport);
	}

	@Override
	protected File exportPicture(PM_Picture picture, File src, String name) throws Exception {
		File target = new File(exportDirectory, name + "." + FilenameUtils.getExtension(picture.getName()));
		FileUtils.copyFile(src, target);
		return target;
	}
}
