/*
 * Mirrors, as nested classes tagged with qualified class names, the stored form of saved plot
 * states, preferences, criteria, filters and model records, and moves each one through Java object
 * streams. Most types implement Externalizable: readExternal and writeExternal handle fields in
 * one hand-kept order, and subclasses call the superclass's version first, so a record is the base
 * fields followed by each level's additions. A few types use default Serializable handling
 * instead. Several readers take an older layout while the matching writers emit a newer one:
 * PertPlotState and GanttPlotState turn an Identifier-keyed map into a list, BoeingPertPlotState
 * expands grouping data, FilteredSchedStep accepts a missing classification, and
 * StringParserPreferences reads one boolean fewer than it writes. Types implementing Convertible
 * hand themselves to the static addConvertible, from their constructors or, for
 * DefaultScheduleDefinition, at the end of readExternal.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.google.common.collect.Lists;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.conversions.ConvertedClass;
import com.drarator.aurora.filing.filer.conversions.ConvertedCurrentVersion;
import com.drarator.aurora.filing.filer.conversions.ConvertedPreviousVersion;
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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Groups all the nested record types; the Convertible ones register through the static
 * addConvertible, which they reach through this class name.
 */
public class FileConverter_v28_v29 extends FileConverter {
	/**
	 * Writes the int control code first, then the position list and then the option, and reads
	 * them back in that same order. The int travels as a raw primitive, so turning it into an
	 * object call on one side only would misalign every later field.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest")
	static class ControlCodeRequest implements Externalizable {
		private static final long serialVersionUID = -792862783022647397L;
		
		/**
		 * Serialized enum constants travel by name, so renaming NONE, ALL or SELECT breaks stored
		 * values, while reordering them does not.
		 */
		public enum PosOption {
			NONE, ALL, SELECT;
		}

		private List<PersistentPosition> _selPositions;
		private int _controlCodeName;
		private PosOption _selectedOption;

		/**
		 * A public no-arg constructor is required: Externalizable reading creates the object
		 * through it before calling readExternal, and the same holds for every Externalizable type
		 * in this class.
		 */
		public ControlCodeRequest() {}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_controlCodeName = in.readInt();
			_selPositions = (List<PersistentPosition>) in.readObject();
			_selectedOption = (PosOption) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeInt(_controlCodeName);
			out.writeObject(_selPositions);
			out.writeObject(_selectedOption);
		}
	}
	
	/**
	 * Java serialization writes enum constants by name and resolves them by name on reading, so a
	 * stored constant must still exist here with the same spelling; appending constants or
	 * changing their order leaves saved values readable. QueryFilter stores one of these as its
	 * relation type.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.QueryRelationType")
	enum QueryRelationType {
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
		IS_IN_TOP_PERCENT;
	}

	/**
	 * Moves sixteen fields, each as an object, in an order that differs from the declaration
	 * order, starting with description, status and type and ending with the two batch maps.
	 * Externalizable data carries no field names, so readExternal and writeExternal must list the
	 * fields identically.
	 */
	@ConvertedClass("com.drarator.aurora.filing.filer.FileInfo")
	static class FileInfo implements Externalizable {
		private static final long serialVersionUID = 7430841734726745969L;

		private Date _lastSavedTime;
		private String _lastSavedBy;
		private String _lastSavedById;
		private String _description;
		/**
		 * This and the three Integer fields below are boxed, so an absent value is written and
		 * restored as null rather than as a primitive default.
		 */
		private Boolean _scheduled;
		private Integer _flowTime;
		private Integer _jobCount;
		private Integer _resourceCount;
		private String _fileStatus;
		private String _fileType;
		private Map<Pair<Integer, Integer>, Set<String>> _controlStationLineNumbers;
		private String _program;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchCreateModTimes;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchUpdateModTimes;
		private String _timeZone;
		private List<Pair<String, String>> _modelAttributes;

		public FileInfo(){}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_description = (String) in.readObject();
			_fileStatus = (String) in.readObject();
			_fileType = (String) in.readObject();
			_modelAttributes = (List<Pair<String, String>>) in.readObject();
			_lastSavedTime = (Date) in.readObject();
			_lastSavedBy = (String) in.readObject();
			_lastSavedById = (String) in.readObject();
			_timeZone = (String) in.readObject();
			_scheduled = (Boolean) in.readObject();
			_flowTime = (Integer) in.readObject();
			_jobCount = (Integer) in.readObject();
			_resourceCount = (Integer) in.readObject();
			_controlStationLineNumbers = (Map<Pair<Integer, Integer>, Set<String>>) in.readObject();
			_program = (String) in.readObject();
			_batchCreateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>) in.readObject();
			_batchUpdateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>) in.readObject();
		}

		public void writeExternal(ObjectOutput stream) throws IOException {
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
	 * Appends its four fields after everything FileInfo writes. Name is stored before modelId even
	 * though modelId is declared first, and the reader follows that same order.
	 */
	@ConvertedClass("com.drarator.aurora.database.ModelInfo")
	static class ModelInfo extends FileInfo {
		private static final long serialVersionUID = -5513771332751214725L;

		private Long modelId;
		private String name;
		private Integer idDispenserCounter;
		private List<String> currentUsers;

		public ModelInfo() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(modelId);
			out.writeObject(idDispenserCounter);
			out.writeObject(currentUsers);
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			name = (String) in.readObject();
			modelId = (Long) in.readObject();
			idDispenserCounter = (Integer) in.readObject();
			currentUsers = (List<String>) in.readObject();
		}
	}

	/**
	 * Holds three preference groups, each written as one nested object, so each group's own
	 * readExternal runs inside this one; a null group is written and read back as null.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.UserPreferences")
	static class UserPreferences implements Externalizable {
		private static final long serialVersionUID = -1589661450186064948L;

		private SelectedPreferences selectedPrefs;
		private PassivePreferences passivePrefs;
		private AnalysisPreferences analysisPrefs;

		public UserPreferences() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(selectedPrefs);
			out.writeObject(passivePrefs);
			out.writeObject(analysisPrefs);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			selectedPrefs = (SelectedPreferences) in.readObject();
			passivePrefs = (PassivePreferences) in.readObject();
			analysisPrefs = (AnalysisPreferences) in.readObject();
		}
	}

	/**
	 * Writes the two IoStrategy values as objects, then two raw ints and a raw boolean. The reader
	 * must use readInt and readBoolean for those three, because primitive writes leave no type
	 * marker to recover from.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.SelectedPreferences")
	static class SelectedPreferences implements Externalizable  {
		private static final long serialVersionUID = 299345328643993672L;
		/**
		 * Typed with the live class's nested IoStrategy, so the stored value is restored as that
		 * type.
		 */
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;
		private int schedulingProgressFrequency;
		private int schedulingUpdateFrequency;
		private boolean capacityEditorCalendric;

		public SelectedPreferences() {}


		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(saveDestination);
			out.writeObject(loadSource);
			out.writeInt(schedulingProgressFrequency);
			out.writeInt(schedulingUpdateFrequency);
			out.writeBoolean(capacityEditorCalendric);
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			schedulingProgressFrequency = in.readInt();
			schedulingUpdateFrequency = in.readInt();
			capacityEditorCalendric = in.readBoolean();
		}
	}


	/**
	 * Four objects followed by the maximized flag as a raw boolean, which must stay last in both
	 * methods.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.PassivePreferences")
	static class PassivePreferences implements Externalizable  {
		private static final long serialVersionUID = -8006836360296418516L;

		/**
		 * Elements are RecentFile records, which use default serialization rather than a
		 * readExternal method.
		 */
		private List<RecentFile> _recentFiles;
		private PrintRequestAttributeSet _printAttributes;
		private String _psName;
		private Rectangle _windowBounds;
		private boolean _maximized;

		public PassivePreferences() {}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_recentFiles);
			out.writeObject(_printAttributes);
			out.writeObject(_psName);
			out.writeObject(_windowBounds);
			out.writeBoolean(_maximized);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_recentFiles = (List<RecentFile>) in.readObject();
			_printAttributes = (PrintRequestAttributeSet) in.readObject();
			_psName = (String) in.readObject();
			_windowBounds = (Rectangle) in.readObject();
			_maximized = in.readBoolean();
		}

	}

	/**
	 * Carries no data: both methods leave the stream untouched, so only the object's class entry
	 * marks its slot in UserPreferences.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.AnalysisPreferences")
	static class AnalysisPreferences implements Externalizable {
		private static final long serialVersionUID = 1L;

		public AnalysisPreferences() {}

		public void writeExternal(final ObjectOutput out) throws IOException {
			
		}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		}
	}

	/**
	 * Plain Serializable, so Java serialization stores its two fields by name through reflection
	 * instead of a hand-written order; renaming a field changes what is matched when reading.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.RecentFile")
	static class RecentFile implements Serializable {
		private static final long serialVersionUID = 5117906655823120L;
		private String _fileName;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;

		public RecentFile() {}
	}

	/**
	 * Starts with HibernateRoot's id, then the name, the user name and the packet list. Each
	 * packet is a UIStatePacket subclass and is restored through its own readExternal.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.UISessionState")
	static class UISessionState extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = -7310059376976808227L;
		private List<UIStatePacket> _sessionPackets;
		private String _name;
		private String _userName;
		
		public UISessionState() {}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_name = (String) in.readObject();
			_userName = (String) in.readObject();
			_sessionPackets = (List<UIStatePacket>) in.readObject();
		}

		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_userName);
			out.writeObject(_sessionPackets);
		}
	}

	/**
	 * Reader and writer differ: writeExternal emits id, points and polylines, while readExternal
	 * reads only points and polylines and leaves id null. PertPlotState and GanttPlotState fill id
	 * afterwards from the Identifier key of the map these records were read from.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData")
	static class PersistentGuiActivityData implements Externalizable {
		private static final long serialVersionUID = -5150861440018658538L;

		/**
		 * Package-private so the plot-state readers in this class can assign it after this object
		 * is read.
		 */
		ElementRepresentative id;
		List<PointEntry> points;
		List<PolylineEntry> polylines;

		public PersistentGuiActivityData() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(id);
			out.writeObject(points);
			out.writeObject(polylines);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			points = (List<PointEntry>) in.readObject();
			polylines = (List<PolylineEntry>) in.readObject();
		}
	}

	/**
	 * A qualifier of any serializable type followed by one coordinate array; the array's length is
	 * whatever was saved and is not checked.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PointEntry")
	static class PointEntry implements Externalizable {
		private static final long serialVersionUID = 8398902820982L;

		public Object _qualifier;
		public double[] _point;

		public PointEntry() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_qualifier);
			out.writeObject(_point);
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_qualifier = in.readObject();
			_point = (double[]) in.readObject();
		}
	}

	/**
	 * The stream order is source qualifier, target representative, target qualifier, then
	 * polyline. This differs from the declaration order, and both methods must keep it.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry")
	static class PolylineEntry implements Externalizable {
		private static final long serialVersionUID = -32837370398379L;
		
		private ElementRepresentative _targetRep;
		private Object _sourceQualifier;
		private Polyline _polyline;
		private Object _targetQualifier;

		public PolylineEntry() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_sourceQualifier = in.readObject();
			_targetRep = (ElementRepresentative) in.readObject();
			_targetQualifier = in.readObject();
			_polyline = (Polyline) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_sourceQualifier);
			out.writeObject(_targetRep);
			out.writeObject(_targetQualifier);
			out.writeObject(_polyline);
		}
	}

	/**
	 * Stores its points as two parallel double arrays rather than as Point2D objects.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.element.Polyline")
	static class Polyline implements Externalizable {
		private static final long serialVersionUID = 1L;

		public List<Point2D> _points = new ArrayList<Point2D>();
		
		public Polyline(){}

		public void writeExternal(ObjectOutput out) throws IOException {
			// Both arrays are sized once from the list. For example, points (1,2) and (3,4) become
			// xs {1,3} and ys {2,4}.
			double[] xs = new double[_points.size()];
			double[] ys = new double[_points.size()];
			for(int i = 0; i < _points.size(); i++) {
				xs[i] = _points.get(i).getX();
				ys[i] = _points.get(i).getY();
			}
			out.writeObject(xs);
			out.writeObject(ys);
		}

		/**
		 * Appends to the list created by the field initializer. That initializer runs because
		 * Externalizable reading calls the public no-arg constructor first, so the list is empty
		 * when reading starts.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			double[] xs = (double[]) in.readObject();
			double[] ys = (double[]) in.readObject();
			// Pairs entries only up to the shorter array. An xs of length 3 with a ys of length 2
			// yields two points, and the third x is dropped.
			for(int i = 0; i < xs.length && i < ys.length; i++) {
				_points.add(new Point2D.Double(xs[i], ys[i]));
			}
		}
	}

	/**
	 * Root of the plot and tab state chain. Its class name and tab title are the first two objects
	 * of every subclass record, because each subclass reader and writer calls this one first.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState")
	static class UIPluginState implements Externalizable {
		private static final long serialVersionUID = 3382707703367559707L;

		public String _className;
		public String _tabTitle;

		public UIPluginState() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_className);
			out.writeObject(_tabTitle);
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_className = (String) in.readObject();
			_tabTitle = (String) in.readObject();
		}
	}

	/**
	 * Adds five nested objects after the base strings; TemporalPlotState and PertPlotState then
	 * append their own fields behind these.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState")
	static class SchedulingPlotState extends UIPluginState {
		private static final long serialVersionUID = -4793816713699165983L;
		
		public CriteriaModel criteria;
		public LabelManager manager = null;
		public DefaultPlotDefinition definition = null;
		protected MarkupState markupState;
		protected PlotLegendState plotLegendState;

		public SchedulingPlotState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			criteria = (CriteriaModel) in.readObject();
			manager = (LabelManager) in.readObject();
			definition = (DefaultPlotDefinition) in.readObject();
			markupState = (MarkupState) in.readObject();
			plotLegendState = (PlotLegendState) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeObject(criteria);
			out.writeObject(manager);
			out.writeObject(definition);
			out.writeObject(markupState);
			out.writeObject(plotLegendState);
		}
	}

	/**
	 * Reads an older layout and writes a newer one. The activity data arrives as a map from
	 * Identifier to PersistentGuiActivityData and the current flows as a set of Identifier, but
	 * both are written back out as lists of wrapped elements.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState")
	static class PertPlotState extends SchedulingPlotState {
		private static final long serialVersionUID = 7671755558449026126L;
		
		public List<PersistentGuiActivityData> _activityData;
		public double _xScale;
		public double _yScale;
		public boolean _allFlows;
		public CriteriaModel _haloCriteriaModel;
		public boolean _haloCmIsSynched;
		public int _minContextDepth;
		public ConstraintDisplayConfiguration _constraintConfiguration;
		public PlotSectionConfiguration _sectionConfiguration;
		public List<ElementRepresentative> _currentFlows;

		public PertPlotState() {}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			// Each map entry becomes one list element whose id is a new ElementRepresentative
			// holding the key, with null name and type; the list follows the map's iteration
			// order. The map must be non-null, because the loop dereferences it directly.
			_activityData = Lists.newArrayList();
			final Map<Identifier, PersistentGuiActivityData> positionMap = (Map<Identifier, PersistentGuiActivityData>) AuroraUtil.cast(in.readObject());
			for(final Map.Entry<Identifier, PersistentGuiActivityData> entry: positionMap.entrySet()) {
				final Identifier id = entry.getKey();
				final PersistentGuiActivityData data = entry.getValue();
				data.id = new ElementRepresentative(id, null, null);
				_activityData.add(data);
			}

			// These values follow the map in the stream and must be read with matching typed
			// calls: two doubles, a boolean, the halo model object, a boolean and an int.
			_xScale = in.readDouble();
			_yScale = in.readDouble();
			_allFlows = in.readBoolean();
			_haloCriteriaModel = (CriteriaModel) in.readObject();
			_haloCmIsSynched = in.readBoolean();
			_minContextDepth = in.readInt();

			_currentFlows = Lists.newArrayList();
			// A null set is tolerated and produces an empty list. A stream holding null here gives
			// a _currentFlows of size zero.
			Set<Identifier> currentFlows = (Set<Identifier>) in.readObject();
			if(currentFlows == null) {
				currentFlows = new HashSet<Identifier>();
			}
			for(final Identifier id: currentFlows) {
				_currentFlows.add(new ElementRepresentative(id, null, null));
			}
			_constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
			_sectionConfiguration = (PlotSectionConfiguration) in.readObject();
		}

		/**
		 * Writes the list forms built by readExternal in place of the map and the set that were
		 * read; otherwise the field order is the same.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
		
			out.writeObject(_activityData);
			out.writeDouble(_xScale);
			out.writeDouble(_yScale);
			out.writeBoolean(_allFlows);
			out.writeObject(_haloCriteriaModel);
			out.writeBoolean(_haloCmIsSynched);
			out.writeInt(_minContextDepth);
			out.writeObject(_currentFlows);
			out.writeObject(_constraintConfiguration);
			out.writeObject(_sectionConfiguration);
		}
	}

	/**
	 * After the Pert fields, reads one EntityGroupingData and expands its map into
	 * PersistentEntityGrouping entries, but writes the expanded list instead.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState")
	static class BoeingPertPlotState extends PertPlotState {
		private static final long serialVersionUID = -1655232784990119937L;
		
		public List<PersistentEntityGrouping> _groupings;

		public BoeingPertPlotState() {}
		
		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			_groupings = Lists.newArrayList();
			// The grouping object and its map must be present. Each Integer value is unboxed into
			// an int, so a null group id would throw. For an entry with key k and value 3, the
			// result is a grouping with an ElementRepresentative wrapping k and a _groupId of 3.
			final EntityGroupingData entityGroupingData = (EntityGroupingData) in.readObject();
			for(final Map.Entry<Identifier, Integer> entry: entityGroupingData._groupMap.entrySet()) {
				final PersistentEntityGrouping grouping = new PersistentEntityGrouping();
				grouping._elementRep = new ElementRepresentative(entry.getKey(), null, null);
				grouping._groupId = entry.getValue();
				_groupings.add(grouping);
			}
		}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_groupings);
		}
	}

	/**
	 * Used only as an intermediate: BoeingPertPlotState takes its map apart and does not keep this
	 * object.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData")
	static class EntityGroupingData implements Externalizable {
		private static final long serialVersionUID = -990429233880543233L;

		private Map<Identifier, Integer> _groupMap;

		public EntityGroupingData() {}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			_groupMap = (Map<Identifier, Integer>) in.readObject();
		}

		public void writeExternal(final ObjectOutput out) throws IOException {
			out.writeObject(_groupMap);
		}
	}

	/**
	 * A representative object followed by a raw int group id.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.PersistentEntityGrouping")
	static class PersistentEntityGrouping implements Externalizable {
		private static final long serialVersionUID = 1L;

		public ElementRepresentative _elementRep;
		public int _groupId;

		public PersistentEntityGrouping() {}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_elementRep);
			out.writeInt(_groupId);
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_elementRep = (ElementRepresentative) in.readObject();
			_groupId = in.readInt();
		}
	}


	/**
	 * Stores the id, then the name, the user name, the label list and a tip object of any type.
	 * Each LabelConfiguration in the list points back to its manager, and Java serialization's
	 * shared-object handles resolve those back-references to this same manager instance rather
	 * than to a copy.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager")
	static class LabelManager extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 4962534722087445657L;
		private String name;
		private String userName;
		private LinkedList<LabelConfiguration> labels;

		private Object tipObject;

		public LabelManager() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(userName);
			out.writeObject(labels);
			out.writeObject(tipObject);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			name = (String) in.readObject();
			userName = (String) in.readObject();
			labels = (LinkedList<LabelConfiguration>) in.readObject();
			tipObject = in.readObject();
		}
	}

	/**
	 * After the id: manager, four raw doubles for the box, the function object list, the two
	 * alignment enums, the font list, the line-wrap enum and its parameter. When a label is
	 * reached through its manager, the manager reference written first resolves to the manager
	 * already being read.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration")
	static class LabelConfiguration extends HibernateRoot implements Externalizable {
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
		
		public LabelConfiguration() {}

		public void writeExternal(ObjectOutput out) throws IOException {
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

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			manager = (LabelManager) in.readObject();
			x = in.readDouble();
			y = in.readDouble();
			width = in.readDouble();
			height = in.readDouble();
			fnObjects = (List<Object>) in.readObject();
			align = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment) in.readObject();
			valign = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment) in.readObject();
			_fonts = (List<Font>) in.readObject();
			_lineWrap = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap) in.readObject();
			_lineWrapParameter = in.readObject();
		}
	}

	/**
	 * A single map from a legend string to an inclusion flag.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState")
	static class PlotLegendState implements Externalizable {
		private static final long serialVersionUID = 1L;

		public Map<String, Boolean> _inclusionData;

		public PlotLegendState() { }
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_inclusionData = (Map<String, Boolean>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_inclusionData);
		}
	}

	/**
	 * Six booleans, the per-type configuration map, then two more booleans. Because the map sits
	 * between two runs of primitives, adding a flag means choosing a side and changing both
	 * methods identically. Subclasses append their own flags after these nine values.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration")
	static class ConstraintDisplayConfiguration implements Externalizable {
		private static final long serialVersionUID = 8938930839L;

		protected boolean _spatialTypeEnabled;
		protected boolean _temporalTypeEnabled;
		protected boolean _sameResourceTypeEnabled;
		protected boolean _dummyTypeEnabled;
		
		protected boolean _onlyShowSelectedConstraints;
		protected boolean _highlightSelectedConstraints;
		/**
		 * Values are SingleConstraintDisplayConfiguration records keyed by string.
		 */
		protected Map<String, SingleConstraintDisplayConfiguration> _configurations;

		protected boolean _showConstraintNotes;
		protected boolean _onlyShowNotesForSelectedConstraints;
		
		public ConstraintDisplayConfiguration() { }
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_spatialTypeEnabled = in.readBoolean();
			_temporalTypeEnabled = in.readBoolean();
			_sameResourceTypeEnabled = in.readBoolean();
			_dummyTypeEnabled = in.readBoolean();
			_onlyShowSelectedConstraints = in.readBoolean();
			_highlightSelectedConstraints = in.readBoolean();
			_configurations = (Map<String,SingleConstraintDisplayConfiguration>) in.readObject();
			_showConstraintNotes = in.readBoolean();
			_onlyShowNotesForSelectedConstraints = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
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
	 * Appends one boolean. The initializer's true applies only to a fresh instance, since
	 * readExternal overwrites it.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintDisplayConfiguration")
	static class PertConstraintDisplayConfiguration extends ConstraintDisplayConfiguration {
		private static final long serialVersionUID = 1L;
		private boolean _intergroupLinksVisible = true;

		public PertConstraintDisplayConfiguration() { }

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_intergroupLinksVisible = in.readBoolean();
		}
		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_intergroupLinksVisible);
		}
	}

	/**
	 * Color, display string, then the enabled flag, in an order that differs from the declaration.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration")
	static class SingleConstraintDisplayConfiguration implements Externalizable {
		private static final long serialVersionUID = -21898958590L;

		private Color _color;
		private boolean _enabled;
		private String _displayString;

		public SingleConstraintDisplayConfiguration() {}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_color = (Color) in.readObject();
			_displayString = (String) in.readObject();
			_enabled = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_color);
			out.writeObject(_displayString);
			out.writeBoolean(_enabled);
		}
	}

	/**
	 * Appends the right-angle flag and then the intergroup flag after the nine base values; both
	 * initial trues are replaced on reading.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration")
	static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration {
		private static final long serialVersionUID = -1289028392083L;
		
		private boolean _rightAngleLinks = true;
		private boolean _intergroupLinksVisible = true;

		public GanttConstraintDisplayConfiguration() { }

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_rightAngleLinks = in.readBoolean();
			_intergroupLinksVisible = in.readBoolean();
		}
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_rightAngleLinks);
			out.writeBoolean(_intergroupLinksVisible);
		}
	}

	/**
	 * Adds one raw double after the SchedulingPlotState fields.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState")
	static class TemporalPlotState extends SchedulingPlotState {
		private static final long serialVersionUID = 5410140249579880258L;

		public double msPerPixel;

		public TemporalPlotState() {}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			msPerPixel = in.readDouble();
		}
		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeDouble(msPerPixel);
		}
	}

	/**
	 * The deepest spatial record here: the base strings, the scheduling objects, msPerPixel, the
	 * page and y scale from SpatialPlotState, and finally the header markup.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState")
	static class BarchartPlotState extends SpatialPlotState {		
		private static final long serialVersionUID = -278297297292702827L;
		
		public MarkupState _headerMarkupState;

		public BarchartPlotState() {}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_headerMarkupState = (MarkupState) in.readObject();
		}
		
		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_headerMarkupState);
		}
	}
	
	/**
	 * Registers itself with addConvertible from its no-arg constructor. Externalizable reading
	 * invokes that constructor for every instance, so each Gantt state read from a stream is
	 * registered before its fields are filled.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState")
	static class GanttPlotState extends TemporalPlotState implements Convertible {
		private static final long serialVersionUID = 8897829471700607294L;
		
		private GanttConfiguration _config;
		private double _yScale;
		private double _ySpacing;
		private double _yHeight;
		private GanttPlotLogic.DisplayMode _displayMode;

		public ConstraintDisplayConfiguration _constraintConfiguration;

		private List<PersistentGuiActivityData> _activityData;

		public GanttPlotState() {
			FileConverter_v28_v29.addConvertible(this);
		}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			_config = (GanttConfiguration) in.readObject();
			_yScale = in.readDouble();
			_ySpacing = in.readDouble();
			_yHeight = in.readDouble();
			_displayMode = (GanttPlotLogic.DisplayMode) in.readObject();
			
			// Uses the same map-to-list reshaping as PertPlotState: each Identifier key is wrapped
			// into an ElementRepresentative with null name and type and stored as that entry's id.
			// The map must be non-null.
			_activityData = Lists.newArrayList();
			final Map<Identifier, PersistentGuiActivityData> positionMap = (Map<Identifier, PersistentGuiActivityData>) AuroraUtil.cast(in.readObject());
			for(final Map.Entry<Identifier, PersistentGuiActivityData> entry: positionMap.entrySet()) {
				final Identifier id = entry.getKey();
				final PersistentGuiActivityData data = entry.getValue();
				data.id = new ElementRepresentative(id, null, null);
				_activityData.add(data);
			}
			// Read after the activity map; writeExternal keeps this object last as well.
			_constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
		}

		/**
		 * Writes the activity list in the position where the reader took a map.
		 */
		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeObject(_config);
			out.writeDouble(_yScale);
			out.writeDouble(_ySpacing);
			out.writeDouble(_yHeight);
			out.writeObject(_displayMode);
			out.writeObject(_activityData);
			out.writeObject(_constraintConfiguration);
		}

		public void manipulateSavedInfo() {
		}
	}

	/**
	 * Stores the id and then the header list. The combined and Gantt descriptor subclasses below
	 * reuse this layout unchanged, and CriteriaSectionDescriptor appends one coordinator.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor")
	static class PlotSectionDescriptor extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 7104556626730231369L;

		private List<String> _headers;
		
		public PlotSectionDescriptor() { }

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_headers = (List<String>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_headers);
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor")
	static class CombinedSectionDescriptor extends PlotSectionDescriptor implements Externalizable {
		private static final long serialVersionUID = 7762000859656129666L;

		public CombinedSectionDescriptor(){};
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor")
	static class CriteriaSectionDescriptor extends PlotSectionDescriptor implements Externalizable {
		private static final long serialVersionUID = 5720800093765070227L;

		private CriteriaCoordinator _criteria;

		public CriteriaSectionDescriptor() { }

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_criteria = (CriteriaCoordinator) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_criteria);
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.config.GanttCombinedSectionDescriptor")
	static class GanttCombinedSectionDescriptor extends CombinedSectionDescriptor implements Externalizable {
		private static final long serialVersionUID = 38903803L;

		public GanttCombinedSectionDescriptor() {}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.config.GanttCriteriaSectionDescriptor")
	static class GanttCriteriaSectionDescriptor extends CriteriaSectionDescriptor implements Externalizable {
		private static final long serialVersionUID = 890389308390L;

		public GanttCriteriaSectionDescriptor(){}
		
	}

	/**
	 * After the id: name, sections, a raw boolean and the custom model map. The sections are
	 * written before the map, so descriptors used as map keys are emitted as back-references to
	 * the same instances held in the section list.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration")
	static class PlotSectionConfiguration extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = -982687978904L;

		public List<PlotSectionDescriptor> _sections;
		private String _name;
		private boolean _combined;
		private HashMap<PlotSectionDescriptor, CriteriaModel> _customCriteriaModels;

		public PlotSectionConfiguration() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_name = (String) in.readObject();
			_sections = (List<PlotSectionDescriptor>) in.readObject();
			_combined = in.readBoolean();
			_customCriteriaModels = (HashMap<PlotSectionDescriptor, CriteriaModel>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_sections);
			out.writeBoolean(_combined);
			out.writeObject(_customCriteriaModels);
		}
	}

	/**
	 * Appends two booleans, the conditional summary list, a boolean and the display mode enum
	 * after the section configuration's fields.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration")
	static class GanttConfiguration extends PlotSectionConfiguration {
		private static final long serialVersionUID = -8934890340893453783L;

		public boolean _combined = false;

		public boolean _showFullSummary;
		public boolean _showConditionalSummaries;

		public List<CriteriaCoordinator> _conditionalSummaries;
		public boolean _cascadeSummaries;
		public SummarizedJobDisplayMode _summarizedDisplayMode;

		public String _name;
		public String _userName;

		public GanttConfiguration(){}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_showFullSummary = in.readBoolean();
			_showConditionalSummaries = in.readBoolean();
			_conditionalSummaries = (List<CriteriaCoordinator>) in.readObject();
			_cascadeSummaries = in.readBoolean();
			_summarizedDisplayMode = (SummarizedJobDisplayMode) in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_showFullSummary);
			out.writeBoolean(_showConditionalSummaries);
			out.writeObject(_conditionalSummaries);
			out.writeBoolean(_cascadeSummaries);
			out.writeObject(_summarizedDisplayMode);
		}
	}

	/**
	 * A stripe position object followed by a boxed offset, which may be null.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation")
	static class GanttAxisLocation implements Externalizable {
		private static final long serialVersionUID = 1L;
		
		StripePosition _position;
		Double _offset;
		
		public GanttAxisLocation() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_position = (StripePosition) in.readObject();
			_offset = (Double) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_position);
			out.writeObject(_offset);
		}
	}

	/**
	 * A section descriptor and an int array of positions inside it, written as one array object.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.StripePosition")
	static class StripePosition implements Externalizable {
		private static final long serialVersionUID = 1L;

		private PlotSectionDescriptor _sectionDesc;
		private int[] _positionInSection;

		public StripePosition() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_sectionDesc = (PlotSectionDescriptor) in.readObject();
			_positionInSection = (int[]) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_sectionDesc);
			out.writeObject(_positionInSection);
		}
	}

	/**
	 * Three raw booleans after everything SplitAuroraTabState writes.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState")
	static class SplitPlotState extends SplitAuroraTabState {
		private static final long serialVersionUID = 32475984L;
		
		public boolean _linkAxes = false;
		public boolean _linkCriteria = false;
		public boolean _linkSelection = false;

		public SplitPlotState() {}

		public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
			super.readExternal(in);
			_linkAxes = in.readBoolean();
			_linkCriteria = in.readBoolean();
			_linkSelection = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_linkAxes);
			out.writeBoolean(_linkCriteria);
			out.writeBoolean(_linkSelection);
		}
	}

	/**
	 * After the base strings, a raw int orientation and two nested plugin states. Each nested
	 * state is itself a UIPluginState subclass, so reading one recurses into its own chain, and a
	 * split can contain further splits.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.SplitAuroraTabState")
	static class SplitAuroraTabState extends UIPluginState {
		private static final long serialVersionUID = -798237598L;
	
		public int _orientation = 0;
		public UIPluginState _topState = null;
		public UIPluginState _bottomState = null;

		public SplitAuroraTabState() {}

		public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
			super.readExternal(in);
			_orientation = in.readInt();
			_topState = (UIPluginState) in.readObject();
			_bottomState = (UIPluginState) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeInt(_orientation);
			out.writeObject(_topState);
			out.writeObject(_bottomState);
		}
	}

	/**
	 * Registers itself on construction as GanttPlotState does, then appends the assignment page
	 * and a raw double y scale to the temporal fields.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState")
	static class SpatialPlotState extends TemporalPlotState implements Convertible {
		private static final long serialVersionUID = -2695808200712374158L;
		
		public AssignmentPage page;
		private double yScale;

		public SpatialPlotState() {
			FileConverter_v28_v29.addConvertible(this);
		}
		
		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			page = (AssignmentPage) in.readObject();
			yScale = in.readDouble();
		}

		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(page);
			out.writeDouble(yScale);
		}

		public void manipulateSavedInfo() {
		}
	}

	/**
	 * Name followed by the group list; ErgonomicAssignmentPage appends a cross-reference group.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage")
	static class AssignmentPage implements Externalizable {
		private static final long serialVersionUID = 6097399630935103105L;
		private String _name;
		private List<AssignmentGroup> _groups;

		public AssignmentPage() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_groups);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_name = (String) in.readObject();
			_groups = (List<AssignmentGroup>) in.readObject();
		}
	}

	/**
	 * The element group, two raw ints and a raw double, in that order.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup")
	static class AssignmentGroup implements Externalizable {
		private static final long serialVersionUID = 8431265359200160227L;
		
		private NamedElementGroup _elementGroup;
		private int _start;
		private int _pixelSize;
		private double _specifiedSize;

		public AssignmentGroup() {}

		/**
		 * Shallow copy: the new group shares the model's NamedElementGroup instance and copies the
		 * three numbers.
		 */
		public AssignmentGroup(final AssignmentGroup model) {
			_elementGroup = model._elementGroup;
			_start = model._start;
			_pixelSize = model._pixelSize;
			_specifiedSize = model._specifiedSize;
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_elementGroup);
			out.writeInt(_start);
			out.writeInt(_pixelSize);
			out.writeDouble(_specifiedSize);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_elementGroup = (NamedElementGroup) in.readObject();
			_start = in.readInt();
			_pixelSize = in.readInt();
			_specifiedSize = in.readDouble();
		}
	}

	/**
	 * Its overrides only delegate, so its stream layout is the same as AssignmentGroup's.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup")
	static class HistogramAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = 7833968571813575114L;
		
		public HistogramAssignmentGroup(){}

		/**
		 * Converts an existing group by copying its fields through the AssignmentGroup copy
		 * constructor.
		 */
		public HistogramAssignmentGroup(final AssignmentGroup model) {
			super(model);
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
		}
	}

	/**
	 * Appends one ErgonomicAssignmentGroup after the page's name and groups.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage")
	static class ErgonomicAssignmentPage extends AssignmentPage {
		private static final long serialVersionUID = -2082453060317546804L;

		private ErgonomicAssignmentGroup crossReferenceGroup;
		
		public ErgonomicAssignmentPage() {}
		
		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(crossReferenceGroup);
		}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			crossReferenceGroup = (ErgonomicAssignmentGroup) in.readObject();
		}
	}

	/**
	 * Holds a back-reference to its page. When a page writes its cross-reference group and that
	 * group writes the same page, Java serialization emits a handle to the page already in the
	 * stream, so the cycle is read back as the same page instance instead of recursing.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup")
	static class ErgonomicAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = -5945975910200877387L;
		
		private ErgonomicAssignmentPage page;

		public ErgonomicAssignmentGroup() {}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			page = (ErgonomicAssignmentPage) in.readObject();
		}
		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(page);
		}
	}

	/**
	 * A name and a list of element representatives.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup")
	static class NamedElementGroup implements Externalizable {
		private static final long serialVersionUID = -5766594176675720538L;

		private String _name;
		private List<ElementRepresentative> _representatives;

		public NamedElementGroup() { }

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_name = (String) in.readObject();
			_representatives = (List<ElementRepresentative>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_representatives);
		}
	}

	/**
	 * An Identifier, a descriptive name and a type string. The plot-state readers build these from
	 * an Identifier alone, leaving name and type null.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative")
	static class ElementRepresentative implements Externalizable {
		private static final long serialVersionUID = -23890839083903L;
	
		private Identifier _id;
		private String _name; //descriptive
		private String _type;

		public ElementRepresentative() {}

		public ElementRepresentative(final Identifier id, final String name, final String type) {
			_id = id;
			_name = name;
			_type = type;
		}

		/**
		 * Builds the Identifier directly from the element's unique name value, then copies the
		 * element's descriptive name and element type.
		 */
		public ElementRepresentative(final GuiModelElementWrapper element) {
			_id = new Identifier();
			_id._id = element.getUniqueName().getValue();
			_name = element.getDescriptiveName();
			_type = element.getElementType();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_id = (Identifier) in.readObject();
			_name = (String) in.readObject();
			_type = (String) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_id);
			out.writeObject(_name);
			out.writeObject(_type);
		}
	}

	/**
	 * Its constructor registers this object, and the implicit super() call also runs
	 * SpatialPlotState's constructor, which registers it too. Constructing one therefore passes
	 * the same instance to addConvertible twice, and ErgonomicPlotState inherits both calls.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState")
	static class HistogramPlotState extends SpatialPlotState implements Convertible {
		private static final long serialVersionUID = 4231752076149233400L;

		public Object granularityFunction;
		public Object binningFunction;

		public HistogramPlotState() {
			FileConverter_v28_v29.addConvertible(this);
		}

		/**
		 * Two function objects of any type follow the spatial fields.
		 */
		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			granularityFunction = in.readObject();
			binningFunction = in.readObject();
		}

		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(granularityFunction);
			out.writeObject(binningFunction);
		}

		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
	}

	/**
	 * Appends one translation function object after the histogram's two function objects.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState")
	static class ErgonomicPlotState extends HistogramPlotState {
		private static final long serialVersionUID = 7623394643040032518L;

		public Object translationFunction;

		public ErgonomicPlotState() {}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			translationFunction = in.readObject();
		}

		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(translationFunction);
		}
	}

	/**
	 * Adds no fields or overrides, so its stream form is only HibernateRoot's id. The weekly,
	 * monthly, yearly and sum function classes that follow are laid out the same way.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction")
	static class DailyTranslationFunction extends HibernateRoot {
		private static final long serialVersionUID = -7913119734003589855L;

		public DailyTranslationFunction() {}
	}

	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction")
	static class WeeklyTranslationFunction extends HibernateRoot {
		private static final long serialVersionUID = -3530905242899917127L;

		public WeeklyTranslationFunction() {}
	}

	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction")
	static class MonthlyTranslationFunction extends HibernateRoot {
		private static final long serialVersionUID = 814144445366242129L;

		public MonthlyTranslationFunction() {}
	}

	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction")
	static class YearlyTranslationFunction extends HibernateRoot {
		private static final long serialVersionUID = -7347517161834962810L;

		public YearlyTranslationFunction() {}
	}

	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction")
	static class SumFunction extends HibernateRoot {
		private static final long serialVersionUID = 6825472524763858964L;

		public SumFunction() {}
	}

	/**
	 * After the base strings: a preferences object, an element type string, a raw boolean instance
	 * flag, and a map of coordinators keyed by string.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState")
	static class TabularEditorState extends UIPluginState {
		private static final long serialVersionUID = -2541343454144247072L;

		TabularEditorPreferences preferences;
		String elType;
		boolean instance;
		Map<String, CriteriaCoordinator> coordinatorMap;

		public TabularEditorState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			preferences = (TabularEditorPreferences) in.readObject();
			elType = (String) in.readObject();
			instance = in.readBoolean();
			coordinatorMap = (Map<String, CriteriaCoordinator>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(preferences);
			out.writeObject(elType);
			out.writeBoolean(instance);
			out.writeObject(coordinatorMap);
		}
	}

	/**
	 * Reader and writer differ by one value: writeExternal emits four booleans but readExternal
	 * consumes three, so makeMoreReadable is never taken from the stream. A subclass reader
	 * therefore finds its own first field right after explodeResourceSets.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.StringParserPreferences")
	static class StringParserPreferences extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 5706993385187607710L;

		/**
		 * Stored as one object; the two DateFormat subclasses declared below are types this field
		 * can hold.
		 */
		private DateFormat df;
		private Map<String, String> typeFieldMap;
		private boolean detailedNeighbors;
		private boolean detailedRequirements;
		private boolean explodeResourceSets;
		private boolean makeMoreReadable;

		public StringParserPreferences() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(df);
			out.writeObject(typeFieldMap);
			out.writeBoolean(detailedNeighbors);
			out.writeBoolean(detailedRequirements);
			out.writeBoolean(explodeResourceSets);
			out.writeBoolean(makeMoreReadable);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			df = (DateFormat) in.readObject();
			typeFieldMap = (Map<String, String>) in.readObject();
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
			explodeResourceSets = in.readBoolean();
			// not present in the older format
			makeMoreReadable = false;
		}
	}

	/**
	 * A column map keyed by string, with each value a HibernateListWrapper of ColumnDefinition,
	 * followed by a name.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences")
	static class TabularEditorPreferences extends StringParserPreferences implements Externalizable {
		private static final long serialVersionUID = 546542L;

		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
		private String name;

		public TabularEditorPreferences() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>) in.readObject();
			name = (String) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(columnMap);
			out.writeObject(name);
		}
	}

	/**
	 * Stores the id, the name and the rule list. Each rule refers back to its model, and Java
	 * serialization's shared handles restore that reference as this same instance.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel")
	static class CriteriaModel extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 8397288478776667957L;

		private String _name;
		private List<CriteriaRule> _rules;

		public CriteriaModel() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_rules);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_name = (String) in.readObject();
			_rules = (List<CriteriaRule>) in.readObject();
		}
	}

	/**
	 * After the id: group, creator, a raw long creation date and a raw boolean, then the
	 * transforms, criteria, model and name. This order differs from the declaration and must be
	 * the same in both methods.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule")
	static class CriteriaRule extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 9153332787857825987L;

		private List<CriteriaTransform> _transforms;
		private CriteriaCoordinator _criteria;
		private CriteriaModel _model;
		private String _name;
		private String _group;
		private String _creator;
		private long _creationDate;
		private boolean _enabled;

		public CriteriaRule() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_group);
			out.writeObject(_creator);
			out.writeLong(_creationDate);
			out.writeBoolean(_enabled);
			out.writeObject(_transforms);
			out.writeObject(_criteria);
			out.writeObject(_model);
			out.writeObject(_name);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_group = (String) in.readObject();
			_creator = (String) in.readObject();
			_creationDate = in.readLong();
			_enabled = in.readBoolean();
			_transforms = (List<CriteriaTransform>) in.readObject();
			_criteria = (CriteriaCoordinator) in.readObject();
			_model = (CriteriaModel) in.readObject();
			_name = (String) in.readObject();
		}
	}

	/**
	 * Although it extends ArrayList, being Externalizable means only what writeExternal emits is
	 * saved. The list's own elements are not written, only the regular list and the single rule,
	 * so after reading the inherited list is empty.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList")
	static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable {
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
	 * The transform name, a value of any type and the owning rule, which resolves to the shared
	 * rule instance.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform")
	static class CriteriaTransform implements Externalizable {
		private static final long serialVersionUID = -4533145966455197576L;

		private String _transform;
		private Object _value;
		private CriteriaRule _rule;

		public CriteriaTransform() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_transform = (String) in.readObject();
			_value = in.readObject();
			_rule = (CriteriaRule) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_transform);
			out.writeObject(_value);
			out.writeObject(_rule);
		}
	}

	/**
	 * Declares no data itself. Each concrete packet defines its whole record, since there is no
	 * superclass readExternal for it to call.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.UIStatePacket")
	static abstract class UIStatePacket implements Externalizable {
		private static final long serialVersionUID = 323025410617794104L;

		public UIStatePacket() {}
	}
	/**
	 * Registers itself from its constructor and then carries the list of plugin states; each
	 * element is read through its own class's chain.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket")
	static class UIPluginStatePacket extends UIStatePacket implements Convertible {
		public static final long serialVersionUID = -3846199006249814299L;

		private List<UIPluginState> _stateList;
		
		public UIPluginStatePacket() {
			FileConverter_v28_v29.addConvertible(this);
		}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			_stateList = (List<UIPluginState>) in.readObject();
		}
		public void writeExternal(final ObjectOutput out) throws IOException {
			out.writeObject(_stateList);
		}

		public void manipulateSavedInfo() {
		}
	}

	/**
	 * Wraps one nested plugin state after the base strings; that state's own chain is read inside
	 * this call.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.MainSchedulingTabState")
	static class MainSchedulingTabState extends UIPluginState {
		private static final long serialVersionUID = 3798023L;
		
		public MainSchedulingTabState() {}

		public UIPluginState _pluginState;

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_pluginState);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_pluginState = (UIPluginState) in.readObject();
		}
	}

	/**
	 * A single list of coordinators with no id in front, because UIStatePacket writes nothing.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.persistence.EditTabStatePacket")
	static class EditTabStatePacket extends UIStatePacket {
		public static final long serialVersionUID = 2509748528488958036L;

		private List<CriteriaCoordinator> _coords;

		public EditTabStatePacket() {}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			_coords = (List<CriteriaCoordinator>) in.readObject();
		}
		public void writeExternal(final ObjectOutput out) throws IOException {
			out.writeObject(_coords);
		}
	}

	/**
	 * The import definition object, then the user name and the name.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest")
	static class PersistentTaskImportRequest implements Externalizable {
		public static final long serialVersionUID = 7202740563906735357L;

		private CmadTaskImportRequest _importDefinition;
		private String _userName;
		private String _name;

		public PersistentTaskImportRequest() {}
		
		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			_importDefinition = (CmadTaskImportRequest) in.readObject();
			_userName = (String) in.readObject();
			_name = (String) in.readObject();
		}

		public void writeExternal(final ObjectOutput out) throws IOException {
			out.writeObject(_importDefinition);
			out.writeObject(_userName);
			out.writeObject(_name);
		}
	}

	/**
	 * An import request followed by a backload state, both read through their own readExternal
	 * methods.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket")
	static class CmadImportStatePacket extends UIStatePacket {
		public static final long serialVersionUID = 9194457745430403395L;

		private CmadTaskImportRequest _importRequest;
		private BackloadStatePacket _backloadState;
		
		public CmadImportStatePacket() {}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			_importRequest = (CmadTaskImportRequest) in.readObject();
			_backloadState = (BackloadStatePacket) in.readObject();
		}

		public void writeExternal(final ObjectOutput out) throws IOException {
			out.writeObject(_importRequest);
			out.writeObject(_backloadState);
		}
	}

	/**
	 * The initial empty lists apply only to fresh instances; readExternal replaces them with
	 * whatever was stored, including null.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket")
	public static class BackloadStatePacket implements Externalizable {
		private static final long serialVersionUID = -3821977895315893304L;

		protected String _lineNumbers = null;
		protected List<String> _selectedIpOptions = new ArrayList<String>();
		protected List<String> _selectedSoiOptions = new ArrayList<String>();

		public BackloadStatePacket() {}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			_lineNumbers = (String) in.readObject();
			_selectedIpOptions = (List<String>) in.readObject();
			_selectedSoiOptions = (List<String>) in.readObject();
		}

		public void writeExternal(final ObjectOutput out) throws IOException {
			out.writeObject(_lineNumbers);
			out.writeObject(_selectedIpOptions);
			out.writeObject(_selectedSoiOptions);
		}
	}

	/**
	 * Twenty values in a fixed order with primitives mixed in: the gap bridge mode int and four
	 * booleans must be read with readInt and readBoolean at exactly their positions, or every
	 * later object would be read from the wrong bytes.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest")
	static class CmadTaskImportRequest implements Externalizable {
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
		/**
		 * Elements are ControlCodeRequest records, each holding its own int, list and enum.
		 */
		private List<ControlCodeRequest> _selectedPersistentPositions;
		private List<CmadJobAttribute> _selectedAttributes;
		private boolean _singleIpImport;
		protected List<String> _specificJobNumber;
		private Integer _specificDurCalcPlan;
		
		/**
		 * Declared here but stored last, after _halo.
		 */
		protected String _jobCategory;
		
		/**
		 * Both defaults apply only until readExternal replaces them with the stored values.
		 */
		protected List<String> _jobStatusFilter = new ArrayList<String>();
		protected boolean _skillCodeImport = false;
		protected boolean _performJobsCheck = false;
		private Integer _halo;
		
		public CmadTaskImportRequest() {}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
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
			_specificJobNumber = (List<String>) in.readObject();
			_specificDurCalcPlan = (Integer) in.readObject();
			_jobStatusFilter = (List<String>) in.readObject();
			_skillCodeImport = in.readBoolean();
			_performJobsCheck = in.readBoolean();
			_halo = (Integer) in.readObject();
			_jobCategory = (String) in.readObject();
		}

		public void writeExternal(final ObjectOutput out) throws IOException {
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
	 * One map of configuration values keyed by string; the values can be of any serializable type.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions")
	static class DefaultDefinitions implements Externalizable {
		static final long serialVersionUID = -4080804465491699148L;
		
		private Map<String, Object> _configurationData;

		public DefaultDefinitions() {}

		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_configurationData);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			_configurationData = (Map<String, Object>) stream.readObject();
		}
	}

	/**
	 * Unlike the other Convertible types, it registers itself at the end of readExternal. Only
	 * instances filled from a stream are registered, and only after the property map is set.
	 * BroadcastingScheduleDefinition and DefaultPlotDefinition add nothing, so they inherit both
	 * the layout and the registration.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition")
	static class DefaultScheduleDefinition implements Externalizable, Convertible {
		static final long serialVersionUID = -4289520412110294516L;
		
		protected PropertyMap _propertyMap;
		
		public DefaultScheduleDefinition() { }
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_propertyMap = (PropertyMap) in.readObject();
			FileConverter_v28_v29.addConvertible(this);
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_propertyMap);
		}

		public void manipulateSavedInfo() {
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition")
	static class BroadcastingScheduleDefinition extends DefaultScheduleDefinition {
		static final long serialVersionUID = 2238345477298932217L;
		
		public BroadcastingScheduleDefinition() {}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition")
	static class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements PlotDefinitionProperties {
		static final long serialVersionUID = -6615425892661366244L;

		public DefaultPlotDefinition() {}
	}

	/**
	 * One map from property name to ElementProperty; LinkedPropertyMap keeps the same layout.
	 */
	@ConvertedClass("com.drarator.aurora.model.PropertyMap")
	static class PropertyMap implements Externalizable {
		Map<String, ElementProperty> _properties;
		public static final long serialVersionUID = 1972854960L;
		
		public PropertyMap() { }

		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_properties);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			_properties = (Map<String, ElementProperty>) stream.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.LinkedPropertyMap")
	static class LinkedPropertyMap extends PropertyMap {
		private static final long serialVersionUID = 1L;

		public LinkedPropertyMap() { }
	}

	/**
	 * The two doubles are written as boxed Double objects and unboxed when read, so the stream
	 * must hold non-null Double values in those slots; a null would raise NullPointerException.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic$SpatialAxisLocation")
	static class SpatialAxisLocation implements Externalizable {
		private static final long serialVersionUID = 1L;

		public AssignmentGroup _group;
		public double _offset;
		public double _quantity;

		public SpatialAxisLocation() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_group = (AssignmentGroup) in.readObject();
			_offset = (Double) in.readObject();
			_quantity = (Double) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_group);
			out.writeObject(_offset);
			out.writeObject(_quantity);
		}
	}

	/**
	 * The x1, y1, x2 and y2 objects, a raw int z, the anchor key, then a raw boolean. The text
	 * box, line and rectangle subclasses append their own values after these.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupShape")
	static class MarkupShape implements Externalizable {
		private static final long serialVersionUID = -5511880225433516880L;
		
		private Object _anchorKey;
		private Object _x1;
		private Object _x2;
		private Object _y1;
		private Object _y2;
		
		private int _z;
		
		private boolean _visible;

		public MarkupShape() {
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_x1 = in.readObject();
			_y1 = in.readObject();
			_x2 = in.readObject();
			_y2 = in.readObject();
			_z = in.readInt();
			_anchorKey = in.readObject();
			_visible = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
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
	 * A text string, a font and two colors after the shape fields.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox")
	static class MarkupTextBox extends MarkupShape {
		private static final long serialVersionUID = 1L;
		
		private String _text;
		private Font _font;
		private Color _foreground;
		private Color _background;
		
		public MarkupTextBox() { }

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_text);
			out.writeObject(_font);
			out.writeObject(_foreground);
			out.writeObject(_background);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_text = (String) in.readObject();
			_font = (Font) in.readObject();
			_foreground = (Color) in.readObject();
			_background = (Color) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupLine")
	static class MarkupLine extends MarkupShape {
		private static final long serialVersionUID = 1L;

		private float _lineWeight;
		private Color _foregroundColor;
		
		public MarkupLine() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			// The float is autoboxed to a Float object here and cast back from Float on reading. A
			// weight of 1.5f, for example, is stored as Float 1.5.
			out.writeObject(_lineWeight);
			out.writeObject(_foregroundColor);
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_lineWeight = (Float) in.readObject();
			_foregroundColor = (Color) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle")
	static class MarkupRectangle extends MarkupShape {
		private static final long serialVersionUID = 1L;

		private float _lineWidth;
		private Color _foregroundColor;
		private Color _backgroundColor;
		
		public MarkupRectangle() {  }

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			// The width is stored as a boxed Float as well, so reading must cast to Float before
			// the two colors.
			out.writeObject(_lineWidth);
			out.writeObject(_foregroundColor);
			out.writeObject(_backgroundColor);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_lineWidth = (Float) in.readObject();
			_foregroundColor = (Color) in.readObject();
			_backgroundColor = (Color) in.readObject();
		}
	}

	/**
	 * A shape list and a map from anchor key to shape lists. A shape that appears in both is
	 * written once and returned as the same instance in both places.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.MarkupState")
	static class MarkupState implements Externalizable {
		private static final long serialVersionUID = 1L;

		public List<MarkupShape> _markupShapes;
		public Map<Object, List<MarkupShape>> _anchors;

		public MarkupState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_markupShapes = (List<MarkupShape>) in.readObject();
			_anchors = (Map<Object, List<MarkupShape>>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_markupShapes);
			out.writeObject(_anchors);
		}
	}

	/**
	 * Nine values in total; the abbreviated name is stored before the hide flag and the
	 * use-abbreviation flag, although it is declared after them.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition")
	static class ColumnDefinition implements Externalizable, Cloneable {
		private static final long serialVersionUID = 8974562L;

		private String _columnName;
		private String _propertyName;
		/**
		 * -1 applies only to a fresh instance; readExternal replaces it with the stored int.
		 */
		private int _desiredIndex = -1;
		private String _propertyCategory;
		private boolean _enabled;
		private CriteriaModel _colorCriteriaModel;
		private boolean _hideContent;
	
		private boolean _useAbbreviatedColumnName;
		private String _abbreviatedColumnName;
		
		public ColumnDefinition() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_columnName = (String) in.readObject();
			_propertyName = (String) in.readObject();
			_desiredIndex = in.readInt();
			_propertyCategory = (String) in.readObject();
			_enabled = in.readBoolean();
			_colorCriteriaModel = (CriteriaModel) in.readObject();
			_abbreviatedColumnName = (String) in.readObject();
			_hideContent = in.readBoolean();
			_useAbbreviatedColumnName = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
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
	 * Appends one custom field string after the nine column values.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.CustomColumnDefinition")
	static class CustomColumnDefinition extends ColumnDefinition {
		private static final long serialVersionUID = 73232683428092395L;

		private String _customField;
		
		public CustomColumnDefinition() {}


		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_customField = (String) in.readObject();
			
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_customField);
		}
	}

	/**
	 * A map from an arbitrary key object to SchedOrderManager.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderCoordinator")
	static class SchedOrderCoordinator implements Externalizable {
		private static final long serialVersionUID = 1L;
		
		private Map<Object, SchedOrderManager> _schedOrderMgrs;

		public SchedOrderCoordinator() {}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_schedOrderMgrs);
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_schedOrderMgrs = (Map<Object, SchedOrderManager>) AuroraUtil.cast(in.readObject());
		}
	}

	/**
	 * The constructor's empty list holds only until readExternal replaces it with the stored list;
	 * _currentStep follows that list as a raw int.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager")
	static class SchedOrderManager implements Externalizable {
		private static final long serialVersionUID = 2102294363331634022L;

		protected List<FilteredSchedStep> _schedSteps;
		protected int _currentStep = 0;
		
		public SchedOrderManager() {
			_schedSteps = new ArrayList<FilteredSchedStep>();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_schedSteps = (List<FilteredSchedStep>) in.readObject();
			_currentStep = in.readInt();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_schedSteps);
			out.writeInt(_currentStep);
		}
	}

	/**
	 * Reads either of two layouts but always writes the newer one: descriptor, classification,
	 * criteria.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager$FilteredSchedStep")
	static class FilteredSchedStep implements Externalizable {
		private static final long serialVersionUID = 3027875799694792065L;

		String _descriptor;
		CriteriaCoordinator _criteria;
		Classification _classification;

		public FilteredSchedStep() { }
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_descriptor = (String) in.readObject();
			// older files have no classification before the criteria
			Object temporary = in.readObject();
			// A null or Classification object is taken as the classification, and the criteria is
			// read next; anything else is cast to CriteriaCoordinator and used as the criteria,
			// with no classification. So descriptor, C, Q gives classification C and criteria Q,
			// while descriptor, Q gives a null classification and criteria Q.
			if(temporary == null || temporary instanceof Classification) {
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
	 * A name object followed by a raw boolean.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.classification.Classification")
	static class Classification implements Externalizable {
		private static final long serialVersionUID = 8140156363929656936L;

		private String _name;
		private boolean _matchAll;
		
		public Classification() { }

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
	 * The coordinator holds a map of SchedOrderManager records, each with its own list of
	 * FilteredSchedStep entries.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.persistence.MedResEditTabStatePacket")
	static class MedResEditTabStatePacket extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = -9207843327973236998L;

		private SchedOrderCoordinator _schedOrderCoord;

		public MedResEditTabStatePacket() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_schedOrderCoord);
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			// the saved coordinator follows the id
			_schedOrderCoord = (SchedOrderCoordinator) in.readObject();
		}

	}

	/**
	 * Has no overrides, so its stream layout is AssignmentGroup's.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.plugins.call.component.rotation_call.CallSchedAssignmentGroup")
	static class CallSchedAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = -2341030237687666533L;

		public CallSchedAssignmentGroup() { }
	}

	/**
	 * A raw int id first, then the type name, scheduling mode, parameter map, classification,
	 * strength and exception objects. The -1 and null initializers apply only before reading.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.guidelines.Guideline")
	static class Guideline implements Externalizable {
		public static final long serialVersionUID = 7606288347195057122L;
		
		private String _savedTypeName;
		private Object _strength;
		private Object _exception = null;
		private int _id = -1;
		private Object _schedulingMode;
		private Classification _classification = null;

		Map<String, Object> _savedParameters;

		public Guideline() { }
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_id = in.readInt();
			_savedTypeName = (String) in.readObject();
			_schedulingMode = in.readObject();
			_savedParameters = (Map<String, Object>) in.readObject();
			_classification = (Classification) in.readObject();
			_strength = in.readObject();
			_exception = in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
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
	 * Serializable through DateFormat, so default serialization stores _backingFormat together
	 * with DateFormat's own state. Formatting and parsing throw UnsupportedOperationException, so
	 * the object only carries saved data.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat")
	static class GlobalDateFormat_Serializable extends DateFormat {
		private static final long serialVersionUID = 7006303101497212338L;
		private DateFormat _backingFormat;

		public GlobalDateFormat_Serializable() {}

		@Override
		public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Date parse(String source, ParsePosition pos) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Also relies on default serialization, here from SimpleDateFormat, with the parser list as an
	 * extra field.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat")
	static class AlternativeParserDateFormat_Serializable extends SimpleDateFormat {
		private static final long serialVersionUID = 3387608207637278081L;
		private final List<SimpleDateFormat> _parsers = new ArrayList<SimpleDateFormat>();

		public AlternativeParserDateFormat_Serializable() {}
	}

	/**
	 * Writes one boxed Long id, which may be null. Each subclass here that calls super first
	 * therefore starts its record with this id.
	 */
	@ConvertedClass("com.drarator.aurora.database.HibernateRoot")
	static class HibernateRoot implements Externalizable {
		private static final long serialVersionUID = -7323849622419895932L;

		private Long _id;

		public HibernateRoot() {}
		
		public void writeExternal(final ObjectOutput out) throws IOException {
			out.writeObject(_id);
		}
		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			_id = (Long) in.readObject();
		}
	}

	/**
	 * The tile edge length is autoboxed to Integer when written and unboxed from Integer when
	 * read, so the stored value must be a non-null Integer; the pattern enum follows it.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.FillPattern")
	static class FillPattern implements Externalizable {
		private static final long serialVersionUID = 4276821909674264281L;

		private int _tileEdgeLength;
		private com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern _pattern;

		public FillPattern() { }
		
		public void writeExternal(final ObjectOutput out) throws IOException {
			out.writeObject(_tileEdgeLength);
			out.writeObject(_pattern);
		}
		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			_tileEdgeLength = (Integer) in.readObject();
			_pattern = (com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern) in.readObject();
		}
	}

	/**
	 * One string, stored and restored as an object.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.CustomLabelFunction")
	static class CustomLabelFunction implements Externalizable {
		private static final long serialVersionUID = 123878920730298732L;
		private String _propertyChainPassthrough;

		public CustomLabelFunction() {}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			_propertyChainPassthrough = (String) in.readObject();
		}

		public void writeExternal(final ObjectOutput out) throws IOException {
			out.writeObject(_propertyChainPassthrough);
		}
	}

	/**
	 * A font object followed by a raw int shrink size.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$FontItem")
	static class FontItem implements Externalizable {
		private static final long serialVersionUID = 1L;
		private Font _font;
		private int _shrinkFontSize;
		
		public FontItem() { }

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
	 * Marker interface shared by CompoundFilter and QueryFilter, so either type can sit in a
	 * coordinator's filter field or in a filter list.
	 */
	interface BasicFilter {}

	/**
	 * Stores the id, the name and then one filter, which may be a compound filter nesting further
	 * filters.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.CriteriaCoordinator")
	static class CriteriaCoordinator extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 8112949260501182106L;

		private String _name;
		private BasicFilter _filter;

		public CriteriaCoordinator() { }

		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_filter);
		}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_name = (String) in.readObject();
			_filter = (BasicFilter) in.readObject();
		}
	}

	/**
	 * The id followed by one list of filters.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList")
	static class FilterList extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 1987896590778879449L;
		
		private List<BasicFilter> _filters;

		public FilterList() { }

		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_filters);
		}
		
		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_filters = (List<BasicFilter>) in.readObject();
		}
	}

	/**
	 * Nests filters recursively. Each child is read through its own class, so a whole tree of
	 * compound and query filters is restored in a single readObject call.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.CompoundFilter")
	static class CompoundFilter extends HibernateRoot implements BasicFilter, Externalizable {
		private static final long serialVersionUID = -1871044771313660076L;

		com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction _conjunction;
		List<BasicFilter> _filters;
		boolean _active;

		public CompoundFilter() { }
		
		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_conjunction);
			out.writeObject(_filters);
			out.writeBoolean(_active);
		}
		
		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_conjunction = (com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction) in.readObject();
			_filters = (List<BasicFilter>) in.readObject();
			_active = in.readBoolean();
		}
	}

	/**
	 * After the id: the property name, the property record, the relation enum and a raw boolean.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.QueryFilter")
	static class QueryFilter extends HibernateRoot implements Externalizable, BasicFilter {
		private static final long serialVersionUID = 3575893259242154089L;

		private String _propName;
		private ElementProperty _prop;
		private QueryRelationType _relationType;
		private boolean _active;

		public QueryFilter() { }

		public void writeExternal(final ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_propName);
			out.writeObject(_prop);
			out.writeObject(_relationType);
			out.writeBoolean(_active);
		}
		
		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_propName = (String) in.readObject();
			_prop = (ElementProperty) in.readObject();
			_relationType = (QueryRelationType) in.readObject();
			_active = in.readBoolean();
		}
	}

	/**
	 * Type then name, both strings.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor")
	static class AuxDescriptor implements Externalizable {
		private static final long serialVersionUID = -7041563929850474694L;

		protected String type;
		protected String name;

		public AuxDescriptor() {}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(type);
			out.writeObject(name);
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			type = (String) in.readObject();
			name = (String) in.readObject();
		}
	}

	/**
	 * Uses the private writeObject and readObject hooks that Java serialization calls, rather than
	 * Externalizable. It does not call defaultWriteObject, so the only payload is the id boxed as
	 * an Integer.
	 */
	@ConvertedClass("com.drarator.aurora.util.identifiers.Identifier")
	static class Identifier implements Serializable {

		protected int _id;

		public static final long serialVersionUID = 509729589L;

		public Identifier() {}

		private void writeObject(final ObjectOutputStream stream) throws IOException {
			stream.writeObject(_id);
		}

		private void readObject(final ObjectInputStream stream) throws IOException {
			try {
				// A ClassNotFoundException is printed and swallowed, leaving _id at its default of
				// 0 for an object being deserialized.
				_id = (Integer) stream.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@ConvertedPreviousVersion({"com.drarator.aurora.model.ElementProperty", "com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty"})
	@ConvertedCurrentVersion("com.drarator.aurora.model.ElementProperty")
	static class ElementProperty implements Externalizable {
		private static final long serialVersionUID = 440734921L;

		private String _name;
		private String _type;
		private boolean _isAggregate;
		private Object _value;
		private BitSet _bitSet;

		public ElementProperty() { }

		// Fills each field from the live property by assigning what the matching getter returns.
		public ElementProperty(final com.drarator.aurora.model.ElementProperty prop) {
			_name = prop.getName();
			_type = prop.getType();
			_isAggregate = prop.isAggregate();
			_value = prop.getValue();
			_bitSet = prop.getBitSet();
		}

		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_name);
			stream.writeObject(_type);
			stream.writeBoolean(_isAggregate);
			stream.writeObject(_value);
			stream.writeObject(_bitSet);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			_name = (String) stream.readObject();
			_type = (String) stream.readObject();
			_isAggregate = stream.readBoolean();
			_value = stream.readObject();
			_bitSet = (BitSet) stream.readObject();
		}
	}

	/**
	 * The casts to T and R are unchecked because of erasure, so a mismatched element type surfaces
	 * only when a caller uses the value, not here.
	 */
	@ConvertedClass("com.drarator.aurora.util.Pair")
	static class Pair<T, R> implements Externalizable {
		private static final long serialVersionUID = -8077011947916753062L;
		
		private T first;
		private R second;

		public Pair() {}

		public void writeExternal(final ObjectOutput out) throws IOException {
			out.writeObject(first);
			out.writeObject(second);
		}

		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			first = (T) in.readObject();
			second = (R) in.readObject();
		}
	}

	/**
	 * Eight objects, read in an order that differs from the declaration: resource id, option id,
	 * start, end, quantity, offset, spatial flag and scheduling id. All are objects, so any of
	 * them may be null, including the boxed flag and numbers.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.ResourceAssignment")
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

		public ResourceAssignment() {
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_resourceId = (Identifier) in.readObject();
			_resourceOptionElementId = (Identifier) in.readObject();
			_startDate = in.readObject();
			_endDate = in.readObject();
			_quantity = (Double) in.readObject();
			_offset = (Double) in.readObject();
			_isSpatial = (Boolean) in.readObject();
			_schedId = (Identifier) in.readObject();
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
		}
	}
}
