/*
 * Makes a tree window both drag source and drop target and decides, per hovered node, whether a
 * drop is allowed. A drag starts only for nodes the subclass lets through canDrag, and it carries
 * the node, its sequence and a picture count in a PM_TransferableTreeNode. While hovering and on
 * drop, the same canAccept test runs on the unwrapped payload and the node under the cursor. An
 * accepted drop is completed at once, and the real work, which may open a dialog, runs later on
 * the event queue in doDrop. That work appends thumbnails to an album, builds a new album from a
 * directory node, or moves a node within the tree model.
 */
package pm.other.dragndrop;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pm.other.picture.PM_Picture;
import pm.other.sequence.PM_ModifyAlbum;
import pm.other.sequence.PM_Sequence;
import pm.other.sequence.PM_SequenceAlbum;
import pm.other.sequence.PM_SequenceExtended;
import pm.other.sequence.PM_TreeModel;
import pm.other.sequence.PM_TreeModelTLPD;
import pm.other.sequence.PM_TreeWindow;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Utils;

/**
 * Drag and drop for the trees. A tree node dragged onto a folder of the same tree is moved there; a
 * folder of the picture directory tree dropped onto an album folder becomes a new album of its
 * pictures that are in no album yet; thumbnails dropped onto the selected album are appended to it.
 */
@SuppressWarnings("serial")
public abstract class PM_TreeWindowDragAndDrop extends PM_TreeWindow
		implements DragGestureListener, DragSourceListener, DropTargetListener {

	private static final String TAG = PM_TreeWindowDragAndDrop.class.getSimpleName();

	/**
	 * One drag source serves every drag started from this tree, and startDrag is called on it with
	 * the recognizer's gesture event.
	 */
	private final DragSource dragSource = new DragSource();

	public PM_TreeWindowDragAndDrop(PM_TreeModel model) {
		super(model);
		// Registers this window as gesture listener, so dragGestureRecognized runs for copy or
		// move gestures; the DropTarget on the next line sends drop events for the same actions to
		// this window's DropTargetListener methods.
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
		new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}

	/**
	 * Base rule: no node can be dragged, and subclasses widen it. It is checked before any
	 * transferable is built.
	 */
	protected boolean canDrag(TreeNode node) {
		return false;
	}

	/**
	 * Base rule: no tree node payload is accepted. canAccept asks this only for tree-node
	 * payloads, never for thumbnail payloads.
	 */
	protected boolean canDrop(DefaultMutableTreeNode target, Object transferData) {
		return false;
	}

	// ------------------------------ drag source ------------------------------

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		Point p = dge.getDragOrigin();
		TreePath path = getPathForLocation(p.x, p.y);
		// A gesture over empty tree space has no path, so no drag starts.
		if (path == null) return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (!canDrag(node)) return;
		PM_Sequence seq = (node.getUserObject() instanceof PM_Sequence s) ? s : null;
		// Count carried with the drag: a directory node counts its picture list, a sequence node
		// gives its size, and any other node gives 0.
		int size = (node instanceof PM_TreeModelTLPD.NodeTLPD n) ? n.getPictureList().size() : (seq == null ? 0 : seq.getSize());
		// The move flag is true only for a MOVE gesture; a copy gesture yields false.
		PM_TransferableTreeNode t = new PM_TransferableTreeNode(this, node, seq, DragAndDropType.TREE_NODE, size,
				dge.getDragAction() == DnDConstants.ACTION_MOVE);
		// The drag starts with the no-drop cursor, and the drag source dragEnter and dragExit
		// switch between the drop and no-drop cursors.
		dragSource.startDrag(dge, DragSource.DefaultMoveNoDrop, t, this);
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
		dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
		dse.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

	// ------------------------------ drop target ------------------------------

	@Override
	public void dragEnter(DropTargetDragEvent e) {
		// Entering runs the same acceptance test as hovering.
		dragOver(e);
	}

	@Override
	public void dragOver(DropTargetDragEvent e) {
		// With no node under the cursor, canAccept returns false and the drag is rejected.
		if (canAccept(PM_DataFlavor.getTransferData(e.getTransferable()), nodeAt(e.getLocation()))) {
			e.acceptDrag(e.getDropAction());
		} else {
			e.rejectDrag();
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent e) {
		dragOver(e);
	}

	@Override
	public void dragExit(DropTargetEvent e) {
	}

	@Override
	public void drop(DropTargetDropEvent e) {
		// The test is repeated at drop time, so a drop is completed only on a node that passes
		// canAccept now.
		Object data = PM_DataFlavor.getTransferData(e.getTransferable());
		DefaultMutableTreeNode target = nodeAt(e.getLocation());
		if (!canAccept(data, target)) {
			e.rejectDrop();
			return;
		}
		e.acceptDrop(e.getDropAction());
		// Completion is reported before doDrop runs, so the drag source sees success even if a
		// later dialog is cancelled.
		e.dropComplete(true);
		// dialogs may follow: leave the drop handler first
		SwingUtilities.invokeLater(() -> doDrop(data, target));
	}

	private DefaultMutableTreeNode nodeAt(Point p) {
		TreePath path = getPathForLocation(p.x, p.y);
		// Null when the point is over no row.
		return (path == null) ? null : (DefaultMutableTreeNode) path.getLastPathComponent();
	}

	private boolean canAccept(Object data, DefaultMutableTreeNode target) {
		if (target == null) return false;
		// Thumbnails are accepted only on the album node currently selected in PM_ModifyAlbum.
		if (data instanceof PM_TransferablePictureView) {
			return target == PM_ModifyAlbum.getInstance().getSelectedNode() && target.getUserObject() instanceof PM_SequenceAlbum;
		}
		// A tree-node payload needs a source node and the subclass's canDrop consent.
		if (!(data instanceof PM_TransferableTreeNode tn) || tn.getSourceNode() == null || !canDrop(target, data)) return false;
		DefaultMutableTreeNode src = tn.getSourceNode();
		// A directory node is not moved, so no containment check is needed for it.
		if (src instanceof PM_TreeModelTLPD.NodeTLPD) return true;
		// move inside this tree: not the root, not into itself or below itself
		return src.getRoot() == treeModel.getRootNode() && src.getParent() != null && !src.isNodeDescendant(target);
	}

	private void doDrop(Object data, DefaultMutableTreeNode target) {
		if (data instanceof PM_TransferablePictureView pv) {
			// The album check is asked again because doDrop runs after the drop handler returned;
			// nothing is appended when it fails.
			if (PM_ModifyAlbum.getInstance().canDrop(target)) appendPictureList(pv.getPictureList());
			return;
		}
		// Only tree-node payloads reach this cast, since canAccept rejects every other type.
		DefaultMutableTreeNode src = ((PM_TransferableTreeNode) data).getSourceNode();
		// a sequence node takes the dropped node beside it, a folder takes it inside
		DefaultMutableTreeNode folder = (target.getUserObject() instanceof PM_Sequence)
				? (DefaultMutableTreeNode) target.getParent() : target;
		if (src instanceof PM_TreeModelTLPD.NodeTLPD n) {
			newAlbum(folder, n);
		} else {
			// The child count is read after removal, so dropping a node on its own parent puts it
			// last: a parent with 3 children, src among them, has 2 left and src is inserted at 2.
			treeModel.removeNode(src);
			treeModel.insertNode(src, folder, folder.getChildCount());
			// Runs after the insert, so it sees the node's new parent.
			updatePaths(src);
			setSelectionPath(getTreePath(src));
		}
		// Listeners are told after every tree-node drop, even when newAlbum returned early without
		// creating anything.
		fireChangeListener();
	}

	/**
	 * New album in folder holding the pictures of the directory node that are in no album yet.
	 */
	private void newAlbum(DefaultMutableTreeNode folder, PM_TreeModelTLPD.NodeTLPD dirNode) {
		List<PM_Picture> pictures = new ArrayList<>();
		for (PM_Picture pic : dirNode.getPictureList()) {
			// Only pictures that are in no album yet are taken.
			if (!pic.meta.hasAlbumSequence()) pictures.add(pic);
		}
		// With nothing to add, no dialog opens and no album is made.
		if (pictures.isEmpty()) return;
		Collections.sort(pictures, PM_Utils.SORT_TIME_ORDER);
		String name = getNewNameDialog(dirNode.getIndexFile().getName(), PM_I18n.getMsg("winTreeNewSequenceName"));
		// A null name ends here without creating anything.
		if (name == null) return;
		String folderPath = PM_TreeModel.getPathFromNode(folder);
		// The folder path and the name are joined by a dot, so folder path trips and name rome
		// give trips.rome; an empty folder path gives just the name.
		String path = folderPath.isEmpty() ? name : folderPath + "." + name;
		PM_Sequence closed = new PM_SequenceExtended("????????", pictures);
		closed.makeSequence();
		closed.setLongName(name);
		closed.setPath(path);
		PM_SequenceAlbum album = new PM_SequenceAlbum();
		// Short name is a followed by the next free album number, so 12 gives a12.
		album.setShortName("a" + PM_Sequence.getNextFreeAlbumSequenceNumber());
		album.setSeqClosed(closed);
		album.setLongName(name);
		album.setPath(path);
		album.setSize(pictures.size());
		DefaultMutableTreeNode albumNode = new DefaultMutableTreeNode(album);
		// The new album goes first in folder and becomes the selection.
		treeModel.insertNode(albumNode, folder, 0);
		setSelectionPath(getTreePath(albumNode));
	}
}
