package y.A;

/**
 * A listener that is told about structural changes of a graph.
 */
public interface Z {
  /** Called for every change event of the graph. */
  void ā(C_2 event);
}
