/*
 * Defines nested classes whose readExternal and writeExternal methods lay out saved session,
 * preference, plot, criteria, scheduling and import data as fixed sequences of primitives and
 * objects on Java object streams. In nearly every class the read method consumes values in the
 * same order the write method emits them. Subclasses call the superclass method first, so a
 * subclass record is its parent's record followed by its own fields; every HibernateRoot subclass
 * that overrides the pair starts with a Long id. Fields typed with other nested classes, such as
 * UISessionState holding UIStatePacket lists, make one readObject on a top-level record read the
 * whole nested graph. Classes marked Convertible pass themselves to the inherited addConvertible,
 * and each manipulateSavedInfo override here is empty or delegates to an empty one.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.conversions.ConvertedClass;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinitionProperties;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.interfaces.cmad.areas.PersistentPosition;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Declares no methods of its own, only nested types, so addConvertible, Convertible and
 * ConvertedClass used below must come from FileConverter or its imports. Because the nested
 * classes are static, the unqualified addConvertible(this) calls compile only if that method is
 * static and inherited.
 */
public class FileConverter_v26_v27 extends FileConverter {
	static class ControlCodeRequest implements Externalizable
	{
		/**
		 * A serialVersionUID must equal the value recorded in the stream's class descriptor;
		 * ObjectInputStream rejects a mismatch with InvalidClassException, so none of the ids in
		 * these classes can be changed without making existing streams unreadable.
		 */
		private static final long serialVersionUID = -792862783022647397L;

		/**
		 * Enum constants are written to an object stream by name, so reordering these constants
		 * leaves stored data readable, while renaming or removing one makes records using it fail
		 * to load.
		 */
		public enum PosOption
		{
			NONE,
			ALL,
			SELECT
		}

		private int _controlCodeName;
		private List<PersistentPosition> _selPositions;
		private PosOption _selectedOption;

		public ControlCodeRequest() 
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException 
		{
			// Record layout is a raw int written by writeInt, then the position list and the
			// option as objects; the int must be read with readInt before the two readObject calls
			// or every later value shifts.
			_controlCodeName = in.readInt();
			// The generic cast is unchecked because of erasure; list elements are not verified
			// here, so a wrong element type only surfaces where an element is later used.
			_selPositions = (List<PersistentPosition>)in.readObject();
			_selectedOption = (PosOption)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeInt(_controlCodeName);
			out.writeObject(_selPositions);
			out.writeObject(_selectedOption);
		}
	}

	/**
	 * Stored by QueryFilter as its relation type. As with any enum on an object stream, only
	 * constant names are recorded, so new constants can be appended or reordered freely but
	 * existing names must stay.
	 */
	enum QueryRelationType
	{
		EQUALS,
		LESS_THAN,
		LESS_THAN_OR_EQUAL_TO,
		GREATER_THAN,
		GREATER_THAN_OR_EQUAL_TO,
		NOT_EQUAL,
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

	/*
	 * Non-universal savable data for a file.
	 */
	static class FileInfo implements Externalizable
	{
		/**
		 * FileInfo records are read and written as sixteen consecutive objects; ModelInfo extends
		 * this layout by appending its own fields after them.
		 */
		private static final long serialVersionUID = 7430841734726745969L;

		private String			_description;
		private Date			_lastSavedTime;
		private String			_lastSavedBy;
		private String			_lastSavedById;

		private Boolean			_scheduled;
		private Integer 		_flowTime;
		private Integer			_jobCount;
		private Integer			_resourceCount;

		private String			_fileStatus;
		private String			_fileType;

		/**
		 * Keys are the nested Pair class, which defines no equals or hashCode of its own, so
		 * lookups in this map match keys by identity rather than by their two values.
		 */
		private Map<Pair<Integer, Integer>, 
		Set<String>>			_controlStationLineNumbers;
		private String			_program;

		private Map<Pair<Integer, Integer>, 
		ShaiCalendar>			_batchCreateModTimes;
		private Map<Pair<Integer, Integer>, 
		ShaiCalendar>			_batchUpdateModTimes;

		private String			_timeZone;
		private List<Pair<String, String>> _modelAttributes;

		public FileInfo()
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			// Stream order differs from declaration order: description, status, type, model
			// attributes, save time, saver name, saver id, time zone, the scheduled flag and three
			// counters, the station map, the program, then the two batch time maps. Keep this
			// order in step with writeExternal below.
			_description			= (String)in.readObject();
			_fileStatus				= (String)in.readObject();
			_fileType				= (String)in.readObject();
			_modelAttributes		= (List<Pair<String, String>>)in.readObject();
			_lastSavedTime			= (Date)in.readObject();
			_lastSavedBy			= (String)in.readObject();
			_lastSavedById			= (String)in.readObject();
			_timeZone				= (String)in.readObject();
			// Boxed Boolean and Integer values are read with readObject, so each may come back
			// null; unboxing them later without a check would throw.
			_scheduled				= (Boolean)in.readObject();
			_flowTime				= (Integer)in.readObject();
			_jobCount				= (Integer)in.readObject();
			_resourceCount			= (Integer)in.readObject();
			_controlStationLineNumbers = 
					(Map<Pair<Integer, Integer>, Set<String>>)in.readObject();
			_program				= (String)in.readObject();
			_batchCreateModTimes		= 
					(Map<Pair<Integer, Integer>, ShaiCalendar>)in.readObject();
			_batchUpdateModTimes	= 
					(Map<Pair<Integer, Integer>, ShaiCalendar>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException 
		{
			// Emits exactly the order readExternal consumes; inserting a field anywhere but the
			// end would misalign every later value for readers of existing data.
			stream.writeObject(_description);
			stream.writeObject(_fileStatus);
			stream.writeObject(_fileType);
			stream.writeObject(_modelAttributes);
			stream.writeObject(_lastSavedTime);
			stream.writeObject(_lastSavedBy);
			stream.writeObject(_lastSavedById);
			stream.writeObject(_timeZone);
			stream.writeObject(_scheduled);
			stream.writeObject(_flowTime);
			stream.writeObject(_jobCount);
			stream.writeObject(_resourceCount);
			stream.writeObject(_controlStationLineNumbers);
			stream.writeObject(_program);
			stream.writeObject(_batchCreateModTimes);
			stream.writeObject(_batchUpdateModTimes);
		}
	}

	/**
	 * A ModelInfo record is a complete FileInfo record followed by name, model id, dispenser
	 * counter and user list, in that order.
	 */
	static class ModelInfo extends FileInfo
	{
		private static final long serialVersionUID = -5513771332751214725L;

		public ModelInfo()
		{
			super();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			// The superclass block must come first because readExternal also calls super before
			// reading the four trailing objects.
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(modelId);
			out.writeObject(idDispenserCounter);
			out.writeObject(currentUsers);
		}

		@Override
		public void readExternal(ObjectInput in) 
				throws IOException, ClassNotFoundException {
			super.readExternal(in);
			name = (String)in.readObject();
			// The id is stored as a boxed Long object rather than via writeLong, so a null id
			// round-trips and the read must use readObject.
			modelId = (Long)in.readObject();
			idDispenserCounter = (Integer)in.readObject();
			currentUsers = (List<String>)in.readObject();
		}

		private Long modelId;
		private String name;
		private Integer idDispenserCounter;
		private List<String> currentUsers;
	}

	/**
	 * Holds three nested preference records written one after another as objects; each nested
	 * record carries its own class descriptor and layout.
	 */
	static class UserPreferences implements Externalizable
	{
		private static final long serialVersionUID = -1589661450186064948L;
		private SelectedPreferences selectedPrefs;
		private PassivePreferences passivePrefs;
		private AnalysisPreferences analysisPrefs;

		public UserPreferences()
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			// Order selected, passive, analysis must match readExternal; a null preference writes
			// a null reference and reads back as null.
			out.writeObject(selectedPrefs);
			out.writeObject(passivePrefs);
			out.writeObject(analysisPrefs);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			selectedPrefs = (SelectedPreferences)in.readObject();
			passivePrefs = (PassivePreferences)in.readObject();
			analysisPrefs = (AnalysisPreferences)in.readObject();
		}
	}

	static class SelectedPreferences implements Externalizable
	{
		private static final long serialVersionUID = 299345328643993672L;
		/**
		 * Typed with an enum nested in the application's real preferences class, so stored values
		 * resolve by constant name against that enum.
		 */
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;
		private int schedulingProgressFrequency;
		private int schedulingUpdateFrequency;
		private boolean capacityEditorCalendric;

		public SelectedPreferences()
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			// Layout: two strategy objects, two ints, one boolean. The primitives use writeInt and
			// writeBoolean, so the reader must use readInt and readBoolean, not readObject.
			out.writeObject(saveDestination);
			out.writeObject(loadSource);
			out.writeInt(schedulingProgressFrequency);
			out.writeInt(schedulingUpdateFrequency);
			out.writeBoolean(capacityEditorCalendric);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy)in.readObject();
			loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy)in.readObject();
			schedulingProgressFrequency = in.readInt();
			schedulingUpdateFrequency = in.readInt();
			capacityEditorCalendric = in.readBoolean();
		}
	}

	/**
	 * Layout: recent-file list, print attribute set, a name string, window bounds and a trailing
	 * maximized flag written as a primitive boolean.
	 */
	static class PassivePreferences implements Externalizable
	{
		private static final long serialVersionUID = -8006836360296418516L;
		private List<RecentFile> _recentFiles;
		private PrintRequestAttributeSet _printAttributes;
		private String _psName;
		private Rectangle _windowBounds;
		private boolean _maximized;
		public PassivePreferences()
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_recentFiles);
			out.writeObject(_printAttributes);
			out.writeObject(_psName);
			out.writeObject(_windowBounds);
			out.writeBoolean(_maximized);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			_recentFiles = (List<RecentFile>)in.readObject();
			// PrintRequestAttributeSet is an interface; the concrete class recorded in the stream
			// decides what object is rebuilt here.
			_printAttributes = (PrintRequestAttributeSet)in.readObject();
			_psName = (String)in.readObject();
			// Rectangle is a standard serializable AWT class, so the window bounds are restored
			// with their x, y, width and height.
			_windowBounds = (Rectangle)in.readObject();
			_maximized = in.readBoolean();
		}
	}

	/**
	 * Writes and reads nothing, so a stored instance occupies only its class descriptor and object
	 * header, and any instance read back has no state.
	 */
	static class AnalysisPreferences implements Externalizable
	{
		private static final long serialVersionUID = 1L;

		public AnalysisPreferences()
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
		}
	}

	/**
	 * Uses default serialization instead of Externalizable, so both fields are matched by name and
	 * type against the stream; renaming or retyping either field changes how stored values are
	 * matched.
	 */
	static class RecentFile implements Serializable
	{
		private static final long serialVersionUID = 5117906655823120L;
		private String _fileName;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy; 

		public RecentFile()
		{
		}
	}

	/**
	 * Layout: HibernateRoot id, session name, user name, then the packet list, whose elements are
	 * subclasses of UIStatePacket and carry their own layouts.
	 */
	static class UISessionState extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -7310059376976808227L;

		private List<UIStatePacket> _sessionPackets;
		private String _name;
		private String _userName;

		public UISessionState()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			// Reading the superclass id first matches writeExternal, which also emits the id
			// before the name fields.
			super.readExternal(in);
			_name = (String)in.readObject();
			_userName = (String)in.readObject();
			_sessionPackets = (List<UIStatePacket>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_userName);
			out.writeObject(_sessionPackets);
		}	
	}

	/**
	 * Two lists in fixed order: point entries, then polyline entries; either may be null in a
	 * stored record.
	 */
	static class PersistentGuiActivityData implements Externalizable
	{
		private static final long serialVersionUID = -5150861440018658538L;

		List<PointEntry> points;
		List<PolylineEntry> polylines;

		public PersistentGuiActivityData()
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(points);
			out.writeObject(polylines);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			points = (List<PointEntry>)in.readObject();
			polylines = (List<PolylineEntry>)in.readObject();
		}
	}

	/**
	 * Qualifier is any serializable object and the point is a raw double array, written and read
	 * back as one object each.
	 */
	static class PointEntry implements Externalizable
	{
		private static final long serialVersionUID = 8398902820982L;

		public Object _qualifier;
		public double[] _point;

		public PointEntry()
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_qualifier);
			out.writeObject(_point);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			_qualifier = in.readObject();
			_point = (double[])in.readObject();
		}
	}

	/**
	 * Stream order is source qualifier, target representative, target qualifier, polyline, which
	 * differs from field declaration order; both methods follow the stream order.
	 */
	static class PolylineEntry implements Externalizable
	{
		private static final long serialVersionUID = -32837370398379L;

		private ElementRepresentative _targetRep;
		private Object _sourceQualifier;
		private Polyline _polyline;
		private Object _targetQualifier;

		public PolylineEntry()
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			_sourceQualifier = in.readObject();
			_targetRep = (ElementRepresentative)in.readObject();
			_targetQualifier = in.readObject();
			_polyline = (Polyline)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_sourceQualifier);
			out.writeObject(_targetRep);
			out.writeObject(_targetQualifier);
			out.writeObject(_polyline);
		}
	}

	/**
	 * Stores its points as two parallel coordinate arrays instead of serializing Point2D objects.
	 */
	static class Polyline implements Externalizable
	{
		private static final long serialVersionUID = 1L;

		public List<Point2D> _points = new ArrayList<Point2D>();

		public Polyline()
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			// For points (0,0), (1,2) and (3,4) this builds xx = [0,1,3] and yy = [0,2,4], written
			// as two double arrays.
			double[] xx = new double[_points.size()];
			double[] yy = new double[_points.size()];
			for (int i = 0; i < _points.size(); i++)
			{
				xx[i] = _points.get(i).getX();
				yy[i] = _points.get(i).getY();
			}

			out.writeObject(xx);
			out.writeObject(yy);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			// Both arrays must be present; a null array would make the length checks below throw.
			double[] xx = (double[])in.readObject();
			double[] yy = (double[])in.readObject();

			// Pairs coordinates by index and stops at the shorter array, so xx of length 3 with yy
			// of length 2 yields two points and ignores the third x.
			for (int i = 0; i < xx.length && i < yy.length; i++)
			{
				// Appends to the list created by the field initializer; that list exists because
				// Externalizable reading runs the public no-arg constructor before readExternal.
				_points.add(new Point2D.Double(xx[i], yy[i]));
			}
		}
	}

	/**
	 * Base of every plugin state here: class name then tab title, so each plugin-state record
	 * begins with these two strings.
	 */
	static class UIPluginState implements Externalizable
	{
		private static final long serialVersionUID = 3382707703367559707L;
		public String _className;
		public String _tabTitle;

		public UIPluginState() 
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_className);
			out.writeObject(_tabTitle);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			_className = (String)in.readObject();
			_tabTitle = (String)in.readObject();
		}
	}

	/**
	 * After the base strings it carries criteria model, label manager, plot definition, markup
	 * state and legend state as five objects in that order.
	 */
	static class SchedulingPlotState extends UIPluginState 
	{
		private static final long serialVersionUID = -4793816713699165983L;

		public CriteriaModel criteria;
		public LabelManager manager = null;
		public DefaultPlotDefinition definition = null;
		protected MarkupState markupState;
		protected PlotLegendState plotLegendState;

		/**
		 * Not read or written by this class's own methods; PertPlotState handles it in the middle
		 * of its own block, so in other subclasses it stays null after reading.
		 */
		public Set<Identifier> _currentFlows;

		public SchedulingPlotState() 
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			// Subclasses stack on this block, so any change to these five reads moves the start of
			// every subclass's fields.
			super.readExternal(in);
			criteria = (CriteriaModel)in.readObject();
			manager = (LabelManager)in.readObject();
			definition = (DefaultPlotDefinition)in.readObject();
			markupState = (MarkupState)in.readObject();
			plotLegendState = (PlotLegendState)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(criteria);
			out.writeObject(manager);
			out.writeObject(definition);	
			out.writeObject(markupState);
			out.writeObject(plotLegendState);
		}
	}

	/**
	 * Appends position map, two scale doubles, all-flows flag, halo criteria, synch flag, depth
	 * int, current flows, constraint configuration and section configuration after the scheduling
	 * block.
	 */
	static class PertPlotState extends SchedulingPlotState
	{
		private static final long serialVersionUID = 7671755558449026126L;
		public Map<Identifier, PersistentGuiActivityData> _positionMap;
		public double _xScale;
		public double _yScale;
		public boolean _allFlows;
		public CriteriaModel _haloCriteriaModel;
		public boolean _haloCmIsSynched;
		public int _minContextDepth;
		public ConstraintDisplayConfiguration _constraintConfiguration;
		public PlotSectionConfiguration _sectionConfiguration;

		public PertPlotState() 
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			super.readExternal(in);
			// Position map values hold layout points and polylines per element identifier.
			_positionMap = (Map<Identifier, PersistentGuiActivityData>)in.readObject();
			_xScale = in.readDouble();
			_yScale = in.readDouble();
			_allFlows = in.readBoolean();
			_haloCriteriaModel = (CriteriaModel)in.readObject();
			_haloCmIsSynched = in.readBoolean();
			_minContextDepth = in.readInt();		
			// The current-flows set sits between the depth int and the constraint configuration;
			// the cast is unchecked, so its element types are not verified here.
			Object o = in.readObject();
			_currentFlows = (Set<Identifier>)o;
			_constraintConfiguration = (ConstraintDisplayConfiguration)in.readObject();	
			_sectionConfiguration = (PlotSectionConfiguration)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_positionMap);
			out.writeDouble(_xScale);
			out.writeDouble(_yScale);
			out.writeBoolean(_allFlows);
			out.writeObject(_haloCriteriaModel);
			out.writeBoolean(_haloCmIsSynched);
			out.writeInt(_minContextDepth);
			// Writes the inherited current-flows set at the same point readExternal reads it,
			// after the depth int.
			out.writeObject(_currentFlows);
			out.writeObject(_constraintConfiguration);	
			out.writeObject(_sectionConfiguration);
		}

	}

	/**
	 * A PertPlotState record followed by one grouping object.
	 */
	static class BoeingPertPlotState extends PertPlotState
	{
		private static final long serialVersionUID = -1655232784990119937L;
		public EntityGroupingData _entityGroupingData;

		public BoeingPertPlotState()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			super.readExternal(in);
			_entityGroupingData = (EntityGroupingData)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_entityGroupingData);

		}
	}

	/**
	 * One map from element identifier to an integer group, written as a single object.
	 */
	static class EntityGroupingData implements Externalizable
	{
		private static final long serialVersionUID = -990429233880543233L;

		private Map<Identifier, Integer> _groupMap;

		public EntityGroupingData()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			_groupMap = (Map<Identifier, Integer>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_groupMap);
		}
	}

	/**
	 * Layout: HibernateRoot id, name, user name, label list, tip object. The label list elements
	 * refer back to their manager.
	 */
	static class LabelManager extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 4962534722087445657L;
		private LinkedList<LabelConfiguration> labels;
		private Object tipObject;
		private String name;
		private String userName;

		public LabelManager() 
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(userName);
			// Labels can reference this manager again; the object stream writes an object once and
			// then refers back to it, so the cycle terminates and every label read back shares the
			// one manager instance.
			out.writeObject(labels);
			out.writeObject(tipObject);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			name = (String)in.readObject();
			userName = (String)in.readObject();
			labels = (LinkedList<LabelConfiguration>)in.readObject();
			tipObject = in.readObject();
		}
	}

	/**
	 * Layout: id, manager, x, y, width, height as doubles, functions list, horizontal and vertical
	 * alignment, font list, wrap mode and wrap parameter.
	 */
	static class LabelConfiguration extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -9136545327678213592L;

		/** The x position. */
		private double x;

		/** The y position. */
		private double y;

		/** The width of the label. */
		private double width;

		/** The height of the label. */
		private double height;

		/** The display functions that this label uses. */
		private List<Object> fnObjects;

		/** The alignment mode to use. */
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align;

		/** The vertical alignment mode to use. */
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;

		/** The manager that contains this LabelConfiguration. */
		private LabelManager manager;

		private List<Font> _fonts;

		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap _lineWrap;

		private Object _lineWrapParameter;

		public LabelConfiguration() 
		{

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			// The manager reference precedes the geometry; when reached from LabelManager's list
			// it is written as a back-reference to the manager already in progress.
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

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			manager = (LabelManager)in.readObject();
			x = in.readDouble();
			y = in.readDouble();
			width = in.readDouble();
			height = in.readDouble();
			fnObjects = (List<Object>)in.readObject();
			// Alignment types are enums nested in the application's real label class, resolved by
			// constant name when read.
			align = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment)in.readObject();
			valign = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment)in.readObject();
			_fonts  = (List<Font>)in.readObject();
			_lineWrap = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap)in.readObject();
			_lineWrapParameter = in.readObject();
		}
	}

	/**
	 * A single map of legend entries to inclusion flags; a null map reads back as null.
	 */
	static class PlotLegendState implements Externalizable
	{
		private static final long serialVersionUID = 1L;

		public Map<String, Boolean> _inclusionData;

		public PlotLegendState() 
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			_inclusionData = (Map<String, Boolean>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_inclusionData);
		}
	}

	/**
	 * Layout: six primitive booleans, the per-type configuration map, then two more booleans; the
	 * map sits between the boolean groups, so read order must match exactly.
	 */
	static class ConstraintDisplayConfiguration implements Externalizable
	{
		private static final long serialVersionUID = 8938930839L;

		protected boolean _spatialTypeEnabled;
		protected boolean _temporalTypeEnabled;
		protected boolean _sameResourceTypeEnabled;
		protected boolean _dummyTypeEnabled;
		protected boolean _onlyShowSelectedConstraints;
		protected boolean _highlightSelectedConstraints;
		protected Map<String, SingleConstraintDisplayConfiguration> _configurations;
		protected boolean _showConstraintNotes;
		protected boolean _onlyShowNotesForSelectedConstraints;

		public ConstraintDisplayConfiguration()
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			_spatialTypeEnabled = in.readBoolean();
			_temporalTypeEnabled = in.readBoolean();
			_sameResourceTypeEnabled = in.readBoolean();
			_dummyTypeEnabled = in.readBoolean();
			_onlyShowSelectedConstraints = in.readBoolean();
			_highlightSelectedConstraints = in.readBoolean();
			// Map values are SingleConstraintDisplayConfiguration records keyed by string.
			_configurations = (Map<String, SingleConstraintDisplayConfiguration>)in.readObject();
			_showConstraintNotes = in.readBoolean();
			_onlyShowNotesForSelectedConstraints = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeBoolean(_spatialTypeEnabled);
			out.writeBoolean(_temporalTypeEnabled);
			out.writeBoolean(_sameResourceTypeEnabled);
			out.writeBoolean(_dummyTypeEnabled);
			out.writeBoolean(_onlyShowSelectedConstraints);
			out.writeBoolean(_highlightSelectedConstraints);
			out.writeObject(_configurations);
			out.writeBoolean(_showConstraintNotes);
			out.writeBoolean(_onlyShowNotesForSelectedConstraints);
		}
	}

	/**
	 * Adds one trailing boolean after the base layout.
	 */
	static class PertConstraintDisplayConfiguration 
	extends ConstraintDisplayConfiguration
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The true initializer runs in the no-arg constructor, but readExternal always overwrites
		 * it with the stored value.
		 */
		private boolean _intergroupLinksVisible = true;

		public PertConstraintDisplayConfiguration()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_intergroupLinksVisible = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeBoolean(_intergroupLinksVisible);
		}
	}

	/**
	 * Stream order is color, display string, enabled flag, differing from declaration order.
	 */
	static class SingleConstraintDisplayConfiguration implements Externalizable
	{
		private static final long serialVersionUID = -21898958590L;

		private Color _color;
		private boolean _enabled;
		private String _displayString;

		public SingleConstraintDisplayConfiguration()
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			_color = (Color)in.readObject();
			_displayString = (String)in.readObject();
			_enabled = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_color);
			out.writeObject(_displayString);
			out.writeBoolean(_enabled);
		}
	}

	/**
	 * Adds two trailing booleans, right-angle links then intergroup visibility, after the base
	 * layout.
	 */
	static class GanttConstraintDisplayConfiguration 
	extends ConstraintDisplayConfiguration
	{
		private static final long serialVersionUID = -1289028392083L;

		private boolean _rightAngleLinks = true;
		private boolean _intergroupLinksVisible = true;

		public GanttConstraintDisplayConfiguration()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_rightAngleLinks = in.readBoolean();
			_intergroupLinksVisible = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeBoolean(_rightAngleLinks);
			out.writeBoolean(_intergroupLinksVisible);
		}
	}

	/**
	 * A SchedulingPlotState record followed by one primitive double.
	 */
	static class TemporalPlotState extends SchedulingPlotState
	{
		private static final long serialVersionUID = 5410140249579880258L;
		// how many ms there are per pixel
		public double msPerPixel;

		public TemporalPlotState() 
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			super.readExternal(in);

			// The double follows the whole inherited block and must be read with readDouble to
			// match writeDouble.
			msPerPixel = in.readDouble();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);

			out.writeDouble(msPerPixel);
		}
	}

	/**
	 * Full stream order through its chain: class name, tab title, criteria, label manager,
	 * definition, markup, legend, ms-per-pixel double, assignment page, y scale double, then this
	 * header markup object.
	 */
	static class BarchartPlotState extends SpatialPlotState
	{
		private static final long serialVersionUID = -278297297292702827L;
		public MarkupState _headerMarkupState;

		public BarchartPlotState()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			super.readExternal(in);
			_headerMarkupState = (MarkupState)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_headerMarkupState);
		}
	}

	/**
	 * Adds configuration, three doubles, display mode, position map and constraint configuration
	 * after the TemporalPlotState block.
	 */
	static class GanttPlotState extends TemporalPlotState 
	implements Convertible
	{
		private static final long serialVersionUID = 8897829471700607294L;

		private GanttConfiguration config;
		private double yScale;
		private double ySpacing;
		private double yHeight;

		private GanttPlotLogic.DisplayMode displayMode;

		private Map<?, ?> positionMap;

		public ConstraintDisplayConfiguration _constraintConfiguration;

		public GanttPlotState() 
		{
			// Runs on every construction, including the no-arg construction the object stream
			// performs before readExternal, so each stored Gantt state read is registered.
			addConvertible(this);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			super.readExternal(in);
			config = (GanttConfiguration)in.readObject();
			yScale = in.readDouble();
			ySpacing = in.readDouble();
			yHeight = in.readDouble();
			// Display mode is typed with an enum nested in GanttPlotLogic and resolves by constant
			// name.
			displayMode = (GanttPlotLogic.DisplayMode)in.readObject();
			positionMap = (Map<?, ?>)in.readObject();
			// Declared with the base constraint type, so a stored
			// GanttConstraintDisplayConfiguration or other subclass comes back as its recorded
			// class.
			_constraintConfiguration = (ConstraintDisplayConfiguration)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);

			out.writeObject(config);
			out.writeDouble(yScale);
			out.writeDouble(ySpacing);
			out.writeDouble(yHeight);
			out.writeObject(displayMode);
			out.writeObject(positionMap);
			out.writeObject(_constraintConfiguration);
		}

		/**
		 * Empty, so registration via addConvertible leads to no change from this class.
		 */
		@Override
		public void manipulateSavedInfo() 
		{
		}
	}

	/**
	 * Layout: HibernateRoot id then a list of header strings.
	 */
	static class PlotSectionDescriptor extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 7104556626730231369L;

		private List<String> _headers;

		public PlotSectionDescriptor() 
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException 
		{
			super.readExternal(in);
			
			_headers = (List<String>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			
			out.writeObject(_headers);
		}
	}

	/**
	 * Adds no fields and no overrides, so its records match PlotSectionDescriptor; only the class
	 * descriptor differs.
	 */
	static class CombinedSectionDescriptor extends PlotSectionDescriptor
	implements Externalizable
	{
		private static final long serialVersionUID = 7762000859656129666L;

		public CombinedSectionDescriptor()
		{
		}

	}

	/**
	 * Appends one criteria coordinator after the id and headers.
	 */
	static class CriteriaSectionDescriptor extends PlotSectionDescriptor
	implements Externalizable
	{
		private static final long serialVersionUID = 5720800093765070227L;

		private CriteriaCoordinator _criteria;

		public CriteriaSectionDescriptor()
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException 
		{
			super.readExternal(in);
			_criteria = (CriteriaCoordinator)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_criteria);
		}
	}

	/**
	 * Adds nothing to CombinedSectionDescriptor's layout.
	 */
	static class GanttCombinedSectionDescriptor extends CombinedSectionDescriptor
	implements Externalizable
	{
		private static final long serialVersionUID = 38903803L;

		public GanttCombinedSectionDescriptor()
		{

		}
	}

	/**
	 * Adds nothing to CriteriaSectionDescriptor's layout.
	 */
	static class GanttCriteriaSectionDescriptor extends CriteriaSectionDescriptor
	implements Externalizable
	{
		private static final long serialVersionUID = 890389308390L;

		public GanttCriteriaSectionDescriptor()
		{

		}
	}

	/**
	 * Layout: id, name, section list, combined flag as a primitive boolean, then the map of custom
	 * criteria models per section.
	 */
	static class PlotSectionConfiguration extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -982687978904L;

		public List<PlotSectionDescriptor> _sections;
		private String _name;
		private boolean _combined;

		/**
		 * Keys are section descriptors that also appear in the sections list; the object stream
		 * writes each descriptor once and shares it, so after reading, keys and list entries are
		 * the same instances.
		 */
		private HashMap<PlotSectionDescriptor, CriteriaModel> _customCriteriaModels;


		public PlotSectionConfiguration()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			_name = (String)in.readObject();
			_sections = (List<PlotSectionDescriptor>)in.readObject();
			_combined = in.readBoolean();
			// Cast to HashMap, so the stored map must be a HashMap or a subclass of it.
			_customCriteriaModels = (HashMap<PlotSectionDescriptor, CriteriaModel>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_sections);
			out.writeBoolean(_combined);
			out.writeObject(_customCriteriaModels);
		}
	}

	static class GanttConfiguration extends PlotSectionConfiguration
	{
		private static final long serialVersionUID = -8934890340893453783L;

		/**
		 * These public fields share names with private fields of PlotSectionConfiguration, which
		 * they hide; the stored name and combined flag are read into the superclass fields, so
		 * these keep their initial values after reading.
		 */
		public boolean _combined = false;

		public boolean _showFullSummary;
		public boolean _showConditionalSummaries;
		public List<CriteriaCoordinator> _conditionalSummaries;
		public boolean _cascadeSummaries;
		public SummarizedJobDisplayMode _summarizedDisplayMode;
		public String _name;
		public String _userName;

		public GanttConfiguration()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException 
		{
			// After the full section-configuration block come two booleans, the conditional
			// summaries list, another boolean and the summarized display mode.
			super.readExternal(in);
			_showFullSummary = in.readBoolean();
			_showConditionalSummaries = in.readBoolean();
			_conditionalSummaries = (List<CriteriaCoordinator>)in.readObject();
			_cascadeSummaries = in.readBoolean();
			_summarizedDisplayMode = (SummarizedJobDisplayMode)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeBoolean(_showFullSummary);
			out.writeBoolean(_showConditionalSummaries);
			out.writeObject(_conditionalSummaries);
			out.writeBoolean(_cascadeSummaries);
			out.writeObject(_summarizedDisplayMode);
		}
	}

	/**
	 * Layout: stripe position object then a boxed Double offset that may be null.
	 */
	static class GanttAxisLocation implements Externalizable
	{
		private static final long serialVersionUID = 1L;

		StripePosition _position;
		Double _offset;

		public GanttAxisLocation()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			_position = (StripePosition)in.readObject();
			_offset = (Double)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_position);
			out.writeObject(_offset);
		}
	}

	/**
	 * Layout: section descriptor then an int array giving the position within that section.
	 */
	static class StripePosition implements Externalizable
	{
		private static final long serialVersionUID = 1L;

		private PlotSectionDescriptor _sectionDesc;
		private int[] _positionInSection;

		public StripePosition()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			_sectionDesc = (PlotSectionDescriptor)in.readObject();
			_positionInSection = (int[])in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_sectionDesc);
			out.writeObject(_positionInSection);
		}
	}

	/**
	 * Adds three link flags as primitive booleans after the split-tab block.
	 */
	static class SplitPlotState extends SplitAuroraTabState
	{
		private static final long serialVersionUID = 32475984L;

		public boolean _linkAxes = false;
		public boolean _linkCriteria = false;
		public boolean _linkSelection = false;

		public SplitPlotState() 
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException 
		{
			super.readExternal(in);

			_linkAxes = in.readBoolean();
			_linkCriteria = in.readBoolean();
			_linkSelection = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeBoolean(_linkAxes);
			out.writeBoolean(_linkCriteria);
			out.writeBoolean(_linkSelection);
		}
	}

	/**
	 * Layout after the base strings: orientation int, top state, bottom state. The two nested
	 * states are themselves plugin states, so splits can nest recursively.
	 */
	static class SplitAuroraTabState extends UIPluginState 
	{
		private static final long serialVersionUID = -798237598L;

		public int _orientation = 0;
		public UIPluginState _topState = null;
		public UIPluginState _bottomState = null;

		public SplitAuroraTabState()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException 
		{
			super.readExternal(in);

			// The 0 initializer only applies until this read; the stored orientation replaces it.
			_orientation = in.readInt();
			_topState = (UIPluginState)in.readObject();
			_bottomState = (UIPluginState)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeInt(_orientation);
			out.writeObject(_topState);
			out.writeObject(_bottomState);
		}
	}

	/**
	 * Appends the assignment page and a y scale double after the TemporalPlotState block.
	 */
	static class SpatialPlotState extends TemporalPlotState 
	implements Convertible
	{
		private static final long serialVersionUID = -2695808200712374158L;

		public AssignmentPage page;
		private double yScale;

		public SpatialPlotState()
		{
			// Subclass constructors run this too, so every subclass instance is registered here as
			// well.
			addConvertible(this);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			page = (AssignmentPage)in.readObject();
			yScale = in.readDouble();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(page);
			out.writeDouble(yScale);
		}

		@Override
		public void manipulateSavedInfo() 
		{

		}
	}

	/**
	 * Layout: page name then list of assignment groups.
	 */
	static class AssignmentPage implements Externalizable
	{
		private static final long serialVersionUID = 6097399630935103105L;

		private String _name;
		private List<AssignmentGroup> _groups;

		public AssignmentPage()  {}
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_groups);
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			_name = (String)in.readObject();
			_groups = (List<AssignmentGroup>)in.readObject();
		}
	}

	/**
	 * Layout: element group object, start int, pixel size int, specified size double.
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
		 * Copies the four fields from another group; the element group is the same object
		 * reference, so both groups share it.
		 */
		public AssignmentGroup(AssignmentGroup model)
		{
			_elementGroup = model._elementGroup;
			_start = model._start;
			_pixelSize = model._pixelSize;
			_specifiedSize = model._specifiedSize;
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_elementGroup);
			out.writeInt(_start);
			out.writeInt(_pixelSize);
			out.writeDouble(_specifiedSize);
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			_elementGroup = (NamedElementGroup)in.readObject();
			_start = in.readInt();
			_pixelSize = in.readInt();
			_specifiedSize = in.readDouble();
		}
	} 

	/**
	 * Overrides only delegate to the superclass, so its record equals AssignmentGroup's; only the
	 * class descriptor differs.
	 */
	static class HistogramAssignmentGroup extends AssignmentGroup
	{
		private static final long serialVersionUID = 7833968571813575114L;

		public HistogramAssignmentGroup() {}
		public HistogramAssignmentGroup(AssignmentGroup model) 
		{
			super(model);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
		}
	}

	/**
	 * Appends a cross-reference group after the page layout. That group holds its page, and the
	 * stream's back-references let the page and group refer to each other.
	 */
	static class ErgonomicAssignmentPage extends AssignmentPage
	{
		private static final long serialVersionUID = -2082453060317546804L;

		private ErgonomicAssignmentGroup crossReferenceGroup;

		public ErgonomicAssignmentPage() {}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(crossReferenceGroup);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			crossReferenceGroup = (ErgonomicAssignmentGroup)in.readObject();
		}
	}

	/**
	 * Appends its owning page after the group layout; when the page is already being written, only
	 * a back-reference is stored.
	 */
	static class ErgonomicAssignmentGroup extends AssignmentGroup
	{
		private static final long serialVersionUID = -5945975910200877387L;

		private ErgonomicAssignmentPage page;

		public ErgonomicAssignmentGroup () {}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			page = (ErgonomicAssignmentPage)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(page);
		}
	}

	/**
	 * Layout: group name then the list of element representatives.
	 */
	static class NamedElementGroup implements Externalizable
	{
		private static final long serialVersionUID = -5766594176675720538L;
		private String _name;
		private List<ElementRepresentative> _representatives;

		public NamedElementGroup() {}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_name = (String)in.readObject();
			_representatives = (List<ElementRepresentative>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_representatives);
		}

	}

	/**
	 * Layout: identifier, descriptive name, element type string.
	 */
	static class ElementRepresentative implements Externalizable
	{
		private static final long serialVersionUID = -23890839083903L;

		private Identifier _id;
		private String _name;
		private String _type;

		public ElementRepresentative() {}
		/**
		 * Builds a fresh Identifier from the element's unique name value and copies the
		 * descriptive name and element type from the wrapper.
		 */
		public ElementRepresentative(GuiModelElementWrapper element)
		{
			_id = new Identifier();
			_id._id = element.getUniqueName().getValue();
			_name = element.getDescriptiveName();
			_type = element.getElementType();
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_id = (Identifier)in.readObject();
			_name = (String)in.readObject();
			_type = (String)in.readObject();
		}
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_id);
			out.writeObject(_name);
			out.writeObject(_type);
		}
	}

	/**
	 * Appends two function objects, granularity then binning, after the SpatialPlotState block.
	 */
	static class HistogramPlotState extends SpatialPlotState implements Convertible
	{
		private static final long serialVersionUID = 4231752076149233400L;

		public Object granularityFunction;
		public Object binningFunction;

		public HistogramPlotState()
		{
			// The SpatialPlotState constructor has already registered this instance, so it reaches
			// addConvertible once from each constructor in the chain.
			addConvertible(this);
		}

		@Override
		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			granularityFunction = in.readObject();
			binningFunction = in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(granularityFunction);
			out.writeObject(binningFunction);
		}

		@Override
		public void manipulateSavedInfo() 
		{
			// Delegates to SpatialPlotState, whose method is empty.
			super.manipulateSavedInfo();
		}
	}

	/**
	 * Appends one translation function object after the HistogramPlotState block.
	 */
	static class ErgonomicPlotState extends HistogramPlotState
	{
		private static final long serialVersionUID = 7623394643040032518L;

		public Object translationFunction;

		public ErgonomicPlotState()
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			translationFunction = in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(translationFunction);
		}
	}

	/**
	 * Adds no fields or overrides, so a record holds only the inherited HibernateRoot id.
	 */
	static class DailyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = -7913119734003589855L;

		public DailyTranslationFunction()
		{
		}
	}

	/**
	 * Like DailyTranslationFunction, its record is only the inherited id.
	 */
	static class WeeklyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = -3530905242899917127L;

		public WeeklyTranslationFunction()
		{
		}
	}

	/**
	 * Its record is only the inherited HibernateRoot id.
	 */
	static class MonthlyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = 814144445366242129L;

		public MonthlyTranslationFunction()
		{
			
		}
		
	}

	/**
	 * Its record is only the inherited HibernateRoot id.
	 */
	static class YearlyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = -7347517161834962810L;

		public YearlyTranslationFunction()
		{
			
		}
		
	}

	/**
	 * Its record is only the inherited HibernateRoot id.
	 */
	static class SumFunction extends HibernateRoot
	{
		private static final long serialVersionUID = 6825472524763858964L;

		public SumFunction()
		{
			
		}
		
	}

	/**
	 * Appends preferences object, element type string, instance flag as a primitive boolean, and a
	 * coordinator map keyed by string.
	 */
	static class TabularEditorState extends UIPluginState
	{
		private static final long serialVersionUID = -2541343454144247072L;

		TabularEditorPreferences preferences;
		String elType;
		boolean instance;
		Map<String, CriteriaCoordinator> coordinatorMap;

		public TabularEditorState()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			super.readExternal(in);
			preferences = (TabularEditorPreferences)in.readObject();
			elType = (String)in.readObject();
			instance = in.readBoolean();
			coordinatorMap = (Map<String, CriteriaCoordinator>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(preferences);
			out.writeObject(elType);
			out.writeBoolean(instance);
			out.writeObject(coordinatorMap);
		}
	}

	/**
	 * Layout: id, date format object, type field map, then three primitive booleans.
	 */
	static class StringParserPreferences extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 5706993385187607710L;
		private DateFormat df;
		private Map<String, String> typeFieldMap;
		private boolean detailedNeighbors;
		private boolean detailedRequirements;
		private boolean explodeResourceSets;

		public StringParserPreferences()
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			// The date format can be any DateFormat subclass; its recorded class governs how it is
			// rebuilt, including the two date format classes at the end of this file.
			out.writeObject(df);
			out.writeObject(typeFieldMap);
			out.writeBoolean(detailedNeighbors);
			out.writeBoolean(detailedRequirements);
			out.writeBoolean(explodeResourceSets);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			super.readExternal(in);

			df = (DateFormat)in.readObject();
			typeFieldMap = (Map<String, String>)in.readObject();
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
			explodeResourceSets = in.readBoolean();
		}
	}

	/**
	 * Appends a column map and a name after the whole StringParserPreferences block.
	 */
	static class TabularEditorPreferences extends StringParserPreferences
	implements Externalizable
	{
		private static final long serialVersionUID = 546542L;
		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;

		private String name;

		public TabularEditorPreferences()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{

			super.readExternal(in);
			// Map values are HibernateListWrapper instances whose elements are ColumnDefinition
			// records.
			columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>)in.readObject();
			name = (String)in.readObject();

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{

			super.writeExternal(out);
			out.writeObject(columnMap);
			out.writeObject(name);
		}
	}

	/**
	 * Layout: id, name, list of rules. Rules refer back to their model, relying on stream
	 * back-references.
	 */
	static class CriteriaModel extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 8397288478776667957L;

		private String _name;
		private List<CriteriaRule> _rules;

		public CriteriaModel()
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_rules);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_name = (String)in.readObject();
			_rules = (List<CriteriaRule>)in.readObject();
		}
	}

	/**
	 * Layout: id, transforms list, criteria coordinator, owning model, name. Transforms also refer
	 * back to this rule.
	 */
	static class CriteriaRule extends HibernateRoot 
	implements Externalizable
	{
		private static final long serialVersionUID = 9153332787857825987L;

		private List<CriteriaTransform> _transforms;
		private CriteriaCoordinator _criteria;

		private CriteriaModel _model;
		private String _name;

		public CriteriaRule()
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_transforms);
			out.writeObject(_criteria);
			// Writing the owning model from inside the model's own rule list produces a
			// back-reference, not a second copy.
			out.writeObject(_model);
			out.writeObject(_name);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_transforms = (List<CriteriaTransform>)in.readObject();
			_criteria = (CriteriaCoordinator)in.readObject();
			_model = (CriteriaModel)in.readObject();
			_name = (String)in.readObject();
		}
	}

	/**
	 * Being Externalizable, only what writeExternal emits is stored; the ArrayList contents
	 * inherited from the superclass are not written, so the list itself reads back empty and only
	 * the two fields carry data.
	 */
	static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable
	{
		private static final long serialVersionUID = -4307573178973888693L;

		private List<CriteriaRule> _regularList;
		private CriteriaRule _ruleOne;

		public SynchedCriteriaRuleList()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			_regularList  = (List<CriteriaRule>)in.readObject();
			_ruleOne = (CriteriaRule) in.readObject();

		}
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_regularList);
			out.writeObject(_ruleOne);
		}
	}

	/**
	 * Layout: transform string, value of any serializable type, then the owning rule.
	 */
	static class CriteriaTransform implements Externalizable 
	{
		private static final long serialVersionUID = -4533145966455197576L;

		private String _transform;
		private Object _value;
		private CriteriaRule _rule;

		public CriteriaTransform() 
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{	
			_transform = (String)in.readObject();
			_value = in.readObject();
			_rule = (CriteriaRule)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_transform);
			out.writeObject(_value);
			out.writeObject(_rule);
		}
	}

	/**
	 * Layout: id, name, list of filter lists.
	 */
	static class CriteriaCoordinator extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 8112949260501182106L;

		private String _name;

		private List<FilterList> _filterLists;
		
		public CriteriaCoordinator()
		{

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_filterLists);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			super.readExternal(in);
			_name = (String)in.readObject();
			_filterLists = (List<FilterList>)in.readObject();
		}
	}

	/**
	 * Layout: id then a list of BasicFilter values, which may be compound or query filters.
	 */
	static class FilterList extends HibernateRoot
	implements Externalizable
	{
		private static final long serialVersionUID = 1987896590778879449L;

		private List<BasicFilter> _filters;

		public FilterList()
		{

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_filters);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			super.readExternal(in);
			_filters = (List<BasicFilter>)in.readObject();
		}
	}

	/**
	 * Layout: id, conjunction, nested filter list, active flag. Nested filters can themselves be
	 * compound, so filter trees of any depth are read recursively.
	 */
	static class CompoundFilter extends HibernateRoot 
	implements BasicFilter, Externalizable
	{
		private static final long serialVersionUID = -1871044771313660076L;

		com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction _conjunction;
		List<BasicFilter> _filters;
		boolean _active;

		public CompoundFilter()
		{

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_conjunction);
			out.writeObject(_filters);
			out.writeBoolean(_active);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			super.readExternal(in);
			_conjunction = (com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction)in.readObject();
			_filters = (List<BasicFilter>)in.readObject();
			_active = in.readBoolean();
		}
	}

	/**
	 * Layout: id, property name, element property, relation type, active flag as a primitive
	 * boolean.
	 */
	static class QueryFilter extends HibernateRoot
	implements Externalizable, BasicFilter
	{

		private static final long serialVersionUID = 3575893259242154089L;

		/** The name of the element property */
		private String _propName;

		/** The element property to query on */
		private ElementProperty _prop;

		private QueryRelationType _relationType;
		private boolean _active;

		public QueryFilter()
		{
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_propName);
			out.writeObject(_prop);
			out.writeObject(_relationType);
			out.writeBoolean(_active);
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException 
		{
			super.readExternal(in);
			_propName = (String)in.readObject();
			_prop = (ElementProperty)in.readObject();
			_relationType = (QueryRelationType)in.readObject();
			_active = in.readBoolean();
		}
	}

	/**
	 * Two strings in order type then name.
	 */
	static class AuxDescriptor implements Externalizable
	{
		private static final long serialVersionUID = -7041563929850474694L;
		
		protected String type;
		protected String name;
		
		public AuxDescriptor()
		{
			
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(type);
			out.writeObject(name);			
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			type = (String)in.readObject();
			name = (String)in.readObject();
		}
	}
	
	/**
	 * Uses private writeObject and readObject hooks on a Serializable class instead of
	 * Externalizable.
	 */
	static class Identifier
	implements Serializable
	{
		protected int _id;

		public static final long serialVersionUID = 509729589L;

		public Identifier()
		{
		}

		private void writeObject(ObjectOutputStream stream)
		throws IOException
		{
			// Writes the int as a boxed Integer object, so the stream holds an Integer instance
			// rather than four raw bytes.
			stream.writeObject(_id);
		}

		private void readObject(ObjectInputStream stream)
		throws IOException
		{
			try
			{
				// Casting to Integer and unboxing means a stored null would throw
				// NullPointerException here.
				_id = (Integer)stream.readObject();
			} catch (ClassNotFoundException e) {
				// A missing class is only printed; _id keeps its default of 0 and reading
				// continues.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Layout: name, type, aggregate flag as a primitive boolean, value object, bit set.
	 */
	static class ElementProperty implements Externalizable
	{
		private static final long serialVersionUID = 440734921L;

		/** The name of the property */
		private String _name;

		/**
		 * The type of the property.
		 */
		private String _type;

		/**
		 * An aggregate property is one whose value incorporates the values of all
		 * parent elements.
		 */
		private boolean _isAggregate;

		/**
		 * The value that the property holds.  The actual type of this object is
		 * highly dependent on the property type.
		 */
		private Object _value;
		private BitSet _bitSet;

		public ElementProperty()
		{
		}

		/**
		 * Takes the name, type, aggregate flag, value and bit set from the application's model
		 * property, storing the references those getters return.
		 */
		public ElementProperty(com.drarator.aurora.model.ElementProperty prop)
		{
			_name = prop.getName();
			_type = prop.getType();
			_isAggregate = prop.isAggregate();
			_value = prop.getValue();
			_bitSet = prop.getBitSet();
		}
		
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_name);
			stream.writeObject(_type);
			stream.writeBoolean(_isAggregate);
			stream.writeObject(_value);
			stream.writeObject(_bitSet);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, 
		ClassNotFoundException
		{
			_name = (String)stream.readObject();
			_type = (String)stream.readObject();
			_isAggregate = stream.readBoolean();
			_value = stream.readObject();
			_bitSet = (BitSet)stream.readObject();
		}
	}

	/**
	 * Two objects in order first then second.
	 */
	static class Pair<T, R> implements Externalizable
	{
		private static final long serialVersionUID = -8077011947916753062L;

		private T first;
		private R second;

		public Pair()
		{

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(first);
			out.writeObject(second);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{	
			// Both casts are unchecked because of erasure, so any stored object is accepted here
			// whatever T and R are declared as.
			first = (T)in.readObject();
			second = (R)in.readObject();
		}
	}

	/**
	 * Stream order is resource id, option element id, start, end, quantity, offset, spatial flag,
	 * scheduling id, which differs from declaration order.
	 */
	static class ResourceAssignment implements Externalizable 

	{
		Object _startDate;
		Object _endDate;
		Boolean _isSpatial;
		Double _quantity;
		Double _offset;
		Identifier _resourceId;
		Identifier _resourceOptionElementId;
		Identifier _schedId;

		public static final long serialVersionUID = 1138648221L;

		public ResourceAssignment()
		{

		}

		@Override
		public void readExternal(
				ObjectInput in)
				throws IOException, ClassNotFoundException
		{
			_resourceId = (Identifier)in.readObject();
			_resourceOptionElementId = (Identifier)in.readObject();
			// Start and end dates are typed Object, so whatever class was stored is returned as
			// is.
			_startDate = in.readObject();
			_endDate = in.readObject();
			_quantity = (Double)in.readObject();
			_offset = (Double)in.readObject();
			_isSpatial = (Boolean)in.readObject();
			_schedId = (Identifier)in.readObject();
		}

		@Override
		public void writeExternal(
				ObjectOutput out)
				throws IOException
		{
			out.writeObject(_resourceId);
			out.writeObject(_resourceOptionElementId);
			out.writeObject(_startDate);
			out.writeObject(_endDate);
			out.writeObject(_quantity);
			out.writeObject(_offset);
			out.writeObject(_isSpatial);
			out.writeObject(_schedId);
		}
	}
	
	/**
	 * Declares no data and no serialVersionUID; each subclass supplies its own full layout.
	 */
	abstract static class UIStatePacket implements Externalizable
	{
		public UIStatePacket()
		{
			
		}
	}

	/**
	 * One list of plugin states, each with its own layout starting with class name and tab title.
	 */
	static class UIPluginStatePacket extends UIStatePacket 
	implements Convertible
	{
		public final static long serialVersionUID = -3846199006249814299L;
		private List<UIPluginState> _stateList;

		public UIPluginStatePacket()
		{
			// Registers every constructed packet, including ones the stream instantiates before
			// readExternal.
			addConvertible(this);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_stateList = (List<UIPluginState>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_stateList);
		}

		/**
		 * Empty, so registration changes nothing for this packet.
		 */
		@Override
		public void manipulateSavedInfo() 
		{
		
		}
	}
	
	/**
	 * Appends one nested plugin state after the base strings, so a tab can wrap any other plugin
	 * state.
	 */
	static class MainSchedulingTabState extends UIPluginState
	{
		private static final long serialVersionUID = 3798023L;

		public UIPluginState _pluginState;

		public MainSchedulingTabState()
		{

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_pluginState);
		}

		@Override
		public void readExternal(ObjectInput in) 
		throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_pluginState = (UIPluginState)in.readObject();
		}	
	}

	
	/**
	 * One list of criteria coordinators.
	 */
	static class EditTabStatePacket 
	extends UIStatePacket 
	{
		public final static long serialVersionUID = 2509748528488958036L;

		private List<CriteriaCoordinator> _coords;

		public EditTabStatePacket()
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_coords = (List<CriteriaCoordinator>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_coords);
		}
	}
	
	/**
	 * Layout: import request object, user name, name.
	 */
	static class PersistentTaskImportRequest
	implements Externalizable
	{
		public final static long serialVersionUID = 7202740563906735357L;

		private CmadTaskImportRequest _importDefinition;
		private String _userName;
		private String _name;

		public PersistentTaskImportRequest()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_importDefinition = (CmadTaskImportRequest)in.readObject();
			_userName = (String)in.readObject();
			_name = (String)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_importDefinition);
			out.writeObject(_userName);
			out.writeObject(_name);
		}
		
	}

	/**
	 * Layout: import request then backload state.
	 */
	static class CmadImportStatePacket extends UIStatePacket
	{
		public final static long serialVersionUID = 9194457745430403395L;

		private CmadTaskImportRequest _importRequest;
		private BackloadStatePacket _backloadState;

		public CmadImportStatePacket()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_importRequest = (CmadTaskImportRequest)in.readObject();
			_backloadState = (BackloadStatePacket)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_importRequest);
			out.writeObject(_backloadState);
		}
	}
	
	/**
	 * Has no explicit constructor; the implicit public no-arg constructor satisfies Externalizable
	 * and runs the field initializers before readExternal.
	 */
	public static class BackloadStatePacket
	implements Externalizable
	{
		private static final long serialVersionUID = -3821977895315893304L;

		protected String _lineNumbers = null;
		protected List<String> _selectedIpOptions = new ArrayList<String>();
		protected List<String> _selectedSoiOptions = new ArrayList<String>();

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Replaces the empty lists from the initializers with the stored ones, which may be
			// null.
			_lineNumbers = (String)in.readObject();
			_selectedIpOptions = (List<String>)in.readObject();
			_selectedSoiOptions = (List<String>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_lineNumbers);
			out.writeObject(_selectedIpOptions);
			out.writeObject(_selectedSoiOptions);
		}
	}
	
	/**
	 * Mixes boxed Integer fields written as objects, which may be null, with primitive int and
	 * boolean fields written raw; each read call must match its write call type.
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

		// control codes / persistent positions
		private List<ControlCodeRequest> _selectedPersistentPositions;

		private List<CmadJobAttribute> _selectedAttributes;
		private boolean _singleIpImport;
		protected List<String> _specificJobNumber;
		private Integer _specificDurCalcPlan;
		protected String _jobCategory;
		protected List<String> _jobStatusFilter = new ArrayList<String>();
		protected boolean _skillCodeImport = false;
		protected boolean _performJobsCheck = false;
		private Integer _halo;

		public CmadTaskImportRequest()
		{

		}

		/**
		 * Stream order ends with performJobsCheck, halo, then job category, even though job
		 * category is declared earlier; keep reads in this exact sequence.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_program = (String)in.readObject();
			_lineNumber = (Integer)in.readObject();
			_durCalcLineNumber = (Integer)in.readObject();
			_model = (String)in.readObject();
			// Read with readInt to match writeInt; these four bytes sit between the model string
			// and the auto-create flag.
			_gapBridgeMode = in.readInt();
			_autoCreateJobs = in.readBoolean();
			_selectedStations = (List<Integer>)in.readObject();
			_targetStations = (List<Integer>)in.readObject();
			_durCalMethods = (List<Integer>)in.readObject();
			_selectedPositions = (List<String>)in.readObject();
			_selectedPersistentPositions = (List<ControlCodeRequest>)in.readObject();
			_selectedAttributes = (List<CmadJobAttribute>)in.readObject();
			_singleIpImport = in.readBoolean();
			_specificJobNumber = (List<String>)in.readObject();
			_specificDurCalcPlan = (Integer)in.readObject();
			_jobStatusFilter = (List<String>)in.readObject();
			_skillCodeImport = in.readBoolean();
			_performJobsCheck = in.readBoolean();
			_halo = (Integer)in.readObject();
			_jobCategory = (String)in.readObject();
			
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_program);
			out.writeObject(_lineNumber);
			out.writeObject(_durCalcLineNumber);
			out.writeObject(_model);
			out.writeInt(_gapBridgeMode);
			out.writeBoolean(_autoCreateJobs);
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
			out.writeObject(_halo);
			out.writeObject(_jobCategory);
		}
	}
	
	/**
	 * A single map of configuration entries to arbitrary values.
	 */
	static class DefaultDefinitions implements Externalizable
	{
		static final long serialVersionUID = -4080804465491699148L;

		private Map<String, Object> _configurationData;

		public DefaultDefinitions() {}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_configurationData);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, 
		ClassNotFoundException {

			_configurationData = (Map<String, Object>)stream.readObject();
		}
	}
	
	/**
	 * Layout is one property map object.
	 */
	static class DefaultScheduleDefinition 
	implements Externalizable, Convertible
	{
		static final long serialVersionUID = -4289520412110294516L;

		protected PropertyMap _propertyMap;
		
		public DefaultScheduleDefinition()
		{
			
		}
		

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_propertyMap = (PropertyMap)in.readObject();
			
			// Registration happens here instead of the constructor, so only instances read from a
			// stream are passed to addConvertible.
			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_propertyMap);
		}
		
		/**
		 * Empty, so registration changes nothing for schedule definitions.
		 */
		@Override
		public void manipulateSavedInfo() 
		{

		}
	}
	
	/**
	 * Adds no fields; its records hold only the inherited property map.
	 */
	static class BroadcastingScheduleDefinition
	extends DefaultScheduleDefinition
	{
		static final long serialVersionUID = 2238345477298932217L;

		public BroadcastingScheduleDefinition()
		{
		}

	}

	/**
	 * Adds no fields; its records hold only the property map, and reading one registers it through
	 * the inherited readExternal.
	 */
	static class DefaultPlotDefinition 
	extends BroadcastingScheduleDefinition
	implements PlotDefinitionProperties
	{
		static final long serialVersionUID = -6615425892661366244L;

		public DefaultPlotDefinition()
		{
		}
	}
	
	/**
	 * One map from property name to ElementProperty records.
	 */
	static class PropertyMap
	implements Externalizable
	{
		Map<String, ElementProperty> _properties;

		public static final long serialVersionUID = 1972854960L;

		public PropertyMap()
		{
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_properties);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, 
		ClassNotFoundException {
			_properties = (Map<String, ElementProperty>)stream.readObject();
		}
	}
	
	/**
	 * Adds nothing to the PropertyMap layout; only its class descriptor distinguishes it.
	 */
	static class LinkedPropertyMap extends PropertyMap
	{
		private static final long serialVersionUID = 1L;

		public LinkedPropertyMap()
		{

		}
	}

	/**
	 * Layout: assignment group, then offset and quantity written as boxed Double objects.
	 */
	static class SpatialAxisLocation implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		public AssignmentGroup _group;
		public double _offset;
		public double _quantity;

		public SpatialAxisLocation()
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			_group = (AssignmentGroup)in.readObject();
			// Stored as objects, so the reads cast to Double and unbox into the primitive fields.
			_offset =(Double)in.readObject();
			_quantity = (Double)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_group);
			out.writeObject(_offset);
			out.writeObject(_quantity);
		}
	}

	/**
	 * Stream order is x1, y1, x2, y2, z as a raw int, anchor key, visible flag; coordinates are
	 * typed Object and keep whatever class was stored.
	 */
	static class MarkupShape implements Externalizable
	{
		private static final long serialVersionUID = -5511880225433516880L;

		private Object _anchorKey;
		private Object _x1;
		private Object _x2;
		private Object _y1;
		private Object _y2;
		private int _z;
		private boolean _visible;

		public MarkupShape()
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			_x1 = in.readObject();
			_y1 = in.readObject();
			_x2 = in.readObject();
			_y2 = in.readObject();
			_z = in.readInt();
			_anchorKey = in.readObject();
			_visible = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_x1);
			out.writeObject(_y1);
			out.writeObject(_x2);
			out.writeObject(_y2);
			out.writeInt(_z);
			out.writeObject(_anchorKey);
			out.writeBoolean(_visible);
		}
	}

	/**
	 * Appends text, font, foreground and background after the shape layout.
	 */
	static class MarkupTextBox extends MarkupShape
	{
		private static final long serialVersionUID = 1L;

		private String _text;
		private Font _font;
		private Color _foreground;
		private Color _background;

		public MarkupTextBox()
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_text);
			out.writeObject(_font);
			out.writeObject(_foreground);
			out.writeObject(_background);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_text = (String)in.readObject();
			_font = (Font)in.readObject();
			_foreground = (Color)in.readObject();
			_background = (Color)in.readObject();
		}
	}

	/**
	 * Appends line weight then color after the shape layout.
	 */
	static class MarkupLine extends MarkupShape
	{
		private static final long serialVersionUID = 1L;

		private float _lineWeight;
		private Color _foregroundColor;
		
		public MarkupLine()
		{

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			// The float is autoboxed to a Float object, which is why readExternal casts to Float;
			// switching to writeFloat would change the layout.
			out.writeObject(_lineWeight);
			out.writeObject(_foregroundColor);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			_lineWeight = (Float)in.readObject();
			_foregroundColor = (Color)in.readObject();
		}
	} 

	/**
	 * Appends line width as a boxed Float, then foreground and background colors.
	 */
	static class MarkupRectangle extends MarkupShape
	{
		private static final long serialVersionUID = 1L;

		private float _lineWidth;
		private Color _foregroundColor;
		private Color _backgroundColor;

		public MarkupRectangle()
		{
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_lineWidth);
			out.writeObject(_foregroundColor);
			out.writeObject(_backgroundColor);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			_lineWidth = (Float)in.readObject();
			_foregroundColor = (Color)in.readObject();
			_backgroundColor = (Color)in.readObject();
		}
	}

	/**
	 * Holds the shapes list and an anchor map whose lists hold shapes from that list; within one
	 * stream each shape is written once, so both structures share instances after reading.
	 */
	static class MarkupState implements Externalizable
	{
		private static final long serialVersionUID = 1L;

		public List<MarkupShape> _markupShapes;
		public Map<Object, List<MarkupShape>> _anchors; 

		public MarkupState() {}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			_markupShapes = (List<MarkupShape>)in.readObject();
			_anchors = (Map<Object, List<MarkupShape>>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_markupShapes);
			out.writeObject(_anchors);
		}
	}
	
	/**
	 * A column's name, property, desired index, category, enabled flag, color criteria, hide flag
	 * and abbreviation settings.
	 */
	static class ColumnDefinition
	implements Externalizable, Cloneable
	{
		private static final long serialVersionUID = 8974562L;

		private String _columnName;
		private String _propertyName;
		/**
		 * Starts at -1; readExternal replaces it with the stored int.
		 */
		private int _desiredIndex = -1;
		private String _propertyCategory;

		private boolean _enabled;

		private CriteriaModel _colorCriteriaModel;

		private boolean _hideContent;
		private boolean _useAbbreviatedColumnName;
		private String _abbreviatedColumnName;

		public ColumnDefinition()
		{

		}

		/**
		 * Reads name, property, index, category and enabled flag, then sets color criteria and
		 * abbreviation to null and both remaining flags to false instead of reading them.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_columnName = (String)in.readObject();
			_propertyName = (String)in.readObject();
			_desiredIndex = in.readInt();
			_propertyCategory  = (String)in.readObject();
			_enabled = in.readBoolean();
			_colorCriteriaModel = null;
			_abbreviatedColumnName = null;
			_hideContent = false;
			_useAbbreviatedColumnName = false;
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{	
			out.writeObject(_columnName);
			out.writeObject(_propertyName);
			out.writeInt(_desiredIndex);
			out.writeObject(_propertyCategory);
			out.writeBoolean(_enabled);
			out.writeObject(_colorCriteriaModel);
			out.writeObject(_abbreviatedColumnName);
			out.writeBoolean(_hideContent);
			out.writeBoolean(_useAbbreviatedColumnName);
		}
	}

	/**
	 * Appends a custom field string after the ColumnDefinition layout.
	 */
	static class CustomColumnDefinition extends ColumnDefinition
	{
		private static final long serialVersionUID = 73232683428092395L;
		private String _customField;

		public CustomColumnDefinition() 
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);

			_customField = (String)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_customField);
		}
	}

	/**
	 * One map of scheduling order managers keyed by arbitrary objects.
	 */
	static class SchedOrderCoordinator
	implements Externalizable
	{
		private static final long serialVersionUID = 1L;

		private Map<Object, SchedOrderManager> _schedOrderMgrs;

		public SchedOrderCoordinator() {}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_schedOrderMgrs);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The read object goes through AuroraUtil.cast before the map cast.
			_schedOrderMgrs = (Map<Object, SchedOrderManager>)AuroraUtil.cast(in.readObject());
		}
	}

	/**
	 * Layout: list of filtered steps then the current step index as a raw int.
	 */
	static class SchedOrderManager
	implements Externalizable
	{
		private static final long serialVersionUID = 2102294363331634022L;
		protected List<FilteredSchedStep> _schedSteps = new ArrayList<FilteredSchedStep>();
		protected int _currentStep = 0;

		public SchedOrderManager()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			_schedSteps = (List<FilteredSchedStep>)in.readObject();
			_currentStep = in.readInt();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_schedSteps);
			out.writeInt(_currentStep);
		}
	}

	/**
	 * Writes descriptor, classification, criteria, in that order.
	 */
	static class FilteredSchedStep
	implements Externalizable
	{
		private static final long serialVersionUID = 3027875799694792065L;

		String _descriptor;
		CriteriaCoordinator _criteria;
		Classification _classification;

		public FilteredSchedStep() 
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException 
		{
			_descriptor = (String)in.readObject();
			// Reads the second slot generically so the type of the object found decides which
			// layout is being read.
			Object temporary = in.readObject();

			// older data has no classification slot: the object read is already the criteria
			if (temporary == null || temporary instanceof Classification)
			{
				_classification = (Classification)temporary;
				_criteria = (CriteriaCoordinator)in.readObject();

			}
			else
			{
				_classification = null;
				_criteria = (CriteriaCoordinator)temporary;

			}
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_descriptor);
			out.writeObject(_classification);
			out.writeObject(_criteria);
		}
	}

	/**
	 * Layout: name then the match-all flag as a primitive boolean.
	 */
	static class Classification 
	implements Externalizable
	{
		private static final long serialVersionUID = 8140156363929656936L;

		private String _name;
		private boolean _matchAll;

		public Classification() { }

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeBoolean(_matchAll);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_name = (String)in.readObject();
			_matchAll = in.readBoolean();
		}
	}

	/**
	 * Layout: HibernateRoot id then the scheduling order coordinator.
	 */
	static class MedResEditTabStatePacket 
	extends HibernateRoot 
	implements Externalizable
	{
		private static final long serialVersionUID = -9207843327973236998L;

		private SchedOrderCoordinator _schedOrderCoord;

		public MedResEditTabStatePacket()
		{

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_schedOrderCoord);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);

			_schedOrderCoord = (SchedOrderCoordinator) in.readObject();
		}
	}

	/**
	 * Adds nothing to AssignmentGroup's layout.
	 */
	static class CallSchedAssignmentGroup
	extends AssignmentGroup
	{
		private static final long serialVersionUID = -2341030237687666533L;

		public CallSchedAssignmentGroup()
		{

		}
	}

	/**
	 * Stream order is id as a raw int, type name, scheduling mode, parameters map, classification,
	 * strength, exception.
	 */
	static class Guideline implements Externalizable
	{
		public static final long serialVersionUID = 7606288347195057122L;

		private String _savedTypeName;
		private Object _strength;
		private Object _exception = null;
		private int _id = -1;
		private Object _schedulingMode;

		private Classification _classification = null;

		Map<String, Object> _savedParameters;

		public Guideline()
		{

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, 
		ClassNotFoundException 
		{
			// The -1 and null initializers apply only until these reads replace them with stored
			// values.
			_id  = in.readInt();
			_savedTypeName = (String)in.readObject();
			_schedulingMode = in.readObject();
			_savedParameters = (Map<String, Object>)in.readObject();
			_classification = (Classification)in.readObject();
			_strength = in.readObject();
			_exception = in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeInt(_id);
			out.writeObject(_savedTypeName);
			out.writeObject(_schedulingMode);
			out.writeObject(_savedParameters);
			out.writeObject(_classification);
			out.writeObject(_strength);
			out.writeObject(_exception);
		}
	}

	/**
	 * Extends DateFormat, which is Serializable, so default serialization handles its fields; it
	 * can hold stored state, but format and parse throw UnsupportedOperationException.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat")
	static class GlobalDateFormat_Serializable extends DateFormat
	{
		private static final long serialVersionUID = 7006303101497212338L;

		private DateFormat _backingFormat;

		public GlobalDateFormat_Serializable()
		{
		}

		@Override
		public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public Date parse(String source, ParsePosition pos)
		{
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Extends SimpleDateFormat, so default serialization covers the inherited format state plus
	 * the parsers list.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat")
	static class AlternativeParserDateFormat_Serializable extends SimpleDateFormat
 	{
		private static final long serialVersionUID = 3387608207637278081L;
	
		private final List<SimpleDateFormat> _parsers = new ArrayList<SimpleDateFormat>();

		public AlternativeParserDateFormat_Serializable()
		{
			super();
		}

	}
	
	/**
	 * Every subclass that overrides the Externalizable pair calls these first, so the Long id
	 * leads its record.
	 */
	@ConvertedClass("com.drarator.aurora.database.HibernateRoot")
	static class HibernateRoot
	implements Externalizable
	{
		private static final long serialVersionUID = -7323849622419895932L;
		
		private Long _id;
		
		public HibernateRoot()
		{
			
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			// Written as a Long object, so a null id round-trips.
			out.writeObject(_id);
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_id = (Long)in.readObject();
		}
	}
	
	/**
	 * Layout: tile edge length as a boxed Integer, then the pattern value.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.FillPattern")
	static class FillPattern
	implements Externalizable
	{
		private static final long serialVersionUID = 4276821909674264281L;
		
		private int _tileEdgeLength;
		private com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern _pattern;

		public FillPattern()
		{
			
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			// The int is autoboxed to an Integer object; readExternal casts back to Integer, so a
			// writeInt here would break the layout.
			out.writeObject(_tileEdgeLength);
			out.writeObject(_pattern);
			
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_tileEdgeLength = (Integer)in.readObject();
			_pattern = (com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern)in.readObject();
		}
	}
	
	/**
	 * One string written as an object.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.CustomLabelFunction")
	static class CustomLabelFunction
	implements Externalizable
	{
		private static final long serialVersionUID = 123878920730298732L;
		
		private String _propertyChainPassthrough;

		public CustomLabelFunction()
		{
			
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_propertyChainPassthrough = (String)in.readObject();
		}
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_propertyChainPassthrough);
		}
	}
	
	/**
	 * Layout: font object then shrink size as a raw int.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$FontItem")
	static class FontItem 
	implements Externalizable
	{
		private static final long serialVersionUID = 1L;

		private Font _font;
		private int _shrinkFontSize;

		public FontItem() {  
		}

		/**
		 * Sets the font and shrink size directly; the no-arg constructor leaves them null and 0
		 * until readExternal.
		 */
		public FontItem(Font f, int shrinkFontSize) 
		{
			_font = f;
			_shrinkFontSize = shrinkFontSize;
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_font);
			out.writeInt(_shrinkFontSize);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			_font = (Font) in.readObject();
			_shrinkFontSize = in.readInt();
		}
	}

	/**
	 * Declares no methods; CompoundFilter and QueryFilter implement it, letting filter lists hold
	 * either kind, so compound filters can nest.
	 */
	static interface BasicFilter
	{
		
	}
}
