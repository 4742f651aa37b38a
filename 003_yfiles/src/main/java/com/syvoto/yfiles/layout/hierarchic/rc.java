package com.syvoto.yfiles.layout.hierarchic;

/**
 * A {@link LayerRequirement} with short accessor names.
 */
class rc extends LayerRequirement implements wb {

  rc(byte kind, Object target, int index) {
    super(kind, target, index);
  }

  /** Returns the node (or its reference) the requirement relates to; see {@link #getTarget()}. */
  public Object c() {
    return getTarget();
  }

  /** Returns the kind of the requirement; see {@link #getKind()}. */
  public byte d() {
    return getKind();
  }

  /** Returns the layer distance the requirement asks for; see {@link #getIndex()}. */
  public int b() {
    return getIndex();
  }

  /** Returns the weight of the requirement: it weighs like one edge of the graph. */
  public int e() {
    // Every requirement weighs 1, whatever its kind or layer distance.
    return 1;
  }
}
