package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A request to the path search for one path: from the source obstacle to the target obstacle of
 * an edge (or of a part of an edge), with the layout descriptor and the port candidates to use at
 * both ends, and the path found for it.
 */
public class PathRequest {
  private Obstacle source;
  private Obstacle target;
  private final Node sourceNode;
  private final Node targetNode;
  private final PolylineRouterState routingContext;
  private PolylineRouteContext routeContext;
  private Edge edge;
  private final EdgeLayoutDescriptor descriptor;
  private EdgeState edgeState;
  private Collection<Object> sourcePortCandidates;
  private Collection<Object> targetPortCandidates;
  /**
   * Start as empty read-only lists. The setters replace them and never store null.
   */
  private Collection<Object> sourceCandidates = Collections.emptyList();
  private Collection<Object> targetCandidates = Collections.emptyList();
  private NodePortInfo nodePortInfo;
  private Path foundPath;
  private PreRoutingResult preRoutingResult;
  /**
   * True by default, so a request counts as the first part of its edge until told otherwise.
   */
  private boolean firstRequest = true;
  private boolean directGroupContent;
  private BundleEndpointMapping bundleEndpointMapping;

  /**
   * Creates a request that takes its port candidates from the state of the edge.
   */
  public PathRequest(Obstacle source, Obstacle target, Node sourceNode, Node targetNode,
                     PolylineRouterState routingContext, EdgeLayoutDescriptor descriptor, EdgeState edgeState) {
    this.source = source;
    this.target = target;
    this.sourceNode = sourceNode;
    this.targetNode = targetNode;
    this.routingContext = routingContext;
    this.descriptor = descriptor;
    this.edgeState = edgeState;
    // Empty modifiable lists, never null. A new request is therefore unrestricted at both ends
    // until candidates are set.
    this.sourcePortCandidates = new ArrayList<>();
    this.targetPortCandidates = new ArrayList<>();
  }

  /**
   * Creates a request with the given port candidates at its ends.
   */
  public PathRequest(Obstacle source, Obstacle target, Node sourceNode, Node targetNode,
                     PolylineRouterState routingContext, EdgeLayoutDescriptor descriptor,
                     Collection<?> sourcePortCandidates, Collection<?> targetPortCandidates) {
    // The cast picks the constructor overload. The edge state then stays null until getEdgeState
    // looks it up.
    this(source, target, sourceNode, targetNode, routingContext, descriptor, (EdgeState) null);
    // The collections are copied, so later changes to the caller's collection do not reach the
    // request. A null collection becomes an empty list, which means unrestricted.
    this.sourcePortCandidates = copy(sourcePortCandidates);
    this.targetPortCandidates = copy(targetPortCandidates);
  }

  private static Collection<Object> copy(Collection<?> candidates) {
    // Always returns a new modifiable list, also for null.
    return candidates != null ? new ArrayList<Object>(candidates) : new ArrayList<>();
  }

  /**
   * Creates a request for the edge with the given port candidates at its ends.
   */
  public PathRequest(Edge edge, Obstacle source, Obstacle target, PolylineRouteContext routeContext,
                     EdgeLayoutDescriptor descriptor, Collection<?> sourcePortCandidates,
                     Collection<?> targetPortCandidates) {
    // No router state is given, so getEdgeState returns null for requests made this way.
    this(source, target, edge.source(), edge.target(), (PolylineRouterState) null, descriptor,
        sourcePortCandidates, targetPortCandidates);
    this.routeContext = routeContext;
    this.edge = edge;
  }

  /**
   * Returns the port candidates of the edge the request was created for, as the route context
   * holds them, or <code>null</code> if the request was not created for an edge of a route
   * context.
   */
  public EdgePortCandidates getEdgePortCandidates() {
    // Both the route context and the edge are needed; the two other constructors set neither.
    return routeContext != null && edge != null ? routeContext.getEdgeWrapper(edge) : null;
  }

  /**
   * Same as {@link #getEdgePortCandidates()}.
   */
  public EdgePortCandidates getPortCandidates() {
    return getEdgePortCandidates();
  }

  public Obstacle getSource() {
    return source;
  }

  public void setSource(Obstacle source) {
    this.source = source;
  }

  public Obstacle getTarget() {
    return target;
  }

  public void setTarget(Obstacle target) {
    this.target = target;
  }

  public Node getSourceNode() {
    return sourceNode;
  }

  public Node getTargetNode() {
    return targetNode;
  }

  public PolylineRouterState getRoutingContext() {
    return routingContext;
  }

  /**
   * Returns the route context given at creation, or <code>null</code>.
   */
  public PolylineRouteContext getRouteContext() {
    return routeContext;
  }

  public EdgeLayoutDescriptor getDescriptor() {
    return descriptor;
  }

  /**
   * Returns the state of the edge the request belongs to: for a part of the path of an edge (a
   * request that was given its port candidates), the state of the edge whose path request of the
   * router state holds it; <code>null</code> if there is none.
   */
  public EdgeState getEdgeState() {
    // The lookup happens lazily and its result is cached in edgeState. If no owner holds this
    // request, the field stays null and the loop runs again on the next call. Every value of the
    // edge partitions must be an EdgePathRequest, or the cast fails. An owner equal to this
    // request is skipped.
    if (edgeState == null && routingContext != null && routingContext.getEdgePartitions() != null) {
      for (Object o : routingContext.getEdgePartitions().values()) {
        EdgePathRequest owner = (EdgePathRequest) o;
        if (owner != this && owner.getRequests().contains(this)) {
          edgeState = owner.getEdgeState();
          break;
        }
      }
    }
    return edgeState;
  }

  public Collection<Object> getSourcePortCandidates() {
    return sourcePortCandidates;
  }

  void setSourcePortCandidates(Collection<Object> candidates) {
    // Stores a copy; null becomes an empty list.
    this.sourcePortCandidates = copy(candidates);
  }

  public Collection<Object> getTargetPortCandidates() {
    return targetPortCandidates;
  }

  void setTargetPortCandidates(Collection<Object> candidates) {
    this.targetPortCandidates = copy(candidates);
  }

  /**
   * Returns the cells or obstacles a path may start at, as set by an extension.
   */
  public Collection<Object> getSourceCandidates() {
    return sourceCandidates;
  }

  public void setSourceCandidates(Collection<?> candidates) {
    // Copies the given collection; null gives an empty read-only list, so the getter never returns
    // null.
    this.sourceCandidates = candidates != null ? new ArrayList<Object>(candidates) : Collections.emptyList();
  }

  /**
   * Returns the cells or obstacles a path may end at, as set by an extension.
   */
  public Collection<Object> getTargetCandidates() {
    return targetCandidates;
  }

  public void setTargetCandidates(Collection<?> candidates) {
    this.targetCandidates = candidates != null ? new ArrayList<Object>(candidates) : Collections.emptyList();
  }

  /**
   * Tells whether a path may start anywhere at the source: no port candidates restrict it.
   */
  public boolean isSourceUnrestricted() {
    // Empty means a path may start anywhere; the list is never null.
    return sourcePortCandidates.isEmpty();
  }

  /**
   * Tells whether a path may end anywhere at the target: no port candidates restrict it.
   */
  public boolean isTargetUnrestricted() {
    return targetPortCandidates.isEmpty();
  }

  /**
   * Tells whether the source obstacle stands for a group node that contains the source node
   * rather than for the source node itself.
   */
  public boolean isGroupAtSource() {
    // Labels and grid cells do not have Node data, so only a node obstacle other than the source
    // node counts. A null source gives false.
    return source != null && source.getData() instanceof Node && source.getData() != sourceNode;
  }

  /**
   * Tells whether the source of the path is a group node with port candidates of its own.
   */
  public boolean usesSourceGroupPorts() {
    return isGroupAtSource() && !sourcePortCandidates.isEmpty();
  }

  /**
   * Tells whether the target of the path is a group node with port candidates of its own.
   */
  public boolean usesTargetGroupPorts() {
    // The same test as isGroupAtSource, applied to the target and combined with the candidates
    // check.
    return target != null && target.getData() instanceof Node && target.getData() != targetNode
        && !targetPortCandidates.isEmpty();
  }

  /**
   * Tells whether source and target are the same obstacle, so there is no path to search.
   */
  public boolean isDegenerate() {
    // Compares identity, not equality. A null source never counts as degenerate.
    return source != null && source == target;
  }

  /**
   * Tells whether the request is the first part of its edge.
   */
  public boolean isFirstRequest() {
    return firstRequest;
  }

  /**
   * Same as {@link #isFirstRequest()}: only the first request of an edge starts at its source.
   */
  boolean j() {
    return firstRequest;
  }

  public void setFirstRequest(boolean firstRequest) {
    this.firstRequest = firstRequest;
  }

  /**
   * Tells whether the edge connects a group node with a node inside it and is routed inside the
   * group.
   */
  public boolean isDirectGroupContent() {
    return directGroupContent;
  }

  public void setDirectGroupContent(boolean directGroupContent) {
    this.directGroupContent = directGroupContent;
  }

  /**
   * Same as {@link #isDirectGroupContent()}.
   */
  public boolean isDirectGroupContentRequest() {
    // Reads the same field as isDirectGroupContent.
    return directGroupContent;
  }

  /**
   * Returns the mapping of an edge end onto a group node for direct group content routing, or null.
   */
  BundleEndpointMapping getBundleEndpointMapping() {
    return bundleEndpointMapping;
  }

  void setBundleEndpointMapping(BundleEndpointMapping bundleEndpointMapping) {
    this.bundleEndpointMapping = bundleEndpointMapping;
  }

  public NodePortInfo getNodePortInfo() {
    return nodePortInfo;
  }

  public void setNodePortInfo(NodePortInfo nodePortInfo) {
    this.nodePortInfo = nodePortInfo;
  }

  /**
   * Returns the path found for the request, or <code>null</code>.
   */
  public Path getFoundPath() {
    return foundPath;
  }

  void setFoundPath(Path path) {
    this.foundPath = path;
  }

  /**
   * Returns the result of a first, rough routing for the request, or <code>null</code>.
   */
  PreRoutingResult getPreRoutingResult() {
    return preRoutingResult;
  }

  void setPreRoutingResult(PreRoutingResult result) {
    this.preRoutingResult = result;
  }
}
