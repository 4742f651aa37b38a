package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.IVisualCreator;

import java.awt.Color;
import java.awt.Paint;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines the appearance of a start or end arrow rendered at an edge.
 * <p>
 * The actual arrow is created lazily from the type, pen, paint, crop length and scale of this instance
 * and discarded whenever one of these properties changes.
 * </p>
 */
@com.syvoto.yfiles.utils.T(ă = false, Ă = true, ā = false)
public final class Arrow implements IArrow, com.syvoto.yfiles.utils.ICloneable, Cloneable {
  private ArrowType type = ArrowType.DEFAULT;
  /**
   * Cached arrow built from the five properties; null means it must be rebuilt, and every setter
   * clears it when its value changes.
   */
  private IArrow arrow;
  private double cropLength;
  private double scale = 1.0d;
  private Pen pen;
  private Paint paint;

  /**
   * Create a Arrow with the default values.
   */
  public Arrow() {
  }

  /**
   * Create a Arrow with the specified paint.
   */
  public Arrow( final Color color ) {
    paint = color;
    // The pen is derived from the color with width 1 and frozen, so later paint changes do not
    // affect it.
    pen = new Pen(paint, 1.0);
    pen.freeze();
  }

  /**
   * Create a Arrow with the specified type.
   */
  public Arrow( final ArrowType type ) {
    setType(type);
  }

  /**
   * Create a Arrow with the specified type and color.
   */
  public Arrow( final ArrowType type, final Color color ) {
    // The color constructor runs first, so the type is applied on top of its paint and pen.
    this(color);
    setType(type);
  }

  /**
   * Create a Arrow with the specified type using the specified pen and paint.
   */
  public Arrow(
          final ArrowType type, final Pen pen, final Paint paint ) {
    this(type);
    // Paint and pen are set separately here, so the pen is not derived from the paint as in the
    // color constructors.
    setPaint(paint);
    setPen(pen);
  }

  /**
   * Create a Arrow with the specified type using the specified paint.
   */
  public Arrow( final ArrowType type, final Color color, final double cropLength, final double arrowScale ) {
    this(type, color);
    setScale(arrowScale);
    setCropLength(cropLength);
  }

  /**
   * Create a Arrow with the specified type using the specified pen and paint.
   */
  public Arrow(
          final ArrowType type, final Pen pen, final Paint paint, final double cropLength, final double arrowScale ) {
    this(type, pen, paint);
    setScale(arrowScale);
    setCropLength(cropLength);
  }

  /**
   * Gets the appearance of this {@link Arrow}.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.ENUM_TYPE, classValue = ArrowType.class, stringValue = "DEFAULT")
  @Nonnull
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final ArrowType getType() {
    return type;
  }

  /** Sets the {@link #getType() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.ENUM_TYPE, classValue = ArrowType.class, stringValue = "DEFAULT")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setType( @Nonnull final ArrowType value ) {
    // The cache is only dropped on a real change, so setting the same value keeps the built arrow.
    if (type!=value) {
      arrow = null;
      type = value;
    }
  }

  /**
   * Gets the scale factor of the arrow.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 1.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final double getScale() {
    return scale;
  }

  /** Sets the {@link #getScale() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 1.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setScale( final double value ) {
    // Doubles are compared with !=, so assigning NaN always discards the cache because NaN never
    // equals itself.
    if (scale!=value) {
      arrow = null;
      scale = value;
    }
  }

  /**
   * Gets the pen to be used when painting the arrow.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.NULL)
  @Nullable
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final Pen getPen() {
    return pen;
  }

  /** Sets the {@link #getPen() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.NULL)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setPen( @Nullable final Pen value ) {
    // Pens are compared by reference, so an equal but distinct pen still discards the cache.
    if (pen!=value) {
      arrow = null;
      pen = value;
    }
  }

  /**
   * Gets the paint to be used when painting the arrow.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.NULL)
  @Nullable
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final Paint getPaint() {
    return paint;
  }

  /** Sets the {@link #getPaint() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.NULL)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setPaint( @Nullable final Paint value ) {
    if (paint!=value) {
      arrow = null;
      paint = value;
    }
  }

  /**
   * Gets the distance by which the arrow should be cropped.
   * @return The crop length of this arrow.
   */
  @Override
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 0.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final double getCropLength() {
    return cropLength;
  }

  /** Sets the {@link #getCropLength() }.*/
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 0.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final void setCropLength( final double value ) {
    if (cropLength!=value) {
      arrow = null;
      cropLength = value;
    }
  }

  /**
   * Gets the length of the arrow.
   */
  @Override
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false)
  public final double getLength() {
    // The length comes from the lazily built arrow, so reading it may construct that arrow.
    ensureArrow();
    return arrow.getLength();
  }

  /**
   * Creates the arrow for the current properties if it has been discarded.
   */
  final void ensureArrow() {
    if (arrow==null) {
      // Runs only while the cache is empty; the built arrow reflects the properties at this moment
      // until a setter clears it.
      this.arrow = DefaultArrow.createArrow(type, pen, paint, cropLength, scale);
    }
  }

  /**
   * Returns the arrow built from the current properties. Unlike this instance it cannot be
   * changed, so it can be shared; later changes to this instance do not affect it.
   */
  @Nonnull
  public final IArrow getAsFrozen() {
    ensureArrow();
    return arrow;
  }

  /**
   * Gets the visual creator of the arrow created from the current properties.
   * @see #getLength()
   * @see #getBoundsProvider(IEdge,boolean,PointD,PointD)
   */
  @Override
  public final IVisualCreator getVisualCreator( final IEdge context, final boolean atSource, @Nonnull final PointD tipLocation, @Nonnull final PointD directionToTail ) {
    ensureArrow();
    return arrow.getVisualCreator(context, atSource, tipLocation, directionToTail);
  }

  /**
   * Gets the bounds provider of the arrow created from the current properties.
   * @see #getLength()
   * @see #getVisualCreator(IEdge,boolean,PointD,PointD)
   * @param context The context.
   * @param atSource Whether the arrow is to be placed at the source of the edge.
   * @param tipLocation The tip location of the arrow.
   * @param directionToTail The direction towards the tail of the arrow.
   */
  @Override
  public final com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider( final IEdge context, final boolean atSource, @Nonnull final PointD tipLocation, @Nonnull final PointD directionToTail ) {
    ensureArrow();
    return arrow.getBoundsProvider(context, atSource, tipLocation, directionToTail);
  }

  /**
   * Compares all properties of this arrow with those of the other arrow.
   */
  public final boolean equalsArrow( @Nullable final Arrow other ) {
    if (null==other) {
      return false;
    }
    if (this==other) {
      return true;
    }

    // Doubles are compared exactly, so an arrow holding NaN is equal only to itself through the
    // identity check.
    return Objects.equals(other.type, type) && other.cropLength==cropLength && other.scale==scale && Objects.equals(other.pen, pen) && Objects.equals(other.paint, paint);
  }

  @Override
  public boolean equals( final Object obj ) {
    if (null==obj) {
      return false;
    }
    if (this==obj) {
      return true;
    }
    // The exact class is required, so equality stays symmetric with any other IArrow.
    if (obj.getClass()!=Arrow.class) {
      return false;
    }
    return equalsArrow((Arrow)obj);
  }

  @Override
  public int hashCode() {
    // Uses the same five properties as equalsArrow, keeping hashCode consistent with equals; a
    // null type would throw here.
    int hashCode = type.hashCode();
    hashCode = (hashCode*397)^ com.syvoto.yfiles.utils.V.ă(cropLength);
    hashCode = (hashCode*397)^ com.syvoto.yfiles.utils.V.ă(scale);
    hashCode = (hashCode*397)^(null!=pen?pen.hashCode():0);
    hashCode = (hashCode*397)^(null!=paint?paint.hashCode():0);
    return hashCode;
  }

  @Override
  public final Arrow clone() {
    try {
      // The shallow copy shares the cached arrow, pen and paint, which is safe only because
      // setters replace references instead of mutating them.
      return (Arrow)super.clone();
    } catch (CloneNotSupportedException ignored){}
    // Unreachable while the class implements Cloneable.
    throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
  }

  @Override
  public String toString() {
    return com.syvoto.yfiles.utils.KA.ā("Arrow[Type: {0}]", new Object[]{type});
  }

}
