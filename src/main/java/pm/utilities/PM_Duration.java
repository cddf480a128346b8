package pm.utilities;

import java.util.Date;

/**
 * Berechnung der zu erwartenden Restzeit
 */
public class PM_Duration {
  /**
   * Start time is taken at construction and all elapsed times are measured from it, so create the
   * object when the work begins.
   */
  private Date begin = new Date();
  private int size = 0;
  private int value = 0;

  /**
   * Zeit seit dem Erzeugen dieses Objektes
   * @return Zeit als String (hh:mm:ss)
   */
  public String getDuration () {
    long ms = new Date().getTime() - begin.getTime();
    return getTime(ms);
  }

  /**
   * setzte die Anzahl der Files, die ueberprueft oder gemovt werden sollen
   * 
   * @param size
   *          Anzahl
   */
  public void setSize (int size) {
    this.size = size;
  }

  /**
   * setzte die Anzahl der bereits ueberpuerften oder gemoveten Files
   * 
   * @param i
   *          Anzahl
   */
  public void setValue (int i) {
    value = i;
  }

  /**
   * berechne, wie lange es noch dauern wird
   * 
   * @return Zeit als String
   */
  public String getTimeLeft () {
    // Returns NaV until setValue has reported at least one finished file.
    if (value == 0) {
      return ("NaV"); // not a Value
    }
    long seit = new Date().getTime() - begin.getTime();
    long left = seit * (size - value) / value;
    int ms = (int) left;
    return getTime(ms);
  }

  /**
   * Formats as hh:mm:ss after removing whole days, e.g. 3,725,000 ms gives 01:02:05.
   */
  private String getTime (long milliSekunden) {
    int sec = (int) milliSekunden / 1000;
    int mSec = 24 * 60 * 60; // Anzahl sekunden am Tag
    int mStd = 60 * 60; // Anzahl sekunden pro Stunde
    int mMin = 60; // Anzahl sekunden pro Minute
    int mS = 0, mM = 0, mH = 0;
    // Tag abziehen
    mS = sec / mSec;
    sec -= mS * mSec;
    // Stunden abziehen
    mH = sec / mStd;
    sec -= mH * mStd;
    // Minuten abziehen
    mM = sec / mMin;
    // Secunden abziehen (den Rest noch uebrig)
    mS = sec - (mMin * mM);
    return (String.format("%02d:%02d:%02d", mH, mM, mS));
  }
}
