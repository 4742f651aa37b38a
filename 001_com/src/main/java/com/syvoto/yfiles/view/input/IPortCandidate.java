package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A possible port for an edge end: an existing port, or a place on an owner where a port can be
 * created.
 */
public interface IPortCandidate {
  /**
   * Gets the tag of the candidate, e.g. for its visualization.
   */
  @Nullable
  Object getCandidateTag();

  /**
   * Gets whether the candidate can be used.
   */
  @Nonnull
  PortCandidateValidity getValidity();

  /**
   * Gets the concrete candidate at <code>location</code> of a {@link PortCandidateValidity#DYNAMIC}
   * candidate.
   */
  @Nonnull
  IPortCandidate getPortCandidateAt(@Nonnull IInputModeContext context, @Nonnull PointD location);

  /**
   * Gets the location parameter of the port.
   */
  IPortLocationModelParameter getLocationModelParameter();

  /**
   * Gets the owner of the port.
   */
  IPortOwner getOwner();

  /**
   * Gets the existing port, or null if the port is yet to be created.
   */
  @Nullable
  IPort getPort();

  /**
   * Gets the existing port, or creates it in the graph of the context.
   */
  @Nonnull
  IPort createPort(@Nonnull IInputModeContext context);
}
