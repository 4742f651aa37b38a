/*
 * Reads saved objects field by field from Java object streams and writes them out again through a
 * set of nested types, inside a FileConverter subclass. Most nested types are Externalizable, and
 * their readExternal and writeExternal handle the same fields in the same order. Subclasses of
 * nested types handle their parent's fields before their own, so a stream holds one flat sequence
 * from the root class down. PlotState and its subclasses pass themselves to addConvertible while
 * being read, and manipulateSavedInfo, when called, swaps the stored class name through a fixed
 * lookup table. FileInfo accepts two header layouts on input, and Identifier keeps only the last
 * of five values it reads.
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

/**
 * Java serialization compares each serialVersionUID declared below with the one recorded in the
 * stream for that class, so these constants have to stay as they are for existing saved data to be
 * read.
 */
public class FileConverter_v12_v13 extends FileConverter {

    /**
     * Enum constants travel by name and are resolved by name when read, so Left, Center and Right
     * must keep their exact spelling for LabelConfiguration.align to load; their declaration order
     * has no effect on the stream.
     */
    private static enum LowerCaseAlignment {
        Left, Center, Right
    }

    /**
     * Read into LabelConfiguration.valign under the same by-name rule as the horizontal alignment
     * enum.
     */
    private static enum LowerCaseVAlignment {
        Top, Middle, Bottom
    }
    
    /**
     * Holds QueryFilter._relationType; a saved constant whose name is not declared here makes
     * reading fail with InvalidObjectException, so constants may be reordered or added but not
     * renamed or dropped.
     */
    enum QueryRelationType {
        EQUALS, LESS_THAN, LESS_THAN_OR_EQUAL_TO, GREATER_THAN, GREATER_THAN_OR_EQUAL_TO, NOT_EQUAL, CONTAINS, DOES_NOT_CONTAIN, MATCHES, IDS_CONTAIN, 
        STARTS_WITH, ENDS_WITH, ASSIGNMENTS_CONTAIN, ASSIGNMENTS_MATCH_CRITERIA, REQUIREMENTS_CONTAIN, REQUIREMENTS_MATCH_CRITERIA, LIST_LENGTH_EQUAL,
        TIME_BEFORE, TIME_AFTER, CONSTRAINTS_INCLUDE, 
        CONSTRAINT_PRED_INCLUDE, CONSTRAINT_SUCC_INCLUDE, CONSTRAINTS_MATCH_CRITERIA, CONSTRAINT_PRED_MATCH_CRITERIA, CONSTRAINT_SUCC_MATCH_CRITERIA, 
        CONSTRAINT_OF_TYPE, CONSTRAINT_ANY, CONSTRAINT_PRED_ANY, CONSTRAINT_SUCC_ANY, CONSTRAINT_PROPERTIES_MATCH_CRITERIA, ANY_CONFLICT, RESOURCE_CONFLICT, 
        CONSTRAINT_CONFLICT, ANY_CONFLICT_WITH, RESOURCE_CONFLICT_WITH, CONSTRAINT_CONFLICT_WITH, USER_ATTRIBUTES_EQUALS, USER_ATTRIBUTES_LESS_THAN, 
        USER_ATTRIBUTES_GREATER_THAN, USER_ATTRIBUTES_NOT_EQUAL, USER_ATTRIBUTES_CONTAINS, USER_ATTRIBUTES_STARTS_WITH, USER_ATTRIBUTES_MATCHES, 
        USER_ATTRIBUTES_ENDS_WITH, FLOW_PROPERTY_EQUALS, FLOW_PROPERTY_LESS_THAN, FLOW_PROPERTY_GREATER_THAN, FLOW_PROPERTY_NOT_EQUAL, MATCHES_CRITERIA,
        HAS_STATUS, DOES_NOT_HAVE_STATUS, IS_IN_TOP_PERCENT;
    }

    /**
     * Header summary of a saved file; its fields are boxed so that a null written with writeObject
     * reads back as null instead of failing a cast.
     */
    static class FileInfo implements Externalizable {
        private static final long serialVersionUID = 7430841734726745969L;
        private String description, lastSavedBy;
        private Date lastSavedTime;
        private Boolean scheduled;
        private Integer flowTime, jobCount, resourceCount;
        private String fileStatus;
        private String fileType;

        /**
         * Externalizable reading builds the object through a public no-argument constructor and
         * then calls readExternal, and the same requirement holds for every Externalizable type in
         * this class.
         */
        public FileInfo() {
        }

        /**
         * Reads description first, then either status, type and save time or the save time alone,
         * then lastSavedBy, scheduled, flowTime, jobCount and resourceCount; for example, a second
         * object that is a Date is used as lastSavedTime and leaves fileStatus and fileType null.
         */
        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            description = (String)in.readObject();
            Object next = in.readObject();
            // a null or String here means status and type precede the save time
            if(next == null || next instanceof String) {
                fileStatus = (String)next;
                fileType = (String)in.readObject();
                lastSavedTime = (Date)in.readObject();
            } else {
                lastSavedTime = (Date)next;
            }
            lastSavedBy = (String)in.readObject();
            // scheduled and the three counts are read as boxed objects, so they must have been
            // written with writeObject, not as primitive data.
            scheduled = (Boolean)in.readObject();
            flowTime = (Integer)in.readObject();
            jobCount = (Integer)in.readObject();
            resourceCount = (Integer)in.readObject();
        }

        /**
         * Writes only the longer layout, with status and type before the save time, whichever of
         * the two layouts was read.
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
            
            // Ends the header with an empty HashSet<String>, an object that readExternal here does
            // not consume, so a reader of this output meets it right after resourceCount.
            stream.writeObject(new HashSet<String>());
        }
    }

    /**
     * Appends name, modelId, idDispenserCounter and currentUsers after the FileInfo header; on
     * output, the empty set from FileInfo.writeExternal therefore lies between resourceCount and
     * name, while readExternal expects name straight after resourceCount.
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
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            name = (String)in.readObject();
            modelId = (Long)in.readObject();
            idDispenserCounter = (Integer)in.readObject();
            // Because of erasure only the List type is checked here; a non-String element fails
            // with ClassCastException where it is used, not at read time.
            currentUsers = (List<String>)in.readObject();
        }
    }

    /**
     * Reads and writes only its own three fields, in the order id, name, rules, with no super call
     * in either method.
     */
    static class CriteriaModel extends com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel implements Externalizable {
        private static final long serialVersionUID = 8397288478776667957l;
        private String _name;
        private List<CriteriaRule> _rules;
        private Long _id;

        public CriteriaModel() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_id);
            out.writeObject(_name);
            out.writeObject(_rules);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _id = (Long)in.readObject();
            _name = (String)in.readObject();
            _rules = (List<CriteriaRule>)in.readObject();
        }
    }

    /**
     * Stream order is id, transform, value, criteria; _value is untyped, so any saved object comes
     * back as it was written, while _criteria must be this class's nested CriteriaCoordinator or
     * the cast fails.
     */
    static class CriteriaRule extends com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule implements Externalizable {
        private static final long serialVersionUID = 9153332787857825987l;
        private String _transform;
        private Object _value;
        private CriteriaCoordinator _criteria;
        private Long _id;

        public CriteriaRule() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_id);
            out.writeObject(_transform);
            out.writeObject(this._value);
            out.writeObject(this._criteria);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _id = (Long)in.readObject();
            _transform = (String)in.readObject();
            this._value = in.readObject();
            this._criteria = (CriteriaCoordinator)in.readObject();
        }
    }

    /**
     * Both casts are unchecked because of erasure, so any object types are accepted at read time,
     * and a mismatch only shows up where first or second is used.
     */
    static class Pair<T, R> implements Externalizable {
        private static final long serialVersionUID = -8077011947916753062L;
        T first; R second;

        public Pair() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(first);
            out.writeObject(second);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            first = (T)in.readObject();
            second = (R)in.readObject();
        }
    }

    /**
     * Reads the three preference groups in the fixed order selected, passive, analysis; a null
     * group is written and read back as null.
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
            out.writeObject(this.selectedPrefs);
            out.writeObject(this.passivePrefs);
            out.writeObject(this.analysisPrefs);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            selectedPrefs = (SelectedPreferences)in.readObject();
            passivePrefs = (PassivePreferences)in.readObject();
            analysisPrefs = (AnalysisPreferences)in.readObject();
        }
    }

    /**
     * Two IoStrategy objects come first, then the two frequencies and the calendric flag as
     * primitive data. Those must be read with readInt and readBoolean in the same order, since
     * calling readObject on primitive data throws OptionalDataException.
     */
    static class SelectedPreferences implements Externalizable {
        private static final long serialVersionUID = 299345328643993672l;
        private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination, loadSource;
        private int schedulingProgressFrequency, schedulingUpdateFrequency;
        private boolean capacityEditorCalendric;

        public SelectedPreferences() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(this.saveDestination);
            out.writeObject(this.loadSource);
            out.writeInt(this.schedulingProgressFrequency);
            out.writeInt(this.schedulingUpdateFrequency);
            out.writeBoolean(this.capacityEditorCalendric);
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
     * Stream order is recent files, print attributes, _psName, window bounds, then the maximized
     * flag as a primitive boolean at the end.
     */
    static class PassivePreferences implements Externalizable {
        private static final long serialVersionUID = -8006836360296418516l;
        private List<RecentFile> _recentFiles;
        private PrintRequestAttributeSet _printAttributes;
        private String _psName;
        private java.awt.Rectangle _windowBounds;
        private boolean _maximized;

        public PassivePreferences() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(this._recentFiles);
            out.writeObject(this._printAttributes);
            out.writeObject(this._psName);
            out.writeObject(this._windowBounds);
            out.writeBoolean(this._maximized);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this._recentFiles = (List<RecentFile>)in.readObject();
            this._printAttributes = (PrintRequestAttributeSet)in.readObject();
            this._psName = (String)in.readObject();
            this._windowBounds = (Rectangle)in.readObject();
            this._maximized = in.readBoolean();
        }
    }

    /**
     * Writes and reads no fields, so its stream entry holds no data of its own; a field added to
     * it needs both a write and a matching read here.
     */
    static class AnalysisPreferences implements Externalizable {
        private static final long serialVersionUID = 1l;

        public AnalysisPreferences() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        }
    }

    /**
     * Keeps a file name and the IoStrategy used for it, read and written in that order.
     */
    static class RecentFile implements Externalizable {
        private static final long serialVersionUID = 5117906655823120l;
        private String _fileName;
        private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;

        public RecentFile() {
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this._fileName = (String)in.readObject();
            this._strategy = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy)in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(this._fileName);
            out.writeObject(this._strategy);
        }
    }
    
    /**
     * Reads a list of coordinators, a single PlotState and a list of PlotStates; each PlotState
     * met while reading, inside the lists as well, registers itself through
     * PlotState.readExternal.
     */
    static class UIState implements Externalizable {
        private static final long serialVersionUID = -7310059376976808227l;
        private List<CriteriaCoordinator> _coords;
        private PlotState _pertState;
        private List<PlotState> _stateList;

        public UIState() {
        }
        
        @Override
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this._coords = (List<CriteriaCoordinator>)in.readObject();
            this._pertState = (PlotState)in.readObject();
            this._stateList = (List<PlotState>)in.readObject();
        }
        
        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(this._coords);
            out.writeObject(this._pertState);
            out.writeObject(this._stateList);
        }
    }
    
    /**
     * Point first, then a map whose key and value types are wildcards, so its contents are not
     * checked at all on reading.
     */
    static class PersistentGuiActivityData implements Externalizable {
        private static final long serialVersionUID = -5150861440018658538l;
        Point point;
        Map<?, ?> polylineTable;

        public PersistentGuiActivityData() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(this.point);
            out.writeObject(this.polylineTable);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            point = (Point)in.readObject();
            polylineTable = (Map<?, ?>)in.readObject();
        }

    }
    
    /**
     * Root of the plot state hierarchy: it stores only _className, and every subclass writes this
     * first, before its own fields.
     */
    static class PlotState implements Externalizable, Convertible {
        private static final long serialVersionUID = 3382707703367559707l;
        public String _className;

        /**
         * Maps 24 fully qualified class names to replacement names; it is filled once in the
         * static initializer and only read afterwards. No replacement name is also a key, so a
         * mapped name is never mapped a second time.
         */
        private static final Map<String, String> CLASS_MAPPING;

        static {
             CLASS_MAPPING = new HashMap<String, String>();
            CLASS_MAPPING.put(
                "com.drarator.ogma.gui.debug.DomainDebugTab",
                "com.drarator.aurora.ui.plugins.debug.DomainDebugTab");
            CLASS_MAPPING.put(
                "com.drarator.ogma.gui.debug.OgmaDebugTab",
                "com.drarator.aurora.ui.plugins.debug.OgmaDebugTab");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.boeing.gui.comparison.detail.ComparisonTableEditor",
                            "com.drarator.boeing.gui.comparison.detail.ComparisonTableEditor");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.boeing.gui.comparison.detail.CachingComparisonTableEditor",
                            "com.drarator.boeing.gui.comparison.detail.CachingComparisonTableEditor");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.boeing.gui.comparison.detail.CmadComparisonTableEditor",
                            "com.drarator.boeing.gui.comparison.detail.CmadComparisonTableEditor");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.boeing.gui.comparison.detail.ContinuousComparisonTableEditor",
                            "com.drarator.boeing.gui.comparison.detail.ContinuousComparisonTableEditor");
            CLASS_MAPPING.put(
                    "com.drarator.ogma.userdomain.scheduling.gui.MainSchedulingTab",
                    "com.drarator.aurora.ui.view.MainSchedulingTab");
            CLASS_MAPPING.put("com.drarator.ogma.gui.debug.MessageDebugTab",
                "com.drarator.aurora.ui.plugins.debug.MessageDebugTab");
            CLASS_MAPPING
                    .put(
                            "com.drarator.scheduling.aurora.api.tests.MessageMonitor",
                            "com.drarator.aurora.domain.api.tests.MessageMonitor");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.gui.plots.feverchart.component.FeverChartPlugin",
                            "com.drarator.aurora.ui.plugins.feverchart.component.FeverChartPlugin");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.gui.plots.pert.component.PertPlotPlugin",
                            "com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.pert.component.BoeingPertPlotPlugin",
                            "com.drarator.boeing.gui.plots.pert.component.BoeingPertPlotPlugin");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.chain.component.BoeingChainPlotPlugin",
                            "com.drarator.boeing.gui.plots.chain.component.BoeingChainPlotPlugin");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.starfish.component.StarfishPlotPlugin",
                            "com.drarator.boeing.gui.plots.starfish.component.StarfishPlotPlugin");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.chain.component.ChainStarfishPlotPlugin",
                            "com.drarator.boeing.gui.plots.chain.component.ChainStarfishPlotPlugin");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.gui.plots.gantt.component.GanttPlotPlugin",
                            "com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.gantt.component.BoeingGanttPlotPlugin",
                            "com.drarator.boeing.gui.plots.gantt.component.BoeingGanttPlotPlugin");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.gui.plots.spatial.component.SpatialPlotPlugin",
                            "com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.gui.plots.histogram.component.HistogramPlotPlugin",
                            "com.drarator.aurora.ui.plugins.histogram.component.HistogramPlotPlugin");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.boeing.gui.plots.ergonomic.component.ErgonomicPlotPlugin",
                            "com.drarator.boeing.gui.plots.ergonomic.component.ErgonomicPlotPlugin");
            CLASS_MAPPING.put(
                    "com.drarator.ogma.gui.datamodel.panel.SplitOgmaTab",
                    "com.drarator.aurora.ui.plugins.SplitAuroraTab");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.gui.plot.component.SplitPlotTab",
                            "com.drarator.aurora.ui.plugins.plot.component.SplitPlotTab");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.gui.table.TabularEditor",
                            "com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor");
            CLASS_MAPPING
                    .put(
                            "com.drarator.ogma.userdomain.scheduling.boeing.gui.integrations.cmpimport.ProspectiveContentTabularView",
                            "com.drarator.boeing.gui.integrations.cmpimport.ProspectiveContentTabularView");
        }

        public PlotState() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_className);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            // _className is the first object of every plot state stream, which is why subclasses
            // call this method before reading their own fields.
            _className = (String) in.readObject();
            // Registration happens here, before any subclass has read its own fields, so anything
            // done with the object at the moment of registration sees those fields still unset.
            addConvertible(this);
        }

        /**
         * Looks the stored name up once: com.drarator.ogma.gui.debug.OgmaDebugTab becomes
         * com.drarator.aurora.ui.plugins.debug.OgmaDebugTab, while a name not in the table, or a
         * null one, is left as it is. A second call changes nothing, because the new name is not
         * itself a key.
         */
        @Override
        public void manipulateSavedInfo() {
            String newClassName = CLASS_MAPPING.get(_className);
            if (newClassName != null)
                _className = newClassName;
        }
    }

    /**
     * Adds the criteria model right after the class name.
     */
    static class SchedulingPlotState extends PlotState {
        private static final long serialVersionUID = -4793816713699165983l;

        public CriteriaModel criteria;

        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            super.readExternal(in);

            criteria = (CriteriaModel) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(criteria);
        }
    }

    /**
     * Stream order: class name, criteria, label manager, position map.
     */
    static class PertPlotState extends SchedulingPlotState {
        private static final long serialVersionUID = 7671755558449026126l;
        public LabelManager manager;
        /**
         * Keyed by Identifier, which defines no equals or hashCode, so an entry can only be found
         * with the same key instance that was read from the stream.
         */
        public Map<Identifier, PersistentGuiActivityData> positionMap;

        public PertPlotState() {
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            super.readExternal(in);

            manager = (LabelManager) in.readObject();
            positionMap = (Map<Identifier, PersistentGuiActivityData>) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(manager);
            out.writeObject(positionMap);
        }
    }
    
    /**
     * The labels cast names LinkedList, so the saved list must be a LinkedList; any other List
     * class fails with ClassCastException.
     */
    static class LabelManager implements Externalizable {
        private static final long serialVersionUID = 4962534722087445657l;
        private LinkedList<LabelConfiguration> labels;
        private String tipFnName;

        public LabelManager() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(this.labels);
            out.writeObject(this.tipFnName);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this.labels = (LinkedList<LabelConfiguration>)in.readObject();
            this.tipFnName = (String)in.readObject();
        }
    }
    
    /**
     * Writes the four geometry doubles as primitive data, then fnName and the two alignment enums
     * as objects; reads follow the same order, using the matching primitive methods.
     */
    static class LabelConfiguration implements Externalizable {
        private static final long serialVersionUID = -9136545327678213592l;
        private double x,y,width,height;
        private String fnName;
        private LowerCaseAlignment align;
        private LowerCaseVAlignment valign;

        public LabelConfiguration() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeDouble(this.x);
            out.writeDouble(this.y);
            out.writeDouble(this.width);
            out.writeDouble(this.height);
            out.writeObject(this.fnName);
            out.writeObject(this.align);
            out.writeObject(this.valign);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this.x = in.readDouble();
            this.y = in.readDouble();
            this.width = in.readDouble();
            this.height = in.readDouble();
            this.fnName = (String) in.readObject();
            this.align = (LowerCaseAlignment)in.readObject();
            this.valign = (LowerCaseVAlignment)in.readObject();
        }
    }

    /**
     * After the class name and criteria, adds the start and end dates as objects and msPerPixel as
     * a primitive double.
     */
    static class TemporalPlotState extends SchedulingPlotState {
        private static final long serialVersionUID = 5410140249579880258l;
        public Date startDate, endDate;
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
     * Adds the assignment page after the temporal fields.
     */
    static class SpatialPlotState extends TemporalPlotState {
        private static final long serialVersionUID = -2695808200712374158l;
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
    /**
     * Stores a page name and its ordered list of assignment groups.
     */
    static class AssignmentPage implements Externalizable { 
        private static final long serialVersionUID = 6097399630935103105l;
        private String _name;
        private List<AssignmentGroup> _groups;

        public AssignmentPage() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(this._name);
            out.writeObject(this._groups);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this._name = (String)in.readObject();
            this._groups = (List<AssignmentGroup>)in.readObject();
        }
    }

    /**
     * Element group as an object, then _start and _pixelSize as ints and _specifiedSize as a
     * double; the primitives have to be read back with the same typed calls in the same order.
     */
    static class AssignmentGroup implements Externalizable { 
        private static final long serialVersionUID = 8431265359200160227l;
        private NamedElementGroup _elementGroup;
        private int _start, _pixelSize;
        private double _specifiedSize;

        public AssignmentGroup() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(this._elementGroup);
            out.writeInt(this._start);
            out.writeInt(this._pixelSize);
            out.writeDouble(this._specifiedSize);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this._elementGroup = (NamedElementGroup)in.readObject();
            this._start = in.readInt();
            this._pixelSize = in.readInt();
            this._specifiedSize = in.readDouble();
        }
    }

    /**
     * Name, then the list of identifiers in the group; _name is package-visible, unlike _idList.
     */
    static class NamedElementGroup implements Externalizable {
        private static final long serialVersionUID = -5766594176675720538l;
        String _name;
        private List<Identifier> _idList;

        public NamedElementGroup() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(this._name);
            out.writeObject(this._idList);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this._name = (String)in.readObject();
            this._idList = (List<Identifier>)in.readObject();
        }
    }
    
    /**
     * Stream order: class name, criteria, start date, end date, msPerPixel, page, granularity
     * function, binning function.
     */
    static class HistogramPlotState extends SpatialPlotState {
        private static final long serialVersionUID = 4231752076149233400l;

        public GranularityFunction granularityFunction;
        public BinningFunction binningFunction;

        public HistogramPlotState() {
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);

            this.granularityFunction = (GranularityFunction)in.readObject();
            this.binningFunction = (BinningFunction)in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(this.granularityFunction);
            out.writeObject(this.binningFunction);
        }

    }

    /**
     * Adds the translation function last, so a full stream has nine entries: class name, criteria,
     * start date, end date, msPerPixel, page, granularity, binning, translation.
     */
    static class ErgonomicPlotState extends HistogramPlotState {
        private static final long serialVersionUID = 7623394643040032518l;
        public ErgonomicTranslationFunction translationFunction;

        public ErgonomicPlotState() {
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            super.readExternal(in);
            translationFunction = (ErgonomicTranslationFunction) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(translationFunction);
        }
    }

    /**
     * Extends PlotState directly, so it carries no criteria; after the class name come prefs,
     * elType, the instance flag as a primitive boolean, then the coordinator map and the property
     * map.
     */
    static class TabularEditorState extends PlotState {
        private static final long serialVersionUID = -2541343454144247072l;
        TabularPreferences prefs;
        String elType;
        boolean instance;
        Map<String, CriteriaCoordinator> coordinatorMap;
        Map<String, Set<String>> propertyMap;

        public TabularEditorState() {
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            super.readExternal(in);

            prefs = (TabularPreferences) in.readObject();
            elType = (String) in.readObject();
            instance = in.readBoolean();
            coordinatorMap = (Map<String, CriteriaCoordinator>) in
                    .readObject();
            // Only the map type is checked by this cast; the value sets and their elements are
            // not.
            propertyMap = (Map<String, Set<String>>) in.readObject();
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
     * A serialized DateFormat object followed by a map from type names to field names, read and
     * written in that order.
     */
    static class TabularPreferences implements Externalizable {
        private static final long serialVersionUID = 5706993385187607710l;

        private DateFormat df;
        private Map<String, String> typeFieldMap;

        public TabularPreferences() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(this.df);
            out.writeObject(this.typeFieldMap);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this.df = (DateFormat)in.readObject();
            this.typeFieldMap = (Map<String, String>)in.readObject();
        }
    }

    /**
     * HibernateRoot's own data comes first through the super calls, then _name and the filter
     * list.
     */
    static class CriteriaCoordinator extends HibernateRoot implements Externalizable {
        private static final long serialVersionUID = 8112949260501182106l;
        private String _name;
        private List<BasicFilter> _filters;

        public CriteriaCoordinator() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_name);
            out.writeObject(_filters);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            _name = (String)in.readObject();
            _filters = (List<BasicFilter>)in.readObject();
        }
    }
    /**
     * After HibernateRoot's data come the property name, the ElementProperty, the relation type
     * enum, then the active flag as a primitive boolean.
     */
    static class QueryFilter extends HibernateRoot implements Externalizable {
        private static final long serialVersionUID = 3575893259242154089l;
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
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);

            _propName = (String)in.readObject();
            _prop = (ElementProperty)in.readObject();
            _relationType = (QueryRelationType)in.readObject();
            _active = in.readBoolean();
        }
    }
    
    /**
     * Writes type, then name, and reads them back in that order.
     */
    static class AuxDescriptor implements Externalizable {
        private static final long serialVersionUID = -7041563929850474694l;
        protected String type, name;

        public AuxDescriptor() {
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(this.type);
            out.writeObject(this.name);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            this.type = (String) in.readObject();
            this.name = (String) in.readObject();
        }
    }



    /**
     * Stream order: name, type, aggregate flag as a primitive boolean, the untyped value object,
     * then the BitSet.
     */
    static class ElementProperty implements Externalizable {
        private static final long serialVersionUID = 440734921l;

        private String _name, _type;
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
        public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
            _name = (String)stream.readObject();
            _type = (String)stream.readObject();
            _isAggregate = stream.readBoolean();
            _value = stream.readObject();
            _bitSet = (BitSet)stream.readObject();
        }
    }

    /**
     * Plain Serializable whose private writeObject and readObject hooks are called by the
     * serialization runtime in place of default field handling.
     */
    static class Identifier implements Serializable {
        protected int _id;
        
        public static final long serialVersionUID = 509729589l;

        public Identifier() {
        }

        private void writeObject(ObjectOutputStream stream) throws IOException {
            // Autoboxes _id to an Integer and writes it as the only value.
            stream.writeObject(_id);
        }

        private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
            // Skips an object, an int, an object and a boolean, keeping none of them; the fifth
            // value must be an Integer, and a null there throws NullPointerException when unboxed
            // into _id.
            stream.readObject();
            stream.readInt();
            stream.readObject();
            stream.readBoolean();
            _id = (Integer)stream.readObject();
        }
    }
}
