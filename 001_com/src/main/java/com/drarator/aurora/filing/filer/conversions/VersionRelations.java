package com.drarator.aurora.filing.filer.conversions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a one-step successor for each version, plus dependency maps keyed by target version.
 */
public abstract class VersionRelations
{

	protected HashMap<String, String> _versionMap;
	protected HashMap<String, Map<String, String>> _dependencies;
	
	public VersionRelations(String domain)
	{
		_versionMap = new HashMap<String, String>();
		_dependencies = new HashMap<String, Map<String, String>>();
		// Called from the constructor, before subclass field initializers run. Overrides must not
		// rely on subclass fields.
		initVersionMap(domain);
	}
	
	protected abstract void initVersionMap(String domain); 

	/**
	 * Returns the next version for a given version; null if no next version exists.
	 */
	public String getNextVersion(String currVersion)
	{
		return _versionMap.get(currVersion);
	}
	
	/**
	 * Returns the dependencies registered for the target version, or an empty
	 * map if there are none.
	 */
	public Map<String, String> getDependencies(String targetVersion)
	{
		// On a miss, a fresh empty map is returned and writes to it are not stored. A registered
		// map is returned directly, so writes to it change the stored entry.
		Map<String, String> dependencies = _dependencies.get(targetVersion);
		if (dependencies == null)
			return new HashMap<String, String>();
		return dependencies;
	}

	public void finalizeStateTransition(Map<String, List<String>> versionSequence, Map<String, String> currState, Map<String, String> nextState)
	{
		//for subclasses that want to do post-processing on state data
	}
	
}
