package com.syvoto.A.T.B;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the editors: keeps the shown document, the number of the editor and the objects the
 * editor hands out by type. Changes of its state are reported to property change listeners.
 */
public abstract class D_2<T extends com.syvoto.A.T.F> implements B_2<T> {
  /**
   * Property fired when the editor becomes active or inactive.
   */
  @NonNls
  public static final String ACTIVE = "active";

  /**
   * Property fired when the editor is closed.
   */
  @NonNls
  public static final String CLOSED = "closed";

  /**
   * The document shown.
   */
  protected final T š;

  /**
   * Reports the changes of this editor.
   */
  protected final PropertyChangeSupport Ť;

  /**
   * The number the editor was created with; Ķ() returns it unchanged.
   */
  private final int id;
  private final Map<Class<?>, Object> context = new HashMap<Class<?>, Object>();
  private final List<com.syvoto.A.T.B.A_2> disposeListeners = new ArrayList<com.syvoto.A.T.B.A_2>();
  private boolean active;
  private boolean disposed;

  protected D_2(int id, @NotNull T document) {
    this.id = id;
    this.š = document;
    this.Ť = new PropertyChangeSupport(this);
  }

  @Override
  @NotNull
  public T Ĵ() {
    return š;
  }

  @Override
  public int Ķ() {
    return id;
  }

  /**
   * Returns the object registered for the given type, or <code>null</code> if there is none.
   */
  @Override
  @Nullable
  public <X> X ā(@NotNull Class<X> type) {
    // ă only stores instances of their type, so this cast never fails.
    return type.cast(context.get(type));
  }

  /**
   * Registers the object handed out for the given type. <code>null</code> removes the entry.
   *
   * @throws IllegalArgumentException if the object is not an instance of the type
   */
  public void ă(@NotNull Class<?> type, @Nullable Object value) {
    // null removes the entry, so ā then returns null for that type.
    if (value == null) {
      context.remove(type);
    } else if (type.isInstance(value)) {
      context.put(type, value);
    } else {
      throw new IllegalArgumentException(value + " is not a " + type.getName());
    }
  }

  /**
   * Applies the settings of the application to this editor.
   */
  public abstract void ĳ();

  /**
   * Called when this editor becomes the active one.
   */
  public void į() {
    setActive(true);
  }

  /**
   * Called when this editor stops being the active one.
   */
  public void ı() {
    setActive(false);
  }

  private void setActive(boolean value) {
    final boolean old = active;
    active = value;
    // PropertyChangeSupport does not fire when the old and new values are equal, so repeated
    // activation is reported only once.
    Ť.firePropertyChange(ACTIVE, old, value);
  }

  /**
   * Called when the editor is closed: it stops being active and reports the closing.
   */
  public void ķ() {
    // Deactivating first lets listeners see the editor turn inactive before it is reported closed.
    if (active) {
      ı();
    }
    // The values always differ, so every call is reported, a second one too.
    Ť.firePropertyChange(CLOSED, false, true);
  }

  /**
   * Disposes this editor: drops the objects it hands out and tells the dispose listeners. A second
   * call does nothing.
   */
  public void İ() {
    // Makes disposing idempotent.
    if (disposed) {
      return;
    }
    // Set before the listeners run, so a listener that disposes again does nothing.
    disposed = true;
    // After disposing, ā returns null for every type.
    context.clear();
    // A copy, so listeners may add or remove listeners while they are told.
    for (com.syvoto.A.T.B.A_2 listener : new ArrayList<com.syvoto.A.T.B.A_2>(disposeListeners)) {
      listener.ā(this);
    }
    disposeListeners.clear();
  }

  /**
   * Adds a listener that is told when this editor is disposed.
   */
  public void ā(@NotNull com.syvoto.A.T.B.A_2 listener) {
    // Listeners added after disposing are never told.
    disposeListeners.add(listener);
  }

  /**
   * Adds a listener for changes of the given property.
   */
  public void Ă(@NonNls @NotNull String property, @NotNull PropertyChangeListener listener) {
    Ť.addPropertyChangeListener(property, listener);
  }

  /**
   * Removes a listener for changes of the given property.
   */
  public void ā(@NonNls @NotNull String property, @NotNull PropertyChangeListener listener) {
    Ť.removePropertyChangeListener(property, listener);
  }
}
