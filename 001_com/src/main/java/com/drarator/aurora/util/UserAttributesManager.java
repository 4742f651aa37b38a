/*
 * Stores, for each element type, a map from attribute names to lists of ElementProperty, reached
 * through a shared instance that is created on first use. Entries come from
 * setAttributeProperties, or from loadAttributePropertiesFromFile, which clears the map and
 * rebuilds it from a line-based text file. Storing entries notifies no one; userAttributesChanged
 * only passes the caller's lists to each registered listener in the order they were added.
 */
package com.drarator.aurora.util;

import com.drarator.aurora.model.ElementProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserAttributesManager {

	protected static UserAttributesManager _instance;

	/**
	 * Maps type key to attribute key to property list; a type's inner map is made on first use and
	 * stays even after all its attributes are removed.
	 */
	protected Map<Object, Map<Object, List<ElementProperty>>> _typeMap = new HashMap<Object, Map<Object, List<ElementProperty>>>();

	protected List<UserAttributesListener> _listeners = new ArrayList<UserAttributesListener>();

	public void setAttributeProperties(Object type, Object attribute,
			List<ElementProperty> properties) {

		Map<Object, List<ElementProperty>> attributeProperties = _typeMap
				.get(type);
		// The copy keeps later edits to the caller's list out of the stored one, and a list
		// already stored for the same attribute is replaced.
		List<ElementProperty> propCopy = new ArrayList<ElementProperty>(
				properties);
		if (attributeProperties == null) {
			attributeProperties = new HashMap<Object, List<ElementProperty>>();
			_typeMap.put(type, attributeProperties);
		}

		attributeProperties.put(attribute, propCopy);
	}

	public static UserAttributesManager getInstance() {
		if (_instance == null) {
			_instance = new UserAttributesManager();
		}

		return _instance;
	}

	public void clear() {
		_typeMap.clear();
	}

	public void clearAttribute(Object type, Object attribute) {
		Map<Object, List<ElementProperty>> attrProperties = _typeMap.get(type);

		if (attrProperties != null) {
			attrProperties.remove(attribute);
		}
	}

	public List<ElementProperty> getAttributeProperties(Object type,
			Object attribute) {
		Map<Object, List<ElementProperty>> attrProperties = _typeMap.get(type);

		return (attrProperties != null) ? attrProperties.get(attribute) : null;
	}

	public Set<Object> getAttributeNames(Object type) {
		Map<Object, List<ElementProperty>> attrProperties = _typeMap.get(type);

		// This is the live key set of the inner map, so removing from it drops attributes; it is
		// null for a type that was never set.
		return (attrProperties != null) ? attrProperties.keySet() : null;
	}
	
	public void userAttributesChanged(List<?> attributes, Object type, List<?> added, List<?> removed){
		for (UserAttributesListener listener : _listeners){
			listener.userAttributesChanged(attributes, type, added, removed);
		}
	}

	public interface UserAttributesListener {
		public void userAttributesChanged(List<?> attributes, Object type, List<?> added, List<?> removed);
	}
	
	public void addUserAttributesListener(UserAttributesListener listener){
		this._listeners.add(listener);
	}
	
	public void removeUserAttributesListener(UserAttributesListener listener){
		this._listeners.remove(listener);
	}

	static final String TYPE_DECL = "type=";

	static final String ATTR_DECL = "attribute=";

	static final String PROPERTY_DECL = "property=";

	public void loadAttributePropertiesFromFile(File file) throws IOException {

		// Old entries go first, so an IOException partway through leaves only the attributes
		// stored before the failure.
		clear();

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(file)));
		DSVParser parser = new DSVParser();
		parser.setDelimiter(';');

		try {
			String line = null;
			int index = -1;
			String currentType = null;
			String currentAttr = null;
			List<ElementProperty> currentProps = null;

			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				// After trimming, lines that begin with "%%" are comments; they are skipped along
				// with blank lines.
				if (trimmed.indexOf("%%") == 0 || trimmed.length() == 0)
					continue;

				// A marker may appear anywhere in the raw line, and the value runs to the end of
				// that line, trailing spaces included. A type line stores any pending attribute,
				// lowercases the new type and clears the current attribute, so property lines are
				// ignored until the next attribute line.
				if ((index = line.indexOf(TYPE_DECL)) != -1) {
					// set props (if we have any)
					if (currentType != null && currentAttr != null) {
						setAttributeProperties(currentType, currentAttr,
								currentProps);
					}

					// TYPE
					currentType = line.substring(index + TYPE_DECL.length())
							.toLowerCase();
					currentAttr = null;
					continue;
				}

				// Attribute lines that come before any type are dropped; otherwise the previous
				// attribute is stored and a fresh list starts, and the attribute name keeps its
				// case.
				if ((index = line.indexOf(ATTR_DECL)) != -1) {
					if (currentType == null)
						continue;

					if (currentAttr != null)
						setAttributeProperties(currentType, currentAttr,
								currentProps);

					// ATTR
					currentAttr = line.substring(index + ATTR_DECL.length());
					currentProps = new ArrayList<ElementProperty>();
					continue;
				}

				if ((index = line.indexOf(PROPERTY_DECL)) != -1) {
					if (currentAttr == null || currentProps == null)
						continue;

					parser.setString(line.substring(index
							+ PROPERTY_DECL.length()));

					String[] attr = parser.parse();

					// Fields are split on ';' and lines with fewer than three are skipped;
					// Boolean.parseBoolean turns "TRUE" into true and "yes" into false.
					if (attr.length < 3) {
						continue;
					}

					currentProps.add(new ElementProperty(attr[0], attr[1],
							Boolean.parseBoolean(attr[2])));
				}
			}
			// No marker follows the last attribute to store it, so it is stored here. Example:
			// "type=Shape", "attribute=color", "property=a;b;true" ends as type "shape", attribute
			// "color", one property.
			if (currentType != null && currentAttr != null)
				setAttributeProperties(currentType, currentAttr, currentProps);
		} finally {
			reader.close();
		}
	}

	/**
	 * Output order follows HashMap iteration, so it is unspecified.
	 */
	public void print(PrintStream os) {
		os.println("USER ATTRIBUTES:");
		for (Map.Entry<Object, Map<Object, List<ElementProperty>>> entry : _typeMap
				.entrySet()) {
			os.println("TYPE=" + (entry.getKey()));
			Map<Object, List<ElementProperty>> val = entry.getValue();
			for (Map.Entry<Object, List<ElementProperty>> attrEntry : val
					.entrySet()) {
				os.println("  attr=" + (attrEntry.getKey()));
				List<ElementProperty> properties = attrEntry.getValue();
				for (ElementProperty ep : properties) {
					os.println("    prop=" + ep.toString());
				}
			}
		}

	}

}
