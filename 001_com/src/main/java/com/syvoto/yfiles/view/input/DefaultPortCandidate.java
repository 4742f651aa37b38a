package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;

import javax.annotation.Nonnull;

/**
 * A valid port candidate for a port yet to be created at a fixed place on its owner.
 */
public class DefaultPortCandidate implements IPortCandidate {
  /**
   * Both fields are set once here and never change, so every call of createPort adds a port at the
   * same place on the same owner.
   */
  private final IPortOwner owner;
  private final IPortLocationModelParameter locationModelParameter;

  /**
   * Creates a candidate for a port on <code>owner</code> at <code>locationModelParameter</code>.
   */
  public DefaultPortCandidate(@Nonnull IPortOwner owner, @Nonnull IPortLocationModelParameter locationModelParameter) {
    this.owner = owner;
    this.locationModelParameter = locationModelParameter;
  }

  @Override
  public Object getCandidateTag() {
    // A candidate of this kind never carries a tag.
    return null;
  }

  @Override
  public PortCandidateValidity getValidity() {
    return PortCandidateValidity.VALID;
  }

  @Override
  public IPortCandidate getPortCandidateAt(@Nonnull IInputModeContext context, @Nonnull PointD location) {
    // The place is fixed, so the candidate is the same at every location.
    return this;
  }

  @Override
  public IPortLocationModelParameter getLocationModelParameter() {
    return locationModelParameter;
  }

  @Override
  public IPortOwner getOwner() {
    return owner;
  }

  @Override
  public IPort getPort() {
    // No port exists yet, so this is null until createPort has been called and its result used.
    return null;
  }

  @Override
  public IPort createPort(@Nonnull IInputModeContext context) {
    // The port is added to the graph found in the context. Without one there is nowhere to add it,
    // so this throws instead of returning null.
    IGraph graph = GraphExtensions.getGraph(context);
    if (graph == null) {
      throw new IllegalStateException("The context has no graph to create the port in.");
    }
    return graph.addPort(owner, locationModelParameter);
  }
}
