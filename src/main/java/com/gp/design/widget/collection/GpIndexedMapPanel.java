/*
 * Edits an indexed map of structures, with the map's integer indices listed on the left and a
 * design table on the right. With no entry selected, the table edits a fresh instance of the map's
 * component type. Add stores it under the index typed into the field unless that index is taken.
 * Selecting an entry edits the stored structure in place, enables Remove and disables Add.
 * Focusing the index field from another component in the same window clears the selection.
 */
package com.gp.design.widget.collection;

import com.gp.MxResourceRepository;
import com.gp.api.styles.MxStructure;
import com.gp.api.styles.primitives.MxIndexedMap;
import com.gp.api.swing.designer.MxDesignTable;
import com.gp.design.widget.misc.GpIntegerField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GpIndexedMapPanel extends JPanel implements ListSelectionListener, ActionListener, FocusListener
{
	/**
	 * Shows indices, not values; its model is replaced after every change to the map.
	 */
	private JList keys=new JList();
	private JScrollPane skeys=new JScrollPane(keys);
	
	private MxDesignTable table;
	private MxStructure target;
	
	private JButton add=new JButton(MxResourceRepository.getLocalString("%IndexedMap.Add","Add"));
	private JButton del=new JButton(MxResourceRepository.getLocalString("%IndexedMap.Remove","Remove"));
	private GpIntegerField field=new GpIntegerField(1);
	
	private MxIndexedMap map;
	private JScrollPane scroll;
	
	public GpIndexedMapPanel(MxIndexedMap map)
	{
		this.map=map;
		keys.setModel(new IndexListModel());
		keys.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		try
		{
			target=(MxStructure)map.getComponentType().newInstance();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		
		
		table=new MxDesignTable();
		table.setTableHeader(null);
		table.setTarget(target=newTarget());
		table.setExpertMode(true);	
		table.expandAll(1);	

		table.setBorder(new EtchedBorder(EtchedBorder.LOWERED,Color.white,Color.black));
		setBackground(null);
		scroll=new JScrollPane(table);
		
		add(skeys);
		add(scroll);
		add(field);
		add(add);
		add(del);
		hookup();
		del.setEnabled(false);
	}
		
	private void hookup()
	{
		add.addActionListener(this);
		del.addActionListener(this);
		field.addFocusListener(this);
		keys.getSelectionModel().addListSelectionListener(this);
	}
	private void unhook()
	{
		add.removeActionListener(this);
		del.removeActionListener(this);
		field.removeFocusListener(this);
		keys.getSelectionModel().removeListSelectionListener(this);
	}
	
	/**
	 * The left half holds the field on top, the two buttons at the bottom centred on its quarters,
	 * and the list between them; the table fills the right half. For a width of 400, w is 200, the
	 * buttons are centred at 50 and 150, and the table starts at 201.
	 */
	public void doLayout()
	{
		int w=getWidth()/2;
		field.setBounds(0,0,w-1,field.getPreferredSize().height);
		add.setSize(del.getPreferredSize());
		del.setSize(del.getPreferredSize());
		add.setLocation(w/4-add.getWidth()/2,getHeight()-add.getHeight());	
		del.setLocation(3*w/4-del.getWidth()/2  ,getHeight()-del.getHeight());		
	
		skeys.setBounds(0,field.getHeight()+1,w-1,getHeight()-field.getHeight()-del.getHeight()-3);
		scroll.setBounds(w+1,0,getWidth()-w,getHeight());			
	}
	
	/**
	 * Index -1 means no selection and swaps in a new blank structure; otherwise the table edits
	 * the map's value at that list position directly.
	 */
	private void select(int i)
	{
		if(i == -1) 
			target=newTarget();
		else
			target=(MxStructure)map.valueAt(i);
		table.setTarget(target);
		del.setEnabled(i!=-1);
		add.setEnabled(i == -1);
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		if(e.getValueIsAdjusting()) 
			return;
		
		select(keys.getSelectedIndex());
		// Clearing the field on selection leaves it empty for the next new index.
		if(keys.getSelectedIndex()!=-1)
			 field.setText("");
		table.expandAll(1);
	}
	
	public void focusGained(FocusEvent e)
	{
		// Focus arriving from a component in another top-level window leaves the selection alone.
		if((e.getOppositeComponent() instanceof JComponent) &&
		 	getTopLevelAncestor()==(((JComponent)e.getOppositeComponent()).getTopLevelAncestor()))
		 	keys.clearSelection();		
	}
	
	public void focusLost(FocusEvent e)
	{
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==add)
		{
			if(keys.getSelectedIndex()==-1)
			{
			 	int index=field.getInteger();
			 	if(map.containsKey(index))
			 	{
			 		Toolkit.getDefaultToolkit().beep();
					JOptionPane.showMessageDialog(this,"Element with index "+index+" already exists.");
					return;
			 	}
				// The edited object itself is stored, and selecting the new index afterwards keeps
				// the table on that same object, now read through the map.
				map.set(index,target);
				keys.setModel(new IndexListModel());
				ListModel model=keys.getModel();
				int n=model.getSize();
				for(int i=0;i<n;i++)
					if(((Integer)model.getElementAt(i)).intValue()==index)
					{
						keys.setSelectedIndex(i);
						keys.ensureIndexIsVisible(i);
						repaint();
						return;
					}
			}
			else
				keys.clearSelection();
		}
		else if(e.getSource()==del)
		{
			if(keys.getSelectedIndex()==-1)
				return;
			// removeAt takes the selected list position, the same position the model reads through
			// indexAt.
			map.removeAt(keys.getSelectedIndex());
			keys.setModel(new IndexListModel());
			keys.clearSelection();
		}	
	}
	
	/**
	 * Width is the table's width plus three Remove-button widths and 2; height is the larger of
	 * the table and three button heights, plus 3.
	 */
	public Dimension getPreferredSize()
	{
		Dimension prefDel=del.getPreferredSize();
		prefDel.width*=3;
		prefDel.height*=3;
		Dimension prefTable=table.getPreferredSize();
		prefTable.width+=prefDel.width+2;
		prefTable.height=Math.max(prefTable.height,prefDel.height)+3;
		
		return prefTable;	
	}
		
	public Dimension getMinimumSize()
	{
		Dimension min=del.getPreferredSize();
		min.width*=4;
		min.height*=3;
		min.height+=field.getPreferredSize().height;
		return min;
	}	
	
	/**
	 * Returns null, after printing the stack trace, when the component type can't be instantiated.
	 */
	private MxStructure newTarget()
	{
		try
		{
			return (MxStructure)map.getComponentType().newInstance();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Fires no change events, so the panel installs a new instance whenever the map changes.
	 */
	private class IndexListModel extends AbstractListModel
	{
		public int getSize()
		{
			return map.size();
		}
		
		public Object getElementAt(int index)
		{
			return new Integer(map.indexAt(index));
		}
		
	}
	
}
