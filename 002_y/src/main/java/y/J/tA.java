/*
 * Holds an active flag that Ē and đ switch, and tells the change listeners only when the flag
 * really changes. The enabled flag is plain state and sends no event. Listeners are told in the
 * order they were added, and one added twice is told twice.
 */
package y.J;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of mouse input handlers ({@link x}): keeps the active state and tells the change listeners
 * whenever it changes, and keeps whether the handler is enabled, which subclasses check before they
 * take part. Subclasses decide which events they take and how they handle them.
 */
public abstract class tA implements x {
  private boolean active;
  private boolean enabled = true;
  private final List listeners = new ArrayList();

  public boolean ē() {
    return active;
  }

  public void Ē() {
    setActive(true);
  }

  public void đ() {
    setActive(false);
  }

  private void setActive(final boolean value) {
    // Setting the same value again sends no event.
    if (active != value) {
      active = value;
      final ChangeEvent event = new ChangeEvent(this);
      // A listener may remove itself while it is told, so a copy is walked.
      final Object[] current = listeners.toArray();
      for (int i = 0; i < current.length; i++) {
        ((ChangeListener) current[i]).stateChanged(event);
      }
    }
  }

  /** Returns whether this handler is enabled. */
  public boolean isEnabled() {
    return enabled;
  }

  /** Enables or disables this handler. */
  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  public void ā(final ChangeListener listener) {
    listeners.add(listener);
  }

  public void Ă(final ChangeListener listener) {
    // List.remove drops only the first entry of a listener that was added twice.
    listeners.remove(listener);
  }
}
