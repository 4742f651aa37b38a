/*
 * Breaks ties when an activity identifier matches several candidates by preferring one whose
 * activity lies in a flow with the same line number as the context activity. Every element and
 * flow is looked up in the shared GUI data model.
 */
package com.drarator.boeing.ui.logic.stringparser;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.ActivityIdentifierParser;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.logic.element.BoeingFlowWrapper;

import java.util.List;

public class BoeingActivityIdentifierParser extends ActivityIdentifierParser 
{
	protected Identifier findDomainSpecificMatch(List<Identifier> possibleMatches,
		Identifier contextId)
	{
		// Returns the first candidate in list order that passes the check, or null when none does,
		// which includes an empty list.
		for (Identifier possibleMatch : possibleMatches)
		{
			if (haveSameLineNumber(possibleMatch, contextId))
				return possibleMatch;
		}
		return null;
	}
	
	private boolean haveSameLineNumber(Identifier possibleMatchId,
				Identifier targetId)
	{
		GuiModelElementWrapper target = GuiFacade.getGuiDataModel().getElement(targetId);
		GuiModelElementWrapper possibleMatch = 
			GuiFacade.getGuiDataModel().getElement(possibleMatchId);
		// Anything other than an activity on either side, or an activity with no flow, is never a
		// match.
		if (!"activity".equals(target.getElementType()) ||
			!"activity".equals(possibleMatch.getElementType()))
		{
			return false;
		}
		Identifier targetFlowId = ((ActivityWrapper) target).getFlow();
		Identifier possibleMatchFlowId = ((ActivityWrapper) possibleMatch).getFlow();
		if (targetFlowId == null || possibleMatchFlowId == null)
			return false;
		// The flows are cast to BoeingFlowWrapper, so both activities must belong to Boeing flows.
		BoeingFlowWrapper targetFlow =
			(BoeingFlowWrapper) GuiFacade.getGuiDataModel().getElement(targetFlowId);
		BoeingFlowWrapper possibleMatchFlow =
			(BoeingFlowWrapper) GuiFacade.getGuiDataModel().getElement(possibleMatchFlowId);
		// Objects.equal treats two null line numbers as equal, so two flows without line numbers
		// count as a match.
		return Objects.equal(targetFlow.getLineNumber(),
							 possibleMatchFlow.getLineNumber());
	}
}
