/*
 * Handles the remaining requests: login and log listings, client messages, modification numbers,
 * image metadata and size, and a count of reading clients. start picks one action by subType, each
 * action reads its fields from msg, and each sends one message-pack reply. Path-based actions
 * resolve the client's path under tlpd and refuse it unless isInsideTlpd accepts it. Logins are
 * read from, and messages are stored in, the shared PM_ServerLoginMap.
 */
package pm.server.handler;

import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.other.logging.PM_ServerLogFile;
import pm.other.logging.PM_ServerLoginItem;
import pm.other.logging.PM_ServerLoginMap;
import pm.server.utilities.PMS_Utils;
import pm.server.utilities.PMS_UtilsAndroidKodi;
import pm.server.utilities.PM_CS_MessagePack;
import pm.utilities.PM_ImageMetadaten;
import pm.utilities.PM_Utils;
import pm.utilities.PM_UtilsGrafik;

/**
 * This class handles all remaining requests.
 *
 */
public class PMS_OtherHandler extends PMS_BaseHandler {

  private static final String TAG = PMS_OtherHandler.class.getSimpleName();

  @Override
  public void start() {
    switch (subType) {
      case "get-logins-logs":
        getLoginsAndLogs();
        break;
      case "message-to-client":
        messageToClient();
        break;
      case "mod-get-list":
        getModifiedList();
        break;
      case "read-metadata":
        getMetadataList();
        break;
      case "clients-read":
        howManyClientsInRead();
        break;
      case "test-remote":
        callTestRemote();
        break;
      case "get-image-size":
        getImageSize();
        break;
      default:
        replyTypeError();
    }
  }

  /**
   * Replies with the login list followed by the log lines newer than the id in "from". Each log
   * line starts with its id and a comma, and the new lines are joined with ";".
   */
  private void getLoginsAndLogs() {
    List<String> list;
    boolean start;
    String id;
    StringBuffer inner = new StringBuffer();
    List<String> logList;

    id = msg.get("from");
    PM_ServerLoginMap.getInstance().getLoginsString(inner);
    logList = new PM_ServerLogFile().getListLogFile();
    if (logList.isEmpty()) {
      // do nothing
    } else {
      list = logList;
      // suche den Beginn
      if (list.get(list.size() - 1).split(",", 2)[0].equals(id)) {
        // kein neuer Eintrag
      } else {
        id = id + ",";
        start = false;
        for (String l : list) {
          if (!start) {
            // Lines are collected only after the first one starting with "id,". The matching line
            // itself is skipped, and an id that is not found adds nothing.
            if (l.startsWith(id)) {
              start = true;
            }
          } else {
            inner.append(l + ";");
          }
        }
      }
    }
    PM_CS_MessagePack pack = PM_CS_MessagePack.createReturnNormal();
    pack.add("string", inner.toString());
    reply(pack);
  }

  /**
   * Replies with the key-value string that PM_ImageMetadaten builds for the file at path.
   */
  private void getMetadataList() {
    File f;
    String path, metaString;
    PM_ImageMetadaten meta;

    path = msg.get("path");
    path = PM_Utils.changeBackslashToSlash(path);
    f = new File(tlpd, path);
    if (!isInsideTlpd(f) || !f.canRead()) {
      reply(PM_CS_MessagePack.createSevereError("cannot read file." + f.getPath()));
      return;
    }
    meta = new PM_ImageMetadaten(f);
    metaString = meta.getKeyValuePair();
    PM_CS_MessagePack pack = PM_CS_MessagePack.createReturnNormal();
    pack.add("string", metaString);
    reply(pack);
  }

  private void howManyClientsInRead() {
    PM_CS_MessagePack pack = PM_CS_MessagePack.createReturnNormal();
    // Only the count of "read" clients goes into the reply.
    pack.add("clients", String.valueOf(PM_ServerLoginMap.getInstance().getHowManyClients("read")));
    PM_ServerLoginMap.getInstance().getHowManyClients("write");
    PM_ServerLoginMap.getInstance().getHowManyClients("admin");
    reply(pack);
  }

  /**
   * Replies with the modification numbers that PMS_Utils.getAllModnumbers finds for the picture
   * path under tlpd. The numbers are joined with trailing commas in the set's iteration order, for
   * example "3,7,".
   */
  private void getModifiedList() {
    Set<Integer> result;
    int number;
    StringBuffer sb;
    String pathStr;
    Path picturePath;

    sb = new StringBuffer();
    pathStr = msg.get("path");
    msg.get("name");
    pathStr = PM_Utils.changeBackslashToSlash(pathStr);
    picturePath = Paths.get(pathStr);
    try {
      if (!isInsideTlpd(new File(tlpd, pathStr))) throw new Exception("path outside TLPD: " + pathStr);
      result = PMS_Utils.getAllModnumbers(tlpd.toPath(), picturePath);
    } catch (Exception e) {
      reply(PM_CS_MessagePack.createSevereError(e.getMessage()));
      return;
    }
    for (Iterator<Integer> iterator = result.iterator(); iterator.hasNext();) {
      number = iterator.next();
      sb.append(String.valueOf(number) + ",");
    }
    PM_CS_MessagePack pack = PM_CS_MessagePack.createReturnNormal();
    pack.add("string", sb.toString());
    reply(pack);
  }

  /**
   * Calls getTocPic and splits its result on ";". The reply is normal whether or not the call
   * succeeds, and a failure is only logged.
   */
  private void callTestRemote() {
    String string;

    string = msg.get("string");
    try {
      string = PMS_UtilsAndroidKodi.getTocPic(tlpd);
      String[] split = string.split(";");
      for (String line : split) {
      }
    } catch (Exception e) {
      PM_Log.inst().error(TAG, "#callTestRemote TEST CALLED" + e.getMessage(), null);
    }
    reply(PM_CS_MessagePack.createReturnNormal());
  }

  /**
   * Replies "width;height" for the image that PM_UtilsGrafik.getImage loads from path under tlpd.
   * Any exception, including a refused path, becomes a severe error.
   */
  private void getImageSize() {
    String string, returnStr;
    File f;
    Dimension rect;
    Image image;

    string = msg.get("string");
    f = new File(msg.get("path"));
    f = FileUtils.getFile(tlpd, f.getPath());
    try {
      if (!isInsideTlpd(f)) throw new Exception("path outside TLPD: " + f.getPath());
      image = PM_UtilsGrafik.getImage(f.toPath(), null);
      rect = new Dimension(image.getWidth(null), image.getHeight(null));
      image.flush();
      returnStr = String.valueOf(image.getWidth(null)) + ";" + String.valueOf(image.getHeight(null));
      PM_CS_MessagePack pack = PM_CS_MessagePack.createReturnNormal();
      pack.add("string", returnStr);
      reply(pack);
    } catch (Exception e) {
      reply(PM_CS_MessagePack.createSevereError(e.getMessage()));
      return;
    }
  }

  /**
   * Stores "string" on client logins through setMessageToClient.
   */
  private void messageToClient() {
    String string, clientHandle;
    ConcurrentHashMap<String, PM_ServerLoginItem> map;

    string = msg.get("string");
    clientHandle = msg.get("client-handle");
    map = PM_ServerLoginMap.getInstance().getLoginMap();
    // A client-handle of "all" puts the message on every login in the map.
    if (clientHandle.equals("all")) {
      for (PM_ServerLoginItem l : map.values()) {
        l.setMessageToClient(string);
      }
    } else {
      // nur an authentifizierte clienthandle
      if (PM_ServerLoginMap.getInstance().containsHandle(clientHandle)) {
        PM_ServerLoginItem l = PM_ServerLoginMap.getInstance().getUserLogin(clientHandle);
        l.setMessageToClient(string);
      }
    }
    reply(PM_CS_MessagePack.createReturnNormal());
  }
}
