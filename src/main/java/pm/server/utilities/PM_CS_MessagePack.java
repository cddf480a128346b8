/*
 * Builds outgoing client-server messages as flat "key=value;" text in append order. A factory
 * starts each message, either a request header with type, subtype, host uuid and timeout or a
 * reply status of "o.k.", "error" or "severe-error" plus msg-error. add appends further pairs and
 * toString gives the text to send. Values under the key "string" have semicolons replaced by
 * double quotes, which PM_CS_MessageUnPack.get turns back.
 */
package pm.server.utilities;

import pm.other.logging.PM_Log;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

/**
 * messages sent as String ("key=value;...")
 */
public class PM_CS_MessagePack implements PM_Interface {

    private static final String TAG = PM_CS_MessagePack.class.getSimpleName();

    private StringBuffer msg = new StringBuffer();
    /**
     * Set only by createToRemote as type/subtype, e.g. "a" and "b" give "a/b"; it stays empty for
     * reply messages.
     */
    private String typeSybtype = "";

    public String getTypeSubtype() {
        return typeSybtype;
    }

    public static PM_CS_MessagePack createToRemote(String p_type, String p_subtype, int p_timeout) {
        PM_CS_MessagePack cs = new PM_CS_MessagePack();
        cs.typeSybtype = p_type + "/" + p_subtype;
        cs.add("type", p_type);
        cs.add("subtype", p_subtype);
        cs.add("uuid", PM_Utils.getHostUUID());
        cs.add("timeout", String.valueOf(p_timeout));
        return cs;
    }

    public static PM_CS_MessagePack createReturnNormal() {
        PM_CS_MessagePack cs = new PM_CS_MessagePack();
        cs.add("return", "o.k.");
        return cs;
    }

    public static PM_CS_MessagePack createReturnError(String p_msgError) {
        PM_CS_MessagePack cs = new PM_CS_MessagePack();
        cs.add("return", "error");
        cs.add("msg-error", p_msgError);
        return cs;
    }

    public static PM_CS_MessagePack createSevereError(String p_msgError) {
        PM_CS_MessagePack cs = new PM_CS_MessagePack();
        cs.add("return", "severe-error");
        cs.add("msg-error", p_msgError);
        return cs;
    }


    private PM_CS_MessagePack() {
    }


    /**
     * append "key=value;" to the message
     */
    public void add(String p_key, String p_value) {
        // Only the key "string" is escaped; for other keys a ";" or "=" in the value is appended
        // as is. add("string", "a;b") appends string=a"b;.
        if(p_key.equals("string")) {
            p_value = replaceSemicolon(p_value);
        }
        msg.append(p_key + "=" + p_value + ";");
    } // add

    @Override
    public String toString() {
        return msg.toString();
    }


    private String replaceSemicolon(String p_value) {
        if(!p_value.contains(";")) return p_value;
        // A value that already holds a double quote is logged and left unchanged, since the reader
        // turns every quote into a semicolon.
        if(p_value.contains("\"")) {
            PM_Log.inst().prog(TAG, "#replaceSemicolon. "+p_value);
            return p_value;
        }
        p_value = p_value.replaceAll(";", "\"");
        return p_value;
    }
} // class PM_CS_MessagePack
