/*
 * Builds a translation map by registering, in its constructor, seven label pairs with the base
 * TranslationMap.
 */
package com.drarator.boeing;

import com.drarator.aurora.util.terminology.TranslationMap;

/**
 * Translation specialization specific to the customer terminology
 */
public class BoeingTranslationMap extends TranslationMap {

	public BoeingTranslationMap() {
		super();
		// Entries are added only after super() returns, so the base map's own setup runs before
		// them.
		addEntry("flow time", "flow duration");
		addEntry("max flow time", "max flow time (days)");
		addEntry("project end date", "planned project end date");
		addEntry("compressed percent", "compression factor");
		addEntry("importance", "is strict precedence");
		addEntry("intermediate layer property value", "container ID");
		addEntry("days duration", "active duration");	
	}

}
