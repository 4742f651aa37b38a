package com.drarator.aurora.testframework.util;

import com.google.common.base.Objects;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Simple identifier implementation that is just a different name for a textual
 * descriptor. This is only intended to be used within the testing framework.
 *
 */
public class AbstractIdentifier extends Identifier {

	public static final long serialVersionUID = -5079307105342254993L;
	private String _textualDescriptor;

	/**
	 * no-arg constructor. 
	 */
	public AbstractIdentifier() {
	}

	
	public AbstractIdentifier(String textualDescriptor) {
		_textualDescriptor = textualDescriptor;
	}
	
	public String getTextualDescriptor() {
		return _textualDescriptor;
	}
	
	public Object getPropertyValue(String property) {
		return null;
	}
	
	@Override
	public int hashCode() {
		// Null descriptors hash to 0, matching equals, which treats two null descriptors as equal.
		return (_textualDescriptor == null) ? 0 : _textualDescriptor.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		// Only AbstractIdentifier instances, including subclasses, can be equal; null input yields
		// false.
		if (!(o instanceof AbstractIdentifier))
			return false;
		
		AbstractIdentifier other = (AbstractIdentifier)o;
		return Objects.equal(_textualDescriptor, other._textualDescriptor);
	}
	
	@Override
	public String toString() {
		return _textualDescriptor;
	}

	@Override
	public int compareTo(Identifier id2) {
		// Two AbstractIdentifiers compare by descriptor; a null descriptor here throws. Any other
		// Identifier type always sorts before this one.
		if (id2 instanceof AbstractIdentifier) {
			return _textualDescriptor.compareTo
			(((AbstractIdentifier)id2)._textualDescriptor);
		}
		return 1;
	}

}
