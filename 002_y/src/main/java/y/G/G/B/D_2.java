package y.G.G.B;

/**
 * A slot on one axis of an orthogonal drawing: the place of a horizontal or vertical segment, or of
 * a node, on that axis. The compaction steps keep minimum distances between slots in a {@link K}.
 */
public class D_2 {
  private int coordinate;

  /** Creates a slot at the given coordinate. */
  public D_2(int coordinate) {
    this.coordinate = coordinate;
  }

  /** Returns the coordinate of the slot. */
  public int getCoordinate() {
    return coordinate;
  }

  /** Sets the coordinate of the slot. */
  public void setCoordinate(int coordinate) {
    this.coordinate = coordinate;
  }
}
