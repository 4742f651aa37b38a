/*
 * Five graph element kinds, each with a fixed integer code that fromCode maps back to its
 * constant.
 */
package com.syvoto.yfiles.graphml;

enum GraphElementKind {
  KEY(0),
  GRAPH(1),
  NODE(2),
  PORT(3),
  EDGE(4)
;

  private final int code;

  GraphElementKind(int code) {
    this.code = code;
  }

  public int getCode() { return code; }

  /**
   * Linear scan over values(): fromCode(3) gives PORT, while an unknown code such as 7 throws
   * IllegalArgumentException.
   */
  public static final GraphElementKind fromCode(int value) {
    GraphElementKind[] values = values();
    for (GraphElementKind graphElemKind : values) {
      if (value == graphElemKind.code) {
        return graphElemKind;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
