package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A label model that places labels as its inner model does, but gives all positions the same
 * candidate descriptor.
 */
public class DescriptorWrapperLabelModel implements ILabelModel {
  private ILabelModel innerModel;
  private ILabelCandidateDescriptor descriptor;

  /**
   * Leaves the inner model null; it must be set before the geometry, a context or the default
   * parameter is requested.
   */
  public DescriptorWrapperLabelModel() {
  }

  public DescriptorWrapperLabelModel(@Nonnull ILabelModel innerModel, @Nullable ILabelCandidateDescriptor descriptor) {
    this.innerModel = innerModel;
    this.descriptor = descriptor;
  }

  /**
   * Gets the model that places the labels.
   */
  public ILabelModel getInnerModel() {
    return innerModel;
  }

  public void setInnerModel(ILabelModel value) {
    this.innerModel = value;
  }

  /**
   * Gets the descriptor of all positions, or null to keep those of the inner model.
   */
  @Nullable
  public ILabelCandidateDescriptor getDescriptor() {
    return descriptor;
  }

  public void setDescriptor(@Nullable ILabelCandidateDescriptor value) {
    this.descriptor = value;
  }

  /**
   * Returns the inner model's default parameter; parameters of the inner model are used as they
   * are.
   */
  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    return innerModel.createDefaultParameter();
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    return innerModel.getGeometry(label, parameter);
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    final ILookup innerContext = innerModel.getContext(label, parameter);
    // Read once here, so a later setDescriptor does not change contexts already returned.
    final ILabelCandidateDescriptor wrapped = descriptor;
    return new ILookup() {
      @Override
      @SuppressWarnings("unchecked")
      public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
        // With no descriptor set, every type, the descriptor type included, is looked up in the
        // inner context.
        if (type == ILabelCandidateDescriptor.class && wrapped != null) {
          return (TLookup) wrapped;
        }
        return innerContext.lookup(type);
      }
    };
  }

  @Override
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // Without an inner model every lookup yields null.
    return innerModel != null ? innerModel.lookup(type) : null;
  }
}
