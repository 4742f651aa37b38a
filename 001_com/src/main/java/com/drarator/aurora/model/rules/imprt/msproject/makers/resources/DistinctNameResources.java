/*
 * Wraps another resource maker so that each resource name is created at most once. Names already
 * in the model, and names made during this import, map to their identifiers and are reused.
 * prepare must run before makeResource for existing resources to be found.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.resources;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Resource;

/**
 * Decorator that, for Aurora, will ensure that each prepared resource has a distinct name
 */
public class DistinctNameResources implements I_ResourceMaker {

	protected I_ResourceMaker maker;
	protected SchedulingRuleActionHandler srah;

	protected Map<String, Identifier> resByName;


	public DistinctNameResources(SchedulingRuleActionHandler inRAH, I_ResourceMaker inMaker) {

		srah = inRAH;
		maker = inMaker;
		resByName = new HashMap<String, Identifier>();

	}

	@Override
	public void prepare() {
		resByName.clear();
		try{
			for (Identifier resId : srah.getResourceInstances()) {
				String resName= (String) srah.getPropertyValueSingle(resId, "name");
				// When the model holds duplicate names, the last one listed wins. On a
				// DomainException the map may be only partly filled.
				resByName.put(resName, resId);
			}
		} catch (DomainException e) {e.printStackTrace();}
	}

	@Override
	public Identifier makeResource(ProjectFile project, Resource res) throws DomainException {

		Identifier existingResId = resByName.get(res.getName());
		if (existingResId == null) {
			Identifier newId = maker.makeResource(project, res);
			// A null id from the inner maker is stored too, but get then returns null, so the next
			// request with that name calls the maker again.
			resByName.put(res.getName(), newId);
			return newId;
		}
		else {
			return existingResId;
		}

	}	
}
