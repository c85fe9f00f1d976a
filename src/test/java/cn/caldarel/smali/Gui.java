package cn.caldarel.smali;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;

/**
 * Finds the program's own windows and components, the way a user sees them, and waits for
 * the work they start on their own threads.
 */
public class Gui {

	public static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	public static <T> T first(Container root, Class<T> type) {
		return all(root, type).get(0);
	}

	public static void click(Container root, String label) {
		for (AbstractButton b : all(root, AbstractButton.class)) {
			if (label.equals(b.getText())) {
				b.doClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** The newest open window of that class, such as the one a button has just opened. */
	public static <T extends Frame> T frame(Class<T> type) {
		T found = null;
		for (Frame f : Frame.getFrames()) {
			if (type.isInstance(f) && f.isVisible()) {
				found = type.cast(f);
			}
		}
		if (found == null) {
			throw new AssertionError("no window " + type.getSimpleName());
		}
		return found;
	}

	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}
}
