/*
 * Detects another running instance by binding a server socket with backlog 100 on the configured
 * single-launch client port. A failed bind means the port is taken and reports another instance.
 * After a successful bind, a thread accepts connections without end, keeping the port held for the
 * life of the process.
 */
package pm.start;

import java.io.IOException;
import java.net.ServerSocket;

import pm.other.logging.PM_Log;
import pm.utilities.PM_Interface;

/**
 * Ein ServerSocket auf dem Single-Launch-Port verhindert, daß mehr als eine
 * Instanz der Applikation gestartet wird.
 */
public class PM_LocalLaunchDaemon implements Runnable, PM_Interface {

	private ServerSocket server;

	public static boolean isRunningAnotherInstance() {
		return new PM_LocalLaunchDaemon().isRunningAnotherInst();
	}

	
	private PM_LocalLaunchDaemon() {
	}

	private boolean isRunningAnotherInst() {
		boolean foundRunningInstance = true;
		try {
			int port = PM_StartParameter.getInstance().getPortSingleLaunchClient();
			server = new ServerSocket(port, 100);
			foundRunningInstance = false;
		} catch (IOException e) {
			foundRunningInstance = true;
		}
		if (!foundRunningInstance) {
			new Thread(this).start();
		}
		return foundRunningInstance;
	}

	@Override
	public void run() {
		while (true) {
			try {
				String msg = "Monitoring single launch on Port " + PM_StartParameter.getInstance().getPortSingleLaunchClient();
				PM_Log.inst().info(msg);
				server.accept();
			} catch (IOException e) {
				System.out.println("ex: " + e);
				e.printStackTrace();
			}
		}
	}
}
