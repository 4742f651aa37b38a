/*
 * Places labels by handing each request on to one of several member models. Each parameter this
 * model gives out pairs the composite with a parameter of one member. Geometry and context
 * requests unwrap that pair and forward the inner parameter to its own model. Candidate positions
 * are collected from every member in list order, and the shared default finder picks among them by
 * comparing geometries. Parameters are written to GraphML as a markup extension that holds the
 * composite and the inner parameter.
 */
package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.CompositeLabelModelParameterExtension;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A label model that combines the positions of several label models: its parameters wrap a
 * parameter of one of its models and place labels as that one does.
 */
public class CompositeLabelModel implements ILabelModel, ILabelModelParameterProvider {
  /**
   * The order matters: index 0 supplies the default parameter, and getParameters emits candidates
   * member by member in this order.
   */
  private final List<ILabelModel> labelModels = new ArrayList<ILabelModel>();

  public CompositeLabelModel() {
  }

  /**
   * Gets the combined models; the list can be changed.
   */
  @Nonnull
  public List<ILabelModel> getLabelModels() {
    return labelModels;
  }

  /**
   * Creates a parameter of this model that wraps the given parameter of one of its models.
   */
  @Nonnull
  public ILabelModelParameter createParameter(@Nonnull ILabelModelParameter parameter) {
    // Null is rejected before its model is read, so the caller gets an argument error rather than
    // a failure inside contains.
    if (parameter == null) {
      throw ExceptionHelper.createArgumentNullException("parameter");
    }
    // Membership is checked only here; getGeometry later forwards to inner.getModel() even if that
    // model has since been removed from the list.
    if (!labelModels.contains(parameter.getModel())) {
      throw new IllegalArgumentException("The parameter's model is not one of the models of this composite.");
    }
    return new CompositeParameter(this, parameter);
  }

  /**
   * Returns the wrapped default parameter of the first model.
   */
  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    // An empty composite has no position to offer, so it fails instead of returning a parameter.
    if (labelModels.isEmpty()) {
      throw new IllegalStateException("The composite label model has no models.");
    }
    return new CompositeParameter(this, labelModels.get(0).createDefaultParameter());
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // A parameter that this class did not create carries no inner parameter, so an empty rectangle
    // is returned rather than failing on the cast.
    if (!(parameter instanceof CompositeParameter)) {
      return IOrientedRectangle.EMPTY;
    }
    // The inner parameter's own model is used, not a search of the list, so placement matches that
    // member exactly.
    ILabelModelParameter inner = ((CompositeParameter) parameter).inner;
    return inner.getModel().getGeometry(label, inner);
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    if (!(parameter instanceof CompositeParameter)) {
      return ILookup.EMPTY;
    }
    ILabelModelParameter inner = ((CompositeParameter) parameter).inner;
    return inner.getModel().getContext(label, inner);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // The composite exposes itself as provider so that DefaultLabelModelParameterFinder can
    // enumerate the wrapped candidates and pick the one whose geometry is nearest; other types
    // yield null.
    if (type == ILabelModelParameterProvider.class) {
      return (TLookup) this;
    }
    if (type == ILabelModelParameterFinder.class) {
      return (TLookup) DefaultLabelModelParameterFinder.INSTANCE;
    }
    return null;
  }

  /**
   * Returns the wrapped parameters the models of <code>model</code> (a CompositeLabelModel) provide
   * for the label, or their default parameters if they provide none.
   */
  @Override
  @Nonnull
  public IEnumerable<ILabelModelParameter> getParameters(@Nonnull ILabel label, @Nonnull ILabelModel model) {
    // A model that is not a composite falls back to this one. Example: with member A, whose
    // provider gives 3 parameters, and member B, which has no provider, the result holds 4 wrapped
    // parameters: A's three, then B's default.
    CompositeLabelModel composite = model instanceof CompositeLabelModel ? (CompositeLabelModel) model : this;
    List<ILabelModelParameter> result = new ArrayList<ILabelModelParameter>();
    for (ILabelModel child : composite.labelModels) {
      ILabelModelParameterProvider provider = child.lookup(ILabelModelParameterProvider.class);
      if (provider != null) {
        for (ILabelModelParameter parameter : provider.getParameters(label, child)) {
          result.add(new CompositeParameter(composite, parameter));
        }
      } else {
        result.add(new CompositeParameter(composite, child.createDefaultParameter()));
      }
    }
    return Bridge.wrapIterable(result);
  }

  private static final class CompositeParameter implements ILabelModelParameter, IMarkupExtensionConverter {
    private final CompositeLabelModel model;
    final ILabelModelParameter inner;

    CompositeParameter(CompositeLabelModel model, ILabelModelParameter inner) {
      this.model = model;
      this.inner = inner;
    }

    @Override
    @Nonnull
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(@Nonnull ILabel label) {
      return inner.supports(label);
    }

    @Override
    public CompositeParameter clone() {
      // immutable instance
      return this;
    }

    @Override
    public boolean canConvert(@Nonnull IWriteContext context, @Nonnull Object value) {
      // Every instance can be written; convert stores both the composite and the unwrapped
      // parameter, so the whole pair is kept in the output.
      return true;
    }

    @Override
    public MarkupExtension convert(@Nonnull IWriteContext context, @Nonnull Object value) {
      CompositeLabelModelParameterExtension extension = new CompositeLabelModelParameterExtension();
      extension.setModel(model);
      extension.setParameter(inner);
      return extension;
    }
  }
}
