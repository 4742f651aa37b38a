package com.drarator.aurora.engine.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.properties.JobSchedBasis;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashSet;
import java.util.Set;

/**
 * contains methods for manipulating property values before they are sent to the client
 * this is a version that's oriented towards tasks
 * property values to client may include translated property values created from the actual values
 */
public class AuroraTaskPropertyManipulator extends AuroraEnginePropertyManipulator {

	/** this contains a set of all tasks uniqueNames that contain sched edit data */
	Set<Identifier> _jobSchedBasisSet = new HashSet<>();
	
	public AuroraTaskPropertyManipulator(Set<String> blockSet) {
		
		super(blockSet);
	}
	
	protected boolean shouldReplaceName() {
		
		// Subclasses can return false to send name and IP Number unchanged.
		return true;
	}
	
	@Override
	protected void manipulateProperty(RuleActionHandler rah, Identifier task, ManipulationResult prop) 
			throws DomainException {
		
		super.manipulateProperty(rah, task, prop);
		
		String propName = prop.getOriginalProp().getName();
		
		/** this will be replaced by either the IP number or its name */
		if(shouldReplaceName() && (propName.equals("name") || propName.equals("IP Number"))) {
			
			String nameProp = getNameProperty(rah, task, prop._originalProp);
			prop.replaceWithProperty(new AttributeValue("name", nameProp));
		}
		
		/** replace the (only-to-flows) parent property with the potentially true parent field of flow
		 * although this sounds redundant with the main parent field, having extraneous parents in the parent field can throw off the 
		 * flowIf rule, so the parent is just sent over as a "parent" for convenience of the client
		 */
		else if(propName.equals("parent")) {
			// With no flow property, parent is sent as null instead of the task's stored parent.
			if(rah.hasProperty(task, "flow"))
				prop.replaceWithProperty(new AttributeValue("parent", rah.getPropertyValueSingle(task, "flow")));
			else
				prop.replaceWithProperty(new AttributeValue("parent", null));
		}
		
		/** 
		 * a pair with a boolean and a double, for if this activity is interruptible and if so the min duration
		 */ 
		else if("interruptible".equals(propName) && prop.isOriginalProp()) {
			
			Pair<Boolean, Double> pair = (Pair<Boolean, Double>)prop.getOriginalProp().getValue();
			
			Boolean enabled = pair == null ? Boolean.FALSE : pair.getFirst();
			// A null pair is sent as not interruptible with a minimum duration of 0.0.
			Double duration = pair == null ? (Double)0.0 : pair.getSecond();
			
			// The first replace already drops the original, so the second call only adds another
			// child; both values are sent in place of the pair.
			prop.replaceWithProperty(new AttributeValue("interruptible", enabled));
			prop.replaceWithProperty(new AttributeValue("minimum duration", duration));
		}
		
		else if("manual sched edits".equals(propName)) {
			interpretJobSchedBasis(rah, task, prop);
		}
		
		/**
		 * makes sure that the schedule method is "forward schedule" if not set
		 */
		else if("schedule method".equals(propName)) {
			
			String schedMethod = (String)prop.getOriginalProp().getValue();
			
			// A blank or whitespace-only method is sent as "forward schedule"; any other value
			// passes unchanged.
			if(schedMethod == null || "".equals(schedMethod.trim())) {
				schedMethod = "forward schedule";
				prop.replaceWithProperty(new AttributeValue("schedule method", schedMethod));
			}
		}
	}
	
	/**
	 * interprets the manual sched edits property appropriately
	 * @param rah
	 * @param task
	 * @param prop
	 * @throws DomainException
	 */
	protected void interpretJobSchedBasis(RuleActionHandler rah, Identifier task, ManipulationResult prop) 
			throws DomainException {
		
		JobSchedBasis schedBasis = (JobSchedBasis)prop.getOriginalProp().getValue();
		
		if(schedBasis == null) {
			
			/** only need to remove the fixed dates/etc. if this was listed in the set
			 * which also means that these will be present on the client side
			 * */
			if(!this._jobSchedBasisSet.contains(task)) {
				// Tasks never recorded as having schedule data need no clearing, since the client
				// never received any fixed dates.
				return;
			}
			
			// The set is per manipulator instance, so tasks are tracked only across calls made
			// through the same instance.
			this._jobSchedBasisSet.remove(task);
			
			/** if it was previously listed as interpretable, then we have to send along the fixed dates/etc. as null */
			Pair<ShaiCalendar, ShaiCalendar> fixedDates = getFixedDates(rah, task, null);			
			// Passing null edits makes both fixed dates null, which clears them on the client.
			prop.addProperty(new AttributeValue("fixed start", fixedDates.getFirst()));
			prop.addProperty(new AttributeValue("fixed end", fixedDates.getSecond()));
			
			JobSchedBasis.TimingSelectionInfo.clearProperties(prop);

			/** preferred resources are reset */
			prop.addProperty(new AttributeValue("preferred resources", null));
			
			return;
		}
		
		/** this can now be interpreted by the client and accessed by the server if needed */
		this._jobSchedBasisSet.add(task);
		
		// schedBasis is known to be non-null here, so this is simply getManualEdits().
		ManualSchedEdits manualEdits = schedBasis == null ? null : schedBasis.getManualEdits();
		
		/**
		 * if there are manual schedule edits, then this should turn into a manual fixed task
		 */
		if(manualEdits != null) {
			
			Pair<ShaiCalendar, ShaiCalendar> fixedDates = getFixedDates(rah, task, manualEdits);			
			prop.addProperty(new AttributeValue("fixed start", fixedDates.getFirst()));
			prop.addProperty(new AttributeValue("fixed end", fixedDates.getSecond()));
			
			JobSchedBasis.TimingSelectionInfo.clearProperties(prop);
			
			/** nothing more to send without assignment edits */
			if(manualEdits.getAssignmentEdits() == null || manualEdits.getAssignmentEdits().isEmpty())
				return;
			
			/** preferred resources are reset */
			prop.addProperty(new AttributeValue("preferred resources", null));
			
			return;
		}
		
		schedBasis.configureSchedProperties(rah, task, prop);
		
	}
	
	/**
	 * returns a pair of the start and end date to be set
	 * @param rah
	 * @param task
	 * @return
	 * @throws DomainException
	 */
	protected Pair<ShaiCalendar, ShaiCalendar> getFixedDates(RuleActionHandler rah, Identifier task) 
			throws DomainException {
		
		ManualSchedEdits manualEdits = EditUtilities.getManualEdits(rah, task);
		
		return getFixedDates(rah, task, manualEdits);
	}
	
	/**
	 * returns a pair of the start and end date to be set
	 * @param rah
	 * @param task
	 * @param manualEdits
	 * @return
	 * @throws DomainException
	 */
	protected Pair<ShaiCalendar, ShaiCalendar> getFixedDates(RuleActionHandler rah, Identifier task, ManualSchedEdits manualEdits) 
			throws DomainException {
		
		ShaiCalendar fixedStart = manualEdits == null ? null : manualEdits.getManualStartDate();
		ShaiCalendar fixedEnd = manualEdits == null ? null : manualEdits.getManualEndDate();
		
		return new Pair<ShaiCalendar, ShaiCalendar>(fixedStart, fixedEnd);
		
	}
	
	/**
	 * returns the IP number if it's available, otherwise, the name
	 * @param rah
	 * @param task
	 * @param inValue
	 * @return
	 * @throws DomainException
	 */
	protected String getNameProperty(RuleActionHandler rah, Identifier task, AttributeValue inValue) 
			throws DomainException {
		
		if(rah.hasProperty(task, "IP Number")) {
			
			String ipNum = (String)rah.getPropertyValueSingle(task, "IP Number");
			
			// An IP number that is null or empty falls back to the stored name; when the task has
			// no IP Number property, the incoming value is used.
			if(ipNum != null && !"".equals(ipNum)) {
				return ipNum;
			}
			else if(ipNum == null || "".equals(ipNum)) {
				return (String)rah.getPropertyValueSingle(task, "name");
			}
		}
		
		return (String)inValue.getValue();
	}
	
}
