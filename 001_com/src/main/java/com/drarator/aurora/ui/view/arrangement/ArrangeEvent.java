/*
 * Immutable progress record handed to each listener by fireArrangeUpdate: a step description, a
 * progress module, and that module's percent complete.
 */
package com.drarator.aurora.ui.view.arrangement;

public class ArrangeEvent 
{
	private final String _description;
	private final int _percentCompletion;
	private final int _module;
	
	/**
	 * Arguments arrive as description, module, percent.
	 */
	public ArrangeEvent(String description, int module, int percentComplete)
	{
		_description = description;
		_module = module;
		_percentCompletion = percentComplete;
	}
	
	public String getDescription()
	{
		return _description;
	}
	
	public int getPercentComplete()
	{
		return _percentCompletion;
	}
	
	public int getModule()
	{
		return _module;
	}
	
}
