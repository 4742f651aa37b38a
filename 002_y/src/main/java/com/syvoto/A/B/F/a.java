/*
 * Immutable value of a label model byte and a position byte; equality, hash and text all come from
 * both fields, so it can serve as a map key.
 */
package com.syvoto.A.B.F;

/**
 * The placement of a label: the label model and the position within that model, as the
 * label stores them.
 */
public class a {
  private final byte model;
  private final byte position;

  public a(final byte model, final byte position) {
    this.model = model;
    this.position = position;
  }

  /**
   * Returns the label model.
   */
  public byte getModel() {
    return model;
  }

  /**
   * Returns the position within the label model.
   */
  public byte getPosition() {
    return position;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof a)) {
      return false;
    }
    final a other = (a) o;
    return model == other.model && position == other.position;
  }

  @Override
  public int hashCode() {
    // Model 1 and position 2 give 31 * 1 + 2 = 33; equal values always share a hash since equals
    // compares the same two bytes.
    return 31 * model + position;
  }

  @Override
  public String toString() {
    return model + "/" + position;
  }
}
