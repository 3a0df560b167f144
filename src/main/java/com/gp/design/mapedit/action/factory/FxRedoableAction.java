/*
 * On each event, creates a new FxActionImpl of a class named at construction and hands it to the
 * FxActionManager. The constructor resolves the class and a public constructor by reflection once,
 * and actionPerformed reuses both for every event.
 */
package com.gp.design.mapedit.action.factory;

import com.gp.design.mapedit.action.FxActionImpl;
import com.gp.design.mapedit.action.FxActionManager;

import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class FxRedoableAction extends FxAbstractAction {
    private final FxActionManager manager;
    private final Constructor constructor;
    private final Class clazz;
    private final Object[] oargs;
    
    public FxRedoableAction(FxActionManager manager, Object target, String name, String description,
            String action, String smallIcon, String largeIcon, String accelerator) {
        super(target, name, description, smallIcon, largeIcon, accelerator);
        this.manager = manager;
        Class aclazz = null;
        try {
            aclazz = Class.forName(action);
        }
        catch (ClassNotFoundException ex) {
            rethrow(ex);
        }
        // The named class must extend FxActionImpl, since actionPerformed casts each new instance
        // to it.
        if (!FxActionImpl.class.isAssignableFrom(aclazz)) {
            throw new RuntimeException("Actions must me inhereted from FxActionImpl");
        }
        this.clazz = aclazz;
        //Constructor receives the target as parameter
        Class[] parameterTypeList = new Class[] {target.getClass()};
        Constructor actionConstructor = null;
        try {
            // getConstructor matches parameter types exactly, so the action's constructor must be
            // declared with the target's runtime class, not a supertype of it.
            actionConstructor = aclazz.getConstructor(parameterTypeList);
        }
        catch (NoSuchMethodException ex) {
            //fall back to a constructor that also receives the ActionEvent
            parameterTypeList = new Class[] {target.getClass(), ActionEvent.class};
            try {
                actionConstructor = aclazz.getConstructor(parameterTypeList);
            }
            catch (NoSuchMethodException exx) {
                throw new RuntimeException("Cannot find a constructor for " + aclazz.getName());
            }
        }
        this.constructor = actionConstructor;
        // oargs has one or two slots depending on which constructor was found. Only the target
        // slot is fixed here.
        this.oargs = new Object[parameterTypeList.length];
        this.oargs[0] = target;
    }
    public void actionPerformed(ActionEvent ev) {
        try {
            if (oargs.length > 1) {
                // The event slot is overwritten on every call, so one array is shared between
                // invocations.
                oargs[1] = ev;
            }
            FxActionImpl action = (FxActionImpl) constructor.newInstance(oargs);
            // Cancelled actions, such as an outline scan that found nothing, are dropped without
            // reaching the manager.
            if (!action.isCancelled()) {
                action.setName(getName());
                manager.perform(action);
            }
        }
        catch (InstantiationException ex) {
            rethrow(ex);
        }
        catch (IllegalAccessException ex) {
            rethrow(ex);
        }
        catch (InvocationTargetException ex) {
            rethrow(ex);
        }
    }
}
