package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.DurationExtensions;
import com.syvoto.yfiles.utils.GenericListCell;
import com.syvoto.yfiles.utils.GenericYList;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.PropertyChangedEventArgs;
import com.syvoto.yfiles.view.CanvasResources;
import com.syvoto.yfiles.view.input.ICommand;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages undo and redo units.
 * The engine's behavior can be configured using the two properties {@link UndoEngine#getAutoMergeDuration() AutoMergeDuration} and {@link UndoEngine#isUnitMergingEnabled()
 * UnitMergingEnabled}.
 * 
 * The engine can auto-merge undoable units that come in immediate succession within {@link UndoEngine#getAutoMergeDuration() AutoMergeDuration} into a single
 * undo unit.
 * 
 * {@link UndoEngine#setSize(int) UndoEngine.Size} determines the number of undoable entries. If you don't want to limit
 * the number of undo/redo operations, {@link UndoEngine#getSize() Size} should be set to {@link Integer#MAX_VALUE}.
 */
public class UndoEngine implements IUndoSupport
{
  private static final Object emptyToken = new Object();

  private final GenericYList<CompositeUndoUnit> undoUnits = new GenericYList<CompositeUndoUnit>();
  /**
   * This is the first redoable entry, and every entry before it can be undone. When it is null
   * nothing can be redone, and the last entry is the next one to undo.
   */
  private GenericListCell<CompositeUndoUnit> currentCell;
  private boolean inUndoRedo;
  private int size = Integer.MAX_VALUE;
  /**
   * Starts a day in the past so that the first recorded unit opens a new merge target unless
   * autoMergeDuration exceeds a day.
   */
  private Instant lastUnitTime = Instant.now().minus(Duration.ofDays(1));
  private Duration autoMergeDuration = Duration.ofMillis(100);
  private CompositeUndoUnit mergeTarget;
  private boolean unitMergingEnabled;
  private boolean performingUndo;
  private CompoundEdit openCompoundEdit;
  private final String undoLabel = CanvasResources.getString("Undo");
  private final String redoLabel = CanvasResources.getString("Redo");

  /**
   * Returns a value indicating whether the engine should merge undo units arriving
   *in immediate succession into a single undo unit.
   */
  public final boolean isUnitMergingEnabled() {
    return unitMergingEnabled;
  }

  /**
   * Sets a value indicating whether the engine should merge undo units arriving
   *in immediate succession into a single undo unit.
   *@see #isUnitMergingEnabled()
   */
  public final void setUnitMergingEnabled(boolean value) {
    unitMergingEnabled = value;
  }

  /**
   * Returns the maximum time that needs to elapse between two undoable units for
   *the engine to treat the two units as one.
   *
   * The default is <code>100</code> milliseconds.
   */
  @Nonnull
  public final Duration getAutoMergeDuration()
  {
    return autoMergeDuration;
  }

  /**
   * Sets maximum time that needs to elapse between two undoable units for the
   *engine to treat the two units as one.
   *@see #getAutoMergeDuration()
   */
  public final void setAutoMergeDuration(
          @Nonnull
          Duration value)
  {
    autoMergeDuration = value;
  }

  /**
   * Adds an undo unit
   */
  public void addUnit(
          @Nonnull
          IUndoUnit unit)
  {
    // Units are discarded when the queue size is zero, or while an undo or redo runs. This keeps
    // changes made by undoing from being recorded as new units.
    if (size == 0) {
      unit.dispose();
    }
    else if (inUndoRedo) {
      unit.dispose();
    } else if (openCompoundEdit != null) {
      openCompoundEdit.addUnitToEdit(unit);
    }
    else {
      recordUnit(unit);
    }
  }

  /**
   * Adds a unit to the collection.
   */
  private void recordUnit(IUndoUnit unit)
  {
    boolean canRedo = canRedo();
    boolean canUndo = canUndo();
    Instant time = Instant.now();
    // A compound edit carries the time it was begun, so the auto-merge gap is measured from that
    // moment rather than from its commit. For example, an edit begun 50 ms after the previous unit
    // but committed 500 ms later still falls within the default 100 ms window and is merged.
    if (unit instanceof TimestampedUndoUnit) {
      time = ((TimestampedUndoUnit) unit).getTimestamp();
    }

    // A zero or negative window turns auto-merging off, so every unit becomes its own entry.
    if (autoMergeDuration.compareTo(Duration.ZERO) > 0) {
      // The gap must strictly exceed the window to start a new entry. With the default 100 ms,
      // units 80 ms or exactly 100 ms apart share one entry, while units 120 ms apart start a new
      // one.
      if (DurationExtensions.minus(time, lastUnitTime).compareTo(autoMergeDuration) > 0) {
        mergeTarget = null;
      }

      if (mergeTarget == null) {
        mergeTarget = new CompositeUndoUnit(unit.getUndoName(), unit.getRedoName());
        // The composite is pushed while still empty. Units arriving later within the window are
        // then added to the entry that is already in the queue.
        pushUnit(mergeTarget);
      }
      mergeTarget.add(unit);
    }
    else {
      onPropertyChanged("UndoName");

      if (unit instanceof CompositeUndoUnit) {
        pushUnit((CompositeUndoUnit)unit);
      }
      else {
        CompositeUndoUnit cu = new CompositeUndoUnit(unit.getUndoName(), unit.getRedoName());
        cu.add(unit);
        pushUnit(cu);
      }
    }

    onPropertyChanged("RedoName");

    // The next gap is measured from the moment recording finished, not from the unit's own
    // timestamp.
    lastUnitTime = Instant.now();

    raiseStateChanged(canRedo, canUndo);
  }

  @Nonnull
  public ICompoundEdit beginCompoundEdit(
          @Nullable
          String undoName,
          @Nullable
          String redoName)
  {
    // Nested edits form a chain through parentEdit, and the newest edit becomes the open one.
    openCompoundEdit = new CompoundEdit(this, openCompoundEdit, new TimestampedUndoUnit(undoName, redoName));
    return openCompoundEdit;
  }

  /**
   * Opens a compound edit; the same as {@link #beginEdit(String, String)}.
   */
  @Nonnull
  public ICompoundEdit begin(@Nonnull String undoName, @Nonnull String redoName) {
    return beginEdit(undoName, redoName);
  }

  /**
   * Opens a compound edit; the graph offers this engine as its {@link IUndoSupport}.
   */
  @Override
  @Nonnull
  public ICompoundEdit beginEdit(@Nonnull String undoName, @Nonnull String redoName) {
    return beginCompoundEdit(undoName, redoName);
  }

  /**
   * Opens a compound edit that also records the states of the given items (from the provider, or
   * else from each item's lookup): on commit, the items whose state changed are set back on undo
   * and forth again on redo.
   */
  @Override
  @Nonnull
  public <T> ICompoundEdit beginEdit(@Nonnull String undoName, @Nonnull String redoName, @Nonnull Iterable<T> items,
                                     @Nullable IMementoSupportProvider<T> provider) {
    final ArrayList<Object[]> states = new ArrayList<Object[]>();
    for (T item : items) {
      IMementoSupport support = provider != null ? provider.getMementoSupport(item)
          : item instanceof ILookup ? ((ILookup) item).lookup(IMementoSupport.class) : null;
      if (support != null) {
        states.add(new Object[]{item, support, support.getState(item)});
      }
    }
    final ICompoundEdit edit = beginCompoundEdit(undoName, redoName);
    return new ICompoundEdit() {
      @Override
      public void commit() {
        final ArrayList<Object[]> changed = new ArrayList<Object[]>();
        for (Object[] state : states) {
          IMementoSupport support = (IMementoSupport) state[1];
          Object newState = support.getState(state[0]);
          if (!support.stateEquals(state[2], newState)) {
            changed.add(new Object[]{state[0], support, state[2], newState});
          }
        }
        if (!changed.isEmpty()) {
          addUnit(new AbstractUndoUnit(undoName, redoName) {
            @Override
            public void undo() {
              for (Object[] state : changed) {
                ((IMementoSupport) state[1]).applyState(state[0], state[2]);
              }
            }

            @Override
            public void redo() {
              for (Object[] state : changed) {
                ((IMementoSupport) state[1]).applyState(state[0], state[3]);
              }
            }
          });
        }
        edit.commit();
      }

      @Override
      public void cancel() {
        edit.cancel();
      }

      @Override
      public void dispose() {
        edit.dispose();
      }
    };
  }

  private void closeCompoundEdit() {
    if (openCompoundEdit != null) {
      // Skips closed edits to reach the nearest still-open ancestor, or null when there is none.
      openCompoundEdit = openCompoundEdit.popEdit();
    }
  }


  /**
   * Pushes a unit to the collection.
   */
  private void pushUnit(CompositeUndoUnit cu)
  {
    // we must not have "redo units" when adding something
    while (currentCell != null) {
      GenericListCell<CompositeUndoUnit> cell = currentCell;
      currentCell = currentCell.getNext();
      cell.getValue().dispose();
      undoUnits.removeCell(cell);
    }

    // First the last entry tries to absorb the new one, then the new one tries to replace the last
    // one. Only when both fail is the new entry appended.
    if (undoUnits.getLastCell() != null && unitMergingEnabled) {
      if (undoUnits.getLast().tryMergeUnit(cu)) {
        cu.dispose();
      } else if (cu.tryReplaceUnit(undoUnits.getLast())) {
        undoUnits.getLast().dispose();
        undoUnits.getLastCell().setValue(cu);
      } else {
        undoUnits.addLast(cu);
      }
    } else {
      undoUnits.addLast(cu);
    }

    // Drops the oldest entries until the count fits. For example, with a size of 3, adding a
    // fourth entry disposes and removes the first.
    while (undoUnits.size() > size) {
      if (undoUnits.getFirstCell() == currentCell) {
        clear();
        break;
      }
      else {
        undoUnits.getFirst().dispose();
        undoUnits.removeCell(undoUnits.getFirstCell());
      }
    }
  }

  @Nonnull
  public Object getToken()
  {
    GenericListCell<CompositeUndoUnit> cell =
            currentCell == null ? undoUnits.getLastCell() : currentCell.getPrevious();
    // Tokens taken at different times can be compared. Whenever nothing can be undone, the same
    // shared emptyToken is returned.
    return cell != null ? cell.getValue().gi() : emptyToken;
  }

  /**
   * Returns or sets the maximum size of the undo queue
   */
  public final int getSize()
  {
    return size;
  }

  /**
   * Returns or sets the maximum size of the undo queue
   *@see #getSize()
   */
  public final void setSize(int value)
  {
    if (size != value) {
      if (value < 0) {
        throw new IllegalArgumentException("value");
      }

      boolean canRedo = canRedo();
      boolean canUndo = canUndo();

      try {
        if (value == 0) {
          clear();
        }

        while (undoUnits.size() > value) {
          // If currentCell is the first cell, every entry is redoable. Trimming from the front
          // would then remove the next redo step, so everything is dropped instead.
          if (currentCell == undoUnits.getFirstCell()) {
            for (CompositeUndoUnit unit : undoUnits) {
              unit.dispose();
            }
            undoUnits.clear();
            currentCell = null;
            break;
          }
          else {
            undoUnits.getFirst().dispose();
            undoUnits.removeCell(undoUnits.getFirstCell());
          }
        }

        size = value;
      }
      finally {
        // State events fire even if disposing a unit throws during trimming.
        raiseStateChanged(canRedo, canUndo);
      }
    }
  }

  /**
   * Returns the undo name
   */
  @Nonnull
  public final String getUndoName()
  {
    if (!canUndo()) {
      return undoLabel;
    }
    // The entry to undo sits just before currentCell, or at the end of the queue when nothing can
    // be redone.
    GenericListCell<CompositeUndoUnit> cell =
            currentCell != null ? currentCell.getPrevious() : undoUnits.getLastCell();
    return cell.getValue().getUndoName();
  }

  /**
   * Returns the redo name
   */
  @Nonnull
  public final String getRedoName()
  {
    if (!canRedo()) {
      return redoLabel;
    }
    // canRedo guarantees that currentCell is not null here.
    return currentCell.getValue().getRedoName();
  }

  /**
   * Clears the undo queue. Removes any stored undo units.
   *@see #canRedo()
   *@see #canUndo()
   */
  public void clear()
  {
    boolean canRedo = canRedo();
    boolean canUndo = canUndo();

    for (IUndoUnit unit : undoUnits) {
      unit.dispose();
    }
    undoUnits.clear();
    currentCell = null;
    mergeTarget = null;

    raiseStateChanged(canRedo, canUndo);
  }

  private void raiseStateChanged(boolean canRedo, boolean canUndo)
  {
    boolean flag = false;
    if (canRedo != this.canRedo()) {
      onPropertyChanged("CanRedo");
      flag = true;
    }
    if (canUndo != this.canUndo()) {
      onPropertyChanged("CanUndo");
      flag = true;
    }
    onPropertyChanged("UndoName");
    onPropertyChanged("RedoName");

    // Commands are requeried only when undo or redo availability actually changed.
    if (flag) {
      ICommand.invalidateRequerySuggested();
    }
  }

  /**
   * Performs an undo operation
   */
  public void undo()
  {
    if (inUndoRedo) {
      throw new IllegalStateException("Cannot undo while undo is in progress.");
    }
    if (!canUndo()) {
      throw new IllegalStateException("Cannot undo!");
    }
    // Undo and redo cancel an open compound edit, which discards the units it has collected so
    // far.
    if (openCompoundEdit != null) {
      openCompoundEdit.cancel();
    }

    // Ends auto-merging, so the next unit after an undo or redo starts a fresh entry.
    mergeTarget = null;

    boolean canRedo = canRedo();
    if (currentCell == null) {
      currentCell = undoUnits.getLastCell();
    }
    else {
      // currentCell moves back before the unit runs, so a unit whose undo throws still counts as
      // undone.
      currentCell = currentCell.getPrevious();
    }
    if (currentCell != null) {
      boolean isInUndo = inUndoRedo;
      inUndoRedo = true;
      performingUndo = true;
      onPropertyChanged("PerformingUndo");
      try {
        currentCell.getValue().undo();
        raiseUnitUndone();
      } finally {
        inUndoRedo = isInUndo;
      }
      onPropertyChanged("PerformingUndo");
    }
    raiseStateChanged(canRedo, true);
  }

  /**
   * Performs a redo operation
   */
  public void redo()
  {
    if (inUndoRedo) {
      throw new IllegalStateException("Cannot redo while undo is in progress.");
    }
    if (!canRedo()) {
      throw new IllegalStateException("Cannot redo!");
    }
    if (openCompoundEdit != null) {
      openCompoundEdit.cancel();
    }

    mergeTarget = null;

    boolean canUndo = canUndo();
    boolean isInUndo = inUndoRedo;

    inUndoRedo = true;
    performingUndo = false;
    onPropertyChanged("PerformingRedo");
    try {
      currentCell.getValue().redo();
      raiseUnitRedone();
      // Advances only after the redo succeeds. On an exception, the same entry remains redoable.
      currentCell = currentCell.getNext();
    }
    finally {
      inUndoRedo = isInUndo;
      onPropertyChanged("PerformingRedo");
    }

    raiseStateChanged(true, canUndo);
  }

  /**
   * Returns a value that indicates whether the engine is currently performing undo.
   */
  public final boolean isPerformingUndo()
  {
    return inUndoRedo && performingUndo;
  }

  /**
   * Returns a value that indicates whether the engine is currently performing redo.
   */
  public final boolean isPerformingRedo()
  {
    return inUndoRedo && !performingUndo;
  }

  /**
   * Returns whether the undo engine supports undo
   */
  public boolean canUndo()
  {
    // An empty queue has nothing to undo. Otherwise undo is possible unless currentCell is the
    // very first entry.
    return undoUnits.size() > 0 && currentCell != undoUnits.getFirstCell();
  }

  /**
   * Returns whether the undo engine supports redo
   */
  public boolean canRedo()
  {
    return undoUnits.size() > 0 && currentCell != null;
  }

  /**
   * Fires the property changed event for the given property name.
   */
  protected void onPropertyChanged(@Nonnull String propertyName)
  {
    if (propertyChangedHandler != null) {
      propertyChangedHandler.onEvent(this, new PropertyChangedEventArgs(propertyName));
    }
  }

  private void raiseUnitUndone()
  {
    if (unitUndoneHandler != null) {
      unitUndoneHandler.onEvent(this, IEventArgs.EMPTY);
    }
  }

  private void raiseUnitRedone()
  {
    if (unitRedoneHandler != null) {
      unitRedoneHandler.onEvent(this, IEventArgs.EMPTY);
    }
  }

  private IEventListener.Delegate<PropertyChangedEventArgs> propertyChangedHandler;

  /**
   *  Occurs when some property value changes.
   */
  public final void addPropertyChangedListener(
          @Nonnull
          IEventListener<PropertyChangedEventArgs> listener)
  {
    propertyChangedHandler = AbstractDelegate.combine(propertyChangedHandler, IEventListener.Delegate.create(listener));
  }

  /**
   *  Occurs when some property value changes.
   */
  public final void removePropertyChangedListener(
          @Nonnull
          IEventListener<PropertyChangedEventArgs> listener)
  {
    propertyChangedHandler = AbstractDelegate.remove(propertyChangedHandler, IEventListener.Delegate.create(listener));
  }


  private IEventListener.Delegate<IEventArgs> unitUndoneHandler;

  /**
   * Occurs after an undo operation has been conducted.
   */
  public final void addUnitUndoneListener(
          @Nonnull
          IEventListener<IEventArgs> listener)
  {
    unitUndoneHandler = AbstractDelegate.combine(unitUndoneHandler, IEventListener.Delegate.create(listener));
  }

  /**
   * Occurs after an undo operation has been conducted.
   */
  public final void removeUnitUndoneListener(
          @Nonnull
          IEventListener<IEventArgs> listener)
  {
    unitUndoneHandler = AbstractDelegate.remove(unitUndoneHandler, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<IEventArgs> unitRedoneHandler;

  /**
   * Occurs after a redo operation has been conducted.
   */
  public final void addUnitRedoneListener(
          @Nonnull
          IEventListener<IEventArgs> listener)
  {
    unitRedoneHandler = AbstractDelegate.combine(unitRedoneHandler, IEventListener.Delegate.create(listener));
  }

  /**
   * Occurs after a redo operation has been conducted.
   */
  public final void removeUnitRedoneListener(
          @Nonnull
          IEventListener<IEventArgs> listener)
  {
    unitRedoneHandler = AbstractDelegate.remove(unitRedoneHandler, IEventListener.Delegate.create(listener));
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "{ UndoName: " + getUndoName() + ", RedoName: " + getRedoName() + " }";
  }

  private static final class TimestampedUndoUnit extends CompositeUndoUnit
  {
    /**
     * Captured when the edit is begun, which is the moment beginCompoundEdit runs.
     */
    private final Instant timestamp = Instant.now();

    public TimestampedUndoUnit(String undoName, String redoName) {
      super(undoName, redoName);
    }

    @Nonnull
    public final Instant getTimestamp()
    {
      return timestamp;
    }
  }

  private static class CompoundEdit implements ICompoundEdit
  {

    private final UndoEngine owner;
    private final CompoundEdit parentEdit;
    private final CompositeUndoUnit unit;
    private boolean closed;
    private boolean cancelled;

    public CompoundEdit(UndoEngine owner, CompoundEdit parentEdit, CompositeUndoUnit unit) {
      this.owner = owner;
      this.parentEdit = parentEdit;
      this.unit = unit;
    }

    @Override
    public final void cancel()
    {
      if (closed) {
        throw new UnsupportedOperationException("Edit cannot be canceled anymore.");
      }
      this.cancelled = true;
      // Drops the units collected so far before the engine's open edit is popped.
      this.unit.clear();
      markClosed();
      this.owner.closeCompoundEdit();
    }

    @Override
    public final void commit()
    {
      if (closed) {
        throw new UnsupportedOperationException("Edit cannot be committed anymore.");
      }
      // The edit is closed first, so the engine's open edit has already moved up when the unit is
      // handed on.
      markClosed();
      this.owner.closeCompoundEdit();
      // An empty edit is dropped only when closing it returned the engine to the parent edit.
      if (unit.size() == 0 && this.owner.openCompoundEdit == parentEdit) {
        return;
      }

      if (parentEdit == null) {
        // Top-level edits pass through addUnit, so the size-zero, undo/redo and auto-merge rules
        // all apply to them.
        this.owner.addUnit(unit);
      }
      else {
        parentEdit.addUnitToEdit(unit);
      }
    }

    final void addUnitToEdit(IUndoUnit unit)
    {
      // Once an edit is cancelled, late units are disposed. After a commit they are still appended
      // to the committed unit.
      if (!closed) {
        this.unit.add(unit);
      }
      else if (cancelled) {
        unit.dispose();
      }
      else {
        this.unit.add(unit);
      }
    }

    final CompoundEdit popEdit() {
      if (!closed) {
        return this;
      }
      return parentEdit == null ? null : parentEdit.popEdit();
    }

    private void markClosed() {
      closed = true;
    }

    @Override
    public final void dispose()
    {
      // Disposing an edit that is still open commits it, so its collected units are recorded.
      if (!closed) {
        commit();
      }
      markClosed();
    }

  }
}
