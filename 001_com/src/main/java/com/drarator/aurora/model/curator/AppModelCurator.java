package com.drarator.aurora.model.curator;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.ConfigObject;

/**
 * The curator of the application (engine) rules. It works on the same model as the domain's
 * main curator and, for a rule it does not have itself, gives the main curator's rule of that
 * name, so that application rules can call on the domain rules by name.
 */
public class AppModelCurator extends ModelCurator {

	/**
	 * The main curator asked for rules this curator lacks; when it is null, only this curator's
	 * own rules are found.
	 */
	protected final ModelCurator _modelCurator;

	public AppModelCurator(ModelCurator modelCurator, ObjectModel curatedModel, ConfigObject config) {
		super(curatedModel, config);
		_modelCurator = modelCurator;
	}

	@Override
	protected void makeActionHandler() {
		// This runs from the super constructor before _modelCurator is assigned, so it must not
		// use that field.
		setActionHandler(new SchedulingRuleActionHandler());
	}

	/**
	 * @return the application rule of the name, or else the main curator's, or null
	 */
	@Override
	public MessageRule getRule(String ruleName) throws DomainException {
		// Own rules are tried first, so an application rule hides a domain rule of the same name.
		MessageRule rule = super.getRule(ruleName);
		if (rule == null && _modelCurator != null) {
			rule = _modelCurator.getRule(ruleName);
		}
		return rule;
	}
}
