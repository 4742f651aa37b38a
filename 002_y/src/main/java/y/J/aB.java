package y.J;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import y.I.M;
import y.I.N;

/**
 * A text label of a node. The label belongs to the realizer ({@link LA}) it was added to; its box
 * has the size of its text and lies centered in the node box, moved by the label's offset.
 */
public class aB implements y.G.x {
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  private String text;
  private Font font = new Font("Dialog", Font.PLAIN, 12);
  private Color textColor = Color.BLACK;
  private Color backgroundColor;
  private boolean visible = true;
  private boolean selected;
  private double offsetX;
  private double offsetY;
  private LA realizer;
  private byte model;
  private byte position;

  /** Creates a label without text. */
  public aB() {
    this("");
  }

  /** Creates a label with the given text. */
  public aB(String text) {
    this.text = text == null ? "" : text;
  }

  /** Binds this label to the given realizer; labels are bound when they are added to a realizer. */
  public void bindRealizer(LA realizer) {
    this.realizer = realizer;
  }

  /** Returns the realizer this label belongs to, or null. */
  public LA getRealizer() {
    return realizer;
  }

  /** Returns the node of the realizer this label belongs to, or null. */
  public y.A.V getNode() {
    return realizer == null ? null : realizer.getNode();
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text == null ? "" : text;
  }

  public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public int getFontSize() {
    return font.getSize();
  }

  public void setFontSize(int size) {
    font = font.deriveFont((float) size);
  }

  public Color getTextColor() {
    return textColor;
  }

  public void setTextColor(Color color) {
    textColor = color;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(Color color) {
    backgroundColor = color;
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

  /** Returns the id of the placement model of this label. */
  public byte getModel() {
    return model;
  }

  /** Sets the id of the placement model of this label. */
  public void setModel(byte model) {
    this.model = model;
  }

  /** Returns the id of the position of this label within its placement model. */
  public byte getPosition() {
    return position;
  }

  /** Sets the id of the position of this label within its placement model. */
  public void setPosition(byte position) {
    this.position = position;
  }

  /** Moves the label box away from the node center by the given offsets. */
  public void setOffset(double dx, double dy) {
    offsetX = dx;
    offsetY = dy;
  }

  /** Returns the width of the text. */
  public double getWidth() {
    return textBounds().getWidth();
  }

  /** Returns the height of the text. */
  public double getHeight() {
    return textBounds().getHeight();
  }

  private Rectangle2D textBounds() {
    if (text.length() == 0) {
      return new Rectangle2D.Double(0, 0, 0, font.getSize2D());
    }
    return font.getStringBounds(text, FRC);
  }

  /** Returns the box of this label in world coordinates. */
  public M getBox() {
    double w = getWidth();
    double h = getHeight();
    double cx = offsetX;
    double cy = offsetY;
    if (realizer != null) {
      cx += realizer.getCenterX();
      cy += realizer.getCenterY();
    }
    return new M(cx - w / 2, cy - h / 2, w, h);
  }

  /** Returns the upper left corner of the label box. */
  public y.I.O getLocation() {
    return getBox().getLocation();
  }

  /** Returns the label box; labels of nodes are not rotated. */
  public N getOrientedBox() {
    M box = getBox();
    return new N(box.x, box.y + box.ʳ, box.ʴ, box.ʳ, 0, -1);
  }

  /** Returns whether the point lies in the label box. */
  public boolean contains(double x, double y) {
    return getBox().contains(x, y);
  }

  /** Paints the label: its background if it has one, then its text. */
  public void paint(Graphics2D g) {
    if (!visible || text.length() == 0) {
      return;
    }
    M box = getBox();
    if (backgroundColor != null) {
      g.setColor(backgroundColor);
      g.fill(new Rectangle2D.Double(box.x, box.y, box.ʴ, box.ʳ));
    }
    g.setColor(textColor);
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics(font);
    g.drawString(text, (float) box.x, (float) (box.y + fm.getAscent()));
  }
}
