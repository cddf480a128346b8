package pm.utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import pm.other.logging.PM_Log;

/**
 * Static image helpers (reading, scaling, writing).
 */
public class PM_UtilsGrafik implements PM_Interface {

	private static final String TAG = PM_UtilsGrafik.class.getSimpleName();
	/** Longest edge of a thumbnail. */
	private static final int THUMBNAIL_SIZE = 200;
	/** Pixels of a reduced picture (the size written to reduced-image-size). */
	private static final long REDUCED_PIXELS = 2000001L;

	/** Reads the whole image; the observer is not used. */
	public static Image getImage(Path file, ImageObserver observer) throws IOException {
		BufferedImage img = ImageIO.read(file.toFile());
		if (img == null) throw new IOException("no image: " + file);
		return img;
	}

	public static Dimension getImageSize(Image img) {
		return new Dimension(img.getWidth(null), img.getHeight(null));
	}

	public static double getRatio(Image img) {
		return (double) img.getWidth(null) / img.getHeight(null);
	}

	/** Encodes the image in the format of the MIME type (JPEG when unknown). Errors are logged. */
	public static void writeImageToFile(Image img, File target, String mimeType) {
		String format = "jpeg";
		if (mimeType != null && mimeType.startsWith("image/") && ImageIO.getImageWritersByMIMEType(mimeType).hasNext()) {
			format = mimeType.substring(6);
		}
		boolean rgb = format.equals("jpeg") || format.equals("bmp");
		try {
			BufferedImage bi = toBufferedImage(img, img.getWidth(null), img.getHeight(null),
					rgb ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			target.getParentFile().mkdirs();
			if (!ImageIO.write(bi, format, target)) {
				PM_Log.inst().error(TAG, "#writeImageToFile. no writer for " + format + ": " + target, null);
			}
		} catch (IOException e) {
			PM_Log.inst().error(TAG, "#writeImageToFile. " + target + ": " + e.getMessage(), null);
		}
	}

	/** Thumbnail with a longest edge of THUMBNAIL_SIZE; null when the image is not larger. */
	public static Image makeThumbnail(Image img) {
		int w = img.getWidth(null), h = img.getHeight(null);
		if (Math.max(w, h) <= THUMBNAIL_SIZE) return null;
		double f = (double) THUMBNAIL_SIZE / Math.max(w, h);
		return scale(img, f);
	}

	/** Copy with about REDUCED_PIXELS pixels; null when the image is not larger. */
	public static Image createReducedImage(Image img) {
		long pixels = (long) img.getWidth(null) * img.getHeight(null);
		if (pixels <= REDUCED_PIXELS) return null;
		return scale(img, Math.sqrt((double) REDUCED_PIXELS / pixels));
	}

	/** Reads the picture and writes its thumbnail (or the picture itself when it is small). */
	public static void createThumbnail(File picture, File thumbFile, String mimeType) throws IOException {
		Image img = getImage(picture.toPath(), null);
		Image thumb = makeThumbnail(img);
		writeImageToFile(thumb == null ? img : thumb, thumbFile, mimeType);
	}

	/**
	 * Buffered copy of img. A cut rectangle is given for an image of the size sizeOfCutBase (img
	 * may be a smaller version), so it is scaled to img first. The result is then scaled by scale.
	 */
	public static BufferedImage getBufferedImage(Image img, Rectangle cut, Dimension sizeOfCutBase, double scale) {
		BufferedImage bi = toBufferedImage(img, img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		if (cut != null && !cut.isEmpty()) {
			double f = sizeOfCutBase == null || sizeOfCutBase.width == 0 ? 1.0 : (double) bi.getWidth() / sizeOfCutBase.width;
			Rectangle r = new Rectangle((int) (cut.x * f), (int) (cut.y * f), (int) (cut.width * f), (int) (cut.height * f))
					.intersection(new Rectangle(bi.getWidth(), bi.getHeight()));
			bi = bi.getSubimage(r.x, r.y, r.width, r.height);
		}
		return scale == 1.0 ? bi : scale(bi, scale);
	}

	/** White page of this size. */
	public static BufferedImage getBufferedImage(int width, int height) {
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return bi;
	}

	public static Graphics2D getGraphics(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return g;
	}

	/** Translation that keeps an image rotated by degree at x, y >= 0. */
	public static Point2D.Double getMovePoint(int degree, double width, double height) {
		switch (degree) {
			case 90: return new Point2D.Double(height, 0);
			case 180: return new Point2D.Double(width, height);
			case 270: return new Point2D.Double(0, width);
			default: return new Point2D.Double(0, 0);
		}
	}

	/** Like Rectangle.grow: dx, dy added on each side. */
	public static Rectangle2D grow(Rectangle2D r, Point2D.Double d) {
		return new Rectangle2D.Double(r.getX() - d.x, r.getY() - d.y, r.getWidth() + 2 * d.x, r.getHeight() + 2 * d.y);
	}

	/** True when both ratios (width / height) are landscape or both portrait. */
	public static boolean istSelbeDarstellung(double ratio1, double ratio2) {
		return (ratio1 >= 1.0) == (ratio2 >= 1.0);
	}

	/** Title label of a window header. */
	public static JLabel getBigLabel(String text) {
		JLabel l = new JLabel(text);
		l.setFont(l.getFont().deriveFont(Font.BOLD, l.getFont().getSize2D() + 4));
		return l;
	}

	private static BufferedImage scale(Image img, double f) {
		int w = Math.max(1, (int) Math.round(img.getWidth(null) * f));
		int h = Math.max(1, (int) Math.round(img.getHeight(null) * f));
		return toBufferedImage(img, w, h, img instanceof BufferedImage && ((BufferedImage) img).getColorModel().hasAlpha()
				? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
	}

	/** Draws img into a new image of the given size and type (white below for RGB). */
	private static BufferedImage toBufferedImage(Image img, int w, int h, int type) {
		if (img instanceof BufferedImage && ((BufferedImage) img).getType() == type
				&& img.getWidth(null) == w && img.getHeight(null) == h) {
			return (BufferedImage) img;
		}
		BufferedImage bi = new BufferedImage(w, h, type);
		Graphics2D g = getGraphics(bi);
		if (type == BufferedImage.TYPE_INT_RGB) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
		}
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		return bi;
	}
}
