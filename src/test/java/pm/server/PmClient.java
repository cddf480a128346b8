package pm.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A small client of the server's protocol: one request per connection, an 8-digit length and the
 * message in one write (then the upload bytes); line replies end at "\n", streamed ones at close.
 */
class PmClient {

	final int port;

	PmClient(int port) {
		this.port = port;
	}

	/** A free even port from 10000 to 65000, as the program accepts it (the system hands out odd ones). */
	static int freePort() throws Exception {
		while (true) {
			int p;
			try (ServerSocket s = new ServerSocket(0)) {
				p = s.getLocalPort() & ~1;
			}
			if (p >= 10000 && p <= 65000)
				try (ServerSocket s = new ServerSocket(p)) {
					return p;
				} catch (Exception busy) {
				}
		}
	}

	/** Sends a request and reads to "\n" (line) or to the close (stream); nothing at all gives "". */
	byte[] send(String msg, byte[] upload, boolean line) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(20000);
			byte[] m = msg.getBytes(StandardCharsets.US_ASCII);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(String.format("%08d", m.length).getBytes());
			out.write(m);
			out.write(upload);
			s.getOutputStream().write(out.toByteArray());
			InputStream in = s.getInputStream();
			out.reset();
			for (int b; (b = in.read()) != -1;) {
				out.write(b);
				if (line && b == '\n') break;
			}
			return out.toByteArray();
		}
	}

	String line(String msg) throws Exception {
		return new String(send(msg, new byte[0], true), StandardCharsets.UTF_8);
	}

	/** A streamed reply without its header: "%08d"+text for images and Android files, "027"+27 for files. */
	byte[] stream(String msg) throws Exception {
		byte[] r = send(msg, new byte[0], false);
		int skip = r[0] == '0' && r[1] == '2' && r[2] == '7' && r[13] == '|' ? 30 : 8 + Integer.parseInt(new String(r, 0, 8));
		return Arrays.copyOfRange(r, skip, r.length);
	}

	/**
	 * open with e.g. "read;false=true;" (a later user=... wins) and the password of the test servers
	 * for it (false=true: the admin one), then a status at once as the real client does.
	 */
	String open(String keys) throws Exception {
		String pw = keys.startsWith("write") ? "ww" : keys.contains("false=true") ? "aa" : "rr";
		String h = kv(line("type=open;user=tester;password=" + ServerTest.md5(pw.getBytes()) + ";subtype=" + keys + "handle=0;")).get("handle");
		line("type=status;subtype=sub-status;timeout=10000;status=RUNNING;handle=" + h + ";");
		Thread.sleep(2); // handles are the server's milliseconds
		return h;
	}

	static Map<String, String> kv(String reply) {
		Map<String, String> m = new HashMap<>();
		for (String part : reply.trim().split(";")) {
			String[] kv = part.split("=", 2);
			if (kv.length == 2) m.put(kv[0], kv[1]);
		}
		return m;
	}
}
