package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.GenericPortLocationParameterExtension;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * An {@link IPortLocationModel} that offers a fixed, indexed set of parameters of other models. Each
 * added parameter is wrapped in a parameter of this model that keeps its index, so the set can be
 * written as the list of parameters plus an index per port.
 */
public class GenericPortLocationModel implements IPortLocationModel {

  private final List<GenericParameter> parameters = new ArrayList<>();

  /**
   * Creates a model without parameters; they are added with {@link #addParameter}.
   */
  public GenericPortLocationModel() {
  }

  /**
   * Adds a parameter of another model at the end of the set and returns the parameter of this model
   * that stands for it.
   */
  @Nonnull
  public IPortLocationModelParameter addParameter(@Nonnull IPortLocationModelParameter parameter) {
    // The index is the list size before the add, so it equals the wrapper's position and
    // getParameter(index) returns this wrapper. No method removes entries, so indices stay stable.
    GenericParameter p = new GenericParameter(this, parameters.size(), parameter);
    parameters.add(p);
    return p;
  }

  /**
   * Gets the parameter of this model at the given index, in the order they were added.
   */
  @Nonnull
  public IPortLocationModelParameter getParameter(int index) {
    // Throws IndexOutOfBoundsException outside 0 to count-1.
    return parameters.get(index);
  }

  @Override
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    return null;
  }

  /**
   * Delegates to the model of the wrapped parameter.
   */
  @Override
  @Nonnull
  public PointD getLocation(@Nonnull IPort port, @Nonnull IPortLocationModelParameter parameter) {
    // The cast fails for parameters not created by this model.
    IPortLocationModelParameter wrapped = ((GenericParameter) parameter).wrapped;
    return wrapped.getModel().getLocation(port, wrapped);
  }

  /**
   * Picks, among the parameters that support the owner, the one whose location is nearest to the
   * given location. With no such parameter, the location cannot be expressed by this model.
   */
  @Override
  @Nonnull
  public IPortLocationModelParameter createParameter(@Nonnull IPortOwner owner, @Nonnull PointD location) {
    GenericParameter best = null;
    double bestDistance = Double.POSITIVE_INFINITY;
    for (GenericParameter p : parameters) {
      if (!p.wrapped.supports(owner)) {
        continue;
      }
      // A temporary port lets the wrapped model compute the candidate location before any real
      // port exists.
      PointD candidate = p.wrapped.getModel().getLocation(new SimplePort(owner, p.wrapped), p.wrapped);
      double distance = candidate.distanceTo(location);
      // The comparison is strict, so on equal distances the earliest added parameter wins.
      if (distance < bestDistance) {
        bestDistance = distance;
        best = p;
      }
    }
    // Also reached when no parameter has been added at all.
    if (best == null) {
      throw new IllegalStateException("No parameter of the model supports the owner");
    }
    return best;
  }

  /**
   * Delegates to the model of the wrapped parameter.
   */
  @Override
  @Nonnull
  public ILookup getContext(@Nonnull IPort port, @Nonnull IPortLocationModelParameter parameter) {
    IPortLocationModelParameter wrapped = ((GenericParameter) parameter).wrapped;
    return wrapped.getModel().getContext(port, wrapped);
  }

  /**
   * A parameter of this model: the index in the model and the parameter of the other model it stands
   * for. Parameters are immutable.
   */
  private static final class GenericParameter implements IPortLocationModelParameter, IMarkupExtensionConverter {
    private final GenericPortLocationModel model;
    private final int index;
    private final IPortLocationModelParameter wrapped;

    GenericParameter(GenericPortLocationModel model, int index, IPortLocationModelParameter wrapped) {
      this.model = model;
      this.index = index;
      this.wrapped = wrapped;
    }

    @Override
    public IPortLocationModel getModel() {
      return model;
    }

    @Override
    public boolean supports(IPortOwner owner) {
      return wrapped.supports(owner);
    }

    @Override
    public GenericParameter clone() {
      // Parameters are immutable, so they can be shared.
      return this;
    }

    @Override
    public boolean canConvert(IWriteContext context, Object value) {
      return true;
    }

    @Override
    public MarkupExtension convert(IWriteContext context, Object value) {
      // Only the index and the model are written. Reading a port back relies on the model's
      // parameters keeping the same order.
      return new GenericPortLocationParameterExtension(index, model);
    }
  }
}
