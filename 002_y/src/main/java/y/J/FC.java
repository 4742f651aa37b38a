/*
 * Mouse wheel listener that finds the U view an event belongs to and scales its zoom by 1.2 to the
 * power of minus the wheel rotation. With keepMousePoint set, it then scrolls the view so the
 * world point under the cursor stays under it.
 */
package y.J;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

/**
 * Zooms a view ({@link U}) when the mouse wheel is turned over it: each notch towards the user
 * zooms out by the zoom factor, each notch away from the user zooms in. By default the world point
 * under the mouse stays where it is; otherwise the view zooms around its center
 * ({@link #setKeepMousePoint(boolean)}).
 */
public class FC implements MouseWheelListener {
  /** The factor the zoom changes by per notch. */
  private static final double ZOOM_FACTOR = 1.2;

  private boolean keepMousePoint = true;

  /** Sets whether the world point under the mouse stays in place while zooming. */
  public void setKeepMousePoint(boolean keepMousePoint) {
    this.keepMousePoint = keepMousePoint;
  }

  public void mouseWheelMoved(MouseWheelEvent e) {
    Component source = e.getComponent();
    // Events from a child component are resolved to the enclosing U; when there is none, the event
    // is ignored.
    U view = source instanceof U ? (U) source : (U) SwingUtilities.getAncestorOfClass(U.class, source);
    if (view == null || e.getPreciseWheelRotation() == 0) {
      return;
    }
    // Example: one notch towards the user (rotation 1) at zoom 2 gives 2 / 1.2 ≈ 1.67; a precise
    // rotation of 0.5 gives a partial step.
    double zoom = view.getZoom() * Math.pow(ZOOM_FACTOR, -e.getPreciseWheelRotation());
    if (keepMousePoint) {
      // The world point under the mouse before the change is put under the mouse again.
      double worldX = view.Ą(e.getX());
      double worldY = view.ă(e.getY());
      view.ċ(zoom);
      // The zoom is read back from the view rather than reusing the computed value. The arguments
      // are the world point minus the mouse offset converted to world units at that zoom.
      view.ă(worldX - e.getX() / view.getZoom(), worldY - e.getY() / view.getZoom());
    } else {
      view.ċ(zoom);
    }
  }
}
