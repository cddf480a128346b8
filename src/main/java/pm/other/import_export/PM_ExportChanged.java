/*
 * Writes one picture as a new image file. It reads the current version, optionally cuts it to the
 * stored rectangle, then draws it rotated, flipped and scaled into a fresh image in one pass and
 * saves it in the export directory. The output size is computed for the rotated picture, so a 90
 * or 270 degree turn swaps width and height before fitting.
 */
package pm.other.import_export;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;

import pm.other.picture.PM_Picture;
import pm.utilities.PM_UtilsGrafik;
import pm.window.windows_main.PM_WindowExport;
import pm.window.windows_main.PM_WindowMain;

/**
 * Export of changed pictures, in this order: cut (the picture's cut rectangle), rotate/flip (its
 * stored rotation and flip), fit into the maximum width x height. Written as JPEG when chosen or
 * when no writer exists for the picture's own format.
 */
public class PM_ExportChanged extends PM_Export {

	public PM_ExportChanged(PM_WindowMain windowMain, PM_WindowExport windowExport) {
		super(windowMain, windowExport);
	}

	@Override
	protected File exportPicture(PM_Picture picture, File src, String name) throws Exception {
		BufferedImage img = ImageIO.read(src);
		if (img == null) {
			// Thrown so that PM_Export's loop logs it and goes on with the next picture.
			throw new Exception("cannot read image " + src);
		}
		if (windowExport.getCut() && picture.meta.hasCutRectangle()) {
			img = PM_UtilsGrafik.getBufferedImage(img, picture.meta.getCutRectangle(), picture.meta.getImageSize(), 1.0);
		}
		int degree = windowExport.getRotate() ? picture.meta.getRotation() : 0;
		boolean flip = windowExport.getRotate() && picture.meta.getFlip();
		int w = img.getWidth(), h = img.getHeight();
		int rw = (degree == 90 || degree == 270) ? h : w;
		int rh = (degree == 90 || degree == 270) ? w : h;
		double scale = 1.0;
		Point res = windowExport.getResolution(false);
		if (res.x > 0 && res.y > 0) {
			// Only shrinks. A 4000x3000 picture turned 90 degrees (rw 3000, rh 4000) with a
			// 1920x1080 limit gives min(0.64, 0.27) = 0.27; a limit of 0 in either axis keeps
			// scale 1.
			scale = Math.min(1.0, Math.min((double) res.x / rw, (double) res.y / rh));
		}

		String ext = FilenameUtils.getExtension(picture.getName()).toLowerCase();
		// JPEG is used when asked for or when ImageIO has no writer for the extension.
		if (windowExport.isOutputJPG() || !ImageIO.getImageWritersBySuffix(ext).hasNext()) {
			ext = "jpg";
		}
		// Each side is at least 1 pixel, and only PNG output keeps an alpha channel.
		BufferedImage out = new BufferedImage(Math.max(1, (int) Math.round(rw * scale)), Math.max(1, (int) Math.round(rh * scale)),
				ext.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The transforms apply to the image in reverse order: flip first, then rotate, then the
		// move point shifts it back into view, then scale.
		g.scale(scale, scale);
		Point2D.Double move = PM_UtilsGrafik.getMovePoint(degree, w, h);
		g.translate(move.x, move.y);
		g.rotate(degree * Math.PI / 180.0);
		if (flip) {
			g.translate(w, 0.0);
			g.scale(-1.0, 1.0);
		}
		g.drawImage(img, 0, 0, null);
		g.dispose();

		File target = new File(exportDirectory, name + "." + ext);
		ImageIO.write(out, ext, target);
		return target;
	}
}
