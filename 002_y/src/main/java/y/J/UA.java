/*
 * Computes where a node label goes from a parameter that pins one point of the label to one point
 * of the node on each axis, plus an offset. The preset positions and the free-form factory both
 * build A_2 parameters, and getLabelBox turns any of them into a box from the node's bounds and
 * the label's size. getCandidates offers one box for each preset, and getModelParameter goes the
 * other way, turning an existing box back into a parameter. The distance field is read only when a
 * preset parameter is built, so later changes to it do not affect parameters that already exist.
 */
package y.J;

import y.G.GA;
import y.I.K;
import y.I.M;
import y.I.N;
import y.I.O;

/**
 * A node label model that places a label freely relative to its node. A parameter ({@link A_2})
 * names, for each axis, a point of the label and a point of the node as ratios of their sizes
 * (-0.5 is the left/top side, 0 the center, 0.5 the right/bottom side) and an offset: the label
 * point is put at the node point moved by the offset.
 * <p>
 * The preset positions of {@link #ā(int)} keep the distance of this model between label and node.
 * </p>
 */
public class UA implements y.G.k {
  /** Preset position: the label is centered on the node. */
  public static final int CENTER = 0;
  /** Preset position: the label is above the node. */
  public static final int NORTH = 1;
  /** Preset position: the label is below the node. */
  public static final int SOUTH = 2;
  /** Preset position: the label is right of the node. */
  public static final int EAST = 3;
  /** Preset position: the label is left of the node. */
  public static final int WEST = 4;

  /**
   * Used as the gap for the four side presets; changing it affects only parameters built
   * afterwards.
   */
  private double distance = 4;

  /** Creates a model with a distance of 4 between label and node. */
  public UA() {
  }

  /** Returns the distance between label and node used by the preset positions. */
  public double getDistance() {
    return distance;
  }

  /** Sets the distance between label and node used by the preset positions. */
  public void setDistance(final double distance) {
    this.distance = distance;
  }

  /** Returns the parameter of the preset position {@link #CENTER}. */
  public Object getDefaultModelParameter() {
    return ā(CENTER);
  }

  /**
   * Returns the parameter of a preset position ({@link #CENTER}, {@link #NORTH}, {@link #SOUTH},
   * {@link #EAST}, {@link #WEST}); any other value gives the center.
   */
  public A_2 ā(final int position) {
    final double d = distance;
    switch (position) {
      case NORTH:
        // The label's bottom edge (ratio 0.5) sits on the node's top edge (ratio -0.5), raised by
        // d. With d = 4, the gap is 4 units.
        return new A_2(0, 0, 0, 0.5, -0.5, -d);
      case SOUTH:
        return new A_2(0, 0, 0, -0.5, 0.5, d);
      case EAST:
        // The label's left edge sits on the node's right edge, moved right by d; the y values of 0
        // keep both centers level.
        return new A_2(-0.5, 0.5, d, 0, 0, 0);
      case WEST:
        return new A_2(0.5, -0.5, -d, 0, 0, 0);
      default:
        return new A_2(0, 0, 0, 0, 0, 0);
    }
  }

  /**
   * Returns the parameter that puts the label point at the node point moved by the offset. The
   * ratios are those of {@link A_2}; the up vector must point upwards (0, -1), as this model
   * places labels unrotated.
   */
  public A_2 ā(final double nodeRatioX, final double nodeRatioY, final double labelRatioX,
      final double labelRatioY, final double offsetX, final double offsetY, final double upX,
      final double upY) {
    // Any up vector other than pure negative y is rejected, but its length does not matter: (0,
    // -2) passes, while (0, 1) and (1, -1) throw.
    if (upX != 0 || upY >= 0) {
      throw new IllegalArgumentException("labels of this model are not rotated: " + upX + ", " + upY);
    }
    // The arguments arrive node-first and are reordered into A_2's label-first order for each
    // axis.
    return new A_2(labelRatioX, nodeRatioX, offsetX, labelRatioY, nodeRatioY, offsetY);
  }

  /** Returns the (unrotated) box of a label of the given size at <code>parameter</code>. */
  public N getLabelBox(final K labelSize, final GA node, final Object parameter) {
    // A parameter that is not an A_2 fails here with a ClassCastException.
    final A_2 p = (A_2) parameter;
    final double lw = labelSize.ƿ();
    final double lh = labelSize.ǀ();
    // The node point is found by shifting the ratio by 0.5 so it runs from 0 to 1 across the
    // width. For a node at x = 10 with width 40, node ratio 0.5 and offset 4: 10 + 40 * 1 + 4 =
    // 54.
    final double ax = node.getX() + node.getWidth() * (0.5 + p.nodeRatioX) + p.offsetX;
    final double ay = node.getY() + node.getHeight() * (0.5 + p.nodeRatioY) + p.offsetY;
    // The label point is subtracted the same way to get the box corner. With label width 20 and
    // label ratio -0.5, x = 54 - 20 * 0 = 54, so the label's left edge lands at 54.
    return new N(ax - lw * (0.5 + p.labelRatioX), ay - lh * (0.5 + p.labelRatioY), lw, lh);
  }

  /** Returns a candidate for each preset position. */
  public y.A.b getCandidates(final y.G.x label, final GA node) {
    final y.A.b candidates = new y.A.b();
    // Only the label's current size matters here; its position is replaced for each preset.
    final M box = label.getBox();
    // The loop relies on the presets being the consecutive values 0 to 4. The final flag is true
    // only for the center candidate.
    for (int position = CENTER; position <= WEST; position++) {
      final A_2 parameter = ā(position);
      candidates.add(new y.G.OA(getLabelBox(box, node, parameter), parameter, label, position == CENTER));
    }
    return candidates;
  }

  /**
   * Returns the parameter that puts a label exactly where <code>box</code> is: the center of the
   * label at the center of the node, moved by the distance of both centers.
   */
  public Object getModelParameter(final N box, final GA node) {
    final O center = box.ǒ();
    final double dx = center.x - (node.getX() + node.getWidth() / 2);
    final double dy = center.y - (node.getY() + node.getHeight() / 2);
    // Zero ratios make getLabelBox place the label center at the node center plus (dx, dy), which
    // is exactly this box's center. A box of the same size is therefore reproduced.
    return new A_2(0, 0, dx, 0, 0, dy);
  }

  /**
   * A parameter of {@link UA}: for each axis the ratio of the label point, the ratio of the node
   * point, and the offset.
   */
  public static final class A_2 {
    private final double labelRatioX;
    private final double nodeRatioX;
    private final double offsetX;
    private final double labelRatioY;
    private final double nodeRatioY;
    private final double offsetY;

    public A_2(final double labelRatioX, final double nodeRatioX, final double offsetX,
        final double labelRatioY, final double nodeRatioY, final double offsetY) {
      this.labelRatioX = labelRatioX;
      this.nodeRatioX = nodeRatioX;
      this.offsetX = offsetX;
      this.labelRatioY = labelRatioY;
      this.nodeRatioY = nodeRatioY;
      this.offsetY = offsetY;
    }

    /** Returns the x ratio of the label point. */
    public double getLabelRatioX() {
      return labelRatioX;
    }

    /** Returns the x ratio of the node point. */
    public double getNodeRatioX() {
      return nodeRatioX;
    }

    /** Returns the x offset. */
    public double getOffsetX() {
      return offsetX;
    }

    /** Returns the y ratio of the label point. */
    public double getLabelRatioY() {
      return labelRatioY;
    }

    /** Returns the y ratio of the node point. */
    public double getNodeRatioY() {
      return nodeRatioY;
    }

    /** Returns the y offset. */
    public double getOffsetY() {
      return offsetY;
    }
  }
}
