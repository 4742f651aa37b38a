package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IPort;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Describes how the source or target end of an edge moves during an orthogonal edge edit.
 */
public class EdgeEndMovementInfo extends MovementInfo {
  private final IEdge edge;
  private final boolean sourceEnd;

  /**
   * Creates the info for the source end (<code>sourceEnd</code> is true) or target end of
   * <code>edge</code>; a null <code>commitLocation</code> means the current location of that end.
   */
  public EdgeEndMovementInfo(@Nonnull IEdge edge, boolean sourceEnd, @Nonnull MoveTypes moveType, @Nullable PointD commitLocation) {
    // The commit location has to be resolved inside the super call. A null value falls back to the
    // location the chosen port reports at construction, and the edge is passed on as well.
    super(commitLocation != null ? commitLocation : portOf(edge, sourceEnd).getLocation(), moveType, edge);
    this.edge = edge;
    this.sourceEnd = sourceEnd;
  }

  /**
   * Whether this is the source end of the edge.
   */
  public final boolean isSourceEnd() {
    return sourceEnd;
  }

  @Override
  public IPoint getCurrentLocation() {
    // The port is looked up on every call, so a port the edge has been reconnected to since
    // construction is the one used.
    return portOf(edge, sourceEnd).getLocation();
  }

  /**
   * The constructor and getCurrentLocation share this choice, so both always refer to the same
   * end.
   */
  private static IPort portOf(IEdge edge, boolean sourceEnd) {
    return sourceEnd ? edge.getSourcePort() : edge.getTargetPort();
  }
}
