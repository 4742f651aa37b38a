package com.drarator.aurora.database.util.format;

import com.drarator.aurora.util.Pair;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Component;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.Value;
import org.hibernate.property.Getter;
import org.hibernate.property.PropertyAccessor;
import org.hibernate.property.Setter;
import org.hibernate.type.CollectionType;
import org.hibernate.type.ComponentType;
import org.hibernate.type.DoubleType;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

public class DatabaseFormatHelper {
	private static final String STRING_TOO_LONG = "string too long";
	/**
	 * Lower-case fragments matched against the lower-cased message of the exception or its cause
	 * to spot value-format failures.
	 */
	protected static final String[] EXCEPTION_MSGS = new String[] {
		"value too large for column",
		"would be truncated",
		"fail to convert to internal representation",
		"overflow exception trying to bind",
		"underflow exception trying to bind",
		"invalid input number",
		"not a valid instance of data type float"
	};
	/**
	 * Doubles are clamped to magnitudes between 1e-100 and 1e100; for example 3e150 becomes 1e100
	 * and -2e-120 becomes -1e-100.
	 */
	protected static final double MAX_DOUBLE = Math.pow(10, 100);
	protected static final double MIN_DOUBLE = Math.pow(10, -100);
	protected static final DatabaseFormatHelper instance = new DatabaseFormatHelper();
	protected boolean _allowInfinity = true;

	/**
	 * Allows access to the singleton instance of this class.
	 * 
	 * @return DatabaseFormatHelper singleton instance
	 */
	public static DatabaseFormatHelper getInstance() {
		return instance;
	}
	
	/**
	 * Toggles whether the DatabaseFormatHelper treats infinity as invalid or valid. Set false to treat
	 * infinity as invalid, and true for valid. <b>true</b> by default.
	 * 
	 * @param allowInfinity whether to allow infinity
	 */
	public void setAllowInfinity(boolean allowInfinity) {
		_allowInfinity = allowInfinity;
	}

	/**
	 * Returns true if the Throwable is a Hibernate formatting error, false
	 * otherwise.
	 * 
	 * @param exception
	 *            Throwable (or just Exception) to check
	 * @return true if the Throwable is a Hibernate formatting error, false
	 *         otherwise
	 */
	public static boolean isFormatException(Throwable exception) {
		// A Hibernate exception wraps the driver error, so the cause's message is the one
		// inspected; only one level is unwrapped.
		if (exception instanceof HibernateException) {
			exception = exception.getCause();
		}
		String msg = exception == null ? null : exception.getMessage();
		if (msg != null) {
			msg = msg.toLowerCase();
			for (String problemSnippet : DatabaseFormatHelper.EXCEPTION_MSGS) {
				if (msg.contains(problemSnippet)) {
					return true;
				}
			}
			return false; // no problem msgs contained
		}
		return false; // no msg.
	}

	/**
	 * protected constructor
	 */
	protected DatabaseFormatHelper() {

	}

	/**
	 * Fix this object and recursively all sub objects so that nothing is too
	 * large, too small, etc.
	 * 
	 * @param obj
	 *            object to fix
	 */
	public void fix(Object obj, PersistentClass clazz) {
		this.fix(obj, clazz, null);
	}

	/**
	 * Fix the property of this object and recursively all sub objects so that
	 * nothing is too large, too small, etc.
	 * 
	 * @param obj
	 *            object to fix
	 * @param clazz
	 *            persistent class
	 * @param propName
	 *            name of property to target. or null for all
	 */
	public void fix(Object obj, PersistentClass clazz, String propName) {
		this.fix(obj, clazz, propName, false);
	}
	
	public void fixNonCollections(Object obj, PersistentClass clazz) {
		this.fix(obj, clazz, null, true);
	}

	/**
	 * Fix this object and recursively all sub objects so that nothing is too
	 * large, too small, etc.
	 * 
	 * @param obj
	 *            object to fix
	 * @param clazz
	 *            persistent class
	 */
	@SuppressWarnings("unchecked")
	protected void fix(Object obj, PersistentClass clazz, String propName, boolean ignoreCollections) {
		if (clazz == null) {
			System.out
					.println(String.format("Unable to fix the format of %s for the database because no PersistentClass found.", obj));
			return;
		}

		Iterator<Property> itProperty = clazz.getPropertyIterator();

		while (itProperty.hasNext()) {
			handleProperty(itProperty.next(), obj, propName, ignoreCollections);
		}
	}

	/**
	 * Returns true when any value was replaced, so callers know to write an embedded object back
	 * through its setter.
	 */
	protected boolean handleProperty(Property p, Object obj, String targetProp, boolean ignoreCollections) {
		boolean changeMade = false;

		if (obj == null)
			return changeMade;

		Class<?> objClass = obj.getClass();
		Type type = p.getType();
		PropertyAccessor pa = p.getPropertyAccessor(null);
		Getter getter = pa.getGetter(objClass, p.getNodeName());

		// Embedded objects are always descended into, whatever the target property, because the
		// target name is matched against the inner properties.
		if (type instanceof ComponentType) {
			// property is an embedded object

			Object propertyVal = getter.get(obj);
			changeMade = handleComponent(propertyVal, (Component) p.getValue(), targetProp, ignoreCollections);

			// only set the value back if it was modified
			if (changeMade) {
				p.getSetter(objClass).set(obj, propertyVal, null);
			}
		} else if (targetProp == null || targetProp.equals(p.getNodeName())) {
			// make sure on relevant property

			if (type instanceof DoubleType) {
				// check if double makes sense
				changeMade = handleDouble((Double) getter.get(obj), p, obj);
			} 
			
			else if (type instanceof StringType) {
				// check if string is too long.
				changeMade = handleString((String) getter.get(obj), p, obj);
			}
			
			else if(!ignoreCollections && type instanceof CollectionType) {
				//collections
				
				Object propertyVal = getter.get(obj);
				Collection coll = (Collection)p.getValue();
				Value collElement = coll.getElement();
				
				if(propertyVal instanceof List) {
					changeMade = handleList((List)propertyVal, collElement, p, obj);
				}
				else if(propertyVal instanceof Map) {
					changeMade = handleMap((Map)propertyVal, collElement, p, obj);
				}
				else if(propertyVal != null) {
					//TODO add in set, bag, array, etc if needed
					StringBuilder sb = new StringBuilder();
					sb.append("WARNING: DatabaseFormatHelper skipping an unimplemented collection type for property ");
					sb.append(p.getName());
					sb.append(" in class ");
					sb.append(objClass);
					System.out.println(sb.toString());
				}
				
				// The collection was changed in place, so setting the same instance back only
				// makes the modification go through the setter.
				if (changeMade) {
					p.getSetter(objClass).set(obj, propertyVal, null);
				}
			}
		}

		return changeMade;
	}
	
	@SuppressWarnings("unchecked")
	private boolean handleMap(Map map, Value collElement, Property p, Object obj) {
		boolean changeMade = false;
		Type type = collElement.getType();

		if (type instanceof ComponentType) {
			// item is an embedded object

			Component comp = (Component) collElement;
			
			// Values are replaced under existing keys only, which changes no key set during
			// iteration.
			for (Object key : map.keySet()) {
				Object compObj = map.get(key);
				boolean changed = handleComponent(compObj, comp, null, false);
				if(changed) changeMade = true;
			}
		}
		else if (type instanceof StringType) {
			// item is a string

			int allowedLength = getColumnLength(collElement);
			for (Object key : map.keySet()) {
				String curr = (String)map.get(key);

				// Strings longer than the first column's length are cut to exactly that length;
				// null values are left alone.
				if (curr != null && curr.length() > allowedLength) {
					String str = curr.substring(0, allowedLength);
					map.put(key, str);
					printChangeMade(obj, p, STRING_TOO_LONG);
					changeMade = true;
				}
			}
		}
		else if (type instanceof DoubleType) {
			// item is a double

			for (Object key : map.keySet()) {
				Double curr = (Double)map.get(key); 
				
				Pair<Double, String> fix = this.fixDouble(curr);
				
				if(fix != null) {
					map.put(key, fix.getFirst());
					printChangeMade(obj, p, fix.getSecond());
					changeMade = true;
				}
			}
		}
		
		return changeMade;
	}
	
	@SuppressWarnings("unchecked")
	private boolean handleList(List list, Value collElement, Property p, Object obj) {
		boolean changeMade = false;
		Type type = collElement.getType();

		if (type instanceof ComponentType) {
			// item is an embedded object

			Component comp = (Component) collElement;
			
			for (Object compObj : list) {
				boolean changed = handleComponent(compObj, comp, null, false);
				if(changed) changeMade = true;
			}
		}
		else if (type instanceof StringType) {
			// item is a string

			int allowedLength = getColumnLength(collElement);
			for (int i = 0; i < list.size(); ++i) {
				String curr = (String)list.get(i);

				if (curr != null && curr.length() > allowedLength) {
					String str = curr.substring(0, allowedLength);
					list.set(i, str);
					printChangeMade(obj, p, STRING_TOO_LONG);
					changeMade = true;
				}
			}
		}
		else if (type instanceof DoubleType) {
			// item is a double

			for (int i = 0; i < list.size(); ++i) {
				Double curr = (Double)list.get(i); 
				
				Pair<Double, String> fix = this.fixDouble(curr);
				
				if(fix != null) {
					list.set(i, fix.getFirst());
					printChangeMade(obj, p, fix.getSecond());
					changeMade = true;
				}
			}
		}
		
		return changeMade;
	}

	/**
	 * Uses only the first mapped column; a value with no columns makes next() throw.
	 */
	protected int getColumnLength(Value value) {
		Column col = (Column)value.getColumnIterator().next();
		return col.getLength();
	}

	protected boolean handleComponent(Object compInstance, Component component,
			String targetProp, boolean ignoreCollections) {
		boolean ret = false;
		if (component != null) {
			Iterator<Property> propIt = component.getPropertyIterator();
			while (propIt.hasNext()) {
				if (handleProperty(propIt.next(), compInstance, targetProp, ignoreCollections)) {
					ret = true;
				}
			}
		}
		return ret;
	}

	protected boolean handleString(String val, Property p, Object obj) {
		if (val != null) {
			int allowedLength = this.getColumnLength(p.getValue());

			// check if too long
			if (val != null && val.length() > allowedLength) {
				String replacementVal = val.substring(0, allowedLength);
				this.setProperty(obj, p, STRING_TOO_LONG, replacementVal);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Change this double to be something that will be accepted by the database,
	 * and persist that change.
	 * 
	 * @param val
	 *            value
	 * @param p
	 *            Property containing val
	 * @param obj
	 *            Object containing this Property
	 * @return <b>true</b> if a modification was made to the double, i.e. the
	 *         double was too large or too small
	 */
	protected boolean handleDouble(Double val, Property p, Object obj) {
		Pair<Double, String> fix = this.fixDouble(val);
		if(fix != null) {
			Object replacementVal = fix.getFirst();
			// a primitive property cannot hold null, so its default value is used instead
			if (replacementVal == null && p.getGetter(obj.getClass()).getReturnType().isPrimitive()) {
				replacementVal = Double.valueOf(0d);
			}
			this.setProperty(obj, p, fix.getSecond(), replacementVal);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Fix the double if it is not accepted by the database.
	 * 
	 * @return fix, a Pair where getFirst() is the new value and getSecond() is a 
	 * String describing the problem, or null if no fix is needed
	 */
	protected Pair<Double, String> fixDouble(Double val) {
		if(val != null) {
			String problemType = null;
			Double replacementVal = null;
			
			// Double.equals treats NaN as equal to NaN, unlike ==, so this check detects it; the
			// returned replacement is null.
			if (val.equals(Double.NaN)) {
				problemType = "value is NaN";
			}
			
			else {
				//abnormal double
				
				double abs = Math.abs(val);
				// Infinity passes untouched while infinity is allowed; otherwise it is clamped
				// like any value above 1e100, keeping its sign.
				if (abs > MAX_DOUBLE && (!_allowInfinity || abs != Double.POSITIVE_INFINITY)) {
					StringBuilder sb = new StringBuilder();

					if (val < 0) {
						// negative double and less than the negative
						// maximum value
						sb.append("negative");
						replacementVal = -1. * MAX_DOUBLE;
					} else {
						// positive number and more than the positive
						// maximum value
						sb.append("positive");
						replacementVal = MAX_DOUBLE;
					}
					
					sb.append(" double too large");
					problemType = sb.toString();
				}
				
				else if(abs < MIN_DOUBLE && abs > 0) {
					StringBuilder sb = new StringBuilder();

					if (val < 0) {
						// negative number and more than the negative
						// minimum value
						sb.append("negative");
						replacementVal = -1. * MIN_DOUBLE;
					} else {
						// positive number and less than the positive
						// minimum value
						sb.append("positive");
						replacementVal = MIN_DOUBLE;
					}

					sb.append(" double too small");
					problemType = sb.toString();
				}
			}
			
			if(problemType != null) {
				return new Pair<Double, String>(replacementVal, problemType);
			}
		}
		
		return null;
	}
	
	/**
	 * Set this property to the replacementVal, and print a message to the
	 * console.
	 * 
	 * @param obj
	 *            Object to set
	 * @param p
	 *            Property to change
	 * @param problemType
	 *            String describing change
	 * @param replacementVal
	 *            Object value to set
	 */
	protected void setProperty(Object obj, Property p, String problemType,
			Object replacementVal) {
		// Message is printed before setting, using the object's toString, so that call must work
		// on a half-fixed object.
		printChangeMade(obj, p, problemType);

		// set replacementVal to the property
		Setter setter = p.getSetter(obj.getClass());
		setter.set(obj, replacementVal, null);
	}

	protected void printChangeMade(Object obj, Property p, String problemType) {
		String objName = obj.toString();
		String propName = p.getName();
		System.out.println(String.format("Fixing %s for %s, property %s",
				problemType, objName, propName));
	}
}
