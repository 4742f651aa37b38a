package com.drarator.aurora.engine;

import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.MessageRuleLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A message rule loader that loads rules of the Aurora engine.
 * 
 *
 */
public class AuroraRuleLoader extends MessageRuleLoader {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<MessageRule> loadRules() {
		// Called before any rule is loaded so loadRule has a loader to use.
		createDefaultLoader();
		
		List<String> packages = new ArrayList<String>();
		List<String[]> ruleClasses = new ArrayList<>();
		
		// Subclasses append packages and rule-class arrays; entry i of each list must correspond,
		// and both lists need the same length.
		getPackages(packages);
		getRuleClasses(ruleClasses);

		LinkedList<MessageRule> rules = new LinkedList<MessageRule>();
		Set<String> loadedRuleNames = new HashSet<String>();

		//loop through all the packages from last to first
		//this ensures that rules in the subclass versions are loaded
		// 	instead of rules in the superclass versions
		for(int i = packages.size() - 1; i >= 0; i--) {
			//loop through all the classes from last to first, adding each at the front
			//this keeps the rules in their listed order
			for (int j=ruleClasses.get(i).length-1; j >=0; j--) {
				String ruleName = ruleClasses.get(i)[j];
				// Names are matched without their package, so a duplicate name is loaded only
				// once.
				if(loadedRuleNames.add(ruleName)) {
					MessageRule newRule = loadRule(ruleName,
							packages.get(i) + "." + ruleName);
					// Adding at the front while walking backwards keeps the final list in listed
					// order.
					rules.addFirst(newRule);
				}
			}
		}
		return rules;
	}

	protected void getPackages(List<String> packages) {
		packages.add("com.drarator.aurora.engine.rules");
	}

	protected void getRuleClasses(List<String[]> rules) {
		rules.add(RULE_CLASSES);
	}


	private static final String [] RULE_CLASSES = {
			"CreateAuroraActivity",
			"CreateAuroraFlow",
			"CreateAuroraTaskBatch",
			"EditAuroraTask",
			"DestroyAuroraTask",
			"CreateAuroraResource",
			"DestroyAuroraResource",
			"EditAuroraResource",
			"CreateAuroraRoe",
			"EditAuroraRoe",
			"DestroyAuroraRoe",
			"CreateAuroraConstraint",
			"DestroyAuroraConstraint",
			"EditAuroraConstraint",
			"ConvertAuroraRoutine",
			"CreateAuroraCalendar",
			"EditAuroraCalendar",
			"DestroyAuroraCalendar",
			"ConvertAuroraHolidaySet",
			"CreateAuroraExceptionSet",
			"EditAuroraExceptionSet",
			"DestroyAuroraExceptionSet",
			"CreateAuroraCapacityRoutine",
			"EditAuroraCapacityRoutine",
			"DestroyAuroraCapacityRoutine",
			"ConvertResourceSet",
			"BypassToBaseApp",
			"AurUpdateInstance",
			"EditResourceAssignments",
			"AddAuroraProperty",
			"RemoveAuroraProperty",
			"ForwardAuroraMessage",
			"AurUpdateSchedulingStatus",
			"AurDoneScheduling",
			"StartSendingAurScheduleInfo",
			"DoneSendingAurScheduleInfo",
			"DoneAurOptimizing",
			"AurUpdateConflicts",
			"RestoreAuroraState",
			"ChangeActivityFlow",
			"GetAuroraProfile",
			"CreateAuroraConstraintGroup",
			"CreateAuroraConstraintGroupOption"};


}
