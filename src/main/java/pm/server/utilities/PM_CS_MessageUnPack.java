/*
 * Parses a received "key=value;" message into a map. createFromRemote is the entry point: it
 * parses the text and, after logging, throws when the return key is "severe-error". get yields ""
 * for a missing key and, for the key "string", restores semicolons from double quotes. isOK is
 * true only when return is "o.k.".
 */
package pm.server.utilities;

import java.util.HashMap;

import pm.other.logging.PM_Log;
import pm.utilities.PM_Interface;

public class PM_CS_MessageUnPack implements PM_Interface {

    private static final String TAG = PM_CS_MessageUnPack.class.getSimpleName();


    private HashMap<String, String> msgMap = new HashMap<String, String>();

    /**
     * Raw text kept only to log the whole message when isOK finds no return key.
     */
    private String msg;

    public static PM_CS_MessageUnPack createFromRemote(String s) throws Exception {
        PM_CS_MessageUnPack cs = new PM_CS_MessageUnPack(s);
        String ret = cs.get("return");
        // A message without a return key gives "" here and is returned normally.
        if (ret.equals("severe-error")) {
            String errorMsg = cs.get("msg-error");
            PM_Log.inst().error(TAG, "#createFromRemote. severe error: "+errorMsg, null);
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
        return cs;
    }



    /**
     * use createFromRemote()!
     * @param p_msg
     */
    private PM_CS_MessageUnPack(String p_msg) {
        msg = p_msg;
        init(p_msg);
    }

    private PM_CS_MessageUnPack() {
    }


    private void init(String p_msg) {
        // e.g.: key1=val1;key2=val2;key3=val3
        String msgSplit[] = p_msg.split(";");
        for (String keyVal : msgSplit) {
            String keyValSp[] = keyVal.split("=",2); // k=v=k=v...
            // Pieces without "=" are skipped, such as an empty piece, while "a=b=c" keeps key "a"
            // with value "b=c" and "a=" stores an empty value.
            if (keyValSp.length != 2) continue;
            msgMap.put(keyValSp[0], keyValSp[1]);  // a later duplicate key overwrites the earlier value
        }
    } // init


    /**
     * true if the value of key "return" is "o.k."
     *
     * @return
     */
    public boolean isOK() {
        if (containsKey("return")) {
            if (get("return").equals("o.k.")) return true;
        } else {
            PM_Log.inst().prog(TAG, "#isOK(). KEY_RETURN missing. msg: "+msg);
        }
        return false;
    } // isOK



    public boolean containsKey(String p_key) {
        return msgMap.containsKey(p_key);
    } // containsKey


    public String get(String p_key) {
        if (msgMap.containsKey(p_key)) {
            String value = msgMap.get(p_key);
            if(p_key.equals("string")) {
                // Every quote becomes a semicolon, e.g. a stored a"b is returned as a;b.
                value = value.replaceAll("\"", ";");
            }
            return value;
        }
        return "";
    } // get


} // PM_CS_MessageUnPack
