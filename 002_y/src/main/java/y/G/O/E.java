/*
 * Keeps a cached model-coordinate copy of a real shape's border lines, bounds, root box and
 * connector, so a placer can work as if the tree always grew downward. Every change to the real
 * outline follows one order: ć first pushes the cached border lines to the shape, then the shape
 * is changed in real coordinates taken from the matrix, and then ď rebuilds the whole cache.
 * Skipping ć would lose unsaved border edits when ď overwrites them. Moves are the exception: move
 * shifts the real shape and offsets each cached value in place, so pending border edits survive.
 * Side numbers and line orientation are converted through realSide, valuesMirrored and
 * positionsMirrored.
 */
package y.G.O;

/**
 * A subtree shape ({@link Y.B_2}) seen in the model coordinates of a node placer ({@link c}): the
 * modification matrix turns model coordinates into real ones, so a placer can always place the
 * children below the root. Moves are applied to the real shape at once. The view keeps the border
 * lines in the model, where placers may change them; {@link #ć()} writes them back to the real
 * shape, and {@link #ď()} reads them, the bounds, the box of the root and the connector from the
 * real shape again. Border lines are given by side in the model
 * (0 north, 1 east, 2 south, 3 west); north and south lines run along x and hold y values, east and
 * west lines run along y and hold x values.
 */
public class E {
   /**
    * The matrix is fixed for the life of the view; every model-to-real conversion uses its
    * transform, while ď maps real points back through c.ā with it.
    */
   private final c.B_2 matrix;
   private final Y.B_2 shape;
   private final Y.B_2.A_2 bounds = new Y.B_2.A_2();
   private Y.B_2.B_3 nodeBox;
   private double connectorX;
   private double connectorY;
   /**
    * The array is indexed by model side and filled by ď; an entry stays null while the real shape
    * has no line on the matching real side.
    */
   private final y.I.P[] borders = new y.I.P[4];

   /** Creates the model view of the given real shape. */
   public E(c.B_2 matrix, Y.B_2 shape) {
      this.matrix = matrix;
      this.shape = shape;
      // Filling the cache here gives every getter a value before any placer call.
      ď();
   }

   /** Writes the model border lines back to the real shape. */
   public void ć() {
      for (int side = 0; side < 4; side++) {
         if (this.borders[side] != null) {
            // The real side is worked out anew on each write, and the same two mirroring flags as
            // in ď are passed, so the line goes back to the real side it was read from.
            int real = realSide(side);
            this.shape.ā(real, this.borders[side].ā(valuesMirrored(side, real), positionsMirrored(side)));
         }
      }
   }

   /**
    * Reads the model border lines, bounds, box of the root and connector from the real shape;
    * changes of the model border lines that were not written back are dropped.
    */
   public void ď() {
      for (int side = 0; side < 4; side++) {
         int real = realSide(side);
         y.I.P line = this.shape.ā(real);
         this.borders[side] = line == null ? null : line.ā(valuesMirrored(side, real), positionsMirrored(side));
      }
      // Both corners are mapped and then ordered by min and max, because a matrix that mirrors an
      // axis turns the real minimum corner into a model maximum.
      y.I.O a = c.ā(this.matrix, new y.I.O(this.shape.getMinX(), this.shape.getMinY()));
      y.I.O b = c.ā(this.matrix, new y.I.O(this.shape.getMaxX(), this.shape.getMaxY()));
      this.bounds.Ă(Math.min(a.ā(), b.ā()), Math.max(a.ā(), b.ā()), Math.min(a.Ă(), b.Ă()), Math.max(a.Ă(), b.Ă()));
      Y.B_2.B_3 box = this.shape.getNodeBox();
      y.I.O p = c.ā(this.matrix, new y.I.O(box.getLeft(), box.getTop()));
      y.I.O q = c.ā(this.matrix, new y.I.O(box.getRight(), box.getBottom()));
      double left = Math.min(p.ā(), q.ā());
      double top = Math.min(p.Ă(), q.Ă());
      // The root box gets the same min and max ordering; its width and height are differences of
      // ordered values, so they are never negative.
      this.nodeBox = new Y.B_2.B_3(left, top, Math.max(p.ā(), q.ā()) - left, Math.max(p.Ă(), q.Ă()) - top);
      y.I.O connector = c.ā(this.matrix, new y.I.O(this.shape.getConnectorX(), this.shape.getConnectorY()));
      this.connectorX = connector.ā();
      this.connectorY = connector.Ă();
   }

   /** Returns the real shape. */
   public Y.B_2 getShape() {
      return this.shape;
   }

   /** Same as {@link #ď()}: reads the model view from the real shape again. */
   public void reset() {
      ď();
   }

   /** Same as {@link #ć()}: writes the model border lines back to the real shape. */
   public void finish() {
      ć();
   }

   /** Same as {@link #getShape()}: returns the real shape. */
   public Y.B_2 result() {
      return getShape();
   }

   /** Returns the model box of the root. */
   public Y.B_2.B_3 getNodeBox() {
      return this.nodeBox;
   }

   /** Returns the smallest model x. */
   public double Ă() {
      return this.bounds.getMinX();
   }

   /** Returns the largest model x. */
   public double ą() {
      return this.bounds.getMaxX();
   }

   /** Returns the smallest model y. */
   public double ċ() {
      return this.bounds.getMinY();
   }

   /** Returns the largest model y. */
   public double Ď() {
      return this.bounds.getMaxY();
   }

   /** Returns the extent of the shape in the direction of the tree, its model height. */
   public double ā() {
      return this.bounds.Ă();
   }

   /** Returns the model x of the center of the bounds. */
   public double Ĉ() {
      return (this.bounds.getMinX() + this.bounds.getMaxX()) * 0.5D;
   }

   /** Returns the model y of the center of the bounds. */
   public double Ē() {
      return (this.bounds.getMinY() + this.bounds.getMaxY()) * 0.5D;
   }

   /** Moves the shape in model x. */
   public void Ĉ(double dx) {
      move(dx, 0.0D);
   }

   /** Moves the shape in model y. */
   public void Ă(double dy) {
      move(0.0D, dy);
   }

   /** Moves the shape to the left by the given distance. */
   public void ą(double distance) {
      move(-distance, 0.0D);
   }

   /** Moves the shape up by the given distance. */
   public void Ą(double distance) {
      move(0.0D, -distance);
   }

   /** Returns the model x of the connector, where the edge to the parent ends. */
   public double getConnectorX() {
      return this.connectorX;
   }

   /** Returns the model y of the connector, where the edge to the parent ends. */
   public double getConnectorY() {
      return this.connectorY;
   }

   /** Returns the model bounds. */
   public Y.B_2.A_2 getBounds() {
      return this.bounds;
   }

   /** Returns the model bounds as a rectangle. */
   public java.awt.geom.Rectangle2D đ() {
      return new java.awt.geom.Rectangle2D.Double(this.bounds.getMinX(), this.bounds.getMinY(), this.bounds.getMaxX() - this.bounds.getMinX(), this.bounds.Ă());
   }

   /** Adds the other shape to this one; its nodes move with this shape from now on. */
   public void ā(E other) {
      // Both views write back first, so pending border edits of either one reach the shapes before
      // they are joined; only this view is reread afterwards, and the other keeps its cache from
      // before the merge.
      ć();
      other.ć();
      this.shape.ā(other.shape);
      ď();
   }

   /** Adds all given shapes ({@link E}) to this one; their nodes move with this shape from now on. */
   public void ā(java.util.List others) {
      ć();
      for (int i = 0; i < others.size(); i++) {
         // Each element is cast to E, so any other object throws ClassCastException after the
         // earlier elements have already been merged and before ď runs.
         E other = (E) others.get(i);
         other.ć();
         this.shape.ā(other.shape);
      }
      ď();
   }

   /**
    * Adds the given line, which runs along model x and holds model y values, to the outline, for
    * example to close the gap between the root and its children. Segments without a finite end
    * are left out.
    */
   public void ą(y.I.P line) {
      ć();
      for (com.syvoto.yfiles.algorithms.BorderLine.Segment seg = line.firstSegment(); seg != null; seg = line.next(seg)) {
         double min = line.getMin(seg);
         double max = line.getMax(seg);
         // Comparing against MAX_VALUE as well as infinity also drops segments whose ends are set
         // to plus or minus Double.MAX_VALUE.
         if (Double.isInfinite(min) || Double.isInfinite(max) || Math.abs(min) >= Double.MAX_VALUE || Math.abs(max) >= Double.MAX_VALUE) {
            continue;
         }
         double from = line.getValue(seg);
         // The end value follows from the start value and the slope: value 5 with slope 0.5 from 0
         // to 10 gives 10.
         double to = from + line.getSlope(seg) * (max - min);
         // Positions are model x and values are model y, so (min, from) and (max, to) are the
         // segment ends as model points.
         y.I.O a = this.matrix.transform(min, from);
         y.I.O b = this.matrix.transform(max, to);
         this.shape.Ă(a.ā(), a.Ă(), b.ā(), b.Ă());
      }
      ď();
   }

   /** Appends a point, given in model coordinates, to the edge to the parent; it becomes the connector. */
   public void Ă(double x, double y) {
      ć();
      y.I.O real = this.matrix.transform(x, y);
      this.shape.Ă(real.ā(), real.Ă());
      ď();
   }

   /** Adds the line segment, given in model coordinates, to the outline of the shape. */
   public void ā(double x1, double y1, double x2, double y2) {
      // Mapping before ć is harmless, because the matrix never changes.
      y.I.O a = this.matrix.transform(x1, y1);
      y.I.O b = this.matrix.transform(x2, y2);
      ć();
      this.shape.Ă(a.ā(), a.Ă(), b.ā(), b.Ă());
      ď();
   }

   /** Returns the modification matrix from model into real coordinates. */
   c.B_2 modelMatrix() {
      return this.matrix;
   }

   /** Adds a rectangle, given in model coordinates, to the shape. */
   public void Ă(double x, double y, double width, double height) {
      // Mapping both corners and reordering them gives a proper rectangle even when the matrix
      // flips an axis.
      y.I.O a = this.matrix.transform(x, y);
      y.I.O b = this.matrix.transform(x + width, y + height);
      double left = Math.min(a.ā(), b.ā());
      double top = Math.min(a.Ă(), b.Ă());
      ć();
      this.shape.ā(left, top, Math.max(a.ā(), b.ā()) - left, Math.max(a.Ă(), b.Ă()) - top);
      ď();
   }

   /**
    * Returns the model border line of the given side, or null if the shape has none there; changes
    * of the line reach the real shape with {@link #ć()}.
    */
   public y.I.P ā(int side) {
      // The cached array element itself is returned, so a caller's edits change the cache directly
      // and are lost at the next ď unless ć runs first.
      return this.borders[side];
   }

   /**
    * Returns how far the border line of the given side lies beyond the given line: the smallest
    * difference of their values over their common positions; positive infinity if there are none.
    */
   public double Ă(int side, y.I.P line) {
      y.I.P border = ā(side);
      return border == null ? Double.POSITIVE_INFINITY : line.Ă(border);
   }

   /** Moves the shape vertically so that its north border lies the given gap below the line. */
   public void ă(y.I.P line, double gap) {
      // Example: if the north border lies 4 beyond the line and gap is 10, the shape moves down by
      // 6; with no north border or no common positions the distance is infinite and nothing moves.
      double distance = Ă(0, line);
      if (!Double.isInfinite(distance)) {
         move(0.0D, gap - distance);
      }
   }

   /** Moves the shape horizontally so that its west border lies the given gap right of the line. */
   public void Ă(y.I.P line, double gap) {
      // This works like the north case on the west side and moves right by gap minus the distance.
      double distance = Ă(3, line);
      if (!Double.isInfinite(distance)) {
         move(gap - distance, 0.0D);
      }
   }

   /** Moves the shape horizontally so that its east border lies the given gap left of the line. */
   public void Ą(y.I.P line, double gap) {
      y.I.P east = ā(1);
      if (east != null) {
         // The arguments are swapped compared with Ă(int, y.I.P), so this measures how far the
         // line lies beyond the east border; a distance of 15 with gap 10 moves the shape 5 to the
         // right.
         double distance = east.Ă(line);
         if (!Double.isInfinite(distance)) {
            move(distance - gap, 0.0D);
         }
      }
   }

   /** Merges the east border into the given line, which keeps the larger values. */
   public void Ć(y.I.P line) {
      y.I.P east = ā(1);
      if (east != null) {
         line.ą(east);
      }
   }

   /** Merges the west border into the given line, which keeps the smaller values. */
   public void Ą(y.I.P line) {
      y.I.P west = ā(3);
      if (west != null) {
         line.ă(west);
      }
   }

   /** Merges the south border into the given line, which keeps the larger values. */
   public void Č(y.I.P line) {
      y.I.P south = ā(2);
      if (south != null) {
         line.ą(south);
      }
   }

   /**
    * Merges the south border, moved down by the given offset, into the given line, which keeps the
    * larger values.
    */
   public void ā(y.I.P line, double offset) {
      y.I.P south = ā(2);
      if (south != null) {
         y.I.P moved = south.ā(false, false);
         moved.addValueOffset(offset);
         line.ą(moved);
      }
   }

   // the direction vectors of the sides: north, east, south, west
   private static final int[][] NORMALS = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};

   // the real side of the given model side
   private int realSide(int side) {
      // The model side's direction is mapped and rounded, then compared with the four unit
      // vectors; with a matrix taking (0, -1) to (1, 0), model north is real east. Rounding
      // absorbs tiny floating errors, and a result that is no unit axis vector throws.
      y.I.O real = this.matrix.transform(NORMALS[side][0], NORMALS[side][1]);
      for (int s = 0; s < 4; s++) {
         if (Math.round(real.ā()) == NORMALS[s][0] && Math.round(real.Ă()) == NORMALS[s][1]) {
            return s;
         }
      }
      throw new IllegalStateException("No side for " + real.ā() + "," + real.Ă());
   }

   // whether the values of the border line change their sign between the model and the real side
   private static boolean valuesMirrored(int side, int real) {
      // The sum of a side's vector is -1 for north and west and +1 for east and south, so the
      // values flip when the model and real sides differ in this sign, as for model north shown on
      // real south.
      return NORMALS[side][0] + NORMALS[side][1] != NORMALS[real][0] + NORMALS[real][1];
   }

   // whether the positions of the border line change their sign between the model and the real side
   private boolean positionsMirrored(int side) {
      // A unit step along the line is mapped: along x for north and south, along y for east and
      // west; if it comes out pointing toward negative coordinates, the positions run the other
      // way.
      double px = NORMALS[side][1] != 0 ? 1 : 0;
      double py = NORMALS[side][0] != 0 ? 1 : 0;
      y.I.O real = this.matrix.transform(px, py);
      return real.ā() + real.Ă() < 0;
   }

   private void move(double dx, double dy) {
      // Only the delta is mapped to real coordinates; the cache is shifted by the model delta
      // without a round trip through ď, so unsaved border edits are kept.
      y.I.O real = this.matrix.transform(dx, dy);
      this.shape.Ą(real.ā(), real.Ă());
      this.bounds.ā(dx, dy);
      this.nodeBox.ā(dx, dy);
      this.connectorX += dx;
      this.connectorY += dy;
      for (int side = 0; side < 4; side++) {
         if (this.borders[side] != null) {
            // North and south lines run along x, so dx shifts their positions and dy their values;
            // east and west lines take the opposite pair.
            boolean horizontal = side == 0 || side == 2;
            this.borders[side].addOffset(horizontal ? dx : dy);
            this.borders[side].addValueOffset(horizontal ? dy : dx);
         }
      }
   }
}
