/*
 * Exercises the dialog helpers of PM_ShowDialog with German resources: a three-way selection, a
 * yes/no question and a name input, each result being written to the trace log. exit() ends the
 * JVM with status 0.
 */
package pm.utilities;

import java.util.Locale;

import javax.swing.JOptionPane;

import pm.other.logging.PM_Log;
import pm.window.dialog.PM_ShowDialog;

public class PM_Test {

   private final static String TAG = PM_Test.class.getSimpleName();

   public PM_Test() {
      PM_I18n.setResourceBundle(new Locale("de"));

      String msg = "Es gibt ein modifiertes Bild.\n" +
         "Das modifizierte oder Originalbild kopieren?";

      Object[] options = {"Modifiziert", "Original", "Abbrechen"};
      // The last argument 0 makes the first option the default; the returned int is logged as it
      // is.
      int ret = PM_ShowDialog.selection(null, msg, null, options, 0);

      /*log*/PM_Log.inst().trace(TAG, "#selection  return int: " + ret);

      exit();

      int returnValue = PM_ShowDialog.selectionYesNo(null, "There are pictures in extended sequences.\n" +
                                                      "Delete this pictures?", "", JOptionPane.NO_OPTION);
      // The results YES, NO and CLOSED are logged; any other value is logged as
      // unknown.
      if (returnValue == JOptionPane.NO_OPTION) {
         /*log*/PM_Log.inst().trace(TAG, "#selectionYesNo return NO");
      } else if (returnValue == JOptionPane.YES_OPTION) {
         /*log*/PM_Log.inst().trace(TAG, "#selectionYesNo return YES");
      } else if (returnValue == JOptionPane.CLOSED_OPTION) {
         /*log*/PM_Log.inst().trace(TAG, "#selectionYesNo return CLOSED_OPTION");
      } else {
         /*log*/PM_Log.inst().trace(TAG, "#selectionYesNo return unbekannt");
      }

      exit();

      // A null result is logged apart from an entered name, and an empty name counts as entered.
      String name = PM_ShowDialog.input("Name \u00e4ndern", "neu", "");

      if (name == null) {
         /*log*/PM_Log.inst().trace(TAG, "#input return == null");
      } else {
         /*log*/PM_Log.inst().trace(TAG, "#input return: " + name);
      }

      exit();
   }

   /**
    * Ends the whole JVM with status 0, not just the dialog.
    */
   public void exit() {
      System.exit(0);
   }
}
