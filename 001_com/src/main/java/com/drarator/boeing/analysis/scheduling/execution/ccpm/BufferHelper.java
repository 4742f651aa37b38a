/*
 * Creates and removes buffer activities on a critical chain by sending Dispatcher messages and
 * relinking chain neighbours. insertBuffer builds the buffer's attribute list, then registers the
 * message under the buffer name with a BufferCreationNotifier through initDelayList, and only
 * after that dispatches it. When handleResult is later called with the new buffer's Identifier,
 * the notifier writes that ID into the waiting messages and splices the buffer between predecessor
 * and successor. _delayedMsgs is the state shared between sending and that callback. removeBuffer
 * undoes the splice locally and asks for the activity to be destroyed.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.aurora.engine.QueryNotifier;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraResultContainer;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator.ActComparator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.model.elements.BoeingFlow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class BufferHelper {
	//-------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------

 	//The minimum threshold of buffer to insert. Lower queries will be treated as equal to this
	private static double MIN_BUFFER_LENGTH_HOURS = 1 / 60.0;
	public static final boolean FORE_SCHED_BUFFERS = false;
	
	protected final CriticalChainDataModel _dataModel;
	private final ActComparator _actComparator;	
	private final Dispatcher _dispatcher;
	
	protected final CriticalChainUtil _analysisUtil;

	/** messages waiting for the result of a buffer creation, keyed by buffer name */
	protected Map<String, List<AuroraMessage>> _delayedMsgs;
	
	//-------------------------------------------------------------
	// Constructors and Initializers
	//-------------------------------------------------------------

	public BufferHelper(Dispatcher dispatcher, CriticalChainDataModel dataModel, CriticalChainUtil analysisUtil) {
		_dispatcher = dispatcher;
		_dataModel = dataModel;
		_analysisUtil = analysisUtil;
		_delayedMsgs = new HashMap<String, List<AuroraMessage>>();
		_actComparator = new ActComparator();
	}

	//-------------------------------------------------------------
	// Operations
	//-------------------------------------------------------------

	protected String insertBuffer(String longPrepend, String shortPrepend, String nameBasis, double duration, 
									CriticalChainActivity pred, CriticalChainActivity succ, SortedSet<CriticalChainActivity> chain)
	{
		// Requests a buffer of duration hours after pred and returns its short name at once; chain
		// links are made only later by the notifier. pred must not be null, since its properties
		// are read unconditionally, and a null succ makes a project buffer.
		duration = Math.max(duration, MIN_BUFFER_LENGTH_HOURS);

		List<AttributeValue> slotsChanged = new ArrayList<>(7);
		Identifier flowId = 
			(Identifier) pred.getPropertyValue("flow");
		BoeingFlow flow = 
			flowId == null ? null :(BoeingFlow) _dataModel.getModelElement(flowId);
        slotsChanged.add(new AttributeValue( "flow",  flowId));
		
		String name = longPrepend + nameBasis;
		// E.g. shortPrepend MsB_ and basis A1 give MsB__A1, with long name Milestone Buffer A1; an
		// empty basis gives just MsB_.
		String shortName = shortPrepend + (nameBasis.length() > 0 ? "_" : "") + nameBasis;
		
		slotsChanged.add(new AttributeValue( "name", name));
		slotsChanged.add(new AttributeValue( "plot name", shortName ));
		slotsChanged.add(new AttributeValue( "IP Number", shortName ));
		
		// Both lengths are taken over the whole chain the buffer protects, and every chain
		// member's ID is listed as a contributor.
		double chainAggressiveLength = _analysisUtil.computeChainAggressiveLength(chain);
		double chainSafeLength = _analysisUtil.computeChainSafeLength(chain);

		List<Identifier> contributors = new ArrayList<Identifier>();
		for(CriticalChainActivity act : chain){
			contributors.add(act.getID());
		}
		// duration is in hours, so 12 gives 0.5 days. The buffer carries all of it as aggressive
		// time and none as safe, and the full chain length adds it on, e.g. 40 + 12 = 52.
		slotsChanged.add(new AttributeValue( "days duration", duration / 24.0 ));
		slotsChanged.add(new AttributeValue( "aggressive duration", duration ));
		slotsChanged.add(new AttributeValue( "safe duration", 0.0 ));
		slotsChanged.add(new AttributeValue( "is buffer element", Boolean.valueOf(true) ));
		slotsChanged.add(new AttributeValue( "sizing chain length", chainAggressiveLength));
		slotsChanged.add(new AttributeValue( "original safe chain length", chainSafeLength));
		slotsChanged.add(new AttributeValue( "original full chain length", chainAggressiveLength + duration));
		slotsChanged.add(new AttributeValue( "contributors", contributors ));
		
		// A pred without a flow gives a null flow, and then no calendar is set.
		Identifier calendar = flow == null ? null : flow.getDisplayCalendar();
		// The display calendar wins and the flow's own calendar is the fallback; with neither, no
		// calendar attribute is sent.
		if (calendar == null && flow != null)
		{
			calendar = flow.getCalendar();
		}
		if (calendar != null)
		{
			slotsChanged.add(new AttributeValue( "calendar", calendar));
		}
		
		String scheduleMethod = "backward schedule";
		// A project buffer is back-scheduled only when its flow has a positive max flow time or a
		// late end date whose year is below the cutoff; otherwise it is forward-scheduled. A
		// feeding buffer instead copies pred's early start and late end dates.
		if(succ == null){
			slotsChanged.add(new AttributeValue( "is project buffer", Boolean.valueOf(true) ));
			
			// Determine if fore or back schedule
			//if there is additional slack at the end of the flow
			boolean flowFence = false;
			Double maxFlowTime = flow == null ? null : flow.getMaxFlowTime();
			flowFence = (maxFlowTime != null && maxFlowTime > 0.0);
			
//			or there is a flow LED provided
			ShaiCalendar flowLed = flow == null ? null : flow.getLateEndDate();
			boolean ledSet = (flowLed != null && flowLed.get(Calendar.YEAR) < 2058);
			flowFence = flowFence || ledSet;

			//without a flow fence the project buffer is forward scheduled
			if(!flowFence){
				scheduleMethod = "forward schedule";
			}

		}
		else {
			slotsChanged.add(new AttributeValue( "early start date", pred.getPropertyValue("early start date")));
			slotsChanged.add(new AttributeValue( "late end date", pred.getPropertyValue("late end date")));
		}

		slotsChanged.add(new AttributeValue( "schedule method", scheduleMethod));
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("flow", pred.getPropertyValue("flow"));
		params.put("slotsChangedArray", slotsChanged);
		params.put("feeder", pred.getID());
		if(succ != null){
		    params.put("cc_el", succ.getID());
	    }

		AuroraMessage msg = new AuroraMessage("AddBufferToFlow",params);

		// The delay list is set up before acceptMsg, so the result container is already on the
		// message and the notifier's entry in _delayedMsgs already exists when the message goes
		// out.
		initDelayList(msg, name, new BufferCreationNotifier(name, "element", pred, succ, chain));

		_dispatcher.acceptMsg(msg);

		return shortName;
	}


	/**
	 * Wraps insertBuffer for a single activity: the chain is just predecessor and there is no
	 * successor, so this is a project buffer. duration is divided by 60 first, e.g. 90 becomes
	 * 1.5, and an auto-arrange is triggered right after the request is sent.
	 */
	public void insertMilestoneBuffer(double duration, CriticalChainActivity predecessor) {
		SortedSet<CriticalChainActivity> chain = new TreeSet<CriticalChainActivity>(_actComparator);
		chain.add(predecessor);
		insertBuffer("Milestone Buffer ", "MsB_", predecessor.getIpNumber(), (duration/ 60.0), predecessor, null, chain);

		_analysisUtil.triggerAutoArrange();
	}

	/**
	 * Bypasses the buffer locally: pred now points to succ, and succ's feeder becomes pred in
	 * place of the buffer. Only the first chain successor is relinked. The buffer is flagged
	 * deleted before the destroy message for its ID is sent.
	 */
	protected void removeBuffer(CriticalChainActivity buffer) {
		CriticalChainActivity pred = buffer.getChainPredecessor();
		CriticalChainActivity succ = buffer.getFirstChainSuccessor();

		if(pred != null){
			pred.removeChainSuccessor(buffer);
			if(succ != null) pred.addChainSuccessor(succ);
		}
			
		if(succ != null){
			succ.removeChainFeeder(buffer);		
			succ.addChainFeeder(pred);
		}
		
		buffer.setIsDeleted(true);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(EditSchedulable.ID_PROP, buffer.getID());
		AuroraMessage msg = new AuroraMessage("GuiDestroyActivity",params);
	  	_dispatcher.acceptMsg(msg);
	}	
	

	//-------------------------------------------------------------
	// Inner Classes
	//-------------------------------------------------------------

	protected class BufferCreationNotifier implements QueryNotifier{
		/**
		 * _refName keys this buffer's list in _delayedMsgs, and _field names the message field
		 * that receives the result, which is element when created by insertBuffer.
		 */
		String _refName;
		String _field;

		CriticalChainActivity _pred;
		CriticalChainActivity _succ;
		SortedSet<CriticalChainActivity> _chain;

		public BufferCreationNotifier(String name, String setProp, CriticalChainActivity pred, CriticalChainActivity succ, SortedSet<CriticalChainActivity> chain){
			_refName = name;
			_field = setProp;

			_pred = pred;
			_succ = succ;
			_chain = chain;
		}

		/**
		 * Casts result to the new buffer's Identifier, and needs initDelayList to have registered
		 * _refName. It first sets the ID on each waiting message, which from insertBuffer is the
		 * AddBufferToFlow message itself. It then splices the buffer in: pred→buffer, and with a
		 * successor, pred→succ is replaced by pred→buffer→succ and the buffer becomes succ's
		 * feeder.
		 */
		@Override
		public void handleResult(Object result){
//			Stuff the ID onto the waiting msgs
			List<AuroraMessage> depList = _delayedMsgs.get(_refName);
			for(AuroraMessage msg : depList){
				msg.setField(_field, result);
			}
			
			Identifier bufferID = (Identifier) result;
			CriticalChainActivity buffer = _dataModel.getAnalysisActivity(bufferID);
			
			buffer.setChainPredecessor(_pred);
			_pred.addChainSuccessor(buffer);
			
			if(_succ != null){
				_pred.removeChainSuccessor(_succ);
				_succ.addChainFeeder(buffer);
				_succ.removeChainFeeder(_pred);
				buffer.addChainSuccessor(_succ);
				buffer.setCriticalChainElementFed(_succ);
			}

//			Record the feeder chain walked back from the predecessor
			Set<CriticalChainActivity> visitedSet = new HashSet<>(50);
			CriticalChainActivity pred = _pred;
			// The visited set stops the walk if predecessor links loop back; every activity
			// reached, starting with _pred, is recorded on the buffer.
			while(pred != null && !visitedSet.contains(pred)){
				visitedSet.add(pred);
				buffer.addOriginalFeederChainElement(pred);
				pred = pred.getChainPredecessor();
			}

			// Each chain member gets the buffer ID appended to its buffer contributions list,
			// which is created when absent and written back as an attribute.
			for(CriticalChainActivity act : _chain){
				List<Identifier> contributions = (List<Identifier>) act.getPropertyValue("buffer contributions");
				if(contributions == null){
					contributions = new ArrayList<Identifier>();
				}

				contributions.add(bufferID);
			
				act.setPropertyValue(new AttributeValue( "buffer contributions", contributions ));
			}
		}
	}

	/**
	 * Attaches a result container carrying callback under _result_0_ and starts a fresh list
	 * holding only msg under name; a second request with the same name replaces the earlier list.
	 */
	protected void initDelayList(AuroraMessage msg, String name, QueryNotifier callback){

//	   declare the query result container
		AuroraResultContainer result = new AuroraResultContainer(callback);
		msg.setField("_result_0_", result);

		List<AuroraMessage> msgList = new ArrayList<AuroraMessage>();
		msgList.add(msg);
		_delayedMsgs.put(name, msgList);
	}

}
