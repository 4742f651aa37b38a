/*
 * Collects the results of several critical chain analysis steps in the order they are added. It
 * externalizes them as one list object whose elements serialize through their own writeExternal
 * methods.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.results;

import com.google.common.base.Joiner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class CompositeCriticalChainAnalysisResult implements Externalizable
{
		private static final long serialVersionUID = -2288354657177484687L;
		List<CriticalChainAnalysisResult> _results = new ArrayList<CriticalChainAnalysisResult>();

		public List<CriticalChainAnalysisResult> getResults() {return _results;}
		public void addResult(CriticalChainAnalysisResult result) {_results.add(result);}

		/**
		 *  Externalizable ======================
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_results);
		}
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_results = (List<CriticalChainAnalysisResult>)in.readObject();
		}
		

		/**
		 * Joins each step's own toString with "; ", so two results give "first; second" and an
		 * empty list gives an empty string.
		 */
		public String toString() {return Joiner.on("; ").join(_results);}
		
		

}
