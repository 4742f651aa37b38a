/*
 * Places node labels inside the node's layout after the model's insets are subtracted, at the
 * position named by the parameter's enum value. Two independent switches pick the x column (west,
 * middle, east) and the y row (north, middle, south), and each position combines one of each. The
 * static parameter constants are created from a private shared model whose setInsets throws, so
 * their insets stay empty. createParameter instead binds a new parameter to a given model, and
 * geometry reads that model's insets at call time. Parameters can also turn themselves into a
 * markup extension when written to GraphML, and lookup exposes the model as parameter provider
 * together with a shared finder.
 */
package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.InteriorLabelModelParameterExtension;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A label model for node labels that places a label inside the node's layout, shrunk by the
 * model's insets, at one of nine positions; labels are not rotated.
 */
public class InteriorLabelModel implements ILabelModel, ILabelModelParameterProvider {
  /**
   * The positions inside the node.
   */
  public enum Position {
    NORTH,
    NORTH_EAST,
    EAST,
    SOUTH_EAST,
    SOUTH,
    SOUTH_WEST,
    WEST,
    NORTH_WEST,
    CENTER
  }

  /**
   * Must be declared before the constants below: static fields initialize in textual order, so
   * calling createParameter on a still-null SHARED would throw a NullPointerException.
   */
  private static final InteriorLabelModel SHARED = new SharedInteriorLabelModel();

  @Nonnull
  public static final ILabelModelParameter NORTH = SHARED.createParameter(Position.NORTH);
  @Nonnull
  public static final ILabelModelParameter NORTH_EAST = SHARED.createParameter(Position.NORTH_EAST);
  @Nonnull
  public static final ILabelModelParameter EAST = SHARED.createParameter(Position.EAST);
  @Nonnull
  public static final ILabelModelParameter SOUTH_EAST = SHARED.createParameter(Position.SOUTH_EAST);
  @Nonnull
  public static final ILabelModelParameter SOUTH = SHARED.createParameter(Position.SOUTH);
  @Nonnull
  public static final ILabelModelParameter SOUTH_WEST = SHARED.createParameter(Position.SOUTH_WEST);
  @Nonnull
  public static final ILabelModelParameter WEST = SHARED.createParameter(Position.WEST);
  @Nonnull
  public static final ILabelModelParameter NORTH_WEST = SHARED.createParameter(Position.NORTH_WEST);
  @Nonnull
  public static final ILabelModelParameter CENTER = SHARED.createParameter(Position.CENTER);

  /**
   * Empty by default, so a new model puts labels flush with the node's borders.
   */
  private InsetsD insets = InsetsD.EMPTY;

  /**
   * Creates a model without insets.
   */
  public InteriorLabelModel() {
  }

  /**
   * Gets the distances the labels keep from the node's borders.
   */
  @Nonnull
  public InsetsD getInsets() {
    return insets;
  }

  public void setInsets(@Nonnull InsetsD value) {
    // Explicit check because the @Nonnull annotation is not enforced at runtime.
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
    // Returns a new object on every call, so two parameters for the same position are distinct
    // instances.
    return new InteriorParameter(this, position);
  }

  /**
   * Returns a parameter for the center of the node.
   */
  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    return createParameter(Position.CENTER);
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    InteriorParameter interiorParameter = parameter instanceof InteriorParameter ? (InteriorParameter) parameter : null;
    // Foreign parameter types and labels not owned by a node get the EMPTY rectangle.
    if (interiorParameter == null || !(label.getOwner() instanceof INode)) {
      return IOrientedRectangle.EMPTY;
    }
    IRectangle layout = ((INode) label.getOwner()).getLayout();
    InsetsD modelInsets = interiorParameter.model.insets;
    double width = label.getPreferredSize().getWidth();
    double height = label.getPreferredSize().getHeight();
    // The usable box is the layout shrunk by the insets of the parameter's model, not necessarily
    // of this model.
    double minX = layout.getX() + modelInsets.left;
    double minY = layout.getY() + modelInsets.top;
    double maxX = layout.getX() + layout.getWidth() - modelInsets.right;
    double maxY = layout.getY() + layout.getHeight() - modelInsets.bottom;
    double x;
    double y;
    // Example: layout x 0 and width 100, insets left 10 and right 10, label width 30: west columns
    // give x 10, east columns x 100-10-30 = 60, middle columns x (10+90-30)/2 = 35.
    switch (interiorParameter.position) {
      case NORTH_WEST:
      case WEST:
      case SOUTH_WEST:
        x = minX;
        break;
      case NORTH_EAST:
      case EAST:
      case SOUTH_EAST:
        x = maxX - width;
        break;
      // Covers NORTH, SOUTH and CENTER.
      default:
        x = (minX + maxX - width) * 0.5;
        break;
    }
    switch (interiorParameter.position) {
      case NORTH_WEST:
      case NORTH:
      case NORTH_EAST:
        y = minY;
        break;
      case SOUTH_WEST:
      case SOUTH:
      case SOUTH_EAST:
        y = maxY - height;
        break;
      // Covers WEST, EAST and CENTER.
      default:
        y = (minY + maxY - height) * 0.5;
        break;
    }
    // The anchor of an unrotated label is its lower left corner.
    return new OrientedRectangle(x, y + height, width, height, 0, -1);
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // The internal candidate descriptor is only returned for parameters bound to this very
    // instance; the static constants belong to the shared model, so another model instance gives
    // them an empty context.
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

  /**
   * Returns a parameter of <code>model</code> (an InteriorLabelModel) for each position.
   */
  @Override
  @Nonnull
  public IEnumerable<ILabelModelParameter> getParameters(@Nonnull ILabel label, @Nonnull ILabelModel model) {
    // Falls back to this model when the given one is of another type, then creates nine new
    // parameters in the enum's declaration order.
    InteriorLabelModel interiorModel = model instanceof InteriorLabelModel ? (InteriorLabelModel) model : this;
    ArrayList<ILabelModelParameter> list = new ArrayList<ILabelModelParameter>();
    for (Position position : Position.values()) {
      list.add(interiorModel.createParameter(position));
    }
    return Bridge.wrapIterable(list);
  }

  /**
   * Bound to one model and one position; both fields are final, so clone can return the instance
   * itself.
   */
  private static final class InteriorParameter implements ILabelModelParameter, IMarkupExtensionConverter {
    final InteriorLabelModel model;
    final Position position;

    InteriorParameter(InteriorLabelModel model, Position position) {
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
      // Accepts any node-owned label; insets and label size are not checked here.
      return label.getOwner() instanceof INode;
    }

    @Override
    public InteriorParameter clone() {
      // immutable instance
      return this;
    }

    @Override
    public String toString() {
      return position.toString();
    }

    @Override
    public boolean canConvert(@Nonnull IWriteContext context, @Nonnull Object value) {
      // Accepts every value; convert writes this parameter's position and model into the
      // extension, whatever value is passed.
      return true;
    }

    @Override
    public MarkupExtension convert(@Nonnull IWriteContext context, @Nonnull Object value) {
      return new InteriorLabelModelParameterExtension(position, model);
    }
  }

  // Model shared by the static parameters; its insets cannot be changed
  private static final class SharedInteriorLabelModel extends InteriorLabelModel {
    @Override
    public void setInsets(@Nonnull InsetsD value) {
      // Keeps the static constants' insets empty; any attempt to change them fails at once.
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
