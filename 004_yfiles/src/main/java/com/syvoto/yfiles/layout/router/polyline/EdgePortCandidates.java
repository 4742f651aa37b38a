package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The port candidates of an edge at its source and at its target: those specified for the edge
 * and those still open to it while it is routed.
 */
class EdgePortCandidates {
  private final Edge edge;
  private final List<Object> specifiedSourceCandidates = new ArrayList<>();
  private final List<Object> specifiedTargetCandidates = new ArrayList<>();
  private final List<Object> sourceCandidates = new ArrayList<>();
  private final List<Object> targetCandidates = new ArrayList<>();

  /**
   * Creates the candidates of an edge for which none are specified yet.
   */
  EdgePortCandidates(Edge edge) {
    this.edge = edge;
  }

  /**
   * Creates the candidates of the edge as the route context specifies them.
   */
  EdgePortCandidates(Edge edge, PolylineRouteContext context) {
    this.edge = edge;
    update(edge, context);
  }

  /**
   * Reads the specified port candidates of the edge from the route context again.
   */
  void update(Edge edge, PolylineRouteContext context) {
    fill(specifiedSourceCandidates, context.getPortCandidates(edge, true));
    fill(specifiedTargetCandidates, context.getPortCandidates(edge, false));
    fill(sourceCandidates, specifiedSourceCandidates);
    fill(targetCandidates, specifiedTargetCandidates);
  }

  private static void fill(List<Object> list, Collection<?> values) {
    list.clear();
    if (values != null) {
      list.addAll(values);
    }
  }

  /**
   * Returns the port candidates specified at the source or the target.
   */
  List<Object> getSpecifiedCandidates(boolean source) {
    return source ? specifiedSourceCandidates : specifiedTargetCandidates;
  }

  /**
   * Returns the port candidates still open at the source or the target; the list may be changed.
   */
  List<Object> getCandidates(boolean source) {
    return source ? sourceCandidates : targetCandidates;
  }

  /**
   * Returns the absolute location of the port candidate at the source or the target node: the
   * center of the node moved by the offsets of the candidate.
   */
  YPoint getAbsolutePoint(PortCandidate candidate, boolean source) {
    LayoutGraph graph = (LayoutGraph) edge.getGraph();
    Node node = source ? edge.source() : edge.target();
    YPoint center = graph.getCenter(node);
    return new YPoint(center.getX() + candidate.getXOffset(), center.getY() + candidate.getYOffset());
  }

  /**
   * Same as {@link #getAbsolutePoint(PortCandidate, boolean)}.
   */
  YPoint getPortPoint(PortCandidate candidate, boolean source) {
    return getAbsolutePoint(candidate, source);
  }
}
