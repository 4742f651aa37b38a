package com.drarator.aurora.filing.filer.conversions;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.boeing.ui.integrations.cmad.tasks.ControlCodeRequest;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileConverter_v57_v58 extends FileConverter
{

    @ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
    public static class ShaiCalendar extends GregorianCalendar implements Convertible, Externalizable
    {

        private long _time;
        public static final long serialVersionUID = 1898868295422674008L;

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            // Only the time in milliseconds is saved. None of the GregorianCalendar state, such as
            // the time zone, is written or restored here.
            stream.writeLong(_time);
        }

        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            if(DEBUG_CONVERSION)
                System.out.println((new StringBuilder("Processing ")).append(getClass().getName()).toString());
            _time = stream.readLong();
            // Registering this object lets the converter call manipulateSavedInfo on it after the
            // whole stream has been read.
            addConvertible(this);
        }

        public void manipulateSavedInfo()
        {
        }

        public ShaiCalendar()
        {
        }
    }

    /**
     * Generic pair. The saved form is two objects in order, first then second. Both may be null.
     */
    @ConvertedClass("com.drarator.aurora.util.Pair")
    public static class Pair<T, R> implements Convertible, Externalizable
    {

        private static final long serialVersionUID = -8077011947916753062L;
        T first;
        R second;

        public Pair(T p_first, R p_second)
        {
            first = p_first;
            second = p_second;
        }

        public Pair()
        {
        }

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeObject(first);
            stream.writeObject(second);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            // The casts are unchecked, so a wrong element type shows up only later, when the value
            // is used.
            first = (T) stream.readObject();
            second = (R) stream.readObject();
            addConvertible(this);
        }

        public void manipulateSavedInfo()
        {
        }
    }

    @ConvertedClass("com.drarator.boeing.model.elements.properties.FlowDateBasis")
    public static class FlowDateBasis implements Convertible, Externalizable
    {

        private static final long serialVersionUID = 8327638999114362087L;
        protected boolean _useGlobalBasis;
        /**
         * Per-element calendars. The constructor defaults to using the global basis with an empty
         * map, which is what a new object gets before readExternal runs.
         */
        protected Map<Identifier, ShaiCalendar> _flowBasisMap;

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeBoolean(_useGlobalBasis);
            stream.writeObject(_flowBasisMap);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            _useGlobalBasis = stream.readBoolean();
            // This overwrites the map from the constructor with the saved one. readExternal does
            // not register the object for post-read processing.
            _flowBasisMap = (Map<Identifier, ShaiCalendar>) stream.readObject();
        }

        public void manipulateSavedInfo()
        {
        }

        public FlowDateBasis()
        {
            _useGlobalBasis = true;
            _flowBasisMap = new HashMap<Identifier, ShaiCalendar>();
        }
    }

    /**
     * Inherits the Pair layout of two objects. Only the serialVersionUID differs.
     */
    @ConvertedClass("com.drarator.aurora.util.terminology.ConfigurationPair")
    public static class ConfigurationPair extends Pair<String, String>
    {

        private static final long serialVersionUID = 6205489660016580235L;

        public ConfigurationPair()
        {
        }
    }

    @ConvertedClass("com.drarator.boeing.model.elements.CmadDeletionInfo")
    public static class CmadDeletionInfo implements Convertible, Externalizable
    {

        private static final long serialVersionUID = 8699217082133447513L;
        List<CmadConstraintDeletionInfo> _constraintDeletionInfo;
        List<CmadRsrcReqDeletionInfo> _rsrcReqDeletionInfo;

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            _constraintDeletionInfo = (List<CmadConstraintDeletionInfo>) stream.readObject();
            // The saved form holds an object after each list that is not kept. Each read must
            // still happen, or the next list would be read from the wrong object.
            stream.readObject();
            _rsrcReqDeletionInfo = (List<CmadRsrcReqDeletionInfo>) stream.readObject();
            stream.readObject();
        }

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeObject(_constraintDeletionInfo);
            // A null placeholder holds each slot that readExternal skips, so the written layout
            // matches the layout that is read.
            stream.writeObject(null);
            stream.writeObject(_rsrcReqDeletionInfo);
            stream.writeObject(null);
        }

        public void manipulateSavedInfo()
        {
        }

        public CmadDeletionInfo()
        {
        }
    }

    @ConvertedClass("com.drarator.boeing.model.elements.CmadConstraintDeletionInfo")
    public static class CmadConstraintDeletionInfo implements Convertible, Externalizable
    {

        private static final long serialVersionUID = -2597638886700809007L;
        protected Integer _cmadIdFirst;
        protected String _cmadIpFirst;
        protected Integer _cmadIdSecond;
        protected String _cmadIpSecond;

        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            _cmadIdFirst = (Integer) stream.readObject();
            _cmadIpFirst = (String) stream.readObject();
            _cmadIdSecond = (Integer) stream.readObject();
            _cmadIpSecond = (String) stream.readObject();
        }

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeObject(_cmadIdFirst);
            stream.writeObject(_cmadIpFirst);
            stream.writeObject(_cmadIdSecond);
            stream.writeObject(_cmadIpSecond);
        }

        public void manipulateSavedInfo()
        {
        }

        public CmadConstraintDeletionInfo()
        {
        }
    }

    @ConvertedClass("com.drarator.boeing.model.elements.CmadRsrcReqDeletionInfo")
    public static class CmadRsrcReqDeletionInfo implements Convertible, Externalizable
    {

        private static final long serialVersionUID = 5651474252245853462L;
        protected String _jobNumber;
        protected String _requiredRsrcName;
        protected String _rsrcType;
        protected Integer _jobId;

        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            _jobNumber = (String) stream.readObject();
            _requiredRsrcName = (String) stream.readObject();
            _rsrcType = (String) stream.readObject();
            _jobId = (Integer) stream.readObject();
        }

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeObject(_jobNumber);
            stream.writeObject(_requiredRsrcName);
            stream.writeObject(_rsrcType);
            stream.writeObject(_jobId);
        }

        public void manipulateSavedInfo()
        {
        }

        public CmadRsrcReqDeletionInfo()
        {
        }
    }

    @ConvertedClass("com.drarator.boeing.model.elements.DelayInformation")
    public static class DelayInformation implements Convertible, Externalizable
    {

        public void manipulateSavedInfo()
        {
        }

        public DelayInformation()
        {
        }

        protected String _delayNumber;
        protected String _description;
        protected ShaiCalendar _startDate;
        protected ShaiCalendar _endDate;
        protected boolean _endIsEstimate;
        protected String _status;
        protected String _statusDescription;
        protected String _responsible;
        protected String _delayType;
        private static final long serialVersionUID = 9055717499031026641L;

        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            _delayNumber = (String) stream.readObject();
            _description = (String) stream.readObject();
            _startDate = (ShaiCalendar) stream.readObject();
            _endDate = (ShaiCalendar) stream.readObject();
            // The flag is read back as a boxed Boolean, to match writeObject(_endIsEstimate)
            // below. A null in that slot would throw NullPointerException on unboxing.
            _endIsEstimate = (Boolean) stream.readObject();
            _status = (String) stream.readObject();
            _statusDescription = (String) stream.readObject();
            _responsible = (String) stream.readObject();
            _delayType = (String) stream.readObject();
        }

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeObject(_delayNumber);
            stream.writeObject(_description);
            stream.writeObject(_startDate);
            stream.writeObject(_endDate);
            // The boolean is autoboxed and written as an object, not with writeBoolean. This keeps
            // the layout the same as the readObject cast above.
            stream.writeObject(_endIsEstimate);
            stream.writeObject(_status);
            stream.writeObject(_statusDescription);
            stream.writeObject(_responsible);
            stream.writeObject(_delayType);
        }
    }

    @ConvertedClass("com.drarator.boeing.model.elements.ActivityCSHistory")
    public static class ActivityCSHistory implements Convertible, Externalizable
    {


        public void manipulateSavedInfo()
        {
        }

        /**
         * Sets up an empty inner map for each of the three origins. readExternal replaces the
         * whole map with the saved one, so after a read the saved origins are what is present.
         */
        public ActivityCSHistory()
        {
            _activityDataMaps = new HashMap<com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN, Map<String, ActivityHistoryData>>();
            _activityDataMaps.put(com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN.VELOCITY, new HashMap<String, ActivityHistoryData>());
            _activityDataMaps.put(com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN.CMAD, new HashMap<String, ActivityHistoryData>());
            _activityDataMaps.put(com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN.MERGE, new HashMap<String, ActivityHistoryData>());
        }

        public void writeExternal(ObjectOutput out)
            throws IOException
        {
            out.writeObject(_activityDataMaps);
        }

        public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
        {
            if(DEBUG_CONVERSION)
                System.out.println((new StringBuilder("Processing ")).append(getClass().getName()).toString());
            // Raw-typed read. The key and value types are not checked here.
            _activityDataMaps = (Map) in.readObject();
            FileConverter.addConvertible(this);
        }

        private Map<com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN, Map<String, ActivityHistoryData>> _activityDataMaps;
        static final long serialVersionUID = 8730393008723958832L;
    }





    @ConvertedClass("com.drarator.boeing.model.elements.ActivityHistoryData")
    public static class ActivityHistoryData implements Convertible, Externalizable
    {


        public void manipulateSavedInfo()
        {
        }

        public void writeExternal(ObjectOutput out)
            throws IOException
        {
            out.writeObject(ip);
            // A sentinel int is written between ip and initialCS. readExternal discards it, so the
            // write side and the read side must stay in step: dropping either one shifts every
            // later field by four bytes.
            out.writeInt(ControlCodeRequest.NEW_FILE_VS_SENTINEL);
            out.writeObject(initialCS);
            out.writeObject(potentialCS);
            out.writeBoolean(userVerified);
            out.writeObject(conflictOrigin);
            out.writeObject(description);
            out.writeBoolean(toDelete);
            out.writeBoolean(revertable);
        }

        public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
        {
            if(DEBUG_CONVERSION)
                System.out.println((new StringBuilder("Processing ")).append(getClass().getName()).toString());
            ip = (String) in.readObject();
            // This skips the int that follows ip. Its value is ignored here, but it has to be
            // consumed so that initialCS is read from the correct position.
            in.readInt();
            initialCS = (String) in.readObject();
            potentialCS = (String) in.readObject();
            userVerified = in.readBoolean();
            conflictOrigin = (com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN) in.readObject();
            description = (String) in.readObject();
            toDelete = in.readBoolean();
            revertable = in.readBoolean();
            FileConverter.addConvertible(this);
        }

        private String ip;
        private String initialCS;
        private String potentialCS;
        private boolean userVerified;
        private com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN conflictOrigin;
        private String description;
        private boolean toDelete;
        private boolean revertable;
        static final long serialVersionUID = 1230858309404009391L;

        public ActivityHistoryData()
        {
        }
    }

    @ConvertedClass("com.drarator.aurora.model.elements.Activity")
    public static class Activity extends Task
    {


        /**
         * Defers to Task and its superclasses for the post-read fixups.
         */
        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        /**
         * Each subclass supplies its own PropertyMap type. transferProperties then fills the map
         * that is returned here.
         */
        protected PropertyMap createSpecificPropertyMap()
        {
            return new ActivityPropertyMap();

        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public Activity()
        {
        }

        public static final long serialVersionUID = 9210375702589917472L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.Constraint")
    public static class Constraint extends Inheritable
    {


        protected PropertyMap createSpecificPropertyMap()
        {
            return new ConstraintPropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public Constraint()
        {
        }

        public static final long serialVersionUID = 226827287527830223L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.CapacityChangeConstraint")
    public static class CapacityChangeConstraint extends Constraint
    {

        private static final long serialVersionUID = 5292086779425604877L;

        public CapacityChangeConstraint()
        {
        }
    }

    @ConvertedClass("com.drarator.boeing.model.elements.BoeingFlow")
    public static class BoeingFlow extends Flow
    {

        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        public BoeingFlow()
        {
        }

        private static final long serialVersionUID = -6355019464957282116L;

    }

    @ConvertedClass("com.drarator.boeing.model.exclusivity.Exclusivity")
    public static class Exclusivity implements Convertible, Externalizable
    {


        public void manipulateSavedInfo()
        {
        }

        public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
        {
            if(DEBUG_CONVERSION)
                System.out.println((new StringBuilder("Processing ")).append(getClass().getName()).toString());
            // relation is read first and target second. writeExternal must keep this order.
            relation = (ExclusivityRelationType) in.readObject();
            target = in.readObject();
            FileConverter.addConvertible(this);
        }

        public void writeExternal(ObjectOutput out)
            throws IOException
        {
            out.writeObject(relation);
            out.writeObject(target);
        }

       


        /**
         * id is not written or read by this class.
         */
        private Identifier id;
        private ExclusivityRelationType relation;
        private Object target;
        private static final long serialVersionUID = -1422539379284983366L;

        public Exclusivity()
        {
        }

        public Exclusivity(ExclusivityRelationType relation, Object target)
        {
            this.relation = relation;
            this.target = target;
        }
    }

    @ConvertedClass("com.drarator.aurora.model.elements.Flow")
    public static class Flow extends Task
    {



        protected PropertyMap createSpecificPropertyMap()
        {
            return new FlowPropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        /**
         * Moves the generic "user attributes" property into the typed _userAttributes field, then
         * removes it so it is not carried twice. Flows without that property are left unchanged.
         */
        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
            ElementProperty userAttributes = _properties.getProperty("user attributes");
            if(userAttributes != null)
            {
                // The cast assumes the map built for a Flow is a SchedulablePropertyMap.
                // FlowPropertyMap has to stay in that hierarchy.
                SchedulablePropertyMap propertyMap = (SchedulablePropertyMap) _properties;
                propertyMap._userAttributes = (List) userAttributes._value;
                _properties.removeProperty("user attributes");
            }
        }

        public Flow()
        {
        }

        public static final long serialVersionUID = 7568139877681504458L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.HolidaySet")
    public static class HolidaySet extends ModelElement
    {

        public HolidaySet()
        {
        }

        protected PropertyMap createSpecificPropertyMap()
        {
            return new HolidaySetPropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        static final long serialVersionUID = 5864536818776280599L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.Inheritable")
    public static class Inheritable extends ModelElement
    {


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

        public Inheritable()
        {
        }

        static final long serialVersionUID = 9186944949915306497L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.Manifest")
    public static class Manifest extends Schedulable
    {


        protected PropertyMap createSpecificPropertyMap()
        {
            return new ManifestPropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public Manifest()
        {
        }

        static final long serialVersionUID = 1028306624777810977L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.Milestone")
    public static class Milestone extends Schedulable
    {


        protected PropertyMap createSpecificPropertyMap()
        {
            return new MilestonePropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        static final long serialVersionUID = 2958219020973498075L;

        public Milestone()
        {
        }
    }

    @ConvertedClass("com.drarator.aurora.model.elements.CapacityRoutine")
    public static class CapacityRoutine extends ModelElement
    {



        protected PropertyMap createSpecificPropertyMap()
        {
            return new CapacityRoutinePropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        static final long serialVersionUID = 3078468729745923290L;

        public CapacityRoutine()
        {
        }
    }

    @ConvertedClass("com.drarator.boeing.model.elements.BoeingCapacityRoutine")
    public static class BoeingCapacityRoutine extends CapacityRoutine
    {

        private static final long serialVersionUID = 2815000316324075602L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.Resource")
    public static class Resource extends Schedulable
    {


        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        protected PropertyMap createSpecificPropertyMap()
        {
            return new ResourcePropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public Resource()
        {
        }

        static final long serialVersionUID = 5421312960298033018L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.ResourceSnapshot")
    public static class ResourceSnapshot implements Externalizable
    {

        public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
        {
            // routines is final, so it cannot be assigned here and the saved list is appended to
            // it instead. A null saved list makes addAll throw NullPointerException.
            routines.addAll((List) in.readObject());
            calendar = (SchedulingCalendar)in.readObject();
        }

        public void writeExternal(ObjectOutput out)
            throws IOException
        {
            out.writeObject(routines);
            out.writeObject(calendar);
        }

        private static final long serialVersionUID = -8858048831487293102L;
        /**
         * Created when the object is constructed, so it is never null, even before readExternal
         * runs.
         */
        private final List<CapacityRoutine> routines = new ArrayList<CapacityRoutine>();
        private SchedulingCalendar calendar;

        public ResourceSnapshot()
        {
            calendar = null;
        }
    }

    @ConvertedClass("com.drarator.aurora.model.elements.ResourceRequirement")
    public static class ResourceRequirement extends Inheritable
    {


        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        protected PropertyMap createSpecificPropertyMap()
        {
            return new ResourceRequirementPropertyMap();

        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public ResourceRequirement()
        {
        }

        public static final long serialVersionUID = 8453855556248601054L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.ResourceSet")
    public static class ResourceSet extends Inheritable
    {


        protected PropertyMap createSpecificPropertyMap()
        {
            return new ResourceSetPropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        public ResourceSet()
        {
        }

        public static final long serialVersionUID = 867979412257035427L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.SameResourceConstraint")
    public static class SameResourceConstraint extends Constraint
    {

        static final long serialVersionUID = 1951276846896262314L;

        public SameResourceConstraint()
        {
        }
    }

    @ConvertedClass("com.drarator.aurora.model.elements.Schedulable")
    public static class Schedulable extends Inheritable
    {


        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();

        }

        protected PropertyMap createSpecificPropertyMap()
        {
            return new SchedulablePropertyMap();

        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public Schedulable()
        {
        }

        public static final long serialVersionUID = 6328469545695648542L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.SchedulingCalendar")
    public static class SchedulingCalendar extends ModelElement
    {

        public SchedulingCalendar()
        {
        }

        protected PropertyMap createSpecificPropertyMap()
        {
            return new SchedulingCalendarPropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        public static final long serialVersionUID = -7913386278350944240L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.SpatialConstraint")
    public static class SpatialConstraint extends Constraint
    {

        static final long serialVersionUID = 763976030010158553L;

        public SpatialConstraint()
        {
        }
    }

    @ConvertedClass("com.drarator.aurora.model.elements.Task")
    public static class Task extends Schedulable
    {


        protected PropertyMap createSpecificPropertyMap()
        {
            return new TaskPropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        public Task()
        {
        }

        public static final long serialVersionUID = -7253955928106055521L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.TemporalConstraint")
    public static class TemporalConstraint extends Constraint
    {

        public static final long serialVersionUID = 3275352704600036062L;

        protected PropertyMap createSpecificPropertyMap()
        {
            return new TemporalConstraintPropertyMap();
        }

        /**
         * After the inherited properties are copied, relation, qualifier and offset are taken out
         * of the generic property bag. Each value and its flag are then stored in typed fields of
         * the new map.
         */
        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
            TemporalConstraintPropertyMap thisPM = (TemporalConstraintPropertyMap) newMap;
            // Each property is removed as it is read, so it does not also remain in the generic
            // map.
            ElementProperty relationProp = getAndRemoveProp("relation");
            ElementProperty qualifierProp = getAndRemoveProp("qualifier");
            ElementProperty offsetProp = getAndRemoveProp("offset");
            thisPM._relation = (String) getPropValue(relationProp);
            thisPM._relationFlag = getFlagValue(relationProp);
            thisPM._qualifier = (String) getPropValue(qualifierProp);
            thisPM._qualifierFlag = getFlagValue(qualifierProp);
            thisPM._offset = getDoubleValue(offsetProp);
            thisPM._offsetFlag = getFlagValue(offsetProp);
        }

        public TemporalConstraint()
        {
        }
    }

    @ConvertedClass("com.drarator.aurora.model.elements.ResourceMaintenanceConstraint")
    public static class ResourceMaintenanceConstraint extends TemporalConstraint
    {

        public static final long serialVersionUID = 8598656245991010003L;

        public ResourceMaintenanceConstraint()
        {
        }
    }

    @ConvertedClass("com.drarator.aurora.model.ObjectModel")
    public static class ObjectModel implements Convertible, Externalizable
    {

        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            if(DEBUG_CONVERSION)
                System.out.println((new StringBuilder("Processing ")).append(getClass().getName()).toString());
            // If the element map cannot be read, the exception goes to the server handler instead
            // of propagating. _elements then stays null, and the model is still registered below.
            try
            {
                _elements = (ElementMap) stream.readObject();
            }
            catch(Exception e)
            {
                CentralExceptionHandler.forServer().handleException(e);
            }
            // Registration happens whether or not the read succeeded, so later conversion steps
            // also see a model whose map failed to load.
            addConvertible(this);
        }

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeObject(_elements);
        }

        public void manipulateSavedInfo()
        {
        }

        protected ElementMap _elements;
        public static final long serialVersionUID = -1801205629L;

        public ObjectModel()
        {
        }
    }

    @ConvertedClass("com.drarator.boeing.model.exclusivity.ExclusivityRelationType")
    enum ExclusivityRelationType
    {
        UNIVERSAL, USER_ATTRIBUTES, RESOURCE_TYPE, RESOURCE_NAME, JOB_TYPE, ACTIVITY;
    }
}
