package y.D;

import java.beans.VetoableChangeListener;

/**
 * An option element whose changes vetoable change listeners may refuse. The readable methods are
 * the ones to implement; the short names are the same operations for callers of this package.
 */
interface k {
  void addVetoableChangeListener(VetoableChangeListener listener);

  void removeVetoableChangeListener(VetoableChangeListener listener);

  void addVetoableChangeListener(String property, VetoableChangeListener listener);

  void removeVetoableChangeListener(String property, VetoableChangeListener listener);

  /** Adds a listener for all properties. */
  default void ā(final VetoableChangeListener listener) {
    // The short names only forward to the readable methods. Implementers override the readable
    // methods and leave these as they are, so both names always act alike.
    addVetoableChangeListener(listener);
  }

  /** Removes a listener for all properties. */
  default void Ă(final VetoableChangeListener listener) {
    removeVetoableChangeListener(listener);
  }

  /** Adds a listener for one property. */
  default void ā(final String property, final VetoableChangeListener listener) {
    addVetoableChangeListener(property, listener);
  }

  /** Removes a listener for one property. */
  default void Ă(final String property, final VetoableChangeListener listener) {
    removeVetoableChangeListener(property, listener);
  }
}
