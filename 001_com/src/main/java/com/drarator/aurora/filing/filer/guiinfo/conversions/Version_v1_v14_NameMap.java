/*
 * Reuses the v13_v14 name map unchanged, adding no entries or overrides.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

public class Version_v1_v14_NameMap extends Version_v13_v14_NameMap {

	/** Instantiates a NameMap. */
	public Version_v1_v14_NameMap() { }

}
