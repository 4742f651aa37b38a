package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.SandwichParameterExtension;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A position model for labels that are placed above or below their owner node.
 * <p>
 * Labels are automatically horizontally centered relative to the owner node's bounds.
 * </p>
 */
@GraphML(name = "SandwichLabelModel")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class SandwichLabelModel implements ILabelModel, ILabelModelParameterProvider {

  /**
   * A parameter instance that places a label {@link ExteriorLabelModel.Position#NORTH} of the owner node's bounds
   * such that it is horizontally centered above the bounds of the node.
   */
  @GraphML(name = "North")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter NORTH;

  /**
   * A parameter instance that places a label {@link ExteriorLabelModel.Position#SOUTH} of the owner node's bounds
   * such that it is horizontally centered below the bounds of the node.
   */
  @GraphML(name = "South")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter SOUTH;

  static {
    // The shared model builds its own pair of parameters in its constructor. Lines 56-57 then
    // replace them, so that its create methods return exactly NORTH and SOUTH. Its offset stays 0
    // because setYOffset throws on this instance.
    SandwichLabelModel model = new SharedSandwichLabelModel();
    SOUTH = new SandwichLabelModelParameter(ExteriorLabelModel.Position.SOUTH, model);
    NORTH = new SandwichLabelModelParameter(ExteriorLabelModel.Position.NORTH, model);
    model.southParameter = SOUTH;
    model.northParameter = NORTH;
  }

  private double yOffset = 0;

  @DefaultValue(doubleValue = 0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "YOffset")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public double getYOffset() {
    return yOffset;
  }

  @DefaultValue(doubleValue = 0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "YOffset")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setYOffset(double yOffset) {
    this.yOffset = yOffset;
  }

  private ILabelModelParameter southParameter;
  private ILabelModelParameter northParameter;

  /**
   * Creates a new label model.
   */
  public SandwichLabelModel() {
    southParameter = new SandwichLabelModelParameter(ExteriorLabelModel.Position.SOUTH, this);
    northParameter = new SandwichLabelModelParameter(ExteriorLabelModel.Position.NORTH, this);
  }

  /**
   * Returns the default parameter instance that places labels underneath the owner node's bounds
   * such that it is horizontally centered below the bounds of the node.
   * @see SandwichLabelModel#SOUTH
   */
  @Nonnull
  public ILabelModelParameter createSouthParameter() {
    return southParameter;
  }

  /**
   * Returns the parameter instance that places labels above the owner node's bounds
   * such that it is horizontally centered above the bounds of the node.
   * @see SandwichLabelModel#NORTH
   */
  @Nonnull
  public ILabelModelParameter createNorthParameter() {
    return northParameter;
  }

  /**
   * Gets the oriented bounds for the <code>label</code> depending on <code>parameter</code>
   * and the owner node's layout.
   * @param label The label.
   * @param parameter The parameter.
   * @return The layout of the label, or {@link IOrientedRectangle#EMPTY} if it cannot be determined.
   */
  @Override
  public final IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter) {
    SandwichLabelModelParameter sandwichParameter = parameter instanceof SandwichLabelModelParameter ? (SandwichLabelModelParameter) parameter : null;
    double width = label.getPreferredSize().width;
    double height = label.getPreferredSize().height;
    // A foreign parameter, a negative preferred size or a non-node owner yields EMPTY rather than
    // a guessed position.
    if (sandwichParameter != null && width >= 0 && height >= 0 && label.getOwner() instanceof INode) {
      IRectangle layout = ((INode) label.getOwner()).getLayout();
      // The label is centered horizontally on the node. For example, a node at x=10 with width 100
      // and a label of width 30 gives x = 10 + 50 - 15 = 45.
      double x = layout.getX() + layout.getWidth() * 0.5 - width * 0.5;
      if (sandwichParameter.position == ExteriorLabelModel.Position.NORTH) {
        // With up vector (0,-1) the anchor is the lower-left corner, so the label's bottom edge
        // sits yOffset above the node's top edge. For example, node y=20 and yOffset=5 give anchor
        // y=15.
        return new OrientedRectangle(x, layout.getY() - yOffset, width, height, 0, -1);
      }
      else {// SOUTH
        // The height is added because the anchor is the bottom edge, which puts the label's top
        // edge yOffset below the node. For example, node y=20, node height 40, label height 10 and
        // yOffset 5 give anchor y=75, so the label spans 65..75.
        return new OrientedRectangle(x, layout.getY() + layout.getHeight() + height + yOffset, width, height, 0, -1);
      }
    }
    return IOrientedRectangle.EMPTY;
  }

  /**
   * Returns the default parameter instance that places labels underneath the owner node's bounds
   * such that it is horizontally centered below the bounds of the node.
   * @see SandwichLabelModel#SOUTH
   */
  @Override
  public ILabelModelParameter createDefaultParameter() {
    return createSouthParameter();
  }

  @Override
  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    // A parameter that belongs to a different model instance gets an empty context.
    return parameter.getModel() == this ? LabelCandidateDescriptor.c : ILookup.EMPTY;
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type == ILabelModelParameterProvider.class) {
      return (TLookup) this;
    }
    if (type == ILabelModelParameterFinder.class) {
      return (TLookup) DefaultLabelModelParameterFinder.INSTANCE;
    }
    // Any other requested type is not provided by this model.
    return null;
  }

  /**
   * Returns the north and south parameter instances of the given model.
   * @param forLabel the intended owner of the returned parameters.
   * @param model The model whose parameters are returned.
   * @return An {@link IEnumerable} of parameter instances to describe the preferred layout characteristics of <code>forLabel</code>.
   * @see ILabelModel#createDefaultParameter()
   */
  @Override
  public final IEnumerable<ILabelModelParameter> getParameters(ILabel forLabel, ILabelModel model) {
    ArrayList<ILabelModelParameter> list = new ArrayList<ILabelModelParameter>();
    // This assumes that model is a SandwichLabelModel. Any other model type throws
    // ClassCastException.
    list.add(((SandwichLabelModel) model).createNorthParameter());
    list.add(((SandwichLabelModel) model).createSouthParameter());
    return Bridge.wrapIterable(list);
  }

  @GraphML(singletonContainers = SandwichLabelModel.class)
  private static class SandwichLabelModelParameter implements ILabelModelParameter, IMarkupExtensionConverter {
    final ExteriorLabelModel.Position position;
    private final SandwichLabelModel owner;

    SandwichLabelModelParameter(@Nonnull ExteriorLabelModel.Position position, SandwichLabelModel owner) {
      this.position = position;
      this.owner = owner;
    }

    @Override
    public final ILabelModel getModel() {
      return this.owner;
    }

    @Override
    public final boolean supports(ILabel forLabel) {
      // Only node owners are supported, which matches the owner check in getGeometry.
      return forLabel.getOwner() instanceof INode;
    }

    @Override
    public final SandwichLabelModelParameter clone() {
      // immutable instance
      return this;
    }

    @Override
    public String toString() {
      return position.toString();
    }

    @Override
    public final boolean canConvert(IWriteContext context, Object instance) {
      return true;
    }

    @Override
    public final MarkupExtension convert(IWriteContext context, Object instance) {
      // A parameter of the shared static model is written with a null model. Parameters of any
      // other instance carry their owner.
      return new SandwichParameterExtension(position, this.owner == SandwichLabelModel.SOUTH.getModel() ? null : this.owner);
    }
  }

  // Model shared by the static NORTH and SOUTH parameters; its offset cannot be changed
  private static class SharedSandwichLabelModel extends SandwichLabelModel {
    @Override
    public double getYOffset() {
      return super.getYOffset();
    }

    @Override
    public void setYOffset(double value) {
      throw new IllegalStateException("Cannot change the offset of the shared static instance.");
    }
  }

  /**
   * Same as {@link #createNorthParameter()}.
   */
  @Nonnull
  public final ILabelModelParameter চ() {
    return createNorthParameter();
  }

  /**
   * Same as {@link #createSouthParameter()}.
   */
  @Nonnull
  public final ILabelModelParameter ঙ() {
    return createSouthParameter();
  }
}
