/*
 * Declares the string keys for properties of job elements, adding to those inherited from
 * BoeingActivityProperties. It also holds nested interfaces of fixed option strings for job and
 * delay status, and negative double values that mark special duration states. Code looks up each
 * property by the text of its key, so that text must match exactly, including case, spaces and any
 * unit suffix.
 */
package com.drarator.boeing.model.elements.properties;

/**
 * The interface that specifies the properties of JobElements that are specific
 * to the Boeing implementation.
 */
public interface BoeingJobProperties extends BoeingActivityProperties
{

	public static final String SUB_ASSEMBLY = "sub-assembly";
    public static final String ACTIVE_CRITICAL_CHAIN = "active critical chain";
    public static final String LATEST_POSSIBLE_START = "latest possible start"; //LPS date
    public static final String ACTUAL_START = "actual start";  //Actual start date
    public static final String ACTUAL_END = "actual end";  //Actual finish date
    /**
     * These flags are keys of their own, separate from ACTUAL_START and ACTUAL_END, so whether an
     * actual date has been set is named apart from the date value.
     */
    public static final String ACTUAL_START_SET = "actual start set";
    public static final String ACTUAL_END_SET = "actual end set";
    public static final String CHAIN_FEEDERS = "chain feeder(s)";
    /**
     * The "(minutes)" unit is part of each of these three key strings, so a lookup must include
     * that suffix exactly.
     */
    public static final String OFFSET_BEFORE_SHIFT_END = "shift end offset (minutes)";
    public static final String OFFSET_BEFORE_DAY_END = "day end offset (minutes)";
    public static final String MIN_WORK_BEFORE_SHIFT_END = "minimum work before shift end (minutes)";
    public static final String BUFFER_CONTRIBUTIONS = "buffer contributions";
    public static final String COMPATIBLE_ACTIVITIES = "compatible activities";
    public static final String SCHED_AS_COMPAT = "scheduled as compatible";
    public static final String TASK_PRIORITY = "task priority";
    public static final String FEEDER_BUFFER_IMPACT = "feeder buffer impact";
    public static final String PROJECT_BUFFER_IMPACT = "project buffer impact";
    public static final String PREDICTED_PROJECT_INCURSION = "predicted project incursion";
    public static final String PREDICTED_FEEDER_INCURSION = "predicted feeder incursion";
    public static final String JOB_STATUS = "job status";
    public static final String DURATION_STANDARD = "duration standard";
    public static final String NORMAL_DURATION = "normal duration";
    public static final String REMAINING_DURATION = "remaining duration";
    public static final String AS_OF_TIME = "as of time";
    public static final String PENETRATING_CHAIN_MEMBERSHIPS = "penetrating chain memberships";
    public static final String EXECUTION_STATUS_FINALIZED = "execution status finalized";
    public static final String JOB_TYPE = "job type";
    public static final String CMAD_ID = "CMAD ID";
    public static final String IE_WORK_TYPE = "IE work type";
    public static final String ERM_WORK_TYPE = "ERM work type";
    public static final String CRITICAL_MILESTONE = "critical milestone";

    public static final String SOI_NOTES = "shop order notes";  
    public static final String IP_NOTES = "IP notes"; 

    public static final String MANUFACTURING_WORK_ZONE = "manufacturing work zone"; 
    
    public static final String IS_REPEATABLE = "repeatable job";
    
    public static final String ENGINEERING_REQ_MODEL = "engineering requirements model";
    
    public static final String NOTES_ON_DURATIONS = "duration notes";
    
    public static final String RUNNING_MEDIAN_DURATION = "running median duration";
    
    public static final String TEMPLATE_CSWLI = "template CSWLI";
    public static final String CURRENT_CSWLI = "current CSWLI";
    public static final String DELMIA_CSWPI = "DELMIA CSWPI";
    
    public static final String OPEN_OPERATIONS = "open operations";
    public static final String TOTAL_OPERATIONS = "total operations";
    /**
     * This per-job key is separate from the global info key PERCENT_COMPLETE_NEVER_DECREASES,
     * whose name describes how percent complete may change.
     */
    public static final String PERCENT_COMPLETE = "percent complete";
    public static final String BARCHART_ENTRY_DATE = "barchart entry date";

    // primary flow info kept at this level in addition to the flow model
    public static final String STA_MIN = "STA min";
    /**
     * The three axis keys each come as a min and max pair, so a range for one axis uses two
     * separate properties.
     */
    public static final String STA_MAX = "STA max";
    public static final String BL_MIN = "BL min";
    public static final String BL_MAX = "BL max";
    public static final String WL_MIN = "WL min";
    public static final String WL_MAX = "WL max";

    // lifted delay data
    public static final String DELAY_DATA = "delays";
    public static final String PART_OFFSET = "part offset";
    public static final String EPDS = "EPDs";
    
    public static final String NOTES_FROM_VELOCITY = "Velocity notes";

    // these are for splitting activities
    public static final String SPLIT_ASSOC_PRIMARY = "primary job";			// in the segment, give the primary job
    public static final String SPLIT_ASSOC_SEGMENTS = "job segments";			// in the primary job, gives the segments in the resume chain order
    public static final String PARENT_JOB = "parent job";			// parent 
    public static final String CHILD_JOB = "child job";			// child 

    public static final String SELECTED_FOR_BACKLOAD = "selected for backload";

    // job check ingrained properties
    public static final String JOB_CHECK_IS_NEW_ADD = "new add";
    /**
     * Each job check condition is its own key, so several of them can be named on one job.
     */
    public static final String JOB_CHECK_NOT_AUTH_UNRELEASED = "not authority unreleased";
    public static final String JOB_CHECK_NOT_EFFECTIVE = "not effective";
    public static final String JOB_CHECK_UNRELEASED = "unreleased";


    
    public static final String IS_WORK_ASSIGNMENT = "work assignment";
    public static final String IS_FORCED_COMPATIBILITY = "forced compatibility";

    // job consisting configuration
    public static final String MAX_END_ROUNDING = "roundable max";
    /**
     * This key holds deleted compatibilities, while COMPATIBLE_ACTIVITIES and SCHED_AS_COMPAT
     * above name the other compatibility data.
     */
    public static final String DELETED_COMPATIBILITIES = "deleted compatibilities";
    public static final String REQUIRE_CONSISTENT_SHIFT = "require consistent shift";
    public static final String LOCK_LABOR_ASSIGNMENTS = "lock labor assignments";
    
    /**
     * This key is separate from CURRENT_BEHIND_SCHEDULE below, which by its comment measures
     * lateness against the current schedule rather than the plan.
     */
    public static final String JOB_IS_BEHIND = "job is behind";
   
    // support Velocity communication
    public static final String OUT_INT_SEND_RSRC_REQS = "send requirements to Velocity";
    /**
     * These four keys each name one kind of data to send, so each kind is named by its own key.
     */
    public static final String OUT_INT_SEND_LABOR = "send labor to Velocity";
    public static final String OUT_INT_SEND_CONSTRAINTS = "send constraints to Velocity";
    public static final String OUT_INT_SEND_DETAILS = "send details to Velocity";

    public static final String CAUSAL_CHAIN = "causal chain";
    public static final String PREFERRED_RESOURCES = "preferred resources";
    
// provide traceability from model instance into scheduleInstance
    public static final String ORIGINATING_MODEL = "originating model";
    /**
     * The plural name sits beside the single ORIGINATING_MODEL key above, which is also used for
     * traceability.
     */
    public static final String INCLUDING_MODELS = "including models";

    // for supplemental temporal constraints
    public static final String SUPPLEMENTAL_TEMPORAL_CONSTRAINTS = "supplemental temporal constraints";

    public static final String TRIMMED_DURATION = "trimmed duration";
    
    public static final String EFFECTIVITY = "effectivity";

    public static final String LABOR_DURATION = "labor duration";
    
    public static final String EX_SYS_START_DATE = "execution system start date";
    /**
     * These two dates are keys of their own, separate from ACTUAL_START and ACTUAL_END.
     */
    public static final String EX_SYS_END_DATE = "execution system end date";
    
    public static final String SCHED_LABOR_TIME = "scheduled labor time";
    public static final String DELAY_DURATION = "delay duration";
    public static final String DURATION_TO_SCHEDULE = "duration to schedule";
    /**
     * The explanation is stored under its own key, beside the DURATION_TO_SCHEDULE value it refers
     * to.
     */
    public static final String DURATION_TO_SCHEDULE_EXPLN = "duration to schedule explanation";
    public static final String LEARNING_PERCENT = "learning percent";
    public static final String DURATION_DISTRIBUTION = "duration distribution";
    
    public static final String WK_PK_CRIT_CHAIN = "work package critical chain";
    
    // actual durations
    public static final String ACTUAL_DURATION = "calculated actual duration";
    /**
     * The deviation, its code and its comments are three separate keys that sit beside the
     * calculated actual duration.
     */
    public static final String ACTUAL_DURATION_DEVIATION = "duration deviation";
    public static final String ACTUAL_DURATION_DEVIATION_CODE = "duration deviation code";
    public static final String ACTUAL_DURATION_DEVIATION_COMMENTS = "duration deviation comments";
    
// indicates whether the job is late as per the current schedule, not as per plan
    public static final String CURRENT_BEHIND_SCHEDULE = "current behind schedule";

    // set if the job has an out of order condition
    public static final String IS_OUT_OF_ORDER = "is out of order";
    /**
     * This flag is a separate key from IS_OUT_OF_ORDER, one for the job's own out of order state
     * and one for being upstream of such a job.
     */
    public static final String IS_UPSTREAM_OF_OUT_OF_ORDER = "is upstream of out of order";

    /**
     * The nested name matches BoeingGlobalInfoProperties.StatusOptions, but the strings differ;
     * for example "In Work" here and "in-work" there do not match with String.equals.
     */
    public interface StatusOptions
    {
    	public static final String COMPLETE = "Complete";
    	public static final String IN_WORK = "In Work";
    	public static final String WORKABLE = "Workable";
    	public static final String NON_WORKABLE = "Non Workable";
    	public static final String ON_HOLD = "On Hold";
    	public static final String IDLE = "Idle";
    	public static final String AVAILABLE = "Available";
    	public static final String CANCELED = "Canceled";
    	/**
    	 * The constant is named NEW_UNCONFIRMED, but the stored value is "New (Unreviewed)".
    	 */
    	public static final String NEW_UNCONFIRMED = "New (Unreviewed)";
    	
    	/**
    	 * The array holds all nine status strings in the order they are declared; unlike the
    	 * global option interfaces, it has no OPTION_STRING built from them.
    	 */
    	public static final String[] OPTIONS = new String[]
    	{
    		COMPLETE, IN_WORK, WORKABLE, NON_WORKABLE, ON_HOLD, IDLE, AVAILABLE, CANCELED, NEW_UNCONFIRMED
    	};
    }

    /**
     * COMPLETE, IN_WORK and CANCELED hold the same strings as in StatusOptions above, so a delay
     * status and a job status can hold equal text.
     */
    public interface DelayStatusOptions
    {
    	public static final String COMPLETE = "Complete";
    	public static final String IN_WORK = "In Work";
    	public static final String CANCELED = "Canceled";
    	/**
    	 * The value "Job Delayed/Held For" includes the slash, so a comparison must match it
    	 * exactly.
    	 */
    	public static final String DELAYED = "Job Delayed/Held For";
    	public static final String OPEN = "Open";
    }

	// for learning & duration purposes
	public static final double DURATION_UNKNOWN_VALUE = -1.0;
	/**
	 * The three markers are distinct negative numbers, so exact comparison tells them apart; for
	 * example, a stored -2.0 means not set, and -1.0 means unknown.
	 */
	public static final double DURATION_NOT_SET_VALUE = -2.0;
	public static final double DURATION_FOLLOWS_LABOR_HOURS_VALUE = -3.0;
	
	public static final String IS_LEADING_EDGE_OF_WORK = "leading edge of work";

}
