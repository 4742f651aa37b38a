package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A label model for node labels that places a label anywhere relative to its node: a parameter
 * names a reference point of the node (a ratio of its layout plus an offset) and a reference point of
 * the label (a ratio of its size plus an offset, in the label's rotated coordinates), which are made
 * to coincide, and the angle (radians, clockwise) of the label.
 */
public class FreeNodeLabelModel implements ILabelModel, ILabelModelParameterFinder {
  /**
   * The shared instance.
   */
  @Nonnull
  public static final FreeNodeLabelModel INSTANCE = new FreeNodeLabelModel();

  /**
   * The ratio of a rectangle's center.
   */
  private static final PointD CENTER_RATIO = new PointD(0.5, 0.5);

  public FreeNodeLabelModel() {
  }

  /**
   * Creates a parameter from the node's and the label's reference points and the angle.
   */
  @Nonnull
  public ILabelModelParameter createParameter(@Nonnull PointD layoutRatio, @Nonnull PointD layoutOffset, @Nonnull PointD labelRatio,
                                              @Nonnull PointD labelOffset, double angle) {
    if (layoutRatio == null || layoutOffset == null || labelRatio == null || labelOffset == null) {
      // Any null point is rejected; the angle is not checked.
      throw ExceptionHelper.createArgumentNullException("ratio or offset");
    }
    return new FreeNodeParameter(this, layoutRatio, layoutOffset, labelRatio, labelOffset, angle);
  }

  /**
   * Creates the parameter that reproduces <code>labelLayout</code> for a node with the given layout:
   * the label's center is tied to the point at <code>layoutRatio</code> of the node (its center if
   * null).
   */
  @Nonnull
  public ILabelModelParameter createCanonicalParameter(@Nonnull RectD nodeLayout, @Nonnull IOrientedRectangle labelLayout,
                                                       @Nullable PointD layoutRatio) {
    PointD ratio = layoutRatio != null ? layoutRatio : CENTER_RATIO;
    // Example: node (0, 0, 100, 50) with a null ratio gives reference (50, 25). A label center at
    // (80, 10) then yields offset (30, -15).
    PointD reference = new PointD(nodeLayout.getX() + nodeLayout.getWidth() * ratio.getX(),
        nodeLayout.getY() + nodeLayout.getHeight() * ratio.getY());
    PointD center = labelLayout.getCenter();
    double angle = Math.atan2(labelLayout.getUpX(), -labelLayout.getUpY());
    // The label side is its center with no offset, so getGeometry puts the label's center back at
    // the same point.
    return createParameter(ratio, new PointD(center.getX() - reference.getX(), center.getY() - reference.getY()),
        CENTER_RATIO, PointD.ORIGIN, angle);
  }

  /**
   * Returns the parameter that centers the label on the node.
   */
  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    return createParameter(CENTER_RATIO, PointD.ORIGIN, CENTER_RATIO, PointD.ORIGIN, 0);
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    if (!(parameter instanceof FreeNodeParameter) || !(label.getOwner() instanceof INode)) {
      return IOrientedRectangle.EMPTY;
    }
    FreeNodeParameter p = (FreeNodeParameter) parameter;
    IRectangle layout = ((INode) label.getOwner()).getLayout();
    double width = label.getPreferredSize().width;
    double height = label.getPreferredSize().height;
    // Ratio 0 is the left or top edge and 1 the right or bottom. The layout offset is in unrotated
    // node coordinates.
    double refX = layout.getX() + layout.getWidth() * p.layoutRatio.getX() + p.layoutOffset.getX();
    double refY = layout.getY() + layout.getHeight() * p.layoutRatio.getY() + p.layoutOffset.getY();
    double upX = Math.sin(p.angle);
    double upY = -Math.cos(p.angle);
    // Right is up turned 90° clockwise: up (0, -1) gives right (1, 0).
    double rightX = -upY;
    double rightY = upX;
    // distances of the label's reference point from its upper left corner, along right and down
    double alongRight = width * p.labelRatio.getX() + p.labelOffset.getX();
    double alongDown = height * p.labelRatio.getY() + p.labelOffset.getY();
    // Steps back from the reference point against right, and against down (which is -up). Example:
    // angle 0, label 20 × 10, center ratio gives a top left at (refX - 10, refY - 5) and an anchor
    // at (refX - 10, refY + 5).
    double topLeftX = refX - rightX * alongRight + upX * alongDown;
    double topLeftY = refY - rightY * alongRight + upY * alongDown;
    // the anchor is the lower left corner
    return new OrientedRectangle(topLeftX - upX * height, topLeftY - upY * height, width, height, upX, upY);
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    return type == ILabelModelParameterFinder.class ? (TLookup) this : null;
  }

  /**
   * Returns the canonical parameter for <code>layout</code> and the label's node.
   */
  @Override
  @Nonnull
  public ILabelModelParameter findBestParameter(@Nonnull ILabel label, @Nonnull ILabelModel model, @Nonnull IOrientedRectangle layout) {
    FreeNodeLabelModel nodeModel = model instanceof FreeNodeLabelModel ? (FreeNodeLabelModel) model : this;
    if (!(label.getOwner() instanceof INode)) {
      // Without a node there is no layout to measure from, so the default parameter is returned.
      return nodeModel.createDefaultParameter();
    }
    // Ties the label's center to the node's center, keeping the label's current position and
    // angle.
    return nodeModel.createCanonicalParameter(new RectD(((INode) label.getOwner()).getLayout()), layout, null);
  }

  private static final class FreeNodeParameter implements ILabelModelParameter {
    private final FreeNodeLabelModel model;
    final PointD layoutRatio;
    final PointD layoutOffset;
    final PointD labelRatio;
    final PointD labelOffset;
    final double angle;

    FreeNodeParameter(FreeNodeLabelModel model, PointD layoutRatio, PointD layoutOffset, PointD labelRatio, PointD labelOffset, double angle) {
      this.model = model;
      this.layoutRatio = layoutRatio;
      this.layoutOffset = layoutOffset;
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
      return label.getOwner() instanceof INode;
    }

    @Override
    public FreeNodeParameter clone() {
      // immutable instance
      return this;
    }
  }

  /**
   * Same as {@link #createParameter(PointD, PointD, PointD, PointD, double)}.
   */
  @Nonnull
  public final ILabelModelParameter Ă(@Nonnull PointD layoutRatio, @Nonnull PointD layoutOffset, @Nonnull PointD labelRatio, @Nonnull PointD labelOffset, double angle) {
    return createParameter(layoutRatio, layoutOffset, labelRatio, labelOffset, angle);
  }
}
