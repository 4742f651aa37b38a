package com.drarator.aurora.filing.filer.conversions;
import com.drarator.aurora.util.machine.State;

import java.awt.Point;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Nested serialization classes that read and write saved model data for the
 * version 57 to 58 file conversion.
 */
@SuppressWarnings("rawtypes")
public class FileConverter_v57_v58 extends FileConverter
{
	@ConvertedClass("com.drarator.aurora.model.elements.Snapshot")
	public static class Snapshot implements Convertible, Externalizable
	{
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			_params = (Map<String, Object>)stream.readObject();
			FileConverter.addConvertible(this);
		}
		
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_params);
		}

		public void manipulateSavedInfo() {}
		
		protected Map<String,Object> _params;
		public static final long serialVersionUID = 671675738912232585L;
	}
	
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.JobSchedBasis$ResourceSelectionInfo")
	public static class ResourceSelectionInfo implements Externalizable
	{
		public ResourceSelectionInfo() {}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_rsrcId);
			out.writeObject(_rsrcName);
		}
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_rsrcId = (Identifier)in.readObject();
			_rsrcName = (String)in.readObject();
		}
	
		Identifier _rsrcId;
		String _rsrcName;
		private static final long serialVersionUID = -2132745909427850897L;
	}

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.JobSchedBasis$TimingSelectionInfo")
	public static class TimingSelectionInfo<T> implements Externalizable
	{
		public TimingSelectionInfo() {}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_startFence);
			out.writeObject(_endFence);
		}
	
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_startFence = (T)in.readObject();
			_endFence = (T)in.readObject();
		}
	
		protected T _startFence;
		protected T _endFence;
		private static final long serialVersionUID = -5493737856334793068L;
	}

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.JobSchedBasis")
	public static class JobSchedBasis implements Externalizable
	{
		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeObject(_basisNote);

			out.writeObject(_selectedResources);

			out.writeObject(_timingInfo);
			
			out.writeObject(_manualEdits);
		}
	
		@SuppressWarnings({ "unchecked" })
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

			_basisNote = (String)in.readObject();

			_selectedResources = (List<ResourceSelectionInfo>)in.readObject();

			_timingInfo = (TimingSelectionInfo)in.readObject();

			_manualEdits = (ManualSchedEdits)in.readObject();
		}
	
		protected String _basisNote;
		protected List<ResourceSelectionInfo> _selectedResources = new ArrayList<ResourceSelectionInfo>();
		protected TimingSelectionInfo<?> _timingInfo;
		protected ManualSchedEdits _manualEdits;
		private static final long serialVersionUID = -5438102224870154871L;
	}

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ManualSchedEdits")
	public static class ManualSchedEdits implements Externalizable
	{
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_manualStartDate);
			out.writeObject(_manualEndDate);
			out.writeObject(_assignmentEdits);
			out.writeBoolean(_directEdit);
		}
	
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			Object obj = in.readObject();
			_manualStartDate = (ShaiCalendar)obj;
			_manualEndDate = (ShaiCalendar)in.readObject();
			_assignmentEdits = (List<ResourceAssignmentEdit>)in.readObject();
			try {
				_directEdit = in.readBoolean();
			} catch (Exception e) {
				// Keep the default when the flag cannot be read
			}
		}
		
		protected ShaiCalendar _manualStartDate;
		protected ShaiCalendar _manualEndDate;
		
		protected List<ResourceAssignmentEdit> _assignmentEdits;
		
		protected boolean _directEdit=true;
		private static final long serialVersionUID = -6252609979512826816L;
	}

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit")
	public static class ResourceAssignmentEdit implements Externalizable
	{
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_roeId);
			out.writeObject(_origAssignment);
			out.writeObject(_targetAssignment);
			out.writeObject(_quantity);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_roeId = (Identifier)in.readObject();
			_origAssignment = (Identifier)in.readObject();
			_targetAssignment = (Identifier)in.readObject();
			_quantity = (Double)in.readObject();
		}
		
		protected Identifier _roeId;
		protected Identifier _origAssignment;
		protected Identifier _targetAssignment;
		protected Double _quantity;
		private static final long serialVersionUID = 6282518878362722448L;
	}

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.TaskPropertyMap")
	public static class TaskPropertyMap extends SchedulablePropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException 
		{
			super.writeExternal(stream);
			stream.writeInt(_plotNameFlag);
			stream.writeObject(_plotName);
			stream.writeObject(_manualSchedEdits);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			_plotNameFlag = stream.readInt();
			_plotName = (String)stream.readObject();
			_manualSchedEdits = (JobSchedBasis)stream.readObject();
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
		protected int _plotNameFlag = 10;
		protected String _plotName;
		
		public JobSchedBasis _manualSchedEdits;
		private static final long serialVersionUID = 2576677797136319029L;
	}

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ActivityPropertyMap")
	public static class ActivityPropertyMap extends TaskPropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException { 
			super.writeExternal(stream);
			stream.writeInt(_criticalPathElementFlag);
			stream.writeInt(_criticalChainElementFlag);	
			stream.writeObject(_snapshots);
			stream.writeObject(_flow);
			stream.writeObject(_ipNumber);
			stream.writeObject(_risk);
			stream.writeObject(_scheduleMethod);
			stream.writeInt(_schedOrder);
			stream.writeObject(_restrictingResource);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			_criticalPathElementFlag = stream.readInt();
			_criticalChainElementFlag = stream.readInt();
			_snapshots = (Map<String,Snapshot>)stream.readObject();
			_flow = (Identifier)stream.readObject();
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
	    
		protected int _criticalPathElementFlag=10;
		protected int _criticalChainElementFlag=10;
		protected Map<String,Snapshot> _snapshots;
		protected Identifier _flow;
		public String _ipNumber;
		protected Double _risk;
		protected String _scheduleMethod;
		public int _schedOrder;
		protected Identifier _restrictingResource;
		private static final long serialVersionUID = 1397329913982999657L;
	}

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.FlowPropertyMap")
	public static class FlowPropertyMap extends TaskPropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException { 
			super.writeExternal(stream);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
		private static final long serialVersionUID = -801870974131812409L;
	}

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.GlobalInfoElementPropertyMap")
	public static class GlobalInfoElementPropertyMap extends ModelElementPropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException { 
			super.writeExternal(stream);
		}


		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
		private static final long serialVersionUID = -7621315096771244680L;
	}

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.HolidaySetPropertyMap")
	public static class HolidaySetPropertyMap extends ModelElementPropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException { 
			super.writeExternal(stream);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
		private static final long serialVersionUID = 4500866833909835465L;
	}
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ResourceSetPropertyMap")
	public static class ResourceSetPropertyMap extends InheritablePropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException { 
			super.writeExternal(stream);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
		private static final long serialVersionUID = -6346491561074555240L;
	}


	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.SchedulingCalendarPropertyMap")
	public static class SchedulingCalendarPropertyMap extends ModelElementPropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException { 
			super.writeExternal(stream);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
		private static final long serialVersionUID = 1671611395440006590L;
	}
	
	@ConvertedClass(value = "com.drarator.aurora.model.elements.ResourceCombination")
	public static class ResourceCombination implements Convertible, Externalizable
	{
		protected List<Identifier> _requirements;
		protected Double _duration;;
		
		protected boolean _isActive = true;
		
		public ResourceCombination() {}
		
		public ResourceCombination(List<Identifier> requirements) {
			_requirements = requirements;
		}
		
		public void manipulateSavedInfo() {}
		
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_requirements = (List<Identifier>)in.readObject();
			_isActive = in.readBoolean();
			_duration = (Double)in.readObject();
			addConvertible(this);
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_requirements);
			out.writeBoolean(_isActive);
			out.writeObject(_duration);
		}
		
		private static final long serialVersionUID = 6768416083374485827L;
	}
	
	@ConvertedClass(value = "com.drarator.aurora.model.elements.ResourceAssignment")
	public static class ResourceAssignment implements Convertible, Externalizable
	{
	    Object _startDate;
	    Object _endDate;
	    Boolean _isSpatial;
	    Double _quantity;
	    Double _offset;
	    Identifier _resourceId;
	    Identifier _resourceOptionElementId;
	    Identifier _schedId;
	    Boolean _consumer;
	    Integer _comparisonId;
	    
	    public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
	    	_resourceId = (Identifier)in.readObject();
			_resourceOptionElementId = (Identifier)in.readObject();
			_startDate = in.readObject();
			_endDate = in.readObject();
			_quantity = (Double)in.readObject();
			_offset = (Double)in.readObject();
			_isSpatial = (Boolean)in.readObject();
			_schedId = (Identifier)in.readObject();
			_consumer = (Boolean)in.readObject();
			_comparisonId = (Integer)in.readObject();
			FileConverter.addConvertible(this);
		}
	    
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_resourceId);
			out.writeObject(_resourceOptionElementId);
			out.writeObject(_startDate);
			out.writeObject(_endDate);
			out.writeObject(_quantity);
			out.writeObject(_offset);
	    	out.writeObject(_isSpatial);
	    	out.writeObject(_schedId);
	    	out.writeObject(_consumer);
			out.writeObject(_comparisonId);
		}

		public void manipulateSavedInfo() {}
		
		public static final long serialVersionUID = 1138648221;
	}

	@ConvertedClass(value = "com.drarator.aurora.model.elements.calendar.Routine")
	public static class Routine implements Convertible, Externalizable
	{
	  @SuppressWarnings("unchecked")
	  public void readExternal(ObjectInput stream) throws IOException, ClassCastException, ClassNotFoundException
	  {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
	    _start = stream.readObject();
	    _end = stream.readObject();
	    _routinePeriod = stream.readInt();
	    _days = (DailyRoutine[])stream.readObject();
		_availableRoutines = (Set<DailyRoutine>)stream.readObject();
	    FileConverter.addConvertible(this);
	  }
	  
	  public void writeExternal(ObjectOutput stream) throws IOException 
	  {
	    stream.writeObject(_start);
	    stream.writeObject(_end);
	    stream.writeInt(_routinePeriod);
	    stream.writeObject(_days);
		stream.writeObject(_availableRoutines);
	  }
	  
	  public void manipulateSavedInfo() {}
	  
	  protected Object _end;
	  protected Object _start;
	  protected int _routinePeriod;
	  protected DailyRoutine[] _days;
	  protected Set<DailyRoutine> _availableRoutines = new HashSet<DailyRoutine>();
	  public static final long serialVersionUID = -8094059114082103452L;
	}

	@ConvertedClass(value = "com.drarator.aurora.ui.logic.SchedulingGuiDataModel")
	public static class SchedulingGuiDataModel  implements Convertible, Externalizable{

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			int size = (Integer) in.readObject();
			for(int i = 0; i < size; i++){
				Identifier id = (Identifier) in.readObject();
				Point p = (Point) in.readObject();
				addPositionToActivityReadMap(id,p);
			}
		}

		public void addPositionToActivityReadMap(Identifier id, Point p){
			if(_activityReadMap == null){
				_activityReadMap = new HashMap<Identifier, Point>();
			}
			_activityReadMap.put(id, p);
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_activityReadMap.size());
			for(final Iterator<Identifier> keys = _activityReadMap.keySet().iterator(); keys.hasNext(); ){
				Identifier id = keys.next();
				Point pos = _activityReadMap.get(id);
				out.writeObject(id);
				out.writeObject(pos);
			}
		}

		protected Map<Identifier,Point> _activityReadMap;

		public void manipulateSavedInfo() {
		}

		static final long serialVersionUID = -9076155564832284274L;
	}

	@ConvertedClass(value = "com.drarator.aurora.util.machine.StateMachine")
	public static class StateMachine implements Convertible, Externalizable
	{
	  private State _currentState = null;
	  private State _startState = null;
	  private boolean _started = false;
	  private HashMap _states = new HashMap();

	  public StateMachine()
	  {
	  }
	  
	  public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
		  String className = (String)stream.readObject();
		  if (!className.equals(this.getClass().getName())) throw new IOException("Stream object does not match required type");
		  _states = (HashMap)stream.readObject(); 
		  _currentState = (State)stream.readObject();
		  _startState = (State)stream.readObject();
		  _started = stream.readBoolean();
		  
		  FileConverter.addConvertible(this);
	  }

	  public void writeExternal(ObjectOutput stream) throws IOException 
	  {
		  stream.writeObject(getClass().getName());
		  stream.writeObject(_states);
		  stream.writeObject(_currentState);
		  stream.writeObject(_startState);
		  stream.writeBoolean(_started);
	  }
	  
	  public void manipulateSavedInfo() {}
	  
	  public static final long serialVersionUID = -416858599;
	}

	@ConvertedClass(value = "com.drarator.aurora.util.enumeration.StringEnumerationValue")
	public static class StringEnumerationValue implements Convertible, Externalizable
	{
	  public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	  {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
	    _valueName = (String)stream.readObject();
	    _enumerationName = (String)stream.readObject();
	    FileConverter.addConvertible(this);
	  }
	  
	  public void writeExternal(ObjectOutput stream) throws IOException 
	  {
	    stream.writeObject(_valueName);
	    stream.writeObject(_enumerationName);
	  }
	  
	  public void manipulateSavedInfo() {}
	  
	  protected String _valueName;
	  protected String _enumerationName;

	  public static final long serialVersionUID = -9122438178189959255L;
	}

	@ConvertedClass(value = "com.drarator.aurora.util.ShaiCalendar")
	public static class ShaiCalendar extends GregorianCalendar implements Convertible, Externalizable 
	{
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeLong(_time);
		}
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			_time = in.readLong();
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {}
		
		private long _time;
		public static final long serialVersionUID = 1898868295422674008L;
	}

	@ConvertedClass(value = "com.drarator.aurora.model.elements.SnapshotName")
	public static class SnapshotName implements Convertible, Externalizable
	{
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_uniqueId);
			out.writeObject(_date);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			_name = (String)in.readObject();
			_uniqueId = (String)in.readObject();
			_date = (ShaiCalendar)in.readObject();
		}
		
		public void manipulateSavedInfo() {}
		
		private String _uniqueId;
		private String _name;
		private ShaiCalendar _date;
		private static final long serialVersionUID = 6325470987435l;
	}

	@ConvertedClass(value = "com.drarator.aurora.filing.filer.FileInfo")
	public static class FileInfo implements Convertible, Externalizable
	{
		public void writeExternal(ObjectOutput out) throws IOException {
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			addConvertible(this);
		}

		public void manipulateSavedInfo() {}
		
		static final long serialVersionUID = 7430841734726745969L;
	}

	@ConvertedClass(value = "com.drarator.aurora.database.ModelInfo")
	public static class ModelInfo extends FileInfo {
		
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeObject(name);
			out.writeObject(modelId);
			out.writeObject(idDispenserCounter);
			out.writeObject(currentUsers);
		}
		
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			name = (String) in.readObject();
			modelId = (Long) in.readObject();
			idDispenserCounter = (Integer) in.readObject();
			currentUsers = (List<String>) in.readObject();
			
			addConvertible(this);
		}

		private String name;
		private Long modelId;
		private Integer idDispenserCounter;
		private List<String> currentUsers;
		
		private static final long serialVersionUID = -5513771332751214725L;
	}
}
