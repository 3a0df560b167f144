/*
 * Runs the designer's main window: launch reads startup flags, sizes and centers the single shared
 * frame, builds the menu from an action map that calls back into the instance handlers here, and
 * shows license warnings. updateLookAndFeel builds a new DxMainPanel each time it runs, keeping or
 * loading the project, and makes it the frame's content. The static anInst points at the current
 * panel, and the other handlers either forward to it or read its state. Closing goes through
 * exitApplication, which may cancel; otherwise it saves options and disposes the frame, which ends
 * the process.
 */
package com.gp.design.designer;

import com.gp.MxResourceRepository;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.chartpanel.DxSplashWindow;
import com.gp.design.designer.dialogs.DxAboutDialog;
import com.gp.design.designer.dialogs.DxFileChooser;
import com.gp.design.designer.options.DxDatabaseOptionPanel;
import com.gp.design.designer.options.DxImportOptionPanel;
import com.gp.design.designer.options.DxOptions;
import com.gp.design.designer.options.DxSetupPanel;
import com.gp.design.designer.pane.DxConsole;
import com.gp.design.help.gui.DxHelpSplitPane;
import com.gp.design.widget.dialog.GpDialog;
import com.gp.gallery.qx.QxChartGalleryPanel;
import com.gp.wcis3D.ExImageServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

/**
 Main class that contains UI controler methods (action handlers)
 This allows to call UI controller methods from XML menu bar resource, or by hot keys
*/
public class DxMainFrame
{
 public final static DxOptions options;

 public void projectNew()  { anInst.projectNew();  }
 public void projectLoad() { anInst.projectLoad(); }
 public void projectSave() { anInst.projectSave(); }
 public void projectSaveAs() { anInst.projectSaveAs(); }

 /**
  * Starts the embedded image server through the console only when it is not already running; a
  * start failure is reported and the help pane still opens on the configured port. The thread then
  * pauses 200 ms before repainting, and an interrupt just ends the pause early.
  */
 public void preview()
 {
  if(ExImageServer.isRunning())
   {}
  else
   try { anInst.console.startServer(); }
   catch(Exception aException) { report(aException); }
  DxHelpSplitPane.open("http://localhost:" + options.embeddedServerPort);
  try { Thread.sleep(200); }
  catch(InterruptedException anException) {}
  anInst.repaint();
 }

 public void print()  { anInst.print();   }
 public void export() { anInst.export();  }

 /**
  * Re-evaluates enabled state after the setup dialog, since the options it edits include the
  * license key that setEnabled reads.
  */
 public void editOptions()
 {
  DxSetupPanel.getDefaultInstance().edit(frame, options);
  setEnabled();
 }

 public void exit() { exitApplication(); }

 public void viewChart()   { anInst.setSelectedIndex(0); }
 public void viewStyle()   { anInst.setSelectedIndex(1); }
 public void viewModel()   { anInst.setSelectedIndex(2); }
 public void viewCode()    { anInst.setSelectedIndex(3); }
 public void viewConsole() { anInst.setSelectedIndex(4); }
 public void viewHelp()    { anInst.setSelectedIndex(5); }

 public void showAboutDialog() { aboutDialog(); }

 /**
  * Enables the editing panes and the listed actions only when a project with a style is loaded and
  * the license status is not 0, 1, 4 or 5. It returns early while anInst is null, which is the
  * case while the first DxMainPanel is still being constructed. The actions block is skipped until
  * launch has created the action source.
  */
 static void setEnabled()
  {
   if(anInst == null)
    return;
   boolean isEnabled = (anInst.project != null && anInst.project.style != null);
   switch(options.licenseKey.status) {
    case 1: isEnabled = false; break;
    case 0: isEnabled = false; break;
    case 4: isEnabled = false; break;
    case 5: isEnabled = false; break;
   }
   anInst.setEnabled(anInst.xmlStylePanel, isEnabled);
   anInst.setEnabled(anInst.xmlModelPanel, isEnabled);
   anInst.setEnabled(anInst.codePanel, isEnabled);
   anInst.setEnabled(anInst.console, isEnabled);
   if(actions != null)
    {
     actions.getAction("print").setEnabled(isEnabled);
     actions.getAction("preview").setEnabled(isEnabled);
     actions.getAction("save").setEnabled(isEnabled);
     actions.getAction("saveAs").setEnabled(isEnabled);
     actions.getAction("export").setEnabled(isEnabled);
     actions.getAction("viewStyle").setEnabled(isEnabled);
     actions.getAction("viewModel").setEnabled(isEnabled);
     actions.getAction("viewCode").setEnabled(isEnabled);
     actions.getAction("viewConsole").setEnabled(isEnabled);
    }
  }

 
 /**
  * Stores the flag in options, so it is written out on exit, and passes it to the design table of
  * the current panel.
  */
 public void expertModeOn()
  { DxMainPanel anInst = DxMainFrame.anInst; options.expertMode = true;  anInst.expertMode(true); }
 public void expertModeOff()
  { DxMainPanel anInst = DxMainFrame.anInst; options.expertMode = false; anInst.expertMode(false); }



 /**
  * Reads the saved options once at class load; frame and every other static member below depend on
  * them.
  */
 static
  {
   options = DxOptions.read();
  };

 public static DxActionSource actions;

 /**
  Main window of application
 */
 public static final JFrame frame = new JFrame();

 public static DxMainPanel anInst;

 public static DxMainPanel getDefaultInstance() { return anInst; }

 /** Program entry point
 */
 public static void launch(final String[] args)
  {
   // Registers the custom look and feel under a display name so it can be chosen;
   // updateLookAndFeel applies it later.
   UIManager.installLookAndFeel("WebCharts3D", "com.gp.design.lnf.MxLookAndFeel");

   // Check for arguments
   for(int anI = 0; anI < args.length; anI ++)
    {
     // The -lic flag only runs the license check and exits, before any window or splash is
     // created.
     if(args[anI].equals("-lic"))
      {
       DxLicenseKey.check();
       System.exit(0);
      }
    }

   DxSplashWindow aSW = new DxSplashWindow(); aSW.display();
   QxChartGalleryPanel.init();

   // Init Window
   {
    // The frame takes two thirds of the screen and is centered; for a 1920x1080 screen that gives
    // 1280x720 at (320, 180).
    Dimension aSize  = Toolkit.getDefaultToolkit().getScreenSize();
    int aWidth  = aSize.width  * 2 / 3;
    int aHeight = aSize.height * 2 / 3;
    int anX     = aSize.width  / 2 - aWidth  / 2;
    int anY     = aSize.height / 2 - aHeight / 2;
    frame.setBounds(anX, anY, aWidth, aHeight);
   } // end of init

   // A new DxMainFrame is passed as the target whose public handler methods the named actions
   // invoke.
   actions = new DxActionSource(new DxMainFrame(), "ActionMap");
   JMenuBar aMenuBar = actions.getMenuBar();
   frame.setJMenuBar(aMenuBar);

   {
    String aStrExpertMode;
    if(options.expertMode)
     aStrExpertMode = "expertModeOn";
    else aStrExpertMode = "expertModeOff";
    // Ticks the expert-mode menu item that matches the saved option; getMenuItem throws if no item
    // with that action command exists.
    JMenuItem anEMItem = getMenuItem(frame.getJMenuBar(), aStrExpertMode);
    ((JCheckBoxMenuItem)anEMItem).setSelected(true);
   }

   // Closing is handled by hand so exitApplication can keep the window open when the user cancels
   // saving; once it disposes the frame, windowClosed ends the JVM with status 0.
   frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
   frame.addWindowListener(new WindowAdapter()
    {
     public void windowClosing(WindowEvent e) { exitApplication(); }
     public void windowClosed(WindowEvent e) { System.exit(0); }
    });

   updateLookAndFeel();
   QxChartGalleryPanel.getDefaultInstance();
   aSW.destroy(); // close
   frame.setIconImage(MxResourceRepository.getFrameIcon(frame));
   frame.setVisible(true);

   // Warn about license state
   switch(options.licenseKey.status) {
    case 0: message("license_invalid", 0); break;
    case 1: message("license_expired", 0); break;
    case 2:
     if(options.licenseKey.getDaysLeft() <= 7)
      message("lincese_evaluation", options.licenseKey.getDaysLeft()); break;
    case 4: message("license_upgrade", 0); break;
    case 5: message("license_exceeded", 0); break;
   }

   // With no style loaded, the new-project gallery is opened, queued so that it runs after the
   // frame has been shown.
   if(anInst.project.style == null)
    {
     SwingUtilities.invokeLater(new Runnable()
      {
       public void run() { anInst.projectNew(); }
      });
    };

  }

 /**
  Used when changing look and feel option to update all GUI components
  using new look and feel
 */

 public static void updateLookAndFeel()
  {
   try {
    if(options.gui.useSystemLF)
     UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    else UIManager.setLookAndFeel("com.gp.design.lnf.MxLookAndFeel");
   }
   catch(ClassNotFoundException anException)    { report(anException); }
   catch(InstantiationException anException)    { report(anException); }
   catch(IllegalAccessException anException)    { report(anException); }
   catch(UnsupportedLookAndFeelException anException) { report(anException); }
   // The wait cursor is always restored in the finally block, even if rebuilding the panel throws.
   frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   try {

    // The shared file chooser is refreshed only on a rebuild, because on first start it has not
    // yet been shown under a different look and feel.
    if(anInst != null)
     updateUI(DxFileChooser.getDefaultInstance());

    DxProject aProject = null;
    // A rebuild keeps the open project by syncing it from the old panel; on first start the last
    // saved project is loaded if its file still exists, and a missing file just gives an empty
    // project, as does an unreadable one after it is reported.
    if(anInst != null)
     {
      anInst.updateProject();
      aProject = anInst.project;
     }
    else if(options.lastProject != null && new File(options.lastProject).exists())
     {
      try {
       DxFileChooser.getDefaultInstance().setCurrentDirectory(new File(options.lastProject).getParentFile());
       aProject = DxProject.read(options.lastProject);
      }
      catch(FileNotFoundException anException)
       {}
      catch(RuntimeException anException)
       { report(anException); }
     }
    // Every call replaces the content pane with a fresh panel. setEnabled is called again at the
    // end because during construction anInst still holds the previous panel or null.
    anInst = new DxMainPanel(aProject);
    frame.setContentPane(anInst);
    if(anInst.getHelpPanel() != null)
     anInst.getHelpPanel().setHelpFont(options.gui.theme.helpFont);
    anInst.expertMode(options.expertMode);

    // call to update
    SwingUtilities.updateComponentTreeUI(frame);
    DxImportOptionPanel.onUIChanged();
    DxDatabaseOptionPanel.onUIChanged();
    DxSetupPanel.onUIChanged();
    setEnabled();
   }
   finally { frame.setCursor(Cursor.getDefaultCursor()); }
  }

 /**
  Saves the current project and options, then closes the main window
 */
 public static void exitApplication()
  {
   // Returns without closing when saving is cancelled or fails, and re-shows the frame. Only
   // projects that have a file are remembered as lastProject. A failed options write is ignored,
   // so the help panel is still stopped and the frame still disposed.
   try {
    if(!anInst.saveCurrentProject())
     {
      frame.setVisible(true);
      return;
     }
    if(!anInst.project.isNew())
     options.lastProject = anInst.project.fileName;
    options.write();
   }
   catch(IOException anException) {}
   anInst.stop();
   frame.dispose();
  }

 /**
  * Climbs from the component to its topmost ancestor so the whole window containing it gets the
  * new UI; a null component does nothing.
  */
 private static void updateUI(JComponent c)
  {
   Container aContainer = c;
   if(aContainer != null)
    {
     while(aContainer.getParent() != null)
      aContainer = aContainer.getParent();
     SwingUtilities.updateComponentTreeUI(aContainer);
    }
  }


 /**
  If initialization error
 */
 public static void initError(Throwable e)
  {
   // Reports the root cause: the title is its simple class name plus its message, e.g.
   // java.io.IOException "disk full" gives "IOException disk full". The dialog shows the full
   // stack trace, then the process exits with status 4.
   while(e.getCause() != null)
    e = e.getCause();
   String aTitle  = e.getClass().getName();
   int aDotS = aTitle.lastIndexOf('.');
   if(aDotS != -1) aTitle = aTitle.substring(aDotS + 1);
   String aText;
   if(e.getLocalizedMessage() == null || e.getLocalizedMessage().length() == 0)
    aText = e.getMessage();
   else aText = e.getLocalizedMessage();
   aTitle += ' ' + aText;
   StringWriter aWriter = new StringWriter();
   PrintWriter aPW = new PrintWriter(aWriter);
   e.printStackTrace(aPW);
   aPW.flush();
   showErrorDialog(aTitle, aWriter.toString());
   e.printStackTrace(System.out);
   System.exit(4);
  }

 /**
  Reports error
 */
 public static final void report(Throwable e)
  {
   // Unwraps causes through MxRuntimeException.getCause. getClass().toString() yields "class
   // java.lang.X", and cutting at the last dot leaves "X". The stack trace goes to the designer
   // console when one exists, else to standard error.
   while(MxRuntimeException.getCause(e) != null)
    e = MxRuntimeException.getCause(e);
   String aTitle  = e.getClass().toString();
   int aDotS = aTitle.lastIndexOf('.');
   if(aDotS != -1) aTitle = aTitle.substring(aDotS + 1);
   showErrorDialog(aTitle, e.getLocalizedMessage());
   DxConsole aConsole = (anInst == null) ? null : anInst.getConsole();
   if(aConsole != null) { aConsole.out.println(); e.printStackTrace(aConsole.out); aConsole.out.flush(); }
   else e.printStackTrace();
  }

 /**
  * Shows only the file name, so "/charts/a/sales.xml" gives "sales.xml" ahead of the fixed product
  * text.
  */
 public static void setTitle(String aFileName)
  { frame.setTitle(new File(aFileName).getName() + " - " + "WebCharts3D 5.1"); }

 /**
  Asks client to specify file to export to
 */
 public static File getFileToExport()
  {
   // Allows naming a file that does not exist yet for the export and resets the chooser to
   // must-exist afterwards, even when the dialog throws.
   DxFileChooser aFile = DxFileChooser.getDefaultInstance();
   aFile.setMustExist(false);
   try { return aFile.getFile(frame, MxResourceRepository.getLocalString("%File.Export", "Export"), MxFileFilter.getExportFilters(options.licenseKey), null); }
   finally { aFile.setMustExist(true); }
  }

 /**
  The file relative to the folder aRoot when it lies inside it, else the file itself
 */
 public static File makeRelative(File aFile, String aRoot)
  {
   // The separator appended to the root keeps "/data/proj" from matching "/data/project2/x"; with
   // root "/data", "/data/a/b.xml" becomes "a/b.xml".
   String root = new File(aRoot).getAbsolutePath() + File.separator, path = aFile.getAbsolutePath();
   return path.startsWith(root) ? new File(path.substring(root.length())) : aFile;
  }

 public static File getFileToSave(final MxFileFilter aFileFilter)
  {
   DxFileChooser aFile = DxFileChooser.getDefaultInstance();
   return aFile.getFileToSave(frame, MxResourceRepository.getLocalString("%File.Save", "Save"), aFileFilter);
  }

 public static File getFileToLoad(final MxFileFilter aFileFilter)
  {
   DxFileChooser aFile = DxFileChooser.getDefaultInstance();
   return aFile.getFileToLoad(frame, MxResourceRepository.getLocalString("%File.Load", "Load"), aFileFilter);
  }

 public static void showErrorDialog(String aTitle, String aText)
  {
   JOptionPane.showMessageDialog(frame, aText, aTitle, JOptionPane.ERROR_MESSAGE);
  }

 /**
  * Yes returns true because JOptionPane's YES_OPTION and OK_OPTION share the value 0; No or
  * closing the dialog returns false.
  */
 public static boolean showConfirmDialog(String aTitle, String aSaveChanges)
  { return JOptionPane.showConfirmDialog(frame, aSaveChanges, aTitle, JOptionPane.YES_NO_OPTION)
             == JOptionPane.OK_OPTION; }

 /**
  * Does nothing when the resource is missing or empty; each '%' in the text is replaced by the
  * number, so "ends in % days" with 5 becomes "ends in 5 days".
  */
 private static void message(final String aResourceName, final int aVindIndex)
  {
   String aString = MxResourceRepository.getResourceAsString(aResourceName);
   if(aString == null || aString.length() == 0)
    return;
   StringBuffer aSB = new StringBuffer();
   for(int anI = 0; anI < aString.length(); anI ++) // each '%' is replaced by the value
    if(aString.charAt(anI) == '%')
     aSB.append(aVindIndex);
    else aSB.append(aString.charAt(anI));
   JOptionPane.showMessageDialog(frame, aSB.toString(), MxResourceRepository.getLocalString("Attention"), JOptionPane.WARNING_MESSAGE);
  }

 /**
  * Returns the raw JOptionPane result, which includes CLOSED_OPTION when the dialog is dismissed.
  */
 public static int showYesNoCancelDialog(String aTitle, String aSaveChanges)
  {
   return JOptionPane.showConfirmDialog(frame, aSaveChanges, aTitle, JOptionPane.YES_NO_CANCEL_OPTION);
  }

 public static void showMessageDialog(String aMessage)
  {
   JOptionPane.showMessageDialog(frame, aMessage);
  }

 /**
  * Searches each top-level menu depth-first for a case-insensitive action command match and throws
  * instead of returning null.
  */
 private static JMenuItem getMenuItem(final JMenuBar aMenuBar, final String aFor)
  {
   for(int anI = 0; anI < aMenuBar.getMenuCount(); anI ++)
    {
     JMenuItem aMI = getMenuItem(aMenuBar.getMenu(anI), aFor);
     if(aMI != null)
      return aMI;
    }
   throw new RuntimeException("No menu");
  }

 /**
  * An item matches itself first; only JMenu items are searched further, through their menu
  * components.
  */
 private static JMenuItem getMenuItem(final JMenuItem aMenu, final String aFor)
  {
   if(aMenu.getActionCommand().equalsIgnoreCase(aFor))
    return aMenu;
   if(!(aMenu instanceof JMenu))
    return null;
   JMenu aTheMenu = (JMenu)aMenu;
   for(int anI = 0; anI < aTheMenu.getMenuComponentCount(); anI ++)
    {
     Component aMIC = aTheMenu.getMenuComponent(anI);
     if(aMIC instanceof JMenuItem)
      {
       JMenuItem aMI;
       if((aMI = getMenuItem((JMenuItem)aMIC, aFor)) != null)
        return aMI;
      }
    }
   return null;
  }

 /**
  * Searches a popup's items and any nested popups in component order and returns the first match
  * or null.
  */
 private static JMenuItem getMenuItem(final JPopupMenu aMenu, final String aFor)
  {
   for(int anI = 0; anI < aMenu.getComponentCount(); anI ++)
    {
     Component aMIC = aMenu.getComponent(anI);
     if(aMIC instanceof JMenuItem)
      {
       JMenuItem aMI;
       if((aMI = getMenuItem((JMenuItem)aMIC, aFor)) != null)
        return aMI;
      }
     else if(aMIC instanceof JPopupMenu)
      {
       JMenuItem aMI;
       if((aMI = getMenuItem((JPopupMenu)aMIC, aFor)) != null)
        return aMI;
      }
    }
   return null;
  }

 /**
  Shows OK/Cancel dialog and returns true if OK was pressed
 */
 public static boolean showOkCancelDialog(JPanel aPanel)
  { return GpDialog.Open(frame, aPanel, aPanel.getName(), GpDialog.OK+GpDialog.CANCEL)
             == GpDialog.OK; }

 public static DxProject getCurrentProject() { return anInst.project; }

 public static void aboutDialog()
  {
   // The about box is owned by the frame only while the frame is visible. It is modal, so this
   // call blocks until any mouse press inside it disposes it. The box is centered on the screen
   // rather than on the frame.
   final JDialog aSplash = new JDialog(frame.isVisible() ? frame : null);
   aSplash.setUndecorated(true);
   aSplash.setModal(true);
   DxAboutDialog anADL = new DxAboutDialog();
   aSplash.setContentPane(anADL);
   aSplash.pack();
   aSplash.addMouseListener(new MouseListener()
    {
     public void mouseClicked(MouseEvent e) {}
     public void mousePressed(MouseEvent e) { aSplash.dispose(); }
     public void mouseReleased(MouseEvent e) {}
     public void mouseEntered(MouseEvent e) {}
     public void mouseExited(MouseEvent e) {}
    });

    {
     Dimension aSize = Toolkit.getDefaultToolkit().getScreenSize();
     aSplash.setLocation(aSize.width / 2 - aSplash.getWidth() / 2, aSize.height / 2 - aSplash.getHeight() / 2);
    }

   aSplash.setVisible(true);
  }
}
