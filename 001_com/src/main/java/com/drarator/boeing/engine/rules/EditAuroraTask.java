/*
 * Makes task editing use the Boeing property manipulator, built with the parent's skip set, in
 * place of the parent's.
 */
package com.drarator.boeing.engine.rules;

import com.drarator.aurora.engine.rules.AuroraEnginePropertyManipulator;

public class EditAuroraTask extends com.drarator.aurora.engine.rules.EditAuroraTask
{
	@Override
	protected AuroraEnginePropertyManipulator createPropertyManipulator()
	{
		return new BoeingAuroraPropertyManipulator(getSkipSet());
	}
}
