/*
 * Finds activity instances whose current date has slipped at least a given number of hours past a
 * chosen reference date, and publishes the result. Constructing an analyzer subscribes an inner
 * messenger to the initiate message, and each such message calls analyzeJobsBehind. That method
 * classifies the instance activities through jobIsBehind, and processResults then flags late and
 * on-time activities via the overridable sendFlagEdit. Last, it sends a completion message
 * carrying the late list and the settings.
 */
package com.drarator.boeing.analysis.results.jobsbehind;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.LinkedList;
import java.util.List;

public class JobsBehindAnalyzer
{
	public static final String INITIATE_JOBS_BEHIND_MSG = "RunJobsBehindAnalysis";
	public static final String COMPLETE_JOBS_BEHIND_MSG = "RunJobsBehindAnalysisComplete";
	public static final String COMPARISON_PROP_PARAM = "comparison prop";
	public static final String MIN_DELAY_OF_INTEREST = "minimum delay of interest";
	public static final String CURR_PROP_PARAM = "curr prop";
	public static final String JOBS_BEHIND_LIST_PARAM = "jobs behind";
	
	protected Dispatcher _dispatcher;
	protected SchedulingDomainModel _domainModel;
	/**
	 * Threshold in days; each analysis overwrites it from the requested hours before any activity
	 * is checked.
	 */
	protected double _targetDayDifference = 1.0;
	
	public JobsBehindAnalyzer(Dispatcher dispatcher, SchedulingDomainModel domainModel)
	{
		_dispatcher = dispatcher;
		_domainModel = domainModel;
		
		// The messenger registers itself with the dispatcher in its own constructor, so no
		// reference to it is kept here.
		new JobsBehindMessenger();
	}
	
	public void analyzeJobsBehind(String comparisonProp, double delayOfInterest)
	{
		// Example: a threshold of 36 hours becomes 1.5 days.
		_targetDayDifference = delayOfInterest / 24.0;
		
		// A comparison property containing "start" pairs with "start date", any other with "end
		// date"; e.g. "baseline end date" is checked against "end date".
		String currProp = comparisonProp.contains("start") ? "start date" : "end date";
		
		List<JobBehindInfo> behindList = new LinkedList<JobBehindInfo>();
		List<Identifier> notBehindList = new LinkedList<Identifier>();
		
		List<ModelElement> activities = _domainModel.getElementsOfType("activity");
		
		for (ModelElement actElement : activities)
		{
			if (actElement instanceof Activity)
			{
				// Only instance activities are classified; other elements land in neither list and
				// get no flag edit.
				if (((Activity)actElement).getIsInstance())
				{
					JobBehindInfo behindInfo = jobIsBehind((Activity)actElement, comparisonProp, currProp);
					
					if (behindInfo != null)
					{
						behindList.add(behindInfo);
					}
					else
					{
						notBehindList.add(actElement.getId());
					}
				}
			}
		}
		processResults(behindList, notBehindList, comparisonProp, currProp, delayOfInterest);
	}
	
	/**
	 * Check if an activity is behind
	 * @return If it is behind, the info about
	 * the behind-ness. Otherwise null
	 */
	protected JobBehindInfo jobIsBehind(Activity act, String comparisonProp, String currProp)
	{
		ShaiCalendar comparisonBasis = (ShaiCalendar)act.getPropertyValue(comparisonProp);
		
		// A missing reference or current date counts as not behind, so the activity goes to the
		// not-behind list.
		if (comparisonBasis == null) return null;
		
		ShaiCalendar currDate = (ShaiCalendar)act.getPropertyValue(currProp);
		
		if (currDate == null) return null;
		
		// A current date equal to or earlier than the reference date is never behind.
		if ( ! comparisonBasis.before(currDate)) return null;
				
		double dayDifference = comparisonBasis.getDayDifference(currDate);
		// Example: with a 36-hour threshold, a slip of 1.5 days counts as behind and is stored as
		// 36 hours, while 1.4 days does not.
		boolean behind = dayDifference >= _targetDayDifference;
		
		if ( ! behind) return null;
		
		JobBehindInfo behindInfo =  new JobBehindInfo(act.getId(), comparisonBasis, currDate, dayDifference*24);
		return behindInfo;
	}
	
	protected void processResults(List<JobBehindInfo> behindList, List<Identifier> notBehindList, String comparisonProp, String currProp, double delayOfInterest)
	{
		// send flag edits		
		sendFlagEdits(behindList);
		// Late activities are flagged true and the remaining instance activities false, so each
		// run sets a value for every instance it classified.
		sendFlagEdits(notBehindList, false);
		
		// send completion message
		AuroraMessage completionMsg = new AuroraMessage(COMPLETE_JOBS_BEHIND_MSG);
		completionMsg.setField(JOBS_BEHIND_LIST_PARAM, behindList);
		completionMsg.setField(COMPARISON_PROP_PARAM, comparisonProp);
		completionMsg.setField(CURR_PROP_PARAM, currProp);
		completionMsg.setField(MIN_DELAY_OF_INTEREST, delayOfInterest);
		// The completion message carries the list and the settings that the report displayer reads
		// back.
		_dispatcher.acceptMsg(completionMsg);
	}
	
	protected void sendFlagEdits(List<JobBehindInfo> actList)
	{
		for (JobBehindInfo actInfo : actList)
		{
			sendFlagEdit(actInfo.getActId(), true);
		}
	}
	
	protected void sendFlagEdits(List<Identifier> actList, boolean value)
	{
		for (Identifier actId : actList)
		{
			sendFlagEdit(actId, value);
		}
	}
	
	protected void sendFlagEdit(Identifier actId, boolean value)
	{
		// does nothing by default; subclasses may override
	}
	
	protected class JobsBehindMessenger implements Subscriber
	{
		JobsBehindMessenger()
		{
			_dispatcher.subscribe(this, INITIATE_JOBS_BEHIND_MSG);
		}
		
		@Override
		public boolean receiveMsg(AuroraMessage msg)
		{
			Number delay = (Number)msg.getField(JobsBehindAnalyzer.MIN_DELAY_OF_INTEREST);
			// With no delay given the threshold is zero, so any activity whose current date is
			// after its reference date counts as behind.
			if (delay == null) delay = 0.0;
			analyzeJobsBehind((String)msg.getField(JobsBehindAnalyzer.COMPARISON_PROP_PARAM), 
					delay.doubleValue());
			return true;
		}
	}
}
