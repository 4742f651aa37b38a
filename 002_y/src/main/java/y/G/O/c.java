/*
 * Base of placers that lay out a subtree in model coordinates, where the children lie below the
 * root, and map the result into real coordinates with one of eight 90-degree matrices.
 * ā(nodeShapes, subtreeShapes, graph, root, direction) stores the providers and graph in fields,
 * turns the wanted real direction into the model, and lets the subclass build the shape through Ĉ
 * and ć. It then clears the fields, so one instance serves one placement at a time. C_2 supplies
 * the ways to put a root over its child shapes.
 */
package y.G.O;

import java.util.List;

import y.G.mA;

/**
 * Base of the node placers that compute a subtree in model coordinates, which are turned into
 * real coordinates by a modification matrix {@link B_2}. Also holds the control flag of this
 * package.
 */
public abstract class c implements __ {
   /** The control flag of this package; 0 is the normal path. */
   public static int Ħ;

   /** The modification matrix from model into real coordinates. */
   protected B_2 Ģ;

   /** The provider of the node shapes, set for the duration of one placement. */
   protected y.A.L ĥ;

   /** The provider of the subtree shapes of the children, set for the duration of one placement. */
   protected y.A.L ġ;

   /** The graph of the current placement. */
   protected mA Ĥ;

   /** The shapes of the children of the current placement. */
   protected List ħ;

   /** The spacing between the subtrees. */
   protected double Ĩ = 20.0D;

   /** Whether the root is aligned with the port of its closest child; off by default. */
   protected boolean portAlignment;

   /**
    * The matrix never changes afterwards; every placement of this instance uses it.
    */
   protected c(B_2 modification) {
      this.Ģ = modification;
   }

   /** No processor is needed by default. */
   public O ā(Y layouter, mA graph, y.A.V root) {
      return null;
   }

   /**
    * Stores for each child the real direction of the model direction that {@link #ą(y.A.V)}
    * chooses. The graph is set only for the duration of the call.
    */
   public void ā(y.A.V node, y.A.O connectorMap) {
      // The graph is needed by ą and cleared in finally, even when a call throws.
      this.Ĥ = (mA) node.getGraph();
      try {
         for (y.A.J edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            y.A.V child = edge.target();
            // ą gives the model direction and Ă turns it into the real one before it is stored.
            connectorMap.ā(child, (int) this.Ă(this.ą(child)));
            // A nonzero control flag stops the loop after the first child.
            if (Ħ != 0) {
               break;
            }
         }
      } finally {
         this.Ĥ = null;
      }
   }

   /**
    * Places the given root relative to the subtrees of its children: the shapes are seen in model
    * coordinates ({@link E}), and the preferred direction is turned into the model direction. The
    * providers and the graph are set only for the duration of the call.
    */
   public Y.B_2 ā(y.A.L nodeShapes, y.A.L subtreeShapes, mA graph, y.A.V root, byte direction) {
      // These fields are overwritten and then nulled, so a nested call on the same instance would
      // clear them for the outer one.
      this.ĥ = nodeShapes;
      this.ġ = subtreeShapes;
      this.Ĥ = graph;
      try {
         // A fresh list per placement; it is not cleared when the call ends.
         this.ħ = new java.util.ArrayList();
         E result = this.Ă(root, this.toModel(direction));
         result.ć();
         return result.getShape();
      } finally {
         this.ĥ = null;
         this.ġ = null;
         this.Ĥ = null;
      }
   }

   /** Places the subtree of the given root; the direction is given in the model. */
   protected abstract E Ă(y.A.V root, byte direction);

   /** Returns the model view of the shape of the given node alone. */
   protected E Ĉ(y.A.V node) {
      return new E(this.Ģ, (Y.B_2) this.ĥ.Ą(node));
   }

   /** Returns the model view of the shape of the subtree of the given child, and lists it among the children. */
   protected E ć(y.A.V child) {
      E shape = new E(this.Ģ, (Y.B_2) this.ġ.Ą(child));
      // a child is listed once: a later view, which reads the shape anew, replaces the earlier one
      for (int i = 0; i < this.ħ.size(); i++) {
         if (((E) this.ħ.get(i)).getShape() == shape.getShape()) {
            this.ħ.set(i, shape);
            return shape;
         }
      }
      this.ħ.add(shape);
      return shape;
   }

   // turns a real direction (0 north, 1 east, 2 south, 3 west) into the model direction
   private byte toModel(byte direction) {
      // Values outside 0..3 pass through unchanged.
      if (direction < 0 || direction > 3) {
         return direction;
      }
      // Example with matrix Ĉ, whose inverse is ą: real south (0, 1) becomes (−1, 0), so the model
      // direction is west, 3.
      return directionOf(this.Ģ.getInverse().transform(DIRECTIONS[direction][0], DIRECTIONS[direction][1]));
   }

   /** Returns the model direction at which the subtree of the child connects to its parent. */
   protected abstract byte ą(y.A.V child);

   /** Returns the modification matrix of this placer. */
   public B_2 ď() {
      return this.Ģ;
   }

   /** Returns the source point of the edge in absolute coordinates, turned into model coordinates. */
   protected y.I.O ā(y.A.J edge) {
      return ā(this.Ģ, this.Ĥ.Ĕ(edge));
   }

   /**
    * Turns a point of real coordinates into model coordinates of the given matrix, by applying its
    * inverse. A null point gives null.
    */
   public static final y.I.O ā(B_2 matrix, y.I.O point) {
      // A null point gives null instead of throwing.
      if (point == null) {
         return null;
      }
      return matrix.getInverse().transform(point.ā(), point.Ă());
   }

   /** Creates the route of the edge from the root to the given child subtree. */
   protected x.A_2 ā(y.A.J edge, E childShape) {
      return new x.A_2(this.Ģ, this.Ĥ, edge, childShape);
   }

   /** Creates the route around the given node that its port constraint needs, added to the shape. */
   protected x.B_2 ā(y.A.V node, E shape) {
      return new x.B_2(this.Ĉ(node), shape, this.Ĩ);
   }

   /** Tells whether the root is aligned with the port of its closest child. */
   public boolean isPortAlignment() {
      return this.portAlignment;
   }

   /** Sets the spacing between the subtrees. */
   public void Ć(double spacing) {
      this.Ĩ = spacing;
   }

   /**
    * Turns a parent connector direction of the model (0 north, 1 east, 2 south, 3 west) into the
    * real direction. Other values are returned unchanged.
    */
   protected byte Ă(byte direction) {
      if (direction < 0 || direction > 3) {
         return direction;
      }
      // Example with Ĉ: model north (0, −1) becomes (−1, 0), which is real west, 3.
      return directionOf(this.Ģ.transform(DIRECTIONS[direction][0], DIRECTIONS[direction][1]));
   }

   /**
    * Returns the port constraint of the edge to the parent at the node, turned into model
    * direction. A node without an incoming edge, or an edge without a constraint, may end at any
    * side; constraints that are not a single side are returned unchanged.
    */
   protected y.G.w Ć(y.A.V node) {
      y.A.J in = node.firstInEdge();
      y.G.w constraint = in == null ? null : y.G.w.ē(this.Ĥ, in);
      if (constraint == null) {
         return y.G.w.ă((byte) 0, false);
      }
      int direction;
      if (constraint.ਘ()) {
         direction = 0;
      } else if (constraint.ਙ()) {
         direction = 1;
      } else if (constraint.ਗ()) {
         direction = 2;
      } else if (constraint.ਚ()) {
         direction = 3;
      } else {
         return constraint;
      }
      // The real side is turned into the model side by the inverse matrix, then its entry in
      // SIDE_BITS forms a new constraint.
      byte model = directionOf(this.Ģ.getInverse().transform(DIRECTIONS[direction][0], DIRECTIONS[direction][1]));
      return y.G.w.ă(SIDE_BITS[model], false);
   }

   // The direction vectors of north, east, south and west, and the side bits of port constraints.
   private static final double[][] DIRECTIONS = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
   private static final byte[] SIDE_BITS = {1, 4, 2, 8};

   /**
    * Rounding lets the vector match a table entry even with floating-point error; a vector that is
    * not one of the four unit directions throws.
    */
   private static byte directionOf(y.I.O vector) {
      for (byte direction = 0; direction < 4; direction++) {
         if (Math.round(vector.ā()) == DIRECTIONS[direction][0] && Math.round(vector.Ă()) == DIRECTIONS[direction][1]) {
            return direction;
         }
      }
      throw new IllegalStateException("No direction for " + vector.ā() + "," + vector.Ă());
   }

   /**
    * Places the root of a subtree horizontally (in model coordinates) relative to the shapes of its
    * children ({@link E}), which lie below it. Only the shape of the root is moved.
    */
   public abstract static class C_2 {
      /** Aligns the root with the child at the other end of its single outgoing edge. */
      public static final C_2 Ą = new C_2() {
         protected void place(E shape, List children, double offset) {
            // Only the first child is read; with several children the root follows the first one.
            E child = (E) children.get(0);
            shape.Ĉ(child.getNodeBox().ą() - shape.getNodeBox().ą());
         }
      };

      /** Centers the root over the union of the child shapes. */
      public static final C_2 Ĉ = new C_2() {
         protected void place(E shape, List children, double offset) {
            double[] bounds = bounds(children);
            // Example: children spanning 0..100 and a root shape spanning 0..40 move the root by
            // 50 − 20 = 30.
            shape.Ĉ((bounds[0] + bounds[1]) * 0.5D - (shape.Ă() + shape.ą()) * 0.5D);
         }
      };

      /** Places the root right of all child shapes, with the offset as gap. */
      public static final C_2 Ć = new C_2() {
         protected void place(E shape, List children, double offset) {
            double[] bounds = bounds(children);
            // Example: children ending at 100, offset 20 and a root starting at 0 move the root by
            // 120.
            shape.Ĉ(bounds[1] + offset - shape.Ă());
         }
      };

      /** Centers the root over the boxes of the child nodes themselves. */
      public static final C_2 Ă = new C_2() {
         protected void place(E shape, List children, double offset) {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (int i = 0; i < children.size(); i++) {
               Y.B_2.B_3 box = ((E) children.get(i)).getNodeBox();
               min = Math.min(min, box.getLeft());
               max = Math.max(max, box.getRight());
            }
            // Unlike Ĉ, only the node boxes of the children count, not their whole subtrees.
            double width = shape.ą() - shape.Ă();
            shape.Ĉ((min + max) * 0.5D - width * 0.5D - shape.Ă());
         }
      };

      protected C_2() {
      }

      /** Moves the shape of the root; the children list is not empty. */
      protected abstract void place(E shape, List children, double offset);

      // the smallest and the largest model x of the given shapes
      static double[] bounds(List shapes) {
         double min = Double.MAX_VALUE;
         double max = -Double.MAX_VALUE;
         for (int i = 0; i < shapes.size(); i++) {
            E shape = (E) shapes.get(i);
            min = Math.min(min, shape.Ă());
            max = Math.max(max, shape.ą());
         }
         // For an empty list the pair stays MAX_VALUE and −MAX_VALUE; ā never calls place with
         // one.
         return new double[] {min, max};
      }

      /** Places the root relative to the given child shapes; nothing happens without children. */
      public void ā(E shape, List children, double offset) {
         if (!children.isEmpty()) {
            place(shape, children, offset);
         }
      }

      /**
       * Places the root relative to the given child shapes and, if requested, moves it further so
       * that the source port of the edge to the closest child lies over that child's connector.
       */
      public void ā(E shape, List children, double offset, boolean alignToClosest, mA graph) {
         // The base placement comes first; the alignment then shifts from there.
         ā(shape, children, offset);
         if (!alignToClosest || children.isEmpty()) {
            return;
         }
         E closest = null;
         double closestX = 0.0D;
         double closestDistance = Double.MAX_VALUE;
         for (int i = 0; i < children.size(); i++) {
            E child = (E) children.get(i);
            y.A.J in = child.getShape().getRoot().firstInEdge();
            // A child whose root has no in-edge has no source port and is skipped.
            if (in == null) {
               continue;
            }
            double sourceX = c.ā(shape.modelMatrix(), graph.Ĕ(in)).ā();
            double distance = Math.abs(child.getConnectorX() - sourceX);
            // The strict comparison keeps the first child on ties.
            if (distance < closestDistance) {
               closestDistance = distance;
               closest = child;
               closestX = sourceX;
            }
         }
         if (closest != null) {
            shape.Ĉ(closest.getConnectorX() - closestX);
         }
      }
   }

   /**
    * A rotation or reflection by multiples of 90 degrees. Only the eight predefined instances
    * exist, and each knows its inverse.
    */
   public static class B_2 {
      /** The identity: the subtree grows downwards. */
      public static final B_2 Ą = new B_2(1, 0, 0, 1);
      /** Rotation by 90 degrees. */
      public static final B_2 Ĉ = new B_2(0, -1, 1, 0);
      /** Rotation by 180 degrees. */
      public static final B_2 Ć = new B_2(-1, 0, 0, -1);
      /** Rotation by 270 degrees. */
      public static final B_2 ą = new B_2(0, 1, -1, 0);
      /** Mirror at the horizontal axis. */
      public static final B_2 ċ = new B_2(1, 0, 0, -1);
      /** Mirror at the vertical axis. */
      public static final B_2 Č = new B_2(-1, 0, 0, 1);
      /** Mirror at the horizontal axis, then rotation by 90 degrees. */
      public static final B_2 ć = new B_2(0, -1, -1, 0);
      /** Mirror at the vertical axis, then rotation by 90 degrees. */
      public static final B_2 Ă = new B_2(0, 1, 1, 0);

      static {
         // The 90 and 270 degree rotations undo each other; every other matrix is its own inverse.
         Ą.inverse = Ą;
         Ĉ.inverse = ą;
         ą.inverse = Ĉ;
         Ć.inverse = Ć;
         ċ.inverse = ċ;
         Č.inverse = Č;
         ć.inverse = ć;
         Ă.inverse = Ă;
      }

      // values[row][column]
      final double[][] values;
      private B_2 inverse;

      /**
       * The arguments fill the matrix row by row: first row c1r1, c2r1, second row c1r2, c2r2.
       */
      B_2(double c1r1, double c2r1, double c1r2, double c2r2) {
         this.values = new double[][] {{c1r1, c2r1}, {c1r2, c2r2}};
      }

      /**
       * Transforms the vector given as a row: each result component is the vector multiplied with
       * one column of the matrix.
       */
      y.I.O transform(double x, double y) {
         // Example with Ĉ: the east vector (1, 0) becomes (0, −1), which is north.
         return new y.I.O(x * this.values[0][0] + y * this.values[1][0], x * this.values[0][1] + y * this.values[1][1]);
      }

      /** Returns the inverse matrix. */
      public B_2 getInverse() {
         return this.inverse;
      }

      /** Tells whether the other matrix has the same values. */
      public boolean ā(B_2 other) {
         // Compares all four values exactly; instances with the same values count as equal.
         for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
               if (this.values[row][col] != other.values[row][col]) {
                  return false;
               }
            }
         }
         return true;
      }
   }
}
