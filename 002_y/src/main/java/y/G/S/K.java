/*
 * Computes the rectangle a group node gets around its content in two steps. The first ā takes the
 * content rectangle from ZA.ā over the content nodes and hands it to the second ā, which adds the
 * insets and enforces the minimum size. A caller that already has a content rectangle can use the
 * second method directly.
 */
package y.G.S;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import y.A.L;
import y.A.V;
import y.A.W;
import y.G.ZA;
import y.G.mA;

/**
 * The default computation of group bounds: the smallest rectangle holding the content nodes
 * (optionally with their labels), enlarged by the insets registered for the group node under
 * {@link D_2#ă} and then grown to the minimum size registered under {@link D_2#Ą}.
 */
public class K implements G {
  private boolean considerLabels;

  /** Sets whether the labels of the content nodes are held by the bounds as well. */
  public void setConsiderLabels(final boolean considerLabels) {
    this.considerLabels = considerLabels;
  }

  /** Returns whether the labels of the content nodes are held by the bounds as well. */
  public boolean isConsiderLabels() {
    return considerLabels;
  }

  public Rectangle2D ā(final mA graph, final V groupNode, final W contentNodes) {
    // The label flag is passed on unchanged, so whether labels are included depends only on
    // considerLabels.
    final Rectangle2D content = ZA.ā(graph, contentNodes.Ƙ(), null, considerLabels);
    return ā(graph, groupNode, contentNodes, content);
  }

  /**
   * Turns the given content rectangle into the bounds of the group node: the insets of the group
   * node are added around it, then a side shorter than the group's minimum size is grown around
   * the center.
   */
  public Rectangle2D ā(final mA graph, final V groupNode, final W contentNodes,
      final Rectangle2D content) {
    double top = 0;
    double left = 0;
    double bottom = 0;
    double right = 0;
    // A missing provider or a missing value leaves all four insets at zero.
    final L insetsProvider = graph.Ă(D_2.ă);
    final Object insets = insetsProvider == null ? null : insetsProvider.Ą(groupNode);
    // A y.I.S value and a java.awt.Insets value are both accepted; a value of any other type
    // counts as no insets.
    if (insets instanceof y.I.S) {
      final y.I.S s = (y.I.S) insets;
      top = s.Ą;
      left = s.ă;
      bottom = s.ā;
      right = s.Ă;
    } else if (insets instanceof Insets) {
      final Insets i = (Insets) insets;
      top = i.top;
      left = i.left;
      bottom = i.bottom;
      right = i.right;
    }
    // Example: content at (10, 20) sized 100 x 50, with insets top 5, left 4, bottom 3 and right
    // 2, becomes (6, 15) sized 106 x 58.
    double x = content.getX() - left;
    double y = content.getY() - top;
    double w = content.getWidth() + left + right;
    double h = content.getHeight() + top + bottom;

    final L minSizeProvider = graph.Ă(D_2.Ą);
    // The provider value is cast to y.I.K, so a value of another type throws ClassCastException.
    final y.I.K minSize = minSizeProvider == null ? null : (y.I.K) minSizeProvider.Ą(groupNode);
    if (minSize != null) {
      // Example: width 106 with a minimum of 120 moves x back by 7 and sets the width to 120,
      // keeping the center; a width at or above the minimum is left alone.
      if (w < minSize.ʴ) {
        x -= (minSize.ʴ - w) * 0.5;
        w = minSize.ʴ;
      }
      if (h < minSize.ʳ) {
        y -= (minSize.ʳ - h) * 0.5;
        h = minSize.ʳ;
      }
    }
    return new Rectangle2D.Double(x, y, w, h);
  }
}
