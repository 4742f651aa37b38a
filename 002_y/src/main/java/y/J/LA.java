/*
 * Keeps the box, colors, line type, labels, ports and flags of a node, and adds geometry tests,
 * painting and stream serialization on top of them. Subclasses supply paintNode and createCopy.
 * paint draws the node through paintNode and then its labels. The realizer reaches its diagram
 * only through the bound node, so repainting and dirty marking do nothing while no node is bound
 * or its graph is null. Labels are bound to the realizer when added and unbound when removed, and
 * ports must belong to it.
 */
package y.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.A.V;

/**
 * Holds the geometry and the look of a node: its box, colors, line type, labels, visibility and
 * selection state. Subclasses paint the node ({@link #paintNode(Graphics2D)}) and create copies
 * of themselves ({@link #createCopy(LA)}).
 */
public abstract class LA implements y.G.GA {
  /**
   * Control flag; the code that reads it takes its normal path while it is false.
   */
  public static boolean ĵ;

  /**
   * x and y are the upper-left corner; the center is derived. For example, x = 10 and width = 30
   * give getCenterX() = 25.
   */
  private double x;
  private double y;
  /**
   * A new realizer has a 30 by 30 box at the origin.
   */
  private double width = 30;
  private double height = 30;
  private Color fillColor = new Color(255, 204, 0);
  private Color fillColor2;
  private Color lineColor = Color.BLACK;
  private vA lineType = vA.ċ;
  private boolean visible = true;
  private boolean selected;
  private boolean transparent;
  private byte layer;
  /**
   * Label order matters: index 0 is the label that getLabelText and setLabelText use.
   */
  private final List labels = new ArrayList();
  private final List ports = new ArrayList();
  private final Map styleProperties = new HashMap();
  private V node;

  /** Creates a realizer with default settings. */
  public LA() {
  }

  /** Creates a realizer with the settings and copies of the labels of the given one. */
  public LA(LA prototype) {
    // Selection, layer, ports and the node binding are not copied. putAll copies the map entries,
    // but the style values themselves are shared with the prototype.
    this.x = prototype.x;
    this.y = prototype.y;
    this.width = prototype.width;
    this.height = prototype.height;
    this.fillColor = prototype.fillColor;
    this.fillColor2 = prototype.fillColor2;
    this.lineColor = prototype.lineColor;
    this.lineType = prototype.lineType;
    this.visible = prototype.visible;
    this.transparent = prototype.transparent;
    this.styleProperties.putAll(prototype.styleProperties);
    for (int i = 0; i < prototype.labels.size(); i++) {
      aB label = (aB) prototype.labels.get(i);
      // Each label is rebuilt from its text, font, text color, background color and visibility
      // only; other label settings are not carried over.
      aB copy = new aB(label.getText());
      copy.setFont(label.getFont());
      copy.setTextColor(label.getTextColor());
      copy.setBackgroundColor(label.getBackgroundColor());
      copy.setVisible(label.isVisible());
      // addLabel binds each copy to the new realizer, not to the prototype.
      addLabel(copy);
    }
  }

  /** Creates a copy of the given realizer of the same kind as this one. */
  public abstract LA createCopy(LA prototype);

  /** Creates a copy of this realizer. */
  public LA createCopy() {
    return createCopy(this);
  }

  /** Paints the node itself, without its labels. */
  protected abstract void paintNode(Graphics2D g);

  /** Binds this realizer to the given node. */
  public void setNode(V node) {
    this.node = node;
  }

  /**
   * Tells the realizer that the size of one of its labels changed: the area of the node is
   * repainted in the views of its diagram.
   */
  public void ā(Y label) {
    // Which label changed does not matter; the whole node area is repainted.
    ċ();
  }

  /** Repaints the area of the node in the views of its diagram. */
  public void ċ() {
    gA graph = Č();
    if (graph != null) {
      // The rectangle is widened by 1 on every side: box (10, 20, 30, 30) gives (9, 19, 32, 32).
      graph.ā(getX() - 1, getY() - 1, getWidth() + 2, getHeight() + 2);
    }
  }

  /**
   * Marks the realizers of the edges at the node dirty, so that their paths are computed again,
   * for example after the outline of the node changed.
   */
  public void setEdgesDirty() {
    // Č() is null whenever no node is bound, so node is non-null in the loop below.
    gA graph = Č();
    if (graph == null) {
      return;
    }
    for (y.A.X edges = node.edges(); edges.ă(); edges.Ă()) {
      graph.ę(edges.ċ()).setDirty();
    }
  }

  /** Returns the diagram of the node this realizer is bound to, or null. */
  public gA Č() {
    // The node's graph is cast to gA, so a node must live in a gA for this to work.
    return node == null ? null : (gA) node.getGraph();
  }

  /** Returns the node this realizer is bound to, or null. */
  public V getNode() {
    return node;
  }

  /**
   * Returns the size limits of this realizer: the realizer itself if it supplies them, else
   * <code>null</code>.
   */
  public F getSizeConstraintProvider() {
    return this instanceof F ? (F) this : null;
  }

  /**
   * Returns the auto bounds of this realizer: the realizer itself if it is a group that keeps its
   * bounds around its contents, else <code>null</code>.
   */
  public y.J.A.B_2 getAutoBoundsFeature() {
    return this instanceof y.J.A.B_2 ? (y.J.A.B_2) this : null;
  }

  // ---- geometry ----

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public double getCenterX() {
    return x + width / 2;
  }

  public double getCenterY() {
    return y + height / 2;
  }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /** Moves the node so that its left side is at <code>x</code>. */
  public void setX(double x) {
    // setX and setY go through setLocation, so an override of setLocation sees these moves.
    // setCenterX and setCenterY write the fields directly and bypass it.
    setLocation(x, y);
  }

  /** Moves the node so that its upper side is at <code>y</code>. */
  public void setY(double y) {
    setLocation(x, y);
  }

  public void setCenter(double x, double y) {
    // A 30 by 30 box centered at (50, 50) gets its corner at (35, 35).
    setLocation(x - width / 2, y - height / 2);
  }

  public void setCenterX(double x) {
    this.x = x - width / 2;
  }

  public void setCenterY(double y) {
    this.y = y - height / 2;
  }

  public void moveBy(double dx, double dy) {
    setLocation(x + dx, y + dy);
  }

  public void setSize(double width, double height) {
    // The corner stays put, so resizing shifts the center: 30 to 50 wide at x = 10 moves the
    // center from 25 to 35.
    this.width = width;
    this.height = height;
  }

  public void setWidth(double width) {
    this.width = width;
  }

  public void setHeight(double height) {
    this.height = height;
  }

  public void setFrame(double x, double y, double width, double height) {
    setLocation(x, y);
    setSize(width, height);
  }

  public void setFrame(Rectangle2D frame) {
    setFrame(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight());
  }

  /** Returns the box of the node. */
  public Rectangle2D.Double getBoundingBox() {
    // A fresh rectangle is returned each call; changing it does not move the node.
    return new Rectangle2D.Double(x, y, width, height);
  }

  /** Returns whether the point lies in the box of the node. */
  public boolean contains(double px, double py) {
    // Edges are inclusive, so a point on the border counts as inside.
    return px >= x && px <= x + width && py >= y && py <= y + height;
  }

  /** Returns whether the box of the node lies within the given box. */
  public boolean isInBox(double bx, double by, double bw, double bh) {
    return x >= bx && y >= by && x + width <= bx + bw && y + height <= by + bh;
  }

  /**
   * Enlarges the given rectangle so that it also holds the box of the node and its visible labels.
   * A rectangle with negative width or height counts as empty.
   */
  public void calcUnionRect(Rectangle2D r) {
    union(r, x, y, width, height);
    for (int i = 0; i < labels.size(); i++) {
      aB label = (aB) labels.get(i);
      if (label.isVisible()) {
        y.I.M box = label.getBox();
        union(r, box.x, box.y, box.ʴ, box.ʳ);
      }
    }
  }

  /** Like {@link #calcUnionRect(Rectangle2D)}, but only when the node is painted on the given layer. */
  public void calcUnionRect(Rectangle2D r, byte layer) {
    // Nodes on other layers leave r unchanged.
    if (this.layer == layer) {
      calcUnionRect(r);
    }
  }

  private static void union(Rectangle2D r, double ux, double uy, double uw, double uh) {
    // An empty rectangle is replaced, not grown. For example, (0, 0, -1, -1) united with box (5,
    // 5, 10, 10) becomes (5, 5, 10, 10).
    if (r.getWidth() < 0 || r.getHeight() < 0) {
      r.setRect(ux, uy, uw, uh);
    } else {
      // Adding both opposite corners grows r to hold the whole box.
      r.add(ux, uy);
      r.add(ux + uw, uy + uh);
    }
  }

  /**
   * Finds where the segment from (x1, y1) to (x2, y2) crosses the border of the node box and
   * stores the point in <code>result</code>. The first point must lie inside the box and the
   * second outside; otherwise nothing is found.
   */
  public boolean findIntersection(double x1, double y1, double x2, double y2, Point2D result) {
    // The bisection below needs one end inside and one outside. Both inside or both outside
    // returns false and leaves result untouched.
    if (!contains(x1, y1) || contains(x2, y2)) {
      return false;
    }
    double lo = 0;
    double hi = 1;
    // lo always maps to a point inside and hi to one outside. 50 halvings narrow the gap to 2^-50
    // of the segment. For example, from (15, 15) to (45, 15) on box (0, 0, 30, 30), lo converges
    // to 0.5, giving (30, 15).
    for (int i = 0; i < 50; i++) {
      double mid = (lo + hi) / 2;
      if (contains(x1 + (x2 - x1) * mid, y1 + (y2 - y1) * mid)) {
        lo = mid;
      } else {
        hi = mid;
      }
    }
    // Using lo puts the result inside or on the border, never outside.
    result.setLocation(x1 + (x2 - x1) * lo, y1 + (y2 - y1) * lo);
    return true;
  }

  // ---- look ----

  public Color getFillColor() {
    return fillColor;
  }

  public void setFillColor(Color color) {
    fillColor = color;
  }

  public Color getFillColor2() {
    return fillColor2;
  }

  public void setFillColor2(Color color) {
    fillColor2 = color;
  }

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

  /** Returns the layer the node is painted on. */
  public byte getLayer() {
    return layer;
  }

  /** Sets the layer the node is painted on. */
  public void setLayer(byte layer) {
    this.layer = layer;
  }

  public boolean isTransparent() {
    return transparent;
  }

  public void setTransparent(boolean transparent) {
    this.transparent = transparent;
  }

  public Object getStyleProperty(String key) {
    return styleProperties.get(key);
  }

  public void setStyleProperty(String key, Object value) {
    styleProperties.put(key, value);
  }

  public void removeStyleProperty(String key) {
    styleProperties.remove(key);
  }

  // ---- labels ----

  public int labelCount() {
    return labels.size();
  }

  public aB getLabel(int index) {
    return (aB) labels.get(index);
  }

  /** Returns the first label; a realizer without labels gets a new empty one. */
  public aB getLabel() {
    // This getter may add a label, so calling it changes labelCount().
    if (labels.isEmpty()) {
      addLabel(createNodeLabel());
    }
    return (aB) labels.get(0);
  }

  /** Creates a label for this realizer without adding it. */
  public aB createNodeLabel() {
    return new aB();
  }

  public void addLabel(aB label) {
    label.bindRealizer(this);
    labels.add(label);
  }

  public void removeLabel(aB label) {
    // Unbinding happens only if the label was in this realizer.
    if (labels.remove(label)) {
      label.bindRealizer(null);
    }
  }

  public void removeLabel(int index) {
    removeLabel((aB) labels.get(index));
  }

  public String getLabelText() {
    // With no labels this returns an empty string without creating one, unlike getLabel().
    return labels.isEmpty() ? "" : ((aB) labels.get(0)).getText();
  }

  public void setLabelText(String text) {
    // Creates and adds a first label if none exists.
    getLabel().setText(text);
  }

  // ---- ports ----

  public int portCount() {
    return ports.size();
  }

  public fA getPort(int index) {
    return (fA) ports.get(index);
  }

  /** Returns the ports of this realizer, in the order they were added. */
  public java.util.Iterator ports() {
    // Iterates over a snapshot, so ports may be added or removed while iterating. Removal through
    // the iterator does not touch the realizer.
    return new ArrayList(ports).iterator();
  }

  /** Adds a port; it must have been created for this realizer. */
  public void addPort(fA port) {
    if (port.getRealizer() != this) {
      throw new IllegalArgumentException("port of another realizer");
    }
    ports.add(port);
  }

  /** Removes the port at the given index. */
  public void removePort(int index) {
    // The removed port is not checked or unbound; its getRealizer() is left as it was.
    ports.remove(index);
  }

  // ---- painting ----

  /** Paints the node and its labels, unless the realizer is invisible. */
  public void paint(Graphics2D g) {
    if (!visible) {
      return;
    }
    paintNode(g);
    paintText(g);
  }

  /** Paints a fast, simplified picture of the node: its box filled and outlined. */
  public void paintSloppy(Graphics2D g) {
    if (!visible) {
      return;
    }
    Rectangle2D box = getBoundingBox();
    // A null or transparent fill skips filling, but the outline is still drawn when lineColor is
    // set.
    if (fillColor != null && !transparent) {
      g.setColor(fillColor);
      g.fill(box);
    }
    if (lineColor != null) {
      g.setColor(lineColor);
      g.draw(box);
    }
  }

  /** The color of the outline of the hot spots of all nodes. */
  private static Color hotSpotColor = Color.BLACK;

  /** Returns the color the hot spots (resize handles) of nodes are outlined with. */
  public static Color getHotSpotColor() {
    // Static, so one color applies to the hot spots of all realizers.
    return hotSpotColor;
  }

  /**
   * Paints the hot spots of the node, the handles for resizing it: small squares at the corners
   * and side centers of its box, outlined with {@link #getHotSpotColor()}.
   */
  public void paintHotSpots(Graphics2D g) {
    double[] xs = {x, x + width / 2, x + width};
    double[] ys = {y, y + height / 2, y + height};
    Rectangle2D.Double handle = new Rectangle2D.Double();
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        // Skipping the middle of the 3 by 3 grid leaves eight handles: four corners and four side
        // centers.
        if (i == 1 && j == 1) {
          continue;
        }
        // Each handle is 5 by 5, centered on its point. The corner at (0, 0) gives the frame
        // (-2.5, -2.5, 5, 5).
        handle.setFrame(xs[i] - 2.5, ys[j] - 2.5, 5, 5);
        // White is filled before the outline, so the handle covers whatever the node painted
        // beneath it.
        g.setColor(Color.WHITE);
        g.fill(handle);
        g.setColor(hotSpotColor);
        g.draw(handle);
      }
    }
  }

  /** Paints the ports of the node as small squares over their bounds, filled when selected. */
  public void paintPorts(Graphics2D g) {
    for (int i = 0; i < ports.size(); i++) {
      fA port = (fA) ports.get(i);
      y.I.M b = port.getBounds();
      Rectangle2D.Double r = new Rectangle2D.Double(b.x, b.y, b.ʴ, b.ʳ);
      g.setColor(Color.BLACK);
      if (fA.ā(port, g)) {
        g.fill(r);
      } else {
        g.draw(r);
      }
    }
  }

  /** Paints the labels. */
  public void paintText(Graphics2D g) {
    for (int i = 0; i < labels.size(); i++) {
      ((aB) labels.get(i)).paint(g);
    }
  }

  // ---- serialization ----

  /** Writes the geometry and the look of this realizer. */
  public void write(ObjectOutputStream out) throws IOException {
    // The write order must match read() exactly. Selection, layer, style properties, ports and
    // every label setting other than text are not written.
    out.writeDouble(x);
    out.writeDouble(y);
    out.writeDouble(width);
    out.writeDouble(height);
    out.writeObject(fillColor);
    out.writeObject(fillColor2);
    out.writeObject(lineColor);
    vA.ā(out, lineType);
    out.writeBoolean(visible);
    out.writeBoolean(transparent);
    out.writeInt(labels.size());
    for (int i = 0; i < labels.size(); i++) {
      out.writeUTF(((aB) labels.get(i)).getText());
    }
  }

  /** Reads what {@link #write(ObjectOutputStream)} wrote. */
  public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
    x = in.readDouble();
    y = in.readDouble();
    width = in.readDouble();
    height = in.readDouble();
    fillColor = (Color) in.readObject();
    fillColor2 = (Color) in.readObject();
    lineColor = (Color) in.readObject();
    lineType = vA.ā(in);
    visible = in.readBoolean();
    transparent = in.readBoolean();
    int n = in.readInt();
    // Existing labels are dropped and replaced by new ones that carry only the stored text.
    labels.clear();
    for (int i = 0; i < n; i++) {
      addLabel(new aB(in.readUTF()));
    }
  }
}
