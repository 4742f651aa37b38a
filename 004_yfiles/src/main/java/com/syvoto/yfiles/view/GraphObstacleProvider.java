package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;

/**
 * An obstacle provider that queries {@link IObstacleProvider} implementations from the graph items.
 */
public class GraphObstacleProvider implements IObstacleProvider {
  /**
   * Edges are queried by default, nodes are not.
   */
  private boolean edgeQueryingEnabled = true;
  private boolean nodeQueryingEnabled;

  /**
   * Gets a value indicating whether the edges are queried for {@link IObstacleProvider} implementations.
   */
  public final boolean isEdgeQueryingEnabled() {
    return edgeQueryingEnabled;
  }

  /**
   * Sets a value indicating whether the edges are queried for {@link IObstacleProvider} implementations.
   */
  public final void setEdgeQueryingEnabled(final boolean value) {
    edgeQueryingEnabled = value;
  }

  /**
   * Gets a value indicating whether the nodes are queried for {@link IObstacleProvider} implementations.
   * The default of this value is {@code false}.
   */
  public final boolean isNodeQueryingEnabled() {
    return nodeQueryingEnabled;
  }

  /**
   * Sets a value indicating whether the nodes are queried for {@link IObstacleProvider} implementations.
   * The default of this value is {@code false}.
   */
  public final void setNodeQueryingEnabled(final boolean value) {
    nodeQueryingEnabled = value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public GeneralPath getObstacles(final IRenderContext context) {
    final IGraph graph = getGraph(context);
    // No graph in the canvas lookup yields null, not an empty path, so callers must handle both.
    if (graph == null) {
      return null;
    }
    //add all obstacle providers
    final GeneralPath result = new GeneralPath(0);
    //add edges
    if (isEdgeQueryingEnabled()) {
      // Edge obstacles are appended before node obstacles, so edge subpaths come first in the
      // result.
      for (IEdge edge : graph.getEdges()) {
        final IObstacleProvider obstacleProvider = edge.lookup(IObstacleProvider.class);
        if (obstacleProvider != null) {
          final GeneralPath edgeObstacles = obstacleProvider.getObstacles(context);
          // Providers returning null or an empty path contribute nothing.
          if (edgeObstacles != null && !edgeObstacles.isEmpty()) {
            // Passing false appends each obstacle as its own figure instead of joining it to the
            // previous end point.
            result.append(edgeObstacles, false);
          }
        }
      }
    }
    //add nodes
    if (isNodeQueryingEnabled()) {
      for (INode node : graph.getNodes()) {
        final IObstacleProvider obstacleProvider = node.lookup(IObstacleProvider.class);
        if (obstacleProvider != null) {
          final GeneralPath nodeObstacles = obstacleProvider.getObstacles(context);
          if (nodeObstacles != null && !nodeObstacles.isEmpty()) {
            result.append(nodeObstacles, false);
          }
        }
      }
    }
    // With no providers or only empty obstacles this is an empty, non-null path.
    return result;
  }

  /**
   * Helper method to get the graph from the context. 
   * Gets the graph instance that this instance should provide the obstacles for.
   * By default the graph instance stored in the lookup of the canvas component is returned.
   * Sub-classes can override this method to use a different graph.
   */
  protected IGraph getGraph(final IRenderContext context) {
    // The lookup may return null, which getObstacles treats as having no obstacles.
    return context.getCanvasComponent().lookup(IGraph.class);
  }
}
