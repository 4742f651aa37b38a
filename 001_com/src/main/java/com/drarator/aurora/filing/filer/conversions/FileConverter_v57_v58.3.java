package com.drarator.aurora.filing.filer.conversions;

import com.drarator.aurora.util.AuroraUtil;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileConverter_v57_v58 extends FileConverter
{
    /**
     * Shared by the nested classes; PropertyMap uses it to report a class that cannot be found.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(FileConverter_v57_v58.class);
    /**
     * Saved layout: the requirements list, the active flag, then the duration object.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.ResourceCombination")
    public static class ResourceCombination implements Convertible, Externalizable {

        protected List<Identifier> _requirements;
        /**
         * True unless the stream says otherwise; readExternal always overwrites it.
         */
        protected boolean _isActive = true;
        protected Double _duration;

        /**
         * A public no-argument constructor is required for Externalizable reading, which builds
         * the object first and then calls readExternal.
         */
        public ResourceCombination() {

        }

        /**
         * Keeps the list passed in as it is; no copy is made here.
         */
        public ResourceCombination(List<Identifier> requirements) {
            _requirements = requirements;
        }

        public void manipulateSavedInfo() {
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            _requirements = (List<Identifier>) in.readObject();
            _isActive = in.readBoolean();
            _duration = (Double) in.readObject();
            // Each converted object registers itself once its fields are filled, so the converter
            // can later visit it, for example through manipulateSavedInfo.
            FileConverter.addConvertible(this);
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_requirements);
            out.writeBoolean(_isActive);
            out.writeObject(_duration);
        }

        private static final long serialVersionUID = 6768416083374485827L;
    }
    /**
     * Saved layout: one long and nothing else.
     */
    @ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
    public static class ShaiCalendar extends GregorianCalendar implements Convertible, Externalizable {

        /**
         * This is the only state this class saves; nothing from GregorianCalendar is written.
         */
        private long _time;

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            // The whole calendar is saved as a single long, and readExternal reads it back the
            // same way.
            out.writeLong(_time);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + ShaiCalendar.this.getClass().getName());
            }
            _time = in.readLong();
            // Only the stored long is read; the GregorianCalendar fields inherited by this class
            // are not part of the saved form.
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            // nothing retained
        }


        public static final long serialVersionUID = 1898868295422674008L;
    }

    /**
     * Used to represent an ordered pair two objects sub-classing or
     * implementing Object, or an object and a primitive type
     */
    @ConvertedClass("com.drarator.aurora.util.Pair")
    public static class Pair<T,R> implements Convertible, Externalizable {

        private static final long serialVersionUID = -8077011947916753062L;

        T first;
        R second;

        public Pair (T first,R second) {
            this.first=first;
            this.second=second;
        }
        /**
         * Needed for Externalizable reading; both fields stay null until readExternal runs.
         */
        public Pair() {}

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(first);
            out.writeObject(second);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            // The casts are unchecked, so a wrong element type only shows when the value is used.
            first = (T)in.readObject();
            second = (R)in.readObject();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
        }
    }
    @ConvertedClass("com.drarator.aurora.model.PropertyMap")
    public static class PropertyMap implements Convertible, Externalizable {

        /**
         * Starts as an empty map so that getProperty and removeProperty work on an object whose
         * saved map failed to load.
         */
        protected Map<String,ElementProperty> _properties = new HashMap<String,ElementProperty>();

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + PropertyMap.this.getClass().getName());
            }
            // A missing class in the saved map is logged rather than thrown, so _properties keeps
            // its empty initial HashMap and the rest of the object can still be read.
            try {
                _properties = (HashMap) stream.readObject();
            } catch (ClassNotFoundException cnfe) {
                LOGGER.error("Could not find class", cnfe);
            }
            // Registration happens even when the map could not be read, so the converter still
            // sees this object.
            FileConverter.addConvertible(this);
        }

        public void writeExternal(ObjectOutput stream) throws IOException {
            stream.writeObject(_properties);
        }

        @Override
        public void manipulateSavedInfo() {
            // nothing retained
        }

        public ElementProperty getProperty(String key) {
            return _properties.get(key);
        }

        public void removeProperty(String key) {
            _properties.remove(key);
        }

        public static final long serialVersionUID = 1972854960L;
    }
    @ConvertedClass("com.drarator.aurora.model.ModelElementPropertyMap")
    public static class ModelElementPropertyMap extends PropertyMap {

        protected boolean _booleansHaveBeenConverted = false;
        /**
         * Replaced by the saved value when read.
         */
        protected int _descriptiveNameFlags = 10;
        protected String _descriptiveName;
        protected long _booleans;


        /**
         * Returns null for null input; any other string is replaced by its interned copy, so equal
         * names share one instance.
         */
        static String getInternalString(String str) {
            if (str == null) {
                return str;
            } else {
                return str.intern();
            }
        }

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeInt(_descriptiveNameFlags);
            stream.writeObject(_descriptiveName);
            stream.writeLong(_booleans);
        }

        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + ModelElementPropertyMap.this.getClass().getName());
            }
            // The superclass data comes first in the stream because writeExternal calls super
            // before writing its own fields; the order must be the same in both directions.
            super.readExternal(stream);
            _descriptiveNameFlags = stream.readInt();
            _descriptiveName = (String) stream.readObject();
            _booleans = stream.readLong();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }


        private static final long serialVersionUID = -4025706831639272538L;
    }
    @ConvertedClass("com.drarator.aurora.model.elements.properties.InheritablePropertyMap")
    public static class InheritablePropertyMap extends ModelElementPropertyMap {
        protected Identifier _parent;
        /**
         * Replaced by whatever list was saved, which may be null if null was written.
         */
        protected List<Identifier> _children = new ArrayList<Identifier>();
        /**
         * Saved and restored as a plain int; a freshly built map starts it at 1.
         */
        protected int _childCounter = 1;

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeObject(_parent);
            stream.writeObject(_children);
            stream.writeInt(_childCounter);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + InheritablePropertyMap.this.getClass().getName());
            }
            // The map and ModelElementPropertyMap data must be read before the parent, children
            // and counter, matching the order in writeExternal.
            super.readExternal(stream);
            _parent = (Identifier) stream.readObject();
            // The cast goes through AuroraUtil.cast before the raw List cast.
            _children = (List) AuroraUtil.cast(stream.readObject());
            _childCounter = stream.readInt();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }


        private static final long serialVersionUID = -4215911787201638762L;
    }
    @ConvertedClass("com.drarator.aurora.model.elements.properties.ConstraintPropertyMap")
    public static class ConstraintPropertyMap extends InheritablePropertyMap {
        protected int _importanceFlag = 10;
        protected Identifier _firstElement;
        protected Identifier _secondElement;
        protected String _constraintType;
        /**
         * A new map starts with importance 1; reading replaces it with the saved value.
         */
        protected double _importance = 1;
        protected ConstraintHistory _constraintHistory;

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeInt(_importanceFlag);
            stream.writeObject(_firstElement);
            stream.writeObject(_secondElement);
            stream.writeObject(_constraintType);
            stream.writeDouble(_importance);
            stream.writeObject(_constraintHistory);
            // The trailing null keeps the written layout one object longer than the fields, so the
            // extra object that readExternal reads and discards is always present.
            stream.writeObject(null);
        }

        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + ConstraintPropertyMap.this.getClass().getName());
            }
            // The inherited layers are read first, then the constraint fields, in the same order
            // writeExternal wrote them.
            super.readExternal(stream);
            _importanceFlag = stream.readInt();
            _firstElement = (Identifier) stream.readObject();
            _secondElement = (Identifier) stream.readObject();
            _constraintType = (String) stream.readObject();
            _importance = stream.readDouble();
            _constraintHistory = (ConstraintHistory) stream.readObject();
            // read and discarded
            stream.readObject();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();

        }

        private static final long serialVersionUID = -497383836415491271L;
    }
    @ConvertedClass("com.drarator.aurora.model.elements.properties.ConstraintHistory")
    public static class ConstraintHistory implements Externalizable {
        protected String _lastUpdatedBy;
        protected String _lastReviewedBy;
        protected ShaiCalendar _lastUpdatedOn;
        protected ShaiCalendar _lastReviewedOn;

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_lastUpdatedBy);
            out.writeObject(_lastUpdatedOn);
            out.writeObject(_lastReviewedBy);
            out.writeObject(_lastReviewedOn);
            // Three trailing nulls fill slots that readExternal reads and throws away; the count
            // here and the number of discarding reads must stay equal.
            out.writeObject(null);
            out.writeObject(null);
            out.writeObject(null);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            // Reads follow the write order exactly (updated-by, updated-on, reviewed-by,
            // reviewed-on), which alternates the strings and the calendars rather than grouping
            // them.
            _lastUpdatedBy = (String) in.readObject();
            _lastUpdatedOn = (ShaiCalendar) in.readObject();
            _lastReviewedBy = (String) in.readObject();
            _lastReviewedOn = (ShaiCalendar) in.readObject();
            // three values read and discarded
            in.readObject();
            in.readObject();
            in.readObject();
        }


        private static final long serialVersionUID = -1604337995244758882L;
    }
    @ConvertedClass("com.drarator.aurora.model.elements.properties.ResourceRequirementPropertyMap")
    public static class ResourceRequirementPropertyMap extends InheritablePropertyMap {
        protected int _resourceSetFlag = 10;
        protected int _quantityFlag = 10;
        protected Identifier _resourceSet;
        protected double _quantity;
        protected Identifier _element;
        protected List<Identifier> _constrainedBy = new ArrayList<Identifier>();
        protected int _whichOption;
        protected Identifier _origin;

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeInt(_resourceSetFlag);
            stream.writeInt(_quantityFlag);
            stream.writeObject(_resourceSet);
            stream.writeDouble(_quantity);
            stream.writeObject(_element);
            stream.writeObject(_constrainedBy);
            stream.writeInt(_whichOption);
            stream.writeObject(_origin);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + ResourceRequirementPropertyMap.this.getClass().getName());
            }
            // Two flag ints come before the objects, and the double quantity sits between the
            // resource set and the element, as written by writeExternal.
            super.readExternal(stream);
            _resourceSetFlag = stream.readInt();
            _quantityFlag = stream.readInt();
            _resourceSet = (Identifier) stream.readObject();
            _quantity = stream.readDouble();
            _element = (Identifier) stream.readObject();
            _constrainedBy = (List<Identifier>) stream.readObject();
            _whichOption = stream.readInt();
            _origin = (Identifier) stream.readObject();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }


        private static final long serialVersionUID = -987824442937088233L;
    }
    @ConvertedClass("com.drarator.aurora.model.elements.properties.SchedulablePropertyMap")
    public static class SchedulablePropertyMap extends InheritablePropertyMap {

        protected int _descriptionFlag = 10;
        protected int _earlyStartDateFlag = 10;
        protected int _startDateFlag = 10;
        protected int _endDateFlag = 10;
        protected int _lateEndDateFlag = 10;
        protected int _durationFlag = 10;
        protected int _calendarFlag = 10;
        protected int _constraintsFlag = 10;
        protected int _resourceRequirementsFlag = 10;
        /**
         * Unlike most flags here, these start at 8 or 0 instead of 10; reading replaces all of
         * them.
         */
        protected int _explanationFlag = 8;
        protected int _resourceAssignmentsFlag = 0;
        protected int _inactiveDatesFlag = 0;
        protected int _isFrozenFlag = 0;
        protected String _description;
        protected ShaiCalendar _earlyStartDate;
        protected ShaiCalendar _startDate;
        protected ShaiCalendar _endDate;
        protected ShaiCalendar _lateEndDate;
        protected Double _duration;
        protected Identifier _calendar;
        protected List<Identifier> _constraints = new ArrayList<Identifier>();
        /**
         * Starts with room for one entry.
         */
        protected List<ResourceCombination> _resourceRequirements = new ArrayList<ResourceCombination>(1);
        protected List<String> _explanation = new ArrayList<String>();
        protected List<ResourceAssignment> _resourceAssignments = new ArrayList<ResourceAssignment>();
        protected List<ShaiCalendar> _inactiveDates;
        protected List<Pair<String, String>> _userAttributes;

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeInt(_descriptionFlag);
            stream.writeInt(_earlyStartDateFlag);
            stream.writeInt(_startDateFlag);
            stream.writeInt(_endDateFlag);
            stream.writeInt(_lateEndDateFlag);
            stream.writeInt(_durationFlag);
            stream.writeInt(_calendarFlag);
            stream.writeInt(_constraintsFlag);
            stream.writeInt(_resourceRequirementsFlag);
            stream.writeInt(_explanationFlag);
            stream.writeInt(_resourceAssignmentsFlag);
            stream.writeInt(_inactiveDatesFlag);
            stream.writeInt(_isFrozenFlag);
            stream.writeObject(_description);
            stream.writeObject(_earlyStartDate);
            stream.writeObject(_startDate);
            stream.writeObject(_endDate);
            stream.writeObject(_lateEndDate);
            stream.writeObject(_duration);
            stream.writeObject(_calendar);
            stream.writeObject(_constraints);
            stream.writeObject(_resourceRequirements);
            stream.writeObject(_explanation);
            stream.writeObject(_resourceAssignments);
            stream.writeObject(_inactiveDates);
            stream.writeObject(_userAttributes);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + SchedulablePropertyMap.this.getClass().getName());
            }
            // The thirteen flag ints are read before any of the objects because writeExternal
            // writes them in that order; reordering either side breaks every later field.
            super.readExternal(stream);
            _descriptionFlag = stream.readInt();
            _earlyStartDateFlag = stream.readInt();
            _startDateFlag = stream.readInt();
            _endDateFlag = stream.readInt();
            _lateEndDateFlag = stream.readInt();
            _durationFlag = stream.readInt();
            _calendarFlag = stream.readInt();
            _constraintsFlag = stream.readInt();
            _resourceRequirementsFlag = stream.readInt();
            _explanationFlag = stream.readInt();
            _resourceAssignmentsFlag = stream.readInt();
            _inactiveDatesFlag = stream.readInt();
            _isFrozenFlag = stream.readInt();
            _description = (String) stream.readObject();
            _earlyStartDate = (ShaiCalendar) stream.readObject();
            _startDate = (ShaiCalendar) stream.readObject();
            _endDate = (ShaiCalendar) stream.readObject();
            _lateEndDate = (ShaiCalendar) stream.readObject();
            _duration = (Double) stream.readObject();
            _calendar = (Identifier) stream.readObject();
            _constraints = (List<Identifier>) stream.readObject();
            _resourceRequirements = (List<ResourceCombination>) stream.readObject();
            _explanation = (List<String>) stream.readObject();
            _resourceAssignments = (List<ResourceAssignment>) stream.readObject();
            _inactiveDates = (List<ShaiCalendar>) stream.readObject();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }


        private static final long serialVersionUID = 8710856966713759362L;
    }
    @ConvertedClass("com.drarator.aurora.model.elements.properties.CapacityRoutinePropertyMap")
    public static class CapacityRoutinePropertyMap extends ModelElementPropertyMap {
        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
        }

        private static final long serialVersionUID = -2975901708162440631L;

        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + CapacityRoutinePropertyMap.this.getClass().getName());
            }
            super.readExternal(stream);
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

    }
    @ConvertedClass("com.drarator.aurora.model.elements.properties.ManifestPropertyMap")
    public static class ManifestPropertyMap extends SchedulablePropertyMap {
        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
        }

        private static final long serialVersionUID = -1385169198852264423L;

        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + ManifestPropertyMap.this.getClass().getName());
            }
            super.readExternal(stream);
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }
    }
    @ConvertedClass("com.drarator.aurora.model.elements.properties.TemporalConstraintPropertyMap")
    public static class TemporalConstraintPropertyMap extends ConstraintPropertyMap {

        protected int _relationFlag = 10;
        protected int _qualifierFlag = 10;
        protected int _offsetFlag = 10;
        protected String _relation;
        protected String _qualifier;
        protected double _offset = 0;

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeInt(_relationFlag);
            stream.writeInt(_qualifierFlag);
            stream.writeInt(_offsetFlag);
            stream.writeObject(_relation);
            stream.writeObject(_qualifier);
            stream.writeDouble(_offset);
        }

        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + TemporalConstraintPropertyMap.this.getClass().getName());
            }
            // The constraint layers are consumed first, then three flag ints, two strings and a
            // double, mirroring writeExternal.
            super.readExternal(stream);
            _relationFlag = stream.readInt();
            _qualifierFlag = stream.readInt();
            _offsetFlag = stream.readInt();
            _relation = (String) stream.readObject();
            _qualifier = (String) stream.readObject();
            _offset = stream.readDouble();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();

        }

        private static final long serialVersionUID = 7309653046220060526L;
    }
    @ConvertedClass("com.drarator.aurora.model.elements.properties.MilestonePropertyMap")
    public static class MilestonePropertyMap extends SchedulablePropertyMap {

        private static final long serialVersionUID = -2286463540612408682L;

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
        }

        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException
        {

            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + MilestonePropertyMap.this.getClass().getName());
            }
            super.readExternal(stream);
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

    }
    @ConvertedClass("com.drarator.aurora.model.elements.properties.ResourcePropertyMap")
    public static class ResourcePropertyMap extends SchedulablePropertyMap {

        protected int _quantityFlag = 10;
        protected int _capacityPlanFlag = 10;
        protected int _possibleLocationsFlag = 10;
        protected int _preferredLocationFlag = 10;
        protected int _sizeFlag = 10;
        protected int _buildingFlag = 10;
        protected int _moveableFlag = 10;
        protected int _spatialFlag = 10;
        protected int _consumableFlag = 10;
        protected int _compatibleTargetFlag = 10;
        protected int _shareableFlag = 10;
        protected int _sharesSpaceFlag = 10;
        protected int _handOffAbleFlag = 10;
        protected int _trackingResourceFlag = 10;
        protected double _quantity;
        protected List<Identifier> _requiredBy = new ArrayList<Identifier>();
        protected List<Identifier> _memberOf = new ArrayList<Identifier>();
        protected List<Identifier> _capacityPlan = new ArrayList<Identifier>();
        protected List<Identifier> _possibleLocations = new ArrayList<Identifier>();
        protected Double _preferredLocation;
        protected Double _size;
        protected String _building;

        public void writeExternal(ObjectOutput stream) throws IOException {

            super.writeExternal(stream);
            stream.writeInt(_quantityFlag);
            stream.writeInt(_capacityPlanFlag);
            stream.writeInt(_possibleLocationsFlag);
            stream.writeInt(_preferredLocationFlag);
            stream.writeInt(_sizeFlag);
            stream.writeInt(_buildingFlag);
            stream.writeInt(_moveableFlag);
            stream.writeInt(_spatialFlag);
            stream.writeInt(_consumableFlag);
            stream.writeInt(_compatibleTargetFlag);
            stream.writeInt(_shareableFlag);
            stream.writeInt(_sharesSpaceFlag);
            stream.writeInt(_handOffAbleFlag);
            stream.writeInt(_trackingResourceFlag);
            stream.writeDouble(_quantity);
            stream.writeObject(_requiredBy);
            stream.writeObject(_memberOf);
            stream.writeObject(_capacityPlan);
            stream.writeObject(_possibleLocations);
            stream.writeObject(_preferredLocation);
            stream.writeObject(_size);
            stream.writeObject(_building);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + ResourcePropertyMap.this.getClass().getName());
            }
            // The schedulable layers come first, then fourteen flag ints, a double and seven
            // objects, mirroring writeExternal.
            super.readExternal(stream);
            _quantityFlag = stream.readInt();
            _capacityPlanFlag = stream.readInt();
            _possibleLocationsFlag = stream.readInt();
            _preferredLocationFlag = stream.readInt();
            _sizeFlag = stream.readInt();
            _buildingFlag = stream.readInt();
            _moveableFlag = stream.readInt();
            _spatialFlag = stream.readInt();
            _consumableFlag = stream.readInt();
            _compatibleTargetFlag = stream.readInt();
            _shareableFlag = stream.readInt();
            _sharesSpaceFlag = stream.readInt();
            _handOffAbleFlag = stream.readInt();
            _trackingResourceFlag = stream.readInt();
            _quantity = stream.readDouble();
            // The lists are cast to ArrayList, so a saved list of another List type would fail
            // here with a ClassCastException.
            _requiredBy = (ArrayList<Identifier>) stream.readObject();
            _memberOf = (ArrayList<Identifier>) stream.readObject();
            _capacityPlan = (ArrayList<Identifier>) stream.readObject();
            _possibleLocations = (ArrayList<Identifier>) stream.readObject();
            // Boxed Double fields may come back null, unlike the primitive quantity.
            _preferredLocation = (Double) stream.readObject();
            _size = (Double) stream.readObject();
            _building = (String) stream.readObject();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();

        }


        private static final long serialVersionUID = 1049520875498843557L;
    }

}
