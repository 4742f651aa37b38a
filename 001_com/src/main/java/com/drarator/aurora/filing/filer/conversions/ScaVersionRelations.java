/*
 * Defines the chain of file versions: each key maps to the version that follows it, and
 * getNextVersion moves one step per call.
 */
package com.drarator.aurora.filing.filer.conversions;

import java.util.HashMap;

public class ScaVersionRelations extends VersionRelations
{

	public ScaVersionRelations(String domain)
	{
		super(domain);
	}

	@Override
	protected void initVersionMap(String domain)
	{
		// This replaces the empty map made by the base constructor, and the domain argument is not
		// used. A walk from "9" goes to 10 and then 11, then stops because "11" has no entry and
		// getNextVersion returns null. No key leads to "12", so a later walk must start at 12 or
		// above.
		_versionMap = new HashMap<>();
		_versionMap.put("0", "1");

		_versionMap.put("1", "2");
		_versionMap.put("2", "3");
		_versionMap.put("3", "4");
		_versionMap.put("4", "5");
		_versionMap.put("5", "6");
		_versionMap.put("6", "7");
		_versionMap.put("7", "8");
		_versionMap.put("8", "9");
		_versionMap.put("9", "10");
		_versionMap.put("10", "11");
		// v11 not defined
		_versionMap.put("12", "13");
		_versionMap.put("13", "14");
		_versionMap.put("14", "15");
		_versionMap.put("15", "16");
		_versionMap.put("16", "17");
		_versionMap.put("17", "18");
		_versionMap.put("18", "19");
		_versionMap.put("19", "20");
		_versionMap.put("20", "21");
		_versionMap.put("21", "22");
		_versionMap.put("22", "23");
		_versionMap.put("23", "24");
		_versionMap.put("24", "25");
		_versionMap.put("25", "26");
		_versionMap.put("26", "27");
		_versionMap.put("27", "28");
		_versionMap.put("28", "29");
		_versionMap.put("29", "30");
		_versionMap.put("30", "31");
		_versionMap.put("31", "32");
		_versionMap.put("32", "33");
		_versionMap.put("33", "34");
		// Two keys can share a successor: both "33" and "33b" lead to "34".
		_versionMap.put("33b", "34");
		_versionMap.put("34", "35");
		_versionMap.put("35", "36");
		_versionMap.put("36", "37");
		_versionMap.put("37", "38");
		_versionMap.put("38", "39");
		_versionMap.put("39", "40");
		// Version 40 moves straight to 42 and skips 41, and a file already at 41 also moves to 42.
		_versionMap.put("40", "42");
		_versionMap.put("41", "42");
		_versionMap.put("42", "43");
		_versionMap.put("43", "44");
		_versionMap.put("44", "45");
		_versionMap.put("45", "46");
		_versionMap.put("46", "47");
		_versionMap.put("47", "48");
		_versionMap.put("48", "49");
		_versionMap.put("49", "50");
		_versionMap.put("50", "51");
		_versionMap.put("51", "52");
		_versionMap.put("52", "53");
		_versionMap.put("53", "54");
		_versionMap.put("54", "55");
		_versionMap.put("55", "56");
		_versionMap.put("56", "57");
		// The chain ends here, because "58" has no entry and so no step follows it.
		_versionMap.put("57", "58");
	}
	
}
