/*
 * Adds a buffer count to the shared critical chain result summary and carries it through
 * externalization after the base fields, using the same write and read order.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.results;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class AnalyzeBufferIncursionResult extends CriticalChainAnalysisResult
{
		int _bufferCount = 0;
		
		public AnalyzeBufferIncursionResult() {};
		public AnalyzeBufferIncursionResult(CriticalChainAnalyzer analyzer)
		{
			super(analyzer);
		}
		
		public int getBufferCount()
		{
			return _bufferCount;
		}
		public void setBufferCount(int v) {_bufferCount = v;}
		
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeInt(_bufferCount);
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_bufferCount = in.readInt();
		}


		/**
		 * Overrides the base toString entirely, so only the count is shown: for example, 4 gives
		 * "Analyzed 4 buffers", with no flow, activity or success details.
		 */
		public String toString()
		{
			return new StringBuilder("Analyzed ")
				.append(_bufferCount)
				.append(" buffers").toString();
		}
	
}
