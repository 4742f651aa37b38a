/*
 * Adds string keys for buffer-specific properties on top of the activity keys, so anything typed
 * by this interface sees every activity key as well.
 */
package com.drarator.boeing.model.elements.properties;

public interface BoeingBufferProperties extends BoeingActivityProperties
{
	/**
	 * The same "IP Number" literal names the IP number property in BoeingActivityPropertyMap, and
	 * writeExternal passes it to getPropToSave.
	 */
	public static final String ID								= "IP Number";

	public static final String IS_PROJECT_BUFFER				= "is project buffer";
	public static final String SIZING_CHAIN_LENGTH				= "sizing chain length";
	public static final String BUFFER_INCURSION					= "incursion";

	public static final String CRITICAL_CHAIN_ELEMENT_FED		= "critical chain element fed";

	public static final String ORIGINAL_CHAIN					= "original chain";
	public static final String PENETRATING_CHAIN				= "penetrating chain";

	public static final String MAX_PREDICTED_INCURSION 		= "max pred incursion";
	
	public static final String MAX_DIRECT_INCURSION			= "max single incursion";

	public static final String MAX_INCURSION_CULPRIT			= "buffer incursion driver";

	public static final String ORIGINAL_SAFE_CHAIN_LENGTH			= "original safe chain length";
	public static final String ORIGINAL_FULL_CHAIN_LENGTH			= "original full chain length";

	public static final String CONTRIBUTORS						= "contributors";
}
