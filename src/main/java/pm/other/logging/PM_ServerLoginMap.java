/*
 * Tracks the logged-in client sessions in a static concurrent map keyed by handle. It allows at
 * most one write-mode session to be added. It purges sessions whose status deadline has passed and
 * writes a logout line to the server log file for each removed session. It also counts sessions by
 * mode and serializes all of them for a client.
 */
package pm.other.logging;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import pm.utilities.PM_Interface;

public class PM_ServerLoginMap implements PM_Interface {

    private final static String TAG = PM_ServerLoginMap.class.getSimpleName();
    /**
     * Static, so every PM_ServerLoginMap object sees the same entries.
     */
    private final static ConcurrentHashMap<String, PM_ServerLoginItem> loginMap = new ConcurrentHashMap<>();
    private static PM_ServerLoginMap instance = null;

    private PM_ServerLoginMap() {
    }

    public static PM_ServerLoginMap getInstance() {
        if (instance == null) instance = new PM_ServerLoginMap();
        return instance;
    }

    public void checkAndRemoveUser() {
        Collection<PM_ServerLoginItem> values = loginMap.values();
        for (PM_ServerLoginItem login : values) {
            // The concurrent map's iterator tolerates removal during the loop; an item never given
            // setTimeout has status time 0 and is removed on the first pass.
            if (login.getStatusTime() < System.currentTimeMillis()) {
                removeLoginUser(login);
            }
        }
    }

    public boolean isOneInWriteMode() {
        Collection<PM_ServerLoginItem> values = loginMap.values();
        for (PM_ServerLoginItem login : values) {
            // Checks the mode string only; an admin session in "write" mode still counts as a
            // writer.
            if (login.getMode().equals("write")) {
                return true;
            }
        }
        return false;
    }

    public ConcurrentHashMap<String, PM_ServerLoginItem> getLoginMap() {
        return loginMap;
    }

    public int getHowManyClients(String mode) {
        int c = 0;
        Collection<PM_ServerLoginItem> values = loginMap.values();
        for (PM_ServerLoginItem login : values) {
            if (login.getMode().equals(mode)) c++;
        }

        return c;
    }

    public int getLoginUserSize() {
        return loginMap.size();
    }

    synchronized public boolean addLoginUser(PM_ServerLoginItem login) {
        // The write check and the put both run under this object's lock, so two adds cannot both
        // pass as the single writer. An existing item with the same handle is replaced without a
        // logout entry.
        if (login.isWriteMode() && getInstance().isOneInWriteMode()) {
            return false;
        }

        loginMap.put(login.getHandle(), login);
        return true;
    }

    public void removeLoginUser(PM_ServerLoginItem login) {
        String key = login.getHandle();
        loginMap.remove(key);
        PM_ServerLogFile serverLogFile = new PM_ServerLogFile();
        // The logout line reads the session's uptime, so the item must have userTimeUp set.
        serverLogFile.logOut(login);
    }

    public boolean containsHandle(String handle) {

        return loginMap.containsKey(handle);
    }

    public PM_ServerLoginItem getUserLogin(String handle) {

        return loginMap.get(handle);
    }

    public void getLoginsString(StringBuffer sb) {
        Collection<PM_ServerLoginItem> values = loginMap.values();
        for (PM_ServerLoginItem login : values) {
            sb.append(login.toStringForSendToClient());
            // Every entry, the last one included, is followed by ";".
            sb.append(";");
        }
    }
}
