/*
 * Holds a zip file and a list of pictures for an update, with helpers that read attributes from
 * StAX start elements. It extends PM_LoadBase, so it shares the static listener list and the
 * index-file writing.
 */
package pm.other.inout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

import pm.other.picture.PM_Picture;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public class PM_LoadUpdate extends PM_LoadBase implements PM_Interface {
    private File zip;
    private List<PM_Picture> updates = new ArrayList<>();

    /**
     * The zip is only stored here.
     */
    public PM_LoadUpdate(final File zip) {
        this.zip = zip;
    }

    public void update() {
    }

    private void readXMLfile(final InputStream xmlFile, final String tag, final File path) throws XMLStreamException {
    }

    private int getFileID(final StartElement element, final String name) {
        int sourceID = 0;
        try {
            File.createTempFile("file", ".xml").deleteOnExit();
            return sourceID;
        } catch (final IOException e) {
            System.out.println("[error] cannot create temp file for 'PM_UpdateRemote'");
            return -1;
        }
    }

    /**
     * A missing attribute gives an empty string rather than null.
     */
    private String getAttribute(final StartElement element, final String name) {
        final Attribute xmlAtt = element.getAttributeByName(new QName(name));
        return xmlAtt == null ? "" : xmlAtt.getValue();
    }

    /**
     * A missing attribute gives 0; otherwise the value is converted by PM_Utils.stringToInt.
     */
    private int getAttributeInt(final StartElement element, final String name) {
        final Attribute xmlAtt = element.getAttributeByName(new QName(name));
        return xmlAtt == null ? 0 : PM_Utils.stringToInt(xmlAtt.getValue());
    }

    private void updateTreeWindows() {
    }
}
