package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A label model for the labels of a {@link IStripe} that places a label with a parameter of a label model
 * for nodes: the label is placed as if its stripe were a node with the stripe's layout.
 */
public class NodeLabelModelStripeLabelModelAdapter implements ILabelModel {
  /**
   * A shared instance of this model.
   */
  @Nonnull
  public static final NodeLabelModelStripeLabelModelAdapter INSTANCE = new NodeLabelModelStripeLabelModelAdapter();

  public NodeLabelModelStripeLabelModelAdapter() {
  }

  /**
   * Creates a parameter that places a stripe label with the given parameter of a node label model.
   * @param nodeLabelModelParameter The parameter of a node label model.
   */
  @Nonnull
  public ILabelModelParameter createParameter(@Nonnull ILabelModelParameter nodeLabelModelParameter) {
    if (nodeLabelModelParameter == null) {
      throw ExceptionHelper.createArgumentNullException("nodeLabelModelParameter");
    }
    return new AdapterParameter(this, nodeLabelModelParameter);
  }

  /**
   * Same as {@link #createParameter(ILabelModelParameter)}.
   */
  @Nonnull
  public final ILabelModelParameter ć(@Nonnull ILabelModelParameter nodeLabelModelParameter) {
    return createParameter(nodeLabelModelParameter);
  }

  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    // The default wraps InteriorLabelModel.NORTH, a node label parameter.
    return createParameter(InteriorLabelModel.NORTH);
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // Labels whose owner is neither a stripe nor yields one through its lookup get an empty
    // geometry.
    IStripe stripe = stripeOf(label);
    if (!(parameter instanceof AdapterParameter) || stripe == null) {
      return IOrientedRectangle.EMPTY;
    }
    ILabelModelParameter wrapped = ((AdapterParameter) parameter).wrappedParameter;
    // a stand-in node with the stripe's layout carries a copy of the label
    SimpleNode node = new SimpleNode();
    // The node gets a new RectD built from the stripe's current bounds, so the wrapped model
    // places the label against those values.
    node.setLayout(new RectD(stripe.getLayout().getX(), stripe.getLayout().getY(), stripe.getLayout().getWidth(), stripe.getLayout().getHeight()));
    // Text, preferred size, style and tag are carried over so that the wrapped model sees the same
    // label data. Only the owner differs.
    SimpleLabel nodeLabel = new SimpleLabel(node, label.getText(), wrapped);
    nodeLabel.setPreferredSize(label.getPreferredSize());
    nodeLabel.setStyle(label.getStyle());
    nodeLabel.setTag(label.getTag());
    // The geometry is whatever the wrapped parameter's own model computes for a label on a node
    // with the stripe's bounds.
    return wrapped.getModel().getGeometry(nodeLabel, wrapped);
  }

  @Nullable
  private static IStripe stripeOf(@Nonnull ILabel label) {
    ILabelOwner owner = label.getOwner();
    // A stripe owner is used directly, otherwise the owner's lookup is asked. A null owner gives
    // null.
    return owner instanceof IStripe ? (IStripe) owner : owner != null ? owner.lookup(IStripe.class) : null;
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    return parameter.getModel() == this ? LabelCandidateDescriptor.INTERNAL_DESCRIPTOR_LOOKUP : ILookup.EMPTY;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // No ILabelModelParameterProvider is offered, because this model does not enumerate candidate
    // parameters.
    if (type == ILabelModelParameterFinder.class) {
      return (TLookup) DefaultLabelModelParameterFinder.INSTANCE;
    }
    return null;
  }

  private static final class AdapterParameter implements ILabelModelParameter {
    final NodeLabelModelStripeLabelModelAdapter model;
    final ILabelModelParameter wrappedParameter;

    AdapterParameter(NodeLabelModelStripeLabelModelAdapter model, ILabelModelParameter wrappedParameter) {
      this.model = model;
      this.wrappedParameter = wrappedParameter;
    }

    @Override
    @Nonnull
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(@Nonnull ILabel label) {
      return stripeOf(label) != null;
    }

    @Override
    public AdapterParameter clone() {
      // The wrapped parameter is cloned as well, unlike the other parameters here, which return
      // themselves.
      return new AdapterParameter(model, (ILabelModelParameter) wrappedParameter.clone());
    }

    @Override
    public String toString() {
      return "Stripe(" + wrappedParameter + ")";
    }
  }
}
