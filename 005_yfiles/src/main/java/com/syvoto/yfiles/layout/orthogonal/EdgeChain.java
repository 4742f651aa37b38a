/*
 * Holds one chain of edges between a source and a target node, plus the layout data the orthogonal
 * stage attaches to it: the chained edges, a separate list of merged edges started with the
 * constructor's edge, first, last and pivot edges, fixed-end and self-loop flags, an index, a
 * reversal flag, and the start, end and bend offsets and spacing. Most members are plain
 * accessors. applyLayoutDescriptor combines the minimum segment lengths of the chained edges into
 * one new descriptor. It stores that descriptor under the first entry of the merged list, so edges
 * appended with addEdge never receive it.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Node;

class EdgeChain {
  private Node sourceNode;
  private Node targetNode;
  private EdgeList edges;
  private EdgeList mergedEdges;
  private boolean selfLoop;
  private boolean targetFixed;
  private boolean sourceFixed;
  private Edge firstEdge;
  private Edge lastEdge;
  private Edge pivot;
  private boolean reversed;
  private int index;
  private double startOffset;
  private double endOffset;
  private double bendOffset;
  private double spacing;

  /**
   * The firstEdge argument only seeds mergedEdges; the firstEdge field stays null until
   * setFirstEdge is called, and edgeList is kept as given, not copied.
   */
  EdgeChain(Node source, Node target, Edge firstEdge, EdgeList edgeList) {
    this.sourceNode = source;
    this.targetNode = target;
    this.edges = edgeList;
    this.mergedEdges = new EdgeList(firstEdge);
  }

  public Edge getFirstEdge() {
    return firstEdge;
  }

  public void setFirstEdge(Edge firstEdge) {
    this.firstEdge = firstEdge;
  }

  public Edge getLastEdge() {
    return lastEdge;
  }

  public void setLastEdge(Edge lastEdge) {
    this.lastEdge = lastEdge;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public boolean isReversed() {
    return reversed;
  }

  public void setReversed(boolean reversedChain) {
    this.reversed = reversedChain;
  }

  public Node getSourceNode() {
    return sourceNode;
  }

  public Node getTargetNode() {
    return targetNode;
  }

  public EdgeList getEdges() {
    return edges;
  }

  public EdgeList getMergedEdges() {
    return mergedEdges;
  }

  /**
   * Falls back to defaultDP both when no provider is given and when the provider holds nothing for
   * e; any stored value is cast, so the provider must hold EdgeLayoutDescriptor objects.
   */
  private static EdgeLayoutDescriptor findDescriptor(Edge e, IDataProvider edpDPKey, EdgeLayoutDescriptor defaultDP) {
    return (edpDPKey == null) ? defaultDP : (edpDPKey.get(e) == null) ? defaultDP : (EdgeLayoutDescriptor)edpDPKey.get(e);
  }

  /**
   * This method assigns a new layout descriptor to the first merged edge of the chain.
   * The maximum values of the attributes minimumFirstSegmentLength,
   * minimumLastSegmentLength and minimumSegmentLength over the edges of the
   * chain are propagated to it.
   */
  void applyLayoutDescriptor(IEdgeMap srcEdpDPKey, EdgeLayoutDescriptor defaultDP) {
    String token = PlanarInformation.getToken();
    // Without a descriptor map nothing is computed or stored.
    if (srcEdpDPKey == null) return;

    Edge firstE = mergedEdges.firstEdge();
    boolean parentReversed;
    EdgeLayoutDescriptor firstD = (findDescriptor(firstE, srcEdpDPKey, defaultDP));
    // The running maxima start from the first merged edge's own descriptor, or from 0 when neither
    // it nor the default exists.
    double minFirst = firstD == null ? 0 : firstD.getMinimumFirstSegmentLength();
    double minLast = firstD == null ? 0 : firstD.getMinimumLastSegmentLength();
    double minLength = firstD == null ? 0 : firstD.getMinimumSegmentLength();

    EdgeLayoutDescriptor ld = null;
    IEdgeCursor ec = edges.edges();
    for (; ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeLayoutDescriptor d = findDescriptor(e, srcEdpDPKey, defaultDP);

      if (token == null) {
        ld = d;
        break;
      }
      if (d != null) {
        // An edge whose source differs from the first merged edge's source runs against the chain,
        // so its first and last minima swap roles; for example, if firstE leaves node A and e runs
        // from B to A with first 5 and last 10, then minFirst takes 10 and minLast takes 5.
        parentReversed = e.source() != firstE.source();
        minFirst = Math.max(minFirst, parentReversed ? d.getMinimumLastSegmentLength() : d.getMinimumFirstSegmentLength());
        minLast = Math.max(minLast, parentReversed ? d.getMinimumFirstSegmentLength() : d.getMinimumLastSegmentLength());
        // The middle-segment minimum does not depend on direction, so it is maximised as is.
        minLength = Math.max(minLength, d.getMinimumSegmentLength());
      }
    }
    // Once the cursor is exhausted a fresh descriptor receives the maxima, so the setters below
    // leave defaultDP and the per-edge descriptors unchanged.
    if (!ec.ok()) {
      ld = new EdgeLayoutDescriptor();
    }
    ld.setMinimumFirstSegmentLength(minFirst);
    ld.setMinimumLastSegmentLength(minLast);
    ld.setMinimumSegmentLength(minLength);
    // This replaces whatever descriptor the first merged edge had in the map.
    srcEdpDPKey.set(firstE, ld);
  }


  void addEdge(Edge edge) {
    mergedEdges.add(edge);
  }


  /**
   * Counts the chained edges, not the merged ones.
   */
  public int getEdgeCount() {
    return edges.size();
  }


  public double getStartOffset() {
    return startOffset;
  }

  public void setStartOffset(double startOffset) {
    this.startOffset = startOffset;
  }

  public double getEndOffset() {
    return endOffset;
  }

  public void setEndOffset(double endOffset) {
    this.endOffset = endOffset;
  }

  public double getSpacing() {
    return spacing;
  }

  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  public double getBendOffset() {
    return bendOffset;
  }

  public void setBendOffset(double bendOffset) {
    this.bendOffset = bendOffset;
  }

  public void markSourceFixed() {
    this.sourceFixed = true;
  }

  public void markSelfLoop() {
    selfLoop = true;
  }

  public void markTargetFixed() {
    this.targetFixed = true;
  }

  public boolean isSelfLoop() {
    return selfLoop;
  }

  public boolean isTargetFixed() {
    return targetFixed;
  }

  public boolean isSourceFixed() {
    return sourceFixed;
  }

  /**
   * Only the two end nodes are exchanged; the edge lists, the first and last edges and the
   * reversed flag stay as they are.
   */
  public void swapEndpoints() {
    Node tmpNode = targetNode;
    targetNode = sourceNode;
    sourceNode = tmpNode;
  }

  public Edge getPivot() {
    return pivot;
  }

  public void setPivot(Edge pivot) {
    this.pivot = pivot;
  }
}
