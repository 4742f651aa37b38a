package y.D;

import java.beans.PropertyChangeListener;

/**
 * An option element that tells property change listeners of its changes. The readable methods are
 * the ones to implement; the short names are the same operations for callers of this package.
 */
interface M {
  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);

  void addPropertyChangeListener(String property, PropertyChangeListener listener);

  void removePropertyChangeListener(String property, PropertyChangeListener listener);

  /** Adds a listener for all properties. */
  default void ā(final PropertyChangeListener listener) {
    // Implementations supply the four readable methods. The short-named defaults only forward to
    // them, so overriding a short name alone leaves callers of the readable name unaffected.
    addPropertyChangeListener(listener);
  }

  /** Removes a listener for all properties. */
  default void Ă(final PropertyChangeListener listener) {
    removePropertyChangeListener(listener);
  }

  /** Adds a listener for one property. */
  default void ā(final String property, final PropertyChangeListener listener) {
    addPropertyChangeListener(property, listener);
  }

  /** Removes a listener for one property. */
  default void Ă(final String property, final PropertyChangeListener listener) {
    removePropertyChangeListener(property, listener);
  }
}
