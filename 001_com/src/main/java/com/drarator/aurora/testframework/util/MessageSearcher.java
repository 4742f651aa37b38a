/*
 * Searches an object tree depth-first for any node the predicate accepts, descending through
 * message fields, list elements and attribute values. search tests each node with the predicate
 * before looking inside it and stops at the first match, so the searched object itself can be the
 * match.
 */
package com.drarator.aurora.testframework.util;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.util.AttributeValue;

import java.util.Iterator;
import java.util.List;

/**
 * Simple object that visits a tree to search for a message of a given type. 
 *
 */
public class MessageSearcher {

	/**
	 * Either given directly or built as an instanceOf test, which also accepts subclasses of the
	 * target type.
	 */
	private final Predicate searchFn;

	public MessageSearcher(Class targetType) {
		searchFn = Predicates.instanceOf(targetType);
	}
	
	public MessageSearcher(Predicate searchFn) {
		this.searchFn = searchFn;
	}
	
	public boolean search(Object obj) {
		// Null fields and elements count as no match and are never passed to the predicate.
		if (obj == null) return false;
		
		if (searchFn.apply(obj)) return true;
		
		if (obj instanceof AuroraMessage) {
			return searchMessage((AuroraMessage)obj);
		}
		if (obj instanceof List) {
			return searchList((List)obj);
		}
		if (obj instanceof AttributeValue) {
			return searchAttributeValue((AttributeValue)obj);
		}
		return false;
	}

	private boolean searchMessage(AuroraMessage msg) {
		
		Iterator<String> keys = msg.getKeys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = msg.getField(key);
			if (search(value)) return true;
		}
		
		return false;
	}

	private boolean searchList(List<Object> inList) {
		for (Object value: inList) {
			if (search(value)) return true;
		}
		return false;
	}

	private boolean searchAttributeValue(AttributeValue av) {
		return search(av.getValue());
	}
}
