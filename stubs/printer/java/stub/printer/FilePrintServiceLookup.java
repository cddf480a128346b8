/*
 * Prints pages to PNG files instead of to a device, so a job reports nothing: its listeners are
 * never stored and its attribute sets are always empty.
 */
package stub.printer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Stands in for a printer (this machine has none). javax.print finds it through
 * META-INF/services/javax.print.PrintServiceLookup: one print service named "file-printer" with A4
 * paper that takes PrinterJob output (Pageable/Printable) and writes each printed page as a PNG file
 * (1 pixel = 1/72 inch) into the folder named by the system property "stub.printer.dir" (default
 * java.io.tmpdir), file name page<N>-<unique>.png.
 */
public class FilePrintServiceLookup extends PrintServiceLookup {

	public static final String NAME = "file-printer";
	private static final PrintService SERVICE = new FilePrintService();
	private static final DocFlavor[] FLAVORS = { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE };

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		return flavor == null || SERVICE.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
	}

	@Override
	public PrintService[] getPrintServices() {
		return new PrintService[] { SERVICE };
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService() {
		return SERVICE;
	}

	/** Writes the pages of a Pageable or Printable as PNG files. */
	static void printPages(Object data) throws Exception {
		File dir = new File(System.getProperty("stub.printer.dir", System.getProperty("java.io.tmpdir")));
		dir.mkdirs();
		for (int i = 0; i < 10000; i++) {
			Pageable pageable = data instanceof Pageable ? (Pageable) data : null;
			if (pageable != null && pageable.getNumberOfPages() != Pageable.UNKNOWN_NUMBER_OF_PAGES && i >= pageable.getNumberOfPages())
				return;
			PageFormat pf = pageable != null ? pageable.getPageFormat(i) : new PageFormat();
			Printable printable = pageable != null ? pageable.getPrintable(i) : (Printable) data;
			BufferedImage page = new BufferedImage((int) Math.ceil(pf.getWidth()), (int) Math.ceil(pf.getHeight()), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = page.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, page.getWidth(), page.getHeight());
			g.setColor(Color.BLACK);
			int result = printable.print(g, pf, i);
			g.dispose();
			if (result != Printable.PAGE_EXISTS)
				return;
			ImageIO.write(page, "png", File.createTempFile("page" + (i + 1) + "-", ".png", dir));
		}
	}

	private static class FilePrintService implements PrintService {
		public String getName() {
			return NAME;
		}

		public DocPrintJob createPrintJob() {
			return new FilePrintJob();
		}

		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		}

		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		}

		public PrintServiceAttributeSet getAttributes() {
			return new HashPrintServiceAttributeSet();
		}

		/**
		 * Every category gives null here, even Media, whose default value is ISO_A4.
		 */
		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
			return null;
		}

		public DocFlavor[] getSupportedDocFlavors() {
			return FLAVORS.clone();
		}

		public boolean isDocFlavorSupported(DocFlavor flavor) {
			return FLAVORS[0].equals(flavor) || FLAVORS[1].equals(flavor);
		}

		public Class<?>[] getSupportedAttributeCategories() {
			return new Class<?>[] { Media.class };
		}

		public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
			return category == Media.class;
		}

		public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
			return category == Media.class ? MediaSizeName.ISO_A4 : null;
		}

		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
			return category == Media.class ? new Media[] { MediaSizeName.ISO_A4 } : null;
		}

		public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
			return MediaSizeName.ISO_A4.equals(attrval);
		}

		/**
		 * Returning null tells the caller that every requested attribute is supported, although
		 * only Media ISO_A4 is.
		 */
		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
			return null;
		}

		public ServiceUIFactory getServiceUIFactory() {
			return null;
		}

		@Override
		public String toString() {
			return NAME;
		}
	}

	private static class FilePrintJob implements DocPrintJob {
		public PrintService getPrintService() {
			return SERVICE;
		}

		public PrintJobAttributeSet getAttributes() {
			return new HashPrintJobAttributeSet();
		}

		/**
		 * The listener is dropped, so no job event such as completion is ever sent.
		 */
		public void addPrintJobListener(PrintJobListener listener) {
		}

		public void removePrintJobListener(PrintJobListener listener) {
		}

		public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
		}

		public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
		}

		public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
			try {
				printPages(doc.getPrintData());
			} catch (Exception e) {
				throw new PrintException(e);
			}
		}
	}
}
