package y.D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the attributes (named values) of an option element and its property and vetoable change
 * listeners. Setting an attribute to a different value fires a property change under the
 * attribute's name; the events name the element this helper was made for as their source.
 */
class I {
  private final Map attributes = new HashMap();
  private final PropertyChangeSupport changeSupport;
  private final VetoableChangeSupport vetoSupport;

  /** Creates the helper of the given element. */
  I(final Object source) {
    // The element is the events' source, so listeners see the element rather than this helper.
    this.changeSupport = new PropertyChangeSupport(source);
    this.vetoSupport = new VetoableChangeSupport(source);
  }

  /** Returns the attribute stored under the key, or null. */
  Object ā(final String key) {
    return attributes.get(key);
  }

  /** Removes the attribute stored under the key. */
  void Ă(final String key) {
    final Object old = attributes.remove(key);
    // Removing an absent key fires nothing.
    if (old != null) {
      changeSupport.firePropertyChange(key, old, null);
    }
  }

  /** Stores the attribute under the key; null removes it. */
  void ā(final String key, final Object value) {
    final Object old = value == null ? attributes.remove(key) : attributes.put(key, value);
    // An event is fired only when the stored reference changed. PropertyChangeSupport also drops
    // events whose values are equal and non-null, so storing an equal but distinct value fires
    // nothing. Storing null for an absent key fires nothing either.
    if (old != value) {
      changeSupport.firePropertyChange(key, old, value);
    }
  }

  /**
   * Listeners added without a name hear every property.
   */
  void ā(final PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  void Ă(final PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  void ā(final String property, final PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(property, listener);
  }

  void Ă(final String property, final PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(property, listener);
  }

  /** Tells the property change listeners of a change of the property. */
  void Ć(final String property, final Object oldValue, final Object newValue) {
    changeSupport.firePropertyChange(property, oldValue, newValue);
  }

  /** Tells the property change listeners of the event. */
  void ą(final PropertyChangeEvent event) {
    // The event is passed on as it is, keeping its own source and values.
    changeSupport.firePropertyChange(event);
  }

  void ā(final VetoableChangeListener listener) {
    vetoSupport.addVetoableChangeListener(listener);
  }

  void Ă(final VetoableChangeListener listener) {
    vetoSupport.removeVetoableChangeListener(listener);
  }

  void ā(final String property, final VetoableChangeListener listener) {
    vetoSupport.addVetoableChangeListener(property, listener);
  }

  void Ă(final String property, final VetoableChangeListener listener) {
    vetoSupport.removeVetoableChangeListener(property, listener);
  }

  /** Asks the vetoable change listeners whether the property may change. */
  void ą(final String property, final Object oldValue, final Object newValue)
      throws PropertyVetoException {
    // A refusal throws PropertyVetoException after VetoableChangeSupport has told the listeners
    // already asked that the change is reverted.
    vetoSupport.fireVetoableChange(property, oldValue, newValue);
  }

  /** Asks the vetoable change listeners whether the change of the event may happen. */
  void Ć(final PropertyChangeEvent event) throws PropertyVetoException {
    vetoSupport.fireVetoableChange(event);
  }
}
