/*
 * Receives rule add, remove, reorder and in-place change events from CriteriaModel; clearRules
 * sends one ruleRemoved per rule.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

public interface CriteriaModelListener {
	public void ruleAdded(CriteriaRule newRule);
	public void ruleRemoved(CriteriaRule oldRule);
	public void ruleReordered(CriteriaRule rule, int origIndex, int newIndex);
	public void ruleChanged(CriteriaRule rule);
}
