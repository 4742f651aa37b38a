package com.drarator.aurora.domain.api.impl.translation;

/** An object for calculating how user property values map to and from aurora
 *  property values.
 */
public interface TranslationFunction {
	
	/**
	 * A null value is never passed in by TranslationTable; nulls pass through untranslated.
	 */
	public Object userToAurora(Object valToTranslate);

	public Object auroraToUser(Object valToTranslate);
	
	
}
