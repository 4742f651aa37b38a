package com.drarator.boeing.engine;

import com.drarator.aurora.engine.AuroraRuleLoader;

import java.util.List;

/**
 * Extends the base rule loader so the base packages and rule classes are registered first, with
 * this project's rules appended after them.
 */
public class BoeingAuroraRuleLoader extends AuroraRuleLoader{

	private static final String [] BOEING_RULES = {
		// Custom create rules (These are for initialization actions)
		"CreateAuroraActivity","CreateAuroraFlow",
		"CreateAuroraRoe",
		"ConvertResourceSet",
		
		// Custom edit rules (These do additional work on top of what is passed in)
		"EditAuroraTask",
		"EditAuroraRoe",
		
		// Custom update rule (updates basic info and processes auto updating information)
		"AurUpdateInstance"
	};
	
	@Override
	protected void getPackages(List<String> packages) {
		super.getPackages(packages);
		// Rule names in BOEING_RULES are resolved against this package, so it has to be added
		// alongside the base packages.
		packages.add("com.drarator.boeing.engine.rules");
	}

	@Override
	protected void getRuleClasses(List<String[]> rules) {
		super.getRuleClasses(rules);
		rules.add(BOEING_RULES);
	}

	
}
