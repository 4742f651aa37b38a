/*
 * Decides, from a CriteriaModel's ordered rules, whether an element passes filtration and which
 * transforms apply to it. passesFilters walks the model's rule list in order and stops at the
 * first decisive match. The two transform lookups instead read the model's per-transform index,
 * which only reflects rules as of the model's last cache rebuild. The ctx parameter is not read by
 * any of the three methods.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class CriteriaLogic {
	private CriteriaModel _model;
	
	public CriteriaLogic(CriteriaModel model) {
		_model = model;
	}
	
	protected CriteriaModel getModel() {
		return _model;
	}

	/**
	 * Disabled rules and unknown filtration types are skipped without touching count, and with no
	 * enabled rules the answer is true. Only the first enabled inclusion or exclusion rule sets
	 * the default. For an element matching nothing, rules [exclusion A, inclusion B] give true
	 * because count is already 1 at B, while [inclusion B, exclusion A] give false.
	 */
	public boolean passesFilters(GuiModelElementWrapper el, CriteriaContext ctx) {
		boolean defaultAnswer = true; /* default answer becomes false when the first enabled inclusion/exclusion rule is an inclusion */
		int count = 0;
		
		for (CriteriaRule rule : this._model.getRules()) {
			if (!rule.isEnabled())
				continue;
			
			String filtrationType = rule.getFiltrationType();
			if (CriteriaModel.INCLUSION.equals(filtrationType)) {
				if (rule.getCriteriaCoordinator().passesFilters(el)) {
					return true;
				}
				if (count == 0) {
					defaultAnswer = false;
				}
				count++;
			}
			else if (CriteriaModel.EXCLUSION.equals(filtrationType)) {
				if (rule.getCriteriaCoordinator().passesFilters(el)) {
					return false;
				}
				count++;
			}
			else if (CriteriaModel.STRONG_INCLUSION.equals(filtrationType)) {
				// A strong inclusion ends the walk with its own verdict, so rules after it are
				// never consulted.
				return rule.getCriteriaCoordinator().passesFilters(el);
				
			}
		}
		
		return defaultAnswer;
	}
	
	/**
	 * Order follows the index, which is rule order and then transform order within each rule; the
	 * result is empty when nothing matches.
	 */
	public List<CriteriaTransform> findApplicableTransforms(GuiModelElementWrapper el, String transformType, CriteriaContext ctx) {
		List<CriteriaTransform> answer = new ArrayList<CriteriaTransform>();
		for (Pair<CriteriaRule, CriteriaTransform> rulePair : this._model.getRulesByTransform(transformType)) {
			CriteriaRule rule = rulePair.getFirst();
			CriteriaTransform transform = rulePair.getSecond();
			
			if (rule.isEnabled() && rule.getCriteriaCoordinator().passesFilters(el)) {
				answer.add(transform);
			}
		}
		
		return answer;
	}
	
	/**
	 * The first matching pair wins, and null is returned when none does. The cast is unchecked, so
	 * a wrong T surfaces as a ClassCastException at the caller's assignment.
	 */
	public <T> T findFirstApplicableTransformValue(GuiModelElementWrapper el, String transformType, CriteriaContext ctx) {
		for (Pair<CriteriaRule, CriteriaTransform> rulePair : this._model.getRulesByTransform(transformType)) {
			CriteriaRule rule = rulePair.getFirst();
			CriteriaTransform transform = rulePair.getSecond();
			
			if (rule.isEnabled() && rule.getCriteriaCoordinator().passesFilters(el)) {
				return (T) transform.getValue();
			}
		}
		
		return null;
	}
	
}
