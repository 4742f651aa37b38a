/*
 * Maps integer keys to identifiers using only the inherited map behavior.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data;

import com.drarator.aurora.util.identifiers.Identifier;

public class ResourceData extends DefaultData<Integer, Identifier> {
	// no op
}
