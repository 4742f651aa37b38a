/*
 * Mirrors the externalized layout of saved file info, user preferences, UI session and plot state,
 * criteria filters and import requests as nested types, each of which reads its fields in
 * readExternal in exactly the order its writeExternal emits them. Subclasses always call the
 * superclass method first, so every stream holds base-class fields before subclass fields, and a
 * nested object is read by whichever type the stream names for it. Types that implement
 * Convertible hand themselves to addConvertible, either from their constructor or, for
 * DefaultScheduleDefinition, once its property map has been read, so that manipulateSavedInfo can
 * be run on them. The only non-empty manipulateSavedInfo is DefaultPlotDefinition's, which swaps a
 * stored PlotType constant for a plot type object. LabelConfiguration, FileInfo and
 * CmadTaskImportRequest read data in a shape that differs from what they write.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinitionProperties;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.util.ShaiCalendar;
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
 * Holds every mirrored type as a nested class and adds nothing else to FileConverter; the nested
 * types reach the converter only through the static addConvertible calls.
 */
public class FileConverter_v23_v24 extends FileConverter{

	/**
	 * Stream order is the int code name, then the position list, then the PosOption. The int is a
	 * primitive write, so it must be read back with readInt and not readObject, or every later
	 * value falls out of step.
	 */
	static class ControlCodeRequest implements Externalizable {
		
		private static final long serialVersionUID = -792862783022647397L;
		
		/**
		 * Java serialization stores enum constants by name, so renaming NONE, ALL or SELECT stops
		 * existing streams from reading, while reordering them does not.
		 */
		public enum PosOption{NONE, ALL, SELECT};
	
		private int _controlCodeName;
		private List<PersistentPosition> _selPositions;
		private PosOption _selectedOption;

		public ControlCodeRequest() {}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_controlCodeName = in.readInt();
			// The cast is unchecked because of erasure, so a list holding some other element type
			// is accepted here and only fails where an element is used.
			_selPositions = (List<PersistentPosition>)in.readObject();
			_selectedOption = (PosOption)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeInt(_controlCodeName);
			out.writeObject(_selPositions);
			out.writeObject(_selectedOption);
		}
	}
	
	
	/**
	 * DefaultPlotDefinition.convertPlotType turns these stored constants into plot config objects,
	 * and every constant needs a case there or the conversion yields null.
	 */
	public enum PlotType {
		PERT,
		GANTT,
		SPATIAL,
		HISTOGRAM
	}
	
	/**
	 * QueryFilter is the only type here that refers to this enum. Because constants are stored by
	 * name, reading a filter whose relation is missing from this list fails.
	 */
	enum QueryRelationType
	{
		EQUALS,LESS_THAN,LESS_THAN_OR_EQUAL_TO,GREATER_THAN,GREATER_THAN_OR_EQUAL_TO,
		NOT_EQUAL,CONTAINS,DOES_NOT_CONTAIN,MATCHES,IDS_CONTAIN,STARTS_WITH,ENDS_WITH,
		ASSIGNMENTS_CONTAIN,ASSIGNMENTS_MATCH_CRITERIA,REQUIREMENTS_CONTAIN,REQUIREMENTS_MATCH_CRITERIA,
		LIST_LENGTH_EQUAL,TIME_BEFORE,TIME_AFTER,
		CONSTRAINTS_INCLUDE,CONSTRAINT_PRED_INCLUDE,CONSTRAINT_SUCC_INCLUDE,
		CONSTRAINTS_MATCH_CRITERIA,CONSTRAINT_PRED_MATCH_CRITERIA,CONSTRAINT_SUCC_MATCH_CRITERIA,
		CONSTRAINT_OF_TYPE,CONSTRAINT_ANY,CONSTRAINT_PRED_ANY,CONSTRAINT_SUCC_ANY,
		CONSTRAINT_PROPERTIES_MATCH_CRITERIA,ANY_CONFLICT,RESOURCE_CONFLICT,CONSTRAINT_CONFLICT,
		ANY_CONFLICT_WITH,RESOURCE_CONFLICT_WITH,CONSTRAINT_CONFLICT_WITH,
		USER_ATTRIBUTES_EQUALS,USER_ATTRIBUTES_LESS_THAN,USER_ATTRIBUTES_GREATER_THAN,
		USER_ATTRIBUTES_NOT_EQUAL,USER_ATTRIBUTES_CONTAINS,USER_ATTRIBUTES_STARTS_WITH,
		USER_ATTRIBUTES_MATCHES,USER_ATTRIBUTES_ENDS_WITH,
		FLOW_PROPERTY_EQUALS,FLOW_PROPERTY_LESS_THAN,FLOW_PROPERTY_GREATER_THAN,FLOW_PROPERTY_NOT_EQUAL,
		MATCHES_CRITERIA, HAS_STATUS, DOES_NOT_HAVE_STATUS, IS_IN_TOP_PERCENT
	}

	/**
	 * Both read and write follow the order description, status, type, save time, saver, time zone,
	 * scheduled flag, flow time, job and resource counts, station line numbers, program and the
	 * two batch time maps. That order differs from the field declaration order, so go by the
	 * methods and not the fields.
	 */
	static class FileInfo implements Externalizable {

		private static final long serialVersionUID = 7430841734726745969L;
		private String _description;
		private Date _lastSavedTime;
		private String _lastSavedBy;
		private Boolean _scheduled;
		private Integer _flowTime;
		private Integer _jobCount;
		private Integer _resourceCount;
		private String _fileStatus;
		private String _fileType;
		private Set<Pair<Integer,Integer>> _controlStationLineNumbers;
		private String _program;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchCreateModTimes;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchUpdateModTimes;
		private String _timeZone;

		public FileInfo() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The first six values are all objects, so a null string or date is stored and read
			// back as null.
			_description = (String) in.readObject();
			_fileStatus = (String) in.readObject();
			_fileType = (String) in.readObject();
			_lastSavedTime = (Date)in.readObject();  
			_lastSavedBy = (String)in.readObject();
			_timeZone = (String) in.readObject();
			// a non-null, non-Boolean entry here is skipped and the flag is read from the next object
			Object next = in.readObject();
			// writeExternal emits only the flag, so after one round trip the extra entry is gone
			// and later reads take this first branch.
			if(next == null || next instanceof Boolean)
				_scheduled = (Boolean)next;
			else {
				_scheduled = (Boolean)in.readObject();
			}
			_flowTime = (Integer)in.readObject();
			_jobCount = (Integer)in.readObject();
			_resourceCount =  (Integer)in.readObject();
			// The cast names HashSet while the field is a Set, so any other Set implementation in
			// the stream throws ClassCastException here.
			_controlStationLineNumbers = (HashSet<Pair<Integer,Integer>>)in.readObject();
			_program = (String) in.readObject();
			_batchCreateModTimes = (Map<Pair<Integer, Integer>,ShaiCalendar>)in.readObject();
			_batchUpdateModTimes = (Map<Pair<Integer, Integer>,ShaiCalendar>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_description);
			stream.writeObject(_fileStatus);
			stream.writeObject(_fileType);
			stream.writeObject(_lastSavedTime);
			stream.writeObject(_lastSavedBy);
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
	 * Appends name, model id, id counter and current users after all FileInfo fields. super must
	 * run first in both directions so that the FileInfo block comes before them.
	 */
	static class ModelInfo extends FileInfo {

		private static final long serialVersionUID = -5513771332751214725L;

		private Long modelId;
		private String name;
		private Integer idDispenserCounter;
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

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			name = (String)in.readObject(); // name
			modelId = (Long)in.readObject();// model id
			idDispenserCounter = (Integer)in.readObject(); // id dispenser
			currentUsers = (List<String>)in.readObject();
		}
	}
	
	
	/**
	 * Holds three preference groups, each written as its own object, so each group's class comes
	 * from the stream and a null group is stored as null.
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
			out.writeObject(selectedPrefs);
			out.writeObject(passivePrefs);
			out.writeObject(analysisPrefs);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			selectedPrefs = (SelectedPreferences) in.readObject();
			passivePrefs = (PassivePreferences) in.readObject();
			analysisPrefs = (AnalysisPreferences) in.readObject();
		}
		
	}
	
	/**
	 * The two IoStrategy values are objects, followed by two ints and a boolean written as
	 * primitives. readExternal must use readInt and readBoolean for those, or every later value
	 * shifts.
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

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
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
	 * _maximized is the trailing primitive. The print attribute set and window bounds are written
	 * as whole objects through their own serialization.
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
			_recentFiles = (List<RecentFile>) in.readObject();
			_printAttributes = (PrintRequestAttributeSet) in.readObject();
			_psName = (String) in.readObject();
			_windowBounds = (Rectangle) in.readObject();
			_maximized = in.readBoolean();
		}
	}
	
	/**
	 * Writes and reads no data of its own, which keeps the two methods aligned, yet it still takes
	 * one object slot in the UserPreferences stream.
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
	 * Uses default Java serialization instead of Externalizable, so its two fields are stored by
	 * name and its own no-argument constructor does not run on read.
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
	 * After the HibernateRoot block it reads name, user name and the packet list. Each packet is a
	 * UIStatePacket subclass chosen by the class recorded in the stream.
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
	 * Pairs a point with its list of polylines. Both are written as whole objects, so a null point
	 * or a null list is stored and read back as null.
	 */
	static class PersistentGuiActivityData implements Externalizable {

		private static final long serialVersionUID = -5150861440018658538L;
		Point point;
		List<PolylineEntry> polylines;
		
		public PersistentGuiActivityData() {
		}
		
		@Override
		public void writeExternal(java.io.ObjectOutput out) throws IOException {
			out.writeObject(point);
			out.writeObject(polylines);
		}
		
		@Override
		public void readExternal(java.io.ObjectInput in) throws IOException,
				ClassNotFoundException {
			point = (Point) in.readObject();
			polylines = (List<PolylineEntry>) in.readObject();
		}
	}
	
	/**
	 * Stream order is the representative, then the point list.
	 */
	static class PolylineEntry implements Externalizable {

		private static final long serialVersionUID = -32837370398379L;

		public ElementRepresentative _representative;
		public List<Point> _points;

		public PolylineEntry() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_representative = (ElementRepresentative) in.readObject();
			_points = (List<Point>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_representative);
			out.writeObject(_points);
		}
		
	}
	
	/**
	 * Base of every plugin and tab state here, so its class name and tab title come first in every
	 * subclass stream.
	 */
	static class UIPluginState implements Externalizable {
		
		private static final long serialVersionUID = 3382707703367559707L;
		public String _className;
		public String _tabTitle;
		
		public UIPluginState () {
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_className);
			out.writeObject(_tabTitle);
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_className  = (String) in.readObject();
			_tabTitle = (String) in.readObject();
		}
	}
	
	/**
	 * After the base strings it reads criteria, label manager, plot definition, markup state and
	 * legend state. The definition may be any DefaultPlotDefinition subclass, which passes itself
	 * to addConvertible while it is being read.
	 */
	static class SchedulingPlotState extends UIPluginState {

		private static final long serialVersionUID = -4793816713699165983L;
		
		public CriteriaModel criteria;
		public LabelManager manager = null;
		public DefaultPlotDefinition definition = null;
		protected MarkupState markupState;
		protected PlotLegendState plotLegendState;
		
		public SchedulingPlotState() {
			super();
		}
		
		public void readExternal(ObjectInput in) throws java.io.IOException,
				ClassNotFoundException {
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
	 * Adds the position map, two scale doubles, the all-flows flag, a halo criteria model with its
	 * synch flag, the minimum context depth and the constraint display settings. Objects and
	 * primitives are interleaved here, so each value must be read with the call that matches its
	 * write.
	 */
	static class PertPlotState extends SchedulingPlotState {
		private static final long serialVersionUID = 7671755558449026126L;
	
		/**
		 * Identifier overrides neither equals nor hashCode, so a lookup in this map only matches
		 * the exact key objects read from the stream.
		 */
		public Map<Identifier, PersistentGuiActivityData> positionMap;
		public double xScale;
		public double yScale;
		public boolean allFlows;
		public CriteriaModel haloCriteriaModel;
		public boolean haloCmIsSynched;
		public int minContextDepth;
		
		public ConstraintDisplayConfiguration _constraintConfiguration;
		
		public PertPlotState(){}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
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
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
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
	 * Appends the entity grouping data after every PertPlotState field.
	 */
	static class BoeingPertPlotState extends PertPlotState {
		
		public BoeingPertPlotState() {
			super();
		}

		private static final long serialVersionUID = -1655232784990119937L;
		
		public EntityGroupingData _entityGroupingData;
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_entityGroupingData = (EntityGroupingData)in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_entityGroupingData);
		}
	}
	
	/**
	 * Maps element identifiers to group numbers, with the whole map stored as one stream object.
	 */
	static class EntityGroupingData implements Externalizable {

		private static final long serialVersionUID = -990429233880543233L;


		private Map<Identifier, Integer> _groupMap;
		
		public EntityGroupingData() {
			
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_groupMap = (Map<Identifier, Integer>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_groupMap);
		}
	}
	
	/**
	 * Writes name and user name before the label list and the tip object. Each LabelConfiguration
	 * in the list refers back to a manager, and Java serialization writes a shared reference only
	 * once, so on read the configurations get the same manager instance.
	 */
	static class LabelManager extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 4962534722087445657L;

		private LinkedList<LabelConfiguration> labels;

		/**
		 * Read with no cast, so any serializable type stored here is accepted as it is.
		 */
		private Object tipObject;

		private String name;

		private String userName;

		public LabelManager() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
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
	 * After the HibernateRoot block the stream holds the manager, the four geometry doubles, the
	 * function objects, both alignments and the fonts.
	 */
	static class LabelConfiguration extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = -9136545327678213592L;

		private double x;

		private double y;

		private double width;

		private double height;

		private List<Object> fnObjects;

		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align;

		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;

		private LabelManager manager;

		private List<Font> _fonts;

		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap _lineWrap;

		private Object _lineWrapParameter;

		public LabelConfiguration() {
		}

		@Override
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

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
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
			// Reading takes nothing from the stream for line wrap; it sets NONE and a null
			// parameter. writeExternal emits both values, so the block this class writes holds two
			// more objects than the block it reads.
			_lineWrap = com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap.NONE;
			_lineWrapParameter = null;
		}
	}
	
	/**
	 * Keeps a single map from legend entry names to inclusion flags.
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
	 * Six flags, then the per-type configuration map, then two note flags. The map sits between
	 * runs of primitives, so the readBoolean and readObject calls must stay in exactly this
	 * sequence.
	 */
	static class ConstraintDisplayConfiguration implements Externalizable
	{

		private static final long serialVersionUID = 8938930839L;

		private boolean _spatialTypeEnabled;
		private boolean _temporalTypeEnabled;
		private boolean _sameResourceTypeEnabled;
		private boolean _dummyTypeEnabled;
		private boolean _onlyShowSelectedConstraints;
		private boolean _highlightSelectedConstraints;
		private Map<String, SingleConstraintDisplayConfiguration> _configurations;
		private boolean _showConstraintNotes;
		private boolean _onlyShowNotesForSelectedConstraints;
		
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
	 * Stream order is color, display string, enabled, which differs from the declaration order;
	 * the read follows the write, not the fields.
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
	 * Both link flags start as true only on instances that are never read, because readExternal
	 * overwrites them after the base constraint fields.
	 */
	static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration
	{

		private static final long serialVersionUID = -1289028392083L;

		private boolean _rightAngleLinks = true;
		private boolean _intergroupLinksVisible = true;
		
		
		public GanttConstraintDisplayConfiguration()
		{
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			super.readExternal(in);
			
			// These two primitives follow the whole base block, including its two trailing note
			// flags.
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
	 * Adds the milliseconds-per-pixel scale as a double after all SchedulingPlotState fields.
	 */
	static class TemporalPlotState extends SchedulingPlotState {
		
		private static final long serialVersionUID = 5410140249579880258L;
		public double msPerPixel;
		
		public TemporalPlotState() {
			super();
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
	 * Passes itself to addConvertible on construction, and that includes the instance the stream
	 * creates when it reads one. Its manipulateSavedInfo has an empty body.
	 */
	static class GanttPlotState extends TemporalPlotState implements Convertible{

		private static final long serialVersionUID = 8897829471700607294L;
		
		private GanttConfiguration config;
		
		private double yScale;
		private double ySpacing;
		private double yHeight;
		private GanttPlotLogic.DisplayMode displayMode;
		/**
		 * Key and value types are left open, so the map is read back holding whatever the stream
		 * contains.
		 */
		private Map<?, ?> positionMap;
		
		public ConstraintDisplayConfiguration _constraintConfiguration;
		
		public GanttPlotState() {
			FileConverter_v23_v24.addConvertible(this);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			config = (GanttConfiguration)in.readObject();
			yScale = in.readDouble();
			ySpacing = in.readDouble();
			yHeight = in.readDouble();
			displayMode = (GanttPlotLogic.DisplayMode)in.readObject();
			positionMap = (Map<?,?>)in.readObject();
			// The declared type is the base configuration, but the stream may hold a
			// GanttConstraintDisplayConfiguration, whose two extra flags are then read by that
			// subclass.
			_constraintConfiguration = (ConstraintDisplayConfiguration)in.readObject();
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
	 * After the HibernateRoot block it stores only the header list, and subclasses append their
	 * own data after it.
	 */
	static class GanttSectionDescriptor extends HibernateRoot implements
			Externalizable {

		private static final long serialVersionUID = 7104556626730231369L;
		
		private List<String> _headers;
	
		public GanttSectionDescriptor() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_headers = (List<String>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_headers);
		}

	}
	
	/**
	 * Adds no fields, so its stream is the GanttSectionDescriptor layout recorded under its own
	 * class.
	 */
	static class CombinedSectionDescriptor extends GanttSectionDescriptor
			implements Externalizable {

		private static final long serialVersionUID = 7762000859656129666L;

		public CombinedSectionDescriptor() {
		}
	}
	
	/**
	 * Appends one criteria coordinator after the headers.
	 */
	static class CriteriaSectionDescriptor extends GanttSectionDescriptor
			implements Externalizable {

		private static final long serialVersionUID = 5720800093765070227L;
		private CriteriaCoordinator _criteria;
		
		public CriteriaSectionDescriptor() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_criteria = (CriteriaCoordinator)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_criteria);
		}
	}
	
	/**
	 * Stream order after the HibernateRoot block is name, sections, combined flag, two summary
	 * flags, the conditional summary list, the cascade flag and the display mode.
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
	
		public GanttConfiguration() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_name = (String)in.readObject();
			_sections = (List<GanttSectionDescriptor>)in.readObject();
			_combined = in.readBoolean();
			_showFullSummary = in.readBoolean();
			_showConditionalSummaries = in.readBoolean();
			_conditionalSummaries = (List<CriteriaCoordinator>)in.readObject();
			_cascadeSummaries = in.readBoolean();
			_summarizedDisplayMode = (SummarizedJobDisplayMode)in.readObject();
		}

		@Override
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
	 * Holds a stripe position and a boxed Double offset, both written as objects, so either may be
	 * null.
	 */
	static class GanttAxisLocation implements Externalizable {
		
		private static final long serialVersionUID = 1L;
		
		StripePosition _position;
		Double _offset;
		
		public GanttAxisLocation() {
		}

	

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			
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
	 * The int array travels as a single object, so its length is kept and a null array is read
	 * back as null.
	 */
	static class StripePosition implements Externalizable {
	
		private static final long serialVersionUID = 1L;
	
		private GanttSectionDescriptor _sectionDesc;
		private int[] _positionInSection;
		
		public StripePosition() {
		}
		
	
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			
			_sectionDesc = (GanttSectionDescriptor)in.readObject();
			_positionInSection = (int[])in.readObject();
		}
	
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_sectionDesc);
			out.writeObject(_positionInSection);
		}
	
	}
	
	/**
	 * The three link flags follow the whole SplitAuroraTabState block, including both nested child
	 * states.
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
	 * Child states are read through readObject, so each may be any UIPluginState subclass,
	 * including another split state, and its full stream sits inside this one.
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
		
		public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException
		{
			super.readExternal(in);
			
			// The orientation is a primitive int placed between the base strings and the child
			// states.
			_orientation = in.readInt();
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
	 * Appends the assignment page and a y scale after the TemporalPlotState fields, and passes
	 * itself to addConvertible in its constructor.
	 */
	static class SpatialPlotState extends TemporalPlotState implements Convertible 
	{
		private static final long serialVersionUID = -2695808200712374158L;

		public AssignmentPage page;
		private double yScale;

		/**
		 * Subclass constructors run this one first, so HistogramPlotState and ErgonomicPlotState
		 * instances reach addConvertible from here as well as from HistogramPlotState's own call.
		 */
		public SpatialPlotState() {
			FileConverter_v23_v24.addConvertible(this);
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
	 * Stream order is name, then the group list. ErgonomicAssignmentPage appends a cross-reference
	 * group after these.
	 */
	static class AssignmentPage implements Externalizable {
		private static final long serialVersionUID = 6097399630935103105L;

		private String _name;

		private List<AssignmentGroup> _groups;

		public AssignmentPage() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeObject(_name);
			out.writeObject(_groups);
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			
			_name = (String) in.readObject();
			_groups = (List<AssignmentGroup>) in.readObject();
			
		}

	}
	
	/**
	 * Stream order is the element group object, start and pixel size as ints, then the specified
	 * size as a double.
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
		 * Copies the four fields one by one; the element group is shared by reference, not
		 * duplicated.
		 */
		public AssignmentGroup(AssignmentGroup model) {
			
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
				ClassNotFoundException {
			
			_elementGroup = (NamedElementGroup) in.readObject();
			_start = in.readInt();
			_pixelSize = in.readInt();
			_specifiedSize = in.readDouble();
			
		}

	}
	
	/**
	 * Its read and write only delegate to AssignmentGroup, so the layout is identical and only the
	 * class recorded in the stream differs.
	 */
	static class HistogramAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = 7833968571813575114L;

		public HistogramAssignmentGroup() {
			super();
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
	 * Its cross-reference group holds a page, and ErgonomicAssignmentGroup holds a page too, so
	 * the two types can form a cycle. The stream resolves that cycle through shared references.
	 */
	static class ErgonomicAssignmentPage extends AssignmentPage {
		private static final long serialVersionUID = -2082453060317546804L;

		private ErgonomicAssignmentGroup crossReferenceGroup;

		public ErgonomicAssignmentPage() {
			super();
		}

		public void writeExternal(java.io.ObjectOutput out)
				throws java.io.IOException {
			super.writeExternal(out);
			out.writeObject(crossReferenceGroup);
		}

		public void readExternal(java.io.ObjectInput in)
				throws java.io.IOException, ClassNotFoundException {
			super.readExternal(in);
			crossReferenceGroup = (ErgonomicAssignmentGroup) in.readObject();
		}

	}
	
	static class ErgonomicAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = -5945975910200877387L;

		private ErgonomicAssignmentPage page;

		public ErgonomicAssignmentGroup() {
			super();
		}

		public void readExternal(java.io.ObjectInput in)
				throws java.io.IOException, ClassNotFoundException {
			super.readExternal(in);
			page = (ErgonomicAssignmentPage) in.readObject();
		}

		public void writeExternal(java.io.ObjectOutput out)
				throws java.io.IOException {
			super.writeExternal(out);
			out.writeObject(page);
		}

	}
	
	/**
	 * Stream order is the name, then the list of element representatives.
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
			_representatives = (List<ElementRepresentative>) in
					.readObject();
			
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeObject(_name);
			out.writeObject(_representatives);
		}

	}
	
	/**
	 * Stream order is identifier, name, type.
	 */
	static class ElementRepresentative implements Externalizable{
		
		private static final long serialVersionUID = -23890839083903L;
		
		private Identifier _id;
		private String _name;
		private String _type;
		
		public ElementRepresentative()
		{
			
		}
		
		/**
		 * Builds a new identifier from the element's unique name value, then copies the
		 * descriptive name and element type. The element must be non-null, or the first call on it
		 * throws.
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
			_id = (Identifier)in.readObject();
			_name = (String)in.readObject();
			_type = (String)in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_id);
			out.writeObject(_name);
			out.writeObject(_type);
		}
	}
	
	
	/**
	 * Appends the granularity and binning functions after all SpatialPlotState data. Both are read
	 * uncast, so any class the stream names is accepted.
	 */
	static class HistogramPlotState extends SpatialPlotState implements Convertible {

		private static final long serialVersionUID = 4231752076149233400L;

		
		public Object granularityFunction;
		public Object binningFunction;
		
		public HistogramPlotState() {
			// SpatialPlotState's constructor has already passed this instance to addConvertible by
			// the time this line runs, so each histogram state is passed to it twice.
			FileConverter_v23_v24.addConvertible(this);
		}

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
			// Delegates to SpatialPlotState, whose manipulateSavedInfo has an empty body.
			super.manipulateSavedInfo();
		}
	}
	
	/**
	 * Adds an untyped translation function after the histogram data. Through its super chain it
	 * inherits both addConvertible calls.
	 */
	static class ErgonomicPlotState extends HistogramPlotState {
		
		private static final long serialVersionUID = 7623394643040032518L;

		public Object translationFunction;
		
		public ErgonomicPlotState() {
			super();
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
	 * Declares no fields and no serialization methods, so its stream form is whatever
	 * HibernateRoot's own methods write.
	 */
	static class DailyTranslationFunction extends HibernateRoot {
		private static final long serialVersionUID = -7913119734003589855L;

		public DailyTranslationFunction() {
		}
	}
	
	/**
	 * Has the same bare HibernateRoot layout as the daily function and is told apart only by its
	 * class.
	 */
	static class WeeklyTranslationFunction extends HibernateRoot {
		private static final long serialVersionUID = -3530905242899917127L;

		public WeeklyTranslationFunction() {
		}
	}
	
	/**
	 * Has no data beyond HibernateRoot, so only the class recorded in the stream identifies it.
	 */
	static class MonthlyTranslationFunction extends HibernateRoot {


		private static final long serialVersionUID = 814144445366242129L;

		public MonthlyTranslationFunction() {
		}
	}
	
	/**
	 * Like the other translation functions, it adds nothing to the HibernateRoot layout.
	 */
	static class YearlyTranslationFunction extends HibernateRoot {
		private static final long serialVersionUID = -7347517161834962810L;

		public YearlyTranslationFunction() {
		}
	}
	
	/**
	 * Declares no fields of its own, so reading it consumes only HibernateRoot data.
	 */
	static class SumFunction extends HibernateRoot {

		private static final long serialVersionUID = 6825472524763858964L;

		public SumFunction() {
		}
	}
	
	
	/**
	 * After the plugin strings the stream holds the editor preferences, the element type, the
	 * instance flag as a primitive, then a map of criteria coordinators keyed by string.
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
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			preferences = (TabularEditorPreferences)in.readObject();
			elType = (String)in.readObject();
			instance = in.readBoolean();
			coordinatorMap = (Map<String, CriteriaCoordinator>)in.readObject();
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
	 * Writes the DateFormat as a whole serialized object, then the type-field map, then three
	 * flags as primitives.
	 */
	static class StringParserPreferences extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = 5706993385187607710L;

		private DateFormat df;

		private Map<String, String> typeFieldMap;

		private boolean detailedNeighbors;

		private boolean detailedRequirements;

		private boolean explodeResourceSets;

		public StringParserPreferences() {
		}

		

		public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
			super.writeExternal(out);

			out.writeObject(df);
			out.writeObject(typeFieldMap);
			out.writeBoolean(detailedNeighbors);
			out.writeBoolean(detailedRequirements);
			out.writeBoolean(explodeResourceSets);
		}

		public void readExternal(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException {
			super.readExternal(in);

			df = (DateFormat) in.readObject();
			typeFieldMap = (Map<String, String>) in.readObject();
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
			explodeResourceSets = in.readBoolean();
		}

	}

	
	
	/**
	 * The column map and name follow the full StringParserPreferences block, which itself begins
	 * with HibernateRoot's data.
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
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			
			columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>)in.readObject();
			name = (String)in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			
			out.writeObject(columnMap);
			out.writeObject(name);
		}
	}
	
	/**
	 * Rules point back to their model, so writing a model writes each rule, and each rule refers
	 * to the model already in the stream as a back-reference.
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

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			super.readExternal(in);
			
			_name = (String)in.readObject();
			_rules = (List<CriteriaRule>)in.readObject();
		}
	}
	
	/**
	 * Stream order after the HibernateRoot block is transforms, criteria coordinator, owning
	 * model, name.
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

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			super.readExternal(in);
			
			_transforms = (List<CriteriaTransform>)in.readObject();
			_criteria = (CriteriaCoordinator)in.readObject();
			_model = (CriteriaModel)in.readObject();
			_name = (String)in.readObject();
		}
	}

	
	/**
	 * Although this class extends ArrayList, its read and write handle only _regularList and
	 * _ruleOne. Externalizable stores no superclass state on its own, so elements added to the
	 * list itself are not written.
	 */
	static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule>
	implements Externalizable
	{
		private static final long serialVersionUID = -4307573178973888693L;
		
		private List<CriteriaRule> _regularList;
		// special rule
		// this is the first rule in the regular criteria
		// and is kept synced with the master criteria list
		private CriteriaRule _ruleOne;
		
		public SynchedCriteriaRuleList()
		{
			
		}
		
		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException
		{
			_regularList = (List<CriteriaRule>)in.readObject();
			_ruleOne = (CriteriaRule)in.readObject();
		}
	
		public void writeExternal(ObjectOutput out)
		    	throws IOException
		{
			out.writeObject(_regularList);
			out.writeObject(_ruleOne);
		}

	}

	
	/**
	 * Stream order is the transform name, an uncast value, then the owning rule, which links back
	 * to a rule already present in the stream.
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

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			_transform = (String)in.readObject();
			_value = in.readObject();
			_rule = (CriteriaRule)in.readObject();	
		}
  
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_transform);
			out.writeObject(_value);
			out.writeObject(_rule);
		}
		
	}
	
	
	/**
	 * A name and a list of filter lists. Rules, section descriptors, Gantt summaries and tabular
	 * editor maps here all hold this type.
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

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			super.readExternal(in);
			_name = (String)in.readObject();
			_filterLists = (List<FilterList>)in.readObject();
		}
	}
	
	
	/**
	 * Typed as a list of the application's BasicFilter, but erasure lets the stream supply any
	 * element class.
	 */
	static class FilterList extends HibernateRoot implements Externalizable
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

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			super.readExternal(in);
			_filters = (List<BasicFilter>)in.readObject();
		}
		
	}
	
	/**
	 * Stream order after the HibernateRoot block is property name, element property, relation
	 * type, then the active flag as a primitive.
	 */
	static class QueryFilter extends HibernateRoot implements Externalizable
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
	 * Stream order is type, then name, both strings.
	 */
	static class AuxDescriptor implements Externalizable {

		private static final long serialVersionUID = -7041563929850474694L;
		protected String type;
		protected String name;

		public AuxDescriptor() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(type);
			out.writeObject(name);

		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			type = (String) in.readObject();
			name = (String) in.readObject();

		}
	}
	/**
	 * Uses private writeObject and readObject hooks instead of Externalizable, and stores the int
	 * as a boxed Integer object rather than as a primitive.
	 */
	static class Identifier implements Serializable
	{
		
		protected int _id;
		
		public static final long serialVersionUID = 509729589L;
		
		
		
		public Identifier()
		{
			
		}
		
		/**
		 * No defaultWriteObject call is made here, and readObject makes no matching default call,
		 * so the boxed value written here is the only data in the stream.
		 */
		private void writeObject(ObjectOutputStream stream)
				throws IOException
		{
			stream.writeObject(_id);
		}
		
		private void readObject(ObjectInputStream stream)
				throws IOException 
		{
			try {
				// The cast unboxes, so a null in the stream throws NullPointerException. If the
				// class is not found, the trace is printed and _id keeps its default of 0.
				_id = (Integer) stream.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Stream order is name, type, the aggregate flag as a primitive, the uncast value, then the
	 * bit set.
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
		
		/**
		 * Copies the five values from a model property exactly as its getters return them.
		 */
		public ElementProperty(com.drarator.aurora.model.ElementProperty prop)
		{
			_name = prop.getName();
			_type = prop.getType();
			_isAggregate = prop.isAggregate();
			_value = prop.getValue();
			_bitSet = prop.getBitSet();
		}
		
		public void writeExternal( ObjectOutput stream ) throws IOException
		{
			stream.writeObject(_name);
			stream.writeObject(_type);
			stream.writeBoolean(_isAggregate);
			stream.writeObject(_value);
			stream.writeObject(_bitSet);
			
		}
		
		public void readExternal( ObjectInput stream )
				throws IOException,ClassNotFoundException
		{
			
			_name = (String) stream.readObject();
			_type = (String) stream.readObject();
			_isAggregate = stream.readBoolean();
			_value = stream.readObject();
			_bitSet = (BitSet)stream.readObject();
			
		}
	}
	
	/**
	 * Both halves are read with unchecked casts, and erasure means no type check happens at this
	 * point.
	 */
	static class Pair<T, R> implements Externalizable {

		private static final long serialVersionUID = -8077011947916753062L;

		private T first;

		private R second;

		public Pair() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(first);
			out.writeObject(second);
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			first = (T) in.readObject();
			second = (R) in.readObject();
		}

	}

	/**
	 * The stream starts with the two identifiers, then start, end, quantity, offset, spatial flag
	 * and schedule id, an order unlike the field declarations. Start and end are read uncast as
	 * Object.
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
		
		public void readExternal( ObjectInput in )
				throws IOException, ClassNotFoundException 
		{
			_resourceId = (Identifier)in.readObject();
			_resourceOptionElementId = (Identifier)in.readObject();
			_startDate = in.readObject();
			_endDate = in.readObject();
			_quantity = (Double)in.readObject();
			_offset = (Double)in.readObject();
			_isSpatial = (Boolean)in.readObject();
			_schedId = (Identifier) in.readObject();
	
		}
		
		public void writeExternal(ObjectOutput out)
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
	 * Abstract base with no stream data; each packet subclass writes only its own fields.
	 */
	static abstract class UIStatePacket implements Externalizable
	{
		public UIStatePacket()
		{
			
		}
	}
	
	/**
	 * Holds a list of plugin states. Its constructor runs before readExternal, so the packet
	 * reaches addConvertible before any Gantt or spatial state inside its list does.
	 */
	static class UIPluginStatePacket extends UIStatePacket implements Convertible
	{
		
		public static final long serialVersionUID = -3846199006249814299L;
		private List<UIPluginState> _stateList;
		
		public UIPluginStatePacket()
		{
			addConvertible(this);
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_stateList = (List<UIPluginState>)in.readObject();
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
	 * Wraps one nested plugin state after the base title strings.
	 */
	static class MainSchedulingTabState extends UIPluginState {

		private static final long serialVersionUID = 3798023L;

		public UIPluginState _pluginState;
		
		public MainSchedulingTabState() {
			super();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException {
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
	 * Carries only a list of criteria coordinators.
	 */
	static class EditTabStatePacket extends UIStatePacket 
	{

		public static final long serialVersionUID = 2509748528488958036L;
		
		private List<CriteriaCoordinator> _coords;
		
		public EditTabStatePacket()
		{
			
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_coords = (List<CriteriaCoordinator>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_coords);
		}
	}
	
	/**
	 * Stream order is the import request, then user name, then name.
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

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_importDefinition = (CmadTaskImportRequest)in.readObject();
			_userName = (String)in.readObject();
			_name = (String)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_importDefinition);
			out.writeObject(_userName);
			out.writeObject(_name);
		}
	}
	
	/**
	 * Stream order is the import request, then the backload state.
	 */
	static class CmadImportStatePacket extends UIStatePacket
	{
		
		public static final long serialVersionUID = 9194457745430403395L;
		
		private CmadTaskImportRequest _importRequest;
		private BackloadStatePacket _backloadState;
		
		public CmadImportStatePacket()
		{
			
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_importRequest = (CmadTaskImportRequest)in.readObject();
			_backloadState = (BackloadStatePacket)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_importRequest);
			out.writeObject(_backloadState);
		}
	}
	
	
	/**
	 * Both lists start empty on new instances, but a read replaces them with whatever the stream
	 * holds, including null.
	 */
	public static class BackloadStatePacket implements Externalizable {

		private static final long serialVersionUID = -3821977895315893304L;
		
		protected List<String> _selectedIpOptions = new ArrayList<String>();
		protected List<String> _selectedSoiOptions = new ArrayList<String>();

		public BackloadStatePacket() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_selectedIpOptions = (List<String>) in.readObject();
			_selectedSoiOptions = (List<String>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_selectedIpOptions);
			out.writeObject(_selectedSoiOptions);
		}
	}
	
	/**
	 * The stream starts with program, two boxed line numbers and model, then the gap mode int and
	 * the auto-create flag, four lists, the position requests, attributes, the single-import flag,
	 * job number, plan and status filter.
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
		
		// data related to the CMAD backload process
		protected String _jobCategory;
		protected List<String> _jobStatusFilter = new ArrayList<String>();
		protected boolean _skillCodeImport = false;
		protected boolean _performJobsCheck = false;
		
		public CmadTaskImportRequest()
		{
			
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_program = (String)in.readObject();
			_lineNumber = (Integer)in.readObject();
			_durCalcLineNumber = (Integer)in.readObject();
			_model = (String)in.readObject();
			_gapBridgeMode = in.readInt();
			_autoCreateJobs = in.readBoolean();
			_selectedStations = (List<Integer>)in.readObject();
			_targetStations = (List<Integer>)in.readObject();
			_durCalMethods = (List<Integer>)in.readObject();
			_selectedPositions = (List<String>)in.readObject();
			// Read as a raw List, so ControlCodeRequest elements are not checked until they are
			// used.
			_selectedPersistentPositions = (List)in.readObject();
			_selectedAttributes = (List<CmadJobAttribute>)in.readObject();
			_singleIpImport = in.readBoolean();
			_specificJobNumber = (String)in.readObject();
			_specificDurCalcPlan = (Integer)in.readObject();
			_jobStatusFilter = (List<String>)in.readObject();
			
			// The skill-code flag is a primitive and is always present; only what follows it
			// varies.
			_skillCodeImport = in.readBoolean();
			// the jobs check flag may be absent, in which case this object is the job category
			Object value = in.readObject();
			// A Boolean here is the jobs-check flag, and the category comes next; null or a string
			// is the category itself, which leaves _performJobsCheck false. For example, true
			// followed by a category string gives true and that category, while a lone category
			// string gives false and that string.
			if(value != null && value instanceof Boolean)
			{
				_performJobsCheck = (Boolean)value;
				_jobCategory = (String)in.readObject();
			}
			else
				_jobCategory = (String)value;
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
			out.writeBoolean(this._skillCodeImport);
			// Always writes the flag before the category, so a rewritten stream takes the Boolean
			// branch on the next read.
			out.writeBoolean(_performJobsCheck);
			out.writeObject(_jobCategory);
		}
	}
	
	/**
	 * Stores one map of configuration values keyed by string as a single object.
	 */
	static class DefaultDefinitions implements Externalizable
	{
	
		static final long serialVersionUID = -4080804465491699148L;
	    
	    /////// DATA ///////
	    
	    private Map<String, Object> _configurationData;

	    public DefaultDefinitions() {}
	    
	    /////// METHODS ///////
	    
	    public void writeExternal( ObjectOutput stream ) throws IOException
	    {
	    	stream.writeObject(_configurationData);
	    }
	
	
	    public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
	    {
	    	_configurationData = (Map<String, Object>)stream.readObject();
	    }
	}
	
	/**
	 * Reads and writes only its property map.
	 */
	static class DefaultScheduleDefinition implements Externalizable, Convertible
	{
	
	
		static final long serialVersionUID = -4289520412110294516L;
		
		/////// DATA ///////
    
		protected PropertyMap _propertyMap;
	
	
		/////// METHODS ///////
	
		public DefaultScheduleDefinition()
		{
	
		}
	
		public void readExternal( ObjectInput in )
	            throws IOException, ClassNotFoundException 
		{
			_propertyMap = (PropertyMap)in.readObject();
			// Registration happens here, not in the constructor, so only instances filled from a
			// stream are passed to addConvertible, and their property map is set before that
			// happens.
			FileConverter_v23_v24.addConvertible(this);
		}
	
		public void writeExternal( ObjectOutput out )
	            throws IOException
		{
			out.writeObject(_propertyMap);
		}
		
		public void manipulateSavedInfo()
		{
			
		}
	
		
	}
	
	
	/**
	 * Adds nothing to DefaultScheduleDefinition's layout.
	 */
	static class BroadcastingScheduleDefinition extends DefaultScheduleDefinition
	{
	
		static final long serialVersionUID = 2238345477298932217L;
	
	    public BroadcastingScheduleDefinition()
	    {
	        
	    }
	}
	
	/**
	 * Inherits the property map layout and the registration made in readExternal, and overrides
	 * manipulateSavedInfo.
	 */
	static class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements PlotDefinitionProperties
	{

		static final long serialVersionUID = -6615425892661366244L;

		public DefaultPlotDefinition() 
	    {
	        
	    }
		
		// replaces the stored plot type enum with the current plot type object
		public void manipulateSavedInfo()
		{
			// The base method has an empty body.
			super.manipulateSavedInfo();
			// Assumes _propertyMap and its table are non-null. A missing "plot type" key or a null
			// value leaves the property untouched.
			ElementProperty property = _propertyMap._properties.get("plot type");
			if(property != null) {
				
				if(property._value != null) {
					// The value must be this class's PlotType, or the cast throws
					// ClassCastException. For example, a stored GANTT is replaced by a new
					// GanttType object.
					PlotType plotTypeEnum = (PlotType) property._value;
					com.drarator.aurora.ui.plugins.plot.config.PlotType plotType = convertPlotType(plotTypeEnum);
					property._value = plotType;
				}
			}
		}
		
		private com.drarator.aurora.ui.plugins.plot.config.PlotType convertPlotType(PlotType plotTypeEnum)
		{
			switch(plotTypeEnum) {
				case PERT: return new com.drarator.aurora.ui.plugins.plot.config.PlotType.PertType();
				case GANTT : return new com.drarator.aurora.ui.plugins.plot.config.PlotType.GanttType();
				case SPATIAL : return new com.drarator.aurora.ui.plugins.plot.config.PlotType.SpatialType();
				case HISTOGRAM : return new com.drarator.aurora.ui.plugins.plot.config.PlotType.HistogramType();
				// Every PlotType constant has its own case, so default matters only if a constant
				// is added without one.
				default: return null;
			}
		}
	}	
	
	/**
	 * A string-keyed property table stored as one map object; DefaultPlotDefinition reads its
	 * "plot type" entry directly.
	 */
	static class PropertyMap implements Externalizable
    {

        /////// DATA ///////
        
    	Map<String, ElementProperty> _properties;

        public static final long serialVersionUID = 1972854960L;


        /////// METHODS ///////
        
        public PropertyMap()
        {
            
        }

        public void writeExternal( ObjectOutput stream ) throws IOException
        {
            stream.writeObject(_properties);
        }


        public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
        {
            _properties = (Map<String, ElementProperty>)stream.readObject();
        }
    }
	
	/**
	 * Same stream layout as PropertyMap, distinguished only by its class.
	 */
	static class LinkedPropertyMap extends PropertyMap
	{
	
		private static final long serialVersionUID = 1L;
	
	    /////// METHODS ///////
	    
	    public LinkedPropertyMap()
	    {
	        
	    }
	}
	
	
	/**
	 * Stream order is column name, property name, desired index as an int, property category, then
	 * the enabled flag. _id has no part in writeExternal, so it stays null after a read.
	 */
	static class ColumnDefinition implements Externalizable, Cloneable
	{
	
		private static final long serialVersionUID = 8974562L;
		
		private String _columnName;
		private String _propertyName;
	    /**
	     * -1 applies only before a read, because readExternal always overwrites it with the stored
	     * int.
	     */
	    private int _desiredIndex = -1;
	    private String _propertyCategory;
	    private boolean _enabled;
	    
	    private transient Long _id;
    
    
	    public ColumnDefinition()
	    {
	    	
	    }

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_columnName = (String)in.readObject();
			_propertyName = (String)in.readObject();
			_desiredIndex = in.readInt();
			_propertyCategory = (String)in.readObject();
			_enabled = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_columnName);
			out.writeObject(_propertyName);
			out.writeInt(_desiredIndex);
			out.writeObject(_propertyCategory);
			out.writeBoolean(_enabled);
		}
		
	}

	
}
