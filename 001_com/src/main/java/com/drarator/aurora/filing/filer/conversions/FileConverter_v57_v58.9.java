package com.drarator.aurora.filing.filer.conversions;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
* 
* This class holds the reflection classes which allow
* files of the previous file version to be read.  After converting the old
* objects, the reflection within here is used to migrate the data.
*/
public class FileConverter_v57_v58 extends FileConverter
{   
    /**
     * Stands in for the model class saved under the name above when an older file is read.
     */
    @ConvertedClass("com.drarator.aurora.model.SchedulingObjectModel")
    public static class SchedulingObjectModel extends ObjectModel
    {
        public static final long serialVersionUID = -8215121180399707916L;
        
        /**
         * Must stay public with no arguments, because the converter creates instances generically
         * before filling them from the stream.
         */
        public SchedulingObjectModel() // this constructor required for generic creation
        {
        }
        
        public SchedulingObjectModel(ElementMap em)
        {
            _elements = new ElementMap();
            // Copies the entries one by one into a fresh ElementMap, so the model gets its own map
            // rather than sharing the one passed in; the element values themselves are still
            // shared.
            for (Object obj : em._elements.entrySet())
            {
                // Unchecked cast: the raw entry set of the source map is assumed to hold
                // Identifier keys and ModelElement values.
                Map.Entry<Identifier, ModelElement> entry = (Map.Entry<Identifier, ModelElement>)obj;
                _elements._elements.put(entry.getKey(), entry.getValue());
            }
        }
    }
        
    @ConvertedClass("com.drarator.aurora.model.elements.SchedulingGlobalInfoElement")
    public static class SchedulingGlobalInfoElement extends GlobalInfoElement
    {
        static final long serialVersionUID = -3549265087690694170L;
        
        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }
    }
    
    @ConvertedClass("com.drarator.aurora.model.elements.Inheritable")
    public static class Inheritable extends ModelElement
    {
        static final long serialVersionUID = 9186944949915306497L;
        
        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }
        
        protected PropertyMap createSpecificPropertyMap()
        {
            return new InheritablePropertyMap();
        }
        
        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }
    }
    
    
    /*
     * Stand-in for the saved calendar: only its stored time in milliseconds
     * is read and written.
     */
    @ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
    public static class ShaiCalendar extends GregorianCalendar implements FileConverter.Convertible,java.io.Externalizable
    {
        private long _time;
        
        public static final long serialVersionUID = 1898868295422674008L;
        
        public ShaiCalendar()
        {
            super();
        }
        
        /**
         * Writes back the same single long that readExternal reads, so saved files keep the
         * one-field layout.
         */
        public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException
        {
            out.writeLong(_time);
        }
        
        /**
         * Only the stored time in milliseconds is kept; the calendar's own GregorianCalendar state
         * is not restored here. The object is registered so it can be revisited after the whole
         * file is read.
         */
        public void readExternal(java.io.ObjectInput in) throws java.io.IOException,java.lang.ClassNotFoundException
        {
            if (FileConverter.DEBUG_CONVERSION)
                System.out.println("Processing "+getClass().getName());
            _time = in.readLong();
            FileConverter.addConvertible(this);
        }
        
        public void manipulateSavedInfo()
        {
        }
    }
    
    @ConvertedClass("com.drarator.boeing.ui.view.preferences.BoeingScheduleSettings")
    public static class BoeingScheduleSettings extends PrioritizerControlScheduleSettings
    {
        static final long serialVersionUID = -8295859137287091945L;
        
        public BoeingScheduleSettings()
        {
            super();
        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            super.readExternal(in);
        }

        public void manipulateSavedInfo()
        {
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.TrackInstantiation")
    public static class TrackInstantiation extends TrackSpecification
    {
        public static final long serialVersionUID = -1245834409924512722L;
        
        protected TrackType _parentTrack;
        protected String _name;

        /**
         * The super class's fields come first, then the parent track, then the name;
         * IndividualResidentTrackSpecification reads its own fields after these, so this order
         * fixes its layout too.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            super.readExternal(is);
            _parentTrack = (TrackType)is.readObject();
            _name = (String)is.readObject();
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            super.writeExternal(os);
            os.writeObject(_parentTrack);
            os.writeObject(_name);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.IndividualResidentTrackSpecification")
    public static class IndividualResidentTrackSpecification extends TrackInstantiation
    {
        private static final long serialVersionUID = 5409448775232130687L;
        protected Identifier _residentId;
        protected TrackSpecification _currAssignment;

        public IndividualResidentTrackSpecification()
        {
        }
        
        public void assignToTrack(TrackSpecification track)
        {
            _currAssignment = track;
        }
        
        /**
         * Reads in the order: inherited track fields, resident id, current assignment.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            super.readExternal(is);
            _residentId = (Identifier)is.readObject();
            _currAssignment = (TrackSpecification)is.readObject();
            // A null current assignment is allowed and leaves the resident unassigned. Otherwise
            // the track is told about this resident while the stream is still being read, so that
            // track may not yet be fully read.
            if (_currAssignment != null)
                _currAssignment.assignResident(this);
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            super.writeExternal(os);
            os.writeObject(_residentId);
            os.writeObject(_currAssignment);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.RotationRequirementInstantiation")
    public static class RotationRequirementInstantiation extends RotationRequirement
    {
        private static final long serialVersionUID = -2026677156915512390L;

        protected RotationRequirementType _parentReq;
        protected TrackInstantiation _track;
        protected int _allocBlocks;
        
        /**
         * The allocated block count comes last and is a primitive int, so it is always present,
         * unlike the two object references before it, which may be null.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            super.readExternal(is);
            _parentReq = (RotationRequirementType)is.readObject();
            _track = (TrackInstantiation)is.readObject();
            _allocBlocks = is.readInt();
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            super.writeExternal(os);
            os.writeObject(_parentReq);
            os.writeObject(_track);
            os.writeInt(_allocBlocks);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.RotationRequirementType")
    static class RotationRequirementType extends RotationRequirement
    {
        private static final long serialVersionUID = 1127965782761499556L;
        /**
         * The instantiations reference their parent requirement type, so the type and its
         * instantiations form a cycle; Java serialization resolves it through back-references.
         */
        protected List<RotationRequirementInstantiation> _instantiations = new ArrayList<RotationRequirementInstantiation>();
        protected int _curriculumMinBlocks, _curriculumMaxBlocks;
        
        public RotationRequirementType()
        {
        }
        
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            super.readExternal(is);
            // Replaces the list created at construction with whatever was saved, which may be
            // null; the minimum and maximum curriculum block counts follow as two ints in that
            // order.
            _instantiations = (List<RotationRequirementInstantiation>)is.readObject();
            _curriculumMinBlocks = is.readInt();
            _curriculumMaxBlocks = is.readInt();
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            super.writeExternal(os);
            os.writeObject(_instantiations);
            os.writeInt(_curriculumMinBlocks);
            os.writeInt(_curriculumMaxBlocks);
        }
        
        public void manipulateSavedInfo()
        {
        }
    }
    
    @ConvertedClass("com.drarator.aurora_medres.model.elements.SwitchDates")
    public static class SwitchDates implements java.io.Externalizable
    {
        public static final long serialVersionUID = -8369324886550283691L;
        
        protected String _yearDescriptor;
        /**
         * Starts as an empty array so that a new instance holds no blocks rather than null;
         * reading replaces it with the saved array, which may be null.
         */
        protected SwitchDatesBlock[] _blocks = new SwitchDatesBlock[0];

        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            _yearDescriptor = (String)is.readObject();
            _blocks = (SwitchDatesBlock[])is.readObject();
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            os.writeObject(_yearDescriptor);
            os.writeObject(_blocks);    
        }
    }
    
    /**
     * The saved class is the nested Block class of SwitchDates, hence the dollar sign in the
     * converted name.
     */
    @ConvertedClass("com.drarator.aurora_medres.model.elements.SwitchDates$Block")
    public static class SwitchDatesBlock implements java.io.Externalizable
    {
        private static final long serialVersionUID = -2907868374683963568L;
        protected int _blockNum;
        protected ShaiCalendar _startDate, _endDate;
        protected String _notes;

        /**
         * The block number, then the start and end calendars, then the notes; either calendar may
         * be null.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            _blockNum = is.readInt();
            _startDate = (ShaiCalendar)is.readObject();
            _endDate = (ShaiCalendar)is.readObject();
            _notes = (String)is.readObject();
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            os.writeInt(_blockNum);
            os.writeObject(_startDate);
            os.writeObject(_endDate);
            os.writeObject(_notes);
        }
    }
    
    @ConvertedClass("com.drarator.aurora_medres.model.elements.BlockInfo")
    public static class BlockInfo implements java.io.Externalizable
    {
        public static final long serialVersionUID = -5309129706858710950L;
        
        protected Map<String,SwitchDates> _switchDatesByYear = new HashMap<String,SwitchDates>();

        protected ShaiCalendar _yearStart, _yearEnd;

        public BlockInfo()
        {
        }
        
        /**
         * The map of switch dates by year, then the year start and year end calendars. A saved
         * null map replaces the empty HashMap created at construction.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            _switchDatesByYear = (Map<String, SwitchDates>)is.readObject();
            _yearStart = (ShaiCalendar)is.readObject();
            _yearEnd = (ShaiCalendar)is.readObject();
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            os.writeObject(_switchDatesByYear);
            os.writeObject(_yearStart);
            os.writeObject(_yearEnd);
        }        
    }
    
    @ConvertedClass("com.drarator.aurora_medres.model.elements.MedResGlobalInfoElement")
    public static class MedResGlobalInfoElement extends SchedulingGlobalInfoElement
    {
        static final long serialVersionUID = 7410101722922643152L;

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            super.readExternal(in);
        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
        }
    }
    
    @ConvertedClass("com.drarator.aurora_medres.ui.logic.classification.Classification")
    public static class Classification implements java.io.Externalizable
    {
        private static final long serialVersionUID = 8140156363929656936L;
        
        private String _name;
        private boolean _matchAll;

        public void writeExternal(ObjectOutput os) throws IOException
        {
            os.writeObject(_name);
            os.writeBoolean(_matchAll);
        }
        
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
        {
            _name = (String)is.readObject();
            _matchAll = is.readBoolean();
        }
    }
    
    @ConvertedClass("com.drarator.aurora_medres.ui.logic.guidelines.Guideline")
    public static class Guideline implements java.io.Externalizable
    {
        public static final long serialVersionUID = 7606288347195057122L;
        
        private String _savedTypeName;
        private Object _strength;
        private Object _exception = null;
        private int _id = -1;
        private Object _schedulingMode;
        private Classification _classification = null;
        
        Map<String, Object> _savedParameters;
        
        /**
         * The id is a primitive int read first; the remaining values are objects and may be null.
         * The mode, strength and exception are kept as untyped Objects, so any saved class is
         * accepted for them.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
        {
            _id = is.readInt();
            _savedTypeName = (String)is.readObject();
            _schedulingMode = is.readObject();
            // Raw cast: the map's key and value types are not checked when it is read.
            _savedParameters = (Map)is.readObject();
            _classification = (Classification)is.readObject();
            _strength = is.readObject();
            _exception = is.readObject();
        }

        public void writeExternal(ObjectOutput os) throws IOException
        {
            os.writeInt(_id);           
            os.writeObject(_savedTypeName);
            os.writeObject(_schedulingMode);
            os.writeObject(_savedParameters);
            os.writeObject(_classification);
            os.writeObject(_strength);
            os.writeObject(_exception);
        }
    }
    
    @ConvertedClass("com.drarator.pfizer.model.PfizerObjectModel")
    public static class PfizerObjectModel extends SchedulingObjectModel
    {
        public static final long serialVersionUID = -5695250618309814529L;
    }

    @ConvertedClass("com.drarator.pfizer.model.PfizerScheduleSettings")
    public static class PfizerScheduleSettings extends BoeingScheduleSettings
    {
        /**
         * This uses the same serial version UID as BoeingScheduleSettings.
         */
        static final long serialVersionUID = -8295859137287091945L;
    }
    
    @ConvertedClass("com.drarator.pfizer.model.elements.Sku")
    public static class Sku extends Inheritable
    {
        private static final long serialVersionUID = 1940803248563335334L;
    }
    
    @ConvertedClass("com.drarator.pfizer.model.rules.imprt.ImportSku")
    public static class ImportSku extends Sku
    {
        private static final long serialVersionUID = 6032100689902059936L;
    }
    
    @ConvertedClass("com.drarator.pfizer.model.elements.properties.SkuPropertyMap")
    public static class SkuPropertyMap extends InheritablePropertyMap
    {
        public static final long serialVersionUID = 4105044689124752565L;

        protected Map<String,String> _dimensionData = new TreeMap<String,String>();
       
        private String _plantCode = "";
        private String _productCode = "";
        private String _description = "";
        private String _materialType = "";
        private String _brand;
        private String _subBrand;

        private String _productVersion = "0.0.0";
        private String _recipeNumber = "";
        private String _primaryResource = "";
        
        /**
         * These defaults apply only to instances created without reading; readExternal always
         * overwrites them.
         */
        private Double _qualityTime = 1.0;
        private Double _dos = -1.0;
        private Double _nmqOffset = 7.0;
        
        private double _carryingCost;
        private String _epexAllowed = "yes";
        /**
         * The empty list is immutable, so adding to it before a read replaces it throws
         * UnsupportedOperationException.
         */
        private List<Integer> _productionInPacks = Collections.emptyList();
        private List<Integer> _forecastInPacks = Collections.emptyList();
        private int _demandForecastMix;
        private double _value;
        private int _minBatchSize;
        private int _maxBatchSize;
        private int _orderIncrement;
        private int _capsulesTabletsPerPack = 0;
        private int _minOptOrderFreq;
        private int _maxOptOrderFreq;
    
        private int _transitTimeDays;
        private int _shipmentPrepDays;
        private int _cycleTimeBuffer;
        private double _rythmTimeDemand;
        
        private double _safetyStockDemand;
        private double _safetyStockSupply;
        private double _otherCycleTimeDemand;
        private double _meanDailyDemand;
        private double _replinishmentTime;
    
        private double _sqrtReplinishmentTime;
        private double _varSupply;
        private double _stndDevDemand;
        
        private double _stndDevSales;
        private double _zValue;
        
        private double _serviceLevel;
        private double _irl;
        
        private long _eoq;
        private Map<String,Double> _throughput = new TreeMap<String,Double>();
        private Map<Identifier,Double> _throughputResources = new TreeMap<Identifier,Double>();

        private boolean _epex;
        private double _epexMonthlyAverage;
        private double _epexDeviationPercent;
        
        private boolean _previouslyEpec;
        private boolean _calculatedEpec;
        
        private int _eof = 0;
        private double _doubleEof = 0;
        private int _volumeThreshold;
        private double _volatilityThreshold;
        private boolean _useEisSafetyStock;
        private int _eisSafetyStockValue;
        private int _wilsonEof = 0;
        private long _wilsonEoq = 0;
        private int _batchEof = 0;
        private long _batchEoq = 0;
        private int _epecEof = 0;
        private long _epecEoq = 0;
        
        //batches computation
        private int _numBatches = 1;
        private int _fixedEoq = 0;
        
        private String _setupGroup = "";
        private String _setupKey = "";
        
        private ShaiCalendar _packageUntil = null;
        private ShaiCalendar _packageAfter = null;
        
        private String _mergeWith = new String("");
        private String _resourceAssignment = new String("");
        private String _precedes = new String("");
        
        public SkuPropertyMap()
        {
            super();
        }
        
        /**
         * The read order here must match writeExternal field for field: these calls carry no field
         * names, so swapping two reads of the same type silently puts values in the wrong fields,
         * and swapping different types misaligns every later read.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
        {
            super.readExternal(is);
            _dimensionData = (Map)is.readObject();
            _productCode = (String)is.readObject();
            _description = (String)is.readObject();
            // Brand and sub-brand use UTF strings rather than objects, so they cannot be null on
            // write; writeUTF on a null throws NullPointerException, and nothing below substitutes
            // an empty string for these two.
            _brand = (String)is.readUTF();
            _subBrand = (String)is.readUTF();
            _carryingCost = is.readDouble();         
            _epexAllowed = (String)is.readObject();
            _productionInPacks = (List)is.readObject();
            _forecastInPacks = (List)is.readObject();
            _demandForecastMix = is.readInt();
            _value = is.readDouble();
            _minBatchSize = is.readInt();
            _maxBatchSize = is.readInt();
            _orderIncrement = is.readInt();
            _capsulesTabletsPerPack = is.readInt();
            _minOptOrderFreq = is.readInt();
            _maxOptOrderFreq = is.readInt();
            _throughput = (Map)is.readObject();
            _throughputResources = (Map)is.readObject();
            _epex = is.readBoolean();
            _epexMonthlyAverage = is.readDouble();
            _epexDeviationPercent = is.readDouble();
            _previouslyEpec = is.readBoolean();
            _calculatedEpec = is.readBoolean();
            _eof = is.readInt();
            _doubleEof = is.readDouble();
            _transitTimeDays = is.readInt();
            _shipmentPrepDays = is.readInt();
            _cycleTimeBuffer = is.readInt();
            _eoq = is.readLong();
            _rythmTimeDemand = is.readDouble();
            _safetyStockDemand = is.readDouble();
            _safetyStockSupply = is.readDouble();
            _otherCycleTimeDemand = is.readDouble();
            _meanDailyDemand = is.readDouble();
            _replinishmentTime = is.readDouble();
            _sqrtReplinishmentTime = is.readDouble();
            _varSupply = is.readDouble();
            _stndDevDemand = is.readDouble();
            _stndDevSales = is.readDouble();
            _zValue = is.readDouble();
            _serviceLevel = is.readDouble();
            _irl = is.readDouble();
            _volumeThreshold = is.readInt();
            _volatilityThreshold = is.readDouble();
            _useEisSafetyStock = is.readBoolean();
            _eisSafetyStockValue = is.readInt();
            _wilsonEof = is.readInt();
            _epecEof = is.readInt();
            _batchEof = is.readInt();
            _wilsonEoq = is.readLong();
            _epecEoq = is.readLong();
            _batchEoq = is.readLong();
            
            // The fields from here on are read as UTF strings and doubles, so a saved null never
            // reaches them; writeExternal stores an empty string in place of a null for most of
            // them.
            _materialType = is.readUTF();
            _productVersion = is.readUTF();
            _recipeNumber = is.readUTF();
            // Quality time, days of supply and the offset are boxed Doubles filled from primitive
            // reads, so they are never null after reading, even though the field defaults suggest
            // otherwise.
            _qualityTime = is.readDouble();
            _dos = is.readDouble();
            _nmqOffset = is.readDouble();
            _primaryResource = is.readUTF();
            _plantCode = is.readUTF();
            _setupGroup = is.readUTF();
            _setupKey = is.readUTF();
            // Package-after is read before package-until, which is the reverse of the order the
            // fields are declared in; writeExternal uses the same reversed order, and both must
            // keep it.
            _packageAfter = (ShaiCalendar)is.readObject();
            _packageUntil = (ShaiCalendar)is.readObject();
            
            _mergeWith = is.readUTF();
            _fixedEoq = is.readInt();
            _numBatches = is.readInt();
            _resourceAssignment = is.readUTF();
            _precedes = is.readUTF(); 
            
            // Registered after every field is read, so a later conversion pass sees a fully
            // populated map.
            FileConverter.addConvertible(this);
        }

        /**
         * Must stay the exact mirror of readExternal, including the after/until order of the two
         * calendars and the int/long order of the Wilson, EPEC and batch values.
         */
        public void writeExternal(ObjectOutput os) throws IOException
        {
            super.writeExternal(os);
            os.writeObject(_dimensionData);
            os.writeObject(_productCode);
            os.writeObject(_description);
            os.writeUTF(_brand);
            os.writeUTF(_subBrand);
            os.writeDouble(_carryingCost);
            os.writeObject(_epexAllowed);
            os.writeObject(_productionInPacks);
            os.writeObject(_forecastInPacks);
            os.writeInt(_demandForecastMix);
            os.writeDouble(_value);
            os.writeInt(_minBatchSize);
            os.writeInt(_maxBatchSize);
            os.writeInt(_orderIncrement);
            os.writeInt(_capsulesTabletsPerPack);
            os.writeInt(_minOptOrderFreq);
            os.writeInt(_maxOptOrderFreq);
            os.writeObject(_throughput);
            os.writeObject(_throughputResources);
            os.writeBoolean(_epex);
            os.writeDouble(_epexMonthlyAverage);
            os.writeDouble(_epexDeviationPercent);
            os.writeBoolean(_previouslyEpec);
            os.writeBoolean(_calculatedEpec);
            os.writeInt(_eof);
            os.writeDouble(_doubleEof);
            os.writeInt(_transitTimeDays);
            os.writeInt(_shipmentPrepDays);
            os.writeInt(_cycleTimeBuffer);
            os.writeLong(_eoq);
            os.writeDouble(_rythmTimeDemand);
            os.writeDouble(_safetyStockDemand);
            os.writeDouble(_safetyStockSupply);
            os.writeDouble(_otherCycleTimeDemand);
            os.writeDouble(_meanDailyDemand);
            os.writeDouble(_replinishmentTime);
            os.writeDouble(_sqrtReplinishmentTime);
            os.writeDouble(_varSupply);
            os.writeDouble(_stndDevDemand);
            os.writeDouble(_stndDevSales);
            os.writeDouble(_zValue);
            os.writeDouble(_serviceLevel);
            os.writeDouble(_irl);
            os.writeInt(_volumeThreshold);
            os.writeDouble(_volatilityThreshold);
            os.writeBoolean(_useEisSafetyStock);
            os.writeInt(_eisSafetyStockValue);
            os.writeInt(_wilsonEof);
            os.writeInt(_epecEof);
            os.writeInt(_batchEof);
            os.writeLong(_wilsonEoq);
            os.writeLong(_epecEoq);
            os.writeLong(_batchEoq);
            
            // missing strings are written as empty ones
            if(_materialType != null)
                os.writeUTF(_materialType);
            else
                os.writeUTF("");
            if(_productVersion != null)
                os.writeUTF(_productVersion);
            else
                os.writeUTF("");
            if(_recipeNumber != null)
                os.writeUTF(_recipeNumber);
            else
                os.writeUTF("");
            os.writeDouble(_qualityTime);
            os.writeDouble(_dos);
            os.writeDouble(_nmqOffset);
            if(_primaryResource != null) os.writeUTF(_primaryResource);
            else os.writeUTF("");
            if(_plantCode != null) os.writeUTF(_plantCode);
            else os.writeUTF("");
            if(_setupGroup != null) os.writeUTF(_setupGroup);
            else os.writeUTF("");
            if(_setupKey != null) os.writeUTF(_setupKey);
            else os.writeUTF("");
            os.writeObject(_packageAfter);
            os.writeObject(_packageUntil);
            if ( _mergeWith != null )
                os.writeUTF(_mergeWith);
            else
                os.writeUTF("");
            os.writeInt(_fixedEoq);
            os.writeInt(_numBatches);
            // Unlike the strings above, these two have no empty-string fallback, so a null
            // resource assignment or precedes value throws NullPointerException and the stream is
            // left partly written.
            os.writeUTF(_resourceAssignment);
            os.writeUTF(_precedes);

        }
    }
        
    @ConvertedClass("com.drarator.pfizer.data.SkuTask")
    public static class SkuTask implements java.io.Externalizable, FileConverter.Convertible
    {
        private static final long serialVersionUID = -4539675476103097432L;
        
        public java.util.Date _earlyStart, _lateEnd;
        public Long _orderSizePacks;
        
        /**
         * The early start, then the late end, then the order size in packs; any of the three may
         * be null. The task is registered so it can be revisited after the whole file is read.
         */
        public void readExternal( ObjectInput input ) throws java.io.IOException, ClassNotFoundException
        {
            this._earlyStart = (Date)input.readObject();
            this._lateEnd = (Date)input.readObject();
            this._orderSizePacks = (Long)input.readObject();
            FileConverter.addConvertible(this);
        }
        
        public void writeExternal( ObjectOutput output ) throws java.io.IOException
        {
            output.writeObject(_earlyStart);
            output.writeObject(_lateEnd);
            output.writeObject(_orderSizePacks);
        }    
        
        public void manipulateSavedInfo()
        {
        }
    }
}
