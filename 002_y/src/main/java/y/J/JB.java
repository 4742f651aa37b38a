/*
 * Turns mouse presses, drags and releases on a view into selection changes, new nodes, or a
 * hand-off of the gesture to a child mode. A left press records the node under the pointer in
 * pressedNode and sets pressed. The first drag then picks the move or edge mode, and a release
 * without a drag finishes it as a click. These three fields carry one gesture from press to
 * release and are reset on every release, so events must arrive in that order. Child modes are
 * built lazily by overridable factory methods.
 */
package y.J;

/**
 * The edit mode of a view: it selects, moves and creates the items of the graph with the mouse and
 * hands longer gestures to child modes.
 * <ul>
 * <li>A click on a node selects it alone (with Shift a press toggles its selection instead); a
 * press on empty space clears the selection.</li>
 * <li>Dragging from a selected node moves the selection with the move mode {@link #Ŀ()}, if moving
 * is allowed ({@link #setMovable(boolean)}); dragging from a node that is not selected creates an edge with
 * the edge mode {@link #ĭ()}.</li>
 * <li>A press on a hot spot of a selected node hands the gesture to the resize mode {@link #Ķ()};
 * a press on a bend hands it to the bend mode {@link #ģ()}.</li>
 * <li>A click on empty space creates a node there, if that is enabled ({@link #setCreateNodeOnClick(boolean)}).</li>
 * <li>A press of another button hands the gesture to the popup mode, if one is set
 * ({@link #setPopupMode(s)}).</li>
 * </ul>
 */
public class JB extends hB {
  /**
   * Key of the data provider of a graph that tells for an edge (a boolean value) whether it is edited
   * as an orthogonal edge.
   */
  public static final Object Ŷ = "y.J.JB.ORTHOGONAL_EDGES";

  /**
   * The four child modes stay null until their getter is first called, which fills them from the
   * factory methods; a subclass changes a mode by overriding its factory.
   */
  private hB moveSelectionMode;
  private hB bendMode;
  private hB createEdgeMode;
  private hB resizeMode;
  private s popupMode;
  private boolean createNodeOnClick = true;
  private boolean createDefaultLabel = true;
  private boolean movable = true;

  /** The node the current press was on, or null. */
  private y.A.V pressedNode;
  /** Whether the current press started a move. */
  private boolean dragging;
  /** Whether a left button gesture is going on. */
  private boolean pressed;

  /** Creates the edit mode; the view is bound when the mode gets its first event. */
  public JB() {
  }

  /** Creates the edit mode bound to the view of the given holder. */
  public JB(H holder) {
    super(holder);
  }

  /** Returns the mode that moves the selection; it is created with {@link #Ň()} on first use. */
  public hB Ŀ() {
    if (moveSelectionMode == null) {
      moveSelectionMode = Ň();
    }
    return moveSelectionMode;
  }

  /** Creates the mode that moves the selection. */
  protected hB Ň() {
    // Called at most once per JB, from Ŀ(), so an override takes effect only if it is in place
    // before the first move.
    return new uA();
  }

  /** Returns the mode that moves bends; it is created on first use. */
  public hB ģ() {
    if (bendMode == null) {
      bendMode = createBendMode();
    }
    return bendMode;
  }

  /** Creates the mode that moves bends. */
  protected hB createBendMode() {
    return new vB();
  }

  /** Returns the mode that creates edges; it is created with {@link #Ļ()} on first use. */
  public hB ĭ() {
    if (createEdgeMode == null) {
      createEdgeMode = Ļ();
    }
    return createEdgeMode;
  }

  /** Creates the mode that creates edges. */
  protected hB Ļ() {
    return new zB();
  }

  /** Returns the mode that resizes nodes; it is created on first use. */
  public hB Ķ() {
    if (resizeMode == null) {
      resizeMode = createResizeMode();
    }
    return resizeMode;
  }

  /** Creates the mode that resizes nodes. */
  protected hB createResizeMode() {
    return new WA();
  }

  /** Sets the popup mode that shows the context menus, or null for none. */
  public void setPopupMode(s popupMode) {
    this.popupMode = popupMode;
  }

  /** Sets whether a click on empty space creates a node. */
  public void setCreateNodeOnClick(boolean enabled) {
    createNodeOnClick = enabled;
  }

  /** Sets whether nodes created by a click get a label. */
  public void setCreateDefaultLabel(boolean enabled) {
    createDefaultLabel = enabled;
  }

  /** Sets whether dragging from a node moves the selection. */
  public void setMovable(boolean movable) {
    this.movable = movable;
  }

  /** Press of the left button: selects the node at the point alone, or clears the selection. */
  public void ē(double x, double y) {
    press(x, y, false);
  }

  /** Press of the left button with Shift: toggles the selection of the node at the point. */
  public void ă(double x, double y) {
    press(x, y, true);
  }

  /**
   * Shared by plain and Shift presses. It resets the gesture state first so that nothing from an
   * earlier, unfinished gesture leaks into this one. The checks then run in a fixed order: resize
   * hot spot, bend, node, empty space.
   */
  private void press(double x, double y, boolean toggle) {
    gA graph = ē();
    if (graph == null) {
      return;
    }
    pressed = true;
    dragging = false;
    pressedNode = null;
    // The hot spot test runs only without Shift and only when the resize mode is a WA. If
    // createResizeMode returns another type, no press is ever handed to resizing.
    if (!toggle && Ķ() instanceof WA && ((WA) Ķ()).isHotSpot(x, y)) {
      // pressed is cleared before the hand-off, so a later drag or release reaching this mode does
      // nothing for this gesture.
      pressed = false;
      ā(Ķ(), đ, null);
      return;
    }
    LC hits = Č(x, y);
    // A bend wins over a node when the same point hits both.
    if (hits.firstBend() != null) {
      pressed = false;
      ā(ģ(), đ, null);
      return;
    }
    pressedNode = hits.firstNode();
    if (pressedNode != null) {
      if (toggle) {
        graph.ā(pressedNode, !graph.ģ(pressedNode));
        // A Shift press finishes at once: with pressed false, the drag and release handlers do
        // nothing for this gesture.
        pressed = false;
      }
    } else if (!toggle && !Ć(graph)) {
      Ĉ(graph);
    }
    Ď.Ċ();
  }

  /**
   * Drag with the left button: a drag from a selected node moves the selection, a drag from a node
   * that is not selected creates an edge.
   */
  public void č(double x, double y) {
    // Acts only on the first drag after a press on a node. Setting dragging makes every later drag
    // event a no-op.
    if (pressed && !dragging && pressedNode != null) {
      boolean selected = ē().ģ(pressedNode);
      if (selected && !movable) {
        // Returns without setting dragging, so each further drag checks again. The release then
        // still counts as a click and selects the node alone.
        return;
      }
      dragging = true;
      pressed = false;
      ā(selected ? Ŀ() : ĭ(), đ, ć, null);
    }
  }

  /** Release of the left button: a click on empty space creates a node there, if enabled. */
  public void Ă(double x, double y) {
    gA graph = ē();
    // Release after a press on a node with no drag: the selection is cleared and only that node is
    // selected.
    if (pressed && !dragging && pressedNode != null && graph != null) {
      Ĉ(graph);
      graph.ā(pressedNode, true);
      Ď.Ċ();
    } else if (pressed && !dragging && pressedNode == null && createNodeOnClick && graph != null) {
      y.A.V node = ā(graph, Ă(x), ā(y), null);
      // When the factory returns null, nothing is selected, but the view is still refreshed.
      if (node != null) {
        ā(graph, node);
      }
      Ď.Ċ();
    }
    // Reset on every release, whatever happened, so the next press starts clean.
    pressed = false;
    dragging = false;
    pressedNode = null;
  }

  /** Release of the left button with Shift: ends the gesture like a plain release, without creating. */
  public void Ĉ(double x, double y) {
    pressed = false;
    dragging = false;
    pressedNode = null;
  }

  /** Press of another button: hands the gesture to the popup mode, if one is set. */
  public void Ć(double x, double y) {
    // With no popup mode set, other buttons are ignored.
    if (popupMode != null) {
      ā(popupMode, đ, null);
    }
  }

  /**
   * Creates a node at <code>(x, y)</code> for a click; <code>parent</code> is the node the new one
   * is to belong to, or null. This base creates the node with the default realizer of the graph,
   * with an empty label if labels are created.
   */
  protected y.A.V ā(gA graph, double x, double y, y.A.V parent) {
    // parent is unused here. With labels enabled, the three-argument overload gets an empty text.
    return createDefaultLabel ? graph.ā(x, y, "") : graph.ā(x, y);
  }

  /** Called when a click has created a node: this base selects it alone. */
  protected void ā(gA graph, y.A.V node) {
    // Ĉ(graph) runs before the new node is selected, so the node ends up selected alone.
    Ĉ(graph);
    graph.ā(node, true);
  }

  /** Returns whether nothing (no node, bend or edge) of the graph is selected. */
  protected boolean Ć(gA graph) {
    // press calls Ĉ(graph) only when this returns false.
    return !graph.ř().ă() && !graph.Ŗ().ă() && !graph.Œ().ă();
  }

  /** Clears the selection of the graph. */
  protected void Ĉ(gA graph) {
    graph.Ň();
  }
}
