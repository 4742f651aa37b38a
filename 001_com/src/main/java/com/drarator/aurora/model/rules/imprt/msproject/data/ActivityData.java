package com.drarator.aurora.model.rules.imprt.msproject.data;

import com.drarator.aurora.util.identifiers.Identifier;

/**
 * A map of microsoft project unique IDs to Aurora IDs (scheduler IDs).
 */
public class ActivityData extends DefaultData<Integer, Identifier> {
	// no op
}
