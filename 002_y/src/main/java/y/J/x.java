package y.J;

import javax.swing.event.ChangeListener;

/**
 * Handles the mouse input of a view while it edits something (see {@link TA.M}). A handler
 * becomes active when it accepts an event; it then gets all events until it reports itself
 * inactive, which its change listeners are told about.
 */
public interface x {
  /** Returns whether the handler takes <code>event</code> and wants to become active. */
  boolean ā(bA event);

  /** Handles an event. */
  void Ă(bA event);

  /** Returns whether the handler is active. */
  boolean ē();

  /** Makes the handler active. */
  void Ē();

  /** Ends the activity of the handler without finishing it. */
  void đ();

  /** Adds a listener that is told when the active state changes. */
  void ā(ChangeListener listener);

  /** Removes a listener added with {@link #ā(ChangeListener)}. */
  void Ă(ChangeListener listener);
}
