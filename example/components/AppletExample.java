import com.gp.api.swing.applet.MxApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The chart applet in a frame, with the stub and context a browser would give it: the page's
 * params xmlStyle, xmlModel and refresh, and a context that prints the documents the applet asks
 * it to show. A click on a bar runs the style's action.
 */
@SuppressWarnings("removal")
public class AppletExample {
  /**
   * The page parameters the browser would pass; getParameter returns null for any name not put
   * here.
   */
  static final Map<String, String> PARAMS = new HashMap<>();
  static {
    PARAMS.put("xmlStyle", "<frameChart is3D=\"false\"><elements action=\"http://localhost/detail?col=$(colLabel)\"/></frameChart>");
    PARAMS.put("xmlModel", "<XML type=\"default\"><COL>2005</COL><COL>2006</COL><COL>2007</COL>"
        + "<ROW col0=\"120\" col1=\"180\" col2=\"240\">Sales</ROW><ROW col0=\"90\" col1=\"150\" col2=\"130\">Costs</ROW></XML>");
    PARAMS.put("refresh", "0"); // seconds between reloads of xmlModelURL; 0: none
  }

  public static void main(String[] args) {
    // The applet is a Swing component, so it is built, added and started on the event thread.
    SwingUtilities.invokeLater(() -> {
      MxApplet applet = new MxApplet();
      // Set before init, because Applet reads its parameters and code base through the stub.
      applet.setStub(new Stub(applet));
      JFrame frame = new JFrame("AppletExample");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(applet);
      frame.setSize(500, 360);
      // Browser order: init once the applet is in its frame, start after the frame is shown.
      applet.init();
      frame.setVisible(true);
      applet.start();
    });
  }

  static class Stub implements AppletStub, AppletContext {
    private final Applet applet;

    Stub(Applet applet) {
      this.applet = applet;
    }

    public boolean isActive() { return true; }
    /**
     * The document base is the code base, the current directory.
     */
    public URL getDocumentBase() { return getCodeBase(); }
    public URL getCodeBase() {
      try {
        // the applet reads its wcapplet.xml (license, XML parser) here; without one it reports the
        // missing file and keeps its defaults
        return new File(".").toURI().toURL();
      } catch (MalformedURLException e) {
        // A file: URL always has a protocol handler, so this is not expected.
        throw new IllegalStateException(e);
      }
    }
    public String getParameter(String name) { return PARAMS.get(name); }
    public AppletContext getAppletContext() { return this; }
    /**
     * The frame fixes the size, so resize requests are ignored.
     */
    public void appletResize(int width, int height) {}

    /**
     * No audio, images or other applets by name are offered; all give null.
     */
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    /**
     * The hosted applet is the only one in this context.
     */
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    /**
     * Prints the document instead of opening it; the bar-click action shows up here.
     */
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
    public void showStatus(String status) { System.out.println("status: " + status); }
    /**
     * No stream store: set drops the stream, get returns null and there are no keys.
     */
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
  }
}
