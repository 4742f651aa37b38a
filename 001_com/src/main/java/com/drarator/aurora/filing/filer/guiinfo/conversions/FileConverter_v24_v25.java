/*
 * Declares nested Externalizable and Serializable classes whose read methods consume saved
 * session, preference, plot, filter and import data field by field, so the enclosing FileConverter
 * can read streams in the layout these classes describe. Each reader takes values in exactly the
 * order its stream holds them. Subclasses call super.readExternal before reading their own fields,
 * so HibernateRoot's Long id comes first in every class that extends it. Several readers check the
 * runtime type of the next object to tell two layouts apart, then fill in defaults or rebuild
 * structures, such as turning OrQueryFilter entries into OR CompoundFilter objects. PertPlotState
 * sets a static default qualifier that PersistentGuiActivityData and PolylineEntry read during one
 * nested call, and several classes pass themselves to the inherited addConvertible method.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.google.common.collect.Lists;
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
import java.awt.Point;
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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 *  this class contains the legacy class implementations read when converting from v24 to v25
 */
public class FileConverter_v24_v25 extends FileConverter {

	/**
	 * Reads an int name code, a list of PersistentPosition and a PosOption, in that order, and
	 * writeExternal emits the same three values in the same order. Externalizable reading creates
	 * each object through its public no-arg constructor and then calls readExternal, which is why
	 * every Externalizable class here keeps an empty public constructor.
	 */
	static class ControlCodeRequest implements Externalizable {
		/**
		 * Java serialization stores enum constants by name, so a stream holding one of these
		 * values can only be read while a constant with that exact name exists; reordering the
		 * constants does not matter.
		 */
		public static enum PosOption {
			NONE, ALL, SELECT
		}
		
		private static final long serialVersionUID = -792862783022647397L;

		private int _controlCodeName;
		private List<PersistentPosition> _selPositions;
		private PosOption _selectedOption;

		public ControlCodeRequest()
		{
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_controlCodeName = in.readInt();
					
			_selPositions = (List<PersistentPosition>) in.readObject();
			_selectedOption = (PosOption) in.readObject();

		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeInt(_controlCodeName);
						
			out.writeObject(_selPositions);
			out.writeObject(_selectedOption);
			
		}
		
	}
	
	/**
	 * QueryFilter reads one of these into _relationType. Because enum constants travel by name,
	 * removing or renaming a constant makes any stream that holds it fail to read, while adding
	 * constants or changing their order does not.
	 */
	static enum QueryRelationType
	{
		EQUALS, LESS_THAN, LESS_THAN_OR_EQUAL_TO, GREATER_THAN, GREATER_THAN_OR_EQUAL_TO, /**not equal*/NOT_EQUAL, CONTAINS,
		/**not contains*/DOES_NOT_CONTAIN, MATCHES, IDS_CONTAIN, STARTS_WITH, ENDS_WITH, ASSIGNMENTS_CONTAIN,
		ASSIGNMENTS_MATCH_CRITERIA, REQUIREMENTS_CONTAIN, REQUIREMENTS_MATCH_CRITERIA, LIST_LENGTH_EQUAL,
		TIME_BEFORE, TIME_AFTER, CONSTRAINTS_INCLUDE,
		CONSTRAINT_PRED_INCLUDE,
		CONSTRAINT_SUCC_INCLUDE, CONSTRAINTS_MATCH_CRITERIA, CONSTRAINT_PRED_MATCH_CRITERIA,
		CONSTRAINT_SUCC_MATCH_CRITERIA, CONSTRAINT_OF_TYPE,
		CONSTRAINT_ANY,
		CONSTRAINT_PRED_ANY,
		CONSTRAINT_SUCC_ANY, CONSTRAINT_PROPERTIES_MATCH_CRITERIA,
		ANY_CONFLICT,
		RESOURCE_CONFLICT,
		CONSTRAINT_CONFLICT, ANY_CONFLICT_WITH, RESOURCE_CONFLICT_WITH, CONSTRAINT_CONFLICT_WITH,
		/**user attribute*/USER_ATTRIBUTES_EQUALS, USER_ATTRIBUTES_LESS_THAN, USER_ATTRIBUTES_GREATER_THAN, USER_ATTRIBUTES_NOT_EQUAL,
		USER_ATTRIBUTES_CONTAINS, USER_ATTRIBUTES_STARTS_WITH, USER_ATTRIBUTES_MATCHES, USER_ATTRIBUTES_ENDS_WITH,
		FLOW_PROPERTY_EQUALS, FLOW_PROPERTY_LESS_THAN, FLOW_PROPERTY_GREATER_THAN, FLOW_PROPERTY_NOT_EQUAL, MATCHES_CRITERIA,
		/**status*/HAS_STATUS, DOES_NOT_HAVE_STATUS,
		IS_IN_TOP_PERCENT
	}
	
	/**
	 * Reads file metadata whose layout varies in three places: the model-attribute list, an extra
	 * object before the scheduled flag, and the form of the control-station line numbers. Each
	 * variant is normalised into one set of fields. ModelInfo reads its own four fields after this
	 * whole block, so any change to how many objects this method consumes shifts everything
	 * ModelInfo reads.
	 */
	static class FileInfo implements Externalizable
	{
		private static final long serialVersionUID = 7430841734726745969L;

		private String _description;
		private Date _lastSavedTime;
		private String _lastSavedBy, _lastSavedById;
		private Boolean _scheduled;
		private Integer _flowTime;
		private Integer _jobCount;
		private Integer _resourceCount;
		private String _fileStatus;
		private String _fileType;
		/**
		 * Keyed by a Pair of integers. When the stream holds only a set of pairs, readExternal
		 * maps each pair to a new empty set of strings.
		 */
		private Map<Pair<Integer, Integer>, Set<String>> _controlStationLineNumbers;
		
		private String _program;

		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchCreateModTimes;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchUpdateModTimes;
		private String _timeZone;
		
		/**
		 * After a read that takes the Date branch this is a fresh empty list; otherwise it is
		 * whatever list object the stream held.
		 */
		private List<Pair<String, String>> _modelAttributes;
		
		public FileInfo()
		{
		}
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
		
			_description = (String) in.readObject();
			_fileStatus = (String) in.readObject();
			_fileType = (String) in.readObject();
			// The fourth object decides the layout. A Date here means the stream has no
			// model-attribute list, so the date comes from this object and nothing more is read.
			// Anything else is taken as the attribute list, and the date is the next object. For
			// example, description, status, type, Date reads four objects before the compound user
			// string, while description, status, type, list, Date reads five.
			Object ob = in.readObject();
			if (ob instanceof Date)
			{
				_modelAttributes = new ArrayList<Pair<String, String>>();
				_lastSavedTime = (Date) ob;
			}
			else
			{
				_modelAttributes = (List<Pair<String, String>>) ob;
				_lastSavedTime = (Date) in.readObject();
			}
			// The saved-by name and id arrive together as one string, which deriveLastSavedInfo
			// splits into the two fields.
			String compoundLastSavedBy = (String) in.readObject();
			deriveLastSavedInfo(compoundLastSavedBy);
			_timeZone = (String) in.readObject();
			// If this object is neither null nor a Boolean, it is an extra value that is skipped, and
			// the scheduled flag is the object after it.
			Object next = in.readObject();
			// A null counts as the flag itself, so a null here leaves _scheduled null and consumes
			// no extra object. Only a value that is non-null and not a Boolean triggers the
			// additional read.
			if (next == null || next instanceof Boolean)
			{
				_scheduled = (Boolean) next;
			}
			else
			{
				_scheduled = (Boolean) in.readObject();
			}
			_flowTime = (Integer) in.readObject();
			_jobCount = (Integer) in.readObject();
			_resourceCount = (Integer) in.readObject();
			// Line numbers arrive either as a map from pair to set of strings or as a plain set of
			// pairs. In the second case each pair becomes a key with an empty HashSet, so a set
			// holding the pairs (1, 2) and (3, 4) yields two keys, each with an empty string set.
			Object obj = in.readObject();
			if (!(obj instanceof Map))
			{
				_controlStationLineNumbers = new HashMap<Pair<Integer, Integer>, Set<String>>();
				Set<Pair<Integer, Integer>> oldSet = (Set<Pair<Integer, Integer>>) obj;
				for (Pair<Integer, Integer> csLn : oldSet)
				{
					_controlStationLineNumbers.put(csLn, new HashSet<String>());
				}
			}
			else _controlStationLineNumbers = (Map<Pair<Integer, Integer>, Set<String>>) obj;
			_program = (String) in.readObject();
			// Both modification-time maps are taken as they stand, with no type check or fallback
			// for another layout.
			_batchCreateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>) in.readObject();
			_batchUpdateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>) in.readObject();
			
		}
		
		/**
		 * Splits on '!' into a name and an optional id. "user!17" gives name "user" and id "17";
		 * "user" alone leaves the id field untouched, which is null on a fresh object; "a!b!c"
		 * keeps "a" and "b", drops "c" and prints a warning. String.split discards trailing empty
		 * pieces, so "user!" yields one piece and no id.
		 */
		protected void deriveLastSavedInfo(String lastSavedByRich)
		{
			String[] lastSavedVals = lastSavedByRich.split("!");
			_lastSavedBy = lastSavedVals[0];
			if (lastSavedVals.length > 1)
			{
				_lastSavedById = lastSavedVals[1];
			}
			if (lastSavedVals.length > 2)
			{
				System.out.println("WARNING: unexpected format " + lastSavedByRich);
			}
		}

		/**
		 * Writes sixteen objects in a fixed order, with the saved-by name and id as two separate
		 * objects and the attribute list always placed before the date.
		 */
		public void writeExternal(ObjectOutput stream) throws IOException 
		{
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
	 * Adds four fields that follow the complete FileInfo block on the stream. Read and write both
	 * use the order name, modelId, idDispenserCounter, currentUsers.
	 */
	static class ModelInfo extends FileInfo
	{
		private static final long serialVersionUID = -5513771332751214725L;

		private Long modelId;
		private String name;
		private Integer idDispenserCounter;
		private List<String> currentUsers;
		
		public ModelInfo()
		{
			super();			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(modelId);
			out.writeObject(idDispenserCounter);
			out.writeObject(currentUsers);
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			name = (String) in.readObject();
			modelId = (Long) in.readObject();
			idDispenserCounter = (Integer) in.readObject();
			currentUsers = (List<String>) in.readObject();
		}
		
	}

	/**
	 * Holds three preference groups, read as whole objects in the order selected, passive,
	 * analysis. Each group reads its own fields through its own readExternal, nested inside this
	 * call.
	 */
	static class UserPreferences implements Externalizable {

		
		private static final long serialVersionUID = -1589661450186064948L;
		
		private SelectedPreferences selectedPrefs;
		private PassivePreferences passivePrefs;
		private AnalysisPreferences analysisPrefs;
		
		public UserPreferences()
		{
			
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(selectedPrefs);
			out.writeObject(passivePrefs);
			out.writeObject(analysisPrefs);
			
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			selectedPrefs = (SelectedPreferences) in.readObject();
			passivePrefs = (PassivePreferences) in.readObject();
			analysisPrefs = (AnalysisPreferences) in.readObject();
			
		}
	}
	
	/**
	 * Reads two IoStrategy enum values as objects, then two ints and a boolean as primitives.
	 * Objects and primitives use different stream calls, so the read must use readInt and
	 * readBoolean exactly where the write uses writeInt and writeBoolean.
	 */
	static class SelectedPreferences implements Externalizable
	{

		private static final long serialVersionUID = 299345328643993672L;
		
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;
		
		private int schedulingProgressFrequency;
	    private int schedulingUpdateFrequency;
		private boolean capacityEditorCalendric;
		
		public SelectedPreferences()
		{
			
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(saveDestination);
			out.writeObject(loadSource);
			out.writeInt(schedulingProgressFrequency);
			out.writeInt(schedulingUpdateFrequency);
			out.writeBoolean(capacityEditorCalendric);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			schedulingProgressFrequency = (Integer) in.readInt();
			schedulingUpdateFrequency = (Integer) in.readInt();
			capacityEditorCalendric = (Boolean) in.readBoolean();
			
		}

	}
	
	/**
	 * Reads the recent-file list, the print attributes, a name and the window bounds as objects,
	 * then the maximized flag as a primitive boolean. RecentFile entries inside the list are
	 * restored by default serialization.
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

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_recentFiles);
			out.writeObject(_printAttributes);
			out.writeObject(_psName);
			out.writeObject(_windowBounds);
			out.writeBoolean(_maximized);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_recentFiles = (List<RecentFile>) in.readObject();
			_printAttributes = (PrintRequestAttributeSet) in.readObject();
			_psName = (String) in.readObject();
			_windowBounds = (Rectangle) in.readObject();
			_maximized = in.readBoolean();
		}
	}
	
	/**
	 * Reads and writes nothing, so it adds no field data to the stream. UserPreferences still
	 * reads it as an object, in third place.
	 */
	static class AnalysisPreferences implements Externalizable 
	{
		private static final long serialVersionUID = 1L;

		public AnalysisPreferences()
		{
			
		}
		public void writeExternal(ObjectOutput out) throws IOException {
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		}
	}

	
	/**
	 * Uses default Java serialization rather than Externalizable. Its two fields are restored by
	 * name from the stream, and this class's constructor does not run during reading.
	 */
	static class RecentFile implements Serializable {

		private static final long serialVersionUID = 5117906655823120L;

		private String _fileName;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;

		public RecentFile()
		{
		}
	}
	
	/**
	 * Reads the HibernateRoot id first, then the name, the user name and the list of UIStatePacket
	 * objects. Each packet's concrete subclass reads its own data.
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

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_name = (String) in.readObject();
			_userName = (String) in.readObject();
			_sessionPackets = (List<UIStatePacket>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			
			out.writeObject(_name);
			out.writeObject(_userName);
			out.writeObject(_sessionPackets);
		}
	}
	
	/**
	 * Points arrive either as a single java.awt.Point or as a list of PointEntry, and a list of
	 * polylines always follows. The single-point form takes its qualifier from the static default,
	 * which is only non-null while PertPlotState.readExternal reads its position map.
	 */
	static class PersistentGuiActivityData implements Externalizable
	{
		private static final long serialVersionUID = -5150861440018658538L;
		/**
		 * Shared by all instances and read by PolylineEntry as well. PertPlotState sets it just
		 * before reading the position map and clears it right after, so the nested readers in that
		 * map all see the same section descriptor.
		 */
		public static PlotSectionDescriptor _defaultQualifier = null;

		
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

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			Object pointObj = in.readObject();
			// A single Point such as (3, 4) becomes a one-element list holding a PointEntry with
			// coordinates {3.0, 4.0} and the current default qualifier.
			if (pointObj instanceof Point) {
				Point point = (Point) pointObj;
				PointEntry entry = new PointEntry();
				entry._point = new double[] {(double) point.x, (double) point.y};
				entry._qualifier = _defaultQualifier;
				points = new ArrayList<PointEntry>();
				points.add(entry);				
			}
			else if (pointObj instanceof List) {
				points = (List<PointEntry>) AuroraUtil.cast(pointObj);
			}
			polylines = (List<PolylineEntry>) in.readObject();
		}
	}
	
	/**
	 * Pairs an arbitrary qualifier object with a coordinate array. The qualifier is kept as
	 * whatever object the stream holds, and the array is cast to double[].
	 */
	static class PointEntry implements Externalizable {
		private static final long serialVersionUID = 8398902820982L;

		public Object _qualifier;
	    public double[] _point;
	    
	    public PointEntry() {
	    }

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
	        out.writeObject(_qualifier);
	        out.writeObject(_point);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	        _qualifier = in.readObject();
	        _point = (double[]) in.readObject();
		}
	    
	}
	
	/**
	 * The first object tells the two layouts apart. If it is an ElementRepresentative, both
	 * qualifiers take the shared default and the following list of java.awt.Point is copied into a
	 * new Polyline. Otherwise it is the source qualifier, followed by the target representative,
	 * the target qualifier and a Polyline object.
	 */
	static class PolylineEntry implements Externalizable {
		private static final long serialVersionUID = -32837370398379L;
		
        private ElementRepresentative _targetRep;
        private Object _sourceQualifier;
        private Polyline _polyline;
        private Object _targetQualifier;
	    
	    public PolylineEntry() {
	    }

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			Object obj = in.readObject();
			if (obj instanceof ElementRepresentative) {		// legacy form: target representative followed by a list of points
				_targetRep = (ElementRepresentative) obj;
		        _sourceQualifier = PersistentGuiActivityData._defaultQualifier;
		        _targetQualifier = PersistentGuiActivityData._defaultQualifier;
		        
		        List<Point> points = (List<Point>) in.readObject();
		        _polyline = new Polyline();
		        // Each integer point is widened to a Point2D.Double, so (2, 5) becomes (2.0, 5.0),
		        // and the order of the list is kept.
		        for (Point point : points) {
		        	_polyline._points.add(new Point2D.Double(point.x, point.y));
		        }
			}
			else {
		        _sourceQualifier = obj;
		        
		        _targetRep = (ElementRepresentative) in.readObject();
		        _targetQualifier = in.readObject();
				
		        _polyline = (Polyline) in.readObject();
			}
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
	        out.writeObject(_sourceQualifier);
	        out.writeObject(_targetRep);
	        out.writeObject(_targetQualifier);
	        out.writeObject(_polyline);
		}
	    
	}
	
	/**
	 * Stores points as two parallel double arrays, all x values and then all y values. The write
	 * fills both arrays from _points index by index, so the two arrays it writes have equal
	 * length.
	 */
	static class Polyline implements Externalizable {
		private static final long serialVersionUID = 1L;

		public List<Point2D> _points = new ArrayList<Point2D>();
		
		public Polyline() {}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			double[] xs = new double[_points.size()];
			double[] ys = new double[_points.size()];
			for (int i = 0; i < _points.size(); i++) {
				xs[i] = _points.get(i).getX();
				ys[i] = _points.get(i).getY();
			}
			out.writeObject(xs);
			out.writeObject(ys);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			double[] xs = (double[]) in.readObject();
			double[] ys = (double[]) in.readObject();
			// Reading stops at the shorter array and appends to the list created by the field
			// initialiser. For example, xs of length 3 and ys of length 2 give two points, (xs[0],
			// ys[0]) and (xs[1], ys[1]).
			for (int i = 0; i < xs.length && i < ys.length; i++) {
				_points.add(new Point2D.Double(xs[i], ys[i]));
			}
			
		}
	}
		
	/**
	 * Base of every saved plugin or tab state here. It reads the class name and tab title, and
	 * each subclass calls super before reading its own fields, so these two strings always come
	 * before the subclass data.
	 */
	static class UIPluginState implements Externalizable
	{

		
		private static final long serialVersionUID = 3382707703367559707L;

		public String _className;
		public String _tabTitle;
		
		public UIPluginState()
		{
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_className);
			out.writeObject(_tabTitle);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_className = (String) in.readObject();
			_tabTitle = (String) in.readObject();
		}

	}

	/**
	 * Reads criteria, label manager, plot definition, markup state and legend state, in that
	 * order, after the plugin strings. _currentFlows is not part of this read; among the shown
	 * classes only PertPlotState assigns it.
	 */
	static class SchedulingPlotState extends UIPluginState
	{
		
		private static final long serialVersionUID = -4793816713699165983L;
		
		public CriteriaModel criteria;
		public LabelManager manager;
		public DefaultPlotDefinition definition;
		protected MarkupState markupState;
		protected PlotLegendState plotLegendState;
		public Set<Identifier> _currentFlows; // The current flows that the plot is displaying.

		
		
		public SchedulingPlotState()
		{
			manager = null;
			definition = null;
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			criteria = (CriteriaModel) in.readObject();
			manager = (LabelManager) in.readObject();
			definition = (DefaultPlotDefinition) in.readObject();
			markupState = (MarkupState) in.readObject();
			plotLegendState = (PlotLegendState) in.readObject();
		}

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
	 * Reads the position map under a temporary default qualifier, then the scales, flags and
	 * context depth. It then works out which of several objects follow, and finally builds a
	 * single combined section configuration around the same descriptor the position entries were
	 * given.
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

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			// One descriptor is created before the map is read, so every PersistentGuiActivityData
			// and PolylineEntry built from the single-point or point-list form shares it. The same
			// instance is placed into the section configuration at the end.
			PlotSectionDescriptor defaultSectionDesc = new CombinedSectionDescriptor();
			PersistentGuiActivityData._defaultQualifier = defaultSectionDesc;
			
			_positionMap = (Map<Identifier, PersistentGuiActivityData>) in.readObject();
			
			// Cleared right after the map is read, so later reads of position data outside this
			// call do not pick up this plot's descriptor.
			PersistentGuiActivityData._defaultQualifier = null;	
			
			_xScale = in.readDouble();
			_yScale = in.readDouble();
			_allFlows = in.readBoolean();
			_haloCriteriaModel = (CriteriaModel) in.readObject();
			_haloCmIsSynched = in.readBoolean();
			_minContextDepth = in.readInt();
			// This object is either a ConstraintDisplayConfiguration, meaning no flow set is
			// stored, or the set of current flows. In the second case the following object is
			// either the constraint configuration or EntityGroupingData.
			Object obj = in.readObject();
			if (obj == null || !(obj instanceof ConstraintDisplayConfiguration)) {
				_currentFlows = (Set<Identifier>) obj;
				Object probablyConstraintConfig = in.readObject();
				// When grouping data sits where the configuration would be, a fresh
				// PertConstraintDisplayConfiguration with default field values is used. The
				// grouping data is stored on this object's subclass field, so that subclass's
				// readExternal finds it non-null and reads no further object.
				if (probablyConstraintConfig instanceof EntityGroupingData) {
					_constraintConfiguration = new PertConstraintDisplayConfiguration();
					((BoeingPertPlotState) this)._entityGroupingData = (EntityGroupingData) probablyConstraintConfig;
				}
				else {
					_constraintConfiguration = (ConstraintDisplayConfiguration) probablyConstraintConfig;	
				}
			}
			else {
				// The plain configuration is copied into a PertConstraintDisplayConfiguration.
				// _intergroupLinksVisible keeps its initial true, since this stream position holds
				// no value for it.
				_constraintConfiguration = new PertConstraintDisplayConfiguration((ConstraintDisplayConfiguration) obj);
				_currentFlows = null;

			}
			// The section configuration is not read from the stream. It is built here as combined,
			// with one section whose header list is empty.
			_sectionConfiguration = new PlotSectionConfiguration();
			_sectionConfiguration._combined = true;
			_sectionConfiguration._sections = new ArrayList<PlotSectionDescriptor>();
			defaultSectionDesc._headers = new ArrayList<String>();
			_sectionConfiguration._sections.add(defaultSectionDesc);
		}

		/**
		 * After the superclass fields, writes positions, both scales, the two flags, the depth,
		 * the constraint configuration and the section configuration, in that order.
		 */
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
			out.writeObject(_constraintConfiguration);
			out.writeObject(_sectionConfiguration);
		}
	}
	
	/**
	 * Adds grouping data after the inherited fields. It reads that object only when the inherited
	 * read did not already take it from the slot where the constraint configuration would be.
	 */
	static class BoeingPertPlotState extends PertPlotState
	{
		private static final long serialVersionUID = -1655232784990119937L;
		
		public EntityGroupingData _entityGroupingData;
		
		public BoeingPertPlotState() {}
		
	    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	        super.readExternal(in);
	        if (_entityGroupingData == null) {
	            _entityGroupingData = (EntityGroupingData) in.readObject();
	        }
		}
	    
	    public void writeExternal(ObjectOutput out) throws IOException {
	        super.writeExternal(out);
	        out.writeObject(_entityGroupingData);
		}

	}
	
	/**
	 * Maps each Identifier to an integer group number, read and written as one map object.
	 */
	static class EntityGroupingData implements Externalizable {
		private static final long serialVersionUID = -990429233880543233L;

		private Map<Identifier, Integer> _groupMap;

		public EntityGroupingData() {
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_groupMap = (Map<Identifier, Integer>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_groupMap);
		}
	}

	/**
	 * Reads the id, name, user name, a LinkedList of LabelConfiguration and an untyped tip object.
	 * Each LabelConfiguration holds its manager, so the stream refers back to this object, and
	 * Java serialization resolves such back references to the instance already being read.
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
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(userName);
			out.writeObject(labels);
			out.writeObject(tipObject);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			name = (String) in.readObject();
			userName = (String) in.readObject();
			labels = (LinkedList<LabelConfiguration>) in.readObject();
			tipObject = in.readObject();
		}
	}
	
	/**
	 * Reads the id, the manager, four primitive doubles for position and size, the function
	 * objects, two alignment enums and the font list.
	 */
	static class LabelConfiguration extends HibernateRoot implements Externalizable 
	{
		private static final long serialVersionUID = -9136545327678213592L;

		private LabelManager manager;

		private double x;
		private double y;
		private double width;
		private double height;
		private List<Object> fnObjects;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;
		private List<Font> _fonts;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap _lineWrap;
		private Object _lineWrapParameter;
		
		public LabelConfiguration()
		{
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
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
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			manager = (LabelManager) in.readObject();
			x = (Double) in.readDouble();
			y = (Double) in.readDouble();
			width = (Double) in.readDouble();
			height = (Double) in.readDouble();
			fnObjects = (List<Object>) in.readObject();
			align = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment) in.readObject();
			valign = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment) in.readObject();
			
			_fonts = (List<Font>) in.readObject();
			// The line-wrap settings are not read from this stream layout; they are set to NONE
			// and null here, and the read ends after the font list.
			_lineWrap = com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap.NONE;
			_lineWrapParameter = null;
		}
	}
	
	/**
	 * Keeps a map from a string key to an inclusion flag, read and written as one object.
	 */
	static class PlotLegendState implements Externalizable {
		private static final long serialVersionUID = 1L;

		public Map<String, Boolean> _inclusionData;

		public PlotLegendState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_inclusionData = (Map<String, Boolean>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_inclusionData);
		}
	}

	
	/**
	 * Reads six boolean flags, the per-name configuration map and then two more flags. Subclasses
	 * append their own booleans after these nine values, and PertConstraintDisplayConfiguration's
	 * copy constructor copies exactly these fields.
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
	    
		
		public ConstraintDisplayConfiguration() {}

		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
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
	
	static class PertConstraintDisplayConfiguration extends ConstraintDisplayConfiguration
	{
		private static final long serialVersionUID = 1L;
		private boolean _intergroupLinksVisible = true;		
		
		
		public PertConstraintDisplayConfiguration() {}
		
		/**
		 * The map is assigned by reference rather than copied entry by entry, so the new
		 * configuration and oldConfig share the same map instance.
		 */
		public PertConstraintDisplayConfiguration(ConstraintDisplayConfiguration oldConfig) {
			_spatialTypeEnabled = oldConfig._spatialTypeEnabled;
			_temporalTypeEnabled = oldConfig._temporalTypeEnabled;
			_sameResourceTypeEnabled = oldConfig._sameResourceTypeEnabled;
			_dummyTypeEnabled = oldConfig._dummyTypeEnabled;
			    
			_onlyShowSelectedConstraints = oldConfig._onlyShowSelectedConstraints;
			_highlightSelectedConstraints = oldConfig._highlightSelectedConstraints;

			_configurations = oldConfig._configurations;
	
			_showConstraintNotes = oldConfig._showConstraintNotes;
			_onlyShowNotesForSelectedConstraints = oldConfig._onlyShowNotesForSelectedConstraints;		
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_intergroupLinksVisible = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
	        out.writeBoolean(_intergroupLinksVisible);
		}
	}

	/**
	 * The stream order is colour, display string, then the enabled flag, which differs from the
	 * field declaration order; read and write must keep this order.
	 */
	static class SingleConstraintDisplayConfiguration implements Externalizable
	{
		private static final long serialVersionUID = -21898958590L;
		
		private Color _color;
		private boolean _enabled;
		private String _displayString;
		
		public SingleConstraintDisplayConfiguration() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_color = (Color) in.readObject();
			_displayString = (String) in.readObject();
			_enabled = in.readBoolean();
			
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_color);
			out.writeObject(_displayString);
			out.writeBoolean(_enabled);

		}
	}	
	
	/**
	 * Appends two primitive booleans, right-angle links and then intergroup links, after the base
	 * nine values. The true initial values apply only to instances that are built and never read.
	 */
	static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration
	{
		private static final long serialVersionUID = -1289028392083L;

		private boolean _rightAngleLinks = true;
		private boolean _intergroupLinksVisible = true;		
		
		public GanttConstraintDisplayConfiguration() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
	        _rightAngleLinks = in.readBoolean();
	        _intergroupLinksVisible = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
	        out.writeBoolean(_rightAngleLinks);
	        out.writeBoolean(_intergroupLinksVisible);
		}
	}

	/**
	 * Adds a milliseconds-per-pixel value, read as a primitive double after the scheduling plot
	 * fields.
	 */
	static class TemporalPlotState extends SchedulingPlotState 
	{
		
		private static final long serialVersionUID = 5410140249579880258L;
		
		public double msPerPixel;

		public TemporalPlotState()
		{
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			msPerPixel = in.readDouble();
		}
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeDouble(msPerPixel);
		}
	}
	
	/**
	 * Reads the full SpatialPlotState chain (plugin strings, scheduling fields, milliseconds per
	 * pixel, page and y scale) and then a header MarkupState.
	 */
	static class BarchartPlotState extends SpatialPlotState
	{
		
		private static final long serialVersionUID = -278297297292702827L;
		
		public MarkupState _headerMarkupState;

		public BarchartPlotState()
		{
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_headerMarkupState = (MarkupState) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_headerMarkupState);
		}
	}

	/**
	 * Its constructor passes each new instance to addConvertible, including every instance created
	 * while reading a stream. After the temporal fields it reads the configuration, three doubles
	 * for y scale, spacing and height, the display mode, the position map and the constraint
	 * configuration.
	 */
	static class GanttPlotState extends TemporalPlotState implements Convertible {
		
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
			 addConvertible(this);

		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			config = (GanttConfiguration) in.readObject();
			yScale = in.readDouble();
			ySpacing = in.readDouble();
			yHeight = in.readDouble();
			displayMode = (GanttPlotLogic.DisplayMode) in.readObject();
			positionMap = (Map<?, ?>) in.readObject();
			_constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
		}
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
		 * Empty, so calling it on this class changes nothing.
		 */
		@Override
		public void manipulateSavedInfo() {
		}
	}

	/**
	 * Reads the id and a list of header strings. The combined descriptors add nothing to this,
	 * while the criteria descriptors append a CriteriaCoordinator.
	 */
	static class PlotSectionDescriptor extends HibernateRoot implements Externalizable
	{
		
		private static final long serialVersionUID = 7104556626730231369L;
		
		/**
		 * PertPlotState sets this directly to an empty list on the descriptor it builds, without
		 * any stream read.
		 */
		private List<String> _headers;
		
		
		public PlotSectionDescriptor()
		{	
		}
		
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_headers = (List<String>) in.readObject(); 

		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_headers);
		}
	}
	
	static class CombinedSectionDescriptor extends PlotSectionDescriptor implements Externalizable
	{
		private static final long serialVersionUID = 7762000859656129666L;


		public CombinedSectionDescriptor() {}

	}

	/**
	 * After the id and headers, reads one CriteriaCoordinator; GanttCriteriaSectionDescriptor
	 * inherits this layout unchanged.
	 */
	static class CriteriaSectionDescriptor extends PlotSectionDescriptor implements Externalizable
	{
		
		private static final long serialVersionUID = 5720800093765070227L;
		
		private CriteriaCoordinator _criteria;
		
		
		public CriteriaSectionDescriptor()
		{	
		}
		

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in); 
			_criteria = (CriteriaCoordinator) in.readObject(); 
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_criteria);
		}

	}

	
	static class GanttCombinedSectionDescriptor extends CombinedSectionDescriptor implements Externalizable
	{
		
		private static final long serialVersionUID = 38903803L;

		public GanttCombinedSectionDescriptor()	{}
	}
	
	static class GanttCriteriaSectionDescriptor extends CriteriaSectionDescriptor implements Externalizable
	{
		
		private static final long serialVersionUID = 890389308390L;
		
		
		public GanttCriteriaSectionDescriptor()
		{	
		}
		
	}
	
		
	
	/**
	 * Reads the id, name, the list of section descriptors and the combined flag as a primitive.
	 * PertPlotState builds one without reading, by setting _combined and _sections directly.
	 */
	static class PlotSectionConfiguration extends HibernateRoot implements Externalizable
	{
		
		private static final long serialVersionUID = -982687978904L;
		
		public List<PlotSectionDescriptor> _sections;
		private String _name;
		private boolean _combined;
		
		public PlotSectionConfiguration()
		{
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);

			_name = (String) in.readObject();
			_sections = (List<PlotSectionDescriptor>) in.readObject();
			_combined = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_sections);
			out.writeBoolean(_combined);
		}
			
	}
	
	
	/**
	 * Declares its own _combined and _name, which hide the superclass fields of the same names.
	 * super.readExternal fills the superclass copies, so through a GanttConfiguration reference
	 * _combined stays false and _name stays null unless something else assigns them. The summary
	 * settings follow the superclass data on the stream.
	 */
	static class GanttConfiguration extends PlotSectionConfiguration
	{
		private static final long serialVersionUID = -8934890340893453783L;

		public boolean _combined = false;
		
		public boolean _showFullSummary;
		public boolean _showConditionalSummaries;
		public List<CriteriaCoordinator> _conditionalSummaries;
		public boolean _cascadeSummaries;
		public SummarizedJobDisplayMode _summarizedDisplayMode;
		
        public String _name;
        public String _userName;


        public GanttConfiguration() {
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);

			_showFullSummary = in.readBoolean();
			_showConditionalSummaries = in.readBoolean(); 
			_conditionalSummaries = (List<CriteriaCoordinator>) in.readObject(); 
			_cascadeSummaries = in.readBoolean();
			_summarizedDisplayMode = (SummarizedJobDisplayMode) in.readObject();
		}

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
	 * Pairs a StripePosition with a boxed Double offset, which can be null because it is read as
	 * an object.
	 */
	static class GanttAxisLocation implements Externalizable {
		private static final long serialVersionUID = 1L;

		StripePosition _position;
		Double _offset;
		
		public GanttAxisLocation() {}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_position = (StripePosition) in.readObject();
			_offset = (Double) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_position);
			out.writeObject(_offset);
		}
	}
	
	/**
	 * Locates a stripe by its section descriptor and an int array of positions within that
	 * section, both read as objects.
	 */
	static class StripePosition implements Externalizable {
		private static final long serialVersionUID = 1L;
		
		private PlotSectionDescriptor _sectionDesc;
		private int[] _positionInSection;
		
		public StripePosition() {}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_sectionDesc = (PlotSectionDescriptor) in.readObject();
			_positionInSection = (int[]) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_sectionDesc);
			out.writeObject(_positionInSection);
		}
	}
	
	/**
	 * Reads the split-tab data first (orientation and the top and bottom plugin states) and then
	 * three link flags. The false values set by the constructor last only until readExternal
	 * overwrites them.
	 */
	static class SplitPlotState extends SplitAuroraTabState
	{
		
		private static final long serialVersionUID = 32475984L;
		
		public boolean _linkAxes;
		public boolean _linkCriteria;
		public boolean _linkSelection;

		public SplitPlotState()
		{
			_linkAxes = false;
			_linkCriteria = false;
			_linkSelection = false;
		}
		
		public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException 
		{
			super.readExternal(in);
			_linkAxes = in.readBoolean();
			_linkCriteria = in.readBoolean();
			_linkSelection = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeBoolean(_linkAxes);
			out.writeBoolean(_linkCriteria);
			out.writeBoolean(_linkSelection);
		}
			
	}
	
	/**
	 * Holds two nested UIPluginState objects, which can be of any subclass and are read through
	 * their own readExternal, so a split tab can contain further split tabs.
	 */
	static class SplitAuroraTabState extends UIPluginState
	{
		
		private static final long serialVersionUID = -798237598L;
		
		public int _orientation;
		public UIPluginState _topState;
		public UIPluginState _bottomState;

		public SplitAuroraTabState() {
			_orientation = 0;
			_topState = null;
			_bottomState = null;
		}
				
		public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException 
		{
			super.readExternal(in);

			_orientation = (Integer) in.readInt();
			_topState = (UIPluginState) in.readObject();
			_bottomState = (UIPluginState) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeInt(_orientation);
			out.writeObject(_topState);
			out.writeObject(_bottomState);
		}
			
	}

	/**
	 * Adds an AssignmentPage and a primitive y scale after the temporal fields, and passes each
	 * new instance to addConvertible from its constructor.
	 */
	static class SpatialPlotState extends TemporalPlotState implements Convertible
	{
		
		private static final long serialVersionUID = -2695808200712374158L;
		
		public AssignmentPage page;
		private double yScale;

		public SpatialPlotState()
		{
			 addConvertible(this);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			page = (AssignmentPage) in.readObject();
			yScale = in.readDouble();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(page);
			out.writeDouble(yScale);
		}

		@Override
		public void manipulateSavedInfo() {

		}
	}

	/**
	 * Reads a page name and a list of AssignmentGroup objects, whose concrete subclasses read
	 * their own extra fields.
	 */
	static class AssignmentPage implements Externalizable 
	{

		private static final long serialVersionUID = 6097399630935103105L;
		
		
		private String _name;
		private List<AssignmentGroup> _groups;
		

		public AssignmentPage() 
		{
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_name);
			out.writeObject(_groups);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_name = (String) in.readObject();
			_groups = (List<AssignmentGroup>) in.readObject();			
		}

	}

	
	/**
	 * Reads the element group object, then start and pixel size as ints and the specified size as
	 * a double. The copy constructor shares the element group instance with the model.
	 */
	static class AssignmentGroup implements Externalizable 
	{
		
		private static final long serialVersionUID = 8431265359200160227L;

		private NamedElementGroup _elementGroup;
		private int _start;
		private int _pixelSize;
		private double _specifiedSize;

		public AssignmentGroup() 
		{
		}
		
		public AssignmentGroup(AssignmentGroup model) 
		{
			_elementGroup = model._elementGroup;
			_start = model._start;
			_pixelSize = model._pixelSize;
			_specifiedSize = model._specifiedSize;
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_elementGroup);
			out.writeInt(_start);
			out.writeInt(_pixelSize);
			out.writeDouble(_specifiedSize);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_elementGroup = (NamedElementGroup) in.readObject();
			_start = in.readInt();
			_pixelSize = in.readInt();
			_specifiedSize = in.readDouble();
		}

	}

	/**
	 * Adds no fields; read and write only delegate to AssignmentGroup, so the stream data is the
	 * same as for AssignmentGroup.
	 */
	static class HistogramAssignmentGroup extends AssignmentGroup
	{
		private static final long serialVersionUID = 7833968571813575114L;

		public HistogramAssignmentGroup() {

		}
		public HistogramAssignmentGroup(AssignmentGroup model) {
			super(model);
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out); 

		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in); 
		}
	}

	/**
	 * This page and ErgonomicAssignmentGroup point at each other. Stream back references return
	 * the instance already being read, so the cycle resolves without reading the same object
	 * twice.
	 */
	static class ErgonomicAssignmentPage extends AssignmentPage 
	{
		private static final long serialVersionUID = -2082453060317546804L;

		private ErgonomicAssignmentGroup crossReferenceGroup;

		public ErgonomicAssignmentPage() 
		{
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(crossReferenceGroup);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			crossReferenceGroup = (ErgonomicAssignmentGroup) in.readObject();
		}

	}

	/**
	 * Reads the inherited group fields and then its owning page, which can be a back reference to
	 * the page currently being read.
	 */
	static class ErgonomicAssignmentGroup extends AssignmentGroup
	{
		private static final long serialVersionUID = -5945975910200877387L;

		private ErgonomicAssignmentPage page;

		public ErgonomicAssignmentGroup() 
		{
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			page = (ErgonomicAssignmentPage) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(page);
		}
	}

	/**
	 * Reads a group name and the list of ElementRepresentative members.
	 */
	static class NamedElementGroup implements Externalizable 
	{
		private static final long serialVersionUID = -5766594176675720538L;

		private String _name;
		private List<ElementRepresentative> _representatives;

		public NamedElementGroup() 
		{
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_name = (String) in.readObject();
			_representatives = (List<ElementRepresentative>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_name);
			out.writeObject(_representatives);
		}
	}
	
	/**
	 * Reads three objects in a fixed order: Identifier, name, type.
	 */
	static class ElementRepresentative implements Externalizable 
	{
		private static final long serialVersionUID = -23890839083903L;
		
		private Identifier _id;		// guiUniqueName
		private String _name;
		private String _type;

		public ElementRepresentative() 
		{
		}
		
		/**
		 * Builds an Identifier from the element's unique-name value and copies the descriptive
		 * name and element type, so this path fills the fields without any stream.
		 */
		public ElementRepresentative(GuiModelElementWrapper element)
		{
			_id = new Identifier();
			_id._id = element.getUniqueName().getValue();
			_name = element.getDescriptiveName();
			_type = element.getElementType();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_id = (Identifier) in.readObject();
			_name = (String) in.readObject();
			_type = (String) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_id);
			out.writeObject(_name);
			out.writeObject(_type);
		}
	}

	/**
	 * Its constructor calls addConvertible after SpatialPlotState's constructor has already done
	 * so, so each new instance is passed twice, and ErgonomicPlotState inherits both calls. The
	 * two function objects are read untyped after the spatial fields.
	 */
	static class HistogramPlotState extends SpatialPlotState implements Convertible
	{
		private static final long serialVersionUID = 4231752076149233400L;
		
		public Object granularityFunction;
		public Object binningFunction;
		

		public HistogramPlotState()
		{
			addConvertible(this);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			granularityFunction = in.readObject();
			binningFunction = in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out); 
			out.writeObject(granularityFunction);
			out.writeObject(binningFunction);
		}

		/**
		 * Delegates to SpatialPlotState's empty implementation, so it has no effect.
		 */
		public void manipulateSavedInfo() 
		{
			super.manipulateSavedInfo();
			
		}

	}
	
	/**
	 * Appends one untyped translation function object after the histogram fields.
	 */
	static class ErgonomicPlotState extends HistogramPlotState
	{
		private static final long serialVersionUID = 7623394643040032518L;
		
		public Object translationFunction;

		public ErgonomicPlotState()
		{
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			translationFunction = in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out); 
			out.writeObject(translationFunction);
		}	
	}

	/**
	 * This class and the four function classes after it add no fields and inherit HibernateRoot's
	 * read and write, so each consumes only the Long id. They give the stream a class to resolve
	 * to when such objects appear.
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
	
	static class SumFunction extends HibernateRoot
	{
		private static final long serialVersionUID = 6825472524763858964L;

		public SumFunction() {}
	}
	
	
	/**
	 * After the plugin strings, reads the editor preferences, the element type string, a primitive
	 * instance flag and a map from string to CriteriaCoordinator.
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

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			preferences = (TabularEditorPreferences) in.readObject();
			elType = (String) in.readObject();
			instance = in.readBoolean();
			coordinatorMap = (Map<String, CriteriaCoordinator>) in.readObject();
		}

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
	 * After the id, reads a DateFormat object, a string-to-string map and three primitive
	 * booleans. The DateFormat subclasses declared below can be resolved here.
	 */
	static class StringParserPreferences extends HibernateRoot implements Externalizable 
	{
		private static final long serialVersionUID = 5706993385187607710L;
		
		private DateFormat df;

		private Map<String, String> typeFieldMap;
		private boolean detailedNeighbors;
		private boolean detailedRequirements;
		private boolean explodeResourceSets;

		public StringParserPreferences() {
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(df);
			out.writeObject(typeFieldMap);
			out.writeBoolean(detailedNeighbors);
			out.writeBoolean(detailedRequirements);
			out.writeBoolean(explodeResourceSets);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			df = (DateFormat) in.readObject();
			
			
			typeFieldMap = (Map<String, String>) in.readObject();
			detailedNeighbors = (Boolean) in.readBoolean();
			detailedRequirements = (Boolean) in.readBoolean();
			explodeResourceSets = (Boolean) in.readBoolean();
			
		}
	}
	
	/**
	 * Appends a map from string to HibernateListWrapper of ColumnDefinition and then a name, after
	 * all the parser preference values.
	 */
	static class TabularEditorPreferences extends StringParserPreferences implements Externalizable
	{
		private static final long serialVersionUID = 546542L;

		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
		private String name;		
		
		public TabularEditorPreferences() {}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>) in.readObject();
			name = (String) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(columnMap);
			out.writeObject(name);
		}

	}
	
	/**
	 * Reads the id, name and rule list. Each CriteriaRule refers back to its model and each
	 * CriteriaTransform to its rule, and these cycles resolve through stream back references.
	 */
	static class CriteriaModel extends HibernateRoot implements Externalizable 
	{
		private static final long serialVersionUID = 8397288478776667957L;
		
		
		private String _name;
		private List<CriteriaRule> _rules;
		

		public CriteriaModel() 
		{
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_rules);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_name = (String) in.readObject();
			_rules = (List<CriteriaRule>) in.readObject();			
		}

	}
	
	
	/**
	 * After the id, reads the transforms, the criteria coordinator, the owning model and the name,
	 * in that order.
	 */
	static class CriteriaRule extends HibernateRoot implements Externalizable 
	{
		
		private static final long serialVersionUID = 9153332787857825987L;
		
		private List<CriteriaTransform> _transforms;
		private CriteriaCoordinator _criteria;
		private CriteriaModel _model;
		private String _name; 

		public CriteriaRule() 
		{
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_transforms);
			out.writeObject(_criteria);
			out.writeObject(_model);
			out.writeObject(_name);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_transforms = (List<CriteriaTransform>) in.readObject();
			_criteria = (CriteriaCoordinator) in.readObject();
			_model = (CriteriaModel) in.readObject();
			_name = (String) in.readObject();
		}
	}
	
	/**
	 * Extends ArrayList but implements Externalizable, which takes precedence over ArrayList's own
	 * serialization. The list's elements are therefore neither written nor read; only _regularList
	 * and _ruleOne go through the stream, and the instance itself stays empty after reading.
	 */
	static class SynchedCriteriaRuleList extends ArrayList<FileConverter_v24_v25.CriteriaRule> implements Externalizable {
		private static final long serialVersionUID = -4307573178973888693L;

		private List<CriteriaRule> _regularList;
		private CriteriaRule _ruleOne;
		
		public SynchedCriteriaRuleList() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_regularList = (List<CriteriaRule>) in.readObject();
			_ruleOne = (CriteriaRule) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_regularList);
			out.writeObject(_ruleOne);
		}
	}
	
	/**
	 * Reads the transform name, an untyped value and the owning rule, which is usually a back
	 * reference when it is read inside that rule.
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

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_transform = (String) in.readObject();
			_value = in.readObject();
			_rule = (CriteriaRule) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_transform);
			out.writeObject(_value);
			out.writeObject(_rule);
		}
	}
	
	/**
	 * Reads the id, a name and a list of FilterList objects. Each FilterList converts its OR
	 * filters as it is read, so the coordinator receives lists that have already been converted.
	 */
	static class CriteriaCoordinator extends HibernateRoot implements Externalizable 
	{
		private static final long serialVersionUID = 8112949260501182106L;
		
		private String _name;
		private List<FilterList> _filterLists;


		public CriteriaCoordinator() 
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_filterLists);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_name = (String) in.readObject();
			_filterLists = (List<FilterList>) in.readObject();
		}

	}

	static class FilterList 
		extends HibernateRoot
		implements Externalizable 
	{
		
		private static final long serialVersionUID = 1987896590778879449L;
		
		private List<BasicFilter> _filters;

		
		public FilterList() 
		{
			
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_filters);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_filters = (List<BasicFilter>) in.readObject();
		    // Each top-level OrQueryFilter, including OrBlockFilter, is replaced in place by
		    // index, so the list keeps its size and order. Other filters, and OR filters inside
		    // CompoundFilter objects that were read from the stream, are left as read. The read
		    // list must support set.
		    if (_filters != null)
		    {
		    	for (int i = 0; i < _filters.size(); i++)
		    	{
		    		if (_filters.get(i) instanceof OrQueryFilter)
		    		{
		    			OrQueryFilter filter =(OrQueryFilter)_filters.get(i);
		    			CompoundFilter replacement = convertOrFilter(filter);
		    			_filters.set(i, replacement);
		    		}
		    	}
		    }
		}

		// replaces a legacy OR filter, and any nested ones, with an active OR compound filter
		private static CompoundFilter convertOrFilter(OrQueryFilter filter) {
			// For example, Or[A, Or[B, C]] becomes Compound(OR, [A, Compound(OR, [B, C])]). Each
			// result gets a new list, so the OrQueryFilter is left unchanged, and the new object's
			// inherited id stays null because it is never read.
			CompoundFilter replacement = new CompoundFilter();
			replacement._conjunction = com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction.OR;
			replacement._active = true;
			replacement._filters = Lists.newArrayList();
			for (BasicFilter inner : filter._filters)
			{
				if (inner instanceof OrQueryFilter)
				{
					replacement._filters.add(convertOrFilter((OrQueryFilter)inner));
				}
				else
				{
					replacement._filters.add(inner);
				}
			}
			return replacement;
		}

	}
	

	/**
	 * Reads the id, the conjunction, the filter list and the active flag. The conjunction is an
	 * enum from the query package, so only constants present there can be read.
	 */
	static class CompoundFilter 
	extends HibernateRoot
	implements BasicFilter, Externalizable
	{
		private static final long serialVersionUID = -1871044771313660076L;

		com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction _conjunction;
		List<BasicFilter> _filters;
		boolean _active;

		public CompoundFilter()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_conjunction);
			out.writeObject(_filters);
			out.writeBoolean(_active);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_conjunction = (com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction) in.readObject();
			_filters = (List<BasicFilter>) in.readObject();
			_active = in.readBoolean();
		}

	}
	
	/**
	 * After the id, reads the property name, an ElementProperty, the relation enum and a primitive
	 * active flag.
	 */
	static class QueryFilter extends HibernateRoot implements BasicFilter, Externalizable 
	{
		private static final long serialVersionUID = 3575893259242154089L;
		
		private String _propName;
		private ElementProperty _prop;
		private QueryRelationType _relationType;
		private boolean _active;


		public QueryFilter() 
		{
			
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_propName);
			out.writeObject(_prop);
			out.writeObject(_relationType); 
			out.writeBoolean(_active);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_propName = (String) in.readObject();
			_prop = (ElementProperty) in.readObject();
			_relationType = (QueryRelationType) in.readObject();
			_active = in.readBoolean();
		}

	}
	
	
	
	/**
	 * Reads a type string and then a name string.
	 */
	static class AuxDescriptor implements Externalizable
	{
		
		private static final long serialVersionUID = -7041563929850474694L;
		
		public AuxDescriptor()
		{
		}
		
		protected String type;
		protected String name;

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(type);
			out.writeObject(name);
			
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			type = (String) in.readObject();
			name = (String) in.readObject();
			
		}

	}

	/**
	 * Uses Serializable with private writeObject and readObject hooks that replace default field
	 * handling. The int id is written as a boxed Integer object and read back with a cast. A
	 * ClassNotFoundException is printed and not rethrown, which leaves _id at 0.
	 */
	static class Identifier implements Serializable 
	{
		protected int _id;

	    public Identifier() 
	    {
	    }

	    public static final long serialVersionUID = 509729589L;
	    
		private void writeObject(ObjectOutputStream stream) throws IOException 
		{
			stream.writeObject(_id);			
		}

		private void readObject(ObjectInputStream stream) throws IOException 
		{
			try 
			{
				_id = (Integer) stream.readObject();
			}
			catch (ClassNotFoundException e) 
			{
				e.printStackTrace();
			}			
		}
	}

	/**
	 * Reads name and type strings, the aggregate flag as a primitive, an untyped value and a
	 * BitSet. The second constructor fills the same five fields from whatever the model property's
	 * getters return.
	 */
	static class ElementProperty implements Externalizable 
	{
		private static final long serialVersionUID = 440734921L;
		
		private String _name;
	    private String _type;
	    private boolean _isAggregate;
	    private Object _value;
	    private BitSet _bitSet;

	    public ElementProperty() 
	    {
	    }
	    
	    public ElementProperty(com.drarator.aurora.model.ElementProperty prop) 
	    {
	    	_name = prop.getName();
	    	_type = prop.getType();
	    	_isAggregate = prop.isAggregate();
	    	_value = prop.getValue();
	    	_bitSet = prop.getBitSet();
	    }

		public void writeExternal(ObjectOutput stream) throws IOException 
		{
			stream.writeObject(_name);
			stream.writeObject(_type);
			stream.writeBoolean(_isAggregate);
			stream.writeObject(_value);
			stream.writeObject(_bitSet);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			_name = (String) stream.readObject();
			_type = (String) stream.readObject();
			_isAggregate = (Boolean) stream.readBoolean();
			_value = stream.readObject();
			_bitSet = (BitSet) stream.readObject();
		}
	}

	
	/**
	 * Reads first and then second as untyped objects and casts them to the type parameters.
	 * Generics are erased, so a mismatched type only shows up where a caller uses the value.
	 */
	static class Pair<T, R> implements Externalizable
	{
		private static final long serialVersionUID = -8077011947916753062L;
		private T first; 
		private R second;
		
		public Pair()
		{
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(first);
			out.writeObject(second);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			first = (T) in.readObject();
			second = (R) in.readObject();
		}
	}
	
	/**
	 * The stream order is resource id, resource option id, start, end, quantity, offset, spatial
	 * flag and schedule id, unlike the field declaration order. The start and end dates are kept
	 * as untyped objects.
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

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_resourceId = (Identifier) in.readObject();
			_resourceOptionElementId = (Identifier) in.readObject();
			_startDate = in.readObject();
			_endDate = in.readObject();
			_quantity = (Double) in.readObject();
			_offset = (Double) in.readObject();
			_isSpatial = (Boolean) in.readObject();
			_schedId = (Identifier) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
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
	 * Abstract base with no data of its own; each subclass reads and writes all of its own fields.
	 */
	static abstract class UIStatePacket implements Externalizable {
		public UIStatePacket()
		{
		}	
	}
	
	/**
	 * Reads one list of UIPluginState objects and passes each new instance to addConvertible from
	 * its constructor.
	 */
	static class UIPluginStatePacket extends UIStatePacket implements Convertible
	{
		public static final long serialVersionUID = -3846199006249814299L;
		
		private List<UIPluginState> _stateList;
		
		public UIPluginStatePacket()
		{
			 addConvertible(this);
		}
		
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_stateList = (List<UIPluginState>) in.readObject();
		}
	
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_stateList);
		}

		@Override
		public void manipulateSavedInfo() 
		{	// Blank; no information is inferred or reconfigured
		}
	
	}
	
	/**
	 * Wraps one nested plugin state, read after the plugin strings through that state's own
	 * readExternal.
	 */
	static class MainSchedulingTabState extends UIPluginState
	{
		private static final long serialVersionUID = 3798023L;
		
		public UIPluginState _pluginState;

		public MainSchedulingTabState() {
		}
		

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_pluginState);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_pluginState = (UIPluginState) in.readObject();
		}

	}

	/**
	 * Reads one list of CriteriaCoordinator objects.
	 */
	static class EditTabStatePacket extends UIStatePacket 
	{
		public static final long serialVersionUID = 2509748528488958036L;

		private List<CriteriaCoordinator> _coords;
	
		public EditTabStatePacket()
		{
		}
		
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_coords = (List<CriteriaCoordinator>) in.readObject();
		}
	
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_coords);
		}
	
	}
	
	/**
	 * Reads the import request object first, then the user name and the name.
	 */
	static class PersistentTaskImportRequest implements Externalizable 
	{
	    public static final long serialVersionUID = 7202740563906735357L;
	
	    private CmadTaskImportRequest _importDefinition;
	    private String _userName;
	    private String _name;
	    
	    public PersistentTaskImportRequest() 
	    {
	    }
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_importDefinition = (CmadTaskImportRequest) in.readObject();
			_userName = (String) in.readObject();
			_name = (String) in.readObject();			
		}
	
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_importDefinition);
			out.writeObject(_userName);
			out.writeObject(_name);
			
		}
	
	}
	
	/**
	 * Reads the import request and then the backload state, both as objects.
	 */
	static class CmadImportStatePacket extends UIStatePacket 
	{
	    public static final long serialVersionUID = 9194457745430403395L;
	
	    private CmadTaskImportRequest _importRequest;
	    
	    private BackloadStatePacket _backloadState;
	    
	    public CmadImportStatePacket() 
	    {
	    }
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_importRequest = (CmadTaskImportRequest) in.readObject();
			_backloadState = (BackloadStatePacket) in.readObject();
		}
	
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_importRequest);
			out.writeObject(_backloadState);
			
		}
	
	}
	
	public static class BackloadStatePacket implements Externalizable 
	{
	
		private static final long serialVersionUID = -3821977895315893304L;
	
		protected String _lineNumbers = null;
	
		protected List<String> _selectedIpOptions = new ArrayList<String>();

		protected List<String> _selectedSoiOptions = new ArrayList<String>();
	
		public BackloadStatePacket()
		{
		}
		
		@SuppressWarnings("unchecked")
	    @Override
	    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

			// The first object is a List when no line-number string is stored; otherwise it is
			// that string and the list comes next. A null first object takes the second branch:
			// _lineNumbers stays null and the list is read from the following object.
			Object obj = in.readObject();

			if (obj instanceof List)
			{
				_selectedIpOptions = (List<String>) obj;
			}
			else
			{
				_lineNumbers = (String) obj;
				_selectedIpOptions = (List<String>) in.readObject();
			}
			_selectedSoiOptions = (List<String>) in.readObject();
		}
	
	    @Override
	    public void writeExternal(ObjectOutput out) throws IOException {
	        out.writeObject(_lineNumbers);
	        out.writeObject(_selectedIpOptions);
	        out.writeObject(_selectedSoiOptions);
	    }
	
	}
	
	/**
	 * Reads a long fixed sequence of strings, integers, lists and flags, and handles two variable
	 * points: the specific job, which can be one string or a list, and the tail, which may or may
	 * not hold a halo value before the job category.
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

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_program = (String) in.readObject();
			_lineNumber = (Integer) in.readObject();
			_durCalcLineNumber = (Integer) in.readObject();
			_model = (String) in.readObject();
			
			_gapBridgeMode = in.readInt();
			_autoCreateJobs = in.readBoolean();

			_selectedStations = (List<Integer>) in.readObject();
			_targetStations = (List<Integer>) in.readObject();
			_durCalMethods = (List<Integer>) in.readObject();

			_selectedPositions = (List<String>) in.readObject(); 
			_selectedPersistentPositions = (List<ControlCodeRequest>) in.readObject();

			_selectedAttributes = (List<CmadJobAttribute>) in.readObject(); 
			_singleIpImport = in.readBoolean();
			
			// A single string such as "J100" becomes the one-element list ["J100"], while a list
			// or null is kept as read.
			Object specificJob = in.readObject(); 
			if (specificJob instanceof String)
			{
				_specificJobNumber = new ArrayList<String>();
				_specificJobNumber.add((String) specificJob);
			}
			else
			{
				_specificJobNumber = (List<String>) specificJob;
			}
			
			_specificDurCalcPlan = (Integer) in.readObject();
			
			_jobStatusFilter = (List<String>) in.readObject();
			_skillCodeImport = in.readBoolean();
			_performJobsCheck = in.readBoolean();
			Object obj = in.readObject();
			
			// A string or null here is the job category, and _halo is set to 0 with no further
			// read. Anything else is the halo Integer, and the job category is the next object,
			// which is the order writeExternal uses.
			if (obj instanceof String || obj == null)
			{
				_jobCategory = (String) obj;
				_halo = 0;
			}
			else
			{
				_halo = (Integer) obj;
				_jobCategory = (String) in.readObject();
			}
		}
	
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
	 * Reads one map from string to untyped configuration value.
	 */
	static class DefaultDefinitions 
	implements Externalizable
	{
		
		static final long serialVersionUID = -4080804465491699148L;

		private Map<String, Object> _configurationData;
		
		public DefaultDefinitions() {}
		
		
		
		public void writeExternal(ObjectOutput stream) throws IOException 
		{
			stream.writeObject(_configurationData);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			_configurationData = (Map<String, Object>) stream.readObject();
		}
	}
	
	/**
	 * Unlike the other Convertible classes here, it calls addConvertible at the end of
	 * readExternal rather than in its constructor, so only instances read from a stream are passed
	 * on. Its two subclasses add no fields and inherit this behaviour.
	 */
	static class DefaultScheduleDefinition
	implements Externalizable, Convertible	
	{
		
		static final long serialVersionUID = -4289520412110294516L;
		
	    protected PropertyMap _propertyMap;
	    
		public DefaultScheduleDefinition() 	{}
		
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
	    {
			_propertyMap = (PropertyMap) in.readObject();
			addConvertible(this);
	    }
	    
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_propertyMap);
		}


		@Override
		public void manipulateSavedInfo() {
		}
	}
	
	static class BroadcastingScheduleDefinition
	extends DefaultScheduleDefinition
	{
		static final long serialVersionUID = 2238345477298932217L;

		
		public BroadcastingScheduleDefinition()	{}
	}
	
	/**
	 * Read by SchedulingPlotState as its definition. Its stream data is only the PropertyMap from
	 * the inherited read.
	 */
	static class DefaultPlotDefinition
	extends BroadcastingScheduleDefinition
	implements PlotDefinitionProperties	
	{
		static final long serialVersionUID = -6615425892661366244L;
		
		
		public DefaultPlotDefinition() {}
	}
	
	/**
	 * Reads one map from property name to ElementProperty. LinkedPropertyMap adds no fields and
	 * uses the same layout.
	 */
	static class PropertyMap implements Externalizable
	{
		Map<String, ElementProperty> _properties;
		
        public static final long serialVersionUID = 1972854960L;

		public PropertyMap() {}
	
		public void writeExternal(ObjectOutput stream) throws IOException 
		{
			stream.writeObject(_properties);
		}
		
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			_properties = (Map<String, ElementProperty>) stream.readObject();
		}
		
	}
	
	static class LinkedPropertyMap extends PropertyMap
	{
		private static final long serialVersionUID = 1L;
		
		public LinkedPropertyMap()	{}
	}
	
	/**
	 * Reads the list of shapes and then a map from arbitrary anchor keys to shape lists.
	 */
	static class MarkupState implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		public List<MarkupShape> _markupShapes;
		public Map<Object, List<MarkupShape>> _anchors;

		
		public MarkupState() {}


		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_markupShapes = (List<MarkupShape>) in.readObject();
			_anchors = (Map<Object, List<MarkupShape>>) in.readObject();
		}


		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_markupShapes);
            out.writeObject(_anchors);			
		}

	}
	
	
	/**
	 * _id is transient and writeExternal does not write it, so it is null after reading. The -1
	 * initial value for _desiredIndex lasts only until readExternal overwrites it.
	 */
	static class ColumnDefinition implements Externalizable, Cloneable
	{

		private static final long serialVersionUID = 8974562L;
		
		private String _columnName;
		private String _propertyName;
		private int _desiredIndex = -1;
		private String _propertyCategory;
		private boolean _enabled;
		

		private transient Long _id;
		
		public ColumnDefinition() 
		{
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_columnName = (String) in.readObject();
			_propertyName = (String) in.readObject();
			_desiredIndex = in.readInt();
			_propertyCategory = (String) in.readObject();
			_enabled = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_columnName);
			out.writeObject(_propertyName);
			out.writeInt(_desiredIndex);
			out.writeObject(_propertyCategory);
			out.writeBoolean(_enabled);
		}
		
	}

	/**
	 * Reads one map of schedule-order managers through the util cast helper, which removes the
	 * need for an unchecked cast at this line.
	 */
	static class SchedOrderCoordinator implements Externalizable {
		private static final long serialVersionUID = 1L;

		private Map<Object, SchedOrderManager> _schedOrderMgrs;

		public SchedOrderCoordinator() {}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_schedOrderMgrs);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_schedOrderMgrs = AuroraUtil.cast(in.readObject());
		}		
	}

	/**
	 * Reads the list of steps as an object and the current step index as a primitive int.
	 */
	static class SchedOrderManager implements Externalizable {
		private static final long serialVersionUID = 2102294363331634022L;

		protected List<FilteredSchedStep> _schedSteps = new ArrayList<FilteredSchedStep>();
		protected int _currentStep = 0;
		
		public SchedOrderManager() { }

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_schedSteps = (List<FilteredSchedStep>) in.readObject();
			_currentStep = (Integer) in.readInt();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_schedSteps);
			out.writeInt(_currentStep);
		}
	}

	static class FilteredSchedStep implements Externalizable {
		private static final long serialVersionUID = 3027875799694792065L;
		
		String _descriptor;
		CriteriaCoordinator _criteria;
		Classification _classification;

		public FilteredSchedStep() { }

		/**
		 * The second object is either a Classification, possibly null, followed by the criteria,
		 * or the criteria itself with no classification stored. A null takes the first branch, so
		 * the criteria is then read from the next object.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_descriptor = (String) in.readObject();
			Object temporary = in.readObject();
			if (temporary == null || temporary instanceof Classification) {
				_classification = (Classification) temporary;
				_criteria = (CriteriaCoordinator) in.readObject();
			} else {
				_classification = null;
				_criteria = (CriteriaCoordinator) temporary;
			}
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_descriptor);
			out.writeObject(_classification);
			out.writeObject(_criteria);
		}
	}

	/**
	 * Reads a name and then a primitive match-all flag.
	 */
	static class Classification implements Externalizable {
		private static final long serialVersionUID = 8140156363929656936L;

		private String _name;
		private boolean _matchAll;

		public Classification() {}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeBoolean(_matchAll);
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_name = (String) in.readObject();
			_matchAll = in.readBoolean();
		}
	}
	
	/**
	 * Reads only the inherited id and sets the coordinator to null; writeExternal additionally
	 * writes that coordinator object.
	 */
	static class MedResEditTabStatePacket extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = -9207843327973236998L;

		private SchedOrderCoordinator _schedOrderCoord;

		public MedResEditTabStatePacket() {
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_schedOrderCoord = null;
		}
	
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_schedOrderCoord);
		}
	}
	
	/**
	 * Adds no fields and inherits AssignmentGroup's read and write.
	 */
	static class CallSchedAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = -2341030237687666533L;
		
		public CallSchedAssignmentGroup() {	}
	}

	/**
	 * Uses default serialization for its filter list. FilterList.readExternal replaces these with
	 * CompoundFilter objects at top level, and convertOrFilter does the same for those nested
	 * inside another OrQueryFilter.
	 */
	static class OrQueryFilter implements Serializable, BasicFilter
	{

		private static final long serialVersionUID = -1871044771313660076L;

		List<BasicFilter> _filters;

		public OrQueryFilter()	{}
	}

	static class OrBlockFilter extends OrQueryFilter
	{

		private static final long serialVersionUID = -100L;

		public OrBlockFilter() {}
	}

	/**
	 * The stream begins with the id as a primitive int, followed by the type name, scheduling
	 * mode, parameter map, classification, strength and exception, in that order.
	 */
	static class Guideline implements Externalizable {
		public static final long serialVersionUID = 7606288347195057122L;

		private String _savedTypeName;
		private Object _strength;
		private Object _exception = null;
		private int _id = -1;
		private Object _schedulingMode;
		Map<String, Object> _savedParameters;
		
		private Classification _classification = null;
		
		public Guideline() {
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_id = in.readInt();
			_savedTypeName = (String) in.readObject();
			_schedulingMode = in.readObject();
			_savedParameters = (Map<String, Object>) in.readObject();
			_classification = (Classification) in.readObject();
			_strength = in.readObject();
			_exception = in.readObject();
		}
	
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
	 * Both format and parse throw UnsupportedOperationException, so an instance can be restored
	 * from a stream and held, but any attempt to format or parse with it fails. Its backing format
	 * is restored by default serialization along with DateFormat's own fields.
	 */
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
	 * Throws when written, so instances can be read from a stream but never written out. The
	 * parser list is restored by default serialization.
	 */
	static class AlternativeParserDateFormat_Serializable extends SimpleDateFormat
	{
		private static final long serialVersionUID = 3387608207637278081L;

		private final List<SimpleDateFormat> _parsers = new ArrayList<SimpleDateFormat>();
		
        public AlternativeParserDateFormat_Serializable()
		{
		}
        
        private void writeObject(ObjectOutputStream stream) throws IOException
        {
        	throw new UnsupportedOperationException();
        }
	
	}

	/**
	 * The stream order is x1, y1, x2, y2, z, anchor key, visible, which interleaves the
	 * coordinates differently from the field declarations; the coordinates are untyped objects.
	 * Subclasses append their own fields after these seven values.
	 */
	static class MarkupShape implements Externalizable, Convertible	// serialization class
	{
		private static final long serialVersionUID = -5511880225433516880L;
		

		private Object _anchorKey;
		
		private Object _x1;
		private Object _x2;
		private Object _y1;
		private Object _y2;
		private int _z;
		
		private boolean _visible;

		
		public MarkupShape() {}


		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_x1 = in.readObject();
			_y1 = in.readObject();
			_x2 = in.readObject();
			_y2 = in.readObject();
			_z = (Integer) in.readInt();
		
			_anchorKey = in.readObject();
			_visible = (Boolean) in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
	        out.writeObject(_x1);
	        out.writeObject(_y1);
	        out.writeObject(_x2);
	        out.writeObject(_y2);
	        out.writeInt(_z);
	        
			out.writeObject(_anchorKey);
	        out.writeBoolean(_visible);
		}

		@Override
		public void manipulateSavedInfo() {
		}
	
	}
	
	/**
	 * Appends the text, font and two colours after the base shape values.
	 */
	static class MarkupTextBox extends MarkupShape
	{
		private static final long serialVersionUID = 1L;
		
		private String _text;
		private Font _font;
        private Color _foreground;
        private Color _background;

		
        public MarkupTextBox() {}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			
			out.writeObject(_text);
			out.writeObject(_font);
			out.writeObject(_foreground);
			out.writeObject(_background);
		}


		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			_text = (String) in.readObject();
			_font = (Font) in.readObject();
			_foreground = (Color) in.readObject();
			_background = (Color) in.readObject();
		}


	}

	
	/**
	 * The line weight goes through writeObject as a boxed Float, so the read must use readObject
	 * with a Float cast; readFloat would misread the stream.
	 */
	static class MarkupLine extends MarkupShape
	{
		private static final long serialVersionUID = 1L;
		
		private float _lineWeight;
        private Color _foregroundColor;
        
        public MarkupLine() {}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_lineWeight);
			out.writeObject(_foregroundColor);
		}


		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_lineWeight = (Float) in.readObject();
			_foregroundColor = (Color) in.readObject();
		}

	}
	
	/**
	 * Like MarkupLine, the width travels as a boxed Float object, followed by foreground and
	 * background colours.
	 */
	static class MarkupRectangle extends MarkupShape
	{
		private static final long serialVersionUID = 1L;
		
		private float _lineWidth;
        private Color _foregroundColor;
        private Color _backgroundColor;

        public MarkupRectangle() {}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_lineWidth);
			out.writeObject(_foregroundColor);
			out.writeObject(_backgroundColor);
		}


		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_lineWidth = (Float) in.readObject();
			_foregroundColor = (Color) in.readObject();
			_backgroundColor = (Color) in.readObject();
		}

		
	}

	
	
	/**
	 * Writes and reads one Long id as an object. Every class here that extends it calls super
	 * first, so the id is the first value in each of their stream blocks.
	 */
	@ConvertedClass("com.drarator.aurora.database.HibernateRoot")
    static class HibernateRoot implements Externalizable
    {
		private static final long serialVersionUID = -7323849622419895932L;
		
		private Long _id;
		
    	public HibernateRoot() {}
    	
    	
	    public void writeExternal(ObjectOutput out) throws IOException 
	    {
	    	out.writeObject(_id);
	    }
		
		
	    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	    {
			_id = (Long) in.readObject();
	    }
    }
	
	

	/**
	 * The int tile edge length is written through writeObject as a boxed Integer, so the read uses
	 * readObject and an Integer cast rather than readInt.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.FillPattern")
	static class FillPattern implements Externalizable
	{
		
		private static final long serialVersionUID = 4276821909674264281L;
	
		private int _tileEdgeLength;
		private com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern _pattern;
		
		public FillPattern()
		{
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_tileEdgeLength);
			out.writeObject(_pattern);
			
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_tileEdgeLength = (Integer) in.readObject();
			_pattern = (com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern) in.readObject();
			
		}
	}
	

 	/**
 	 * Reads and writes a single string.
 	 */
 	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.CustomLabelFunction")
    static class CustomLabelFunction implements Externalizable {
		private static final long serialVersionUID = 123878920730298732L;

    	private String _propertyChainPassthrough;
    	
    	public CustomLabelFunction() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_propertyChainPassthrough = (String) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_propertyChainPassthrough);
		}
    }
 	
	/**
	 * Reads a Font object followed by the shrink size as a primitive int. The two-argument
	 * constructor sets the same fields without any stream.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$FontItem")
	static class FontItem implements Externalizable
	{
		

		private static final long serialVersionUID = 1L;
		
		private Font _font;
		private int _shrinkFontSize;
		
		public FontItem() {}
		
		public FontItem(Font font, int shrinkFontSize) {
			_font = font;
			_shrinkFontSize = shrinkFontSize;
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_font);
			out.writeInt(_shrinkFontSize);
		}
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_font = (Font) in.readObject();
			_shrinkFontSize = in.readInt();
		}
	}

    
    
    
	/**
	 * Marker type with no methods. It lets QueryFilter, CompoundFilter and OrQueryFilter objects
	 * share one list element type inside FilterList and CompoundFilter.
	 */
	static interface BasicFilter
	{}

}
