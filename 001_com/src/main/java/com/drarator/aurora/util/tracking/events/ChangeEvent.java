package com.drarator.aurora.util.tracking.events;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Set;
import java.util.StringTokenizer;

/**
 * A tracking event which is basically a model change event.
 *
 */
public class ChangeEvent extends TrackableEvent {


	private static final long serialVersionUID = -5823140312747489364L;
	
	public static final String USER_STR = "User";
	public static final String AUTO_STR = "Internal";
	public static final String CMAD_IMPORT_STR = "CMAD Import";
	public static final String TEXT_IMPORT_STR = "Import";
	public static final String MERGE_STR = "Merge";
	public static final String SCHEDULING_STR = "Scheduling";
	public static final String VELOCITY_INTEGRATION_STR = "Integration with Velocity";
	public static final String RESPONSIBLE_PARTY = "Initiator";
	public static final String EL_NAME = "Element Name";
    public static final String PROP_NAME = "Property Name";
    public static final String OLD_VAL = "Old Value";
    public static final String NEW_VAL = "New Value";
	
	
	/**
	 * The values map one to one onto the *_STR constants through getInitiatorString and
	 * getInitiatorFromString; a new value needs both methods extended.
	 */
	public static enum Initiator {USER, AUTO, CMAD_IMPORT, TEXT_IMPORT, MERGE, SCHEDULING, VELOCITY_INTEGRATION}
	

	protected Identifier _element;
	
	/** Serializeable identifier of the element */
	protected String _elIdentifier;
	
	protected Initiator _initiator;
	
	/** String, simplified element type */
	protected String _elType;
	
	public ChangeEvent() {
		
	}

	public ChangeEvent(String elType, Identifier element, String elId, Initiator initiator, String username) {
		super(username);
		_elType = elType;
		_element = element;
		_elIdentifier = elId;
		_initiator = initiator;
	}

	
	
	
	/**
	 * @return the elType, string, a general type of the element
	 */
	public String getElType() {
		return _elType;
	}

	/**
	 * @return the element
	 */
	public Identifier getElementId() {
		return _element;
	}

	/**
	 * @param identifier the elIdentifier to set
	 */
	public void setElIdentifier(String identifier) {
		_elIdentifier = identifier;
	}
	
	/**
	 * @return the elIdentifier, a serializable kind of identifier
	 */
	public String getElIdentifier() {
		return _elIdentifier;
	}

	public String getEventName() {
		return "Change Event";
	}

	@Override
	public String toString() {
		String base = super.toString();
		// The field order here must match the read order in initEventFromFileString: element,
		// serializable id, type, initiator.
		return base + "\t" + this._element + "\t" + this._elIdentifier + "\t" + this._elType + "\t" + this.getInitiatorString();
	}
	
	
	public String getInitiatorString() {
		if (_initiator == null)
			return "";
		// Returns "" for a null initiator, so a saved line keeps an empty trailing field.
		switch (_initiator) {
			case USER: return USER_STR;
			case AUTO: return AUTO_STR;
			case CMAD_IMPORT: return CMAD_IMPORT_STR;
			case TEXT_IMPORT: return TEXT_IMPORT_STR;
			case MERGE: return MERGE_STR;
			case SCHEDULING: return SCHEDULING_STR;
			case VELOCITY_INTEGRATION: return VELOCITY_INTEGRATION_STR;
			default: 
				System.out.println("WARNING: could not get string for unknown initiator " + _initiator);
				return null;
		}
	}
	

	/**
	 * Interning lets == compare against the constants, because string literals are interned; an
	 * unknown string gives null after a warning. Throws on a null string.
	 */
	protected Initiator getInitiatorFromString(String str) {
		str = str.intern();
        if (str == USER_STR)
        	return Initiator.USER;
        if (str == AUTO_STR)
        	return Initiator.AUTO;
        if (str == CMAD_IMPORT_STR)
        	return Initiator.CMAD_IMPORT;
        if (str == TEXT_IMPORT_STR)
        	return Initiator.TEXT_IMPORT;
        if (str == MERGE_STR)
        	return Initiator.MERGE;
        if (str == SCHEDULING_STR)
        	return Initiator.SCHEDULING;
        if (str == VELOCITY_INTEGRATION_STR)
        	return Initiator.VELOCITY_INTEGRATION;
        System.out.println("WARNING: could not interpret initiator string " + str);
        return null;
	}


	/**
	 * Expects the element token in the form "ID" followed by an integer, for example "ID42" gives
	 * Identifier(42). Any other form throws. The initiator field is optional and is left null when
	 * absent.
	 */
	@Override
	public void initEventFromFileString(StringTokenizer tokens) {
		super.initEventFromFileString(tokens);
		
		// the next field should be the element identifier
		String elStr = tokens.nextToken();
		elStr = elStr.substring("ID".length());
		_element = new Identifier(Integer.parseInt(elStr));
		
		// the next field should be a serializable element identifier
		_elIdentifier = tokens.nextToken();

		// the next field is the type of the element which the event belongs to:
		_elType = tokens.nextToken();

		if (!tokens.hasMoreElements()) {
			_initiator = null;
		} else {
			String str = tokens.nextToken();
			_initiator = this.getInitiatorFromString(str);		
		}
		

	}

	@Override
	public Set<String> getPropertyTypes() {
		Set<String> retSet = super.getPropertyTypes();
		retSet.add(RESPONSIBLE_PARTY);
		retSet.add(EL_NAME);
		return retSet;
	}

	@Override
	public String getPropertyValue(String type) {
		if (type.equals(RESPONSIBLE_PARTY)) {
			return getInitiatorString();
		}
		if (type.equals(EL_NAME)) {
			return this.getElIdentifier();
		}
		return super.getPropertyValue(type);
	}
	
	
	
}
