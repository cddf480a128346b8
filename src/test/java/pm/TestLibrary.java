package pm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

import pm.other.inout.PM_LoadSaveContinue;
import pm.other.inout.PM_SequencesInout;
import pm.other.inout.PM_Session;
import pm.other.logging.PM_LogLoading;
import pm.other.lucene.PM_DatabaseLucene;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.server.access.PM_Access;
import pm.server.access.PM_AccessLocal;
import pm.start.PM_StartParameter;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface.StartType;
import pm.utilities.PM_ZIP_Utils;

/**
 * A managed picture folder made by the program's own code: an empty folder gets its first session.zip
 * (as PM_Configuration.openLocal makes it), the local client opens it, n pictures made in TLPD/2020 are
 * taken in by PM_Pictures.addNewPicture (md5, length, thumbnail, reduced file, index file, search
 * database) and the session is saved as "Änderungen sichern" saves it (session.zip with id 2.0).
 * The caller points user.home at a temp folder first; the program's singletons stay open afterwards.
 */
public class TestLibrary {

	/** Picture names: 20200101_120000.jpg, 20200102_120000.jpg, ... (date from the name). */
	public static String name(int i) {
		return String.format("202001%02d_120000.jpg", i + 1);
	}

	public static File make(File tlpd, int n) throws Exception {
		PM_LogLoading.createInstance();
		PM_I18n.setResourceBundle(new Locale("de"));
		PM_Pictures.getIndexFileMap().clear();
		PM_DatabaseLucene.getInstance().close();
		File dir = new File(tlpd, "2020");
		dir.mkdirs();
		FileUtils.copyFile(PM_ZIP_Utils.makeVeryFirstSessionZip(UUID.randomUUID().toString()),
				FileUtils.getFile(tlpd, "pm_metadaten_root", "session.zip"));
		PM_StartParameter.instance = null;
		PM_StartParameter.getInstance().checkStartParameter(new String[] { "-b", tlpd.getPath() });
		PM_MetadataRootRuntime.createInstance();
		PM_AccessLocal.createInstance();
		PM_Access.getInstance().open(StartType.NORMAL_START);
		PM_MetadataRootRuntime rt = PM_MetadataRootRuntime.getInstance();
		PM_Session.openSession(rt.getSessionXML());
		PM_SequencesInout.getInstance().open(rt.getSequenceXML());
		PM_DatabaseLucene.getInstance().open(rt.getLuceneDB());
		for (int i = 0; i < n; i++) {
			BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor(i / (float) Math.max(n, 1), 0.8f, 0.9f));
			g.fillRect(0, 0, 320, 240);
			g.dispose();
			File f = new File(dir, name(i));
			ImageIO.write(img, "jpg", f);
			PM_Picture p = new PM_Picture(-1, f.getName());
			p.setPathImportFile(f.toPath());
			PM_Pictures.addNewPicture(p);
		}
		new PM_LoadSaveContinue().saveAndContinue();
		PM_DatabaseLucene.getInstance().close();
		return tlpd;
	}
}
