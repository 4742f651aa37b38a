/*
 * Declares the object graph of a saved file: file and model info, user preferences, UI session
 * packets, plot states, criteria and filters, import requests, markup shapes and column
 * definitions, each made Externalizable or Serializable so an object stream can rebuild it and
 * write it out again. Every readExternal takes values in the same order its writeExternal emits
 * them, and subclasses call the superclass method first, so a subclass stream is the parent's
 * values followed by its own. Most types carry their fields across unchanged. The changes happen
 * in three places: CriteriaRule turns a "disabled" transform into an enabled flag and writes four
 * extra leading values; CriteriaCoordinator writes its list of filter lists as one simplified
 * OR-of-ANDs CompoundFilter; FilteredSchedStep reads streams with or without a classification.
 * Several plot state and schedule definition types register themselves through the inherited
 * addConvertible.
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
 * Handles transition from file version 27 to version 28.
 */
public class FileConverter_v27_v28 extends FileConverter {

	/**
	 * Holds an int code, a list of persistent positions and a PosOption; the stream carries the
	 * int as a raw primitive followed by two objects.
	 */
	static class ControlCodeRequest implements Externalizable {

		private static final long serialVersionUID = -792862783022647397L;

		/**
		 * Written with writeInt, so it occupies a fixed four-byte slot rather than an object
		 * entry, and the reader must use readInt at the same position.
		 */
		private int _controlCodeName;
		private List<PersistentPosition> _selPositions;

		/**
		 * Enum constants travel through writeObject by name, so renaming a constant makes existing
		 * streams that hold the old name fail to read, while reordering constants does not affect
		 * them.
		 */
		public enum PosOption {
			NONE,
			ALL,
			SELECT,
		}

		/**
		 * May be null; writeObject and readObject pass null through, so a request with no option
		 * round-trips as null rather than NONE.
		 */
		private PosOption _selectedOption;

		public ControlCodeRequest() {
		}

		/**
		 * Externalizable streams carry no field names, so the reads must follow writeExternal step
		 * for step; swapping any two lines would misassign values or throw ClassCastException.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_controlCodeName = in.readInt();
			_selPositions = (List<PersistentPosition>) in.readObject();
			_selectedOption = (PosOption) in.readObject();
		}

		/**
		 * Emits the int first, then the position list, then the option, matching the reads in
		 * readExternal.
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeInt(_controlCodeName);
			out.writeObject(_selPositions);
			out.writeObject(_selectedOption);
		}

	}

	/**
	 * Used as the relation type of QueryFilter; because enum values are serialized by constant
	 * name, the names here must match those in the stream, while the order and the grouping
	 * comments have no effect on reading.
	 */
	enum QueryRelationType {
		// GENERAL TERMS
		EQUALS,
		LESS_THAN,
		LESS_THAN_OR_EQUAL_TO,
		GREATER_THAN,
		GREATER_THAN_OR_EQUAL_TO,
		NOT_EQUAL,
		// STRING TERMS
		CONTAINS,
		DOES_NOT_CONTAIN,
		MATCHES,
		IDS_CONTAIN,
		STARTS_WITH,
		ENDS_WITH,
		// LIST LENGTH TERMS
		ASSIGNMENTS_CONTAIN,
		ASSIGNMENTS_MATCH_CRITERIA,
		REQUIREMENTS_CONTAIN,
		REQUIREMENTS_MATCH_CRITERIA,
		LIST_LENGTH_EQUAL,
		// DATE TERMS
		TIME_BEFORE,
		TIME_AFTER,
		// CONSTRAINT TERMS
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
		// CONFLICT TERMS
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
		// CRITERIA TERMS
		MATCHES_CRITERIA,
		// STATUS
		HAS_STATUS,
		DOES_NOT_HAVE_STATUS,
		IS_IN_TOP_PERCENT,
	}

	/**
	 * Carries sixteen values, all written with writeObject, so the boxed Boolean and Integer
	 * fields may be null and survive the round trip as null.
	 */
	static class FileInfo implements Externalizable {

		/**
		 * The stream order differs from the field declaration order below; only the order of these
		 * reads matters, and it must equal the order in writeExternal.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_description = (String) (in.readObject());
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
			// The raw Map casts are unchecked, so a map with unexpected key or value types is
			// accepted here and only fails later when its entries are used.
			_controlStationLineNumbers = (Map) in.readObject();
			_program = (String) in.readObject();
			_batchCreateModTimes = (Map) in.readObject();
			_batchUpdateModTimes = (Map) in.readObject();
		}

		/**
		 * Even for Externalizable classes the stream's class descriptor is checked against this
		 * value, so changing it makes reading existing streams throw InvalidClassException.
		 */
		private static final long serialVersionUID = 7430841734726745969L;

		/**
		 * Mirrors readExternal exactly: description, status, type, attributes, save details, time
		 * zone, counts, then the four trailing objects.
		 */
		@Override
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

		public FileInfo() {
		}

		private String _description;
		private Date _lastSavedTime;
		private String _lastSavedBy;
		private String _lastSavedById;
		private Boolean _scheduled;
		private Integer _flowTime;
		private Integer _jobCount;
		private Integer _resourceCount;
		private String _fileStatus;
		private String _fileType;
		/**
		 * Keys are Pair objects of two Integers; since Pair is itself Externalizable, each key is
		 * written through its own writeExternal.
		 */
		private Map<Pair<Integer, Integer>, Set<String>> _controlStationLineNumbers;
		private String _program;
		/**
		 * Both batch time maps share the same key shape and hold ShaiCalendar values, which are
		 * written as whatever object the map contains.
		 */
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchCreateModTimes;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchUpdateModTimes;
		private String _timeZone;
		private List<Pair<String, String>> _modelAttributes;
	}

	/**
	 * Extends the sixteen FileInfo values with four of its own, which in the stream always come
	 * after the whole base sequence.
	 */
	static class ModelInfo extends FileInfo {
		private static final long serialVersionUID = -5513771332751214725L;

		private Long modelId;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// The super call must come first on both sides so that the base sixteen values precede
			// name, id, counter and user list.
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(modelId);
			out.writeObject(idDispenserCounter);
			out.writeObject(currentUsers);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Reads the base fields first; moving this call after the subclass reads would shift
			// every value by sixteen positions.
			super.readExternal(in);
			name = (String) in.readObject();
			modelId = (Long) in.readObject();
			idDispenserCounter = (Integer) in.readObject();
			currentUsers = (List<String>) in.readObject();
		}

		public ModelInfo() {
		}

		private String name;
		private Integer idDispenserCounter;
		private List<String> currentUsers;
	}

	/**
	 * Preferences Class in which to store various persistent details about the
	 * application.
	 */
	static class UserPreferences implements Externalizable {
		private static final long serialVersionUID = -1589661450186064948L;

		/**
		 * Each of the three preference groups is written as a separate nested object, so any of
		 * them can be null and each carries its own class descriptor.
		 */
		private SelectedPreferences selectedPrefs;

		private PassivePreferences passivePrefs;

		private AnalysisPreferences analysisPrefs;

		public UserPreferences() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// Order is selected, passive, analysis; readExternal reads them back in that order
			// with casts to the matching types.
			out.writeObject(selectedPrefs);
			out.writeObject(passivePrefs);
			out.writeObject(analysisPrefs);

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			selectedPrefs = (SelectedPreferences) in.readObject();
			passivePrefs = (PassivePreferences) in.readObject();
			analysisPrefs = (AnalysisPreferences) in.readObject();
		}
	}

	/**
	 * Stores two IoStrategy objects followed by two primitive ints and a primitive boolean, so the
	 * last three values have fixed-width slots in the stream.
	 */
	static class SelectedPreferences implements Externalizable {
		private static final long serialVersionUID = 299345328643993672L;

		/**
		 * Typed by the application's live preferences class, so reading this field requires that
		 * class to be present and compatible with what the stream holds.
		 */
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;

		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;

		private int schedulingProgressFrequency;
		private int schedulingUpdateFrequency;
		private boolean capacityEditorCalendric;

		public SelectedPreferences() {
		}

		/**
		 * The two objects must precede the primitives; readExternal relies on the same sequence of
		 * two readObject calls, two readInt calls and one readBoolean.
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(saveDestination);
			out.writeObject(loadSource);
			out.writeInt(schedulingProgressFrequency);
			out.writeInt(schedulingUpdateFrequency);
			out.writeBoolean(capacityEditorCalendric);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			schedulingProgressFrequency = in.readInt();
			schedulingUpdateFrequency = in.readInt();
			capacityEditorCalendric = in.readBoolean();
		}
	}

	/**
	 * Stuff that is not selected by the user per se, e.g. positions of windows
	 */
	static class PassivePreferences implements Externalizable {

		private static final long serialVersionUID = -8006836360296418516L;

		public PassivePreferences() {
		}

		private List<RecentFile> _recentFiles;
		/**
		 * Written as whatever PrintRequestAttributeSet implementation is held, so the concrete
		 * class recorded in the stream must be loadable when reading.
		 */
		private PrintRequestAttributeSet _printAttributes;
		private String _psName;
		/**
		 * An AWT Rectangle, which is Serializable, so the window bounds round-trip as a nested
		 * object and may be null.
		 */
		private Rectangle _windowBounds;
		private boolean _maximized;

		/**
		 * Writes the recent files, print attributes, print service name and bounds as objects,
		 * then the maximized flag as a primitive boolean.
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_recentFiles);
			out.writeObject(_printAttributes);
			out.writeObject(_psName);
			out.writeObject(_windowBounds);
			out.writeBoolean(_maximized);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_recentFiles = (List<RecentFile>) in.readObject();
			_printAttributes = (PrintRequestAttributeSet) in.readObject();
			_psName = (String) in.readObject();
			_windowBounds = (Rectangle) in.readObject();
			_maximized = in.readBoolean();
		}
	}

	/**
	 * Writes and reads nothing, so its stream entry is just the class descriptor; any field added
	 * later must be added to both methods in the same order.
	 */
	static class AnalysisPreferences implements Externalizable {

		private static final long serialVersionUID = 1L;

		public AnalysisPreferences() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {

		}
	}

	/**
	 * Uses default Java serialization rather than Externalizable, so its two fields are written by
	 * name and a field missing from the stream is left at its default value.
	 */
	static class RecentFile implements Serializable {
		private static final long serialVersionUID = 5117906655823120L;

		public RecentFile() {
		}

		private String _fileName;

		/**
		 * An IoStrategy from the live preferences class, serialized by the default mechanism along
		 * with the file name.
		 */
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;
	}

	/**
	 * Begins its stream with the HibernateRoot id, then the name, the user name and the list of
	 * state packets.
	 */
	static class UISessionState extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = -7310059376976808227L;

		public UISessionState() {
		}

		private List<UIStatePacket> _sessionPackets;
		private String _name;
		private String _userName;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The id read by HibernateRoot must come before the name and user name; the packet
			// list, whose elements are subclasses of UIStatePacket, comes last.
			super.readExternal(in);
			_name = (String) in.readObject();
			_userName = (String) in.readObject();
			_sessionPackets = (List<UIStatePacket>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_userName);
			out.writeObject(_sessionPackets);
		}
	}

	/**
	 * Two lists of layout data for the pert view, points first, then polylines, each possibly
	 * null.
	 */
	static class PersistentGuiActivityData implements Externalizable {

		private static final long serialVersionUID = -5150861440018658538L;

		public PersistentGuiActivityData() {
		}

		List<PointEntry> points;
		List<PolylineEntry> polylines;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(points);
			out.writeObject(polylines);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			points = (List<PointEntry>) in.readObject();
			polylines = (List<PolylineEntry>) in.readObject();
		}

	}

	/**
	 * A coordinate array tied to a qualifier object of any type; the qualifier is read back as
	 * Object with no cast.
	 */
	static class PointEntry implements Externalizable {

		private static final long serialVersionUID = 8398902820982L;

		public PointEntry() {

		}

		public Object _qualifier;
		/**
		 * The array length is not fixed by this class; whatever length was written is read back
		 * as-is.
		 */
		public double[] _point;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_qualifier);
			out.writeObject(_point);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_qualifier = in.readObject();
			_point = (double[]) in.readObject();
		}
	}

	/**
	 * Links a source qualifier to a target representative and qualifier through a polyline.
	 */
	static class PolylineEntry implements Externalizable {

		private static final long serialVersionUID = -32837370398379L;

		public PolylineEntry() {
		}

		private ElementRepresentative _targetRep;
		private Object _sourceQualifier;
		private Polyline _polyline;
		private Object _targetQualifier;

		/**
		 * The stream order is source qualifier, target representative, target qualifier, polyline,
		 * which differs from the field declaration order.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_sourceQualifier = in.readObject();
			_targetRep = (ElementRepresentative) in.readObject();
			_targetQualifier = in.readObject();
			_polyline = (Polyline) in.readObject();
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
	 * Keeps its points as a list in memory but writes them as two parallel double arrays.
	 */
	static class Polyline implements Externalizable {

		private static final long serialVersionUID = 1L;

		public Polyline() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// For points (1,2) and (3,4) the loop produces xs = {1,3} and ys = {2,4}, written as
			// two separate array objects.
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
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Appends to the list created by the field initializer; the public no-arg constructor
			// used by the stream runs that initializer before readExternal, so the list exists
			// here.
			double[] xs = (double[]) in.readObject();
			double[] ys = (double[]) in.readObject();
			// Stops at the shorter array: xs of length 3 with ys of length 2 yields two points and
			// drops the third x value.
			for (int i = 0; i < xs.length && i < ys.length; i++)
				_points.add(new Point2D.Double(xs[i], ys[i]));
		}

		/**
		 * Initialized at declaration so that readExternal can add to it directly after the no-arg
		 * constructor runs.
		 */
		public List<Point2D> _points = new ArrayList<Point2D>();
	}

	/**
	 * Abstract base with no data of its own; each concrete packet defines its entire stream
	 * content in its own read and write methods.
	 */
	abstract static class UIStatePacket implements Externalizable {
		public UIStatePacket() {
		}
	}

	/**
	 * Wraps a list of plugin states and registers itself for conversion when constructed.
	 */
	static class UIPluginStatePacket extends UIStatePacket implements
			Convertible {

		public UIPluginStatePacket() {
			// The stream calls this constructor before readExternal, so the packet is registered
			// while its state list is still null and is filled in afterwards.
			FileConverter_v27_v28.addConvertible(this);
		}

		public final static long serialVersionUID = -3846199006249814299L;

		/**
		 * Elements may be any UIPluginState subclass, so the list can hold a mix of plot, editor
		 * and split tab states.
		 */
		private List<UIPluginState> _stateList;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_stateList = (List<UIPluginState>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_stateList);
		}

		@Override
		public void manipulateSavedInfo() {

		}
	}

	/**
	 * Base for all plugin states; every subclass stream begins with these two strings because each
	 * subclass calls this readExternal first.
	 */
	static class UIPluginState implements Externalizable {

		private static final long serialVersionUID = 3382707703367559707L;

		public UIPluginState() {
		}

		public String _className;
		public String _tabTitle;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Class name then tab title, in the same order as writeExternal.
			_className = (String) in.readObject();
			_tabTitle = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_className);
			out.writeObject(_tabTitle);
		}
	}

	/**
	 * Adds five objects after the base strings: criteria, label manager, plot definition, markup
	 * state and legend state.
	 */
	static class SchedulingPlotState extends UIPluginState {

		private static final long serialVersionUID = -4793816713699165983L;

		public CriteriaModel criteria;
		public LabelManager manager = null;
		public DefaultPlotDefinition definition = null;
		protected MarkupState markupState;
		protected PlotLegendState plotLegendState;
		/**
		 * Not part of this class's stream; PertPlotState reads and writes this set at its own
		 * position in its sequence.
		 */
		public Set<Identifier> _currentFlows;

		public SchedulingPlotState() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The two base strings are consumed first, so criteria is the third value in the
			// stream.
			super.readExternal(in);
			criteria = (CriteriaModel) in.readObject();
			manager = (LabelManager) in.readObject();
			definition = (DefaultPlotDefinition) in.readObject();
			markupState = (MarkupState) in.readObject();
			plotLegendState = (PlotLegendState) in.readObject();
		}

		@Override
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
	 * Extends the scheduling plot sequence with layout, scale, halo and configuration values,
	 * mixing primitive and object writes.
	 */
	static class PertPlotState extends SchedulingPlotState {

		private static final long serialVersionUID = 7671755558449026126L;

		public PertPlotState() {
		}

		/**
		 * Keyed by Identifier, whose equals and hashCode are not overridden in the shown code, so
		 * lookups match only the same Identifier instances that the stream rebuilt.
		 */
		public Map<Identifier, PersistentGuiActivityData> _positionMap;
		public double _xScale;
		public double _yScale;
		public boolean _allFlows;
		public CriteriaModel _haloCriteriaModel;
		public boolean _haloCmIsSynched;
		public int _minContextDepth;
		public ConstraintDisplayConfiguration _constraintConfiguration;
		public PlotSectionConfiguration _sectionConfiguration;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			// Reads the position map first, then two primitive doubles, a boolean, an object, a
			// boolean and an int, before the three trailing objects.
			_positionMap = (Map<Identifier, PersistentGuiActivityData>) in
					.readObject();
			_xScale = in.readDouble();
			_yScale = in.readDouble();
			_allFlows = in.readBoolean();
			_haloCriteriaModel = (CriteriaModel) in.readObject();
			_haloCmIsSynched = in.readBoolean();
			_minContextDepth = in.readInt();
			// The flows set sits between the context depth and the constraint configuration; it is
			// read as Object and then cast to the set type.
			Object obj = in.readObject();
			_currentFlows = (Set<Identifier>) obj;
			_constraintConfiguration = (ConstraintDisplayConfiguration) in
					.readObject();
			_sectionConfiguration = (PlotSectionConfiguration) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_positionMap);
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
	 * Appends one grouping object after the complete pert plot sequence.
	 */
	static class BoeingPertPlotState extends PertPlotState {

		private static final long serialVersionUID = -1655232784990119937L;

		public BoeingPertPlotState() {
		}

		public EntityGroupingData _entityGroupingData;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_entityGroupingData = (EntityGroupingData) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_entityGroupingData);
		}
	}

	/**
	 * A single map from Identifier to an Integer group number.
	 */
	static class EntityGroupingData implements Externalizable {

		private static final long serialVersionUID = -990429233880543233L;

		public EntityGroupingData() {
		}

		private Map<Identifier, Integer> _groupMap;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_groupMap = (Map<Identifier, Integer>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_groupMap);
		}

	}

	/**
	 * Starts with the HibernateRoot id, then name, user name, label list and tip object.
	 */
	static class LabelManager extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = 4962534722087445657L;

		/**
		 * The reader casts to LinkedList, so a stream holding a different List implementation here
		 * throws ClassCastException.
		 */
		private LinkedList<LabelConfiguration> labels;
		private Object tipObject;
		private String name;
		private String userName;

		public LabelManager() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// The id must be written first because HibernateRoot.readExternal consumes it before
			// the subclass reads anything.
			super.writeExternal(out);

			out.writeObject(name);
			out.writeObject(userName);
			out.writeObject(labels);
			out.writeObject(tipObject);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);

			name = (String) in.readObject();
			userName = (String) in.readObject();
			labels = (LinkedList<LabelConfiguration>) in.readObject();
			tipObject = in.readObject();
		}
	}

	/**
	 * Holds geometry, label functions, alignment, fonts and line wrap settings along with a
	 * back-reference to its manager.
	 */
	static class LabelConfiguration extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = -9136545327678213592L;

		public LabelConfiguration() {
		}

		private double x;
		private double y;
		private double width;
		private double height;
		private List<Object> fnObjects;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;
		/**
		 * Points back to the LabelManager that lists this configuration, forming a cycle between
		 * the two objects.
		 */
		private LabelManager manager;
		private List<Font> _fonts;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap _lineWrap;
		private Object _lineWrapParameter;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			// The manager is written first; when that manager has already been written, the stream
			// emits a back-handle instead of a second copy, so the cycle does not recurse.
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
				ClassNotFoundException {
			super.readExternal(in);

			// On reading, a back-handle resolves to the same manager instance whose own
			// readExternal may still be in progress, so its fields can be partly unset at this
			// moment.
			manager = (LabelManager) in.readObject();
			x = in.readDouble();
			y = in.readDouble();
			width = in.readDouble();
			height = in.readDouble();
			// The raw List cast accepts any element types, so the label function objects are kept
			// exactly as read.
			fnObjects = (List) in.readObject();
			align = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment) in.readObject();
			valign = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment) in.readObject();
			_fonts = (List<Font>) in.readObject();
			_lineWrap = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap) in.readObject();
			_lineWrapParameter = in.readObject();
		}
	}

	/**
	 * Remembers which legend entries are included/excluded in the current plot.
	 */
	static class PlotLegendState implements Externalizable {
		public PlotLegendState() {
		}

		private static final long serialVersionUID = 1L;

		/**
		 * Maps a legend entry string to whether it is included, possibly null if nothing was
		 * saved.
		 */
		public Map<String, Boolean> _inclusionData;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_inclusionData = (Map<String, Boolean>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_inclusionData);
		}
	}

	/**
	 * Class which stores information about arrows and constraints which are
	 * displayed in a Plot
	 **/
	static class ConstraintDisplayConfiguration implements Externalizable {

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

		public ConstraintDisplayConfiguration() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Six booleans come first, then the configuration map, then two more booleans; the
			// object read in the middle must stay between them to keep the positions aligned.
			_spatialTypeEnabled = in.readBoolean();
			_temporalTypeEnabled = in.readBoolean();
			_sameResourceTypeEnabled = in.readBoolean();
			_dummyTypeEnabled = in.readBoolean();
			_onlyShowSelectedConstraints = in.readBoolean();
			_highlightSelectedConstraints = in.readBoolean();
			// Maps a string key to a SingleConstraintDisplayConfiguration, read with a raw cast.
			_configurations = (Map) in.readObject();
			_showConstraintNotes = in.readBoolean();
			_onlyShowNotesForSelectedConstraints = in.readBoolean();
		}

		@Override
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
	 * Adds one boolean after the base configuration's nine values.
	 */
	static class PertConstraintDisplayConfiguration extends
			ConstraintDisplayConfiguration {

		private static final long serialVersionUID = 1L;
		/**
		 * The true initializer holds only for objects built in code; readExternal always
		 * overwrites it with the value from the stream.
		 */
		private boolean _intergroupLinksVisible = true;

		public PertConstraintDisplayConfiguration() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_intergroupLinksVisible = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_intergroupLinksVisible);
		}
	}

	/**
	 * Stores a color, an enabled flag and a display string.
	 */
	static class SingleConstraintDisplayConfiguration implements Externalizable {

		private static final long serialVersionUID = -21898958590L;

		public SingleConstraintDisplayConfiguration() {
		}

		private Color _color;
		private boolean _enabled;
		private String _displayString;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The stream order is color, display string, enabled, which differs from the field
			// declaration order.
			_color = (Color) in.readObject();
			_displayString = (String) in.readObject();
			_enabled = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_color);
			out.writeObject(_displayString);
			out.writeBoolean(_enabled);
		}

	}

	/**
	 * Appends two booleans, right-angle links first, after the base configuration's nine values.
	 */
	static class GanttConstraintDisplayConfiguration extends
			ConstraintDisplayConfiguration {

		private static final long serialVersionUID = -1289028392083L;

		public GanttConstraintDisplayConfiguration() {
		}

		/**
		 * Both initializers are replaced by the stream values whenever the object is read.
		 */
		private boolean _rightAngleLinks = true;
		private boolean _intergroupLinksVisible = true;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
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
	 * Adds a single primitive double after the scheduling plot sequence.
	 */
	static class TemporalPlotState extends SchedulingPlotState {

		private static final long serialVersionUID = 5410140249579880258L;

		public TemporalPlotState() {
		}

		/**
		 * Written with writeDouble, so it occupies an eight-byte primitive slot and cannot be
		 * null.
		 */
		public double msPerPixel;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			msPerPixel = in.readDouble();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeDouble(msPerPixel);
		}
	}

	/**
	 * Appends a header markup state after the spatial plot sequence; its implicit super
	 * constructor call reaches SpatialPlotState's constructor, so every instance is registered
	 * through addConvertible as well.
	 */
	static class BarchartPlotState extends SpatialPlotState {

		private static final long serialVersionUID = -278297297292702827L;

		public BarchartPlotState() {
		}

		/**
		 * Written and read after every field of the temporal and spatial parents.
		 */
		public MarkupState _headerMarkupState;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_headerMarkupState = (MarkupState) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_headerMarkupState);
		}
	}

	/**
	 * After the temporal plot fields it writes a configuration, three doubles, a display mode, a
	 * position map and a constraint configuration.
	 */
	static class GanttPlotState extends TemporalPlotState
			implements Convertible {

		private static final long serialVersionUID = 8897829471700607294L;

		private GanttConfiguration config;
		private double yScale;
		private double ySpacing;
		private double yHeight;
		private GanttPlotLogic.DisplayMode displayMode;
		/**
		 * Typed with wildcards, so the map's contents are kept exactly as the stream supplies
		 * them.
		 */
		private Map<?, ?> positionMap;
		public ConstraintDisplayConfiguration _constraintConfiguration;

		public GanttPlotState() {
			// Runs before readExternal, so the registered object is empty at registration and is
			// filled in afterwards.
			addConvertible(this);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			// The configuration is read before the three doubles; the display mode and position
			// map follow, and the constraint configuration comes last.
			config = (GanttConfiguration) in.readObject();
			yScale = in.readDouble();
			ySpacing = in.readDouble();
			yHeight = in.readDouble();
			displayMode = (GanttPlotLogic.DisplayMode) in.readObject();
			positionMap = (Map<?, ?>) in.readObject();
			_constraintConfiguration = (ConstraintDisplayConfiguration) in
					.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(config);
			out.writeDouble(yScale);
			out.writeDouble(ySpacing);
			out.writeDouble(yHeight);
			out.writeObject(displayMode);
			out.writeObject(positionMap);
			out.writeObject(_constraintConfiguration);
		}

		@Override
		public void manipulateSavedInfo() {

		}

	}

	/**
	 * Begins with the HibernateRoot id, followed by the header list.
	 */
	static class PlotSectionDescriptor extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = 7104556626730231369L;

		public PlotSectionDescriptor() {
		}

		private List<String> _headers;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_headers = (List<String>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_headers);
		}
	}

	/**
	 * Adds no fields, so its stream differs from the base only in the class descriptor.
	 */
	static class CombinedSectionDescriptor extends PlotSectionDescriptor implements Externalizable {

		private static final long serialVersionUID = 7762000859656129666L;

		public CombinedSectionDescriptor() {
		}
	}

	/**
	 * Appends one CriteriaCoordinator after the base id and headers; that coordinator is written
	 * in its compound filter form.
	 */
	static class CriteriaSectionDescriptor extends PlotSectionDescriptor implements Externalizable {

		private static final long serialVersionUID = 5720800093765070227L;

		public CriteriaSectionDescriptor() {
		}

		private CriteriaCoordinator _criteria;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_criteria = (CriteriaCoordinator) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_criteria);
		}
	}

	/**
	 * No data of its own; its stream is the descriptor id and headers.
	 */
	static class GanttCombinedSectionDescriptor extends CombinedSectionDescriptor implements Externalizable {

		private static final long serialVersionUID = 38903803L;

		public GanttCombinedSectionDescriptor() {
		}
	}

	/**
	 * No data of its own beyond the criteria section's id, headers and coordinator.
	 */
	static class GanttCriteriaSectionDescriptor extends
			CriteriaSectionDescriptor implements Externalizable {

		private static final long serialVersionUID = 890389308390L;

		public GanttCriteriaSectionDescriptor() {
		}
	}

	/**
	 * Writes the id, the name, the section list, a combined flag and a map of custom criteria
	 * models.
	 */
	static class PlotSectionConfiguration extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = -982687978904L;

		public PlotSectionConfiguration() {

		}

		public List<PlotSectionDescriptor> _sections;
		private String _name;
		private boolean _combined;
		/**
		 * The keys are section descriptors, and no class in the descriptor hierarchy shown here
		 * overrides equals or hashCode, so keys match only by instance identity.
		 */
		private HashMap<PlotSectionDescriptor, CriteriaModel> _customCriteriaModels;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			// The name is read before the sections even though the fields are declared in the
			// reverse order; only the stream order counts.
			_name = (String) in.readObject();
			_sections = (List<PlotSectionDescriptor>) in.readObject();
			_combined = in.readBoolean();
			_customCriteriaModels = (HashMap<PlotSectionDescriptor, CriteriaModel>) in
					.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_sections);
			out.writeBoolean(_combined);
			out.writeObject(_customCriteriaModels);
		}
	}

	/**
	 * Adds summary settings after the full PlotSectionConfiguration sequence.
	 */
	static class GanttConfiguration extends PlotSectionConfiguration {

		private static final long serialVersionUID = -8934890340893453783L;

		public GanttConfiguration() {

		}

		public boolean _combined = false;
		public boolean _showFullSummary;
		public boolean _showConditionalSummaries;
		public List<CriteriaCoordinator> _conditionalSummaries;
		public boolean _cascadeSummaries;
		public SummarizedJobDisplayMode _summarizedDisplayMode;
		public String _name;
		public String _userName;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Reads the base sequence first, then two booleans, the conditional summary list,
			// another boolean and the display mode.
			super.readExternal(in);
			_showFullSummary = in.readBoolean();
			_showConditionalSummaries = in.readBoolean();
			_conditionalSummaries = (List<CriteriaCoordinator>) in
					.readObject();
			_cascadeSummaries = in.readBoolean();
			_summarizedDisplayMode = (SummarizedJobDisplayMode) in
					.readObject();
		}

		@Override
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
	 * A stripe position paired with a boxed Double offset, both written as objects and so allowed
	 * to be null.
	 */
	static class GanttAxisLocation implements Externalizable {

		private static final long serialVersionUID = 1L;

		public GanttAxisLocation() {
		}

		StripePosition _position;
		Double _offset;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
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
	 * Locates a stripe through its section descriptor and an int array, both written as objects.
	 */
	static class StripePosition implements Externalizable {

		private static final long serialVersionUID = 1L;

		public StripePosition() {
		}

		private PlotSectionDescriptor _sectionDesc;
		/**
		 * The array length is whatever was saved; no length is checked on reading.
		 */
		private int[] _positionInSection;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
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
	 * Adds three link flags after the split tab sequence.
	 */
	static class SplitPlotState extends SplitAuroraTabState {

		private static final long serialVersionUID = 32475984L;

		public SplitPlotState() {
		}

		public boolean _linkAxes = false;
		public boolean _linkCriteria = false;
		public boolean _linkSelection = false;

		@Override
		public void readExternal(ObjectInput in) throws ClassNotFoundException,
				IOException {
			// The split tab values, including both nested states, are read first, then the three
			// booleans in axes, criteria, selection order.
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
	 * Nests two child plugin states, so a split tab can hold further split tabs and the stream
	 * recurses through them.
	 */
	static class SplitAuroraTabState extends UIPluginState {

		private static final long serialVersionUID = -798237598L;

		public SplitAuroraTabState() {
		}

		public int _orientation = 0;
		/**
		 * Any UIPluginState subclass may appear here, including another SplitAuroraTabState.
		 */
		public UIPluginState _topState = null;
		public UIPluginState _bottomState = null;

		@Override
		public void readExternal(ObjectInput in) throws ClassNotFoundException,
				IOException {
			super.readExternal(in);
			// The orientation int is read before the two nested states, top then bottom.
			_orientation = in.readInt();
			_topState = (UIPluginState) in.readObject();
			_bottomState = (UIPluginState) in.readObject();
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
	 * Adds an assignment page and a vertical scale after the temporal plot sequence, and registers
	 * itself when constructed.
	 */
	static class SpatialPlotState extends TemporalPlotState
			implements Convertible {

		private static final long serialVersionUID = -2695808200712374158L;
		public AssignmentPage page;
		private double yScale;

		public SpatialPlotState() {
			// Runs before readExternal, and also runs for every subclass through the implicit
			// super constructor call.
			addConvertible(this);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			page = (AssignmentPage) in.readObject();
			yScale = in.readDouble();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(page);
			out.writeDouble(yScale);
		}

		@Override
		public void manipulateSavedInfo() {
		}

	}

	/**
	 * Writes a name followed by a list of assignment groups.
	 */
	static class AssignmentPage implements Externalizable {

		private static final long serialVersionUID = 6097399630935103105L;

		public AssignmentPage() {
		}

		private String _name;
		private List<AssignmentGroup> _groups;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_groups);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_name = (String) in.readObject();
			_groups = (List<AssignmentGroup>) in.readObject();
		}
	}

	/**
	 * Holds an element group, a start and pixel size as ints, and a specified size as a double.
	 */
	static class AssignmentGroup implements Externalizable {

		private static final long serialVersionUID = 8431265359200160227L;
		private NamedElementGroup _elementGroup;
		private int _start;
		private int _pixelSize;

		private double _specifiedSize;

		public AssignmentGroup() {
		}

		/**
		 * Copies the four fields directly; the element group reference is shared with the model
		 * rather than duplicated.
		 */
		public AssignmentGroup(AssignmentGroup model) {
			this._elementGroup = model._elementGroup;
			this._start = model._start;
			this._pixelSize = model._pixelSize;
			this._specifiedSize = model._specifiedSize;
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
				ClassNotFoundException {
			_elementGroup = (NamedElementGroup) in.readObject();
			_start = in.readInt();
			_pixelSize = in.readInt();
			_specifiedSize = in.readDouble();
		}
	}

	/**
	 * Its overrides only call the base methods, so its stream has the same layout as
	 * AssignmentGroup.
	 */
	static class HistogramAssignmentGroup extends AssignmentGroup {

		private static final long serialVersionUID = 7833968571813575114L;

		public HistogramAssignmentGroup() {
		}

		public HistogramAssignmentGroup(AssignmentGroup model) {
			super(model);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
		}
	}

	/**
	 * Appends a cross-reference group after the base name and group list.
	 */
	static class ErgonomicAssignmentPage extends AssignmentPage {

		private static final long serialVersionUID = -2082453060317546804L;

		public ErgonomicAssignmentPage() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(crossReferenceGroup);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			// Read after the base list, so if that group already appeared in the list the stream
			// supplies a back-handle to the same instance.
			crossReferenceGroup = (ErgonomicAssignmentGroup) in.readObject();
		}

		private ErgonomicAssignmentGroup crossReferenceGroup;
	}

	/**
	 * Appends its page after the four AssignmentGroup values.
	 */
	static class ErgonomicAssignmentGroup extends AssignmentGroup {

		private static final long serialVersionUID = -5945975910200877387L;

		/**
		 * The owning page, which refers back to this group; the object stream resolves the
		 * second visit as a back-handle.
		 */
		private ErgonomicAssignmentPage page;

		public ErgonomicAssignmentGroup() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(page);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			// When the page is being read first, this call receives that page while its
			// crossReferenceGroup assignment is still pending, since the assignment happens only
			// after this read returns.
			page = (ErgonomicAssignmentPage) in.readObject();
		}
	}

	/**
	 * A named list of element representatives.
	 */
	static class NamedElementGroup implements Externalizable {

		private static final long serialVersionUID = -5766594176675720538L;
		private String _name;

		private List<ElementRepresentative> _representatives;

		public NamedElementGroup() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_name = (String) in.readObject();
			// The raw List cast keeps whatever element types the stream holds.
			_representatives = (List) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_representatives);
		}
	}

	/**
	 * Identifies a model element by Identifier, descriptive name and type string.
	 */
	static class ElementRepresentative implements Externalizable {

		private static final long serialVersionUID = -23890839083903L;

		public ElementRepresentative() {
		}

		/**
		 * Builds the representative from a live GUI element wrapper, creating a fresh Identifier
		 * for it.
		 */
		public ElementRepresentative(GuiModelElementWrapper element) {
			_id = new Identifier();
			// Copies the value of the element's unique name into the Identifier's int field.
			_id._id = element.getUniqueName().getValue();
			_name = element.getDescriptiveName();
			_type = element.getElementType();
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_id = (Identifier) in.readObject();
			_name = (String) in.readObject();
			_type = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_id);
			out.writeObject(_name);
			out.writeObject(_type);
		}

		private Identifier _id;
		private String _name;
		private String _type;
	}

	/**
	 * Adds granularity and binning function objects after the spatial plot sequence.
	 */
	static class HistogramPlotState extends SpatialPlotState
			implements Convertible {

		private static final long serialVersionUID = 4231752076149233400L;

		public HistogramPlotState() {
			addConvertible(this);
		}

		/**
		 * Both functions are read back as plain Object with no cast, so any serializable function
		 * type is accepted.
		 */
		public Object granularityFunction;
		public Object binningFunction;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			granularityFunction = in.readObject();
			binningFunction = in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(granularityFunction);
			out.writeObject(binningFunction);
		}

		@Override
		public void manipulateSavedInfo() {
			// Delegates to the SpatialPlotState hook.
			super.manipulateSavedInfo();
		}

	}

	/**
	 * Appends a translation function object after the histogram sequence.
	 */
	static class ErgonomicPlotState extends HistogramPlotState {

		private static final long serialVersionUID = 7623394643040032518L;
		public Object translationFunction;

		public ErgonomicPlotState() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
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
	 * Carries only the HibernateRoot id; the weekly, monthly, yearly and sum function classes
	 * below are built the same way.
	 */
	static class DailyTranslationFunction extends HibernateRoot {

		private static final long serialVersionUID = -7913119734003589855L;

		public DailyTranslationFunction() {
		}
	}

	/**
	 * Stream content is only the inherited id.
	 */
	static class WeeklyTranslationFunction extends HibernateRoot {

		private static final long serialVersionUID = -3530905242899917127L;

		public WeeklyTranslationFunction() {
		}
	}

	static class MonthlyTranslationFunction extends HibernateRoot {

		private static final long serialVersionUID = 814144445366242129L;

		public MonthlyTranslationFunction() {
		}
	}

	static class YearlyTranslationFunction extends HibernateRoot {

		private static final long serialVersionUID = -7347517161834962810L;

		public YearlyTranslationFunction() {
		}
	}

	/**
	 * Like the translation function classes, only the inherited id is written.
	 */
	static class SumFunction extends HibernateRoot {

		private static final long serialVersionUID = 6825472524763858964L;

		public SumFunction() {
		}
	}

	/**
	 * After the base strings it writes preferences, an element type, an instance flag and a
	 * coordinator map.
	 */
	static class TabularEditorState extends UIPluginState {

		private static final long serialVersionUID = -2541343454144247072L;

		public TabularEditorState() {
		}

		TabularEditorPreferences preferences;
		String elType;
		boolean instance;
		/**
		 * Each coordinator in the map is written in its compound filter form.
		 */
		Map<String, CriteriaCoordinator> coordinatorMap;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			preferences = (TabularEditorPreferences) in.readObject();
			elType = (String) in.readObject();
			instance = in.readBoolean();
			coordinatorMap = (Map<String, CriteriaCoordinator>) in
					.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(preferences);
			out.writeObject(elType);
			out.writeBoolean(instance);
			out.writeObject(coordinatorMap);
		}
	}

	/**
	 * Writes the id, a DateFormat object, a type-to-field map and three booleans.
	 */
	static class StringParserPreferences extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = 5706993385187607710L;

		public StringParserPreferences() {
		}

		/**
		 * A DateFormat written as a nested object; the date format subclasses at the end of this
		 * file can appear here.
		 */
		private DateFormat df;
		private Map<String, String> typeFieldMap;
		private boolean detailedNeighbors;
		private boolean detailedRequirements;
		private boolean explodeResourceSets;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeObject(df);
			out.writeObject(typeFieldMap);
			out.writeBoolean(detailedNeighbors);
			out.writeBoolean(detailedRequirements);
			out.writeBoolean(explodeResourceSets);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);

			df = (DateFormat) in.readObject();
			typeFieldMap = (Map<String, String>) in.readObject();
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
			explodeResourceSets = in.readBoolean();
		}

	}

	/**
	 * Adds a column map and a name after the string parser sequence.
	 */
	static class TabularEditorPreferences extends StringParserPreferences implements Externalizable {

		private static final long serialVersionUID = 546542L;

		public TabularEditorPreferences() {
		}

		/**
		 * Maps a key to a HibernateListWrapper of column definitions, read back with an unchecked
		 * cast.
		 */
		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
		private String name;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>) in
					.readObject();
			name = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(columnMap);
			out.writeObject(name);
		}
	}

	/**
	 * Writes the id, a name and a list of rules.
	 */
	static class CriteriaModel extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = 8397288478776667957L;

		public CriteriaModel() {
		}

		private String _name;
		private List<CriteriaRule> _rules;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_rules);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_name = (String) in.readObject();
			_rules = (List<CriteriaRule>) in.readObject();
		}
	}

	/**
	 * Reads the id followed by four objects, and writes the id followed by four new values and
	 * then the same four objects.
	 */
	static class CriteriaRule extends HibernateRoot implements Externalizable {

		public CriteriaRule() {
		}

		private static final long serialVersionUID = 9153332787857825987L;

		private List<CriteriaTransform> _transforms;
		private CriteriaCoordinator _criteria;
		private CriteriaModel _model;
		private String _name;

		private String _group;

		private String _creator;
		private long _creationDate;

		private boolean _enabled;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// The four new values come first: group, creator, creation date as a primitive long
			// and enabled as a primitive boolean.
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

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			// The input carries none of these four values, so fixed defaults are used: no group,
			// no creator, date 0, and enabled unless a marker transform is found.
			_group = null;
			_creator = null;
			_creationDate = 0;
			// Starts as true so that a rule with a null or empty transform list stays enabled.
			_enabled = true;
			_transforms = (List<CriteriaTransform>) in.readObject();
			_criteria = (CriteriaCoordinator) in.readObject();
			_model = (CriteriaModel) in.readObject();
			_name = (String) in.readObject();
			// For transforms named A, "disabled", B this yields enabled false and a list holding A
			// and B.
			if (_transforms != null) {
				// a "disabled" transform marks the rule as disabled and is dropped
				List<CriteriaTransform> filteredTransforms = new ArrayList<CriteriaTransform>();
				// Every transform named "disabled" is dropped, and a single one is enough to
				// disable the rule.
				for (CriteriaTransform transform : _transforms) {
					if ("disabled".equals(transform._transform)) {
						_enabled = false;
						continue;
					}
					filteredTransforms.add(transform);
				}
				// Replaced by a new ArrayList, so the list type read from the stream is not kept.
				_transforms = filteredTransforms;
			}
		}
	}

	/**
	 * Because it implements Externalizable, the stream uses only these methods and ArrayList's own
	 * serialization is bypassed, so the elements of the list itself are neither written nor read.
	 */
	static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule>
			implements
				Externalizable {

		private static final long serialVersionUID = -4307573178973888693L;

		public SynchedCriteriaRuleList() {
		}

		private List<CriteriaRule> _regularList;
		private CriteriaRule _ruleOne;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Reads the regular rule list, then the single rule object.
			_regularList = (List<CriteriaRule>) in.readObject();
			_ruleOne = (CriteriaRule) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_regularList);
			out.writeObject(_ruleOne);
		}
	}

	/**
	 * Stores a transform name, a value of any type and a back-reference to its rule.
	 */
	static class CriteriaTransform implements Externalizable {

		private static final long serialVersionUID = -4533145966455197576L;

		public CriteriaTransform() {
		}

		private String _transform;
		private Object _value;
		/**
		 * Usually the rule that lists this transform, so on reading it resolves through a
		 * back-handle to a rule whose own read is still in progress.
		 */
		private CriteriaRule _rule;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_transform = (String) in.readObject();
			_value = in.readObject();
			_rule = (CriteriaRule) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_transform);
			out.writeObject(_value);
			out.writeObject(_rule);
		}
	}

	/**
	 * Reads a name and a list of FilterList objects but writes a single filter tree in their
	 * place.
	 */
	static class CriteriaCoordinator extends HibernateRoot
			implements
				Externalizable {

		private static final long serialVersionUID = 8112949260501182106L;

		public CriteriaCoordinator() {
		}

		private String _name;
		/**
		 * Must not be null when writing, since writeExternal iterates it directly and a null list
		 * throws NullPointerException.
		 */
		private List<FilterList> _filterLists;

		/**
		 * Writes the filter lists as a single compound filter: the lists are
		 * combined with OR, the filters inside each list with AND.
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			// For lists [[a,b],[c]] this builds OR(AND(a,b), AND(c)), which simplify reduces to
			// OR(AND(a,b), c).
			CompoundFilter orFilter = CompoundFilter.newOrFilter();
			for (FilterList filterList : _filterLists) {
				CompoundFilter andFilter = CompoundFilter.newAndFilter();
				// Only the filters of each list are copied; the FilterList objects themselves and
				// their HibernateRoot ids are not written.
				for (BasicFilter filter : filterList._filters) {
					andFilter._filters.add(filter);
				}
				orFilter._filters.add(andFilter);
			}
			// The written value may be null when there are no filters at all, a single filter when
			// only one is left, or a CompoundFilter.
			out.writeObject(orFilter.simplify());
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_name = (String) in.readObject();
			// The read form keeps the list of lists; the conversion to a filter tree happens only
			// in writeExternal.
			_filterLists = (List<FilterList>) in.readObject();
		}
	}

	/**
	 * Writes the id followed by the list of basic filters.
	 */
	static class FilterList extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = 1987896590778879449L;

		public FilterList() {
		}

		private List<BasicFilter> _filters;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_filters);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_filters = (List<BasicFilter>) in.readObject();
		}
	}

	/**
	 * A marker type with no methods, implemented here by CompoundFilter and QueryFilter so both
	 * can sit in one filter list.
	 */
	interface BasicFilter {
	}

	/**
	 * Joins child filters with an AND or OR conjunction and carries an active flag.
	 */
	static class CompoundFilter extends HibernateRoot
			implements
				BasicFilter,
				Externalizable {

		private static final long serialVersionUID = -1871044771313660076L;

		public CompoundFilter() {
		}

		/**
		 * The conjunction enum comes from the live query package and is written by constant name.
		 */
		com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction _conjunction;
		List<BasicFilter> _filters;
		boolean _active;

		/**
		 * Returns an active AND filter with an empty mutable list ready for children to be added.
		 */
		public static CompoundFilter newAndFilter() {
			CompoundFilter filter = new CompoundFilter();
			filter._conjunction = com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction.AND;
			filter._filters = Lists.newArrayList();
			filter._active = true;
			return filter;
		}

		/**
		 * The same as newAndFilter apart from the OR conjunction.
		 */
		public static CompoundFilter newOrFilter() {
			CompoundFilter filter = new CompoundFilter();
			filter._conjunction = com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction.OR;
			filter._filters = Lists.newArrayList();
			filter._active = true;
			return filter;
		}

		/**
		 * Flattens nested filters that share this filter's conjunction, drops
		 * empty ones and unwraps a filter that holds a single child. Returns
		 * null if nothing is left.
		 */
		public BasicFilter simplify() {
			// Builds a new filter rather than changing this one, so the original tree is left as
			// it was.
			final CompoundFilter simplified = new CompoundFilter();
			simplified._conjunction = this._conjunction;
			simplified._filters = Lists.newArrayList();
			// The result is always active and has no id, whatever the values on this filter or on
			// the children merged into it.
			simplified._active = true;

			// For AND(a, AND(b,c), OR()) the inner AND is spliced in as b and c, the empty OR
			// becomes null and is skipped, giving AND(a,b,c).
			for (BasicFilter filter : this._filters) {
				if (filter instanceof CompoundFilter) {
					// Children are simplified first, so the recursion goes as deep as the nesting
					// of the tree.
					filter = ((CompoundFilter) filter).simplify();
				}
				// After simplifying, a child can be a single unwrapped filter or null, so its type
				// and conjunction are tested again here.
				if (filter instanceof CompoundFilter
						&& this._conjunction == ((CompoundFilter) filter)._conjunction) {
					simplified._filters.addAll(((CompoundFilter) filter)._filters);
				} else {
					// A child that simplified to null is dropped rather than added.
					if (filter != null) {
						simplified._filters.add(filter);
					}
				}
			}

			// If no children are left, null is returned, and the caller drops it as well.
			if (simplified._filters.isEmpty()) {
				return null;
			} else if (simplified._filters.size() == 1) {
				// A single child is returned on its own, so AND(x) becomes x and loses its
				// conjunction.
				return simplified._filters.get(0);
			} else {
				return simplified;
			}
		}

		/**
		 * Writes the id, conjunction, child list and active flag, mirrored by readExternal.
		 */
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
			_conjunction = (com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction) in.readObject();
			_filters = (List<BasicFilter>) in.readObject();
			_active = in.readBoolean();
		}
	}

	/**
	 * Compares a named element property against a relation type; the id comes first, then the
	 * property name, the property, the relation and the active flag.
	 */
	static class QueryFilter extends HibernateRoot
			implements
				Externalizable,
				BasicFilter {

		private static final long serialVersionUID = 3575893259242154089L;

		public QueryFilter() {
		}

		private String _propName;
		private ElementProperty _prop;
		/**
		 * Written by enum constant name, so it must match a QueryRelationType name when read.
		 */
		private QueryRelationType _relationType;
		private boolean _active;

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
				ClassNotFoundException {
			super.readExternal(in);
			_propName = (String) in.readObject();
			_prop = (ElementProperty) in.readObject();
			_relationType = (QueryRelationType) in.readObject();
			_active = in.readBoolean();
		}
	}

	/**
	 * Two strings written in type, name order.
	 */
	static class AuxDescriptor implements Externalizable {

		private static final long serialVersionUID = -7041563929850474694L;

		public AuxDescriptor() {
		}

		protected String type;
		protected String name;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(type);
			out.writeObject(name);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			type = (String) in.readObject();
			name = (String) in.readObject();
		}
	}

	/**
	 * Uses Serializable with private writeObject and readObject hooks, so the stream holds the
	 * hook's own data instead of the default field data.
	 */
	static class Identifier implements Serializable {

		public Identifier() {
		}

		protected int _id;
		public final static long serialVersionUID = 509729589L;

		/**
		 * Does not call defaultWriteObject, so the int is the only thing written for this object.
		 */
		private void writeObject(ObjectOutputStream stream) throws IOException {
			// The int is autoboxed and written as an Integer object.
			stream.writeObject(_id);
		}

		private void readObject(ObjectInputStream stream) throws IOException {
			try {
				// If the class cannot be resolved, the stack trace is printed, _id stays 0 and
				// reading continues with the next value.
				_id = (Integer) stream.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Writes the name, type, aggregate flag, value and bit set, in that order on both sides.
	 */
	static class ElementProperty implements Externalizable {

		private static final long serialVersionUID = 440734921L;

		public ElementProperty() {
		}

		/**
		 * Copies the five values from a live model property; each is assigned directly, not
		 * duplicated.
		 */
		public ElementProperty(com.drarator.aurora.model.ElementProperty prop) {
			this._name = prop.getName();
			this._type = prop.getType();
			this._isAggregate = prop.isAggregate();
			this._value = prop.getValue();
			this._bitSet = prop.getBitSet();
		}

		private String _name;
		private String _type;
		private boolean _isAggregate;
		private Object _value;
		/**
		 * A java.util.BitSet, which is Serializable, written as a nested object that may be null.
		 */
		private BitSet _bitSet;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(this._name);
			stream.writeObject(this._type);
			stream.writeBoolean(this._isAggregate);
			stream.writeObject(this._value);
			stream.writeObject(this._bitSet);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			this._name = (String) stream.readObject();
			this._type = (String) stream
					.readObject();
			this._isAggregate = stream.readBoolean();
			this._value = stream.readObject();
			this._bitSet = (BitSet) stream.readObject();
		}
	};

	/**
	 * A class for collecting two objects in a single object.
	 */
	static class Pair<T, R> implements Externalizable {

		private static final long serialVersionUID = -8077011947916753062L;

		public Pair() {
		}

		/**
		 * First is always written before second; the unchecked casts on reading mean a type
		 * mismatch shows up only when a value is used.
		 */
		private T first;
		private R second;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(first);
			out.writeObject(second);

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			first = (T) in.readObject();
			second = (R) in.readObject();
		}
	}

	/**
	 * The stream order is resource id, option id, start, end, quantity, offset, spatial flag,
	 * schedule id, which differs from the field declaration order.
	 */
	static class ResourceAssignment implements Externalizable {

		public ResourceAssignment() {
		}

		/**
		 * Typed as Object, so the start and end dates keep whatever date representation the stream
		 * holds.
		 */
		Object _startDate;
		Object _endDate;
		Boolean _isSpatial;
		Double _quantity;
		Double _offset;

		Identifier _resourceId;
		Identifier _resourceOptionElementId;
		Identifier _schedId;

		public final static long serialVersionUID = 1138648221L;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The two identifiers are read first, matching the start of writeExternal.
			_resourceId = (Identifier) in.readObject();
			_resourceOptionElementId = (Identifier) in.readObject();

			_startDate = in.readObject();
			_endDate = in.readObject();
			_quantity = (Double) in.readObject();
			_offset = (Double) in.readObject();
			_isSpatial = (Boolean) in.readObject();
			_schedId = (Identifier) in.readObject();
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

		}

	}

	/**
	 * Wraps a single nested plugin state after the base strings.
	 */
	static class MainSchedulingTabState extends UIPluginState {

		private static final long serialVersionUID = 3798023L;

		public MainSchedulingTabState() {
		}

		/**
		 * Can be any UIPluginState subclass, so its stream recurses into that subclass's layout.
		 */
		public UIPluginState _pluginState;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_pluginState);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_pluginState = (UIPluginState) in.readObject();
		}
	}

	/**
	 * Holds a list of criteria coordinators, each written in its compound filter form.
	 */
	static class EditTabStatePacket extends UIStatePacket {

		public static final long serialVersionUID = 2509748528488958036L;

		public EditTabStatePacket() {
		}

		/**
		 * A null list is written and read back as null.
		 */
		private List<CriteriaCoordinator> _coords;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_coords = (List<CriteriaCoordinator>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_coords);
		}
	}

	/**
	 * Stores a task import request together with a user name and a name.
	 */
	static class PersistentTaskImportRequest implements Externalizable {

		public static final long serialVersionUID = 7202740563906735357L;

		public PersistentTaskImportRequest() {
		}

		/**
		 * Written as a nested CmadTaskImportRequest with its own long field sequence.
		 */
		private CmadTaskImportRequest _importDefinition;
		private String _userName;
		private String _name;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_importDefinition = (CmadTaskImportRequest) in.readObject();
			_userName = (String) in.readObject();
			_name = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_importDefinition);
			out.writeObject(_userName);
			out.writeObject(_name);
		}
	}

	/**
	 * Holds an import request and a backload packet, written in that order.
	 */
	static class CmadImportStatePacket extends UIStatePacket {

		public static final long serialVersionUID = 9194457745430403395L;

		public CmadImportStatePacket() {
		}

		private CmadTaskImportRequest _importRequest;
		/**
		 * A nested BackloadStatePacket that may be null.
		 */
		private BackloadStatePacket _backloadState;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_importRequest = (CmadTaskImportRequest) in.readObject();
			_backloadState = (BackloadStatePacket) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_importRequest);
			out.writeObject(_backloadState);
		}
	}

	/**
	 * Line numbers as one string plus two option lists.
	 */
	public static class BackloadStatePacket implements Externalizable {

		private static final long serialVersionUID = -3821977895315893304L;

		public BackloadStatePacket() {
		}

		protected String _lineNumbers = null;

		/**
		 * The empty-list initializers apply only to objects built in code; reading replaces them
		 * with the stream values, which may be null.
		 */
		protected List<String> _selectedIpOptions = new ArrayList<String>();
		protected List<String> _selectedSoiOptions = new ArrayList<String>();

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_lineNumbers = (String) in.readObject();

			_selectedIpOptions = (List<String>) in.readObject();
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
	 * The most field-heavy request here; the read and write sequences interleave objects with
	 * primitive ints and booleans, and both must list the same sequence.
	 */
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
		 * Each element is a ControlCodeRequest with its own int, list and enum layout.
		 */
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

		public CmadTaskImportRequest() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_program = (String) in.readObject();
			_lineNumber = (Integer) in.readObject();
			_durCalcLineNumber = (Integer) in.readObject();
			_model = (String) in.readObject();
			// The gap bridge mode and auto-create flag are read as primitives between the model
			// string and the station lists.
			_gapBridgeMode = in.readInt();
			_autoCreateJobs = in.readBoolean();

			_selectedStations = (List<Integer>) in.readObject();
			_targetStations = (List<Integer>) in.readObject();
			_durCalMethods = (List<Integer>) in.readObject();
			_selectedPositions = (List<String>) in.readObject();
			_selectedPersistentPositions = (List<ControlCodeRequest>) in
					.readObject();
			_selectedAttributes = (List<CmadJobAttribute>) in.readObject();

			_singleIpImport = in.readBoolean();
			_specificJobNumber = (List<String>) in.readObject();
			_specificDurCalcPlan = (Integer) in.readObject();
			_jobStatusFilter = (List<String>) in.readObject();
			_skillCodeImport = in.readBoolean();
			_performJobsCheck = in.readBoolean();
			// The halo value precedes the job category in the stream, although the category is
			// declared earlier.
			_halo = (Integer) in.readObject();
			_jobCategory = (String) in.readObject();

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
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
	 * A single map from string keys to configuration objects of any type.
	 */
	static class DefaultDefinitions implements Externalizable {

		final static long serialVersionUID = -4080804465491699148L;
		private Map<String, Object> _configurationData;

		public DefaultDefinitions() {
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_configurationData);
		}

		@Override
		public void readExternal(ObjectInput stream)
				throws IOException, ClassNotFoundException {
			_configurationData = (Map<String, Object>) stream
					.readObject();
		}
	}

	/**
	 * Holds a property map and registers itself during readExternal rather than in its
	 * constructor.
	 */
	static class DefaultScheduleDefinition
			implements
				Externalizable,
				Convertible {

		final static long serialVersionUID = -4289520412110294516L;

		public DefaultScheduleDefinition() {
		}

		protected PropertyMap _propertyMap;

		@Override
		public void readExternal(ObjectInput stream)
				throws IOException, ClassNotFoundException {
			_propertyMap = (PropertyMap) stream
					.readObject();
			// Registration happens after the property map is read, so only instances rebuilt from
			// a stream are registered, and they already hold their data.
			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_propertyMap);
		}

		@Override
		public void manipulateSavedInfo() {

		}
	}

	/**
	 * Adds no data, so its stream is the inherited property map alone.
	 */
	static class BroadcastingScheduleDefinition extends DefaultScheduleDefinition {

		final static long serialVersionUID = 2238345477298932217L;

		public BroadcastingScheduleDefinition() {
		}
	}

	/**
	 * Adds no data and implements PlotDefinitionProperties from the live plot configuration
	 * package; its stream is still just the property map.
	 */
	static class DefaultPlotDefinition
			extends
				BroadcastingScheduleDefinition
			implements
				PlotDefinitionProperties {

		public DefaultPlotDefinition() {
		}

		final static long serialVersionUID = -6615425892661366244L;
	}

	/**
	 * A map from property names to ElementProperty objects.
	 */
	static class PropertyMap implements Externalizable {

		Map<String, ElementProperty> _properties;

		public PropertyMap() {
		}

		public static final long serialVersionUID = 1972854960L;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_properties);
		}

		@Override
		public void readExternal(ObjectInput stream)
				throws IOException, ClassNotFoundException {
			_properties = (Map<String, ElementProperty>) stream
					.readObject();
		}

	}

	/**
	 * Adds no data; only the class descriptor distinguishes it from PropertyMap in the stream.
	 */
	static class LinkedPropertyMap extends PropertyMap {

		public LinkedPropertyMap() {
		}

		private static final long serialVersionUID = 1L;

	}

	/**
	 * Stores an assignment group and two doubles, with the doubles written as boxed Double objects
	 * rather than primitives.
	 */
	static class SpatialAxisLocation implements Externalizable {

		private static final long serialVersionUID = 1L;

		public SpatialAxisLocation() {
		}

		public AssignmentGroup _group;
		public double _offset;
		public double _quantity;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_group = (AssignmentGroup) in.readObject();
			// The cast unboxes the object read, so a null in this slot throws
			// NullPointerException.
			_offset = (double) in.readObject();
			_quantity = (double) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_group);
			out.writeObject(_offset);
			out.writeObject(_quantity);
		}

	}

	/**
	 * Holds four coordinates of any type, a z order int, an anchor key and a visibility flag.
	 */
	static class MarkupShape implements Externalizable {

		private static final long serialVersionUID = -5511880225433516880L;

		public MarkupShape() {
		}

		private Object _anchorKey;
		private Object _x1;
		private Object _x2;
		private Object _y1;
		private Object _y2;
		private int _z;
		private boolean _visible;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The stream order is x1, y1, x2, y2, z, anchor, visible, which differs from the field
			// declaration order.
			_x1 = in.readObject();
			_y1 = in.readObject();
			_x2 = in.readObject();
			_y2 = in.readObject();
			_z = in.readInt();
			_anchorKey = in.readObject();
			_visible = in.readBoolean();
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
	}

	/**
	 * Appends text, font and two colors after the shape values.
	 */
	static class MarkupTextBox extends MarkupShape {

		private static final long serialVersionUID = 1L;

		public MarkupTextBox() {
		}

		private String _text;
		private Font _font;
		private Color _foreground;
		private Color _background;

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
			_text = (String) in.readObject();
			_font = (Font) in.readObject();
			_foreground = (Color) in
					.readObject();
			_background = (Color) in.readObject();
		}

	}

	/**
	 * Appends a line weight and a color after the shape values.
	 */
	static class MarkupLine extends MarkupShape {

		private static final long serialVersionUID = 1L;

		public MarkupLine() {
		}

		private float _lineWeight;
		private Color _foregroundColor;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			// The float is autoboxed and written as a Float object, not with writeFloat.
			out.writeObject(_lineWeight);
			out.writeObject(_foregroundColor);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			// The unboxing cast expects a Float in this slot; a null there throws
			// NullPointerException.
			_lineWeight = (float) in.readObject();
			_foregroundColor = (Color) in
					.readObject();
		}

	}

	/**
	 * Appends a line width and two colors after the shape values, with the width boxed as a Float
	 * like the line weight.
	 */
	static class MarkupRectangle extends MarkupShape {

		private static final long serialVersionUID = 1L;

		public MarkupRectangle() {
		}

		private float _lineWidth;
		private Color _foregroundColor;
		private Color _backgroundColor;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_lineWidth);
			out.writeObject(_foregroundColor);
			out.writeObject(_backgroundColor);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_lineWidth = (float) in.readObject();
			_foregroundColor = (Color) in
					.readObject();
			_backgroundColor = (Color) in.readObject();
		}

	}

	/**
	 * Keeps the shape list and a map from anchor keys to shape lists.
	 */
	static class MarkupState implements Externalizable {

		private static final long serialVersionUID = 1L;

		public MarkupState() {
		}

		public List<MarkupShape> _markupShapes;

		/**
		 * A shape listed both here and in the shape list is written once and shared through a
		 * back-handle, so after reading both refer to the same instance.
		 */
		public Map<Object, List<MarkupShape>> _anchors;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			this._markupShapes = (List<MarkupShape>) in.readObject();
			this._anchors = (Map<Object, List<MarkupShape>>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._markupShapes);
			out.writeObject(this._anchors);
		}

	}

	/**
	 * Holds column naming, the property it shows, its position, flags and a color criteria model.
	 */
	static class ColumnDefinition implements Externalizable, Cloneable {

		private static final long serialVersionUID = 8974562L;

		public ColumnDefinition() {
		}

		private String _columnName;
		private String _propertyName;
		/**
		 * The -1 initializer holds only for objects built in code; reading replaces it with the
		 * saved int.
		 */
		private int _desiredIndex = -1;
		private String _propertyCategory;
		private boolean _enabled;
		private CriteriaModel _colorCriteriaModel;

		private boolean _hideContent;

		private boolean _useAbbreviatedColumnName;
		private String _abbreviatedColumnName;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			this._columnName = (String) in.readObject();
			this._propertyName = (String) in.readObject();
			this._desiredIndex = in.readInt();
			this._propertyCategory = (String) in.readObject();
			this._enabled = in.readBoolean();

			this._colorCriteriaModel = (CriteriaModel) in.readObject();
			// The abbreviated name is read before the hide and abbreviation flags, matching
			// writeExternal but not the declaration order.
			this._abbreviatedColumnName = (String) in.readObject();
			this._hideContent = in.readBoolean();
			this._useAbbreviatedColumnName = in.readBoolean();
		}

		@Override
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
	 * Appends one custom field string after the base column values.
	 */
	static class CustomColumnDefinition extends ColumnDefinition {

		private static final long serialVersionUID = 73232683428092395L;

		public CustomColumnDefinition() {
		}

		private String _customField;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_customField = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_customField);
		}

	}

	/**
	 * A single map of schedule order managers keyed by arbitrary objects.
	 */
	static class SchedOrderCoordinator implements Externalizable {

		private static final long serialVersionUID = 1L;

		public SchedOrderCoordinator() {
		}

		private Map<Object, SchedOrderManager> _schedOrderMgrs;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_schedOrderMgrs);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The object read is passed through AuroraUtil.cast before it is assigned to the map
			// field.
			_schedOrderMgrs = (Map<Object, SchedOrderManager>) AuroraUtil
					.cast(in.readObject());
		}

	}

	/**
	 * A list of filtered steps and the index of the current step.
	 */
	static class SchedOrderManager implements Externalizable {

		private static final long serialVersionUID = 2102294363331634022L;

		public SchedOrderManager() {
		}

		protected List<FilteredSchedStep> _schedSteps = new ArrayList<FilteredSchedStep>();

		/**
		 * Written and read as a primitive int, so it cannot be null.
		 */
		protected int _currentStep = 0;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			this._schedSteps = (List<FilteredSchedStep>) in.readObject();
			this._currentStep = in.readInt();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._schedSteps);
			out.writeInt(this._currentStep);
		}
	}

	/**
	 * A step made of a descriptor, an optional classification and a criteria coordinator.
	 */
	static class FilteredSchedStep implements Externalizable {

		private static final long serialVersionUID = 3027875799694792065L;

		String _descriptor;
		CriteriaCoordinator _criteria;
		Classification _classification;

		public FilteredSchedStep() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			this._descriptor = (String) in.readObject();
			// the classification may be absent, in which case the criteria follows directly
			Object temporary = in
					.readObject();
			// With a stream of descriptor then coordinator, the coordinator lands here, the
			// classification becomes null and only two objects are read for the step.
			if (temporary != null
					&& !(temporary instanceof Classification)) {
				this._classification = null;
				this._criteria = (CriteriaCoordinator) temporary;
			} else {
				// With a classification or a null in this slot, the next object in the stream is
				// the criteria.
				this._classification = (Classification) temporary;
				this._criteria = (CriteriaCoordinator) in.readObject();
			}
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._descriptor);
			// Always writes all three values, with a null classification written explicitly, so
			// the output always has the three-value form.
			out.writeObject(this._classification);
			out.writeObject(this._criteria);
		}
	}

	/**
	 * A name and a primitive match-all flag.
	 */
	static class Classification implements Externalizable {

		private static final long serialVersionUID = 8140156363929656936L;

		public Classification() {
		}

		private String _name;

		private boolean _matchAll;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeBoolean(_matchAll);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_name = (String) in.readObject();
			_matchAll = in.readBoolean();
		}
	}

	/**
	 * Extends HibernateRoot rather than UIStatePacket, so its stream starts with the id and then
	 * the coordinator.
	 */
	static class MedResEditTabStatePacket extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = -9207843327973236998L;

		public MedResEditTabStatePacket() {
		}

		private SchedOrderCoordinator _schedOrderCoord;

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
	 * Adds no data, so its stream matches AssignmentGroup's.
	 */
	static class CallSchedAssignmentGroup extends AssignmentGroup {

		public CallSchedAssignmentGroup() {
		}

		private static final long serialVersionUID = -2341030237687666533L;

	}

	/**
	 * Holds an id, type name, mode, parameters, classification, strength and exception, with the
	 * id as a primitive int.
	 */
	static class Guideline implements Externalizable {

		public static final long serialVersionUID = 7606288347195057122L;

		public Guideline() {

		}

		private String _savedTypeName;
		private Object _strength;
		private Object _exception = null;
		private int _id = -1;
		private Object _schedulingMode;
		private Classification _classification = null;
		Map<String, Object> _savedParameters;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The id is read first as an int, and the remaining values follow as objects in the
			// same order as writeExternal.
			_id = in.readInt();
			_savedTypeName = (String) in.readObject();
			_schedulingMode = in
					.readObject();
			_savedParameters = (Map<String, Object>) in.readObject();
			_classification = (Classification) in.readObject();
			_strength = in.readObject();
			_exception = in.readObject();
		}

		@Override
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
	 * A DateFormat subclass whose formatting and parsing both throw, so its instances only carry
	 * serialized state, including the backing format, by the default mechanism.
	 */
	static class GlobalDateFormat_Serializable extends DateFormat {

		private static final long serialVersionUID = 7006303101497212338L;

		public GlobalDateFormat_Serializable() {

		}

		private DateFormat _backingFormat;

		@Override
		public StringBuffer format(Date date, StringBuffer toAppendTo,
				FieldPosition fieldPosition) {
			// Throws UnsupportedOperationException for every call, so this format cannot be used
			// to format dates.
			throw new UnsupportedOperationException();
		}

		@Override
		public Date parse(String source, ParsePosition pos) {
			throw new UnsupportedOperationException();
		}
	};

	/**
	 * A SimpleDateFormat subclass whose extra parser list is written by the default mechanism
	 * along with the inherited state.
	 */
	static class AlternativeParserDateFormat_Serializable extends SimpleDateFormat {

		private static final long serialVersionUID = 3387608207637278081L;

		public AlternativeParserDateFormat_Serializable() {

		}

		/**
		 * The list of SimpleDateFormat parsers is serialized by default serialization with the
		 * rest of the object.
		 */
		private final List<SimpleDateFormat> _parsers = new ArrayList<SimpleDateFormat>();

	}

	/**
	 * The base of every HibernateRoot subclass in this file; its single boxed id is the first
	 * value in each of their streams.
	 */
	@ConvertedClass(value = "com.drarator.aurora.database.HibernateRoot")
	static class HibernateRoot implements Externalizable {

		public HibernateRoot() {
		}

		private static final long serialVersionUID = -7323849622419895932L;
		/**
		 * A boxed Long, so the id may be null and is written as an object.
		 */
		private Long _id;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_id);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			this._id = (Long) in.readObject();
		}
	}

	/**
	 * Stores a tile edge length and a pattern enum, with the int written as a boxed Integer
	 * object.
	 */
	@ConvertedClass(value = "com.drarator.aurora.ui.plugins.plot.component.FillPattern")
	static class FillPattern implements Externalizable {

		private static final long serialVersionUID = 4276821909674264281L;

		public FillPattern() {
		}

		private int _tileEdgeLength;
		private com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern _pattern;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// Uses writeObject for the int, so the reader must unbox with readObject rather than
			// call readInt.
			out.writeObject(_tileEdgeLength);
			out.writeObject(_pattern);

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Unboxes the Integer read here; a null in this slot would throw NullPointerException.
			_tileEdgeLength = (int) in.readObject();
			_pattern = (com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern) in.readObject();
		}
	}

	/**
	 * Carries one property chain string.
	 */
	@ConvertedClass(value = "com.drarator.aurora.ui.plugins.plot.component.labels.CustomLabelFunction")
	static class CustomLabelFunction implements Externalizable {

		private static final long serialVersionUID = 123878920730298732L;

		public CustomLabelFunction() {
		}

		private String _propertyChainPassthrough;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_propertyChainPassthrough = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_propertyChainPassthrough);
		}
	}

	/**
	 * A font paired with a primitive int shrink size.
	 */
	@ConvertedClass(value = "com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$FontItem")
	static class FontItem implements Externalizable {

		private static final long serialVersionUID = 1L;

		public FontItem() {
		}

		/**
		 * Stores the given font reference and shrink size directly.
		 */
		public FontItem(Font font, int shrinkFontSize) {
			_font = font;
			_shrinkFontSize = shrinkFontSize;
		}

		private Font _font;
		private int _shrinkFontSize;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_font);
			out.writeInt(_shrinkFontSize);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_font = (Font) in.readObject();
			_shrinkFontSize = in.readInt();
		}
	}

}
