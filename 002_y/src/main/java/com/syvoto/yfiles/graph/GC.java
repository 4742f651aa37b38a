package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * A compound edit as the obfuscated code refers to it: the changes made between its creation and
 * {@link #Մ() commit} are recorded as one undo unit; see {@link ICompoundEdit}.
 */
public interface GC extends AutoCloseable {
  /**
   * Ends the edit and records its changes.
   */
  void Մ();

  /**
   * Ends the edit and discards its changes.
   */
  void Յ();

  /**
   * Releases the edit; an edit that is still open is committed.
   */
  void Р();

  /**
   * Same as {@link #Р()}, so that the edit can be used in a try-with-resources block.
   */
  @Override
  default void close() {
    // Leaving a try-with-resources block, whether normally or by an exception, therefore ends the
    // edit through Р.
    Р();
  }

  /**
   * Returns a compound edit that forwards to the given {@link ICompoundEdit}.
   * @param edit the edit to forward to
   */
  @Nonnull
  static GC ā(@Nonnull final ICompoundEdit edit) {
    // Each method forwards to exactly one call: Մ to commit, Յ to cancel and Р to dispose. The
    // wrapper keeps no state of its own.
    return new GC() {
      @Override
      public void Մ() {
        edit.commit();
      }

      @Override
      public void Յ() {
        edit.cancel();
      }

      @Override
      public void Р() {
        edit.dispose();
      }
    };
  }
}
