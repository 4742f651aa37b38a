package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

/**
 * The series-parallel layout: its settings, the keys of the data providers it reads and the data it attaches to
 * dummy nodes and split edges while it works on a graph.
 */
public class SeriesParallelLayout {
  /**
   * Key of the data provider that gives each edge its {@link EdgeLayoutDescriptor}; edges without one use the
   * {@link #getDefaultEdgeLayoutDescriptor() default descriptor}.
   */
  public static final EdgeDpKey<EdgeLayoutDescriptor> EDGE_LAYOUT_DESCRIPTOR_DPKEY =
      new EdgeDpKey<>(EdgeLayoutDescriptor.class, SeriesParallelLayout.class, "EdgeLayoutDescriptorDpKey");

  /**
   * Key of the data provider that gives each node the {@link IPortAssignment} for its edges; nodes without one use
   * the {@link #getDefaultPortAssignment() default assignment}.
   */
  public static final NodeDpKey<IPortAssignment> PORT_ASSIGNMENT_DPKEY =
      new NodeDpKey<>(IPortAssignment.class, SeriesParallelLayout.class, "PortAssignmentDpKey");

  /**
   * Key of the data provider that gives each node the comparator for the order of its outgoing edges; nodes
   * without one use the {@link #getDefaultOutEdgeComparator() default comparator}.
   */
  public static final NodeDpKey<Comparator> OUT_EDGE_COMPARATOR_DPKEY =
      new NodeDpKey<>(Comparator.class, SeriesParallelLayout.class, "OutEdgeComparatorDpKey");

  /**
   * The default centers ports. Its ratio of 0.5 has no effect, because the mode is final and
   * CENTER ignores the ratio.
   */
  private IPortAssignment defaultPortAssignment = new DefaultPortAssignment(PortAssignmentMode.CENTER, 0.5);
  /**
   * Null by default, which keeps the existing order of the outgoing edges.
   */
  private Comparator<Object> defaultOutEdgeComparator;
  private RoutingStyle routingStyle = RoutingStyle.ORTHOGONAL;
  private double minimumPolylineSegmentLength = 20;
  private double minimumSlope = 0.25;
  private double preferredOctilinearSegmentLength = 20;
  /**
   * The setter stores the given instance itself, so later changes to that descriptor affect every
   * edge that has no descriptor of its own.
   */
  private EdgeLayoutDescriptor defaultEdgeLayoutDescriptor = new EdgeLayoutDescriptor();
  private double minimumNodeToNodeDistance = 30;
  private double minimumNodeToEdgeDistance = 15;
  private double minimumEdgeToEdgeDistance = 15;
  /**
   * Layer alignment: 0 at the top, 0.5 at the center, 1 at the bottom.
   */
  private double verticalAlignment = 0.5;
  private boolean considerNodeLabels;
  private boolean integratedEdgeLabeling;

  /**
   * Returns whether the graph can be laid out as it is, i.e. whether it is series-parallel.
   */
  public boolean lg(LayoutGraph graph) {
    // Whether the graph can be laid out depends only on the decomposer's series-parallel test.
    // None of the settings here take part.
    return SeriesParallelDecomposer.isSeriesParallel(graph);
  }

  /**
   * Returns whether the graph can be laid out as it is; the same as {@link #lg(LayoutGraph)}.
   */
  public boolean vf(LayoutGraph graph) {
    // This gives the same answer as lg for every graph.
    return lg(graph);
  }

  public IPortAssignment getDefaultPortAssignment() {
    return defaultPortAssignment;
  }

  public void setDefaultPortAssignment(IPortAssignment assignment) {
    this.defaultPortAssignment = assignment;
  }

  /**
   * Returns the comparator for the order of the outgoing edges, or <code>null</code> to keep their order.
   */
  public Comparator<Object> getDefaultOutEdgeComparator() {
    return defaultOutEdgeComparator;
  }

  public void setDefaultOutEdgeComparator(Comparator<Object> comparator) {
    this.defaultOutEdgeComparator = comparator;
  }

  public RoutingStyle getRoutingStyle() {
    return routingStyle;
  }

  public void setRoutingStyle(RoutingStyle routingStyle) {
    this.routingStyle = routingStyle;
  }

  public double getMinimumPolylineSegmentLength() {
    return minimumPolylineSegmentLength;
  }

  public void setMinimumPolylineSegmentLength(double length) {
    this.minimumPolylineSegmentLength = length;
  }

  /**
   * Returns the minimum slope of the sloped segments of polyline routes.
   */
  public double getMinimumSlope() {
    return minimumSlope;
  }

  public void setMinimumSlope(double slope) {
    this.minimumSlope = slope;
  }

  public double getPreferredOctilinearSegmentLength() {
    return preferredOctilinearSegmentLength;
  }

  public void setPreferredOctilinearSegmentLength(double length) {
    this.preferredOctilinearSegmentLength = length;
  }

  public EdgeLayoutDescriptor getDefaultEdgeLayoutDescriptor() {
    return defaultEdgeLayoutDescriptor;
  }

  public void setDefaultEdgeLayoutDescriptor(EdgeLayoutDescriptor descriptor) {
    this.defaultEdgeLayoutDescriptor = descriptor;
  }

  public double getMinimumNodeToNodeDistance() {
    return minimumNodeToNodeDistance;
  }

  public void setMinimumNodeToNodeDistance(double distance) {
    this.minimumNodeToNodeDistance = distance;
  }

  public double getMinimumNodeToEdgeDistance() {
    return minimumNodeToEdgeDistance;
  }

  public void setMinimumNodeToEdgeDistance(double distance) {
    this.minimumNodeToEdgeDistance = distance;
  }

  public double getMinimumEdgeToEdgeDistance() {
    return minimumEdgeToEdgeDistance;
  }

  public void setMinimumEdgeToEdgeDistance(double distance) {
    this.minimumEdgeToEdgeDistance = distance;
  }

  /**
   * Returns where the nodes of a layer are aligned: 0 at the top, 0.5 at the center, 1 at the bottom.
   */
  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  public void setVerticalAlignment(double alignment) {
    this.verticalAlignment = alignment;
  }

  public boolean isConsiderNodeLabels() {
    return considerNodeLabels;
  }

  public void setConsiderNodeLabels(boolean considerNodeLabels) {
    this.considerNodeLabels = considerNodeLabels;
  }

  public boolean isIntegratedEdgeLabeling() {
    return integratedEdgeLabeling;
  }

  public void setIntegratedEdgeLabeling(boolean integratedEdgeLabeling) {
    this.integratedEdgeLabeling = integratedEdgeLabeling;
  }

  /**
   * Data of a dummy node that stands for an edge of the original graph.
   */
  static class OriginalEdgeData {
    private final Edge originalEdge;

    OriginalEdgeData(Edge originalEdge) {
      this.originalEdge = originalEdge;
    }

    Edge getOriginalEdge() {
      return originalEdge;
    }
  }

  /**
   * Data of an edge that was split at a dummy node into an edge from its source to the dummy and an edge from the
   * dummy to its target.
   */
  static class SplitEdgeInfo {
    private final boolean leadsToFork;
    private final Edge sourceHalf;
    private final Edge targetHalf;

    /**
     * sourceHalf runs from the original source to the dummy, and targetHalf from the dummy to the
     * original target.
     */
    SplitEdgeInfo(boolean leadsToFork, Edge sourceHalf, Edge targetHalf) {
      this.leadsToFork = leadsToFork;
      this.sourceHalf = sourceHalf;
      this.targetHalf = targetHalf;
    }

    /**
     * Returns whether the split edge leads to a fork, i.e. its dummy node branches the way.
     */
    boolean leadsToFork() {
      return leadsToFork;
    }

    /**
     * Returns the half at the source (<code>true</code>) or at the target (<code>false</code>).
     */
    Edge b(boolean atSource) {
      // true selects the half at the original source, false the half at the original target.
      return atSource ? sourceHalf : targetHalf;
    }
  }
}
