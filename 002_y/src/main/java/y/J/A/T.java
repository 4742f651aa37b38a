package y.J.A;

import java.awt.geom.Rectangle2D;
import java.util.Map;

import y.J.LA;
import y.J.TA;

/**
 * A configurable node realizer ({@link TA}) for group nodes. It can be shown open or closed
 * ({@link H}); while it is open and auto resizing, its bounds follow its contents
 * ({@link B_2 auto bounds}). The contents are the children of its node in the hierarchy of the
 * graph ({@link A_2}).
 */
public class T extends TA implements H, y.J.A.B_2 {
  private final GroupSettings settings = new GroupSettings();

  /** Creates a group realizer without configuration. */
  public T() {
  }

  /** Creates a group realizer with the settings of the given one (if it is a T). */
  public T(final LA prototype) {
    super(prototype);
    // Only a T prototype hands over its group settings; other realizers leave them at their
    // defaults.
    if (prototype instanceof T) {
      final T other = (T) prototype;
      settings.copy(other.settings);
    }
  }

  public LA createCopy(final LA prototype) {
    return new T(prototype);
  }

  /**
   * Returns a new configuration map that holds no handlers yet; group configurations fill it and
   * register it with the factory ({@link TA#getFactory()}).
   */
  public static Map createDefaultConfigurationMap() {
    // Each call returns a new map.
    return getFactory().Ă();
  }

  public boolean isGroupClosed() {
    return settings.groupClosed;
  }

  /**
   * Closing keeps the open size and takes the closed size; opening takes the kept open size back
   * and keeps the closed size for the next time.
   */
  public void setGroupClosed(final boolean closed) {
    settings.setGroupClosed(this, closed);
  }

  public double getClosedWidth() {
    return settings.closedWidth;
  }

  public void setClosedWidth(final double width) {
    settings.closedWidth = width;
  }

  public double getClosedHeight() {
    return settings.closedHeight;
  }

  public void setClosedHeight(final double height) {
    settings.closedHeight = height;
  }

  /** Returns the smallest space kept between the border and the contents while auto resizing. */
  public y.I.S getMinimalInsets() {
    return settings.minimalInsets;
  }

  public void setMinimalInsets(final y.I.S insets) {
    settings.minimalInsets = insets;
  }

  /**
   * Returns the insets given by the {@link B_2} handler of the configuration, if there is one that
   * gives any, else the insets stored in this realizer.
   */
  public y.I.S getBorderInsets() {
    // The handler is looked up on every call, so a change of configuration takes effect at once.
    // With R as the handler, the minimal insets come back instead of the stored border insets.
    final B_2 handler = (B_2) getFactory().ā(getConfiguration(), B_2.class);
    final y.I.S insets = handler != null ? handler.ā(this) : null;
    // A handler that returns null falls back to the stored insets.
    return insets != null ? insets : settings.borderInsets;
  }

  public void setBorderInsets(final y.I.S insets) {
    settings.borderInsets = insets;
  }

  /** Returns whether the open group keeps its bounds around its contents. */
  public boolean isAutoResize() {
    return settings.autoResize;
  }

  public void setAutoResize(final boolean autoResize) {
    settings.autoResize = autoResize;
  }

  public boolean isAutoBoundsEnabled() {
    return settings.isAutoBoundsEnabled();
  }

  /**
   * Writes the same flag as setAutoResize.
   */
  public void setAutoBoundsEnabled(final boolean enabled) {
    settings.autoResize = enabled;
  }

  public void setAutoBoundsInsets(final y.I.S insets) {
    settings.setAutoBoundsInsets(insets);
  }

  public y.I.S getAutoBoundsInsets() {
    return settings.autoBoundsInsets;
  }

  public Rectangle2D getMinimalAutoBounds() {
    // Uses the stored border insets, not getBorderInsets, so a configuration handler does not
    // change the auto bounds.
    return minimalAutoBounds(this, settings.minimalInsets, settings.borderInsets);
  }

  /**
   * Returns the union of the boxes of the children of the realizer's node, grown by the larger of
   * the two insets on each side; without children it returns the present box of the realizer.
   */
  static Rectangle2D minimalAutoBounds(final LA realizer, final y.I.S minimal, final y.I.S border) {
    // This is a new rectangle on each call, so callers may change the result freely.
    final Rectangle2D.Double own = new Rectangle2D.Double(realizer.getX(), realizer.getY(), realizer.getWidth(), realizer.getHeight());
    final y.A.V node = realizer.getNode();
    // With no node yet, or a node outside any gA, the present box is returned.
    if (node == null || !(node.getGraph() instanceof y.J.gA)) {
      return own;
    }
    final y.J.gA graph = (y.J.gA) node.getGraph();
    final A_2 hierarchy = A_2.Ą(graph);
    if (hierarchy == null) {
      return own;
    }
    Rectangle2D.Double contents = null;
    // Only direct children count. Deeper nodes matter only through the box of their parent.
    for (y.A.F children = hierarchy.ă(node); children.ă(); children.Ă()) {
      final LA child = graph.Ģ(children.ĉ());
      final Rectangle2D.Double box = new Rectangle2D.Double(child.getX(), child.getY(), child.getWidth(), child.getHeight());
      if (contents == null) {
        contents = box;
      } else {
        contents.add(box);
      }
    }
    // Without children, the insets are not applied either.
    if (contents == null) {
      return own;
    }
    // Each side takes the larger of the two insets, not their sum. For example, contents at 0,0 of
    // 100 by 50, with minimal insets of 5 and border insets of 10 on every side, give -10,-10 of
    // 120 by 70.
    final double top = Math.max(inset(minimal, 0), inset(border, 0));
    final double left = Math.max(inset(minimal, 1), inset(border, 1));
    final double bottom = Math.max(inset(minimal, 2), inset(border, 2));
    final double right = Math.max(inset(minimal, 3), inset(border, 3));
    return new Rectangle2D.Double(contents.x - left, contents.y - top, contents.width + left + right, contents.height + top + bottom);
  }

  /** Returns one side of the insets: 0 top, 1 left, 2 bottom, 3 right; null insets count as 0. */
  private static double inset(final y.I.S insets, final int side) {
    if (insets == null) {
      return 0;
    }
    switch (side) {
      case 0:
        return insets.Ą;
      case 1:
        return insets.ă;
      case 2:
        return insets.ā;
      default:
        return insets.Ă;
    }
  }

  /**
   * Gives the border insets of a group realizer; a configuration may register one to take the
   * place of the insets stored in the realizer.
   */
  public interface B_2 {
    y.I.S ā(LA node);
  }
}
