package y.G.G.A.B;

import y.G.H.Z;
import y.G.mA;

/**
 * The data of a subgraph layout: the graph with its cluster tree, the planar information
 * (router) on it, and the state of its edges as kept by {@link RoutingHelper}. An edge whose end
 * is a cluster is replaced by a fix edge between plain nodes ({@link EdgeFixer}); the replaced edge
 * links to its fix edge.
 */
public class A_2 extends RoutingHelper {

  public A_2(final mA graph, final y.G.G.A.A.O info) {
    super(graph, info);
  }

  /** Returns the graph. */
  public y.A.E ā() {
    // The graph is returned under the general graph type, although the constructor takes an mA.
    return getGraph();
  }

  /** Returns the cluster tree of the graph. */
  public y.G.G.A.A.O Ă() {
    return getNodeInfo();
  }

  /** Sets the planar information on the graph. */
  public void ā(final y.G.H.F context) {
    setRouter(context);
  }

  /** Returns the planar information on the graph. */
  public y.G.H.F Ć() {
    return getRouter();
  }

  /** Computes the faces of the planar information from the current order of the edges. */
  public void Ĉ() {
    // The faces follow the edge order at the time of the call, so call this again after that order
    // changes.
    getRouter().ē();
  }

  /** Returns a cursor over the faces. */
  public Z Ą() {
    return getLayout();
  }

  /** Returns the edge running the other way. */
  public y.A.J Ę(final y.A.J edge) {
    return getOpposite(edge);
  }

  /** Returns the face to the side of the edge. */
  public y.G.H.P Ē(final y.A.J edge) {
    return getRouterPath(edge);
  }

  /** Marks the edge as a fix edge, made to replace an edge at a cluster. */
  public void ĕ(final y.A.J edge) {
    setFixed(edge);
  }

  /** Returns whether the edge is a fix edge. */
  public boolean ě(final y.A.J edge) {
    return isFixed(edge);
  }

  /** Records that the edge is replaced by the given fix edge. */
  public void Ă(final y.A.J edge, final y.A.J fixEdge) {
    setLink(edge, fixEdge);
  }

  /** Returns the fix edge that replaces the edge, or null. */
  public y.A.J ā(final y.A.J edge) {
    return getLink(edge);
  }

  /** Returns the edges of the subgraph that stand for the edge, or null. */
  public y.A.A_2 ē(final y.A.J edge) {
    // null means no edges of the subgraph were recorded for the edge.
    return getEdgeList(edge);
  }

  /** Returns the chain of edges along which the edge is routed, or null. */
  public y.A.A_2 Ĕ(final y.A.J edge) {
    return getChain(edge);
  }

  /** Returns whether the edge was inserted by the planar information (a reverse edge). */
  public boolean ę(final y.A.J edge) {
    return isRouted(edge);
  }

  /** Marks the edge as an edge of the subgraph that crosses the border of a cluster. */
  public void Đ(final y.A.J edge) {
    mark(edge);
  }

  /** Takes the edge out of the graph. */
  public void Ĝ(final y.A.J edge) {
    // The edge is hidden from the graph directly; the states kept for it are not touched.
    getGraph().ĉ(edge);
  }
}
