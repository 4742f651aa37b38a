package y.J;

import java.awt.Graphics2D;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A port of a node: a point of the node's realizer, placed by a location model parameter
 * ({@link LB}), where edges can be bound (see {@link #bindSourcePort(fA, y_2)} and
 * {@link #bindTargetPort(fA, y_2)}).
 */
public class fA {
  /** Default width and height of a port, in world coordinates. */
  private static final double SIZE = 6;

  /** Ports bound to the source ends of edges, by edge realizer. */
  private static final Map SOURCE_PORTS = new WeakHashMap();
  /** Ports bound to the target ends of edges, by edge realizer. */
  private static final Map TARGET_PORTS = new WeakHashMap();

  /**
   * Final: a port never moves to another node's realizer.
   */
  private final LA realizer;
  private LB parameter;
  private boolean selected;
  private Object userData;

  /**
   * Creates a port of <code>realizer</code> placed by <code>parameter</code> (null places it at the
   * center of the realizer).
   */
  public fA(final LA realizer, final LB parameter) {
    this.realizer = realizer;
    this.parameter = parameter;
  }

  /** Returns the port bound to the source end of the edge, or null. */
  public static fA getSourcePort(final y_2 edge) {
    // WeakHashMap is not synchronized, so every access locks the map itself.
    synchronized (SOURCE_PORTS) {
      return (fA) SOURCE_PORTS.get(edge);
    }
  }

  /** Returns the port bound to the target end of the edge, or null. */
  public static fA getTargetPort(final y_2 edge) {
    synchronized (TARGET_PORTS) {
      return (fA) TARGET_PORTS.get(edge);
    }
  }

  /** Binds the source end of the edge to <code>port</code>; null unbinds it. */
  public static void bindSourcePort(final fA port, final y_2 edge) {
    synchronized (SOURCE_PORTS) {
      if (port == null) {
        SOURCE_PORTS.remove(edge);
      } else {
        SOURCE_PORTS.put(edge, port);
      }
    }
  }

  /** Binds the target end of the edge to <code>port</code>; null unbinds it. */
  public static void bindTargetPort(final fA port, final y_2 edge) {
    synchronized (TARGET_PORTS) {
      if (port == null) {
        TARGET_PORTS.remove(edge);
      } else {
        TARGET_PORTS.put(edge, port);
      }
    }
  }

  /**
   * Returns whether the selection state of <code>port</code> is to be painted into
   * <code>gfx</code>: the port is selected and the graphics asks for selection painting.
   */
  public static boolean ā(final fA port, final Graphics2D gfx) {
    // port must not be null here, unlike in the overload below.
    return port.isSelected() && wB.ą(gfx);
  }

  /** Returns whether <code>port</code> is one of the ports of <code>realizer</code>. */
  public static boolean ā(final fA port, final LA realizer) {
    return port != null && realizer != null && port.getRealizer() == realizer;
  }

  /** Returns the realizer of the node this port belongs to. */
  public LA getRealizer() {
    return realizer;
  }

  /** Returns the location model parameter, or null. */
  public LB getModelParameter() {
    return parameter;
  }

  /** Sets the location model parameter. */
  public void setModelParameter(final LB parameter) {
    this.parameter = parameter;
  }

  /** Returns the location of the port (world coordinates). */
  public y.I.O getLocation() {
    if (parameter != null) {
      // The parameter's own model computes the location, so the same parameter instance can serve
      // any model.
      return parameter.ā().ā(this, parameter);
    }
    return new y.I.O(realizer.getCenterX(), realizer.getCenterY());
  }

  /** Returns the bounds of the port: a small square around its location. */
  public y.I.M getBounds() {
    final y.I.O location = getLocation();
    // The square is centered on the location. A location of (10,20) gives the box (7,17,6,6).
    return new y.I.M(location.ā() - SIZE / 2, location.Ă() - SIZE / 2, SIZE, SIZE);
  }

  /**
   * Adds the bounds of the port to <code>rect</code>; a rectangle of negative width or height is
   * empty and is replaced by them.
   */
  public void calcUnionRect(final java.awt.geom.Rectangle2D rect) {
    final y.I.M box = getBounds();
    // A negative size marks an empty rectangle. Adding to it would stretch the union from its
    // meaningless corner, so it is replaced instead.
    if (rect.getWidth() < 0 || rect.getHeight() < 0) {
      rect.setRect(box.x, box.y, box.ʴ, box.ʳ);
    } else {
      rect.add(box.x, box.y);
      rect.add(box.x + box.ʴ, box.y + box.ʳ);
    }
  }

  /** Returns whether the point lies within the bounds of the port. */
  public boolean contains(final double x, final double y) {
    return getBounds().contains(x, y);
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(final boolean selected) {
    this.selected = selected;
  }

  public Object getUserData() {
    return userData;
  }

  public void setUserData(final Object userData) {
    this.userData = userData;
  }

  /**
   * Paints a port.
   */
  public interface F {
    void ā(fA port, Graphics2D gfx);
  }
}
