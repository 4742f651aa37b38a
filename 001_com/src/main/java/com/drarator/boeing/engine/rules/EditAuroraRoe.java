/*
 * Makes ROE editing use the Boeing ROE property manipulator, so edits get its day variable options
 * and ordering rules.
 */
package com.drarator.boeing.engine.rules;

import com.drarator.aurora.engine.rules.AuroraEnginePropertyManipulator;

public class EditAuroraRoe extends com.drarator.aurora.engine.rules.EditAuroraRoe
{
	@Override
	protected AuroraEnginePropertyManipulator createPropertyManipulator()
	{
		return new BoeingAuroraRoePropertyManipulator();
	}
}
