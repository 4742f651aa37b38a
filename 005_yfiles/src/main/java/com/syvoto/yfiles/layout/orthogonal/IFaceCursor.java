package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;

/**
 * A cursor over faces of a planar embedding.
 */
public interface IFaceCursor extends ICursor {
  /**
   * Returns the face the cursor points to.
   */
  Face getFace();
}
