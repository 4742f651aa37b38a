package y.J;

/**
 * Creates the hit information for a point of a view. A view asks its factory (see
 * {@link U#setHitFactory(KB)}) whenever it looks up the items at a location.
 */
public interface KB {
  /**
   * Returns the items found at <code>(x, y)</code> in world coordinates.
   * @param types the item types to look for (a bit mask, -1 for all)
   * @param firstOnly whether the search stops at the first hit
   */
  LC ā(double x, double y, int types, boolean firstOnly);
}
