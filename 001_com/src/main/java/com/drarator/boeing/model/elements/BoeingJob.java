package com.drarator.boeing.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.montecarlo.distributions.GaussianDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.TriangularDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.UniformDistribution;
import com.drarator.boeing.model.elements.properties.BoeingJobPropertyMap;

import java.util.ArrayList;
import java.util.List;

/**
 * An elaboration of Aurora's Job to support the Aurora customizations
 * appropriate for Boeing.
 */
public class BoeingJob extends BoeingActivity {

    private static final long serialVersionUID = 6549269334734071605L;

    /**
     * The default constructor.
     */
    public BoeingJob() {
        super();
    }

    /**
     * Optionally create with no properties.
     * 
     * @param createProperties
     *        The boolean flag that controls whether to create properties for
     *        this node instance.
     */
    public BoeingJob(boolean createProperties) {
        // Passing false skips creating the property map, so accessors will fail until a map is
        // supplied.
        super(createProperties);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.drarator.aurora.model.elements.Node#createPropertyMap()
     */
    @Override
    protected PropertyMap createPropertyMap() {
        // This supplies the map type that getProperties casts to; changing the returned type here
        // breaks every accessor in the class.
        return new BoeingJobPropertyMap();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.drarator.boeing.model.elements.BoeingActivity#isCorrectType(com.drarator.
     * aurora.model.PropertyMap)
     */
    @Override
    protected boolean isCorrectType(PropertyMap properties) {
        // Only a BoeingJobPropertyMap passes this check. getProperties below relies on that, since
        // it casts without checking again.
        return (properties instanceof BoeingJobPropertyMap);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.drarator.boeing.model.elements.BoeingActivity#getProperties()
     */
    @Override
    public BoeingJobPropertyMap getProperties() {
        // This is an unchecked cast, so it throws ClassCastException if the map was not created
        // here or did not pass isCorrectType. Every getter and setter in this class goes through
        // this cast.
        return (BoeingJobPropertyMap) _properties;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.drarator.boeing.model.elements.BoeingActivity#addProperties()
     */
    @Override
    protected void addProperties() {
        // There are no job-specific properties to add beyond the parent's. The override is kept so
        // subclasses have a hook that still calls super.
        super.addProperties();

    }

    /**
     * Constructor that requires a unique ID.
     * 
     * @param id
     *        the unique id
     */
    public BoeingJob(Identifier id) {
        super(id);
    }

    /**
     * Constructor which takes the unique ID (should be unique) and ObjectModel.
     * 
     * @param id
     *        The Identifier for this node
     * @param om
     *        The ObjectModel to which this node belongs
     */
    public BoeingJob(Identifier id, ObjectModel om) {
        super(id, om);
    }

    /**
     * Constructor which takes the unique ID (should be unique) and the property map
     * {@link BoeingJobPropertyMap}.
     * 
     * @param id
     *        The Identifier for this node
     * @param propMap
     *        The property map for this node
     */
    public BoeingJob(Identifier id, PropertyMap propMap) {
        // The map passed in must be a BoeingJobPropertyMap for the accessors to work, because
        // getProperties casts to that type.
        super(id, propMap);
    }

    /**
     * The job status.
     * 
     * @return The current value of the job status property
     */
    public String getJobStatus() {
        return getProperties().getJobStatus();
    }

    /**
     * Set job status.
     * 
     * @param status
     *        the new value for this property.
     */
    public void setJobStatus(String status) {
        getProperties().setJobStatus(status);
    }

    /**
     * The job type.
     * 
     * @return The current value of the job type property
     */
    public String getJobType() {
        return getProperties().getJobType();
    }

    /**
     * Set job type.
     * 
     * @param type
     *        the new value for this property.
     */
    public void setJobType(String type) {
        getProperties().setJobType(type);
    }

    // ///////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////
    // The properties associated with LFT

    /**
     * The subassembly (for declaring chains).
     * 
     * @return The current value of the subassembly property
     */
    public String getSubAssembly() {
        return getProperties().getSubAssembly();
    }

    /**
     * Set sub-assembly.
     * 
     * @param subAssembly
     *        the new value for this property.
     */
    public void setSubAssembly(String subAssembly) {
        getProperties().setSubAssembly(subAssembly);
    }

    /**
     * The offset before shift end.
     * 
     * @return The current value of the offset before shift end property
     */
    public Double getOffsetBeforeShiftEnd() {
        return getProperties().getOffsetBeforeShiftEnd();
    }

    /**
     * Set offset before shift end.
     * 
     * @param offset
     *        the new value for this property.
     */
    public void setOffsetBeforeShiftEnd(Double offset) {
        getProperties().setOffsetBeforeShiftEnd(offset);
    }

    /**
     * The offset before day end.
     * 
     * @return The current value of the offset before day end property
     */
    public Double getOffsetBeforeDayEnd() {
        return getProperties().getOffsetBeforeDayEnd();
    }

    /**
     * Set offset before day end.
     * 
     * @param offset
     *        The new value for this property.
     */
    public void setOffsetBeforeDayEnd(Double offset) {
        getProperties().setOffsetBeforeDayEnd(offset);
    }

    /**
     * The minimum work before a shift end.
     * 
     * @return The current value of the minimum work before shift end property
     */
    public Double getMinWorkBeforeShiftEnd() {
        return getProperties().getMinWorkBeforeShiftEnd();
    }

    /**
     * Set the minimum work before a shift end {@link BoeingJob} property.
     * 
     * @param offset
     *        The new value for this property.
     */
    public void setMinWorkBeforeShiftEnd(Double offset) {
        getProperties().setMinWorkBeforeShiftEnd(offset);
    }

    /**
     * The compatible activities for which this job is a replacement.
     * 
     * @return The current value of the compatible activities property
     */
    public List<Pair<Identifier, Boolean>> getCompatibleActivities() {
        // Each pair holds an activity Identifier together with a Boolean flag.
        return getProperties().getCompatibleActivities();
    }

    /**
     * Sets the compatible activities for which this job is a replacement.
     * 
     * @param activities
     *        The new value for this property.
     */
    public void setCompatibleActivities(List<Pair<Identifier, Boolean>> activities) {
        getProperties().setCompatibleActivities(activities);
    }

    /**
     * The restricting resource of this job.
     * 
     * @return The current value of the restricting resource property
     */
    public Identifier getRestrictingResource() {
        return getProperties().getRestrictingResource();
    }

    /**
     * Set the restricting resource of this job.
     * 
     * @param rsrc
     *        The new value for this property.
     */
    public void setRestrictingResource(Identifier rsrc) {
        getProperties().setRestrictingResource(rsrc);
    }

    /**
     * The earliest point in time at which this activity can start. Not yet
     * supported, so this always returns null.
     * 
     * @return null
     */
    public ShaiCalendar getEarliestPossibleStart() {
        // Always null, whatever was passed to the setter, so callers must treat the
        // earliest-possible start as unset.
        return null;
    }

    /**
     * Sets the earliest-possible-start. The value is not stored, so a setting
     * call is simply ignored.
     * 
     * @param start
     *        Value to set
     */
    public void setEarliestPossibleStart(ShaiCalendar start) {
        // Do nothing
    }

    /**
     * @return the latest point in time at which this activity can end.
     * <br>
     * NOTE! We return the latest-possible-start (without considering
     * duration).
     * 
     */
    public ShaiCalendar getLatestPossibleEnd() {
        // The latest-possible-end is read from the latest-possible-start property, so getting the
        // end returns exactly what was stored as the start, with no duration added. Both names
        // share one stored value.
        return getProperties().getLatestPossibleStart();
    }

    /**
     * Sets the latest-possible-end (stored as the latest-possible-start).
     * 
     * @param end
     *        Value to set
     */
    public void setLatestPossibleEnd(ShaiCalendar end) {
        // Writing the end overwrites the stored latest-possible-start, and any writer of that
        // start property changes what this getter returns.
        getProperties().setLatestPossibleStart(end);
    }

    // ///////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////
    // The properties associated with FP

    /**
     * Allowed values will be null, true or false.
     * 
     * @return The current value of the active critical chain property
     */
    public Boolean getActiveCriticalChain() {
        return getProperties().getActiveCriticalChain();
    }

    /**
     * Set active critical chain.
     * 
     * @param active
     *        The new value for this property.
     */
    public void setActiveCriticalChain(Boolean active) {
        getProperties().setActiveCriticalChain(active);
    }

    /**
     * A list of tasks associated with the feeders.
     * 
     * @return The list of tasks associated with the feeders property
     */
    public List<Identifier> getChainFeeders() {
        return getProperties().getChainFeeders();
    }

    /**
     * Set chain feeders.
     * 
     * @param feeders
     *        The new value for this property.
     */
    public void setChainFeeders(List<Identifier> feeders) {
        getProperties().setChainFeeders(feeders);
    }

    /**
     * The job IDs of the tasks that you are waiting for, if you wait.
     * 
     * @return The current value of the causal chain property
     */
    public List<Identifier> getCausalChain() {
        return getProperties().getCausalChain();
    }

    /**
     * Set causal chain.
     * 
     * @param causalChain
     *        the new value for this property.
     */
    public void setCausalChain(List<Identifier> causalChain) {
        getProperties().setCausalChain(causalChain);
    }

    /**
     * @return true if both actual start and actual end are set.
     */
    public boolean isComplete() {
        // Completion depends only on the two actual dates. It does not look at the
        // actual-start-set or actual-end-set flags, percent complete, open ops or the job status
        // string, so those can disagree with this result. It also does not check that the end
        // comes after the start.
        if ((getActualStart() == null) || (getActualEnd() == null)) {
            return false;
        }

        return true;
    }

    /**
     * An actual value entered by manual (or otherwise) means.
     * 
     * @return The current value of the actual start property
     */
    public ShaiCalendar getActualStart() {
        return getProperties().getActualStart();
    }

    /**
     * Set actual start.
     * 
     * @param start
     *        actual start date.
     */
    public void setActualStart(ShaiCalendar start) {
        getProperties().setActualStart(start);
    }

    /**
     * An actual value entered by manual (or otherwise) means.
     * 
     * @return The current value of the actual end property
     */
    public ShaiCalendar getActualEnd() {
        return getProperties().getActualEnd();
    }

    /**
     * Set actual end.
     * 
     * @param end
     *        actual end date.
     */
    public void setActualEnd(ShaiCalendar end) {
        getProperties().setActualEnd(end);
    }

    /**
     * FP calculated.
     * 
     * @return The current value of the feeder buffer impact property
     */
    public Double getFeederBufferImpact() {
        return getProperties().getFeederBufferImpact();
    }

    /**
     * Set feeder buffer impact.
     * 
     * @param impact
     *        feeder buffer impact.
     */
    public void setFeederBufferImpact(Double impact) {
        getProperties().setFeederBufferImpact(impact);
    }

    /**
     * FP calculated.
     * 
     * @return The current value of the project buffer impact property
     */
    public Double getProjectBufferImpact() {
        return getProperties().getProjectBufferImpact();
    }

    /**
     * Set project buffer impact.
     * 
     * @param impact
     *        project buffer impact.
     */
    public void setProjectBufferImpact(Double impact) {
        getProperties().setProjectBufferImpact(impact);
    }

    /**
     * FP calculated.
     * 
     * @return The current value of the predicted project incursion property
     */
    public Double getPredictedProjectIncursion() {
        return getProperties().getPredictedProjectIncursion();
    }

    /**
     * Set predicted project incursion.
     * 
     * @param inc
     *        The new value for this property.
     */
    public void setPredictedProjectIncursion(Double inc) {
        getProperties().setPredictedProjectIncursion(inc);
    }

    /**
     * FP calculated.
     * 
     * @return The current value of the predicted feeder incursion property
     */
    public Double getPredictedFeederIncursion() {
        return getProperties().getPredictedFeederIncursion();
    }

    /**
     * Set predicted feeder incursion.
     * 
     * @param inc
     *        the new value for this property.
     */
    public void setPredictedFeederIncursion(Double inc) {
        getProperties().setPredictedFeederIncursion(inc);
    }

    /**
     * FP calculated.
     * 
     * @return The current value of the task priority level property
     */
    public Double getTaskPriority() {
        return getProperties().getTaskPriority();
    }

    /**
     * Set task priority level.
     * 
     * @param prio
     *        task priority.
     */
    public void setTaskPriority(Double prio) {
        getProperties().setTaskPriority(prio);
    }

    /**
     * FP calculated.
     * 
     * @return The current value of the remaining duration property
     */
    public Double getRemainingDuration() {
        return getProperties().getRemainingDuration();
    }

    /**
     * Set remaining duration.
     * 
     * @param duration
     *        the new value for this property.
     */
    public void setRemainingDuration(Double duration) {
        getProperties().setRemainingDuration(duration);
    }

    /**
     * The status model date.
     * 
     * @return The current value of the asOfTime property
     */
    public ShaiCalendar getAsOfTime() {
        return getProperties().getAsOfTime();
    }

    /**
     * Set as of time.
     * 
     * @param time
     *        the new value for this property.
     */
    public void setAsOfTime(ShaiCalendar time) {
        getProperties().setAsOfTime(time);
    }

    /**
     * FP logical telling whether the actual start is set.
     * 
     * @return The status of the actual start property.
     */
    public Boolean getActualStartSet() {
        return getProperties().getActualStartSet();
    }

    /**
     * Set actual start set
     * 
     * @param startSet
     *        the new value for this property.
     */
    public void setActualStartSet(Boolean startSet) {
        getProperties().setActualStartSet(startSet);
    }

    /**
     * FP logical telling whether the actual end is set.
     * 
     * @return The current value of the actual end set property
     */
    public Boolean getActualEndSet() {
        return getProperties().getActualEndSet();
    }

    /**
     * Set actual end set
     * 
     * @param endSet
     *        the new value for this property.
     */
    public void setActualEndSet(Boolean endSet) {
        getProperties().setActualEndSet(endSet);
    }

    /**
     * The holding value for the standard duration applied to schedule.
     * 
     * @return The current value of the duration standard property
     */
    public Double getDurationStandard() {
        return getProperties().getDurationStandard();
    }

    /**
     * Set duration standard.
     * 
     * @param standard
     *        The new value for this property.
     */
    public void setDurationStandard(Double standard) {
        getProperties().setDurationStandard(standard);
    }

    /**
     * The normal duration.
     * 
     * @return The current value of the normal duration property
     */
    public Double getNormalDuration() {
        return getProperties().getNormalDuration();
    }

    /**
     * Set normal duration.
     * 
     * @param norm
     *        the new value for this property.
     */
    public void setNormalDuration(Double norm) {
        getProperties().setNormalDuration(norm);
    }

    /**
     * A list of activities.
     * 
     * @return The current value of the penetrating chain memberships property
     */
    public List<Identifier> getPenetratingChainMemberships() {
        return getProperties().getPenetratingChainMemberships();
    }

    /**
     * Set penetrating chain memberships.
     * 
     * @param activities
     *        The new value for this property.
     */
    public void setPenetratingChainMemberships(List<Identifier> activities) {
        getProperties().setPenetratingChainMemberships(activities);
    }

    /**
     * Operational indicator.
     * 
     * @return The current value of the execution status property.
     */
    public Boolean getExecutionStatusFinalized() {
        return getProperties().getExecutionStatusFinalized();
    }

    /**
     * Set execution status finalized.
     * 
     * @param active
     *        the new value for this property.
     */
    public void setExecutionStatusFinalized(Boolean active) {
        getProperties().setExecutionStatusFinalized(active);
    }

    /**
     * The buffers associated with the calculation of FP.
     * 
     * @return The list of currently-associated buffers
     */
    public List<Identifier> getBufferContributions() {
        return getProperties().getBufferContributions();
    }

    /**
     * Set buffer contributions.
     * 
     * @param buffers
     *        the new value for this property.
     */
    public void setBufferContributions(List<Identifier> buffers) {
        getProperties().setBufferContributions(buffers);
    }

    // ///////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////
    // The properties associated with IE / ERM

    /**
     * The CMAD Job Identifier.
     * 
     * @return The current value of the cmad job id property.
     */
    public Integer getCmadJobId() {
        return getProperties().getCmadJobId();
    }

    /**
     * Set cmad job id.
     * 
     * @param jobId
     *        the new value for this property.
     */
    public void setCmadJobId(Integer jobId) {
        // A null ID is never stored. It is turned into -1 instead, so after this setter the stored
        // value is -1 rather than null. Code that reads the ID and checks for null will not detect
        // "no ID" set through this path; it must check for -1.
        if (jobId == null) {
            // Without an ID, store -1 as the "no CMAD ID" value.
            getProperties().setCmadJobId(-1);
        }
        else {
            // Any non-null value is stored as given, including negative values. So a stored -1
            // cannot be told apart from a caller that passed -1 explicitly.
            getProperties().setCmadJobId(jobId);
        }
    }

    /**
     * The IE work type of the job. Examples include Machine Work (MW) and
     * Autoclave (C_).
     * 
     * @return The current value of the IE work type property
     */
    public String getIeWorkType() {
        return getProperties().getIeWorkType();
    }

    /**
     * Set IE work type.
     * 
     * @param ieWorkType
     *        The new value for this property.
     */
    public void setIeWorkType(String ieWorkType) {
        getProperties().setIeWorkType(ieWorkType);
    }

    /**
     * The ERM work type of the job. Examples include Autoclave (C_) and
     * General Quality Control (Q0).
     * 
     * @return The current value of the ERM work type property
     */
    public String getErmWorkType() {
        return getProperties().getErmWorkType();
    }

    /**
     * Set ERM work type.
     * 
     * @param ermWorkType
     *        The new value for this property.
     */
    public void setErmWorkType(String ermWorkType) {
        getProperties().setErmWorkType(ermWorkType);
    }

    /**
     * Pair of Integer and String.
     * 
     * @return The current value of the soi notes property
     */
    public Pair<Integer, String> getSoiNotes() {
        return getProperties().getSoiNotes();
    }

    /**
     * Set SOI notes.
     * 
     * @param soiNotes
     *        The new value for this property.
     */
    public void setSoiNotes(Pair<Integer, String> soiNotes) {
        getProperties().setSoiNotes(soiNotes);
    }

    /**
     * Pair of Integer and String.
     * 
     * @return The current value of the IP notes property
     */
    public Pair<Integer, String> getIpNotes() {
        return getProperties().getIpNotes();
    }

    /**
     * Set IP notes.
     * 
     * @param ipNotes
     *        The new value for this property.
     */
    public void setIpNotes(Pair<Integer, String> ipNotes) {
        getProperties().setIpNotes(ipNotes);
    }

    /**
     * A list that identifies the job with respect to the physical quad of
     * manufacturing floor.
     * 
     * @return The current value of the manufacturing work zone property.
     */
    public List<String> getManufacturingWorkZone() {
        return getProperties().getManufacturingWorkZone();
    }

    /**
     * Set manufacturing work zone.
     * 
     * @param manufacturingWorkZone
     *        The new value for this property.
     */
    public void setManufacturingWorkZone(List<String> manufacturingWorkZone) {
        getProperties().setManufacturingWorkZone(manufacturingWorkZone);
    }

    /**
     * A list that identifies the job with respect to the specific aircraft.
     * 
     * @return The current value of the eng req model property.
     */
    public List<String> getEngReqModel() {
        return getProperties().getEngReqModel();
    }

    /**
     * Set eng req model.
     * 
     * @param engReqModel
     *        The new value for this property.
     */
    public void setEngReqModel(List<String> engReqModel) {
        getProperties().setEngReqModel(engReqModel);
    }

    /**
     * Any notes made about durations received from CMAD.
     * 
     * @return The current value of the notes on durations property
     */
    public String getNotesOnDurations() {
        return getProperties().getNotesOnDurations();
    }

    /**
     * Set notes on durations.
     * 
     * @param notesOnDurations
     *        The new value for this property.
     */
    public void setNotesOnDurations(String notesOnDurations) {
        getProperties().setNotesOnDurations(notesOnDurations);
    }

    /**
     * The running median duration, as received.
     * 
     * @return The current value of the running median duration property
     */
    public Double getRunningMedianDuration() {
        return getProperties().getRunningMedianDuration();
    }

    /**
     * Set running median duration.
     * 
     * @param runningMedianDuration
     *        the new value for this property.
     */
    public void setRunningMedianDuration(Double runningMedianDuration) {
        getProperties().setRunningMedianDuration(runningMedianDuration);
    }

    /**
     * A unique identifier determined by a combination of the objectId (CMAD ID)
     * and the page # (Last Four Digits of Part Number) where the Horizontal
     * Timeline appears in the MES. The method for determining the Last Four
     * Digits of Part Number is: Part Number converted to a string, then use
     * substring of the last four digits. If the length of the original part
     * number is less than four digits then pad the string with leading zero's
     * (e.g. 0xxx). Special Cases: o The Part Number variable is to come from
     * the Loaded Software Configuration Object (SCO). Any Cases: o If neither
     * Part Number or Change are found NA.
     * 
     * @return The current value of the template CSWLI property.
     */
    public String getTemplateCSWLI() {
        return getProperties().getTemplateCSWLI();
    }

    /**
     * Set template CSWLI.
     * 
     * @param templateCSWLI
     *        the new value for this property.
     */
    public void setTemplateCSWLI(String templateCSWLI) {
        getProperties().setTemplateCSWLI(templateCSWLI);
    }

    /**
     * An unique identifier determined by a combination of the objectId (CMAD
     * ID) and the page # (Last Four Digits of Part Number) where the Horizontal
     * Timeline appear in the MES. The method for determining the Last Four
     * Digits of Part Number is: Part Number converted to a string, then use
     * substring of the last four digits. If the length of the original part
     * number is less than four digits then pad the string with leading zero's
     * (e.g. 0xxx) Special Cases: o The Part Number variable is to come from the
     * Loaded Software Configuration Object (SCO). Any Cases: o If neither Part
     * Number or Change are found NA.
     * 
     * @return The current value of the current CSWLI property.
     */
    public String getCurrentCSWLI() {
        return getProperties().getCurrentCSWLI();
    }

    /**
     * Set current CSWLI.
     * 
     * @param currentCSWLI
     *        the new value for this property.
     */
    public void setCurrentCSWLI(String currentCSWLI) {
        getProperties().setCurrentCSWLI(currentCSWLI);
    }

    /**
     * An unique identifier determined by a combination of the objectId (CMAD
     * ID) and the page # (Last Four Digits of Part Number) where the Horizontal
     * Timeline appear in the MES. The method for determining the Last Four
     * Digits of Part Number is: Part Number converted to a string, then use
     * substring of the last four digits. If the length of the original part
     * number is less than four digits then pad the string with leading zero's
     * (e.g. 0xxx) Special Cases: o The Part Number variable is to come from the
     * Loaded Part Information Object (PI).
     * 
     * @return The current value of the Delmia CSWPI property.
     */
    public String getDelmiaCSWPI() {
        return getProperties().getDelmiaCSWPI();
    }

    /**
     * Set the Delmia CSWPI.
     * 
     * @param delmiaCSWPI
     *        the new value for this property.
     */
    public void setDelmiaCSWPI(String delmiaCSWPI) {
        getProperties().setDelmiaCSWPI(delmiaCSWPI);
    }

    /**
     * The number of open tasks.
     * 
     * @return The current value of the open ops property
     */
    public Integer getOpenOps() {
        return getProperties().getOpenOps();
    }

    /**
     * Set open ops.
     * 
     * @param openOps
     *        The new value for this property.
     */
    public void setOpenOps(Integer openOps) {
        getProperties().setOpenOps(openOps);
    }

    /**
     * The total number of tasks.
     * 
     * @return The current value of the total ops property
     */
    public Integer getTotalOps() {
        return getProperties().getTotalOps();
    }

    /**
     * Set total ops.
     * 
     * @param totalOps
     *        The new value for this property.
     */
    public void setTotalOps(Integer totalOps) {
        getProperties().setTotalOps(totalOps);
    }

    /**
     * Percent of compete based on <em>all</em> operations.
     * 
     * @return The current value of the percent complete property
     */
    public Double getPercentComplete() {
        return getProperties().getPercentComplete();
    }

    /**
     * Set percent complete.
     * 
     * @param percentComplete
     *        The new value for this property.
     */
    public void setPercentComplete(Double percentComplete) {
        getProperties().setPercentComplete(percentComplete);
    }

    /**
     * The learning percent as provided by the CMAD feed.
     * 
     * @return The current value of the learning percent property
     */
    public Double getLearningPercent() {
        return getProperties().getLearningPercent();
    }

    /**
     * Set learning percent.
     * 
     * @param learningPercent
     *        The new value for this property.
     */
    public void setLearningPercent(Double learningPercent) {
        getProperties().setLearningPercent(learningPercent);
    }

    /**
     * A combination of three probability distribution properties.
     * 
     * @return The current value of duration distribution
     */
    public ProbabilityDistribution getDurationDistribution() {
        // The distribution object is returned as held, so changes made through it alter the job's
        // stored distribution.
        return getProperties().getDurationDistribution();
    }

    /**
     * Set Duration Distribution.
     * 
     * @param dist
     *        The new value for this property.
     */
    public void setDurationDistribution(ProbabilityDistribution dist) {
        getProperties().setDurationDistribution(dist);
    }

    /**
     * The name of the distribution.
     * 
     * @return The current value of duration distribution name
     */
    public String getDurationDistributionName() {
        // The name comes from the distribution object itself, not from a separately stored string.
        // It therefore returns whatever getDistributionName reports for the current instance, even
        // if that differs from the string passed to setDurationDistributionName.
        ProbabilityDistribution dd = getDurationDistribution();
        // No distribution means no name; callers must handle null here rather than an empty
        // string.
        if (dd == null) {
            return null;
        }

        return dd.getDistributionName();
    }

    /**
     * Set the name of the distribution.
     * 
     * @param distName
     *        The new value for this property.
     */
    public void setDurationDistributionName(String distName) {
        // A null name clears the distribution rather than leaving the current one in place, so the
        // name getter and all three parameter getters return null afterwards.
        if (distName == null) {
            setDurationDistribution(null);
            return;
        }

        // Each call replaces the stored distribution with a fresh instance, so any parameters set
        // on the previous one are lost. Set the name first and the parameters afterwards; setting
        // the name again, even to the same value, discards parameters already applied.
        ProbabilityDistribution pd = null;

        if ("Gaussian".equals(distName)) {
            pd = new GaussianDistribution();
        }
        else if ("Triangular".equals(distName)) {
            pd = new TriangularDistribution();
        }
        else if ("Uniform".equals(distName)) {
            pd = new UniformDistribution();
        }
        else {
            // An unrecognized name prints a warning and still falls through with pd null, so the
            // job ends up with no distribution at all, the same as passing null. Only the exact,
            // case-sensitive strings "Gaussian", "Triangular" and "Uniform" map to a distribution;
            // "gaussian" or "Gaussian " is treated as unknown.
            System.out.println("WARNING: received unknown distribution " + distName);
        }

        setDurationDistribution(pd);
    }

    /**
     * The value in the Distribution Parameter is used to calculate the shape of
     * the Gaussian probability density curve.
     * 
     * @return The current value of the Duration Distribution Param1
     */
    public Double getDurationDistributionParam1() {
        ProbabilityDistribution dd = getDurationDistribution();
        // Returns null both when there is no distribution and when the distribution holds no value
        // for this parameter; the two cases look the same to a caller.
        if (dd == null) {
            return null;
        }

        return dd.getParameter1();
    }

    /**
     * Set the first Distribution Parameter.
     * 
     * @param param1
     *        The new value for this property.
     */
    public void setDurationDistributionParam1(Double param1) {
        ProbabilityDistribution dd = getDurationDistribution();
        // With no distribution present the parameter is silently dropped, not stored for later. A
        // parameter set before the name is therefore lost.
        if (dd != null) {
            // This mutates the distribution object held by the property map in place; there is no
            // separate set call to store it back, so the change is visible through
            // getDurationDistribution immediately.
            dd.setParameter1(param1);
        }
    }

    /**
     * The value in the Distribution Parameter is used to calculate the shape of
     * the Gaussian probability density curve.
     * 
     * @return The current value of the Duration Distribution Param2
     */
    public Double getDurationDistributionParam2() {
        ProbabilityDistribution dd = getDurationDistribution();
        // Null when no distribution is present, matching the first parameter getter.
        if (dd == null) {
            return null;
        }

        return dd.getParameter2();
    }

    /**
     * Set the second Distribution Parameter.
     * 
     * @param param2
     *        The new value for this property.
     */
    public void setDurationDistributionParam2(Double param2) {
        ProbabilityDistribution dd = getDurationDistribution();
        // Same rule as the first parameter: without a distribution the value is discarded, so the
        // call order name-then-parameters matters.
        if (dd != null) {
            dd.setParameter2(param2);
        }
    }

    /**
     * The value in the Distribution Parameter is used to calculate the shape of
     * the Gaussian probability density curve.
     * 
     * @return The current value of the Duration Distribution Param3
     */
    public Double getDurationDistributionParam3() {
        ProbabilityDistribution dd = getDurationDistribution();
        // Null when no distribution is present, matching the other parameter getters.
        if (dd == null) {
            return null;
        }

        return dd.getParameter3();
    }

    /**
     * Set the third Distribution Parameter.
     * 
     * @param param3
     *        The new value for this property.
     */
    public void setDurationDistributionParam3(Double param3) {
        ProbabilityDistribution dd = getDurationDistribution();
        // Same rule as the other parameters: without a distribution the value is discarded, so the
        // call order name-then-parameters matters.
        if (dd != null) {
            dd.setParameter3(param3);
        }
    }

    /**
     * The new date that allows for a common, non-string date format for
     * reporting.
     * 
     * @return The current value of the barchart entry date property
     */
    public ShaiCalendar getBarchartEntryDate() {
        return getProperties().getBarchartEntryDate();
    }

    /**
     * Set barchart entry date.
     * 
     * @param barchartEntryDate
     *        The new value for this property.
     */
    public void setBarchartEntryDate(ShaiCalendar barchartEntryDate) {
        getProperties().setBarchartEntryDate(barchartEntryDate);
    }

    /**
     * The station minimum field parsed from the Comparison field. The value is
     * inclusive.
     * 
     * @return The current value of the station min property
     */
    public String getStaMin() {
        return getProperties().getStaMin();
    }

    /**
     * Set station min.
     * 
     * @param staMin
     *        The new value for this property.
     */
    public void setStaMin(String staMin) {
        getProperties().setStaMin(staMin);
    }

    /**
     * The station maximum field parsed from the Comparison field. The value is
     * inclusive.
     * 
     * @return The current value of the station max property
     */
    public String getStaMax() {
        return getProperties().getStaMax();
    }

    /**
     * Set station max.
     * 
     * @param staMax
     *        The new value for this property.
     */
    public void setStaMax(String staMax) {
        getProperties().setStaMax(staMax);
    }

    /**
     * The buttline minimum field parsed from the Comparison field. The value is
     * inclusive.
     * 
     * @return The current value of the buttline min property
     */
    public String getBlMin() {
        return getProperties().getBlMin();
    }

    /**
     * Set buttline min.
     * 
     * @param blMin
     *        The new value for this property.
     */
    public void setBlMin(String blMin) {
        getProperties().setBlMin(blMin);
    }

    /**
     * The buttline maximum field parsed from the Comparison field. The value is
     * inclusive.
     * 
     * @return The current value of the buttline max property
     */
    public String getBlMax() {
        return getProperties().getBlMax();
    }

    /**
     * Set buttline max.
     * 
     * @param blMax
     *        The new value for this property.
     */
    public void setBlMax(String blMax) {
        getProperties().setBlMax(blMax);
    }

    /**
     * The waterline minimum field parsed from the Comparison field. The value
     * is inclusive.
     * 
     * @return The current value of the waterline min property
     */
    public String getWlMin() {
        return getProperties().getWlMin();
    }

    /**
     * Set waterline min.
     * 
     * @param wlMin
     *        The new value for this property.
     */
    public void setWlMin(String wlMin) {
        getProperties().setWlMin(wlMin);
    }

    /**
     * The waterline maximum field parsed from the Comparison field
     * 
     * @return The current value of the waterline max property
     */
    public String getWlMax() {
        return getProperties().getWlMax();
    }

    /**
     * Set waterline max.
     * 
     * @param wlMax
     *        The new value for this property.
     */
    public void setWlMax(String wlMax) {
        getProperties().setWlMax(wlMax);
    }

    /**
     * Get the Delay Info for this node.
     * 
     * @return All known DelayInformation for this part.
     */
    public List<DelayInformation> getDelayInfo() {
        return getProperties().getDelayInfo();
    }

    /**
     * Set all known Delay Info for this part.
     * 
     * @param partData
     *        The new value for this property.
     */
    public void setDelayInfo(List<DelayInformation> partData) {
        getProperties().setDelayInfo(partData);
    }

    /**
     * The Part Offset field value for this node.
     * 
     * @return The current value of the part offset property
     */
    public Double getPartOffset() {
        return getProperties().getPartOffset();
    }

    /**
     * Set part offset.
     * 
     * @param partOffset
     *        The new value for this property.
     */
    public void setPartOffset(Double partOffset) {
        getProperties().setPartOffset(partOffset);
    }

    /**
     * The Notes field value for this node.
     * 
     * @return The current value of the notes from vel property
     */
    public List<String> getNotesFromVel() {
        return getProperties().getNotesFromVel();
    }

    /**
     * Set notes from vel.
     * 
     * @param notesFromVel
     *        The new value for this property.
     */
    public void setNotesFromVel(List<String> notesFromVel) {
        getProperties().setNotesFromVel(notesFromVel);
    }

    /**
     * The (possible) primary that is supposed to trigger this node. This is of
     * course only valid for Activities that are part of an Aurora "SplitSet".
     * <br>
     * NOTE! This is the ID for the Primary Job!
     * 
     * @return The split set Primary Job backlink for this segment
     */
    public Identifier getSplitAssocPrimary() {
        return getProperties().getSplitAssocPrimary();
    }

    /**
     * Set the split set Primary Job backlink for this segment
     * 
     * @param splitAssocPrimary
     *        The split set Primary Job backlink to set
     */
    public void setSplitAssocPrimary(Identifier splitAssocPrimary) {
        getProperties().setSplitAssocPrimary(splitAssocPrimary);
    }

    /**
     * The (possible) segments that are supposed to be triggered by this node.
     * <br>
     * NOTE! Again, it makes no sense to have ONLY this property, as we must
     * also have a property to tell us that what we're looking at here is
     * "primary"!
     * 
     * @return a list of ids for activities which are segments of this one
     */
    public List<Identifier> getSplitAssocSegments() {
        return getProperties().getSplitAssocSegments();
    }

    /**
     * Set (possible) segments that are supposed to be triggered by this node.
     * 
     * @param splitAssocSecondary
     *        The segments to set
     */
    public void setSplitAssocSegments(List<Identifier> splitAssocSecondary) {
        getProperties().setSplitAssocSegments(splitAssocSecondary);
    }

    /**
     * The (possible) job that is this one's parent (may not exist if this is
     * the "project").
     * 
     * @return The parent job
     */
    public Identifier getParentJob() {
        return getProperties().getParentJob();
    }

    /**
     * Set the Parent Job
     * 
     * @param parentJob
     *        the parent Job to set
     */
    public void setParentJob(Identifier parentJob) {
        getProperties().setParentJob(parentJob);
    }

    /**
     * The (possible) children that are job's child tasks (may not exist if this
     * is a "leaf" task).
     * 
     * @return The child job(s)
     */
    public List<Identifier> getChildJob() {
        return getProperties().getChildJob();
    }

    /**
     * Set child Job(s)
     * 
     * @param childJob
     *        the Child Job(s) to set
     */
    public void setChildJob(List<Identifier> childJob) {
        getProperties().setChildJob(childJob);
    }

    /**
     * The (possible) preferred resources. There are resources in the resource
     * requirements, so these are ONLY used if the job is broken up. At that
     * time the resources requirements of the segments are changed to match this
     * list, and the job acts or <em>tries</em> to act like a soft-locked job!
     * 
     * @return the (possible) preferred resources
     */
    public List<Identifier> getPreferredResources() {
        return getProperties().getPreferredResources();
    }

    /**
     * A list of possible preferred resources.
     * 
     * @param preferredResources
     *        The possible preferred resources to set
     */
    public void setPreferredResources(List<Identifier> preferredResources) {
        getProperties().setPreferredResources(preferredResources);
    }

    /**
     * The (possible) Project Milestone on which this Job is critical.
     * 
     * @return the (possible) critical milestone
     */
    public String getCriticalMilestone() {
        return getProperties().getCriticalMilestone();
    }

    /**
     * Set the (possible) Project Milestone on which this Job is critical.
     * 
     * @param critMilestone
     *        The (possible) critical milestone to set
     */
    public void setCriticalMilestone(String critMilestone) {
        getProperties().setCriticalMilestone(critMilestone);
    }

    /**
     * The (possible) locked start value.
     * 
     * @return the (possible) locked start value.
     */
    public ShaiCalendar getLockedStart() {
        return getProperties().getLockedStart();
    }

    /**
     * Set the (possible) locked start value.
     * 
     * @param lockedStart
     *        The (possible) lockedStart to set
     */
    public void setLockedStart(ShaiCalendar lockedStart) {
        getProperties().setLockedStart(lockedStart);
    }

    /**
     * The (possible) locked end value.
     * 
     * @return the (possible) locked end value.
     */
    public ShaiCalendar getLockedEnd() {
        return getProperties().getLockedEnd();
    }

    /**
     * Set the (possible) locked end value.
     * 
     * @param lockedEnd
     *        The (possible) lockedEnd to set
     */
    public void setLockedEnd(ShaiCalendar lockedEnd) {
        getProperties().setLockedEnd(lockedEnd);
    }

    /**
     * The (possible) locked resource assignments.
     * 
     * @return the (possible) locked resource assignments
     */
    public List<ResourceAssignment> getLockedResourceAssignments() {
        return getProperties().getLockedResourceAssignments();
    }

    /**
     * Set the (optional) list of locked resource assignments.
     * 
     * @param lockedResourceAssignments
     *        The (possible) lockedResourceAssignments to set
     */
    public void setLockedResourceAssignments(List<ResourceAssignment> lockedResourceAssignments) {
        getProperties().setLockedResourceAssignments(lockedResourceAssignments);
    }

    /**
     * This is the value of duration from all end constraints which is
     * <em>rounded</em> to hours!
     * 
     * @return the duration that we can round to the next hour at end!
     */
    public Double getMaxRoundableAtEnd() {
        return getProperties().getMaxRoundableAtEnd();
    }

    /**
     * This is the value of duration from all end constraints which is
     * <em>rounded</em> to hours!
     * 
     * @param maxRoundableAtEnd
     *        Value of the duration to round
     */
    public void setMaxRoundableAtEnd(Double maxRoundableAtEnd) {
        getProperties().setMaxRoundableAtEnd(maxRoundableAtEnd);
    }

    /**
     * As we may not always schedule everything, we need to have a separate
     * "scheduledDuration" property for the Job (and hence for the segment)
     * which can <b>replace</b> the built in AuroraLite "duration" property.
     * <br>
     * We <em>do</em>, however, have to keep the current way of setting
     * duration.
     * <br>
     * NB: This may have to increase from the original <em>fixed</em> duration
     * in order to meet certain roundablity-at-end criteria that are attached to
     * the activity's end!
     * 
     * @return the (possible) scheduledDuration to use (if set by the Algorithm)
     */
    public Double getScheduledDuration() {
        // This is separate from the inherited duration and may be null when the scheduling
        // algorithm has not set it; callers should fall back to the standard duration.
        return getProperties().getScheduledDuration();
    }

    /**
     * 
     * @param scheduledDuration
     *        New value for scheduledDuration
     */
    public void setScheduledDuration(Double scheduledDuration) {
        getProperties().setScheduledDuration(scheduledDuration);
    }

    /**
     * The Boolean new property that tracks where each activity is either a
     * StationActivity or a Job.
     * 
     * @return The current value of the is work assignment property
     */
    public Boolean getIsWorkAssignment() {
        // This property is held on the map like the others; nothing in this class keeps it out of
        // exported data.
        return getProperties().getIsWorkAssignment();
    }

    /**
     * Set is work assignment.
     *<br>
     * NOTE! This property should <em>not</em> get set into the raw, imported
     * file, as we don't <em>want</em> it to be displayed anywhere! It's only
     * for use by the bean.
     * 
     * @param isWorkAssignment
     *        The value to set
     */
    public void setIsWorkAssignment(Boolean isWorkAssignment) {
        getProperties().setIsWorkAssignment(isWorkAssignment);
    }

    /*
     * DeletedCompatibilities
     */

    /**
     * The (possible) list of deleted compatible tasks based on their CMAD IDs.
     * 
     * @return the (possible) list of deleted compatible tasks based on their
     *         CMAD IDs.
     */
    public List<Integer> getDeletedCompatibilities() {
        return getProperties().getDeletedCompatibilities();
    }

    /**
     * Set the (optional) list of deleted compatible tasks based on their CMAD
     * IDs.
     * 
     * @param deletedCompatibilities
     *        The (possible) deletedCompatibilities to set
     */
    public void setDeletedCompatibilities(List<Integer> deletedCompatibilities) {
        getProperties().setDeletedCompatibilities(deletedCompatibilities);
    }

    /**
     * The name of the originating model for this activity.
     * 
     * @return The originating model
     */
    public String getOriginatingModel() {
        return getProperties().getOriginatingModel();
    }

    /**
     * Set the originating model for this activity.
     * 
     * @param originatingModel
     *        The originating model
     */
    public void setOriginatingModel(String originatingModel) {
        getProperties().setOriginatingModel(originatingModel);
    }

    /**
     * A list of names of all models that include this activity.
     * 
     * @return The included models
     */
    public List<String> getIncludingModels() {
        return getProperties().getIncludingModels();
    }

    /**
     * Set the models which this activity is part of
     * 
     * @param includingModels
     *        A <em>list</em> of models
     */
    public void setIncludingModels(List<String> includingModels) {
        getProperties().setIncludingModels(includingModels);
    }

    /**
     * The supplemental calendar associated with this job. We'll use the ID, not
     * the calendar itself.
     * 
     * @return The associated supplemental calendar
     */
    public Identifier getSupplementalCalendar() {
        return getProperties().getSupplementalCalendar();
    }

    /**
     * Set the associated supplemental calendar. We'll use the ID, not the
     * calendar itself.
     * 
     * @param supplementalCalendar
     *        The associated supplemental calendar to be set.
     */
    public void setSupplementalCalendar(Identifier supplementalCalendar) {
        getProperties().setSupplementalCalendar(supplementalCalendar);
    }

    /**
     * The value / property map of exSysStart.
     * 
     * @return the exSysStartDate of the job
     */
    public ShaiCalendar getExSysStartDate() {
        // The "ExSys" accessors map onto the execution-system start property, so the two names
        // refer to the same stored value.
        return getProperties().getExecutionSystemStart();
    }

    /**
     * Allow to set the exSysStartDate date of the job.
     * 
     * @param start
     *        exSysStartDate date assigned to the job
     */
    public void setExSysStartDate(ShaiCalendar start) {
        getProperties().setExecutionSystemStart(start);
    }

    /**
     * The value / property map of exSysEndDate.
     * 
     * @return the exSysEndDate of the job
     */
    public ShaiCalendar getExSysEndDate() {
        // This reads the execution-system end property.
        return getProperties().getExecutionSystemEnd();
    }

    /**
     * Allow to set the exSysEndDate date of the job.
     * 
     * @param end
     *        exSysEndDate date assigned to the job
     */
    public void setExSysEndDate(ShaiCalendar end) {
        getProperties().setExecutionSystemEnd(end);
    }

    /**
     * The portion of the scheduled labor hours that have been scheduled.
     * 
     * @return the Scheduled Labor Hours of the job
     */
    public Double getSchedLaborTime() {
        return getProperties().getSchedLaborTime();
    }

    /**
     * Allow to set the scheduled labor hours that have been scheduled.
     * 
     * @param laborHours
     *        The amount of scheduled labor hours that have been scheduled.
     */
    public void setSchedLaborTime(Double laborHours) {
        getProperties().setSchedLaborTime(laborHours);
    }

    /**
     * The delay duration of the job.
     * 
     * @return the delay duration of the job.
     */
    public Double getDelayDur() {
        // The short name maps to the delay-duration property.
        return getProperties().getDelayDuration();
    }

    /**
     * Set the delay duration of the job.
     * 
     * @param delayDur
     *        The delay duration to add to schedule.
     */
    public void setDelayDur(Double delayDur) {
        getProperties().setDelayDuration(delayDur);
    }

    /**
     * The duration used for scheduling the Job, including Delay Duration and
     * variance from the standard duration.
     * 
     * @return The Duration to be used for Scheduling a Job.
     */
    public Double getDurToSchedule() {
        // The short name maps to the duration-to-schedule property.
        return getProperties().getDurationToSchedule();
    }

    /**
     * Allow to set the duration to be used for scheduling the Job, including
     * Delay Duration and variance from the standard duration.
     * 
     * @param durToSchedule
     *        Duration to set for Scheduling.
     */
    public void setDurToSchedule(Double durToSchedule) {
        getProperties().setDurationToSchedule(durToSchedule);
    }

    /**
     * Actual Duration of Job once available.
     * 
     * @return The Act Duration value based on Job's status.
     */
    public Double getActualDuration() {
        return getProperties().getActualDuration();
    }

    /**
     * Allow to set the Actual Duration of Job once available.
     * 
     * @param actualDuration
     *        Duration to set for the Job.
     */
    public void setActualDuration(Double actualDuration) {
        getProperties().setActualDuration(actualDuration);
    }

    /**
     * Deviation between Expected OCD Duration and Actual Duration.
     * 
     * @return The Deviation for the current Job.
     */
    public Double getActualDurationDeviation() {
        return getProperties().getActualDurationDeviation();
    }

    /**
     * Allow to set Deviation between Expected OCD Duration and Actual Duration.
     * 
     * @param actualDurationDeviation
     *        Deviation value to set for the current Job.
     */
    public void setActualDurationDeviation(Double actualDurationDeviation) {
        getProperties().setActualDurationDeviation(actualDurationDeviation);
    }

    /**
     * Reason code for Deviation between Expected and Actual Durations.
     * 
     * @return The Reason Code for the current Job's Deviation.
     */
    public String getActualDurationDeviationCode() {
        return getProperties().getActualDurationDeviationCode();
    }

    /**
     * Allow to set the Reason code for Deviation between Expected and Actual
     * Durations.
     * 
     * @param actualDurationDeviationCode
     *        Reason Code taken to set for the current Job's deviation.
     */
    public void setActualDurationDeviationCode(String actualDurationDeviationCode) {
        getProperties().setActualDurationDeviationCode(actualDurationDeviationCode);
    }

    /**
     * Free text comments for the deviation.
     *
     * @return comments for Deviation between Expected and Actual
     *         Durations.
     */
    public String getActualDurationDeviationComments() {
        return getProperties().getActualDurationDeviationComments();
    }

    /**
     * Allow to set the free text comments for the deviation.
     *
     * @param actualDurationDeviationComments - comments for Deviation
     *        between Expected and Actual Durations.
     */
    public void setActualDurationDeviationComments(String actualDurationDeviationComments) {
        getProperties().setActualDurationDeviationComments(actualDurationDeviationComments);
    }

    /**
     * We're only interested in these if the job is <em>not</em> completed!
     * 
     * @see com.drarator.aurora.model.elements.Activity#getActiveResourceRequirements()
     */
    @Override
    public List<ResourceCombination> getActiveResourceRequirements() {
        // A completed job reports no active requirements, so it stops competing for resources.
        // "Complete" here means both actual dates are present. A job with only an actual start
        // still reports its full requirements.
        if (isComplete()) {
            // This returns a fresh, empty, modifiable list on each call. It is not the stored
            // requirements list, so clearing or adding to it has no effect on the job.
            return new ArrayList<ResourceCombination>(0);
        }

        // For an incomplete job this hands back the requirements directly, not a filtered copy.
        // Whether callers may modify the result depends on what getResourceRequirements returns.
        return getResourceRequirements();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.drarator.aurora.model.elements.Node#toString()
     */
    @Override
    public String toString() {
        // The IP number is appended in parentheses, for example "<super text>(42)". If getIpNumber
        // returns null, string concatenation prints "(null)" rather than failing.
        return super.toString() + "(" + getIpNumber() + ")";
    }

}
