package pm.other.index;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pm.other.picture.PM_Picture;

/**
 * Selection, delete marks and focus moves of one index.
 */
public class PM_IndexController {
	private static final String TAG = PM_IndexController.class.getSimpleName();

	private final PM_Index index;
	private final Set<PM_Picture> selected = new HashSet<>();
	private final Set<PM_Picture> marked = new HashSet<>();
	private PM_Picture anchor = null;

	PM_IndexController(PM_Index index) {
		this.index = index;
	}

	public List<PM_Picture> getPictureListDisplayed() {
		return index.indexData.getPictureList();
	}

	public List<PM_Picture> getSelectedPictures() {
		List<PM_Picture> l = getPictureListDisplayed();
		l.retainAll(selected);
		return l;
	}

	public int sizeDisplayed() {
		return index.indexData.getPictureSize();
	}

	public int sizeSelected() {
		return getSelectedPictures().size();
	}

	/** the selected pictures when picture is one of them, else only picture */
	public List<PM_Picture> getSelectedOr(PM_Picture picture) {
		List<PM_Picture> l = selected.contains(picture) ? getSelectedPictures() : new ArrayList<>();
		if (l.isEmpty())
			l.add(picture);
		return l;
	}

	public void rereadAllThumbs() {
		for (PM_Picture p : getPictureListDisplayed())
			p.removeImageThumbnail();
		repaintViewport();
	}

	public void repaintViewport() {
		index.getIndexView().repaintViewport();
	}

	public boolean isSelected(PM_Picture picture) {
		return selected.contains(picture);
	}

	public boolean isMarked(PM_Picture picture) {
		return marked.contains(picture);
	}

	public void toggleSelection(PM_Picture picture) {
		if (!selected.remove(picture))
			selected.add(picture);
		anchor = picture;
		index.getIndexView().selectionChanged();
	}

	/** selects from the last toggled picture up to this one */
	public void selectBlock(PM_Picture picture) {
		int a = index.indexData.indexOf(anchor), b = index.indexData.indexOf(picture);
		if (a < 0)
			a = b;
		for (int i = Math.min(a, b); i <= Math.max(a, b) && i >= 0; i++)
			selected.add(index.indexData.getPicture(i));
		index.getIndexView().selectionChanged();
	}

	/** selects all pictures, or none when all are selected */
	public void selectAll() {
		if (sizeSelected() == sizeDisplayed())
			selected.clear();
		else
			selected.addAll(getPictureListDisplayed());
		index.getIndexView().selectionChanged();
	}

	public void toggleMark(PM_Picture picture) {
		if (!marked.remove(picture))
			marked.add(picture);
		index.getIndexView().repaintPictureView(picture);
	}

	/** removes all pictures marked with DELETE from the index */
	public void removeMarked() {
		List<PM_Picture> l = new ArrayList<>(marked);
		marked.clear();
		index.indexData.removePictureList(l);
		repaintViewport();
	}

	/** forgets selections and marks of pictures no longer in the index */
	void retainDisplayed() {
		List<PM_Picture> l = getPictureListDisplayed();
		selected.retainAll(l);
		marked.retainAll(l);
	}

	/** moves the focus from picture in the direction of the arrow key */
	public void selectNextPictureView(PM_Picture picture, int keyCode) {
		int i = index.indexData.indexOf(picture), cols = index.getIndexView().getColumns();
		switch (keyCode) {
		case KeyEvent.VK_LEFT:
			i--;
			break;
		case KeyEvent.VK_RIGHT:
			i++;
			break;
		case KeyEvent.VK_UP:
			if (i < cols) {
				index.getIndexView().getDefaultFocusToolBar().requestFocusInWindow();
				return;
			}
			i -= cols;
			break;
		case KeyEvent.VK_DOWN:
			i = Math.min(i + cols, sizeDisplayed() - 1);
			break;
		default:
			return;
		}
		if (i >= 0 && i < sizeDisplayed())
			index.getIndexView().requestFocus(index.indexData.getPicture(i), 1);
	}

	/** focus to picture (e.g. where a slideshow ended) */
	public void requestFocus(PM_Picture picture) {
		if (index.indexData.hasPicture(picture))
			index.getIndexView().requestFocus(picture, 1);
	}
}
