package com.drarator.aurora.domain.temporal;

import com.drarator.aurora.util.terminology.TerminologyManager;

/**
 * TerminologyManager specifically for temporal.
 * <p>
 * Temporal could use the base TerminologyManager in many cases - but
 * temporal wants to use the Task keyword instead of flow.  So here we
 * override.
 * <p>
 * If Temporal also wishes to come up with Temporal-specific types and/
 * or conventions for configurable terminology mapping, the methods
 * initTypeTranslations and initKeysByType can be overridden.
 */
public class TemporalTerminologyManager extends TerminologyManager {

	@Override
	protected void initTypeTranslations() {
		super.initTypeTranslations();
		// Type "flow" is shown to the user as "Task", added after the base translations.
		addTypeTranslation("flow", "Task");
	}

	@Override
	protected void initKeysByType() {
		// empty - currently temporal doesn't have any "convention" keys
	}

}
