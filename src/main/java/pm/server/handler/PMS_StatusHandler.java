/*
 * Answers a client's status report: start only serves subType "sub-status", and the "status" field
 * is matched against the ClientStatus names. RUNNING replies with any message waiting on the
 * login, DOWN marks the login down, removes it from the server login map and replies with its last
 * logging value, and an unmatched value is logged and answered with a severe error.
 */
package pm.server.handler;

import pm.other.logging.PM_Log;
import pm.other.logging.PM_ServerLoginMap;
import pm.server.utilities.PM_CS_MessagePack;
import pm.utilities.PM_Interface;

/**
 * SERVER
 * 
 *
 */
public class PMS_StatusHandler extends PMS_BaseHandler {
	private static final String TAG = PMS_StatusHandler.class.getSimpleName();

	@Override
	public void start() {
		switch (subType) {
		case "sub-status":
			statusFromClient();
			break;
		default:
			replyTypeError();
			break;
		}
	}

	private void statusFromClient() {
		String status = msg.get("status");

		// Null or unknown text falls back to INVALID_STATUS, since equals with null or a
		// non-matching string is false for every enum name.
		PM_Interface.ClientStatus s = convertToClientStatus(status, PM_Interface.ClientStatus.INVALID_STATUS);

		switch (s) {
		case RUNNING:
			replyMessage();
			break;
		case DOWN:
			statusDown(s);
			break;
		case INVALID_STATUS:
			String msgTxt = "Get Status from Client: unknown. status: " + status;
			PM_Log.inst().error(new Exception(msgTxt));
			reply(PM_CS_MessagePack.createSevereError(msgTxt));
			break;
		default:
			break;
		}
	}

	private void statusDown(PM_Interface.ClientStatus s) {
		login.setStatus(s);
		
		// The status is set before removal, so the removed login object already carries DOWN.
		PM_ServerLoginMap.getInstance().removeLoginUser(login);

		PM_CS_MessagePack msg = PM_CS_MessagePack.createReturnNormal();
		// The value goes out as a string under the key "int".
		msg.add("int", String.valueOf(login.getLastLogging()));
		reply(msg);
	}

	private PM_Interface.ClientStatus convertToClientStatus(String s, PM_Interface.ClientStatus defValue) {
		PM_Interface.ClientStatus[] vals = PM_Interface.ClientStatus.values();
		for (PM_Interface.ClientStatus v : vals) {
			if (v.toString().equals(s)) {
				return v;
			}
		}
		return defValue;
	}

	
	private void replyMessage() {
		if (login.hasMessageToClient()) {
			String txt = login.getMessageToClient();
			// The text is read first and the flag cleared after, so a pending message is delivered
			// only once.
			login.setHasMessage(false);
			PM_CS_MessagePack pack = PM_CS_MessagePack.createReturnNormal();
			pack.add("message", String.valueOf(txt));
			reply(pack);
		} else {
			reply(PM_CS_MessagePack.createReturnNormal());
		}
	}

}
