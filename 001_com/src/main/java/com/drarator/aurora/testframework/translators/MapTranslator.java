/*
 * Stores each map entry as a map_entry child holding a key and a value child. Each key and value
 * goes through DomTranslator, so nested values of any supported type recurse through the same
 * dispatcher. Reading builds a fresh HashMap from those entries.
 */
package com.drarator.aurora.testframework.translators;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Translate between a DOM element and a Map object.
 *
 */
class MapTranslator implements DomTypeTranslator<Map> {

	public Map convertElement(Element element) throws ParseException {
		Map<Object,Object> map = new HashMap<Object,Object>();
		// If two entries translate to equal keys, the later put replaces the earlier value, so the
		// map can end up with fewer entries than the element.
		for (Element entryElement : XmlUtility.getChildrenNamed(element, "map_entry")) {
			Element keyElement = XmlUtility.getFirstChildNamed(entryElement, "key");
			Element valueElement = XmlUtility.getFirstChildNamed(entryElement, "value");
			
			Object key = DomTranslator.translateElement(keyElement);
			Object value = DomTranslator.translateElement(valueElement);
			
			map.put(key, value);
		}
		return map;
	}

	public void buildElementFromObject(Map map, Element mapElement, Document document) {
		mapElement.setAttribute("type", "map");
		// Entries are written in the map's iteration order. Reading does not depend on that order,
		// because every entry is put into a new HashMap.
		for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
			Element entryElement = document.createElement("map_entry");
			mapElement.appendChild(entryElement);
			
			Element keyElement = document.createElement("key");
			entryElement.appendChild(keyElement);
			DomTranslator.translateObject(entry.getKey(), keyElement, document);
			
			Element valueElement = document.createElement("value");
			entryElement.appendChild(valueElement);
			DomTranslator.translateObject(entry.getValue(), valueElement, document);
		}
	}

}
