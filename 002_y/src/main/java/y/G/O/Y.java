/*
 * Holds settings the tree placers read and B_2, the record of a placed subtree: four border lines,
 * running bounds, the root's node box, a connector and the points of the edge to the parent. A
 * shape starts from one node and grows by rectangles, segments and edge points. It takes in child
 * shapes with ā(B_2) and moves as a whole with Ą, carrying its member nodes and the bends between
 * them. Sides 0 and 3 go through mergeMin, sides 1 and 2 through mergeMax.
 */
package y.G.O;

import java.util.ArrayList;
import java.util.List;

import y.G.mA;

/**
 * Keys and helpers of the generic tree layout, and the outline of a placed subtree ({@link B_2}).
 */
public class Y {
   /** Data provider key that marks the nodes that may be used as roots. */
   public static final Object അ = "y.G.O.Y.SELECTED_ROOT";

   /** Data provider key that holds the settings of each node with several parents. */
   public static final Object ഔ = "y.G.O.Y.MULTI_PARENT_DESCRIPTOR";

   /**
    * Sorts the given outgoing edges of the node with the given comparator; the list stays as it is
    * without one, since this layout holds no edge order of its own.
    */
   public void ā(y.A.V node, y.A.A_2 edges, java.util.Comparator comparator) {
      // With a null comparator the edges keep their order.
      if (comparator != null) {
         edges.sort(comparator);
      }
   }

   /** The order of the out-edges of each node, or null to keep the order of the graph. */
   private java.util.Comparator edgeOrder;

   /** Whether the labels of the edges to the children are placed together with the subtrees. */
   private boolean edgeLabeling;

   /** The port assignment of the nodes that have none of their own. */
   private DA portAssignment = new a((byte) 0);

   /** Turns the edge labels placed with the subtrees. */
   private final y.G.sA labelSupport = new y.G.sA();

   /** The label layouts ({@link y.G.S_2} arrays) of the edges, or null. */
   private y.A.L edgeLabels;

   /** Tells for each edge whether it points downwards in the layout, or null. */
   private y.A.M edgeDirections;

   /** Tells whether the labels of the edges to the children are placed together with the subtrees. */
   public boolean isEdgeLabeling() {
      return this.edgeLabeling;
   }

   /** Sorts the out-edges of the node in the order of this layout, if it has one. */
   public void Ŋ(y.A.V node) {
      // A node with at most one out-edge has nothing to sort.
      if (this.edgeOrder != null && node.outDegree() > 1) {
         node.sortOutEdges(this.edgeOrder);
      }
   }

   /** Creates the shape of the given node alone. */
   public B_2 ŗ(y.A.V node) {
      // The node's graph must be an mA, or the cast throws ClassCastException.
      return new B_2((mA) node.getGraph(), node);
   }

   /** Returns the helper that turns the edge labels placed with the subtrees. */
   public y.G.sA getLabelSupport() {
      return this.labelSupport;
   }

   /** Returns the label layouts of the edges, or null. */
   public y.A.L getEdgeLabels() {
      return this.edgeLabels;
   }

   /** Returns the map that tells for each edge whether it points downwards, or null. */
   public y.A.M getEdgeDirections() {
      return this.edgeDirections;
   }

   /** Returns the port assignment of the nodes that have none of their own. */
   public DA getPortAssignment() {
      return this.portAssignment;
   }

   /** Tells whether the node has exactly one child. */
   public static boolean Ĉ(y.A.V node, mA graph) {
      // Only the out-degree decides; in-edges do not count.
      return node.outDegree() == 1;
   }

   /**
    * The outline of a placed subtree: its border lines on the four sides (0 north, 1 east,
    * 2 south, 3 west), its bounds, the connector where the edge to the parent ends, and the points
    * of that edge beginning next to the connector.
    */
   public static class B_2 {
      private final mA graph;
      private final y.A.V root;
      private final y.I.P[] borders = new y.I.P[4];
      /**
       * Bounds start at the opposite extremes, so the first extend sets all four; until then min
       * exceeds max.
       */
      private double minX = Double.MAX_VALUE;
      private double minY = Double.MAX_VALUE;
      private double maxX = -Double.MAX_VALUE;
      private double maxY = -Double.MAX_VALUE;
      private double connectorX;
      private double connectorY;
      /**
       * The newest point is inserted at index 0, so the list runs from the connector towards the
       * parent.
       */
      private final List targetPoints = new ArrayList();
      private final B_3 nodeBox;
      /**
       * One object, refilled by every call to Č, so each caller sees later changes.
       */
      private final A_2 bounds = new A_2();
      // the nodes that move with the shape
      private final List members = new ArrayList();

      /**
       * Starts with the box of the root. The connector is the end of the edge from the parent, or
       * the center of the root if it has none.
       */
      public B_2(mA graph, y.A.V root) {
         this.graph = graph;
         this.root = root;
         this.members.add(root);
         double x = graph.Ė(root);
         double y = graph.ď(root);
         double w = graph.Ē(root);
         double h = graph.ę(root);
         // The root box seeds both the node box and all four border lines.
         this.nodeBox = new B_3(x, y, w, h);
         this.ā(x, y, w, h);
         // Only the first in-edge counts, so a node with several parents connects to the first
         // one.
         y.A.J in = root.firstInEdge();
         if (in != null) {
            y.I.O p = graph.Đ(in);
            this.connectorX = p.ā();
            this.connectorY = p.Ă();
         } else {
            this.connectorX = graph.Ĕ(root);
            this.connectorY = graph.Đ(root);
         }
      }

      /** Returns the root of the subtree. */
      public y.A.V getRoot() {
         return this.root;
      }

      /** Returns the graph of the subtree. */
      public mA getGraph() {
         return this.graph;
      }

      /** Returns the smallest x of the shape. */
      public double getMinX() {
         return this.minX;
      }

      /** Returns the smallest y of the shape. */
      public double getMinY() {
         return this.minY;
      }

      /** Returns the largest x of the shape. */
      public double getMaxX() {
         return this.maxX;
      }

      /** Returns the largest y of the shape. */
      public double getMaxY() {
         return this.maxY;
      }

      /** Returns the x coordinate of the connector. */
      public double getConnectorX() {
         return this.connectorX;
      }

      /** Returns the y coordinate of the connector. */
      public double getConnectorY() {
         return this.connectorY;
      }

      /** Returns the border line of the given side, or null if the shape has none there. */
      public y.I.P ā(int side) {
         return this.borders[side];
      }

      /** Replaces the border line of the given side. */
      public void ā(int side, y.I.P line) {
         this.borders[side] = line;
      }

      /** Returns the bounds of the whole subtree. */
      public A_2 Č() {
         // The bounds are rebuilt from the running min and max values, so Ą need not move this
         // object.
         this.bounds.Ă(this.minX, this.maxX, this.minY, this.maxY);
         return this.bounds;
      }

      /** Returns the box of the root node. */
      public B_3 getNodeBox() {
         return this.nodeBox;
      }

      /** Returns the points of the edge to the parent, beginning next to the connector. */
      public List getTargetPoints() {
         return this.targetPoints;
      }

      /** Adds a rectangle to the shape. */
      public void ā(double x, double y, double width, double height) {
         // Example: the rectangle 10, 20, 30, 40 gives north 10..40 at 20, east 20..60 at 40,
         // south 10..40 at 60 and west 20..60 at 10.
         this.extend(x, y, x + width, y + height);
         this.mergeMin(0, x, x + width, y);
         this.mergeMax(1, y, y + height, x + width);
         this.mergeMax(2, x, x + width, y + height);
         this.mergeMin(3, y, y + height, x);
      }

      /** Adds the bounding rectangle of the oriented box to the shape. */
      public void ā(y.I.N box) {
         y.I.M rect = box.ā();
         this.ā(rect.x, rect.y, rect.ʴ, rect.ʳ);
      }

      /**
       * Adds a line segment to the shape. Each side gets the segment's extent that faces it, over
       * the positions the segment covers.
       */
      public void Ă(double x1, double y1, double x2, double y2) {
         // A slanted segment counts like its bounding box: (0,0)–(10,20) gives north 0..10 at 0,
         // south 0..10 at 20, east 0..20 at 10 and west 0..20 at 0.
         double left = Math.min(x1, x2);
         double right = Math.max(x1, x2);
         double top = Math.min(y1, y2);
         double bottom = Math.max(y1, y2);
         this.extend(left, top, right, bottom);
         this.mergeMin(0, left, right, top);
         this.mergeMax(1, top, bottom, right);
         this.mergeMax(2, left, right, bottom);
         this.mergeMin(3, top, bottom, left);
      }

      /**
       * Adds a point to the edge to the parent; it becomes the new connector, and the line from the
       * old connector to it becomes part of the shape.
       */
      public void Ă(double x, double y) {
         // The segment is added from the old connector before that connector is pushed. Example:
         // connector (0,0), adding (0,10) then (5,10) leaves the points (0,10), (0,0) and the
         // connector (5,10).
         this.Ă(this.connectorX, this.connectorY, x, y);
         this.targetPoints.add(0, new y.I.O(this.connectorX, this.connectorY));
         this.connectorX = x;
         this.connectorY = y;
      }

      /**
       * Moves the shape by the given offsets, and with it its nodes (the root and the nodes of the
       * shapes added by {@link #ā(B_2)}) and the bends of the edges between them.
       */
      public void Ą(double dx, double dy) {
         // A zero move returns at once and leaves everything untouched.
         if (dx == 0 && dy == 0) {
            return;
         }
         for (int side = 0; side < 4; side++) {
            if (this.borders[side] != null) {
               // north and south run along x with y values, east and west along y with x values
               boolean horizontal = side == 0 || side == 2;
               this.borders[side].addOffset(horizontal ? dx : dy);
               this.borders[side].addValueOffset(horizontal ? dy : dx);
            }
         }
         this.minX += dx;
         this.maxX += dx;
         this.minY += dy;
         this.maxY += dy;
         this.connectorX += dx;
         this.connectorY += dy;
         this.nodeBox.ā(dx, dy);
         // Points are replaced with new objects rather than changed in place.
         for (int i = 0; i < this.targetPoints.size(); i++) {
            y.I.O p = (y.I.O) this.targetPoints.get(i);
            this.targetPoints.set(i, new y.I.O(p.ā() + dx, p.Ă() + dy));
         }
         // Only edges between two members get their bends moved; the edge into the root from
         // outside the shape is not touched.
         java.util.Set inside = new java.util.HashSet(this.members);
         for (int m = 0; m < this.members.size(); m++) {
            y.A.V v = (y.A.V) this.members.get(m);
            this.graph.ă(v, dx, dy);
            for (y.A.J e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
               if (!inside.contains(e.target())) {
                  continue;
               }
               y.G.T_2 path = this.graph.Ē(e);
               for (int i = 0; i < path.pointCount(); i++) {
                  y.I.O p = path.getPoint(i);
                  path.setPoint(i, p.ā() + dx, p.Ă() + dy);
               }
            }
         }
      }

      /**
       * Adds the outline of the other shape to this one: the north and west border lines keep the
       * smaller values, the east and south ones the larger values, and the bounds grow to hold both.
       * The nodes of the other shape move with this one from now on.
       */
      public void ā(B_2 other) {
         // The other shape's connector, node box and target points are not taken over; only its
         // border lines, bounds and members are.
         for (int side = 0; side < 4; side++) {
            y.I.P line = other.borders[side];
            if (line == null) {
               continue;
            }
            if (this.borders[side] == null) {
               // The first line for a side is taken through line.ā(false, false) rather than
               // stored as it is.
               this.borders[side] = line.ā(false, false);
            } else if (side == 0 || side == 3) {
               this.borders[side].ă(line);
            } else {
               this.borders[side].ą(line);
            }
         }
         this.extend(other.minX, other.minY, other.maxX, other.maxY);
         this.members.addAll(other.members);
      }

      /**
       * Widens the running bounds to hold the given box; nothing ever shrinks them.
       */
      private void extend(double left, double top, double right, double bottom) {
         this.minX = Math.min(this.minX, left);
         this.minY = Math.min(this.minY, top);
         this.maxX = Math.max(this.maxX, right);
         this.maxY = Math.max(this.maxY, bottom);
      }

      /**
       * The first range for a side creates its line; later ranges go to ă, while mergeMax hands
       * them to Ă.
       */
      private void mergeMin(int side, double min, double max, double value) {
         if (this.borders[side] == null) {
            this.borders[side] = new y.I.P(min, max, value);
         } else {
            this.borders[side].ă(min, max, value);
         }
      }

      private void mergeMax(int side, double min, double max, double value) {
         if (this.borders[side] == null) {
            this.borders[side] = new y.I.P(min, max, value);
         } else {
            this.borders[side].Ă(min, max, value);
         }
      }

      /**
       * Bounds given by their smallest and largest x and y.
       */
      public static class A_2 {
         private double minX;
         private double maxX;
         private double minY;
         private double maxY;

         /**
          * Starts with min above max, so Ă() is negative until bounds are set.
          */
         public A_2() {
            this.minX = Double.MAX_VALUE;
            this.maxX = -Double.MAX_VALUE;
            this.minY = Double.MAX_VALUE;
            this.maxY = -Double.MAX_VALUE;
         }

         /** Returns the smallest y. */
         public double getMinY() {
            return this.minY;
         }

         /** Returns the height, the distance from the smallest to the largest y. */
         public double Ă() {
            return this.maxY - this.minY;
         }

         /** Returns the smallest x. */
         public double getMinX() {
            return this.minX;
         }

         /** Returns the largest x. */
         public double getMaxX() {
            return this.maxX;
         }

         /** Returns the largest y. */
         public double getMaxY() {
            return this.maxY;
         }

         /** Widens the bounds so that they also hold the given ones. */
         public void ā(double minX, double maxX, double minY, double maxY) {
            // Unlike Ă, this only widens, so an empty A_2 becomes exactly the given bounds.
            this.minX = Math.min(this.minX, minX);
            this.maxX = Math.max(this.maxX, maxX);
            this.minY = Math.min(this.minY, minY);
            this.maxY = Math.max(this.maxY, maxY);
         }

         /** Replaces the bounds. */
         public void Ă(double minX, double maxX, double minY, double maxY) {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
         }

         /** Moves the bounds by the given offsets. */
         public void ā(double dx, double dy) {
            this.minX += dx;
            this.maxX += dx;
            this.minY += dy;
            this.maxY += dy;
         }
      }

      /**
       * The box of a node, given by its left, right, top and bottom side.
       */
      public static class B_3 {
         private double left;
         private double right;
         private double top;
         private double bottom;

         /**
          * Stores the sides, not the size, so moving changes all four and the width stays right −
          * left.
          */
         public B_3(double x, double y, double width, double height) {
            this.left = x;
            this.right = x + width;
            this.top = y;
            this.bottom = y + height;
         }

         /** Returns the left side. */
         public double getLeft() {
            return this.left;
         }

         /** Returns the right side. */
         public double getRight() {
            return this.right;
         }

         /** Returns the top side. */
         public double getTop() {
            return this.top;
         }

         /** Returns the bottom side. */
         public double getBottom() {
            return this.bottom;
         }

         /** Returns the x coordinate of the center. */
         public double ą() {
            return (this.left + this.right) * 0.5D;
         }

         /** Returns the y coordinate of the center. */
         public double ă() {
            return (this.top + this.bottom) * 0.5D;
         }

         /** Moves the box by the given offsets. */
         public void ā(double dx, double dy) {
            this.left += dx;
            this.right += dx;
            this.top += dy;
            this.bottom += dy;
         }
      }
   }
}
