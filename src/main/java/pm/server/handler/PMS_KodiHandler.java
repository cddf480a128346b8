/*
 * Passes Kodi requests to PMS_UtilsAndroidKodi using tlpd and returns the result. "open" replies
 * with its pack directly, and "get-toc-pic" wraps the string in a normal reply.
 */
package pm.server.handler;

import pm.server.utilities.PMS_UtilsAndroidKodi;
import pm.server.utilities.PM_CS_MessagePack;

/**
 * Class handles Kodi requests.
 *
 */
public class PMS_KodiHandler extends PMS_BaseHandler {

  private static final String TAG = PMS_KodiHandler.class.getSimpleName();

  @Override
  public void start() {
    switch (subType) {
      case "open":
        reply(PMS_UtilsAndroidKodi.open(msg, tlpd));
        break;
      case "get-toc-pic":
        try {
          PM_CS_MessagePack answer = PM_CS_MessagePack.createReturnNormal();
          answer.add("string", PMS_UtilsAndroidKodi.getTocPic(tlpd));
          reply(answer);
        } catch (Exception e) {
          // Any exception from getTocPic becomes an error reply instead of leaving the client
          // without an answer.
          reply(PM_CS_MessagePack.createReturnError("ERROR: getTocPic. " + e.getMessage()));
        }
        break;
      default:
        replyTypeError();
    }
  }
}
