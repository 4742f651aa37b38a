/*
 * Exports resource requirements from instance flows as a tab-separated table, with one row per
 * resource an activity uses, under the column names Task Name, Resource Name, % Work Complete,
 * Work and Units. An export starts when the nested subscriber receives a GuiExportMProjectFile
 * message. It then picks every flow marked as an instance, writes the header row and each
 * activity's rows, and posts a CompleteExportFile message. Each column name in KEY maps to a
 * PropertyWriter in the static _writerMap, which renders one cell. The resource-name writer is
 * also the row determiner: asking it for an activity's row count rebuilds a static requirement
 * list that the name, work and units writers then index by row, so the count must be taken before
 * any cell of that activity is written.
 */
package com.drarator.aurora.filing.fileexport.mproject;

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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ResourceReqExporter {
	
	public ResourceReqExporter(Dispatcher subscribeDispatcher, DomainModel domainModel) {
		_domainModel = domainModel;
		
		// The helper is not kept in a field; it subscribes itself to the dispatcher when
		// constructed, and its exports use this exporter's domain model.
		new MessagingHelper(subscribeDispatcher);
	}
	
	/**
	 * Writes the header row, then the rows of every activity in the flow, and finishes the writer
	 * only after all rows are written. targetFlow must name a Flow, since the looked-up element is
	 * cast without a check.
	 */
	public void exportToFile(String filePath, Identifier targetFlow) {
		DataWriter writer = new DataWriter(filePath, "\t");
		
		// Write key
		writeKey(writer);
		Flow flow = (Flow) _domainModel.getModelElement(targetFlow);
		exportFlow(writer, flow);
		
		writer.completeWrite();
	}
	
	/**
	 * Activities are written in the order the flow lists them, and each id must resolve to an
	 * Activity.
	 */
	protected void exportFlow(DataWriter writer, Flow flow) {
		List<Identifier> activities = flow.getActivities();
		for (Iterator<Identifier> iter = activities.iterator(); iter.hasNext();) {
			Identifier actId = iter.next();
			Activity activity = (Activity) _domainModel.getModelElement(actId);
			exportActivity(writer, activity);
		}
	}
	
	/**
	 * The header is the KEY array, so header columns line up with the data cells that
	 * exportActivity writes in the same order.
	 */
	protected void writeKey(DataWriter writer) {
		writer.writeLine(KEY);
		writer.newLine();
	}
	
	/**
	 * Asks the row determiner for the row count first; that call also rebuilds the shared
	 * requirement list the resource columns read, so it must come before the loop. An activity
	 * with no requirements yields zero rows and does not appear in the file. For each row ii,
	 * every KEY column gets one cell, with a tab before every cell but the first; a column with no
	 * registered writer gets an empty cell.
	 */
	protected void exportActivity(DataWriter writer, Activity activity) {
		int numRows = _rowDeterminer.getNumRowsRequired(activity, _domainModel);
		
		for (int ii = 0; ii < numRows; ii++) {
			boolean tabRequired = false;
			for (String property : KEY) {
				if (tabRequired) writer.writeToken("\t");
				else tabRequired = true;
				
				PropertyWriter propWriter = _writerMap.get(property);
				if (propWriter != null)
					propWriter.writeInfo(writer, activity, _domainModel, ii);
				else
					writer.writeToken("");
			}
			
			writer.newLine();
		}
	}

// Static Classes
	// - Classes for writing data to fields
	protected static abstract class PropertyWriter {
		/**
		 * The activity property to read, except in StaticPropertyWriter, which stores its literal
		 * output here.
		 */
		String _propName;
		public PropertyWriter(String propName) {
			_propName = propName;
		}
		
		/**
		 * Renders one cell; rowItr is the zero-based row within the current activity and is
		 * ignored by writers whose value is the same on every row.
		 */
		protected void writeInfo(DataWriter writer, Activity activity, DomainModel domainModel, int rowItr) {
			writer.writeToken(getPropertyString(activity, domainModel, rowItr));
		}
		
		/**
		 * Treats a property with a null value the same as a missing one, so callers need only one
		 * null check.
		 */
		protected ElementProperty getProperty(Activity activity, String property) {
			ElementProperty prop = activity.getProperty(property);
			if (prop != null && prop.getValue() != null) return prop;
			else return null;
		}
		
		protected abstract String getPropertyString(Activity activity, DomainModel domainModel, int rowItr);
	}
	
	/**
	 * Writes the same text in every row, taken from the constructor argument; the % Work Complete
	 * column always gets 0% this way.
	 */
	protected static class StaticPropertyWriter extends PropertyWriter {
		public StaticPropertyWriter(String staticVal) {
			super(staticVal);
		}
		
		protected String getPropertyString(Activity activity, DomainModel domainModel, int rowItr) {
			return _propName;
		}
	}
	
	/**
	 * Writes the property's value via toString, or an empty cell when it is missing or null; used
	 * with name for Task Name, so every row of an activity repeats the task name.
	 */
	protected static class TargetPropertyWriter extends PropertyWriter {
		public TargetPropertyWriter(String propName) {
			super(propName);
		}
		
		protected String getPropertyString(Activity activity, DomainModel domainModel, int rowItr) {
			ElementProperty prop = getProperty(activity, _propName);
			if (prop == null) return "";
			else return prop.getValue().toString();
		}
	}
	
	/**
	 * Writes a comma-joined list of cross-reference ids for a property holding a list of element
	 * ids, stored as Identifier or Integer.
	 */
	protected static class CompoundRelatedElementPropertyWriter extends RelatedElementPropertyWriter {
		public CompoundRelatedElementPropertyWriter(String propName) {
			super(propName);
		}
		
		protected String getPropertyString(Activity activity, DomainModel domainModel, int rowItr) {
			List<?> targetIds = getTargetIds(activity);
			
			StringBuilder sb = new StringBuilder();
			for (Iterator<?> iter = targetIds.iterator(); iter.hasNext();) {
				Identifier targetId = getTargetId(iter.next());
				String idString = getCrossRefElementId(targetId, domainModel);
				// A comma is added only when both the new id and the text so far are non-empty:
				// ids rendered as A, empty, B give A,B, and empty then B gives B.
				if (idString.length() > 0 && sb.length() > 0) sb.append(",");
				sb.append(idString);
			}
			
			return sb.toString();
		}
		
		/**
		 * A missing property gives an empty list and so an empty cell; a value that is not a List
		 * is reported on standard output.
		 */
		protected List<?> getTargetIds(Activity activity) {
			ElementProperty targetProp = getProperty(activity, _propName);
			if (targetProp == null || targetProp.getValue() == null) return Collections.emptyList();
			
			Object value = targetProp.getValue();
			if (value instanceof List<?>) return (List<?>) value;
			else {
				System.out.println(String.format("did not know how to interpret %s as a list", value));
				return null;
			}
		}
		
		/**
		 * Integers are wrapped into Identifier so both stored forms resolve the same way.
		 */
		protected Identifier getTargetId(Object object) {
			if (object == null) return null;
			
			if (object instanceof Identifier) { return (Identifier) object; }
			else if (object instanceof Integer) { return new Identifier(((Integer)object).intValue()); }
			else {
				System.out.println(String.format("did not know how to interpret %s as an identifier", object));
				return null;
			}
		}
	}
	
	/**
	 * Writes the cross-reference id of the one element whose id the named property holds, or an
	 * empty cell when that property is unset or not an id.
	 */
	protected static class RelatedElementPropertyWriter extends PropertyWriter {
		public RelatedElementPropertyWriter(String propName) {
			super(propName);
		}
		
		protected String getPropertyString(Activity activity, DomainModel domainModel, int rowItr) {
			Identifier targetId = getTargetId(activity);
			
			if (targetId == null) return "";
			else return getCrossRefElementId(targetId, domainModel);
		}
		
		/**
		 * Accepts an Identifier or an Integer; anything else is logged to standard output and
		 * treated like an unset property.
		 */
		protected Identifier getTargetId(Activity activity) {
			ElementProperty targetProp = getProperty(activity, _propName);
			if (targetProp == null || targetProp.getValue() == null) return null;
			
			Object value = targetProp.getValue();
			if (value instanceof Identifier) return (Identifier) value;
			else if (value instanceof Integer) {
				return new Identifier(((Integer)value).intValue());
			}
			else {
				System.out.println(String.format("did not know how to interpret %s as an identifier", value));
				return null;
			}
		}
		
		/**
		 * If the id does not resolve to an Activity the cell gets the text null; otherwise the IP
		 * Number property is used, falling back to the name property when IP Number is unset.
		 */
		protected String getCrossRefElementId(Identifier element, DomainModel domainModel) {
			ModelElement otherEl = domainModel.getModelElement(element);
			if (otherEl == null || !(otherEl instanceof Activity)) return "null";
			
			ElementProperty idProp = getProperty((Activity) otherEl, CROSS_REF_ID);
			if (idProp == null) {
				return (String) getProperty(((Activity)otherEl), "name").getValue();
			}
			else return (String) idProp.getValue();
		}
	}
	
	/**
	 * Lists, comma-separated, the other endpoints of the constraint elements that the activity
	 * holds in the named property.
	 */
	protected static class ConstraintPropertyWriter extends RelatedElementPropertyWriter {
		String _constraintProp;
		
		/**
		 * _constraintProp names the property on each constraint element that holds an activity id.
		 */
		public ConstraintPropertyWriter(String propName, String constraintPropTarget) {
			super(propName);
			_constraintProp = constraintPropTarget;
		}
		
		protected String getPropertyString(Activity activity, DomainModel domainModel, int rowItr) {
			List<Identifier> constraints = getConstraints(activity);
			if (constraints == null) return "";
			
			boolean isFirst = true;
			StringBuilder sb = new StringBuilder();
			
			Identifier actId = activity.getId();
			for (Iterator<Identifier> iter = constraints.iterator(); iter.hasNext();) {
				Identifier constraint = iter.next();
				String otherEl = getOtherElementStr(constraint, actId, domainModel);
				
				if (otherEl != null) {
					// isFirst puts commas only between written entries, so skipped constraints
					// leave no stray comma.
					if (!isFirst) sb.append(",");
					else isFirst = false;
					sb.append(otherEl);
				}
			}
			
			return sb.toString();
		}
		
		protected List<Identifier> getConstraints(Activity activity) {
			ElementProperty constraintProp = getProperty(activity, _propName);
			if (constraintProp == null) return new ArrayList<Identifier>();
			
			return AuroraUtil.cast(constraintProp.getValue());
		}
		
		protected String getOtherElementStr(Identifier constraint, Identifier thisAct, DomainModel domainModel) {
			Identifier other = getOtherElement(constraint, thisAct, domainModel);
			if (other == null) return null;
			else return getCrossRefElementId(other, domainModel);
		}
			
		/**
		 * Reads the activity id held in _constraintProp of the constraint element; when that id is
		 * this activity, null tells the caller to skip the constraint.
		 */
		protected Identifier getOtherElement(Identifier constraint, Identifier thisAct, DomainModel domainModel) {
			ModelElement el = domainModel.getModelElement(constraint);
			Identifier targetEl = (Identifier) el.getProperty(_constraintProp).getValue();
			
			if (thisAct.equals(targetEl)) return null;
			else return targetEl;
		}

	}
	
	/**
	 * Converts a duration stored in days to hours, so 1.5 days gives 36.0 hrs; the suffix is
	 * always hrs.
	 */
	protected static class DurationPropertyWriter extends PropertyWriter {
		public DurationPropertyWriter(String propName) {
			super(propName);
		}
		
		protected String getPropertyString(Activity activity, DomainModel domainModel, int rowItr) {
			ElementProperty prop = getProperty(activity, _propName);
			if (prop == null) return "";
			else {
				Double daysDuration = (Double) prop.getValue();
				Double hoursDuration = getHoursDuration(daysDuration);
				return hoursDuration + " hrs";
			}
		}
		
		protected Double getHoursDuration(double daysDuration) {
			double hoursDuration = daysDuration * 24;
			return hoursDuration;
		}
	}
	
	/**
	 * Same output format as DurationPropertyWriter, but the property already holds hours, so 2.5
	 * is written as 2.5 hrs without conversion.
	 */
	protected static class HourDurationPropertyWriter extends DurationPropertyWriter {
		public HourDurationPropertyWriter(String propName) {
			super(propName);
		}
		
		protected String getPropertyString(Activity activity, DomainModel domainModel, int rowItr) {
			ElementProperty prop = getProperty(activity, _propName);
			if (prop == null) return "";
			else {
				Double hoursDuration = (Double) prop.getValue();
				return hoursDuration + " hrs";
			}
		}
	}
	
	/**
	 * Writes a ShaiCalendar property using the pattern MM/dd/yyyy HH:mm.
	 */
	protected static class DatePropertyWriter extends PropertyWriter {
		public DatePropertyWriter(String propName) {
			super(propName);
		}
		
		protected String getPropertyString(Activity activity, DomainModel domainModel, int rowItr) {
			ElementProperty prop = getProperty(activity, _propName);
			if (prop == null) return "";
			else {
				ShaiCalendar date = (ShaiCalendar) prop.getValue();
				return date.format("MM/dd/yyyy HH:mm");
			}
		}
		
		protected Double getHoursDuration(double daysDuration) {
			double hoursDuration = daysDuration * 24;
			return hoursDuration;
		}
	}
	
	
	/**
	 * Turns a flow time stored in whole seconds into days, hours and minutes, dropping leftover
	 * seconds; minutes are not zero-padded. For 93784 seconds: days = 1, hours = 26 - 24 = 2,
	 * minutes = 1563 - (1440 + 120) = 3, giving 1 2:3.
	 */
	protected static class FlowTimePropertyWriter extends PropertyWriter {
		public FlowTimePropertyWriter(String propName) {
			super(propName);
		}
		
		protected String getPropertyString(Activity activity, DomainModel domainModel, int rowItr) {
			ElementProperty prop = getProperty(activity, _propName);
			if (prop == null) return "";
			else {
				Integer flowTimeSeconds = (Integer) prop.getValue();
				int days = flowTimeSeconds / (60 * 60 * 24);
				int hours = ((flowTimeSeconds / (60 * 60)) - days * 24);
				int minutes = (flowTimeSeconds / (60)) - (days * 60 * 24 + hours * 60);
				
				String flowTimeString = 
					"" + days + " " + hours + ":" + minutes;
				return flowTimeString;
			}
		}
		
		protected Double getHoursDuration(double daysDuration) {
			double hoursDuration = daysDuration * 24;
			return hoursDuration;
		}
	}
	
	/**
	 * Base for columns with one row per resource requirement. The instance used as row determiner
	 * fills the list, and the other subclasses read it by row index.
	 */
	protected static abstract class IterativeResourceRequirementWriter extends PropertyWriter implements RowDeterminer {
		/**
		 * Static, so every subclass instance shares this one list; it is replaced for each
		 * activity by initRequirements.
		 */
		static List<ResourceInfo> _requirements;
		
		public IterativeResourceRequirementWriter() {
			// All subclasses read the activity property named resource requirement.
			super("resource requirement");
		}
		
		protected void sendTooManyOptionsWarning(String problem, Activity activity) {
			System.out.println("WARNING: requirement skipped for " + activity.getName() + ". " + problem);
		}
		
		public int getNumRowsRequired(Activity activity, DomainModel domainModel) {
			return initRequirements(activity, domainModel);
		}
		
		/**
		 * Rebuilds the shared list for one activity and returns its size as the row count. The
		 * list is replaced first, so rows of the previous activity are never reused, and a missing
		 * property gives 0 rows. Only the first ResourceCombination is exported; when later ones
		 * also hold requirements, a warning is printed and they are ignored.
		 */
		public int initRequirements(Activity activity, DomainModel domainModel) {
			_requirements = new ArrayList<ResourceInfo>();
			
			List<ResourceCombination> requirements =
				(List<ResourceCombination>) activity.getPropertyValue(_propName);
			if (requirements == null) return 0;
			
			if (requirements.size() > 1 && laterRequirementsReal(requirements)) {
				sendTooManyOptionsWarning("Project will not know how to interpret alternative resource requirements", activity);
			}
			
			if (requirements.size() > 0 && requirements.get(0).hasRequirements()) {
				List<Identifier> rsrcCombo = requirements.get(0).getRequirements();				
				for (Iterator<Identifier> iter = rsrcCombo.iterator(); iter.hasNext();) {
					Identifier req = iter.next();
					processRequirement(activity, req, domainModel);
				}
			}
			
			return _requirements.size();
		}
		
		/**
		 * Starts at index 1 because the first combination is the one exported; returns true as
		 * soon as a later one has a non-empty requirement list.
		 */
		protected boolean laterRequirementsReal(List<ResourceCombination> requirements) {
			for (int ii = 1; ii < requirements.size(); ii++) {
				if (requirements.get(ii).hasRequirements() &&
					requirements.get(ii).getRequirements().size() > 0) 
					return true;
				else continue;
			}
			
			return false;
		}
		
		/**
		 * rowItr must be below the count last returned by initRequirements, since it indexes the
		 * shared list.
		 */
		protected String getPropertyString(Activity activity, DomainModel domainModel, int rowItr) {
			return getPropertyString(activity, _requirements.get(rowItr));
		}
		
		protected abstract String getPropertyString(Activity activity, ResourceInfo info);
		
		/**
		 * A quantity of -1 marks use of the whole resource or set. A plain resource is added with
		 * its quantity. A set is expanded into every member when fully used, or into its only
		 * member when it has exactly one, and any other partial use of a set is skipped with a
		 * warning. For example, a set of two resources with quantity -1 gives two rows, each with
		 * that member's own quantity, and a null quantity adds no row.
		 */
		protected void processRequirement(Activity activity, Identifier requirement, DomainModel domainModel) {
			ModelElement roe = domainModel.getModelElement(requirement);
			Double quantity = ((Double)roe.getProperty("quantity").getValue());
			if (quantity == null) return;
			
			boolean usesFullSet = quantity == -1;
			
			Identifier rsrcId = ((Identifier) roe.getProperty("resource").getValue());
			ModelElement resourceEl = domainModel.getModelElement(rsrcId);
			if (resourceEl.getElementType().equals("resource")) {
				addSingleRequirement(quantity, resourceEl, domainModel);
			} else if (usesFullSet) {
				addIndividualResourceSetEls(resourceEl, domainModel);
			} else if (isSingleResourceInSet(resourceEl)) {
				addIndividualResourceInSet(resourceEl, quantity, domainModel);
			} else {
				sendTooManyOptionsWarning("Project will not know how to interpret partial-use resources sets", activity);
			}
		}
		
		
		protected boolean isSingleResourceInSet(ModelElement rsrcSet) {
			List<Identifier> resources = (List<Identifier>) rsrcSet.getProperty("resources").getValue();
			if (resources == null) return false;
			
			if(resources.size() == 1) return true;
			else return false;
		}
		
		/**
		 * Called only when the set has exactly one member, so index 0 is that member.
		 */
		protected void addIndividualResourceInSet(ModelElement rsrcSet, double quant, DomainModel domainModel) {
			List<Identifier> resources = (List<Identifier>) rsrcSet.getProperty("resources").getValue();
			Identifier rsrcId = resources.get(0);
			ModelElement resource = domainModel.getModelElement(rsrcId);
			addSingleRequirement(quant, resource, domainModel);
		}
		
		/**
		 * Passes -1 for every member so each row takes that member's own quantity.
		 */
		protected void addIndividualResourceSetEls(ModelElement rsrcSet, DomainModel domainModel) {
			List<Identifier> resources = (List<Identifier>)
				rsrcSet.getProperty("resources").getValue();
			if (resources == null) return;
			
			for (Iterator<Identifier> iter2 = resources.iterator(); iter2.hasNext();) {
				Identifier rsrcId = iter2.next();
				ModelElement resource = domainModel.getModelElement(rsrcId);
				addSingleRequirement(-1, resource, domainModel);
			}
		}
		
		/**
		 * -1 is replaced by the resource's own quantity, so full use of a resource whose quantity
		 * is 3 gives a row of 3.0.
		 */
		protected void addSingleRequirement(double quantity, ModelElement resourceEl, DomainModel domainModel) {
			if (quantity == -1) {
				quantity = deriveFullRsrcQuant(resourceEl, domainModel);
			}
			
			String name = (String) resourceEl.getProperty("name").getValue();
			addRequirement(new ResourceInfo(quantity, name));
		}
		
		protected void addRequirement(ResourceInfo req) {
			_requirements.add(req);
		}
		
		protected double deriveFullRsrcQuant(ModelElement resourceEl, DomainModel domainModel) {
			return (Double) resourceEl.getProperty("quantity").getValue();
		}
	}
	
	/**
	 * One output row: the resource name and the units it takes.
	 */
	protected static class ResourceInfo {
		String _resourceName;
		double _quantity;
		
		public ResourceInfo(double quantity, String name) {
			_resourceName = name;
			_quantity = quantity;
		}
	}
	
	/**
	 * Registered for the Resource Name column and also used as the row determiner.
	 */
	protected static class ResourceNameWriter extends IterativeResourceRequirementWriter {
		protected String getPropertyString(Activity activity, ResourceInfo info) {
			return info._resourceName;
		}
	}
	
	/**
	 * Writes the units as a double, so 2 becomes 2.0.
	 */
	protected static class ResourceQuantWriter extends IterativeResourceRequirementWriter {
		protected String getPropertyString(Activity activity, ResourceInfo info) {
			return "" + getQuantity(info);
		}
		
		protected static double getQuantity(ResourceInfo info) {
			return info._quantity;
		}
	}
	
	/**
	 * Work column: man-hours are the activity duration in hours times the units. For 0.5 days and
	 * 2 units, 12.0 * 2 = 24.0 is written as 24.0 hrs, and exactly 1.0 is written as 1.0 hr.
	 */
	protected static class ManpowerQuantWriter extends ResourceQuantWriter {
		protected String getPropertyString(Activity activity, ResourceInfo info) {
			double hoursDuration = getHoursDuration(activity);
			double quantity = getQuantity(info);
			double manHours = (hoursDuration * quantity);
			
			return "" + manHours + " hr" + (manHours == 1 ? "" : "s");
		}
		
		/**
		 * A null day duration prints a warning and counts as 0 hours, so the row shows 0.0 hrs.
		 */
		protected double getHoursDuration(Activity activity) {
			Double daysDuration = activity.getDaysDuration();
			if (daysDuration == null) {
				System.out.println("WARNING: duration for " + activity.getName() + " is null; setting to 0");
				return 0.0;
			}
			
			return daysDuration * 24;
		}
	}
	
	
// - Subscriber
	protected class MessagingHelper implements Subscriber {
		/**
		 * Kept so receiveMsg can post the completion message on the same dispatcher it subscribed
		 * to.
		 */
		Dispatcher _dispatcher;
		
		public MessagingHelper(Dispatcher subscribeDispatcher) {
			_dispatcher = subscribeDispatcher;
			subscribe(subscribeDispatcher);
		}
		
		protected void subscribe(Dispatcher subscribeDispatcher) {
			subscribeDispatcher.subscribe(this, "GuiExportMProjectFile");
		}
		
		/**
		 * Calls exportToFile once per instance flow with the same path from the message's filename
		 * field. It then posts CompleteExportFile carrying the same reference name and filename,
		 * so the requester can match the reply. Always returns true.
		 */
		public boolean receiveMsg(AuroraMessage msg) {
			String file = (String) msg.getField("filename");
			String referenceName = (String) msg.getField(FileManager.REFERENCE_NAME);
			
			List<Identifier> flows = getFlows();
			for(Iterator<Identifier> iter = flows.iterator(); iter.hasNext();) {
				exportToFile(file, iter.next());
			}
			
			// Post a message that the file export is complete.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(FileManager.REFERENCE_NAME, referenceName);
			params.put("filename", file);
			AuroraMessage message = new AuroraMessage("CompleteExportFile", params);
			_dispatcher.acceptMsg(message);
			
			return true;
		}
		
		/**
		 * Requires the domain model to be a SchedulingDomainModel; flows not marked as instances
		 * are left out, and the rest keep the model's order.
		 */
		protected List<Identifier> getFlows() {
			List<Identifier> flowInstances = new LinkedList<Identifier>();
			List<Flow> flows = ((SchedulingDomainModel)_domainModel).getFlows();
			
			for(Iterator<Flow> iter = flows.iterator(); iter.hasNext();) {
				Flow flow = iter.next();
				if (flow.getIsInstance()) {
					flowInstances.add(flow.getId());
				}
			}
			
			return flowInstances;
		}
	}
	
// Data
	protected static interface RowDeterminer {
		/**
		 * Returns how many rows to write for an activity; an implementation may prepare per-row
		 * state as a side effect, as the resource writer does.
		 */
		int getNumRowsRequired(Activity activity, DomainModel domainModel);
	}
	
	/**
	 * Column headers; KEY below sets their order in the file.
	 */
	protected static String
		JOB_NAME = "Task Name",
		RESOURCE_NAME = "Resource Name",
		WORK_COMPLETE = "% Work Complete",
		TOTAL_WORK = "Work",
		UNITS = "Units";
	
	/**
	 * Column order for both the header and each data row; every entry is looked up in _writerMap.
	 */
	protected static String[] KEY = new String[]
		{JOB_NAME, RESOURCE_NAME, WORK_COMPLETE, TOTAL_WORK, UNITS};
	
	/**
	 * Activity property preferred as another activity's reference id, with its name as the
	 * fallback.
	 */
	protected static final String CROSS_REF_ID = "IP Number";
	/**
	 * Static, so the writers and the requirement list they share serve every exporter instance.
	 */
	protected static HashMap<String, PropertyWriter> _writerMap = 
		new HashMap<String, PropertyWriter>();
	protected static RowDeterminer _rowDeterminer;
	
	static {
		_writerMap.put(JOB_NAME, new TargetPropertyWriter("name"));
		_writerMap.put(RESOURCE_NAME, new ResourceNameWriter());
		_writerMap.put(WORK_COMPLETE, new StaticPropertyWriter("0%"));
		_writerMap.put(TOTAL_WORK, new ManpowerQuantWriter());
		_writerMap.put(UNITS, new ResourceQuantWriter());
		
		// The row determiner fills the static list that the Units and Work writers read; the cast
		// works because IterativeResourceRequirementWriter implements RowDeterminer.
		_rowDeterminer = (RowDeterminer) _writerMap.get(RESOURCE_NAME);
	}
	
	
	/**
	 * Set by the constructor and used to resolve flows, activities and resources, including by
	 * MessagingHelper.
	 */
	DomainModel _domainModel;
}
