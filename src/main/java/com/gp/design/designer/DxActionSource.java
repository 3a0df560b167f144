package com.gp.design.designer;

import com.gp.design.mapedit.action.FxActionManager;
import com.gp.design.mapedit.action.factory.FxAbstractAction;
import com.gp.design.mapedit.action.factory.FxActionSource;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 The designer's actions and menu bar, read by the map editor's reader from an action map resource
 in this package. Each action calls a public method of the target by name (e.g. projectNew on
 DxMainFrame). The recent projects menu is put right after the item of the "load" action.
*/
public class DxActionSource extends FxActionSource
{
 /**
  * Action command of the menu item that the recent projects menu follows; it must match the name
  * of the load action in the action map.
  */
 private static final String ReopenAfter = "load";

 public DxActionSource(Object aTarget, String aResource)
  {
   // The designer has no undo history of its own; the manager only serves the reader.
   super(aTarget, new FxActionManager(), getPath(aResource));
   addReopenMenu(getMenuBar());
  }

 /**
  Returns the named action, or null when the map does not define it (the designer defines no
  undo/redo actions, which the reader looks up).
 */
 public FxAbstractAction getAction(String aName)
  { return (FxAbstractAction)getActionMap().get(aName); }

 /** Resource path of a name relative to this package */
 private static String getPath(String aResource)
  {
   if(aResource.startsWith("/"))
    return aResource;
   String aClass = DxActionSource.class.getName();
   // A name relative to this package, e.g. "designer.xml" becomes
   // "/com/gp/design/designer/designer.xml"; a name starting with '/' is kept as it is.
   return "/" + aClass.substring(0, aClass.lastIndexOf('.') + 1).replace('.', '/') + aResource;
  }

 private static void addReopenMenu(JMenuBar aMenuBar)
  {
   if(aMenuBar == null)
    return;
   for(int anI = 0; anI < aMenuBar.getMenuCount(); anI ++)
    {
     JMenu aMenu = aMenuBar.getMenu(anI);
     if(aMenu == null)
      continue;
     for(int aJ = 0; aJ < aMenu.getMenuComponentCount(); aJ ++)
      {
       Component anItem = aMenu.getMenuComponent(aJ);
       // Only the first item with this command gets the menu; without such an item no recent
       // projects menu is added.
       if(anItem instanceof JMenuItem && ReopenAfter.equals(((JMenuItem)anItem).getActionCommand()))
        {
         // Placed at aJ + 1, so it comes right after the load item, not at the end of the menu.
         aMenu.insert(new DxReopenProjectMenu(), aJ + 1);
         return;
        }
      }
    }
  }
}
