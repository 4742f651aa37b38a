package com.syvoto.yfiles.layout.organic;

/**
 * Cools the temperature linearly from a multiple of the preferred distance down to zero over the maximum number of
 * iterations, and stops after the last iteration or once no node moves noticeably any more. The values come from
 * the {@link ConvergenceSettings} among the stages of the pipeline, or from default settings if there is none.
 */
class DefaultConvergenceCriterion implements ConvergenceCriterion
{
  static ConvergenceSettings getSettings(ForceContext ctx) {
    // The first settings stage wins; otherwise fresh defaults are created on each call.
    for (Object stage : ctx.getPipeline().getStages()) {
      if (stage instanceof ConvergenceSettings) {
        return (ConvergenceSettings) stage;
      }
    }
    return new ConvergenceSettings();
  }

  @Override
  public double computeTemperature(ForceContext ctx) {
    final ConvergenceSettings settings = getSettings(ctx);
    final double initial = settings.getInitialTemperatureFactor() * ctx.getPreferredDistance();
    final int max = Math.max(1, settings.getMaximumIterations());
    // Iteration -1 counts as 0. Example: factor 0.5 and distance 40 start at 20; iteration 100 of
    // 200 gives 10.
    final double progress = Math.min(1, Math.max(0, ctx.getIteration()) / (double) max);
    return initial * (1 - progress);
  }

  @Override
  public boolean isConverged(ForceContext ctx) {
    final ConvergenceSettings settings = getSettings(ctx);
    // Iteration -1 gives done 0, so the movement test cannot stop the run before an iteration has
    // moved nodes.
    final int done = ctx.getIteration() + 1;
    return done >= settings.getMaximumIterations()
        || (done > 0 && ctx.getMaximumMovement() < settings.getMinimumMovement());
  }
}
