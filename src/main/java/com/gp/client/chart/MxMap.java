/*
 * Paints a map chart by loading a map from the file named in the style's source and merging the
 * widget's map model into it. It then fits the map into the widget bounds, draws it, and applies
 * the inverse transforms in reverse order. If the file cannot be found, it paints a centred
 * message in place of the map. setModel accepts only map models, so the cast in paintChart holds
 * for every model it lets in. paintChart is reached through the base class's final paint, which
 * sets the clip and shrinks the bounds by one pixel first.
 */
package com.gp.client.chart;

import com.gp.MxResourceRepository;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.api.model.mapmodel.MxMapModel;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.chart.MxMapStyle;
import com.gp.client.graphics.MxGraphics;
import com.gp.client.license.MxLicenseKey;
import com.gp.client.text.MxTextRenderer;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;

public class MxMap extends MxSimpleChart
{

  public MxMap(MxLicenseKey license)
  {
    super(license);
    // The default model is a map model so that paintChart's cast works before any setModel call.
    model = new MxMapModel();
  }

  protected void paintChart(MxGraphics g)
  {
    MxMapStyle s = (MxMapStyle)style;
    FxMapRoot mapRoot = getMapRoot(s.source.value);


    // A null root means load threw FileNotFoundException; nothing else of the map is drawn.
    if (mapRoot == null) {
      paintNoMapWarning(g, s.source.value);
      return;
    }

    FxMapRoot tmp = ((MxMapModel)model).root;

    mapRoot.merge(tmp);

    Rectangle mapBounds = mapRoot.getBoundingBox();

    // A map with no bounding box draws nothing.
    if (mapBounds == null)
      return;

    // Example: bounds 400x200 and map 800x200 give scales 0.5 and 1.0, and keepAspectRatio reduces
    // both to 0.5.
    float mapXscale = bounds.width / (float)mapBounds.width;
    float mapYscale = bounds.height / (float)mapBounds.height;

    if (s.keepAspectRatio) {
      float minScale = Math.min(mapXscale, mapYscale);
      mapXscale = mapYscale = minScale;
    }

    // Centring offsets, kept at zero or above: with scale 0.5, the width gap is 400-400=0, so dx
    // is 0, and the height gap is 200-100=100, so dy is 50.
    int dx = Math.round(Math.max(0f, bounds.width - mapXscale*mapBounds.width) / 2);
    int dy = Math.round(Math.max(0f, bounds.height - mapYscale*mapBounds.height) / 2);

    // The order matters: move the map's corner to 0,0, scale it, then shift it into the bounds
    // plus the centring offset.
    mapRoot.translate(-mapBounds.x, -mapBounds.y);

    mapRoot.scale(mapXscale, mapYscale);

    mapRoot.translate(dx + bounds.x, dy + bounds.y);

    g.setFont(s.font);

    mapRoot.draw(g, null, s.foreground, s.pattern.toString(), s.action, s.target);

    // The three steps run in reverse with inverse values so the loaded root's coordinates go back
    // to the file's space.
    mapRoot.translate(-bounds.x-dx, -bounds.y-dy);

    mapRoot.scale(1f/mapXscale, 1f/mapYscale);

    mapRoot.translate(mapBounds.x, mapBounds.y);
  }

  /**
   * FileNotFoundException is turned into null, which paintChart treats as a missing map.
   */
  private FxMapRoot getMapRoot(String fname)
  {
    try {
      return FxMapRoot.load(fname, null);
    }
    catch(FileNotFoundException fnfe) {
      return null;
    }
  }

  public void setModel(MxWidgetModel m)
  {
    if (m instanceof MxMapModel)
      model = (MxMapModel)m;
  }

  private void paintNoMapWarning(MxGraphics g, String fname)
  {
    MxTextRenderer labelLayout = new MxTextRenderer();
    labelLayout.setAlignH(MxStandardConstants.HAlignment.CENTER);
    labelLayout.setAlignV(MxStandardConstants.VAlignment.MIDDLE);
    labelLayout.setFontMetrics(g.getFontMetrics());

    // A null or empty name gets the not-specified text; otherwise the message shows the absolute
    // path.
    if (fname == null || fname.length() == 0)
      labelLayout.setText(MxResourceRepository.getLocalString("%Error.MapFileNotSpecified", "Map file is not specified"));
    else
        labelLayout.setText(MxResourceRepository.formatLocalString("%Error.MapFileDoesNotExist", "Map file '%' does not exist", new File(fname).getAbsolutePath()));
    // The message wraps at the widget width and is drawn centred in black within the bounds.
    labelLayout.setMaximumWidth(bounds.width);
    labelLayout.compute();
    labelLayout.draw(g, bounds.x, bounds.y, bounds.width, bounds.height, Color.black);
  }
}
