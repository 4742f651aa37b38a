package com.drarator.aurora.ui.logic.stringparser;

import java.util.HashSet;
import java.util.Set;

/**
 * An implementation of StringParser used for parsing "customizable elements."
 * 
 * @param <T>
 *            The type of element that objects produced by this StringParser represent.
 */
public abstract class CustomizableElementParser<T> extends StringParser<T> {

	/**
	 * All concrete sub-classes of CustomizableElementParser must return whether they are customizable.
	 * 
	 * @return whether this CustomizableElementParser is customizable.
	 */
	public abstract boolean isCustomizable();

	/**
	 * All concrete sub-classes of CustomizableElementParser must set the relevant custom field given an undecorated
	 * column header.
	 * 
	 * @param undecoratedHeader
	 */
	public abstract void setCustomField(String undecoratedHeader);

	/**
	 * If CustomizableElementParser represents one custom element type, this method should return that type. Otherwise,
	 * this method should return null.
	 * 
	 * @return the custom element type represented by this CustomizableElementParser (or, null).
	 */
	public abstract String getCustomElementType();

	/**
	 * Returns all custom element types supported by this CustomizableElementParser.
	 * 
	 * @return all custom element types supported by this CustomizableElementParser.
	 */
	public Set<String> getCustomElementTypes() {
		// The set always holds exactly the one value from getCustomElementType(), so a parser
		// whose type is null yields a set containing null; a parser covering several types must
		// override this.
		Set<String> elementTypes = new HashSet<>();
		elementTypes.add(getCustomElementType());
		return elementTypes;
	}

	/**
	 * The cast narrows the return type so callers get a CustomizableElementParser without casting
	 * the result of StringParser.clone() themselves.
	 */
	@Override
	public CustomizableElementParser<T> clone() {
		return (CustomizableElementParser<T>) super.clone();
	}
}
