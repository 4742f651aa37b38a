/*
 * Maps job records between the CMAD database and the scheduling model, in both directions. Reading
 * goes through getResultFormat, whose row reader builds a CmadJob from each result row by column
 * position and passes each calendar id it finds to the tracker given to the constructor. Writing
 * goes through writeJob, or runUpdate for the minimal form: it builds a column list and a matching
 * values list from a BoeingJob, pulling flow, calendar and primary-job data from the domain model,
 * and passes both to makeCall. writeJob also resets and then sets three backload flags, which
 * callers read through the getters after the call, so the getters reflect only the latest write.
 * Each constructor sets just one of the model and the tracker, so the path that needs the other
 * field can't be used on that instance.
 */
package com.drarator.boeing.interfaces.cmad.jobimport.helpers;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.drarator.boeing.interfaces.cmad.backload.CmadBackloadManager;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJob;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAccessor;
import com.drarator.boeing.model.elements.BoeingFlow;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JobAccessor extends CmadAccessor<CmadJob> {

	/**
	 * Name of the temporary table this accessor reports through getTempTableName.
	 */
	public static final String TEMP_TABLE_NAME = "AuroraJobTemp";   

    /**
     * Domain model used by writeJob and getInterval to resolve identifiers for flows, calendars
     * and primary jobs; set only by the model constructor.
     */
    protected SchedulingDomainModel _dataModel;
    /**
     * Receives every non-null calendar id seen while reading rows; set only by the tracker
     * constructor, and the row reader checks it for null before use.
     */
    protected CmadJobAccessor _calendarTracker;
    /**
     * The three backload flags are cleared at the start of each writeJob and set during it, so
     * they describe only the most recent write.
     */
    protected boolean _backloadTemporal = false;
    protected boolean _backloadDuration = false;
    protected boolean _backloadSchedAttributes = false;
    protected boolean _create = false;

    /**
     * Constructor for reading: leaves the domain model null, so writeJob needs the other
     * constructor.
     */
    public JobAccessor(CmadJobAccessor calendarTracker){
        _calendarTracker = calendarTracker;
    }

    /**
     * Constructor for writing: leaves the calendar tracker null, so rows read through this
     * instance register no calendars.
     */
    public JobAccessor(SchedulingDomainModel dataModel){
        _dataModel = dataModel;
    }

    protected void configureForCreate(boolean create){
        _create = create;
    }


    @Override
    public String getTempTableName() {
        return TEMP_TABLE_NAME;

    }

    
    @Override
    public DatabaseResultFormat getResultFormat(){
        // The list format applies the row reader below to each row of the result set.
        DatabaseResultFormat cmadJobFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow() {
            @Override
            public <T> T getResultRow(ResultSet resultSet) throws SQLException {
                
                CmadJob ret = new CmadJob();

                // Columns are read strictly by position, and each read advances currIndex by one,
                // so the order of reads must match the column order of the result set. For example
                // JOBID is column 1, JOBNUMBER column 2 and the first control code column 5;
                // adding or removing one read shifts every later column.
                int currIndex = 1;

                ret.setJobId(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setJobNumber(CmadDatabaseUtil.getString(resultSet,currIndex++));
                ret.setJobDescription(CmadDatabaseUtil.getString(resultSet, currIndex++));
                ret.setLineNumber(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                
                // Control code columns go through getControlCodeColumn, which reads them as text
                // or as an integer depending on the integration setting.
                String cc = getControlCodeColumn(resultSet, currIndex++);
                ret.setControlStation(cc);
                
                ret.setWorkPackageId(CmadDatabaseUtil.getString(resultSet, currIndex++));
                ret.setJobType(CmadDatabaseUtil.getString(resultSet, currIndex++));
                ret.setInstanceDurationStandard(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setDurationStandard(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setNormalDuration(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setNormalDurationLineNumber(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setSafeDuration(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setAggressiveDuration(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setDaylightHours(CmadDatabaseUtil.getString(resultSet, currIndex++));
                ret.setIntervalStart(CmadDatabaseUtil.getString(resultSet, currIndex++));
                ret.setIntervalEnd(CmadDatabaseUtil.getString(resultSet, currIndex++));
                ret.setNotesAboutTemporalConstraint(CmadDatabaseUtil.getString(resultSet, currIndex++));
                ret.setRisk(CmadDatabaseUtil.getDouble(resultSet, currIndex++));
                ret.setScheduleAcrossDays(CmadDatabaseUtil.getBoolean(resultSet, currIndex++));
                ret.setScheduleAcrossShifts(CmadDatabaseUtil.getBoolean(resultSet, currIndex++)); 
                ret.setShiftEndOffset(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setDayEndOffset(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setScheduleMethod(CmadDatabaseUtil.getString(resultSet, currIndex++));
                ret.setInterruptible(CmadDatabaseUtil.getBoolean(resultSet, currIndex++));
                ret.setMinSegmentDuration(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setLastModifiedDate(CmadDatabaseUtil.getShaiCalendar(resultSet, currIndex++));
                ret.setPartialZoneUsage(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setPartialZoneQuantity(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setExclusivity(CmadDatabaseUtil.getString(resultSet, currIndex++));                
                // The row holds four control code columns: the control station, then the current,
                // IE planned and ME planned codes, each followed by its position column.
                cc = getControlCodeColumn(resultSet, currIndex++);
                ret.setCurrentControlCode(cc);
                ret.setCurrentCCPosition(CmadDatabaseUtil.getString(resultSet, currIndex++));
                cc = getControlCodeColumn(resultSet, currIndex++);
                ret.setIePlannedControlCode(cc);
                ret.setIePlannedPosition(CmadDatabaseUtil.getString(resultSet, currIndex++));
                cc = getControlCodeColumn(resultSet, currIndex++);
                ret.setMePlannedControlCode(cc);
                ret.setMePlannedPosition(CmadDatabaseUtil.getString(resultSet, currIndex++));
                ret.setFullStatus(CmadDatabaseUtil.getString(resultSet, currIndex++));
                ret.setActualStart(CmadDatabaseUtil.getShaiCalendar(resultSet, currIndex++));
                ret.setActualEnd(CmadDatabaseUtil.getShaiCalendar(resultSet, currIndex++));
                ret.setBarchartEntryDate(CmadDatabaseUtil.getShaiCalendar(resultSet, currIndex++));

                ret.setOpenOperations(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setTotalOperations(CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                Integer flowEsd = CmadDatabaseUtil.getInteger(resultSet, currIndex++);
                ret.setFlowEsd(flowEsd);
                Integer flowLed = CmadDatabaseUtil.getInteger(resultSet, currIndex++);
                ret.setFlowLed(flowLed);
                Integer primJobId = CmadDatabaseUtil.getInteger(resultSet, currIndex++);
                ret.setPrimaryJobId(primJobId);
                // These two positions still advance the index although their values are not
                // stored, so the columns that follow stay aligned.
                currIndex++; // column skipped
                CmadDatabaseUtil.getString(resultSet, currIndex++); // read but not used
                ret.setReqConsistentShift(
                        CmadDatabaseUtil.getBoolean(resultSet, currIndex++));
                ret.setEndShiftTrim(
                        CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                ret.setMinWorkBeforeShiftEnd(
                        CmadDatabaseUtil.getInteger(resultSet, currIndex++));
                Integer calendarId = CmadDatabaseUtil.getInteger(resultSet,
                        currIndex++);
                ret.setCalendarId(calendarId);
                // Each non-null calendar id is passed to the tracker, when there is one, so those
                // calendars can be loaded along with the jobs.
                if (calendarId != null && _calendarTracker != null){
                    _calendarTracker.addRequiredCalendar(calendarId);
                }
                ret.setExSysStartDate(CmadDatabaseUtil.getShaiCalendar(
                        resultSet, currIndex++));
                ret.setExSysEndDate(CmadDatabaseUtil.getShaiCalendar(
                        resultSet, currIndex++));
                return AuroraUtil.cast(ret);                
            }

            // Returns the control code as a String either way. When the column is numeric, a value
            // such as 42 becomes "42" and SQL null stays null.
            protected String getControlCodeColumn(ResultSet resultSet, int column) throws SQLException{
                String strVal = null;
                if (CmadIntegrationManager._ccIsString){
                    strVal = CmadDatabaseUtil.getString(resultSet, column);
                }else{
                    Integer intVal = CmadDatabaseUtil.getInteger(resultSet, column);
                    strVal = intVal == null ? null : intVal.toString(); 
                }
                return strVal;
            }
        });
        
        return cmadJobFormatList;

    }

    @Override
    public String getPropInfo(){
        return "basic info";
    }

    @Override
    public String runUpdate(DatabaseConnection connection, Object basis, Set<String> propertySet) throws SQLException{
        // Passes false for both flags, so only JOBID and JOBNUMBER are written; the property set
        // given here is not passed on.
        return writeJob(connection, (BoeingJob)basis, false, false, new HashSet<String>());
    }

    /**
     * Logs a warning of the form "Could not backload <IP> because it did not have a <property>";
     * callers return an empty string right after it.
     */
    protected void reportMissingProperty(String ipNumber, String missingProp){
        recordReportingInfo(BackloadResultDetail.DetailType.WARNING,
                new StringBuilder("Could not backload ")
                .append(ipNumber)
                .append(" because it did not have a ")
                .append(missingProp)
                .toString()
        );
    }
    
    /**
     * Returns the values string passed to makeCall, or "" when a required property is missing, in
     * which case nothing is written. requireFullDefinition adds the fields a new record needs, and
     * requiresSchedProps adds the scheduling fields. propertySet names the groups selected for
     * backload, such as "Duration" and "Scheduling Attributes".
     */
    public String writeJob(DatabaseConnection connection, BoeingJob job, 
            boolean requireFullDefinition, boolean requiresSchedProps,
            Set<String> propertySet)
     throws SQLException {

        StringBuilder columns = new StringBuilder();
        StringBuilder vals = new StringBuilder();

        // Reset backload flags
        _backloadTemporal = false;
        _backloadDuration = false;
        _backloadSchedAttributes = false;

        // Each add call receives columnCount==0, which is true only while no column has been added
        // yet, and its return value is added to the count for the calls after it.
        int columnCount = 0;

        Integer cmadId = job.getCmadJobId();
        // A missing id and -1 both count as no CMAD id. A null cmadId later keeps the backload
        // flags for duration, scheduling attributes and interval from being set.
        if(cmadId == null || cmadId == -1){
            cmadId = null;
        }
        columnCount += addProperty(columns, vals, "JOBID", cmadId, (columnCount==0));

        String ipNumber = job.getIpNumber();
        // The IP number is checked only after JOBID was added, but the early return skips
        // makeCall, so nothing partial is written.
        if (ipNumber == null){
            recordReportingInfo(BackloadResultDetail.DetailType.WARNING, 
                    "Could not backload job that did not have an IP number");
            return "";
        }
        columnCount += addStringProperty(columns, vals, "JOBNUMBER", ipNumber,  
                columnCount == 0, 50);

        // If we are creating the job, then add creation-specific properties
        if(requireFullDefinition){
            System.out.println("Writing creation properties");

            // Flow properties
            Identifier flowId = job.getFlow();
            // The flow comes from the domain model, so this branch needs the instance built with a
            // model; it supplies the line number and the control station.
            BoeingFlow flow = (BoeingFlow)_dataModel.getModelElement(flowId);

            // Job description
            String jobDescription = job.getName();
            if(jobDescription == null){
                reportMissingProperty(ipNumber, "descriptive name");
                return "";
            }
            columnCount += addStringProperty(columns, vals, "JOBDESCRIPTION",
                    jobDescription, (columnCount==0), 255);

            // Line number
            columnCount += addProperty(columns, vals, "LINENUMBER", 
                    flow.getLineNumber(),(columnCount==0));

            // Control station
            String controlCode = flow.getControlStation();
            if(controlCode == null){
                reportMissingProperty(ipNumber, "control station (flow property)");
                return "";
            }
            if(CmadIntegrationManager._ccIsString){
                columnCount += addStringProperty(columns, vals, "CONTROLCODE",
                        controlCode, (columnCount==0), 50);
            }else{
                columnCount += addProperty(columns, vals, "CONTROLCODE",
                        controlCode, (columnCount==0));
            }

            // Position
            String position = job.getSubAssembly();            
            if(position == null){
                reportMissingProperty(ipNumber, "position");
                return "";
            }
            // Strip the control code from the position
            String controlCodeStr = controlCode.toString();
            // The control code text is removed from the position before the 5-character write; for
            // example control code "A1" and position "A1B" give "B".
            position = position.replaceAll(controlCodeStr, "");
                                           
            columnCount += addStringProperty(columns, vals, "CCPOSITION",
                    position,  (columnCount==0), 5);

            // Job Type
            String jobType = job.getJobType();
            if(jobType == null){
                reportMissingProperty(ipNumber, "job type");
                return "";
            }
            columnCount += addStringProperty(columns, vals, "JOBTYPE",
                    jobType,  (columnCount==0), 50);

        }

        // If required, add scheduling properties
        if(requiresSchedProps){
            System.out.println("Writing sched properties");
            // On line 0 the job's normal duration is used; on other lines
            // the duration in days is converted instead.
            boolean isLine0Backload = 
                CmadBackloadManager._mgr.getCurLineNumber().intValue()==0;
            Double normalDurationToBackload = job.getNormalDuration();
            if (normalDurationToBackload != null && 
                    normalDurationToBackload.doubleValue() <0.0d){
                normalDurationToBackload = null; 
            }
            if (! isLine0Backload){
                Double daysDuration = job.getDaysDuration();
                if (daysDuration != null && daysDuration.doubleValue() <0.0d){ 
                    daysDuration = null; // do not backload negative durations
                }
                if (daysDuration != null){
                    // Convert the value in days to minutes
                    normalDurationToBackload = 
                        (double)Math.round(daysDuration.doubleValue()*24.0d*60.0d);
                }else{
                    normalDurationToBackload = null;
                }
            }

            // For backload only, decide whether duration/temporal goes in or not
            if (cmadId != null){
                _backloadSchedAttributes =
                    propertySet.contains("Scheduling Attributes");
                _backloadDuration =     // only when a duration is available
                    normalDurationToBackload != null &&
                    propertySet.contains("Duration");
            }

            // Normal Duration
            if (normalDurationToBackload == null){
                // From here on the duration is never null, so NORMALDURATION always gets a value,
                // 0 when none was usable.
                normalDurationToBackload = 0.0d; // write 0 instead of null
            }
            int normalIntDurationToBackload = (normalDurationToBackload == null) ? 
                    null : normalDurationToBackload.intValue();
            if (propertySet.contains("Duration")) {
                System.out.println(ipNumber + ": " + 
                        (_backloadDuration ? 
                            ("Will backload normal duration " + 
                                    normalIntDurationToBackload +
                                    " (line 0=" + isLine0Backload + ")") : 
                            ("Will not backload duration; no acceptable duration found")
                        )
                    );
            }
            columnCount += addProperty(columns, vals, "NORMALDURATION", 
                    normalIntDurationToBackload, (columnCount==0));

            // Safe duration
            Double safeDuration = job.getSafeDuration();
            if (safeDuration == null){
                safeDuration = 0.0d;
            }
            // Hours are converted to minutes with truncation: 2.5 hours gives 150, and a missing
            // value gives 0.
            columnCount += addProperty(columns, vals, "SAFEDURATION", 
                    (int)(safeDuration.doubleValue()*60.0d), (columnCount==0)); // convert from hours->minutes

            // Aggressive Duration
            Double aggressiveDuration = job.getAggressiveDuration();
            if (aggressiveDuration == null){
                aggressiveDuration = 0.0d;
            }
            // Same conversion as the safe duration: 0.75 hours gives 45 minutes, and a missing
            // value gives 0.
            columnCount += addProperty(columns, vals, "AGGRESSIVEDURATION", 
                    (int)(aggressiveDuration.doubleValue()*60.0d), (columnCount==0)); // convert from hours->minutes

            // Interval

            // Only backload the interval if:
            // 1) Scheduling attributes were selected for backload, and
            // 2) There is a calendar
            if (propertySet.contains("Scheduling Attributes") && 
                    job.getCalendar() != null){
                // The interval is read from the supplemental calendar, although the check above is
                // on the main calendar. It is written as two 4-character HHMM strings.
                Pair<String,String> interval = getInterval(job);
                if (interval != null){
                    // Writing an interval sets _backloadTemporal only for an existing CMAD record.
                    if (cmadId != null) {
                        _backloadTemporal = true;
                    }
                    columnCount += addStringProperty(columns, vals, "INTERVALSTART", 
                            interval.getFirst(), (columnCount==0), 4);	
                    columnCount += addStringProperty(columns, vals, "INTERVALFINISH", 
                            interval.getSecond(), (columnCount==0), 4);
                }
            }
            
            // Risk		
            columnCount += addProperty(columns, vals, "RISK", 
                    job.getRisk(), (columnCount==0));

            // Schedule across days		
            columnCount += addBooleanAsStringProperty(columns, vals, 
                    "SCHEDULEDACROSSDAYS", job.getBreakAcrossDays(),
                    (columnCount==0));

            // Schedule across shifts
            columnCount += addBooleanAsStringProperty(columns, vals, 
                    "SCHEDULEDACROSSSHIFTS", job.getBreakAcrossShifts(),
                    (columnCount==0));

            // Shift End Offset
            columnCount += addProperty(columns, vals, "SHIFTENDOFFSET", 
                    job.getOffsetBeforeShiftEnd(), (columnCount==0));

            // Schedule Method
            columnCount += addStringProperty(columns, vals, "SCHEDULEMETHOD",
                    convertSchedMethod(job.getScheduleMethod()), (columnCount==0), 20);

            // Interruptible
            columnCount += addBooleanAsStringProperty(columns, vals, "INTERRUPTIBLE",
                    job.getInterruptible(), (columnCount==0));

            // Minimum Segment Duration			
            Double minDurationDays = job.getMinimumDuration();
            // Days to whole minutes with truncation: 0.25 days gives 360, and null stays null.
            Integer minDurationMinutes = (minDurationDays == null) ? null :
                (int)(minDurationDays.doubleValue() * 24.0d * 60.0d);
            columnCount += addProperty(columns, vals, "MINSEGMENTDURATION", 
                    minDurationMinutes, (columnCount==0));

            // Exclusivity
            ExclusivityAccessor exclusivityAccessor = new ExclusivityAccessor(null);
            String exclusivityValue = exclusivityAccessor.writeExclusivityInfo(connection, job, cmadId);
            System.out.println("Writing exclusivity " + exclusivityValue);
            columnCount += addStringProperty(columns, vals, "EXCLUSIVITY",
                    exclusivityValue, (columnCount==0), 50);
            
            // ESD/LED
            Integer flowEsd = job.getFlowEsd();
            columnCount += addProperty(columns, vals, "EARLYSTARTFLOWDAY", 
                    (flowEsd == null) ? null : flowEsd, (columnCount==0));
            
            Integer flowLed = job.getFlowLed();
            columnCount += addProperty(columns, vals, "LATEENDFLOWDAY", 
                    (flowLed == null) ? null : flowLed, (columnCount==0));
            // Either flow day is set
            boolean isFlowTemporal = (flowEsd != null || flowLed != null); 
            // The OR keeps a true set by the interval. Unlike the interval case, flow days count
            // as temporal even when cmadId is null.
            _backloadTemporal = _backloadTemporal || (propertySet.contains("Scheduling Attributes") && isFlowTemporal);
           
            // Primary Job ID
            Identifier primary = job.getSplitAssocPrimary();
            // The primary job is looked up in the model, and its "CMAD ID" property is cast to
            // Integer; with no primary the column is written as null.
            Integer cmadPrimary = 
                (Integer)((primary == null) ? null :
                    (_dataModel.getModelElement(primary)).getPropertyValue("CMAD ID", null));
            columnCount += addProperty(columns, vals, 
                    "PRIMARYJOBREQID", cmadPrimary, (columnCount==0) 
                );

            // Require Consistent Shift
            Boolean reqConsistentShift = (Boolean)job.getPropertyValue("require consistent shift");
            columnCount +=  addBooleanAsStringProperty(columns, vals,
                    "REQUIRECONSISTENTSHIFT", reqConsistentShift, (columnCount==0));
            
            // Maximum Shift Roundoff Time
            Double endShiftTrim = job.getMaxRoundableAtEnd();
            // Trim and minimum work are truncated to int, so 12.9 becomes 12; null stays null.
            columnCount +=  
                addProperty(columns, vals,
                        "ENDSHIFTTRIM", (endShiftTrim == null) ? null : endShiftTrim.intValue(), (columnCount==0));
            
            // Minimum Work Time Before Shift End
            Double minWorkBeforeShiftEnd = job.getMinWorkBeforeShiftEnd();
            columnCount +=  
                addProperty(columns, vals,
                        "MINWORKBEFORESHIFTEND", 
                        (minWorkBeforeShiftEnd == null) ? null : minWorkBeforeShiftEnd.intValue(),
                        (columnCount==0));
            
            // Calendar
            Identifier calAuroraId = job.getCalendar();
            if(calAuroraId != null){
                // Try to backload a Calendar ID if possible.
                //  Calendar must have a CMAD ID
                //  Calendar must have a non-null CMAD ID property
                boolean wroteCalendar = false;
                ModelElement calendarElement = _dataModel.getModelElement(calAuroraId); 
               //If this calendar was backloaded from CMAD
                if ("calendar".equals(calendarElement.getElementType()) &&
                        calendarElement.hasProperty("CMAD ID")){
                    Integer calCmadId = (Integer)calendarElement.getPropertyValue("CMAD ID");
                    if (calCmadId != null){
                        System.out.println("Writing job calendar for " +
                                job.getIpNumber() + " - " +
                                calCmadId);
                        columnCount += addProperty(columns, vals, "JOBCALENDARID", 
                                calCmadId, (columnCount==0));
                        wroteCalendar = true;
                        _backloadTemporal = true;
                    }
                }
                // When no id could be written, a warning names the calendar by its "name"
                // property. The check that skips the warning uses the descriptive name, so the
                // calendar named "24/7 Calendar" is passed over silently.
                if (!wroteCalendar){
                    String calName = calendarElement.getDescriptiveName();
                    // Only warn if it's not the 24/7 calendar
                    if (!"24/7 Calendar".equals(calName)){
                        recordReportingInfo
                        (BackloadResultDetail.DetailType.WARNING,
                         new StringBuilder("Aurora calendar ")
                         .append((Object)calendarElement.getPropertyValue("name"))
                         .append(" associated with ")
                         .append(job.getIpNumber())
                         .append(" could not be backloaded, because it did not have a CMAD ID")
                         .toString());
                    }
                }
            }
        }

        // Execute the call
        String values = vals.toString();
        // Runs on every path past the required-property checks, with just JOBID and JOBNUMBER when
        // neither flag is set.
        makeCall(connection, columns.toString(), values);
        return values;
    }

    /**
     * Matches the start of the text without regard to case: "Backward" gives "BACKWARD" and
     * "forward" gives "FORWARD". Null, empty and any other text give null, and other text is also
     * logged.
     */
    private String convertSchedMethod(String schedMethod){
        if(schedMethod == null || "".equals(schedMethod)){
            return null;
        }else if(schedMethod.toLowerCase().startsWith("back")){
            return "BACKWARD";
        }else if(schedMethod.toLowerCase().startsWith("for")){
            return "FORWARD";
        }else{
            System.out.println("Could not convert schedule method " + schedMethod);
            return null;
        }
    }
    
    /**
     * These getters are meant to be read after writeJob, since each call resets the flags before
     * setting them.
     */
    public boolean getBackloadTemporal(){
        return _backloadTemporal;
    }
    
    public boolean getBackloadDuration(){
        return _backloadDuration;
    }
    
    public boolean getBackloadSchedAttributes(){
    	return _backloadSchedAttributes;
    }

    /**
     * Returns null whenever there is nothing to write: no supplemental calendar, an element that
     * is not a SchedulingCalendar, no routine, no daily routine, zero shifts, a full-day span, or
     * a failed conversion. Only the first routine and its longest daily routine are used.
     */
    protected Pair<String, String> getInterval(BoeingJob job) {
        Identifier calId = job.getSupplementalCalendar();
        if (calId == null) {
            // no supplemental calendar, so there is no interval to backload
            return null;
        }
        ModelElement calEl = _dataModel.getModelElement(calId);
        if (calEl instanceof SchedulingCalendar) {
            SchedulingCalendar cal = (SchedulingCalendar) calEl;
            List<Routine> routines = cal.getRoutines();
            Routine routine = (routines.size()>0)?routines.get(0):null;
            if (routine == null) {
                recordReportingInfo(BackloadResultDetail.DetailType.WARNING, 
                        new StringBuilder("Could not interpret calendar on ")
                        .append(job.getIpNumber())
                        .toString());
                return null;
            }
            DailyRoutine dailyRoutine = routine.getLongestDailyRoutine();
            if (dailyRoutine == null) {
                recordReportingInfo(BackloadResultDetail.DetailType.WARNING, 
                        new StringBuilder("Could not interpret calendar on ")
                        .append(job.getIpNumber())
                        .toString());
                return null;
            }
            int numShifts = dailyRoutine.getNumberShifts();
            if (numShifts == 0) {
                recordReportingInfo(BackloadResultDetail.DetailType.WARNING, 
                        new StringBuilder("Could not backload calendar on ")
                        .append(job.getIpNumber())
                        .append(" (has 0 shifts)").toString());
                return null;
            }
            // Several shifts are merged into one span from the start of the first to the end of
            // the last, and a warning records this.
            if (numShifts > 1) {
                recordReportingInfo(BackloadResultDetail.DetailType.WARNING, 
                        new StringBuilder("Calendar on ")
                        .append(job.getIpNumber())
                        .append(" has ")
                        .append(numShifts)
                        .append(" shifts; backloaded start of first shift, end of last")
                        .toString());
            }
            double shiftStartHours = dailyRoutine.getShiftStart(0);
            double shiftEndHours = shiftStartHours + dailyRoutine.getShiftHours(0);
            // For example, shifts starting at 6 and 14 with 8 hours each give the span 6 to 22,
            // which becomes "0600" and "2200".
            if (numShifts > 1) {
                double finalShiftStartHours = dailyRoutine.getShiftStart(numShifts-1);
                double finalShiftDuration = dailyRoutine.getShiftHours(numShifts-1);
                double finalShiftEnd = (finalShiftStartHours + finalShiftDuration);
                shiftEndHours = finalShiftEnd;
            }
            // A span from 0 to 24 hours covers the whole day and yields no interval.
            if (shiftStartHours == 0.0 && shiftEndHours == 24.0) {
                // we only bother to interpret actual defined calendars
                return null;
            }
            String intervalStart = convertHourDoubleToString(shiftStartHours);
            String intervalEnd = convertHourDoubleToString(shiftEndHours);
            if(intervalStart != null && intervalEnd != null){
                return new Pair<String, String>(intervalStart, intervalEnd);
            }else{
                return null;
            }
        }
        return null;
    }

    /**
     * Splits fractional hours into zero-padded hours and truncated minutes: 7.5 gives "0730" and
     * 13.25 gives "1315". A result that is not four characters long, such as the one from 100 or
     * more hours, is logged and becomes null.
     */
    protected String convertHourDoubleToString(double hoursMinutes) {
        int hours = (int)hoursMinutes;
        double remainder = hoursMinutes - (double)hours;
        int minutes = (int)(remainder * 60.0d);
        String hourStr = String.valueOf(hours);
        String minuteStr = String.valueOf(minutes);
        while(hourStr.length() < 2){
            hourStr = "0" + hourStr;                
        }
        while(minuteStr.length() < 2){
            minuteStr = "0" + minuteStr;                
        }
        String convertedTime = hourStr + minuteStr; 
        // Verify that this time is a four-digit value
        if (convertedTime.length()!=4){
            recordReportingInfo(BackloadResultDetail.DetailType.WARNING, 
                    "Failed to convert calendar (converted time = " +
                            convertedTime + ")");
            return null;
        }
        return convertedTime;
    }

}
