/*
 * Resets the four cached round-trip globals (project file, activity, resource and calendar maps)
 * to null after import. The project list it receives is not read.
 */
package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;

import java.util.List;

import net.sf.mpxj.ProjectFile;

/**
 * Clears the cached project file and the cached activity, resource and calendar maps.
 */
public class ClearRoundTrip implements I_PostImport {

	protected SchedulingRuleActionHandler srah;

	public ClearRoundTrip(SchedulingRuleActionHandler inRAH) {

		srah = inRAH;

	}

	@Override
	public void process(List<ProjectFile>  projects) throws DomainException {
		srah.setGlobal("cached project file", null);
		srah.setGlobal("cached activity map", null);
		srah.setGlobal("cached resource map", null);
		srah.setGlobal("cached calendar map", null);
	}		
}
