/*
 * Holds the designer's tabbed workspace, with design, XML style, XML model, code, console and
 * optional help panes in the tab order that DxMainFrame's view handlers index. A single DxProject
 * is current at a time: setProject builds a widget from its style and model text, and
 * updateProject copies the design target's size, model and style back before any save. The new,
 * load, save, export and exit paths all rely on that sync, and they consult DxMainFrame for
 * dialogs, options and enabling.
 */
package com.gp.design.designer;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxText;
import com.gp.api.swing.MxComponent;
import com.gp.client.MxWidget;
import com.gp.client.license.MxLicenseKey;
import com.gp.design.designer.pane.DxCodePanel;
import com.gp.design.designer.pane.DxConsole;
import com.gp.design.designer.pane.DxXmlModelPanel;
import com.gp.design.designer.pane.DxXmlStylePanel;
import com.gp.design.help.gui.DxHelpSplitPane;
import com.gp.design.widget.color.GpColorSpace;
import com.gp.gallery.qx.QxChartGalleryPanel;
import com.gp.wcis3D.ExImageServer;
import com.gp.xml.XmlReader;

import java.io.File;

import javax.swing.JOptionPane;

public class DxMainPanel extends DxTabPanel
{
 protected DxDesignPanel  designPanel;
 protected DxXmlStylePanel xmlStylePanel;
 protected DxXmlModelPanel xmlModelPanel;
 protected DxCodePanel codePanel;
 protected DxConsole console;
 protected DxHelpSplitPane helpPanel;

 public DxProject project;

 /**
  * A null project becomes an empty DxProject. The image server is then bound to the design target
  * and the console output stream, so it relies on the panes created by buildTabs.
  */
 public DxMainPanel(final DxProject aProject)
  {
   super();
   setProject(aProject != null ? aProject : new DxProject());
   ExImageServer.init(designPanel.getTarget(), console.out, null);
  }

 /**
  * Returns true when there is nothing to save, when the project is unchanged, or after a silent
  * auto-save. Answering No, or closing the prompt, also returns true and discards the changes. A
  * failed save or Cancel returns false, which callers treat as abort.
  */
 public boolean saveCurrentProject()
  {
   // Check for project
   if(project != null && project.style != null)
    {
     updateProject();
     // Unchanged projects need no prompt; with auto-save on, projects that already have a file are
     // saved silently, and new ones or those whose save failed are asked about.
     if(!project.changed())
      return true;
     else if(DxMainFrame.options.autoSave && !project.isNew() && project.save())
      return true;
     else switch(DxMainFrame.showYesNoCancelDialog(MxResourceRepository.getLocalString("Confirm"), MxResourceRepository.getLocalString("%DoYouWantToSaveThisChart", "Do you want to save this chart?"))) {
      case JOptionPane.YES_OPTION:
       if(!project.save())
        return false;
       break;
      case JOptionPane.CANCEL_OPTION:
       return false;
     }
    }
   return true;
  }


 protected void updateTitle(){ DxMainFrame.setTitle(project.fileName); }


 // Commands...

 /**
 UI File | New handler
 */
 public void projectNew()
  {
   // Stops when the user cancels saving the current project, and leaves it untouched when the
   // gallery returns no widget or no style. The gallery style is copied before the project is
   // built from it, and the gallery model is kept as XML text.
   if(project != null)
    if(!saveCurrentProject())
     return;
   MxWidget aWidget = QxChartGalleryPanel.open(this);
   if(aWidget == null || aWidget.style == null)
    return;
   DxProject aProject = new DxProject((MxWidgetStyle)aWidget.style.copy());
   if(aWidget.getModel() != null)
    aProject.model = new MxText(aWidget.getModel().toXML());
   setProject(aProject);
   GpColorSpace.Default.reset();
  }

 public void expertMode(boolean anExpertMode)
  { designPanel.getDesignTable().setExpertMode(anExpertMode); }

 /**
 UI File | Save handler
 */
 public void projectSave()
  {
   this.updateProject();
   project.save();
  }

 /**
 UI File | Save As handler
 */
 public void projectSaveAs()
  {
   this.updateProject();
   project.saveAs();
   updateTitle();
  }

 /**
 UI File | Load handler
 */
 public void projectLoad()
  {
   if(project != null)
    if(!saveCurrentProject()) return;
   // A null result from DxProject.load leaves the current project in place.
   DxProject aProject = DxProject.load(); if(aProject == null) return;
   setProject(aProject);
   this.repaint();
  }

 /**
 UI File | Print handler
 */
 public void print()
  {
   if(designPanel.getTarget() != null)
    designPanel.getTarget().print(project.fileName);
  }

 /**
 UI File | Export handler
 */
 public void export() {
  // Does nothing when no file is chosen; write failures are reported instead of propagating.
  File aFile = DxMainFrame.getFileToExport();
  if(aFile != null)
   try { designPanel.getTarget().saveTo(aFile); }
   catch(Exception anException) { DxMainFrame.report(anException); }
 }

 public void setStyle(final MxWidgetStyle aStyle)
  {
   // The current model is captured before the widget is replaced and set back afterwards, so
   // switching the style keeps the data.
   MxWidgetModel aModel = designPanel.getTarget().getWidget().getModel();
   project.style = aStyle;
   designPanel.getTarget().setWidget
    (aStyle.newComponent(MxLicenseKey.newClientLicense(MxComponent.License)));
   designPanel.updateDesignTable();
   designPanel.getTarget().getWidget().setModel(aModel);
  }

 public MxWidgetStyle getStyle()
  {
   MxWidget aWidget = designPanel.getTarget().getWidget();
   return aWidget == null ? null : aWidget.style;
  }


 public void stop()
  {
   if(helpPanel != null)
    helpPanel.stop();
  }

 /**
 Builds MxTabPane
 */
 protected void buildTabs()
  {
   // The license is set before any pane is built so the widgets they create use it. If the help
   // pane throws SecurityException it is left out, and tab index 5 does not exist.
   MxComponent.License = DxLicenseKey.internal;
   designPanel = new DxDesignPanel();
   xmlStylePanel = new DxXmlStylePanel(this);
   xmlModelPanel = new DxXmlModelPanel(this);
   console = new DxConsole();
   codePanel = new DxCodePanel(this);
   try { helpPanel = new DxHelpSplitPane(); }
   catch(SecurityException anException) {}

   super.addPane(designPanel);
   super.addPane(xmlStylePanel);
   super.addPane(xmlModelPanel);
   super.addPane(codePanel);
   super.addPane(console);
   if(helpPanel != null)
    super.addPane(helpPanel);
  }


 public void setProject(final DxProject aProject)
  {
   project = aProject;
   updateTitle();
   MxWidget aWidget = null;
   // With no style the design panel receives a null widget. Otherwise the widget's model is
   // rebuilt from the project's stored model text through XmlReader.Builtin.
   if(project.style != null)
    {
     aWidget = project.style.newComponent(MxLicenseKey.newClientLicense(MxComponent.License));
     if(aWidget.getModel() != null)
      aWidget.setModel(aWidget.getModel().newInstance(project.model.toString(), XmlReader.Builtin));
    }
   designPanel.setWidget(aWidget, project.width, project.height);
   xmlStylePanel.reset();
   xmlModelPanel.reset();
   DxMainFrame.setEnabled();
   setSelectedIndex(0);
  }

 /**
  * A target without a model stores "<xml/>"; width, height and style are always read from the
  * design target.
  */
 public final void updateProject()
  {
   project.width  = designPanel.getTarget().getWidth();
   project.height = designPanel.getTarget().getHeight();
   MxWidgetModel aModel = designPanel.getTarget().getModel();
   project.model.text.value = aModel == null ? "<xml/>" : aModel.toXML();
   // Update styles
   project.style = designPanel.getTarget().getStyle();
  }

 public void setWidgetModel(MxWidgetModel aModel)
  { designPanel.getTarget().setModel(aModel); }

 public MxWidgetModel getWidgetModel()
  { return designPanel.getTarget().getModel(); }

 public DxConsole getConsole()
  { return console; }

 public DxHelpSplitPane getHelpPanel()
  { return helpPanel; }

 public void setDividerLocation(int aDividerLocation)
  { designPanel.setDividerLocation(aDividerLocation); }
}
