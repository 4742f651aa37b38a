/*
 * Animates a port from its current location model to a target model over a fixed duration. The
 * start step records the current model. When that model differs from the target and graph.ċ(port)
 * holds, it seeds a mutable location from the port and gives the port a model built from that
 * location by AnchoredPortLocationModel.ử.ą. Each frame step rewrites the location as a linear
 * blend of the points given by both models. The target model is assigned at fraction 1 or in the
 * final step. The start step must run first, because it sets currentModel.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.jB;
import com.syvoto.yfiles.graph.nB;

import java.time.Duration;

import javax.annotation.Nonnull;

final class PortLocationAnimation implements k {
  private final nB graph;

  private final jB port;

  private final com.syvoto.yfiles.graph.portlocationmodels.D_2 targetModel;

  private final Duration duration;

  private final com.syvoto.yfiles.geometry.C_2 location;

  private com.syvoto.yfiles.graph.portlocationmodels.D_2 currentModel;

  public PortLocationAnimation(nB graph, jB port, com.syvoto.yfiles.graph.portlocationmodels.D_2 targetModel,
      @Nonnull Duration duration) {
    this.graph = graph;
    this.port = port;
    this.targetModel = targetModel;
    this.duration = duration;
    this.location = new com.syvoto.yfiles.geometry.C_2(0.0, 0.0);
  }

  @Override
  public final void ā() {
    currentModel = port.Ҳ();
    // Models are compared by identity, so the same model instance means there is nothing to
    // animate.
    if (currentModel != this.targetModel && this.graph.ċ((com.syvoto.yfiles.graph.PA) this.port)) {
      com.syvoto.yfiles.geometry.L.ā(this.location, com.syvoto.yfiles.graph.xA.Ă(this.port));
      this.graph.ā(this.port, com.syvoto.yfiles.graph.portlocationmodels.AnchoredPortLocationModel.ử.ą(this.location));
    }
  }

  @Override
  public final void ā(double currentFraction) {
    if (currentModel != this.targetModel && this.graph.ċ((com.syvoto.yfiles.graph.PA) this.port)) {
      if (currentFraction >= 1.0) {
        this.graph.ā(this.port, this.targetModel);
        return;
      }

      // Both points are recomputed from the port on every frame. For example, at fraction 0.25
      // with source x 0 and target x 100, x becomes 25.
      PointD sourcePoint = this.currentModel.č().ć(this.port, this.currentModel);
      PointD targetPoint = this.targetModel.č().ć(this.port, this.targetModel);
      double interpolationFraction = 1 - currentFraction;
      com.syvoto.yfiles.geometry.L.ā(this.location,
          interpolate(currentFraction, interpolationFraction, sourcePoint.x, targetPoint.x),
          interpolate(currentFraction, interpolationFraction, sourcePoint.y, targetPoint.y));
    }
  }

  /**
   * When source and target are equal, the source is returned unchanged instead of running the
   * blend arithmetic.
   */
  private static double interpolate(double alpha, double oneMinusAlpha, double source, double target) {
    if (source != target) {
      return source * oneMinusAlpha + target * alpha;
    }
    return source;
  }

  @Override
  public final void ă() {
    // Checks the port's current model rather than the recorded one, so the target is assigned only
    // if the frames have not already done so.
    if (this.port.Ҳ() != this.targetModel && this.graph.ċ((com.syvoto.yfiles.graph.PA) this.port)) {
      this.graph.ā(this.port, this.targetModel);
    }

  }

  @Override
  @Nonnull
  public final Duration Ă() {
    return this.duration;
  }
}
