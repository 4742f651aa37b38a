/*
 * Serves only as a holder of nested item types; its private constructor means no instance of it
 * can be created.
 */
package y.G.I;

/**
 * Items placed by the grid layout of this package.
 */
final class A_2 {
  private A_2() {
  }

  /**
   * An item with a box and a weight; the weight decides which of two items is moved when the
   * distance between them is too small.
   */
  static class A_3 {
    /**
     * Width and height are read from this box's fields on every call, so a later change to the box
     * shows up in ğ and Ě.
     */
    private final y.I.M box;
    private final double weight;

    A_3(y.I.M box, double weight) {
      this.box = box;
      this.weight = weight;
    }

    /** Returns the width of the item. */
    double ğ() {
      return box.ʴ;
    }

    /** Returns the height of the item. */
    double Ě() {
      return box.ʳ;
    }

    /** Returns the weight of the item. */
    double getWeight() {
      return weight;
    }

    /** Returns the box of the item. */
    y.I.M getBox() {
      return box;
    }
  }
}
