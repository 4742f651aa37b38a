package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.FixedLabelModelParameterExtension;
import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;

/**
 * A label model that places a label anywhere, independent of its owner: a parameter holds the
 * location of the label's anchor (its lower left corner when unrotated) and the angle by which the
 * label is rotated clockwise around it.
 */
public class FreeLabelModel implements ILabelModel, ILabelModelParameterFinder {
  /**
   * The shared instance.
   */
  @Nonnull
  public static final FreeLabelModel INSTANCE = new FreeLabelModel();

  /**
   * Creates a new model.
   */
  public FreeLabelModel() {
  }

  /**
   * Creates a parameter that puts the label's anchor at the given fixed location, rotated by
   * <code>angle</code> (radians, clockwise).
   */
  @Nonnull
  public ILabelModelParameter createAbsolute(@Nonnull PointD anchorLocation, double angle) {
    if (anchorLocation == null) {
      throw ExceptionHelper.createArgumentNullException("anchorLocation");
    }
    return new FreeParameter(this, anchorLocation, angle, false);
  }

  /**
   * Creates a parameter that puts the label's anchor at the given point, rotated by
   * <code>angle</code> (radians, clockwise). The point is read each time the geometry is computed,
   * so a label follows a point that moves.
   */
  @Nonnull
  public ILabelModelParameter createAnchored(@Nonnull IPoint anchorLocation, double angle) {
    if (anchorLocation == null) {
      throw ExceptionHelper.createArgumentNullException("anchorLocation");
    }
    return new FreeParameter(this, anchorLocation, angle, true);
  }

  /**
   * Returns an unrotated parameter at the origin.
   */
  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    return createAbsolute(PointD.ORIGIN, 0);
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // Parameters of other models give the empty rectangle.
    FreeParameter freeParameter = parameter instanceof FreeParameter ? (FreeParameter) parameter : null;
    if (freeParameter == null) {
      return IOrientedRectangle.EMPTY;
    }
    double width = label.getPreferredSize().getWidth();
    double height = label.getPreferredSize().getHeight();
    // The up vector is (0, -1) turned clockwise by the angle, in view coordinates with y down.
    double upX = Math.sin(freeParameter.angle);
    double upY = -Math.cos(freeParameter.angle);
    // The owner is never read, so this works for labels of any owner, matching supports.
    return new OrientedRectangle(freeParameter.anchor.getX(), freeParameter.anchor.getY(), width, height, upX, upY);
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  /**
   * Provides this model as {@link ILabelModelParameterFinder}: any layout can be matched exactly.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    if (type == ILabelModelParameterFinder.class) {
      return (TLookup) this;
    }
    return null;
  }

  /**
   * Returns an absolute parameter with the anchor and the rotation of <code>layout</code>.
   */
  @Override
  @Nonnull
  public ILabelModelParameter findBestParameter(@Nonnull ILabel label, @Nonnull ILabelModel model, @Nonnull IOrientedRectangle layout) {
    FreeLabelModel freeModel = model instanceof FreeLabelModel ? (FreeLabelModel) model : this;
    // Inverse of the up vector in getGeometry, giving a value in (-π, π]. Up (0, -1) gives 0.
    double angle = Math.atan2(layout.getUpX(), -layout.getUpY());
    // Always absolute, even if the label's current parameter was anchored.
    return freeModel.createAbsolute(new PointD(layout.getAnchorX(), layout.getAnchorY()), angle);
  }

  private static final class FreeParameter implements ILabelModelParameter, IMarkupExtensionConverter {
    private final FreeLabelModel model;
    /**
     * For createAnchored this is the caller's point, read on each call to getGeometry.
     */
    final IPoint anchor;
    final double angle;
    private final boolean anchored;

    FreeParameter(FreeLabelModel model, IPoint anchor, double angle, boolean anchored) {
      this.model = model;
      this.anchor = anchor;
      this.angle = angle;
      this.anchored = anchored;
    }

    @Override
    @Nonnull
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(@Nonnull ILabel label) {
      return true;
    }

    @Override
    public FreeParameter clone() {
      // immutable instance
      return this;
    }

    @Override
    public boolean canConvert(@Nonnull IWriteContext context, @Nonnull Object value) {
      // Only the fixed locations can be written; an anchored parameter depends on a live point.
      return !anchored;
    }

    @Override
    public MarkupExtension convert(@Nonnull IWriteContext context, @Nonnull Object value) {
      // Writes the anchor's coordinates as read at this moment. The shared instance is written as
      // null.
      return new FixedLabelModelParameterExtension(new PointD(anchor.getX(), anchor.getY()), angle,
          model == INSTANCE ? null : model);
    }
  }

  /**
   * Same as {@link #createAnchored(IPoint, double)}.
   */
  @Nonnull
  public final ILabelModelParameter ā(@Nonnull PointD anchorLocation, double angle) {
    return createAnchored(anchorLocation, angle);
  }

  /**
   * Same as {@link #createAbsolute(PointD, double)}.
   */
  @Nonnull
  public final ILabelModelParameter Ė(@Nonnull PointD anchorLocation, double angle) {
    return createAbsolute(anchorLocation, angle);
  }
}
