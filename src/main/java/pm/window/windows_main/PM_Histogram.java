/*
 * Builds red, green and blue histograms from the first three sample bands of an image using
 * JFreeChart, either as a rendered image or as an interactive chart in its own window. display
 * loads the picture's original image, converts it to a BufferedImage, builds the chart panel and
 * then the check-box panel. The check boxes read the dataset and renderer fields that chart
 * building stores, so the chart must be built first.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.statistics.HistogramDataset;

import pm.other.picture.PM_Picture;
import pm.server.access.PM_Access;
import pm.window.dialog.PM_ShowDialog;

public class PM_Histogram {

	private final static String TAG = PM_Histogram.class.getSimpleName();

	/**
	 * Each of the three series is split into 256 bins between that band's smallest and largest
	 * sample.
	 */
	private static final int BINS = 256;

	/**
	 * Replaced by each chart build, so it and renderer always belong to the most recently built
	 * chart, which VisibleAction reads.
	 */
	private HistogramDataset dataset;

	private XYBarRenderer renderer;

	public BufferedImage getImage(BufferedImage image, int width, int height) {
	     this.dataset = new HistogramDataset();

	      Raster raster = image.getRaster();
	      int w = image.getWidth(), h = image.getHeight();
	      // One double per pixel, reused for each band; a 640 x 480 image needs 307200 entries.
	      double[] buffer = new double[w * h];
	      // Bands 0, 1 and 2 are taken as red, green and blue, which holds for RGB-ordered rasters
	      // such as TYPE_INT_ARGB.
	      buffer = raster.getSamples(0, 0, w, h, 0, buffer);
	      dataset.addSeries("Red", buffer, BINS);
	      buffer = raster.getSamples(0, 0, w, h, 1, buffer);
	      dataset.addSeries("Green", buffer, BINS);
	      buffer = raster.getSamples(0, 0, w, h, 2, buffer);
	      dataset.addSeries("Blue", buffer, BINS);

	      // The null arguments leave out the title and axis labels, so the returned image shows
	      // only the plot at the requested width and height.
	      JFreeChart chart = ChartFactory.createHistogram(
	                                  null, null, null, dataset);
	      XYPlot plot = chart.getXYPlot( );
	      this.renderer = (XYBarRenderer) plot.getRenderer();
	      // The standard bar painter draws flat bars, so the translucent colours blend where the
	      // series overlap.
	      renderer.setBarPainter(new StandardXYBarPainter());

	      // translucent red, green & blue
	      Paint[] paintArray = {
	         new Color(0xff, 0x00, 0x00, 0x80),
	         new Color(0x00, 0xff, 0x00, 0x80),
	         new Color(0x00, 0x00, 0xff, 0x80)
	      };
	      // The drawing supplier hands out paints in series order, so series 0, 1 and 2 get red,
	      // green and blue at alpha 0x80, about half opaque.
	      plot.setDrawingSupplier(new DefaultDrawingSupplier(
	         paintArray,
	         DefaultDrawingSupplier.DEFAULT_FILL_PAINT_SEQUENCE,
	         DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
	         DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
	         DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
	         DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE));
	      return chart.createBufferedImage(width, height);
	}
	
	public ChartPanel createChartPanel(BufferedImage image) {
	      this.dataset = new HistogramDataset();

	      Raster raster = image.getRaster();
	      int w = image.getWidth(), h = image.getHeight();
	      double[] buffer = new double[w * h];
	      buffer = raster.getSamples(0, 0, w, h, 0, buffer);
	      dataset.addSeries("Red", buffer, BINS);
	      buffer = raster.getSamples(0, 0, w, h, 1, buffer);
	      dataset.addSeries("Green", buffer, BINS);
	      buffer = raster.getSamples(0, 0, w, h, 2, buffer);
	      dataset.addSeries("Blue", buffer, BINS);

	      // Unlike getImage, this chart has a title, axis labels, a legend and tooltips, and no
	      // URLs.
	      JFreeChart chart = ChartFactory.createHistogram(
	                  "Histogram", "Value", "Count", dataset,
	                  PlotOrientation.VERTICAL, true, true, false);
	      XYPlot plot = chart.getXYPlot( );
	      this.renderer = (XYBarRenderer) plot.getRenderer();
	      renderer.setBarPainter(new StandardXYBarPainter());

	      // translucent red, green & blue
	      Paint[] paintArray = {
	         new Color(0xff, 0x00, 0x00, 0x80),
	         new Color(0x00, 0xff, 0x00, 0x80),
	         new Color(0x00, 0x00, 0xff, 0x80)
	      };
	      plot.setDrawingSupplier(new DefaultDrawingSupplier(
	         paintArray,
	         DefaultDrawingSupplier.DEFAULT_FILL_PAINT_SEQUENCE,
	         DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
	         DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
	         DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
	         DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE));
	      ChartPanel cp = new ChartPanel(chart);
	      // The mouse wheel zooms the chart.
	      cp.setMouseWheelEnabled(true);
	      return cp;
	}

	private JPanel createControlPanel() {
	      JPanel panel = new JPanel();
	      // Indices 0 to 2 match the Red, Green and Blue series that createChartPanel adds.
	      panel.add(new JCheckBox(new VisibleAction(0)));
	      panel.add(new JCheckBox(new VisibleAction(1)));
	      panel.add(new JCheckBox(new VisibleAction(2)));
	      return panel;
	}

	/**
	 * Check-box action that toggles one series. Its label is the series key, and it starts
	 * selected with the series visible, so the box and the chart agree.
	 */
	private class VisibleAction extends AbstractAction {

	      private final int series;

	      public VisibleAction(int series) {
	         this.series = series;
	         this.putValue(Action.NAME, dataset.getSeriesKey(series));
	         this.putValue(Action.SELECTED_KEY, true);
	         renderer.setSeriesVisible(series, true);
	      }

	      @Override
	      public void actionPerformed(ActionEvent e) {
	         // Flips the renderer's own visibility state rather than reading the check box.
	         renderer.setSeriesVisible(series, !renderer.getSeriesVisible(series));
	      }
	}
	
	private BufferedImage getImage(PM_Picture picture, String guiPath) throws Exception {
        Image image;
        // Clears the reduced flag, loads the full original through PM_Access, and stores the
        // loaded image back on the picture.
        picture.setImageReduced(false);
        image = PM_Access.getInstance().getImageOrig(picture.getRelPathOrig(), picture, guiPath);
        picture.setImageOriginal(image);
        return imageToBufferedImage(image);
	}

	public BufferedImage imageToBufferedImage(Image image) {
        // Buffered images are returned as they are. Other images are drawn into a new ARGB image
        // of the same size, which puts red, green and blue in bands 0 to 2 as the histogram
        // expects.
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        } else {
            BufferedImage bufImg = new BufferedImage(image.getWidth(null),image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bufImg.createGraphics();
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();
            return bufImg;
        }
    }

	public void display(PM_Picture picture, String guiPath) {
		BufferedImage image;
		try {
			image = getImage(picture, guiPath);
		} catch (Exception e) {
			// Any load failure shows an error naming the picture and opens no window.
			PM_ShowDialog.error(null, "ERROR: Cannot read image: " + picture.getName());
			return;
		}
		JFrame frame = new JFrame("Histogram");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// The chart goes in the centre. The control panel is created after it because its actions
		// need the dataset and renderer that this build just stored.
		frame.add(createChartPanel(image));
		frame.add(createControlPanel(), BorderLayout.SOUTH);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

}
