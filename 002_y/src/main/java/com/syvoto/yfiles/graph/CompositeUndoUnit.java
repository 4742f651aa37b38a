package com.syvoto.yfiles.graph;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * An undo unit that consists of other units: undoing it undoes them in reverse order, redoing it
 * redoes them in order.
 */
public class CompositeUndoUnit extends AbstractUndoUnit {
  private final List<IUndoUnit> units = new ArrayList<>();
  /**
   * Each composite gets its own object, so tokens compare by identity.
   */
  private final Object token = new Object();

  /**
   * Creates an empty unit with the given names.
   */
  public CompositeUndoUnit(@Nonnull String undoName, @Nonnull String redoName) {
    super(undoName, redoName);
  }

  /**
   * Appends a unit. If the last unit can merge it, it is merged instead.
   */
  public void add(@Nonnull IUndoUnit unit) {
    // A unit merged into the last one is disposed at once, and the caller must not use it
    // afterwards.
    if (!units.isEmpty() && units.get(units.size() - 1).tryMergeUnit(unit)) {
      unit.dispose();
      return;
    }
    units.add(unit);
  }

  /**
   * Gets the token that identifies this unit in the undo history: the history is in the same state
   * as long as the same token is current.
   */
  public Object gi() {
    return token;
  }

  /**
   * Gets the number of units.
   */
  public int size() {
    return units.size();
  }

  /**
   * Disposes of all units and removes them.
   */
  public void clear() {
    for (IUndoUnit unit : units) {
      unit.dispose();
    }
    units.clear();
  }

  @Override
  public void undo() {
    // Undo runs in reverse order, so each unit undoes against the state its own redo left.
    for (int i = units.size() - 1; i >= 0; i--) {
      units.get(i).undo();
    }
  }

  @Override
  public void redo() {
    for (IUndoUnit unit : units) {
      unit.redo();
    }
  }

  @Override
  public void dispose() {
    // Disposing empties the composite, so undo and redo do nothing afterwards.
    clear();
  }

  /**
   * Merges <code>unit</code> if the last unit of this composite can merge it.
   */
  @Override
  public boolean tryMergeUnit(@Nonnull IUndoUnit unit) {
    // Only the last unit is asked, as in add. An empty composite merges nothing.
    return !units.isEmpty() && units.get(units.size() - 1).tryMergeUnit(unit);
  }

  /**
   * Replaces <code>unit</code> if the first unit of this composite can replace it.
   */
  @Override
  public boolean tryReplaceUnit(@Nonnull IUndoUnit unit) {
    // Only the first unit is asked. An empty composite replaces nothing.
    return !units.isEmpty() && units.get(0).tryReplaceUnit(unit);
  }
}
