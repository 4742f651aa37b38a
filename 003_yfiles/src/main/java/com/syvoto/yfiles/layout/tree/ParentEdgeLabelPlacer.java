/*
 * Places the labels of a node's incoming edge in the space between its subtree and the parent. It
 * stacks them outward from the subtree's connector in the direction the parent connection leaves,
 * and grows the given SubtreeShape to reserve room for the labels and the extended connector. Both
 * placement methods resolve a direction, turn it into an edge Direction through the edge flow map,
 * let EdgeLabelOrientationSupport preprocess each label, sort the labels with LabelOrderKey, and
 * then position each one using findLabelSide. Label locations are stored relative to the node's
 * layout position. Two further helpers add the node's own label bounds and its halo to the shape.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class that handles the placement of generic labels of edges to a tree's parent.
 */
class ParentEdgeLabelPlacer {
   /**
    * The node whose first incoming edge supplies the labels; its layout position is the origin for
    * label locations, and it is the key for node labels and halos.
    */
   private Node node;
   private LayoutGraph layoutGraph;

   /**
    * Side codes returned by findLabelSide that say where a label goes relative to the connector
    * line; SIDE_ON_EDGE centers the label on that line.
    */
   private static final int SIDE_TOP = 0;
   private static final int SIDE_BOTTOM = 1;
   private static final int SIDE_RIGHT = 2;
   private static final int SIDE_LEFT = 3;
   private static final int SIDE_ON_EDGE = 4;

   ParentEdgeLabelPlacer(Node node,LayoutGraph layoutGraph) {
      this.node = node;
      this.layoutGraph = layoutGraph;
   }

   /**
    * Moves the shape's connector outward past every positive-sized label of the incoming edge,
    * adding a target point after each label and, at the end, a line segment from the original
    * connector to the final one. A negative direction value means the direction is taken from the
    * edge's port constraint.
    */
   void placeLabelsAtParentConnector(TreeLayout.SubtreeShape shape, ParentConnectorDirection direction, double labelDistance,double labelGap,EdgeLabelOrientationSupport edgeLabelOrientationSupport,IDataProvider labelLayoutData,IEdgeMap edgeFlow) {
      Edge edge = node.firstInEdge();
      // A node without an incoming edge, such as the root, has no parent connector to label.
      if(edge == null) return;

      if(labelLayoutData == null) return;

      LabelLayoutData[] linealLabels = (LabelLayoutData[])labelLayoutData.get(edge);
      // A lone label of zero width counts as no label at all, so the connector is left unchanged.
      if(linealLabels == null || linealLabels.length == 0 || (linealLabels.length == 1 && linealLabels[0].getWidth() == 0)) return;

      ParentConnectorDirection connectorDirection = direction;

      double connectorX;
      double connectorY;

      // Negative values mean no fixed direction, so the side of the constraint from
      // PortConstraint.getTPC decides; a missing constraint, or any side other than the four
      // compass sides, falls back to NORTH.
      if(connectorDirection.value() < 0) {
         PortConstraint pc = PortConstraint.getTPC(layoutGraph,edge);
         if(pc == null) {
            pc = PortConstraint.create(PortSide.ANY,false);
         }
         switch(pc.getSide()) {
            case NORTH:
               connectorDirection = ParentConnectorDirection.NORTH;
               break;
            case EAST:
               connectorDirection = ParentConnectorDirection.EAST;
               break;
            case SOUTH:
               connectorDirection = ParentConnectorDirection.SOUTH;
               break;
            case WEST:
               connectorDirection = ParentConnectorDirection.WEST;
               break;
            default:
               connectorDirection = ParentConnectorDirection.NORTH;
               break;
         }
      }

      // The start values keep the original connector as one end of the line segment added after
      // the loop, while connectorX and connectorY are advanced for each label.
      connectorX = shape.getConnectorX();
      connectorY = shape.getConnectorY();

      double startX = connectorX;
      double startY = connectorY;

      // Its x and y convert between the absolute positions computed below and the node-relative
      // label locations.
      INodeLayout nodeLayout = layoutGraph.getNodeLayout(node);

      // Computed once for the edge and shared by label preprocessing and findLabelSide.
      Direction labelDirection = toEdgeDirection(edge,connectorDirection,edgeFlow);

      YList orderKeyList = new YList();
      for(int i = 0;i < linealLabels.length;i++) {
         LabelLayoutData currentLabel = linealLabels[i];
         edgeLabelOrientationSupport.preProcessLabel(layoutGraph, currentLabel,labelDirection);
         // Preprocessing may change the bounds, so the size check comes after it; labels with zero
         // or negative width or height are never placed.
         if(currentLabel.getBounds().getWidth() > 0 && currentLabel.getBounds().getHeight() > 0) {
           orderKeyList.add(new LabelOrderKey(currentLabel,i,edgeFlow.getBool(edge)));
         }
      }
      // Sorting by LabelOrderKey fixes the placement order: target labels come first, then center
      // labels, then the rest, with the order flipped when the edge flow marks the edge as
      // reversed.
      orderKeyList.sort();

      for(Iterator it = orderKeyList.iterator(); it.hasNext(); ) {
         LabelOrderKey orderKey = (LabelOrderKey) it.next();
         LabelLayoutData labelData = orderKey.labelData;
         // Must be read while the iterator still points at this element; it is true only for the
         // final sorted label, which gets the extra distance reservation.
         boolean lastLabel = !it.hasNext();

         double labelWidth = labelData.getWidth();
         double labelHeight = labelData.getHeight();

         PreferredPlacementDescriptor placementDescriptor = labelData.getPreferredPlacementDescriptor();

         // Negative distances from the descriptor are clamped to zero, so side offsets only push a
         // label away from the connector line.
         double placementDistance = Math.max(0.0d,placementDescriptor.getDistanceToEdge());

         double labelX = 0;
         double labelY = 0;

         // For the vertical directions only SIDE_LEFT and SIDE_RIGHT shift the label, and for the
         // horizontal ones only SIDE_TOP and SIDE_BOTTOM; any other code centers it on the
         // connector line.
         int labelSide = findLabelSide(labelData, labelDirection);

          // Example for NORTH with shape min y 100, label height 20, labelDistance 5 and labelGap
          // 3: labelY is 75 and the connector moves to y 72. With connectorX 50, width 40,
          // placement distance 4 and SIDE_LEFT, labelX is 50 - 40 - 4 = 6.
          switch (connectorDirection) {
            case NORTH:
               labelY = shape.getMinY() - labelHeight - labelDistance;
               if(labelSide == SIDE_LEFT) {
                  labelX = connectorX - labelWidth - placementDistance;
               } else if(labelSide == SIDE_RIGHT) {
                  labelX = connectorX + placementDistance;
               } else {
                  labelX = connectorX - labelWidth * 0.5;
               }
               // The new connector y is measured from the shape's current minimum rather than from
               // the previous connector, plus the gap, and a target point records this bend.
               connectorY = shape.getMinY() - labelHeight - labelDistance - labelGap;
               shape.addTargetPoint(connectorX,connectorY);
               break;
            case EAST:
               labelX = shape.getMaxX() + labelDistance;
               if(labelSide == SIDE_TOP) {
                  labelY = connectorY - labelHeight - placementDistance;
               } else if(labelSide == SIDE_BOTTOM) {
                  labelY = connectorY + placementDistance;
               } else {
                  labelY = connectorY - labelHeight * 0.5;
               }
               // EAST mirrors NORTH along x: the label starts labelDistance to the right of the
               // shape's max x, and the connector ends labelGap past the label's right edge.
               connectorX = shape.getMaxX() + labelWidth + labelDistance + labelGap;
               shape.addTargetPoint(connectorX,connectorY);
               break;
            case SOUTH:
               // SOUTH mirrors NORTH downward, measuring from the shape's max y.
               labelY = shape.getMaxY() + labelDistance;
               if(labelSide == SIDE_RIGHT) {
                  labelX = connectorX + placementDistance;
               } else if(labelSide == SIDE_LEFT) {
                  labelX = connectorX - labelWidth - placementDistance;
               } else {
                  labelX = connectorX - labelWidth * 0.5;
               }
               connectorY = shape.getMaxY() + labelHeight + labelDistance + labelGap;
               shape.addTargetPoint(connectorX,connectorY);
               break;
            case WEST:
               // WEST puts the label's right edge labelDistance to the left of the shape's min x.
               labelX = shape.getMinX() - labelWidth - labelDistance;
               if(labelSide == SIDE_BOTTOM) {
                  labelY = connectorY + placementDistance;
               } else if(labelSide == SIDE_TOP) {
                  labelY = connectorY - labelHeight - placementDistance;
               } else {
                  labelY = connectorY - labelHeight * 0.5;
               }
               connectorX = shape.getMinX() - labelWidth - labelDistance - labelGap;
               shape.addTargetPoint(connectorX,connectorY);
               break;
            default:
               throw new IllegalStateException("Should not reach");
         }
         // setLocation takes coordinates relative to the node's layout position, so the node's x
         // and y are subtracted; the bounds box is then moved back by the same amount to give
         // absolute coordinates for the shape.
         labelData.setLocation(labelX - nodeLayout.getX(),labelY - nodeLayout.getY());
         YOrientedRectangle boundsBox = new YOrientedRectangle(labelData.getBounds());
         boundsBox.moveBy(nodeLayout.getX(),nodeLayout.getY());
         shape.b(boundsBox);

         //the last label additionally reserves the label distance beyond it
         if(lastLabel) {
            // In the example above, NORTH gives dY -5, so the connector ends at y 67 and a copy of
            // the box shifted 5 upward is also passed to shape.b.
            double dX = 0;
            double dY = 0;
            switch(connectorDirection) {
               case NORTH:
                  dY = -labelDistance;
                  break;
               case EAST:
                  dX = labelDistance;
                  break;
               case SOUTH:
                  dY = labelDistance;
                  break;
               case WEST:
                  dX = -labelDistance;
                  break;
            }

            boundsBox.moveBy(dX,dY);
            shape.b(boundsBox);
            connectorX += dX;
            connectorY += dY;
         }
      }

      //create an edge
      shape.addLineSegment(startX,startY,connectorX,connectorY);
   }


   /**
    * Works like placeLabelsAtParentConnector, with these differences: it collects labels from
    * every incoming edge of the node, takes the direction as a byte, adds no label gap, and adds a
    * target point and line segment only once at the end when addTargetPoint is set. The first
    * incoming edge still decides the port constraint and the edge direction.
    */
   void placeLabelsOnMergedChains(TreeLayout.SubtreeShape shape, byte parentConnectorDirection, double labelDistance, EdgeLabelOrientationSupport edgeLabelOrientationSupport, boolean addTargetPoint,IDataProvider labelLayoutDataProvider, IEdgeMap edgeFlow) {
      Edge edge = node.firstInEdge();
      if(edge == null) return;
      if(labelLayoutDataProvider == null) return;

      // Labels of all in-edges are concatenated in cursor order, skipping edges without label
      // data; each label's position in this list becomes its LabelOrderKey index.
      List linealLabelList = new ArrayList();
      for(IEdgeCursor inec = node.getInEdgeCursor((Edge) null); inec.ok(); inec.next()) {
         LabelLayoutData[] aggregatedLabels = (LabelLayoutData[]) labelLayoutDataProvider.get(inec.edge());
         if(aggregatedLabels != null) {
            linealLabelList.addAll(Arrays.asList(aggregatedLabels));
         }
      }
      // Applies the single-edge method's rule for an empty list or a single zero-width label, here
      // to the combined list.
      if(linealLabelList.isEmpty() || (linealLabelList.size() == 1 && (((LabelLayoutData) linealLabelList.get(0)).getWidth() == 0))) return;

      if(parentConnectorDirection < 0) {
         PortConstraint pc = PortConstraint.getTPC(layoutGraph,edge);
         if(pc == null) {
            pc = PortConstraint.create(PortSide.ANY,false);
         }
         switch(pc.getSide()) {
            case NORTH:
               parentConnectorDirection = (byte) ParentConnectorDirection.NORTH.value();
               break;
            case EAST:
               parentConnectorDirection = (byte) ParentConnectorDirection.EAST.value();
               break;
            case SOUTH:
               parentConnectorDirection = (byte) ParentConnectorDirection.SOUTH.value();
               break;
            case WEST:
               parentConnectorDirection = (byte) ParentConnectorDirection.WEST.value();
               break;
            default:
               parentConnectorDirection = (byte) ParentConnectorDirection.NORTH.value();
               break;
         }
      }
      // Once a negative value has been resolved to a compass side, the byte is converted to the
      // enum used by the rest of the method.
      ParentConnectorDirection connectorDirection = ParentConnectorDirection.fromOrdinal(parentConnectorDirection);

      double connectorX = shape.getConnectorX();
      double connectorY = shape.getConnectorY();

      double startX = connectorX;
      double startY = connectorY;

      INodeLayout nodeLayout = layoutGraph.getNodeLayout(node);

      Direction labelDirection = toEdgeDirection(edge,connectorDirection,edgeFlow);

      YList orderKeyList = new YList();
      for(int i = 0;i < linealLabelList.size();i++) {
         LabelLayoutData currentLabel = (LabelLayoutData) linealLabelList.get(i);
         edgeLabelOrientationSupport.preProcessLabel(layoutGraph,currentLabel,labelDirection);
         if(currentLabel.getBounds().getWidth() > 0 && currentLabel.getBounds().getHeight() > 0) {
           orderKeyList.add(new LabelOrderKey(currentLabel,i,edgeFlow.getBool(edge)));
         }
      }
      orderKeyList.sort();

      for(Iterator it = orderKeyList.iterator(); it.hasNext(); ) {
         LabelOrderKey orderKey = (LabelOrderKey) it.next();
         LabelLayoutData labelData = orderKey.labelData;
         boolean lastLabel = !it.hasNext();

         double labelWidth = labelData.getWidth();
         double labelHeight = labelData.getHeight();

         PreferredPlacementDescriptor placementDescriptor = labelData.getPreferredPlacementDescriptor();

         double placementDistance = Math.max(0.0d,placementDescriptor.getDistanceToEdge());

         double labelX = 0;
         double labelY = 0;

         int labelSide = findLabelSide(labelData,labelDirection);

         switch (connectorDirection) {
            case NORTH:
               labelY = shape.getMinY() - labelHeight - labelDistance;
               if(labelSide == SIDE_LEFT) {
                  labelX = connectorX - labelWidth - placementDistance;
               } else if(labelSide == SIDE_RIGHT) {
                  labelX = connectorX + placementDistance;
               } else {
                  labelX = connectorX - labelWidth * 0.5;
               }
               // Without labelGap the connector ends exactly at the label's outer edge, and no
               // per-label target points are added here.
               connectorY = shape.getMinY() - labelHeight - labelDistance;
               break;
            case EAST:
               labelX = shape.getMaxX() + labelDistance;
               if(labelSide == SIDE_TOP) {
                  labelY = connectorY - labelHeight - placementDistance;
               } else if(labelSide == SIDE_BOTTOM) {
                  labelY = connectorY + placementDistance;
               } else {
                  labelY = connectorY - labelHeight * 0.5;
               }
               connectorX = shape.getMaxX() + labelWidth + labelDistance;
               break;
            case SOUTH:
               labelY = shape.getMaxY() + labelDistance;
               if(labelSide == SIDE_RIGHT) {
                  labelX = connectorX + placementDistance;
               } else if(labelSide == SIDE_LEFT) {
                  labelX = connectorX - labelWidth - placementDistance;
               } else {
                  labelX = connectorX - labelWidth * 0.5;
               }
               connectorY = shape.getMaxY() + labelHeight + labelDistance;
               break;
            case WEST:
               labelX = shape.getMinX() - labelWidth - labelDistance;
               if(labelSide == SIDE_BOTTOM) {
                  labelY = connectorY + placementDistance;
               } else if(labelSide == SIDE_TOP) {
                  labelY = connectorY - labelHeight - placementDistance;
               } else {
                  labelY = connectorY - labelHeight * 0.5;
               }
               connectorX = shape.getMinX() - labelWidth - labelDistance;
               break;
            default:
               throw new IllegalStateException("Should not reach");
         }
         labelData.setLocation(labelX - nodeLayout.getX(),labelY - nodeLayout.getY());
         YOrientedRectangle boundsBox = new YOrientedRectangle(labelData.getBounds());
         boundsBox.moveBy(nodeLayout.getX(),nodeLayout.getY());
         shape.b(boundsBox);

         //the last label additionally reserves the label distance beyond it
         if(lastLabel) {
            double dX = 0;
            double dY = 0;
            // This switch handles NORTH through its default branch, so any direction other than
            // EAST, SOUTH or WEST reserves the distance upward.
            switch(connectorDirection) {
               case EAST:
                  dX = labelDistance;
                  break;
               case SOUTH:
                  dY = labelDistance;
                  break;
               case WEST:
                  dX = -labelDistance;
                  break;
               default:
                  dY = -labelDistance;
                  break;
            }

            boundsBox.moveBy(dX,dY);
            shape.b(boundsBox);
            connectorX += dX;
            connectorY += dY;
         }
      }
      // When addTargetPoint is false, the computed connector end is discarded and only the label
      // bounds reach the shape.
      if(addTargetPoint) {
         shape.addTargetPoint(connectorX,connectorY);
         shape.addLineSegment(startX,startY,connectorX,connectorY);
      }
   }

   /**
    * Returns the actual Direction for a parent connection direction for a specific in-edge.
    */
   private Direction toEdgeDirection(Edge inEdge, ParentConnectorDirection parentConnectorDirection, IEdgeMap edgeFlow) {
      // The edge flow flag flips the result. Without it, the direction points from the parent side
      // toward the node: NORTH gives DOWN and EAST gives LEFT, while a reversed NORTH gives UP.
      boolean reversed = edgeFlow.getBool(inEdge);
      switch(parentConnectorDirection) {
         case NORTH:
            if(reversed) return Direction.UP;
            else return Direction.DOWN;
         case EAST:
            if(reversed) return Direction.RIGHT;
            else return Direction.LEFT;
         case SOUTH:
            if(reversed) return Direction.DOWN;
            else return Direction.UP;
         case WEST:
            if(reversed) return Direction.LEFT;
            else return Direction.RIGHT;
         default:
            throw new IllegalStateException("Unknown node placer direction "+ parentConnectorDirection);
      }
   }

   /**
    * Maps the descriptor's side preference and the edge direction to a side code. An on-edge
    * preference wins first; otherwise the checks run in the order LEFT, RIGHT, TOP, BOTTOM, the
    * first match returns, and any combination none of them covers yields SIDE_ON_EDGE.
    */
   private int findLabelSide(LabelLayoutData labelData, Direction labelDirection) {
      PreferredPlacementDescriptor placementDescriptor = labelData.getPreferredPlacementDescriptor();

      if(placementDescriptor.isOnEdge()) {
         return SIDE_ON_EDGE;
      }

      // lr and ud group the horizontal and vertical directions for the absolute side checks, which
      // ignore which way along the axis the edge runs.
      boolean lr = false;
      if(labelDirection == Direction.LEFT)
         lr = true;
      else if(labelDirection == Direction.RIGHT)
         lr = true;

      boolean ud = false;
      if(labelDirection == Direction.UP || labelDirection == Direction.DOWN)
         ud = true;

      // For flow-relative sides the result depends on the direction: a label right of an edge
      // running DOWN lands on SIDE_LEFT, while a label right of an edge running UP lands on
      // SIDE_RIGHT.
      if(placementDescriptor.isSideRelativeToEdgeFlow() && labelDirection == Direction.UP
          && placementDescriptor.isLeftOfEdge())
         return SIDE_LEFT;

      if(placementDescriptor.isSideRelativeToEdgeFlow() && labelDirection == Direction.DOWN
          && placementDescriptor.isRightOfEdge())
         return SIDE_LEFT;

      // Both absolute variants map left-of-edge to SIDE_LEFT on vertical edges. They differ only
      // on horizontal edges, where a left label becomes TOP with left in north and BOTTOM with
      // right in north.
      if(placementDescriptor.isSideAbsoluteWithLeftInNorth() && ud
          && placementDescriptor.isLeftOfEdge())
         return SIDE_LEFT;

      if(placementDescriptor.isSideAbsoluteWithRightInNorth() && ud
          && placementDescriptor.isLeftOfEdge())
         return SIDE_LEFT;



      if(placementDescriptor.isSideRelativeToEdgeFlow() && labelDirection == Direction.UP
          && placementDescriptor.isRightOfEdge())
         return SIDE_RIGHT;

      if(placementDescriptor.isSideRelativeToEdgeFlow() && labelDirection == Direction.DOWN
          && placementDescriptor.isLeftOfEdge())
         return SIDE_RIGHT;

      if(placementDescriptor.isSideAbsoluteWithLeftInNorth() && ud
          && placementDescriptor.isRightOfEdge())
         return SIDE_RIGHT;

      if(placementDescriptor.isSideAbsoluteWithRightInNorth() && ud
          && placementDescriptor.isRightOfEdge())
         return SIDE_RIGHT;


      // On horizontal edges, a flow-relative label right of an edge running LEFT, or left of an
      // edge running RIGHT, goes to SIDE_TOP.
      if(placementDescriptor.isSideRelativeToEdgeFlow() && labelDirection == Direction.LEFT
          && placementDescriptor.isRightOfEdge())
         return SIDE_TOP;

      if(placementDescriptor.isSideRelativeToEdgeFlow() && labelDirection == Direction.RIGHT
          && placementDescriptor.isLeftOfEdge())
         return SIDE_TOP;

      if(placementDescriptor.isSideAbsoluteWithLeftInNorth() && lr
          && placementDescriptor.isLeftOfEdge())
         return SIDE_TOP;

      if(placementDescriptor.isSideAbsoluteWithRightInNorth() && lr
          && placementDescriptor.isRightOfEdge())
         return SIDE_TOP;

      if(placementDescriptor.isSideRelativeToEdgeFlow() && labelDirection == Direction.LEFT
          && placementDescriptor.isLeftOfEdge())
         return SIDE_BOTTOM;

      if(placementDescriptor.isSideRelativeToEdgeFlow() && labelDirection == Direction.RIGHT
          && placementDescriptor.isRightOfEdge())
         return SIDE_BOTTOM;

      if(placementDescriptor.isSideAbsoluteWithLeftInNorth() && lr
          && placementDescriptor.isRightOfEdge())
         return SIDE_BOTTOM;

      if(placementDescriptor.isSideAbsoluteWithRightInNorth() && lr
          && placementDescriptor.isLeftOfEdge())
         return SIDE_BOTTOM;


      return SIDE_ON_EDGE;
   }

   /**
    * Adds the bounds of the node's own labels to the shape. Label bounds are read as offsets from
    * the node's center, so the center is added to each bounding box's corner.
    */
   void addLabelBoundsToShape(TreeLayout.SubtreeShape shape, IDataProvider labelLayoutDataProvider) {
      INodeLayout nodeLayout = layoutGraph.getNodeLayout(node);
      if(labelLayoutDataProvider != null) {
         LabelLayoutData[] linealLabels = (LabelLayoutData[])labelLayoutDataProvider.get(node);
         // Nothing is added when the provider has no labels for this node, and a missing provider
         // adds nothing either.
         if(linealLabels == null) return;

         double centerX = nodeLayout.getX() + nodeLayout.getWidth() / 2.0;
         double centerY = nodeLayout.getY() + nodeLayout.getHeight() / 2.0;
         for(int i = 0;i < linealLabels.length;i++) {
            LabelLayoutData currentLabel = linealLabels[i];
            // Labels without positive width and height are skipped, as with edge labels.
            if(!(currentLabel.getBounds().getWidth() > 0) || !(currentLabel.getBounds().getHeight() > 0))
               continue;

            YRectangle box = currentLabel.getBounds().getBoundingBox();
            shape.addBoundsToShape(box.x + centerX, box.y + centerY, box.width,box.height);
         }
      }
   }

   /**
    * Adds the node's bounding box enlarged by its halo on each side. For example, a 30 by 20 node
    * at (0,0) with left halo 5 and top halo 2 gives a box starting at (-5,-2), 35 plus the right
    * halo wide and 22 plus the bottom halo high.
    */
   void addNodeHaloToShape(TreeLayout.SubtreeShape shape, IDataProvider nodeHalosDp) {
      NodeHalo halo = getNodeHalo(nodeHalosDp);
      if(halo != null) {
         YRectangle nodeBounds = layoutGraph.getBoundingBox(node);
         shape.addBoundsToShape(nodeBounds.getX() - halo.left, nodeBounds.getY() - halo.top, nodeBounds.getWidth() + halo.left + halo.right, nodeBounds.getHeight() + halo.top + halo.bottom);
      }
   }

  /**
   * Returns the node halo of this node, or {@link NodeHalo#ZERO_HALO} if none is provided.
   */
  private NodeHalo getNodeHalo(IDataProvider nodeHalosDp) {
     // A missing provider and a missing entry both fall back to NodeHalo.ZERO_HALO, so callers
     // never receive null.
     if (nodeHalosDp != null) {
       NodeHalo halo = (NodeHalo) nodeHalosDp.get(node);
       if (halo != null) {
         return halo;
       }
     }
     return NodeHalo.ZERO_HALO;
  }

   /**
    * Sort key for edge labels; comparison uses only the preferred placement along the edge and the
    * reversed flag, never the stored index.
    */
   private static final class LabelOrderKey implements Comparable {
     LabelOrderKey(LabelLayoutData labelData, int index, boolean reversed) {
       this.labelData = labelData;
       this.index = index;
       this.reversed = reversed;
     }

     public final int compareTo(Object o) {
       LabelOrderKey otherKey = (LabelOrderKey) o;
       PreferredPlacementDescriptor myPlace = labelData.getPreferredPlacementDescriptor();
       PreferredPlacementDescriptor otherPlace = otherKey.labelData.getPreferredPlacementDescriptor();

       // Target maps to -1, center to 0 and anything else to +1, so an ascending sort puts target
       // labels first in placement order unless the reversed flag negates both values.
       int myOrder = myPlace.isAtTarget() ? -1 : myPlace.isAtCenter() ? 0 : +1;
       if(reversed) myOrder *= -1;

       int otherOrder = otherPlace.isAtTarget() ? -1 : otherPlace.isAtCenter() ? 0 : +1;
       if(reversed) otherOrder *= -1;

       // Both values lie in -1..1, so the difference stays within -2..2 and cannot overflow; equal
       // placements compare as 0.
       return myOrder - otherOrder;
     }

     LabelLayoutData labelData;
     int index;
     private boolean reversed;
   }
}
