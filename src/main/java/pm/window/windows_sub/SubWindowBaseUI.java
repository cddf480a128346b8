/*
 * Base for the sub windows: it builds a sub window in init, keeps static track of every sub window
 * and of the current one, and colors headers and focused components to show where focus is. init
 * calls the overridable createSubwindowHeader, then createWindowComplete, then
 * addComponentsToSubWindow, so subclasses must create anything those methods use before calling
 * init. setCurrentSubWindow and initCurrentSubWindow switch the current sub window by header color
 * only. setCurrentFocus also moves the focus coloring and records the focus component. Components
 * join keyboard traversal through addComponent and newLine, which forward to the
 * PM_SubWindowTraversal made in init.
 */
package pm.window.windows_sub;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import pm.other.focus.PM_SubWindowTraversal;
import pm.other.index.PM_Index;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_PictureView;
import pm.other.sequence.PM_TreeWindow;
import pm.utilities.PM_Interface;

public class SubWindowBaseUI implements PM_Interface {

	private static final String TAG = SubWindowBaseUI.class.getSimpleName();
	private static SubWindowBaseUI currentSubWindow = null;
	private final SubWindowBaseUI instance;
	/**
	 * Each constructed sub window is added here by init or the deprecated constructor; this class
	 * only adds to the list, and checkAllSubWindows reads it.
	 */
	protected static List<SubWindowBaseUI> allSubWindows = new ArrayList<>();
	private Component defaultFocus;
	private Component currentFocus = null;
	protected WindowHeader subWindowHeader;
	protected Container windowComplete;
	protected PM_SubWindowTraversal subWindowTraversal;
	protected PM_Index index = null;
	private PM_TreeWindow treeWindow = null;

	public SubWindowBaseUI() {
		instance = this;
	}

	protected void init() {
		// A subclass that calls setIndex before init gets the index linked back to this sub
		// window; otherwise index is still null and this step is skipped.
		if (index != null) {
			index.setSubWindow(this);
		}
		// The header must exist before createWindowComplete, since subclasses place its panel in
		// the window. If a subclass does not override createSubwindowHeader, this returns null and
		// setSubWindow throws a NullPointerException.
		subWindowHeader = createSubwindowHeader();
		subWindowHeader.setSubWindow(this);
		windowComplete = createWindowComplete();
		// Default and current focus both start on the header panel. addComponentsToSubWindow may
		// move the default focus through setDefaultFocus, while currentFocus stays on the header
		// panel until setCurrentFocus changes it.
		defaultFocus = subWindowHeader.getPanel();
		currentFocus = defaultFocus;
		subWindowTraversal = new PM_SubWindowTraversal(this, windowComplete, subWindowHeader);
		addComponentsToSubWindow();
		if (defaultFocus != subWindowHeader.getPanel()) {

		}
		allSubWindows.add(this);
		// When the header panel gains focus, it passes focus on to the default focus component,
		// which is still the header itself if no subclass changed it.
		subWindowHeader.getPanel().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) {
				String headerName = instance.getHeader().getHeaderText();
				Component component = SubWindowBaseUI.this.getDefaultFocus();
				if (component != null) {
					component.requestFocusInWindow();
				}
			}

			public void focusLost(FocusEvent evt) {
				String headerName = instance.getHeader().getHeaderText();
			}
		});
	}

	/*
		Methods to be overridden by the sub classes
	 */
	protected JPanel createWindowComplete() {
		PM_Log.inst().prog(TAG, "#createWindowComplete. must be override");
		return null;
	}

	protected void addComponentsToSubWindow() {
		PM_Log.inst().prog(TAG, "#addComponentsToSubWindow. Must override");
	}

	protected WindowHeader createSubwindowHeader() {
		PM_Log.inst().prog(TAG, "#createSubwindowHeader. must be override");
		return null;
	}

	public PM_Index getIndex() {
		return index;
	}

	/*
	 * if the panel which sets the focus is not part of the current sub window,
	 * at first the current sub window must be changed
	 */
	public static void setCurrentFocus(final SubWindowBaseUI subWindowBaseUI, final Component focusOwner) {
		// Within the same sub window only the component colors move: the old focus component gets
		// the window background and the new one the focus color.
		if (currentSubWindow == subWindowBaseUI) {
			currentSubWindow.setBackground(currentSubWindow.getCurentFocus(),
				COLOR_WINDOW_BACKGROUND);
			currentSubWindow.setBackground(focusOwner,
				COLOR_COMPONENT_FOCUS);
			getCurrentSubWindow();
			currentSubWindow.setCurentFocus(focusOwner);
			return;
		}
		// Switching windows needs currentSubWindow to be set already, by initCurrentSubWindow or
		// setCurrentSubWindow; if it is null, this line throws a NullPointerException. The old
		// window's header and focus component get the focus-lost colors before the new window
		// becomes current.
		currentSubWindow.setHeaderBackgroundColor(COLOR_HEADER_FOCUS_LOST);
		currentSubWindow.setBackground(currentSubWindow.getCurentFocus(),
			COLOR_COMPONENT_FOCUS_LOST);
		subWindowBaseUI.setHeaderBackgroundColor(COLOR_HEADER_FOCUS);
		subWindowBaseUI.setBackground(focusOwner, COLOR_COMPONENT_FOCUS);
		subWindowBaseUI.setCurentFocus(focusOwner);
		currentSubWindow = subWindowBaseUI;
	}

	public void requestFocus() {
		// Windows with an index leave focus to the index focus manager; others refocus the last
		// recorded focus component.
		if (index != null) {
			index.getIndexFocusManager().requestFocus();
		} else {
			getCurentFocus().requestFocusInWindow();
		}
	}

	public Component getCurentFocus() {
		return currentFocus;
	}

	private void setCurentFocus(final Component component) {
		// A null component is logged and ignored, and the previous focus is kept.
		if (component == null) {
			PM_Log.inst().error(TAG, "#setCurentFocus. Focus = null", null);
			return;
		}
		if (index != null) {
			// For a picture view in an index window, the index focus manager is also told which
			// picture has focus.
			if (component instanceof PM_PictureView) {
				PM_PictureView picView = (PM_PictureView) component;
				index.getIndexFocusManager().setFocus(picView.getPicture());
			}
		}
		currentFocus = component;
	}

	/*
	 * sets the background of a component; panels, trees, tabbed panes and
	 * combo boxes keep their background
	 */
	public void setBackground(final Component cmp, final Color color) {
		if (cmp instanceof JButton) {
		}
		if (cmp instanceof JSpinner) {
			final JSpinner spinner = (JSpinner) cmp;
			// Assumes the spinner uses a DefaultEditor; any other editor type throws
			// ClassCastException here.
			JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) spinner.getEditor();
			editor.getTextField().setBackground(color);
		} else if (cmp instanceof PM_PictureView) {
			// graphic panel to display the graphics
			final PM_PictureView picView = (PM_PictureView) cmp;
			// Picture views are only repainted; the color argument is not applied to them.
			picView.repaint();
		} else if (cmp instanceof JPanel || cmp instanceof JTree
			|| cmp instanceof JTabbedPane || cmp instanceof JComboBox) {

		} else {
			cmp.setBackground(color);
		}
	}

	public static boolean setCurrentSubWindow(final SubWindowBaseUI subWindowBaseUI) {
		SubWindowBaseUI oldSubWindow = getCurrentSubWindow();
		// Returns false and changes nothing if the window is already current; otherwise only
		// header colors change, not component colors or focus.
		if (oldSubWindow == subWindowBaseUI) {
			return (false);
		}
		if (oldSubWindow != null) {
			oldSubWindow.setHeaderBackgroundColor(COLOR_HEADER_FOCUS_LOST);
		}
		currentSubWindow = subWindowBaseUI;
		subWindowBaseUI.setHeaderBackgroundColor(COLOR_HEADER_FOCUS);
		return (true);
	}

	public static SubWindowBaseUI getCurrentSubWindow() {
		return (currentSubWindow);
	}

	private void setHeaderBackgroundColor(final Color color) {
		// Only the header panel and its direct children are recolored, not deeper nested
		// components. This needs subWindowTraversal, so it works only after init or the deprecated
		// constructor.
		subWindowTraversal.getSubWindowHeader().getPanel().setBackground(color);
		final Component[] components = subWindowTraversal.getSubWindowHeader()
			.getPanel().getComponents();
		for (final Component component : components) {
			component.setBackground(color);
		}

	}

	public Container getWindow() {
		return (windowComplete);
	}

	public WindowHeader getHeader() {
		return (subWindowHeader);
	}

	public void setHeaderText(final String text) {
	}

	public Component getDefaultFocus() {
		return (defaultFocus);
	}

	public void setDefaultFocus(final Component component) {
		defaultFocus = component;
	}

	/*
	mark this sub window as the current one, but do not set the focus
	 */
	public void initCurrentSubWindow() {
		currentSubWindow = this;
		currentSubWindow.setHeaderBackgroundColor(COLOR_HEADER_FOCUS);
	}

	public void setIndex(final PM_Index index) {
		this.index = index;
	}
	public void addComponent(final Component component) {
		// Both this method and addComponentNotToTraversalList install the key bindings; only this
		// one also puts the component into the traversal order.
		subWindowTraversal.keyBindings(component);
		subWindowTraversal.addComponent(component);
	}
	public void addComponentNotToTraversalList(final Component component) {
		subWindowTraversal.keyBindings(component);
	}
	public void newLine(final Component component) {
		// Registers the component as a new line with the traversal, then adds it as addComponent
		// does.
		subWindowTraversal.addNewLine(component);
		addComponent(component);
	}

	/*
	check if all subwindow have set a default focus
	 */
	public static boolean checkAllSubWindows() {
		// Checks every sub window instead of stopping at the first one without a default focus,
		// logging each such window, and returns false if any was found.
		boolean result = true;
		for (final SubWindowBaseUI subWindowBase : allSubWindows) {
			if (subWindowBase.getDefaultFocus() == null) {
				PM_Log.inst()
					.prog(TAG, "#checkAllSubWindows. no default focus for SubWindow: ");
				result = false;
			}
		}
		return (result);
	}

	@Override
	public String toString() {
		// Needs the header, so it fails on an instance that has not been through init or the
		// deprecated constructor.
		return (subWindowHeader.getBigLabel().getText());
	}

	@Deprecated
	public SubWindowBaseUI(final WindowHeader subWindowHeader, final Container windowComplete, final Component defaultFocus) {
		instance = this;
		initDeprecated(subWindowHeader, windowComplete, defaultFocus);
	}

	@Deprecated
	private void initDeprecated(final WindowHeader subWindowHeader, final Container windowComplete, final Component defaultFocus) {
		this.windowComplete = windowComplete;
		this.subWindowHeader = subWindowHeader;
		if (defaultFocus == null) {
			this.defaultFocus = subWindowHeader.getPanel();
		} else {
			this.defaultFocus = defaultFocus;
		}
		this.subWindowHeader.setSubWindow(this);
		this.currentFocus = this.defaultFocus;
		this.subWindowTraversal = new PM_SubWindowTraversal(this, windowComplete,
			subWindowHeader);
		allSubWindows.add(this);
	}

}
