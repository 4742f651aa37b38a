package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;

/**
 *  Assigns bend costs to the edges before running the following stage.
 *  The edges incident to the nodes collected from the configuration get
 *  a bend cost above all other bend costs and are marked for the
 *  following stage.
 */
class BendCostAssigner extends s {
  private hg graphContext;
  private yf configuration;

  public void setGraphContext(hg context) {
    graphContext = context;
  }

  public void setConfiguration(yf configuration) {
    this.configuration = configuration;
  }

  /**
   * Copies every edge's bend cost and tracks the largest one, so that the raised costs below
   * exceed all of them.
   */
  @Override
  public void b() {
    IEdgeMap costs = i.q().createEdgeMap();
    String i1 = PlanarInformation.b();
    PlanarInformation information = i.s();
    int maxBendCost = 0;
    for (IEdgeCursor fc = i.q().getEdgeCursor(); fc.ok(); fc.next()) {
      Edge edge = fc.edge();
      int cost = information.getBendCost(edge);
      maxBendCost = Math.max(maxBendCost, cost);
      costs.setInt(edge, cost);
      if (i1 == null) {
        break;
      }
    }

    IEdgeMap incidentEdgeMap = Maps.createHashedEdgeMap();

    // raise the bend costs of the edges incident to the collected nodes and mark these edges
    IEdgeCursor fc1 = collectEdges().edges();
    for (; fc1.ok(); fc1.next()) {
      Edge edge = fc1.edge();
      // For example, with a largest cost of 7 these edges get 50007.
      costs.setInt(i.k(edge), 50000 + maxBendCost);
      incidentEdgeMap.setBool(edge, true);
      if (i1 == null) {
        return;
      }
    }

    // use this edge cost setting for the following LayoutStage
    b((IDataProvider)costs);

    // register the marked edges for the following stage
    f.addDataProvider(ab.b, incidentEdgeMap);
    // The marking provider is registered only while the following stage runs and is removed right
    // after, so later stages do not see it.
    super.b();
    f.removeDataProvider(ab.b);

    i.q().disposeEdgeMap(costs);
  }

  private EdgeList collectEdges() {
    IncidentEdgeCollector collector = new IncidentEdgeCollector(this);
    w.b(collector, configuration);
    return collector.collected;
  }
    
  
  
  /**
   * An edge between two collected nodes is added once for each of its end nodes, so the list can
   * hold duplicates. Raising its cost twice stores the same value.
   */
  private static class IncidentEdgeCollector implements rb {
    EdgeList collected;
    private final BendCostAssigner owner;

    @Override
    public void action(oc element) {
      String i = PlanarInformation.b();

      if (element.c()) {
        return;
      }

      if (element.f()) {
        return;
      }
      
      Node node = ((bd) element).h();
            
      for (IEdgeCursor iec = owner.graphContext.l(node).edges(); iec.ok(); iec.next()) {
        Edge edge = iec.edge();
        collected.add(edge);
        if (i == null) {
          break;
        }
      }
    }
    
    public IncidentEdgeCollector(BendCostAssigner owner) {
      this.owner = owner;
      this.collected = new EdgeList();
    }
  }
}
