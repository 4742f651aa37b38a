package y.G.I;

import java.util.Arrays;
import java.util.Comparator;

import y.A.F;
import y.A.V;
import y.A.W;
import y.E.M;
import y.E.Z;
import y.I.O;

/**
 * Places group members on a rectangle.
 */
class RectangularGroupLayouter extends L.A_2 {

  private boolean firstRun = true;

  RectangularGroupLayouter(K.C_2 settings, L.B_2 owner) {
    super(settings, owner);
  }

  /**
   * Rotates the node angles so that the node closest to the given offset comes first,
   * then orders the node list by descending angle.
   * @param center layout center
   * @param offset angle offset
   */
  protected void ā(final O center, double offset) {
    A_3[] entries = ā(center);

    double firstAngle = 0;
    for (int i = 0; i < entries.length; i++) {
      A_3 entry = entries[i];

      // Keeps the angle that lies nearest to 2π - offset; the first entry seeds the search.
      if (i == 0 || Math.abs(2d*Math.PI - offset - entry.Ă) < Math.abs(2d*Math.PI - offset - firstAngle)) {
        firstAngle = entry.Ă;
      }
    }

    // Offset 2π - firstAngle - 0.01 moves the chosen entry's angle to just below 2π (2π - 0.01),
    // so the descending sort puts it first.
    offset = 2d * Math.PI - firstAngle - 0.01d;

    for (int i = 0; i < entries.length; i++) {
      A_3 entry = entries[i];

      final double targetOffset = entry.Ă + offset;
      // Values from the shift can reach 2π or more; these are wrapped back by subtracting 2π, so
      // every angle stays below 2π.
      if (targetOffset >= 2 * Math.PI) {
        entry.Ă = entry.Ă + offset - 2d*Math.PI;
      }
      else {
        entry.Ă = entry.Ă + offset;
      }
    }


    // sort nodes
    Arrays.sort(entries, new Comparator() {
      public int compare(Object lhs, Object rhs) {
        A_3 leftA = (A_3)lhs;
        A_3 rightA = (A_3)rhs;

        return Z.ā(rightA.Ă, leftA.Ă);
      }
    });

    // fill list
    this.ā = new W();
    for (int i = 0; i < entries.length; i++) {
      this.ā.add(entries[i].ā);
    }

  }

  /**
   * Splits the node list into 4 sub-lists, one for every side of the rectangle.
   * @param width half rectangle width
   * @param height half rectangle height
   * @return the 4 node lists
   */
  W[] splitSides(double width, double height) {
    W[] sides = new W[]{new W(), new W(), new W(), new W()};

    // Full perimeter from half sizes: 2*(2w) + 2*(2h). For w=10, h=5 it is 60, and with 6 nodes
    // the step is 10.
    double perim = 2d*width*2d + 2d*height*2d;

    double step = perim/ this.ā.size();

    double currDist = 0;

    // put nodes into sides lists
    for (F it = this.ā.Ƙ(); it.ă(); it.Ă()) {
      V n = it.ĉ();
      // Sides are filled in walking order: 0 covers [0,2w), 1 covers [2w,2w+2h), 2 runs up to
      // 2h+4w, and 3 takes the rest.
      if (currDist < width*2) {
        sides[0].add(n);
      }
      else if (currDist < height*2+width*2) {
        sides[1].add(n);
      }
      else if (currDist < height*2+2*width*2) {
        sides[2].add(n);
      }
      else {
        sides[3].add(n);
      }
      currDist+=step;
    }

    // check for empty sides
    fillCorners(sides);

    return sides;
  }

  /**
   * Fill gaps in the sides lists.
   * @param sides the node lists of the four sides
   */
  private void fillCorners(W[] sides) {
    // Each entry marks a side that got no node from splitSides.
    boolean[] corners = new boolean[4];
    boolean noempty = true;
    for (int i = 0; i < sides.length; i++) {
      if (sides[i].size() == 0) {
        corners[i] = true;
        noempty = false;
      }
    }

    // no corner is empty... everything fine...
    if (noempty) {
      return;
    }

    for (int i = 0; i < corners.length; i++) {
      if (corners[i]) {
        W current = sides[i];
        W next = sides[(i+1)%4];
        W prev = sides[(i+3)%4];

        // take a node from the side __before__ the empty one
        if (prev.size() >= next.size() && prev.size() > 1) {
          current.add(prev.Ɗ());
        }
        // or take a node from the side __after__ the empty one
        else if (next.size() > 1) {
          current.add(next.Ƈ());
        }
        // otherwise pass a node from the opposite side on through the side before
        else {
          // With both neighbours at one node or fewer, the opposite side gives its last node to
          // the previous side, which then passes its first node to the empty side.
          prev.add(sides[(i+2)%4].Ɗ());
          current.add(prev.Ƈ());
        }
      }
    }
  }

  /**
   * Returns the average distances of the nodes from the center: horizontally for sides 1 and 3,
   * vertically for sides 0 and 2.
   * @param center layout center
   * @param sides the side list
   * @return the average horizontal and the average vertical distance
   */
  private double[] averageOffsets(O center, W[] sides) {
    int cntHor = 0;
    int cntVer = 0;

    double totalHor = 0;
    double totalVer = 0;

    for (int i = 0; i < sides.length; i++) {
      for (F it = sides[i].Ƙ(); it.ă(); it.Ă()) {
        V n = it.ĉ();
        if (i == 1 || i == 3) {
          totalHor+=(Math.abs(center.ā - ā(n).ď));
          cntHor++;
        }
        else {
          totalVer+=(Math.abs(center.Ą - ā(n).č));
          cntVer++;
        }
      }
    }

    // Zero means no node on those sides; sidesLayout then keeps the given half size.
    double offsetA = (cntHor == 0) ? 0 : totalHor/cntHor;
    double offsetB = (cntVer == 0) ? 0 : totalVer/cntVer;

    return new double[]{offsetA, offsetB};
  }

  /**
   * Places group members on a rectangle.
   * @param center layout center
   * @param x half width to be used
   * @param y half height to be used
   * @return the node positions.
   */
  protected M ā(O center, double x, double y, byte direction) {
    // Four nodes are needed so that every side of the rectangle can hold a node.
    if (this.ā.size() < 4) {
      throw new IllegalStateException("Rectangle structure may not be defined on less than four nodes");
    }
    if (((K.A_2)Ą).isSides()) {
      return sidesLayout(center, x, y, direction);
    } else {
      return rectangularLayout(center, x, y);
    }
  }

  M rectangularLayout(O center, double x, double y) {
    //we layout along the boundary of a rectangle
    //the rectangle size is assumed to be given by (x, y) as half width, half height

    //first compute the perimeter of the rectangle
    double perim = 2d * x * 2d + 2d * y * 2d;

    double currDist = 0;
    double pos = 0;
    double rot = 0;
    M gDrawing = new M();

    double step = perim / this.ā.size();

    for (int i = 0; i < this.ā.size(); i++) {

      double px;
      double py;
      // top
      if (currDist < x * 2d) {
        px = x - currDist;
        py = -y;
      }
      // left
      else if (currDist < y * 2d + x * 2d) {
        px = -x;
        py = -y + (currDist - x * 2d);
      }
      // down
      else if (currDist < y * 2d + 2d * x * 2d) {
        // Sets the position along the bottom edge from the distance already walked on it.
        px = -x + (currDist - y * 2d - 2d * x);
        py = y;
      }
      // right
      else {
        px = x;
        py = y - (currDist - y * 2d - 2d * x * 2d);
      }

      gDrawing.Ą(center.ā(px, py));
      currDist += step;

    }

    return gDrawing;

  }

  /**
   * Places group members along the four sides of a rectangle, spacing the nodes of each side
   * evenly according to their sizes.
   * @param center layout center
   * @param x half width to be used
   * @param y half height to be used
   * @return the node positions.
   */
  M sidesLayout(O center, double x, double y, byte direction) {
    M gDrawing = new M();
    W[] sides = splitSides(x, y);

    //once the rectangle has been initially defined, we use the average of the nodes border distances to accomodate
    //the rectangle to the contained nodes sizes
    if(!firstRun) {
      double[] newOffsets = averageOffsets(center, sides);
      x = newOffsets[0] > 0 ? newOffsets[0] :  x;
      y = newOffsets[1] > 0 ? newOffsets[1] :  y;

      if (direction == 0) {
        y = x / ă;
      } else {
        x = y / ă;
      }
    }
    firstRun = false;


    for (int i = 0; i < sides.length; i++) {

      //space between nodes
      double sidePerim = 0;
      for (F it = sides[i].Ƙ(); it.ă(); it.Ă()) {
        V n = it.ĉ();
        y.I.M r = Ă(n).ā();
        // Even sides run horizontally and sum widths; odd sides run vertically and sum heights.
        sidePerim += (i%2 == 0) ? r.ʴ : r.ʳ;
      }
      // Adds half the size of the neighbouring side's node at the shared corner (side 3 pairs with
      // side 0) before the free length is computed.
      V lastPredNode = i == 3 ? sides[0].Ɨ() : sides[i+1].Ɩ();
      y.I.M r = Ă(lastPredNode).ā();
      sidePerim += (i%2 == 0) ? r.ʴ/2 : r.ʳ/2;

      // Free length left on the side, divided by the node count to give the gap. It becomes
      // negative when the nodes are wider than the side.
      sidePerim = 2d*((i%2 == 0) ? x : y)  - sidePerim;
      sidePerim /= sides[i].size();

      // Each side starts at its own corner: side 0 top right, 1 top left, 2 bottom left, 3 bottom
      // right.
      double currX = (i == 0 || i == 3) ? x : -x;
      double currY = (i == 0 || i == 1) ? -y : y;



      V[] sidesNodes = sides[i].ƚ();
      for(int j = 0; j < sidesNodes.length; j++) {
        V node = sidesNodes[j];

        gDrawing.Ą(center.ā(currX, currY));

        // Moves center to center by half of each node plus the gap, in the direction the boundary
        // is walked for this side.
        if (j+1 < sidesNodes.length) {
          V next = sidesNodes[j+1];
          y.I.M rCurrent = Ă(node).ā();
          y.I.M rNext = Ă(next).ā();
          if (i == 0) {
            currX = currX - rCurrent.ʴ/2 - sidePerim - rNext.ʴ/2;
          }
          else if (i == 1) {
            currY = currY + rCurrent.ʳ/2 + sidePerim + rNext.ʳ/2;
          }
          else if (i == 2) {
            currX = currX + rCurrent.ʴ/2 + sidePerim + rNext.ʴ/2;
          }
          else  {
            currY = currY - rCurrent.ʳ/2 - sidePerim - rNext.ʳ/2;
          }
        }
      }

    }
    return gDrawing;
  }

  boolean hasMinimumNodes() {
    return ā.size() >= 4;
  }

}
