/*
 * Extends the temporal file manager with one more domain keyed by BOEING_DOMAIN. It adds that
 * domain's entry to the current and previous version maps, and registers its conversion package
 * and version chain with the version handler. During a state transition it also rewrites a sub
 * domain's version strings so they carry the BOEING_DOMAIN version whenever that version changes.
 * The chain runs from no version to Boeing1 to Boeing2, ending at CURR_BOEING_VERSION, so a new
 * version needs both a constant and a map entry.
 */
package com.drarator.boeing.filing.filer;

import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.VersionHandler;
import com.drarator.aurora.filing.filer.conversions.VersionRelations;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.util.ConfigObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BoeingCoreFileManager extends TemporalFileManager {

	public BoeingCoreFileManager(Dispatcher dispatcher, ConfigObject configObject, String managerId) {
		super(dispatcher, configObject, managerId);
	}
	
	public static final String BOEING_DOMAIN = "boeing";
	/**
	 * Must stay equal to the last target in the chain built by initVersionMap.
	 */
	public static final String CURR_BOEING_VERSION = "Boeing2";
	/**
	 * Null is also the first key of the version map built in initVersionMap.
	 */
	public static final String PREV_BOEING_VERSION = null;

	@Override
	protected Map<String, String> getCurrVersion() {
		Map<String, String> currVersion = super.getCurrVersion();
		currVersion.put(BOEING_DOMAIN, CURR_BOEING_VERSION);
		return currVersion;
	}
	
	@Override
	protected Map<String, String> getPrevVersion() {
		Map<String, String> prevVersion = super.getPrevVersion();
		prevVersion.put(BOEING_DOMAIN, PREV_BOEING_VERSION);
		return prevVersion;
	}

	@Override
	protected VersionHandler createVersionHandler() {
		VersionHandler versionHandler = super.createVersionHandler();

		// Registers the package name under the BOEING_DOMAIN key, then the relations object that
		// supplies the version chain for that domain.
		versionHandler.addConversionFilePackage(BOEING_DOMAIN, "com.drarator.boeing.filing.filer.conversions");
		versionHandler.addVersionRelations(BOEING_DOMAIN, new BoeingVersionRelations(ConfigObject.DOMAIN));
		
		return versionHandler;
	}

	/**
	 * Manages mapping for different Boeing versions.  If you add a new Boeing version, add it here.
	 */
	protected class BoeingVersionRelations extends VersionRelations
	{
		public BoeingVersionRelations(String domain)
		{
			super(domain);			
		}

		@Override
		protected void initVersionMap(String domain)
		{
			// Each entry maps a version to the one after it, starting from the null key. Each
			// reached version also gets a dependency map from the default package key to 57 for
			// Boeing1 and 58 for Boeing2.
			_versionMap = new HashMap<String, String>();
			
			_versionMap.put(null, "Boeing1");
			Map<String, String> dependentOnV57 = new HashMap<String, String>();
			dependentOnV57.put(VersionHandler.DEFAULT_PACKAGE_KEY, "57");
			_dependencies.put("Boeing1", dependentOnV57);
			
			_versionMap.put("Boeing1", "Boeing2");
			Map<String, String> dependentOnV58 = new HashMap<String, String>();
			dependentOnV58.put(VersionHandler.DEFAULT_PACKAGE_KEY, "58");
			_dependencies.put("Boeing2", dependentOnV58);
		}
	}
	
	/**
	 * Used for when time moves from one world state to another; accounts for the Boeing
	 * domain version in the given sub domain's version. Combines them using '_' character
	 * @param currState - the version that the previous domain snapshot was in for this sub domain
	 */
	public void finalizeStateTransitionForBoeingSubDomain(String subDomain, Map<String, List<String>> versionSequence, Map<String, String> currState, Map<String, String> nextState)
	{
		// Example: currState holds BOEING_DOMAIN=Boeing1 and the sub domain Boeing1_7, and
		// nextState holds BOEING_DOMAIN=Boeing2 and 8. Stripping gives 7 and 8, and because the
		// versions differ the stored results are Boeing1_7 and Boeing2_8.
		String boeingPrevState = currState.get(BOEING_DOMAIN);
		String boeingNextState = nextState.get(BOEING_DOMAIN);
		String bombPrevState = currState.get(subDomain);
		// Only the text after the first underscore is kept, so a value prefixed by an earlier
		// transition loses its prefix. The previous value may be null, but nextState must hold a
		// value for the sub domain.
		if (null != bombPrevState && bombPrevState.contains("_"))
		{
			bombPrevState = bombPrevState.substring(bombPrevState.indexOf("_")+1);
		}
		String bombNextState = nextState.get(subDomain);
		if (bombNextState.contains("_"))
		{
			bombNextState = bombNextState.substring(bombNextState.indexOf("_")+1);
		}
		
		// When both BOEING_DOMAIN versions are equal, the stripped values are stored unprefixed. A
		// null version is joined as the text null.
		if (!Objects.equals(boeingPrevState, boeingNextState))
		{
			String refinedPrevState = boeingPrevState + "_" + bombPrevState;
			String refinedNextState = boeingNextState + "_" + bombNextState;
			bombPrevState = refinedPrevState;
			bombNextState = refinedNextState;
		}
		
		// Both maps are changed in place, so the caller sees the rewritten sub domain entries.
		currState.put(subDomain, bombPrevState);
		nextState.put(subDomain, bombNextState);
	}
	
}
