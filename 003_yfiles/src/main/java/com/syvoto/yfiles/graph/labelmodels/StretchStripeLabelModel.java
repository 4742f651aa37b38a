package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A label model for the labels of a {@link IStripe} that stretches a label over the header of the stripe
 * at one of its sides: the label spans the whole length of that side, and its thickness is the stripe's
 * inset at that side (or the label's preferred height if the inset is not positive). Labels at the west and
 * east sides are turned to read upwards and downwards.
 */
public class StretchStripeLabelModel implements ILabelModel, ILabelModelParameterProvider {
  /**
   * The sides of the stripe.
   */
  public enum Position {
    NORTH,
    EAST,
    SOUTH,
    WEST
  }

  /**
   * Must stay above the parameter constants, because static fields initialize in textual order.
   * The subclass rejects the setter, so shared parameters always use the stripe's own insets.
   */
  private static final StretchStripeLabelModel SHARED = new SharedStretchStripeLabelModel();

  @Nonnull
  public static final ILabelModelParameter NORTH = SHARED.createParameter(Position.NORTH);
  @Nonnull
  public static final ILabelModelParameter EAST = SHARED.createParameter(Position.EAST);
  @Nonnull
  public static final ILabelModelParameter SOUTH = SHARED.createParameter(Position.SOUTH);
  @Nonnull
  public static final ILabelModelParameter WEST = SHARED.createParameter(Position.WEST);

  private boolean usingActualInsets;

  public StretchStripeLabelModel() {
  }

  /**
   * Gets whether the actual insets of the stripe are used instead of its own insets.
   */
  @GraphML(name = "UseActualInsets")
  public boolean isUsingActualInsetsEnabled() {
    return usingActualInsets;
  }

  public void setUsingActualInsetsEnabled(boolean value) {
    usingActualInsets = value;
  }

  /**
   * Creates a parameter of this model for the given side.
   */
  @Nonnull
  public ILabelModelParameter createParameter(@Nonnull Position position) {
    if (position == null) {
      throw ExceptionHelper.createArgumentNullException("position");
    }
    return new StretchStripeParameter(this, position);
  }

  /**
   * Same as {@link #createParameter(Position)}.
   */
  @Nonnull
  public final ILabelModelParameter ā(@Nonnull Position position) {
    return createParameter(position);
  }

  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    return createParameter(Position.NORTH);
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    ILabelOwner owner = label.getOwner();
    // use the owner directly if it is a stripe, otherwise look the stripe up
    IStripe stripe = owner instanceof IStripe ? (IStripe) owner : owner != null ? owner.lookup(IStripe.class) : null;
    if (!(parameter instanceof StretchStripeParameter) || stripe == null) {
      return IOrientedRectangle.EMPTY;
    }
    StretchStripeParameter p = (StretchStripeParameter) parameter;
    IRectangle layout = stripe.getLayout();
    // With the flag set, the actual insets from StripeExtensions are used; otherwise the stripe's
    // own insets.
    InsetsD insets = p.model.isUsingActualInsetsEnabled() ? StripeExtensions.getActualInsets(stripe) : stripe.getInsets();
    double preferredHeight = label.getPreferredSize().height;
    double minX = layout.getX();
    double minY = layout.getY();
    double maxX = minX + layout.getWidth();
    double maxY = minY + layout.getHeight();
    switch (p.position) {
      case NORTH: {
        // The inset at the side gives the thickness. A zero or negative inset falls back to the
        // preferred height. Example: top inset 0 and label height 18 give an 18-high band at the
        // top.
        double height = insets.top > 0 ? insets.top : preferredHeight;
        // Unlike InteriorStretchLabelModel, no insets shorten the length. The band always spans
        // the full width, or the full height for the side positions.
        return new OrientedRectangle(minX, minY + height, layout.getWidth(), height, 0, -1);
      }
      case SOUTH: {
        double height = insets.bottom > 0 ? insets.bottom : preferredHeight;
        // The anchor at maxY with the up vector (0, -1) makes the band run from maxY - height to
        // maxY, inside the stripe.
        return new OrientedRectangle(minX, maxY, layout.getWidth(), height, 0, -1);
      }
      case WEST: {
        // reads upwards: the up vector points to the left, the anchor is the lower right corner
        double height = insets.left > 0 ? insets.left : preferredHeight;
        // Example: a left inset of 25 gives a band from minX to minX + 25, running the full stripe
        // height upward from maxY.
        return new OrientedRectangle(minX + height, maxY, layout.getHeight(), height, -1, 0);
      }
      // Position has four values, so only EAST reaches here.
      default: {
        // reads downwards: the up vector points to the right, the anchor is the upper left corner
        double height = insets.right > 0 ? insets.right : preferredHeight;
        return new OrientedRectangle(maxX - height, minY, layout.getHeight(), height, 1, 0);
      }
    }
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    return parameter.getModel() == this ? LabelCandidateDescriptor.INTERNAL_DESCRIPTOR_LOOKUP : ILookup.EMPTY;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    if (type == ILabelModelParameterProvider.class) {
      return (TLookup) this;
    }
    if (type == ILabelModelParameterFinder.class) {
      return (TLookup) DefaultLabelModelParameterFinder.INSTANCE;
    }
    return null;
  }

  @Override
  @Nonnull
  public IEnumerable<ILabelModelParameter> getParameters(@Nonnull ILabel label, @Nonnull ILabelModel model) {
    // Candidates are created on the passed model when it is of this type. There are four, in the
    // order NORTH, EAST, SOUTH, WEST.
    StretchStripeLabelModel stripeModel = model instanceof StretchStripeLabelModel ? (StretchStripeLabelModel) model : this;
    ArrayList<ILabelModelParameter> list = new ArrayList<ILabelModelParameter>();
    for (Position position : Position.values()) {
      list.add(stripeModel.createParameter(position));
    }
    return Bridge.wrapIterable(list);
  }

  private static final class StretchStripeParameter implements ILabelModelParameter {
    final StretchStripeLabelModel model;
    final Position position;

    StretchStripeParameter(StretchStripeLabelModel model, Position position) {
      this.model = model;
      this.position = position;
    }

    @Override
    @Nonnull
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(@Nonnull ILabel label) {
      // This is true only when the owner itself is a stripe. Owners that yield a stripe through
      // their lookup are not reported as supported.
      return label.getOwner() instanceof IStripe;
    }

    @Override
    public StretchStripeParameter clone() {
      // immutable instance
      return this;
    }

    @Override
    public String toString() {
      return position.toString();
    }
  }

  // Model shared by the static parameters; its settings cannot be changed
  private static final class SharedStretchStripeLabelModel extends StretchStripeLabelModel {
    @Override
    public void setUsingActualInsetsEnabled(boolean value) {
      throw new IllegalStateException("Cannot change the insets of the shared static instance.");
    }
  }
}
