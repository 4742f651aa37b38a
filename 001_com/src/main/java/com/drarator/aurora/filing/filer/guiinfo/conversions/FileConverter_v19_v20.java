package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinitionProperties;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.BinningFunction;
import com.drarator.aurora.util.histogram.GranularityFunction;
import com.drarator.boeing.interfaces.cmad.areas.PersistentPosition;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction;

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
 * Each nested class stands in for a saved class in the older file layout. Its read and write order
 * must match that layout field for field, and its serialVersionUID must match the one in the
 * stream, or reading the file fails.
 */
public class FileConverter_v19_v20 extends FileConverter_v17_v18
{
	/**
	 * Class that holds the information necessary to make a control code file request for a job.
	 */
	static class ControlCodeRequest implements Externalizable
	{
		private static final long serialVersionUID = -792862783022647397L;

		/**
		 * The equipment options that can be assigned to a specific control code request
		 */
		public static enum PosOption
		{
			NONE, ALL, SELECT;
		}
		
		public ControlCodeRequest()
		{
			//externalizable
		}
		
		/** The control code name for which the request is made */
		private int _controlCodeName;
		
		/** The selected persistent positions parsed from the CMAD file, as well as their respective weight factors */
		private List<PersistentPosition> _selPositions;
		
		/** The selected option that should be applied to this request */
		private PosOption _selectedOption;

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_controlCodeName = in.readInt();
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
	
	public static enum PlotType
	{
		PERT, GANTT, SPATIAL, HISTOGRAM;
	}

	enum QueryRelationType
	{
		// basic comparitors
		EQUALS, LESS_THAN, LESS_THAN_OR_EQUAL_TO, GREATER_THAN, GREATER_THAN_OR_EQUAL_TO, NOT_EQUAL,

		// for standard string fields
		CONTAINS, DOES_NOT_CONTAIN, MATCHES,

		// id
		IDS_CONTAIN,

		// binary comparitors
		STARTS_WITH, ENDS_WITH,

		// for event fields
		ASSIGNMENTS_CONTAIN, ASSIGNMENTS_MATCH_CRITERIA,

		// for List<ResourceRequirement> fields
		REQUIREMENTS_CONTAIN, REQUIREMENTS_MATCH_CRITERIA,

		// for list length queries
		LIST_LENGTH_EQUAL,

		// for DateTime and TimeDuration fields
		TIME_BEFORE, TIME_AFTER,

		// for all types
		CONSTRAINTS_INCLUDE, CONSTRAINT_PRED_INCLUDE, CONSTRAINT_SUCC_INCLUDE, CONSTRAINTS_MATCH_CRITERIA, CONSTRAINT_PRED_MATCH_CRITERIA, CONSTRAINT_SUCC_MATCH_CRITERIA, CONSTRAINT_OF_TYPE, CONSTRAINT_ANY, CONSTRAINT_PRED_ANY, CONSTRAINT_SUCC_ANY, CONSTRAINT_PROPERTIES_MATCH_CRITERIA, ANY_CONFLICT, RESOURCE_CONFLICT, CONSTRAINT_CONFLICT,

		ANY_CONFLICT_WITH, RESOURCE_CONFLICT_WITH, CONSTRAINT_CONFLICT_WITH,

		// for user attribute objects
		USER_ATTRIBUTES_EQUALS, USER_ATTRIBUTES_LESS_THAN, USER_ATTRIBUTES_GREATER_THAN, USER_ATTRIBUTES_NOT_EQUAL, USER_ATTRIBUTES_CONTAINS, USER_ATTRIBUTES_STARTS_WITH, USER_ATTRIBUTES_MATCHES, USER_ATTRIBUTES_ENDS_WITH,

		// for flows with property values
		FLOW_PROPERTY_EQUALS, FLOW_PROPERTY_LESS_THAN, FLOW_PROPERTY_GREATER_THAN, FLOW_PROPERTY_NOT_EQUAL,
		MATCHES_CRITERIA, HAS_STATUS, DOES_NOT_HAVE_STATUS, IS_IN_TOP_PERCENT;
	}

	/**
	 * Big class that contains the various state information that is saved to a file.
	 */
	static class FileInfo implements Externalizable
	{
		private static final long serialVersionUID = 7430841734726745969L;

		private String description;
		
		private Date lastSavedTime;
		
		private String lastSavedBy;
		private Boolean scheduled;
		
		private Integer flowTime;
		
		private Integer jobCount;
		private Integer resourceCount;
		
		private String fileStatus;
		
		// this is a file type as opposed to import type. the file type is the extension in the file system
		private String fileType;

		private Set<Pair<Integer, Integer>> controlStationLineNumbers;
		private String program;

		private Map<Pair<Integer, Integer>, ShaiCalendar> batchCreateModTimes;
		private Map<Pair<Integer, Integer>, ShaiCalendar> batchUpdateModTimes;
		
		public FileInfo()
		{
			//serialization constructor
		}

		/**
		 * The read order differs from the declaration order and must mirror writeExternal exactly.
		 * Both go description, status, type, save time, user, counts, station set, program, then
		 * the two batch time maps.
		 */
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			description = (String)in.readObject();
			fileStatus = (String)in.readObject();
			fileType = (String)in.readObject();
			lastSavedTime = (Date)in.readObject();
			lastSavedBy = (String)in.readObject();
			scheduled = (Boolean)in.readObject();
			flowTime = (Integer)in.readObject();
			jobCount = (Integer)in.readObject();
			resourceCount = (Integer)in.readObject();
			// The cast is to HashSet, so a saved set of any other Set type fails here with a
			// ClassCastException.
			controlStationLineNumbers = (HashSet<Pair<Integer, Integer>>)in.readObject();
			program = (String)in.readObject();
			batchCreateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>)in.readObject();
			batchUpdateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>)in.readObject();
		}

		public void writeExternal(ObjectOutput stream) throws IOException
		{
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
	 * Extension of fileinfo that contains model related information
	 */
	static class ModelInfo extends FileInfo
	{
		private static final long serialVersionUID = -5513771332751214725L;
		
		/**
		 * model info fields
		 */
		private Long modelId;
		private String name;
		private Integer idDispenserCounter;
		
		/**
		 * stored usernames of those that are currently using this model
		 */
		private List<String> currentUsers;
		
		public ModelInfo()
		{
			
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(modelId);
			out.writeObject(idDispenserCounter);
			out.writeObject(currentUsers);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			// After the inherited fields, the model fields are read as name, then id. This is the
			// reverse of their declaration order, and it matches writeExternal.
			super.readExternal(in);
			name = (String)in.readObject();
			modelId = (Long)in.readObject();
			idDispenserCounter = (Integer)in.readObject();
			currentUsers = (List<String>)in.readObject();
		}
	}

	/**
	 * Small class that saves various preferences for the user.
	 */
	static class UserPreferences implements Externalizable
	{
		private static final long serialVersionUID = -1589661450186064948L;
		
		private SelectedPreferences selectedPrefs;
		private PassivePreferences passivePrefs;
		private AnalysisPreferences analysisPrefs;
		
		public UserPreferences()
		{
			//serialization constructor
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
	 * User preferences that must be explicitly set by the user.
	 */
	static class SelectedPreferences implements Externalizable
	{		
		private static final long serialVersionUID = 299345328643993672L;
		
		/** Controls which format an aurora-type model file is saved in */
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
		
		/** Controls which format an aurora-type model file is loaded in */ 
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;
		
		/** The time period in which the library should update regarding progress */
		private int schedulingProgressFrequency;
		
		/** The time period at which the library should send schedule updates to the GUI during optimization */
		private int schedulingUpdateFrequency;
		
		/** True if the capacity editor should display a calendric view of the data, false otherwise */
		private boolean capacityEditorCalendric;
		
		public SelectedPreferences()
		{
			//externalizable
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
			// The enum constants come from the current preferences class. A saved name that no
			// longer exists there fails to resolve when the object is read.
			saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			schedulingProgressFrequency = in.readInt();
			schedulingUpdateFrequency = in.readInt();
			capacityEditorCalendric = in.readBoolean();
		}
	}
	
	/**
	 * User preferences set by the user passively through interaction with the user interface.
	 */
	static class PassivePreferences implements Externalizable
	{		
		private static final long serialVersionUID = -8006836360296418516L;

		/**
		 * Contains the most recently opened files, for purposes of displaying to the user on the title bar
		 */
		private List<RecentFile> _recentFiles;

		/**
		 * Contains the most recent print request attributes used by the user, so that the previous settings can be loaded
		 * for future print jobs.
		 */
		private PrintRequestAttributeSet _printAttributes;
		
		/**
		 * Identifies the name of the print server the user is using.
		 */
		private String _psName;
		
		/**
		 * Contains the bounding rectangle of the program's primary window.
		 */
		private Rectangle _windowBounds;
		
		/**
		 * True if the main window is maximized, which will override the window bounds.  If set to false, the window bounds
		 * are used as normal.
		 */
		private boolean _maximized;
		
		public PassivePreferences()
		{
			//externalizable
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
		
		/**
		 * The boolean is written with writeBoolean and not as an object, so it has to be read back
		 * with readBoolean at the same position.
		 */
		@Override
		@SuppressWarnings("unchecked")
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
	
	static class AnalysisPreferences implements Externalizable
	{
		private static final long serialVersionUID = 1L;

		public AnalysisPreferences()
		{
			//externalizable
		}
		
		/**
		 * Nothing is written. Reading must therefore consume nothing, or later objects in the
		 * stream would shift.
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			//nothing to save yet
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			//nothing to retrieve yet
		}
	}

	/**
	 * A class representing the most recently accessed files.
	 */
	static class RecentFile implements Serializable
	{
		/** Standard serialization UID */ 
		private static final long serialVersionUID = 5117906655823120L;

		/** The name of the file */
		private String _fileName;
		
		/** The type of io strategy used for this file */
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;
		
		/**
		 * Creates a new recent file.
		 */
		public RecentFile()
		{
			//externalizable
		}
	}
	
	/**
	 * Class that contains all of the information concerning the state of the user interface, including the tabs present
	 * and their respective states.
	 */
	static class UISessionState extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -7310059376976808227L;
		
		/** The list of ui state packets, one for each tab that currently exists in the program */
		private List<UIStatePacket> _sessionPackets;
		
		/** The name of the ui session state */
		private String _name;
		
		/** The name of the user who created this ui session state */
		private String _userName;
		
		public UISessionState()
		{
			//externalizable
		}
		
		/**
		 * This reads only the packet list. It does not consume the superclass data or the name and
		 * user fields that writeExternal emits.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			_sessionPackets = (List<UIStatePacket>) in.readObject();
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
	 * Object with coordinates for an individual element.
	 */
	static class PersistentGuiActivityData implements Externalizable, FileConverter.Convertible
	{
		private static final long serialVersionUID = -5150861440018658538L;
		
		Point point;
		
		/** A map of the points of the polylines on the element, and the identifiers of the elements they are connected to. */
		Map<Identifier, List<Point>> polylineTable;
		
		List<PolylineEntry> polylines;
		
		public PersistentGuiActivityData()
		{
			//externalizable
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(point);
			out.writeObject(polylines);
		}
		
		/**
		 * The older layout stores polylines as a map keyed by element identifier. The map is kept
		 * aside here and turned into entries by manipulateSavedInfo.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			point = (Point) in.readObject();
			polylineTable = (Map<Identifier, List<Point>>) in.readObject();
			// This object is registered with the converter so its saved data can be reshaped after
			// reading.
			addConvertible(this);
		}
		
		/**
		 * This builds one PolylineEntry per map entry. A map with two identifiers yields two
		 * entries, each wrapping the identifier in an ElementRepresentative with its points. A
		 * null map leaves an empty list.
		 */
		@Override
		public void manipulateSavedInfo()
		{
			polylines = new ArrayList<FileConverter_v19_v20.PolylineEntry>();
			if (polylineTable != null)
			for (Map.Entry<Identifier, List<Point>> entry : polylineTable.entrySet())
			{
				PolylineEntry polyline = new PolylineEntry();
				polyline._representative = new ElementRepresentative();
				// Only the id is filled. The representative's name and type stay null because the
				// older map carried only identifiers.
				polyline._representative._id = entry.getKey();
				// The point list is shared with the map, not copied.
				polyline._points = entry.getValue();
				polylines.add(polyline);
			}
		}
	}

	/**
	 * A class for polylines, just to make saving easier to implement. Previous file formats saved polyline data with
	 * flows.
	 */
	static class PolylineEntry implements Externalizable
	{
		private static final long serialVersionUID = -32837370398379L;

		/** The representative object of the flow to which this line attaches */
		public ElementRepresentative _representative;
		
		/** A list of the points at which the line has bends */
		public List<Point> _points;

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_representative = (ElementRepresentative) in.readObject();
			_points = (List<Point>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_representative);
			out.writeObject(_points);
		}
		
	}

	/**
	 * Class that contains basic information for each aurora plugin.  This class is extended for
	 * each plugin that has specific information that needs to be saved.
	 */
	static class UIPluginState implements Externalizable
	{		
		private static final long serialVersionUID = 3382707703367559707L;

		/** The class name of the plugin */
		public String _className;
		
		/** The title used on the tab for the plugin */
		public String _tabTitle;
		
		public UIPluginState()
		{
			//externalizable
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
			_className = (String) in.readObject();
			_tabTitle = (String) in.readObject();
		}
	}

	/**
	 * This class saves various information for scheduling plots that is common across every plot.
	 */
	static class SchedulingPlotState extends UIPluginState
	{
		private static final long serialVersionUID = -4793816713699165983L;

		/** The most recently selected criteria model */
		public CriteriaModel criteria;
		
		/** The most recently used label manager, if any */
		public LabelManager manager = null;
		
		/** The definition itself from the plot */
		public DefaultPlotDefinition definition = null;
		
		/** The markup state */
		protected MarkupState markupState;
		
		public SchedulingPlotState()
		{
			//externalizable
		}

		/**
		 * Superclass fields must be read first, because writeExternal emits them first.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);

			criteria = (CriteriaModel) in.readObject();
			manager = (LabelManager) in.readObject();
			definition = (DefaultPlotDefinition) in.readObject();
			markupState = (MarkupState) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			
			out.writeObject(criteria);
			out.writeObject(manager);
			out.writeObject(definition);
			out.writeObject(markupState);
		}
	}

	/**
	 * Class that contains all of the state for a pert plot.
	 */
	static class PertPlotState extends SchedulingPlotState
	{
		private static final long serialVersionUID = 7671755558449026126L;
		
		/** Stored under each project, this class saves a coordinate map for each pert view. */
		public Map<Identifier, PersistentGuiActivityData> positionMap;
		
		/** The x-scale to multiply against all coordinates for this plot */
		public double xScale;
		
		/** The y-scale to multiply against all coordinates for this plot */
		public double yScale;
		
		/** True if rendering all flows, false if rendering only selected flows */
		public boolean allFlows;
		
		/** Criteria model for the halo search */
		public CriteriaModel haloCriteriaModel;
		
		/** True if the halo model is synched to the main criteria model, false otherwise */
		public boolean haloCmIsSynched;
		
		/** The minimum depth away to show when halo search is active */
		public int minContextDepth;

		public PertPlotState()
		{
			//externalizable
		}

		/**
		 * The order is fixed: the position map, two doubles for the scales, the all-flows flag,
		 * the halo model, the sync flag, then the depth int. Primitives must use the matching
		 * primitive read.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			positionMap = (Map<Identifier, PersistentGuiActivityData>) in.readObject();
			xScale = in.readDouble();
			yScale = in.readDouble();
			allFlows = in.readBoolean();
			haloCriteriaModel = (CriteriaModel) in.readObject();
			haloCmIsSynched = in.readBoolean();
			minContextDepth = in.readInt();			
		}
		
		@Override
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
		}
	}
	
	/**
	 * Class that contains all of the state for a pert plot with entity grouping.
	 */
	static class BoeingPertPlotState extends PertPlotState
	{
		private static final long serialVersionUID = -1655232784990119937L;
		
		/** Assignment group map */
		public EntityGroupingData _entityGroupingData;

		public BoeingPertPlotState()
		{
			//externalizable
		}

		/**
		 * The grouping data is the last item after every pert field. Older streams lacking it are
		 * upgraded through createBoeingPertPlotState instead of being read here.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_entityGroupingData = (EntityGroupingData) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			
			out.writeObject(_entityGroupingData);
		}
	}

	static class EntityGroupingData implements Externalizable
	{
		private static final long serialVersionUID = -990429233880543233L;
		
		/** Map of entities to group number */
		private Map<Identifier, Integer> _groupMap;
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_groupMap = (Map<Identifier, Integer>) in.readObject();
		}
		
		public EntityGroupingData()
		{
			//externalizable
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_groupMap);
		}
	}
	
	/**
	 * Class that contains the collection of of label configuration objects.
	 */
	static class LabelManager extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 4962534722087445657L;

		/** The list of all the configuration objects for the labels in this manager */
		private LinkedList<LabelConfiguration> labels;
		
		/** The tip object chosen by the user */
		private Object tipObject;
		
		/** The logical name of the manager specified by the user */
		private String name;
		
		/** The name of the user that created this label manager */
		private String userName;
		
		public LabelManager()
		{
			//externalizable
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			 super.writeExternal(out);
			 
			 out.writeObject(name);
			 out.writeObject(userName);
			 out.writeObject(labels);
			 out.writeObject(tipObject); 
		}

		/**
		 * The order is name, user, labels, then tip object. This matches writeExternal and not the
		 * declaration order.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			
			name = (String) in.readObject();
			userName = (String) in.readObject();
			labels = (LinkedList<LabelConfiguration>) in.readObject();
			tipObject = (Object) in.readObject(); 
		}
		
	}

	/**
	 * Class that represents various configuration features of a label.
	 */
	static class LabelConfiguration extends HibernateRoot implements Externalizable
	{
		/** Standard serialization uid */
		private static final long serialVersionUID = -9136545327678213592L;

		/** The parent manager for this configuration object */
		private LabelManager manager;
		
		/** The x-value between 0 and 1 where to position the label at */
		private double x;
		
		/** The y-value between 0 and 1 where to position the label at */
		private double y;
		
		/** The horizontal size of the label in world units */
		private double width;
		
		/** The vertical size of the label in world units */
		private double height;
		
		/** The list of functional objects responsible for generating the text of the label */
		private List<Object> fnObjects;
		
		/** The alignment field to render the text in */
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align;
		
        /** The vertical alignment field to render the text in */
        private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;
		
		/** The font used to render sections of the label */
		private List<Font> _fonts;

		/**
		 * Creates a new label configuration object.
		 */
		public LabelConfiguration()
		{
			//externalizable
		}
		
		@Override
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
		}
		
		/**
		 * The font list is never read from the stream, even though writeExternal writes it. A
		 * reader of newly written data would hit the fonts object where it expects the next item.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			manager = (LabelManager) in.readObject();
			x = in.readDouble();
			y = in.readDouble();
			width = in.readDouble();
			height = in.readDouble();
			fnObjects = (List<Object>) in.readObject();
			align = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment) in.readObject();
			valign = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment) in.readObject();
			//fonts didn't export to previous versions, so default them here on the new version
			int size = fnObjects.size();
			_fonts = new ArrayList<Font>(size);
			for (int i = 0; i < size; ++i)
				_fonts.add(GuiUtil.DEFAULT_FONT);
		}
	}

	/**
	 * This class saves common temporal view state, such as the plots viewed in calendar and gantt.
	 */
	static class TemporalPlotState extends SchedulingPlotState
	{
		private static final long serialVersionUID = 5410140249579880258L;

		/** Start date for the view */
		public Date startDate;
		
		/** End date for the view */
		public Date endDate;
		
		/** milliseconds per pixel in the x-direction for the view */
		public double msPerPixel;
		
		public TemporalPlotState()
		{
			//externalizable
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);

			startDate = (Date) in.readObject();
			endDate = (Date) in.readObject();
			msPerPixel = in.readDouble();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			
			out.writeObject(startDate);
			out.writeObject(endDate);
			out.writeDouble(msPerPixel);
		}
	}

	/**
	 * Class that saves all of the custom state for gantt plots.
	 */
	static class GanttPlotState extends TemporalPlotState
	{
		private static final long serialVersionUID = 8897829471700607294L;
		
		/** The configuration in use for this gantt plot */
		private GanttConfiguration config;
		
		public GanttPlotState()
		{
			//externalizable
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			
			config = (GanttConfiguration) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			
			out.writeObject(config);
		}
	}

	/**
	 * Base class that describes a section of a gantt plot.
	 */
	static class GanttSectionDescriptor extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 7104556626730231369L;
		
		/** The list of headers for this section */
		private List<String> _headers;
		
		public GanttSectionDescriptor()
		{
			//externalizable
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			
			_headers = (List<String>) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			
			out.writeObject(_headers);
		}
	}

	/**
	 * Class that defines a section in a gantt plot, for which all elements are drawn.
	 */
	static class CombinedSectionDescriptor extends GanttSectionDescriptor implements Externalizable
	{
		private static final long serialVersionUID = 7762000859656129666L;

		public CombinedSectionDescriptor()
		{
			//externalizable
		}
	}

	/**
	 * Class that describes gantt sections generated by criteria models.
	 */
	static class CriteriaSectionDescriptor extends GanttSectionDescriptor implements Externalizable
	{
		private static final long serialVersionUID = 5720800093765070227L;

		/** The criteria model container for various criteria */
		private CriteriaCoordinator _criteria;
		
		public CriteriaSectionDescriptor()
		{
			//externalizable
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			_criteria = (CriteriaCoordinator) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			
			out.writeObject(_criteria);
		}
	}

	/**
	 * Class that manages the settings for a gantt plot.
	 */
	static class GanttConfiguration extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -8934890340893453783L;

		/** The collection of gantt sections this gantt plot has */
		public List<GanttSectionDescriptor> _sections = null;
		
		/** A copy of the sections when combined mode is used */
		public List<GanttSectionDescriptor> _savedSections = null;
		
		/** True if gantt section is in combined mode, false if all sections are shown separately */
		public boolean _combined = false;		

		/** True if summary jobs should show every seq object in the model, false otherwise */
		public boolean _showFullSummary;
		
		/** True if the gantt configuration is filtering summary jobs via criteria sections, false otherwise */
		public boolean _showConditionalSummaries;
		
		/** The list of criteria that determine which sequenced objects to use to render summarized jobs */
		public List<CriteriaCoordinator> _conditionalSummaries;
		
		/** 
		 * True if condition summary conditions are forced to be true for elements which are children of summary jobs
		 * that satisfy the criteria, false if only the summary jobs themselves are cascaded.
		 **/ 
		public boolean _cascadeSummaries;
		
		/** The display mode to use for summarized jobs in this plot */
		public SummarizedJobDisplayMode _summarizedDisplayMode;
		
		/** The given name for this particular gantt configuration */
		public String _name;
		
		/** The name of the user that created this gnatt configuration */
		public String _userName;
		
		public GanttConfiguration()
		{
			//externalizable
		}
		
		/**
		 * _savedSections, _userName and the combined-mode copy are neither read nor written. After
		 * a load they keep their field defaults.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			
			// The name is read before the section list. This matches writeExternal.
			_name = (String) in.readObject();
			_sections = (List<GanttSectionDescriptor>) in.readObject();
			_combined = in.readBoolean();
			_showFullSummary = in.readBoolean();
			_showConditionalSummaries = in.readBoolean();
			_conditionalSummaries = (List<CriteriaCoordinator>) in.readObject();
			_cascadeSummaries = in.readBoolean();
			_summarizedDisplayMode = (SummarizedJobDisplayMode) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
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
	 * Class that describes the location of an axis within a gantt plot.
	 */
	static class GanttAxisLocation implements Externalizable
	{
		/** Standard serialization uid */
		private static final long serialVersionUID = 1L;

		/** The position of the section and stripe that the axis is located on */
		StripePosition _position;

		/** The horizontal offset of the axis */
		Double _offset;
		
		public GanttAxisLocation()
		{
			//externalizable
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			_position = (StripePosition) in.readObject();
			_offset = (Double) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_position);
			out.writeObject(_offset);
		}
	}

	static class StripePosition implements Externalizable
	{
		/** Standard serialization UID */
		private static final long serialVersionUID = 1L;

		/** The section this position corresponds to */
		private GanttSectionDescriptor _sectionDesc;
		
		/** Integer array giving caret location within the section */
		private int[] _positionInSection;
		
		public StripePosition()
		{
			//externalizable
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			_sectionDesc = (GanttSectionDescriptor) in.readObject();
			_positionInSection = (int[]) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_sectionDesc);
			out.writeObject(_positionInSection);
		}
	}

	/**
	 * Class that represents a split aurora tab.
	 */
	static class SplitPlotState extends SplitAuroraTabState
	{
		/**
		 * Split states read the orientation and both child states in the superclass first, then
		 * the three link flags in this order.
		 */
		private static final long serialVersionUID = 32475984L;

		/** True if axes should be linked, false otherwise */
		public boolean _linkAxes = false;
		
		/** True if criteria should be linked, false otherwise */
		public boolean _linkCriteria = false;
		
		/** True if selection should be linked, false otherwise */
		public boolean _linkSelection = false;
		
		public SplitPlotState()
		{
			//externalizable
		}
		
		@Override
		public void readExternal(ObjectInput in)
				throws ClassNotFoundException, IOException 
		{
			super.readExternal(in);
			
			_linkAxes = in.readBoolean();
			_linkCriteria = in.readBoolean();
			_linkSelection = in.readBoolean();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			
			out.writeBoolean(_linkAxes);
			out.writeBoolean(_linkCriteria);
			out.writeBoolean(_linkSelection);
		}
	}

	/**
	 * UIPluginState that represents a split aurora tab.
	 */
	static class SplitAuroraTabState extends UIPluginState
	{
		private static final long serialVersionUID = -798237598L;

		/** Orientation of the split */
		public int _orientation = 0;

		/** The ui state of the top component */
		public UIPluginState _topState = null;
		
		/** The ui state of the bottom component */
		public UIPluginState _bottomState = null;
		
		public SplitAuroraTabState()
		{
			//externalizable
		}
		
		/**
		 * Each child state is a full UIPluginState object. Its own subclass decides how much of
		 * the stream it consumes.
		 */
		@Override
		public void readExternal(ObjectInput in)
				throws ClassNotFoundException, IOException 
		{
			super.readExternal(in);
			
			_orientation = in.readInt();
			_topState = (UIPluginState) in.readObject();
			_bottomState = (UIPluginState) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			
			out.writeInt(_orientation);
			out.writeObject(_topState);
			out.writeObject(_bottomState);
		}
	}

	/**
	 * Class that adds spatial view state to the stored common temporal view state.
	 */
	static class SpatialPlotState extends TemporalPlotState
	{	
		private static final long serialVersionUID = -2695808200712374158L;
		
		/** The configuration of the spatial view */
		public AssignmentPage page;
		
		public SpatialPlotState()
		{
			//externalizable
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			page = (AssignmentPage) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(page);
		}
	}
	
	/**
	 * A class that represents the data needed to build the assignment pages of the spatial plot.
	 */
	static class AssignmentPage implements Externalizable
	{
		private static final long serialVersionUID = 6097399630935103105L;

		/** The name for this assignment page */
		private String _name;
		
		/** The collection of groups that are part of this page */
		private List<AssignmentGroup> _groups;
		
		public AssignmentPage()
		{
			//externalizable
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_name);
			out.writeObject(_groups);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_name = (String) in.readObject();
			_groups = (List<AssignmentGroup>) in.readObject();
		}
	}
	
	/**
	 * A class that represents the model for the assignment groups of a spatial page.
	 */
	static class AssignmentGroup implements Externalizable
	{
		private static final long serialVersionUID = 8431265359200160227L;

		/** The collection of elements that are inside this group */
		private NamedElementGroup _elementGroup;
		
		/** The offset, in pixels, of this group */
		private int _start;

		/** The size of the group in pixels */
		private int _pixelSize;
		
		/** If the group is adjustable, the percentage size of the group as requested by the user */
		private double _specifiedSize;
		
		public AssignmentGroup()
		{
			//externalizable
		}
		
		/**
		 * This is a shallow copy: the element group is shared with the model group, not
		 * duplicated.
		 */
		public AssignmentGroup(AssignmentGroup model)
		{
			_elementGroup = model._elementGroup;
			_start = model._start;
			_pixelSize = model._pixelSize;
			_specifiedSize = model._specifiedSize;
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_elementGroup);
			out.writeInt(_start);
			out.writeInt(_pixelSize);
			out.writeDouble(_specifiedSize);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_elementGroup = (NamedElementGroup) in.readObject();
			_start = in.readInt();
			_pixelSize = in.readInt();
			_specifiedSize = in.readDouble();
		}
	}
	
	/**
	 * Class that represents a histogram assignment group.
	 */
	static class HistogramAssignmentGroup extends AssignmentGroup
	{
		private static final long serialVersionUID = 7833968571813575114L;

		public HistogramAssignmentGroup()
		{
			//externalizable
		}
		
		public HistogramAssignmentGroup(AssignmentGroup model)
		{
			super(model);
		}
		
		/**
		 * This adds no fields. It only writes the base group data, so the stream layout equals
		 * AssignmentGroup's.
		 */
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
	 * A page representing an ergonomic plot.
	 */
	static class ErgonomicAssignmentPage extends AssignmentPage
	{
		private static final long serialVersionUID = -2082453060317546804L;
		
		/** The group to use as an activity cross reference */
		private ErgonomicAssignmentGroup crossReferenceGroup;
		
		public ErgonomicAssignmentPage()
		{
			//externalizable
		}
		
		/**
		 * The cross-reference group and its page refer to each other. Java serialization writes
		 * each object once and back-references it, so the cycle does not recurse forever.
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(crossReferenceGroup);
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			
			crossReferenceGroup = (ErgonomicAssignmentGroup) in.readObject();
		}
	}
	
	/**
	 * Assignment group with special functionality for an ergonomic assignment group.
	 */
	static class ErgonomicAssignmentGroup extends AssignmentGroup
	{
		private static final long serialVersionUID = -5945975910200877387L;
		
		/** The page to which this group should work */
		private ErgonomicAssignmentPage page;
		
		public ErgonomicAssignmentGroup()
		{
			//externalizable
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			page = (ErgonomicAssignmentPage) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(page);
		}
	}
	
	/**
	 * Class intended to represent a group of specific elements from the model.
	 */
	static class NamedElementGroup implements Externalizable
	{
		private static final long serialVersionUID = -5766594176675720538L;

		/** The name for this group of elements */
		private String _name;
		
		/** A subset of elements from the model */
		private List<ElementRepresentative> _representatives;
		
		public NamedElementGroup()
		{
			//externalizable
		}

		/**
		 * The stream holds raw identifiers. They are resolved against the live GUI data model and
		 * saved back as representatives, so the data model must already be loaded when this runs.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_name = (String) in.readObject();
			_representatives = new ArrayList<ElementRepresentative>();
			
			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
			
			// A null id list leaves an empty representative list.
			List<Identifier> idList = (List<Identifier>) in.readObject();
			if (idList != null)
			for (Identifier id : idList)
			{
				// Ids with no matching element in the current model are dropped silently, so the
				// group can shrink on load. For example, ids [4, 9] where only 4 exists yield one
				// representative.
				com.drarator.aurora.util.identifiers.Identifier realId = new com.drarator.aurora.util.identifiers.Identifier(id._id);
				if (dataModel.hasElement(realId))
				{
					GuiModelElementWrapper element = dataModel.getElement(realId);
					ElementRepresentative rep = new ElementRepresentative(element);
					_representatives.add(rep);
				}
			}
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_name);
			out.writeObject(_representatives);
		}
		
	}

	/**
	 * Model class representing an element by a few data points.
	 */
	static class ElementRepresentative implements Externalizable
	{
		private static final long serialVersionUID = -23890839083903L;

		/** The identifier of the element represented */
		private Identifier _id;
		
		/** The descriptive name of the element */
		private String _name;
		
		/** The type of the element */
		private String _type;
		
		public ElementRepresentative()
		{
			//externalizable
		}
		
		/**
		 * The representative copies the element's unique name value into a fresh Identifier,
		 * together with its descriptive name and type.
		 */
		public ElementRepresentative(GuiModelElementWrapper element)
		{
			_id = new Identifier();
			_id._id = element.getUniqueName().getValue();
			_name = element.getDescriptiveName();
			_type = element.getElementType();
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			_id = (Identifier) in.readObject();
			_name = (String) in.readObject();
			_type = (String) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_id);
			out.writeObject(_name);
			out.writeObject(_type);
		}
		
	}

	/**
	 * Class that extends the spatial plot state to include various histogram variables.
	 */
	static class HistogramPlotState extends SpatialPlotState implements FileConverter.Convertible
	{
		private static final long serialVersionUID = 4231752076149233400L;
		
		/** The granularity function responsible for binning the data */
		public GranularityFunction granularityFunction;
		
		/** The binning function which defines how the actual data is manipulated into the bins produced above */
		public BinningFunction binningFunction;
		
		/**
		 * Registration happens in the constructor, so every instance is added, not only ones read
		 * from a stream. The manipulateSavedInfo below does nothing.
		 */
		public HistogramPlotState()
		{
			//externalizable
			addConvertible(this);
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			granularityFunction = (GranularityFunction) in.readObject();
			binningFunction = (BinningFunction) in.readObject();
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
		}
	}

	/**
	 * Class that extends the histogram plot state to include various ergonomic variables.
	 */
	static class ErgonomicPlotState extends HistogramPlotState
	{
		private static final long serialVersionUID = 7623394643040032518L;
		
		/** The translation function for this ergonomic plot */
		public ErgonomicTranslationFunction translationFunction;
		
		public ErgonomicPlotState()
		{
			//externalizable
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			translationFunction = (ErgonomicTranslationFunction) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(translationFunction);
		}
	}

	/**
	 * Placeholder math object.
	 */
	static class DailyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = -7913119734003589855L;

		public DailyTranslationFunction()
		{
			//externalizable
		}
	}

	/**
	 * Placeholder math object.
	 */
	static class WeeklyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = -3530905242899917127L;

		public WeeklyTranslationFunction()
		{
			//externalizable
		}
	}

	/**
	 * Placeholder math object.
	 */
	static class MonthlyTranslationFunction extends HibernateRoot 
	{
		private static final long serialVersionUID = 814144445366242129L;
		
		public MonthlyTranslationFunction()
		{
			//externalizable
		}
	}

	/**
	 * Placeholder math object.
	 */
	static class YearlyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = -7347517161834962810L;
		
		public YearlyTranslationFunction()
		{
			//externalizable
		}
	}
	
	/**
	 * Placeholder math object.
	 */
	static class SumFunction extends HibernateRoot 
	{
		private static final long serialVersionUID = 6825472524763858964L;

		public SumFunction()
		{
			//externalizable
		}
	}
	
	/**
	 * Class that manages the state for a tabular elemenet editor.
	 */
	static class TabularEditorState extends UIPluginState
	{
		private static final long serialVersionUID = -2541343454144247072L;

		/** The manager for this tabular editor */
		TabularEditorConfiguration configuration;
		
		/** The element type for this tab */
		String elType;
		
		/** True if this is an instance editor */
		boolean instance;
		
		Map<String, CriteriaCoordinator> coordinatorMap;

		public TabularEditorState()
		{
			//externalizable
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			configuration = (TabularEditorConfiguration) in.readObject();
			elType = (String) in.readObject();
			instance = in.readBoolean();
			coordinatorMap = (Map<String, CriteriaCoordinator>) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(configuration);
			out.writeObject(elType);
			out.writeBoolean(instance);
			out.writeObject(coordinatorMap);
		}
	}

	/**
	 * Class that represents various formatting preferences for parsing strings inside the gui.
	 */
	static class StringParserPreferences extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 5706993385187607710L;
		
		/** The format used for dates */
		private DateFormat df;
		
		/** Dictionary that links types to columns */
		private Map<String, String> typeFieldMap;
		
		/** True if uses detailed information about neighbors, false otherwise */
		private boolean detailedNeighbors;
		
		/** True if uses detailed information about resource requirements, false otherwise */
		private boolean detailedRequirements;
		
		public StringParserPreferences()
		{
			//externalizable
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			
			out.writeObject(df);
			out.writeObject(typeFieldMap);
			out.writeBoolean(detailedNeighbors);
			out.writeBoolean(detailedRequirements);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			
			// The cast requires a SimpleDateFormat. Any other DateFormat subclass in the stream
			// fails with a ClassCastException.
			df = (SimpleDateFormat) in.readObject();
			typeFieldMap = (Map<String, String>) in.readObject();
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
		}
	}

	/**
	 * Class that manages the configuration for a tabular element editor.
	 */
	static class TabularEditorConfiguration extends StringParserPreferences implements Externalizable
	{
		private static final long serialVersionUID = 546542L;
		
		/** Map that links type strings to column definition list objects */
		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
		
		/** The logical name of the configuration specified by the user */
		private String name;
		
		public TabularEditorConfiguration()
		{
			//externalizable
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>) in.readObject();
			name = (String) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(columnMap);
			out.writeObject(name);
		}
	}

	static class CriteriaModel extends HibernateRoot implements Externalizable, FileConverter.Convertible
	{
		private static final long serialVersionUID = 8397288478776667957L;
		
		private String _name;
		private List<CriteriaRule> _rules;
		
		public CriteriaModel()
		{
			//externalizable
		}

		/**
		 * This restores each rule's back-reference to its owning model. It requires _rules to be
		 * non-null.
		 */
		@Override
		public void manipulateSavedInfo()
		{
			for (CriteriaRule rule : _rules)
			{
				rule._model = this;
			}
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_rules);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_name = (String) in.readObject();
			_rules = (List<CriteriaRule>) in.readObject();
			
			// The model registers itself after its rules are fully read, so the rules exist when
			// manipulateSavedInfo walks them.
			addConvertible(this);
		}
	}

	static class CriteriaRule extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 9153332787857825987L;
		
		private List<CriteriaTransform> _transforms;
		private CriteriaCoordinator _criteria;
		private CriteriaModel _model;
		private String _name;
		
		public CriteriaRule()
		{
			//externalizable
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_transforms);
			out.writeObject(_criteria);
			out.writeObject(_model);
			out.writeObject(_name);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_transforms = (List<CriteriaTransform>) in.readObject();
			_criteria = (CriteriaCoordinator) in.readObject();
			_model = (CriteriaModel) in.readObject();
			_name = (String) in.readObject();
		}
	}

	static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable
	{
		private static final long serialVersionUID = -4307573178973888693L;

		private List<CriteriaRule> _regularList;
		private CriteriaRule _ruleOne;
		
		public SynchedCriteriaRuleList()
		{
			//externalizable
		}
		
		/**
		 * Only the two fields are saved. The ArrayList elements of this object itself are never
		 * written or read, so they are empty after a load.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			_regularList = (List<CriteriaRule>) in.readObject();
			_ruleOne = (CriteriaRule) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_regularList);
			out.writeObject(_ruleOne);
		}
	}

	static class CriteriaTransform implements Externalizable
	{
		private static final long serialVersionUID = -4533145966455197576L;

		private String _transform;
		private Object _value;
		
		private CriteriaRule _rule;
		
		public CriteriaTransform()
		{
			//externalizable
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			_transform = (String) in.readObject();
			_value = in.readObject();
			_rule = (CriteriaRule) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_transform);
			out.writeObject(_value);
			out.writeObject(_rule);
		}
	}

	static class CriteriaCoordinator extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 8112949260501182106L;

		private String _name;
		private List<FilterList> _filterLists;
		
		public CriteriaCoordinator()
		{
			//externalizable
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_filterLists);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			_name = (String) in.readObject();
			_filterLists = (List<FilterList>) in.readObject();
		}
	}

	static class FilterList extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 1987896590778879449L;
		
		private List<BasicFilter> _filters;
		
		public FilterList()
		{
			//externalizable
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			
			out.writeObject(_filters);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			super.readExternal(in);
			
			_filters = (List<BasicFilter>) in.readObject();
		}
	}

	static class QueryFilter extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 3575893259242154089L;
		
		private String _propName;
		private ElementProperty _prop;
		private QueryRelationType _relationType;
		private boolean _active;
		
		public QueryFilter()
		{
			//externalizable
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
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

			_propName = (String) in.readObject();
			_prop = (ElementProperty) in.readObject();
			_relationType = (QueryRelationType) in.readObject();
			_active = in.readBoolean();
		}
	}

	static class AuxDescriptor implements Externalizable
	{
		private static final long serialVersionUID = -7041563929850474694L;

		protected String type;
		protected String name;
		
		public AuxDescriptor()
		{
			//externalizable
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
			type = (String) in.readObject();
			name = (String) in.readObject();
		}
	}

	static class Identifier implements Serializable
	{
		protected int _id;
		
		public static final long serialVersionUID = 509729589L;
		
		public Identifier()
		{
			//this is for serialization
		}
		
		/**
		 * The id is written as a boxed Integer object, not with writeInt, so the reader must read
		 * an object and cast it.
		 */
		private void writeObject(ObjectOutputStream stream) throws IOException
		{
			stream.writeObject(_id);
		}
		
		/**
		 * If the Integer class cannot be resolved, the trace is printed and _id keeps its default
		 * of 0 instead of failing the read.
		 */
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
	 * Surrogate of an element property as stored in the old file format.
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
			//this is for serialization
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
			// Properties saved under the older type name are renamed on load. A saved type
			// "ResourceOptionList" becomes "ResourceRequirement"; all other names pass through.
			if ("ResourceOptionList".equals(_type))
				_type = "ResourceRequirement";
			_isAggregate = stream.readBoolean();
			_value = stream.readObject();
			_bitSet = (BitSet) stream.readObject();
		}
	}

	static class Pair<T, R> implements Externalizable 
	{
		private static final long serialVersionUID = -8077011947916753062L;

        public Pair()
        {
        	//externalizable
        }

		private T first;
		private R second;
		
        @Override
        public void writeExternal(ObjectOutput out) throws IOException
        {
        	out.writeObject(first);
        	out.writeObject(second);
        }

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			first = (T) in.readObject();
			second = (R) in.readObject();
		}
	}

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
		
		/**
		 * The read order puts the resource ids first, then dates, quantity, offset, the spatial
		 * flag and the schedule id. This differs from the field declarations but mirrors
		 * writeExternal.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_resourceId = (Identifier) in.readObject();
			_resourceOptionElementId = (Identifier) in.readObject();
			// The dates are kept as plain Object because their stored type is not fixed by this
			// class.
			_startDate = in.readObject();
			_endDate = in.readObject();
			_quantity = (Double) in.readObject();
			_offset = (Double) in.readObject();
			_isSpatial = (Boolean) in.readObject();
			_schedId = (Identifier) in.readObject();
		}
		
		@Override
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

	static abstract class UIStatePacket implements Externalizable
	{
		public UIStatePacket()
		{
			//externalizable
		}
	}

	static class UIPluginStatePacket extends UIStatePacket implements FileConverter.Convertible
	{

		/** Standard serialization link */
		public static final long serialVersionUID = -3846199006249814299L;
		
		/** UI plugin state for pert */
		private UIPluginState _pertState;
		
		/** List of UI plugin states    */
		private List<UIPluginState> _stateList;

		/**
		 * Every packet registers itself in the constructor, so manipulateSavedInfo runs for each
		 * one created.
		 */
		public UIPluginStatePacket()
		{
			//externalizable
			addConvertible(this);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException 
		{
			_pertState = (UIPluginState) in.readObject();
			_stateList = (List<UIPluginState>) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_pertState);
			out.writeObject(_stateList);
		}

		/**
		 * This requires _pertState and _stateList to be non-null.
		 */
		@Override
		public void manipulateSavedInfo()
		{
			// The check uses an exact class match, so states already of a PertPlotState subclass
			// are left alone. Only plain pert states whose plugin class name ends with the grouped
			// plugin suffix are upgraded.
			if (_pertState.getClass().equals(PertPlotState.class) && _pertState._className.endsWith("BoeingPertPlotPlugin"))
			{
				_pertState = createBoeingPertPlotState((PertPlotState) _pertState);
			}
			
			for (int i = 0; i < _stateList.size(); i++)
			{
				UIPluginState pluginState = _stateList.get(i);
				if (pluginState.getClass().equals(PertPlotState.class) && pluginState._className.endsWith("BoeingPertPlotPlugin"))
				{
					pluginState = createBoeingPertPlotState((PertPlotState) pluginState);
					// Replacing the state at the same index keeps the tab order of the state list.
					_stateList.set(i, pluginState);
				}
			}
		}
		
		/**
		 * Converts a plain pert plot state into a pert plot state with entity grouping.
		 * @param pertState The pert state to be converted
		 * @return A new grouped pert plot state with values from the parameter and an empty group map
		 */
		private BoeingPertPlotState createBoeingPertPlotState(PertPlotState pertState) 
		{
			// Every pert field is copied by reference, so the old and new states share criteria,
			// managers, maps and definitions.
			BoeingPertPlotState newState = new BoeingPertPlotState();
			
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
			// Older files had no grouping data. The new state starts with an empty group map
			// instead of null.
			newState._entityGroupingData = new EntityGroupingData();
			newState._entityGroupingData._groupMap = new HashMap<>();
			
			return newState;
		}
	}

	static class EditTabStatePacket extends UIStatePacket
	{
		public static final long serialVersionUID = 2509748528488958036L;
		
		private List<CriteriaCoordinator> _coords;
		
		public EditTabStatePacket()
		{
			//externalizable
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_coords = (List<CriteriaCoordinator>) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_coords);
		}
	}

	static class CmadImportStatePacket extends UIStatePacket
	{
		public static final long serialVersionUID = 9194457745430403395L;
		
		private CmadTaskImportRequest _importRequest;
		
		public CmadImportStatePacket()
		{
			//externalizable
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_importRequest = (CmadTaskImportRequest) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_importRequest);
		}
	}

	static class CmadTaskImportRequest implements Externalizable
	{
		private static final long serialVersionUID = 3322967811076033524L;
		
		/** Program number */
		private String _program;
		
		/** Line number */
		private Integer _lineNumber;
		
		/** The line number duration calculations should be done against */
		private Integer _durCalcLineNumber;
		
		/** Model */
		private String _model;
		
		/** Selected mode for handling gaps */
		private int _gapBridgeMode;
		
		/** True if auto create jobs option is checked, false otherwise */
		private boolean _autoCreateJobs;
		
		/** The selected stations to be imported */
		private List<Integer> _selectedStations;
		
		/** Precedent station(s) assigned to current selected station(s) */
		private List<Integer> _targetStations;
		
		/** Integers describing the duration calculation methods used */
		private List<Integer> _durCalMethods;
		
		/** The selected positions parsed from the CMAD file, as well as their respective weight factors */
		private List<String> _selectedPositions;
		
		/** The selected persistent positions parsed from the CMAD file, as well as their respective weight factors */
		private List<ControlCodeRequest> _selectedPersistentPositions;
		
		/** The selected attributes */
		private List<CmadJobAttribute> _selectedAttributes;
		
		/** The option to import a single In Process Time Study */
		private boolean _singleIpImport;

		/**
		 * Job number of the single satation duration calculation plan to import.
		 */ 
		private String _specificJobNumber;
		
		/**
		 * Duration calculation number of the single satation duration calculation plan to import.
		 */ 
		private Integer _specificDurCalcPlan;
		
		/**
		 * Default constructor
		 */
		public CmadTaskImportRequest()
		{
			//externalizable
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{

			_program = (String) in.readObject();
			_lineNumber = (Integer) in.readObject();
			_durCalcLineNumber = (Integer) in.readObject();
			_model = (String) in.readObject();
			_gapBridgeMode = in.readInt();
			_autoCreateJobs = in.readBoolean();
			_selectedStations = (List<Integer>)in.readObject();
			_targetStations = (List<Integer>) in.readObject();
			_durCalMethods  = (List<Integer>)in.readObject();
			_selectedPositions = (List<String>) in.readObject();
			_selectedPersistentPositions = (List<ControlCodeRequest>) in.readObject();
			_selectedAttributes = (List<CmadJobAttribute>) in.readObject();
			// The cast does nothing, since readBoolean already returns a primitive.
			_singleIpImport = (boolean) in.readBoolean();
			_specificJobNumber = (String) in.readObject();
			_specificDurCalcPlan =(Integer)in.readObject();
			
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
		}
	}
	
	static class DefaultDefinitions implements Externalizable
	{
		static final long serialVersionUID = -4080804465491699148L;
		
		private Map<String, Object> _configurationData;

		public DefaultDefinitions() {}
		
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_configurationData);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			_configurationData = (Map<String, Object>)stream.readObject();
		}
	}

	static class DefaultScheduleDefinition implements Externalizable
	{
		static final long serialVersionUID = -4289520412110294516L;
		protected PropertyMap _propertyMap; //TODO - will this work as object reference on migration?
	
		public DefaultScheduleDefinition()
		{
			//externalizable
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_propertyMap = (PropertyMap) in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_propertyMap);
		}
	}

	static class BroadcastingScheduleDefinition extends DefaultScheduleDefinition
	{
		static final long serialVersionUID = 2238345477298932217L;
		
		public BroadcastingScheduleDefinition()
		{
			//externalizable
		}
	}

	static class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements FileConverter.Convertible, PlotDefinitionProperties
	{
	
		static final long serialVersionUID = -6615425892661366244L;
		
		public DefaultPlotDefinition()
		{
			// The definition registers in its constructor, so each definition created during the
			// read gets the flag property added.
			FileConverter_v19_v20.addConvertible(this); //TODO - is this necessary for this conversion
		}
		
		/**
		 * Adds the flag assignment mode property, with its default flags, to the converted plot definition.
		 */
		@Override
		public void manipulateSavedInfo()
		{
			// This requires _propertyMap to be non-null. Only its inner map is created on demand.
			ElementProperty prop = new ElementProperty();
			prop._name = "flag assignment mode";
			prop._type = "Boolean";
			prop._isAggregate = false; //TODO how do we want to set this
			prop._value = Boolean.FALSE;
			prop._bitSet = new BitSet();
			
			// A fresh empty BitSet converts to 0, so the flags start cleared.
			int flags = convertFlagsToInt(prop._bitSet);
		
			//fill flags with default values (start date and flow duration flags)
			flags = FlagHelpers.setFlag(flags, 1, true);
			// Bits 1 and 3 are set as the default flags, and the result is converted back into a
			// BitSet that is stored on the property.
			flags = FlagHelpers.setFlag(flags, 3, true);
			
			BitSet bitSet = convertFlagsToBitSet(flags);
			prop._bitSet = bitSet;
			if (_propertyMap._properties == null)
			{
				_propertyMap._properties = new HashMap<String, ElementProperty>();
			}
			// An existing property with the same name is replaced.
			_propertyMap._properties.put(prop._name, prop);
		}
		
		/**
		 * A quick method to casually convert a BitSet to an int
		 * @param bitSet the bitset to convert
		 * @return the int that is a bit representation of the parameter
		 */
		private int convertFlagsToInt(BitSet bitSet)
		{
			int flags = 0;
			if (bitSet == null)
				return 0;
			
			// Only bits 0 to 7 are carried over. Higher set bits are dropped.
			for (int i = 0; i < 8; ++i)
			{
				if (bitSet.get(i))
					flags = FlagHelpers.setFlag(flags, i, true);
			}
			
			return flags;
		}
		
		/**
		 * A quick method to casually convert an int to a BitSet
		 * @param flags the int to convert
		 * @return the BitSet that is a bit representation of the parameter
		 */
		private BitSet convertFlagsToBitSet(int flags)
		{
			// This mirrors convertFlagsToInt over the same eight bit positions, so a value
			// round-trips only within those bits.
			BitSet bitSet = new BitSet(8);
			for (int i = 0; i < 8; ++i)
			{
				if (FlagHelpers.getFlag(flags, i))
					bitSet.set(i);
			}
			
			return bitSet;
		}
		
	}

	static class PropertyMap implements Externalizable
	{
		Map<String, ElementProperty> _properties;
		public static final long serialVersionUID = 1972854960L;

		public PropertyMap()
		{
			//This is for serialization
		}

		public void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_properties);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			_properties = (Map<String, FileConverter_v19_v20.ElementProperty>) stream.readObject();
		}
	}

	static class LinkedPropertyMap extends PropertyMap
	{
		public LinkedPropertyMap()
		{
			//externalizable
		}
		private static final long serialVersionUID = 1L;
	}
	
	static class ColumnDefinition implements Externalizable, Cloneable
	{
		private static final long serialVersionUID = 8974562L;
		
		private String _columnName;
		private String _propertyName;
		private int _desiredIndex = -1;
		private String _propertyCategory;
		private boolean _enabled;
		/**
		 * The id is transient and absent from the stream, so it is null after every read.
		 */
		private transient Long _id;
		
		/**
		 * No argument Constructor for Serialization
		 */
		public ColumnDefinition()
		{
			//externalizable
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_columnName = (String) in.readObject();
			_propertyName = (String) in.readObject();
			// The desired index defaults to -1 but is always overwritten by the saved int on read.
			_desiredIndex = in.readInt();
			_propertyCategory = (String) in.readObject();
			_enabled = in.readBoolean();
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_columnName);
			out.writeObject(_propertyName);
			out.writeInt(_desiredIndex);
			out.writeObject(_propertyCategory);
			out.writeBoolean(_enabled);
		}
	}

}
