/*
 * Holds the base summary for the critical chain step results: whether the analysis spans multiple
 * flows, the analyzed flow IDs, the count of scheduled activities and a success flag. The analyzer
 * constructor takes these values from a CriticalChainAnalyzer. Subclasses add fields, extend
 * getDetails to build toString, and call super.writeExternal and super.readExternal first, so the
 * base fields lead the stream.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.results;

import com.google.common.base.Joiner;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.element.AnalysisFlow;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;
import java.util.stream.Collectors;

public class CriticalChainAnalysisResult implements Externalizable 
	{
		private static final long serialVersionUID = 7103690838287980848L;

		protected boolean _multiFlowCCPM;
		protected List<Identifier> _flowIds;
		protected int _numScheduledActs = 0;
		/**
		 * Three-state flag that stays null until some step sets it, in which case toString prints
		 * "operation null".
		 */
		protected Boolean _successful = null;
		// true when a previously cached computation was retained
		protected boolean _cachedComputation = false;
		
		/**
		 * Public no-argument constructor, which Externalizable uses to create the instance before
		 * calling readExternal.
		 */
		public CriticalChainAnalysisResult() {};
		
		public String toString()
		{
			StringBuilder str = new StringBuilder();
			getDetails(str);
			return str.toString();
		}
		protected void getDetails(StringBuilder str)
		{
			// Flow IDs are listed only for single-flow runs. For example, IDs A and B with 12
			// activities and no flag set give "Flow A,B 12 scheduled activities, operation null".
			if (!_multiFlowCCPM)
				str.append(new StringBuilder("Flow ").append(Joiner.on(",").join(_flowIds)).toString());
			// The space is added only when the flow prefix was written, so a multi-flow run starts
			// directly with the count.
			if (str.length() > 0) str.append(" ");
			str.append(new StringBuilder(String.valueOf(_numScheduledActs)).append(" scheduled activities").toString());
			if (_cachedComputation) str.append(", retaining previously cached computation");
			str.append(new StringBuilder(", operation ").append(_successful)
					.toString());
		}
		
		public CriticalChainAnalysisResult(CriticalChainAnalyzer analyzer)
		{
			_multiFlowCCPM = analyzer.isMultiFlowCCPM();
			List<AnalysisFlow> analyzedFlows = analyzer.getAnalysisSet();
			_flowIds = analyzedFlows.stream()
					.map(f->f.getID())
					.collect(Collectors.toList());
			// Stores only the count of scheduled activities, not the activity list.
			_numScheduledActs = analyzer.getAllScheduledActivities().size();
		}
		
		public boolean isMultiFlowCCPM() {return _multiFlowCCPM;}
		public void setMultiFlowCCPM(boolean v) {_multiFlowCCPM = v;}
		
		public List<Identifier> getFlowIds() {return _flowIds;}
		public void setFlowIds(List<Identifier> v) {_flowIds = v;}
		
		public int getNumScheduledActs() {return _numScheduledActs;}
		public void setNumScheduledActs(int v) {_numScheduledActs = v;}
		
		public Boolean getSuccessful() {return _successful;}
		public void setSuccessful(Boolean flag) {_successful = flag;}
		
		public boolean isCachedComputation() {return _cachedComputation;}
		public void setCachedComputation(boolean v) {_cachedComputation = v;}
		
		/**
		 *  Externalizable ======================
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeBoolean(_multiFlowCCPM);
			out.writeInt(_numScheduledActs);
			out.writeObject(_flowIds);
			out.writeObject(_successful);
			out.writeBoolean(_cachedComputation);
		}
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_multiFlowCCPM = in.readBoolean();
			_numScheduledActs = in.readInt();
			_flowIds = (List<Identifier>)in.readObject();
			_successful = (Boolean)in.readObject();
			_cachedComputation = in.readBoolean();
		}
	
	}
