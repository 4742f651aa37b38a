package com.drarator.aurora.ui.view.tracking.filtration;

import com.drarator.aurora.util.tracking.events.ChangeEvent;
import com.drarator.aurora.util.tracking.events.CompoundEvent;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.util.Locale;
import java.util.Objects;

/**
 * Passes the events whose element name, user name or property name matches a text. The match
 * ignores case. A compound event passes when one of its events passes.
 */
public class StringMatchFilter extends EventFilter {

	/** Which text of the event is matched. */
	public static enum AttributeToMatch {
		ELEMENT_NAME(ChangeEvent.EL_NAME),
		USER_NAME(TrackableEvent.USER_NAME),
		PROPERTY_NAME(ChangeEvent.PROP_NAME);

		private final String _propertyType;

		private AttributeToMatch(String propertyType) {
			_propertyType = propertyType;
		}

		public String getPropertyType() {
			return _propertyType;
		}
	}

	/** How the event's text is compared with the filter text. */
	public static enum MatchBasis {
		EQUALS, CONTAINS, STARTS_WITH, ENDS_WITH
	}

	private final String _text;
	private final AttributeToMatch _attribute;
	private final MatchBasis _matchBasis;

	/**
	 * A filter for texts equal to the given one.
	 */
	public StringMatchFilter(String text, AttributeToMatch attribute) {
		this(text, attribute, MatchBasis.EQUALS);
	}

	public StringMatchFilter(String text, AttributeToMatch attribute, MatchBasis matchBasis) {
		_text = text;
		_attribute = attribute;
		// A null basis becomes EQUALS, so the switch never sees null and a filter built with null
		// equals one built with EQUALS.
		_matchBasis = matchBasis == null ? MatchBasis.EQUALS : matchBasis;
	}

	@Override
	public boolean passesFilter(TrackableEvent event) {
		String type = _attribute.getPropertyType();
		// The type check comes first, so events lacking the attribute are never asked for its
		// value.
		if (event.getPropertyTypes().contains(type) && matches(event.getPropertyValue(type))) {
			return true;
		}
		if (event instanceof CompoundEvent) {
			for (TrackableEvent subEvent : ((CompoundEvent)event).getSubEvents()) {
				// Recursion also covers compound events nested in compound events. The compound's
				// own attribute is tried before its parts.
				if (passesFilter(subEvent)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean matches(String value) {
		// A null filter text matches nothing, not even with CONTAINS.
		if (value == null || _text == null) {
			return false;
		}
		// A fixed locale keeps case folding independent of the user's locale. Turkish, for one,
		// lowercases "I" to a dotless i.
		String eventText = value.toLowerCase(Locale.ENGLISH);
		String filterText = _text.toLowerCase(Locale.ENGLISH);
		switch (_matchBasis) {
			case CONTAINS:
				return eventText.contains(filterText);
			case STARTS_WITH:
				return eventText.startsWith(filterText);
			case ENDS_WITH:
				return eventText.endsWith(filterText);
			default:
				return eventText.equals(filterText);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StringMatchFilter)) {
			return false;
		}
		StringMatchFilter other = (StringMatchFilter)o;
		// The text is compared with case: "Foo" and "foo" filters pass the same events but are not
		// equal.
		return Objects.equals(_text, other._text) && _attribute == other._attribute && _matchBasis == other._matchBasis;
	}

	@Override
	public int hashCode() {
		return Objects.hash(_text, _attribute, _matchBasis);
	}
}
