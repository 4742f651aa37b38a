/*
 * Handles resource edits through the shared EditAuroraSchedulable flow and sends them with engine
 * type "Resource". The factory methods supply a resource-specific checker and property
 * manipulator. getSkipSet extends the inherited set. The checker accepts an element only when it
 * passes the inherited instance criteria and its elem_type is "resource".
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Set;

/**
 *
 * Translates property edits on resources.
 *
 *
 */
public class EditAuroraResource extends EditAuroraSchedulable
{
	
	public EditAuroraResource() {
	}
	

	@Override
	protected AuroraElementChecker createElementChecker()
	{
		return new AuroraResourceChecker();

	}
	
	@Override
	protected AuroraEnginePropertyManipulator createPropertyManipulator()
	{
		return new AuroraResourcePropertyManipulator();
	}

	/*
	 * Skip resource assignments and hidden conflicts
	 */
	@Override
	protected Set<String> getSkipSet()
	{
		// The parent's entries stay in the set, and two resource-only attribute names are added to
		// it.
		Set<String> skipSet = super.getSkipSet();
		skipSet.add("resource assignments");
        skipSet.add("hideConflictsWith");

		return skipSet;
	}

	@Override
	protected String getType()
	{
		return "Resource";
	}

	protected static class AuroraResourceChecker extends AuroraInstanceChecker
	{
		@Override
		protected boolean elPassesAuroraCriteria(RuleActionHandler rah, Identifier elId)
				throws DomainException
		{
			if (super.elPassesAuroraCriteria(rah, elId))
			{
				// The type is read only after the inherited criteria pass.
				String type = (String) rah.getPropertyValueSingle(elId, "elem_type");
				return type.equals("resource");
				
			}
			else
			{
				return false;
			}
		}

	}
	

}
