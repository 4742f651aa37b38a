/*
 * Keeps the geometry and look of one edge and turns them into drawable and testable shapes.
 * Absolute path points come from points(): the source node centre plus the source port offset,
 * then the bends in order, then the target centre plus its offset. getPath, the hit tests, the
 * middle point, the border crossings and the bounding box all start from that list. Bend and label
 * edits keep the owner links of bends and labels in step with the lists and mark the path dirty,
 * and paint clears the flag after drawing.
 */
package y.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import y.I.O;

/**
 * Holds the path and the look of an edge: its ports (end points relative to the node centers),
 * bends, labels, colors, line type and arrows. Subclasses create copies of themselves
 * ({@link #createCopy(y_2)}) and paint the edge ({@link #ă(Graphics2D)}).
 */
public abstract class y_2 implements y.G.T_2 {
  /**
   * Null until ā(y.A.J) binds the realizer. While it is null, points() puts both node centres at
   * 0, 0, and the methods that need the diagram return null.
   */
  private y.A.J edge;
  private Port sourcePort;
  private Port targetPort;
  private final List bends = new ArrayList();
  private final List labels = new ArrayList();
  private Color lineColor = Color.BLACK;
  private vA lineType = vA.ċ;
  private E sourceArrow = E.ģ;
  private E targetArrow = E.ģ;
  private boolean visible = true;
  private boolean selected;
  /**
   * Set by every change to the ports, the bends or the binding, and cleared only at the end of
   * paint.
   */
  private boolean dirty = true;
  /** Whether the path is stroked from the target end to the source end. */
  private boolean reversedPathRendering;
  /** The layer the edge is painted on. */
  private byte layer;
  private double arrowScaleFactor = 1.0;

  /** Creates a realizer with default settings. */
  public y_2() {
    setSourcePort(new Port());
    setTargetPort(new Port());
  }

  /** Creates a realizer with the settings, ports, bends and label texts of the given one. */
  public y_2(y_2 prototype) {
    // Ports are copied and bends are recreated at the same coordinates, so the copy shares no port
    // or bend object with the prototype. Labels carry over only their text, and the selection
    // state and the bound edge are not taken over.
    setSourcePort(prototype.sourcePort.createCopy());
    setTargetPort(prototype.targetPort.createCopy());
    for (int i = 0; i < prototype.bends.size(); i++) {
      QB b = (QB) prototype.bends.get(i);
      appendBend(b.getX(), b.getY());
    }
    for (int i = 0; i < prototype.labels.size(); i++) {
      addLabel(new SA(((SA) prototype.labels.get(i)).getText()));
    }
    lineColor = prototype.lineColor;
    lineType = prototype.lineType;
    sourceArrow = prototype.sourceArrow;
    targetArrow = prototype.targetArrow;
    visible = prototype.visible;
    reversedPathRendering = prototype.reversedPathRendering;
    layer = prototype.layer;
  }

  /** Returns whether the path is stroked from the target end to the source end. */
  public boolean isReversedPathRenderingEnabled() {
    return reversedPathRendering;
  }

  /**
   * Sets whether the path is stroked from the target end to the source end, which turns the
   * pattern of dashed lines around.
   */
  public void setReversedPathRenderingEnabled(boolean enabled) {
    reversedPathRendering = enabled;
    setDirty();
  }

  /**
   * Returns the path to stroke: the given path, or, with reversed path rendering, the same curve
   * run from its end to its start.
   */
  protected GeneralPath strokePath(GeneralPath path) {
    if (!reversedPathRendering) {
      return path;
    }
    // The segments are gathered first because a path iterator only walks forwards.
    List types = new ArrayList();
    List coords = new ArrayList();
    float[] c = new float[6];
    for (java.awt.geom.PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
      int type = it.currentSegment(c);
      if (type != java.awt.geom.PathIterator.SEG_CLOSE) {
        types.add(Integer.valueOf(type));
        // currentSegment writes into the same array on every step, so each segment needs its own
        // copy. Close segments are left out, so a closed outline is not closed again in the
        // result.
        coords.add(c.clone());
      }
    }
    GeneralPath reversed = new GeneralPath();
    if (types.isEmpty()) {
      return reversed;
    }
    // Each segment ends at a point; walking backwards, a segment is drawn from its end point to
    // the end point of the segment before it, with its control points in reverse order.
    float[] last = end((Integer) types.get(types.size() - 1), (float[]) coords.get(coords.size() - 1));
    reversed.moveTo(last[0], last[1]);
    for (int i = types.size() - 1; i > 0; i--) {
      int type = ((Integer) types.get(i)).intValue();
      float[] seg = (float[]) coords.get(i);
      float[] to = end((Integer) types.get(i - 1), (float[]) coords.get(i - 1));
      if (type == java.awt.geom.PathIterator.SEG_CUBICTO) {
        reversed.curveTo(seg[2], seg[3], seg[0], seg[1], to[0], to[1]);
      } else if (type == java.awt.geom.PathIterator.SEG_QUADTO) {
        reversed.quadTo(seg[0], seg[1], to[0], to[1]);
      } else if (type == java.awt.geom.PathIterator.SEG_MOVETO) {
        // A moveTo at index i starts a new subpath, so in reverse the pen jumps from that
        // subpath's start to the end of the segment before it.
        reversed.moveTo(to[0], to[1]);
      } else {
        reversed.lineTo(to[0], to[1]);
      }
    }
    return reversed;
  }

  /** Returns the end point of a path segment. */
  private static float[] end(Integer type, float[] c) {
    // Cubic segments end at coordinates 4 and 5, quadratic ones at 2 and 3, and lines and moves at
    // 0 and 1.
    int n = type.intValue() == java.awt.geom.PathIterator.SEG_CUBICTO ? 4
        : type.intValue() == java.awt.geom.PathIterator.SEG_QUADTO ? 2 : 0;
    return new float[] {c[n], c[n + 1]};
  }

  /** Returns the layer the edge is painted on. */
  public byte getLayer() {
    return layer;
  }

  /** Sets the layer the edge is painted on. */
  public void setLayer(byte layer) {
    this.layer = layer;
  }

  /** Creates a copy of the given realizer of the same kind as this one. */
  public abstract y_2 createCopy(y_2 prototype);

  /** Creates a copy of this realizer. */
  public y_2 createCopy() {
    return createCopy(this);
  }

  /** Paints the path of the edge, without labels. */
  protected abstract void ă(Graphics2D g);

  /** Returns whether the ports of the given realizer's edge are to be painted on the graphics. */
  static boolean ā(y_2 owner, Graphics2D g) {
    return owner != null && owner.isSelected();
  }

  /** Binds this realizer to the given edge. */
  public void ā(y.A.J edge) {
    this.edge = edge;
    setDirty();
  }

  /** Returns the edge this realizer is bound to, or null. */
  public y.A.J getEdge() {
    return edge;
  }

  /** Marks the path as changed, so derived data is computed again. */
  public void setDirty() {
    dirty = true;
  }

  private gA graph() {
    return edge == null ? null : (gA) edge.getGraph();
  }

  /** Returns the diagram of the edge, or null for an unbound realizer. */
  public gA ć() {
    return graph();
  }

  /** Returns the factor by which the arrows are scaled. */
  public double getArrowScaleFactor() {
    return arrowScaleFactor;
  }

  /** Returns the realizer of the source node, or null for an unbound realizer. */
  public LA getSourceRealizer() {
    gA g = graph();
    // Both ends are found through the diagram of the bound edge, so a realizer that is not yet
    // bound returns null instead of failing.
    return g == null ? null : g.Ģ(edge.source());
  }

  /** Returns the realizer of the target node, or null for an unbound realizer. */
  public LA getTargetRealizer() {
    gA g = graph();
    return g == null ? null : g.Ģ(edge.target());
  }

  // ---- ports ----

  public Port getSourcePort() {
    return sourcePort;
  }

  public void setSourcePort(Port port) {
    sourcePort = port;
    // The port must not be null, because it is told its owner at once.
    port.setOwner(this);
    setDirty();
  }

  public Port getTargetPort() {
    return targetPort;
  }

  public void setTargetPort(Port port) {
    targetPort = port;
    port.setOwner(this);
    setDirty();
  }

  public O getSourcePoint() {
    // Builds a new point from the port offsets, which are relative to the node centre. Changing it
    // leaves the port alone, so write changes back with setSourcePoint.
    return new O(sourcePort.getOffsetX(), sourcePort.getOffsetY());
  }

  public void setSourcePoint(O point) {
    sourcePort.setOffsets(point.x, point.y);
    setDirty();
  }

  public O getTargetPoint() {
    return new O(targetPort.getOffsetX(), targetPort.getOffsetY());
  }

  public void setTargetPoint(O point) {
    targetPort.setOffsets(point.x, point.y);
    setDirty();
  }

  // ---- bends ----

  public int bendCount() {
    return bends.size();
  }

  public QB getBend(int index) {
    return (QB) bends.get(index);
  }

  public QB firstBend() {
    return bends.isEmpty() ? null : (QB) bends.get(0);
  }

  public QB lastBend() {
    return bends.isEmpty() ? null : (QB) bends.get(bends.size() - 1);
  }

  /** Returns the smallest number of bends this realizer keeps; editing may not remove more. */
  public int getMinBendCount() {
    return 0;
  }

  /** Returns a cursor over the bends. */
  public KA bends() {
    W list = new W();
    list.addAll(bends);
    return list.Ɯ();
  }

  /** Appends a bend at the given point and returns it. */
  public QB appendBend(double x, double y) {
    QB b = new QB(this, x, y);
    bends.add(b);
    setDirty();
    return b;
  }

  /**
   * Inserts a bend at the given point into the path segment nearest to it and returns it.
   */
  public QB insertBend(double x, double y) {
    int index = 0;
    double best = Double.POSITIVE_INFINITY;
    // Segment i runs from the previous point to bend i, or to the target end when i equals the
    // bend count. Inserting at index i therefore puts the new bend inside the nearest segment.
    O prev = sourcePort.getEndpoint();
    for (int i = 0; i <= bends.size(); i++) {
      double nx;
      double ny;
      if (i < bends.size()) {
        nx = ((QB) bends.get(i)).getX();
        ny = ((QB) bends.get(i)).getY();
      } else {
        O t = targetPort.getEndpoint();
        nx = t.ā;
        ny = t.Ą;
      }
      double d = java.awt.geom.Line2D.ptSegDistSq(prev.ā, prev.Ą, nx, ny, x, y);
      // The strict comparison keeps the earlier segment on ties. With end points (0,0) and (10,10)
      // and one bend at (10,0), the point (12,5) is 2 from segment 1 and farther from segment 0,
      // so it goes in after the bend.
      if (d < best) {
        best = d;
        index = i;
      }
      prev = new O(nx, ny);
    }
    QB b = new QB(this, x, y);
    bends.add(index, b);
    setDirty();
    return b;
  }

  /**
   * Creates a bend at the given point next to the reference bend (1 before it, 0 after it; a null
   * reference appends it) and returns it.
   */
  public QB createBend(double x, double y, QB ref, int dir) {
    QB b = new QB(this, x, y);
    int index = ref == null ? -1 : bends.indexOf(ref);
    if (index < 0) {
      bends.add(b);
    } else {
      // Any direction other than 1 places the bend after the reference, and a reference that is
      // not on this edge also appends.
      bends.add(dir == 1 ? index : index + 1, b);
    }
    setDirty();
    return b;
  }

  /** Removes the given bend and returns it, or null if it is not a bend of this realizer. */
  public QB removeBend(QB b) {
    int index = bends.indexOf(b);
    if (index < 0) {
      return null;
    }
    bends.remove(index);
    // Clearing the owner marks the bend as detached; reInsertBend sets it again, so the same
    // object can be put back later.
    b.owner = null;
    setDirty();
    return b;
  }

  /**
   * Puts a removed bend back next to the reference bend (1 before it, 0 after it; a null reference
   * appends it).
   */
  public void reInsertBend(QB b, QB ref, int dir) {
    int index = ref == null ? -1 : bends.indexOf(ref);
    if (index < 0) {
      bends.add(b);
    } else {
      bends.add(dir == 1 ? index : index + 1, b);
    }
    b.owner = this;
    setDirty();
  }

  public void clearBends() {
    for (int i = 0; i < bends.size(); i++) {
      ((QB) bends.get(i)).owner = null;
    }
    bends.clear();
    setDirty();
  }

  // ---- T_2 ----

  public int pointCount() {
    // The point interface sees only the bends and does not count the two ends, so index 0 is the
    // first bend.
    return bends.size();
  }

  public O getPoint(int index) {
    QB b = (QB) bends.get(index);
    return new O(b.getX(), b.getY());
  }

  public void addPoint(double x, double y) {
    appendBend(x, y);
  }

  public void setPoint(int index, double x, double y) {
    ((QB) bends.get(index)).setLocation(x, y);
  }

  public void clearPoints() {
    clearBends();
  }

  // ---- path ----

  /** Returns the absolute points of the path: source end, bends, target end. */
  protected List points() {
    List result = new ArrayList();
    LA s = getSourceRealizer();
    LA t = getTargetRealizer();
    // The list always holds at least the two ends, which getSourceIntersection and
    // getTargetIntersection rely on when they read the first two or the last two entries.
    result.add(new O((s == null ? 0 : s.getCenterX()) + sourcePort.getOffsetX(),
        (s == null ? 0 : s.getCenterY()) + sourcePort.getOffsetY()));
    for (int i = 0; i < bends.size(); i++) {
      QB b = (QB) bends.get(i);
      result.add(new O(b.getX(), b.getY()));
    }
    result.add(new O((t == null ? 0 : t.getCenterX()) + targetPort.getOffsetX(),
        (t == null ? 0 : t.getCenterY()) + targetPort.getOffsetY()));
    return result;
  }

  /** Returns the path of the edge as a polyline from the source end to the target end. */
  public GeneralPath getPath() {
    List pts = points();
    GeneralPath path = new GeneralPath();
    for (int i = 0; i < pts.size(); i++) {
      O p = (O) pts.get(i);
      if (i == 0) {
        // Coordinates are cut to float because GeneralPath stores floats.
        path.moveTo((float) p.x, (float) p.y);
      } else {
        path.lineTo((float) p.x, (float) p.y);
      }
    }
    return path;
  }

  /** Returns the point halfway along the path. */
  O pathMiddle() {
    List pts = points();
    double total = 0;
    for (int i = 1; i < pts.size(); i++) {
      total += ((O) pts.get(i - 1)).distance((O) pts.get(i));
    }
    double rest = total / 2;
    // Walks the segments until the remaining half length fits into one. For (0,0), (4,0), (4,8)
    // the total is 12, so 6 remains; the first segment uses 4, and 2 along the second gives (4,
    // 2). Zero-length segments are skipped, and a path of total length 0 falls through to the
    // first point.
    for (int i = 1; i < pts.size(); i++) {
      O a = (O) pts.get(i - 1);
      O b = (O) pts.get(i);
      double d = a.distance(b);
      if (d >= rest && d > 0) {
        return new O(a.x + (b.x - a.x) * rest / d, a.y + (b.y - a.y) * rest / d);
      }
      rest -= d;
    }
    return (O) pts.get(0);
  }

  /**
   * Returns the transformation that puts an arrow at one end of <code>path</code>: its origin at
   * the end point, turned along the last (or first) segment, and scaled by <code>scale</code>.
   * @param source whether the arrow sits at the source end (the start of the path)
   */
  public java.awt.geom.AffineTransform ā(GeneralPath path, E arrow, double scale, boolean source) {
    List ends = new ArrayList();
    double[] c = new double[6];
    for (java.awt.geom.PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
      int type = it.currentSegment(c);
      // Only the end point of each segment is kept, so the direction at a curved end comes from
      // the previous end point, not from a control point.
      int n = type == java.awt.geom.PathIterator.SEG_CUBICTO ? 4 : type == java.awt.geom.PathIterator.SEG_QUADTO ? 2 : 0;
      if (type != java.awt.geom.PathIterator.SEG_CLOSE) {
        ends.add(new O(c[n], c[n + 1]));
      }
    }
    java.awt.geom.AffineTransform t = new java.awt.geom.AffineTransform();
    // With fewer than two end points there is no direction, so the identity is returned.
    if (ends.size() < 2) {
      return t;
    }
    O tip = (O) (source ? ends.get(0) : ends.get(ends.size() - 1));
    O from = (O) (source ? ends.get(1) : ends.get(ends.size() - 2));
    t.translate(tip.x, tip.y);
    // The angle points from the neighbouring point toward the tip, so the arrow's x axis points
    // out of the path. For a path from (0,0) to (10,0), the target arrow gets angle 0 and the
    // source arrow angle pi. Because the calls compose, the shape is scaled first, then turned,
    // then moved.
    t.rotate(Math.atan2(tip.y - from.y, tip.x - from.x));
    t.scale(scale, scale);
    return t;
  }

  /** Adds the path of this edge to the buffer as obstacles for bridges. */
  public void registerObstacles(PB buffer) {
    buffer.registerObstacles(getPath().getPathIterator(null));
  }

  /** Returns whether the point lies within 2 units of the path. */
  public boolean contains(double x, double y) {
    List pts = points();
    for (int i = 1; i < pts.size(); i++) {
      O a = (O) pts.get(i - 1);
      O b = (O) pts.get(i);
      // Segments are tested from source to target, and the first hit ends the scan.
      if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, x, y) <= 2) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the index of the path segment that passes within 2 units of the point (0 for the
   * segment from the source end to the first bend), or -1 if there is none.
   */
  public int containsSeg(double x, double y) {
    List pts = points();
    for (int i = 1; i < pts.size(); i++) {
      O a = (O) pts.get(i - 1);
      O b = (O) pts.get(i);
      if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, x, y) <= 2) {
        // The first segment within reach wins, so where segments meet near a bend the lower index
        // is returned.
        return i - 1;
      }
    }
    return -1;
  }

  /** Returns whether the path meets the given rectangle. */
  public boolean intersects(Rectangle2D r) {
    List pts = points();
    for (int i = 1; i < pts.size(); i++) {
      O a = (O) pts.get(i - 1);
      O b = (O) pts.get(i);
      if (r.intersectsLine(a.x, a.y, b.x, b.y)) {
        return true;
      }
    }
    return pts.size() == 1 && r.contains(((O) pts.get(0)).x, ((O) pts.get(0)).y);
  }

  /**
   * Returns where the path leaves the box of the source node: the crossing of the first segment
   * with the border, or the source end when there is none.
   */
  public java.awt.geom.Point2D getSourceIntersection() {
    List pts = points();
    // The end point is the inside point, and the next point of the path gives the direction toward
    // the border.
    return crossing(getSourceRealizer(), (O) pts.get(0), (O) pts.get(1));
  }

  /**
   * Returns where the path enters the box of the target node: the crossing of the last segment
   * with the border, or the target end when there is none.
   */
  public java.awt.geom.Point2D getTargetIntersection() {
    List pts = points();
    return crossing(getTargetRealizer(), (O) pts.get(pts.size() - 1), (O) pts.get(pts.size() - 2));
  }

  /**
   * Returns whether any of the path is visible: the edge is visible and, when it has no bends, the
   * path leaves the source node before it enters the target node.
   */
  public boolean hasVisiblePath() {
    if (!isVisible()) {
      return false;
    }
    if (bendCount() > 0) {
      return true;
    }
    java.awt.geom.Point2D s = getSourceIntersection();
    java.awt.geom.Point2D t = getTargetIntersection();
    List pts = points();
    O source = (O) pts.get(0);
    O target = (O) pts.get(pts.size() - 1);
    // Without bends the path runs from source to target; it is hidden when the target-side border
    // crossing lies before the source-side one along it.
    double dx = target.x - source.x;
    double dy = target.y - source.y;
    // A positive dot product with the source-to-target direction means the crossings come in path
    // order. Ends (0,0) and (100,0) with crossings at x 20 and 80 give 60*100 > 0, so the path is
    // visible. Overlapping boxes with crossings at 70 and 30 give -40*100 < 0, so it is hidden.
    // Equal crossings give 0 and also count as hidden.
    return (t.getX() - s.getX()) * dx + (t.getY() - s.getY()) * dy > 0;
  }

  private static java.awt.geom.Point2D crossing(LA node, O inside, O outside) {
    // The result starts at the end point and is passed to findIntersection of the value from
    // getSourceRealizer or getTargetRealizer, which may overwrite it. Without such a value the end
    // point is returned unchanged.
    java.awt.geom.Point2D.Double result = new java.awt.geom.Point2D.Double(inside.x, inside.y);
    if (node != null) {
      node.findIntersection(inside.x, inside.y, outside.x, outside.y, result);
    }
    return result;
  }

  /** Paints a fast, simplified picture of the edge: its path as plain lines. */
  public void paintSloppy(Graphics2D g) {
    if (!visible) {
      return;
    }
    // Only the colour is set here. Line type, arrows and labels are left out, and the graphics
    // keeps this colour afterwards.
    g.setColor(lineColor);
    g.draw(getPath());
  }

  /**
   * Enlarges the given rectangle so that it also holds the path and the visible labels. A
   * rectangle with negative width or height counts as empty.
   */
  public void calcUnionRect(Rectangle2D r) {
    List pts = points();
    for (int i = 0; i < pts.size(); i++) {
      O p = (O) pts.get(i);
      // The first point replaces an empty rectangle rather than growing it, which would otherwise
      // pull in its old corner. For r = (0, 0, -1, -1) and points (5,5), (9,2) the result is (5,
      // 2, 4, 3).
      if (r.getWidth() < 0 || r.getHeight() < 0) {
        r.setRect(p.x, p.y, 0, 0);
      } else {
        r.add(p.x, p.y);
      }
    }
    for (int i = 0; i < labels.size(); i++) {
      SA label = (SA) labels.get(i);
      if (label.isVisible()) {
        // Labels are added after the points, so the rectangle is no longer empty here. Both
        // opposite corners of the label box are added.
        y.I.M box = label.getOrientedBox().ā();
        r.add(box.x, box.y);
        r.add(box.x + box.ʴ, box.y + box.ʳ);
      }
    }
  }

  // ---- labels ----

  public int labelCount() {
    return labels.size();
  }

  public SA getLabel(int index) {
    return (SA) labels.get(index);
  }

  /** Returns the first label; a realizer without labels gets a new empty one. */
  public SA getLabel() {
    // Reading the first label has a side effect: a realizer without labels gains an empty one,
    // which getLabelText avoids.
    if (labels.isEmpty()) {
      addLabel(new SA());
    }
    return (SA) labels.get(0);
  }

  /** Creates a label for this realizer without adding it. */
  public SA createEdgeLabel() {
    return new SA();
  }

  public void addLabel(SA label) {
    // The label is bound before it joins the list. removeLabel unbinds it only if it really was in
    // the list.
    label.bindRealizer(this);
    labels.add(label);
  }

  public void removeLabel(SA label) {
    if (labels.remove(label)) {
      label.bindRealizer(null);
    }
  }

  public void removeLabel(int index) {
    removeLabel((SA) labels.get(index));
  }

  /** Returns the text of the first label, or the empty text without labels. */
  public String getLabelText() {
    return labels.isEmpty() ? "" : ((SA) labels.get(0)).getText();
  }

  public void setLabelText(String text) {
    getLabel().setText(text);
  }

  // ---- look ----

  public Color getLineColor() {
    return lineColor;
  }

  public void setLineColor(Color color) {
    lineColor = color;
  }

  public vA getLineType() {
    return lineType;
  }

  public void setLineType(vA type) {
    lineType = type;
  }

  public E getSourceArrow() {
    return sourceArrow;
  }

  public void setSourceArrow(E arrow) {
    sourceArrow = arrow;
  }

  public E getTargetArrow() {
    return targetArrow;
  }

  public void setTargetArrow(E arrow) {
    targetArrow = arrow;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /** Whether the labels of edges are painted before (under) their paths. */
  private static boolean labelsFirst;

  /**
   * Sets whether the labels of all edges are painted before their paths, so that the paths lie on
   * top of them; by default the labels are painted last.
   */
  public static void setLabelRenderingOrderInverted(boolean inverted) {
    labelsFirst = inverted;
  }

  /** Paints the path and the labels (in the order set for all edges), unless the realizer is invisible. */
  public void paint(Graphics2D g) {
    if (!visible) {
      return;
    }
    // Only one of the two branches runs, so the path is painted once, either before or after all
    // labels.
    if (!labelsFirst) {
      ă(g);
    }
    for (int i = 0; i < labels.size(); i++) {
      ((SA) labels.get(i)).paint(g);
    }
    if (labelsFirst) {
      ă(g);
    }
    // The dirty flag is cleared only after a full paint; an invisible realizer returns early and
    // stays dirty.
    dirty = false;
  }
}
