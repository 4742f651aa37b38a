/*
 * Loads the detail of one CMAD capacity plan and attaches it to the plan as a
 * CmadCapacityPlanDetailBundle. A stored procedure keyed by the plan id runs first, then three
 * SELECTs on the same connection read intervals, resources and per-resource capacity rows, each
 * through its own static row format. Post-processing prints the inputs, builds the interval
 * lookup, groups the capacity rows by resource and then by flow day into sorted routines stored on
 * each resource, and sets the bundle on the plan. A second entry point feeds hand-built data into
 * the same post-processing.
 */
package com.drarator.boeing.interfaces.cmad.capplans.detail;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.capplans.ResourceCapPlanCore;
import com.drarator.boeing.interfaces.cmad.capplans.detail.intervalmapping.CmadCapacityPlanIntervalInfo;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CmadCapacityPlanDetailAccessor {
    /**
     * The result is the bundle set on capPlan, not a return value. If a failure comes before the
     * capacity query finishes, capacityInfo stays null, post-processing is skipped and the plan
     * keeps whatever detail it had. Errors are printed only, not reported through
     * CmadIntegrationManager.
     */
    public void requestCapacityPlanDetails(ResourceCapPlanCore capPlan) {

        List<CmadResource> basicResources = null;
        List<CmadTempResourceCapacityInfo> capacityInfo = null;
        List<CmadCapacityInterval> intervals = null;
        DatabaseConnection db = null;

        try {
            db = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();

            // The plan id is the procedure's only parameter; all three queries below must follow
            // it on this connection and come before the commit.
            db.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, capPlan.getId()));
        
            // The result format used here is a list of rows, each row corresponding to exactly one capacity interval
            intervals = AuroraUtil.cast(db.sqlQuery(INTERVAL_QUERY_STATEMENT).getObject(CmadCapacityIntervalFormatList));

            // The result format used here is a list of rows, each row corresponding to exactly one resource
            basicResources = AuroraUtil.cast(db.sqlQuery(BASIC_RESOURCE_DETAIL_QUERY_STATEMENT).getObject(CmadResourceDetailFormatList));

            // The result format used here is a list of rows, each row corresponding to exactly one capacity data point
            capacityInfo = AuroraUtil.cast(db.sqlQuery(CAPACITY_INFO_QUERY_STATEMENT).getObject(CmadResourceCapacityInfoFormatList));
                        
            // If the commit itself throws, all three lists are already filled, so after the
            // rollback the post-processing below still runs on them.
            db.commit();
        } catch (Exception e) {
            if (db != null) {
                try {
                    db.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            e.printStackTrace();
        }

        // Post-process detailed lists into appropriate beans
        if (capacityInfo != null) {
            // Only process non-null results
            postProcessResults(capPlan, basicResources, capacityInfo, intervals);
        }
    }

    /**
     * Builds a fixed in-memory data set and runs it through the same post-processing without
     * touching the database: two resources, seven capacity rows all for TrackingResource1 over
     * flow days 1 to 3, and three intervals. Both resources take capPlan.getId() as their plan
     * value.
     */
    public void fakeCapacityPlanDetailsForTesting(ResourceCapPlanCore capPlan) {

        List<CmadResource> resources = new ArrayList<CmadResource>();
        String resource1Name = "TrackingResource1";
        // The four booleans follow the resource row format's order, so this resource has only the
        // first flag set and ZoneResource1 below only the fourth.
        CmadResource rsrc = new CmadResource(capPlan.getId(),
                                             resource1Name,
                                             true,
                                             false,
                                             false,
                                             false,
                                             "This is a tracking resource");
        resources.add(rsrc);
        rsrc = new CmadResource(capPlan.getId(),
                                "ZoneResource1",
                                false,
                                false,
                                false,
                                true,
                                "This is a zone resource");
        resources.add(rsrc);

        // Rows must name a resource exactly as the resource list does, since grouping matches on
        // the name string. ZoneResource1 gets no rows, so post-processing prints that it has no
        // routines and leaves its routine as it was.
        List<CmadTempResourceCapacityInfo> capacityInfo = new ArrayList<CmadTempResourceCapacityInfo>();
        CmadTempResourceCapacityInfo capInfo = new CmadTempResourceCapacityInfo(resource1Name,
                                                                                1,
                                                                                "interval 1",
                                                                                2.0);
        capacityInfo.add(capInfo);
        capInfo = new CmadTempResourceCapacityInfo(resource1Name,
                                                   1,
                                                   "interval 2",
                                                   3.0);
        capacityInfo.add(capInfo);
        capInfo = new CmadTempResourceCapacityInfo(resource1Name,
                                                   1,
                                                   "interval 3",
                                                   1.0);
        capacityInfo.add(capInfo);
        capInfo = new CmadTempResourceCapacityInfo(resource1Name,
                                                   2,
                                                   "interval 1",
                                                   2.0);
        capacityInfo.add(capInfo);
        capInfo = new CmadTempResourceCapacityInfo(resource1Name,
                                                   2,
                                                   "interval 2",
                                                   3.0);
        capacityInfo.add(capInfo);
        capInfo = new CmadTempResourceCapacityInfo(resource1Name,
                                                   2,
                                                   "interval 3",
                                                   1.0);
        capacityInfo.add(capInfo);
        // Flow day 3 gets only this one row, so its day info holds a single shift before
        // fillInMissing runs.
        capInfo = new CmadTempResourceCapacityInfo(resource1Name,
                                                   3,
                                                   "interval 1",
                                                   2.5);
        capacityInfo.add(capInfo);

        // These interval names must match the names in the capacity rows, because each row's
        // interval is looked up by name; the shift numbers do not follow name order, since
        // interval 3 is shift 1.
        List<CmadCapacityInterval> intervals = new ArrayList<CmadCapacityInterval>();
        CmadCapacityInterval interval = new CmadCapacityInterval("interval 3", 1);
        intervals.add(interval);
        interval = new CmadCapacityInterval("interval 1", 2);
        intervals.add(interval);
        interval = new CmadCapacityInterval("interval 2", 3);
        intervals.add(interval);

        postProcessResults(capPlan, resources, capacityInfo, intervals);
    }

    /**
     * All three lists must be non-null, because printInfoToProcess iterates each one. The interval
     * info is built before the routines because each shift resolves its interval through it, and
     * the bundle is made last so the resources it holds already carry their routines.
     */
    protected void postProcessResults(ResourceCapPlanCore capPlan,
                                      List<CmadResource> basicResources,
                                      List<CmadTempResourceCapacityInfo> capacityInfo,
                                      List<CmadCapacityInterval> intervals) {

        printInfoToProcess(capPlan,
                           basicResources,
                           capacityInfo,
                           intervals);

        CmadCapacityPlanIntervalInfo intervalInfo = 
            CmadCapacityPlanIntervalInfo.constructCapacityPlanIntervalInfo(intervals);

        constructRoutines(basicResources,
                          capacityInfo,
                          intervalInfo);

        CmadCapacityPlanDetailBundle bundle = new CmadCapacityPlanDetailBundle(intervalInfo,
                                                                               basicResources);
        capPlan.setCapacityPlanDetail(bundle);
    }

    /**
     * Writes the plan's name, id and description, then every resource, capacity row and interval,
     * to standard output each time a plan is processed.
     */
    protected void printInfoToProcess(ResourceCapPlanCore capPlan,
                                      List<CmadResource> basicResources,
                                      List<CmadTempResourceCapacityInfo> capacityInfo,
                                      List<CmadCapacityInterval> intervals) {
        // Print the data to process
        System.out.println("Processing detailed info for " + capPlan.getName() + "(" + capPlan.getId() + ")" + ": " + capPlan.getDescription());

        System.out.println("Resources:");
        for (CmadResource resource : basicResources) {
            System.out.println(resource.toString());
        }

        System.out.println();
        System.out.println("Capacity info:");
        for (CmadTempResourceCapacityInfo capInfo : capacityInfo) {
            System.out.println(capInfo.toString());
        }

        System.out.println();
        System.out.println("Interval info:");
        for (CmadCapacityInterval interval : intervals) {
            System.out.println(interval.toString());
        }        
    }

    /**
     * Groups capacity rows into one list per resource name, keeping their input order, then gives
     * each resource a routine built from its own list. Rows whose name matches no resource are
     * ignored, and a resource with no rows keeps whatever routine it had. With the test data, the
     * seven TrackingResource1 rows form one list.
     */
    protected void constructRoutines(List<CmadResource> basicResources,
                                     List<CmadTempResourceCapacityInfo> capacityInfo,
                                     CmadCapacityPlanIntervalInfo intervalInfo) {

        HashMap<String, List<CmadTempResourceCapacityInfo>> capacityHash =
            new HashMap<String, List<CmadTempResourceCapacityInfo>>();
        for (CmadTempResourceCapacityInfo tempInfo : capacityInfo) {
            String resource = tempInfo._resourceName;
            List<CmadTempResourceCapacityInfo> capList = capacityHash.get(resource);
            if (capList == null) {
                capList = new ArrayList<CmadTempResourceCapacityInfo>();
                capacityHash.put(resource, capList);
            }
            capList.add(tempInfo);
        }

        for (CmadResource rsrc : basicResources) {
            List<CmadTempResourceCapacityInfo> capList = capacityHash.get(rsrc._resourceName);
            if (capList != null) {
                // Two resources with the same name would each get a separate routine built from
                // the same row list.
                rsrc._capacityRoutine = constructRoutines(capList, intervalInfo);
            } else {
                System.out.println("No routines defined for resource " + rsrc._resourceName);
            }
        }
    }

    /**
     * Turns one resource's rows into a routine. Each row becomes a shift holding its flow day, its
     * quantity and the interval looked up by name, and shifts are gathered into one day info per
     * distinct flow day.
     */
    protected CmadCapacityRoutine constructRoutines(List<CmadTempResourceCapacityInfo> capacityInfo,
                                                    CmadCapacityPlanIntervalInfo intervalInfo) {
        HashMap<Integer, CmadRoutineDayInfo> dayMap =
            new HashMap<Integer, CmadRoutineDayInfo>();
        
        for (CmadTempResourceCapacityInfo tempInfo : capacityInfo) {
            // The boxed flow day is the map key, so rows with equal day numbers share one day
            // info; with the test data, days 1 and 2 each collect three shifts and day 3 one.
            Integer flowDay = tempInfo._flowDay;
            CmadRoutineShiftInfo shiftInfo = new CmadRoutineShiftInfo(flowDay,
                                                                      tempInfo._quantity,
                                                                      intervalInfo.getIntervalByName(tempInfo._intervalName));
            CmadRoutineDayInfo dayInfo = dayMap.get(flowDay);
            if (dayInfo == null) {
                dayInfo = new CmadRoutineDayInfo(flowDay);
                dayMap.put(flowDay, dayInfo);
            }

            dayInfo.addShift(shiftInfo);
        }

        CmadCapacityRoutine capRoutine = new CmadCapacityRoutine();

        // Now that each day has had all of its shift information added, go through and have each day construct any additional
        // missing shift information, then add each to the capacity routine

        for (Integer day : dayMap.keySet()) {
            // Each day's shifts are sorted before fillInMissing runs, and the day is added to the
            // routine only after both steps.
            CmadRoutineDayInfo currDay = dayMap.get(day);
            currDay.sortShifts();
            currDay.fillInMissing();
            // HashMap key order is not day order, so days arrive here in no set order and are
            // sorted afterwards by sortDays.
            capRoutine.addDay(currDay);
        }

        // Now that the days have been added, sort them by day
        capRoutine.sortDays();

        return (capRoutine);
    }
    
    /**
     * Reads the interval name and shift number from columns 2 and 3; column 1 is never read. The
     * Integer shift is unboxed into the constructor's int, so a null from getInteger would throw
     * NullPointerException while mapping.
     */
    private static final DatabaseResultFormat CmadCapacityIntervalFormatList =
            new DatabaseResultFormatList(new DatabaseResultFormatRow() {
                public <T> T getResultRow(ResultSet resultSet) throws SQLException {
                    String intervalName = CmadDatabaseUtil.getString(resultSet, 2);
                    Integer shift = CmadDatabaseUtil.getInteger(resultSet, 3);
                    CmadCapacityInterval interval = new CmadCapacityInterval(intervalName, shift);

                    return (AuroraUtil.cast(interval));
                }
            });

    /**
     * Reads plan id, resource name, description and four flags from columns 1 to 7 in that order;
     * the flags are passed to CmadResource in the same order.
     */
    private static final DatabaseResultFormat CmadResourceDetailFormatList =
            new DatabaseResultFormatList(new DatabaseResultFormatRow() {
                public <T> T getResultRow(ResultSet resultSet) throws SQLException {
                    Integer capPlan = CmadDatabaseUtil.getInteger(resultSet, 1);
                    String resourceName = CmadDatabaseUtil.getString(resultSet, 2);
                    String description = CmadDatabaseUtil.getString(resultSet, 3);
                    Boolean isTracking = CmadDatabaseUtil.getBoolean(resultSet, 4);
                    Boolean isConsumable = CmadDatabaseUtil.getBoolean(resultSet, 5);
                    Boolean isOptimizable = CmadDatabaseUtil.getBoolean(resultSet, 6);
                    Boolean isPlaneSpecific = CmadDatabaseUtil.getBoolean(resultSet, 7);
                    CmadResource resource = new CmadResource(capPlan,
                                                             resourceName,
                                                             defaultNullBoolsToFalse(isTracking),
                                                             defaultNullBoolsToFalse(isConsumable),
                                                             defaultNullBoolsToFalse(isOptimizable),
                                                             defaultNullBoolsToFalse(isPlaneSpecific),
                                                             description);
                    
                    return (AuroraUtil.cast(resource));
                }

                // Null gives false and any non-null value gives itself, so Boolean.TRUE gives
                // true.
                protected boolean defaultNullBoolsToFalse(Boolean boolVal) {
                    // If the Boolean value is null, return false instead of null
                    return (boolVal == null ? false : boolVal);
                }
            });

    /**
     * Reads resource name, flow day, interval name and quantity from columns 2 to 5; column 1 is
     * never read. The resource name must match a resource row exactly for this row to be grouped
     * onto that resource.
     */
    private static final DatabaseResultFormat CmadResourceCapacityInfoFormatList =
            new DatabaseResultFormatList(new DatabaseResultFormatRow() {
                public <T> T getResultRow(ResultSet resultSet) throws SQLException {
                    String resourceName = CmadDatabaseUtil.getString(resultSet, 2);
                    Integer flowDay = CmadDatabaseUtil.getInteger(resultSet, 3);
                    String intervalName = CmadDatabaseUtil.getString(resultSet, 4);
                    Double quantity = CmadDatabaseUtil.getDouble(resultSet, 5);
                    CmadTempResourceCapacityInfo capInfo =
                        new CmadTempResourceCapacityInfo(resourceName,
                                                         flowDay,
                                                         intervalName,
                                                         quantity);
                    return (AuroraUtil.cast(capInfo));
                }
            });

    /**
     * Takes the capacity plan id as its single parameter.
     */
    private static final String FUNCTION_CALL =
        "CALL AuroraPackage.GetResourceCapacityPlanDetails(?)";
    
    /**
     * These three statements are static and reused for every plan; each uses SELECT *, so the row
     * formats depend on column positions, not column names.
     */
    private static final DatabaseStatement INTERVAL_QUERY_STATEMENT =
        new DatabaseStatement("SELECT * FROM AuroraResCapacityIntervalTemp");
    private static final DatabaseStatement BASIC_RESOURCE_DETAIL_QUERY_STATEMENT =
        new DatabaseStatement("SELECT * FROM AuroraResCapacityResourceTemp");
    private static final DatabaseStatement CAPACITY_INFO_QUERY_STATEMENT =
        new DatabaseStatement("SELECT * FROM AuroraResCapacityQuantityTemp");
}
