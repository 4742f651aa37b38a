package com.drarator.aurora.engine.rules;

/**
 * contains methods for manipulating property values before they are sent to the client
 * property values are manipulated in the same way normal property values are
 */
public class AuroraResourcePropertyManipulator extends AuroraEnginePropertyManipulator {
	
}
