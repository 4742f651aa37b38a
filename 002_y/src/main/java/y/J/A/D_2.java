package y.J.A;

import java.awt.geom.Rectangle2D;

import y.J.LA;
import y.J.R;

/**
 * A proxy realizer ({@link R}) whose auto bounds ({@link B_2}) are those of its delegate; a
 * delegate without auto bounds makes them disabled.
 */
public class D_2 extends R implements y.J.A.B_2 {
  /** Creates a realizer without held realizers. */
  public D_2() {
  }

  /** Creates a realizer holding copies of the realizers of the given one. */
  public D_2(final LA prototype) {
    super(prototype);
  }

  public LA createCopy(final LA prototype) {
    return new D_2(prototype);
  }

  private y.J.A.B_2 delegateFeature() {
    final LA delegate = getRealizerDelegate();
    // Without a delegate there are no auto bounds, and the getters below report them as disabled.
    return delegate != null ? delegate.getAutoBoundsFeature() : null;
  }

  public boolean isAutoBoundsEnabled() {
    final y.J.A.B_2 feature = delegateFeature();
    return feature != null && feature.isAutoBoundsEnabled();
  }

  public void setAutoBoundsEnabled(final boolean enabled) {
    final y.J.A.B_2 feature = delegateFeature();
    // Without a delegate feature the setters change nothing, and isAutoBoundsEnabled() keeps
    // returning false.
    if (feature != null) {
      feature.setAutoBoundsEnabled(enabled);
    }
  }

  public void setAutoBoundsInsets(final y.I.S insets) {
    final y.J.A.B_2 feature = delegateFeature();
    if (feature != null) {
      feature.setAutoBoundsInsets(insets);
    }
  }

  /** Returns the auto bounds insets of the delegate, or none without auto bounds. */
  public y.I.S getAutoBoundsInsets() {
    final y.J.A.B_2 feature = delegateFeature();
    // Zero insets stand for no extra space.
    return feature != null ? feature.getAutoBoundsInsets() : new y.I.S(0, 0, 0, 0);
  }

  /** Returns the bounds of the delegate's auto bounds, or the box of this realizer without one. */
  public Rectangle2D getMinimalAutoBounds() {
    final y.J.A.B_2 feature = delegateFeature();
    if (feature != null) {
      return feature.getMinimalAutoBounds();
    }
    // A new rectangle on every call, so callers may change it.
    return new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
  }
}
