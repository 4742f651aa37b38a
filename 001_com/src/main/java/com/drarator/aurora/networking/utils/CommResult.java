package com.drarator.aurora.networking.utils;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * General return type whenever a Process is run and results or errors must be captured.
 * Queries, insertions, etc. all use this.
 */
public class CommResult
{
	protected String						_operation;
	protected boolean						_replyRcvd		= false;
	/**
	 * _replySet marks that some result was supplied, even a false or null one, while _replyRcvd
	 * only marks that a reply message arrived.
	 */
	protected boolean						_replySet		= false;	// will be true even if result is Boolean.FALSE
	protected long							_replyRcvdTime	= -1;
	protected List<String>				_notes		= new ArrayList<String>();
	protected List<Throwable>					_exceptionInfo	= new ArrayList<Throwable>();
	protected Object							_result				= null;		
	

	CommResult	_chainedCommunications;

	public CommResult()
	{}
	
	public CommResult(String operation)
	{
		_operation = operation;
	}
	
	public CommResult(String operation, String note)
	{
		_operation = operation;
		_notes.add(note);
	}

	/** Name of operation, e.g. "Login".  Meant to provide context for GUI */
	public String getOperation()
	{
		return _operation;
	}
	
	public void setOperation(String operation)
	{
		_operation = operation;
	}

	public CommResult getChainedCommunications()
	{
		return _chainedCommunications;
	}

	public void setChainedCommunications(CommResult chainedCommunications)
	{
		_chainedCommunications = chainedCommunications;
	}
	
	public void addExceptions(Collection<Throwable> exceptions)
	{
		if (exceptions != null && exceptions.size() > 0)
			_exceptionInfo.addAll(exceptions);
	}
	
	public void addException(Throwable exception)
	{
		_exceptionInfo.add(exception);
	}

	public void addNote(String note)
	{
		_notes.add(note);
	}

	public List<String> getNotes()
	{
		return _notes;
	}

	public List<Throwable> getExceptions()
	{
		return _exceptionInfo;
	}

	/** For messaging apps, indicates that a reply was received for this communication  */
	public void setReplyReceived(AuroraMessage completionMessage)
	{
		_replyRcvd = true;
		_replySet = true; 
		
		// it is possible to receive MULTIPLE replies, so we slam in the reply time to keep track of the last one...
		ShaiCalendar now = new ShaiCalendar(true, true);
		
		// The first message is kept as the result; later replies only update the time.
		if (_result == null)
			_result = completionMessage;
		
		// reset the time so it matches the reply time
		_replyRcvdTime = now.getTimeInMillis();
	}
	
	public void setReplyReceived(boolean received)
	{
		_replyRcvd = received;
		// Unlike the message variant, this does not set _replySet, so hasExceptionFreeResult can
		// stay false.
		_replyRcvdTime = System.currentTimeMillis();
	}	
	
	/** This is set in a few cases;
	 * 		<br> 1. A message is received on a GUI; in this case, the result is typically the AuroraMessage that was received which triggered completion.
	 * 		<br> 2. A result was set explicitly via setResult, and could be various things: boolean, int, string, etc.
	 */
	public <T> T getResult()
	{
		// This is an unchecked cast; a wrong T fails with ClassCastException at the caller.
		return (T) _result;
	}
	
	public void setResult(Object result)
	{
		_replySet = true; 
		_result = result;
	}
	
	public boolean isReplyReceived()
	{
		return _replyRcvd;
	}
	
	public boolean hasExceptionFreeResult()
	{
		// A result counts as exception-free only when it was set and no exceptions were collected.
		if (_replySet && _exceptionInfo.size() == 0)
			return true;
		return false;		
	}
	
	/** Returns details for this result and any chained communications that were run e.g. as part of the same batch command.
	 * <br> Accomplished recursively so that any number of linked comms will be preserved.
	 */
	@Override
	public String toString()
	{
		String currStr = getCurrResultDetail();
		if (_chainedCommunications == null)
			return currStr;
		// The chain of results is printed newest first, joined by "<--"; a cycle in the chain
		// would recurse without end.
		return currStr + "<--" + _chainedCommunications.toString();
	}

	/** 
	 * Returns info for the result that caused this object to be populated, NOT any chained communications that may have taken place.<p>
	 * <br> For queries sent through GUI, this is the message received (if any)
	 */
	public String getCurrResultDetail()
	{
		if (!_replyRcvd)
		{
			return "no reply received." + (_notes.size() > 0 ? " Notes: " + _notes : "");		
		}
		
		return "Received reply: " + 
				(_result != null ? " Result: " + _result.toString() : "") +
				(_notes.size() > 0 ? " Notes: " + _notes : "");		
	}
}
