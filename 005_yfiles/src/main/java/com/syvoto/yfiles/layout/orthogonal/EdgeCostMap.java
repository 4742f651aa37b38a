/*
 * Computes bend and crossing costs per edge from the graph's crossing-cost and bend-cost data
 * providers, rescales them into small whole numbers and answers lookups for them. createCostMap
 * makes two passes over the edges: the first finds the smallest and largest positive finite cost
 * of each kind, and the second stores a scaled, rounded-up CostPair for the edge. Lookups fall
 * back to the reverse edge from PlanarInformation and then to a default of 1 for both costs. If
 * neither provider exists, no map is built and every lookup returns that default. As a
 * SubdivisionHandler it copies the cost of split or merged edges onto the edges that replace them.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Simple class that manages all costs for edges.
 * It deals with the proper scaling of the costs.
 */
class EdgeCostMap implements SubdivisionHandler {

  private final CostPair defaultCost = new CostPair(1, 1);

  private final PlanarInformation planarInformation;

  private final IEdgeMap costMap;

  /**
   * Costs of Double.MAX_VALUE or positive infinity are set to this value instead of being scaled.
   */
  private final static double INFINITE_COST = 1000.0;
  // upper bound used when scaling the costs
  private final static double SCALE_LIMIT = 100.0;

  public EdgeCostMap(LayoutGraph graph, PlanarInformation planarInformation) {
    this.planarInformation = planarInformation;
    this.costMap = createCostMap(graph);
  }

  private static IEdgeMap createCostMap(LayoutGraph graph) {
    IDataProvider crossingCosts = graph.getDataProvider(OrthogonalLayout.EDGE_CROSSING_COST_DPKEY);
    String token = PlanarInformation.getToken();
    IDataProvider bendCosts = graph.getDataProvider(OrthogonalLayout.EDGE_BEND_COST_DPKEY);

    if (crossingCosts == null && bendCosts == null) {
      // A null map makes lookupCost return the default and the subdivision callbacks return at
      // once.
      return null;
    }

    double minCC = Double.MAX_VALUE;
    double maxCC = 0;
    double minBC = Double.MAX_VALUE;
    double maxBC = 0;
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();

      if (token != null) {
        double cost = crossingCosts == null ? 1 : crossingCosts.getDouble(e);
        // Zero, negative and unbounded costs are left out of the min/max range so they cannot
        // distort the scale.
        if (cost > 0 && cost < Double.MAX_VALUE) {
          minCC = Math.min(minCC, cost);
          maxCC = Math.max(maxCC, cost);
        }
        cost = bendCosts == null ? 1 : bendCosts.getDouble(e);
        if (cost > 0 && cost < Double.MAX_VALUE) {
          minBC = Math.min(minBC, cost);
          maxBC = Math.max(maxBC, cost);
        }
      }
    }
    final double bendScale;
    // With bend costs from 2 to 8, both limits hold and bendScale is 8/2 = 4, giving 8 and 32;
    // with a maximum of 500, bendScale is 100/500 = 0.2, so 500 maps to 100; a maximum of 0 means
    // no positive finite cost was seen, and the finite bend costs then scale to 0.
    if (maxBC == 0) {
      bendScale = 0;
    } else if (maxBC < SCALE_LIMIT && maxBC / minBC < SCALE_LIMIT) {
      bendScale = maxBC / minBC;
    } else {
      bendScale = SCALE_LIMIT / maxBC;
    }

    final double crossingScale;
    if (maxCC == 0 && token != null) {
      crossingScale = 0;
    } else if (maxCC < SCALE_LIMIT && maxCC / minCC < SCALE_LIMIT && token != null) {
      crossingScale = maxCC / minCC;
    } else {
      crossingScale = SCALE_LIMIT / maxCC;
    }

    IEdgeMap map = Maps.createHashedEdgeMap();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      double cc = crossingCosts == null ? 1 : crossingCosts.getDouble(e);
      double bc = bendCosts == null ? 1 : bendCosts.getDouble(e);

      // Math.ceil below rounds scaled costs up to whole numbers, and CostPair clamps negative
      // results to 0.
      cc = (cc == Double.MAX_VALUE || cc == Double.POSITIVE_INFINITY) ? INFINITE_COST : cc * crossingScale;
      bc = (bc == Double.MAX_VALUE || bc == Double.POSITIVE_INFINITY) ? INFINITE_COST : bc * bendScale;
      // CostPair takes the bend cost first and the crossing cost second.
      CostPair pair = new CostPair(Math.ceil(bc), Math.ceil(cc));
      map.set(e, pair);

      if (token == null) break;
    }
    return map;
  }

  /**
   * Edges missing from the map, such as ones created after it was built, take the entry of their
   * reverse edge before falling back to the default.
   */
  private CostPair lookupCost(Edge edge) {
    if (costMap == null) return defaultCost;
    CostPair cp = (CostPair)costMap.get(edge);
    if (cp == null && planarInformation != null) {
      Edge revEdge = planarInformation.getReverse(edge);
      cp = (CostPair)costMap.get(revEdge);
    }
    return cp == null ? defaultCost : cp;
  }

  public double getCrossingCost(Edge e1) {
    return lookupCost(e1).crossingCost;
  }

  public double getBendCost(Edge e1) {
    return lookupCost(e1).bendCost;
  }

  /**
   * Treats the slave edges like the parts of a split master edge, so they take the master's cost.
   */
  public void propagateCost(Edge master, EdgeList slaves) {
    onEdgeSplit(master, slaves.toEdgeArray());
  }

  //--------------------------------------------------------------
  // implementation of SubdivisionHandler

  @Override
  public void onEdgeSplit(Edge oldEdge, Edge[] newEdges) {
    String token = PlanarInformation.getToken();
    //propagate the cost to the new edges and their reverse edges
    if (costMap == null) return;
    // The new edges and their reverse edges all receive the very same CostPair, so a later lookup
    // through either direction gives equal costs.
    CostPair cp = lookupCost(oldEdge);
    for (int i = 0; i < newEdges.length; ++i) {
      Edge newEdge = newEdges[i];
      costMap.set(newEdge, cp);
      costMap.set(planarInformation.getReverse(newEdge), cp);
      if (token == null) break;
    }
  }

  @Override
  public void onEdgesMerged(Edge[] oldEdges, Edge newEdge) {
    if (costMap == null) return;
    // A merged edge takes the cost of the first old edge only; oldEdges must not be empty.
    CostPair cp = lookupCost(oldEdges[0]);
    costMap.set(newEdge, cp);
    costMap.set(planarInformation.getReverse(newEdge), cp);
  }

  /**
   * Removed and added edges need no bookkeeping here; an added edge simply reads the default cost.
   */
  @Override
  public void onEdgeRemoved(Edge removedEdge, Face[] faces1, Face[] faces2) {
  }

  @Override
  public void onEdgeAdded(Edge addedEdge, Face[] faces1, Face[] faces2) {
  }

  /**
   * Immutable pair of costs in which negative inputs are clamped to 0.
   */
  private static class CostPair {
    final double bendCost, crossingCost;

    CostPair(double bendCost, double crossingCost) {
      this.bendCost = Math.max(0, bendCost);
      this.crossingCost = Math.max(0, crossingCost);
    }
  }
}
