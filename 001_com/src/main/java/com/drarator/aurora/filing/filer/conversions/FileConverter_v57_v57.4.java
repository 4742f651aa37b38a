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

// Nested conversion classes for model elements, calendars, resources, state machines and file info,
// which read and write their saved forms during a file conversion.
public class FileConverter_v57_v57 extends FileConverter {
    
    @ConvertedClass("com.drarator.aurora.model.elements.Snapshot")
    public static class Snapshot
    implements FileConverter.Convertible,Externalizable {

        protected Map<String, Object> params;
        public static final long serialVersionUID = 671675738912232585L;

        public void writeExternal(ObjectOutput out) throws
                IOException {
            out.writeObject(params);
        }

        public void readExternal(ObjectInput in) throws
                IOException, ClassNotFoundException {
            params = (Map<String, Object>) in.readObject();
            addConvertible(this);
        }

        public void manipulateSavedInfo() {
        }
    }

    @ConvertedClass("com.drarator.aurora.model.elements.properties.JobSchedBasis$ResourceSelectionInfo")
    public static class ResourceSelectionInfo
    implements Externalizable {
		private static final long serialVersionUID = -2132745909427850897L;
		Identifier _rsrcId;
    	String _rsrcName;
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_rsrcId);
			out.writeObject(_rsrcName);
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_rsrcId = (Identifier) in.readObject();
			_rsrcName = (String) in.readObject();
		}
    	
    }

    @ConvertedClass("com.drarator.aurora.model.elements.properties.JobSchedBasis$TimingSelectionInfo")
    public static class TimingSelectionInfo<T> 
    implements Externalizable{
		private static final long serialVersionUID = -5493737856334793068L;
		protected T _startFence;
		protected T _endFence;
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_startFence);
			out.writeObject(_endFence);
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_startFence = (T) in.readObject();
			_endFence = (T) in.readObject();
		}

    }
    
    @ConvertedClass("com.drarator.aurora.model.elements.properties.JobSchedBasis")
    public static class JobSchedBasis implements Externalizable{
		private static final long serialVersionUID = -5438102224870154871L;
		protected String _basisNote;
		protected List<ResourceSelectionInfo> _selectedResources = new ArrayList<ResourceSelectionInfo>();
		protected TimingSelectionInfo<?> _timingInfo;
		protected ManualSchedEdits _manualEdits;
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_basisNote);
			out.writeObject(_selectedResources);
			out.writeObject(_timingInfo);
			out.writeObject(_manualEdits);
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_basisNote = (String) in.readObject();
			_selectedResources = (List<ResourceSelectionInfo>) in.readObject();
			_timingInfo = (TimingSelectionInfo<?>) in.readObject();
			try{
				_manualEdits = (ManualSchedEdits) in.readObject();
			}
			catch(Exception e){
				_manualEdits = null;
			}
		}
		
    }
    
	@ConvertedClass("com.drarator.aurora.model.elements.properties.ManualSchedEdits")
	public static class ManualSchedEdits 
	implements Externalizable{
		private static final long serialVersionUID = -6252609979512826816L;
		protected ShaiCalendar _manualStartDate;
		protected ShaiCalendar _manualEndDate;
		protected List<ResourceAssignmentEdit> _assignmentEdits;
		protected boolean _directEdit = true;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_manualStartDate);
			out.writeObject(_manualEndDate);
			out.writeObject(_assignmentEdits);
			out.writeBoolean(_directEdit);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_manualStartDate = (ShaiCalendar) in.readObject();
			_manualEndDate = (ShaiCalendar) in.readObject();
			_assignmentEdits = (List<ResourceAssignmentEdit>) in.readObject();
			// older files may not contain the direct edit flag
			try{
				_directEdit = in.readBoolean();
			}
			catch(Exception e){
			}
			
		}
	
	}
    
    @ConvertedClass("com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit")
    public static class ResourceAssignmentEdit 
    implements Externalizable {
		private static final long serialVersionUID = 6282518878362722448L;
		protected Identifier _roeId;
		protected Identifier _origAssignment;
		protected Identifier _targetAssignment;
		protected Double _quantity;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_roeId);
			out.writeObject(_origAssignment);
			out.writeObject(_targetAssignment);
			out.writeObject(_quantity);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_roeId = (Identifier) in.readObject();
			_origAssignment = (Identifier) in.readObject();
			_targetAssignment = (Identifier) in.readObject();
			_quantity = (Double) in.readObject();
		}
    }
    
	@ConvertedClass("com.drarator.aurora.model.elements.properties.TaskPropertyMap")
	public static class TaskPropertyMap 
	extends SchedulablePropertyMap
	implements FileConverter.Convertible, Externalizable {
		private static final long serialVersionUID = 2576677797136319029L;
		protected int _plotNameFlag = 10;
		protected String _plotName;
		public JobSchedBasis _manualSchedEdits;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			stream.writeInt(_plotNameFlag);
			stream.writeObject(_plotName);
			stream.writeObject(_manualSchedEdits);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			
			_plotNameFlag = stream.readInt();
			_plotName = (String) stream.readObject();
			// older files store the manual edits directly instead of a JobSchedBasis
			Object manualEdits = stream.readObject();
			if(manualEdits instanceof JobSchedBasis){
				_manualSchedEdits = (JobSchedBasis) manualEdits;
			}
			else if(manualEdits instanceof ManualSchedEdits){
				_manualSchedEdits = new JobSchedBasis();
				_manualSchedEdits._manualEdits = (ManualSchedEdits) manualEdits;
			}
			
			addConvertible(this);
		}
	
		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

	}
    
	@ConvertedClass("com.drarator.aurora.model.elements.properties.ActivityPropertyMap")
    public static class ActivityPropertyMap 
    extends TaskPropertyMap
    implements FileConverter.Convertible, Externalizable {

		private static final long serialVersionUID = 1397329913982999657L;
		protected int _criticalPathElementFlag = 10;
		protected int _criticalChainElementFlag = 10;
		protected Map<String,Snapshot> _snapshots;
		protected Identifier _flow;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			stream.writeInt(_criticalPathElementFlag);
			stream.writeInt(_criticalChainElementFlag);
			stream.writeObject(_snapshots);
			stream.writeObject(_flow);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			_criticalPathElementFlag = stream.readInt();
			_criticalChainElementFlag = stream.readInt();
			_snapshots = (Map<String, Snapshot>) stream.readObject();
			_flow = (Identifier) stream.readObject();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
    }
    
	@ConvertedClass("com.drarator.aurora.model.elements.properties.FlowPropertyMap")
    public static class FlowPropertyMap 
    extends TaskPropertyMap
    implements FileConverter.Convertible, Externalizable {
		private static final long serialVersionUID = -801870974131812409L;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
    }
    
	@ConvertedClass("com.drarator.aurora.model.elements.properties.GlobalInfoElementPropertyMap")
	public static class GlobalInfoElementPropertyMap 
	extends ModelElementPropertyMap
	implements FileConverter.Convertible, Externalizable {
		private static final long serialVersionUID = -7621315096771244680L;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
    }
    
	@ConvertedClass("com.drarator.aurora.model.elements.properties.HolidaySetPropertyMap")
	public static class HolidaySetPropertyMap 
	extends ModelElementPropertyMap
	implements FileConverter.Convertible, Externalizable {
		private static final long serialVersionUID = 4500866833909835465L;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
    }
    
	@ConvertedClass("com.drarator.aurora.model.elements.properties.ResourceSetPropertyMap")
	public static class ResourceSetPropertyMap 
	extends InheritablePropertyMap
	implements FileConverter.Convertible, Externalizable {
		private static final long serialVersionUID = -6346491561074555240L;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
    }
    
	@ConvertedClass("com.drarator.aurora.model.elements.properties.SchedulingCalendarPropertyMap")
	public static class SchedulingCalendarPropertyMap 
	extends ModelElementPropertyMap
	implements FileConverter.Convertible, Externalizable {

		private static final long serialVersionUID = 1671611395440006590L;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
    }
    
    @ConvertedClass("com.drarator.aurora.model.elements.ResourceCombination")
    public static class ResourceCombination
    implements FileConverter.Convertible,Externalizable {

        private static final long serialVersionUID = 6768416083374485827L;
        protected List<Identifier> _requirements;
        protected Double _duration;

        public ResourceCombination() {
        }

        public ResourceCombination(List<Identifier> requirements) {
            _requirements = requirements;
        }


        public void manipulateSavedInfo() {
        }

        public void readExternal(ObjectInput in) throws
                IOException, ClassNotFoundException {
            _requirements = (List<Identifier>) in.readObject();
            _isActive = in.readBoolean();
            _duration = (Double) in.readObject();
            addConvertible(this);
        }

        public void writeExternal(ObjectOutput out) throws
                IOException {
            out.writeObject(_requirements);
            out.writeBoolean(_isActive);
            out.writeObject(_duration);
        }
        protected boolean _isActive = true;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.ResourceAssignment")
    public static class ResourceAssignment 
    implements FileConverter.Convertible,Externalizable {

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
        
        public static final long serialVersionUID = 1138648221L;


    @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
                if (DEBUG_CONVERSION)
    			System.out.println("Processing " + getClass().getName());
            _resourceId = (Identifier) in.readObject();
            _resourceOptionElementId = (Identifier) in.readObject();
            _startDate = in.readObject();
            _endDate = in.readObject();
             _quantity = (Double) in.readObject();
     _offset = (Double) in.readObject();
    _isSpatial = (Boolean) in.readObject();
    _schedId = (Identifier) in.readObject();
    _consumer = (Boolean) in.readObject();
    _comparisonId = (Integer) in.readObject();
    addConvertible(this);
        }


    @Override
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

    @Override
        public void manipulateSavedInfo() {
        }
    }

    @ConvertedClass("com.drarator.aurora.model.elements.calendar.Routine")
    public static class Routine 
    implements FileConverter.Convertible, Externalizable {
        
        protected Object _end;
        protected Object _start;
        protected int _routinePeriod;
        protected DailyRoutine[] _days;
        protected Set<DailyRoutine> _availableRoutines = new HashSet<DailyRoutine>();
        
        public static final long serialVersionUID = -8094059114082103452L;

        public Routine(){

        }

    @Override
        public void readExternal(ObjectInput stream) throws IOException,
        ClassCastException, ClassNotFoundException {
            if (DEBUG_CONVERSION)
    			System.out.println("Processing " + getClass().getName());
            _start = stream.readObject();
            _end = stream.readObject();
            _routinePeriod = stream.readInt();
            _days = (DailyRoutine[]) stream.readObject();
            _availableRoutines = (Set<DailyRoutine>) stream.readObject();
            addConvertible(this);
        }

    @Override
        public void writeExternal(ObjectOutput stream) throws IOException {
            stream.writeObject(_start);
            stream.writeObject(_end);
            stream.writeInt(_routinePeriod);
            stream.writeObject(_days);
            stream.writeObject(_availableRoutines);
        }

    public void manipulateSavedInfo() {
        }
        
    }
    
    @ConvertedClass("com.drarator.aurora.ui.logic.SchedulingGuiDataModel")
    public static class SchedulingGuiDataModel 
    implements FileConverter.Convertible,Externalizable {
        
	protected Map<Identifier,Point> _activityReadMap;
	static final long serialVersionUID = -9076155564832284274L;

	public SchedulingGuiDataModel(){
	}

    public void readExternal(ObjectInput in)
                        throws IOException, ClassNotFoundException {
            if (DEBUG_CONVERSION)
    			System.out.println("Processing " + getClass().getName());
        int size = (Integer) in.readObject();
        for (int i = 0; i < size; i++) {
            Identifier id = (Identifier) in.readObject();
            Point obj = (Point) in.readObject();
            addPositionToActivityReadMap(id, obj);
        }
    }

    public void addPositionToActivityReadMap(Identifier id, Point pos) {
        if (_activityReadMap == null)
            _activityReadMap = new HashMap<Identifier, Point>();
        _activityReadMap.put(id, pos);
    }
	
	public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(_activityReadMap.size());
            Iterator keys = _activityReadMap.keySet().iterator();
            while (keys.hasNext()) {
                Identifier id = (Identifier) keys.next();
                Point pos = _activityReadMap.get(id);
                out.writeObject(id);
                out.writeObject(pos);
            }
	}

        public void manipulateSavedInfo() {
        }
}    

    @ConvertedClass("com.drarator.aurora.util.machine.StateMachine")
    public static class StateMachine
    implements FileConverter.Convertible, Externalizable {
        
        private State _currentState = null;
        private State _startState = null;
        private boolean _started = false;
        public static final long serialVersionUID = -416858599L;
        private HashMap _states = new HashMap();

        public void readExternal(ObjectInput stream)
        throws IOException, ClassNotFoundException {
            if (DEBUG_CONVERSION)
                System.out.println("Processing " + getClass().getName());
            String className = (String)stream.readObject();
            if (!className.equals(
                    this.getClass().getName()))
                throw new IOException(
                        "Stream object does not match required type");
            _states = (HashMap)stream.readObject();
            _currentState = (State)stream.readObject();
            _startState = (State)stream.readObject();
            _started = stream.readBoolean();
            addConvertible(this);
        }

        public void writeExternal(ObjectOutput stream)
        throws IOException {
            stream.writeObject(this.getClass().getName());
            stream.writeObject(_states);
            stream.writeObject(_currentState);
            stream.writeObject(_startState);
            stream.writeBoolean(_started);
        }

        @Override
        public void manipulateSavedInfo() {
        }
        
        
    }

    @ConvertedClass("com.drarator.aurora.util.enumeration.StringEnumerationValue")
    public static class StringEnumerationValue
    implements FileConverter.Convertible, Externalizable {
        public static final long serialVersionUID = -9122438178189959255L;
        protected String _enumerationName;
        protected String _valueName;
        
	/**
	 * Constructor for read/writeExternal
	 */
	public StringEnumerationValue(){
	}
	
    @Override
	public void readExternal(ObjectInput stream)
	throws IOException, ClassNotFoundException {
            if (DEBUG_CONVERSION)
    			System.out.println("Processing " + getClass().getName());
		_valueName = (String)stream.readObject();
		_enumerationName = (String)stream.readObject();
                addConvertible(this);
	}

    @Override
	public void writeExternal(ObjectOutput stream)
	throws IOException {
		stream.writeObject(_valueName);
		stream.writeObject(_enumerationName);
	}

        public void manipulateSavedInfo() {
        }
    }
    
    @ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
    public static class ShaiCalendar 
    extends GregorianCalendar
    implements FileConverter.Convertible, Externalizable {

        private long _time;
        public static final long serialVersionUID = 1898868295422674008L;
        

        public ShaiCalendar(
        ) {

        }


    @Override
        public void writeExternal(ObjectOutput out)
        throws IOException {
            out.writeLong(_time);
        }


    @Override
        public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException {
            if (DEBUG_CONVERSION)
              System.out.println("Processing " + getClass().getName());
            _time = in.readLong();
            addConvertible(this);
        }

        public void manipulateSavedInfo() {
        }
    }
    
    @ConvertedClass("com.drarator.aurora.model.elements.SnapshotName")
    public static class SnapshotName 
    implements FileConverter.Convertible, Externalizable {

        private String _uniqueId;
        private String _name;
        private ShaiCalendar _date;
        private static final long serialVersionUID = 6325470987435L;

        public void writeExternal(ObjectOutput out)
        throws IOException {
            out.writeObject(_name);
            out.writeObject(_uniqueId);
            out.writeObject(_date);
        }


    @Override
        public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException {
            if (DEBUG_CONVERSION)
                System.out.println("Processing " + getClass().getName());
            _name = (String) in.readObject();
            _uniqueId = (String) in.readObject();
            _date = (ShaiCalendar) in.readObject();
        }

        public void manipulateSavedInfo() {}
    }
    
    @ConvertedClass("com.drarator.aurora.filing.filer.FileInfo")
	public static class FileInfo 
	implements Convertible,Externalizable {
		
		static final long serialVersionUID = 7430841734726745969L;

		@Override
		public void manipulateSavedInfo() {			
		}
		
			@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {			
			addConvertible(this);
		}
			
			@Override
		public void writeExternal(ObjectOutput out) throws IOException {
		}
		
	}
	
    @ConvertedClass("com.drarator.aurora.database.ModelInfo")
	public static class ModelInfo 
	extends FileInfo { 

		private static final long serialVersionUID = -5513771332751214725L;
		private Long modelId; 
		private String name; 
		private Integer idDispenserCounter; 
		private List<String> currentUsers; 
		public ModelInfo () { } 
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException { 
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(modelId); 
			out.writeObject(idDispenserCounter); 
			out.writeObject(currentUsers);
		} 
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException { 
			super.readExternal(in);
			name = (String) in.readObject();
			modelId = (Long) in.readObject(); 
			idDispenserCounter = (Integer) in.readObject();
			currentUsers = (List<String>) in.readObject();
			addConvertible(this); 
		} 
	} 
}
