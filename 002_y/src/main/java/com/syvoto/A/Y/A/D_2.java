package com.syvoto.A.Y.A;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the open views that settings were changed, so that they apply the new values.
 */
public class D_2 {
  /**
   * Copy-on-write lets a listener register others while ă runs. Listeners added during a run are
   * told only from the next run on.
   */
  private final List<A_2> listeners = new CopyOnWriteArrayList<A_2>();

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static D_2 ā() {
    return com.syvoto.A.a.M.ĩ().ā(D_2.class);
  }

  /**
   * Adds a listener that is told about each change of the settings.
   */
  public void Ă(@NotNull A_2 listener) {
    listeners.add(listener);
  }

  /**
   * Tells every listener that settings were changed.
   */
  public void ă() {
    // Listeners are called in the order they were added. An exception from one stops the rest.
    for (A_2 listener : listeners) {
      listener.ĭ();
    }
  }

  /**
   * Is told when settings were changed.
   */
  public interface A_2 {
    /**
     * Called after settings were changed.
     */
    void ĭ();
  }
}
