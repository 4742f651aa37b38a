package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.portlocationmodels.BendAnchoredPortLocationModel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

/**
 * Serialization support for BendAnchoredPortLocationModel related parameters.
 * @see com.syvoto.yfiles.graph.portlocationmodels.BendAnchoredPortLocationModel
 * @deprecated Use {@link BendAnchoredPortLocationModel#INSTANCE } and its
 *    {@link BendAnchoredPortLocationModel#Ĝ(int) },
 *    {@link BendAnchoredPortLocationModel#ě(int) } methods instead.
 *    For convenience constants for {@link BendAnchoredPortLocationModel#FIRST_BEND } and
 *    {@link BendAnchoredPortLocationModel#LAST_BEND } are available.
 */
@Deprecated
@GraphML(name = "BendAnchoredParameter")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public class BendAnchoredParameterExtension extends MarkupExtension {

  private int index;
  private boolean fromSource;

  /**
   * Creates an empty but initialized instance.
   */
  @XamlHelper
  public BendAnchoredParameterExtension() {
  }

  /**
   * Creates a parameterized instance.
   * @param index the index of the bend this location model parameter refers to
   * @param fromSource whether the bend position should be calculated from the source or the target port of the
   * edge
   */
  @XamlHelper
  public BendAnchoredParameterExtension(int index, boolean fromSource) {
    this.index = index;
    this.fromSource = fromSource;
  }

  /**
   * Gets the index of the bend this location model parameter refers to.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Index")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final int getIndex() {
    return index;
  }

  /**
   * Sets the index of the bend this location model parameter refers to.
   */

  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Index")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final void setIndex(int index) {
    this.index = index;
  }

  /**
   * Gets whether the bend position should be calculated from the source or the target port of the edge.
   */
  @GraphML(name = "FromSource")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final boolean isFromSource() {
    return fromSource;
  }

  /**
   * Sets whether the bend position should be calculated from the source or the target port of the edge.
   */
  @GraphML(name = "FromSource")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final void setFromSource(boolean fromSource) {
    this.fromSource = fromSource;
  }

  @Override
  @XamlHelper
  public Object provideValue(ILookup context) {
    // The shared model instance is used every time; this extension has no decorated model
    // property.
    BendAnchoredPortLocationModel model = BendAnchoredPortLocationModel.INSTANCE;
    // Index 0 maps to the FIRST_BEND or LAST_BEND constants rather than a newly created parameter,
    // so for example (0, true) always yields FIRST_BEND.
    if(getIndex() == 0) {
      return fromSource ? BendAnchoredPortLocationModel.FIRST_BEND : BendAnchoredPortLocationModel.LAST_BEND;
    } else {
      // For nonzero indices the end flag picks the factory method, and the index is passed through
      // without a range check.
      if(fromSource) {
        return model.Ĝ(getIndex());
      } else {
        return model.ě(getIndex());
      }
    }
  }
}
