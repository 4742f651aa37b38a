/*
 * Prompt that asks whether stable or dynamic scheduled dates are sent out, storing the answer
 * under the "date source" attribute through the base class. DateMappingPrompt reads this stored
 * value into its own title and question text.
 */
package com.drarator.boeing.ui.integrations.velocity.replace;

public class ScheduleSourcePrompt
		extends
		VelocityIntegrationAttributeSetter {
	
 
	public static final String SCHEDULE_SOURCE_PROMPT_MESSAGE = "QueryScheduleSource";
 
	public static final String SCHEDULE_SOURCE_RESULT_MESSAGE = "SetScheduleSource";
 
	/**
	 * Holds the same text as the attribute name returned by getTargetAttribute.
	 */
	public static final String SCHEDULE_SOURCE_PARAM = "schedule source";
 
	public static final String STABLE_MAPPING = "stable dates";
 
	public static final String SCHEDULED_MAPPING = "scheduled dates";
 
	/**
	 * Picked when no "date source" attribute is stored, so a file without one defaults to stable
	 * dates.
	 */
	public static final String DEFAULT_DATE_MAPPING = STABLE_MAPPING;
 
	public static final String[] MAPPING_OPTIONS = new String[] {
			STABLE_MAPPING, SCHEDULED_MAPPING };
 


	
	@Override
	
	protected String getQueryMessage () {
 
		return SCHEDULE_SOURCE_PROMPT_MESSAGE;
 
	}
 

	
	@Override
	
	protected String getResultMessage () {
 
		return SCHEDULE_SOURCE_RESULT_MESSAGE;
 
	}
 

	
	@Override
	
	protected String getDefaultValue () {
 
		return DEFAULT_DATE_MAPPING;
 
	}
 

	
	@Override
	
	protected String[] getOptions () {
 
		return MAPPING_OPTIONS;
 
	}
 

	
	@Override
	
	protected String getQueryTitle () {
 
		return "Which dates to send" ;
 
	}
 

	
	@Override
	
	protected String getQueryText () {
 
		// The '\n' character splits the question over two lines in the dialog.
		String text = "Would you like to send the dynamic scheduled dates (start date/end date)"
 
				+ '\n'
 
				+ "or stable schedule dates (stable start date/stable end date) to Velocity?" ;
 
		return text;
 
	}
 

	
	@Override
	
	protected String getTargetAttribute () {
 
		return "date source";
 
	}
 

 }
