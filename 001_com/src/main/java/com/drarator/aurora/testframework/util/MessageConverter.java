package com.drarator.aurora.testframework.util;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.util.AttributeValue;

import java.util.Iterator;
import java.util.List;

/**
 * Simple object that uses a conversion function to produce a converted copy of
 * the given object. This is provided so that we can test a component that 
 * produces stylized messages with a verifier class defined separately in terms
 * of the maps that it consumes.  
 *
 */
public class MessageConverter {
	
	private final Function conversionFn;
	
	public MessageConverter(Function conversionFn) {
		this.conversionFn = conversionFn;
	}
	
	/**
	 * Objects that are not messages, lists or attribute values are returned as the function
	 * produced them.
	 */
	public Object convert(Object obj) {
		// The function is applied first, and the containers it returns are then rebuilt with each
		// element converted again.
		obj = conversionFn.apply(obj);
		
		if (obj instanceof AuroraMessage) {
			return convertMessage((AuroraMessage)obj);
		}
		if (obj instanceof List) {
			return convertList((List)obj);
		}
		if (obj instanceof AttributeValue) {
			return convertAttributeValue((AttributeValue)obj);
		}
		return obj;
	}

	/**
	 * Builds a new message with the same name instead of mutating the input; every field value is
	 * converted recursively.
	 */
	private AuroraMessage convertMessage(AuroraMessage msg) {
		AuroraMessage result = new AuroraMessage(msg.getMsgName());
		
		Iterator<String> keys = msg.getKeys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = msg.getField(key);
			result.setField(key, convert(value));
		}
		
		return result;
	}

	/**
	 * Always returns a new ArrayList, even for an empty input list.
	 */
	private List<Object> convertList(List<Object> inList) {
		List<Object> result = Lists.newArrayList();
		for (Object value: inList) {
			result.add(convert(value));
		}
		return result;		
	}

	private AttributeValue convertAttributeValue(AttributeValue av) {
		return new AttributeValue(av.getAttribute(), convert(av.getValue()));
	}
}
