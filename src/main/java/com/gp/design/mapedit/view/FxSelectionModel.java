/*
 * Keeps the map editor's current selection as a set of elements and fires a change event only when
 * the set actually changes. Several selected elements are handed to callers as one
 * FxMapElementGroup. Selecting such a group expands it back into its members, so the set holds
 * individual elements.
 */
package com.gp.design.mapedit.view;

import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.design.mapedit.model.FxMapElementGroup;
import com.gp.design.mapedit.view.util.FxChangeEventSource;

import java.util.HashSet;

public class FxSelectionModel extends FxChangeEventSource
{
  /**
   * Untyped HashSet of FxMapElement: membership uses the elements' equals and hashCode, and the
   * set keeps no order.
   */
  private HashSet	selectedItems = new HashSet();
  
  public int getSelectedCount()
    {
    return selectedItems.size();
    }
  
  public FxMapElement[] getSelectedItems()
    {
    // Order follows set iteration, not the order in which elements were selected.
    return (FxMapElement[])selectedItems.toArray(new FxMapElement[selectedItems.size()]);
    }
  
  public boolean isItemSelected(Object	item)
    {
    return selectedItems.contains(item);
    }

  /**
   * Returns null for no selection, the element itself for one, and otherwise a new group built on
   * each call.
   */
  public FxMapElement getSelectedItem()
    {
    switch (getSelectedCount())
      {
      case 0 :
        return null;
        
      case 1 :
        return getSelectedItems()[0];
      }
    
    return new FxMapElementGroup(getSelectedItems());
    }
  
  public void clearSelection()
    {
    if (!selectedItems.isEmpty())
      {
      selectedItems.clear();
      fireStateChanged();
      }
    }

  /**
   * A null item is ignored and fires no event.
   */
  public void toggleItemSelection(FxMapElement	item)
    {
    if (item == null)
      {
      return;
      }
    
    if (isItemSelected(item))
      {
      selectedItems.remove(item);
      }
    else
      {
      selectedItems.add(item);
      }

    fireStateChanged();
    }
  
  public void selectItem(FxMapElement	element)
    {
    if (element == null)
      {
      clearSelection();
      }
    else if (element instanceof FxMapElementGroup)
      {
      selectItems(((FxMapElementGroup)element).getItems()); 
      }
    else
      {
      // Fires only if the element is not already the sole selection.
      if (!selectedItems.contains(element) || selectedItems.size() > 1)
        {
        selectedItems.clear();
        selectedItems.add(element);
        fireStateChanged();
        }
      }
    }
  
  public void selectItems(FxMapElement	elements[])
    {
    // If the sizes match and every element is already selected, nothing changes and no event
    // fires.
    if (getSelectedCount() == elements.length)
      {
      boolean same = true;
      
      for(int i = 0; i < elements.length; ++i)
        {
        if (!isItemSelected(elements[i]))
          {
          same = false;
          }
        }
      
      if (same)
        {
        return;
        }
      }

    selectedItems.clear();
    
    for(int i = 0; i < elements.length; ++i)
      {
      selectedItems.add(elements[i]);
      }
   
    fireStateChanged();
    }
  
  public boolean isEmpty()
    {
    return selectedItems.isEmpty();
    }
  
  }
