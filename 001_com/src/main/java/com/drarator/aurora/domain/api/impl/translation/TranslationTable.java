package com.drarator.aurora.domain.api.impl.translation;

import com.drarator.aurora.util.AttributeValue;

import java.util.HashMap;
import java.util.Map;

/** A class to track mappings from user to aurora properties */
public class TranslationTable {
	
	/**
	 * Keys are "elType,propName", for example "activity,name"; a type or name containing a comma
	 * can collide with another pair.
	 */
	private final Map<String, TranslationTableEntry> auroraLookupMap = new HashMap<String, TranslationTableEntry>();
	private final Map<String, TranslationTableEntry> userLookupMap = new HashMap<String, TranslationTableEntry>();
	
	/** Makes the mapping available */
	public void install(TranslationTableEntry entry){
		// Installing a second entry with the same element type and key replaces the earlier one in
		// that map, though the old entry can stay in the other map.
		auroraLookupMap.put(entry.getElType() + "," + entry.getAuroraKey(), entry);
		userLookupMap.put(entry.getElType() + "," + entry.getUserKey(), entry);
	}

	/** returns the translation table entry for the specified aurora property */
	public TranslationTableEntry getTranslationTableEntry(String elType, String auroraPropName){
		TranslationTableEntry tEntry = auroraLookupMap.get(elType + "," + auroraPropName);
		return tEntry;
	}
	
	/** Does the mapping for the user to the aurora key */
	public String userToAurora(String elType, String key){
		TranslationTableEntry tEntry = userLookupMap.get(elType + "," + key);
		// Keys with no entry pass through unchanged, so unmapped properties keep their own names.
		return (tEntry == null ? key : tEntry.getAuroraKey());
	}
	
	/** Does the contrary mapping for aurora to the user key */
	public String auroraToUser(String elType, String key){
		TranslationTableEntry tEntry = auroraLookupMap.get(elType + "," + key);
		return (tEntry == null ? key : tEntry.getUserKey());		
	}
	
	/** Does both the key and the value translation for user to aurora*/
	public AttributeValue userToAurora(String elType, String key, Object value){
		TranslationTableEntry tEntry = userLookupMap.get(elType + "," + key);
		if (tEntry == null) return new AttributeValue(key, value); // no translation
		
		String newKey = tEntry.getAuroraKey();
		TranslationFunction tFunc = tEntry.getFunction();
		// Without a function only the key is renamed and the value stays as it is.
		Object newVal = (tFunc == null || value == null ? value : tFunc.userToAurora(value));

		return new AttributeValue(newKey, newVal);
	}
	
	/** Does both the key and the value translation for aurora to user*/
	public AttributeValue auroraToUser(String elType, String key, Object value){
		TranslationTableEntry tEntry = auroraLookupMap.get(elType + "," + key);
		if (tEntry == null) return new AttributeValue(key, value); // no translation
		
		String newKey = tEntry.getUserKey();
		TranslationFunction tFunc = tEntry.getFunction();
		Object newVal = (tFunc == null || value == null ? value : tFunc.auroraToUser(value));

		return new AttributeValue(newKey, newVal);		
	}
}
