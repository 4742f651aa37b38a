/*
 * Places the parallel sub-components reached by a node's out-edges side by side and merges them
 * into one set of bounds. routeNode first sorts the out-edges to follow the order of the
 * sub-components' common source. For each child it aligns the child vertically, pushes it against
 * the bounds built so far using border lines made from edge endpoints, then merges it in. A child
 * with uninitialised bounds first gets a 1x1 dummy node spliced into its edge. The flag on the
 * merged bounds records whether the last child merged was such a dummy, and this flag later picks
 * the spacing and border shapes.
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

class SeriesParallelNodeLayouter extends SeriesParallelEdgeRouter {
   @Override
   public ComponentBounds routeNode(Node node, LayoutContext layoutContext) {
      // The loop below merges children in out-edge order, so this sort fixes the order in which
      // they are packed.
      sortOutEdges(node, layoutContext);
      ComponentBounds targetBounds = layoutContext.getComponentBounds(node);
      Edge outEdge = node.firstOutEdge();

      while(outEdge != null) {
         ComponentBounds newBounds = layoutContext.getComponentBounds(outEdge.target());
         Node targetSource = targetBounds.getSourceNode();
         Node targetSink = targetBounds.getTargetNode();
         // all parallel components must share the same source and sink
         if(targetSource != null && targetSource != newBounds.getSourceNode()
               || targetSink != null && targetSink != newBounds.getTargetNode()) {
            throw new IllegalStateException("Sources and Sinks don\'t match");
         }

         // The flag is passed to spacing, border and setFlagged below, so a dummy child is spaced
         // like an edge rather than a node.
         boolean newNeedsDummy = false;
         if(!newBounds.isInitialized()) {
            this.insertDummyNode(newBounds, layoutContext);
            newNeedsDummy = true;
         }

         double yShift = layoutContext.getVerticalAlignment();
         ComponentBounds.Extent newExtent = newBounds.getBounds();
         ComponentBounds.Extent targetExtent = targetBounds.getBounds();
         // Moves the child so that the alignment fraction of its height lands at y 0. For example,
         // minY 10, height 40 and alignment 0.5 give a shift of -30, so the child spans -20 to 20.
         newBounds.translate(0.0D, -newExtent.getMinY() - newExtent.getHeight() * yShift);
         double xShift = 0.0D;
         // The flag of the bounds merged so far says whether the previous child was a dummy.
         double spacing = computeMaxDistance(layoutContext, targetBounds.isFlagged(), newNeedsDummy);
         // Border compaction is skipped when the merged bounds have no extent yet, so the first
         // child is shifted by the spacing alone.
         if(targetExtent != null) {
            BorderLine space1 = this.computeSourceBorder(targetBounds, spacing, layoutContext);
            BorderLine space2 = computeTargetBorder(newBounds, newNeedsDummy, spacing, layoutContext);
            // Subtracting the gap between the two border lines pulls the child left until it
            // touches the existing bounds. The spacing added next keeps the required distance.
            double leftMaxDist = space1.getDistanceTo(space2);
            xShift += -leftMaxDist;
         }

         xShift += spacing;
         newBounds.translate(xShift, 0.0D);
         targetBounds.merge(newBounds, true);
         // This overwrites the flag, so it only reflects the child merged last.
         targetBounds.setFlagged(newNeedsDummy);

         outEdge = outEdge.nextOutEdge();
      }

      // A node without in-edges is the outermost source, so the whole component can be completed
      // here.
      if(node.inDegree() == 0) {
         this.completeComponent(targetBounds, targetBounds.getSourceNode(), targetBounds.getTargetNode(), layoutContext);
      }

      return targetBounds;
   }

   /**
    * Builds the right-hand outline of the bounds merged so far. It starts at their minimum x
    * everywhere, then uses the rightmost source end at or above its y and the rightmost target end
    * from its y downwards.
    */
   private BorderLine computeSourceBorder(ComponentBounds compactableComp, double xShift, LayoutContext context) {
      YPoint upperSourcePoint = findMaxPoint(compactableComp, true);
      YPoint lowerSourcePoint = findMaxPoint(compactableComp, false);
      BorderLine toSelectableSpace = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, compactableComp.getMinX());
      toSelectableSpace.setValue(-Double.MAX_VALUE, upperSourcePoint.getY(), upperSourcePoint.getX());
      toSelectableSpace.setValue(lowerSourcePoint.getY(), Double.MAX_VALUE, lowerSourcePoint.getX());
      // For a dummy child with dummy borders disabled, only the endpoint outline is used, with no
      // node border.
      if(compactableComp.isFlagged() && !context.isDummyBordersEnabled()) {
         return toSelectableSpace;
      } else {
         BorderLine upperTargetBorder = compactableComp.getBorderLine(1).createCopy(false, false);
         // Growing border 1 by the spacing before the max-merge keeps the spacing around the nodes
         // as well as the endpoints.
         upperTargetBorder.grow(xShift, xShift, true);
         toSelectableSpace.mergeWithMax(upperTargetBorder);
         return toSelectableSpace;
      }
   }

   /**
    * Mirror of computeSourceBorder for the new child. It uses its maximum x and its leftmost
    * source and target ends, and merges border 3 with min without growing it. routeNode passes the
    * new child's dummy flag as compactableNeedsDummy.
    */
   private BorderLine computeTargetBorder(ComponentBounds newComp, boolean compactableNeedsDummy, double xShift, LayoutContext context) {
      YPoint upperTargetPoint = findMinPoint(newComp, true);
      YPoint lowerTargetPoint = findMinPoint(newComp, false);
      BorderLine toCompactableSpace = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, newComp.getMaxX());
      toCompactableSpace.setValue(-Double.MAX_VALUE, upperTargetPoint.getY(), upperTargetPoint.getX());
      toCompactableSpace.setValue(lowerTargetPoint.getY(), Double.MAX_VALUE, lowerTargetPoint.getX());
      if(compactableNeedsDummy && !context.isDummyBordersEnabled()) {
         return toCompactableSpace;
      } else {
         BorderLine lowerSourceBorder = newComp.getBorderLine(3).createCopy(false, false);
         toCompactableSpace.mergeWithMin(lowerSourceBorder);
         return toCompactableSpace;
      }
   }

   /**
    * Returns the point of the end with the smallest x among the source ends or target ends, or
    * null if there are none.
    */
   private static YPoint findMinPoint(ComponentBounds compactable, boolean source) {
      Iterable<ComponentBounds.EdgeEndpoint> edgeEndPoints = source?compactable.getSourceEnds():compactable.getTargetEnds();
      ComponentBounds.EdgeEndpoint minPoint = null;

      ComponentBounds.EdgeEndpoint currentMi;
      // The update clause stores currentMi back into minPoint. The strict comparison keeps the
      // first end on ties.
      for(Iterator iterator = edgeEndPoints.iterator(); iterator.hasNext(); minPoint = currentMi) {
         ComponentBounds.EdgeEndpoint currentHi = (ComponentBounds.EdgeEndpoint)iterator.next();
         currentMi = minPoint;
         if(minPoint == null || minPoint.getX() > currentHi.getX()) {
            currentMi = currentHi;
         }
      }

      return minPoint != null?minPoint.toPoint():null;
   }

   /**
    * Same as findMinPoint, but keeps the end with the largest x.
    */
   private static YPoint findMaxPoint(ComponentBounds compactable, boolean source) {
      Iterable<ComponentBounds.EdgeEndpoint> edgeEndPoints = source?compactable.getSourceEnds():compactable.getTargetEnds();
      ComponentBounds.EdgeEndpoint maxPoint = null;

      ComponentBounds.EdgeEndpoint currentMa;
      for(Iterator iterator = edgeEndPoints.iterator(); iterator.hasNext(); maxPoint = currentMa) {
         ComponentBounds.EdgeEndpoint currentHa = (ComponentBounds.EdgeEndpoint)iterator.next();
         currentMa = maxPoint;
         if(maxPoint == null || maxPoint.getX() < currentHa.getX()) {
            currentMa = currentHa;
         }
      }

      return maxPoint != null?maxPoint.toPoint():null;
   }

   /**
    * Both dummies use edge-to-edge distance; exactly one dummy uses the larger of node-to-edge and
    * edge-to-edge; neither uses the largest of all three. With node-node 20, node-edge 10 and
    * edge-edge 5, the results are 5, 10 and 20.
    */
   private static double computeMaxDistance(LayoutContext context, boolean compactableNeedsDummy, boolean newNeedsDummy) {
      return compactableNeedsDummy && newNeedsDummy?context.getMinEdgeToEdgeDistance():(compactableNeedsDummy?Math.max(context.getMinNodeToEdgeDistance(), context.getMinEdgeToEdgeDistance()):((newNeedsDummy?Math.max(context.getMinNodeToEdgeDistance(), context.getMinEdgeToEdgeDistance()):Math.max(context.getMinNodeToNodeDistance(), Math.max(context.getMinNodeToEdgeDistance(), context.getMinEdgeToEdgeDistance())))));
   }

   /**
    * Needs at least one out-edge. The common source of the first child supplies the reference
    * order.
    */
   private static void sortOutEdges(Node node, LayoutContext context) {
      Node neighbourSourceNode = context.getComponentBounds(node.firstOutEdge().target()).getSourceNode();
      IEdgeMap edgeIndices = Maps.createHashedEdgeMap();
      int counter = 0;
      // Numbers that source's out-edges 0, 1, 2 and so on in their cursor order.
      IEdgeCursor it = neighbourSourceNode.getOutEdgeCursor((Edge)null);

      while(it.ok()) {
         Edge edge = it.edge();
         edgeIndices.setInt(edge, counter++);
         it.next();
      }

      node.sortOutEdges(new SeriesParallelNodeLayouter.EdgeOrderComparator(context, edgeIndices));
   }

   /**
    * Splits the edge of the first target end with a new 1x1 node. The bounds' source and target
    * ends are replaced by the two new edges, and the dummy's bounds are merged in.
    */
   private void insertDummyNode(ComponentBounds componentBounds, LayoutContext context) {
      LayoutGraph layoutGraph = context.getGraph();
      INodeMap dummyNodeMap = context.getDummyNodeMap();
      IEdgeMap splitEdges = context.getSplitEdgeMap();
      Edge splitEdge = ((ComponentBounds.EdgeEndpoint)componentBounds.getTargetEnds().get(0)).getEdge();
      Node dummyNode = layoutGraph.createNode();
      INodeMap originalNodeMap = (INodeMap)context.getDummyRegistry().getNodeProvider(layoutGraph).getWrappingProvider();
      // The dummy is registered as its own original in the wrapping provider.
      originalNodeMap.set(dummyNode, dummyNode);
      layoutGraph.setSize(dummyNode, 1.0D, 1.0D);
      dummyNodeMap.set(dummyNode, new SeriesParallelLayout.OriginalEdgeData(splitEdge));
      componentBounds.addNode(dummyNode, layoutGraph);
      context.getDummyRegistry().registerDummy(dummyNode, splitEdge);
      Node sourceNode = componentBounds.getSourceNode();
      componentBounds.getSourceEnds().clear();
      // Creates the new edge from the source node to the dummy, inserted after splitEdge. It
      // copies the split edge's source point and source port constraint, so the layout keeps its
      // start.
      Edge newOutEdge = layoutGraph.createEdge(sourceNode, splitEdge, dummyNode, null, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
      layoutGraph.setSourcePointAbs(newOutEdge, layoutGraph.getSourcePointAbs(splitEdge));
      IDataAcceptor newOutEdgeSpc = context.getSourcePortConstraints();
      if(newOutEdgeSpc != null) {
         newOutEdgeSpc.set(newOutEdge, PortConstraint.getSPC(layoutGraph, splitEdge));
      }

      componentBounds.getSourceEnds().add(new ComponentBounds.EdgeEndpoint(newOutEdge, layoutGraph.getCenter(dummyNode)));
      Node targetNode = splitEdge.target();
      componentBounds.getTargetEnds().clear();
      // The second half runs from the dummy to the split edge's target and copies the target point
      // and target port constraint.
      Edge newInEdge = layoutGraph.createEdge(dummyNode, targetNode);
      layoutGraph.setTargetPointAbs(newInEdge, layoutGraph.getTargetPointAbs(splitEdge));
      IDataAcceptor newInEdgeTpc = context.getTargetPortConstraints();
      if(newInEdgeTpc != null) {
         newInEdgeTpc.set(newInEdge, PortConstraint.getTPC(layoutGraph, splitEdge));
      }

      componentBounds.getTargetEnds().add(new ComponentBounds.EdgeEndpoint(newInEdge, layoutGraph.getCenter(dummyNode)));
      // Records both halves of the split edge so that they can later be traced back to it.
      splitEdges.set(splitEdge, new SeriesParallelLayout.SplitEdgeInfo(true, newOutEdge, newInEdge));
      ComponentBounds dummyBounds = context.createComponentBounds(dummyNode);
      if(context.isDummyBordersEnabled()) {
         (new PortOffsetHelper(dummyNode, layoutGraph, dummyNodeMap, splitEdges)).assignPorts(dummyBounds, context, null, null);
      }

      componentBounds.merge(dummyBounds, true);
      // Both new edges receive the split edge's edge data.
      context.assignEdgeData(splitEdge, context.getEdgeData(splitEdge), newOutEdge);
      context.assignEdgeData(splitEdge, context.getEdgeData(splitEdge), newInEdge);
   }

   /**
    * Orders a node's out-edges by the index that sortOutEdges gave to each target component's
    * first source-end edge.
    */
   private static final class EdgeOrderComparator implements Comparator<Object> {
      private final LayoutContext context;
      private final IEdgeMap edgeIndices;

      public EdgeOrderComparator(LayoutContext context, IEdgeMap edgeIndices) {
         this.context = context;
         this.edgeIndices = edgeIndices;
      }

      @Override
      public final int compare(Object o1, Object o2) {
         Edge outEdge1 = (Edge)o1;
         Edge outEdge2 = (Edge)o2;
         ComponentBounds componentBounds1 = this.context.getComponentBounds(outEdge1.target());
         ComponentBounds componentBounds2 = this.context.getComponentBounds(outEdge2.target());
         // Only the first source end counts. Its edge must be one of the numbered out-edges of the
         // common source.
         Edge subOutEdge1 = ((ComponentBounds.EdgeEndpoint)componentBounds1.getSourceEnds().get(0)).getEdge();
         Edge subOutEdge2 = ((ComponentBounds.EdgeEndpoint)componentBounds2.getSourceEnds().get(0)).getEdge();
         return Comparators.compare(this.edgeIndices.getInt(subOutEdge1), this.edgeIndices.getInt(subOutEdge2));
      }
   }
}
