package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.List;

/**
 * Identifier parser for activities. When several activities match, prefers
 * one that lies in the same flow as the activity being edited.
 */
public class ActivityIdentifierParser extends IdentifierParser
{

	@Override
	protected Identifier selectBestParseMatch(List<Identifier> possibleMatches, StringParserContext context)
	{
		// Same-flow matching needs the id of the element being edited, so other context types fall
		// straight through to the base selection.
		if (context instanceof ElementStringParserContext)
		{
			Identifier contextId = ((ElementStringParserContext) context).getCurrentId();
			// The first match in list order that shares a flow wins, even if later matches also
			// share it.
			for (Identifier possibleMatchId : possibleMatches)
			{
				if (haveSameFlow(contextId, possibleMatchId))
				{
					return possibleMatchId;
				}
			}
			Identifier matchId = findDomainSpecificMatch(possibleMatches, contextId);
			if (matchId != null)
			{
				return matchId;
			}
		}
		return super.selectBestParseMatch(possibleMatches, context);
	}

	protected Identifier findDomainSpecificMatch(List<Identifier> possibleMatches, Identifier contextId)
	{
		// for now we simply return null. The idea is to extend this class in
		// domain-specific settings and provide more advanced logic.
		return null;
	}

	/**
	 * Both ids must resolve to elements in the GUI data model; any pair that is not two activities
	 * counts as not sharing a flow.
	 */
	private boolean haveSameFlow(Identifier targetId, Identifier possibleMatchId)
	{
		GuiModelElementWrapper target = GuiFacade.getGuiDataModel().getElement(targetId);
		GuiModelElementWrapper possibleMatch = GuiFacade.getGuiDataModel().getElement(possibleMatchId);
		if ("activity".equals(target.getElementType()) && "activity".equals(possibleMatch.getElementType()))
		{
			Identifier flow1 = ((ActivityWrapper) target).getFlow();
			Identifier flow2 = ((ActivityWrapper) possibleMatch).getFlow();
			// Objects.equal treats two null flows as equal, so two activities without a flow are
			// considered to share one.
			return Objects.equal(flow1, flow2);
		}
		return false;
	}

	@Override
	protected Collection<Identifier> getAllIdentifiers(SchedulingGuiDataModel dataModel)
	{
		return dataModel.getAllActivityIds();
	}

	@Override
	public String getCustomElementType()
	{
		return "activity";
	}

}
