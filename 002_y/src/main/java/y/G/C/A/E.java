/*
 * Computes the bounds of label obstacles and builds the data records attached to obstacles. Each
 * record ties an obstacle to a label or another item and carries a factor for the cost of crossing
 * it.
 */
package y.G.C.A;

/**
 * Helpers for labels as obstacles of the router.
 */
class E {
  private E() {
  }

  /**
   * Returns the bounds of the label at the place its model gives it for the edge layout and the
   * layouts of the end nodes, grown by <code>margin</code> on every side.
   */
  static y.I.M ā(y.G.J_2 label, y.G.T_2 edge, y.G.GA source, y.G.GA target, double margin) {
    final y.I.N box = label.getLabelModel().ā(label.getOrientedBox().ǎ(), edge, source, target,
        label.getModelParameter());
    final y.I.M bounds = box.ā();
    // Grows the box evenly: bounds at (10, 20) of size 30 by 40 with margin 5 become (5, 15) of
    // size 40 by 50. A negative margin shrinks the box.
    return new y.I.M(bounds.ǁ() - margin, bounds.ǂ() - margin,
        bounds.ƿ() + 2 * margin, bounds.ǀ() + 2 * margin);
  }

  /**
   * Returns the obstacle data of a bundle: it stands for the bundle and holds no label. Its
   * crossing factor is the one <code>factors</code> gives for the bundle, 1 without a provider.
   */
  static A_2 ā(Object bundle, y.A.L factors) {
    // The label is left null and the bundle is kept as the item.
    return new A_2(null, bundle, factors != null ? factors.ă(bundle) : 1.0);
  }

  /**
   * The data of an obstacle that stands for a label or for another item, with the factor for the
   * cost of crossing it.
   */
  static final class A_2 {
    private final y.G.J_2 label;
    private final Object item;
    private final double crossingFactor;

    A_2(y.G.J_2 label, Object item, double crossingFactor) {
      this.label = label;
      this.item = item;
      this.crossingFactor = crossingFactor;
    }

    /**
     * Returns the label, or <code>null</code> if the obstacle stands for another item.
     */
    y.G.J_2 getLabel() {
      return label;
    }

    /**
     * Returns the item the obstacle stands for.
     */
    Object getItem() {
      return item;
    }

    /**
     * Returns the factor for the cost of crossing the obstacle.
     */
    double getCrossingFactor() {
      return crossingFactor;
    }
  }
}
