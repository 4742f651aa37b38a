package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.nB;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 * The animation of a node from its current layout to a new one: the bounds are interpolated
 * linearly between the two.
 */
final class TA implements k {
  private final nB graph;
  private final INode node;
  private final RectD targetLayout;
  private final Duration duration;
  /**
   * Null until ā() captures the start; frames before that leave the node as it is.
   */
  private RectD startLayout;

  /**
   * Creates the animation of <code>node</code> in <code>graph</code> to <code>targetLayout</code>.
   */
  TA(@Nonnull nB graph, @Nonnull INode node, @Nonnull N targetLayout, @Nonnull Duration duration) {
    this.graph = graph;
    this.node = node;
    this.targetLayout = new RectD(targetLayout);
    this.duration = duration;
  }

  @Override
  public void ā() {
    // The start is captured once; later frames interpolate away from it.
    startLayout = new RectD(node.getLayout());
  }

  @Override
  public void ā(double time) {
    // Frames change nothing before the start is captured or once the node has left the graph.
    if (startLayout == null || !graph.ċ(node)) {
      return;
    }
    // From time 1 on, the exact target is set rather than computed, so the formula's rounding
    // can't leave the node off it.
    if (time >= 1) {
      graph.ā(node, targetLayout);
      return;
    }
    // Each value moves linearly: x going from 10 to 30 at time 0.25 gives 10 + 20 * 0.25 = 15.
    graph.ā(node, new RectD(
        startLayout.x + (targetLayout.x - startLayout.x) * time,
        startLayout.y + (targetLayout.y - startLayout.y) * time,
        startLayout.width + (targetLayout.width - startLayout.width) * time,
        startLayout.height + (targetLayout.height - startLayout.height) * time));
  }

  @Override
  public void ă() {
    // The node ends at its target layout, whatever the last frame was.
    if (graph.ċ(node)) {
      graph.ā(node, targetLayout);
    }
  }

  @Nonnull
  @Override
  public Duration Ă() {
    return duration;
  }
}
