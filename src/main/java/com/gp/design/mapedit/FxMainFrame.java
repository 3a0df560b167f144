/*
 * Builds the map editor's main window: the map panel's toolbar sits at the top, its menu bar
 * becomes the frame's menu bar, and a tab panel holding the map, XML and help panes fills the
 * centre. Project commands are forwarded to the map panel; new, open and import then reset the XML
 * panel, while save and save-as leave it alone. launch installs the look and feel and shows the
 * frame, and report prints license details to the console.
 */
package com.gp.design.mapedit;

import com.gp.MxResourceRepository;
import com.gp.client.license.MxLicenseKey;
import com.gp.design.designer.DxPaneInterface;
import com.gp.design.designer.dialogs.DxMetalScheme;
import com.gp.design.designer.options.DxOptions;
import com.gp.design.mapedit.view.FxHlpPanel;
import com.gp.design.mapedit.view.FxMapPanel;
import com.gp.design.mapedit.view.FxTabPanel;
import com.gp.design.mapedit.view.FxXmlPanel;

import java.awt.BorderLayout;
import java.awt.event.WindowListener;
import java.beans.EventHandler;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class FxMainFrame extends JFrame
{
  public final FxMapPanel mapPanel = new FxMapPanel(this);
  public final FxXmlPanel xmlPanel = new FxXmlPanel();
  public final FxHlpPanel hlpPanel = new FxHlpPanel();
  
  /**
   * Field initializers run in declaration order, so the three panels already exist when this array
   * is built; declaring this field above them would pass nulls to the tab panel.
   */
  private FxTabPanel tabPanel = new FxTabPanel(new DxPaneInterface[] { mapPanel, xmlPanel, hlpPanel });
  
  public void setZoom(float zoom)
  {
      tabPanel.setZoom(zoom);
  }

  public FxMainFrame()
  {
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(mapPanel.getToolBar(), BorderLayout.PAGE_START);
    getContentPane().add(tabPanel, BorderLayout.CENTER);
    setJMenuBar(mapPanel.getMenuBar());

    // The window stays open until projectExit decides what to do.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    // Closing the window routes to projectExit
    addWindowListener(EventHandler.create(WindowListener.class, this, "projectExit", null,
        "windowClosing"));
    mapPanel.setCurrentFile(null);
  }

  /**
   * The closing listener finds this method by its name string, so renaming it breaks window
   * closing.
   */
  public void projectExit() throws IOException
  {
    mapPanel.projectExit();
  }

  public void projectNew()
  {
    mapPanel.projectNew();
    xmlPanel.reset();
  }

  public void projectOpen()
  {
    mapPanel.projectOpen();
    xmlPanel.reset();
  }

  public void projectOpen(String fileName)
  {
    mapPanel.projectOpen(fileName);
    xmlPanel.reset();
  }

  public void projectSave()
  {
    mapPanel.projectSave();
  }

  public void projectSaveAs()
  {
    mapPanel.projectSaveAs();
  }

  public void projectImportMap()
  {
    mapPanel.projectImportMap();
    xmlPanel.reset();
  }

  /**
   * Launch this application as a standalone program.
   */
  public static void launch() throws IllegalAccessException,
      UnsupportedLookAndFeelException, InstantiationException, ClassNotFoundException, IOException
  {
    MetalLookAndFeel.setCurrentTheme(new DxMetalScheme(new DxOptions()));
    UIManager.setLookAndFeel("com.gp.design.lnf.MxLookAndFeel");
    // The frame is created only after the look and feel is set, so its components take that look
    // when they are built.
    FxMainFrame frame = new FxMainFrame();
    frame.setIconImage(MxResourceRepository.getImage(frame, "mapicon16.gif"));
    frame.setSize(500, 400);
    frame.setVisible(true);
  }

  /**
   * Simply reports informations about current user license at a console.
   */
  public static void report(String text)
  { // Try to read a client license
    MxLicenseKey key = MxLicenseKey.newClientLicense(text, false);
    // A status of 0 from the client parse leads to a second parse as a server license, whose
    // result is then reported whatever its status.
    if (key.status == 0)
    { // Maybe its a server license?
      key = MxLicenseKey.newServerLicense(text, false);
    }
    System.out.println(key.getStatus());
    System.out.println("Computers:" + key.numberOfLicenses);
    System.out.println("Processors:" + key.numberOfProcessors);
    System.out.print(key.isClient() ? "Client " : "Server ");
    System.out.print(key.isProfessional() ? "Pro " : "Ent ");
    // The type words are printed without a newline, so a professional client key with flags 6
    // prints "Client Pro WAN" and then "LAN" on the next line; with neither bit set the line is
    // left unterminated.
    if ((key.flags & 2) != 0)
    {
      System.out.println("WAN ");
    }
    if ((key.flags & 4) != 0)
    {
      System.out.println("LAN ");
    }
  }

}
