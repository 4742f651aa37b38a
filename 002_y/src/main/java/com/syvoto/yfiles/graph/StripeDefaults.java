/*
 * Holds the fallback settings for stripes: insets, a size of 100, a minimum size of 10, label
 * defaults, a style and a flag for sharing that style. The constructor fills every property, and
 * the GraphML and DefaultValue annotations give each one its serialized name and default.
 * getStyleInstance joins the stored style and the sharing flag: it hands out either the style
 * itself or the result of cloning it.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.styles.IStripeStyle;
import com.syvoto.yfiles.graph.styles.VoidStripeStyle;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;

/**
 * A default configuration for stripes.
 * Property values fall back as defined by the {@link tB} interface.
 */
@GraphML(name="StripeDefaults", markupExtensionConverter = com.syvoto.yfiles.markup.common.StripeDefaultsConverter.class)
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false) 
public class StripeDefaults implements tB
{
  
  @Override
  @com.syvoto.yfiles.graphml.DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name="Insets")
  @Nonnull
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  public final InsetsD getInsets()
  {
    return this.insets;
  }
  
  @Override
  @com.syvoto.yfiles.graphml.DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name="Insets")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  public final void setInsets(@Nonnull InsetsD value)
  {
    this.insets = value;
  }
  /**
   * This initializer runs before the constructor body, and that body's setInsets call then
   * replaces the value, so a constructed instance never keeps it.
   */
  private InsetsD insets = new InsetsD();
  
  /**
   * Initializes an instance of the {@code StripeDefaults} class.
   */
  public StripeDefaults()
  {
    // Value properties go through their setters, but labels and style are assigned to the fields
    // directly; both values are non-null, so the null checks in setLabels and setStyle are not
    // needed here.
    setInsets(InsetsD.れ);
    setStyleInstanceSharingEnabled(true);
    setSize(100.0);
    setMinimumSize(10.0);
    this.labels = new LabelDefaults();
    this.style = VoidStripeStyle.INSTANCE;
  }
  
  @Override
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 100.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name="Size")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  public final double getSize()
  {
    return this.size;
  }
  
  @Override
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 100.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name="Size")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  public final void setSize(double value)
  {
    this.size = value;
  }
  private double size;
  
  @Override
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 10.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name="MinimumSize")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  public final double getMinimumSize()
  {
    return this.minimumSize;
  }
  
  @Override
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 10.0, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name="MinimumSize")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  public final void setMinimumSize(double value)
  {
    this.minimumSize = value;
  }
  private double minimumSize;
  
  @GraphML(name="Labels")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  @Override 
  public final ILabelDefaults getLabels()
  {
    return this.labels;
  }
  
  @GraphML(name="Labels")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  @Override 
  public final void setLabels(ILabelDefaults value)
  {
    // Rejecting null keeps getLabels from ever returning null, since the constructor also starts
    // with a non-null value.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    this.labels = value;
  }
  private ILabelDefaults labels;
  
  @GraphML(name="Style")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  @Override 
  public final IStripeStyle getStyle()
  {
    return this.style;
  }
  
  @GraphML(name="Style")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  @Override 
  public final void setStyle(IStripeStyle value)
  {
    // The style keeps the same non-null rule; getStyleInstance calls clone() on it when sharing is
    // off.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    this.style = value;
  }
  private IStripeStyle style;
  
  /**
   * getStyleInstance reads this flag on every call, and the constructor turns it on to match the
   * true DefaultValue.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(booleanValue = true, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name="ShareStyleInstance")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  @Override 
  public final boolean isStyleInstanceSharingEnabled()
  {
    return this.styleInstanceSharingEnabled;
  }
  
  @com.syvoto.yfiles.graphml.DefaultValue(booleanValue = true, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name="ShareStyleInstance")
  @com.syvoto.yfiles.utils.T(Ă = true, ā = false) 
  @Override 
  public final void setStyleInstanceSharingEnabled(boolean value)
  {
    this.styleInstanceSharingEnabled = value;
  }
  private boolean styleInstanceSharingEnabled;
  
  @Override
  public IStripeStyle getStyleInstance()
  {
    try {
      // With sharing on, every call returns the very object held in style, so all callers see
      // changes to it. With sharing off, each call returns whatever clone() gives for the current
      // style; for example, after setStyle(s) and setStyleInstanceSharingEnabled(false), two calls
      // give two results of s.clone().
      return isStyleInstanceSharingEnabled() ? this.getStyle() : (IStripeStyle)this.getStyle().clone();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any exception from clone() without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to the type variable is erased and unchecked, so the original throwable leaves
    // unwrapped whether it is checked or not. The RuntimeException return type only lets callers
    // write throw; the method never returns normally.
    throw (T) thrown;
  }
}
