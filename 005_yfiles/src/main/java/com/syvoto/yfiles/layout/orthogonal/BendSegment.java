package com.syvoto.yfiles.layout.orthogonal;

/**
 * A segment of a face boundary between two bends, with its type, the flags of the edge it comes
 * from and its weight.
 */
class BendSegment {
  private final Bend source;
  private final Bend target;
  private final int type;
  private final EdgeFlags flags;
  private final int weight;

  /**
   * All fields are final, so a segment keeps its bends, type, flags and weight for its whole life.
   */
  BendSegment(Bend source, Bend target, int type, EdgeFlags flags, int weight) {
    this.source = source;
    this.target = target;
    this.type = type;
    this.flags = flags;
    this.weight = weight;
  }

  public Bend getSource() {
    return source;
  }

  public Bend getTarget() {
    return target;
  }

  public int getType() {
    return type;
  }

  public EdgeFlags getFlags() {
    return flags;
  }
}
