/*
 * Places an edge label on either side of the edge by holding two RotatedSliderEdgeLabelModel
 * instances that share angle, relative-distance and auto-rotation settings but carry distances of
 * opposite sign. Every setter writes both models and every getter reads positiveModel, so the pair
 * stays mirrored. Each parameter made here wraps a parameter of one of the two models together
 * with this model, and getGeometry delegates through that wrapped side parameter. Candidate lists
 * and the best-fit search consult both sides, positive side first.
 */
package com.syvoto.yfiles.legacy.drawing;

import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.geometry.J;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.L;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.T;

import java.util.ArrayList;

@T(ā = false, Ă = true, ă = false)
public class RotatedSideSliderEdgeLabelModel implements ILabelModel, L, com.syvoto.yfiles.graph.labelmodels.B_2 {
  /**
   * Always holds the negation of positiveModel's distance, as set by the constructor and
   * setDistance.
   */
  private final RotatedSliderEdgeLabelModel negativeModel;
  /**
   * Holds the distance with the caller's sign; all getters read their values from this model.
   */
  private final RotatedSliderEdgeLabelModel positiveModel;

  /**
   * Distance 0 and angle 0 with both flags on, matching the DefaultValue annotations on the
   * accessors.
   */
  public RotatedSideSliderEdgeLabelModel() {
    this(0, 0, true, true);
  }

  public RotatedSideSliderEdgeLabelModel(double distance, double angle, boolean relativeDistanceEnabled, boolean autoRotationEnabled) {
    double dis = distance;
    // A zero distance is nudged to Double.MIN_VALUE so the two models get nonzero distances of
    // opposite sign instead of both holding zero.
    if (distance == 0.0) {
      dis = dis + Double.MIN_VALUE;
    }

    negativeModel = new RotatedSliderEdgeLabelModel(-dis, angle, relativeDistanceEnabled, autoRotationEnabled);
    positiveModel = new RotatedSliderEdgeLabelModel(dis, angle, relativeDistanceEnabled, autoRotationEnabled);
  }

  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(ā = false, Ă = true)
  public final double getDistance() {
    // After setDistance(0) or the default constructor this returns Double.MIN_VALUE, not 0.0.
    return positiveModel.getDistance();
  }

  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(ā = false, Ă = true)
  public final void setDistance(double value) {
    double dis = value;
    // Same zero rule as the constructor; a negative value ends up in positiveModel and its
    // positive counterpart in negativeModel.
    if (value == 0.0) {
      dis = dis + Double.MIN_VALUE;
    }

    negativeModel.setDistance(-dis);
    positiveModel.setDistance(dis);
  }

  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(ā = false, Ă = true)
  public final double getAngle() {
    return positiveModel.getAngle();
  }

  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @T(ā = false, Ă = true)
  public final void setAngle(double value) {
    // Angle and both flags are copied to the two models so either side places labels with the same
    // settings.
    negativeModel.setAngle(value);
    positiveModel.setAngle(value);
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "DistanceRelativeToEdge")
  @T(ā = false, Ă = true)
  public final boolean isRelativeDistanceEnabled() {
    return positiveModel.isRelativeDistanceEnabled();
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "DistanceRelativeToEdge")
  @T(ā = false, Ă = true)
  public final void setRelativeDistanceEnabled(boolean value) {
    negativeModel.setRelativeDistanceEnabled(value);
    positiveModel.setRelativeDistanceEnabled(value);
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @T(ā = false, Ă = true)
  public final boolean isAutoRotationEnabled() {
    return positiveModel.isAutoRotationEnabled();
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @T(ā = false, Ă = true)
  public final void setAutoRotationEnabled(boolean value) {
    negativeModel.setAutoRotationEnabled(value);
    positiveModel.setAutoRotationEnabled(value);
  }

  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    // Answers for any type this class implements, such as ILabelModel or L, and returns null for
    // anything else.
    if (type.isInstance(this)) {
      return (TLookup) this;
    }

    return null;
  }

  public com.syvoto.yfiles.geometry.IOrientedRectangle getGeometry(ILabel label,
                       com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter layoutParameter) {
    // The parameter must have been produced by this class; any other parameter type fails the cast
    // with a ClassCastException.
    A_2 param = (A_2) layoutParameter;
    return param.getSideParameter().ā().getGeometry(label, param.getSideParameter());
  }

  public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter createDefaultParameter() {
    // The default parameter is taken from positiveModel, so a fresh label starts on the
    // positive-distance side.
    return new A_2(positiveModel.createDefaultParameter(), this);
  }

  public final ILookup getContext(ILabel label,
                                           com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter layoutParameter) {
    return ILookup.EMPTY;
  }

  public final GA<com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter> getParameters(ILabel label, ILabelModel context) {
    boolean flag = RotatedSliderEdgeLabelModel.丏;
    ArrayList<com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter> parameters = new ArrayList<>();
    // A context that is not this model type falls back to this, so the candidates always come from
    // a two-sided model.
    RotatedSideSliderEdgeLabelModel pthis = context instanceof RotatedSideSliderEdgeLabelModel ? (RotatedSideSliderEdgeLabelModel) context : null;
    if (pthis == null || flag) {
      pthis = this;
    }

    // Positive-side candidates are added before negative-side ones, each wrapped together with the
    // chosen two-sided model.
    RotatedSliderEdgeLabelModel modelPos = pthis.positiveModel;
    RotatedSliderEdgeLabelModel modelNeg = pthis.negativeModel;
    if (modelPos != null) {
      final L paramProvider = modelPos.lookup(L.class);
      if (paramProvider != null) {
        for (com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter p : paramProvider.getParameters(label, modelPos)) {
          parameters.add(new A_2(p, pthis));
          if (flag) {
            return com.syvoto.yfiles.utils.Q.Ă(parameters);
          }
        }
      }
    }

    if (modelNeg != null) {
      L paramProvider = modelNeg.lookup(L.class);
      if (paramProvider != null) {
        for (com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter p : paramProvider.getParameters(label, modelNeg)) {
          if (flag) {
            return com.syvoto.yfiles.utils.Q.Ă(parameters);
          }
          parameters.add(new A_2(p, pthis));
        }
      }
    }

    return com.syvoto.yfiles.utils.Q.Ă(parameters);
  }

  public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter createParameter(int segmentIndex, double ratio, boolean distanceToTheRight) {
    // true picks positiveModel, false picks negativeModel; segment index and ratio are passed
    // through unchanged.
    RotatedSliderEdgeLabelModel model = distanceToTheRight ? positiveModel : negativeModel;

    return new A_2(model.ĉ(segmentIndex, ratio), this);
  }

  public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter createAlternateParameter(int segmentIndex, double ratio, boolean distanceToTheRight) {
    RotatedSliderEdgeLabelModel model = distanceToTheRight ? positiveModel : negativeModel;

    return new A_2(model.Ĉ(segmentIndex, ratio), this);
  }

  /**
   * Creates a parameter with the segment index and ratio counted from the source end; the same as
   * {@link #createParameter(int, double, boolean)}.
   */
  public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter ā(int segmentIndex, double ratio, boolean distanceToTheRight) {
    return createParameter(segmentIndex, ratio, distanceToTheRight);
  }

  /**
   * Creates a parameter with the segment index and ratio counted from the target end; the same as
   * {@link #createAlternateParameter(int, double, boolean)}.
   */
  public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter Ă(int segmentIndex, double ratio, boolean distanceToTheRight) {
    return createAlternateParameter(segmentIndex, ratio, distanceToTheRight);
  }

  public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter ā(com.syvoto.yfiles.graph.ILabel label, ILabelModel context, H targetbounds) {
    // Computes a best-fit candidate on each side for the target bounds, then keeps the one whose
    // derived point lies closer to the point derived from targetbounds.
    com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter leftParam = negativeModel.ā(label, negativeModel,
                                                                                            targetbounds);
    com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter rightParam = positiveModel.ā(label, positiveModel,
                                                                                              targetbounds);

    H leftBounds = negativeModel.getGeometry(label, leftParam);
    H rightBounds = positiveModel.getGeometry(label, rightParam);

    PointD center = J.Ć(targetbounds);

    // The left candidate wins only when strictly closer by the ĺ measure; on a tie the right,
    // positive-side candidate is returned.
    return J.Ć(leftBounds).ĺ(center) < J.Ć(rightBounds).ĺ(center) ? new A_2(leftParam, this) : new A_2(rightParam, this);
  }

}
