package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.ComponentRenderPane;

import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Installs a repaint manager that turns repaint requests of the Swing components that styles show
 * in a canvas's {@link ComponentRenderPane} into repaints of the canvas, because the pane itself
 * never repaints. The manager stays installed while at least one owner has activated it for a canvas;
 * the manager that was current before is restored afterwards.
 */
final class RepaintManagers {
  private static final Map<CanvasComponent, Set<Object>> owners = new HashMap<CanvasComponent, Set<Object>>();
  private static CanvasRepaintManager manager;
  private static RepaintManager previous;

  private RepaintManagers() {
  }

  /**
   * Lets repaints of components in the render pane of <code>canvas</code> repaint the canvas, on
   * behalf of <code>owner</code>.
   */
  static synchronized void activate(CanvasComponent canvas, Object owner) {
    Set<Object> canvasOwners = owners.get(canvas);
    if (canvasOwners == null) {
      canvasOwners = new HashSet<Object>();
      owners.put(canvas, canvasOwners);
    }
    // A set, so activating twice for the same owner and canvas needs only one deactivate.
    canvasOwners.add(owner);
    if (manager == null) {
      // Captured before replacing it, so deactivate can restore it. Only the first activation
      // installs the manager; later ones only add owners.
      previous = RepaintManager.currentManager(canvas);
      manager = new CanvasRepaintManager();
      RepaintManager.setCurrentManager(manager);
    }
  }

  /**
   * Withdraws the activation that <code>owner</code> made for <code>canvas</code>; when no
   * activation is left, the previous repaint manager is put back.
   */
  static synchronized void deactivate(CanvasComponent canvas, Object owner) {
    Set<Object> canvasOwners = owners.get(canvas);
    if (canvasOwners != null) {
      canvasOwners.remove(owner);
      if (canvasOwners.isEmpty()) {
        owners.remove(canvas);
      }
    }
    if (owners.isEmpty() && manager != null) {
      // Restores only while this manager is still current. A manager installed in the meantime is
      // left in place.
      if (RepaintManager.currentManager(canvas) == manager) {
        RepaintManager.setCurrentManager(previous);
      }
      manager = null;
      previous = null;
    }
  }

  /**
   * Synchronized like activate and deactivate, because the owners map is a plain HashMap and
   * repaint requests may arrive from any thread.
   */
  private static synchronized CanvasComponent findActiveCanvas(Component component) {
    for (Component c = component; c != null; c = c.getParent()) {
      if (c instanceof ComponentRenderPane) {
        Component canvas = SwingUtilities.getAncestorOfClass(CanvasComponent.class, c);
        // Stops at the nearest render pane. A component in a canvas that no owner has activated is
        // repainted the normal way.
        return owners.containsKey(canvas) ? (CanvasComponent) canvas : null;
      }
    }
    return null;
  }

  private static final class CanvasRepaintManager extends RepaintManager {
    @Override
    public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
      CanvasComponent canvas = findActiveCanvas(c);
      if (canvas != null) {
        // Repaints the whole canvas and ignores the dirty region, since the pane never paints its
        // components itself.
        canvas.repaint();
      } else {
        super.addDirtyRegion(c, x, y, w, h);
      }
    }
  }
}
