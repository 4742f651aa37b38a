/*
 * Backloads job compatibilities to CMAD when the "Scheduling Attributes" property is selected.
 * Before the inherited temp-table step runs, each compatibility the job lists as deleted, and each
 * current one with a CMAD ID, is removed in CMAD. Each removal is a separate call, committed on
 * its own. A removal error is rolled back and either passed to the known-error handler or recorded
 * as a report detail, and the loop moves on to the next ID. The backload call itself carries only
 * the _program and _bemsId values of CmadBackloadManager._mgr.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.database.DatabaseUtilities;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadCompatibleJob;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.CompatibilityAccessor;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseCall;
import com.dordelio.database.DatabaseConnection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class handles backload of job compatibilities, which are selected for backload through the "Scheduling
 * Attributes" property.
 *
 */
public class CmadCompatibilityBackload extends IterativeBackloadHelper<CmadCompatibleJob>
{

    public CmadCompatibilityBackload(SchedulingDomainModel dataModel)
    {
        super(dataModel);
        // The accessor receives report entries for unknown removal errors.
        _accessor = new CompatibilityAccessor(dataModel);
    }

    /**
     * @see com.drarator.boeing.interfaces.cmad.backload.IterativeBackloadHelper#shouldPerformBackload(java.util.Set)
     */
    @Override
    protected boolean shouldPerformBackload(Set<String> propsToBackload)
    {
        boolean applicable = propsToBackload.contains("Scheduling Attributes");
        return applicable;
    }

    /**
     * @see com.drarator.boeing.interfaces.cmad.backload.IterativeBackloadHelper#populateTempTables(com.dordelio.database.DatabaseConnection,
     *      com.drarator.boeing.model.elements.BoeingJob, java.util.Set)
     */
    @Override
    protected boolean populateTempTables(DatabaseConnection c, BoeingJob job, Set<String> propertySet)
            throws SQLException
    {
        // Removal failures do not stop the inherited step, because they are caught inside the
        // removal loop.
        removeDeletedCompatibilitiesFromCmad(c, job, propertySet);
        return super.populateTempTables(c, job, propertySet);
    }

    /**
     * Removes from CMAD both the deleted compatibilities and the current ones of the job.
     */
    protected void removeDeletedCompatibilitiesFromCmad(DatabaseConnection c, BoeingJob job, Set<String> propertySet)
    {
        // A null list from the job is treated as empty. Otherwise the appends below go into the
        // result of MasterCloner.clone rather than directly into the job's list.
        List<Integer> compatibilitiesToDelete = job.getDeletedCompatibilities();

        if (compatibilitiesToDelete == null)
        {
            compatibilitiesToDelete = new ArrayList<>();
        }
        else
        {
            compatibilitiesToDelete = MasterCloner.clone(compatibilitiesToDelete);
        }

        List<Pair<Identifier, Boolean>> compatibilities = job.getCompatibleActivities();

        if (compatibilities == null)
        {
            compatibilities = new ArrayList<>();
        }

        // Skips entries with no identifier, no model element, or a CMAD ID of null or -1. For
        // example, a compatible activity with CMAD ID 42 adds 42 to the removal list.
        for (Pair<Identifier, Boolean> compatibility : compatibilities)
        {
            if (compatibility == null || compatibility.getFirst() == null)
            {
                continue;
            }
            ModelElement el = _dataModel.getCoreElement(compatibility.getFirst());
            if (el == null)
            {
                continue;
            }
            Integer cmadId = (Integer)el.getPropertyValue("CMAD ID");
            if (cmadId == null || cmadId == -1)
            {
                continue;
            }

            compatibilitiesToDelete.add(cmadId);
        }

        // An ID can appear twice if it was both deleted and still listed, and each occurrence
        // sends its own call.
        for (Integer compat : compatibilitiesToDelete)
        {
            //
            // first, make sure everything's in sync.
            DatabaseCall call = constructCmadDeleteCompatCall(job, compat);
            if (call == null)
            {
                continue;
            }
            try
            {
                c.sqlUpdate(call);
                // Committing after each call keeps earlier removals even if a later one fails and
                // is rolled back.
                c.commit();
            }
            catch (SQLException e)
            {
                if (isKnownError(e))
                {
                    handleKnownError(c, e);
                }
                else
                {
                    // This is recorded only when the error is not a known one.
                    _accessor.recordReportingInfo(BackloadResultDetail.DetailType.ERROR, "Received unknown error when attempting to "
                            + "remove compatibilities prior to backloading: " + e.toString());
                    e.printStackTrace();
                }

                // Runs after both known and unknown errors, so a failed removal is rolled back
                // before the next ID is tried.
                BackloadUtilities.performSafeRollback(c);
            }

            if (VERBOSE)
            {
                System.out.println("Completed removal of compatility with " + compat);
            }
            List<Object> output = call.getOutParams();
            if (VERBOSE)
            {
                System.out.println("\tOutput = " + output);
            }
        }
    }

    protected DatabaseCall constructCmadDeleteCompatCall(BoeingJob job, Integer formerlyCompatibleJob)
    {
        // Seven placeholders, filled in this order: program, _bemsId, the job's CMAD ID, its
        // getIpNumber value, the other job's CMAD ID, a newline and one string out parameter.
        String jobBackloadTrigger = "{CALL AuroraBackloadPackage.DeleteJobCompatibility(?, ?, ?, ?, ?, ?, ?)}";

        Integer cmadId = job.getCmadJobId();
        // Returns null when the job itself has no CMAD ID, and the removal loop then skips that ID
        // without calling CMAD.
        if (cmadId == null || cmadId == -1)
        {
            return null;
        }

        List<Object> args = new ArrayList<>();
        DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
        DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
        DatabaseUtilities.addInArg(args, cmadId);
        DatabaseUtilities.addInArg(args, job.getIpNumber());
        DatabaseUtilities.addInArg(args, formerlyCompatibleJob);
        DatabaseUtilities.addInArg(args, "\n");
        args.add(DatabaseCall.OUT_STRING);

        DatabaseCall invokeCmad = createDatabaseCall(jobBackloadTrigger, args);

        return invokeCmad;
    }

    /**
     * @see com.drarator.boeing.interfaces.cmad.backload.IterativeBackloadHelper#constructCmadCall(com.drarator.boeing.model.elements.BoeingJob,
     *      java.lang.Integer)
     */
    @Override
    protected DatabaseCall constructCmadCall(BoeingJob job, Integer lineNumber)
    {
        // Neither the job nor the line number goes into the call. Only program, _bemsId, a newline
        // and one string out parameter fill the four placeholders.
        String jobBackloadTrigger = "{CALL AuroraBackloadPackage.BackloadJobCompatibility(?, ?, ?, ?)}";

        List<Object> args = new ArrayList<>();
        DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
        DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
        DatabaseUtilities.addInArg(args, "\n");
        args.add(DatabaseCall.OUT_STRING);

        DatabaseCall invokeCmad = createDatabaseCall(jobBackloadTrigger, args);

        return invokeCmad;

    }

    /**
     * @see com.drarator.boeing.interfaces.cmad.backload.IterativeBackloadHelper#getPropertyDescription()
     */
    @Override
    protected String getPropertyDescription()
    {
        return "compatibilities";
    }

}
