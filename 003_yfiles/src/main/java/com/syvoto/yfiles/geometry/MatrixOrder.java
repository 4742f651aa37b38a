package com.syvoto.yfiles.geometry;

/** 
 Enumeration values to indicate if a Matrix2D operation appends or prepends the transformation to the internal transformation matrix. 
 @see Matrix2D
*/
public enum MatrixOrder {
  /** 
   Indicates the operation is prepended to the internal matrix.
  */
  PREPEND(0), 
  
  /** 
   Indicates the operation is appended to the internal matrix.
  */
  APPEND(1);
  
  
  /**
   * Stable integer code, looked up independently of the declaration position.
   */
  private final int code;
  
  private MatrixOrder(int value) {
    this.code = value;
  }
  
  /**
   Returns the integer code of this MatrixOrder
   */
  public int value() {
    return code;
  }
  
  /**
   * Matches on the stored code, not on ordinal(). An unknown code throws IllegalArgumentException.
   */
  public static final MatrixOrder fromOrdinal(int ord) {
    MatrixOrder[] values = MatrixOrder.values();
    for (MatrixOrder matrixOrder : values) {
      if (ord == matrixOrder.code) {
        return matrixOrder;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ord);
  }
}
