/*
 * Records pixel intervals already drawn on this row. isFree tests a range against every stored
 * interval and treats both ends as inclusive.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of in which intervals on its row things have already been drawn.
 */
public class UsageStripe extends Stripe
{
	private final List<UsageBlock> _usageList = new ArrayList<UsageBlock>();
	
	public void markUsage(int startPx, int endPx)
	{
		_usageList.add(new UsageBlock(startPx, endPx));
	}

	public boolean isFree(int startPx, int endPx)
	{
		for(UsageBlock usage : _usageList)
		{
			// Used [10,20] makes [20,30] busy but [21,30] free.
			if(!(usage._start > endPx || usage._end < startPx))
			{
				return false;
			}
		}
		return true;
	}
	
	private class UsageBlock
	{
		public final int _start; 
		public final int _end;
		
		public UsageBlock(int start, int end)
		{
			_start = start;
			_end = end;
		}
	}
	
}
