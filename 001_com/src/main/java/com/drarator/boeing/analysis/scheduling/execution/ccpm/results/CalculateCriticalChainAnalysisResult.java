/*
 * Holds the ordered identifiers of a computed critical chain alongside the base result summary.
 * Setting a non-empty chain is what marks the result successful. The chain is externalized as one
 * object after the base fields.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.results;

import com.google.common.base.Joiner;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class CalculateCriticalChainAnalysisResult extends CriticalChainAnalysisResult
{
		List<Identifier> _criticalChain;
		
		public CalculateCriticalChainAnalysisResult() {};
		public CalculateCriticalChainAnalysisResult(CriticalChainAnalyzer analyzer)
		{
			super(analyzer);
		}
		
		public List<Identifier> getCriticalChain() {return _criticalChain;}
		public void setCriticalChain(List<Identifier> chain)
		{
			_criticalChain = chain;
			// Only a chain with at least one element sets success to true. A null or empty chain
			// leaves the earlier flag unchanged, and that flag may still be null.
			if (chain != null && chain.size() > 0) super.setSuccessful(true);
		}
		
		/**
		 * A chain that was never set is shown as null.
		 */
		protected void getDetails(StringBuilder str)
		{
			super.getDetails(str);
			str.append(new StringBuilder(", critical chain=")
					.append(_criticalChain == null ? "null" : Joiner.on(",").join(_criticalChain)).toString());
		}


		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_criticalChain);
		}
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			// Read back in the same order writeExternal wrote it, base fields first, since the
			// stream carries no field names.
			_criticalChain = (List<Identifier>)in.readObject();
		}

}
