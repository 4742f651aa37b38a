/*
 * Holds, in final fields, the view mode that handled one mouse gesture and up to four Swing events
 * of it, returned unchanged by plain getters. Another mode can read them back from the event
 * source and replay the gesture.
 */
package y.J;

import java.awt.event.MouseEvent;

/**
 * The Swing mouse events of one gesture of a view mode, kept as the source of a mouse input event
 * ({@link bA#getSource()}) so that the gesture can be replayed on another mode: the press, the last drag,
 * the release and the click. Events that did not happen are <code>null</code>.
 */
public class xB {
  private final hB mode;
  private final MouseEvent press;
  private final MouseEvent drag;
  private final MouseEvent release;
  private final MouseEvent click;

  /**
   * References are stored as passed, with no copying and no null checks.
   */
  public xB(final hB mode, final MouseEvent press, final MouseEvent drag, final MouseEvent release,
      final MouseEvent click) {
    this.mode = mode;
    this.press = press;
    this.drag = drag;
    this.release = release;
    this.click = click;
  }

  /** Returns the mode that received the events. */
  public hB getMode() {
    return mode;
  }

  /** Returns the press event. */
  public MouseEvent getPress() {
    return press;
  }

  /** Returns the last drag event. */
  public MouseEvent getDrag() {
    return drag;
  }

  /** Returns the release event. */
  public MouseEvent getRelease() {
    return release;
  }

  /** Returns the click event. */
  public MouseEvent getClick() {
    return click;
  }
}
