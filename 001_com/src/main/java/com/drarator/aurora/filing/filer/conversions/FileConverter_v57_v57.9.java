package com.drarator.aurora.filing.filer.conversions;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FileConverter_v57_v57 extends FileConverter
{

	@ConvertedClass("com.drarator.aurora.model.SchedulingObjectModel")
	public static class SchedulingObjectModel extends
			ObjectModel
	{

		/**
		 * The serialVersionUID values must equal those in the stored streams. Changing one makes
		 * stored files of that class unreadable.
		 */
		public static final long serialVersionUID = -8215121180399707916L;

		public SchedulingObjectModel()
		{
			super();
		}

		/**
		 * This builds a new ElementMap and copies every entry from m. The keys and elements
		 * themselves are shared, not copied.
		 */
		public SchedulingObjectModel(ElementMap m)
		{
			super();
			_elements = new ElementMap();
			for (Iterator i = m._elements.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry) i.next();
				// The casts throw ClassCastException if m holds a key that is not an Identifier or
				// a value that is not a ModelElement.
				_elements._elements.put((Identifier) entry.getKey(),
						(ModelElement) entry.getValue());
			}
		}
	}

	@ConvertedClass("com.drarator.aurora.model.elements.SchedulingGlobalInfoElement")
	public static class SchedulingGlobalInfoElement extends
			GlobalInfoElement
	{
		static final long serialVersionUID = -3549265087690694170L;

		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.elements.Inheritable")
	public static class Inheritable extends
			ModelElement
	{
		static final long serialVersionUID = 9186944949915306497L;

		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}

		protected PropertyMap createSpecificPropertyMap()
		{
			// Elements of this type get an InheritablePropertyMap, not the base map.
			return new InheritablePropertyMap();
		}

		protected void transferProperties(PropertyMap newmap)
		{
			super.transferProperties(newmap);
		}
	}

	@ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
	public static class ShaiCalendar extends GregorianCalendar implements
			Convertible, Externalizable
	{
		private long _time;
		public static final long serialVersionUID = 1898868295422674008L;
		@Override
		public void manipulateSavedInfo()
		{
		}

		@Override
		public void writeExternal(ObjectOutput o) throws IOException
		{
			// Only the raw _time value is stored. None of the inherited GregorianCalendar state is
			// written or read.
			o.writeLong(_time);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			if (DEBUG_CONVERSION)
			{
				System.out.println("Processing " + getClass().getName());
			}
			// readLong must pair with the writeLong in writeExternal.
			_time = in.readLong();
			// This registers the calendar after _time is set, so later processing sees the loaded
			// value.
			addConvertible(this);
		}

	}

	@ConvertedClass("com.drarator.boeing.ui.view.preferences.BoeingScheduleSettings")
	static public class BoeingScheduleSettings extends
			PrioritizerControlScheduleSettings
	{
		static final long serialVersionUID = -8295859137287091945L;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			// This only delegates. Its stream layout is exactly that of
			// PrioritizerControlScheduleSettings.
			super.writeExternal(out);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			super.readExternal(in);
		}

		@Override
		public void manipulateSavedInfo()
		{
		}

	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.TrackInstantiation")
	public static class TrackInstantiation extends
			TrackSpecification
	{

		public static final long serialVersionUID = -1245834409924512722L;

		protected TrackType _parentTrack;
		protected String _name;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The layout is the TrackSpecification data, then the parent track, then the name.
			// Subclasses append their own fields after this.
			super.readExternal(in);
			_parentTrack = (TrackType) in.readObject();
			_name = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_parentTrack);
			out.writeObject(_name);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.IndividualResidentTrackSpecification")
	public static class IndividualResidentTrackSpecification extends
			TrackInstantiation
	{
		private static final long serialVersionUID = 5409448775232130687L;
		protected Identifier _residentId;
		protected TrackSpecification _currAssignment;

		public void assignToTrack(TrackSpecification trackSpec)
		{
			_currAssignment = trackSpec;
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The superclass fields come first in the stream, so super.readExternal must run
			// before these reads. The same holds in writeExternal.
			super.readExternal(in);
			// The resident id is read before the assignment, matching writeExternal.
			_residentId = (Identifier) in.readObject();
			_currAssignment = (TrackSpecification) in.readObject();
			// This sets the back-link from the assigned track to this resident, so both sides
			// agree after loading. A null assignment leaves no link to set.
			if (_currAssignment != null)
			{
				_currAssignment.assignResident(this);
			}
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_residentId);
			out.writeObject(_currAssignment);
		}

	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationRequirementInstantiation")
	public static class RotationRequirementInstantiation extends
			RotationRequirement
	{
		private static final long serialVersionUID = -2026677156915512390L;
		protected RotationRequirementType _parentReq;
		protected TrackInstantiation _track;
		protected int _allocBlocks;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// Field order is parent requirement, track, then block count. This must match
			// writeExternal exactly.
			super.readExternal(in);
			_parentReq = (RotationRequirementType) in.readObject();
			_track = (TrackInstantiation) in.readObject();
			// The allocated block count comes last, as a primitive int.
			_allocBlocks = in.readInt();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_parentReq);
			out.writeObject(_track);
			out.writeInt(_allocBlocks);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationRequirementType")
	static class RotationRequirementType extends
			RotationRequirement
	{
		private static final long serialVersionUID = 1127965782761499556L;
		protected List<RotationRequirementInstantiation> _instantiations;
		protected int _curriculumMinBlocks;
		protected int _curriculumMaxBlocks;

		public RotationRequirementType()
		{
			super();
			_instantiations = new ArrayList<RotationRequirementInstantiation>();
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			super.readExternal(in);
			// This replaces the list made in the constructor. If the stream stored null, the field
			// is null afterwards.
			_instantiations = (List<RotationRequirementInstantiation>) in.readObject();
			// The minimum and maximum are two ints stored in that order. Swapping them on either
			// side silently exchanges the values.
			_curriculumMinBlocks = in.readInt();
			_curriculumMaxBlocks = in.readInt();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_instantiations);
			out.writeInt(_curriculumMinBlocks);
			out.writeInt(_curriculumMaxBlocks);
		}

		@Override
		public void manipulateSavedInfo()
		{
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.SwitchDates")
	public static class SwitchDates implements Externalizable
	{
		public static final long serialVersionUID = -8369324886550283691L;

		protected String _yearDescriptor;
		protected SwitchDatesBlock[] _blocks;

		public SwitchDates()
		{
			super();
			// A new object starts with an empty array rather than null. readExternal may still set
			// null if the stream holds it.
			_blocks = new SwitchDatesBlock[0];
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The descriptor is read before the block array, matching writeExternal.
			_yearDescriptor = (String) in.readObject();
			_blocks = (SwitchDatesBlock[]) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_yearDescriptor);
			out.writeObject(_blocks);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.SwitchDates$Block")
	public static class SwitchDatesBlock implements Externalizable
	{
		private static final long serialVersionUID = -2907868374683963568L;

		protected int _blockNum;
		protected ShaiCalendar _startDate;
		protected ShaiCalendar _endDate;
		protected String _notes;

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The block number is a primitive int at the front, followed by the two calendars and
			// the notes.
			_blockNum = in.readInt();
			_startDate = (ShaiCalendar) in.readObject();
			_endDate = (ShaiCalendar) in.readObject();
			_notes = (String) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeInt(_blockNum);
			out.writeObject(_startDate);
			out.writeObject(_endDate);
			out.writeObject(_notes);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.BlockInfo")
	public static class BlockInfo implements Externalizable
	{
		public static final long serialVersionUID = -5309129706858710950L;

		protected Map<String, SwitchDates> _switchDatesByYear;
		protected ShaiCalendar _yearStart;
		protected ShaiCalendar _yearEnd;

		public BlockInfo()
		{
			super();
			_switchDatesByYear = new HashMap<String, SwitchDates>();
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// This replaces the HashMap made in the constructor with the map stored in the stream,
			// whatever its concrete type.
			_switchDatesByYear = (Map<String, SwitchDates>) in.readObject();
			_yearStart = (ShaiCalendar) in.readObject();
			_yearEnd = (ShaiCalendar) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_switchDatesByYear);
			out.writeObject(_yearStart);
			out.writeObject(_yearEnd);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.MedResGlobalInfoElement")
	public static class MedResGlobalInfoElement extends
			SchedulingGlobalInfoElement
	{
		static final long serialVersionUID = 7410101722922643152L;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// This adds no fields of its own. The layout is the inherited one.
			super.readExternal(in);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.ui.logic.classification.Classification")
	public static class Classification implements Externalizable
	{
		private static final long serialVersionUID = 8140156363929656936L;
		private String _name;
		private boolean _matchAll;

		public void writeExternal(ObjectOutput o) throws IOException
		{
			o.writeObject(_name);
			o.writeBoolean(_matchAll);
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The name is written through writeObject, so null is allowed. The flag follows as one
			// boolean.
			_name = (String) in.readObject();
			_matchAll = in.readBoolean();
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.ui.logic.guidelines.Guideline")
	public static class Guideline implements Externalizable
	{
		public static final long serialVersionUID = 7606288347195057122L;

		private String _savedTypeName;
		private Object _strength;
		private Object _exception;
		private int _id;
		private Object _schedulingMode;
		private Classification _classification;

		Map<String, Object> _savedParameters;

		/**
		 * An _id of -1 marks a Guideline that was not loaded from a stream. readExternal always
		 * overwrites it.
		 */
		public Guideline()
		{
			super();
			_exception = null;
			_id = -1;
			_classification = null;
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The id comes first as a primitive int. The remaining values are objects in the order
			// used by writeExternal.
			_id = in.readInt();
			_savedTypeName = (String) in.readObject();
			_schedulingMode = in.readObject();
			_savedParameters = (Map<String, Object>) in.readObject();
			_classification = (Classification) in.readObject();
			_strength = in.readObject();
			_exception = in.readObject();
		}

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

	@ConvertedClass("com.drarator.pfizer.model.PfizerObjectModel")
	public static class PfizerObjectModel extends
			SchedulingObjectModel
	{

		public static final long serialVersionUID = -5695250618309814529L;
	}

	@ConvertedClass("com.drarator.pfizer.model.PfizerScheduleSettings")
	public static class PfizerScheduleSettings extends
			BoeingScheduleSettings
	{

		/**
		 * The version id is declared here in addition to the one inherited, so this class is
		 * checked against its own stored value.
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
	public static class SkuPropertyMap extends
			InheritablePropertyMap
	{
		public final static long serialVersionUID = 4105044689124752565L;

		protected Map<String, String> _dimensionData = new TreeMap<String, String>();

		private String _plantCode;
		private String _productCode;
		private String _description;
		private String _materialType;
		private String _brand;
		private String _subBrand;
		private String _productVersion;
		private String _recipeNumber;
		private String _primaryResource;

		private Double _qualityTime;
		private Double _dos;
		private Double _nmqOffset;

		private double _carryingCost;
		private String _epexAllowed;
		private List<Integer> _productionInPacks;
		private List<Integer> _forecastInPacks;
		private int _demandForecastMix;
		private double _value;
		private int _minBatchSize;
		private int _maxBatchSize;
		private int _orderIncrement;

		private int _capsulesTabletsPerPack;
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

		private Map<String, Double> _throughput;
		private Map<Identifier, Double> _throughputResources;

		private boolean _epex;
		private double _epexMonthlyAverage;
		private double _epexDeviationPercent;
		private boolean _previouslyEpec;
		private boolean _calculatedEpec;

		private int _eof;
		private double _doubleEof;

		private int _volumeThreshold;
		private double _volatilityThreshold;
		private boolean _useEisSafetyStock;
		private int _eisSafetyStockValue;

		private int _wilsonEof;
		private long _wilsonEoq;

		private int _batchEof;
		private long _batchEoq;

		private int _epecEof;
		private long _epecEoq;

		private int _numBatches;
		private int _fixedEoq;

		private String _setupGroup;
		private String _setupKey;

		private ShaiCalendar _packageUntil;
		private ShaiCalendar _packageAfter;

		private String _mergeWith;
		private String _resourceAssignment;
		private String _precedes;

		public SkuPropertyMap()
		{
			super();
			// These defaults hold only for objects built directly. readExternal overwrites every
			// field listed here.
			_productCode = new String("");
			_description = new String("");
			// These are immutable empty lists. Adding to them throws UnsupportedOperationException
			// until readExternal replaces them.
			_productionInPacks = Collections.emptyList();
			_forecastInPacks = Collections.emptyList();
			_throughput = new TreeMap<String, Double>();
			_throughputResources = new TreeMap<Identifier, Double>();
			_qualityTime = 1.0;
			_materialType = new String("");
			_productVersion = new String("0.0.0");
			_recipeNumber = new String("");
			_primaryResource = new String("");
			_plantCode = new String("");
			_mergeWith = new String("");
			_resourceAssignment = new String("");
			_precedes = new String("");
			_eof = 0;
			_doubleEof = 0;
			_wilsonEof = 0;
			_batchEof = 0;
			_wilsonEoq = 0;
			_batchEoq = 0;
			_fixedEoq = 0;
			_numBatches = 1;
			_capsulesTabletsPerPack = 0;
			_setupGroup = "";
			_setupKey = "";
			_packageUntil = null;
			_packageAfter = null;
			// A negative _dos of -1 is the value a new map starts with. The stream always replaces
			// it.
			_dos = new Double(-1);
			_nmqOffset = new Double(7);
			_epexAllowed = "yes";
		}

		/**
		 * Every read here must mirror writeExternal in type and position, since the stream carries
		 * no field names. Moving, adding or retyping one field misaligns all later fields, and the
		 * error often shows only as a wrong cast or an EOFException further on.
		 */
		public void readExternal(ObjectInput input)
				throws IOException,
				ClassNotFoundException
		{
			super.readExternal(input);
			_dimensionData = (Map<String, String>) input.readObject();
			_productCode = (String) input.readObject();
			_description = (String) input.readObject();
			// These fields are read with readUTF, not readObject, to match writeUTF in
			// writeExternal. A String stored with writeObject cannot be read back this way.
			_brand = input.readUTF();
			_subBrand = input.readUTF();
			_carryingCost = input.readDouble();
			_epexAllowed = (String) input.readObject();
			_productionInPacks = (List<Integer>) input.readObject();
			_forecastInPacks = (List<Integer>) input.readObject();
			_demandForecastMix = input.readInt();
			_value = input.readDouble();
			_minBatchSize = input.readInt();
			_maxBatchSize = input.readInt();
			_orderIncrement = input.readInt();
			_capsulesTabletsPerPack = input.readInt();
			_minOptOrderFreq = input.readInt();
			_maxOptOrderFreq = input.readInt();
			_throughput = (Map<String, Double>) input.readObject();
			_throughputResources = (Map<Identifier, Double>) input.readObject();
			_epex = input.readBoolean();
			_epexMonthlyAverage = input.readDouble();
			_epexDeviationPercent = input.readDouble();
			_previouslyEpec = input.readBoolean();
			_calculatedEpec = input.readBoolean();
			_eof = input.readInt();
			_doubleEof = input.readDouble();
			_transitTimeDays = input.readInt();
			_shipmentPrepDays = input.readInt();
			_cycleTimeBuffer = input.readInt();
			_eoq = input.readLong();
			_rythmTimeDemand = input.readDouble();
			_safetyStockDemand = input.readDouble();
			_safetyStockSupply = input.readDouble();
			_otherCycleTimeDemand = input.readDouble();
			_meanDailyDemand = input.readDouble();
			_replinishmentTime = input.readDouble();
			_sqrtReplinishmentTime = input.readDouble();
			_varSupply = input.readDouble();
			_stndDevDemand = input.readDouble();
			_stndDevSales = input.readDouble();
			_zValue = input.readDouble();
			_serviceLevel = input.readDouble();
			_irl = input.readDouble();
			_volumeThreshold = input.readInt();
			_volatilityThreshold = input.readDouble();
			_useEisSafetyStock = input.readBoolean();
			_eisSafetyStockValue = input.readInt();
			_wilsonEof = input.readInt();
			_epecEof = input.readInt();
			_batchEof = input.readInt();
			_wilsonEoq = input.readLong();
			_epecEoq = input.readLong();
			_batchEoq = input.readLong();
			_materialType = input.readUTF();
			_productVersion = input.readUTF();
			_recipeNumber = input.readUTF();
			// The three Double fields are written as primitive doubles and come back autoboxed
			// here, so they are never null after a read.
			_qualityTime = input.readDouble();
			_dos = input.readDouble();
			_nmqOffset = input.readDouble();
			_primaryResource = input.readUTF();
			_plantCode = input.readUTF();
			_setupGroup = input.readUTF();
			_setupKey = input.readUTF();
			// The stream holds _packageAfter before _packageUntil, which is the reverse of their
			// declaration order. Keep this order on both sides.
			_packageAfter = (ShaiCalendar) input.readObject();
			_packageUntil = (ShaiCalendar) input.readObject();
			_mergeWith = input.readUTF();
			_fixedEoq = input.readInt();
			_numBatches = input.readInt();
			_resourceAssignment = input.readUTF();
			_precedes = input.readUTF();

			// This is called only after the last field is read. If any earlier read throws, the
			// instance is never registered.
			FileConverter.addConvertible(this);
		}

		public void writeExternal(ObjectOutput output) throws IOException
		{
			super.writeExternal(output);
			output.writeObject(_dimensionData);
			output.writeObject(_productCode);
			output.writeObject(_description);
			output.writeUTF(_brand);
			output.writeUTF(_subBrand);
			output.writeDouble(_carryingCost);
			output.writeObject(_epexAllowed);
			output.writeObject(_productionInPacks);
			output.writeObject(_forecastInPacks);
			output.writeInt(_demandForecastMix);
			output.writeDouble(_value);
			output.writeInt(_minBatchSize);
			output.writeInt(_maxBatchSize);
			output.writeInt(_orderIncrement);
			output.writeInt(_capsulesTabletsPerPack);
			output.writeInt(_minOptOrderFreq);
			output.writeInt(_maxOptOrderFreq);
			output.writeObject(_throughput);
			output.writeObject(_throughputResources);
			output.writeBoolean(_epex);
			output.writeDouble(_epexMonthlyAverage);
			output.writeDouble(_epexDeviationPercent);
			output.writeBoolean(_previouslyEpec);
			output.writeBoolean(_calculatedEpec);
			output.writeInt(_eof);
			output.writeDouble(_doubleEof);
			output.writeInt(_transitTimeDays);
			output.writeInt(_shipmentPrepDays);
			output.writeInt(_cycleTimeBuffer);
			output.writeLong(_eoq);
			output.writeDouble(_rythmTimeDemand);
			output.writeDouble(_safetyStockDemand);
			output.writeDouble(_safetyStockSupply);
			output.writeDouble(_otherCycleTimeDemand);
			output.writeDouble(_meanDailyDemand);
			output.writeDouble(_replinishmentTime);
			output.writeDouble(_sqrtReplinishmentTime);
			output.writeDouble(_varSupply);
			output.writeDouble(_stndDevDemand);
			output.writeDouble(_stndDevSales);
			output.writeDouble(_zValue);
			output.writeDouble(_serviceLevel);
			output.writeDouble(_irl);
			output.writeInt(_volumeThreshold);
			output.writeDouble(_volatilityThreshold);
			output.writeBoolean(_useEisSafetyStock);
			output.writeInt(_eisSafetyStockValue);
			output.writeInt(_wilsonEof);
			output.writeInt(_epecEof);
			output.writeInt(_batchEof);
			output.writeLong(_wilsonEoq);
			output.writeLong(_epecEoq);
			output.writeLong(_batchEoq);
			// writeUTF cannot take null, so null strings are stored as "". After a round trip,
			// such a field reads back as "" and not null.
			if (_materialType != null)
			{
				output.writeUTF(_materialType);
			} else
			{
				output.writeUTF("");
			}
			if (_productVersion != null)
			{
				output.writeUTF(_productVersion);
			} else
			{
				output.writeUTF("");
			}
			if (_recipeNumber != null)
			{
				output.writeUTF(_recipeNumber);
			} else
			{
				output.writeUTF("");
			}
			// These unbox the Double fields. A null here throws NullPointerException, and the
			// constructor sets all three to non-null values.
			output.writeDouble(_qualityTime);
			output.writeDouble(_dos);
			output.writeDouble(_nmqOffset);
			if (_primaryResource != null)
			{
				output.writeUTF(_primaryResource);
			} else
			{
				output.writeUTF("");
			}
			if (_plantCode != null)
			{
				output.writeUTF(_plantCode);
			} else
			{
				output.writeUTF("");
			}
			if (_setupGroup != null)
			{
				output.writeUTF(_setupGroup);
			} else
			{
				output.writeUTF("");
			}
			if (_setupKey != null)
			{
				output.writeUTF(_setupKey);
			} else
			{
				output.writeUTF("");
			}
			// Calendars go through writeObject so that null is kept. Each non-null value is
			// written by ShaiCalendar.writeExternal as its _time only.
			output.writeObject(_packageAfter);
			output.writeObject(_packageUntil);
			if (_mergeWith != null)
			{
				output.writeUTF(_mergeWith);
			} else
			{
				output.writeUTF("");
			}
			output.writeInt(_fixedEoq);
			output.writeInt(_numBatches);
			output.writeUTF(_resourceAssignment);
			output.writeUTF(_precedes);
		}
	}

	@ConvertedClass("com.drarator.pfizer.data.SkuTask")
	public static class SkuTask implements Externalizable, Convertible
	{
		private final static long serialVersionUID = -4539675476103097432L;

		public Date _earlyStart;
		public Date _lateEnd;
		public Long _orderSizePacks;

		public SkuTask()
		{
			super();
		}

		public void readExternal(ObjectInput input) throws IOException,
				ClassNotFoundException
		{
			// The fields are read as objects, so nulls survive the round trip. The instance is
			// registered only once all three are set.
			_earlyStart = (Date) input.readObject();
			_lateEnd = (Date) input.readObject();
			_orderSizePacks = (Long) input.readObject();

			FileConverter.addConvertible(this);
		}

		public void writeExternal(ObjectOutput output) throws IOException
		{
			output.writeObject(_earlyStart);
			output.writeObject(_lateEnd);
			output.writeObject(_orderSizePacks);
		}

		@Override
		public void manipulateSavedInfo()
		{
		}

	}

}
