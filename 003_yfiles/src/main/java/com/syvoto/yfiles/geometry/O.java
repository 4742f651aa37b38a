package com.syvoto.yfiles.geometry;

/**
 * The order in which a transformation is combined with a matrix, as the view code names it; the
 * constants are those of {@link MatrixOrder}.
 */
public interface O {
  /**
   * See {@link MatrixOrder#PREPEND}.
   */
  MatrixOrder PREPEND = MatrixOrder.PREPEND;

  /**
   * See {@link MatrixOrder#APPEND}.
   */
  MatrixOrder APPEND = MatrixOrder.APPEND;
}
