/*
 * Builds CMAD calls that delete the relationship between two jobs. The deletion manager's backload
 * selections decide which recorded constraint deletions qualify.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.boeing.interfaces.cmad.database.DatabaseUtilities;
import com.drarator.boeing.model.elements.CmadConstraintDeletionInfo;
import com.dordelio.database.DatabaseCall;

import java.util.ArrayList;
import java.util.List;

public class CmadConstraintDeletionBackload extends CmadDeletionBackload<CmadConstraintDeletionInfo>
{

    public CmadConstraintDeletionBackload(CmadBackloadDeletionManager deletionMgr)
    {
        // The "constraint" label passed here matches getDeletionType.
        super(deletionMgr, "constraint");
    }

    /**
     * A constraint deletion is sent if at least one of its two jobs is selected for backload.
     */
    @Override
    protected boolean sendDeletion(CmadConstraintDeletionInfo deletion)
    {
        Integer first = deletion.getCmadIdFirst();
        Integer second = deletion.getCmadIdSecond();
        // Example: with the map built, first ID 10 selected and second ID 20 absent, the deletion
        // is sent because 10 counts as selected. Before the map is built, both IDs count as
        // selected.
        if (!(_deletionMgr.isSelectedForBackload(first)) && !(_deletionMgr.isSelectedForBackload(second)))
            return false;
        return true;
    }

    @Override
    protected DatabaseCall constructCmadCall(Integer lineNumber, CmadConstraintDeletionInfo constraintInfo)
    {
        String jobBackloadTrigger = "{CALL AuroraBackloadPackage.DeleteJobRelationship(?, ?, ?, ?, ?, ?, ?, ?, ?)}";

        Integer firstCmadId = constraintInfo.getCmadIdFirst();
        Integer secondCmadId = constraintInfo.getCmadIdSecond();

        // Returns null when either job lacks a CMAD ID, meaning null or -1.
        if (firstCmadId == null || secondCmadId == null || firstCmadId == -1 || secondCmadId == -1)
        {
            return null;
        }

        List<Object> args = new ArrayList<>();
        DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
        DatabaseUtilities.addInArg(args, lineNumber);
        DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
        // There are nine placeholders: program, line number and _bemsId come first, then the
        // second job's ID and IP before the first job's, then a newline and a string out
        // parameter.
        DatabaseUtilities.addInArg(args, secondCmadId);
        DatabaseUtilities.addInArg(args, constraintInfo.getCmadIpSecond());
        DatabaseUtilities.addInArg(args, firstCmadId);
        DatabaseUtilities.addInArg(args, constraintInfo.getCmadIpFirst());
        DatabaseUtilities.addInArg(args, "\n");
        args.add(DatabaseCall.OUT_STRING);

        DatabaseCall invokeCmad = createDatabaseCall(jobBackloadTrigger, args);

        return invokeCmad;

    }

    @Override
    protected String getDeletionDescription(CmadConstraintDeletionInfo deletion)
    {
        // Example: first IP A1 and second IP B2 give "deleted A1 --> B2".
        return "deleted " + deletion.getCmadIpFirst() + " --> " + deletion.getCmadIpSecond();
    }

    /**
     * @see com.drarator.boeing.interfaces.cmad.backload.CmadDeletionBackload#getDeletionType()
     */
    @Override
    protected String getDeletionType()
    {
        return "constraint";
    }

}
