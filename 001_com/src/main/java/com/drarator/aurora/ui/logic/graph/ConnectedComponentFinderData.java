/*
 * Per-node search state; index -1 marks unvisited, and oldData keeps the user object to restore
 * afterwards.
 */
package com.drarator.aurora.ui.logic.graph;

public class ConnectedComponentFinderData
{
	public int index;
	public int lowlink;
	public boolean inStack;
	public Object oldData;
	
	public ConnectedComponentFinderData(Object oldData)
	{
		this.lowlink = -1;
		this.index = -1;
		this.oldData = oldData;
		this.inStack = false;
	}
}
