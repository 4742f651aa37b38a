/*
 * Makes ROE creation use the Boeing ROE property manipulator, which adds day variable resource
 * options and extra ordering rules.
 */
package com.drarator.boeing.engine.rules;

import com.drarator.aurora.engine.rules.AuroraEnginePropertyManipulator;

public class CreateAuroraRoe extends com.drarator.aurora.engine.rules.CreateAuroraRoe
{
	@Override
	protected AuroraEnginePropertyManipulator createPropertyManipulator()
	{
		return new BoeingAuroraRoePropertyManipulator();
	}
}
