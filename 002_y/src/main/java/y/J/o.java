/*
 * Adapts PortDecorator to label drags: ā starts showing the candidates, and Ă hands them to
 * layoutItems, whose result is the snapped center.
 */
package y.J;

import java.util.ArrayList;

/**
 * The snapping of a dragged label ({@link ZB}): it keeps the snap candidates ({@link UB}) near the
 * label, moves the label center to the candidate that catches it and paints the candidates while
 * the drag goes on.
 */
public class o extends PortDecorator {
  /** Creates the snapping for labels in the given view. */
  public o(final U view) {
    super(view);
  }

  /**
   * Starts the snapping of a drag of the label that starts at the given point: the candidates are
   * painted from now on.
   */
  public void ā(final y.I.O start, final SA label) {
    // The start point is stored before updateView, so the repaint already sees it.
    setLocation(start);
    updateView();
  }

  /**
   * Lays out the candidates for the given label center and returns the center moved to the
   * candidate that catches it (or unchanged).
   */
  public y.I.O Ă(final y.A.b candidates, final y.I.O point) {
    // Copied into a fresh list, so layoutItems never gets the caller's collection.
    return layoutItems(new ArrayList(candidates), point);
  }

}
