/*
 * Holds the widget, license key, image map and tip manager shared by a chart component, and turns
 * pointer input into tip popups, widget drags and clicks on mapped elements. Subclasses supply
 * repaint, dispatch and newEvent, and pass pointer input as EventPoint values through the $mouse
 * methods. A press without Shift or Control is stored and starts the Monitor thread. If the
 * release comes first, the press becomes a click. Otherwise, after 500 ms, the thread dispatches a
 * tip display at the press point. Model and style changes repaint and notify the
 * MxComponentListeners kept in listenerList.
 */
package com.gp.api.support;

import com.gp.MxResourceRepository;
import com.gp.api.jsp.MxServerProperties;
import com.gp.api.model.MxWidgetModel;
import com.gp.api.styles.MxPopupStyle;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.swing.MxComponentEvent;
import com.gp.api.swing.MxComponentListener;
import com.gp.client.MxWidget;
import com.gp.client.chart.MxChart;
import com.gp.client.chart.axis.axis.MxAxisRange;
import com.gp.client.graphics.swing.MxAWTGraphics;
import com.gp.client.graphics.swing.MxSwingMap;
import com.gp.client.license.MxLicenseKey;
import com.gp.image.plugins.ImChartBuilder;
import com.gp.image.server.IcResourceManager;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.event.EventListenerList;

public abstract class MxAbstractComponentSupport {
  /**
   * Null until setStyle or an outside setter assigns one; $mouseMoved, $mouseDragged and
   * $mouseClicked return early while it is null.
   */
  public MxWidget widget;
  /**
   * May be null, and a null key counts as not professional in the tip and click checks.
   */
  public final MxLicenseKey license;

  protected MxAbstractComponentTipManager tipManager;
  protected MxAWTGraphics mxg;
  protected MxSwingMap map;

  /**
   * Turns a plain press that is still unreleased into a delayed tip display.
   */
  private final Monitor monitor;
  /**
   * mousePressedPoint is a plain press waiting for its release or the Monitor timeout;
   * mouseDraggedPoint is the last pointer position, used as the start of a modifier drag.
   */
  private EventPoint mousePressedPoint, mouseDraggedPoint;

  protected MxAbstractComponentSupport(MxLicenseKey license,
      MxAbstractComponentTipManager tipManager) {
    monitor = new Monitor();
    listenerList = new EventListenerList();
    this.license = license;

    map = new MxSwingMap();
    mxg = MxAWTGraphics.newGraphics();
    // Links map to mxg; the mouse handlers look up elements in this same map by pointer position
    // and take the popup from mxg.
    mxg.setImageMap(map);
    this.tipManager = tipManager;
  }

  protected void showTipPopup(int x, int y, MxSwingMap.Element ele) {
    // Hides instead of showing when there is no widget, the key is professional, or the element
    // has no label; placing the popup is left to the tip manager.
    if (widget == null || ((license != null) && license.isProfessional())
        || (ele.label == null))
      hideTipPopup();
    else
      tipManager.showTip(mxg.getPopup(), x, y, ele.label);
  }

  protected void hideTipPopup() {
    tipManager.hideTip();
  }

  public final boolean isTipVisible() {
    return tipManager.isTipVisible();
  }

  protected abstract void repaint();

  /**
   * Monitor uses this to hand its delayed drag back from its own thread.
   */
  protected abstract void dispatch(Runnable r);

  // Public Methods ////////////////////////////////////////////////////////////

  public boolean getFollowCursor() {
    // The flag lives on the tip manager, so the setting acts on it directly.
    return tipManager.followCursor;
  }

  public void setFollowCursor(boolean followCursor) {
    tipManager.followCursor = followCursor;
  }

  public void setModel(MxWidgetModel model) {
    // Ignored while no widget exists; otherwise repaints and fires event id 0.
    if (widget != null) {
      widget.setModel(model);
      repaint();
      fireMxComponentEvent(0);
    }
  }

  public void setStyle(MxWidgetStyle style) {
    // The old model carries over to the new widget built from the style; style is dereferenced, so
    // it must not be null.
    MxWidgetModel model = (widget == null) ? null : widget.getModel();
    widget = style.newComponent(license);
    if(model != null) widget.setModel(model);
    repaint();
    fireMxComponentEvent(1);
  }

  // Event Methods /////////////////////////////////////////////////////////////

  protected final void $mouseMoved(EventPoint e) {
    if (widget == null)
      return;
    // Moves act only when popups show on mouseover, and then take the same path as a drag.
    if (widget.style.popup.showOn == MxPopupStyle.Popup.MOUSEOVER)
      $mouseDragged(e);
  }

  protected final void $mouseDragged(EventPoint e) {
    if (widget == null)
      return;
    EventPoint mouseMovedPoint = (mouseDraggedPoint == null) ? null
        : mouseDraggedPoint;
    // Any movement cancels a pending plain press, so the later release is not treated as a click.
    mousePressedPoint = null;
    mouseDraggedPoint = e;

    // Without modifiers only the tip is handled; with Shift or Control the widget is dragged from
    // the previous point to this one.
    if (!e.isShiftDown && !e.isControlDown) {
      if (widget.style.popup.showOn != MxPopupStyle.Popup.DISABLED) {
        if (map == null)
          return;
        MxSwingMap.Element element = map.get(e.x, e.y);
        if (element != null)
          showTipPopup(e.x, e.y, element);
        else
          hideTipPopup();
      }
    } else {
      // The first drag after a press has no previous point, so it only records e. Example:
      // Shift-press, drag to (12,10), nothing happens; drag to (15,10) calls
      // widget.mouseDragged((12,10),(15,10),false).
      if (mouseMovedPoint == null)
        return;
      widget.mouseDragged(mouseMovedPoint, new Point(e.x, e.y),
          e.isControlDown);
      repaint();
    }
  }

  protected final void $mouseClicked(EventPoint e) {
    hideTipPopup();
    if (widget == null)
      return;
    // Professional keys stop click handling here, after the tip was hidden above.
    if ((license != null) && license.isProfessional())
      return;
    MxSwingMap.Element element = map.get(e.x, e.y);
    if (element != null) {
      // Only chart widgets get the element's applyTo; other widgets still repaint and fire event
      // id 2.
      if (widget instanceof MxChart)
        element.applyTo((MxChart) widget);
      repaint();
      fireMxComponentEvent(2);
      // With mouseover popups, the tip is shown again at the click point.
      if (widget.style.popup.showOn == MxPopupStyle.Popup.MOUSEOVER)
        $mouseDragged(e);
    }
  }

  protected final void $mousePressed(EventPoint e) {
    mouseDraggedPoint = null;
    // Modifier presses go straight to the widget and repaint only if it reports a change; plain
    // presses are stored and start the Monitor timer.
    if (e.isControlDown || e.isShiftDown) {
      if (widget.mousePressed(e.x, e.y, e.isControlDown))
        repaint();
    } else {
      mousePressedPoint = e;
      monitor.start();
    }
  }

  protected final void $mouseReleased(EventPoint e) {
    // A press still pending means no movement and no timeout happened, so the release becomes a
    // click at the press point.
    if (mousePressedPoint != null) {
      $mouseClicked(mousePressedPoint);
      mousePressedPoint = null;
    } else {
      // After a drag or timeout, the tip is hidden and the release point becomes the next drag
      // start.
      hideTipPopup();
      mouseDraggedPoint = e;
    }
  }

  /**
   * These axis queries dereference widget, so one must be set.
   */
  public Rectangle getViewBounds(int ax) {
    return widget.getViewBounds(ax);
  }

  public MxAxisRange getXAxisRange(int ay) {
    return widget.getXAxisRange(ay);
  }

  public MxAxisRange getYAxisRange(int ax) {
    return widget.getYAxisRange(ax);
  }

  // MxComponentListener ///////////////////////////////////////////////////////

  public abstract MxComponentEvent newEvent(int eid);

  private EventListenerList listenerList;

  public void addMxComponentListener(MxComponentListener l) {
    listenerList.add(MxComponentListener.class, l);
  }

  public void removeMxComponentListener(MxComponentListener l) {
    listenerList.remove(MxComponentListener.class, l);
  }

  public MxComponentListener[] getMxComponentListeners() {
    return (MxComponentListener[]) listenerList.getListeners(MxComponentListener.class);
  }

  public void fireMxComponentEvent(int id) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    MxComponentEvent e = null;
    // Entries are type/listener pairs walked from the last pair back; the event is built lazily,
    // so newEvent is not called when no listener is registered.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == MxComponentListener.class) {
        if (e == null)
          e = newEvent(id);
        ((MxComponentListener) listeners[i + 1]).componentChanged(e);
      }
    }
  }

  // Private Methods ///////////////////////////////////////////////////////////

  private boolean ignoreMouseMoveEvent(EventPoint e) {
    // Treats a move within Manhattan distance 1 of the pending press as noise: from (10,10), a
    // move to (11,10) gives 1 < 2, but (11,11) gives 2.
    if (mousePressedPoint == null)
      return false;
    int dx = mousePressedPoint.x - e.x;
    int dy = mousePressedPoint.y - e.y;
    return ((Math.abs(dx) + Math.abs(dy)) < 2);
  }

  public ImChartBuilder getBuilder(String imageType) {
    // A new resource manager is built per call; an unknown imageType leads to a runtime exception
    // with a localized message.
    ImChartBuilder builder = new IcResourceManager(
        MxServerProperties.newInstance()).newBuilder(imageType);
    if (builder == null)
      throw MxResourceRepository.runtimeException(
          "%Error.Invalid.ImageType", "Invalid image type: %", imageType);
    return builder;
  }

  // Inner Classes /////////////////////////////////////////////////////////////

  private final class Monitor implements Runnable {

    private Thread thread;

    public void start() {
      // Starts a thread only when none is running, so presses during the wait share the first
      // timer.
      if (thread == null) {
        thread = new Thread(this);
        thread.start();
      }
    }

    public void run() {
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        // Interruption clears the thread so that a later press can start a new one.
        thread = null;
        return;
      }

      // Copied to a local so the dispatched runnable keeps the point read now after the field is
      // cleared below.
      final EventPoint mousePressedEvent = mousePressedPoint;
      // A press not yet used by a release or drag, inside the widget bounds, is replayed as a drag
      // on the dispatch thread, which shows the tip for any element there.
      if ((mousePressedEvent != null)
          && widget.bounds.contains(mousePressedEvent))
        dispatch(new Runnable() {
          public void run() {
            $mouseDragged(mousePressedEvent);
          }
        });
      // With the pending press cleared, the later release counts as the end of a drag, not as a
      // click.
      mousePressedPoint = null;
      thread = null;
    }
  }

  /**
   * A Point with modifier state for the $mouse handlers; widget.bounds.contains takes it as a
   * plain Point.
   */
  public static final class EventPoint extends Point {

    public boolean isShiftDown, isControlDown;
    private final MxAbstractComponentSupport support;

    public EventPoint(MxAbstractComponentSupport support, int x, int y,
        boolean isShiftDown, boolean isControlDown) {
      super(x, y);
      this.support = support;
      this.isShiftDown = this.isControlDown = false;
      this.isShiftDown = isShiftDown;
      this.isControlDown = isControlDown;
    }
  }
}
