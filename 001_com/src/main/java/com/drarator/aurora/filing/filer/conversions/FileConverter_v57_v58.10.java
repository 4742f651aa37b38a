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

public class FileConverter_v57_v58 extends FileConverter {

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

	@ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
	public static class ShaiCalendar extends GregorianCalendar implements Convertible, Externalizable {
		private long _time;
		public static final long serialVersionUID = 1898868295422674008L;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeLong(_time);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			// The trace goes to standard output only when DEBUG_CONVERSION is set. It does not
			// affect the stream position.
			if (DEBUG_CONVERSION) {
				System.out.println(new StringBuilder("Processing ").append(getClass().getName()).toString());
			}
			_time = in.readLong();
			// Registers the object once all of its fields are read, so later processing sees a
			// fully populated instance.
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
		}
	}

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
		 * Externalizable needs a public no-arg constructor to rebuild the object before
		 * readExternal runs.
		 */
		public Pair() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(first);
			out.writeObject(second);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			first = (T) in.readObject();
			second = (R) in.readObject();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
		}
	}

	// com.drarator.pfizer.data.ZTableModel
	@ConvertedClass("com.drarator.pfizer.data.ZTableModel")
	public static class ZTableModel implements Externalizable, Convertible {
		private static final long serialVersionUID = -3734296764162203287L;
		/**
		 * _rows is never written or read. After reading it is always the empty list made here.
		 */
		List<ZTableRow> _rows = new LinkedList<ZTableRow>();
		List<Double> _stepSizes = new ArrayList<Double>();
		List<ZTableEntry> _entries = new LinkedList<ZTableEntry>();
		private ZTableModelConfig config;

		public void manipulateSavedInfo() {

		}



		/**
		 * Stream order is step sizes, then entries, then config. readExternal must follow the same
		 * order.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_stepSizes);
			out.writeObject(_entries);
			out.writeObject(config);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			_stepSizes = (List<Double>) in.readObject();
			_entries = (List<ZTableEntry>) in.readObject();
			// config may come back null if a null was written. Nothing here checks it.
			config = (ZTableModelConfig) in.readObject();
			addConvertible(this);
		}





	}





	// com.drarator.pfizer.data.ZTableModelConfig
	@ConvertedClass("com.drarator.pfizer.data.ZTableModelConfig")
	public static class ZTableModelConfig implements Externalizable, Convertible {
		private static final long serialVersionUID = 1743968873136985339L;
		double min;
		double max;
		double largePrecision;
		double lowPrecision;
		public void manipulateSavedInfo() {

		}



		/**
		 * Four raw doubles in a fixed order: min, max, largePrecision, lowPrecision. There is no
		 * length or tag, so adding a field changes the layout for every reader.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(min);
			out.writeDouble(max);
			out.writeDouble(largePrecision);
			out.writeDouble(lowPrecision);
		}

		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			min = in.readDouble();
			max = in.readDouble();
			largePrecision = in.readDouble();
			lowPrecision = in.readDouble();
			addConvertible(this);
		}



	}

	// com.drarator.pfizer.data.ZTableEntry
	@ConvertedClass("com.drarator.pfizer.data.ZTableEntry")
	static class ZTableEntry implements Externalizable, Convertible {
		static final long serialVersionUID = 1169154391190661229L;
		double precisionVal;
		double value;
		int column;
		int row;


		public ZTableEntry() {

		}


		public void manipulateSavedInfo() {

		}



		/**
		 * Row is written before column, although column is declared first. The reader uses the
		 * same row-then-column order.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(precisionVal);
			out.writeDouble(value);
			out.writeInt(row);
			out.writeInt(column);
		}

		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			precisionVal = in.readDouble();
			value = in.readDouble();
			row = in.readInt();
			column = in.readInt();
			addConvertible(this);
		}


	}

	// com.drarator.pfizer.data.ZTableRow
	@SuppressWarnings("serial")
	@ConvertedClass("com.drarator.pfizer.data.ZTableRow")
	public static class ZTableRow implements Externalizable, Convertible {

		double precisionVal;
		List<ZTableEntry> _entries;
		/**
		 * _id is not part of the stream, so a read object always keeps -1.
		 */
		long _id=-1;

		public void manipulateSavedInfo() {

		}

		/**
		 * Only precisionVal and _entries are stored.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(precisionVal);
			out.writeObject(_entries);

		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			precisionVal = in.readDouble();
			_entries = (List<ZTableEntry>) in.readObject();
			addConvertible(this);
		}


	}


	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerActivity")
	public static class PfizerActivity extends Activity {
		private static final long serialVersionUID = 6380232723473498362L;
		
		
	}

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
		 * _numBatches and _fixedEoq start at 1 and 0 but are always overwritten by readExternal.
		 */
		private Integer _numBatches =1;
		private Integer _fixedEoq =0;
		
		
		private static final long serialVersionUID = 4715006304262150788L;

		/**
		 * Layout: the superclass data first, then 32 objects in this exact order. Every field is
		 * written as an object, so each may be null, and boxed numbers keep their null-ness.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			stream.writeObject(_ipNumber);
			stream.writeObject(_userAttributes);
			stream.writeObject(_startDrivers);
			stream.writeObject(_restrictingResource);
			stream.writeObject(_schedOrder);
			stream.writeObject(_scheduledDuration);
			stream.writeObject(_jobStatus);
			stream.writeObject(_actualStart);
			stream.writeObject(_actualEnd);
			stream.writeObject(_stableStartDate);
			stream.writeObject(_stableEndDate);
			stream.writeObject(_lockedStart);
			stream.writeObject(_lockedEnd);
			stream.writeObject(_lockedResourceAssignments);
			stream.writeObject(_associatedAct);
			stream.writeObject(_taskType);
			stream.writeObject(_productCode);
			stream.writeObject(_value);
			stream.writeObject(_minBatchSize);
			stream.writeObject(_maxBatchSize);
			stream.writeObject(_orderIncrement);
			stream.writeObject(_capTabPerPack);
			stream.writeObject(_epec);
			stream.writeObject(_eof);
			stream.writeObject(_orderQuantity);
			stream.writeObject(_cycleNumber);
			stream.writeObject(_setupType);
			stream.writeObject(_dos);
			stream.writeObject(_setupGroup);
			stream.writeObject(_setupKey);
			// _fixedEoq comes before _numBatches in the stream, the reverse of their declaration
			// order. The reader mirrors this order.
			stream.writeObject(_fixedEoq);
			stream.writeObject(_numBatches);
		}



		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput stream) throws IOException,
		ClassNotFoundException {
			// The superclass must read its part first, because it was written first.
			super.readExternal(stream);
			_ipNumber = (String) stream.readObject();

			_userAttributes= (List<Pair<String, String>>) stream.readObject();
			
			_startDrivers = (List<Identifier>) stream.readObject();
			
			_restrictingResource = (Identifier) stream.readObject();
			
			_schedOrder = (Integer) stream.readObject();
			_scheduledDuration = (Double) stream.readObject();
			_jobStatus = (String) stream.readObject();
			
			_actualStart = (ShaiCalendar) stream.readObject();
			_actualEnd = (ShaiCalendar) stream.readObject();
			_stableStartDate = (ShaiCalendar) stream.readObject();
			_stableEndDate = (ShaiCalendar) stream.readObject();
			
			_lockedStart = (ShaiCalendar) stream.readObject();
			_lockedEnd = (ShaiCalendar) stream.readObject();
			
			_lockedResourceAssignments = (List<ResourceAssignment>) stream.readObject();
			
			_associatedAct = (Identifier) stream.readObject();
			_taskType = (String) stream.readObject();
			_productCode = (String) stream.readObject();
			
			_value = (Double) stream.readObject();
			_minBatchSize = (Integer) stream.readObject();
			_maxBatchSize = (Integer) stream.readObject();
			_orderIncrement = (Integer) stream.readObject();
			_capTabPerPack = (Integer) stream.readObject();
			_epec = (Boolean) stream.readObject();
			_eof = (Integer) stream.readObject();
			_orderQuantity = (Integer) stream.readObject();
			
			_cycleNumber = (Integer) stream.readObject();
			_setupType = (String) stream.readObject();
			_dos = (Double) stream.readObject();
			_setupGroup = (String) stream.readObject();
			_setupKey = (String) stream.readObject();

			_fixedEoq = (Integer) stream.readObject();
			// This is the last field, and the object is registered only after it.
			_numBatches = (Integer) stream.readObject();
			addConvertible(this);
		}




		

		
	}



	@ConvertedClass("com.drarator.pfizer.model.elements.Machine")
	public static class Machine extends PfizerElement {
		private static final long serialVersionUID = 5363397089396344477L;		

	}

	@ConvertedClass("com.drarator.pfizer.model.elements.properties.MachinePropertyMap")
	public static class MachinePropertyMap extends ModelElementPropertyMap {
		private static final long serialVersionUID = -364310058534795645L;
		protected String name;
		protected Identifier resourceId;
		protected String epex;
		protected String setupType;
		protected Double meanManHoursDownTime;
		protected Integer capacity;
		protected Double maxOpCapacity;
		protected Double capacityLimit;
		protected Map<String, Double> changeoverManhours;
		protected Map<String, Double> changeoverDowntime;
		protected Double rampUpTime;
		protected Double maintCapacity;
		protected Integer prodTimeBetweenMaint;
		protected Double forcedCleaningTime;
		private Integer _machineId;

		{
			// These defaults hold only until readExternal replaces every listed field.
			name = "Unitiliazed";
			epex = "NO";
			setupType = "";
			// meanManHoursDownTime defaults to -1.0, while the other numeric defaults are zero or
			// positive.
			meanManHoursDownTime = new Double(-1.0);
			capacity = new Integer(0);
			maxOpCapacity = new Double(0.0);
			capacityLimit = new Double(0.0);
			changeoverManhours = new HashMap<String, Double>();
			changeoverDowntime = new HashMap<String, Double>();
			rampUpTime = new Double(0.0);
			maintCapacity = new Double(0.0);
			prodTimeBetweenMaint = new Integer(0);
			// For example, forcedCleaningTime is 0.05 until it is read.
			forcedCleaningTime = new Double(0.05);
			_machineId = new Integer(0);
		}

		public MachinePropertyMap() {

		}


		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput input) throws IOException,
		ClassNotFoundException {
			super.readExternal(input);			
			name = (String) input.readObject();
			resourceId = (Identifier) input.readObject();
			epex = (String) input.readObject();
			setupType = (String) input.readObject();
			// Primitive reads autobox into the Integer and Double fields. On write, those fields
			// are unboxed, so a null in any of them throws NullPointerException.
			capacity = input.readInt();
			maxOpCapacity = input.readDouble();
			capacityLimit = input.readDouble();
			changeoverManhours = (Map<String, Double>) input.readObject();
			changeoverDowntime = (Map<String, Double>) input.readObject();
			rampUpTime = input.readDouble();
			maintCapacity = input.readDouble();
			prodTimeBetweenMaint = input.readInt();
			forcedCleaningTime = input.readDouble();
			_machineId = input.readInt();
			// meanManHoursDownTime is stored last, after _machineId, not where it is declared.
			meanManHoursDownTime = input.readDouble();
			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput output) throws IOException {
			super.writeExternal(output);			
			output.writeObject(name);
			output.writeObject(resourceId);
			output.writeObject(epex);
			output.writeObject(setupType);
			// Unboxes capacity, so it must be non-null.
			output.writeInt(capacity);
			output.writeDouble(maxOpCapacity);
			output.writeDouble(capacityLimit);
			output.writeObject(changeoverManhours);
			output.writeObject(changeoverDowntime);
			output.writeDouble(rampUpTime);
			output.writeDouble(maintCapacity);
			output.writeInt(prodTimeBetweenMaint);
			output.writeDouble(forcedCleaningTime);
			output.writeInt(_machineId);
			output.writeDouble(meanManHoursDownTime);
		}



	}







	@ConvertedClass("com.drarator.pfizer.model.elements.properties.CockpitDataPropertyMap")
	public static class CockpitDataPropertyMap extends InheritablePropertyMap {

		private static final long serialVersionUID = -7516921483356033947L;
		protected String descriptiveLabel;
		protected Integer monthlyAmountThreshold;
		protected Double monthlyStdThreshold;
		protected Double costPerHour;
		protected Double defaultChangeoverValue;
		protected Double defaultDowntimeValue;
		protected boolean forceMonthlyEOF;
		protected Double changeOverReservePct;
		protected Double nonEpecCapacityLimitPct;
		protected String startingChangeoverTypeLabel;
		protected ShaiCalendar salesStartDate;
		protected ShaiCalendar forecastStartDate;
		protected String location;
		protected String subSite;
		protected String currency;
		protected List<String> brands;
		protected List<String> filters;
		protected Double defaultTargetUtilization;
		protected Double defaultMeanManHoursForChangeOver;
		protected Integer defaultShipmentPrepTime;
		protected Double defaultServiceLevel;
		protected Integer defaultCycleTime;
		protected Integer defaultMinimumOrderFrequency;
		protected Integer defaultMaximumOrderFrequency;
		protected ZTableModel _ztable;
		protected Double _carryingCost;
		private int _forcedMonthlyValue;
		private Double defaultCleaningAllowance;
		private Double defaultNMQTime;
		private Double defaultQualityTime;
		private String _scheduleSettings; 
		private ShaiCalendar rhythmWheelDate;


		{
			descriptiveLabel = "";
			// For example, monthlyAmountThreshold is 75000 and defaultServiceLevel is 0.99. All of
			// these defaults are replaced on read.
			monthlyAmountThreshold = new Integer(75000);
			monthlyStdThreshold = new Double(0.35);
			costPerHour = new Double(29.13);
			defaultChangeoverValue = new Double(0.0);
			defaultDowntimeValue = new Double(0.0);
			changeOverReservePct = new Double(0.0);
			nonEpecCapacityLimitPct = new Double(0.0);
			startingChangeoverTypeLabel = "";
			salesStartDate = new ShaiCalendar();
			forecastStartDate = new ShaiCalendar();
			location = "";
			subSite = "";
			currency = "";
			brands = new ArrayList<String>();
			filters = new ArrayList<String>();
			defaultTargetUtilization = 0.00;
			defaultMeanManHoursForChangeOver = new Double(32.0);
			defaultShipmentPrepTime = new Integer(1);
			defaultServiceLevel = new Double(0.99);
			defaultCycleTime = new Integer(1);
			defaultMinimumOrderFrequency = new Integer(1);
			defaultMaximumOrderFrequency = new Integer(12);
			_ztable = null;
			_carryingCost = new Double(.05);
			defaultCleaningAllowance = new Double(0.0);
			defaultNMQTime = 7.0;
			defaultQualityTime = 1.0;
			_scheduleSettings = "default";
		}


		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput input) throws IOException,
		ClassNotFoundException {
			super.readExternal(input);			
			descriptiveLabel = (String) input.readObject();
			monthlyAmountThreshold = (Integer) input.readObject();
			monthlyStdThreshold = (Double) input.readObject();
			costPerHour = (Double) input.readObject();
			defaultChangeoverValue = (Double) input.readObject();
			defaultDowntimeValue = (Double) input.readObject();
			// forceMonthlyEOF is a primitive boolean, so it is written with writeBoolean rather
			// than as an object.
			forceMonthlyEOF = input.readBoolean();
			changeOverReservePct = (Double) input.readObject();
			nonEpecCapacityLimitPct = (Double) input.readObject();
			startingChangeoverTypeLabel = (String) input.readObject();
			salesStartDate = (ShaiCalendar) input.readObject();
			forecastStartDate = (ShaiCalendar) input.readObject();
			// rhythmWheelDate sits between forecastStartDate and location in the stream, whatever
			// its declaration position.
			rhythmWheelDate  = (ShaiCalendar) input.readObject();
			location = (String) input.readObject();
			subSite = (String) input.readObject();
			currency = (String) input.readObject();
			_carryingCost= (Double) input.readObject();
			// _forcedMonthlyValue is a primitive int and is read in the middle of the object
			// fields.
			_forcedMonthlyValue = input.readInt();
			brands = (List<String>) input.readObject();
			filters = (List<String>) input.readObject();
			// From here to defaultNMQTime the fields are primitives. Their boxed fields must be
			// non-null when written, or unboxing throws.
			defaultTargetUtilization = input.readDouble();
			defaultMeanManHoursForChangeOver = input.readDouble();
			defaultShipmentPrepTime = input.readInt();
			defaultServiceLevel = input.readDouble();
			defaultCycleTime = input.readInt();
			defaultMinimumOrderFrequency = input.readInt();
			defaultMaximumOrderFrequency= input.readInt();
			defaultCleaningAllowance = input.readDouble();
			// Quality time is read before NMQ time, the reverse of the initializer's order. Only
			// the stream order matters.
			defaultQualityTime = input.readDouble();
			defaultNMQTime = input.readDouble();
			_scheduleSettings = (String) input.readObject();
			// _ztable is read last and may be null, as its default is.
			_ztable = (ZTableModel) input.readObject();
			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput output) throws IOException {
			super.writeExternal(output);			
			output.writeObject(descriptiveLabel);
			output.writeObject(monthlyAmountThreshold);
			output.writeObject(monthlyStdThreshold);
			output.writeObject(costPerHour);
			output.writeObject(defaultChangeoverValue);
			output.writeObject(defaultDowntimeValue);
			output.writeBoolean(forceMonthlyEOF);
			output.writeObject(changeOverReservePct);
			output.writeObject(nonEpecCapacityLimitPct);
			output.writeObject(startingChangeoverTypeLabel);
			output.writeObject(salesStartDate);
			output.writeObject(forecastStartDate);
			output.writeObject(rhythmWheelDate);
			output.writeObject(location);
			output.writeObject(subSite);
			output.writeObject(currency);
			output.writeObject(_carryingCost);
			output.writeInt(_forcedMonthlyValue);
			output.writeObject(brands);
			output.writeObject(filters);
			output.writeDouble(defaultTargetUtilization);
			output.writeDouble(defaultMeanManHoursForChangeOver);
			output.writeInt(defaultShipmentPrepTime);
			output.writeDouble(defaultServiceLevel);
			output.writeInt(defaultCycleTime);
			output.writeInt(defaultMinimumOrderFrequency);
			output.writeInt(defaultMaximumOrderFrequency);
			output.writeDouble(defaultCleaningAllowance);
			output.writeDouble(defaultQualityTime);
			output.writeDouble(defaultNMQTime);
			output.writeObject(_scheduleSettings);
			output.writeObject(_ztable);
		}


	}



	@ConvertedClass("com.drarator.pfizer.model.elements.CockpitData")
	public static class CockpitData extends Inheritable {
		private static final long serialVersionUID = -6293657203326129562L;
	}




	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerElement")
	public static class PfizerElement extends Inheritable {
		private static final long serialVersionUID = -3405113733516870986L;
	}




	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerResource")
	public static class PfizerResource extends Resource {
		private static final long serialVersionUID = 516285624759068067L;
	}

	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerGlobalInfoElement")
	public static class PfizerGlobalInfoElement extends SchedulingGlobalInfoElement {
		public static final long serialVersionUID = 5186473681209857046L;
	}

	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerFlow")
	public static class PfizerFlow extends Flow {
		private static final long serialVersionUID = 8382329704614372799L;
	}

	@ConvertedClass("com.drarator.pfizer.model.elements.ChangeOver")
	public static class ChangeOver implements Externalizable, Convertible {
		private static final long serialVersionUID = 6410593003060724641L;
		protected String name;
		protected Integer ssNum;
		protected String label;
		protected Double estPctUsed;
		protected List<String> dimensionsRequired;
		/**
		 * COMBO_ID is static and never serialized.
		 */
		protected static long COMBO_ID = 1;

		/**
		 * _id is not part of the stream and stays null after reading.
		 */
		private Long _id = null;


		{
			name = new String();
			ssNum = new Integer(-1);
			label = new String();
			estPctUsed = new Double(0.0);
			dimensionsRequired = new ArrayList<String>();
		}

		

		@Override
		public void manipulateSavedInfo() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// writeUTF throws on a null name or label, and on text whose modified UTF-8 form
			// exceeds 65535 bytes. ssNum and estPctUsed are objects and may be null.
			out.writeUTF(name);
			out.writeObject(ssNum);
			out.writeUTF(label);
			out.writeObject(estPctUsed);
			// The count comes first so the reader knows how many UTF strings follow. An empty list
			// writes only 0.
			out.writeInt(dimensionsRequired.size());
			for (String dim : dimensionsRequired) {
				out.writeUTF(dim);
			}
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			name = in.readUTF();
			ssNum = (Integer) in.readObject();
			label= in.readUTF();
			estPctUsed = (Double) in.readObject();
			// Reading appends to the list made by the initializer, so the result keeps the stream
			// order, including duplicates.
			int numDimensions = in.readInt();
			for (int i = 0; i < numDimensions; i++) {
				String dimStr = in.readUTF();
				addRequiredDimensionElement(dimStr);
			}
			addConvertible(this);
		}


		public void addRequiredDimensionElement(String el) {
			dimensionsRequired.add(el);
		}
	}

	@ConvertedClass("com.drarator.pfizer.model.elements.ChangeOverMatrix")
	public static class ChangeOverMatrix implements Externalizable, Convertible {
		private static final long serialVersionUID = 2862779685122536556L;
		private Map<String, ChangeOver> _labelTable;
		private Map<String, ChangeOver> _nameTable;
		private Map<Integer, ChangeOver> _integerTable;
		private List<Integer> _orderList = new ArrayList<Integer>();
		private List<ChangeOver> _changeOverList = new ArrayList<ChangeOver>();
		private String _descriptions = "Some Matrix";

		public Long matrixId = new Long(-1); 

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// The count is the size of the change-over list, but the keys come from _orderList.
			// The reader reads that count of keys, then that count of objects, so both lists must
			// be the same length.
			out.writeInt(ChangeOvers().size());
			for (Integer orderKey : _orderList) {
				out.writeInt(orderKey);
			}

			// Change-overs come after all order keys, as objects, so shared instances keep their
			// identity within one stream.
			for (ChangeOver co : ChangeOvers()) {
				out.writeObject(co);
			}
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			int numChangeOvers = in.readInt();
			for (int i = 0; i < numChangeOvers; i++) {
				// Each key is appended, so repeated keys are kept.
				addOrderLabel(in.readInt());
			}
			for (int i = 0; i < numChangeOvers; i++) {
				ChangeOver over = (ChangeOver) in.readObject();
				// addChangeOver skips an object already in the list. A repeated instance is read
				// but not stored twice.
				addChangeOver(over);
			}
			addConvertible(this);
		}


		public Collection<ChangeOver> ChangeOvers() {
			return _changeOverList;
		}

		public void addChangeOver(ChangeOver over) {
			// contains uses equals. ChangeOver does not override it here, so only the same
			// instance counts as a duplicate.
			if (!_changeOverList.contains(over)) {
				_changeOverList.add(over);
			}
		}

		public void addOrderLabel(Integer idKey) {
			_orderList.add(idKey);
		}
		@Override
		public void manipulateSavedInfo() {
		}
	}

}
