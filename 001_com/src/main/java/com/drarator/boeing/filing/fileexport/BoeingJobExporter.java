/*
 * Exports the activities of every flow instance in the model into tab-separated text files, one
 * file per flow. The constructor subscribes a MessagingHelper to "GuiExportFile"; each such
 * message makes the helper derive a per-flow file name, call exportToFile and post a
 * "CompleteExportFile" message. exportToFile writes the KEY column names as a header, then one row
 * per activity. Each cell comes from the PropertyWriter that the static _writerMap binds to that
 * column name. The writers read activity properties and resolve references to other elements
 * through the shared DomainModel.
 */
package com.drarator.boeing.filing.fileexport;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.DataWriter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BoeingJobExporter
{
	/**
	 * Message name the helper subscribes to; a message of this kind starts an export of every flow
	 * instance.
	 */
	public static final String EXPORT_MSG = "GuiExportFile";
	public static final String FILENAME_FIELD = FileManager.FILENAME_PARAM;
	
	/**
	 * The helper is not stored in a field; its constructor subscribes it to EXPORT_MSG.
	 * _domainModel is assigned first, so the model is already set when subscription happens.
	 */
	public BoeingJobExporter(Dispatcher subscribeDispatcher, DomainModel domainModel)
	{
		_domainModel = domainModel;
		
		new MessagingHelper(subscribeDispatcher);
	}

	/**
	 * The header is written before any row. completeWrite is called last, after every row for the
	 * flow has been written.
	 */
	public void exportToFile(String filePath, Identifier targetFlow)
	{
		System.out.println("Exporting file to " + filePath);
		DataWriter writer = new DataWriter(filePath, "\t");
		
		writeKey(writer);
		
		// The identifier must resolve to a Flow; any other element type fails this cast.
		Flow flow = (Flow)_domainModel.getModelElement(targetFlow);
		exportFlow(writer, flow);
		
		writer.completeWrite();
	}
	
	protected void exportFlow(DataWriter writer, Flow flow)
	{
		// Rows follow the order of the flow's activity list, one row per activity.
		List<Identifier> activities = flow.getActivities();
		for (Identifier actId : activities)
		{
			Activity activity = (Activity)_domainModel.getModelElement(actId);
			exportActivity(writer, activity);
		}
	}
	
	protected void writeKey(DataWriter writer)
	{
		// Writes the KEY column names through writeLine and then ends the line, so data rows start
		// on a fresh line.
		writer.writeLine(KEY);
		writer.newLine();
	}
	
	protected void exportActivity(DataWriter writer, Activity activity)
	{
		boolean firstTime = true;
		// Cells are emitted in KEY order so they line up with the header. A tab goes before every
		// cell but the first, so the 23 columns give 22 tabs per row.
		for (String property : KEY)
		{
			if (firstTime)
				firstTime = false;
			else
				writer.writeToken("\t");
			
			// A column with no mapped writer still gets an empty cell, which keeps later columns
			// aligned.
			PropertyWriter propWriter = _writerMap.get(property);
			if (propWriter != null)
				propWriter.writeInfo(writer, activity, _domainModel);
			else
				writer.writeToken("");
		}
		writer.newLine();
	}
	
	/**
	 * Base for every column writer: _propName names the activity property to read, and subclasses
	 * turn it into text through getPropertyString.
	 */
	protected abstract static class PropertyWriter
	{
		String _propName;
		
		public PropertyWriter(String propName)
		{
			_propName = propName;
		}
		
		protected void writeInfo(DataWriter writer, Activity activity, DomainModel domainModel)
		{		
			writer.writeToken(getPropertyString(activity, domainModel));		
		}
		
		protected abstract String getPropertyString(Activity activity, DomainModel domainModel);
		
		/**
		 * Returns null both when the property is missing and when its value is null, so callers
		 * need only one null check.
		 */
		protected ElementProperty getProperty(Activity activity, String property)
		{
			ElementProperty prop = activity.getProperty(property);
			if (prop != null && prop.getValue() != null)
				return prop;
			
			return null;
		}
	}
	
	/**
	 * Writes the property value's toString. With the filter on, tabs and newlines become spaces
	 * and double quotes become single quotes, so the value cannot split a cell or a row.
	 */
	protected static class TargetPropertyWriter extends PropertyWriter
	{
		boolean _filter;
		
		public TargetPropertyWriter(String propName)
		{
			this(propName, false);
		}
		
		public TargetPropertyWriter(String propName, boolean filter)
		{
			super(propName);
			_filter = filter;
		}
		
		@Override
		protected String getPropertyString(Activity activity, DomainModel domainModel)
		{
			ElementProperty prop = getProperty(activity, _propName);
			if (prop == null)
				return "";
			
			String retVal = prop.getValue().toString();
			if (_filter)
			{
				retVal = retVal.replace('\t', ' ');
				retVal = retVal.replace('\n', ' ');
				retVal = retVal.replace('\"', '\'');
			}
			return retVal;	
		}
	}
	
	/**
	 * Joins the cross-reference ids of several related elements with commas. A comma is added only
	 * when both the text so far and the new id are non-empty; ids resolving to "A", "" and "B"
	 * give "A,B".
	 */
	protected static class CompoundRelatedElementPropertyWriter extends RelatedElementPropertyWriter
	{
		public CompoundRelatedElementPropertyWriter(String propName) 
		{
			super(propName);
		}
		
		@Override
		protected String getPropertyString(Activity activity, DomainModel domainModel)
		{
			List<Object> targetIds = getTargetIds(activity);
			String baseString = "";
			for (Object target : targetIds)
			{
				// This call passes an Object, so it uses the getTargetId(Object) overload below,
				// not the parent's getTargetId(Activity).
				Identifier targetId = getTargetId(target);
				String idString = getCrossRefElementId(targetId, domainModel);
				if (idString.length() > 0 && baseString.length() > 0)
					baseString += ",";
				baseString += idString;
			}
			return baseString;
		}
		
		@SuppressWarnings("unchecked")
		protected List<Object> getTargetIds(Activity activity)
		{
			// An absent property or a null value yields an empty list, and the cell then comes out
			// as "".
			ElementProperty targetProp = getProperty(activity, _propName);
			if (targetProp == null || targetProp.getValue() == null)
				return Collections.<Object>emptyList();
			Object value = targetProp.getValue();
			
			if (value instanceof List)
				return AuroraUtil.cast(value);
			System.out.println(String.format("did not know how to interpret %s as a list", value));
			return null;			
		}
		
		/**
		 * Accepts an Identifier, or wraps an Integer in a new Identifier. Anything else is printed
		 * to standard out and gives null.
		 */
		protected Identifier getTargetId(Object object)
		{
			if (object == null)
				return null;
			if (object instanceof Identifier)
				return (Identifier)object;
			if (object instanceof Integer)
				return new Identifier((Integer)object);
			System.out.println(String.format("did not know how to interpret %s as an identifier", object));
			return null;
		}
		
	}
	
	/**
	 * For a property that holds one reference to another element, outputs that element's
	 * cross-reference id, or "" when there is no usable reference.
	 */
	protected static class RelatedElementPropertyWriter extends PropertyWriter
	{
		public RelatedElementPropertyWriter(String propName)
		{
			super(propName);
		}
		
		@Override
		protected String getPropertyString(Activity activity, DomainModel domainModel)
		{
			Identifier targetId = getTargetId(activity);
			if (targetId == null)
				return "";
			return getCrossRefElementId(targetId, domainModel);
		}
		
		protected Identifier getTargetId(Activity activity)
		{
			ElementProperty targetProp = getProperty(activity, _propName);
			if (targetProp == null || targetProp.getValue() == null)
				return null;
			Object value = targetProp.getValue();
			// References may be stored either as Identifier objects or as plain Integer ids; both
			// forms are accepted.
			if (value instanceof Identifier)
				return (Identifier)value;
			if (value instanceof Integer)
				return new Identifier((Integer)value);
			System.out.println(String.format("did not know how to interpret %s as an identifier", value));
			return null;
		}
		
		/**
		 * For an Activity, returns its "IP Number" property, falling back to its "name" when that
		 * is absent. A missing element or one that is not an Activity gives the literal text
		 * "null".
		 */
		protected String getCrossRefElementId(Identifier element, DomainModel domainModel)
		{
			ModelElement otherEl = domainModel.getModelElement(element);
			if (otherEl != null && otherEl instanceof Activity)
			{
				ElementProperty idProp = getProperty((Activity)otherEl, CROSS_REF_ID);
				if (idProp == null)
					return (String)(getProperty((Activity)otherEl, "name").getValue());
				
				return (String)idProp.getValue();
			}
			
			return "null";
		}		
	}
	
	/**
	 * ConstraintHelper picks out the constrained elements for this activity. Each one's
	 * cross-reference id is followed by "*", and entries are comma separated, e.g. "A*,B*". A null
	 * list gives an empty cell.
	 */
	protected static class ConstraintPropertyWriter extends RelatedElementPropertyWriter
	{
		protected ConstraintHelper helper;		
		
		public ConstraintPropertyWriter(String propName, String constraintPropTarget) 
		{
			super(propName);
			helper = new ConstraintHelper(propName, constraintPropTarget);
		}

		@Override
		protected String getPropertyString(Activity activity, DomainModel domainModel)
		{
			List<Identifier> constrainedIds = helper.getConstrainedElements(activity, domainModel);
			if (constrainedIds == null)
				return "";
			
			StringBuilder constraintString = new StringBuilder("");
			boolean isFirst = true;
			for (Identifier otherActId : constrainedIds)
			{
				if (!isFirst)
					constraintString.append(",");
				else
					isFirst = false;
				
				String otherStr = getCrossRefElementId(otherActId, domainModel);
				constraintString.append(otherStr);
				// The asterisk follows every entry, including the last one.
				constraintString.append("*");
			}
			return constraintString.toString();
		}
	}
	
	/**
	 * The stored value is a duration in days. It is multiplied by 24 and suffixed with " hrs", so
	 * 1.5 days prints as "36.0 hrs". The value must be a Double.
	 */
	protected static class DurationPropertyWriter extends PropertyWriter
	{	
		public DurationPropertyWriter(String propName)
		{
			super(propName);
		}

		@Override
		protected String getPropertyString(Activity activity, DomainModel domainModel)
		{
			ElementProperty prop = getProperty(activity, _propName);
			if (prop == null)
				return "";
			
			Double daysDuration = (Double)(prop.getValue());
			Double hoursDuration = getHoursDuration(daysDuration);
			return hoursDuration + " hrs";
		}
		
		protected Double getHoursDuration(double daysDuration)
		{
			double hoursDuration = daysDuration * 24;
			return hoursDuration;
		}
		
	}
	
	/**
	 * The stored value is already in hours, so it is printed with " hrs" and no conversion; 8.0
	 * prints as "8.0 hrs".
	 */
	protected static class HourDurationPropertyWriter extends DurationPropertyWriter
	{	
		public HourDurationPropertyWriter(String propName)
		{
			super(propName);
		}

		@Override
		protected String getPropertyString(Activity activity, DomainModel domainModel)
		{
			ElementProperty prop = getProperty(activity, _propName);
			if (prop == null)
				return "";
			
			Double hoursDuration = (Double)(prop.getValue());
			return hoursDuration + " hrs";
		}
		
	}
	
	/**
	 * The value must be a ShaiCalendar. It is formatted with the fixed pattern below.
	 */
	protected static class DatePropertyWriter extends PropertyWriter
	{	
		public DatePropertyWriter(String propName)
		{
			super(propName);
		}

		@Override
		protected String getPropertyString(Activity activity, DomainModel domainModel)
		{
			ElementProperty prop = getProperty(activity, _propName);
			if (prop == null)
				return "";
			
			ShaiCalendar date = (ShaiCalendar)(prop.getValue());
			return date.format("MM/dd/yyyy HH:mm");
		}
		
		protected Double getHoursDuration(double daysDuration)
		{
			double hoursDuration = daysDuration * 24;
			return hoursDuration;
		}
		
	}
	
	/**
	 * The value is a whole number of seconds. It is rendered as "days hours:minutes", with
	 * leftover seconds dropped and no zero padding.
	 */
	protected static class FlowTimePropertyWriter extends PropertyWriter
	{
		
		public FlowTimePropertyWriter(String propName)
		{
			super(propName);
		}

		@Override
		protected String getPropertyString(Activity activity, DomainModel domainModel)
		{
			ElementProperty prop = getProperty(activity, _propName);
			if (prop == null)
				return "";
			
			Integer flowTimeSeconds = (Integer)prop.getValue();
			// Example: 93784 s gives days = 1; hours = 26 - 24 = 2; minutes = 1563 - (1440 + 120)
			// = 3; so "1 2:3".
			int days = flowTimeSeconds.intValue() / (24 * 60 * 60); 
			int hours = flowTimeSeconds.intValue() / (60 * 60) - (days * 24);
			int minutes = flowTimeSeconds.intValue() / (60) - (days * 60 * 24 + hours * 60);
			
			String flowTimeString = days + " " + hours + ":" + minutes;
			return flowTimeString;
		}
		
		protected Double getHoursDuration(double daysDuration)
		{
			double hoursDuration = daysDuration * 24;
			return hoursDuration;
		}
		
	}
	
	
	/**
	 * Converts the requirement list into alternatives, each a list of requirement ids. It then
	 * builds an OR-of-ANDs tree that keeps only resources of _targetType. The Labor, Zones and
	 * Equipment columns read the same property and differ only in the type they keep.
	 */
	protected static class ResourceRequirementWriter extends PropertyWriter
	{
		String _targetType;
		
		public ResourceRequirementWriter(String propName, String targetType)
		{
			super(propName);
			_targetType = targetType;
		}

		@Override
		protected String getPropertyString(Activity activity, DomainModel domainModel)
		{
			ElementProperty prop = getProperty(activity, _propName);
			if (prop == null)
				return "";
			
			List<ResourceCombination> resourceCombos = AuroraUtil.cast(prop.getValue());
			
			ResourceSetRelation resourceSet = new ResourceSetRelation(ResourceCombination.getConvertedResourceRequirements(
					resourceCombos), domainModel);
			return resourceSet.getResourceRelation();
		}
		
		/**
		 * Leaf default that renders nothing. Subclasses override getResourceRelation to produce
		 * text.
		 */
		protected class ResourceRelation
		{
			protected String getResourceRelation()
			{
				return "";
			}
			
		}
		/**
		 * Joins the children's text with spaces and, when tagging applies, wraps it as tag(...).
		 * With no children it renders "".
		 */
		protected class CompoundResourceRelation extends ResourceRelation
		{
			List<ResourceRelation> _relations = new ArrayList<ResourceRelation>();
			
			protected void addRelation(ResourceRelation relation)
			{
				_relations.add(relation);
			}
			
			protected String getTag()
			{
				return "";
			}
			
			protected String getClientString()
			{
				String clients = "";
				boolean isFirst = true;
				for (ResourceRelation relation : _relations)
				{
					if (isFirst)
						isFirst = false;
					else
						clients += " ";
					
					clients += relation.getResourceRelation();
				}
				return clients;
			}
			
			protected boolean requiresTagging()
			{
				return true;
			}
			
			@Override
			protected String getResourceRelation()
			{
				if (_relations.size() > 0)
				{
					String clientString = getClientString();
					// An empty join is returned bare, so no empty "<AND>()" is written.
					if (clientString.length() == 0 || !requiresTagging())
						return clientString;
					
					return getTag() + "(" + clientString + ")";
				}
				
				return "";
			}		
		}
		
		/**
		 * Tags only when there are at least two alternatives. A single alternative appears without
		 * "<OR>".
		 */
		protected class OrResourceRelation extends CompoundResourceRelation
		{
			@Override
			protected String getTag()
			{
				return "<OR>";
			}
			@Override
			protected boolean requiresTagging()
			{
				if (_relations.size() > 1)
					return true;
				
				return false;
			}			
		}
		
		/**
		 * Always tags when non-empty, even with one child, e.g. "<AND>(1.0-X)".
		 */
		protected class AndResourceRelation extends CompoundResourceRelation
		{
			@Override
			protected String getTag()
			{
				return "<AND>";
			}
		}
		
		/**
		 * The _relations list is initialised by the field initializer before this constructor body
		 * runs, so processRequirements can add to it.
		 */
		protected class ResourceSetRelation extends OrResourceRelation
		{
			public ResourceSetRelation(List<List<Identifier>> requirements, DomainModel domainModel)
			{
				processRequirements(requirements, domainModel);
			}
			
			protected void processRequirements(List<List<Identifier>> requirements, DomainModel domainModel)
			{
				for (List<Identifier> combination : requirements)
				{
					// Empty alternatives are skipped. Alternatives that render empty, because they
					// hold no resource of the target type, are dropped so they do not count toward
					// the OR's size.
					if (combination.size() > 0)
					{
						ResourceCombinationRelation relation = new ResourceCombinationRelation(combination, domainModel);
						if (relation.getResourceRelation().length() > 0)
							addRelation(relation);
					}
				}
			}
			
		}
		
		/**
		 * One alternative. Each requirement element supplies a Double "quantity" and a "resource"
		 * identifier, and requirements without a quantity are skipped.
		 */
		protected class ResourceCombinationRelation extends AndResourceRelation
		{
			public ResourceCombinationRelation(List<Identifier> requirements, DomainModel domainModel)
			{
				processRequirements(requirements, domainModel);
			}
			
			protected void processRequirements(List<Identifier> requirements, DomainModel domainModel)
			{
				for (Identifier requirement : requirements)
				{
					ModelElement roe = domainModel.getModelElement(requirement);
					
					Double quantity = (Double)roe.getProperty("quantity").getValue();
					if (quantity == null)
						continue;
					
					// A quantity of -1 means the whole resource or set is used, and its real
					// amount is derived later.
					boolean usesFullSet = (quantity == -1);
					
					Identifier rsrcId = (Identifier)roe.getProperty("resource").getValue();
					ModelElement resourceEl = domainModel.getModelElement(rsrcId);
					
					// A plain resource, or any full-set use, becomes one entry. A partial use of a
					// set is split into one entry per member, each with the same quantity.
					if (usesFullSet || resourceEl.getElementType().equals("resource"))
						addSingleRequirement(quantity, resourceEl, domainModel);
					else
						addCompoundRequirement(quantity, resourceEl, domainModel);				
				}
			}
			
			protected Object getResourceType(ModelElement resourceEl)
			{
				ElementProperty type = resourceEl.getProperty("resource type");
				if (type != null && type.getValue() != null)
					return type.getValue();
				
				// A resource with no type is treated as "Zone", so untyped resources appear in the
				// Zones column.
				return "Zone";
			}
			
			/**
			 * A plain resource matches on its type. A set matches if any member matches, checked
			 * recursively through nested sets.
			 */
			@SuppressWarnings("unchecked")
			protected boolean isTargetType(ModelElement resourceEl, DomainModel domainModel)
			{
				if (resourceEl.getElementType().equals("resource"))
					return _targetType.equals(getResourceType(resourceEl));
					
				List<Identifier> resources = (List<Identifier>)resourceEl.getProperty("resources").getValue();
				if (resources == null)
					return false;
				
				for (Identifier rsrcId : resources)
				{
					ModelElement resource = domainModel.getModelElement(rsrcId);
					if (isTargetType(resource, domainModel))
						return true;
				}
				return false;
			}
			
			/**
			 * Sums "quantity" over all leaf resources, recursing through sets. A set whose members
			 * hold 2.0 and 3.0 gives 5.0.
			 */
			protected double deriveUseFullQuantity(ModelElement resourceEl, DomainModel domainModel)
			{
				if (resourceEl.getElementType().equals("resource"))
					return ((Double)resourceEl.getProperty("quantity").getValue()).doubleValue();
				
				List<Identifier> resources = AuroraUtil.cast(resourceEl.getProperty("resources").getValue());
				if (resources == null)
					return 0;
				
				double quant = 0;
				for (Identifier rsrcId : resources)
				{
					ModelElement resource = domainModel.getModelElement(rsrcId);
					quant += deriveUseFullQuantity(resource, domainModel);
				}
				
				return quant;
			}
			
			/**
			 * Non-matching resources are ignored. A set reaching here is written as one entry
			 * under the set's own name.
			 */
			protected void addSingleRequirement(double quantity, ModelElement resourceEl, DomainModel domainModel)
			{
				if (!isTargetType(resourceEl, domainModel))
					return;
				
				// Replaces the -1 marker with the summed quantity, so the output never shows -1.
				if (quantity == -1)
					quantity = deriveUseFullQuantity(resourceEl, domainModel);
				
				String name = (String)resourceEl.getProperty("name").getValue();
				
				addRelation(new SingleResourceRelation(quantity, name));
				
			}
			
			@SuppressWarnings("unchecked")
			protected void addCompoundRequirement(double quantity, ModelElement rsrcSet, DomainModel domainModel)
			{
				// Each direct member goes through addSingleRequirement, so a member that is itself
				// a set is written under its own name.
				List<Identifier> resources = (List<Identifier>)rsrcSet.getProperty("resources").getValue();				
				if (resources == null)
					return;
				
				for (Identifier rsrcId : resources)
				{
					ModelElement resource = domainModel.getModelElement(rsrcId);
					addSingleRequirement(quantity, resource, domainModel);
				}				
			}
			
		}
		
		/**
		 * Renders as quantity, dash and name. The quantity prints as a double, e.g. "2.0-X".
		 */
		protected class SingleResourceRelation extends ResourceRelation
		{
			double _quantity;
			String _resourceName;
			
			public SingleResourceRelation(double quantity, String name)
			{
				_quantity = quantity;
				_resourceName = name;
			}
			
			@Override
			protected String getResourceRelation()
			{
				return _quantity + "-" + _resourceName;
			}
		}
	}
	
	/**
	 * Column names; they are both the header text and the keys into _writerMap.
	 */
	protected static String ID = "ID";
	protected static String IP_NUMBER = "IP Number";
	protected static String DESCRIPTION = "Task Description";
	protected static String WPI = "Work Package Identifier";
	protected static String STATUS = "Status";
	protected static String DURATION = "Duration";
	protected static final String SAFE_DURATION = "Safe Duration";
	protected static final String AGGRESSIVE_DURATION = "Aggressive Duration";
	protected static String LABOR = "Labor";
	protected static String ZONES = "Zones";
	protected static String EQUIP = "Equipment";
	protected static String SUCC = "Successors";
	protected static String PRED = "Predecessors";
	protected static String RES_PRED = "Resource Predecessor";
	protected static String START = "Start Offset";
	protected static String END = "End Offset";
	protected static String SLACK_TIME = "Slack Time";
	protected static String START_DATE = "Start Time";
	protected static String END_DATE = "End Time";
	protected static final String ACTUAL_START = "Actual Start Date";
	protected static final String ACTUAL_END = "Actual End Date";
	protected static String CC_ELEMENT = "Critical Chain Element";
	protected static String BUFFER_ELEMENT = "Buffer Element";
	
	/**
	 * Fixes the column order of the header and of every row.
	 */
	protected static String[] KEY = new String[]{ID, IP_NUMBER, DESCRIPTION, WPI, STATUS, DURATION, SAFE_DURATION, AGGRESSIVE_DURATION,
			LABOR, ZONES, EQUIP, SUCC, PRED, START, END, ACTUAL_START, ACTUAL_END,
			RES_PRED, SLACK_TIME, START_DATE, END_DATE, CC_ELEMENT, BUFFER_ELEMENT};

	/**
	 * The same property feeds the ID and IP Number columns and the references in successor,
	 * predecessor and resource-predecessor cells, so those references match ID values.
	 */
	protected static final String CROSS_REF_ID = "IP Number";
	/**
	 * Static and shared by all exporters. It must be declared before the static block that fills
	 * it, because static initializers run in textual order.
	 */
	protected static HashMap<String, PropertyWriter> _writerMap = new HashMap<String, PropertyWriter>();
	static
	{
		_writerMap.put(ID, new TargetPropertyWriter(CROSS_REF_ID));
		_writerMap.put(IP_NUMBER, new TargetPropertyWriter(CROSS_REF_ID));
		_writerMap.put(DESCRIPTION, new TargetPropertyWriter("name"));
		_writerMap.put(WPI, new TargetPropertyWriter("sub-assembly"));
		_writerMap.put(STATUS, new TargetPropertyWriter("job status"));
		_writerMap.put(SUCC, new ConstraintPropertyWriter("constraints", "second"));
		_writerMap.put(PRED, new ConstraintPropertyWriter("constraints", "first"));
		_writerMap.put(RES_PRED, new CompoundRelatedElementPropertyWriter("start time drivers"));
		_writerMap.put(DURATION, new DurationPropertyWriter("days duration"));
		_writerMap.put(SAFE_DURATION, new HourDurationPropertyWriter("safe duration"));
		_writerMap.put(AGGRESSIVE_DURATION, new HourDurationPropertyWriter("aggressive duration"));
		_writerMap.put(LABOR, new ResourceRequirementWriter("resource requirement", "Labor"));
		_writerMap.put(ZONES, new ResourceRequirementWriter("resource requirement", "Zone"));
		_writerMap.put(EQUIP, new ResourceRequirementWriter("resource requirement", "Equipment"));
		_writerMap.put(START, new FlowTimePropertyWriter("flow start"));
		_writerMap.put(END, new FlowTimePropertyWriter("flow end"));
		_writerMap.put(SLACK_TIME, new DurationPropertyWriter("slack time"));
		_writerMap.put(CC_ELEMENT, new TargetPropertyWriter("active critical chain"));
		_writerMap.put(BUFFER_ELEMENT, new TargetPropertyWriter("is buffer element"));
		_writerMap.put(START_DATE, new DatePropertyWriter("start date"));
		_writerMap.put(END_DATE, new DatePropertyWriter("end date"));
		_writerMap.put(ACTUAL_START, new DatePropertyWriter("actual start"));
		_writerMap.put(ACTUAL_END, new DatePropertyWriter("actual end"));
	}
	
	/**
	 * An inner class, so it can reach the enclosing exporter's _domainModel and exportToFile.
	 */
	protected class MessagingHelper implements Subscriber
	{
		Dispatcher _dispatcher;
		
		public MessagingHelper(Dispatcher subscribeDispatcher)
		{
			_dispatcher = subscribeDispatcher;
			subscribe(subscribeDispatcher);
		}
		
		protected void subscribe(Dispatcher subscribeDispatcher)
		{
			subscribeDispatcher.subscribe(this, EXPORT_MSG);
		}
		
		@Override
		public boolean receiveMsg(AuroraMessage msg)
		{
			String file = (String)msg.getField(FILENAME_FIELD);
			String referenceName = (String)msg.getField(FileManager.REFERENCE_NAME);
			// Without a reference name, the file name is also used as the reference name.
			if (referenceName == null)
				referenceName = file;
			
			// Each flow instance is written to its own file, and one completion message is posted
			// per flow, carrying that flow's file and reference names.
			List<Flow> flows = getFlows();
			for (Flow flow : flows)
			{
				String flowFileName = getExportFile(file, flow);
				String flowRefName = getExportFile(referenceName, flow);
				
				BoeingJobExporter.this.exportToFile(flowFileName, flow.getId());
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(FileManager.REFERENCE_NAME, flowRefName);
				params.put("filename", flowFileName);
				AuroraMessage message = new AuroraMessage("CompleteExportFile", params);
				_dispatcher.acceptMsg(message);
			}
			
			return true;
		}
		
		/**
		 * Replaces both slash kinds in a flow name, so "A/B" becomes "A_B" and cannot add path
		 * segments; null passes through.
		 */
		protected String removeSlashes(String name)
		{
			if (name == null)
				return name;
			
			name = name.replace('\\', '_');
			name = name.replace('/', '_');
			return name;
		}
		
		protected List<Flow> getFlows()
		{
			// The model must be a SchedulingDomainModel. Only flows whose getIsInstance is true
			// are exported.
			List<Flow> possFlows = ((SchedulingDomainModel)_domainModel).getFlows();
			List<Flow> flowInstances = new ArrayList<Flow>();
			
			for (Flow el : possFlows)
			{
				if (el.getIsInstance())
					flowInstances.add(el);
			}
			
			return flowInstances;
		}
		
		protected String getExportFile(String fileName, Flow flow)
		{		
			// The next line drops the last four characters and so relies on the name now ending in
			// ".txt". If this yields "out.txt", flow "Line/1" gives "out_Line_1.txt".
			fileName = FileManager.setExtension(fileName, "txt");
			
			String choppedName = fileName.substring(0, fileName.length() - 4);
			
			return choppedName + "_" + removeSlashes(flow.getName()) + ".txt";
		}
		
	}

	/**
	 * Set once in the constructor and read both by the export methods and by the messaging helper.
	 */
	DomainModel _domainModel;
}
