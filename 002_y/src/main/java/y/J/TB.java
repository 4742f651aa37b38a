/*
 * Turns canvas mouse input into selection changes and nothing else. A press sets pressed, and the
 * first drag after it hands the gesture to a rectangle child mode, whose callback ends in
 * ā(Rectangle, boolean). Ă and Ĉ clear the flag, so a drag that follows no press does nothing.
 * Clicks are ignored while a child mode is active.
 */
package y.J;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * A view mode that only selects: a click selects the node (or else the edge) under the pointer
 * alone, and dragging with the left button draws a selection box whose nodes and bends become
 * selected. With Shift the box adds to the selection instead of replacing it. The graph itself is
 * not changed.
 */
public class TB extends hB {
  /** The last click event. */
  protected MouseEvent ě;

  /** The child mode that draws the selection box. */
  private final RectangleDragMode selectionBox = new RectangleDragMode() {
    protected void ā(final Rectangle rect, final boolean extend) {
      TB.this.ā(rect, extend);
    }
  };
  private boolean pressed;

  /** Creates the mode; the view is bound when the mode gets its first event. */
  public TB() {
  }

  public void mouseClicked(final MouseEvent event) {
    super.mouseClicked(event);
    // Ď is null until the mode is bound to a view; a click while a child mode runs is left to that
    // child.
    if (Ď == null || getChild() != null) {
      return;
    }
    ě = event;
    ċ(Ď.Ą(event.getX()), Ď.ă(event.getY()));
  }

  /** Press of the left button: a following drag draws the selection box. */
  public void ē(final double x, final double y) {
    pressed = true;
  }

  /** Press of the left button with Shift: a following drag draws the selection box. */
  public void ă(final double x, final double y) {
    pressed = true;
  }

  /** Drag with the left button: hands the gesture to the selection box. */
  public void č(final double x, final double y) {
    if (pressed) {
      pressed = false;
      // The flag is cleared first, so only the first drag event of a gesture starts the child
      // mode.
      ā(selectionBox, đ, ć, null);
    }
  }

  public void Ă(final double x, final double y) {
    pressed = false;
  }

  public void Ĉ(final double x, final double y) {
    pressed = false;
  }

  /**
   * A click at <code>(x, y)</code>: selects the node there alone, or else the edge there; a click
   * on empty space clears the selection.
   */
  public void ċ(final double x, final double y) {
    final gA graph = ē();
    if (graph == null) {
      return;
    }
    final LC hits = Č(x, y);
    // Ğ and č bracket the selection changes, with č in a finally block so it runs even if a
    // selection call throws.
    graph.Ğ();
    try {
      // Clearing first leaves the hit item selected alone; a click that hits nothing leaves the
      // selection empty.
      graph.Ň();
      if (hits.hasNodes()) {
        graph.ā(hits.firstNode(), true);
      } else if (hits.hasEdges()) {
        graph.Ă(hits.firstEdge(), true);
      }
    } finally {
      graph.č();
    }
    Ď.Ċ();
  }

  /**
   * A selection box has been drawn: the nodes and bends inside it become selected; unless
   * <code>extend</code> is set, the rest of the selection is cleared first.
   */
  protected void ā(final Rectangle rect, final boolean extend) {
    final gA graph = ē();
    if (graph == null) {
      return;
    }
    graph.Ğ();
    try {
      if (!extend) {
        graph.Ň();
      }
      graph.Ă(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    } finally {
      graph.č();
    }
    Ď.Ċ();
  }
}
