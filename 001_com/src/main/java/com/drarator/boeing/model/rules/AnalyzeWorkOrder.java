package com.drarator.boeing.model.rules;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.boeing.ui.view.reports.ConstraintActualsSatisfactionReport;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Analyzes the constraints of the domain model to see if there are any cases of <b>out of order assembly</b>.
 * Such cases are indicated by an active precedence's satisfaction being <b>false</b>.<br />
 * 
 * <b>POST CONDITION</b> the <code>is out of order</code> property of each activity reflects whether the activity
 * is the second element of an unsatisfied active constraint.
 */
public class AnalyzeWorkOrder extends SchedulingMessageRule
{
	public AnalyzeWorkOrder()
	{
		super("Not Triggered");
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException
	{
		analyzeOutOfOrderStatus(srah);
	}

	/**
	 * Flags each activity that is the second element of an unsatisfied active constraint, writes
	 * only the flags that changed, and returns the flagged set.
	 */
	public Set<ModelElement> analyzeOutOfOrderStatus(SchedulingRuleActionHandler srah)
            throws DomainException
	{
		ConstraintActualsSatisfactionReport.ConstraintAnalysisHelper helper =
				new ConstraintActualsSatisfactionReport.ConstraintAnalysisHelper(true, CoreFacade
				.getDomainModel());
		List<ConstraintActualsSatisfactionReport.ConstraintSatisfactionRow> constraintSatisfactionInfo = helper
				.analyzeConstraintSatisfactionVsDates(CoreFacade.getDomainModel());
		Set<ModelElement> outOfOrderActs = new HashSet<ModelElement>();

		for (ConstraintActualsSatisfactionReport.ConstraintSatisfactionRow constraintInfo : constraintSatisfactionInfo)
			updateOutOfOrderInfo(srah, constraintInfo, outOfOrderActs);

		for (ModelElement act : srah.getElementsOfType("activity"))
		{
			// Activities without the property are skipped, so they are never flagged even when
			// they appear in the returned set.
			if (!act.hasProperty("is out of order"))
				continue;
			Boolean wasOutOfOrder = (Boolean) act.getPropertyValue("is out of order");
			boolean isOutOfOrder = outOfOrderActs.contains(act);
			// Only changed flags are edited, which keeps edit messages to the minimum.
			if (wasOutOfOrder.booleanValue() != isOutOfOrder)
				try
				{
					EditUtilities.editActivity(srah, act.getId(), "is out of order", isOutOfOrder);
				}
				catch (Exception e)
				{
					// A failed edit is reported and the loop goes on, so one bad activity does not
					// stop the others from updating.
					CentralExceptionHandler.forServer().handleException(e);
				}
		}

		return outOfOrderActs;
	}

	protected void updateOutOfOrderInfo(SchedulingRuleActionHandler srah,
            ConstraintActualsSatisfactionReport.ConstraintSatisfactionRow constraintInfo,
            Set<ModelElement> outOfOrderActs)
            throws DomainException
	{
		// Unsatisfied but inactive constraints are ignored; only the second element of an active
		// violated constraint is marked.
		if (constraintInfo.isSatisfied()) return;
		if (!constraintInfo.isActive()) return;

		outOfOrderActs.add((ModelElement) constraintInfo.getSecond());
	}
}
