package y.J.A;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import y.J.LA;
import y.J.LC;
import y.J.TA;
import y.J.U;
import y.J.aB;
import y.J.bA;
import y.J.x;

/**
 * A painter for group nodes ({@link H}) that paints the node with another painter and adds a
 * state label on top: "+" while the group is closed, "-" while it is open. As mouse input handler
 * ({@link TA.M}) it opens or closes the group when the state label is clicked.
 */
public class C_2 implements TA.L, TA.M {
  private final TA.L painter;

  /**
   * Creates a group painter that paints the node itself with the given painter.
   */
  public C_2(final TA.L painter) {
    this.painter = painter;
  }

  public void Ă(final LA node, final Graphics2D graphics) {
    // The state label is painted after the node so it lies on top of it; realizers that are no H
    // get no label.
    painter.Ă(node, graphics);
    if (node instanceof H) {
      Ĝ(node).paint(graphics);
    }
  }

  public void ā(final LA node, final Graphics2D graphics) {
    // The fast picture has no state label.
    painter.ā(node, graphics);
  }

  /**
   * Returns the handler that toggles the group if the point lies on its state label, else null.
   */
  public x ā(final LA node, final U view, final double x, final double y, final LC hits) {
    // Returning null leaves the input to other handlers whenever the point misses the state label.
    if (!(node instanceof H) || !Ĝ(node).contains(x, y)) {
      return null;
    }
    return new A_2(node, view) {
      // Narrows the default, which accepts the whole node, to the state label.
      protected boolean ą(final LA n, final double px, final double py) {
        return n instanceof H && Ĝ(n).contains(px, py);
      }
    };
  }

  /**
   * Creates the state label of the given group realizer, bound to it and placed inside its top
   * left corner.
   */
  protected aB Ĝ(final LA realizer) {
    // A new label is made on every call, so its text always follows the current state; a realizer
    // that is no H counts as open.
    final boolean closed = realizer instanceof H && ((H) realizer).isGroupClosed();
    final aB label = new aB(closed ? "+" : "-");
    label.setModel((byte) 1);
    label.setPosition((byte) 117);
    label.bindRealizer(realizer);
    return label;
  }

  /**
   * Mouse input handler that opens a closed group and closes an open one when it is clicked at a
   * point that {@link #ą(LA, double, double)} accepts.
   */
  public static class A_2 implements x {
    private final LA node;
    private final U view;
    private final List listeners = new ArrayList();
    private boolean active;

    public A_2(final LA node, final U view) {
      this.node = node;
      this.view = view;
    }

    /**
     * Returns whether the point <code>(x, y)</code> toggles the group; by default the whole node
     * does.
     */
    protected boolean ą(final LA node, final double x, final double y) {
      return node.contains(x, y);
    }

    /** Closes the group node. */
    protected void ā(final y.A.V node, final y.J.A.A_2 hierarchy) {
      // The realizer is looked up through the node's gA, so the one the node holds now is changed;
      // otherwise the realizer this handler was made for.
      final LA realizer = realizer(node);
      if (realizer instanceof H) {
        ((H) realizer).setGroupClosed(true);
      }
    }

    /** Opens the group node. */
    protected void Ă(final y.A.V node, final y.J.A.A_2 hierarchy) {
      final LA realizer = realizer(node);
      if (realizer instanceof H) {
        ((H) realizer).setGroupClosed(false);
      }
    }

    private LA realizer(final y.A.V node) {
      if (node != null && node.getGraph() instanceof y.J.gA) {
        return ((y.J.gA) node.getGraph()).Ģ(node);
      }
      return this.node;
    }

    /** Takes presses on an accepted point of a group node. */
    public boolean ā(final bA event) {
      return event.ć() == 501 && node instanceof H && ą(node, event.ă(), event.ĉ());
    }

    /**
     * Toggles the group when the button is released on an accepted point, then ends; other events
     * are ignored while the button is down.
     */
    public void Ă(final bA event) {
      if (event.ć() != 502) {
        return;
      }
      // The point is checked again on release, so pressing on the label and releasing elsewhere
      // does not toggle.
      if (node instanceof H && ą(node, event.ă(), event.ĉ())) {
        final y.A.V v = node.getNode();
        // hierarchy can be null; the default ā and Ă do not use it.
        final y.J.A.A_2 hierarchy = v != null ? y.J.A.A_2.Ą(v.getGraph()) : null;
        if (((H) node).isGroupClosed()) {
          Ă(v, hierarchy);
        } else {
          ā(v, hierarchy);
        }
        if (view != null) {
          view.Ċ();
        }
      }
      // Every release ends the handler, whether the group was toggled or not.
      đ();
    }

    public boolean ē() {
      return active;
    }

    public void Ē() {
      setActive(true);
    }

    public void đ() {
      setActive(false);
    }

    private void setActive(final boolean value) {
      // Listeners hear only real changes: calling Ē() twice notifies once.
      if (active != value) {
        active = value;
        final ChangeEvent event = new ChangeEvent(this);
        // The size is read on every round, so a listener added during notification is called as
        // well.
        for (int i = 0; i < listeners.size(); i++) {
          ((ChangeListener) listeners.get(i)).stateChanged(event);
        }
      }
    }

    public void ā(final ChangeListener listener) {
      listeners.add(listener);
    }

    public void Ă(final ChangeListener listener) {
      listeners.remove(listener);
    }
  }
}
