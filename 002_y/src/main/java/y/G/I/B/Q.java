package y.G.I.B;

/**
 * A group of nodes of a chain substructure ({@link Z}): the nodes that belong to one group node.
 */
class Q {
  private final y.A.W nodes;

  Q(final y.A.W nodes) {
    // The list is stored as passed, so later changes to it change the group.
    this.nodes = nodes;
  }

  /**
   * Returns the weight of the group: the number of its nodes.
   */
  int ā() {
    // Counts nodes only; their sizes play no part.
    return nodes.size();
  }

  /**
   * Returns a cursor over the nodes of the group.
   */
  y.A.F Ă() {
    return nodes.Ƙ();
  }
}
