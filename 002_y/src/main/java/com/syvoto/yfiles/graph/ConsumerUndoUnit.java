package com.syvoto.yfiles.graph;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * An undo unit that undoes a change by passing the old value to a consumer and redoes it by
 * passing the new value.
 */
final class ConsumerUndoUnit<T> extends AbstractUndoUnit {
  private final Consumer<T> applicator;
  private final T oldValue;
  private final T newValue;

  ConsumerUndoUnit(@Nonnull String undoName, @Nonnull Consumer<T> applicator, T oldValue, T newValue) {
    // One name serves for both undo and redo.
    super(undoName, undoName);
    this.applicator = applicator;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  @Override
  public void undo() {
    // Each call applies the stored value again. For example, undo, redo, undo ends with oldValue
    // applied.
    applicator.accept(oldValue);
  }

  @Override
  public void redo() {
    applicator.accept(newValue);
  }
}
