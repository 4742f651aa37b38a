/*
 * Manufacturing preprocessor that adds Boeing duration verification and new-job verification after
 * the inherited steps, and reports that the primary identifier property is used.
 */
package com.drarator.boeing.analysis.errorchecking.preschedule;

import com.drarator.aurora.functions.analysis.preschedule.ManufacturingPreprocessor;
import com.drarator.aurora.util.ConfigObject;

public class BoeingPreprocessor extends ManufacturingPreprocessor {

  public BoeingPreprocessor(ConfigObject config) {
    super(config);
  }

  @Override
  protected void initializePreprocessingSteps() {
    super.initializePreprocessingSteps();
    // The inherited steps are initialized first, then these two steps are added.
    addStep(new BoeingDurationPropertyVerifier(this));
    addStep(new NewJobVerifier(this));
  }

  @Override
  public boolean usePrimaryIdentifierProperty() {
    return true;
  }
}
