package com.drarator.aurora.util.tracking.events;

import com.drarator.aurora.ui.view.TimeConverter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.undo.UndoManager;
import com.drarator.aurora.util.undo.actions.EditEventUndoAction;

import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A ChangeEvent which represents a change to a property of a ModelElement.
 * This can be the adding or removing to a list, the change to a scalr value, etc...
 *
 */
public class EditEvent extends ChangeEvent {
	

	private static final long serialVersionUID = -2245866222095855429L;

	public static final String EDIT_EVENT_NAME = "Edit";
	
	static {
	    	UndoManager.registerUndoAction(EditEvent.class, new EditEventUndoAction());
	}

	protected String _propName;

	/** the type of property which changes */
	protected String _propType;
	
	protected Object _oldVal;
	protected Object _newVal;

	public EditEvent() {
		super();
	}


	public EditEvent(String elType, Identifier element, String elId, Initiator initiator,
			String propName, String propType, Object oldVal, Object newVal, String username) {
		super(elType, element, elId, initiator, username);
		_propName = propName;
		_propType = propType;
		_oldVal = oldVal;
		_newVal = newVal;
	}




	/**
	 * @return the propName
	 */
	public String getPropName() {
		return _propName;
	}

	/**
	 * @return the oldVal
	 */
	public Object getOldValue() {
		return _oldVal;
	}

	/**
	 * @return the newVal
	 */
	public Object getNewValue() {
		return _newVal;
	}

	public String getEventName() {
		return EDIT_EVENT_NAME;
	}
	
	@Override
	public String toString() {
		String base = super.toString();
		String oldString = this.valToString(_oldVal);
		String newString = this.valToString(_newVal);
		
		// A null or empty type is written as "(empty)", and initEventFromFileString reads that
		// back as the type "empty", not null.
		String propType = ( _propType == null ||   "".equals(_propType) ? "empty" : _propType.toString() );
		
		return base + "\t" + this._propName +
		"\t" + "(" + propType + ")" +
		"\t" + oldString +
		"\t" + newString;
	}
	
	/**
	 * The calendar check comes first. Null and -1.0 durations both show "not set". Duration values
	 * are days, for example 1.5 is converted as 36.0 hours. A non-Double value with a "Duration"
	 * type, such as the text read back from a file, is shown as it is.
	 */
	public String valToString(Object val) {
		if (val instanceof ShaiCalendar) {
			return ((ShaiCalendar)val).standardFormat();
		}
		if (val == null) {
			return "not set";
		}
		if (val instanceof List<?>) {
			if (((List<?>)val).isEmpty())
					return "empty";
		} else {
			if ("Duration".equals(_propType) && val instanceof Double) {
				Double dayVal = (Double) val;
				if (dayVal.doubleValue() == -1.0) {
					return "not set";
				} else if (dayVal.doubleValue() == -2.0) {
					return "unknown";
				} else {
					 return TimeConverter.convertDoubleToString(dayVal.doubleValue() * 24.0, false) + " hours:minutes";
				}
			}
		}
		return val.toString();
	}
	
	
	@Override
	public void initEventFromFileString(StringTokenizer tokens) {
		super.initEventFromFileString(tokens);
		_propName = tokens.nextToken();
		String typeToken = tokens.nextToken();
		// A token of two characters or fewer, such as "()", gives a null type; otherwise the outer
		// characters are removed, so "(Duration)" gives "Duration".
		if (typeToken.length() > "()".length()) {
			_propType = typeToken.substring(1, typeToken.length() - 1); // remove parentheses
		} else {
			_propType = null;
		}
		// Values read back from a file are plain strings, not their original types.
		_oldVal = tokens.nextToken();
		if (!tokens.hasMoreElements()) {
			_newVal = null;
		} else {
			_newVal = tokens.nextToken();
		}
	}

	
	@Override
	public Set<String> getPropertyTypes() {
		Set<String> retSet = super.getPropertyTypes();
		retSet.add(OLD_VAL);
		retSet.add(NEW_VAL);
		retSet.add(PROP_NAME);
		return retSet;
	}

	@Override
	public String getPropertyValue(String type) {
		if (type.equals(OLD_VAL)) {
			return getStringSafe(this.getOldValue());
		}
		if (type.equals(NEW_VAL)) {
			return getStringSafe(this.getNewValue());
		}
		if (type.equals(PROP_NAME)) {
			return this.getPropName();
		}
		return super.getPropertyValue(type);
	}
	
	public String getStringSafe(Object val) {
		return (val == null ? null : val.toString()); 
	}
	
}
