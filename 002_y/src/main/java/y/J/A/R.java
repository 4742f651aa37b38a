package y.J.A;

import java.awt.geom.Rectangle2D;

import y.J.LA;
import y.J.TA;

/**
 * Border insets ({@link T.B_2}) and size limits ({@link TA.F}) for group realizers: the border
 * insets are the minimal insets of a {@link T}, and an open group with auto bounds cannot become
 * smaller than the bounds around its contents. There is no maximum size.
 */
public class R implements T.B_2, TA.F {
  public y.I.S ā(final LA node) {
    return node instanceof T ? ((T) node).getMinimalInsets() : null;
  }

  /**
   * Returns the size of the minimal auto bounds while the group keeps its bounds around its
   * contents, else null.
   */
  public y.I.K ę(final LA node) {
    final y.J.A.B_2 feature = node.getAutoBoundsFeature();
    if (feature == null || !feature.isAutoBoundsEnabled()) {
      return null;
    }
    final Rectangle2D bounds = feature.getMinimalAutoBounds();
    return bounds != null ? new y.I.K(bounds.getWidth(), bounds.getHeight()) : null;
  }

  public y.I.K Ę(final LA node) {
    return null;
  }
}
