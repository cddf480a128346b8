/*
 * Opens client sessions. The password a client sends is compared with the stored MD5 values from
 * PM_StartParameter to find a mode. A successful open registers a PM_ServerLoginItem in
 * PM_ServerLoginMap and returns its handle. The reply to an open also says whether tlpd holds a
 * session zip.
 */
package pm.server.handler;

import java.io.File;
import java.util.Date;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.other.logging.PM_ServerLoginItem;
import pm.other.logging.PM_ServerLoginMap;
import pm.server.utilities.PM_CS_MessagePack;
import pm.start.PM_StartParameter;
import pm.utilities.PM_Utils;

/**
 * Class open a connection.
 *
 */
public class PMS_OpenHandler extends PMS_BaseHandler {

  private static final String TAG = PMS_OpenHandler.class.getSimpleName();
  /**
   * Reused by every action; each one overwrites it before replying.
   */
  private PM_CS_MessagePack returnMessage;

  @Override
  public void start() {
    switch (subType) {
      case "get-password":
        getPassword();
        break;
      case "check-password":
        checkPassword();
        break;
      case "read":
        openRead();
        break;
      case "write":
        openWrite();
        break;
      default:
        replyTypeError();
    }
  }

  /**
   * Sends the server's pm-version and pm-cs-version; no password is involved.
   */
  private void getPassword() {
    returnMessage = PM_CS_MessagePack.createReturnNormal();
    returnMessage.add("pm-version", PM_Utils.getPmVersion());
    returnMessage.add("pm-cs-version", PM_Utils.getPmCsVersion());
    reply(returnMessage);
  }

  /**
   * Replies the mode (read, write or admin) the sent password opens; empty if none.
   */
  private void checkPassword() {
    returnMessage = PM_CS_MessagePack.createReturnNormal();
    returnMessage.add("mode", getPasswordMode());
    reply(returnMessage);
  }

  private void openRead() {
    String user;
    String adminStr;
    String logMode;

    user = msg.get("user");
    // Any recognised mode is enough to open for reading, including write and admin.
    if (getPasswordMode().isEmpty()) {
      reply(PM_CS_MessagePack.createReturnError("falsches Passwort"));
      return;
    }
    login = loginUser("read", user);
    // The login is registered as "read", and it is flagged as admin only when the password matched
    // the admin MD5.
    adminStr = String.valueOf(getPasswordMode().equals("admin"));
    login.setAdmin(adminStr.equals("true"));
    returnMessage = PM_CS_MessagePack.createReturnNormal();
    addHasSessionZip(returnMessage);
    returnMessage.add("mode", "read");
    returnMessage.add("handle", String.valueOf(login.getHandle()));
    returnMessage.add("tlpd", tlpd.getAbsolutePath());
    reply(returnMessage);
    logMode = adminStr.equals("true") ? "admin" : "read";
    PM_Log.inst().info("open: user = " + user + ", mode = " + logMode);
  }

  private void openWrite() {
    String user;

    user = msg.get("user");
    // Only the write password opens for writing, so the admin password is refused here.
    if (!getPasswordMode().equals("write")) {
      reply(PM_CS_MessagePack.createReturnError("falsches Passwort"));
      return;
    }
    login = loginUser("write", user);
    // addLoginUser refused the write login. The request is then handled by openRead, which
    // registers a new read login instead.
    if (login == null) {
      openRead();
      return;
    }
    returnMessage = PM_CS_MessagePack.createReturnNormal();
    addHasSessionZip(returnMessage);
    returnMessage.add("handle", String.valueOf(login.getHandle()));
    returnMessage.add("mode", "write");
    reply(returnMessage);
    PM_Log.inst().info("open: user = " + user + ", mode = write");
  }


  // ------------------------------------------------------------------------
  // hilfsmethoden
  // -------------------------------------------------------------------------
  private boolean hasSessionZip(File tlpd) {
    // Checks whether tlpd/pm_metadaten_root/session.zip is readable.
    File sessionFile;

    sessionFile = FileUtils.getFile(tlpd, "pm_metadaten_root", "session.zip");
    return sessionFile.canRead();
  }

  /**
   * The mode the request's password (its MD5) opens: read, write, admin, or empty if none.
   */
  private String getPasswordMode() {
    String password = msg.get("password");
    PM_StartParameter sp = PM_StartParameter.getInstance();

    // The read MD5 is compared first, so a password equal to several stored values yields "read".
    if (password.equals(sp.getPasswordReadMD5())) return "read";
    if (password.equals(sp.getPasswordWriteMD5())) return "write";
    if (password.equals(sp.getPasswordAdminMD5())) return "admin";
    return "";
  }

  private PM_ServerLoginItem loginUser(String openType, String user) {
    PM_ServerLoginItem login;
    String handle;

    // The handle is the current time in milliseconds, written as a decimal string.
    handle = getNewHandle();
    // login anlegen
    login = new PM_ServerLoginItem(handle, clientIP);
    login.setUserMode(user, openType);
    // A false from addLoginUser means no login exists, and the caller must handle the null.
    if (!PM_ServerLoginMap.getInstance().addLoginUser(login))
      return null;
    return login;
  }

  private String getNewHandle() {
    return String.valueOf(new Date().getTime());
  }

  private void addHasSessionZip(PM_CS_MessagePack pack) {
    if (hasSessionZip(tlpd)) {
      pack.add("has-session-zip", "true");
    } else {
      pack.add("has-session-zip", "false");
    }
    pack.add("tlpd", tlpd.getAbsolutePath());
  }
}
