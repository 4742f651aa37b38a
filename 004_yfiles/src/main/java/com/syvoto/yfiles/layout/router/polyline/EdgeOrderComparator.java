package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Comparator that orders edges by their distance class, their port direction score
 * and finally by their length.
 */
class EdgeOrderComparator implements Comparator<Object> {

  /**
   * Edges shorter than this threshold will be considered short edges.
   */
  private static final int SHORT_EDGE_LENGTH = 100;

  /**
   * Edges not shorter than this threshold will be considered long edges.
   */
  private static final int LONG_EDGE_LENGTH = 1000;

  /**
   * Stores the port direction score of each edge.
   */
  private final IEdgeMap edgeScores;

  /**
   * The graph to calculate the priorities.
   */
  private final LayoutGraph graph;

  public EdgeOrderComparator(LayoutGraph graph, PathSearchConfiguration context) {
    this.graph = graph;
    edgeScores = Maps.createHashedEdgeMap();

    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgePortCandidates state = context.getState(e);
      List source = state.getCandidates(true);
      List target = state.getCandidates(false);
      int score = portDirectionClass(source);
      score += portDirectionClass(target);
      edgeScores.setInt(e, score);
    }
  }

  /**
   * Shorter edges get the higher class, and compare sorts higher classes first, so short edges
   * come before long ones.
   */
  private int distanceClass(double distance) {
    if (distance < SHORT_EDGE_LENGTH) {
      return 3;
    } else if (distance < LONG_EDGE_LENGTH) {
      return 2;
    } else {
      return 1;
    }
  }

  /**
   * @return 0 if the list is empty or a port has direction ANY, 1 if a port is not fixed,
   * 3 if all ports are fixed
   */
  private int portDirectionClass(List ports) {
    if (ports == null || ports.isEmpty()) {
      return 0;
    }
    boolean isDirected = false;
    for (Iterator iterator = ports.iterator(); iterator.hasNext();) {
      PortCandidate pc = (PortCandidate) iterator.next();
      // A single candidate with direction ANY sets the whole side to 0, whatever the other
      // candidates are.
      int i = pc.getDirection().value();
      if (i == PortDirections.ANY.value()) {
        return 0;
      }
      if (!pc.isFixed()) {
        isDirected = true;
      }
    }
    return isDirected ? 1 : 3;
  }

  /**
   * Orders edges by distance class, highest first, then by port score, highest first, then by
   * center-to-center distance, shortest first. Scores range from 0 to 6, the sum of both ends.
   */
  @Override
  public int compare(Object o, Object o1) {
    Edge e = (Edge) o;
    Edge e1 = (Edge) o1;
    // Distances are computed again on every comparison from the current node centers, so moving
    // nodes during a sort changes the order.
    YPoint sp = graph.getCenter(e.source());
    YPoint tp = graph.getCenter(e.target());
    double distance = YPoint.distance(sp, tp);
    YPoint sp1 = graph.getCenter(e1.source());
    YPoint tp1 = graph.getCenter(e1.target());
    double distance1 = YPoint.distance(sp1, tp1);

    int classValue1 = distanceClass(distance);
    int classValue2 = distanceClass(distance1);
    if (classValue1 < classValue2) {
      return 1;
    }
    if (classValue2 < classValue1) {
      return -1;
    }

    classValue1 = edgeScores.getInt(e);
    classValue2 = edgeScores.getInt(e1);
    if (classValue1 < classValue2) {
      return 1;
    }
    if (classValue2 < classValue1) {
      return -1;
    }

    if (distance < distance1) {
      return -1;
    }
    if (distance1 < distance) {
      return 1;
    }

    return 0;
  }
}
