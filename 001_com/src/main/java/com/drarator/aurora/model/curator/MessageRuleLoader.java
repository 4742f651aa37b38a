package com.drarator.aurora.model.curator;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the set of rules a curator runs. Subclasses list the rules in loadRules, after calling
 * createDefaultLoader, and build each one with a loadRule method.
 */
public abstract class MessageRuleLoader {

	private static final Logger LOGGER = LoggerFactory.getLogger(MessageRuleLoader.class);

	/** the class loader rule classes named by string are loaded with */
	protected ClassLoader _classLoader;

	/**
	 * @return new instances of all the rules, in the order they should be tried. Entries may be
	 * null for rules that could not be built.
	 */
	public abstract List<MessageRule> loadRules();

	/**
	 * Sets the class loader used for rule classes named by string to the one that loaded the
	 * rule classes of the application.
	 */
	protected void createDefaultLoader() {
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		// The context class loader may be null on a thread that has none set, so this class's own
		// loader is the fallback.
		_classLoader = (contextLoader != null) ? contextLoader : MessageRuleLoader.class.getClassLoader();
	}

	/**
	 * Loads the named class and builds a rule from it.
	 *
	 * @return the rule, registered under ruleName, or null (after logging why) if the class is
	 * missing or is not a rule that can be built
	 */
	protected MessageRule loadRule(String ruleName, String className) {
		Class<? extends MessageRule> ruleClass = loadRuleClass(className);
		return (ruleClass == null) ? null : loadRule(ruleName, ruleClass);
	}

	/**
	 * Loads the named rule class with the loader's class loader.
	 *
	 * @return the class, or null (after logging why) if it is missing or is not a MessageRule
	 */
	protected Class<? extends MessageRule> loadRuleClass(String className) {
		// This lets loadRule work even when a subclass never called createDefaultLoader.
		if (_classLoader == null) {
			createDefaultLoader();
		}
		Class<?> ruleClass;
		try {
			// Initializing the class runs its static initializers. A failure there arrives as a
			// LinkageError (ExceptionInInitializerError) and is logged like a missing class.
			ruleClass = Class.forName(className, true, _classLoader);
		} catch (ClassNotFoundException | LinkageError e) {
			LOGGER.error("Could not load rule class " + className, e);
			return null;
		}
		// This is checked first because asSubclass would otherwise throw ClassCastException.
		if (!MessageRule.class.isAssignableFrom(ruleClass)) {
			LOGGER.error("Could not load rule class " + className + ": not a MessageRule");
			return null;
		}
		return ruleClass.asSubclass(MessageRule.class);
	}

	/**
	 * Builds a rule with the class's no-argument constructor.
	 *
	 * @return the rule, registered under ruleName, or null (after logging why) if it cannot be
	 * built
	 */
	protected MessageRule loadRule(String ruleName, Class<? extends MessageRule> ruleClass) {
		try {
			// The class needs a reachable no-argument constructor. A missing one, a lack of
			// access, or an exception thrown by the constructor all end in the catch below.
			MessageRule rule = ruleClass.getDeclaredConstructor().newInstance();
			// This replaces the simple class name, so the curator keys the rule by ruleName.
			rule.setRuleName(ruleName);
			return rule;
		} catch (ReflectiveOperationException | RuntimeException e) {
			LOGGER.error("Could not instantiate rule " + ruleName + " (" + ruleClass.getName() + ")", e);
			return null;
		}
	}
}
