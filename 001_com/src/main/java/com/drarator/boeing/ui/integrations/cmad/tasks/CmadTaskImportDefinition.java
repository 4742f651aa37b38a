/*
 * Holds a CMAD task import setup in two parts. _importOptions holds the choices loaded for the
 * user to pick from: areas, duration plans, statuses and attribute values per control station.
 * _specifiedImport holds the user's selections that make up the request, and most public methods
 * simply delegate to one of the two. updateDefinitionByName maps named property values onto the
 * request, converting empty strings, null flags and bridging labels on the way.
 * getActiveAttributeOptions merges the attribute choices of the selected stations into one sorted
 * map for an attribute editor.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.boeing.interfaces.cmad.areas.ControlCode;
import com.drarator.boeing.interfaces.cmad.durcalc.DurationCalculatorPlan;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CmadTaskImportDefinition extends CmadImportDefinition {

	private static final long serialVersionUID = 2010658188022834753L;

	/**
	 * Property names handed to updateDefinitionByName, where a branch matches only by reference to
	 * one of these constants.
	 */
	public static final String PROGRAM = "program";
	public static final String CONTROL_STATION = "control station";
	
	public static final String TARGET_CONTROL_STATION = "target control station";
	
	public static final String LINE_NUMBER = "line number";
	public static final String COMPARISON_LINE_NUMBER = "comparison line number";
	
	public static final String DUR_CALC_LINE_NUMBER = "duration basis line number";
	public static final String DUR_CALC_METHOD = "duration calculation method";
	
	public static final String JOB_CATEGORY = "job category";
	
	public static final String MODEL = "model";
	
	public static final String AUTO_CREATE = "auto create jobs";
	
	public static final String CREATE_NEW = "create new jobs";
	
	public static final String SPEC_JOB_NUM = "target IP";
	
	public static final String SKILL_CODE = "skill code import";
	
	public static final String HALO_IMPORT = "include context jobs";
	
	public static final String JOBS_CHECK = "perform jobs check";

	public static final String INCLUDE_COMPLETED_SINCE = "include closed since";
	
	public static final String IMPORT_POLICY = "import policy";
	
	/**
	 * The three bridging labels pair with the indices 0, 1 and 2; convertGapBridgeMode and
	 * convertFromGapBridgeMode translate between them.
	 */
	public static final String AUTO_GEN_CONSTRAINTS = "bridge network gaps";
	public static final String NO_BRIDGE_OPTION = "no bridging";
	public static final int NO_BRIDGE_INDEX = 0;
	public static final String PARTIAL_BRIDGE_OPTION = "light bridging";
	public static final int PARTIAL_BRIDGE_INDEX = 1;
	public static final String ALL_BRIDGE_OPTION = "full bridging";
	public static final int ALL_BRIDGE_INDEX = 2;
	
	private CmadTaskImportRequest _specifiedImport;
	
	private final CmadTaskImportOptions _importOptions;
		
	public CmadTaskImportDefinition() {
		_specifiedImport = new CmadTaskImportRequest();
		_importOptions = new CmadTaskImportOptions();
	}
	
	/**
	 * Names are compared with ==, so only these constant objects match, or equal string literals,
	 * which Java interns; an equal string built at run time falls through to the warning. Names
	 * declared above without a branch here, such as CONTROL_STATION, DUR_CALC_METHOD, AUTO_CREATE
	 * and SPEC_JOB_NUM, also reach the warning and change nothing.
	 */
	@Override
	protected void updateDefinitionByName(String name, Object value) {
		
		if(LINE_NUMBER == name) {
			_specifiedImport._lineNumber = (Integer) value;
		} else if(COMPARISON_LINE_NUMBER == name) {
			// The old list is cleared first, so null leaves it empty. A single Integer becomes a
			// one-element list, and any other value replaces the list object with the cast value.
			_specifiedImport._comparisonLineNumbers.clear();
			if(value != null) {
				if(value instanceof Integer) {
					_specifiedImport._comparisonLineNumbers.add((Integer) value);
				} else {
					_specifiedImport._comparisonLineNumbers = (List<Integer>) AuroraUtil.cast(value);
				}
			}
		} else if(DUR_CALC_LINE_NUMBER == name) {
			_specifiedImport._durCalcLineNumber = (Integer) value;
		} else if(MODEL == name) {
			_specifiedImport._model = getStringValueOrNull(value);
		} else if (PROGRAM == name) {
			_specifiedImport._program = getStringValueOrNull(value);
		} else if(JOB_CATEGORY == name) {
			_specifiedImport._jobCategory = getStringValueOrNull(value);
		} else if(AUTO_GEN_CONSTRAINTS == name) {
			_specifiedImport.setGapBridgeMode(convertGapBridgeMode(getStringValueOrNull(value)));
		} else if(SKILL_CODE == name) {
			// A null flag defaults to false here and for the jobs-check and completed-since flags,
			// but to true for CREATE_NEW.
			_specifiedImport._skillCodeImport = value != null ? (Boolean) value : false;
		} else if(HALO_IMPORT == name) {
			// Stored as an int: true gives 1, while false or null gives 0.
			_specifiedImport._halo = value != null && ((Boolean) value) ? 1 : 0;
		} else if(JOBS_CHECK == name) {
			_specifiedImport._performJobsCheck = value != null ? (Boolean) value : false;
		} else if(INCLUDE_COMPLETED_SINCE == name) {
			_specifiedImport._includeCompletedSince = value != null ? (Boolean) value : false;
		} else if (CREATE_NEW == name) {
			_specifiedImport.setCreateNewJobs(value != null ? (Boolean) value : true);
		} else if (IMPORT_POLICY == name) {
			_specifiedImport.setImportPolicy((String) value);
		} else {
			System.out.println("WARNING: could not recognize property " + name + " for auto-set to " + value);
		}
		
	}

	/**
	 * Turns an empty string into null and passes any other value through as a String. Null stays
	 * null, and a non-String value throws ClassCastException.
	 */
	protected String getStringValueOrNull(Object value) {
		return (String) ((value != null && "".equals(value)) ? null : value);
	}

	/**
	 * Merges attribute choices across the selected stations. With station A giving {zone: [b, a]}
	 * and station B giving {zone: [a, c]}, the result is {zone: [a, b, c]}. Returns an empty map
	 * when no attribute options are loaded at all.
	 */
	public Map<String, List<String>> getActiveAttributeOptions() {
		Map<String, List<String>> activeAtts = new HashMap<String, List<String>>();
		if(_importOptions._attributeOptionsByCS == null) {
			return activeAtts;
		}
		Map<String,Set<String>> compilationMap = new HashMap<String,Set<String>>();
		for(String activeCS : _specifiedImport._selectedStations) {
			Map<String,List<String>> csAtts = _importOptions._attributeOptionsByCS.get(activeCS);
			// A selected station without loaded options gives null here and is skipped until its
			// options are loaded.
			if(csAtts == null) {
				continue;
			}
			addToAttributeOptions(compilationMap, csAtts);
		}
		
		convertSetMapToListMap(activeAtts, compilationMap);
		return activeAtts;
	}

	private void addToAttributeOptions(Map<String, Set<String>> compilationMap, Map<String, List<String>> csAtts) {
		for(String key : csAtts.keySet()) {
			Set<String> setSoFar = compilationMap.get(key);
			if(setSoFar == null) {
				setSoFar = new HashSet<String>();
				compilationMap.put(key, setSoFar);
			}
			// A category whose value list is null has still had an empty set created above, so it
			// appears in the result with an empty list.
			List<String> valListForCs = csAtts.get(key);
			if(valListForCs == null) {
				continue;
			}
			setSoFar.addAll(valListForCs);
		}
	}

	/**
	 * Copies each set into a new list and sorts it, so values come out in natural order whatever
	 * the HashSet iteration order; null sets are left out of listMap.
	 */
	protected void convertSetMapToListMap(Map<String, List<String>> listMap, Map<String, Set<String>> setMap) {
		for(String key : setMap.keySet()) {
			Set<String> setVals = setMap.get(key);
			if(setVals != null) {
				List<String> listVals = new ArrayList<String>(setVals.size());
				listVals.addAll(setVals);
				Collections.sort(listVals);
				listMap.put(key, listVals);
			}
		}
	}
	
	/**
	 * Describes only the line and duration line numbers, e.g. "line = 5; durline = 7; "; all other
	 * settings are left out.
	 */
	@Override
	public String toString() {
		StringBuilder desc = new StringBuilder();
		desc.append("line = " + _specifiedImport._lineNumber + "; ");
		desc.append("durline = " + _specifiedImport._durCalcLineNumber + "; ");
		return desc.toString();
	}

	/**
	 * Inverse of convertFromGapBridgeMode: "light bridging" gives 1, which converts back to "light
	 * bridging". Null and unrecognised labels both fall back to 0, the no-bridging index, after a
	 * console warning.
	 */
	public int convertGapBridgeMode(String selectedBridgingOption) {
		if(selectedBridgingOption == null) {
			System.out.println("WARNING: no bridging option selected");
			return 0;
		}
		if(selectedBridgingOption.equals(NO_BRIDGE_OPTION)) {
			return 0;
		}
		if(selectedBridgingOption.equals(PARTIAL_BRIDGE_OPTION)) {
			return 1;
		}
		if(selectedBridgingOption.equals(ALL_BRIDGE_OPTION)) {
			return 2;
		}
		System.out.println("WARNING: bridging option " + selectedBridgingOption + " not recognizing; no bridge used as default");
		return 0;
	}
	
	/**
	 * Any index outside 0 to 2 yields the text "Unknown" rather than a label; passing that text to
	 * convertGapBridgeMode would map it to 0.
	 */
	public String convertFromGapBridgeMode(int selectedOption) {
		switch(selectedOption) {
		case 0: return NO_BRIDGE_OPTION;
		case 1: return PARTIAL_BRIDGE_OPTION;
		case 2: return ALL_BRIDGE_OPTION;
		default:
			System.out.println("Warning; could not identify gap option " + selectedOption);
			return "Unknown";
		}
	}

	public CmadTaskImportRequest getSpecifiedImport() {
		return _specifiedImport;
	}

	/**
	 * A null argument is ignored, and the current request is kept.
	 */
	public void setSpecifiedImport(CmadTaskImportRequest specifiedImport) {
		if(specifiedImport != null) {
			_specifiedImport = specifiedImport;
		}
	}

	public void setAreaOptions(Map<String, ControlCode> areaOptions) {
		_importOptions.setAreaOptions(areaOptions);
	}

	public ControlCode getArea(String name) {
		return _importOptions.getArea(name);
	}

	public void setDurationCalcOptions(List<DurationCalculatorPlan> durationCalcOptions) {
		_importOptions.setDurationCalcOptions(durationCalcOptions);
	}
	
	public List<DurationCalculatorPlan> getDurationCalcOptions() {
		return _importOptions.getDurationCalcOptions();
	}
	
	/**
	 * Stores the choices for one control station; getActiveAttributeOptions uses them only while
	 * that station is among the selected stations.
	 */
	public void setAttributeOptions(Map<String,List<String>> attributes, String controlStation) {
		_importOptions.setAttributeOptions(attributes, controlStation);
	}

	public boolean hasAttributeOptionsForCS(String cs) {
		return _importOptions.hasAttributeOptionsForCS(cs);
	}

	public DurationCalculatorPlan findPlanByName(String planName) {
		return _importOptions.findPlanByName(planName);
	}
	
	public DurationCalculatorPlan findPlanById(Integer planId) {
		return _importOptions.findPlanById(planId);
	}
	
	public void setStatusOptions(List<String> statusOptions) {
		_importOptions.setStatusOptions(statusOptions);
	}
	
	public List<String> getStatusOptions() {
		return _importOptions.getStatusOptions();
	}

	public void setSelectedControlStations(List<String> stations) {
		_specifiedImport.setSelectedControlStations(stations);
	}
	
	public List<String> getControlStations() {
		return _specifiedImport.getControlStations();
	}

	public void setTargetControlStations(List<String> stations) {
		_specifiedImport.setTargetControlStations(stations);
	}

	public List<String> getTargetControlStations() {
		return _specifiedImport.getTargetControlStations();
	}

	public void setDurationCalcMethodIds(List<Integer> methodIds) {
		_specifiedImport.setDurationCalcMethodIds(methodIds);
	}
	
	public List<Integer> getDurationCalcMethodIds() {
		return _specifiedImport.getDurationCalcMethodIds();
	}
	
	public Integer getDurationCalcLineNumber() {
		return _specifiedImport.getDurationCalcLineNumber();
	}
	
	public Integer getLineNumber() {
		return _specifiedImport.getLineNumber();
	}

	/**
	 * Returns the text "null", not a null reference, when no request object is held.
	 */
	@Override
	public String getProgram() {
		if(_specifiedImport == null) {
			System.out.println("WARNING: specified import is somehow null");
			return "null";
		}
		return _specifiedImport.getProgram();
	}
	
	public void setSelectedPositions(List<String> positions) {
		_specifiedImport.setSelectedPositions(positions);
	}
	
	public List<String> getSelectedPositions() {
		return _specifiedImport.getSelectedPositions();
	}
	
	public List<ControlCodeRequest> getSelectedPersistentPositions() {
		return _specifiedImport.getSelectedPersistentPositions();
	}
	
	public void setSelectedPersistentPositions(List<ControlCodeRequest> selectedPersistentPositions) {
		_specifiedImport.setSelectedPersistentPositions(selectedPersistentPositions);
	}
	
	public void setModel(String model) {
		_specifiedImport.setModel(model);
	}

	public boolean getAutoCreateJobsasdf() {
		return _specifiedImport.getAutoCreateJobs();
	}

	public List<CmadJobAttribute> getSelectedAttributes() {
		return _specifiedImport.getSelectedAttributes();
	}

	public void setSelectedAttributes(List<CmadJobAttribute> selectedAttributes) {
		_specifiedImport.setSelectedAttributes(selectedAttributes);
	}

	/**
	 * Turns the stored bridging index back into its label for display; 2 gives "full bridging".
	 */
	public String getGapBridgeOptionText() {
		int gapBridgeIndex = _specifiedImport.getGapBridgeMode();
		return convertFromGapBridgeMode(gapBridgeIndex);
	}

}
