/*
 * Splits the panel into a layered visual area on the left, which holds the edited MxComponent
 * under a glass panel, and a scrolled MxDesignTable of style properties on the right. The table is
 * bound to the target's style, and edits made in it come back through tableChanged, which either
 * installs a new style object or just repaints the visual area. Events from the target flow the
 * other way through targetListener: id 1 rebinds the table and id 3 repaints it. setTarget and
 * setWidget keep the glass panel, the listener and the table pointed at the current target, so
 * they should be used instead of changing the target directly.
 */
package com.gp.api.swing.designer;

import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.swing.MxComponent;
import com.gp.api.swing.MxComponentEvent;
import com.gp.api.swing.MxComponentListener;
import com.gp.client.MxWidget;
import com.gp.design.table.model.MxDesignTableModel;
import com.gp.design.widget.color.GpColorSpace;
import com.gp.design.widget.dialog.GpDialog;
import com.gp.gallery.qx.QxChartGalleryPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * <p>Design panel.</p>
 */
public class MxDesignPanel extends JSplitPane implements TableModelListener
{
	/**
	 * Target widgets.
	 */
	private MxComponent target;
	/**
	 * Glass pane.
	 */
	private final MxGlassPanel glass	= new MxGlassPanel();
	/**
	 * Properties panel.
	 */
	private final JScrollPane properties	= new JScrollPane(new MxDesignTable());
	/**
	 * Horizontal margin.
	 */
	private final int marginX	= 10;
	/**
	 * Vartical margin.
	 */
	private final int marginY	= 10;
	/**
	 * Visual panel.
	 */
	private final JLayeredPane visual	= new JLayeredPane();
	/**
	 * Designer usage method.
	 *
	 * @param target a component to edit.
	 */
	public void edit(MxComponent target)
	{
		// Dialog size; the inner component gets width-200 by height-100 (400x300) and the divider
		// sits at width-180 (420).
		int width	= 600;
		int height	= 400;
		// getTarget() is this panel's own component, while the parameter target is the caller's;
		// the two are different objects unless the caller passes getTarget() itself.
		getTarget().setStyle((MxWidgetStyle)target.getStyle().copy());
		getTarget().setModel(target.getModel());
		getTarget().setSize(width - 200, height - 100);
		glass.updateHandlePosition();
		setDividerLocation(width - 180);
		Dimension screenSize	= Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog: on a 1920x1080 screen x = 960-300 = 660 and y = 540-200 = 340.
		GpDialog dialog	= GpDialog.newDialog(target, this, "WebCharts3D Designer", GpDialog.OK+GpDialog.CANCEL+GpDialog.VERTICAL, screenSize.width/2-width/2, screenSize.height/2-height/2, 4);
		dialog.setSize(width, height);
		dialog.show();
		// Only OK writes the edited style back to the caller's component; Cancel leaves it with
		// the style it had.
		if (dialog.getPressedButton() == GpDialog.OK)
			target.setStyle(getTarget().getStyle());
	}

	public MxDesignPanel()
	{
		// Starts with a fresh empty component as the target.
		this(new MxComponent());
	}

	public MxDesignPanel(MxComponent target)
	{
		// Visual pane on the left, property table on the right; the initial divider at 600 is
		// reset later by edit and the property editors.
		super(HORIZONTAL_SPLIT);
		super.setLeftComponent(visual);
		super.setRightComponent(properties);
		this.target	= target;
		setOneTouchExpandable(true);
		setDividerLocation(600);
		// Zero minimum sizes let the divider move all the way to either side, which the one-touch
		// buttons rely on.
		Dimension minSize	= new Dimension(0, 0);
		visual.setMinimumSize(minSize);
		properties.setMinimumSize(minSize);
		visual.setBackground(Color.white);
		// The glass panel goes in layer 100, above the target, which is added in the default
		// layer.
		visual.add(glass, new Integer(100));
		// The 10,10 offset matches the glass bounds set in doLayout.
		target.setLocation(marginX, marginY);
		visual.add(target);
		glass.setTarget(target);
		// The constructor does not bind the design table to the target's style; that happens only
		// in updateDesignTable.
		target.addMxComponentListener(targetListener);
	}

	/**
	 * Returns viewport view.
	 */
	public MxDesignTable getDesignTable()
	{
		// The cast relies on the viewport view being the MxDesignTable created in the properties
		// field.
		return (MxDesignTable)properties.getViewport().getView();
	}

	/**
	 * Sets target panel.
	 */
	public void setTarget(MxComponent target)
	{
		// Detaches the old component from the pane and from targetListener, so its events stop
		// refreshing the table.
		if (this.target != null) {
			this.visual.remove(this.target);
			this.target.removeMxComponentListener(targetListener);
		}
		this.target	= target;
		this.visual.add(target);
		glass.setTarget(target);
		target.setLocation(marginX, marginY);
		// Resizes to the target's own size and rebinds the table to its style.
		setWidget(target.getWidget(), target.getWidth(), target.getHeight());
		target.addMxComponentListener(targetListener);
	}

	/*
		Basic methods.
	 */

	/**
	 * Returns target panel.
	 */
	public MxComponent getTarget()
	{
		return target;
	}

	/**
	 * Sets widget to design.
	 */
	public void setWidget(MxWidget widget, int w, int h)
	{
		// Sizes the target before the widget is installed; the table is rebuilt afterwards so it
		// shows the new widget's style.
		target.setSize(w, h);
		glass.setTarget(target);
		target.setWidget(widget);
		updateDesignTable();
		repaint();
	}

	/**
	 * Updates design table.
	 */
	public void updateDesignTable()
	{
		// The listener is taken off while the table is retargeted, so changes made during
		// setTarget do not reach tableChanged; the model is fetched again afterwards so the
		// listener is added to whatever model the table then holds.
		getDesignTable().getModel().removeTableModelListener(this);
		getDesignTable().setTarget(target.getStyle());
		getDesignTable().getModel().addTableModelListener(this);
	}

	/**
	 * Lays out this container.
	 *
	 * @see java.awt.Container#doLayout
	 */
	public void doLayout()
	{
		super.doLayout();
		// Uses the whole split pane's size: for 600x400 the glass spans (9,9) to 580x390.
		glass.setBounds(marginX-1, marginY-1, getWidth()-marginX*2, getHeight()-marginY);
	}

	/**
	 * Updates glass panel handles position.
	 */
	public void updateHandlePosition()
	{
		glass.updateHandlePosition();
	}

	/**
	 * Initializes charts gallery.
	 */
	public static void initGallery()
	{
		QxChartGalleryPanel.init();
	}

	/**
	 * Shows charts gallery.
	 */
	public void showGallery()
	{
		// A null result means no chart was picked, and the current widget stays; a picked widget
		// keeps the target's current size.
		MxWidget widget	= QxChartGalleryPanel.open(this);
		if (widget == null) return;
		setWidget(widget, target.getWidth(), target.getHeight());
		GpColorSpace.Default.reset();
	}

	public void tableChanged(TableModelEvent tme)
	{
		// Reads the edited cell; a style of a different class than the current one replaces the
		// target's whole style, and any other value only repaints the preview.
		Object styleObject	= ((MxDesignTableModel)tme.getSource()).getValueAt(tme.getFirstRow(), tme.getColumn());
		if (styleObject instanceof MxWidgetStyle && target.getStyle().getClass() != styleObject.getClass())
			target.setStyle((MxWidgetStyle)styleObject);
		else
			visual.repaint();
	}

	/**
	 * Listener class.
	 */
	private final MxComponentListener targetListener	= new MxComponentListener()
	{
		public void componentChanged(MxComponentEvent ce)
		{
			// Only ids 1 and 3 are handled; all others are ignored.
			switch (ce.getID()) {
				case 1:
					updateDesignTable();
					break;
				case 3:
					properties.repaint();
					break;
				default:
			}
		}
	};
}
