package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.util.Pair;

/**
 * This is essentially a pair class with a clone function for control station / line number
 */
public class CsLn extends Pair<String, Integer>
{

	public CsLn() {}
	
	public CsLn(String cs, Integer ln)
	{
		super(cs, ln);
	}

	@Override
	public CsLn clone()
	{
		// The new pair holds the same String and Integer references as this one.
		return new CsLn(first, second);
	}
	
	/**
	 * first is the control station and second is the line number.
	 */
	public String getControlStation()
	{
		return getFirst();
	}
	
	public Integer getLineNumber()
	{
		return getSecond();
	}
	
}
