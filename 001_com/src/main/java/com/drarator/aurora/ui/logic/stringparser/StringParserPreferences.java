package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.base.Objects;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.ui.plugins.tabulareditor.StringParserPreferencesListener;
import com.drarator.aurora.util.AttributeValue;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A container for preferences relating to {@link StringParser}s
 */
public class StringParserPreferences extends HibernateRoot implements Externalizable {


    /** The version of the string parser preferences */
	private static final long serialVersionUID = 5706993385187607710L;

	/**
	 * A demo placeholder date to provide DateFormats with an instance of class date
	 * to work on
	 */
	public static final Date SAMPLE_DATE = new Date(System.currentTimeMillis());
	
	/** The string representation used for the global date format */
	private static final String GLOBAL_DATE_FORMAT_REPRESENTATIVE = "global date format";
	
	/** The date format to use for the display of dates/datetimes */
	private DateFormat _dateFormat;
	
	/** 
	 * A map from type names to the names of the property (fields) in the objects of that type
	 * from which we extract a single string identifying the object 
	 */
	private Map<String, String> _typeFieldMap;
	
	/** Whether or not to display neighbors in a detailed way */
	private boolean _detailedNeighbors;

	/** Whether or not to display requirements in a detailed way */
	private boolean _detailedRequirements;
	
	/** Whether or not to explode resource sets to their individual comprising resources */
	private boolean _explodeResourceSets;
	
	/** Whether or not to display data in more readable terms */
	private boolean _makeMoreReadable;


	/** The {@link StringParserPreferencesListener}s listening to changes in this bean */
	private final List<StringParserPreferencesListener> _listeners = new ArrayList<StringParserPreferencesListener>();


	/** Whether or not to allow batch updates from queuing up */
	private boolean _queueUpdates;
	
	/** The set of queued updates pending */
	private final List<AttributeValue> _queuedUpdates = new ArrayList<AttributeValue>();


	/**
	 * Constructor with all fields initially set to the defaults
	 */
	public StringParserPreferences() {
		// Every preference starts from the hard-coded defaults; the type field map gets five
		// entries.
		setDefaults();
	}


	/**
	 * Constructor with all fields initially inherited from the specified model
	 */
	public StringParserPreferences(StringParserPreferences model) {
		// The date format is shared by reference and the map is copied. Listeners and queued
		// updates are not carried over, and the copy starts with queuing off.
		_dateFormat = model._dateFormat;
		_typeFieldMap = new HashMap<String, String>(model._typeFieldMap);
		_detailedNeighbors = model._detailedNeighbors;
		_detailedRequirements = model._detailedRequirements;
		_explodeResourceSets = model._explodeResourceSets;
		_makeMoreReadable = model._makeMoreReadable;
	}


	/**
	 * Sets the default values to the fields of this instance
	 */
	protected void setDefaults() {
		// The global format is a shared singleton; getDatePattern() recognizes it by identity.
		_dateFormat = GlobalDateFormat.getGlobalFormatInstance();
		_detailedNeighbors = true;
		_detailedRequirements = true;
		_explodeResourceSets = false;
		_makeMoreReadable = true;

		_typeFieldMap = new HashMap<String, String>();
		_typeFieldMap.put("activity", "Active Display Basis");
		_typeFieldMap.put("flow", "name");
		_typeFieldMap.put("resource", "name");
		_typeFieldMap.put("calendar", "name");
		_typeFieldMap.put("resource_set", "name");
	}


	/**
	 * @return the pattern of the standard date time format used
	 */
	@SuppressWarnings("unused")
	private String getDatePattern() {
		// This is an identity comparison; any other global instance, such as one read from a
		// stream without being swapped, gives its backing format's pattern below.
		if (_dateFormat == GlobalDateFormat.getGlobalFormatInstance()) {
			return GLOBAL_DATE_FORMAT_REPRESENTATIVE; 
		} else if (_dateFormat instanceof BackedByStringPattern) {
			// The registry's formats (SafeSimpleDateFormat), which setDatePattern finds again by
			// this pattern.
			return ((BackedByStringPattern)_dateFormat).toPattern();
		} else {
			// A format setDatePattern made from a pattern outside the registry.
			return ((SimpleDateFormat)_dateFormat).toPattern();
		}
	}
	
	
	/**
	 * Sets the standard date time format from the specified pattern
	 */
	@SuppressWarnings("unused")
	private void setDatePattern(String newPattern) {
		// The reserved text selects the shared global instance instead of being taken as a
		// pattern.
		if (!GLOBAL_DATE_FORMAT_REPRESENTATIVE.equals(newPattern)) {
			boolean found = false;
			List<SafeSimpleDateFormat> possibleDateFormats =
				DateFormatRegistry.getInstance().getDateFormats();
			for (SafeSimpleDateFormat dateFormat : possibleDateFormats) {
				// A registered format whose pattern matches is reused by reference before a new
				// one is created.
				if (dateFormat.toPattern().equals(newPattern)) {
					_dateFormat = dateFormat;
					found = true;
					break;
				}
			}
			if (!found) {
				// A pattern that SimpleDateFormat cannot parse throws an IllegalArgumentException
				// here, and _dateFormat keeps its previous value.
				_dateFormat = new SimpleDateFormat(newPattern);
			}
		} else {
			_dateFormat = GlobalDateFormat.getGlobalFormatInstance();
		}
	}


	/**
	 * Sets the type field map
	 */
	@SuppressWarnings("unused")
	private void setTypeFieldMap(Map<String, String> typeFieldMap) {
		// The map is stored by reference, not copied, and no listeners are notified.
		_typeFieldMap = typeFieldMap;
	}


	/**
	 * Returns the type field map
	 */
	@SuppressWarnings("unused")
	private Map<String, String> getTypeFieldMap() {
		return _typeFieldMap;
	}


	/**
	 * @return the date time format currently in charge
	 */
	public DateFormat getDateFormat() {
		if (_dateFormat == null) {
			// This lazily repairs a null left by setDateFormat(null), so callers never get null
			// back.
			_dateFormat = GlobalDateFormat.getGlobalFormatInstance();
		}
		return _dateFormat;
	}


	/**
	 * @return a list of all date formats registered with the current {@link DateFormatRegistry}
	 */
	public List<SafeSimpleDateFormat> getAlternateDateFormats() {
		return DateFormatRegistry.getInstance().getDateFormats();
	}


	/**
	 * Sets the current date time format to be the one specified 'dateFormat'
	 */
	public void setDateFormat(DateFormat dateFormat) {
		// Changed is true when the references differ or the values differ. Setting null when the
		// field is already null reports no change.
		boolean changed = _dateFormat != dateFormat || (_dateFormat != null && !_dateFormat.equals(dateFormat));
		_dateFormat = dateFormat;
		if (changed) {
			notifyListeners("date format", dateFormat);
		}
	}


	/**
	 * @return the field we use for a minimal string representation of objects of type
	 * given by 'type'
	 */
	public String getField(String type) {
		return _typeFieldMap.get(type);
	}


	/**
	 * Sets the field we use for a minimal string representation of objects of type
	 * given by 'type' to the field specified by 'field'
	 */
	public void setField(String type, String field) {
		String oldValue = _typeFieldMap.get(type);
		// Objects.equal handles null on both sides; adding a new key with a null value counts as
		// no change.
		boolean changed = !Objects.equal(oldValue, field);
		_typeFieldMap.put(type, field);
		if (changed) {
			notifyListeners(type + " field", field);
		}
	}


	/**
	 * @return true if neighbors should be displayed in a detailed way, false otherwise
	 */
	public boolean isDetailedNeighbors() {
		return _detailedNeighbors;
	}

	/**
	 * Sets whether or not neighbors should be displayed in a detailed way
	 * @param detailedNeighbors - true if neighbors should be displayed in a detailed way, false otherwise
	 */
	public void setDetailedNeighbors(boolean detailedNeighbors) {
		// XOR is true only when the new value differs, so repeated sets fire no event. The same
		// rule holds for the other boolean setters.
		boolean changed = _detailedNeighbors ^ detailedNeighbors;
		_detailedNeighbors = detailedNeighbors;
		if (changed) {
			notifyListeners("detailed neighbors", detailedNeighbors);
		}
	}


	/**
	 * @return true if requirements should be displayed in a detailed way, false otherwise
	 */
	public boolean isDetailedRequirements() {
		return _detailedRequirements;
	}


	/**
	 * Sets whether or not requirements should be displayed in a detailed way
	 * @param detailedRequirements - true if requirements should be displayed in a detailed way, false otherwise
	 */
	public void setDetailedRequirements(boolean detailedRequirements) {
		boolean changed = _detailedRequirements ^ detailedRequirements;
		_detailedRequirements = detailedRequirements;
		if (changed) {
			notifyListeners("detailed requirements", detailedRequirements);
		}
	}


	/**
	 * @return the explodeResourceSets - whether or not to explode resource sets to their
	 * individual comprising resources
	 */
	public boolean isExplodeResourceSets() {
		return _explodeResourceSets;
	}


	/**
	 * @param explodeResourceSets - if true resource sets will be exploded to their
	 * individual comprising resources
	 */
	public void setExplodeResourceSets(boolean explodeResourceSets) {
		boolean changed = _explodeResourceSets ^ explodeResourceSets;
		_explodeResourceSets = explodeResourceSets;
		if (changed) {
			notifyListeners("explode resource sets", explodeResourceSets);
		}
	}

	


	/**
	 * @return the makeMoreReadable - whether or not to display data in more user friendly detailed
	 * and readable terms
	 */
	public boolean isMakeMoreReadable() {
		return _makeMoreReadable;
	}


	/**
	 * @param makeMoreReadable - if true, data will be displayed in more user friendly detailed
	 * and readable terms
	 */
	public void setMakeMoreReadable(boolean makeMoreReadable) {
		boolean changed = _makeMoreReadable ^ makeMoreReadable;
		_makeMoreReadable = makeMoreReadable;
		if (changed) {
			notifyListeners("make more readable", makeMoreReadable);
		}
	}


	/**
	 * Turns on the queuing up of updates until
	 * {@link StringParserPreferences#unqueueUpdates()} is called
	 */
	public void queueUpdates() {
		_queueUpdates = true;
	}


	/**
	 * Turns off the queuing of updates, and notifies the listeners of all
	 * updates so far
	 */
	public void unqueueUpdates() {
		// The flag is cleared first, so notifications sent by listeners during this call are
		// delivered at once instead of being queued.
		_queueUpdates = false;
		notifyListeners(_queuedUpdates);
		// Clearing happens after delivery, so listeners see the full batch. The batch is sent even
		// when it is empty.
		_queuedUpdates.clear();
	}
	
	
	/**
	 * Notifies our listeners of the specified changed preference (in the name of the given value),
	 * or queues the change if updates are being queued
	 */
	protected void notifyListeners(String prefName, Object value) {
		if (_queueUpdates) {
			// While queuing, every change is kept, including repeated changes to the same
			// preference, and all are later delivered in order.
			_queuedUpdates.add(new AttributeValue(prefName, value));
		} else {
			notifyListeners(Arrays.asList(new AttributeValue(prefName, value)));
		}
	}


	/**
	 * Notifies our listeners of the specified changed preferences in the list 'attributes'
	 */
	private final void notifyListeners(List<AttributeValue> attributes) {
		// Listeners run while holding the lock, so a listener that adds or removes a listener on
		// the same thread causes a ConcurrentModificationException.
		synchronized (_listeners) {
			for (StringParserPreferencesListener listener : _listeners) {
				listener.preferenceChanged(attributes);
			}
		}
	}


	/**
	 * Adds the listener 'listener' to listen to changes in this string parser preferences
	 * bean
	 */
	public void addParserPreferencesListener(StringParserPreferencesListener listener) {
		synchronized (_listeners) {
			_listeners.add(listener);
		}
	}


	/**
	 * Removes the listener 'listener' from listening to changes in this string parser
	 * preferences bean
	 */
	public void removeParserPreferencesListener(StringParserPreferencesListener listener) {
		synchronized (_listeners) {
			_listeners.remove(listener);
		}
	}


	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		// The write order must match readExternal exactly: super, date format, map, then the four
		// booleans.
		out.writeObject(_dateFormat);
		// Listeners and queue state are not written; a deserialized instance has no listeners.
		out.writeObject(_typeFieldMap);
		out.writeBoolean(_detailedNeighbors);
		out.writeBoolean(_detailedRequirements);
		out.writeBoolean(_explodeResourceSets);
		out.writeBoolean(_makeMoreReadable);
	}


	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		_dateFormat = (DateFormat)in.readObject();
		// replace a global format read from the input with the single global instance
		if (_dateFormat instanceof GlobalDateFormat) {
			// Any deserialized GlobalDateFormat is replaced with the singleton so that the
			// identity checks in getDatePattern keep working.
			_dateFormat = GlobalDateFormat.getGlobalFormatInstance();
		}
		// This is an unchecked cast; a stream holding a different map type fails only when entries
		// are later used.
		_typeFieldMap = (Map<String, String>) in.readObject();
		_detailedNeighbors = in.readBoolean();
		_detailedRequirements = in.readBoolean();
		_explodeResourceSets = in.readBoolean();
		_makeMoreReadable = in.readBoolean();
	}
}
