package com.gp.design.widget.dialog;

import com.gp.MxResourceRepository;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.widget.GpPatternTextArea;
import com.gp.design.widget.collection.GpIndexedMapPanel;
import com.gp.design.widget.color.GpColorChooserPanel;
import com.gp.design.widget.misc.GpDateChooserPanel;
import com.gp.design.widget.misc.GpFontChooserPanel;
import com.gp.design.widget.misc.GpLocaleChooserPanel;
import com.gp.design.widget.misc.GpPanel;
import com.gp.design.widget.misc.GpPanelInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * GpDialog handle a modalDialog window that display a panel (JComponent) available through an Open method:
 * GpDialog.Open(parent, panel, title, position)
 * In order to ease application development, some methods exist to avoid to instantiate editors e.g.:
 * GpDialog.EditColor(parent, oldColor, x, y) will display a color chooser with initial value oldColor.
 */
public class GpDialog extends JDialog {
	/**
	 * Layout bits share the low byte: HORIZONTAL and DECORATED are 0, so they are the default when
	 * VERTICAL or UNDECORATED is absent. Button bits start at bit 8, one bit each, in the same
	 * order as BUTTON_LBL.
	 */
	public static final int HORIZONTAL    =0,
				VERTICAL      =1,			
				DECORATED     =0,
				UNDECORATED   =2,
    				MOVEABLE      =4,		// Move handle added to window, defined by GpMoveHandle class
    				SIZEABLE      =8,		// Size handle added to window, defined by GpSizeHandle class
				OK            =256,		// Ok button shortcut
				CANCEL        =256*2,		// Cancel button shortcut
				YES           =256*4,		// Yes button shortcut
				NO            =256*8,		// No button shortcut
				APPLY         =256*16,	// Apply button shortcut
				CLOSE         =256*32,	// Close button shortcut
				ABORT         =256*64,	// Abort button shortcut
			HIDE_ON_CLOSE  =256*128;	// Hide dialog instead of dispose()
			
	/**
	 * Shifting masked options right by BUTTON_SHIFT gives a button index bit field, e.g. OK+CANCEL
	 * = 768 >> 8 = 3, bits 0 and 1, labels "Ok" and "Cancel". HIDE_ON_CLOSE is outside the mask,
	 * so it never creates a button.
	 */
	private static final int	BUTTON_MASK        =OK+CANCEL+YES+NO+APPLY+CLOSE+ABORT,
					BUTTON_SHIFT       =8;
	
	/**
	 * Shortcut to display a font chooser
	 */
	public static Font EditFont(Component parent, Font f, int x, int y){		
		GpFontChooserPanel	p        =new GpFontChooserPanel();
		p.setModelFont(f);

		// Any result other than OK, including -1 from closing the window, keeps the original font.
		if (Open(parent, p, MxResourceRepository.getLocalString("%ChooseFont", "Choose font"), OK+CANCEL+UNDECORATED+MOVEABLE+SIZEABLE, x, y)==OK) return p.getModelFont();
		else return f;
	}
	
	/**
	 * Shortcut to display a date chooser
	 */
	public static Date EditDate(JComponent parent, Date date, DateFormat df){
		GpDateChooserPanel	p        =new GpDateChooserPanel(df);
		Point              location =getLocationFor(parent, p);
		p.setDate(date);

		// On cancel this returns null, not the original date, so callers must handle null.
		if (Open(parent, p, MxResourceRepository.getLocalString("%ChooseDate", "Choose date"), OK+CANCEL+UNDECORATED+MOVEABLE+SIZEABLE, location.x, location.y)==OK) return p.getDate();
		else return null;
	}
	
	/**
	 * Shortcut to display a color chooser
	 */
	public static Color EditColor(Component parent, Color color, int x, int y){
		GpColorChooserPanel	p =new GpColorChooserPanel();
		p.setColor(color);

		if (Open(parent, p, MxResourceRepository.getLocalString("%ChooseColor", "Choose color"), OK+CANCEL+UNDECORATED+MOVEABLE+SIZEABLE, x, y)==OK) return p.getColor();
		else return null;
	}
	
	/**
	 * Shortcut to display a color chooser
	 */
	public static Color EditColor(JComponent parent, Color color){
		GpColorChooserPanel	p        =new GpColorChooserPanel();
		Point              location =getLocationFor(parent, p);
		p.setColor(color);

		if (Open(parent, p, MxResourceRepository.getLocalString("%ChooseColor", "Choose color"), OK+CANCEL+UNDECORATED+MOVEABLE+SIZEABLE, location.x, location.y)==OK) return p.getColor();
		else return null;
	}
	
	/**
	 * Screen location next to parent where content fits on screen
	 */
	private static Point getLocationFor(JComponent parent, JComponent content){
		// Places the content beside the parent, e.g. parent at (100,700) 80 wide with a 200x150
		// content on a 1024x768 screen: 850 exceeds 691, so y becomes 550 and the dialog opens
		// above.
		int		x=parent.getLocationOnScreen().x,
				y=parent.getLocationOnScreen().y;
		Dimension	scrSize=Toolkit.getDefaultToolkit().getScreenSize(),
				dlgSize=content.getPreferredSize();

		// Ninety percent of screen height is the limit for opening downward.
		if (y+dlgSize.height>(scrSize.height*9)/10){
			y-=dlgSize.height;
			// When flipped above, the dialog is right-aligned with the parent if it would pass the
			// right edge minus 8 pixels.
			if (x+dlgSize.width>scrSize.width-8)x=x+parent.getWidth()-dlgSize.width;
		}
		else if (x+parent.getWidth()+dlgSize.width>scrSize.width-8)x-=dlgSize.width;
		else x+=parent.getWidth();
		
		return new Point(x, y);	
	}

	/**
	 * Show a modal dialog displaying a Display panel
	 */
	public static Object EditObject(Component parent, GpPanel p, Object o, int x, int y){
		p.setObject(o);
		if (Open(parent, p, MxResourceRepository.getLocalString("%ChooseColor", "Choose color"), OK+CANCEL+UNDECORATED+MOVEABLE+SIZEABLE, x, y)==OK) return p.getObject();
		else return o;
	}
	
	/**
	 * Shortcut to display an indexed map editor
	 */
	public static void EditIndexedMap(JComponent parent, MxIndexedMap style, int x, int y, boolean modeless){
		GpIndexedMapPanel p     =new GpIndexedMapPanel(style);
		int	          options   =0;
		ActionListener    listener=null;
		if (modeless){	
			options=APPLY;
			listener=new ActionListener(){
				public void actionPerformed(ActionEvent e){if (DxMainFrame.anInst!=null)DxMainFrame.anInst.repaint();}
			};
		}
		// VERTICAL puts the buttons in a row at the bottom. Only in modeless mode is APPLY
		// present, and its listener repaints the main frame instead of closing.
		Open(parent, p, "Edit getAvailableStyles ", options|CLOSE|UNDECORATED|SIZEABLE|MOVEABLE|VERTICAL, x, y, 5, listener);
	}
	
	/**
	 * Shortcut to display a local chooser
	 */
	public static Locale EditLocale(Component parent, Locale locale, int x, int y){
		GpLocaleChooserPanel	p =new GpLocaleChooserPanel();
		p.setObject(locale);

		if (Open(parent, p, MxResourceRepository.getLocalString("%DefineLocale", "Define locale"), CANCEL+OK+UNDECORATED+MOVEABLE, x, y)==OK) return (Locale)p.getObject();
		else return locale;
	}
	
	/**
	 * Popup modal dialog to edit a text with gistPatterns
	 */
	public static String EditText(JComponent parent, String text, int x, int y, String[] gistPatterns){
		GpPanelInterface p   =(GpPanelInterface)GpPatternTextArea.newGpPanel(gistPatterns);
		p.setObject(text);
		
		if (Open(parent, (JComponent)p, MxResourceRepository.getLocalString("%EnterText", "Enter text"), OK+CANCEL+UNDECORATED+MOVEABLE+SIZEABLE, x, y)==OK) return p.getObject().toString();
		else return text;
	}
		
	private static final String[] BUTTON_LBL={
			MxResourceRepository.getLocalString("Ok"),
			MxResourceRepository.getLocalString("Cancel"),
			MxResourceRepository.getLocalString("Yes"),
			MxResourceRepository.getLocalString("No"),
			MxResourceRepository.getLocalString("Apply"),
			MxResourceRepository.getLocalString("Close"),
			MxResourceRepository.getLocalString("Abort")};
				
	/**
	 * Popup modal dialog, comp can be any component inside a JDialog, ie(MxGraphicContext)
	 */
	public static int Open(Component parent, JComponent cmp, String title, int options, int x, int y){
		return Open(parent, cmp, title, options, x, y, 5);
	}	
	
	/**
	 * Popup modal dialog, comp can be any component inside a JDialog, ie(MxGraphicContext)
	 */
	public static int Open(Component parent, JComponent cmp, String title, int options){
		// When the parent is not showing, position 10,10 is used; otherwise the values center the
		// content within parent width and height, as given to the screen coordinate overloads.
		return Open(
			parent,
			cmp,
			title,
			options, 
			(!parent.isShowing() ? 10: parent.getWidth()/2-cmp.getPreferredSize().width/2),
			(!parent.isShowing() ? 10: parent.getHeight()/2-cmp.getPreferredSize().height/2));
	}
	
	/**
	 * Popup modal dialog, comp can be any component inside a JDialog, ie(MxGraphicContext)
	 */
	public static boolean Open(Component parent, JComponent cmp, String title, int x, int y){
		return Open(parent, cmp, title, OK+CANCEL, x, y)==OK;
	}
	
	/**
	 * @param parent     A component placed in a dialog (ie MxGraphicContext)
	 * @param cmp        The component to display in the dialog 
	 * @param title      Title of the dialog
	 * @param options    Bitwise options: HORIZONTAL,VERTICAL,DECORATED,UNDECORATED,OK,CANCEL,YES,NO,CLOSE,APPLY,ABORT...
	 * @param x          Position in screen pixels
	 * @param y          Position in screen pixels
	 * @param margin     Inset arround components
	 * @return           The constant of the pressed button, or -1
	 */
	public static int Open(Component parent, JComponent cmp, String title, int options, int x, int y, int margin){
		return Open(parent, cmp, title, options, x, y, margin, null);
	}
	
	public static int Open(Component parent, JComponent cmp, String title, int options, int x, int y, int margin, ActionListener action){
		GpDialog d=newDialog(parent, cmp, title, options, x, y, margin, action);
		// show() blocks here because the dialog is modal, so the pressed button is read only after
		// it is closed or hidden.
		d.show();
		
		return d.getPressedButton();
	}

	/**
	 * @param parent  A component placed in a dialog (ie MxGraphicContext)
	 * @param cmp     The component to display in the dialog 
	 * @param title   Title of the dialog
	 * @param options Bitwise options: HORIZONTAL,VERTICAL,DECORATED,UNDECORATED,OK,CANCEL,YES,NO,CLOSE,APPLY,ABORT...
	 * @param x       Position in screen pixels
	 * @param y       Position in screen pixels
	 * @param margin  Inset arround components
	 * @return        a new non displayed dialog
	 */
	public static GpDialog newDialog(Component parent, JComponent cmp, String title, int options, int x, int y, int margin){
		return newDialog(parent, cmp, title, options, x, y, margin, null);
	}
	
	public static GpDialog newDialog(Component parent, JComponent cmp, String title, int options, int x, int y, int margin, ActionListener action){
		GpDialog d=newDialog(parent);
		d.setTitle(title);
		// The content pane must stay a PPanel: getPressedButton and the closing listener cast it.
		d.setContentPane(new PPanel(cmp, options, margin, action));

		if ((options&UNDECORATED)!=0){
			// setUndecorated must be called before pack, which makes the window displayable; after
			// that Swing refuses the change.
			d.setUndecorated(true);
			((JComponent)d.getContentPane()).setBorder(new EtchedBorder());
		}
		
		// Packed twice because updating the look and feel can change preferred sizes after the
		// first pack.
		d.pack();	
		SwingUtilities.updateComponentTreeUI(d);
		d.pack();
		
		d.setModal(true);

		Dimension ps=Toolkit.getDefaultToolkit().getScreenSize();
		// A negative coordinate counts from the dialog's far edge, e.g. x=-10 with width 200 gives
		// -190, later clamped to 0.
		if (x<0)x=-d.getSize().width-x;
		if (y<0)y=-d.getSize().height-y;

		if (x+d.getWidth()>ps.width)x=ps.width-d.getWidth();
		// At the bottom edge the dialog jumps above, subtracting the parent height as well; parent
		// must not be null here.
		if (y+d.getHeight()>ps.height)y=y-d.getHeight()-parent.getHeight();
			
		d.setLocation(Math.max(0,x),Math.max(0,y));
		
		// Closing the window goes through the same handler as a button; "closing" matches no
		// label, so the result is -1.
		d.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				((PPanel)d.getContentPane()).actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, "closing"));
			}
		});

		return d;
	}

	/**
	 * The component must be (or a component placed inside) a JDialog or JFrame
	 */
	private static GpDialog newDialog(Component parent){
		// Owner resolution: a JDialog or JFrame ancestor becomes owner, anything else gives an
		// ownerless dialog.
		if (parent instanceof JComponent)parent=((JComponent)parent).getTopLevelAncestor();
		return parent==null ?
			new GpDialog() :
			(parent instanceof JDialog) ? new GpDialog(((JDialog)parent)):
			(parent instanceof JFrame ) ? new GpDialog(((JFrame )parent)): new GpDialog();
	}
	
	public int getPressedButton(){return ((PPanel)getContentPane()).pressedButton;}

	private GpDialog(JDialog o){super(o);}
	private GpDialog(JFrame o){super(o);}
	private GpDialog(){super();}

	static class PPanel extends JPanel implements ActionListener{
		private final ActionListener applyListener;
		
		private Insets   insets     =new Insets(0, 0, 0, 0);
		private int      margin     =5;
		private int      pressedButton=-1;
		private JComponent panel      =null;
		private JButton[]  btns;
		private int      flags      =0;
		private GpSizeHandle hSize;
		private GpMoveHandle hMove;
		
		/**
		 * Layout is absolute; the size queries run before placing children.
		 */
		public void doLayout(){
			super.doLayout();
			getMinimumSize();
			getMaximumSize();
			layout(getWidth(), getHeight());
		}

		private void layout(int w, int h){
			int	mw=0, mh=0,
				lw=w-insets.right,
				lh=h-insets.bottom;
			for (int i=0;i<btns.length;i++){
				Dimension bs=btns[i].getPreferredSize();
				mw=Math.max(mw, bs.width);
				mh=Math.max(mh, bs.height);
			}
			for (int i=0;i<btns.length;i++){
				btns[i].setSize(mw, mh);
			}

			// VERTICAL clear means a single column of buttons on the right.
			if ((flags&VERTICAL)==0){//buttons are vertical
				lw=lw-(mw+(margin*2));
				for (int i=0;i<btns.length;i++){
					btns[i].setBounds(lw+margin, insets.top+(mh+margin)*i, mw, mh);
				}
			} 
			else{
				lh=lh-(mh+(margin*2));
				lw=lw-margin;
				for (int i=0;i<btns.length;i++){
					// Buttons are right-aligned, the last one ending margin pixels from the right
					// inset.
					btns[i].setBounds(lw+margin-(mw+margin)*(btns.length-i), lh+margin, mw, mh);
				}
			}
			
			panel.setBounds(insets.left, insets.top, lw-insets.left, lh-insets.top);	
			if (hSize!=null) hSize.setLocation(getWidth()-hSize.getWidth(), getHeight()-hSize.getHeight());			
			// The move handle spans the full width and the whole top inset, which the constructor
			// enlarged by its height.
			if (hMove!=null) hMove.setBounds(0, 0, getWidth(), insets.top);
		}

		/**
		 * Adds room for the button strip and insets to a panel size, matching what layout
		 * subtracts.
		 */
		private Dimension getAdjustedSize(Dimension o){
			o=new Dimension(o);
			int maxw=0, maxh=0;
			for(int i=0;i<btns.length;i++){
				Dimension d=btns[i].getPreferredSize();
				maxw=Math.max(maxw, d.width);
				maxh=Math.max(maxh, d.height);
			}

			if ((flags&VERTICAL)==0){
				o.width+=(maxw+margin*2);
			}
			else{
				o.height+=(maxh+margin*2);//Margin at the bottom
				// The bottom row needs at least all buttons plus one margin each.
				o.width=Math.max(o.width, (maxw+margin)*btns.length);//minimum size for buttons at the bottom
				o.width+=margin;//Plus a margin
			}
			
			o.width+=insets.left+insets.right;
			o.height+=insets.top+insets.bottom;
			
			return o;
		}

		public PPanel(JComponent comp, int options, int margin, ActionListener action){			
			applyListener=action;
			flags        =options;
			this.margin  =margin;

			insets.left  =insets.right=margin;//Horizontal component
			insets.top   =insets.bottom =margin;//vertical component

			int bmask            =(options&BUTTON_MASK)>>BUTTON_SHIFT, bnums, boffs;
			bnums=0;
			// Counts set bits so the array is exactly sized.
			for (int bits=bmask;bits!=0;bits=bits>>1)if ((bits&1)!=0) bnums++;
			
			btns=new JButton[bnums];
			bnums=0;
			// boffs indexes BUTTON_LBL, so the button order follows the bit order, not the order
			// the caller wrote.
			for (boffs=0;bmask>>boffs!=0;boffs++)if (((bmask>>boffs)&1)!=0) btns[bnums++]=new JButton(BUTTON_LBL[boffs]);

			setLayout(null);

			panel=comp;
			add(panel); 
			panel.setFont(null);

			for (int i=0;i<btns.length;i++){
				btns[i].setFont(null);
				add(btns[i]);
				btns[i].addActionListener(this);
				// The command is the localized label; actionPerformed maps it back to the constant
				// by comparing ignoring case.
				btns[i].setActionCommand(btns[i].getText());
			}

			if ((flags&SIZEABLE)!=0){
				add(hSize=new GpSizeHandle(this));
			}
			
			if ((flags&MOVEABLE)!=0){   
				hMove=new GpMoveHandle(this);
				insets.top+=hMove.getPreferredSize().height;
				add(hMove);
			}
		}

		public void actionPerformed(ActionEvent e){
			pressedButton=-1;
			for (int i=0;i<BUTTON_LBL.length;i++)
				if (e.getActionCommand().equalsIgnoreCase(BUTTON_LBL[i]))
					pressedButton=1<<(i+BUTTON_SHIFT);
			// APPLY calls the listener and leaves the dialog open; it assumes a listener was
			// supplied whenever APPLY is requested.
			if (pressedButton==APPLY)applyListener.actionPerformed(e);
			else if ((flags&HIDE_ON_CLOSE)==0)((JDialog)getTopLevelAncestor()).dispose();
			else ((JDialog)getTopLevelAncestor()).setVisible(false);
		}
		
		public Dimension getPreferredSize(){return getAdjustedSize(panel.getPreferredSize());}
		public Dimension getMinimumSize  (){return getAdjustedSize(panel.getMinimumSize());}
		public Dimension getMaximumSize  (){return getAdjustedSize(panel.getMaximumSize());}
	}
}
