package com.drarator.aurora.filing.filer.conversions;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Each nested class stands in for the class named in its ConvertedClass annotation. Its
 * serialVersionUID and its readExternal/writeExternal order must match that class's stream
 * exactly, or older files will not read.
 */
public class FileConverter_v57_v57 extends FileConverter {
	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
	public static class ShaiCalendar
			extends GregorianCalendar
			implements Convertible, Externalizable {
		/**
		 * Only this long is persisted. No state inherited from GregorianCalendar (time zone,
		 * fields) is written or restored, so a read instance carries just _time.
		 */
		private long _time;
		public static final long serialVersionUID = 1898868295422674008L;

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeLong(this._time);
		}

		/**
		 * Reads the single long written by writeExternal. The instance is registered with
		 * FileConverter only after its fields are set.
		 */
		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + this.getClass().getName());
			this._time = in.readLong();
			// Registration comes last in every readExternal here, so each registered object is
			// already fully populated when FileConverter sees it.
			FileConverter.addConvertible(this);
		}

		public void manipulateSavedInfo() {
		}
	};

	/**
	 * 
	 * No manipulation
	 *
	 */
	@ConvertedClass("com.drarator.aurora.util.Pair")
	public static class Pair<T, R> implements Convertible, Externalizable {
		private static final long serialVersionUID = -8077011947916753062L;
		T first;
		R second;

		public Pair(T first, R second) {
			this.first = first;
			this.second = second;
		}
		/**
		 * A public no-arg constructor is required by Externalizable; deserialisation creates the
		 * object through it before calling readExternal.
		 */
		public Pair() {}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this.first);
			out.writeObject(this.second);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			// The casts are unchecked because generics are erased. A wrong element type shows up
			// only later, where first or second is used as T or R.
			first = (T) in.readObject();
			second = (R) in.readObject();
			FileConverter.addConvertible(this);
		}
		public void manipulateSavedInfo() {
		}
	};

	/**
	 * 
	 * No Manipulation for this class
	 */
	@ConvertedClass("com.drarator.pfizer.data.ZTableModel")
	public static class ZTableModel implements Externalizable, Convertible {
		private static final long serialVersionUID = -3734296764162203287L;

		/**
		 * _rows is never written or read. After readExternal it is still the empty list from this
		 * initialiser, so rows do not survive a round trip.
		 */
		List<ZTableRow> _rows = new LinkedList<ZTableRow>();
		List<Double> _stepSizes = new ArrayList<Double>();
		List<ZTableEntry> _entries = new LinkedList<ZTableEntry>();

		private ZTableModelConfig config;

		/**
		 * Stream order is step sizes, entries, then config. readExternal must keep the same order.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._stepSizes);
			out.writeObject(this._entries);
			out.writeObject(this.config);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			this._stepSizes = (List<Double>) in.readObject();
			this._entries = (List<ZTableEntry>) in.readObject();
			// config may come back null if null was written; nothing here checks it.
			this.config = (ZTableModelConfig) in.readObject();
			FileConverter.addConvertible(this);
		}

		public void manipulateSavedInfo() {
		}
	}

	/**
	 * No manipulation
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.data.ZTableModelConfig")
	public static class ZTableModelConfig implements Externalizable, Convertible {
		private static final long serialVersionUID = 1743968873136985339L;

		/**
		 * Four doubles are written in declaration order: min, max, largePrecision, lowPrecision.
		 */
		double min;
		double max;

		double largePrecision;
		double lowPrecision;

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(this.min);
			out.writeDouble(this.max);
			out.writeDouble(this.largePrecision);
			out.writeDouble(this.lowPrecision);
		}

		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			this.min = in.readDouble();
			this.max = in.readDouble();
			this.largePrecision = in.readDouble();
			this.lowPrecision = in.readDouble();
			FileConverter.addConvertible(this);
		}

		public void manipulateSavedInfo() {
		}
	}
	/**
	 * No manipulation
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.data.ZTableEntry")
	static class ZTableEntry implements Externalizable, Convertible {
		static final long serialVersionUID = 1169154391190661229L;
		double precisionVal;
		double value;
		/**
		 * column is declared before row, but the stream holds row first. readExternal and
		 * writeExternal must both keep row before column.
		 */
		int column;
		int row;

		public ZTableEntry() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(this.precisionVal);
			out.writeDouble(this.value);
			// Row goes before column; see the matching reads in readExternal.
			out.writeInt(this.row);
			out.writeInt(this.column);
		}

		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			this.precisionVal = in.readDouble();
			this.value = in.readDouble();
			this.row = in.readInt();
			this.column = in.readInt();
			FileConverter.addConvertible(this);
		}

		public void manipulateSavedInfo() {
		}
	};
	/**
	 * No manipulation
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.data.ZTableRow")
	public static class ZTableRow implements Externalizable, Convertible {
		double precisionVal;
		List<ZTableEntry> _entries;
		/**
		 * _id is never written or read, so it stays at -1 after deserialisation.
		 */
		long _id = -1;

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(this.precisionVal);
			// The entry list is written as one object, so entries already written through
			// ZTableModel are shared by back-reference within the same stream, not duplicated.
			out.writeObject(this._entries);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			this.precisionVal = in.readDouble();
			this._entries = (List<ZTableEntry>) in.readObject();
			FileConverter.addConvertible(this);
		}

		public void manipulateSavedInfo() {
		}
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerGlobalInfoElement")
	public static class PfizerGlobalInfoElement extends SchedulingGlobalInfoElement {
		public static final long serialVersionUID = 5186473681209857046L;
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.SchedulingGlobalInfoElement")
	public static class SchedulingGlobalInfoElement extends GlobalInfoElement {
		static final long serialVersionUID = -3549265087690694170L;

		/**
		 * Delegates to the superclass and adds nothing for this version.
		 */
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerResource")
	public static class PfizerResource extends Resource {
		private static final long serialVersionUID = 516285624759068067L;
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerFlow")
	public static class PfizerFlow extends Flow {
		private static final long serialVersionUID = 8382329704614372799L;
	}
	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.Activity")
	public static class Activity extends Task {
		public static final long serialVersionUID = 9210375702589917472L;

		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		/**
		 * Creates the specific map type as an ActivityPropertyMap; what the superclass does with
		 * it is not shown here.
		 */
		protected PropertyMap createSpecificPropertyMap() {
			return new ActivityPropertyMap();
		};

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}

	};
	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerActivity")
	public static class PfizerActivity extends Activity {
		private static final long serialVersionUID = 6380232723473498362L;
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.Machine")
	public static class Machine extends PfizerElement {
		private static final long serialVersionUID = 5363397089396344477L;
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerElement")
	public static class PfizerElement extends Inheritable {
		private static final long serialVersionUID = -3405113733516870986L;
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.CockpitData")
	public static class CockpitData extends Inheritable {
		private static final long serialVersionUID = -6293657203326129562L;

	};

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.properties.PfizerActivityPropertyMap")
	public static class PfizerActivityPropertyMap extends ActivityPropertyMap {
		public String _ipNumber;
		public List<Pair<String, String>> _userAttributes;
		public List<Identifier> _startDrivers = null;
		public Identifier _restrictingResource;
		public Integer _schedOrder;
		public Double _scheduledDuration;
		public String _jobStatus;

		public ShaiCalendar _actualStart;
		public ShaiCalendar _actualEnd;

		public ShaiCalendar _stableStartDate;
		public ShaiCalendar _stableEndDate;

		public ShaiCalendar _lockedStart;
		public ShaiCalendar _lockedEnd;
		public List<ResourceAssignment> _lockedResourceAssignments;

		public Identifier _associatedAct;
		public String _taskType;
		public String _productCode;
		public Double _value;
		public Integer _minBatchSize;
		public Integer _maxBatchSize;
		public Integer _orderIncrement;
		public Integer _capTabPerPack;

		public Boolean _epec;
		public Integer _eof;

		public Integer _orderQuantity;
		public Integer _cycleNumber;

		public String _setupType;
		public Double _dos;
		public String _setupGroup;
		public String _setupKey;

		/**
		 * Defaults of 1 and 0 apply only to newly built objects. readExternal overwrites both from
		 * the stream, even with null.
		 */
		private Integer _numBatches = 1;
		private Integer _fixedEoq = 0;

		private static final long serialVersionUID = 4715006304262150788L;

		/**
		 * The superclass data comes first, then thirty-two objects in a fixed order. Adding a
		 * field means appending it in the same place in both methods.
		 */
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			stream.writeObject(this._ipNumber);
			stream.writeObject(this._userAttributes);
			stream.writeObject(this._startDrivers);
			stream.writeObject(this._restrictingResource);
			stream.writeObject(this._schedOrder);
			stream.writeObject(this._scheduledDuration);
			stream.writeObject(this._jobStatus);
			stream.writeObject(this._actualStart);
			stream.writeObject(this._actualEnd);
			stream.writeObject(this._stableStartDate);
			stream.writeObject(this._stableEndDate);
			stream.writeObject(this._lockedStart);
			stream.writeObject(this._lockedEnd);
			stream.writeObject(this._lockedResourceAssignments);
			stream.writeObject(this._associatedAct);
			stream.writeObject(this._taskType);
			stream.writeObject(this._productCode);
			stream.writeObject(this._value);
			stream.writeObject(this._minBatchSize);
			stream.writeObject(this._maxBatchSize);
			stream.writeObject(this._orderIncrement);
			stream.writeObject(this._capTabPerPack);
			stream.writeObject(this._epec);
			stream.writeObject(this._eof);
			stream.writeObject(this._orderQuantity);
			stream.writeObject(this._cycleNumber);
			stream.writeObject(this._setupType);
			stream.writeObject(this._dos);
			stream.writeObject(this._setupGroup);
			stream.writeObject(this._setupKey);

			// _fixedEoq is written before _numBatches, the reverse of declaration order.
			// readExternal reads them in this same order.
			stream.writeObject(this._fixedEoq);
			stream.writeObject(this._numBatches);

		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput stream)
				throws IOException, ClassNotFoundException {
			// The superclass part must be consumed first because it sits first in the stream.
			super.readExternal(stream);
			this._ipNumber = (String) stream.readObject();
			this._userAttributes = (List<Pair<String, String>>) stream
					.readObject();
			this._startDrivers = (List<Identifier>) stream.readObject();
			this._restrictingResource = (Identifier) stream.readObject();
			this._schedOrder = (Integer) stream.readObject();
			this._scheduledDuration = (Double) stream.readObject();
			this._jobStatus = (String) stream.readObject();
			this._actualStart = (ShaiCalendar) stream.readObject();
			this._actualEnd = (ShaiCalendar) stream.readObject();
			this._stableStartDate = (ShaiCalendar) stream.readObject();
			this._stableEndDate = (ShaiCalendar) stream.readObject();

			this._lockedStart = (ShaiCalendar) stream.readObject();
			this._lockedEnd = (ShaiCalendar) stream.readObject();
			this._lockedResourceAssignments = (List<ResourceAssignment>) stream
					.readObject();
			this._associatedAct = (Identifier) stream.readObject();
			this._taskType = (String) stream.readObject();
			this._productCode = (String) stream.readObject();
			this._value = (Double) stream.readObject();
			this._minBatchSize = (Integer) stream.readObject();
			this._maxBatchSize = (Integer) stream.readObject();
			this._orderIncrement = (Integer) stream.readObject();
			this._capTabPerPack = (Integer) stream.readObject();

			this._epec = (Boolean) stream.readObject();
			this._eof = (Integer) stream.readObject();

			this._orderQuantity = (Integer) stream.readObject();
			this._cycleNumber = (Integer) stream.readObject();

			this._setupType = (String) stream.readObject();
			this._dos = (Double) stream.readObject();
			this._setupGroup = (String) stream.readObject();
			this._setupKey = (String) stream.readObject();

			// Order matters: the first of the pair is _fixedEoq, the second _numBatches.
			this._fixedEoq = (Integer) stream.readObject();
			this._numBatches = (Integer) stream.readObject();
			FileConverter.addConvertible(this);
		}

	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.properties.MachinePropertyMap")
	public static class MachinePropertyMap extends ModelElementPropertyMap {
		private static final long serialVersionUID = -364310058534795645L;
		/**
		 * Field initialisers only matter for objects built in code. Every field below is replaced
		 * during readExternal.
		 */
		protected String name = "Unitiliazed";
		protected Identifier resourceId;

		protected String epex = "NO";
		protected String setupType = "";
		protected Double meanManHoursDownTime = Double.valueOf(-1.0D);

		protected Integer capacity = new Integer(0);
		protected Double maxOpCapacity = Double.valueOf(0.0D);
		protected Double capacityLimit = Double.valueOf(0.0D);

		protected Map<String, Double> changeoverManhours = new HashMap<String, Double>();
		protected Map<String, Double> changeoverDowntime = new HashMap<String, Double>();

		protected Double rampUpTime = Double.valueOf(0.0D);
		protected Double maintCapacity = Double.valueOf(0.0D);
		protected Integer prodTimeBetweenMaint = new Integer(0);

		protected Double forcedCleaningTime = Double.valueOf(0.05D);
		private Integer _machineId = new Integer(0);

		public void readExternal(ObjectInput input)
				throws IOException, ClassNotFoundException {
			super.readExternal(input);
			this.name = ((String) input.readObject());
			this.resourceId = ((Identifier) input.readObject());
			this.epex = ((String) input.readObject());
			this.setupType = ((String) input.readObject());
			// capacity is stored as a raw int, not an object. Writing a null Integer fails with
			// NullPointerException on unboxing, so capacity and the other boxed numbers written as
			// primitives must be non-null.
			this.capacity = Integer.valueOf(input.readInt());
			this.maxOpCapacity = Double.valueOf(input.readDouble());
			this.capacityLimit = Double.valueOf(input.readDouble());
			this.changeoverManhours = ((Map<String, Double>) input.readObject());
			this.changeoverDowntime = ((Map<String, Double>) input.readObject());

			this.rampUpTime = Double.valueOf(input.readDouble());
			this.maintCapacity = Double.valueOf(input.readDouble());
			this.prodTimeBetweenMaint = Integer.valueOf(input.readInt());
			this.forcedCleaningTime = Double.valueOf(input.readDouble());
			this._machineId = Integer.valueOf(input.readInt());
			// meanManHoursDownTime is read last even though it is declared earlier; the stream
			// order is fixed by writeExternal.
			this.meanManHoursDownTime = Double.valueOf(input.readDouble());
			FileConverter.addConvertible(this);
		}

		/**
		 * Mixes object writes (name, resourceId, epex, setupType, the two maps) with primitive
		 * writes for the numbers. The same mix and order must be kept in readExternal.
		 */
		public void writeExternal(ObjectOutput output) throws IOException {
			super.writeExternal(output);

			output.writeObject(this.name);
			output.writeObject(this.resourceId);

			output.writeObject(this.epex);
			output.writeObject(this.setupType);
			output.writeInt(this.capacity.intValue());
			output.writeDouble(this.maxOpCapacity.doubleValue());
			output.writeDouble(this.capacityLimit.doubleValue());

			output.writeObject(this.changeoverManhours);
			output.writeObject(this.changeoverDowntime);

			output.writeDouble(this.rampUpTime.doubleValue());
			output.writeDouble(this.maintCapacity.doubleValue());
			output.writeInt(this.prodTimeBetweenMaint.intValue());
			output.writeDouble(this.forcedCleaningTime.doubleValue());
			output.writeInt(this._machineId.intValue());
			output.writeDouble(this.meanManHoursDownTime.doubleValue());
		}
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.properties.CockpitDataPropertyMap")
	public static class CockpitDataPropertyMap extends InheritablePropertyMap {
		private static final long serialVersionUID = -7516921483356033947L;
		protected String descriptiveLabel = "";
		protected Integer monthlyAmountThreshold = new Integer(75000);
		protected Double monthlyStdThreshold = Double.valueOf(0.35D);

		protected Double costPerHour = Double.valueOf(29.13D);
		protected Double defaultChangeoverValue = Double.valueOf(0.0);
		protected Double defaultDowntimeValue = Double.valueOf(0.0);
		protected boolean forceMonthlyEOF;
		protected Double changeOverReservePct = Double.valueOf(0.0D);

		protected Double nonEpecCapacityLimitPct = Double.valueOf(0.0D);

		protected String startingChangeoverTypeLabel = "";

		/**
		 * These defaults are replaced on read. rhythmWheelDate has no default and stays null
		 * unless the stream holds a value.
		 */
		protected ShaiCalendar salesStartDate = new ShaiCalendar();
		protected ShaiCalendar forecastStartDate = new ShaiCalendar();
		protected String location = "";
		protected String subSite = "";
		protected String currency = "";
		protected List<String> brands = new ArrayList<String>();
		protected List<String> filters = new ArrayList<String>();
		protected Double defaultTargetUtilization = 0.0D;
		protected Double defaultMeanManHoursForChangeOver = Double
				.valueOf(32.0D);
		protected Integer defaultShipmentPrepTime = new Integer(1);
		protected Double defaultServiceLevel = Double.valueOf(0.99D);
		protected Integer defaultCycleTime = new Integer(1);
		protected Integer defaultMinimumOrderFrequency = new Integer(1);
		protected Integer defaultMaximumOrderFrequency = new Integer(12);

		protected ZTableModel _ztable = null;
		protected Double _carryingCost = new Double(0.05);
		private int _forcedMonthlyValue;
		private Double defaultCleaningAllowance = 0.0D;
		private Double defaultNMQTime = 7.0D;
		private Double defaultQualityTime = 1.0D;
		private String _scheduleSettings = "default";
		private ShaiCalendar rhythmWheelDate;

		public void readExternal(ObjectInput input)
				throws IOException, ClassNotFoundException {
			super.readExternal(input);
			this.descriptiveLabel = ((String) input.readObject());
			this.monthlyAmountThreshold = ((Integer) input.readObject());
			this.monthlyStdThreshold = ((Double) input.readObject());
			this.costPerHour = ((Double) input.readObject());
			this.defaultChangeoverValue = ((Double) input.readObject());
			this.defaultDowntimeValue = ((Double) input.readObject());
			// forceMonthlyEOF is a raw boolean, not a Boolean object, so it must be read with
			// readBoolean here.
			this.forceMonthlyEOF = input.readBoolean();
			this.changeOverReservePct = ((Double) input.readObject());

			this.nonEpecCapacityLimitPct = ((Double) input.readObject());

			this.startingChangeoverTypeLabel = ((String) input.readObject());
			this.salesStartDate = ((ShaiCalendar) input.readObject());
			this.forecastStartDate = ((ShaiCalendar) input.readObject());
			// rhythmWheelDate sits between forecastStartDate and location in the stream, unlike
			// its declaration position.
			this.rhythmWheelDate = ((ShaiCalendar) input.readObject());
			this.location = ((String) input.readObject());
			this.subSite = ((String) input.readObject());
			this.currency = ((String) input.readObject());
			this._carryingCost = ((Double) input.readObject());
			this._forcedMonthlyValue = input.readInt();
			this.brands = ((List<String>) input.readObject());
			this.filters = ((List<String>) input.readObject());
			// The following values are raw primitives auto-boxed into Double and Integer fields.
			// On write they are unboxed, so a null field throws NullPointerException.
			this.defaultTargetUtilization = input.readDouble();
			this.defaultMeanManHoursForChangeOver = input.readDouble();
			this.defaultShipmentPrepTime = input.readInt();
			this.defaultServiceLevel = input.readDouble();
			this.defaultCycleTime = input.readInt();
			this.defaultMinimumOrderFrequency = input.readInt();
			this.defaultMaximumOrderFrequency = input.readInt();

			this.defaultCleaningAllowance = input.readDouble();
			// Quality time is read before NMQ time, the reverse of declaration; writeExternal
			// keeps the same order.
			this.defaultQualityTime = input.readDouble();
			this.defaultNMQTime = input.readDouble();
			this._scheduleSettings = ((String) input.readObject());
			// _ztable is last in the stream and may be null.
			this._ztable = ((ZTableModel) input.readObject());
			FileConverter.addConvertible(this);
		}

		public void writeExternal(ObjectOutput output) throws IOException {
			super.writeExternal(output);
			output.writeObject(this.descriptiveLabel);
			output.writeObject(this.monthlyAmountThreshold);
			output.writeObject(this.monthlyStdThreshold);
			output.writeObject(this.costPerHour);
			output.writeObject(this.defaultChangeoverValue);
			output.writeObject(this.defaultDowntimeValue);
			output.writeBoolean(this.forceMonthlyEOF);
			output.writeObject(this.changeOverReservePct);

			output.writeObject(this.nonEpecCapacityLimitPct);

			output.writeObject(this.startingChangeoverTypeLabel);
			output.writeObject(this.salesStartDate);
			output.writeObject(this.forecastStartDate);
			output.writeObject(this.rhythmWheelDate);
			output.writeObject(this.location);
			output.writeObject(this.subSite);
			output.writeObject(this.currency);
			output.writeObject(this._carryingCost);
			output.writeInt(this._forcedMonthlyValue);
			output.writeObject(this.brands);
			output.writeObject(this.filters);
			output.writeDouble(this.defaultTargetUtilization);
			output.writeDouble(this.defaultMeanManHoursForChangeOver);
			output.writeInt(this.defaultShipmentPrepTime);
			output.writeDouble(this.defaultServiceLevel);
			output.writeInt(this.defaultCycleTime);
			output.writeInt(this.defaultMinimumOrderFrequency);
			output.writeInt(this.defaultMaximumOrderFrequency);
			output.writeDouble(this.defaultCleaningAllowance);
			output.writeDouble(this.defaultQualityTime);
			output.writeDouble(this.defaultNMQTime);
			output.writeObject(this._scheduleSettings);
			output.writeObject(this._ztable);
		}
	}
	/**
	 * No manipulation
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.ChangeOver")
	public static class ChangeOver implements Externalizable, Convertible {
		private static final long serialVersionUID = 6410593003060724641L;
		protected String name = new String();
		protected Integer ssNum = new Integer(-1);
		protected String label = new String();
		protected Double estPctUsed = new Double(0.0D);
		protected List<String> dimensionsRequired = new ArrayList<String>();
		/**
		 * COMBO_ID is static and not serialised; _id is neither written nor read, so it stays null
		 * after reading.
		 */
		protected static long COMBO_ID = 1L;
		private Long _id = null;

		public void manipulateSavedInfo() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			// writeUTF limits each string to 65535 encoded bytes and cannot write null. The name,
			// label and each dimension must be non-null and within that size.
			out.writeUTF(this.name);
			out.writeObject(this.ssNum);
			out.writeUTF(this.label);
			out.writeObject(this.estPctUsed);
			// The count comes before the dimension strings so readExternal knows how many to read.
			// For example, a count of 3 is followed by three UTF strings.
			out.writeInt(this.dimensionsRequired.size());
			for (String dim : this.dimensionsRequired)
				out.writeUTF(dim);
		}

		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			this.name = in.readUTF();
			this.ssNum = (Integer) in.readObject();
			this.label = in.readUTF();
			this.estPctUsed = (Double) in.readObject();
			int numDimensions = in.readInt();
			for (int i = 0; i < numDimensions; i++)
				addRequiredDimensionElement(in.readUTF());
			FileConverter.addConvertible(this);
		}

		public void addRequiredDimensionElement(String el) {
			this.dimensionsRequired.add(el);
		}
	};
	/**
	 * No manipulation 
	 *
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.ChangeOverMatrix")
	public static class ChangeOverMatrix
			implements Externalizable, Convertible {
		private static final long serialVersionUID = 2862779685122536556L;
		/**
		 * The lookup maps, _descriptions and matrixId are not part of the stream. After reading,
		 * the maps are still null and the other two keep their initial values.
		 */
		private Map<String, ChangeOver> _labelTable;
		private Map<String, ChangeOver> _nameTable;
		private Map<Integer, ChangeOver> _integerTable;
		private List<Integer> _orderList = new ArrayList<Integer>();
		private List<ChangeOver> _changeOverList = new ArrayList<ChangeOver>();
		private String _descriptions = "Some Matrix";
		public Long matrixId = new Long(-1L);

		/**
		 * The layout is a count, then that many order ints, then that many ChangeOver objects. The
		 * count comes from the change-over list, but the order ints come from _orderList, so both
		 * lists must have the same size or the reader will lose alignment.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeInt(ChangeOvers().size());
			for (Integer orderKey : this._orderList)
				out.writeInt(orderKey.intValue());
			for (ChangeOver co : ChangeOvers())
				out.writeObject(co);
		}

		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			int numChangeOvers = in.readInt();
			int i;
			for (i = 0; i < numChangeOvers; i++) {
				int orderKey = in.readInt();
				addOrderLabel(Integer.valueOf(orderKey));
			}
			// Both loops use the same count. For example, a count of 2 reads two ints and then two
			// ChangeOver objects.
			for (i = 0; i < numChangeOvers; i++) {
				ChangeOver over = (ChangeOver) in.readObject();
				// An instance equal to one already in the list is skipped, so the list can end up
				// shorter than numChangeOvers while _orderList keeps every key.
				addChangeOver(over);
			}
			FileConverter.addConvertible(this);
		}

		public Collection<ChangeOver> ChangeOvers() {
			return this._changeOverList;
		}

		public void addChangeOver(ChangeOver over) {
			// contains uses equals. ChangeOver does not override it here, so only the identical
			// instance counts as a duplicate.
			if (!this._changeOverList.contains(over))
				this._changeOverList.add(over);
		}

		public void addOrderLabel(Integer idKey) {
			this._orderList.add(idKey);
		}

		public void manipulateSavedInfo() {
		}
	}
}
