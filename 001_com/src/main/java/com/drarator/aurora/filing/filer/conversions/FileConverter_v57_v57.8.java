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

public class FileConverter_v57_v57 extends FileConverter {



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
			if(DEBUG_CONVERSION) System.out.println("Processing " + this.getClass().getName());

			// Registers this object so its manipulateSavedInfo hook runs once reading has
			// finished.
			_time = in.readLong();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			//do nothing
		}

	}
	

	@ConvertedClass("com.drarator.aurora.util.Pair")
	public static class Pair<T,R> implements Convertible, Externalizable {
	
		
		private static final long serialVersionUID = -8077011947916753062L;
		
		T first;
		R second;
		
		public Pair(T first, R second) {
			this.first = first;
			this.second = second; 
		}
		
		/**
		 * Externalizable requires a public no-argument constructor; the fields are filled in by
		 * readExternal.
		 */
		public Pair() {
			//needs to be empty for serialization
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(first);
			out.writeObject(second);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			first = (T)in.readObject();
			second = (R)in.readObject();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			//do nothing
		}
	}
	
	@ConvertedClass("com.drarator.aurora_medres.model.elements.Preceptor")
	public static class Preceptor extends ModelElement {
		private static final long serialVersionUID = 1711884754853438222L;
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.PreceptorPropertyMap")
	public static class PreceptorPropertyMap extends ModelElementPropertyMap {
		private static final long serialVersionUID = 7785280325822690452L;
	}
	
	
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicDayRestrictionInfo")
	public static class ClinicDayRestrictionInfo<T> implements Externalizable {

		private static final long serialVersionUID = -5188045238711078362L;
		Pair<T, T> _restrictionsForDay;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_restrictionsForDay = (Pair<T,T>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
		   out.writeObject(_restrictionsForDay);
		}
	}
	
	@ConvertedClass("com.drarator.aurora_medres.model.elements.AbstractClinicRestrictions")
	static abstract class AbstractClinicRestrictions<T> implements Externalizable {

		public static final long serialVersionUID = 6217203232223474809L;
		
		protected ClinicDayRestrictionInfo<T>[] _restrictionsByDay;
		
		public AbstractClinicRestrictions(){
			
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The array is read as a single object, so a null or any length written to the stream
			// is accepted as is.
			_restrictionsByDay = (ClinicDayRestrictionInfo<T>[])in.readObject();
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
			super.readExternal(in);
			// The required-own-preceptor flag follows the inherited day array and is a primitive
			// boolean.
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
		protected List<PreceptorPreferenceInfo> _preceptorPreferences = new ArrayList<PreceptorPreferenceInfo>();

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The resident limit is a primitive int written before the preference list.
			_maxResidents = in.readInt();
			_preceptorPreferences = (List<PreceptorPreferenceInfo>)in.readObject();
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
			// The preceptor identifier precedes the preference level; both are objects and may be
			// null.
			_preceptor = (Identifier)in.readObject();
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
			_priority = in.readObject();
			_vacationStart = (ShaiCalendar)in.readObject();
			_vacationEnd = (ShaiCalendar)in.readObject();
			_comments = (String)in.readObject();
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
	 * Common base so either block specification kind can be stored in a GlobalHealthRequest field;
	 * it declares no fields of its own.
	 */
	public static abstract class BlockSpecification implements Externalizable {}
	
	@ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest")
	public static class GlobalHealthRequest implements Externalizable {

		private static final long serialVersionUID = -2547516457123413306L;
		
		protected Object _priority;
		protected BlockSpecification _blockSpecification;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_priority = in.readObject();
			// Whichever subclass was written is restored by its own readExternal.
			_blockSpecification = (BlockSpecification)in.readObject();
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
	
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_startDate = (ShaiCalendar)in.readObject();
			_endDate = (ShaiCalendar)in.readObject();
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
		
		protected Object _vacationRelation;
		protected Object _targetVacation;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Relation first, then the target vacation; both are kept as plain objects with no
			// cast.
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
			// The created flag comes first and as a boxed Boolean object, not a primitive, so it
			// must be read with readObject and unboxed; a null here would throw on unboxing.
			Object prop = in.readObject();
			_created = (Boolean)prop;
			_rotation = (String)in.readObject();
			_displayName = (String)in.readObject();
			_rotationComment = (String)in.readObject();
			_acceptableBlocks = (List<Integer>)in.readObject();
			// The block count is the only primitive in this record and comes last; moving it
			// shifts every later read in the stream.
			_totalRequired = in.readInt();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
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
			_subSpecialty = (String)in.readObject();
			// The sub-specialty string comes before the per-day options object.
			_preferencesByDay = (ClinicDayOptions)in.readObject();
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
			// Only the rotation name and the team list are in this record's stream; the per-week
			// clinic counts are not read or written here and keep their default of zero.
			_rotationName = (String)in.readObject();
			_teams = (List<RotationTeam>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_rotationName);
			out.writeObject(_teams);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.StaffingRequirement")
	public static class StaffingRequirement implements Externalizable {

		static final long serialVersionUID = -8145966247177512319L;
		
		protected RotationTeam _rotation;
		protected int _minTotal;
		protected int _maxTotal;
		protected List<YearlyStaffingRequirement> _levelsByYearDesc = new ArrayList<YearlyStaffingRequirement>();

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Team first, then min and max totals as primitive ints, then the per-year list.
			_rotation = (RotationTeam)in.readObject();
			_minTotal = in.readInt();
			_maxTotal = in.readInt();
			_levelsByYearDesc = (List<YearlyStaffingRequirement>)in.readObject();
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
		
		protected StaffingForBlock _minMaxPerBlock[];

		
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The per-block array is read as one object; each element restores its own min, max
			// and allocation.
			_minMaxPerBlock = (StaffingForBlock[])in.readObject();
			
			
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_minMaxPerBlock);
			
		}
	}
	
	@ConvertedClass("com.drarator.aurora_medres.model.elements.PerBlockStaffingRequirements$StaffingForBlock")
	public static class StaffingForBlock implements Externalizable {

		private static final long serialVersionUID = -3104907757649311834L;
		
		Integer _min = 0;
		Integer _max = 0;
		Integer _alloc = 0;
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// All three values are boxed Integer objects and may come back null, replacing the
			// zero defaults.
			_min = (Integer)in.readObject();
			_max = (Integer)in.readObject();
			_alloc = (Integer)in.readObject();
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
		protected StaffingRequirement _totalReq;
		protected PerBlockStaffingRequirements _perBlockReqs;
		protected String _workCategory;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Stream order is year description, min and max as ints, per-block requirements, then
			// work category; the total requirement field is not part of this record.
			_yearDesc = (String)in.readObject();
			_minStaff = in.readInt();
			_maxStaff = in.readInt();
			_perBlockReqs = (PerBlockStaffingRequirements)in.readObject();
			_workCategory = (String)in.readObject();
			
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
		protected Integer _patternStartIndex = null;
		

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The start index is a boxed Integer, so null is kept as null rather than zero.
			_pattern = (CallPattern)in.readObject();
			_patternStartIndex = (Integer)in.readObject();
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

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The pattern name, summary and day list precede the shift pattern; the paired-block
			// flag is not in the stream.
			_patternName = (String)in.readObject();
			_callSummary = (String)in.readObject();
			_pattern = (List<CallDayInfo>)in.readObject();
			// The shift pattern is written as a boxed Integer object, so it is read back with
			// readObject and unboxed rather than with readInt.
			_shiftPattern = (Integer)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_patternName);
			out.writeObject(_callSummary);
			out.writeObject(_pattern);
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
        boolean _isOnFloor  = false;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_callType = in.readObject();
			_acceptability = in.readObject();
			_dayOfTheWeek = (Integer)in.readObject();
			// The overnight flag sits between the day of week and the description in the stream
			// and is a boxed Boolean; the on-floor flag is not part of the stream and stays false.
			_isOvernight = (Boolean)in.readObject();
			_description = (String)in.readObject();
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
        protected Map<String, Map<String,String>> _descriptionTranslation = new HashMap<String, Map<String,String>>();



		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_teamName = (String)in.readObject();
			_callPattern = (Map<String, CallPattern>)in.readObject();
			_descriptionTranslation = (Map<String, Map<String,String>>)in.readObject();
			// Reading order must match writeExternal exactly: name, call patterns, description
			// translations, rotation, then staffing requirement.
			_rotation = (Rotation)in.readObject();
			_staffingReq = (StaffingRequirement)in.readObject();
			// The stream holds no back-reference from the staffing requirement to its team, so the
			// link is restored here after both are read; a null requirement is left unlinked.
			if(_staffingReq != null)
				_staffingReq._rotation = this;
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
		
		protected Set<RotationTeam> _reqSet;
		protected String _pgy;
		protected String _track;
		protected int _minBlocks;
		protected int _maxBlocks;


		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The team set is read before the year, track and the two int block bounds.
			_reqSet = (Set<RotationTeam>)in.readObject();
			_pgy = (String)in.readObject();
			_track = (String)in.readObject();
			_minBlocks = in.readInt();
			_maxBlocks = in.readInt();
			// Registers this object so its manipulateSavedInfo hook runs after reading; the hook
			// currently changes nothing.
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
			//do nothing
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
		protected Map<Identifier,
		IndividualResidentTrackSpecification> _residentTrackInfo =
			new HashMap<Identifier, IndividualResidentTrackSpecification>();

		public void addAssignedResident(Identifier resident){
			_assignedResidents.add(resident);
		}

		/**
		 * Keeps three views of the assignment in step: the info map keyed by resident id, the
		 * resident's own track link, and the assigned-resident set.
		 */
		public void assignResident(IndividualResidentTrackSpecification resident){
			_residentTrackInfo.put(resident._residentId, resident);
			resident.assignToTrack(this);
			addAssignedResident(resident._residentId);

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The resident map comes before the year and track strings in the stream; subclasses
			// append their own fields after all of these, so super.readExternal must run first.
			_residentTrackInfo = (Map<Identifier,IndividualResidentTrackSpecification>)in.readObject();
			_pgy = (String)in.readObject();
			_track = (String)in.readObject();
			_numResidents = in.readInt();
			_requirements = (Set<RotationRequirement>)in.readObject();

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

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Parent fields are read before the instantiation list, matching the order
			// writeExternal uses.
			super.readExternal(in);
			_instantiations = (List<TrackInstantiation>)in.readObject();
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
			// Parent fields come first, then the parent track and the name; the parent track may
			// already be in the stream, in which case Java serialization returns the shared
			// instance.
			super.readExternal(in);
			_parentTrack = (TrackType)in.readObject();
			_name = (String)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_parentTrack);
			out.writeObject(_name);
		}
	}

	
	
	
	

}
