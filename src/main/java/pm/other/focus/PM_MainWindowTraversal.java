/*
 * Focus traversal policy that moves the focus between the sub windows of the main window rather
 * than between single components. Every method ignores the container and component it is given and
 * works on the ordered list from getTransversalList: the left window's sub windows followed by
 * those of the selected right window. The position comes from SubWindowBaseUI's current sub
 * window, stepping wraps at both ends, and the component returned is the target sub window's
 * stored focus.
 */
package pm.other.focus;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.List;

import pm.other.logging.PM_Log;
import pm.window.windows_main.PM_WindowMain;
import pm.window.windows_sub.SubWindowBaseUI;

public class PM_MainWindowTraversal extends FocusTraversalPolicy {


    private static final String    TAG             = PM_MainWindowTraversal.class.getSimpleName();


    //////////////////////////////////////////////////////////////////////////////////////////
    // Interface
    //////////////////////////////////////////////////////////////////////////////////////////



	@Override
	public Component getComponentAfter(Container aContainer, Component aComponent) {

        // The target is the stored focus of the next sub window, not a component that follows
        // aComponent.
        SubWindowBaseUI next = getNext();
        return getFocus(next);
	}


	@Override
	public Component getComponentBefore(Container aContainer, Component aComponent) {

        SubWindowBaseUI previous = getPrevious();
        previous.toString();
        return getFocus(previous);
	}

	@Override
	public Component getFirstComponent(Container aContainer) {
        // The first and default components both come from the first sub window; an empty list
        // throws IndexOutOfBoundsException here.
        SubWindowBaseUI subWindow = getTransversalList().get(0);
        return getFocus(subWindow);
    }

	@Override
	public Component getLastComponent(Container aContainer) {
        List<SubWindowBaseUI> transversalList = getTransversalList();
        SubWindowBaseUI lastFocus = transversalList.get(transversalList.size() - 1);
        return getFocus(lastFocus);
	}

	@Override
	public Component getDefaultComponent(Container aContainer) {
        SubWindowBaseUI subWindow = getTransversalList().get(0);
        return getFocus(subWindow);
	}


    public static List<SubWindowBaseUI> getTransversalList() {

        PM_WindowMain wnd = PM_WindowMain.getInstance();

        // Right-side entries are appended to the list the left window returns, and that list goes
        // back to callers, who may add to it further.
        List transversalList = wnd.getWindowLeft().getFocusTraversalList();
        List transversalListRight = wnd.getWindowRight().getWindowSelected().getFocusTraversalList();
        transversalList.addAll(transversalListRight);

        return transversalList;
    }

    ////////////////////////////////////////////////////////////////////
    // Helper
    ////////////////////////////////////////////////////////////////////

    private SubWindowBaseUI getNext() {
        List< SubWindowBaseUI > transversalList = getTransversalList();
        SubWindowBaseUI curent = SubWindowBaseUI.getCurrentSubWindow();
        // indexOf gives -1 when the current sub window is not in the list.
        int index = transversalList.indexOf(curent);

        // The last entry, or an unknown current sub window, wraps to the first. Example: with size
        // 3, index 2 gives get(0), and index -1 also gives get(0).
        if(index >= 0 && index < transversalList.size() - 1){
            return transversalList.get(index+1);
        }

        return transversalList.get(0);
    }

    private SubWindowBaseUI getPrevious() {
        List< SubWindowBaseUI > transversalList = getTransversalList();
        SubWindowBaseUI curent = SubWindowBaseUI.getCurrentSubWindow();
        int index = transversalList.indexOf(curent);

        // Index 0 or -1 wraps to the last entry. Example: with size 3, index 0 gives get(2).
        if(index <= 0){
            return transversalList.get(transversalList.size()-1);
        }

        return transversalList.get(index-1);
    }

    ////////////////////////////////////////////////////////////////////
    // Internal
    ////////////////////////////////////////////////////////////////////

    private static Component getFocus(SubWindowBaseUI subWindow) {

        if(subWindow==null) {
            PM_Log.inst().prog(TAG, "subWindow == Null");
            return null;
        }

        // The sub window's remembered focus component is what receives the focus.
        Component focus = subWindow.getCurentFocus();

        if(focus == null) {
            PM_Log.inst().prog(TAG, "PM_MainWindowTraversal#getFocus(). focus null. Subwindow = " + subWindow);
            return null;
        }

        // A disabled focus is only logged and is still returned.
        if(!focus.isEnabled()){
            PM_Log.inst().prog(TAG, "PM_MainWindowTraversal#getFocus(). focus not enabled. focus = " + focus);
        }

        return focus;
    }

}
