package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.nB;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 * The animation of the bends of an edge to new locations: each bend moves linearly from where it is
 * to its new location. Missing bends are added where the path of the edge had its last point, and
 * surplus bends move to the new target end of the edge and are removed at the end.
 */
final class mA implements k {
  private final nB graph;
  private final IEdge edge;
  private final V[] bends;
  private final PointD sourcePoint;
  private final PointD targetPoint;
  private final Duration duration;
  private final SB morph = new SB();

  /**
   * Creates the animation of the bends of <code>edge</code> in <code>graph</code> to
   * <code>bends</code>; <code>sourcePoint</code> and <code>targetPoint</code> are the new end
   * points of the edge.
   */
  mA(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull V[] bends, @Nonnull PointD sourcePoint,
     @Nonnull PointD targetPoint, @Nonnull Duration duration) {
    this.graph = graph;
    this.edge = edge;
    this.bends = bends;
    this.sourcePoint = sourcePoint;
    this.targetPoint = targetPoint;
    this.duration = duration;
  }

  @Override
  public void ā() {
    // Each step does nothing unless graph.ċ(edge) holds.
    if (graph.ċ(edge)) {
      morph.ā(graph, edge, bends, sourcePoint, targetPoint);
    }
  }

  @Override
  public void ā(double time) {
    if (!graph.ċ(edge)) {
      return;
    }
    // The edge's bend count and the morph's array may differ. Only the indices present in both are
    // moved, so neither index runs past its end.
    int count = Math.min(edge.getBends().size(), morph.ā.length);
    for (int i = 0; i < count; i++) {
      morph.ā(graph, edge, i, time);
    }
  }

  @Override
  public void ă() {
    if (graph.ċ(edge)) {
      // The state at time 1 is set before the morph's final step, so the bends end at their
      // targets even if the last step stopped short of 1.
      ā(1);
      morph.ā(graph, edge);
    }
  }

  @Nonnull
  @Override
  public Duration Ă() {
    return duration;
  }
}
