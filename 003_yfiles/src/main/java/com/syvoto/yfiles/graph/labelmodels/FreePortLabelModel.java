package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;

/**
 * A label model for port labels that places a label relative to the port's location: a parameter
 * holds an offset from the port location, the reference point of the label (a ratio of its size plus
 * an offset, in the label's rotated coordinates) that is put there, and the angle (radians,
 * clockwise) of the label.
 */
public class FreePortLabelModel implements ILabelModel {
  /**
   * The shared instance.
   */
  @Nonnull
  public static final FreePortLabelModel INSTANCE = new FreePortLabelModel();

  public FreePortLabelModel() {
  }

  /**
   * Creates a parameter from the offset to the port location, the label's reference point and the
   * angle.
   */
  @Nonnull
  public ILabelModelParameter createParameter(@Nonnull PointD locationOffset, @Nonnull PointD labelRatio, @Nonnull PointD labelOffset,
                                              double angle) {
    // All three points are required; the angle is a primitive and needs no check.
    if (locationOffset == null || labelRatio == null || labelOffset == null) {
      throw ExceptionHelper.createArgumentNullException("offset or ratio");
    }
    return new FreePortParameter(this, locationOffset, labelRatio, labelOffset, angle);
  }

  /**
   * Returns the parameter that puts the label's lower center a little above the port.
   */
  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    // With a 40x20 label at a port at (0,0), the reference point (0.5, 1) is the label's lower
    // center, at (0,-5), and the anchor ends up at (-20,-5).
    return createParameter(new PointD(0, -5), new PointD(0.5, 1), PointD.ORIGIN, 0);
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // A parameter of another model or a label not owned by a port yields the empty rectangle, not
    // an exception.
    if (!(parameter instanceof FreePortParameter) || !(label.getOwner() instanceof IPort)) {
      return IOrientedRectangle.EMPTY;
    }
    FreePortParameter p = (FreePortParameter) parameter;
    PointD location = ((IPort) label.getOwner()).getLocation();
    double width = label.getPreferredSize().width;
    double height = label.getPreferredSize().height;
    double refX = location.getX() + p.locationOffset.getX();
    double refY = location.getY() + p.locationOffset.getY();
    // Up vector for the angle: (0,-1) at angle 0, (1,0) at a quarter turn clockwise.
    double upX = Math.sin(p.angle);
    double upY = -Math.cos(p.angle);
    // The right vector is the up vector turned a quarter clockwise, so angle 0 gives (1,0).
    double rightX = -upY;
    double rightY = upX;
    // Distances from the label's top-left corner to its reference point, along the label's right
    // and down axes.
    double alongRight = width * p.labelRatio.getX() + p.labelOffset.getX();
    double alongDown = height * p.labelRatio.getY() + p.labelOffset.getY();
    // Down is the opposite of up, so moving back against "down" adds the up vector.
    double topLeftX = refX - rightX * alongRight + upX * alongDown;
    double topLeftY = refY - rightY * alongRight + upY * alongDown;
    // The rectangle's anchor is its lower-left corner, one height below the top-left along the
    // down axis.
    return new OrientedRectangle(topLeftX - upX * height, topLeftY - upY * height, width, height, upX, upY);
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  @Override
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    return null;
  }

  private static final class FreePortParameter implements ILabelModelParameter {
    private final FreePortLabelModel model;
    final PointD locationOffset;
    final PointD labelRatio;
    final PointD labelOffset;
    final double angle;

    FreePortParameter(FreePortLabelModel model, PointD locationOffset, PointD labelRatio, PointD labelOffset, double angle) {
      this.model = model;
      this.locationOffset = locationOffset;
      this.labelRatio = labelRatio;
      this.labelOffset = labelOffset;
      this.angle = angle;
    }

    @Override
    @Nonnull
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(@Nonnull ILabel label) {
      return label.getOwner() instanceof IPort;
    }

    @Override
    public FreePortParameter clone() {
      // immutable instance
      return this;
    }
  }

  /**
   * Same as {@link #createParameter(PointD, PointD, PointD, double)}.
   */
  @Nonnull
  public final ILabelModelParameter ă(@Nonnull PointD locationOffset, @Nonnull PointD labelRatio, @Nonnull PointD labelOffset, double angle) {
    return createParameter(locationOffset, labelRatio, labelOffset, angle);
  }
}
