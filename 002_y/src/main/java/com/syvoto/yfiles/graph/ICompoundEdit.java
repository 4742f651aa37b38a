package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IDisposable;

/**
 * An open group of changes that end up as one undo unit. It is closed by {@link #commit()}, which
 * records the changes, or {@link #cancel()}, which drops them; disposing of an open edit commits it.
 */
public interface ICompoundEdit extends IDisposable, AutoCloseable {
  /**
   * Closes the edit and records its changes as one unit.
   */
  void commit();

  /**
   * Closes the edit and drops its changes from the undo history.
   */
  void cancel();

  /**
   * The same as {@link #dispose()}, for try-with-resources.
   */
  @Override
  default void close() {
    // Leaving a try-with-resources block has the same effect as dispose(), so an edit still open
    // at that point is committed.
    dispose();
  }
}
