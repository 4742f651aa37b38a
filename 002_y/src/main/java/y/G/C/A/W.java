/*
 * Places node label boxes through each label's model and wraps labels as obstacle holders.
 */
package y.G.C.A;

/**
 * Boxes of the labels of nodes.
 */
final class W {
  private W() {
  }

  /**
   * Returns the smallest unrotated rectangle that holds the given label of the node with the
   * given layout, as its label model places it.
   */
  static y.I.M ā(final y.G.x label, final y.G.GA nodeLayout) {
    // Only the width and height of the current box are used; its position is replaced by the
    // model's placement.
    final y.I.M box = label.getBox();
    final y.I.N placed = label.getLabelModel().ā(new y.I.K(box.ƿ(), box.ǀ()), nodeLayout,
        label.getModelParameter());
    return placed.ā();
  }

  /**
   * A node label as the holder of an obstacle in the cells of the partition.
   */
  static final class A_2 {
    private final y.G.x label;

    A_2(final y.G.x label) {
      this.label = label;
    }

    /**
     * The label.
     */
    y.G.x getLabel() {
      return label;
    }
  }
}
