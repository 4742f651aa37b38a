package com.syvoto.yfiles.layout.hierarchic;

/**
 * A {@link LayerRequirement} with short accessor names.
 */
class rc extends LayerRequirement {

  rc(byte kind, Object target, int index) {
    super(kind, target, index);
  }

  /** Returns the node (or its reference) the requirement relates to; see {@link #getTarget()}. */
  Object c() {
    return getTarget();
  }

  /** Returns the kind of the requirement; see {@link #getKind()}. */
  byte d() {
    return getKind();
  }
}
