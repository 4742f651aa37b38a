/*
 * Collects requirements as alternatives under one requirement labelled "OR" with value 0.0, filled
 * through addAlternative.
 */
package com.drarator.boeing.filing.fileimport;

import java.util.ArrayList;

/**
 * Requirement containing an alternatives list.
 *
 */
public class AlternativeResourceRequirements extends ResourceRequirement {

	protected ArrayList<ResourceRequirement> _alternatives = new ArrayList<ResourceRequirement>();
	
	public AlternativeResourceRequirements() {
		super("OR", 0.0);
	}

	protected void addAlternative(ResourceRequirement req) {
		_alternatives.add(req);
	}
	
}
