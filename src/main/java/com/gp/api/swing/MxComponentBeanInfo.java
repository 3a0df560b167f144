/*
 * Describes MxComponent to bean tools with a fixed bean descriptor and a property list. The list
 * puts style and model first, each with its own editor, followed by every property found on the
 * superclass. Both results are built once and cached in fields.
 */
package com.gp.api.swing;

import com.gp.api.swing.designer.MxModelObjectPropertyEditor;
import com.gp.api.swing.designer.MxStyleObjectPropertyEditor;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class MxComponentBeanInfo extends SimpleBeanInfo {

  private BeanInfo parentInfo;
  private BeanDescriptor beanDescriptor;
  private PropertyDescriptor[] propDescriptors;

  public BeanDescriptor getBeanDescriptor() {
    if (beanDescriptor != null)
      return beanDescriptor;
    // Built on the first call only; later calls return the same descriptor.
    beanDescriptor = new BeanDescriptor(
        MxComponent.class);
    beanDescriptor.setDisplayName("WebCharts3D");
    beanDescriptor.setShortDescription("WebCharts3D Control");
    beanDescriptor.setExpert(false);
    beanDescriptor.setHidden(false);
    beanDescriptor.setPreferred(false);
    return beanDescriptor;
  }

  private BeanInfo parentInfo() throws IntrospectionException {
    if (parentInfo != null)
      return parentInfo;
    // Introspects the superclass, so of MxComponent's own accessors only style and model, added
    // below, appear in the list.
    return (parentInfo = Introspector
        .getBeanInfo(MxComponent.class.getSuperclass()));
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    if (propDescriptors != null)
      return propDescriptors;
    try {
      // Get the descriptors from the parent bean
      PropertyDescriptor[] descriptors = parentInfo()
          .getPropertyDescriptors();
      // customize the properties descriptors
      PropertyDescriptor modelProp = new PropertyDescriptor(
          "model",
          MxComponent.class, "getModel", "setModel");
      modelProp.setDisplayName("model");
      modelProp.setShortDescription("Model");
      modelProp.setPropertyEditorClass(MxModelObjectPropertyEditor.class);
      modelProp.setExpert(false);
      modelProp.setHidden(false);
      modelProp.setPreferred(false);
      PropertyDescriptor styleProp = new PropertyDescriptor(
          "style",
          MxComponent.class, "getStyle", "setStyle");
      styleProp.setDisplayName("style");
      styleProp.setShortDescription("Style");
      styleProp.setPropertyEditorClass(MxStyleObjectPropertyEditor.class);
      styleProp.setExpert(false);
      styleProp.setHidden(false);
      styleProp.setPreferred(false);
      // Two extra slots at the front hold style and then model; the parent descriptors are copied
      // in from index 2.
      propDescriptors = new PropertyDescriptor[descriptors.length + 2];
      propDescriptors[0] = styleProp;
      propDescriptors[1] = modelProp;
      System.arraycopy(descriptors, 0, propDescriptors, 2,
          descriptors.length);
      return propDescriptors;
    } catch (IntrospectionException e) {
      // On failure the trace is printed, null is returned and nothing is cached, so the next call
      // retries.
      e.printStackTrace();
    }
    return null;
  }
}
