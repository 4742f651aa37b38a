package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.rules.UniqueIdManager;
import com.drarator.aurora.model.rules.UniqueIdTracker;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Hands out unique IP numbers, keyed by the line number of each activity's flow.
 */
public class BoeingUniqueIdManager extends UniqueIdManager
{

	// default strings
	public static final String NO_DATA_MODEL = "no data model";
	public static final String ACTIVITY_NOT_FOUND = "activity not found";
	public static final String FLOW_NOT_FOUND = "flow not found";
	public static final String ACTIVITY_TYPE = "activity type";
	public static final String FLOW_LN_NULL = "flow line null";

	public BoeingUniqueIdManager()
	{
		// No data model is passed here; getLineNumber returns NO_DATA_MODEL while _dataModel stays
		// null.
		super(null);
	}

	/**
	 * Gets the shared {@link BoeingUniqueIdManager}, creating it if the current instance is not one.
	 * @return the shared {@link BoeingUniqueIdManager}
	 */
	public static BoeingUniqueIdManager getIpNumberManager()
	{
		// Replaces a shared instance of any other UniqueIdManager type, so whatever that instance
		// tracked is dropped.
		if(_instance == null || !(_instance instanceof BoeingUniqueIdManager))
			_instance = new BoeingUniqueIdManager();
		return (BoeingUniqueIdManager) _instance;
	}

	@Override
	protected IpUseTracker createIdUseTracker(String property)
	{
		// The property name is ignored; every tracker tracks "IP Number" against the current data
		// model.
		return new IpUseTracker(_dataModel);
	}

	/**
	 * Gets the default IP number on the basis of the id of the given element.
	 * @param id id of the element to base the IP number on
	 * @return the default IP number on the basis of the id of the given element.
	 */
	public String getDefaultIp(Identifier id)
	{
		return getDefaultId(id, getLineNumber(id), null);
	}
	/**
	 * Gets an acceptable IP number for the given element, given its current and desired IP numbers.
	 * @param id id of the element to base the IP number on
	 * @param curIP the IP number of the given element
	 * @param desiredIP  the desired IP number
	 * @return an acceptable IP number for the given element
	 */
	public String getAcceptableIp(Identifier id, String curIP, String desiredIP)
	{
		return getAcceptableId(id, null, getLineNumber(id), curIP, desiredIP);
	}
	/**
	 * Publicly assigns the given IP number to the given element.
	 * @param id the id of a given element
	 * @param ip the IP number
	 * @return true iff the given IP number could be assigned
	 */
	public boolean assignIp(Identifier id, String ip)
	{
		return assignId(id, null, getLineNumber(id), ip);
	}
	/**
	 * Publicly releases the given IP number from a given element
	 * @param id the id of a given element
	 * @param ip the IP number
	 */
	public void releaseIp(Identifier id, String ip)
	{
		releaseId(id, null, getLineNumber(id), ip);
	}

	/**
	 * Gets the String representation of the line number with which the activity is associated through its flow 
	 * @param actId the id of the activity
	 * @return a String representation of the line number associated with the activity's flow
	 */
	public String getLineNumber(Identifier actId)
	{
		// Every failure returns a fixed marker string instead of throwing, so ids that fail to
		// resolve are grouped under that marker as if it were a line.
		if (_dataModel == null) return NO_DATA_MODEL;

		Activity act = (Activity) _dataModel.getModelElement(actId);
		if (act == null) return ACTIVITY_NOT_FOUND;

		Identifier flowId = act.getFlow();
		// An activity with no flow falls under ACTIVITY_TYPE.
		if (flowId == null) return ACTIVITY_TYPE;

		ModelElement flow = _dataModel.getModelElement(flowId);
		if (flow == null) return FLOW_NOT_FOUND;

		Integer flowLn = (Integer) flow.getPropertyValue("line number");
		if (flowLn == null) return FLOW_LN_NULL;

		return flowLn.toString();
	}

	public String getLineStr(Integer line)
	{
		return line == null ? FLOW_LN_NULL : line.toString();
	}

	@SuppressWarnings("serial")
	protected class IpUseTracker extends UniqueIdTracker
	{
		public IpUseTracker(SchedulingDomainModel dataModel)
		{
			super(dataModel, "IP Number");
		}

		@Override
		protected String getIdBasis()
		{
			return "IP-";
		}
	}
}
