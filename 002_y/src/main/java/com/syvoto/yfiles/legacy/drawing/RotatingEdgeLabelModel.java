/*
 * Positions an edge label at a fraction of the edge's length, turned to follow the edge direction
 * plus a fixed angle and optionally pushed off the edge by a distance. The model only stores
 * distance, angle and the relative-distance flag; the nested RotatingParameter reads them each
 * time geometry is computed, so changing a setting moves every label using this model. getGeometry
 * makes a scratch bounds object and lets the parameter fill it. The parameter finds its point and
 * edge normal from the renderer's path tangent or, if none is returned, by walking the straight
 * polyline from the source port over the bends to the target port.
 */
package com.syvoto.yfiles.legacy.drawing;

import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.geometry.J;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.Y;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.E;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.L;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.xA;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.legacy.markup.ui.RotatingEdgeLabelModelParameterExtension;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Q;
import com.syvoto.yfiles.utils.T;

import java.util.ArrayList;

@T(ā = false, Ă = true, ă = false)
public class RotatingEdgeLabelModel implements ILabelModel, L {
  @T(ā = false, Ă = true)
  public final double getDistance() {
    return distance;
  }

  @T(ā = false, Ă = true)
  public final void setDistance(double value) {
    distance = value;
  }

  private double distance;

  @GraphML(name = "EdgeRelativeDistance")
  @T(ā = false, Ă = true)
  public final boolean isRelativeDistanceEnabled() {
    return relativeDistanceEnabled;
  }

  @GraphML(name = "EdgeRelativeDistance")
  @T(ā = false, Ă = true)
  public final void setRelativeDistanceEnabled(boolean value) {
    relativeDistanceEnabled = value;
  }

  /**
   * Starts enabled, so by default the offset follows the edge normal rather than a fixed vertical
   * direction.
   */
  private boolean relativeDistanceEnabled = true;

  @T(ā = false, Ă = true)
  public final double getAngle() {
    return angle;
  }

  @T(ā = false, Ă = true)
  public final void setAngle(double value) {
    angle = value;
  }

  private double angle;

  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    // L.class yields this model, B_2.class yields the shared E.ㅯ instance, and every other type
    // yields null.
    if(type == L.class) {
      return (TLookup)this;
    }
    if(type == com.syvoto.yfiles.graph.labelmodels.B_2.class) {
      return (TLookup)E.ㅯ;
    }
    return null;
  }

  @Override
  public ILookup getContext(ILabel label, ILabelModelParameter layoutParameter) {
    return ILookup.EMPTY;
  }

  public GA<ILabelModelParameter> getParameters(final ILabel label, final ILabelModel context) {
    boolean flag = RotatedSliderEdgeLabelModel.丏;
    // The context must be a RotatingEdgeLabelModel; any other model fails this cast with a
    // ClassCastException.
    final RotatingEdgeLabelModel that = (RotatingEdgeLabelModel)context;
    ArrayList<ILabelModelParameter> parameters = new ArrayList();
    for(int i = 0; i <= 10;) {
      if(flag) {
        break;
      }
      // Produces eleven candidates at ratios i * 0.1 for i from 0 to 10, so 0.0, 0.1, up to 1.0,
      // subject to floating-point rounding such as 3 * 0.1.
      parameters.add(new RotatingParameter(that, i * 0.1));
      ++i;
      if(flag) {
        break;
      }
    }
    return Q.Ă(parameters);
  }

  public com.syvoto.yfiles.geometry.IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter layoutParameter) {
    // Scratch bounds built from 0, 0, 10, 10 that the parameter's ā overwrites; the parameter must
    // be of the A.A_2 type or the cast throws.
    com.syvoto.yfiles.geometry.Q bounds = new com.syvoto.yfiles.geometry.Q(0.0, 0.0, 10.0, 10.0);
    ((com.syvoto.yfiles.legacy.A.A_2) layoutParameter).ā(this, label, bounds);
    return bounds;
  }

  public final ILabelModelParameter createDefaultParameter() {
    // Ratio 0.5 puts the default label halfway along the edge length.
    return this.createParameter(0.5);
  }

  public final ILabelModelParameter createParameter(double ratio) {
    return new RotatingParameter(this, ratio);
  }

  /**
   * Creates a parameter at the given ratio along the edge; the same as {@link #createParameter(double)}.
   */
  public final ILabelModelParameter Ŀ(double ratio) {
    return createParameter(ratio);
  }

  private static class RotatingParameter extends com.syvoto.yfiles.legacy.A.A_2<RotatingEdgeLabelModel> implements IMarkupExtensionConverter {
    /**
     * Fraction of the edge length where the label sits; it is not clamped, so values outside 0 to
     * 1 are used as given.
     */
    private final double ratio;

    public RotatingParameter(RotatingEdgeLabelModel model, double ratio) {
      super(model);

      this.ratio = ratio;
    }

    public boolean ā(final ILabel label) {
      // Only labels owned by an edge are accepted; other owners return false.
      return (label.getOwner() instanceof IEdge);
    }

    public RotatingParameter clone() {
      // Returns the same instance rather than a copy; the ratio field is final.
      return this;
    }

    public void ā(RotatingEdgeLabelModel model, ILabel label, com.syvoto.yfiles.geometry.E bounds) {
      IEdge edge = (IEdge) label.getOwner();

      com.syvoto.yfiles.utils.L tangentX = new com.syvoto.yfiles.utils.L(), tangentY = new com.syvoto.yfiles.utils.L();
      com.syvoto.yfiles.utils.L pointX = new com.syvoto.yfiles.utils.L();
      com.syvoto.yfiles.utils.L pointY = new com.syvoto.yfiles.utils.L();

      // A missing edge or a failed placement, such as a zero-length edge, skips the layout and
      // marks the bounds with width and height -1.
      boolean good = edge != null && this.placeAlongEdge(edge, tangentX, tangentY, pointX, pointY);
      if(good) {
        // The tangent here is the edge normal (-ty, tx), so atan2(-nx, ny) gives the edge
        // direction angle, to which the model's own angle is added.
        double angle = Math.atan2(-tangentX.ā, tangentY.ā) + model.getAngle();
        double distFactor = model.getDistance();
        if(distFactor != 0) {
          double length = Math.sqrt(tangentX.ā * tangentX.ā + tangentY.ā * tangentY.ā);
          // Normalizing first makes the offset exactly distFactor units long; a zero-length normal
          // leaves the point on the edge.
          if(length > 0.0) {
            tangentX.ā /= length;
            tangentY.ā /= length;

            // Example: a horizontal edge running toward +x gives normal (0, 1); with relative
            // distance off and distance 5 the factor flips to -5, so the point moves to y - 5,
            // whereas with it on the point moves to y + 5.
            if(!model.isRelativeDistanceEnabled() && tangentY.ā > 0.0) {
              distFactor = -distFactor;
            }

            pointX.ā += tangentX.ā * distFactor;
            pointY.ā += tangentY.ā * distFactor;
          }
        }

        // The vector (sin angle, -cos angle) is (0, -1) for angle 0, then sized to the label's
        // preferred width and height and placed at the computed point.
        bounds.Ď(Math.sin(angle), -Math.cos(angle));
        double width = label.getPreferredSize().width;
        double height = label.getPreferredSize().height;
        bounds.ĥ(width);
        bounds.Ĥ(height);
        J.ă(bounds, new PointD(pointX.ā, pointY.ā));
        if(!RotatedSliderEdgeLabelModel.丏) {
          return;
        }
      }
      bounds.ĥ(-1.0);
      bounds.Ĥ(-1.0);
    }

    private boolean placeAlongEdge(IEdge edge, com.syvoto.yfiles.utils.L tangentX, com.syvoto.yfiles.utils.L tangentY,
                                   com.syvoto.yfiles.utils.L pointX, com.syvoto.yfiles.utils.L pointY) {
      boolean flag = RotatedSliderEdgeLabelModel.丏;
      IEdgeStyle style = edge.getStyle();
      // The tangent from the renderer's path geometry at ratio, if any, gives the point directly;
      // its direction (tx, ty) is turned into the normal (-ty, tx).
      com.syvoto.yfiles.geometry.Tangent path = style.getRenderer().getPathGeometry(edge, style).getTangent(this.ratio);
      if(path != null) {
        PointD point = path.ऐ();
        PointD tangent = path.ऑ();
        tangentX.ā = -tangent.y;
        tangentY.ā = tangent.x;
        pointX.ā = point.x;
        pointY.ā = point.y;
        return true;
      } else {
        // no path from the renderer: walk the polyline from source over the bends to target
        double totalLength = 0.0;
        PointD source = xA.Ă(edge.getSourcePort());
        double sourceX = source.x;
        double sourceY = source.y;
        PointD target = xA.Ă(edge.getTargetPort());
        double targetX = target.x;
        double targetY = target.y;
        double prevX = sourceX;
        double prevY = sourceY;

        IListEnumerable bends = edge.getBends();
        for(int i = 0; i < bends.size();) {
          Y bend = (Y) bends.getItem(i);
          double bendX = bend.Ҭ().ڊ();
          double bendY = bend.Ҭ().ڈ();
          double dx = bendX - prevX;
          double dy = bendY - prevY;
          totalLength += Math.sqrt(dx * dx + dy * dy);
          prevX = bendX;
          prevY = bendY;
          if(flag) {
            break;
          }
          ++i;
          if(flag) {
            break;
          }
        }

        double l_dx = targetX - prevX;
        double l_dy = targetY - prevY;
        totalLength += Math.sqrt(l_dx * l_dx + l_dy * l_dy);
        double t_length = this.ratio * totalLength;
        // A zero total length yields the fallback normal (0, -1) at the source and reports
        // failure, which also avoids dividing by zero below.
        if(totalLength == 0.0) {
          tangentX.ā = 0.0;
          tangentY.ā = -1.0;
          pointX.ā = sourceX;
          pointY.ā = sourceY;
          return false;
        }

        double dst = 0.0;
        double lastX = sourceX;
        double lastY = sourceY;
        IListEnumerable segmentBends = edge.getBends();
        for(int i = 0; i < segmentBends.size();) {
          Y bend = (Y) segmentBends.getItem(i);
          double bendX = bend.Ҭ().ڊ();
          double bendY = bend.Ҭ().ڈ();
          double dx = bendX - lastX;
          double dy = bendY - lastY;
          double l_len = Math.sqrt(dx * dx + dy * dy);
          if(flag) {
            break;
          }
          // Zero-length segments are skipped; the first segment whose end reaches t_length is
          // interpolated. Example: source (0,0), bend (30,0), target (30,40), ratio 0.5 gives
          // t_length 35, the first segment ends at 30, and the last segment yields point (30,5)
          // with normal (-40,0).
          if(l_len > 0.0 && dst + l_len >= t_length) {
            double t_curr = t_length - dst;
            pointX.ā = lastX + t_curr * dx / l_len;
            pointY.ā = lastY + t_curr * dy / l_len;
            // The normal is left unnormalized here; the caller normalizes it before applying the
            // distance.
            tangentX.ā = -dy;
            tangentY.ā = dx;
            return true;
          }

          dst += l_len;
          lastX = bendX;
          lastY = bendY;
          ++i;
          if(flag) {
            break;
          }
        }

        // The remaining length falls in the final segment to the target; a ratio above 1
        // extrapolates past the target along it.
        double dx = targetX - lastX;
        double dy = targetY - lastY;
        double length = Math.sqrt(dx * dx + dy * dy);
        if(length > 0.0) {
          double t_curr = t_length - dst;
          pointX.ā = lastX + t_curr * dx / length;
          pointY.ā = lastY + t_curr * dy / length;
          tangentX.ā = -dy;
          tangentY.ā = dx;
          return true;
        }
        // Reached only when the final segment has zero length; the same fallback as an empty edge
        // is returned.
        tangentX.ā = 0.0;
        tangentY.ā = -1.0;
        pointX.ā = sourceX;
        pointY.ā = sourceY;
        return false;
      }
    }

    public final boolean canConvert(IWriteContext target, Object type) {
      return true;
    }

    public final com.syvoto.yfiles.graphml.MarkupExtension convert(IWriteContext context, Object value) {
      // Writes the ratio and the value of the base class's ā() into the markup extension;
      // canConvert accepts every value, so this runs for any write request.
      return new RotatingEdgeLabelModelParameterExtension(this.ratio, this.ā());
    }
  }
}
