/*
 * Prompt that asks which date field the chosen date source maps to, offering "scheduled" or
 * "manufacturing". The base class shows the dialog and stores the choice under "date mapping".
 * This class stores "manufacturing" as "recovery" and translates it back when reading, so the
 * dialog and the model each see their own spelling.
 */
package com.drarator.boeing.ui.integrations.velocity.replace;

import com.drarator.aurora.ui.logic.GuiFacade;

public class DateMappingPrompt
		extends
		VelocityIntegrationAttributeSetter {

	
	public static final String DATE_MAPPING_PROMPT_MESSAGE = "QueryDateMapping";
 
	public static final String DATE_MAPPING_RESULT_MESSAGE = "SetDateMapping";
 
	public static final String SCHEDULED_MAPPING = "scheduled";
 
	public static final String RECOVERY_MAPPING = "manufacturing";
 
	// value stored in the model when RECOVERY_MAPPING is chosen
 
	public static final String RECOVERY_MAPPING_INTERNAL = "recovery";
 
	/**
	 * Used when the model has no "date mapping" attribute yet, and then becomes the preselected
	 * dialog option.
	 */
	public static final String DEFAULT_MAPPING = SCHEDULED_MAPPING;
 
	
	public static final String[] MAPPING_OPTIONS = new String[] {
			SCHEDULED_MAPPING, RECOVERY_MAPPING };
 

	
	
	
	/**
	 * Maps the picked display option to its stored value before returning it. The superclass has
	 * already written the display value into the model attributes, so it is replaced there too.
	 */
	@Override
	
	protected String queryUserForAttributeSetting () {
 
		String result = super.queryUserForAttributeSetting( );
 
		if ( result != null && RECOVERY_MAPPING.equals( result )) 
				{
 
			setValue( GuiFacade.getGuiDataModel().getFileInfo().getModelAttributes(), RECOVERY_MAPPING_INTERNAL );
			return RECOVERY_MAPPING_INTERNAL;
 
		}
 
		return result;
 
	}
 

	
	@Override
	
	protected String getAttributeValue (String target) {
 
		String value = super.getAttributeValue( target );
		// Turning a stored "recovery" back into "manufacturing" lets the dialog preselect an entry
		// that exists in MAPPING_OPTIONS. The translation applies to whatever target is read,
		// including "date source".
		if ( value != null && RECOVERY_MAPPING_INTERNAL.equals( value )) 
				{
 
			return RECOVERY_MAPPING;
 
		}
 
		return value;
 
	}
 

	
	@Override
	
	protected String getQueryMessage () {
 
		return DATE_MAPPING_PROMPT_MESSAGE;
 
	}
 

	
	@Override
	
	protected String getResultMessage () {
 
		return DATE_MAPPING_RESULT_MESSAGE;
 
	}
 

	
	@Override
	
	protected String getDefaultValue () {
 
		return DEFAULT_MAPPING;
 
	}
 

	
	@Override
	
	protected String[] getOptions () {
 
		return MAPPING_OPTIONS;
 
	}
 

	
	@Override
	
	protected String getQueryTitle () {
 
		// Reads the schedule source attribute. If it is absent, the fallback is this class's own
		// default, so the title becomes "Where to send the scheduled".
		return "Where to send the "
 
				+ getAttributeValue( "date source" );
 
	}
 

	
	@Override
	
	protected String getQueryText () {
 
		// Uses the same lookup as the title, so the question names the stored date source, such as
		// "stable dates".
		String text = "What date field should the "
 
				+ getAttributeValue( "date source" )
 
				+ " map to?" ;
 
		return text;
 
	}
 

	
	@Override
	
	protected String getTargetAttribute () {
 
		return "date mapping" ;
 
	}
 

 }
