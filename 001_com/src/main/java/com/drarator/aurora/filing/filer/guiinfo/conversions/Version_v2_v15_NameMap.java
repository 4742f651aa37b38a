package com.drarator.aurora.filing.filer.guiinfo.conversions;

/** A NameMap that serves v2 files. */
public class Version_v2_v15_NameMap extends Version_v14_v15_NameMap {

	/** Instantiates a NameMap. */
	public Version_v2_v15_NameMap() { }
}
