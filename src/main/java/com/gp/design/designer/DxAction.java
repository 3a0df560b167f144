package com.gp.design.designer;

import com.gp.design.mapedit.action.factory.FxStandardAction;

/**
 * Swing action that calls a public no-argument method of its target by name, e.g. "paste" on a
 * text area. The designer's panes build their popup menus and key bindings from it.
 */
public class DxAction extends FxStandardAction
{
 /**
  @param aTarget object whose method is called
  @param aName   caption, also the action's name
  @param anIcon  icon resource path, or null
  @param aMethod name of the public method to call on the target
  @param aGroup  button group name, or null
  @param aHotKey shortcut such as "Ctrl+C" or "F3", or null
 */
 public DxAction(Object aTarget, String aName, String anIcon, String aMethod, String aGroup, String aHotKey)
  { super(aTarget, aName, anIcon, aHotKey, aGroup, aMethod, null); }
}
