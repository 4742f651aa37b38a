package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.Pen;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A style that renders edges as arcs between their source and target ports.
 * <p>
 * The bulge of the arc is controlled by its height. Depending on {@link #isFixedHeightEnabled()}, the height is
 * either an absolute distance or relative to the distance between the end points of the edge.
 * </p>
 */
@Obfuscation( applyToMembers = false, stripAfterObfuscation = false, exclude = true )
public class ArcEdgeStyle implements IEdgeStyle, IArrowOwner, Cloneable
{

  /**
   * The pen.
   */
  private Pen pen = Pen.getBlack();

  /**
   * The height of the arc.
   */
  private double height = 0;

  /**
   * The target arrow.
   */
  @Nonnull
  private IArrow targetArrow = IArrow.NONE;

  /**
   * The source arrow.
   */
  @Nonnull
  private IArrow sourceArrow = IArrow.NONE;

  /**
   * Whether to return a handle provider from {@link ArcEdgeStyleRenderer#lookup(Class)}.
   */
  private boolean heightHandleProviderEnabled = true;

  /**
   * The renderer.
   */
  private final ArcEdgeStyleRenderer renderer;

  /**
   * Backing field for the {@link #isFixedHeightEnabled() property}.
   * @see #isFixedHeightEnabled()
   */
  private boolean fixedHeightEnabled = false;

  /**
   * Creates a new instance with a new {@link ArcEdgeStyleRenderer}.
   */
  public ArcEdgeStyle()
  {
    this(new ArcEdgeStyleRenderer());
  }

  /**
   * Creates a new instance with the given {@link ArcEdgeStyleRenderer}.
   */
  public ArcEdgeStyle( @Nonnull ArcEdgeStyleRenderer renderer )
  {
    if(renderer == null)throw ExceptionHelper.createArgumentNullException("renderer");
    this.renderer = renderer;
    // Both constructors end here, so a new style always starts with fixed height enabled, as the
    // DefaultValue annotations state. The field initializer's false is always overwritten.
    setFixedHeightEnabled( true );
  }


  /**
   * Gets the pen with which this style's connections are drawn.
   */
  @DefaultValue(stringValue = "Black", classValue = Pen.class)
  @Nullable
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Pen getPen() {
    return pen;
  }

  /**
   * Sets the pen with which this style's connections are drawn.
   */
  @DefaultValue(stringValue = "Black", classValue = Pen.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setPen(@Nullable Pen value) {
    // Null is accepted. The renderer then treats every edge using this style as invisible.
    this.pen = value;
  }

  /**
   * Gets the height of the arc.
   * @returns the height
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double getHeight() {
    return height;
  }

  /**
   * Sets the height of the arc. 
   * @param value the new height.
   * @see #isFixedHeightEnabled()
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setHeight(double value) {
    // No range check is made. With fixed height, 10 bulges the arc 10 units from the chord
    // midpoint. Without it, 0.1 on a 100-unit chord bulges it 10 units. A negative value bulges to
    // the other side of the chord, and 0 gives a straight line.
    height = value;
  }

  /**
   * Returns whether the height is an absolute distance.
   * <p>
   * If disabled, the height is interpreted relative to the distance between the end points of the edge.
   * </p>
   * @returns whether the height is an absolute distance.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final boolean isFixedHeightEnabled() {
    return fixedHeightEnabled;
  }

  /**
   * Sets whether the height is an absolute distance.
   * <p>
   * If disabled, the height is interpreted relative to the distance between the end points of the edge.
   * </p>
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setFixedHeightEnabled(boolean value) {
    fixedHeightEnabled = value;
  }

  /**
   * Gets whether to provide a {@link IHandle} for the arc height.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final boolean isHeightHandleProviderEnabled() {
    return heightHandleProviderEnabled;
  }

  /**
   * Sets whether to provide a {@link IHandle} for the arc height.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setHeightHandleProviderEnabled(boolean value) {
    heightHandleProviderEnabled = value;
  }

  /**
   * Gets the arrow at the end of this style.
   */
  @Override
  @DefaultValue(stringValue = "NONE", classValue = IArrow.class)
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IArrow getTargetArrow() {
    return targetArrow;
  }

  /**
   * Sets the arrow at the end of this style.
   */
  @DefaultValue(stringValue = "NONE", classValue = IArrow.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setTargetArrow(@Nonnull IArrow value) {
    try {
      // Null is rejected so the getters can keep their Nonnull promise. Use IArrow.NONE for no
      // arrow.
      if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    } catch (RuntimeException ex) {
      throw unwrapException(ex);
    }

    targetArrow = value;
  }

  /**
   * Gets the arrow at the start of this style.
   */
  @Override
  @DefaultValue(stringValue = "NONE", classValue = IArrow.class)
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IArrow getSourceArrow() {
    return sourceArrow;
  }

  /**
   * Sets the arrow at the start of this style.
   */
  @DefaultValue(stringValue = "NONE", classValue = IArrow.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setSourceArrow(@Nonnull IArrow value) {
    try {
      if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    } catch (RuntimeException ex) {
      throw unwrapException(ex);
    }

    sourceArrow = value;
  }

  /**
   * This implementation returns an instance of {@link ArcEdgeStyleRenderer} which is able to render
   * edges using this style instance.
   */
  @Override
  public final ArcEdgeStyleRenderer getRenderer() {
    // Every edge with this style shares this one renderer. It holds per-edge state that must be
    // reconfigured before each use.
    return renderer;
  }
  private static RuntimeException unwrapException(RuntimeException ex) {
    return ex;
  }
  @Override
  public ArcEdgeStyle clone() {
    try {
      // The copy is shallow. It shares the same renderer, pen and arrow instances with this style.
      return (ArcEdgeStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
