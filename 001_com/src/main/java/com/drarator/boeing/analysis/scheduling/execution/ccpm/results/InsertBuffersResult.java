/*
 * Records the outcome of a buffer insertion step: the project buffer and the feeder buffers, plus
 * removal and feeder calculation results stored with them. Setting a non-null project buffer marks
 * success. Externalization writes the base fields and then this class's fields in declaration
 * order, with the linked results nested through their own writeExternal.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.results;

import com.google.common.base.Joiner;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class InsertBuffersResult extends CriticalChainAnalysisResult
{ 
		boolean _insertedBuffers = false;
		/**
		 * Starts as an empty list so addFeederBuffer works on a fresh instance. setFeederBuffers
		 * and readExternal replace it with another list.
		 */
		List<Object> _feederBuffers = new ArrayList<Object>();
		Object _projectBuffer;
		RemoveBuffersResult _removalResult;
		CalculateFeedersAnalysisResult _feederResult;
		
		public InsertBuffersResult() {};
		public InsertBuffersResult(CriticalChainAnalyzer analyzer)
		{
			super(analyzer);
		}
		protected void getDetails(StringBuilder str)
		{
			super.getDetails(str);
			// Buffer details are left out when a cached computation was retained, leaving only the
			// base summary.
			if (!_cachedComputation)
				str.append(new StringBuilder(", project buffer=")
					    .append(_projectBuffer)
					    .append(", feeders=")
					    .append(Joiner.on(",").join(_feederBuffers)).toString());
		}
		
		public List<Object> getFeederBuffers() {return _feederBuffers;}
		public void setFeederBuffers(List<Object> v) {_feederBuffers = v;}
		public void addFeederBuffer(Object v) {_feederBuffers.add(v);}
		
		public Object getProjectBuffer() {return _projectBuffer;}
		public void setProjectBuffer(Object v) 
		{
			_projectBuffer = v;
			// Setting null does not reset success to false.
			if (v != null) super.setSuccessful(true);
		}
		
		public boolean isInsertedBuffers() {return _insertedBuffers;}
		public void setInsertedBuffers(boolean v) {_insertedBuffers = v;}
		
		public CalculateFeedersAnalysisResult getFeederResult() {return _feederResult;}
		public void setFeederResult(CalculateFeedersAnalysisResult feederResult) {_feederResult = feederResult;}
		
		public RemoveBuffersResult getRemovalResult() {return _removalResult;}
		public void setRemovalResult(RemoveBuffersResult results) {_removalResult = results;}


		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeBoolean(_insertedBuffers);
			out.writeObject(_feederBuffers);
			out.writeObject(_projectBuffer);
			out.writeObject(_removalResult);
			out.writeObject(_feederResult);
		}
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			// The order must mirror writeExternal exactly, since each read consumes the next value
			// in the stream.
			super.readExternal(in);
			_insertedBuffers = in.readBoolean();
			_feederBuffers = (List<Object>)in.readObject();
			_projectBuffer = in.readObject();
			_removalResult = (RemoveBuffersResult)in.readObject();
			_feederResult = (CalculateFeedersAnalysisResult)in.readObject();
		}
}
