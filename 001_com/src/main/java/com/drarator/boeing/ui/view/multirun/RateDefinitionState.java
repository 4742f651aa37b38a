/*
 * Holds the settings of one multi-run rate definition and reports each change through a
 * PropertyChangeSupport, keyed by the *_PROPERTY names, so that views registered with
 * addPropertyChangeListener can follow it. Every setter stores the new value and then fires an
 * event carrying the old and new values. Because firePropertyChange drops events whose old and new
 * values are equal and non-null, setting an unchanged value notifies no one. The state also owns a
 * SelectedStepsState and a DefineModelMappingsState built on it, and changing the master schedule
 * definition clears the selection and sends the new step list to the mappings. writeExternal saves
 * the fields in a fixed order and readExternal reads them back in that order; the scheduling
 * calendar is stored by identifier and looked up again in the GUI data model.
 */
package com.drarator.boeing.ui.view.multirun;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;
import com.drarator.boeing.model.elements.properties.MasterScheduleDefinition;
import com.drarator.boeing.model.elements.properties.RateDefinition;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * Externalizable, so it needs the public no-argument constructor below; that constructor runs
 * before readExternal, which then overwrites the fields it set.
 */
class RateDefinitionState implements Externalizable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Event names used by the setters; listeners that register for one property with the
	 * two-argument addPropertyChangeListener must pass these exact strings.
	 */
	static final String SCHEDULE_MODE_PROPERTY = "SCHEDULE_MODE";
	static final String RATE_DEFINITION_PROPERTY = "RATE_DEFINITION";
	static final String SCHEDULING_CALENDAR_PROPERTY = "SCHEDULING_CALENDAR";
	static final String BUILD_BASIS_DATE_PROPERTY = "BUILD_BASIS_DATE";
	static final String TARGET_FLOW_TIME_PROPERTY = "TARGET_FLOW_TIME";
	static final String ALLOW_LABOR_INCREASE_PROPERTY = "ALLOW_LABOR_INCREASE";
	static final String ALLOW_POSITION_INCREASE_PROPERTY = "ALLOW_POSITION_INCREASE";
	static final String START_LINE_PROPERTY = "START_LINE";
	static final String END_LINE_PROPERTY = "END_LINE";
	static final String NUM_ROWS_PER_LINE_PROPERTY = "NUM_ROWS_PER_LINE";
	static final String SERIES_LENGTH_PROPERTY = "SERIES_LENGTH";
	static final String PERIOD_PROPERTY = "PERIOD";
	static final String EXPORT_INTERMEDIATE_JOB_INFO_PROPERTY = "EXPORT_INTERMEDIATE_JOB_INFO";
	static final String INTERMEDIATE_JOB_INFO_EXPORT_FOLDER_PROPERTY = "INTERMEDIATE_JOB_INFO_EXPORT_FOLDER";
	/**
	 * Used by setMasterScheduleTargetProp for the master schedule target layer definition; its
	 * string value ends in _PROPERTY, unlike the other names.
	 */
	static final String MASTER_SCHEDULE_BASIS_PROPERTY = "MASTER_SCHEDULE_BASIS_PROPERTY";
	static final String MASTER_SCHEDULE_DEFINITION_PROPERTY = "MASTER_SCHEDULE_DEFINITION";

	enum ScheduleMode {SCHEDULE, OPTIMIZE}
	
	/**
	 * The enum is written with writeObject, so it is restored by its constant name.
	 */
	private ScheduleMode _scheduleMode = ScheduleMode.SCHEDULE; 
	private RateDefinition _rateDefinition;
	private SchedulingCalendar _schedulingCalendar;
	private ShaiCalendar _buildBasisDate;
	/**
	 * Null means no target flow time is set; readExternal keeps a stored null as null.
	 */
	private Double _targetFlowTime;
	private boolean _allowLaborIncrease;
	private boolean _allowPositionIncrease;
	/**
	 * _startLine and _endLine are Integer objects and may be null; they are written with
	 * writeObject, so null values round-trip.
	 */
	private Integer _startLine;
	private Integer _endLine;
	private int _numRowsPerLine;
	private int _seriesLength;
	private int _period;
	private boolean _exportIntermediateJobInfo;
	private File _intermediateJobInfoExportFolder;
	private IntermediateActivityLayerManager.LayerDefinition _masterScheduleTargetProp;
	private MasterScheduleDefinition _masterScheduleDefinition;
	/**
	 * Created in the constructor and passed to the DefineModelMappingsState constructor; copyFrom
	 * copies into these two objects rather than replacing them.
	 */
	private SelectedStepsState _selectedStepsState;
	private DefineModelMappingsState _defineModelMappingsState;
    /**
     * Not written by writeExternal, so a restored instance gets a fresh one from the constructor
     * and no listeners carry over through serialization.
     */
    private PropertyChangeSupport _propertyChangeSupport;
    
	/**
	 * Sets the defaults: the build basis date is the start of the current month, with one row per
	 * line, a series length of -1 (which SelectBySeriesInputPanel shows as All) and a period of
	 * 10.
	 */
	public RateDefinitionState() {
		_rateDefinition = new RateDefinition();
		_buildBasisDate = ShaiCalendar.getStartOfCurrentMonth();
		_allowLaborIncrease = false;
		_allowPositionIncrease = false;
		_numRowsPerLine = 1;
		_seriesLength = -1;
		_period = 10;

		_exportIntermediateJobInfo = false;
		_selectedStepsState = new SelectedStepsState();
		_defineModelMappingsState = new DefineModelMappingsState(_selectedStepsState);
		_propertyChangeSupport = new PropertyChangeSupport(this);
		
		// The calendar defaults to the first identifier the GUI data model lists. The model must
		// therefore hold at least one calendar whenever an instance is built, including an
		// instance created for readExternal; with an empty list, get(0) throws.
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		List<Identifier> calendars = dataModel.getAllCalendarIds();
		_schedulingCalendar = (SchedulingCalendar)dataModel.getCoreElement(calendars.get(0));
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_scheduleMode);
		out.writeObject(_rateDefinition);
		// Only the calendar's identifier is stored, so _schedulingCalendar must be non-null here
		// or getId() throws.
		out.writeObject(_schedulingCalendar.getId());
		out.writeObject(_buildBasisDate);
		out.writeObject(_targetFlowTime);
		out.writeBoolean(_allowLaborIncrease);
		out.writeBoolean(_allowPositionIncrease);
		out.writeObject(_startLine);
		out.writeObject(_endLine);
		out.writeInt(_numRowsPerLine);
		out.writeInt(_seriesLength);
		out.writeInt(_period);
		out.writeBoolean(_exportIntermediateJobInfo);
		out.writeObject(_intermediateJobInfoExportFolder);
		out.writeObject(_masterScheduleTargetProp);
		out.writeObject(_masterScheduleDefinition);
		out.writeObject(_selectedStepsState);
		out.writeObject(_defineModelMappingsState);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_scheduleMode = (ScheduleMode)in.readObject();
		_rateDefinition = (RateDefinition)in.readObject();
		Identifier schedulingCalendarId = (Identifier)in.readObject();
		// The identifier is resolved against the current GUI data model, so the restored calendar
		// is whatever element that model holds under the saved id.
		_schedulingCalendar = (SchedulingCalendar)GuiFacade.getGuiDataModel().getCoreElement(schedulingCalendarId);
		_buildBasisDate = (ShaiCalendar)in.readObject();
		// Read as Number and converted, so any numeric object in the stream becomes a Double.
		Number flowTime = (Number)in.readObject();
		_targetFlowTime = flowTime == null ? null : flowTime.doubleValue();
		_allowLaborIncrease = in.readBoolean();
		_allowPositionIncrease = in.readBoolean();
		_startLine = (Integer)in.readObject();
		_endLine = (Integer)in.readObject();
		_numRowsPerLine = in.readInt();
		_seriesLength = in.readInt();
		_period = in.readInt();
		_exportIntermediateJobInfo = in.readBoolean();
		_intermediateJobInfoExportFolder = (File)in.readObject();
		_masterScheduleTargetProp = (IntermediateActivityLayerManager.LayerDefinition)in.readObject();
		_masterScheduleDefinition = (MasterScheduleDefinition)in.readObject();
		// Replaces the SelectedStepsState and DefineModelMappingsState that the constructor built
		// with the ones read from the stream.
		_selectedStepsState = (SelectedStepsState) in.readObject();
		_defineModelMappingsState = (DefineModelMappingsState) in.readObject();
	}
	
	/**
	 * Applies another state's values through the setters, so listeners on this instance get an
	 * event for each value that differs. Object values are assigned by reference, so both states
	 * then share the same RateDefinition, calendar, date, folder and definitions. Selected steps
	 * and mappings are instead copied into this instance's own sub-state objects.
	 */
	void copyFrom(RateDefinitionState rateDefinitionState) {
		setScheduleMode(rateDefinitionState.getScheduleMode());
		setRateDefinition(rateDefinitionState.getRateDefinition());
		setSchedulingCalendar(rateDefinitionState.getSchedulingCalendar());
		setBuildBasisDate(rateDefinitionState.getBuildBasisDate());
		setTargetFlowTime(rateDefinitionState.getTargetFlowTime());
		setAllowLaborIncrease(rateDefinitionState.getAllowLaborIncrease());
		setAllowPositionIncrease(rateDefinitionState.getAllowPositionIncrease());
		setStartLine(rateDefinitionState.getStartLine());
		setEndLine(rateDefinitionState.getEndLine());
		setNumRowsPerLine(rateDefinitionState.getNumRowsPerLine());
		setSeriesLength(rateDefinitionState.getSeriesLength());
		setPeriod(rateDefinitionState.getPeriod());
		setExportIntermediateJobInfo(rateDefinitionState.getExportIntermediateJobInfo());
		setIntermediateJobInfoExportFolder(rateDefinitionState.getIntermediateJobInfoExportFolder());
		setMasterScheduleTargetProp(rateDefinitionState.getMasterScheduleTargetProp());
		setMasterScheduleDefinition(rateDefinitionState.getMasterScheduleDefinition());
		// Must come after setMasterScheduleDefinition, which clears the selected steps; copying
		// the selection earlier would have it wiped.
		_selectedStepsState.copyFrom(rateDefinitionState.getSelectedStepsState());
		_defineModelMappingsState.copyFrom(rateDefinitionState.getDefineModelMappingsState());
	}

	/**
	 * Receives events for every property of this state; events from the nested SelectedStepsState
	 * fire on that object's own support, not here.
	 */
	void addPropertyChangeListener(PropertyChangeListener listener) {
		_propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		_propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	ScheduleMode getScheduleMode() {
		return _scheduleMode;
	}
	
	void setScheduleMode(ScheduleMode scheduleMode) {
		ScheduleMode oldScheduleMode = _scheduleMode;
		_scheduleMode = scheduleMode;
		_propertyChangeSupport.firePropertyChange(SCHEDULE_MODE_PROPERTY, oldScheduleMode, scheduleMode);
	}
	
	RateDefinition getRateDefinition() {
		return _rateDefinition;
	}
	
	/**
	 * Private, so the rate definition is replaced only through copyFrom; otherwise it stays the
	 * empty one the constructor made or the one readExternal restored.
	 */
	private void setRateDefinition(RateDefinition rateDefinition) {
		RateDefinition oldRateDefinition = _rateDefinition;
		_rateDefinition = rateDefinition;
		_propertyChangeSupport.firePropertyChange(RATE_DEFINITION_PROPERTY, oldRateDefinition, _rateDefinition);
	}
	
	SchedulingCalendar getSchedulingCalendar() {
		return _schedulingCalendar;
	}
	
	void setSchedulingCalendar(SchedulingCalendar schedulingCalendar) {
		SchedulingCalendar oldSchedulingCalendar = _schedulingCalendar;
		_schedulingCalendar = schedulingCalendar;
		_propertyChangeSupport.firePropertyChange(SCHEDULING_CALENDAR_PROPERTY, oldSchedulingCalendar, schedulingCalendar);
	}
	
	ShaiCalendar getBuildBasisDate() {
		return _buildBasisDate;
	}
	
	void setBuildBasisDate(ShaiCalendar buildBasisDate) {
		ShaiCalendar oldBuildBasisDate = _buildBasisDate;
		_buildBasisDate = buildBasisDate;
		_propertyChangeSupport.firePropertyChange(BUILD_BASIS_DATE_PROPERTY, oldBuildBasisDate, _buildBasisDate);
	}
	
	Double getTargetFlowTime() {
		return _targetFlowTime;
	}
	
	void setTargetFlowTime(Double targetFlowTime) {
		Double oldTargetFlowTime = _targetFlowTime;
		_targetFlowTime = targetFlowTime;
		_propertyChangeSupport.firePropertyChange(TARGET_FLOW_TIME_PROPERTY, oldTargetFlowTime, _targetFlowTime);
	}
	
	Integer getStartLine() {
		return _startLine;
	}
	
	void setStartLine(Integer startLine) {
		Integer oldStartLine = _startLine;
		_startLine = startLine;
		_propertyChangeSupport.firePropertyChange(START_LINE_PROPERTY, oldStartLine, _startLine);
	}
	
	Integer getEndLine() {
		return _endLine;
	}
	
	void setEndLine(Integer endLine) {
		Integer oldEndLine = _endLine;
		_endLine = endLine;
		_propertyChangeSupport.firePropertyChange(END_LINE_PROPERTY, oldEndLine, _endLine);
	}
	
	int getNumRowsPerLine() {
		return _numRowsPerLine;
	}
	
	void setNumRowsPerLine(int numRowsPerLine) {
		int oldNumRowsPerLine = _numRowsPerLine;
		_numRowsPerLine = numRowsPerLine;
		_propertyChangeSupport.firePropertyChange(NUM_ROWS_PER_LINE_PROPERTY, oldNumRowsPerLine, _numRowsPerLine);
	}
	
	boolean getAllowLaborIncrease() {
		return _allowLaborIncrease;
	}
	
	void setAllowLaborIncrease(boolean allowLaborIncrease) {
		boolean oldAllowLaborIncrease = _allowLaborIncrease;
		_allowLaborIncrease = allowLaborIncrease;
		_propertyChangeSupport.firePropertyChange(ALLOW_LABOR_INCREASE_PROPERTY, oldAllowLaborIncrease, _allowLaborIncrease);
	}
	
	boolean getAllowPositionIncrease() {
		return _allowPositionIncrease;
	}
	
	void setAllowPositionIncrease(boolean allowPositionIncrease) {
		boolean oldAllowPositionIncrease = _allowPositionIncrease;
		_allowPositionIncrease = allowPositionIncrease;
		_propertyChangeSupport.firePropertyChange(ALLOW_POSITION_INCREASE_PROPERTY, oldAllowPositionIncrease, _allowPositionIncrease);
	}
	
	int getSeriesLength() {
		return _seriesLength;
	}
	
	void setSeriesLength(int seriesLength) {
		int oldSeriesLength = _seriesLength;
		_seriesLength = seriesLength;
		_propertyChangeSupport.firePropertyChange(SERIES_LENGTH_PROPERTY, oldSeriesLength, _seriesLength);
	}
	
	int getPeriod() {
		return _period;
	}
	
	void setPeriod(int period) {
		int oldPeriod = _period;
		_period = period;
		_propertyChangeSupport.firePropertyChange(PERIOD_PROPERTY, oldPeriod, _period);
	}
	
	boolean getExportIntermediateJobInfo() {
		return _exportIntermediateJobInfo;
	}
	
	void setExportIntermediateJobInfo(boolean exportIntermediateJobInfo) {
		boolean oldExportIntermediateJobInfo = _exportIntermediateJobInfo;
		_exportIntermediateJobInfo = exportIntermediateJobInfo;
		_propertyChangeSupport.firePropertyChange(EXPORT_INTERMEDIATE_JOB_INFO_PROPERTY, oldExportIntermediateJobInfo, _exportIntermediateJobInfo);
	}
	
	File getIntermediateJobInfoExportFolder() {
		return _intermediateJobInfoExportFolder;
	}
	
	void setIntermediateJobInfoExportFolder(File intermediateJobInfoExportFolder) {
		File oldIntermediateJobInfoExportFolder = _intermediateJobInfoExportFolder;
		_intermediateJobInfoExportFolder = intermediateJobInfoExportFolder;
		_propertyChangeSupport.firePropertyChange(INTERMEDIATE_JOB_INFO_EXPORT_FOLDER_PROPERTY, oldIntermediateJobInfoExportFolder, _intermediateJobInfoExportFolder);
	}

	public IntermediateActivityLayerManager.LayerDefinition getMasterScheduleTargetProp() {
		return _masterScheduleTargetProp;
	}

	/**
	 * Fires under MASTER_SCHEDULE_BASIS_PROPERTY, so per-property listeners for this value must
	 * register with that name.
	 */
	public void setMasterScheduleTargetProp(IntermediateActivityLayerManager.LayerDefinition masterScheduleTargetProp) {
		IntermediateActivityLayerManager.LayerDefinition oldTargetProp = _masterScheduleTargetProp;
		_masterScheduleTargetProp = masterScheduleTargetProp;
		_propertyChangeSupport.firePropertyChange(MASTER_SCHEDULE_BASIS_PROPERTY, oldTargetProp, _masterScheduleTargetProp);
	}

	MasterScheduleDefinition getMasterScheduleDefinition() {
		return _masterScheduleDefinition;
	}
	
	/**
	 * Besides firing its own event, this resets dependent state: the selection is cleared, which
	 * fires a SELECTED_STEPS event on the SelectedStepsState, and the mappings are given the new
	 * step list.
	 */
	void setMasterScheduleDefinition(MasterScheduleDefinition masterScheduleDefinition) {
		MasterScheduleDefinition oldMasterScheduleDefinition = _masterScheduleDefinition;
		_masterScheduleDefinition = masterScheduleDefinition;
		_propertyChangeSupport.firePropertyChange(MASTER_SCHEDULE_DEFINITION_PROPERTY, oldMasterScheduleDefinition, _masterScheduleDefinition);
		
		// Runs even when the same definition is set again, because it does not depend on whether
		// the property event fired.
		_selectedStepsState.clearSelectedSteps();
		// Passing null gives the mappings an empty step list.
		List<FiringOrderStep> newSteps = _masterScheduleDefinition == null
				? new ArrayList<FiringOrderStep>()
				: new ArrayList<FiringOrderStep>(_masterScheduleDefinition.getSteps());
		// The mappings get their own copy, so adding or removing entries in it does not change the
		// definition's step list.
		_defineModelMappingsState.notifyStepsChanged(newSteps);
	}

	/**
	 * Returns the live sub-state; changes made to it fire that object's events, not this state's.
	 */
	SelectedStepsState getSelectedStepsState() {
		return _selectedStepsState;
	}
	
	DefineModelMappingsState getDefineModelMappingsState() {
		return _defineModelMappingsState;
	}
}
