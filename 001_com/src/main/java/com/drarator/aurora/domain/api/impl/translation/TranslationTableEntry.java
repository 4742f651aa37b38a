/*
 * Holds one element type's pairing of an aurora property key with a user property key, with an
 * optional TranslationFunction for values. TranslationTable indexes each entry by "elType,key"
 * when install is called, so changing the type or keys through the setters afterwards does not
 * move the table's existing lookups.
 */
package com.drarator.aurora.domain.api.impl.translation;

/** Maps a user property key to an aurora property key for one element type */
public class TranslationTableEntry {
	private String elType;
	private String auroraKey;
	private String userKey;
	private TranslationFunction function = null;
	
	public TranslationTableEntry(String elType, String auroraKey, String userKey){
		// This constructor gives an entry with no function, so TranslationTable passes values
		// through unchanged.
		this(elType, auroraKey, userKey, null);
	}
	
	public TranslationTableEntry(String elType, String auroraKey, String userKey, TranslationFunction function){
		this.elType = elType;
		this.auroraKey = auroraKey;
		this.userKey = userKey;
		this.function = function;
	}
	
	public String getAuroraKey() {
		return auroraKey;
	}
	
	public void setAuroraKey(String auroraKey) {
		this.auroraKey = auroraKey;
	}
	
	public String getElType() {
		return elType;
	}
	
	public void setElType(String elType) {
		this.elType = elType;
	}
	
	public TranslationFunction getFunction() {
		return function;
	}
	
	public void setFunction(TranslationFunction function) {
		this.function = function;
	}
	
	public String getUserKey() {
		return userKey;
	}
	
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	
	
}
