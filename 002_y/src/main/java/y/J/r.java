package y.J;

import java.beans.PropertyChangeEvent;

/**
 * A property change of a realizer or label of a {@link gA}, sent to its {@link oB} listeners.
 * The source is the graph; the changed object is the owner.
 */
public class r extends PropertyChangeEvent {
  private final Object owner;

  /**
   * Creates an event.
   * @param graph the graph of the changed object
   * @param owner the object whose property changed
   */
  public r(final gA graph, final Object owner, final String propertyName, final Object oldValue,
      final Object newValue) {
    super(graph, propertyName, oldValue, newValue);
    this.owner = owner;
  }

  /** Returns the graph of the changed object. */
  public gA ā() {
    return (gA) getSource();
  }

  /** Returns the object whose property changed. */
  public Object getOwner() {
    return owner;
  }
}
