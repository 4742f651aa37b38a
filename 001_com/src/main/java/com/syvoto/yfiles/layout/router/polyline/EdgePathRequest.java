package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Extension to <code>PathRequest</code> to route an edge as a whole, potentially split into several sub-requests.
 */
class EdgePathRequest extends PathRequest {
  /**
   * Ordered chain of sub-requests. The first shares this request's source and the last shares its
   * target. After construction the list is never empty.
   */
  private ArrayList requests;
  /**
   * Mirrors requests so containsRequest runs in constant time. Every add and remove must change
   * both collections.
   */
  private HashSet requestSet;
  private List<Object> intermediatePoints;

  /**
   * Creates a new <code>EdgePathRequest</code> instance with the given values.
   * @param edge        the edge to route
   * @param sourceCell  the source obstacle
   * @param targetCell  the target obstacle
   * @param context     the routing context
   */
  public EdgePathRequest(Edge edge, Obstacle sourceCell, Obstacle targetCell, PolylineRouterState context) {
    super(sourceCell, targetCell, edge.source(), edge.target(), context, context.getDescriptor(edge), context.getEdgeState(edge));
    requestSet = new HashSet();
    intermediatePoints = getDescriptor().getIntermediateRoutingPoints();
    requests = new ArrayList(1);
    EdgeState state = getEdgeState();
    // Starts with a single sub-request that covers the whole edge, so first and last are the same
    // object.
    insertRequest(0, new PathRequest(sourceCell, targetCell, edge.source(), edge.target(), context, new PathDescriptor
        (getDescriptor()), state.getPortCandidates(true), state.getPortCandidates(false)));
  }

  /**
   * Creates a new <code>EdgePathRequest</code> for an edge of the given route context. The port
   * candidates are the ones the route context holds for the edge.
   * @param edge        the edge to route
   * @param sourceCell  the source obstacle
   * @param targetCell  the target obstacle
   * @param context     the route context
   */
  public EdgePathRequest(Edge edge, Obstacle sourceCell, Obstacle targetCell, PolylineRouteContext context) {
    super(edge, sourceCell, targetCell, context, context.getEdgeDescriptor(edge),
        context.getEdgeWrapper(edge).getCandidates(true), context.getEdgeWrapper(edge).getCandidates(false));
    requestSet = new HashSet();
    intermediatePoints = getDescriptor().getIntermediateRoutingPoints();
    requests = new ArrayList(1);
    insertRequest(0, new PathRequest(edge, sourceCell, targetCell, context, new PathDescriptor(getDescriptor()),
        getSourcePortCandidates(), getTargetPortCandidates()));
  }

  /**
   * Clears the path found for each sub-path request.
   */
  void clearFoundPaths() {
    boolean continueLoops = PathSearchExtension.continueLoops();
    for (int i = 0; i < requests.size(); i++) {
      PathRequest req = (PathRequest) requests.get(i);
      req.setFoundPath((Path) null);
      if(!continueLoops) {
        break;
      }
    }
  }

  @Override
  void setSourcePortCandidates(Collection<Object> sourcePorts) {
    // also set source ports for first sub-request in particular
    super.setSourcePortCandidates(sourcePorts);
    // Only the first sub-request needs the source ports; later ones start at split cells.
    PathRequest firstReq = (PathRequest) requests.get(0);
    firstReq.setSourcePortCandidates(sourcePorts);
  }

  @Override
  void setTargetPortCandidates(Collection<Object> targetPorts) {
    // when adding a port candidate on this level here, also set the correct target port to the last PathRequest!
    super.setTargetPortCandidates(targetPorts);
    // Only the last sub-request ends at the real target, so it takes the target ports.
    PathRequest lastReq = (PathRequest) requests.get(requests.size() - 1);
    lastReq.setTargetPortCandidates(targetPorts);
  }

  List<Object> getRequests() {
    return requests;
  }

  /**
   * Same as {@link #getRequests()}.
   */
  List<Object> getPathRequests() {
    return requests;
  }

  PathRequest getFirstRequest() {
    return (PathRequest) requests.get(0);
  }

  PathRequest getLastRequest() {
    return (PathRequest) requests.get(requests.size() - 1);
  }

  List<Object> getIntermediatePoints() {
    return intermediatePoints;
  }

  /**
   * Splits the given path request.
   * @param req         the request to split
   * @param sourceCell  the source cell of the new request
   * @return a new path request with the given source cell or <code>null</code> if the given request is not part of
   * this edge request
   */
  PathRequest splitRequest(PathRequest req, Obstacle sourceCell) {
    // validate
    int idx = requests.indexOf(req);
    if(idx < 0) {
      return null;
    } else {

      // The new part keeps the original target and its ports. The cut-off part now ends at
      // sourceCell and has no target ports, since that point is not a real port.
      PathRequest newReq = new PathRequest(sourceCell, req.getTarget(), getSourceNode(), getTargetNode(), req
          .getRoutingContext(), req.getDescriptor().createCopy(), Collections.EMPTY_LIST, req.getTargetPortCandidates());
      req.setTarget(sourceCell);
      req.setTargetPortCandidates(Collections.EMPTY_LIST);
      insertRequest(idx + 1, newReq);
      return newReq;
    }
  }

  /**
   * Sub-request insertion.
   */
  void insertRequest(int i, PathRequest req) {

    requests.ensureCapacity(requests.size() + 1);
    requests.add(i, req);
    requestSet.add(req);

    // Inserting at the front or back changes this edge's overall endpoints, so they are copied up.
    // The identity checks avoid needless updates.
    if(i == 0 && getSource() != req.getSource()) {
      setSource(req.getSource());
      setSourcePortCandidates(req.getSourcePortCandidates());
    }

    // requests.size() is read after the add, so i equals the last index when req was appended.
    if(i == requests.size() - 1 && getTarget() != req.getTarget()) {
      setTarget(req.getTarget());
      setTargetPortCandidates(req.getTargetPortCandidates());
    }

  }

  /**
   * Combines the given path request with the next one.
   * @param req the request
   */
  void combineWithNext(PathRequest req) {
    int idx = requests.indexOf(req);
    if(idx < 0 || idx == requests.size() - 1) {
      throw new IllegalArgumentException("There is no next path request to combine with!");
    }
    PathRequest nextReq = (PathRequest) requests.get(idx + 1);
    // The merged request spans from req's source and ports to nextReq's target and ports.
    PathRequest newReq = new PathRequest(req.getSource(), nextReq.getTarget(), getSourceNode(), getTargetNode(), req
        .getRoutingContext(), req.getDescriptor().createCopy(), req.getSourcePortCandidates(), nextReq.getTargetPortCandidates());
    requestSet.remove(req);
    requestSet.remove(nextReq);
    // Removing at the same index twice drops req first, and then nextReq, which has shifted into
    // its place.
    requests.remove(idx);
    requests.remove(idx);
    insertRequest(idx, newReq);
  }

  /**
   * Combines the given path request with the previous one.
   * @param req the request
   */
  void combineWithPrevious(PathRequest req) {
    int idx = requests.indexOf(req);
    if(idx <= 0) {
      throw new IllegalArgumentException("There is no previous path request to combine the given request with!");
    }
    // Merging with the previous request is the same as merging the previous request with its next
    // one.
    combineWithNext((PathRequest) requests.get(idx - 1));
  }

  /**
   * Checks if the given path request is part of this edge request.
   * @param req the request
   * @return <code>true</code> if the given path request is part of this edge request
   */
  boolean containsRequest(PathRequest req) {
    return requestSet.contains(req);
  }

  @Override
  PreRoutingResult getPreRoutingResult() {
    // Pre-routing results belong to the sub-requests, because each part is searched separately.
    throw new IllegalStateException("Should not query pre-routing result on EdgePathRequest - query on inner PathRequest(s) instead.");
  }

  @Override
  void setPreRoutingResult(PreRoutingResult result) {
    throw new IllegalStateException("Should not set pre-routing result on EdgePathRequest - set on inner PathRequest(s) instead.");
  }

  @Override
  void setFoundPath(Path p) {
    throw new IllegalStateException("Should not set found path on EdgePathRequest, but on inner PathRequest(s).");
  }

}
