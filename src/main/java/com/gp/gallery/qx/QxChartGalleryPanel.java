/*
 * Shows a gallery dialog with a column of HTML links on the left and a grid of chart thumbnails on
 * the right. Activating a link parses its description as an integer group index and loads that
 * group from the DxScannedGallery model into the grid. A single shared panel is created lazily: it
 * is filled with the model's HTML, the element with id "default" is marked selected, and the group
 * named by its link is shown. open wraps that panel in a scroll pane inside a GpDialog and returns
 * the widget of the selected chart when OK is pressed.
 */
package com.gp.gallery.qx;

import com.gp.MxResourceRepository;
import com.gp.client.MxWidget;
import com.gp.design.designer.chartpanel.DxScannedGallery;
import com.gp.design.widget.dialog.GpDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class QxChartGalleryPanel extends JPanel
{
	private final DxScannedGallery model;
	private QxGalleryHtml html = new QxGalleryHtml();

	private QxGalleryView view = new QxGalleryView();

	/**
	 * Only ACTIVATED events change the grid, and a description that is not a decimal integer makes
	 * parseInt throw NumberFormatException.
	 */
	private HyperlinkListener hyperlinkListener= new HyperlinkListener()
	{
		public void hyperlinkUpdate(HyperlinkEvent event)
		{
			String description= event.getDescription();
			if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			{
				view.setModel(model.get(Integer.parseInt(description)));
			}
		}
	};

	public QxChartGalleryPanel(DxScannedGallery model)
	{
		// The html pane must be child 0 and the view child 1, because doLayout positions them by
		// index.
		add(html);
		add(view);

		setBackground(view.getBackground());
		html.addHyperlinkListener(hyperlinkListener);

		// Gives both children a starting size before the first layout pass.
		html.setSize(html.getPreferredSize());
		view.setSize(view.getPreferredSize());

		this.model= model;
	}

	public void doLayout()
	{
		Insets i= getInsets();
		// The link column keeps its preferred width and the full inner height, and the grid takes
		// the rest of the width; with zero insets, a width of 700 and a link width of 200, the
		// grid is placed at x 200 with width 500.
		getComponent(0).setBounds(i.left, i.top, html.getPreferredSize().width, getHeight() - i.top - i.bottom);
		getComponent(1).setBounds(i.left + getComponent(0).getWidth(), i.top, getWidth() - i.left - i.right - getComponent(0).getWidth(), getComponent(0).getHeight());
	}

	public Dimension getPreferredSize()
	{
		Insets s= getInsets();
		Dimension pref= html.getPreferredSize();
		// While hidden the grid is measured at its minimum of three rows, whatever group is
		// loaded; the extra 8 pixels widen the panel beyond its two children.
		Dimension q= isShowing() ? view.getPreferredSize() : view.getMinimumSize();
		return new Dimension(s.left + s.right + pref.width + q.width + 8, s.top + s.bottom + Math.max(pref.height, q.height));
	}

	public Dimension getMinimumSize()
	{
		Insets s= getInsets();
		Dimension pref= html.getPreferredSize();
		Dimension qref= view.getMinimumSize();
		return new Dimension(s.left + s.right + pref.width + qref.width + 8, s.top + s.bottom + Math.max(pref.height, qref.height));
	}

	/**
	 * Shared panel, created by getDefaultInstance under the class lock so that only one is ever
	 * built.
	 */
	private static QxChartGalleryPanel Instance;

	public static void init()
	{
		DxScannedGallery.init();
	}
	
	public static QxChartGalleryPanel getDefaultInstance()
	{
		synchronized(QxChartGalleryPanel.class)
		{
			if(Instance == null)
			{
				Instance= new QxChartGalleryPanel(DxScannedGallery.getInstance());
				Instance.html.setHtml(Instance.model.html);

				// The model's HTML must hold an element with id "default" that sits inside a link,
				// otherwise the cast or the lookups below fail.
				HTMLDocument d = (HTMLDocument)Instance.html.getDocument();
				HTMLDocument.RunElement e = (HTMLDocument.RunElement)d.getElement("default");

				Instance.html.setSelected(e);

				AttributeSet a 					= e.getAttributes();
				// The run's A attribute holds the link's own attributes, whose href is the group
				// index, so the grid opens on the group that is highlighted.
				AttributeSet anchorAttributes 	=(AttributeSet)a.getAttribute(HTML.Tag.A);

				Instance.view.setModel(Instance.model.get(Integer.parseInt(anchorAttributes.getAttribute(HTML.Attribute.HREF).toString())));
			}
		}
		return Instance;
	}

	public static MxWidget open(JComponent comp)
	{
		// The dialog's parent is the window that contains the component.
		return open(comp.getTopLevelAncestor());
	}

	public static MxWidget open(Container cont)
	{
		QxChartGalleryPanel p = QxChartGalleryPanel.getDefaultInstance();
		// The dialog below is centred on cont using the panel's minimum size; for cont at x 100,
		// width 800 and a minimum width of 600, x is 100 + 400 - 300 = 200.
		p.revalidate();

		// 5: margin around the content, OK: the confirming button
		GpDialog dlg= GpDialog.newDialog(cont, new JScrollPane(p), MxResourceRepository.getLocalString("%ChartGallery", "Chart Gallery"), 
					 	GpDialog.OK+GpDialog.CANCEL+GpDialog.VERTICAL,
					 	cont.getLocationOnScreen().x + cont.getWidth() / 2 - p.getMinimumSize().width / 2,
					 	cont.getLocationOnScreen().y + cont.getHeight() / 2 - p.getMinimumSize().height / 2, 5);
		dlg.setVisible(true);

		// Returns null on any button other than OK, and also on OK when no thumbnail is selected.
		if(dlg.getPressedButton() == GpDialog.OK)
		{
			if(p.view.getSelectedItem() == null)
				return null;

			return p.view.getSelectedItem().getWidget();
		}
		else
			return null;
	}
}
