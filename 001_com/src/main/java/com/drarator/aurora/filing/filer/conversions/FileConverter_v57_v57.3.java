package com.drarator.aurora.filing.filer.conversions;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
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

/**
 * Each nested class carries the name given in its ConvertedClass annotation and keeps that class's
 * serialVersionUID, so streams written under that name can be read into these stand-alone copies.
 * The read and write methods of every class must list the same fields, in the same order and with
 * the same primitive or object calls, or every later field in the stream is misread.
 */
public class FileConverter_v57_v57 extends FileConverter {

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.ResourceCombination")
	public static class ResourceCombination implements Convertible, Externalizable {

		public ResourceCombination() {
		}

		public ResourceCombination(List<Identifier> requirements) {
			_requirements = requirements;
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The casts trust the stream, so a differently typed object here fails with
			// ClassCastException.
			_requirements = (List<Identifier>) in.readObject();
			_isActive = in.readBoolean();
			_duration = (Double) in.readObject();

			// The object is registered only after all of its fields are read, so anything that
			// walks the registered objects sees them fully filled.
			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_requirements);
			out.writeBoolean(_isActive);
			out.writeObject(_duration);
		}

		@Override
		public void manipulateSavedInfo() {
		}

		protected List<Identifier> _requirements;
		protected boolean _isActive = true;

		protected Double _duration;

		/**
		 * This value must stay equal to the one in the saved streams, or reading fails with
		 * InvalidClassException.
		 */
		private static final long serialVersionUID = 6768416083374485827L;

	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.util.ShaiCalendar")
	public static class ShaiCalendar extends GregorianCalendar implements Convertible, Externalizable {

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeLong(_time);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			// This read must stay a readLong to match writeLong in writeExternal.
			_time = in.readLong();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
		}

		private long _time;

		public static final long serialVersionUID = 1898868295422674008L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.ObjectModel")
	public static class ObjectModel implements Convertible, Externalizable {

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());

			// If reading the element map fails, the exception goes to the central handler and
			// _elements stays null. The object is still registered below.
			try {
				_elements = (ElementMap) stream.readObject();
			} catch (Exception e) {
				CentralExceptionHandler.forServer().handleException(e);
			}

			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_elements);
		}

		@Override
		public void manipulateSavedInfo() {
		}

		protected ElementMap _elements;

		public static final long serialVersionUID = -1801205629L;

	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.PropertyMap")
	public static class PropertyMap implements Convertible, Externalizable {

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			// Only ClassNotFoundException is caught here. In that case _properties keeps the empty
			// map from its field initializer, because Externalizable reading first runs the no-arg
			// constructor. Other read failures still propagate.
			try {
				_properties = (HashMap<String, ElementProperty>) stream.readObject();
			} catch (ClassNotFoundException cnfe) {
				LOGGER.error("Could not find class", cnfe);
			}
			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_properties);
		}

		@Override
		public void manipulateSavedInfo() {
		}

		/**
		 * Returns null for a key that is not present.
		 */
		public ElementProperty getProperty(String str) {
			return _properties.get(str);
		}

		public void removeProperty(String str) {
			_properties.remove(str);
		}

		protected Map<String, ElementProperty> _properties = new HashMap<>();

		public static final long serialVersionUID = 1972854960L;

	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.ModelElementPropertyMap")
	public static class ModelElementPropertyMap extends PropertyMap {
		/**
		 * Returns null for null input. Otherwise equal strings give back the same interned
		 * instance.
		 */
		static String getInternalString(String str) {
			if (str == null)
				return str;
			else
				return str.intern();
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			// The superclass fields are written first, so the subclass fields come after the
			// property map in the stream. readExternal depends on this order.
			super.writeExternal(stream);
			stream.writeInt(_descriptiveNameFlags);
			stream.writeObject(_descriptiveName);
			stream.writeLong(_booleans);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			// This must come before the subclass reads so that the stream position matches
			// writeExternal.
			super.readExternal(stream);
			_descriptiveNameFlags = stream.readInt();
			_descriptiveName = (String) stream.readObject();
			_booleans = stream.readLong();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		/**
		 * This field is never written or read, so after reading it always holds its initial false.
		 */
		protected boolean _booleansHaveBeenConverted = false;
		/**
		 * The initial values below hold only for newly built objects. readExternal overwrites
		 * every written field from the stream.
		 */
		protected int _descriptiveNameFlags = 10;
		protected String _descriptiveName;
		protected long _booleans;

		private static final long serialVersionUID = -4025706831639272538L;

	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.InheritablePropertyMap")
	public static class InheritablePropertyMap extends ModelElementPropertyMap {

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			stream.writeObject(_parent);
			stream.writeObject(_children);
			stream.writeInt(_childCounter);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			// Inherited fields come first: the properties map, then the name flag, the name and
			// the booleans. Only after these come the parent, the children and the counter.
			super.readExternal(stream);
			_parent = (Identifier) stream.readObject();
			// The children come from the stream and replace the initialized empty list.
			_children = AuroraUtil.cast(stream.readObject());
			_childCounter = stream.readInt();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		protected Identifier _parent;
		protected List<Identifier> _children = new ArrayList<>();
		protected int _childCounter = 1;

		private static final long serialVersionUID = -4215911787201638762L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ConstraintPropertyMap")
	public static class ConstraintPropertyMap extends InheritablePropertyMap {

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			stream.writeInt(_importanceFlag);
			stream.writeObject(_firstElement);
			stream.writeObject(_secondElement);
			stream.writeObject(_constraintType);
			stream.writeDouble(_importance);
			stream.writeObject(_constraintHistory);
			// A trailing null object is written after the history, so the stream keeps the slot
			// that readExternal consumes.
			stream.writeObject(null);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			_importanceFlag = stream.readInt();
			_firstElement = (Identifier) stream.readObject();
			_secondElement = (Identifier) stream.readObject();
			_constraintType = (String) stream.readObject();
			_importance = stream.readDouble();
			// The history and the trailing slot are read together. If either read throws, the
			// exception is dropped, _constraintHistory may stay null and the object is still
			// registered.
			try {
				_constraintHistory = (ConstraintHistory) stream.readObject();
				// This consumes the null slot written after the history, so the stream position
				// stays aligned for TemporalConstraintPropertyMap, which reads its own fields
				// right after.
				stream.readObject();
			} catch (Exception e) {

			}

			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		protected int _importanceFlag = 10;
		protected Identifier _firstElement;
		protected Identifier _secondElement;
		protected String _constraintType;
		protected double _importance = 1;

		protected ConstraintHistory _constraintHistory;

		private static final long serialVersionUID = -497383836415491271L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ConstraintHistory")
	public static class ConstraintHistory implements Externalizable {

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_lastUpdatedBy);
			out.writeObject(_lastUpdatedOn);
			out.writeObject(_lastReviewedBy);
			out.writeObject(_lastReviewedOn);
			// Three null objects fill out the fixed layout. readExternal reads and discards
			// exactly three objects to match.
			out.writeObject(null);
			out.writeObject(null);
			out.writeObject(null);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_lastUpdatedBy = (String) in.readObject();
			_lastUpdatedOn = (ShaiCalendar) in.readObject();
			_lastReviewedBy = (String) in.readObject();
			_lastReviewedOn = (ShaiCalendar) in.readObject();
			// These three objects are discarded. The count must stay equal to the nulls written in
			// writeExternal.
			in.readObject();
			in.readObject();
			in.readObject();
		}

		protected String _lastUpdatedBy;
		protected String _lastReviewedBy;

		protected ShaiCalendar _lastUpdatedOn;
		protected ShaiCalendar _lastReviewedOn;

		private static final long serialVersionUID = -1604337995244758882L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ResourceRequirementPropertyMap")
	public static class ResourceRequirementPropertyMap extends InheritablePropertyMap {

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			// The two flags are written ahead of their values, and readExternal must use the same
			// flag-then-value order.
			stream.writeInt(_resourceSetFlag);
			stream.writeInt(_quantityFlag);
			stream.writeObject(_resourceSet);
			stream.writeDouble(_quantity);
			stream.writeObject(_element);
			stream.writeObject(_constrainedBy);
			stream.writeInt(_whichOption);
			stream.writeObject(_origin);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			_resourceSetFlag = stream.readInt();
			_quantityFlag = stream.readInt();
			_resourceSet = (Identifier) stream.readObject();
			_quantity = stream.readDouble();
			_element = (Identifier) stream.readObject();
			// The list is read as written. The initialized empty list is replaced, and it becomes
			// null if the stream holds null.
			_constrainedBy = (List<Identifier>) stream.readObject();
			_whichOption = stream.readInt();
			_origin = (Identifier) stream.readObject();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		protected int _resourceSetFlag = 10;
		protected int _quantityFlag = 10;

		protected Identifier _resourceSet;
		protected double _quantity;
		protected Identifier _element;
		protected List<Identifier> _constrainedBy = new ArrayList<>();
		protected int _whichOption;
		protected Identifier _origin;

		private static final long serialVersionUID = -987824442937088233L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.SchedulablePropertyMap")
	public static class SchedulablePropertyMap extends InheritablePropertyMap {

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			// All thirteen flags are written as ints before any value. The values then follow in
			// the same order as their flags. _isFrozenFlag has no matching value object.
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

			// This flag comes last among the ints. Reading it any earlier would shift every later
			// int.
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
			// _inactiveDates has no initializer, so a null list is written as null and read back
			// as null.
			stream.writeObject(_inactiveDates);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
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

			// This read ends the int block. From here on the reads are objects, each cast to the
			// type written at the same position.
			_isFrozenFlag = stream.readInt();
			_description = (String) stream.readObject();
			_earlyStartDate = (ShaiCalendar) stream.readObject();
			_startDate = (ShaiCalendar) stream.readObject();
			_endDate = (ShaiCalendar) stream.readObject();
			_lateEndDate = (ShaiCalendar) stream.readObject();
			_duration = (Double) stream.readObject();
			_calendar = (Identifier) stream.readObject();
			_constraints = (List<Identifier>) stream.readObject();
			// The elements are ResourceCombination objects. Each one registers itself as it is
			// read in the nested call.
			_resourceRequirements = (List<ResourceCombination>) stream.readObject();
			_explanation = (List<String>) stream.readObject();
			_resourceAssignments = (List<ResourceAssignment>) stream.readObject();
			_inactiveDates = (List<ShaiCalendar>) stream.readObject();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		protected int _descriptionFlag = 10;
		protected int _earlyStartDateFlag = 10;
		protected int _startDateFlag = 10;

		protected int _endDateFlag = 10;
		protected int _lateEndDateFlag = 10;

		protected int _durationFlag = 10;
		protected int _calendarFlag = 10;
		protected int _constraintsFlag = 10;
		protected int _resourceRequirementsFlag = 10;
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
		protected List<Identifier> _constraints = new ArrayList<>();
		/**
		 * This list starts with capacity 1. It holds no elements until something is added or the
		 * list is replaced on read.
		 */
		protected List<ResourceCombination> _resourceRequirements = new ArrayList<>(1);

		protected List<String> _explanation = new ArrayList<>();

		protected List<ResourceAssignment> _resourceAssignments = new ArrayList<>();
		protected List<ShaiCalendar> _inactiveDates;

		private static final long serialVersionUID = 8710856966713759362L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.CapacityRoutinePropertyMap")
	public static class CapacityRoutinePropertyMap extends ModelElementPropertyMap {

		/**
		 * This adds no fields. The stream layout is the same as ModelElementPropertyMap, with this
		 * class name.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		private static final long serialVersionUID = -2975901708162440631L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ManifestPropertyMap")
	public static class ManifestPropertyMap extends SchedulablePropertyMap {

		/**
		 * This adds no fields. The layout is exactly that of SchedulablePropertyMap.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		private static final long serialVersionUID = -1385169198852264423L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.TemporalConstraintPropertyMap")
	public static class TemporalConstraintPropertyMap extends ConstraintPropertyMap {

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			// The constraint layout, including its trailing null slot, is written before these
			// fields. The three flags then come before their three values.
			super.writeExternal(stream);
			stream.writeInt(_relationFlag);
			stream.writeInt(_qualifierFlag);
			stream.writeInt(_offsetFlag);

			stream.writeObject(_relation);
			stream.writeObject(_qualifier);
			stream.writeDouble(_offset);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			_relationFlag = stream.readInt();
			_qualifierFlag = stream.readInt();
			_offsetFlag = stream.readInt();

			_relation = (String) stream.readObject();
			_qualifier = (String) stream.readObject();
			_offset = stream.readDouble();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		protected int _relationFlag = 10;
		protected int _qualifierFlag = 10;
		protected int _offsetFlag = 10;

		protected String _relation;
		protected String _qualifier;
		protected double _offset = 0;

		private static final long serialVersionUID = 7309653046220060526L;

	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.MilestonePropertyMap")
	public static class MilestonePropertyMap extends SchedulablePropertyMap {

		/**
		 * This adds no fields. The layout is exactly that of SchedulablePropertyMap.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		private static final long serialVersionUID = -2286463540612408682L;

	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ResourcePropertyMap")
	public static class ResourcePropertyMap extends SchedulablePropertyMap {

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			// The fourteen flags are written before the values. The value block does not pair
			// one-to-one with the flags: _requiredBy and _memberOf have no flag, and several flags
			// have no value here.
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

			// _quantity is written as a primitive double and must be read with readDouble.
			// _preferredLocation and _size are written as boxed objects and may be null.
			stream.writeDouble(_quantity);
			stream.writeObject(_requiredBy);
			stream.writeObject(_memberOf);
			stream.writeObject(_capacityPlan);
			stream.writeObject(_possibleLocations);
			stream.writeObject(_preferredLocation);
			stream.writeObject(_size);
			stream.writeObject(_building);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			// The whole SchedulablePropertyMap layout, including the inherited maps, is read
			// before the resource fields.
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
			// These casts name ArrayList, so a stream that holds some other List implementation
			// here fails with ClassCastException.
			_requiredBy = (ArrayList<Identifier>) stream.readObject();
			_memberOf = (ArrayList<Identifier>) stream.readObject();
			_capacityPlan = (ArrayList<Identifier>) stream.readObject();
			_possibleLocations = (ArrayList<Identifier>) stream.readObject();
			_preferredLocation = (Double) stream.readObject();
			_size = (Double) stream.readObject();
			_building = (String) stream.readObject();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		/**
		 * The flag initializers are overwritten on every read. They matter only for objects built
		 * without reading.
		 */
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
		protected List<Identifier> _requiredBy = new ArrayList<>();
		protected List<Identifier> _memberOf = new ArrayList<>();
		protected List<Identifier> _capacityPlan = new ArrayList<>();
		protected List<Identifier> _possibleLocations = new ArrayList<>();
		protected Double _preferredLocation;
		protected Double _size;
		protected String _building;

		private static final long serialVersionUID = 1049520875498843557L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	protected static final Logger LOGGER = LoggerFactory.getLogger(FileConverter_v57_v57.class);
}
