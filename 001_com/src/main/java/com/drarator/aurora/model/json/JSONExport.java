/*
 * Builds a JSON-ready snapshot of the scheduling model held by AuroraInterfaceImpl and serializes
 * it with Gson, either to a string or to a file. exportModel first runs generateExternalIDs, which
 * writes new UUID external ids into the API's own mapping, so every export changes that state as a
 * side effect. It then walks flows with their tasks, constraints and resource requirements, then
 * resources, then calendars, then the scheduling conflicts. Elements still lacking an external id
 * are skipped. The static USE_MODERN_DATE_FORMAT flag is read each time a Gson instance is
 * configured, so changing it affects later exports only.
 */
package com.drarator.aurora.model.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.ResourceRequirementConflict;
import com.drarator.aurora.model.conflicts.TemporalConflict;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Exports the model to JSON format
 */
public class JSONExport {

    /**
     * Feature-flag: write dates using the ISO-8601 format.
     * Milliseconds are included when {@link ShaiCalendar} supports them.
     */
    public static boolean USE_MODERN_DATE_FORMAT = true;

    /**
     * ISO-8601 UTC date format
     */
    public static final String MODERN_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * ISO-8601 UTC date format, with milliseconds
     */
    public static final String MODERN_DATE_FORMAT_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Export this content to the chosen file
     *
     * @param pApi         Current active {@link AuroraInterfaceImpl}
     * @param pFile        Output file
     * @param pPrettyPrint Pretty-print JSON?
     * @return JSON content
     * @throws IOException Something went wrong on write
     */
    public String exportModelToFile(AuroraInterfaceImpl pApi, final File pFile, boolean pPrettyPrint) throws IOException {
        // The JSON is built before the file is opened, so a failure during model building or
        // serialization leaves an existing file untouched.
        String output = modelToJson(exportModel(pApi), pPrettyPrint);

        // Files.newBufferedWriter with no options creates or truncates the file and writes UTF-8;
        // try-with-resources flushes and closes it even when the write throws.
        try (BufferedWriter writer = Files.newBufferedWriter(pFile.toPath())) {
            writer.write(output);
        }

        // The string returned is exactly what was written, so callers can reuse it without reading
        // the file back.
        return output;
    }

    /**
     * Export this content to a string
     *
     * @param pApi         Current active {@link AuroraInterfaceImpl}
     * @param pPrettyPrint Pretty-print JSON?
     */
    public String exportModelToString(AuroraInterfaceImpl pApi, boolean pPrettyPrint) {
        // No I/O happens here, but exportModel still assigns missing external ids in the API, just
        // as the file variant does.
        return modelToJson(exportModel(pApi), pPrettyPrint);
    }

    /**
     * Serializes the model with Gson
     *
     * @param pModel       Model to export
     * @param pPrettyPrint Pretty-print JSON?
     * @return JSON content
     */
    private String modelToJson(AuroraJSONModel pModel, boolean pPrettyPrint) {
        // A new Gson is configured on every call, so the date flag and the pretty-print choice are
        // applied per export.
        return configureGson(pPrettyPrint).toJson(pModel);
    }

    /**
     * One place to configure Gson options.
     *
     * @return final Gson parser
     */
    private Gson configureGson(boolean pPrettyPrint) {
        GsonBuilder builder = new GsonBuilder()
                .disableHtmlEscaping();
        if (pPrettyPrint)
            builder.setPrettyPrinting();
        // With the flag off, no date format is set and Gson falls back to its default Date
        // serialization. Both patterns put a literal 'Z', so the Date is formatted in UTC.
        if (USE_MODERN_DATE_FORMAT) {
            // ShaiCalendar.SUPPORT_MILLISECONDS chooses the pattern: a time of 14:30:05.250 UTC is
            // written as ...T14:30:05.250Z with it and ...T14:30:05Z without it. The format object
            // lives only inside this Gson, so it is not shared between exports.
            SimpleDateFormat format = new SimpleDateFormat(ShaiCalendar.SUPPORT_MILLISECONDS ? MODERN_DATE_FORMAT_WITH_MILLIS : MODERN_DATE_FORMAT);
            // The pattern ends in a literal 'Z' rather than a zone field, so the formatter itself
            // must be pinned to UTC for the text to be correct.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A type hierarchy adapter also covers Date subclasses. Null Date fields never reach
            // this serializer, and because serializeNulls is not enabled, they are left out of the
            // output.
            builder.registerTypeHierarchyAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(format.format(date)));
        }
        return builder.create();
    }

    /**
     * Creates the {@link AuroraJSONModel}.
     *
     * @param pApi Current active {@link AuroraInterfaceImpl}
     * @return model object
     */
    public AuroraJSONModel exportModel(AuroraInterfaceImpl pApi) {
        // Step 0: Initialize.
        AuroraJSONModel m = new AuroraJSONModel();

        // Step 1: First, we MUST generate external identifiers for tasks/flow, if they don't already have one.
        generateExternalIDs(pApi);

        /* Step 2: Now, we can get a list of all our flows in the model. */
        List<AuroraJSONFlow> jFlows = new ArrayList<>();
        // generateExternalIDs has just mapped every flow and task returned by these same queries,
        // so these null checks only drop elements the mapping did not cover.
        for (Identifier flowId : pApi.getElementsOfType("flow", true)) {
            if (pApi.getExternalId(flowId) == null)
                continue;

            AuroraJSONFlow flow = new AuroraJSONFlow();
            flow.setId(pApi.getExternalId(flowId));
            flow.setName((String) pApi.getProperty(flowId, "name"));
            // Flow and task dates are read as plain Date properties, unlike capacity routines and
            // conflicts below, whose dates are ShaiCalendar objects unwrapped with getDate().
            flow.setEarlyStart((Date) pApi.getProperty(flowId, "early start date"));
            flow.setLateEnd((Date) pApi.getProperty(flowId, "late end date"));
            flow.setScheduledStart((Date) pApi.getProperty(flowId, "start date"));
            flow.setScheduledEnd((Date) pApi.getProperty(flowId, "end date"));

            //########################################################
            // For each flow, we must also have a list of its tasks...
            //########################################################
            for (Identifier taskId : (List<Identifier>) pApi.getProperty(flowId, "activities")) {
                // Tasks come from the flow's "activities" list, which is the same list
                // generateExternalIDs walked when assigning task ids.
                if (pApi.getExternalId(taskId) == null)
                    continue;

                AuroraJSONTask task = new AuroraJSONTask();
                task.setId(pApi.getExternalId(taskId));
                task.setName((String) pApi.getProperty(taskId, "name"));
                // Each cast assumes the property holds exactly that type; a different runtime type
                // throws ClassCastException and aborts the whole export.
                task.setDuration((Double) pApi.getProperty(taskId, "days duration"));
                task.setEarlyStart((Date) pApi.getProperty(taskId, "early start date"));
                task.setLateEnd((Date) pApi.getProperty(taskId, "late end date"));
                task.setScheduledStart((Date) pApi.getProperty(taskId, "start date"));
                task.setScheduledEnd((Date) pApi.getProperty(taskId, "end date"));

                // The calendar's external id can be null if generateExternalIDs did not map it;
                // its name is still read from the calendar identifier.
                Identifier taskCalendarId = (Identifier) pApi.getProperty(taskId, "calendar");
                task.setCalendarId(pApi.getExternalId(taskCalendarId));
                task.setCalendarName((String) pApi.getProperty(taskCalendarId, "name"));

                //########################################################
                // For each task, we must have a list of its constraints...
                //########################################################
                for (Identifier constraintId : (List<Identifier>) pApi.getProperty(taskId, "constraints")) {
                    // Each constraint is written from the viewpoint of the current task. With
                    // first=A and second=B, it appears under A as FORWARD with other task B, and
                    // under B as REVERSE with other task A.
                    AuroraJSONTemporalConstraint cons = new AuroraJSONTemporalConstraint();

                    // Make sure we get the right object!
                    Identifier firstIdentifier = (Identifier) pApi.getProperty(constraintId, "first");
                    Identifier secondIdentifier = (Identifier) pApi.getProperty(constraintId, "second");
                    AuroraJSONTemporalConstraint.Direction direction =
                            firstIdentifier.equals(taskId) ? AuroraJSONTemporalConstraint.Direction.FORWARD : AuroraJSONTemporalConstraint.Direction.REVERSE;
                    Identifier otherTaskId =
                            firstIdentifier.equals(taskId) ? secondIdentifier : firstIdentifier;

                    // Constraint external ids come from step 4 of generateExternalIDs, which
                    // covers every "constraint" element, not just those of exported tasks.
                    cons.setId(pApi.getExternalId(constraintId));

                    cons.setOtherTaskId(pApi.getExternalId(otherTaskId));
                    cons.setOtherTaskName((String) pApi.getProperty(otherTaskId, "name"));
                    cons.setDirection(direction);
                    // Enum valueOf needs the stored string to match a constant name exactly; any
                    // other string throws IllegalArgumentException and stops the export.
                    cons.setRelation(AuroraJSONTemporalConstraint.ConstraintRelation.valueOf((String) pApi.getProperty(constraintId, "relation")));
                    cons.setQualifier(AuroraJSONTemporalConstraint.ConstraintQualifier.valueOf((String) pApi.getProperty(constraintId, "qualifier")));
                    cons.setOffset((Double) pApi.getProperty(constraintId, "offset"));
                    cons.setMaxOffset((Double) pApi.getProperty(constraintId, "max offset"));
                    cons.setImportance((Double) pApi.getProperty(constraintId, "importance"));
                    cons.setActive((Boolean) pApi.getProperty(constraintId, "active"));

                    task.getConstraints().add(cons);
                }

                // We take into account only the first option available.
                List<ResourceCombination> resourceRequirements = (List<ResourceCombination>) pApi.getProperty(taskId, "resource requirement");
                // Only the first ResourceCombination is exported, and any alternative combinations
                // are dropped. An empty list leaves the task with no requirements.
                if (!resourceRequirements.isEmpty()) {
                    //########################################################
                    // For each task, we must have a list of its resource reqs...
                    //########################################################
                    for (Identifier requirementId : resourceRequirements.get(0).getRequirements()) {
                        AuroraJSONResourceRequirement req = new AuroraJSONResourceRequirement();

                        Identifier using = (Identifier) pApi.getProperty(requirementId, "resource");

                        // The id is the resource's external id; resources gain one in
                        // generateExternalIDs only when some resource_requirement references them.
                        req.setResourceId(pApi.getExternalId(using));
                        req.setResourceName((String) pApi.getProperty(using, "name"));
                        req.setQuantity((Double) pApi.getProperty(requirementId, "quantity"));

                        task.getResourceRequirements().add(req);
                    }
                }

                flow.getTasks().add(task);
            }

            jFlows.add(flow);
        }
        m.setFlows(jFlows);

        /* Step 3: We have a list of all our resources in the model. */
        List<AuroraJSONResource> jResources = new ArrayList<>();
        // Because generateExternalIDs maps only resources referenced by a resource_requirement,
        // unused resources without an earlier id are omitted here.
        for (Identifier resId : pApi.getElementsOfType("resource", true)) {
            if (pApi.getExternalId(resId) == null)
                continue;

            AuroraJSONResource res = new AuroraJSONResource();
            res.setId(pApi.getExternalId(resId));
            res.setName((String) pApi.getProperty(resId, "name"));
            res.setQuantity((Double) pApi.getProperty(resId, "quantity"));

            Identifier calendar = (Identifier) pApi.getProperty(resId, "calendar");
            res.setCalendarId(pApi.getExternalId(calendar));
            res.setCalendarName((String) pApi.getProperty(calendar, "name"));

            //########################################################
            // For each resource, we must have a list of its capacity routines...
            //########################################################
            List<Identifier> capRoutines = (List<Identifier>) pApi.getProperty(resId, "capacity plan");
            if (!capRoutines.isEmpty()) {
                for (Identifier capRoutineId : capRoutines) {
                    AuroraJSONCapacityRoutine capRoutine = new AuroraJSONCapacityRoutine();

                    // Capacity routine dates are stored as ShaiCalendar and converted to Date here
                    // so that the Gson date adapter formats them.
                    capRoutine.setStart(((ShaiCalendar) pApi.getProperty(capRoutineId, "start date")).getDate());
                    capRoutine.setEnd(((ShaiCalendar) pApi.getProperty(capRoutineId, "end date")).getDate());
                    // The shift lists are passed through as returned by the API, with no
                    // conversion.
                    capRoutine.setShiftDurations((List<Double>) pApi.getProperty(capRoutineId, "shift durations"));
                    capRoutine.setShiftQuantities((List<Double>) pApi.getProperty(capRoutineId, "shift quantities"));

                    res.getCapacityRoutines().add(capRoutine);
                }
            }

            jResources.add(res);
        }
        m.setResources(jResources);

        /* Step 4: A list of all of the calendars in the model. */
        List<AuroraJSONCalendar> jCalendars = new ArrayList<>();
        // A calendar is exported only if it already had an external id or is referenced by an
        // activity or a resource, as decided in generateExternalIDs.
        for (Identifier calId : pApi.getElementsOfType("calendar", false)) {
            if (pApi.getExternalId(calId) == null)
                continue;

            AuroraJSONCalendar cal = new AuroraJSONCalendar();
            cal.setId(pApi.getExternalId(calId));
            cal.setName((String) pApi.getProperty(calId, "name"));

            //########################################################
            // For each calendar, we must have a list of its daily routines...
            //########################################################
            for (Routine routine : (List<Routine>) pApi.getProperty(calId, "routines")) {
                // Every Routine contributes seven entries in index order 0 to 6, so a calendar
                // with two routines yields fourteen standard routines.
                for (int i = 0; i < 7; ++i) {
                    DailyRoutine dr = routine.getDailyRoutine(i);
                    AuroraJSONDailyRoutine jdr = new AuroraJSONDailyRoutine();
                    // Index 0 is treated as Sunday. DayOfWeek.of accepts only 1 to 7 and throws
                    // for 0, so i=0 maps to 7 (SUNDAY), while i=3 stays 3 (WEDNESDAY). The name
                    // written is the enum name, such as "MONDAY".
                    int convertedI = (i == 0) ? 7 : i; // Make sure Sunday is recorded as 7
                    jdr.setName(DayOfWeek.of(convertedI).toString());

                    //########################################################
                    // Each daily routine must have a list of its shifts.
                    //########################################################
                    for (DailyRoutine.Shift shift : dr.getShifts()) {
                        AuroraJSONShift jshift = new AuroraJSONShift();
                        jshift.setName(shift.getName());
                        // Duration, start and end are all scaled by 3600, so a shift value of 8 is
                        // written as 28800 and 1.5 as 5400.
                        jshift.setDuration(shift.getDuration() * 3600D);
                        jshift.setStart(shift.getStart() * 3600D);
                        jshift.setEnd(shift.getEnd() * 3600D);

                        jdr.getShifts().add(jshift);
                    }

                    cal.getStandardRoutines().add(jdr);
                }
            }

            jCalendars.add(cal);
        }
        m.setCalendars(jCalendars);

        /* Step 5: Metadata, holding the scheduling conflicts of the model. */
        AuroraJSONMetadata metadata = new AuroraJSONMetadata();

        // Conflicts are split by runtime type into three lists. A conflict matching both
        // instanceof checks goes to the resource-requirement branch, because it is tested first.
        List<Conflict> conflicts = pApi.getModuleHelper().getSchedulingModule().getConflicts();
        List<AuroraJSONResourceRequirementConflict> rrc = new ArrayList<>();
        List<AuroraJSONTemporalConflict> tc = new ArrayList<>();
        List<AuroraJSONConflict> oc = new ArrayList<>();

        for (Conflict conf : conflicts) {
            if (conf instanceof ResourceRequirementConflict) {
                AuroraJSONResourceRequirementConflict rConf = new AuroraJSONResourceRequirementConflict();
                rConf.setResourceName(((ResourceRequirementConflict) conf).getResourceName());
                // The conflict's resource id is translated to an external id. If the resource was
                // never mapped, the id is null while the name is still present.
                rConf.setResourceId(pApi.getExternalId(((ResourceRequirementConflict) conf).getResourceId()));
                rConf.setResourceQuantity(((ResourceRequirementConflict) conf).getResourceQuantity());

                List<Identifier> participants = conf.getConflictParticipants();
                List<Double> quantities = ((ResourceRequirementConflict) conf).getRequiredQuantities();
                List<AuroraJSONResourceRequirementConflictTask> tasks = new ArrayList<>();
                // Participants and quantities are paired by index. With participants [T1, T2] and
                // quantities [2.0, 3.0], T1 is reported as needing 2.0. The quantities list must
                // be at least as long as the participants list, or get(i) throws.
                for (int i = 0; i < participants.size(); ++i) {
                    AuroraJSONResourceRequirementConflictTask t = new AuroraJSONResourceRequirementConflictTask();
                    t.setId(pApi.getExternalId(participants.get(i)));
                    t.setName((String) pApi.getProperty(participants.get(i), "name"));
                    t.setQuantity(quantities.get(i));
                    tasks.add(t);
                }
                rConf.setTasks(tasks);

                // Resource-requirement conflicts keep the overall start, end and description;
                // temporal conflicts instead record each task's own start and end and carry no
                // description.
                rConf.setStart(conf.getStartDate().getDate());
                rConf.setEnd(conf.getEndDate().getDate());
                rConf.setDescription(conf.getHighLevelDescription());

                rrc.add(rConf);
            } else if (conf instanceof TemporalConflict) {
                AuroraJSONTemporalConflict tConf = new AuroraJSONTemporalConflict();
                // The constraint, first task and second task are each resolved to external ids and
                // names separately, so each side of the conflict can be matched to the exported
                // flows.
                tConf.setConstraintId(pApi.getExternalId(((TemporalConflict) conf).getConstraint()));
                tConf.setFirstTaskId(pApi.getExternalId(((TemporalConflict) conf).getFirstElement()));
                tConf.setFirstTaskName((String) pApi.getProperty(((TemporalConflict) conf).getFirstElement(), "name"));
                tConf.setFirstTaskStart(((TemporalConflict) conf).getFirstStart().getDate());
                tConf.setFirstTaskEnd(((TemporalConflict) conf).getFirstEnd().getDate());
                tConf.setSecondTaskId(pApi.getExternalId(((TemporalConflict) conf).getSecondElement()));
                tConf.setSecondTaskName((String) pApi.getProperty(((TemporalConflict) conf).getSecondElement(), "name"));
                tConf.setSecondTaskStart(((TemporalConflict) conf).getSecondStart().getDate());
                tConf.setSecondTaskEnd(((TemporalConflict) conf).getSecondEnd().getDate());

                tc.add(tConf);
            } else {
                // Any other Conflict subtype keeps only its period and its high-level description.
                AuroraJSONConflict doc = new AuroraJSONConflict();
                doc.setStart(conf.getStartDate().getDate());
                doc.setEnd(conf.getEndDate().getDate());
                doc.setDescription(conf.getHighLevelDescription());

                oc.add(doc);
            }
        }
        // All three lists are always set, even when empty, so the metadata never holds a null
        // conflict list from this method.
        metadata.setResourceRequirementConflicts(rrc);
        metadata.setTemporalConflicts(tc);
        metadata.setOtherConflicts(oc);
        m.setMetadata(metadata);


        // The model is returned unserialized; the export methods pass it to modelToJson.
        return m;
    }


    /**
     * Will create a unique external id for all of the elements where it should be created.
     */
    protected void generateExternalIDs(AuroraInterfaceImpl pApi) {
        // 1: Flows and tasks.
        for (Identifier flowId : pApi.getElementsOfType("flow", true)) {
            // Existing ids are kept, so repeated exports reuse them. New ids are random UUIDs, so
            // two runs over an unmapped model produce different ids.
            if (pApi.getExternalId(flowId) == null)
                pApi.mapIdentifierToExternalId(flowId, UUID.randomUUID().toString());

            // Only tasks listed in a flow's activities receive ids here; activities outside any
            // flow get none and are not exported as tasks.
            for (Identifier taskId : (List<Identifier>) pApi.getProperty(flowId, "activities")) {
                if (pApi.getExternalId(taskId) == null)
                    pApi.mapIdentifierToExternalId(taskId, UUID.randomUUID().toString());
            }
        }

        // 2: Resources, only if they are used.
        for (Identifier resId : pApi.getElementsOfType("resource", true)) {
            if (pApi.getExternalId(resId) == null) {
                boolean used = false;
                // For each unmapped resource, every resource_requirement element is scanned until
                // a match is found, so the cost grows with resources times requirements.
                for (Identifier requirement : pApi.getElementsOfType("resource_requirement", false)) {
                    // Calling equals on resId means a requirement whose resource property is null
                    // simply does not match.
                    if (resId.equals(pApi.getProperty(requirement, "resource"))) {
                        used = true;
                        break;
                    }
                }
                if (used)
                    pApi.mapIdentifierToExternalId(resId, UUID.randomUUID().toString());
            }
        }

        // 3: Calendars, only if they are used (which means a task or a resource is using them).
        for (Identifier calId : pApi.getElementsOfType("calendar", false)) {
            if (pApi.getExternalId(calId) == null) {
                boolean used = false;
                // Activities are checked first, and resources are scanned only when no activity
                // uses the calendar. Either kind of use is enough to assign an id.
                for (Identifier task : pApi.getElementsOfType("activity", true)) {
                    if (calId.equals(pApi.getProperty(task, "calendar"))) {
                        used = true;
                        break;
                    }
                }
                if (!used) {
                    for (Identifier resource : pApi.getElementsOfType("resource", true)) {
                        if (calId.equals(pApi.getProperty(resource, "calendar"))) {
                            used = true;
                            break;
                        }
                    }
                }

                if (used)
                    pApi.mapIdentifierToExternalId(calId, UUID.randomUUID().toString());
            }
        }

        // 4: Temporal Constraints that don't have an external id yet.
        for (Identifier temporalConstraint : pApi.getElementsOfType("constraint", false)) {
            // Every constraint without an id gets one, whether or not its tasks end up in the
            // export.
            if (pApi.getExternalId(temporalConstraint) == null)
                pApi.mapIdentifierToExternalId(temporalConstraint, UUID.randomUUID().toString());
        }
    }

}
