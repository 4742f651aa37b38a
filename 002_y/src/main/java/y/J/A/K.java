package y.J.A;

import java.awt.geom.Rectangle2D;

import y.J.LA;
import y.J.aB;
import y.J.f;

/**
 * A shape node realizer ({@link f}) for group nodes. It can be shown open or closed ({@link H});
 * while it is open and auto resizing, its bounds follow its contents ({@link B_2 auto bounds}),
 * and optionally they are also large enough for its labels.
 */
public class K extends f implements H, y.J.A.B_2 {
  private boolean groupClosed;
  private boolean autoResize = true;
  private boolean considerNodeLabelSize;
  private double closedWidth = 80;
  private double closedHeight = 40;
  /** The open size, kept while the group is closed. */
  private double openWidth;
  private double openHeight;
  private y.I.S minimalInsets = new y.I.S(15, 15, 15, 15);
  private y.I.S borderInsets = new y.I.S(0, 0, 0, 0);
  private y.I.S autoBoundsInsets = new y.I.S(0, 0, 0, 0);

  /** Creates a group realizer. */
  public K() {
  }

  /** Creates a group realizer with the settings of the given one (if it is a K). */
  public K(final LA prototype) {
    super(prototype);
    if (prototype instanceof K) {
      final K other = (K) prototype;
      groupClosed = other.groupClosed;
      autoResize = other.autoResize;
      considerNodeLabelSize = other.considerNodeLabelSize;
      closedWidth = other.closedWidth;
      closedHeight = other.closedHeight;
      openWidth = other.openWidth;
      openHeight = other.openHeight;
      minimalInsets = other.minimalInsets;
      borderInsets = other.borderInsets;
      autoBoundsInsets = other.autoBoundsInsets;
    }
  }

  public LA createCopy(final LA prototype) {
    return new K(prototype);
  }

  public boolean isGroupClosed() {
    return groupClosed;
  }

  /**
   * Closing keeps the open size and takes the closed size; opening takes the kept open size back
   * and keeps the closed size for the next time.
   */
  public void setGroupClosed(final boolean closed) {
    if (closed == groupClosed) {
      return;
    }
    if (closed) {
      openWidth = getWidth();
      openHeight = getHeight();
      setSize(closedWidth, closedHeight);
    } else {
      closedWidth = getWidth();
      closedHeight = getHeight();
      if (openWidth > 0 && openHeight > 0) {
        setSize(openWidth, openHeight);
      }
    }
    groupClosed = closed;
  }

  public double getClosedWidth() {
    return closedWidth;
  }

  public void setClosedWidth(final double width) {
    closedWidth = width;
  }

  public double getClosedHeight() {
    return closedHeight;
  }

  public void setClosedHeight(final double height) {
    closedHeight = height;
  }

  /** Returns the smallest space kept between the border and the contents while auto resizing. */
  public y.I.S getMinimalInsets() {
    return minimalInsets;
  }

  public void setMinimalInsets(final y.I.S insets) {
    minimalInsets = insets;
  }

  public y.I.S getBorderInsets() {
    return borderInsets;
  }

  public void setBorderInsets(final y.I.S insets) {
    borderInsets = insets;
  }

  /** Returns whether the auto bounds are also large enough for the labels of the group. */
  public boolean isConsiderNodeLabelSize() {
    return considerNodeLabelSize;
  }

  public void setConsiderNodeLabelSize(final boolean consider) {
    considerNodeLabelSize = consider;
  }

  /** Returns whether the open group keeps its bounds around its contents. */
  public boolean isAutoResize() {
    return autoResize;
  }

  public void setAutoResize(final boolean autoResize) {
    this.autoResize = autoResize;
  }

  public boolean isAutoBoundsEnabled() {
    return autoResize && !groupClosed;
  }

  public void setAutoBoundsEnabled(final boolean enabled) {
    autoResize = enabled;
  }

  public void setAutoBoundsInsets(final y.I.S insets) {
    autoBoundsInsets = insets != null ? insets : new y.I.S(0, 0, 0, 0);
  }

  public y.I.S getAutoBoundsInsets() {
    return autoBoundsInsets;
  }

  /**
   * Returns the bounds around the contents ({@link T}); if the label size is considered, they are
   * widened and heightened to the largest label.
   */
  public Rectangle2D getMinimalAutoBounds() {
    final Rectangle2D bounds = T.minimalAutoBounds(this, minimalInsets, borderInsets);
    if (considerNodeLabelSize) {
      double width = bounds.getWidth();
      double height = bounds.getHeight();
      for (int i = 0; i < labelCount(); i++) {
        final aB label = getLabel(i);
        width = Math.max(width, label.getWidth());
        height = Math.max(height, label.getHeight());
      }
      bounds.setFrame(bounds.getX(), bounds.getY(), width, height);
    }
    return bounds;
  }
}
