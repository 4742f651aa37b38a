/*
 * Collects per-edit data maps by message name and sends them as ExecuteCompoundEdit messages of up
 * to _batchSize entries. addMessage makes a queue for each new name and sends a full batch before
 * adding more; completeDispatch then sends each remaining batch marked last, in first-seen order,
 * and forgets all queues. With a nonzero delay each batch is wrapped in a DelayForNCyclesMessage.
 */
package com.drarator.aurora.messaging;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageBatchingHelper {
	public static final int DEFAULT_BATCH_SIZE = 500;
	
	
	Dispatcher _dispatcher;
	int _batchSize =DEFAULT_BATCH_SIZE;
	
	Map<String, BatchingQueue> _messagesByType;
	
	/**
	 * Dispatch cycles to wait before each batch is sent; 0 sends at once.
	 */
	int _delay = 0;
	protected class BatchingQueue {
		String _compoundMessage = "ExecuteCompoundEdit";
		String _msgToSend;
		boolean _isRuleMsg = false;
		boolean _isFirst = true;
		
		List<Map<String, Object>> _messageInfo;
		
		
		public BatchingQueue(String msgName) {
			_messageInfo = new ArrayList<Map<String,Object>>(_batchSize);
			
			_msgToSend = tryConvertMsg(msgName);
			
			
		}
		
		public void addMessageToSend(Map<String, Object> messageInfo) {
			// A full batch is sent only when another entry arrives, so batches sent here hold
			// exactly _batchSize entries and the final one is never empty: 1200 entries of one
			// type give 500, 500, then 200 from completeDispatch.
			if (_messageInfo.size() >= _batchSize) {
				dispatchBatch();
				_isFirst = false;
				_messageInfo = new ArrayList<Map<String,Object>>(_batchSize);
			}
			_messageInfo.add(messageInfo);
		}
		
		public void dispatchBatch() {
			dispatchBatch(false);
		}
		
		public void dispatchBatch(boolean isLast) {
			AuroraMessage msg = new AuroraMessage(_compoundMessage);
			msg.setField("EditMsg", _msgToSend);
			msg.setField("is rule", _isRuleMsg);
			msg.setField("Edits", _messageInfo);
			// Only the first batch of a type carries this flag.
			if (_isFirst)
				msg.setField("is first", Boolean.TRUE);
			if (isLast)
				msg.setField("is last" , Boolean.TRUE);
			msg.setField("single side message", Boolean.TRUE);
			
			if (_delay == 0)
				_dispatcher.acceptMsg(msg);
			else {
				_dispatcher.acceptMsg(new DelayForNCyclesMessage(msg, _delay, true));
			}
		}
		
		protected String tryConvertMsg(String msgName) {
			// The three Gui edit names map to their plain names and are flagged as rule edits; any
			// other name is sent unchanged.
			if ("GuiEditActivity".equals(msgName)) {
				_isRuleMsg = true;
				return "EditActivity";
			} else if ("GuiEditConstraint".equals(msgName)) {
				_isRuleMsg = true;
				return "EditConstraint";
			} else if ("GuiEditFlow".equals(msgName)) {
				_isRuleMsg = true;
				return "EditFlow";
			}
			return msgName;
		}
	}
	
	
	public MessageBatchingHelper(Dispatcher dispatcher) {
		this (dispatcher, 0);
	}
	
	public MessageBatchingHelper(Dispatcher dispatcher, int delay) {
		_messagesByType = new LinkedHashMap<String, BatchingQueue>();
		_dispatcher = dispatcher;
		_delay = delay;
	}
	
	public void addMessage(String msgName, Map<String, Object> messageInfo) {
		BatchingQueue queue = _messagesByType.get(msgName);
		if (queue == null) {
			queue = new BatchingQueue (msgName);
			_messagesByType.put(msgName, queue);
		}
		
		queue.addMessageToSend(messageInfo);
		
	}
	
	public void completeDispatch() {
		for (String type:_messagesByType.keySet()) {
			BatchingQueue queue = _messagesByType.get(type);
			queue.dispatchBatch(true);
		}
		
		_messagesByType.clear();
	}
	
	
	
}
