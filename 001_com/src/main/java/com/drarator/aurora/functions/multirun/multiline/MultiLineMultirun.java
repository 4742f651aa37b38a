/*
 * Drives a multirun that steps through a list of firing order steps, reloading each step's model
 * before running it and tagging each run result with that step's line number and model. The
 * kickoff message supplies the selected steps and a map from model name to IO strategy and
 * filename. Each step sends a read-only load request and sets _isAwaitingLoadCompletion, and the
 * load-complete listener clears the flag and tells the framework to run the step. Before each run
 * the preparation step sends an UpdateLineNumber rule message, and after each run the analyzer
 * stamps the result.
 */
package com.drarator.aurora.functions.multirun.multiline;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.functions.multirun.DefaultRunAnalysisStep;
import com.drarator.aurora.functions.multirun.MultirunFramework;
import com.drarator.aurora.functions.multirun.RunAnalysisStep;
import com.drarator.aurora.functions.multirun.RunPreparationStep;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class MultiLineMultirun<T extends FiringOrderStep> extends MultirunFramework<MultiLineMultirunResults,MultiLineMultirunResults> {
	public static final String SELECTED_STEPS = "selected steps";
	public static final String MODEL_MAPPING_PARAM = "model mapping";
	
	protected int _currentLineNumber;
	protected List<T> _selectedSteps;
	protected Map<String,Pair<IoStrategy,String>> _modelMap;
	/**
	 * Both values are sent unchanged in every UpdateLineNumber rule message, and nothing in this
	 * class changes them.
	 */
	protected boolean _recalcDurations = true;
	protected String _durationBasisProp = "normal duration";
	/**
	 * Set on every model lookup, even one that finds nothing, and read by sendResults to name the
	 * working file.
	 */
	protected Pair<IoStrategy,String> _mostRecentModel;
	
	/**
	 * Set when a load request goes out and cleared by the listener, so one load completion
	 * advances the run once per request, and only while a multirun is performing.
	 */
	protected boolean _isAwaitingLoadCompletion = false;

	
	public MultiLineMultirun(SchedulingDomainModel dataModel, Dispatcher dispatcher, String messageName) {
		super(dataModel, dispatcher, messageName);
		// The listener is not stored; its constructor registers it with the dispatcher, so
		// _dispatcher must already be set by the superclass constructor.
		new LoadCompleteListener();
	}

	@Override
	public String getMultirunName() {
		return getShortText();
	}

	public String getShortText() {
		return "Analysis";
	}

	@Override
	protected MessagingHelper createKickoffListener(String triggerMsg) {
		return new MultiLineKickoffMessagingHelper(triggerMsg);
	}
	
	@Override
	public RunPreparationStep createRunPreparationStep() {
		return new MultiLinePreparationStep(_dataModel);
	}

	@Override
	public RunAnalysisStep<MultiLineMultirunResults> createRunResultAnalyzer() {
		return new MultiLineResultAnalyzer(_dataModel);
	}
	
	protected class MultiLineResultAnalyzer extends DefaultRunAnalysisStep<MultiLineMultirunResults>{
		public MultiLineResultAnalyzer(SchedulingDomainModel dataModel) {
			super(dataModel);
		}

		@Override
		protected int getCurrentIteration() {
			return MultiLineMultirun.this.getCurrentIteration();
		}
		
		@Override
		public void analyzeResultsInternal(MultiLineMultirunResults results, Object context) {
			// The step is looked up again from the current iteration, and its line number and
			// model are written onto the current result only after the base analysis has run.
			T currentStep = getCurrentStep();
			int lineNumber = currentStep.getLineNumber();
			if (lineNumber > 90) {
				System.out.println("Check me");
			}
			super.analyzeResultsInternal(results, context);
			
			results.getCurrResult().setLineNumber(currentStep.getLineNumber());
			results.getCurrResult().setModel(currentStep.getModel());

		}
	}

	@Override
	protected MultiLineMultirunResults createRunResults() {
		return new MultiLineMultirunResults(_numTotalIterations);
	}
	
	@Override
	public void initiateNextStep() {
		// Each step begins with a load, not a run; the run itself starts later, when
		// LoadCompleteListener sees the requested load complete. The load is read-only, does not
		// claim the file and does not load the UI.
		Pair<IoStrategy,String> currentModel = determineCurrentModel(); 
		if (currentModel != null) {
			System.out.println("Requesting reload of " + currentModel);
			AuroraMessage loadRequest = new AuroraMessage("request load msg");
			loadRequest.setField("filename", currentModel.getSecond());
			loadRequest.setField("io strategy", currentModel.getFirst());
			loadRequest.setField("claim file", false);
			loadRequest.setField("load UI", false);
			loadRequest.setField("read_only", true);
			_dispatcher.acceptMsg(loadRequest);
			_isAwaitingLoadCompletion = true;
			
		} else {
			// No load can be requested, so no load completion will come to advance the run; it is
			// ended here with the results gathered so far.
			System.out.println("ERROR: no current model found");
			abortMultirun();
		}
	}
	
	public T getCurrentStep() {
		int currentIteration = getCurrentIteration();
		// Returns null for an iteration outside the list, for example -1, or 5 when five steps are
		// selected.
		if (currentIteration >= 0 && currentIteration < _selectedSteps.size()) {
			return _selectedSteps.get(currentIteration);
		} else {
			return null;
		}
	}
	
	/**
	 * Yields null, which makes initiateNextStep abort, when the iteration has no step, the step
	 * names no model, or the name is not a key in _modelMap.
	 */
	protected Pair<IoStrategy, String> determineCurrentModel() {
		int currentIteration = getCurrentIteration();

		T currStep = (currentIteration >= 0 && currentIteration < _selectedSteps.size())? _selectedSteps.get(currentIteration) : null;

		if (currStep == null) {
			System.out.println("ERROR: firing order step for iteration " + currentIteration + " is null. Something out of whack?");
			return null;
		}

		String modelName = currStep.getModel();
		if (modelName == null) {
			System.out.println("ERROR: no model defined for line " + currStep.getLineNumber());
			return null;
		} else {
			Pair<IoStrategy, String> modelInfo = _modelMap.get(modelName);
			_mostRecentModel = modelInfo;
			return modelInfo;
		}
	}

	protected class LoadCompleteListener implements Subscriber {
		public LoadCompleteListener() {
			_dispatcher.subscribe(this, FileManager.COMPLETE_LOAD, 2);
		}
		
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			if (_isPerformingMultirun && _isAwaitingLoadCompletion) {
				_isAwaitingLoadCompletion = false;
				initiateMultirunStep();
			}

			return true;
		}
	}
	
	protected class MultiLineKickoffMessagingHelper extends MessagingHelper {

		public MultiLineKickoffMessagingHelper(String triggerMsg) {
			super(triggerMsg);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void cacheRelevantParams(AuroraMessage msg) {
			// Unchecked casts: SELECTED_STEPS must hold a list of steps and MODEL_MAPPING_PARAM a
			// map from model name to (IO strategy, filename). Both must be cached before the first
			// step, since every lookup reads them.
			_selectedSteps = (List<T>) msg.getField(SELECTED_STEPS);
			_modelMap = (Map<String, Pair<IoStrategy, String>>) msg.getField(MODEL_MAPPING_PARAM);
		}
		
	}

	protected class MultiLinePreparationStep extends RunPreparationStep {
		public MultiLinePreparationStep(SchedulingDomainModel dataModel) {
			super(dataModel);
		}
		
		@Override
		public void prepareForRun() {
			FiringOrderStep currStep = getCurrentStep();
			// Moves the rules to the current step's line with no previous line, passing the
			// duration recalculation flag and duration basis. A DomainException goes to the
			// central handler instead of being thrown.
			AttributeValue[] updateLineFields = new AttributeValue[] {
				new AttributeValue("prev line", null),
				new AttributeValue("next line", currStep.getLineNumber()),
				new AttributeValue("check for duration recalc", _recalcDurations),
				new AttributeValue("duration basis", _durationBasisProp)
			};
			try {
				_dataModel.getCurator().getActionHandler().sendRuleMessage("UpdateLineNumber", updateLineFields);
			} catch (DomainException e) {
				CentralExceptionHandler.forServer().handleException(e);
			}
		}
		
	}

	@Override
	protected void sendResults() {
		super.sendResults();
		// The working model is renamed only when some model was looked up, and the new name is
		// marked read-only with the last model's IO strategy.
		if (_mostRecentModel != null) {
			AuroraMessage setFilenameRequest = new AuroraMessage("set curr filename");
			String mostRecentName = _mostRecentModel.getSecond();
			String workingName = "Analyzed Model";
			// For a FILE model the name becomes the parent folder, a backslash, the file name with
			// its first "cmp" removed, then " - ", the short text and ".cmp". For example,
			// dir\wing.cmp under Flow-Time Analysis gives dir\wing. - Flow-Time Analysis.cmp. Any
			// other strategy keeps "Analyzed Model".
			if (IoStrategy.FILE.equals(_mostRecentModel.getFirst())) {
				File recentFile = new File(mostRecentName);
				workingName = recentFile.getParent() + "\\" + recentFile.getName().replaceFirst("cmp", "") + " - " + getShortText() + ".cmp";
			}

			setFilenameRequest.setField("filename", workingName);
			setFilenameRequest.setField("io strategy", _mostRecentModel.getFirst());
			setFilenameRequest.setField("read_only", true);
			_dispatcher.acceptMsg(setFilenameRequest);
		}
	}
	
	@Override
	protected void sendCompleteMsg() {
		super.sendCompleteMsg();
	}
}
