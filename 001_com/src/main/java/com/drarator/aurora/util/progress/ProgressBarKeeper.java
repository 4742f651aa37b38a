/*
 * Tracks the overall progress of one job split into modules, as a value from 0 to 100, and
 * publishes it as "GuiProgressBar" messages through the primary dispatcher. A caller creates a bar
 * with a map from module id to that module's share of the total, then reports each module's own
 * percentage. Each report replaces that module's earlier contribution, so repeated reports never
 * add up. Creating the bar and immediate updates go through publishMessageImmediately; other
 * updates and destroy go through acceptMsg. Once a message is built with the value at or above
 * 100, the keeper deactivates and ignores updates until a bar is created again or activate is
 * called.
 */
package com.drarator.aurora.util.progress;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressBarKeeper 
{
	/**
	 * Module ids are consecutive ints used as keys in the portions map.
	 */
	public static final int PROGRESS_DOMAIN_MODEL = 0;
	public static final int PROGRESS_BASEAPP = PROGRESS_DOMAIN_MODEL+1;
	public static final int PROGRESS_FILING = PROGRESS_BASEAPP+1;
	
	/**
	 * A ready-made portions map giving the domain-model module the whole 100; it is a shared
	 * static map, so any change to it is seen by every caller.
	 */
	public static final Map<Integer, Integer> SINGLE_MODULE_MAP = new HashMap<Integer, Integer>();
	static {
		SINGLE_MODULE_MAP.put(PROGRESS_DOMAIN_MODEL, 100);
	}
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ProgressBarKeeper.class);
	
	/**
	 * Set on each creation and read only to log elapsed seconds on destroy; the null checks cover
	 * destroy before any creation.
	 */
	protected ShaiCalendar _startTime;
	
	
	// -----------------------------------------------------------
	// ============= Singltonehood ================
	// -----------------------------------------------------------
	
	private static ProgressBarKeeper _barKeeper = new ProgressBarKeeper(); 
	/**
	 * All bar state lives in this one shared instance, so only one bar is tracked at a time.
	 */
	public static ProgressBarKeeper barKeeper()
	{
		return _barKeeper;
	}

	// -----------------------------------------------------------
	// ============= Public interface ================
	// -----------------------------------------------------------
	
	private final static int MAX_PROGRESS_VALUE = 100;

	/**
	 * Points each module added last time, so the next report can subtract them before adding its
	 * new value.
	 */
	private Map<Integer, Integer> _moduleContributions;
	
	/**
	 * The caller's map, kept as given and not copied; nothing checks that the shares sum to 100,
	 * so the value can stop short of it or pass it.
	 */
	private Map<Integer, Integer> _modulePortions;
	public void createProgressBar(
		String title,
		Map<Integer, Integer> modules)
	{
		createProgressBar(title, modules, null, null);
	}
	
	public void createProgressBarWithTarget(
			String title,
			Map<Integer, Integer> modules,
			String comment,
			String target)
	{
		createProgressBarWithTarget(title, modules, null, null, comment, target);
	}
	
	public void createProgressBar(
		String title,
		Map<Integer, Integer> modules,
		String buttonText,
		String buttonMsg)
	{
		createProgressBarWithTarget(title, modules, buttonText, buttonMsg, null, null);
	}
	
	/**
	 * Resets all state for a new bar and publishes the first message with value 0; modules must be
	 * non-null because its size is read.
	 */
	public void createProgressBarWithTarget(
			String title,
			Map<Integer, Integer> modules,
			String buttonText,
			String buttonMsg,
			String comment,
			String target)
	{
		_startTime = new ShaiCalendar(true, true);
		_active = true;
		_currValue = 0;
		_title = title;
		_comment = comment;
		_modulePortions = modules;
		// A fresh map, so contributions from an earlier bar are never subtracted from this one.
		_moduleContributions = new HashMap<Integer, Integer>(modules.size());
		sendProgressMessageImmediately(buttonText, buttonMsg, target);
	}

	private String _title;
	public void updateProgressBar(int module, int modulePctDone, boolean updateImmediately)
	{
		updateProgressBar(module, modulePctDone, _title, null, updateImmediately);
	}
	
	public void updateProgressBar(int module, int modulePctDone, boolean updateImmediately, String comment)
	{
		updateProgressBar(module, modulePctDone, _title, comment, updateImmediately);
	}

	public void updateProgressBar(int module, int modulePctDone, String title, boolean updateImmediately)
	{
		updateProgressBar(module, modulePctDone, title, null, updateImmediately);		
	}
	
	private String _comment;
	/**
	 * Example: a module with share 40 reporting 50 adds 50*40/100 = 20; a later report of 75
	 * removes that 20 and adds 30. Integer division truncates, so 33 of 40 gives 13. A module
	 * missing from the portions map contributes 0. Title and comment are always overwritten, so
	 * overloads passing a null comment clear the previous one.
	 */
	public void updateProgressBar(int module, int modulePctDone, String title, String comment, boolean updateImmediately)
	{
		// True before the first creation and after the value reached 100, so such updates are
		// dropped.
		if(!_active)
		{
			return;
		}
		
		_title = title;
		_comment = comment;
		Integer updatersPortion = _modulePortions.get(module);
		Integer lastContribution = _moduleContributions.get(module);
		if(lastContribution != null)
		{
			_currValue -= lastContribution.intValue();
		}
		// Multiplying before dividing keeps small shares from rounding to zero; modulePctDone is
		// not clamped.
		int currContribution = updatersPortion == null ? 0 : 
			modulePctDone * updatersPortion.intValue()/100;
		_moduleContributions.put(module, currContribution);
		_currValue += currContribution;
	
		if(updateImmediately)
		{
			sendProgressMessageImmediately();
		}
		else
		{
			sendProgressMessage();
		}
	}

	public void destroyProgressBar(int delayCycles)
	{
		destroyProgressBar(delayCycles, true);
	}
	
	/**
	 * Setting the maximum makes createUpdateMessage deactivate the keeper; a positive delayCycles
	 * wraps the message in a DelayForNCyclesMessage.
	 */
	public void destroyProgressBar(int delayCycles, boolean force)
	{
		_currValue = MAX_PROGRESS_VALUE;
		sendProgressMessage(delayCycles, force);
		if (_startTime != null)
		{
			LOGGER.info("Process took " +
					(_startTime.getMilliDifference(new ShaiCalendar(true, true))/1000.0) + " seconds");
		}
	}
	public void destroyProgressBar()
	{
		destroyProgressBar(0);
	}
	/**
	 * Only closes the bar whose title is current; title must be non-null because equals is called
	 * on it.
	 */
	public void destroyProgressBar(String title)
	{
		if(title.equals(_title))
		{
			destroyProgressBar();
		}
	}
	/**
	 * Like destroyProgressBar, but published at once with no delay and no force flag.
	 */
	public void destroyProgressBarImmediately()
	{
		_currValue = MAX_PROGRESS_VALUE;
		sendProgressMessageImmediately();
		if (_startTime != null)
		{
			LOGGER.info("Process took " +
					(_startTime.getMilliDifference(new ShaiCalendar(true, true))/1000.0) + " seconds");
		}
	}
	

	/**
	 * Only stops updates; the destroy methods still publish.
	 */
	public void deactivate()
	{
		_active = false;
	}
	public void activate()
	{
		_active = true;
	}
	

	// -----------------------------------------------------------
	// ============= Implementation ================
	// -----------------------------------------------------------
	
	protected boolean _active = false;
	private int _currValue;
	
	/**
	 * Protected, so instances come from barKeeper() or from subclasses.
	 */
	protected ProgressBarKeeper()
	{
		;
	}
	
	private void sendProgressMessageImmediately()
	{
		sendProgressMessageImmediately(null, null, null);
	}
	
	private void sendProgressMessageImmediately(
			String buttonText, 
			String buttonMsg,
			String target)
	{
		AuroraMessage msg = createUpdateMessage(buttonText, buttonMsg);
		// The target field is always set, null included.
		msg.setField("target", target);
		if (target != null)
		{
			System.out.println(
					"Sending progress bar info " + 
					buttonText + ", " +
					buttonMsg +
					" to " +
					target);
		}
		MessagingFacade.primaryDispatcher().publishMessageImmediately(msg);
	}

	private void sendProgressMessage()
	{
		sendProgressMessage(0, false);
	}

	/**
	 * The force field is added only when force is true; a delayCycles of zero or less sends the
	 * message undelayed.
	 */
	private void sendProgressMessage(int delayCycles, boolean force)
	{
		AuroraMessage msg = createUpdateMessage();
		if (force)
		{
			msg.setField("force", Boolean.TRUE);
		}
		
		if (delayCycles > 0)
		{
			msg = new DelayForNCyclesMessage(
					msg, 
					delayCycles);
		}
		
		MessagingFacade.primaryDispatcher().acceptMsg(msg);
	}
	
	private AuroraMessage createUpdateMessage()
	{
		return createUpdateMessage(null, null);
	}
	
	/**
	 * Deactivating here means the message carrying 100 is the last one sent until the bar is
	 * created again.
	 */
	private AuroraMessage createUpdateMessage(String buttonText, String buttonMsg)
	{
		if(_currValue >= MAX_PROGRESS_VALUE)
		{
			deactivate();
		}
		AuroraMessage msg = new AuroraMessage("GuiProgressBar");
		msg.setField("description", _title);
		msg.setField("comment", _comment);
		msg.setField("currValue", _currValue);
		msg.setField("maxValue", MAX_PROGRESS_VALUE);
		msg.setField("btnTxt", buttonText);
		msg.setField("btnMsg", buttonMsg);
		return msg;
	}
}
