/*
 * Critical preprocessing step that runs a dependency cycle detector over the domain model and
 * records each cycle it finds as one error row. The step passes only when the detector finds no
 * cycles. LoopCheckAnalysisResults sizes its table to fit the longest recorded cycle.
 * LoopCheckAnalysisResult keeps the cycle's identifiers and shows them as IP Number strings read
 * from the GUI data model.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.List;

public class DependencyCycleCheckPreprocessingStep extends SyncPreprocessingStep {

	public static final String ERROR_RESULT_NAME = "Dependency Loops";
	public static final String WARNING_RESULT_NAME = "Possible Dependency Loops";
	
	private final DependencyCycleDetector _dependencyDetector;
	
	public DependencyCycleCheckPreprocessingStep(SchedulingPreprocessor preprocessor) {
		super(preprocessor);
		// The detector is built once from the preprocessor's domain model and reused on every
		// preprocess call.
		_dependencyDetector = new DependencyCycleDetector(preprocessor.getDomainModel());
	}
	
	
	
	@Override
	public boolean isCritical() {
		return true;
	}

	@Override
	protected boolean preprocess() {
		List<List<Identifier>> cycles = _dependencyDetector.doCycleDetection();
		
		for(List<Identifier> cycle : cycles) {
			LoopCheckAnalysisResult result = new LoopCheckAnalysisResult(cycle);
			getErrorAnalysisResults().addResult(result);
		}
		
		// The step passes only when the list of cycles is empty. Cycles that were found have
		// already been recorded as errors by this point.
		return cycles.isEmpty();
	}

	@Override
	protected AnalysisResults createErrorAnalysisResults() {
		return new LoopCheckAnalysisResults(true);
	}

	@Override
	protected AnalysisResults createWarningAnalysisResults() {
		// This step produces no warning results, so any caller of this method gets null.
		return null;
	}

	@Override
	public String getName() {
		return "Loop Check";
	}

	public static class LoopCheckAnalysisResults extends AnalysisResults {
		
		private static final long serialVersionUID = 1481011630869873477L;
		private final boolean _error;
		
		public LoopCheckAnalysisResults(boolean error) {
			_error = error;
		}

		@Override
		public Class<?>[] getResultColumnClasses() {
			// The column count equals the longest cycle. For example, cycles of 3 and 5 elements
			// give 5 columns, and the shorter row simply has fewer cells.
			int columns = calcMaxColumns();
			Class<?>[] classes = new Class<?>[columns];
			Arrays.fill(classes, Identifier.class);
			
			return classes;
		}

		@Override
		public String[] getResultColumnNames() {
			
			int columns = calcMaxColumns();
			String[] columnNames = new String[columns];
			for(int i = 0; i < columns; i++)
				columnNames[i] = "Element " + i;
			
			return columnNames;
		}
		
		private int calcMaxColumns() {
			int cols = 0;
			for(AnalysisResult result : getResults())
				cols = Math.max(cols, result.getArrayFormOfResult().length);
			return cols;
		}

		@Override
		public String getResultName() {
			return isError() ? ERROR_RESULT_NAME : WARNING_RESULT_NAME;
		}

		@Override
		public boolean isError() {
			return _error;
		}
	}
	
	public static class LoopCheckAnalysisResult extends AnalysisResults.AnalysisResult {
		
		private static final long serialVersionUID = -8365561395043470937L;
		
		private final List<Identifier> _loop;
		
		
		public LoopCheckAnalysisResult(List<Identifier> loop) {
			// The cycle's first identifier becomes the result's id, so the loop list must not be
			// empty.
			super(loop.get(0));
			_loop = loop;
		}

		@Override
		public Object[] getArrayFormOfResult() {
			return _loop == null ? null : _loop.toArray();
		}
		
		@Override
		public Object[] getArrayFormOfResultStringCompatible() {
			// IP Numbers are looked up in the GUI data model, not in the preprocessor's domain
			// model. An identifier missing from that model is shown as "?".
			CoreModel dataModel = GuiFacade.getGuiDataModel();
			
			String[] ipNumbers = new String[_loop.size()];
			for(int ii = 0; ii < _loop.size(); ii++) {
				CoreElement el = dataModel.getElement(_loop.get(ii));
				if(el == null)
					ipNumbers[ii] = "?";
				else
					ipNumbers[ii] = (String) el.getPropertyValue("IP Number");
			}
			
			return ipNumbers;
		}
		
		public List<Identifier> getLoop() {
			return _loop;
		}
	}

}
