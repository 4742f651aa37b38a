/*
 * Answers scheduling-network analysis queries for API clients. Loop, redundant-constraint and
 * downstream-task queries are computed directly against the current GUI data model. Causal chains,
 * feeder chains and Monte Carlo runs are requested by sending a message through runProcess and
 * reading fields of the completion message it waits for. Those message-based queries return null,
 * or a result without a payload, when no completion message comes back. Preference-constraint
 * analysis is only sent, without waiting.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.functions.analysis.GraphReducer;
import com.drarator.aurora.functions.analysis.preschedule.DependencyCycleDetector;
import com.drarator.aurora.functions.multirun.montecarlo.MonteCarloAnalysisResults;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.reports.DownstreamTasksReport;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ApiAnalysisModule extends AbstractApiModule {

	public ApiAnalysisModule(AuroraInterfaceImpl client) {
		super(client);
	}

	public List<List<Identifier>> getNetworkLoops() {
		// Each call builds a new detector over the model GuiFacade holds at call time, so results
		// reflect the model's current state.
		DependencyCycleDetector dependencyDetector = new DependencyCycleDetector(GuiFacade.getGuiDataModel());
		List<List<Identifier>> cycles = dependencyDetector.doCycleDetection();
		return cycles;
	}

	public List<Identifier> getRedundantConstraints() {
		GraphReducer redundantConstraintAnalyzer = new GraphReducer(GuiFacade.getGuiDataModel(), null);
		List<Identifier> redundantConstraints = redundantConstraintAnalyzer.getRedundantConstraintIds();
		return redundantConstraints;
	}

	public Map<Identifier, Integer> getDownstreamTasks(Identifier basisActId, boolean pureMode,
												  	   Integer maxDepth, boolean includeBasisAct) {
		DownstreamTasksReport downstreamHelper = new DownstreamTasksReport(GuiFacade.getGuiDataModel(), false);
		// The map holds each reached task with its depth from the basis task, and maxDepth is
		// passed through as given.
		Map<Identifier, Integer> streamTasksWithDepth =
				downstreamHelper.getStreamTasksWithDepth(basisActId , pureMode, maxDepth);
		
		if (includeBasisAct) {
			// Puts the basis task at depth 0, replacing any depth the report returned for it.
			streamTasksWithDepth.put(basisActId, 0);
		}
		
		return streamTasksWithDepth;
	}

	public List<Identifier> getCausalChain(Identifier basisActId) {
		// Wraps the single id in a one-element list and reuses the batch request.
		Map<Identifier, List<Identifier>> causalChainMap =
				getCausalChains(Arrays.asList(basisActId));
		
		if (causalChainMap == null) {
			return null;
		}
		
		// Can also be null when the returned map has no entry for this id.
		return causalChainMap.get(basisActId);
	}
	
	public Map<Identifier, List<Identifier>> getCausalChains(List<Identifier> baseActIds) {
		// The request is passed to runProcess as the trigger, which sends it through the dispatcher
		// and then waits up to 20 seconds for the completion message.
		AuroraMessage message = new AuroraMessage("AnalyzeCausalChainMsg");
		message.setField("causal basis param", baseActIds);
		message.setField("mark as crit chain param", false);
		
		// The result payload is cast to the completion message, and a null payload makes the
		// method return null.
		CommResult result = runProcess(message, "AnalyzeCausalChainCompleteMsg", 20000, null);
		AuroraMessage completionMsg = (AuroraMessage) result.getResult();

		if (completionMsg != null) {
			@SuppressWarnings("unchecked")
			Map<Identifier, List<Identifier>> causalChainMap =
				(Map<Identifier, List<Identifier>>) completionMsg.getField("causal chain map");
			return causalChainMap;
		}

		return null;
	}
	
	public Map<Identifier, List<Identifier>> getFeederChains(List<Identifier> baseActIds, boolean markAsCausal) {
		AuroraMessage message = new AuroraMessage("FindFeederChainsForSpecified");
		message.setField("target acts", baseActIds);
		message.setField("mark as causal", markAsCausal);
		
		// Feeder-chain searches are given 60000, three times the causal-chain wait, and the chains
		// are read from the response details field.
		CommResult result = runProcess(message, "DoneFindFeederChainsForSpecified", 60000, null);
		AuroraMessage completionMsg = (AuroraMessage) result.getResult();

		if (completionMsg != null) {
			@SuppressWarnings("unchecked")
			Map<Identifier, List<Identifier>> causalChainMap =
					(Map<Identifier, List<Identifier>>) completionMsg.getField("response details");
			return causalChainMap;
		}

		return null;
	}

	public CommResult runMonteCarloSimulation(String dataDumpFile, int numIterations) {
		// A timeout of 0 is passed unchanged to runProcess.
		return runMonteCarloSimulation(dataDumpFile, numIterations, 0);
	}
	
	public CommResult runMonteCarloSimulation(String dataDumpFile, int numIterations, long timeout) {
		AuroraMessage msg = new AuroraMessage("MonteCarloMultirunStartMsg");
		msg.setField("data dump filename", dataDumpFile);
		msg.setField("number of iterations", numIterations);
		
		// The start mark is paired with the end mark below, which is reached on every normal path
		// since nothing returns early in between.
		MarkTracker.markStart("MC API");
		CommResult result = runProcess(msg, "MonteCarloMultirunEndMsg", timeout, null);
		AuroraMessage completionMsg = (AuroraMessage) result.getResult();

		if (completionMsg != null) {
			MonteCarloAnalysisResults analysisResults =
					(MonteCarloAnalysisResults) completionMsg.getField("results");
			// Replaces the completion message in the result with the analysis results object, so
			// callers read results rather than the message.
			result.setResult(analysisResults);
			
			String error = (String) completionMsg.getField("error info");
			if (error != null) {
				// Any error text from the run is kept as a note on the result instead of failing
				// the call.
				result.addNote(error);
			}
		}

		if (_api.isDebugMode()) {
			System.out.println("MC run completed: " + result);
		}
		
		MarkTracker.markEnd("MC API", _api.isDebugMode());
		return result;
	}

	public void analyzePreferenceConstraints(int iterations) {
		AuroraMessage prefMessage = new AuroraMessage("AnalyzePrefConstraints");
		prefMessage.setField("number of iterations", iterations);
		// Sent directly to the API with no completion wait and no result returned to the caller.
		_api.acceptMsg(prefMessage);
	}
}
