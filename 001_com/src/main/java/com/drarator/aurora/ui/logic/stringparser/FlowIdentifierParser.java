/*
 * Resolves flow identifiers from text, using the data model's flow list. When several flows match
 * and the context names a current element, it prefers the first match whose instance-or-template
 * status equals that element's. Otherwise the base class chooses.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.InheritableWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.List;

public class FlowIdentifierParser extends IdentifierParser {

	@Override
	protected Collection<Identifier> getAllIdentifiers(SchedulingGuiDataModel dataModel) {
		return dataModel.getFlowList();
	}

	@Override
	public String getCustomElementType() {
		return "flow";
	}

	@Override
	protected Identifier selectBestParseMatch(List<Identifier> possibleMatches, StringParserContext context) {
		// for inheritable flows, choose whichever is the correct instance vs template
		// otherwise go with the default
		if (context instanceof ElementStringParserContext) {
			Identifier contextId = ((ElementStringParserContext) context).getCurrentId();
			for (Identifier possibleMatchId : possibleMatches) {
				// A match passes at once if it is not inheritable or if the current element is not
				// inheritable, so list order decides among such matches.
				if (checkTypeInstance(contextId, possibleMatchId)) {
					return possibleMatchId;
				}
			}
		}
		// Reached when the context carries no current element or when no match passes the type
		// check.
		return super.selectBestParseMatch(possibleMatches, context);
	}

	private boolean checkTypeInstance(Identifier targetId, Identifier possibleMatchId) {
		GuiModelElementWrapper target = GuiFacade.getGuiDataModel().getElement(targetId);
		GuiModelElementWrapper possibleMatch = GuiFacade.getGuiDataModel().getElement(possibleMatchId);

		// When both sides are inheritable, instances match only instances and templates match only
		// templates.
		if (target instanceof InheritableWrapper && possibleMatch instanceof InheritableWrapper) {
			// only return true if both match
			return ((InheritableWrapper) target).isInstance() == ((InheritableWrapper) possibleMatch).isInstance();
		} else {
			// at least one of the elements are not inheritable
			return true;
		}
	}

}
