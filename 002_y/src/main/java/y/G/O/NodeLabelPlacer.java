/*
 * Stacks the labels of a node's incoming edges along one side of the node, hands each placed box
 * to a painter and reports the start and end of the stacked run. Both placing methods choose a
 * direction code either from the argument or from the port side of the first incoming edge.
 * placementFor turns that code into a placement, and the given label placer computes each label's
 * box. LabelEntry orders the non-empty labels, and a cursor (x0, y0) starting at the painter's
 * connector point moves outward. sideOf decides whether a label sits before, after or centered on
 * the cursor. The remaining methods paint stored label bounds around the node center and grow the
 * node box by stored insets.
 */
package y.G.O;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import y.G.GA;
import y.G.S_2;
import y.G.YA;
import y.G.mA;
import y.G.nA;
import y.G.sA;

/**
 * This class provides helper methods for placing the labels around a node.
 */
class NodeLabelPlacer {
  /**
   * Direction codes: NONE puts labels above the painter's minimum Y, ONE right of its maximum X,
   * TWO below its maximum Y and THREE left of its minimum X; sideOf also returns FOUR, which no
   * switch tests, so such labels are centered on the cursor.
   */
  private final static int NONE = 0;
  private final static int ONE = 1;
  private final static int TWO = 2;
  private final static int THREE = 3;
  private final static int FOUR = 4;

  /**
   * Set once by the constructor; every method reads this node and layout.
   */
  private y.A.V node;
  private mA layout;

  NodeLabelPlacer(final y.A.V node, final mA layout) {
    this.node = node;
    this.layout = layout;
  }

  /**
   * This method places the labels of the first incoming edge of the node.
   *
   * @param labels the edge label map.
   */
  void placeLabels(final Y.B_2 painter, byte direction,
                          double border, double overlap, final sA labelPlacer,
                          final y.A.L labels, final y.A.M tm) {
    // The placement, the port side and the sort direction all come from this one edge, so a node
    // with no incoming edge gets no labels.
    final y.A.J edge = node.firstInEdge();
    if (edge == null) {
      return;
    }

    if (labels == null) {
      return;
    }
    final S_2[] labelArray = (S_2[])labels.Ą(edge);
    if (labelArray == null) {
      return;
    }
    if (labelArray.length == 0) {
      return;
    }
    // ģ() is read as the label width below; a lone label of zero width is not placed.
    if ((labelArray.length == 1) && (labelArray[0].ģ() == 0)) {
      return;
    }

    // A negative direction means it is derived from the edge's port side, and a missing port falls
    // back to Ő((byte) 0): side 2 gives TWO, 4 gives ONE, 8 gives THREE and any other side gives
    // NONE.
    if (direction < 0) {
      y.G.w np = y.G.w.đ(layout, edge);
      if (np == null) {
        np = y.G.w.Ő((byte) 0);
      }
      switch (np.getSide()) {
        case 2:
          direction = TWO;
          break;
        case 4:
          direction = ONE;
          break;
        case 8:
          direction = THREE;
          break;
        default:
          direction = NONE;
      }
    }

    // overall border / start position
    double x0 = painter.getConnectorX();
    double y0 = painter.getConnectorY();
    // The start point is kept so that it can be passed, with the final cursor, to painter.Ă at the
    // end.
    final double xi = x0;
    final double yi = y0;
    // The node box origin converts absolute label positions into offsets relative to the node.
    final GA nodeBox = layout.ć((Object) node);
    final YA placement = placementFor(edge, direction, tm);

    // we have to sort the labels in the right order
    final y.A.b va = new y.A.b();

    for (int i = 0; i < labelArray.length; ++i) {
      S_2 label = labelArray[i];

      // The placer must run first, because the filter below reads the box it computes.
      labelPlacer.ā(layout, label, placement);

      // only labels with a non-empty box are placed
      if ((label.getBox().getWidth() > 0) && (label.getBox().getHeight() > 0)) {
        // Every entry gets the same descending flag, taken from the single edge.
        va.add(new LabelEntry(label, i, tm.Ă(edge)));
      }
    }
    va.ƈ();

    // actually place the labels
    for (Iterator vaIter = va.iterator(); vaIter.hasNext();) {
      LabelEntry le = (LabelEntry) vaIter.next();
      S_2 label = le.label;
      // Read before the cursor moves, so the last label can get its extra border shift.
      final boolean isLast = !vaIter.hasNext();

      // accounts for label width and height
      double labelWidth = label.ģ();
      double labelHeight = label.Ħ();
      // A negative distance to the edge is clamped to zero and does not pull the label inward.
      double shift = Math.max((double)0, label.getDescriptor().getDistanceToEdge());
      final int labelDirection = sideOf(label, placement);

      double labelX, labelY;
      switch (direction) {
        case NONE:
          // The label is positioned from the painter's current bounds: with minY 10, height 12 and
          // border 2, labelY is -4 and y0 becomes -4 minus overlap.
          labelY = painter.getMinY() - labelHeight - border;
          if (labelDirection == THREE) {
            labelX = x0 - labelWidth - shift;
          } else if (labelDirection == TWO) {
            labelX = x0 + shift;
          } else {
            labelX = x0 - labelWidth * 0.5d;
          }
          // keeps track of the position of the last created label
          y0 = painter.getMinY() - labelHeight - border - overlap;
          painter.Ă(x0, y0);
          break;
        case ONE:
          labelX = painter.getMaxX() + border;
          if (labelDirection == NONE) {
            labelY = y0 - labelHeight - shift;
          } else if (labelDirection == ONE) {
            labelY = y0 + shift;
          } else {
            labelY = y0 - labelHeight * 0.5d;
          }
          // The cursor moves past the label by its width, the border and the overlap; with maxX
          // 100, width 30, border 2 and overlap 1, x0 becomes 133.
          x0 = painter.getMaxX() + labelWidth + border + overlap;
          painter.Ă(x0, y0);
          break;
        case TWO:
          labelY = painter.getMaxY() + border;
          if (labelDirection == TWO) {
            labelX = x0 + shift;
          } else if (labelDirection == THREE) {
            labelX = x0 - labelWidth - shift;
          } else {
            labelX = x0 - labelWidth * 0.5d;
          }
          y0 = painter.getMaxY() + labelHeight + border + overlap;
          painter.Ă(x0, y0);
          break;
        case THREE:
          labelX = painter.getMinX() - labelWidth - border;
          if (labelDirection == ONE) {
            labelY = y0 + shift;
          } else if (labelDirection == NONE) {
            labelY = y0 - labelHeight - shift;
          } else {
            labelY = y0 - labelHeight * 0.5d;
          }
          x0 = painter.getMinX() - labelWidth - border - overlap;
          painter.Ă(x0, y0);
          break;
        default:
          throw new IllegalStateException("Should not reach");
      }

      // The offset is relative to the node origin: a labelX of 120 with a node x of 100 stores 20.
      label.Ą(labelX - nodeBox.getX(), labelY - nodeBox.getY());
      // visualize the label
      final y.I.N box = new y.I.N(label.getBox());
      // The box passed to the painter is built from the label's box and moved by the node origin.
      box.ą(nodeBox.getX(), nodeBox.getY());
      painter.ā(box);

      // the last label is moved once more by the border
      if (isLast) {
        // Only the last label is pushed outward once more by the border, along the stacking
        // direction; for ONE with a border of 5, the box and x0 move by 5.
        double dx = 0.0d, dy = 0.0d;
        switch (direction) {
          case NONE:
            dy = -border;
            break;
          case ONE:
            dx = border;
            break;
          case TWO:
            dy = border;
            break;
          case THREE:
            dx = -border;
            break;
        }
        box.ą(dx, dy);
        painter.ā(box);
        x0 += dx;
        y0 += dy;
      }
    }

    // Passes the fixed start point and the final cursor.
    painter.Ă(xi, yi, x0, y0);
  }

  /**
   * This method places the labels of all incoming edges of the node.
   *
   * @param labels the edge label map.
   */
  void placeAllLabels(final Y.B_2 painter, byte direction,
                             double border, final sA labelPlacer,
                             boolean addPortConstraint,
                             final y.A.L labels,
                             final y.A.M tm) {
    // Only the first incoming edge decides the placement and sort direction, even for labels
    // gathered from other edges.
    final y.A.J edge = node.firstInEdge();
    if (edge == null) {
      return;
    }

    if (labels == null) {
      return;
    }

    final List lList = new ArrayList();
    // gather the labels of all incoming edges
    for (y.A.X ec = node.inEdges(); ec.ă(); ec.Ă()) {
      // Edges with no entry in the map add nothing; the labels of all edges are combined into one
      // list in edge order.
      final S_2[] labelArray = (S_2[])labels.Ą(ec.ċ());
      if (labelArray != null) {
        lList.addAll(Arrays.asList(labelArray));
      }
    }
    // check border cases
    if (lList.isEmpty()) {
      return;
    } else if (lList.size() == 1) {
      // As in placeLabels, a lone label of zero width is skipped.
      if (((S_2)lList.get(0)).ģ() == 0d) {
        return;
      }
    }

    if (direction < 0) {
      y.G.w np = y.G.w.đ(layout, edge);
      if (np == null) {
        np = y.G.w.Ő((byte) 0);
      }
      switch (np.getSide()) {
        case 2:
          direction = TWO;
          break;
        case 4:
          direction = ONE;
          break;
        case 8:
          direction = THREE;
          break;
        default:
          direction = NONE;
      }
    }

    // overall border / start position
    double x0 = painter.getConnectorX();
    double y0 = painter.getConnectorY();
    final double xi = x0;
    final double yi = y0;
    final GA nodeBox = layout.ć((Object) node);
    final YA placement = placementFor(edge, direction, tm);

    final y.A.b va = new y.A.b();

    for (int i = 0; i < lList.size(); ++i) {
      final S_2 label = (S_2)lList.get(i);

      labelPlacer.ā(layout, label, placement);

      // only labels with a non-empty box are placed
      if ((label.getBox().getWidth() > 0) && (label.getBox().getHeight() > 0)) {
        va.add(new LabelEntry(label, i, tm.Ă(edge)));
      }
    }
    va.ƈ();

    // actually place the labels
    for (Iterator vaIter = va.iterator(); vaIter.hasNext();) {
      LabelEntry le = (LabelEntry) vaIter.next();
      S_2 label = le.label;

      final boolean isLast = !vaIter.hasNext();

      // accounts for label width and height
      final double labelWidth = label.ģ();
      final double labelHeight = label.Ħ();
      final double shift = Math.max((double)0, label.getDescriptor().getDistanceToEdge());
      final int labelDirection = sideOf(label, placement);

      // calculate label placement relative to current side
      double labelX, labelY;
      switch (direction) {
        case NONE:
          // Unlike placeLabels, overlap is not used here, and painter.Ă is not called for each
          // label.
          labelY = painter.getMinY() - labelHeight - border;
          if (labelDirection == THREE) {
            labelX = x0 - labelWidth - shift;
          } else if (labelDirection == TWO) {
            labelX = x0 + shift;
          } else {
            labelX = x0 - labelWidth * 0.5d;
          }
          // keeps track of the position of the last created label
          y0 = painter.getMinY() - labelHeight - border;
          break;
        case ONE:
          labelX = painter.getMaxX() + border;
          if (labelDirection == NONE) {
            labelY = y0 - labelHeight - shift;
          } else if (labelDirection == ONE) {
            labelY = y0 + shift;
          } else {
            labelY = y0 - labelHeight * 0.5d;
          }
          x0 = painter.getMaxX() + labelWidth + border;
          break;
        case TWO:
          labelY = painter.getMaxY() + border;
          if (labelDirection == TWO) {
            labelX = x0 + shift;
          } else if (labelDirection == THREE) {
            labelX = x0 - labelWidth - shift;
          } else {
            labelX = x0 - labelWidth * 0.5d;
          }
          y0 = painter.getMaxY() + labelHeight + border;
          break;
        case THREE:
          labelX = painter.getMinX() - labelWidth - border;
          if (labelDirection == ONE) {
            labelY = y0 + shift;
          } else if (labelDirection == NONE) {
            labelY = y0 - labelHeight - shift;
          } else {
            labelY = y0 - labelHeight * 0.5d;
          }
          x0 = painter.getMinX() - labelWidth - border;
          break;
        default:
          throw new IllegalStateException("Should not reach");
      }

      label.Ą(labelX - nodeBox.getX(), labelY - nodeBox.getY());
      // visualize the label
      final y.I.N box = new y.I.N(label.getBox());
      box.ą(nodeBox.getX(), nodeBox.getY());
      painter.ā(box);

      // the last label is moved once more by the border
      if (isLast) {
        double dx = 0.0d, dy = 0.0d;
        // Any direction other than ONE, TWO or THREE is treated like NONE, shifting the box up by
        // the border.
        switch (direction) {
          case ONE:
            dx = border;
            break;
          case TWO:
            dy = border;
            break;
          case THREE:
            dx = -border;
            break;
          default:
            dy = -border;
        }
        box.ą(dx, dy);
        painter.ā(box);
        x0 += dx;
        y0 += dy;
      }
    }

    // The cursor and the start/end pair reach the painter only when a port constraint is
    // requested.
    if (addPortConstraint) {
      painter.Ă(x0, y0);
      painter.Ă(xi, yi, x0, y0);
    }

  }

  private YA placementFor(final y.A.J edge,
                                       byte direction, final y.A.M tm) {
    // The direction and the edge flag together pick one of four placements; NONE and TWO mirror
    // each other, as do ONE and THREE, so TWO with the flag false gives YA.ā, the same as NONE
    // with it true. Any other direction throws.
    final boolean isDownwards = tm.Ă(edge);
    switch (direction) {
      case NONE:
        if (isDownwards) {
          return YA.ā;
        } else {
          return YA.ă;
        }
      case ONE:
        if (isDownwards) {
          return YA.Ą;
        } else {
          return YA.Ă;
        }
      case TWO:
        if (isDownwards) {
          return YA.ă;
        } else {
          return YA.ā;
        }
      case THREE:
        if (isDownwards) {
          return YA.Ă;
        } else {
          return YA.Ą;
        }
    }
    throw new IllegalStateException("Unknown node placer direction " + direction);
  }

  private int sideOf(final S_2 label,
                              final YA placement) {
    // The checks run in order and the first match wins. ć() always gives FOUR. Top/down placements
    // give THREE or TWO, left/right placements give NONE or ONE, and an unmatched descriptor gives
    // FOUR.
    final y.G.A_2 spec = label.getDescriptor();
    final boolean left_right = placement == YA.Ă
          || placement == YA.Ą;
    final boolean top_down = placement == YA.ā
          || placement == YA.ă;

    // ĉ and Ē pick opposite sides, and the rules differ by kind: ĕ with ĉ gives THREE under ā but
    // TWO under ă; on a left/right placement, ė with ĉ gives NONE while Ę with ĉ gives ONE.
    if (spec.ć()) {
      return FOUR;
    } else if (spec.ĕ() && placement == YA.ā && spec.ĉ()) {
      return THREE;
    } else if (spec.ĕ() && placement == YA.ă && spec.Ē()) {
      return THREE;
    } else if (spec.ė() && top_down && spec.ĉ()) {
      return THREE;
    } else if (spec.Ę() && top_down && spec.ĉ()) {
      return THREE;
    } else if (spec.ĕ() && placement == YA.ā && spec.Ē()) {
      return TWO;
    } else if (spec.ĕ() && placement == YA.ă && spec.ĉ()) {
      return TWO;
    } else if (spec.ė() && top_down && spec.Ē()) {
      return TWO;
    } else if (spec.Ę() && top_down && spec.Ē()) {
      return TWO;
    } else if (spec.ĕ() && placement == YA.Ă && spec.Ē()) {
      return NONE;
    } else if (spec.ĕ() && placement == YA.Ą && spec.ĉ()) {
      return NONE;
    } else if (spec.ė() && left_right && spec.ĉ()) {
      return NONE;
    } else if (spec.Ę() && left_right && spec.Ē()) {
      return NONE;
    } else if (spec.ĕ() && placement == YA.Ă && spec.ĉ()) {
      return ONE;
    } else if (spec.ĕ() && placement == YA.Ą && spec.Ē()) {
      return ONE;
    } else if (spec.ė() && left_right && spec.Ē()) {
      return ONE;
    } else if (spec.Ę() && left_right && spec.ĉ()) {
      return ONE;
    }
    return FOUR;
  }


  /**
   * Paints the bounds of the labels stored for the node.
   */
  void paintLabelBounds(final Y.B_2 painter, final y.A.L labels) {
    // The labels map is keyed by the node here, and the value is cast to S_2[].
    final GA nodeBox = layout.ć((Object) node);

    if (labels != null) {
      final S_2[] result = (S_2[])labels.Ą(node);

      if (result != null) {
        // The label boxes are offsets from the node center, so the center is added to the first
        // two box fields before painting.
        final double cx = nodeBox.getX() + (nodeBox.getWidth() / 2.0d);
        final double cy = nodeBox.getY() + (nodeBox.getHeight() / 2.0d);

        for (int i = 0; i < result.length; ++i) {
          S_2 label = result[i];

          // Labels with an empty box are skipped, matching the filter used when placing.
          if ((label.getBox().getWidth() > 0)
                  && (label.getBox().getHeight() > 0)) {
            final y.I.M box = label.getBox().ā();
            painter.ā(box.ʵ + cx, box.ʷ + cy, box.ʴ, box.ʳ);
          }
        }
      }
    }
  }

  /*----------------------------------------------------------------
                     Methods for node size computation
    ----------------------------------------------------------------*/

  /**
   * For drawing the node, this adds the insets to the node size.
   */
  void addNodeBounds(final Y.B_2 painter, final y.A.L labels) {
    // insets areas
    final nA insets = insetsOf(labels);

    // total node size
    if (insets != null) {
      final y.I.M box = layout.Ď(node);
      // The first two values shrink by insets.ą and insets.Ć, and the last two grow by both
      // matching insets; with ą 3 and Ą 4, a first value of 10 becomes 7 and a third value of 50
      // becomes 57. Because insetsOf falls back to nA.ă, the null check passes.
      painter.ā(box.ǁ() - insets.ą,
              box.ǂ() - insets.Ć,
              box.ƿ() + insets.ą
                      + insets.Ą,
              box.ǀ() + insets.Ć
                      + insets.Ă);
    }

  }

  /**
   * Returns the insets stored for the node, or the default insets.
   */
  private nA insetsOf(final y.A.L labels) {
    if (labels != null) {
      // obtain the insets data
      final Object data = labels.Ą(node);
      if (data != null) {
        return (nA)data;
      }
    }

    // Used when there is no map or no entry for the node.
    return nA.ă;
  }

  // orders the labels by how far they are contained, optionally reversed
  private static final class LabelEntry implements Comparable {
    S_2 label;
    int index;
    private boolean descending;

    private LabelEntry(S_2 label,
    int index, boolean descending) {
      this.label = label;
      this.index = index;
      this.descending = descending;
    }

    /**
     * Each label ranks -1 if ğ(), 0 if ĝ(), else 1, and the ranks are negated when descending; ğ()
     * against neither gives -2, so the ğ() label comes first, and descending gives 2. Results stay
     * within -2 to 2, and equal ranks compare as 0 whatever their index.
     */
    public int compareTo(final Object o) {
      final LabelEntry le = (LabelEntry)o;
      final y.G.A_2 spec0 = label.getDescriptor();
      final y.G.A_2 spec1 = le.label.getDescriptor();
      int i0 = spec0.ğ() ? -1 : (spec0.ĝ() ? 0 : 1);
      if (descending) {
        i0 *= -1;
      }
      int i1 = spec1.ğ() ? -1 : (spec1.ĝ() ? 0 : 1);
      if (descending) {
        i1 *= -1;
      }
      return i0-i1;
    }
  }
}
