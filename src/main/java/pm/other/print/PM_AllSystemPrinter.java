/*
 * Keeps one shared list of the printers found through javax.print, each wrapped as a
 * PM_SystemPrinter. initialize must run before getSystemPrinter or getAllPmDrucker can find
 * anything. Calling it again discards the old wrappers together with the pm printers attached to
 * them. Lookups walk the list in the order the lookup returned the services.
 */
package pm.other.print;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Die Drucker des Systems (javax.print).
 */
public class PM_AllSystemPrinter {

	private static final String TAG = PM_AllSystemPrinter.class.getSimpleName();
	private static PM_AllSystemPrinter instance = null;
	private final List<PM_SystemPrinter> allSystemPrinter = new ArrayList<>();

	public static PM_AllSystemPrinter getInstance() {
		if (instance == null) {
			instance = new PM_AllSystemPrinter();
		}
		return instance;
	}

	public void initialize() {
		allSystemPrinter.clear();
		// Passing null for both flavor and attributes asks for every print service, not only those
		// able to print one document type.
		for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
			allSystemPrinter.add(new PM_SystemPrinter(ps));
		}
	}

	/** null, wenn es den Drucker nicht gibt */
	public PM_SystemPrinter getSystemPrinter(String systemName) {
		for (PM_SystemPrinter sp : allSystemPrinter) {
			if (sp.getName().equals(systemName)) {
				return sp;
			}
		}
		return null;
	}

	/** die pm-drucker aller Systemdrucker */
	public List<PM_PmPrinter> getAllPmDrucker() {
		List<PM_PmPrinter> list = new ArrayList<>();
		for (PM_SystemPrinter sp : allSystemPrinter) {
			list.addAll(sp.getAllPmDrucker());
		}
		return list;
	}
}
