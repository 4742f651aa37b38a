/*
 * Keeps a history of edits for undo and redo: addEdit hands each incoming edit to Р, to the
 * innermost edit opened by beginEdit, or to doAddEdit, which groups edits arriving within the
 * timeout into one WC held in the edits list. The field current splits the list: undo steps it
 * back with Ă and runs Ո, and redo runs Պ and moves it on with ā. Before a new entry is added,
 * enqueue removes every entry from current onward, then trims the list to the limit. Each state
 * change ends in notifyChanges, which compares the saved CanUndo and CanRedo values with the new
 * ones and fires property events.
 */
package com.syvoto.yfiles.graph;

import java.time.Duration;
import java.time.Instant;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.syvoto.yfiles.utils.BA;
import com.syvoto.yfiles.utils.R;
import com.syvoto.yfiles.utils.WA;
import com.syvoto.yfiles.view.x;
import com.syvoto.yfiles.view.input.gC;

/**
 * A class that provides undo functionality.
 */
public class UndoEngine
{
  /**
   * Returned by getUndoKey when there is no entry; a fresh private object, so by identity it
   * matches nothing else.
   */
  private static final Object NO_KEY = new Object();
  private final com.syvoto.yfiles.utils.WA<WC> edits =
      new WA<>();
  /**
   * Null when nothing can be redone; otherwise redo runs this entry next, and undo runs the entry
   * reached from it by Ă (or from բ when null).
   */
  private R<WC> current;
  /**
   * Set while an undo or redo runs; addEdit then passes arriving edits to Р instead of recording
   * them, and undo and redo refuse to start.
   */
  private boolean undoInProgress;
  private int maxSize = Integer.MAX_VALUE;
  /**
   * Starts one day back so the first comparison with the timeout sees a large gap.
   */
  private Instant lastEditTime = Instant.now().minus(Duration.ofDays(1));
  private Duration timeout = Duration.ofMillis(100);
  /**
   * The WC collecting edits that arrive within timeout of each other; undo, redo, clear and a gap
   * longer than timeout reset it, so the next edit starts a fresh group.
   */
  private WC pendingEdit;
  private boolean mergeEnabled;
  /**
   * Tells isUndoing from isRedoing, and only counts while undoInProgress is set.
   */
  private boolean undoing;
  /**
   * Innermost open edit from beginEdit; while set, addEdit passes edits to it instead of the
   * queue.
   */
  private OpenEdit openEdit;
  private final String undoText = x.Ă("Undo");
  private final String redoText = x.Ă("Redo");

  /**
   * Records its creation instant, so doAddEdit takes the time from when beginEdit started the
   * edit, not from when it was committed.
   */
  private static final class TimedCompoundEdit
      extends WC
  {
    private final Instant timestamp = Instant.now();

    public TimedCompoundEdit(String s, String s1) {
      super(s, s1);
    }

    @Nonnull
    public final Instant getTimestamp() {
      return timestamp;
    }
  }


  /**
   * Gets a value indicating whether it is allowed to merge similar edits.
   */
  public final boolean isMergeEnabled() {
    return mergeEnabled;
  }

  public final void setMergeEnabled(boolean value) {
    mergeEnabled = value;
  }


  /**
   * Gets the time span in which consecutive edits are combined into one undo unit. The default
   * is 100 milliseconds.
   */
  @Nonnull
  public final Duration getTimeout() {
    return timeout;
  }

  public final void setTimeout(@Nonnull Duration value) {
    timeout = value;
  }

  /**
   * Adds a new undo unit to the undo/redo queue.
   */
  public void addEdit(@Nonnull VC edit) {
    // A limit of zero keeps nothing, so the edit goes straight to Р.
    if (maxSize == 0) {
      edit.Р();
    }

    else if (undoInProgress) {
      // Edits produced while an undo or redo runs are not recorded.
      edit.Р();
    }

    else if (openEdit != null) {
      openEdit.addEdit(edit);
    }

    else {
      doAddEdit(edit);
    }
  }

  /**
   * Implementation details for {@link #addEdit(VC)}.
   */
  private void doAddEdit(VC edit) {
    boolean canRedo = canRedo();
    boolean canUndo = canUndo();

    Instant now = Instant.now();
    if (edit instanceof TimedCompoundEdit) {
      now = ((TimedCompoundEdit) edit).getTimestamp();
    }

    // A positive timeout groups edits into pendingEdit; zero or a negative value stores each edit
    // as its own entry.
    if (timeout.compareTo(Duration.ZERO) > 0) {
      // When BA.ā of now and lastEditTime exceeds timeout, the group is closed and this edit
      // starts a new one.
      if (BA.ā(now, lastEditTime).compareTo(timeout) > 0) {
        pendingEdit = null;
      }

      if (pendingEdit == null) {
        // The group takes its names from its first edit and is enqueued while still empty; later
        // edits within the timeout are added by Ą to the same object already in the list.
        pendingEdit = new WC(edit.Ջ(), edit.Չ());
        enqueue(pendingEdit);
      }

      pendingEdit.Ą(edit);
    } else {
      firePropertyChanged("UndoName");
      // A WC is enqueued as is; any other edit is wrapped so the list holds only WC entries.
      if (edit instanceof WC) {
        enqueue((WC) edit);
      } else {
        // wrap a single edit into a compound edit
        WC compoundEdit = new WC(edit.Ջ(), edit.Չ());
        compoundEdit.Ą(edit);
        enqueue(compoundEdit);
      }
    }

    firePropertyChanged("RedoName");

    // The current time, not the TimedCompoundEdit timestamp, becomes the reference for the next
    // gap.
    lastEditTime = Instant.now();
    notifyChanges(canRedo, canUndo);
  }

  @Nonnull
  public GC beginEdit(
      @Nullable String undoName,
      @Nullable String redoName)
  {
    // Nests the new open edit inside any already open one; endOpenEdit later moves openEdit back
    // to the innermost edit still open.
    openEdit = new OpenEdit(this, openEdit, new TimedCompoundEdit(undoName, redoName));
    return openEdit;
  }

  private void endOpenEdit() {
    // openEdit becomes null only when it and each of its parents are closed.
    if (openEdit != null)
      openEdit = openEdit.getActive();
  }

  /**
   * Enqueues the specified edit as the most recent edit.
   */
  private void enqueue(WC edit) {
    // A new edit discards the redo branch: starting at current, each node reached via ā is passed
    // to Р and removed, leaving current null.
    while (current != null) {
      R<WC> data = current;
      current = current.ā();
      data.ă().Р();
      edits.Ă(data);
    }

    // With no node at բ, the edit is appended without merge checks.
    if (edits.բ() == null) {
      // Simply create a new entry node in the list of edits.
      edits.ė(edit);
    } else if (mergeEnabled) {
      // If ă of the last entry Ֆ accepts the new edit, the new edit goes to Р; otherwise, if the
      // new edit's Ă accepts Ֆ, Ֆ goes to Р and the node from բ takes the new edit through ā.
      if (edits.Ֆ().ă(edit)) {
        edit.Р();
      } else if (edit.Ă(edits.Ֆ())) {
        // the new edit replaces the last one
        edits.Ֆ().Р();
        edits.բ().ā(edit);
      } else {
        // Simply append to the end of the list of edits.
        edits.ė(edit);
      }
    } else {
      edits.ė(edit);
    }

    // dump if there are too many elems in queue
    while (edits.size() > maxSize) {
      if (edits.ա() == current) {
        clear();
        return;
      }

      edits.ե().Р();
      edits.Ă(edits.ա());
    }
  }

  /**
   * Gets an arbitrary object that identifies the current undo unit.
   */
  @Nonnull
  public Object getUndoKey() {
    // Takes the key from the entry undo would run next, and returns NO_KEY when there is none.
    R<WC> n = current == null ? edits.բ() : current.Ă();
    return n != null ? n.ă().Տ() : NO_KEY;
  }

  public final int getLimit() {
    return maxSize;
  }

  public final void setLimit(int value) {
    // An equal value returns early without events; a negative one is rejected before anything
    // changes.
    if (maxSize == value) {
      return;
    }
    if (value < 0) {
      throw new IllegalArgumentException("value");
    }

    boolean canRedo = canRedo();
    boolean canUndo = canUndo();

    try {
      if (value == 0) {
        clear();
      }

      // For example, with 5 entries and a value of 3, two entries are passed to Р and removed,
      // unless current is the node from ա first, which empties the list instead.
      while (edits.size() > value) {
        if (current == edits.ա()) {
          // if all nodes would be removed -> clear
          for (WC edit : edits) {
            edit.Р();
          }
          edits.clear();
          current = null;
          maxSize = value;
          return;
        }

        edits.ե().Р();
        edits.Ă(edits.ա());
      }

      maxSize = value;
    }

    finally {
      // In finally, so listeners also hear about the early return that empties the list.
      notifyChanges(canRedo, canUndo);
    }
  }

  @Nonnull
  public final String getUndoName() {
    if (canUndo()) {
      R<WC> n = current == null ? edits.բ() : current.Ă();
      return n.ă().Ջ();
    } else {
      return undoText;
    }
  }

  @Nonnull
  public final String getRedoName() {
    if (canRedo()) {
      return current.ă().Չ();
    }

    return redoText;
  }

  /**
   * Clears the undo and redo queue.
   */
  public void clear() {
    boolean canRedo = canRedo();
    boolean canUndo = canUndo();

    // Every stored entry is passed to Р before the list is emptied, and pendingEdit is dropped so
    // the next edit starts a fresh group.
    for (VC edit : edits) {
      edit.Р();
    }

    edits.clear();
    current = null;
    pendingEdit = null;
    notifyChanges(canRedo, canUndo);
  }

  /**
   * Notifies listeners and commands about undo/redo state changes.
   */
  private void notifyChanges(
      boolean wasRedoable,
      boolean wasUndoable)
  {
    // Fires CanRedo and CanUndo only for flags that changed, fires UndoName and RedoName every
    // time, and calls gC.ă only when a flag changed; callers pass the flags they read before their
    // change.
    boolean changed = false;
    if (wasRedoable != canRedo()) {
      changed = true;
      firePropertyChanged("CanRedo");
    }

    if (wasUndoable != canUndo()) {
      changed = true;
      firePropertyChanged("CanUndo");
    }

    firePropertyChanged("UndoName");
    firePropertyChanged("RedoName");

    if (changed) {
      gC.ă();
    }
  }

  /**
   * Undoes the most recent edit operation.
   */
  public void undo() {
    if (undoInProgress) {
      throw new IllegalStateException("Cannot undo while undo is in progress.");
    }

    if (!canUndo()) {
      throw new IllegalStateException("Cannot undo!");
    }

    // Cancels the innermost open edit through Յ, so its collected edits never reach the queue.
    if (openEdit != null) {
      openEdit.Յ();
    }

    pendingEdit = null;

    boolean canRedo = canRedo();

    // Steps the cursor back, from null to բ or otherwise via Ă; the entry now at current is the
    // one undone and the one redo runs next.
    if (current == null) {
      current = edits.բ();
    } else {
      current = current.Ă();
    }

    if (current != null) {
      boolean oldUndoInProgress = undoInProgress;
      this.undoInProgress = true;
      this.undoing = true;
      firePropertyChanged("PerformingUndo");

      try {
        current.ă().Ո();
        fireCanUndoChanged();
      } finally {
        // Restored in finally, so a failing Ո still lets later edits be recorded.
        undoInProgress = oldUndoInProgress;
      }

      firePropertyChanged("PerformingUndo");
    }

    // Passes true as the earlier undo flag, since canUndo held on entry.
    notifyChanges(canRedo, true);
  }

  public void redo() {
    if (undoInProgress) {
      throw new IllegalStateException("Cannot redo while undo is in progress.");
    }

    if (!canRedo()) {
      throw new IllegalStateException("Cannot redo!");
    }

    if (openEdit != null) {
      openEdit.Յ();
    }

    pendingEdit = null;

    boolean canUndo = canUndo();

    boolean oldUndoInProgress = undoInProgress;

    undoInProgress = true;
    undoing = false;
    firePropertyChanged("PerformingRedo");

    try {
      current.ă().Պ();
      fireCanRedoChanged();
      // The cursor moves on via ā only after Պ succeeds; if Պ throws, current stays on that entry.
      current = current.ā();
    } finally {
      undoInProgress = oldUndoInProgress;
      firePropertyChanged("PerformingRedo");
    }

    notifyChanges(true, canUndo);
  }

  /**
   * Indicates whether an undo is currently in progress.
   */
  public final boolean isUndoing() {
    // undoing is not reset after an undo, so undoInProgress has to be checked first.
    if (!undoInProgress) {
      return false;
    }
    if (undoing) {
      return true;
    }
    return false;
  }

  /**
   * Indicates whether a redo is currently in progress.
   */
  public final boolean isRedoing() {
    if (!undoInProgress) {
      return false;
    }
    if (!undoing) {
      return true;
    }
    return false;
  }

  /**
   * Gets a value indicating whether an {@link #undo()} is possible.
   */
  public boolean canUndo() {
    if (edits.size() <= 0) {
      return false;
    }
    // Undo is possible unless current is the node from ա.
    if (current != edits.ա()) {
      return true;
    } else {
      return false;
    }
  }

  public boolean canRedo() {
    if (edits.size() <= 0) {
      return false;
    }
    if (current != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Each listener field stays null until a handler is added; the fire methods check for null
   * before dispatching.
   */
  private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.utils.m> propertyListeners;
  private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.utils.D_2> canUndoListeners;
  private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.utils.D_2> canRedoListeners;

  protected void firePropertyChanged(@Nonnull String propertyName) {
    if (propertyListeners != null) {
      propertyListeners.ā(this, new com.syvoto.yfiles.utils.m(propertyName));
    }
  }

  private void fireCanUndoChanged() {
    if (canUndoListeners != null) {
      canUndoListeners.ā(this, com.syvoto.yfiles.utils.D_2.ā);
    }
  }

  private void fireCanRedoChanged() {
    if (canRedoListeners != null) {
      canRedoListeners.ā(this, com.syvoto.yfiles.utils.D_2.ā);
    }
  }

  public final void addPropertyChangedListener(
      @Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.m> handler)
  {
    propertyListeners = com.syvoto.yfiles.utils.XA.ā(propertyListeners, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  public final void removePropertyChangedListener(
      @Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.m> handler)
  {
    propertyListeners = com.syvoto.yfiles.utils.XA.ą(propertyListeners, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  public final void addCanUndoChangedListener(
      @Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.D_2> handler)
  {
    canUndoListeners =
        com.syvoto.yfiles.utils.XA.ā(canUndoListeners, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  public final void removeCanUndoChangedListener(
      @Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.D_2> handler)
  {
    canUndoListeners =
        com.syvoto.yfiles.utils.XA.ą(canUndoListeners, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  public final void addCanRedoChangedListener(
      @Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.D_2> handler)
  {
    canRedoListeners =
        com.syvoto.yfiles.utils.XA.ā(canRedoListeners, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  public final void removeCanRedoChangedListener(
      @Nonnull com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.D_2> handler)
  {
    canRedoListeners =
        com.syvoto.yfiles.utils.XA.ą(canRedoListeners, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{ " +
           "UndoName: " + getUndoName() + ", " +
           "RedoName: " + getRedoName() + " }";
  }

  /**
   * Collects edits into one compound while open; Մ hands the compound to the parent open edit or,
   * at top level, to the engine's addEdit, while Յ calls Ւ on it and passes it on nowhere.
   */
  private static class OpenEdit implements GC {

    private final UndoEngine owner;
    private final OpenEdit parent;
    private final WC compound;
    private boolean closed;
    private boolean canceled;

    public OpenEdit(UndoEngine engine, OpenEdit parent, WC compound) {
      this.owner = engine;
      this.parent = parent;
      this.compound = compound;
    }

    @Override
    public final void Յ() {
      if (closed) {
        throw new UnsupportedOperationException("Edit cannot be canceled anymore.");
      }

      canceled = true;
      compound.Ւ();
      markClosed();
      owner.endOpenEdit();
    }

    @Override
    public final void Մ() {
      if (closed) {
        throw new UnsupportedOperationException("Edit cannot be committed anymore.");
      }

      markClosed();
      owner.endOpenEdit();

      // An empty compound is dropped only when the engine's open edit is now the parent; otherwise
      // it is still passed on.
      if (compound.Ց() == 0) {
        if (owner.openEdit == parent) {
          // nothing changed, do not bother
          return;
        }
      }

      // Committing to the parent keeps nested edits inside the outer compound until that one is
      // committed.
      if (parent != null) {
        parent.addEdit(compound);
      } else {
        owner.addEdit(compound);
      }
    }

    /**
     * After a commit, late edits still join the compound; after a cancel they go to Р.
     */
    final void addEdit(VC edit) {
      if (!closed) {
        compound.Ą(edit);
      } else {
        if (canceled) {
          edit.Р();
        } else {
          compound.Ą(edit);
        }
      }
    }

    /**
     * Walks up the parents to the nearest edit still open, or returns null.
     */
    final OpenEdit getActive() {
      if (!closed) {
        return this;
      } else {
        return parent != null
                ? parent.getActive()
                : null;
      }
    }

    private void markClosed() {
      closed = true;
    }

    /**
     * Commits an edit that is still open, then marks it closed; on a closed edit this only marks
     * it closed again.
     */
    @Override
    public final void Р() {
      if (!closed) {
        Մ();
      }

      markClosed();
    }
  }
}
