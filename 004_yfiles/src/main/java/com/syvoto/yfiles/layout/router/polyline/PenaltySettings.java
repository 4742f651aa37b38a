/*
 * Holds twenty penalty weights as mutable doubles, each starting at the default given in its
 * declaration. Setters exist for some of the weights, and createCopy copies every field into a new
 * instance, so changing the copy leaves the source settings as they were.
 */
package com.syvoto.yfiles.layout.router.polyline;

/**
 * The penalties the path search charges for the properties of a path. A path with fewer and
 * cheaper violations is preferred; each penalty is charged per occurrence (or per unit of length
 * for the edge length).
 */
public class PenaltySettings {
  /**
   * Charged per unit of length, unlike the others. With the defaults, one bend (3) weighs as much
   * as 3 units of length, so a detour that saves one bend is preferred only if it adds less than 3
   * units.
   */
  private double edgeLengthPenalty = 1;
  private double bendPenalty = 3;
  private double edgeCrossingPenalty = 1;
  private double adjacentEdgeCrossingPenalty = 1;
  private double selfCrossingPenalty = 1;
  /**
   * At 30, crossing a node weighs twice as much as crossing a group node or a label (15 each), and
   * as much as thirty ordinary edge crossings.
   */
  private double nodeCrossingPenalty = 30;
  private double groupNodeCrossingPenalty = 15;
  private double nodeLabelCrossingPenalty = 15;
  private double edgeLabelCrossingPenalty = 15;
  private double minimumNodeToEdgeDistancePenalty = 10;
  private double minimumGroupNodeToEdgeDistancePenalty = 10;
  private double minimumEdgeToEdgeDistancePenalty = 10;
  private double minimumNodeCornerDistancePenalty = 10;
  private double minimumFirstLastSegmentLengthPenalty = 10;
  /**
   * Same default as a node crossing, so missing a port costs as much as running through a node.
   */
  private double portViolationPenalty = 30;
  private double portCrossingPenalty = 10;
  private double invalidEdgeGroupingPenalty = 10;
  private double partitionGridCellReentrancePenalty = 10;
  /**
   * With the default of 0, a deviation from the sketch adds no cost, so the sketch has no effect
   * on the chosen path unless this value is raised.
   */
  private double sketchViolationPenalty = 0;
  private double singleSideSelfLoopPenalty = 10;

  /**
   * Leaves every field at its declaration default.
   */
  public PenaltySettings() {
  }

  /**
   * Returns settings with the same penalties.
   */
  public PenaltySettings createCopy() {
    // The fresh instance starts with the defaults, and each of the twenty fields is then
    // overwritten. A field added to the class must also be copied here, or the copy silently keeps
    // its default instead of the source's value.
    PenaltySettings copy = new PenaltySettings();
    copy.edgeLengthPenalty = edgeLengthPenalty;
    copy.bendPenalty = bendPenalty;
    copy.edgeCrossingPenalty = edgeCrossingPenalty;
    copy.adjacentEdgeCrossingPenalty = adjacentEdgeCrossingPenalty;
    copy.selfCrossingPenalty = selfCrossingPenalty;
    copy.nodeCrossingPenalty = nodeCrossingPenalty;
    copy.groupNodeCrossingPenalty = groupNodeCrossingPenalty;
    copy.nodeLabelCrossingPenalty = nodeLabelCrossingPenalty;
    copy.edgeLabelCrossingPenalty = edgeLabelCrossingPenalty;
    copy.minimumNodeToEdgeDistancePenalty = minimumNodeToEdgeDistancePenalty;
    copy.minimumGroupNodeToEdgeDistancePenalty = minimumGroupNodeToEdgeDistancePenalty;
    copy.minimumEdgeToEdgeDistancePenalty = minimumEdgeToEdgeDistancePenalty;
    copy.minimumNodeCornerDistancePenalty = minimumNodeCornerDistancePenalty;
    copy.minimumFirstLastSegmentLengthPenalty = minimumFirstLastSegmentLengthPenalty;
    copy.portViolationPenalty = portViolationPenalty;
    copy.portCrossingPenalty = portCrossingPenalty;
    copy.invalidEdgeGroupingPenalty = invalidEdgeGroupingPenalty;
    copy.partitionGridCellReentrancePenalty = partitionGridCellReentrancePenalty;
    copy.sketchViolationPenalty = sketchViolationPenalty;
    copy.singleSideSelfLoopPenalty = singleSideSelfLoopPenalty;
    return copy;
  }

  public double getEdgeLengthPenalty() {
    return edgeLengthPenalty;
  }

  public void setEdgeLengthPenalty(double value) {
    // Stores the value as given, with no check on range, so zero or negative penalties are
    // accepted and passed on unchanged.
    edgeLengthPenalty = value;
  }

  public double getBendPenalty() {
    return bendPenalty;
  }

  public void setBendPenalty(double value) {
    // A higher value makes the search accept more length or other violations to avoid a bend,
    // since each bend is charged once per occurrence.
    bendPenalty = value;
  }

  public double getEdgeCrossingPenalty() {
    return edgeCrossingPenalty;
  }

  public void setEdgeCrossingPenalty(double value) {
    edgeCrossingPenalty = value;
  }

  public double getAdjacentEdgeCrossingPenalty() {
    return adjacentEdgeCrossingPenalty;
  }

  public void setAdjacentEdgeCrossingPenalty(double value) {
    adjacentEdgeCrossingPenalty = value;
  }

  public double getSelfCrossingPenalty() {
    return selfCrossingPenalty;
  }

  public void setSelfCrossingPenalty(double value) {
    selfCrossingPenalty = value;
  }

  public double getNodeCrossingPenalty() {
    return nodeCrossingPenalty;
  }

  public double getGroupNodeCrossingPenalty() {
    return groupNodeCrossingPenalty;
  }

  public double getNodeLabelCrossingPenalty() {
    return nodeLabelCrossingPenalty;
  }

  public double getEdgeLabelCrossingPenalty() {
    return edgeLabelCrossingPenalty;
  }

  public double getMinimumNodeToEdgeDistancePenalty() {
    return minimumNodeToEdgeDistancePenalty;
  }

  public void setMinimumNodeToEdgeDistancePenalty(double value) {
    minimumNodeToEdgeDistancePenalty = value;
  }

  public double getMinimumGroupNodeToEdgeDistancePenalty() {
    return minimumGroupNodeToEdgeDistancePenalty;
  }

  public void setMinimumGroupNodeToEdgeDistancePenalty(double value) {
    minimumGroupNodeToEdgeDistancePenalty = value;
  }

  public double getMinimumEdgeToEdgeDistancePenalty() {
    return minimumEdgeToEdgeDistancePenalty;
  }

  public double getMinimumNodeCornerDistancePenalty() {
    return minimumNodeCornerDistancePenalty;
  }

  public double getMinimumFirstLastSegmentLengthPenalty() {
    return minimumFirstLastSegmentLengthPenalty;
  }

  public void setMinimumFirstLastSegmentLengthPenalty(double value) {
    minimumFirstLastSegmentLengthPenalty = value;
  }

  public double getPortViolationPenalty() {
    return portViolationPenalty;
  }

  public void setPortViolationPenalty(double value) {
    portViolationPenalty = value;
  }

  public double getPortCrossingPenalty() {
    return portCrossingPenalty;
  }

  public double getInvalidEdgeGroupingPenalty() {
    return invalidEdgeGroupingPenalty;
  }

  public double getPartitionGridCellReentrancePenalty() {
    return partitionGridCellReentrancePenalty;
  }

  public void setPartitionGridCellReentrancePenalty(double value) {
    partitionGridCellReentrancePenalty = value;
  }

  /**
   * Returns the penalty for a self-loop whose ends lie on the same side of the node.
   */
  public double getSingleSideSelfLoopPenalty() {
    // The default of 10 matches the distance and port crossing penalties.
    return singleSideSelfLoopPenalty;
  }

  public double getSketchViolationPenalty() {
    return sketchViolationPenalty;
  }
}
