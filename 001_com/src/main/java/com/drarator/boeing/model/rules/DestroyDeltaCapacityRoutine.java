/*
 * Reuses the base capacity-routine destruction for the "delta capacity plan" resource property,
 * with its own GUI message and domain removal message.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.rules.DestroyCapacityRoutine;

public class DestroyDeltaCapacityRoutine extends DestroyCapacityRoutine
{

	public DestroyDeltaCapacityRoutine()
	{
		super("GuiDestroyDeltaCapacityRoutine");
	}

	@Override
	protected String getResourcePropertyName()
	{
		return "delta capacity plan";
	}

	@Override
	protected String getDomainRemoveMsg()
	{
		return "DomainRemoveDeltaCapacityRoutine";
	}

}
