/*
 * Parses an INI-like script list into objects that each pair an HTML description with style
 * scripts, and applies one script to derive a new widget from an existing one. read() groups every
 * script line under the most recent bracketed header, and newInstance(widget, index) uses those
 * scripts by index.
 */
package com.gp.design.designer.chartpanel;

import com.gp.api.styles.MxWidgetStyle;
import com.gp.client.MxWidget;
import com.gp.xml.util.XmlInputStream;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;

public class DxScriptObject {
  public ArrayList scripts = new ArrayList();
  public String description = "";

  /**
   * Reads the chosen script as XML into the copy from getStyle().copy(), builds a new component
   * from it, and gives that component the original widget's model.
   */
  public MxWidget newInstance(MxWidget widget, int scriptIndex) {
    MxWidgetStyle
      style = (MxWidgetStyle)widget.getStyle().copy();

    style.readInto(new XmlInputStream((new StringReader(scripts.get(scriptIndex).toString()))), null);

    MxWidget
      widget0 = style.newComponent(DxChartGalleryBuilder.nnpp);

    widget0.setModel(widget.getModel());
    return widget0;
  }

  public static DxScriptObject[] read(LineNumberReader liner) throws IOException {
    ArrayList
      scriptObjectS = new ArrayList();

    DxScriptObject
      scriptObject = null;

    String
      line = null,
      trim = null;

    while ((line = liner.readLine()) != null) {
      trim = line.trim();

      if (trim.length() == 0)
        continue;

      if (trim.charAt(0) == ';')
        continue;

      if (trim.charAt(0) == '[') {
        if (scriptObject != null)
          scriptObjectS.add(scriptObject);

        scriptObject = new DxScriptObject();
        scriptObject.description = (new StringBuffer().append("<html>").append(trim.substring(1, trim.length()))).toString();

        // A header may span lines: "[Bar chart" followed by "with labels]" becomes "<html>Bar
        // chart with labels]", and the trailing ']' is then replaced to give "<html>Bar chart with
        // labels</html>".
        while (scriptObject.description.charAt(scriptObject.description.length() - 1) != ']' && (line = liner.readLine()) != null)
          scriptObject.description = (new StringBuffer().append(scriptObject.description).append(" ").append(line)).toString();

        scriptObject.description = (new StringBuffer().append(scriptObject.description.substring(0, scriptObject.description.length() - 1)).append("</html>")).toString();
        continue;
      }

      // Script lines attach to the last header read, so the text must open with a header before
      // any script line.
      scriptObject.scripts.add(trim);
    }

    if (scriptObject != null)
      scriptObjectS.add(scriptObject);

    return (DxScriptObject[])scriptObjectS.toArray(new DxScriptObject[scriptObjectS.size()]);
  }

  public int size() {
    return scripts.size();
  }
}
