package com.gp.design.mapedit.action.factory;

import com.gp.design.mapedit.gui.FxButtonIcon;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Base Swing action that carries its name, its group and the object it acts on. It sets the
 * accelerator, command, icon and tooltip from plain strings.
 */
public abstract class FxAbstractAction extends AbstractAction
{
  private final String group;
  private final String name;
  private final Object target;

  public FxAbstractAction(Object target, String name, String icon,
      String hotkey, String group, String tooltip)
  { // Initialize the action with all possible properties
    super(name);
    this.name = name;
    this.group = group;
    this.target = target;
    // Initialize the shortcut keystroke and command name
    putValue(ACCELERATOR_KEY, FxAbstractAction.getKeyStroke(hotkey));
    // The action command equals the name. FxActionSource uses that name as the key in its action
    // and input maps.
    putValue(ACTION_COMMAND_KEY, name);
    // Try to get an icon from button icon intance
    Icon smallIcon = FxAbstractAction.getIcon(icon);
    if (smallIcon != null)
    {
      putValue(SMALL_ICON, smallIcon);
    }
    // Set the tooltip when one is given
    if (tooltip != null)
    {
      putValue(SHORT_DESCRIPTION, tooltip);
    }
  }

  /** Retrieves an icon instance */
  public static Icon getIcon(String icon)
  { // Load small icon from the resources
    Icon smallIcon = null;
    if (icon != null)
    { // Create an icon from the name
      // Button icons are tried first. Only if none is found is the string treated as a
      // class-relative resource path. The null check inside the lookup can never fail here.
      smallIcon = FxButtonIcon.getIcon(icon);
      if (smallIcon == null)
      { // Fall back to an image resource relative to this class
        URL url = icon == null ? null : FxAbstractAction.class.getResource(icon);
        if (url != null)
        {
          smallIcon = new ImageIcon(url);
        }
      }
    }
    return smallIcon;
  }
  
  /** Returns action's name */
  public final String getName()
  {
    return name;
  }

  /** Returns action's target object */
  public Object getTarget()
  {
    return target;
  }

  /** Returns action's group name */
  public String getGroup()
  {
    return group;
  }

  /** Returns this action's shortcut keystroke */
  public KeyStroke getStroke()
  {
    return (KeyStroke) getValue(ACCELERATOR_KEY);
  }

// Converts a string expression to a key event code
  public static final int getKeyEvent(String code)
  { // Create an extended code string
    // For example, "F5" becomes VK_F5 and "Z" becomes VK_Z, read as a static field of KeyEvent. A
    // wrong name is rethrown as a RuntimeException, so return 0 is never reached.
    String name = "VK_" + code;
    // Now get it from a KeyEvent by reflection
    try
    { // This should never fail, unless shortcuts are
      // defined incorrectly somewhere in XML or sources
      return KeyEvent.class.getField(name)
          .getInt(KeyEvent.class);
    }
    catch(IllegalArgumentException e)
    {
      rethrow(e);
    }
    catch(IllegalAccessException e)
    {
      rethrow(e);
    }
    catch(NoSuchFieldException e)
    { // This may happen as well
      rethrow(e);
    }
    catch(SecurityException e)
    { // And this one too, in a rare case
      rethrow(e);
    }
    return 0;
  }

// Converts a shortcut expression to a keystroke
  public static final KeyStroke getKeyStroke(String code)
  { // For an empty code return null keystroke
    // Modifiers may appear in any order and may repeat. For example, "Ctrl+Shift+Z" gives
    // CTRL_MASK|SHIFT_MASK with VK_Z. The prefixes are case-sensitive.
    if (code == null || code.length() == 0)
    {
      return null;
    }
    // Initialize the keystroke's modifiers
    int modifiers = 0;
    // Push all detected modifiers
    for(;;)
    { // Check for modifier keywords in the code
      if (code.startsWith("Ctrl+"))
      {
        modifiers |= InputEvent.CTRL_MASK;
        code = code.substring(5);
      }
      else if (code.startsWith("Alt+"))
      {
        modifiers |= InputEvent.ALT_MASK;
        code = code.substring(4);
      }
      else if (code.startsWith("Shift+"))
      {
        modifiers |= InputEvent.SHIFT_MASK;
        code = code.substring(6);
      } // When we know, that we have a key event code,
      // return a keystroke instance
      else
      {
        return KeyStroke.getKeyStroke(getKeyEvent(code), modifiers);
      }
    }
  }
  
  // Helper method that throws a runtime exception
  public static void rethrow(Throwable cause)
  {
    // Runtime exceptions are rethrown unchanged, and checked ones are wrapped. This method never
    // returns normally.
    if (cause instanceof RuntimeException)
    {
      throw (RuntimeException) cause;
    }
    else
    {
      throw new RuntimeException(cause);
    }
  }
}
