/*
 * Label state is kept in fields with two dirty flags, so size and placement are recomputed only
 * when needed. Setters that change measurement set sizeDirty. The content getters call
 * calculateSize, which hands the work to a G handler, keeps a fixed size, or measures text and
 * icon. Handlers come from the bound factory, or else from configurationFactory, keyed by the
 * configuration name. getBox, getOrientedBox and the content, text and icon boxes all build on
 * labelCenter plus the offset or the stored offset box. Painting and hit tests go to E or G
 * handlers when a configuration supplies them and fall back to the plain code otherwise. write and
 * read must keep the same field order.
 */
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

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
public abstract class Y implements Cloneable {
  /** The insets a label gets by default. */
  public static final Insets Ħ = new Insets(2, 2, 2, 2);

  /**
   * Has no transform and has antialiasing and fractional metrics on; calculateSize() measures with
   * it when no context is given.
   */
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  private String text = "";
  private Font font = new Font("Dialog", Font.PLAIN, 12);
  private Color textColor = Color.BLACK;
  /** The background color, or null. */
  protected Color ă;
  /** The border color, or null. */
  protected Color ĭ;
  private Icon icon;
  private byte iconTextGap = 4;
  /**
   * Starts as the shared default Ħ, which setInsets also falls back to on null.
   */
  private Insets insets = Ħ;
  private byte alignment;
  private byte horizontalTextPosition;
  private byte verticalTextPosition;
  /**
   * 0 lets the content size follow text and icon; any other value keeps the size last set.
   */
  private byte autoSizePolicy;
  protected double contentWidth;
  protected double contentHeight;
  private String configuration;
  private Object userData;
  private double offsetX;
  private double offsetY;
  /**
   * Stays true until an offset is set or calculateOffset runs.
   */
  private boolean offsetDirty = true;
  /**
   * True while the content size must be recomputed before it is read.
   */
  protected boolean sizeDirty = true;
  private double distance = 4;
  protected byte model;
  protected byte position;
  /** Whether the label is visible. */
  protected boolean Ę = true;
  private boolean selected;
  private double rotationAngle;
  private boolean underlinedTextEnabled;
  /** The factory that holds the configuration of this label, if one bound it (see {@link A}). */
  private A_2 boundFactory;
  /**
   * The label box relative to the owner, as set by {@link #setOffset(N)}, or null; while it is
   * set, the label box is the bounding box of {@link #getOrientedBox()}.
   */
  protected N offset;
  /** The height of the {@link #offset} box. */
  protected double labelScale;
  /** The width of the {@link #offset} box. */
  protected double orientation;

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
    // Null becomes the empty string, so measure and paintContent can call text.length() without a
    // check.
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
    // Keeps the current style and size and changes only the name.
    setFont(new Font(name, font.getStyle(), font.getSize()));
  }

  public int getFontSize() {
    return font.getSize();
  }

  public void setFontSize(int size) {
    // The float cast picks the deriveFont overload that sets the size; without it, deriveFont(int)
    // would set the style instead.
    setFont(font.deriveFont((float) size));
  }

  public int getFontStyle() {
    return font.getStyle();
  }

  public void setFontStyle(int style) {
    // Here the int overload is meant: it sets the style and keeps the size.
    setFont(font.deriveFont(style));
  }

  public Color getTextColor() {
    return textColor;
  }

  public void setTextColor(Color color) {
    textColor = color;
  }

  public Color getBackgroundColor() {
    return ă;
  }

  public void setBackgroundColor(Color color) {
    ă = color;
  }

  public Color getLineColor() {
    return ĭ;
  }

  public void setLineColor(Color color) {
    ĭ = color;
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
    // Null restores the default insets instead of being stored.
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
    return Ę;
  }

  public void setVisible(boolean visible) {
    this.Ę = visible;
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
    setSizeDirty();
  }

  /**
   * Gives this label the named configuration of the given factory, which then supplies the
   * handlers of the label.
   */
  void bindConfiguration(A_2 factory, String configuration) {
    // Both flags are set because the new configuration's handlers may measure and place the label
    // differently.
    this.configuration = configuration;
    this.boundFactory = factory;
    setSizeDirty();
    setOffsetDirty();
  }

  /**
   * Returns the factory that holds the configurations this kind of label can use, or null; labels
   * of a kind without a factory paint, measure and test themselves.
   */
  protected A_2 configurationFactory() {
    return null;
  }

  /** Returns the handler of the given kind of this label's configuration, or null. */
  Object handler(Class kind) {
    // A bound factory takes precedence over configurationFactory. Without a factory or a
    // configuration name there is no handler, and the plain code paths are used.
    A_2 factory = boundFactory != null ? boundFactory : configurationFactory();
    return factory == null || configuration == null ? null : factory.ā(configuration, kind);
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
    if (offset != null) {
      // A box set with setOffset(N) is handed the new offsets through Ą as well, so the two
      // placement forms stay together.
      offset.Ą(x, y);
    }
    offsetDirty = false;
  }

  public boolean isOffsetDirty() {
    return offsetDirty;
  }

  public void setOffsetDirty() {
    offsetDirty = true;
  }

  /**
   * Sets the label box relative to the owner of the label; the box keeps its size and up vector.
   */
  public void setOffset(N box) {
    offset = new N(box);
    labelScale = box.getHeight();
    orientation = box.getWidth();
    O c = box.ǒ();
    offsetX = c.x;
    offsetY = c.y;
    offsetDirty = false;
  }

  /**
   * Returns the label box relative to the owner as set by {@link #setOffset(N)}; before that, the
   * unturned box of the label's size centered on the offset.
   */
  public N getOffset() {
    if (offset != null) {
      return new N(offset);
    }
    double w = getWidth();
    double h = getHeight();
    // With a 20 by 10 label and offset (0, 0), the anchor is (-10, 5), with up vector (0, -1).
    return new N(offsetX - w / 2, offsetY + h / 2, w, h, 0, -1);
  }

  /** Brings the offset up to date; the offset set last stays valid. */
  public void calculateOffset() {
    // Only clears the flag; no placement is computed here.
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
    // Clearing sizeDirty makes the values stick even under policy 0, until a later setter marks
    // the size dirty again.
    sizeDirty = false;
  }

  public void setContentWidth(double width) {
    // The height is read through getContentHeight, which may first measure the label.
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
    // The handler is looked up only while the size is dirty, so a clean size never reaches a
    // handler.
    G sizer = sizeDirty ? (G) handler(G.class) : null;
    if (sizer != null) {
      // Cleared first, so that the handler may read the size without coming back here.
      sizeDirty = false;
      sizer.ā(this, context);
      return;
    }
    // A clean size, or a non-zero policy, keeps the stored content size unchanged.
    if (!sizeDirty || autoSizePolicy != 0) {
      sizeDirty = false;
      return;
    }
    measure(context);
  }

  /** Sets the content size to the size text and icon need with the given font measures. */
  void measure(FontRenderContext context) {
    // Empty text still takes up one line: width 0 and a height equal to the font size, so 12 for
    // the default font.
    Rectangle2D bounds = text.length() == 0
        ? new Rectangle2D.Double(0, 0, 0, font.getSize2D()) : font.getStringBounds(text, context);
    double w = bounds.getWidth();
    double h = bounds.getHeight();
    if (icon != null) {
      // The gap is added only when there is text. Text 30 wide, a 16 wide icon, gap 4 and insets
      // of 2 each give a content width of 30 + 16 + 4 + 2 + 2 = 54.
      w += icon.getIconWidth() + (text.length() == 0 ? 0 : iconTextGap);
      h = Math.max(h, icon.getIconHeight());
    }
    // The insets are part of the stored content size; getContentBox takes them off again.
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
    if (offset != null) {
      // With an offset box set, the bounding box of the turned box is used, not the offset fields.
      return getOrientedBox().ā();
    }
    O c = labelCenter();
    double w = getWidth();
    double h = getHeight();
    // With center (100, 50), offset (0, 0) and size 54 by 16, the box starts at (73, 42).
    return new M(c.x + offsetX - w / 2, c.y + offsetY - h / 2, w, h);
  }

  /** Returns the upper left corner of the label box. */
  public O getLocation() {
    return getBox().getLocation();
  }

  /** Returns the label box as a box turned by the rotation angle around its center. */
  public N getOrientedBox() {
    if (offset != null) {
      N world = new N(offset);
      O owner = labelCenter();
      O oc = world.ǒ();
      // The stored box is relative to the owner, so the point passed to Ĉ is labelCenter plus that
      // box's center.
      world.Ĉ(new O(owner.x + oc.x, owner.y + oc.y));
      return world;
    }
    M b = getBox();
    N box = new N(b.x, b.y + b.ʳ, b.ʴ, b.ʳ, 0, -1);
    // For a non-zero angle the box is turned with Đ and then given back its former center c, so it
    // turns in place.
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
    // The returned box is a new instance, so the caller's box is not changed even when there is no
    // rotation.
    N result = new N(box.getAnchorX(), box.getAnchorY(), box.getWidth(), box.getHeight(), box.getUpX(), box.getUpY());
    if (rotationAngle == 0) {
      return result;
    }
    M b = getBox();
    double cx = b.x + b.ʴ / 2;
    double cy = b.y + b.ʳ / 2;
    O c = box.ǒ();
    // This is the offset of the box center from the label center, rotated by the label angle. With
    // the label center at (0, 0), the box center at (10, 0) and an angle of pi/2, the new center
    // is (0, 10).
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
    // The text starts after the icon and the gap. With content 50 wide, a 16 wide icon and gap 4,
    // the shift is 20 and the text box is 30 wide; the width never goes below 0.
    double shift = icon.getIconWidth() + iconTextGap;
    return new N(content.getAnchorX() + shift, content.getAnchorY(), Math.max(0, content.getWidth() - shift), content.getHeight(), 0, -1);
  }

  /** Returns the box of the icon within the content, of size 0 without an icon. */
  public N getIconBox() {
    N content = getContentBox();
    if (icon == null) {
      return new N(content.getAnchorX(), content.getAnchorY(), 0, 0, 0, -1);
    }
    return new N(content.getAnchorX(), content.getAnchorY(), icon.getIconWidth(), icon.getIconHeight(), 0, -1);
  }

  /** Returns the upper left corner of the box the text is painted in. */
  public O getTextLocation() {
    // The location is the top left corner of the bounding box of the turned text box, so it moves
    // with the rotation.
    M b = transformCTW(getTextBox()).ā();
    return new O(b.x, b.y);
  }

  /** Returns the upper left corner of the box the icon is painted in. */
  public O getIconLocation() {
    M b = transformCTW(getIconBox()).ā();
    return new O(b.x, b.y);
  }

  public boolean contains(double x, double y) {
    // A G handler from the configuration decides hits when there is one; otherwise the turned
    // label box decides.
    G tester = (G) handler(G.class);
    if (tester != null) {
      return tester.ā(this, x, y);
    }
    return N.ā(getOrientedBox(), new O(x, y), 0);
  }

  public boolean intersects(double x, double y, double w, double h) {
    // Always tests the turned box; no handler is asked here.
    return N.ā(getOrientedBox(), new Rectangle2D.Double(x, y, w, h), 0);
  }

  /** Enlarges the rectangle so that it holds the label box; a rectangle with negative size counts as empty. */
  public void calcUnionRect(Rectangle2D r) {
    // An invisible label leaves the rectangle unchanged.
    if (!Ę) {
      return;
    }
    M b = getOrientedBox().ā();
    // A rectangle with negative size is replaced by the label box; any other rectangle grows to
    // take in the box corners.
    if (r.getWidth() < 0 || r.getHeight() < 0) {
      r.setRect(b.x, b.y, b.ʴ, b.ʳ);
    } else {
      r.add(b.x, b.y);
      r.add(b.x + b.ʴ, b.y + b.ʳ);
    }
  }

  /** Paints the label: background, border, icon and text. */
  public void paint(Graphics2D g) {
    if (!Ę) {
      return;
    }
    // A configured painter paints the whole label and takes over completely from the plain code.
    E painter = (E) handler(E.class);
    if (painter != null) {
      painter.ā(this, g);
      return;
    }
    paintPlain(g);
  }

  /** Paints the label without its painter: box and content, turned by the rotation angle. */
  void paintPlain(Graphics2D g) {
    M b = getBox();
    // The transform is saved and restored, so the rotation does not carry over to later painting
    // on g.
    AffineTransform old = g.getTransform();
    if (rotationAngle != 0) {
      g.rotate(rotationAngle, b.x + b.ʴ / 2, b.y + b.ʳ / 2);
    }
    // ă gets the unturned box; the rotation comes only from the graphics transform.
    ă(g, b.x, b.y, b.ʴ, b.ʳ);
    g.setTransform(old);
  }

  /**
   * Paints the box and the content of the label into the box with the upper left corner
   * <code>(x, y)</code> and the given size. The painter ({@link E}) of the label's configuration
   * paints them if there is one; otherwise the label fills and outlines the box with its colors and
   * puts the content inside its insets.
   */
  protected void ă(Graphics2D g, double x, double y, double width, double height) {
    // ă looks up the painter itself because it can also be reached with a box other than the one
    // from paintPlain.
    E painter = (E) handler(E.class);
    if (painter != null) {
      painter.ā(this, g, x, y, width, height);
      painter.Ă(this, g, x, y, width, height);
      return;
    }
    paintBoxPlain(g, x, y, width, height);
    // The content starts inside the left and top insets.
    paintContent(g, x + insets.left, y + insets.top);
  }

  /** Fills and outlines the box with the colors of the label. */
  void paintBoxPlain(Graphics2D g, double x, double y, double width, double height) {
    Rectangle2D.Double rect = new Rectangle2D.Double(x, y, width, height);
    // A null color means that part is not painted: no fill without a background, no outline
    // without a line color.
    if (ă != null) {
      g.setColor(ă);
      g.fill(rect);
    }
    if (ĭ != null) {
      g.setColor(ĭ);
      g.draw(rect);
    }
  }

  /**
   * Paints the icon and then the text beside it, starting at the upper left corner
   * <code>(x, y)</code>.
   */
  void paintContent(Graphics2D g, double x, double y) {
    paintContent(g, x, y, text);
  }

  /** Paints the icon and then the given text beside it, like {@link #paintContent(Graphics2D, double, double)}. */
  void paintContent(Graphics2D g, double x, double y, String text) {
    double left = x;
    if (icon != null) {
      // The icon is painted at truncated integer coordinates and without a component.
      icon.paintIcon(null, g, (int) left, (int) y);
      left += icon.getIconWidth() + iconTextGap;
    }
    if (text.length() > 0) {
      g.setColor(textColor);
      g.setFont(font);
      FontMetrics fm = g.getFontMetrics(font);
      // The baseline is set one ascent below y, so the top of the text lines up with y.
      float baseline = (float) (y + fm.getAscent());
      g.drawString(text, (float) left, baseline);
      if (underlinedTextEnabled) {
        // The underline runs one pixel below the baseline and is as wide as the measured text.
        g.drawLine((int) left, (int) baseline + 1, (int) (left + fm.stringWidth(text)), (int) baseline + 1);
      }
    }
  }

  /**
   * Returns whether the given label is to be painted as selected into the given graphics: it is
   * selected and the graphics asks for selection painting.
   */
  public static boolean ā(Y label, Graphics2D g) {
    return label.isSelected() && wB.ą(g);
  }

  /**
   * Returns a copy of this label that shares the values of this one (a shallow copy); use
   * {@link #adoptValues(Y)} to give a new label the values of another one.
   */
  public Object clone() {
    try {
      // Y implements Cloneable, so this branch is not expected to run; it turns the checked
      // exception into an unchecked one.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Takes over text, look, size settings and placement of the given label. */
  public void adoptValues(Y l) {
    // The selected state and the bound factory are not taken over.
    text = l.text;
    font = l.font;
    textColor = l.textColor;
    ă = l.ă;
    ĭ = l.ĭ;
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
    offset = l.offset == null ? null : new N(l.offset);
    labelScale = l.labelScale;
    orientation = l.orientation;
    distance = l.distance;
    model = l.model;
    position = l.position;
    Ę = l.Ę;
    rotationAngle = l.rotationAngle;
    underlinedTextEnabled = l.underlinedTextEnabled;
    // Both flags are set, so a label with policy 0 measures its copied text again on the next
    // read.
    sizeDirty = true;
    offsetDirty = true;
  }

  /** Writes text, font, colors, size settings and placement. */
  public void write(ObjectOutputStream out) throws IOException {
    // read expects exactly this order. Icon, gap, alignment, text positions, configuration, user
    // data, offset box, selection and underline are not written.
    out.writeUTF(text);
    out.writeObject(font);
    out.writeObject(textColor);
    out.writeObject(ă);
    out.writeObject(ĭ);
    out.writeObject(insets);
    out.writeByte(autoSizePolicy);
    out.writeDouble(contentWidth);
    out.writeDouble(contentHeight);
    out.writeDouble(offsetX);
    out.writeDouble(offsetY);
    out.writeDouble(distance);
    out.writeByte(model);
    out.writeByte(position);
    out.writeBoolean(Ę);
    out.writeDouble(rotationAngle);
  }

  /** Reads what {@link #write(ObjectOutputStream)} wrote. */
  public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
    text = in.readUTF();
    font = (Font) in.readObject();
    textColor = (Color) in.readObject();
    ă = (Color) in.readObject();
    ĭ = (Color) in.readObject();
    insets = (Insets) in.readObject();
    autoSizePolicy = in.readByte();
    contentWidth = in.readDouble();
    contentHeight = in.readDouble();
    offsetX = in.readDouble();
    offsetY = in.readDouble();
    distance = in.readDouble();
    model = in.readByte();
    position = in.readByte();
    Ę = in.readBoolean();
    rotationAngle = in.readDouble();
    // After reading, a label with policy 0 will measure again; with any other policy it keeps the
    // size it read. offsetDirty is left as it was.
    sizeDirty = autoSizePolicy == 0;
  }

  /**
   * Paints labels. A painter paints the whole label, or its box and its content separately into a
   * given box, and tells where it puts the icon and the text.
   */
  public interface E {
    /** Paints the whole label. */
    void ā(Y label, Graphics2D g);

    /** Paints the box of the label (background and border) into the given box. */
    void ā(Y label, Graphics2D g, double x, double y, double width, double height);

    /** Paints the content of the label (icon and text) into the given box. */
    void Ă(Y label, Graphics2D g, double x, double y, double width, double height);

    /** Returns the box the icon is painted in, or null. */
    N ā(Y label);

    /** Returns the box the text is painted in, or null. */
    N Ă(Y label);
  }

  /**
   * Measures labels and tests them for hits.
   */
  public interface G {
    /** Computes the content size of the label with the given font measures. */
    void ā(Y label, FontRenderContext context);

    /** Returns whether the label contains the world point <code>(x, y)</code>. */
    boolean ā(Y label, double x, double y);
  }

  /**
   * Holds the label configurations by name. A configuration maps handler interfaces (such as
   * {@link E} and {@link G}, as <code>Class</code> keys) to handler instances.
   */
  public static class A_2 {
    /**
     * Insertion order keeps the configurations in the order they were registered.
     */
    private final Map configurations = new LinkedHashMap();

    /** Returns a new, empty configuration map to fill and register with {@link #ā(String, Map)}. */
    public Map Ă() {
      return new HashMap();
    }

    /** Registers (or replaces) a configuration; the map is copied. */
    public void ā(String name, Map handlers) {
      // The handlers are copied into a new HashMap, so later changes to the caller's map do not
      // affect the registered configuration.
      configurations.put(name, new HashMap(handlers));
    }

    /** Removes a configuration; labels that use its name behave like plain labels again. */
    public void ā(String name) {
      // Once removed, handler lookups for that name return null, and such labels fall back to
      // their plain code.
      configurations.remove(name);
    }

    /** Returns the handler of the given kind of a configuration, or null. */
    public Object ā(String name, Class kind) {
      // A null name, or an unknown one, gives no handler.
      Map handlers = name != null ? (Map) configurations.get(name) : null;
      return handlers != null ? handlers.get(kind) : null;
    }
  }

}
