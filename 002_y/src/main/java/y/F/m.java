package y.F;

/**
 * Gives the nodes of a graph in some order, for algorithms that process the nodes one by one.
 */
public interface m {
  /** Returns a cursor over the nodes of the graph in the order of this sequencer. */
  y.A.F ā(y.A.E graph);
}
