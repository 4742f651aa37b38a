/*
 * Holds the metadata saved with a scheduling file: description, status and type, who saved it and
 * when, time zone, program, schedule summary counts, and the control station/line number pairs
 * (CsLn) with their positions and batch create/update times. updateScheduleData derives the
 * schedule summary and the CsLn/position map from a SchedulingGuiDataModel, and updateSaveData
 * stamps the saver just before a save. Three maps share CsLn keys: _controlStationLineNumbers maps
 * each key to positions, the two batch maps map keys to times, and getBatchModificationInfo joins
 * them on the first map's keys. writeExternal and readExternal use one fixed order of sixteen
 * objects, and readExternal passes every map through translateModTimeMap so Pair-keyed maps come
 * back keyed by CsLn.
 */
package com.drarator.aurora.filing.filer;

import com.drarator.aurora.database.BatchModInfo;
import com.drarator.aurora.database.CsLnPos;
import com.drarator.aurora.database.hibernate.Dehibernatable;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.CsLn;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileInfo implements Externalizable, Cloneable, Dehibernatable {
	
	private static final long serialVersionUID = 7430841734726745969L;
	private static final Logger LOGGER = LoggerFactory.getLogger(FileInfo.class);
	
	private String _description;
	private Date _lastSavedTime;
	private String _lastSavedBy;
	private String _lastSavedById;
	private Boolean _scheduled;
	private Integer _flowTime;
	private Integer _jobCount;
	private Integer _resourceCount;
	private String _program;
	private String _timeZone;
	private String _fileStatus;
	private String _fileType;
	/**
	 * Positions (sub-assembly values) per control station/line number, where an empty string marks
	 * an activity with no sub-assembly; a null key can enter through getCsLnPosForModel when a
	 * flow has neither value, and readers of the map log a warning and skip it.
	 */
	protected Map<CsLn, Set<String>> _controlStationLineNumbers;
	/**
	 * Start empty so setCreateModTime, setUpdateModTime and setBatchModificationInfo can put
	 * entries at once, but readExternal or the public setters may replace either map with null.
	 */
	Map<CsLn, ShaiCalendar> _batchCreateModTimes = new HashMap<>();
	Map<CsLn, ShaiCalendar> _batchUpdateModTimes = new HashMap<>();
	
	protected List<Pair<String, String>> _modelAttributes = new ArrayList<>();
	private String _lockedById;

	/**
	 * Externalizable deserialization calls this public no-arg constructor before readExternal. The
	 * program is assigned to the field directly, so unlike setProgram no SetGlobalValue message is
	 * sent here.
	 */
	public FileInfo() {
		_controlStationLineNumbers = new HashMap<>();
		_timeZone = TimeZone.getDefault().getID();
		
		// incorporate program information if available
		List<String> programs = RoleManager.getInstance().getAccessiblePrograms();
		if (programs != null && programs.size() > 0) {
			_program = programs.get(0);
		}
		
	}
	
	/**
	 * The Date is rebuilt from its millisecond value and the collections go through
	 * MasterCloner.clone. When a source batch map is null, this copy keeps the empty map from its
	 * field initializer instead of null, and a null time zone falls back to the JVM default.
	 */
	public FileInfo(FileInfo toCopy) {
		_description = toCopy._description;
		_fileStatus = toCopy._fileStatus;
		_fileType = toCopy._fileType;
		_lastSavedTime = toCopy._lastSavedTime != null ? new Date(toCopy._lastSavedTime.getTime()) : null;
		_lastSavedBy = toCopy._lastSavedBy;
		_lastSavedById = toCopy._lastSavedById;
		_flowTime = toCopy._flowTime;
		_scheduled = toCopy._scheduled;
		_jobCount = toCopy._jobCount;
		_resourceCount = toCopy._resourceCount;
		_program = toCopy._program;
		_controlStationLineNumbers = MasterCloner.clone(toCopy._controlStationLineNumbers);
		if (toCopy._batchCreateModTimes != null) {
			_batchCreateModTimes = MasterCloner.clone(toCopy._batchCreateModTimes);
		}
		if (toCopy._batchUpdateModTimes != null) {
			_batchUpdateModTimes = MasterCloner.clone(toCopy._batchUpdateModTimes);
		}
		_modelAttributes = MasterCloner.clone(toCopy._modelAttributes);
		
		_timeZone = toCopy._timeZone;
		if (_timeZone == null) {
			// legacy file with no timezone
			_timeZone = TimeZone.getDefault().getID();
		}
 	
	}

	public String getTimeZone() {
		return _timeZone;
	}

	public void setTimeZone(String timeZone) {
		this._timeZone = timeZone;
	}

	/**
	 * Delegates to the copy constructor, so the result gets its own Date and cloned maps and list.
	 */
	@Override
	public Object clone() {
		return new FileInfo(this);
	}
	
	public void setDescription(String description) {
		this._description = description;
	}

	public String getDescription() {
		return _description;
	}

	public Integer getFlowTime() {
		return _flowTime;
	}

	public Integer getJobCount() {
		return _jobCount;
	}

	public Date getLastSavedTime() {
		return _lastSavedTime;
	}

	public String getLastSavedBy() {
		return _lastSavedBy;
	}

	public String getLastSavedById() {
		return _lastSavedById;
	}
	
	public Integer getResourceCount() {
		return _resourceCount;
	}

	public Boolean isScheduled() {
		return _scheduled;
	}
	
	public String getFileStatus() {
		return _fileStatus;
	}
	
	public String getFileType() {
		return _fileType;
	}

	public String getProgram() {
		return _program;
	}

	/**
	 * Besides storing the value, a non-null program is broadcast as a SetGlobalValue message with
	 * prop "program". Nothing is sent when the program is null or GuiFacade has no dispatcher.
	 */
	public void setProgram(final String program) {
		_program = program;
		if (program != null) {
			// publish the program as a global value
			Map<String, Object> params = new HashMap<>();
			params.put("prop", "program");
			params.put("value", program);
			GuiMessageHandler dispatcher = GuiFacade.getDispatcher();
			if (dispatcher != null) {
				dispatcher.sendMessage(new AuroraMessage("SetGlobalValue", params));
			}
		}
	}

	public Map<CsLn, Set<String>> getControlStationLineNumbers() {
		return _controlStationLineNumbers;
	}
	
	public List<Pair<String, String>> getModelAttributes() {
		return _modelAttributes;
	}

	@SuppressWarnings("unused")
	private void setFlowTime(Integer flowTime) {
		_flowTime = flowTime;
	}

	public void setJobCount(Integer jobCount) {
		_jobCount = jobCount;
	}

	@SuppressWarnings("unused")
	private void setLastSavedTime(Date lastModified) {
		_lastSavedTime = lastModified;
	}

	@SuppressWarnings("unused")
	private void setLastSavedBy(String modifiedBy) {
		// A combined "name!id" value is split, so "name!7" stores "name" as the saver and "7" as
		// the saver id; a value without "!" is stored unchanged.
		if (modifiedBy != null && modifiedBy.contains("!")) {
			modifiedBy = deriveLastSavedInfo(modifiedBy);
		}
		_lastSavedBy = modifiedBy;
	}

	/**
	 * Sets both saver fields as a side effect and also returns the name part, so setLastSavedBy
	 * can assign it again with the same result. With three or more parts, as in "a!b!c", the first
	 * two are kept and only a warning is printed.
	 */
	protected String deriveLastSavedInfo(String lastSavedByRich) {
		String[] lastSavedVals = lastSavedByRich.split("!");
		_lastSavedBy = lastSavedVals[0];
		if (lastSavedVals.length > 1) {
			_lastSavedById = lastSavedVals[1];
		}
		if (lastSavedVals.length > 2) {
			// not fatal to current processing
			System.out.println("WARNING: unexpected format " + lastSavedByRich);
		}
		
		return _lastSavedBy;
	}

	@SuppressWarnings("unused")
	private void setLastSavedById(String lastSavedById) {
	
		// The literal string "null" is treated like a real null, and a null never replaces an id
		// already present. readExternal reads the id through this method, so the same rule applies
		// to stored files.
		if (lastSavedById != null && "null".equals(lastSavedById)) {
			lastSavedById = null;
		}
	
		if (_lastSavedById != null && lastSavedById == null) {
			// never overwrite a legal value with null
			return;
		}
		
		_lastSavedById = lastSavedById;
	}

	@SuppressWarnings("unused")
	private void setResourceCount(Integer resourceCount) {
		_resourceCount = resourceCount;
	}

	@SuppressWarnings("unused")
	private void setScheduled(Boolean scheduled) {
		_scheduled = scheduled;
	}

	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	private void setControlStationLineNumbers(Map<Pair<String,Integer>, Set<String>> c) {
		// The raw cast lets translateModTimeMap accept the Pair-keyed map and rebuild it keyed by
		// CsLn.
		_controlStationLineNumbers = translateModTimeMap((Map) c); 
	}

	@SuppressWarnings("unused")
	private void setModelAttributes(List<Pair<String, String>> modelAttributes) {
		_modelAttributes = modelAttributes;
	}

	public void setFileStatus(String fileStatus) {
		_fileStatus = fileStatus;
	}

	public void setFileType(String fileType) {
		this._fileType = fileType;
	}
	
	/**
	 * Both strings must match exactly, in lower case; a null status or type gives false.
	 */
	public boolean isApprovedExecution() {
		if ("approved".equals(_fileStatus) && "execution".equals(_fileType)) {
			return true;
		}
		return false;
	}

	/**
	 * getControlStationLineNumber returns a CsLn, yet the result is added to a set of Pair<String,
	 * Integer>, so CsLn is such a Pair. Flows yielding null are dropped, and flows with equal
	 * pairs end up as one set entry.
	 */
	public static Set<Pair<String, Integer>> getControlStationLineNumbersForModel(SchedulingGuiDataModel dataModel) {

		Set<Pair<String, Integer>> csLnSet = new HashSet<Pair<String, Integer>>();
		List<Identifier> flowInstanceList = dataModel.getFlowInstanceList();
		for (Identifier id : flowInstanceList) {
			FlowWrapper flow = dataModel.getFlow(id);
			Pair<String, Integer> csLn = getControlStationLineNumber(flow);
			if (csLn != null) {
				csLnSet.add(csLn);
			}
		}
		return csLnSet;
	
	}
	
	/**
	 * Flows that share a CsLn have their positions merged into one set, and a flow with no
	 * qualifying activities adds no entry, so its CsLn is missing from the result. The first
	 * position set found for a key becomes the stored set itself, and later flows with that key
	 * add to it.
	 */
	public Map<CsLn, Set<String>> getCsLnPosForModel(SchedulingGuiDataModel dataModel) {
		System.out.println("Getting CS/LN/POS info for model");
		
		Map<CsLn, Set<String>> posMap = new HashMap<CsLn, Set<String>>();
		List<Identifier> flowInstanceList = dataModel.getFlowInstanceList();
		System.out.println("\tChecking " + flowInstanceList.size() + " flows");
		for (Identifier id : flowInstanceList) {
			FlowWrapper flow = dataModel.getFlow(id);
			CsLn csLn = getControlStationLineNumber(flow);
			Set<String> positions = getPositions(flow);
			
			if (positions.size() > 0) {
				System.out.println("\t\tFound " + positions.size() + " positions for " + csLn);
				
				if (posMap.containsKey(csLn)) {
					Set<String> existingPos = posMap.get(csLn);
					existingPos.addAll(positions);
				} else {
					posMap.put(csLn, positions);
				}
			} else {
				System.out.println("\t\tNo positions for " + csLn + "; skipping");
			}
		}
		
		return posMap;
	}
	
	/**
	 * Flattens the map into one CsLnPos per key and position. For example {("A",1):{"L","R"},
	 * ("B",2):{}} gives A/1/L, A/1/R and B/2/"". An empty position set gets "" added to the stored
	 * set itself, so the key still yields a row, and that "" stays in the map afterwards.
	 */
	public Set<CsLnPos> getCsLnPosInfo() {
		Set<CsLnPos> csLnInfo = new HashSet<CsLnPos>();
	
		for (CsLn csLn : _controlStationLineNumbers.keySet()) {
			Set<String> positions = _controlStationLineNumbers.get(csLn);
			if (positions.size() == 0) {
				positions.add("");
			}
			for (String position : positions) {
				if (csLn != null) {
					CsLnPos newCsLn = new CsLnPos();
					newCsLn.setControlStation(csLn.getFirst());
					newCsLn.setLineNumber(csLn.getSecond());
					newCsLn.setPosition(position);
					csLnInfo.add(newCsLn);
				} else {
					LOGGER.warn("FileInfo.getCsLnPosInfo(): ControlStation-LineNumber unexpectedly null");
				}
			}
		}
		return csLnInfo;
	}
	
	/**
	 * Rebuilds the map by grouping rows on their control station and line number, which reverses
	 * getCsLnPosInfo. A row stored with position "" comes back as a set holding "" rather than an
	 * empty set.
	 */
	@SuppressWarnings("unused")
	private void setCsLnPosInfo(Set<CsLnPos> csLnInfo) {
		_controlStationLineNumbers = new HashMap<CsLn, Set<String>>();
		for (CsLnPos csLn : csLnInfo) {
			CsLn key = new CsLn(csLn.getControlStation(), csLn.getLineNumber());
			if (!_controlStationLineNumbers.containsKey(key)) {
				_controlStationLineNumbers.put(key, new HashSet<String>());
			} 
				
			Set<String> posInfo = _controlStationLineNumbers.get(key);
			posInfo.add(csLn.getPosition());
		}
	}

	/**
	 * When ConfigObject.DOMAIN equals the domain string checked below, the model number and unit
	 * number replace the control station and line number. Null is returned only when both values
	 * are null; if just one is null, a CsLn holding that null is still built.
	 */
	private static CsLn getControlStationLineNumber(FlowWrapper flow) {
		
		String controlStation = (String) flow.getPropertyValue("control station");
		Integer lineNumber = (Integer) flow.getPropertyValue("line number");
		
		if (ConfigObject.DOMAIN.equals("Lear")) {
			// domain-specific: use model number/unit number as control station/line number
			controlStation = (String) flow.getPropertyValue("model number");
			lineNumber = (Integer) flow.getPropertyValue("unit number");
		}
		
		if (controlStation == null && lineNumber == null) {
			return null;
		} else {
			return new CsLn(controlStation, lineNumber);
		}
	}
	
	/**
	 * Collects the sub-assembly of each activity in the flow. Activities whose "is velocity
	 * authority" property is false are skipped, while activities lacking that property count. A
	 * missing sub-assembly is recorded as "", so any counted activity makes the set non-empty.
	 */
	private Set<String> getPositions(FlowWrapper flow) {
		Set<String> positions = new HashSet<String>();
		
		List<ActivityWrapper> activitiesInFlow = flow.getActivityElements();
		for (ActivityWrapper act : activitiesInFlow) {
			// just in case
			if (act == null) {
				continue;
			}
		
			if (act.hasProperty("is velocity authority")) { 
				Boolean va = (Boolean) act.getPropertyValue("is velocity authority");
				if (!va) { // a non-velocity authority
					continue;
				}
			}
			
			String position = (String) act.getPropertyValue("sub-assembly");
			
			if (position != null) {
				positions.add(position);
			} else {
				positions.add("");
			}
		}
		
		return positions;
	}
	
	public void updateScheduleData(SchedulingGuiDataModel dataModel) {
		
		// Clearing empties the old map object, which a caller still holding it from
		// getControlStationLineNumbers will see as empty, before a newly built map replaces the
		// field.
		_controlStationLineNumbers.clear();
		_controlStationLineNumbers = getCsLnPosForModel(dataModel);
		System.out.println("Updated control station/line number/position info to " + _controlStationLineNumbers);
		
		List<Identifier> flowInstanceList = dataModel.getFlowInstanceList();
		// get info from first flow instance in list
		if (!flowInstanceList.isEmpty()) {
			FlowWrapper flow = dataModel.getFlow(flowInstanceList.get(0));
			Integer flowTimeObj = (Integer)flow.getPropertyValue("flow time");
			_flowTime = flowTimeObj == null ? 0 : flowTimeObj.intValue();
			_scheduled = (flow.getStartDate() != null && flow.getEndDate() != null) ? true : false; 
		} else {
			// set to defaults
			_flowTime = 0;
			_scheduled = false;
		}
		
		// count instance jobs and resources
		_jobCount = 0;
		_resourceCount = 0;
		
		// Only elements whose isInstance property is true are counted: activities as jobs and
		// resources as resources. Other element types and non-instances are ignored, and both
		// counts restart at zero on every call.
		List<Identifier> elementIds = dataModel.getSafeElementIds();

		for (Identifier id : elementIds) {
			GuiModelElementWrapper element = dataModel.getElement(id);
			Boolean instance = (Boolean)element.getPropertyValue("isInstance");
		
			if (instance != null && instance) {
				if ("activity".equals(element.getElementType())) {
					_jobCount++;
				} else if ("resource".equals(element.getElementType())) {
					_resourceCount++;
				}
			}
		}
	}
	
	/**
	 * A null userId falls back to the username, and the save time is the current moment. The
	 * default ("date mapping", "SCHEDULED") attribute is added only when the attribute list is
	 * empty, so an existing list is left as it is.
	 */
	public void updateSaveData(String username, String userId) {
		if (userId == null) {
			userId = username;
		}
		_lastSavedTime = Calendar.getInstance().getTime();
		_lastSavedBy = username;
		_lastSavedById = userId;
		// set these attributes by default
		if (_modelAttributes == null) {
			_modelAttributes = new ArrayList<Pair<String, String>>();
		}
		
		if (_modelAttributes.size() == 0) {
			// assume scheduled unless file instructs otherwise
			_modelAttributes.add(new Pair<>("date mapping","SCHEDULED"));
		}
	}
	
	/**
	 * One BatchModInfo is produced per key of _controlStationLineNumbers, with null for any
	 * missing time. Times stored under keys absent from that map are not reported, and a null
	 * position map gives an empty set.
	 */
	public Set<BatchModInfo> getBatchModificationInfo() {
		Set<BatchModInfo> modInfo = new HashSet<>();
		
		if (_controlStationLineNumbers != null) {
			for (CsLn combo : _controlStationLineNumbers.keySet()) {
				ShaiCalendar batchCreateMod = _batchCreateModTimes == null ? null : _batchCreateModTimes.get(combo);
				ShaiCalendar batchUpdateMod = _batchUpdateModTimes == null ? null : _batchUpdateModTimes.get(combo);
				
				if (combo != null) {
					modInfo.add(new BatchModInfo(combo.getFirst(), combo.getSecond(), batchCreateMod, batchUpdateMod));
				} else {
					LOGGER.warn("FileInfo.getBatchModificationInfo(): ControlStation-LineNumber unexpectedly null");
				}
			}
			return modInfo;
		} else {
			return modInfo;
		}
		
	}
	
	/**
	 * Merges into the existing maps without clearing them, and a later entry for the same control
	 * station and line number overwrites an earlier one.
	 */
	public void setBatchModificationInfo(Set<BatchModInfo> modInfo) {
		
		for (BatchModInfo info : modInfo) {
			CsLn csLnKey = new CsLn(info.getControlStation(),info.getLineNumber());
			_batchCreateModTimes.put(csLnKey, info.getBatchCreateModTime());
			_batchUpdateModTimes.put(csLnKey, info.getBatchUpdateModTime());
		}
	}

	
	public Map<CsLn, ShaiCalendar> getBatchCreateModTimes() {
		return _batchCreateModTimes;
	}
	
	public void setBatchCreateModTimes(Map<CsLn, ShaiCalendar> batchCreateModTimes) {
		_batchCreateModTimes = batchCreateModTimes;

	}
	
	public Map<CsLn, ShaiCalendar> getBatchUpdateModTimes() {
		return _batchUpdateModTimes;
	}

	public void setBatchUpdateModTimes(Map<CsLn, ShaiCalendar> batchUpdateModTimes) {
		_batchUpdateModTimes = batchUpdateModTimes;

	}
	
	public void setUpdateModTime(String cs, Integer ln, ShaiCalendar modTime) {
		_batchUpdateModTimes.put(new CsLn(cs,ln), modTime);
	}
	
	public void setCreateModTime(String cs, Integer ln, ShaiCalendar modTime) {
		_batchCreateModTimes.put(new CsLn(cs,ln), modTime);
	}
	
	/**
	 * The lookup key is a CsLn whose control station is the string form of cs, matching how the
	 * maps are keyed.
	 */
	public Pair<ShaiCalendar, ShaiCalendar> getBatchModTimesForCsLn(Integer cs, Integer ln) {
		CsLn key = new CsLn(cs == null ? null : cs.toString(), ln);
		ShaiCalendar createMod = _batchCreateModTimes.get(key);
		ShaiCalendar updateMod = _batchUpdateModTimes.get(key);
		return new Pair<ShaiCalendar, ShaiCalendar>(createMod, updateMod);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// SERIALIZATION ADMINISTRATION
	//
	// the following must be examined if additions/removals are made to the object:
	// 	fields
	// 	writeExternal/readExternal
	//	setter with distinguishable name (cannot have two setters with same name and different types)
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// This order is the stream format: readExternal reads the same sixteen objects in the same
		// order, so any field added, removed or moved must be changed in both methods, or stored
		// files will be misread.
		out.writeObject(_description);
		out.writeObject(_fileStatus);
		out.writeObject(_fileType);
		out.writeObject(_modelAttributes);
		out.writeObject(_lastSavedTime);
		out.writeObject(_lastSavedBy);
		out.writeObject(_lastSavedById);
		out.writeObject(_timeZone);
		out.writeObject(_scheduled);
		out.writeObject(_flowTime);
		out.writeObject(_jobCount);
		out.writeObject(_resourceCount);
		out.writeObject(_controlStationLineNumbers);
		out.writeObject(_program);
		out.writeObject(_batchCreateModTimes);
		out.writeObject(_batchUpdateModTimes);
		
	}
		
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		_description = (String) in.readObject();
		_fileStatus = (String) in.readObject();
		_fileType = (String) in.readObject();
		_modelAttributes = (List<Pair<String, String>>) in.readObject();
		_lastSavedTime = (Date) in.readObject();
		_lastSavedBy = (String) in.readObject();
		// Goes through the setter so that a stored "null" string becomes a real null.
		setLastSavedById((String) in.readObject());
		_timeZone = (String) in.readObject();
		_scheduled = (Boolean) in.readObject();
		_flowTime = (Integer) in.readObject();
		_jobCount = (Integer) in.readObject();
		_resourceCount = (Integer)in.readObject();
		
		// Maps are read as Pair-keyed and translated, so a stored map whose keys are plain Pairs,
		// or whose control station is not a String, still loads with CsLn keys.
		_controlStationLineNumbers = translateModTimeMap((Map<Pair<?, Integer>, Set<String>>) in.readObject());
	
		_program = (String) in.readObject();
		_batchCreateModTimes = translateModTimeMap((Map<Pair<?, Integer>, ShaiCalendar>) in.readObject());
		_batchUpdateModTimes = translateModTimeMap((Map<Pair<?, Integer>, ShaiCalendar>) in.readObject());
	}

	/**
	 * Rebuilds a map with CsLn keys, turning the control station into its string form; for example
	 * a key Pair(12, 3) becomes CsLn("12", 3). A null key becomes CsLn(null, null), values are
	 * carried over unchanged, and a null map returns null.
	 */
	protected <T> Map<CsLn, T> translateModTimeMap(Map<Pair<?, Integer>, T> map) {
		if (map == null) {
			return null;
		}
		
		// LinkedHashMap preserves insertion order
		Map<CsLn, T> modMap = new LinkedHashMap<CsLn, T>();
		
		for (Pair<?, Integer> key : map.keySet()) {
			// the control station may have been written as a non-string value
			Object cs = key == null ? null : key.first;
			if (cs != null && !(cs instanceof String)) {
				modMap.put(new CsLn(cs.toString(), key == null ? null : key.second), map.get(key));
			} else {
				modMap.put(new CsLn((String)cs, key == null ? null : key.second), map.get(key));
			}
		}
		
		return modMap;
	}	

	@Override
	public void dehibernate() {
	}
	
	@Override
	public String toString() {
		// For example "Plan(approved/execution), last saved never". The program is inserted after
		// the description only when ConfigObject.DOMAIN equals the domain string checked here.
		return _description +
			("Boeing".equals(ConfigObject.DOMAIN) ? " " + _program : "") +
			"(" + _fileStatus + "/" + _fileType + "), last saved " + (_lastSavedTime == null ? "never"
					: _lastSavedTime + " by " + _lastSavedBy);
	}

	public String getLockedById() {
		return _lockedById;
	}

	public void setLockedById(String _lockedById) {
		this._lockedById = _lockedById;
	}
	
}
