/*
 * Runs a method chain, described by a dotted string, against the target with one reflective call
 * per segment.
 */
package com.gp.design.mapedit.action.factory;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FxStandardAction extends FxAbstractAction {
    private String action;
    
    public FxStandardAction(Object target, String name, String description,
            String smallIcon, String largeIcon, String action, String accelerator) {
        super(target, name, description, smallIcon, largeIcon, accelerator);
        this.action = action;
    }
    
    public void actionPerformed(ActionEvent ev) {
        int pos = 0;
        Object target = getTarget();
        try {
            // Each segment except the last becomes a no-argument getter. For example,
            // "view.zoom(2)" calls getView() on the target, then zoom(int) with 2 on its result.
            // pos becomes 0 after the last segment, which ends the loop.
            do {
                int nextPos = action.indexOf('.', pos);
                //get method name
                String methodName = nextPos == -1 ? action.substring(pos) : "get" + Character.toUpperCase(action.charAt(pos)) + action.substring(pos + 1, nextPos);
                Class[] types = null;
                Object[] oargs = null;
                int c = methodName.indexOf('(');
                int c1;
                // Text in parentheses is parsed as a single int argument, also for getter
                // segments. A non-numeric value raises NumberFormatException, which none of these
                // catch blocks handle.
                if (c != -1 && (c1 = methodName.indexOf(')', c)) != -1) {
                    types = new Class[] {int.class};
                    oargs = new Object[] {new Integer(methodName.substring(c + 1, c1))};
                    methodName = methodName.substring(0, c);
                }
                Method method = target.getClass().getMethod(methodName, types);
                target = method.invoke(target, oargs);
                pos = nextPos + 1;
            }
            while (pos != 0);
        }
        catch (IllegalAccessException ex) {
            rethrow(ex);
        }
        catch (IllegalArgumentException ex) {
            rethrow(ex);
        }
        catch (InvocationTargetException ex) {
            // Unwraps the exception thrown inside the invoked method.
            rethrow(ex.getTargetException());
        }
        catch (NoSuchMethodException ex) {
            rethrow(ex);
        }
        catch (SecurityException ex) {
            rethrow(ex);
        }
    }
}
