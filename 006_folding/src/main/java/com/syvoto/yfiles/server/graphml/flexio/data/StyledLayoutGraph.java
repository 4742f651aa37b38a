package com.syvoto.yfiles.server.graphml.flexio.data;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

/**
 * A layout graph whose nodes and edges also carry a style (the visual description read from or
 * written to a graph file), with a default size for new nodes.
 */
public class StyledLayoutGraph extends DefaultLayoutGraph {
  /**
   * Styles are kept in maps created by this graph and keyed by its own nodes and edges.
   */
  private final INodeMap nodeStyles = createNodeMap();
  private final IEdgeMap edgeStyles = createEdgeMap();
  /**
   * The getter hands out this instance itself. The setter stores the given size as it is,
   * including null.
   */
  private YDimension defaultNodeSize = new YDimension(30, 30);

  /**
   * Creates an empty graph.
   */
  public StyledLayoutGraph() {
  }

  /**
   * Returns the style of the node, or <code>null</code>.
   */
  public Object getStyle(Node node) {
    return nodeStyles.get(node);
  }

  public void setStyle(Node node, Object style) {
    nodeStyles.set(node, style);
  }

  /**
   * Returns the style of the edge, or <code>null</code>.
   */
  public Object getStyle(Edge edge) {
    return edgeStyles.get(edge);
  }

  public void setStyle(Edge edge, Object style) {
    edgeStyles.set(edge, style);
  }

  /**
   * Returns the size of new nodes (30 x 30 unless changed).
   */
  public YDimension getDefaultNodeSize() {
    return defaultNodeSize;
  }

  public void setDefaultNodeSize(YDimension size) {
    this.defaultNodeSize = size;
  }
}
