/*
 * Holds fifteen numeric weights with defaults and lets callers read them and, for several of them,
 * set them. Nothing here combines the weights, so their effect lies entirely with the code that
 * reads them. Some weights are exposed through two getters that read the same field, so a single
 * setter changes both names. createCopy returns an independent instance, so changing the copy
 * leaves the original untouched.
 */
package y.G.C.A;

/**
 * The penalties the router weighs its paths with: the cost of each element that makes a path
 * worse. Higher values make the router avoid the element more.
 */
public class S {
  /**
   * Defaults range from 0 to 30. Edge length, at 1, is the cheapest nonzero penalty, together with
   * the two edge crossing penalties.
   */
  private double edgeLengthPenalty = 1;
  /**
   * Read by both Ę() and Ă(), so setBendPenalty changes what either returns.
   */
  private double bendPenalty = 3;
  private double edgeCrossingPenalty = 1;
  private double adjacentEdgeCrossingPenalty = 1;
  /**
   * At its default of 30, crossing a node costs twice as much as crossing a group node, a node
   * label or an edge label (15 each), and the same as portViolationPenalty.
   */
  private double nodeCrossingPenalty = 30;
  private double groupNodeCrossingPenalty = 15;
  private double nodeLabelCrossingPenalty = 15;
  /**
   * Read by both ē() and đ().
   */
  private double edgeLabelCrossingPenalty = 15;
  private double minimumNodeToEdgeDistancePenalty = 10;
  private double minimumEdgeToEdgeDistancePenalty = 10;
  private double minimumNodeCornerDistancePenalty = 10;
  /**
   * Read by both ą() and Ē().
   */
  private double minimumFirstLastSegmentLengthPenalty = 10;
  private double portViolationPenalty = 30;
  private double portCrossingPenalty = 10;
  /**
   * The only penalty that defaults to 0.
   */
  private double sketchViolationPenalty = 0;

  /**
   * Starts with the defaults written at the field declarations.
   */
  public S() {
  }

  /**
   * Returns a new instance with the same penalties.
   */
  public S createCopy() {
    // Every field has to be copied here by hand; a field added to the class but not to this list
    // would revert to its default in copies.
    S copy = new S();
    copy.edgeLengthPenalty = edgeLengthPenalty;
    copy.bendPenalty = bendPenalty;
    copy.edgeCrossingPenalty = edgeCrossingPenalty;
    copy.adjacentEdgeCrossingPenalty = adjacentEdgeCrossingPenalty;
    copy.nodeCrossingPenalty = nodeCrossingPenalty;
    copy.groupNodeCrossingPenalty = groupNodeCrossingPenalty;
    copy.nodeLabelCrossingPenalty = nodeLabelCrossingPenalty;
    copy.edgeLabelCrossingPenalty = edgeLabelCrossingPenalty;
    copy.minimumNodeToEdgeDistancePenalty = minimumNodeToEdgeDistancePenalty;
    copy.minimumEdgeToEdgeDistancePenalty = minimumEdgeToEdgeDistancePenalty;
    copy.minimumNodeCornerDistancePenalty = minimumNodeCornerDistancePenalty;
    copy.minimumFirstLastSegmentLengthPenalty = minimumFirstLastSegmentLengthPenalty;
    copy.portViolationPenalty = portViolationPenalty;
    copy.portCrossingPenalty = portCrossingPenalty;
    copy.sketchViolationPenalty = sketchViolationPenalty;
    return copy;
  }

  /**
   * The penalty for the length of an edge.
   */
  public double getEdgeLengthPenalty() {
    return edgeLengthPenalty;
  }

  public void setEdgeLengthPenalty(double value) {
    // Accepts any value, including negative ones or NaN, without checking.
    edgeLengthPenalty = value;
  }

  /**
   * The penalty for each bend.
   */
  public double Ę() {
    return bendPenalty;
  }

  /**
   * The penalty for each bend, the same as {@link #Ę()}.
   */
  public double Ă() {
    return bendPenalty;
  }

  public void setBendPenalty(double value) {
    bendPenalty = value;
  }

  /**
   * The penalty for each crossing of two edges.
   */
  public double getEdgeCrossingPenalty() {
    return edgeCrossingPenalty;
  }

  public void setEdgeCrossingPenalty(double value) {
    edgeCrossingPenalty = value;
  }

  /**
   * The penalty for each crossing of two edges at a common node.
   */
  public double getAdjacentEdgeCrossingPenalty() {
    return adjacentEdgeCrossingPenalty;
  }

  /**
   * Sets the penalty for each crossing of two edges at a common node.
   */
  public void setAdjacentEdgeCrossingPenalty(double value) {
    adjacentEdgeCrossingPenalty = value;
  }

  /**
   * The penalty for a first or last segment shorter than the minimum length, the same as
   * {@link #Ē()}.
   */
  public double ą() {
    return minimumFirstLastSegmentLengthPenalty;
  }

  /**
   * The penalty for each crossing of a node.
   */
  public double getNodeCrossingPenalty() {
    return nodeCrossingPenalty;
  }

  /**
   * The penalty for each crossing of a group node.
   */
  public double getGroupNodeCrossingPenalty() {
    return groupNodeCrossingPenalty;
  }

  /**
   * The penalty for each crossing of a node label.
   */
  public double getNodeLabelCrossingPenalty() {
    return nodeLabelCrossingPenalty;
  }

  /**
   * The penalty for each crossing of an edge label.
   */
  public double ē() {
    return edgeLabelCrossingPenalty;
  }

  /**
   * The penalty for each crossing of an edge label, the same as {@link #ē()}.
   */
  public double đ() {
    return edgeLabelCrossingPenalty;
  }

  /**
   * The penalty for an edge closer to a node than the minimum distance.
   */
  public double getMinimumNodeToEdgeDistancePenalty() {
    return minimumNodeToEdgeDistancePenalty;
  }

  /**
   * The penalty for two edges closer than the minimum distance.
   */
  public double getMinimumEdgeToEdgeDistancePenalty() {
    return minimumEdgeToEdgeDistancePenalty;
  }

  /**
   * The penalty for an edge closer to a node corner than the minimum distance.
   */
  public double getMinimumNodeCornerDistancePenalty() {
    return minimumNodeCornerDistancePenalty;
  }

  /**
   * The penalty for a first or last segment shorter than the minimum length.
   */
  public double Ē() {
    return minimumFirstLastSegmentLengthPenalty;
  }

  /**
   * The penalty for an edge end that violates its port constraint or candidates.
   */
  public double getPortViolationPenalty() {
    return portViolationPenalty;
  }

  /**
   * The penalty for each edge crossing at a port.
   */
  public double getPortCrossingPenalty() {
    return portCrossingPenalty;
  }

  /**
   * The penalty for a deviation from the given sketch of an edge.
   */
  public double getSketchViolationPenalty() {
    return sketchViolationPenalty;
  }
}
