package y.D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

/**
 * The listeners of a composite editor ({@link AbstractComposite}). It listens to the editors the
 * composite is made of and passes their property changes and vetoable changes on to the listeners
 * registered on the composite, unchanged.
 */
class P extends I implements PropertyChangeListener, VetoableChangeListener {
  /** Creates the listeners of the given composite. */
  P(final Object composite) {
    super(composite);
  }

  public void propertyChange(final PropertyChangeEvent event) {
    ą(event);
  }

  public void vetoableChange(final PropertyChangeEvent event) throws PropertyVetoException {
    // Declared to throw so that a veto from a listener of the composite can reach the inner editor
    // that asked for the change.
    Ć(event);
  }
}
