package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Delegates to routing algorithm to route edges at affected nodes only.
 * This layout stage delegates the actual routing to its {@link #getCoreLayout() coreLayout} which must contain
 * an orthogonal edge router. This stage calculates a padded rectangular bounding box around the nodes that are
 * relevant for routing. Edges that do not cross the box are hidden, as are nodes that neither lie within the box
 * nor are incident to a remaining edge. Four border nodes around the box keep the router inside it.
 */
class AffectedAreaRouterStage extends AbstractLayoutStage {
  /**
   * Sum of node and edge count from which the clipped routing is used; smaller graphs are routed
   * directly by the core layout.
   */
  private int sizeThreshold;

  /**
   * Initializes a new instance of the {@link AffectedAreaRouterStage} class with a
   * pluggable {@link #setCoreLayout(ILayoutAlgorithm) coreLayout}
   * that contains the router.
   * @param coreLayout the pluggable layout
   */
  public AffectedAreaRouterStage(ILayoutAlgorithm coreLayout) {
    // The core layout is set after super so the setter runs on it; passing null to super leaves
    // the stage without one until then.
    super((ILayoutAlgorithm) null);
    this.sizeThreshold = 200;
    setCoreLayout(coreLayout);
  }

  /**
   * 
   * @param graph {@inheritDoc}
   */
  @Override
  public void applyLayout(@Nonnull LayoutGraph graph) {
    u router = findOrthogonalEdgeRouter();
    if (router == null) {
      throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");
    }
     
    // Full-scope routing or small graphs skip clipping and route the whole graph.
    if (!needsRouting(graph, router)) {
      // optimization: use just coreLayout
      getCoreLayout().applyLayout(graph);
      return;
    }

    NodeList routingRelevantNodes = new NodeList();
    if (router.getScope() == Scope.ROUTE_EDGES_AT_AFFECTED_NODES) {
      IDataProvider affectedNodesDp = graph.getDataProvider(router.getAffectedNodesDpKey());
      if (affectedNodesDp != null) {
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          if (affectedNodesDp.getBool(nc.node())) {
            routingRelevantNodes.add(nc.node());
            // Neighbors are added too, so edges from an affected node reach into the area; nodes
            // may be added more than once, which does not change the bounding box.
            for (INodeCursor adj = nc.node().getNeighborCursor(); adj.ok(); adj.next()) { 
              routingRelevantNodes.add(adj.node());
            }
          }
        }
      }
    } else if (router.getScope() == Scope.ROUTE_AFFECTED_EDGES) {
      IDataProvider affectedEdgesDp = graph.getDataProvider(router.getAffectedEdgesDpKey());
      if (affectedEdgesDp != null) {
        for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
          if (affectedEdgesDp.getBool(ec.edge())) {
            routingRelevantNodes.add(ec.edge().source());
            routingRelevantNodes.add(ec.edge().target());
          }
        }
      }
    }

    Rectangle2D area = LayoutGraphUtilities.getBoundingBox(graph, routingRelevantNodes.nodes());
    // Padding is five times the router's minimum distance, but at least 50, e.g. distance 4 gives
    // 50, distance 20 gives 100.
    double pad = Math.max(5*router.getMinimumDistance(), 50.0);
    area.setFrame(area.getX() - pad, area.getY() - pad, area.getWidth() + 2*pad, area.getHeight() + 2*pad);

    LayoutGraphHider hider = new LayoutGraphHider(graph);

    final Set affectedNodes = new HashSet();

    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge currEdge = ec.edge();
      // Edges crossing the area stay visible and keep both end nodes visible even if they lie
      // outside it.
      if (LayoutGraphUtilities.pathIntersectsRect(graph, currEdge, area)) {
        affectedNodes.add(currEdge.source());
        affectedNodes.add(currEdge.target());
      } else {      
        hider.hide(currEdge);
      }
    }

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node currNode = nc.node();
      INodeLayout layout = graph.getLayout(currNode);
      // Nodes are hidden only after edges, so the set of end nodes of kept edges is complete.
      if (!area.intersects(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight()) 
          && !affectedNodes.contains(currNode)) {
        hider.hide(currNode);
      }
    }
    
    // add 4 border nodes
    Node westBorderNode = graph.createNode();
    // Each border bar is 10 thick and overhangs the area by 10 at both ends, so the four bars
    // close the corners and the router cannot leave the area.
    graph.setSize(westBorderNode, 10, 20 + area.getHeight());
    graph.setLocation(westBorderNode, area.getX() - 10, area.getY() - 10);
    
    Node eastBorderNode = graph.createNode();
    graph.setSize(eastBorderNode, 10, 20 + area.getHeight());
    graph.setLocation(eastBorderNode, area.getX() + area.getWidth(), area.getY() - 10);

    Node northBorderNode = graph.createNode();
    graph.setSize(northBorderNode, 20 + area.getWidth(), 10);
    graph.setLocation(northBorderNode, area.getX() - 10, area.getY() - 10);

    Node southBorderNode = graph.createNode();
    graph.setSize(southBorderNode, 20 + area.getWidth(), 10);
    graph.setLocation(southBorderNode, area.getX() - 10, area.getY() + area.getHeight());

    // delegate actual routing to the core layout
    getCoreLayout().applyLayout(graph);
    
    // finally remove the 4 border nodes
    graph.removeNode(westBorderNode);
    graph.removeNode(eastBorderNode);
    graph.removeNode(northBorderNode);
    graph.removeNode(southBorderNode);
    
    // finally unhide hidden nodes and edges
    hider.unhideAll();
  }

  /**
   * A sum of {@link LayoutGraph#nodeCount() nodeCount} and
   * {@link LayoutGraph#edgeCount() edgeCount} that reaches the threshold causes edges to
   * be routed around obstacles.
   * @default 200
   */
  public int getSizeThreshold() {
    return sizeThreshold;
  }

  /**
   * Setter for property {@link #getSizeThreshold() sizeThreshold}.
   * @param sizeThreshold The value to set.
   * @see #getSizeThreshold()
   */
  public void setSizeThreshold(int sizeThreshold) {
    this.sizeThreshold = sizeThreshold;
  }

  /*
   * Finds the embedded orthogonal edge router in the chain of core layouts
   * or <code>null</code> if no such algorithm exists.
   */
  u findOrthogonalEdgeRouter() {
    ILayoutAlgorithm currAlgo = getCoreLayout();
    // Only stages are searched; the walk stops at the first algorithm that is not a stage, so a
    // router wrapped by anything else is not found.
    while (currAlgo instanceof ILayoutStage) {
      if (currAlgo instanceof u) {
        return (u) currAlgo;
      }
      currAlgo = ((ILayoutStage)currAlgo).getCoreLayout();
    }
    return null;
  }
  
  /*
   * Checks whether or not it is necessary to route edges around obstacles.
   * @return <code>true</code> if edges have to be routed around obstacles, <code>false</code> otherwise
   */
  boolean needsRouting(LayoutGraph graph, u router) {
    return (router.getScope() != Scope.ROUTE_ALL_EDGES && 
            graph.nodeCount() + graph.edgeCount() >= getSizeThreshold());
  }
}
