package com.gp.design.mapedit.action;

import com.gp.design.mapedit.view.util.FxChangeEventSource;

import java.util.LinkedList;
import java.util.List;

/**
 * Bounded undo/redo history. After every change, listeners get a state-changed event so the
 * Undo/Redo UI can refresh.
 */
public class FxActionManager extends FxChangeEventSource
{
  /**
   * At most 32 undo entries are kept. When a 33rd is pushed, the oldest entry is dropped.
   */
  private final int maxSize = 32;
  private final List undo = new LinkedList();
  private final List redo = new LinkedList();

  /** Records redoable action and performs it immediately */
  public void perform(FxActionImpl action)
  {
    push(action);
    action.redo();
    fireStateChanged();
  }

  /** Records redoable action that is already performed as a part of another action */
  public void record(FxActionImpl action)
  {
    push(action);
    fireStateChanged();
  }

  /** Performs Undo action */
  public void undo()
  {
    // The action moves to the other stack before undo() runs. If the undo stack is empty, swap
    // puts a null on the redo stack and then fails with a NullPointerException, so callers must
    // check peekUndo first. redo has the same rule with peekRedo.
    swap(undo, redo).undo();
    fireStateChanged();
  }

  /** Performs Redo action */
  public void redo()
  {
    swap(redo, undo).redo();
    fireStateChanged();
  }

  /** Clears the Undo/Redo stacks */
  public void clear()
  {
    undo.clear();
    redo.clear();
    fireStateChanged();
  }

  /** Тips on the current action */
  public FxActionImpl peekUndo()
  {
    return peek(undo);
  }

  /** Тips on a redo action */
  public FxActionImpl peekRedo()
  {
    return peek(redo);
  }

  // Helper method that swaps two stacks passed as arguments
  private static FxActionImpl swap(List pop, List push)
  {
    FxActionImpl action = pop(pop);
    push.add(action);
    return action;
  }

// Helper method that peeks the last element in a stack
  private static FxActionImpl peek(List list)
  {
    return list.isEmpty() ? null : (FxActionImpl) list.get(list.size() - 1);
  }

// Helper method that pushes an action on top of undo stack
  private void push(FxActionImpl action)
  {
    // Any new action clears the redo history, because redo only makes sense straight after an
    // undo.
    redo.clear();
    while (undo.size() >= maxSize)
    {
      undo.remove(0);
    }
    undo.add(action);
  }

  // Helper method that pops an action from the stack
  private static FxActionImpl pop(List list)
  {
    // Returns null on an empty list instead of throwing.
    return list.isEmpty() ? null : (FxActionImpl) list.remove(list.size() - 1);
  }
}
