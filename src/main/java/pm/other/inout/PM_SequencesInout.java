/*
 * Reads and writes pm_sequenzen.xml as a singleton: open replaces the "new" list and the nodes of
 * the album tree model with the file's content, and write rebuilds the document from that tree and
 * list. Closed sequences are looked up by short name while reading, so all albums naming one get
 * the same object, and albums sharing one are then linked to each other through a common set. open
 * sets the file and root tag, so it has to run before close or flush.
 */
package pm.other.inout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import pm.other.sequence.PM_Sequence;
import pm.other.sequence.PM_SequenceAlbum;
import pm.other.sequence.PM_SequenceBase;
import pm.other.sequence.PM_SequenceExtended;
import pm.other.sequence.PM_SequenceNew;
import pm.other.sequence.PM_TreeModelAlbum;
import pm.utilities.PM_Interface;

/**
 * pm_sequenzen.xml: the album tree (nested "folder" and "album" elements) and the "new"
 * sequences of the import history. open() fills PM_TreeModelAlbum, close() and flush() write
 * the current state; the store stays usable after writing.
 */
public class PM_SequencesInout extends PM_XML implements PM_Interface {

	@SuppressWarnings("unused")
	private static final String TAG = PM_SequencesInout.class.getSimpleName();

	private static PM_SequencesInout instance = null;

	/**
	 * Kept in file order.
	 */
	private final List<PM_SequenceNew> newList = new ArrayList<PM_SequenceNew>();

	public static PM_SequencesInout getInstance() {
		if (instance == null) {
			instance = new PM_SequencesInout();
		}
		return instance;
	}

	private PM_SequencesInout() {
	}

	/** reads the file (a missing file gives an empty store) */
	public void open(File file) {
		xmlFile = file;
		rootTagName = "pm-sequences";
		openDocument(4);
		Element root = document.getRootElement();

		newList.clear();
		for (Element e : root.elements("new")) {
			// The sequence is created with an empty first argument; only short and long names come
			// from the file.
			PM_SequenceNew seq = new PM_SequenceNew("", getAttribute(e, "short"));
			seq.setLongName(getAttribute(e, "name"));
			newList.add(seq);
		}

		PM_TreeModelAlbum treeModel = PM_TreeModelAlbum.getInstance();
		treeModel.getRootNode().removeAllChildren();
		// Short name to closed sequence; passed through every recursion level so albums in
		// different folders share one object.
		Map<String, PM_Sequence> closed = new HashMap<String, PM_Sequence>();
		List<PM_SequenceAlbum> albums = new ArrayList<PM_SequenceAlbum>();
		// Starts at the root element, so the tree mirrors the nesting of folder and album
		// elements.
		readFolder(root, treeModel.getRootNode(), closed, albums);
		// albums sharing one closed sequence share one set of them
		Map<PM_Sequence, Set<PM_SequenceAlbum>> shares = new HashMap<PM_Sequence, Set<PM_SequenceAlbum>>();
		for (PM_SequenceAlbum album : albums) {
			// Albums A and B both closed with "b12" form the set {A, B}, and each gets that set;
			// an album alone with its closed sequence gets none.
			if (album.hasClosedSequence()) shares.computeIfAbsent(album.getClosedSequence(), k -> new HashSet<PM_SequenceAlbum>()).add(album);
		}
		for (Set<PM_SequenceAlbum> share : shares.values()) {
			if (share.size() > 1) {
				for (PM_SequenceAlbum album : share) album.setDoubleSequ(share);
			}
		}
		// Tells the tree's listeners that the whole structure changed.
		treeModel.reload();
	}

	private void readFolder(Element element, DefaultMutableTreeNode node, Map<String, PM_Sequence> closed, List<PM_SequenceAlbum> albums) {
		// Goes through every child; the "new" elements at the root are skipped by the final
		// continue.
		for (Element e : element.elements()) {
			DefaultMutableTreeNode child;
			if (e.getName().equals("folder")) {
				child = new DefaultMutableTreeNode(getAttribute(e, "name"));
				readFolder(e, child, closed, albums);
			} else if (e.getName().equals("album")) {
				PM_SequenceAlbum album = new PM_SequenceAlbum(getAttribute(e, "name"), getAttribute(e, "short"));
				String closedName = getAttribute(e, "closed");
				if (!closedName.isEmpty()) {
					PM_Sequence seq = closed.computeIfAbsent(closedName,
						k -> k.startsWith("b") ? new PM_SequenceBase("", k) : new PM_SequenceExtended("", k));
					// Set from each album that names the sequence, so the last one read decides
					// the long name.
					seq.setLongName(getAttribute(e, "closed-name"));
					PM_SequenceBase.addSequenceInAlbum(seq);
					album.setSeqClosed(seq);
				}
				album.setCategogy(getAttribute(e, "cat"));
				album.setVon(getAttribute(e, "von"));
				album.setBis(getAttribute(e, "bis"));
				album.setIndex(getAttribute(e, "index"));
				album.setOrt(getAttribute(e, "ort"));
				albums.add(album);
				child = new DefaultMutableTreeNode(album);
			} else {
				continue;
			}
			// Children are appended in file order, which write keeps.
			node.add(child);
		}
	}

	public void close() {
		write();
	}

	public void flush() {
		write();
	}

	private void write() {
		document = DocumentHelper.createDocument();
		Element root = document.addElement(rootTagName);
		writeFolder(root, PM_TreeModelAlbum.getInstance().getRootNode());
		// Writes each sequence once, in the order of its first occurrence in the list.
		for (PM_SequenceNew seq : new LinkedHashSet<PM_SequenceNew>(newList)) {
			root.addElement("new").addAttribute("short", seq.getShortName()).addAttribute("name", seq.getLongName());
		}
		writeDocument();
	}

	private void writeFolder(Element element, DefaultMutableTreeNode node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			Object obj = child.getUserObject();
			if (obj instanceof PM_SequenceAlbum) {
				PM_SequenceAlbum album = (PM_SequenceAlbum) obj;
				// Uses the same attribute names that readFolder reads, so a write followed by open
				// restores the tree.
				Element e = element.addElement("album").addAttribute("short", album.getShortName()).addAttribute("name", album.getLongName());
				if (album.hasClosedSequence()) {
					e.addAttribute("closed", album.getClosedSequence().getShortName());
					e.addAttribute("closed-name", album.getClosedSequence().getLongName());
				}
				e.addAttribute("cat", album.getCategogy()).addAttribute("von", album.getVon()).addAttribute("bis", album.getBis());
				e.addAttribute("index", album.getIndex()).addAttribute("ort", album.getOrt());
			} else {
				// Any node that is not an album is written as a folder named by its user object's
				// string form, and its children follow inside it.
				writeFolder(element.addElement("folder").addAttribute("name", String.valueOf(obj)), child);
			}
		}
	}

	/** the "new" sequences (import history), newest first */
	public List<PM_SequenceNew> getNewList() {
		return newList;
	}
}
