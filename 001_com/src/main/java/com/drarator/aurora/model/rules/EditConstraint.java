/*
 * Applies property edits to a constraint and sends each changed slot on to the constraint's
 * children as separate inherited edit messages. Each edit goes through processEdit, which sets the
 * value, clears offsets for CC and XC relations, may switch off a bridging constraint, flags
 * direct edits, records who made a meaningful change and when, and reports the result. The message
 * being handled is kept in a field while fire runs so the last-updated stamp can read user fields
 * from it. Static helpers build the username to record, either from a message or from a user ID
 * and a long name.
 */
package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class EditConstraint extends EditRule {

    public static final String GUI_EDIT_CONSTRAINT_MSG = "GuiEditConstraint";
    
	public EditConstraint() {
		super( GUI_EDIT_CONSTRAINT_MSG );
	}  // end constructor

    /**
     * Set at the start of fire and cleared at its end. processEdit reads it, so calls made outside
     * fire see null and record no username.
     */
    transient AuroraMessage _msg;
    
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		_msg = msg;
		
    	// The constraint field takes priority over ID_PROP; the child messages built below set it.
    	Identifier name = (Identifier)msg.getField("constraint");
    	if (name == null) {
    		name = (Identifier)msg.getField( ID_PROP );
    	}
    	
		if (name == null) {
			return;
		}
    	
        // Inherited edits don't get flag 2, which marks a direct edit.
        boolean isInherited = isFieldValue(msg, "inherit", Boolean.TRUE);
    	
        List<AttributeValue> slotsChanged = (List<AttributeValue>)msg.getField( SLOTS_CHANGED_PROP );
        
    	for (AttributeValue prop : slotsChanged) {
    		String propName = prop.getAttribute();
			if (srah.hasProperty(name, propName)) {
				Object value = prop.getValue();
    			processEdit( srah, name, propName, value, isInherited );
			}
			// This runs once for each changed slot, and each time every eligible child is sent
			// that slot alone as an inherited edit.
			List<Identifier> children = srah.getPropertyValueMultiple(name, "children", false);
    		// Children are visited even when this constraint lacks the property. A child only
    		// applies the slot if it has the property itself, and then forwards it to its own
    		// children in the same way.
    		if (children != null) {
    			for (Identifier child : children) {
    				// Children carrying flag 4 on this property are not propagated to
    				if (srah.hasElement(child) && !srah.hasPropertyFlags(child, propName, 4)) {
						// Each child gets a fresh one-slot list, so its message carries only this
						// slot.
						List<AttributeValue> childSlots = new ArrayList<AttributeValue>(1);
						childSlots.add(prop);
						AttributeValue[] rhubarb = new AttributeValue[] {
							new AttributeValue("inherit", true),
							new AttributeValue("constraint", child),
							new AttributeValue("slotsChangedArray", childSlots)
						};
						srah.sendRuleMessage("EditConstraint", rhubarb);
    				}
    			}
    		}
        }
    	
    	_msg = null;
	}
    
    
    protected void processEdit(SchedulingRuleActionHandler srah, Identifier name, String propName, Object value, boolean isInherited) 
    		throws DomainException {
		
		if (DEBUG) {
			checkForAggregate(srah, name, propName, value);
		}
		
		// Must run before setProperty, because it compares the stored value with the new one.
		boolean updateLastModified = shouldUpdateLastModified(srah, name, propName, value);
		
		srah.setProperty( name, propName, value );
		
		// For CC or XC relations, any stored offset and max offset are cleared by calling
		// processEdit again, so each clearing is flagged, stamped and reported as a change of its
		// own.
		if ("relation".equals(propName) && ("CC".equals(value) || "XC".equals(value))) {
			Double offset = (Double)srah.getPropertyValueSingle(name, "offset");
			if (offset != null) {
				processEdit( srah, name, "offset", null, isInherited );
			}
			Double maxOffset = (Double)srah.getPropertyValueSingle(name, "max offset");
			if (maxOffset != null) {
				processEdit( srah, name, "max offset", null, isInherited );
			}
		}
		if ("bridging constraint".equals(propName)) {
			checkBridgingConstraintActivity(name, propName, value, srah);
		}
		
		if (!isInherited) {
	        srah.setFlag( name, propName, 2 );
		}
		
		List<AttributeValue> attList = new ArrayList<AttributeValue>(1);
		attList.add(new AttributeValue( propName, value, srah.getFlags(name, propName )));
		
		if (updateLastModified) {
			// A non-empty last updated by field in the message is used as given; otherwise the
			// user ID and change log username are combined.
			String updateId = getUsernameToRecord(_msg, "last updated by");
			updateLastUpdatedInfo(srah, name, updateId, attList);
		}
		// Sends one report for each property edit, including the offsets cleared above.
		srah.sendDomainSetValue( name, attList, null );
    }
    
	
	/**
	 * Returns null for a null message. Otherwise it returns a non-empty value already supplied
	 * under primaryProperty, "none supplied" when both user fields are null, or else the combined
	 * name.
	 */
	public static String getUsernameToRecord(AuroraMessage msg, String primaryProperty) {
		if (msg == null) {
			return null;
		}
		
		if (msg.hasField(primaryProperty)) {
			String suppliedVal = (String)msg.getField(primaryProperty);
			if (suppliedVal != null && !"".equals(suppliedVal)) {
				System.out.println("Got presupplied "+primaryProperty+"="+suppliedVal);
				return suppliedVal;  // use supplied value
			}
		}
		
    	String longUsername = (String)msg.getField("change log username");
    	String userId = (String)msg.getField("user ID");
    	
    	if (longUsername == null && userId == null) {
			return "none supplied";
    	}

    	return getUsernameToRecord(longUsername, userId);
	}
	
	
	public static String getUsernameToRecord( String longUsername, String userId ) {
		// Prefers the user ID and falls back to the long name. The long name is appended only when
		// both are present and differ. Example: user ID "u1" and long name "User One" give "u1:
		// User One"; a null user ID gives "User One".
		String updateId = (userId == null ? longUsername : userId);
		if (longUsername != null && !longUsername.equals(updateId)) {
			// This gives us both the short, computer readable name, and the name as actually entered, which might be more human in some cases
			updateId += ": "+longUsername;  
		}
		return updateId;
	}
	
	/**
	 * A null or "none supplied" username leaves any earlier last-updated values in place and only
	 * logs them. Otherwise both properties are set and added to the outgoing list.
	 */
	protected void updateLastUpdatedInfo( SchedulingRuleActionHandler srah, Identifier name, String username, List<AttributeValue> outAttList ) throws DomainException {
		ShaiCalendar lastUpdatedOn = new ShaiCalendar();
    	if (username != null && !"none supplied".equals(username)) {
    		System.out.println("Setting last updated on for "+name+" to "+username);
    		srah.setProperty( name, "last updated by", username );
    		srah.setProperty( name, "last updated on", lastUpdatedOn );
    		outAttList.add(new AttributeValue("last updated by", username));
    		outAttList.add(new AttributeValue("last updated on", lastUpdatedOn));
    	}
    	else {
    		System.out.println("WARNING: skipping last updated info at "+lastUpdatedOn.format(ShaiCalendar.STANDARD_FORMAT_SECS)+" because username is null");
    		System.out.println("Allowing previous last updated to stand: ");
    		ShaiCalendar prevLastUpdated = (ShaiCalendar)srah.getPropertyValueSingle(name, "last updated on");
    		String prevLastBy = (String)srah.getPropertyValueSingle(name, "last updated by");
    		System.out.println( prevLastBy+" on "+(prevLastUpdated == null ? "never" : prevLastUpdated.standardFormat()) );
    	}
	}
	
	/**
	 * An unchanged value returns false. Any change to relation, qualifier, offset or max offset
	 * returns true. Notes and justifications count only if they differ after trimming, so "abc" to
	 * "abc " returns false. Any other property returns false.
	 */
	protected boolean shouldUpdateLastModified(SchedulingRuleActionHandler srah, Identifier name, String propName, Object value) throws DomainException {
		Object currVal = srah.getPropertyValueSingle( name, propName );
		if (Objects.equal(currVal, value)) {
			return false;
		}
		if ("relation".equals(propName) || "qualifier".equals(propName) || "offset".equals(propName) || "max offset".equals(propName)) {
			return true;
		}
		if ("note".equals(propName) || "justification".equals(propName)) {
			// A null note counts as empty text, so a change from null to "  " is not counted.
			if (currVal == null) {
				currVal = "";
			}
			if (value == null) {
				value = "";
			}
			if (Objects.equal( ((String)currVal).trim(), ((String)value).trim() )) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Turning a bridging constraint on while the bridge constraints active global is explicitly
	 * false sends a follow-up EditConstraint message that sets active to false on the same
	 * constraint. A missing global, or a false or null value, does nothing.
	 */
	protected void checkBridgingConstraintActivity(Identifier name, String propName, Object value, 
			SchedulingRuleActionHandler srah) throws DomainException {
		
		if (value != null && ((Boolean)value).booleanValue()) {
			Boolean bridgeActive = (Boolean)srah.getGlobal("bridge constraints active");
			if (bridgeActive != null && !bridgeActive.booleanValue()) {
				List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(1);
				slotsChanged.add(new AttributeValue("active", Boolean.FALSE));
				
				AttributeValue[] attributes = new AttributeValue[] {
		    		new AttributeValue("constraint", name),
		    		new AttributeValue("slotsChangedArray", slotsChanged)
					};
				
				srah.sendRuleMessage("EditConstraint", attributes);
			}
		}
	}
	
}
