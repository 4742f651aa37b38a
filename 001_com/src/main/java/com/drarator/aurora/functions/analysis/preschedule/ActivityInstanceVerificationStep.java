/*
 * Checks each element in the "activity" group as an Activity and hands it to
 * activityIsValidForScheduling, which subclasses implement. The constructor passes the single
 * group name "activity" and true to the parent.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ActivityInstanceVerificationStep extends
		ModelElementVerificationStep {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(ActivityInstanceVerificationStep.class);
	
	public ActivityInstanceVerificationStep(
			SchedulingPreprocessor preprocessor) {
		super(preprocessor, Collections.singleton("activity"), true);
	}

	@Override
	public boolean isValidForScheduling(ModelElement element) {
		// An element that is not an Activity is logged and counted as valid, so a mistyped entry
		// cannot fail this step.
		if (!(element instanceof Activity)) {
			LOGGER.warn("Non-activity element is in the datamodel as an activity: {}", element.getName());
			return true;
		}
		return activityIsValidForScheduling((Activity) element);
	}

	protected abstract boolean activityIsValidForScheduling(Activity act);
}
