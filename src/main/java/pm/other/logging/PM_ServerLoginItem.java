/*
 * Records one connected client session: its handle, client IP, user, mode, admin flag and timing.
 * The map keys sessions by handle and drops one once its status time has passed. setTimeout pushes
 * that deadline forward, and the logout line reads the login time and the uptime. A pending
 * message for the client is held together with a flag that is cleared separately.
 */
package pm.other.logging;

import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;

import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public class PM_ServerLoginItem implements PM_Interface {

    private static final String TAG = PM_ServerLoginItem.class.getSimpleName();

    /**
     * "-" stands for user, mode and client IP not yet known until the setters run.
     */
    private String user = "-";
    private String mode = "-";
    private boolean admin = false;
    private String clientIP = "-";
    private int lastLogging = 0;
    /**
     * Expiry deadline in epoch milliseconds; 0 means the session counts as expired on the next map
     * check.
     */
    private volatile long statusTime = 0;
    private String handle = "0";
    private boolean myHandle = false;
    private Instant userTimeUp;
    private String messageToClient;
    private boolean hasMessage = false;
    /**
     * Set only by the two-argument constructor; the no-argument constructor leaves it at 0.
     */
    private long loginTime;

    public PM_ServerLoginItem(String handle, String clientIP) {
        this.handle = handle;
        this.clientIP = clientIP;
        this.loginTime = Calendar.getInstance().getTimeInMillis();
    }

    public PM_ServerLoginItem() {
    }

    synchronized public String getUser() {
        return user;
    }

    public long getLoginTimeInt() {
        return loginTime;
    }

    public String getLoginTime() {
        return Long.toString(loginTime);
    }

    public String getDuration() {
        // Milliseconds since login, as a decimal string.
        return Long.toString(Calendar.getInstance().getTimeInMillis() - loginTime);
    }

    public void setAdmin(boolean b) {
        this.admin = b;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isWriteMode() {
        // Exact, case-sensitive match on "write".
        return mode.equals("write");
    }

    public int getLastLogging() {
        return lastLogging;
    }

    public void setUserMode(String user, String mode) {
        this.user = user;
        this.mode = mode;
        // Starts the uptime clock that getDurationUntilNow measures from.
        userTimeUp = Instant.now();
    }

    synchronized public String getHandle() {
        return handle;
    }

    public void setMessageToClient(String messageToClient) {
        this.messageToClient = messageToClient;
        // Setting a message raises the flag; clearing the flag later keeps the message text.
        this.hasMessage = true;
    }

    public String getMessageToClient() {
        return messageToClient;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

    public boolean hasMessageToClient() {
        return hasMessage;
    }

    public void setStatus(ClientStatus status) {
        // DOWN is accepted and does nothing; any other status is reported both as prog and as
        // error, which requires a PM_Log instance.
        switch (status) {
            case DOWN:
                break;
            default:
                PM_Log.inst().prog(TAG, "#setStatus invalid status: " + status);
                PM_Log.inst().error(TAG, "#setStatus invalid status: " + status, null);
        }

    }

    public Duration getDurationUntilNow() {
        // userTimeUp stays null until setUserMode or setUserTimeUp runs, and Duration.between then
        // throws NullPointerException.
        return Duration.between(userTimeUp, Instant.now());
    }

    public String getDurationUntilNowFormatted() {
        return PM_Utils.formatDuration(getDurationUntilNow());
    }

    public String getClientIP() {
        return clientIP;
    }

    synchronized public long getStatusTime() {
        return statusTime;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    synchronized public String getMode() {
        return mode;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public Instant getUserTimeUp() {
        return userTimeUp;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public void setMyHandle(boolean myHandle) {
        this.myHandle = myHandle;
    }

    public boolean getMyHandle() {
        return myHandle;
    }

    public void setUserTimeUp(Instant userTimeUp) {
        this.userTimeUp = userTimeUp;
    }

    // Only extends the status time, never shortens it.
    synchronized public void setTimeout(final int timoutMiliSeconds) {
        // Adds a fixed 10-second margin, e.g. timeout 5000 at time T gives deadline T+15000.
        long newStatusTime = System.currentTimeMillis() + timoutMiliSeconds + 10 * 1000L;
        if (statusTime < newStatusTime) {
            statusTime = newStatusTime;
        }
    }


    public String toStringForSendToClient() {
        String del = ",";
        String mode2 = isAdmin() ? "admin" : getMode();
        StringBuilder sb = new StringBuilder();
        // Gives for example "login,-,read,7,ip,loginMillis,durationMillis", with "admin" in place
        // of the mode for admin sessions.
        return sb.append("login").append(del).append(getUser()).append(del).append(mode2).append(del).append(getHandle()).append(del).append(getClientIP()).append(del).append(getLoginTime()).append(del).append(getDuration()).toString();
    }

    @Override
    public String toString() {
        return mode;
    }
}
