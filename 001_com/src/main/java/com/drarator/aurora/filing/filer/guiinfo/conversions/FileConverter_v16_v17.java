/*
 * Declares nested Externalizable and Serializable types whose readExternal and writeExternal
 * methods define a chain of object layouts for file header data, preference groups, plot states,
 * Gantt, assignment and tabular editor settings, and criteria and filter graphs. Each container
 * passes its children to writeObject and readObject, so every child runs its own layout in turn.
 * Subclasses declared here call the parent's method first in both directions, so inherited fields
 * always come before their own in the stream. Several types read one layout and write a different
 * one: FileInfo appends two empty maps, SchedulingPlotState appends a null, GanttPlotState gathers
 * loose values into a GanttConfiguration, and LabelConfiguration writes its function name as a
 * list. A freshly constructed instance holds only defaults, so its writeExternal emits nulls,
 * zeros and false until readExternal has filled it.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.util.histogram.BinningFunction;
import com.drarator.aurora.util.histogram.GranularityFunction;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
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

public class FileConverter_v16_v17 extends FileConverter {

	/**
	 * Java serialization records an enum constant by its name, so these mixed-case spellings must
	 * match the stream exactly; reordering constants is harmless, but renaming one breaks reading.
	 */
	private static enum LowerCaseAlignment {
		Left, Center, Right
	}

	private static enum LowerCaseVAlignment {
		Top, Middle, Bottom
	}

	/**
	 * QueryFilter reads this enum by constant name, so a stream naming a constant that is absent
	 * here fails with an exception rather than falling back to a default.
	 */
	enum QueryRelationType {
		EQUALS, LESS_THAN, LESS_THAN_OR_EQUAL_TO, GREATER_THAN, GREATER_THAN_OR_EQUAL_TO, NOT_EQUAL, CONTAINS, DOES_NOT_CONTAIN, MATCHES, IDS_CONTAIN, STARTS_WITH, ENDS_WITH, ASSIGNMENTS_CONTAIN, ASSIGNMENTS_MATCH_CRITERIA, REQUIREMENTS_CONTAIN, REQUIREMENTS_MATCH_CRITERIA, LIST_LENGTH_EQUAL, TIME_BEFORE, TIME_AFTER, CONSTRAINTS_INCLUDE, CONSTRAINT_PRED_INCLUDE, CONSTRAINT_SUCC_INCLUDE, CONSTRAINTS_MATCH_CRITERIA, CONSTRAINT_PRED_MATCH_CRITERIA, CONSTRAINT_SUCC_MATCH_CRITERIA, CONSTRAINT_OF_TYPE, CONSTRAINT_ANY, CONSTRAINT_PRED_ANY, CONSTRAINT_SUCC_ANY, CONSTRAINT_PROPERTIES_MATCH_CRITERIA, ANY_CONFLICT, RESOURCE_CONFLICT, CONSTRAINT_CONFLICT, ANY_CONFLICT_WITH, RESOURCE_CONFLICT_WITH, CONSTRAINT_CONFLICT_WITH, USER_ATTRIBUTES_EQUALS, USER_ATTRIBUTES_LESS_THAN, USER_ATTRIBUTES_GREATER_THAN, USER_ATTRIBUTES_NOT_EQUAL, USER_ATTRIBUTES_CONTAINS, USER_ATTRIBUTES_STARTS_WITH, USER_ATTRIBUTES_MATCHES, USER_ATTRIBUTES_ENDS_WITH, FLOW_PROPERTY_EQUALS, FLOW_PROPERTY_LESS_THAN, FLOW_PROPERTY_GREATER_THAN, FLOW_PROPERTY_NOT_EQUAL, MATCHES_CRITERIA, HAS_STATUS, DOES_NOT_HAVE_STATUS, IS_IN_TOP_PERCENT
	};

	/**
	 * Header metadata for a file. readExternal consumes eleven objects, and writeExternal emits
	 * those same eleven plus two extra empty maps.
	 */
	static class FileInfo implements Externalizable {
		/**
		 * Externalizable classes still carry this value in their stream descriptor, and a mismatch
		 * with the stream makes reading fail with InvalidClassException; the same holds for every
		 * nested type here.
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
		private Set<Pair<Integer, Integer>> controlStationLineNumbers;
		private String program;

		/**
		 * Externalizable requires a public no-argument constructor, because the stream creates the
		 * instance with it before calling readExternal.
		 */
		public FileInfo() {
		}

		@Override
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The read order must mirror writeExternal exactly: fileStatus and fileType come right
			// after description, ahead of lastSavedTime, even though the fields are declared in a
			// different order.
			description = (String) in.readObject();
			fileStatus = (String) in.readObject();
			fileType = (String) in.readObject();
			lastSavedTime = (Date) in.readObject();
			lastSavedBy = (String) in.readObject();
			scheduled = (Boolean) in.readObject();
			flowTime = (Integer) in.readObject();
			jobCount = (Integer) in.readObject();
			resourceCount = (Integer) in.readObject();
			// The cast checks the concrete class, so a stream that holds a Set other than HashSet
			// throws ClassCastException, while a null passes through unchanged.
			controlStationLineNumbers = (HashSet<Pair<Integer, Integer>>) in
					.readObject();
			program = (String) in.readObject();
		}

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
			// These two empty maps follow program, but readExternal never reads them. A stream
			// written here therefore holds thirteen objects where a stream read here held eleven,
			// and any reader of the output must consume both maps.
			stream.writeObject(new HashMap<String, Object>());
			stream.writeObject(new HashMap<String, Object>());
		}
	}

	/**
	 * Extends the header with model identity fields. Because both directions call super first, the
	 * thirteen written header objects come before name, modelId, idDispenserCounter and
	 * currentUsers.
	 */
	static class ModelInfo extends FileInfo {

		private static final long serialVersionUID = -5513771332751214725L;

		private Long modelId;

		private String name;

		private Integer idDispenserCounter;

		private List<String> currentUsers;

		public ModelInfo() {
			super();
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
			// name is read before modelId, matching the write order rather than the field
			// declaration order.
			name = (String) in.readObject();
			modelId = (Long) in.readObject();
			idDispenserCounter = (Integer) in.readObject();
			currentUsers = (List<String>) in.readObject();
		}

	}

	/**
	 * Groups three preference objects. Each one is passed to writeObject as a whole, so its own
	 * externalization runs, and a null group is written and read back as null.
	 */
	static class UserPreferences implements Externalizable {

		private static final long serialVersionUID = -1589661450186064948L;

		private SelectedPreferences selectedPrefs;

		private PassivePreferences passivePrefs;

		private AnalysisPreferences analysisPrefs;

		public UserPreferences() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(selectedPrefs);
			out.writeObject(passivePrefs);
			out.writeObject(analysisPrefs);
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			selectedPrefs = (SelectedPreferences) in.readObject();
			passivePrefs = (PassivePreferences) in.readObject();
			analysisPrefs = (AnalysisPreferences) in.readObject();
		}
	}

	static class SelectedPreferences implements Externalizable {

		private static final long serialVersionUID = 299345328643993672L;

		/**
		 * Save and load strategies are written as objects and sit ahead of the three primitive
		 * settings in the stream.
		 */
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;

		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;

		private int schedulingProgressFrequency;

		private int schedulingUpdateFrequency;

		private boolean capacityEditorCalendric;

		public SelectedPreferences() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(saveDestination);
			out.writeObject(loadSource);
			// Primitives use writeInt and writeBoolean, so readExternal must use readInt and
			// readBoolean in the same order; a readObject call at this point would misread the
			// bytes.
			out.writeInt(schedulingProgressFrequency);
			out.writeInt(schedulingUpdateFrequency);
			out.writeBoolean(capacityEditorCalendric);
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			schedulingProgressFrequency = in.readInt();
			schedulingUpdateFrequency = in.readInt();
			capacityEditorCalendric = in.readBoolean();

		}

	}

	static class PassivePreferences implements Externalizable {

		private static final long serialVersionUID = -8006836360296418516L;

		/**
		 * Holds RecentFile entries, which use default serialization rather than a custom layout.
		 */
		private List<RecentFile> _recentFiles;
		
		private PrintRequestAttributeSet _printAttributes;

		private String _psName;

		private Rectangle _windowBounds;

		private boolean _maximized;

		public PassivePreferences() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_recentFiles);
			out.writeObject(_printAttributes);
			out.writeObject(_psName);
			out.writeObject(_windowBounds);
			// The maximized flag is the only primitive here and comes last, after the four object
			// fields.
			out.writeBoolean(_maximized);
		}

		@SuppressWarnings("unchecked")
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
	 * Contributes no fields. A non-null instance still takes one object slot in UserPreferences'
	 * stream and reads back as an instance with no state.
	 */
	static class AnalysisPreferences implements Externalizable {

		private static final long serialVersionUID = 1L;

		public AnalysisPreferences() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
		}
	}

	/**
	 * Uses default serialization, which matches _fileName and _strategy by name and type; renaming
	 * either field changes what the stream can restore.
	 */
	static class RecentFile implements Serializable {

		private static final long serialVersionUID = 5117906655823120L;

		private String _fileName;

		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;

		public RecentFile() {
		}

	}

	/**
	 * Holds the criteria coordinators, the plot state in _pertState and the list of other plot
	 * states. The three are written and read in that order.
	 */
	static class UIState implements Externalizable {

		private static final long serialVersionUID = -7310059376976808227L;

		private List<CriteriaCoordinator> _coords;

		private PlotState _pertState;

		private List<PlotState> _stateList;

		public UIState() {
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_coords = (List<CriteriaCoordinator>) in.readObject();
			_pertState = (PlotState) in.readObject();
			_stateList = (List<PlotState>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_coords);
			out.writeObject(_pertState);
			out.writeObject(_stateList);
		}

	}

	/**
	 * Stores a position together with a map. Both are written as whole objects.
	 */
	static class PersistentGuiActivityData implements Externalizable {
		private static final long serialVersionUID = -5150861440018658538L;
		Point point;
		Map<?, ?> polylineTable;

		public PersistentGuiActivityData() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(point);
			out.writeObject(polylineTable);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			point = (Point) in.readObject();
			// The declared type is Map<?, ?>, and the cast to Map<Identifier, Double> is
			// unchecked. At runtime it only verifies that the object is a Map, so wrong key or
			// value types surface later, where the entries are used.
			polylineTable = (Map<Identifier, Double>) in.readObject();
		}
	}

	/**
	 * Root of the plot state chain. It writes only _className, and each subclass appends its own
	 * fields after it.
	 */
	static class PlotState implements Externalizable {
		private static final long serialVersionUID = 3382707703367559707L;

		public PlotState() {
		}

		public String _className;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_className);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_className = (String) in.readObject();
		}
	}

	/**
	 * Adds a criteria model, a label manager and a plot definition. It reads three objects but
	 * writes four.
	 */
	static class SchedulingPlotState extends PlotState {
		private static final long serialVersionUID = -4793816713699165983L;
		public CriteriaModel criteria;
		public LabelManager manager = null;
		public PlotDefinition definition = null;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			criteria = (CriteriaModel) in.readObject();
			manager = (LabelManager) in.readObject();
			definition = (PlotDefinition) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(criteria);
			out.writeObject(manager);
			out.writeObject(definition);
			// This trailing null is never read back by readExternal. In a PertPlotState, for
			// example, the read stream has positionMap right after definition, while the written
			// stream has the null first and positionMap after it.
			out.writeObject(null);
		}
	}

	/**
	 * The layout is PlotState's name, then SchedulingPlotState's objects, then these fields.
	 */
	static class PertPlotState extends SchedulingPlotState {
		private static final long serialVersionUID = 7671755558449026126L;

		public Map<Identifier, PersistentGuiActivityData> positionMap;

		public double xScale;

		public double yScale;

		public boolean allFlows;

		public CriteriaModel haloCriteriaModel;

		public boolean haloCmIsSynched;

		public int minContextDepth;

		public PertPlotState() {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			// Keys are Identifier objects, which serialize their id through custom hooks. Values
			// are PersistentGuiActivityData, which writes a point and a map.
			positionMap = (Map<Identifier, PersistentGuiActivityData>) in
					.readObject();
			// The scales and flags use primitive reads, so their order and types must match
			// writeExternal field for field.
			xScale = in.readDouble();
			yScale = in.readDouble();
			allFlows = in.readBoolean();
			haloCriteriaModel = (CriteriaModel) in.readObject();
			haloCmIsSynched = in.readBoolean();
			minContextDepth = in.readInt();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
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
	 * Owns a linked list of label configurations and a tip object. Each label holds a reference
	 * back to its manager.
	 */
	@SuppressWarnings("unused")
	static class LabelManager implements Externalizable {
		private static final long serialVersionUID = 4962534722087445657L;
		private LinkedList<LabelConfiguration> labels;
		private Object tipObject;

		public LabelManager() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(labels);
			out.writeObject(tipObject);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			labels = (LinkedList<LabelConfiguration>) in.readObject();
			// The stream does not restore each label's manager, so this loop supplies it after the
			// list is read. An empty list makes the loop do nothing, and a null list makes it
			// throw NullPointerException.
			for (LabelConfiguration label : labels) {
				label.manager = this;
			}
			tipObject = in.readObject();
		}
	}

	@SuppressWarnings("unused")
	static class LabelConfiguration implements Externalizable {
		public LabelConfiguration() {
		}

		private static final long serialVersionUID = -9136545327678213592L;
		private double x, y, width, height;
		/**
		 * Starts empty for each instance, and readExternal adds exactly one element to it.
		 */
		private final List<Object> fnObjects = new ArrayList<Object>();
		private LowerCaseAlignment align;
		private LowerCaseVAlignment valign;
		private LabelManager manager;

		public void writeExternal(ObjectOutput out) throws IOException {
			// When this label was read through LabelManager, manager is the manager currently
			// being written, so the stream records a reference back to it instead of a second
			// copy.
			out.writeObject(manager);
			out.writeDouble(x);
			out.writeDouble(y);
			out.writeDouble(width);
			out.writeDouble(height);
			out.writeObject(fnObjects);
			out.writeObject(align);
			out.writeObject(valign);
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			x = in.readDouble();
			y = in.readDouble();
			width = in.readDouble();
			height = in.readDouble();
			// The stream holds a single name, which becomes the only element of fnObjects. A name
			// read here is therefore written back as a list of size one.
			String fnName = (String) in.readObject();
			fnObjects.add(fnName);
			align = (LowerCaseAlignment) in.readObject();
			valign = (LowerCaseVAlignment) in.readObject();
		}
	}

	// GANTT
	static class TemporalPlotState extends SchedulingPlotState {
		/**
		 * Appends a date range and a scale to the scheduling layout.
		 */
		private static final long serialVersionUID = 5410140249579880258L;
		public Date startDate, endDate;
		/**
		 * Written and read as a primitive double, with no range check.
		 */
		public double msPerPixel;

		public TemporalPlotState() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			startDate = (Date) in.readObject();
			endDate = (Date) in.readObject();
			msPerPixel = in.readDouble();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(startDate);
			out.writeObject(endDate);
			out.writeDouble(msPerPixel);
		}
	}

	/**
	 * Reads seven loose values after the temporal fields and gathers them into one
	 * GanttConfiguration, which is then written as a single object.
	 */
	static class GanttPlotState extends TemporalPlotState {
		private static final long serialVersionUID = 8897829471700607294L;
		private GanttConfiguration config;

		public GanttPlotState() {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			List<GanttSectionDescriptor> sections;
			boolean combined;
			List<CriteriaCoordinator> conditionalSummaries;
			boolean fullSummary;
			boolean condSummary;
			boolean cascade;
			SummarizedJobDisplayMode displayMode;
			// Stream order is sections, combined, fullSummary, condSummary, conditionalSummaries,
			// cascade and displayMode. The two flags come before the summaries list, unlike the
			// local declaration order.
			sections = (List<GanttSectionDescriptor>) in.readObject();
			combined = in.readBoolean();
			fullSummary = in.readBoolean();
			condSummary = in.readBoolean();
			conditionalSummaries = (List<CriteriaCoordinator>) in.readObject();
			cascade = in.readBoolean();
			displayMode = (SummarizedJobDisplayMode) in.readObject();

			// _name, _userName and _savedSections are not in the read stream, so they keep their
			// defaults; _name is then written as null by GanttConfiguration.
			config = new GanttConfiguration();
			config._sections = sections;
			config._combined = combined;
			config._showFullSummary = fullSummary;
			config._showConditionalSummaries = condSummary;
			config._conditionalSummaries = conditionalSummaries;
			config._cascadeSummaries = cascade;
			config._summarizedDisplayMode = displayMode;
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			// Written as one object, so GanttConfiguration.writeExternal runs: first
			// HibernateRoot's part, then _name, then the values gathered above.
			out.writeObject(config);
		}
	}

	/**
	 * readExternal takes only the header list, while writeExternal emits HibernateRoot's part
	 * before the headers.
	 */
	static class GanttSectionDescriptor extends HibernateRoot implements
			Externalizable {

		private static final long serialVersionUID = 7104556626730231369L;
		private List<String> _headers;

		public GanttSectionDescriptor() {
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_headers = (List<String>) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_headers);
		}
	}

	/**
	 * Adds no fields and inherits the descriptor layout. Only its class identity in the stream
	 * sets it apart.
	 */
	static class CombinedSectionDescriptor extends GanttSectionDescriptor
			implements Externalizable {

		private static final long serialVersionUID = 7762000859656129666L;

		public CombinedSectionDescriptor() {
		}

	}

	/**
	 * Appends a criteria coordinator after the inherited descriptor data in both directions.
	 */
	static class CriteriaSectionDescriptor extends GanttSectionDescriptor
			implements Externalizable {

		private static final long serialVersionUID = 5720800093765070227L;
		private CriteriaCoordinator _criteria;

		public CriteriaSectionDescriptor() {
			super();
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_criteria = (CriteriaCoordinator) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_criteria);
		}

	}

	/**
	 * After HibernateRoot's part, the layout is _name, then the same seven values that
	 * GanttPlotState reads loose. _savedSections and _userName are never written or read.
	 */
	static class GanttConfiguration extends HibernateRoot implements
			Externalizable {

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

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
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
	 * Appends an assignment page after the temporal fields.
	 */
	static class SpatialPlotState extends TemporalPlotState {
		private static final long serialVersionUID = -2695808200712374158L;
		public AssignmentPage page;

		public SpatialPlotState() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			page = (AssignmentPage) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(page);
		}
	}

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

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Prints a line to standard output for every page that is read.
			System.out.println("assignment page");
			_name = (String) in.readObject();
			_groups = (List<AssignmentGroup>) in.readObject();
		}

	}

	/**
	 * Holds a named element group and its size values. _start and _pixelSize are ints, and
	 * _specifiedSize is a double.
	 */
	static class AssignmentGroup implements Externalizable {
		private static final long serialVersionUID = 8431265359200160227L;

		private NamedElementGroup _elementGroup;
		private int _start;
		private int _pixelSize;
		private double _specifiedSize;

		public AssignmentGroup() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_elementGroup);
			out.writeInt(_start);
			out.writeInt(_pixelSize);
			out.writeDouble(_specifiedSize);
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			System.out.println("assignment group");
			_elementGroup = (NamedElementGroup) in.readObject();
			_start = in.readInt();
			_pixelSize = in.readInt();
			_specifiedSize = in.readDouble();
		}

	}

	/**
	 * Adds a cross-reference group after the inherited name and groups. That group points back to
	 * a page, and Java serialization resolves a repeated page to the same instance.
	 */
	static class ErgonomicAssignmentPage extends AssignmentPage {
		private static final long serialVersionUID = -2082453060317546804L;

		private ErgonomicAssignmentGroup crossReferenceGroup;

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
			crossReferenceGroup = (ErgonomicAssignmentGroup) in.readObject();
		}
	}

	static class ErgonomicAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = -5945975910200877387L;

		private ErgonomicAssignmentPage page;

		public ErgonomicAssignmentGroup() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			page = (ErgonomicAssignmentPage) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(page);
		}
	}

	/**
	 * Pairs a name with a list of Identifier values, written and read in that order.
	 */
	static class NamedElementGroup implements Externalizable {
		private static final long serialVersionUID = -5766594176675720538L;

		String _name;
		private List<Identifier> _idList;

		public NamedElementGroup() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_idList);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_name = (String) in.readObject();
			_idList = (List<Identifier>) in.readObject();
		}

	}

	/**
	 * Adds a granularity function and a binning function after the spatial page.
	 */
	static class HistogramPlotState extends SpatialPlotState {
		private static final long serialVersionUID = 4231752076149233400L;
		public GranularityFunction granularityFunction;
		public BinningFunction binningFunction;

		public HistogramPlotState() {
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			granularityFunction = (GranularityFunction) in.readObject();
			binningFunction = (BinningFunction) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(granularityFunction);
			out.writeObject(binningFunction);
		}
	}

	/**
	 * The deepest plot state. A read runs _className, criteria, manager, definition, startDate,
	 * endDate, msPerPixel, page, the two histogram functions and then translationFunction.
	 */
	static class ErgonomicPlotState extends HistogramPlotState {

		private static final long serialVersionUID = 7623394643040032518L;

		public ErgonomicTranslationFunction translationFunction;

		public ErgonomicPlotState() {
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			translationFunction = (ErgonomicTranslationFunction) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(translationFunction);
		}

	}

	/**
	 * Declares no fields or methods of its own, so any stream data comes only from HibernateRoot.
	 * The same holds for the weekly, monthly, yearly and sum classes below.
	 */
	static class DailyTranslationFunction extends HibernateRoot {

		private static final long serialVersionUID = -7913119734003589855L;

		public DailyTranslationFunction() {

		}

	}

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

	static class SumFunction extends HibernateRoot {

		private static final long serialVersionUID = 6825472524763858964L;

		public SumFunction() {

		}

	}

	/**
	 * After _className, holds the editor configuration, an element type name, an instance flag and
	 * a coordinator map keyed by String.
	 */
	static class TabularEditorState extends PlotState {
		private static final long serialVersionUID = -2541343454144247072L;
		TabularEditorConfiguration configuration;
		String elType;
		boolean instance;
		Map<String, CriteriaCoordinator> coordinatorMap;

		public TabularEditorState() {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			configuration = (TabularEditorConfiguration) in.readObject();
			elType = (String) in.readObject();
			instance = in.readBoolean();
			coordinatorMap = (Map<String, CriteriaCoordinator>) in.readObject();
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

	/**
	 * After HibernateRoot's part, holds a date format, a type-to-field map and two detail flags.
	 */
	static class StringParserPreferences extends HibernateRoot implements
			Externalizable {

		private static final long serialVersionUID = 5706993385187607710L;

		private DateFormat df;

		private Map<String, String> typeFieldMap;

		private boolean detailedNeighbors;

		private boolean detailedRequirements;

		public StringParserPreferences() {
			super();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(df);
			out.writeObject(typeFieldMap);
			out.writeBoolean(detailedNeighbors);
			out.writeBoolean(detailedRequirements);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			// The field is typed DateFormat, but the cast requires SimpleDateFormat, so another
			// DateFormat subclass in the stream throws ClassCastException.
			df = (SimpleDateFormat) in.readObject();
			typeFieldMap = (Map<String, String>) in.readObject();
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
		}

	}

	/**
	 * The chain runs HibernateRoot, then the parser preferences, then the column map and name.
	 */
	static class TabularEditorConfiguration extends
			StringParserPreferences implements Externalizable {

		/**
		 * Although this UID is much shorter than the others, it must still match the stream's
		 * descriptor exactly.
		 */
		private static final long serialVersionUID = 546542L;

		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
		private String name;

		public TabularEditorConfiguration() {
			super();
		}

		@SuppressWarnings("unchecked")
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
	 * A named list of rules. Each CriteriaRule writes its _model, which points back to this model
	 * as a shared reference.
	 */
	static class CriteriaModel extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = 8397288478776667957L;

		private String _name;

		private List<CriteriaRule> _rules;

		public CriteriaModel() {

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_rules);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_name = (String) in.readObject();
			_rules = (List<CriteriaRule>) in.readObject();
		}

	}

	/**
	 * Holds transforms, a coordinator, its owning model and a name, after HibernateRoot's part.
	 */
	static class CriteriaRule extends HibernateRoot implements Externalizable {

		private static final long serialVersionUID = 9153332787857825987L;
		private List<CriteriaTransform> _transforms;
		private CriteriaCoordinator _criteria;
		private CriteriaModel _model;
		private String _name;

		public CriteriaRule() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_transforms);
			out.writeObject(_criteria);
			out.writeObject(_model);
			out.writeObject(_name);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_transforms = (List<CriteriaTransform>) in.readObject();
			_criteria = (CriteriaCoordinator) in.readObject();
			_model = (CriteriaModel) in.readObject();
			_name = (String) in.readObject();
		}
	}

	/**
	 * Because it is Externalizable, only these two fields travel. Elements held by the ArrayList
	 * itself are not written, and a read instance starts with no elements.
	 */
	static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule>
			implements Externalizable {

		private static final long serialVersionUID = -4307573178973888693L;
		private List<CriteriaRule> _regularList;
		private CriteriaRule _ruleOne;

		public SynchedCriteriaRuleList() {
			super();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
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
	 * Holds a transform name, a value of any serializable type and the owning rule, with no
	 * HibernateRoot part.
	 */
	static class CriteriaTransform implements Externalizable {

		private static final long serialVersionUID = -4533145966455197576L;
		private String _transform;
		private Object _value;
		private CriteriaRule _rule;

		public CriteriaTransform() {

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_transform = (String) in.readObject();
			// Read without a cast, so any object type in the stream is accepted here.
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
	 * After HibernateRoot's part, holds a name and a list of filter lists.
	 */
	static class CriteriaCoordinator extends HibernateRoot implements
			Externalizable {

		private static final long serialVersionUID = 8112949260501182106L;
		private String _name;
		private List<FilterList> _filterLists;

		public CriteriaCoordinator() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_filterLists);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_name = (String) in.readObject();
			_filterLists = (List<FilterList>) in.readObject();
		}
	}

	/**
	 * Wraps a list of BasicFilter objects after HibernateRoot's part.
	 */
	static class FilterList extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 1987896590778879449L;
		private List<BasicFilter> _filters;

		public FilterList() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_filters);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_filters = (List<BasicFilter>) in.readObject();
		}
	}

	/**
	 * After HibernateRoot's part, holds a property name, an ElementProperty, a relation from
	 * QueryRelationType and an active flag.
	 */
	static class QueryFilter extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 3575893259242154089L;
		private String _propName;
		private ElementProperty _prop;
		private QueryRelationType _relationType;
		private boolean _active;

		public QueryFilter() {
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
				ClassNotFoundException {
			super.readExternal(in);
			_propName = (String) in.readObject();
			_prop = (ElementProperty) in.readObject();
			_relationType = (QueryRelationType) in.readObject();
			_active = in.readBoolean();
		}
	}

	/**
	 * Holds two strings in type-then-name order and has no parent data.
	 */
	static class AuxDescriptor implements Externalizable {

		private static final long serialVersionUID = -7041563929850474694L;

		protected String type;
		protected String name;

		public AuxDescriptor() {
		}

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
	 * Uses the private writeObject and readObject hooks instead of default serialization. The int
	 * id is written boxed as an Integer object, so an id of 5 travels as Integer 5.
	 */
	static class Identifier implements Serializable {
		protected int _id;
		public static final long serialVersionUID = 509729589L;

		public Identifier() {
		}

		private void writeObject(java.io.ObjectOutputStream stream)
				throws IOException {
			stream.writeObject(_id);
		}

		private void readObject(java.io.ObjectInputStream stream)
				throws IOException {
			try {
				// A null in this slot would make unboxing throw NullPointerException. If
				// ClassNotFoundException is caught instead, the trace is printed and _id stays at
				// 0.
				_id = (Integer) stream.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Holds a name, a type, an aggregate flag, a value of any type and a bit set, in that stream
	 * order.
	 */
	@SuppressWarnings("unused")
	static class ElementProperty implements Externalizable {
		private static final long serialVersionUID = 440734921L;

		private String _name;

		private String _type;

		private boolean _isAggregate;

		private Object _value;

		private BitSet _bitSet;

		public ElementProperty() {
		}

		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_name);
			stream.writeObject(_type);
			stream.writeBoolean(_isAggregate);
			stream.writeObject(_value);
			stream.writeObject(_bitSet);
		}

		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			_name = (String) stream.readObject();
			_type = (String) stream.readObject();
			_isAggregate = stream.readBoolean();
			_value = stream.readObject();
			_bitSet = (BitSet) stream.readObject();
		}
	}

	/**
	 * The casts are unchecked, so the element types are not verified at read time. FileInfo relies
	 * on this for its set of pairs of integers.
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

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			first = (T) in.readObject();
			second = (R) in.readObject();
		}

	}

	@SuppressWarnings("unused")
	static class ResourceAssignment implements Externalizable {
		/**
		 * The dates are typed Object, so any serializable value in these slots is accepted without
		 * a cast.
		 */
		Object _startDate, _endDate;
		Boolean _isSpatial;
		Double _quantity, _offset;
		Identifier _resourceId, _resourceOptionElementId, _schedId;

		public static final long serialVersionUID = 1138648221L;

		public ResourceAssignment() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Stream order is resource id, option element id, start, end, quantity, offset,
			// spatial flag and schedule id, which differs from the field declaration order.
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
}
