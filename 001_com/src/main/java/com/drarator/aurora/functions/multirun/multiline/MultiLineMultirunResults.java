/*
 * Holds per-run results for a multi-line multirun. The base class creates each run's entry through
 * createRunResult, and each entry adds the line number and model name of the firing order step it
 * came from.
 */
package com.drarator.aurora.functions.multirun.multiline;

import com.drarator.aurora.functions.multirun.DefaultMultirunResults;
import com.drarator.aurora.functions.multirun.DefaultRunResult;

public class MultiLineMultirunResults extends DefaultMultirunResults<MultiLineMultirunResults.MultiLineRunResult> {
	private static final long serialVersionUID = 1192495651872605533L;
	
	public MultiLineMultirunResults() {
	}
	
	public MultiLineMultirunResults(int numRuns) {
		super(numRuns);
	}

	@Override
	protected MultiLineRunResult createRunResult(int runNumber) {
		return new MultiLineRunResult(runNumber);
	}


	
	public static class MultiLineRunResult extends DefaultRunResult{
		private static final long serialVersionUID = 6488778664216803434L;
		
		protected int _lineNumber;
		protected String _model;
		
		public MultiLineRunResult() {};
		
		public MultiLineRunResult(int runNum) {
			super(runNum);
		}
		
		public int getLineNumber() {
			return _lineNumber;
		}
		
		public void setLineNumber(int lineNumber) {
			_lineNumber = lineNumber;
		}
		
		public String getModel() {
			return _model;
		}
		
		public void setModel(String model) {
			_model = model;
		}
		
	}

}
