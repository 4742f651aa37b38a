/*
 * Declares nested types whose readExternal and writeExternal methods fix, field by field, the
 * order in which file information, user preferences, plot states, criteria, filters and assignment
 * data appear in an object stream. Reading one top-level object pulls in everything it references
 * through readObject, so a UIState descends into its plot states, their criteria models, rules,
 * coordinators and filter lists. Where one nested type extends another, the subclass calls the
 * superclass method first, so inherited fields come before its own. Each read sequence must match
 * the write sequence call for call and type for type, or every later value shifts. Alignment
 * values change form on the way in: LabelConfiguration reads the mixed-case enums and keeps their
 * Alignment and VAlignment equivalents.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.histogram.BinningFunction;
import com.drarator.aurora.util.histogram.GranularityFunction;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction;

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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.attribute.PrintRequestAttributeSet;

public class FileConverter_v17_v18 extends FileConverter
{
    /**
     * Constants are named Left, Center and Right to match the stored constants; Java serialization
     * matches enum constants by name, so these names must stay exactly as they are. Each constant
     * maps to the Alignment value LabelConfiguration keeps, e.g. a stored Center becomes
     * Alignment.CENTER.
     */
    private enum LowerCaseAlignment
    {
        Left(Alignment.LEFT),
        Center(Alignment.CENTER),
        Right(Alignment.RIGHT);

        /**
         * Set once in the constructor and read only when LabelConfiguration converts a value it
         * has just read.
         */
        private final Alignment equivalent;

        LowerCaseAlignment(Alignment equivalent)
        {
            this.equivalent = equivalent;
        }
    }

    /**
     * Same scheme for vertical alignment: a stored Top, Middle or Bottom constant maps to the
     * matching VAlignment, e.g. Middle to VAlignment.MIDDLE.
     */
    private enum LowerCaseVAlignment
    {
        Top(VAlignment.TOP),
        Middle(VAlignment.MIDDLE),
        Bottom(VAlignment.BOTTOM);

        private final VAlignment equivalent;

        LowerCaseVAlignment(VAlignment equivalent)
        {
            this.equivalent = equivalent;
        }
    }

    /**
     * Relation kinds stored by QueryFilter; the numbered comments mark every fifth ordinal, e.g.
     * NOT_EQUAL is 5 and IS_IN_TOP_PERCENT is 51. Serialization writes enum constants by name, so
     * a renamed or removed constant makes any stream holding it fail to read, while an inserted
     * constant changes only the ordinals.
     */
    enum QueryRelationType
    {
        // 0
        EQUALS,
        LESS_THAN,
        LESS_THAN_OR_EQUAL_TO,
        GREATER_THAN,
        GREATER_THAN_OR_EQUAL_TO,

        // 5
        NOT_EQUAL,
        CONTAINS,
        DOES_NOT_CONTAIN,
        MATCHES,
        IDS_CONTAIN,

        // 10
        STARTS_WITH,
        ENDS_WITH,
        ASSIGNMENTS_CONTAIN,
        ASSIGNMENTS_MATCH_CRITERIA,
        REQUIREMENTS_CONTAIN,

        // 15
        REQUIREMENTS_MATCH_CRITERIA, LIST_LENGTH_EQUAL, TIME_BEFORE, TIME_AFTER, CONSTRAINTS_INCLUDE,

        // 20
        CONSTRAINT_PRED_INCLUDE,
        CONSTRAINT_SUCC_INCLUDE,
        CONSTRAINTS_MATCH_CRITERIA,
        CONSTRAINT_PRED_MATCH_CRITERIA,
        CONSTRAINT_SUCC_MATCH_CRITERIA,

        // 25
        CONSTRAINT_OF_TYPE,
        CONSTRAINT_ANY,
        CONSTRAINT_PRED_ANY,
        CONSTRAINT_SUCC_ANY,
        CONSTRAINT_PROPERTIES_MATCH_CRITERIA,

        // 30
        ANY_CONFLICT,
        RESOURCE_CONFLICT,
        CONSTRAINT_CONFLICT,
        ANY_CONFLICT_WITH,
        RESOURCE_CONFLICT_WITH,

        // 35
        CONSTRAINT_CONFLICT_WITH,
        USER_ATTRIBUTES_EQUALS,
        USER_ATTRIBUTES_LESS_THAN,
        USER_ATTRIBUTES_GREATER_THAN,
        USER_ATTRIBUTES_NOT_EQUAL,

        // 40
        USER_ATTRIBUTES_CONTAINS,
        USER_ATTRIBUTES_STARTS_WITH,
        USER_ATTRIBUTES_MATCHES,
        USER_ATTRIBUTES_ENDS_WITH,
        FLOW_PROPERTY_EQUALS,

        // 45
        FLOW_PROPERTY_LESS_THAN,
        FLOW_PROPERTY_GREATER_THAN,
        FLOW_PROPERTY_NOT_EQUAL,
        MATCHES_CRITERIA,
        HAS_STATUS,

        // 50
        DOES_NOT_HAVE_STATUS,
        IS_IN_TOP_PERCENT;
    };

    /**
     * Summary data about a stored file. Stream order differs from declaration order: description,
     * fileStatus and fileType come before lastSavedTime, as both methods list them.
     */
    static class FileInfo implements Externalizable {
        /**
         * Must equal the value recorded in the stream for this class or reading fails with
         * InvalidClassException; the same holds for each serialVersionUID below.
         */
        private static final long serialVersionUID = 7430841734726745969L;
        private String description;
        private Date lastSavedTime;
        private String lastSavedBy;
        /**
         * The Boolean and Integer fields are boxed and go through writeObject, so a null survives
         * the round trip, unlike the writeInt and writeBoolean fields elsewhere.
         */
        private Boolean scheduled;
        private Integer flowTime;
        private Integer jobCount;
        private Integer resourceCount;
        private String fileStatus;
        private String fileType;
        private Set<Pair<Integer,Integer>> controlStationLineNumbers;
        private String program;
        private Map<Pair<Integer, Integer>, ShaiCalendar> batchCreateModTimes;
        private Map<Pair<Integer, Integer>, ShaiCalendar> batchUpdateModTimes;

        /**
         * Externalizable reading builds the object through this public no-argument constructor
         * before calling readExternal, so it must stay public and parameterless; this applies to
         * every Externalizable class here.
         */
        public FileInfo()
        {
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in ) throws IOException, ClassNotFoundException
        {
            // Values are read in exactly the order writeExternal writes them; any change to one
            // method must be mirrored in the other.
            description = (String)in.readObject();
            fileStatus = (String)in.readObject();
            fileType = (String)in.readObject();
            lastSavedTime = (Date)in.readObject();
            lastSavedBy = (String)in.readObject();
            scheduled = (Boolean)in.readObject();
            flowTime = (Integer)in.readObject();
            jobCount = (Integer)in.readObject();
            resourceCount = (Integer)in.readObject();
            // The cast is to HashSet, not Set, so a stored set of any other class raises
            // ClassCastException; null passes.
            controlStationLineNumbers = (HashSet<Pair<Integer,Integer>>)in.readObject();
            program = (String)in.readObject();
            // The map casts are unchecked because of erasure; a wrongly typed key or value
            // surfaces only when an entry is used.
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
     * Its stream holds all FileInfo values first, then name, modelId, idDispenserCounter and
     * currentUsers.
     */
    static class ModelInfo extends FileInfo {
        private static final long serialVersionUID = -5513771332751214725L;
        private Long modelId;
        private String name;
        private Integer idDispenserCounter;
        private List<String> currentUsers;

        public ModelInfo() {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            // The superclass goes first so that readExternal, which also calls super first, finds
            // the inherited values in the same positions.
            super.writeExternal(out);
            out.writeObject(name);
            out.writeObject(modelId);
            out.writeObject(idDispenserCounter);
            out.writeObject(currentUsers);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            // name is read before modelId, following the write order rather than the field
            // declarations.
            name = (String)in.readObject();
            modelId = (Long)in.readObject();
            idDispenserCounter = (Integer)in.readObject();
            currentUsers = (List<String>)in.readObject();
        }
    }

    /**
     * Bundles three preference groups, each written as a separate object; a null group is written
     * and read back as null.
     */
    static class UserPreferences implements Externalizable {
        private static final long serialVersionUID = -1589661450186064948L;

        private SelectedPreferences selectedPrefs;
        private PassivePreferences passivePrefs;
        private AnalysisPreferences analysisPrefs;

        public UserPreferences()
        {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(selectedPrefs);
            out.writeObject(passivePrefs);
            out.writeObject(analysisPrefs);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Each cast must match the class of the object at that position, or ClassCastException
            // is thrown.
            selectedPrefs = (SelectedPreferences)in.readObject();
            passivePrefs = (PassivePreferences)in.readObject();
            analysisPrefs = (AnalysisPreferences)in.readObject();
        }
    }

    /**
     * Mixes object and primitive writes. The two IoStrategy values go through writeObject, the
     * frequencies through writeInt and the flag through writeBoolean, and the reader must use the
     * same calls in the same order.
     */
    static class SelectedPreferences implements Externalizable {
        private static final long serialVersionUID = 299345328643993672L;

        private IoStrategy saveDestination;
        private IoStrategy loadSource;
        private int schedulingProgressFrequency;
        private int schedulingUpdateFrequency;
        private boolean capacityEditorCalendric;

        public SelectedPreferences()
        {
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
            // Both frequencies are ints, so swapping these two reads would not fail but would
            // silently exchange their values.
            schedulingProgressFrequency = in.readInt();
            schedulingUpdateFrequency = in.readInt();
            capacityEditorCalendric = in.readBoolean();
        }
    }

    /**
     * Recent files, print attributes, the name in _psName and window geometry; _maximized is the
     * only primitive and is written last.
     */
    static class PassivePreferences implements Externalizable {
        private static final long serialVersionUID = -8006836360296418516L;
        private List<RecentFile> _recentFiles;
        private PrintRequestAttributeSet _printAttributes;
        private String _psName;
        private Rectangle _windowBounds;
        private boolean _maximized;

        public PassivePreferences()
        {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_recentFiles);
            out.writeObject(_printAttributes);
            out.writeObject(_psName);
            out.writeObject(_windowBounds);
            out.writeBoolean(_maximized);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // The list cast is unchecked; its elements are RecentFile objects restored by default
            // serialization.
            _recentFiles = (List<RecentFile>)in.readObject();
            _printAttributes = (PrintRequestAttributeSet)in.readObject();
            _psName = (String)in.readObject();
            _windowBounds = (Rectangle)in.readObject();
            _maximized = in.readBoolean();
        }
    }

    /**
     * Writes and reads nothing of its own, so only its class description occupies the stream; both
     * methods must stay empty to keep that layout.
     */
    static class AnalysisPreferences implements Externalizable {
        private static final long serialVersionUID = 1L;

        public AnalysisPreferences()
        {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        }
    }

    /**
     * Uses default Serializable handling instead of Externalizable, so its non-transient fields
     * are written automatically and no public constructor is needed for reading.
     */
    static class RecentFile implements Serializable {
        private static final long serialVersionUID = 5117906655823120L;
        private String _fileName;
        private IoStrategy _strategy;

        public RecentFile()
        {
        }
    }

    /**
     * Top of the GUI state graph: a list of criteria coordinators, one plot state held in
     * _pertState and a list of further plot states.
     */
    static class UIState implements Externalizable {
        private static final long serialVersionUID = -7310059376976808227L;
        private List<CriteriaCoordinator> _coords;
        private PlotState _pertState;
        private List<PlotState> _stateList;

        public UIState()
        {
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            // Plot state entries may be any PlotState subclass; the stream records the concrete
            // class, so readObject dispatches to that subclass's readExternal.
            _coords = (List<CriteriaCoordinator>)in.readObject();
            _pertState = (PlotState)in.readObject();
            _stateList = (List<PlotState>)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_coords);
            out.writeObject(_pertState);
            out.writeObject(_stateList);
        }
    }

    /**
     * A point and a table of polylines, both written as whole objects; the wildcard map type means
     * entries are not checked on read.
     */
    static class PersistentGuiActivityData implements Externalizable {
        private static final long serialVersionUID = -5150861440018658538L;
        Point point;
        Map<?,?> polylineTable;

        public PersistentGuiActivityData() {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(point);
            out.writeObject(polylineTable);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            point = (Point)in.readObject();
            polylineTable = (Map<?,?>)in.readObject();
        }
    }

    /**
     * Base of the plot-state hierarchy; since each subclass calls super first, _className is the
     * first value in every plot state's section of the stream.
     */
    static class PlotState implements Externalizable {
        private static final long serialVersionUID = 3382707703367559707L;
        public String _className;

        public PlotState()
        {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_className);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _className = (String)in.readObject();
        }
    }

    /**
     * Adds the criteria model, label manager, plot definition and markup state after the
     * _className from PlotState.
     */
    static class SchedulingPlotState extends PlotState {
        private static final long serialVersionUID = -4793816713699165983L;
        public CriteriaModel criteria;
        public LabelManager manager = null;
        public PlotDefinition definition = null;
        private MarkupState markupState;

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            criteria = (CriteriaModel)in.readObject();
            manager = (LabelManager) in.readObject();
            definition = (PlotDefinition) in.readObject();
            markupState = (MarkupState) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(criteria);
            out.writeObject(manager);
            out.writeObject(definition);
            out.writeObject(markupState);
        }
    }

    /**
     * Worked layout: _className, criteria, manager, definition and markupState come first, then
     * positionMap, xScale, yScale, allFlows, haloCriteriaModel, haloCmIsSynched and
     * minContextDepth. The doubles, booleans and int use primitive calls.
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


        public PertPlotState()
        {
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            positionMap = (Map<Identifier, PersistentGuiActivityData>)in.readObject();
            // xScale is read before yScale, as written; both are doubles, so reversing them would
            // swap the scales without any error.
            xScale = in.readDouble();
            yScale = in.readDouble();
            allFlows = in.readBoolean();
            haloCriteriaModel = (CriteriaModel)in.readObject();
            haloCmIsSynched = in.readBoolean();
            minContextDepth = in.readInt();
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
        }
    }

    /**
     * Holds a linked list of label configurations, each keeping a reference back to its manager.
     * Serialization writes a shared object once and refers to it afterwards, so this cycle
     * round-trips without duplicating objects.
     */
    static class LabelManager extends HibernateRoot implements Externalizable {
        private static final long serialVersionUID = 4962534722087445657L;
        private LinkedList<LabelConfiguration> labels;
        /**
         * Typed as Object, so any serializable value can be stored here.
         */
        private Object tipObject;
        private String name;
        private String userName;

        public LabelManager() {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(name);
            out.writeObject(userName);
            out.writeObject(labels);
            out.writeObject(tipObject);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // The cast is to LinkedList, so the stored list must be a LinkedList, a subclass of
            // it, or null.
            labels = (LinkedList<LabelConfiguration>) in.readObject();
            tipObject = in.readObject();
        }
    }

    /**
     * Position, size, function objects and alignment of one label, plus its owning manager.
     */
    static class LabelConfiguration extends HibernateRoot implements Externalizable {
        private static final long serialVersionUID = -9136545327678213592L;
        private double x;
        private double y;
        private double width;
        private double height;
        private List<Object> fnObjects;
        private Alignment align;
        private VAlignment valign;
        private LabelManager manager;

        public LabelConfiguration()
        {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            // The manager is written ahead of the geometry, and readExternal reads it first in the
            // same way.
            out.writeObject(manager);
            out.writeDouble(x);
            out.writeDouble(y);
            out.writeDouble(width);
            out.writeDouble(height);
            out.writeObject(fnObjects);
            // The library Alignment and VAlignment values are written as they are, not the
            // mixed-case enums that readExternal expects.
            out.writeObject(align);
            out.writeObject(valign);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            manager = (LabelManager)in.readObject();
            x = in.readDouble();
            y = in.readDouble();
            width = in.readDouble();
            height = in.readDouble();
            fnObjects = (List<Object>)in.readObject();
            // The stream here holds a LowerCaseAlignment constant, which is replaced by its
            // equivalent, e.g. Right yields Alignment.RIGHT. A null throws NullPointerException
            // and any other class throws ClassCastException.
            align = ((LowerCaseAlignment)in.readObject()).equivalent;
            // Same conversion for vertical alignment, e.g. a stored Bottom yields
            // VAlignment.BOTTOM, with the same failures on null or a foreign class.
            valign = ((LowerCaseVAlignment)in.readObject()).equivalent;
        }
    }

    /**
     * Adds a time window after all SchedulingPlotState values: startDate and endDate as objects
     * and msPerPixel as a double.
     */
    static class TemporalPlotState extends SchedulingPlotState {
        private static final long serialVersionUID = 5410140249579880258L;
        public Date startDate;
        public Date endDate;
        public double msPerPixel;

        public TemporalPlotState()
        {
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            startDate = (Date)in.readObject();
            endDate = (Date)in.readObject();
            msPerPixel = in.readDouble();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(startDate);
            out.writeObject(endDate);
            out.writeDouble(msPerPixel);
        }
    }

    /**
     * Appends one GanttConfiguration after the temporal values.
     */
    static class GanttPlotState extends TemporalPlotState {
        private static final long serialVersionUID = 8897829471700607294L;
        private GanttConfiguration config;

        public GanttPlotState()
        {
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            config = (GanttConfiguration)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(config);
        }
    }

    /**
     * A section described by its header strings, written after the HibernateRoot data.
     */
    static class GanttSectionDescriptor extends HibernateRoot implements Externalizable {
        private static final long serialVersionUID = 7104556626730231369L;
        private List<String> _headers;

        public GanttSectionDescriptor(){
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _headers = (List<String>)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_headers);
        }
    }

    /**
     * Adds no fields and inherits both stream methods, so its data layout equals
     * GanttSectionDescriptor's; only the class recorded in the stream differs.
     */
    static class CombinedSectionDescriptor extends GanttSectionDescriptor implements Externalizable {
        private static final long serialVersionUID = 7762000859656129666L;

        public CombinedSectionDescriptor()
        {
        }
    }

    /**
     * Appends a CriteriaCoordinator after the inherited headers.
     */
    static class CriteriaSectionDescriptor extends GanttSectionDescriptor implements Externalizable {
        private static final long serialVersionUID = 5720800093765070227L;
        private CriteriaCoordinator _criteria;

        public CriteriaSectionDescriptor()
        {
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _criteria = (CriteriaCoordinator)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_criteria);
        }
    }

    /**
     * Only _name, _sections, the four flags, _conditionalSummaries and _summarizedDisplayMode
     * travel in the stream, in the order the two methods use. _savedSections and _userName keep
     * their initial values after a read.
     */
    static class GanttConfiguration extends HibernateRoot implements Externalizable
    {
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

        public GanttConfiguration()
        {
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);

            // _name is read before _sections even though it is declared later; the order follows
            // writeExternal, not the field list.
            _name = (String)in.readObject();
            _sections = (List<GanttSectionDescriptor>)in.readObject();
            // The boolean flags interleave with object reads; each readBoolean must meet a
            // writeBoolean at the same position.
            _combined = in.readBoolean();
            _showFullSummary = in.readBoolean();
            _showConditionalSummaries = in.readBoolean();
            _conditionalSummaries = (List<CriteriaCoordinator>)in.readObject();
            _cascadeSummaries = in.readBoolean();
            _summarizedDisplayMode = (SummarizedJobDisplayMode)in.readObject();
        }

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
     * Adds one AssignmentPage after the temporal values; HistogramPlotState and ErgonomicPlotState
     * extend this layout.
     */
    static class SpatialPlotState extends TemporalPlotState {
        private static final long serialVersionUID = -2695808200712374158L;
        public AssignmentPage page;

        public SpatialPlotState()
        {
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            page = (AssignmentPage)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(page);
        }
    }

    /**
     * A named page of assignment groups, written as the name and then the group list.
     */
    static class AssignmentPage implements Externalizable {
        private static final long serialVersionUID = 6097399630935103105L;
        private String _name;
        private List<AssignmentGroup> _groups;

        public AssignmentPage()
        {
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
          out.writeObject(_name);
          out.writeObject(_groups);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            System.out.println("assignment page");
          // The name precedes the group list, matching writeExternal.
          _name = (String)in.readObject();
          _groups = (List<AssignmentGroup>) in.readObject();
        }
    }

    /**
     * One element group with its start, pixel size and specified size; the two ints and the double
     * use primitive calls in a fixed order.
     */
    static class AssignmentGroup implements Externalizable {
        private static final long serialVersionUID = 8431265359200160227L;
        private NamedElementGroup _elementGroup;
        private int _start;
        private int _pixelSize;
        private double _specifiedSize;

        public AssignmentGroup()
        {
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
          out.writeObject(_elementGroup);
          out.writeInt(_start);
          out.writeInt(_pixelSize);
          out.writeDouble(_specifiedSize);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            System.out.println("assignment group");
          _elementGroup = (NamedElementGroup)in.readObject();
          _start = in.readInt();
          _pixelSize = in.readInt();
          _specifiedSize = in.readDouble();
        }
    }

    /**
     * Appends a cross-reference group after the inherited name and groups.
     */
    static class ErgonomicAssignmentPage extends AssignmentPage {
        private static final long serialVersionUID = -2082453060317546804L;

        private ErgonomicAssignmentGroup crossReferenceGroup;

        public ErgonomicAssignmentPage()
        {
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(crossReferenceGroup);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            crossReferenceGroup = (ErgonomicAssignmentGroup)in.readObject();
        }
    }

    /**
     * Adds a reference to a page after the inherited group values. A page and a group may refer to
     * each other, and serialization restores such a cycle with shared objects.
     */
    static class ErgonomicAssignmentGroup extends AssignmentGroup {
        private static final long serialVersionUID = -5945975910200877387L;
        private ErgonomicAssignmentPage page;

        public ErgonomicAssignmentGroup()
        {
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            page = (ErgonomicAssignmentPage)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(page);
        }
    }

    /**
     * A named list of Identifier values, written name first.
     */
    static class NamedElementGroup implements Externalizable {
        private static final long serialVersionUID = -5766594176675720538L;
        String _name;
        private List<Identifier> _idList;

        public NamedElementGroup()
        {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_name);
            out.writeObject(_idList);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _name = (String)in.readObject();
            _idList = (List<Identifier>)in.readObject();
        }
    }

    /**
     * Adds the granularity and binning functions after the SpatialPlotState layout.
     */
    static class HistogramPlotState extends SpatialPlotState
    {
        private static final long serialVersionUID = 4231752076149233400L;
        public GranularityFunction granularityFunction;
        public BinningFunction binningFunction;

        public HistogramPlotState(){
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);

            granularityFunction = (GranularityFunction)in.readObject();
            binningFunction = (BinningFunction)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);

            out.writeObject(granularityFunction);
            out.writeObject(binningFunction);
        }
    }

    /**
     * Deepest plot state here: its stream holds the PlotState, SchedulingPlotState,
     * TemporalPlotState, SpatialPlotState and HistogramPlotState values in that order, then
     * translationFunction.
     */
    static class ErgonomicPlotState extends HistogramPlotState {
        private static final long serialVersionUID = 7623394643040032518L;
        public ErgonomicTranslationFunction translationFunction;

        public ErgonomicPlotState()
        {
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            translationFunction = (ErgonomicTranslationFunction)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(translationFunction);
        }
    }

    /**
     * Declares no fields or stream methods of its own, so whatever it serializes comes from
     * HibernateRoot.
     */
    static class DailyTranslationFunction extends HibernateRoot
    {
        private static final long serialVersionUID = -7913119734003589855L;

        public DailyTranslationFunction()
        {
        }
    }

    /**
     * Same shape as DailyTranslationFunction; it differs only in class and serialVersionUID, as do
     * the monthly, yearly and sum classes below.
     */
    static class WeeklyTranslationFunction extends HibernateRoot
    {
        private static final long serialVersionUID = -3530905242899917127L;

        public WeeklyTranslationFunction()
        {
        }
    }

    static class MonthlyTranslationFunction extends HibernateRoot
    {
        private static final long serialVersionUID = 814144445366242129L;

        public MonthlyTranslationFunction()
        {
        }
    }

    static class YearlyTranslationFunction extends HibernateRoot
    {
        private static final long serialVersionUID = -7347517161834962810L;

        public YearlyTranslationFunction()
        {
        }
    }

    static class SumFunction extends HibernateRoot
    {
        private static final long serialVersionUID = 6825472524763858964L;

        public SumFunction()
        {
        }
    }

    /**
     * Plot state for the tabular editor: after _className it holds the configuration, the elType
     * string, the instance flag and a map from strings to coordinators.
     */
    static class TabularEditorState extends PlotState {

        private static final long serialVersionUID = -2541343454144247072L;
        TabularEditorConfiguration configuration;
        String elType;
        boolean instance;
        Map<String, CriteriaCoordinator> coordinatorMap;

        public TabularEditorState()
        {
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);

            configuration = (TabularEditorConfiguration)in.readObject();
            elType = (String)in.readObject();
            instance = in.readBoolean();
            coordinatorMap = (Map<String, CriteriaCoordinator>)in.readObject();
        }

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
     * Parsing preferences: a date format, a map from strings to strings and two detail flags,
     * written after the HibernateRoot data.
     */
    static class StringParserPreferences extends HibernateRoot implements Externalizable {
        private static final long serialVersionUID = 5706993385187607710L;
        private DateFormat df;
        private Map<String, String> typeFieldMap;
        private boolean detailedNeighbors;
        private boolean detailedRequirements;
        
        public StringParserPreferences() {
        }
        
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(df);
            out.writeObject(typeFieldMap);
            out.writeBoolean(detailedNeighbors);
            out.writeBoolean(detailedRequirements);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            // The field is declared as DateFormat but read with a SimpleDateFormat cast, so the
            // stored format must be a SimpleDateFormat, a subclass of it, or null.
            df = (SimpleDateFormat)in.readObject();
            typeFieldMap = (Map<String, String>)in.readObject();
            detailedNeighbors = in.readBoolean();
            detailedRequirements = in.readBoolean();
        }
    }
    
    /**
     * Its stream is the HibernateRoot data, df, typeFieldMap, detailedNeighbors and
     * detailedRequirements, followed by columnMap and name.
     */
    static class TabularEditorConfiguration extends StringParserPreferences implements Externalizable {
        private static final long serialVersionUID = 546542L;
        private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
        private String name;

        public TabularEditorConfiguration()
        {
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            
            // The nested generic cast is unchecked; the column lists are ColumnDefinition values
            // inside HibernateListWrapper.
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
     * A named list of rules. Each CriteriaRule refers back to its model, so the graph is cyclic
     * and relies on serialization writing each shared object only once.
     */
    static class CriteriaModel extends HibernateRoot implements Externalizable {
        private static final long serialVersionUID = 8397288478776667957L;
        private String _name;
        private List<CriteriaRule> _rules;
        public CriteriaModel() {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_name);
            out.writeObject(_rules);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            _name = (String)in.readObject();
            _rules = (List<CriteriaRule>)in.readObject();
        }
    }

    /**
     * A rule with transforms, a coordinator, its owning model and a name. When the model is
     * already in the stream, writing _model emits only a back reference.
     */
    static class CriteriaRule extends HibernateRoot implements Externalizable {
        private static final long serialVersionUID = 9153332787857825987L;

        private List<CriteriaTransform>_transforms;
        private CriteriaCoordinator _criteria;
        private CriteriaModel _model;
        private String _name;

        public CriteriaRule() {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_transforms);
            out.writeObject(_criteria);
            out.writeObject(_model);
            out.writeObject(_name);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            _transforms = (List<CriteriaTransform>)in.readObject();
            _criteria = (CriteriaCoordinator)in.readObject();
            _model = (CriteriaModel)in.readObject();
            _name = (String)in.readObject();
        }
    }

    /**
     * Being Externalizable, it writes only _regularList and _ruleOne. Elements held in the
     * ArrayList itself are neither written nor restored, so after a read the inherited list is
     * empty.
     */
    static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable {
        private static final long serialVersionUID = -4307573178973888693L;
        private List<CriteriaRule> _regularList;
        private CriteriaRule _ruleOne;

        public SynchedCriteriaRuleList() {
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Same order as writeExternal: the regular list, then the single rule.
            _regularList = (List<CriteriaRule>)in.readObject();
            _ruleOne = (CriteriaRule)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_regularList);
            out.writeObject(_ruleOne);
        }
    }

    /**
     * A transform name with an untyped value and its owning rule.
     */
    static class CriteriaTransform implements Externalizable {
        private static final long serialVersionUID = -4533145966455197576L;
        private String _transform;
        private Object _value;
        private CriteriaRule _rule;

        public CriteriaTransform() {
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _transform = (String)in.readObject();
            // Read without a cast, so any serializable object is accepted as the value.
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
     * A named list of FilterList objects, written after the HibernateRoot data.
     */
    static class CriteriaCoordinator extends HibernateRoot implements Externalizable {
        private static final long serialVersionUID = 8112949260501182106L;
        private String _name;
        private List<FilterList> _filterLists;

        public CriteriaCoordinator() {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_name);
            out.writeObject(_filterLists);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException,	ClassNotFoundException {
            super.readExternal(in);
            _name = (String)in.readObject();
            _filterLists = (List<FilterList>)in.readObject();
        }
    }

    /**
     * Holds the BasicFilter list; the list cast is unchecked.
     */
    static class FilterList extends HibernateRoot implements Externalizable {
        private static final long serialVersionUID = 1987896590778879449L;
        private List<BasicFilter> _filters;

        public FilterList() {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_filters);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException,	ClassNotFoundException {
            super.readExternal(in);
            _filters = (List<BasicFilter>)in.readObject();
        }
    }

    /**
     * A filter on one property: the property name, the ElementProperty, a QueryRelationType
     * constant and an active flag.
     */
    static class QueryFilter extends HibernateRoot implements Externalizable {
        private static final long serialVersionUID = 3575893259242154089L;
        private String _propName;
        private ElementProperty _prop;
        private QueryRelationType _relationType;
        private boolean _active;

        public QueryFilter() {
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
            // The constant is resolved by name, so it must exist in QueryRelationType under the
            // same name.
            _relationType = (QueryRelationType)in.readObject();
            _active = in.readBoolean();
        }
    }

    /**
     * A type and a name, both strings, written type first; the fields are protected so subclasses
     * can reach them.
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

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            type = (String)in.readObject();
            name = (String)in.readObject();
        }
    }

    /**
     * Uses Serializable with private writeObject and readObject hooks instead of Externalizable.
     * The int _id goes into the stream as a boxed Integer, with no default field data.
     */
    static class Identifier implements Serializable
    {
        protected int _id;
        public static final long serialVersionUID = 509729589L;

        public Identifier(){
        }

        /**
         * Boxing makes the id a full Integer object in the stream, so readObject must read an
         * object, not use readInt, to stay aligned.
         */
        private void writeObject(ObjectOutputStream stream) throws IOException {
            stream.writeObject(_id);
        }

        private void readObject(ObjectInputStream stream) throws IOException {
            try
            {
                // The writer always boxes a primitive, so the value read here is never null for
                // streams it produced.
                _id = (Integer)stream.readObject();
            }
            catch( ClassNotFoundException e )
            {
                // A ClassNotFoundException is printed rather than rethrown, so _id stays at its
                // default 0 and reading continues.
                e.printStackTrace();
            }
        }
    }

    /**
     * A named, typed property with an aggregate flag, an untyped value and a BitSet, in that
     * stream order.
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
        {}

        public void writeExternal(ObjectOutput stream) throws IOException
        {
            stream.writeObject(_name);
            stream.writeObject(_type);
            stream.writeBoolean(_isAggregate);
            stream.writeObject(_value);
            stream.writeObject(_bitSet);
        }

        public void readExternal(ObjectInput stream)
        throws IOException, ClassNotFoundException
        {
            _name = (String)stream.readObject();
            _type = (String)stream.readObject();
            _isAggregate = stream.readBoolean();
            // Read without a cast, so the value may be any serializable object.
            _value = stream.readObject();
            _bitSet = (BitSet)stream.readObject();
        }
    }

    /**
     * Generic pair used in FileInfo's sets and maps. The T and R casts are erased, so readExternal
     * accepts any objects and a wrong type appears only when it is used.
     */
    static class Pair<T,R> implements Externalizable {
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
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            first = (T)in.readObject();
            second = (R)in.readObject();
        }
    }

    /**
     * A resource assignment over a time span. Stream order is resource id, resource option element
     * id, start, end, quantity, offset, spatial flag and schedule id, which differs from the field
     * declarations.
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
        {}

        public void readExternal(ObjectInput in)
                throws IOException, ClassNotFoundException {
          _resourceId =               (Identifier)in.readObject();
          _resourceOptionElementId =  (Identifier)in.readObject();
          // Start and end are kept as Object and read without a cast, so whatever date type the
          // stream holds is accepted unchanged.
          _startDate =                         in.readObject();
          _endDate =                           in.readObject();
          // Quantity, offset and the spatial flag are boxed and go through readObject, so each may
          // be null.
          _quantity =                   (Double)in.readObject();
          _offset =                     (Double)in.readObject();
          _isSpatial =                 (Boolean)in.readObject();
          _schedId =                  (Identifier)in.readObject();
        }

        public void writeExternal(ObjectOutput out)
                throws IOException {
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
