/*
 * Server logger that prints every level to the console like the other subclasses. Error and prog
 * messages are also appended to the server log file. The file path comes from the start parameters
 * each time a line is written.
 */
package pm.other.logging;

import pm.start.PM_StartParameter;

public class PM_LogServer extends PM_Log {

	private static final String TAG = PM_LogServer.class.getSimpleName();
	
	public static void createInstance() {
		instance = new PM_LogServer();
	}
	
	@Override
	public synchronized void error(Exception throwable) {
		mesageOut(throwable);
	}

	@Override
	public synchronized void error(String methode,String msg,Exception ex) {
		msgToStdout(methode+msg, L_ERROR);
		// Console output comes first, so a failing file write does not suppress the printed line.
		writeMessageToServerLogFile(methode, msg, L_ERROR);
	}
	
	@Override
	public synchronized void prog(String methode,String msg) {
		msgToStdout(methode+msg, L_PROG_ERROR);
		writeMessageToServerLogFile(methode, msg, L_PROG_ERROR);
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
	

	private PM_LogServer(){
		
	}
	
	/**
	 * Each call builds a new PM_ServerLogFile, whose constructor resolves the path and creates the
	 * parent directories. The file line gets the level label, for example "error-prog", as its key
	 * and msg as its body.
	 */
	private void writeMessageToServerLogFile(String methode, String msg,int loggingLevel){
		java.io.File tlpd=PM_StartParameter.getInstance().getTlpd();
	    PM_ServerLogFile serverLogFile = new PM_ServerLogFile();
	    serverLogFile.error(logLevelToString(loggingLevel), msg);

	}
}
