/*
 * Client-side calls to a remote picture server, each sending one command as a PM_CS_MessagePack
 * (category, command, timeout and fields) through one static PM_AccessRemoteUtilities shared by
 * every instance. Most calls parse the reply into a PM_CS_MessageUnPack and, when it is not OK,
 * log the server's "msg-error" text and throw it. Many calls then pass the request, its start time
 * and timeout to addToMessagePack. openRead or openWrite comes first: it stores the server's
 * handle on the shared remote object and keeps the "tlpd" path. File and image downloads read a
 * small text header and then raw bytes from the same socket. fileToServer writes a header line,
 * streams the file and then reads one reply line.
 */
package pm.server.access;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

import pm.other.android_app.PM_S_Utils;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.server.utilities.PMS_ServerPasswords;
import pm.server.utilities.PM_CS_MessagePack;
import pm.server.utilities.PM_CS_MessageUnPack;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;

public class PM_AccessRemoteConnection implements PM_Interface {
    private static final String TAG = PM_AccessRemoteConnection.class.getSimpleName();
    /**
     * Values are milliseconds; fileToServer passes the chosen value straight to
     * Socket.setSoTimeout as well as into the message pack.
     */
    public static final int TIME_OUT_LOW    =  1 * 10 * 1000; // ==> QUICK; 10 sec
    public static final int TIME_OUT_MIDDLE =  5 * 10 * 1000; // ==> ok;  50 sec
    public static final int TIME_OUT_HIGH   = 12 * 10 * 1000; // ==> SLOW; 120 sec

    /***********************************************************************************************
     *  Verbindung anderer Objekte zur Remote-Startseite
     **********************************************************************************************/
    private static PM_AccessRemoteUtilities remote = new PM_AccessRemoteUtilities();

    /**
     * Empty until openRead or openWrite copies the "tlpd" field of a successful reply, so
     * getPathRemoteTLPD returns "" before a session is opened.
     */
    private String pathRemoteTLPD = "";

    /**
     * Opens a read session and returns whether the server reports a session zip; only the exact
     * reply text "true" for "has-session-zip" gives true.
     */
    public boolean openRead(String password) throws Exception {
        Date date = new Date();
        int timeOut = TIME_OUT_HIGH;
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("open", "read", timeOut);
        packOut.add("password", password);
        packOut.add("user", PM_Utils.getRemoteUser());
        packOut.add("version", PM_Utils.getPmVersion());
        packOut.add("false", PM_Utils.isAdmin() ? "true" : "false");
        // writeReadLine returns the reply as a string, which createFromRemote parses into
        // key/value fields.
        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(remote.writeReadLine(packOut, timeOut));
        // On a failed open, the handle and pathRemoteTLPD keep their previous values, because they
        // are only set after this check.
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
        // The handle is kept on the static remote object, so it is shared by all instances;
        // fileToServer sends it back with each upload.
        remote.setHandle(packIn.get("handle"));
        pathRemoteTLPD = packIn.get("tlpd");
        boolean hasSessionZip = packIn.get("has-session-zip").equals("true");

        // Only reached after a successful reply; the start date from the top of the method lets
        // the elapsed time be included.
        remote.addToMessagePack(packOut, date, timeOut);
        return hasSessionZip;
    }

    public String getPathRemoteTLPD() {
        return pathRemoteTLPD;
    }

    /**
     * Same as openRead but without the admin field, and it returns the whole reply so the caller
     * can read further fields from it.
     */
    public PM_CS_MessageUnPack openWrite(String password) throws Exception {
        Date date = new Date();
        int timeOut = TIME_OUT_HIGH;
        String user = PM_Utils.getRemoteUser();
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("open", "write", timeOut);
        packOut.add("password", password);
        packOut.add("version", PM_Utils.getPmVersion());
        packOut.add("user"   , user);
        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(remote.writeReadLine(packOut, timeOut));
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
        pathRemoteTLPD = packIn.get("tlpd");
        remote.setHandle(packIn.get("handle"));

        remote.addToMessagePack(packOut, date, timeOut);
        return packIn;
    }

    /**
     * Remote: read.File,fileStringRemote=output;
     * @param fileStringRemote  path of the remote file
     * @return time in ms of file, zero if not existing
     * @throws Exception on error
     */
    public long readFile(String fileStringRemote, File fileLocal) throws Exception {
        int timeOut = TIME_OUT_HIGH;
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("file", "read-file", timeOut);
        packOut.add("path", fileStringRemote);
        // The status sender gets the same timeout before the request goes out, so both sides of
        // the transfer use one limit.
        PM_SendStatusToServer.setTimeOut(timeOut);
        // writeLine returns the open socket, whose input stream carries the header and then the
        // file bytes that readTheFile consumes.
        return readTheFile(timeOut, remote.writeLine(packOut, timeOut), packOut, fileLocal);
    }

    /**
     * The request carries no path, so the server chooses which file to send; the modification time
     * that readTheFile returns is dropped here.
     */
    public void readSessionZIP(File sessionZIP) throws Exception {
        int timeOut = TIME_OUT_HIGH;
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("file", "read-session-zip", timeOut);
        PM_SendStatusToServer.setTimeOut(timeOut);
        readTheFile(timeOut, remote.writeLine(packOut, timeOut), packOut, sessionZIP);
    }

    /**
     * Reads a header of the form "length|time", then copies the rest of the stream into fileLocal;
     * returns the remote time, or 0 when the server sends time 0.
     */
    private long readTheFile(int timeOut, Socket socket, PM_CS_MessagePack packOut, File fileLocal) throws Exception {
        Date date = new Date();

        InputStream inputStream = null;
        int         lengthFromRemote = 0;
        long        timeFromRemote  = 0;
        try {
            inputStream = socket.getInputStream();
            /**
             * get header:
             * - length of buffer-length
             * - buffer with length and message
             */
            String headerMessage = getHeader(inputStream);
            // getFileLength and getFileTime both split the header on '|'; for example, "1234|5678"
            // gives length 1234 and time 5678.
            lengthFromRemote = getFileLength(headerMessage);
            timeFromRemote = getFileTime(headerMessage);
            // A time of 0 is taken as "no such file": the method returns before the local file is
            // created or written, and addToMessagePack is not called.
            if (timeFromRemote == 0) {
                return 0;
            }
            if (!fileLocal.exists()) {
                fileLocal.createNewFile();
            }
            // Copies until the end of the stream, overwriting any existing content of fileLocal,
            // so the server has to end the stream after the file bytes.
            FileUtils.copyInputStreamToFile(inputStream, fileLocal);

            // A size mismatch is only logged; the written file stays in place and the remote time
            // is still returned.
            if (fileLocal.length() != lengthFromRemote) {
                PM_Log.inst().error(TAG, "#readFile. invalid length", null);
            }
        } catch (Exception e) {
            throw e;
        }
        StringBuilder stringPrint = new StringBuilder();
        Formatter formatter = new Formatter(stringPrint);
        // "%,8d" right-aligns the number in at least eight characters with locale grouping, e.g.
        // 1234 becomes "   1,234".
        formatter.format("%,8d", lengthFromRemote);
        remote.addToMessagePack(packOut, date, timeOut, stringPrint.toString());
        displayTimeIntoStatusPanel(date);
        formatter.close();
        return timeFromRemote;
    }

    /**
     * The first three bytes hold the header length as text; stringToInt turns them into the byte
     * count for the second read. Both byte arrays are decoded with the platform default charset.
     */
    private String getHeader(InputStream inputStream) throws Exception {
        byte[] bufferMiddle = new byte[3];
        inputStream.read(bufferMiddle);
        String info = new String(bufferMiddle);
        int length = PM_Utils.stringToInt(info);
        byte[] bufferHeader = new byte[length];
        inputStream.read(bufferHeader);
        return new String(bufferHeader);
    }

    private int getFileLength(String header) {
        // split takes a regex, so the bar is escaped. Trailing empty parts are dropped, so "1234|"
        // yields one part and the length falls back to 0, just like a header with no bar.
        String[] sa = header.split("\\|");
        int length = 0;
        if (sa.length == 2) {
            length = PM_Utils.stringToInt(sa[0]);
        }
        return length;
    }
    private long getFileTime(String header) {
        String[] sa = header.split("\\|");
        long time = 0;
        // Same rule as getFileLength: anything other than exactly two parts gives 0, which
        // readTheFile treats as a missing file.
        if (sa.length == 2) {
            time = PM_Utils.stringToLong(sa[1]);
        }
        return time;
    }

    /**
     * Returns the server's picture size, sent as "width,height"; for example, "800,600" becomes
     * Dimension(800, 600).
     */
    public Dimension getImageSize(Path relPath) throws Exception {
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("read-image", "get-image-size", TIME_OUT_HIGH);
        packOut.add("path", relPath.toString());
        String stringReceive = remote.writeReadLine(packOut, 0);
        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(stringReceive);
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
        if (packIn.containsKey("dimension")) {
            String dimenString = packIn.get("dimension");
            String[] sa = dimenString.split(",");
            // Any other number of comma-separated parts throws with the raw value; a reply with no
            // "dimension" field at all throws in the else branch with the whole reply text.
            if (sa.length != 2) {
                String msg = TAG + "#getImageSize return from server: " + dimenString;
                throw new Exception(msg);
            }
            int width = PM_Utils.stringToInt(sa[0]);
            int height = PM_Utils.stringToInt(sa[1]);
            return new Dimension(width, height);
        } else {
            String msg = "PM_AccessTLPDremote#getFileDate. message = " + stringReceive;
            throw new Exception(msg);
        }
    }

    /**
     * Verbindung zur Remote JavaSocket
     */
    public Image getImageOrig(Path relPathCache, PM_Picture picture, String classifier, Path tlpd) throws Exception {
        return getImageOrigDirect(relPathCache, picture);
    }

    /**
     * Verbindung zur Remote JavaSocket
     */
    private Image getImageOrigDirect(Path relPathCache, PM_Picture picture) throws Exception {

        int timeOut = TIME_OUT_HIGH;
        Date date = new Date();

        // A modified picture asks for the reduced file that belongs to its modify number; an
        // unmodified one asks with number 0.
        Path relPathReduced = picture.getRelPathReduced(picture.meta.isModified() ? picture.meta.getModifyNumber() : 0);
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("read-image", "read-image", timeOut);
        packOut.add("path", relPathReduced.toString());
        // Tells the server whether the picture's reduced image or the original is wanted.
        packOut.add("image-reduced", picture.getImageReduced() ? "true" : "false");
        BufferedImage image = null;
        try {
            PM_SendStatusToServer.setTimeOut(timeOut);
            Socket socket = remote.writeLine(packOut, timeOut);
            InputStream in = socket.getInputStream();
            // The status header is read from the same stream that then carries the image, so it
            // has to be read before ImageIO takes over the stream.
            PM_CS_MessageUnPack packIn = remote.readMessageHeader(in);
            if (!packIn.isOK()) {
                String errorMsg = packIn.get("msg-error");
                PM_Log.inst().error(new Exception(errorMsg));
                throw new Exception(errorMsg);
            }
            // ImageIO.read returns null when no registered reader recognises the data, and that
            // null is returned to the caller unchanged.
            image = ImageIO.read(in);
            socket.close();
        } catch (Exception e) {
            // Every failure in the block is logged and printed here and then rethrown unchanged.
            PM_Log.inst().error(TAG, "#getImageOrig. ERROR ", null);
            e.printStackTrace();
            throw e;
        }
        StringBuilder stringPrint = new StringBuilder();
        Formatter formatter = new Formatter(stringPrint);
        // The reported byte count comes from the picture's local metadata, not from the number of
        // bytes received.
        formatter.format("%,8d", picture.meta.getLgLong());
        stringPrint.append(" Bytes. ").append(picture.getPictureKey());
        remote.addToMessagePack(packOut, date, timeOut, stringPrint.toString());
        displayTimeIntoStatusPanel(date);
        formatter.close();
        return image;
    }

    /**
     * Returns the metadata text that the server sends in the "string" field of the reply, using
     * the middle timeout.
     */
    public String readMetadataAsString(Path relPath) throws Exception {
        int timeOut = TIME_OUT_MIDDLE;
        Date date = new Date();
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("other", "read-metadata", timeOut);
        packOut.add("path", relPath.toString());
        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(remote.writeReadLine(packOut, timeOut));
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
        String metadataString = packIn.get("string");
        remote.addToMessagePack(packOut, date, timeOut);
        return metadataString;
    }

    /**
     * Uploads fileFrom under the command keyMethod to relPathTo; it returns null for "write-file"
     * and otherwise the "name" field of the reply.
     */
    public String fileToServer(String keyMethod, File fileFrom, String  relPathTo) throws Exception {
        int timeOut = TIME_OUT_HIGH;

        Date date = new Date();
        Path pathFrom;
        try {
            // Paths.get throws InvalidPathException for a path string it cannot parse; that is
            // reported as a plain Exception with the cause text.
            pathFrom = Paths.get(fileFrom.getPath());
        } catch (Exception e) {
            String msgError = "[error] PM_AccessTLPDremote#writeFile readFile. Exception: " + e;
            System.out.println(msgError);
            throw new Exception(msgError);
        }
        int size = (int) Files.size(pathFrom);

        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("file", keyMethod, timeOut);
        // The byte count is sent at a fixed width of 8 characters, followed by the target path and
        // the session handle from openRead or openWrite.
        packOut.add("size", PM_S_Utils.intToString(size, 8));
        packOut.add("path", relPathTo);
        packOut.add("handle", remote.getHandle());

        Socket socket = null;
        PM_CS_MessageUnPack packIn = null;

        try {
            // Unlike the other calls, this one takes the socket directly and writes the header
            // line itself, because the file bytes have to follow on the same output stream.
            socket = remote.getSocket();
            socket.setSoTimeout(timeOut);
            PM_SendStatusToServer.setTimeOut(timeOut);
            OutputStream out = socket.getOutputStream();
            remote.writeLine(packOut.toString(), out);
            int sum = 0;
            // A 16 KiB buffer (0x4000 = 16384 bytes).
            byte[] buffer = new byte[0x4000];

            try {
                FileInputStream input = new FileInputStream(fileFrom);
                // Sends at most the announced size. For example, size 40000 is read as 16384,
                // 16384 and then 7232 bytes; the loop stops early if the file ends sooner.
                while (size > 0) {
                    int sc = input.read(buffer, 0, Math.min(buffer.length, size));
                    if (sc == -1) {
                        break;
                    }
                    sum += sc;
                    size -= sc;
                    out.write(buffer, 0, sc);
                }
                input.close();
                // Flushing pushes every written byte to the server before the method blocks
                // waiting for its reply.
                out.flush();
            }  catch (IOException e) {
                String msgError = "[error] PM_AccessTLPDremote#writeFile readFile. Exception: " + e;
                throw new Exception(msgError);
            }
            // The reply is read from the same socket once the upload is done.
            packIn = PM_CS_MessageUnPack.createFromRemote(remote.readLine(socket));
            if (!packIn.isOK()) {
                String errorMsg = packIn.get("msg-error");
                PM_Log.inst().error(new Exception(errorMsg));
                throw new Exception(errorMsg);
            }
        } catch (Exception e) {
            throw e;
        }

        remote.addToMessagePack(packOut, date, timeOut);
        displayTimeIntoStatusPanel(date);

        return keyMethod.equals("write-file") ? null : packIn.get("name");
    }

    /**
     * Asks the server to build the reduced versions of the file at relPath for the given MIME
     * type; the reply is neither parsed nor checked.
     */
    public void makeAllReducedFiles(Path relPath, String mimeType) throws Exception {
        int timeOut = TIME_OUT_HIGH;

        Date date = new Date();
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("file", "make-all-reduced", timeOut);
        packOut.add("path", relPath.toString());
        packOut.add("mime-type", mimeType);

        remote.writeReadLine(packOut, timeOut);

        remote.addToMessagePack(packOut, date, timeOut);
    }

    /**
     * Fills the picture's MD5 and length from the server's "md5" and "size" fields for the file at
     * relPath.
     */
    public void setLgAndMD5(PM_Picture picture, Path relPath) throws Exception {
        int timeOut = TIME_OUT_HIGH;

        Date date = new Date();
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("file", "get-file-lg-md5", timeOut);
        packOut.add("path", relPath.toString());

        String stringReceive = remote.writeReadLine(packOut, timeOut);
        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(stringReceive);
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
        // The request is recorded once the status is OK, even if the needed fields then turn out
        // to be missing.
        remote.addToMessagePack(packOut, date, timeOut);
        // Both fields must be present; if either is missing, the reply is logged as info and an
        // exception is thrown without changing the picture.
        if (packIn.containsKey("md5") && packIn.containsKey("size")) {
            picture.meta.setMd5(packIn.get("md5"));
            picture.meta.setLg(packIn.get("size"));
        } else {
            String msg = "PM_AccessTLPDremote#setLgAndMD5. message = " + stringReceive;
            PM_Log.inst().info(msg);
            throw new Exception(msg);
        }
    }

    /**
     * Berleutet, das eine Datei, das Original-Bild eines Eintrags, remote uumkopiert werden soll.
     * Die beiden Files (relPatgFrom, relPatgTo) sind Referenzen rel zum local-Verzeichnius
     */
    public void copyFile(Path relPathFrom, Path relPatgTo) throws Exception {
        // Both paths must be relative; if either is absolute, the call only logs a message and
        // returns without contacting the server.
        if (relPathFrom.isAbsolute() || relPatgTo.isAbsolute()) {
            String msg = "#copyFile. relPathFrom or relPatgTo not ablosute: " + relPathFrom.toString() + "    " + relPatgTo.toString();
            PM_Log.inst().prog(TAG, msg);
            return;
        }

        int timeOut = TIME_OUT_MIDDLE;

        Date date = new Date();
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("file", "copy-file", timeOut);

        packOut.add("path-from", relPathFrom.toString());
        packOut.add("path-to", relPatgTo.toString());

        String messageReceived = remote.writeReadLine(packOut, timeOut);

        remote.addToMessagePack(packOut, date, timeOut);

        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(messageReceived);
        // A failed copy is only logged here, not thrown, so callers carry on as if the copy had
        // succeeded.
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(TAG, "#copyFile. " + errorMsg, null);
        }
    }

    /**
     * The reply status is not checked; the result is true only when the "boolean" field is exactly
     * "true".
     */
    public boolean canReadFile(Path relPath) throws Exception {
        int timeOut = TIME_OUT_MIDDLE;

        Date date = new Date();
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("file", "can-read-file", timeOut);

        packOut.add("path", relPath.toString());

        String strMessageReceived = remote.writeReadLine(packOut, timeOut);

        remote.addToMessagePack(packOut, date, timeOut);

        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(strMessageReceived);
        if (packIn.get("boolean").equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Löscht die Datei relPath auf dem Server.
     **/
    public void deleteFile(Path relPath) throws Exception {
        int timeOut = TIME_OUT_HIGH;

        Date date = new Date();
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("file", "delete", timeOut);

        packOut.add("path", relPath.toString());

        // The reply is not inspected, so a failed delete does not raise an exception here.
        remote.writeReadLine(packOut, 0);

        remote.addToMessagePack(packOut, date, timeOut);
    }

    /**
     * Returns the remote file time from the "time" field; a reply that is OK but has no "time"
     * field throws with the whole reply text.
     */
    public long getFileDate(Path relPath) throws Exception {
        int timeOut = TIME_OUT_MIDDLE;

        Date date = new Date();
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("file", "get-file-date", timeOut);

        packOut.add("path", relPath.toString());

        String stringReceive = remote.writeReadLine(packOut, 0);

        remote.addToMessagePack(packOut, date, timeOut);

        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(stringReceive);
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
        if (packIn.containsKey("time")) {
            return PM_Utils.stringToLong(packIn.get("time"));
        } else {
            String msg = "PM_AccessTLPDremote#getFileDate. message = " + stringReceive;
            throw new Exception(msg);
        }
    }

    /**
     * Sends the directory path and the picture name and returns the list text that the server puts
     * in the "string" field.
     */
    public String getModifiedFileList(Path relPath, String namePicture) throws Exception {
        int timeOut = TIME_OUT_HIGH;

        Date date = new Date();
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("other", "mod-get-list", timeOut);

        packOut.add("path", relPath.toString());
        packOut.add("name", namePicture);

        String stringReceive = remote.writeReadLine(packOut, 0);

        remote.addToMessagePack(packOut, date, timeOut);

        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(stringReceive);
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
        return packIn.get("string");
    }

    /**
     * The selector is sent as a decimal string in "from"; the text that comes back in "string" is
     * returned without calling addToMessagePack.
     */
    public String getLoginsAndLogs(int loginOrLog) throws Exception {
        int timeOut = TIME_OUT_MIDDLE;
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("other", "get-logins-logs", timeOut);
        packOut.add("from", Integer.toString(loginOrLog));
        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(remote.writeReadLine(packOut, timeOut));
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
        return packIn.get("string");
    }

    public PMS_ServerPasswords getPasswordFromServer() throws Exception {
        int timeOut = TIME_OUT_MIDDLE;

        Date date = new Date();
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("open", "get-password", timeOut);

        String strMessageReceived = remote.writeReadLine(packOut, timeOut);

        remote.addToMessagePack(packOut, date, timeOut);

        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(strMessageReceived);
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
        String passwordRead = packIn.get("password-read");
        String passwordWrite = packIn.get("password-write");
        String passwordAdmin = packIn.get("password-admin");
        // The three passwords come straight from the reply fields into one PMS_ServerPasswords
        // object.
        PMS_ServerPasswords passwords =  new PMS_ServerPasswords(passwordRead, passwordWrite, passwordAdmin);
        String versionServerPMCS =  packIn.get("pm-cs-version");
        String versionServerPM =  packIn.get("pm-version");
        String versionClientPMCS =  PM_Utils.getPmCsVersion();
        String versionClientPM =  PM_Utils.getPmVersion();
        // The server's PM version is stored before the compatibility check, so it is set even when
        // the check then ends the program.
        PM_Utils.setPMserverVersion(versionServerPM);
        String versionPmCs =  PM_Utils.getPmCsVersion();
        // The check is skipped when the client reports its own PM-CS version as "unknown"; any
        // other mismatch with the server's version logs an error, shows a dialog and calls
        // writeErrorExit.
        if (!versionPmCs.equals("unknown")) {
            if (!versionPmCs.equals(versionServerPMCS)) {
                PM_Log.inst().error(null, "PM-Version: Server = " + versionServerPMCS + ",Client = " + PM_Utils.getPmCsVersion(), null);
                String pm = "Server PM-Version ungleich Client PM-Version.\n" +
                        "   Server-Version: " + versionServerPM + " (" + versionServerPMCS + ")\n" +
                        "   Client-Version: " + versionClientPM + " (" + versionClientPMCS + ")";
                PM_ShowDialog.error(null, pm);
                PM_Utils.writeErrorExit(pm);
            }
        }
        return passwords;
    }

    /**
     * Asks the server which mode (read, write or admin) the password (its MD5) opens; empty if none.
     */
    public String getPasswordMode(String password) throws Exception {
        int timeOut = TIME_OUT_MIDDLE;
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("open", "check-password", timeOut);
        packOut.add("password", password);
        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(remote.writeReadLine(packOut, timeOut));
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
        return packIn.get("mode");
    }

    private void displayTimeIntoStatusPanel(Date date) {
        long started = date.getTime();
        Date dateNow = new Date();
        long now = dateNow.getTime();
        long millis = now - started;
    }

    /**
     * Asks the server to create a link at link pointing to linkTarget; the reply is not checked.
     */
    public void createSymbolicLink(Path link, Path linkTarget) throws Exception {
        int timeOut = TIME_OUT_HIGH;
        Date date = new Date();
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("file", "create-link", timeOut);
        packOut.add("link", link.toString());
        packOut.add("target", linkTarget.toString());
        remote.writeReadLine(packOut, timeOut);
    }

    public void appendLineToFile(List<String> messageList, Path relPath) throws Exception {
        int timeOut = TIME_OUT_HIGH;
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("file", "append-line", timeOut);
        StringBuffer stringBuffer = new StringBuffer();
        for (String message : messageList) {
            // Each message ends with ';' as a separator, so any ';' inside a message is replaced
            // by "%%%" first; for example, ["a;b", "c"] becomes "a%%%b;c;", and an empty list
            // sends "".
            stringBuffer.append(message.replaceAll(";", "%%%") + ";");
        }
        String messageText = stringBuffer.toString();
        packOut.add("path", relPath.toString());
        packOut.add("string", messageText);
        String stringReceive = remote.writeReadLine(packOut, timeOut);
        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(stringReceive);
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
    }

    public void callTestRemote(String relPath) throws Exception {
        int timeOut = TIME_OUT_LOW;
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("other", "test-remote", timeOut);
        // String.valueOf turns a null path into the text "null"; the reply is ignored.
        packOut.add("string", String.valueOf(relPath));
        remote.writeReadLine(packOut, timeOut);
    }

    public int getHowManyClientsInReadMode() throws Exception {
        int timeOut = TIME_OUT_LOW;
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("other", "clients-read", timeOut);
        String stringReceive = remote.writeReadLine(packOut, timeOut);
        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(stringReceive);
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
        // An OK reply with no "clients" field gives 999 instead of a real count.
        if (packIn.containsKey("clients")) {
            return PM_Utils.stringToInt(packIn.get("clients"));
        } else {
            return 999;
        }
    }

    public void sendMessageToClient(String message, String clientHandle) throws Exception {
        int timeOut = TIME_OUT_LOW;
        PM_CS_MessagePack packOut = PM_CS_MessagePack.createToRemote("other", "message-to-client", timeOut);
        // String.valueOf sends the text "null" for a null message or handle instead of failing;
        // the handle chooses which connected client the server passes the message to.
        packOut.add("string", String.valueOf(message));
        packOut.add("client-handle",  String.valueOf(clientHandle));
        String stringReceive = remote.writeReadLine(packOut, timeOut);
        PM_CS_MessageUnPack packIn = PM_CS_MessageUnPack.createFromRemote(stringReceive);
        if (!packIn.isOK()) {
            String errorMsg = packIn.get("msg-error");
            PM_Log.inst().error(new Exception(errorMsg));
            throw new Exception(errorMsg);
        }
    }
}
