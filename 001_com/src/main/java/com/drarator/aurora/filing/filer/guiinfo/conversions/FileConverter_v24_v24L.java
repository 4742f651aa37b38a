/*
 * Mirrors the object graph of a saved v24 document with nested Externalizable and Serializable
 * classes. Each class reads and writes its stream slots in the same order, so an object read from
 * a v24 stream can be written straight back out. Most classes pass every slot through unchanged.
 * LabelConfiguration reads two fewer slots than it writes and fills them with defaults, and
 * FileInfo can skip one optional slot on read. Every override calls super first, so superclass
 * slots always come before subclass slots. Several classes hand themselves to addConvertible, but
 * their manipulateSavedInfo bodies here are empty.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinitionProperties;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.interfaces.cmad.areas.PersistentPosition;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Converts documents saved in the v24 format to the v24L format.
 */
public class FileConverter_v24_v24L extends FileConverter {
	
	// ********************************************************************************************
	// INNER CLASSES
	// ********************************************************************************************
	
	static class ControlCodeRequest implements Externalizable
	{
		/**
		 * Enum constants travel by name in a serialization stream, so these names must match the
		 * names in saved data; reordering constants does not change the stream, but renaming one
		 * does.
		 */
		public enum PosOption { NONE, ALL, SELECT }
		/**
		 * Must equal the UID recorded in the stream for this class, otherwise reading throws
		 * InvalidClassException; the same holds for every serialVersionUID in this file.
		 */
		private static final long serialVersionUID = -792862783022647397L;
		@SuppressWarnings("unused")
		private int _controlCodeName;
		@SuppressWarnings("unused")
		private List<PersistentPosition> _selPositions;
		@SuppressWarnings("unused")
		private PosOption _selectedOption;
		
		/**
		 * Externalizable needs a public no-arg constructor: the stream creates the instance
		 * through it and only then calls readExternal to fill the fields.
		 */
		public ControlCodeRequest() {}

		/**
		 * The control code is read with readInt, so it is primitive block data rather than an
		 * object slot. writeExternal must use writeInt at the same position, or every later
		 * readObject falls out of step.
		 */
		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_controlCodeName = in.readInt();
			_selPositions = (List<PersistentPosition>) in.readObject();
			_selectedOption = (PosOption) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeInt( _controlCodeName );
			out.writeObject( _selPositions );
			out.writeObject( _selectedOption );
		}
	}

	public enum PlotType { PERT, GANTT, SPATIAL, HISTOGRAM };
	
	/**
	 * Read back by QueryFilter through readObject. Enum values are stored by constant name, so
	 * removing or renaming a constant that an older stream uses makes that stream fail to load.
	 * Adding or reordering constants is harmless to the stream.
	 */
	enum QueryRelationType {
		EQUALS,					// ==
		LESS_THAN,				// <
		LESS_THAN_OR_EQUAL_TO,	// <=
		GREATER_THAN,			// >
		GREATER_THAN_OR_EQUAL_TO, // >=
		NOT_EQUAL,				// !=
		CONTAINS,
		DOES_NOT_CONTAIN,
		MATCHES,
		IDS_CONTAIN,
		STARTS_WITH,
		ENDS_WITH,
		ASSIGNMENTS_CONTAIN,
		ASSIGNMENTS_MATCH_CRITERIA,
		REQUIREMENTS_CONTAIN,
		REQUIREMENTS_MATCH_CRITERIA,
		LIST_LENGTH_EQUAL,
		TIME_BEFORE,
		TIME_AFTER,
		CONSTRAINTS_INCLUDE,
		CONSTRAINT_PRED_INCLUDE,
		CONSTRAINT_SUCC_INCLUDE,
		CONSTRAINTS_MATCH_CRITERIA,
		CONSTRAINT_PRED_MATCH_CRITERIA,
		CONSTRAINT_SUCC_MATCH_CRITERIA,
		CONSTRAINT_OF_TYPE,
		CONSTRAINT_ANY,
		CONSTRAINT_PRED_ANY,
		CONSTRAINT_SUCC_ANY,
		CONSTRAINT_PROPERTIES_MATCH_CRITERIA,
		ANY_CONFLICT,
		RESOURCE_CONFLICT,
		CONSTRAINT_CONFLICT,
		ANY_CONFLICT_WITH,
		RESOURCE_CONFLICT_WITH,
		CONSTRAINT_CONFLICT_WITH,
		USER_ATTRIBUTES_EQUALS,
		USER_ATTRIBUTES_LESS_THAN,
		USER_ATTRIBUTES_GREATER_THAN,
		USER_ATTRIBUTES_NOT_EQUAL,
		USER_ATTRIBUTES_CONTAINS,
		USER_ATTRIBUTES_STARTS_WITH,
		USER_ATTRIBUTES_MATCHES,
		USER_ATTRIBUTES_ENDS_WITH,
		FLOW_PROPERTY_EQUALS,
		FLOW_PROPERTY_LESS_THAN,
		FLOW_PROPERTY_GREATER_THAN,
		FLOW_PROPERTY_NOT_EQUAL,
		MATCHES_CRITERIA,
		HAS_STATUS,
		DOES_NOT_HAVE_STATUS,
		IS_IN_TOP_PERCENT
	 }
	 
	/**
	 * Holds document metadata. Its stream order is set by the method bodies, not by field
	 * declarations: description, status and type come first, then save time, saver, time zone, the
	 * scheduled flag, three counts, the line-number set, program, and the two batch timestamp
	 * maps.
	 */
	static class FileInfo implements Externalizable {
		private static final long serialVersionUID = 7430841734726745969L;

		private String _description;		
		@SuppressWarnings("unused")
		private Date _lastSavedTime;		
		private String _lastSavedBy;		
		private Boolean _scheduled;		
		private Integer _flowTime;		
		private Integer _jobCount;
		private Integer _resourceCount;		
		private String _fileStatus;	
		private String _fileType;		
		private Set<Pair<Integer, Integer>> _controlStationLineNumbers;		
		private String _program;		
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchCreateModTimes;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchUpdateModTimes;		
		@SuppressWarnings("unused")
		private String _timeZone;

		public FileInfo() {}

		/**
		 * The slot after the time zone is optional. If it is null or a Boolean, it becomes the
		 * scheduled flag; otherwise that object is discarded and the next slot is read as the
		 * flag. For example, time zone, a String, then TRUE yields _scheduled TRUE with the String
		 * dropped. If the skipped slot is followed by a non-Boolean, the cast throws
		 * ClassCastException.
		 */
		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_description = (String) in.readObject();
			_fileStatus = (String) in.readObject();
			_fileType = (String) in.readObject();
			_lastSavedTime = (Date) in.readObject();
			_lastSavedBy = (String) in.readObject();
			
			_timeZone = (String) in.readObject();
			Object next = in.readObject();
			if( next == null || next instanceof Boolean ) {
				_scheduled = (Boolean) next;
			}
			else {
				_scheduled = (Boolean) in.readObject();
			}
			
			_flowTime = (Integer) in.readObject();
			_jobCount = (Integer) in.readObject();
			_resourceCount = (Integer) in.readObject();
			// The cast is to HashSet rather than Set, so the saved set must be a HashSet or this
			// line throws ClassCastException.
			_controlStationLineNumbers = (HashSet<Pair<Integer, Integer>>) in.readObject();
			_program = (String) in.readObject();
			// Both batch maps are keyed by Pair of two Integers. Pair's fields are erased
			// generics, so the Integer types are not checked here, only the map itself.
			_batchCreateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>) in.readObject();
			_batchUpdateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>) in.readObject();
		}

		/**
		 * The scheduled flag is written directly after the time zone, with no extra slot in
		 * between. A stream produced here therefore always takes the first branch of readExternal
		 * when read back.
		 */
		public void writeExternal( ObjectOutput stream ) throws IOException {
			stream.writeObject( _description );
			stream.writeObject( _fileStatus );
			stream.writeObject( _fileType );
			stream.writeObject( _lastSavedTime );
			stream.writeObject( _lastSavedBy );
			
			stream.writeObject( _timeZone );
			stream.writeObject( _scheduled );
			stream.writeObject( _flowTime );
			stream.writeObject( _jobCount );
			stream.writeObject( _resourceCount );
			stream.writeObject( _controlStationLineNumbers );
			stream.writeObject( _program );
			stream.writeObject( _batchCreateModTimes );
			stream.writeObject( _batchUpdateModTimes );
		}
	}
	
	/**
	 * Appends four slots after all FileInfo slots. The name is written before modelId even though
	 * it is declared after it.
	 */
	static class ModelInfo extends FileInfo {
		
		private static final long serialVersionUID = -5513771332751214725L;
		
		@SuppressWarnings("unused")
		private Long modelId;
		@SuppressWarnings("unused")
		private String name;		
		@SuppressWarnings("unused")
		private Integer idDispenserCounter;		
		@SuppressWarnings("unused")
		private List<String> currentUsers;
		
		public ModelInfo() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(modelId);
			out.writeObject(idDispenserCounter);
			out.writeObject(currentUsers);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Must run first, because the FileInfo slots precede the model slots in the stream;
			// reading them later would cast the description string to Long.
			super.readExternal(in);
			name = (String) in.readObject();
			modelId = (Long) in.readObject();
			idDispenserCounter = (Integer) in.readObject();
			currentUsers = (List<String>) in.readObject();
		}
	}
	
	/**
	 * Groups three nested preference objects, each of which writes its own record; a null in any
	 * slot round-trips as null.
	 */
	static class UserPreferences implements Externalizable
	{
		private static final long serialVersionUID = -1589661450186064948L;
		
		@SuppressWarnings("unused")
		private SelectedPreferences selectedPrefs;
		@SuppressWarnings("unused")
		private PassivePreferences passivePrefs;
		@SuppressWarnings("unused")
		private AnalysisPreferences analysisPrefs;
		
		public UserPreferences() {}

		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( selectedPrefs );
			out.writeObject( passivePrefs );
			out.writeObject( analysisPrefs );
		}

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			selectedPrefs = (SelectedPreferences) in.readObject();
			passivePrefs = (PassivePreferences) in.readObject();
			analysisPrefs = (AnalysisPreferences) in.readObject();
		}
		
	}
	
	/**
	 * Two strategy objects go through writeObject, then two ints and a boolean go out as primitive
	 * data, so the types of these write calls must match the read calls exactly.
	 */
	static class SelectedPreferences implements Externalizable
	{
		private static final long serialVersionUID = 299345328643993672L;
		
		@SuppressWarnings("unused")
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
		@SuppressWarnings("unused")
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;
		
		@SuppressWarnings("unused")
		private int schedulingProgressFrequency;
		@SuppressWarnings("unused")
		private int schedulingUpdateFrequency;
		@SuppressWarnings("unused")
		private boolean capacityEditorCalendric;
		
		public SelectedPreferences() {}
		
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( saveDestination );
			out.writeObject( loadSource );
			
			out.writeInt( schedulingProgressFrequency );
			out.writeInt( schedulingUpdateFrequency );
			out.writeBoolean( capacityEditorCalendric );
		}

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			
			schedulingProgressFrequency = in.readInt();
			schedulingUpdateFrequency = in.readInt();
			capacityEditorCalendric = in.readBoolean();
		}
	}
	
	/**
	 * Holds the recent-file list, the print attribute set, a string, the window bounds rectangle
	 * and a maximized flag. The flag is the only primitive slot and comes last.
	 */
	static class PassivePreferences implements Externalizable
	{

		private static final long serialVersionUID = -8006836360296418516L;

		@SuppressWarnings("unused")
		private List<RecentFile> _recentFiles;
		@SuppressWarnings("unused")
		private PrintRequestAttributeSet _printAttributes;
		@SuppressWarnings("unused")
		private String _psName;
		@SuppressWarnings("unused")
		private Rectangle _windowBounds;
		@SuppressWarnings("unused")
		private boolean _maximized;
		
		public PassivePreferences() {}
		
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _recentFiles );
			out.writeObject( _printAttributes );
			out.writeObject( _psName );
			out.writeObject( _windowBounds );
			out.writeBoolean( _maximized );
		}

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_recentFiles = (List<RecentFile>) in.readObject();
			_printAttributes = (PrintRequestAttributeSet) in.readObject();
			_psName = (String) in.readObject();
			_windowBounds = (Rectangle) in.readObject();
			_maximized = in.readBoolean();
		}
		
	}

	/**
	 * Writes and reads nothing, so its record in the stream carries only the class descriptor.
	 * Giving it fields would need matching slots that existing streams do not contain.
	 */
	static class AnalysisPreferences implements Externalizable
	{

		private static final long serialVersionUID = 1L;

		public AnalysisPreferences() {}
		
		public void writeExternal( ObjectOutput out ) throws IOException {}

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {}
		
	}
	
	/**
	 * Uses default serialization rather than Externalizable. Fields are matched by name and type
	 * against the class descriptor in the stream, and the constructor that runs is that of the
	 * first non-serializable superclass, Object, not this one.
	 */
	static class RecentFile implements Serializable
	{
		private static final long serialVersionUID = 5117906655823120L;

		@SuppressWarnings("unused")
		private String _fileName;
		@SuppressWarnings("unused")
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;
		
		public RecentFile() {}
	}
	
	/**
	 * The HibernateRoot part comes first in the stream, then name, user name and the packet list.
	 * Each packet is some UIStatePacket subclass and restores itself through its own readExternal
	 * while the list is being read.
	 */
	static class UISessionState extends HibernateRoot implements Externalizable {
		
		private static final long serialVersionUID = -7310059376976808227L;

		// Context state
		// =================================================================
		
		@SuppressWarnings("unused")
		private List<UIStatePacket> _sessionPackets;
		@SuppressWarnings("unused")
		private String _name;
		@SuppressWarnings("unused")
		private String _userName;
		
		// Constructor
		// =================================================================
		
		public UISessionState() {}

		// Serialization
		// =================================================================
		
		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			_name = (String) in.readObject();
			_userName = (String) in.readObject();
			_sessionPackets = (List<UIStatePacket>) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			out.writeObject( _name );
			out.writeObject( _userName );
			out.writeObject( _sessionPackets );
		}
		
	}

		// Collaborating classes
		// ==============================================================
		
	static class PersistentGuiActivityData implements Externalizable
	{
		/**
		 * Stores a point and then a polyline list, both as object slots, so either can be null and
		 * round-trips as null.
		 */
		private static final long serialVersionUID = -5150861440018658538L;
		
		@SuppressWarnings("unused")
		Point point; List<PolylineEntry> polylines;
		
		public PersistentGuiActivityData() {}
		
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject(point); out.writeObject(polylines);
		}

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			// Both reads sit on one line but keep the point-then-polylines order, which must match
			// writeExternal.
			point = (Point) in.readObject(); polylines = (List<PolylineEntry>) in.readObject();
		}
	}
	
	/**
	 * Ties a list of points to an ElementRepresentative; the representative is written first.
	 */
	static class PolylineEntry implements Externalizable
	{
		private static final long serialVersionUID = -32837370398379L;
		public ElementRepresentative _representative;
		public List<Point> _points;
		
		public PolylineEntry(){}
		
		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_representative = (ElementRepresentative) in.readObject();
			_points = (List<Point>) in.readObject();
		}
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _representative );
			out.writeObject( _points );
		}
		
    }
    
    /**
     * Base of every tab and plot state. Every subclass calls super first, so these two strings are
     * the first slots of every subclass record.
     */
    static class UIPluginState implements Externalizable {
    	
    	private static final long serialVersionUID = 3382707703367559707L;
		public String _className;
		public String _tabTitle;
		
		public UIPluginState() {}
		
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _className );
			out.writeObject( _tabTitle );
		}

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_className = (String) in.readObject();
			_tabTitle = (String) in.readObject();
		}
    }
    
    /**
     * Adds five object slots after the base strings. PlotDefinition and MarkupState are
     * application types rather than nested mirrors, so their part of the stream is whatever those
     * classes define.
     */
    static class SchedulingPlotState extends UIPluginState {
    	
		private static final long serialVersionUID = -4793816713699165983L;

    	public CriteriaModel criteria;
    	public LabelManager manager = null;
    	public PlotDefinition definition = null;
    	
    	protected MarkupState markupState;
    	protected PlotLegendState plotLegendState;
    	
    	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			criteria = (CriteriaModel) in.readObject();
			manager = (LabelManager) in.readObject();
			definition = (PlotDefinition) in.readObject();
			
			markupState = (MarkupState) in.readObject();
			plotLegendState = (PlotLegendState) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			out.writeObject( criteria );
			out.writeObject( manager );
			out.writeObject( definition );
			
			out.writeObject( markupState );
			out.writeObject( plotLegendState );
		}
    }
    
    /**
     * After the scheduling slots come the position map, then x and y scale as doubles, the
     * all-flows flag, the halo criteria, the halo sync flag, the minimum depth int and the
     * constraint configuration. Primitive and object slots interleave here, so any change to one
     * write call needs the matching read at the same position.
     */
    static class PertPlotState extends SchedulingPlotState {
    	
		private static final long serialVersionUID = 7671755558449026126L;

		// Plot state
		// =================================================================
		
		public Map<Identifier, PersistentGuiActivityData> positionMap;
    	
    	public double xScale;
    	public double yScale;
    	public boolean allFlows;
    	public CriteriaModel haloCriteriaModel;
    	public boolean haloCmIsSynched;
    	public int minContextDepth;
    	public ConstraintDisplayConfiguration _constraintConfiguration;
    	
    	// Constructors
    	// =================================================================
    	
    	public PertPlotState() {}
    	
    	// Serialization
    	// =================================================================

    	@SuppressWarnings("unchecked")
    	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			// Keys are Identifier objects, each of which serializes as a single boxed Integer.
			// Values are PersistentGuiActivityData records.
			positionMap = (Map<Identifier, PersistentGuiActivityData>) in.readObject();
			
			xScale = in.readDouble();
			yScale = in.readDouble();
			
			allFlows = in.readBoolean();
			haloCriteriaModel = (CriteriaModel) in.readObject();
			haloCmIsSynched = in.readBoolean();
			
			minContextDepth = in.readInt();
			_constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			
			out.writeObject( positionMap );
			out.writeDouble( xScale );
			out.writeDouble( yScale );
			
			out.writeBoolean( allFlows );
			out.writeObject( haloCriteriaModel );
			out.writeBoolean( haloCmIsSynched );
			
			out.writeInt( minContextDepth );
			out.writeObject( _constraintConfiguration );
		}
    }
    
    // PERT plot state that additionally carries entity grouping data.
    static class BoeingPertPlotState extends PertPlotState {
    	
		/**
		 * Its record is a complete PERT record followed by one grouping slot.
		 */
		private static final long serialVersionUID = -1655232784990119937L;

		// Plot state
		// =================================================================
		
		public EntityGroupingData _entityGroupingData;
    	
    	// Constructors
    	// =================================================================
    	
    	public BoeingPertPlotState() {}
    	
    	// Serialization
    	// =================================================================

    	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			// The grouping slot is read last, after every PERT slot, mirroring writeExternal.
			_entityGroupingData = (EntityGroupingData) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			
			out.writeObject( _entityGroupingData );
		}
    }
    
    /**
     * Maps element identifiers to Integer group values, written as one map object.
     */
    static class EntityGroupingData implements Externalizable {
    	
		private static final long serialVersionUID = -990429233880543233L;
		
		private Map<Identifier, Integer> _groupMap;
    	
		public EntityGroupingData() {}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_groupMap = (Map<Identifier, Integer>) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _groupMap );
		}
    }
    
    /**
     * The HibernateRoot part comes first, then name, user name, the label list and the tip object.
     * Labels can refer back to this manager. The stream writes a repeated object as a handle to
     * its first copy, so such a back reference costs no second record.
     */
    static class LabelManager extends HibernateRoot implements Externalizable
    {
		private static final long serialVersionUID = 4962534722087445657L;
		
		@SuppressWarnings("unused")
		private LinkedList<LabelConfiguration> labels;
		@SuppressWarnings("unused")
		private Object tipObject;
		@SuppressWarnings("unused")
		private String name;
		@SuppressWarnings("unused")
		private String userName;
		
		public LabelManager() {}
		
		@Override
		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(userName);
			out.writeObject(labels);
			out.writeObject(tipObject);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal( ObjectInput in )
				throws IOException, ClassNotFoundException { 
			super.readExternal(in);
			name = (String) in.readObject();
			userName = (String) in.readObject();
			// The cast requires a LinkedList; a saved list of any other type throws
			// ClassCastException.
			labels = (LinkedList<LabelConfiguration>) in.readObject();
			tipObject = in.readObject();
		}
			
    }
    
    /**
     * Label placement and style: a manager reference, position and size as four doubles, function
     * objects, horizontal and vertical alignment, fonts and line-wrap settings. Reading and
     * writing differ by the two line-wrap slots.
     */
    static class LabelConfiguration extends HibernateRoot implements Externalizable
    {
		private static final long serialVersionUID = -9136545327678213592L;
		
		// Serialized properties
		// ==============================================================
		
		@SuppressWarnings("unused")
		private LabelManager manager;
		@SuppressWarnings("unused")
		private double x; private double y;
		@SuppressWarnings("unused")
		private double width; private double height;
		@SuppressWarnings("unused")
		private List<Object> fnObjects;
		@SuppressWarnings("unused")
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align; private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;
		@SuppressWarnings("unused")
		private List<java.awt.Font> _fonts;
		
		
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap _lineWrap;		
		@SuppressWarnings("unused")
		private Object _lineWrapParameter;
		
		// Constructor
		// ==============================================================
		
		public LabelConfiguration() {}
		
		// Serialization
		// ===============================================================
		
		@Override
		public void writeExternal( ObjectOutput out ) throws IOException {
			// Writes the line-wrap mode and its parameter after the fonts. readExternal never
			// consumes these two slots, so a record written here is two slots longer than the
			// record it was read from.
			super.writeExternal(out);
			
			out.writeObject(manager);
			
			out.writeDouble(x);
			out.writeDouble(y);
			
			out.writeDouble(width);
			out.writeDouble(height);
			
			out.writeObject(fnObjects);
			out.writeObject(align);
			out.writeObject(valign);
			out.writeObject(_fonts);
			out.writeObject(_lineWrap);
			out.writeObject(_lineWrapParameter);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal( ObjectInput in )
				throws IOException, ClassNotFoundException { 
			super.readExternal(in); 
			
			// The manager is read back through the stream's handle table. If this label was
			// reached from its manager, the handle resolves to that manager while it is still
			// being filled.
			manager = (LabelManager) in.readObject();
			
			x = in.readDouble();
			y = in.readDouble();
			
			width = in.readDouble();
			height = in.readDouble();
			
			fnObjects = (List<Object>) in.readObject();
			align = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment) in.readObject();
			valign = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment) in.readObject();
			_fonts = (List<java.awt.Font>) in.readObject();
			// readExternal consumes no line-wrap slots, so the mode defaults to NONE and the
			// parameter to null, and writeExternal then emits these defaults. Reading two more
			// objects here would misalign every slot that follows in the enclosing record.
			_lineWrap = com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap.NONE;
			_lineWrapParameter = null;
		}
    }
    
    /**
     * Holds one String-to-Boolean map, written as a single object.
     */
    static class PlotLegendState implements Externalizable {
    	
		private static final long serialVersionUID = 1L;
		public Map<String, Boolean> _inclusionData;
    	
    	public PlotLegendState() {}
    	
    	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
    		_inclusionData = (Map<String, Boolean>) in.readObject();
    	}
    	
    	public void writeExternal( ObjectOutput out ) throws IOException {
    		out.writeObject(_inclusionData);
    	}
    	
    }
    
    /**
     * The stream holds six booleans, then the per-type configuration map, then two more booleans.
     * The booleans are primitive block data, so inserting a flag shifts every later position.
     */
    static class ConstraintDisplayConfiguration implements Externalizable
    {
		private static final long serialVersionUID = 8938930839L;
		
		// Data
		// =================================================================
		
		private boolean _spatialTypeEnabled;
		private boolean _temporalTypeEnabled;
		private boolean _sameResourceTypeEnabled;
		private boolean _dummyTypeEnabled;
		
		private boolean _onlyShowSelectedConstraints;
		private boolean _highlightSelectedConstraints;
		
		private Map<String, SingleConstraintDisplayConfiguration> _configurations;
		
		private boolean _showConstraintNotes;
		private boolean _onlyShowNotesForSelectedConstraints;
		
		// Constructors
		// =================================================================
		
		public ConstraintDisplayConfiguration() {}
		
		// Serialization
		// =================================================================

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			
			_spatialTypeEnabled = in.readBoolean();
			_temporalTypeEnabled = in.readBoolean();
			_sameResourceTypeEnabled = in.readBoolean();
			_dummyTypeEnabled = in.readBoolean();
			_onlyShowSelectedConstraints = in.readBoolean();
			_highlightSelectedConstraints = in.readBoolean();
			_configurations = (Map<String, SingleConstraintDisplayConfiguration>) in.readObject();
			_showConstraintNotes = in.readBoolean();
			_onlyShowNotesForSelectedConstraints = in.readBoolean();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeBoolean( _spatialTypeEnabled );
			out.writeBoolean( _temporalTypeEnabled );
			out.writeBoolean( _sameResourceTypeEnabled );
			out.writeBoolean( _dummyTypeEnabled );
			out.writeBoolean( _onlyShowSelectedConstraints );
			out.writeBoolean( _highlightSelectedConstraints );
			out.writeObject( _configurations );
			out.writeBoolean( _showConstraintNotes );
			out.writeBoolean( _onlyShowNotesForSelectedConstraints );
		}
    }
    
    /**
     * The stream order is color, display string, then the enabled flag. This differs from the
     * declaration order; the method bodies alone define the layout.
     */
    static class SingleConstraintDisplayConfiguration implements Externalizable
    {
		private static final long serialVersionUID = -21898958590L;

		// Instance data
		// =================================================================
		
		private Color _color;
		private boolean _enabled;
		private String _displayString;

		// Constructors
		// =================================================================
		
		public SingleConstraintDisplayConfiguration() {}
		
		// Serialization
		// =================================================================

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_color = (Color) in.readObject();
			_displayString = (String) in.readObject();
			_enabled = in.readBoolean();
			
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _color );
			out.writeObject( _displayString );
			out.writeBoolean( _enabled );
		}
    }
    
    /**
     * Appends two booleans after the parent's nine slots. Both start as true at construction, but
     * readExternal overwrites them with the saved values, so the defaults hold only for instances
     * that are never read.
     */
    static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration
    {
		private static final long serialVersionUID = -1289028392083L;
		
		// Instance data
		// =================================================================
		
		private boolean _rightAngleLinks = true;
		private boolean _intergroupLinksVisible = true;

		// Constructors
		// =================================================================
		
		public GanttConstraintDisplayConfiguration() {}
		
		// Serialization
		// =================================================================

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			_rightAngleLinks = in.readBoolean();
			_intergroupLinksVisible = in.readBoolean();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			
			out.writeBoolean(_rightAngleLinks);
			out.writeBoolean(_intergroupLinksVisible);
		}
    }
    
    /**
     * Adds one double after the scheduling slots. Every Gantt, spatial, histogram and ergonomic
     * state inherits this slot.
     */
    static class TemporalPlotState extends SchedulingPlotState {
    	
		private static final long serialVersionUID = 5410140249579880258L;

    	// Plot state
		// =================================================================
		
		public double msPerPixel;
		
		// Constructors
    	// =================================================================
    	
    	public TemporalPlotState() {}
    	
    	// Serialization
    	// =================================================================

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			msPerPixel = in.readDouble();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			out.writeDouble(msPerPixel);
		}
    }
    
    /**
     * Calls addConvertible from its constructor, so every instance, including one the stream
     * creates, is registered before readExternal fills it. Its manipulateSavedInfo does nothing.
     * The yScale and positionMap fields belong to this class alone, because PertPlotState is not
     * an ancestor.
     */
    static class GanttPlotState extends TemporalPlotState implements Convertible
    {
		private static final long serialVersionUID = 8897829471700607294L;
		
		@SuppressWarnings("unused")
		private GanttConfiguration config;
		@SuppressWarnings("unused")
		private double yScale;
		@SuppressWarnings("unused")
		private double ySpacing;
		@SuppressWarnings("unused")
		private double yHeight;
		@SuppressWarnings("unused")
		private GanttPlotLogic.DisplayMode displayMode;
		@SuppressWarnings("unused")
		private Map<?, ?> positionMap;
		public ConstraintDisplayConfiguration _constraintConfiguration;
		
		public GanttPlotState() { FileConverter_v24_v24L.addConvertible(this); }

		public void manipulateSavedInfo() {}

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			// The Gantt configuration is the first slot after ms per pixel; its own record starts
			// with the HibernateRoot part.
			config = (GanttConfiguration) in.readObject();
			yScale = in.readDouble();
			ySpacing = in.readDouble();
			yHeight = in.readDouble();
			displayMode = (GanttPlotLogic.DisplayMode) in.readObject();
			// The wildcard cast checks only that the slot is a Map; neither keys nor values are
			// inspected.
			positionMap = (Map<?, ?>) in.readObject();
			
			_constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			out.writeObject(config);
			out.writeDouble(yScale);
			out.writeDouble(ySpacing);
			out.writeDouble(yHeight);
			out.writeObject(displayMode);
			out.writeObject(positionMap);
			
			out.writeObject( _constraintConfiguration );
		}
    }
    
    /**
     * The HibernateRoot part first, then the header list. Subclasses append after the headers.
     */
    static class GanttSectionDescriptor extends HibernateRoot implements Externalizable
    {
		private static final long serialVersionUID = 7104556626730231369L;

		@SuppressWarnings("unused")
		private List<String> _headers;
		
		// Constructors
		// =================================================================
		
		public GanttSectionDescriptor() {}
		
		// Serialization
		// =================================================================

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal( in );
			_headers = (List<String>) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal( out );
			out.writeObject( _headers );
		}
    }
    
    /**
     * Adds no slots, so its record matches the parent's layout; only the class descriptor in the
     * stream tells the two apart.
     */
    static class CombinedSectionDescriptor extends GanttSectionDescriptor implements Externalizable
    {
		private static final long serialVersionUID = 7762000859656129666L;

		// Constructors
		// =================================================================
		
		public CombinedSectionDescriptor() {}

    }
    
    /**
     * Adds one coordinator slot after the header list.
     */
    static class CriteriaSectionDescriptor extends GanttSectionDescriptor implements Externalizable {

		private static final long serialVersionUID = 5720800093765070227L;
		
		@SuppressWarnings("unused")
		private CriteriaCoordinator _criteria;

		// Constructors
		// =================================================================
		
		public CriteriaSectionDescriptor() {}
		
		// Serialization
		// =================================================================

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_criteria = (CriteriaCoordinator) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			out.writeObject( _criteria );
		}
    }
    
    /**
     * After the HibernateRoot part the stream holds the name, the section list, the combined flag,
     * two summary flags, the conditional summary list, the cascade flag and the display mode. Each
     * section in the list can be a plain, combined or criteria descriptor, and each reads its own
     * layout.
     */
    static class GanttConfiguration extends HibernateRoot implements Externalizable
    {
		private static final long serialVersionUID = -8934890340893453783L;

		// Preferences data 
    	// =================================================================

    	public List<GanttSectionDescriptor> _sections = null;
    	public List<GanttSectionDescriptor> _savedSections = null;
    	
    	public boolean _combined = false;
    	
    	public boolean _showFullSummary;
    	public boolean _showConditionalSummaries;
    	public List<CriteriaCoordinator> _conditionalSummaries;
    	public boolean _cascadeSummaries;
    	public SummarizedJobDisplayMode _summarizedDisplayMode;
		
    	// Persistence data
    	// =================================================================
    	
    	public String _name;
    	public String _userName;
		
    	// =================================================================
    	
		public GanttConfiguration() {}

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in )
				throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			_name = (String) in.readObject();
			
			_sections = (List<GanttSectionDescriptor>) in.readObject();
			// Primitive read between two object reads, so the matching writeBoolean must sit at
			// the same spot in writeExternal.
			_combined = in.readBoolean();
			
			_showFullSummary = in.readBoolean();
			_showConditionalSummaries = in.readBoolean();
			_conditionalSummaries = (List<CriteriaCoordinator>) in.readObject();
			_cascadeSummaries = in.readBoolean();
			_summarizedDisplayMode = (SummarizedJobDisplayMode) in.readObject();
		}

		public void writeExternal( ObjectOutput out )
				throws IOException {
			super.writeExternal(out);
			
			out.writeObject( _name );
			
			out.writeObject( _sections );
			out.writeBoolean( _combined );

			out.writeBoolean( _showFullSummary );
			out.writeBoolean( _showConditionalSummaries );
			out.writeObject( _conditionalSummaries );
			out.writeBoolean( _cascadeSummaries );
			out.writeObject( _summarizedDisplayMode );
		}
		
    }
    
    /**
     * The offset is a boxed Double written as an object, so unlike the primitive doubles elsewhere
     * it can be null.
     */
    static class GanttAxisLocation implements Externalizable
    {
		private static final long serialVersionUID = 1L;
    	
		StripePosition _position;
		Double _offset;
		
		public GanttAxisLocation() {}

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_position = (StripePosition) in.readObject();
			_offset = (Double) in.readObject();
		}
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _position );
			out.writeObject( _offset );
		}
    }
    
    /**
     * Points into a Gantt section. The int array goes through writeObject as one object, so its
     * length travels with it and a null array round-trips as null.
     */
    static class StripePosition implements Externalizable
    {
		private static final long serialVersionUID = 1L;
    	
		private GanttSectionDescriptor _sectionDesc;
		private int _positionInSection[];
		
		public StripePosition() {}

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_sectionDesc = (GanttSectionDescriptor) in.readObject();
			_positionInSection = (int []) in.readObject();
		}
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _sectionDesc );
			out.writeObject( _positionInSection );
		}
    }
    
    /**
     * Three link flags follow the split-tab slots, which are the base strings, the orientation,
     * and the top and bottom states.
     */
    static class SplitPlotState extends SplitAuroraTabState {

		private static final long serialVersionUID = 32475984L;
		
		public boolean _linkAxes = false;
		public boolean _linkCriteria = false;
		public boolean _linkSelection = false;
    	
    	public SplitPlotState() {}
    	
    	public void readExternal( ObjectInput in ) throws ClassNotFoundException, IOException {

			super.readExternal( in );

			_linkAxes = in.readBoolean();
			_linkCriteria = in.readBoolean();
			_linkSelection = in.readBoolean();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {

			super.writeExternal(out);

			out.writeBoolean(_linkAxes);
			out.writeBoolean(_linkCriteria);
			out.writeBoolean(_linkSelection);
		}
    }
    
    /**
     * Top and bottom can be any UIPluginState subclass, including another split. Each one reads
     * its own complete record recursively, nested inside this one.
     */
    static class SplitAuroraTabState extends UIPluginState {

		private static final long serialVersionUID = -798237598L;
		
		public int _orientation = 0;
    	public UIPluginState _topState = null;
    	public UIPluginState _bottomState = null;
    	
    	public SplitAuroraTabState() {}
    	
    	public void readExternal( ObjectInput in ) throws ClassNotFoundException, IOException {
			super.readExternal(in);
			// The orientation is an int written with writeInt; it defaults to 0 only when an
			// instance is never read.
			_orientation = in.readInt();
			_topState = (UIPluginState) in.readObject();
			_bottomState = (UIPluginState) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			out.writeInt(_orientation);
			out.writeObject(_topState);
			out.writeObject(_bottomState);
		}
    }
    
    /**
     * Adds an assignment page and a private yScale double after ms per pixel, and calls
     * addConvertible from its constructor like GanttPlotState.
     */
    static class SpatialPlotState extends TemporalPlotState implements Convertible
    {
		private static final long serialVersionUID = -2695808200712374158L;

		// Instance variables
		// ==============================================================
		
		public AssignmentPage page;
		private double yScale;
		
    	// Constructors
    	// ==============================================================
		
		public SpatialPlotState() { FileConverter_v24_v24L.addConvertible(this); }
		
		// Conversions
		// ==============================================================
		
		public void manipulateSavedInfo() {
		}

		// Serialization
		// ==============================================================
		
		@Override
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			
			super.readExternal(in);
			
			page = (AssignmentPage) in.readObject();
			yScale = in.readDouble();
		}

		@Override
		public void writeExternal( ObjectOutput out ) throws IOException {
			
			super.writeExternal(out);
			
			out.writeObject(page);
			out.writeDouble(yScale);
		}
    }
    
    /**
     * The name, then the group list; the ergonomic subclass appends after these.
     */
    static class AssignmentPage implements Externalizable
    {
		private static final long serialVersionUID = 6097399630935103105L;
		
		@SuppressWarnings("unused")
		private String _name;
		@SuppressWarnings("unused")
		private List<AssignmentGroup> _groups;
    	
    	public AssignmentPage() {}
    	
    	public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _name );
			out.writeObject( _groups );
		}
    	
    	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {  
    		_name = (String) in.readObject();
    		// The list can hold plain, histogram or ergonomic groups, and each reads its own
    		// layout.
    		_groups = (List<AssignmentGroup>) in.readObject();
    	}
    }
    
    /**
     * The stream holds an element group object, then start and pixel size as ints, then the
     * specified size as a double.
     */
    static class AssignmentGroup implements Externalizable
    {
		private static final long serialVersionUID = 8431265359200160227L;
		
		private NamedElementGroup _elementGroup;
		private int _start;
		private int _pixelSize;
		private double _specifiedSize;
    	
    	public AssignmentGroup() {}

		/**
		 * Copies field by field. The element group is shared with the model by reference, not
		 * duplicated, so a change to that group shows through both instances.
		 */
		public AssignmentGroup( AssignmentGroup model ) {
			_elementGroup = model._elementGroup;
			_start = model._start;
			_pixelSize = model._pixelSize;
			_specifiedSize = model._specifiedSize;
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _elementGroup );
			out.writeInt( _start );
			out.writeInt( _pixelSize );
			out.writeDouble( _specifiedSize );
		}

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_elementGroup = (NamedElementGroup) in.readObject();
			_start = in.readInt();
			_pixelSize = in.readInt();
			_specifiedSize = in.readDouble();
		}
    }

    /**
     * Both methods only delegate, so the record has the parent's four slots under this class's
     * descriptor.
     */
    static class HistogramAssignmentGroup extends AssignmentGroup
    {
		private static final long serialVersionUID = 7833968571813575114L;

		public HistogramAssignmentGroup() {}
		
		/**
		 * Builds the histogram form of an existing group by copying it; the element group is
		 * shared, as in the parent constructor.
		 */
		public HistogramAssignmentGroup( AssignmentGroup model ) {
			super( model );
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal( out );
		}

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal(in);
		}

	}

    /**
     * Appends a cross-reference group after the page slots. That group type holds a page, so page
     * and group can point at each other. The stream writes the second visit as a handle, and when
     * read back the handle resolves to the instance still being filled.
     */
    static class ErgonomicAssignmentPage extends AssignmentPage
    {
		private static final long serialVersionUID = -2082453060317546804L;

		public ErgonomicAssignmentPage() {}
		
		@SuppressWarnings("unused")
		private ErgonomicAssignmentGroup crossReferenceGroup;
		
		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			out.writeObject( crossReferenceGroup );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal( in );
			crossReferenceGroup = (ErgonomicAssignmentGroup) in.readObject();
		}
    
    }

    /**
     * Appends its page after the four group slots; the back reference may point to a page that is
     * mid-read.
     */
    static class ErgonomicAssignmentGroup extends AssignmentGroup
    {
		private static final long serialVersionUID = -5945975910200877387L;

		public ErgonomicAssignmentGroup() {}

		@SuppressWarnings("unused")
		private ErgonomicAssignmentPage page;

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal( in );
			page = (ErgonomicAssignmentPage) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal( out );
			out.writeObject( page );
		}

    }

    /**
     * A named list of element representatives, with the name first.
     */
    static class NamedElementGroup implements Externalizable
    {
		private static final long serialVersionUID = -5766594176675720538L;

		public NamedElementGroup() {}
		
		@SuppressWarnings("unused")
		private String _name;
		@SuppressWarnings("unused")
		private List<ElementRepresentative> _representatives;
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_name = (String) in.readObject();
			_representatives = (List<ElementRepresentative>) in.readObject();
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject(_name);
			out.writeObject(_representatives);
		}
    }
    
    /**
     * Refers to a model element by identifier, display name and type string, in that stream order.
     */
    static class ElementRepresentative implements Externalizable
    {
		private static final long serialVersionUID = -23890839083903L;

		// Linked object
		// =================================================================
		@SuppressWarnings("unused")
		private Identifier _id;
		@SuppressWarnings("unused")
		private String _name;

		@SuppressWarnings("unused")
		private String _type;
		
		// Serial compatibility
		// =================================================================
		public ElementRepresentative() {} // Serial compatibility
		
		/**
		 * Builds a representative from a live GUI element. The value of the unique name goes into
		 * a fresh Identifier, and the descriptive name and element type are copied as strings.
		 */
		public ElementRepresentative( GuiModelElementWrapper element ) {
			_id = new Identifier();
			_id._id = element.getUniqueName().getValue();
			_name = element.getDescriptiveName();
			_type = element.getElementType();
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_id = (Identifier) in.readObject();
			_name = (String) in.readObject();
			_type = (String) in.readObject();
		}
    
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject(_id);
			out.writeObject(_name);
			out.writeObject(_type);
		}
    }
    
    /**
     * The full stream order for this type is: class name, tab title, criteria, label manager,
     * definition, markup state, legend state, ms per pixel, page, y scale, granularity function,
     * then binning function. The two functions are read as plain Objects, so any serializable type
     * or null fits.
     */
    static class HistogramPlotState extends SpatialPlotState implements Convertible
    {
		private static final long serialVersionUID = 4231752076149233400L;
		
		@SuppressWarnings("unused")
		public Object granularityFunction;
		@SuppressWarnings("unused")
		public Object binningFunction;
		
    	// Constructors
    	// ==============================================================
		
		public HistogramPlotState() { FileConverter_v24_v24L.addConvertible(this); }
    	
    	// Serialization
    	// ==============================================================

		public void readExternal( ObjectInput in )
				throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			granularityFunction = in.readObject();
			binningFunction = in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			
			out.writeObject(granularityFunction);
			out.writeObject(binningFunction);
		}

		/**
		 * Only delegates to the spatial version, which is empty, so histogram data passes through
		 * unchanged.
		 */
		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
    }
    
    /**
     * Adds the translation function as the last slot. It is read as a plain Object, so any of the
     * translation function classes below, or null, fits.
     */
    static class ErgonomicPlotState extends HistogramPlotState
    {
		private static final long serialVersionUID = 7623394643040032518L;
		
		@SuppressWarnings("unused")
		public Object translationFunction;
		
    	// Constructors
    	// ==============================================================
		
		public ErgonomicPlotState() {}
    	
    	// Serialization
    	// ==============================================================

		public void readExternal( ObjectInput in )
				throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			translationFunction = in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			
			out.writeObject( translationFunction );
		}
    }
    
    /**
     * Has no state of its own; whatever the stream holds for it comes from HibernateRoot. The
     * weekly, monthly, yearly and sum classes below follow the same pattern and differ only in
     * class descriptor.
     */
    static class DailyTranslationFunction extends HibernateRoot
    {
		private static final long serialVersionUID = -7913119734003589855L;
    	public DailyTranslationFunction() {}
    }
    
    static class WeeklyTranslationFunction extends HibernateRoot
    {
		private static final long serialVersionUID = -3530905242899917127L;
    	public WeeklyTranslationFunction() {}
    }
    
    static class MonthlyTranslationFunction extends HibernateRoot
    {
		private static final long serialVersionUID = 814144445366242129L;
    	public MonthlyTranslationFunction() {}
    }
    
    static class YearlyTranslationFunction extends HibernateRoot
    {
		private static final long serialVersionUID = -7347517161834962810L;
    	public YearlyTranslationFunction() {}
    }
    
    static class SumFunction extends HibernateRoot {
		private static final long serialVersionUID = 6825472524763858964L;
    	public SumFunction() {}
    }
    
    /**
     * After the base strings come the preferences object, the element type string, a primitive
     * flag, and the coordinator map keyed by String.
     */
    static class TabularEditorState extends UIPluginState {

		private static final long serialVersionUID = -2541343454144247072L;

		// Variables
		
		TabularEditorPreferences preferences;
		String elType;
		boolean instance;
		Map<String, CriteriaCoordinator> coordinatorMap;
		
		// Constructors
		// =================================================================
		
		public TabularEditorState() {}
		
		// Serialization
		// =================================================================

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			
			super.readExternal(in);
			
			preferences = (TabularEditorPreferences) in.readObject();
			elType = (String) in.readObject();
			instance = in.readBoolean();
			
			coordinatorMap = (Map<String, CriteriaCoordinator>) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal( out );
			
			out.writeObject( preferences );
			out.writeObject( elType );
			out.writeBoolean( instance );
			
			out.writeObject( coordinatorMap );
		}
    }
    
    /**
     * After the HibernateRoot part come the date format as a serialized object, the type-to-field
     * string map and three booleans. The subclass appends after the booleans.
     */
    static class StringParserPreferences extends HibernateRoot implements Externalizable
    {
		private static final long serialVersionUID = 5706993385187607710L;
		
		// Variables
		// =================================================================

		private DateFormat df;
		private Map<String, String> typeFieldMap;
		
		private boolean detailedNeighbors;
		private boolean detailedRequirements;
		private boolean explodeResourceSets;
		
		// Constructors
		// =================================================================
		
		public StringParserPreferences() {}
		
		// Serialization
		// =================================================================

		public void writeExternal( ObjectOutput out ) throws IOException {
			
			super.writeExternal(out);
			
			out.writeObject( df );
			out.writeObject( typeFieldMap );
			
			out.writeBoolean( detailedNeighbors );
			out.writeBoolean( detailedRequirements );
			out.writeBoolean( explodeResourceSets );
		}

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in )
				throws IOException, ClassNotFoundException {
			
			super.readExternal(in);

			df = (DateFormat) in.readObject();
			typeFieldMap = (Map<String, String>) in.readObject();
			
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
			explodeResourceSets = in.readBoolean();
		}
    }
    
    /**
     * Appends the column map and a name after the parent's slots. Each map value is a
     * HibernateListWrapper of ColumnDefinition, so each column reads through
     * ColumnDefinition.readExternal.
     */
    static class TabularEditorPreferences extends StringParserPreferences implements Externalizable {

		private static final long serialVersionUID = 546542L;
		
		// Variables
		// =================================================================
		
		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
		private String name;
		
		// Constructors
		// =================================================================
		
		public TabularEditorPreferences() {}
		
		// Serialization
		// =================================================================

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			
			super.readExternal(in);
			
			columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>) in.readObject();
			name = (String) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			
			super.writeExternal(out);
			
			out.writeObject( columnMap );
			out.writeObject( name );
		}
    }
    
    /**
     * After the HibernateRoot part come the name and the rule list. Rules can point back to this
     * model, and the stream stores such a repeat as a handle.
     */
    static class CriteriaModel extends HibernateRoot implements Externalizable
    {
		private static final long serialVersionUID = 8397288478776667957L;
		
		private String _name;
		private List<CriteriaRule> _rules;
		
		// "Constructors"
		// =================================================================
    	
		public CriteriaModel() {}
		
		// Serialization
		// =================================================================
		
		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			
			out.writeObject( _name );
			out.writeObject( _rules );
		}
		
		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in )
				throws IOException, ClassNotFoundException {
			super.readExternal(in);

			_name = (String) in.readObject();
			_rules = (List<CriteriaRule>) in.readObject();
		}
    }
    
    /**
     * Stream order is transforms, coordinator, owning model, then name. The model slot can be a
     * handle back to the CriteriaModel whose rule list is being read.
     */
    static class CriteriaRule extends HibernateRoot implements Externalizable
    {
		private static final long serialVersionUID = 9153332787857825987L;
		
		// Collaborating objects
		// =================================================================
		
		private List<CriteriaTransform> _transforms;
		private CriteriaCoordinator _criteria;
		private CriteriaModel _model;

		// Data
		// =================================================================
		
		private String _name;

		public CriteriaRule() {}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			
			out.writeObject( _transforms );
			out.writeObject( _criteria );
			out.writeObject( _model );
			out.writeObject( _name );
		}

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			_transforms = (List<CriteriaTransform>) in.readObject();
			_criteria = (CriteriaCoordinator) in.readObject();
			_model = (CriteriaModel) in.readObject();
			
			_name = (String) in.readObject();
		}

    }
    
    /**
     * Extends ArrayList but implements Externalizable. Only what writeExternal writes is stored,
     * so elements held in the ArrayList itself are not written; only the regular list and the
     * single rule are saved and restored.
     */
    static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable
    {
		private static final long serialVersionUID = -4307573178973888693L;
		
		// Data
		// =================================================================
		
		private List<CriteriaRule> _regularList;
		
		private CriteriaRule _ruleOne;
		
		// Constructors
		// =================================================================
		
		public SynchedCriteriaRuleList() {}
		
		// Serialization
		// =================================================================

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			
			_regularList = (List<CriteriaRule>) in.readObject();
			_ruleOne = (CriteriaRule) in.readObject();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {
			
			out.writeObject( _regularList );
			out.writeObject( _ruleOne );
		}
    }
    
    /**
     * The stream order is the transform string, the value as an arbitrary object, then the owning
     * rule, which can be a handle back to a rule still being read.
     */
    static class CriteriaTransform implements Externalizable
    {
		private static final long serialVersionUID = -4533145966455197576L;
    	private String _transform;
    	private Object _value;
    	
    	private CriteriaRule _rule;
    	
    	public CriteriaTransform() {}
    	
    	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_transform = (String) in.readObject();
			_value = in.readObject();
			_rule = (CriteriaRule) in.readObject();
		}
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _transform );
			out.writeObject( _value );
			out.writeObject( _rule );
		}
    }
    
    /**
     * After the HibernateRoot part come the name and a list of filter lists.
     */
    static class CriteriaCoordinator extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 8112949260501182106L;

		private String _name;
		private List<FilterList> _filterLists;
		
		public CriteriaCoordinator() {}
		
		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			
			out.writeObject( _name );
			out.writeObject( _filterLists );
		}

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			
			super.readExternal(in);
			
			_name = (String) in.readObject();
			_filterLists = (List<FilterList>) in.readObject();
		}
    }
    
    /**
     * The HibernateRoot part, then a list of BasicFilter. BasicFilter is an application type, so
     * its layout is defined outside this class.
     */
    static class FilterList extends HibernateRoot implements Externalizable {
    	
		private static final long serialVersionUID = 1987896590778879449L;

		private List<BasicFilter> _filters;

		public FilterList() {}
		
		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);

			out.writeObject( _filters );
		}

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			_filters = (List<BasicFilter>) in.readObject();
		}
    }
    
    /**
     * After the HibernateRoot part come the property name, the property object, the relation enum,
     * and an active flag as primitive data. The relation is resolved by constant name against
     * QueryRelationType.
     */
    static class QueryFilter extends HibernateRoot implements Externalizable
    {
		private static final long serialVersionUID = 3575893259242154089L;
		
		private String _propName;
		private ElementProperty _prop;
		private QueryRelationType _relationType;
		private boolean _active;

		public QueryFilter() {}

		public void writeExternal( ObjectOutput out ) throws IOException {
			super.writeExternal(out);
			
			out.writeObject( _propName );
			out.writeObject( _prop );
			out.writeObject( _relationType );
			out.writeBoolean( _active );
		}

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			_propName = (String) in.readObject();
			_prop = (ElementProperty) in.readObject();
			_relationType = (QueryRelationType) in.readObject();
			_active = in.readBoolean();
		}
    }
    
    /**
     * Two strings, type first then name.
     */
    static class AuxDescriptor implements Externalizable {
    	
    	private static final long serialVersionUID = -7041563929850474694L;

		protected String type;

    	protected String name;

		public AuxDescriptor() {}

		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( type );
			out.writeObject( name );
		}

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			type = (String) in.readObject();
			name = (String) in.readObject();
		}

    }
    
    // Element identifier, serialized as a boxed Integer.
    static class Identifier implements Serializable {
		protected int _id;
    	public static final long serialVersionUID = 509729589L;

		public Identifier() {}
		
	    /**
	     * The int is autoboxed, so it goes out as an Integer object rather than a primitive; for
	     * example, an id of 7 is written as Integer 7.
	     */
	    private void writeObject(ObjectOutputStream stream) throws IOException {
	        stream.writeObject( _id );
	    }
	                                                            
	    /**
	     * The cast unboxes the Integer; a null in this slot would throw NullPointerException.
	     */
	    private void readObject(ObjectInputStream stream) throws IOException {
	        try {
				_id = (Integer) stream.readObject();
			} catch( ClassNotFoundException e ) { e.printStackTrace(); }
	    }
    }
    
    /**
     * The stream order is name, type, the aggregate flag as a primitive, the value as any object,
     * then the bit set. BitSet is serializable in the JDK, so it goes through writeObject
     * directly.
     */
    static class ElementProperty implements Externalizable {

		private static final long serialVersionUID = 440734921L;

		
		private String _name;
		private String _type;
		
		private boolean _isAggregate;
		
		private Object _value;
		
		private BitSet _bitSet;
		
		public ElementProperty() {}
		
		/**
		 * Copies the five fields from a live model property. The value and bit set are taken as
		 * returned by the getters, not cloned here.
		 */
		public ElementProperty( com.drarator.aurora.model.ElementProperty prop ) {
			_name = prop.getName();
			_type = prop.getType();
			_isAggregate = prop.isAggregate();
			_value = prop.getValue();
			_bitSet = prop.getBitSet();
		}
		
		public void writeExternal( ObjectOutput stream ) throws IOException {
        	
        	stream.writeObject( _name );
        	stream.writeObject( _type );
        	
        	stream.writeBoolean( _isAggregate );
        	
        	stream.writeObject( _value );
        	
        	stream.writeObject(_bitSet);
        }
        public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
        {
        	_name = (String) stream.readObject();
        	_type = (String) stream.readObject();
        	
        	_isAggregate = stream.readBoolean();
        	
        	_value = stream.readObject();
        	
        	_bitSet = (BitSet) stream.readObject();
        }
    }
    
    /**
     * Holds two values, first then second.
     */
    static class Pair<T, R> implements Externalizable
    {
		private static final long serialVersionUID = -8077011947916753062L;
		
		@SuppressWarnings("unused")
		private T first;
		@SuppressWarnings("unused")
		private R second;
		
		public Pair() {}
		
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( first );
			out.writeObject( second );
		}

		/**
		 * The casts to T and R are erased at run time, so nothing is checked here. A wrong element
		 * type only fails later, where the caller uses the value.
		 */
		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			first = (T) in.readObject();
			second = (R) in.readObject();
		}
    }
    

  /**
   * The stream order is resource id, option element id, start, end, quantity, offset, spatial flag
   * and schedule id, which differs from the declaration order. Dates are plain Objects and the
   * numbers and flag are boxed, so any of them can be null.
   */
  static class ResourceAssignment implements Externalizable {
	  Object _startDate;
	  Object _endDate;
	  Boolean _isSpatial;
	  Double _quantity;
	  Double _offset;
	  Identifier _resourceId;
	  Identifier _resourceOptionElementId;
	  Identifier _schedId;
	  
	  public static final long serialVersionUID = 1138648221L;
	  
	  public ResourceAssignment(){}
	
	  public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
		_resourceId = (Identifier) in.readObject();
		_resourceOptionElementId = (Identifier) in.readObject();
	    _startDate = in.readObject();
	    _endDate = in.readObject();
	    _quantity = (Double) in.readObject();
	    _offset = (Double) in.readObject();
	    _isSpatial = (Boolean) in.readObject();
	    _schedId = (Identifier) in.readObject();
	  }
	
	  public void writeExternal( ObjectOutput out ) throws IOException {
		out.writeObject( _resourceId );
		out.writeObject( _resourceOptionElementId );
	    out.writeObject( _startDate );
	    out.writeObject( _endDate );
	    out.writeObject( _quantity );
	    out.writeObject( _offset );
	    out.writeObject( _isSpatial );
	    out.writeObject( _schedId );
	  }

  }
  
  /**
   * Base for the packets in a session's packet list; it adds no slots, so each subclass defines
   * its whole layout.
   */
  abstract static class UIStatePacket implements Externalizable {
	  public UIStatePacket() {}
  }
  
  /**
   * Calls addConvertible from its constructor, and its manipulateSavedInfo is empty. The state
   * list can mix any UIPluginState subclasses, each read recursively.
   */
  static class UIPluginStatePacket extends UIStatePacket implements Convertible
  {
    	public static final long serialVersionUID = -3846199006249814299L;
    	private List<UIPluginState> _stateList;
    	
    	public UIPluginStatePacket() { FileConverter_v24_v24L.addConvertible(this); }
    	
    	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_stateList = (List<UIPluginState>) in.readObject();
		}
    	
    	public void writeExternal( ObjectOutput out ) throws IOException {
    	    out.writeObject(_stateList);
    	}
    	
		@Override
		public void manipulateSavedInfo() {
			
			
		}
    }

    /**
     * After the base strings comes one nested plugin state, which can be any subclass, including a
     * split or plot state.
     */
    static class MainSchedulingTabState extends UIPluginState {

		private static final long serialVersionUID = 3798023L;
		
		// State variables
		// =================================================================

		public UIPluginState _pluginState;
		
		// Constructors
		// =================================================================
		
		public MainSchedulingTabState() {}
		
		// Serialization
		// =================================================================

		public void writeExternal( ObjectOutput out ) throws IOException {

			super.writeExternal(out);
			out.writeObject( _pluginState );
		}

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {

			super.readExternal(in);
			_pluginState = (UIPluginState) in.readObject();
		}
    }
    
    /**
     * Holds one list of criteria coordinators and nothing else.
     */
    static class EditTabStatePacket extends UIStatePacket
    {
		public static final long serialVersionUID = 2509748528488958036L;

		private List<CriteriaCoordinator> _coords;
		
    	public EditTabStatePacket() {}

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_coords = (List<CriteriaCoordinator>) in.readObject();
		}
	    public void writeExternal( ObjectOutput out ) throws IOException {
		    out.writeObject( _coords );
		}
    }

    /**
     * Both lists start empty, but readExternal replaces them with whatever the stream holds,
     * including null.
     */
    public static class BackloadStatePacket implements Externalizable {

		private static final long serialVersionUID = -3821977895315893304L;

		protected List<String> _selectedIpOptions = new ArrayList<String>();
		protected List<String> _selectedSoiOptions = new ArrayList<String>();

		public BackloadStatePacket() {}
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_selectedIpOptions = (List<String>) in.readObject();
			_selectedSoiOptions = (List<String>) in.readObject();
		}
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _selectedIpOptions );
			out.writeObject( _selectedSoiOptions );
		}
	}

    /**
     * Holds the import request and the backload state; both keep the v24 layout unchanged.
     */
    static class CmadImportStatePacket extends UIStatePacket
    {
		public static final long serialVersionUID = 9194457745430403395L;

		private CmadTaskImportRequest _importRequest;
		private BackloadStatePacket _backloadState;

		public CmadImportStatePacket() {}

		/**
		 * The import request is read first, then the backload state; writeExternal keeps the same
		 * order.
		 */
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_importRequest = (CmadTaskImportRequest) in.readObject();
			_backloadState = (BackloadStatePacket) in.readObject();
		}
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _importRequest );
			out.writeObject( _backloadState );
		}
    }

    /**
     * Passes the v24 import request through slot for slot: the job number is still a single
     * String, and there is no halo slot yet.
     */
    static class CmadTaskImportRequest implements Externalizable
    {
		private static final long serialVersionUID = 3322967811076033524L;

		private String _program;
		private Integer _lineNumber;
		private Integer _durCalcLineNumber;
		private String _model;
		private int _gapBridgeMode;
		private boolean _autoCreateJobs;
		private List<Integer> _selectedStations;
		private List<Integer> _targetStations;
		private List<Integer> _durCalMethods;
		private List<String> _selectedPositions;
		private List<ControlCodeRequest> _selectedPersistentPositions;
		private List<CmadJobAttribute> _selectedAttributes;
		private boolean _singleIpImport;
		private String _specificJobNumber;
		private Integer _specificDurCalcPlan;
		protected String _jobCategory;
		protected List<String> _jobStatusFilter = new ArrayList<String>();
		protected boolean _skillCodeImport = false;
		protected boolean _performJobsCheck = false;

		public CmadTaskImportRequest() {}

		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			_program = (String) in.readObject();
			_lineNumber = (Integer) in.readObject();
			_durCalcLineNumber = (Integer) in.readObject();
			_model = (String) in.readObject();
			// The gap-bridge mode and the auto-create flag are primitive data between object
			// slots, so writeInt and writeBoolean must stay at the same positions.
			_gapBridgeMode = in.readInt();
			_autoCreateJobs = in.readBoolean();
			_selectedStations = (List<Integer>) in.readObject();
			_targetStations = (List<Integer>) in.readObject();
			_durCalMethods = (List<Integer>) in.readObject();
			_selectedPositions = (List<String>) in.readObject();
			// Each element is a ControlCodeRequest, which reads an int, a position list and an
			// option enum.
			_selectedPersistentPositions = (List<ControlCodeRequest>) in.readObject();
			_selectedAttributes = (List<CmadJobAttribute>) in.readObject();
			_singleIpImport = in.readBoolean();
			_specificJobNumber = (String) in.readObject();
			_specificDurCalcPlan = (Integer) in.readObject();
			_jobStatusFilter = (List<String>) in.readObject();
			_skillCodeImport = in.readBoolean();
			_performJobsCheck = in.readBoolean();
			// The job category is the last slot even though it is declared before the status
			// filter, so it must stay last in both methods.
			_jobCategory = (String) in.readObject();
		}
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject( _program );
			out.writeObject( _lineNumber );
			out.writeObject( _durCalcLineNumber );
			out.writeObject( _model );
			out.writeInt( _gapBridgeMode );
			out.writeBoolean( _autoCreateJobs );
			out.writeObject( _selectedStations );
			out.writeObject( _targetStations );
			out.writeObject( _durCalMethods );
			out.writeObject( _selectedPositions );
			out.writeObject( _selectedPersistentPositions );
			out.writeObject( _selectedAttributes );
			out.writeBoolean( _singleIpImport );
			out.writeObject( _specificJobNumber );
			out.writeObject( _specificDurCalcPlan );
			out.writeObject( _jobStatusFilter );
			out.writeBoolean( _skillCodeImport );
			out.writeBoolean( _performJobsCheck );
			out.writeObject( _jobCategory );
		}
    }


	/**
	 * Holds one String-to-Object map written as a single object; its values can be any
	 * serializable type.
	 */
	static class DefaultDefinitions implements Externalizable {
		
		static final long serialVersionUID = -4080804465491699148L;
		private Map<String, Object> _configurationData;

		public DefaultDefinitions() {}
		
		public void writeExternal( ObjectOutput stream ) throws IOException {
			
			stream.writeObject( _configurationData );
		}
		
		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
		{
			
			_configurationData = (Map<String, Object>) stream.readObject();
		}
	}
    
    /**
     * Calls addConvertible at the end of readExternal, not in the constructor. Only instances read
     * from a stream are registered, and only after their property map is set. Its
     * manipulateSavedInfo is empty.
     */
    static class DefaultScheduleDefinition implements Externalizable, Convertible {
    	
    	static final long serialVersionUID = -4289520412110294516L;
    	
    	protected PropertyMap _propertyMap;
    	
    	public DefaultScheduleDefinition() {}
    	
    	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
    		
    		_propertyMap = (PropertyMap) in.readObject();
    		addConvertible( this );
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException {
			
			out.writeObject( _propertyMap );
		}

		@Override
		public void manipulateSavedInfo() {
		}
    }
    
    /**
     * Adds no slots, so its record uses the parent's layout under its own descriptor;
     * DefaultPlotDefinition below does the same.
     */
    static class BroadcastingScheduleDefinition extends DefaultScheduleDefinition {

		static final long serialVersionUID = 2238345477298932217L;
		
    	public BroadcastingScheduleDefinition() {}
    }
    
    static class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements PlotDefinitionProperties {
		static final long serialVersionUID = -6615425892661366244L;
    	public DefaultPlotDefinition(){}
    }
    
    /**
     * Maps property names to ElementProperty records, written as one map.
     */
    static class PropertyMap implements Externalizable {
    	
    	Map<String, ElementProperty> _properties;
    	
    	public static final long serialVersionUID = 1972854960L;
    	
		public PropertyMap() {}
		
		public void writeExternal( ObjectOutput stream ) throws IOException {
			
		    stream.writeObject(_properties);
		}
		
		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException {
			
		    _properties = (Map<String, ElementProperty>) stream.readObject();
		}
    }
    
    /**
     * Adds no slots; only its class descriptor differs from PropertyMap.
     */
    static class LinkedPropertyMap extends PropertyMap {
		private static final long serialVersionUID = 1L;
    	public LinkedPropertyMap() {}
    }
    
    /**
     * The stream order is column name, property name, desired index as an int, property category,
     * then the enabled flag as a boolean.
     */
    static class ColumnDefinition implements Externalizable, Cloneable {
		private static final long serialVersionUID = 8974562L;

		// Variables
		// =================================================================
		
		private String _columnName;
		private String _propertyName;		
		/**
		 * The -1 default holds only for instances that are never read; readExternal overwrites it
		 * with the saved index.
		 */
		private int _desiredIndex = -1;
		private String _propertyCategory;
		private boolean _enabled;
		private transient Long _id;
		
		// Constructors
		// =================================================================
		
		public ColumnDefinition() {}
		
		// Serialization
		// =================================================================

		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
			
			_columnName = (String) in.readObject();
			_propertyName = (String) in.readObject();			
			_desiredIndex = in.readInt();
			_propertyCategory = (String) in.readObject();
			_enabled = in.readBoolean();
		}

		public void writeExternal( ObjectOutput out ) throws IOException {

			out.writeObject( _columnName );
			out.writeObject( _propertyName );			
			out.writeInt( _desiredIndex );
			out.writeObject( _propertyCategory );
			out.writeBoolean( _enabled );
		}

	}

}
