package pm.server.handler;

/**
 * Class handles Kodi requests.
 *
 */
public class PMS_KodiHandler extends PMS_BaseHandler {

  private static final String TAG = PMS_AndroidHandler.class.getSimpleName();

  @Override
  public void start() {
    switch (subType) {
      case "open":
        break;
      case "get-toc-pic":
        break;
      default:
        replyTypeError();
    }
  }
}
