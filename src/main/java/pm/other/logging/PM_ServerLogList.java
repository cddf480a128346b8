/*
 * Holds only a start line number, set through its single setter and read nowhere here.
 */
package pm.other.logging;

@Deprecated public class PM_ServerLogList  {

	private static final String TAG = PM_ServerLogList.class.getSimpleName();
	private int startLineNumber;

	public void setStartLineNumber(int startLineNumber) {
		this.startLineNumber = startLineNumber;
	}
	
}
