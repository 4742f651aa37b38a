package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;

/**
 * A node label model with a fixed set of positions, each one a bit of the candidate mask. Outside the
 * node: north (1), north-west (2), north-east (4), west (8), east (16), south (32), south-west (64),
 * south-east (128), so that 33 is above and below, 57 the four sides, 198 the corners and 255 all eight.
 * Inside the node: center (256), top (512), bottom (1024), left (2048), right (4096), top-left (8192),
 * top-right (16384), bottom-left (32768) and bottom-right (65536), all nine being 130816. The model
 * parameter is the bit of one position; the inset is the gap between the label and the node border.
 */
public class DiscreteNodeLabelLayoutModel implements INodeLabelLayoutModel {

  /** For each bit: the side of the node (-1 left/top, 0 middle, 1 right/bottom) and whether it is inside. */
  private static final int[][] POSITIONS = {
      {0, -1, 0}, {-1, -1, 0}, {1, -1, 0}, {-1, 0, 0}, {1, 0, 0}, {0, 1, 0}, {-1, 1, 0}, {1, 1, 0},
      {0, 0, 1}, {0, -1, 1}, {0, 1, 1}, {-1, 0, 1}, {1, 0, 1}, {-1, -1, 1}, {1, -1, 1}, {-1, 1, 1}, {1, 1, 1}};

  /**
   * Each set bit i allows the position in row i of POSITIONS, so the rows must keep the order of
   * the bits.
   */
  private final int candidateMask;
  private final double inset;

  public DiscreteNodeLabelLayoutModel(int candidateMask, double inset) {
    this.candidateMask = candidateMask;
    this.inset = inset;
  }

  /**
   * The center if it is allowed, otherwise the first allowed position.
   */
  public Object getDefaultParameter() {
    if ((candidateMask & 256) != 0) {
      return Integer.valueOf(256);
    }
    // Returns the lowest allowed bit. For example, mask 198 gives 2, which is north-west.
    return Integer.valueOf(Integer.lowestOneBit(candidateMask));
  }

  public YOrientedRectangle getLabelPlacement(YDimension labelSize, INodeLayout nodeLayout, Object parameter) {
    int bit = parameter instanceof Integer ? ((Integer) parameter).intValue() : ((Integer) getDefaultParameter()).intValue();
    // The index of the lowest set bit picks the row; for example, 256 gives row 8, the center. Any
    // higher bits in the parameter are ignored.
    int[] p = POSITIONS[Integer.numberOfTrailingZeros(bit)];
    double x = place(p[0], p[2] == 1, nodeLayout.getX(), nodeLayout.getWidth(), labelSize.width);
    double y = place(p[1], p[2] == 1, nodeLayout.getY(), nodeLayout.getHeight(), labelSize.height);
    // the anchor of an upright label box is its lower left corner
    return new YOrientedRectangle(x, y + labelSize.height, labelSize.width, labelSize.height);
  }

  /** The start of the label along one axis: before, centered on or after the node, inside or outside. */
  private double place(int side, boolean inside, double start, double length, double size) {
    if (side == 0) {
      // For node x 100, width 60 and label width 30, this gives 115.
      return start + (length - size) / 2;
    }
    if (side < 0) {
      // Outside before the node: for node x 100, inset 4 and label width 30, this gives 100 - 4 -
      // 30 = 66.
      return inside ? start + inset : start - inset - size;
    }
    return inside ? start + length - inset - size : start + length + inset;
  }

  /**
   * One candidate for each allowed position.
   */
  public YList getLabelCandidates(INodeLabelLayout label, INodeLayout nodeLayout) {
    YList result = new YList();
    YDimension size = new YDimension(label.getOrientedBox().getWidth(), label.getOrientedBox().getHeight());
    for (int i = 0; i < POSITIONS.length; i++) {
      if ((candidateMask & (1 << i)) != 0) {
        Integer parameter = Integer.valueOf(1 << i);
        result.add(new NodeLabelCandidate(getLabelPlacement(size, nodeLayout, parameter), parameter, label,
            POSITIONS[i][2] == 1));
      }
    }
    return result;
  }

  /**
   * The allowed position whose box lies nearest to the given one.
   */
  public Object createModelParameter(YOrientedRectangle labelBounds, INodeLayout nodeLayout) {
    YDimension size = new YDimension(labelBounds.getWidth(), labelBounds.getHeight());
    Object best = getDefaultParameter();
    double bestDistance = Double.MAX_VALUE;
    for (int i = 0; i < POSITIONS.length; i++) {
      if ((candidateMask & (1 << i)) != 0) {
        YOrientedRectangle box = getLabelPlacement(size, nodeLayout, Integer.valueOf(1 << i));
        // Comparing anchors is enough here, because every candidate has the size of the given box.
        double dx = box.getAnchorX() - labelBounds.getAnchorX();
        double dy = box.getAnchorY() - labelBounds.getAnchorY();
        // Squared distances are compared, since they keep the same order without a square root. On
        // ties the lower bit wins.
        if (dx * dx + dy * dy < bestDistance) {
          bestDistance = dx * dx + dy * dy;
          best = Integer.valueOf(1 << i);
        }
      }
    }
    return best;
  }
}
