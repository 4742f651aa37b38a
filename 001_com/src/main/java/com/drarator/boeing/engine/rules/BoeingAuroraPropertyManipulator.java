package com.drarator.boeing.engine.rules;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.engine.rules.AuroraEnginePropertyManipulator;
import com.drarator.aurora.engine.rules.AuroraTaskPropertyManipulator;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.EnumerationConfigurations;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.DelayInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adjusts the task properties handed to the engine: it renames, splits or adds attributes, and for
 * frozen or labor-locked activities it replaces the dates and assignments.
 */
public class BoeingAuroraPropertyManipulator extends AuroraTaskPropertyManipulator {

	public static final boolean HANDLE_LOCKING_WITH_ESD_LED_UNKNOWN_DUR = false;
	
	public BoeingAuroraPropertyManipulator(Set<String> blockSet) {
		super(blockSet);
	}

	@Override
	protected void manipulateProperty(RuleActionHandler rah, Identifier task, AuroraEnginePropertyManipulator.ManipulationResult prop) throws DomainException {
		super.manipulateProperty(rah,task,prop);
		
		String attName = prop.getOriginalProp().getName();
		
		if("is buffer element".equals(attName)){
			Boolean value = (Boolean)prop.getOriginalProp().getValue();
			if(value == null){
				value = Boolean.FALSE;
				// Replaces a null with an explicit false so the engine always receives a boolean.
				prop.replaceWithProperty(new AttributeValue("is buffer element",value));
			}
		}else if("delays".equals(attName)){
			addLatestDelay(rah, task, prop);
		}else if("late end date".equals(attName) && 
				rah.getPropertyValueSingle(task, "elem_type").equals("flow")){
			ShaiCalendar latestForLine = getLatestEndDateForLine(rah,task);
			prop.addProperty(new AttributeValue("latest end for line",latestForLine));
		}else if("early start date".equals(attName) && 
				rah.getPropertyValueSingle(task, "elem_type").equals("flow")){
			ShaiCalendar earliestStartForLine = getEarliestStartDateForLine(rah,task);
			prop.addProperty(new AttributeValue("earliest start for line",earliestStartForLine));
		}else if("compatible activities".equals(attName)){
			// Separate compatible activity IDs and flags
			handleCompatibleActivities(prop);
		}else if("line number".equals(attName)){
			// No manipulation at this time
		}else if("is frozen".equals(attName) || 
				"lock labor assignments".equals(attName) ||
				"locked start date".equals(attName) || 
				"locked end date".equals(attName) ||
				"locked resource assignments".equals(attName)){
			dealWithLockingProperties(rah, task, prop);
		}else if("work assignment".equals(attName)){
			// Replace with the alternate name used by the Engine
			prop.setIncludeOriginal(false);
			// The original is dropped, so only "bridgeable" reaches the engine.
			prop.addProperty(new AttributeValue("bridgeable",prop.getOriginalProp().getValue()));
		}else if("job status".equals(attName)){
			convertJobStatus(prop);
		}else if("days duration".equals(attName) || "duration to schedule".equals(attName)){
			if(rah.hasProperty(task, "duration to schedule") && 
					!Boolean.TRUE.equals(rah.getPropertyValueSingle(task, "is intermediate layer representative"))){
				Double durToSched = (Double)rah.getPropertyValueSingle(task, "duration to schedule");
				prop.replaceWithProperty(new AttributeValue("days duration", durToSched));
			}
		}
		
	}
	
	

	protected void addLatestDelay(RuleActionHandler rah, Identifier task,
			AuroraEnginePropertyManipulator.ManipulationResult prop) throws DomainException {
		
		// The order here fixes the output order: parts delay, then EPD, then general.
		String [] types = new String[]{"parts delay","EPD"};
		
		// Returns one more entry than there are types; that extra entry becomes "latest general
		// delay".
		List<ShaiCalendar> latestDelays = getLatestDelay(rah,task,Arrays.asList(types));
		prop.setIncludeOriginal(false);
		for(int ii = 0;ii<latestDelays.size();ii++){
			String delayType = "OTHER";
			if(ii < types.length){
				delayType = types[ii];
			}
			
			if("parts delay".equals(delayType)){
				delayType = "latest part delay";
			}else if("EPD".equals(delayType)){
				delayType = "latest EPD";
			}else if("OTHER".equals(delayType)){
				delayType = "latest general delay";
			}

			prop.addProperty(new AttributeValue(delayType,latestDelays.get(ii)));
		}
	}

	
	@SuppressWarnings("unchecked")
	protected void handleCompatibleActivities(AuroraEnginePropertyManipulator.ManipulationResult prop) {
		// Only the original property is split; already-replaced values pass through unchanged.
		if(!prop.isOriginalProp()){
			return;
		}
		
		List<Pair<Identifier,Boolean>> compatibilities =  (List<Pair<Identifier,Boolean>>)prop.getOriginalProp().getValue();
		
		List<Identifier> compatibleActs = compatibilities == null ? null: new ArrayList<Identifier>(compatibilities.size());
		List<Boolean> forcedInfo = compatibilities == null ? null : new ArrayList<Boolean>(compatibilities.size());
		
		// Note we are tolerating cases where we were expecting a value of
		// Pairs, but got identifiers.
		if(compatibilities != null && compatibilities.size() > 0 && compatibilities.get(0) instanceof Pair){
			for (Pair<Identifier,Boolean> compat: compatibilities){
				Identifier id = compat.getFirst();
				// Entries with a null id are skipped in both lists, so the two lists stay
				// index-aligned.
				if(id != null){
					compatibleActs.add(id);
					Boolean isForced = compat.getSecond();
					if(isForced == null){
						isForced = Boolean.FALSE;
					}
					forcedInfo.add(isForced);
				}
			}
		}
		prop.replaceWithProperty(new AttributeValue("compatible activities",compatibleActs));
		prop.addProperty(new AttributeValue("forced compatibility info",forcedInfo));
	}




	@Override
	protected Pair<ShaiCalendar,ShaiCalendar> getFixedDates(RuleActionHandler rah, Identifier task) throws DomainException {
		// If we are frozen, copy over the dates from the frozen
		// start/end date attributes rather than the main attributes.
		
		Pair<ShaiCalendar,ShaiCalendar> fixedDates = super.getFixedDates(rah, task);
		
		// Overrides the superclass dates with the locked dates only when frozen; either locked
		// date may be null and then leaves that side as it was.
		Boolean isFrozen = (Boolean)rah.getPropertyValueSingle(task, "is frozen");
		if(isFrozen == null){
			isFrozen = false;

		}
		
		if(!isFrozen){
			return fixedDates;
		}
		
		ShaiCalendar lockedStart = (ShaiCalendar)rah.getPropertyValueSingle(task, "locked start date");
		ShaiCalendar lockedEnd = (ShaiCalendar)rah.getPropertyValueSingle(task, "locked end date");
		
		if(lockedStart != null){
			fixedDates.setFirst(lockedStart);
		}
		
		if(lockedEnd != null){
			fixedDates.setSecond(lockedEnd);
		}
		
		return fixedDates;
	}

	protected void dealWithLockingProperties(RuleActionHandler rah, Identifier task, AuroraEnginePropertyManipulator.ManipulationResult prop) throws DomainException {
		// Only deal with this if we are an activity
		
		if(!"activity".equals(rah.getPropertyValueSingle(task, "elem_type"))){
			return;
		}
		
		// Ignore this if we are a buffer
		Boolean isBuffer = (Boolean)rah.getPropertyValueSingle(task, "is buffer element");
		if(isBuffer != null && isBuffer){
			return;
		}
		
		Boolean isFrozen = (Boolean)rah.getPropertyValueSingle(task, "is frozen");
		if(isFrozen == null){
			isFrozen = false;

		}
		
		Boolean isLaborLocked = (Boolean)rah.getPropertyValueSingle(task, "lock labor assignments");
		if(isLaborLocked == null){
			isLaborLocked = false;
		}

		// Get dates
		Pair<ShaiCalendar,ShaiCalendar> fixedDates = getFixedDates(rah,task);
		
		prop.addProperty(new AttributeValue("fixed start",fixedDates.getFirst()));
		prop.addProperty(new AttributeValue("fixed end",fixedDates.getSecond()));

		// Translate rsrc assignments (list of ids). Cleanse out the entries where
		// quantity is 0
		
		@SuppressWarnings("unchecked")
		List<ResourceAssignment> ras = new ArrayList<ResourceAssignment>();
		// The locked assignments are used only when frozen or labor-locked; otherwise the fixed
		// assignments end up empty.
		if(isFrozen || isLaborLocked){
			List<ResourceAssignment> lockedRas = (List<ResourceAssignment>)rah.getPropertyValueSingle(task, "locked resource assignments");
			ras = (lockedRas != null ? lockedRas : ras);
		}

		
		AttributeValue basisProp = null;
		
		// Swap out the "is frozen" and "lock labor assignments"
		// for the value used for the computation
		if(prop.getOriginalProp().getName().equals("is frozen")){
			basisProp = new AttributeValue("is frozen",isFrozen);
		}else{
			basisProp = new AttributeValue("lock labor assignments",isLaborLocked);
		}

		boolean updated = prop.replaceWithProperty(basisProp);
		
		// Fixed assignments are added only when the replacement actually took effect, which avoids
		// adding them once for each locking attribute.
		if(updated){
			// Get the non-zero resource assignments
			Set<Identifier> restrictedResources = new HashSet<Identifier>();
			for(ResourceAssignment restriction:ras){
				Double quant = restriction.getQuantity();
				// Resources with zero or null quantity are dropped, and the set removes duplicate
				// resource ids.
				if(quant != null && quant > 0){
					restrictedResources.add(restriction.getResourceId());
				}
			}
			
			prop.addProperty(new AttributeValue("fixed assignments",new ArrayList<Identifier>(restrictedResources)));
		}
	}

	/**
	 * Utility method for getting the latest end date for
	 * a line.
	 * 
	 * @param rah
	 * @param task
	 * @return the latest end for the line
	 * @throws DomainException
	 */
	protected ShaiCalendar getLatestEndDateForLine(RuleActionHandler rah,
			Identifier task) throws DomainException {
		Integer lineNumber = (Integer)rah.getPropertyValueSingle(task, "line number");
		
		ShaiCalendar latestEnd = (ShaiCalendar)rah.getPropertyValueSingle(task, "late end date");
		
		List<ModelElement> flowEls = rah.getObjectModel().getElementsOfType("flow");
		for(ModelElement flowEl:flowEls){
			if(!(flowEl instanceof Flow) || !((Flow)flowEl).getIsInstance()){
				continue;
			}
			
			Integer currLineNumber =(Integer)rah.getPropertyValueSingle(flowEl.getId(), "line number");

			// If both are null, they match.
			// If both are not null, see if they are equal
			if((lineNumber == null && currLineNumber == null) || (lineNumber!= null && currLineNumber != null && lineNumber.equals(currLineNumber))){
				latestEnd = getLater(latestEnd,( ShaiCalendar)rah.getPropertyValueSingle(flowEl.getId(), "late end date"));
			}
		}
		
		return latestEnd;
	}
	
	/**
	 * Utility method for getting the earliest start date for
	 * a line.
	 * 
	 * @param rah
	 * @param task
	 * @return the earliest start for the line
	 * @throws DomainException
	 */
	protected ShaiCalendar getEarliestStartDateForLine(RuleActionHandler rah, Identifier task) throws DomainException {
		Integer lineNumber = (Integer)rah.getPropertyValueSingle(task, "line number");
		
		ShaiCalendar earliestStart = (ShaiCalendar)rah.getPropertyValueSingle(task, "early start date");
		
		List<ModelElement> flowEls = rah.getObjectModel().getElementsOfType("flow");
		for(ModelElement flowEl:flowEls){
			if(!(flowEl instanceof Flow) || !((Flow)flowEl).getIsInstance()){
				continue;
			}
			
			Integer currLineNumber =(Integer)rah.getPropertyValueSingle(flowEl.getId(), "line number");
			
			// If both are null, they match.
			// If both are not null, see if they are equal
			if((lineNumber == null && currLineNumber == null) || (lineNumber!= null && currLineNumber != null && lineNumber.equals(currLineNumber))){
				earliestStart = getEarlier(earliestStart,( ShaiCalendar)rah.getPropertyValueSingle(flowEl.getId(), "early start date"));
			}
		}
		
		return earliestStart;
	}
	
	/**
	 * Utility method used to gather the latest delay date by type.
	 * Filters out complete or cancelled items.
	 * 
	 * @param rah
	 * @param task
	 * @param delayTypes
	 * @return
	 * @throws DomainException
	 */
	protected List<ShaiCalendar> getLatestDelay(RuleActionHandler rah, Identifier task, List<String> delayTypes) throws DomainException {
		List<DelayInformation> delays = rah.getPropertyValueMultiple(task, "delays", false);
		
		// One category for each item, plus extra one for general
		List<List<DelayInformation>> categorizedDelays = new ArrayList<List<DelayInformation>>(delayTypes.size()+1);
		for(int i = 0;i<delayTypes.size()+1;i++){
			categorizedDelays.add(new ArrayList<DelayInformation>());
		}
		
		// Sort the delays into their categories
		if(delays != null){
			for(DelayInformation delay:delays){
				int ii = 0;
				// Unmatched types fall into the last category for general delays
				for(;ii<delayTypes.size() && !delayTypes.get(ii).equals(delay.getDelayType());ii++){
					
				}
				categorizedDelays.get(ii).add(delay);
			}
		}
		
		List<ShaiCalendar> latestDelays = new ArrayList<ShaiCalendar>(categorizedDelays.size());
		// Get latest date of each category
		for(List<DelayInformation> category:categorizedDelays){
			latestDelays.add(getLatestDate(category));
		}
		 
		return latestDelays;
	}
	
	
	/**
	 * Utility method used to gather the latest date of a delay list.
	 * Filters out complete or cancelled items.
	 *  
	 * @param delayInfo
	 * @return
	 */
	protected ShaiCalendar getLatestDate(List<DelayInformation> delayInfo) {
		ShaiCalendar latestDelay = null;
		// A delay with neither an end nor a start date still counts, dated by this fallback, so
		// its bucket returns a date instead of null. The result is null only when no delay was
		// included.
		ShaiCalendar defaultDelay = new ShaiCalendar(2000, 1, 1);
		
		if(delayInfo == null){
			return null;
		}
		
		for (DelayInformation delay:delayInfo){
			if(!shouldIncludeDelay(delay)){
				continue;
			}
			
			ShaiCalendar currDelay = delay.getEndDate();
			if(currDelay == null){
				currDelay = delay.getStartDate();
			}
			
			if(currDelay == null){
				
				currDelay = defaultDelay;
			}
			
			if(currDelay != null){
				latestDelay = getLater(latestDelay,currDelay);
			}
		}
		
		return latestDelay;
	}
	
	public static boolean shouldIncludeDelay(DelayInformation delay) {
		if(delay == null){
			return false;
		}
		
		// Exclude the non-estimates that have an end date, and completed or canceled delays.
		if((!delay.isEndIsEstimate() && delay.getEndDate() != null) || 
				"Complete".equalsIgnoreCase(delay.getStatus()) || 
				"Canceled".equalsIgnoreCase(delay.getStatus())){
			return false;
		}
		return true;
	}
	
	/**
	 * Gets the later of two dates.
	 * 
	 * @param cal1
	 * @param cal2
	 * @return
	 */
	protected ShaiCalendar getLater(ShaiCalendar cal1, ShaiCalendar cal2) {
		if(cal1 == null && cal2 == null){
			return null;
		}else if(cal1 == null){
			return cal2;
		}else if(cal2 == null){
			return cal1;
		}
		
		// Equal dates return cal1.
		if(cal2.after(cal1)){
			return cal2;
		}else{
			return cal1;
		}
	}
	
	/**
	 * Provides the earlier of two dates.
	 * 
	 * @param cal1
	 * @param cal2
	 * @return
	 */
	protected ShaiCalendar getEarlier(ShaiCalendar cal1, ShaiCalendar cal2) {
		if(cal1 == null && cal2 == null){
			return null;
		}else if(cal1 == null){
			return cal2;
		}else if(cal2 == null){
			return cal1;
		}
		
		// Equal dates return cal2.
		if(cal2.after(cal1)){
			return cal1;
		}else{
			return cal2;
		}
	}
	
	protected void convertJobStatus(AuroraEnginePropertyManipulator.ManipulationResult prop) {
		String status = (String)prop.getOriginalProp().getValue();
		
		if(status == null){
			return;
		}else if(status != null && isOnHoldStatus(status)){
			status = "On Hold";
			// Every configured on-hold variant is normalised to the single value "On Hold".
			prop.replaceWithProperty(new AttributeValue("job status",status));
		}
	}
	
	protected boolean isOnHoldStatus(String status){
		EnumerationConfigurations enumerations = CoreFacade.getEnumerationConfigurations();
		String [] onHoldMatches = enumerations.getEnumerationOptionList("OnHold");
		
		
		if(onHoldMatches == null){
			// With no "OnHold" enumeration configured, only the exact string "On Hold" matches.
			return "On Hold".equals(status);
		}
		
		for(String onHoldStatus:onHoldMatches){
			if(onHoldStatus.equals(status)){
				return true;
			}
		}
		
		return false;
	}
	
	
}
