package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.T;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.Colors;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.TextAlignment;
import com.syvoto.yfiles.view.TextTrimming;
import com.syvoto.yfiles.view.TextWrapping;
import com.syvoto.yfiles.view.VerticalAlignment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@T(ā = false, Ă = true, ă = false)
public class DefaultLabelStyle implements ILabelStyle, Cloneable {

  private DefaultLabelStyleRenderer renderer;
  private Font font = DEFAULT_FONT;
  private Paint textPaint = Colors.BLACK;
  private boolean autoFlippingEnabled = true;
  private Paint backgroundPaint;
  private Pen backgroundPen;
  private TextAlignment textAlignment = TextAlignment.LEFT;
  private TextTrimming textTrimming = TextTrimming.WORD_ELLIPSIS;
  private TextWrapping textWrapping = TextWrapping.WRAP;
  private VerticalAlignment verticalTextAlignment = VerticalAlignment.TOP;
  /**
   * Defaults declared in the annotations on the accessors mirror these initializers. Changing a
   * default here without changing the annotation makes the two disagree.
   */
  private boolean textClippingEnabled = true;
  private InsetsD insets = new InsetsD(2);
  private SizeD minimumSize = SizeD.ZERO;
  private SizeD maximumSize = SizeD.INFINITE;
  /**
   * This font backs the initial value of the font field. Its family, style and size match the
   * "Dialog;12;Plain" default declared on getFont().
   */
  static final Font DEFAULT_FONT = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);
  private double enlargementAbsolute = 0;
  private double enlargementRelative = 1;
  private LabelShape shape = LabelShape.RECTANGLE;
  private TextWrappingShape textWrappingShape = TextWrappingShape.RECTANGLE;
  /**
   * The field is left at the Java default of 0.0, which matches the default 0.0 declared on its
   * getter and setter.
   */
  private double textWrappingPadding;
  private boolean usingFractionalFontMetricsEnabled = false;
  private boolean normalizingGradientsEnabled = true;

  /**
   * Default constructor.
   * Initializes this style with defaults. The default {@link DefaultLabelStyleRenderer} is used.
   */
  public DefaultLabelStyle() {
    // Each style built this way gets its own new renderer instance. The renderer field has no
    // setter and cannot be replaced later, though clone() shares it with the copy.
    this(new DefaultLabelStyleRenderer());
  }

  /**
   * Creates a new style using the given renderer.
   * @param renderer The renderer to use.
   */
  public DefaultLabelStyle(@Nonnull com.syvoto.yfiles.graph.styles.DefaultLabelStyleRenderer renderer) {
    // A style without a renderer cannot be drawn, so null fails here rather than at first use
    // through getRenderer().
    if (renderer == null) {
      throw ExceptionHelper.createArgumentNullException("renderer");
    }
    this.renderer = renderer;
    // At this point the field already holds RECTANGLE from its initializer, so this call changes
    // nothing now. It keeps the setter path in the constructor for the wrapping shape.
    setTextWrappingShape(TextWrappingShape.RECTANGLE);
  }

  /**
   * Gets the paint used to fill the label's (outer) shape.
   * If <code>null</code>, the outer shape will not be filled.
   * @return The background paint or <code>null</code> if nothing will be painted.
   * @see #setBackgroundPaint(java.awt.Paint)
   */
  @Nullable
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @T(Ă = true, ā = false)
  public final Paint getBackgroundPaint() {
    return backgroundPaint;
  }

  /**
   * Sets the paint used to fill the label's (outer) shape.
   * If <code>null</code>, the outer shape will not be filled.
   * @param value Can be <code>null</code>.
   * @see #getBackgroundPaint()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @T(Ă = true, ā = false)
  public final void setBackgroundPaint(@Nullable Paint value) {
    // Null is a valid value and means the outer shape is not filled.
    backgroundPaint = value;
  }

  /**
   * Gets the vertical alignment of the text.
   * @return {@link com.syvoto.yfiles.view.VerticalAlignment}
   * @see #setVerticalTextAlignment(com.syvoto.yfiles.view.VerticalAlignment)
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = VerticalAlignment.class, stringValue = "TOP")
  @Nonnull
  @T(Ă = true, ā = false)
  public final VerticalAlignment getVerticalTextAlignment() {
    return verticalTextAlignment;
  }

  /**
   * Sets the vertical alignment of the text.
   * @see #getVerticalTextAlignment()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = VerticalAlignment.class, stringValue = "TOP")
  @T(Ă = true, ā = false)
  public final void setVerticalTextAlignment(@Nonnull com.syvoto.yfiles.view.VerticalAlignment value) {
    // Unlike font and text paint, the enum setters perform no null check. Passing null stores null
    // even though the getter is declared @Nonnull.
    verticalTextAlignment = value;
  }

  /**
   * Gets the alignment of the rendered label text within the label's bounds.
   * @see #setTextAlignment(com.syvoto.yfiles.view.TextAlignment)
   * @return {@link com.syvoto.yfiles.view.TextAlignment}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TextAlignment.class, stringValue = "LEFT")
  @Nonnull
  @T(Ă = true, ā = false)
  public final TextAlignment getTextAlignment() {
    return textAlignment;
  }

  /**
   * Sets the alignment of the rendered label text within the label's bounds.
   * @see #getTextAlignment()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TextAlignment.class, stringValue = "LEFT")
  @T(Ă = true, ā = false)
  public final void setTextAlignment(@Nonnull com.syvoto.yfiles.view.TextAlignment value) {
    textAlignment = value;
  }

  /**
   * Gets which (if any) trimming should be applied to text which flows outside this element's bounds.
   * @see #setTextTrimming(com.syvoto.yfiles.view.TextTrimming)
   * @return {@link com.syvoto.yfiles.view.TextTrimming}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TextTrimming.class, stringValue = "WORD_ELLIPSIS")
  @Nonnull
  @T(Ă = true, ā = false)
  public final TextTrimming getTextTrimming() {
    return textTrimming;
  }

  /**
   * Sets which (if any) trimming should be applied to text which flows outside this element's bounds.
   * @see #getTextTrimming()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TextTrimming.class, stringValue = "WORD_ELLIPSIS")
  @T(Ă = true, ā = false)
  public final void setTextTrimming(@Nonnull com.syvoto.yfiles.view.TextTrimming value) {
    textTrimming = value;
  }

  /**
   * Gets which type of wrapping should be applied to text which flows outside this element.
   * @see com.syvoto.yfiles.view.TextWrapping
   * @see #setTextWrapping(com.syvoto.yfiles.view.TextWrapping)
   * @return {@link com.syvoto.yfiles.view.TextWrapping}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TextWrapping.class, stringValue = "WRAP")
  @Nonnull
  @T(Ă = true, ā = false)
  public final TextWrapping getTextWrapping() {
    return textWrapping;
  }

  /**
   * Sets which type of wrapping should be applied to text which flows outside this element.
   * @see com.syvoto.yfiles.view.TextWrapping
   * @see #getTextWrapping()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TextWrapping.class, stringValue = "WRAP")
  @T(Ă = true, ā = false)
  public final void setTextWrapping(@Nonnull com.syvoto.yfiles.view.TextWrapping value) {
    textWrapping = value;
  }

  /**
   * Gets whether text will be clipped if it is larger than the label's bounds.
   * @see #setTextClippingEnabled(boolean)
   * @return boolean
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @T(Ă = true, ā = false)
  public final boolean isTextClippingEnabled() {
    return textClippingEnabled;
  }

  /**
   * Sets whether text will be clipped if it is larger than the label's bounds.
   * @see #isTextClippingEnabled()
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @T(Ă = true, ā = false)
  public final void setTextClippingEnabled(boolean value) {
    textClippingEnabled = value;
  }

  /**
   * Gets the <code>Pen</code> used to render the (outer) shape of the label.
   * If <code>null</code>, the outer shape will have no outline.
   * @see #setBackgroundPen(com.syvoto.yfiles.view.Pen)
   * @return {@link com.syvoto.yfiles.view.Pen}
   */
  @Nullable
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @T(Ă = true, ā = false)
  public final Pen getBackgroundPen() {
    return backgroundPen;
  }

  /**
   * Sets the <code>Pen</code> used to render the (outer) shape of this label.
   * If <code>null</code>, the outer shape will have no outline.
   * @see #getBackgroundPen()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @T(Ă = true, ā = false)
  public final void setBackgroundPen(@Nullable Pen value) {
    // Null is a valid value and means the outer shape gets no outline.
    backgroundPen = value;
  }


  /**
   * Gets the style of the (outer) shape of the label.
   * The default is {@link LabelShape#RECTANGLE}
   * @see #setShape(com.syvoto.yfiles.graph.styles.LabelShape)
   * @return {@link com.syvoto.yfiles.graph.styles.LabelShape}
   */
  @Nonnull
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = LabelShape.class, stringValue = "RECTANGLE")
  @T(Ă = true, ā = false)
  public final LabelShape getShape() {
    return shape;
  }

  /**
   * Sets the style of the (outer) shape of the label.
   * @see #getShape()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = LabelShape.class, stringValue = "RECTANGLE")
  @T(Ă = true, ā = false)
  public final void setShape(@Nonnull com.syvoto.yfiles.graph.styles.LabelShape value) {
    shape = value;
  }


  /**
   * Gets the shape used for text wrapping.
   * 
   * @see #setTextWrappingShape(com.syvoto.yfiles.graph.styles.TextWrappingShape)
   * @return {@link com.syvoto.yfiles.graph.styles.TextWrappingShape}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TextWrappingShape.class, stringValue = "RECTANGLE")
  @Nonnull
  @T(Ă = true, ā = false)
  public final TextWrappingShape getTextWrappingShape() {
    return textWrappingShape;
  }

  /**
   * Sets the shape used for text wrapping.
   * @see #getTextWrappingShape()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TextWrappingShape.class, stringValue = "RECTANGLE")
  @T(Ă = true, ā = false)
  public final void setTextWrappingShape(@Nonnull TextWrappingShape value) {
    textWrappingShape = value;
  }


  /**
   * Gets the padding between the area used for text wrapping and the background shape.
   * 
   * @return double
   * @see #setTextWrappingPadding(double)
   */
  @DefaultValue(doubleValue = 0.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(Ă = true, ā = false)
  public final double getTextWrappingPadding() {
    return textWrappingPadding;
  }

  /**
   * Sets the padding between the area used for text wrapping and the background shape.
   * 
   * @param textWrappingPadding double
   * @see #getTextWrappingPadding()
   */
  @DefaultValue(doubleValue = 0.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(Ă = true, ā = false)
  public final void setTextWrappingPadding(double textWrappingPadding) {
    // No range check is made, so negative padding is stored unchanged.
    this.textWrappingPadding = textWrappingPadding;
  }  

  /**
   * Returns the renderer implementation for this style.
   */
  @Override
  public final com.syvoto.yfiles.graph.styles.DefaultLabelStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Gets the font used to render this label.
   * @see #setFont(java.awt.Font)
   * @return {@link java.awt.Font}
   */
  @Nonnull
  @DefaultValue(stringValue = "Dialog;12;Plain", classValue = Font.class, valueType = DefaultValue.ValueType.STRING_CONVERTED_TYPE)
  @T(Ă = true, ā = false)
  public final Font getFont() {
    return font;
  }

  /**
   * Sets the font used to render this label.
   * @param value Must not be <code>null</code>.
   * @see #getFont()
   */
  @T(Ă = true, ā = false)
  public final void setFont(@Nonnull Font value) {
    // Font and text paint are the only properties checked for null. The getters are marked
    // @Nonnull and no fallback font exists, so null is rejected here.
    if (value == null) {
      throw ExceptionHelper.createIllegalArgumentException("value cannot be null!", "value");
    }
    font = value;
  }

  /**
   * Gets whether this label style should automatically determine whether or not to mirror the label in the upside
   * down case.
   * @see #setAutoFlippingEnabled(boolean)
   * @return boolean
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @T(Ă = true, ā = false)
  public final boolean isAutoFlippingEnabled() {
    return autoFlippingEnabled;
  }

  /**
   * Sets whether this label style should automatically determine whether or not to mirror the label in the upside
   * down case.
   * @see #isAutoFlippingEnabled()
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @T(Ă = true, ā = false)
  public final void setAutoFlippingEnabled(boolean value) {
    autoFlippingEnabled = value;
  }

  /**
   * Gets the paint for the text color of this label style.
   * @see #setTextPaint(java.awt.Paint)
   * @return {@link java.awt.Paint}
   */
  @Nonnull
  @DefaultValue(stringValue = "Black", classValue = Color.class)
  @T(Ă = true, ā = false)
  public final Paint getTextPaint() {
    return textPaint;
  }

  /**
   * Sets the paint for the text color of this label style.
   * @param value Must not be <code>null</code>.
   * @see #getTextPaint()
   */
  @DefaultValue(stringValue = "Black", classValue = Color.class)
  @T(Ă = true, ā = false)
  public final void setTextPaint(@Nonnull Paint value) {
    // Text needs a paint to be drawn at all, so null is rejected here. The background paint, by
    // contrast, accepts null to mean no fill.
    if (value == null) {
      throw ExceptionHelper.createIllegalArgumentException("value cannot be null!", "value");
    }
    textPaint = value;
  }

  /**
   * Gets the preferred space between the shape outline and its label text.
   * @see #setInsets(com.syvoto.yfiles.geometry.InsetsD)
   * @return {@link com.syvoto.yfiles.geometry.InsetsD}
   */
  @DefaultValue(stringValue = "2", classValue = InsetsD.class)
  @Nonnull
  @T(Ă = true, ā = false)
  public final InsetsD getInsets() {
    return insets;
  }

  /**
   * Sets the preferred space between the shape outline and its label text.
   * @see #getInsets()
   */
  @DefaultValue(stringValue = "2", classValue = InsetsD.class)
  @T(Ă = true, ā = false)
  public final void setInsets(@Nonnull InsetsD value) {
    // No null or negativity check is made. The default is new InsetsD(2), which applies 2 on every
    // side.
    insets = value;
  }

  /**
   * Gets the minimal size of the shape of the label style for internally computing the preferred size.
   * @see #setMinimumSize(com.syvoto.yfiles.geometry.SizeD)
   * @return {@link com.syvoto.yfiles.geometry.SizeD}
   */
  @DefaultValue(stringValue = "Zero", classValue = SizeD.class)
  @Nonnull
  @T(Ă = true, ā = false)
  public final SizeD getMinimumSize() {
    return minimumSize;
  }

  /**
   * Sets the minimal size of the shape of the label style for internally computing the preferred size.
   * @see #getMinimumSize()
   */
  @DefaultValue(stringValue = "Zero", classValue = SizeD.class)
  @T(Ă = true, ā = false)
  public final void setMinimumSize(@Nonnull SizeD value) {
    // No check keeps the minimum at or below getMaximumSize(). Callers must keep the two
    // consistent themselves.
    minimumSize = value;
  }

  /**
   * Gets the maximal size of the shape of the label style for internally computing the preferred size.
   * @see #setMaximumSize(com.syvoto.yfiles.geometry.SizeD)
   * @return {@link com.syvoto.yfiles.geometry.SizeD}
   */
  @DefaultValue(stringValue = "Infinite", classValue = SizeD.class)
  @Nonnull
  @T(Ă = true, ā = false)
  public final SizeD getMaximumSize() {
    return maximumSize;
  }

  /**
   * Sets the maximal size of the shape of the label style for internally computing the preferred size.
   * @see #getMaximumSize()
   */
  @DefaultValue(stringValue = "Infinite", classValue = SizeD.class)
  @T(Ă = true, ā = false)
  public final void setMaximumSize(@Nonnull SizeD value) {
    // The default SizeD.INFINITE leaves the preferred size unbounded. No check keeps this value at
    // or above getMinimumSize().
    maximumSize = value;
  }

  /**
   * Gets an absolute value that controls how big the actual rendered shape may be compared to the
   * bounds of the label.
   * @return double
   * @see #setEnlargementAbsolute(double)
   */
  @DefaultValue(doubleValue = 0.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(Ă = true, ā = false)
  public final double getEnlargementAbsolute() {
    return enlargementAbsolute;
  }

  /**
   * Sets an absolute value that controls how big the actual rendered shape may be compared to the
   * bounds of the label.
   * @see #getEnlargementAbsolute()
   */
  @DefaultValue(doubleValue = 0.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(Ă = true, ā = false)
  public final void setEnlargementAbsolute(double value) {
    // No range check is made, so negative values are stored as given.
    enlargementAbsolute = value;
  }

  /**
   * Gets a relative value that controls how big the actual rendered shape may be compared to the
   * bounds of the label.
   * The default value is <code>1.0</code>.
   * @return double
   * @see #setEnlargementRelative(double)
   */
  @DefaultValue(doubleValue = 1.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(Ă = true, ā = false)
  public final double getEnlargementRelative() {
    return enlargementRelative;
  }

  /**
   * Sets a relative value that controls how big the actual rendered shape may be compared to the
   * bounds of the label.
   * The default value is <code>1.0</code>.
   * @see #getEnlargementRelative()
   */
  @DefaultValue(doubleValue = 1.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(Ă = true, ā = false)
  public final void setEnlargementRelative(double value) {
    // No range check is made, so zero or negative factors are stored unchanged.
    enlargementRelative = value;
  }

  /**
   * Creates a copy of this <code>DefaultLabelStyle</code>.
   * @return {@link com.syvoto.yfiles.graph.styles.DefaultLabelStyle}
   */
  @Override
  public DefaultLabelStyle clone() {
    try {
      // super.clone() makes a shallow copy. The copy shares the renderer, font, paints, pen,
      // insets and sizes with this style, so a mutable object reached through one style is seen by
      // the clone as well. Replacing a field through a setter on the copy leaves the original
      // untouched.
      return (DefaultLabelStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      // This branch cannot run while the class implements Cloneable. Removing that interface would
      // turn every clone() call into this RuntimeException.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * Gets whether fractional font metrics should be used for drawing text in the view.
   * @see java.awt.RenderingHints#KEY_FRACTIONALMETRICS
   * 
   * @return boolean
   * @see #setUsingFractionalFontMetricsEnabled(boolean)
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @T(Ă = true, ā = false)
  public boolean isUsingFractionalFontMetricsEnabled() {
    return usingFractionalFontMetricsEnabled;
  }

  /**
   * Sets whether fractional font metrics should be used for drawing text in the view.
   * @see java.awt.RenderingHints#KEY_FRACTIONALMETRICS
   * 
   * @param value boolean
   * @see #isUsingFractionalFontMetricsEnabled()
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @T(Ă = true, ā = false)
  public void setUsingFractionalFontMetricsEnabled(boolean value) {
    // Off by default. This corresponds to the java.awt.RenderingHints KEY_FRACTIONALMETRICS hint.
    usingFractionalFontMetricsEnabled = value;
  }

  /**
   * Gets whether gradients used as <code>backgroundPaint</code> are normalized.
   * 
   * @return boolean
   * @see #setNormalizingGradientsEnabled(boolean)
   */
  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  @T(Ă = true, ā = false)
  public boolean isNormalizingGradientsEnabled() {
    return normalizingGradientsEnabled;
  }

  /**
   * Sets whether gradients used as <code>backgroundPaint</code> are normalized.
   * 
   * @param value boolean
   * @see #isNormalizingGradientsEnabled()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  @T(Ă = true, ā = false)
  public void setNormalizingGradientsEnabled(boolean value) {
    normalizingGradientsEnabled = value;
  }

}
