/*
 * Places a node label inside the owner's layout, which the model's insets shrink, as an
 * OrientedRectangle that fills the inner width or height along one side or the middle; only the
 * label's preferred height is used. Parameters only name a position and the model they came from.
 * getGeometry reads that model's insets on every call, so changing a model's insets moves all
 * labels using its parameters. The static parameters belong to a shared subclass whose insets
 * cannot be changed. Labels whose owner is not a node, and parameters of other types, get
 * IOrientedRectangle.EMPTY.
 */
package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A label model for node labels that places a label inside the node along one of its sides,
 * stretched to the length of that side (shrunk by the model's insets). Labels at the west and east
 * sides are turned to read upwards and downwards; a label in the center is stretched to the width.
 */
public class InteriorStretchLabelModel implements ILabelModel, ILabelModelParameterProvider {
  /**
   * The sides of the node.
   */
  public enum Position {
    NORTH,
    EAST,
    SOUTH,
    WEST,
    CENTER
  }

  /**
   * This must be declared before the static parameters: static fields initialize in textual order,
   * and createParameter below would otherwise run on null.
   */
  private static final InteriorStretchLabelModel SHARED = new SharedInteriorStretchLabelModel();

  @Nonnull
  public static final ILabelModelParameter NORTH = SHARED.createParameter(Position.NORTH);
  @Nonnull
  public static final ILabelModelParameter EAST = SHARED.createParameter(Position.EAST);
  @Nonnull
  public static final ILabelModelParameter SOUTH = SHARED.createParameter(Position.SOUTH);
  @Nonnull
  public static final ILabelModelParameter WEST = SHARED.createParameter(Position.WEST);
  @Nonnull
  public static final ILabelModelParameter CENTER = SHARED.createParameter(Position.CENTER);

  private InsetsD insets = InsetsD.EMPTY;

  public InteriorStretchLabelModel() {
  }

  /**
   * Gets the distances the labels keep from the node's borders.
   */
  @Nonnull
  public InsetsD getInsets() {
    return insets;
  }

  public void setInsets(@Nonnull InsetsD value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    this.insets = value;
  }

  /**
   * Creates a parameter of this model for the given position.
   */
  @Nonnull
  public ILabelModelParameter createParameter(@Nonnull Position position) {
    if (position == null) {
      throw ExceptionHelper.createArgumentNullException("position");
    }
    // The parameter keeps a reference to this model, not a copy of its insets, so a later
    // setInsets affects existing parameters too.
    return new StretchParameter(this, position);
  }

  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    return createParameter(Position.CENTER);
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // Foreign parameters and labels of non-node owners give EMPTY instead of an exception,
    // matching StretchParameter.supports.
    if (!(parameter instanceof StretchParameter) || !(label.getOwner() instanceof INode)) {
      return IOrientedRectangle.EMPTY;
    }
    StretchParameter p = (StretchParameter) parameter;
    IRectangle layout = ((INode) label.getOwner()).getLayout();
    // The insets of the parameter's own model are used, which may not be this instance.
    InsetsD modelInsets = p.model.insets;
    double height = label.getPreferredSize().height;
    double minX = layout.getX() + modelInsets.left;
    double minY = layout.getY() + modelInsets.top;
    double maxX = layout.getX() + layout.getWidth() - modelInsets.right;
    double maxY = layout.getY() + layout.getHeight() - modelInsets.bottom;
    // Insets larger than the node are clamped to length 0: width 10 with left and right insets of
    // 6 each gives -2, so 0.
    double innerWidth = Math.max(0, maxX - minX);
    double innerHeight = Math.max(0, maxY - minY);
    switch (p.position) {
      case NORTH:
        // With up (0,-1) the anchor is the lower left corner, so placing it at minY + height puts
        // the label's top edge on minY. Layout (0,0,100,50), insets 5 on all sides and height 20
        // give an anchor of (5,25), width 90, y from 5 to 25.
        return new OrientedRectangle(minX, minY + height, innerWidth, height, 0, -1);
      case SOUTH:
        // The same example gives an anchor of (5,45), so the label spans y from 25 to 45.
        return new OrientedRectangle(minX, maxY, innerWidth, height, 0, -1);
      case WEST:
        // reads upwards: the up vector points to the left, the anchor is the lower right corner
        return new OrientedRectangle(minX + height, maxY, innerHeight, height, -1, 0);
      case EAST:
        // reads downwards: the up vector points to the right, the anchor is the upper left corner
        return new OrientedRectangle(maxX - height, minY, innerHeight, height, 1, 0);
      default:
        // The anchor y is the middle of minY and maxY shifted down by half the height, so the
        // label is centered: in the example (5+45+20)*0.5 = 35, and it spans y 15 to 35 around the
        // middle, 25.
        return new OrientedRectangle(minX, (minY + maxY + height) * 0.5, innerWidth, height, 0, -1);
    }
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // Only parameters created by this instance get the descriptor lookup; all others get
    // ILookup.EMPTY.
    return parameter.getModel() == this ? LabelCandidateDescriptor.INTERNAL_DESCRIPTOR_LOOKUP : ILookup.EMPTY;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // Answers for ILabelModelParameterProvider and every type it can be assigned to, except
    // Object.
    if (type != Object.class && type.isAssignableFrom(ILabelModelParameterProvider.class)) {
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
    // Falls back to this model when the given one is of another type. Five parameters are
    // returned, in enum order, bound to the given model so they use its insets.
    InteriorStretchLabelModel stretchModel = model instanceof InteriorStretchLabelModel ? (InteriorStretchLabelModel) model : this;
    ArrayList<ILabelModelParameter> list = new ArrayList<ILabelModelParameter>();
    for (Position position : Position.values()) {
      list.add(stretchModel.createParameter(position));
    }
    return Bridge.wrapIterable(list);
  }

  private static final class StretchParameter implements ILabelModelParameter {
    final InteriorStretchLabelModel model;
    final Position position;

    StretchParameter(InteriorStretchLabelModel model, Position position) {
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
      return label.getOwner() instanceof INode;
    }

    /**
     * Both fields are final, so handing out the same instance is enough.
     */
    @Override
    public StretchParameter clone() {
      // immutable instance
      return this;
    }

    @Override
    public String toString() {
      return position.toString();
    }
  }

  // Model shared by the static parameters; its insets cannot be changed
  private static final class SharedInteriorStretchLabelModel extends InteriorStretchLabelModel {
    @Override
    public void setInsets(@Nonnull InsetsD value) {
      // Overriding this setter keeps the insets read by NORTH, EAST, SOUTH, WEST and CENTER fixed.
      throw new IllegalStateException("Cannot change the insets of the shared static instance.");
    }
  }

  /**
   * Same as {@link #createParameter(Position)}.
   */
  @Nonnull
  public final ILabelModelParameter ā(@Nonnull Position position) {
    return createParameter(position);
  }
}
