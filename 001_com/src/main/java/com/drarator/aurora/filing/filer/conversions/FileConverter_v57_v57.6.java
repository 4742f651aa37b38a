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

public class FileConverter_v57_v57 extends FileConverter {
	/**
	 * Stand-in for the saved ObjectModel version, read from the stored externalizable data.
	 * Should have fields that match exactly the externalized fields - including field names and types
	 */
	@ConvertedClass("com.drarator.aurora.model.SchedulingObjectModel")
	public static class SchedulingObjectModel extends ObjectModel
	{
		public static final long serialVersionUID = -8215121180399707916L;

		public SchedulingObjectModel(){}
		/**
		 * Builds a model from an existing ElementMap by copying each Identifier to ModelElement
		 * entry into a new map. The new map is therefore separate from em's map, although the
		 * ModelElement objects themselves are shared. An empty em yields an empty model.
		 */
		public SchedulingObjectModel(ElementMap em)
		{
			_elements = new ElementMap();
			for(Object o : em._elements.entrySet()){
				// The cast is unchecked, so em._elements is expected to hold only Identifier keys
				// and ModelElement values.
				Map.Entry<Identifier, ModelElement> entry = (Map.Entry<Identifier, ModelElement>)o;
				_elements._elements.put(entry.getKey(), entry.getValue());
			}
		}
	}

	@ConvertedClass("com.drarator.aurora.model.elements.SchedulingGlobalInfoElement")
	public static class SchedulingGlobalInfoElement extends GlobalInfoElement
	{
		static final long serialVersionUID = -3549265087690694170L;

		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	}
	@ConvertedClass("com.drarator.aurora.model.elements.Activity")
	public static class Activity extends Task
	{
		public static final long serialVersionUID = 9210375702589917472L;
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
		@Override
		protected PropertyMap createSpecificPropertyMap()
		{
			return new ActivityPropertyMap();
		}
		@Override
		protected void transferProperties(PropertyMap newMap)
		{
			super.transferProperties(newMap);
		}
	}
	@ConvertedClass("com.drarator.aurora.model.elements.Flow")
	public static class Flow extends Task
	{
		public static final long serialVersionUID = 7568139877681504458L;
		@Override
		protected PropertyMap createSpecificPropertyMap()
		{
			return new FlowPropertyMap();
		}
		@Override
		protected void transferProperties(PropertyMap newMap)
		{
			super.transferProperties(newMap);
		}
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	}
	@ConvertedClass("com.drarator.aurora.model.elements.Resource")
	public static class Resource extends Schedulable
	{
		static final long serialVersionUID = 5421312960298033018L;
		
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}

		@Override
		protected PropertyMap createSpecificPropertyMap()
		{
			return new ResourcePropertyMap();
		}

		@Override
		protected void transferProperties(PropertyMap newMap)
		{
			super.transferProperties(newMap);
		}
	}
	@ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
	public static class ShaiCalendar extends GregorianCalendar implements Convertible, Externalizable
	{
		private long _time;
		public static final long serialVersionUID = 1898868295422674008L;
		@Override
		public void writeExternal(ObjectOutput output) throws IOException
		{
			output.writeLong(_time);
		}
		@Override
		public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
		{
			// The trace is printed only when DEBUG_CONVERSION is set.
			if(DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			_time = input.readLong();
			addConvertible(this);
		}
		@Override
		public void manipulateSavedInfo()
		{
			
		}
		
	}
	@ConvertedClass("com.drarator.aurora_medres.model.elements.VacationRequest")
	public static class VacationRequest implements Externalizable
	{
		public static final long serialVersionUID = 6205036985698515531L;
		protected Object _priority;
		protected ShaiCalendar _vacationStart;
		protected ShaiCalendar _vacationEnd;
		protected String _comments;
		@Override
		public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
		{
			_priority = oi.readObject();
			_vacationStart = (ShaiCalendar) oi.readObject();
			_vacationEnd = (ShaiCalendar) oi.readObject();
			_comments = (String) oi.readObject();
		}
		@Override
		public void writeExternal(ObjectOutput oo) throws IOException
		{
			oo.writeObject(_priority);
			oo.writeObject(_vacationStart);
			oo.writeObject(_vacationEnd);
			oo.writeObject(_comments);
		}
	}
	@ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest")
	public static class GlobalHealthRequest implements Externalizable
	{
		private static final long serialVersionUID = -2547516457123413306L;
		protected Object _priority;
		protected BlockSpecification _blockSpecification;
		@Override
		public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
		{
			_priority = oi.readObject();
			_blockSpecification = (BlockSpecification) oi.readObject();
		}
		@Override
		public void writeExternal(ObjectOutput oo) throws IOException
		{
			oo.writeObject(_priority);
			oo.writeObject(_blockSpecification);
		}
	}
	public static class PrevPersistentBooleanPropConverter extends PersistentBooleanPropConverter{
		public PrevPersistentBooleanPropConverter() {
			// Populates the inherited _propertyMap at construction, so the index tables are ready
			// before any conversion uses this converter.
			initPersistentIndices(_propertyMap);
		}
		@Override
		protected void initPersistentIndices(
				Map<String, Map<String, Integer>> allIndices) {
			Map<String, Integer> indices = new HashMap<String, Integer>();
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
			// Each map class gets a fresh HashMap. Reusing the previous instance would make every
			// class share one table.
			indices = new HashMap<String, Integer>();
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
			indices = new HashMap<String, Integer>();
			indices.put("requires coordination", 62);
			allIndices.put("BombardierActivityPropertyMap", indices);
			indices = new HashMap<String, Integer>();
			indices.put("FlowPropertyMap internal 3", 16);
			indices.put("FlowPropertyMap internal 2", 15);
			indices.put("FlowPropertyMap internal 1", 14);
			indices.put("FlowPropertyMap user 3", 11);
			indices.put("FlowPropertyMap user 2", 10);
			indices.put("FlowPropertyMap user 5", 13);
			indices.put("FlowPropertyMap user 4", 12);
			indices.put("FlowPropertyMap user 1", 9);
			allIndices.put("FlowPropertyMap", indices);
			indices = new HashMap<String, Integer>();
			indices.put("is pinned", 4);
			allIndices.put("ResourceRequirementPropertyMap", indices);
			indices = new HashMap<String, Integer>();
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
			indices = new HashMap<String, Integer>();
			indices.put("active loop el", 12);
			indices.put("critical chain element", 10);
			indices.put("loop el", 11);
			indices.put("critical path element", 9);
			allIndices.put("ActivityPropertyMap", indices);
			indices = new HashMap<String, Integer>();
			indices.put("is frozen", 4);
			allIndices.put("SchedulablePropertyMap", indices);
			indices = new HashMap<String, Integer>();
			indices.put("is primary", 13);
			indices.put("BombardierResourceRequirementPropertyMap internal 1", 14);
			indices.put("BombardierResourceRequirementPropertyMap internal 2", 15);
			allIndices.put("BombardierResourceRequirementPropertyMap", indices);
			indices = new HashMap<String, Integer>();
			indices.put("isInstance", 2);
			allIndices.put("InheritablePropertyMap", indices);
			indices = new HashMap<String, Integer>();
			indices.put("isVisible", 0);
			allIndices.put("ModelElementPropertyMap", indices);
			indices = new HashMap<String, Integer>();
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
			indices = new HashMap<String, Integer>();
			indices.put("is primary", 8);
			indices.put("BoeingResourceRequirementPropertyMap internal 1", 9);
			indices.put("BoeingResourceRequirementPropertyMap internal 2", 10);
			allIndices.put("BoeingResourceRequirementPropertyMap", indices);
		}
	}
	@ConvertedClass("com.drarator.aurora.ui.view.preferences.PrioritizerControlScheduleSettings")  
	public static class PrioritizerControlScheduleSettings implements Externalizable, Convertible
	{
		static final long serialVersionUID = -8099732630036555607L;
		
        protected List<String> _fixedOrderPriorityMethods;
        protected List<String> _flexOrderPriorityMethods;
		Map<String, TypedValue.TypedMapEntry> _supplementalParameters = new HashMap<String, TypedValue.TypedMapEntry>();
		
		@Override
		public void writeExternal(ObjectOutput output) throws IOException
		{
			output.writeObject(_fixedOrderPriorityMethods);
			output.writeObject(_flexOrderPriorityMethods);
			output.writeObject(_supplementalParameters);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
		{
			// Read order is fixed: the fixed order list, then the flex order list, then the
			// supplemental parameter map, matching writeExternal. The map's field initializer is
			// replaced by whatever was stored, which may be null.
			_fixedOrderPriorityMethods = (List<String>)input.readObject();
			_flexOrderPriorityMethods = (List<String>)input.readObject();
			_supplementalParameters = (Map<String, TypedValue.TypedMapEntry>)input.readObject();
            // Registers the instance so that manipulateSavedInfo can be called on it later, during
            // conversion.
            addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo()
		{
			
		}
	}
	@ConvertedClass("com.drarator.boeing.ui.view.preferences.BoeingScheduleSettings")
	public static class BoeingScheduleSettings extends FileConverter_v57_v57.PrioritizerControlScheduleSettings
	{
		static final long serialVersionUID = -8295859137287091945L;

		@Override
		public void writeExternal(ObjectOutput oo) throws IOException
		{
			super.writeExternal(oo);
		}
		@Override
		public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
		{
			super.readExternal(oi);
		}
		@Override
		public void manipulateSavedInfo()
		{
			
		}
	}
	@ConvertedClass("com.drarator.aurora_medres.model.MedResObjectModel")
	public static class MedResObjectModel extends SchedulingObjectModel {
		private static final long serialVersionUID = -5695250618309814529L;
	}
	@ConvertedClass("com.drarator.aurora_medres.model.elements.MedResResource")
	public static class MedResResource extends FileConverter_v57_v57.Resource {
		private static final long serialVersionUID = -2361243655877617613L;
	}
	@ConvertedClass("com.drarator.aurora_medres.model.elements.MedResActivity")
	public static class MedResActivity extends FileConverter_v57_v57.Activity {
		private static final long serialVersionUID = 6380232723473498362L;
	}
	@ConvertedClass("com.drarator.aurora_medres.model.elements.MedResFlow")
	public static class MedResFlow extends FileConverter_v57_v57.Flow {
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
			super.writeExternal(stream);
			stream.writeObject(_ipNumber);
			stream.writeObject(_risk);
			stream.writeObject(_validBlocks);
			stream.writeObject(_activeValidBlocks);
			stream.writeObject(_comments);
			stream.writeObject(_rotationType);
			stream.writeObject(_scheduledBlock);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			super.readExternal(stream);
			_ipNumber = (String)AuroraUtil.cast(stream.readObject());
			_risk = (Double)AuroraUtil.cast(stream.readObject());
			_validBlocks = (List<ValidBlockInfo>)AuroraUtil.cast(stream.readObject());
			_activeValidBlocks = (List<Integer>)AuroraUtil.cast(stream.readObject());
			_comments = (String)AuroraUtil.cast(stream.readObject());
			_rotationType = (String)AuroraUtil.cast(stream.readObject());
			_scheduledBlock = (Integer)AuroraUtil.cast(stream.readObject());
		}
}
	
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ValidBlockInfo")
	public static class ValidBlockInfo implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		protected List<Integer> _validBlocks;
		/**
		 * The default data source applies only until readExternal overwrites it with the stored
		 * value, which may be null.
		 */
		protected ValidBlockDataSource _dataSource = new ValidBlockDataSource("default");
		protected String _comment;
		protected boolean _isActive;
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
		{
			_validBlocks = (List<Integer>) AuroraUtil.cast(oi.readObject());
			_dataSource = (ValidBlockDataSource) oi.readObject();
			_comment = (String) AuroraUtil.cast(oi.readObject());
			_isActive = oi.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput oo) throws IOException
		{
			oo.writeObject(_validBlocks);
			oo.writeObject(_dataSource);
			oo.writeObject(_comment);
			oo.writeBoolean(_isActive);
		}
	}
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ValidBlockInfo$ValidBlockDataSource")
	public static class ValidBlockDataSource implements Externalizable, Cloneable
	{
		
		private static final long serialVersionUID = 1L;
		protected String _source;

		public ValidBlockDataSource()
		{
			
		}
		public ValidBlockDataSource(String source)
		{
			_source = source;
		}
		@Override
		public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
		{
			_source = (String) oi.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput oo) throws IOException
		{
			oo.writeObject(_source);
		}
	}
	@ConvertedClass("com.drarator.aurora_medres.ui.view.actions.GlobalHealthOptionSetter$GlobalHealthDataSource")
	public static class GlobalHealthDataSource extends ValidBlockDataSource
	{
		/**
		 * This class declares no serialVersionUID, so the JVM computes a default one from the
		 * class shape. Changes to its members can alter that value.
		 */
		protected GlobalHealthRequest _originatingRequest;

		@Override
		public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
		{
			super.readExternal(oi);
			_originatingRequest = (GlobalHealthRequest) oi.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput oo) throws IOException
		{
			super.writeExternal(oo);
			oo.writeObject(_originatingRequest);
		}
		
	}
	@ConvertedClass("com.drarator.aurora_medres.ui.view.actions.VacationOptionSetter$VacationDataSource")
	public static class VacationDataSource extends ValidBlockDataSource
	{
		public static final long serialVersionUID = 965131754791284515L;
		protected VacationRequest _originatingRequest;
		@Override
		public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
		{
			super.readExternal(oi);
			// The stored request is read as a plain Object and kept only if it is a
			// VacationRequest. Any other type, including null, leaves _originatingRequest null
			// instead of failing with a ClassCastException. The object is still consumed, so the
			// stream position stays correct either way.
			Object originatingRequest = oi.readObject();
			if(originatingRequest instanceof VacationRequest)
				_originatingRequest = (VacationRequest) originatingRequest;
		}

		@Override
		public void writeExternal(ObjectOutput oo) throws IOException
		{
			super.writeExternal(oo);
			oo.writeObject(_originatingRequest);
		}
		
	}

	@ConvertedClass("com.drarator.tenaco.model.TenacoObjectModel")
	public static class TenacoObjectModel extends SchedulingObjectModel {
		/**
		 * Shares its serialVersionUID value with MedResObjectModel. Each mirrored class is matched
		 * by its own stored name, so the shared number is not a conflict.
		 */
		public static final long serialVersionUID = -5695250618309814529L;
	}
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoActivity")
	public static class TenacoActivity extends FileConverter_v57_v57.Activity {
		static final long serialVersionUID = 6380232723473498362L;
	}
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoCase")
	public static class TenacoCase extends FileConverter_v57_v57.Flow {
		/**
		 * The stored class uses -1L as its serialVersionUID, and it must match to read the data.
		 */
		private static final long serialVersionUID = -1L;
	}
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoClient")
	public static class TenacoClient extends FileConverter_v57_v57.ModelElement {
		private static final long serialVersionUID = 1711884754853438222L;
	}
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoClient$TenacoClientPropertyMap")
	public static class TenacoClientPropertyMap extends FileConverter_v57_v57.ModelElementPropertyMap {
		private static final long serialVersionUID = 7785280325822690453L;
	}
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoFlow")
	public static class TenacoFlow extends FileConverter_v57_v57.Flow {
		private static final long serialVersionUID = -1L;
	}
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoGlobalInfoElement")
	public static class TenacoGlobalInfoElement extends FileConverter_v57_v57.SchedulingGlobalInfoElement {
		public static final long serialVersionUID = 5186473681209857046L;
	}
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoResource")
	public static class TenacoResource extends FileConverter_v57_v57.Resource {
		private static final long serialVersionUID = -1L;
	}
	/**
	 * An empty placeholder with no fields, so it is not Externalizable and carries no stored data.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoUpdate")
	public static class TenacoUpdate {}
	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoActivityPropertyMap")
	public static class TenacoActivityPropertyMap extends ActivityPropertyMap {
		private static final long serialVersionUID = 4715006304262150788L;
		
		public String _ipNumber;
		public Identifier _case;
		public Identifier _workgroup;
		public String _taskType;
		public Integer _age;
		public List<String> _requiredSkills;
		public List<Pair<String, String>> _userAttributes;
		public List<Identifier> _startDrivers;
		public Identifier _restrictingResource;
		public Integer _schedOrder;
		public Double _scheduledDuration;
		public String _jobStatus;
		public ShaiCalendar _actualStart;
		public ShaiCalendar _actualEnd;
		public ShaiCalendar _lockedStart;
		public ShaiCalendar _lockedEnd;
		public List<ResourceAssignment> _lockedResourceAssignments;

		{
			// An instance initializer runs for every constructor, so a freshly built map starts
			// with _startDrivers null until readExternal replaces it with the stored list, which
			// may itself be null.
			_startDrivers = null;
		}

		// _case and _workgroup are not part of the serialized form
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
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			super.readExternal(stream);
			_ipNumber = (String)stream.readObject();
			_taskType = (String)stream.readObject();
			_age = (Integer)stream.readObject();
			_requiredSkills = (List<String>)stream.readObject();
			_userAttributes = (List<Pair<String, String>>)stream.readObject();
			_startDrivers = (List<Identifier>)stream.readObject();
			_restrictingResource = (Identifier)stream.readObject();
			_schedOrder = (Integer)stream.readObject();
			_scheduledDuration = (Double)stream.readObject();
			_jobStatus = (String)stream.readObject();
			_actualStart = (ShaiCalendar)stream.readObject();
			_actualEnd = (ShaiCalendar)stream.readObject();
			_lockedStart = (ShaiCalendar)stream.readObject();
			_lockedEnd = (ShaiCalendar)stream.readObject();
			_lockedResourceAssignments = (List<ResourceAssignment>)stream.readObject();
		}
}
}
