/*
 * Defines the shared logging front end that prints leveled messages to the console, with one
 * subclass object held as a process-wide static instance. Subclasses implement the abstract error,
 * prog, trace, warning and info calls, and all of them end in msgToStdout. That method filters by
 * level, formats the text and picks stderr or stdout. The test flag and the stdout level limit are
 * static, so a change made through any instance applies to all logging.
 */
package pm.other.logging;

import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public abstract class PM_Log implements PM_Interface {

	private static final String TAG=PM_Log.class.getSimpleName();
	
	public static final String LOGGING_ERROR="e";
	public static final String LOGGING_WARNING="w";
	public static final String LOGGING_INFO="i";
	public static final String LOGGING_TRACE="t";
	public static final String LOGGING_DEBUG_1="d";
	public static final String LOGGING_DEBUG_2="dd";
	public static final String LOGGING_DEBUG_3="ddd";

	/**
	 * Lower numbers are more severe; a level is printed when it is less than or equal to the
	 * allowed maximum.
	 */
	public final static int L_ERROR=0;
	public final static int L_PROG_ERROR=1;
	public final static int L_WARNING=2;
	public final static int L_INFO=3;
	public final static int L_TRACE=4;
	public final static int L_DEBUG_1=5;
	public final static int L_DEBUG_2=6;
	public final static int L_DEBUG_3=7;
	private static boolean test=false;

	private final static int MAX_LEVEL_STDOUT= L_INFO ;
	/**
	 * Defaults to L_INFO (3), so error, prog, warning and info print, while trace (4) and the
	 * debug levels do not.
	 */
	private static int maxLevelStdout=MAX_LEVEL_STDOUT;
	
	private final static int maxLevelSyslog= L_INFO ;
	
	/**
	 * Assigned by the constructor, so whichever subclass was built last is the one returned by
	 * inst().
	 */
	protected static PM_Log instance;

	protected PM_Log(){
		instance=this;
	}

	public static PM_Log inst() {
		// Reports through PM_Utils.writeErrorExitDialog when no subclass has been created yet.
		if(instance==null) PM_Utils.writeErrorExitDialog("Programm error: PM_Log#getInstance. instance is null");
		return instance;
	}

	public abstract void error(Exception ex);

	public abstract void error(String methode,String msg,Exception ex);
	
	public abstract void prog(String methode,String msg);
	
	public abstract void trace(String methode,String msg);
	
	public abstract void warning(String methode,String msg);
	
	public abstract void info(String msg);


	public void setTest(){
		test=true;
	}
	
	public void setMaxLevelStdout(int level){
		maxLevelStdout=level;
	}
	
	public void msgToStdout(String msg,int level) {
			if(!isLogging(level, maxLevelStdout)) return;

			String logString=getFormattedMessage(null, msg, level);
			// Trace output goes to stderr together with the two error levels; warning, info and
			// debug go to stdout.
			if(level==L_ERROR || level==L_PROG_ERROR || level==L_TRACE) System.err.println(logString);
			else System.out.println(logString);
	}

	
	@Deprecated
	private void msgToSyslog(String msg, int level) {
	}
	
	private boolean isLogging(int levelRequested,int levelAllowed){
		// Test mode lets trace through whatever the limit is, e.g. L_TRACE with limit L_INFO would
		// otherwise fail 4 <= 3.
		if(test && levelRequested==L_TRACE) return true;
		if(levelRequested<=levelAllowed) return true;
		return false;
	}
	
	public int getIntLevel(String strLevel) {
		// A null string throws NullPointerException from the string switch; no string maps to
		// L_PROG_ERROR.
		switch (strLevel) {
			case LOGGING_DEBUG_1: 
				return L_DEBUG_1;
			case LOGGING_DEBUG_2: 
				return L_DEBUG_2;
			case LOGGING_DEBUG_3: 
				return L_DEBUG_3;
			case LOGGING_ERROR: 
				return L_ERROR;
			case LOGGING_INFO: 
				return L_INFO;
			case LOGGING_TRACE: 
				return L_TRACE;
			case LOGGING_WARNING: 
				return L_WARNING;
			default:
		}
		// Any unknown string, such as "x", falls back to L_ERROR.
		return L_ERROR;
	}
	
	
	/**
	 * Reports only the top stack frame, as in "PM_Foo.java#42. message". An exception with an
	 * empty stack trace throws ArrayIndexOutOfBoundsException at stackTrace[0].
	 */
	public void mesageOut(Exception throwable) {
		StackTraceElement[] stackTrace=throwable.getStackTrace();
		StackTraceElement topFrame=stackTrace[0];
		String zeile=topFrame.getFileName()+"#"+topFrame.getLineNumber();
		String messageException=throwable.getMessage();
		mesageOut(null, zeile+". " +messageException,L_ERROR);
	}
	
	public void mesageOut(String tag,String msg,Exception throwable) {
		msgToStdout(tag+msg, L_ERROR);
	}
	
	public void mesageOut(String tag,String msg,int loggingLevel) {
		String msg2=msg;
		// A null tag leaves the message unprefixed.
		if(tag!=null) msg2=tag+ msg;

		msgToStdout(msg2, loggingLevel);
	}

	private String getFormattedMessage(String tag, String msg, int loggingLevel){
		String msg2=msg;
		if(tag!=null) msg2=tag+ msg;
		
		// Produces for example "[--warning-] text"; debug levels get the "?????" label.
		return "[--"+logLevelToString(loggingLevel)+"-] " + msg2;
	}

	
	protected String logLevelToString(int level){
		String label="";
		switch (level) {
		case L_ERROR: label="error"; break;
		case L_PROG_ERROR: label="error-prog"; break;
		case L_WARNING: label="warning"; break;
		case L_INFO: label="info"; break;
		case L_TRACE: label="trace"; break;
		default: label = "?????"; break;
		}
		return label;
	}

}
