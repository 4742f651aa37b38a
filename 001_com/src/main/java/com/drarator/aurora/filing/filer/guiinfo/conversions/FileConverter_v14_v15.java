/*
 * Reads and writes saved GUI state, user preferences and file information as Java serialization
 * streams, through nested types whose field order, serialVersionUID values and enum constant names
 * must match what the stream holds. Reading starts at top-level objects such as UIState,
 * UserPreferences or ModelInfo and descends through the plot-state hierarchy, criteria models,
 * rules and filters. Each readExternal consumes values in exactly the order its writeExternal
 * emits them, and subclasses always handle their parent's part first. Every PlotState, subclasses
 * included, passes itself to FileConverter.addConvertible while being read, so that
 * manipulateSavedInfo can swap its stored class name using CLASS_MAPPING before the objects are
 * written out again.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.util.histogram.BinningFunction;
import com.drarator.aurora.util.histogram.GranularityFunction;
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
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.attribute.PrintRequestAttributeSet;

public class FileConverter_v14_v15 extends FileConverter {
    /**
     * Serialized enums are matched by constant name, not ordinal, so Left, Center and Right must
     * keep these exact spellings for LabelConfiguration to read its align field; reordering them
     * does not affect reading, but renaming one makes reading fail.
     */
    private enum LowerCaseAlignment {
        Left,
        Center,
        Right
    }

    /**
     * The same name-matching rule applies here; LabelConfiguration reads its valign field as this
     * type.
     */
    private enum LowerCaseVAlignment {
        Top,
        Middle,
        Bottom
    }

    /**
     * Only QueryFilter._relationType uses this enum here. Each value read from the stream is
     * looked up by name, so every constant that may appear in saved filters must keep its exact
     * spelling. Adding constants or changing their order leaves existing streams readable.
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

    /**
     * The stream holds ten objects in this order: description, fileStatus, fileType,
     * lastSavedTime, lastSavedBy, scheduled, flowTime, jobCount, resourceCount and
     * controlStationLineNumbers. The stream order differs from the declaration order, and only the
     * stream order matters.
     */
    static class FileInfo implements Externalizable {
        /**
         * This must equal the serialVersionUID recorded in the stream's class descriptor, or
         * reading throws InvalidClassException; the same holds for every other type here.
         */
        private static final long serialVersionUID = 7430841734726745969L;

        private String description;

        private Date lastSavedTime;
        private String lastSavedBy;

        /**
         * These are boxed wrappers written with writeObject, so each of them can be null in the
         * stream without any special handling.
         */
        private Boolean scheduled;

        private Integer flowTime;

        private Integer jobCount;
        private Integer resourceCount;

        private String fileStatus;
        private String fileType;

        /**
         * Each element is a Pair of two Integers; neither the set cast nor Pair's own reading
         * checks those element types.
         */
        private Set<Pair<Integer, Integer>> controlStationLineNumbers;

        /**
         * Externalizable reading creates the instance through a public no-argument constructor and
         * then calls readExternal. The explicit public constructors in the other Externalizable
         * types here serve the same purpose.
         */
        public FileInfo() {}

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this.description = (String)in.readObject();
            this.fileStatus = (String)in.readObject();
            this.fileType = (String)in.readObject();
            this.lastSavedTime = (Date)in.readObject();
            this.lastSavedBy = (String)in.readObject();

            this.scheduled = (Boolean)in.readObject();
            this.flowTime = (Integer)in.readObject();

            this.jobCount = (Integer)in.readObject();
            this.resourceCount = (Integer)in.readObject();

            // The cast requires the stream to hold a HashSet or a subclass of it; any other Set
            // implementation throws ClassCastException at this line.
            this.controlStationLineNumbers = (HashSet<Pair<Integer, Integer>>)in.readObject();
        }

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
        }
    }

    /**
     * Extends the FileInfo layout: the ten FileInfo values come first, then name, modelId,
     * idDispenserCounter and currentUsers.
     */
    static class ModelInfo extends FileInfo {
        private static final long serialVersionUID = -5513771332751214725L;

        private Long modelId;
        private String name;

        private Integer idDispenserCounter;

        private List<String> currentUsers;

        public ModelInfo() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            // The parent part must be written first because readExternal calls super.readExternal
            // before it reads its own four values.
            super.writeExternal(out);

            // name comes before modelId in both methods, although the fields are declared the
            // other way round; the two methods must keep this order in step.
            out.writeObject(name);
            out.writeObject(modelId);

            out.writeObject(idDispenserCounter);

            out.writeObject(currentUsers);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);

            this.name = (String)in.readObject();
            this.modelId = (Long)in.readObject();

            this.idDispenserCounter = (Integer)in.readObject();

            this.currentUsers = (List<String>)in.readObject();
        }

    }

    /**
     * Wraps three preference objects, each written as a whole object. Each may be null, and each
     * handles its own contents through its own writeExternal.
     */
    static class UserPreferences implements Externalizable {
        private static final long serialVersionUID = -1589661450186064948L;

        private SelectedPreferences selectedPrefs;
        private PassivePreferences passivePrefs;
        private AnalysisPreferences analysisPrefs;

        public UserPreferences() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(selectedPrefs);
            out.writeObject(passivePrefs);
            out.writeObject(analysisPrefs);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this.selectedPrefs = (SelectedPreferences)in.readObject();
            this.passivePrefs = (PassivePreferences)in.readObject();
            this.analysisPrefs = (AnalysisPreferences) in.readObject();
        }
    }

    static class SelectedPreferences implements Externalizable {
        private static final long serialVersionUID = 299345328643993672L;
        /**
         * Fully qualified because, inside this class, the simple name SelectedPreferences refers
         * to this nested class, not to the type that declares IoStrategy.
         */
        private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
        private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;

        private int schedulingProgressFrequency;
        private int schedulingUpdateFrequency;

        private boolean capacityEditorCalendric;

        public SelectedPreferences() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(saveDestination);
            out.writeObject(loadSource);
            // The two ints and the boolean go into block data after the two objects. readExternal
            // must use readInt and readBoolean in the same sequence; a readObject at this point
            // would throw OptionalDataException.
            out.writeInt(schedulingProgressFrequency);
            out.writeInt(schedulingUpdateFrequency);
            out.writeBoolean(capacityEditorCalendric);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy)in.readObject();
            loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy)in.readObject();
            schedulingProgressFrequency = in.readInt();
            schedulingUpdateFrequency = in.readInt();
            capacityEditorCalendric = in.readBoolean();
        }
    }

    /**
     * The stream order is recent files, print attributes, _psName, window bounds and then the
     * primitive maximized flag.
     */
    static class PassivePreferences implements Externalizable {
        private static final long serialVersionUID = -8006836360296418516L;
        private List<RecentFile> _recentFiles;
        /**
         * Declared as the print attribute interface, so the stream carries whatever concrete
         * attribute-set class was saved, and that class must be loadable when reading.
         */
        private PrintRequestAttributeSet _printAttributes;
        private String _psName;
        private Rectangle _windowBounds;
        private boolean _maximized;

        public PassivePreferences() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_recentFiles);
            out.writeObject(_printAttributes);
            out.writeObject(_psName);
            out.writeObject(_windowBounds);
            out.writeBoolean(_maximized);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // This unchecked cast does not check the elements; each element was stored as a
            // RecentFile under default serialization.
            _recentFiles = (List<RecentFile>)in.readObject();
            _printAttributes = (PrintRequestAttributeSet)in.readObject();
            _psName = (String) in.readObject();
            _windowBounds = (Rectangle) in.readObject();
            _maximized = in.readBoolean();
        }
    }

    /**
     * Both methods write and read nothing, so this type adds no data of its own to the stream.
     * Adding fields to these methods would only work with streams that actually contain them.
     */
    static class AnalysisPreferences implements Externalizable {
        private static final long serialVersionUID = 1L;

        public AnalysisPreferences() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {}

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {}
    }


    /**
     * Uses default serialization instead of Externalizable, so the stream is matched by field name
     * and type: _fileName and _strategy must keep those names and types. When reading, the runtime
     * does not call this class's constructor.
     */
    static class RecentFile implements Serializable {
        private static final long serialVersionUID = 5117906655823120L;

        private String _fileName;
        private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;

        public RecentFile() {}
    }

    /**
     * The stream holds the coordinator list, a single PlotState and a list of PlotStates, in that
     * order. Reading a UIState therefore registers _pertState and every PlotState in _stateList
     * with FileConverter.addConvertible, through PlotState.readExternal.
     */
    static class UIState implements Externalizable {
        private static final long serialVersionUID = -7310059376976808227L;

        private List<CriteriaCoordinator> _coords;

        private PlotState _pertState;
        private List<PlotState> _stateList;

        public UIState() {}

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _coords = (List<CriteriaCoordinator>)in.readObject();
            // The declared type is PlotState, but the stream may hold any subclass, for example
            // PertPlotState; that subclass's readExternal then reads its extra fields.
            _pertState = (PlotState)in.readObject();
            _stateList = (List<PlotState>)in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_coords);
            out.writeObject(_pertState);
            out.writeObject(_stateList);
        }
    }

    /**
     * Holds a java.awt.Point and a map whose key and value types the code leaves open. Both are
     * written as objects, so either may be null.
     */
    static class PersistentGuiActivityData implements Externalizable {
        private static final long serialVersionUID = -5150861440018658538L;

        Point point;
        Map<?, ?> polylineTable;

        public PersistentGuiActivityData() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(point);
            out.writeObject(polylineTable);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            point = (Point)in.readObject();
            polylineTable = (Map<?, ?>)in.readObject();
        }
    }

    /**
     * The root of the plot-state hierarchy. Its own part of the stream is only _className; each
     * subclass calls super and then appends its fields.
     */
    static class PlotState implements Externalizable, Convertible {
        private static final long serialVersionUID = 3382707703367559707L;

        public String _className;

        /**
         * Maps a stored fully qualified class name to the name that replaces it; names that are
         * not keys are left alone. The static block below fills it once, and after that it is only
         * read.
         */
        private static final Map<String, String> CLASS_MAPPING = new HashMap<String, String>();

        static {
            CLASS_MAPPING.put("com.drarator.ogma.gui.debug.DomainDebugTab", "com.drarator.aurora.ui.plugins.debug.DomainDebugTab");
            CLASS_MAPPING.put("com.drarator.ogma.gui.debug.OgmaDebugTab", "com.drarator.aurora.ui.plugins.debug.OgmaDebugTab");

            //Comparison tables
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.comparison.detail.ComparisonTableEditor", "com.drarator.boeing.gui.comparison.detail.ComparisonTableEditor");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.comparison.detail.CachingComparisonTableEditor", "com.drarator.boeing.gui.comparison.detail.CachingComparisonTableEditor");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.comparison.detail.CmadComparisonTableEditor", "com.drarator.boeing.gui.comparison.detail.CmadComparisonTableEditor");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.comparison.detail.ContinuousComparisonTableEditor", "com.drarator.boeing.gui.comparison.detail.ContinuousComparisonTableEditor");

            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.gui.MainSchedulingTab", "com.drarator.aurora.ui.view.MainSchedulingTab");
            CLASS_MAPPING.put("com.drarator.ogma.gui.debug.MessageDebugTab", "com.drarator.aurora.ui.plugins.debug.MessageDebugTab");
            CLASS_MAPPING.put("com.drarator.scheduling.aurora.api.tests.MessageMonitor", "com.drarator.aurora.domain.api.tests.MessageMonitor");

            //Plot Plugins and Tabs
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.gui.plots.feverchart.component.FeverChartPlugin", "com.drarator.aurora.ui.plugins.feverchart.component.FeverChartPlugin");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.gui.plots.pert.component.PertPlotPlugin", "com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.pert.component.BoeingPertPlotPlugin", "com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotPlugin");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.chain.component.BoeingChainPlotPlugin", "com.drarator.boeing.ui.plugins.chain.component.BoeingChainPlotPlugin");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.starfish.component.StarfishPlotPlugin", "com.drarator.boeing.ui.plugins.starfish.component.StarfishPlotPlugin");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.chain.component.ChainStarfishPlotPlugin", "com.drarator.boeing.ui.plugins.chain.component.ChainStarfishPlotPlugin");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.gui.plots.gantt.component.GanttPlotPlugin", "com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.gantt.component.BoeingGanttPlotPlugin", "com.drarator.boeing.ui.plugins.gantt.component.BoeingGanttPlotPlugin");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.component.SpatialPlotPlugin", "com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.gui.plots.histogram.component.HistogramPlotPlugin", "com.drarator.aurora.ui.plugins.histogram.component.HistogramPlotPlugin");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.component.ErgonomicPlotPlugin", "com.drarator.boeing.ui.plugins.ergonomic.component.ErgonomicPlotPlugin");
            // Keys must match the stored string exactly. In this entry the simple class name
            // changes as well as the package, so every rename is listed as a full name pair.
            CLASS_MAPPING.put("com.drarator.ogma.gui.datamodel.panel.SplitOgmaTab", "com.drarator.aurora.ui.plugins.SplitAuroraTab");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.gui.plot.component.SplitPlotTab", "com.drarator.aurora.ui.plugins.plot.component.SplitPlotTab");

            //Tabular editors
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.gui.table.TabularEditor", "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor");
            CLASS_MAPPING.put("com.drarator.ogma.userdomain.scheduling.boeing.gui.integrations.cmpimport.ProspectiveContentTabularView", "com.drarator.boeing.gui.integrations.cmpimport.ProspectiveContentTabularView");
        }

        public PlotState() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_className);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _className = (String)in.readObject();

            // Registers this object for the name rewrite as soon as _className is known. For a
            // subclass this runs inside super.readExternal, before the subclass's own fields are
            // read; that is enough because manipulateSavedInfo only touches _className.
            FileConverter.addConvertible(this);
        }

        /**
         * Replaces _className only when CLASS_MAPPING holds it. For example,
         * "com.drarator.ogma.gui.debug.OgmaDebugTab" becomes
         * "com.drarator.aurora.ui.plugins.debug.OgmaDebugTab", while an unmapped or null name
         * stays as it is. Calling this twice is harmless, because no replacement value is itself a
         * key.
         */
        public void manipulateSavedInfo() {
            String newClassName = CLASS_MAPPING.get(_className);
            if(newClassName != null) {
                _className = newClassName;
            }
        }
    }
    /**
     * Appends the criteria model after PlotState's _className; PertPlotState and TemporalPlotState
     * both build on this layout.
     */
    static class SchedulingPlotState extends PlotState {
        private static final long serialVersionUID = -4793816713699165983L;

        public CriteriaModel criteria;

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // super must come first: the stream holds _className before criteria, and this call
            // also performs the addConvertible registration.
            super.readExternal(in);
            criteria = (CriteriaModel)in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(criteria);
        }
    }
    /**
     * The stream order is _className, criteria, the label manager and then the position map.
     */
    static class PertPlotState extends SchedulingPlotState {
        private static final long serialVersionUID = 7671755558449026126L;

        public LabelManager manager;
        /**
         * Keyed by Identifier, whose serialized form is only its integer id.
         */
        public Map<Identifier, PersistentGuiActivityData> positionMap;

        public PertPlotState() {}

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            manager = (LabelManager)in.readObject();
            positionMap = (Map<Identifier, PersistentGuiActivityData>)in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(manager);
            out.writeObject(positionMap);
        }
    }
    static class LabelManager implements Externalizable {
        private static final long serialVersionUID = 4962534722087445657L;

        private LinkedList<LabelConfiguration> labels;

        private String tipFnName;

        public LabelManager() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(labels);
            out.writeObject(tipFnName);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Cast to LinkedList, so the stream must hold a LinkedList; any other List
            // implementation throws ClassCastException here.
            this.labels = (LinkedList<LabelConfiguration>)in.readObject();
            tipFnName = (String)in.readObject();
        }
    }
    /**
     * Stores four primitive doubles in block data (x, y, width, height), then the function name
     * and the two alignment enums as objects. The order of the doubles matters: swapping two reads
     * would not fail, it would silently swap the values.
     */
    static class LabelConfiguration implements Externalizable {
        private static final long serialVersionUID = -9136545327678213592L;

        private double x;
        private double y;
        private double width;
        private double height;

        private String fnName;
        private LowerCaseAlignment align;
        private LowerCaseVAlignment valign;

        public LabelConfiguration() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeDouble(x);
            out.writeDouble(y);
            out.writeDouble(width);
            out.writeDouble(height);
            out.writeObject(fnName);
            out.writeObject(align);
            out.writeObject(valign);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            x = in.readDouble();
            y = in.readDouble();
            width = in.readDouble();
            height = in.readDouble();
            fnName = (String)in.readObject();
            align = (LowerCaseAlignment) in.readObject();
            valign = (LowerCaseVAlignment)in.readObject();
        }
    }
    /**
     * Appends startDate, endDate and then the primitive msPerPixel after the criteria model. As an
     * example of how the layouts stack up, an ErgonomicPlotState is streamed as _className,
     * criteria, startDate, endDate, msPerPixel, page, granularityFunction, binningFunction,
     * translationFunction.
     */
    static class TemporalPlotState extends SchedulingPlotState {
        private static final long serialVersionUID = 5410140249579880258L;

        public Date startDate, endDate;

        public double msPerPixel;

        public TemporalPlotState() {}

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            startDate = (Date)in.readObject();
            endDate = (Date)in.readObject();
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
     * Appends one AssignmentPage after the temporal fields; HistogramPlotState and
     * ErgonomicPlotState inherit this position for it.
     */
    static class SpatialPlotState extends TemporalPlotState {
        private static final long serialVersionUID = -2695808200712374158L;

        public SpatialPlotState() {}

        public AssignmentPage page;

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            page = (AssignmentPage)in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(page);
        }
    }
    /**
     * Stores the page name and then its group list, both as objects.
     */
    static class AssignmentPage implements Externalizable{
        private static final long serialVersionUID = 6097399630935103105L;
        private String _name;
        private List<AssignmentGroup> _groups;

        public AssignmentPage(){}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_name);
            out.writeObject(_groups);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _name = (String)in.readObject();
            // The cast is unchecked: the list's elements are not checked against AssignmentGroup
            // here.
            _groups = (List<AssignmentGroup>)in.readObject();
        }
    }
    /**
     * Stores one object followed by two ints and a double in block data; readExternal must keep
     * the readInt, readInt, readDouble order.
     */
    static class AssignmentGroup implements Externalizable{
        private static final long serialVersionUID = 8431265359200160227L;
        private NamedElementGroup _elementGroup;
        private int _start;
        private int _pixelSize;
        private double _specifiedSize;

        public AssignmentGroup(){}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_elementGroup);
            out.writeInt(_start);
            out.writeInt(_pixelSize);
            out.writeDouble(_specifiedSize);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _elementGroup = (NamedElementGroup) in.readObject();
            _start = in.readInt();
            _pixelSize = in.readInt();
            _specifiedSize = in.readDouble();
        }
    }
    /**
     * Stores a name and a list of Identifier values, each written in Identifier's compact form.
     */
    static class NamedElementGroup implements Externalizable{
        private static final long serialVersionUID = -5766594176675720538L;
        String _name;
        private List<Identifier> _idList;

        public NamedElementGroup(){}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_name);
            out.writeObject(_idList);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _name = (String)in.readObject();
            _idList = (List<Identifier>)in.readObject();
        }
    }
    /**
     * Because it extends SpatialPlotState, it carries criteria, the dates, the scale and the page
     * before the granularity and binning functions. Those two function classes must themselves be
     * serializable and present when reading.
     */
    static class HistogramPlotState extends SpatialPlotState {
        private static final long serialVersionUID = 4231752076149233400L;

        public GranularityFunction granularityFunction;
        public BinningFunction binningFunction;

        public HistogramPlotState() {}

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            granularityFunction = (GranularityFunction)in.readObject();
            binningFunction = (BinningFunction)in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(granularityFunction);
            out.writeObject(binningFunction);
        }
    }
    /**
     * Adds one translation function after everything HistogramPlotState writes, making it the
     * deepest layout in this hierarchy.
     */
    static class ErgonomicPlotState extends HistogramPlotState {
        private static final long serialVersionUID = 7623394643040032518L;

        public ErgonomicTranslationFunction translationFunction;

        public ErgonomicPlotState() {}

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            translationFunction = (ErgonomicTranslationFunction)in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(translationFunction);
        }
    }
    /**
     * Extends PlotState directly, so there is no criteria model: the stream is _className, prefs,
     * elType, the primitive instance flag, coordinatorMap and propertyMap.
     */
    static class TabularEditorState extends PlotState {
        private static final long serialVersionUID = -2541343454144247072L;

        TabularPreferences prefs;
        String elType;
        boolean instance;

        Map<String, CriteriaCoordinator> coordinatorMap;
        Map<String, Set<String>> propertyMap;

        public TabularEditorState() {}

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            prefs = (TabularPreferences)in.readObject();
            elType = (String)in.readObject();
            // instance is a primitive boolean read between two readObject calls; moving it would
            // misalign every value read after it.
            instance = in.readBoolean();
            coordinatorMap = (Map<String, CriteriaCoordinator>)in.readObject();
            propertyMap = (Map<String, Set<String>>)in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(prefs);
            out.writeObject(elType);
            out.writeBoolean(instance);
            out.writeObject(coordinatorMap);
            out.writeObject(propertyMap);
        }
    }
    /**
     * java.text.DateFormat is serializable, so the concrete formatter class and its settings
     * travel in the stream along with the type-to-field map.
     */
    static class TabularPreferences implements Externalizable {
        private static final long serialVersionUID = 5706993385187607710L;

        private DateFormat df;
        private Map<String, String> typeFieldMap;

        public TabularPreferences() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(df);
            out.writeObject(typeFieldMap);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            df = (DateFormat)in.readObject();
            typeFieldMap = (Map<String, String>)in.readObject();
        }
    }

    //Responsible for filtering
    static class CriteriaModel extends HibernateRoot implements Externalizable {
        /**
         * HibernateRoot's own externalized data comes first, because both methods call super
         * before handling _name and _rules.
         */
        private static final long serialVersionUID = 8397288478776667957L;

        private String _name;

        private List<CriteriaRule> _rules;

        public CriteriaModel() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_name);
            out.writeObject(_rules);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            this._name = (String)in.readObject();
            // Each CriteriaRule in the list holds a _model that can point back to this model. The
            // stream encodes that as a back-reference, so the rule receives this same instance
            // while it is still being read.
            this._rules = (List<CriteriaRule>)in.readObject();
        }
    }

    //Stores a filtering rule
    static class CriteriaRule  extends HibernateRoot implements Externalizable {
        /**
         * The stream holds HibernateRoot's data, then the transform list, the coordinator and the
         * owning model, in that order.
         */
        private static final long serialVersionUID = 9153332787857825987L;

        private List<CriteriaTransform> _transforms;
        private CriteriaCoordinator _criteria;
        private CriteriaModel _model;

        public CriteriaRule() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_transforms);
            out.writeObject(_criteria);
            out.writeObject(_model);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            // A CriteriaTransform in this list can refer back to this rule through its _rule
            // field; it resolves to this instance the same way _model resolves to its model.
            this._transforms = (List<CriteriaTransform>)in.readObject();
            this._criteria = (CriteriaCoordinator)in.readObject();
            this._model = (CriteriaModel)in.readObject();
        }
    }

    /**
     * A plain Externalizable type that does not extend HibernateRoot: a transform name, an
     * arbitrary value and the owning rule.
     */
    static class CriteriaTransform implements Externalizable {
        private static final long serialVersionUID = -4533145966455197576L;

        private String _transform;
        private Object _value;
        private CriteriaRule _rule;

        public CriteriaTransform() {}

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _transform = (String)in.readObject();
            // Read without a cast, so any serialized value, including null, is accepted as it is.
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
     * The stream holds HibernateRoot's data, then the name and the list of BasicFilter objects.
     */
    static class CriteriaCoordinator extends HibernateRoot implements Externalizable {
        private static final long serialVersionUID = 8112949260501182106L;

        private String _name;
        private List<BasicFilter> _filters;

        public CriteriaCoordinator() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_name);
            out.writeObject(_filters);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            this._name = (String)in.readObject();
            // The cast is unchecked, so elements of another class would only fail later, wherever
            // they are used as BasicFilter.
            this._filters = (List<BasicFilter>)in.readObject();
        }
    }

    //Filter on query results
    static class QueryFilter extends HibernateRoot implements Externalizable {
        /**
         * The stream holds HibernateRoot's data, the property name, the ElementProperty, the
         * relation type and finally the primitive active flag.
         */
        private static final long serialVersionUID = 3575893259242154089L;

        private String _propName;
        private ElementProperty _prop;

        private QueryRelationType _relationType;

        private boolean _active;

        public QueryFilter() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_propName);
            out.writeObject(_prop);
            out.writeObject(_relationType);
            out.writeBoolean(_active);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            this._propName = (String)in.readObject();
            this._prop = (ElementProperty)in.readObject();
            // The enum is resolved by name; a constant that QueryRelationType does not declare
            // makes reading fail.
            this._relationType = (QueryRelationType)in.readObject();
            this._active = in.readBoolean();
        }
    }

    /**
     * Stores two strings, type and then name, both as objects so either may be null.
     */
    static class AuxDescriptor implements Externalizable {
        private static final long serialVersionUID = -7041563929850474694L;

        protected String type;
        protected String name;

        public AuxDescriptor() {}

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
     * The stream order is name, type, the primitive aggregate flag in block data, an arbitrary
     * value and a BitSet.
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

        public void writeExternal(ObjectOutput stream) throws IOException {
            stream.writeObject(_name);
            stream.writeObject(_type);
            stream.writeBoolean(_isAggregate);
            stream.writeObject(_value);
            stream.writeObject(_bitSet);
        }

        public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
            this._name = (String)stream.readObject();
            this._type = (String) stream.readObject();
            this._isAggregate = stream.readBoolean();
            // The value can be any serialized object; its class must be loadable for reading to
            // succeed.
            this._value = stream.readObject();
            this._bitSet = (BitSet) stream.readObject();
        }
    }

    /**
     * Writes first and then second as objects, so either may be null or of any serializable type.
     */
    static class Pair<T, R> implements Externalizable {
        private static final long serialVersionUID = -8077011947916753062L;

        private T first;
        private R second;

        public Pair() {}

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(first);
            out.writeObject(second);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Casts to a type variable are erased to Object, so nothing is checked here; a wrong
            // type shows up only where a caller uses first or second as a specific type.
            this.first = (T)in.readObject();
            this.second = (R)in.readObject();
        }
    }
    /**
     * Uses private writeObject and readObject hooks, which serialization finds by their exact
     * signatures. Neither hook calls the default field methods, so the stream for an Identifier
     * contains only its id.
     */
    static class Identifier implements Serializable {
        protected int _id;

        public static final long serialVersionUID = 509729589L;

        public Identifier() {
        }

        private void writeObject(ObjectOutputStream stream) throws IOException {
            // _id is autoboxed, so it is written as an Integer object rather than a primitive int;
            // readObject must therefore use readObject and unbox the result.
            stream.writeObject(_id);
        }

        private void readObject(ObjectInputStream stream) throws IOException {
            try {
                // Unboxing a null from the stream would throw NullPointerException. If the Integer
                // class cannot be resolved, the stack trace is printed and _id keeps its default
                // of 0.
                _id = (Integer)stream.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
