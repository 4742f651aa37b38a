/*
 * Holds the user's choices for a CMAD import as a mutable bean: program, model and line numbers,
 * stations, positions, attributes, job filters and the flags that choose between position and IP
 * import. Most list getters return fresh copies, but setters keep the caller's list as given.
 * Edits to a getter's result therefore never reach the request, while a list passed to a setter
 * stays shared with the caller. The request is persisted through a hand-written Externalizable
 * format, so the field order in writeExternal and readExternal must match exactly. clone builds a
 * copy field by field, and checkForMissingParamers reports which required values are unset.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks;

import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes the parameters submitted by the user for a CMAD import request (as
 * well as any boilerplate info required by the backing interface).
 * 
 * Its Externalizable interface and Clone operation are implemented by hand.
 */
public class CmadTaskImportRequest implements Externalizable, Cloneable
{
	private static final long	serialVersionUID		= 3322967811076033524L;
	public static final ShaiCalendar NULL_SENTINEL = new ShaiCalendar(1990,1,1);
	
	// handle to import components
	protected String			_program;
	protected Integer			_lineNumber;
	protected Integer			_durCalcLineNumber;
	protected String			_model;
	
	// the 'action' part of the import request
	protected int				_gapBridgeMode			= 0;
	/**
	 * Defaults to true; setAutoCreateJobs and setCreateNewJobs both write this one field, and
	 * getCreateNewJobs reads it.
	 */
	protected boolean			_createNewJobs			= true;
	
	// these are treated as the 'station(s)' for both POS import and IP import
	protected List<String>		_selectedStations;
	/**
	 * When this is null or empty, getTargetControlStations falls back to _selectedStations, so
	 * leaving it unset means "same as the selected stations".
	 */
	protected List<String>		_targetStations;
	
	// duration calcs to import
	protected List<Integer>		_durCalMethods;
	
	// requested positions
	protected List<String>		_selectedPositions;
	protected List<ControlCodeRequest> _selectedPersistentPositions;
	
	// requested attributes
	protected List<CmadJobAttribute> _selectedAttributes;
	
	// filter for job imports
	protected String			_jobCategory;
	protected List<String>		_jobStatusFilter;
	
	// if true, specific jobs are imported
	protected boolean			_singleIpImport			= false;
	/**
	 * Defaults to true; checkForMissingParamers then demands at least one selected station.
	 * readExternal derives it from _singleIpImport when older data lacks it.
	 */
	protected boolean			_posImport				= true;
	
	// only applies IP import
	protected List<String>		_specificJobNumber;
	protected Integer			_specificDurCalcPlan;
	
	// only applies to non-IP import
	protected boolean			_skillCodeImport		= false;
	protected boolean			_performJobsCheck		= false;
	
	// halo can apply to either IP or Pos import
	protected Integer			_halo					= 0;
	
	// the comparison line numbers
	protected List<Integer>		_comparisonLineNumbers	= new ArrayList<Integer>();
	/**
	 * Like _comparisonLineNumbers, this is carried by clone but is not part of
	 * writeExternal/readExternal. A deserialized request has it null and the comparison list as
	 * the field initializer's empty list.
	 */
	protected Integer			_targetLineNumber;
	
	// completed since date and whether to include it
	protected ShaiCalendar		_completedSince;
	protected boolean			_includeCompletedSince	= false;
	
	// how should we handle existing positions that aren't being imported
	protected CmadJobAccessor.PositionPolicy _importPolicy;
	
	// whether to run the import silently
	protected boolean _silentMode = false;
	
	public boolean isSilentMode()
	{
		return _silentMode;
	}
	
	public void setSilentMode(boolean silentMode)
	{
		_silentMode = silentMode;
	}
	
	public String getProgram()
	{
		return _program;
	}
	
	public void setProgram(String program)
	{
		this._program = program;
	}
	
	public void setLineNumber(Integer lineNumber)
	{
		_lineNumber = lineNumber;
	}
	
	public Integer getLineNumber()
	{
		return _lineNumber;
	}
	
	public Integer getDurationCalcLineNumber()
	{
		return _durCalcLineNumber;
	}
	
	public void setDurationCalcLineNumber(Integer lineNumber)
	{
		_durCalcLineNumber = lineNumber;
	}
	
	public List<Integer> getComparisonLineNumbers()
	{
		// Returns a copy, so callers can modify the result without affecting the request; a null
		// field stays null.
		return _comparisonLineNumbers == null ? null : new ArrayList<Integer>(_comparisonLineNumbers);
	}
	
	public void setComparisonLineNumbers(List<Integer> comparisonLineNumbers)
	{
		// Stored by reference without copying, unlike what the getter hands back.
		_comparisonLineNumbers = comparisonLineNumbers;
	}
	
	public List<String> getSpecificJobToImport()
	{
		return _specificJobNumber == null ? null : new ArrayList<String>(_specificJobNumber);
	}
	
	public void setSpecificJobToImport(List<String> toImport)
	{
		System.out.println("Setting jobs to " + toImport);
		_specificJobNumber = toImport;
	}
	
	public String getModel()
	{
		return _model;
	}
	
	public void setModel(String model)
	{
		_model = model;
	}
	
	public int getGapBridgeMode()
	{
		return _gapBridgeMode;
	}
	
	public void setGapBridgeMode(int gapBridgeMode)
	{
		this._gapBridgeMode = gapBridgeMode;
	}
	
	public void setAutoCreateJobs(boolean autoCreate)
	{
		_createNewJobs = autoCreate;
	}
	
	public void setCreateNewJobs(boolean create)
	{
		_createNewJobs = create;
	}
	
	public boolean getAutoCreateJobs()
	{
		return true;
	}
	
	public boolean getCreateNewJobs()
	{
		return _createNewJobs;
	}
	
	public void setSelectedControlStations(List<String> stations)
	{
		_selectedStations = stations;
	}
	
	public List<String> getControlStations()
	{
		return _selectedStations == null ? null : new ArrayList<String>(_selectedStations);
	}
	
	public void setTargetControlStations(List<String> stations)
	{
		_targetStations = stations;
	}
	
	public List<String> getTargetControlStations()
	{
		// Example: target null and selected ["A","B"] gives a fresh copy ["A","B"]; target ["C"]
		// gives ["C"] regardless of the selection.
		if ((_targetStations == null) || (_targetStations.isEmpty()))
		{
			return getControlStations();
		}
		return new ArrayList<String>(_targetStations);
	}
	
	public Integer getTargetLineNumber()
	{
		return _targetLineNumber;
	}
	
	public void setTargetLineNumber(Integer targetLineNumber)
	{
		this._targetLineNumber = targetLineNumber;
	}
	
	public void setDurationCalcMethodIds(List<Integer> methodIds)
	{
		_durCalMethods = methodIds;
	}
	
	public List<Integer> getDurationCalcMethodIds()
	{
		return _durCalMethods == null ? null : new ArrayList<Integer>(_durCalMethods);
	}
	
	public void setSelectedPositions(List<String> positions)
	{
		_selectedPositions = positions;
	}
	
	public List<String> getSelectedPositions()
	{
		if (_selectedPositions == null)
		{
			// Unlike getControlStations, a null field yields an empty list, so callers can iterate
			// without a null check.
			return new ArrayList<String>(0);
		}
		return new ArrayList<String>(_selectedPositions);
	}
	
	public List<ControlCodeRequest> getSelectedPersistentPositions()
	{
		// Returns the stored list itself rather than a copy, so a caller's changes alter this
		// request.
		return _selectedPersistentPositions;
	}
	
	public void setSelectedPersistentPositions(List<ControlCodeRequest> selectedPersistentPositions)
	{
		this._selectedPersistentPositions = selectedPersistentPositions;
	}
	
	public List<CmadJobAttribute> getSelectedAttributes()
	{
		return _selectedAttributes == null ? null : new ArrayList<CmadJobAttribute>(_selectedAttributes);
	}
	
	public void setSelectedAttributes(List<CmadJobAttribute> selectedAttributes)
	{
		_selectedAttributes = selectedAttributes;
	}
	
	public boolean isSingleIpImport()
	{
		return _singleIpImport;
	}
	
	public void setSingleIpImport(boolean singleIpImport)
	{
		this._singleIpImport = singleIpImport;
	}
	
	public boolean isPosImport()
	{
		return _posImport;
	}
	
	public void setPosImport(boolean posImport)
	{
		this._posImport = posImport;
	}
	
	public boolean isSkillCodeImport()
	{
		return _skillCodeImport;
	}
	
	public void setSkillCodeImport(boolean skillCodeImport)
	{
		this._skillCodeImport = skillCodeImport;
	}
	
	public Integer getSpecificDurCalcPlan()
	{
		return _specificDurCalcPlan;
	}
	
	public void setSpecificDurCalcPlan(Integer specificDurCalcPlan)
	{
		this._specificDurCalcPlan = specificDurCalcPlan;
	}
	
	public String getJobCategory()
	{
		return _jobCategory;
	}
	
	public void setJobCategory(String jobCategory)
	{
		this._jobCategory = jobCategory;
	}
	
	public List<String> getJobStatusFilter()
	{
		if (_jobStatusFilter == null)
		{
			// A null filter is reported as an empty list; toExtendedString relies on this only
			// through its size check.
			return new ArrayList<String>();
		}
		return new ArrayList<String>(_jobStatusFilter);
	}
	
	public void setJobStatusFilter(List<String> jobStatusFilter)
	{
		_jobStatusFilter = jobStatusFilter;
	}
	
	public boolean isPerformJobsCheck()
	{
		return _performJobsCheck;
	}
	
	public void setPerformJobsCheck(boolean performJobsCheck)
	{
		this._performJobsCheck = performJobsCheck;
	}
	
	public Integer getHalo()
	{
		return _halo;
	}
	
	public void setHalo(Integer halo)
	{
		this._halo = halo;
	}
	
	public ShaiCalendar getCompletedSince()
	{
		return _completedSince;
	}
	
	public void setCompletedSince(ShaiCalendar completedSince)
	{
		_completedSince = completedSince;
	}
	
	public boolean includeCompletedSince()
	{
		return _includeCompletedSince;
	}
	
	public void setIncludeCompletedSince(boolean includeCompletedSince)
	{
		this._includeCompletedSince = includeCompletedSince;
	}
	
	public CmadJobAccessor.PositionPolicy getImportPolicy()
	{
		return _importPolicy;
	}
	
	public void setImportPolicy(String importPolicyStr)
	{
		// Null or whitespace-only input clears the policy rather than leaving the old one.
		if ((importPolicyStr == null) || (importPolicyStr.isBlank()))
		{
			setImportPolicy((CmadJobAccessor.PositionPolicy)null);
		}
		else
		{
			// Matching compares each constant's toString exactly, so a name that differs only in
			// case or surrounding spaces does not match.
			for (CmadJobAccessor.PositionPolicy policy : CmadJobAccessor.PositionPolicy.values())
			{
				if (policy.toString().equals(importPolicyStr))
				{
					setImportPolicy(policy);
					return;
				}
			}
			// On no match, the previously set policy is left in place and only a warning is
			// printed.
			System.out.println("WARNING: could not parse import policy " + importPolicyStr);
		}
	}
	
	public void setImportPolicy(CmadJobAccessor.PositionPolicy importPolicy)
	{
		_importPolicy = importPolicy;
	}
	
	/**
	 * Returns a list of required parameters that are currently missing from
	 * this import request.
	 */
	public List<String> checkForMissingParamers()
	{
		// Each unmet requirement adds a display label to the result, and an empty list means the
		// request is complete. Apart from "Program", the labels carry leading spaces and a
		// trailing newline for display.
		List<String> missing = new ArrayList<String>();
		
		if (_program == null)
		{
			missing.add("Program");
		}
		
		// line number is an issue for non-standard import
		boolean isLegacy = (_program != null) && (CmadIntegrationManager.isStandardImport(_program));
		// When CmadIntegrationManager reports a standard import, any one of model, line number or
		// duration-calc line number is enough. For example, program set and only _model = "X" adds
		// nothing here.
		if (isLegacy && (_model == null) && (_lineNumber == null) && (_durCalcLineNumber == null))
		{
			missing.add("    Model Line Number or Model\n");
		}
		// For other programs, the model does not count: a line number or a duration-calc line
		// number must be present.
		if (!isLegacy && (_lineNumber == null) && (_durCalcLineNumber == null))
		{
			missing.add("    Line Number\n");
		}
		
		// need at least one station for pos import
		if (_posImport && ((_selectedStations == null) || (_selectedStations.isEmpty())))
		{
			missing.add("    Control Station(s)\n");
		}
		
		// need at least one job for ip import
		if (_singleIpImport && ((_specificJobNumber == null) || (_specificJobNumber.isEmpty())))
		{
			missing.add("    Specific Job(s)\n");
		}
		
		return missing;
	}
	
	@Override
	public CmadTaskImportRequest clone()
	{
		// Builds the copy through the no-arg constructor instead of super.clone(). Lists go
		// through MasterCloner, while Strings, Integers, booleans and the enum policy are assigned
		// directly.
		CmadTaskImportRequest copy = new CmadTaskImportRequest();
		
		copy._createNewJobs = _createNewJobs;
		copy._comparisonLineNumbers = MasterCloner.clone(_comparisonLineNumbers);
		copy._durCalcLineNumber = _durCalcLineNumber;
		copy._durCalMethods = MasterCloner.clone(_durCalMethods);
		copy._gapBridgeMode = _gapBridgeMode;
		copy._halo = _halo;
		copy._jobCategory = _jobCategory;
		copy._jobStatusFilter = MasterCloner.clone(_jobStatusFilter);
		copy._lineNumber = _lineNumber;
		copy._model = _model;
		copy._performJobsCheck = _performJobsCheck;
		copy._program = _program;
		copy._selectedAttributes = MasterCloner.clone(_selectedAttributes);
		copy._selectedPersistentPositions = MasterCloner.clone(_selectedPersistentPositions);
		copy._selectedPositions = MasterCloner.clone(_selectedPositions);
		copy._selectedStations = MasterCloner.clone(_selectedStations);
		copy._singleIpImport = _singleIpImport;
		copy._posImport = _posImport;
		copy._skillCodeImport = _skillCodeImport;
		copy._specificDurCalcPlan = _specificDurCalcPlan;
		copy._specificJobNumber = MasterCloner.clone(_specificJobNumber);
		copy._targetLineNumber = _targetLineNumber;
		copy._targetStations = MasterCloner.clone(_targetStations);
		// The calendar object is assigned by reference, so the original and the copy share the
		// same ShaiCalendar instance.
		copy._completedSince = _completedSince;
		copy._includeCompletedSince = _includeCompletedSince;
		copy._silentMode = _silentMode;
		copy._importPolicy = _importPolicy;
		
		return copy;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Reads fields in exactly the order writeExternal writes them; inserting or reordering a
		// read here misaligns every later field.
		_program = (String) in.readObject();
		_lineNumber = (Integer) in.readObject();
		_durCalcLineNumber = (Integer) in.readObject();
		_model = (String) in.readObject();
		_gapBridgeMode = in.readInt();
		_createNewJobs = in.readBoolean();
		// Station lists go through the converter, so entries stored in older data as non-string
		// objects become their toString form.
		_selectedStations = convertSelectedStationsIfNecessary((List<Object>) in.readObject());
		_targetStations = convertSelectedStationsIfNecessary((List<Object>) in.readObject());
		_durCalMethods = (List<Integer>) in.readObject();
		_selectedPositions = (List<String>) in.readObject();
		_selectedPersistentPositions = (List<ControlCodeRequest>) in.readObject();
		_selectedAttributes = (List<CmadJobAttribute>) in.readObject();
		_singleIpImport = in.readBoolean();
		_specificJobNumber = (List<String>) in.readObject();
		_specificDurCalcPlan = (Integer) in.readObject();
		_jobStatusFilter = (List<String>) in.readObject();
		_skillCodeImport = in.readBoolean();
		_performJobsCheck = in.readBoolean();
		_completedSince = (ShaiCalendar) in.readObject();
		_includeCompletedSince = in.readBoolean();
		_halo = (Integer) in.readObject();
		_jobCategory = (String) in.readObject();
		
		// in order to maintain backwards compatibility
		try
		{
			// Data written before the trailing fields existed ends here, so this read throws. The
			// catch then assumes pos import unless the request was a single IP import.
			_posImport = in.readBoolean();
		}
		catch (Exception ex)
		{
			_posImport = !_singleIpImport;
		}
		
		try
		{
			// Older data without this flag loads with silent mode off.
			_silentMode = in.readBoolean();
		}
		catch (Exception ex)
		{
			_silentMode = false;
		}
		
		try
		{
			// Read last; if the stream ends here, the field keeps whatever value it already had,
			// which is null on a fresh instance.
			_importPolicy = (CmadJobAccessor.PositionPolicy) in.readObject();
		}
		catch (Exception ex)
		{
			// older data has no import policy; leave it unchanged
		}
	}
	
	/**
	 * Converts the list from an external read to strings if necessary, skipping
	 * null entries.
	 */
	protected List<String> convertSelectedStationsIfNecessary(List<Object> inList)
	{
		// A null list stays null so getters can still report the field as unset.
		if (inList == null)
		{
			return null;
		}
		
		// Null entries are dropped and every other entry becomes its toString. For example, [101,
		// null, "A2"] becomes ["101", "A2"].
		List<String> stations = new ArrayList<String>(inList.size());
		for (Object in : inList)
		{
			if (in == null)
			{
				continue;
			}
			stations.add(in.toString());
		}
		return stations;
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// Write order defines the stored format and must mirror readExternal.
		out.writeObject(_program);
		out.writeObject(_lineNumber);
		out.writeObject(_durCalcLineNumber);		
		out.writeObject(_model);
		out.writeInt(_gapBridgeMode);
		out.writeBoolean(_createNewJobs);
		out.writeObject(_selectedStations);
		out.writeObject(_targetStations);
		out.writeObject(_durCalMethods);
		out.writeObject(_selectedPositions);
		out.writeObject(_selectedPersistentPositions);
		out.writeObject(_selectedAttributes);
		out.writeBoolean(_singleIpImport);
		out.writeObject(_specificJobNumber);
		out.writeObject(_specificDurCalcPlan);
		out.writeObject(_jobStatusFilter);
		out.writeBoolean(_skillCodeImport);
		out.writeBoolean(_performJobsCheck);
		out.writeObject(_completedSince);
		out.writeBoolean(_includeCompletedSince);
		out.writeObject(_halo);
		out.writeObject(_jobCategory);
		// These three fields come last so that readExternal can tolerate their absence. Any new
		// field must be appended after them and read inside its own try/catch.
		out.writeBoolean(_posImport);
		out.writeBoolean(_silentMode);
		out.writeObject(_importPolicy);
	}
	
	@Override
	public String toString()
	{
		// Builds a one-line summary of the main fields. Target stations, positions, comparison
		// line numbers and the import policy are not included.
		StringBuilder str = new StringBuilder();
		
		str.append("import def: ");
		str.append("program=" + _program + " ");
		str.append("line number=" + _lineNumber + " ");
		str.append("dur line number=" + _durCalcLineNumber + " ");
		str.append("category=" + _jobCategory);
		str.append("job=" + _specificJobNumber + " ");
		str.append("model=" + _model + " ");
		str.append("bridge mode=" + _gapBridgeMode + " ");
		str.append("auto create=" + _createNewJobs + " ");
		str.append("cc=" + _selectedStations + " ");
		str.append("dur calc=" + _durCalMethods + " ");
		str.append("attributes=" + _selectedAttributes);
		str.append("status filters=" + _jobStatusFilter);
		str.append("skill code import=" + _skillCodeImport);
		
		return str.toString();
	}
	
	public String toExtendedString()
	{
		StringBuilder str = new StringBuilder();
		
		str.append("Program\t" + _program + "\n");
		// A model, when present, is shown instead of the line number.
		if (_model != null)
		{
			str.append("Model\t" + _model + "\n");
		}
		else
		{
			str.append("Line Number\t" + getLineNumber() + "\n");
		}
		
		List<String> positions = getSelectedPositions();
		// A null station field becomes an empty list so that the size checks below never see null.
		List<String> controlCodes = (_selectedStations == null) ? new ArrayList<String>(0) : getControlStations();
		
		if ((positions == null) || (positions.size() == 0))
		{			
			// controlCodes is empty when no stations are set.
			if (controlCodes.size() == 1)
			{
				str.append("Control Station\t" + controlCodes.get(0) + "\n");
			}
			else
			{
				System.out.println("Control Stations: ");
				for (int ii = 0; ii < controlCodes.size(); ii++)
				{
					System.out.print("\t" + controlCodes.get(ii));
					System.out.println();
				}
			}
		}
		else
		{
			// When positions are selected, both the station list and the position list are
			// appended to the result.
			printTabbedList(str, "\tControl Stations", controlCodes);
			printTabbedList(str, "\tPositions", positions);
		}
		
		// getJobStatusFilter never returns null, so only a non-empty filter adds a "Statuses"
		// entry.
		List<String> statusCodeFilter = getJobStatusFilter();
		if ((statusCodeFilter != null) && (statusCodeFilter.size() > 0))
		{
			printTabbedList(str, "Statuses", statusCodeFilter);
		}
		
		return str.toString();
	}
	
	protected void printTabbedList(StringBuilder str, String tag, List<?> list)
	{
		// Appends the tag and each element with a tab before it; no newline is added, so the next
		// entry continues on the same line.
		str.append("\t" + tag + ": ");
		for (Object el : list)
		{
			str.append("\t" + el);
		}		
	}	
}
