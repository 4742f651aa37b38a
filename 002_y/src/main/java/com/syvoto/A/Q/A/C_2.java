/*
 * A registry of D_2 components, keyed by their Ă() id and kept in insertion order, together with
 * the component that is active now. Listeners added with Ă are notified through
 * PropertyChangeSupport when Ą changes the active component. Removing the active component through
 * Ă(D_2) clears it, which fires a change to null.
 */
package com.syvoto.A.Q.A;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The components of the application window by id, and the one that is active. A change of the
 * active component is reported as the property <code>activeEditorComponent</code>.
 */
public class C_2 {
  @NonNls
  public static final String ACTIVE_EDITOR_COMPONENT = "activeEditorComponent";

  private final Map<String, D_2> components = new LinkedHashMap<String, D_2>();
  private final PropertyChangeSupport support = new PropertyChangeSupport(this);
  private D_2 active;

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static C_2 ā() {
    return com.syvoto.A.a.M.ĩ().ā(C_2.class);
  }

  /**
   * Adds a listener for changes of the given property.
   */
  public void Ă(@NonNls @NotNull String property, @NotNull PropertyChangeListener listener) {
    support.addPropertyChangeListener(property, listener);
  }

  /**
   * Returns the component of the given id, or <code>null</code> if there is none.
   */
  @Nullable
  public synchronized D_2 ā(@NonNls @NotNull String id) {
    return components.get(id);
  }

  /**
   * Adds the given component; a component of the same id is replaced.
   */
  public synchronized void ā(@NotNull D_2 component) {
    // Replacing a component keeps the position of its key in the LinkedHashMap.
    components.put(component.Ă(), component);
  }

  /**
   * Removes the given component; if it was the active one, none is active afterwards.
   */
  public void Ă(@NotNull D_2 component) {
    synchronized (this) {
      components.remove(component.Ă());
    }
    // The comparison is by identity, so removing a different object with the same id does not
    // clear the active component.
    if (active == component) {
      Ą(null);
    }
  }

  /**
   * Returns the active component, or <code>null</code> if none is active.
   */
  @Nullable
  public D_2 getActive() {
    return active;
  }

  /**
   * Makes the given component the active one; <code>null</code> makes none active.
   */
  public void Ą(@Nullable D_2 component) {
    final D_2 old = active;
    active = component;
    // PropertyChangeSupport fires no event when the old and new values are equal and non-null, so
    // activating the same component again notifies no one.
    support.firePropertyChange(ACTIVE_EDITOR_COMPONENT, old, component);
  }
}
