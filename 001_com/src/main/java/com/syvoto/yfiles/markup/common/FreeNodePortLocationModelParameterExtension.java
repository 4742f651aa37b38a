/*
 * Holds a ratio and an offset for a port on a node as GraphML markup properties and converts them
 * into a FreeNodePortLocationModel parameter. Both constructors overwrite the field initializers
 * through the setters. For the default pair, provideValue returns the shared NODE_CENTER_ANCHORED
 * constant; for any other pair it returns a new parameter from FreeNodePortLocationModel.INSTANCE.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

@Deprecated
@GraphML(name = "FreeNodePortLocationModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class FreeNodePortLocationModelParameterExtension extends MarkupExtension {
  /**
   * Both constructors replace these initial values through setRatio and setOffset, so what an
   * instance holds after construction comes from the constructor.
   */
  private PointD ratio = new PointD();
  private PointD offset = new PointD();

  /**
   * Sets ratio (0.5,0.5) and offset PointD.ORIGIN. This pair is both the declared markup default
   * and the case provideValue maps to NODE_CENTER_ANCHORED.
   */
  @XamlHelper
  public FreeNodePortLocationModelParameterExtension() {
    setRatio(new PointD(0.5d, 0.5d));
    setOffset(PointD.ORIGIN);
  }

  @XamlHelper
  public FreeNodePortLocationModelParameterExtension(@Nonnull PointD ratio, @Nonnull PointD offset) {
    setRatio(ratio);
    setOffset(offset);
  }


  @DefaultValue(stringValue = "0.5,0.5", classValue = PointD.class)
  @GraphML(name = "Ratio")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getRatio() {
    return ratio;
  }

  @DefaultValue(stringValue = "0.5,0.5", classValue = PointD.class)
  @GraphML(name = "Ratio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setRatio(@Nonnull PointD value) {
    this.ratio = value;
  }

  @DefaultValue(classValue = PointD.class, stringValue = "0,0")
  @GraphML(name = "Offset")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getOffset() {
    return offset;
  }

  @DefaultValue(classValue = PointD.class, stringValue = "0,0")
  @GraphML(name = "Offset")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setOffset(@Nonnull PointD value) {
    this.offset = value;
  }

  @XamlHelper
  @Override
  public Object provideValue(ILookup lookup) {
    // Both values must match. For example, ratio (0.5,0.5) with offset PointD.ORIGIN returns the
    // shared constant, while ratio (1,0.5) with the same offset goes on to createParameter.
    if (PointD.equals(getRatio(), new PointD(0.5d, 0.5d)) && PointD.equals(getOffset(), PointD.ORIGIN)) {
      return FreeNodePortLocationModel.NODE_CENTER_ANCHORED;
    }
    return FreeNodePortLocationModel.INSTANCE.createParameter(getRatio(), getOffset());
  }
}
