package y.J;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import y.I.M;
import y.I.N;
import y.I.O;

/**
 * A text label of an edge. The label belongs to the realizer ({@link y_2}) it was added to; its
 * box has the size of its text and is centered on the middle of the edge path, moved by the
 * label's offset.
 */
public class SA implements y.G.J_2 {
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  private String text;
  private Font font = new Font("Dialog", Font.PLAIN, 12);
  private Color textColor = Color.BLACK;
  private boolean visible = true;
  private boolean selected;
  private double offsetX;
  private double offsetY;
  private y_2 realizer;

  /** Creates a label without text. */
  public SA() {
    this("");
  }

  /** Creates a label with the given text. */
  public SA(String text) {
    this.text = text == null ? "" : text;
  }

  /** Binds this label to the given realizer; labels are bound when they are added to a realizer. */
  public void bindRealizer(y_2 realizer) {
    this.realizer = realizer;
  }

  public y_2 getRealizer() {
    return realizer;
  }

  /** Returns the edge of the realizer this label belongs to, or null. */
  public y.A.J getEdge() {
    return realizer == null ? null : realizer.getEdge();
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text == null ? "" : text;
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

  /** Moves the label box away from the middle of the edge path by the given offsets. */
  public void setOffset(double dx, double dy) {
    offsetX = dx;
    offsetY = dy;
  }

  private M box() {
    Rectangle2D bounds = text.length() == 0
        ? new Rectangle2D.Double(0, 0, 0, font.getSize2D()) : font.getStringBounds(text, FRC);
    O center = realizer == null ? new O(0, 0) : realizer.pathMiddle();
    return new M(center.x + offsetX - bounds.getWidth() / 2, center.y + offsetY - bounds.getHeight() / 2,
        bounds.getWidth(), bounds.getHeight());
  }

  /** Returns the upper left corner of the label box. */
  public O getLocation() {
    return box().getLocation();
  }

  /** Returns the label box; labels of edges are not rotated here. */
  public N getOrientedBox() {
    M b = box();
    return new N(b.x, b.y + b.ʳ, b.ʴ, b.ʳ, 0, -1);
  }

  public boolean contains(double x, double y) {
    return box().contains(x, y);
  }

  /** Paints the text of the label. */
  public void paint(Graphics2D g) {
    if (!visible || text.length() == 0) {
      return;
    }
    M b = box();
    g.setColor(textColor);
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics(font);
    g.drawString(text, (float) b.x, (float) (b.y + fm.getAscent()));
  }
}
