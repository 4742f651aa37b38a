package com.drarator.boeing.api;

/**
 * Different properties on job (activity) objects in the API.
 *
 */
public interface BoeingApiJobProperties {
	
	/**
	 * Property names are the literal keys used by the API; renaming a value breaks lookups and the
	 * translations installed by AuroraApi.
	 */
	public static final String ACTIVE_DURATION = "active duration";
	/**
	 * The value differs from the constant name; callers must use the constant, not the word
	 * "position".
	 */
	public static final String POSITION = "sub-assembly";
	
	/** IP Number is unique. Set on creation */
	public static final String IP_NUMBER = "IP Number";

	//Their names server for ease of access in the jfx view
	public static final String NAME = "name";//same as propertyname
	
	
	//deksrreiosm used in tasklne view to decide if task toolxp should do 'disaggregate flow' or not
	public static final String FLOW = "flow";//same as propertyname
	
	
	/**
	 * Holds custom attributes attached to a job.
	 */
	public static final String  USER_ATTRIBUTES ="user attributes";//same as propertyname
	
	//jom state. set by user: 
	//create empty, unstart, cancel etc. AND SET BY ENGINE: 
	//when pulling parts which are unprepared it clears all this info.
	//after parts are pulled- the relevant tasks are "ready". Then when a task changes to machine state it changes to run
	public static final String JOB_STATUS = "job status";//same as propertyname
 
	//JOB PROGRESS: 
	//Actual start-per job
	public static final String ACTUAL_START = "actual start";//same as propertyname
	//actual end date. For PARTIAL. COMPLETE should not have a value
	public static final String ACTUAL_END = "actual end";//same as propertyname
	

	//CRIT CHAIN elements: 
	public static final String ORIGINAL_CRITICAL_CHAIN = "active critical chain";//same as propertyname
	//longist path eg critical chain at job end. Assigned by engine
	public static final String DYNAMIC_CRITICAL_CHAIN = "critical chain element";//same as propertyname
	
	
	/*CWS POSITION: there are 3 different ones. Eg ME cwspi, template cswli(a default),
	exeution value from dpm. it is NOT differerntaed if it is template or actual.
	dpmCSWPos itselmfis one of them so no need to differnaite again. 
	*/
	
	//EXECUTION CSWLI!!!! active value, used by scheduler-- eg takes from template if own is null. Set by engine
  public static final String EXECUTION_CS_POS ="current CSWLI";
	//IE planned CSWli-where the task should be, according to Engineering
  public static final String IE_PLANNED_CS_POS ="template CSWLI";
	//ME planned Line of work- according to UES plan-it should be
  public static final String ME_PLANNED_CS_POS ="DELMIA CSWPI";
  
  //job:  aruto-trimed in planner.
  public static final String END_SHIFT_TRIM= "roundable max";//same as propertyname

//--------------TASK SCHEDULE PROPERTIES---------------------//
	/** Node is frozen. No changes to node are allowed. Boolean (true/false) */
  /** Indicate that the node is 'frozen', therefore its placement in
   *  the schedule cannot be changed.
   *  <p> BOOLEAN FALSE=(0/empty string?), TRUE=(anything but 0/empty string?)*/
	public static final String SCHEDULE_LOCKED = "is frozen";
	/**
	 * Holds resource assignments of a scheduled node.
	 */
	public static final String RESOURCE_ASSIGNMENTS = "resource assignments";
	
	/**
	 * 
	 * 
	 *  Forward or backward scheduling. Integer EnumPropertyValue 
	 *  References a ScheduleMethod which is defined on the 
	 *  {@link SchedulableObject.SCHEDULING_METHOD_ENUM_NAME SCHEDULING_METHOD_ENUM_NAME}
	 */
	public static final String SCHEDULE_METHOD = "schedule method";

	/** Short descriptive scheduling name (ie, E to C) */
	public static final String DESCRIPTION = "description";
  
  /**
   * Set as a prop override so you can play with different times / constraints in planner. Cleared after each store tasks
   * Optional. [date prop]
   * ENGINE PICKS UP, CREATES TASK START CONSTRAINT etc as needed.
   */
  public static final String START_DATE = "start date";
  /**
   * Paired with START_DATE as an override; both are translated as dates.
   */
  public static final String END_DATE = "end date";

  
	/**
	 * Date on/after which to constrain a start constraint. Ignored
	 * if the scheduleMethod is Backwards scheduling (ie the
	 * activity will always be placed after this date). Use the next
	 * property if you want a hard constraint.
	 */
	public static final String EARLY_START_DATE = "early start date";
  
	/**
	 *  Date on/before which to constrain an end constraint. Ignored
	 * if the scheduleMethod is Forwards scheduling (ie, the
	 * activity will always finish before this date). Use the next
	 * (last) property if you want a hard constraint.
	 */
	public static final String LATE_END_DATE = "late end date";

	/** 
	 * The default calendar for a schedule node, which some tasks,
	 * such as timecharged tasks, use to determine
	 * hours of time when certain tasks can run. Database row ID.
	 */
	public static final String CALENDAR = "calendar";
  
/**
 * 
 * 
 * 
 *  OUTPUT FIELDS-- explanation holds explanatory text from the scheduler
 * on how this node fits into the schedule. This property data is
 * usually only set by the scheduler. 
 * 
 * 
 * 
 */
	/** Explanation for output fields- EXMPLANATION */
	public static final String EXPLANATION = "explanation";
	/** If IS milestone, set to name if milestone, null if else */
	public static final String DESCRIPTIVE_NAME = "name";
	
	//BASELINE
  public static final String BASELINE_START_DATE = "baseline start date";
  /**
   * Baseline dates keep the reference plan to compare the current schedule against.
   */
  public static final String BASELINE_END_DATE = "baseline end date";
  
  //STABILITY
  public static final String STABLE_START_DATE = "stable start date";
  /**
   * Stability dates pair like the baseline ones, start and end.
   */
  public static final String STABLE_END_DATE = "stable end date";
  
}
