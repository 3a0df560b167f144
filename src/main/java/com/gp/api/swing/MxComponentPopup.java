/*
 * Builds the right-click menu for an MxComponent. When the component uses the designer dialog,
 * showAt offers an Edit item that loads a designer class by reflection and calls its edit method.
 * Otherwise it adds a nested menu built from the widget's public "style" field and a "Morph Into"
 * menu of available styles; Save As and Print follow in both cases. The three-argument constructor
 * walks public non-static fields recursively, making submenus for MxStructure fields and choice
 * menus for MxConstants and boolean fields. The four-argument constructor lists allowed values as
 * check items and, acting as their listener, writes the picked value back by reflection.
 */
package com.gp.api.swing;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.primitives.MxConstants;
import com.gp.api.support.MxRuntimeException;
import com.gp.client.MxWidget;
import com.gp.xml.util.PropertiesDocumentWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class MxComponentPopup extends JMenu implements ActionListener {

    /**
     * Shared choice list for primitive boolean fields; reflection unwraps the Boolean object when
     * the choice menu writes it into the field.
     */
    private static Boolean[] boolChoices = {Boolean.TRUE, Boolean.FALSE};
    /**
     * Parameter types for looking up the designer's edit method, a single MxComponent argument.
     */
    private static final Class[] cargs = new Class[] {
            MxComponent.class
    };


    /**
     * x and y are relative to parent. Any exception while building, such as a widget class without
     * a public "style" field, is printed, and the menu still shows the items added so far.
     */
    protected static void showAt(final MxComponent parent, MxWidget widget, int x, int y) {
        JPopupMenu popupMenu = new JPopupMenu(MxResourceRepository.getLocalString("%RuntimeMenu.Styles", "Styles"));
        try {
            if(parent.isUseDesignerDialog()) {
                JMenuItem editItem = new JMenuItem(MxResourceRepository.getLocalString("%RuntimeMenu.Edit", "Edit ..."));
                editItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event) {
						try {
							// The designer class is looked up by name so the runtime can run
							// without it; a missing class leads to the message dialog below
							// instead of a failure.
							Class c = Class.forName("com.gp.api.swing.designer.MxDesignPanel");
							// The designer instance is cached on the parent, so repeated edits
							// reuse one instance.
							if(parent.designPane==null)
								parent.designPane = c.newInstance();
                            c.getMethod("edit", cargs).invoke(parent.designPane, parent);
                        }
                        catch (ClassNotFoundException ex1) {
                            JOptionPane.showMessageDialog( parent, "Cannot locate designer classes.\n\nPlease check that you are not using\n run-time only version.");
                        }
                        catch(NoSuchMethodException ex) {
    						ex.printStackTrace();
    					}
                        catch(IllegalAccessException ex) {
    						ex.printStackTrace();
    					}
                        catch(InvocationTargetException ex) {
    						ex.printStackTrace();
    					}
                        catch(InstantiationException ex) {
    						ex.printStackTrace();
    					}
                    }
                });
                popupMenu.add(editItem);
                popupMenu.addSeparator();
            } else {
                // The widget's public style field becomes the root of the recursive property menu.
                popupMenu.add(new MxComponentPopup(parent, widget, widget.getClass().getField("style")));
                popupMenu.addSeparator();
                popupMenu.add(getMorphMenu(parent));
                popupMenu.addSeparator();
            }
            JMenuItem jmenuitem = new JMenuItem(MxResourceRepository.getLocalString("%RuntimeMenu.Print", "Print"));
            jmenuitem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    parent.print("WebCharts3D");
                }
            });
            JMenuItem jmenuitem1 = new JMenuItem(MxResourceRepository.getLocalString("%RuntimeMenu.SaveAs", "Save As..."));
            jmenuitem1.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent event)
                {
                    parent.export();
                }
            });
            popupMenu.add(jmenuitem1);
            popupMenu.add(jmenuitem);
        }
        catch(Exception ex)
        {
                    ex.printStackTrace();
        }
        popupMenu.pack();
        popupMenu.show(parent, x, y);
    }

    
    /**
     * Adds one item per entry of getAvailableStyles, with the style's class name as the action
     * command. The listener re-creates that class by name, so each style class needs an accessible
     * no-argument constructor.
     */
    private static JMenu getMorphMenu(final MxComponent parent) {
        JMenu morphMenu = new JMenu(MxResourceRepository.getLocalString("%RuntimeMenu.Morph", "Morph Into"));
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String styleClassName = e.getActionCommand();
                try {
                    Class cls = Class.forName(styleClassName);
                    // Picking the style class already in use leaves the component unchanged.
                    if(parent.getStyle().getClass() != cls) {
                        MxWidgetStyle newStyle = (MxWidgetStyle) cls.newInstance();
                        if(parent.getStyle() != null) {
                            // The old style's morphInto receives the new instance before setStyle
                            // installs it.
                            parent.getStyle().morphInto(newStyle);
                        }
                        parent.setStyle(newStyle);
                    }
                } catch(ClassNotFoundException ex) {
                    // Reflection failures are rethrown wrapped in an unchecked MxRuntimeException.
                    throw new MxRuntimeException(ex);
                } catch(IllegalAccessException ex) {
                    throw new MxRuntimeException(ex);
                } catch(InstantiationException ex) {
                    throw new MxRuntimeException(ex);
                }
            }
        };
        List styles = MxWidgetStyle.getAvailableStyles();
        for(int i = 0; i < styles.size(); i++) {
            MxWidgetStyle style = (MxWidgetStyle) styles.get(i);
            JMenuItem menuItem = new JMenuItem(style.toLocalizedString());
            menuItem.setActionCommand(style.getClass().getName());
            menuItem.addActionListener(listener);
            morphMenu.add(menuItem);
        }
        return morphMenu;
    }


    /**
     * In a choice menu, target owns field and choices holds its allowed values. In a structure
     * menu only target and parent are set, and target is the value read from the field.
     */
    private Object target;
    private Field field;
    private Object[] choices;
    private MxComponent parent;


    /**
     * The label is looked up by the key from PropertiesDocumentWriter.getKey, falling back to the
     * field name.
     */
    protected MxComponentPopup(MxComponent parent, Object source, Field changer) {
        super(MxResourceRepository.getLocalString(PropertiesDocumentWriter.getKey(changer), changer.getName()));
        this.parent = parent;
        try {
            target = changer.get(source);
        } catch(Exception ex) {
            ex.printStackTrace();
            // If the field cannot be read, the menu keeps only its label.
            return;
        }
        // getFields returns public fields, inherited ones included; the test below drops static
        // ones.
        Field fields[] = target.getClass().getFields();
        for(int i = 0; i < fields.length; i++) {
            if(!Modifier.isStatic(fields[i].getModifiers())
               && Modifier.isPublic(fields[i].getModifiers())) {
                // Tests run in order: MxConstants first, then MxStructure, then primitive boolean.
                // Fields of other types, such as int or String, get no menu entry.
                if(MxConstants.class.isAssignableFrom(fields[i].getType())) {
                	add(new MxComponentPopup(parent, target, fields[i], MxConstants.getChoices(fields[i].getType())));
                } else
	                if(MxStructure.class.isAssignableFrom(fields[i].getType())) {
                    add(new MxComponentPopup(parent, target, fields[i]));
                }
                else
                if(fields[i].getType() == Boolean.TYPE) {
                    add(new MxComponentPopup(parent, target, fields[i], boolChoices));
                }
            }
        }
    }

    
    protected MxComponentPopup(MxComponent parent, Object source, Field changer, Object schoices[]) {
        super(MxResourceRepository.getLocalString(PropertiesDocumentWriter.getKey(changer), changer.getName()));
        target = source;
        field = changer;
        choices = schoices;
        this.parent = parent;
        Object current = null;
        try {
            current = changer.get(source);
        } catch(Exception ex) {
            ex.printStackTrace();
            // An unreadable field falls back to a marker string, so the selection test below still
            // runs.
            current = "UNKNOWN";
        }
        for(int i = 0; i < schoices.length; i++) {
            JCheckBoxMenuItem menuItem;
            // instanceof tests the array's runtime type, so an Object[] holding constants falls
            // through to the plain toString label.
            if(schoices instanceof MxConstants[]) {
                menuItem = new JCheckBoxMenuItem(((MxConstants)schoices[i]).toLocalizedString());
            } else
            if(schoices instanceof Boolean[]) {
                menuItem = new JCheckBoxMenuItem(
                        MxResourceRepository.getLocalString(((Boolean)schoices[i]).booleanValue() ? "%True" : "%False", schoices[i].toString())
                );
            } else {
                menuItem = new JCheckBoxMenuItem(schoices[i].toString());
            }
            // actionPerformed matches this command back case-insensitively. If two choices' texts
            // differ only in case, the first one wins.
            menuItem.setActionCommand(schoices[i].toString());
            // Example: for a boolean field holding true, "true" equals the text of Boolean.TRUE,
            // so only that item is ticked.
            menuItem.setSelected(current != null && current.toString().equalsIgnoreCase(schoices[i].toString()));
            menuItem.addActionListener(this);
            add(menuItem);
        }
    }

    /**
     * Sets the field to the first choice whose text matches the command, ignoring case, then fires
     * event 3 and repaints. If set throws, the error is printed, but the event and repaint still
     * happen.
     */
    public void actionPerformed(ActionEvent event) {
        for(int i = 0; i < choices.length; i++) {
            if(choices[i].toString().equalsIgnoreCase(event.getActionCommand())) {
                try {
                    field.set(target, choices[i]);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                parent.fireMxComponentEvent(3);
                parent.repaint();
                break;
            }
        }
    }
}
