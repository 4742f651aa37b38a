/*
 * Declares nested types whose readExternal and writeExternal methods follow the exact field order
 * of the saved stream, so saved UI state, preferences, plot settings, criteria and import requests
 * can be read and written back. Most types are Externalizable; a few use default or hand-written
 * Serializable handling, and the ConvertedClass annotations at the end link their types to other
 * class names. Where a type extends another, its overrides call the superclass method first, so
 * superclass fields lead in the stream, starting with the Long id of HibernateRoot. Some plot
 * states, the plugin state packet and the schedule definition pass themselves to addConvertible,
 * and their manipulateSavedInfo bodies do nothing. PertPlotState and FilteredSchedStep check the
 * type of the next object so they can read data with or without an optional field.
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

@SuppressWarnings("unchecked")
public class FileConverter_v25_v26 extends FileConverter {
	
	/**
	 * Holds one control code request: an int code, a list of positions and a selection option.
	 * readExternal reads the three values in the same order writeExternal writes them: int first,
	 * then the list object, then the enum object.
	 */
	static class ControlCodeRequest implements Externalizable {
		
		/**
		 * Written with writeObject, so the stream stores the constant by name; reordering the
		 * constants leaves saved data readable, while renaming one does not.
		 */
		public enum PosOption { NONE, ALL, SELECT };

		private static final long serialVersionUID = -792862783022647397L;
		
		private int			   _controlCodeName;
	    private List<PersistentPosition> _selPositions;
		private PosOption 	   _selectedOption;
		
		public ControlCodeRequest() {}

		/**
		 * The int must be read with readInt before the two objects, because writeExternal writes
		 * it with writeInt and there is no type tag to resync on.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			_controlCodeName = in.readInt();
			_selPositions = (List<PersistentPosition>) in.readObject();
			_selectedOption = (PosOption) in.readObject();
			
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeInt(_controlCodeName);
			out.writeObject(_selPositions);
			out.writeObject(_selectedOption);
			
		}
	}
	
	/**
	 * Each value reaches the stream by constant name through QueryFilter, so the grouping and
	 * order here do not affect stored data, but each name must match a name in the saved data.
	 */
	enum QueryRelationType {
		// Numerical Quantities
		EQUALS,
		LESS_THAN,
		LESS_THAN_OR_EQUAL_TO,
		GREATER_THAN,
		GREATER_THAN_OR_EQUAL_TO,
		NOT_EQUAL,
		
		// Text Relation Types
		CONTAINS, 
		DOES_NOT_CONTAIN,
		MATCHES,
		IDS_CONTAIN,
		STARTS_WITH, 
		ENDS_WITH,
		
		// Inter-entity relations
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
		
		// Attribute-based Relations
		USER_ATTRIBUTES_EQUALS,
		USER_ATTRIBUTES_LESS_THAN,
		USER_ATTRIBUTES_GREATER_THAN,
		USER_ATTRIBUTES_NOT_EQUAL,
		USER_ATTRIBUTES_CONTAINS,
		USER_ATTRIBUTES_STARTS_WITH,
		USER_ATTRIBUTES_MATCHES,
		USER_ATTRIBUTES_ENDS_WITH,
		
		// Flow-specific attributes
		FLOW_PROPERTY_EQUALS,
		FLOW_PROPERTY_LESS_THAN,
		FLOW_PROPERTY_GREATER_THAN,
		FLOW_PROPERTY_NOT_EQUAL,
		
		//Criteria from adhoc query
		MATCHES_CRITERIA,
		
		// Task status states
		HAS_STATUS,
		DOES_NOT_HAVE_STATUS,
		
		// Exception filters
		IS_IN_TOP_PERCENT,
		;
	}
	
	/**
	 * Header data for a saved file: description, save time and user, counts, status, type, time
	 * zone and per-pair maps. The stream order differs from the field declaration order, so any
	 * new field must be added to both methods at the same position.
	 */
	static class FileInfo implements Externalizable {
		
		private static final long serialVersionUID = 7430841734726745969L;
		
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
		private Map<Pair<Integer, Integer>, Set<String>> _controlStationLineNumbers;	
		private String _program;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchCreateModTimes;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchUpdateModTimes;	
		private String _timeZone;
		private List<Pair<String, String>> _modelAttributes;
		
		public FileInfo() {}

		/**
		 * The order is description, status, type, model attributes, save time, saved-by name and
		 * id, time zone, then the boxed flags and counts, then the three maps with program between
		 * them; each boxed value can come back null.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			_description = (String) in.readObject();
			_fileStatus = (String) in.readObject();
			_fileType = (String) in.readObject();
			// Model attributes sit fourth in the stream even though they are declared last; moving
			// this read without moving the matching write shifts every later cast onto the wrong
			// object.
			_modelAttributes = (List<Pair<String, String>>) in.readObject();
			_lastSavedTime = (Date) in.readObject();
			_lastSavedBy = (String) in.readObject();
			_lastSavedById = (String) in.readObject();
			_timeZone = (String) in.readObject();
			_scheduled = (Boolean) in.readObject();
			_flowTime = (Integer) in.readObject();
			_jobCount = (Integer) in.readObject();
			_resourceCount = (Integer) in.readObject();
			// Keys are the nested Pair type, so the saved map's keys must have been written as
			// that Pair for this cast to hold when keys are used.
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
	 * Adds model identity and user list after the FileInfo fields. Because super.readExternal
	 * consumes the whole FileInfo block first, these four objects always follow the last batch map
	 * in the stream.
	 */
	static class ModelInfo extends FileInfo {
		
		private static final long serialVersionUID = -5513771332751214725L;
		
		private Long modelId;
		private String name;
		private Integer idDispenserCounter;
		private List<String> currentUsers;
		
		public ModelInfo() {}

		/**
		 * Name is written before modelId, the reverse of declaration order; readExternal reads
		 * name first to match.
		 */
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
		}
		
	}
	
	/**
	 * Groups three preference blocks and writes each as a nested object, so each block handles its
	 * own layout and a null block is written as a null reference.
	 */
	static class UserPreferences implements Externalizable {
		
		private static final long serialVersionUID = -1589661450186064948L;
		
		private SelectedPreferences	selectedPrefs;
		private PassivePreferences	passivePrefs;
		private AnalysisPreferences	analysisPrefs;
		
		public UserPreferences() { }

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
	 * Holds two IoStrategy objects followed by three primitives. The primitives are written with
	 * writeInt and writeBoolean and carry no type tags, so the read side must call readInt,
	 * readInt, readBoolean in that order.
	 */
	static class SelectedPreferences implements Externalizable {

		private static final long serialVersionUID = 299345328643993672L;

		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy    saveDestination;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy    loadSource;		
		private int           schedulingProgressFrequency;
		private int           schedulingUpdateFrequency;		
		private boolean		  capacityEditorCalendric;
		
		public SelectedPreferences() { }

		/**
		 * Save destination comes before load source; both are objects, then the progress
		 * frequency, the update frequency and the calendric flag.
		 */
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
	 * Stores the recent-file list, print attributes, a name, window bounds and the maximized flag.
	 * The four objects are written first and the boolean last, so readBoolean is the final read.
	 */
	static class PassivePreferences implements Externalizable {

		private static final long serialVersionUID = -8006836360296418516L;

		private List<RecentFile>  		_recentFiles;
		private PrintRequestAttributeSet 	_printAttributes;
		private String 					_psName;
		private Rectangle 				_windowBounds;
		private boolean 				_maximized;

		/**
		 * Required public no-arg constructor: restoring an Externalizable object calls it before
		 * readExternal.
		 */
		public PassivePreferences() { }

		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeObject(_recentFiles);
			out.writeObject(_printAttributes);	
			out.writeObject(_psName);
			out.writeObject(_windowBounds);
			out.writeBoolean(_maximized);
			
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {	
			
			_recentFiles = (List<RecentFile>) in.readObject();
			_printAttributes = (PrintRequestAttributeSet) in.readObject();	
			_psName = (String) in.readObject();
			_windowBounds = (Rectangle) in.readObject();			
			_maximized = in.readBoolean();
			
		}
	}
	
	/**
	 * Writes and reads nothing of its own, so its entry in the stream is just the class
	 * description and an empty data block; adding fields here means adding them to both methods.
	 */
	static class AnalysisPreferences implements Externalizable {

		private static final long serialVersionUID = 1L;
		
		public AnalysisPreferences() { }

		public void writeExternal(ObjectOutput out) throws IOException {
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		}	
	}
	
	/**
	 * Plain Serializable with no custom methods, so default serialization stores both fields by
	 * name and type.
	 */
	static class RecentFile implements Serializable {

		private static final long serialVersionUID = 5117906655823120L;

		private String 		  _fileName;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy 	  _strategy;	

		public RecentFile() { }
	}
	
	/**
	 * Session state named by a user, holding a list of state packets. The HibernateRoot id comes
	 * first, then name, user name and packet list.
	 */
	static class UISessionState extends HibernateRoot implements Externalizable {
		
		private static final long serialVersionUID = -7310059376976808227L;
		
		private List<UIStatePacket> _sessionPackets;
		private String 				_name;
		private String				_userName;
		
		public UISessionState() {}

		/**
		 * super.readExternal must run first because it reads the Long id that
		 * HibernateRoot.writeExternal put at the front of this object's data.
		 */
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
	 * Holds the point and polyline lists for positioned GUI activities; points are written before
	 * polylines.
	 */
	static class PersistentGuiActivityData implements Externalizable {

		private static final long serialVersionUID = -5150861440018658538L;

		List<PointEntry>     		points;
		List<PolylineEntry>  		polylines;
		
		public PersistentGuiActivityData() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(points);
			out.writeObject(polylines);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			points = (List<PointEntry>) in.readObject();
			polylines = (List<PolylineEntry>) in.readObject();
		}
	}
	
	/**
	 * One point with a qualifier object. The coordinates are stored as a raw double array, so the
	 * number of dimensions is whatever was saved.
	 */
	static class PointEntry implements Externalizable {
		
		private static final long serialVersionUID = 8398902820982L;
		
		public Object 					_qualifier;
		public double[]					_point;
		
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
	 * Connects a source qualifier to a target representative and qualifier through a polyline.
	 */
	static class PolylineEntry implements Externalizable {

		private static final long serialVersionUID = -32837370398379L;
		
		private ElementRepresentative _targetRep;
		private Object					 _sourceQualifier;
		private Polyline				 	 _polyline;
		private Object					 _targetQualifier;
		
		public PolylineEntry() {}

		/**
		 * The stream order is source qualifier, target representative, target qualifier, polyline,
		 * which is not the declaration order; both methods must keep this sequence.
		 */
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
	 * A list of 2D points stored as two parallel coordinate arrays instead of a list of Point2D
	 * objects.
	 */
	static class Polyline implements Externalizable {

		private static final long serialVersionUID = 1L;
		
		public List<Point2D> _points;
		
		/**
		 * The list must exist before readExternal runs, because reading appends to it; restore
		 * calls this constructor first, so the list starts empty.
		 */
		public Polyline() {
			_points = new ArrayList<Point2D>();
		}
		
		/**
		 * Splits the points into x and y arrays of equal length; an empty list writes two
		 * zero-length arrays and reads back as no points.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			double [] xs = new double[_points.size()];
	        double [] ys = new double[_points.size()];
	        for(int i = 0; i < _points.size(); i++) {
	        	xs[i] = _points.get(i).getX();
	        	ys[i] = _points.get(i).getY();
	        }
	        out.writeObject(xs);
	        out.writeObject(ys);	        
		}
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {	      
	        double [] xs = (double []) in.readObject();
	        double [] ys = (double []) in.readObject();
	        // Pairs coordinates only up to the shorter array; for example, xs of length 3 and ys
	        // of length 2 give two points, (xs[0], ys[0]) and (xs[1], ys[1]), and the third x is
	        // dropped.
	        for(int i = 0; i < xs.length && i < ys.length; i++)
	        	_points.add(new Point2D.Double(xs[i], ys[i]));      
		}
		
		
	}
	
	/**
	 * Base for saved tab or plugin states: class name, then tab title. Every subclass here writes
	 * its own fields after these two strings.
	 */
	static class UIPluginState implements Externalizable {
		
		private static final long serialVersionUID = 3382707703367559707L;
		
		public String _className;
		public String _tabTitle;
		
		public UIPluginState() { }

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
	 * Adds criteria, label manager, plot definition, markup and legend state after the plugin
	 * fields.
	 */
	static class SchedulingPlotState extends UIPluginState {
		
		private static final long serialVersionUID = -4793816713699165983L;
		
		/**
		 * Field initializers such as the null defaults here are replaced by whatever readExternal
		 * reads, including null.
		 */
		public CriteriaModel  		criteria;
		public LabelManager   		manager = null;
		public DefaultPlotDefinition  definition = null; 			// The object that allows for the handling of plot/column preferences 
		protected MarkupState markupState;
		protected PlotLegendState plotLegendState;
		
		/**
		 * Not read or written by this class; PertPlotState handles it inside its own part of the
		 * stream.
		 */
		public Set<Identifier> _currentFlows;
		
		public SchedulingPlotState() {}

		/**
		 * Reads five objects in fixed order after the class name and tab title; subclasses such as
		 * TemporalPlotState and PertPlotState continue reading after the plot legend state.
		 */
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
	 * PERT plot state: a position map per identifier, two scale factors, flow and halo settings,
	 * context depth, an optional flow set, and constraint and section configurations.
	 */
	static class PertPlotState extends SchedulingPlotState {
		
		private static final long serialVersionUID = 7671755558449026126L;
		
		public Map<Identifier, PersistentGuiActivityData>  _positionMap;
		public double 										_xScale;
		public double										_yScale;
		
		public boolean 										_allFlows;            // Indicates whether this plot displays all job flows
		public CriteriaModel 								_haloCriteriaModel;
		public boolean          							_haloCmIsSynched;
		public int        									_minContextDepth;
		public ConstraintDisplayConfiguration 		  		_constraintConfiguration;
		public PlotSectionConfiguration		   		  	 	_sectionConfiguration;
		
		public PertPlotState() {}

		/**
		 * Reads doubles, booleans and the int with primitive reads between the object reads; each
		 * must line up with the matching write or every later cast fails.
		 */
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			_positionMap = (Map<Identifier, PersistentGuiActivityData>) in.readObject();
			_xScale = in.readDouble();
			_yScale = in.readDouble();
			
			_allFlows = in.readBoolean();
			_haloCriteriaModel = (CriteriaModel) in.readObject();
			_haloCmIsSynched = in.readBoolean();

			_minContextDepth = in.readInt();
			
			// Data without a flow set goes straight to the constraint configuration
			Object obj = in.readObject();
			// Data written without a flow set has the constraint configuration right after the
			// context depth. If the next object is a ConstraintDisplayConfiguration or a subclass,
			// the flow set is absent and stays null; for example, depth 2 followed by a
			// GanttConstraintDisplayConfiguration takes this branch.
			if(obj != null && obj instanceof ConstraintDisplayConfiguration) {
				_constraintConfiguration = (ConstraintDisplayConfiguration) obj;
				_currentFlows = null;
			} else {
				// Otherwise the object just read is the flow set, possibly null, and the
				// constraint configuration is the next object; depth 2, a set of identifiers, then
				// a configuration takes this path.
				_currentFlows = (Set<Identifier>) obj;
				_constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
			}
			_sectionConfiguration = (PlotSectionConfiguration) in.readObject();
		}		

		/**
		 * Always writes the flow-set slot, even when it is null, so data written here always takes
		 * the second branch when read back.
		 */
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
	 * Adds grouping data after the full PERT plot block; it must be read last, after the section
	 * configuration.
	 */
	static class BoeingPertPlotState extends PertPlotState {
		
		private static final long serialVersionUID = -1655232784990119937L;
		
		public EntityGroupingData _entityGroupingData;
		
		public BoeingPertPlotState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			_entityGroupingData = (EntityGroupingData) in.readObject();
			
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			
			out.writeObject(_entityGroupingData);
			
		}
	}
	
	/**
	 * Maps identifiers to integer group numbers; the whole map is one object in the stream.
	 */
	static class EntityGroupingData implements Externalizable {

		private static final long serialVersionUID = -990429233880543233L;

		private Map<Identifier, Integer> _groupMap;
		
		public EntityGroupingData() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_groupMap = (Map<Identifier, Integer>) in.readObject();			
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_groupMap);			
		}
	}
	
	/**
	 * Named, user-owned set of label configurations plus a tip object, written after the
	 * HibernateRoot id. Each label writes this manager back, and the stream stores the repeated
	 * manager as a reference, so after reading the labels and the manager point at the same
	 * instances.
	 */
	static class LabelManager extends HibernateRoot implements Externalizable {
		
		private static final long serialVersionUID = 4962534722087445657L;
		
		private LinkedList<LabelConfiguration>	 		labels;
		private Object 								 	tipObject;
		private String   								name;
		private String 									userName;
		
		@SuppressWarnings("unchecked")
		public LabelManager() {}

		/**
		 * Order is name, user name, label list, tip object; readExternal casts the list to
		 * LinkedList, so the saved list must have been a LinkedList.
		 */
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
	 * A label's box (x, y, width, height), its function objects, alignments, fonts and line-wrap
	 * settings, plus a back reference to its manager.
	 */
	static class LabelConfiguration extends HibernateRoot implements Externalizable {
		
		private static final long serialVersionUID = -9136545327678213592L;
		
		private double  		    				   x;  		
		private double  						       y;
		private double  						       width;
		private double  						       height;		
		private List<Object>           	 		       fnObjects;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment  	   align;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment 	   valign;
		private LabelManager 						   manager;
		private List<Font>							   _fonts;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap  _lineWrap;
		private Object								   _lineWrapParameter;
		
		public LabelConfiguration() {}

		/**
		 * The manager is written first, before the box values; within one stream a manager already
		 * being written becomes a reference, so this back link does not repeat its data.
		 */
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

		@SuppressWarnings("unchecked")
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
	 * Maps legend entry keys to whether each is included; a single map object in the stream.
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
	 * Constraint display flags and per-name configurations. Six booleans come first, then the
	 * configuration map, then two more booleans, so the reads must follow the same primitive,
	 * object, primitive pattern.
	 */
	static class ConstraintDisplayConfiguration implements Externalizable {

		private static final long serialVersionUID = 8938930839L;
		
		protected boolean 		   _spatialTypeEnabled;
		protected boolean 		   _temporalTypeEnabled;
		protected boolean 		   _sameResourceTypeEnabled;
		protected boolean 		   _dummyTypeEnabled;
		
		protected boolean 	  	   _onlyShowSelectedConstraints;
		protected boolean 		   _highlightSelectedConstraints;
		
		protected Map<String, SingleConstraintDisplayConfiguration>  _configurations;
		
		protected boolean 		   _showConstraintNotes;
		protected boolean 		   _onlyShowNotesForSelectedConstraints;
		
		public ConstraintDisplayConfiguration() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			_spatialTypeEnabled = in.readBoolean();
			_temporalTypeEnabled = in.readBoolean();
			_sameResourceTypeEnabled = in.readBoolean();
			_dummyTypeEnabled = in.readBoolean();
			
			_onlyShowSelectedConstraints = in.readBoolean();
			_highlightSelectedConstraints = in.readBoolean();
			
			// The map sits between two groups of primitives; reading it out of place would make
			// readBoolean consume object data.
			_configurations = (Map<String, SingleConstraintDisplayConfiguration>) in.readObject();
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
	 * Adds one boolean after the base constraint display data.
	 */
	static class PertConstraintDisplayConfiguration extends ConstraintDisplayConfiguration {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * The true default applies only until readExternal runs; a saved false replaces it.
		 */
		private boolean _intergroupLinksVisible = true;
		
		public PertConstraintDisplayConfiguration() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_intergroupLinksVisible = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_intergroupLinksVisible);
		}
		
	}
	
	/**
	 * Colour, display string and enabled flag for one constraint type; the boolean comes last in
	 * the stream.
	 */
	static class SingleConstraintDisplayConfiguration implements Externalizable {
		
		private static final long serialVersionUID = -21898958590L;
		
		private java.awt.Color _color;
		private boolean 	   _enabled;
		private String 		   _displayString;

		public SingleConstraintDisplayConfiguration() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			_color = (Color) in.readObject();
			_displayString  = (String) in.readObject();
			_enabled = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeObject(_color);
			out.writeObject(_displayString);
			out.writeBoolean(_enabled);
			
		}
	}
	
	/**
	 * Adds the right-angle and intergroup link flags, in that order, after the base constraint
	 * display data.
	 */
	static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration {
		
		private static final long serialVersionUID = -1289028392083L;
		
		private boolean _rightAngleLinks = true;
		private boolean _intergroupLinksVisible = true;
		
		public GanttConstraintDisplayConfiguration() { }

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
	 * Adds the milliseconds-per-pixel scale after the scheduling plot fields; read with
	 * readDouble.
	 */
	static class TemporalPlotState extends SchedulingPlotState {
		
		private static final long serialVersionUID = 5410140249579880258L;
		
		public double msPerPixel;

		public TemporalPlotState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			msPerPixel = in.readDouble();
		}

		public void writeExternal(ObjectOutput out) throws IOException{
			super.writeExternal(out);
			out.writeDouble(msPerPixel);
		}
	}
	
	/**
	 * Adds a header markup state after the full spatial plot block, which already holds the
	 * temporal and scheduling plot fields.
	 */
	static class BarchartPlotState extends SpatialPlotState {
		
		private static final long serialVersionUID = -278297297292702827L;
		
		public MarkupState _headerMarkupState;
				
		public BarchartPlotState() { }

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_headerMarkupState = (MarkupState) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_headerMarkupState);
		}
	}
	
	/**
	 * Gantt plot state: section configuration, three vertical layout doubles, display mode,
	 * position map and a constraint configuration, all after the temporal fields.
	 */
	static class GanttPlotState extends TemporalPlotState implements Convertible {
		
		private static final long serialVersionUID = 8897829471700607294L;
		
		private GanttConfiguration 	 			config;
		private double 							yScale;
		private double 							ySpacing;
		private double 							yHeight;
		private GanttPlotLogic.DisplayMode 		displayMode;
		private Map<?, ?> 						positionMap;
		public ConstraintDisplayConfiguration _constraintConfiguration;
				
		/**
		 * Each instance passes itself to addConvertible as soon as it is built, which on restore
		 * happens before readExternal fills its fields.
		 */
		public GanttPlotState() {
			FileConverter_v25_v26.addConvertible(this);
		}

		/**
		 * Order is configuration, yScale, ySpacing, yHeight, display mode, position map,
		 * constraint configuration; the three doubles are primitives in between.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			config = (GanttConfiguration) in.readObject();
			yScale  = in.readDouble();
			ySpacing  = in.readDouble();
			yHeight   = in.readDouble();
			displayMode  = (GanttPlotLogic.DisplayMode) in.readObject();
			positionMap  = (Map<?, ?>) in.readObject();
			
			_constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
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
		 * Required by Convertible; does nothing for this type.
		 */
		public void manipulateSavedInfo() {
		}
	}
	
	/**
	 * Describes one plot section by its header strings, stored after the HibernateRoot id.
	 */
	static class PlotSectionDescriptor extends HibernateRoot implements Externalizable {
		
		private static final long serialVersionUID = 7104556626730231369L;
		
		private List<String> _headers;
		
		public PlotSectionDescriptor() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {			
			super.readExternal(in);
			
			_headers = (List<String>) in.readObject();
			
		}

		public void writeExternal(ObjectOutput out) throws IOException {			
			super.writeExternal(out);
			
			out.writeObject(_headers);			
		}		
	}
	
	/**
	 * No fields of its own, so its stream data is the same as its superclass's: id then headers.
	 */
	static class CombinedSectionDescriptor extends PlotSectionDescriptor implements Externalizable {
		
		private static final long serialVersionUID = 7762000859656129666L;
		
		public CombinedSectionDescriptor() { }
	}
	
	/**
	 * Adds a criteria coordinator after the section id and headers.
	 */
	static class CriteriaSectionDescriptor extends PlotSectionDescriptor implements Externalizable {
		
		private static final long serialVersionUID = 5720800093765070227L;
		
		private CriteriaCoordinator _criteria;	
		
		public CriteriaSectionDescriptor() {		
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			_criteria = (CriteriaCoordinator) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {			
			super.writeExternal(out);
			
			out.writeObject(_criteria);
		}
	}
	
	/**
	 * Same stream layout as CombinedSectionDescriptor; only the class name differs.
	 */
	static class GanttCombinedSectionDescriptor extends CombinedSectionDescriptor implements Externalizable {
		
		private static final long serialVersionUID = 38903803L;
		
		public GanttCombinedSectionDescriptor() { }
	}
	
	/**
	 * Same stream layout as CriteriaSectionDescriptor; only the class name differs.
	 */
	static class GanttCriteriaSectionDescriptor extends CriteriaSectionDescriptor implements Externalizable {
		
		private static final long serialVersionUID = 890389308390L;
		
		public GanttCriteriaSectionDescriptor() { }
	}
	
	/**
	 * Named list of section descriptors with a combined flag and a map of per-section criteria
	 * models, stored after the HibernateRoot id.
	 */
	static class PlotSectionConfiguration extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = -982687978904L;

		public List<PlotSectionDescriptor> _sections;     
		private String 					   _name;    
		private boolean					   _combined; 
		private HashMap<PlotSectionDescriptor, CriteriaModel> _customCriteriaModels;
		
		public PlotSectionConfiguration() {}

		/**
		 * Name is read before the section list, then the combined flag with readBoolean.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {			
			super.readExternal(in);
			
			_name = (String) in.readObject();
			_sections = (List<PlotSectionDescriptor>) in.readObject();
			_combined = in.readBoolean();
			
			_customCriteriaModels = new HashMap<PlotSectionDescriptor, CriteriaModel>();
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
	 * Gantt section configuration with summary options and a summary display mode appended after
	 * the base section fields.
	 */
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
		
		public GanttConfiguration() {}

		/**
		 * Booleans and objects alternate: full summary, conditional summaries flag, the
		 * coordinator list, cascade flag, display mode.
		 */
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
	 * Gantt axis location: a stripe position and a boxed offset, which can be null.
	 */
	static class GanttAxisLocation implements Externalizable {
		
		private static final long serialVersionUID = 1L;
		
		StripePosition _position;
		Double _offset;
		
		public GanttAxisLocation() { }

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
	 * Locates a stripe by its section descriptor and an int array of positions inside that
	 * section.
	 */
	static class StripePosition implements Externalizable {

		private static final long serialVersionUID = 1L;

		private PlotSectionDescriptor _sectionDesc;
		private int[] _positionInSection;
		
		public StripePosition() {
		}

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
	 * Adds three link flags after the split tab block, read in the order axes, criteria,
	 * selection.
	 */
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
	 * A split tab holding two nested plugin states. Each nested state is written as a full object,
	 * so a split can hold another split.
	 */
	static class SplitAuroraTabState extends UIPluginState {

		private static final long serialVersionUID = -798237598L;

		public int _orientation = 0;
		
		public UIPluginState _topState = null;
		public UIPluginState _bottomState = null;

		public SplitAuroraTabState() {}

		/**
		 * Orientation is a primitive int read before the two nested states; either state may be
		 * null.
		 */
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
	 * Spatial plot state: an assignment page and a vertical scale after the temporal plot fields.
	 */
	static class SpatialPlotState extends TemporalPlotState implements Convertible {

		private static final long serialVersionUID = -2695808200712374158L;

		public AssignmentPage page;
		private double yScale;
				
		/**
		 * Passes itself to addConvertible in the constructor; subclasses run this constructor too.
		 */
		public SpatialPlotState() {
			FileConverter_v25_v26.addConvertible(this);
		}

		/**
		 * The page object comes before the scale, which is read as a primitive double.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			page = (AssignmentPage) in.readObject();
			yScale = in.readDouble();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(page);
			out.writeDouble(yScale);
		}
		
		/**
		 * Required by Convertible; does nothing here, and HistogramPlotState's override only calls
		 * it.
		 */
		public void manipulateSavedInfo() {
		}
	}
	
	/**
	 * Named page listing assignment groups; name first, then the group list.
	 */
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
	 * An element group with an integer start, a pixel size and a specified size as a double.
	 */
	static class AssignmentGroup implements Externalizable {
		
		private static final long serialVersionUID = 8431265359200160227L;
		
     	private NamedElementGroup _elementGroup;
		private int _start;
		private int _pixelSize;
		private double _specifiedSize;
		
		public AssignmentGroup() { };
		
		/**
		 * Copies the four fields; the element group is the same object as the model's, not a copy.
		 */
		public AssignmentGroup(AssignmentGroup model) {
			this._elementGroup = model._elementGroup;
			this._start = model._start;
			this._pixelSize = model._pixelSize;
			this._specifiedSize = model._specifiedSize;
		}
		
		/**
		 * Object first, then two ints and a double; any subclass data follows these.
		 */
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
	 * Same stream data as AssignmentGroup; the overrides only delegate to it.
	 */
	static class HistogramAssignmentGroup extends AssignmentGroup {
		
		private static final long serialVersionUID = 7833968571813575114L;
		
    	public HistogramAssignmentGroup() {}
		
		public HistogramAssignmentGroup(AssignmentGroup model) {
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
	 * Adds a cross-reference group after the page name and groups. That group writes this page
	 * back, which the stream stores as a reference, so the pair stays linked after reading.
	 */
	static class ErgonomicAssignmentPage extends AssignmentPage {
		
		private static final long serialVersionUID = -2082453060317546804L;
		private ErgonomicAssignmentGroup crossReferenceGroup;
		
		public ErgonomicAssignmentPage() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(crossReferenceGroup);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			crossReferenceGroup = (ErgonomicAssignmentGroup) in.readObject();
		}
		
	}
	
	/**
	 * Adds a reference to its ergonomic page after the group fields; see ErgonomicAssignmentPage
	 * for how the mutual link is kept.
	 */
	static class ErgonomicAssignmentGroup extends AssignmentGroup {
		
		private static final long serialVersionUID = -5945975910200877387L;

		private ErgonomicAssignmentPage page;
		
		public ErgonomicAssignmentGroup() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			page = (ErgonomicAssignmentPage) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(page);
		}
		
	}
	
	/**
	 * Named list of element representatives.
	 */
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
	 * Identifies one model element by Identifier, descriptive name and element type.
	 */
	static class ElementRepresentative implements Externalizable {
		
		private static final long serialVersionUID = -23890839083903L;
		private Identifier 		   _id;
		private String	   		   _name;
		private String	   		   _type;
		
		public ElementRepresentative() { }
		
		/**
		 * Builds the Identifier from the element's unique name value, then copies the descriptive
		 * name and element type.
		 */
		public ElementRepresentative(GuiModelElementWrapper element) {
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
	 * Adds granularity and binning function objects after the spatial plot fields.
	 */
	static class HistogramPlotState extends SpatialPlotState implements Convertible {
		
		private static final long serialVersionUID = 4231752076149233400L;
	   
		public Object granularityFunction;
		public Object binningFunction;
		
		/**
		 * Passes itself to addConvertible here as well as in the SpatialPlotState constructor that
		 * runs before this one.
		 */
		public HistogramPlotState() {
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

		/**
		 * Only calls the superclass method, which does nothing.
		 */
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
	}
	
	/**
	 * Adds a translation function object after the histogram fields; its constructor adds nothing,
	 * so registration comes from the inherited constructors.
	 */
	static class ErgonomicPlotState extends HistogramPlotState {

		private static final long serialVersionUID = 7623394643040032518L;
		
		public Object translationFunction;

		public ErgonomicPlotState() {
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			translationFunction = in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(translationFunction);
		}

	}
	
	/**
	 * No fields of its own, so its stream data is only the HibernateRoot id; the same holds for
	 * the weekly, monthly and yearly types below.
	 */
	static class DailyTranslationFunction extends HibernateRoot {
		
		private static final long serialVersionUID = -7913119734003589855L;

		public DailyTranslationFunction() { }		
	}

	static class WeeklyTranslationFunction extends HibernateRoot {
		
		private static final long serialVersionUID = -3530905242899917127L;
		
		public WeeklyTranslationFunction() { }
	}
	
	static class MonthlyTranslationFunction extends HibernateRoot {
		
		private static final long serialVersionUID = 814144445366242129L;
		
		public MonthlyTranslationFunction() { }
	}
	
	static class YearlyTranslationFunction extends HibernateRoot {
		
		private static final long serialVersionUID = -7347517161834962810L;
	
		public YearlyTranslationFunction() { }
	}
	
	/**
	 * Like the translation function types, stores only the HibernateRoot id.
	 */
	static class SumFunction extends HibernateRoot {
		
		private static final long serialVersionUID = 6825472524763858964L;
	
		public SumFunction() { }
	}
	
	/**
	 * Tabular editor state: preferences, element type, an instance flag and a map of criteria
	 * coordinators, after the plugin fields.
	 */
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
	 * Parser settings: a date format, a type-to-field map and three flags, after the HibernateRoot
	 * id.
	 */
	static class StringParserPreferences extends HibernateRoot implements Externalizable {
		
		private static final long serialVersionUID = 5706993385187607710L;
		private DateFormat df;
		private Map<String, String> typeFieldMap;
		private boolean detailedNeighbors;
		private boolean detailedRequirements;
		private boolean explodeResourceSets;

		public StringParserPreferences() {}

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

			// Any DateFormat subclass can appear here, including the date format types annotated
			// with ConvertedClass below.
			df = (DateFormat) in.readObject();
			typeFieldMap = (Map<String, String>) in.readObject();
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
			explodeResourceSets = in.readBoolean();
		}
		
	}
	
	/**
	 * Adds a column map and a name after the parser settings.
	 */
	static class TabularEditorPreferences extends StringParserPreferences implements Externalizable {
		
		private static final long serialVersionUID = 546542L;
		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
		private String name;
		
		public TabularEditorPreferences() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			// Each map value is a HibernateListWrapper of ColumnDefinition, so the column
			// definitions are read through that wrapper's own serialization.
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
	 * Named list of criteria rules after the HibernateRoot id; each rule writes this model back,
	 * which the stream stores as a reference.
	 */
	static class CriteriaModel extends HibernateRoot implements Externalizable {
		
		private static final long serialVersionUID = 8397288478776667957L;
		
		private String _name;
		private List<CriteriaRule>  _rules;
		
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
	 * A rule with transforms, a criteria coordinator, its owning model and a name. The order is
	 * transforms, criteria, model, name, which is not the declaration order.
	 */
	static class CriteriaRule extends HibernateRoot implements Externalizable {
		
		private static final long serialVersionUID = 9153332787857825987L;
	
		private List<CriteriaTransform> _transforms;	
		private CriteriaCoordinator _criteria;
		private CriteriaModel _model;
		private String _name;
		
		public CriteriaRule() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			
			super.writeExternal(out);
			out.writeObject(_transforms);
			out.writeObject(_criteria);
			out.writeObject(_model);
			out.writeObject(_name);		
			
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			super.readExternal(in);
			_transforms = (List<CriteriaTransform>) in.readObject();
			_criteria = (CriteriaCoordinator) in.readObject();
			_model = (CriteriaModel) in.readObject();
			_name = (String) in.readObject();
			
		}
	}
	
	/**
	 * Because it is Externalizable, only the two fields below are written and read; the rules held
	 * by the list itself are not part of the stream.
	 */
	static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable {
		
		private static final long serialVersionUID = -4307573178973888693L;
		
		private List<CriteriaRule>  _regularList;
		private CriteriaRule        _ruleOne;
		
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
	 * A transform name, its value object and the rule it belongs to, in that order.
	 */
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
	 * Named list of filter lists after the HibernateRoot id.
	 */
	static class CriteriaCoordinator extends HibernateRoot implements Externalizable {
		
		private static final long serialVersionUID = 8112949260501182106L;
		
		private String 			_name;
		private List<FilterList>  _filterLists;
		
		public CriteriaCoordinator() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_filterLists);	
			
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			super.readExternal(in);
			_name = (String) in.readObject();
			_filterLists = (List<FilterList>) in.readObject();
			
		}
	}
	
	/**
	 * List of filters after the HibernateRoot id; entries can be compound or query filters.
	 */
	static class FilterList extends HibernateRoot implements Externalizable {
		
		private static final long serialVersionUID = 1987896590778879449L;
		
		private List<BasicFilter> _filters;
		
		public FilterList() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			
			super.writeExternal(out);
			out.writeObject(_filters);	
			
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			super.readExternal(in);
			_filters = (List<BasicFilter>) in.readObject();
			
		}
	}
	
	/**
	 * Marker type shared by CompoundFilter and QueryFilter so both can sit in one filter list.
	 */
	interface BasicFilter {	}
	
	/**
	 * Joins nested filters with a conjunction and an active flag; the nested list can hold more
	 * compound filters, so the structure is a tree.
	 */
	static class CompoundFilter extends HibernateRoot implements BasicFilter, Externalizable {
		
		private static final long serialVersionUID = -1871044771313660076L;

		com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction 		 _conjunction;
		List<BasicFilter> _filters;
		boolean _active;
		
		public CompoundFilter() { }

		public void writeExternal(ObjectOutput out) throws IOException {
			
			super.writeExternal(out);
			out.writeObject(_conjunction);
			out.writeObject(_filters);
			out.writeBoolean(_active);
			
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			super.readExternal(in);
			_conjunction = (com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction) in.readObject();
			_filters = (List<BasicFilter>) in.readObject();
			_active = in.readBoolean();
			
		}
	}
	
	/**
	 * Compares a named property with a relation type; property name, property, relation and active
	 * flag follow the HibernateRoot id.
	 */
	static class QueryFilter extends HibernateRoot implements Externalizable, BasicFilter {
		
		private static final long serialVersionUID = 3575893259242154089L;
		
		private String _propName;
		private ElementProperty _prop;
		private QueryRelationType _relationType;
		private boolean _active;
		
		public QueryFilter() { }
		
		public void writeExternal(ObjectOutput out) throws IOException {
			
			super.writeExternal(out);
			out.writeObject(_propName);
			out.writeObject(_prop);
			out.writeObject(_relationType);
			out.writeBoolean(_active);
			
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			super.readExternal(in);		
			_propName = (String) in.readObject();
			_prop = (ElementProperty) in.readObject();
			_relationType = (QueryRelationType) in.readObject();
			_active = in.readBoolean();
			
		}
	}
	
	/**
	 * A name and a match-all flag.
	 */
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
	 * Type string then name string.
	 */
	static class AuxDescriptor implements Externalizable {
		
		private static final long serialVersionUID = -7041563929850474694L;
		protected String type;
		protected String name;
	
		public AuxDescriptor() { }

		public void writeExternal(ObjectOutput out) throws IOException {
		
			out.writeObject(type);
			out.writeObject(name);
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
			
			type = (String) in.readObject();
			name = (String) in.readObject();
		}
	}

	/**
	 * Wraps an int id with hand-written serialization instead of the default field layout.
	 */
	static class Identifier implements Serializable {
			
		protected int _id;
		
		public static final long serialVersionUID = 509729589L;
		
		public Identifier() { }
		
		/**
		 * The int is boxed to an Integer and written as an object, so the stream holds an Integer
		 * object and readObject must cast to Integer.
		 */
		private void writeObject(ObjectOutputStream stream)	throws IOException {
			
			stream.writeObject(_id);
		}
		
		/**
		 * If the Integer's class cannot be resolved, the error is printed and _id keeps its
		 * default of 0, since deserialization leaves fields at their defaults before this method
		 * runs.
		 */
		private void readObject(ObjectInputStream stream) throws IOException {
			
			try {
				_id = (Integer) stream.readObject();
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A property's name, type, aggregate flag, value object and bit set.
	 */
	static class ElementProperty implements Externalizable {
		
		private static final long serialVersionUID = 440734921L;
		
		private String _name;
		private String _type;
		private boolean _isAggregate;
		private Object _value;
		private BitSet _bitSet;
		
		public ElementProperty() { }
		
		/**
		 * Takes all five values from a model ElementProperty through its getters.
		 */
		public ElementProperty(com.drarator.aurora.model.ElementProperty prop) {
			
			_name = prop.getName();
			_type = prop.getType();
			_isAggregate = prop.isAggregate();
			_value = prop.getValue();
			_bitSet = prop.getBitSet();
		}
		
		/**
		 * The aggregate flag is the only primitive and sits between the type string and the value.
		 */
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
	 * Generic pair written as two objects. The casts in readExternal are unchecked because of
	 * erasure, so a wrong element type surfaces only when the caller uses it.
	 */
	static class Pair<T, R> implements Externalizable {
		
		private static final long serialVersionUID = -8077011947916753062L;
		
		private T first;
		private R second;
		
		public Pair() { }

		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeObject(first);
			out.writeObject(second);
		}
		
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			first = (T) in.readObject();
			second = (R) in.readObject();
		}
	}
	
	/**
	 * One resource assignment: start and end as untyped objects, spatial flag, quantity and
	 * offset, and three Identifiers.
	 */
	static class ResourceAssignment  implements Externalizable {
		
		Object 		   _startDate;
		Object 		   _endDate;
		Boolean        _isSpatial;
		Double 		   _quantity;
		Double 		   _offset;
		Identifier 	   _resourceId;
		Identifier 	   _resourceOptionElementId;
		Identifier     _schedId;

		public static final long serialVersionUID = 1138648221L;
		
		public ResourceAssignment() { }
		
		/**
		 * Stream order starts with the two identifiers, then start, end, quantity, offset, spatial
		 * flag and the schedule id, which differs from declaration order.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			_resourceId = (Identifier) in.readObject();
			_resourceOptionElementId = (Identifier) in.readObject();
			_startDate = in.readObject();
			_endDate = in.readObject();
			_quantity = (Double) in.readObject();
			_offset = (Double) in.readObject();
			_isSpatial	= (Boolean) in.readObject();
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
	
	/**
	 * Base for packets in a UI session; it adds no data, so each subclass decides its own stream
	 * layout.
	 */
	static abstract class UIStatePacket implements Externalizable {
		
		public UIStatePacket() {}
		
	}

	/**
	 * Packet holding a list of plugin states.
	 */
	static class UIPluginStatePacket extends UIStatePacket implements Convertible {
		
		public static final long serialVersionUID = -3846199006249814299L;
		
		private List<UIPluginState> _stateList;
		
		/**
		 * Passes itself to addConvertible when constructed, before readExternal fills the list.
		 */
		public UIPluginStatePacket() {
			FileConverter_v25_v26.addConvertible(this);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_stateList = (List<UIPluginState>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_stateList);
		}

		/**
		 * Required by Convertible; does nothing here.
		 */
		public void manipulateSavedInfo() {
		}	
	}
	
	/**
	 * Wraps one nested plugin state after its own class name and tab title.
	 */
	static class MainSchedulingTabState extends UIPluginState {
		
		private static final long serialVersionUID = 3798023L;
		public UIPluginState _pluginState;
		
		public MainSchedulingTabState() {}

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
	 * Packet holding a list of criteria coordinators.
	 */
	static class EditTabStatePacket extends UIStatePacket {
		
		public static final long serialVersionUID = 2509748528488958036L;
		
		private List<CriteriaCoordinator> _coords;
		
		public EditTabStatePacket() { }

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_coords = (List<CriteriaCoordinator>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_coords);
		}
		
	}
	
	/**
	 * A task import request together with a user name and a name, in that order.
	 */
	static class PersistentTaskImportRequest implements Externalizable {
		
		public static final long serialVersionUID = 7202740563906735357L;
		
		private CmadTaskImportRequest _importDefinition;
		private String _userName;
		private String _name;
		
		public PersistentTaskImportRequest() { }

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

			_importDefinition = (CmadTaskImportRequest) in.readObject();
			_userName = (String) in.readObject();
			_name = (String) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeObject(_importDefinition);
			out.writeObject(_userName);
			out.writeObject(_name);
		}	
	}
	
	/**
	 * Packet holding an import request followed by its backload state.
	 */
	static class CmadImportStatePacket extends UIStatePacket {
		
		public static final long serialVersionUID = 9194457745430403395L;
		
		private CmadTaskImportRequest _importRequest;
		private BackloadStatePacket _backloadState;
		
		public CmadImportStatePacket() { }

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_importRequest = (CmadTaskImportRequest) in.readObject();
			_backloadState = (BackloadStatePacket) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {			
			out.writeObject(_importRequest);
			out.writeObject(_backloadState);
		}
	}
	
	/**
	 * Line numbers string and two option lists; the initial empty lists are replaced by whatever
	 * readExternal reads, which may be null.
	 */
	public static class BackloadStatePacket implements Externalizable {

		private static final long serialVersionUID = -3821977895315893304L;
		
		protected String      _lineNumbers = null;
		protected List<String> _selectedIpOptions = new ArrayList<String>();
		protected List<String> _selectedSoiOptions = new ArrayList<String>();

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		
			_lineNumbers = (String) in.readObject();
			_selectedIpOptions = (List<String>) in.readObject();
			_selectedSoiOptions = (List<String>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeObject(_lineNumbers);
			out.writeObject(_selectedIpOptions);
			out.writeObject(_selectedSoiOptions);
		}	
	}
	
	/**
	 * Full import request settings. Primitives are mixed between objects, and _halo and
	 * _jobCategory come last in the stream even though the category is declared earlier.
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
		
		public CmadTaskImportRequest() {}
		
		/**
		 * Read order: program, line numbers, model, gap mode (int), auto-create flag, the four
		 * lists, persistent positions, attributes, single import flag, job numbers, plan, status
		 * filter, two flags, halo, category.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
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
			
			// Halo and job category must stay the last two reads, matching the last two writes.
			_halo = (Integer) in.readObject();
			_jobCategory = (String) in.readObject();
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
	        out.writeObject(_jobStatusFilter);
			out.writeBoolean(_skillCodeImport);
			out.writeBoolean(_performJobsCheck);
			
			out.writeObject(_halo);
			out.writeObject(_jobCategory);
		}	
	}
	
	/**
	 * Holds configuration data keyed by name as one map.
	 */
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
	 * Definition backed by a property map.
	 */
	static class DefaultScheduleDefinition implements Externalizable, Convertible {
		
		static final long serialVersionUID = -4289520412110294516L;
		
		protected PropertyMap _propertyMap;
		
		public DefaultScheduleDefinition() { }

		/**
		 * Passes itself to addConvertible only after reading its map, so only instances restored
		 * from a stream are passed, unlike types that do this in their constructor.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {		
			_propertyMap = (PropertyMap) in.readObject();
			FileConverter_v25_v26.addConvertible(this);
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_propertyMap);
			
		}
		
		/**
		 * Required by Convertible; does nothing here.
		 */
		public void manipulateSavedInfo() {
		}
	}
	
	/**
	 * No fields of its own; same stream layout and behaviour as DefaultScheduleDefinition.
	 */
	static class BroadcastingScheduleDefinition extends DefaultScheduleDefinition {
		
		static final long serialVersionUID = 2238345477298932217L;
		
		public BroadcastingScheduleDefinition() { }
		
	}
	
	/**
	 * Adds no fields, so it stores only the property map.
	 */
	static class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements PlotDefinitionProperties {
		
		static final long serialVersionUID = -6615425892661366244L;
		
		public DefaultPlotDefinition() { }
	}
	
	/**
	 * Map from property name to ElementProperty, written as a single object.
	 */
	static class PropertyMap implements Externalizable {
		
		Map<String, ElementProperty> _properties;
		
		public static final long serialVersionUID = 1972854960L;
		
		public PropertyMap() {}

		public void writeExternal(ObjectOutput stream) throws IOException {
			
			stream.writeObject(_properties);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			
			_properties = (Map<String, ElementProperty>) stream.readObject();
		}	
	}
	
	/**
	 * No fields of its own; same stream layout as PropertyMap.
	 */
	static class LinkedPropertyMap extends PropertyMap {
	
		private static final long serialVersionUID = 1L;
		
		public LinkedPropertyMap() { }	
	}
	
	/**
	 * An assignment group with an offset and a quantity along the spatial axis.
	 */
	static class SpatialAxisLocation implements Externalizable {
		
		private static final long serialVersionUID = 1L;
		
		public AssignmentGroup _group;
		public double _offset;
		public double _quantity;

		public SpatialAxisLocation() { }

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_group = (AssignmentGroup) in.readObject();
			// The doubles are boxed to Double by writeObject, so they are read back as Double
			// objects and unboxed.
			_offset = (Double) in.readObject();
			_quantity =	(Double) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_group);
			out.writeObject(_offset);
			out.writeObject(_quantity);
			
		}
		
	}
	
	/**
	 * Shared markup shape data: four corner coordinates as untyped objects, an int layer, an
	 * anchor key and a visibility flag.
	 */
	static class MarkupShape implements Externalizable {
		
		private static final long serialVersionUID = -5511880225433516880L;
		
		// Drawing information
		private Object _x1;
		private Object _x2;
		private Object _y1;
		private Object _y2;
		private int    _z;
		
		// Additional association/classification info
		private Object _anchorKey;
		private boolean _visible;
		
		public MarkupShape() {
		}

		/**
		 * The coordinate order is x1, y1, x2, y2, not declaration order; the int and the boolean
		 * are read with primitive reads.
		 */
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
	 * Adds text, font and the foreground and background colours after the base shape data.
	 */
	static class MarkupTextBox extends MarkupShape {
		
		private static final long serialVersionUID = 1L;
		
		private String _text;
		private Font   _font;
		private Color  _foreground;
		private Color  _background;
		
		public MarkupTextBox() {
		}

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
	
	/**
	 * Adds a line weight and a colour after the base shape data.
	 */
	static class MarkupLine extends MarkupShape {

		private static final long serialVersionUID = 1L;

		private float _lineWeight;
		private Color _foregroundColor;
		
		public MarkupLine() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			
			// The float is boxed to a Float object, so readExternal casts to Float.
			out.writeObject(_lineWeight);
			out.writeObject(_foregroundColor);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			_lineWeight = (Float) in.readObject();
			_foregroundColor = (Color) in.readObject();
		}
	}
	
	/**
	 * Adds a line width and two colours; the width is boxed to Float like MarkupLine's weight.
	 */
	static class MarkupRectangle extends MarkupShape {
		
		private static final long serialVersionUID = 1L;
		
		private float _lineWidth;
		private Color _foregroundColor;
		private Color _backgroundColor;
		
		public MarkupRectangle() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			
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
	 * Keeps the full shape list and a map from anchor keys to their shapes. Shapes in both are
	 * written in one stream, so the map's entries come back as references to the same shapes as
	 * the list.
	 */
	static class MarkupState implements Externalizable {

		private static final long serialVersionUID = 1L;

		public List<MarkupShape> _markupShapes;		// The complete list of shapes
		
		public Map<Object, List<MarkupShape>> _anchors;	// The respective keys -> anchored shapes
		
		public MarkupState() {
		}

		@SuppressWarnings("unchecked")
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
	 * One column: column name, property name, desired index, category and enabled flag.
	 */
	static class ColumnDefinition implements Externalizable, Cloneable {
		
		private static final long serialVersionUID = 8974562L;

		private String _columnName;
		private String _propertyName;
		/**
		 * The -1 default applies only before reading; readExternal overwrites it with the saved
		 * int.
		 */
		private int _desiredIndex = -1;
		private String _propertyCategory;
		private boolean _enabled;
		private transient Long _id;
		
		public ColumnDefinition() { }		

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
				
			_columnName = (String) in.readObject();
			_propertyName = (String) in.readObject();
			_desiredIndex = in.readInt();
			_propertyCategory = (String) in.readObject();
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
	 * Adds a custom field string after the base column data.
	 */
	static class CustomColumnDefinition extends ColumnDefinition {
		
		private static final long serialVersionUID = 73232683428092395L;
		
		private String _customField;
		
		public CustomColumnDefinition() { }		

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
	 * Maps keys to scheduling order managers; the map read is passed through AuroraUtil.cast
	 * before use.
	 */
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
	 * Ordered list of filtered steps and the current step index as an int.
	 */
	static class SchedOrderManager implements Externalizable {
		
		private static final long serialVersionUID = 2102294363331634022L;
		
		protected List<FilteredSchedStep> _schedSteps;
		protected int _currentStep;
		
		public SchedOrderManager() {
			_schedSteps = new ArrayList<FilteredSchedStep>();
			_currentStep = 0;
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
	 * A step descriptor, an optional classification and a criteria coordinator.
	 */
	static class FilteredSchedStep implements Externalizable {
		
		private static final long serialVersionUID = 3027875799694792065L;
		
		String _descriptor;
		CriteriaCoordinator _criteria;
		Classification _classification;

		public FilteredSchedStep() { }

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {	
			
			_descriptor = (String) in.readObject();
			
			// Data without a classification goes straight to the criteria
			Object temporary = in.readObject();
			// After the descriptor, a null or a Classification means the classification slot is
			// present and the criteria follows; for example, descriptor, null, coordinator reads
			// with no classification.
			if(temporary == null || temporary instanceof Classification) {	
				_classification = (Classification) temporary;
				_criteria = (CriteriaCoordinator) in.readObject();
			} else {	
				_classification = null;
				_criteria = (CriteriaCoordinator) temporary;
			}
		}

		/**
		 * Always writes the classification slot, even when null, so data written here always takes
		 * the first branch when read back.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeObject(_descriptor);
			out.writeObject(_classification);
			out.writeObject(_criteria);
		}
		
	}
	
	/**
	 * Holds a scheduling order coordinator after the HibernateRoot id.
	 */
	static class MedResEditTabStatePacket extends HibernateRoot implements Externalizable {
		
		private static final long serialVersionUID = -9207843327973236998L;
		
		private SchedOrderCoordinator _schedOrderCoord;
		
		public MedResEditTabStatePacket() { }

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			
			out.writeObject(_schedOrderCoord);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			_schedOrderCoord = (SchedOrderCoordinator) in.readObject();
		}
	}
	
	/**
	 * No fields of its own; same stream layout as AssignmentGroup.
	 */
	static class CallSchedAssignmentGroup extends AssignmentGroup {
		
		private static final long serialVersionUID = -2341030237687666533L;
		
		public CallSchedAssignmentGroup() { }
		
	}
	
	/**
	 * A guideline with an int id, a type name, a mode, a parameter map, a classification, a
	 * strength and an exception.
	 */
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

		/**
		 * The int id is read first with readInt, then the six objects in write order; the field
		 * defaults of -1 and null only apply before this.
		 */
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
	 * Stand-ins that read data saved under the classes named in their annotations.
	 */
	@ConvertedClass(value="com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat")
	static class GlobalDateFormat_Serializable extends DateFormat {
		
		private static final long serialVersionUID = 7006303101497212338L;
		
		/**
		 * The only field, restored by default serialization since this type is not Externalizable;
		 * format and parse are not available.
		 */
		private DateFormat _backingFormat;
		
		public GlobalDateFormat_Serializable() {}

		@Override
		public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
			// Formatting is not supported; this type only carries the backing format.
			throw new UnsupportedOperationException();
		}

		@Override
		public Date parse(String source, ParsePosition pos) {
			throw new UnsupportedOperationException();
		}		
	}
	
	/**
	 * SimpleDateFormat subclass holding a list of parsers; it can be read through default
	 * serialization but cannot be written, because its writeObject throws.
	 */
	@ConvertedClass(value="com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat")
	static class AlternativeParserDateFormat_Serializable extends SimpleDateFormat {
		
		private static final long serialVersionUID = 3387608207637278081L;
		
		private final List<SimpleDateFormat> _parsers;
		
		public AlternativeParserDateFormat_Serializable() {
			_parsers = new ArrayList<SimpleDateFormat>();
		}
		
		/**
		 * Any attempt to serialize an instance ends here with UnsupportedOperationException.
		 */
		private void writeObject(ObjectOutputStream stream) throws IOException {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Base of the id-carrying types; every subclass override here calls these methods first, so
	 * the boxed Long id, possibly null, is the first object in each such object's data.
	 */
	@ConvertedClass(value="com.drarator.aurora.database.HibernateRoot")
	static class HibernateRoot implements Externalizable {
		
		private static final long serialVersionUID = -7323849622419895932L;
		
		private Long _id;
		
		public HibernateRoot() { }
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_id);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_id = (Long) in.readObject();
		}
		
	}
	
	/**
	 * A tile edge length and a pattern constant.
	 */
	@ConvertedClass(value="com.drarator.aurora.ui.plugins.plot.component.FillPattern")
	static class FillPattern implements Externalizable {
		
		private static final long serialVersionUID = 4276821909674264281L;
		
		private int 						  	 _tileEdgeLength;
		private com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern 			 _pattern;
		
		public FillPattern() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			
			// The int is boxed and written as an Integer object, so readExternal casts to Integer
			// rather than calling readInt.
			out.writeObject(_tileEdgeLength);
			out.writeObject(_pattern);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			
			_tileEdgeLength = (Integer) in.readObject();
			_pattern = (com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern) in.readObject();
		}
		
	}
	
	/**
	 * Holds a single property chain string.
	 */
	@ConvertedClass(value="com.drarator.aurora.ui.plugins.plot.component.labels.CustomLabelFunction")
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
	 * A font plus an int shrink size, the int read with readInt after the font.
	 */
	@ConvertedClass(value="com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$FontItem")
	static class FontItem implements Externalizable {
		
		private static final long serialVersionUID = 1L;
		
		private Font _font;
		private int _shrinkFontSize;
		
		public FontItem() { }
		
		/**
		 * Sets both fields directly; the font is stored as given.
		 */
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
}
