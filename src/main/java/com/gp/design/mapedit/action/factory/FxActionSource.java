package com.gp.design.mapedit.action.factory;

import com.gp.design.mapedit.action.FxActionImpl;
import com.gp.design.mapedit.action.FxActionManager;
import com.gp.design.mapedit.gui.FxToolbarButton;
import com.gp.design.mapedit.gui.FxToolbarPicker;
import com.gp.design.mapedit.gui.FxToolbarToggle;
import com.gp.design.mapedit.view.FxSeparator;
import com.gp.xml.XmlReader;
import com.gp.xml.util.XmlInputStream;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds actions, menus, the toolbar, popups and panels from an XML resource loaded relative to
 * this class. It also keeps the Undo/Redo captions in step with the action manager.
 */
public class FxActionSource
{
  public static final String UNDO_ACTION = "undo";
  public static final String REDO_ACTION = "redo";
  public static final String EDIT_ITEM_ACTION = "editItem";
  public static final String EDIT_AREA_ACTION = "editArea";
  public static final String EDIT_TEXT_ACTION = "editText";
  public static final String CONTROLLER_GROUP = "controller";
  public static final String EDIT_CUT = "cut";
  public static final String EDIT_PASTE = "paste";
  public static final String EDIT_COPY = "copy";
  public static final String EDIT_DELETE = "delete";
  public static final String ADD_ITEM = "addItem";
  public static final String ADD_TEXT = "addText";
  public static final String ADD_AREA = "addArea";
  public static final String ADD_PICT = "addImage";
  public static final String AREA_MENU = "areaMenu";
  public static final String TEXT_MENU = "textMenu";
  public static final String IMAGE_MENU = "imageMenu";
  public static final String ITEM_MENU = "itemMenu";
  public static final String ZOOM_IN = "zoomIn";
  public static final String ZOOM_OUT = "zoomOut";
  public static final String RECENT_FILES = "Recent files";
  
  private final FxActionManager manager;
  private final ActionMap actionMap = new ActionMap();
  private final InputMap inputMap = new InputMap();
  private JMenuBar menuBar;
  private JToolBar toolBar;
  private final HashMap popups = new HashMap();
  private final HashMap menues = new HashMap();
  private final HashMap panels = new HashMap();
  private final Object target;
  private HashMap groupMap = new HashMap();
  private HashMap modelMap = new HashMap();
  private final ChangeListener actionManagerListener = new ChangeListener()
  {
    public void stateChanged(ChangeEvent evt)
    { // Update Undo/Redo action properties
      FxAbstractAction undo = getAction(UNDO_ACTION);
      FxAbstractAction redo = getAction(REDO_ACTION);
      if (undo != null)
      { // Store the action to perform into undo action
        FxActionImpl action = manager.peekUndo();
        undo.setEnabled(action != null);
        // The caption is the base name followed by the pending action's name. With nothing
        // pending, the base name is shown alone and the action is disabled.
        undo.putValue(Action.NAME, undo.getName() + (action == null ? "" : action.getName()));
      }
      if (redo != null)
      { // Store the action to perform into redo action
        FxActionImpl action = manager.peekRedo();
        redo.setEnabled(action != null);
        redo.putValue(Action.NAME, redo.getName() + (action == null ? "" : action.getName()));
      }
    }
  };

  public FxActionSource(Object target, FxActionManager manager, String xml)
  {
    this.target = target;
    this.manager = manager;
    // The listener is added before parsing but called by hand only after parsing. During parsing
    // the undo and redo actions may not exist yet, and getAction would throw.
    manager.addChangeListener(actionManagerListener);
    XmlReader.parse(new XmlInputStream(
        (FxActionSource.class.
            getResourceAsStream(xml))), new XmlHandler(this),
        XmlReader.Builtin);
    actionManagerListener.stateChanged(null);
  }

  public JMenuBar getMenuBar()
  {
    return menuBar;
  }

  public JToolBar getToolBar()
  {
    return toolBar;
  }

  public ActionMap getActionMap()
  {
    return actionMap;
  }

  public InputMap getInputMap()
  {
    return inputMap;
  }

  public JPopupMenu getPopup(String name)
  {
    if (popups.containsKey(name))
    {
      return (JPopupMenu) popups.get(name);
    }
    else
    {
      // Unknown names throw here, while getMenuClip and getPanel return null.
      throw new NullPointerException("Undefined popup: " + name);
    }
  }

  public FxMenuClip getMenuClip(String name)
  {
    return (FxMenuClip) menues.get(name);
  }

  public JPanel getPanel(String name)
  {
    return (JPanel)panels.get(name);
  }
  
  public ButtonGroup getButtonGroup(String name)
  {
    return (ButtonGroup) groupMap.get(name);
  }

  public FxAbstractAction getAction(String name)
  {
    Action a = actionMap.get(name);
    if (a == null)
    {
      throw new NullPointerException("Undefined action: " + name);
    }
    return (FxAbstractAction) a;
  }

  public ButtonModel getModel(String name)
  {
    ButtonModel bm = (ButtonModel) modelMap.get(name);
    if (bm != null)
    {
      return bm;
    }
    return null;
  }

  /**
   * Matches the component names set by getItem, that is the action name or the panel attribute.
   * Throws if nothing matches.
   */
  public AbstractButton getToolBarButton(String cmd)
  {
    AbstractButton result = null;
    for(int i = 0; i < toolBar.getComponentCount(); i++)
    {
      if(cmd.equals(toolBar.getComponent(i).getName()))
      {
      	result = (AbstractButton) toolBar.getComponent(i);
      	break;
      }
    }
    if (result == null)
    {
      throw new NullPointerException("Toolbar button " + cmd + " not found");
    }
    return result;
  }
  
  /**
   * SAX handler. The stack holds the component currently being filled. Each root tag (menuBar,
   * toolBar, popup, menudef, panel) clears the stack and becomes its bottom element.
   */
  private static class XmlHandler extends DefaultHandler
  {
    private final ArrayList stack;
    private Locator locator;
    private final FxActionSource owner;

    private XmlHandler(FxActionSource owner)
    {
      this.owner = owner;
      stack = new ArrayList();
    }

    public void startElement(String uri, String localName, String qName, Attributes attrs)
        throws SAXException
    {
      String name;
      // An action tag must come before any item that names it. An item with an unknown action
      // throws.
      if (localName.equalsIgnoreCase(ACTION))
      { // Retrieve the action name and title
        name = attrs.getValue(ACTION_NAME);
        // Create an action instance and put it into action map
        FxAbstractAction action = getAction(attrs);
        owner.actionMap.put(name, action);
        // Create an input map key only when a shortcut is specified
        if (attrs.getValue(ACTION_HOTKEY) != null)
        {
          owner.inputMap.put(action.getStroke(), name);
        }
      }
      else if (localName.equalsIgnoreCase(MENUBAR))
      { // A menubar has been specified, create it
        stack.clear();
        stack.add(owner.menuBar = new JMenuBar());
      }
      else if (localName.equalsIgnoreCase(TOOLBAR))
      { // A toolbar has been specified, create it
        stack.clear();
        stack.add(owner.toolBar = new JToolBar());
      }
      else if (localName.equalsIgnoreCase(POPUP))
      { // A popup menu has been specified, create it
        stack.clear();
        JPopupMenu popup = new JPopupMenu();
        owner.popups.put(attrs.getValue(NAME), popup);
        stack.add(popup);
      }
      else if (localName.equalsIgnoreCase(MENUDEF))
      { // Retrieve the menu name and create it
        stack.clear();
        JMenu menu = new JMenu();
        name = attrs.getValue(NAME);
        menu.setName(name);
        // Menu definitions are stored as clips so that a menuref can add them elsewhere later.
        owner.menues.put(name, new FxMenuClip(owner.groupMap, menu));
        // Menu definitions are appended to a menuclip
        stack.add(menu);
      }
      else if (localName.equalsIgnoreCase(PANEL))
      { // A panel has been specified, create it
        stack.clear();
        JPanel panel = new JPanel();
        owner.panels.put(attrs.getValue(NAME), panel);
        stack.add(panel);
      } 
      else if (localName.equalsIgnoreCase(MENUREF))
      { // Get the menu clip by name and add it to the component on the stack top
        FxMenuClip ref = owner.getMenuClip(attrs.getValue(NAME));
        // The referenced menudef must appear earlier in the XML, or ref is null and this throws.
        ref.addTo(peek());
      }
      else if (localName.equalsIgnoreCase(MENU))
      { // Retrieve the menu name and create it
        name = attrs.getValue(NAME);
        JMenu menu = new JMenu();
        menu.setName(name);
        // Find the menu mnemonic if it is present
        String mn = attrs.getValue(MENUMNEMONIC);
        if (mn != null)
        {
          menu.setMnemonic(FxRedoableAction.getKeyEvent(mn));
        }
        // When we are assembling a window menu
        if (stack.isEmpty())
        {
          owner.menues.put(name, new FxMenuClip(owner.groupMap, menu));
        } // Localize the menu text
        menu.setText(owner.getLocalString(name));
        // This will push the menu onto the stack
        pushMenu(menu);
      }
      else if (localName.equalsIgnoreCase(SEPARATOR))
      { // A separator has been specified, add it
        addSeparator();
      }
      else if (localName.equalsIgnoreCase(ITEM))
      {
        if(attrs.getValue(ACTION_NAME) == null || owner.actionMap.get(attrs.getValue(ACTION_NAME)) != null){
        // Add the item definition into the component on stack top
        peek().add(getItem(attrs));
        }else
          throw new NullPointerException("Undefined action: " + attrs.getValue(ACTION_NAME));
      }
      else if (!localName.equals(MAP))
      { // Any tag not found is invalid
        throw new SAXException("Invalid tag: " + localName);
      }
    }

    public void endElement(String uri, String localName, String qName)
    { // When closing a menu segment (enclosed items and separators)
      // Only menu tags push onto the stack, so only they pop. Root tags are replaced by the next
      // clear().
      if (localName.equalsIgnoreCase(MENU))
      { // Pop last menu or separator from the stack
        stack.remove(stack.size() - 1);
      }
    }

    private FxAbstractAction getAction(Attributes attrs)
    { // Read the action name, title and tooltip
      FxAbstractAction action;
      String a = attrs.getValue(NAME);
      String name = attrs.getValue(ACTION_TITLE);
      if (name == null)
      {
        name = a;
      }
      String tooltip = attrs.getValue(ACTION_TOOLTIP);
      // Create the action parsed from the sources
      if (a.equalsIgnoreCase(UNDO_ACTION) || a.equalsIgnoreCase(REDO_ACTION))
      { // Create a simple standard action instance
        action = new FxStandardAction(owner.manager, name, attrs.
            getValue(ACTION_ICON), attrs.getValue(ACTION_HOTKEY), attrs.
            getValue(ACTION_GROUP), attrs.getValue(ACTION_METHOD), tooltip);
      }
      else if (attrs.getValue(ACTION_CLASS) != null)
      { // Create a user defined redoable action instance
        action = new FxRedoableAction(owner.manager, owner.target, name,
            attrs.getValue(ACTION_ICON), attrs.getValue(ACTION_CLASS), attrs
            .getValue(ACTION_HOTKEY), attrs.getValue(ACTION_GROUP), tooltip);
      }
      else if (attrs.getValue(ACTION_METHOD) != null)
      { // A user defined method name has been passed
        action = new FxStandardAction(owner.target, name, attrs.
            getValue(ACTION_ICON), attrs.getValue(ACTION_HOTKEY), attrs.
            getValue(ACTION_GROUP), attrs.getValue(ACTION_METHOD), tooltip);
      }
      else
      { // Neither a class nor a method has been specified
        throw new RuntimeException("Either class or method should be specified");
      }
      return action;
    }

    // Pushes a menu segment into the menu stack and adds it into component on top of the stack
    private void pushMenu(JMenu menu)
    { // Get the component on the stack's top before pushing the menu
      JComponent top = peek();
      // Menu segments are always pushed into the stack
      stack.add(menu);
      // When the parent is the root container
      if (stack.size() == 2)
      { // A complete menubar, that needs to be added into this window
        if (top instanceof JMenuBar)
        {
          ((JMenuBar) top).add(menu);
          return;
        }
        else if (top instanceof JPopupMenu)
        {
          ((JPopupMenu) top).add(menu);
          return;
        }
      } // Finally, add this menu into the parent menu tree
      if (top != null)
      {
        ((JMenu) top).add(menu);
      }
    }

    // Gets a menubar segment on top of the stack
    private JComponent peek()
    {
      return stack.isEmpty() ? null : (JComponent) stack.get(stack.size() - 1);
    }

    // Adds a separator on top of popup, toolbar, menu or panel
    private void addSeparator()
    {
      if (peek() instanceof JPopupMenu)
      {
        ((JPopupMenu) peek()).addSeparator();
      }
      else if (peek() instanceof JToolBar)
      {
        ((JToolBar) peek()).add(new FxSeparator());
      }
      else if (peek() instanceof JMenu)
      {
        ((JMenu) peek()).addSeparator();
      }
      else
      {
        ((JPanel)peek()).add(new FxSeparator());
      }
    }

    private AbstractButton getItem(Attributes attrs)
    {
      // Retrieve action, item name and localize the text
      final String name = attrs.getValue(NAME);
      final FxAbstractAction action = name == null ? null : (FxAbstractAction) owner.
          actionMap.get(name);
      final String group = action == null ? null : action.getGroup();
      final boolean hasGroup = group != null;
      // The root element decides the widget kind. Toolbar and panel roots get tool buttons, and
      // the rest get menu items. Having a group gives a toggle or check item.
      final AbstractButton result = (stack.get(0) instanceof JToolBar || (stack.get(0) instanceof JPanel)) ? getToolItem(attrs,
          hasGroup, action) : getMenuItem(attrs, action, hasGroup);
      final String text = attrs.getValue(ACTION_TITLE);
      // Attach the action to it
      result.setAction(action);
      // Set the item text and attach action
      if (text != null)
      {
        result.setText(text);
      }
      if (name != null)
      {
        result.setActionCommand(name);
      }
      // Use the action's small icon as the disabled icon
      if (action != null && action.getValue(Action.SMALL_ICON) != null)
      {
        result.setDisabledIcon((Icon) action.getValue(Action.SMALL_ICON));
      } // When the icon value is specified, we try to instanciate it
      if (attrs.getValue(ACTION_ICON) != null)
      { // Try to get the icon from file
        Icon icon = FxAbstractAction.getIcon(attrs.getValue(ACTION_ICON));
        if (icon != null)
        {
          result.setIcon(icon);
          result.setDisabledIcon(icon);
        }
      } // First we try to find a buttongroup for this item
      if (hasGroup)
      {
        // An empty group string shares a model without a radio ButtonGroup. A named group also
        // makes the buttons mutually exclusive.
        if (group.length() != 0)
        {
          ButtonGroup bg = (ButtonGroup) owner.groupMap.get(group);
          if (bg == null)
          {
            owner.groupMap.put(group, bg = new ButtonGroup());
          } // Add the button into the button group
          bg.add(result);
        } // Now we try to find a defined buttonmodel
        // Items with the same action name share one ButtonModel. This keeps, for example, a menu
        // check item and a toolbar toggle in step. The first item's model becomes the shared one.
        final String model = name;
        ButtonModel bm = (ButtonModel) owner.modelMap.get(model);
        // When we dont have a button model we create it
        if (bm == null)
        { // Store the button model for future distribution (buttongroup is stored automatically)
          owner.modelMap.put(model, result.getModel());
        } // When we have a button model, we set it
        else
        {
          result.setModel(bm);
        }
      } // Store the item in a name map
      // Items without an action are named after their panel attribute, so getToolBarButton can
      // find them.
      result.setName(name == null ? attrs.getValue(PANEL) : name);

      return result;
    }
    
    private AbstractButton getMenuItem(Attributes attrs, FxAbstractAction action, boolean hasGroup)
    {
      FxToolbarPicker picker = FxToolbarPicker.newInstance(attrs.getValue("type"), null);
      return picker != null? picker : !hasGroup ? new JMenuItem() : new JCheckBoxMenuItem(action);
    }

    private AbstractButton getToolItem(Attributes attrs, boolean hasGroup, AbstractAction action)
    {
      FxToolbarPicker picker = FxToolbarPicker.newInstance(attrs.getValue("type"), owner.panels.get(attrs.getValue(PANEL)));
      return picker != null? picker : !hasGroup ? new FxToolbarButton() : new FxToolbarToggle(action);
    }

    public void setDocumentLocator(Locator locator)
    {
      this.locator = locator;
    }

  }

  private static final String MAP = "map";
  private static final String ACTION = "action";
  private static final String ACTION_NAME = "name";
  private static final String ACTION_ICON = "icon";
  private static final String ACTION_HOTKEY = "hotkey";
  private static final String ACTION_CLASS = "class";
  private static final String ACTION_TITLE = "title";
  private static final String ACTION_TOOLTIP = "tooltip";
  private static final String ACTION_GROUP = "group";
  private static final String ACTION_METHOD = "method";
  private static final String ACTION_TARGET = "target";
  private static final String MENUBAR = "menuBar";
  private static final String TOOLBAR = "toolBar";
  private static final String POPUP = "popup";
  private static final String PANEL = "panel";
  private static final String MENUDEF = "menudef";
  private static final String MENUREF = "menuref";
  private static final String MENU = "menu";
  private static final String NAME = "name";
  private static final String MENUMNEMONIC = "mnemonic";
  private final static String SEPARATOR = "separator";
  private final static String ITEM = "item";
  
  /**
   * Returns the key unchanged, so menu text equals the menu name.
   */
  private String getLocalString(String name)
  {
    return name;
  }

}
