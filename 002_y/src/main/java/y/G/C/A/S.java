package y.G.C.A;

/**
 * The penalties the router weighs its paths with: the cost of each element that makes a path
 * worse. Higher values make the router avoid the element more.
 */
public class S {
  /**
   * With the defaults, one node crossing (30) weighs as much as ten bends (3 each).
   */
  private double edgeLengthPenalty = 1;
  private double bendPenalty = 3;
  private double edgeCrossingPenalty = 1;
  private double adjacentEdgeCrossingPenalty = 1;
  private double nodeCrossingPenalty = 30;
  private double groupNodeCrossingPenalty = 15;
  private double nodeLabelCrossingPenalty = 15;
  private double edgeLabelCrossingPenalty = 15;
  private double minimumNodeToEdgeDistancePenalty = 10;
  private double minimumEdgeToEdgeDistancePenalty = 10;
  private double minimumNodeCornerDistancePenalty = 10;
  private double minimumFirstLastSegmentLengthPenalty = 10;
  private double portViolationPenalty = 30;
  private double portCrossingPenalty = 10;
  private double sketchViolationPenalty = 0;

  /**
   * Only the edge length, bend, edge crossing and adjacent edge crossing penalties have setters.
   * All the others keep their defaults.
   */
  public S() {
  }

  /**
   * Returns a new instance with the same penalties.
   */
  public S createCopy() {
    // Every field has to be listed here. A field left out would fall back to its default in the
    // copy.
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
  public double Ċ() {
    return edgeLengthPenalty;
  }

  /**
   * The value is not checked, so a negative or NaN value is stored as it is.
   */
  public void ċ(double value) {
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
    // Ę() and Ă() read the same field, so Ă(double) changes both.
    return bendPenalty;
  }

  public void Ă(double value) {
    bendPenalty = value;
  }

  /**
   * The penalty for each crossing of two edges.
   */
  public double č() {
    return edgeCrossingPenalty;
  }

  public void č(double value) {
    edgeCrossingPenalty = value;
  }

  /**
   * The penalty for each crossing of two edges at a common node.
   */
  public double Đ() {
    return adjacentEdgeCrossingPenalty;
  }

  /**
   * Sets the penalty for each crossing of two edges at a common node.
   */
  public void Đ(double value) {
    adjacentEdgeCrossingPenalty = value;
  }

  /**
   * The penalty for a first or last segment shorter than the minimum length, the same as
   * {@link #Ē()}.
   */
  public double ą() {
    // ą() and Ē() read the same field.
    return minimumFirstLastSegmentLengthPenalty;
  }

  /**
   * The penalty for each crossing of a node.
   */
  public double Ė() {
    return nodeCrossingPenalty;
  }

  /**
   * The penalty for each crossing of a group node.
   */
  public double Ď() {
    return groupNodeCrossingPenalty;
  }

  /**
   * The penalty for each crossing of a node label.
   */
  public double ĕ() {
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
    // đ() and ē() read the same field.
    return edgeLabelCrossingPenalty;
  }

  /**
   * The penalty for an edge closer to a node than the minimum distance.
   */
  public double Ĕ() {
    return minimumNodeToEdgeDistancePenalty;
  }

  /**
   * The penalty for two edges closer than the minimum distance.
   */
  public double ď() {
    return minimumEdgeToEdgeDistancePenalty;
  }

  /**
   * The penalty for an edge closer to a node corner than the minimum distance.
   */
  public double Ĉ() {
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
  public double ė() {
    return portViolationPenalty;
  }

  /**
   * The penalty for each edge crossing at a port.
   */
  public double ā() {
    return portCrossingPenalty;
  }

  /**
   * The penalty for a deviation from the given sketch of an edge.
   */
  public double Ą() {
    return sketchViolationPenalty;
  }
}
