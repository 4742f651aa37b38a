/*
 * Prints object-size profiles from the vladium ObjectProfiler to standard output. main profiles
 * the same plain Object in four ways: alone, inside an ArrayList made with the default
 * constructor, inside an ArrayList with capacity 1, and inside a one-element array. Comparing the
 * printed sizes shows what each container adds around the same single element.
 */
package com.drarator.aurora.tests;

import com.vladium.utils.AmalgamatedNode;
import com.vladium.utils.IObjectProfileNode;
import com.vladium.utils.ObjectProfileFilters;
import com.vladium.utils.ObjectProfileVisitors;
import com.vladium.utils.ObjectProfiler;

import java.io.PrintWriter;
import java.util.ArrayList;

public class ObjectProfilerAccessor
{

	public static void main(final String[] args)
	{
		final Object obj = new Object();
		
		runProfile(obj);
		
		final ArrayList<Object> bigList = new ArrayList<>();
		bigList.add(obj);
		
		runProfile(bigList);
		
		final ArrayList<Object> smallList = new ArrayList<>(1);
		smallList.add(obj);
		
		runProfile(smallList);
		
		Object[] smallArray = new Object[] {obj};
		runProfile(smallArray);
	}
	
	public static void runProfile(Object obj)
	{
		final IObjectProfileNode profile = ObjectProfiler.profile(obj);
		System.out.println("obj size = " + profile.size() + " bytes");
		profile.dumpToOutputStream(System.out); System.out.println(); 
	}
	
	public static void runSquishedProfile(Object obj)
	{
		final IObjectProfileNode profile = ObjectProfiler.profile(obj);
		// The printed total is taken from the full profile, while the tree that is dumped is the
		// amalgamated one.
		final IObjectProfileNode squishedProfile = AmalgamatedNode.produceAmalgamatedProfile(profile);
		System.out.println("obj size = " + profile.size() + " bytes");
		squishedProfile.dumpToOutputStream(System.out); System.out.println(); 
	}
	
	public static void runProfileWithThreshold(Object obj, double threshold)
	{
		final IObjectProfileNode profile = ObjectProfiler.profile(obj);
		System.out.println("size fraction filter with threshold=" + threshold + ":"); //$NON-NLS-1$
		final PrintWriter out = new PrintWriter (System.out);
		// Only nodes that pass the size-fraction filter for the given threshold are printed,
		// through a PrintWriter over System.out.
		profile.traverse (ObjectProfileFilters.newSizeFractionFilter(threshold), ObjectProfileVisitors.newDefaultNodePrinter(out, null, null, true));
	}

}
