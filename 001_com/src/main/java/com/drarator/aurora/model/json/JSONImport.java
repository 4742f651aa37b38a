/*
 * Parses a JSON model with Gson and replays it into an AuroraInterfaceImpl. File input is read
 * into a string, the string is parsed into an AuroraJSONModel, and importModel then creates
 * calendars, resources, flows with their tasks, and finally temporal constraints. Each created
 * object is bound to its JSON id through mapIdentifierToExternalId, and later steps resolve
 * earlier objects by those ids through getIdentifier, so this creation order is required.
 * Subclasses can add Gson type adapters before parsing and can reuse the property-pair conversion.
 */
package com.drarator.aurora.model.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.drarator.aurora.domain.api.helpers.CalendarDailyRoutine;
import com.drarator.aurora.domain.api.helpers.CalendarRoutine;
import com.drarator.aurora.domain.api.helpers.CapacityRoutineAnalogue;
import com.drarator.aurora.domain.api.helpers.ResourceRequirement;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.networking.api.PropValPair;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The JSONImport class is used to import JSON representations of models
 * into the AuroraInterfaceImpl.
 */
public class JSONImport {

	/**
	 * Only used to report a parse that produced no model.
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(JSONImport.class);

	/**
	 * The default relation if one is not specified by the JSON model.
	 */
	public final static AuroraJSONTemporalConstraint.ConstraintRelation DEFAULT_CONSTRAINT_RELATION = AuroraJSONTemporalConstraint.ConstraintRelation.FS;
	/**
	 * The default qualifier if one is not specified by the JSON model.
	 */
	public final static AuroraJSONTemporalConstraint.ConstraintQualifier DEFAULT_CONSTRAINT_QUALIFIER = AuroraJSONTemporalConstraint.ConstraintQualifier.LEQ;
	/**
	 * The default offset if one is not specified by the JSON model.
	 */
	public final static double DEFAULT_CONSTRAINT_OFFSET = 0;
	/**
	 * The default importance if one is not specified by the JSON model.
	 */
	public final static double DEFAULT_CONSTRAINT_IMPORTANCE = 1.0;
	/**
	 * The default active if one is not specified by the JSON model.
	 */
	public final static boolean DEFAULT_CONSTRAINT_ACTIVE = true;

	/**
	 * Every public entry point calls this first, so a null api fails with a NullPointerException
	 * before any file is read or any JSON is parsed.
	 */
	private void checkForNullApi(AuroraInterfaceImpl api){
		Objects.requireNonNull(api, "Import cannot be performed on a null AuroraInterfaceImpl instance.");
	}

	/**
	 * Reads the provided JSON file and attempts to import its content into AuroraInterfaceImpl.
	 * @param api the AuroraInterfaceImpl instance that is being used to import the new model
	 * @param file the file that is being read from
	 * @return whether the read and import of the model was successful or not
	 * @throws JsonSyntaxException thrown if there's a parsing issue
	 * @throws IOException thrown by Files.readAllBytes   
	 */
	public boolean importModelFromFile(AuroraInterfaceImpl api, File file) throws JsonSyntaxException, IOException {
		checkForNullApi(api);
		boolean importSuccess = true;
		// The whole file is loaded into memory at once, and an IOException from the read
		// propagates to the caller.
		byte[] fileBytes = Files.readAllBytes(file.toPath());
		// The bytes are always decoded as UTF-8, whatever the platform default charset is.
		String fileContentStr = new String(fileBytes, StandardCharsets.UTF_8);
		importSuccess = this.importModelFromString(api, fileContentStr);
		return importSuccess;
	}
	
	/**
	 * Reads a JSON representation of a model from an input String and imports it.
	 * @param api the AuroraInterfaceImpl instance that is being used to import the new model
	 * @param jsonString the representation of the complete model as a JSON string
	 * @return whether the import was successful or not.
	 * @throws JsonSyntaxException thrown if there's a parsing issue
	 */
	public boolean importModelFromString(AuroraInterfaceImpl api, String jsonString) throws JsonSyntaxException {
		checkForNullApi(api);
		boolean importSuccess = true;
		GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
		// The subclass hook runs before create(), because a built Gson instance no longer accepts
		// new adapters.
		registerTypeAdapters(builder);
		Gson gson = builder.disableHtmlEscaping().create();
		// Malformed JSON throws JsonSyntaxException out of this method rather than returning
		// false. Empty input gives null and takes the else branch.
		AuroraJSONModel inputModel = gson.fromJson(jsonString, AuroraJSONModel.class);
		if (inputModel != null) {
			importSuccess = this.importModel(api, inputModel);
		} else {
			LOGGER.error("The result of parsing the provided model is null; this is unexpected.");
			importSuccess = false;
		}
		return importSuccess;
	}

	/**
	 * Subclasses can register type adapters for custom types in their model and make
	 * use of the full scope in the JSON representation. Does nothing by default.
	 * @param builder the GsonBuilder in question
	 */
	protected void registerTypeAdapters(GsonBuilder builder){
		//nop
		return;
	}

	/**
	 * Imports the calendars, resources, flows, tasks and temporal constraints of the model
	 * into the AuroraInterfaceImpl.
	 *
	 * @param api the AuroraInterfaceImpl instance that is being used to import the new model
	 * @param inputModel the representation of the complete model to be imported
	 * @return whether the import was successful or not.
	 */
	public boolean importModel(AuroraInterfaceImpl api, AuroraJSONModel inputModel) {
		// Nothing in this method sets importSuccess to false, so it returns true whenever it runs
		// to the end. The api calls are made one by one, so a failure part way leaves the objects
		// created before it in place.
		checkForNullApi(api);
		Identifier tempId;
		boolean importSuccess = true;
		/*Import all of the calendars into the domain model*/
		for (AuroraJSONCalendar jsonCalendar  : inputModel.getCalendars()) {
			// The external id mapping lets resources and tasks below find this calendar with
			// getIdentifier("calendar", id).
			tempId = api.createCalendar(jsonCalendar.getName());
			api.mapIdentifierToExternalId(tempId, jsonCalendar.getId());
			// Each calendar gets one routine, filled with one daily routine per named day.
			CalendarRoutine routine = new CalendarRoutine();
			for (AuroraJSONDailyRoutine jsonDailyRoutine : jsonCalendar.getStandardRoutines()) {
				CalendarDailyRoutine dailyRoutine = new CalendarDailyRoutine();
				// The (int) casts below truncate toward zero, so a shift start of 7.9 becomes 7.
				for (AuroraJSONShift jsonShift : jsonDailyRoutine.getShifts()) {
					//the two ints are the form of the CalendarDailyRoutine.addShift() API call, hence the mixed cast doubles to ints here.
					dailyRoutine.addShift((int)jsonShift.getStart(), (int)jsonShift.getDuration());
				}
				// Day.valueOf needs the JSON name to match an enum constant exactly; any other
				// spelling throws IllegalArgumentException.
				routine.set(CalendarRoutine.Day.valueOf(jsonDailyRoutine.getName()), dailyRoutine);
			}
			api.setCalendarRoutine(tempId, routine);
			jsonCalendar.importCustomProperties(tempId, api);
		}
		/*Import all of the resources*/
		for (AuroraJSONResource jsonResource : inputModel.getResources()) {
			List<AttributeValue> resourceValues = new ArrayList<>();
			resourceValues.add(new AttributeValue("name", jsonResource.getName()));
			// The JSON quantity is stored as a double attribute, so a quantity of 3 becomes 3.0.
			resourceValues.add(new AttributeValue("quantity", (double) (jsonResource.getQuantity())));
			// The calendar id must name a calendar from the first loop, because the lookup goes
			// through the external ids mapped there.
			resourceValues.add(new AttributeValue("calendar", api.getIdentifier("calendar", jsonResource.getCalendarId())));
			resourceValues.add(new AttributeValue("tracking resource", jsonResource.isTracking()));
			tempId = api.createResourceInstance(jsonResource.getName(), resourceValues);
			api.mapIdentifierToExternalId(tempId, jsonResource.getId());
			List<CapacityRoutineAnalogue> routineAnalogues = new ArrayList<>();
			for (AuroraJSONCapacityRoutine jsonCapacityRoutine : jsonResource.getCapacityRoutines()) {
				// Each capacity routine covers the window from start to end and passes the shift
				// durations and quantities through unchanged.
				CapacityRoutineAnalogue routineAnalogue = new CapacityRoutineAnalogue(
					new ShaiCalendar(jsonCapacityRoutine.getStart()),
					new ShaiCalendar(jsonCapacityRoutine.getEnd()),
					jsonCapacityRoutine.getShiftDurations(),
					jsonCapacityRoutine.getShiftQuantities()
				);
				routineAnalogues.add(routineAnalogue);
			}
			// Called even when the resource has no capacity routines, in which case it receives an
			// empty list.
			api.setCapacityPlan(tempId, routineAnalogues);
			jsonResource.importCustomProperties(tempId, api);
		}
		/*Import all of the flows*/
		for (AuroraJSONFlow jsonFlow : inputModel.getFlows()) {
			// The flow is created with its early start and late end, and its scheduled dates are
			// set afterwards as properties.
			Identifier flowId = api.createFlowInstance(jsonFlow.getName(), jsonFlow.getEarlyStart(), jsonFlow.getLateEnd());
			api.mapIdentifierToExternalId(flowId, jsonFlow.getId());
			api.setProperty(flowId, "start date", jsonFlow.getScheduledStart());
			api.setProperty(flowId, "end date", jsonFlow.getScheduledEnd());
			jsonFlow.importCustomProperties(flowId, api);
			/*Import all of the tasks*/
			for (AuroraJSONTask jsonTask : jsonFlow.getTasks()) {
				List<AttributeValue> taskValues = new ArrayList<>();
				taskValues.add(new AttributeValue("name", jsonTask.getName()));
				taskValues.add(new AttributeValue("early start date", new ShaiCalendar(jsonTask.getEarlyStart())));
				taskValues.add(new AttributeValue("late end date", new ShaiCalendar(jsonTask.getLateEnd())));
				// Scheduled dates are optional for tasks, and an attribute is added only when its
				// value is present.
				if (jsonTask.getScheduledStart() != null) {
					taskValues.add(new AttributeValue("start date", new ShaiCalendar(jsonTask.getScheduledStart())));
				}
				if (jsonTask.getScheduledEnd() != null) {
					taskValues.add(new AttributeValue("end date", new ShaiCalendar(jsonTask.getScheduledEnd())));
				}
				taskValues.add(new AttributeValue("calendar", api.getIdentifier("calendar", jsonTask.getCalendarId())));
				// The task is created inside the flow just made, so the flow's identifier must
				// exist first.
				tempId = api.createActivityInstance(flowId, taskValues);
				api.mapIdentifierToExternalId(tempId, jsonTask.getId());
				api.setProperty(tempId, "duration", jsonTask.getDuration());
				ResourceRequirement req = new ResourceRequirement();
				// Each requirement resolves its resource by external id, which works because every
				// resource was imported before any flow.
				for (AuroraJSONResourceRequirement jsonResourceRequirement : jsonTask.getResourceRequirements()) {
					req.addRequirement(api.getIdentifier("resource", jsonResourceRequirement.getResourceId
					()), jsonResourceRequirement.getQuantity());
				}
				// The requirement object is applied even when the task lists no requirements.
				api.setResourceRequirements(tempId, req, 0);
				jsonTask.importCustomProperties(tempId, api);
			}
		}
		/*a separate pass through so that all tasks exist before the forward constraints are established*/
		for (AuroraJSONFlow jsonFlow : inputModel.getFlows()) {
			// Both ends of each constraint are resolved through getIdentifier("activity", ...).
			// This is why the constraint can point to a task in any flow, including flows listed
			// later in the JSON.
			for (AuroraJSONTask jsonTask : jsonFlow.getTasks()) {
				for (AuroraJSONTemporalConstraint jsonTemporalConstraint : jsonTask.getConstraints()) {
					/*Only forward constraints are created; a backward constraint would create a duplicate constraint*/
					if (jsonTemporalConstraint.getDirection().equals(AuroraJSONTemporalConstraint.Direction.FORWARD)
					) {
						// A missing relation or qualifier falls back to the class defaults, and
						// the enum's name() is passed to the api as a string.
						String relation =
							jsonTemporalConstraint.getRelation() == null ?
								DEFAULT_CONSTRAINT_RELATION.name() :
								jsonTemporalConstraint.getRelation().name();
						String qualifier =
							jsonTemporalConstraint.getQualifier() == null ?
								DEFAULT_CONSTRAINT_QUALIFIER.name() :
								jsonTemporalConstraint.getQualifier().name();
						// Missing numeric fields fall back to defaults. For example, a constraint
						// with no offset and no importance gets offset 0 and importance 1.0.
						double offset = jsonTemporalConstraint.getOffset() == null ? DEFAULT_CONSTRAINT_OFFSET :
							jsonTemporalConstraint.getOffset();
						double importance =
							jsonTemporalConstraint.getImportance() == null ?
								DEFAULT_CONSTRAINT_IMPORTANCE :
								jsonTemporalConstraint.getImportance();
						// Without a value in the JSON, the constraint is active by default.
						boolean active = jsonTemporalConstraint.isActive() == null ? DEFAULT_CONSTRAINT_ACTIVE : jsonTemporalConstraint.isActive();
						// The offset is cast to long, which truncates toward zero, so an offset of
						// 2.7 becomes 2.
						tempId = api.createTemporalConstraint(
							api.getIdentifier("activity", jsonTask.getId()),
							api.getIdentifier("activity", jsonTemporalConstraint.getOtherTaskId()),
							relation,
							qualifier,
							(long) offset,
							importance
						);
					
						// The active flag is applied after creation because
						// createTemporalConstraint does not take it.
						api.setProperty(tempId, "active", active);
						/*If there is an id for this constraint*/
						if (jsonTemporalConstraint.getId() != null) {
							// A constraint with no id is still created, but it cannot be found
							// later by an external id.
							api.mapIdentifierToExternalId(tempId, jsonTemporalConstraint.getId());
						}
						jsonTemporalConstraint.importCustomProperties(tempId, api);
					}
				}
			}
		}
		return importSuccess;
	}

	/**
	 * Converts the existing name/value pairs into PropValPair instances. The "milli duration" value,
	 * read by Gson as a Double, is converted to a Long.
	 *
	 * @param properties the map of properties and values, gathered up into a Gson LinkedTreeMap
	 * @return the list of name/value property pairs
	 */
	protected List<PropValPair> convertPropertiesToPairs(LinkedTreeMap<String, Object> properties) {
		// Pairs come out in the map's iteration order, which for LinkedTreeMap is insertion order,
		// so the JSON key order is kept.
		List<PropValPair> pairs = new ArrayList<>();
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			// Gson reads untyped JSON numbers as Double, so this key needs an integral value. For
			// example, 1500.0 becomes 1500L, and 1500.9 is truncated to 1500L.
			if (entry.getKey().equals("milli duration")) {
				// A "milli duration" value that is not a Double, such as a string, throws
				// ClassCastException, and a null value throws NullPointerException.
				pairs.add(new PropValPair(entry.getKey(), ((Double) entry.getValue()).longValue()));
			} else {
				// Every other value is passed through in whatever type Gson produced, so numbers
				// stay Double.
				pairs.add(new PropValPair(entry.getKey(), entry.getValue()));
			}
		}
		return pairs;
	}
}
