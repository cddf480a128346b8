/*
 * Keeps a per-user server-side cache directory under the home directory for client/server mode and
 * ties its contents to a session key. init compares the key stored in a marker file with the one
 * passed in and, on any mismatch, wipes the directory and stores the new key by copying the given
 * file, so cached data from another session is not kept.
 */
package pm.utilities;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;

// Server side cache
//
public class PM_Cache implements PM_Interface {

   private static final String TAG = PM_Cache.class.getSimpleName();

   private static PM_Cache instance = null;

   private static String DIR_CACHE = "server-cache";
   private static String DIR_CACHE_THUMBS = "thumbs";

   private File cacheDir = null;
   private File sessionZeroUUID = null;

   /**
    * Lazily creates the single shared instance; outside client-remote mode it first logs a program
    * error and calls writeErrorExit.
    */
   public static PM_Cache getInstance() {
      if (!PM_Utils.isClientRemote()) {
         String err = "[Programm ERROR] Cache nur im Client/Server mode zulässig";
         PM_Log.inst().prog(TAG, "#getInstance. Only if ClientRemote");
         PM_Utils.writeErrorExit(err);
      }
      if (instance == null)
         instance = new PM_Cache();
      return instance;
   }

   private PM_Cache() {
   }

   public void init(File zeroUUIDfile, String zeroUUID) {
      cacheDir = FileUtils.getFile(PM_Utils.getHomeDir(), ".photo-manager", DIR_CACHE);
      cacheDir.mkdirs();
      sessionZeroUUID = FileUtils.getFile(cacheDir, "session-zero-uuid");

      String fileSessionZeroUUID = "?";
      // canWrite is false while the marker does not exist yet, so a first run keeps "?" and always
      // takes the wipe branch below.
      if (sessionZeroUUID.canWrite()) {
         try {
            fileSessionZeroUUID = FileUtils.readFileToString(sessionZeroUUID);
         } catch (IOException e) {
            PM_Log.inst().error(TAG, "#init. cannot read zeroUUID from file: " + sessionZeroUUID.getAbsoluteFile() , null);
            fileSessionZeroUUID = "?";
         }
      }
      // Exact string comparison: a marker holding "abc" plus a trailing newline, checked against
      // zeroUUID "abc", counts as a mismatch and clears the cache.
      if (!fileSessionZeroUUID.equals(zeroUUID)) {
         PM_Log.inst().info("Der Server Cache wird gelöscht (invalid session-zero-uuid)");
         PM_Utils.deleteDirectory(cacheDir);

         try {
            FileUtils.copyFile(zeroUUIDfile, sessionZeroUUID);
         } catch (IOException e) {
            PM_Log.inst().error(TAG, "#init. cannot copy session-zero-uuid: " + e.getMessage(), null);
         }
      }
   }

   public boolean hasThumbnail(PM_Picture picIdx) {
      return false;
   }

   public File getThumbnail(PM_Picture picIdx) {
      return null;
   }

   public void putThumbnail(PM_Picture picIdx, File fileThumb) {
   }

}
