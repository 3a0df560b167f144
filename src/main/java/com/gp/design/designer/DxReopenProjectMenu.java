/*
 * Menu of recently opened projects: it rebuilds its items from the stored recent list each time
 * its popup opens, and opens the chosen project in the main frame.
 */
package com.gp.design.designer;

import com.gp.MxResourceRepository;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class DxReopenProjectMenu extends JMenu implements ActionListener {
   public DxReopenProjectMenu() { super(MxResourceRepository.getLocalString("%MainMenu.Reopen", "Reopen"));}

   public void setPopupMenuVisible(boolean b) {
      removeAll();
      String[] recentProjects = DxMainFrame.options.getRecentProjects();
      // Each item's text is a project path, which Swing also uses as the item's action command.
      for(int i=0; i < recentProjects.length; i++) {
         JMenuItem m = new JMenuItem(recentProjects[i]);
         m.addActionListener(this);
         add(m);
      }
      super.setPopupMenuVisible(b);
   }

   public void actionPerformed(ActionEvent e) {
      // Stops when saveCurrentProject returns false, leaving the current project open.
      if(!DxMainFrame.anInst.saveCurrentProject()) return;
      DxProject project;
      try {
         project = DxProject.read(e.getActionCommand(), true);
      } catch(FileNotFoundException fnf) {
         // A path that no longer exists is dropped from the recent list.
         DxMainFrame.options.delRecentProject(e.getActionCommand());
         return;
      } catch(RuntimeException re) {
         DxMainFrame.report(re);
         return;
      }
      DxMainFrame.anInst.setProject(project);
   }
}
