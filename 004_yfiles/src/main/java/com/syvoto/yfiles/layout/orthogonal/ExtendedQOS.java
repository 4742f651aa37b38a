package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Quasi orthogonal shape that additionally marks Kandinsky bends on edges and extended nodes.
 */
class ExtendedQOS extends QuasiOrthogonalShape {
  /**
   * Node type code used to mark extended nodes.
   */
  private static final int EXTENDED_TYPE = 3;

  public ExtendedQOS(Graph g) {
    super(g);
  }

  /**
   * Only works while edge tuples are made by createEdgeTupel below; any other tuple type fails the
   * cast.
   */
  public boolean hasKandinskyBend(Edge e) {
    return ((EQOSEdgeTupel) getEdgeTupel(e)).isKandinskyBend();
  }

  public void setKandinskyBend2(Edge e) {
    ((EQOSEdgeTupel) getEdgeTupel(e)).setKandinskyBend(true);
  }

  /**
   * Makes every edge tuple of this shape able to hold the Kandinsky bend flag.
   */
  @Override
  protected EdgeTupel createEdgeTupel() {
    return new EQOSEdgeTupel(this);
  }

  /**
   * Returns whether the node is marked as extended.
   */
  public boolean isExtended(Node v) {
    return getNodeType(v) == EXTENDED_TYPE;
  }

  public void setExtended(Node v) {
    setNodeType(v, EXTENDED_TYPE);
  }

  /**
   * Same as {@link #isExtended(Node)}.
   */
  public boolean isExpandedNode(Node v) {
    return isExtended(v);
  }

  /**
   * Returns the type of the edge for the face compaction: the angle, in multiples of 90 degrees,
   * that the face makes at the target of the edge.
   */
  public int getEdgeType(Edge e) {
    return getAngle(e);
  }

  /**
   * Returns whether the node is the end of a single edge, that is, it has exactly one out edge.
   */
  public boolean isEndNode(Node v) {
    return v.outDegree() == 1;
  }

  /**
   * Same as {@link #isEndNode(Node)}.
   */
  public boolean l(Node v) {
    return isEndNode(v);
  }

  /**
   * Same as {@link #isOuterNode(Node)}.
   */
  public boolean o(Node v) {
    return isOuterNode(v);
  }

  /**
   * Same as {@link #isParallelEdge(Edge)}.
   */
  public boolean v(Edge e) {
    return isParallelEdge(e);
  }

  /**
   * Same as {@link #faceCursor()}.
   */
  public IFaceCursor faces() {
    return faceCursor();
  }

  /**
   * Returns the planar information that holds the embedding of the shape.
   */
  public PlanarInformation getEmbedding() {
    return getPlanarInformation();
  }

  /**
   * Returns whether the node lies on the outer face.
   */
  public boolean isOuterNode(Node v) {
    Face outer = getPlanarInformation().getOuterFace();
    return outer != null && outer.contains(v);
  }

  /**
   * Returns whether another edge, other than the reverse edge, joins the same two nodes.
   */
  public boolean isParallelEdge(Edge e) {
    if (e == null) {
      return false;
    }
    Edge reverse = getReverse(e);
    Node other = e.target();
    for (IEdgeCursor ec = e.source().getEdgeCursor(); ec.ok(); ec.next()) {
      Edge candidate = ec.edge();
      if (candidate != e && candidate != reverse && candidate.opposite(e.source()) == other) {
        return true;
      }
    }
    return false;
  }


  public static class EQOSEdgeTupel extends EdgeTupel {
    private boolean kandinskyBend;

    private final ExtendedQOS owner;

    public boolean isKandinskyBend() {
      return kandinskyBend;
    }

    public void setKandinskyBend(boolean kandinskyBend) {
      this.kandinskyBend = kandinskyBend;
    }

    EQOSEdgeTupel(final ExtendedQOS owner) {
      super(owner);
      this.owner = owner;
    }
  }
}
