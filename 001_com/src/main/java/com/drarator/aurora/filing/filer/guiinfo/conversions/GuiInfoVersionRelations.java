/*
 * Maps each GUI info file version key to the version it converts into next, from "null" for files
 * without a version up to "41". Following the map step by step gives the full upgrade path for any
 * stored file. The domain given to initVersionMap decides whether version 24 passes through an
 * extra "24L" step.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.filing.filer.conversions.VersionRelations;
import com.drarator.aurora.util.ConfigObject;

/**
 * This class is used to translate between different versions of the GuiInfo files.
 * 
 */
public class GuiInfoVersionRelations extends VersionRelations {

	public GuiInfoVersionRelations () {
		super(ConfigObject.DOMAIN);
	}
	
	@Override
	protected void initVersionMap(String domain) {
		_versionMap.put("null", "1");
		_versionMap.put("12", "13");
		_versionMap.put("13", "14");
		// Versions 1 and 2 join the main chain late: "1" goes straight to "14" and "2" to "15",
		// then follow the ordinary steps.
		_versionMap.put("1", "14");
		_versionMap.put("14", "15");
		_versionMap.put("2", "15");
		_versionMap.put("15", "16");
		_versionMap.put("16", "17");
		_versionMap.put("17", "18");
		_versionMap.put("18", "19");
		_versionMap.put("19", "20");
		_versionMap.put("20", "21");
		_versionMap.put("21", "22");
		_versionMap.put("22", "23");
		_versionMap.put("23", "24");
		// Only the "Lear" domain sends 24 through 24L, so its files take two steps to reach 25
		// instead of one.
		if ("Lear".equals(domain)) {//special treatment for this domain
			_versionMap.put("24", "24L");
			_versionMap.put("24L", "25");
		} else {
			_versionMap.put("24", "25");
		}
		_versionMap.put("25", "26");
		_versionMap.put("26", "27");
		_versionMap.put("27", "28");
		_versionMap.put("28", "29");
		_versionMap.put("29", "30");
		_versionMap.put("30", "31");
		_versionMap.put("31", "32");
		_versionMap.put("32", "33");
		_versionMap.put("33", "34");
		_versionMap.put("34", "35");
		_versionMap.put("35", "36");
		_versionMap.put("36", "37");
		_versionMap.put("37", "38");
		_versionMap.put("38", "39");
		_versionMap.put("39", "40");
		_versionMap.put("40", "41");
	}
}
