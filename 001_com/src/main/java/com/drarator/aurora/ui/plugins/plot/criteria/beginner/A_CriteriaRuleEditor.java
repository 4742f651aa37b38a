/*
 * Shows the editor for a single criteria rule. A transform panel built by the subclass is docked
 * above a query panel that edits the rule's filter criteria over the data model's activity
 * elements. Query edits reach the rule through a listener on the FilterInfo, which raises the
 * rule's change event only when the rule differs from its last snapshot. Helpers let subclasses
 * set, create or remove transforms of a given type.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.logic.trees.SimpleElementCollection;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaView;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.query.CriteriaChangeListener;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.PassiveFilterInfo;

import javax.swing.JComponent;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public abstract class A_CriteriaRuleEditor extends JComponent
{
	private static final long serialVersionUID = -2594708837254108677L;
	private final CriteriaView _mainView;
	
	public A_CriteriaRuleEditor(CriteriaView mainView)
	{
		_mainView = mainView;
	}
	
	protected CriteriaView getMainView()
	{
		return _mainView;
	}

	public void setRule(CriteriaRule rule)
	{
		// Old children are removed first, so calling setRule again replaces the editor, and
		// passing null leaves the component empty.
		removeAll();
		if (rule != null)
		{
			JComponent transformPanel = buildCriteriaTransformEditPanel(rule);
			FilterInfo filterInfo = new PassiveFilterInfo(
					new SimpleElementCollection("activity", _mainView.getDataModel().getElementsOfType("activity")),
					rule.getCriteriaCoordinator());
			filterInfo.addCriteriaChangeListener(new RuleCriteriaChangeListener(rule));

			JComponent queryPanel = _mainView.getComponentFactory().createQueryPanel(filterInfo, rule.getContext());
			addComponents(transformPanel, queryPanel);
		}
		revalidate();
		repaint();
	}
	
	protected void addComponents(JComponent transformPanel, JComponent queryPanel)
	{
		// The layout is reset on each call. A null transform panel leaves the query panel alone
		// filling the area.
		setLayout(new MigLayout("insets 0,gap 0 0", ""));
		
		if (transformPanel != null)
		{
			add(transformPanel, "dock north");
			add(new JSeparator(), "dock north");
		}
		add(queryPanel, "dock center");

		setBackground(null);
		HighlightedDialog.makeChildrenMatch(this);
	}
	
	protected abstract JComponent buildCriteriaTransformEditPanel(CriteriaRule rule);
	
	protected void setOrCreateTransform(CriteriaRule rule, String type, Object value)
	{
		// Only the first transform of the type is updated, and any others of that type keep their
		// values. If there is none, a new transform is added.
		CriteriaTransform transform = rule.getFirstApplicableTransform(type);
		if (transform != null)
			transform.setValue(value);
		else
			rule.addTransform(new CriteriaTransform(type, value));
	}
	
	protected void removeAllTransformsOfType(CriteriaRule rule, String type)
	{
		// Every transform of the type that the rule reports is removed. If there are none, nothing
		// happens.
		for (CriteriaTransform transform : rule.getAllApplicableTransforms(type))
		{
			rule.removeTransform(transform);
		}
	}
	
	private static class RuleCriteriaChangeListener implements CriteriaChangeListener
	{
		private final CriteriaRule _rule;
		/**
		 * Copy of the rule as of the last reported change, used to tell real edits apart from
		 * edits that return the rule to the same state.
		 */
		private CriteriaRule _originalRule;
		
		public RuleCriteriaChangeListener(CriteriaRule rule)
		{
			_rule = rule;
			_originalRule = _rule.clone();
		}

		@Override
		public void filterSetNameChanged()
		{
			// we don't care
		}

		@Override
		public void criteriaChanged()
		{
			// Comparing against the snapshot suppresses events for edits that end where they
			// began. The snapshot is refreshed after each event, so later comparisons start from
			// the reported state.
			if (!_rule.equals(_originalRule))
			{
				_rule.sendChangeEvent();
				_originalRule = _rule.clone();
			}
		}

		@Override
		public void criteriaReplaced(CriteriaCoordinator newCriteria)
		{
			// A replaced coordinator always fires an event without consulting the snapshot, and
			// the snapshot is left as it was.
			_rule.setCriteriaCoordinator(newCriteria);
			_rule.sendChangeEvent();
		}
	}
}
