package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A label model made of a fixed list of parameters of other models, each with an optional
 * candidate descriptor. The first parameter is the default; the parameters of this model wrap the
 * listed ones and place labels as those do.
 */
public class GenericLabelModel implements ILabelModel, ILabelModelParameterProvider, F {
  /**
   * Never empty, because each constructor adds the default parameter first; index 0 is always the
   * default.
   */
  private final List<GenericParameter> parameters = new ArrayList<GenericParameter>();

  /**
   * Creates a model whose default parameter wraps <code>defaultParameter</code>.
   */
  public GenericLabelModel(@Nonnull ILabelModelParameter defaultParameter, @Nullable ILabelCandidateDescriptor descriptor) {
    addParameter(defaultParameter, descriptor);
  }

  /**
   * Creates a model whose default parameter wraps <code>defaultParameter</code>, without descriptor.
   */
  public GenericLabelModel(@Nonnull ILabelModelParameter defaultParameter) {
    this(defaultParameter, null);
  }

  /**
   * Adds a parameter and returns the parameter of this model that wraps it.
   */
  @Nonnull
  public ILabelModelParameter addParameter(@Nonnull ILabelModelParameter parameter, @Nullable ILabelCandidateDescriptor descriptor) {
    // A null check here also makes the constructors reject a null default parameter.
    if (parameter == null) {
      throw ExceptionHelper.createArgumentNullException("parameter");
    }
    GenericParameter wrapper = new GenericParameter(this, parameter, descriptor);
    // Duplicates are allowed; each call makes a new wrapper, even for an inner parameter already
    // listed.
    parameters.add(wrapper);
    return wrapper;
  }

  /**
   * Gets the parameter of this model at the given index, in the order the parameters were added.
   */
  @Nonnull
  public ILabelModelParameter getParameter(int index) {
    // An index outside the list throws IndexOutOfBoundsException.
    return parameters.get(index);
  }

  /**
   * Same as {@link #getParameter(int)}.
   */
  @Override
  @Nonnull
  public final ILabelModelParameter ĩ(int index) {
    return getParameter(index);
  }

  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    // Returns the same wrapper instance on every call, not a new parameter.
    return parameters.get(0);
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // A parameter of another model falls back to the default wrapper instead of the empty
    // rectangle.
    GenericParameter p = parameter instanceof GenericParameter ? (GenericParameter) parameter : parameters.get(0);
    // The wrapped parameter's own model computes the placement, so geometry always matches the
    // inner model.
    return p.inner.getModel().getGeometry(label, p.inner);
  }

  /**
   * Answers queries for {@link ILabelCandidateDescriptor} with the parameter's descriptor; other
   * queries go to the context of the wrapped parameter.
   */
  @Override
  @Nonnull
  public ILookup getContext(@Nonnull final ILabel label, @Nonnull ILabelModelParameter parameter) {
    final GenericParameter p = parameter instanceof GenericParameter ? (GenericParameter) parameter : parameters.get(0);
    final ILookup innerContext = p.inner.getModel().getContext(label, p.inner);
    return new ILookup() {
      @Override
      @SuppressWarnings("unchecked")
      public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
        // A null descriptor does not hide a descriptor that the inner context may provide.
        if (type == ILabelCandidateDescriptor.class && p.descriptor != null) {
          return (TLookup) p.descriptor;
        }
        return innerContext.lookup(type);
      }
    };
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
   * Returns the parameters of <code>model</code> (a GenericLabelModel) that support the label.
   */
  @Override
  @Nonnull
  public IEnumerable<ILabelModelParameter> getParameters(@Nonnull ILabel label, @Nonnull ILabelModel model) {
    // A model that is not a GenericLabelModel is answered with this model's parameters.
    GenericLabelModel genericModel = model instanceof GenericLabelModel ? (GenericLabelModel) model : this;
    List<ILabelModelParameter> result = new ArrayList<ILabelModelParameter>();
    for (GenericParameter parameter : genericModel.parameters) {
      // Only parameters whose inner parameter supports the label are listed, so the result may be
      // empty.
      if (parameter.supports(label)) {
        result.add(parameter);
      }
    }
    return Bridge.wrapIterable(result);
  }

  private static final class GenericParameter implements ILabelModelParameter {
    private final GenericLabelModel model;
    final ILabelModelParameter inner;
    final ILabelCandidateDescriptor descriptor;

    GenericParameter(GenericLabelModel model, ILabelModelParameter inner, ILabelCandidateDescriptor descriptor) {
      this.model = model;
      this.inner = inner;
      this.descriptor = descriptor;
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
    public GenericParameter clone() {
      // immutable instance
      return this;
    }
  }
}
