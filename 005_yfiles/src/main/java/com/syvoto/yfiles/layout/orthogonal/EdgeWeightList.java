/*
 * Keeps an append-only list of edges together with an integer rank and a nullable limit; the edges
 * are read back through a cursor, and toString prints them followed by =rank[limit].
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

import javax.annotation.Nullable;

/**
 *  A list of edges with a rank and an optional limit.
 */
class EdgeWeightList {
  /**
   * Defaults to 10; null is allowed and prints as null in toString.
   */
  @Nullable
  private Integer limit = 10;
  private EdgeList edges;
  private int rank;

  public EdgeWeightList() {
    edges = new EdgeList();
  }

  @Nullable
  public Integer getLimit() {
    return limit;
  }

  public void setLimit(@Nullable Integer value) {
    limit = value;
  }

  public int getRank() {
    return rank;
  }

  public void setRank(int value) {
    rank = value;
  }

  /**
   *  Adds an edge to this list.
   */
  public void addEdge(Edge e) {
    edges.add(e);
  }

  public IEdgeCursor edgeCursor() {
    return edges.edges();
  }

  /**
   * Two fewer than the number of edges held: 5 edges give 3, and an empty list gives -2.
   */
  public int getBendCount() {
    return edges.size() - 2;
  }

  @Override
  public String toString() {
    String mast = "";
    String i = PlanarInformation.b();
    for (IEdgeCursor iec = edgeCursor(); iec.ok(); iec.next()) {
      mast += iec.edge() + " ";
      if (i == null) {
        return mast;
      }
    }

    mast += "=" + rank + "[" + limit + "]";
    return mast;
  }
}
