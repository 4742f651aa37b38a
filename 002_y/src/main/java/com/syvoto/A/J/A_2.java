package com.syvoto.A.J;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells interested parties when a property of an item was changed through the property editors,
 * for example the font size of a label.
 */
public class A_2 {
  /**
   * A copy-on-write list lets a listener be added while others are being told, without a
   * ConcurrentModificationException. A loop already running sees only the listeners present when
   * it started.
   */
  private final List<A_3> listeners = new CopyOnWriteArrayList<A_3>();

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static A_2 ā() {
    return com.syvoto.A.a.M.ĩ().ā(A_2.class);
  }

  /**
   * Adds a listener that is told about each changed property.
   */
  public void ā(@NotNull A_3 listener) {
    listeners.add(listener);
  }

  /**
   * Tells every listener that the property of the given key was changed on the given item.
   *
   * @param key    the key of the changed property, for example <code>"fontSize"</code>
   * @param item   the item whose property was changed
   * @param target the object that holds the property, or <code>null</code>
   */
  public void Ă(@NonNls @NotNull String key, @NotNull com.syvoto.A.a.O item, @Nullable Object target) {
    // Listeners are told in the order they were added. One that throws stops the rest from being
    // told.
    for (A_3 listener : listeners) {
      listener.ā(key, item, target);
    }
  }

  /**
   * Is told when a property of an item was changed.
   */
  public interface A_3 {
    /**
     * Called after the property of the given key was changed on the given item.
     */
    void ā(@NonNls String key, com.syvoto.A.a.O item, Object target);
  }
}
