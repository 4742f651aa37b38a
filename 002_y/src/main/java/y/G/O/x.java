/*
 * Builds edge routes for tree node placement. A_2 collects bends around an anchor, maps the edge's
 * source port through a c.B_2 matrix, and on commit writes the bends into the child's E as edge
 * points and outline segments. B_2 walks a route out around a node's box one side at a time,
 * starting at the child's connector. Both keep a current end point and add each segment from it,
 * so the order of calls is the order of the route. C_2 only carries a point.
 */
package y.G.O;

import java.util.ArrayList;
import java.util.List;

import y.G.mA;

/**
 * Helpers of the node placers ({@link c}) that build the routes of edges in model coordinates and
 * add them to the subtree shapes ({@link E}).
 */
public class x {
   private x() {
   }

   /** A point of an edge route in model coordinates, for example the anchor of a bus. */
   public static class C_2 {
      private final y.I.O point;

      public C_2(y.I.O point) {
         this.point = point;
      }

      /** Returns the point. */
      public y.I.O getPoint() {
         return this.point;
      }
   }

   /**
    * The route of the edge from a parent to the root of a child subtree. Bends are added relative
    * to an anchor point; end 0 is the source port at the parent, end 1 the connector of the child.
    * Without an anchor the route runs on the level of the source port. Committing makes the bends
    * points of the child's edge to its parent and adds the segments to the child's outline.
    */
   public static class A_2 {
      private final c.B_2 matrix;
      private final mA graph;
      private final y.A.J edge;
      private final E childShape;
      /**
       * Bends are kept in the order they were added. Each commit clears them, so the same route
       * can be built again.
       */
      private final List bends = new ArrayList();
      /**
       * Stays null until setAnchor is called. Until then the bend methods take their fixed
       * coordinate from sourcePoint.
       */
      private C_2 anchor;

      A_2(c.B_2 matrix, mA graph, y.A.J edge, E childShape) {
         this.matrix = matrix;
         this.graph = graph;
         this.edge = edge;
         this.childShape = childShape;
      }

      /** Sets the anchor the route is built around. */
      public void setAnchor(C_2 anchor) {
         this.anchor = anchor;
      }

      /** Returns the anchor point, or the source port in model coordinates if none is set. */
      public y.I.O ć() {
         return this.anchor != null ? this.anchor.getPoint() : sourcePoint();
      }

      private y.I.O sourcePoint() {
         // Worked out again on every call by mapping the graph's Ĕ value for the edge through the
         // matrix with c.ā.
         return c.ā(this.matrix, this.graph.Ĕ(this.edge));
      }

      // the model x of the given end: 0 the source port at the parent, 1 the child's connector
      private double portX(int end) {
         return end == 0 ? sourcePoint().ā() : this.childShape.getConnectorX();
      }

      // the model y of the given end
      private double portY(int end) {
         return end == 0 ? sourcePoint().Ă() : this.childShape.getConnectorY();
      }

      /** Adds a bend at the x of the given end's center on the anchor's level. */
      public void ć(int end) {
         // The y comes from the anchor, so with no anchor the bend lies on the source port's
         // level. For example, end 1 with connector x 50 and source (10, 0) gives (50, 0).
         this.bends.add(new y.I.O(portX(end), ć().Ă()));
      }

      /** Adds a bend at the x of the given end's port on the anchor's level. */
      public void Ć(int end) {
         this.bends.add(new y.I.O(portX(end), ć().Ă()));
      }

      /** Adds a bend at the anchor's x on the level of the given end's port (a vertical bus). */
      public void ā(int end) {
         // Bends from ā(0) and ā(1) share the anchor's x, so they lie on one vertical line through
         // it.
         this.bends.add(new y.I.O(ć().ā(), portY(end)));
      }

      /**
       * Commits the route: the bends become points of the child's edge to its parent, and the
       * segments from the child's connector through the bends to the source port are added to the
       * child's outline. Bends on the source port itself are left out.
       */
      public void ą() {
         y.I.O source = sourcePoint();
         double px = this.childShape.getConnectorX();
         double py = this.childShape.getConnectorY();
         for (int i = 0; i < this.bends.size(); i++) {
            y.I.O bend = (y.I.O) this.bends.get(i);
            // Coordinates are compared exactly. A bend equal to the source is dropped, and the
            // previous point stays the start of the next segment.
            if (bend.ā() == source.ā() && bend.Ă() == source.Ă()) {
               continue;
            }
            // For example, connector (0, 40), bend (0, 20) and source (10, 20) add the segment
            // (0,40)-(0,20), the bend (0,20), and then (0,20)-(10,20).
            this.childShape.ā(px, py, bend.ā(), bend.Ă());
            this.childShape.Ă(bend.ā(), bend.Ă());
            px = bend.ā();
            py = bend.Ă();
         }
         // The last segment always ends at the source port, so with no bends the route is one
         // straight segment from the connector.
         this.childShape.ā(px, py, source.ā(), source.Ă());
         this.bends.clear();
      }

      /** Same as {@link #ą()}. */
      public void Ć() {
         ą();
      }
   }

   /**
    * Reserves the space the edge to the parent needs when its port lies on another side of the node
    * than the one facing the parent: the route runs around the node, at the given gap per level
    * outside its box, beginning at the connector.
    */
   public static class B_2 {
      private final E node;
      private final E target;
      private final double gap;
      /**
       * The current end of the route starts at the child's connector and is moved by every extend
       * call.
       */
      private double px;
      private double py;

      /**
       * Creates the route around the node with the default spacing of the node placers ({@link c},
       * 20) per level.
       */
      B_2(E node, E target) {
         this(node, target, 20.0D);
      }

      B_2(E node, E target, double gap) {
         this.node = node;
         this.target = target;
         this.gap = gap;
         this.px = target.getConnectorX();
         this.py = target.getConnectorY();
      }

      // side: 0 north, 1 east, 2 south, 3 west
      private void extend(int side, int level, boolean bend) {
         // Each level lies one more gap outward: with gap 20, level 0 is 20 outside the box and
         // level 2 is 60.
         double distance = this.gap * (level + 1);
         double nx = this.px;
         double ny = this.py;
         Y.B_2.B_3 box = this.node.getNodeBox();
         // Only the coordinate across the chosen side changes and the other is kept, so every call
         // adds one horizontal or vertical segment.
         if (side == 0) {
            ny = box.getTop() - distance;
         } else if (side == 1) {
            nx = box.getRight() + distance;
         } else if (side == 2) {
            ny = box.getBottom() + distance;
         } else {
            nx = box.getLeft() - distance;
         }
         // The segment is always added. The flag only decides whether the new point is also
         // recorded as a bend.
         this.target.ā(this.px, this.py, nx, ny);
         if (bend) {
            this.target.Ă(nx, ny);
         }
         this.px = nx;
         this.py = ny;
      }

      /** Leads the route above the node. */
      public void Ą(int level, boolean bend) {
         extend(0, level, bend);
      }

      /** Leads the route right of the node. */
      public void ă(int level, boolean bend) {
         extend(1, level, bend);
      }

      /** Leads the route below the node. */
      public void ą(int level, boolean bend) {
         extend(2, level, bend);
      }

      /** Leads the route left of the node. */
      public void ā(int level, boolean bend) {
         extend(3, level, bend);
      }

      /** Ends the route above the node, where the edge from the parent arrives. */
      public void ć(int level) {
         extend(0, level, true);
      }

      /** Ends the route right of the node. */
      public void ā(int level) {
         extend(1, level, true);
      }

      /** Ends the route below the node. */
      public void ă(int level) {
         extend(2, level, true);
      }

      /** Ends the route left of the node. */
      public void Ć(int level) {
         extend(3, level, true);
      }
   }
}
