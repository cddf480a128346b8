/*
 * Builds the grouping card from a form sub-window placed above a group index sub-window, wires the
 * two to each other, and gives the form one PM_WindowGroupData built over the index. Any change to
 * the index's pictures makes the form show again what the pictures share, unless the action string
 * contains "removeAll". doGruppieren recomputes the shared values, then for every displayed
 * picture merges in the form's index words, sets category and date when the form gives them, and
 * repaints that picture's views; the form is refreshed last.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.function.Consumer;

import javax.swing.JPanel;

import pm.other.index.PM_Index;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.SubWindowGroupFormUI;
import pm.window.windows_sub.SubWindowGroupIndexUI;

/**
 * Card "windowGroup": the pictures of the group index get the index-1/index-2 words, category and
 * date typed in the form above it.
 */
@SuppressWarnings("serial")
public class PM_WindowGroup extends PM_WindowBase implements PM_Interface {

	private static final String TAG = PM_WindowGroup.class.getSimpleName();

	private final SubWindowGroupFormUI form;
	private final SubWindowGroupIndexUI indexUI;
	private final PM_WindowGroupData groupData;

	public PM_WindowGroup(ComponentAdapter componentAdapter) {
		super(componentAdapter);
		form = new SubWindowGroupFormUI(this);
		indexUI = new SubWindowGroupIndexUI(this);
		form.setSubWindowIndex(indexUI);
		indexUI.setSubWindowForm(form);
		// The index must exist before groupData and the change listener use it; the inherited base
		// methods then act on this group index.
		index = indexUI.getIndex();
		groupData = new PM_WindowGroupData(index);
		form.setGroupData(groupData);
		// the form shows what the pictures of the group have in common ("removeAll" disables it)
		index.indexData.addChangeListener(action -> {
			if (!action.getString().contains("removeAll")) form.setValuesInUpperPanel();
			return true;
		});
		setLayout(new BorderLayout());
		add(PM_Utils.getScrollPane((JPanel) form.getWindow(), false), BorderLayout.NORTH);
		add(indexUI.getWindow(), BorderLayout.CENTER);
	}

	/**
	 * Writes the form's values into every picture of the group.
	 */
	public void doGruppieren() {
		if (!indexUI.isButtonGroupEnabled()) return;
		// This must run before the loop, because getGleicheIndizes1/2 return the words shared
		// right now, and setIndex removes exactly those from each picture.
		groupData.setValues();
		SortedSet<String> new1 = PM_WindowGroupData.words(form.getIndex_1());
		SortedSet<String> new2 = PM_WindowGroupData.words(form.getIndex_2());
		String qs = form.getQsChanged();
		// An invalid date in the form leaves every picture's date as it is.
		Date date = form.changeDate.dateCorrect() ? form.changeDate.getDate() : null;
		for (PM_Picture pic : groupData.getPictureList()) {
			setIndex(pic.meta.getIndex1(), groupData.getGleicheIndizes1(), new1, form.indizes1Loeschen(), pic.meta::setIndex1);
			setIndex(pic.meta.getIndex2(), groupData.getGleicheIndizes2(), new2, form.indizes2Loeschen(), pic.meta::setIndex2);
			// An empty category text leaves categories unchanged; any other text must parse as an
			// int.
			if (!qs.isEmpty()) pic.meta.setCategory(Integer.parseInt(qs));
			if (date != null) pic.meta.setDateCurrent(LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()));
			PM_Index.repaintAllPictureViews(pic);
		}
		form.setValuesInUpperPanel();
	}

	/**
	 * Words common to the group are replaced by the form's words; the others stay unless they are
	 * to be deleted.
	 */
	private static void setIndex(String current, SortedSet<String> common, SortedSet<String> form, boolean deleteOthers,
			Consumer<String> setter) {
		// Example: current "a b c", common {a}, form {x} and deleteOthers false give {b, c, x},
		// written as "b c x"; with deleteOthers true only "x" remains. The setter runs only when
		// the word set differs, so unchanged pictures are not written.
		SortedSet<String> words = PM_WindowGroupData.words(deleteOthers ? null : current);
		words.removeAll(common);
		words.addAll(form);
		if (!words.equals(PM_WindowGroupData.words(current))) setter.accept(String.join(" ", words));
	}

	@Override
	public boolean displayedPicture(PM_Picture picture) {
		return index.indexData.hasPicture(picture);
	}

	@Override
	public boolean appendPictureList(List<PM_Picture> pictureList) {
		return index.indexData.appendPictureList(pictureList);
	}

	@Override
	public boolean requestToChangeWindow(PM_WindowBase newWindow, PM_WindowBase oldWindow) {
		return true;
	}

	@Override
	public List<SubWindowBaseUI> getFocusTraversalList() {
		return new ArrayList<>(List.of(form, indexUI));
	}

	@Override
	public String getF1HelpID() {
		return "gui-group";
	}
}
