package com.gp.design.mapedit.action;

/**
 * Base of every undoable map editor action. A subclass makes its change in redo() and takes it
 * back in undo(); FxActionManager keeps the history. Actions built from action.xml by
 * FxRedoableAction are named after their menu caption, which the Undo/Redo captions show.
 */
public abstract class FxActionImpl
{
  /**
   * Null until setName is called.
   */
  private String name;

  /** Returns the action's caption, or an empty string when none has been given */
  public String getName()
  {
    return name == null ? "" : name;
  }

  /** Sets the action's caption */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Tells whether the action gave up while being built, for example when the user dismissed a
   * dialog; a cancelled action is neither performed nor recorded.
   */
  public boolean isCancelled()
  {
    // Default: never cancelled; actions that can be dismissed override this.
    return false;
  }

  /** Makes (or makes again) the change */
  public abstract void redo();

  /** Takes the change back */
  public abstract void undo();
}
