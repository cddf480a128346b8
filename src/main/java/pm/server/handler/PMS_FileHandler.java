/*
 * Serves a client's file requests against the directory held in tlpd. start picks one action by
 * subType, and each action answers through reply or, for downloads, by writing raw bytes to the
 * socket. Relative client paths are resolved under tlpd, and isInsideTlpd must accept the result
 * before anything is read or written. Uploads go through readFileFromClient, which copies exactly
 * the announced byte count from inputStream into the target before the reply. Downloads go through
 * writeFileToClient, which sends a fixed length-and-time header, then the file bytes, then closes
 * the socket.
 */
package pm.server.handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import pm.other.android_app.PM_S_Utils;
import pm.other.inout.PM_TempFilesNew;
import pm.other.logging.PM_Log;
import pm.other.logging.PM_ServerLoginMap;
import pm.server.utilities.PMS_PictureReduced;
import pm.server.utilities.PM_CS_MessagePack;
import pm.utilities.PM_SessionZip;
import pm.utilities.PM_Utils;

/**
 * Class handles all sort of file requests.
 *
 */
public class PMS_FileHandler extends PMS_BaseHandler {

  /**
   * Tag passed to PM_Log so its entries show which handler wrote them.
   */
  private static final String TAG = PMS_FileHandler.class.getSimpleName();

  @Override
  public void start() {
    // Any subType not listed falls to replyTypeError, so the client still gets an answer.
    switch (subType) {
      case "delete":
        fileDelete();
        break;
      case "copy-file":
        copyFile();
        break;
      case "read-file":
        fileToClient();
        break;
      case "read-session-zip":
        sessionZipToClient();
        break;
      case "write-file":
        fileToServer();
        break;
      case "write-file-unique":
        uniqueFileToServer();
        break;
      case "session-zip":
        sessionZipToServer();
        break;
      case "make-all-reduced":
        makeAllReducedFiles();
        break;
      case "can-read-file":
        canReadFile();
        break;
      case "get-file-date":
        getFileDate();
        break;
      case "get-file-lg-md5":
        getLgAndMD5();
        break;
      case "create-link":
        createSymbolicLink();
        break;
      case "append-line": {
        appendLineToFile();
        break;
      }
      default:
        replyTypeError();
    }
  }

  /**
   * Copies path-from to path-to. Relative paths are resolved under tlpd, while absolute paths are
   * kept as given but must still pass isInsideTlpd. An unreadable source is refused before the
   * copy starts.
   */
  private void copyFile() {
    File from, to;

    from = new File(msg.get("path-from"));
    to = new File(msg.get("path-to"));
    if (!from.isAbsolute()) {
      from = FileUtils.getFile(tlpd, from.getPath());
    }
    if (!isInsideTlpd(from) || !from.canRead()) {
      reply(PM_CS_MessagePack.createReturnError("ERROR: Cannot read source file: " + from.getPath()));
      return;
    }
    try {
      if (!to.isAbsolute()) {
        to = FileUtils.getFile(tlpd, to.getPath());
      }
      // The refusal is raised as an IOException so that the single catch below turns it into the
      // same error reply as a failed copy.
      if (!isInsideTlpd(to)) throw new IOException("path outside TLPD: " + to.getPath());
      FileUtils.copyFile(from, to);
    } catch (IOException e) {
      reply(PM_CS_MessagePack.createReturnError("ERROR: copy file. " + e.getMessage()));
      return;
    }
    reply(PM_CS_MessagePack.createReturnNormal());
  }

  /**
   * Creates a symbolic link at "link" that points to "target". Each path is resolved under tlpd
   * when relative, and both must pass isInsideTlpd.
   */
  private void createSymbolicLink() {
    File to, from;

    to = new File(msg.get("link"));
    if (!to.isAbsolute()) {
      to = FileUtils.getFile(tlpd, to.getPath());
    }
    from = new File(msg.get("target"));
    if (!from.isAbsolute()) {
      from = FileUtils.getFile(tlpd, from.getPath());
    }
    try {
      if (!isInsideTlpd(to) || !isInsideTlpd(from)) throw new IOException("path outside TLPD");
      // Files.createSymbolicLink fails when something already exists at the link path, so any old
      // entry is removed first. The result of delete is ignored, so a missing old link is not an
      // error.
      to.delete();
      Files.createSymbolicLink(to.toPath(), from.toPath());
    } catch (IOException e) {
      reply(PM_CS_MessagePack.createReturnError("ERROR: createSymbolicLink. " + e.getMessage()));
      return;
    }
    reply(PM_CS_MessagePack.createReturnNormal());
  }

  /**
   * Uploads size bytes to path under tlpd, overwriting any existing file. A missing or non-numeric
   * size makes Integer.parseInt throw before any file is touched.
   */
  private void fileToServer() {
    File f;
    int size;
    String path;

    size = Integer.parseInt(msg.get("size"));
    path = PM_Utils.changeBackslashToSlash(msg.get("path"));
    f = new File(tlpd, path);
    try {
      if (!isInsideTlpd(f)) throw new Exception("path outside TLPD: " + path);
      readFileFromClient(inputStream, f, size);
    } catch (Exception e) {
      reply(PM_CS_MessagePack.createSevereError(e.getMessage()));
      return;
    }
    reply(PM_CS_MessagePack.createReturnNormal());
  }

  /**
   * Like fileToServer, but it never overwrites an existing file and replies with the name it
   * actually used.
   */
  private void uniqueFileToServer() {
    File f;
    int size, count;
    String path, ending, name;

    size = Integer.parseInt(msg.get("size"));
    path = PM_Utils.changeBackslashToSlash(msg.get("path"));
    f = new File(tlpd, path);
    count = 0;
    ending = FilenameUtils.getExtension(f.getName());
    name = FilenameUtils.removeExtension(f.getName());
    // name and ending come from the requested name, so suffixes never pile up. If photo.jpg
    // exists, the loop tries photo_0.jpg, then photo_1.jpg, and so on until a name is free.
    while (f.isFile())
      f = new File(f.getParentFile(), name + "_" + count++ + "." + ending);
    try {
      if (!isInsideTlpd(f)) throw new Exception("path outside TLPD: " + path);
      readFileFromClient(inputStream, f, size);
    } catch (Exception e) {
      reply(PM_CS_MessagePack.createSevereError(e.getMessage()));
      return;
    }
    // The client learns the chosen name only from this "name" field.
    PM_CS_MessagePack pack = PM_CS_MessagePack.createReturnNormal();
    pack.add("name", f.getName());
    reply(pack);
  }

  /**
   * Receives a session zip into a temporary file and then hands it to PM_SessionZip to install
   * under tlpd. The temporary file is removed on both the success path and the failure path.
   */
  private void sessionZipToServer() {
    File f = null;
    int size;

    size = Integer.parseInt(msg.get("size"));
    try {
      // ein temp file zum ablegen der session.zip anlegen
      f = Files.createTempFile(null, null).toFile();
      // Backup cleanup in case the explicit delete calls below are never reached.
      f.deleteOnExit();
    } catch (IOException e) {
      PM_Log.inst().error(TAG, "#fileToServer. " + e.getMessage(), null);
      reply(PM_CS_MessagePack.createSevereError("cannot create temp file"));
      return;
    }
    try {
      readFileFromClient(inputStream, f, size);
    } catch (Exception e) {
      reply(PM_CS_MessagePack.createSevereError(e.getMessage()));
      return;
    }
    try {
      PM_SessionZip sessionZip = new PM_SessionZip();
      sessionZip.copySessionZipToTLPD(tlpd.toPath(), f.toPath());
      f.delete();
    } catch (Exception e) {
      f.delete();
      String msg = "writeFile. cannot write session zip to tlpd: "
          + e.getMessage();
      PM_Log.inst().error(TAG, "#fileToServer. " + msg, null);
      reply(PM_CS_MessagePack.createSevereError(msg));
      return;
    }
    // Runs only after the zip has been installed; it clears temp files under tlpd through
    // PM_TempFilesNew.
    PM_TempFilesNew ptf = new PM_TempFilesNew();
    ptf.deleteTempFile(tlpd);
    reply(PM_CS_MessagePack.createReturnNormal());
  }

  /**
   * Has PMS_PictureReduced.makeOneReducedPicture build reduced versions of the one picture at
   * path, passing the client's mime-type. The reply is normal as soon as that call returns.
   */
  private void makeAllReducedFiles() {
    File f;
    String path, type;

    path = msg.get("path");
    type = msg.get("mime-type");
    path = PM_Utils.changeBackslashToSlash(path);
    f = new File(tlpd, path);
    if (!isInsideTlpd(f)) {
      reply(PM_CS_MessagePack.createReturnError("path outside TLPD: " + path));
      return;
    }
    PMS_PictureReduced reduced = new PMS_PictureReduced();
    reduced.makeOneReducedPicture(f.toPath(), type);
    reply(PM_CS_MessagePack.createReturnNormal());
  }

  private void fileToClient() {
    String path;
    File f;

    path = msg.get("path");
    path = PM_Utils.changeBackslashToSlash(path);
    path = PM_Utils.changeBackslashToSlash(path);

    // An absolute path is kept, and a relative one is resolved under tlpd. writeFileToClient
    // performs the isInsideTlpd check and sends an empty answer when the check fails.
    f = new File(path);
    if (!f.isAbsolute()) {
      f = new File(tlpd, path);
    }
    writeFileToClient(f);
  }

  /**
   * Gets the session zip from PM_SessionZip for tlpd and streams it as a file download. Only a
   * failure to obtain the zip produces a message-pack error.
   */
  private void sessionZipToClient() {
    PM_SessionZip psz = new PM_SessionZip();
    File f = null;
    try {
      f = psz.getSessionZip(tlpd.toPath()).toFile();
    } catch (Exception e) {
      PM_Log.inst().error(TAG, "#sessionZipToClient. " + e.getMessage(), null);
      reply(PM_CS_MessagePack.createSevereError(e.getMessage()));
      return;
    }
    writeFileToClient(f);
  }

  /**
   * Replies with lastModified as a decimal string of milliseconds. A refused or unreadable path
   * gets a severe error instead.
   */
  private void getFileDate() {
    File f;
    String path, time;

    path = msg.get("path");
    path = PM_Utils.changeBackslashToSlash(path);
    f = new File(tlpd, path);
    if (!isInsideTlpd(f) || !f.canRead()) {
      reply(PM_CS_MessagePack.createSevereError("cannot read file."));
      return;
    }
    time = String.valueOf(f.lastModified());
    PM_CS_MessagePack pack = PM_CS_MessagePack.createReturnNormal();
    pack.add("time", time);
    reply(pack);
  }

  /**
   * Always sends a normal reply, and the answer is carried in "boolean". For example, a path
   * outside tlpd gives "false" rather than an error.
   */
  private void canReadFile() {
    File f;
    String path;

    path = msg.get("path");
    path = PM_Utils.changeBackslashToSlash(path);
    f = new File(tlpd, path);
    PM_CS_MessagePack pack = PM_CS_MessagePack.createReturnNormal();
    if (!isInsideTlpd(f) || !f.canRead()) {
      pack.add("boolean", "false");
    } else {
      pack.add("boolean", "true");
    }
    reply(pack);
  }

  private void fileDelete() {
    String pathStr;
    pathStr = msg.get("path");
    // The path is joined to tlpd as given, without the backslash conversion that other actions
    // apply.
    Path file = Paths.get(tlpd.toString(), pathStr);
    if (!isInsideTlpd(file.toFile())) {
      reply(PM_CS_MessagePack.createReturnError("#fileDelete: path outside TLPD: " + pathStr));
      return;
    }
    if (Files.exists(file)) {
      try {
        Files.delete(file);
      } catch (IOException e) {
        String msg = "#fileDelete: " + e.getMessage();
        PM_Log.inst().error(new Exception(msg));
        reply(PM_CS_MessagePack.createReturnError(msg));
        return;
      }
    } else {
      // A missing file is only logged, and the request still gets a normal reply, so deleting
      // twice is not an error.
      PM_Log.inst().error(TAG, "#fileDelete. file not found: " + file.toString(), null);
    }
    reply(PM_CS_MessagePack.createReturnNormal());
  }

  /**
   * Replies with the file's MD5 from PM_Utils.getMD5 and its length in bytes as a decimal string.
   */
  private void getLgAndMD5() {
    String path, md5, size;
    File f;

    path = msg.get("path");
    f = new File(tlpd, path);
    if (!isInsideTlpd(f) || !f.canRead()) {
      reply(PM_CS_MessagePack.createSevereError("cannot read file."));
      return;
    }
    md5 = PM_Utils.getMD5(f);
    // A null from getMD5 is reported as its own severe error, separate from the read check above.
    if (md5 == null) {
      reply(PM_CS_MessagePack.createSevereError("cannot make md5."));
      return;
    }
    size = String.valueOf(f.length());
    PM_CS_MessagePack pack = PM_CS_MessagePack.createReturnNormal();
    pack.add("md5", md5);
    pack.add("size", size);
    reply(pack);
  }

  /**
   * The "string" field carries several lines joined by ";". A literal ";" inside a line is sent as
   * "%%%". For example, "a;b%%%c" appends two lines: "a" and "b;c".
   */
  private void appendLineToFile() {
    String linesString, pathStr;
    String[] splitter;
    List<String> lines = new ArrayList<String>();

    linesString = msg.get("string");
    pathStr = msg.get("path");
    // String.split drops trailing empty pieces, so "a;;" yields just "a".
    splitter = linesString.split(";");
    for (String lineStr : splitter) {
      lineStr = lineStr.replaceAll("%%%", ";");
      lines.add(lineStr);
    }
    Path file = Paths.get(tlpd.toString(), pathStr);
    try {
      if (!isInsideTlpd(file.toFile())) throw new Exception("path outside TLPD: " + pathStr);
      // The true flag is passed to PM_Utils.writeLines together with the split lines.
      PM_Utils.writeLines(file.toFile(), lines, true);
    } catch (Exception e) {
      String msg = "#appendLineToFile: " + e.getMessage();
      PM_Log.inst().error(new Exception(msg));
      reply(PM_CS_MessagePack.createReturnError(msg));
      return;
    }
    reply(PM_CS_MessagePack.createReturnNormal());
  }

  /*
   * Hilfsmethoden =============================================================
   */
  private void readFileFromClient(InputStream inputStream, File destFile, int size) throws Exception {
    // Copies exactly size bytes from the stream into destFile, creating parent directories first.
    // It throws a plain Exception with a message that the callers put into their error replies.
    File pf;
    int maxSize;
    int n;
    byte[] bytes;

    pf = destFile.getParentFile();
    pf.mkdirs();
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(destFile);
    } catch (FileNotFoundException e) {
      String msg = "Server: readFileFromClient. Cannot found file: " + destFile.getAbsolutePath();
      throw new Exception(msg);
    }
    try {
      maxSize = 16 * 1024;
      n = 0;
      bytes = new byte[maxSize];
      // Each read is capped at the bytes still owed, so bytes that follow on the stream are not
      // consumed. For example, size 40000 reads 16384, then 16384, then 7232. A size of 0 skips
      // the loop and leaves an empty file.
      while (size > 0 && (n = inputStream.read(bytes, 0, Math.min(bytes.length, size))) != -1) {
        size = size - n;
        fos.write(bytes, 0, n);
      }
      fos.close();
    } catch (IOException e) {
      String msg = "writeFile. Cannot write File (not found): " + destFile.getAbsolutePath();
      throw new Exception(msg);
    }
  }

  /**
   * Sends a text header and then the raw file bytes, and closes the socket. The header is a
   * three-position length field from PM_S_Utils.intToString followed by the length and time.
   */
  private void writeFileToClient(File f) {
    long lg, time;
    String timeStr, card, header;
    StringBuilder sb;
    Formatter formatter;
    OutputStream os;

    try {
      lg = f.length();
      time = f.lastModified();
      // A refused or unreadable file is announced as length 0 and time 0, so the client receives a
      // header with no body.
      if (!isInsideTlpd(f) || !f.canRead()) {
        lg = 0;
        time = 0;
      }
      sb = new StringBuilder();
      formatter = new Formatter(sb);
      // The two values are zero-padded to fixed widths, giving 27 characters. For example, length
      // 5 and time 42 give "0000000005|0000000000000042".
      formatter.format("%010d|%016d", lg, time);
      formatter.close();
      timeStr = sb.toString();
      card = PM_S_Utils.intToString(timeStr.length(), 3);
      header = card + timeStr;
      os = socket.getOutputStream();
      os.write(header.getBytes());
      os.flush();
      // The same check as above is repeated, so no bytes follow a zero header.
      if (isInsideTlpd(f) && f.canRead()) {
        FileUtils.copyFile(f, os);
      }
      socket.close();
    } catch (IOException e) {
      PM_Log.inst().error(TAG, "#fileToClient. " + e.getMessage(), null);
      // A failed transfer also drops this client's login from PM_ServerLoginMap.
      PM_ServerLoginMap.getInstance().removeLoginUser(login);
    }
  }
}
