package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

/**
 * Base of the steps that order the nodes of a planar graph and sort the incident edges of each
 * node along this order, so that the faces of the embedding can be calculated, like
 * {@link PlanarGraphTransformer}. Subclasses work on the fields below directly; the node order, the
 * edges to the order neighbours and the grouping of edges by node are computed by a
 * {@link PlanarGraphTransformer}.
 */
abstract class GT {
  /**
   * The planar information that is processed.
   */
  protected PlanarInformation ub;
  /**
   * The graph of {@link #ub}.
   */
  protected Graph wb;
  /**
   * Computes the node orders.
   */
  protected SortingHelper sb;
  /**
   * The crossing costs handed to the planarization.
   */
  protected IEdgeMap qb;
  /**
   * Tells whether the results are available.
   */
  protected boolean xb;
  /**
   * The first node of the node order.
   */
  protected Node nb;
  /**
   * The last node of the node order.
   */
  protected Node tb;
  /**
   * The first node of the node order that has edges.
   */
  protected Node lb;
  /**
   * The first edge put into the edge order of {@link #lb}; its face becomes the outer face.
   */
  protected Edge kb;
  /**
   * The edges that were hidden by the planarization.
   */
  protected EdgeList vb;
  protected PlanarGraphTransformer.MIS1Comparator yb;
  protected PlanarGraphTransformer.MIS2Comparator rb;
  protected PlanarGraphTransformer.EdgeListComparator ob;

  /**
   * Does the ordering work; the fields of this class are copied from it after each order.
   */
  private final PlanarGraphTransformer transformer;

  protected GT() {
    this.transformer = new PlanarGraphTransformer();
    this.sb = new SortingHelper();
    this.yb = new PlanarGraphTransformer.MIS1Comparator();
    this.rb = new PlanarGraphTransformer.MIS2Comparator();
    this.ob = new PlanarGraphTransformer.EdgeListComparator();
  }

  /**
   * Tells whether the node order is chosen among several trial orders, the one that hides the
   * fewest edges.
   */
  public boolean h() {
    // Reports the setting of the transformer, not of sb.
    return transformer.isIterative();
  }

  /**
   * Returns the first node of the node order.
   */
  public abstract Node d();

  /**
   * Returns the last node of the node order.
   */
  public abstract Node c();

  /**
   * Computes the node order of {@link #wb} with {@link #sb}, writes the 1-based position of each
   * node into <code>orderNumbers</code> (by node index) and sets {@link #nb}, {@link #tb} and
   * {@link #lb}. The planarization is used to compare trial orders.
   */
  protected NodeList b(int[] orderNumbers, Planarization planarization) {
    // The transformer reads the graph and the sorting helper from its fields, so a later change of
    // wb or sb reaches it only at the next call.
    transformer.graph = wb;
    transformer.sortingHelper = sb;
    NodeList order = transformer.assignNodeOrder(orderNumbers, planarization);
    // When the transformer reports no hidden edges, vb keeps what it held before instead of
    // becoming null.
    if (transformer.planarizedEdges != null) {
      vb = transformer.planarizedEdges;
    }
    // These three are overwritten on every call and belong to the order just returned.
    nb = transformer.firstNode;
    tb = transformer.lastNode;
    lb = transformer.startNode;
    return order;
  }

  /**
   * Stores for each node of the order the edge to its predecessor in <code>leftEdges</code> and the
   * edge to its successor in <code>rightEdges</code>.
   */
  protected void b(INodeMap leftEdges, INodeMap rightEdges, NodeList order) {
    transformer.assignLeftRightEdges(leftEdges, rightEdges, order);
  }

  /**
   * Stores for each node the list of the given edges at it.
   */
  protected void b(EdgeList edges, INodeMap edgesByNode) {
    transformer.groupEdgesByNode(edges, edgesByNode);
  }

  /**
   * Gives each edge of the graph its counterpart in the opposite direction.
   */
  protected abstract void g();

  /**
   * Sorts the incident edges of each node along the node order.
   */
  protected abstract void b(EdgeList leadingEdges, EdgeList trailingEdges, INodeMap inEdges,
                            INodeMap outEdges, int[] orderNumbers);

  /**
   * Called when the planarization is complete.
   */
  public abstract void i();
}
