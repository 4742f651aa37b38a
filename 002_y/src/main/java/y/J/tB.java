package y.J;

/**
 * Looks after the edges of group nodes while the hierarchy of a graph changes: it is told when a
 * group node has been added to a graph of the hierarchy and when it is about to be removed from
 * it, so that it can record what it keeps of the edges at the group and put it back.
 */
public interface tB {
  /** Called when the group node has been added. */
  void onNodeAdded(y.A.V group);

  /** Called when the group node is about to be removed. */
  void onNodeRemoved(y.A.V group);
}
