package com.drarator.aurora.filing.filer.conversions;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.TypedValue;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converter from version 57 to version 58 of the saved file format.
 */
@SuppressWarnings("unchecked")
public class FileConverter_v57_v58 extends FileConverter {

    @ConvertedClass("com.drarator.aurora.model.SchedulingObjectModel")
    public static class SchedulingObjectModel extends ObjectModel {

        public static final long serialVersionUID = -8215121180399707916L;

        public SchedulingObjectModel() {}

        /**
         * Copies every entry of the given map into a fresh ElementMap, so later changes to the
         * source map's own table are not reflected here; the elements themselves are shared, not
         * copied.
         */
        public SchedulingObjectModel(ElementMap em) {
            _elements = new ElementMap();

            for(Object obj : em._elements.entrySet()) {
                // The raw entry set is cast entry by entry; a key or value of another type fails
                // only when it is used as such.
                Map.Entry<Identifier,ModelElement> entry = (Map.Entry) obj;
                _elements._elements.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @ConvertedClass("com.drarator.aurora.model.elements.SchedulingGlobalInfoElement")
    public static class SchedulingGlobalInfoElement extends GlobalInfoElement {
        static final long serialVersionUID = -3549265087690694170L;

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }
    }

    @ConvertedClass("com.drarator.aurora.model.elements.Activity")
    public static class Activity extends Task {
        public static final long serialVersionUID = 9210375702589917472L;


        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

        @Override
        protected PropertyMap createSpecificPropertyMap() {
            return new ActivityPropertyMap();
        }

        @Override
        protected void transferProperties(PropertyMap newMap) {
            super.transferProperties(newMap);
        }

    }

    @ConvertedClass("com.drarator.aurora.model.elements.Flow")
    public static class Flow extends Task {

        public static final long serialVersionUID = 7568139877681504458L;


        @Override
        protected PropertyMap createSpecificPropertyMap() {
            return new FlowPropertyMap();
        }

        @Override
        protected void transferProperties(PropertyMap newMap) {
            super.transferProperties(newMap);
        }

        @Override
        public void manipulateSavedInfo() {
            // The superclass step runs first so its conversions of the saved properties are done
            // before the user attributes are moved.
            super.manipulateSavedInfo();

            // Move the generic "user attributes" property into the dedicated field
            ElementProperty userAttributes = _properties.getProperty("user attributes");
            // Flows saved without this property keep the map as it is and leave _userAttributes
            // untouched.
            if (userAttributes != null) {
                // This cast assumes every Flow's property map is a SchedulablePropertyMap; any
                // other map type throws ClassCastException here.
                SchedulablePropertyMap propertyMap = (SchedulablePropertyMap) _properties;
                // The stored value is assigned as is, unchecked, as a list of string pairs; a
                // value of another type fails only when an element is later used.
                propertyMap._userAttributes = (List<Pair<String,String>>) userAttributes._value;
                _properties.removeProperty("user attributes");
            }
        }
    }

    @ConvertedClass("com.drarator.aurora.model.elements.Resource")
    public static class Resource extends Schedulable {

        static final long serialVersionUID = 5421312960298033018L;

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

        @Override
        protected PropertyMap createSpecificPropertyMap() {
            return new ResourcePropertyMap();
        }

        @Override
        protected void transferProperties(PropertyMap newMap) {
            super.transferProperties(newMap);
        }

    }

    @ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
    public static class ShaiCalendar extends GregorianCalendar implements Convertible, Externalizable {
        private long _time;

        public static final long serialVersionUID = 1898868295422674008L;

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeLong(_time);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Debug tracing, printed only when DEBUG_CONVERSION is set.
            if (DEBUG_CONVERSION) {
                System.out.println("Processing " + getClass().getName());
            }
            // Only the millisecond time is stored; no other calendar state such as zone is read or
            // written.
            _time = in.readLong();
            // Registered so that manipulateSavedInfo can run on it once reading finishes; that
            // method does nothing here.
            addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
        }
    }


    @ConvertedClass("com.drarator.aurora_medres.model.elements.VacationRequest")
    public static class VacationRequest implements Externalizable {
        public static final long serialVersionUID = 6205036985698515531L;

        protected Object _priority;
        protected ShaiCalendar _vacationStart;
        protected ShaiCalendar _vacationEnd;
        protected String _comments;


        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Read order matches writeExternal: priority, start, end, comments.
            _priority = in.readObject();
            _vacationStart = (ShaiCalendar) in.readObject();
            _vacationEnd = (ShaiCalendar) in.readObject();
            _comments = (String) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_priority);
            out.writeObject(_vacationStart);
            out.writeObject(_vacationEnd);
            out.writeObject(_comments);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest")
    public static class GlobalHealthRequest implements Externalizable {
        private static final long serialVersionUID = -2547516457123413306L;

        protected Object _priority;
        protected BlockSpecification _blockSpecification;

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Read order matches writeExternal: priority, then block specification.
            _priority = in.readObject();
            _blockSpecification = (BlockSpecification) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_priority);
            out.writeObject(_blockSpecification);
        }
    }

    /**
     * Supplies the persistent boolean indices used before this format version, so stored boolean
     * flags can be located by index in the older layout.
     */
    public static class PrevPersistentBooleanPropConverter extends PersistentBooleanPropConverter {
        public PrevPersistentBooleanPropConverter() {
            // Fills _propertyMap during construction, so the indices are ready before any
            // conversion uses this converter.
            initPersistentIndices(_propertyMap);
        }

        /**
         * Fills in the persistent boolean property indices, per property map class.
         */
        @Override
        protected void initPersistentIndices(Map<String, Map<String, Integer>> allIndices) {
            // A new map is created for each class before it is filled, because allIndices keeps
            // the reference; reusing one map would merge all tables into one.
            Map<String, Integer> indices = new HashMap<>();
            indices.put("ResourcePropertyMap internal 4", 23);
            indices.put("ResourcePropertyMap internal 5", 24);
            indices.put("spatial", 8);
            indices.put("shareable", 11);
            indices.put("moveable", 7);
            indices.put("ResourcePropertyMap user 3", 17);
            indices.put("ResourcePropertyMap user 2", 16);
            indices.put("ResourcePropertyMap user 5", 19);
            indices.put("ResourcePropertyMap user 4", 18);
            indices.put("ResourcePropertyMap internal 1", 20);
            indices.put("ResourcePropertyMap internal 2", 21);
            indices.put("ResourcePropertyMap user 1", 15);
            indices.put("ResourcePropertyMap internal 3", 22);
            indices.put("can hand off", 13);
            indices.put("consumable", 9);
            indices.put("tracking resource", 14);
            indices.put("shares space", 12);
            indices.put("compatible target", 10);
            allIndices.put("ResourcePropertyMap", indices);
            indices = new HashMap<>();
            indices.put("ConstraintPropertyMap user 4", 9);
            indices.put("ConstraintPropertyMap internal 5", 15);
            indices.put("ConstraintPropertyMap user 3", 8);
            indices.put("bridging constraint", 4);
            indices.put("ConstraintPropertyMap user 5", 10);
            indices.put("ConstraintPropertyMap user 2", 7);
            indices.put("ConstraintPropertyMap user 1", 6);
            indices.put("active", 5);
            indices.put("ConstraintPropertyMap internal 2", 12);
            indices.put("ConstraintPropertyMap internal 1", 11);
            indices.put("ConstraintPropertyMap internal 4", 14);
            indices.put("ConstraintPropertyMap internal 3", 13);
            allIndices.put("ConstraintPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("requires coordination", 62);
            allIndices.put("BombardierActivityPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("FlowPropertyMap internal 3", 16);
            indices.put("FlowPropertyMap internal 2", 15);
            indices.put("FlowPropertyMap internal 1", 14);
            indices.put("FlowPropertyMap user 3", 11);
            indices.put("FlowPropertyMap user 2", 10);
            indices.put("FlowPropertyMap user 5", 13);
            indices.put("FlowPropertyMap user 4", 12);
            indices.put("FlowPropertyMap user 1", 9);
            allIndices.put("FlowPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("is pinned", 4);
            allIndices.put("ResourceRequirementPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("send labor to Velocity", 59);
            indices.put("not effective", 54);
            indices.put("send constraints to Velocity", 60);
            indices.put("new add", 52);
            indices.put("lock labor assignments", 56);
            indices.put("unreleased", 55);
            indices.put("repeatable job", 48);
            indices.put("active critical chain", 44);
            indices.put("selected for backload", 49);
            indices.put("actual end set", 46);
            indices.put("send requirements to Velocity", 58);
            indices.put("send details to Velocity", 61);
            indices.put("actual start set", 45);
            indices.put("not authority unreleased", 53);
            indices.put("execution status finalized", 47);
            indices.put("work assignment", 50);
            indices.put("require consistent shift", 51);
            indices.put("job is behind", 57);
            allIndices.put("BoeingJobPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("active loop el", 12);
            indices.put("critical chain element", 10);
            indices.put("loop el", 11);
            indices.put("critical path element", 9);
            allIndices.put("ActivityPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("is frozen", 4);
            allIndices.put("SchedulablePropertyMap", indices);
            indices = new HashMap<>();
            indices.put("is primary", 13);
            indices.put("BombardierResourceRequirementPropertyMap internal 1", 14);
            indices.put("BombardierResourceRequirementPropertyMap internal 2", 15);
            allIndices.put("BombardierResourceRequirementPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("isInstance", 2);
            allIndices.put("InheritablePropertyMap", indices);
            indices = new HashMap<>();
            indices.put("isVisible", 0);
            allIndices.put("ModelElementPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("can break across shifts", 16);
            indices.put("CMAD context job", 22);
            indices.put("is buffer element", 15);
            indices.put("requires consistent labor", 23);
            indices.put("downstream job", 21);
            indices.put("is velocity authority", 18);
            indices.put("BoeingActivityPropertyMap internal 3", 41);
            indices.put("BoeingActivityPropertyMap user 15", 38);
            indices.put("BoeingActivityPropertyMap user 9", 32);
            indices.put("BoeingActivityPropertyMap user 14", 37);
            indices.put("BoeingActivityPropertyMap internal 1", 39);
            indices.put("BoeingActivityPropertyMap user 8", 31);
            indices.put("BoeingActivityPropertyMap user 13", 36);
            indices.put("BoeingActivityPropertyMap internal 2", 40);
            indices.put("BoeingActivityPropertyMap user 7", 30);
            indices.put("BoeingActivityPropertyMap user 12", 35);
            indices.put("BoeingActivityPropertyMap user 6", 29);
            indices.put("BoeingActivityPropertyMap user 11", 34);
            indices.put("complex properties changed", 19);
            indices.put("BoeingActivityPropertyMap user 5", 28);
            indices.put("BoeingActivityPropertyMap user 10", 33);
            indices.put("BoeingActivityPropertyMap user 4", 27);
            indices.put("BoeingActivityPropertyMap user 3", 26);
            indices.put("upstream job", 20);
            indices.put("BoeingActivityPropertyMap user 1", 24);
            indices.put("BoeingActivityPropertyMap user 2", 25);
            indices.put("can break across days", 17);
            allIndices.put("BoeingActivityPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("is primary", 8);
            indices.put("BoeingResourceRequirementPropertyMap internal 1", 9);
            indices.put("BoeingResourceRequirementPropertyMap internal 2", 10);
            allIndices.put("BoeingResourceRequirementPropertyMap", indices);
        }
    }

    @ConvertedClass("com.drarator.aurora.ui.view.preferences.PrioritizerControlScheduleSettings")
    public static class PrioritizerControlScheduleSettings implements Externalizable, Convertible {
        static final long serialVersionUID = -8099732630036555607L;

        protected List<String> _fixedOrderPriorityMethods;
        protected List<String> _flexOrderPriorityMethods;

        /**
         * Starts empty but readExternal replaces it with the stored map, which may be null.
         */
        Map<String, TypedValue.TypedMapEntry> _supplementalParameters = new HashMap<String, TypedValue.TypedMapEntry>();

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_fixedOrderPriorityMethods);
            out.writeObject(_flexOrderPriorityMethods);
            out.writeObject(_supplementalParameters);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            // Read order must match writeExternal: fixed order list, flex order list, then the
            // supplemental parameter map.
            _fixedOrderPriorityMethods = (List) in.readObject();
            _flexOrderPriorityMethods = (List) in.readObject();
            _supplementalParameters = (Map) in.readObject();
            // Registered for a later manipulateSavedInfo pass, which for this class does nothing.
            addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
        }
    }

    @ConvertedClass("com.drarator.boeing.ui.view.preferences.BoeingScheduleSettings")
    public static class BoeingScheduleSettings extends PrioritizerControlScheduleSettings {
        static final long serialVersionUID = -8295859137287091945L;

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            // No fields of its own, so the stream holds only the superclass layout.
            super.readExternal(in);
        }

        @Override
        public void manipulateSavedInfo() {
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.model.MedResObjectModel")
    public static class MedResObjectModel extends SchedulingObjectModel {

        private static final long serialVersionUID = -5695250618309814529L;
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.ValidBlockInfo$ValidBlockDataSource")
    public static class ValidBlockDataSource implements Externalizable, Cloneable {
        private static final long serialVersionUID = 1L;

        protected String _source;

        public ValidBlockDataSource() {
        }

        public ValidBlockDataSource(String string) {
            _source = string;
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _source = (String) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_source);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.ui.view.actions.GlobalHealthOptionSetter$GlobalHealthDataSource")
    public static class GlobalHealthDataSource extends ValidBlockDataSource {
        protected GlobalHealthRequest _originatingRequest;

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // The _source string precedes the request in the stream, matching writeExternal.
            super.readExternal(in);
            _originatingRequest = (GlobalHealthRequest) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            // Same order as readExternal: the inherited source string, then the request.
            super.writeExternal(out);
            out.writeObject(_originatingRequest);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.ui.view.actions.VacationOptionSetter$VacationDataSource")
    public static class VacationDataSource extends ValidBlockDataSource {
        public static final long serialVersionUID = 965131754791284515L;

        protected VacationRequest _originatingRequest;

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // The inherited _source string comes first in the stream, then the request.
            super.readExternal(in);
            // The request is kept only when the stored object is a VacationRequest
            Object originatingRequest = in.readObject();
            if (originatingRequest instanceof VacationRequest) {
                _originatingRequest = (VacationRequest) originatingRequest;
            }
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_originatingRequest);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.ValidBlockInfo")
    public static class ValidBlockInfo implements Externalizable {
        private static final long serialVersionUID = 1L;

        protected List<Integer> _validBlocks;
        /**
         * This default stays only until readExternal runs, which replaces it with the stored data
         * source, possibly null.
         */
        protected ValidBlockDataSource _dataSource = new ValidBlockDataSource("default");
        protected String _comment;
        protected boolean _isActive;

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Field order here must match writeExternal exactly: list, data source, comment, then
            // a raw boolean written without object framing.
            _validBlocks = (List) AuroraUtil.cast(in.readObject());
            _dataSource = (ValidBlockDataSource) in.readObject();
            _comment = (String) AuroraUtil.cast(in.readObject());
            // Read as a primitive, not an object, because writeExternal uses writeBoolean.
            _isActive = in.readBoolean();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_validBlocks);
            out.writeObject(_dataSource);
            out.writeObject(_comment);
            out.writeBoolean(_isActive);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.MedResResource")
    public static class MedResResource extends Resource {
        private static final long serialVersionUID = -2361243655877617613L;
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.MedResActivity")
    public static class MedResActivity extends Activity {
        private static final long serialVersionUID = 6380232723473498362L;
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.MedResFlow")
    public static class MedResFlow extends Flow {
        private static final long serialVersionUID = 2184937841829045106L;
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResActivityPropertyMap")
    public static class MedResActivityPropertyMap extends ActivityPropertyMap {
        private static final long serialVersionUID = 4715006304262150788L;

        public String _ipNumber;
        public Double _risk;
        public List<ValidBlockInfo> _validBlocks;
        public List<Integer> _activeValidBlocks;
        public String _comments;
        public String _rotationType;
        public Integer _scheduledBlock;

        @Override
        public void writeExternal(ObjectOutput stream) throws IOException {
            // Superclass fields first, then the seven fields in the same order readExternal reads
            // them.
            super.writeExternal(stream);
            stream.writeObject(_ipNumber);
            stream.writeObject(_risk);
            stream.writeObject(_validBlocks);
            stream.writeObject(_activeValidBlocks);
            stream.writeObject(_comments);
            stream.writeObject(_rotationType);
            stream.writeObject(_scheduledBlock);
        }

        @Override
        public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
            // Superclass fields are read first; the seven fields below follow in the same order
            // writeExternal writes them.
            super.readExternal(stream);
            _ipNumber = (String) AuroraUtil.cast(stream.readObject());
            _risk = (Double) AuroraUtil.cast(stream.readObject());
            _validBlocks = (List) AuroraUtil.cast(stream.readObject());
            _activeValidBlocks = (List) AuroraUtil.cast(stream.readObject());
            _comments = (String) AuroraUtil.cast(stream.readObject());
            _rotationType = (String) AuroraUtil.cast(stream.readObject());
            _scheduledBlock = (Integer) AuroraUtil.cast(stream.readObject());
        }
    }

    @ConvertedClass("com.drarator.tenaco.model.TenacoObjectModel")
    public static class TenacoObjectModel extends SchedulingObjectModel {
        /**
         * Same value as MedResObjectModel's serialVersionUID; each class is matched by its own
         * name.
         */
        public static final long serialVersionUID = -5695250618309814529L;
    }

    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoActivity")
    public static class TenacoActivity extends Activity {
        static final long serialVersionUID = 6380232723473498362L;
    }

    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoCase")
    public static class TenacoCase extends Flow {
        /**
         * Several Tenaco classes share the value -1 here; each class is still matched by its own
         * name.
         */
        private static final long serialVersionUID = -1L;
    }

    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoClient")
    public static class TenacoClient extends ModelElement {
        private static final long serialVersionUID = 1711884754853438222L;
    }

    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoClient$TenacoClientPropertyMap")
    public static class TenacoClientPropertyMap extends ModelElementPropertyMap {
        private static final long serialVersionUID = 7785280325822690453L;
    }

    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoFlow")
    public static class TenacoFlow extends Flow {
        private static final long serialVersionUID = -1L;
    }

    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoGlobalInfoElement")
    public static class TenacoGlobalInfoElement extends SchedulingGlobalInfoElement {
        public static final long serialVersionUID = 5186473681209857046L;
    }

    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoResource")
    public static class TenacoResource extends Resource {
        private static final long serialVersionUID = -1L;
    }

    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoUpdate")
    public static class TenacoUpdate {
    }

    @ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoActivityPropertyMap")
    public static class TenacoActivityPropertyMap extends ActivityPropertyMap {
        /**
         * Same value as MedResActivityPropertyMap's; each class is matched by its own name.
         */
        private static final long serialVersionUID = 4715006304262150788L;

        public String _ipNumber;
        public Identifier _case;
        public Identifier _workgroup;
        public String _taskType;
        public Integer _age;
        public List<String> _requiredSkills;
        public List<Pair<String, String>> _userAttributes;
        /**
         * Starts as null and is overwritten by readExternal with whatever was stored, including
         * null.
         */
        public List<Identifier> _startDrivers = null;
        public Identifier _restrictingResource;
        public Integer _schedOrder;
        public Double _scheduledDuration;
        public String _jobStatus;
        public ShaiCalendar _actualStart;
        public ShaiCalendar _actualEnd;
        public ShaiCalendar _lockedStart;
        public ShaiCalendar _lockedEnd;
        public List<ResourceAssignment> _lockedResourceAssignments;

        /**
         * Writes fields in the order readExternal reads them, after the superclass fields; _case
         * and _workgroup are declared but never written, so adding them means changing both
         * methods and the stream format together.
         */
        @Override
        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeObject(_ipNumber);
            stream.writeObject(_taskType);
            stream.writeObject(_age);
            stream.writeObject(_requiredSkills);
            stream.writeObject(_userAttributes);
            stream.writeObject(_startDrivers);
            stream.writeObject(_restrictingResource);
            stream.writeObject(_schedOrder);
            stream.writeObject(_scheduledDuration);
            stream.writeObject(_jobStatus);
            stream.writeObject(_actualStart);
            stream.writeObject(_actualEnd);
            stream.writeObject(_lockedStart);
            stream.writeObject(_lockedEnd);
            stream.writeObject(_lockedResourceAssignments);
        }

        @Override
        public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
            // Superclass data comes first in the stream, so it must be read before any field here;
            // reading in any other order misaligns every later object.
            super.readExternal(stream);
            _ipNumber = (String) stream.readObject();
            _taskType = (String) stream.readObject();
            _age = (Integer) stream.readObject();
            _requiredSkills = (List) stream.readObject();
            _userAttributes = (List) stream.readObject();
            _startDrivers = (List) stream.readObject();
            _restrictingResource = (Identifier) stream.readObject();
            _schedOrder = (Integer) stream.readObject();
            _scheduledDuration = (Double) stream.readObject();
            _jobStatus = (String) stream.readObject();
            _actualStart = (ShaiCalendar) stream.readObject();
            _actualEnd = (ShaiCalendar) stream.readObject();
            _lockedStart = (ShaiCalendar) stream.readObject();
            _lockedEnd = (ShaiCalendar) stream.readObject();
            _lockedResourceAssignments = (List) stream.readObject();
        }
    }
}
