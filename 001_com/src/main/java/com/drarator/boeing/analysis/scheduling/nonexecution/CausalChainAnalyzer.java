/*
 * Finds, for each requested activity, the chain of activities that drove its timing. It first
 * tries a CausalChainWalker over the scheduling explanations. If that fails, it runs a backward
 * path calculation from the activity's end date over every analysis activity. Results go out
 * through the dispatcher as edit messages that set the "causal chain" slot, and optionally the
 * "critical chain element" flags, plus a plot request. The same analysis can be triggered by an
 * ANALYZE_CAUSAL_CHAIN_MSG, which is answered with a completion message holding the result map.
 */
package com.drarator.boeing.analysis.scheduling.nonexecution;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.AbstractPathAnalysis;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainDataModel;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainUtil;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainInitialNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CausalChainAnalyzer extends AbstractCausalChainAnalyzer 
{

	public static final String ANALYZE_CAUSAL_CHAIN_MSG = "AnalyzeCausalChainMsg";
	public static final String CAUSAL_BASIS_PARAM = "causal basis param";
	public static final String MARK_AS_CC_PARAM = "mark as crit chain param";
	public static final String SEND_CAUSAL_CHAIN_EDITS = "send causal chain edits";
	public static final String ANALYZE_CAUSAL_CHAIN_COMPLETE_MSG = "AnalyzeCausalChainCompleteMsg";
	public static final String CAUSAL_CHAIN_MAP_PARAM = "causal chain map";
	
	
	
	/**
	 * Subscribes itself while being constructed, so creating the object is enough to start
	 * handling requests; the analyzer keeps no reference to it.
	 */
	protected class CausalChainMessenger implements Subscriber
	{

		Dispatcher _dispatcher;
		
		public CausalChainMessenger(Dispatcher dispatcher)
		{
			_dispatcher = dispatcher;
			_dispatcher.subscribe(this, ANALYZE_CAUSAL_CHAIN_MSG);
		}
		
		@SuppressWarnings("unchecked")
		public boolean receiveMsg(AuroraMessage msg) 
		{
			List<Identifier> basis = (List<Identifier>) msg.getField(CAUSAL_BASIS_PARAM);
			// Missing flags default to not marking the critical chain and to sending the causal
			// chain edits.
			boolean markAsCc = msg.getBooleanField(MARK_AS_CC_PARAM, false);
			
			boolean setCausalChainProps = msg.getBooleanField(SEND_CAUSAL_CHAIN_EDITS, true);
			// A message with no basis list gives a null map, and that null is still sent in the
			// completion message.
			Map<Identifier, List<Identifier>> causalChainMap = analyzeCausalChains(basis, markAsCc, setCausalChainProps);
			
			AuroraMessage completionMsg = new AuroraMessage(ANALYZE_CAUSAL_CHAIN_COMPLETE_MSG);
			completionMsg.setField(CAUSAL_CHAIN_MAP_PARAM, causalChainMap);
			_dispatcher.acceptMsg(completionMsg);
			return true;
		}
	}
	
	
	
	CausalChainCalculator _calculator;
	
	public static boolean PERFORM_EXPLN_BASED_ANALYSIS = true;
	/**
	 * Copies the static switch when the analyzer is built, so changing
	 * PERFORM_EXPLN_BASED_ANALYSIS later only affects analyzers created afterwards.
	 */
	protected boolean _defaultToExplanationBasedAnalysis = PERFORM_EXPLN_BASED_ANALYSIS;
	
	
	public CausalChainAnalyzer(CriticalChainDataModel dataModel, Dispatcher dispatcher, CriticalChainUtil analysisUtil, boolean subscribe)
	{
		super(dataModel, analysisUtil, dispatcher);
		
		if(subscribe)
			new CausalChainMessenger(dispatcher);
		
		_calculator = createCausalChainCalculator();
		
		dataModel.setAnalyzer(this);
	}
	

	
	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers have run.
	 */
	protected CausalChainCalculator createCausalChainCalculator()
	{
		return new CausalChainCalculator();
	}
	
	/**
	 * A null list returns null. A repeated basis is analysed again and its map entry is
	 * overwritten by the later result.
	 */
	public Map<Identifier, List<Identifier>> analyzeCausalChains(List<Identifier> causalBases, boolean markAsCriticalChain, boolean setCausalChainProperty)
	{
		if(causalBases == null)
			return null;
		
		Map<Identifier, List<Identifier>> causalChains = new HashMap<Identifier, List<Identifier>>(causalBases.size());
		for(Identifier causalBasis : causalBases)
		{
			List<Identifier> causalChain = analyzeCausalChain(causalBasis, markAsCriticalChain, setCausalChainProperty);
			causalChains.put(causalBasis, causalChain);
		}

		// Data-model cleanup runs once after the whole batch; calling analyzeCausalChain directly
		// never triggers it.
		cleanup();
		
		return causalChains;
	}
	
	public void cleanup()
	{
		getDataModel().cleanup();
	}
		
	
	public List<Identifier> analyzeCausalChain(Identifier causalBasis, boolean markAsCriticalChain, boolean setCausalChainProperty) 
	{
		List<Identifier> causalChainIds = findCausalChain(causalBasis, markAsCriticalChain);
		processCausalChangeResults(causalBasis, causalChainIds, setCausalChainProperty);
		return causalChainIds;
	}
	
	protected void processCausalChangeResults(Identifier causalBasis, List<Identifier> causalChainIds, boolean setCausalChainProperty)
	{
		// With the flag off, nothing is sent and the chain is only returned.
		if(!setCausalChainProperty)
			return;
		
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
		// The edit is sent even for an empty chain, which leaves the basis with an empty "causal
		// chain" value; only the plot request depends on the chain being non-empty.
		slotsChanged.add(new AttributeValue("causal chain", causalChainIds));
		
		AuroraMessage msg = new AuroraMessage("GuiEditActivity");
		msg.setField(EditActivity.ID_PROP, causalBasis);
		msg.setField(EditActivity.SLOTS_CHANGED_PROP, slotsChanged);
		_dispatcher.acceptMsg(msg);
		
		// turn on the plot corresponding to this causal chain
		if(!causalChainIds.isEmpty())
		{
			AuroraMessage causalChainPlotMsg = new AuroraMessage("CausalChainPlotCreator");
			causalChainPlotMsg.setField(EditActivity.ID_PROP, causalBasis);
			_dispatcher.acceptMsg(causalChainPlotMsg);
		}
	}
	
	protected List<Identifier> findCausalChain(Identifier causalBasis, boolean markAsCriticalChain)
	{
		// The walker's result is used only if it stayed valid and found at least one driver;
		// otherwise control falls through to the calculator. The critical chain is marked only on
		// this path, so markAsCriticalChain has no effect on the fallback.
		if(_defaultToExplanationBasedAnalysis)
		{
			CausalChainWalker explanationWalker = new CausalChainWalker();
			List<Identifier> chain = explanationWalker.findCausalChain(causalBasis);
			if(explanationWalker.isValid() && chain.size() > 0)
			{
				if(markAsCriticalChain)
					markCriticalChain(causalBasis, chain);
				
				return chain;
			}
		}
		
		CriticalChainActivity causalBasisAct = (CriticalChainActivity) getDataModel().getAnalysisActivity(causalBasis);
		ShaiCalendar endDate = causalBasisAct.getEndDate();
		
		// The search starts at the basis's end date with the basis as the only start activity, and
		// walks END_TO_START as configured in CausalChainCalculator.
		CriticalChainInitialNode startNode = new CriticalChainInitialNode(endDate, 
				Arrays.asList(new CriticalChainActivity[]{causalBasisAct}), this);
		
		List<CriticalChainActivity> causalChain = _calculator.calculateCausalChain(startNode, getChainCandidates(), false);
		// When no chain is found, an empty list is returned, which callers treat the same as no
		// drivers.
		if(causalChain == null)
		{
			System.out.println("Could not find causal chain for " + causalBasisAct);
			return new ArrayList<Identifier>();
		}
		
		List<Identifier> causalChainIds = new ArrayList<Identifier>(causalChain.size());
		for(CriticalChainActivity act : causalChain)
		{
			System.out.println(act);
			// The basis itself is dropped, so both analysis paths return only the activities that
			// drove it.
			if(act.getID().equals(causalBasis))
				continue;
			
			causalChainIds.add(act.getID());
		}
		
		return causalChainIds;
	}
	
	
	
	
	/**
	 * Clears every activity currently flagged, then flags the chain plus the basis. For example,
	 * with basis A, chain [B, C] and D flagged before, D gets false and then A, B and C get true.
	 * The set removes duplicates, and an activity flagged both before and after receives false
	 * then true.
	 */
	protected void markCriticalChain(Identifier causalBasis, List<Identifier> chain)
	{
		// unset the critical chain property for all candidates
		List<ModelElement> allActs = CoreFacade.getDomainModel().getElementsOfType("activity");
		
		for(ModelElement act : allActs)
		{
			Boolean isCc = (Boolean) act.getPropertyValue("critical chain element");
			if(isCc != null && isCc)
			{
				markCriticalChain(act.getId(), Boolean.FALSE);
			}
		}
			
		Set<Identifier> newCc = new HashSet<Identifier>();
		newCc.addAll(chain);
		newCc.add(causalBasis);
		for(Identifier cc : newCc)
		{			
			markCriticalChain(cc, Boolean.TRUE);
		}
	}
	
	protected void markCriticalChain(Identifier el, Boolean isCritical)
	{
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
		slotsChanged.add(new AttributeValue("critical chain element", isCritical));
		
		AuroraMessage msg = new AuroraMessage("GuiEditActivity");
		msg.setField(EditActivity.ID_PROP, el);
		msg.setField(EditActivity.SLOTS_CHANGED_PROP, slotsChanged);
		_dispatcher.acceptMsg(msg);
	}


	@Override
	public Collection<CriticalChainActivity> getChainCandidates() {
		// Every activity in the data model is offered to the calculator, consistent with
		// isChainCandidate accepting all of them.
		return  getDataModel().getAnalysisActivities(); 
	}


	@Override
	public boolean isChainCandidate(CriticalChainActivity act) 
	{
		return true;
	}
	
	

	

	public class CausalChainCalculator extends AbstractCausalChainCalculator
	{
		protected CausalChainCalculator()
		{
			_analysisDir = AbstractPathAnalysis.AnalysisDir.END_TO_START;
			// Same-date transfer is disabled for this backward walk.
			_allowSameDateTransfer = false;
		}

	}

	
}
