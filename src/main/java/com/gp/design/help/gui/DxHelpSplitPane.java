/*
 * Shows the help system as a split pane: the help panel with contents and search on the left, and
 * an HTML editor pane on the right. One static help model is built from "../help" when the first
 * instance is created and registered with the help URL factory, so "help:" URLs resolve to it.
 * Topics chosen on the left arrive as action events and clicked links arrive through
 * hyperlinkUpdate; both go through setPage, which records a history of visited URLs. Backspace and
 * the popup menu go back through that history. Links aimed at the "browser" target start an
 * external program instead, asking for its location whenever it cannot be launched.
 */
package com.gp.design.help.gui;

import com.gp.MxResourceRepository;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.DxAction;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.designer.DxPaneInterface;
import com.gp.design.designer.dialogs.DxFileChooser;
import com.gp.design.help.build.JpHelpIO;
import com.gp.design.help.build.JpHelpModel;
import com.gp.design.help.build.JpHelpTopic;
import com.gp.design.help.build.JpPathInfo;
import com.gp.design.help.url.JpHelpURLFactory;
import com.gp.design.widget.dialog.GpDialog;
import com.gp.design.widget.misc.GpButtonField;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

//---------------------------------------------------------------------------
public class DxHelpSplitPane extends JSplitPane implements DxPaneInterface, HyperlinkListener, ActionListener
//---------------------------------------------------------------------------
{
  /**
   * Shared by all instances; buildModel sets it once, and pressing Q in the page area replaces it.
   */
  static private JpHelpModel model;

  private JEditorPane area = new HelpArea(this);
  private DxHelpPanel help;
  /**
   * URLs of visited pages, with the current page last; setPage appends and back(URL) truncates.
   */
  private ArrayList history = new ArrayList();
  private DxAction back = new DxAction(this, "Back", (String)null, "back", null, "BACK_SPACE");
  private DxAction copy = new DxAction(area, "Copy", "/toolbarButtonGraphics/general/Copy16.gif", "copy", null, "Ctrl+C");

  /**
   * The currently shown popup, or null; hidePopup clears it.
   */
  private JPopupMenu popup;

  /**
   * Builds the model only when none exists yet. A SecurityException is passed to the caller; any
   * other failure is printed and replaced by an empty model so the viewer still opens. Either
   * model is then registered for "help:" URLs.
   */
  static private void buildModel() throws SecurityException
  {
    if (model == null)
    {
      try {
        model = JpHelpIO.buildHelp("../help");
      }
      catch (SecurityException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        model = new JpHelpModel(JpPathInfo.none());
      }
      JpHelpURLFactory.register(model);
    }
  }
  
  public DxHelpSplitPane() throws SecurityException
  {
    super(JSplitPane.HORIZONTAL_SPLIT);
    
    if (model == null)
    {
      buildModel();
    }

    help = new DxHelpPanel(model);
    help.setActionListener(this);

    area.setEditable(false);
    area.setContentType("text/html");
    area.addHyperlinkListener(this);

    JScrollPane jsp = new JScrollPane(area);

    this.setLeftComponent(help);
    this.setRightComponent(jsp);
    this.setOneTouchExpandable(true);
    // 200 matches the fixed width of the button strip in the help panel.
    this.setDividerLocation(200);

    // Zero minimum sizes let the divider collapse either side completely.
    Dimension minimumSize = new Dimension(0, 0);
    help.setMinimumSize(minimumSize);
    jsp.setMinimumSize(minimumSize);
    try
    {
      // The main page becomes the first history entry.
      setPage(new URL("help:main.html"), true);
    }
    catch (MalformedURLException e)
    {
      throw new RuntimeException(e);
    }
  }
  //---------------------------------------------------------------------------
  public void start()
  //---------------------------------------------------------------------------
  {
    help.start();
  }
  //---------------------------------------------------------------------------
  public void stop()
  //---------------------------------------------------------------------------
  {
    help.stop();
  }
  //---------------------------------------------------------------------------
  public void hyperlinkUpdate(HyperlinkEvent e)
  //---------------------------------------------------------------------------
  {
    if(e.getEventType() == HyperlinkEvent.EventType.ENTERED)
    {
    }
    if(e.getEventType() == HyperlinkEvent.EventType.EXITED)
    {
    }
    // Only activated links are acted on; entering and leaving a link changes nothing.
    if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      // Frame links are handled by the HTML document itself and are not added to history.
      if(e instanceof HTMLFrameHyperlinkEvent)
      {
        HTMLFrameHyperlinkEvent event = (HTMLFrameHyperlinkEvent)e;
        HTMLDocument doc = (HTMLDocument)area.getDocument();
        doc.processHTMLFrameHyperlinkEvent(event);
      }
      else
      {
        URL url = e.getURL();
        // Links targeted at "browser" never load in the pane: file links are resolved to an
        // absolute path and http links are passed unchanged to the external program, while other
        // protocols are ignored.
        if("browser".equals(getHrefTarget(e)))
        {
          if("file".equals(url.getProtocol()))
          {
            try
            {
              String filePath = getAbsoluteFileName(url.getFile());
              if(filePath!=null)
              {
                open((new URL("file", "", -1, filePath)).toExternalForm());
              }
            }
            catch(MalformedURLException ex)
            {
              ex.printStackTrace();
            }
          }
          else if("http".equals(url.getProtocol()))
          {
            open(url.toExternalForm());
          }
          return;
        }
        // class://exec/<className>?<param> instantiates the class and calls its open(String),
        // for links on pages loaded from the help set or from local files
        if(url.getProtocol().equalsIgnoreCase("class") && url.getHost().equals("exec"))
        {
          // Runs only when the page holding the link came from the help set or a local file.
          if(isLocalPage(area.getPage()))
          {
            exec(url.getPath().substring(1), url.getQuery());
          }
        }
        else
        {
          setPage(url, true);
        }
      }
    }
  }
  /**
   * True only for "help" or "file" pages, compared case-insensitively; a null page gives false.
   */
  private boolean isLocalPage(URL page)
  {
    if(page == null)
    {
      return false;
    }
    String protocol = page.getProtocol();
    return "help".equalsIgnoreCase(protocol) || "file".equalsIgnoreCase(protocol);
  }
  /**
   * Tries the name relative to the working directory, then relative to its parent. If neither
   * exists, it shows a warning and returns null, and the caller opens nothing.
   */
  private String getAbsoluteFileName(String fileName)
  {
    String absoluteFilePath = null;
    String filePath = fileName;
    File file = new File(filePath);
    if(file.exists())
    {
      absoluteFilePath = file.getAbsolutePath();
    }
    else
    {
      file = new File("../" + filePath);
      if(file.exists())
      {
        absoluteFilePath = file.getAbsolutePath();
      }
      else
      {
        String message = "Cannot locate " + filePath;
        JOptionPane.showMessageDialog(this, message, "Warning", JOptionPane.WARNING_MESSAGE);
      }
    }
    return absoluteFilePath;
  }
  /**
   * Reads the target attribute of the enclosing anchor; returns null when the source element
   * carries no anchor attributes.
   */
  private String getHrefTarget(HyperlinkEvent e)
  {
    Element ele = e.getSourceElement();
    AttributeSet atr = (AttributeSet)ele.getAttributes().getAttribute(HTML.Tag.A);
    return (atr != null) ? (String)atr.getAttribute(HTML.Attribute.TARGET) : null;
  }
  /**
   * Retries until a launch succeeds: each failure asks the user for a new browser location, and
   * cancelling that dialog ends the loop without opening anything.
   */
  static public void open(String u)
  //--------------------------------------------------------------------------
  {
    while (!launch(DxMainFrame.options.browser, u) && findBrowser());
  }
  static private boolean launch(String command)
  {
    return launch(command, null);
  }
  static private boolean launch(String browser, String u)
  {
    try
    {
      ArrayList args = new ArrayList();
      StringTokenizer st = new StringTokenizer(browser == null ? "null" : browser);
      while (st.hasMoreTokens())
      {
        args.add(st.nextToken());
      }
      if (u != null)
      {
        args.add(u);
      }
      Runtime.getRuntime().exec((String[])args.toArray(new String[args.size()]));
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }
  /**
   * Asks for the browser location with a file chooser filtered to executables and filled with the
   * current setting. On OK the entry is saved to the options, so later launches use it.
   */
  static private boolean findBrowser()
  //--------------------------------------------------------------------------
  {
    JPanel panel = new JPanel();
    panel.setLayout (new GridLayout (2, 1));
    GpButtonField.FileChooser fileChooser = new GpButtonField.FileChooser(new MxFileFilter[]{MxFileFilter.EXE}, new DxFileChooser());
    fileChooser.setText(DxMainFrame.options.browser);
    fileChooser.setReadMode(true);
    panel.add(new JLabel(MxResourceRepository.getLocalString("%Help.FindBrowser", "Enter the location of your web browser below")));
    panel.add(fileChooser);

    // Only the return code OK counts as confirmation; any other result ends the retry loop in
    // open.
    if (GpDialog.OK != GpDialog.Open(DxMainFrame.anInst, panel, MxResourceRepository.getLocalString("%Help.CannotLaunchBrowser", "Unable to launch browser"), GpDialog.OK+GpDialog.CANCEL+GpDialog.VERTICAL))
    {
      return false;
    }
    DxMainFrame.options.browser = fileChooser.getText();
    return true;
  }
  /**
   * The named class needs a public no-argument constructor and a public open(String). A link
   * without a query leaves param null, and the resulting exception is reported like any other
   * failure.
   */
  private void exec(String className, String param)
  { 
    try
    {
      Class cls = Class.forName(className);
      Object obj = cls.newInstance();
      Method method = cls.getMethod("open", new Class[] { String.class });
      method.invoke(obj, new Object[] { param.replace('+', ' ') });
    }
    catch (InvocationTargetException e)
    {
      // Exceptions thrown inside open are unwrapped so the user sees the real error.
      report(e.getTargetException());
    }
    catch (Throwable e)
    {
      report(e);
    }
  }
  private void report(Throwable e)
  {
    // Walks to the root cause and shows its class and message.
    while (e.getCause() != null)
    {
      e = e.getCause();
    }
    JOptionPane.showMessageDialog(this, e.getClass() + "\n\n" + e.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Removes entries from the top until the top is this same URL object, then shows it without
   * adding it again. If the object is not in the history, the history is emptied.
   */
  public void back(URL url)
  {
    while(!history.isEmpty() && history.get(history.size() - 1) != url)
    {
      history.remove(history.size() - 1);
    }
    setPage(url, false);
  }
  //---------------------------------------------------------------------------
  public void back()
  //---------------------------------------------------------------------------
  {
    // The previous page is second from the end; with one entry or none nothing happens.
    if(history.size() > 1) back((URL)history.get(history.size() - 2));
  }
  //---------------------------------------------------------------------------
  synchronized private void setPage(URL url, boolean add)
  //---------------------------------------------------------------------------
  {
    try
    {
      hidePopup();
      if(add && (history.isEmpty() || !url.equals(history.get(history.size() - 1)))) history.add(url);
      area.setPage(url);
    }
    catch(IOException e)
    {
      area.setText(e.getClass().getName() + ":" + e.getMessage());
    }
  }

  public void onShow(){}

  public void onHide()
  {
    hidePopup();
  }

  //---------------------------------------------------------------------------
  public String getTitle()
  //---------------------------------------------------------------------------
  {
    return "Help";
  }

  //---------------------------------------------------------------------------
  public void setHelpFont(Font font)
  //---------------------------------------------------------------------------
  {
    help.setHelpFont(font);
    area.setFont(font);
  }

  /**
   * Topic strings from the left panel: "file:" becomes an absolute file URL, "http:" is used as
   * is, and anything else becomes a help URL with backslashes turned into slashes, e.g.
   * "guide\intro.html" becomes help:guide/intro.html. Null or empty strings are ignored.
   */
  public void actionPerformed(ActionEvent e)
  {
    String topic = e.getActionCommand();
    if (topic != null && topic.length() > 0)
    {
      try
      {
        URL url;
        if(topic.startsWith("file:"))
        {
          String filePath = topic.substring(5);
          File file = new File(filePath);
          filePath = file.getAbsolutePath();
          url = new URL("file", "", -1, filePath);
        }
        else if(topic.startsWith("http:"))
        {
          url = new URL(topic);
        }
        else
        {
          url = new URL("help", "", topic.replace('\\', '/'));
        }
        setPage(url, true);
      }
      catch (MalformedURLException ex)
      {
        area.setText(ex.getMessage());
      }
    }
  }

  //---------------------------------------------------------------------------
  static private class HelpArea extends JEditorPane
  //---------------------------------------------------------------------------
  {
    final private DxHelpSplitPane splitPane;
    public HelpArea(DxHelpSplitPane splitPane)
    {
      this.splitPane = splitPane;
      // Asks the editor to read pages as UTF-8.
      putClientProperty("charset", "UTF-8");
    }

    //---------------------------------------------------------------------------
    public boolean getScrollableTracksViewportWidth()
    //---------------------------------------------------------------------------
    {
      // Text wraps to the viewport width, so there is no horizontal scrolling.
      return true;
    }

    //---------------------------------------------------------------------------
    public void processKeyEvent(KeyEvent e)
    //---------------------------------------------------------------------------
    {
      // Only a Backspace press and the Q key are acted on; key events are not passed to the
      // superclass.
      if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
      {
        if (e.getID() == KeyEvent.KEY_PRESSED)
        {
          splitPane.back();
        }
      }
      else if (e.getKeyCode() == KeyEvent.VK_Q)
      {  
        // reload the help model from disk
        model = JpHelpIO.buildHelp("../help");
        // Keeps the URL factory on the reloaded model so "help:" URLs resolve against the new
        // files.
        JpHelpURLFactory.model = model;
      }
    }

    public void processMouseEvent(MouseEvent e)
    {
      // The popup trigger opens the custom menu instead of the editor's own mouse handling.
      if(e.isPopupTrigger()) splitPane.showPopup(e.getX(), e.getY());
      else super.processMouseEvent(e);
    }

  }

  /**
   * A new menu is built on each call. The Back submenu lists up to nine earlier pages, newest
   * first, e.g. with 15 entries it lists indices 13 down to 5. Each entry shows the topic title if
   * one is known, otherwise the file path.
   */
  private void showPopup(int x, int y)
  {
    popup = new JPopupMenu();
    if(history.size() > 1)
    {
      JMenu jmen = new JMenu("Back");
      for(int i = history.size() - 2; i >= Math.max(0, history.size() - 10); i--)
      {
        final URL url = (URL)history.get(i);
        JpHelpTopic topic = model.path.getTopic(url.getFile());
        JMenuItem jmi = new JMenuItem(topic == null || topic.title == null ? url.getFile() : topic.title);
        jmen.add(jmi);
        jmi.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e)
          {
            // The URL object comes from the history itself, so the identity comparison in
            // back(URL) finds it.
            back(url);
          }
        });

      }
      popup.add(jmen);
      popup.addSeparator();
    }

    popup.add(new JMenuItem(copy));
    popup.show(area, x, y);
  }

  /**
   * Only a visible popup is closed and dropped; an invisible one is kept.
   */
  public void hidePopup()
  {
    if(popup != null && popup.isVisible())
    {
      popup.setVisible(false);
      popup = null;
    }
  }

}
