package pm.server.utilities;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public class PM_CS_Utils implements PM_Interface {

    public static File getFileSessionNewDelete(String p_type, File repository) throws Exception {
        File file;
        if(p_type.equals("new")) {
            file = FileUtils.getFile(repository, "pm_metadaten_root", "session-new.txt");
        } else {
            file = FileUtils.getFile(repository, "pm_metadaten_root", "session-delete.txt");
        }
        if(file.canWrite()) return file;
        String mt = "# " + p_type + " picture file. do not edit this";
        PM_Utils.writeLines(file, Arrays.asList(mt));
        return file;
    }


    public static String getStringSessionNewDelete(String p_type, String p_md5, Path picRelPathPN) {
        return p_md5 + ";" + p_type + ";" + picRelPathPN.toString() + ";";
    }
} // PM_CS_Utils
