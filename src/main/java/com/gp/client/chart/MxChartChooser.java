package com.gp.client.chart;

import com.gp.api.model.MxChartModel;
import com.gp.api.support.MxRuntimeException;
import com.gp.api.styles.chart.MxChartStyle;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates the chart implementor for a chart style: the style names the implementation class for
 * the model (see MxChartStyle.getImplClass), and the class is built from the style and the model.
 */
public final class MxChartChooser
{

  /**
   * Builds a new implementor for the style and model.
   *
   * @return the implementor, or null when the style has none for this model (e.g. a pie without
   * columns, or a chart drawn by its widget alone)
   */
  public static MxChartImplementorInterface newChart(MxChartStyle style, MxChartModel model)
  {
    // A null class means the style has no implementor for this model.
    Class cl = style.getImplClass(model);
    if (cl == null)
      return null;

    Constructor ctor = findConstructor(cl, style.getClass());
    // The message names the expected constructor signature.
    if (ctor == null)
      throw new MxRuntimeException("No constructor " + cl.getName() + "(" + style.getClass().getName() + ", MxChartModel)");

    try
    {
      // Constructor.newInstance wraps any exception thrown by the constructor in an
      // InvocationTargetException.
      return (MxChartImplementorInterface)ctor.newInstance(new Object[] { style, model });
    }
    catch (InvocationTargetException e)
    {
      // errors of the chart itself pass unchanged
      Throwable t = e.getTargetException();
      if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      if (t instanceof Error)
        throw (Error)t;
      // Checked exceptions from the constructor are wrapped in the runtime exception.
      throw new MxRuntimeException(t);
    }
    catch (InstantiationException e)
    {
      throw new MxRuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new MxRuntimeException(e);
    }
  }

  /**
   * Finds the public two-argument constructor whose first parameter accepts the style class and
   * whose second one accepts a chart model.
   */
  private static Constructor findConstructor(Class cl, Class styleClass)
  {
    // Only public constructors are considered, and they come in no particular order.
    Constructor[] ctors = cl.getConstructors();
    for (int i = 0; i < ctors.length; i++)
    {
      Class[] p = ctors[i].getParameterTypes();
      // A parameter may be a supertype of the style or model class. When several constructors
      // match, the first one found is used.
      if (p.length == 2 && p[0].isAssignableFrom(styleClass) && p[1].isAssignableFrom(MxChartModel.class))
        return ctors[i];
    }
    return null;
  }
}
