package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.WrappedObjectDataProvider;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.Comparator;

/**
 * Contains various context information needed during the layout operation.
 * 
 */
class SeriesParallelContext {
  /**
   * Scales half the octilinear segment length to a diagonal, so a preferred length of 20 gives 10
   * * 1.414, about 14.14.
   */
  private static final double SQRT_TWO = Math.sqrt(2.0);

  private final INodeMap nodeBounds;
  private WrappedObjectDataProvider sourcePortConstraints;
  private WrappedObjectDataProvider targetPortConstraints;
  private final LayoutGraph graph;
  private final INodeMap nodeDistances;
  private final IEdgeMap edgeDistances;
  private final IPortAssignment defaultPortAssignment;
  private final Comparator<Object> defaultOutEdgeComparator;
  private final EdgeLabelOrientationSupport labelOrientationSupport;
  private final double defaultFactor;
  private final IEdgeMap edgeSegmentCounts;
  private final EdgeLayoutDescriptor defaultEdgeLayoutDescriptor;
  private final double minimumNodeToNodeDistance;
  private final double minimumNodeToEdgeDistance;
  private final double minimumEdgeToEdgeDistance;
  private final boolean integratedEdgeLabeling;
  private final double verticalAlignment;
  private final SeriesParallelDummyInserter chainBuilder;
  private final boolean considerNodeLabels;
  private final byte routingStyle;
  private final double minimumPolylineSegmentLength;
  private final double preferredOctilinearSegmentLength;
  private final double minimumSlope;
  private final IDataProvider edgeLayoutDescriptorProvider;
  private final IEdgeMap edgeLayoutDescriptors;
  private IDataProvider extraDataProvider;

  /**
   * Creates a new instance.
   * @param graph the layout graph
   * @param layout the layouter instance
   */
  public SeriesParallelContext(final LayoutGraph graph,
                               final SeriesParallelLayout layout) {
    this.graph = graph;
    this.edgeSegmentCounts = graph.createEdgeMap();
    boolean considerPorts = EdgeLayoutDescriptor.b();
    this.nodeBounds = graph.createNodeMap();
    this.nodeDistances = graph.createNodeMap();
    this.edgeDistances = graph.createEdgeMap();
    this.defaultFactor = 2.0;
    this.labelOrientationSupport = new SourceTargetLabelSupport();
    this.chainBuilder = new SeriesParallelDummyInserter(graph, this);
    boolean considerPorts2 = considerPorts;
    this.defaultPortAssignment = layout.getDefaultPortAssignment();
    this.defaultOutEdgeComparator = layout.getDefaultOutEdgeComparator();
    this.routingStyle = (byte) layout.getRoutingStyle().value();
    this.minimumPolylineSegmentLength = layout.getMinimumPolylineSegmentLength();
    this.minimumSlope = layout.getMinimumSlope();
    this.preferredOctilinearSegmentLength = layout.getPreferredOctilinearSegmentLength();
    // Port constraints are wrapped only when the graph has a provider for the key, and a null
    // field makes the matching getter return null, so callers can treat null as "no constraints".
    if(graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY) != null) {
      this.sourcePortConstraints = WrappedObjectDataProvider.wrapUsingEdgeMap(graph,
          PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
      if(!considerPorts2) {
        sourcePortConstraints = null;
      }
    } else {
      sourcePortConstraints = null;
    }
    if(graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY) != null) {
      this.targetPortConstraints = WrappedObjectDataProvider.wrapUsingEdgeMap(graph,
          PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
      if(!considerPorts2) {
        targetPortConstraints = null;
      }
    } else {
      targetPortConstraints = null;
    }
    // The user's descriptor provider is saved before this class registers its own one under the
    // same key, so that dispose can put it back afterwards.
    this.edgeLayoutDescriptorProvider = graph
        .getDataProvider(SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    edgeLayoutDescriptors = Maps.createHashedEdgeMap();
    // From here on, lookups under this key go through EdgeLayoutDescriptorProvider, which checks
    // the user's provider first and then the descriptors stored per chain edge by
    // setEdgeLayoutDescriptor.
    graph.addDataProvider(SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY,
        new EdgeLayoutDescriptorProvider(this));
    this.defaultEdgeLayoutDescriptor = layout.getDefaultEdgeLayoutDescriptor();
            
    minimumNodeToNodeDistance = layout.getMinimumNodeToNodeDistance();
    minimumNodeToEdgeDistance = layout.getMinimumNodeToEdgeDistance();
    minimumEdgeToEdgeDistance = layout.getMinimumEdgeToEdgeDistance();
    verticalAlignment = layout.getVerticalAlignment();
    considerNodeLabels = layout.isConsiderNodeLabels();
    integratedEdgeLabeling = layout.isIntegratedEdgeLabeling();
  }

  /**
   * Returns the original edge for <code>edge</code>. If the given <code>edge</code> is no dummy
   * edge, it is returned directly.
   * @param edge any edge from the working graph
   * @return the original edge
   */
  public Edge toChainEdge(final Edge edge) {
    return this.getChainBuilder().getOriginalEdge(edge);
  }
  

  
  /**
   * Creates bounds for a node including node labels, node halos, and minimum node distances.
   * @param node the node
   * @return component borders framing node, labels, halos, and distances
   */
  public ComponentBorders createNodeBounds(final Node node) {
    LayoutGraph graph = this.getGraph();
    ComponentBorders nodeBounds = new ComponentBorders();
    nodeBounds.includeRectangle(graph.getBoundingBox(node));
    NodeBoundsCalculator helper = new NodeBoundsCalculator(node, graph,
        this.getNodeDistances(), this.getEdgeDistances());

    if(this.isConsiderNodeLabels()) {
      helper.addNodeLabels(nodeBounds);
    }

    if(NodeHalo.hasHalos(graph)) {
      helper.addNodeHalo(nodeBounds);
    }

    return nodeBounds;
  }

  /**
   * Returns the bounds for a node that are set via {@link #setNodeBounds(Node,ComponentBorders)}.
   * In case a node without bounds is requested then bounds are created based on the current node
   * size.
   * @param node the node for which to get the bounds
   * @return a node's precalculated bounds; if node bounds are not precalculated then bounds for the
   *         current node size are created
   */
  public ComponentBorders getNodeBounds(final Node node) {
    // Bounds registered through setNodeBounds take precedence over anything else.
    ComponentBorders bounds = (ComponentBorders) nodeBounds.get(node);
    if(bounds != null) {
      return bounds;
    } else {
      // With no registered bounds, the node must have a reduction edge under the decomposition
      // key. A null entry or a missing provider makes this throw.
      ReductionEdge reductionEdge = (ReductionEdge) node.getGraph().getDataProvider(
          SeriesParallelDecomposer.decompositionKey).get(node);
      // Kind 0 derives the bounds from the graph edge between the reduction edge's endpoints;
      // every other kind gets empty borders.
      if(0 == reductionEdge.getKind()) {
        Edge edge = reductionEdge.getSource().getEdge(reductionEdge.getTarget());
        return new ComponentBorders(this.getGraph(), edge);
      } else {
        return new ComponentBorders();
      }
    }
  }

  /**
   * Registers the calculated bounds for an original node.
   * @param node the node
   * @param bounds the calculated node bounds
   */
  public void setNodeBounds(final Node node, final ComponentBorders bounds) {
    this.nodeBounds.set(node, bounds);
  }

  /**
   * Disposes the eventually registered components.
   */
  public void dispose() {
    boolean considerPorts = EdgeLayoutDescriptor.b();
    // The dummy inserter is reset before the wrapped port constraint providers and the descriptor
    // provider key are released.
    chainBuilder.reset();
    if(sourcePortConstraints != null) {
      sourcePortConstraints.dispose();
    }
    if(targetPortConstraints != null) {
      targetPortConstraints.dispose();
    }

    // Restores the user's descriptor provider if one existed, otherwise removes the one added in
    // the constructor, so the graph ends up as the layout found it.
    if(edgeLayoutDescriptorProvider != null) {
      graph.addDataProvider(SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY,
          edgeLayoutDescriptorProvider);
      
      if(!considerPorts) {
        graph.removeDataProvider(SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
      }
    } else {
      graph.removeDataProvider(SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    }

    // These maps come from graph.createNodeMap and graph.createEdgeMap and have to be disposed on
    // the same graph. The hashed descriptor map is not created by the graph and is not disposed
    // here.
    graph.disposeNodeMap(nodeBounds);
    graph.disposeNodeMap(this.nodeDistances);
    graph.disposeEdgeMap(this.edgeDistances);
    graph.disposeEdgeMap(this.edgeSegmentCounts);
  }

  /**
   * Returns the layout graph.
   * @return the layout graph
   */
  public LayoutGraph getGraph() {
    return graph;
  }

  /**
   * Returns a node map that contains the minimum node distances between original nodes.
   * @return the minimum node to node distances.
   */
  public INodeMap getNodeDistances() {
    return this.nodeDistances;
  }

  /**
   * Returns an edge map that contains the minimum distances between original nodes and original
   * edges when they are no direct neighbours of each other.
   * @return the minimum node to edge distances
   */
  public IEdgeMap getEdgeDistances() {
    return this.edgeDistances;
  }

  /**
   * Returns the port assignment strategy for the given node.
   * @param node the node for which to get the port assignment
   * @return the port assignment strategy for the given node
   */
  public IPortAssignment getPortAssignment(final Node node) {
    IDataProvider portAssignments = graph
        .getDataProvider(SeriesParallelLayout.PORT_ASSIGNMENT_DPKEY);
    // Falls back to the layout's default when there is no provider or it has no entry for the
    // node.
    if(portAssignments != null && portAssignments.get(node) != null) {
      return (IPortAssignment) portAssignments.get(node);
    } else {
      return defaultPortAssignment;
    }
  }

  public EdgeLabelOrientationSupport getLabelOrientationSupport() {
    return labelOrientationSupport;
  }

  public double getDefaultFactor() {
    return defaultFactor;
  }

  public IDataAcceptor getSourcePortConstraints() {
    // Returns the wrapping map so callers can write constraints for dummy edges. Null means port
    // constraints are not in use.
    return sourcePortConstraints != null ? sourcePortConstraints.getWrappingProvider()
        : null;
  }

  public IDataAcceptor getTargetPortConstraints() {
    return targetPortConstraints != null ? targetPortConstraints.getWrappingProvider()
        : null;
  }

  public IEdgeMap getEdgeSegmentCounts() {
    return edgeSegmentCounts;
  }

  public EdgeLayoutDescriptor getEdgeLayoutDescriptor(final Edge edge) {
    IDataProvider edgeLayoutDescriptorProvider = graph
        .getDataProvider(SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    // The key normally resolves to EdgeLayoutDescriptorProvider, so this covers user descriptors
    // and descriptors propagated to chain edges alike. The default is used only when neither has
    // one.
    if(edgeLayoutDescriptorProvider != null && edgeLayoutDescriptorProvider.get(edge) != null) {
      return (EdgeLayoutDescriptor) edgeLayoutDescriptorProvider.get(edge);

    } else {
      return defaultEdgeLayoutDescriptor;
    }
  }

  public void setEdgeLayoutDescriptor(final Edge edge, final EdgeLayoutDescriptor descriptor) {
    this.edgeLayoutDescriptors.set(edge, descriptor);
  }

  public Comparator<Object> getOutEdgeComparator(final Node node) {
    IDataProvider outEdgeComparators = graph
        .getDataProvider(SeriesParallelLayout.OUT_EDGE_COMPARATOR_DPKEY);
    if(outEdgeComparators != null && outEdgeComparators.get(node) != null) {
      return (Comparator) outEdgeComparators.get(node);
    } else {
      return defaultOutEdgeComparator;
    }
  }

  public double getMinimumNodeToNodeDistance() {
    return minimumNodeToNodeDistance;
  }

  public double getMinimumNodeToEdgeDistance() {
    return minimumNodeToEdgeDistance;
  }

  public double getMinimumEdgeToEdgeDistance() {
    return minimumEdgeToEdgeDistance;
  }

  public boolean isIntegratedEdgeLabeling() {
    return integratedEdgeLabeling;
  }

  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  public SeriesParallelDummyInserter getChainBuilder() {
    return chainBuilder;
  }

  public boolean isConsiderNodeLabels() {
    return considerNodeLabels;
  }

  public byte getRoutingStyle() {
    return routingStyle;
  }

  public double getMinimumPolylineSegmentLength() {
    return minimumPolylineSegmentLength;
  }

  public double getPreferredDiagonalLength() {
    // Half of the octilinear segment length is multiplied by the square root of two. For example,
    // 40 gives 20 * 1.414, about 28.28.
    return preferredOctilinearSegmentLength / 2.0 * SQRT_TWO;
  }

  public double getMinimumSlope() {
    return minimumSlope;
  }

  /**
   * Specifies whether the ports of the given node will be distributed or point.
   * @param node the node for which the context is queried
   * @return <code>true</code> if the ports of the node will be distributed
   */
  public boolean usesDistributedPorts(final Node node) {
    IPortAssignment portAssignment = this.getPortAssignment(node);
    // Any assignment that is not a DefaultPortAssignment counts as distributed. A
    // DefaultPortAssignment counts only in DISTRIBUTED mode.
    return !(portAssignment instanceof DefaultPortAssignment)
        || (byte) ((DefaultPortAssignment) portAssignment).getMode().value()
            == (byte) PortAssignmentMode.DISTRIBUTED.value();
  }

  /**
   * Specifies whether the default port assignment distributes the ports, as
   * {@link #usesDistributedPorts(Node)} does for the assignment of a node.
   * @return <code>true</code> if the ports of nodes without own port assignment will be distributed
   */
  public boolean isPortDistributionEnabled() {
    return !(defaultPortAssignment instanceof DefaultPortAssignment)
        || (byte) ((DefaultPortAssignment) defaultPortAssignment).getMode().value()
            == (byte) PortAssignmentMode.DISTRIBUTED.value();
  }

  public boolean hasAtNodeForkStyle(final Node node) {
    IPortAssignment portAssignment = this.getPortAssignment(node);
    // Only a DefaultPortAssignment can have the at-node fork style. Any other assignment returns
    // false.
    return portAssignment instanceof DefaultPortAssignment
        && isAtNodeForkStyle((DefaultPortAssignment) portAssignment);
  }

  /**
   * Specifies whether the given port assignment uses the at node fork style.
   * @param portAssignment the port assignment which has to check
   * @return <code>true</code> if the fork style of the node is the at node style
   */
  public boolean isAtNodeForkStyle(final DefaultPortAssignment portAssignment) {
    return (byte) portAssignment.getForkStyle().value() == (byte) ForkStyle.AT_NODE.value();
  }

  /**
   * Specifies whether octilinear routing is active.
   * @return <code>true</code> if the routing style is octilinear
   */
  public boolean isOctilinearRouting() {
    return getRoutingStyle() == (byte) RoutingStyle.OCTILINEAR.value();
  }

  void setExtraDataProvider(final IDataProvider dataProvider) {
    this.extraDataProvider = dataProvider;
  }

  IDataProvider getExtraDataProvider() {
    return this.extraDataProvider;
  }

  public void propagateDescriptor(final Edge original, final EdgeList chainEdges) {
    // The descriptor is looked up on the original edge, and a separate copy is stored for each
    // chain edge.
    EdgeLayoutDescriptor descriptor = getEdgeLayoutDescriptor(original);
    boolean considerPorts = EdgeLayoutDescriptor.b();
    IEdgeCursor ec = chainEdges.edges();
    while(ec.ok()) {
      applyDescriptorToEdge(original, descriptor, ec.edge());
      ec.next();
      if(!considerPorts) {
        break;
      }
    }
  }

  public void applyDescriptorToEdge(final Edge original, final EdgeLayoutDescriptor descriptor,
                                    final Edge chainEdge) {
    double minFirst;
    double minLast;
    Node source = chainEdge.source();
    boolean omitMinimal = EdgeLayoutDescriptor.c();
    Node target = chainEdge.target();

    // A chain edge keeps the first segment minimum only where it leaves the original source, or a
    // target dummy with in-degree 2. Interior chain edges get 0.
    if(source.equals(original.source())
        || this.chainBuilder.isTargetDummy(source) && source.inDegree() ==  2) {
      minFirst = descriptor.getMinimumFirstSegmentLength(); // at source ports
      if(omitMinimal) {
        minFirst = 0d;
      }
    } else {
      minFirst = 0d;
    }

    // Likewise, the last segment minimum is kept only where the chain edge reaches the original
    // target, or a source dummy with out-degree 2.
    if(target.equals(original.target())
        || this.chainBuilder.isSourceDummy(target) && target.outDegree()
            ==  2) {
      minLast = descriptor.getMinimumLastSegmentLength(); // at target ports
      if(omitMinimal) {
        minLast = 0d;
      }
    } else {
      minLast = 0d;
    }

    // The descriptor is copied because it may be shared by many edges or be the default, and
    // setting per-chain-edge lengths on it directly would change all of them.
    EdgeLayoutDescriptor descriptorCopy = descriptor.createCopy();
    descriptorCopy.setMinimumFirstSegmentLength(minFirst);
    descriptorCopy.setMinimumLastSegmentLength(minLast);
    this.setEdgeLayoutDescriptor(chainEdge, descriptorCopy);
  }

  private static class SourceTargetLabelSupport extends EdgeLabelOrientationSupport {
    @Override
    protected PreferredPlacementDescriptor createNonAmbiguous(
                                                              final PreferredPlacementDescriptor placement) {

      boolean omitMinimal = EdgeLayoutDescriptor.c();
      // Source-port labels are placed at the source along the edge and target-port labels at the
      // target, so the placement stays tied to the edge ends.
      PreferredPlacementDescriptor plc = super.createNonAmbiguous(placement);
      if(plc.isAtSourcePort()) {
        plc.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
        if(!omitMinimal) {
          return plc;
        }
      }
      if(plc.isAtTargetPort()) {
        plc.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
      }
      return plc;
    }
  }

  /**
   * A {@link com.syvoto.yfiles.algorithms.IDataProvider} that provides
   * {@link com.syvoto.yfiles.layout.seriesparallel.EdgeLayoutDescriptor}s for the edges.
   * @see com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout#EDGE_LAYOUT_DESCRIPTOR_DPKEY
   * @see com.syvoto.yfiles.layout.seriesparallel.EdgeLayoutDescriptor
   */
  private static final class EdgeLayoutDescriptorProvider extends DataProviderAdapter {
    private final SeriesParallelContext context;


    /**
     * Creates a new instance.
     * @param context the context information for the current layout
     */
    public EdgeLayoutDescriptorProvider(final SeriesParallelContext context) {
      this.context = context;
    }

    @Override
    public Object get(final Object/* Edge */edge) {
      // The user's provider wins for an edge whenever it has a non-null value. Otherwise the
      // descriptor stored by setEdgeLayoutDescriptor is used, which can be null.
      if(context.edgeLayoutDescriptorProvider != null
          && context.edgeLayoutDescriptorProvider.get(edge) != null) {
        return context.edgeLayoutDescriptorProvider.get(edge);
      } else {
        // fall back to the descriptors stored in this context
        return context.edgeLayoutDescriptors.get(edge);
      }
    }
  }
}
