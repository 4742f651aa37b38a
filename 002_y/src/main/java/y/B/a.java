/*
 * A module-run event that keeps the module as its source, plus a type byte and an optional
 * throwable, all fixed when it is created.
 */
package y.B;

import java.util.EventObject;

/**
 * An event of a module run. Events of type {@link #ERROR} carry the failure of the run.
 */
public class a extends EventObject {
  /** The type of the event reporting that the run failed. */
  public static final byte ERROR = 3;

  private final byte type;
  private final Throwable error;

  /** Creates an event of the given type for the module; error is null unless the run failed. */
  public a(final Object module, final byte type, final Throwable error) {
    // The module becomes the event source, so getSource() returns it.
    super(module);
    this.type = type;
    this.error = error;
  }

  /** Returns the type of this event. */
  public byte getType() {
    return type;
  }

  /** Returns the failure of the run, or null. */
  public Throwable getError() {
    return error;
  }
}
