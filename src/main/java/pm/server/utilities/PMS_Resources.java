/*
 * Lazily loads build information (program version, compile date, compiler version) from the
 * pm-properties.txt classpath resource and hands it out through one shared instance. Each public
 * getter first calls getPmProperties, which reads the resource at most once. Values stay "unknown"
 * when the resource is missing, cannot be opened or has no matching line.
 */
package pm.server.utilities;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import pm.utilities.PM_Interface;

public class PMS_Resources implements PM_Interface {

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PMS_Resources getInstance() {
        if (instance == null) {
            instance = new PMS_Resources();
        }
        return instance;
    }

    private static PMS_Resources instance = null;


    private PMS_Resources() {
    }


    private static final String PM_PROPERTIES_FILE = "pm-properties.txt";


    private URL getPmPropertiesURL() {
        return getClassLoader().getResource(PM_PROPERTIES_FILE);
    }

    private ClassLoader getClassLoader() {
        return getClass().getClassLoader();
    }

    private String pmVersion = "unknown";
    private String pmDateCompiled = "unknown";
    private String pmCompilerVersion = "unknown";
    private boolean getPmPropertiesDone = false;

    private void getPmProperties() {
        if (getPmPropertiesDone)
            return;
        // The flag is set before the resource is opened, so a missing resource or a read error is
        // not retried on later getter calls, and whatever was parsed before an error is kept.
        getPmPropertiesDone = true;
        URL url = getPmPropertiesURL();
        if (url == null)
            return;
        InputStream str = null;
        try {
            str = url.openStream();
        } catch (IOException e) {
            System.out.println("[error] url.openStream() ERROR = " + e);
            return;
        }
        DataInputStream is = new DataInputStream(str);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                // Splits on the first colon only, so the value may itself contain colons:
                // "x-date-compiled : a:b" gives key "x-date-compiled " and value "a:b". Lines
                // without a colon are skipped.
                String[] ss = line.trim().split(":", 2);
                if (ss.length != 2)
                    continue;
                // Keys match by substring and in this order, so a key containing "pm-version" wins
                // over the other two; a later matching line overwrites an earlier value.
                if (ss[0].contains("pm-version")) {
                    pmVersion = ss[1].trim();
                } else if (ss[0].contains("date-compiled")) {
                    pmDateCompiled = ss[1].trim();
                } else if (ss[0].contains("compiler-version")) {
                    pmCompilerVersion = ss[1].trim();
                }
            } // while
        } catch (IOException e) {
            System.out.println("[error] read ERROR = " + e);
            return;
        }
    } // getPmProperties


    public String getProgramVersion() {
        getPmProperties();
        return pmVersion;
    }

    public String getCompilerVersion() {
        getPmProperties();
        return pmCompilerVersion;
    }

    public String getDateCompiled() {
        getPmProperties();
        return pmDateCompiled;
    }


} // PMS_Resources
