/*
 * Saves and restores the values of an sA's items in the com.syvoto.A.i settings, under keys formed
 * as key + '.' + item name. ā writes the current value of every item. Ă reads the values back,
 * skipping missing values and values whose class does not match the item's value type.
 */
package com.syvoto.A.B.N;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.D.AA;
import y.D.sA;

/**
 * Keeps the values of option handlers in the application settings, so that a dialog starts with
 * the values chosen the last time. Each item is stored under the key of the handler followed by a
 * dot and the name of the item.
 */
public final class B_2 {
  private B_2() {
  }

  /**
   * Stores the current values of all items of the options under the given key.
   */
  public static void ā(@NonNls @NotNull String key, @NotNull sA options) {
    final com.syvoto.A.i settings = com.syvoto.A.i.Ą();
    for (Object o : options.getItems()) {
      // Every item is cast to AA, so an item of another class throws a ClassCastException.
      final AA item = (AA) o;
      // Example: the key "layout" and an item named "spacing" store under "layout.spacing".
      settings.ā(key + '.' + item.getName(), item.Ĥ());
    }
  }

  /**
   * Gives the items of the options the values stored under the given key. Items without a stored
   * value, or with a stored value of another type, keep their value.
   */
  public static void Ă(@NonNls @NotNull String key, @NotNull sA options) {
    final com.syvoto.A.i settings = com.syvoto.A.i.Ą();
    for (Object o : options.getItems()) {
      final AA item = (AA) o;
      final Object value = settings.ā(key + '.' + item.getName());
      if (value == null) {
        continue;
      }
      final Class<?> type = item.getValueType();
      // A null value type accepts any stored value.
      if (type == null || type.isInstance(value)) {
        item.ć(value);
      }
    }
  }
}
