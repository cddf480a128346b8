package pm.other.sequence;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import pm.other.inout.PM_DeletePictures;
import pm.other.inout.PM_LoadBase;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.utilities.PM_Listener;

/**
 * The album tree shared by every album window: folders (String user objects) and albums
 * (PM_SequenceAlbum). PM_SequencesInout fills it when pm_sequenzen.xml is opened.
 */
@SuppressWarnings("serial")
public class PM_TreeModelAlbum extends PM_TreeModel {

	private static PM_TreeModelAlbum instance = null;

	public static PM_TreeModelAlbum getInstance() {
		if (instance == null) {
			instance = new PM_TreeModelAlbum();
		}
		return instance;
	}

	private PM_TreeModelAlbum() {
		rootNode.setUserObject("Alben");
		// album sizes follow the loaded and the deleted pictures
		PM_Listener sizes = action -> {
			updateSizes();
			return true;
		};
		PM_LoadBase.addLoadDataListener(sizes);
		PM_DeletePictures.addDeleteListener(sizes);
	}

	/** album size = number of pictures with an entry of its closed sequence */
	void updateSizes() {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (PM_Picture picture : PM_Pictures.getAllPictures()) {
			for (String entry : picture.meta.getSequence().trim().split("\\s+")) {
				counts.merge(entry.split("_")[0], 1, Integer::sum);
			}
		}
		Enumeration<TreeNode> nodes = rootNode.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (node.getUserObject() instanceof PM_SequenceAlbum album) {
				album.setSize(album.hasClosedSequence() ? counts.getOrDefault(album.getClosedSequence().getShortName(), 0) : 0);
				nodeChanged(node);
			}
		}
	}

	/** all albums in tree order */
	List<PM_SequenceAlbum> getAlbums() {
		List<PM_SequenceAlbum> albums = new ArrayList<PM_SequenceAlbum>();
		Enumeration<TreeNode> nodes = rootNode.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			Object obj = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
			if (obj instanceof PM_SequenceAlbum) albums.add((PM_SequenceAlbum) obj);
		}
		return albums;
	}

	/** album key (ends with the key delimiter) to album */
	public Hashtable<String, PM_Sequence> getSequenceMap() {
		Hashtable<String, PM_Sequence> map = new Hashtable<String, PM_Sequence>();
		for (PM_SequenceAlbum album : getAlbums()) {
			map.put(album.getKey(), album);
		}
		return map;
	}

	public void deleteNode(DefaultMutableTreeNode node) {
		removeNode(node);
	}

	@Override
	public String getType() {
		return "a";
	}
}
