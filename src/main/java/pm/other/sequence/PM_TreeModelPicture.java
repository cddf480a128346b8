/*
 * Singleton tree model whose construction fills the left window's picture JTree rather than its
 * own nodes; its own root only gets a fixed label. The fill runs only when the index view is a
 * PM_IndexViewLeft. It sorts the index's pictures by time and formats each picture's current date
 * as a year/month/day string. It then clears the JTree root, adds two fixed child nodes and
 * reloads that tree's model.
 */
package pm.other.sequence;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import pm.other.index.PM_Index;
import pm.other.index.PM_IndexView;
import pm.other.index.PM_IndexViewLeft;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowLeft;
import pm.window.windows_main.PM_WindowMain;

public class PM_TreeModelPicture extends PM_TreeModel implements PM_Interface {

	private static final String TAG = PM_TreeModelPicture.class.getSimpleName();
	
	private static PM_TreeModelPicture instance = null;
	
	public static PM_TreeModelPicture getInstance() {
		if (instance == null) {
			instance = new PM_TreeModelPicture();
		}
		return instance;
	}
	
	/**
	 * The first getInstance call reaches the main window, so that window and its left pane must
	 * already exist.
	 */
	private PM_TreeModelPicture() {
		rootNode.setUserObject("Alle Bilder");
		
		initPictureTree();
	}

	private void initPictureTree() {
		PM_WindowLeft windowLeft = PM_WindowMain.getInstance().getWindowLeft();

		PM_Index index = windowLeft.getIndex();
		PM_IndexView iView = windowLeft.getIndex().getIndexView();
		// Any other view type leaves the picture tree untouched.
		if (!(iView instanceof PM_IndexViewLeft)) {
			return;
		}
		
		JTree pictureTree = iView.getPictureTree();
		
		// Bilder sortieren: nach Zeit
		List<PM_Picture> pictures = index.indexData.getPictureList();
		Collections.sort(pictures, PM_Utils.SORT_TIME_ORDER);
		
		DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) pictureTree.getModel().getRoot();
		dmtn.removeAllChildren();
		
		for (PM_Picture picture : pictures) {
			picture.meta.getDateCurrent_deprecated();
			
			String datePath = new SimpleDateFormat("yyyy/MM/dd").format(picture.meta.getDateCurrent_deprecated());
		}

		DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode("ganz neu");
		dmtn.add(newTreeNode);

		newTreeNode = new DefaultMutableTreeNode("Fruits");
		dmtn.add(newTreeNode);
		
		((DefaultTreeModel) pictureTree.getModel()).reload();
	}
}
