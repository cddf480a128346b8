/*
 * Writes session.zip under pm_metadaten_root of a given directory so that no reader takes a
 * half-copied archive, and lets readers finish an interrupted write. copySessionZipToTLPD stages
 * the archive and the temp-file deletion list in pm_metadaten_root/temp, creates the flag file,
 * copies both into place and removes the flag. getSessionZip repeats that copy when it finds the
 * flag still present, and hasSessionZip checks whichever archive the flag state selects. Writer
 * and readers share only these files, so the flag must exist only while the staged copies are
 * complete.
 */
package pm.utilities;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import pm.other.inout.PM_TempFilesDelete;
import pm.other.inout.PM_TempFilesNew;

/** Verhindert, dass die session.zip gelesen wird, waehrend sie
 *  geschrieben wird.
 *
 *  Dazu gibt es eine Flag-Datei 'valid-session-zip' in
 *  'pm_metadaten_root/temp'.
 *
 *  Zuerst werden 'session.zip-new' und die Datei mit den zu loeschenden
 *  Temp-Dateien geschrieben, danach die Flag-Datei.
 *
 *  Danach wird 'session.zip-new' nach 'session.zip' kopiert.
 *
 *  Beim Lesen wird die Existenz der Flag-Datei abgefragt und sonst
 *  'session.zip' verwendet.
 */
public class PM_SessionZip implements PM_Interface {
   private static final String TAG = PM_SessionZip.class.getSimpleName();

   private static final String ZIP_NEW = "session.zip-new";

   private static final String CANDIDATES = "delete-candidates.txt";

   private static final String VALID = "valid-session-zip";

   public void copySessionZipToTLPD(Path tlpd, Path sessionZip)
       throws Exception {
      Path tdir = tlpd.resolve("pm_metadaten_root").
          resolve("temp");
      Files.createDirectories(tdir);

      Path sessionZipNew = tdir.resolve(ZIP_NEW);
      Path valid = tdir.resolve(VALID);
      // Removing an old flag first keeps readers off the staged archive while it is overwritten,
      // and lets createFile further down succeed, since createFile fails if the file already
      // exists.
      Files.deleteIfExists(valid);

      Files.copy(sessionZip, sessionZipNew, StandardCopyOption.REPLACE_EXISTING);

      /** Die Liste der zu loeschenden Temp-Dateien wird nach
       *  pm_metadaten_root/temp kopiert. Danach existieren beide Listen.
       */
      Path zipdel = tlpd.resolve("pm_metadaten_root").
          resolve("temp-files-delete.txt");
      Path tdirDel = tdir.resolve("temp-files-delete.txt");

      if (Files.exists(zipdel)) {
         Files.copy(zipdel, tdirDel, StandardCopyOption.REPLACE_EXISTING);
      }
      // Files.write with APPEND alone requires an existing file, so the staged list is created
      // empty when there was no list to copy.
      if (! Files.exists(tdirDel)) {
         Files.createFile(tdirDel);
      }
      if (! Files.exists(zipdel)) {
         Files.createFile(zipdel);
      }

      // Loesch-Kandidaten an die kopierte Liste anhaengen
      Path candidates = 
         tlpd.resolve(PM_SessionZip.getRelPathTempDeleteCandidates());
      if (Files.exists(candidates)) {
         Files.write(tdirDel, Files.readAllLines(candidates), StandardOpenOption.APPEND);
      }

      // From here on the staged archive and list are complete; a reader that sees the flag copies
      // them into place itself.
      Files.createFile(valid);

      PM_TempFilesDelete delete = new PM_TempFilesDelete();
      delete.clearDeleteCandidates();

      Files.copy(sessionZipNew, tlpd.resolve("pm_metadaten_root").
                     resolve("session.zip"), StandardCopyOption.REPLACE_EXISTING);
      Files.copy(tdirDel, zipdel, StandardCopyOption.REPLACE_EXISTING);
      
      if (PM_Utils.isBatchMode() || PM_Utils.isClientLocal()) {
         delete.deleteAllTempFiles(tlpd);

         new PM_TempFilesNew().deleteTempFile(tlpd.toFile());
      }

      // The flag is removed only after both final copies are done; if the method stops earlier,
      // getSessionZip redoes the copy from the staged files.
      Files.delete(valid);

      Files.deleteIfExists(sessionZipNew);
      Files.deleteIfExists(tdirDel);
      Files.deleteIfExists(candidates);
   }

   /**
    * Completes any interrupted write before returning the path, so the returned session.zip
    * matches the newest staged archive.
    */
   public Path getSessionZip(Path tlpd) throws Exception {
      copyTempFiles(tlpd);
      return tlpd.resolve("pm_metadaten_root").resolve("session.zip");
   }

   private void copyTempFiles(Path tlpd) throws Exception {
      Path tdir = tlpd.resolve("pm_metadaten_root").
          resolve("temp");
      Path valid = tdir.resolve(VALID);

      if (Files.exists(valid)) {
         Files.copy(tdir.resolve(ZIP_NEW), tlpd.resolve("pm_metadaten_root").
                    resolve("session.zip"), StandardCopyOption.REPLACE_EXISTING);

         Path zipdel = tlpd.resolve("pm_metadaten_root").
             resolve("temp-files-delete.txt");
         Files.copy(tdir.resolve("temp-files-delete.txt"), zipdel,
                    StandardCopyOption.REPLACE_EXISTING);

         Files.delete(valid);
      }
   }

   /**
    * While the flag exists only the staged archive counts, even if an older session.zip is
    * readable.
    */
   public boolean hasSessionZip(Path tlpd) {
      Path tdir = tlpd.resolve("pm_metadaten_root").
          resolve("temp");
      Path valid = tdir.resolve(VALID);

      if (Files.exists(valid)) {
         if (Files.isReadable(tdir.resolve(ZIP_NEW))) {
            return true;
         }
      } else {
         Path session = tlpd.resolve("pm_metadaten_root").
             resolve("session.zip");

         if (Files.isReadable(session)) {
            return true;
         }
      }
      
      return false;
   }

   /**
    * Relative to the TLPD.
    */
   static public Path getRelPathTempDeleteCandidates() {
      return Paths.get("pm_metadaten_root", "temp", CANDIDATES);
   }
}
