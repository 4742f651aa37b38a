/*
 * Runs the edge-creation gesture as three handlers that share state: press (ē), drag (č) and
 * release (Ă), with ā as the cancel path. A non-null source marks a gesture in progress, and every
 * handler checks it. The press records the start point and port, the drags move the preview end
 * through the snapping helper, and the release builds the edge from the recorded start and the
 * last snapped point. Both release and cancel finish through end(), which resets snapping, removes
 * the preview and clears the gesture state.
 */
package y.J;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Collections;

import y.I.O;

/**
 * A view mode that creates an edge: a press on a node starts the edge there, dragging shows a line
 * from the start to the (snapped) mouse, and a release on a node creates the edge between the two
 * nodes with a copy of the default edge realizer of the graph; a release elsewhere creates nothing.
 * Either way the control goes back to the parent mode.
 * <ul>
 * <li>With individual ports ({@link #setIndividualPorts(boolean)}) the ends of the edge are put where the gesture
 * pressed and released; otherwise they stay at the node centers.</li>
 * <li>An end on a node port ({@link #ą(y.A.V, double, double)}, {@link #Ă(y.A.V, double, double)})
 * is bound to that port.</li>
 * <li>Orthogonal edges ({@link #setOrthogonal(boolean)}) get one bend, so that the path runs horizontally from
 * the source and vertically into the target.</li>
 * <li>Removing inner bends ({@link #setRemoveInnerBends(boolean)}) cleans the path afterwards ({@link vB#ą(y_2)}).</li>
 * </ul>
 */
public class zB extends hB {
  /**
   * Created lazily by ǜ() and then reused for every later gesture.
   */
  private SnapManager snapping;
  private boolean orthogonal;
  private boolean individualPorts = true;
  private boolean removeInnerBends = true;

  /**
   * Non-null exactly between a press that hit a node and the following end().
   */
  private y.A.V source;
  private fA sourcePort;
  /**
   * Press point, in the same coordinates the handlers receive; it is used for the preview line and
   * for the source end of the edge.
   */
  private double startX;
  private double startY;
  /**
   * Last snapped drag point; the release reads this rather than its raw arguments.
   */
  private double currentX;
  private double currentY;

  /** The line from the start of the edge to the mouse, shown while the gesture goes on. */
  private final PA preview = new PA() {
    public void paint(Graphics2D graphics) {
      graphics.setColor(java.awt.Color.BLACK);
      graphics.draw(new Line2D.Double(startX, startY, currentX, currentY));
    }

    public Rectangle getBounds() {
      // Floor and ceiling plus one pixel cover fractional ends and a zero-length line, for example
      // start (2.5, 4) and current (10.2, 4) give x = 2, width 9 and height 1.
      int x = (int) Math.floor(Math.min(startX, currentX));
      int y = (int) Math.floor(Math.min(startY, currentY));
      return new Rectangle(x, y, (int) Math.ceil(Math.abs(currentX - startX)) + 1,
          (int) Math.ceil(Math.abs(currentY - startY)) + 1);
    }
  };

  /** Creates the mode; the view is bound when the mode gets its first event. */
  public zB() {
  }

  /** Creates the mode bound to the view of the given holder. */
  public zB(H holder) {
    super(holder);
  }

  /** Returns the snapping helper of this mode; it is created for the view of this mode. */
  public SnapManager ǜ() {
    if (snapping == null) {
      // The first call decides which constructor is used, so if Ď is set only after the helper
      // exists, the helper is not rebuilt.
      snapping = Ď != null ? new SnapManager(Ď) : new SnapManager();
    }
    return snapping;
  }

  /** Sets whether created edges get an orthogonal path. */
  public void setOrthogonal(boolean orthogonal) {
    this.orthogonal = orthogonal;
  }

  /** Sets whether the ends of created edges are put where the gesture pressed and released. */
  public void setIndividualPorts(boolean individualPorts) {
    this.individualPorts = individualPorts;
  }

  /** Sets whether the inner bends of created edges are removed. */
  public void setRemoveInnerBends(boolean remove) {
    this.removeInnerBends = remove;
  }

  /**
   * Returns the port of <code>node</code> the edge starts at for a press at <code>(x, y)</code>: the
   * node port that contains the point, or null.
   */
  protected fA ą(y.A.V node, double x, double y) {
    return portAt(node, x, y);
  }

  /**
   * Returns the port of <code>node</code> the edge ends at for a release at <code>(x, y)</code>: the
   * node port that contains the point, or null.
   */
  protected fA Ă(y.A.V node, double x, double y) {
    return portAt(node, x, y);
  }

  private fA portAt(y.A.V node, double x, double y) {
    LA realizer = ē().Ģ(node);
    // Ports are tested in index order and the first one containing the point wins, so for
    // overlapping ports the lower index is chosen.
    for (int i = 0; i < realizer.portCount(); i++) {
      fA port = realizer.getPort(i);
      if (port.contains(x, y)) {
        return port;
      }
    }
    return null;
  }

  /** Press: starts the edge at the node at the point, or hands the control back if there is none. */
  public void ē(double x, double y) {
    source = Č(x, y).firstNode();
    // A press off any node returns control at once; later drag and release events then see a null
    // source and do nothing.
    if (source == null) {
      ċ();
      return;
    }
    sourcePort = ą(source, x, y);
    // Start and current both begin at the press point, so the preview starts as a single point.
    startX = currentX = x;
    startY = currentY = y;
    if (ǜ().isEnabled()) {
      ǜ().begin(new O(x, y), Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, null);
    }
    Ď.ć(preview);
    Ć(true);
  }

  /** Drag: moves the free end of the line to the (snapped) mouse. */
  public void č(double x, double y) {
    if (source == null) {
      return;
    }
    // The same snapping applies to every drag and, through Ă, to the release point.
    O p = ǜ().isEnabled() ? ǜ().snap(new O(x, y)) : new O(x, y);
    currentX = p.x;
    currentY = p.y;
    Ď.Ċ();
  }

  /** Release: creates the edge if the point is on a node, and hands the control back. */
  public void Ă(double x, double y) {
    if (source != null) {
      // Moving through č first snaps the release point, so the target node and the target port are
      // looked up at the snapped position.
      č(x, y);
      y.A.V target = Č(currentX, currentY).firstNode();
      if (target != null) {
        createEdge(target, currentX, currentY);
      }
      end();
    }
    // Control goes back whether or not an edge was created.
    ċ();
  }

  /** Cancels the gesture without creating an edge. */
  public void ā() {
    // Cleanup is done only for an active gesture; super.ā() runs in either case.
    if (source != null) {
      end();
    }
    super.ā();
  }

  private void createEdge(y.A.V target, double x, double y) {
    gA graph = ē();
    y.A.J edge = graph.ā(source, target);
    y_2 realizer = graph.ę(edge);
    LA from = graph.Ģ(source);
    LA to = graph.Ģ(target);
    if (individualPorts) {
      // Ends are stored relative to the node centers, for example a press at (120, 80) on a node
      // centered at (100, 100) gives (20, -20).
      realizer.setSourcePoint(new O(startX - from.getCenterX(), startY - from.getCenterY()));
      realizer.setTargetPoint(new O(x - to.getCenterX(), y - to.getCenterY()));
    }
    // The target port is found from the release point, just as sourcePort was found from the press
    // point.
    fA targetPort = Ă(target, x, y);
    if (sourcePort != null) {
      fA.bindSourcePort(sourcePort, realizer);
    }
    if (targetPort != null) {
      fA.bindTargetPort(targetPort, realizer);
    }
    // A self-loop gets no bend. Otherwise the single bend at (tx, sy) makes the path horizontal
    // then vertical, for example (0, 0) → (100, 50) bends at (100, 0); ends already aligned in x
    // or y need no bend.
    if (orthogonal && source != target) {
      double sx = individualPorts ? startX : from.getCenterX();
      double sy = individualPorts ? startY : from.getCenterY();
      double tx = individualPorts ? x : to.getCenterX();
      double ty = individualPorts ? y : to.getCenterY();
      if (sx != tx && sy != ty) {
        realizer.appendBend(tx, sy);
      }
    }
    if (removeInnerBends) {
      // This runs after the orthogonal bend is added, so it also cleans a path that bend created.
      vB.ą(realizer);
    }
  }

  private void end() {
    if (ǜ().isEnabled()) {
      ǜ().reset();
    }
    Ď.Ċ(preview);
    Ď.Ċ();
    // Clearing source makes stray drag or release events ignored until the next press on a node.
    source = null;
    sourcePort = null;
    Ć(false);
  }
}
