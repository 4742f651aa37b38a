package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.nB;

import java.time.Duration;

import javax.annotation.Nonnull;

/**
 * The animation of a label to a new layout parameter. A parameter can't be interpolated between two
 * label models, so the label keeps its place during the animation and takes the new parameter when
 * the animation ends.
 */
final class fA implements k {
  private final nB graph;
  private final ILabel label;
  private final ILabelModelParameter targetParameter;
  private final Duration duration;

  /**
   * Creates the animation of <code>label</code> in <code>graph</code> to
   * <code>targetParameter</code>.
   */
  fA(@Nonnull nB graph, @Nonnull ILabel label, @Nonnull ILabelModelParameter targetParameter, @Nonnull Duration duration) {
    this.graph = graph;
    this.label = label;
    this.targetParameter = targetParameter;
    this.duration = duration;
  }

  @Override
  public void ā() {
    // nothing changes before the end of the animation
  }

  @Override
  public void ā(double time) {
    // Frames before time 1 do nothing; from time 1 on, the parameter is applied.
    if (time >= 1) {
      apply();
    }
  }

  @Override
  public void ă() {
    // Applies even if no frame reached time 1; apply skips the work if the frame already did it.
    apply();
  }

  @Nonnull
  @Override
  public Duration Ă() {
    return duration;
  }

  private void apply() {
    // Skipped when the label has left the graph or already holds this very parameter instance, so
    // a final frame and the end together set it only once.
    if (graph.ċ(label) && label.getLayoutParameter() != targetParameter) {
      graph.ā(label, targetParameter);
    }
  }
}
