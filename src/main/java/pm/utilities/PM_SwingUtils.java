package pm.utilities;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Swing helpers.
 */
public class PM_SwingUtils {

	private static final String TAG = PM_SwingUtils.class.getSimpleName();

	/** All components of the class below container, depth first in component order. */
	public static <T extends JComponent> List<T> getDescendantsOfType(Class<T> clazz, Container container) {
		List<T> list = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (clazz.isInstance(c)) list.add(clazz.cast(c));
			if (c instanceof Container) list.addAll(getDescendantsOfType(clazz, (Container) c));
		}
		return list;
	}
}
