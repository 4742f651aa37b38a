/*
 * Event object whose source is the gA it came from, plus an optional cookie attached by the code
 * that fired it.
 */
package y.J;

import java.util.EventObject;

/**
 * An event of a {@link gA}, sent to its {@link d} listeners. It carries the graph and the
 * object given when the event was fired.
 */
public class FB extends EventObject {
  private final Object cookie;

  /**
   * Creates an event of <code>graph</code>.
   * @param cookie the object given by the code that fired the event, may be null
   */
  public FB(final gA graph, final Object cookie) {
    super(graph);
    this.cookie = cookie;
  }

  /** Returns the graph the event comes from. */
  public gA ă() {
    // The cast holds because the constructor accepts only a gA as the source.
    return (gA) getSource();
  }

  /** Returns the object given by the code that fired the event. */
  public Object getCookie() {
    return cookie;
  }
}
