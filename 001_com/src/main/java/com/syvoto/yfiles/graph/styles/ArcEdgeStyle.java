/*
 * Holds the settings of an arc-shaped edge: the pen, the height, whether that height is fixed,
 * whether a height handle is offered, and the source and target arrows. It also holds a renderer
 * that is supplied at construction and never replaced. The DefaultValue annotations record each
 * property's default, and the constructors make the runtime state match them.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.Pen;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Obfuscation(exclude=true, applyToMembers=false, stripAfterObfuscation=false)
public class ArcEdgeStyle
  implements IEdgeStyle, IArrowOwner, Cloneable
{
  private Pen pen = Pen.getBlack();
  private double height;
  private IArrow targetArrow = IArrow.NONE;
  private IArrow sourceArrow = IArrow.NONE;
  private boolean heightHandleProviderEnabled = true;
  /**
   * Final and checked for null in the constructor, so getRenderer always returns a non-null
   * renderer.
   */
  private final ArcEdgeStyleRenderer renderer;
  /**
   * The field starts false, but the constructor sets it to true to match its declared default.
   */
  private boolean fixedHeightEnabled;

  public ArcEdgeStyle()
  {
    this(new ArcEdgeStyleRenderer());
  }

  public ArcEdgeStyle(@Nonnull ArcEdgeStyleRenderer renderer)
  {
    if (renderer == null) {
      throw ExceptionHelper.createArgumentNullException("renderer");
    }
    this.renderer = renderer;
    // Both constructors pass through here, so every new style starts with fixed height enabled.
    setFixedHeightEnabled(true);
  }

  @DefaultValue(stringValue="Black", classValue=Pen.class)
  @Nullable
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public final Pen getPen()
  {
    return this.pen;
  }

  @DefaultValue(stringValue="Black", classValue=Pen.class)
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public final void setPen(@Nullable Pen value)
  {
    this.pen = value;
  }

  /**
   * The height starts at 0 because the field is not initialised.
   */
  @DefaultValue(intValue=0, valueType=DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public final double getHeight()
  {
    return this.height;
  }

  @DefaultValue(intValue=0, valueType=DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public final void setHeight(double value)
  {
    this.height = value;
  }

  @DefaultValue(booleanValue=true, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public final boolean isFixedHeightEnabled()
  {
    return this.fixedHeightEnabled;
  }

  @DefaultValue(booleanValue=true, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public final void setFixedHeightEnabled(boolean value)
  {
    this.fixedHeightEnabled = value;
  }

  @DefaultValue(booleanValue=true, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public final boolean isHeightHandleProviderEnabled()
  {
    return this.heightHandleProviderEnabled;
  }

  @DefaultValue(booleanValue=true, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public final void setHeightHandleProviderEnabled(boolean value)
  {
    this.heightHandleProviderEnabled = value;
  }

  @DefaultValue(stringValue="NONE", classValue=IArrow.class)
  @Nonnull
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public final IArrow getTargetArrow()
  {
    return this.targetArrow;
  }

  @DefaultValue(stringValue="NONE", classValue=IArrow.class)
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public final void setTargetArrow(@Nonnull IArrow value)
  {
    // Arrows may not be null; IArrow.NONE stands for no arrow, so getters never return null.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    this.targetArrow = value;
  }

  @DefaultValue(stringValue="NONE", classValue=IArrow.class)
  @Nonnull
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public final IArrow getSourceArrow()
  {
    return this.sourceArrow;
  }

  @DefaultValue(stringValue="NONE", classValue=IArrow.class)
  @Obfuscation(exclude=true, stripAfterObfuscation=false)
  public final void setSourceArrow(@Nonnull IArrow value)
  {
    // The same null rule applies to the source arrow.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    this.sourceArrow = value;
  }

  /**
   * Returns the concrete renderer type, so callers need no cast.
   */
  public final ArcEdgeStyleRenderer getRenderer()
  {
    return this.renderer;
  }

  /**
   * This is a shallow copy: the clone shares the renderer, pen and arrow objects with the
   * original.
   */
  public ArcEdgeStyle clone()
  {
    try {
      return (ArcEdgeStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable"); }
  }
}
