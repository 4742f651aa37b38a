/*
 * Runs a blocking query and attaches to its result the exceptions gathered while it ran.
 * runProcess builds a BlockingCommHelper, waits for the completion message and then calls
 * addExceptionInfo. Two handlers feed the shared exception lists: client exceptions come from the
 * central handler, and server ones arrive as "DisplayExceptionInfo" messages. Both append under
 * _exceptionLock, and addExceptionInfo drains both lists under the same lock.
 */
package com.drarator.aurora.networking.utils;

import com.google.common.collect.Lists;
import com.drarator.aurora.AuroraException;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.util.MarkTracker;

import java.util.List;
import java.util.Map;

/**
 * Client-side utilities for running blocking communications and collecting any exceptions that occur meanwhile.
 */
public class CommUtilities
{
	protected static CommUtilities _instance;
	ApiExceptionHandler _exceptionHelper;
	ApiServerExceptionHandler _serverExceptionHelper;
	
	Object _exceptionLock = new Object();
	
	public CommUtilities()
	{
		// Every construction overwrites the shared instance, so getInstance returns the most
		// recently built one.
		_instance = this;
		_exceptionHelper = new ApiExceptionHandler();
		// Each new instance registers another persistent delegate with the client exception
		// handler.
		CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).registerPersistentDelegate(_exceptionHelper);
		// Constructing this handler subscribes it on GuiFacade's dispatcher, so the dispatcher
		// must be reachable when CommUtilities is created.
		_serverExceptionHelper = new ApiServerExceptionHandler();
		
	}
	
	/**  Returns existing instance or creates new one */
	public static CommUtilities getInstance()
	{
		if (_instance == null)
			_instance = new CommUtilities();
		return _instance;			
	}
	
	/**
	 * Sends a message through the GUI dispatcher and waits for the completion message, e.g. database query.
	 */
	public CommResult runProcess(AuroraMessage triggerMsg, String completeMsg, long timeout, Map<String, String> notesMessages, boolean isDebugMode)
	{
		// With a null link, performQueryWithResults sends the trigger through the dispatcher
		// instead.
		return runProcess(null, GuiFacade.getDispatcher(), triggerMsg, completeMsg, timeout, notesMessages, isDebugMode);
	}
	
	/**
	 * Sends a message to the server or another recipient and listens for the response.
	 * @param link
	 * @param msgHelper
	 * @param triggerMsg
	 * @param completeMsg
	 * @param timeout
	 * @param notesMessages
	 * @param isDebugMode
	 * @return
	 */
	public CommResult runProcess(JmsLink link, GuiMessageHandler msgHelper, AuroraMessage triggerMsg, String completeMsg, long timeout, Map<String, String> notesMessages, boolean isDebugMode)
	{
		MarkTracker.markStart(triggerMsg.getMsgName());
		// A null logger makes the default TimeoutResponse print timeout details to System.out.
		BlockingCommHelper commHelper = new BlockingCommHelper(link, msgHelper, timeout, null, completeMsg);
		if (notesMessages != null)
			commHelper.setSecondaryMessages(notesMessages);
		CommResult result = commHelper.performQueryWithResults(triggerMsg);
		// The lists are shared, so every exception recorded since the previous drain lands on this
		// result, whatever query it came from.
		addExceptionInfo(result);
		MarkTracker.markEnd(triggerMsg.getMsgName(), isDebugMode);
		
		// print out the results for debug
		if (isDebugMode)
			System.out.println(result.toString());
		
		return result;
	}
	
	public void addExceptionInfo(CommResult result)
	{
		synchronized (_exceptionLock)
		{
			// Copying and clearing under one lock means no exception added in between is lost. An
			// empty list adds nothing.
			result.addExceptions(_exceptionHelper._exceptions);
			_exceptionHelper._exceptions.clear();
			
			result.addExceptions(_serverExceptionHelper._exceptions);
			_serverExceptionHelper._exceptions.clear();
		}
	}
	
	public class ApiExceptionHandler implements CentralExceptionHandler.I_ExceptionHandlingDelegate
	{
		private final List<Throwable> _exceptions = Lists.newArrayList();
		
		@Override
		public void handleException(Throwable thr, String optionalDesc)
		{
			synchronized (_exceptionLock)
			{
				_exceptions.add(thr);
			}
		}
	}
	
	public class ApiServerExceptionHandler implements Subscriber
	{
		private final List<Throwable> _exceptions = Lists.newArrayList();
		
		public ApiServerExceptionHandler()
		{
			GuiFacade.getDispatcher().subscribeToMessage("DisplayExceptionInfo", this);
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg)
		{
			// The raw Throwable is used if present. Otherwise the description is wrapped in an
			// AuroraException, so every message yields one Throwable.
			Throwable exception = (Throwable) msg.getField("raw");
			if (exception == null)
			{
				String description = (String) msg.getField("description");
				exception = new AuroraException(description);
			}
			
			synchronized (_exceptionLock)
			{
				_exceptions.add(exception);
			}
			
			return true;
		}		
	}

}
