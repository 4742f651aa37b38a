/*
 * Declares nested types, each tagged with an annotation naming a fully qualified class, whose
 * readExternal and writeExternal move their fields through an object stream in one fixed order.
 * For most types the read and write layouts match entry for entry; the few that differ are noted
 * on those types. A subclass extends its parent's layout by calling super first and then appending
 * its own entries, so where a field sits in the stream depends on the whole superclass chain.
 * Types that implement Convertible pass themselves to the inherited static addConvertible, either
 * in their constructor or at the end of readExternal, and supply manipulateSavedInfo. Only
 * StringParserPreferences does work there: convertSerializableFormat turns its stored date format
 * types into Externalizable ones. A few helpers, namely setProperty, createProperty and the clone
 * methods, copy ElementProperty entries into a PropertyMap.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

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
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.MasterCloner;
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
 * Every nested type's call to addConvertible reaches the same static method, whether the call is
 * written through FileConverter or through this class's name, because this class declares no
 * addConvertible of its own.
 */
public class FileConverter_v32_v33 extends FileConverter {

	/**
	 * Stream layout: a primitive int name code, then the list of positions, then the selected
	 * option enum. readExternal consumes them in the order writeExternal emits them, so reordering
	 * either side alone shifts every later entry.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest")
	static class ControlCodeRequest implements Externalizable {
		private static final long serialVersionUID = -792862783022647397L;
		private int _controlCodeName;
		private List<PersistentPosition> _selPositions;
		private PosOption _selectedOption;

		/**
		 * Java serializes enum constants by name, so a PosOption read from the stream must match
		 * one of these names; the order of the constants does not affect the stream.
		 */
		public static enum PosOption {
			NONE, ALL, SELECT;
		}

		public ControlCodeRequest() {}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._controlCodeName = in.readInt();
			// The cast is unchecked because generic type arguments are erased, so a list holding
			// other element types passes here and fails only when an element is used.
			this._selPositions = (List<PersistentPosition>) in.readObject();
			this._selectedOption = (PosOption) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeInt(this._controlCodeName);
			out.writeObject(this._selPositions);
			out.writeObject(this._selectedOption);
		}
	}

	/**
	 * Declares no fields, so its stream layout is the single PropertyMap written by
	 * DefaultScheduleDefinition. It is Convertible through that parent, which registers it at the
	 * end of readExternal.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition")
	static class DefaultPlotDefinition extends BroadcastingScheduleDefinition
			implements PlotDefinitionProperties, Cloneable {
		static final long serialVersionUID = -6615425892661366244L;

		public DefaultPlotDefinition() {}

		/**
		 * Copies the name, type, aggregate flag, value and flag bits of a model ElementProperty
		 * into a nested ElementProperty and stores the copy in the map under the property's name,
		 * replacing any entry already held under that name. It returns the argument, not the copy,
		 * so later changes the caller makes do not reach the map. _propertyMap and its _properties
		 * must both be non-null, since neither is checked.
		 */
		public com.drarator.aurora.model.ElementProperty setProperty(com.drarator.aurora.model.ElementProperty prop) {
			ElementProperty propCopy = new ElementProperty(prop.getName(), prop.getType(), prop.isAggregate(),
					prop.getValue(), prop.getFlags());
			_propertyMap._properties.put(prop.getName(), propCopy);
			return prop;
		}

		@Override
		public DefaultPlotDefinition clone() {
			DefaultPlotDefinition def = new DefaultPlotDefinition();
			if (_propertyMap != null)
				def._propertyMap = _propertyMap.clone();
			return def;
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
	}

	/**
	 * Stream layout is a single object, the map from property name to ElementProperty;
	 * LinkedPropertyMap reuses this layout unchanged.
	 */
	@ConvertedClass("com.drarator.aurora.model.PropertyMap")
	static class PropertyMap implements java.io.Externalizable, Cloneable {
		Map<String, ElementProperty> _properties;
		public static final long serialVersionUID = 1972854960L;

		public PropertyMap() {}


		public void writeExternal(java.io.ObjectOutput stream) throws java.io.IOException {
			stream.writeObject(_properties);
		}

		public void readExternal(java.io.ObjectInput stream) throws java.io.IOException, ClassNotFoundException {
			this._properties = (Map<String, ElementProperty>) stream.readObject();
		}

		@Override
		public PropertyMap clone() {
			PropertyMap propMap = new PropertyMap();
			if (this._properties != null)
				propMap._properties = MasterCloner.clone(this._properties);
			return propMap;
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.view.query.QueryRelationType")
	static enum QueryRelationType {
		EQUALS, LESS_THAN, LESS_THAN_OR_EQUAL_TO, GREATER_THAN, GREATER_THAN_OR_EQUAL_TO, NOT_EQUAL, CONTAINS,
		DOES_NOT_CONTAIN, MATCHES, IDS_CONTAIN, STARTS_WITH, ENDS_WITH, ASSIGNMENTS_CONTAIN, ASSIGNMENTS_MATCH_CRITERIA,
		REQUIREMENTS_CONTAIN, REQUIREMENTS_MATCH_CRITERIA, LIST_LENGTH_EQUAL, TIME_BEFORE, TIME_AFTER,
		CONSTRAINTS_INCLUDE, CONSTRAINT_PRED_INCLUDE, CONSTRAINT_SUCC_INCLUDE, CONSTRAINTS_MATCH_CRITERIA,
		CONSTRAINT_PRED_MATCH_CRITERIA, CONSTRAINT_SUCC_MATCH_CRITERIA, CONSTRAINT_OF_TYPE, CONSTRAINT_ANY,
		CONSTRAINT_PRED_ANY, CONSTRAINT_SUCC_ANY, CONSTRAINT_PROPERTIES_MATCH_CRITERIA, ANY_CONFLICT,
		RESOURCE_CONFLICT, CONSTRAINT_CONFLICT, ANY_CONFLICT_WITH, RESOURCE_CONFLICT_WITH, CONSTRAINT_CONFLICT_WITH,
		USER_ATTRIBUTES_EQUALS, USER_ATTRIBUTES_LESS_THAN, USER_ATTRIBUTES_GREATER_THAN, USER_ATTRIBUTES_NOT_EQUAL,
		USER_ATTRIBUTES_CONTAINS, USER_ATTRIBUTES_STARTS_WITH, USER_ATTRIBUTES_MATCHES, USER_ATTRIBUTES_ENDS_WITH,
		FLOW_PROPERTY_EQUALS, FLOW_PROPERTY_LESS_THAN, FLOW_PROPERTY_GREATER_THAN, FLOW_PROPERTY_NOT_EQUAL,
		MATCHES_CRITERIA, HAS_STATUS, DOES_NOT_HAVE_STATUS, IS_IN_TOP_PERCENT;

		private QueryRelationType() {}
	}

	/**
	 * Stream layout is sixteen objects: description, status, type, model attributes, save time,
	 * saver name and id, time zone, the scheduled flag, the three counts, the station line
	 * numbers, the program and the two batch time maps. This order differs from the field
	 * declaration order, so the two methods, not the declarations, define the format.
	 */
	@ConvertedClass("com.drarator.aurora.filing.filer.FileInfo")
	static class FileInfo implements Externalizable {
		private static final long serialVersionUID = 7430841734726745969L;
		private String _description;
		private Date _lastSavedTime;
		private String _lastSavedBy;
		private String _lastSavedById;
		/**
		 * The boxed types let each of these values be null in the stream, since every value, the
		 * flag and the counts included, is written with writeObject.
		 */
		private Boolean _scheduled;
		private Integer _flowTime;
		private Integer _jobCount;
		private Integer _resourceCount;
		private String _fileStatus;
		private String _fileType;

		/**
		 * Keys are the nested Pair type, so each key in the stream must be a Pair laid out as
		 * first and then second.
		 */
		private Map<Pair<Integer, Integer>, Set<String>> _controlStationLineNumbers;
		private String _program;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchCreateModTimes;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchUpdateModTimes;
		private String _timeZone;
		private List<Pair<String, String>> _modelAttributes;

		public FileInfo() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._description = ((String) in.readObject());
			this._fileStatus = ((String) in.readObject());
			this._fileType = ((String) in.readObject());
			this._modelAttributes = ((List) in.readObject());
			this._lastSavedTime = ((Date) in.readObject());
			this._lastSavedBy = ((String) in.readObject());
			this._lastSavedById = ((String) in.readObject());
			this._timeZone = ((String) in.readObject());
			this._scheduled = ((Boolean) in.readObject());
			this._flowTime = ((Integer) in.readObject());
			this._jobCount = ((Integer) in.readObject());
			this._resourceCount = ((Integer) in.readObject());
			this._controlStationLineNumbers = ((Map<Pair<Integer, Integer>, Set<String>>) in.readObject());
			this._program = ((String) in.readObject());

			this._batchCreateModTimes = ((Map<Pair<Integer, Integer>, ShaiCalendar>) in.readObject());
			this._batchUpdateModTimes = ((Map<Pair<Integer, Integer>, ShaiCalendar>) in.readObject());
		}

		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(this._description);
			stream.writeObject(this._fileStatus);
			stream.writeObject(this._fileType);
			stream.writeObject(this._modelAttributes);
			stream.writeObject(this._lastSavedTime);
			stream.writeObject(this._lastSavedBy);
			stream.writeObject(this._lastSavedById);
			stream.writeObject(this._timeZone);
			stream.writeObject(this._scheduled);
			stream.writeObject(this._flowTime);
			stream.writeObject(this._jobCount);
			stream.writeObject(this._resourceCount);
			stream.writeObject(this._controlStationLineNumbers);
			stream.writeObject(this._program);
			stream.writeObject(this._batchCreateModTimes);
			stream.writeObject(this._batchUpdateModTimes);
		}
	}

	/**
	 * Appends four objects after the whole FileInfo layout: the name, then the model id, then the
	 * id counter, then the user list. This is not the field declaration order.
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
			out.writeObject(this.name);
			out.writeObject(this.modelId);
			out.writeObject(this.idDispenserCounter);
			out.writeObject(this.currentUsers);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this.name = ((String) in.readObject());
			this.modelId = ((Long) in.readObject());
			this.idDispenserCounter = ((Integer) in.readObject());
			this.currentUsers = ((List) in.readObject());
		}
	}

	/**
	 * Stream layout is three nested objects in a fixed order. Each may be null, and each cast
	 * throws ClassCastException if the stream holds a different type at that slot.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.UserPreferences")
	static class UserPreferences implements Externalizable {
		private static final long serialVersionUID = -1589661450186064948L;
		private SelectedPreferences selectedPrefs;
		private PassivePreferences passivePrefs;
		private AnalysisPreferences analysisPrefs;

		public UserPreferences() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this.selectedPrefs);
			out.writeObject(this.passivePrefs);
			out.writeObject(this.analysisPrefs);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this.selectedPrefs = ((SelectedPreferences) in.readObject());
			this.passivePrefs = ((PassivePreferences) in.readObject());
			this.analysisPrefs = ((AnalysisPreferences) in.readObject());
		}
	}

	/**
	 * Writes two enum objects followed by two ints and a boolean. The primitives go into the
	 * stream's block data, so they must be read with readInt and readBoolean in this same order,
	 * not with readObject.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.SelectedPreferences")
	static class SelectedPreferences
			implements Externalizable {
		private static final long serialVersionUID = 299345328643993672L;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;
		private int schedulingProgressFrequency;
		private int schedulingUpdateFrequency;
		private boolean capacityEditorCalendric;

		public SelectedPreferences() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this.saveDestination);
			out.writeObject(this.loadSource);
			out.writeInt(this.schedulingProgressFrequency);
			out.writeInt(this.schedulingUpdateFrequency);
			out.writeBoolean(this.capacityEditorCalendric);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this.saveDestination = ((com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject());
			this.loadSource = ((com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject());
			this.schedulingProgressFrequency = in.readInt();
			this.schedulingUpdateFrequency = in.readInt();
			this.capacityEditorCalendric = in.readBoolean();
		}
	}

	/**
	 * The read layout has five entries: recent files, two objects that are read and dropped, the
	 * window bounds and the maximized flag. writeExternal emits only the recent files, the bounds
	 * and the flag, so the written layout has no entries in place of the two dropped objects.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.PassivePreferences")
	static class PassivePreferences implements Externalizable {
		private static final long serialVersionUID = -8006836360296418516L;
		private List<RecentFile> _recentFiles;
		private Rectangle _windowBounds;
		private boolean _maximized;

		public PassivePreferences() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_recentFiles);
			out.writeObject(_windowBounds);
			out.writeBoolean(_maximized);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_recentFiles = (List<RecentFile>) in.readObject();

			// two stored values that are not kept
			in.readObject();
			in.readObject();
			_windowBounds = ((Rectangle) in.readObject());
			_maximized = in.readBoolean();
		}
	}

	/**
	 * Writes and reads no data of its own. The stream still records the object's class, so a
	 * non-null instance comes back as an object rather than as null.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.AnalysisPreferences")
	static class AnalysisPreferences implements Externalizable {
		private static final long serialVersionUID = 1L;

		public AnalysisPreferences() {}

		public void writeExternal(ObjectOutput out) throws IOException {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {}
	}

	/**
	 * Uses default Java serialization instead of Externalizable. The stream therefore stores these
	 * two fields by name and type, and the serialVersionUID must match the stored one.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.RecentFile")
	static class RecentFile implements Serializable {
		private static final long serialVersionUID = 5117906655823120L;
		private String _fileName;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;

		public RecentFile() {}
	}

	/**
	 * Layout is the print attribute set, then the print service name. Both may be null, which is
	 * also their initial value.
	 */
	@ConvertedClass("com.drarator.aurora.ui.printing.PrinterSettings")
	static class PrinterSettings implements Externalizable {
		private static final long serialVersionUID = 1L;
		PrintRequestAttributeSet _printAttributes = null;
		String _printServiceName = null;

		public PrinterSettings() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._printAttributes);
			out.writeObject(this._printServiceName);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._printAttributes = ((PrintRequestAttributeSet) in.readObject());
			this._printServiceName = ((String) in.readObject());
		}
	}

	/**
	 * Starts with the HibernateRoot id written by super, then the name, the user name and the
	 * packet list. The packet list holds UIStatePacket subclasses, and each one is read by its own
	 * readExternal.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.UISessionState")
	static class UISessionState extends HibernateRoot
			implements Externalizable {
		private static final long serialVersionUID = -7310059376976808227L;
		private List<UIStatePacket> _sessionPackets;
		private String _name;
		private String _userName;

		public UISessionState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._name = ((String) in.readObject());
			this._userName = ((String) in.readObject());
			this._sessionPackets = ((List) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._name);
			out.writeObject(this._userName);
			out.writeObject(this._sessionPackets);
		}
	}

	/**
	 * Layout is the element representative, then the point list, then the polyline list.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData")
	static class PersistentGuiActivityData implements Externalizable {
		private static final long serialVersionUID = -5150861440018658538L;
		ElementRepresentative id;
		List<PointEntry> points;
		List<PolylineEntry> polylines;

		public PersistentGuiActivityData() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this.id);
			out.writeObject(this.points);
			out.writeObject(this.polylines);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this.id = ((ElementRepresentative) in.readObject());


			this.points = ((List) in.readObject());
			this.polylines = ((List) in.readObject());
		}
	}

	/**
	 * The qualifier can be any serializable object. The point is a double array written as a
	 * single object, so its length is stored with it rather than being fixed by this class.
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
			_point = ((double[]) in.readObject());
		}
	}

	/**
	 * Stream order is source qualifier, target representative, target qualifier, polyline, which
	 * differs from the field declaration order.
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
			_targetRep = ((ElementRepresentative) in.readObject());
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
	 * Writes its points as two parallel double arrays instead of a list of Point2D objects.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.element.Polyline")
	static class Polyline implements Externalizable {
		private static final long serialVersionUID = 1L;
		public List<Point2D> _points = new ArrayList();

		public Polyline() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			// Splits the points into x and y arrays of equal length; for the points (1,2) and
			// (3,4) it writes xs {1,3} and then ys {2,4}.
			double[] xs = new double[this._points.size()];
			double[] ys = new double[this._points.size()];
			for (int i = 0; i < this._points.size(); i++) {
				xs[i] = this._points.get(i).getX();
				ys[i] = this._points.get(i).getY();
			}
			out.writeObject(xs);
			out.writeObject(ys);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			double[] xs = (double[]) in.readObject();
			double[] ys = (double[]) in.readObject();
			// Stops at the shorter array, so xs of length 3 with ys of length 2 yields two points.
			// The points are appended to the list created by the field initializer, which is empty
			// on a freshly constructed instance.
			for (int i = 0; (i < xs.length) && (i < ys.length); i++) {
				this._points.add(new Point2D.Double(xs[i], ys[i]));
			}
		}
	}

	/**
	 * Base layout for the plot and tab states: the class name, then the tab title. Every subclass
	 * shown calls super first, so these two strings lead each plugin state's data.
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
			_className = ((String) in.readObject());

			_tabTitle = ((String) in.readObject());
		}
	}

	/**
	 * readExternal takes six objects after the plugin header: criteria, label manager, definition,
	 * markup state, legend state and domain-specific states. writeExternal emits seven, placing
	 * printerSettings between the markup state and the legend state. readExternal never assigns
	 * printerSettings, so it keeps its null initial value after a read, and every subclass's
	 * entries follow these slots.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState")
	static class SchedulingPlotState extends UIPluginState {
		private static final long serialVersionUID = -4793816713699165983L;
		public CriteriaModel criteria;
		public LabelManager manager = null;
		public DefaultPlotDefinition definition = null;
		protected MarkupState markupState;
		protected PlotLegendState plotLegendState;

		protected List<Externalizable> domainSpecificStates;
		protected PrinterSettings printerSettings = null;

		public SchedulingPlotState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this.criteria = ((CriteriaModel) in.readObject());
			this.manager = ((LabelManager) in.readObject());
			this.definition = ((DefaultPlotDefinition) in.readObject());
			this.markupState = ((MarkupState) in.readObject());
			this.plotLegendState = ((PlotLegendState) in.readObject());
			this.domainSpecificStates = ((List) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this.criteria);
			out.writeObject(this.manager);
			out.writeObject(this.definition);
			out.writeObject(this.markupState);
			out.writeObject(this.printerSettings);
			out.writeObject(this.plotLegendState);
			out.writeObject(this.domainSpecificStates);
		}
	}

	/**
	 * Layout is the HibernateRoot id followed by one markup state.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.plot.decorators.MarkupFooterPlotState")
	static class MarkupFooterPlotState extends HibernateRoot
			implements Externalizable {
		private static final long serialVersionUID = 1L;
		public MarkupState _markupState;

		public MarkupFooterPlotState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._markupState = ((MarkupState) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._markupState);
		}
	}

	/**
	 * Appends a list of child plugin states after the header. Each child is read through its own
	 * class, so the list can mix kinds of state. With no constructor written, the implicit public
	 * no-argument constructor serves the Externalizable read.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.CompositeTabState")
	public static class CompositeTabState extends UIPluginState {
		private static final long serialVersionUID = 1L;
		public List<UIPluginState> _states;

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._states);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._states = ((List) in.readObject());
		}
	}

	/**
	 * After the scheduling layout it stores the activity data, two raw scale doubles, a flag, the
	 * halo criteria, a second flag and an int depth, then the current flows, the constraint
	 * configuration and the section configuration. The current flows come before the two
	 * configurations in the stream, although they are declared after them.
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
			// The value passes through AuroraUtil.cast before the raw List cast; the element type
			// is not checked here.
			this._activityData = ((List) AuroraUtil.cast(in.readObject()));

			// These primitives sit in block data between the object entries, so readDouble,
			// readBoolean and readInt must match the write calls one for one. Swapping the two
			// doubles, for example, would load the x scale into _yScale with no error raised.
			this._xScale = in.readDouble();
			this._yScale = in.readDouble();
			this._allFlows = in.readBoolean();
			this._haloCriteriaModel = ((CriteriaModel) in.readObject());
			this._haloCmIsSynched = in.readBoolean();
			this._minContextDepth = in.readInt();
			this._currentFlows = ((List) AuroraUtil.cast(in.readObject()));
			this._constraintConfiguration = ((ConstraintDisplayConfiguration) in.readObject());
			this._sectionConfiguration = ((PlotSectionConfiguration) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._activityData);
			out.writeDouble(this._xScale);
			out.writeDouble(this._yScale);
			out.writeBoolean(this._allFlows);
			out.writeObject(this._haloCriteriaModel);
			out.writeBoolean(this._haloCmIsSynched);
			out.writeInt(this._minContextDepth);
			out.writeObject(this._currentFlows);
			out.writeObject(this._constraintConfiguration);
			out.writeObject(this._sectionConfiguration);
		}
	}

	/**
	 * Appends the grouping list after the complete PertPlotState layout, so the groupings are the
	 * last entry for this type.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState")
	static class BoeingPertPlotState extends PertPlotState {
		private static final long serialVersionUID = -1655232784990119937L;
		public List<PersistentEntityGrouping> _groupings;

		public BoeingPertPlotState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._groupings = ((List) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._groupings);
		}
	}

	/**
	 * Layout is one map from Identifier to Integer.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData")
	static class EntityGroupingData implements Externalizable {
		private static final long serialVersionUID = -990429233880543233L;
		private Map<Identifier, Integer> _groupMap;

		public EntityGroupingData() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._groupMap = ((Map<Identifier, Integer>) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._groupMap);
		}
	}

	/**
	 * Layout is the element representative object, followed by a primitive int group id in block
	 * data.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.PersistentEntityGrouping")
	static class PersistentEntityGrouping implements Externalizable {
		private static final long serialVersionUID = 1L;
		public ElementRepresentative _elementRep;
		public int _groupId;

		public PersistentEntityGrouping() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._elementRep);
			out.writeInt(this._groupId);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._elementRep = ((ElementRepresentative) in.readObject());
			this._groupId = in.readInt();
		}
	}

	/**
	 * Layout is the HibernateRoot id, the name, the user name, the label list and the tip object.
	 * Each label refers back to its manager, so the stream holds a cycle; Java serialization
	 * writes the manager once, and later references resolve to that same instance.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager")
	static class LabelManager extends HibernateRoot
			implements Externalizable {
		private static final long serialVersionUID = 4962534722087445657L;
		private LinkedList<LabelConfiguration> labels;
		private Object tipObject;
		private String name;
		private String userName;

		public LabelManager() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this.name);
			out.writeObject(this.userName);
			out.writeObject(this.labels);
			out.writeObject(this.tipObject);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this.name = ((String) in.readObject());
			this.userName = ((String) in.readObject());
			// The cast is to the raw LinkedList type, so the stream must hold a LinkedList or a
			// subclass at this slot; an ArrayList would fail the cast.
			this.labels = ((LinkedList) in.readObject());
			this.tipObject = in.readObject();
		}
	}

	/**
	 * Writes its manager before its geometry. When this configuration is read from inside the
	 * manager's label list, the manager reference resolves to the manager whose readExternal is
	 * still running, so that manager's later fields may not be set yet.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration")
	static class LabelConfiguration
			extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = -9136545327678213592L;
		private double x;
		private double y;
		private double width;
		private double height;
		private List<Object> fnObjects;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;
		private LabelManager manager;
		private List<FontItem> _fontItems;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap _lineWrap;
		private Object _lineWrapParameter;

		public LabelConfiguration() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeObject(this.manager);

			// Four raw doubles for position and size follow the manager. After them come, as
			// objects, the label functions, the two alignments, the font items and the wrap
			// settings.
			out.writeDouble(this.x);
			out.writeDouble(this.y);
			out.writeDouble(this.width);
			out.writeDouble(this.height);

			out.writeObject(this.fnObjects);
			out.writeObject(this.align);
			out.writeObject(this.valign);
			out.writeObject(this._fontItems);
			out.writeObject(this._lineWrap);
			out.writeObject(this._lineWrapParameter);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			this.manager = ((LabelManager) in.readObject());

			this.x = in.readDouble();
			this.y = in.readDouble();
			this.width = in.readDouble();
			this.height = in.readDouble();

			this.fnObjects = ((List) in.readObject());
			this.align = ((com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment) in.readObject());
			this.valign = ((com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment) in.readObject());
			this._fontItems = ((List) in.readObject());
			this._lineWrap = ((com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap) in.readObject());
			this._lineWrapParameter = in.readObject();
		}
	}

	/**
	 * Layout is one map of String keys to Boolean values.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState")
	static class PlotLegendState implements Externalizable {
		private static final long serialVersionUID = 1L;
		public Map<String, Boolean> _inclusionData;

		public PlotLegendState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._inclusionData = ((Map<String, Boolean>) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._inclusionData);
		}
	}

	/**
	 * Layout is six booleans, then the map of per-key display settings, then two more booleans.
	 * Subclasses append their own booleans after these nine entries.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration")
	static class ConstraintDisplayConfiguration
			implements Externalizable {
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

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._spatialTypeEnabled = in.readBoolean();
			this._temporalTypeEnabled = in.readBoolean();
			this._sameResourceTypeEnabled = in.readBoolean();
			this._dummyTypeEnabled = in.readBoolean();
			this._onlyShowSelectedConstraints = in.readBoolean();
			this._highlightSelectedConstraints = in.readBoolean();
			this._configurations = ((Map<String, SingleConstraintDisplayConfiguration>) in.readObject());
			this._showConstraintNotes = in.readBoolean();
			this._onlyShowNotesForSelectedConstraints = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeBoolean(this._spatialTypeEnabled);
			out.writeBoolean(this._temporalTypeEnabled);
			out.writeBoolean(this._sameResourceTypeEnabled);
			out.writeBoolean(this._dummyTypeEnabled);
			out.writeBoolean(this._onlyShowSelectedConstraints);
			out.writeBoolean(this._highlightSelectedConstraints);
			out.writeObject(this._configurations);
			out.writeBoolean(this._showConstraintNotes);
			out.writeBoolean(this._onlyShowNotesForSelectedConstraints);
		}
	}

	/**
	 * Appends one boolean after the parent layout. The initial value true only holds for instances
	 * built in code, since readExternal overwrites it with the stored value.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintDisplayConfiguration")
	static class PertConstraintDisplayConfiguration extends ConstraintDisplayConfiguration {
		private static final long serialVersionUID = 1L;
		private boolean _intergroupLinksVisible = true;

		public PertConstraintDisplayConfiguration() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			this._intergroupLinksVisible = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeBoolean(this._intergroupLinksVisible);
		}
	}

	/**
	 * Stream order is color, display string, then the enabled boolean, which differs from the
	 * field declaration order.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration")
	static class SingleConstraintDisplayConfiguration implements Externalizable {
		private static final long serialVersionUID = -21898958590L;
		private Color _color;
		private boolean _enabled;
		private String _displayString;

		public SingleConstraintDisplayConfiguration() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._color = ((Color) in.readObject());
			this._displayString = ((String) in.readObject());
			this._enabled = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._color);
			out.writeObject(this._displayString);
			out.writeBoolean(this._enabled);
		}
	}

	/**
	 * Appends two booleans after the parent layout, the right-angle setting first. Both start as
	 * true, but a read replaces them with the stored values.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration")
	static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration {
		private static final long serialVersionUID = -1289028392083L;
		private boolean _rightAngleLinks = true;
		private boolean _intergroupLinksVisible = true;

		public GanttConstraintDisplayConfiguration() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			this._rightAngleLinks = in.readBoolean();
			this._intergroupLinksVisible = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeBoolean(this._rightAngleLinks);
			out.writeBoolean(this._intergroupLinksVisible);
		}
	}

	/**
	 * Layout is a raw double pixel count followed by the unit enum.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TemporalScale")
	static class TemporalScale implements Externalizable {
		private static final long serialVersionUID = 1L;
		private double _pixels;
		private com.drarator.aurora.ui.plugins.plot.logic.TemporalScale.Unit _per;

		public TemporalScale() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(this._pixels);
			out.writeObject(this._per);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._pixels = in.readDouble();
			this._per = ((com.drarator.aurora.ui.plugins.plot.logic.TemporalScale.Unit) in.readObject());
		}
	}

	/**
	 * Appends one TemporalScale object after the full scheduling layout; the Gantt and spatial
	 * states extend this layout further.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState")
	static class TemporalPlotState extends SchedulingPlotState {
		private static final long serialVersionUID = 5410140249579880258L;
		public TemporalScale _scale;

		public TemporalPlotState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._scale = ((TemporalScale) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._scale);
		}
	}

	/**
	 * Appends a header markup state after the spatial layout.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState")
	static class BarchartPlotState extends SpatialPlotState {
		private static final long serialVersionUID = -278297297292702827L;
		public MarkupState _headerMarkupState;

		public BarchartPlotState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._headerMarkupState = ((MarkupState) in.readObject());
			// The instanceof test also rejects null, so a missing definition stays null. A present
			// definition is replaced by its clone, which gives this plot a PropertyMap of its own
			// instead of an instance that other references in the same stream may share.
			if ((this.definition instanceof DefaultPlotDefinition)) {

				this.definition = this.definition.clone();
			}
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._headerMarkupState);
		}
	}

	/**
	 * After the temporal layout it stores the Gantt configuration, three raw doubles, the display
	 * mode enum, the activity data list and the constraint configuration, in that order.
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

		public void manipulateSavedInfo() {}

		/**
		 * Registers every instance with addConvertible as soon as it is constructed, including
		 * instances built in code. An Externalizable read calls this public no-argument
		 * constructor first, so read instances are registered before their fields are filled.
		 */
		public GanttPlotState() {
			FileConverter_v32_v33.addConvertible(this);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._config = ((GanttConfiguration) in.readObject());
			this._yScale = in.readDouble();
			this._ySpacing = in.readDouble();
			this._yHeight = in.readDouble();
			this._displayMode = ((GanttPlotLogic.DisplayMode) in.readObject());
			this._activityData = ((List) AuroraUtil.cast(in.readObject()));
			this._constraintConfiguration = ((ConstraintDisplayConfiguration) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._config);
			out.writeDouble(this._yScale);
			out.writeDouble(this._ySpacing);
			out.writeDouble(this._yHeight);
			out.writeObject(this._displayMode);
			out.writeObject(this._activityData);
			out.writeObject(this._constraintConfiguration);
		}
	}

	/**
	 * Layout is the HibernateRoot id followed by the list of header strings; the combined and
	 * criteria descriptors extend it.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor")
	static class PlotSectionDescriptor
			extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 7104556626730231369L;
		private List<String> _headers;

		public PlotSectionDescriptor() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._headers = ((List) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._headers);
		}
	}

	/**
	 * Same layout as PlotSectionDescriptor, since it declares no fields or stream methods.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor")
	static class CombinedSectionDescriptor extends PlotSectionDescriptor implements Externalizable {

		private static final long serialVersionUID = 7762000859656129666L;

		public CombinedSectionDescriptor() {}
	}

	/**
	 * Appends one CriteriaCoordinator after the descriptor's id and headers.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor")
	static class CriteriaSectionDescriptor extends PlotSectionDescriptor implements Externalizable {

		private static final long serialVersionUID = 5720800093765070227L;
		private CriteriaCoordinator _criteria;

		public CriteriaSectionDescriptor() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._criteria = ((CriteriaCoordinator) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._criteria);
		}
	}

	/**
	 * Adds nothing to the combined descriptor layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.config.GanttCombinedSectionDescriptor")
	static class GanttCombinedSectionDescriptor extends CombinedSectionDescriptor implements Externalizable {

		private static final long serialVersionUID = 38903803L;

		public GanttCombinedSectionDescriptor() {}
	}

	/**
	 * Adds nothing to the criteria descriptor layout, so its data is the id, the headers and one
	 * coordinator.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.config.GanttCriteriaSectionDescriptor")
	static class GanttCriteriaSectionDescriptor extends CriteriaSectionDescriptor implements Externalizable {

		private static final long serialVersionUID = 890389308390L;

		public GanttCriteriaSectionDescriptor() {}
	}

	/**
	 * Layout is the HibernateRoot id, the name, the section list, the combined boolean and a map
	 * from descriptor to criteria model. The map's keys may be descriptors that also appear in the
	 * section list; serialization writes each shared descriptor once.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration")
	static class PlotSectionConfiguration
			extends HibernateRoot
			implements Externalizable {
		private static final long serialVersionUID = -982687978904L;
		public List<PlotSectionDescriptor> _sections;
		private String _name;
		private boolean _combined;
		/**
		 * The cast is to the raw HashMap type, so the stored map must be a HashMap or a subclass.
		 */
		private HashMap<PlotSectionDescriptor, CriteriaModel> _customCriteriaModels;

		public PlotSectionConfiguration() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._name = ((String) in.readObject());
			this._sections = ((List) in.readObject());
			this._combined = in.readBoolean();
			this._customCriteriaModels = ((HashMap) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._name);
			out.writeObject(this._sections);
			out.writeBoolean(this._combined);
			out.writeObject(this._customCriteriaModels);
		}
	}

	/**
	 * Layout is a criteria coordinator, then a color.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttConditionalSummaryConfig")
	static class GanttConditionalSummaryConfig
			implements Externalizable {
		private static final long serialVersionUID = 1L;
		private CriteriaCoordinator _criteria;
		private Color _color;

		public GanttConditionalSummaryConfig() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._criteria);
			out.writeObject(this._color);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._criteria = ((CriteriaCoordinator) in.readObject());
			this._color = ((Color) in.readObject());
		}
	}

	/**
	 * Appends two booleans, the conditional summary list, another boolean and the display mode
	 * after the section configuration layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration")
	static class GanttConfiguration
			extends PlotSectionConfiguration {
		private static final long serialVersionUID = -8934890340893453783L;
		/**
		 * _combined, _name and _userName hide the parent's fields of the same names.
		 * super.readExternal fills the parent's private fields, so these three keep their initial
		 * values after a read, and writeExternal never writes them.
		 */
		public boolean _combined = false;
		public boolean _showFullSummary;
		public boolean _showConditionalSummaries;
		public List<GanttConditionalSummaryConfig> _conditionalSummaries;
		public boolean _cascadeSummaries;
		public SummarizedJobDisplayMode _summarizedDisplayMode;
		public String _name;
		public String _userName;

		public GanttConfiguration() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._showFullSummary = in.readBoolean();
			this._showConditionalSummaries = in.readBoolean();
			this._conditionalSummaries = ((List) in.readObject());
			this._cascadeSummaries = in.readBoolean();
			this._summarizedDisplayMode = ((SummarizedJobDisplayMode) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(this._showFullSummary);
			out.writeBoolean(this._showConditionalSummaries);
			out.writeObject(this._conditionalSummaries);
			out.writeBoolean(this._cascadeSummaries);
			out.writeObject(this._summarizedDisplayMode);
		}
	}

	/**
	 * Layout is a StripePosition object, then a boxed Double offset, which may be null.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation")
	static class GanttAxisLocation
			implements Externalizable {
		private static final long serialVersionUID = 1L;
		StripePosition _position;
		Double _offset;

		public GanttAxisLocation() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._position = ((StripePosition) in.readObject());
			this._offset = ((Double) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._position);
			out.writeObject(this._offset);
		}
	}

	/**
	 * Layout is the section descriptor, then an int array written as one object, so the array
	 * length travels with it.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.StripePosition")
	static class StripePosition
			implements Externalizable {
		private static final long serialVersionUID = 1L;
		private PlotSectionDescriptor _sectionDesc;
		private int[] _positionInSection;

		public StripePosition() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._sectionDesc = ((PlotSectionDescriptor) in.readObject());
			this._positionInSection = ((int[]) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._sectionDesc);
			out.writeObject(this._positionInSection);
		}
	}

	/**
	 * Appends three booleans after the split tab layout; they start false and are overwritten on
	 * read.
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
			this._linkAxes = in.readBoolean();
			this._linkCriteria = in.readBoolean();
			this._linkSelection = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(this._linkAxes);
			out.writeBoolean(this._linkCriteria);
			out.writeBoolean(this._linkSelection);
		}
	}

	/**
	 * readExternal takes the orientation int and then the top and bottom states. writeExternal
	 * also emits _printerSettings between the orientation and the top state, a slot the read side
	 * does not have, so _printerSettings stays null after a read.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.SplitAuroraTabState")
	static class SplitAuroraTabState extends UIPluginState {
		private static final long serialVersionUID = -798237598L;

		protected PrinterSettings _printerSettings = null;
		public int _orientation = 0;
		public UIPluginState _topState = null;
		public UIPluginState _bottomState = null;

		public SplitAuroraTabState() {}

		public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException {
			super.readExternal(in);
			this._orientation = in.readInt();

			this._topState = ((UIPluginState) in.readObject());
			this._bottomState = ((UIPluginState) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeInt(this._orientation);

			out.writeObject(this._printerSettings);
			out.writeObject(this._topState);
			out.writeObject(this._bottomState);
		}
	}

	/**
	 * Appends an AssignmentPage object and a raw double after the temporal layout; the histogram,
	 * bar chart and cumulative-use states build on this layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState")
	static class SpatialPlotState
			extends TemporalPlotState implements Convertible {
		private static final long serialVersionUID = -2695808200712374158L;
		public AssignmentPage page;
		private double yScale;

		public void manipulateSavedInfo() {}

		/**
		 * Registers the instance on construction. BarchartPlotState and CumulativeUsePlotState
		 * inherit this single call; HistogramPlotState adds a second call of its own.
		 */
		public SpatialPlotState() {
			FileConverter_v32_v33.addConvertible(this);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this.page = ((AssignmentPage) in.readObject());
			this.yScale = in.readDouble();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this.page);
			out.writeDouble(this.yScale);
		}
	}

	/**
	 * Declares no fields, stream methods or serialVersionUID, so its data layout is exactly the
	 * spatial one.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUsePlotState")
	static class CumulativeUsePlotState extends SpatialPlotState {

		public CumulativeUsePlotState() {}
	}

	/**
	 * Layout is the page name, then its group list.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage")
	static class AssignmentPage implements Externalizable {
		private static final long serialVersionUID = 6097399630935103105L;
		private String _name;
		private List<AssignmentGroup> _groups;

		public AssignmentPage() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._name);
			out.writeObject(this._groups);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._name = ((String) in.readObject());
			this._groups = ((List) in.readObject());
		}
	}

	/**
	 * Layout is the named element group object, two raw ints and a raw double.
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
		 * Copies the four fields from another group. The element group is shared by reference, not
		 * duplicated.
		 */
		public AssignmentGroup(AssignmentGroup model) {
			this._elementGroup = model._elementGroup;
			this._start = model._start;
			this._pixelSize = model._pixelSize;
			this._specifiedSize = model._specifiedSize;
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._elementGroup);
			out.writeInt(this._start);
			out.writeInt(this._pixelSize);
			out.writeDouble(this._specifiedSize);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._elementGroup = ((NamedElementGroup) in.readObject());
			this._start = in.readInt();
			this._pixelSize = in.readInt();
			this._specifiedSize = in.readDouble();
		}
	}

	/**
	 * Has no fields of its own, so its layout is the same as AssignmentGroup's.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUseAssignmentGroup")
	static class CumulativeUseAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = -6025871468747270158L;

		public CumulativeUseAssignmentGroup() {}
	}

	/**
	 * Appends one ErgonomicAssignmentPage after the group layout. If that page's group list
	 * contains this group again, the stream stores it as a back-reference.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.cumergo.logic.CumErgoAssignmentGroup")
	static class CumErgoAssignmentGroup extends CumulativeUseAssignmentGroup {
		private ErgonomicAssignmentPage _page;

		public CumErgoAssignmentGroup() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			this._page = ((ErgonomicAssignmentPage) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeObject(this._page);
		}
	}

	/**
	 * Its stream methods only delegate, so its layout equals AssignmentGroup's. The copy
	 * constructor passes straight through to the parent's field copy.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup")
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
	 * Appends a single cross-reference group after the page name and group list.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage")
	static class ErgonomicAssignmentPage extends AssignmentPage {
		private static final long serialVersionUID = -2082453060317546804L;
		private AssignmentGroup crossReferenceGroup;

		public ErgonomicAssignmentPage() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeObject(this.crossReferenceGroup);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			this.crossReferenceGroup = ((AssignmentGroup) in.readObject());
		}
	}

	/**
	 * Appends an ErgonomicAssignmentPage after the group layout. A page and a group that refer to
	 * each other are resolved by serialization through back-references.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup")
	static class ErgonomicAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = -5945975910200877387L;
		private ErgonomicAssignmentPage page;

		public ErgonomicAssignmentGroup() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);

			this.page = ((ErgonomicAssignmentPage) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeObject(this.page);
		}
	}

	/**
	 * Layout is the group name, then its list of element representatives.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup")
	static class NamedElementGroup implements Externalizable {
		private static final long serialVersionUID = -5766594176675720538L;
		private String _name;
		private List<ElementRepresentative> _representatives;

		public NamedElementGroup() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._name = ((String) in.readObject());
			this._representatives = ((List) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._name);
			out.writeObject(this._representatives);
		}
	}

	/**
	 * Layout is the Identifier, then the name, then the type; the Identifier writes its own custom
	 * data.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative")
	static class ElementRepresentative implements Externalizable {
		private static final long serialVersionUID = -23890839083903L;
		private Identifier _id;
		private String _name;
		private String _type;

		public ElementRepresentative() {}

		public ElementRepresentative(Identifier id, String name, String type) {
			_id = id;
			_name = name;
			_type = type;
		}

		/**
		 * Builds the representative from a live GUI element. A new Identifier receives the
		 * element's unique-name value, and the descriptive name and element type are copied as
		 * strings.
		 */
		public ElementRepresentative(GuiModelElementWrapper element) {
			_id = new Identifier();
			_id._id = element.getUniqueName().getValue();
			_name = element.getDescriptiveName();
			_type = element.getElementType();
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_id = ((Identifier) in.readObject());
			_name = ((String) in.readObject());
			_type = ((String) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._id);
			out.writeObject(this._name);
			out.writeObject(this._type);
		}
	}

	/**
	 * Appends two arbitrary objects after the spatial layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState")
	static class HistogramPlotState extends SpatialPlotState implements Convertible {
		private static final long serialVersionUID = 4231752076149233400L;
		public Object granularityFunction;
		public Object binningFunction;

		/**
		 * Delegates to the spatial state's empty implementation, so nothing changes during
		 * conversion.
		 */
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		/**
		 * Construction runs SpatialPlotState's constructor first, which already calls
		 * addConvertible, and then calls it again, so each instance is handed over twice.
		 * ErgonomicPlotState inherits both calls.
		 */
		public HistogramPlotState() {
			FileConverter_v32_v33.addConvertible(this);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this.granularityFunction = in.readObject();
			this.binningFunction = in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this.granularityFunction);
			out.writeObject(this.binningFunction);
		}
	}

	/**
	 * Appends one more object after the histogram layout.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState")
	static class ErgonomicPlotState extends HistogramPlotState {
		private static final long serialVersionUID = 7623394643040032518L;
		public Object translationFunction;

		public ErgonomicPlotState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this.translationFunction = in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this.translationFunction);
		}
	}

	/**
	 * Has no fields beyond HibernateRoot, so its stream data is only the boxed id written by the
	 * inherited writeExternal. The weekly, monthly, yearly and sum classes that follow have the
	 * same layout.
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
	 * readExternal takes the editor preferences, the element type string, a boolean and the
	 * coordinator map. writeExternal also emits printerSettings right after the preferences, a
	 * slot the read side does not consume, so printerSettings is null after a read.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState")
	static class TabularEditorState extends UIPluginState {
		private static final long serialVersionUID = -2541343454144247072L;
		TabularEditorPreferences preferences;
		PrinterSettings printerSettings;
		String elType;
		boolean instance;
		Map<String, CriteriaCoordinator> coordinatorMap;

		public TabularEditorState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this.preferences = ((TabularEditorPreferences) in.readObject());
			this.elType = ((String) in.readObject());
			this.instance = in.readBoolean();
			this.coordinatorMap = ((Map<String, CriteriaCoordinator>) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this.preferences);
			out.writeObject(this.printerSettings);
			out.writeObject(this.elType);
			out.writeBoolean(this.instance);

			out.writeObject(this.coordinatorMap);
		}
	}

	/**
	 * Appends one CriteriaCoordinator after the column definition layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.ExpressionColumnDefinition")
	static class ExpressionColumnDefinition extends ColumnDefinition {
		private static final long serialVersionUID = 85969067785365592L;
		CriteriaCoordinator _tempCritCoord;

		public ExpressionColumnDefinition() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._tempCritCoord = ((CriteriaCoordinator) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._tempCritCoord);
		}
	}

	/**
	 * Unlike the other HibernateRoot subclasses here, its stream methods do not call super, so no
	 * id precedes its data. The layout is the relation identifier string, the target property and
	 * the active boolean, and the inherited _id stays null after a read.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilter")
	static class TabularColumnFilter extends HibernateRoot implements Externalizable, BasicFilter {
		private static final long serialVersionUID = 1L;

		private boolean _active;
		private String _tempRelationIdentifier;
		private ElementProperty _tempTargetProp;

		public TabularColumnFilter() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._tempRelationIdentifier);
			out.writeObject(this._tempTargetProp);
			out.writeBoolean(this._active);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._tempRelationIdentifier = ((String) in.readObject());
			this._tempTargetProp = ((ElementProperty) in.readObject());
			this._active = in.readBoolean();
		}
	}

	/**
	 * Layout is the HibernateRoot id, the date format object, the type-to-field map and four
	 * booleans.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.StringParserPreferences")
	static class StringParserPreferences extends HibernateRoot
			implements Externalizable, Convertible {
		private static final long serialVersionUID = 5706993385187607710L;
		private DateFormat df;
		private Map<String, String> typeFieldMap;
		private boolean detailedNeighbors;
		private boolean detailedRequirements;
		private boolean explodeResourceSets;
		private boolean makeMoreReadable;

		public StringParserPreferences() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this.df);
			out.writeObject(this.typeFieldMap);
			out.writeBoolean(this.detailedNeighbors);
			out.writeBoolean(this.detailedRequirements);
			out.writeBoolean(this.explodeResourceSets);
			out.writeBoolean(this.makeMoreReadable);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this.df = ((DateFormat) in.readObject());
			this.typeFieldMap = ((Map<String, String>) in.readObject());
			this.detailedNeighbors = in.readBoolean();
			this.detailedRequirements = in.readBoolean();
			this.explodeResourceSets = in.readBoolean();
			this.makeMoreReadable = in.readBoolean();

			// Registration comes after every field has been read, so df already holds the stored
			// format whenever manipulateSavedInfo is later invoked on this instance.
			FileConverter_v32_v33.addConvertible(this);
		}

		/**
		 * Replaces the stored date format with its converted form. Applying it twice changes
		 * nothing, because converted formats fall through every branch of
		 * convertSerializableFormat.
		 */
		public void manipulateSavedInfo() {
			this.df = convertSerializableFormat(this.df);
		}

		/**
		 * Maps each stored date format type to a replacement. A GlobalDateFormat_Serializable
		 * becomes a GlobalDateFormat around its converted backing format, an
		 * AlternativeParserDateFormat_Serializable becomes an AlternativeParserDateFormat, and any
		 * other SimpleDateFormat becomes a SafeSimpleDateFormat that keeps only its pattern. Any
		 * other DateFormat, including already converted ones, is returned unchanged, and so is
		 * null.
		 */
		protected static DateFormat convertSerializableFormat(DateFormat df) {
			if ((df instanceof GlobalDateFormat_Serializable)) {
				GlobalDateFormat_Serializable sdf = (GlobalDateFormat_Serializable) df;
				// The recursion converts the backing format too. A global format wrapping a
				// SimpleDateFormat with pattern yyyy-MM-dd ends up as a GlobalDateFormat wrapping
				// a SafeSimpleDateFormat whose pattern is yyyy-MM-dd.
				DateFormat backingFormat = convertSerializableFormat(
							sdf._backingFormat);
				df = new GlobalDateFormat(backingFormat);
			} else if ((df instanceof AlternativeParserDateFormat_Serializable)) {
				AlternativeParserDateFormat_Serializable sdf = (AlternativeParserDateFormat_Serializable) df;
				df = new AlternativeParserDateFormat(sdf);
			} else if ((df instanceof SimpleDateFormat)) {
				SimpleDateFormat sdf = (SimpleDateFormat) df;
				df = new SafeSimpleDateFormat(sdf);
			}
			return df;
		}
	}

	/**
	 * Appends the column map and the name after the whole StringParserPreferences layout. Because
	 * super.readExternal registers the instance, it is also converted through the inherited
	 * manipulateSavedInfo.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences")
	static class TabularEditorPreferences
			extends StringParserPreferences implements Externalizable {
		private static final long serialVersionUID = 546542L;

		/**
		 * Map values are HibernateListWrapper lists of ColumnDefinition, so each column definition
		 * inside is read by its own class, including the custom and expression subclasses.
		 */
		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
		private String name;

		public TabularEditorPreferences() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this.columnMap = ((Map<String, HibernateListWrapper<ColumnDefinition>>) in.readObject());
			this.name = ((String) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this.columnMap);
			out.writeObject(this.name);
		}
	}

	/**
	 * Layout is the HibernateRoot id, the model name and its rule list. Each rule stores a model
	 * reference, so a model and its rules can form a cycle in the stream.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel")
	static class CriteriaModel extends HibernateRoot
			implements Externalizable {
		private static final long serialVersionUID = 8397288478776667957L;
		private String _name;
		private List<CriteriaRule> _rules;

		public CriteriaModel() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._name);
			out.writeObject(this._rules);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._name = ((String) in.readObject());
			this._rules = ((List) in.readObject());
		}
	}

	/**
	 * Stream order is group, creator, a raw long creation time, a raw boolean, the transform list,
	 * the criteria coordinator, the model and finally the name. This differs from the declaration
	 * order.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule")
	static class CriteriaRule
			extends HibernateRoot implements Externalizable {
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
			out.writeObject(this._group);
			out.writeObject(this._creator);
			out.writeLong(this._creationDate);
			out.writeBoolean(this._enabled);

			out.writeObject(this._transforms);
			out.writeObject(this._criteria);

			out.writeObject(this._model);
			out.writeObject(this._name);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._group = ((String) in.readObject());
			this._creator = ((String) in.readObject());
			this._creationDate = in.readLong();
			this._enabled = in.readBoolean();

			this._transforms = ((List) in.readObject());
			this._criteria = ((CriteriaCoordinator) in.readObject());
			this._model = ((CriteriaModel) in.readObject());
			this._name = ((String) in.readObject());
		}
	}

	/**
	 * Because it is Externalizable, only what writeExternal emits is stored: the separate rule
	 * list and the single rule. Elements held in the inherited ArrayList itself are not written,
	 * so after a read the inherited list is empty.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList")
	static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable {

		private static final long serialVersionUID = -4307573178973888693L;
		private List<CriteriaRule> _regularList;
		private CriteriaRule _ruleOne;

		public SynchedCriteriaRuleList() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._regularList = ((List) in.readObject());
			this._ruleOne = ((CriteriaRule) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._regularList);
			out.writeObject(this._ruleOne);
		}
	}

	/**
	 * Layout is the transform string, an arbitrary value object and a CriteriaRule reference,
	 * which can point back to a rule whose transform list holds this transform.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform")
	static class CriteriaTransform
			implements Externalizable {
		private static final long serialVersionUID = -4533145966455197576L;
		private String _transform;
		private Object _value;
		private CriteriaRule _rule;

		public CriteriaTransform() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._transform = ((String) in.readObject());
			this._value = in.readObject();
			this._rule = ((CriteriaRule) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._transform);
			out.writeObject(this._value);
			out.writeObject(this._rule);
		}
	}

	/**
	 * Layout is the HibernateRoot id, a name and one BasicFilter. The filter slot holds whichever
	 * filter class was stored, such as a compound or query filter, and each is read by its own
	 * method.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.CriteriaCoordinator")
	static class CriteriaCoordinator
			extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 8112949260501182106L;
		private String _name;
		private BasicFilter _filter;

		public CriteriaCoordinator() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._name);
			out.writeObject(this._filter);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._name = ((String) in.readObject());
			this._filter = ((BasicFilter) in.readObject());
		}
	}

	/**
	 * Layout is the HibernateRoot id followed by a list of BasicFilter objects.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList")
	static class FilterList
			extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 1987896590778879449L;
		private List<BasicFilter> _filters;

		public FilterList() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._filters);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._filters = ((List) in.readObject());
		}
	}

	/**
	 * Layout is the id, the conjunction enum, the nested filter list and the active flag. A nested
	 * list may contain further compound filters, so the structure is read recursively.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.CompoundFilter")
	static class CompoundFilter
			extends HibernateRoot implements BasicFilter, Externalizable {
		private static final long serialVersionUID = -1871044771313660076L;
		com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction _conjunction;
		List<BasicFilter> _filters;
		boolean _active;

		public CompoundFilter() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._conjunction);
			out.writeObject(this._filters);
			out.writeBoolean(this._active);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._conjunction = ((com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction) in.readObject());
			this._filters = ((List) in.readObject());
			this._active = in.readBoolean();
		}
	}

	/**
	 * Layout is the id, the property name, an ElementProperty, the relation type as a string
	 * rather than a QueryRelationType constant, and the active flag.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.QueryFilter")
	static class QueryFilter
			extends HibernateRoot implements Externalizable, BasicFilter {
		private static final long serialVersionUID = 3575893259242154089L;
		private String _propName;
		private ElementProperty _prop;
		private String _relationType;
		private boolean _active;

		public QueryFilter() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._propName);
			out.writeObject(this._prop);
			out.writeObject(this._relationType);
			out.writeBoolean(this._active);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._propName = ((String) in.readObject());
			this._prop = ((ElementProperty) in.readObject());
			this._relationType = ((String) in.readObject());
			this._active = in.readBoolean();
		}
	}

	/**
	 * Layout is the type, then the name, both strings.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor")
	static class AuxDescriptor
			implements Externalizable {
		private static final long serialVersionUID = -7041563929850474694L;
		protected String type;
		protected String name;

		public AuxDescriptor() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this.type);
			out.writeObject(this.name);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this.type = ((String) in.readObject());
			this.name = ((String) in.readObject());
		}
	}

	/**
	 * Uses Serializable with private writeObject and readObject hooks instead of Externalizable;
	 * its custom data is one boxed Integer holding _id.
	 */
	@ConvertedClass("com.drarator.aurora.util.identifiers.Identifier")
	static class Identifier implements Serializable {
		protected int _id;
		public static final long serialVersionUID = 509729589L;

		public Identifier() {}

		/**
		 * Writes no default field data, only the boxed id.
		 */
		private void writeObject(ObjectOutputStream stream)
				throws IOException {
			stream.writeObject(Integer.valueOf(this._id));
		}

		private void readObject(ObjectInputStream stream)
				throws IOException {
			// If the stored class cannot be resolved, the exception is printed and _id stays 0. A
			// null Integer in the stream would throw on intValue.
			try {
				this._id = ((Integer) stream.readObject()).intValue();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stream layout is name, type, a raw aggregate boolean, the value object, then a BitSet
	 * carrying flag bits 0 to 7. Unlike most nested types, it is marked with previous and current
	 * class names rather than a single converted class name.
	 */
	@ConvertedPreviousVersion({"com.drarator.aurora.model.ElementProperty",
			"com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty"})
	@ConvertedCurrentVersion("com.drarator.aurora.model.ElementProperty")
	public static class ElementProperty implements Externalizable, Cloneable, FileConverter.Convertible {
		protected int _flags;
		protected boolean _isAggregate;
		protected String _name;
		protected String _type;
		protected Object _value;
		public static final long serialVersionUID = 440734921L;
		// Both flag loops use the literal 8, which equals this count. Changing one of them without
		// the others would read and write different numbers of flags.
		static final int NUM_FLAGS = 8;

		public ElementProperty() {}

		// Copies every field, but the value is shared by reference, so a mutable value is seen by
		// both properties. clone uses this constructor and so copies no deeper.
		public ElementProperty(ElementProperty source) {
			this._name = source._name;
			this._type = source._type;
			this._isAggregate = source._isAggregate;
			this._flags = source._flags;
			this._value = source._value;
		}

		// Leaves _value null and clears all flags.
		public ElementProperty(String name, String type, boolean isAggregate) {
			this._name = name;
			this._type = type;
			this._isAggregate = isAggregate;
			this._flags = 0;
		}

		public ElementProperty(String name, String type, boolean isAggregate, Object propValue) {
			this._name = name;
			this._type = type;
			this._isAggregate = isAggregate;
			this._value = propValue;
			this._flags = 0;
		}

		public ElementProperty(String name, String type, boolean isAggregate, Object propValue, int flags) {
			this(name, type, isAggregate, propValue);
			this._flags = flags;
		}

		public Object clone() throws CloneNotSupportedException {
			return new ElementProperty(this);
		}

		// Reads the entries in writeExternal's order, interning strings so that equal names and
		// types share one String instance. Any exception thrown while reading, a
		// ClassCastException included, is printed and ends reading at that point, leaving the
		// later fields at their defaults. The property is registered with addConvertible in either
		// case.
		public void readExternal(java.io.ObjectInput stream) throws java.io.IOException, ClassNotFoundException {
			if (FileConverter.DEBUG_CONVERSION) {
				System.out.println("Processing " + getClass().getName());
			}
			try {

				this._name = ((String) stream.readObject());
				// A null name is left as null; only present names are interned.
				if (this._name != null) {
					this._name = this._name.intern();

				}
				this._type = ((String) stream.readObject());
				if (this._type != null) {
					this._type = this._type.intern();
				}
				this._isAggregate = stream.readBoolean();

				this._value = stream.readObject();

				if ((this._value instanceof CriteriaCoordinator)) {
					System.out.println("Check");
				}

				// The value is interned only for a non-aggregate, String-typed property whose
				// value is present and is not a CriteriaCoordinator. An aggregate String property
				// keeps its value as stored. A String-typed property holding a non-String value
				// fails the cast and ends the read through the catch, so its flags stay 0.
				if ((this._type != null) && (this._type.equals("String")) && (this._value != null)
						&& ((!(this._value instanceof CriteriaCoordinator)) && (!this._isAggregate))) {
					this._value = ((String) this._value).intern();
				}
				// Flags start at 0, and only bits set in the stored BitSet are turned on: for a
				// stored set {1, 3}, setFlag runs for bits 1 and 3 and every other flag stays
				// clear. Bits at index 8 or above are ignored.
				this._flags = 0;
				BitSet bitSet = (BitSet) stream.readObject();
				for (int i = 0; i < 8; i++) {
					if (bitSet.get(i)) {
						setFlag(i, true);
					}
				}
			} catch (Exception cnfe) {
				cnfe.printStackTrace();
			}
			FileConverter.addConvertible(this);
		}

		public void writeExternal(java.io.ObjectOutput stream) throws java.io.IOException {
			stream.writeObject(this._name);
			stream.writeObject(this._type);
			stream.writeBoolean(this._isAggregate);

			stream.writeObject(this._value);
			// Packs flags 0 to 7 into a BitSet. A property reporting flags 1 and 3 writes {1, 3};
			// any flag beyond index 7 is not stored.
			BitSet bitSet = new BitSet(8);
			for (int i = 0; i < 8; i++) {
				if (getFlag(i)) {
					bitSet.set(i);
				}
			}
			stream.writeObject(bitSet);
		}

		// How bits are read from _flags is left to FlagHelpers; this method only passes the int
		// and the bit index through.
		public boolean getFlag(int whichBit) {
			return FlagHelpers.getFlag(this._flags, whichBit);
		}

		public void manipulateSavedInfo() {}

		public void setFlag(int whichBit, boolean newValue) {
			// Stores the updated int that FlagHelpers returns, since _flags is an int and is not
			// changed in place.
			this._flags = FlagHelpers.setFlag(this._flags, whichBit, newValue);
		}
	}

	/**
	 * Layout is first, then second. The generic casts are unchecked because of erasure, so a wrong
	 * element type is noticed only where the value is used.
	 */
	@ConvertedClass("com.drarator.aurora.util.Pair")
	static class Pair<T, R> implements Externalizable {
		private static final long serialVersionUID = -8077011947916753062L;
		private T first;
		private R second;

		public Pair() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this.first);
			out.writeObject(this.second);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this.first = ((T) in.readObject());
			this.second = ((R) in.readObject());
		}
	}

	/**
	 * Stream order is resource id, resource option id, start, end, quantity, offset, spatial flag,
	 * then schedule id. Every value is an object and may be null, and start and end are typed as
	 * Object, so whatever date representation was stored is kept as read.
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

		public ResourceAssignment() {}

		public void readExternal(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException {
			this._resourceId = ((Identifier) in.readObject());
			this._resourceOptionElementId = ((Identifier) in.readObject());
			this._startDate = in.readObject();
			this._endDate = in.readObject();
			this._quantity = ((Double) in.readObject());
			this._offset = ((Double) in.readObject());
			this._isSpatial = ((Boolean) in.readObject());
			this._schedId = ((Identifier) in.readObject());
		}

		public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
			out.writeObject(this._resourceId);
			out.writeObject(this._resourceOptionElementId);
			out.writeObject(this._startDate);
			out.writeObject(this._endDate);
			out.writeObject(this._quantity);
			out.writeObject(this._offset);
			out.writeObject(this._isSpatial);
			out.writeObject(this._schedId);
		}
	}

	/**
	 * Abstract base with no data of its own; each packet subclass writes its whole layout itself.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.UIStatePacket")
	static abstract class UIStatePacket implements Externalizable {
		private static final long serialVersionUID = 323025410617794104L;

		public UIStatePacket() {}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket")
	static class UIPluginStatePacket extends UIStatePacket implements Convertible {
		public static final long serialVersionUID = -3846199006249814299L;
		private List<UIPluginState> _stateList;

		/**
		 * Registers each instance on construction, so read packets are handed to addConvertible
		 * before their state list is filled.
		 */
		public UIPluginStatePacket() {
			FileConverter_v32_v33.addConvertible(this);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._stateList = ((List) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._stateList);
		}

		@Override
		public void manipulateSavedInfo() {}
	}

	/**
	 * Appends one nested plugin state after the header, so a main tab wraps exactly one plot or
	 * tab state.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.MainSchedulingTabState")
	static class MainSchedulingTabState extends UIPluginState {
		private static final long serialVersionUID = 3798023L;
		public UIPluginState _pluginState;

		public MainSchedulingTabState() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._pluginState);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._pluginState = ((UIPluginState) in.readObject());
		}
	}

	/**
	 * Layout is one list of criteria coordinators.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.persistence.EditTabStatePacket")
	static class EditTabStatePacket extends UIStatePacket {
		public static final long serialVersionUID = 2509748528488958036L;
		private List<CriteriaCoordinator> _coords;

		public EditTabStatePacket() {}

		public void readExternal(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException {
			this._coords = ((List) in.readObject());
		}

		public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
			out.writeObject(this._coords);
		}
	}

	/**
	 * Layout is the import request, then the user name, then the name.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest")
	static class PersistentTaskImportRequest implements Externalizable {
		public static final long serialVersionUID = 7202740563906735357L;
		private CmadTaskImportRequest _importDefinition;
		private String _userName;
		private String _name;

		public PersistentTaskImportRequest() {}

		public void readExternal(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException {
			this._importDefinition = ((CmadTaskImportRequest) in.readObject());
			this._userName = ((String) in.readObject());
			this._name = ((String) in.readObject());
		}

		public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
			out.writeObject(this._importDefinition);
			out.writeObject(this._userName);
			out.writeObject(this._name);
		}
	}

	/**
	 * Layout is the import request, then a backload state packet.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket")
	static class CmadImportStatePacket extends UIStatePacket {
		public static final long serialVersionUID = 9194457745430403395L;
		private CmadTaskImportRequest _importRequest;
		private BackloadStatePacket _backloadState;

		public CmadImportStatePacket() {}

		public void readExternal(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException {
			this._importRequest = ((CmadTaskImportRequest) in.readObject());
			this._backloadState = ((BackloadStatePacket) in.readObject());
		}

		public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
			out.writeObject(this._importRequest);
			out.writeObject(this._backloadState);
		}
	}

	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket")
	public static class BackloadStatePacket implements Externalizable {
		private static final long serialVersionUID = -3821977895315893304L;
		protected String _lineNumbers = null;
		protected List<String> _selectedIpOptions;
		protected List<String> _selectedSoiOptions;

		/**
		 * The constructor's empty lists only last until readExternal, which replaces them with
		 * whatever was stored, including null.
		 */
		public BackloadStatePacket() {
			this._selectedIpOptions = new ArrayList<>();
			this._selectedSoiOptions = new ArrayList<>();
		}

		public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
			this._lineNumbers = ((String) objectInput.readObject());
			this._selectedIpOptions = ((List) objectInput.readObject());
			this._selectedSoiOptions = ((List) objectInput.readObject());
		}

		public void writeExternal(ObjectOutput objectOutput) throws IOException {
			objectOutput.writeObject(this._lineNumbers);
			objectOutput.writeObject(this._selectedIpOptions);
			objectOutput.writeObject(this._selectedSoiOptions);
		}
	}

	/**
	 * The stream layout has twenty-two entries, and their order departs from the declaration
	 * order: the job status filter comes after the specific plan, and the halo Integer and the job
	 * category string are the last two entries. Initial values such as _autoCreateJobs = true hold
	 * only for instances built in code.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest")
	static class CmadTaskImportRequest
			implements Externalizable {
		private static final long serialVersionUID = 3322967811076033524L;
		private String _program;
		private Integer _lineNumber;
		private Integer _durCalcLineNumber;
		private String _model;
		private int _gapBridgeMode = 0;
		private boolean _autoCreateJobs = true;
		private List<Integer> _selectedStations;
		private List<Integer> _targetStations;
		private List<Integer> _durCalMethods;
		private List<String> _selectedPositions;

		/**
		 * Holds ControlCodeRequest objects, each read by that class's own readExternal.
		 */
		private List<ControlCodeRequest> _selectedPersistentPositions;
		private List<CmadJobAttribute> _selectedAttributes;
		private String _jobCategory;
		private List<String> _jobStatusFilter;
		private boolean _singleIpImport = false;
		private List<String> _specificJobNumber;
		private Integer _specificDurCalcPlan;

		private boolean _skillCodeImport = false;
		private boolean _performJobsCheck = false;
		private Integer _halo = Integer.valueOf(0);

		private ShaiCalendar _completedSince;

		private boolean _includeCompletedSince = false;

		public CmadTaskImportRequest() {}

		public void readExternal(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException {
			this._program = ((String) in.readObject());
			this._lineNumber = ((Integer) in.readObject());
			this._durCalcLineNumber = ((Integer) in.readObject());
			this._model = ((String) in.readObject());
			this._gapBridgeMode = in.readInt();
			this._autoCreateJobs = in.readBoolean();
			this._selectedStations = ((List) in.readObject());
			this._targetStations = ((List) in.readObject());
			this._durCalMethods = ((List) in.readObject());
			this._selectedPositions = ((List) in.readObject());
			this._selectedPersistentPositions = ((List) in.readObject());
			this._selectedAttributes = ((List) in.readObject());
			this._singleIpImport = in.readBoolean();
			this._specificJobNumber = ((List) in.readObject());
			this._specificDurCalcPlan = ((Integer) in.readObject());
			this._jobStatusFilter = ((List) in.readObject());
			this._skillCodeImport = in.readBoolean();
			this._performJobsCheck = in.readBoolean();
			this._completedSince = ((ShaiCalendar) in.readObject());
			this._includeCompletedSince = in.readBoolean();
			// Read as a boxed Integer, so a stored null replaces the initial 0.
			this._halo = ((Integer) in.readObject());
			this._jobCategory = ((String) in.readObject());
		}

		public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
			out.writeObject(this._program);
			out.writeObject(this._lineNumber);
			out.writeObject(this._durCalcLineNumber);
			out.writeObject(this._model);
			out.writeInt(this._gapBridgeMode);
			out.writeBoolean(this._autoCreateJobs);
			out.writeObject(this._selectedStations);
			out.writeObject(this._targetStations);
			out.writeObject(this._durCalMethods);
			out.writeObject(this._selectedPositions);
			out.writeObject(this._selectedPersistentPositions);
			out.writeObject(this._selectedAttributes);
			out.writeBoolean(this._singleIpImport);
			out.writeObject(this._specificJobNumber);
			out.writeObject(this._specificDurCalcPlan);
			out.writeObject(this._jobStatusFilter);
			out.writeBoolean(this._skillCodeImport);
			out.writeBoolean(this._performJobsCheck);
			out.writeObject(this._completedSince);
			out.writeBoolean(this._includeCompletedSince);
			out.writeObject(this._halo);
			out.writeObject(this._jobCategory);
		}
	}

	/**
	 * Stream layout is one map from string keys to arbitrary objects.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions")
	static class DefaultDefinitions implements Externalizable {
		final static long serialVersionUID = -4080804465491699148L;

		private Map<String, Object> _configurationData;

		public DefaultDefinitions() {}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_configurationData);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			_configurationData = (Map<String, Object>) stream.readObject();
		}

		/**
		 * Builds a property with the given value, turns on flags 1 and 3, and stores it in the
		 * definition's property map under its name, replacing any property already held under that
		 * name; the new property is returned. The definition's map and its inner map must be
		 * non-null. Through the BitSet encoding, such a property is written with the set {1, 3}.
		 */
		public static ElementProperty createProperty(DefaultScheduleDefinition def, String propName, String propType,
				boolean isAggregate, Object value) {
			ElementProperty prop = new ElementProperty(propName, propType, isAggregate, value);
			prop.setFlag(1, true);
			prop.setFlag(3, true);
			def._propertyMap._properties.put(prop._name, prop);
			return prop;
		}
	}

	/**
	 * Layout is the ordered option list, the selected option set and the ordered selection list.
	 * _loaded is not stored, and it becomes true only when readExternal completes.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TimelineConfiguration")
	static class TimelineConfiguration implements Externalizable {
		private static final long serialVersionUID = 7625778661181561881L;
		List<String> _orderedOptions;
		Set<String> _selectedOptions;
		List<String> _orderedSelections;
		boolean _loaded = false;

		public TimelineConfiguration() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._orderedOptions);
			out.writeObject(this._selectedOptions);
			out.writeObject(this._orderedSelections);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._orderedOptions = ((List) in.readObject());
			this._selectedOptions = ((Set) in.readObject());
			this._orderedSelections = ((List) in.readObject());
			this._loaded = true;
		}
	}

	/**
	 * Layout is one PropertyMap. Registration with addConvertible follows the read, so the map is
	 * already present when manipulateSavedInfo is reached.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition")
	static class DefaultScheduleDefinition implements Externalizable, Convertible {
		static final long serialVersionUID = -4289520412110294516L;
		protected PropertyMap _propertyMap;

		public DefaultScheduleDefinition() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._propertyMap = ((PropertyMap) in.readObject());

			FileConverter_v32_v33.addConvertible(this);
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._propertyMap);
		}

		@Override
		public void manipulateSavedInfo() {}
	}

	/**
	 * Adds nothing to the schedule definition layout; DefaultPlotDefinition builds on it.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition")
	static class BroadcastingScheduleDefinition extends DefaultScheduleDefinition {
		static final long serialVersionUID = 2238345477298932217L;

		public BroadcastingScheduleDefinition() {}
	}

	/**
	 * Same single-map layout as PropertyMap. The inherited clone returns a plain PropertyMap
	 * rather than a LinkedPropertyMap.
	 */
	@ConvertedClass("com.drarator.aurora.model.LinkedPropertyMap")
	static class LinkedPropertyMap extends PropertyMap {
		private static final long serialVersionUID = 1L;

		public LinkedPropertyMap() {}
	}

	/**
	 * The two double fields travel as boxed Double objects rather than raw doubles, so the layout
	 * is three objects. A null Double read from the stream would throw when unboxed into its
	 * primitive field.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic$SpatialAxisLocation")
	static class SpatialAxisLocation implements Externalizable {
		private static final long serialVersionUID = 1L;
		public AssignmentGroup _group;
		public double _offset;
		public double _quantity;

		public SpatialAxisLocation() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._group = ((AssignmentGroup) in.readObject());
			this._offset = ((Double) in.readObject());
			this._quantity = ((Double) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._group);
			out.writeObject(this._offset);
			out.writeObject(this._quantity);
		}
	}

	/**
	 * Uses default serialization, which stores the section descriptor and the raw double by field
	 * name.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLocation")
	static class PertYAxisLocation implements Serializable {
		private static final long serialVersionUID = 8436417741246799500L;
		private PlotSectionDescriptor _section;
		private double _offset;

		public PertYAxisLocation() {}
	}

	/**
	 * Stream order is x1, y1, x2, y2, a raw int z, the anchor key and a raw visibility boolean.
	 * The text box, line and rectangle subclasses append their own entries after these seven.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupShape")
	static class MarkupShape
			implements Externalizable {
		private static final long serialVersionUID = -5511880225433516880L;
		private Object _anchorKey;
		private Object _x1;
		private Object _x2;
		private Object _y1;
		private Object _y2;
		private int _z;
		private boolean _visible;

		public MarkupShape() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._x1 = in.readObject();
			this._y1 = in.readObject();
			this._x2 = in.readObject();
			this._y2 = in.readObject();
			this._z = in.readInt();
			this._anchorKey = in.readObject();
			this._visible = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._x1);
			out.writeObject(this._y1);
			out.writeObject(this._x2);
			out.writeObject(this._y2);
			out.writeInt(this._z);
			out.writeObject(this._anchorKey);
			out.writeBoolean(this._visible);
		}
	}

	/**
	 * Appends the text, the font and two colors after the shape layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox")
	static class MarkupTextBox
			extends MarkupShape {
		private static final long serialVersionUID = 1L;
		private String _text;
		private Font _font;
		private Color _foreground;
		private Color _background;

		public MarkupTextBox() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._text);
			out.writeObject(this._font);
			out.writeObject(this._foreground);
			out.writeObject(this._background);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._text = ((String) in.readObject());
			this._font = ((Font) in.readObject());
			this._foreground = ((Color) in.readObject());
			this._background = ((Color) in.readObject());
		}
	}

	/**
	 * Stores the float line weight as a boxed Float object, followed by the color.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupLine")
	static class MarkupLine
			extends MarkupShape {
		private static final long serialVersionUID = 1L;
		private float _lineWeight;
		private Color _foregroundColor;

		public MarkupLine() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(Float.valueOf(this._lineWeight));
			out.writeObject(this._foregroundColor);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			// Unboxing means that a null Float in the stream throws here.
			this._lineWeight = ((Float) in.readObject()).floatValue();
			this._foregroundColor = ((Color) in.readObject());
		}
	}

	/**
	 * Stores the line width as a boxed Float, as MarkupLine does, followed by two colors.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle")
	static class MarkupRectangle
			extends MarkupShape {
		private static final long serialVersionUID = 1L;
		private float _lineWidth;
		private Color _foregroundColor;
		private Color _backgroundColor;

		public MarkupRectangle() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(Float.valueOf(this._lineWidth));
			out.writeObject(this._foregroundColor);
			out.writeObject(this._backgroundColor);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._lineWidth = ((Float) in.readObject()).floatValue();
			this._foregroundColor = ((Color) in.readObject());
			this._backgroundColor = ((Color) in.readObject());
		}
	}

	/**
	 * Layout is the shape list, then the anchor map. A shape present in both is written once and
	 * its second occurrence becomes a back-reference, so after a read both structures point at the
	 * same object.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.MarkupState")
	static class MarkupState
			implements Externalizable {
		private static final long serialVersionUID = 1L;
		public List<MarkupShape> _markupShapes;
		public Map<Object, List<MarkupShape>> _anchors;

		public MarkupState() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._markupShapes = ((List) in.readObject());
			this._anchors = ((Map) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._markupShapes);
			out.writeObject(this._anchors);
		}
	}

	/**
	 * Stream order is column name, property name, a raw int index, category, a raw boolean, the
	 * color criteria model, the abbreviated name and two raw booleans. The abbreviated name comes
	 * before the hide flag, unlike the declarations, and the initial index of -1 survives only for
	 * instances built in code.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition")
	static class ColumnDefinition
			implements Externalizable, Cloneable {
		private static final long serialVersionUID = 8974562L;
		private String _columnName;
		private String _propertyName;
		private int _desiredIndex = -1;
		private String _propertyCategory;
		private boolean _enabled;
		private CriteriaModel _colorCriteriaModel;
		private boolean _hideContent;
		private boolean _useAbbreviatedColumnName;
		private String _abbreviatedColumnName;

		public ColumnDefinition() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._columnName = ((String) in.readObject());
			this._propertyName = ((String) in.readObject());
			this._desiredIndex = in.readInt();
			this._propertyCategory = ((String) in.readObject());
			this._enabled = in.readBoolean();
			this._colorCriteriaModel = ((CriteriaModel) in.readObject());
			this._abbreviatedColumnName = ((String) in.readObject());
			this._hideContent = in.readBoolean();
			this._useAbbreviatedColumnName = in.readBoolean();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._columnName);
			out.writeObject(this._propertyName);
			out.writeInt(this._desiredIndex);
			out.writeObject(this._propertyCategory);
			out.writeBoolean(this._enabled);
			out.writeObject(this._colorCriteriaModel);
			out.writeObject(this._abbreviatedColumnName);
			out.writeBoolean(this._hideContent);
			out.writeBoolean(this._useAbbreviatedColumnName);
		}
	}

	/**
	 * Appends one string after the column layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.CustomColumnDefinition")
	static class CustomColumnDefinition extends ColumnDefinition {
		private static final long serialVersionUID = 73232683428092395L;
		private String _customField;

		public CustomColumnDefinition() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._customField = ((String) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._customField);
		}
	}

	/**
	 * Layout is one map of managers with arbitrary keys, passed through AuroraUtil.cast before the
	 * raw Map cast.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderCoordinator")
	static class SchedOrderCoordinator
			implements Externalizable {
		private static final long serialVersionUID = 1L;
		private Map<Object, SchedOrderManager> _schedOrderMgrs;

		public SchedOrderCoordinator() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._schedOrderMgrs);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._schedOrderMgrs = ((Map) AuroraUtil.cast(in.readObject()));
		}
	}

	/**
	 * Layout is the step list followed by a raw int step counter. The initial empty ArrayList is
	 * replaced by the stored list, which may be null.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager")
	static class SchedOrderManager implements Externalizable {
		private static final long serialVersionUID = 2102294363331634022L;
		protected List<FilteredSchedStep> _schedSteps = new ArrayList();
		protected int _currentStep = 0;

		public SchedOrderManager() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._schedSteps = ((List) in.readObject());
			this._currentStep = in.readInt();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._schedSteps);
			out.writeInt(this._currentStep);
		}
	}

	/**
	 * Stream order is descriptor, classification, criteria, which differs from the declaration
	 * order.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager$FilteredSchedStep")
	static class FilteredSchedStep
			implements Externalizable {
		private static final long serialVersionUID = 3027875799694792065L;
		String _descriptor;
		CriteriaCoordinator _criteria;
		Classification _classification;

		public FilteredSchedStep() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._descriptor = ((String) in.readObject());

			this._classification = ((Classification) in.readObject());

			this._criteria = ((CriteriaCoordinator) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._descriptor);
			out.writeObject(this._classification);

			out.writeObject(this._criteria);
		}
	}

	/**
	 * Layout is the name, then a raw boolean.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.classification.Classification")
	static class Classification
			implements Externalizable {
		private static final long serialVersionUID = 8140156363929656936L;
		private String _name;
		private boolean _matchAll;

		public Classification() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._name);
			out.writeBoolean(this._matchAll);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._name = ((String) in.readObject());
			this._matchAll = in.readBoolean();
		}
	}

	/**
	 * Layout is the HibernateRoot id, then one scheduling order coordinator. Unlike the other
	 * packets, it extends HibernateRoot rather than UIStatePacket.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.persistence.MedResEditTabStatePacket")
	static class MedResEditTabStatePacket extends HibernateRoot
			implements Externalizable {
		private static final long serialVersionUID = -9207843327973236998L;

		private SchedOrderCoordinator _schedOrderCoord;

		public MedResEditTabStatePacket() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(this._schedOrderCoord);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			this._schedOrderCoord = ((SchedOrderCoordinator) in.readObject());
		}
	}

	/**
	 * Has no fields of its own, so its layout is the same as AssignmentGroup's.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.plugins.call.component.rotation_call.CallSchedAssignmentGroup")
	static class CallSchedAssignmentGroup extends AssignmentGroup {
		private static final long serialVersionUID = -2341030237687666533L;

		public CallSchedAssignmentGroup() {}
	}

	/**
	 * Stream order is a raw int id, the saved type name, the scheduling mode object, the parameter
	 * map, the classification, the strength and the exception object.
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

		public Guideline() {}

		public void readExternal(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException {
			this._id = in.readInt();
			this._savedTypeName = ((String) in.readObject());
			this._schedulingMode = in.readObject();
			this._savedParameters = ((Map) in.readObject());
			this._classification = ((Classification) in.readObject());
			this._strength = in.readObject();
			this._exception = in.readObject();
		}

		public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
			out.writeInt(this._id);
			out.writeObject(this._savedTypeName);
			out.writeObject(this._schedulingMode);
			out.writeObject(this._savedParameters);
			out.writeObject(this._classification);
			out.writeObject(this._strength);
			out.writeObject(this._exception);
		}
	}

	/**
	 * Has no readObject, so it is filled by default serialization of its _backingFormat field
	 * together with the fields DateFormat itself serializes. Formatting, parsing and writing all
	 * throw UnsupportedOperationException, so an instance can only be read and then passed to
	 * convertSerializableFormat.
	 */
	@ConvertedPreviousVersion("com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat")
	static class GlobalDateFormat_Serializable extends DateFormat {
		private static final long serialVersionUID = 7006303101497212338L;
		private DateFormat _backingFormat;

		public GlobalDateFormat_Serializable() {}

		public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
			throw new UnsupportedOperationException();
		}

		public Date parse(String source, ParsePosition pos) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Throwing here makes any attempt to serialize an instance fail instead of producing data.
		 */
		private void writeObject(ObjectOutputStream stream)
				throws IOException {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Read through default serialization as a SimpleDateFormat plus its parser list; writing
	 * throws, as with GlobalDateFormat_Serializable.
	 */
	@ConvertedPreviousVersion("com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat")
	static class AlternativeParserDateFormat_Serializable extends SimpleDateFormat {
		private static final long serialVersionUID = 3387608207637278081L;
		private final List<SimpleDateFormat> _parsers = new ArrayList();

		public AlternativeParserDateFormat_Serializable() {}

		private void writeObject(ObjectOutputStream stream)
				throws IOException {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Being Externalizable, it stores only the backing format object, not the DateFormat fields
	 * its parent would serialize. Its serialVersionUID is the same value as
	 * GlobalDateFormat_Serializable's.
	 */
	@ConvertedCurrentVersion("com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat")
	static class GlobalDateFormat extends DateFormat implements Externalizable {
		private static final long serialVersionUID = 7006303101497212338L;
		private DateFormat _backingFormat;

		public GlobalDateFormat() {}

		public GlobalDateFormat(DateFormat backingFormat) {
			this._backingFormat = backingFormat;
		}

		public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
			throw new UnsupportedOperationException();
		}

		public Date parse(String source, ParsePosition pos) {
			throw new UnsupportedOperationException();
		}

		public void writeExternal(java.io.ObjectOutput out) throws IOException {
			out.writeObject(this._backingFormat);
		}

		public void readExternal(java.io.ObjectInput in) throws IOException, ClassNotFoundException {
			this._backingFormat = ((DateFormat) in.readObject());
		}
	}

	/**
	 * Stores only the pattern string; formatting and parsing throw UnsupportedOperationException.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.SafeSimpleDateFormat")
	static class SafeSimpleDateFormat extends DateFormat
			implements Externalizable {
		private static final long serialVersionUID = -1580201362383176810L;
		private String _pattern;

		public SafeSimpleDateFormat() {}

		/**
		 * Keeps only the pattern text of the given SimpleDateFormat. A format built with
		 * dd/MM/yyyy yields the pattern dd/MM/yyyy, and its locale, time zone and symbols are not
		 * kept.
		 */
		public SafeSimpleDateFormat(SimpleDateFormat sdf) {
			this._pattern = sdf.toPattern();
		}

		public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
			throw new UnsupportedOperationException();
		}

		public Date parse(String source, ParsePosition pos) {
			throw new UnsupportedOperationException();
		}

		public void writeExternal(java.io.ObjectOutput out) throws IOException {
			out.writeObject(this._pattern);
		}

		public void readExternal(java.io.ObjectInput in) throws IOException, ClassNotFoundException {
			this._pattern = ((String) in.readObject());
		}
	}

	/**
	 * Layout is its own pattern string, followed by the list of parser formats.
	 */
	@ConvertedCurrentVersion("com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat")
	static class AlternativeParserDateFormat extends SafeSimpleDateFormat
			implements Externalizable {
		private static final long serialVersionUID = 3387608207637278081L;
		private final List<SafeSimpleDateFormat> _parsers = new ArrayList();

		public AlternativeParserDateFormat() {}

		/**
		 * Takes the model's own pattern through the SimpleDateFormat constructor, then wraps each
		 * of the model's parsers in a SafeSimpleDateFormat, keeping their order.
		 */
		public AlternativeParserDateFormat(AlternativeParserDateFormat_Serializable model) {
			super(model);
			for (SimpleDateFormat parser : model._parsers) {
				this._parsers.add(new SafeSimpleDateFormat(parser));
			}
		}

		public void readExternal(java.io.ObjectInput ins) throws ClassNotFoundException, IOException {
			super.readExternal(ins);

			// addAll appends to the list created by the field initializer, which is empty on a
			// freshly constructed instance. A null stored list makes addAll throw
			// NullPointerException.
			List<SafeSimpleDateFormat> inParsers = (List) ins.readObject();
			this._parsers.addAll(inParsers);
		}

		public void writeExternal(java.io.ObjectOutput outs) throws IOException {
			super.writeExternal(outs);

			outs.writeObject(this._parsers);
		}
	}

	/**
	 * Writes the id as a boxed Long, so a null id is stored as null. Every subclass shown except
	 * TabularColumnFilter either calls or inherits these methods first, so the id leads its
	 * layout.
	 */
	@ConvertedClass("com.drarator.aurora.database.HibernateRoot")
	static class HibernateRoot
			implements Externalizable {
		private static final long serialVersionUID = -7323849622419895932L;
		private Long _id;

		public HibernateRoot() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._id);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._id = ((Long) in.readObject());
		}
	}

	/**
	 * Layout is the tile edge length as a boxed Integer, then the pattern enum. A null Integer
	 * would throw on intValue.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.FillPattern")
	static class FillPattern implements Externalizable {
		private static final long serialVersionUID = 4276821909674264281L;
		private int _tileEdgeLength;
		private com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern _pattern;

		public FillPattern() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(Integer.valueOf(this._tileEdgeLength));
			out.writeObject(this._pattern);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._tileEdgeLength = ((Integer) in.readObject()).intValue();
			this._pattern = ((com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern) in.readObject());
		}
	}

	/**
	 * Layout is one string.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.CustomLabelFunction")
	static class CustomLabelFunction
			implements Externalizable {
		private static final long serialVersionUID = 123878920730298732L;
		private String _propertyChainPassthrough;

		public CustomLabelFunction() {}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._propertyChainPassthrough = ((String) in.readObject());
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._propertyChainPassthrough);
		}
	}

	/**
	 * Layout is the font object, then a raw int.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$FontItem")
	static class FontItem implements Externalizable {
		private static final long serialVersionUID = 1L;
		private Font _font;
		private int _shrinkFontSize;

		public FontItem() {}

		public FontItem(Font font, int shrinkFontSize) {
			this._font = font;
			this._shrinkFontSize = shrinkFontSize;
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._font);
			out.writeInt(this._shrinkFontSize);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._font = ((Font) in.readObject());
			this._shrinkFontSize = in.readInt();
		}
	}

	/**
	 * Marker interface with no methods. The filter classes implement it so they can sit in
	 * CriteriaCoordinator's filter slot and in filter lists.
	 */
	interface BasicFilter {}
}
