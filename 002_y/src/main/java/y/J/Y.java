package y.J;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Icon;

import y.I.M;
import y.I.N;
import y.I.O;

/**
 * The common part of node and edge labels: text, font, colors, icon, insets, size and the offset
 * of the label box from the place its owner gives it ({@link #labelCenter()}). The content size is
 * computed from the text and the icon unless the auto size policy fixes it (policy 0 follows the
 * content, any other value keeps the size set with {@link #setContentSize(double, double)}).
 */
public abstract class Y {
  /** The insets a label gets by default. */
  public static final Insets Ħ = new Insets(2, 2, 2, 2);

  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  private String text = "";
  private Font font = new Font("Dialog", Font.PLAIN, 12);
  private Color textColor = Color.BLACK;
  private Color backgroundColor;
  private Color lineColor;
  private Icon icon;
  private byte iconTextGap = 4;
  private Insets insets = Ħ;
  private byte alignment;
  private byte horizontalTextPosition;
  private byte verticalTextPosition;
  private byte autoSizePolicy;
  private double contentWidth;
  private double contentHeight;
  private String configuration;
  private Object userData;
  private double offsetX;
  private double offsetY;
  private boolean offsetDirty = true;
  private boolean sizeDirty = true;
  private double distance = 4;
  private byte model;
  private byte position;
  private boolean visible = true;
  private boolean selected;
  private double rotationAngle;
  private boolean underlinedTextEnabled;

  /**
   * Returns the point the label box is centered on before its offset is applied; the owner of the
   * label decides it. This base places the label at the origin.
   */
  O labelCenter() {
    return new O(0, 0);
  }

  // ---- text and look ----

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text == null ? "" : text;
    setSizeDirty();
  }

  public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
    setSizeDirty();
  }

  public String getFontName() {
    return font.getName();
  }

  public void setFontName(String name) {
    setFont(new Font(name, font.getStyle(), font.getSize()));
  }

  public int getFontSize() {
    return font.getSize();
  }

  public void setFontSize(int size) {
    setFont(font.deriveFont((float) size));
  }

  public int getFontStyle() {
    return font.getStyle();
  }

  public void setFontStyle(int style) {
    setFont(font.deriveFont(style));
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

  public Color getLineColor() {
    return lineColor;
  }

  public void setLineColor(Color color) {
    lineColor = color;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
    setSizeDirty();
  }

  public byte getIconTextGap() {
    return iconTextGap;
  }

  public void setIconTextGap(byte gap) {
    iconTextGap = gap;
    setSizeDirty();
  }

  public Insets getInsets() {
    return insets;
  }

  public void setInsets(Insets insets) {
    this.insets = insets == null ? Ħ : insets;
    setSizeDirty();
  }

  public byte getAlignment() {
    return alignment;
  }

  public void setAlignment(byte alignment) {
    this.alignment = alignment;
  }

  public byte getHorizontalTextPosition() {
    return horizontalTextPosition;
  }

  public void setHorizontalTextPosition(byte position) {
    horizontalTextPosition = position;
  }

  public byte getVerticalTextPosition() {
    return verticalTextPosition;
  }

  public void setVerticalTextPosition(byte position) {
    verticalTextPosition = position;
  }

  public boolean isUnderlinedTextEnabled() {
    return underlinedTextEnabled;
  }

  public void setUnderlinedTextEnabled(boolean enabled) {
    underlinedTextEnabled = enabled;
  }

  public double getRotationAngle() {
    return rotationAngle;
  }

  public void setRotationAngle(double angle) {
    rotationAngle = angle;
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

  public String getConfiguration() {
    return configuration;
  }

  public void setConfiguration(String configuration) {
    this.configuration = configuration;
  }

  public Object getUserData() {
    return userData;
  }

  public void setUserData(Object data) {
    userData = data;
  }

  // ---- placement ----

  public byte getModel() {
    return model;
  }

  public void setModel(byte model) {
    this.model = model;
    setOffsetDirty();
  }

  public byte getPosition() {
    return position;
  }

  public void setPosition(byte position) {
    this.position = position;
    setOffsetDirty();
  }

  public double getDistance() {
    return distance;
  }

  public void setDistance(double distance) {
    this.distance = distance;
    setOffsetDirty();
  }

  public double getOffsetX() {
    return offsetX;
  }

  public double getOffsetY() {
    return offsetY;
  }

  public void setOffsetX(double x) {
    offsetX = x;
  }

  public void setOffsetY(double y) {
    offsetY = y;
  }

  /** Moves the label box away from the place its owner gives it by the given offsets. */
  public void setOffset(double x, double y) {
    offsetX = x;
    offsetY = y;
    offsetDirty = false;
  }

  public boolean isOffsetDirty() {
    return offsetDirty;
  }

  public void setOffsetDirty() {
    offsetDirty = true;
  }

  /** Brings the offset up to date; the offset set last stays valid. */
  public void calculateOffset() {
    offsetDirty = false;
  }

  // ---- size ----

  public byte getAutoSizePolicy() {
    return autoSizePolicy;
  }

  public void setAutoSizePolicy(byte policy) {
    autoSizePolicy = policy;
    setSizeDirty();
  }

  public boolean isSizeDirty() {
    return sizeDirty;
  }

  public void setSizeDirty() {
    sizeDirty = true;
  }

  /** Sets the content size; it is kept as long as the auto size policy is not 0. */
  public void setContentSize(double width, double height) {
    contentWidth = width;
    contentHeight = height;
    sizeDirty = false;
  }

  public void setContentWidth(double width) {
    setContentSize(width, getContentHeight());
  }

  public void setContentHeight(double height) {
    setContentSize(getContentWidth(), height);
  }

  public double getContentWidth() {
    calculateSize();
    return contentWidth;
  }

  public double getContentHeight() {
    calculateSize();
    return contentHeight;
  }

  /** Computes the content size from text and icon, unless the auto size policy keeps it fixed. */
  public void calculateSize() {
    calculateSize(FRC);
  }

  /** Computes the content size from text and icon with the given font measures. */
  public void calculateSize(FontRenderContext context) {
    if (!sizeDirty || autoSizePolicy != 0) {
      sizeDirty = false;
      return;
    }
    Rectangle2D bounds = text.length() == 0
        ? new Rectangle2D.Double(0, 0, 0, font.getSize2D()) : font.getStringBounds(text, context);
    double w = bounds.getWidth();
    double h = bounds.getHeight();
    if (icon != null) {
      w += icon.getIconWidth() + (text.length() == 0 ? 0 : iconTextGap);
      h = Math.max(h, icon.getIconHeight());
    }
    contentWidth = w + insets.left + insets.right;
    contentHeight = h + insets.top + insets.bottom;
    sizeDirty = false;
  }

  public double getWidth() {
    return getContentWidth();
  }

  public double getHeight() {
    return getContentHeight();
  }

  // ---- boxes ----

  /** Returns the label box in world coordinates. */
  public M getBox() {
    O c = labelCenter();
    double w = getWidth();
    double h = getHeight();
    return new M(c.x + offsetX - w / 2, c.y + offsetY - h / 2, w, h);
  }

  /** Returns the upper left corner of the label box. */
  public O getLocation() {
    return getBox().getLocation();
  }

  /** Returns the label box as a box turned by the rotation angle around its center. */
  public N getOrientedBox() {
    M b = getBox();
    N box = new N(b.x, b.y + b.ʳ, b.ʴ, b.ʳ, 0, -1);
    if (rotationAngle != 0) {
      O c = box.ǒ();
      box.Đ(rotationAngle);
      box.Ĉ(c);
    }
    return box;
  }

  /** Returns the box of the content: the label box without the insets. */
  public N getContentBox() {
    M b = getBox();
    return new N(b.x + insets.left, b.y + b.ʳ - insets.bottom, b.ʴ - insets.left - insets.right,
        b.ʳ - insets.top - insets.bottom, 0, -1);
  }

  /**
   * Turns a box given in the unrotated frame of the label (for example {@link #getTextBox()}) into
   * world coordinates: it is turned with the label around the center of the label box.
   */
  public N transformCTW(N box) {
    N result = new N(box.Ǌ(), box.Ǐ(), box.Ǎ(), box.ǉ(), box.Ǒ(), box.ǈ());
    if (rotationAngle == 0) {
      return result;
    }
    M b = getBox();
    double cx = b.x + b.ʴ / 2;
    double cy = b.y + b.ʳ / 2;
    O c = box.ǒ();
    double dx = c.x - cx;
    double dy = c.y - cy;
    double cos = Math.cos(rotationAngle);
    double sin = Math.sin(rotationAngle);
    result.Đ(box.Ǉ() + rotationAngle);
    result.Ĉ(new O(cx + dx * cos - dy * sin, cy + dx * sin + dy * cos));
    return result;
  }

  /** Returns the box of the text within the content. */
  public N getTextBox() {
    N content = getContentBox();
    if (icon == null) {
      return content;
    }
    double shift = icon.getIconWidth() + iconTextGap;
    return new N(content.Ǌ() + shift, content.Ǐ(), Math.max(0, content.Ǎ() - shift), content.ǉ(), 0, -1);
  }

  /** Returns the box of the icon within the content, of size 0 without an icon. */
  public N getIconBox() {
    N content = getContentBox();
    if (icon == null) {
      return new N(content.Ǌ(), content.Ǐ(), 0, 0, 0, -1);
    }
    return new N(content.Ǌ(), content.Ǐ(), icon.getIconWidth(), icon.getIconHeight(), 0, -1);
  }

  public boolean contains(double x, double y) {
    return N.ā(getOrientedBox(), new O(x, y), 0);
  }

  public boolean intersects(double x, double y, double w, double h) {
    return N.ā(getOrientedBox(), new Rectangle2D.Double(x, y, w, h), 0);
  }

  /** Enlarges the rectangle so that it holds the label box; a rectangle with negative size counts as empty. */
  public void calcUnionRect(Rectangle2D r) {
    if (!visible) {
      return;
    }
    M b = getOrientedBox().ā();
    if (r.getWidth() < 0 || r.getHeight() < 0) {
      r.setRect(b.x, b.y, b.ʴ, b.ʳ);
    } else {
      r.add(b.x, b.y);
      r.add(b.x + b.ʴ, b.y + b.ʳ);
    }
  }

  /** Paints the label: background, border, icon and text. */
  public void paint(Graphics2D g) {
    if (!visible) {
      return;
    }
    M b = getBox();
    AffineTransform old = g.getTransform();
    if (rotationAngle != 0) {
      g.rotate(rotationAngle, b.x + b.ʴ / 2, b.y + b.ʳ / 2);
    }
    Rectangle2D.Double rect = new Rectangle2D.Double(b.x, b.y, b.ʴ, b.ʳ);
    if (backgroundColor != null) {
      g.setColor(backgroundColor);
      g.fill(rect);
    }
    if (lineColor != null) {
      g.setColor(lineColor);
      g.draw(rect);
    }
    double x = b.x + insets.left;
    if (icon != null) {
      icon.paintIcon(null, g, (int) x, (int) (b.y + insets.top));
      x += icon.getIconWidth() + iconTextGap;
    }
    if (text.length() > 0) {
      g.setColor(textColor);
      g.setFont(font);
      FontMetrics fm = g.getFontMetrics(font);
      float baseline = (float) (b.y + insets.top + fm.getAscent());
      g.drawString(text, (float) x, baseline);
      if (underlinedTextEnabled) {
        g.drawLine((int) x, (int) baseline + 1, (int) (x + fm.stringWidth(text)), (int) baseline + 1);
      }
    }
    g.setTransform(old);
  }

  /** Takes over text, look, size settings and placement of the given label. */
  public void adoptValues(Y l) {
    text = l.text;
    font = l.font;
    textColor = l.textColor;
    backgroundColor = l.backgroundColor;
    lineColor = l.lineColor;
    icon = l.icon;
    iconTextGap = l.iconTextGap;
    insets = l.insets;
    alignment = l.alignment;
    horizontalTextPosition = l.horizontalTextPosition;
    verticalTextPosition = l.verticalTextPosition;
    autoSizePolicy = l.autoSizePolicy;
    contentWidth = l.contentWidth;
    contentHeight = l.contentHeight;
    configuration = l.configuration;
    userData = l.userData;
    offsetX = l.offsetX;
    offsetY = l.offsetY;
    distance = l.distance;
    model = l.model;
    position = l.position;
    visible = l.visible;
    rotationAngle = l.rotationAngle;
    underlinedTextEnabled = l.underlinedTextEnabled;
    sizeDirty = true;
    offsetDirty = true;
  }

  /** Writes text, font, colors, size settings and placement. */
  public void write(ObjectOutputStream out) throws IOException {
    out.writeUTF(text);
    out.writeObject(font);
    out.writeObject(textColor);
    out.writeObject(backgroundColor);
    out.writeObject(lineColor);
    out.writeObject(insets);
    out.writeByte(autoSizePolicy);
    out.writeDouble(contentWidth);
    out.writeDouble(contentHeight);
    out.writeDouble(offsetX);
    out.writeDouble(offsetY);
    out.writeDouble(distance);
    out.writeByte(model);
    out.writeByte(position);
    out.writeBoolean(visible);
    out.writeDouble(rotationAngle);
  }

  /** Reads what {@link #write(ObjectOutputStream)} wrote. */
  public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
    text = in.readUTF();
    font = (Font) in.readObject();
    textColor = (Color) in.readObject();
    backgroundColor = (Color) in.readObject();
    lineColor = (Color) in.readObject();
    insets = (Insets) in.readObject();
    autoSizePolicy = in.readByte();
    contentWidth = in.readDouble();
    contentHeight = in.readDouble();
    offsetX = in.readDouble();
    offsetY = in.readDouble();
    distance = in.readDouble();
    model = in.readByte();
    position = in.readByte();
    visible = in.readBoolean();
    rotationAngle = in.readDouble();
    sizeDirty = autoSizePolicy == 0;
  }
}
