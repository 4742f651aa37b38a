/*
 * Mirrors the stored layout of file-info, preference, plot, editor and session-packet objects as
 * nested classes, so that a saved object graph can be read in one field layout and written back in
 * another. Each readExternal consumes fields in the order the incoming stream holds them, and each
 * writeExternal emits them in the order the outgoing stream needs. Where the two orders differ,
 * the read side either fills the extra fields with fixed values or skips an extra object, and the
 * write side then emits those values in their new slots. Every subclass calls its parent's method
 * before handling its own fields, so a parent's fields always come first in both directions. Some
 * plot states and one packet pass themselves to addConvertible when constructed, and every
 * manipulateSavedInfo here ends up doing nothing.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.conversions.ConvertedClass;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinitionProperties;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;
import com.drarator.boeing.interfaces.cmad.areas.PersistentPosition;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;

import java.awt.Color;
import java.awt.Font;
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
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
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
 * The outer class adds only a no-argument constructor. All of the layout knowledge lives in the
 * nested classes' readExternal and writeExternal pairs, which must agree field by field with the
 * streams they handle.
 */
public class FileConverter_v22_v23 extends FileConverter {

	/**
	 * Java serialization records enum constants by name. A stored PlotType therefore resolves only
	 * if a constant with the same name exists here, and reordering the constants does not change
	 * the stream.
	 */
	public static enum PlotType { 
		PERT, 
		GANTT, 
		SPATIAL, 
		HISTOGRAM, 
	}	
	
	/**
	 * This is the type of QueryFilter._relationType. As with any enum in the stream, each value is
	 * matched by constant name, so renaming or removing a constant makes stored filters that use
	 * it fail to load, while reordering is harmless.
	 */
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
		IS_IN_TOP_PERCENT
	}
	
	/*
	 * Start Shared Classes *****************************************************************************************************
	 */
	static class FileInfo implements Externalizable {
		/**
		 * During deserialization Java compares this value with the serialVersionUID recorded for
		 * the class in the stream and rejects the class if they differ. Every class here keeps its
		 * number fixed for that reason.
		 */
		private static final long serialVersionUID = 7430841734726745969L;
		private String description;
		private Date lastSavedTime;
		private String lastSavedBy;
		private Boolean scheduled;
		private Integer flowTime;
		private Integer jobCount;
		private Integer resourceCount;
		private String fileStatus;
		private String fileType;
		private Set<Pair<Integer, Integer>> controlStationLineNumbers; // program line and plan for schedules
		private String program;
		/**
		 * The two batch-time maps are only passed through: they are read from the incoming stream
		 * and written back unchanged, and nothing else uses them.
		 */
		@SuppressWarnings("unused")
		private Map<Pair<Integer, Integer>,
			ShaiCalendar> _batchCreateModTimes;

		@SuppressWarnings("unused")
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchUpdateModTimes;

		/**
		 * _timeZone is never read from the stream. readExternal sets it to a fixed zone ID so that
		 * writeExternal has a value for the slot the written layout places between lastSavedBy and
		 * scheduled.
		 */
		private String _timeZone;
		public FileInfo() {
			super();
		}
		/**
		 * Reads the incoming layout in this order: five objects, then the scheduled flag (possibly
		 * after one extra object), then the three counts, the line-number set, the program and the
		 * two batch-time maps. A single slip in this order shifts every later field and usually
		 * ends in a ClassCastException.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			description = (String)in.readObject();
			fileStatus = (String)in.readObject();
			fileType = (String)in.readObject();
			lastSavedTime = (Date)in.readObject();
			lastSavedBy = (String)in.readObject();
			// The time zone is not stored in this version
			_timeZone = "PST8PDT";
			// An extra object may precede the scheduled flag
			Object next = in.readObject();
			// Reads one object ahead. If it is null or a Boolean, it is taken as the scheduled
			// flag itself. Anything else is discarded and the next object is the flag. Example: a
			// String followed by Boolean.TRUE yields scheduled == true, while a Boolean.FALSE in
			// the first position yields false and nothing is skipped.
			if ( next == null || next instanceof Boolean ) {
				scheduled = (Boolean)next;
			} else {
				scheduled = (Boolean)in.readObject();
			}			
			flowTime = (Integer)in.readObject();
			jobCount = (Integer)in.readObject();
			resourceCount = (Integer)in.readObject();
			// The cast is to HashSet, so a set stored with any other Set class fails here with a
			// ClassCastException, even though the field is declared only as Set.
			controlStationLineNumbers = (HashSet<Pair<Integer, Integer>>)in.readObject();
			program = (String)in.readObject();
			_batchCreateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>)in.readObject();
			_batchUpdateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>)in.readObject();
		}

		/**
		 * Writes the outgoing layout, which differs from what readExternal consumed: _timeZone
		 * goes in after lastSavedBy, and no extra object comes before scheduled. ModelInfo appends
		 * its own fields after this method returns, so this order also fixes where those fields
		 * land.
		 */
		public void writeExternal(ObjectOutput stream)	throws IOException {
			stream.writeObject(description);
			stream.writeObject(fileStatus);
			stream.writeObject(fileType);
			stream.writeObject(lastSavedTime);
			stream.writeObject(lastSavedBy);
			stream.writeObject(_timeZone);
			stream.writeObject(scheduled);
			stream.writeObject(flowTime);
			stream.writeObject(jobCount);
			stream.writeObject(resourceCount);
			stream.writeObject(controlStationLineNumbers);
			stream.writeObject(program);
			stream.writeObject(_batchCreateModTimes);
			stream.writeObject(_batchUpdateModTimes);
		}
	}
	
	/**
	 * Extends the FileInfo record. The parent's fields come first in both directions, then name,
	 * modelId, idDispenserCounter and the user list, in that exact order. Reading and writing
	 * agree here, so only the FileInfo part changes shape.
	 */
	static class ModelInfo extends FileInfo {
		private static final long serialVersionUID = -5513771332751214725L;
		private Long modelId;
		private String name;
		private Integer idDispenserCounter;
		private List<String> currentUsers;

		public ModelInfo() { super(); }

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(modelId);
			out.writeObject(idDispenserCounter);
			out.writeObject(currentUsers);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			name = (String)in.readObject();
			modelId = (Long)in.readObject();
			idDispenserCounter = (Integer)in.readObject();
			currentUsers = (List <String>)in.readObject();
		}
	}
	
	/**
	 * Stores three nested preference objects as whole objects, so each one's own readExternal or
	 * writeExternal runs inside this stream in turn. A null in any slot is written as null and
	 * read back as null.
	 */
	static class UserPreferences implements Externalizable {
		private static final long serialVersionUID = -1589661450186064948L;
		
		private SelectedPreferences selectedPrefs;
		private PassivePreferences passivePrefs;
		private AnalysisPreferences analysisPrefs;
		
		public UserPreferences() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(selectedPrefs);
			out.writeObject(passivePrefs);
			out.writeObject(analysisPrefs);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			selectedPrefs = (SelectedPreferences)in.readObject();
			passivePrefs = (PassivePreferences)in.readObject();
			analysisPrefs = (AnalysisPreferences)in.readObject();
		}		
	}
	
	/**
	 * Mixes object slots with primitive slots. The two IoStrategy values go through writeObject,
	 * the two frequencies as raw ints and the flag as a raw boolean. readExternal must use the
	 * matching typed reads, or every later byte is misread.
	 */
	static class SelectedPreferences implements Externalizable {
		private static final long serialVersionUID = 299345328643993672L;
		private IoStrategy saveDestination;
		private IoStrategy loadSource;
		private int schedulingProgressFrequency;
		private int schedulingUpdateFrequency;
		private boolean capacityEditorCalendric;

		public SelectedPreferences() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(saveDestination);
			out.writeObject(loadSource);
			out.writeInt(schedulingProgressFrequency);
			out.writeInt(schedulingUpdateFrequency);
			out.writeBoolean(capacityEditorCalendric);
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			saveDestination = (IoStrategy)in.readObject();
			loadSource = (IoStrategy)in.readObject();
			schedulingProgressFrequency = in.readInt();
			schedulingUpdateFrequency = in.readInt();
			capacityEditorCalendric = in.readBoolean();
		}
	}
	
	/**
	 * Holds window and print state. The elements of the recent-file list are RecentFile objects,
	 * which use default serialization rather than Externalizable.
	 */
	static class PassivePreferences implements Externalizable {
		private static final long serialVersionUID = -8006836360296418516L;

		private List<RecentFile> _recentFiles;
		/**
		 * Because this value is stored with writeObject, whatever concrete
		 * PrintRequestAttributeSet class is held must itself be serializable for a write to
		 * succeed.
		 */
		private PrintRequestAttributeSet _printAttributes;
		private String _psName;
		private Rectangle _windowBounds;
		private boolean _maximized;

		public PassivePreferences() {
			super();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_recentFiles);
			out.writeObject(_printAttributes);
			out.writeObject(_psName);
			out.writeObject(_windowBounds);
			out.writeBoolean(_maximized);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_recentFiles = (List<RecentFile>)in.readObject();
			_printAttributes = (PrintRequestAttributeSet)in.readObject();
			_psName = (String)in.readObject();
			_windowBounds = (Rectangle)in.readObject();
			_maximized = in.readBoolean();
		}
	}
	
	/**
	 * Both methods are empty, so this class contributes no field data of its own. Only its class
	 * descriptor appears in the stream, and a read has nothing to restore.
	 */
	static class AnalysisPreferences implements Externalizable {
		private static final long serialVersionUID = 1L;

		public AnalysisPreferences() { super(); }

		public void writeExternal(ObjectOutput out) throws IOException {
			;
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			;
		}
	}
	
	/**
	 * Uses default Java serialization. The runtime writes the non-static, non-transient fields and
	 * matches them by field name on reading, so _fileName and _strategy must keep those names and
	 * compatible types for existing entries to load.
	 */
	static class RecentFile implements Serializable {
		private static final long serialVersionUID = 5117906655823120L;

		// Null fileName means empty entry
		private String _fileName;
		private IoStrategy _strategy;
		
		@SuppressWarnings("unused")
		public RecentFile() {
			super();
		}
	}
	
	/**
	 * The super calls handle whatever HibernateRoot stores first. Then come the name, the user
	 * name and the packet list. Each packet is a UIStatePacket subclass that externalizes itself,
	 * so the whole session record nests those packet records.
	 */
	static class UISessionState extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = -7310059376976808227L;
		
		@SuppressWarnings("unused")
		private List<UIStatePacket> _sessionPackets;
		
		private String _name;
		private String _userName;

		public UISessionState() {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_name = (String)in.readObject();
			_userName = (String)in.readObject();
			_sessionPackets = (List<UIStatePacket>)in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_userName);
			out.writeObject(_sessionPackets);
		}
	}
	
	/**
	 * Holds the screen point and the polylines for one entry. It is the value type of
	 * PertPlotState.positionMap, keyed there by Identifier.
	 */
	static class PersistentGuiActivityData implements Externalizable {
		private static final long serialVersionUID = -5150861440018658538L;

		Point point;
		List<PolylineEntry> polylines;
		
		public PersistentGuiActivityData( ) {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(point);
			out.writeObject(polylines);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			point = (Point)in.readObject();
			polylines = (List<PolylineEntry>)in.readObject();
		}
	}
	
	/**
	 * Pairs an element reference with its list of points. Both are stored as objects, in the same
	 * order in both directions.
	 */
	static class PolylineEntry implements Externalizable {
		private static final long serialVersionUID = -32837370398379L;
		
		public ElementRepresentative _representative;
		public List<Point> _points;
		
		public PolylineEntry() {
			super();
		}		
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_representative = (ElementRepresentative)in.readObject();
			_points = (List<Point>)in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_representative);
			out.writeObject(_points);
		}		
	}
	
	/**
	 * Base class of every plugin and tab state here. Every subclass calls these methods before its
	 * own, so the class name and tab title are always the first two objects in any plugin-state
	 * record.
	 */
	static class UIPluginState implements Externalizable {
		private static final long serialVersionUID = 3382707703367559707L;

		/**
		 * The canonical name of the class of the plugin whose state this represents
		 */
		public String _className;
		public String _tabTitle;
		
		public UIPluginState() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_className);
			out.writeObject(_tabTitle);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_className = (String)in.readObject();
			_tabTitle = (String)in.readObject();
		}
	}

	/**
	 * Adds the fields shared by all plots after the plugin record: the criteria model, the label
	 * manager, the plot definition, the markup state and the legend state. PERT, temporal, Gantt,
	 * spatial, histogram and ergonomic states all build on this record.
	 */
	static class SchedulingPlotState extends UIPluginState {
		private static final long serialVersionUID = -4793816713699165983L;

		/*
		 * Broadly useful plot attributes
		 */
		public CriteriaModel criteria;
		/**
		 * The label manager and the plot definition start as null on construction, but
		 * readExternal always assigns both, so after a read they hold whatever the stream stored,
		 * including null.
		 */
		public LabelManager manager = null;
		public DefaultPlotDefinition definition = null;
		
		/**
		 * The last markup state that the plot should be initialized with
		 */
		protected MarkupState markupState;

		protected PlotLegendState plotLegendState;

		public SchedulingPlotState() {
			super();
		}

		/**
		 * Reads in the same order as writeExternal. Because subclasses read after this returns,
		 * adding or removing a slot here would shift every PERT, Gantt, spatial and histogram
		 * field that follows.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			criteria = (CriteriaModel)in.readObject();
			manager = (LabelManager)in.readObject();
			definition = (DefaultPlotDefinition)in.readObject();
			markupState = (MarkupState)in.readObject();
			plotLegendState = (PlotLegendState)in.readObject();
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
	 * Adds the PERT-specific fields after the scheduling-plot record: the position map, two raw
	 * doubles, a raw boolean, the halo criteria model, a raw boolean, a raw int and the constraint
	 * display settings.
	 */
	static class PertPlotState extends SchedulingPlotState {
		private static final long serialVersionUID = 7671755558449026126L;

		/*
		 * Pert plot specific attributes
		 */
		public Map<Identifier, PersistentGuiActivityData> positionMap;  // Polyline positions on screen
		public double xScale;								 // Last x scale to be displayed on screen
		public double yScale;								 // Last y scale to be displayed on screen
		public boolean allFlows;						 // Last flow state - true if PERT contained all flows
		/**
		 * A second criteria model that is separate from the inherited criteria field. It is paired
		 * with the raw haloCmIsSynched flag that directly follows it in the stream.
		 */
		public CriteriaModel haloCriteriaModel;
		public boolean haloCmIsSynched;
		
		public int minContextDepth;
		
		public ConstraintDisplayConfiguration _constraintConfiguration;
		
		/**
		 * Unfortunate required no-args constructor
		 */
		public PertPlotState( ) {
			super();
		}

		/**
		 * The primitive reads match the writes in type and sequence. At this level the read and
		 * written layouts agree, so a PERT state passes through with its own fields unchanged.
		 * Only nested objects such as _constraintConfiguration change shape.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			positionMap = (Map<Identifier, PersistentGuiActivityData>)in.readObject();
			xScale = in.readDouble();
			yScale = in.readDouble();
			allFlows = in.readBoolean();
			haloCriteriaModel = (CriteriaModel)in.readObject();
			haloCmIsSynched = in.readBoolean();
			minContextDepth = in.readInt();
			_constraintConfiguration = (ConstraintDisplayConfiguration)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(positionMap);
			out.writeDouble(xScale);
			out.writeDouble(yScale);
			out.writeBoolean(allFlows);
			out.writeObject(haloCriteriaModel);
			out.writeBoolean(haloCmIsSynched);
			out.writeInt(minContextDepth);
			out.writeObject(_constraintConfiguration);
		}
	}

	/**
	 * Appends only the grouping data after the whole PERT record. Everything PertPlotState reads
	 * must therefore be consumed before this object can be found.
	 */
	static class BoeingPertPlotState extends PertPlotState {
		private static final long serialVersionUID = -1655232784990119937L;

		public EntityGroupingData _entityGroupingData;
		
		public BoeingPertPlotState() {
			super();
		}		

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_entityGroupingData = (EntityGroupingData)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_entityGroupingData);
		}		
	}
	
	/**
	 * Holds one map from Identifier to group number, stored as a single object.
	 */
	static class EntityGroupingData implements Externalizable {		
		private static final long serialVersionUID = -990429233880543233L;
		
		private Map<Identifier, Integer> _groupMap;
		
		public EntityGroupingData() {
		}	
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_groupMap = (Map<Identifier, Integer>)in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_groupMap);
		}
	}
	
	/**
	 * LabelManager and LabelConfiguration point at each other: the manager holds a list of labels,
	 * and each label holds its manager. Java serialization writes an object it has already written
	 * as a back-reference handle, so this cycle is stored once and restored with the same shared
	 * instances.
	 */
	static class LabelManager extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 4962534722087445657L;
		private LinkedList<LabelConfiguration> labels;
		/**
		 * tipObject is read without a cast, so it may be of any serializable class the stream
		 * names, including null.
		 */
		private Object tipObject;
		private String name;
		private String userName;

		public LabelManager() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(userName);
			out.writeObject(labels);
			out.writeObject(tipObject);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			name = (String)in.readObject();
			userName = (String)in.readObject();
			labels = (LinkedList<LabelConfiguration>)in.readObject();
			tipObject = in.readObject();
		}
	}
	
	/**
	 * Each label writes its owning manager first, then four raw doubles, then the function-object
	 * list, the two alignment enums and the font list.
	 */
	static class LabelConfiguration extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = -9136545327678213592L;
		private double x, y, width, height;
		private List<Object> fnObjects;
		private Alignment align;
		private VAlignment valign;
		private LabelManager manager;
		private List<Font> _fonts;
		
		public LabelConfiguration() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(manager);
 			// All four values are doubles with no type check, so reading them in an order other
 			// than x, y, width, height would silently swap values instead of failing.
 			out.writeDouble(x);
 			out.writeDouble(y);
 			out.writeDouble(width);
 			out.writeDouble(height);
 			out.writeObject(fnObjects);
 			out.writeObject(align);
 			out.writeObject(valign);
 			out.writeObject(_fonts);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			manager = (LabelManager)in.readObject();
 			x = in.readDouble();
 			y = in.readDouble();
 			width = in.readDouble();
 			height = in.readDouble();
 			fnObjects = (List<Object>)in.readObject();
 			align = (Alignment)in.readObject();
 			valign = (VAlignment)in.readObject();
 			_fonts = (List<Font>)in.readObject();
		}
	}
	
	/**
	 * Holds one map from a string key to an inclusion flag, stored as a single object.
	 */
	static class PlotLegendState implements Externalizable {
		private static final long serialVersionUID = 1L;
		
		public Map<String, Boolean> _inclusionData;
		
		public PlotLegendState() { super(); }

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {			
			_inclusionData = (Map<String, Boolean>)in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_inclusionData);
		}
	}
	
	/**
	 * Reads six flags and the per-type map, but writes two more flags after the map. The two extra
	 * values come from final fields: one is copied from the live ConstraintDisplayConfiguration's
	 * DEFAULT_SHOW_CONSTRAINT_NOTES constant and the other is always false. Every written record
	 * therefore ends with the same two values.
	 */
	static class ConstraintDisplayConfiguration implements Externalizable {
		private static final long serialVersionUID = 8938930839L;
		
		private boolean _spatialTypeEnabled;
		private boolean _temporalTypeEnabled;
		private boolean _sameResourceTypeEnabled;
		private boolean _dummyTypeEnabled;
		private boolean _onlyShowSelectedConstraints;
		private boolean _highlightSelectedConstraints;
		private Map<String, SingleConstraintDisplayConfiguration> _configurations;
		/**
		 * This field is final and has an initializer, so its value is set at construction and
		 * readExternal cannot change it. Every written record carries whatever that constant
		 * holds.
		 */
		private final boolean _showConstraintNotes = com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration.DEFAULT_SHOW_CONSTRAINT_NOTES;
		private final boolean _onlyShowNotesForSelectedConstraints = false;
		
		public ConstraintDisplayConfiguration( ) { 
			super();
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {			
			_spatialTypeEnabled = in.readBoolean();
			_temporalTypeEnabled = in.readBoolean();
			_sameResourceTypeEnabled = in.readBoolean();
			_dummyTypeEnabled = in.readBoolean();
			_onlyShowSelectedConstraints = in.readBoolean();
			_highlightSelectedConstraints = in.readBoolean();
			_configurations = (Map<String, SingleConstraintDisplayConfiguration>)in.readObject();
		}
		/**
		 * Example of the size change: the read side consumes six booleans and one object, while
		 * this side emits six booleans, the object and two more booleans. The fields of a subclass
		 * therefore land after those two extra flags in the written record.
		 */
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
	 * The stream order is color, display string and then the enabled flag, which differs from the
	 * declaration order. The layout is defined by the methods, not by the declarations.
	 */
	static class SingleConstraintDisplayConfiguration implements Externalizable {
		private static final long serialVersionUID = -21898958590L;
		
		private Color _color;
		private boolean _enabled;
		private String _displayString;
		
		public SingleConstraintDisplayConfiguration() {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_color = (Color)in.readObject();
			_displayString = (String)in.readObject();
			_enabled = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_color);
			out.writeObject(_displayString);
			out.writeBoolean(_enabled);
		}
	}
	
	/**
	 * Its two flags follow the parent's record. In the read stream they come directly after the
	 * configuration map; in the written stream they come after the parent's two added note flags.
	 * The defaults of true apply only until readExternal overwrites both.
	 */
	static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration {
		private static final long serialVersionUID = -1289028392083L;
		
		private boolean _rightAngleLinks = true;
		private boolean _intergroupLinksVisible = true;
		
		public GanttConstraintDisplayConfiguration( ) { 
			super();
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_rightAngleLinks = in.readBoolean();
			_intergroupLinksVisible = in.readBoolean();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_rightAngleLinks);
			out.writeBoolean(_intergroupLinksVisible);
		}
	}

	/**
	 * Adds one raw double, msPerPixel, after the scheduling-plot record. The Gantt, spatial,
	 * histogram and ergonomic states all read it before their own fields.
	 */
	static class TemporalPlotState extends SchedulingPlotState {
		private static final long serialVersionUID = 5410140249579880258L;

		public double msPerPixel;

		public TemporalPlotState() {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			msPerPixel = in.readDouble();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeDouble(msPerPixel);
		}
	}
	
	/**
	 * Here the read and written layouts differ. ySpacing and yHeight are not in the read stream,
	 * but they are written as two doubles between yScale and displayMode.
	 */
	static class GanttPlotState extends TemporalPlotState implements Convertible {
		private static final long serialVersionUID = 8897829471700607294L;

		/*
		 * Gantt plot specific attributes
		 */	
		private GanttConfiguration config;
		private double yScale;
		private double ySpacing;
		private double yHeight;
		@SuppressWarnings("unused")
		private GanttPlotLogic.DisplayMode displayMode;
		@SuppressWarnings("unused")
		private Map positionMap;
		
		public ConstraintDisplayConfiguration _constraintConfiguration;
		
		/**
		 * Deserialization builds the object with this no-argument constructor before readExternal
		 * runs. addConvertible therefore receives the object while all of its fields are still
		 * unset.
		 */
		public GanttPlotState() {
			super();
			addConvertible(this);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			config = (GanttConfiguration)in.readObject();
			yScale = in.readDouble();
			// Spacing and height are not stored in this version; use defaults
			ySpacing = 13;
			// Whatever spacing was in use, every converted Gantt state is therefore written with
			// ySpacing 13.0 and yHeight 10.0.
			yHeight = 10;
			// The display mode and the raw positionMap are only carried from the read stream to
			// the written one.
			displayMode = (GanttPlotLogic.DisplayMode)in.readObject();
			positionMap = (Map)in.readObject();
			_constraintConfiguration = (ConstraintDisplayConfiguration)in.readObject();
		}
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

		/**
		 * Overrides a method of the Convertible contract with an empty body. No field is adjusted
		 * after reading, so the state is written exactly as it was read, plus the two fixed values
		 * above.
		 */
		@Override
		public void manipulateSavedInfo() {
		}
	}
	
	/**
	 * Base class of the section descriptors. The header list follows whatever HibernateRoot
	 * stores, and the subclasses add their own fields after it.
	 */
	static class GanttSectionDescriptor extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 7104556626730231369L;

		private List<String> _headers;
		
		public GanttSectionDescriptor( ) { 
			super();
		}		

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_headers = (List<String>)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_headers);
		}		
	}
	
	/**
	 * Adds no fields and inherits both methods, so its record is identical to
	 * GanttSectionDescriptor's. Only the class recorded in the stream differs.
	 */
	static class CombinedSectionDescriptor extends GanttSectionDescriptor implements Externalizable {
		private static final long serialVersionUID = 7762000859656129666L;
		public CombinedSectionDescriptor( ) { 
			super();
		}		
	}
	
	/**
	 * Appends one criteria coordinator after the header list.
	 */
	static class CriteriaSectionDescriptor extends GanttSectionDescriptor implements Externalizable {
		private static final long serialVersionUID = 5720800093765070227L;
		
		private CriteriaCoordinator _criteria;
		
		public CriteriaSectionDescriptor() {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_criteria = (CriteriaCoordinator)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_criteria);
		}
	}
	
	/**
	 * _savedSections and _userName take part in neither method. After a read they keep their
	 * initial null values, and nothing is written for them.
	 */
	static class GanttConfiguration extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = -8934890340893453783L;

		public List<GanttSectionDescriptor> _sections = null;
		public List<GanttSectionDescriptor> _savedSections = null;
		public boolean _combined = false;
		public boolean _showFullSummary;
		public boolean _showConditionalSummaries;
		public List<CriteriaCoordinator> _conditionalSummaries;
		public boolean _cascadeSummaries;
		public SummarizedJobDisplayMode _summarizedDisplayMode;

		public String _name;
		public String _userName;
		
		public GanttConfiguration( ) { 
			super();
		}		

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_name = (String)in.readObject();
			_sections = (List<GanttSectionDescriptor>)in.readObject();
			// Objects and primitives alternate in a fixed pattern: name, sections, three raw
			// flags, the summaries list, one raw flag and then the display mode. writeExternal
			// follows the same pattern.
			_combined = in.readBoolean();
			_showFullSummary = in.readBoolean();
			_showConditionalSummaries = in.readBoolean();
			_conditionalSummaries = (List<CriteriaCoordinator>)in.readObject();
			_cascadeSummaries = in.readBoolean();
			_summarizedDisplayMode = (SummarizedJobDisplayMode)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_sections);
			out.writeBoolean(_combined);
			out.writeBoolean(_showFullSummary);
			out.writeBoolean(_showConditionalSummaries);
			out.writeObject(_conditionalSummaries);
			out.writeBoolean(_cascadeSummaries);
			out.writeObject(_summarizedDisplayMode);
		}
	}
	
	/**
	 * _offset is a boxed Double stored with writeObject, so unlike a primitive slot it can be
	 * stored and restored as null.
	 */
	static class GanttAxisLocation implements Externalizable {
		private static final long serialVersionUID = 1L;
		
		StripePosition _position;
		Double _offset;
		
		public GanttAxisLocation() {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_position = (StripePosition)in.readObject();
			_offset = (Double)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_position);
			out.writeObject(_offset);
		}
	}	
	
	/**
	 * _positionInSection is an int array stored as a single object. Arrays are serialized together
	 * with their length, so an array of any length, including zero, is restored as it was written.
	 */
	static class StripePosition implements Externalizable {
		private static final long serialVersionUID = 1L;
		
		private GanttSectionDescriptor _sectionDesc; 
		private int[] _positionInSection;
		
		public StripePosition() { 
			super();
		}		

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_sectionDesc = (GanttSectionDescriptor)in.readObject();
			_positionInSection = (int[])in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_sectionDesc);
			out.writeObject(_positionInSection);
		}
	}
	
	/**
	 * The three link flags follow the entire split-tab record, which itself ends with two nested
	 * plugin states. The flags are therefore reached only after both nested states have been fully
	 * read.
	 */
	static class SplitPlotState extends SplitAuroraTabState {
		private static final long serialVersionUID = 32475984L;
		
		public boolean _linkAxes = false;
		public boolean _linkCriteria = false;
		public boolean _linkSelection = false;
		
		public SplitPlotState() { 
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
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
	 * Holds two child plugin states, each of which may be any UIPluginState subclass. Each child's
	 * own methods run recursively, so a split can contain another split.
	 */
	static class SplitAuroraTabState extends UIPluginState {
		private static final long serialVersionUID = -798237598L;
		
		public int _orientation = 0;
		public UIPluginState _topState = null;
		public UIPluginState _bottomState = null;
		
		public SplitAuroraTabState() {
			super();
		}

		public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
			super.readExternal(in);
			// The orientation is a raw int between the inherited strings and the two child states.
			// It must be read with readInt to match writeInt.
			_orientation = in.readInt();
			_topState = (UIPluginState)in.readObject();
			_bottomState = (UIPluginState)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeInt(_orientation);
			out.writeObject(_topState);
			out.writeObject(_bottomState);
		}
	}
	
	/**
	 * Adds an assignment page and a raw double yScale after the temporal record. Like
	 * GanttPlotState, it passes itself to addConvertible while its fields are still unset.
	 */
	static class SpatialPlotState extends TemporalPlotState implements Convertible {
		private static final long serialVersionUID = -2695808200712374158L;

		/*
		 * Spatial plot specific attributes
		 */
		public AssignmentPage page;
		private double yScale;
		
		public SpatialPlotState( ) {
			super();
			addConvertible(this);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			page = (AssignmentPage)in.readObject();
			yScale = in.readDouble();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(page);
			out.writeDouble(yScale);
		}

		/**
		 * Empty, so nothing is adjusted after reading. HistogramPlotState's override calls this
		 * method and therefore also changes nothing.
		 */
		@Override
		public void manipulateSavedInfo() {
		}		
	}	
	
	/**
	 * Stores a name and a list of groups. The elements are AssignmentGroup objects or subclasses
	 * of it, and each of them externalizes itself.
	 */
	static class AssignmentPage implements Externalizable {
		private static final long serialVersionUID = 6097399630935103105L;

		private String _name;
		private List<AssignmentGroup> _groups;
		
		public AssignmentPage() {
			super();
		}			

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_groups);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_name = (String)in.readObject();
			_groups = (List<AssignmentGroup>)in.readObject();
		}
	}
	
	/**
	 * Holds an element group followed by two raw ints and a raw double. All three primitives must
	 * be read with the matching typed reads, in the order start, pixel size, specified size.
	 */
	static class AssignmentGroup implements Externalizable {
		private static final long serialVersionUID = 8431265359200160227L;

		private NamedElementGroup _elementGroup;
		private int _start;
		private int _pixelSize;
		private double _specifiedSize;
		
		public AssignmentGroup() {
			super();
		}
		
		public AssignmentGroup( AssignmentGroup model ) {
			// This assigns the reference rather than duplicating the object, so after the copy
			// both groups point at the same NamedElementGroup.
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
			_elementGroup = (NamedElementGroup)in.readObject();
			_start = in.readInt();
			_pixelSize = in.readInt();
			_specifiedSize = in.readDouble();
		}
	}
	
	/**
	 * Overrides both methods only to call the parent, so its stream layout is the AssignmentGroup
	 * layout. Only the class recorded in the stream differs.
	 */
	static class HistogramAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = 7833968571813575114L;
		
		public HistogramAssignmentGroup() {
			super();
		}
		
		public HistogramAssignmentGroup( AssignmentGroup model ) {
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
	 * The page and its cross-reference group point at each other through crossReferenceGroup and
	 * page. Serialization's back-references keep one shared instance of each instead of looping.
	 */
	static class ErgonomicAssignmentPage extends AssignmentPage {
		private static final long serialVersionUID = -2082453060317546804L;

		private ErgonomicAssignmentGroup crossReferenceGroup;
		
		public ErgonomicAssignmentPage() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(crossReferenceGroup);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			crossReferenceGroup = (ErgonomicAssignmentGroup)in.readObject();
		}
	}
	
	static class ErgonomicAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = -5945975910200877387L;

		/**
		 * The back-pointer is marked unused, but it still takes a slot after the AssignmentGroup
		 * fields in both directions.
		 */
		@SuppressWarnings("unused")
		private ErgonomicAssignmentPage page;
		
		public ErgonomicAssignmentGroup() {
			super();
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			page = (ErgonomicAssignmentPage)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(page);
		}
	}
	
	/**
	 * Holds a name followed by a list of element representatives. It is stored as the first slot
	 * of each AssignmentGroup.
	 */
	static class NamedElementGroup implements Externalizable {
		private static final long serialVersionUID = -5766594176675720538L;

		private String _name;
		private List<ElementRepresentative> _representatives;
		
		public NamedElementGroup() {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_name = (String)in.readObject();
			_representatives = (List<ElementRepresentative>)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_representatives);
		}
	}
	
	
	/**
	 * _name and _type are marked unused, but each still takes a slot after the identifier in both
	 * directions, so removing either would misalign the stream.
	 */
	static class ElementRepresentative implements Externalizable {
		private static final long serialVersionUID = -23890839083903L;
		
		private Identifier _id;
		
		@SuppressWarnings("unused")
		private String _name;
		
		@SuppressWarnings("unused")
		private String _type;
		
		public ElementRepresentative() {
			super();
		}
		
		/**
		 * Builds a new Identifier from the wrapper's unique-name value instead of reading one from
		 * a stream. It then copies the descriptive name and the element type from the wrapper.
		 */
		public ElementRepresentative( GuiModelElementWrapper element ) {
			_id = new Identifier();
			_id._id = element.getUniqueName().getValue();
			_name = element.getDescriptiveName();
			_type = element.getElementType();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_id = (Identifier)in.readObject();
			_name = (String)in.readObject();
			_type = (String)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_id);
			out.writeObject(_name);
			out.writeObject(_type);
		}
	}
	
	
	/**
	 * Histogram-specific plot state
	 */
	static class HistogramPlotState extends SpatialPlotState implements Convertible {
		/**
		 * Two untyped function objects follow the spatial record. They are read without casts, so
		 * any serializable class the stream names is accepted for either slot.
		 */
		private static final long serialVersionUID = 4231752076149233400L;

		public Object granularityFunction;
		public Object binningFunction;
		
		public HistogramPlotState() {
			super();
			addConvertible(this);
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			granularityFunction = in.readObject();
			binningFunction = in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(granularityFunction);
			out.writeObject(binningFunction);
		}

		@Override
		public void manipulateSavedInfo() {
			// Calls SpatialPlotState's override, which is empty, so the histogram state is also
			// written exactly as it was read.
			super.manipulateSavedInfo();
		}
	}
	
	/**
	 * Ergonomic-specific plot state
	 */
	static class ErgonomicPlotState extends HistogramPlotState {
		/**
		 * Adds translationFunction last. The full order is the plugin, scheduling, temporal,
		 * spatial and histogram fields, and then this object.
		 */
		private static final long serialVersionUID = 7623394643040032518L;
		
		public Object translationFunction;
		
		public ErgonomicPlotState() { super(); }

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			translationFunction = in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(translationFunction);
		}
	}
	
	/*
	 * Graphing functions
	 */
	@SuppressWarnings("unused")
	static class DailyTranslationFunction extends HibernateRoot {
		/**
		 * This class and the four function classes after it declare only a serialVersionUID and a
		 * constructor. Anything stored for them comes from HibernateRoot.
		 */
		private static final long serialVersionUID = -7913119734003589855L;
		
		public DailyTranslationFunction() { super(); }
	}
	
	@SuppressWarnings("unused")
	static class WeeklyTranslationFunction extends HibernateRoot {
		private static final long serialVersionUID = -3530905242899917127L;
		
		public WeeklyTranslationFunction() { super(); }
	}
	
	@SuppressWarnings("unused")
	static class MonthlyTranslationFunction extends HibernateRoot {
		private static final long serialVersionUID = 814144445366242129L;
		
		public MonthlyTranslationFunction() { super(); }
	}
	
	@SuppressWarnings("unused")
	static class YearlyTranslationFunction extends HibernateRoot {
		private static final long serialVersionUID = -7347517161834962810L;
		
		public YearlyTranslationFunction() { super(); }
	}
	
	@SuppressWarnings("unused")
	static class SumFunction extends HibernateRoot {
		private static final long serialVersionUID = 6825472524763858964L;
		
		public SumFunction() { super(); }
	}	
	
	/**
	 * Editor State Persistence Classes
	 */
	static class TabularEditorState extends UIPluginState {
		private static final long serialVersionUID = -2541343454144247072L;
		
		/**
		 * The editor record holds the plugin fields, then the preferences, the element type as a
		 * string, a raw boolean instance flag and the coordinator map keyed by string.
		 */
		TabularEditorPreferences preferences;
		String elType;
		boolean instance;
		Map <String, CriteriaCoordinator> coordinatorMap;	
		
		public TabularEditorState() {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			preferences = (TabularEditorPreferences)in.readObject();
			elType = (String)in.readObject();
			instance = in.readBoolean();
			coordinatorMap = (Map<String, CriteriaCoordinator>)in.readObject();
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
	 * df is stored with writeObject, so its concrete DateFormat class runs its own serialization
	 * nested inside this record. The three parser flags follow the field map as raw booleans.
	 */
	static class StringParserPreferences extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 5706993385187607710L;
		
		private DateFormat df;
		private Map<String, String> typeFieldMap;
		private boolean detailedNeighbors;
		private boolean detailedRequirements;
		private boolean explodeResourceSets;

		public StringParserPreferences() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(df);
			out.writeObject(typeFieldMap);
			out.writeBoolean(detailedNeighbors);
			out.writeBoolean(detailedRequirements);
			out.writeBoolean(explodeResourceSets);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			df = (DateFormat)in.readObject();
			typeFieldMap = (Map<String, String>)in.readObject();
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
			explodeResourceSets = in.readBoolean();
		}
	}	
	
	/**
	 * Starts with the full StringParserPreferences record. After it come the column map, whose
	 * values wrap lists of ColumnDefinition, and then the name.
	 */
	static class TabularEditorPreferences extends StringParserPreferences implements Externalizable {		
		private static final long serialVersionUID = 546542L;
		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
		private String name;
		
		public TabularEditorPreferences() {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			columnMap =(Map<String, HibernateListWrapper<ColumnDefinition>>)in.readObject();
			name = (String)in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(columnMap);
			out.writeObject(name);
		}
	}
	
	/**
	 * A criteria model and its rules refer to each other: the model lists its rules, and each rule
	 * points back to its model. The shared-reference handling of serialization keeps this cycle
	 * intact.
	 */
	static class CriteriaModel extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 8397288478776667957L;

		private String _name;
		private List<CriteriaRule> _rules;
		
		public CriteriaModel() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_rules);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_name = (String)in.readObject();
			_rules = (List<CriteriaRule>)in.readObject();
		}
	}
	
	/**
	 * Stores the transforms, the coordinator, the owning model and the name, after whatever
	 * HibernateRoot stores. Each transform in turn points back to this rule.
	 */
	static class CriteriaRule extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 9153332787857825987L;
		
		private List<CriteriaTransform> _transforms;
		private CriteriaCoordinator _criteria;
		private CriteriaModel _model;
		private String _name;
		
		public CriteriaRule() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_transforms);
			out.writeObject(_criteria);
			out.writeObject(_model);
			out.writeObject(_name);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_transforms = (List<CriteriaTransform>)in.readObject();
			_criteria = (CriteriaCoordinator)in.readObject();
			_model = (CriteriaModel)in.readObject();
			_name = (String)in.readObject();
		}
	}
	
	/**
	 * Extends ArrayList but, being Externalizable, stores only _regularList and _ruleOne. Elements
	 * added to the list itself are not written, and after a read the list itself is empty.
	 */
	static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable {
		private static final long serialVersionUID = -4307573178973888693L;

		private List<CriteriaRule> _regularList;
		private CriteriaRule _ruleOne;
		
		public SynchedCriteriaRuleList() {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_regularList = (List<CriteriaRule>)in.readObject();
			_ruleOne = (CriteriaRule)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_regularList);
			out.writeObject(_ruleOne);
		}

	}
	
	
	/**
	 * _value is read without a cast, so any serializable value is accepted. _rule refers back to
	 * the rule that owns the transform.
	 */
	static class CriteriaTransform implements Externalizable {
		private static final long serialVersionUID = -4533145966455197576L;
		
		@SuppressWarnings("unused")
		private String _transform;
		
		@SuppressWarnings("unused")
		private Object _value;
		private CriteriaRule _rule;
		
		public CriteriaTransform( ) {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_transform = (String)in.readObject();
			_value = in.readObject();
			_rule = (CriteriaRule)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_transform);
			out.writeObject(_value);
			out.writeObject(_rule);
		}
	}
	
	/**
	 * Stores a name and a list of filter lists, after whatever HibernateRoot stores. It is used by
	 * section descriptors, Gantt summaries, criteria rules, editor maps and edit-tab packets.
	 */
	static class CriteriaCoordinator extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 8112949260501182106L;
		
		private String _name;
		private List<FilterList> _filterLists;
		
		public CriteriaCoordinator() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_filterLists);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_name = (String)in.readObject();
			_filterLists = (List<FilterList>)in.readObject();
		}
	}

	static class FilterList extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 1987896590778879449L;
		
		/**
		 * The filters are BasicFilter objects from the view query package rather than a nested
		 * class here, so their stored layout is defined by that class.
		 */
		private List<BasicFilter> _filters;
		
		public FilterList() {
			super();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_filters);
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_filters = (List<BasicFilter>)in.readObject();
		}
	}

	/**
	 * Stores the property name, a nested ElementProperty record, the relation enum (matched by
	 * name) and a raw active flag, all after whatever HibernateRoot stores.
	 */
	@SuppressWarnings("unused")
	static class QueryFilter extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 3575893259242154089L;

		private String _propName;
		private ElementProperty _prop;
		private QueryRelationType _relationType;
		private boolean _active;
		
		public QueryFilter() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_propName);
			out.writeObject(_prop);
			out.writeObject(_relationType);
			out.writeBoolean(_active);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_propName = (String)in.readObject();
			_prop = (ElementProperty)in.readObject();
			_relationType = (QueryRelationType)in.readObject();
			_active = in.readBoolean();
		}
	}
	
	@SuppressWarnings("unused")
	static class AuxDescriptor implements Externalizable {
		private static final long serialVersionUID = -7041563929850474694L;
		
		/**
		 * The type comes before the name in both directions.
		 */
		protected String type;
		protected String name;
		
		public AuxDescriptor() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(type);
			out.writeObject(name);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			type = (String)in.readObject();
			name = (String)in.readObject();
		}
	}	
	
	/**
	 * Uses private writeObject and readObject hooks instead of Externalizable. The int id is boxed
	 * and written as an Integer object, so the stream holds a full Integer rather than a raw int.
	 */
	static class Identifier implements Serializable {
		protected int _id;

		public static final long serialVersionUID = 509729589L;
		
		public Identifier() {
			super();
		}

		private void writeObject(ObjectOutputStream stream) throws IOException {
			stream.writeObject(_id);
		}
		/**
		 * A ClassNotFoundException is caught and printed, which leaves _id at 0 instead of failing
		 * the read. An IOException still propagates to the caller.
		 */
		private void readObject(ObjectInputStream stream) throws IOException {
			try {
				_id = (Integer)stream.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores five slots in this order: name, type, a raw aggregate flag, an untyped value and a
	 * BitSet. The value accepts any serializable object.
	 */
	static class ElementProperty implements Externalizable {
		private static final long serialVersionUID = 440734921L;
		
		private String _name;
		private String _type;
		private boolean _isAggregate;
		private Object _value;
		private BitSet _bitSet; 
		
		public ElementProperty() {
			super();
		}
		
		/**
		 * Copies each field through the getters of the model's ElementProperty, so this class can
		 * be filled from a live property as well as from a stream.
		 */
		public ElementProperty(com.drarator.aurora.model.ElementProperty prop) {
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
			_name = (String)stream.readObject();
			_type = (String)stream.readObject();
			_isAggregate = stream.readBoolean();
			_value = stream.readObject();
			_bitSet = (BitSet)stream.readObject();
		}
	}
	
	/**
	 * Generic type parameters are erased at runtime, so the casts to T and R check nothing. An
	 * element of the wrong type shows up only later, when a caller uses it as the expected type.
	 */
	static class Pair<T, R> implements Externalizable {
		private static final long serialVersionUID = -8077011947916753062L;

		private T first;
		private R second;
		
		public Pair() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(first);
			out.writeObject(second);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			first = (T)in.readObject();
			second = (R)in.readObject();
		}
	}
	
	/**
	 * The stream order is resource id, option element id, start, end, quantity, offset, spatial
	 * flag and schedule id, which differs from the declaration order. All eight are objects, so
	 * any of them may be null.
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
		
		public ResourceAssignment() {
			super();
		}	

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_resourceId = (Identifier)in.readObject();
			_resourceOptionElementId = (Identifier)in.readObject();
			_startDate = in.readObject();
			_endDate = in.readObject();
			_quantity = (Double)in.readObject();
			_offset = (Double)in.readObject();
			_isSpatial = (Boolean)in.readObject();
			_schedId = (Identifier)in.readObject();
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
	
	/*
	 * End Shared Classes *****************************************************************************************************
	 */
	
	/*
	 * Save and Load Packets
	 */
	static abstract class UIStatePacket implements Externalizable {
		/**
		 * Declares only this constructor, so every concrete packet has to supply both
		 * Externalizable methods itself.
		 */
		public UIStatePacket() {
			super();
		}
	}
	
	static class UIPluginStatePacket extends UIStatePacket implements Convertible {
		public static final long serialVersionUID = -3846199006249814299L;
		
		/**
		 * Holds a list of plugin states, each of which may be any UIPluginState subclass. Each
		 * element externalizes its own nested record.
		 */
		private List<UIPluginState> _stateList;

		public UIPluginStatePacket() {
			super();
			// Passed to addConvertible while _stateList is still null, because readExternal runs
			// after construction.
			addConvertible(this);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_stateList = (List<UIPluginState>)in.readObject();
		} 
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_stateList);
		}

		@Override
		public void manipulateSavedInfo() {
		}
	}
	
	/**
	 * Packet that contains the individual tab states of a MainSchedulingTabStatePacket on the tab level
	 */
	static class MainSchedulingTabState extends UIPluginState {
		private static final long serialVersionUID = 3798023L;
		
		/**
		 * The wrapped plugin state follows the tab's own class name and title. It may be any
		 * UIPluginState subclass and is read recursively.
		 */
		public UIPluginState _pluginState;
		
		public MainSchedulingTabState() {
			super();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_pluginState);
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_pluginState = (UIPluginState)in.readObject();
		}
	}
	
	static class EditTabStatePacket extends UIStatePacket {
		public static final long serialVersionUID = 2509748528488958036L;
		
		/**
		 * The packet's whole record is this list of criteria coordinators, stored as a single
		 * object.
		 */
		private List<CriteriaCoordinator> _coords;

		public EditTabStatePacket() {
			super();
		}		
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {			
			_coords = (List<CriteriaCoordinator>)in.readObject();
		}
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject(_coords);
		}
	}
	
	static class CmadImportStatePacket extends UIStatePacket {
		public static final long serialVersionUID = 9194457745430403395L;
		
		@SuppressWarnings("unused")
		private CmadTaskImportRequest _importRequest;
		@SuppressWarnings("unused")
		private BackloadStatePacket _backloadState;

		public CmadImportStatePacket() {
			super();
		}		
		
		/**
		 * Reads only the import request. writeExternal then adds a BackloadStatePacket whose two
		 * option lists are empty, so the written packet holds one more object than the packet that
		 * was read.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {			
			_importRequest = (CmadTaskImportRequest)in.readObject();
			// The backload state is not stored in this version
			_backloadState = new BackloadStatePacket();
		}
		public void writeExternal( ObjectOutput out ) throws IOException {
			out.writeObject(_importRequest);
			out.writeObject(_backloadState);
		}
	}
	
	public static class BackloadStatePacket implements Externalizable {
		private static final long serialVersionUID = -3821977895315893304L;
		
		/**
		 * Both lists start empty through their field initializers, and readExternal replaces them
		 * with the stored lists, which may be null.
		 */
		protected List<String> _selectedIpOptions = new ArrayList<String>( );
		protected List<String> _selectedSoiOptions = new ArrayList<String>( );

		public BackloadStatePacket() {
			super();
		}	
		
		public void readExternal(ObjectInput in) throws IOException,	ClassNotFoundException {
			_selectedIpOptions = (List<String>)in.readObject();
			_selectedSoiOptions = (List<String>)in.readObject();			
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_selectedIpOptions);
			out.writeObject(_selectedSoiOptions);
		}
	}
	
	/*
	 * Start CMAD Import Save/Load Data Classes
	 */
	static class CmadTaskImportRequest implements Externalizable {
		private static final long serialVersionUID = 3322967811076033524L;
		
		@SuppressWarnings("unused")
		private String _program;
		@SuppressWarnings("unused")
		private Integer _lineNumber;
		@SuppressWarnings("unused")
		private Integer _durCalcLineNumber;
		@SuppressWarnings("unused")
		private String _model;
		private int _gapBridgeMode;
		@SuppressWarnings("unused")
		private boolean _autoCreateJobs;
		@SuppressWarnings("unused")
		private List<Integer> _selectedStations;
		@SuppressWarnings("unused")
		private List<Integer> _targetStations;
		@SuppressWarnings("unused")
		private List<Integer> _durCalMethods;
		@SuppressWarnings("unused")
		private List<String> _selectedPositions;
		@SuppressWarnings("unused")
		private List<ControlCodeRequest> _selectedPersistentPositions;
		@SuppressWarnings("unused")
		private List<CmadJobAttribute> _selectedAttributes;
		@SuppressWarnings("unused")
		private boolean _singleIpImport;
		@SuppressWarnings("unused")
		private String _specificJobNumber;
		@SuppressWarnings("unused")
		private Integer _specificDurCalcPlan;
		/**
		 * _jobCategory, _jobStatusFilter and _skillCodeImport are never read. They keep null, an
		 * empty list and false, and writeExternal appends them after the fifteen fields that were
		 * read.
		 */
		protected String _jobCategory;
		protected List<String> _jobStatusFilter = new ArrayList<String>( );
		protected boolean _skillCodeImport = false;

		
		public CmadTaskImportRequest() {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_program = (String)in.readObject();
			_lineNumber = (Integer)in.readObject();
			_durCalcLineNumber = (Integer)in.readObject();
			_model = (String)in.readObject();
			// The gap-bridge mode and the two flags are raw primitives between object slots.
			// Reading any of them with readObject would misalign every field that follows.
			_gapBridgeMode = in.readInt();
			_autoCreateJobs = in.readBoolean();
			_selectedStations = (List<Integer>)in.readObject();
			_targetStations = (List<Integer>)in.readObject();
			_durCalMethods = (List<Integer>)in.readObject();
			_selectedPositions = (List<String>)in.readObject();
			_selectedPersistentPositions = (List<ControlCodeRequest>)in.readObject();
			_selectedAttributes = (List<CmadJobAttribute>)in.readObject();
			_singleIpImport = in.readBoolean();
			_specificJobNumber = (String)in.readObject();
			_specificDurCalcPlan = (Integer)in.readObject();
		}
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
			// The trailing order is the status filter list, then the skill-code flag, then the
			// category, which is not their declaration order. A reader of the written layout must
			// follow this sequence.
			out.writeObject(_jobStatusFilter);
			out.writeBoolean(_skillCodeImport);
			out.writeObject(_jobCategory);
		}
	}
	
	static class ControlCodeRequest implements Externalizable {
		private static final long serialVersionUID = -792862783022647397L;
		
		/**
		 * Stored as a raw int, followed by the list of positions and the selected option enum.
		 */
		@SuppressWarnings("unused")
		private int _controlCodeName;
		@SuppressWarnings("unused")
		private List<PersistentPosition> _selPositions;
		@SuppressWarnings("unused")
		private PosOption _selectedOption;
		
		/**
		 * Like every enum in the stream, PosOption values are matched by constant name.
		 */
		public enum PosOption { NONE, ALL, SELECT };
		
		public ControlCodeRequest( ) {
			super();
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_controlCodeName = in.readInt();
			_selPositions = (List<PersistentPosition>)in.readObject();
			_selectedOption = (PosOption)in.readObject();			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeInt(_controlCodeName);
			out.writeObject(_selPositions);
			out.writeObject(_selectedOption);
		}
	}

	/*
	 * Filing Conversion Specific Classes Definitions
	 */
	static class DefaultDefinitions implements Externalizable {
		static final long serialVersionUID = -4080804465491699148L;
		
		/**
		 * A single map of configuration data with untyped values, stored as one object.
		 */
		private Map<String, Object> _configurationData;

		public DefaultDefinitions() {
			super();
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_configurationData);
		}

		@SuppressWarnings("unused")
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			_configurationData = (Map<String, Object>)stream.readObject();
		}
	}
	
	static class DefaultScheduleDefinition implements Externalizable {
		static final long serialVersionUID = -4289520412110294516L;

		/**
		 * The property map is the entire record. BroadcastingScheduleDefinition and
		 * DefaultPlotDefinition add no fields, so all three classes store the same layout and
		 * differ only in the recorded class.
		 */
		protected PropertyMap _propertyMap;
		
		public DefaultScheduleDefinition( ) {
			super();
		}		
		
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        	_propertyMap = (PropertyMap)in.readObject();
        }
        public void writeExternal(ObjectOutput out) throws IOException {
        	out.writeObject(_propertyMap);
        }
	}
	
	@SuppressWarnings("unused")
	static class BroadcastingScheduleDefinition extends DefaultScheduleDefinition { 
        static final long serialVersionUID = 2238345477298932217L;

        public BroadcastingScheduleDefinition() { 
        	super();
        }
	}
	
	/**
	 * Read as SchedulingPlotState.definition. It implements PlotDefinitionProperties, but it
	 * stores nothing beyond the inherited property map.
	 */
	@SuppressWarnings("unused")
	static class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements PlotDefinitionProperties { 
        static final long serialVersionUID = -6615425892661366244L;

        public DefaultPlotDefinition() { 
        	super();
        }
	}

	static class PropertyMap implements Externalizable {    
		/**
		 * Maps property names to nested ElementProperty records, stored as a single object.
		 */
		Map<String, ElementProperty> _properties;

        public static final long serialVersionUID = 1972854960L;
        
        public PropertyMap() {
        	super();
        }
        
    	public void writeExternal(ObjectOutput stream) throws IOException {
    		stream.writeObject(_properties);
    	}

     	@SuppressWarnings("unused")
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
    		_properties = (Map<String, ElementProperty>)stream.readObject();
    	}
	}
	
	/**
	 * Has the same stored layout as PropertyMap; only the class recorded in the stream differs.
	 */
	@SuppressWarnings("unused")
	static class LinkedPropertyMap extends PropertyMap {
        private static final long serialVersionUID = 1L;

        public LinkedPropertyMap() { super(); }
	}
	
	static class ColumnDefinition implements Externalizable, Cloneable  {

		private static final long serialVersionUID = 8974562L;
		
		@SuppressWarnings("unused")
		private String _columnName;
		@SuppressWarnings("unused")
		private String _propertyName;
		/**
		 * Starts at -1 on construction, but readExternal always overwrites it with the stored int.
		 */
		@SuppressWarnings("unused")
		private int _desiredIndex = -1;
		@SuppressWarnings("unused")
		private String _propertyCategory;
		private boolean _enabled;
		/**
		 * _id is absent from both methods, so it never reaches the stream and is null after a
		 * read.
		 */
		private transient Long _id;
		
		
		public ColumnDefinition() {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_columnName = (String)in.readObject();
			_propertyName = (String)in.readObject();
			_desiredIndex = in.readInt();
			_propertyCategory = (String)in.readObject();
			_enabled = in.readBoolean();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_columnName);
			out.writeObject(_propertyName);
			out.writeInt(_desiredIndex);
			out.writeObject(_propertyCategory);
			out.writeBoolean(_enabled);
		}
	}
	
	/**
	 * Uses DateFormat's default serialization instead of Externalizable. The runtime therefore
	 * restores the inherited calendar and number-format fields together with _backingFormat.
	 * Formatting and parsing throw UnsupportedOperationException, so instances of this class serve
	 * only as stored data.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat")
	static class GlobalDateFormat_Serializable extends DateFormat {
		private static final long serialVersionUID = 7006303101497212338L;
		@SuppressWarnings("unused")
		private DateFormat _backingFormat;
		
		public GlobalDateFormat_Serializable( ) {
			super();
		}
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
	 * Its SimpleDateFormat fields and _parsers can be restored by default serialization. Its
	 * writeObject, however, throws UnsupportedOperationException, so serializing an instance of
	 * this class fails.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat")
	static class AlternativeParserDateFormat_Serializable extends SimpleDateFormat {
		private static final long serialVersionUID = 3387608207637278081L;
		@SuppressWarnings("unused")
		private final List<SimpleDateFormat> _parsers = new ArrayList<SimpleDateFormat>();
		
		public AlternativeParserDateFormat_Serializable( ) {
			super();
		}

		private void writeObject(java.io.ObjectOutputStream stream) throws IOException {
			throw new UnsupportedOperationException();
		}
	}
	
	public FileConverter_v22_v23( ) {
		super( );
	}

}
