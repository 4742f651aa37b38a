/*
 * One gesture flows through start, then moves, then finish or cancel. ē starts with the mode's
 * snapping setting, and ă starts with snapping off. start hit-tests the point and prefers an edge
 * label over a node label. It picks a handler for that label and keeps it with a new A_2 state.
 * Each drag moves the state and calls the handler; Ă and Ĉ both finish the drag, and ā reverts it.
 * end clears the state and handler and resets the snap context. A null state means no drag is
 * running, and every later event then does nothing.
 */
package y.J;

/**
 * A view mode that drags a label: it is handed the press on a label and moves the label with the
 * mouse until the release, through a handler ({@link D_2}) chosen for the label's model. Labels of
 * {@link JA} models are dragged along their edge path with snapping ({@link CC}); other labels
 * follow the mouse and take the model parameter closest to the moved box. Snapping is on unless
 * turned off ({@link #setSnapping(boolean)}) or Shift is held at the press.
 */
public class ZB extends hB {
  /** The handler of a label drag. */
  public interface D_2 {
    /** The drag starts. */
    void ă(A_2 state);

    /** The mouse moved during the drag. */
    void ā(A_2 state);

    /** The drag ends. */
    void Ă(A_2 state);

    /** The drag is cancelled. */
    void ā();
  }

  /** The state of a label drag: the label, the mouse location and whether snapping is on. */
  public static final class A_2 {
    private final ZB mode;
    private final Object label;
    private final boolean snapping;
    private double x;
    private double y;

    /**
     * The snapping choice is fixed for the whole drag; only the coordinates change.
     */
    A_2(final ZB mode, final Object label, final double x, final double y,
        final boolean snapping) {
      this.mode = mode;
      this.label = label;
      this.x = x;
      this.y = y;
      this.snapping = snapping;
    }

    /** Returns the x coordinate of the mouse (world coordinates). */
    public double ă() {
      return x;
    }

    /** Returns the y coordinate of the mouse (world coordinates). */
    public double ā() {
      return y;
    }

    /** Returns the dragged label. */
    public Object getLabel() {
      return label;
    }

    /** Returns the mode that drags the label. */
    public ZB getMode() {
      return mode;
    }

    /** Returns whether the label snaps during this drag. */
    public boolean isSnapping() {
      return snapping;
    }

    /**
     * Package-private, so only the mode moves the mouse position in the state.
     */
    void moveTo(final double x, final double y) {
      this.x = x;
      this.y = y;
    }
  }

  private boolean snapping = true;
  /**
   * Created on first use through Ƙ and then kept for every later drag.
   */
  private o snapContext;
  private D_2 handler;
  /**
   * The running drag, or null when no drag is running.
   */
  private A_2 state;

  /** Creates the mode; the view is bound when the mode gets its first event. */
  public ZB() {
  }

  /** Returns whether labels snap while they are dragged. */
  public boolean isSnapping() {
    return snapping;
  }

  /** Sets whether labels snap while they are dragged. */
  public void setSnapping(final boolean snapping) {
    this.snapping = snapping;
  }

  /** Returns the snapping of the dragged label, created for the view on first use. */
  public o Ƙ() {
    if (snapContext == null) {
      // The context is built with the Ď present at its first use and is not rebuilt afterwards.
      snapContext = new o(Ď);
    }
    return snapContext;
  }

  /** Returns the handler for dragging the label. */
  protected D_2 ā(final Object label) {
    // Only edge labels (SA) with a JA model get CC; every other label, node labels included, gets
    // FreeDrag.
    if (label instanceof SA && ((SA) label).getLabelModel() instanceof JA) {
      return new CC((JA) ((SA) label).getLabelModel());
    }
    return new FreeDrag();
  }

  public void ē(final double x, final double y) {
    start(x, y, snapping);
  }

  public void ă(final double x, final double y) {
    start(x, y, false);
  }

  private void start(final double x, final double y, final boolean snap) {
    final LC hits = Č(x, y);
    // When both kinds of label are hit, the edge label wins.
    final Object label = hits.firstEdgeLabel() != null ? (Object) hits.firstEdgeLabel() : hits.firstNodeLabel();
    if (label == null) {
      // No label at the point: ċ() is called and no state is set, so the rest of the gesture is
      // ignored.
      ċ();
      return;
    }
    // A new handler is made for each drag, so the fields of a handler belong to a single drag.
    handler = ā(label);
    state = new A_2(this, label, x, y, snap);
    handler.ă(state);
  }

  public void č(final double x, final double y) {
    if (state != null) {
      state.moveTo(x, y);
      handler.ā(state);
      Ď.Ċ();
    }
  }

  public void Ă(final double x, final double y) {
    finish(x, y);
  }

  public void Ĉ(final double x, final double y) {
    finish(x, y);
  }

  private void finish(final double x, final double y) {
    if (state != null) {
      state.moveTo(x, y);
      handler.Ă(state);
      // end runs after the handler is done with the state, and it resets the snap context for the
      // next drag.
      end();
      Ď.Ċ();
    }
    ċ();
  }

  /** Cancels the drag: the handler puts the label back. */
  public void ā() {
    if (state != null) {
      // The handler reverts the label before end throws away its state.
      handler.ā();
      end();
      Ď.Ċ();
    }
    super.ā();
    ċ();
  }

  private void end() {
    state = null;
    handler = null;
    // There is only something to reset if Ƙ has created the context.
    if (snapContext != null) {
      snapContext.reset();
    }
  }

  /**
   * Moves the label box by the way the mouse went and gives the label the model parameter closest
   * to the moved box; a cancelled drag puts the first parameter back.
   */
  static final class FreeDrag implements D_2 {
    private Object label;
    private Object initialParameter;
    private y.I.N initialBox;
    private double startX;
    private double startY;

    public void ă(final A_2 state) {
      label = state.getLabel();
      startX = state.ă();
      startY = state.ā();
      // The label must be a Y here; the start box and parameter are kept for every later move and
      // for the cancel.
      initialBox = ((Y) label).getOrientedBox();
      // Labels that are not SA are cast to aB, so only edge and node labels are expected here.
      initialParameter = label instanceof SA
          ? ((SA) label).getModelParameter() : ((aB) label).getModelParameter();
    }

    public void ā(final A_2 state) {
      final y.I.N box = new y.I.N(initialBox);
      // The box is rebuilt from the start box each time and gets the whole mouse delta through ą.
      // A start at (10, 10) and the mouse at (25, 5) move it by (15, -5).
      box.ą(state.ă() - startX, state.ā() - startY);
      if (label instanceof SA) {
        final SA edgeLabel = (SA) label;
        edgeLabel.setModelParameter(edgeLabel.getBestModelParameterForBounds(box));
      } else {
        final aB nodeLabel = (aB) label;
        nodeLabel.setModelParameter(nodeLabel.getBestModelParameterForBounds(box));
      }
    }

    public void Ă(final A_2 state) {
      // The release is handled as a final move to the release point.
      ā(state);
    }

    public void ā() {
      // Gives the label back the model parameter it had when the drag started.
      if (label instanceof SA) {
        ((SA) label).setModelParameter(initialParameter);
      } else if (label instanceof aB) {
        ((aB) label).setModelParameter(initialParameter);
      }
    }
  }
}
