package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PathType;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.Tangent;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.IPathGeometry;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.DoubleReference;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;

/**
 A label model that places labels near the middle of an edge's path, on the side given by the angle.
 @see AngledEdgeLabelModel#getDistance()
 @see AngledEdgeLabelModel#getAngle()
 @see EdgeSegmentLabelModel
 */
class AngledEdgeLabelModel implements ILabelModel, ILabelModelParameterProvider {

  private double distance;

  /**
   * The angle is kept only as the unit up vector (sin a, -cos a). Angle 0 gives (0, -1), which
   * points up because y grows downward.
   */
  private double upX;
  private double upY;

  // default parameter
  private final ILabelModelParameter defaultParameter;

  private final ILabelModelParameter secondParameter;

  private final ILabelModelParameter thirdParameter;


  /**
   * Initializes a new instance of the "AngledEdgeLabelModel" class.
   */
  public AngledEdgeLabelModel() {
    this(10.0d, 0.0d);
  }

  /**
   * Initializes a new instance of the "AngledEdgeLabelModel" class.
   *
   * @param distance The distance from the edge path.
   * @param angle The angle of the label side.
   */
  public AngledEdgeLabelModel(double distance, double angle) {
    this.distance = distance;
    setAngle(angle);
    // All three parameters only refer back to this model, so getGeometry yields the same geometry
    // for each.
    defaultParameter = new EdgeLabelModelParameter(this);
    secondParameter  = new EdgeLabelModelParameter(this);
    thirdParameter   = new EdgeLabelModelParameter(this);
  }

  /**
   Gets the rotation that defines which direction of the edge the label is placed.
   <p>
   The value is interpreted as an angle from the upward direction (0) clockwise.
   </p>
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getAngle() {
    // This inverts setAngle: sin a = upX and cos a = -upY. The result is normalized to (-pi, pi],
    // so setAngle(3*pi/2) reads back as -pi/2.
    return Math.atan2(upX, -upY);
  }

  /**
   Sets the rotation that defines which direction of the edge the label is placed.
   <p>
   The value is interpreted as an angle from the upward direction (0) clockwise.
   </p>
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setAngle(double value) {
    // Turns the upward direction clockwise by value radians. For example, pi/2 gives (1, 0), which
    // points right.
    upX = Math.sin(value);
    upY = -Math.cos(value);
  }

  /**
   Gets the distance of the label to the edge path.
   @see AngledEdgeLabelModel#setDistance(double)
   */
  @DefaultValue(doubleValue = 10.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final double getDistance() {
    return distance;
  }

  /**
   Sets the distance of the label to the edge path.
   */
  @DefaultValue(doubleValue = 10.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public final void setDistance(double value) {
    distance = value;
  }

  /**
   * Places the label at half the flattened path length; param is not used. A label whose owner is
   * not an edge gets a size of -1 by -1, as does an edge whose path is null.
   */
  @Override
  public final IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter param) {
    final int controlFlag = EdgeSegmentLabelModel.controlFlag;
    final OrientedRectangle rect = new OrientedRectangle(0, 0, 10, 10);
    final IEdge edge = label.getOwner() instanceof IEdge ? (IEdge) label.getOwner() : null;
    if (edge == null) {
      rect.setWidth(-1);
      rect.setHeight(-1);
      return rect;
    }
    SizeD labelSize = label.getPreferredSize();
    rect.setWidth(labelSize.width);
    rect.setHeight(labelSize.height);
    // The label is always oriented by the model's up vector, whatever the segment direction is.
    rect.setUpVector(upX, upY);

    IPathGeometry pathGeometry = edge.getStyle().getRenderer().getPathGeometry(edge, edge.getStyle());
    if (pathGeometry.getSegmentCount() < 2) {
      // With fewer than two segments, the tangent at the path's midpoint supplies the point and
      // direction, with ratio 0.5.
      final Tangent tangent = pathGeometry.getTangent(0.5d);
      if (tangent != null) {
        PointD tpoint = tangent.getPoint();
        PointD v = tangent.getVector();
        placeLabel(rect, distance, tpoint.x, tpoint.y, 0.5d, v.x, v.y);
        return rect;
      }
      if (controlFlag == 0) {
        rect.setWidth(setHeightValue(rect, -1));
        return rect;
      }
    }
    final GeneralPath gp = pathGeometry.getPath();
    if (gp == null) {
      rect.setWidth(-1);
      rect.setHeight(-1);
      return rect;
    }
    // Flattening with tolerance 2.0 is done before walking the path; the loop below handles only
    // MOVE_TO and LINE_TO and skips every other type.
    final GeneralPath path = gp.flatten(2.0d);
    // The path length to traverse
    double length = path.getLength() * 0.5d;
    double lastX = 0;
    double lastY = 0;
    // Iterate over the path to find the corresponding segment
    GeneralPath.PathCursor pci = path.createCursor();
    // Holds up to three coordinate pairs, but only the first pair is read.
    double[] pathData = new double[6];
    while (pci.moveNext()) {
      PathType type = pci.getCurrent(pathData);
      if (controlFlag != 0) {
        return rect;
      }
      switch (type) {
        case MOVE_TO:
          // A MOVE_TO only resets the start point and consumes none of the length.
          lastX = pathData[0];
          lastY = pathData[1];
          if (controlFlag == 0) {
            break;
          }
        case LINE_TO:
          double x = pathData[0];
          double y = pathData[1];

          // Determine length of this segment
          double dx = x - lastX;
          double dy = y - lastY;
          double segmentLength = Math.sqrt(dx*dx+dy*dy);

          // We have reached the target segment
          if (length <= segmentLength) {
            // Calculate ratio of remaining path length and clamp the value
            double ratio = length/segmentLength;
            // Ratios above 0.8 become 0.8, ratios below 0.2 become 0.2, and all others are kept.
            // For example, 0.9 becomes 0.8 and 0.35 stays 0.35.
            ratio = controlFlag != 0 ? 0.5d : ratio > 0.8 ? 0.8 : ratio < 0.2 ? 0.2 : ratio;
            // Place the label with right offset
            placeLabel(rect, distance, lastX + dx*ratio, lastY + dy*ratio, ratio, dx/segmentLength, dy/segmentLength);
            return rect;
          } else {
            // Consumes the whole segment and continues from its end point.
            length -= segmentLength;
            lastX = x;
            lastY = y;
          }
          break;
        default:
          break;
      }
      if (controlFlag != 0) {
        break;
      }
    }
    // The midpoint was never reached, for example on an empty path, so the size is -1 by -1.
    rect.setWidth(setHeightValue(rect, -1));
    return rect;
  }

  private static double setHeightValue(OrientedRectangle rect, int height) {
    rect.setHeight(height);
    return height;
  }

  /**
   * (dx, dy) is the point on the segment, not a delta. p is the clamped position ratio and (dirX,
   * dirY) is the segment direction, which need not be normalized.
   */
  private static void placeLabel(OrientedRectangle rect, double offset, double dx, double dy, double p, double dirX, double dirY) {
    final int controlFlag = EdgeSegmentLabelModel.controlFlag;
    DoubleReference x = new DoubleReference(dx);
    DoubleReference y = new DoubleReference(dy);
    // Make sure there is a direction defined. For convenience, we set a zero direction to
    // the positive x-axis.
    if (dirX == 0 && dirY == 0) {
      dirX = 1.0;
    }
    // A direction with negative x flips the sign of the offset, so the side depends on the
    // direction the segment runs.
    if (dirX < 0) {
      offset = -offset;
      if (controlFlag != 0) {
        offset = -offset;
      }
    }

    // Create unrotation matrix to transform all the coordinates
    // Transform the rectangle into the edge orientation coordinate space. That way,
    // we can simply always place the label horizontally, which is much easier than
    // doing all the computations below for an arbitrary rotation. Additionally, use
    // a side of offset direction that depends on the link direction - in that way we
    // don't get a label on the different side than the previous one has. In both cases,
    // we can then always increase the y-position by half height to account to the axis
    // change.
    double m11 = -rect.getUpY();
    // This is the rotation into the label frame, [-upY upX; -upX -upY]. For angle 0, where up is
    // (0, -1), it is the identity.
    double m12 = rect.getUpX();
    double m21 = -m12;
    double m22 = m11;
    double x1 = x.value*m11 + y.value*m12;
    y.value = x.value*m21 + y.value*m22;
    x.value = x1;
    // flip the direction computation vector the same way
    final double dx1 = dirX * m11 + dirY * m12;
    final double dy1 = dirX * m21 + dirY * m22;
    final double ndx = dx1;
    final double ndy = dy1;
    final double width = rect.getWidth();
    final double height = rect.getHeight();
    // With a nonzero offset, a direction mostly along x (|ndx| > 2|ndy|) swaps and one mostly
    // along y does not. Diagonal directions decide by the direction's quadrant, the offset's sign
    // and whether p lies past 0.5.
    final boolean swap = controlFlag == 0 && offset != 0.0 ? Math.abs(ndx) > 2*Math.abs(ndy) ? true : Math.abs(ndy) > 2*Math.abs(ndx) ? false : (ndx*ndy > 0.0d ? offset>0.0d : offset<0.0d) ^ p > 0.5d : Math.abs(ndx) > Math.abs(ndy);
    if (swap) {
      // work in a frame turned by a quarter, where width and height trade places
      y.value = -y.value;
      // In the swapped frame, width and height trade places and the direction becomes (-ndy, ndx).
      // y is negated before and after the call.
      accumulateOffset(offset, height, width, p, -ndy, ndx, y, x);
      y.value = -y.value;
      if (controlFlag != 0) {
        accumulateOffset(offset, width, height, p, ndx, ndy, x, y);
      }
    } else {
      accumulateOffset(offset, width, height, p, ndx, ndy, x, y);
    }
    // transform back to original space by centering the label and transforming back
    // the point
    x.value -= width*0.5d;
    y.value += height*0.5d;
    // The transposed matrix is the inverse of the rotation above.
    rect.setAnchorX(x.value*m11 + y.value*m21);
    rect.setAnchorY(x.value*m12 + y.value*m22);
  }

  // Shifts the anchor depending on the ratio, the segment direction and the side given by the offset.
  private static void accumulateOffset(double offset, double width, double height, double ratio, double dx, double dy, DoubleReference x, DoubleReference y) {
    final int controlFlag = EdgeSegmentLabelModel.controlFlag;
    final double inverseRatio = 1.0d - ratio;
    if (offset == 0) {
      if (dy > 0) {
        y.value += inverseRatio*height - height*0.5d;
        x.value += (inverseRatio*height - height*0.5d)*(dx/dy);
        if (controlFlag == 0) {
          return;
        }
      }
      y.value += ratio*height - height*0.5d;
      x.value += (ratio*height - height*0.5d)*(dx/dy);
      if (controlFlag == 0) {
        return;
      }
    }
    // The cases dy > 0 and dy < 0 are handled separately. When dy is 0, neither branch below moves
    // x or y.
    if (dy > 0) {
      y.value += inverseRatio*height - height*0.5d;
      // This is the shift along x across the label height. For example, height 20 with direction
      // (1, 2) gives dxdy = 10.
      double dxdy = height*(dx/dy);
      if (offset > 0) {
        if (dx > 0) {
          x.value += inverseRatio*dxdy;
          if (controlFlag != 0) {
            x.value += -ratio * dxdy;
          }
        } else {
          x.value += -ratio * dxdy;
        }
        // Moves past half the label width plus the distance, to the side given by the offset's
        // sign.
        x.value += width*0.5d + offset;
        if (controlFlag == 0) {
          return;
        }
      }
      if (dx > 0) {
        x.value += -ratio*dxdy;
        if (controlFlag != 0) {
          x.value += inverseRatio*dxdy;
        }
      } else {
        x.value += inverseRatio*dxdy;
      }
      x.value -= width*0.5d - offset;
      if (controlFlag == 0) {
        return;
      }
    }
    if (dy < 0) {
      y.value += ratio*height - height*0.5d;
      double dxdy = height*(dx/dy);
      if (offset > 0) {
        if (dx > 0) {
          x.value += ratio*dxdy;
          if (controlFlag != 0) {
            x.value += -inverseRatio * dxdy;
          }
        } else {
          x.value += -inverseRatio * dxdy;
        }
        x.value -= width*0.5d + offset;
        if (controlFlag == 0) {
          return;
        }
      }
      if (dx > 0) {
        x.value += -inverseRatio*dxdy;
        if (controlFlag != 0) {
          x.value += ratio*dxdy;
        }
      } else {
        x.value += ratio*dxdy;
      }
      x.value += width*0.5d - offset;
    }
  }

  @Override
  public final ILabelModelParameter createDefaultParameter() {
    return defaultParameter;
  }

  @Override
  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  public final ILabelModelParameter getDefaultParameter() {
    return defaultParameter;
  }

  public final ILabelModelParameter getSecondParameter() {
    return secondParameter;
  }

  public final ILabelModelParameter getThirdParameter() {
    return thirdParameter;
  }

  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> lookup) {
    return null;
  }

  @Override
  public final IEnumerable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    // The model must be an AngledEdgeLabelModel, otherwise a ClassCastException is thrown. The
    // label argument is not used.
    AngledEdgeLabelModel labelModel = (AngledEdgeLabelModel)model;
    ArrayList<ILabelModelParameter> parameters = new ArrayList<>();
    parameters.add(labelModel.defaultParameter);
    parameters.add(labelModel.secondParameter);
    parameters.add(labelModel.thirdParameter);
    return Bridge.wrapIterable(parameters);
  }

  private static class EdgeLabelModelParameter implements ILabelModelParameter {

    private final AngledEdgeLabelModel model;

    public EdgeLabelModelParameter(AngledEdgeLabelModel model) {
      this.model = model;
    }

    @Override
    public final ILabelModel getModel() {
      return model;
    }

    @Override
    public final boolean supports(ILabel label) {
      // Only labels owned by edges are supported, which matches the owner check in getGeometry.
      return label.getOwner() instanceof IEdge;
    }

    @Override
    public final EdgeLabelModelParameter clone() {
      return this; // the parameter is immutable
    }
  }
}
