/*
 * Loads and keeps the program's settings XML. openConfigFile finds the file, or creates the
 * default one, and opens it. It then reads the locale, printers, picture formats, prefetch counts,
 * slideshow texts, server address, last started version and picture home folder into fields and
 * singletons. Readers that expect one element take values only when exactly one match exists;
 * otherwise they keep defaults or empty values. writeLastStarted, writePortAndServerIP and
 * setLocale save right away through writeDocument, which does nothing in read-only mode, while
 * writeHomeBilder only changes the document in memory.
 */
package pm.utilities;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

import pm.other.inout.PM_XML;
import pm.other.print.PM_AllSystemPrinter;
import pm.other.print.PM_PaperFormat;
import pm.other.print.PM_PictureFormatCollection;
import pm.other.print.PM_PictureFormatFix;
import pm.other.print.PM_PmPrinter;
import pm.other.print.PM_SystemPrinter;
import pm.start.PM_StartParameter;

/**
 * Builds on PM_XML's inherited document, xmlFile, rootTagName, openDocument and
 * updateAttribute/addTag. Every reader and writer here needs openConfigFile to have opened the
 * document first.
 */
public class PM_ConfigurationXML extends PM_XML {
  private final static String TAG = PM_ConfigurationXML.class.getSimpleName();

  /**
   * Holds the start parameter's file if one was given, otherwise the default file in the config
   * directory.
   */
  protected File configFile = null; // configuration file
  /**
   * Set at the end of openConfigFile from the home/bilder element; it stays null unless exactly
   * one such element exists.
   */
  protected File tlpdFile = null;
  // Server IP
  protected String serverIP = "";
  // Port
  protected String port = "";
  // mit welcher Version wurde das Programm letztes Mal gestartet ?
  protected String last = "";
  // Hilfe
  protected File jhelpset = null;
  // ShowPicture Text
  protected String slideshowText1 = "kategorie";
  protected String slideshowText2 = "datum";
  protected String slideshowText3 = "bemerkungen";
  protected String slideshowText4 = "camera";
  // UeberschriftRootName in der Datei
  private String rootTag = "einstellungen";
  // Objekt fuer die Systemdrucker
  protected PM_AllSystemPrinter systemPrinters = null;
  // Name der Bildformate
  private final String TAG_BILD_FORMAT = "bild-format";
  private final String ATTR_FORMAT_NAME = "name";
  private final String ATTR_FORMAT_FORMAT = "papier-format";
  private final String ATTR_FORMAT_BREITE = "breite-mm";
  private final String ATTR_FORMAT_HOEHE = "hoehe-mm";
  // prefetch Anzahl der vorzuladenden Bilder
  private final String TAG_PREFETCH = "prefetch";
  private final String ATTR_PREFETCH_PLUS = "plus";
  private final String ATTR_PREFETCH_MINUS = "minus";
  /**
   * Both counts stay 0 unless exactly one prefetch element exists, in which case they come from
   * its "plus" and "minus" attributes.
   */
  protected int prefetchForward = 0;
  protected int prefetchBackward = 0;
  // START
  private final String TAG_LAST_STARTED = "start";
  // letzte Version, in der Pm gestartet wurde
  private final String ATTR_LAST = "last";
  // SERVER Port + IP
  private final String TAG_SERVER_PORT = "server";
  private final String ATTR_IP = "ip";
  private final String ATTR_PORT = "port";
  // DIASHOW Text
  private final String TAG_DIASHOW = "diashow";
  private final String ATTR_DIASHOW_TEXT1 = "text1";
  private final String ATTR_DIASHOW_TEXT2 = "text2";
  private final String ATTR_DIASHOW_TEXT3 = "text3";
  private final String ATTR_DIASHOW_TEXT4 = "text4";
  // Name des tlpd Ordners
  private final String TAG_HOME = "home";
  private final String TAG_BILDER = "bilder"; // home/bilder
  // Sprache
  private final String TAG_LOCALE = "locale";
  private final String ATTR_LOCALE_LANGUAGE = "language";
  private final String ATTR_LOCALE_COUNTRY = "country";
  private final String ATTR_LOCALE_VARIANT = "variant";
  // SystemPrinter
  private final String TAG_SYSTEM_DRUCKER = "system-drucker";
  private final String ATTR_SYSTEM_DRUCKER_NAME = "system-name";
  // Printer
  private final String TAG_PM_DRUCKER = "pm-drucker";
  private final String ATTR_PM_DRUCKER_NAME = "pm-name";
  private final String TAG_DRUCK_BEREICH = "druck-bereich";
  private final String ATTR_DRUCK_BEREICH_OBEN = "oben";
  private final String ATTR_DRUCK_BEREICH_RECHTS = "rechts";
  private final String ATTR_DRUCK_BEREICH_UNTEN = "unten";
  private final String ATTR_DRUCK_BEREICH_LINKS = "links";

  ////////////////////////////////////////////////////
  ///////////// allgemein ////////////////////////////
  ////////////////////////////////////////////////////
  /**
   * writes the document, only when not read-only
   *
   * @return true, wenn alles geklappt hat
   */
  @Override
  protected boolean writeDocument() {
    // In read-only mode nothing reaches disk and false is returned, so changes made by the write
    // methods stay only in the in-memory document.
    if (PM_Utils.isReadOnly()) {
      return false;
    }
    return super.writeDocument();
  }

  public File getFileEinstellungen() {
    return xmlFile;
  }

  ////////////////////////////////////////////////////
  //////////////// oeffne den XMLFile ////////////////
  ////////////////////////////////////////////////////
  public void openConfigFile() {
    // A config file from the start parameters wins, and the default-file creation below is skipped
    // for it.
    configFile = PM_StartParameter.getInstance().getConfigFile();
    if (configFile == null) {
      configFile = new File(PM_Utils.getConfigDir(), "pm_einstellungen.xml");
      // If the default file cannot be read, an empty document with root tag "einstellungen" is
      // built and written, so the openDocument(1) below has a file to load.
      if (!configFile.canRead()) {
        // if not exist, create a new file
        xmlFile = configFile;
        rootTagName = rootTag;
        openDocument(4);
        writeDocument();
      }
    }
    // Needed for both paths, because the start-parameter path never assigned xmlFile above.
    xmlFile = configFile;
    openDocument(1);
    // Sprache
    Locale locale = getLocale(); // wenn NULL, dann ist noch keine Sprache
                                 // gespeichert
    if (locale == null) { // voreingestellt
      // With no language stored, German is used, and setLocale writes it into the file at once, so
      // the next start finds a stored locale.
      locale = new Locale("de");
      setLocale(locale);
    }
    PM_I18n.setResourceBundle(locale);
    // System Drucker
    systemPrinters = PM_AllSystemPrinter.getInstance();
    // The system printers must be initialized before setAllPrinter, which looks each configured
    // printer up by its system name.
    systemPrinters.initialize();
    setAllPrinter();
    setPrinterFormat();
    // Prefetch
    setPrefetch();
    // ShowPicture
    setSlideshow();
    // Port und ServerIP
    readPortAndServerIP();
    // letzte Version lesen
    readLastStarted();
    // lies den Pfad ein unter dem tlpds normalerweise liegen sollten
    tlpdFile = getTlpdFromConfig();
  }

  ////////////////////////////////////////////////////
  ////////////////Drucker Formate fuer den Druck /////
  ////////////////////////////////////////////////////
  protected void setPrinterFormat() {
    PM_PictureFormatCollection pfC = PM_PictureFormatCollection.getInstance();
    // The "//" path matches bild-format elements at any depth. Each valid one becomes a fixed
    // picture format in the shared collection.
    List<Element> l = PM_XML_Utils.getElementListe(document, "//" + TAG_BILD_FORMAT);
    for (Element e : l) {
      // lies die Daten ein
      String name = PM_XML_Utils.getAttribute(e, ATTR_FORMAT_NAME);
      String format = PM_XML_Utils.getAttribute(e, ATTR_FORMAT_FORMAT);
      int breite = PM_XML_Utils.getAttributeInt(e, ATTR_FORMAT_BREITE);
      int hoehe = PM_XML_Utils.getAttributeInt(e, ATTR_FORMAT_HOEHE);
      PM_PaperFormat pf = PM_PaperFormat.getPaperFormat(format);
      // Entries are skipped when the paper format name is unknown or when a size is 0. For
      // example, breite-mm 100 with hoehe-mm 0 is dropped, while 100 and 150 give a 100 by 150
      // rectangle.
      if (pf == null) {
        continue;
      }
      if (hoehe == 0 || breite == 0) {
        continue; // keine Werte gegeben
      }
      PM_PictureFormatFix pictureFormat = new PM_PictureFormatFix(pf, new Rectangle(breite, hoehe), name);
      pfC.addBildFormat(pictureFormat);
    }
  }

  ////////////////////////////////////////////////////
  ////////////////Prefetch Bilder vorladen ///////////
  ////////////////////////////////////////////////////
  protected void setPrefetch() {
    List<Element> l = new ArrayList<>();
    l = PM_XML_Utils.getElementListe(document, "//" + TAG_PREFETCH);
    // With zero or several prefetch elements, the fields keep their previous values.
    if (l.size() == 1) {
      Element e = l.get(0);
      prefetchForward = PM_XML_Utils.getAttributeInt(e, ATTR_PREFETCH_PLUS);
      prefetchBackward = PM_XML_Utils.getAttributeInt(e, ATTR_PREFETCH_MINUS);
    }
  }

  ////////////////////////////////////////////////////
  //////////// letzte genutzte Version ///////////////
  ////////////////////////////////////////////////////
  protected void readLastStarted() {
    // Reset first, so that with no start element, or with several, the result is empty rather than
    // a value from an earlier read.
    last = "";
    List<Element> l = new ArrayList<>();
    l = PM_XML_Utils.getElementListe(document, "//" + TAG_LAST_STARTED);
    if (l.size() == 1) {
      Element e = l.get(0);
      last = PM_XML_Utils.getAttribute(e, ATTR_LAST);
    }
  }

  /**
   * schreibt die aktuelle Version in die Konfigurationsdatei
   *
   * @param version Versionsnummer
   */
  public void writeLastStarted(String version) {
    Element startElement = null;
    Element rootElement = document.getRootElement();
    List<Element> l = PM_XML_Utils.getElementListe(document, "//" + TAG_LAST_STARTED);
    // On the first call the start element is created under the root. Later calls update the first
    // match, so repeated calls never add duplicates.
    if (l.isEmpty()) {
      // erzeuge ein neues Element
      startElement = new DefaultElement(TAG_LAST_STARTED);
      // trage den Text ein
      updateAttribute(startElement, ATTR_LAST, version);
      // haenge das Subelement an
      rootElement.add(startElement);
    } else { // es gibt nur 1 LAST STARTED
      startElement = l.get(0);
      updateAttribute(startElement, ATTR_LAST, version);
    }
    // Saved at once, subject to the read-only check in writeDocument.
    writeDocument();
  }

  ////////////////////////////////////////////////////
  //////////// Server Port + IP //////////////////////
  ////////////////////////////////////////////////////
  protected void readPortAndServerIP() {
    // Both values are cleared before reading, so they are empty unless exactly one server element
    // exists.
    serverIP = "";
    port = "";
    List<Element> l = new ArrayList<>();
    l = PM_XML_Utils.getElementListe(document, "//" + TAG_SERVER_PORT);
    if (l.size() == 1) {
      Element e = l.get(0);
      serverIP = PM_XML_Utils.getAttribute(e, ATTR_IP);
      port = PM_XML_Utils.getAttribute(e, ATTR_PORT);
    }
  }

  /**
   * schreibt die Daten der Portnummer und IP
   *
   * @param ip  IP-Nummer
   * @param port Portnummer
   */
  public void writePortAndServerIP(String ip, String port) {
    // TAG_SERVER_PORT
    Element rootElement = document.getRootElement();
    Element portElement = null;
    // Creates the server element with both attributes when none exists, otherwise updates the
    // first one found, then saves.
    List<Element> l = PM_XML_Utils.getElementListe(document, "//" + TAG_SERVER_PORT);
    if (l.isEmpty()) {
      // erzeuge ein neues Element
      portElement = new DefaultElement(TAG_SERVER_PORT);
      // trage den Text ein
      updateAttribute(portElement, ATTR_IP, ip);
      updateAttribute(portElement, ATTR_PORT, port);
      // haenge das Subelement an
      rootElement.add(portElement);
    } else { // es gibt nur 1 SERVER Port
      portElement = l.get(0);
      updateAttribute(portElement, ATTR_IP, ip);
      updateAttribute(portElement, ATTR_PORT, port);
    }
    writeDocument();
  }

  ////////////////////////////////////////////////////
  /////////////// ShowPicture ////////////////////////
  ////////////////////////////////////////////////////
  protected void setSlideshow() {
    List<Element> l = new ArrayList<>();
    l = PM_XML_Utils.getElementListe(document, "//" + TAG_DIASHOW);
    // The defaults set on the fields are replaced only when exactly one diashow element exists.
    // Then all four texts are taken from its attributes.
    if (l.size() == 1) {
      Element e = l.get(0);
      slideshowText1 = PM_XML_Utils.getAttribute(e, ATTR_DIASHOW_TEXT1);
      slideshowText2 = PM_XML_Utils.getAttribute(e, ATTR_DIASHOW_TEXT2);
      slideshowText3 = PM_XML_Utils.getAttribute(e, ATTR_DIASHOW_TEXT3);
      slideshowText4 = PM_XML_Utils.getAttribute(e, ATTR_DIASHOW_TEXT4);
    }
  }

  ////////////////////////////////////////////////////
  // Pfad unter dem die tlpd Verzeichnise liegen sollten //
  ////////////////////////////////////////////////////
  protected File getTlpdFromConfig() {
    File tlpdFile = null;
    List<Element> l = null;
    // The element is home/bilder. Its trimmed text goes through removeLastSeparatorChar before it
    // becomes the File. With no match, or with more than one, null is returned.
    l = PM_XML_Utils.getElementListe(document, "//" + TAG_HOME + "/" + TAG_BILDER);
    if (l.size() == 1) {
      Element elementTLPD = l.get(0);
      String textTLPD = elementTLPD.getTextTrim();
      textTLPD = PM_Utils.removeLastSeparatorChar(textTLPD);
      tlpdFile = new File(textTLPD);
    }
    return tlpdFile;
  }

  ////////////////////////////////////////////////////
  // Sprache //
  ////////////////////////////////////////////////////
  protected Locale getLocale() {
    String language = "", country = "", variant = "";
    List<Element> l = new ArrayList<>();
    l = PM_XML_Utils.getElementListe(document, "//" + TAG_LOCALE);
    if (l.size() == 1) {
      Element e = l.get(0);
      language = PM_XML_Utils.getAttribute(e, ATTR_LOCALE_LANGUAGE);
      country = PM_XML_Utils.getAttribute(e, ATTR_LOCALE_COUNTRY);
      variant = PM_XML_Utils.getAttribute(e, ATTR_LOCALE_VARIANT);
    }
    // An empty language means no stored locale, and openConfigFile then applies its default.
    // Country and variant come from the same element when present.
    if (language.length() == 0) {
      return null;
    }
    return new Locale(language, country, variant);
  }

  public void setLocale(Locale locale) {
    Element sprachElement = null;
    Element rootElement = document.getRootElement();
    List<Element> l = PM_XML_Utils.getElementListe(document, "//" + TAG_LOCALE);
    if (l.isEmpty()) { // erzeuge Eintrag
      // A null locale with no existing entry changes and saves nothing.
      if (locale == null) {
        return;
      }
      // erzeuge ein neues Element
      sprachElement = new DefaultElement(TAG_LOCALE);
      // trage den Text ein
      updateAttribute(sprachElement, ATTR_LOCALE_LANGUAGE, locale.getLanguage());
      // haenge das Subelement an
      rootElement.add(sprachElement);
    } else { // aendere Eintrag
      sprachElement = l.get(0);
      // Only the language attribute is written here. Country and variant attributes already in the
      // element are left as they are.
      if (locale != null) {
        updateAttribute(sprachElement, ATTR_LOCALE_LANGUAGE, locale.getLanguage());
      } else {
        updateAttribute(sprachElement, ATTR_LOCALE_LANGUAGE, null);
      }
    }
    writeDocument();
  }

  ////////////////////////////////////////////////////
  // Drucker Objekte anlegen
  ////////////////////////////////////////////////////
  /**
   * setzt die Druckereigenschaften, die im XML File hinterlegt sind
   */
  protected void setAllPrinter() {
    // For each system-drucker element whose system-name matches an initialized system printer, its
    // pm-drucker children become PM printers. Names with no matching printer are skipped entirely.
    List<Element> l = PM_XML_Utils.getElementListe(document, "//" + TAG_SYSTEM_DRUCKER);
    for (Element ePrinter : l) {
      String systemName = PM_XML_Utils.getAttribute(ePrinter, ATTR_SYSTEM_DRUCKER_NAME);
      // ueberpruefen, ob Drucker auch ex
      PM_SystemPrinter pmSystemPrinter = systemPrinters.getSystemPrinter(systemName);
      if (pmSystemPrinter == null) {
        continue;
      } // es gibt den Drucker nicht
      // With no "//", only pm-drucker elements relative to this system-drucker element are found,
      // so each PM printer belongs to the system printer it is listed under.
      List<Element> lpm = PM_XML_Utils.getElementListe(ePrinter, TAG_PM_DRUCKER);
      for (Element ePMName : lpm) {
        String pmName = PM_XML_Utils.getAttribute(ePMName, ATTR_PM_DRUCKER_NAME);
        PM_PmPrinter pmDrucker = new PM_PmPrinter(pmSystemPrinter, pmName);
        pmSystemPrinter.addPmDrucker(pmDrucker);
        // nimm das erste, der Rest wird ignoriert
        Element ePrint = ePMName.element(TAG_DRUCK_BEREICH);
        if (ePrint != null) {
          double oben = PM_XML_Utils.getAttributeDouble(ePrint, ATTR_DRUCK_BEREICH_OBEN);
          double rechts = PM_XML_Utils.getAttributeDouble(ePrint, ATTR_DRUCK_BEREICH_RECHTS);
          double unten = PM_XML_Utils.getAttributeDouble(ePrint, ATTR_DRUCK_BEREICH_UNTEN);
          double links = PM_XML_Utils.getAttributeDouble(ePrint, ATTR_DRUCK_BEREICH_LINKS);
          pmDrucker.setDruckBereichGesamtRaender(oben, rechts, unten, links);
        }
      } // for PM_DRUCKER
    } // for SYSTEM_DRUCKER
  }

  ////////////////////////////////////////////////////
  ////////////////////////////////////////////////////
  ////////////////////////////////////////////////////
  // Home - Bilder
  ////////////////////////////////////////////////////
  protected void writeHomeBilder(File homeBilderFile) {
    Element homeElement = null;
    Element rootElement = document.getRootElement();
    // Reuses the first home element if one exists, otherwise creates one under the root, and adds
    // the bilder tag with the absolute path.
    List<Element> l = PM_XML_Utils.getElementListe(document, "//" + TAG_HOME);
    // Unlike the other writers, this method does not call writeDocument, so the change is saved
    // only by a later write.
    if (l.isEmpty()) {
      // erzeuge ein neues Element
      homeElement = new DefaultElement(TAG_HOME);
      // trage den Text ein
      addTag(homeElement, TAG_BILDER, homeBilderFile.getAbsolutePath());
      // haenge das homeElement ans Doc
      rootElement.add(homeElement);
    } else { // es gibt nur 1 HOME
      homeElement = l.get(0);
      addTag(homeElement, TAG_BILDER, homeBilderFile.getAbsolutePath());
    }
  }
}
