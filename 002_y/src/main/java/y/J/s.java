/*
 * Shows a context menu when a non-left press or release is the platform's popup trigger. The hook
 * checks the recorded Swing event, finds the items at the point and takes its menu from a subclass
 * hook.
 */
package y.J;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * A view mode that shows a context menu for the item under the mouse when the platform's popup
 * trigger is pressed or released. Subclasses build the menus: {@link #ā(aB)} for a node label and
 * {@link #Ă(y.A.V)} for a node. A label is preferred to the node it belongs to. Where a hook gives
 * no menu, or an empty one, nothing is shown.
 */
public class s extends hB {
  /** Creates a popup mode; the view is bound when the mode gets its first event. */
  public s() {
  }

  /** Creates a popup mode bound to the view of the given holder. */
  public s(H holder) {
    super(holder);
  }

  /** Returns the menu for the given node, or null for none; this base offers none. */
  public JPopupMenu Ă(y.A.V node) {
    return null;
  }

  /** Returns the menu for the given node label, or null for none; this base offers none. */
  public JPopupMenu ā(aB label) {
    return null;
  }

  /** Press of another button: shows the menu if the press is the popup trigger. */
  public void Ć(double x, double y) {
    // đ is already this press, because receiver records the event before the hook runs.
    showIfTrigger(đ, x, y);
  }

  /**
   * Release of another button: shows the menu if the release is the popup trigger, and hands the
   * control back to the parent mode, if this mode is a child.
   */
  public void ď(double x, double y) {
    showIfTrigger(Ć, x, y);
    // Runs on every non-left release, trigger or not; for a mode that is not a child it does
    // nothing.
    ċ();
  }

  private void showIfTrigger(MouseEvent e, double x, double y) {
    if (e == null || !e.isPopupTrigger() || Ď == null) {
      return;
    }
    LC hits = Č(x, y);
    JPopupMenu menu = null;
    if (hits.firstNodeLabel() != null) {
      menu = ā(hits.firstNodeLabel());
    } else if (hits.firstNode() != null) {
      menu = Ă(hits.firstNode());
    }
    if (menu != null && menu.getComponentCount() > 0) {
      // Ċ and ĉ are the event's coordinates in its source component, used to place the menu on the
      // component that Ď.ņ() returns.
      menu.show(Ď.ņ(), Ċ, ĉ);
    }
  }
}
