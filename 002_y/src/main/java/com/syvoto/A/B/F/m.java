package com.syvoto.A.B.F;

/**
 * The placement of an edge label: the label model and the position within that model.
 */
public class m extends a {
  /**
   * This adds nothing to a, but equals still matches a plain placement with the same bytes.
   */
  public m(final byte model, final byte position) {
    super(model, position);
  }
}
