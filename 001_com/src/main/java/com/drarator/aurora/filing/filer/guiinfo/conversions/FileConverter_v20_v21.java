/*
 * Reads saved GUI, preference, file-info and plot state through the nested Externalizable types
 * below and writes it back out. Several of these types read one field layout and write a slightly
 * different one. Every readExternal pulls values in a fixed order and every writeExternal pushes
 * them in a fixed order. Subclasses always handle their parent's fields first, so a record is the
 * parent's record followed by the subclass's own fields. Where the written layout gains a field,
 * the reader fills it with a fixed default; where it loses one, the reader consumes the value and
 * drops it. Types that need a pass over the finished object graph register from their constructors
 * through addConvertible and implement manipulateSavedInfo, which must run after reading and
 * before writing.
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
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.MainSchedulingTab;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Serves only as a container for the nested types. Each nested Externalizable type has a public
 * no-argument constructor because the object stream builds an Externalizable object through that
 * constructor and only then calls readExternal to fill it. Constructor defaults therefore last
 * only for fields the matching readExternal does not assign.
 */
public class FileConverter_v20_v21 extends FileConverter_v17_v18 {
	
	/**
	 * Stores a control code number, a list of positions and a selection option. The record is one
	 * int followed by two objects, in the same order in both directions.
	 */
	static class ControlCodeRequest implements Externalizable{

		/**
		 * Must equal the value recorded in existing streams for this class; a different value
		 * makes those streams unreadable.
		 */
		private static final long serialVersionUID = -792862783022647397L;
		private int _controlCodeName;
		private List<PersistentPosition>_selPositions;
		
		/**
		 * The stream stores enum constants by name, not by ordinal, so reordering these constants
		 * is harmless but renaming or removing one breaks any stream that holds it.
		 */
		public static enum PosOption{
			NONE,
			ALL, 
			SELECT
		}
		private PosOption _selectedOption;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public ControlCodeRequest() {
			super();
		}

		/* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			// Must mirror writeExternal exactly: readInt pairs with writeInt, and the two
			// readObject calls follow in the same order. Swapping any of them shifts every later
			// value in the stream.
			_controlCodeName = in.readInt();
			// This is an unchecked cast: only the List type is checked at this point, and a wrong
			// element type fails later, where an element is used.
			_selPositions = (List<PersistentPosition>)in.readObject();
			_selectedOption = (PosOption)in.readObject();
		}

		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeInt(_controlCodeName);		
			out.writeObject(_selPositions);	
			out.writeObject(_selectedOption);
		}
		
	}
	
		/**
		 * Like every enum here, the stream identifies these constants by name, so the set of names
		 * must stay compatible with any stream that holds a PlotType value.
		 */
		public static enum PlotType{
			PERT,
			GANTT,
			SPATIAL,
			HISTOGRAM;
		}

		/**
		 * Read back through QueryFilter._relationType. Because enum values are stored by constant
		 * name, every name present in a saved filter must exist here, or reading that filter
		 * fails.
		 */
		enum QueryRelationType {
			EQUALS, LESS_THAN, LESS_THAN_OR_EQUAL_TO,GREATER_THAN, GREATER_THAN_OR_EQUAL_TO,
			NOT_EQUAL, CONTAINS, DOES_NOT_CONTAIN, MATCHES, IDS_CONTAIN, STARTS_WITH, ENDS_WITH, 
			ASSIGNMENTS_CONTAIN, ASSIGNMENTS_MATCH_CRITERIA, REQUIREMENTS_CONTAIN, 
			REQUIREMENTS_MATCH_CRITERIA, LIST_LENGTH_EQUAL,	TIME_BEFORE, TIME_AFTER,
			CONSTRAINTS_INCLUDE, CONSTRAINT_PRED_INCLUDE, CONSTRAINT_SUCC_INCLUDE,
			CONSTRAINTS_MATCH_CRITERIA, CONSTRAINT_PRED_MATCH_CRITERIA, CONSTRAINT_SUCC_MATCH_CRITERIA,
			CONSTRAINT_OF_TYPE, CONSTRAINT_ANY,	CONSTRAINT_PRED_ANY, CONSTRAINT_SUCC_ANY,
			CONSTRAINT_PROPERTIES_MATCH_CRITERIA,
			ANY_CONFLICT, RESOURCE_CONFLICT, CONSTRAINT_CONFLICT, ANY_CONFLICT_WITH,
			RESOURCE_CONFLICT_WITH, CONSTRAINT_CONFLICT_WITH,
			USER_ATTRIBUTES_EQUALS, USER_ATTRIBUTES_LESS_THAN, USER_ATTRIBUTES_GREATER_THAN,
			USER_ATTRIBUTES_NOT_EQUAL, USER_ATTRIBUTES_CONTAINS, USER_ATTRIBUTES_STARTS_WITH,
			USER_ATTRIBUTES_MATCHES, USER_ATTRIBUTES_ENDS_WITH, 
			FLOW_PROPERTY_EQUALS,FLOW_PROPERTY_LESS_THAN,FLOW_PROPERTY_GREATER_THAN,FLOW_PROPERTY_NOT_EQUAL, 
			MATCHES_CRITERIA, HAS_STATUS, DOES_NOT_HAVE_STATUS, IS_IN_TOP_PERCENT
		}
		
		
	/**
	 * Carries file-level metadata. The stream order differs from the field declaration order:
	 * description, status and type come first, then the save time and the user who saved, the
	 * scheduled flag, the three counts, the line-number set, the program and the two time maps.
	 * writeExternal and readExternal must keep that same sequence.
	 */
	static class FileInfo implements Externalizable{
		
		private static final long serialVersionUID = 7430841734726745969L;
		private String description;
		
		private Date lastSavedTime;
		private String lastSavedBy;
		private Boolean scheduled;
		/**
		 * Boxed types are used so that each value is written as an object and may be null; a
		 * primitive writeInt could not represent a missing count.
		 */
		private Integer flowTime, jobCount, resourceCount;
		private String fileStatus;
		private String fileType;
		/**
		 * The keys are this file's Pair type, so each key is stored in Pair's own layout: first,
		 * then second.
		 */
		private Set<Pair<Integer, Integer>> controlStationLineNumbers;
		private String program;
		private Map<Pair<Integer, Integer>, ShaiCalendar> batchCreateModTimes;
		private Map<Pair<Integer, Integer>, ShaiCalendar> batchUpdateModTimes;
		
		/**
		 * Required so that an object can be created through reflection via an externalized object id.
		 */
		public FileInfo() {
			super();
		}

		/* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Any change to this sequence must be made identically in writeExternal, and the new
			// sequence must still match the streams that are already written.
			description =  (String)in.readObject();
			fileStatus =  (String)in.readObject();
			fileType = (String)in.readObject();
			lastSavedTime = (Date)in.readObject();
			lastSavedBy = (String)in.readObject();
			scheduled = (Boolean)in.readObject();
			flowTime = (Integer)in.readObject();
			jobCount = (Integer)in.readObject();
			resourceCount = (Integer)in.readObject();
			// The value is cast to HashSet although the field is declared as a Set, so a stream
			// that holds any other Set implementation throws ClassCastException here.
			controlStationLineNumbers = (HashSet<Pair<Integer, Integer>>)in.readObject();
			program = (String)in.readObject();
			batchCreateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>)in.readObject();
			batchUpdateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>)in.readObject();
		}

		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			
			stream.writeObject(description);
			stream.writeObject(fileStatus);
			stream.writeObject(fileType);
			stream.writeObject(lastSavedTime);
			stream.writeObject(lastSavedBy);
			stream.writeObject(scheduled);
			stream.writeObject(flowTime);
			stream.writeObject(jobCount);
			stream.writeObject(resourceCount);
			stream.writeObject(controlStationLineNumbers);
			stream.writeObject(program);
			stream.writeObject(batchCreateModTimes);
			stream.writeObject(batchUpdateModTimes);
		}
		
	}
	
	/**
	 * Appends model identity, an id counter and the current user list after the complete FileInfo
	 * record. The base part has to be read first because it occupies the start of the record.
	 */
	static class ModelInfo extends FileInfo{
		private static final long serialVersionUID = -5513771332751214725L;

		private Long modelId;
		private String name;
		
		private Integer idDispenserCounter;
		private List<String>currentUsers;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public ModelInfo() {
			super();
		}
		/* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.FileInfo#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			// The name is written before modelId even though modelId is declared first;
			// readExternal follows the same name-then-id order.
			out.writeObject(name);
			out.writeObject(modelId);
			out.writeObject(idDispenserCounter);
			out.writeObject(currentUsers);
		}
		
		/**
		 * Reads the state of this object.
		 * @param in  ObjectInput to read from.
		 * @throws IOException
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The FileInfo fields come first, so the super call must precede the four reads below.
			super.readExternal(in);
			this.name = (String)in.readObject();
			this.modelId = (Long)in.readObject();
			this.idDispenserCounter = (Integer)in.readObject();
			currentUsers = (List<String>)in.readObject();
		}
	}
	
	/**
	 * Bundles three preference groups. Each group is written as its own object in the order
	 * selected, passive, analysis, so each one carries its own nested record.
	 */
	static class UserPreferences implements Externalizable{

		private static final long serialVersionUID = -1589661450186064948L;
		
		private SelectedPreferences selectedPrefs;
		private PassivePreferences passivePrefs;
		private AnalysisPreferences analysisPrefs;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public UserPreferences(){
			super();
		}

		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// Any of the three may be null. A null is written as a null object and comes back as
			// null from the matching read.
			out.writeObject(selectedPrefs);
			out.writeObject(passivePrefs);
			out.writeObject(analysisPrefs);

		}
		/* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {

			this.selectedPrefs = (SelectedPreferences)in.readObject();
			this.passivePrefs = (PassivePreferences)in.readObject();
			this.analysisPrefs = (AnalysisPreferences) in.readObject();
		}
		
	}
	
	/**
	 * Mixes object and primitive writes: two IoStrategy objects, then two ints, then one boolean.
	 * Each readInt and readBoolean must line up with the matching writeInt and writeBoolean, or
	 * every later value shifts.
	 */
	static class SelectedPreferences implements Externalizable{
		
		private static final long serialVersionUID = 299345328643993672L;

		/**
		 * The type is written out in full because this nested class has the simple name
		 * SelectedPreferences, which would otherwise resolve to the nested class itself rather
		 * than to the class that owns IoStrategy.
		 */
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;
		
		private int schedulingProgressFrequency;
		private int schedulingUpdateFrequency;
		
		private boolean  capacityEditorCalendric;

		/**
		 * For the purpose of externalizing the state.
		 */
		public SelectedPreferences(){
			super();
		}
		
		
		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(saveDestination);
			out.writeObject(loadSource);
			out.writeInt(schedulingProgressFrequency);
			out.writeInt(schedulingUpdateFrequency);
			out.writeBoolean(capacityEditorCalendric);
		}
		/* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy)in.readObject();
			loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy)in.readObject();
			// The two frequencies are raw ints, not boxed values, so they cannot be null and read
			// back as plain numbers.
			schedulingProgressFrequency = in.readInt();
			schedulingUpdateFrequency = in.readInt();
			capacityEditorCalendric = in.readBoolean();
		}	
	
	}
	
	/**
	 * Holds the recent-file list, the print attributes, a name string, the window bounds and the
	 * maximized flag. The flag is last and is the only primitive.
	 */
	static class PassivePreferences implements Externalizable{

		private static final long serialVersionUID = -8006836360296418516L;

		/**
		 * The elements are this file's RecentFile, which uses default Serializable field
		 * serialization rather than Externalizable.
		 */
		private List<RecentFile> _recentFiles;
		private PrintRequestAttributeSet _printAttributes;
		private String _psName;
		private Rectangle _windowBounds;
		private boolean _maximized;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public PassivePreferences(){
			super();
		}

		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_recentFiles);
			out.writeObject(_printAttributes);
			out.writeObject(_psName);
			out.writeObject(_windowBounds);
			out.writeBoolean(_maximized);
		}
		/* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_recentFiles = (List<RecentFile>)in.readObject();
			_printAttributes = (PrintRequestAttributeSet)in.readObject();
			_psName = (String)in.readObject();
			_windowBounds = (Rectangle)in.readObject();
			// The boolean comes last in both directions; moving it ahead of any object would
			// misalign every value after it.
			_maximized = in.readBoolean();
		}
	}
	/**
	 * Currently no data is saved here.
	 *
	 */
	static class AnalysisPreferences implements Externalizable{

		/**
		 * Both methods of this class are empty, so the stream records only the object itself and
		 * no field values.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * For the purpose of externalizing the state.
		 */
		public AnalysisPreferences(){
			super();
		}

		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
		}
		/* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
		}
	}
	/**
	 * Holds identifying information for a recently opened file
	 */
	static class RecentFile implements Serializable{
		/**
		 * RecentFile has no writeObject or readObject hooks, so its private fields, their names
		 * and their types make up its stream format together with this version number.
		 */
		private static final long serialVersionUID = 5117906655823120L;
		private String _fileName;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;

		public RecentFile() {
			super();
		}
	}
	
	/**
	 * Holds an entire session state, for use with serialization/deserialization.
	 */
	static class UISessionState extends HibernateRoot implements Externalizable{
		/**
		 * The HibernateRoot part is written first, then the name, the user name and the packet
		 * list. Each packet is a UIStatePacket subclass that writes its own layout.
		 */
		private static final long serialVersionUID = -7310059376976808227L;
		private List<UIStatePacket> _sessionPackets;
		private String _name;
		private String _userName;
		/**
		 * Required since an object is created by a reflective call
		 * on this constructor. 
		 */
		public UISessionState(){
			super();
		}
		/* (non-Javadoc)
		 * @see com.drarator.aurora.database.HibernateRoot#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The parent's fields occupy the start of the record, so this call must come before
			// the three reads that follow.
			super.readExternal(in);
			_name = (String)in.readObject();
			_userName = (String)in.readObject();
			// The list holds UIStatePacket subclasses. UIPluginStatePacket entries register for
			// post-processing while they are being built during this read.
			_sessionPackets = (List<UIStatePacket>)in.readObject();
		}
		/* (non-Javadoc)
		 * @see com.drarator.aurora.database.HibernateRoot#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_userName);
			out.writeObject(_sessionPackets);
		}
	}
	
	static class PersistentGuiActivityData implements Externalizable{
		
		private static final long serialVersionUID = -5150861440018658538L;
		/**
		 * Package-private fields with no accessors; other code in this class reads and writes them
		 * directly.
		 */
		Point point;
		List<PolylineEntry>polylines;
		/**
		 * Needed for creation via explicit inflation (since this object is a 
		 * static inner class).  This object will be initialized by the time
		 * it's methods are called.
		 */
		public PersistentGuiActivityData() {
			super();
		}

		/** 
		 * Writes the state of this object for the purpose of persistence.
		 * @param out : ObjectOutput to write into self.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {	
			
			// The Point and the polyline list are written as objects, so either one may be null
			// and is restored as null.
			out.writeObject(point);
			out.writeObject(polylines);
		}
		/**
		 * Reads the state of this object.
		 * @param in  ObjectInput to read from.
		 * @throws IOException
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			point = (Point)in.readObject();
			polylines = (List<PolylineEntry>)in.readObject();
		}
	}
	
	static class PolylineEntry implements Externalizable{
		private static final long serialVersionUID = -32837370398379L;
		/**
		 * Holds a reference to an ElementRepresentative, which stores an Identifier, a name and a
		 * type.
		 */
		public ElementRepresentative _representative;
		public List<Point> _points;

		public PolylineEntry() {
			super();
		}
		/**
		 * Reads the state of this object.
		 * @param in  ObjectInput to read from.
		 * @throws IOException
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Reads the representative before the points, matching writeExternal. The points come
			// back as a list of java.awt.Point.
			_representative = (ElementRepresentative)in.readObject();
			_points = (List<Point>)in.readObject();
		}
		/**
		 * Writes the state of this object for the purpose of persistence.
		 * @param out : ObjectOutput to write into self.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_representative);
			out.writeObject(_points);
		}
	
	}
	
	static class UIPluginState implements Externalizable{
		/**
		 * This is the base of every plugin state. The class name and the tab title lead every
		 * subclass record, and reading rewrites the package prefix of the class name.
		 */
		private static final long serialVersionUID = 3382707703367559707L;
		public String _className;
		public String _tabTitle;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public UIPluginState(){
			super();
		}
		
		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_className);
			out.writeObject(_tabTitle);
		}
		/* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Only the read path renames the class. writeExternal emits whatever _className holds,
			// so the renamed value is the one that gets written.
			_className = changeBoeingPlotPackage((String)in.readObject());
			_tabTitle = (String)in.readObject();
		}
		
		/**
		 * Replaces every occurrence of the old package text, so com.drarator.boeing.gui.plots.X
		 * becomes com.drarator.boeing.ui.plugins.X, and a name without that text is returned
		 * unchanged. A null class name read from the stream throws NullPointerException at the
		 * replace call.
		 */
		protected String changeBoeingPlotPackage(String inClass){

			return inClass.replace("com.drarator.boeing.gui.plots", "com.drarator.boeing.ui.plugins");
		}
	}
	/**
	 * Reads four objects after the UIPluginState fields but writes five. The plot legend state is
	 * not in the read layout, so every read creates a new, empty one and every write includes it.
	 */
	static class SchedulingPlotState extends UIPluginState{
		private static final long serialVersionUID = -4793816713699165983L;
		public CriteriaModel criteria;
		/**
		 * The null initializers apply only until readExternal runs, because readExternal always
		 * assigns both fields from the stream.
		 */
		public LabelManager manager=null;
		public DefaultPlotDefinition definition=null;
		protected MarkupState markupState;
		protected PlotLegendState plotLegendState;
		/**
		 * Returns the previously externalized representation of a SchedulingPlotState
		 * object.
		 * @param in ObjectInput to read from.
		 * @throws IOException
		 * @throws ClassNotFoundException
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);			
			this.criteria = (CriteriaModel)in.readObject();
			this.manager = (LabelManager)in.readObject();
			this.definition = (DefaultPlotDefinition)in.readObject();
			this.markupState =  (MarkupState)in.readObject();
			// A new PlotLegendState has a null _inclusionData, so the legend written by
			// writeExternal holds a null map until something fills it.
			plotLegendState = new PlotLegendState();
		}
		
		/* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.UIPluginState#writeExternal(java.io.ObjectOutput)
		 */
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
	 * Used internally for persistence only.
	 *
	 */
	static class PertPlotState extends SchedulingPlotState{
		private static final long serialVersionUID = 7671755558449026126L;
		/**
		 * The keys are this file's Identifier, whose private writeObject stores only the integer
		 * id as an Integer object.
		 */
		public Map<Identifier, PersistentGuiActivityData>positionMap;
		public double xScale;
		public double yScale;
		public boolean allFlows;
		public CriteriaModel haloCriteriaModel;
		public boolean haloCmIsSynched;
		public int minContextDepth;
		private Map<?, ?>constraintConfig;	
		/**
		 * For the purpose of externalizing the state.
		 */
		public PertPlotState() {
			super();
		}
		/**
		Returns the previously externalized representation of a this PertPlotState
		object.
		@param in ObjectInput to read from.
		@throws IOException
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.SchedulingPlotState#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			this.positionMap = (Map<Identifier, PersistentGuiActivityData>)in.readObject();
			// The two scales and the flags are primitive reads. Their order must match the
			// writeDouble, writeBoolean and writeInt calls in writeExternal.
			this.xScale = in.readDouble();
			this.yScale = in.readDouble();
			this.allFlows = in.readBoolean();
			this.haloCriteriaModel = (CriteriaModel)in.readObject();
			this.haloCmIsSynched = in.readBoolean();
			this.minContextDepth = in.readInt();
			// Set explicitly so that writeExternal emits a null object at the position where the
			// written layout expects a constraint configuration.
			this.constraintConfig = null;
		}
		
		/* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.SchedulingPlotState#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(positionMap);
			out.writeDouble(xScale);
			out.writeDouble(yScale);
			out.writeBoolean(allFlows);
			out.writeObject(haloCriteriaModel);
			out.writeBoolean(haloCmIsSynched);
			out.writeInt(minContextDepth);
			out.writeObject(constraintConfig);
		}
		
	}
	static class BoeingPertPlotState extends PertPlotState{
		/**
		 * Adds grouping data after a complete PertPlotState record. UIPluginStatePacket also
		 * builds instances directly from plain PertPlotState objects, giving them an empty
		 * grouping map.
		 */
		private static final long serialVersionUID = -1655232784990119937L;
		public EntityGroupingData _entityGroupingData;
		/**
		 * For the purpose of externalizing the state.
		 */
		public BoeingPertPlotState() {
			super();
		}
		/**
		Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.PertPlotState#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			_entityGroupingData = (EntityGroupingData)in.readObject();
		}
		
		/* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.PertPlotState#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_entityGroupingData);
		}
		
	}
	static class EntityGroupingData implements Externalizable {
		private static final long serialVersionUID = -990429233880543233L;
		
		/**
		 * Maps this file's Identifier objects to Integer values. The map is stored as a single
		 * object.
		 */
		private Map<Identifier, Integer> _groupMap;

		/**
		 * For the purpose of externalizing the state.
		 */
		public EntityGroupingData() {
			super();
		}
		/**
		Returns the previously externalized representation of this object.
		@param in ObjectInput to read from.
		@throws IOException
		* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_groupMap = (Map<Identifier, Integer>)in.readObject();
		}
		
		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_groupMap);		
		}
	}
	
	/**
	 * Links data in order to have the same saved data structure as that in LabelManager.
	 *
	 */
	static class LabelManager extends HibernateRoot implements Externalizable{
		private static final long serialVersionUID = 4962534722087445657L;
		private LinkedList<LabelConfiguration> labels;
		/**
		 * Read as a plain Object with no cast, so any serializable value the stream holds is
		 * accepted.
		 */
		private Object tipObject;
		private String name;
		private String userName;
		/**
		 * For the purpose of externalizing the state.
		 */
		public LabelManager() {
			super();
		}
		/**
		 * Writes the given object to the given output stream.
		 * @param out The OutputStream to write to.
		 * @throws IOException 
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// The HibernateRoot part comes first. The name and user name precede the label list,
			// and the tip object ends the record.
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(userName);
			out.writeObject(labels);
			out.writeObject(tipObject);
		}
		/**
		 * Reads the given input stream to construct object state.
		 * @param in the input stream to read from.
		 * @throws IOException 
		 * @throws ClassNotFoundException
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this.name = (String)in.readObject();
			this.userName = (String)in.readObject();
			this.labels = (LinkedList<LabelConfiguration>)in.readObject();
			this.tipObject = in.readObject();
		}
	
	}

	/**
	 * Writes its manager before its own geometry. When a label is reached through
	 * LabelManager.labels, the manager is already being written, so only a back-reference is
	 * stored for it.
	 */
	static class LabelConfiguration extends HibernateRoot implements Externalizable{
		private static final long serialVersionUID = -9136545327678213592L;
		private double x, y, width, height;
		private List<Object> fnObjects;
		/**
		 * The alignment types are written out in full because this nested class shares the simple
		 * name LabelConfiguration with the class that declares Alignment and VAlignment.
		 */
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;
		private LabelManager manager;
		private List<Font> _fonts;

		/**
		 * For the purpose of externalizing the state.
		 */
		public LabelConfiguration() {
			super();
		}

		/**
		 * Writes the given object to the given output stream.
		 * @param out : ObjectOutput: stream to write to.
		 * @throws IOException
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {				
			super.writeExternal(out);
			out.writeObject(manager);
			// The four geometry values are written as primitive doubles in the order x, y, width,
			// height, and must be read in that same order.
			out.writeDouble(x);
			out.writeDouble(y);
			out.writeDouble(width);
			out.writeDouble(height);
			out.writeObject(fnObjects);
			out.writeObject(align);
			out.writeObject(valign);
			out.writeObject(_fonts);
		}
		/**
		Reads the given input stream to construct object state.
		@param in the input stream to read from.
		@throws IOException: if the given output stream uint readable.
		@throws ClassNotFoundException: if the stream contains uninstantiable fnObjecs.
		* (non-Javadoc)
		 * @see com.drarator.aurora.database.HibernateRoot#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			manager = (LabelManager)in.readObject();
			x = in.readDouble();
			y = in.readDouble();
			width = in.readDouble();
			height = in.readDouble();
			fnObjects = (List<Object>)in.readObject();
			align = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment)in.readObject();
			valign = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment)in.readObject();
			_fonts = (List<Font>)in.readObject();
		}
	
	}
	static class PlotLegendState implements Externalizable {

		private static final long serialVersionUID = 1L;
		
		/**
		 * Maps String keys to Boolean values. The whole map is written as one object and may be
		 * null, as it is for a legend created during SchedulingPlotState.readExternal.
		 */
		public Map<String, Boolean>_inclusionData;

		/**
		 * For the purpose of externalizing the state.
		 */
		public PlotLegendState() {
			super();
		}
		
		/**
		 * Reads the given input stream to construct object state.
		 * @param in the input stream to read from.
		 * @throws IOException: if the given output stream uint readable.
		 * @throws ClassNotFoundException: if the stream contains uninstantiable fnObjecs.
		 **/
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_inclusionData = (Map<String, Boolean>)in.readObject();
		}
		
		/**
		 * Writes the given object to the given output stream.
		 * @param out : ObjectOutput: stream to write to.
		 * @throws IOException
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_inclusionData);			
		}
	}
	
	/**
	 * The record is six booleans, always first, followed by the configuration map. Subclasses
	 * append their own fields after the map.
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
		 * For the purpose of externalizing the state.
		 */
		public ConstraintDisplayConfiguration() {
			super();
		}
		/**
		 Reads the given input stream to construct object state.
		@param in the input stream to read from.
		* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_spatialTypeEnabled = in.readBoolean();
			_temporalTypeEnabled = in.readBoolean();
			_sameResourceTypeEnabled = in.readBoolean();
			_dummyTypeEnabled = in.readBoolean();
			_onlyShowSelectedConstraints = in.readBoolean();
			_highlightSelectedConstraints = in.readBoolean();
			// Values are this file's SingleConstraintDisplayConfiguration, each with its own
			// color, text and flag record.
			_configurations = (Map<String, SingleConstraintDisplayConfiguration>)in.readObject();
		}
		/**
		Writes the given object to the given output stream.
		@param out : ObjectOutput: stream to write to.
		* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeBoolean(_spatialTypeEnabled);
			out.writeBoolean(_temporalTypeEnabled);
			out.writeBoolean(_sameResourceTypeEnabled);
			out.writeBoolean(_dummyTypeEnabled);
			out.writeBoolean(_onlyShowSelectedConstraints);
			out.writeBoolean(_highlightSelectedConstraints);
			out.writeObject(_configurations);
		}
		
	}
	/**
	 * The stream order is color, display string, enabled flag, which differs from the declaration
	 * order; both methods use the stream order.
	 */
	static class SingleConstraintDisplayConfiguration implements Externalizable{
		
		private static final long serialVersionUID = -21898958590L;
		
		private Color _color;
		private boolean _enabled;
		private String _displayString;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public SingleConstraintDisplayConfiguration() {
			super();
		}
		/* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_color = (Color)in.readObject();
			_displayString = (String)in.readObject();
			_enabled = in.readBoolean();
		}
		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_color);
			out.writeObject(_displayString);
			out.writeBoolean(_enabled);
		}
		
	}
	/**
	 * Appends two more booleans after the complete ConstraintDisplayConfiguration record.
	 */
	static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration{

		private static final long serialVersionUID = -1289028392083L;
		
		/**
		 * The true initializers only survive on objects that are never read, because readExternal
		 * overwrites both flags from the stream.
		 */
		private boolean _rightAngleLinks=true;
		private boolean _intergroupLinksVisible=true;
		/**
		 * For the purpose of externalizing the state.
		 */
		public GanttConstraintDisplayConfiguration() {
			super();
		}
		/**
		 Reads the given input stream to construct object state.
		@param in the input stream to read from.
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.ConstraintDisplayConfiguration#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_rightAngleLinks = in.readBoolean();
			_intergroupLinksVisible = in.readBoolean();
		}
		/**
		Writes the given object to the given output stream.
		@param out : ObjectOutput: stream to write to.
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.ConstraintDisplayConfiguration#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_rightAngleLinks);
			out.writeBoolean(_intergroupLinksVisible);
		}
	}
	
	/**
	 * After the scheduling record it reads two extra objects and discards them, then reads
	 * msPerPixel. The write side leaves those two objects out, so the written record is shorter by
	 * exactly those two values.
	 */
	static class TemporalPlotState extends SchedulingPlotState {
		private static final long serialVersionUID = 5410140249579880258L;
		public double msPerPixel;

		/**
		 * For the purpose of externalizing the state.
		 */
		public TemporalPlotState() {
			super();
		}
		/**
		Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.SchedulingPlotState#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			// Two obsolete values are read and discarded.
			in.readObject();
			in.readObject();
			// Read after the two discarded objects, so msPerPixel must keep this position; reading
			// it first would interpret object data as a double.
			msPerPixel = in.readDouble();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			// Only msPerPixel follows the scheduling record here, so a reader of the written
			// layout must not expect the two discarded objects.
			out.writeDouble(msPerPixel);
		}
	}	
	static class GanttPlotState extends TemporalPlotState implements FileConverter.Convertible {
		/**
		 * Reads only the configuration after the temporal record, then fills the display fields
		 * with defaults so that writeExternal can emit all five. The constructor registers the
		 * state for manipulateSavedInfo, which relies on definition having been set by the read.
		 */
		private static final long serialVersionUID = 8897829471700607294L;
		private GanttConfiguration config;
		/**
		 * This is a private field of its own, separate from PertPlotState's public yScale; the two
		 * classes are not related by inheritance.
		 */
		private double yScale;
		private GanttPlotLogic.DisplayMode displayMode;
		private Map<?,?> positionMap;
		private Map<?, ?>constraintConfig;
		
		public GanttPlotState() {
			super();
			//Register this state to be manipulated in a post processing step...
			FileConverter_v20_v21.addConvertible(this);
		}
		/**
		Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.TemporalPlotState#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
			super.readExternal(in);			
			// The configuration is the only value this class reads from the stream. Everything
			// after it in the written record is generated below.
			config = (GanttConfiguration)in.readObject();
			//These values are not read; they are set to defaults.
			yScale = 1.0;
			displayMode = GanttPlotLogic.DisplayMode.FULL;
			positionMap = null;
			constraintConfig = null;
		}
		
		/* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.TemporalPlotState#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {	
			super.writeExternal(out);
			// The write order is configuration, yScale, display mode, position map, constraint
			// configuration. A reader of this layout must follow the same order, with yScale read
			// as a primitive double.
			out.writeObject(config);
			out.writeDouble(yScale);
			out.writeObject(displayMode);
			out.writeObject(positionMap);
			out.writeObject(constraintConfig);
		}
		/* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.conversions.FileConverter.Convertible#manipulateSavedInfo()
		 */
		public void manipulateSavedInfo() {
			//do the following to overwrite property:
			if(definition != null){
				// Builds a non-aggregate Font property named row header font from
				// GuiUtil.DEFAULT_FONT; it is skipped when no definition was read. The names are
				// written in full because this class nests types called ElementProperty and
				// DefaultDefinitions, which would otherwise shadow the model and plot-config
				// classes.
				com.drarator.aurora.model.ElementProperty prop = com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions.createProperty(null, "row header font",
						 "Font", false, GuiUtil.DEFAULT_FONT);
				// DefaultPlotDefinition.setProperty converts the model property into this file's
				// ElementProperty and stores it under its name. Any existing row header font entry
				// is replaced.
				definition.setProperty(prop);
			}
		}
	}
	
	static class GanttSectionDescriptor extends HibernateRoot implements Externalizable {
		/**
		 * The header list follows the HibernateRoot part. Subclasses append their own fields after
		 * it.
		 */
		private static final long serialVersionUID = 7104556626730231369L;
		
		private List<String> _headers;
		
		/**
		Default constructor used by serialization
		*/
		public GanttSectionDescriptor() {
			super();
		}
		/**
		Returns the previously externalized representation of a this GanttSectionDescriptor
		object.
		@param in ObjectInput to read from.
		@throws IOException : thrown if this external object cant be read from.
		@throws ClassNotFoundException : thrown when loading nested external objects with unlocatable classes.
		* (non-Javadoc)
		 * @see com.drarator.aurora.database.HibernateRoot#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_headers = (List <String>)in.readObject();
		}
		
		/**
		Writes the representation of this GanttSectionDescriptor to
		the given ObjectOutputStream instance.
		@param out : the stream to which the given output is from.
		@throws IOException: thrown if this external object cant be written.
		* (non-Javadoc)
		 * @see com.drarator.aurora.database.HibernateRoot#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_headers);
		}
		
	}	
	static class CombinedSectionDescriptor extends GanttSectionDescriptor implements Externalizable {
		/**
		 * Adds no fields, so its record is identical to GanttSectionDescriptor's; only the class
		 * recorded in the stream tells the two apart.
		 */
		private static final long serialVersionUID = 7762000859656129666L;
		/**
		Default constructor used by serialization
		*/
		public CombinedSectionDescriptor() {
			super();
		}
	}
	static class CriteriaSectionDescriptor extends GanttSectionDescriptor implements Externalizable {
		private static final long serialVersionUID = 5720800093765070227L;
		
		/**
		 * Appended after the header list, so its record is the GanttSectionDescriptor record
		 * followed by one coordinator object.
		 */
		private CriteriaCoordinator _criteria;
		
		/**
		Default constructor used by serialization
		*/
		public CriteriaSectionDescriptor() {
			super();
		}
		/**
		 * Returns the previously externalized representation of a this 
		 * CriteriaSectionDescriptor object.
		@param in ObjectInput to read from.
		@throws IOException: if this external object cant be read.
		@throws ClassNotFoundException
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.GanttSectionDescriptor#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_criteria = (CriteriaCoordinator)in.readObject();
		}
		/**
		Writes the representation of this state to
		the given ObjectOutputStream instance.
		@param out : the stream to write to.
		@throws IOException
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.GanttSectionDescriptor#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_criteria);
		}
	}
	static class GanttConfiguration extends HibernateRoot implements Externalizable{
		/**
		 * The stream holds the name, the sections, three booleans, the conditional summaries, a
		 * cascade flag and the display mode, after the HibernateRoot part. _savedSections and
		 * _userName are not part of this record in either direction.
		 */
		private static final long serialVersionUID = -8934890340893453783L;
		public List<GanttSectionDescriptor> _sections;
		public List<GanttSectionDescriptor> _savedSections;
		public boolean _combined;
		public boolean _showFullSummary;
		public boolean _showConditionalSummaries;
		public List<CriteriaCoordinator> _conditionalSummaries;
		public boolean _cascadeSummaries;
		public SummarizedJobDisplayMode _summarizedDisplayMode;
		public String _name;
		public String _userName;
		/**
		 * For the purpose of externalizing the state.
		 */
		public GanttConfiguration() {
			super();
			// The explicit null and false values matter only for fields that readExternal does not
			// assign; for example, _savedSections stays null after reading.
			_sections = null;
			_savedSections = null;
			_combined = false;
		}
		/**
		Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		* (non-Javadoc)
		 * @see com.drarator.aurora.database.HibernateRoot#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
			super.readExternal(in);
			_name = (String)in.readObject();
			_sections = (List <GanttSectionDescriptor>)in.readObject();
			// The three flags sit between the sections list and the conditional-summary list.
			// Moving either list across them would shift the primitive data.
			_combined = in.readBoolean();
			_showFullSummary = in.readBoolean();
			_showConditionalSummaries = in.readBoolean();
			_conditionalSummaries = (List <CriteriaCoordinator>)in.readObject();
			_cascadeSummaries = in.readBoolean();
			_summarizedDisplayMode = (SummarizedJobDisplayMode) in.readObject();
		}
		
		/**
		 * @see com.drarator.aurora.database.HibernateRoot#writeExternal(java.io.ObjectOutput)
		 */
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
	static class GanttAxisLocation implements Externalizable {
		
		/**
		 * Holds a StripePosition and a boxed Double offset. The Double is written as an object, so
		 * it may be null.
		 */
		private static final long serialVersionUID =  1L;
		StripePosition _position;
		Double _offset;
		
		/**
		 * Default constructor used by deserialization
		 *
		 */
		public GanttAxisLocation() {
			super();
		}
		/**
		Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException: if this external object cant be read.
		@throws ClassNotFoundException
		 * (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_position = (StripePosition)in.readObject();
			_offset = (Double)in.readObject();
		}
		/**
		Writes the representation of this state to
		the given ObjectOutputStream instance.
		@param out : the stream to write to.
		@throws IOException
		 * (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_position);
			out.writeObject(_offset);
		
		}
		
	}
	static class StripePosition implements Externalizable {
		
		private static final long serialVersionUID =  1L;
		
		private GanttSectionDescriptor _sectionDesc;
		/**
		 * The int array is written as one object, with its length included, and is cast back to
		 * int[] on read.
		 */
		private int[] _positionInSection;	
		
		/**
		 * Default constructor used by deserialization
		 */
		public StripePosition() {			
			super();
		}
		/**
		Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The section descriptor may be any GanttSectionDescriptor subclass. The stream
			// records the concrete class, and that class's readExternal fills it.
			_sectionDesc = (GanttSectionDescriptor)in.readObject();
			_positionInSection = (int[])in.readObject();
		}
		
		/**
		Writes the representation of this state to the given ObjectOutputStream 
		instance.
		@param out : the stream to write to.
		@throws IOException
		* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_sectionDesc);
			out.writeObject(_positionInSection);		
		}
		
	}
	static class SplitPlotState extends SplitAuroraTabState{
		/**
		 * Appends three link flags after the complete SplitAuroraTabState record, which already
		 * contains the nested top and bottom states.
		 */
		private static final long serialVersionUID = 32475984L;
		public boolean _linkAxes;
		public boolean _linkCriteria;
		public boolean _linkSelection;
		/**
		 * For the purpose of externalizing the state.
		 */
		public SplitPlotState() {
			super();
			// These false defaults are replaced by stream values whenever readExternal runs.
			_linkAxes = false;
			_linkCriteria = false;
			_linkSelection = false;
		}
		/**
		Returns the previously externalized representation of a this SplitPlotState
		object.
		@param in ObjectInput to read from.
		@throws IOException: if th external object cant be read.
		@throws ClassNotFoundException
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.SplitAuroraTabState#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws ClassNotFoundException,  IOException{
			super.readExternal(in);
			_linkAxes = in.readBoolean();
			_linkCriteria = in.readBoolean();
			_linkSelection = in.readBoolean();
		}
		
		/**
		 * Writes the representation of this SplitPlotState to the given 
		 * ObjectOutputStream output stream.
		 * @param out : the stream to write to.
		 * @throws IOException
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_linkAxes);
			out.writeBoolean(_linkCriteria);
			out.writeBoolean(_linkSelection);
		}
		
	}
	static class SplitAuroraTabState extends UIPluginState{
		/**
		 * Holds an int orientation and two nested plugin states. Each nested state writes its own
		 * subclass layout, so a split may contain another split or any other plugin state.
		 */
		private static final long serialVersionUID = -798237598L;
		public int _orientation;
		public UIPluginState _topState;
		public UIPluginState _bottomState;
		/**
		 * For the purpose of externalizing the state.
		 */
		public SplitAuroraTabState() {
			super();
			// Orientation 0 and null children apply only until readExternal assigns them from the
			// stream.
			_orientation = 0;
			_topState = null;
			_bottomState = null;
		}
		/**
		Returns the previously externalized representation of a this SplitAuroraTabState
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.UIPluginState#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
			super.readExternal(in);
			_orientation = in.readInt();
			_topState = (UIPluginState)in.readObject();
			_bottomState = (UIPluginState)in.readObject();
		}
		
		/**
		 * Writes the representation of this SplitAuroraTabState to the given
		 * ObjectOutputStream instance.
		 * @param out : the stream to write to.
		 * @throws IOException
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeInt(_orientation);
			out.writeObject(_topState);
			out.writeObject(_bottomState);
		}
	}
	
	static class SpatialPlotState extends TemporalPlotState implements FileConverter.Convertible {
		/**
		 * Reads the assignment page after the temporal record and sets yScale to a fixed value,
		 * which is written after the page. It registers for manipulateSavedInfo in the same way
		 * GanttPlotState does.
		 */
		private static final long serialVersionUID = -2695808200712374158L;

		public AssignmentPage page;
		private double yScale;
		/**
		 * For the purpose of externalizing the state.
		 */
		public SpatialPlotState() {
			super();
			//Register this state to be manipulated in a post processing step...
			FileConverter_v20_v21.addConvertible(this);
		}
		/**
		 Returns the previously externalized representation of this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.TemporalPlotState#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			page = (AssignmentPage)in.readObject();		
			// yScale is not present in the read layout, so every written spatial record receives
			// 60.0 here.
			yScale = 60.0;
		}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(page);
			out.writeDouble(yScale);
		}
		/* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.conversions.FileConverter.Convertible#manipulateSavedInfo()
		 */
		public void manipulateSavedInfo() {
			// Same change as in GanttPlotState: when a definition was read, its row header font
			// property is set from GuiUtil.DEFAULT_FONT; otherwise nothing happens.
			if(definition != null){
				com.drarator.aurora.model.ElementProperty prop = com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions.createProperty(null, "row header font",
						 "Font", false, GuiUtil.DEFAULT_FONT);
				definition.setProperty(prop);
			}
		}
	}

	static class AssignmentPage implements Externalizable{
		/**
		 * Stores a name and a list of AssignmentGroup objects. The list may hold subclasses, each
		 * of which writes its own extended record.
		 */
		private static final long serialVersionUID = 6097399630935103105L;
		
		private String _name;
		private List<AssignmentGroup> _groups;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public AssignmentPage() {
			super();
		}
		
		/**
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_groups);			
		}
		/**
		 Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_name = (String)in.readObject();
			_groups = (List<AssignmentGroup>)in.readObject();
		}
		
	}

	static class AssignmentGroup implements Externalizable{

		/**
		 * The record is the element group object, then two ints and a double; the three numbers
		 * are primitive writes.
		 */
		private static final long serialVersionUID = 8431265359200160227L;
		
		private NamedElementGroup _elementGroup;
		private int _start;
		private int _pixelSize;
		private double _specifiedSize;
		


		/**
		 * Copy object, for subclass usage only.
		 */
		public AssignmentGroup(AssignmentGroup model){
			// Assigns fields one by one, so the copy and the model refer to the same
			// NamedElementGroup instance.
			_elementGroup = model._elementGroup;
			_start = model._start;
			_pixelSize = model._pixelSize;
			_specifiedSize = model._specifiedSize;
		}
		/**
		 * For the purpose of externalizing the state.
		 */
		public AssignmentGroup() {
		}
		
		/**
		  Writes the representation of this state to the given ObjectOutputStream.
		 * @param out : output stream to write to.
		 * @throws IOException
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_elementGroup);
			out.writeInt(_start);
			out.writeInt(_pixelSize);
			out.writeDouble(_specifiedSize);
		}
		/**
		 * Returns the previously externalized representation of a this state
		 * object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_elementGroup = (NamedElementGroup)in.readObject();
			_start = in.readInt();
			_pixelSize = in.readInt();
			_specifiedSize = in.readDouble();
		}
		
	}

	/**
	 * Declares no fields and delegates both methods to the parent, so its record is identical to
	 * AssignmentGroup's apart from the recorded class.
	 */
	static class HistogramAssignmentGroup extends AssignmentGroup{

		private static final long serialVersionUID = 7833968571813575114L;
		/**
		 * For the purpose of externalizing the state.
		 */
		public HistogramAssignmentGroup() {
			super();
		}

		/**
		 * Creates a copy of the given group.
		 * @param model : the group to copy.
		 */
		public HistogramAssignmentGroup(AssignmentGroup model){
			super(model);
		}
		/**
		 * Obtains the representation of the state of this AssignmentGroup, useful for file I/O
		 * @param out : the output stream that this class should write to.
		 * @throws IOException 
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
		}
		
		/**
		 * Reads the previously externalized representation of this object
		 * @param in A input stream that holds this classes representation
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);	
		}
	}
	
	static class ErgonomicAssignmentPage extends AssignmentPage{

		private static final long serialVersionUID = -2082453060317546804L;
		
		private ErgonomicAssignmentGroup crossReferenceGroup;

		/**
		 * For the purpose of externalizing the state.
		 */
		public ErgonomicAssignmentPage() {
			super();
		}
		/**
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(crossReferenceGroup);			
		}
		/**
		 * Returns the previously externalized representation of a this state
		 * object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
			super.readExternal(in);			
			crossReferenceGroup = (ErgonomicAssignmentGroup)in.readObject();
		}
		
	}
	
	static class ErgonomicAssignmentGroup extends AssignmentGroup{

		private static final long serialVersionUID = -5945975910200877387L;

	
		/**
		 * Written after the AssignmentGroup fields. When it points to the page currently being
		 * written, the stream stores a back-reference instead of a second copy.
		 */
		private ErgonomicAssignmentPage page;

		/**
		 * For the purpose of externalizing the state.
		 */
		public ErgonomicAssignmentGroup() {
			super();
		}
		/**
		 * Writes the representation of this state to
		 * the given ObjectOutputStream.
		 * @param out : the stream to write to.
		 * @throws IOException
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(page);			
		}
		/**
		 * Returns the previously externalized representation of this 
		 * object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.AssignmentGroup#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			page = (ErgonomicAssignmentPage)in.readObject();		
		}
	}
	
	static class NamedElementGroup implements Externalizable{
		/**
		 * Stores a name and a list of ElementRepresentative entries, each holding an Identifier, a
		 * name and a type.
		 */
		private static final long serialVersionUID = -5766594176675720538L;
		
		private String _name;
		private List<ElementRepresentative> _representatives;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public NamedElementGroup() {
			super();
		}

		/**
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_name = (String)in.readObject();
			_representatives = (List<ElementRepresentative>)in.readObject();
		}
		/**
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_representatives);
		}
	}
	
	static class ElementRepresentative implements Externalizable{
		/**
		 * The record is identifier, name, type, in that order, all as objects.
		 */
		private static final long serialVersionUID = -23890839083903L;
		private Identifier _id;
		private String _name;
		private String _type;
		/**
		 * For the purpose of externalizing the state.
		 */
		public ElementRepresentative() {
			super();
		}

		public ElementRepresentative(GuiModelElementWrapper element){
			// Builds a new Identifier whose int field takes the value of the wrapper's unique
			// name; the descriptive name and the element type fill the other two fields.
			_id = new Identifier();
			_id._id = element.getUniqueName().getValue();
			_name = element.getDescriptiveName();
			_type = element.getElementType();
		}
		
		/**
		 * Reads the ElementRepresentative's state from the given object input stream.
		 * @param in :  inputstream to read state from.
		 * @throws IOException
		 * @throws ClassNotFoundException
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_id = (Identifier)in.readObject();
			_name = (String)in.readObject();
			_type = (String)in.readObject();
		}
		
		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeObject(_id);
			out.writeObject(_name);
			out.writeObject(_type);
		}
	}
	
	/**
	 * Holds the viewpoint for the Histogram plot.  Saved to file.
	 *
	 */
	static class HistogramPlotState extends SpatialPlotState implements FileConverter.Convertible {
		
		/**
		 * Appends two untyped function objects after the complete SpatialPlotState record. The
		 * values can be any serializable object, such as the function types declared below.
		 */
		private static final long serialVersionUID = 4231752076149233400L;

		public Object granularityFunction;	
		public Object binningFunction;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public HistogramPlotState() {
			super();
			FileConverter_v20_v21.addConvertible(this);
		}
		/**
		 * Writes the state of this object.
		 * @param out : output stream to write state to.
		 * @throws IOException
		 */
		public void writeExternal(ObjectOutput out) throws IOException {

			super.writeExternal(out);
			out.writeObject(granularityFunction);
			out.writeObject(binningFunction);
		
		}
		/**
		  Reads the state of this object.
		 * @param in :  ObjectInput to read from.
		 * @throws IOException
		 * @throws ClassNotFoundException
		* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {			
		
			super.readExternal(in);		
			// Read as plain Object with no cast, so whichever function class the stream names is
			// accepted.
			granularityFunction = in.readObject();
			binningFunction = in.readObject();
		}

		/* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.SpatialPlotState#manipulateSavedInfo()
		 */
		public void manipulateSavedInfo() {
			// Only the parent's row header font update applies, and it requires definition to be
			// non-null as it does there.
			super.manipulateSavedInfo();
		}
	}
		
	static class ErgonomicPlotState extends HistogramPlotState{

		/**
		 * Appends one untyped translation function after the complete HistogramPlotState record,
		 * so a HistogramPlotState reader cannot read this record.
		 */
		private static final long serialVersionUID = 7623394643040032518L;
		
		public Object translationFunction;	
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public ErgonomicPlotState() {
			super();
		}
		
		/**
		  Reads the state of this object.
		 * @param in  ObjectInput to read from.
		 * @throws IOException
		 * @throws ClassNotFoundException
		 * Compare this method against the HistogramPlot state.
		* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.HistogramPlotState#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			
			super.readExternal(in);
			translationFunction = in.readObject();
		}

		/**
		 * Writes the state of this object.
		 * @param out : output stream to write state to.
		 * @throws IOException
		 * Compare this method against the HistogramPlotState.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(translationFunction);
		}
		
	}
	
	static class DailyTranslationFunction extends HibernateRoot{

		private static final long serialVersionUID = -7913119734003589855L;

		public DailyTranslationFunction() {
			super();
		}
	}
	
	static class WeeklyTranslationFunction extends HibernateRoot{

		private static final long serialVersionUID = -3530905242899917127L;

		/**
		 * For the purpose of externalizing the state.
		 */
		public WeeklyTranslationFunction() {
			super();
		}
		
	}
	
	static class MonthlyTranslationFunction extends HibernateRoot{

		private static final long serialVersionUID = 814144445366242129L;

		/**
		 * For the purpose of externalizing the state.
		 */
		public MonthlyTranslationFunction() {
			super();
		}
	}
	
	static class YearlyTranslationFunction extends HibernateRoot{

		private static final long serialVersionUID = -7347517161834962810L;
		/**
		 * For the purpose of externalizing the state.
		 */
		public YearlyTranslationFunction() {
			super();
		}
	}
	
	
	static class SumFunction extends HibernateRoot{

		private static final long serialVersionUID = 6825472524763858964L;
		/**
		 * For the purpose of externalizing the state.
		 */
		public SumFunction() {
			super();
		}
	}
	
	
	

	static class TabularEditorState extends UIPluginState {

		private static final long serialVersionUID = -2541343454144247072L;

		TabularEditorConfiguration configuration;
		String elType;
		boolean instance;
		Map<String, CriteriaCoordinator> coordinatorMap;

		public TabularEditorState() {
			super();
		}
		/**
		 * The boolean read sits between the element type string and the coordinator map and must
		 * stay there to keep later values aligned.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			super.readExternal(in);
			this.configuration = (TabularEditorConfiguration)in.readObject();
			this.elType = (String)in.readObject();
			this.instance = in.readBoolean();
			this.coordinatorMap = (Map<String, CriteriaCoordinator>)in.readObject();
		}
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(configuration);
			out.writeObject(elType);
			out.writeBoolean(instance);
			out.writeObject(coordinatorMap);
		}
	}
	static class  StringParserPreferences extends HibernateRoot implements Externalizable{

		private static final long serialVersionUID = 5706993385187607710L;

		private DateFormat df;
		private Map <String, String> typeFieldMap;
		private boolean detailedNeighbors;
		private boolean detailedRequirements;
		private boolean explodeResourceSets;
		/**
		 * For the purpose of externalizing the state.
		 */
		public StringParserPreferences() {
			super();
		}

		/**
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(df);
			out.writeObject(typeFieldMap);
			out.writeBoolean(detailedNeighbors);
			out.writeBoolean(detailedRequirements);
			out.writeBoolean(explodeResourceSets);			
		}
		/**
		 Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			df = (DateFormat)in.readObject();
			typeFieldMap = (Map<String, String>)in.readObject();
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
			// Every read preference object therefore writes explodeResourceSets as true, whatever
			// the field held before.
			explodeResourceSets = true;
		}
		
	}
	static class TabularEditorConfiguration extends StringParserPreferences implements Externalizable {

		private static final long serialVersionUID = 546542L;

		/**
		 * Values are HibernateListWrapper instances holding ColumnDefinition entries. The whole
		 * map is written as one object.
		 */
		private Map <String, HibernateListWrapper<ColumnDefinition>> columnMap;
		private String name;
		/**
		 * For the purpose of externalizing the state.
		 */
		public TabularEditorConfiguration() {
			super();
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			super.readExternal(in);
			this.columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>)in.readObject();
			this.name = (String)in.readObject();
		}
		/* (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.StringParserPreferences#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(columnMap);			
			out.writeObject(name);
		}
	}
	
	
	static class CriteriaModel extends HibernateRoot implements Externalizable{

		private static final long serialVersionUID = 8397288478776667957L;
		
		private String _name;
		private List<CriteriaRule> _rules;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public CriteriaModel() {
			super();
		}

		/**
		 * @see com.drarator.aurora.database.HibernateRoot#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_rules);
		}
		/**
		 Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		 * (non-Javadoc)
		 * @see com.drarator.aurora.database.HibernateRoot#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_name = (String)in.readObject();
			_rules = (List<CriteriaRule>)in.readObject();		
		}
		
	}

	static class CriteriaRule extends HibernateRoot implements Externalizable{

		private static final long serialVersionUID = 9153332787857825987L;
	
		private List<CriteriaTransform> _transforms;
		private CriteriaCoordinator _criteria;
		private CriteriaModel _model;
		private String _name;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public CriteriaRule() {
			super();
		}

		/**
		 * @see com.drarator.aurora.database.HibernateRoot#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_transforms);
			out.writeObject(_criteria);
			out.writeObject(_model);
			out.writeObject(_name);
		}
		/**
		 Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		 * @see com.drarator.aurora.database.HibernateRoot#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_transforms = (List<CriteriaTransform>)in.readObject();
			_criteria = (CriteriaCoordinator)in.readObject();
			_model = (CriteriaModel)in.readObject();
			_name = (String)in.readObject();
		}
		
	}

	static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable{

		private static final long serialVersionUID = -4307573178973888693L;

		private List<CriteriaRule> _regularList;
		private CriteriaRule _ruleOne;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public SynchedCriteriaRuleList() {
			super();
		}

		/**
		 Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		 * (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			
			_regularList = (List<CriteriaRule>)in.readObject();
			_ruleOne = (CriteriaRule)in.readObject();
			
		}

		/**
		  (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_regularList);
			out.writeObject(_ruleOne);
		}
		
	}
	
	static class CriteriaTransform implements Externalizable{

		private static final long serialVersionUID = -4533145966455197576L;
		
		private String _transform;
		private Object _value;
		private CriteriaRule _rule;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public CriteriaTransform() {
			super();
		}

		/**
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_transform = (String)in.readObject();
			_value = in.readObject();
			_rule = (CriteriaRule)in.readObject();
		}

		/**
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_transform);
			out.writeObject(_value);
			out.writeObject(_rule);
			
		}
		
	}

	static class CriteriaCoordinator extends HibernateRoot implements Externalizable{

		private static final long serialVersionUID = 8112949260501182106L;
		
		private String _name;
		private List<FilterList> _filterLists;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public CriteriaCoordinator() {
			super();
		}

		/**
	 	 (non-Javadoc)
		 * @see com.drarator.aurora.database.HibernateRoot#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_filterLists);				
		}
		/**
		Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		 * (non-Javadoc)
		 * @see com.drarator.aurora.database.HibernateRoot#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_name = (String)in.readObject();
			_filterLists = (List<FilterList>)in.readObject();
		}
		
	}

	static class FilterList extends HibernateRoot implements Externalizable{

		private static final long serialVersionUID =1987896590778879449L;
		
		/**
		 * The elements are BasicFilter objects from the UI query package, each serialized in that
		 * class's own format.
		 */
		private List<BasicFilter> _filters;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public FilterList() {
			super();
		}
		
		/**
		 * @see com.drarator.aurora.database.HibernateRoot#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_filters);			
		}
		/**
		 Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		 * (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_filters = (List<BasicFilter>)in.readObject();		
		}
	}

	static class QueryFilter extends HibernateRoot implements Externalizable{

		private static final long serialVersionUID = 3575893259242154089L;
		
		private String _propName;
		private ElementProperty _prop;
		private QueryRelationType _relationType;
		private boolean _active;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public QueryFilter() {
			super();
		}

		/**
		 * The active flag is the only primitive in the record and comes last, after the three
		 * objects.
		 */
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
			_propName = (String)in.readObject();
			_prop = (ElementProperty)in.readObject();
			_relationType = (QueryRelationType)in.readObject();
			_active = in.readBoolean();
		}
		
		
	}
	static class AuxDescriptor implements Externalizable{

		private static final long serialVersionUID = -7041563929850474694L;
		
		protected String type;
		protected String name;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public AuxDescriptor() {
			super();
		}

		/**
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(type);
			out.writeObject(name);		
		}
		/**
		 Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		 * (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			type = (String)in.readObject();
			name = (String)in.readObject();
		}
		
	}
	static class Identifier implements Serializable {
		
		protected int _id;
		public static final long serialVersionUID = 509729589L;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public Identifier() {
			super();
		}
		
		private void writeObject(ObjectOutputStream stream) throws IOException{
			// Autoboxing turns the int into an Integer before writeObject, which is why the reader
			// casts back to Integer.
			stream.writeObject(_id);
		}
		
		   private void readObject(ObjectInputStream stream) throws IOException {
		    	
		    	try {
					// Unboxing the Integer fills the int field. If the stream names an unknown
					// class, the stack trace is printed and _id keeps its previous value, which is
					// 0 on a new object.
					this._id = (Integer)stream.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
		    }
	}
	
	static class ElementProperty implements Externalizable{

		/**
		 * Required to match what was used in serialized form of this object.
		 */
		private static final long serialVersionUID = 440734921L;
		
		private String _name;
		private String _type;
		
		private boolean _isAggregate;
		private Object _value;
		private BitSet _bitSet;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public ElementProperty() {
			super();
		}
		
		public ElementProperty (com.drarator.aurora.model.ElementProperty prop){
			// Takes the name, type, aggregate flag, value and bit set from the model property, so
			// a later setProperty stores the same data under the same name.
			_name = prop.getName();
			_type = prop.getType();
			_isAggregate = prop.isAggregate();
			_value = prop.getValue();
			_bitSet = prop.getBitSet();
		}
		public ElementProperty(String name, String type, boolean isAggregate, Object propValue)
		{
			_name = name;
			_type = type;
			_isAggregate = isAggregate;
			_value = propValue;
			// Starts with all flag bits clear. A BitSet of size 8 sized for bits 0 to 7 still
			// grows if a higher bit is set.
			_bitSet = new BitSet(8);
		}
		
		public ElementProperty(String name, String type, boolean isAggregate, Object propValue, int flags)
		{
			this(name, type, isAggregate, propValue);
			// Runs after the delegating constructor has created the BitSet, so assignAllFlags
			// never works on a null set.
			assignAllFlags(flags);
		}
		
		/**
		  Sets the flags for the bitSet representing the given setMask.
		 * @param setMask : integer representing the values to set in the bitSet.
		 */
		public void assignAllFlags(int setMask){
			// Tests the low eight bits of the mask and sets or clears each one; higher mask bits
			// are ignored. For example, a mask of 5 (binary 101) sets bits 0 and 2 and clears bits
			// 1 and 3 to 7.
			int flag = 0;
			for (int i = 0; i < 8; i++){
				// flag takes the values 1, 2, 4 up to 128, one for each bit position i from 0 to
				// 7.
				flag = 1 <<i;
				if ((setMask & flag) == flag){
					setFlag(i, true);
				}
				else{
					setFlag(i, false);
				}
			}
		}
		/**
		  Sets the state of the bit in the bitSet representing a particular flag.
		 * @param whichBit : which bit is being set.
		 * @param newValue : what is state of the bit after call returns.
		 */
		public void setFlag(int whichBit, boolean newValue){
			// Requires _bitSet to be non-null; the no-argument constructor leaves it null until
			// readExternal or another constructor sets it.
			if (newValue){
				_bitSet.set(whichBit);
			}
			else{
				_bitSet.clear(whichBit);
			}
		}
		
		/**
		 * Writes the state of this property to the given object ouput stream.
		 * @param stream : the stream to write state to.
		 * @throws IOException 
		 */
		public void writeExternal(ObjectOutput stream) throws IOException{
			
			stream.writeObject(_name);
			stream.writeObject(_type);
			stream.writeBoolean(_isAggregate);
			stream.writeObject(_value);
			stream.writeObject(_bitSet);
		}

		/**
		 * Reads the state of this property from the given object input stream.
		 * @param stream : the stream to read state from.
		 * @throws IOException 
		 * @throws ClassNotFoundException 
		 */
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			_name = (String)stream.readObject();
			_type = (String)stream.readObject();
			_isAggregate = stream.readBoolean();
			_value = stream.readObject();
			_bitSet = (BitSet)stream.readObject();
		}
	}
	
	static class Pair <T,R> implements Externalizable{
		/**
		 * Equality is object identity, because neither equals nor hashCode is overridden; this
		 * affects Pair keys in FileInfo's maps and set.
		 */
		private static final long serialVersionUID = -8077011947916753062L;
		private T first;
		private R second;
		/**
		 * For the purpose of externalizing the state.
		 */
		public Pair() {
			super();
		}
		
		
		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(first);
			out.writeObject(second);
		}
		/**
		 Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		 * (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Unchecked casts: the element types T and R are not checked here, only when a caller
			// uses the values.
			first = (T)in.readObject();
			second = (R)in.readObject();
			
		}
		
	}
	
	static class ResourceAssignment implements Externalizable{
		/**
		 * The stream order is resource id, option element id, start, end, quantity, offset,
		 * spatial flag, schedule id, which differs from the declaration order; both methods use
		 * the stream order.
		 */
		Object _startDate;
		Object _endDate;
		Boolean _isSpatial;
		Double _quantity;
		Double _offset;
		
		Identifier _resourceId;
		Identifier _resourceOptionElementId;
		Identifier _schedId;
		public static final long serialVersionUID = 1138648221L;
		/**
		 * For the purpose of externalizing the state.
		 */
		public ResourceAssignment() {
			super();
		}

		/**
		  (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			this._resourceId = (Identifier)in.readObject();
			this._resourceOptionElementId = (Identifier)in.readObject();
			// Start and end dates are read as plain Object, so any serializable date
			// representation in the stream is kept as it is.
			this._startDate = in.readObject();
			this._endDate = in.readObject();
			this._quantity = (Double)in.readObject();
			this._offset = (Double)in.readObject();
			this._isSpatial = (Boolean)in.readObject();
			this._schedId = (Identifier)in.readObject();
		}

		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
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
	 * States objects that hold plot configuration information.
	 */
	abstract static class UIStatePacket implements Externalizable{
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public UIStatePacket() {
			// The abstract base adds no stream data; each packet subclass writes its own record.
			super();
		}
	}
	
	/**
	 * A packet containing state information for a single UIPlugin.
	 */
	static class UIPluginStatePacket extends UIStatePacket implements FileConverter.Convertible{
		public static final long serialVersionUID = -3846199006249814299L;
		
		/**
		 * Read from the stream but not written. manipulateSavedInfo moves it inside the
		 * MainSchedulingTabState that it places at the head of _stateList, which is how it reaches
		 * the written record.
		 */
		private UIPluginState _pertState;
		private List<UIPluginState>_stateList;
		/**
		 * Register this instance for postProcessing after the object is created by inflation.
		 */
		public UIPluginStatePacket(){
			// Registers before readExternal runs, so the packet must be filled by the stream
			// before its manipulateSavedInfo is called.
			FileConverter_v20_v21.addConvertible(this);
		}
		/**
		  (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Two objects are read: the pert state, then the state list. writeExternal emits only
			// the list, so manipulateSavedInfo must run between the two calls or the pert state is
			// lost.
			_pertState = (UIPluginState)in.readObject();
			_stateList = (List<UIPluginState>)in.readObject();
			
		}
		/**
		 * (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			//The old pert state is not written.
			out.writeObject(_stateList);
			
		}
		/**
		 * Converts old Boeing pert plot states and adds a main scheduling tab state in front of the list.
		 */
		public void manipulateSavedInfo() {
			//Create the main scheduling tab state...
			//First, adjust the state if necessary:
			if (_pertState.getClass().equals(PertPlotState.class) && 
					_pertState._className.endsWith("BoeingPertPlotPlugin")) {
				// Exact class comparison, so a BoeingPertPlotState or any other subclass is left
				// as it is; only plain PertPlotState records whose class name ends with
				// BoeingPertPlotPlugin are rebuilt. The name has already been rewritten by
				// changeBoeingPlotPackage during reading.
				_pertState = createBoeingPertPlotState((PertPlotState)_pertState);
			}
			// The same test as above is applied to each list entry, which is replaced in place at
			// the same index, so the list keeps its length and order.
			for (int i = 0; i <_stateList.size(); i++) {
				UIPluginState pluginState = _stateList.get(i);
				if (pluginState.getClass().equals(PertPlotState.class) && 
						pluginState._className.endsWith("BoeingPertPlotPlugin")) {
					pluginState =  createBoeingPertPlotState((PertPlotState)pluginState);
					_stateList.set(i, pluginState);
				}
			}
			
			// For example, with pert state P and list [A, B], the list becomes [Main(title Edit,
			// plugin P), A, B], with P, A and B converted first where the test above matched.
			MainSchedulingTabState mainTabState = new MainSchedulingTabState();
			mainTabState._className = MainSchedulingTab.class.getName();
			mainTabState._tabTitle = "Edit";
			mainTabState._pluginState = _pertState;
			// Inserting at index 0 shifts every existing entry up by one, so the main tab always
			// comes first in the written list.
			_stateList.add(0, mainTabState);
		}
		/** 
		 * @param pertState an instancew of PertPlotState
		 * @return a new instance of BoeingPertPlotState()
		 */
		private BoeingPertPlotState createBoeingPertPlotState(PertPlotState pertState){
			// Copies references field by field, so the new state shares criteria, manager,
			// definition, markup, positions and halo model with the old one. Grouping starts as an
			// empty HashMap, so it is written as an empty map rather than null.
			BoeingPertPlotState newState =  new BoeingPertPlotState();
			
			newState._className = pertState._className;
			newState._tabTitle = pertState._tabTitle;
			newState.criteria = pertState.criteria;
			newState.manager = pertState.manager;
			newState.definition = pertState.definition;
			newState.markupState = pertState.markupState;
			
			newState.positionMap = pertState.positionMap;
			newState.xScale = pertState.xScale;
			newState.yScale = pertState.yScale;
			newState.allFlows = pertState.allFlows;
			newState.haloCriteriaModel = pertState.haloCriteriaModel;
			newState.haloCmIsSynched = pertState.haloCmIsSynched;
			newState.minContextDepth = pertState.minContextDepth;
			
			newState._entityGroupingData = new EntityGroupingData();
			newState._entityGroupingData._groupMap = new HashMap<Identifier, Integer>();
			
			return newState;
		}

		
	}
	static class MainSchedulingTabState extends UIPluginState{
		private static final long serialVersionUID = 3798023L;
		/**
		 * The wrapped state is written after the UIPluginState fields and may be any plugin state
		 * subclass, such as a converted BoeingPertPlotState.
		 */
		public UIPluginState _pluginState;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public MainSchedulingTabState() {
			super();
		}

		/**
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.UIPluginState#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_pluginState);
		}
		/**
		 Returns the previously externalized representation of a this state
		object.
		@param in ObjectInput to read from.
		@throws IOException
		@throws ClassNotFoundException
		 * (non-Javadoc)
		 * @see com.drarator.aurora.filing.filer.guiinfo.conversions.FileConverter_v20_v21.UIPluginState#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_pluginState = (UIPluginState)in.readObject();
		}
		
	}
	
	/**
	 * A packet containing information for the EditTab.
	 */
	static class EditTabStatePacket extends UIStatePacket{
		public static final long serialVersionUID = 2509748528488958036L;
		
		/**
		 * The whole record is this one list of CriteriaCoordinator objects.
		 */
		private List<CriteriaCoordinator> _coords;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public EditTabStatePacket() {
			super();
		}
		/**
		  (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_coords = (List<CriteriaCoordinator>)in.readObject();		
		}
		/**
		  (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_coords);		
		}
		
	}
	
	/**
	 * A packet containing information for a single import
	 */
	static class CmadImportStatePacket extends UIStatePacket{
		public static final long serialVersionUID = 9194457745430403395L;
		
		/**
		 * The whole record is one import request object.
		 */
		private CmadTaskImportRequest _importRequest;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public CmadImportStatePacket() {
			super();
		}
		/**
		  (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_importRequest = (CmadTaskImportRequest)in.readObject();		
		}
		/**
		 (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_importRequest);		
		}
			
	}

	static class CmadTaskImportRequest implements Externalizable{
		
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
		 * The elements are this file's ControlCodeRequest, so each one carries an int, a position
		 * list and a PosOption.
		 */
		private List<ControlCodeRequest>_selectedPersistentPositions;
		private List<CmadJobAttribute>_selectedAttributes;
		
		private boolean _singleIpImport;
		private String _specificJobNumber;
		
		private Integer _specificDurCalcPlan;

		/**
		 * For the purpose of externalizing the state.
		 */
		public CmadTaskImportRequest() {
			super();
		}
		
		/* (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			
			_program = (String)in.readObject();
			_lineNumber = (Integer)in.readObject();
			_durCalcLineNumber = (Integer)in.readObject();
			_model = (String)in.readObject();
			
			// The gap-bridge mode and the auto-create flag are raw primitives. They sit after the
			// four leading objects and before the station lists.
			_gapBridgeMode =in.readInt();
			_autoCreateJobs = in.readBoolean();
			
			_selectedStations = (List<Integer>)in.readObject();
			_targetStations = (List<Integer>)in.readObject();
			_durCalMethods = (List<Integer>)in.readObject();
			_selectedPositions = (List<String>)in.readObject();
			
			_selectedPersistentPositions = (List<ControlCodeRequest>)in.readObject();
			_selectedAttributes = (List<CmadJobAttribute>)in.readObject();
			
			// The single import flag is the last primitive, written between the attribute list and
			// the specific job number.
			_singleIpImport = in.readBoolean();
			_specificJobNumber = (String)in.readObject();
			
			_specificDurCalcPlan = (Integer)in.readObject();
		}

		/* (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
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
			out.writeObject(_specificDurCalcPlan) ;
		}
	}
	
	static class DefaultDefinitions implements Externalizable{
		
		static final long serialVersionUID = -4080804465491699148L;
		
		private Map<String, Object> _configurationData;

		public DefaultDefinitions() {}
		
		/**
		 * Writes the external state data for self.
		 * @throws IOException
		 */
		public void writeExternal(ObjectOutput stream) throws IOException{
			
			stream.writeObject(_configurationData);
			
		}
		/**
		  Reads the external state data for self.
		 * @throws IOException, ClassNotFoundException
		 */
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException{
			_configurationData = (Map<String, Object>)stream.readObject();
		}
	}
	
	static class DefaultScheduleDefinition implements Externalizable{
		
		static final long serialVersionUID = -4289520412110294516L;

		protected PropertyMap _propertyMap;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public DefaultScheduleDefinition() {
			super();
		}
		
		/**
		  (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
			_propertyMap = (PropertyMap)in.readObject();
		}
		/**
		  (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException{
			out.writeObject(_propertyMap);
		}
	}
	/**
	 * Needed as an intermediate for reading saved files.
	 *
	 */
	static class BroadcastingScheduleDefinition extends DefaultScheduleDefinition{
		
		/**
		 * Adds no fields, so its record is the DefaultScheduleDefinition record under a different
		 * class name.
		 */
		static final long serialVersionUID = 2238345477298932217L;
		/**
		 * For the purpose of externalizing the state.
		 */
		public BroadcastingScheduleDefinition() {
			super();
		}	
	}
	
	static class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements PlotDefinitionProperties {
		
		/**
		 * Adds no fields to the record. It adds setProperty, which GanttPlotState and
		 * SpatialPlotState use during post-processing.
		 */
		static final long serialVersionUID = -6615425892661366244L;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public DefaultPlotDefinition() {
			super();
		}
		/**
		 * Sets the given property into this definition's map.
		 * @param prop : the ElementProperty to set in this definition's property map.
		 */
		public com.drarator.aurora.model.ElementProperty setProperty(com.drarator.aurora.model.ElementProperty prop) {
			// Converts the model property into this file's ElementProperty. Passing the flags
			// through the five-argument constructor rebuilds the low eight flag bits.
			ElementProperty propCopy = new ElementProperty(prop.getName(), prop.getType(), prop.isAggregate(), prop.getValue(), prop.getFlags());

			// Replaces any existing entry with the same name. It requires _propertyMap and its
			// _properties map to have been read; with either one null this throws
			// NullPointerException.
			_propertyMap._properties.put(prop.getName(), propCopy);
			// Returns the argument itself, not the stored copy, so changes a caller makes to the
			// returned object do not reach the map.
			return prop;
		}
	}	
	
	
	static class PropertyMap implements Externalizable{
		
		Map<String, ElementProperty> _properties;
		public static final long serialVersionUID = 1972854960L;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public PropertyMap() {
			super();
		}
		
		/**
		 * Writes the externalized version of an object to given stream.
		 * @param stream : ObjectOutput to write this PropertyMap to.
		 */
		public void writeExternal(ObjectOutput stream) throws IOException{
			
			stream.writeObject(_properties);
		}
		/**
		Loads an object into existence from the given object inputstream.
		@param stream ObjectInput to read uint this object.
		@throws IOException
		@throws ClassNotFoundException
		 * (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException{
			_properties = (Map<String, ElementProperty>)stream.readObject();
		}
		
	}
	static class LinkedPropertyMap extends PropertyMap
	{
		private static final long serialVersionUID =1L;
		
		/**
		 * For the purpose of externalizing the state.
		 */
		public LinkedPropertyMap(){
			super();
		}
		
		
	}
	static class ColumnDefinition implements Externalizable, Cloneable {

		private static final long serialVersionUID = 8974562L;

		private String _columnName;
		private String _propertyName;
		/**
		 * The -1 initializer applies only to objects that are never read, because readExternal
		 * overwrites it from the stream.
		 */
		private int _desiredIndex=-1;
		private String _propertyCategory;
		private boolean _enabled;
		/**
		 * Marked transient and absent from both methods, so it is never part of the record and is
		 * null after reading.
		 */
		private transient Long _id;
		/**
		 * For the purpose of externalizing the state.
		 */
		public ColumnDefinition() {
			super();
		}

		/**
		  (non-Javadoc)
		 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
			_columnName = (String)in.readObject();
			_propertyName = (String)in.readObject();
			_desiredIndex = in.readInt();
			_propertyCategory = (String)in.readObject();
			_enabled = in.readBoolean();
		}
		/**
		 * (non-Javadoc)
		 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
		 */
		public void writeExternal(ObjectOutput out) throws IOException{
			out.writeObject(_columnName);
			out.writeObject(_propertyName);
			out.writeInt(_desiredIndex);
			out.writeObject(_propertyCategory);
			out.writeBoolean(_enabled);
		}
	
	}
	
	
}
