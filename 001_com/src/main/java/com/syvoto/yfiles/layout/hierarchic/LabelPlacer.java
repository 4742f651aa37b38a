/*
 * Places one edge label beside a port on a node and measures the horizontal room the label takes
 * around that port. PortSlots collects, for one node, the x positions of its north and south ports
 * relative to the node center, sorted, and maps each edge to its PortSlot. conflictsWith then
 * checks whether a label anchored at one of those slots would come closer than minSpacing to the
 * neighboring ports on the same side. Callers set the vertical offset with setOffset before
 * placeLabel, which turns the anchor position, the extents and the offset into absolute label
 * coordinates.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.Arrays;

class LabelPlacer {

  private final LabelLayoutData label;

  private final LayoutGraph graph;

  /**
   * Vertical distance of the label center from the node center, used by placeLabel; it stays 0
   * until setOffset is called.
   */
  private double offset;

  /**
   * Per placeLabel, rightExtent is how far the label reaches from the port toward smaller x, and
   * leftExtent is how far it reaches toward larger x; conflictsWith relies on the same reading.
   */
  private double rightExtent;
  private double leftExtent;

  private final PortSlot anchor;

  private final Edge edge;

  private final double edgeOffset;
  
  private final double labelHeight;

  LabelPlacer(final LabelLayoutData label, final boolean leftOrUp, final PortSlot anchor,
              final double edgeOffset, final Edge edge, final LayoutGraph graph) {
    boolean b0;
    this.label = label;
    b0 = NodeDataType.b();
    this.anchor = anchor;
    this.edge = edge;
    this.graph = graph;
    this.edgeOffset = edgeOffset;
    this.labelHeight = label.getHeight();

    PreferredPlacementDescriptor descriptor = label.getPreferredPlacementDescriptor();
    if (descriptor.isOnEdge()) {
      // An on-edge label is centered on the port, so a label 80 wide gets 40 on each side.
      this.rightExtent = label.getWidth() / 2.d;
      this.leftExtent = this.rightExtent;
      if (!b0) {
        return;
      }
    }
    // When exactly one of "left of edge" and leftOrUp holds, the whole width plus the gap from v.c
    // goes to leftExtent; otherwise it goes to rightExtent.
    if (descriptor.isLeftOfEdge() ^ leftOrUp) {
      this.leftExtent = label.getWidth() + v.c(label);
      this.rightExtent = 0.0d;
      if (!b0) {
        return;
      }
    }
    this.leftExtent = 0.0d;
    this.rightExtent = label.getWidth() + v.c(label);
  }
 
  public void placeLabel() {
    YPoint nodeCenter = graph.getCenter(anchor.getNode());
    // Worked example: center x 100, anchor position 10, rightExtent 40 for an 80-wide centered
    // label gives x = 70, so the label spans 70 to 150 around the port at 110. With rightExtent 0
    // and leftExtent = width + gap, the label starts the gap to the right of the port.
    double x = (rightExtent > 0.0d) ?
        nodeCenter.getX() + anchor.getPosition() - rightExtent
        : nodeCenter.getX() + anchor.getPosition() + leftExtent - label.getWidth();
    // Subtracting half the height makes offset locate the label's center rather than its top edge.
    getLabel().setLocation(x,
                           nodeCenter.getY() + offset 
                           - (getLabelHeight() * 0.5d));
  }
  
  /**
   * Returns the label data of the given edge, or <code>null</code> if it has none.
   */
  LabelLayoutData[] getLabelLayouts(final LayoutGraph graph, final Edge edge) {
    return GraphTypes.forGraph(graph).getEdgeLabelData(graph, edge, false);
  }

  /**
   * Returns whether the labels of the edge go onto horizontal segments of its path: whether its
   * longest inner segment (the first and last ones touch the nodes) is horizontal.
   */
  boolean isHorizontalPlacement(final Edge edge, final YPointPath path, final ILayoutDataProvider layoutData) {
    double horizontal = 0;
    double vertical = 0;
    // Only inner segments count; a path with fewer than three segments skips the loop, leaves both
    // maxima at 0 and so counts as horizontal, as does any tie.
    for (int i = 1; i < path.getLineSegmentCount() - 1; i++) {
      final LineSegment segment = path.getLineSegment(i);
      horizontal = Math.max(horizontal, Math.abs(segment.getDeltaX()));
      vertical = Math.max(vertical, Math.abs(segment.getDeltaY()));
    }
    return horizontal >= vertical;
  }

  /**
   * @return Returns the anchor.
   */
  public PortSlot getAnchor() {
    return anchor;
  }

  /**
   * @return Returns the edge.
   */
  public Edge getEdge() {
    return edge;
  }

  /**
   * @return Returns the edgeOffset.
   */
  public double getEdgeOffset() {
    return edgeOffset;
  }

  /**
   * @return Returns the label.
   */
  public LabelLayoutData getLabel() {
    return label;
  }

  /**
   * @return Returns the offset.
   */
  public double getOffset() {
    return offset;
  }

  /**
   * @param offset The offset to set.
   */
  public void setOffset(final double offset) {
    this.offset = offset;
  }

  /**
   * @return the labelHeight
   */
  public double getLabelHeight() {
    return labelHeight;
  }
  
  /**
   * Total width reserved around the port, the sum of the room on both sides.
   */
  public double getTotalExtent() {
    return this.rightExtent + this.leftExtent;
  }

  public double getRightExtent() {
    return rightExtent;
  }

  public double getLeftExtent() {
    return leftExtent;
  }
  
  static final PortSlots createPortSlots(final Node node,
                                      final ILayoutDataProvider ldp, 
                                      final LayoutGraph graph,
                                      final double minSpacing) {
    return new PortSlots(node, ldp, graph, minSpacing);
  }
  
  /**
   * A missing constraint or one that allows any side matches every side; otherwise the
   * constraint's side value must equal the given side byte.
   */
  static final boolean matchesSide(final PortConstraint constraint, final byte side) {
    return 
      constraint == null ||
      constraint.isAtAnySide() ||
      (byte) constraint.getSide().value() == side;
  }
  

  /**
   * Data structure that manages port information for a layered graph.
   */
  static class PortSlots {
    
    private final Node node;
    
    /**
     * Relative x positions of the ports on each side, sorted ascending so conflictsWith can use
     * binary search.
     */
    private double[] northSlots, southSlots;
    
    /**
     * Maps each edge that received a port on this node to its PortSlot; edges without a slot map
     * to nothing.
     */
    private final IEdgeMap slotByEdge;
    
    private final double minSpacing;
    
    PortSlots(final Node node, final ILayoutDataProvider ldp, final LayoutGraph graph,
              final double minSpacing) {
      this.node = node;
      this.minSpacing = minSpacing;
      boolean b0, b1;
      double[] northTemp, southTemp;
      int northIdx = 0, southIdx = 0;
      b0 = NodeDataType.b();
      this.slotByEdge = Maps.createHashedEdgeMap();
      INodeData dat = ldp.getNodeData(node);
      // Each out-edge and each same-layer edge can add at most one south position, so this size
      // bounds southIdx; the unused tail is cut off below.
      southTemp = new double[node.outDegree()+dat.sameLayerEdgeCount()];
      for (IEdgeCursor ec = node.getOutEdgeCursor(null); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        PortConstraint pc = ldp.getEdgeData(edge).getSourcePortConstraint();
        b1 = matchesSide(pc, (byte) PortSide.SOUTH.value());
        if (b0) {
          // with the flag set, the first out-edge's match seeds the north index
          northIdx = b1 ? 1 : 0;
          break;
        }
        if (b1) {
          // Positions are relative to the node center, matching how placeLabel adds them to the
          // center x.
          double pos = graph.getSourcePointRel(edge).getX();
          PortSlot slot = new PortSlot(node, false, pos);
          slotByEdge.set(edge, slot);
          southTemp[southIdx++] = pos;
        }
      }
      // Each in-edge and each same-layer edge can add at most one north position.
      northTemp = new double[node.inDegree()+dat.sameLayerEdgeCount()];
      for (IEdgeCursor ec = node.getInEdgeCursor(null); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        PortConstraint pc = ldp.getEdgeData(edge).getTargetPortConstraint();
        b1 = matchesSide(pc, (byte) PortSide.NORTH.value());
        if (b1) {
          double pos = graph.getTargetPointRel(edge).getX();
          PortSlot slot = new PortSlot(node, true, pos);
          slotByEdge.set(edge, slot);
          northTemp[northIdx++] = pos;
        }
        if (b0) {
          break;
        }
      }
      // mark port slots for same layer edges...
      for (ListCell cell = dat.getFirstSameLayerEdgeCell(); cell != null; cell = cell.succ()) {
        Edge edge = (Edge) cell.getInfo();
        IEdgeData edgeData = ldp.getEdgeData(edge);
        if (b0) {
          return;
        }
        b1 = edge.source() == node;
        // Same-layer edges get a slot only when they carry an explicit port constraint at the
        // south or north side; unconstrained ones are left out.
        if (b1 || edge.target() == node) {
          PortConstraint pc;
          pc = b1 ? edgeData.getSourcePortConstraint() : edgeData.getTargetPortConstraint();
          // skip if no port constraint information is available
          if (pc != null) {
            double x = b1 ? graph.getSourcePointRel(edge).getX()
                : graph.getTargetPointRel(edge).getX();
            // consider port constraint from layout descriptor
            if (pc.isAtSouth()) {
              southTemp[southIdx++] = x;
              slotByEdge.set(edge, new PortSlot(node, false, x));
            } else if (pc.isAtNorth()) {
              northTemp[northIdx++] = x;
              slotByEdge.set(edge, new PortSlot(node, true, x));
            }
          }
        }
      }
      // truncate temp arrays
      southSlots = new double[southIdx];
      System.arraycopy(southTemp, 0, this.southSlots, 0, southIdx);
      northSlots = new double[northIdx];
      System.arraycopy(northTemp, 0, this.northSlots, 0, northIdx);
      // sort
      Arrays.sort(southSlots);
      Arrays.sort(northSlots);
    }
    
    public boolean conflictsWith(final LabelPlacer r) {
      PortSlot ps = r.getAnchor();
      double[] arr = ps.isNorth() ? 
          getNorthSlots() : getSouthSlots();
      // A position absent from this side's slots, for example an anchor on the other side, counts
      // as a conflict.
      int index = Arrays.binarySearch(arr, ps.getPosition());
      if (index < 0) {
        return true;
      }
      // Left-neighbor check against the room toward smaller x: with slots -20, 10, 40, minSpacing
      // 5 and the anchor at 10, rightExtent 25 gives -15 > -15, which is false, so there is no
      // conflict there.
      final boolean cc = (index > 0) && 
             (arr[index-1] + minSpacing) > 
              (ps.getPosition() - r.getRightExtent());
      if (cc) {
        return true;
      }
      // Right-neighbor check: in the same example leftExtent 35 gives 40 - 5 = 35 < 45, a
      // conflict.
      final boolean dc = (index + 1 < arr.length)
             && (arr[index+1] - minSpacing) <
              (ps.getPosition() + r.getLeftExtent());
      if (dc) {
        return true;
      }
      return false;
    }
    
    /**
     * Returns null for edges whose constraint points to the other side and for same-layer edges
     * without a north or south constraint.
     */
    public PortSlot slotOf(final Edge edge) {
      return (PortSlot) slotByEdge.get(edge);
    }

    /**
     * @return Returns the southSlots.
     */
    public double[] getSouthSlots() {
      return southSlots;
    }

    /**
     * @return Returns the node.
     */
    public Node getNode() {
      return node;
    }

    /**
     * @return Returns the northSlots.
     */
    public double[] getNorthSlots() {
      return northSlots;
    }
   
  }
  
  
  /**
   * Auxiliary data structure for port slot indexing.
   */
  static class PortSlot {
    
    /**
     * x offset from the node center, the same value stored in the owning PortSlots array.
     */
    private final double position;
    
    private final boolean north;
    
    private final Node node;
    
    PortSlot(Node node, boolean north, double pos) {
      this.node = node;
      this.north = north;
      this.position = pos;
    }

    /**
     * @return Returns the node.
     */
    public Node getNode() {
      return node;
    }

    /**
     * @return Returns the north.
     */
    public boolean isNorth() {
      return north;
    }

    /**
     * @return Returns the position.
     */
    public double getPosition() {
      return position;
    }
  }
  
}
