/*
 * Mirrors the serialized layout of saved sessions, preferences, plot states, criteria, labels,
 * Gantt settings and import requests with nested types. Every readExternal here reads back, in the
 * same order and with matching primitive or object calls, what its own writeExternal writes, so a
 * stream in that layout can be read into these types and written back out. Where a superclass has
 * its own readExternal and writeExternal, the subclass calls them first, so its values follow its
 * parents' values in the stream. Each Convertible type hands itself to addConvertible from its
 * constructor, and deserialization runs that constructor before readExternal fills any field.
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
import javax.swing.JSplitPane;

/**
 * The types below are static nested classes. A non-static inner class constructor takes a hidden
 * enclosing-instance parameter, so it has no true no-argument constructor, and deserialization
 * must create each object without an enclosing converter.
 */
public class FileConverter_v21_v22 extends FileConverter // unless otherwise specified, THESE ARE ALL ABSTRACTIONS OF CLASSES WITH VERSION 21
{
    /**
     * Stream layout is an int code, then the position list, then the option. The int is written
     * with writeInt, so it can never be null and is 0 if it was never set.
     */
    static class ControlCodeRequest implements Externalizable
    {
        /**
         * This enum is written with writeObject, so each constant travels by name. Reordering the
         * constants keeps old streams readable, but renaming or removing a constant that a stream
         * holds makes the read fail with InvalidObjectException.
         */
        public static enum PosOption
        {
            NONE,
            ALL,
            SELECT
        }
        
        private int _controlCodeName;
        private List<PersistentPosition> _selPositions;
        private PosOption _selectedOption;
        /**
         * This value must equal the one recorded in the stream for the class, or ObjectInputStream
         * rejects the class with InvalidClassException. The same holds for every serialVersionUID
         * in this converter, so none of them may be changed.
         */
        private static final long serialVersionUID = -792862783022647397L;
        
        /**
         * Externalizable reading calls this public no-argument constructor before readExternal.
         * Without it, every read of this type fails.
         */
        public ControlCodeRequest()
        {
            
        }

        /**
         * Reads the three values in the order writeExternal wrote them. A primitive read where an
         * object record sits, or the reverse, throws instead of realigning.
         */
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _controlCodeName = in.readInt();
            // The cast is unchecked because generic element types are erased at run time. A list
            // holding other element types passes here and only fails where one of its elements is
            // used as a PersistentPosition.
            _selPositions = (List<PersistentPosition>)in.readObject();
            _selectedOption = (PosOption) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeInt(_controlCodeName);
            out.writeObject(_selPositions);
            out.writeObject(_selectedOption);
        }
    }
    
    /**
     * Serialized by constant name like any enum, so a stream depends on the names of these
     * constants, not on their order.
     */
    public static enum PlotType
    {
        PERT,
        GANTT,
        SPATIAL,
        HISTOGRAM
    }

    /**
     * QueryFilter reads this enum by constant name. A new constant may be added at any position
     * without harming old streams, but a stream that names a constant no longer present here
     * cannot be read.
     */
    static enum QueryRelationType
    {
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
     * All thirteen values are written with writeObject, including the Boolean and Integer ones.
     * Null therefore survives the round trip, and each slot is an object record rather than a
     * fixed-width primitive.
     */
    static class FileInfo implements Externalizable
    {
        @SuppressWarnings("unused")
        public FileInfo()
        {
        }

        /**
         * The write order differs from the order of the field declarations below: fileStatus and
         * fileType come second and third. The stream follows this method, not the declarations.
         */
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

        /**
         * Must read in exactly the sequence writeExternal writes. Swapping two reads of the same
         * type, such as fileStatus and fileType, would not throw; it would silently put each
         * string into the other field.
         */
        public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
        {
            description = (String)stream.readObject();
            fileStatus = (String)stream.readObject();
            fileType = (String)stream.readObject();
            lastSavedTime = (Date)stream.readObject();
            lastSavedBy = (String)stream.readObject();
            scheduled = (Boolean)stream.readObject();
            flowTime = (Integer) stream.readObject();
            jobCount = (Integer) stream.readObject();
            resourceCount = (Integer) stream.readObject();
            // Cast to HashSet although the field is declared as a Set. A stream whose set is some
            // other Set class fails here with ClassCastException.
            controlStationLineNumbers = (HashSet<Pair<Integer, Integer>>) stream.readObject();
            program = (String) stream.readObject();
            // Keys are this converter's Pair objects and values are ShaiCalendar objects, which
            // serialize through their own class. The generic cast checks neither keys nor values.
            batchCreateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>) stream.readObject();
            batchUpdateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>) stream.readObject();
        }

        private static final long serialVersionUID = 7430841734726745969L;

    private String description;
    
    private String lastSavedBy;
    
    private Date lastSavedTime;
    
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
    }

    /**
     * Extends FileInfo's layout: the thirteen FileInfo values come first, then the name, the model
     * id, the id dispenser counter and the list of current users.
     */
    static class ModelInfo extends FileInfo
    {

        private static final long serialVersionUID = -5513771332751214725L;

        public ModelInfo()
        {
            
        }
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            // Reading the superclass part first keeps the stream aligned. Reading the name before
            // it would instead consume FileInfo's description string and shift every later value
            // by one slot.
            super.readExternal(in);
            name = (String) in.readObject();
            // The model id and the counter are boxed, so a stream may hold null for either.
            // Unboxing them later would throw NullPointerException.
            modelId = (Long) in.readObject();
            idDispenserCounter = (Integer) in.readObject();
            currentUsers = (List<String>)in.readObject();
        }
        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(name);
            out.writeObject(modelId);
            out.writeObject(idDispenserCounter);
            out.writeObject(currentUsers);
        }
        private String name;
        private Long modelId;
        private Integer idDispenserCounter;
        private List<String> currentUsers;
    }    
    
    /**
     * The stream holds three nested objects in the order selected, passive, analysis. Each is
     * written through its own writeExternal, and a null one becomes a null record, which reads
     * back as null.
     */
    static class UserPreferences implements Externalizable
    {
        public UserPreferences()
        {
            
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            // Object order matters here as for primitives: swapping two of these writes would make
            // readExternal's casts fail with ClassCastException.
            out.writeObject(selectedPrefs);
            out.writeObject(passivePrefs);
            out.writeObject(analysisPrefs);
        }
        
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException
        {
            selectedPrefs = (SelectedPreferences) in.readObject();
            passivePrefs = (PassivePreferences) in.readObject();
            analysisPrefs = (AnalysisPreferences) in.readObject();
        }
        
        private SelectedPreferences selectedPrefs; 
        private PassivePreferences passivePrefs;
        private AnalysisPreferences analysisPrefs;
        private static final long serialVersionUID = -1589661450186064948L;
    }
    
    /**
     * Mixes object and primitive writes. The two IoStrategy values are objects and may be null,
     * while the two frequencies and the calendric flag are fixed-width primitives that read as 0
     * or false if they were never set.
     */
    static class SelectedPreferences implements Externalizable
    {
        public SelectedPreferences()
        {
            
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(saveDestination);
            out.writeObject(loadSource);
            // Each writeInt puts four bytes into block data and each writeBoolean puts one byte,
            // and readExternal must consume them with the same calls in the same order.
            out.writeInt(schedulingProgressFrequency);
            out.writeInt(schedulingUpdateFrequency);
            out.writeBoolean(capacityEditorCalendric);
        }

        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException
        {
            // IoStrategy is the type nested in the preferences package's SelectedPreferences, so
            // the stream for these two slots follows that type's own serialization.
            saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
            loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
            schedulingProgressFrequency = in.readInt();
            schedulingUpdateFrequency = in.readInt();
            capacityEditorCalendric = in.readBoolean();
        }
        
        private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
        private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;
        private int schedulingProgressFrequency;
        private int schedulingUpdateFrequency;
        private boolean capacityEditorCalendric;
        private static final long serialVersionUID = 299345328643993672L;
    }
    
    /**
     * Holds the recent-file list, the print attributes, a name string, the window bounds and the
     * maximized flag. The flag is the only primitive and is written last.
     */
    static class PassivePreferences implements Externalizable
    {
        public PassivePreferences()
        {
            
        }
        
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_recentFiles);
            out.writeObject(_printAttributes);
            out.writeObject(_psName);
            out.writeObject(_windowBounds);
            out.writeBoolean(_maximized);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException
        {
            _recentFiles = (List<RecentFile>)in.readObject();
            // PrintRequestAttributeSet is an interface. The concrete attribute-set class recorded
            // in the stream is what actually gets created.
            _printAttributes = (PrintRequestAttributeSet)in.readObject();
            _psName = (String) in.readObject();
            _windowBounds = (Rectangle)in.readObject();
            _maximized = in.readBoolean();
        }
        
        private List<RecentFile> _recentFiles;
        private PrintRequestAttributeSet _printAttributes;
        private String _psName;
        private Rectangle _windowBounds;
        private boolean _maximized;
        private static final long serialVersionUID = -8006836360296418516L;
    }
    
    /**
     * Writes and reads nothing, so in a stream it contributes only its class descriptor and an
     * object record with no data. UserPreferences still writes it to fill its third slot.
     */
    static class AnalysisPreferences implements Externalizable
    {
        public AnalysisPreferences()
        {
            
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            
        }

        public void readExternal(ObjectInput in) throws IOException,
                                ClassNotFoundException
        {
            
        }
        
        private static final long serialVersionUID = 1L;
    }
    
    /**
     * Uses default serialization instead of Externalizable. Its non-static, non-transient fields
     * are written under their names, and on reading this constructor is not run; the no-argument
     * constructor of the first non-serializable superclass, Object, runs instead.
     */
    static class RecentFile implements Serializable
    {
        @SuppressWarnings("unused")
        public RecentFile()
        {
            
        }
        
        private String _fileName;
        private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;
        private static final long serialVersionUID = 5117906655823120L;
    }

   /**
    * The stream starts with whatever HibernateRoot writes, followed by the session name, the user
    * name and the packet list. Packets are UIStatePacket subclasses, so one list can mix plugin,
    * edit-tab and import packets, and each is restored as the class the stream names.
    */
   static class UISessionState extends HibernateRoot implements Externalizable
   {
       public UISessionState()
       {
       }

       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           // HibernateRoot's data must be read first because writeExternal writes it first.
           // Skipping this call would make the name read consume the base class's data.
           super.readExternal(in);
           _name = (String)in.readObject();
           _userName = (String)in.readObject();
           // Reading this list reads every packet in it, including each nested plugin state,
           // before this method returns.
           _sessionPackets = (List<UIStatePacket>)in.readObject();
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           super.writeExternal(out);
           out.writeObject(_name);
           out.writeObject(_userName);
           out.writeObject(_sessionPackets);
       }
       
       private List<UIStatePacket> _sessionPackets;
       private String _name, _userName;
       private static final long serialVersionUID = -7310059376976808227L;
   }
   
   /**
    * Declares Externalizable without readExternal or writeExternal, so the class must stay
    * abstract. Each concrete packet supplies both methods and writes only its own fields, because
    * this base class adds no data.
    */
   static abstract class UIStatePacket implements Externalizable
   {
       public UIStatePacket()
       {
       }
   }
   
   /**
    * Pairs a Point with the element's polylines. PertPlotState.positionMap stores one of these per
    * Identifier key.
    */
   static class PersistentGuiActivityData implements Externalizable
   {   
        public PersistentGuiActivityData()
        {
            
        }
    
        public void writeExternal(ObjectOutput out) throws IOException
        {   
            // The Point is written as an object, so a null point survives the round trip rather
            // than turning into (0, 0).
            out.writeObject(point);
            out.writeObject(polylines);
        }

        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException
        {
           point = (Point) in.readObject();
           polylines = (List<PolylineEntry>) in.readObject();
        }
        
        Point point;
        List<PolylineEntry> polylines;
        private static final long serialVersionUID = -5150861440018658538L;
    };
    
    /**
     * One polyline: the representative of the element it belongs to, followed by its ordered list
     * of points.
     */
    static class PolylineEntry implements Externalizable
    {
        public PolylineEntry()
        {
            
        }
        
        public void readExternal(ObjectInput in) throws IOException,
                                                        ClassNotFoundException
        {
         _representative = (ElementRepresentative) in.readObject();
         _points = (List<Point>) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_representative);
            out.writeObject(_points);
        }

        public ElementRepresentative _representative;
        public List<Point> _points;
        private static final long serialVersionUID = -32837370398379L;
    };
    
   /**
    * Base of all plugin states. Its class-name and tab-title strings are the first two values of
    * every subclass's data, because each subclass calls these methods before handling its own
    * fields.
    */
   static class UIPluginState implements Externalizable
   {
       public UIPluginState()
       {
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           out.writeObject(_className);
           out.writeObject(_tabTitle);
       }

       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           _className = (String) in.readObject();
           _tabTitle = (String) in.readObject();
       }
       
       public String _className, _tabTitle;
       private static final long serialVersionUID = 3382707703367559707L;
   }
   
   /**
    * After the two UIPluginState strings, the layout is: criteria model, label manager, plot
    * definition, markup state, legend state. Pert, temporal, Gantt, spatial, histogram and
    * ergonomic states all extend this order.
    */
   static class SchedulingPlotState extends UIPluginState
   {
       public CriteriaModel criteria;
       /**
        * Set to null here, but that only matters for objects built in code, because readExternal
        * assigns every one of these fields from the stream.
        */
       public LabelManager manager = null;
       public DefaultPlotDefinition definition = null;
       
       protected MarkupState markupState;
       protected PlotLegendState plotLegendState;
       
       public SchedulingPlotState()
       {
           
       }

       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           super.readExternal(in);
           
           criteria = (CriteriaModel)in.readObject();
           manager = (LabelManager)in.readObject();
           // A DefaultPlotDefinition reads and writes through DefaultScheduleDefinition's methods,
           // so this slot holds a single PropertyMap inside the definition's object record.
           definition = (DefaultPlotDefinition) in.readObject();
           // MarkupState is the plot logic class imported from another package, so this slot's
           // contents follow that class's own serialization.
           markupState = (MarkupState) in.readObject();
           plotLegendState = (PlotLegendState) in.readObject();
           
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           super.writeExternal(out);
           
           out.writeObject(criteria);
           
           out.writeObject(manager);
           out.writeObject(definition);
           out.writeObject(markupState);
           out.writeObject(plotLegendState);
       }
       
       private static final long serialVersionUID = -4793816713699165983L;
   }
   
   /**
    * Full layout of a PertPlotState: class name, tab title, criteria, label manager, definition,
    * markup, legend, then the position map, x and y scale, the all-flows flag, the halo criteria
    * model, its synch flag, the minimum context depth and the constraint display configuration.
    */
   static class PertPlotState extends SchedulingPlotState
   {
       public PertPlotState()
       {
           
       }

       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           super.readExternal(in);

           // The map's keys are Identifier objects and its values are PersistentGuiActivityData.
           // The unchecked cast inspects neither keys nor values.
           positionMap = ((Map<Identifier, PersistentGuiActivityData>) in.readObject());
           xScale = in.readDouble();
           yScale = in.readDouble();
           allFlows = in.readBoolean();
           haloCriteriaModel = (CriteriaModel) in.readObject();
           haloCmIsSynched = in.readBoolean();
           minContextDepth = in.readInt();
           _constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           super.writeExternal(out);
           
           out.writeObject(positionMap);
           
           // The scales, flags and depth are primitives, taking 8, 1 or 4 bytes of block data
           // each, so they can never be null and read as 0 or false if they were never set.
           out.writeDouble(xScale);
           out.writeDouble(yScale);
           out.writeBoolean(allFlows);
           out.writeObject(haloCriteriaModel);
           out.writeBoolean(haloCmIsSynched);
           out.writeInt(minContextDepth);
           out.writeObject(_constraintConfiguration);
       }
        
            public Map<Identifier, PersistentGuiActivityData> positionMap;
            public double xScale;
            public double yScale;
            public boolean allFlows;
            public CriteriaModel haloCriteriaModel;
            public boolean haloCmIsSynched;
            public int minContextDepth;
            public ConstraintDisplayConfiguration _constraintConfiguration;
          
       private static final long serialVersionUID = 7671755558449026126L;
   }
   
   /**
    * Adds one value, the entity grouping data, after the complete PertPlotState layout. Reading
    * such a stream needs this class, because PertPlotState alone would leave that value unread.
    */
   static class BoeingPertPlotState extends PertPlotState
   {
       public BoeingPertPlotState()
       {           
       }

       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           super.readExternal(in);
           
           _entityGroupingData = (EntityGroupingData)in.readObject();
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           super.writeExternal(out);
           
           out.writeObject(_entityGroupingData);
       }
       
       public EntityGroupingData _entityGroupingData;
       private static final long serialVersionUID = -1655232784990119937L;
   }
   
   /**
    * Holds one map from Identifier keys to Integer values, written as a single object.
    */
   static class EntityGroupingData implements Externalizable
   {
       public EntityGroupingData()
       {
           
       }

       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           _groupMap = (Map<Identifier, Integer>)in.readObject();
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           out.writeObject(_groupMap);
       }
       
       private Map<Identifier, Integer> _groupMap;
       private static final long serialVersionUID = -990429233880543233L;
   }
   
   /**
    * Stream: HibernateRoot data, then the name, the user name, the label list, and finally an
    * untyped tip object read as a plain Object.
    */
   static class LabelManager extends HibernateRoot implements Externalizable 
   {
    public LabelManager()
    {
      super();
    }
   
    public void writeExternal(ObjectOutput out) throws IOException 
    {
      super.writeExternal(out);
      out.writeObject(name);
      out.writeObject(userName);
      // Each label in this list writes this same manager again. The stream handle table turns that
      // into a back-reference, so the cycle does not recurse without end.
      out.writeObject(labels);
      out.writeObject(tipObject);
    }
  
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
    {
      super.readExternal(in);
      name = (String)in.readObject();
      userName = (String)in.readObject();
      // Cast to LinkedList rather than List, so the stored list must be a LinkedList or one of its
      // subclasses, or this line throws ClassCastException.
      labels = (LinkedList<LabelConfiguration>)in.readObject();
      tipObject = in.readObject();
    }
    
    private LinkedList<LabelConfiguration> labels;
    private Object tipObject;
    private String name;
    private String userName;
   
    private static final long serialVersionUID = 4962534722087445657L;
   
   }
   
   /**
    * Geometry is four doubles in the order x, y, width, height. The alignment values are enums
    * from the labels package, read by constant name.
    */
   static class LabelConfiguration extends HibernateRoot implements Externalizable 
   {
    public LabelConfiguration()
    {
      super();
    }
   
    public void writeExternal(ObjectOutput out) throws IOException 
    {
      super.writeExternal(out);
      // Writing the owning manager from inside that manager's own label list relies on the stream
      // handle table. The manager is already being written, so this emits a back-reference instead
      // of writing the manager again.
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
  
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException 
    {
      super.readExternal(in);
      // ObjectInputStream assigns the manager its handle before calling the manager's
      // readExternal. This read therefore returns the same manager, which is still reading its
      // label list: its name and user name are already set, but its labels field is not yet
      // assigned.
      manager = (LabelManager)in.readObject();
      x = in.readDouble();
      y = in.readDouble();
      width = in.readDouble();
      height = in.readDouble();
      fnObjects = (List<Object>)in.readObject();
      // Alignment values are read by constant name, so a stream naming a constant missing from the
      // labels enum fails with InvalidObjectException.
      align = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment)in.readObject();
      valign = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment)in.readObject();
      _fonts = (List<Font>) in.readObject();
    }
    
    private double x;
    private double y;
    private double width;
    private double height;
    private List<Object> fnObjects;
    private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align;
    private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;
    private LabelManager manager;
    private List<Font> _fonts;
 
   
    private static final long serialVersionUID = -9136545327678213592L;
   
   }
   
   /**
    * Holds one map from String keys to Boolean flags.
    */
   static class PlotLegendState implements Externalizable
   {
    public PlotLegendState()
    {
      
    }
    
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
    {
      _inclusionData = (Map<String, Boolean>)in.readObject();
    }
  
    public void writeExternal(ObjectOutput out) throws IOException 
    {
      out.writeObject(_inclusionData);
    }
    
    public Map<String, Boolean> _inclusionData;
    private static final long serialVersionUID = 1L;
   }
   
   /**
    * Six booleans in fixed order, then a map of per-key configurations. The flag order in the
    * stream is spatial, temporal, same-resource, dummy, only-selected, highlight-selected.
    */
   static class ConstraintDisplayConfiguration implements Externalizable
   {
    public ConstraintDisplayConfiguration()
    {
      
    }
        
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
       _spatialTypeEnabled = in.readBoolean();
       _temporalTypeEnabled = in.readBoolean();
       _sameResourceTypeEnabled = in.readBoolean();
       _dummyTypeEnabled = in.readBoolean();
       _onlyShowSelectedConstraints = in.readBoolean();
       _highlightSelectedConstraints = in.readBoolean();
       // The map's values are SingleConstraintDisplayConfiguration objects, each of which reads
       // its own three values inside this record.
       _configurations = (Map<String, SingleConstraintDisplayConfiguration>)in.readObject();
    }
    
    public void writeExternal(ObjectOutput out) throws IOException
    {
       out.writeBoolean(_spatialTypeEnabled);
       out.writeBoolean(_temporalTypeEnabled);
       out.writeBoolean(_sameResourceTypeEnabled);
       out.writeBoolean(_dummyTypeEnabled); 
       out.writeBoolean(_onlyShowSelectedConstraints);
       out.writeBoolean(_highlightSelectedConstraints);
       out.writeObject(_configurations);
    }
    
    private boolean _spatialTypeEnabled, _temporalTypeEnabled, _sameResourceTypeEnabled, _dummyTypeEnabled,
                    _onlyShowSelectedConstraints, _highlightSelectedConstraints;
    private Map<String, SingleConstraintDisplayConfiguration> _configurations;
    private static final long serialVersionUID = 8938930839L;
   }
   
   /**
    * A colour, a display string and an enabled flag. The boolean is written last and as a
    * primitive, while the colour and the string may be null.
    */
   static class SingleConstraintDisplayConfiguration implements Externalizable
   {
    public SingleConstraintDisplayConfiguration()
    {
      
    }
        
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
       _color = (Color)in.readObject();
       _displayString = (String)in.readObject();
       _enabled = in.readBoolean();
    }
    
    public void writeExternal(ObjectOutput out) throws IOException
    {
       out.writeObject(_color);
       out.writeObject(_displayString);
       out.writeBoolean(_enabled);
    }
    
    private Color _color;
    private boolean _enabled;
    private String _displayString;
    private static final long serialVersionUID = -21898958590L;
   }
   
   /**
    * Appends two booleans after the complete base layout. Their true initializers run in the
    * no-argument constructor, but readExternal then overwrites them, so those defaults only matter
    * for objects built in code.
    */
   static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration
   {
    public GanttConstraintDisplayConfiguration()
    {
      super();
    }
    
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // The six base flags and the map come first. Reading the two extra booleans before them
        // would take the base's first two flags instead.
        super.readExternal(in);
        _rightAngleLinks = in.readBoolean();
        _intergroupLinksVisible = in.readBoolean();
    }
    
    public void writeExternal(ObjectOutput out) throws IOException
    {
        super.writeExternal(out);
        out.writeBoolean(_rightAngleLinks);
        out.writeBoolean(_intergroupLinksVisible);
    }
    
    private boolean _rightAngleLinks = true;
    private boolean _intergroupLinksVisible = true;
    private static final long serialVersionUID = -1289028392083L;
   }
   
   /**
    * Adds one double, milliseconds per pixel, after the SchedulingPlotState layout. GanttPlotState
    * and SpatialPlotState both build on this layout.
    */
   static class TemporalPlotState extends SchedulingPlotState
   {
       public TemporalPlotState()
       {
           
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
        
       public double msPerPixel;
       private static final long serialVersionUID = 5410140249579880258L;
   }
   
   /**
    * After the temporal layout comes: configuration, y scale, display mode, position map,
    * constraint configuration. Its yScale and _constraintConfiguration are fields of their own,
    * separate from PertPlotState's, because the two classes sit on different branches below
    * SchedulingPlotState.
    */
   static class GanttPlotState extends TemporalPlotState implements Convertible
   {
       public GanttPlotState()
       {
           // This also runs on every deserialization, because Externalizable reading calls this
           // constructor. The object is therefore registered while all its fields still hold their
           // defaults, before readExternal has filled any of them.
           FileConverter_v21_v22.addConvertible(this);
       }
       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           super.readExternal(in);
           
           config = (GanttConfiguration) in.readObject();
           yScale = in.readDouble();
           // DisplayMode is the enum nested in GanttPlotLogic, read by constant name.
           displayMode = (GanttPlotLogic.DisplayMode) in.readObject();
           // Both the key and the value types are left open, so any map read here is accepted
           // unchanged.
           positionMap = (Map<?, ?>)in.readObject();
           _constraintConfiguration = (ConstraintDisplayConfiguration)in.readObject();
       }
       public void writeExternal(ObjectOutput out) throws IOException
       {
           super.writeExternal(out);
           
           out.writeObject(config);
           out.writeDouble(yScale);
           out.writeObject(displayMode);
           out.writeObject(positionMap);
           out.writeObject(_constraintConfiguration);
       }
       public void manipulateSavedInfo() 
       {
       }

        private GanttConfiguration config;
        private double yScale;
        private GanttPlotLogic.DisplayMode displayMode;
        
        private Map<?, ?> positionMap;
        
        public ConstraintDisplayConfiguration _constraintConfiguration;
        
   private static final long serialVersionUID = 8897829471700607294L;
   }
   
   /**
    * HibernateRoot data, then the header list. CombinedSectionDescriptor reuses this exact layout,
    * and CriteriaSectionDescriptor appends one coordinator to it.
    */
   static class GanttSectionDescriptor extends HibernateRoot implements Externalizable
   {
       public GanttSectionDescriptor()
       {
           
       }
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
            
       private List<String> _headers;
   private static final long serialVersionUID = 7104556626730231369L;
   }
   
   /**
    * Adds no fields and inherits both stream methods, so its stream data is identical to
    * GanttSectionDescriptor's, and only the class descriptor tells the two apart.
    */
   static class CombinedSectionDescriptor extends GanttSectionDescriptor implements Externalizable
   {
       public CombinedSectionDescriptor()
       {
           
       }
        
   private static final long serialVersionUID = 7762000859656129666L;
   }
   
   /**
    * Appends one CriteriaCoordinator after the inherited HibernateRoot data and header list.
    */
   static class CriteriaSectionDescriptor extends GanttSectionDescriptor implements Externalizable
   {
       public CriteriaSectionDescriptor()
       {
           
       }
       
       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           super.readExternal(in);

           _criteria = (CriteriaCoordinator) in.readObject();
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           super.writeExternal(out);

           out.writeObject(_criteria);
       }

        private CriteriaCoordinator _criteria;
   private static final long serialVersionUID = 5720800093765070227L;
   }
   
   /**
    * Writes eight values after HibernateRoot's data. The three summary and combined booleans sit
    * between object records, so moving any one of them shifts where every later record is
    * expected.
    */
   static class GanttConfiguration extends HibernateRoot implements Externalizable
   {
       public GanttConfiguration()
       {
           
       }
       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           super.readExternal(in);
           
           _name           = (String) in.readObject();
           _sections       = (List<GanttSectionDescriptor>) in.readObject();
           _combined       = in.readBoolean();
           _showFullSummary = in.readBoolean();
           _showConditionalSummaries = in.readBoolean();
           _conditionalSummaries = (List<CriteriaCoordinator>) in.readObject();
           _cascadeSummaries = in.readBoolean();
           // SummarizedJobDisplayMode is the imported Gantt logic type, read by its own
           // serialization.
           _summarizedDisplayMode = (SummarizedJobDisplayMode) in.readObject();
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
       
       public String _name;
       /**
        * _savedSections and _userName are not written by writeExternal, so after a read they are
        * null whatever they held when the object was saved.
        */
       public List<GanttSectionDescriptor> _sections = null,
                                           _savedSections = null;
       public boolean _combined = false;
       public boolean _showFullSummary;
       public boolean _showConditionalSummaries;
       public List<CriteriaCoordinator> _conditionalSummaries;
       public boolean _cascadeSummaries;
       public SummarizedJobDisplayMode _summarizedDisplayMode;
       public String _userName;
       
   private static final long serialVersionUID = -8934890340893453783L;
   }
   
   /**
    * The offset is a boxed Double written as an object, so a missing offset survives as null
    * rather than becoming 0.0.
    */
   static class GanttAxisLocation implements Externalizable
   {
        public GanttAxisLocation()
        {
            
        }
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            _position = (StripePosition) in.readObject();
            _offset   = (Double) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_position);
            out.writeObject(_offset);
        }    
        
        StripePosition _position;
        Double _offset;
   private static final long serialVersionUID = 1L;
   }
   
   /**
    * A section descriptor plus an int array. The array is written as one object that carries its
    * own length, so arrays of any length, including empty ones, round-trip unchanged.
    */
   static class StripePosition implements Externalizable
   {
        public StripePosition()
        {
            
        }
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            // The section descriptor is read polymorphically, so this may come back as a combined
            // or criteria descriptor.
            _sectionDesc   = (GanttSectionDescriptor) in.readObject();
            _positionInSection = (int[]) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_sectionDesc);
            out.writeObject(_positionInSection);
        }

        private GanttSectionDescriptor _sectionDesc;
        private int[] _positionInSection;
   private static final long serialVersionUID = 1L;
   }
   
   /**
    * Appends three link flags after the split tab layout. All three default to false for objects
    * made in code, and reading overwrites them.
    */
   static class SplitPlotState extends SplitAuroraTabState
   {
       public SplitPlotState()
       {
           
       }
       public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException
       {
           super.readExternal(in);
           
           _linkAxes    = in.readBoolean();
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
    
       public boolean _linkAxes = false, _linkCriteria = false, _linkSelection = false; 
   private static final long serialVersionUID = 32475984L;
   }
   
   /**
    * The orientation is a raw int that defaults to JSplitPane.VERTICAL_SPLIT. The two child states
    * may be any UIPluginState subclass, so a split can nest another split, and reading recurses
    * through the whole tree.
    */
   static class SplitAuroraTabState extends UIPluginState
   {
       public SplitAuroraTabState()
       {
           
       }

       public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException
       {
           super.readExternal(in);
           
           _orientation = in.readInt();
           // Each child carries its own class descriptor, so reading restores the concrete plot or
           // tab state rather than a bare UIPluginState.
           _topState    = (UIPluginState) in.readObject();
           _bottomState = (UIPluginState) in.readObject();
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           super.writeExternal(out);
           
           out.writeInt(_orientation);
           out.writeObject(_topState);
           out.writeObject(_bottomState);
       }

        public int _orientation = JSplitPane.VERTICAL_SPLIT;
        public UIPluginState _topState = null, _bottomState = null;
   private static final long serialVersionUID = -798237598L;
   }
   
   /**
    * After the temporal layout comes the assignment page, then a y scale double. That y scale is
    * private to this class, and subclasses do not see it.
    */
   static class SpatialPlotState extends TemporalPlotState implements Convertible
   {
       public SpatialPlotState()
       {
           // Subclasses inherit this call, so a HistogramPlotState or ErgonomicPlotState reaches
           // addConvertible here and again from HistogramPlotState's own constructor.
           FileConverter_v21_v22.addConvertible(this);
       }

       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           super.readExternal(in);
           // The page may be an ErgonomicAssignmentPage, in which case its extra cross-reference
           // group is read as part of this same object record.
           page = (AssignmentPage)in.readObject();
           yScale = in.readDouble();
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           super.writeExternal(out);
           out.writeObject(page);
           out.writeDouble(yScale);
       }
       
    public void manipulateSavedInfo() 
    {
    }
    

        public AssignmentPage page;
        private double yScale;
   private static final long serialVersionUID = -2695808200712374158L;
   }
   
   /**
    * A name and a group list. Because groups are read polymorphically, the list may mix plain,
    * histogram and ergonomic groups.
    */
   static class AssignmentPage implements Externalizable
   {
        public AssignmentPage()
        {
            
        }
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_name);
            out.writeObject(_groups);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _name = (String)in.readObject();
            _groups = (List<AssignmentGroup>)in.readObject();
        }
        private String _name;
        private List<AssignmentGroup> _groups;
   private static final long serialVersionUID = 6097399630935103105L;
   }
   
   /**
    * Stream: the element group, start and pixel size as ints, then the specified size as a double.
    */
   static class AssignmentGroup implements Externalizable
   {
        public AssignmentGroup()
        {
            
        }

        /**
         * Copies the four values from the model. The element group is the same object as the
         * model's, not a copy, so changes to it show through both groups.
         */
        public AssignmentGroup(AssignmentGroup model) 
        {
            this._elementGroup = model._elementGroup;
            this._start        = model._start;
            this._pixelSize    = model._pixelSize;
            this._specifiedSize= model._specifiedSize;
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
            _elementGroup = (NamedElementGroup)in.readObject();
            _start = in.readInt();
            _pixelSize = in.readInt();
            _specifiedSize = in.readDouble();
        }
        
        private NamedElementGroup _elementGroup;
        private int _start, _pixelSize;
        private double _specifiedSize;
   private static final long serialVersionUID = 8431265359200160227L;
   }
   
   /**
    * Overrides only to delegate, so its stream data matches AssignmentGroup's exactly, and only
    * the class descriptor distinguishes it.
    */
   static class HistogramAssignmentGroup extends AssignmentGroup
   {
        public HistogramAssignmentGroup()
        {
            
        }
        
        public HistogramAssignmentGroup(AssignmentGroup model)
        {
            super(model);
        }
        
        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
        }
        
   private static final long serialVersionUID = 7833968571813575114L;
   }
   
   /**
    * Appends a cross-reference group after the page's name and groups. That group in turn holds a
    * page, which can make a cycle back to this one.
    */
   static class ErgonomicAssignmentPage extends AssignmentPage
   {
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
        
        private ErgonomicAssignmentGroup crossReferenceGroup;
   private static final long serialVersionUID = -2082453060317546804L;
   }
   
   /**
    * Appends its page after the group layout. If that page is the one already being read, the
    * stream holds a back-reference, and this read returns the partly filled page.
    */
   static class ErgonomicAssignmentGroup extends AssignmentGroup
   {
       public ErgonomicAssignmentGroup()
       {
           
       }
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            this.page = (ErgonomicAssignmentPage)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(page);
        }

        private ErgonomicAssignmentPage page;
   private static final long serialVersionUID = -5945975910200877387L;
   }
   
   /**
    * A name and an ordered list of representatives.
    */
   static class NamedElementGroup implements Externalizable
   {
        public NamedElementGroup()
        {
            
        }
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _name   = (String) in.readObject();
            _representatives = (List<ElementRepresentative>) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_name);
            out.writeObject(_representatives);
        }
        
        private String _name;
        private List<ElementRepresentative> _representatives;
   private static final long serialVersionUID = -5766594176675720538L;
   }


   /**
    * Identifier, descriptive name and element type, written in that order.
    */
   static class ElementRepresentative implements Externalizable
   {
        public ElementRepresentative()
        {
            
        }
        /**
         * Builds a representative from a live element. The value of the element's unique name
         * becomes the new Identifier's int, and the descriptive name and element type are taken
         * from their getters.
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
            _id   = (Identifier) in.readObject();
            _name = (String) in.readObject();
            _type = (String) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_id);
            out.writeObject(_name);
            out.writeObject(_type);
        }
        
        private Identifier _id;
        private String _name, _type;
   private static final long serialVersionUID = -23890839083903L;
   }
   
   /**
    * Appends the granularity and binning functions after the spatial layout. Both slots are plain
    * Objects, so whatever class the stream names is restored, with no cast to check it.
    */
   static class HistogramPlotState extends SpatialPlotState implements Convertible
   {
       public HistogramPlotState()
       {
           FileConverter_v21_v22.addConvertible(this);
       }
       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           super.readExternal(in);

           granularityFunction = in.readObject();
           binningFunction     = in.readObject();
       }
       public void writeExternal(ObjectOutput out) throws IOException
       {
           super.writeExternal(out);

           out.writeObject(granularityFunction);
           out.writeObject(binningFunction);
       }
       
       /**
        * Runs SpatialPlotState's version of the hook.
        */
       public void manipulateSavedInfo()
       {
        super.manipulateSavedInfo();
       }
    
        public Object granularityFunction;
        public Object binningFunction;
   private static final long serialVersionUID = 4231752076149233400L;
   }
   
   /**
    * Adds a translation function. Its full stream order is: class name, tab title, criteria, label
    * manager, definition, markup, legend, ms per pixel, page, y scale, granularity, binning,
    * translation.
    */
   static class ErgonomicPlotState extends HistogramPlotState
   {
       public ErgonomicPlotState()
       {
           
       }

       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           super.readExternal(in);
           
           translationFunction = in.readObject();
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           super.writeExternal(out);
           
           out.writeObject(translationFunction);
       }
       
        public Object translationFunction;
   private static final long serialVersionUID = 7623394643040032518L;
   }
   
   /**
    * Adds no fields or stream methods, so it serializes exactly as HibernateRoot does. The weekly,
    * monthly, yearly and sum classes below do the same, and only their class descriptors differ.
    */
   static class DailyTranslationFunction extends HibernateRoot
   {
       public DailyTranslationFunction()
       {
           
       }
   private static final long serialVersionUID = -7913119734003589855L;
   }
   
   static class WeeklyTranslationFunction extends HibernateRoot
   {
       public WeeklyTranslationFunction()
       {
           
       }
   private static final long serialVersionUID = -3530905242899917127L;
   }
   
   static class MonthlyTranslationFunction extends HibernateRoot
   {
       public MonthlyTranslationFunction()
       {
           
       }
   private static final long serialVersionUID = 814144445366242129L;
   }
   
   static class YearlyTranslationFunction extends HibernateRoot
   {
       public YearlyTranslationFunction()
       {
           
       }
   private static final long serialVersionUID = -7347517161834962810L;
   }
   
   static class SumFunction extends HibernateRoot
   {
       public SumFunction()
       {
           
       }
   private static final long serialVersionUID = 6825472524763858964L;
   }
   
   /**
    * After the two plugin strings come: the editor preferences, the element-type string, the
    * instance flag, and a map from String keys to CriteriaCoordinator.
    */
   static class TabularEditorState extends UIPluginState
{
       public TabularEditorState()
       {
           
       }
       
       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           super.readExternal(in);
           
           preferences = (TabularEditorPreferences) in.readObject();
           elType      = (String)in.readObject();
           // The only primitive in this layout. It sits between two object records, so the read
           // must stay between the elType and coordinatorMap reads.
           instance    = in.readBoolean();
           coordinatorMap = (Map<String, CriteriaCoordinator>) in.readObject();
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           super.writeExternal(out);
           
           out.writeObject(preferences);
           out.writeObject(elType);
           out.writeBoolean(instance);
           out.writeObject(coordinatorMap);
       }
    
    TabularEditorPreferences preferences;
    String elType;
    boolean instance;
    Map<String, CriteriaCoordinator> coordinatorMap;
   private static final long serialVersionUID = -2541343454144247072L;
}
   
   /**
    * HibernateRoot data, then the DateFormat, the type-to-field map and three booleans. The
    * DateFormat is written as whatever concrete DateFormat subclass it is.
    */
   static class StringParserPreferences extends HibernateRoot implements Externalizable
{
    
    public StringParserPreferences()
    {
        
    }
    
    public void writeExternal(ObjectOutput out) throws IOException
    {
        super.writeExternal(out);
        out.writeObject(df);
        out.writeObject(typeFieldMap);
        out.writeBoolean(detailedNeighbors);
        out.writeBoolean(detailedRequirements);
        out.writeBoolean(explodeResourceSets);
    }

    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException
    {
        super.readExternal(in);
        df = (DateFormat) in.readObject();
        typeFieldMap = (Map<String, String>) in.readObject();
        detailedNeighbors = in.readBoolean();
        detailedRequirements = in.readBoolean();
        explodeResourceSets = in.readBoolean();
    }
    
    private DateFormat df;
    private Map<String, String> typeFieldMap;
    private boolean detailedNeighbors;
    private boolean detailedRequirements;
    private boolean explodeResourceSets;
   private static final long serialVersionUID = 5706993385187607710L;
}
   
   /**
    * Appends the column map and a name after the string-parser layout. Each map value is a
    * HibernateListWrapper holding ColumnDefinition objects.
    */
   static class TabularEditorPreferences extends StringParserPreferences implements Externalizable
{

    public TabularEditorPreferences()
    {
        
    }
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        
        // The wrapper class comes from the database package, so the way it stores its
        // ColumnDefinition list follows that class's own serialization.
        columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>) in.readObject();
        name = (String)in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        super.writeExternal(out);
        out.writeObject(columnMap);
        out.writeObject(name);
    }
    
    private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
    private String name;
   private static final long serialVersionUID = 546542L;
}
    /**
     * A name and a rule list after HibernateRoot's data. Each rule carries a CriteriaModel; when
     * that is this model, the stream holds a back-reference, so reading yields one shared model.
     */
    static class CriteriaModel extends HibernateRoot implements Externalizable
    {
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
            
            _name  = (String) in.readObject();
            _rules = (List<CriteriaRule>) in.readObject();
        }
        
        private String _name;
        private List<CriteriaRule> _rules;
   private static final long serialVersionUID = 8397288478776667957L;
    }

    /**
     * Transforms, coordinator and owning model, then the name last, after the nested objects.
     */
    static class CriteriaRule extends HibernateRoot implements Externalizable
    {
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


        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException
        {
            super.readExternal(in);

            // Each transform holds a rule reference. When it points at this rule, the read returns
            // this rule, whose _name is not yet set at that moment.
            _transforms = (List<CriteriaTransform>) in.readObject();
            _criteria = (CriteriaCoordinator) in.readObject();
            _model = (CriteriaModel) in.readObject();
            _name = (String) in.readObject();
        }
        
        private List<CriteriaTransform> _transforms;
        private CriteriaCoordinator _criteria;
        private CriteriaModel _model;
        private String _name;
   private static final long serialVersionUID = 9153332787857825987L;
    }
    
    /**
     * Although this class is an ArrayList, only the two fields below are written. Externalizable
     * replaces ArrayList's own serialization, so elements held in the list itself are not in the
     * stream, and a list read back starts empty.
     */
    static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable
    {
        public SynchedCriteriaRuleList()
        {
            
        }

        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException
        {
            _regularList = (List<CriteriaRule>) in.readObject();
            _ruleOne     = (CriteriaRule) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_regularList);
            out.writeObject(_ruleOne);
        }
        
        private List<CriteriaRule> _regularList;
        private CriteriaRule _ruleOne;
   private static final long serialVersionUID = -4307573178973888693L;
    }
    
    /**
     * A transform name, an untyped value and the owning rule. The value may be any serializable
     * object.
     */
    static class CriteriaTransform implements Externalizable
    {
        public CriteriaTransform()
        {
            
        }
        
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException
        {
            _transform = (String) in.readObject();
            _value = in.readObject();
            _rule = (CriteriaRule) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_transform);
            out.writeObject(_value);
            out.writeObject(_rule);
        }

        private String _transform;
        private Object _value;
        private CriteriaRule _rule;
   private static final long serialVersionUID = -4533145966455197576L;
    }
    
   /**
    * HibernateRoot data, then the name and a list of FilterList objects.
    */
   static class CriteriaCoordinator extends HibernateRoot implements Externalizable
   {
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
        
        _name = (String) in.readObject();
        _filterLists = (List<FilterList>) in.readObject();
    }
    
    private String _name;
    private List<FilterList> _filterLists;
   private static final long serialVersionUID = 8112949260501182106L;
   }
   
   /**
    * Elements are cast to BasicFilter from the query package, not to a nested type. The unchecked
    * cast does not inspect any element.
    */
   static class FilterList extends HibernateRoot implements Externalizable
   {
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
        
        _filters = (List<BasicFilter>) in.readObject();
    }
    
    private List<BasicFilter> _filters;
   private static final long serialVersionUID = 1987896590778879449L;
   }
   
   /**
    * The property name, this converter's ElementProperty, the relation enum by constant name, and
    * the active flag as a primitive.
    */
   static class QueryFilter extends HibernateRoot implements Externalizable
   {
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
        _prop = (ElementProperty) in.readObject();
        _relationType = (QueryRelationType) in.readObject();
        _active = in.readBoolean();
    }
    
    private String _propName;
    private ElementProperty _prop;
    private QueryRelationType _relationType;
    private boolean _active;
   private static final long serialVersionUID = 3575893259242154089L;
   }
   
   /**
    * Two strings, type then name.
    */
   static class AuxDescriptor implements Externalizable
   {
       public AuxDescriptor()
       {
           
       }
       
       public void writeExternal(ObjectOutput out) throws IOException
       {
           out.writeObject(type);
           out.writeObject(name);
       }

       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           type = (String)in.readObject();
           name = (String)in.readObject();
       }

        protected String type;
        protected String name;
   private static final long serialVersionUID = -7041563929850474694L;
   }
   
   /**
    * Uses Serializable with private writeObject and readObject hooks instead of Externalizable.
    * The stream therefore carries only what these hooks write, with no default field data.
    */
   static class Identifier implements Serializable
   {
        public Identifier()
        {
            
        }

        private void writeObject(ObjectOutputStream stream) 
        throws IOException
        {
            // The int is autoboxed and written as one Integer object, so reading must unbox an
            // Integer back.
            stream.writeObject(_id);
        }
        
        private void readObject(ObjectInputStream stream) 
        throws IOException
        {
            try
            {
                // A ClassNotFoundException is printed and swallowed, leaving _id at 0. IOException
                // still propagates to the caller.
                _id = (Integer)stream.readObject();
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    
        protected int _id;
    
        public static final long serialVersionUID = 509729589;
    }
    
    /**
     * Name, type, aggregate flag, untyped value and bit set, in that order. The aggregate flag is
     * the only primitive.
     */
    static class ElementProperty implements Externalizable
    {
        public ElementProperty()
        {
            
        }
        
        /**
         * Takes each attribute from a model ElementProperty through its getters, so the model's
         * data can then be written in this layout.
         */
        public ElementProperty(com.drarator.aurora.model.ElementProperty prop)
        {
            _name =        prop.getName();
            _type =        prop.getType();
            _isAggregate = prop.isAggregate();
            _value =       prop.getValue();
            _bitSet =      prop.getBitSet();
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
            _name        = (String) stream.readObject();
            _type        = (String) stream.readObject();
            _isAggregate = stream.readBoolean();
            _value       = stream.readObject();
            _bitSet      = (BitSet) stream.readObject();
        }
        
        private String _name;
        private String _type;
        private boolean _isAggregate;
        private Object _value;
        private BitSet _bitSet;
    private static final long serialVersionUID = 440734921;
    }

    /**
     * Two values of any type, written as objects. The casts on reading are erased, so the stored
     * types are only checked where a caller uses them.
     */
    static class Pair<T, R> implements Externalizable
    {
        public Pair()
        {
            
        }
        
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(first);
            out.writeObject(second);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            first = (T)in.readObject();
            second = (R)in.readObject();
        }
        
        private T first;
        private R second;
   private static final long serialVersionUID = -8077011947916753062L;
    }
    
    /**
     * Eight object values. The start and end dates are untyped Objects, and the numeric and flag
     * values are boxed, so any of them may be null.
     */
    static class ResourceAssignment implements Externalizable
    {
        public ResourceAssignment()
        {
            
        }
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            // Three of the eight slots are Identifiers, which use the custom Identifier hooks
            // inside their records.
            _resourceId = (Identifier) in.readObject();
            _resourceOptionElementId = (Identifier) in.readObject();
            _startDate = in.readObject();
            _endDate   = in.readObject();
            _quantity  = (Double) in.readObject();
            _offset    = (Double) in.readObject();
            _isSpatial = (Boolean) in.readObject();
            _schedId   = (Identifier) in.readObject();
        }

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

        Object _startDate;
        Object _endDate;
        Boolean _isSpatial;
        Double  _quantity;
        Double  _offset;
        Identifier _resourceId;
        Identifier _resourceOptionElementId;
        Identifier _schedId;
        
    public static final long serialVersionUID = 1138648221L;
    }
    
    /**
     * Holds a session's list of plugin states, and registers itself with addConvertible on every
     * construction, including construction by deserialization.
     */
    static class UIPluginStatePacket extends UIStatePacket implements Convertible
   {
       public UIPluginStatePacket()
       {
           FileConverter_v21_v22.addConvertible(this);
       }
       
       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           // No superclass read comes first, because UIStatePacket contributes no data.
           _stateList = (List<UIPluginState>)in.readObject();
       }
       
       public void writeExternal(ObjectOutput out) throws IOException
       {
           out.writeObject(_stateList);
       }
       
    public void manipulateSavedInfo()
    {
        
    }
    
        private List<UIPluginState> _stateList;
    public static final long serialVersionUID = -3846199006249814299L;
   }
    
    /**
     * Wraps one nested plugin state after its own class name and title. The nested state may be
     * any UIPluginState subclass, including another tab.
     */
    static class MainSchedulingTabState extends UIPluginState
   {
       public MainSchedulingTabState()
       {
           
       }
       
       public void writeExternal(ObjectOutput out) throws IOException
       {
           super.writeExternal(out);
           out.writeObject(_pluginState);
       }

       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           super.readExternal(in);
           _pluginState = (UIPluginState)in.readObject();
       }
       
        public UIPluginState _pluginState;
    private static final long serialVersionUID = 3798023L;
   }
    
    /**
     * A packet that holds only a list of criteria coordinators.
     */
    static class EditTabStatePacket extends UIStatePacket
   {
       public EditTabStatePacket()
       {
           
       }

       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           _coords = (List<CriteriaCoordinator>)in.readObject();
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           out.writeObject(_coords);
       }
       
       private List<CriteriaCoordinator> _coords;
    public static final long serialVersionUID = 2509748528488958036L;
   }
    /**
     * A packet that holds a single import request.
     */
    @SuppressWarnings("unused")
    static class CmadImportStatePacket extends UIStatePacket
   {
       public CmadImportStatePacket()
       {
           
       }

       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           _importRequest = (CmadTaskImportRequest)in.readObject();
       }

       public void writeExternal(ObjectOutput out) throws IOException
       {
           out.writeObject(_importRequest);
       }
       
       private CmadTaskImportRequest _importRequest;
    public static final long serialVersionUID = 9194457745430403395L;
   }
    
    /**
     * Fifteen values: program, line number, duration-calculation line number, model, gap-bridge
     * mode as an int, the auto-create flag, the station, target, method and position lists, the
     * persistent-position requests, the attributes, the single-import flag, the job number and the
     * duration-calculation plan.
     */
    static class CmadTaskImportRequest implements Externalizable
   {
       public CmadTaskImportRequest()
       {
           
       }
       
       public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
       {
           _program    = (String)in.readObject();
           // The line numbers and the plan are boxed Integers written as objects, so null
           // survives. The gap-bridge mode is a primitive int and cannot be null.
           _lineNumber = (Integer)in.readObject();
           _durCalcLineNumber = (Integer)in.readObject();
           _model      = (String)in.readObject();
           _gapBridgeMode = in.readInt();
           _autoCreateJobs = in.readBoolean();
           _selectedStations = (List<Integer>)in.readObject();
           _targetStations   = (List<Integer>)in.readObject();
           _durCalMethods    = (List<Integer>)in.readObject();
           _selectedPositions = (List<String>)in.readObject();
           // Each entry is a ControlCodeRequest from this converter, whose layout is one int
           // followed by two objects.
           _selectedPersistentPositions = (List<ControlCodeRequest>)in.readObject();
           // CmadJobAttribute is the imported job-import type, so its entries follow that type's
           // own serialization.
           _selectedAttributes = (List<CmadJobAttribute>)in.readObject();
           _singleIpImport     = in.readBoolean();
           _specificJobNumber  = (String)in.readObject();
           _specificDurCalcPlan = (Integer) in.readObject();
       }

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
       private String  _specificJobNumber;
       private Integer _specificDurCalcPlan;
    public static final long serialVersionUID = 3322967811076033524L;
   }
    
    /**
     * One map from String keys to untyped values.
     */
    static class DefaultDefinitions implements Externalizable
    {
        public DefaultDefinitions()
        {
            
        }

        public void writeExternal(ObjectOutput stream) throws IOException
        {
            stream.writeObject(_configurationData);
        }
        
        public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
        {
            _configurationData = (Map<String, Object>)stream.readObject();
        }

        private Map<String, Object> _configurationData;
    static final long serialVersionUID = -4080804465491699148L;
    }
    
    /**
     * One PropertyMap. BroadcastingScheduleDefinition and DefaultPlotDefinition add no data and
     * reuse this layout.
     */
    static class DefaultScheduleDefinition implements Externalizable
    {
        public DefaultScheduleDefinition()
        {
            
        }
        
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _propertyMap = (PropertyMap)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_propertyMap);
        }
        
        protected PropertyMap _propertyMap;
        static final long serialVersionUID = -4289520412110294516L;
    }
    
    /**
     * Inherits both stream methods unchanged, so only its class descriptor differs from its
     * parent's.
     */
    static class BroadcastingScheduleDefinition extends DefaultScheduleDefinition
    {
        public BroadcastingScheduleDefinition()
        {
            
        }
        
    static final long serialVersionUID = 2238345477298932217L;
    }
    
    static class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements PlotDefinitionProperties
    {
        public DefaultPlotDefinition()
        {
            
        }
        
        
    static final long serialVersionUID = -6615425892661366244L;
    }
    
    /**
     * One map from String keys to this converter's ElementProperty. LinkedPropertyMap reuses this
     * layout with no additions.
     */
    static class PropertyMap implements Externalizable
    {
        public PropertyMap()
        {
            
        }
        
        public void writeExternal(ObjectOutput stream) throws IOException
        {
            stream.writeObject(_properties);
        }
        
        public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
        {
            _properties = (Map<String, ElementProperty>)stream.readObject();
        }

        Map<String, ElementProperty> _properties;
        public static final long serialVersionUID = 1972854960;
    }
    
    static class LinkedPropertyMap extends PropertyMap
    {
        public LinkedPropertyMap()
        {
            
        }
    private static final long serialVersionUID = 1;
    }
    
    /**
     * Column name, property name, desired index as an int, category, then the enabled flag.
     * _desiredIndex defaults to -1 for objects made in code, but reading overwrites it with the
     * stored int.
     */
    static class ColumnDefinition implements Externalizable, Cloneable
{
    public ColumnDefinition()
    {  
        
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        _columnName       = (String)in.readObject();
        _propertyName     = (String)in.readObject();
        _desiredIndex     = in.readInt();
        _propertyCategory = (String)in.readObject();
        _enabled          = in.readBoolean();
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(_columnName);
        out.writeObject(_propertyName);
        out.writeInt(_desiredIndex);
        out.writeObject(_propertyCategory);
        out.writeBoolean(_enabled);
    }

    private String _columnName;
    private String _propertyName;
    private int _desiredIndex = -1;
    private String _propertyCategory;
    private boolean _enabled;
    
    /**
     * writeExternal does not write this field, so after a read _id is null. The transient keyword
     * has no effect on an Externalizable class, whose methods alone decide what goes into the
     * stream.
     */
    private transient Long _id;
    private static final long serialVersionUID = 8974562L;
}
}
