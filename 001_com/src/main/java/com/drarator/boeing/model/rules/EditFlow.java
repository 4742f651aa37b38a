/*
 * Extends the base flow-edit rule with extra work around property edits on flows. Before a "line
 * number" edit, while multi-ship support is on, doPreSetProcessing stores the current line numbers
 * in _lineNumbers. After the edit, doPostSetProcessing uses that snapshot for instance flows: it
 * sends a multiship check, re-registers each activity's IP number and marks durations out of date,
 * unless that step is suppressed. So the pre-set step must run before the post-set step of the
 * same edit. Early start date and steady state ship set edits have their own follow-ups, and the
 * nested helper derives a flow's "flow time".
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.List;

public class EditFlow extends com.drarator.aurora.model.rules.EditFlow {
	
	/**
	 * Static, so setSupportMultiShip changes it for every EditFlow at once; it gates both the
	 * snapshot before a line number edit and the multiship check after it.
	 */
	public static boolean SUPPORT_MULTI_SHIP = true;
	
	 /**
	  * Resolved in initialize and checked for null before use in doPostSetProcessing.
	  */
	 protected UpdateLineNumber _learningRateHelper;
	 /**
	  * Shared between the pre-set and post-set steps: filled just before a line number edit and
	  * read by checkForMultiShip just after it.
	  */
	 protected List<Integer> _lineNumbers;
	 
	 /**
	  * When true, line number edits on instance flows skip marking durations out of date and the
	  * duration-update query.
	  */
	 protected boolean _suppressLearningRateCheck = false;
	 
	 public void setSuppressLearningRateCheck(boolean suppressLearningRateCheck) {
		 _suppressLearningRateCheck = suppressLearningRateCheck;
	 }

	 @Override
	 public void initialize(RuleActionHandler rah, ConfigObject config) throws DomainException {
		 super.initialize(rah, config);
		 _learningRateHelper = (UpdateLineNumber) rah.getRule("UpdateLineNumber");
	 }
	 
	 public static boolean getSupportMultiShip() {
		 return SUPPORT_MULTI_SHIP;
	 }
	 
	 public static void setSupportMultiShip(boolean is) {
		 SUPPORT_MULTI_SHIP = is;
	 }
	 
	 @Override
	protected void doPreSetProcessing(SchedulingRuleActionHandler srah
		 , Identifier name, String propName, AttributeValue prop, String editContext) throws DomainException {
		 // Runs before the superclass applies the edit, so the snapshot holds the line numbers as
		 // they were before the change.
		 if (SUPPORT_MULTI_SHIP && "line number".equals(propName)) {
			 _lineNumbers = SwitchToMultishipMode.getLineNumbers(srah);
		 }
		 super.doPreSetProcessing(srah, name, propName, prop, editContext);
	 }
	 

	 @SuppressWarnings("unchecked")
	@Override
	protected void doPostSetProcessing(SchedulingRuleActionHandler srah, Identifier name, String propName, AttributeValue prop, Object oldVal
			 , boolean isInherited, boolean isNotInherited, String editContext) throws DomainException {
		 // Superclass post-processing and the display calendar back links run for every property,
		 // before the property-specific branches below.
		 super.doPostSetProcessing(srah, name, propName, prop, oldVal, isInherited, isNotInherited, editContext);
		 handleCalendarBackLinks("display calendar", srah, name, propName, prop, oldVal);
		 if ("start date".equals(propName) || "end date".equals(propName)) {
			 // no further processing for start and end date edits
		 } else if ("early start date".equals(propName) 
				 && srah.hasPropertyValue(name, "isInstance", Boolean.TRUE)) {
			 // The new early start date goes out under the field name "date". Only instance flows
			 // do this.
			 AttributeValue[] fields = {new AttributeValue("date", prop.getValue())};
			 srah.sendRuleMessage("SetAllCapacityRoutineReferenceDates", fields);
		 } else if ("line number".equals(propName)) {
			 Boolean isInstance = (Boolean) srah.getPropertyValueSingle(name, "isInstance");
			 // A flow with no "isInstance" value is treated as not an instance.
			 if (isInstance != null && isInstance) {
				 if (SUPPORT_MULTI_SHIP) checkForMultiShip(srah, name);
				 // oldVal is the line number before the edit and the prop value is the new one;
				 // both are cast to Integer.
				 updateIpRegistry(srah, name, (Integer) oldVal, (Integer) prop.getValue());
				 if (!_suppressLearningRateCheck) {
					 EditActivity.setDurationsOutOfDate(srah, true);
					 // The flow itself and its non-inherited activity list are passed, so
					 // durations can be re-queried for exactly those activities.
					 if (_learningRateHelper != null) _learningRateHelper.queryForDurationUpdateIfAppropriate(srah
							 , Arrays.asList(name), (List) srah.getPropertyValueMultiple(name, "activities", false), null);	 
				 }
			 }
		 } else if ("steady state ship set".equals(propName)) {
			 // Unlike line number edits, this branch ignores _suppressLearningRateCheck and the
			 // isInstance test.
			 EditActivity.setDurationsOutOfDate(srah, true);
		 }
	 }
	 
	 /**
	  * For an instance flow, each activity's current IP number is released under the old line's
	  * string and then assigned again with assignIp. Non-instance flows and an empty activity list
	  * change nothing.
	  */
	 protected void updateIpRegistry(SchedulingRuleActionHandler srah, Identifier flowId, Integer oldLn, Integer newLn) throws DomainException {
		 Boolean isInstance = (Boolean) srah.getPropertyValueSingle(flowId, "isInstance");
		 if (isInstance == null || !isInstance) return;
		 BoeingUniqueIdManager idMgr = BoeingUniqueIdManager.getIpNumberManager();
		 List<Identifier> activities = (List<Identifier>) srah.getPropertyValueMultiple(flowId, "activities", false);
		 for (Identifier actId : activities) {
			 String ip =  (String) srah.getPropertyValueSingle(actId, "IP Number");
			 idMgr.releaseId(actId, null, idMgr.getLineStr(oldLn), ip);
			 idMgr.assignIp(actId, ip);
		 }
	 }
	 
	 /**
	  * Sends the pre-edit snapshot with the edited flow's id; relies on doPreSetProcessing having
	  * filled _lineNumbers for this same edit.
	  */
	 protected void checkForMultiShip(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
		 AttributeValue[] params = {new AttributeValue("prev line numbers", _lineNumbers), new AttributeValue("edited flow", name)};
		 srah.sendRuleMessage("CheckMultishipStatus", params);
	 }
	 
	 public static class FlowHelper extends TaskHelper {
	
			public FlowHelper() {
				super("EditFlow");
			}
	
			@Override
			protected Identifier getFlow(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
				return name;
			}
			
			/**
			 * Acts only on elements with a "flow time" property whose flow start and flow end are
			 * both set and neither is -1. The calendarBaseline global is read as seconds and
			 * turned into hours (7200 becomes 2.0); a missing global counts as 0.
			 */
			public void trySetFlow(SchedulingRuleActionHandler srah, Identifier name) throws DomainException {
				if (!srah.hasProperty(name, "flow time")) return;
				Integer flowStart = (Integer) srah.getPropertyValueSingle(name, "flow start");
				Integer flowEnd = (Integer) srah.getPropertyValueSingle(name, "flow end");
				if (flowStart == null || flowEnd == null || flowStart == -1 || flowEnd == -1) return;
				Long dayBaselineSecs = (Long) srah.getGlobal("calendarBaseline");
				double dayBaselineHours = dayBaselineSecs == null ? 0 : (dayBaselineSecs/60.0)/60.0;
				ShaiCalendar flowStartDate = (ShaiCalendar) srah.getPropertyValueSingle(name, "start date");
				int flowTime = getFlowTime(srah, name, "end date", flowStartDate, dayBaselineHours);
				 // minus one day, in seconds
				 flowTime = flowTime - 86400;
				// For example, a computed 259200 seconds (three days) is stored as 172800.
				setFlowTime(srah, name, "flow time", flowTime);
			}
			
		}

}
