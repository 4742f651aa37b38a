package y.D;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

/**
 * An option element that tells property change listeners of its changes and lets vetoable change
 * listeners refuse them, for all properties or for one named property.
 */
interface CB {
  /** Adds a listener for all properties. */
  void Ą(PropertyChangeListener listener);

  /** Removes a listener for all properties. */
  void ă(PropertyChangeListener listener);

  /** Adds a listener for the named property. */
  void Ą(String property, PropertyChangeListener listener);

  /** Removes a listener for the named property. */
  void ă(String property, PropertyChangeListener listener);

  /** Adds a vetoable change listener for all properties. */
  void Ą(VetoableChangeListener listener);

  /** Removes a vetoable change listener for all properties. */
  void ă(VetoableChangeListener listener);

  /** Adds a vetoable change listener for the named property. */
  void Ą(String property, VetoableChangeListener listener);

  /** Removes a vetoable change listener for the named property. */
  void ă(String property, VetoableChangeListener listener);
}
