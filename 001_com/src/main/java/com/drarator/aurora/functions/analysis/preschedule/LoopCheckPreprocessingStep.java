/*
 * Requests a loop check over the whole model and turns the reply into analysis results.
 * initializeAsyncMessages queues one CheckForLoops request and names LoopCheckComplete as the
 * reply to wait for. resultSuccessful then reads that reply, adding each real loop as an error
 * result and each warning loop as a warning result. The step passes only when the reply carries no
 * error flag and reports no real loops, so warning loops alone never fail it.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Title: LoopCheckPreprocessingStep
 * </p>
 * 
 * <p>
 * Description: A preprocessing step that checks to see if a model has loops in
 * it
 * </p>
 */
@Deprecated
public class LoopCheckPreprocessingStep extends AsyncPreprocessingStep {

	/**
	 * Constructs the object
	 * 
	 * @param preprocessor
	 *            The container this step is a part of
	 */
	public LoopCheckPreprocessingStep(SchedulingPreprocessor preprocessor, Dispatcher dispatcher) {
		super(preprocessor,dispatcher);
	}

	@Override
    protected void initializeAsyncMessages(){
		AuroraMessage loopCheckMessage = new AuroraMessage(LoopDetectorConstants.CHECK_LOOPS_MSG);
		// Null activity and constraint lists make the handler graph every activity in the domain
		// model and consider every constraint, rather than a chosen subset.
		loopCheckMessage.setField(LoopDetectorConstants.ACTIVITIES_PARAM, null);
		loopCheckMessage.setField(LoopDetectorConstants.CONSTRAINTS_PARAM, null);
		loopCheckMessage.setField(LoopDetectorConstants.COLLECT_CONCURRENT_JOBS_PARAM, Boolean.TRUE);
		loopCheckMessage.setField(LoopDetectorConstants.INCLUDE_UNUSUAL_CONSTRAINTS_PARAM, Boolean.FALSE);
		loopCheckMessage.setField(LoopDetectorConstants.INCLUDE_OFFSET_CONSTRAINTS_PARAM, Boolean.FALSE);
		
		asyncCheckMessages.add(loopCheckMessage);
		asyncCheckCompleteMessages.add(LoopDetectorConstants.LOOP_CHECK_COMPLETE_MSG);
	}

	@Override
	protected boolean resultSuccessful(AuroraMessage msg) {
		boolean retVal = true;
		String msgName = msg.getMsgName();
		if (LoopDetectorConstants.LOOP_CHECK_COMPLETE_MSG.equals(msgName)) {
			Boolean errorOccurred = (Boolean)msg.getField(LoopDetectorConstants.ERROR_OCCURRED_PARAM);
			// An error reply carries only this flag and no loop lists, so the flag is checked
			// first and fails the step at once.
			if(errorOccurred != null && errorOccurred){
				System.err.println("Failing loop check because an error occurred");
				return false;
			}
			
			@SuppressWarnings("unchecked")
			Collection<List<Identifier>> loops = (Collection<List<Identifier>>) msg
					.getField(LoopDetectorConstants.LOOP_LIST_PARAM);
			// Each real loop becomes one error result; a missing or empty list adds no results.
			if (loops != null){
				for (List<Identifier> loop : loops) {
					getErrorAnalysisResults().addResult(
							new DependencyCycleCheckPreprocessingStep.LoopCheckAnalysisResult(loop));
				}				
			}
			
			@SuppressWarnings("unchecked")
			Collection<List<Identifier>> warningLoops = (Collection<List<Identifier>>)msg.getField(LoopDetectorConstants.WARNING_LOOP_LIST_PARAM);
			if(warningLoops != null){
				for(List<Identifier> loop : warningLoops){
					getWarningAnalysisResults().addResult(new DependencyCycleCheckPreprocessingStep.LoopCheckAnalysisResult(loop));
				}
			}
			
			Boolean hasLoops = (Boolean) msg.getField(LoopDetectorConstants.LOOPS_EXIST_PARAM);
			// Only real loops decide the outcome; the warning loops recorded above are reported
			// but cannot fail the step.
			retVal = !hasLoops;
		} else {
			// Any other message name is logged and leaves the result true.
			System.err.println(new StringBuilder().append("Logic checker doesn't know how to analyze ").append(msgName).toString());
		}
		return retVal;
	}

	public String getName() {
		return "Loop Check";
	}

	/**
	 * Overrides super's method to create the proper Results object.
	 * @see com.drarator.aurora.functions.analysis.preschedule.AsyncPreprocessingStep#createErrorAnalysisResults()
	 */
	protected AnalysisResults createErrorAnalysisResults(){
		// The true flag marks this as the error results object; the warning counterpart below
		// passes false.
		return new DependencyCycleCheckPreprocessingStep.LoopCheckAnalysisResults(true);
	}
	
	/**
	 * Overrides super's method to create the proper Results object.
	 * @see com.drarator.aurora.functions.analysis.preschedule.AsyncPreprocessingStep#createWarningAnalysisResults()
	 */
	protected AnalysisResults createWarningAnalysisResults(){
		return new DependencyCycleCheckPreprocessingStep.LoopCheckAnalysisResults(false);
	}

}
