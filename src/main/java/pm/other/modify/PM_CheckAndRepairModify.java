/*
 * Rebuilds the thumbnails of one picture and of its modified versions, which are kept in
 * pm.metadaten/pm.modified and pm.metadaten/pm.thumbnails beside the original file. The
 * constructor derives both directories and creates them. checkAndRepair then regenerates the
 * original's thumbnail unconditionally, fills in only the missing thumbnails of the modified files
 * found by getAllModifedFiles, and finally removes a nested pm.thumbnails directory under
 * pm.modified. A failure on one thumbnail is logged and does not stop the rest. A static flag,
 * shared by all instances and never cleared here, records that a repair was requested.
 */
package pm.other.modify;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.utilities.PM_Interface;
import pm.utilities.PM_UtilsGrafik;

public class PM_CheckAndRepairModify implements PM_Interface
{
  private static final String TAG = PM_CheckAndRepairModify.class.getSimpleName();
  
  private static boolean repairModify = false;
  private File absFileOrig;
  private int modNumber;
  private String name;
  private File absDirModified;
  private File absDirThumbnails;
  private String mimeType;
  
  public static void setRepairModify()  { repairModify = true; }
  public static boolean getRepairModify()  { return repairModify; }
  
  /**
   * Legt die Verzeichnisse <code>pm.modified</code> und <code>pm.thumbnails</code> an.
   * 
   * @param absFileOrig absoluter Dateiname des Originalbildes.
   * @param modNumber Modifikationsnummer.
   * @param mimeType Der Mime-Type des Bildes.
   */
  public PM_CheckAndRepairModify(File absFileOrig, int modNumber, String mimeType)
  {
    this.absFileOrig = absFileOrig;
    this.modNumber = modNumber;
    name = absFileOrig.getName();
    this.mimeType = mimeType;
    absDirModified = FileUtils.getFile(absFileOrig.getParentFile(), "pm.metadaten",
      "pm.modified");
    // mkdirs also creates a missing pm.metadaten parent and leaves existing directories untouched.
    absDirModified.mkdirs();
    absDirThumbnails = FileUtils.getFile(absFileOrig.getParentFile(), "pm.metadaten",
      "pm.thumbnails");
    absDirThumbnails.mkdirs();
  }
  
  /**
   * Erzeugt das Thumbnail des Originalbildes neu und fehlende Thumbnails der
   * modifizierten Bilder. Danach wird <code>pm.thumbnails</code> unter
   * <code>pm.modified</code> gel&ouml;scht.
   */
  public void checkAndRepair()
  {
    // The thumbnail name is the original name plus "_th", so "a.jpg" gets pm.thumbnails/a.jpg_th.
    File thumbnailFileOrig = FileUtils.getFile(
                                               absDirThumbnails, name + "_th");
    try
    {
      // Any existing thumbnail of the original is overwritten.
      PM_UtilsGrafik.createThumbnail(absFileOrig, thumbnailFileOrig, mimeType);
    }
    catch (Exception e)
    {
      String msg = "#checkAndRepair. cannot create orig Thumbnail. " + e.getMessage();
      PM_Log.inst().error(TAG, msg, null);
    }
    List<File> listModFiles = getAllModifedFiles();
    for (File modifiedFile : listModFiles)
    {
      File thumbnailFileModified = FileUtils.getFile(absDirModified,
                                                                             modifiedFile.getName() + "_th");
      // Readable thumbnails are kept, so only missing or unreadable ones cost a regeneration.
      if (thumbnailFileModified.canRead())
      {
        continue; // OK.
      }
      try
      {
        PM_UtilsGrafik.createThumbnail(modifiedFile, thumbnailFileModified, mimeType);
      }
      catch (Exception e)
      {
        String msg = "#checkAndRepair. cannot create Thumb. " + e.getMessage();
        PM_Log.inst().error(TAG, msg, null);
      }
    }
    File dirModifiedThumbnails = FileUtils.getFile(absDirModified, "pm.thumbnails");
    try
    {
      // With Commons IO a nonexistent directory is simply skipped, and an IOException is swallowed
      // so that cleanup never fails the repair.
      FileUtils.deleteDirectory(dirModifiedThumbnails);
    }
    catch (IOException e)
    {
      // OK.
    }
  }
  
  private List<File> getAllModifedFiles()
  {
    List<File> list = new ArrayList<>();
    File[] fileArray = absDirModified.listFiles();
    for (File file : fileArray)
    {
      String fileName = file.getName();
      // For name "a.jpg", "a.jpg_b3" is taken and its thumbnail "a.jpg_b3_th" is excluded.
      if (fileName.startsWith(name + "_b") && fileName.endsWith("_th") == false)
      {
        list.add(file);
      }
    }
    return list;
  }
}
