/*
 * Parameter defaults and the string keys that name each optimization setting.
 */
package com.drarator.aurora.ui.view.optimization;

public interface ResourceOptimizationConstants {
  double DEFAULT_MIN_UNIT = 1;
  int DEFAULT_MAX_ITER = 25;
  String MAX_ITER = "maxIter";
  String MIN_UNIT = "minUnit";
  String USE_STEP_SEARCH = "useStepSearch";
  String USE_PREVIOUS_RUN = "usePreviousRun";
  String USE_SHIFT_OPTIMIZATION = "useShiftOptimization";
}
