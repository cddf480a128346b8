/*
 * Wraps one javax.print service. It supplies the printer's name, a PrinterJob bound to that
 * service and the printer's default page, and collects the pm printers configured for it. The
 * default page is looked up on first use and then cached.
 */
package pm.other.print;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;

import pm.other.logging.PM_Log;

/**
 * Ein Drucker des Systems (javax.print) mit den in den Einstellungen dafür angelegten pm-druckern.
 */
public class PM_SystemPrinter {

	private static final String TAG = PM_SystemPrinter.class.getSimpleName();
	private final PrintService printService;
	private final List<PM_PmPrinter> allPmDrucker = new ArrayList<>();
	private PageFormat pageFormat = null;

	public PM_SystemPrinter(PrintService printService) {
		this.printService = printService;
	}

	public String getName() {
		return printService.getName();
	}

	public void addPmDrucker(PM_PmPrinter pmDrucker) {
		allPmDrucker.add(pmDrucker);
	}

	public List<PM_PmPrinter> getAllPmDrucker() {
		return allPmDrucker;
	}

	PrinterJob getPrinterJob() throws PrinterException {
		// A new job is made on each call. setPrintService throws PrinterException when the service
		// cannot serve a 2D printer job.
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintService(printService);
		return job;
	}

	/** das voreingestellte Papier des Druckers */
	PageFormat getPageFormat() {
		if (pageFormat == null) {
			try {
				pageFormat = getPrinterJob().defaultPage();
			} catch (PrinterException e) {
				PM_Log.inst().error(TAG, "#getPageFormat. " + getName(), e);
				// If binding the job fails, the default page of the platform's default printer is
				// cached instead, so callers get a page format rather than an exception.
				pageFormat = PrinterJob.getPrinterJob().defaultPage();
			}
		}
		return pageFormat;
	}
}
