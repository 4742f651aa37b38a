package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.Q;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.portlocationmodels.D_2;

import javax.annotation.Nonnull;

/**
 * A possible port for an edge end: an existing port, or a place on an owner where a port can be
 * created.
 */
public interface hC {
  /**
   * Gets the tag of the candidate.
   */
  Object Ą();

  /**
   * Gets whether the candidate can be used.
   */
  @Nonnull
  UC ą();

  /**
   * Gets the concrete candidate at <code>location</code>.
   */
  hC ā(l context, @Nonnull PointD location);

  /**
   * Gets the location parameter of the port.
   */
  D_2 Ă();

  /**
   * Gets the owner of the port.
   */
  Q ă();

  /**
   * Gets the existing port, or null if the port is yet to be created.
   */
  IPort ā();

  /**
   * Gets the existing port, or creates it.
   */
  IPort ā(l context);
}
