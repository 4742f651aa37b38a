package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.F;
import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;

/**
 * Snap results of rectangular items against orthogonal snap lines.
 */
public final class jA {
  /**
   * The snap results of a node that has no {@link yC} of its own: its new layout snaps to the snap
   * lines of the fixed nodes and to the additional snap lines of the snap context.
   */
  public static final yC ā = new yC() {
    @Override
    public void ā(@Nonnull eA context, @Nonnull U args, @Nonnull RectD layout, @Nonnull INode node) {
      // lines whose coordinate lies within the snap distance of the layout
      RectD searchBounds = layout.getEnlarged(args.ĭ());
      addResults(args, context.Ă(QD.HORIZONTAL, iA.ĥ, searchBounds), layout, node);
      addResults(args, context.Ą(QD.HORIZONTAL, iA.ĥ, searchBounds), layout, node);
      // VERTICAL_TYPES is declared after ā, but it is read only when this method runs, after class
      // initialization has set it.
      addResults(args, context.Ă(QD.VERTICAL, VERTICAL_TYPES, searchBounds), layout, node);
      addResults(args, context.Ą(QD.VERTICAL, VERTICAL_TYPES, searchBounds), layout, node);
    }
  };

  // the snap types of vertical lines: left, right and center
  private static final iA VERTICAL_TYPES = iA.Ĥ.ć(iA.ĩ).ć(iA.ĭ);

  private jA() {
  }

  /**
   * Adds the snap result of the label bounds <code>bounds</code> for the orthogonal snap line
   * <code>snapLine</code> to <code>args</code>, if the line reaches the bounds and one of the sides or
   * the center that the line's snap type names lies within the snap distance of the line.
   */
  public static void ā(@Nonnull U args, @Nonnull OrthogonalSnapLine snapLine, @Nonnull RectD bounds, @Nonnull F label) {
    boolean vertical = snapLine.Ē() == QD.VERTICAL;
    // the line has to overlap the bounds along its orientation
    double low = vertical ? bounds.getMinY() : bounds.getMinX();
    double high = vertical ? bounds.getMaxY() : bounds.getMaxX();
    // Only lines that overlap the range low..high pass. A line that just touches an edge of the
    // bounds still counts.
    if (snapLine.ē() > high || snapLine.đ() < low) {
      return;
    }
    addResult(args, snapLine, bounds, label);
  }

  private static void addResults(U args, Iterable<? extends SnapLine> snapLines, RectD bounds, INode node) {
    for (SnapLine snapLine : snapLines) {
      if (snapLine instanceof OrthogonalSnapLine) {
        addResult(args, (OrthogonalSnapLine) snapLine, bounds, node);
      }
    }
  }

  /**
   * Adds the result that moves the closest of the anchors the line's snap type names onto the line,
   * if it lies within the snap distance. A vertical line fixes the x coordinate (left, center or
   * right of the bounds), a horizontal line the y coordinate (top, center or bottom); the closer the
   * anchor, the higher the weight of the result.
   */
  private static void addResult(U args, OrthogonalSnapLine snapLine, RectD bounds, Object item) {
    boolean vertical = snapLine.Ē() == QD.VERTICAL;
    int types = snapLine.Ą().ordinal();
    double lineCoordinate = vertical ? snapLine.ă().x : snapLine.ă().y;
    // NaN marks that no anchor has been tried yet. A line whose type names none of the three
    // anchors for its orientation stays NaN and adds nothing.
    double best = Double.NaN;
    if ((types & (vertical ? iA.Ĥ : iA.Ħ).ordinal()) != 0) {
      best = closer(best, lineCoordinate - (vertical ? bounds.getMinX() : bounds.getMinY()));
    }
    if ((types & iA.ĭ.ordinal()) != 0) {
      best = closer(best, lineCoordinate - (vertical ? bounds.getCenterX() : bounds.getCenterY()));
    }
    if ((types & (vertical ? iA.ĩ : iA.Ĭ).ordinal()) != 0) {
      best = closer(best, lineCoordinate - (vertical ? bounds.getMaxX() : bounds.getMaxY()));
    }
    double snapDistance = args.ĭ();
    // An offset exactly equal to the snap distance is still accepted, with weight 0.
    if (Double.isNaN(best) || Math.abs(best) > snapDistance) {
      return;
    }
    // The offset moves only the coordinate the line fixes. The snap point takes the other
    // coordinate from the center of the bounds.
    PointD offset = vertical ? new PointD(best, 0) : new PointD(0, best);
    PointD snapPoint = vertical
        ? new PointD(lineCoordinate, bounds.getCenterY())
        : new PointD(bounds.getCenterX(), lineCoordinate);
    // For example, a snap distance of 5 and an offset of -3 give a weight of (5 - 3) times the
    // line weight, which is 2 times the line weight.
    args.ā(new pD((snapDistance - Math.abs(best)) * snapLine.getWeight(), offset, snapLine.ć(), snapLine, snapPoint,
        item, vertical ? aC.Ķ : aC.ĺ));
  }

  // the offset of smaller length, where NaN stands for none yet
  private static double closer(double current, double candidate) {
    // On equal lengths the current value stays. In a tie, left or top beats center, and center
    // beats right or bottom.
    return Double.isNaN(current) || Math.abs(candidate) < Math.abs(current) ? candidate : current;
  }
}
