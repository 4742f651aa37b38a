/*
 * Nested Externalizable and Serializable classes that read and write a saved GUI object graph:
 * preferences, file and model info, plot states, label managers, Gantt and assignment layouts,
 * criteria models and filters, property maps and import requests. Each readExternal consumes
 * fields in exactly the order its writeExternal emits them, and subclasses call super first, so a
 * parent's fields always precede a child's in the stream. A few readers change data as they read:
 * UIPluginState renames two plugin classes and derives its tab title, QueryFilter renames conflict
 * properties, and UISessionState wraps what it reads into packets. HistogramPlotState and
 * DefaultPlotDefinition register themselves through addConvertible when they are built, and their
 * manipulateSavedInfo methods rewrite the state they hold.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinitionProperties;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.BinningFunction;
import com.drarator.aurora.util.histogram.GranularityFunction;
import com.drarator.boeing.interfaces.cmad.areas.PersistentPosition;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This conversion performs the following alterations:
 * 
 * <ol>
 * <li>The DefaultPlotDefinition now has a 'show down time' property. It is added, and it defaults to true.</li>
 * <li>The DefaultPlotDefinition no longer has an 'activity definitions' property.</li>
 * </ol>
 */
public class FileConverter_v18_v19 extends FileConverter_v17_v18 {

	/**
	 * Holds an int code, a list of positions and a PosOption, and keeps them in the stream in that
	 * order: int, list, option.
	 */
	static class ControlCodeRequest implements Externalizable {
		/**
		 * Java serialization compares this value with the one in the stream's class descriptor and
		 * rejects the object with InvalidClassException when they differ, so it must not change
		 * here or in any other class of this file.
		 */
		private static final long serialVersionUID = -792862783022647397L;

		/**
		 * Enum constants are written to an object stream by name, so renaming a constant makes
		 * streams that hold the old name unreadable.
		 */
		public enum PosOption {
			NONE, ALL, SELECT
		}

		// control code
		private int _controlCodeName;

		// associated positions
		private List<PersistentPosition> _selPositions;

		private PosOption _selectedOption;

		/**
		 * Externalizable requires a public no-argument constructor: the stream builds the object
		 * with it and then calls readExternal to fill the fields.
		 */
		public ControlCodeRequest() {

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// Reading uses readInt for the primitive code and readObject for the two references;
			// mixing the calls in another order would misread every later value.
			_controlCodeName = in.readInt();
			_selPositions = (List<PersistentPosition>) in.readObject();
			_selectedOption = (PosOption) in.readObject();

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// Mirrors readExternal exactly; any field added here must be read at the same position
			// there.
			out.writeInt(_controlCodeName);
			out.writeObject(_selPositions);
			out.writeObject(_selectedOption);
		}

	}

	public enum PlotType {
		PERT, GANTT, SPATIAL, HISTOGRAM
	}

	/**
	 * This enum is how Filters describe their relationship to a property.
	 */
	enum QueryRelationType {
		/**
		 * QueryFilter stores one of these constants; since enums are written by name, the spelling
		 * of each constant is what must stay stable, while their order is free to change.
		 */
		EQUALS, LESS_THAN, LESS_THAN_OR_EQUAL_TO, GREATER_THAN, GREATER_THAN_OR_EQUAL_TO, NOT_EQUAL, CONTAINS, DOES_NOT_CONTAIN, MATCHES, IDS_CONTAIN, STARTS_WITH, ENDS_WITH, ASSIGNMENTS_CONTAIN, ASSIGNMENTS_MATCH_CRITERIA, REQUIREMENTS_CONTAIN, REQUIREMENTS_MATCH_CRITERIA, LIST_LENGTH_EQUAL, TIME_BEFORE, TIME_AFTER, CONSTRAINTS_INCLUDE, CONSTRAINT_PRED_INCLUDE, CONSTRAINT_SUCC_INCLUDE, CONSTRAINTS_MATCH_CRITERIA, CONSTRAINT_PRED_MATCH_CRITERIA, CONSTRAINT_SUCC_MATCH_CRITERIA, CONSTRAINT_OF_TYPE, CONSTRAINT_ANY, CONSTRAINT_PRED_ANY, CONSTRAINT_SUCC_ANY, CONSTRAINT_PROPERTIES_MATCH_CRITERIA, ANY_CONFLICT, RESOURCE_CONFLICT, CONSTRAINT_CONFLICT, ANY_CONFLICT_WITH, RESOURCE_CONFLICT_WITH, CONSTRAINT_CONFLICT_WITH, USER_ATTRIBUTES_EQUALS, USER_ATTRIBUTES_LESS_THAN, USER_ATTRIBUTES_GREATER_THAN, USER_ATTRIBUTES_NOT_EQUAL, USER_ATTRIBUTES_CONTAINS, USER_ATTRIBUTES_STARTS_WITH, USER_ATTRIBUTES_MATCHES, USER_ATTRIBUTES_ENDS_WITH, FLOW_PROPERTY_EQUALS, FLOW_PROPERTY_LESS_THAN, FLOW_PROPERTY_GREATER_THAN, FLOW_PROPERTY_NOT_EQUAL, MATCHES_CRITERIA, HAS_STATUS, DOES_NOT_HAVE_STATUS, IS_IN_TOP_PERCENT
	}

	/**
	 * Holds descriptive file data plus two maps keyed by Pair; the stream order is not the
	 * declaration order: description, status and type come first, then save time, saver, flags,
	 * counts and the rest.
	 */
	static class FileInfo implements Externalizable {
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

		private Map<Pair<Integer, Integer>, ShaiCalendar> batchCreateModTimes;
		private Map<Pair<Integer, Integer>, ShaiCalendar> batchUpdateModTimes;

		public FileInfo() {

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The first three reads are description, fileStatus and fileType, matching the first
			// three writes in writeExternal.
			description = (String) in.readObject();
			fileStatus = (String) in.readObject();
			fileType = (String) in.readObject();
			lastSavedTime = (Date) in.readObject();
			lastSavedBy = (String) in.readObject();
			scheduled = (Boolean) in.readObject();
			flowTime = (Integer) in.readObject();
			jobCount = (Integer) in.readObject();
			resourceCount = (Integer) in.readObject();

			// The cast needs the stored object to be a HashSet or one of its subclasses; any other
			// Set implementation throws ClassCastException here even though the field only needs a
			// Set.
			controlStationLineNumbers = (HashSet<Pair<Integer, Integer>>) in
					.readObject();
			program = (String) in.readObject();
			// Both maps are read with unchecked casts, so wrong key or value types are not
			// detected now and surface only when an entry is used.
			batchCreateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>) in
					.readObject();
			batchUpdateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>) in
					.readObject();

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
			stream.writeObject(batchCreateModTimes);
			stream.writeObject(batchUpdateModTimes);

		}
	}

	/**
	 * Extends the FileInfo layout by appending name, modelId, idDispenserCounter and currentUsers
	 * after all of FileInfo's fields.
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
			// The parent's fields must be written first because readExternal reads them first
			// through its own super call.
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

			// name is read before modelId, the same order writeExternal uses, which differs from
			// the order in which the fields are declared.
			name = (String) in.readObject();
			modelId = (Long) in.readObject();
			idDispenserCounter = (Integer) in.readObject();
			currentUsers = (List<String>) in.readObject();

		}

	}

	/**
	 * This preference is a combination of {@linkplain SelectedPreferences},
	 * {@link PassivePreferences}, and {@link AnalysisPreferences}.
	 */
	static class UserPreferences implements Externalizable {
		private static final long serialVersionUID = -1589661450186064948L;

		private SelectedPreferences selectedPrefs;

		private PassivePreferences passivePrefs;

		private AnalysisPreferences analysisPrefs;

		public UserPreferences() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// Each of the three preference objects is written as a full object, so a null one is
			// stored as a null reference and read back as null.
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
	 * These preferences are user selected: IO strategies, scheduling
	 * frequencies and the capacity editor mode.
	 */
	static class SelectedPreferences implements Externalizable {
		private static final long serialVersionUID = 299345328643993672L;

		/**
		 * The fully qualified name is needed because the simple name SelectedPreferences here
		 * means the nested class, not the class that owns IoStrategy.
		 */
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;

		private int schedulingProgressFrequency;
		private int schedulingUpdateFrequency;

		private boolean capacityEditorCalendric;

		public SelectedPreferences() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(saveDestination);
			out.writeObject(loadSource);
			// The two frequencies and the flag are primitives, written with writeInt and
			// writeBoolean, so readExternal must use readInt and readBoolean at the same
			// positions.
			out.writeInt(schedulingProgressFrequency);
			out.writeInt(schedulingUpdateFrequency);
			out.writeBoolean(capacityEditorCalendric);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in
					.readObject();
			loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in
					.readObject();
			schedulingProgressFrequency = in.readInt();
			schedulingUpdateFrequency = in.readInt();
			capacityEditorCalendric = in.readBoolean();

		}
	}

	/**
	 * Holds a recent-file list, print attributes, the string _psName, the window bounds and a
	 * maximized flag, in that stream order.
	 */
	static class PassivePreferences implements Externalizable {
		private static final long serialVersionUID = -8006836360296418516L;

		private List<RecentFile> _recentFiles;
		private javax.print.attribute.PrintRequestAttributeSet _printAttributes;
		private String _psName;

		private Rectangle _windowBounds;
		private boolean _maximized;

		public PassivePreferences() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_recentFiles);
			out.writeObject(_printAttributes);
			out.writeObject(_psName);
			out.writeObject(_windowBounds);
			// The flag is a primitive written last, so it is read last with readBoolean.
			out.writeBoolean(_maximized);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_recentFiles = (List<RecentFile>) in.readObject();
			_printAttributes = (javax.print.attribute.PrintRequestAttributeSet) in
					.readObject();
			_psName = (String) in.readObject();
			_windowBounds = (Rectangle) in.readObject();
			_maximized = in.readBoolean();
		}
	}

	/**
	 * Carries no data: both methods do nothing, so the stream records only the class and no
	 * fields.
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
	 * Plain Serializable, so default serialization writes its two instance fields; their names and
	 * types must match the stream's class descriptor for them to be restored.
	 */
	static class RecentFile implements Serializable {
		private static final long serialVersionUID = 5117906655823120L;

		private String _fileName;

		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;

		public RecentFile() {
		}
	}

	/**
	 * Turns what it reads into a list of UIStatePacket objects; reading consumes three objects,
	 * while writing emits the assembled list as a single object.
	 */
	static class UISessionState implements Externalizable {
		private static final long serialVersionUID = -7310059376976808227L;

		private List<UIStatePacket> _sessionPackets;

		public UISessionState() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// A new list is built on every read, with the edit-tab packet first and the plugin
			// packet second; code that reads _sessionPackets by position depends on that order.
			_sessionPackets = new ArrayList<UIStatePacket>();

			EditTabStatePacket editTabState = new EditTabStatePacket();
			// The packets' private fields are set directly; this is legal because all these
			// classes are nested in the same top-level class.
			editTabState._coords = (List<CriteriaCoordinator>) in.readObject();

			UIPluginStatePacket pluginState = new UIPluginStatePacket();
			// The first plugin state is read before the list of states, the same order
			// UIPluginStatePacket uses in its own readExternal.
			pluginState._pertState = (UIPluginState) in.readObject();
			pluginState._stateList = (List<UIPluginState>) in.readObject();

			_sessionPackets.add(editTabState);
			_sessionPackets.add(pluginState);

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_sessionPackets);
		}
	}

	/**
	 * Holds a Point and a map whose key and value types are not fixed; both are written and read
	 * as whole objects.
	 */
	static class PersistentGuiActivityData implements Externalizable {
		private static final long serialVersionUID = -5150861440018658538L;

		Point point;
		Map<?, ?> polylineTable;

		public PersistentGuiActivityData() {
			/* Empty constructor for Externalizable. */
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(point);
			out.writeObject(polylineTable);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			point = (Point) in.readObject();
			polylineTable = (Map<?, ?>) in.readObject();
		}
	}

	/**
	 * writeExternal stores both strings, but readExternal consumes only the class name and
	 * computes the tab title from the plugin class, so a stream written by this class has one more
	 * object than its reader takes.
	 */
	static class UIPluginState implements Externalizable {
		private static final long serialVersionUID = 3382707703367559707L;

		public String _className;
		public String _tabTitle;

		public UIPluginState() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_className);
			out.writeObject(_tabTitle);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// A null class name makes the equals calls below throw NullPointerException.
			_className = (String) in.readObject();

			// Only these two exact names are mapped to their ui.plugins counterparts; for example
			// a stored name under gui.plots.gantt becomes the ui.plugins.gantt name, and every
			// other name passes through unchanged.
			if (_className
					.equals("com.drarator.boeing.gui.plots.pert.component.BoeingPertPlotPlugin"))
				_className = "com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotPlugin";
			if (_className
					.equals("com.drarator.boeing.gui.plots.gantt.component.BoeingGanttPlotPlugin"))
				_className = "com.drarator.boeing.ui.plugins.gantt.component.BoeingGanttPlotPlugin";

			// the tab title comes from the plugin class's metadata

			Class<?> pluginClass = getClass().getClassLoader().loadClass(
					_className);

			try {
				// getField finds only public fields, inherited ones included; a missing METADATA
				// throws NoSuchFieldException, which the catch below turns into the title
				// "Unknown".
				Field metadataField = pluginClass.getField("METADATA");
				// The field must be static, because get(null) below reads it without an instance,
				// and its declared type must be PluginMetadata or a subtype of it.
				if (Modifier.isStatic(metadataField.getModifiers())
						&& PluginMetadata.class.isAssignableFrom(metadataField
								.getType())) {
					PluginMetadata metadata = (PluginMetadata) metadataField
							.get(null);
					// The title is the metadata's "title" string; whatever getString returns, null
					// included, becomes _tabTitle.
					_tabTitle = metadata.getString("title");
				} else {
					_tabTitle = "Unknown";
				}
			} catch (Exception e) {
				// Any failure while reading the metadata prints a stack trace and falls back to
				// "Unknown", so reading the stream continues.
				e.printStackTrace();
				_tabTitle = "Unknown";
			}
		}
	}

	/**
	 * Appends the criteria model, label manager, plot definition and markup state after the
	 * plugin's class name; the Pert and temporal states add their own fields after these.
	 */
	static class SchedulingPlotState extends UIPluginState {
		private static final long serialVersionUID = -4793816713699165983L;

		public CriteriaModel criteria; // 1 to 1

		public LabelManager manager = null;
		/**
		 * Reading a DefaultPlotDefinition runs its constructor, which registers it through
		 * addConvertible, so every definition read here is registered.
		 */
		public DefaultPlotDefinition definition = null;

		private MarkupState markupState;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);

			criteria = (CriteriaModel) in.readObject();

			manager = (LabelManager) in.readObject();
			// The manager is read before the definition and the markup state last, matching
			// writeExternal.
			definition = (DefaultPlotDefinition) in.readObject();

			markupState = (MarkupState) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeObject(criteria);
			out.writeObject(manager);
			out.writeObject(definition);

			out.writeObject(markupState);
		}
	}

	/**
	 * Adds a position map, two scales, a flag, a halo criteria model with its own flag, and a
	 * depth after the SchedulingPlotState fields.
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

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);

			// Map keys are Identifier objects, which restore only their int _id, so two positions
			// keyed by equal ids stay distinct only as far as Identifier's own equality allows.
			positionMap = (Map<Identifier, PersistentGuiActivityData>) in
					.readObject();
			// The doubles and booleans are primitives and must be read with the matching primitive
			// calls in this exact order.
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
	 * Holds label configurations that in turn point back to this manager; the object stream writes
	 * each shared object once and restores later references as the same instance, so the cycle
	 * survives a round trip.
	 */
	static class LabelManager extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 4962534722087445657L;
		private LinkedList<LabelConfiguration> labels;
		private Object tipObject; // 1 to 1

		private String name;
		private String userName;

		public LabelManager() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// HibernateRoot's state is written first and read first, ahead of name, userName,
			// labels and tipObject.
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
			// The cast needs the stored list to be a LinkedList; any other List implementation
			// throws ClassCastException.
			labels = (LinkedList<LabelConfiguration>) in.readObject();
			tipObject = (Object) in.readObject();
		}
	}

	/**
	 * Stores a back-reference to its manager, then its geometry as four doubles, then the label
	 * objects and the two alignments.
	 */
	static class LabelConfiguration extends HibernateRoot implements
			Externalizable {
		private static final long serialVersionUID = -9136545327678213592L;
		private double x;
		private double y;
		private double width;
		private double height;

		private java.util.List<Object> fnObjects;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;

		private LabelManager manager; // 1 to 1

		public LabelConfiguration() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			// The manager reference comes before the geometry, so readExternal must read it first
			// too; when the manager is already being read, the stream returns that same instance.
			out.writeObject(manager);

			out.writeDouble(x);
			out.writeDouble(y);
			out.writeDouble(width);
			out.writeDouble(height);

			out.writeObject(fnObjects);
			out.writeObject(align);
			out.writeObject(valign);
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

			fnObjects = (java.util.List<Object>) in.readObject();
			align = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment) in
					.readObject();
			valign = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment) in
					.readObject();
		}

	}

	/**
	 * Appends a start date, an end date and milliseconds per pixel after the SchedulingPlotState
	 * fields; the Gantt and spatial states build on this layout.
	 */
	static class TemporalPlotState extends SchedulingPlotState {

		private static final long serialVersionUID = 5410140249579880258L;

		public Date startDate;
		public Date endDate;
		public double msPerPixel;

		public TemporalPlotState() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);

			startDate = (Date) in.readObject();
			endDate = (Date) in.readObject();
			// msPerPixel is a primitive double, so it is read with readDouble, not readObject.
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
	 * Adds only a GanttConfiguration after the temporal fields.
	 */
	static class GanttPlotState extends TemporalPlotState {
		private static final long serialVersionUID = 8897829471700607294L;

		private GanttConfiguration config;

		public GanttPlotState() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			config = (GanttConfiguration) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(config);
		}
	}

	/**
	 * Holds a list of header strings after HibernateRoot's state; the two subclasses below share
	 * this layout.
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
			_headers = (List<String>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_headers);

		}
	}

	/**
	 * Adds no fields and inherits both stream methods, so its layout is identical to
	 * GanttSectionDescriptor's; only the class recorded in the stream differs.
	 */
	static class CombinedSectionDescriptor extends GanttSectionDescriptor
			implements Externalizable {
		private static final long serialVersionUID = 7762000859656129666L;

		public CombinedSectionDescriptor() {
		}
	}

	/**
	 * Appends one CriteriaCoordinator after the headers.
	 */
	static class CriteriaSectionDescriptor extends GanttSectionDescriptor
			implements Externalizable {
		private static final long serialVersionUID = 5720800093765070227L;
		private CriteriaCoordinator _criteria; // 1 to 1

		public CriteriaSectionDescriptor() {
		}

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
	 * Stores its name first, then the sections, three flags, the conditional summaries, a cascade
	 * flag and the display mode.
	 */
	static class GanttConfiguration extends HibernateRoot implements
			Externalizable {
		private static final long serialVersionUID = -8934890340893453783L;
		public List<GanttSectionDescriptor> _sections = null;
		public List<GanttSectionDescriptor> _savedSections = null;
		public boolean _combined = false;
		public boolean _showFullSummary;
		public boolean _showConditionalSummaries;
		public List<CriteriaCoordinator> _conditionalSummaries; // 1 to many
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
			_name = (String) in.readObject();

			_sections = (List<GanttSectionDescriptor>) in.readObject();
			// Three booleans follow the sections list in a fixed order: combined, full summary,
			// conditional summaries.
			_combined = in.readBoolean();
			_showFullSummary = in.readBoolean();
			_showConditionalSummaries = in.readBoolean();
			_conditionalSummaries = (List<CriteriaCoordinator>) in.readObject();

			_cascadeSummaries = in.readBoolean();
			// The display mode is written as an object, so an enum value travels by its constant
			// name.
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
	 * Pairs a StripePosition with a boxed Double offset, which may be null because it is written
	 * as an object.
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
	 * Holds a section descriptor and an int array; the array is written as one object, so its
	 * length travels with it.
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
			_sectionDesc = (GanttSectionDescriptor) in.readObject();
			_positionInSection = (int[]) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_sectionDesc);
			out.writeObject(_positionInSection);
		}

	}

	/**
	 * Appends one AssignmentPage after the temporal fields; HistogramPlotState later rewrites the
	 * groups of this page.
	 */
	static class SpatialPlotState extends TemporalPlotState {

		private static final long serialVersionUID = -2695808200712374158L;

		public AssignmentPage page; // 1 to 1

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

	/**
	 * Holds a name and an ordered list of groups; ErgonomicAssignmentPage appends a
	 * cross-reference group.
	 */
	static class AssignmentPage implements Externalizable {
		private static final long serialVersionUID = 6097399630935103105L;

		private String _name;
		private List<AssignmentGroup> _groups; // 1 to many

		public AssignmentPage() {
		}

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
	 * Holds an element group, two ints and a double, written in that order.
	 */
	static class AssignmentGroup implements Externalizable {

		private static final long serialVersionUID = 8431265359200160227L;

		private NamedElementGroup _elementGroup; // 1 to 1
		private int _start;
		private int _pixelSize;
		private double _specifiedSize;

		public AssignmentGroup() {
		}

		/**
		 * Copies field by field, so the copy shares the same NamedElementGroup instance as the
		 * model instead of getting its own.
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
	 * Adds no fields; its stream layout equals AssignmentGroup's, and only the class recorded in
	 * the stream marks it as a histogram group.
	 */
	static class HistogramAssignmentGroup extends AssignmentGroup {

		private static final long serialVersionUID = 7833968571813575114L;

		public HistogramAssignmentGroup() {
		}

		/**
		 * Used by HistogramPlotState to turn a plain group into a histogram group that keeps the
		 * same element group, start, pixel size and specified size.
		 */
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
	 * Appends one ErgonomicAssignmentGroup after the page's name and groups.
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

	/**
	 * Points back to its page, which points to this group, so page and group form a cycle that the
	 * object stream restores as shared instances.
	 */
	static class ErgonomicAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = -5945975910200877387L;
		private ErgonomicAssignmentPage page; // 1 to 1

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
	 * Holds a name and a list of Identifier objects.
	 */
	static class NamedElementGroup implements Externalizable {
		private static final long serialVersionUID = -5766594176675720538L;
		String _name;
		private List<Identifier> _idList; // 1 to many

		public NamedElementGroup() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_idList);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_name = (String) in.readObject();
			_idList = (List<Identifier>) in.readObject();
		}
	}

	/**
	 * Adds granularity and binning functions after the spatial fields and takes part in conversion
	 * through FileConverter.Convertible.
	 */
	static class HistogramPlotState extends SpatialPlotState implements
			FileConverter.Convertible {
		private static final long serialVersionUID = 4231752076149233400L;

		public GranularityFunction granularityFunction;
		public BinningFunction binningFunction;

		public HistogramPlotState() {

			// Registration happens in the constructor, before readExternal fills page, so
			// manipulateSavedInfo sees a filled page only if it runs after reading;
			// ErgonomicPlotState's constructor runs this one implicitly, so ergonomic plots are
			// registered too.
			FileConverter_v18_v19.addConvertible(this);

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);

			// The two functions come after all SpatialPlotState fields, granularity first.
			granularityFunction = (GranularityFunction) in.readObject();
			binningFunction = (BinningFunction) in.readObject();

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeObject(granularityFunction);
			out.writeObject(binningFunction);
		}

		@Override
		public void manipulateSavedInfo() {
			// A state without a page, or a page without groups, is left unchanged.
			if (page == null || page._groups == null)
				return;

			// every plain group of a histogram page becomes a histogram group
			List<AssignmentGroup> convertedGroups = new ArrayList<AssignmentGroup>();
			for (AssignmentGroup group : page._groups) {
				// Example: groups [plain A, ergonomic E, histogram H] become [a new histogram
				// group copied from A, E, H], with order kept; groups that already are histogram
				// or ergonomic groups are kept as the same objects.
				if (!(group instanceof HistogramAssignmentGroup)
						&& !(group instanceof ErgonomicAssignmentGroup))
					convertedGroups.add(new HistogramAssignmentGroup(group));
				else
					convertedGroups.add(group);
			}
			// The page gets a new ArrayList; the list read from the stream is not modified, and
			// anything else holding it still sees the plain groups.
			page._groups = convertedGroups;
		}
	}

	/**
	 * Adds one translation function after all histogram fields.
	 */
	static class ErgonomicPlotState extends HistogramPlotState {
		private static final long serialVersionUID = 7623394643040032518L;

		public ErgonomicTranslationFunction translationFunction;

		public ErgonomicPlotState() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);

			translationFunction = (ErgonomicTranslationFunction) in
					.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeObject(translationFunction);
		}
	}

	/**
	 * Adds no fields of its own; any stored state comes from HibernateRoot, and the same holds for
	 * the weekly, monthly, yearly and sum classes below.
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
	 * Appends a configuration, an element type string, an instance flag and a map from names to
	 * coordinators after the plugin's class name.
	 */
	static class TabularEditorState extends UIPluginState {
		private static final long serialVersionUID = -2541343454144247072L;
		TabularEditorConfiguration configuration;
		String elType;
		boolean instance;
		Map<String, CriteriaCoordinator> coordinatorMap;

		public TabularEditorState() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			configuration = (TabularEditorConfiguration) in.readObject();
			elType = (String) in.readObject();
			// instance is a primitive written with writeBoolean between two objects, so it must be
			// read at exactly this position.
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
	 * Holds a date format, a map from strings to strings and two flags after HibernateRoot's
	 * state.
	 */
	static class StringParserPreferences extends HibernateRoot implements
			Externalizable {
		private static final long serialVersionUID = 5706993385187607710L;

		private DateFormat df;

		private Map<String, String> typeFieldMap;

		private boolean detailedNeighbors;
		private boolean detailedRequirements;

		public StringParserPreferences() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(df);
			out.writeObject(typeFieldMap);
			out.writeBoolean(detailedNeighbors);
			out.writeBoolean(detailedRequirements);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);

			// The field is declared as DateFormat, but the cast needs the stored object to be a
			// SimpleDateFormat, or one of its subclasses, or reading throws ClassCastException.
			df = (SimpleDateFormat) in.readObject();
			typeFieldMap = (Map<String, String>) in.readObject();
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
		}

	}

	/**
	 * Appends the column map and a name after all StringParserPreferences fields, so the parent's
	 * date format and flags come first in the stream.
	 */
	static class TabularEditorConfiguration extends StringParserPreferences
			implements Externalizable {
		private static final long serialVersionUID = 546542L;
		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
		private String name;

		public TabularEditorConfiguration() {
		}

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
	 * Holds a name and a list of rules; each rule points back to its model, and the object stream
	 * restores that cycle as shared instances.
	 */
	static class CriteriaModel extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 8397288478776667957L;
		private String _name;
		private List<CriteriaRule> _rules; // 1 to many

		public CriteriaModel() {
		}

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
	 * Stores its transforms, its coordinator, its owning model and then its name, in that order.
	 */
	static class CriteriaRule extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 9153332787857825987L;
		private List<CriteriaTransform> _transforms; // 1 to many
		private CriteriaCoordinator _criteria; // 1 to 1
		private CriteriaModel _model; // 1 to 1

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
	 * Because it is Externalizable, only these two methods decide its stream content, and they
	 * write only _regularList and _ruleOne, never the ArrayList elements; after a read the list
	 * itself is empty and the rules sit in the two fields.
	 */
	static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule>
			implements Externalizable {

		private static final long serialVersionUID = -4307573178973888693L;
		private List<CriteriaRule> _regularList; // 1 to many
		private CriteriaRule _ruleOne; // 1 to 1

		public SynchedCriteriaRuleList() {

		}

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
	 * Holds a transform string, a value of any type and a back-reference to its rule.
	 */
	static class CriteriaTransform implements Externalizable {
		private static final long serialVersionUID = -4533145966455197576L;
		private String _transform;
		private Object _value;
		private CriteriaRule _rule; // 1 to 1

		public CriteriaTransform() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_transform = (String) in.readObject();
			// The value is read without a cast, so it can be any serializable type or null.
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
	 * Holds a name and a list of filter lists after HibernateRoot's state.
	 */
	static class CriteriaCoordinator extends HibernateRoot implements
			Externalizable {
		private static final long serialVersionUID = 8112949260501182106L;

		private String _name;
		private List<FilterList> _filterLists; // 1 to many

		public CriteriaCoordinator() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_filterLists);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			super.readExternal(in);
			_name = (String) in.readObject();
			_filterLists = (List<FilterList>) in.readObject();
		}
	}

	/**
	 * Holds only a list of BasicFilter objects after HibernateRoot's state.
	 */
	static class FilterList extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 1987896590778879449L;
		private List<BasicFilter> _filters; // 1 to many

		public FilterList() {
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
			_filters = (List<BasicFilter>) in.readObject();
		}
	}

	/**
	 * Stores a property name, the property itself, a relation type and an active flag; reading
	 * also renames the two conflict property names.
	 */
	static class QueryFilter extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 3575893259242154089L;
		private String _propName;
		private ElementProperty _prop; // 1 to 1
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

			// Only these two exact names match; for example "conflicted (specific)" becomes
			// "conflicts" both in _propName and in the property's own _name, while any other name
			// is kept as read.
			if ("conflicted (general)".equals(_propName)
					|| "conflicted (specific)".equals(_propName)) {
				// The property is renamed too, so the name stored in the filter and the one in its
				// property agree; a null _prop with a matching name throws NullPointerException
				// here.
				ElementProperty property = _prop;
				_propName = "conflicts";
				property._name = "conflicts";
				// some old models have a different name for the conflicts
				// property
			}

			// The relation type and flag are read only after the rename, and they are kept as
			// stored.
			_relationType = (QueryRelationType) in.readObject();
			_active = in.readBoolean();
		}
	}

	/**
	 * Holds a type string and a name string; both are protected, so subclasses can read them
	 * directly.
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
	 * Uses custom writeObject and readObject, so the stream holds only the id, stored as a boxed
	 * Integer object, not as a primitive int.
	 */
	static class Identifier implements Serializable {
		protected int _id;
		public static final long serialVersionUID = 509729589L;

		public Identifier() {
		}

		private void writeObject(java.io.ObjectOutputStream stream)
				throws IOException {
			// Passing the int to writeObject boxes it to an Integer, which is why readObject casts
			// the value back from Integer.
			stream.writeObject(_id);
		}

		private void readObject(java.io.ObjectInputStream stream)
				throws IOException {
			try {
				// A null stored value makes the unboxing throw NullPointerException; a
				// ClassNotFoundException is only printed, and _id then keeps its default of zero.
				_id = (Integer) stream.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Holds a name, a type name, an aggregate flag, a value of any type and a BitSet;
	 * DefaultPlotDefinition sets these fields directly when it converts line colour properties and
	 * adds new ones.
	 */
	static class ElementProperty implements Externalizable {
		private static final long serialVersionUID = 440734921L;

		private String _name;
		private String _type;
		private boolean _isAggregate;
		private Object _value;
		private BitSet _bitSet;

		public ElementProperty() {
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_name);
			stream.writeObject(_type);
			stream.writeBoolean(_isAggregate);
			stream.writeObject(_value);
			stream.writeObject(_bitSet);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			_name = (String) stream.readObject();
			_type = (String) stream.readObject();
			// The aggregate flag is the one primitive here, read between the type and the value as
			// it was written.
			_isAggregate = stream.readBoolean();
			_value = stream.readObject();
			_bitSet = (BitSet) stream.readObject();
		}
	}

	/**
	 * A generic two-value holder; because of erasure the casts to T and R check nothing at read
	 * time, and a wrong type surfaces only where a value is used.
	 */
	static class Pair<T, R> implements Externalizable {
		private static final long serialVersionUID = -8077011947916753062L;

		private T first;
		private R second;

		public Pair() {

		}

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
	 * The stream order is resource id, option element id, start, end, quantity, offset, spatial
	 * flag and schedule id, which differs from the declaration order.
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
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_resourceId = (Identifier) in.readObject();
			_resourceOptionElementId = (Identifier) in.readObject();
			// Start and end dates are read without a cast, so whatever object type was stored is
			// kept.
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
	 * Base type for the packets UISessionState stores; each subclass writes and reads its own
	 * fields.
	 */
	abstract static class UIStatePacket implements Externalizable {

		public UIStatePacket() {
		}

	}

	/**
	 * Holds a first plugin state and a list of further states, the same two objects UISessionState
	 * reads on its own before wrapping them here.
	 */
	static class UIPluginStatePacket extends UIStatePacket {
		public static final long serialVersionUID = -3846199006249814299L;

		private UIPluginState _pertState;
		private List<UIPluginState> _stateList;

		public UIPluginStatePacket() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_pertState = (UIPluginState) in.readObject();
			_stateList = (List<UIPluginState>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_pertState);
			out.writeObject(_stateList);
		}

	}

	/**
	 * Holds the list of criteria coordinators that UISessionState reads first.
	 */
	static class EditTabStatePacket extends UIStatePacket {
		public static final long serialVersionUID = 2509748528488958036L;

		private List<CriteriaCoordinator> _coords;

		public EditTabStatePacket() {

		}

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
	 * Wraps a single CmadTaskImportRequest.
	 */
	static class CmadImportStatePacket extends UIStatePacket {
		public static final long serialVersionUID = 9194457745430403395L;

		private CmadTaskImportRequest _importRequest;

		public CmadImportStatePacket() {

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_importRequest = (CmadTaskImportRequest) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_importRequest);
		}
	}

	/**
	 * Mixes object and primitive fields; readExternal and writeExternal must keep the same
	 * sequence of readObject, readInt and readBoolean calls, or every later field is misread.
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
		private String _specificJobNumber;
		private Integer _specificDurCalcPlan;

		public CmadTaskImportRequest() {

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_program = (String) in.readObject();
			_lineNumber = (Integer) in.readObject();
			_durCalcLineNumber = (Integer) in.readObject();

			_model = (String) in.readObject();

			// _gapBridgeMode is a primitive int read with readInt, right after _model and before
			// the boolean.
			_gapBridgeMode = in.readInt();

			_autoCreateJobs = in.readBoolean();

			_selectedStations = (List<Integer>) in.readObject();
			_targetStations = (List<Integer>) in.readObject();
			_durCalMethods = (List<Integer>) in.readObject();

			_selectedPositions = (List<String>) in.readObject();
			// The list elements are ControlCodeRequest objects, which restore themselves through
			// their own readExternal.
			_selectedPersistentPositions = (List<ControlCodeRequest>) in
					.readObject();
			_selectedAttributes = (List<CmadJobAttribute>) in.readObject();

			// The last boolean is followed by two objects, the job number string and the boxed
			// plan number, which may be null.
			_singleIpImport = in.readBoolean();
			_specificJobNumber = (String) in.readObject();
			_specificDurCalcPlan = (Integer) in.readObject();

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

		}
	}

	/**
	 * Holds a single map from names to arbitrary values, written and read as one object.
	 */
	static class DefaultDefinitions implements Externalizable {

		static final long serialVersionUID = -4080804465491699148L;

		private Map<String, Object> _configurationData;

		public DefaultDefinitions() {}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_configurationData);

		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			_configurationData = (Map<String, Object>) stream.readObject();
		}
	}

	/**
	 * Holds one PropertyMap; the field is protected so DefaultPlotDefinition can change its
	 * entries during conversion.
	 */
	static class DefaultScheduleDefinition implements Externalizable {

		static final long serialVersionUID = -4289520412110294516L;

		protected PropertyMap _propertyMap;

		public DefaultScheduleDefinition() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_propertyMap = (PropertyMap) in.readObject();

		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_propertyMap);

		}

	}

	/**
	 * Adds no fields and inherits both stream methods, so its layout is just the property map.
	 */
	static class BroadcastingScheduleDefinition extends
			DefaultScheduleDefinition {

		static final long serialVersionUID = 2238345477298932217L;

		public BroadcastingScheduleDefinition() {
		}

	}

	/**
	 * Registers each instance through addConvertible and, in manipulateSavedInfo, rewrites its
	 * property map: it drops one entry, makes the line colour properties aggregate colours and
	 * adds a default for show down time.
	 */
	static class DefaultPlotDefinition extends BroadcastingScheduleDefinition
			implements FileConverter.Convertible, PlotDefinitionProperties {

		static final long serialVersionUID = -6615425892661366244L;

		public DefaultPlotDefinition() {

			FileConverter_v18_v19.addConvertible(this);

		}

		@Override
		public void manipulateSavedInfo() {
			// Removing a key that is absent does nothing; a null _propertyMap or _properties map
			// makes this line throw NullPointerException.
			_propertyMap._properties.remove("activity definitions");

			// line colour properties become aggregate colour properties
			ElementProperty hlines_property = _propertyMap._properties
					.get("horizontal line colors");
			ElementProperty vlines_property = _propertyMap._properties
					.get("vertical line colors");

			// Each line property is changed only when present, setting its type name to "Color"
			// and making it aggregate while keeping its value and name; for example a stored
			// "horizontal line colors" entry of any type becomes type "Color" with _isAggregate
			// true.
			if (hlines_property != null) {
				hlines_property._type = "Color";
				hlines_property._isAggregate = true;
			}
			if (vlines_property != null) {
				vlines_property._type = "Color";
				vlines_property._isAggregate = true;
			}

			// add the 'show down time' property, defaulting to true
			if (!_propertyMap._properties.containsKey("show down time")) {
				ElementProperty property = new ElementProperty();
				property._name = "show down time";
				property._type = "Boolean";
				property._isAggregate = false;
				property._value = Boolean.TRUE;
				// The new property gets an empty BitSet instead of null, so code that reads
				// _bitSet finds an object.
				property._bitSet = new BitSet();
				_propertyMap._properties.put("show down time", property);
			}
		}
	}

	/**
	 * This class maps property names to their properties.
	 */
	static class PropertyMap implements Externalizable {
		/**
		 * Keyed by property name; DefaultPlotDefinition removes, reads and adds entries through
		 * these keys.
		 */
		Map<String, ElementProperty> _properties;

		public static final long serialVersionUID = 1972854960L;

		public PropertyMap() {
		}

		@Override
		public void writeExternal(java.io.ObjectOutput stream)
				throws IOException {
			// The map is written as one object, so its entries are serialized in full, each
			// ElementProperty through its own writeExternal.
			stream.writeObject(_properties);
		}

		@Override
		public void readExternal(java.io.ObjectInput stream) throws IOException,
				ClassNotFoundException {
			_properties = (Map<String, ElementProperty>) stream.readObject();
		}
	}

	/**
	 * Adds nothing and inherits both stream methods; its own serialVersionUID must still match the
	 * stream's value.
	 */
	static class LinkedPropertyMap extends PropertyMap {

		private static final long serialVersionUID = 1L;

		public LinkedPropertyMap() {
		}

	}

}
