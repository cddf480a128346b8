/*
 * Displays the current photo of the editor window together with its histogram. paintWindow stores
 * the picture, updates the resolution and relative-path labels and asks for a repaint. The custom
 * panel then draws the thumbnail, rotated and, if requested, mirrored as the edit subwindow
 * reports, and places a 300x200 histogram of the original image to its right. The panel's
 * preferred size comes from the last painted image size, so the scroll pane adapts after each
 * paint. setWindowPictureEdit must be called before a picture is painted.
 */
package pm.window.windows_sub;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Utils;
import pm.utilities.PM_UtilsGrafik;
import pm.window.windows_main.PM_Histogram;
import pm.window.windows_main.PM_WindowBase;

/**
 * Foto im Editorfenster
 */

public class SubWindowPictureImageUI extends SubWindowBaseUI {
    private static final String TAG = SubWindowPictureImageUI.class.getSimpleName();

    private JPanel windowPicture = null;

    private Image image = null;
    private PM_Picture picture = null;

    private JLabel resolution = null;
    private JLabel relPath = null;

    private SubWindowPictureEditUI windowPictureEdit = null;

    /**
     * Top-left margin of the photo inside the panel, in pixels.
     */
    private final Point offImage = new Point(2, 2);
    /**
     * Starts as a copy of offImage and is recomputed on each paint so that it begins just right of
     * the image.
     */
    private Point offHisto = new Point(offImage);

    /**
     * Image size after rotation; it is set only during painting and read by getPreferredSize.
     */
    private Dimension prefSizeImage;
    private final Dimension prefSizeHisto = new Dimension(300, 200);

    /**
     * Histogramm rechts neben Bild
     */
    private final boolean histRightOfImage = true;

    /**
     * The window argument is not used; only the base layout is built.
     */
    public SubWindowPictureImageUI(PM_WindowBase windowPictureDisplay) {
        init();
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#createSubwindowHeader()
     */
    @Override
    protected WindowHeader createSubwindowHeader() {
        return new WindowHeader("Bild", "gui-picture-down");
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#addComponentsToSubWindow()
     */
    @Override
    protected void addComponentsToSubWindow() {}

    public void setWindowPictureEdit(SubWindowPictureEditUI windowPictureEdit) {
        this.windowPictureEdit = windowPictureEdit;
    }

    /* (non-Javadoc)
     * @see pm.window.windows_sub.SubWindowBaseUI#createWindowComplete()
     */
    @Override
    protected JPanel createWindowComplete() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(getUpperPanel(), BorderLayout.NORTH);
        panel.add(getImagePanel(), BorderLayout.CENTER);
        return panel;
    }

    private JPanel getUpperPanel() {
        JPanel panes = new JPanel();
        panes.setLayout(new BoxLayout(panes, BoxLayout.Y_AXIS));

        // struktur: panes{scroll{header}, panel}
        JScrollPane scroll = new JScrollPane(subWindowHeader.getPanel());

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        resolution = new JLabel("               ");
        // The resolution label is shown only in test mode, but paintWindow still updates it.
        if (PM_Utils.isTest()) {
            panel.add(new JLabel("Auflösung: "));
            panel.add(resolution);
        }
        panel.add(new JLabel("  Relativer Pfad: "));
        relPath = new JLabel(" ");
        panel.add(relPath);

        panes.add(scroll);
        panes.add(panel);
        return panes;
    }

    public void paintWindow(PM_Picture picture) {
        this.picture = picture;
        if (picture == null) {
            resolution.setText("");
            relPath.setText("");
        }
        else {
            resolution.setText(picture.meta.getResolutionString());
            relPath.setText("");
            // The path is cleared first, so a failure shows "????" rather than the previous
            // picture's path.
            try {
                relPath.setText(picture.getRelPathOrig().toString());
            }
            catch (Exception e) {
                relPath.setText("????");
            }
        }
        // The panel's paintComponent does the drawing and reads the stored picture.
        windowPicture.repaint();
    }

    private JScrollPane getImagePanel() {
        windowPicture = new JPanel() {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2d = (Graphics2D) g;

                if (picture == null)
                    return;

                // The thumbnail is what gets drawn; the original image is read only for the
                // histogram.
                image = picture.getImageThumbnail();
                if (image == null)
                    return;

                final double scale = 1.0;
                BufferedImage buffImage = null;
                picture.meta.getImageSize();
                if (picture.meta.hasCutRectangle()) {
                    picture.meta.getCutRectangle();
                }

                try {/* wird an 2 Stellen gebraucht */
                    buffImage = PM_UtilsGrafik.getBufferedImage(image, null, null, 1.0);
                }
                catch (Exception e) {
                    PM_Log.inst().error(TAG, "#paintComponent. picture: " + picture.getName(), null);
                    return;
                }

                AffineTransform transform = new AffineTransform();
                transform.translate(offImage.x, offImage.y);
                // The rotation in degrees and the flip flag come from the edit subwindow and
                // affect only the display.
                int degree = windowPictureEdit.getRotationChanged();
                Point2D.Double p = PM_UtilsGrafik.getMovePoint(degree,
                        image.getWidth(null) * scale,
                        image.getHeight(null) * scale);
                transform.translate(p.x, p.y); // Korrektur der verschiebung durch "rotate"
                transform.rotate(degree * Math.PI / 180.0);

                // Mirroring after the rotation: moving by the image width and scaling x by -1
                // flips the image horizontally while keeping it in the same area.
                if (windowPictureEdit.flippingChanged()) {
                    transform.translate(image.getWidth(null) * scale, 0.0);
                    transform.scale(-1.0, 1.0);
                }
                g2d.drawImage(buffImage, transform, this);

                // For 90 or 270 degrees width and height swap. For example, a 400x300 thumbnail
                // rotated by 90 takes up 300x400.
                if (degree == 0 || degree == 180)
                    prefSizeImage = new Dimension(buffImage.getWidth(), buffImage.getHeight());
                else
                    prefSizeImage = new Dimension(buffImage.getHeight(), buffImage.getWidth());
                offHisto = new Point(offImage.x + prefSizeImage.width, offImage.y);

                // Histogramm rechts neben dem Bild
                BufferedImage histoImage = getBuffImageHist();
                // getBuffImageHist builds the histogram again from the original image on every
                // repaint. If it fails, the photo stays drawn without a histogram.
                if (histoImage == null) {
                    PM_Log.inst().error(TAG, "#paintComponent error get buffered image", null);
                    return;
                }
                AffineTransform histoTransform = new AffineTransform();
                histoTransform.translate(offHisto.x, offHisto.y);

                g2d.drawImage(histoImage, histoTransform, this);
            }

            @Override
            public Dimension getPreferredSize() {
                // Format: ((offimage + image) + histogram, ....)
                if (image == null)
                    return new Dimension(10, 10);

                // Width is margin plus image plus histogram, and height is margin plus image only.
                // For the 300x400 example this gives 602x402, so the 200 pixel histogram height is
                // not counted.
                Dimension d = new Dimension(offImage.x + prefSizeImage.width + prefSizeHisto.width,
                        offImage.y + prefSizeImage.height);

                return new Dimension(d);
            }

            @Override
            public Dimension getMinimumSize() {
                // Returning the preferred size keeps the scroll pane from shrinking the panel
                // below the photo.
                return getPreferredSize();
            }
        };
        return new JScrollPane(windowPicture);
    }

    private BufferedImage getBuffImageHist() {
        if (picture == null)
            return null;

        // Asks PM_Picture to load the original image before fetching it. null is returned when no
        // original is available or the conversion fails.
        PM_Picture.readImageOriginal(picture, new ArrayList<>(), null);
        Image image = picture.getImageOriginal();
        if (image == null)
            return null;

        BufferedImage buff = null;
        try {
            buff = PM_UtilsGrafik.getBufferedImage(image, null, null, 1.0);
        }
        catch (Exception e) {
            PM_Log.inst().error(TAG, "#paintComponent. picture: " + picture.getName(), null);
            return null;
        }

        PM_Histogram histo = new PM_Histogram();
        // The histogram is rendered at the fixed 300x200 size of prefSizeHisto.
        return histo.getImage(buff, prefSizeHisto.width, prefSizeHisto.height);
    }
}
