package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * Upward information of a planar embedding: for each edge a type and a direction, and for each
 * node the edges that leave it upwards and downwards, its first incoming and its first outgoing
 * edge in the upward order, and edges that are preferred or taken as an alternative.
 */
public class UpwardInformation {
  private PlanarInformation planarInformation;
  private final Map<Edge, Integer> edgeTypes = new HashMap<>();
  private final Map<Edge, Integer> directions = new HashMap<>();
  private final Map<Node, Edge> upEdges = new HashMap<>();
  private final Map<Node, Edge> downEdges = new HashMap<>();
  private final Map<Node, Edge> inEdges = new HashMap<>();
  private final Map<Node, Edge> outEdges = new HashMap<>();
  private final Map<Node, Edge> alternativeEdges = new HashMap<>();
  private final Map<Node, Edge> preferredEdges = new HashMap<>();

  /**
   * Leaves planarInformation null until setPlanarInformation is called.
   */
  public UpwardInformation() {
  }

  public UpwardInformation(PlanarInformation planarInformation) {
    this.planarInformation = planarInformation;
  }

  public PlanarInformation getPlanarInformation() {
    return planarInformation;
  }

  public void setPlanarInformation(PlanarInformation planarInformation) {
    this.planarInformation = planarInformation;
  }

  public int getEdgeType(Edge e) {
    Integer type = edgeTypes.get(e);
    // An edge never set reads as type 0, which reverseType treats as undirected.
    return type != null ? type : 0;
  }

  public void setEdgeType(Edge e, int type) {
    edgeTypes.put(e, type);
  }

  /**
   * Returns the type of the reverse of an edge of the given type: an edge that leaves its source
   * upwards (1) enters its target from below, so its reverse leaves downwards (2), and the other
   * way round. Undirected edges (0) stay undirected.
   */
  public static int reverseType(int type) {
    // Example: reverseType(1) is 2 and reverseType(2) is 1; any other value, 0 included, comes
    // back unchanged.
    if (type == 1) {
      return 2;
    } else if (type == 2) {
      return 1;
    }
    return type;
  }

  /**
   * Returns the edge types as a data provider.
   */
  public IDataProvider getEdgeTypeProvider() {
    // Each call reads the map at that moment, so later setEdgeType calls show through an existing
    // provider.
    return new DataProviderAdapter() {
      @Override
      public int getInt(Object dataHolder) {
        return getEdgeType((Edge) dataHolder);
      }

      @Override
      public Object get(Object dataHolder) {
        // Returns the same int as getInt, boxed as an Integer; a holder that is not an Edge throws
        // ClassCastException.
        return getEdgeType((Edge) dataHolder);
      }
    };
  }

  public int getDirection(Edge e) {
    Integer direction = directions.get(e);
    // Like the edge type, a missing direction reads as 0.
    return direction != null ? direction : 0;
  }

  public void setDirection(Edge e, int direction) {
    directions.put(e, direction);
  }

  /**
   * Same as {@link #getDirection(Edge)}.
   */
  public int z(Edge e) {
    return getDirection(e);
  }

  /**
   * Same as {@link #setDirection(Edge, int)}.
   */
  public void c(Edge e, int direction) {
    // The three c overloads reach different maps by their parameters: c(Edge, int) sets a
    // direction, c(Node) reads and c(Node, Edge) sets an outgoing edge.
    setDirection(e, direction);
  }

  public Edge getUpEdge(Node v) {
    // The node getters return null for a node that was never set.
    return upEdges.get(v);
  }

  public void setUpEdge(Node v, Edge e) {
    upEdges.put(v, e);
  }

  public Edge getDownEdge(Node v) {
    return downEdges.get(v);
  }

  public void setDownEdge(Node v, Edge e) {
    downEdges.put(v, e);
  }

  public Edge getInEdge(Node v) {
    return inEdges.get(v);
  }

  public void setInEdge(Node v, Edge e) {
    inEdges.put(v, e);
  }

  /**
   * Same as {@link #getInEdge(Node)}.
   */
  public Edge d(Node v) {
    return getInEdge(v);
  }

  /**
   * Same as {@link #setInEdge(Node, Edge)}.
   */
  public void b(Node v, Edge e) {
    setInEdge(v, e);
  }

  public Edge getOutEdge(Node v) {
    return outEdges.get(v);
  }

  public void setOutEdge(Node v, Edge e) {
    outEdges.put(v, e);
  }

  /**
   * Same as {@link #getOutEdge(Node)}.
   */
  public Edge c(Node v) {
    return getOutEdge(v);
  }

  /**
   * Same as {@link #setOutEdge(Node, Edge)}.
   */
  public void c(Node v, Edge e) {
    setOutEdge(v, e);
  }

  public Edge getAlternativeEdge(Node v) {
    return alternativeEdges.get(v);
  }

  public void setAlternativeEdge(Node v, Edge e) {
    alternativeEdges.put(v, e);
  }

  public Edge getPreferredEdge(Node v) {
    return preferredEdges.get(v);
  }

  public void setPreferredEdge(Node v, Edge e) {
    preferredEdges.put(v, e);
  }
}
