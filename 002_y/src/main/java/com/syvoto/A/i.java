package com.syvoto.A;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application settings: values stored by key. Listeners registered for a key are told about
 * each change of its value.
 */
public class i {
  /**
   * Guarded by this object's lock. Listeners are kept by the support object, which does its own
   * synchronization.
   */
  private final Map<String, Object> values = new HashMap<String, Object>();
  private final PropertyChangeSupport support = new PropertyChangeSupport(this);

  /**
   * Returns the shared settings.
   */
  @NotNull
  public static i Ą() {
    return com.syvoto.A.a.M.ĩ().ā(i.class);
  }

  /**
   * Returns the value stored for the key, or <code>null</code>.
   */
  @Nullable
  public synchronized Object ā(@NonNls @NotNull String key) {
    return values.get(key);
  }

  /**
   * Returns the value stored for the key if it is of the given type, otherwise <code>null</code>.
   */
  @Nullable
  public synchronized <T> T ā(@NonNls @NotNull String key, @NotNull Class<T> type) {
    final Object value = values.get(key);
    // A stored null and a value of another type both give null.
    return type.isInstance(value) ? type.cast(value) : null;
  }

  /**
   * Returns the value stored for the key, or the given default if there is none.
   */
  @SuppressWarnings("unchecked")
  public synchronized <T> T ă(@NonNls @NotNull String key, T defaultValue) {
    final Object value = values.get(key);
    // The cast is not checked at run time, so a value of another type fails as a
    // ClassCastException only where the caller uses it. A stored null gives the default.
    return value != null ? (T) value : defaultValue;
  }

  /**
   * Stores the value for the key.
   */
  public void ā(@NonNls @NotNull String key, @Nullable Object value) {
    final Object old;
    // The lock covers only the map. Listeners are told after it is released, so a listener may
    // read or change these settings again.
    synchronized (this) {
      old = values.put(key, value);
    }
    // No event is fired when the old and new values are equal and non-null, so storing an equal
    // value again is silent.
    support.firePropertyChange(key, old, value);
  }

  /**
   * Removes the value stored for the key.
   */
  public void ă(@NonNls @NotNull String key) {
    final Object old;
    synchronized (this) {
      old = values.remove(key);
    }
    // An event is fired even when no value was stored, since two nulls do not suppress it.
    support.firePropertyChange(key, old, null);
  }

  /**
   * Removes a listener for changes of the key's value.
   */
  public void ā(@NonNls @NotNull String key, @NotNull PropertyChangeListener listener) {
    support.removePropertyChangeListener(key, listener);
  }

  /**
   * Adds a listener for changes of the key's value.
   */
  public void ă(@NonNls @NotNull String key, @NotNull PropertyChangeListener listener) {
    support.addPropertyChangeListener(key, listener);
  }
}
