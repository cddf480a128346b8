/*
 * Console-only logger built the same way as the client variant: each call maps to one level and is
 * printed through msgToStdout, with the method name joined in front of the text.
 */
package pm.other.logging;

public class PM_LogLoading extends PM_Log {


	private static final String TAG = PM_LogLoading.class.getSimpleName();

	/**
	 * Installs this object as the one PM_Log.inst() returns.
	 */
	public static void createInstance() {
		instance = new PM_LogLoading();
	}

	@Override
	public synchronized void error(Exception throwable) {
		mesageOut(throwable);
	}

	@Override
	public synchronized void error(String methode,String msg,Exception ex) {
		msgToStdout(methode+msg, L_ERROR);
	}

	@Override
	public synchronized void prog(String methode,String msg) {
		msgToStdout(methode+msg, L_PROG_ERROR);
	}

	@Override
	public void trace(String methode,String msg) {
		msgToStdout(methode+msg, L_TRACE);	
	}

	@Override
	public void warning(String methode,String msg) {
		msgToStdout(methode+msg, L_WARNING);	
	}

	@Override
	public synchronized void info(String msg) {
		msgToStdout(msg, L_INFO);	
	}

	private PM_LogLoading(){
	}
}
