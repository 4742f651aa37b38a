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

/**
 * Provides a {@link FreeNodePortLocationModel} parameter using a ratio and an offset vector.
 * <p>
 * The supported port location model implementations for {@link FreeNodePortLocationModelParameterExtension} are
 * <ul>
 * <li>{@link FreeNodePortLocationModel}</li>
 * </ul>
 * @see FreeNodePortLocationModel#createParameter
 */
@Deprecated
@GraphML(name = "FreeNodePortLocationModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class FreeNodePortLocationModelParameterExtension extends MarkupExtension {
  /**
   * Both constructors overwrite these initializers, so the (0,0) ratio here is never the effective
   * default.
   */
  private PointD ratio = new PointD();
  private PointD offset = new PointD();

  /**
   * Initializes a new instance of {@link FreeNodePortLocationModelParameterExtension}.
   */
  @XamlHelper
  public FreeNodePortLocationModelParameterExtension() {
    // This call is required. Without it the ratio would stay (0,0), the upper-left corner,
    // contradicting the declared "0.5,0.5" default.
    setRatio(new PointD(0.5, 0.5));
    setOffset(PointD.ORIGIN);
  }

  /**
   * Creates a new instance of {@link FreeNodePortLocationModelParameterExtension} from the provided initial data.
   *
   * @param ratio Value to use for {@link FreeNodePortLocationModelParameterExtension#getRatio}.
   * @param offset Value to use for {@link FreeNodePortLocationModelParameterExtension#getOffset}.
   */
  @XamlHelper
  public FreeNodePortLocationModelParameterExtension(@Nonnull PointD ratio, @Nonnull PointD offset) {
    // Points are stored as given. Null is not rejected here and would only fail later in
    // provideValue.
    setRatio(ratio);
    setOffset(offset);
  }

  /**
   * Gets an absolute ratio for the port.
   * <p>
   * The ratio will be translated into coordinates using the node's bounds. For example, the ratio (0, 0) manifests the node's upper-left corner, 
   * the ratio (0.5, 0.5) will be situated in the node's center, and (1, 0) will be situated in its upper-right corner.
   * </p>
   */
  @DefaultValue(stringValue="0.5,0.5", classValue = PointD.class)
  @GraphML(name = "Ratio")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getRatio() {
    return ratio;
  }

  /**
   * Sets an absolute ratio for the port.
   * <p>
   * The ratio will be translated into coordinates using the node's bounds. For example, the ratio (0, 0) manifests the node's upper-left corner, 
   * the ratio (0.5, 0.5) will be situated in the node's center, and (1, 0) will be situated in its upper-right corner.
   * </p>
   */
  @DefaultValue(stringValue="0.5,0.5", classValue = PointD.class)
  @GraphML(name = "Ratio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setRatio(@Nonnull PointD ratio) {
    this.ratio = ratio;
  }

  /**
   * Gets an absolute offset for the port.
   */
  @DefaultValue(stringValue="0,0", classValue = PointD.class)
  @GraphML(name = "Offset")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getOffset() {
    return offset;
  }

  /**
   * Sets an absolute offset for the port.
   */
  @DefaultValue(stringValue="0,0", classValue = PointD.class)
  @GraphML(name = "Offset")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setOffset(@Nonnull PointD offset) {
    this.offset = offset;
  }

  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // centered ratio without offset maps to the shared center parameter
    if (PointD.equals(getRatio(), new PointD(0.5, 0.5))
      && PointD.equals(getOffset(), PointD.ORIGIN)) {
      // The equality is exact, so a ratio of (0.5000001, 0.5) skips the shared constant and gets a
      // new parameter.
      return FreeNodePortLocationModel.NODE_CENTER_ANCHORED;
    }

    // For a 100×40 node at (0,0), ratio (0.25, 0.5) maps to (25, 20) before the offset is applied.
    return FreeNodePortLocationModel.INSTANCE.createParameter(getRatio(), getOffset());
  }
}
