package com.syvoto.A.b;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The services an editor offers, each of which can be switched off while it does not apply, for
 * example deleting while nothing is selected. A service is handed out only while it is on. Each
 * switch is reported to the listeners as a change of the property named like the service type,
 * with the owner as source.
 */
public class A_2 {
  private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
  private final Set<Class<?>> disabled = new HashSet<Class<?>>();
  private final PropertyChangeSupport support;

  /**
   * @param owner the editor that offers the services
   */
  public A_2(@NotNull Object owner) {
    // The owner becomes the source of every event fired.
    support = new PropertyChangeSupport(owner);
  }

  /**
   * Registers the service for the given type; it is on.
   */
  public <T> void ā(@NotNull Class<T> type, @NotNull T service) {
    services.put(type, service);
    // Registering again switches the service back on without firing an event.
    disabled.remove(type);
  }

  /**
   * Switches the service of the given type on.
   */
  public void ā(@NotNull Class<?> type) {
    // Fires only when the state really changes, because Set.remove returns false for a service
    // that was already on.
    if (disabled.remove(type)) {
      support.firePropertyChange(type.getName(), false, true);
    }
  }

  /**
   * Switches the service of the given type off.
   */
  public void Ă(@NotNull Class<?> type) {
    // A type without a service can be switched off too. The switch is recorded and fired, and a
    // later registration clears it.
    if (disabled.add(type)) {
      support.firePropertyChange(type.getName(), true, false);
    }
  }

  /**
   * Returns the service of the given type, or <code>null</code> if there is none or it is off.
   */
  @Nullable
  public <T> T lookup(@NotNull Class<T> type) {
    // type.cast(null) returns null, so a missing service and a switched-off one look the same.
    return disabled.contains(type) ? null : type.cast(services.get(type));
  }

  public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
    support.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
    support.removePropertyChangeListener(listener);
  }
}
