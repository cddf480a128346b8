/*
 * Answers image requests by reading a picture under tlpd with ImageIO. It either replies with the
 * width and height, or streams a header followed by the image re-encoded as JPEG on the raw
 * socket. Both actions refuse paths that isInsideTlpd rejects.
 */
package pm.server.handler;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import pm.other.android_app.PM_S_Utils;
import pm.other.logging.PM_Log;
import pm.other.logging.PM_ServerLoginMap;
import pm.server.utilities.PM_CS_MessagePack;
import pm.utilities.PM_Utils;

/**
 * Class handles image requests. Sends images and image sizes to the client.
 *
 */
public class PMS_ImageHandler extends PMS_BaseHandler {

  private static final String TAG = PMS_ImageHandler.class.getSimpleName();

  @Override
  public void start() {
    switch (subType) {
      case "read-image":
        imageToClient();
        break;
      case "get-image-size":
        imageSizeToClient();
        break;
      default:
        replyTypeError();
    }
  }

  /**
   * Replies "width,height", for example "640,480". ImageIO.read returns null when no reader
   * handles the file, and that case gets its own error.
   */
  private void imageSizeToClient() {
    String path = PM_Utils.changeBackslashToSlash(msg.get("path"));
    File f = new File(tlpd, path);
    BufferedImage img = null;
    try {
      if (!isInsideTlpd(f)) throw new IOException("path outside TLPD: " + path);
      img = ImageIO.read(f);
    } catch (IOException e) {
      reply(PM_CS_MessagePack.createReturnError("ERROR: imageSizeToClient. " + e.getMessage()));
      return;
    }
    if (img == null) {
      reply(PM_CS_MessagePack.createReturnError("ERROR: imageSizeToClient. no reader for " + path));
      return;
    }
    Dimension dim = new Dimension(img.getWidth(null), img.getHeight(null));

    img.flush();
    PM_CS_MessagePack pack = PM_CS_MessagePack.createReturnNormal();
    pack.add("dimension", String.valueOf(dim.width) + "," + String.valueOf(dim.height));
    reply(pack);
  }

  /**
   * If ImageIO.read returns null, sendImage is still given a normal header and sends no image
   * bytes after it.
   */
  private void imageToClient() {
    String path = msg.get("path");
    path = PM_Utils.changeBackslashToSlash(path);
    File f = new File(tlpd, path);
    BufferedImage img = null;
    try {
      if (!isInsideTlpd(f)) throw new IOException("path outside TLPD: " + path);
      img = ImageIO.read(f);
    } catch (IOException e) {
      sendImage(null, PM_CS_MessagePack.createReturnError("IOException. " + e.getMessage()).toString());
      return;
    }
    sendImage(img, PM_CS_MessagePack.createReturnNormal().toString());
  }

  private void sendImage(BufferedImage outImage, String header) {
    try {
      // The header's length, with twelve zeros in front and passed through
      // PM_S_Utils.stringToString with 8, precedes the header text.
      OutputStream os = socket.getOutputStream();
      // header senden
      os.write((PM_S_Utils
          .stringToString("000000000000" + Integer.toString(header.length()), 8) + header).getBytes());
      os.flush();
      // bilddaten senden
      if (outImage != null) {
        // The image is re-encoded as JPEG whatever its source format was.
        ImageIO.write(outImage, "jpg", os);
      }
      os.flush();
    } catch (IOException e) {
      PM_Log.inst().error(TAG, "#sendImage. " + e.getMessage(), null);
      PM_ServerLoginMap.getInstance().removeLoginUser(login);
    } finally {
      // The socket is closed in every case, so each image request uses its own connection.
      try {
        socket.close();
      } catch (IOException e) {
        PM_Log.inst().error(TAG, "#sendImage. " + e.getMessage(), null);
      }
    }
  }
}
