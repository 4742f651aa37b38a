package y.H;

/**
 * Gives the link data of graph elements (nodes, edges and their labels) for an export.
 */
public interface P {
  /** Returns the link data of the element, or null if the element has no link. */
  I ā(Object element);
}
