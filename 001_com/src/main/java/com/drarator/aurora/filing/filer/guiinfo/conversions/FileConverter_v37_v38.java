/*
 * Reads and rewrites saved GUI, plot, preference, criteria and import-request data. Most nested
 * classes are bound by a @ConvertedClass annotation to a class name recorded in saved streams.
 * Each implements readExternal and writeExternal, or default serialization, with the exact field
 * order that name uses. Subclasses read and write their parent's fields first and then add their
 * own, so a plot or tab state is read as one chain of calls from the HibernateRoot or
 * UIPluginState base down. Types that implement Convertible are passed to
 * FileConverter.addConvertible and supply manipulateSavedInfo, which some plot definitions and
 * plot states use to add default properties that are missing. augmentNameMappings adds one extra
 * saved name for the split tab state, so that two spellings of that class both read into the same
 * nested class.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.conversions.ConvertedClass;
import com.drarator.aurora.filing.filer.conversions.ConvertedCurrentVersion;
import com.drarator.aurora.filing.filer.conversions.ConvertedPreviousVersion;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.filing.filer.conversions.NameMap;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinitionProperties;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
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
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * The nested classes use helpers that come from the FileConverter base: addConvertible,
 * addToConversionName and the current name map (_currentNameMap) that the exception-safe partition
 * helpers take as an argument.
 */
public class FileConverter_v37_v38 extends FileConverter
{
    /**
     * The stream holds one int followed by two objects, in the same order on read and write.
     * Reordering these calls would misread every stream already written with this layout.
     */
    @ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest") 
    static class ControlCodeRequest implements Externalizable
    {
        /**
         * Java writes enum constants by name, not by ordinal. Renaming NONE, ALL or SELECT would
         * leave stored values unresolvable, while reordering the constants would not affect saved
         * data.
         */
        public enum PosOption { NONE, ALL, SELECT };
        private int _controlCodeName;
        private List<PersistentPosition> _selPositions;
        private PosOption _selectedOption;
        /**
         * This value must equal the one recorded in saved streams for the bound class name. If it
         * differs, reading throws InvalidClassException before readExternal is ever reached.
         */
        private static final long serialVersionUID = -792862783022647397L;

        /**
         * Externalizable reading builds the object through this public no-argument constructor and
         * only then calls readExternal, so no field has its stream value at construction time.
         */
        public ControlCodeRequest() { }
        
        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            // The code is read with readInt to match the writeInt in writeExternal. Using
            // readObject here would consume the wrong bytes and misalign every later field.
            _controlCodeName = in.readInt();
            _selPositions = (List<PersistentPosition>) in.readObject();
            _selectedOption = (PosOption) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeInt(_controlCodeName);
            out.writeObject(_selPositions);
            out.writeObject(_selectedOption);
        }
    }
        
    /**
     * A plot definition whose only stream state is the property map held in
     * DefaultScheduleDefinition. This class adds a copy-based setProperty, a clone that copies the
     * map, and a manipulateSavedInfo hook that fills in spatial-plot defaults when they are
     * absent.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition")
    static class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements PlotDefinitionProperties, Cloneable
    {
    	static final long serialVersionUID =-6615425892661366244L;

    	public DefaultPlotDefinition()
    	{
    		// Every instance is passed to addConvertible here, including instances made by clone
    		// and instances the stream creates. The inherited readExternal passes the instance to
    		// addConvertible again once its map has been read.
    		addConvertible(this);
    	}

    	/**
    	 * Builds a local ElementProperty from the name, type, aggregate flag, value and flags of
    	 * the model property and stores it under its name, replacing any entry with that name. It
    	 * returns the argument, not the stored copy. It needs _propertyMap and its inner map to be
    	 * non-null, which holds only after the map has been read or cloned.
    	 */
    	public com.drarator.aurora.model.ElementProperty setProperty(com.drarator.aurora.model.ElementProperty prop) 
    	{
    		// Only the value reference is copied, so the stored property and the argument share
    		// the same value object.
    		ElementProperty propCopy = new ElementProperty(prop.getName(), prop.getType(), prop.isAggregate(), prop.getValue(), prop.getFlags());
    		_propertyMap._properties.put(prop.getName(),propCopy);
    		return prop;
    	}

    	@Override
    	public DefaultPlotDefinition clone()
    	{
    		// The copy is built with the constructor, so the clone is also passed to
    		// addConvertible, just like a definition read from the stream.
    		DefaultPlotDefinition def = new DefaultPlotDefinition();
    		// A definition whose map is null clones to a definition whose map is also null. There
    		// is no exception here, but a later manipulateSavedInfo on the clone would fail at its
    		// first map lookup.
    		if (_propertyMap!=null)
    		{
    			// PropertyMap.clone builds a new PropertyMap whose inner map comes from
    			// MasterCloner. The clone therefore never holds the same PropertyMap object as the
    			// source.
    			def._propertyMap = _propertyMap.clone();
    		}
    		return def;
    	}
    	
    	@Override
    	public void manipulateSavedInfo()
    	{
    		// Runs the DefaultScheduleDefinition hook first, which is empty here. Keeping the call
    		// means the hook chain stays intact if the base ever gains work.
    		super.manipulateSavedInfo();
            // Requires _propertyMap and its map to be present. If the "plot type" key is missing,
            // the lookup returns null and the method leaves the map untouched.
            ElementProperty plotType = _propertyMap._properties.get("plot type");
            if (plotType != null)
            {
            	// Both tests must pass: the stored value must be a PlotType.SpatialType and the
            	// configured domain must equal the fixed literal. Any other plot type or domain
            	// leaves the map as read.
            	if (plotType._value instanceof PlotType.SpatialType && "Boeing".equals(ConfigObject.DOMAIN))
            	{
            		// Example: if the map holds neither key, it gains "include flow day 0" = TRUE
            		// of type "Boolean" and "manufacturing start day" = 1 of type "Integer". If
            		// "manufacturing start day" is already 3, it stays 3 and only the first key is
            		// added.
            		maybeSetProperty("include flow day 0","Boolean",false,Boolean.TRUE);
            		maybeSetProperty("manufacturing start day","Integer",false,1);
            	}   
            }
    	}
    	
    	/**
    	 * Inserts only when the key is absent and never overwrites a stored value. It uses the
    	 * four-argument ElementProperty constructor, so an added property starts with all flags
    	 * cleared.
    	 */
    	private void maybeSetProperty(String propertyName, String propertyType, boolean isAggregate, Object value)
    	{
    		if (!_propertyMap._properties.containsKey(propertyName))
    		{
    			_propertyMap._properties.put(
    					propertyName,
    					new ElementProperty(propertyName,propertyType,isAggregate,value));
    		}
    	}

    }
    

    /**
     * Holds a name-to-ElementProperty map and writes it as a single object. The inner map is
     * package-visible so that definitions and plot states can read and insert entries directly.
     */
    @ConvertedClass("com.drarator.aurora.model.PropertyMap") static class PropertyMap implements Externalizable, Cloneable
    {
        Map<String, ElementProperty> _properties;
        public static final long serialVersionUID = 1972854960l;

        public PropertyMap() { }

        public void writeExternal(java.io.ObjectOutput stream) throws IOException
        {
            stream.writeObject(_properties);
        }

        public void readExternal(java.io.ObjectInput stream) throws IOException, ClassNotFoundException
        {
            // The cast is unchecked, so wrong element types show up only when entries are used. A
            // null map in the stream stays null, and later direct lookups on it would throw
            // NullPointerException.
            _properties = (Map<String,ElementProperty>) stream.readObject();
        }

        @Override
        public PropertyMap clone()
        {
            // The new PropertyMap is built empty; its map is filled only when the source has one.
            PropertyMap propMap = new PropertyMap();
            if (_properties != null)
            {
                // MasterCloner.clone supplies the map for the copy, so later inserts into the copy
                // do not land in the source's map object.
                propMap._properties = MasterCloner.clone(_properties);
            }
            return propMap;
        }
    }

    /**
     * Java writes enum constants by their names. Each name below must match a name stored in saved
     * data: adding constants leaves old data readable, but renaming or removing one makes stored
     * values fail to resolve when read.
     */
    @ConvertedClass("com.drarator.aurora.ui.view.query.QueryRelationType") enum QueryRelationType {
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
    };
    
    /**
     * Calls the base first so its mappings stay in place, then adds one more saved class name for
     * the split tab state. That name differs from the one on SplitAuroraTabState's annotation by
     * the package segment, so both spellings resolve to the same nested class.
     */
    public void augmentNameMappings(NameMap nameMap)
    {
        super.augmentNameMappings(nameMap);
        // The target is the binary name of the nested class. The '$' separator is how Java names a
        // nested class at run time, which is why the name is built with '$' and not with a dot.
        addToConversionName(nameMap,"com.drarator.aurora.ui.plugins.SplitAuroraTabState","com.drarator.aurora.filing.filer.guiinfo.conversions." +
                "FileConverter_v37_v38$SplitAuroraTabState");
    }
    
    /**
     * Metadata about a saved file: description, status, type, attributes, save details, counts and
     * batch times. The stream order differs from the order the fields are declared in; only the
     * order in the two methods below matters for reading.
     */
    @ConvertedClass("com.drarator.aurora.filing.filer.FileInfo") static class FileInfo implements Externalizable 
    {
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
        /**
         * The keys are Pair objects. Pair defines neither equals nor hashCode, so keys in this map
         * compare by identity, and a newly built Pair will not find an existing entry.
         */
        private Map<Pair<Integer,Integer>,Set<String>> _controlStationLineNumbers;
        private String _program;
        private Map<Pair<Integer,Integer>, ShaiCalendar> _batchCreateModTimes;
        private Map<Pair<Integer,Integer>, ShaiCalendar> _batchUpdateModTimes;
        private String _timeZone;
        private List<Pair<String,String>> _modelAttributes;
        
        public FileInfo()
        {
            super();
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            // Sixteen objects are read in this order: description, status, type, model attributes,
            // last-saved time, by, by-id, time zone, scheduled, flow time, job count, resource
            // count, line numbers, program, then the create and update batch maps. writeExternal
            // must emit the same sequence.
            _description = (String) in.readObject();
            _fileStatus = (String) in.readObject();
            _fileType = (String) in.readObject();
            _modelAttributes = (List<Pair<String, String>>) in.readObject();
            _lastSavedTime = (Date) in.readObject();
            _lastSavedBy = (String) in.readObject();
            _lastSavedById = (String) in.readObject();
            _timeZone = (String) in.readObject();
            _scheduled = (Boolean) in.readObject();
            _flowTime = (Integer) in.readObject();
            _jobCount = (Integer) in.readObject();
            _resourceCount = (Integer) in.readObject();
            _controlStationLineNumbers = (Map<Pair<Integer, Integer>, Set<String>>) in.readObject();
            _program = (String) in.readObject();
            _batchCreateModTimes = (Map<Pair<Integer,Integer>, ShaiCalendar>) in.readObject();
            _batchUpdateModTimes = (Map<Pair<Integer,Integer>, ShaiCalendar>) in.readObject();
        }

        /**
         * Emits the sixteen objects in exactly the order readExternal consumes them. Because
         * ModelInfo appends after these, adding a field here would shift every subclass's data as
         * well.
         */
        public void writeExternal(ObjectOutput stream) throws IOException
        {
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
     * Extends FileInfo's stream: the sixteen FileInfo objects come first, then name, modelId,
     * idDispenserCounter and currentUsers. Because read and write both call super first, the base
     * data always precedes the subclass data.
     */
    @ConvertedClass("com.drarator.aurora.database.ModelInfo") static class ModelInfo extends FileInfo
    {
        private static final long serialVersionUID = -5513771332751214725L;
        
        private Long modelId;
        private String name;
        private Integer idDispenserCounter;
        private List<String> currentUsers;
        
        public ModelInfo()
        {
            super();
        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            // Writes name before modelId, even though modelId is declared first. readExternal
            // follows the same order.
            super.writeExternal(out);
            out.writeObject(name);
            out.writeObject(modelId);
            out.writeObject(idDispenserCounter);
            out.writeObject(currentUsers);
        }

        public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException 
        {
            // The parent fields must be consumed first, because they sit at the front of this
            // object's data in the stream.
            super.readExternal(in);
            name = (String) in.readObject();
            modelId = (Long) in.readObject();
            idDispenserCounter = (Integer) in.readObject();
            currentUsers = (List<String>) in.readObject();
        }

    }
    
    /**
     * Stores three preference groups as objects in the order selected, passive, analysis. Each
     * group has its own Externalizable layout, defined below.
     */
    @ConvertedClass("com.drarator.aurora.util.preferences.UserPreferences") static class UserPreferences implements Externalizable
    {
        private static final long serialVersionUID = -1589661450186064948L;
        private SelectedPreferences selectedPrefs;
        private PassivePreferences passivePrefs;
        private AnalysisPreferences analysisPrefs;

        public UserPreferences()
        {
            super();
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
     * The stream holds two I/O strategy objects, two ints and one boolean, in that order. The
     * primitives use the typed writeInt and writeBoolean calls, so they must be read back with
     * readInt and readBoolean.
     */
    @ConvertedClass("com.drarator.aurora.util.preferences.SelectedPreferences") static class SelectedPreferences
            implements Externalizable
    {
        private static final long serialVersionUID = 299345328643993672L;
        
        // Preferred I/O strategies for the program.
        private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
        /**
         * The load source is the second object in the stream, right after the save destination.
         */
        private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;
        
        /**
         * Written with writeInt and read with readInt. Its value range and units are not
         * constrained in this class.
         */
        private int schedulingProgressFrequency;
        
        private int schedulingUpdateFrequency;
        
        private boolean capacityEditorCalendric;
        
        public SelectedPreferences()
        {
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(saveDestination);
            out.writeObject(loadSource);
            out.writeInt(schedulingProgressFrequency);
            out.writeInt(schedulingUpdateFrequency);
            out.writeBoolean(capacityEditorCalendric);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
            loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
            schedulingProgressFrequency = in.readInt();
            schedulingUpdateFrequency = in.readInt();
            capacityEditorCalendric = in.readBoolean();
        }
    }
    
    /**
     * The stream holds recent files, default directories, window bounds and the maximized flag, in
     * that order. The directories come before the bounds even though they are declared after them.
     */
    @ConvertedClass("com.drarator.aurora.util.preferences.PassivePreferences") static class PassivePreferences
            implements Externalizable
    {
        private static final long serialVersionUID = -8006836360296418516L;
        
        private List<RecentFile> _recentFiles;
        private Rectangle _windowBounds;
        private boolean _maximized;
        
        
        /**
         * This empty map exists only until readExternal runs. The read replaces it with whatever
         * the stream holds, which can be null.
         */
        private Map<String,String> _defaultDirectories = Maps.newHashMap();
        
        
        public PassivePreferences()
        {
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_recentFiles);
            out.writeObject(_defaultDirectories);
            out.writeObject(_windowBounds);
            out.writeBoolean(_maximized);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _recentFiles = (List<RecentFile>) in.readObject();
            _defaultDirectories = (Map<String,String>) in.readObject();
            _windowBounds = (Rectangle) in.readObject();
            _maximized = in.readBoolean();
        }
    }
    
    /**
     * Has no data of its own: both methods are empty, so the stream records only the class and
     * nothing for readExternal to consume.
     */
    @ConvertedClass("com.drarator.aurora.util.preferences.AnalysisPreferences") static class AnalysisPreferences
            implements Externalizable
    {
        private static final long serialVersionUID = 1L;

        public AnalysisPreferences() { }

        public void writeExternal(ObjectOutput out) throws IOException { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException { }
    }
    
    /**
     * Uses default serialization rather than Externalizable, so the field names and types
     * themselves are the stream contract. Renaming _fileName or _strategy would make saved values
     * fail to land in these fields.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.RecentFile") static class RecentFile implements Serializable
    {
        private static final long serialVersionUID = 5117906655823120L;

        private String _fileName;
        private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;
        
        public RecentFile()
        {
        }
    }


    /**
     * Holds print attributes and a service name. The attribute set goes through the exception-safe
     * partition helpers with the current name map, while the service name follows as a plain
     * object.
     */
    @ConvertedClass("com.drarator.aurora.ui.printing.PrinterSettings") static class PrinterSettings implements Externalizable
    {
        private static final long serialVersionUID = 1L;
        PrintRequestAttributeSet _printAttributes = null;
        String _printServiceName = null;

        public PrinterSettings() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            // The attributes are written through the partition helper, and the plain service name
            // follows it. readExternal reads the two in the same order.
            AuroraUtil.writeToExceptionSafePartition(out, _printAttributes,_currentNameMap);
            out.writeObject(_printServiceName);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            // A local list is handed to the helper so that any Throwable it gathers can be printed
            // here. After the printing, reading carries on to the service name.
            List<Throwable> caughtExceptions = new ArrayList<Throwable>();
            _printAttributes = (PrintRequestAttributeSet)AuroraUtil.readFromExceptionSafePartition(in,_currentNameMap,caughtExceptions);
            for (Throwable exc:caughtExceptions)
            {
                exc.printStackTrace();
            }
            _printServiceName = (String) in.readObject();
        }
    }


    /**
     * A state packet whose stream holds only its printer settings. It does not call the
     * UIStatePacket/HibernateRoot methods, so no id is written or read for it.
     */
    @ConvertedClass("com.drarator.aurora.ui.printing.PrinterSettingsStatePacket") static class PrinterSettingsStatePacket extends UIStatePacket
    {
        private static final long serialVersionUID = 3584330431765400510L;
        private PrinterSettings _defaultPrinterSettings;

        public PrinterSettingsStatePacket() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _defaultPrinterSettings = (PrinterSettings) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_defaultPrinterSettings);
        }
    }    
    
	/**
	 * Reads the HibernateRoot id, the name, the user name, a packet count and then that many
	 * packets. Each packet is framed by the exception-safe partition helpers, and the read side
	 * mirrors the write side step by step.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.UISessionState") static class UISessionState extends HibernateRoot implements Externalizable
	{
	    private static final long serialVersionUID = -7310059376976808227L;
	    /**
	     * The list is final and readExternal only appends to it. A freshly constructed instance
	     * starts empty, so after reading it holds exactly as many packets as the count said.
	     */
	    private final List<UIStatePacket> _sessionPackets = new ArrayList<UIStatePacket>();
	    private String _name;
	    private String _userName;
	    
	    public UISessionState() { }
	    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	    {
	        super.readExternal(in);
	        _name = (String) in.readObject();
	        _userName = (String) in.readObject();
	        // The count written by writeExternal drives the loop. For example, 3 means three
	        // partition reads and three appended packets, while 0 leaves the list empty and reads
	        // nothing more.
	        int sessionPacketsSize = in.readInt();
	        List<Throwable> caughtExceptions = Lists.newArrayList();
	        for (int i = 0; i < sessionPacketsSize; i++)
	        {
	            // Whatever the helper returns is cast to UIStatePacket and appended, so list
	            // positions match the order the packets were written in. The helper also receives
	            // caughtExceptions to collect failures in.
	            UIStatePacket packet = (UIStatePacket) AuroraUtil.readFromExceptionSafePartition(in,_currentNameMap,caughtExceptions);
	            _sessionPackets.add(packet);	            
	        }
	        // Collected Throwables are printed only after every packet has been read, so a failure
	        // is reported but does not stop the loop.
	        for (Throwable caught:caughtExceptions)
	        {
	            caught.printStackTrace();
	        }
	    }
	
	    public void writeExternal(ObjectOutput out) throws IOException
	    {
	        super.writeExternal(out);
	        out.writeObject(_name);
	        out.writeObject(_userName);
	        // The size is written before the packets so the reader knows how many partition reads
	        // to make.
	        out.writeInt(_sessionPackets.size());
	        for (UIStatePacket packet:_sessionPackets)
	        {
	            AuroraUtil.writeToExceptionSafePartition(out, packet, _currentNameMap);
	        }
	    }
	
	}

	
	
    /**
     * Per-activity GUI data: an element representative, a list of point entries and a list of
     * polyline entries, written as three objects in that order.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData")
    static class PersistentGuiActivityData implements Externalizable
    {
        private static final long serialVersionUID = -5150861440018658538L;


        ElementRepresentative id;
        List<PointEntry> points;
        List<PolylineEntry> polylines;
        
        public PersistentGuiActivityData()
        {
            
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(id);
            out.writeObject(points);
            out.writeObject(polylines);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            id = (ElementRepresentative) in.readObject();
            points = (List<PointEntry>) in.readObject();
            polylines = (List<PolylineEntry>) in.readObject();
        }
    }
        
    /**
     * Holds a qualifier of any serializable type and a coordinate array. The array length is not
     * fixed by this class.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PointEntry") static class PointEntry implements Externalizable
    {
        private final static long serialVersionUID = 8398902820982l;
        
        public Object _qualifier;
        public double[] _point;

        public PointEntry() {}
        
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_qualifier);
            out.writeObject(_point);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
             _qualifier = in.readObject();
             _point = (double[]) in.readObject();
        }
    }

    /**
     * The stream order is source qualifier, target representative, target qualifier, then
     * polyline. This differs from the declaration order, and both methods follow the stream order.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry") static class PolylineEntry implements Externalizable
    {
        private static final long serialVersionUID = -32837370398379l;
        private ElementRepresentative _targetRep;
        private Object _sourceQualifier;
        private Polyline _polyline;
        private Object _targetQualifier;

        public PolylineEntry() {}
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _sourceQualifier = in.readObject();
            _targetRep = (ElementRepresentative) in.readObject();
            _targetQualifier = in.readObject();
            _polyline = (Polyline) in.readObject();
        }
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_sourceQualifier);
            out.writeObject(_targetRep);
            out.writeObject(_targetQualifier);
            out.writeObject(_polyline);
        }
    }
    
    /**
     * Stores its points as two parallel coordinate arrays instead of a list of Point2D objects, so
     * the saved form depends only on double arrays.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.element.Polyline") static class Polyline implements Externalizable
    {

        private static final long serialVersionUID = 1L;
        public List<Point2D> _points = new ArrayList<Point2D>();
        public Polyline() {}
        public void writeExternal(ObjectOutput out) throws IOException
        {
            // Example: the points (1,2) and (3,4) become xs = [1,3] and ys = [2,4]. An empty list
            // writes two empty arrays.
            double[] xs = new double[_points.size()];
            double[] ys = new double[_points.size()];
            for (int i = 0; i < _points.size(); i++)
            {
                xs[i] = _points.get(i).getX();
                ys[i] = _points.get(i).getY();
            }
            out.writeObject(xs);
            out.writeObject(ys);
        }
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            double[] xs = (double[]) in.readObject();
            double[] ys = (double[]) in.readObject();
            // Pairs coordinates up to the shorter array. For example, xs of length 3 and ys of
            // length 2 give two points, and the third x is dropped.
            for (int i = 0; i < xs.length && i < ys.length; i++)
            {
                // Appends to the existing list. A freshly constructed instance starts with an
                // empty list, so the result holds only the points read from the stream.
                _points.add(new Point2D.Double(xs[i], ys[i]));
            }
        }
    }

    /**
     * Base state for tabs and plots: the class name, then the tab title. Every subclass here calls
     * super first and appends its own data after these two strings.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState") static class UIPluginState implements Externalizable
    {
        private static final long serialVersionUID = 3382707703367559707L;
        public UIPluginState() {}
        /**
         * SchedulingResultsState rewrites one specific value of this field after reading, so the
         * stored name may change between read and write.
         */
        public String _className;
        public String _tabTitle;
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
    }
    
	
    /**
     * Adds a map of node states, a list of expanded paths and a selected node after the base
     * strings.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.navtreetab.NavTreeTabState") static class NavTreeTabState extends UIPluginState
    {
        private static final long serialVersionUID = 454336135617602196L;
        
        public Map<String, UIPluginState> _nodeStates = new HashMap<String, UIPluginState>();
        public List<int[]> _expandedPaths = new ArrayList<int[]>();
        public String _selectedNode = null;
        
        public NavTreeTabState() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_nodeStates);
            out.writeObject(_expandedPaths);
            out.writeObject(_selectedNode);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            // The maps and lists are filled with putAll and addAll into the existing collections.
            // A null in the stream would make these calls throw NullPointerException.
            _nodeStates.putAll((Map<String, UIPluginState>) in.readObject());
            _expandedPaths.addAll((Collection<? extends int[]>) in.readObject());
            _selectedNode = (String) in.readObject();
        }
    }

    /**
     * Holds child plugin states and one classification per state. The write side puts a String
     * marker in front of the lists, and the read side uses that marker to tell the two stream
     * layouts apart.
     */
    @ConvertedClass("com.drarator.aurora.ui.view.SchedulingResultsState") static class SchedulingResultsState extends UIPluginState
    {
        private static final long serialVersionUID = 1L;
        public List<UIPluginState> _states = new ArrayList<UIPluginState>();

        /**
         * This list runs parallel to _states: index i holds the classification for state i. When
         * the stream has no marker, the read pads the list to keep both lists the same size.
         */
        public List<Classification> _classifications = new ArrayList<Classification>();

        public SchedulingResultsState() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            // The marker's type is what the reader tests; its content is never compared. Any
            // String in this position selects the marker layout.
            out.writeObject("1");
            out.writeObject(_states);
            out.writeObject(_classifications);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            // Reads one object and inspects it before deciding how many more objects to read. Its
            // type decides which layout follows.
            Object discriminant = in.readObject();
            //check if we are using old version
            if (!(discriminant instanceof String))
            {
               // Here the object just read is itself the state collection, so no separate states
               // object comes next in the stream.
               _states.addAll((Collection<? extends UIPluginState>) discriminant);
               // One null classification per state keeps the lists parallel. For example, three
               // states get three null entries.
               for (int i=0;i<_states.size();i++)
               {
                   _classifications.add(null);
               }
               
            }
            else
            {
                // In the marker layout, the states and then the classifications follow the marker
                // as two separate objects.
                _states.addAll((Collection<? extends UIPluginState>) in.readObject());
                _classifications.addAll((Collection<? extends Classification>) in.readObject());            
            }
            
            // Maps one specific panel class name to the name with the same simple class in another
            // package. Any other name, and null, is left as read.
            if (_className != null && _className.equals("com.drarator.aurora_medres.ui.view.SchedulingResultsPanel"))
            {
                _className = "com.drarator.aurora.ui.view.SchedulingResultsPanel";
            }
        }
    }

    /**
     * Common plot state: criteria, label manager, plot definition, markup, printer settings,
     * legend and a list of domain-specific states, written after the base strings.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState") 
    static class SchedulingPlotState extends UIPluginState
    {
        private static final long serialVersionUID = -4793816713699165983L;

        public CriteriaModel _criteria;
        public LabelManager _manager = null; 
        public DefaultPlotDefinition _definition = null; 
        protected MarkupState _markupState;
        protected PlotLegendState _plotLegendState;
        protected List<Externalizable> _domainSpecificStates;
        protected PrinterSettings _printerSettings = null;
        public SchedulingPlotState()
        {}

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            // The stream order puts the printer settings before the legend state, even though the
            // fields are declared the other way round. Both methods follow the stream order.
            _criteria = (CriteriaModel) in.readObject();
            _manager = (LabelManager) in.readObject();
            _definition = (DefaultPlotDefinition) in.readObject();
            _markupState = (MarkupState) in.readObject();
            _printerSettings = (PrinterSettings) in.readObject();
            _plotLegendState = (PlotLegendState) in.readObject();
            _domainSpecificStates = (List<Externalizable>) in.readObject();
       }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_criteria);
            out.writeObject(_manager);
            out.writeObject(_definition);
            out.writeObject(_markupState);
            out.writeObject(_printerSettings);
            out.writeObject(_plotLegendState);
            out.writeObject(_domainSpecificStates);
        }
    }
    
    /**
     * Writes the HibernateRoot id through super and then one markup state. Its read mirrors that
     * order.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.plot.decorators.MarkupFooterPlotState") static class MarkupFooterPlotState extends HibernateRoot implements Externalizable
    {
        private static final long serialVersionUID = 1L;
        public MarkupState _markupState;
        
        public MarkupFooterPlotState() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _markupState = (MarkupState) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_markupState);
        }
    }
    
    /**
     * Declared public with no constructor, so Java supplies the implicit public no-argument
     * constructor that Externalizable reading needs.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.CompositeTabState") public static class CompositeTabState extends UIPluginState
    {
        private static final long serialVersionUID = 1L;
        public List<UIPluginState> _states;

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_states);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _states = (List<UIPluginState>) in.readObject();
        }
    }
    
    /**
     * Extends SchedulingPlotState with activity data, scales, halo criteria, context depth,
     * current flows and two display configurations. Doubles, booleans and the int use the typed
     * write and read calls.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState") static class PertPlotState extends SchedulingPlotState
    {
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
        public PertPlotState()
        {
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            // The read result passes through AuroraUtil.cast to get the list type, so no element
            // check happens at this point.
            _activityData = AuroraUtil.cast(in.readObject());
            _xScale = in.readDouble();
            _yScale = in.readDouble();
            _allFlows = in.readBoolean();
            _haloCriteriaModel = (CriteriaModel) in.readObject();
            _haloCmIsSynched = in.readBoolean();
            // The int is read between the halo flag and the current flows, matching the writeInt
            // position in writeExternal.
            _minContextDepth= in.readInt();
            _currentFlows = (List<ElementRepresentative>) AuroraUtil.cast(in.readObject());
            _constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
            _sectionConfiguration = (PlotSectionConfiguration) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_activityData);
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
     * A PERT state subclass that appends one list of entity groupings after everything
     * PertPlotState and its parents write.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState") static class BoeingPertPlotState extends PertPlotState
    {
        private static final long serialVersionUID = -1655232784990119937L;
        public List<PersistentEntityGrouping> _groupings;

        public BoeingPertPlotState() { }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _groupings = (List<PersistentEntityGrouping>) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_groupings);
        }
    }

    /**
     * Maps identifiers to group numbers as one object. Identifier defines neither equals nor
     * hashCode, so keys match only the same instance.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData") static class EntityGroupingData implements Externalizable
    {
        private static final long serialVersionUID = -990429233880543233L;
          
        private Map<Identifier,Integer> _groupMap;
        
        public EntityGroupingData()  { }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _groupMap = (Map<Identifier, Integer>) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_groupMap);
        }
    }
    /**
     * Pairs an element representative with an int group id. The id is written with writeInt and
     * read with readInt.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.PersistentEntityGrouping") static class PersistentEntityGrouping implements Externalizable
    {
        private static final long serialVersionUID = 1L;
        public ElementRepresentative _elementRep;
        public int _groupId;
        public PersistentEntityGrouping() {}
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_elementRep);
            out.writeInt(_groupId);
        }
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _elementRep = (ElementRepresentative) in.readObject();
            _groupId = in.readInt();
        }
    }
    
    /**
     * Holds a name, a user name, a list of label configurations and a tip object, written after
     * the HibernateRoot id.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager") 
    static class LabelManager extends HibernateRoot implements Externalizable
    {
        private static final long serialVersionUID = 4962534722087445657L;
        
        /**
         * Each configuration in this list points back to its manager. Java assigns the manager its
         * stream handle before its readExternal runs, so those back-references resolve to this
         * same instance even while it is only partly read.
         */
        private LinkedList<LabelConfiguration> labels;
        private Object tipObject;

        private String name;
        private String userName;
        
        public LabelManager()
        {
    
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
        	
            super.writeExternal(out);
            out.writeObject(name);
            out.writeObject(userName);
            out.writeObject(labels);
            out.writeObject(tipObject);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            name = (String) in.readObject();
            userName = (String) in.readObject();
            labels = (LinkedList<LabelConfiguration>) in.readObject();
            tipObject = in.readObject();
        }
    }
    

    /**
     * Stream order: HibernateRoot id, manager, x, y, width, height as doubles, function objects,
     * alignments, font items, line-wrap mode and line-wrap parameter.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration") 
    static 
    class LabelConfiguration extends HibernateRoot implements Externalizable {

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

        public LabelConfiguration() 
        { 

        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
            // The manager is written first. When a configuration is written from inside its
            // manager's label list, this is a back-reference to an object already in the stream
            // rather than a second copy.
            out.writeObject(manager);
            out.writeDouble(x);
            out.writeDouble(y);
            out.writeDouble(width);
            out.writeDouble(height);
            out.writeObject(fnObjects);
            out.writeObject(align);
            out.writeObject(valign);
            out.writeObject(_fontItems);
            out.writeObject(_lineWrap);
            out.writeObject(_lineWrapParameter);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException 
        {
            super.readExternal(in);
            manager = (LabelManager) in.readObject();
            // readDouble returns a primitive; the Double cast only boxes it and unboxes it again,
            // so the value is unchanged.
            x = (Double) in.readDouble();
            y = (Double) in.readDouble();
            width = (Double) in.readDouble();
            height = (Double) in.readDouble();
            fnObjects = (List<Object>) in.readObject();
            align = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment) in.readObject();
            valign = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment) in.readObject();
            _fontItems = (List<FontItem>) in.readObject();
            _lineWrap =  (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap) in.readObject();
            _lineWrapParameter= in.readObject();
        }
    }
	
    /**
     * Maps legend entry names to a Boolean inclusion value. The whole map is one stream object.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState") static class PlotLegendState implements Externalizable
    {
        private static final long serialVersionUID = 1L;

        public Map<String,Boolean> _inclusionData;

        public PlotLegendState() { }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _inclusionData = (Map<String, Boolean>) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_inclusionData);
        }
    }
	
    /**
     * Stream order: six booleans, the per-constraint configuration map, then two more booleans.
     * The Pert and Gantt subclasses append their own booleans after these.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration") 
    static class ConstraintDisplayConfiguration implements Externalizable
    {
        private static final long serialVersionUID = 8938930839L;
        
        protected boolean _spatialTypeEnabled;
        protected boolean _temporalTypeEnabled;
        protected boolean _sameResourceTypeEnabled;
        protected boolean _dummyTypeEnabled;
        protected boolean _onlyShowSelectedConstraints;
        protected boolean _highlightSelectedConstraints;
        protected Map<String,SingleConstraintDisplayConfiguration> _configurations;
        protected boolean _showConstraintNotes;
        protected boolean _onlyShowNotesForSelectedConstraints;
        

        public ConstraintDisplayConfiguration() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            // These six booleans must be read with readBoolean in the same order as they are
            // written. Swapping two of them would silently exchange their values rather than fail.
            _spatialTypeEnabled = in.readBoolean();
            _temporalTypeEnabled = in.readBoolean();
            _sameResourceTypeEnabled = in.readBoolean();
            _dummyTypeEnabled = in.readBoolean();
            _onlyShowSelectedConstraints = in.readBoolean();
            _highlightSelectedConstraints = in.readBoolean();
            _configurations = (Map<String, SingleConstraintDisplayConfiguration>) in.readObject();
            _showConstraintNotes = in.readBoolean();
            _onlyShowNotesForSelectedConstraints = in.readBoolean();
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
            out.writeBoolean(_showConstraintNotes);
            out.writeBoolean(_onlyShowNotesForSelectedConstraints);
        }
        
    }
	
    /**
     * Appends one boolean after the base configuration. The true initializer is replaced by the
     * stream value whenever readExternal runs.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintDisplayConfiguration") 
    static class PertConstraintDisplayConfiguration extends ConstraintDisplayConfiguration
    {
        private static final long serialVersionUID = 1L;
        private boolean _intergroupLinksVisible = true;
    
        public PertConstraintDisplayConfiguration() { }
        
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _intergroupLinksVisible = in.readBoolean();
        }
    
        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeBoolean(_intergroupLinksVisible);
        }
    }

    /**
     * Stream order: color, display string, enabled flag. The enabled flag is declared before the
     * display string, but the stream follows the order in the methods.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration")  static  
    class SingleConstraintDisplayConfiguration implements Externalizable
    {
        private static final long serialVersionUID = -21898958590L;
        private Color _color;
        private boolean _enabled;
        private String _displayString;

        public SingleConstraintDisplayConfiguration() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _color = (Color) in.readObject();
            _displayString = (String) in.readObject();
            _enabled = in.readBoolean();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_color);
            out.writeObject(_displayString);
            out.writeBoolean(_enabled);
        }
    }
    
    /**
     * Appends two booleans, right-angle links then inter-group link visibility, after the base
     * configuration. Their true initializers hold only until the stream values are read.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration") 
    static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration
    {
        private static final long serialVersionUID = -1289028392083L;
        private  boolean _rightAngleLinks = true;
        private boolean _intergroupLinksVisible = true;
        
        public GanttConstraintDisplayConfiguration() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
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
    }
    
    /**
     * Stores a pixel count as a double followed by the unit it applies to.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TemporalScale") static class TemporalScale implements Externalizable
    {
        private static final long serialVersionUID = 1L;
        private double _pixels;
        private com.drarator.aurora.ui.plugins.plot.logic.TemporalScale.Unit _per;

        public TemporalScale() { }


        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeDouble(_pixels);
            out.writeObject(_per);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _pixels = in.readDouble();
            _per = (com.drarator.aurora.ui.plugins.plot.logic.TemporalScale.Unit) in.readObject();
        }
    }

    /**
     * Appends one temporal scale after everything SchedulingPlotState writes.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState") 
    static class TemporalPlotState extends SchedulingPlotState
    {
        private static final long serialVersionUID = 5410140249579880258L;
        public TemporalScale _scale;

        public TemporalPlotState() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _scale = (TemporalScale)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_scale);
        }
    }
  
    /**
     * A spatial plot state that appends a header markup state and then replaces its definition
     * with a clone once reading finishes.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState") 
    static class BarchartPlotState extends SpatialPlotState
    {
        private static final long serialVersionUID = -278297297292702827l;

        public MarkupState _headerMarkupState;

        public BarchartPlotState() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _headerMarkupState = (MarkupState) in.readObject();
            // instanceof is false for null, so a missing definition is left as null. A definition
            // read from the stream may be the same instance other objects in the stream refer to;
            // the clone gives this state its own copy, which is also passed to addConvertible.
            if (_definition instanceof DefaultPlotDefinition)
            {
                _definition = _definition.clone();
            }
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_headerMarkupState);
        }

    }

    /**
     * Appends a Gantt configuration, three doubles, a display mode, activity data and its own
     * constraint configuration after the temporal plot data.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState") 
    static 
    class GanttPlotState extends TemporalPlotState implements Convertible
    {
        private static final long serialVersionUID = 8897829471700607294L;
        private GanttConfiguration _config;
        private double _yScale;
        private double _ySpacing;
        private double _yHeight;
        private GanttPlotLogic.DisplayMode _displayMode;
        public ConstraintDisplayConfiguration _constraintConfiguration;
        private List<PersistentGuiActivityData> _activityData;

        public GanttPlotState()
        {
            // Passes each instance to addConvertible at construction, so instances the stream
            // creates are included before their fields are read.
            FileConverter.addConvertible(this);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _config = (GanttConfiguration) in.readObject();
            _yScale = in.readDouble();
            _ySpacing = in.readDouble();
            _yHeight = in.readDouble();
            _displayMode = (GanttPlotLogic.DisplayMode) in.readObject();
            _activityData = AuroraUtil.cast(in.readObject());
            _constraintConfiguration = (ConstraintDisplayConfiguration)in.readObject();
        }


        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_config);
            out.writeDouble(_yScale);
            out.writeDouble(_ySpacing);
            out.writeDouble(_yHeight);
            out.writeObject(_displayMode);
            out.writeObject(_activityData);
            out.writeObject(_constraintConfiguration);
        }

        /**
         * The hook is empty, so Gantt states pass through manipulateSavedInfo unchanged.
         */
        public void manipulateSavedInfo()
        {
        }
    }
    
    
    
    
    
    /**
     * Holds a list of header strings written after the HibernateRoot id. The combined and criteria
     * descriptors build on this layout.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor") 
    static class PlotSectionDescriptor extends HibernateRoot implements Externalizable
    {
        private static final long serialVersionUID = 7104556626730231369L;

        private List<String> _headers;

        public PlotSectionDescriptor() {}

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _headers = (List<String>) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
            out.writeObject(_headers);
        }
    }   

    

    /**
     * Adds no fields and inherits both methods, so its stream data is identical to
     * PlotSectionDescriptor's.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor") static  
    class CombinedSectionDescriptor extends PlotSectionDescriptor implements Externalizable
    {
        private static final long serialVersionUID = 7762000859656129666L;

        public CombinedSectionDescriptor() {}

    }
    
    /**
     * Appends a criteria coordinator after the id and headers.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor") static 
    class CriteriaSectionDescriptor extends PlotSectionDescriptor implements Externalizable
    {
        private static final long serialVersionUID = 5720800093765070227L;

        private CriteriaCoordinator _criteria;
        
        public CriteriaSectionDescriptor() {}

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
    }
    
    

    /**
     * Adds nothing to CombinedSectionDescriptor, so its data is the HibernateRoot id followed by
     * the headers.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.config.GanttCombinedSectionDescriptor") static 
    class GanttCombinedSectionDescriptor extends CombinedSectionDescriptor implements Externalizable
    {
        private static final long serialVersionUID = 38903803;

        public GanttCombinedSectionDescriptor() {}
    }

    /**
     * Adds nothing to CriteriaSectionDescriptor, so its data is the id, the headers and one
     * criteria coordinator.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.config.GanttCriteriaSectionDescriptor") static 
    class GanttCriteriaSectionDescriptor extends CriteriaSectionDescriptor implements Externalizable
    {
        private static final long serialVersionUID = 890389308390L;

        
        public GanttCriteriaSectionDescriptor() {}
    
    }
        

    /**
     * Stream order: HibernateRoot id, name, section list, combined flag, then a map from section
     * descriptors to custom criteria models.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration") 
    static 
    class PlotSectionConfiguration extends HibernateRoot implements Externalizable
    {
        private static final long serialVersionUID = -982687978904l;

        public List<PlotSectionDescriptor> _sections;
        private String _name;
        private boolean _combined;
        /**
         * The keys are descriptor objects without equals or hashCode, so each entry matches only
         * the same descriptor instance, such as one from _sections.
         */
        private HashMap<PlotSectionDescriptor,CriteriaModel> _customCriteriaModels;

        public PlotSectionConfiguration() {}

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _name = (String) in.readObject();
            _sections = (List<PlotSectionDescriptor>) in.readObject();
            _combined = in.readBoolean();
            _customCriteriaModels = (HashMap<PlotSectionDescriptor, CriteriaModel>) in.readObject();
         }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
            out.writeObject(_name);
            out.writeObject(_sections);
            out.writeBoolean(_combined);
            out.writeObject(_customCriteriaModels);
        }

    }

 

    /**
     * Holds a criteria coordinator and a color, written in that order.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttConditionalSummaryConfig") 
    static 
    class GanttConditionalSummaryConfig implements Externalizable
    {
        private static final long serialVersionUID = 1L;
        private CriteriaCoordinator _criteria;
        private Color _color;

        public GanttConditionalSummaryConfig() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_criteria);
            out.writeObject(_color);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _criteria = (CriteriaCoordinator) in.readObject();
            _color = (Color) in.readObject();
        }
    }

    /**
     * Appends the full-summary flag, the conditional-summary flag, the conditional summary list,
     * the cascade flag and the summarized display mode after the section configuration data.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration") 
    static 
    class GanttConfiguration extends PlotSectionConfiguration {
        private static final long serialVersionUID = -8934890340893453783l;
        public boolean _combined = false;
        public boolean _showFullSummary;
        public boolean _showConditionalSummaries;
        public List<GanttConditionalSummaryConfig> _conditionalSummaries;
        public boolean _cascadeSummaries;
        public SummarizedJobDisplayMode _summarizedDisplayMode;
        public String _name;
        public String _userName;

        public GanttConfiguration() 
        { 

        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            super.readExternal(in);
            _showFullSummary = in.readBoolean();
            _showConditionalSummaries = in.readBoolean();
            _conditionalSummaries = (List<GanttConditionalSummaryConfig>) in.readObject();
            _cascadeSummaries = in.readBoolean();
            _summarizedDisplayMode= (SummarizedJobDisplayMode)in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
            out.writeBoolean(_showFullSummary);
            out.writeBoolean(_showConditionalSummaries);
            out.writeObject(_conditionalSummaries);
            out.writeBoolean(_cascadeSummaries);
            out.writeObject(_summarizedDisplayMode);
        }
    }

    
    /**
     * Holds a stripe position and a boxed offset. Because the offset is written as an object, a
     * null offset survives a write and read.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation") 
    static 
    class GanttAxisLocation implements Externalizable
    {
        private static final long serialVersionUID = 1L;

        StripePosition _position;
        Double _offset;

        public GanttAxisLocation() {}

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _position = (StripePosition) in.readObject();
            _offset = (Double) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_position);
            out.writeObject(_offset);
        }

    }

    
    /**
     * Holds a section descriptor and an int array giving the position within that section, both
     * written as objects.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.StripePosition") 
    static 
    class StripePosition implements Externalizable
    {
        private static final long serialVersionUID = 1L;
        private PlotSectionDescriptor _sectionDesc;
        private int[] _positionInSection;
        public StripePosition() {}

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            _sectionDesc = (PlotSectionDescriptor) in.readObject();
            _positionInSection = (int[]) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            out.writeObject(_sectionDesc);
            out.writeObject(_positionInSection);
        }
    }

    /**
     * Appends three link flags (axes, criteria, selection) after the split tab state data.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState") static 
    class SplitPlotState extends SplitAuroraTabState
    {
        private static final long serialVersionUID = 32475984L;
        public boolean _linkAxes = false;
        public boolean _linkCriteria = false;
        public boolean _linkSelection = false;

        public SplitPlotState() {}

        public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException 
        {
            super.readExternal(in);
            _linkAxes = in.readBoolean();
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
    }
    
    /**
     * Stream order after the base strings: orientation int, printer settings, top state, bottom
     * state.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.split.SplitAuroraTabState") static 
    class SplitAuroraTabState extends UIPluginState
    {
        private static final long serialVersionUID = -798237598l;

        protected PrinterSettings _printerSettings = null;
        /**
         * Written with writeInt and read with readInt. The orientation values it can take are not
         * defined in this class.
         */
        public int _orientation = 0;
        public UIPluginState _topState = null;
        public UIPluginState _bottomState = null;

        public SplitAuroraTabState() {}

        public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException 
        {
            super.readExternal(in);
            _orientation = in.readInt();
            _printerSettings = (PrinterSettings) in.readObject();
            _topState = (UIPluginState) in.readObject();
            _bottomState = (UIPluginState) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
            out.writeInt(_orientation);
            out.writeObject(_printerSettings);
            out.writeObject(_topState);
            out.writeObject(_bottomState);
        }
    }


    /**
     * Appends an assignment page and a y-scale double after the temporal plot data. It also
     * registers itself so that manipulateSavedInfo can add defaults to its definition's property
     * map.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState") static 
    class SpatialPlotState extends TemporalPlotState implements Convertible
    {
        private static final long serialVersionUID = -2695808200712374158L;
        public AssignmentPage page; 
        private double yScale;

        public SpatialPlotState()
        {
            // Subclass constructors run this one first, so every spatial, histogram or bar-chart
            // state is passed to addConvertible.
            FileConverter.addConvertible(this);
        }


        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            page = (AssignmentPage) in.readObject();
            yScale = in.readDouble();
        }


        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(page);
            out.writeDouble(yScale);
        }


        /**
         * Unlike DefaultPlotDefinition, this checks only the domain and never looks at the plot
         * type. It needs _definition and its property map to be non-null, or the first containsKey
         * call throws NullPointerException.
         */
        public void manipulateSavedInfo()
        {
            if("Boeing".equals(ConfigObject.DOMAIN))
            {
                maybeSetProperty("include flow day 0", "Boolean", false, Boolean.TRUE);
                maybeSetProperty("manufacturing start day", "Integer", false, 1);
            }
        }
        
        /**
         * Inserts a property into the definition's map only when the name is absent, so values
         * already saved are never overwritten.
         */
        private void maybeSetProperty(String propertyName, String propertyType, boolean isAggregate, Object value)
        {
            if (!_definition._propertyMap._properties.containsKey(propertyName))
            {
                _definition._propertyMap._properties.put(
                        propertyName, 
                        new ElementProperty(propertyName, propertyType, isAggregate, value));
            }
        }
    }
	

    /**
     * Adds no fields and declares no serialVersionUID, so Java computes one from the class shape,
     * and that value must match the saved stream.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUsePlotState") static  
    class CumulativeUsePlotState extends SpatialPlotState
    {
        public CumulativeUsePlotState() { }
    }
	
    /**
     * Holds a name and a list of assignment groups. The ergonomic page extends this layout by
     * appending a cross-reference group.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage") static 
    class AssignmentPage implements Externalizable
    {
        private static final long serialVersionUID = 6097399630935103105L;
        
        private String _name;
        private List<AssignmentGroup> _groups;

        public AssignmentPage() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_name);
            out.writeObject(_groups);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _name = (String) in.readObject();
            _groups = (List<AssignmentGroup>) in.readObject();
        }
    }
    
    
    /**
     * Stream order: element group object, start int, pixel-size int, specified-size double. The
     * primitives use typed writes.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup") static 
    class AssignmentGroup implements Externalizable
    {
        private static final long serialVersionUID = 8431265359200160227L;

        private NamedElementGroup _elementGroup;
        private int _start;
        private int _pixelSize;
        private double _specifiedSize;

        /**
         * Copies all four fields. The element group is shared by reference, not copied, so both
         * groups refer to the same NamedElementGroup.
         */
        public AssignmentGroup(AssignmentGroup model)
        {
            _elementGroup = model._elementGroup; 
            _start = model._start;
            _pixelSize = model._pixelSize;
            _specifiedSize = model._specifiedSize;
        }

        public AssignmentGroup() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_elementGroup);
            out.writeInt(_start);
            out.writeInt(_pixelSize);
            out.writeDouble(_specifiedSize);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _elementGroup = (NamedElementGroup) in.readObject();
            _start = in.readInt();
            _pixelSize = in.readInt();
            _specifiedSize = in.readDouble();
        }
    }
    

    
    /**
     * Adds no fields to AssignmentGroup, so its stream data is the same four values.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUseAssignmentGroup") static  
    class CumulativeUseAssignmentGroup extends AssignmentGroup
    {
        private static final long serialVersionUID = -6025871468747270158L;

        public CumulativeUseAssignmentGroup() { }
    }


    
    
    /**
     * Appends one ergonomic page after the assignment group fields. It declares no
     * serialVersionUID, so Java computes one.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.cumergo.logic.CumErgoAssignmentGroup") static 
    class CumErgoAssignmentGroup extends CumulativeUseAssignmentGroup
    {
        private ErgonomicAssignmentPage _page;

        public CumErgoAssignmentGroup() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            super.readExternal(in);
            _page = (ErgonomicAssignmentPage) in.readObject(); 
        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
            out.writeObject(_page);
        }
    }


    /**
     * Both overrides only delegate to the base, so the stream data equals AssignmentGroup's. The
     * copy constructor lets a plain group's values be reused for a histogram group.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup") static 
    class HistogramAssignmentGroup extends AssignmentGroup
    {
        private static final long serialVersionUID = 7833968571813575114L;

        public HistogramAssignmentGroup() { }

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
    }

    
    /**
     * Appends a cross-reference assignment group after the page name and group list.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage") static 
    class ErgonomicAssignmentPage extends AssignmentPage
    {
        private static final long serialVersionUID = -2082453060317546804L;
        private AssignmentGroup crossReferenceGroup;
        
        public ErgonomicAssignmentPage() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(crossReferenceGroup);
        }

        public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException
        {
            super.readExternal(in);
            crossReferenceGroup = (AssignmentGroup) in.readObject();
        }
    }
    
    /**
     * Appends an ergonomic page after the group fields. A page and its groups may refer to each
     * other, and stream handles resolve such cycles to the same instances.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup") static 
    class ErgonomicAssignmentGroup extends AssignmentGroup
    {
        private static final long serialVersionUID = -5945975910200877387L;
        private ErgonomicAssignmentPage page;
        
        public ErgonomicAssignmentGroup() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            page = (ErgonomicAssignmentPage) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(page);
        }
    }

    /**
     * Holds a name and a list of element representatives, written in that order.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup") static 
    class NamedElementGroup implements Externalizable
    {
        private static final long serialVersionUID = -5766594176675720538L;

        private String _name;
        private List<ElementRepresentative> _representatives;

        public NamedElementGroup() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            _name = (String) in.readObject();
            _representatives = (List<ElementRepresentative>) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_name);
            out.writeObject(_representatives);
        }
    }
    
    /**
     * Identifies an element by an Identifier, a name and a type string, written in that order.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative") static 
    class ElementRepresentative implements Externalizable 
    {
        private static final long serialVersionUID = -23890839083903l;
        private Identifier _id;
        private String _name;
        private String _type;

        public ElementRepresentative() 
        { 

        }
        
        /**
         * Stores the three arguments as given, with no null checks.
         */
        public ElementRepresentative(Identifier id, String name, String type)
        {
            _id = id;
            _name = name;
            _type = type;
        }

        /**
         * Builds a new Identifier from the wrapper's unique-name value and takes the descriptive
         * name and element type from the wrapper.
         */
        public ElementRepresentative(GuiModelElementWrapper element) 
        {
            _id = new Identifier();
            _id._id=element.getUniqueName().getValue();
            _name = element.getDescriptiveName();
            _type = element.getElementType();
        }
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            _id = (Identifier) in.readObject();
            _name = (String) in.readObject();
            _type = (String) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            out.writeObject(_id);
            out.writeObject(_name);
            out.writeObject(_type);
        }
    }

    /**
     * Appends a granularity function and a binning function as untyped objects after the spatial
     * plot data.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState") 
    static 
    class HistogramPlotState extends SpatialPlotState implements Convertible
    {
        private static final long serialVersionUID = 4231752076149233400L;

        public Object granularityFunction; 
        public Object binningFunction; 

        
        public HistogramPlotState() 
        {
        	FileConverter.addConvertible(this);
        }
        
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            granularityFunction = in.readObject();
            binningFunction = in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(granularityFunction);
            out.writeObject(binningFunction);
        }

        /**
         * Delegates to SpatialPlotState, so histogram states get the same domain-based default
         * properties.
         */
        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

    }	

    /**
     * Appends one untyped translation function after the histogram data. The translation-function
     * classes below are among the types that can fill it.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState")
    static 
    class ErgonomicPlotState extends HistogramPlotState 
    {
        private static final long serialVersionUID = 7623394643040032518L;

        public Object translationFunction;
        
        public ErgonomicPlotState()  { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            translationFunction= in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(translationFunction);
        }
    }    



    /**
     * Carries only the HibernateRoot id in the stream, because it adds no fields and inherits both
     * methods.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction") 
    static 
    class DailyTranslationFunction extends HibernateRoot 
    {
        private static final long serialVersionUID = -7913119734003589855L;

        public DailyTranslationFunction() 
        { 

        }

    }

    /**
     * Like the daily variant, this carries only the inherited id.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction") 
    static 
    class WeeklyTranslationFunction extends HibernateRoot 
    {
        private static final long serialVersionUID = -3530905242899917127L;

        public WeeklyTranslationFunction() 
        { 

        }

    }


    /**
     * Like the daily variant, this carries only the inherited id.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction") 
    static 
    class MonthlyTranslationFunction extends HibernateRoot 
    {
        private static final long serialVersionUID = 814144445366242129L;

        public MonthlyTranslationFunction() 
        { 

        }

    }

    /**
     * Like the daily variant, this carries only the inherited id.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction") 
    static 
    class YearlyTranslationFunction extends HibernateRoot 
    {
        private static final long serialVersionUID = -7347517161834962810L;

        public YearlyTranslationFunction() 
        { 

        }

    }



    /**
     * Adds no fields, so its stream data is only the HibernateRoot id.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction") 
    static 
    class SumFunction extends HibernateRoot 
    {
        private static final long serialVersionUID = 6825472524763858964L;

        public SumFunction() 
        { 

        }
    }
    
    /**
     * Holds two maps keyed by Pair: auto-filter values and sort directives. Both are written as
     * objects and replace the initial empty maps on read.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor$PersistentFilterSortState") public static 
    class PersistentFilterSortState implements Externalizable
    {
        
        private static final long serialVersionUID = 4127373378368570975L;
        private Map<Pair<String,Boolean>,Map<String, List<Object>>> _autoFilterMap = Maps.newHashMap();
        private Map<Pair<String,Boolean>, List<TableSorter.Directive>> _sortMap = Maps.newHashMap();

        
        public PersistentFilterSortState()
        {
        }
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_autoFilterMap);
            out.writeObject(_sortMap);
        }
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _autoFilterMap = (Map<Pair<String, Boolean>, Map<String, List<Object>>>) in.readObject();
            _sortMap = (Map<Pair<String, Boolean>, List<TableSorter.Directive>>) in.readObject();
        }
    }
    
    /**
     * Stream order after the base strings: preferences, printer settings, element type, instance
     * flag, split flag, split location, coordinator map. The filter/sort state is not read from
     * the stream.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState") 
    static 
    class TabularEditorState extends UIPluginState
    {
        private static final long serialVersionUID = -2541343454144247072L;

        TabularEditorPreferences _preferences;
        PrinterSettings _printerSettings;
        String _elType;
        boolean _instance;
        boolean _split;
        int _splitLocation;
        Map<String,CriteriaCoordinator>  _coordinatorMap;
        public PersistentFilterSortState _filterSortState = new PersistentFilterSortState();

        
        public TabularEditorState() 
        { 

        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            super.readExternal(in);
            _preferences = (TabularEditorPreferences) in.readObject();
            _printerSettings = (PrinterSettings) in.readObject();
            _elType= (String) in.readObject();
            // The primitive reads are wrapped in boxing casts that change nothing; the values come
            // from the typed readBoolean and readInt calls.
            _instance= (Boolean) in.readBoolean();
            _split= (Boolean) in.readBoolean();
            _splitLocation= (Integer) in.readInt();
            _coordinatorMap= (Map<String, CriteriaCoordinator>) in.readObject();
            // Whatever the field held before, it becomes a new empty filter/sort state, so no
            // saved filters or sorts survive a read.
            _filterSortState = new PersistentFilterSortState();            
        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
            out.writeObject(_preferences);
            out.writeObject(_printerSettings);
            out.writeObject(_elType);
            out.writeBoolean(_instance);
            out.writeBoolean(_split);
            out.writeInt(_splitLocation);
            out.writeObject(_coordinatorMap); 
            out.writeObject(_filterSortState);
        }

    }
    
    /**
     * Appends a criteria coordinator after the ColumnDefinition fields.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.ExpressionColumnDefinition") 
    static 
    class ExpressionColumnDefinition extends ColumnDefinition
    {
        private static final long serialVersionUID = 85969067785365592l;
        
        CriteriaCoordinator _tempCritCoord;

        public ExpressionColumnDefinition() 
        { 

        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _tempCritCoord = (CriteriaCoordinator) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_tempCritCoord);
        }
    }


    /**
     * Writes only its own three fields, relation identifier, target property and active flag. The
     * HibernateRoot id is neither written nor read for this class.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilter") static  
    class TabularColumnFilter extends HibernateRoot implements Externalizable,BasicFilter
    {
        private static final long serialVersionUID = 1L;
        private boolean _active;

        private String _tempRelationIdentifier;
        private ElementProperty _tempTargetProp;
        public TabularColumnFilter()  { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_tempRelationIdentifier);
            out.writeObject(_tempTargetProp);
            out.writeBoolean(_active);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _tempRelationIdentifier = (String) in.readObject();
            _tempTargetProp = (ElementProperty) in.readObject();
            _active = in.readBoolean();
        }
    }

    /**
     * Stream order: HibernateRoot id, date format, type-field map, then four booleans. The date
     * format can be any DateFormat subclass, such as the externalizable formats defined below.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.stringparser.StringParserPreferences") static 
    class StringParserPreferences extends HibernateRoot implements Externalizable
    {
        private static final long serialVersionUID = 5706993385187607710L;

        private DateFormat df;
        private Map<String, String> typeFieldMap;
        private boolean detailedNeighbors;
        private boolean detailedRequirements;
        private boolean explodeResourceSets;
        private boolean makeMoreReadable;

        public StringParserPreferences() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(df);
            out.writeObject(typeFieldMap);
            out.writeBoolean(detailedNeighbors);
            out.writeBoolean(detailedRequirements);
            out.writeBoolean(explodeResourceSets);
            out.writeBoolean(makeMoreReadable);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            df = (DateFormat) in.readObject();
            typeFieldMap = (Map<String, String>) in.readObject();
            detailedNeighbors = in.readBoolean();
            detailedRequirements = in.readBoolean();
            explodeResourceSets = in.readBoolean();
            makeMoreReadable = in.readBoolean();
        }
    }
    /**
     * Appends the column map and the name after the string-parser data, then registers the
     * instance once reading has finished.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences") static 
    class TabularEditorPreferences extends StringParserPreferences implements Externalizable,Convertible
    {
        private static final long serialVersionUID = 546542l;
        private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
        private String name; 
        
        public TabularEditorPreferences() 
        { 

        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>) in.readObject();
            name = (String)in.readObject();
            // Registration happens here rather than in the constructor, so only instances read
            // from a stream are passed to addConvertible.
            FileConverter.addConvertible(this);
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(columnMap);
            out.writeObject(name);
        }

        public void manipulateSavedInfo()
        {
        }
    }

    /**
     * Holds a name and a rule list after the HibernateRoot id. Each rule refers back to its model,
     * and stream handles resolve that cycle.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel") 
    static 
    class CriteriaModel extends HibernateRoot implements Externalizable
    {
        private static final long serialVersionUID = 8397288478776667957L;
        private String _name;
        private List<CriteriaRule> _rules;

        public CriteriaModel() 
        { 

        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_name);
            out.writeObject(_rules);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _name = (String) in.readObject();
            _rules = (List<CriteriaRule>) in.readObject();
        }
    }
    

    /**
     * Stream order: id, group, creator, creation-date long, enabled flag, transforms, criteria,
     * model, name. This differs from the declaration order.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule") static 
    class CriteriaRule extends HibernateRoot implements Externalizable
    {
        private static final long serialVersionUID = 9153332787857825987L;
        private List<CriteriaTransform> _transforms;
        private CriteriaCoordinator _criteria;
        /**
         * A back-reference to the owning model. Stream handles give it the same instance that
         * holds this rule in its list.
         */
        private CriteriaModel _model;
        private String _name;
        
        private String _group;
        private String _creator;
        private long _creationDate;
        private boolean _enabled;
           
        public CriteriaRule() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_group);
            out.writeObject(_creator);
            out.writeLong(_creationDate);
            out.writeBoolean(_enabled);
            out.writeObject(_transforms);
            out.writeObject(_criteria); 
            out.writeObject(_model);
            out.writeObject(_name);
            
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _group = (String) in.readObject();
            _creator = (String) in.readObject();
            _creationDate = in.readLong();
            _enabled = in.readBoolean();
            _transforms = (List<CriteriaTransform>) in.readObject();
            _criteria = (CriteriaCoordinator) in.readObject();
            _model = (CriteriaModel) in.readObject();
            _name = (String) in.readObject();
        }
    }
    
    /**
     * Extends ArrayList but writes only its two own fields. Because it is Externalizable, the
     * elements held in the ArrayList itself are not part of its stream data.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList") static 
    class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable
    {
        private static final long serialVersionUID = -4307573178973888693L;

        private List<CriteriaRule> _regularList;
        private CriteriaRule _ruleOne;
        
        public SynchedCriteriaRuleList() { }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _regularList = (List<CriteriaRule>) in.readObject();
            _ruleOne = (CriteriaRule) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_regularList);
            out.writeObject(_ruleOne);
        }
    }
    
    /**
     * Stream order: transform name string, an untyped value, then the owning rule.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform") static 
    class CriteriaTransform implements Externalizable
    {
        private static final long serialVersionUID = -4533145966455197576L;
        private String _transform;
        private Object _value;
        private CriteriaRule _rule;
        public CriteriaTransform() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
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
    }

    /**
     * Holds a name and a filter after the HibernateRoot id. The filter can be any BasicFilter type
     * here: QueryFilter, CompoundFilter or TabularColumnFilter.
     */
    @ConvertedClass("com.drarator.aurora.ui.view.query.CriteriaCoordinator") static 
    class CriteriaCoordinator extends HibernateRoot implements Externalizable
    {
        private static final long serialVersionUID = 8112949260501182106L;
        private String _name;
        private BasicFilter _filter;

        public CriteriaCoordinator() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_name);
            out.writeObject(_filter);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _name = (String) in.readObject();
            _filter = (BasicFilter) in.readObject();
        }
    }
    
    /**
     * Holds a list of filters after the HibernateRoot id.
     */
    @ConvertedClass("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList") static 
    class FilterList extends HibernateRoot implements Externalizable
    {
        private static final long serialVersionUID = 1987896590778879449L;
        private List<BasicFilter> _filters;
        
        public FilterList() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_filters);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _filters = (List<BasicFilter>) in.readObject();
        }
    }
    
    
    /**
     * Stream order: id, conjunction, nested filter list, active flag. Filters may nest through the
     * list to any depth.
     */
    @ConvertedClass("com.drarator.aurora.ui.view.query.CompoundFilter") static 
    class CompoundFilter extends HibernateRoot implements BasicFilter, Externalizable
    {
        private static final long serialVersionUID = -1871044771313660076L;
        com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction _conjunction;
        List<BasicFilter> _filters;
        boolean _active;
        
        public CompoundFilter()	{ }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_conjunction);
            out.writeObject(_filters);
            out.writeBoolean(_active);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _conjunction = (com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction) in.readObject();
            _filters = (List<BasicFilter>) in.readObject();
            _active = in.readBoolean();
        }
    }
    
	
    /**
     * Stream order: id, property name, element property, relation type, active flag. The relation
     * type is kept as a String, not as a QueryRelationType constant.
     */
    @ConvertedClass("com.drarator.aurora.ui.view.query.QueryFilter") static 
    class QueryFilter extends HibernateRoot implements Externalizable,BasicFilter
    {
        private static final long serialVersionUID = 3575893259242154089L;
        private String _propName;
        private ElementProperty _prop;
        private String _relationType;
        private boolean _active;

        public QueryFilter() { }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
            out.writeObject(_propName);
            out.writeObject(_prop);
            out.writeObject(_relationType);
            out.writeBoolean(_active);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _propName = (String) in.readObject();
            _prop = (ElementProperty) in.readObject();
            _relationType = (String) in.readObject();
            _active = in.readBoolean();        
            
        }
    }

    /**
     * Holds a type string and a name string, written in that order.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor") 
    static 
    class AuxDescriptor implements Externalizable 
    {
        private static final long serialVersionUID = -7041563929850474694L;

        protected String type;
        protected String name;

        public AuxDescriptor()
        {
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(type);
            out.writeObject(name);
        }

        public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException 
        {
            type = (String) in.readObject();
            name = (String) in.readObject();
        }
    }
    
    
    /**
     * Uses custom private writeObject and readObject hooks on default serialization. The int is
     * written as a boxed Integer object, not with writeInt.
     */
    @ConvertedClass("com.drarator.aurora.util.identifiers.Identifier") static  
    class Identifier implements Serializable 
    {
        protected int _id;
        public static final long serialVersionUID = 509729589l;

        public Identifier()  
        { 

        }

        private void writeObject(ObjectOutputStream stream) throws IOException 
        {
            // Autoboxing turns the int into an Integer, which is why the read side casts the
            // object it reads to Integer.
            stream.writeObject(_id);        
        }

        /**
         * A ClassNotFoundException is printed and not rethrown, so _id keeps its default of 0.
         */
        private void readObject(ObjectInputStream stream) throws IOException 
        {
            try {
                _id = (Integer)stream.readObject();        

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    
    @ConvertedPreviousVersion({"com.drarator.aurora.model.ElementProperty","com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty"})
    @ConvertedCurrentVersion("com.drarator.aurora.model.ElementProperty")
    public static 
    class ElementProperty implements Externalizable, Cloneable, Convertible 
    {

        // Bit field read and written through FlagHelpers. Only indices below NUM_FLAGS are carried
        // through the stream.
        protected int _flags;
        protected boolean _isAggregate;
        protected String _name;
        protected String _type;
        protected Object _value;

        // Copies every field. The value is shared by reference, so a mutable value is shared
        // between the two properties.
        public ElementProperty(ElementProperty source) 
        {
            _name = source._name;
            _type = source._type;
            _isAggregate =  source._isAggregate ;
            _flags = source._flags;
            _value = source._value;
        }

        // Leaves _value null and clears the flags.
        public ElementProperty(String name, String type,boolean isAggregate) 
        {
            this._name = name;
            this._type = type;
            this._isAggregate = isAggregate;
            this._flags = 0;
        }

        public ElementProperty(String name, String type,boolean isAggregate, Object propValue) 
        {
            this._name = name;
            this._type = type;
            this._isAggregate = isAggregate;
            this._value = propValue;
            this._flags = 0;
        }

        // Delegates to the four-argument form, which clears the flags, and only then applies the
        // given flag bits.
        public ElementProperty(String name, String type,boolean isAggregate, Object propValue, int flags)
        {
            this(name,type,isAggregate,propValue);
            this._flags=flags;
        }


        // Limits the flag indices that are saved and restored to 0 through 7.
        static final int NUM_FLAGS = 8;
        public static final long serialVersionUID = 440734921;

        // Returns a copy made by the copy constructor instead of Object.clone, so the value
        // reference is shared with the original.
        public Object clone()  throws CloneNotSupportedException     
        {
            return new ElementProperty(this);
        }


        public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
        {
            // Prints the class name only when the converter's debug switch is on.
            if (FileConverter.DEBUG_CONVERSION)
            {
                System.out.println("Processing " + this.getClass().getName());
            }
            try
            {

            _name = (String)stream.readObject();
            // Interning makes equal names share one String instance, which saves memory when many
            // properties repeat the same names.
            if (_name!=null) _name=_name.intern();
            _type = (String)stream.readObject();
            if (_type!=null) _type=_type.intern();
            _isAggregate = stream.readBoolean();    
            _value = stream.readObject();  
            if (_value instanceof CriteriaCoordinator)
            {
            	System.out.println("Check");
            }
            // Interns a String value only when the type is "String", the value is non-null, it is
            // not a CriteriaCoordinator, and the property is not aggregate. For example, "abc"
            // with type "String" and non-aggregate is interned, while the same value on an
            // aggregate property is left as read.
            if (_type!=null)
            {
            if (_type.equals("String"))
            {
            if (_value != null)
            {
            	// This guard keeps a CriteriaCoordinator out of the String cast. Any other
            	// non-String value under type "String" would throw ClassCastException, which the
            	// catch below prints.
            	if (! (_value instanceof CriteriaCoordinator))
            	{
            if (!_isAggregate)
            {
            	_value=((String)_value).intern();;
            }
            	}
            }
            }
            }
            
            // Flags are cleared before the saved bits are applied, so no earlier value survives
            // the read.
            _flags = 0;
            BitSet bitSet = (BitSet)stream.readObject();
            // Example: a BitSet holding bits 1 and 3 results in setFlag(1,true) and
            // setFlag(3,true). Bits at index 8 or above are ignored.
            for(int i = 0; i < NUM_FLAGS; i++)
                if(bitSet.get(i))
                    setFlag(i,true);
            }
            catch (Exception cnfe)
            {
                cnfe.printStackTrace();
            }
            
            // Runs whether or not the read succeeded, so even a partly read property is passed to
            // addConvertible.
            FileConverter.addConvertible(this);

            
            
        }

        public void manipulateSavedInfo()
        {
        }

        // Stream order: name, type, aggregate boolean, value object, flag BitSet. readExternal
        // consumes the same five items.
        public void writeExternal(ObjectOutput stream) throws IOException 
        {
            stream.writeObject(_name);
            stream.writeObject(_type);
            stream.writeBoolean(_isAggregate);
            stream.writeObject(_value);
            // Example: if getFlag is true for indices 1 and 3, the BitSet written holds exactly
            // {1,3}.
            BitSet bitSet = new BitSet(NUM_FLAGS);
            for(int i = 0; i < NUM_FLAGS; i++)
                if( getFlag(i) )
                    bitSet.set(i);
            stream.writeObject(bitSet);
        }

        public ElementProperty()  
        { 

        }
        
        // Returns the bit at whichBit of _flags as computed by FlagHelpers.
        public boolean getFlag(int whichBit)
        {
            return FlagHelpers.getFlag(_flags,whichBit);
        }
        
        // Replaces _flags with FlagHelpers' result, setting or clearing the bit at whichBit.
        public void setFlag(int whichBit, boolean newValue) 
        {
            _flags = FlagHelpers.setFlag(_flags,whichBit,newValue);
        }

    }


    
    /**
     * Writes first and then second as objects. It defines neither equals nor hashCode, so maps
     * keyed by Pair match keys by identity.
     */
    @ConvertedClass("com.drarator.aurora.util.Pair") static 
    class Pair<T,R> implements Externalizable
    {
        private static final long serialVersionUID = -8077011947916753062L;
        private T first;
        private R second;
        
        public Pair() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(first);
            out.writeObject(second);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            first = (T) in.readObject();
            second = (R) in.readObject();
        }

        
    }
    
    
    /**
     * Stream order: resource id, resource option id, start, end, quantity, offset, spatial flag,
     * schedule id. The boxed numbers and flag may be null.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.ResourceAssignment")
    static class ResourceAssignment implements Externalizable 
    {
        /**
         * The start and end dates are typed as Object, so any serializable date representation
         * passes through unchanged.
         */
        Object _startDate;
        Object _endDate;
        Boolean _isSpatial;
        Double _quantity;
        Double _offset;
        Identifier _resourceId;
        Identifier _resourceOptionElementId;
        Identifier _schedId;


        public static final long serialVersionUID = 1138648221;

        public ResourceAssignment() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            _resourceId = (Identifier)in.readObject();
            _resourceOptionElementId = (Identifier)in.readObject();
            _startDate = in.readObject();    
            _endDate = in.readObject();    
            _quantity= (Double)in.readObject();
            _offset= (Double)in.readObject();
            _isSpatial= (Boolean)in.readObject();
            _schedId= (Identifier)in.readObject();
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
     * Abstract, so the stream never creates it directly; only its subclasses appear. Its stream
     * data, when a subclass calls super, is the HibernateRoot id.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.persistence.UIStatePacket")
    static 
    abstract class UIStatePacket extends HibernateRoot implements Externalizable
    {
        private static final long serialVersionUID = 323025410617794104l;

        public UIStatePacket() 
        {
            
        }
    }	
   
    /**
     * Writes only the plugin state list and does not call super, so no id is stored. Each instance
     * is registered with addConvertible at construction.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket")
    static 
    class UIPluginStatePacket extends UIStatePacket implements Convertible
    {
        public static final long serialVersionUID = -3846199006249814299l;
        private List<UIPluginState> _stateList;

        public UIPluginStatePacket() 
        { 
            FileConverter.addConvertible(this);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _stateList = (List<UIPluginState>) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_stateList);
        }

        /**
         * The hook is empty, so these packets pass through manipulateSavedInfo unchanged.
         */
        public void manipulateSavedInfo()
        {
        }
        
    }	

    /**
     * Appends one nested plugin state after the base class name and tab title.
     */
    @ConvertedClass("com.drarator.aurora.ui.view.MainSchedulingTabState") static  
    class MainSchedulingTabState extends UIPluginState
    {
        private static final long serialVersionUID = 3798023l;

        public UIPluginState _pluginState;

        public MainSchedulingTabState() { }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_pluginState);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _pluginState = (UIPluginState) in.readObject();
        }
    }
    
    /**
     * Writes only a list of criteria coordinators and does not call super, so no id is stored.
     */
    @ConvertedClass("com.drarator.aurora.ui.view.persistence.EditTabStatePacket")
    static class EditTabStatePacket extends UIStatePacket
    {
        public static final long serialVersionUID = 2509748528488958036L;
        private List<CriteriaCoordinator> _coords;
        public EditTabStatePacket() { }


        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _coords = (List<CriteriaCoordinator>) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_coords);
        }
    }
    
    /**
     * Stream order: the import request, the user name, then the name.
     */
    @ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest")
    static 
    class PersistentTaskImportRequest implements Externalizable
    {
        public static final long serialVersionUID = 7202740563906735357L;
        private CmadTaskImportRequest _importDefinition;
        private String _userName;
        private String _name;

        public PersistentTaskImportRequest() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _importDefinition = (CmadTaskImportRequest) in.readObject();
            _userName = (String) in.readObject();
            _name= (String) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_importDefinition);
            out.writeObject(_userName);
            out.writeObject(_name);
        }
     
    }
    
    /**
     * Holds an import request followed by a BackloadStatePacket. It does not call super, so no id
     * is stored.
     */
    @ConvertedClass("com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket")
    static 
    class CmadImportStatePacket extends UIStatePacket
    {
        public static final long serialVersionUID = 9194457745430403395L;
        private CmadTaskImportRequest _importRequest;
        private BackloadStatePacket _backloadState;

        public CmadImportStatePacket()  { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _importRequest = (CmadTaskImportRequest) in.readObject();
            _backloadState = (BackloadStatePacket) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_importRequest);
            out.writeObject(_backloadState);
        }
    }	
   
    /**
     * Stream order: line-number string, selected options list, then the second options list. The
     * initial empty lists are replaced on read and can become null.
     */
    @ConvertedClass("com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket")
    public static 
    class BackloadStatePacket implements Externalizable
    {
        private static final long serialVersionUID = -3821977895315893304L;
        protected String _lineNumbers = null;
        protected List<String> _selectedIpOptions = new ArrayList<String>();
        protected List<String> _selectedSoiOptions = new ArrayList<String>();
        
        public BackloadStatePacket() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _lineNumbers = (String) in.readObject();
            _selectedIpOptions = (List<String>) in.readObject();
            _selectedSoiOptions = (List<String>) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_lineNumbers);
            out.writeObject(_selectedIpOptions);
            out.writeObject(_selectedSoiOptions);
        }
    }
    
    /**
     * Import request with the stream order program, line number, duration line number, model,
     * gap-bridge int, auto-create boolean, then five lists. After them come the single-import
     * flag, job numbers, plan, status filter, two flags, completed-since calendar, its flag, halo
     * and job category.
     */
    @ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest") static 
    class CmadTaskImportRequest implements Externalizable
    {
        private static final long serialVersionUID = 3322967811076033524l;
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
        private List<ControlCodeRequest> _selectedPersistentPositions;
        private List<CmadJobAttribute> _selectedAttributes;
        private String _jobCategory;
        private List<String> _jobStatusFilter;
        private boolean _singleIpImport = false;
        private List<String> _specificJobNumber;
        private Integer _specificDurCalcPlan;
        private boolean _skillCodeImport = false;
        private boolean _performJobsCheck = false;
        /**
         * Boxed Integer written with writeObject, so null can be stored. Reading it back into an
         * int elsewhere would require a non-null value.
         */
        private Integer _halo = 0;
        private ShaiCalendar _completedSince;
        private boolean _includeCompletedSince = false;

        public CmadTaskImportRequest() { }
        
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            // readExternal reads in stream order, which differs from the declaration order. The
            // status filter follows the specific plan, and the job category comes last.
            _program = (String) in.readObject();

            _lineNumber = (Integer)in.readObject();
            _durCalcLineNumber = (Integer)in.readObject();

            _model = (String)in.readObject();
            _gapBridgeMode = in.readInt();
            _autoCreateJobs = in.readBoolean();
            _selectedStations = (List<Integer>) in.readObject();
            _targetStations = (List<Integer>)in.readObject();
            _durCalMethods = (List<Integer>)in.readObject();
            _selectedPositions = (List<String>) in.readObject();
            _selectedPersistentPositions = (List<ControlCodeRequest>) in.readObject();
            _selectedAttributes = (List<CmadJobAttribute>) in.readObject();
            _singleIpImport = in.readBoolean();
            _specificJobNumber = (List<String>) in.readObject();
            _specificDurCalcPlan = (Integer) in.readObject();
            _jobStatusFilter = (List<String>) in.readObject(); 
            _skillCodeImport = in.readBoolean();
            _performJobsCheck = in.readBoolean();
            _completedSince = (ShaiCalendar) in.readObject();
            _includeCompletedSince = in.readBoolean();
            _halo = (Integer) in.readObject();
            _jobCategory = (String) in.readObject();
            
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
            out.writeObject(_jobStatusFilter);
            out.writeBoolean(_skillCodeImport);
            out.writeBoolean(_performJobsCheck);
            out.writeObject(_completedSince);
            out.writeBoolean(_includeCompletedSince);
            out.writeObject(_halo);
            out.writeObject(_jobCategory);
            
        }
        
    }
    
    /**
     * Holds one map of configuration data, written as a single object. It also provides a static
     * helper for adding flagged properties to a schedule definition.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions") static 
    class DefaultDefinitions implements Externalizable
    {
        static final long serialVersionUID = -4080804465491699148l;
        private Map<String, Object> _configurationData;

        public DefaultDefinitions() {}

        public void writeExternal(ObjectOutput stream) throws IOException 
        {
            stream.writeObject(_configurationData);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream) throws IOException,ClassNotFoundException 
        {
            _configurationData = (Map<String,Object>) stream.readObject();
        }

        /**
         * Builds a property, sets flags 1 and 3, and stores it in the definition's map under its
         * name, replacing any entry with that name. The definition's property map must already
         * exist.
         */
        public static ElementProperty createProperty(DefaultScheduleDefinition def,
                String propName, String propType, boolean isAggregate,Object value)
        {
            ElementProperty prop = new ElementProperty(propName,propType,isAggregate,value);
            // Example: after these two calls, writeExternal on the property emits a BitSet holding
            // exactly bits 1 and 3.
            prop.setFlag(1, true);
            prop.setFlag(3, true);
            def._propertyMap._properties.put(prop._name,prop);
            return prop;
        }
    }

    /**
     * Holds ordered options, a selected set and ordered selections. The _loaded flag is not
     * written; it becomes true only when readExternal runs.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TimelineConfiguration") static 
    class TimelineConfiguration implements Externalizable
    {
        private static final long serialVersionUID = 7625778661181561881L;
        List<String> _orderedOptions;
        Set<String> _selectedOptions;
        List<String> _orderedSelections;
        boolean _loaded=false;

        public TimelineConfiguration() { }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_orderedOptions);
            out.writeObject(_selectedOptions);
            out.writeObject(_orderedSelections);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException 
        {
            _orderedOptions = (List<String>) in.readObject();
            _selectedOptions = (Set<String>)in.readObject();
            _orderedSelections = (List<String>) in.readObject();
            // Marks that the three collections came from a stream. Instances that are only
            // constructed keep false.
            _loaded=true;
        }
    }
	

    /**
     * Writes only its property map. Each instance is registered with addConvertible after the map
     * is read, so manipulateSavedInfo can rely on _propertyMap being set.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition") static 
    class DefaultScheduleDefinition implements Externalizable, Convertible
    {
        static final long serialVersionUID =-4289520412110294516l;

        protected PropertyMap _propertyMap;
    
        public DefaultScheduleDefinition()
        {}
    
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _propertyMap = (PropertyMap)in.readObject();
            // Registration follows the map read, so the hook runs on an instance whose map is
            // already filled.
            FileConverter.addConvertible(this);
        }
    
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_propertyMap);
        }
    
        /**
         * The base hook is empty; DefaultPlotDefinition adds its spatial defaults on top of this
         * call.
         */
        public void manipulateSavedInfo()
        {
        }
    }
	

    /**
     * Adds no fields, so its stream data is the property map alone.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition") static 
    class BroadcastingScheduleDefinition extends DefaultScheduleDefinition 
    {
        static final long serialVersionUID = 2238345477298932217l;
        public BroadcastingScheduleDefinition()  { }
    
    }
    
    
    /**
     * Adds no fields, so its stream data is the property map alone.
     */
    @ConvertedClass("com.drarator.aurora.model.LinkedPropertyMap") static 
    class LinkedPropertyMap extends PropertyMap 
    {
        private static final long serialVersionUID = 1l;

        public LinkedPropertyMap() { }
    }
    
    

    /**
     * Holds an assignment group and two doubles. The doubles are written as boxed Double objects,
     * not with writeDouble.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic$SpatialAxisLocation") static 
    class SpatialAxisLocation implements Externalizable
    {
        private static final long serialVersionUID = 1l;
        public AssignmentGroup _group;
        public double _offset;
        public double _quantity;

        public SpatialAxisLocation() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _group = (AssignmentGroup) in.readObject();
            // The Double cast is unboxed into a primitive field, so a null in the stream would
            // throw NullPointerException here.
            _offset= (Double) in.readObject();
            _quantity= (Double) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            out.writeObject(_group);
            out.writeObject(_offset);
            out.writeObject(_quantity);
        }
    }

    /**
     * Uses default serialization, so the field names _section and _offset and their types are the
     * stream contract.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLocation") static 
    class PertYAxisLocation implements Serializable
    {
        private static final long serialVersionUID = 8436417741246799500L;
        private PlotSectionDescriptor _section;
        private double _offset;

        public PertYAxisLocation() { }
    
    }

    /**
     * Stream order: x1, y1, x2, y2, z int, anchor key, visible boolean. The coordinates are
     * untyped objects; subclasses append their styling fields.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupShape") static 
    class MarkupShape implements Externalizable
    {
        private static final long serialVersionUID = -5511880225433516880l;

        private Object _anchorKey;

        private Object _x1;
        private Object _x2;
        private Object _y1;
        private Object _y2;
        private int _z;
        private boolean _visible;

        public MarkupShape() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            _x1 = in.readObject();
            _y1 = in.readObject();
            _x2 = in.readObject();
            _y2 = in.readObject();
            _z = in.readInt();
            _anchorKey = in.readObject();
            _visible = in.readBoolean();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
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
     * Appends text, font, foreground color and background color, in that order, after the shape
     * data.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox") static 
    class MarkupTextBox extends MarkupShape
    {
        private static final long serialVersionUID = 1l;
        private String _text;
        private Color _background;
        private Font _font;
        private Color _foreground;

        public MarkupTextBox() { }
        
        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
            out.writeObject(_text);
            out.writeObject(_font);
            out.writeObject(_foreground);
            out.writeObject(_background);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _text= (String) in.readObject();
            _font= (Font) in.readObject();
            _foreground= (Color) in.readObject();
            _background= (Color) in.readObject();
        }
    }

    /**
     * The float weight is written with writeObject and read back as a Float, so both sides use a
     * boxed object rather than writeFloat.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupLine") static 
    class MarkupLine extends MarkupShape
    {
        private static final long serialVersionUID = 1l;
        private float _lineWeight;
        private Color _foregroundColor;

        public MarkupLine() { }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
            out.writeObject(_lineWeight);
            out.writeObject(_foregroundColor);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _lineWeight= (Float) in.readObject();
            _foregroundColor= (Color) in.readObject();
        }

    }

    /**
     * Appends a boxed float line width and then the foreground and background colors after the
     * shape data.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle") static 
    class MarkupRectangle extends MarkupShape
    {
        private static final long serialVersionUID = 1l;
        private float _lineWidth;
        private Color _foregroundColor;
        private Color _backgroundColor;

        public MarkupRectangle() { }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
            out.writeObject(_lineWidth);
            out.writeObject(_foregroundColor);
            out.writeObject(_backgroundColor);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _lineWidth= (Float) in.readObject();
            _foregroundColor= (Color) in.readObject();
            _backgroundColor= (Color) in.readObject();
        }
    }

    /**
     * Holds the shape list and a map from anchor keys to shape lists. A shape in both places is
     * read back as one shared instance through stream handles.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.MarkupState") static 
    class MarkupState implements Externalizable
    {
        private static final long serialVersionUID = 1l;
        public List<MarkupShape> _markupShapes;
        public Map<Object, List<MarkupShape>> _anchors;

        public MarkupState() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _markupShapes = (List<MarkupShape>) in.readObject();
            _anchors = (Map<Object, List<MarkupShape>>) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_markupShapes);
            out.writeObject(_anchors);
        }
    }

    /**
     * Stream order: column name, property name, desired index int, category, enabled, color
     * criteria model, abbreviated name, then the hide, use-abbreviated and frozen flags. The
     * abbreviated name is read before the booleans declared ahead of it.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition") static class ColumnDefinition implements Externalizable,Cloneable
    {
        private static final long serialVersionUID = 8974562l;
        private String _columnName;
        private String _propertyName;
        /**
         * The -1 initializer holds only until readExternal replaces it with the stream value.
         */
        private int _desiredIndex=-1;
        private String _propertyCategory;
        private boolean _enabled;

        private CriteriaModel _colorCriteriaModel;
        private boolean _hideContent;
        private boolean _useAbbreviatedColumnName;
        private String _abbreviatedColumnName;
        private boolean _frozen;
        
        public ColumnDefinition() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _columnName = (String) in.readObject();
            _propertyName = (String) in.readObject();
            _desiredIndex = (Integer) in.readInt();
            _propertyCategory = (String) in.readObject();
            _enabled = in.readBoolean();
            _colorCriteriaModel = (CriteriaModel) in.readObject();
            _abbreviatedColumnName = (String) in.readObject();
            _hideContent = in.readBoolean();
            _useAbbreviatedColumnName = in.readBoolean();
            _frozen = in.readBoolean();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_columnName);
            out.writeObject(_propertyName);
            out.writeInt(_desiredIndex);
            out.writeObject(_propertyCategory);
            out.writeBoolean(_enabled);
            out.writeObject(_colorCriteriaModel);
            out.writeObject(_abbreviatedColumnName);
            out.writeBoolean(_hideContent);
            out.writeBoolean(_useAbbreviatedColumnName);
            out.writeBoolean(_frozen);
        }
    }
    
	
    /**
     * Appends one custom field string after the ColumnDefinition data.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.CustomColumnDefinition") static 
    class CustomColumnDefinition extends ColumnDefinition 
    {
        private static final long serialVersionUID = 73232683428092395l;
        private String _customField;

        public CustomColumnDefinition() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _customField = (String) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_customField);
        }
    }
    

    /**
     * Holds a map from untyped keys to schedule-order managers, read through AuroraUtil.cast.
     */
    @ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderCoordinator") static 
    class SchedOrderCoordinator implements Externalizable
    {
        private static final long serialVersionUID = 1l;
        private Map<Object,SchedOrderManager> _schedOrderMgrs;
        
        public SchedOrderCoordinator() { }
    
        @Override
        public void writeExternal(ObjectOutput out) throws IOException 
        {
            out.writeObject(_schedOrderMgrs);
        }
    
        @SuppressWarnings("unchecked")
        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException 
        {
            _schedOrderMgrs = (Map<Object,SchedOrderManager> ) AuroraUtil.cast(in.readObject());
        }
    }
    
    /**
     * Holds a list of filtered steps and a current step int, written in that order.
     */
    @ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager")  static 
    class SchedOrderManager implements Externalizable
    {
        private static final long serialVersionUID = 2102294363331634022l;

        protected List<FilteredSchedStep> _schedSteps = new ArrayList<FilteredSchedStep>();
        
        // Keep track of which step we are currently executing.
        protected int _currentStep = 0;
        
                
        public SchedOrderManager()
        {
        }
    
        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException 
        {
            _schedSteps = (List<FilteredSchedStep>) in.readObject();
            _currentStep = in.readInt();
        }
    
        @Override
        public void writeExternal(ObjectOutput out) throws IOException 
        {
            out.writeObject(_schedSteps);
            out.writeInt(_currentStep);
        }
    
    }

    /**
     * Stream order: descriptor string, classification, criteria coordinator. The fields are
     * declared after the methods.
     */
    @ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager$FilteredSchedStep") static 
    class FilteredSchedStep implements Externalizable
    {
        private static final long serialVersionUID = 3027875799694792065l;
        public FilteredSchedStep()
        {
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException
        {
            _descriptor = (String) in.readObject();
            _classification = (Classification)in.readObject();
            _criteria = (CriteriaCoordinator)in.readObject();        
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_descriptor);
            out.writeObject(_classification);
            out.writeObject(_criteria);
        }

        String _descriptor;
        CriteriaCoordinator _criteria;
        Classification _classification;
        
    }

    /**
     * An edit-tab packet that calls super, unlike the other packets here, so the HibernateRoot id
     * comes before its schedule-order coordinator.
     */
    @ConvertedClass("com.drarator.aurora_medres.ui.logic.persistence.MedResEditTabStatePacket") 
    static 
    class MedResEditTabStatePacket extends UIStatePacket implements Externalizable
    {
        private  static final long serialVersionUID = -9207843327973236998l;
        private SchedOrderCoordinator _schedOrderCoord;
        
        public MedResEditTabStatePacket()
        {
        }
    
        @Override
        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeObject(_schedOrderCoord);
        }
    
        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException
        {
            super.readExternal(in);
            _schedOrderCoord = (SchedOrderCoordinator)in.readObject(); 
        }
    }
    
    /**
     * Adds no fields to AssignmentGroup, so its stream data is the same four values.
     */
    @ConvertedClass("com.drarator.aurora_medres.ui.plugins.call.component.rotation_call.CallSchedAssignmentGroup") 
    static 
    class CallSchedAssignmentGroup extends AssignmentGroup
    {
        private static final long serialVersionUID = -2341030237687666533l;

        public CallSchedAssignmentGroup() { }
    }

    /**
     * Stream order: id int, saved type name, scheduling mode, parameter map, classification,
     * strength, exception. The id is written with writeInt and read with readInt.
     */
    @ConvertedClass("com.drarator.aurora_medres.ui.logic.guidelines.Guideline") static 
    class Guideline implements Externalizable
    {

        private String _savedTypeName;
        private Object _strength;
        private Object _exception= null;
        private int _id= -1;
        private Object _schedulingMode;
        private Classification _classification= null;
        Map<String, Object> _savedParameters;

        public static final long serialVersionUID = 7606288347195057122l;
        public Guideline() { }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _id= in.readInt();
            _savedTypeName= (String) in.readObject();
            _schedulingMode= in.readObject();
            _savedParameters= (Map<String, Object>) in.readObject();
            _classification= (Classification) in.readObject();
            _strength= in.readObject();
            _exception= in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException
        {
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
     * Keeps only a backing DateFormat in the stream. Because format and parse throw, an instance
     * can be read and written but cannot format or parse.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat") static 
    class GlobalDateFormat extends DateFormat implements Externalizable
    {
        private static final long serialVersionUID = 7006303101497212338l;
        private DateFormat _backingFormat;

        public GlobalDateFormat() { }

        public GlobalDateFormat(DateFormat backingFormat)
        {
            super();
            _backingFormat = backingFormat;
        }

        @Override
        public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition)
        {
            // Any formatting call fails with UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        @Override
        public Date parse(String source, ParsePosition pos)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_backingFormat);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _backingFormat = (DateFormat) in.readObject();
        }
    }
    

    /**
     * Stores only a pattern string, taken from a SimpleDateFormat through toPattern. Like
     * GlobalDateFormat, it cannot format or parse.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.stringparser.SafeSimpleDateFormat") static 
    class SafeSimpleDateFormat extends DateFormat implements Externalizable
    {
        private static final long serialVersionUID = -1580201362383176810l;
        private String _pattern;

        public SafeSimpleDateFormat() { }

        public SafeSimpleDateFormat(SimpleDateFormat sdf)
        {
            super();
            // Only the pattern is kept; the source format's locale and time zone are not stored.
            _pattern = sdf.toPattern();
        }

        @Override
        public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Date parse(String source, ParsePosition pos)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_pattern);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _pattern = (String) in.readObject();
        }
    }

    /**
     * Writes a name and a match-all boolean. Its manipulateSavedInfo hook is empty.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.classification.Classification") static 
    class Classification  implements Convertible, Externalizable
    {
        private static final long serialVersionUID = 8140156363929656936l;
        
        public Classification()   { }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_name);
            out.writeBoolean(_matchAll);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException        {
            _name = (String) in.readObject();
            _matchAll= in.readBoolean();
        }

        @Override
        public void manipulateSavedInfo()        {
        }
    
        private String _name;
        private boolean _matchAll;
    
    }


    /**
     * Appends a list of alternative parsers after the inherited pattern string.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat") static 
    class AlternativeParserDateFormat extends SafeSimpleDateFormat implements Externalizable
    {
        private static final long serialVersionUID = 3387608207637278081l;

        /**
         * The list is final and readExternal appends to it, so a fresh instance ends up holding
         * only the parsers read from the stream.
         */
        private final List<SafeSimpleDateFormat> _parsers = new ArrayList<SafeSimpleDateFormat>();

        public AlternativeParserDateFormat() { }
        
        @SuppressWarnings("unchecked")
    	@Override
        public void readExternal(ObjectInput ins) throws ClassNotFoundException,IOException
        {
            super.readExternal(ins);
            List<SafeSimpleDateFormat> inParsers = (List<SafeSimpleDateFormat>) ins.readObject();
            _parsers.addAll(inParsers);
        }
    
        @Override
        public void writeExternal(ObjectOutput outs) throws IOException
        {
            super.writeExternal(outs);
            outs.writeObject(_parsers);
        }
    
    }
    
	

    /**
     * A spatial plot state subclass that appends one int after everything SpatialPlotState writes.
     */
    @ConvertedClass("com.drarator.tenaco.ui.plugins.spatial.logic.TenacoSpatialPlotState") static 
    class TenacoSpatialPlotState extends SpatialPlotState implements Convertible
    {
        private static final long serialVersionUID = 28928290829082l;
        
        public int _workgroupBehavior;
        public TenacoSpatialPlotState()	{ }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            super.readExternal(in);
            _workgroupBehavior = in.readInt();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            super.writeExternal(out);
            out.writeInt(_workgroupBehavior);
        }
    }
    
    /**
     * Base for many classes here: its stream data is a single boxed Long id. Subclasses that call
     * super put the id first in their own data.
     */
    @ConvertedClass("com.drarator.aurora.database.HibernateRoot") 
    static 
    class HibernateRoot implements Externalizable
    {
        private static final long serialVersionUID = -7323849622419895932l;

        private Long _id;

        public HibernateRoot() 
        { 

        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            out.writeObject(_id);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            // The cast accepts null, so a missing id stays null.
            _id = (Long) in.readObject();
        }
    }
    
    /**
     * The edge length is written as a boxed Integer object, not with writeInt, and the pattern
     * enum follows it.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.FillPattern") 
    static 
    class FillPattern implements Externalizable 
    {
        private static final long serialVersionUID = 4276821909674264281l;

        private int _tileEdgeLength;
        private com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern _pattern;

        public FillPattern() 
        { 

        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            out.writeObject(_tileEdgeLength);
            out.writeObject(_pattern);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            // The Integer cast unboxes into a primitive field, so a null in the stream would throw
            // NullPointerException.
            _tileEdgeLength = (Integer) in.readObject();
            _pattern = (com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern) in.readObject();
        }
    }

    /**
     * Stores a single string and nothing else.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.CustomLabelFunction") static 
    class CustomLabelFunction implements Externalizable
    {
        private static final long serialVersionUID = 123878920730298732l;
        
        private String _propertyChainPassthrough;
        
        public CustomLabelFunction() { }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _propertyChainPassthrough = (String) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_propertyChainPassthrough);
        }

    }
    
    /**
     * Stores a font and an int shrink size; the int is written with writeInt.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$FontItem") static 
    class FontItem implements Externalizable
    {
        private static final long serialVersionUID = 1l;
        private Font _font;
        private int _shrinkFontSize;

        public FontItem() { }
        
        public FontItem(Font font, int shrinkFontSize)
        {
            _font = font;
            _shrinkFontSize = shrinkFontSize;
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_font);
            out.writeInt(_shrinkFontSize);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _font = (Font) in.readObject();
            _shrinkFontSize = in.readInt();
        }
    }

    /**
     * A marker interface with no methods. It lets one field hold any of the filter types here,
     * such as QueryFilter, CompoundFilter or TabularColumnFilter.
     */
    interface BasicFilter
    {    
    }
    
}
