/*
 * Turns feeder chains into (fed, feeder) identifier pairs for reporting and keeps a link to a
 * critical chain result. setFeederDetails maps each FeederChain through getCritFeederPair and
 * marks success when any pair results, and getDetails appends the pairs to the base summary.
 * Externalization writes the base fields, then the linked critical chain result, then the pair
 * list, and readExternal restores them in that order.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.results;

import com.google.common.base.Joiner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.FeederChain;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;
import java.util.stream.Collectors;

public class CalculateFeedersAnalysisResult extends CriticalChainAnalysisResult
{ 
		CalculateCriticalChainAnalysisResult _ccResult;
		// pairs of (fed activity id, feeder activity id)
		List<Pair<Identifier,Identifier>> _feederDetails;
		
		public CalculateFeedersAnalysisResult() {};
		public CalculateFeedersAnalysisResult(CriticalChainAnalyzer analyzer)
		{
			super(analyzer);
		}
		
		protected void getDetails(StringBuilder str)
		{
			super.getDetails(str);
			str.append(new StringBuilder(", feeders=")
					.append(_feederDetails == null ? "none" : Joiner.on(",").join(_feederDetails)).toString());
		}

		public CalculateCriticalChainAnalysisResult getCriticalChainResult() {return _ccResult;}
		public void setCriticalChainResult(CalculateCriticalChainAnalysisResult result) {_ccResult = result;}
		
		public List<Pair<Identifier,Identifier>> getFeederDetails() {return _feederDetails;}
		
		
		protected Pair<Identifier,Identifier> getCritFeederPair(FeederChain feeder)
		{
			return new Pair<Identifier,Identifier>(feeder.getFed().getID(),feeder.getFeeder().getID());
		}
		
		public void setFeederDetails(List<FeederChain> details)
		{
			// details must not be null. Each element becomes one pair in the same order, so three
			// feeder chains give a three-pair list.
			_feederDetails = details.stream()
					.map(f->getCritFeederPair(f))
					.collect(Collectors.toList());
			// An empty input leaves the success flag as it was rather than setting it to false.
			if (_feederDetails != null && _feederDetails.size() > 0) super.setSuccessful(true);
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_ccResult);
			out.writeObject(_feederDetails);
		}
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_ccResult = (CalculateCriticalChainAnalysisResult)in.readObject();
			_feederDetails = (List<Pair<Identifier,Identifier>>)in.readObject();
		}
		
	
}
