/*
 * Stand-in for the browser's Java plug-in bridge to the JavaScript window of the page that holds
 * an applet, which cannot be had outside a browser. It runs no script: each window records the
 * scripts it is asked to run (eval), so that a test can read them.
 *
 * The JDK has a module jdk.jsobject with this package, so this class is seen only when that module
 * is left out, at compile time and at run time: --limit-modules java.se.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Vector;
import java.util.WeakHashMap;

public class JSObject {

	/**
	 * One window per applet, as in a page.
	 */
	private static final WeakHashMap windows = new WeakHashMap();

	private final Vector scripts = new Vector();

	/**
	 * Returns the window of the page that holds the applet.
	 */
	public static JSObject getWindow(Applet applet) {
		synchronized (windows) {
			JSObject window = (JSObject) windows.get(applet);
			if (window == null) {
				window = new JSObject();
				windows.put(applet, window);
			}
			return window;
		}
	}

	/**
	 * Records the script; the result is always null.
	 */
	public Object eval(String script) {
		scripts.addElement(script);
		return null;
	}

	/**
	 * Returns the scripts asked of this window so far, oldest first.
	 */
	public String[] getScripts() {
		synchronized (scripts) {
			String[] result = new String[scripts.size()];
			scripts.copyInto(result);
			return result;
		}
	}
}
