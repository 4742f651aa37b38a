/*
 * Routes a canvas's mouse events to per-mode hooks. Each Swing callback asks receiver for the
 * reacting mode, which is the innermost active child, and that mode records the event. The
 * callback then maps the point through the view and picks the hook by button and shift. Modes are
 * chained with ā(hB, ...) and unchained with ċ(), and cancelling runs down the chain. The view is
 * taken from a holder or a parent, or else bound lazily from the first event's component, and no
 * hook runs before a view is bound.
 */
package y.J;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;

/**
 * Base class of the view modes: a view mode gets the mouse events of a {@link U view}'s canvas,
 * remembers the last event and translates it into world coordinates, and hands it to one of its
 * hooks. While a mode has an active child mode, the events go to that child instead.
 * <p>
 * Hooks (all with world coordinates): {@link #ē(double, double)} press of the left button,
 * {@link #ă(double, double)} press of the left button with shift, {@link #Ć(double, double)}
 * press of another button, {@link #č(double, double)} drag with the left button,
 * {@link #ć(double, double)} drag with another button, {@link #Ă(double, double)} release of the
 * left button, {@link #Ĉ(double, double)} release of the left button with shift,
 * {@link #ď(double, double)} release of another button, {@link #Ą(double, double)} move.
 * </p>
 * Changes of the editing state and of the child mode are reported as the properties
 * <code>"editing"</code> and <code>"child"</code>.
 */
public class hB implements MouseListener, MouseMotionListener {
  /** The view this mode works on. */
  protected U Ď;
  /** Screen x coordinate of the last mouse event. */
  protected int Ċ;
  /** Screen y coordinate of the last mouse event. */
  protected int ĉ;
  /** The last press event. */
  protected MouseEvent đ;
  /** The last drag event. */
  protected MouseEvent ć;
  /** The last release event. */
  protected MouseEvent Ć;
  /** The last move event (a move without a button held). */
  protected MouseEvent Đ;

  private String name;
  /**
   * Starts true; an inactive mode gets no events, and an inactive child makes its parent the
   * receiver instead.
   */
  private boolean active = true;
  private boolean editing;
  private hB parent;
  private hB child;
  /** The hit information last computed or set. */
  private LC lastHits;
  /**
   * Sends the "editing" and "child" events; listeners register per property through Ă(String,
   * PropertyChangeListener).
   */
  private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

  /**
   * Creates a view mode; the view is bound when the mode gets its first event.
   */
  public hB() {
  }

  /** Creates a view mode bound to the view of the given holder. */
  public hB(H holder) {
    // Takes the holder's view at once, so the lazy binding in record never happens for this mode.
    this.Ď = holder.getView();
  }

  /** Sets the name of this mode. */
  public void setName(String name) {
    this.name = name;
  }

  /** Returns the graph of the view. */
  public gA ē() {
    // Returns null while no view is bound, which for a mode built without a holder lasts until its
    // first event.
    return Ď == null ? null : Ď.getGraph();
  }

  /** Activates or deactivates this mode; a deactivated mode cancels what it is doing. */
  public void ą(boolean b) {
    // Cancels only on the step from active to inactive; any other call just stores the flag.
    if (!b && active) {
      ā();
    }
    active = b;
  }

  /** Returns whether this mode is active. */
  public boolean isActive() {
    return active;
  }

  /** Returns whether this mode is in the middle of an edit. */
  public boolean isEditing() {
    return editing;
  }

  /** Sets whether this mode is in the middle of an edit; the change is reported as "editing". */
  public void Ć(boolean b) {
    boolean old = editing;
    editing = b;
    // PropertyChangeSupport sends nothing when old and new are equal, so only real changes reach
    // the listeners.
    changes.firePropertyChange("editing", old, b);
  }

  /** Returns the mode this mode is the child of, or null. */
  public hB getParent() {
    return parent;
  }

  /** Returns the active child mode, or null. */
  public hB getChild() {
    return child;
  }

  /**
   * Makes <code>mode</code> the child of this mode, which then gets the events until it hands the
   * control back with {@link #ċ()}. The change is reported as "child". The given press and release
   * events, if any, are passed to the new child at once.
   */
  public void ā(hB mode, MouseEvent press, MouseEvent release) {
    hB old = child;
    if (old != null) {
      // The replaced child loses its parent link, so a later ċ() from it does nothing.
      old.parent = null;
    }
    child = mode;
    if (mode != null) {
      mode.parent = this;
      // A child without a view of its own takes this mode's view, so it can handle the passed
      // events at once.
      if (mode.Ď == null) {
        mode.Ď = Ď;
      }
    }
    // The event goes out before any mouse event is passed, so listeners see the new child before
    // it reacts.
    changes.firePropertyChange("child", old, mode);
    if (mode != null && press != null) {
      // The event enters through the child's own mousePressed and so through its receiver: an
      // inactive child drops it, and an active grandchild would get it.
      mode.mousePressed(press);
    }
    if (mode != null && release != null) {
      mode.mouseReleased(release);
    }
  }

  /**
   * Like {@link #ā(hB, MouseEvent, MouseEvent)}, but also passes the given drag event to the new
   * child, between the press and the release.
   */
  public void ā(hB mode, MouseEvent press, MouseEvent drag, MouseEvent release) {
    // Passing null here holds the release back until the drag has gone through, so the child sees
    // press, drag and release in that order.
    ā(mode, press, null);
    if (mode != null && drag != null) {
      mode.mouseDragged(drag);
    }
    if (mode != null && release != null) {
      mode.mouseReleased(release);
    }
  }

  /** Adds a listener for the given property. */
  public void Ă(String property, PropertyChangeListener listener) {
    changes.addPropertyChangeListener(property, listener);
  }

  /** Removes a listener for the given property. */
  public void ā(String property, PropertyChangeListener listener) {
    changes.removePropertyChangeListener(property, listener);
  }

  /**
   * Cancels the current edit: the child mode is cancelled and the editing state is cleared.
   */
  public void ā() {
    if (child != null) {
      // Recursion reaches the innermost child first, and each mode clears its own editing state
      // after its child is cancelled.
      child.ā();
    }
    if (editing) {
      Ć(false);
    }
  }

  /**
   * Hands the control back to the parent mode, if any, which then gets the events again.
   */
  public void ċ() {
    hB p = parent;
    // Acts only if the parent still holds this mode as its child; a mode that was replaced or
    // never attached changes nothing.
    if (p != null && p.child == this) {
      p.child = null;
      parent = null;
      // Fired from the parent's support, because the parent's child property is what changed, with
      // this mode as the old value.
      p.changes.firePropertyChange("child", this, null);
    }
  }

  /**
   * Returns the items at the world point <code>(x, y)</code> and keeps them as the last hit
   * information.
   */
  public LC Č(double x, double y) {
    // Needs a bound view; hooks reached through the mouse callbacks always have one.
    LC hits = Ď.ā(x, y, -1, false);
    setLastHits(hits);
    return hits;
  }

  /**
   * Returns the x-coordinate moved to the nearest grid point if the view snaps to the grid, else
   * unchanged.
   */
  public double Ă(double x) {
    if (Ď != null && Ď.isGridMode()) {
      double grid = Ď.getGridResolution();
      // Rounds to the nearest multiple of the resolution, halves upward: with resolution 10, 14.9
      // gives floor(1.99)*10 = 10, 15 gives floor(2.0)*10 = 20 and -5 gives floor(0.0)*10 = 0.
      return Math.floor(x / grid + 0.5) * grid;
    }
    return x;
  }

  /**
   * Returns the y-coordinate moved to the nearest grid point if the view snaps to the grid, else
   * unchanged.
   */
  public double ā(double y) {
    if (Ď != null && Ď.isGridMode()) {
      double grid = Ď.getGridResolution();
      // Same rounding as for x: 26 with resolution 10 gives floor(3.1)*10 = 30.
      return Math.floor(y / grid + 0.5) * grid;
    }
    return y;
  }

  /**
   * Tells whether the modifier that switches a mode to its alternative behaviour (shift) was held
   * during the given event.
   */
  protected boolean ā(MouseEvent e) {
    // A null event counts as no modifier held.
    return e != null && e.isShiftDown();
  }

  /** Keeps the given hit information as the last one. */
  protected void setLastHits(LC hits) {
    lastHits = hits;
  }

  // The hooks below get the events in world coordinates. A mode reacts only to the events it
  // overrides a hook for; the base class takes no action of its own on them.

  /** Press of the left button; no action by default. */
  public void ē(double x, double y) {
  }

  /** Press of the left button with shift held; treated like a plain press by default. */
  public void ă(double x, double y) {
    // A subclass that overrides only ē thus also gets shift presses.
    ē(x, y);
  }

  /** Press of another button; no action by default. */
  public void Ć(double x, double y) {
  }

  /** Drag with the left button; no action by default. */
  public void č(double x, double y) {
  }

  /** Drag with another button; no action by default. */
  public void ć(double x, double y) {
  }

  /** Release of the left button; no action by default. */
  public void Ă(double x, double y) {
  }

  /** Release of the left button with shift held; treated like a plain release by default. */
  public void Ĉ(double x, double y) {
    // A subclass that overrides only Ă thus also gets shift releases.
    Ă(x, y);
  }

  /** Release of another button; no action by default. */
  public void ď(double x, double y) {
  }

  /** Move without a button; no action by default. */
  public void Ą(double x, double y) {
  }

  /**
   * Records the event and binds the view from its source; returns the mode that gets the event,
   * which is the innermost active child, or null if this mode is inactive.
   */
  private hB receiver(MouseEvent e) {
    // An inactive mode neither records nor dispatches, so its last-event fields keep their older
    // values.
    if (!active) {
      return null;
    }
    hB mode = this;
    // The descent stops at the first inactive child, so that child's parent handles the event.
    while (mode.child != null && mode.child.active) {
      mode = mode.child;
    }
    // Only the receiving mode records the event; its parents keep older events in their fields.
    mode.record(e);
    return mode;
  }

  private void record(MouseEvent e) {
    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        đ = e;
        break;
      case MouseEvent.MOUSE_DRAGGED:
        ć = e;
        break;
      case MouseEvent.MOUSE_RELEASED:
        Ć = e;
        break;
      case MouseEvent.MOUSE_MOVED:
        Đ = e;
        break;
      default:
        break;
    }
    // Coordinates in the event's source component; s uses them to place its menu at the pointer.
    Ċ = e.getX();
    ĉ = e.getY();
    if (Ď == null) {
      Component c = e.getComponent();
      // Binds only once: the component, or else its nearest U ancestor. If neither is a U, the
      // view stays null and the event reaches no hook.
      Ď = c instanceof U ? (U) c : (U) SwingUtilities.getAncestorOfClass(U.class, c);
    }
  }

  public void mousePressed(MouseEvent e) {
    hB mode = receiver(e);
    if (mode == null || mode.Ď == null) {
      return;
    }
    // The receiving mode's view maps screen to world, x through Ą and y through ă.
    double x = mode.Ď.Ą(e.getX());
    double y = mode.Ď.ă(e.getY());
    // The button is tested first, and shift only splits the left-button hooks, so a shift press of
    // another button still goes to Ć.
    if (SwingUtilities.isLeftMouseButton(e)) {
      if (e.isShiftDown()) {
        mode.ă(x, y);
      } else {
        mode.ē(x, y);
      }
    } else {
      mode.Ć(x, y);
    }
  }

  public void mouseReleased(MouseEvent e) {
    hB mode = receiver(e);
    if (mode == null || mode.Ď == null) {
      return;
    }
    double x = mode.Ď.Ą(e.getX());
    double y = mode.Ď.ă(e.getY());
    if (SwingUtilities.isLeftMouseButton(e)) {
      if (e.isShiftDown()) {
        mode.Ĉ(x, y);
      } else {
        mode.Ă(x, y);
      }
    } else {
      mode.ď(x, y);
    }
  }

  public void mouseDragged(MouseEvent e) {
    hB mode = receiver(e);
    if (mode == null || mode.Ď == null) {
      return;
    }
    double x = mode.Ď.Ą(e.getX());
    double y = mode.Ď.ă(e.getY());
    // Drags have no shift variant; only the button picks the hook.
    if (SwingUtilities.isLeftMouseButton(e)) {
      mode.č(x, y);
    } else {
      mode.ć(x, y);
    }
  }

  public void mouseMoved(MouseEvent e) {
    hB mode = receiver(e);
    if (mode == null || mode.Ď == null) {
      return;
    }
    // Moves have no button or shift variant and always go to Ą.
    mode.Ą(mode.Ď.Ą(e.getX()), mode.Ď.ă(e.getY()));
  }

  /** Records the click; clicks are handled through press and release. */
  public void mouseClicked(MouseEvent e) {
    receiver(e);
  }

  /** Records the event of the pointer entering the canvas. */
  public void mouseEntered(MouseEvent e) {
    receiver(e);
  }

  /** Records the event of the pointer leaving the canvas. */
  public void mouseExited(MouseEvent e) {
    receiver(e);
  }

  /**
   * Falls back to Object's default text when no name was set.
   */
  public String toString() {
    return name == null ? super.toString() : name;
  }
}
