/*
 * Lays out one parallel composition of a series-parallel graph: the child components all run
 * between one shared source and one shared sink, and they are placed side by side.
 * computeNodeLayout first sorts the children by the order in which their edges leave the common
 * source. It then walks them in that order. A bare-edge child is split by a dummy node, each child
 * is aligned vertically and shifted horizontally past the merged result, and it is merged into the
 * accumulated bounds. The accumulated bounds' marked flag carries over whether the last merged
 * child was a dummy, which affects the next spacing and border shape.
 */
package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Comparator;
import java.util.Iterator;

class ParallelEdgeReducer extends SeriesParallelNodeLayout
{
  /**
   * Merges the children of topNode into topNode's own bounds and returns them; when topNode has no
   * incoming edge, its subtrees are laid out as well.
   */
  @Override
  public ComponentBorders computeNodeLayout(Node topNode, SeriesParallelContext data) {
    // Sorting comes first, so the loop below merges the children left to right in the source's
    // out-edge order.
    sortOutEdges(topNode, data);

    // rbd accumulates every merged child and is the result.
    ComponentBorders rbd = data.getNodeBounds(topNode);
    for (Edge e0 = topNode.firstOutEdge(); e0 != null; e0 = e0.nextOutEdge()) {
      ComponentBorders nbd = data.getNodeBounds(e0.target());
      Node source = rbd.getSourceNode();
      // Every child must share rbd's source; a null source is not checked here.
      if (source != null && 
        rbd.getSourceNode() != nbd.getSourceNode()) {
        throw new IllegalStateException("Sources and Sinks don't match");
      }
      // An unset target on rbd accepts any child's target; otherwise a mismatch falls through to
      // the exception below.
      if (rbd.getTargetNode() == null || rbd.getTargetNode() == nbd.getTargetNode()) {
        
        boolean inserted = false;
        // An uninitialized child stands for a single edge with no node, so a dummy node gives it a
        // size and a position.
        if (!nbd.isInitialized()) {
          insertDummyNode(nbd, data);
          inserted = true;
        } 

        // For example, minY 10, height 40 and valign 0.5 give a shift of -30, so the child spans
        // -20..20 and its alignment point lies on y=0.
        double valign = data.getVerticalAlignment();
        ComponentBorders.Bounds bb1 = nbd.getBounds();
        ComponentBorders.Bounds bb2 = rbd.getBounds();

        // align the child component vertically according to the alignment ratio
        nbd.translate(0.0D, -(bb1.getMinY() + bb1.getHeight() * valign));

        double translation = 0.0D;
        // The spacing depends on whether the previous child was a dummy (rbd's marked flag) and
        // whether this one is.
        double distance = computeSpacing(data, rbd.isMarked(), inserted);

        // On the first child rbd has no bounds yet, so the child is shifted only by the spacing.
        if (bb2 != null) {
          BorderLine rBorder = createSourceBorder(rbd, distance, data);
          BorderLine nBorder = createSinkBorder(nbd, inserted, distance, data);
          // The negated border distance pulls the child against rbd's profile; the spacing added
          // next keeps the gap.
          translation -= rBorder.getDistanceTo(nBorder);
        } 
        nbd.translate(translation + distance, 0.0D);

        rbd.mergeFrom(nbd, true);
        // Only the most recently merged child decides the flag; the next iteration and
        // createSourceBorder read it.
        rbd.setMarked(inserted);
        
        continue;
      } 
      throw new IllegalStateException("Sources and Sinks don't match");
    } 

    // Only the root of the decomposition triggers the final subtree layout.
    if (topNode.inDegree() == 0) {
      layoutSubtrees(rbd, rbd.getSourceNode(), rbd.getTargetNode(), data);
    }
    return rbd;
  }

  /**
   * Builds rbd's far-side profile: outside the y-range spanned by its edge points, the profile
   * follows the x of the rightmost target and source points. Inside that range it keeps getLeft().
   */
  private BorderLine createSourceBorder(ComponentBorders nbd, double distance, SeriesParallelContext data) {
    YPoint smaxpoint = findMaxPoint(nbd, true);
    YPoint tmaxpoint = findMaxPoint(nbd, false);
    BorderLine nBorder = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, nbd.getLeft());
    nBorder.setValue(-Double.MAX_VALUE, smaxpoint.getY(), smaxpoint.getX());
    nBorder.setValue(tmaxpoint.getY(), Double.MAX_VALUE, tmaxpoint.getX());

    // When the last child is a dummy and labels are not integrated, the edge points alone bound
    // it.
    if (nbd.isMarked() && !data.isIntegratedEdgeLabeling()) {
      return nBorder;
    }
    BorderLine bottomBorderCopy = nbd.getBorderLine(1).createCopy(false, false);
    bottomBorderCopy.grow(distance, distance, true);
    nBorder.mergeWithMax(bottomBorderCopy);
    return nBorder;
  }

  private BorderLine createSinkBorder(ComponentBorders nbd, boolean hasInDummy, double distance, SeriesParallelContext data) {
    YPoint smaxpoint = findMinPoint(nbd, true);
    YPoint tmaxpoint = findMinPoint(nbd, false);
    BorderLine nBorder = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, nbd.getRight());
    nBorder.setValue(-Double.MAX_VALUE, smaxpoint.getY(), smaxpoint.getX());
    nBorder.setValue(tmaxpoint.getY(), Double.MAX_VALUE, tmaxpoint.getX());

    if (hasInDummy && !data.isIntegratedEdgeLabeling()) {
      return nBorder;
    }
    BorderLine topBorderCopy = nbd.getBorderLine(3).createCopy(false, false);
    nBorder.mergeWithMin(topBorderCopy);
    return nBorder;
  }

  /**
   * A true flag searches target points and false searches source points. The first point with the
   * smallest x wins ties, and an empty list yields null.
   */
  private static YPoint findMinPoint(ComponentBorders nbd, boolean findSmallest) {
    Iterable pts = findSmallest ? nbd.getTargetPoints() : nbd.getSourcePoints();
    
    ComponentBorders.EdgePoint r = null;
    for (Iterator iterator = pts.iterator(); iterator.hasNext(); ) {
      ComponentBorders.EdgePoint ep = (ComponentBorders.EdgePoint)iterator.next();
      if (r == null || r.getX() > ep.getX()) {
        r = ep;
      }
    } 
    
    return r != null ? r.toPoint() : null;
  }

  /**
   * Same as findMinPoint, but it keeps the first point with the largest x.
   */
  private static YPoint findMaxPoint(ComponentBorders nbd, boolean findSmallest) {
    Iterable pts = findSmallest ? nbd.getTargetPoints() : nbd.getSourcePoints();
    
    ComponentBorders.EdgePoint r = null;
    for (Iterator iterator = pts.iterator(); iterator.hasNext(); ) {
      ComponentBorders.EdgePoint ep = (ComponentBorders.EdgePoint)iterator.next();
      if (r == null || r.getX() < ep.getX()) {
        r = ep;
      }
    } 
    
    return r != null ? r.toPoint() : null;
  }

  
  /**
   * For example, with node-node 20, node-edge 10 and edge-edge 5: two dummies give 5, one dummy
   * gives 10, and none gives 20.
   */
  private static double computeSpacing(SeriesParallelContext data, boolean hasOutDummy, boolean hasInDummy) {
    if (hasOutDummy && hasInDummy)
      return data.getMinimumEdgeToEdgeDistance(); 
    if (hasOutDummy || hasInDummy) {
      return Math.max(data.getMinimumNodeToEdgeDistance(), data.getMinimumEdgeToEdgeDistance());
    }
    return Math.max(data.getMinimumNodeToNodeDistance(), Math.max(data
          .getMinimumNodeToEdgeDistance(), data.getMinimumEdgeToEdgeDistance()));
  }

  
  // orders the out edges of topNode like the out edges of the common source node
  private static void sortOutEdges(Node topNode, final SeriesParallelContext data) {
    // topNode must have at least one out edge; the shared source is read from the first child's
    // bounds.
    Node topSource = data.getNodeBounds(topNode.firstOutEdge().target()).getSourceNode();

    // Numbers the source's out edges 0, 1, 2, … in its current cursor order.
    final IEdgeMap edgeIndex = Maps.createHashedEdgeMap();
    int index = 0; IEdgeCursor ec;
    for (ec = topSource.getOutEdgeCursor(null); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      edgeIndex.setInt(e, index++);
    } 
    topNode.sortOutEdges(new OutEdgeComparator(data, edgeIndex));
  }


  
  /**
   * Splits the bare edge of a child into e0 (source to dummy) and e1 (dummy to target). The halves
   * inherit etmp's end points, port constraints and layout descriptor. The child's edge points are
   * redirected to the dummy's center.
   */
  private void insertDummyNode(ComponentBorders rbd, SeriesParallelContext dinfo) {
    LayoutGraph g = dinfo.getGraph();
    INodeMap nodeMap = dinfo.getNodeDistances();
    IEdgeMap edgeMap = dinfo.getEdgeDistances();

    // The child's first source point holds the original edge being split.
    ComponentBorders.EdgePoint in = (ComponentBorders.EdgePoint)rbd.getSourcePoints().get(0);
    Edge etmp = in.getEdge();
    
    Node dummy = g.createNode();
    ((INodeMap)dinfo.getChainBuilder().getNodeIdProvider(g).getWrappingProvider()).set(dummy, dummy);
    g.setSize(dummy, 1.0D, 1.0D);
    // Storing the original edge on the dummy lets later stages trace the dummy back to etmp.
    nodeMap.set(dummy, new SeriesParallelLayout.OriginalEdgeData(etmp));
    rbd.addNode(dummy, g);
    
    dinfo.getChainBuilder().mapNewNodeEdge(dummy, etmp);

    Node rnode = rbd.getSourceNode();
    // The old points are cleared before the new ones are added, so each list ends with exactly one
    // point on the dummy.
    rbd.getTargetPoints().clear();
    Edge e0 = g.createEdge(rnode, etmp, dummy, null, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
    g.setSourcePointAbs(e0, g.getSourcePointAbs(etmp));
    
    PortConstraint tpc = null;
    IDataAcceptor edgeConstraints = dinfo.getSourcePortConstraints();
    if (edgeConstraints != null) {
      tpc = PortConstraint.getSPC(g, etmp);
      edgeConstraints.set(e0, tpc);
    } 
    rbd.getTargetPoints().add(new ComponentBorders.EdgePoint(e0, g.getCenter(dummy)));
    
    Node tnode = etmp.target();
    rbd.getSourcePoints().clear();
    Edge e1 = g.createEdge(dummy, tnode);
    g.setTargetPointAbs(e1, g.getTargetPointAbs(etmp));
    
    edgeConstraints = dinfo.getTargetPortConstraints();
    if (edgeConstraints != null) {
      tpc = PortConstraint.getTPC(g, etmp);
      edgeConstraints.set(e1, tpc);
    } 
    rbd.getSourcePoints().add(new ComponentBorders.EdgePoint(e1, g.getCenter(dummy)));
    
    // Marks etmp as split and records both halves for later lookup.
    edgeMap.set(etmp, new SeriesParallelLayout.SplitEdgeInfo(true, e0, e1));
    ComponentBorders dbd = dinfo.createNodeBounds(dummy);
    if (dinfo.isIntegratedEdgeLabeling()) {
      LabelPlacer lp = new LabelPlacer(dummy, g, nodeMap, edgeMap);
      lp.placeLabels(dbd, dinfo, null, null);
    } 

    // The dummy's own bounds, including any placed labels, extend the child's bounds.
    rbd.mergeFrom(dbd, true);
    dinfo.applyDescriptorToEdge(etmp, dinfo.getEdgeLayoutDescriptor(etmp), e0);
    dinfo.applyDescriptorToEdge(etmp, dinfo.getEdgeLayoutDescriptor(etmp), e1);
  }
  
  /**
   * Orders out edges of topNode by the source-side index of the edge entering each child, so
   * children follow the source's out-edge order.
   */
  private static final class OutEdgeComparator implements Comparator<Object> { private final SeriesParallelContext layout;
    private final IEdgeMap edgeIndex;
    
    public OutEdgeComparator(SeriesParallelContext layout, IEdgeMap edgeIndex) {
      this.layout = layout;
      this.edgeIndex = edgeIndex;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      Edge e1 = (Edge)o1;
      Edge e2 = (Edge)o2;
      ComponentBorders nb1 = this.layout.getNodeBounds(e1.target());
      ComponentBorders nb2 = this.layout.getNodeBounds(e2.target());
      // Only each child's first target point decides its position in the order.
      Edge ne1 = ((ComponentBorders.EdgePoint)nb1.getTargetPoints().get(0)).getEdge();
      Edge ne2 = ((ComponentBorders.EdgePoint)nb2.getTargetPoints().get(0)).getEdge();
      return Comparators.compare(this.edgeIndex.getInt(ne1), this.edgeIndex.getInt(ne2));
    } }

}
