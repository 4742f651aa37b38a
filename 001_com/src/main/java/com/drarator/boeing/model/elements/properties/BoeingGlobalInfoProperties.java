package com.drarator.boeing.model.elements.properties;

import com.google.common.base.Joiner;
import com.drarator.aurora.model.elements.properties.SchedulingGlobalInfoProperties;

/**
 * The interface that specifies the global info properties that are specific
 * to the Boeing implementation.
 */
public interface BoeingGlobalInfoProperties extends SchedulingGlobalInfoProperties
{
//***********************************************************************************************
//*********************** Global Info Properties   *******************************
//***********************************************************************************************

	public static final String FILE_STATUS = "file status";
    /**
     * These strings are stored keys. Changing one breaks matching with data saved under the old
     * text.
     */
    public static final String FILE_TYPE = "file type";
    public static final String PROGRAM = "program";

    public static final String ACTIVE_DURATION_TYPE = "active duration";

    public static final String BRIDGE_CONSTRAINTS_STATUS = "bridge constraints active";
    public static final String PREFERENCE_CONSTRAINTS_STATUS = "preference constraints active";

    public static final String ACTIVITY_CS_HISTORY = "activityCSHistory";
    public static final String FEVER_CHART_BOUNDARIES = "fever chart boundaries";
    public static final String PERCENT_COMPLETE_NEVER_DECREASES = "percent complete never decreases";
    public static final String CMAD_DELETION_INFO = "CMAD deletion info";
    public static final String ACTIVE_VIEW = "active view";
    public static final String SCHED_MODE = "scheduling mode";
    public static final String OPEN_DELAY_ESTIMATES = "open delay estimates";
    public static final String FLOW_DATE_BASIS = "flow date basis";
    public static final String IN_WORK_PIN_POLICY = "in work pin policy";

    public static final String PRIORITY_FOR_COMPLETE = "priority for complete";
    public static final String DURATION_SCALE_FACTOR = "duration scale factor";
    /**
     * The value is in minutes, as the key text states.
     */
    public static final String MINIMUM_CHUNK_SIZE_GLOBAL = "minimum chunk size (minutes)";
    public static final String LR_DURATION_BASIS_PROPERTY = "learned duration basis property";
    public static final String LR_DURATIONS_OUT_OF_DATE = "learned durations out of date";

    public static final String FIRING_ORDER = "firing order";
    public static final String TARGET_LAYER = "target layer";

//***********************************************************************************************
//******************* Types stored in global info properties   *******************************
//***********************************************************************************************

    public interface StatusOptions
    {
	    /**
	     * Constant specifying the status string, "in-work".
	     */
    	public static final String IN_WORK = "in-work";

    	/**
	     * Constant specifying the status string, "approval pending".
	     */
    	public static final String APPROVAL_PENDING = "approval pending";

    	/**
	     * Constant specifying the status string, "approved".
	     */
    	public static final String APPROVED = "approved";

    	/**
	     * Constant array of options, 
	     *  IN_WORK, APPROVAL_PENDING, APPROVED.
	     */
    	public static final String[] OPTIONS = new String[]
    	{
			IN_WORK,
			APPROVAL_PENDING,
			APPROVED,
    	};

    	/**
	     * Constant option string from options
	     */
    	public static final String OPTION_STRING = Joiner.on(';').join(OPTIONS);
    }

    /**
     * OPTION_STRING joins OPTIONS in array order with ';', giving "study;business
     * plan;pre-execution;execution;post-execution;backup-execution". Reordering the array changes
     * that string.
     */
    public interface TypeOptions
    {
	    /**
	     * Constant specifying the type string, "study".
	     */
    	public static final String STUDY = "study";

    	/**
	     * Constant specifying the type string, "business plan".
	     */
    	public static final String BUSINESS_PLAN = "business plan";

    	/**
	     * Constant specifying the type string, "pre-execution".
	     */
    	public static final String PRE_EXECUTION = "pre-execution";

    	/**
	     * Constant specifying the type string, "execution".
	     */
    	public static final String EXECUTION = "execution";

    	/**
	     * Constant specifying the type string, "post-execution".
	     */
    	public static final String POST_EXECUTION = "post-execution";

    	/**
	     * Constant specifying the type string, "backup-execution".
	     */
    	public static final String BACKUP_EXECUTION = "backup-execution";
    	/**
	     * Constant array of options, 
	     *  STUDY, BUSINESS_PLAN, PRE_EXECUTION, EXECUTION, POST_EXECUTION, BACKUP_EXECUTION.
	     */
    	public static final String[] OPTIONS = new String[]
    	{
			STUDY,
			BUSINESS_PLAN,
			PRE_EXECUTION,
			EXECUTION,
			POST_EXECUTION,
			BACKUP_EXECUTION,
    	};

    	/**
	     * Constant option string from options
	     */
    	public static final String OPTION_STRING = Joiner.on(';').join(OPTIONS);
    }
    
    /**
     * Unlike StatusOptions and TypeOptions, these option sets have no OPTIONS array or joined
     * string.
     */
    public interface SchedModeOptions
    {
		public static final String NORMAL = "normal";
		public static final String STABLE = "stable";
    }

   
	public interface InWorkPinOptions
	{
		public static final String PIN_IN_WORK = "pin in-work jobs to actual start";
		public static final String DO_NOT_PIN_IN_WORK = "allow in-work jobs to float";
	}
    
	public interface CompletePriorityOptions
	{
		/**
		 * PRIORITY_NULL is the label text "null/empty", not a null reference. PRIORITY_0 is the
		 * string "0", not a number.
		 */
		public static final String PRIORITY_NULL = "null/empty";
		public static final String PRIORITY_0 = "0";
	}
    
}
