package pm.other.import_export;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.server.access.PM_Access;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_Dialog;
import pm.window.windows_main.PM_WindowExport;
import pm.window.windows_main.PM_WindowMain;

/**
 * Export of pictures (their current version) into a directory, optionally below a date folder,
 * with their own names or base name + running number. The subclasses write one picture.
 */
public abstract class PM_Export implements PM_Interface {
	private static final String TAG = PM_Export.class.getSimpleName();

	protected final PM_WindowMain windowMain;
	protected final PM_WindowExport windowExport;
	protected File exportDirectory = null;
	protected String baseName = null;
	protected String startNumber = null;
	protected boolean mitMetadaten = false;
	protected final List<PM_Picture> picturesToExport = new ArrayList<>();

	public PM_Export(PM_WindowMain windowMain, PM_WindowExport windowExport) {
		this.windowMain = windowMain;
		this.windowExport = windowExport;
	}

	/**
	 * With the date folder wanted, the pictures go into a new folder "yyyy-MM-dd_HH-mm-ss" below dir.
	 */
	public void setExportDirectory(File dir) {
		exportDirectory = windowExport.noDateTimeDir() ? dir
				: new File(dir, PM_Utils.getDateString(new Date(), "yyyy-MM-dd_HH-mm-ss"));
		exportDirectory.mkdirs();
	}

	public File getExportDirectory() {
		return exportDirectory;
	}

	public void setBasenameStartNumber(String baseName, String startNumber) {
		this.baseName = baseName;
		this.startNumber = startNumber;
	}

	public void setMitMetadaten(boolean mitMetadaten) {
		this.mitMetadaten = mitMetadaten;
	}

	public void setPicturesToExport(List<PM_Picture> pictures) {
		picturesToExport.clear();
		picturesToExport.addAll(pictures);
	}

	/**
	 * Writes one picture: src is the file of its current version, name the target name without
	 * extension. Returns the written file.
	 */
	protected abstract File exportPicture(PM_Picture picture, File src, String name) throws Exception;

	/**
	 * Target name without extension: the picture's own base name, or base name + running number
	 * padded to the length of the start number.
	 */
	protected String getTargetName(PM_Picture picture, int i) {
		if (baseName == null) {
			return FilenameUtils.getBaseName(picture.getName());
		}
		return baseName + String.format("%0" + startNumber.length() + "d", PM_Utils.stringToInt(startNumber) + i);
	}

	/**
	 * Exports all pictures in a worker thread while the modal progress dialog is shown. New names
	 * or "new date" set the file date to the picture's date.
	 */
	public void startExport() {
		final boolean setDate = baseName != null || windowExport.getDateTime();
		PM_Dialog dialog = new PM_Dialog();
		dialog.getSetIndeterminate().accept(false);
		dialog.getSetProgressMax().accept(picturesToExport.size());
		new Thread(() -> {
			for (int i = 0; i < picturesToExport.size(); i++) {
				PM_Picture picture = picturesToExport.get(i);
				dialog.getSetProgressText().accept("Export: " + picture.getName());
				try {
					File src = PM_Access.getInstance().readFile(picture.getRelPathOrig(), null);
					File target = exportPicture(picture, src, getTargetName(picture, i));
					if (setDate) {
						Files.setLastModifiedTime(target.toPath(), FileTime.fromMillis(picture.meta.getDateCurrent_deprecated().getTime()));
					}
				} catch (Exception e) {
					PM_Log.inst().error(TAG, "#startExport. " + picture.getName() + ": " + e.getMessage(), e);
				}
				dialog.getSetProgressValue().accept(i + 1);
			}
			SwingUtilities.invokeLater(dialog::dispose);
		}).start();
		dialog.setVisible(true);
	}
}
