/*
 * Adds three two-way class-name rewrites for the v37 to v38 step on top of the superclass entries.
 * The outgoing keys name classes in a different package tree from the names the incoming map
 * returns, so each name comes back renamed.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

public class Version_v37_v38_NameMap extends NameMap {

	private static final String CONVERTER = FileConverter_v37_v38.class.getName();
	
	@Override
	protected void initToClassHash() {
		super.initToClassHash();
		
		_toConvMapping.put("com.drarator.aurora_medres.ui.logic.classification.Classification",
									CONVERTER+"$Classification");
		_toConvMapping.put("com.drarator.aurora_medres.ui.view.SchedulingResultsState",
							CONVERTER+"$SchedulingResultsState");
		// The key's class maps to a converter class named NavTreeTabState, and the reverse entry
		// returns plugins.navtreetab.NavTreeTabState, so this round trip changes the simple name
		// too.
		_toConvMapping.put("com.drarator.aurora_medres.ui.view.MainMedResTabState",
				CONVERTER+"$NavTreeTabState");

	}

	@Override
	protected void initFromClassHash() {
		super.initFromClassHash();
		
		_fromConvMapping.put(CONVERTER+"$Classification",
								 "com.drarator.aurora.ui.logic.classification.Classification");
		_fromConvMapping.put(CONVERTER+"$SchedulingResultsState",
				"com.drarator.aurora.ui.view.SchedulingResultsState");
		_fromConvMapping.put(CONVERTER+"$NavTreeTabState",
				"com.drarator.aurora.ui.plugins.navtreetab.NavTreeTabState");
	}

}
