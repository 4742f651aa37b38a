package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.IVisualCreator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The input visualization of a stripe label: the label is shown the way its stripe is, so this
 * helper hands each request to the {@link IStripeInputVisualizationHelper} of the label's owner.
 */
public class DefaultStripeLabelInputVisualizationHelper implements IStripeInputVisualizationHelper {
  @Nonnull
  private final ILabel label;

  /**
   * Creates the helper for the given stripe label.
   */
  public DefaultStripeLabelInputVisualizationHelper(@Nonnull ILabel label) {
    this.label = label;
  }

  /**
   * Returns the visual creator of the owner's helper for the given type, or <code>null</code> if
   * the label has no owner or the owner has no helper.
   */
  @Nullable
  @Override
  public IVisualCreator getVisualCreator(@Nonnull IInputModeContext context, @Nonnull INode tableNode,
      @Nonnull StripeVisualizationType type) {
    // The owner is looked up on every call, so a label that is moved to another stripe is shown
    // the way its new stripe is.
    ILabelOwner owner = label.getOwner();
    // An owner without a helper yields null, which means the label gets no input visualization of
    // its own.
    IStripeInputVisualizationHelper ownerHelper = owner != null ? owner.lookup(IStripeInputVisualizationHelper.class) : null;
    return ownerHelper != null ? ownerHelper.getVisualCreator(context, tableNode, type) : null;
  }
}
