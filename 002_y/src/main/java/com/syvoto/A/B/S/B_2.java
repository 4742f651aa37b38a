package com.syvoto.A.B.S;

import y.J.LA;

/**
 * A node shape handler that decides which resize handle of a node lies at a point. Shapes that
 * paint beyond the box of the node (for example stacked copies) move their handles accordingly.
 */
public interface B_2 {
  /**
   * Returns the index (0 to 7) of the resize handle of the given node at the point
   * <code>(x, y)</code>, or 8 if there is none.
   */
  byte Ć(LA realizer, double x, double y);
}
