/*
 * Counts buffers removed by a removal step on top of the base summary, and appends that count to
 * both the details text and the externalized stream.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.results;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RemoveBuffersResult extends CriticalChainAnalysisResult
{
	int _numBuffersRemoved = 0;
		
	public RemoveBuffersResult() {};
	public RemoveBuffersResult(CriticalChainAnalyzer analyzer)
	{
		super(analyzer);
	}
	
	protected void getDetails(StringBuilder str)
	{
		super.getDetails(str);
		str.append(new StringBuilder(", ")
				.append(_numBuffersRemoved)
				.append(" buffers removed")
				.toString());
	}
	
	/**
	 * Each call also marks success, so three calls give a count of 3 and ", 3 buffers removed" in
	 * toString. setNumBuffersRemoved leaves the flag alone.
	 */
	public void incrementBuffersRemoved() 
	{
		_numBuffersRemoved++;
		super.setSuccessful(true);
	}
	
	public int getNumBuffersRemoved() {return _numBuffersRemoved;}
	public void setNumBuffersRemoved(int v) {_numBuffersRemoved = v;}


	public void writeExternal(ObjectOutput out) throws IOException
	{
		super.writeExternal(out);
		out.writeInt(_numBuffersRemoved);
	}
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		super.readExternal(in);
		_numBuffersRemoved = in.readInt();
	}

}
