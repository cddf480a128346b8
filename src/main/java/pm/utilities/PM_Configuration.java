/*
 * Holds the application's configuration as one shared instance layered over PM_ConfigurationXML,
 * whose inherited fields the getters and setters here expose. openLocal settles the top-level
 * picture directory (TLPD) for a local start: depending on the start type it takes a stored or
 * start-parameter value, or it walks the user through a chain of dialogs and saves the chosen
 * directory. It then makes sure the directory holds a pm_metadaten_root folder seeded with an
 * initial session.zip. Prefetch settings are reported as zero in client-remote mode.
 */
package pm.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.util.UUID;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.other.print.PM_AllSystemPrinter;
import pm.start.PM_StartParameter;
import pm.window.dialog.PM_ShowDialog;

//
// Configuration:
//    INIT with top picture directory (TLPD).
//
public class PM_Configuration extends PM_ConfigurationXML implements PM_Interface {

   private static final String TAG = PM_Configuration.class.getSimpleName();

   private static PM_Configuration instance = null;

   public static PM_Configuration getInstance() {
      if (instance == null)
         instance = new PM_Configuration();
      return instance;
   }

   private PM_Configuration() {
   }

   /**
    * FIRST and SECOND start types clear the directory and so force the prompt; THIRD keeps the
    * current value, because getTLPD returns tlpdFile itself; NORMAL takes the value from the start
    * parameters. Any other start type leaves tlpdFile unchanged, and whatever ends up null is
    * prompted for.
    */
   public Path openLocal(StartType st) throws Exception {
      if (st == StartType.FIRST_START_LOCAL)
         tlpdFile = null;
      if (st == StartType.SECOND_START_LOCAL)
         tlpdFile = null;
      if (st == StartType.THIRD_START_LOCAL)
         tlpdFile = getTLPD();
      if (st == StartType.NORMAL_START)
         tlpdFile = PM_StartParameter.getInstance().getTlpd();

      if (tlpdFile == null) {
         // Only a directory picked in the dialog is written back as the home picture directory and
         // saved with writeDocument; values taken from earlier state or start parameters are not
         // rewritten here.
         tlpdFile = promptTLPD(st);
         writeHomeBilder(tlpdFile); // tlpd als home bilder schreiben
         writeDocument();
      }

      // Metadaten-Root Dir soll existieren
      File sessionDir = new File(tlpdFile, "pm_metadaten_root");
      // canRead is false when the folder is missing, so a collection without metadata gets the
      // folder plus a session.zip built around a fresh random UUID; an existing readable folder is
      // left untouched.
      if (!sessionDir.canRead()) {
         sessionDir.mkdirs();
         // very first session data must be in pm_metadaten_root/session.zip
         File zipFile = PM_ZIP_Utils.makeVeryFirstSessionZip(UUID.randomUUID().toString());
         FileUtils.copyFile(zipFile, FileUtils.getFile(tlpdFile, "pm_metadaten_root", "session.zip"));
      }
      return Paths.get(tlpdFile.getAbsolutePath());
   }

   public boolean hasTLPD() {
      return tlpdFile != null;
   }

   public boolean hasLast() {
      // An empty string counts as no last value.
      return !last.isEmpty();
   }

   public String getLast() {
      return last;
   }

   public File getTLPD() {
      return tlpdFile;
   }

   public File getHelpset() {
      return jhelpset;
   }

   /**
    * Loops until a directory is accepted. Each pass checks, in this order, for cancel, a
    * non-directory, missing write permission, an empty folder, an existing session zip, and
    * finally the picture count; each check either offers to repeat by resetting tlpdSelected and
    * continuing, or leads to writeErrorExitDialog. On the first local start the introductory
    * dialog must be confirmed before any of this.
    */
   private File promptTLPD(StartType st) throws Exception {
      if (st == StartType.FIRST_START_LOCAL && !firstStartDialog()) {
         PM_Utils.writeErrorExitDialog("Rufen Sie bitte PM erneut auf, um das Bilderverzeichnis auszuwählen.");
      }
      File tlpdSelected = null;
      while (tlpdSelected == null) {
         PM_FileChooserTLPD fc = new PM_FileChooserTLPD();
         tlpdSelected = fc.init(); // == null, if cancel
         if (tlpdSelected == null) { // cancel
            String message = "Sie haben kein Bilderverzeichnis ausgewählt.\n\n" //
                  + "Sie können die Auswahl \"Wiederholen\" oder\n" + "das Programm \"Beenden\n";
            Object[] choices = new Object[] {"Wiederholen", "Beenden"};
            int r = PM_ShowDialog.selection(null, message, null, choices, 0);
            if (r == 0)
               continue;
            String err = "PM_Configuration#promptTLPD. Kein TLPD ausgewählt";
            PM_Log.inst().error(null, err, null);
            PM_Utils.writeErrorExitDialog("Kein TLPD ausgewählt");
         }
         if (!tlpdSelected.isDirectory()) {
            String message = "Sie haben kein Verzeichnis ausgewählt.";
            Object[] choices = new Object[] {"Wiederholen", "Beenden"};
            int r = PM_ShowDialog.selection(null, message, null, choices, 0);

            if (r == 0) {
               tlpdSelected = null;
               continue;
            }
            PM_Utils.writeErrorExitDialog("Kein Verzeichnis ausgewählt");
         }
         if (!tlpdSelected.canWrite()) {
            String message = "Sie haben ein Verzeichnis ohne Schreibberechtigung ausgewählt.\n\n" //
                  + "Sie können die Auswahl \"Wiederholen\" oder\n" + "das Programm \"Beenden\n";
            Object[] choices = new Object[] {"Wiederholen", "Beenden"};
            int r = PM_ShowDialog.selection(null, message, null, choices, 0);
            if (r == 0) {
               tlpdSelected = null;
               continue;
            }

            PM_Utils.writeErrorExitDialog("Verzeichnis " + tlpdSelected.getAbsolutePath() + " muss Schreibrechte haben.");
         }

         // An empty directory can be accepted at once with "Starten", without the session-zip or
         // picture checks below.
         if (tlpdSelected.listFiles().length == 0) {
            String message = "Sie haben das folgende leere Verzeichnis ausgewählt,\n   " //
                  + tlpdSelected.getAbsolutePath() + "\n\n" //
                  + "Sie können das Programm " //
                  + "mit dem ausgewählten Verzeichnis \"starten\",\n" //
                  + "die Auswahl \"Wiederholen\" oder\n" //
                  + "das Programm \"Beenden\"";
            Object[] choices = {"Starten", "Wiederholen", "Beenden"};
            // JOptionPane returns the index of the pressed button, or -1 when the dialog is
            // closed, so closing it takes the same path as "Beenden".
            int r = JOptionPane.showOptionDialog(null, message, "TLPD Auswahl", //
                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
            if (r == 0) { // start: leeres verzeichnis
               return tlpdSelected;
            }
            if (r == 1) {
               tlpdSelected = null;
               continue; // Wiederholen
            }
            String err = "PM_Configuration#promptTLPD. TLPD-Auswahl abgebrochen";
            PM_Log.inst().error(null, err, null);
            PM_Utils.writeErrorExitDialog("TLPD-Auswahl abgebrochen");
         }

         PM_SessionZip sessionZip = new PM_SessionZip(); 
         // A directory that already holds a session zip is offered as a known collection and can
         // be started as is, skipping the picture walk.
         boolean ok = sessionZip.hasSessionZip(tlpdSelected.toPath());
         if (ok) {
            String message = "Sie haben das folgende Verzeichnis ausgewählt,\n   " //
                  + tlpdSelected.getAbsolutePath() + "\n" //
                  + "es enthält eine Bildersammlung die bereits mit dem Photo Manager verwaltet wird.\n\n" //
                  + "Sie können das Programm " //
                  + "mit dem ausgewählten Bilderverzeichnis \"starten\",\n" //
                  + "die Auswahl \"Wiederholen\" oder\n" //
                  + "das Programm \"Beenden\"";
            Object[] objects = {"Starten", "Wiederholen", "Beenden"};
            int r = JOptionPane.showOptionDialog(null, message, "TLPD Auswahl", //
                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, objects, objects[0]);
            if (r == 0) {
               return tlpdSelected;
            }
            if (r == 1) {
               tlpdSelected = null;
               continue; // Wiederholen
            }

            String err = "PM_Configuration#promptTLPD. TLPD-Auswahl abgebrochen";
            PM_Log.inst().error(null, err, null);
            PM_Utils.writeErrorExitDialog("TLPD-Auswahl abgebrochen");
         }

         // counts picture files; -1 if PM metadata exist
         final IntHolder holder = new IntHolder(0);

         // Walks the whole tree; a file named pm.metadaten or pm_metadaten_root sets the count to
         // -1 and stops the walk at once, discarding pictures counted so far. Example: two
         // pictures followed by pm.metadaten give -1, not 2.
         Files.walkFileTree(tlpdSelected.toPath(), new SimpleFileVisitor<Path> () {

            @Override
            public FileVisitResult visitFile(Path path, BasicFileAttributes attr) {

               String filename = path.getFileName().toString();
               if (filename.equals("pm.metadaten") || //
                     filename.equals("pm_metadaten_root")) {
                  holder.value(-1); // file exists
                  return FileVisitResult.TERMINATE;
               }
               if (PM_MediaMimeTypes.getInstance().isPictureFile(path.toFile())) {
                  holder.addBy(1);
               }
               return FileVisitResult.CONTINUE;
            }
         });

         // Three outcomes: 0 means no pictures and no metadata, offering only repeat; a positive
         // count such as 3 offers to start with those pictures; -1 skips both branches and goes
         // straight to the "no valid collection" dialog below.
         int numOfFiles = holder.getValue();
         if (numOfFiles == 0) {
            String message = "Sie haben das folgende Verzeichnis ausgewählt,\n   " //
                  + tlpdSelected.getAbsolutePath() + "\n" //
                  + "es enthält KEINE gültige PM Bildersammlung und auch keine Bilder.";
            Object[] choices = new Object[] {"Wiederholen", "Beenden"};
            int r = PM_ShowDialog.selection(null, message, null, choices, 0);
            // Any choice other than repeat here does not exit; it falls through to the final
            // dialog below.
            if (r == 0) {
               tlpdSelected = null;
               continue;
            }
         } else if (numOfFiles > 0) {
            String message = "Sie haben das folgende Verzeichnis ausgewählt,\n   " //
                  + tlpdSelected.getAbsolutePath() + "\n" //
                  + "Es enthält " + numOfFiles + " Bilder. PM Metadaten sind nicht vorhanden.\n\n" //
                  + "Sie können das Programm " //
                  + "mit dem ausgewählten Verzeichnis \"starten\",\n" //
                  + "die Auswahl \"Wiederholen\" oder\n" //
                  + "das Programm \"Beenden\"";
            Object[] choices = {"Starten", "Wiederholen", "Beenden"};
            int r = JOptionPane.showOptionDialog( //
                  null, message, "TLPD Auswahl", //
                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, //
                  null, choices, choices[0]);
            // Choosing "Beenden" or closing the dialog (-1) also falls through to the final
            // dialog.
            if (r == 0) {
               return tlpdSelected;
            } else if (r == 1) {
               tlpdSelected = null;
               continue;
            }
         }
         // Reached when the walk found metadata and for the non-repeat choices above; its own
         // non-repeat choice ends in writeErrorExitDialog.
         String message = "Sie haben das folgende Verzeichnis ausgewählt,\n   " //
               + tlpdSelected.getAbsolutePath() + "\n" //
               + "es enthält KEINE gültige PM Bildersammlung.\n\n" //
               + "Sie können die Auswahl \"Wiederholen\" oder\n" + "das Programm \"Beenden\n";
         Object[] choices = new Object[] {"Wiederholen", "Beenden"};
         int r = PM_ShowDialog.selection(null, message, null, choices, 0);
         if (r == 0) {
            tlpdSelected = null;
            continue;
         }
         String err = "PM_Configuration#promptTLPD. Kein TLPD ausgewählt";
         PM_Log.inst().error(null, err, null);
         PM_Utils.writeErrorExitDialog("Kein TLPD ausgewählt");
      }
      return tlpdSelected;
   }

   /**
    * Returns true only when the dialog returns 0, the index of "Weiter"; any other result makes
    * promptTLPD call writeErrorExitDialog.
    */
   private boolean firstStartDialog() {

      String message = "Sie haben den 'PhotoManager' das erste Mal im Einzelplatzmodus gestartet.\n\n" + //
            "Nun müssen Sie eine Einstellung vornehmen:\n" + //
            "Das \"Oberste Bilderverzeichnis\" (TLPD) auswählen.\n" + //
            "Das Verzeichnis kann leer oder ein bereits bekanntes TLPD sein.\n" + //
            "Weitere Einstellungen sind nicht erforderlich.\n\n" + //
            "'?' (Button links unten): Es wird die Online Hilfe aufgerufen,\n" + //
            "         in der Sie erfahren, was es mit diesem Verzeichnis\n" + //
            "         auf sich hat und wie Sie es auswählen.";

      Object[] choices = {"Weiter", "Abbrechen"};
      int r = PM_ShowDialog.showOptionDialogWithOnlineHelp( //
            null, message, "PhotoManager (erster Programmstart)", //
            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, //
            null, choices, choices[0], "newbie");
      if (r == 0) { // Anklicken okay
         return true;
      }
      return false;
   }

   public void setServerIP(String ip) {
      serverIP = ip;
   }

   public boolean hasServerIP() {
      // An empty string counts as no server IP; hasPort applies the same rule to the port.
      return !serverIP.isEmpty();
   }

   public String getServerIP() {
      return serverIP;
   }

   // ###################################################

   public void setPort(String sport) {
      port = sport;
   }

   public boolean hasPort() {
      return !port.isEmpty();
   }

   public String getPort() {
      return port;
   }

   // ###################################################

   public int getDatumJahrVon() {
      // The lower bound of the year range is the year of IMPORT_DATE_DEFAULT.
      return IMPORT_DATE_DEFAULT.getYear();
   }

   public int getDatumJahrBis() {
      // Read from the system clock in the default time zone on each call, so the upper bound
      // follows the current year without a restart.
      return LocalDateTime.now().getYear();
   }

   // ###################################################

   public File getDirPictureRemoved() {
      System.out.println("### PM_Configuration#getDirPictureRemoved. Dead code ########");

      File dir = null;
      if (dir == null)
         return null;

      if (dir.isDirectory())
         return dir;

      try {
         FileUtils.forceMkdir(dir);
         return dir;

      } catch (IOException e) {
         return null;
      }
   }

   public int getPrefetchForward() {
      // In client-remote mode nothing is prefetched in either direction; locally the configured
      // counts apply, and getPrefetchBackward follows the same rule.
      return (PM_Utils.isClientRemote()) ? 0 : prefetchForward;
   }

   public int getPrefetchBackward() {
      return (PM_Utils.isClientRemote()) ? 0 : prefetchBackward;
   }

   public boolean getSichernBilderZIP() {
      return false;
   }

   // ###################################################

   public PM_AllSystemPrinter getAllSystemPrinter() {
      return systemPrinters;
   }

   public String getSlideshowText1() {
      return slideshowText1;
   }

   public String getSlideshowText2() {
      return slideshowText2;
   }

   public String getSlideshowText3() {
      return slideshowText3;
   }

   public String getSlideshowText4() {
      return slideshowText4;
   }

   /**
    * Mutable int box for the tree walk in promptTLPD: value(int) overwrites the count, as the -1
    * metadata marker does, and addBy adds to it.
    */
   private class IntHolder {
      private int value;

      public IntHolder(int v) {
         value = v;
      }

      public void value(int v) {
         value = v;
      }

      public int getValue() {
         return value;
      }

      public void addBy(int v) {
         value += v;
      }
   }

   /**
    * Boolean counterpart of IntHolder, letting code change a flag through a final reference.
    */
   private class BooleanHolder {
      public boolean value;

      public BooleanHolder(boolean v) {
         value = v;
      }

      public void value(boolean v) {
         value = v;
      }

      public boolean getValue() {
         return value;
      }
   }
}
