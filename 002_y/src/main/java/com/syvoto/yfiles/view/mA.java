package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The animation of the bends of an edge to new locations: each bend moves linearly from where it is
 * to its new location. Missing bends are added where the path of the edge had its last point, and
 * surplus bends move to the new target end of the edge and are removed at the end.
 */
final class mA implements k {
  private final nB graph;
  private final IEdge edge;
  private final PointD[] targetBends;
  private final PointD sourcePoint;
  private final PointD targetPoint;
  private final Duration duration;
  private final List<PointD> startLocations = new ArrayList<>();

  /**
   * Creates the animation of the bends of <code>edge</code> in <code>graph</code> to
   * <code>bends</code>; <code>sourcePoint</code> and <code>targetPoint</code> are the new end
   * points of the edge.
   */
  mA(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull V[] bends, @Nonnull PointD sourcePoint,
     @Nonnull PointD targetPoint, @Nonnull Duration duration) {
    this.graph = graph;
    this.edge = edge;
    this.targetBends = new PointD[bends.length];
    for (int i = 0; i < bends.length; i++) {
      this.targetBends[i] = new PointD(bends[i].ڊ(), bends[i].ڈ());
    }
    this.sourcePoint = sourcePoint;
    this.targetPoint = targetPoint;
    this.duration = duration;
  }

  @Override
  public void ā() {
    if (!graph.ċ(edge)) {
      return;
    }
    IListEnumerable<IBend> bends = edge.getBends();
    // New bends start on the last point of the current path, so they grow out of it.
    PointD last = bends.size() > 0 ? location(bends.getItem(bends.size() - 1)) : sourcePoint;
    for (int i = bends.size(); i < targetBends.length; i++) {
      graph.ā(edge, last, i);
    }
    bends = edge.getBends();
    startLocations.clear();
    for (int i = 0; i < bends.size(); i++) {
      startLocations.add(location(bends.getItem(i)));
    }
  }

  @Override
  public void ā(double time) {
    if (!graph.ċ(edge)) {
      return;
    }
    IListEnumerable<IBend> bends = edge.getBends();
    int count = Math.min(bends.size(), startLocations.size());
    for (int i = 0; i < count; i++) {
      PointD start = startLocations.get(i);
      PointD target = i < targetBends.length ? targetBends[i] : targetPoint;
      graph.ā(bends.getItem(i), new PointD(start.x + (target.x - start.x) * time, start.y + (target.y - start.y) * time));
    }
  }

  @Override
  public void ă() {
    if (!graph.ċ(edge)) {
      return;
    }
    IListEnumerable<IBend> bends = edge.getBends();
    // surplus bends are removed from the end, then the others are placed exactly
    for (int i = bends.size() - 1; i >= targetBends.length; i--) {
      graph.remove(bends.getItem(i));
    }
    bends = edge.getBends();
    for (int i = 0; i < Math.min(bends.size(), targetBends.length); i++) {
      graph.ā(bends.getItem(i), targetBends[i]);
    }
  }

  @Nonnull
  @Override
  public Duration Ă() {
    return duration;
  }

  private static PointD location(IBend bend) {
    return new PointD(bend.getLocation().getX(), bend.getLocation().getY());
  }
}
