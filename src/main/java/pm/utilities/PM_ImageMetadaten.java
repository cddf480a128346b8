/*
 * Reads an image file's metadata tags into a sorted name-to-description map, or rebuilds that map
 * from a stored "name,value;name,value" string. The file constructor also builds that string,
 * which getKeyValuePair returns for storage. Lookups then derive a camera label and a capture date
 * from the map. When the tags give no date, the date is guessed from the file name.
 */
package pm.utilities;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.io.FilenameUtils;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;

/**
 * Stellt die Metadaten einer Datei zur Verfügung
 *
 */

public class PM_ImageMetadaten implements PM_Interface {
    private static final String TAG = PM_ImageMetadaten.class.getSimpleName();

    /**
     * Pattern for the date tags' descriptions; getDateTime parses with it, and any text that does
     * not match falls back to the import default.
     */
    public static final String EXIF_FORMAT = "yyyy:MM:dd HH:mm:ss";

    private SortedMap<String, String> map = new TreeMap<>();
    private File file;
    private Metadata metadata = null;
    private StringBuffer strBuffer = new StringBuffer();

    private PM_Picture picture;


    /**
     * Rebuilds only the map: metadata stays null, so isValid is false, and strBuffer stays empty.
     * Pieces that do not split into exactly two parts on ',' are skipped, and a repeated name
     * keeps its last value.
     */
    public PM_ImageMetadaten(String str,  PM_Picture picture) {
        this.picture = picture;
        this.map = new TreeMap<>();
        if ( str.isEmpty()) {
            return;
        }
        String[] strings = str.split(";");
        for ( String s : strings) {
            String[] ss = s.split(",");
            if (ss.length != 2) {
                continue;
            }
            map.put(ss[0], ss[1]);

        }
    }


    /**
     * Konstruktor erzeugt aus einer Datei Metadaten
     *
     * @param file Datei
     */
    public PM_ImageMetadaten(File file) {
        this.file = file;

        // read Metadaten from file
        try {
            this.metadata = ImageMetadataReader.readMetadata(file);
        }  catch (ImageProcessingException e) {
            this.metadata =  null;
            return;
        } catch (Exception e) {
            this.metadata =  null;
            return;
        } catch (NoSuchMethodError er) {
            this.metadata =  null;
            return;
        }

        if ( this.metadata == null) {
            return;
        }

        file.getAbsolutePath();
        for (Directory directory : this.metadata.getDirectories()) {
            for (Tag tag : directory.getTags()) {
                String tagName = tag.getTagName();
                String description = tag.getDescription();
                if ( tagName == null || description == null) {
                    continue;
                 }
                // The map keeps the raw text and the last value for a repeated tag name. The
                // buffer below keeps every occurrence.
                this.map.put(tagName, description);

                // ';' and ',' are the separators of the stored string, so they become '-' there.
                // Only that way can the string constructor split it back, into the sanitized
                // forms.
                tagName = tagName.replaceAll(";", "-");
                tagName = tagName.replaceAll(",", "-");
                description = description.replaceAll(";", "-");
                description = description.replaceAll(",", "-");
                if ( strBuffer.length() != 0) {
                    strBuffer.append(";");
                }
                strBuffer.append(tagName + ",");
                strBuffer.append(description);
            }
        }
    }


    public String getKeyValuePair() {
        return strBuffer.toString();
    }


    /**
     * liefert false, wenn keine Metadaten gefunden wurden
     */
    public boolean isValid() {
        return this.metadata != null;
    }


    public boolean hasTag( String str) {
        return this.map.containsKey(str);
    }


    public String getDescription(String str) {
        return this.map.get(str);
    }


    /**
     * Uses its parameter, not the field, for the file-name fallback. A known Samsung model code is
     * replaced by a readable name. If only one of Make and Model is present, the other shows as
     * "???", e.g. "???/X".
     */
    public String getCamera( PM_Picture picture) {
        String noName = "???";
        String make = getDescription("Make");
        String model = getDescription("Model");
        if ( make == null) {
            make = noName;
        }
        if ( model == null) {
            model = noName;
        }


        if ( make.equalsIgnoreCase("samsung")) {
            if ( model.equals("GT-I9300")) {
                model = "Galaxy S3";
            } else if ( model.equals("SM-G925F")) {
                model = "Galaxy S6";
            } else if ( model.equals("SM-G935F")) {
                model = "Galaxy S7";
            }  else if ( model.equals("SM-G955F")) {
                model = "Galaxy S8";
            } else if ( model.equals("SM-A515F")) {
                model = "Galaxy A51";
            }
        }
        if ( !make.equals(noName) || !model.equals(noName)) {
            return make + "/" + model;
        }

        // No camera tags: a name shorter than the 19-character WhatsApp pattern counts as a
        // scanned slide. Otherwise a name containing either "IMG" or "WA" gives the WhatsApp
        // label.
        String str = "gescannte Dias?? ";
        String name = picture.getName();
        if ( name.length() < "IMG-20200916-WA0001".length()) {
            return str;
        }

        if ( name.indexOf("IMG") < 0 && name.indexOf("WA") < 0) {
            return str;
        }

        return "WhatsApp?? ";
    }

    /**
     * Tags are tried in list order and the first present one wins, even if it does not parse. That
     * case logs and returns the import default rather than trying the next tag or the file name.
     */
    public LocalDateTime getDateTime(String file) {
        List<String> tagNames = new ArrayList<>();

        tagNames.add("Date/Time");
        tagNames.add("Date/Time Original");
        tagNames.add("Date/Time Digitized");

        String str = "";
        for ( String tagName : tagNames) {
            if ( hasTag(tagName)) {
                str = getDescription(tagName);
                break;
            }
        }

        if ( str.length() == 0) {
            // Datum aus dem Dateinnamen als normales Datum
            return getDateTimeFromFileName( file);
        }

        LocalDateTime localDateTime = null;
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern(EXIF_FORMAT);
        try {
            localDateTime = LocalDateTime.parse(str, fmt);
        } catch ( Exception e) {
            PM_Log.inst().error(TAG, "#setEXIFpictureMetadaten. " +
                    "Could not found date/time in picture. Default taken ", null);
            localDateTime = PM_Interface.IMPORT_DATE_DEFAULT;
        }
        return localDateTime;
    }


    /**
     * The extension is removed first. A name such as "yyyyMMdd_HHmmss" parses directly; otherwise
     * the WhatsApp guess below applies.
     */
    public static LocalDateTime getDateTimeFromFileName( String file) {
        LocalDateTime localDateTime = null;
        String name = FilenameUtils.removeExtension(file);
        DateTimeFormatter fmtLocal = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
        try {
            localDateTime = LocalDateTime.parse(name, fmtLocal);
            return localDateTime;
        } catch ( Exception e) {
        }
        if ( name.length() < "IMG-20200916-WA0001".length()) {
            return PM_Interface.IMPORT_DATE_DEFAULT;
        }
        // For a name like "IMG-yyyyMMdd-WA0012", the first '2' begins the year at index 4, and the
        // next eight characters are taken as yyyyMMdd.
        int index = name.indexOf("2");
        if ( index < 0 || name.length() < index + 8) {
            return PM_Interface.IMPORT_DATE_DEFAULT;
        }
        // Datum in geratenem Format auslesen -> yyyyMMdd
        String str = name.substring(index, index+8);

        index = name.indexOf("WA");
        // Needs at least "WA" plus four counter digits after its position.
        if ( index < 0 || name.length() < index + 6) {
            return PM_Interface.IMPORT_DATE_DEFAULT;
        }

        // Zeit ist nicht vorhanden; Stunde und Minute werden auf 01 gesetzt
        index = index +4;
        str += "0101";
        // um WhatsApp Bilder zu sortieren
        // ist zwar nicht korrekt, aber es wird eine Untermenge an Bildern ermittelte
        str += name.substring(index, index+2);
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

        try {
            localDateTime = LocalDateTime.parse(str, fmt);
        } catch ( Exception e) {
            return PM_Interface.IMPORT_DATE_DEFAULT;
        }
        return localDateTime;
    }


    /**
     * liefert die Metadaten Map
     */
    public SortedMap<String, String> getMap() {
        return map;
    }

}
