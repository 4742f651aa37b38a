package com.drarator.aurora.model.curator;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.util.ConfigObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a set of message rules on an object model. Each message it processes is offered to every
 * rule in load order, and each rule that is triggered by it fires, acting on the model through
 * the curator's RuleActionHandler.
 * <p>
 * The domain model switches a curator on and off through its activity manager (for instance off
 * while a file is loaded); a disabled curator is simply not given messages.
 */
public class ModelCurator {

	private static final Logger LOGGER = LoggerFactory.getLogger(ModelCurator.class);

	protected ObjectModel _curatedModel;
	protected ConfigObject _config;
	protected RuleActionHandler _actionHandler;

	/** the rules by the names they were loaded under, in load order */
	protected final Map<String, MessageRule> _rules = new LinkedHashMap<String, MessageRule>();

	protected DomainModel.ActivityManager _activityManager;
	protected boolean _enabled = true;

	public ModelCurator(ObjectModel curatedModel, ConfigObject config) {
		_curatedModel = curatedModel;
		_config = config;
		// Overrides run before any subclass constructor body, so they must not rely on subclass
		// fields. _curatedModel is assigned first because setActionHandler hands it to the
		// handler.
		makeActionHandler();
	}

	/**
	 * Creates the action handler the rules act through. Subclasses that run rules needing a
	 * particular handler override this.
	 */
	protected void makeActionHandler() {
		setActionHandler(new RuleActionHandler());
	}

	/**
	 * Sets the action handler and points it at this curator and its model.
	 */
	protected void setActionHandler(RuleActionHandler actionHandler) {
		_actionHandler = actionHandler;
		_actionHandler.initialize(this, _curatedModel);
	}

	public RuleActionHandler getActionHandler() {
		return _actionHandler;
	}

	/** Same as {@link #getActionHandler()}. */
	public RuleActionHandler getRuleActionHandler() {
		return _actionHandler;
	}

	public ObjectModel getCuratedModel() {
		return _curatedModel;
	}

	/**
	 * Makes the curator (and its action handler) work on another model, e.g. after a file was
	 * loaded into a new object model. The rules are kept.
	 */
	public void setCuratedModel(ObjectModel curatedModel) {
		_curatedModel = curatedModel;
		_actionHandler.initialize(this, curatedModel);
	}

	public DomainModel.ActivityManager getActivityManager() {
		return _activityManager;
	}

	public void setActivityManager(DomainModel.ActivityManager activityManager) {
		_activityManager = activityManager;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	/**
	 * Replaces the rules by those of the loader and initializes them. All rules are registered
	 * before the first is initialized, since a rule may look up a later one by name there. A rule
	 * that fails to initialize is logged and left out.
	 */
	public void loadRules(MessageRuleLoader ruleLoader) {
		// The old rules are dropped even when the loader is null, which leaves the curator with
		// none.
		_rules.clear();
		if (ruleLoader == null) {
			return;
		}
		// Null entries are skipped. A later rule with a name already used replaces the earlier one
		// but keeps that one's place in the order.
		for (MessageRule rule : ruleLoader.loadRules()) {
			if (rule != null) {
				_rules.put(rule.getRuleName(), rule);
			}
		}
		// This loops over a copy, so a rule that fails can be removed from _rules inside the loop.
		for (MessageRule rule : getRules()) {
			try {
				rule.initialize(_actionHandler, _config);
			} catch (DomainException e) {
				LOGGER.error("Could not initialize rule " + rule, e);
				_rules.remove(rule.getRuleName());
			}
		}
	}

	/**
	 * Initializes the loaded rules again (for a reset model), keeping the rule objects. If no
	 * rules are loaded yet, they are loaded from the loader.
	 *
	 * @throws DomainException if a rule cannot be initialized
	 */
	public void reinitRules(MessageRuleLoader ruleLoader) throws DomainException {
		if (_rules.isEmpty()) {
			loadRules(ruleLoader);
			return;
		}
		// The loop stops at the first rule that throws. The rules before it are already
		// re-initialized, and the failing one stays loaded.
		for (MessageRule rule : _rules.values()) {
			rule.initialize(_actionHandler, _config);
		}
	}

	/**
	 * @return the rule loaded under the name, or null if there is none
	 * @throws DomainException if a subclass cannot look the rule up
	 */
	public MessageRule getRule(String ruleName) throws DomainException {
		return _rules.get(ruleName);
	}

	/**
	 * @return the loaded rules, in load order
	 */
	public List<MessageRule> getRules() {
		// This returns a copy, so callers may change it, and the rules may change while the copy
		// is iterated.
		return new ArrayList<MessageRule>(_rules.values());
	}

	/**
	 * Fires every rule the message triggers, in load order.
	 *
	 * @throws DomainException from a rule; the rules after it are not tried
	 */
	public void processMessage(AuroraMessage msg) throws DomainException {
		// Looping over a copy keeps this pass unchanged even if a firing rule changes the rule
		// set.
		for (MessageRule rule : getRules()) {
			if (rule.isTriggered(_actionHandler, msg)) {
				_actionHandler.fireRuleWithChangeTracking(rule, msg);
			}
		}
	}

	/**
	 * @return the value of the global variable of the curated model, or null if it is not set
	 */
	public <T> T getGlobal(String varName) throws DomainException {
		return _actionHandler.getGlobal(varName);
	}
}
