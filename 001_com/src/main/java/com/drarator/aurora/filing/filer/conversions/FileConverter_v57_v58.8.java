package com.drarator.aurora.filing.filer.conversions;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileConverter_v57_v58 extends FileConverter {

	@ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
	public static class ShaiCalendar extends GregorianCalendar implements Convertible, Externalizable {
		/**
		 * Millisecond time value, stored as a single long.
		 */
		private long _time;
		/**
		 * This is public here while most siblings keep it private. Serialization only compares the
		 * value, so visibility does not affect compatibility.
		 */
		public static final long serialVersionUID = 1898868295422674008L;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeLong(_time);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION) {
				System.out.println("Processing " + getClass().getName());
			}
			_time = in.readLong();
			// Registers the instance with the converter only after its field has been fully read,
			// so any later processing sees a complete object.
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
		}
	}

	/**
	 * A simple pair structure.
	 *
	 * @param <T> type of first element
	 * @param <R> type of second element
	 */
	@ConvertedClass("com.drarator.aurora.util.Pair")
	public static class Pair<T, R> implements Convertible, Externalizable {
		/**
		 * Must match the stored stream identifier for the Pair class.
		 */
		private static final long serialVersionUID = -8077011947916753062L;
		T first;
		R second;

		/**
		 * This constructor is not used by deserialization, which relies on the no-arg constructor
		 * below.
		 */
		@SuppressWarnings("unused")
		public Pair(T first, R second) {
			this.first = first;
			this.second = second;
		}

		/**
		 * Externalizable requires a public no-arg constructor. Without it, readExternal is never
		 * reached and reading a Pair throws InvalidClassException.
		 */
		@SuppressWarnings("unused")
		public Pair() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this.first);
			out.writeObject(this.second);
		}

		@SuppressWarnings({"unchecked"})
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this.first = (T) in.readObject();
			this.second = (R) in.readObject();
			// Registration happens after both elements are read, so the pair is whole when
			// registered.
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
		}
	}


	/**
	 * This adds nothing to its parent. It exists so that the stored class name and
	 * serialVersionUID resolve to a local type.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.PreceptorPropertyMap")
	public static class PreceptorPropertyMap extends ModelElementPropertyMap {
		private static final long serialVersionUID = 7785280325822690452L;
	}


	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicDayRestrictionInfo")
	public static class ClinicDayRestrictionInfo<T> implements Externalizable {

		private static final long serialVersionUID = -5188045238711078362L;

		/**
		 * Holds the restriction pair for a single day. It may be null if null was written.
		 */
		Pair<T, T> _restrictionsForDay;

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// A shared Pair instance in the stream comes back as the same object, because
			// ObjectInputStream resolves back-references.
			_restrictionsForDay = (Pair<T, T>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_restrictionsForDay);

		}
	}


	/**
	 * The shared base for the day-by-day restriction lists. Subclasses must call super first in
	 * both methods so that the array precedes their own fields in the stream.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.AbstractClinicRestrictions")
	abstract static class AbstractClinicRestrictions<T> implements Externalizable {
		public static final long serialVersionUID = 6217203232223474809L;
		/**
		 * The array is serialized as a single object, so its length and null entries are preserved
		 * exactly as stored.
		 */
		protected ClinicDayRestrictionInfo<T>[] _restrictionsByDay;

		public AbstractClinicRestrictions() {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._restrictionsByDay = (ClinicDayRestrictionInfo<T>[]) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_restrictionsByDay);

		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicDayOptions")
	public static class ClinicDayOptions extends AbstractClinicRestrictions<PreferenceRating> {
		private static final long serialVersionUID = 2826132272212409057L;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// This only defers to the base class. There are no extra fields, so the stream layout
			// equals the base layout.
			super.readExternal(in);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicDayOptions$PreferenceRating")
	public static class PreferenceRating implements Externalizable {
		private static final long serialVersionUID = 8723743270785393796L;
		/**
		 * The value is read as a plain Object, so any stored type is accepted without a cast.
		 */
		protected Object _preferenceLevel;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

			_preferenceLevel = in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_preferenceLevel);
		}
	}


	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicRestrictions")
	public static class ClinicRestrictions extends AbstractClinicRestrictions<DetailedRestrictionInfo> {
		private static final long serialVersionUID = 8742645891088878101L;
		protected boolean _ownPreceptorRequired = false;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The array must come first and the boolean after it; swapping these two reads would
			// misalign the stream.
			super.readExternal(in);
			// Written as a primitive boolean rather than an object, so it takes no object handle
			// in the stream.
			_ownPreceptorRequired = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_ownPreceptorRequired);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicRestrictions$DetailedRestrictionInfo")
	public static class DetailedRestrictionInfo implements Externalizable, Cloneable {
		private static final long serialVersionUID = 689902456449353879L;
		protected int _maxResidents = 0;
		/**
		 * This default list is replaced wholesale by whatever was stored, including null.
		 */
		protected List<PreceptorPreferenceInfo> _preceptorPreferences = new ArrayList<PreceptorPreferenceInfo>();

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The primitive int comes before the list object; the order must match writeExternal.
			_maxResidents = in.readInt();
			//noinspection unchecked
			_preceptorPreferences = (List<PreceptorPreferenceInfo>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeInt(_maxResidents);
			out.writeObject(_preceptorPreferences);
		}

	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicRestrictions$PreceptorPreferenceInfo")
	public static class PreceptorPreferenceInfo implements Externalizable, Cloneable {
		private static final long serialVersionUID = 3775913969057294166L;
		protected Identifier _preceptor;
		protected Object _preferenceLevel;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_preceptor = (Identifier) in.readObject();
			// The preference level is kept as an untyped Object, so its stored class passes
			// through unchanged.
			_preferenceLevel = in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_preceptor);
			out.writeObject(_preferenceLevel);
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
			// Field order is priority, start, end, then comments. The two calendars are read as
			// this converter's ShaiCalendar type.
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

	/**
	 * This is the abstract base for the two block-specification variants. It has no ConvertedClass
	 * annotation, and only concrete subclasses appear in a stream.
	 */
	public static abstract class BlockSpecification implements Externalizable {
	}


	@ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest")
	public static class GlobalHealthRequest implements Externalizable {

		private static final long serialVersionUID = -2547516457123413306L;
		protected Object _priority;
		protected BlockSpecification _blockSpecification;


		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_priority = in.readObject();
			// The concrete subclass is chosen by the class descriptor stored in the stream. The
			// cast only checks that it belongs to this family.
			_blockSpecification = (BlockSpecification) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_priority);
			out.writeObject(_blockSpecification);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest$DateBasedBlockSpecification")
	public static class DateBasedBlockSpecification extends BlockSpecification {
		public static final long serialVersionUID = -66994515482642063L;
		protected ShaiCalendar _startDate;
		protected ShaiCalendar _endDate;

		/**
		 * This is the public no-arg constructor that Externalizable needs in order to instantiate
		 * the class.
		 */
		public DateBasedBlockSpecification() {

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_startDate = (ShaiCalendar) in.readObject();
			_endDate = (ShaiCalendar) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_startDate);
			out.writeObject(_endDate);
		}
	}


	@ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest$VacationBasedBlockSpecification")
	public static class VacationBasedBlockSpecification extends BlockSpecification {

		private static final long serialVersionUID = 153075578566296133L;
		/**
		 * Both values are untyped Objects, so their stored classes pass through unchanged.
		 */
		protected Object _vacationRelation;
		protected Object _targetVacation;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_vacationRelation = in.readObject();
			_targetVacation = in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_vacationRelation);
			out.writeObject(_targetVacation);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationSpecification")
	public static class RotationSpecification implements Externalizable {
		public static final long serialVersionUID = -4148077620091638026L;
		protected String _rotation;
		protected String _displayName;
		protected String _rotationComment;
		protected List<Integer> _acceptableBlocks;
		protected int _totalRequired = 1;
		protected boolean _created = false;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The created flag is stored first, as a boxed Boolean object rather than as a
			// primitive.
			Object prop = in.readObject();
			//noinspection ConstantConditions
			//noinspection CastToConcreteClass
			_created = (Boolean) prop;
			_rotation = (String) in.readObject();
			_displayName = (String) in.readObject();
			_rotationComment = (String) in.readObject();
			//noinspection unchecked
			_acceptableBlocks = (List<Integer>) in.readObject();
			// The count is a primitive int and is read last. The default of 1 is overwritten by
			// the stored value.
			_totalRequired = in.readInt();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// Autoboxing writes a Boolean object here, which keeps the layout symmetric with the
			// read above.
			out.writeObject(_created);
			out.writeObject(_rotation);
			out.writeObject(_displayName);
			out.writeObject(_rotationComment);
			out.writeObject(_acceptableBlocks);
			out.writeInt(_totalRequired);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.AsrClinicRequirements")
	public static class AsrClinicRequirements implements Externalizable {
		private static final long serialVersionUID = 8188509725065874705L;
		protected String _subSpecialty;
		protected ClinicDayOptions _preferencesByDay;


		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_subSpecialty = (String) in.readObject();

			// The stored object must be a ClinicDayOptions, or the cast throws ClassCastException.
			_preferencesByDay = (ClinicDayOptions) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_subSpecialty);

			out.writeObject(_preferencesByDay);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.Rotation")
	public static class Rotation implements Externalizable {

		private static final long serialVersionUID = -7638847981083649634L;
		protected String _rotationName;
		protected List<RotationTeam> _teams;

		protected int _continuityClinicsPerWeek;
		protected int _ambulatoryClinicsPerWeek;


		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Only the name and the team list are carried. The two per-week clinic counts are not
			// part of this stream layout and keep their default of 0.
			_rotationName = (String) in.readObject();
			//noinspection unchecked
			_teams = (List<RotationTeam>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_rotationName);
			out.writeObject(_teams);
		}
	}


	@ConvertedClass("com.drarator.aurora_medres.model.elements.StaffingRequirement")
	public static class StaffingRequirement implements Externalizable {

		/**
		 * This field has package-private access. Serialization reads the value either way, so it
		 * still has to match the stored identifier.
		 */
		static final long serialVersionUID = -8145966247177512319L;
		protected RotationTeam _rotation;
		protected int _minTotal;
		protected int _maxTotal;
		protected List<YearlyStaffingRequirement> _levelsByYearDesc;

		/**
		 * This list is initialised empty so that a directly constructed instance has a non-null
		 * list. readExternal replaces it with the stored value, which may be null.
		 */
		public StaffingRequirement() {
			_levelsByYearDesc = new ArrayList<YearlyStaffingRequirement>();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The team read here may be the one that is currently being read. RotationTeam
			// reassigns this link after the fact.
			_rotation = (RotationTeam) in.readObject();
			_minTotal = in.readInt();
			_maxTotal = in.readInt();
			_levelsByYearDesc = (List<YearlyStaffingRequirement>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_rotation);
			out.writeInt(_minTotal);
			out.writeInt(_maxTotal);
			out.writeObject(_levelsByYearDesc);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.PerBlockStaffingRequirements")
	public static class PerBlockStaffingRequirements implements Externalizable {

		private static final long serialVersionUID = 4283955128510243172L;
		protected StaffingForBlock[] _minMaxPerBlock;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_minMaxPerBlock = (StaffingForBlock[]) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_minMaxPerBlock);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.PerBlockStaffingRequirements$StaffingForBlock")
	public static class StaffingForBlock implements Externalizable {
		private static final long serialVersionUID = -3104907757649311834L;
		/**
		 * The three values are boxed Integers, read as objects, so each may be null after reading.
		 */
		Integer _min = 0;
		Integer _max = 0;
		Integer _alloc = 0;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_min = (Integer) in.readObject();
			_max = (Integer) in.readObject();
			_alloc = (Integer) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_min);
			out.writeObject(_max);
			out.writeObject(_alloc);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.StaffingRequirement$YearlyStaffingRequirement")
	public static class YearlyStaffingRequirement implements Externalizable {

		private static final long serialVersionUID = -5820812897279336800L;
		protected String _yearDesc;
		protected int _minStaff;
		protected int _maxStaff;
		/**
		 * _totalReq is not part of the stream layout and stays null after reading.
		 */
		protected StaffingRequirement _totalReq;

		protected PerBlockStaffingRequirements _perBlockReqs;
		protected String _workCategory;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_yearDesc = (String) in.readObject();
			_minStaff = in.readInt();
			_maxStaff = in.readInt();
			_perBlockReqs = (PerBlockStaffingRequirements) in.readObject();
			_workCategory = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_yearDesc);
			out.writeInt(_minStaff);
			out.writeInt(_maxStaff);
			out.writeObject(_perBlockReqs);
			out.writeObject(_workCategory);
		}
	}


	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.StableCallInfo")
	public static class StableCallInfo implements Externalizable {

		private static final long serialVersionUID = -4331375130324211388L;
		protected CallPattern _pattern;
		/**
		 * Null means that no start index was stored.
		 */
		protected Integer _patternStartIndex = null;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_pattern = (CallPattern) in.readObject();
			_patternStartIndex = (Integer) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_pattern);
			out.writeObject(_patternStartIndex);
		}
	}


	@ConvertedClass("com.drarator.aurora_medres.model.elements.CallPattern")
	public static class CallPattern implements Externalizable {

		private static final long serialVersionUID = 8741233993353227836L;
		protected String _patternName;
		protected String _callSummary;
		protected List<CallDayInfo> _pattern = new ArrayList<CallDayInfo>();
		protected boolean _pairedBlockPattern;
		protected int _shiftPattern;


		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_patternName = (String) in.readObject();
			_callSummary = (String) in.readObject();
			_pattern = (List<CallDayInfo>) in.readObject();
			// The value is stored as a boxed Integer. Unboxing into the int field throws
			// NullPointerException if null was stored.
			_shiftPattern = (Integer) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_patternName);
			out.writeObject(_callSummary);
			out.writeObject(_pattern);
			// Autoboxing writes an Integer object, which matches the cast on read.
			out.writeObject(_shiftPattern);
		}

	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.CallPattern$CallDayInfo")
	public static class CallDayInfo implements Externalizable {
		private static final long serialVersionUID = -1299767140706980897L;

		Object _callType;
		Object _acceptability;
		Integer _dayOfTheWeek = null;
		String _description;
		boolean _isOvernight = false;
		boolean _isOnFloor = false;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_callType = in.readObject();
			_acceptability = in.readObject();
			// The day is kept boxed, so null survives the round trip.
			_dayOfTheWeek = (Integer) in.readObject();
			// The flag is stored as a Boolean object ahead of the description, and unboxing a
			// stored null throws NullPointerException.
			_isOvernight = (Boolean) in.readObject();
			_description = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_callType);
			out.writeObject(_acceptability);
			out.writeObject(_dayOfTheWeek);
			out.writeObject(_isOvernight);
			out.writeObject(_description);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationTeam")
	public static class RotationTeam implements Externalizable {

		private static final long serialVersionUID = -1833988714555353643L;
		protected String _teamName;
		protected Rotation _rotation;
		protected StaffingRequirement _staffingReq;
		protected Map<String, CallPattern> _callPattern = new HashMap<String, CallPattern>();
		protected Map<String, Map<String, String>> _descriptionTranslation = new HashMap<String, Map<String, String>>();


		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_teamName = (String) in.readObject();
			// The read order is name, call patterns, translations, rotation, then staffing. This
			// differs from the field declaration order but matches writeExternal.
			_callPattern = (Map<String, CallPattern>) in.readObject();
			_descriptionTranslation = (Map<String, Map<String, String>>) in.readObject();
			// The Rotation may refer back to this team. The stream returns the same instance
			// through its back-reference handle rather than a copy.
			_rotation = (Rotation) in.readObject();
			_staffingReq = (StaffingRequirement) in.readObject();
			// After the staffing requirement is read, its team link is pointed back at this team.
			// A null requirement is skipped.
			if (_staffingReq != null) {
				_staffingReq._rotation = this;
			}
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_teamName);
			out.writeObject(_callPattern);
			out.writeObject(_descriptionTranslation);
			out.writeObject(_rotation);
			out.writeObject(_staffingReq);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationRequirement")
	public static class RotationRequirement implements Externalizable, Convertible {
		public static final long serialVersionUID = 1681522347327223725L;

		/**
		 * The set is hashed by RotationTeam identity, because RotationTeam does not override
		 * equals or hashCode.
		 */
		protected Set<RotationTeam> _reqSet;
		protected String _pgy;
		protected String _track;
		protected int _minBlocks;
		protected int _maxBlocks;

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_reqSet = (Set<RotationTeam>) in.readObject();
			_pgy = (String) in.readObject();
			_track = (String) in.readObject();
			_minBlocks = in.readInt();
			_maxBlocks = in.readInt();
			// Registered only after all five fields have been read.
			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_reqSet);
			out.writeObject(_pgy);
			out.writeObject(_track);
			out.writeInt(_minBlocks);
			out.writeInt(_maxBlocks);
		}

		@Override
		public void manipulateSavedInfo() {
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.TrackSpecification")
	public static class TrackSpecification implements Externalizable {
		public static final long serialVersionUID = -7045241630205373439L;

		protected String _pgy;
		protected String _track;
		protected int _numResidents;
		protected Set<RotationRequirement> _requirements = new HashSet<RotationRequirement>();
		protected Set<Identifier> _assignedResidents = new HashSet<Identifier>();
		protected Map<Identifier, IndividualResidentTrackSpecification> _residentTrackInfo = new HashMap<Identifier, IndividualResidentTrackSpecification>();

		/**
		 * Adds the resident to the assigned set. A duplicate id is absorbed by the set.
		 */
		public void addAssignedResident(Identifier resident) {
			_assignedResidents.add(resident);
		}

		/**
		 * Any earlier entry for the same resident id in the map is replaced. The resident is then
		 * linked to this track and recorded as assigned.
		 */
		public void assignResident(IndividualResidentTrackSpecification resident) {
			_residentTrackInfo.put(resident._residentId, resident);
			resident.assignToTrack(this);
			addAssignedResident(resident._residentId);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The resident map is stored first. _assignedResidents is not part of the stream, so
			// after reading it stays an empty set.
			_residentTrackInfo = (Map<Identifier, IndividualResidentTrackSpecification>) in.readObject();
			_pgy = (String) in.readObject();
			_track = (String) in.readObject();
			_numResidents = in.readInt();
			// The stored set replaces the default and may be null.
			_requirements = (Set<RotationRequirement>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_residentTrackInfo);
			out.writeObject(_pgy);
			out.writeObject(_track);
			out.writeInt(_numResidents);
			out.writeObject(_requirements);

		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.TrackType")
	public static class TrackType extends TrackSpecification {
		public static final long serialVersionUID = -5498511979465593684L;

		protected List<TrackInstantiation> _instantiations = new ArrayList<TrackInstantiation>();


		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The base fields must come first, and the instantiations after them.
			super.readExternal(in);
			_instantiations = (List<TrackInstantiation>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_instantiations);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.TrackInstantiation")
	public static class TrackInstantiation extends TrackSpecification {
		public static final long serialVersionUID = -1245834409924512722L;

		protected TrackType _parentTrack;
		protected String _name;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			// The parent TrackType usually lists this instantiation as well. The stream's shared
			// references reconnect both ends to the same objects.
			_parentTrack = (TrackType) in.readObject();
			_name = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_parentTrack);
			out.writeObject(_name);
		}
	}


}
